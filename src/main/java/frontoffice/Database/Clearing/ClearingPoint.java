/*
 * Persists one clearing point row (contact details, report texts, a period and its clearing group)
 * and combines the readings of its data sources into time series and statistics. The data sources
 * are read once through cpDataSources() and cached. Every series method walks that cached list,
 * clips each source to the part of the requested window where the source is valid, and adds the
 * values up per timestamp. Daily and monthly peak figures are built on top of timeValues(from,
 * till). reload() clears both cached lists so that the next access reads the database again.
 */
package frontoffice.Database.Clearing;

import frontoffice.Database.Agreement.ChannelContractRel;
import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Agreement.MPContractRel;
import frontoffice.Database.Common.ObjectInfo;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBRightObject;
import frontoffice.Database.Debug;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.DataCollector;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.DayValue;
import frontoffice.Util.HTNTValue;
import frontoffice.Util.MonatsWert;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ClearingPoint extends DBRightObject
                implements TimeValueInterface
{
    static final long serialVersionUID = -3943032799861098978L;
    /**
     * Cache of the data sources, filled lazily by cpDataSources() and cleared by reload();
     * createCPDataSource() adds to it, and subList() hands it on for storing.
     */
    private DBObjectList<CPDataSource> cpDataSourceList = null;
    /**
     * Static, so a single generator made on the first call to getKeyGenerator() is shared by every
     * ClearingPoint.
     */
    protected static DBKeyGenerator keyGenerator = null;
    
    /**
     * Stored foreign key of the clearing group; used whenever iClearingGroup has not been loaded.
     */
    protected long clearingGroupID = 0;
    /**
     * Loaded clearing group; set by the group constructor or lazily by getClearingGroup().
     */
    protected ClearingGroup iClearingGroup = null;
    
    /**
     * Used both as the DataCollector period and as the divisor in getPowerFactor(); 0 leaves the
     * power factor at 1.
     */
    protected int period = 0;
    
    /**
     * Read while the static SQL strings below are built, so changing it later does not change
     * insertStmnt or updateStmnt.
     */
    public static String mainTable = "clearingpoint";
    /**
     * Cache of object infos; only createObjectInfo() fills it, and subList() hands it on for
     * storing.
     */
    private DBObjectList<ObjectInfo> objectInfoList = null;
    
    protected String street = "";
    protected String city = "";
    protected String postalCode = "";
    protected String telephone = "";
    protected String fax = "";
    protected String email = "";
    protected String firstName = "";
    protected String lastName = "";
    protected String firma = "";
    
    /**
     * Unlike the contact fields, the report texts start as null, not as empty strings.
     */
    String reportHead = null;
    String reportFeed = null;
    
    /**
     * 
     * @param dbFactory DBFactory
     * @throws Exception 
     */
    public ClearingPoint(DBFactory dbFactory) throws Exception
    {
        super(dbFactory);
    }
    
    /**
     * Takes the factory from the group and derives clearingGroupID from it, so rows inserted from
     * this object point at that group.
     */
    public ClearingPoint(ClearingGroup clearingGroup) throws Exception
    {
        super(clearingGroup.getDBFactory());
        iClearingGroup = clearingGroup;
        clearingGroupID = readID(iClearingGroup);
    }
    
    @Override
    public DBKeyGenerator getKeyGenerator()
    {
        // Built on first use from this object's factory and table; later calls reuse it, even from
        // other instances.
        if (keyGenerator == null) {
            keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
        }
        return keyGenerator;
    }
    
    @Override
    public int getObjectType()
    {
        return 14;
    }
    
    public ObjectInfo createObjectInfo() throws Exception
    {
        // Loads the existing infos before appending, so the new one joins the cached list that
        // subList() passes on.
        if (objectInfoList == null) {
            objectInfoList = ObjectInfo.getAll(this);
        }
        ObjectInfo objectInfo = new ObjectInfo(this);
        objectInfoList.add(objectInfo);
        return objectInfo;
    }
    
    public DBObjectList<ObjectInfo> objectInfos() throws Exception
    {
        // Without a cache this returns a freshly read list and does not keep it, so later calls
        // read the database again until createObjectInfo() fills the cache.
        if (objectInfoList == null) {
            return ObjectInfo.getAll(this);
        }
        return objectInfoList;
    }
    
    public String getStreet()
    {
        return street;
    }
    
    public void setStreet(String street)
    {
        // Every setter goes through the inherited set(old, new) instead of assigning the value
        // directly.
        this.street = set(this.street, street);
    }
    
    public String getEMail()
    {
        return email;
    }
    
    public void setEMail(String email)
    {
        this.email = set(this.email, email);
    }
    
    public String getFirma()
    {
        return firma;
    }
    
    public void setFirma(String firma)
    {
        this.firma = set(this.firma, firma);
    }
    
    public String getFax()
    {
        return fax;
    }
    
    public void setFax(String fax)
    {
        this.fax = set(this.fax, fax);
    }
    
    public String getPostalCode()
    {
        return postalCode;
    }
    
    public void setPostalCode(String postalCode)
    {
        this.postalCode = set(this.postalCode, postalCode);
    }
    
    public String getCity()
    {
        return city;
    }
    
    public void setCity(String city)
    {
        this.city = set(this.city, city);
    }
    
    public String getTelephone()
    {
        return telephone;
    }
    
    public void setTelephone(String telephone)
    {
        this.telephone = set(this.telephone, telephone);
    }
    
    public String getFirstName()
    {
        return firstName;
    }
    
    public void setFirstName(String firstName)
    {
        this.firstName = set(this.firstName, firstName);
    }
    
    public String getLastName()
    {
        return lastName;
    }
    
    public void setLastName(String lastName)
    {
        this.lastName = set(this.lastName, lastName);
    }
    
    public int getPeriod()
    {
        return period;
    }
    
    public void setPeriod(int period)
    {
        // Changing the period changes the bucket size of the series built by DataCollector and the
        // factor used by powerTimeValues and monthPeakValues.
        this.period = set(this.period, period);
    }
    
    public String getReportHead()
    {
        return reportHead;
    }
    
    public void setReportHead(String reportHead)
    {
        this.reportHead = set(this.reportHead, reportHead);
    }
    
    public String getReportFeed()
    {
        return reportFeed;
    }
    
    public void setReportFeed(String reportFeed)
    {
        this.reportFeed = set(this.reportFeed, reportFeed);
    }
    
    public ClearingGroup getClearingGroup()
    {
        // Loads the group by its stored ID on first use; if loading throws, the trace is printed
        // and null is returned, so the next call tries again.
        if (iClearingGroup == null) {
            try {
                iClearingGroup = ClearingGroup.get(getDBFactory(), clearingGroupID);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iClearingGroup;
    }
    
    public DBObjectList<Medium> mediums() throws Exception
    {
        DBObjectList<Medium> list = new DBObjectList<Medium>();
        
        // Collects the distinct media of all data sources, skipping sources without a medium;
        // timeValues(from, till) only produces data when this list holds exactly one entry.
        for (CPDataSource s : cpDataSources()) {
            if (s.getMedium() != null) {
                list.addDistinct(s.getMedium());
            }
        }
        
        return list;
    }
    
    public DBObjectList<Contract> contracts() throws Exception
    {
        DBObjectList<Contract> list = new DBObjectList<Contract>();
        
        // alle Rel der Pruef- und ASB-Punkte und in die Liste eintragen
        for (CPDataSource source : cpDataSources()) {
            // Each source is checked in a fixed order: its measuring position first, then its
            // channel, then a nested clearing point, whose contracts are collected by calling this
            // method recursively. addDistinct keeps a contract found through several sources from
            // appearing twice.
            if (source.getMeasurePos() != null) {
                for (MPContractRel m : source.getMeasurePos().mpContractRels()) {
                    list.addDistinct(m.getContract());
                }
            }
            else if (source.getChannel() != null) {
                for (ChannelContractRel m : source.getChannel().channelContractRels()) {
                    list.addDistinct(m.getContract());
                }
            }
            else if (source.getClearingPoint() != null) {
                for (Contract contract : source.getClearingPoint().contracts()) {
                    list.addDistinct(contract);
                }
            }
        }
        
        return list;
    }
    
    /**
     * Same walk as contracts(), but passes from to every relation lookup and nested call.
     */
    public DBObjectList<Contract> contracts(long from) throws Exception
    {
        DBObjectList<Contract> list = new DBObjectList<Contract>();
        
        // alle Rel der Pruef- und ASB-Punkte und in die Liste eintragen
        for (CPDataSource source : cpDataSources()) {
            if (source.getMeasurePos() != null) {
                for (MPContractRel m : source.getMeasurePos().mpContractRels(from)) {
                    list.addDistinct(m.getContract());
                }
            }
            else if (source.getChannel() != null) {
                for (ChannelContractRel m : source.getChannel().channelContractRels(from)) {
                    list.addDistinct(m.getContract());
                }
            }
            else if (source.getClearingPoint() != null) {
                for (Contract contract : source.getClearingPoint().contracts(from)) {
                    list.addDistinct(contract);
                }
            }
        }
        
        return list;
    }
    
    //---------------------------------------------------------------------------------------------
    /**
     * getMainTable
     * 
     * @return String
     */
    @Override
    public String getMainTable()
    {
        return mainTable;
    }
    
    /**
     * getNew
     *
     * @return DBObject
     * @throws Exception
     */
    @Override
    public DBObject getNew() throws Exception
    {
        ClearingPoint clearingPoint = null;
        try {
            // The copy keeps the loaded clearing group when there is one, so new objects made from
            // this prototype belong to the same group.
            if (iClearingGroup != null) {
                clearingPoint = new ClearingPoint(iClearingGroup);
            }
            else {
                clearingPoint = new ClearingPoint(getDBFactory());
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        catch (DBException e) {
            e.printStackTrace();
        }
        
        return clearingPoint;
    }
    
    /**
     * init
     * 
     * @param rs ResultSet
     * @throws Exception
     */
    @Override
    public void init(ResultSet rs) throws Exception
    {
        // The inherited part fills the common columns first; the lines below read the columns of
        // this table by name.
        super.init(rs);
        
        clearingGroupID = rs.getLong("ClearingGroupID");
        period = rs.getInt("Period");
        
        // Columns that are NULL in the database come back as null here and replace the
        // empty-string defaults.
        reportHead = rs.getString("ReportHead");
        reportFeed = rs.getString("ReportFeed");
        
        street = rs.getString("Street");
        city = rs.getString("City");
        postalCode = rs.getString("PostalCode");
        telephone = rs.getString("Telephone");
        fax = rs.getString("Fax");
        email = rs.getString("Email");
        firstName = rs.getString("FirstName");
        lastName = rs.getString("LastName");
        firma = rs.getString("Firma");
    }
    
    /**
     * insert
     * 
     * @return long
     * @throws Exception
     */
    static String insertStmnt =
        "INSERT INTO " + mainTable +
        " (" + mainTable + "ID,Name,Description,TimeStamp" +
        ",ClearingGroupID,Period,DBUserID,ReportHead,ReportFeed,Street,City,PostalCode,TelePhone,Fax,EMail,FirstName,LastName,Firma)" +
        " VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?)";
    /**
     * Parameter positions follow the column list of insertStmnt: 18 placeholders in the same
     * order, with TimeStamp set to the current date at insert time.
     */
    @Override
    public long insert() throws Exception
    {
        String stmnt = insertStmnt;
        Object[] param = new Object[18];
        
        param[0] = id;
        param[1] = name;
        param[2] = description;
        param[3] = getCurrentDate();
        // The group and owner IDs come from readID with both the loaded object and the stored ID,
        // so an unloaded group still writes clearingGroupID.
        param[4] = readID(iClearingGroup, clearingGroupID);
        param[5] = new Integer(period);
        param[6] = readID(owner, dbUserID);
        param[7] = reportHead;
        param[8] = reportFeed;
        param[9] = street;
        param[10] = city;
        param[11] = postalCode;
        param[12] = telephone;
        param[13] = fax;
        param[14] = email;
        param[15] = firstName;
        param[16] = lastName;
        param[17] = firma;
        
        return executeInsert(stmnt, param);
    }
    
    /**
     * update
     * 
     * @return int
     * @throws Exception
     */
    static String updateStmnt =
        "UPDATE " + mainTable +
        " SET NAME=?,DESCRIPTION=?,TimeStamp=? " +
        ",ClearingGroupID=?,Period=?,DBUserID=?,ReportHead=?,ReportFeed=?" +
        ",Street=?,City=?,PostalCode=?," +
        "TelePhone=?,Fax=?,EMail=?,FirstName=?,LastName=?,Firma=? " +
        " WHERE " + mainTable + "ID=?";
    /**
     * The order of values matches the SET list of updateStmnt, and the ID comes last for the WHERE
     * clause; unlike insert(), the existing timeStamp field is written back.
     */
    @Override
    public int update() throws Exception
    {
        Object[] param = new Object[18];
        
        param[0] = name;
        param[1] = description;
        param[2] = new Date(timeStamp);
        param[3] = readID(iClearingGroup, clearingGroupID);
        param[4] = new Integer(period);
        param[5] = readID(owner, dbUserID);
        param[6] = reportHead;
        param[7] = reportFeed;
        param[8] = street;
        param[9] = city;
        param[10] = postalCode;
        param[11] = telephone;
        param[12] = fax;
        param[13] = email;
        param[14] = firstName;
        param[15] = lastName;
        param[16] = firma;
        param[17] = id;
        
        return executeUpdate(updateStmnt, param);
    }
    
    //-------------------------------------------------------------------------
    // get
    /**
     * getAll: alle Clearingpunkte der Clearinggruppe holen
     * 
     * @param clearingGroup ClearingGroup
     * @return DBObjectList
     * @throws Exception
     */
    static public DBObjectList<ClearingPoint> getAll(ClearingGroup clearingGroup) throws Exception
    {
        DBFactory factory = clearingGroup.getDBFactory();
        // All points with this group's ID, sorted by name.
        String stmnt =
            "SELECT * FROM " + factory.getSchema() + "." + mainTable +
            " where ClearingGroupID=?" +
            " order by name";
        Object[] param = new Object[1];
        
        param[0] = clearingGroup.getID();
        
        return factory.getSelect(ClearingPoint.class, new ClearingPoint(clearingGroup), stmnt, param);
    }
    
    static public DBObjectList<ClearingPoint> getAllRel(MeasurePos measurePos) throws Exception
    {
        DBFactory factory = measurePos.getDBFactory();
        // Joins through cpdatasource so a point appears once, thanks to distinct, even when
        // several of its sources use the same measuring position.
        String stmnt =
            "SELECT distinct cp.* FROM " +
            factory.getSchema() + "." + mainTable + " cp," + factory.getSchema() + ".cpdatasource cps" +
            " where cps.measureposid=? " +
            " and cps.ClearingPointID=cp.ClearingPointID" +
            " order by cp.name";
        Object[] param = new Object[1];
        
        param[0] = measurePos.getID();
        
        return factory.getSelect(ClearingPoint.class, new ClearingPoint(factory), stmnt, param);
    }
    
    static public DBObjectList<ClearingPoint> getAllRel(Channel channel) throws Exception
    {
        DBFactory factory = channel.getDBFactory();
        String stmnt =
            "SELECT distinct cp.* FROM " +
            factory.getSchema() + "." + mainTable + " cp," + factory.getSchema() + ".cpdatasource cps" +
            " where cps.channelid=? " +
            " and cps.ClearingPointID=cp.ClearingPointID" +
            " order by cp.name";
        Object[] param = new Object[1];
        
        param[0] = channel.getID();
        
        return factory.getSelect(ClearingPoint.class, new ClearingPoint(factory), stmnt, param);
    }
    
    static public DBObjectList<ClearingPoint> getAllRel(Device device) throws Exception
    {
        DBFactory factory = device.getDBFactory();
        // Goes one step further than the channel query: it matches every channel of the device
        // through the channel table.
        String stmnt =
            "SELECT distinct cp.* FROM " +
            factory.getSchema() + "." + mainTable + " cp," + factory.getSchema() + ".cpdatasource cps," +
            factory.getSchema() + ".channel c" +
            " where cps.channelid=c.channelID and c.deviceid=?" +
            " and cps.ClearingPointID=cp.ClearingPointID" +
            " order by cp.name";
        Object[] param = new Object[1];
        
        param[0] = device.getID();
        
        return factory.getSelect(ClearingPoint.class, new ClearingPoint(factory), stmnt, param);
    }
    
    /**
     * get
     * 
     * @param factory DBFactory
     * @param pId long
     * @return ClearingPoint
     * @throws Exception
     */
    static public ClearingPoint get(DBFactory factory, long pId) throws Exception
    {
        // Reads one row by primary key through getSelectObject.
        String stmntGet =
            "SELECT * FROM " + factory.getSchema() + "." + mainTable +
            " WHERE ClearingPointID=?";
        Object[] param = new Object[1];
        
        param[0] = new Long(pId);
        
        ClearingPoint clearingPoint = (ClearingPoint)factory.getSelectObject(new ClearingPoint(factory),
            stmntGet, param);
        
        return clearingPoint;
    }
    
    /**
     * find
     * 
     * @param factory DBFactory
     * @param name String
     * @return frontoffice.Database.Clearing.ClearingPoint
     */
    static public ClearingPoint find(DBFactory factory, String name) throws Exception
    {
        // Uses LIKE, so the caller may pass a pattern with SQL wildcards; only a single object is
        // returned.
        String stmntGet =
            "SELECT * FROM " + factory.getSchema() + "." + mainTable +
            " WHERE name like ?";
        Object[] param = new Object[1];
        
        param[0] = name;
        
        return (ClearingPoint)factory.getSelectObject(new ClearingPoint(factory), stmntGet, param);
    }
    
    /**
     * Adds the new source to the cached list (loading it first if needed), so it is part of
     * subList() and gets stored with this point.
     */
    public CPDataSource createCPDataSource() throws Exception
    {
        CPDataSource cpDataSource = new CPDataSource(this);
        cpDataSources().add(cpDataSource);
        return cpDataSource;
    }

    public DBObjectList<CPDataSource> cpDataSources() throws Exception
    {
        if (cpDataSourceList == null) {
            cpDataSourceList = CPDataSource.getAll(this);
        }
        return cpDataSourceList;
    }
    
    /**
     * Filters the cached sources by medium.equals(sourceMedium), so a source without a medium
     * never matches, but medium itself must not be null.
     */
    public DBObjectList<CPDataSource> cpDataSources(Medium medium) throws Exception
    {
        DBObjectList<CPDataSource> list = new DBObjectList<CPDataSource>();
        
        for (CPDataSource s : cpDataSources()) {
            if (medium.equals(s.getMedium())) {
                list.addDistinct(s);
            }
        }
        
        return list;
    }
    
    /**
     * Keeps a source only when it has the contract's medium and its containsContract(contract,
     * from) check succeeds.
     */
    public DBObjectList<CPDataSource> cpDataSources(Contract contract, long from) throws Exception
    {
        DBObjectList<CPDataSource> list = new DBObjectList<CPDataSource>();
        
        for (CPDataSource s : cpDataSources()) {
            if (contract.getMedium().equals(s.getMedium()) && s.containsContract(contract, from)) {
                list.addDistinct(s);
            }
        }
        
        return list;
    }
    
    /**
     * Rebuilds the inherited subList from the two cached lists on every call; lists that were
     * never loaded are passed to addSub as null.
     */
    public DBObjectList<DBObject> subList()
    {
        subList = new DBObjectList<DBObject>();
        subList.addSub(cpDataSourceList);
        subList.addSub(objectInfoList);
        return subList;
    }
    
    public void store() throws Exception
    {
        super.store();
    }

    public ArrayList<TimeValue> timeValues(int period, long from, long till)
    {
        // Prints the current stack trace to standard error, then delegates to timeValues(from,
        // till); period and startHour do not affect the result.
        Thread.dumpStack();
        return timeValues(from, till);
    }

    public ArrayList<TimeValue> timeValues(int period, long from, long till, int startHour)
    {
        Thread.dumpStack();
        return timeValues(from, till);
    }
    
    /**
     * Per source, the window is narrowed to the overlap of [from, till] with the source's
     * validity. For example, with a query from day 1 to day 10 and a source valid from day 3 to
     * day 20, the source is read from day 3 to day 10.
     */
    public ArrayList<TimeValue> timeValues(Medium medium, long from, long till)
    {
        HashMap<Long,TimeValue> map = new HashMap<Long,TimeValue>();
        try {
            TimeValue sum = null;
            double vn = 0;
            Long o;
            long myFrom = 0;
            long myTill = 0;
            double sumGes = 0;
            for (CPDataSource source : cpDataSources()) {
                if (source.getValidFrom() > from) {
                    myFrom = source.getValidFrom();
                }
                else {
                    myFrom = from;
                }
                if (source.getValidTill() < till) {
                    myTill = source.getValidTill();
                }
                else {
                    myTill = till;
                }
                // Values of all sources that share a timestamp are added into one TimeValue per
                // time key; percents are not applied here, unlike in timeValuesCalc.
                for (TimeValue v : source.timeValues(medium, myFrom, myTill)) {
                    vn = v.getValue();
                    o = new Long(v.getTime());
                    sum = map.get(o);
                    if (sum == null) {
                        sum = new TimeValue(v.getTime(), vn);
                        map.put(o, sum);
                    }
                    else {
                        // When a second source adds to a timestamp, the corrected value is reset
                        // to the new raw total.
                        sum.setValue(sum.getValue() + vn);
                        sum.setCorrectedValue(sum.getValue());
                    }
                    sumGes += vn;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The map loses order, so the values are sorted by time before DataCollector, which is set
        // up with this point's period and canSum(), builds the series for [from, till].
        ArrayList<TimeValue> list = new ArrayList<TimeValue>(map.values());
        TimeValue.sortByTime(list);

        double ret = 0;
        for (TimeValue t : list) {
            ret += t.getValue();
        }

        DataCollector c = new DataCollector(getPeriod(), list, canSum());

        ret = 0;
        for (TimeValue t : c.dataList(from, till)) {
            ret += t.getValue();
        }

        return c.dataList(from, till);
    }

    /**
     * For summable media the per-source sums are added. Otherwise the per-source averages are
     * averaged without weighting: sources averaging 4 and 6 give 5. Source validity narrows each
     * window as in timeValues.
     */
    public double getSum(Medium medium, long from, long till)
    {
        double sum = 0;
        double count = 0;
        try {
            long myFrom = 0;
            long myTill = 0;
            for (CPDataSource source : cpDataSources()) {
                if (source.getValidFrom() > from) {
                    myFrom = source.getValidFrom();
                }
                else {
                    myFrom = from;
                }
                if (source.getValidTill() < till) {
                    myTill = source.getValidTill();
                }
                else {
                    myTill = till;
                }
                if (medium.canSum()) {
                    sum += source.getSum(medium, myFrom, myTill);
                }
                else {
                    sum += source.getAVG(medium, myFrom, myTill);
                    count++;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (count > 0) {
            sum /= count;
        }
        return sum;
    }

    /**
     * Like timeValues(medium, from, till), but each value is scaled by its source's percents /
     * 100. For example, a source at 50 percent reading 10 adds 5. The start and end of the window
     * are written to the debug log.
     */
    public ArrayList<TimeValue> timeValuesCalc(Medium medium, long from, long till)
    {
        HashMap<Long,TimeValue> map = new HashMap<Long,TimeValue>();
        try {
            Debug.p(getName() + " timeValues " + Toolbox.getTimeString(from) + " " +
                Toolbox.getTimeString(till));
            TimeValue sum = null;
            double vn = 0;
            Long o;
            long myFrom = 0;
            long myTill = 0;
            for (CPDataSource source : cpDataSources()) {
                if (source.getValidFrom() > from) {
                    myFrom = source.getValidFrom();
                }
                else {
                    myFrom = from;
                }
                if (source.getValidTill() < till) {
                    myTill = source.getValidTill();
                }
                else {
                    myTill = till;
                }
                double percent = source.getPercents() / 100.0;
                for (TimeValue v : source.timeValues(medium, myFrom, myTill)) {
                    vn = v.getValue() * percent;
                    o = new Long(v.getTime());
                    sum = map.get(o);
                    if (sum == null) {
                        sum = new TimeValue(v.getTime(), vn);
                        map.put(o, sum);
                    }
                    else {
                        // Only the raw value is added to here; the corrected value stays as the
                        // TimeValue constructor set it.
                        sum.setValue(sum.getValue() + vn);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<TimeValue> list = new ArrayList<TimeValue>(map.values());
        TimeValue.sortByTime(list);

        DataCollector c = new DataCollector(getPeriod(), list, canSum());
        return c.dataList(from, till);
    }

    public ArrayList<TimeValue> timeValues(long from, long till)
    {
        ArrayList<TimeValue> list = new ArrayList<TimeValue>();
        try {
            // Only a point whose sources share exactly one medium gets data; with no medium or
            // with several media the result is an empty list.
            if (mediums().size() == 1) {
                list = timeValues(mediums().get(0), from, till);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Adds the corrected values of the single-medium series; it gives 0 when timeValues(from,
     * till) is empty.
     */
    public double getSum(long from, long till)
    {
        double ret = 0;

        for (TimeValue t : timeValues(from, till)) {
            ret += t.getCorrectedValue();
        }

        return ret;
    }

    /**
     * Scales a per-period value up to an hourly rate: with period 900 the factor is 3600 / 900 =
     * 4.0. A period of 0 or below leaves it at 1.
     */
    public double getPowerFactor()
    {
        double powerFactor = 1;
        if (getPeriod() > 0)
        {
            powerFactor = 3600.0 / (double)getPeriod();
        }
        return powerFactor;
    }
    
    /**
     * Scales the raw and corrected values of the freshly built series in place by the power
     * factor.
     */
    public ArrayList<TimeValue> powerTimeValues(long from, long till)
    {
        ArrayList<TimeValue> list = timeValues(from, till);
        double f = getPowerFactor();

        for (TimeValue t : list) {
            t.setCorrectedValue(t.getCorrectedValue() * f);
            t.setValue(t.getValue() * f);
        }

        return list;
    }

    /**
     * htntValues: HT/NT-Werte aller Datenquellen des Mediums anteilig aufsummieren
     * 
     * @param medium Medium
     * @param period int
     * @param from long
     * @param till long
     * @return ArrayList
     */
    public ArrayList<HTNTValue> htntValues(Medium medium, int period, long from, long till)
            throws Exception
    {
        ArrayList<HTNTValue> list = new ArrayList<HTNTValue>();
        HTNTValue sum = null;
        HashMap<Long,HTNTValue> map = new HashMap<Long,HTNTValue>();
        double percent = 0.0;

        Long o;
        double valueHT = 0;
        double valueNT = 0;
        double priceHT = 0;
        double priceNT = 0;

        long myFrom = 0;
        // Only sources whose measuring position or channel carries the requested medium take part.
        // A source whose measuring position has another medium still falls through to the channel
        // check.
        long myTill = till;

        for (CPDataSource source : cpDataSources()) {
            if (source.getValidFrom() > from) {
                myFrom = source.getValidFrom();
            }
            else {
                myFrom = from;
            }
            if (source.getValidTill() < till) {
                myTill = source.getValidTill();
            }
            else {
                myTill = till;
            }

            if (source.getMeasurePos() != null &&
                source.getMeasurePos().getMedium().equals(medium)) { //wenn Messpunkt
                // HT/NT quantities and prices are weighted by the source share. Costs are taken
                // from the first value seen at each timestamp and are never added up.
                percent = source.getPercents() / 100.0;
                for (HTNTValue v : source.getMeasurePos().htntValues(period, myFrom, myTill)) {
                    o = new Long(v.getTime());
                    sum = map.get(o);
                    valueHT = v.getValueHT() * percent;
                    valueNT = v.getValueNT() * percent;
                    priceHT = v.getPriceHT() * percent;
                    priceNT = v.getPriceNT() * percent;

                    if (sum == null) {
                        sum = new HTNTValue(v.getTime(), valueHT, valueNT, priceHT, priceNT, v.getCostHT(),
                                v.getCostNT());
                        map.put(o, sum);
                    }
                    else {
                        sum.setValueHT(sum.getValueHT() + valueHT);
                        sum.setValueNT(sum.getValueNT() + valueNT);
                        sum.setPriceHT(sum.getPriceHT() + priceHT);
                        sum.setPriceNT(sum.getPriceNT() + priceNT);
                    }
                }
            }
            else if (source.getChannel() != null && source.getChannel().getMedium().equals(medium)) { //wenn ASB-Channel
                percent = source.getPercents() / 100.0;
                for (HTNTValue v : source.getChannel().htntValues(period, myFrom, myTill)) {
                    o = new Long(v.getTime());
                    sum = map.get(o);
                    valueHT = v.getValueHT() * percent;
                    valueNT = v.getValueNT() * percent;
                    priceHT = v.getPriceHT() * percent;
                    priceNT = v.getPriceNT() * percent;

                    if (sum == null) {
                        sum = new HTNTValue(v.getTime(), valueHT, valueNT, priceHT, priceNT, v.getCostHT(),
                                v.getCostNT());
                        map.put(o, sum);
                    }
                    else {
                        sum.setValueHT(sum.getValueHT() + valueHT);
                        sum.setValueNT(sum.getValueNT() + valueNT);
                        sum.setPriceHT(sum.getPriceHT() + priceHT);
                        sum.setPriceNT(sum.getPriceNT() + priceNT);
                    }
                }
            }
        }

        list = new ArrayList<HTNTValue>(map.values());
        // Sorted by time because the map gives its values in no particular order.
        HTNTValue.sortByTime(list);

        return list;
    }

    /**
     * Splits the range into days that start at the day start hour on from's calendar date, and
     * reports the count, minimum, maximum, sum and average of the corrected values for each day.
     * The do/while loop always yields at least one day, even when from is not before till.
     */
    public ArrayList<DayValue> peakValues(long from, long till)
    {
        ArrayList<DayValue> list = new ArrayList<DayValue>();

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // For example, with a day start hour of 6, a from of 14:30 becomes 06:00 the same day, so
        // the first window runs from 06:00 to 06:00 on the next day.
        long myFrom = c.getTimeInMillis();
        long myTill = 0;
        ArrayList<TimeValue> dayList = null;
        DayValue t = null;
        double min = 0;
        double max = 0;
        double sum = 0;
        double avg = 0;

        Calendar time = Calendar.getInstance();
        Calendar ctmp = Calendar.getInstance();
        do {
            c.add(Calendar.DATE, 1);
            myTill = c.getTimeInMillis();

            dayList = timeValues(myFrom, myTill);

            // Min is seeded with the first value and max one below it, so the first value always
            // sets the peak time. An empty day yields count 0 and all figures 0.
            if (dayList.size() > 0) {
                min = dayList.get(0).getCorrectedValue();
                max = dayList.get(0).getCorrectedValue() - 1;
            }
            else {
                min = 0;
                max = 0;
            }
            // The peak time starts at the window start and is replaced by the date, hour and
            // minute of each new maximum; seconds stay as they were at the window start.
            time.setTimeInMillis(myFrom);
            sum = 0;
            avg = 0;
            for (TimeValue tv : dayList) {
                if (tv.getCorrectedValue() > max) {
                    ctmp.setTimeInMillis(tv.getTime());
                    time.set(ctmp.get(Calendar.YEAR), ctmp.get(Calendar.MONTH), ctmp.get(Calendar.DATE));
                    time.set(Calendar.HOUR_OF_DAY, ctmp.get(Calendar.HOUR_OF_DAY));
                    time.set(Calendar.MINUTE, ctmp.get(Calendar.MINUTE));
                    max = tv.getCorrectedValue();
                }

                if (tv.getCorrectedValue() < min) {
                    min = tv.getCorrectedValue();
                }
                sum += tv.getCorrectedValue();
            }

            if (dayList.size() > 0) {
                avg = sum / (double)dayList.size();
            }
            t = new DayValue(time.getTimeInMillis(), dayList.size(), min, max, sum, avg);
            list.add(t);

            // The next window starts where the last one ended, and the loop ends as soon as a
            // window start reaches till.
            myFrom = myTill;
        }
        while (myFrom < till);
        return list;
    }

    /**
     * Monthly form of peakValues. Windows are whole months from the day start hour on from's date,
     * and minimum, maximum and average are multiplied by the power factor.
     */
    public ArrayList<MonatsWert> monthPeakValues(long from, long till)
    {
        ArrayList<MonatsWert> list = new ArrayList<MonatsWert>();

        Calendar c = Calendar.getInstance();
        // till is cut to whole seconds, so the peak-time check below compares against a value with
        // zero milliseconds.
        c.setTimeInMillis(till);
        c.set(Calendar.MILLISECOND, 0);
        till = c.getTimeInMillis();

        c.setTimeInMillis(from);
        c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long myFrom = c.getTimeInMillis();
        long myTill = 0;
        ArrayList<TimeValue> dayList = null;
        MonatsWert t = null;
        double min = 0;
        double max = 0;
        double sum = 0;
        double avg = 0;
        double factor = getPowerFactor();

        Calendar time = Calendar.getInstance();
        Calendar ctmp = Calendar.getInstance();
        do {
            c.add(Calendar.MONTH, 1);
            myTill = c.getTimeInMillis();

            dayList = timeValues(myFrom, myTill);

            if (dayList.size() > 0) {
                // Seeding min one above and max one below the first value makes that first value
                // set both extremes and the peak time.
                min = dayList.get(0).getCorrectedValue() + 1;
                max = dayList.get(0).getCorrectedValue() - 1;
            }
            else {
                min = 0;
                max = 0;
            }
            time.setTimeInMillis(myFrom);
            sum = 0;
            avg = 0;
            for (TimeValue tv : dayList) {
                if (tv.getCorrectedValue() > max) {
                    ctmp.setTimeInMillis(tv.getTime());
                    time.set(ctmp.get(Calendar.YEAR), ctmp.get(Calendar.MONTH), ctmp.get(Calendar.DATE));
                    time.set(Calendar.HOUR_OF_DAY, ctmp.get(Calendar.HOUR_OF_DAY));
                    time.set(Calendar.MINUTE, ctmp.get(Calendar.MINUTE));
                    max = tv.getCorrectedValue();
                }

                if (tv.getCorrectedValue() < min) {
                    min = tv.getCorrectedValue();
                }
                sum += tv.getCorrectedValue();
            }

            if (dayList.size() > 0) {
                avg = sum / (double)dayList.size();
            }
            // A month is listed only when it has data and its peak time is not after till; empty
            // months are left out, unlike in peakValues.
            if (time.getTimeInMillis() <= till) {
                if (dayList.size() > 0) {
                    // For summable points the raw monthly sum is reported unscaled. Otherwise the
                    // scaled average takes the sum slot as well.
                    if (canSum()) {
                        t = new MonatsWert(time.getTimeInMillis(), dayList.size(), min * factor, max * factor,
                                sum, avg * factor);
                    }
                    else {
                        t = new MonatsWert(time.getTimeInMillis(), dayList.size(), min * factor, max * factor,
                                avg * factor, avg * factor);
                    }
                    list.add(t);
                }
            }
            myFrom = myTill;
        }
        while (myFrom < till);
        return list;
    }

    public void reload() throws Exception
    {
        // Dropping both caches before the inherited reload makes the next cpDataSources() or
        // objectInfos() call read from the database.
        cpDataSourceList = null;
        objectInfoList = null;
        super.reload();
    }

    public String getUnit()
    {
        return "";
    }

    public String getPowerUnit()
    {
        return "";
    }
    
    /**
     * Passed to DataCollector and checked by monthPeakValues; true makes both treat values as
     * amounts to be added up.
     */
    public boolean canSum()
    {
        return true;
    }
    
    public boolean canAvg()
    {
        return false;
    }
    
    /**
     * Looks up the medium with ID 1 on every call; if the lookup throws, the trace is printed and
     * null is returned.
     */
    public Medium getMedium()
    {
        Medium medium = null;
        try {
            medium = Medium.get(getDBFactory(), 1);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return medium;
    }

    /**
     * createBilling
     * 
     * @return frontoffice.Database.Clearing.Billing
     */
    public Billing createBilling() throws Exception
    {
        // Builds a Billing for this point but does not store it.
        Billing billing = new Billing(this);
        return billing;
    }
    
    public DBObjectList<Billing> billings() throws Exception
    {
        return Billing.getAll(this);
    }
    
    /**
     * getLastBilling
     * 
     * @return frontoffice.Database.Clearing.Billing
     */
    public Billing getLastBilling() throws Exception
    {
        return Billing.getLast(this);
    }
    
    public TimeValue getLastValue()
    {
        // Prints the current stack trace and returns a TimeValue at time 0 with value 0.0.
        Thread.dumpStack();
        return new TimeValue(0L, 0.0);
    }

    /**
     * Returns the first cached source bound to this channel, or null if there is none.
     */
    public CPDataSource getCPDataSource(Channel channel) throws Exception
    {
        CPDataSource ret = null;
        for (CPDataSource c : cpDataSources()) {
            if (c.getChannel() != null && c.getChannel().equals(channel)) {
                ret = c;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the first cached source bound to this measuring position, or null if there is none.
     */
    public CPDataSource getCPDataSource(MeasurePos measurePos) throws Exception
    {
        CPDataSource ret = null;
        for (CPDataSource c : cpDataSources()) {
            if (c.getMeasurePos() != null && c.getMeasurePos().equals(measurePos)) {
                ret = c;
                break;
            }
        }
        return ret;
    }
    
    /**
     * Copies the fields of this class into a new point on the target factory. Primitive fields
     * come back boxed from Field.get, so period and clearingGroupID match the type checks and are
     * copied, while the group reference and the cached lists are not. Null values match no type,
     * so the new object keeps its own default for them.
     */
    public ClearingPoint copy(DBFactory targetFactory) throws Exception
    {
        ClearingPoint ret = new ClearingPoint(targetFactory);
        super.copy(ret, targetFactory);
        
        Field[] fields = ClearingPoint.class.getDeclaredFields();
        Object fieldValue = null;
        for (int i = 0; i < fields.length; i++) {
            if (!Modifier.isStatic(fields[i].getModifiers())) {
                fieldValue = fields[i].get(this);
                if (fieldValue instanceof String ||
                    fieldValue instanceof Integer ||
                    fieldValue instanceof Long  ||
                    fieldValue instanceof Boolean  ||
                    fieldValue instanceof BigDecimal  ||
                    fieldValue instanceof Double  ||
                    fieldValue instanceof Float ||
                    fieldValue instanceof byte[]) {
                    fields[i].set(ret, fieldValue);
                // Writes each copied field with its value in the source and in the copy to the
                // debug log.
                Debug.p(i + ".  "+fields[i].getName() + ":" + fields[i].get(this) + " " +
                    fields[i].get(ret));
                }
            }
        }

        // Marks the copy to be inserted and dirty, so storing it writes a new row instead of
        // updating one.
        ret.setStoreActionInsertForCopy();
        ret.setDirty();

        return ret;
    }
    
    /**
     * Reads the lowercase keys written by getJSON. If a key fails, the trace is printed and the
     * fields read before the failure keep their new values.
     */
    public void init(JSONObject j)
    {
        try {
            setStoreActionNotChecked(j.getIntNull("storeaction"));
            id = j.getLong("id");
            name = j.getString("name");
            description = j.getString("description");
            timeStamp = j.getDate("timestamp").getTime();
            
            dbUserID = j.getLongNull("dbuserid");
            clearingGroupID = j.getLongNull("clearinggroupid");
            period = j.getIntNull("period");
            
            street = j.getStringNull("street");
            city  = j.getStringNull("city");
            postalCode = j.getStringNull("postalcode");
            telephone = j.getStringNull("telephone");
            fax = j.getStringNull("fax");
            email = j.getStringNull("email");
            firstName = j.getStringNull("firstname");
            lastName = j.getStringNull("lastname");
            firma = j.getStringNull("firma");
            reportHead = j.getStringNull("reporthead");
            reportFeed = j.getStringNull("reportfeed");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public JSONObject getJSON()
    {
        JSONObject j = new JSONObject();
        
        try {
            // The object type and store action travel along so the receiving side can tell which
            // class to build and what to do with it.
            j.put("dbobjecttype", getObjectType());
            j.put("storeaction", getStoreAction());
            j.put("id", getID());
            j.putNull("name", getName());
            j.putNull("description", getDescription());
            j.put("timestamp", new Date(getTimeStamp()));
            
            // The owner and group IDs come from readID, so they are filled even when only the
            // stored IDs are known.
            j.put("dbuserid", readID(owner, dbUserID));
            j.put("clearinggroupid", readID(iClearingGroup, clearingGroupID));
            j.put("period", getPeriod());
            j.putNull("street", getStreet());
            j.putNull("city", getCity());
            j.putNull("postalcode", getPostalCode());
            j.putNull("telephone", getTelephone());
            j.putNull("fax", getFax());
            j.putNull("email", getEMail());
            j.putNull("firstname", getFirstName());
            j.putNull("lastname", getLastName());
            j.putNull("firma", getFirma());
            j.putNull("reporthead", getReportHead());
            j.putNull("reportfeed", getReportFeed());
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return j;
    }

    public void checkCache()
    {
        try {
            // Only sources bound to a measuring position are passed on; channel and nested-point
            // sources are skipped.
            for (CPDataSource s : cpDataSources()) {
                if (s.getMeasurePos() != null) {
                    s.getMeasurePos().checkCache();
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Color getColor(int pos)
    {
        // Uses the colors of the medium from getMedium().
        return getMedium().getColor(pos);
    }

    @Override
    public MeasureType getMeasureType()
    {
        return null;
    }
}
