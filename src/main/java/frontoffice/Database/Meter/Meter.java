/*
 * Stores a meter row of the "meter" table and turns its counter readings into time series.
 * Persistence goes through init, insert and update, which share one column order, plus static
 * lookups by type, device, ID, name or import name. The type, medium and device are held as IDs
 * and loaded lazily, while readings, check dates, contract relations and object infos are cached
 * in lists until reset or reload. Readings flow from meterDatas into calcValues, which spreads the
 * counter differences of consecutive readings over fixed periods; the timeValues, peak, sum and
 * power methods filter or fold those values. The tariff methods cut a range by the meter's
 * contract relations and each contract's tariff relations, then price every hourly value.
 */
package frontoffice.Database.Meter;

import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Agreement.ContractTariffRel;
import frontoffice.Database.Agreement.MeterContractRel;
import frontoffice.Database.Agreement.TariffDayPart;
import frontoffice.Database.Common.ObjectInfo;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBRightObject;
import frontoffice.Database.DBTool;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.HTNTDataCollector;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Measure.PriceFinder;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.DayValue;
import frontoffice.Util.HTNTTimeValue;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

/**
 * Implements TimeValueInterface by deriving period values from stored counter readings; unit,
 * color and summing rules come from the linked Medium when there is one.
 */
public class Meter extends DBRightObject implements TimeValueInterface {

    private static final long serialVersionUID = -2148651130144343074L;

    /**
     * Readings loaded by meterDatas(); the list is re-sorted by timestamp on every access and
     * dropped by resetMeterDatas or reload.
     */
    private DBObjectList<MeterData> meterDataList = null;

    /**
     * Check dates cached by checkDates(); cleared only by resetCheckDates.
     */
    private DBObjectList<CheckDate> checkDateList = null;

    /**
     * Static, so one generator is shared by every Meter; it is built with the factory of the first
     * meter that asks for it, and later meters reuse it.
     */
    protected static DBKeyGenerator keyGenerator = null;

    /**
     * Foreign key of the meter type; iMeterType below is resolved from it by getMeterType when
     * first needed.
     */
    protected long meterTypeID = 0;

    protected MeterType iMeterType = null;

    /**
     * Filled only through createObjectInfo; while it is null, objectInfos() queries anew on each
     * call.
     */
    private DBObjectList<ObjectInfo> objectInfoList = null;

    protected long mediumID = 0;

    protected Medium iMedium = null;

    /**
     * Table name used in every statement below; insert and update also form the key column name
     * from it plus "ID".
     */
    public static String mainTable = "meter";

    /**
     * Written to the database as a BigDecimal through getBigDeci.
     */
    private double overFlow = 0;

    /**
     * Default for meters built in code; init overwrites it with the column value, which may be
     * null.
     */
    String importRoot = ".";

    String meterNumber = null;

    /**
     * Epoch milliseconds; written as a java.util.Date and read back through DBTool.getDATE.
     */
    long validFrom = 0;

    /**
     * Defaults to 1 for new meters; init reads the stored value.
     */
    double impulseFactor = 1;

    /**
     * Null or blank makes getImportName fall back to the meter's name.
     */
    private String importName = null;

    /**
     * The address and customer fields start empty for new meters, but init copies the columns as
     * they are, so a loaded meter may hold null here.
     */
    protected String street = "";

    protected String city = "";

    protected String postalCode = "";

    protected String state = "";

    protected String customerNr = "";

    protected String firstName = "";

    protected String lastName = "";

    private DBObjectList<MeterContractRel> meterContractRelList = null;

    /**
     * Foreign key of the device; iDevice is resolved from it by getDevice.
     */
    protected long deviceID = 0;

    protected Device iDevice = null;

    /**
     * Sort key used by getAll(Device).
     */
    int position = 0;

    /**
     * Leaves type, medium and device keys at 0; also serves as the prototype row object passed to
     * factory selects.
     */
    public Meter(DBFactory factory) throws Exception {
        super(factory);
    }

    /**
     * Links the new meter to a type; getAll(MeterType) and getNew use it so loaded or blank meters
     * already carry that type.
     */
    public Meter(MeterType meterType) throws Exception {
        super(meterType.getDBFactory());
        iMeterType = meterType;
        meterTypeID = readID(iMeterType);
    }

    public Meter(Device device) throws Exception {
        super(device.getDBFactory());
        iDevice = device;
        deviceID = readID(iDevice);
    }

    /**
     * Built lazily on first call and then shared through the static field, whatever factory later
     * callers use.
     */
    public DBKeyGenerator getKeyGenerator() {
        if (keyGenerator == null) {
            keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
        }
        return keyGenerator;
    }

    /**
     * The same code is written as dbobjecttype by getJSON.
     */
    public int getObjectType() {
        return 18;
    }

    /**
     * On the first call that finds the import name null or blank, the current name is stored into
     * it, so later reads and getJSON keep that name even if name changes afterwards.
     */
    public String getImportName() {
        if ((importName == null) || (importName.trim().length() == 0)) {
            importName = name;
        }
        return importName;
    }

    public void setImportName(String importName) {
        this.importName = setNullOK(this.importName, importName);
    }

    /**
     * Loads the type by meterTypeID on first use; on failure the trace is printed, null is
     * returned and the next call tries again because the field stays null.
     */
    public MeterType getMeterType() {
        if (iMeterType == null) {
            try {
                iMeterType = MeterType.get(getDBFactory(), meterTypeID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iMeterType;
    }

    /**
     * Same lazy pattern as getMeterType, keyed by mediumID.
     */
    @Override
    public Medium getMedium() {
        if (iMedium == null) {
            try {
                iMedium = Medium.get(getDBFactory(), mediumID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iMedium;
    }

    /**
     * Keeps mediumID in step with the object so insert, update and getJSON write the new key.
     */
    public void setMedium(Medium medium) {
        iMedium = set(iMedium, medium);
        mediumID = readID(iMedium);
    }

    /**
     * Same lazy pattern as getMeterType, keyed by deviceID.
     */
    public Device getDevice() {
        if (iDevice == null) {
            try {
                iDevice = Device.get(getDBFactory(), deviceID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iDevice;
    }

    /**
     * Keeps deviceID in step with the new device for insert and update.
     */
    public void setDevice(Device device) {
        iDevice = set(this.iDevice, device);
        deviceID = readID(iDevice);
    }

    public String getMainTable() {
        return mainTable;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = setNullOK(this.street, street);
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = setNullOK(this.postalCode, postalCode);
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = setNullOK(this.city, city);
    }

    public String getCustomerNr() {
        return customerNr;
    }

    public void setCustomerNr(String customerNr) {
        this.customerNr = setNullOK(this.customerNr, customerNr);
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = setNullOK(this.state, state);
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = setNullOK(this.firstName, firstName);
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = setNullOK(this.lastName, lastName);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = set(this.position, position);
    }

    public double getOverFlow() {
        return overFlow;
    }

    public void setOverFlow(double overFlow) {
        this.overFlow = set(this.overFlow, overFlow);
    }

    public double getImpulseFactor() {
        return impulseFactor;
    }

    public void setImpulseFactor(double impulseFactor) {
        this.impulseFactor = set(this.impulseFactor, impulseFactor);
    }

    public long getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(long validFrom) {
        this.validFrom = set(this.validFrom, validFrom);
    }

    public String getMeterNumber() {
        return meterNumber;
    }

    public void setMeterNumber(String meterNumber) {
        this.meterNumber = set(this.meterNumber, meterNumber);
    }

    public String getImportRoot() {
        return importRoot;
    }

    public void setImportRoot(String importRoot) {
        this.importRoot = set(this.importRoot, importRoot);
    }

    /**
     * Loads the existing infos first, so the new one joins the cached list that subList hands on.
     */
    public ObjectInfo createObjectInfo() throws Exception {
        if (objectInfoList == null) {
            objectInfoList = ObjectInfo.getAll(this);
        }
        ObjectInfo objectInfo = new ObjectInfo(this);
        objectInfoList.add(objectInfo);
        return objectInfo;
    }

    /**
     * Without a prior createObjectInfo the result of the query is not kept, so each call reads the
     * database again.
     */
    public DBObjectList<ObjectInfo> objectInfos() throws Exception {
        if (objectInfoList == null) {
            return ObjectInfo.getAll(this);
        } else {
            return objectInfoList;
        }
    }

    /**
     * Returns a blank meter that carries this meter's type when one is linked; SQL and database
     * errors are printed and yield null.
     */
    public DBObject getNew() throws Exception {
        Meter meter = null;

        try {
            if (iMeterType != null) {
                meter = new Meter(iMeterType);
            } else {
                meter = new Meter(getDBFactory());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBException e) {
            e.printStackTrace();
        }
        return meter;
    }

    /**
     * Column names must match the insert and update statements; MeterNumber is the only string
     * turned from null into an empty string.
     */
    public void init(ResultSet rs) throws Exception {
        super.init(rs);
        meterTypeID = rs.getLong("MeterTypeID");
        mediumID = rs.getLong("MediumID");
        overFlow = rs.getDouble("OverFlow");
        importRoot = rs.getString("ImportRoot");
        meterNumber = rs.getString("MeterNumber");
        if (meterNumber == null) {
            meterNumber = "";
        }
        validFrom = getDBTool().getDATE(rs, "ValidFrom");
        impulseFactor = rs.getDouble("ImpulseFactor");
        importName = rs.getString("ImportName");
        street = rs.getString("Street");
        city = rs.getString("City");
        postalCode = rs.getString("PostalCode");
        state = rs.getString("State");
        customerNr = rs.getString("CustomerNr");
        firstName = rs.getString("FirstName");
        lastName = rs.getString("LastName");
        deviceID = rs.getLong("DeviceID");
        position = rs.getInt("Position");
    }

    /**
     * 22 columns in fixed order; insert fills its parameter array in exactly this order, so a new
     * column means changing both places.
     */
    static String insertStmnt = new StringBuilder("INSERT INTO ").append(mainTable)
            .append(" (")
            .append(mainTable)
            .append("ID,Name,Description,TimeStamp")
            .append(",MeterTypeID,DBUserID,MediumID,OverFlow,ImportRoot,meterNumber,validFrom,impulseFactor,ImportName,street,city,postalCode,state,customerNr,firstName,lastName,DeviceID,Position)")
            .append(" VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?)")
            .toString();

    /**
     * The timestamp is taken fresh from getCurrentDate, while update writes the timeStamp the
     * object already holds.
     */
    public long insert() throws Exception {
        String stmnt = insertStmnt;
        Object param[] = new Object[22];

        param[0] = id;
        param[1] = name;
        param[2] = description;
        param[3] = getCurrentDate();
        param[4] = readID(iMeterType, meterTypeID);
        param[5] = readID(owner, dbUserID);
        param[6] = readID(iMedium, mediumID);
        param[7] = getBigDeci(overFlow);
        param[8] = importRoot;
        param[9] = meterNumber;
        // A validFrom of 0 is written as the epoch start rather than as null.
        param[10] = new Date(validFrom);
        param[11] = impulseFactor;
        param[12] = importName;
        param[13] = street;
        param[14] = city;
        param[15] = postalCode;
        param[16] = state;
        param[17] = customerNr;
        param[18] = firstName;
        param[19] = lastName;
        param[20] = readID(iDevice, deviceID);
        param[21] = position;

        return executeInsert(stmnt, param);
    }

    /**
     * 21 assignments plus the key in the WHERE clause; update's array ends with id to fill that
     * last placeholder.
     */
    static String updateStmnt = new StringBuilder("UPDATE ").append(mainTable)
            .append(" SET NAME=?,DESCRIPTION=?,TimeStamp=? ")
            .append(",MeterTypeID=?,DBUserID=?,MediumID=?,OverFlow=?,ImportRoot=?,meterNumber=?,validFrom=?,impulseFactor=?,")
            .append("ImportName=?,street=?,city=?,postalCode=?,state=?,customerNr=?,firstName=?,lastName=?,DeviceID=?,Position=?").append(" WHERE ").append(mainTable).append("ID=?")
            .toString();

    public int update() throws Exception {
        String stmnt = updateStmnt;

        Object param[] = new Object[22];
        param[0] = name;
        param[1] = description;
        param[2] = new Date(timeStamp);
        param[3] = readID(iMeterType, meterTypeID);
        param[4] = readID(owner, dbUserID);
        param[5] = readID(iMedium, mediumID);
        param[6] = getBigDeci(overFlow);

        param[7] = importRoot;
        param[8] = meterNumber;
        param[9] = new Date(validFrom);
        param[10] = impulseFactor;
        param[11] = importName;

        param[12] = street;
        param[13] = city;
        param[14] = postalCode;
        param[15] = state;
        param[16] = customerNr;

        param[17] = firstName;
        param[18] = lastName;
        param[19] = readID(iDevice, deviceID);
        param[20] = position;
        param[21] = id;

        return executeUpdate(stmnt, param);
    }

    /**
     * Meters of one type ordered by name; each row is built from a prototype that already carries
     * the type object.
     */
    public static DBObjectList<Meter> getAll(MeterType meterType) throws Exception {
        DBFactory factory = meterType.getDBFactory();

        String stmnt = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" where MeterTypeID=?").append(" order by name")
                .toString();

        Object param[] = new Object[1];
        param[0] = meterType.getID();
        return factory.getSelect(Meter.class, new Meter(meterType), stmnt, param);
    }

    /**
     * Ordered by position, so setPosition controls the order of a device's meters.
     */
    public static DBObjectList<Meter> getAll(Device device) throws Exception {
        DBFactory factory = device.getDBFactory();

        String stmnt = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" where DeviceID=?").append(" order by position")
                .toString();

        Object param[] = new Object[1];
        param[0] = device.getID();
        return factory.getSelect(Meter.class, new Meter(device), stmnt, param);
    }

    public static DBObjectList<Meter> getAll(DBFactory factory) throws Exception {
        String stmnt = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" order by name").toString();

        Object param[] = new Object[0];
        return factory.getSelect(Meter.class, new Meter(factory), stmnt, param);
    }

    public static Meter get(DBFactory factory, long pId) throws Exception {
        String stmntGet = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" WHERE MeterID=?").toString();

        Object param[] = new Object[1];
        param[0] = new Long(pId);

        Meter meter = (Meter) factory.getSelectObject(new Meter(factory), stmntGet, param);
        return meter;
    }

    /**
     * Matches with LIKE, so % or _ in the given name act as patterns.
     */
    public static Meter find(DBFactory factory, String name) throws Exception {

        String stmntGet = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" WHERE name like ?").toString();

        Object param[] = new Object[1];
        param[0] = name;

        return (Meter) factory.getSelectObject(new Meter(factory), stmntGet, param);
    }

    /**
     * Both sides are upper-cased, so the match ignores case; LIKE wildcards in the argument still
     * apply.
     */
    public static Meter findByImportName(DBFactory factory, String importName) throws Exception {

        String stmntGet = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" WHERE upper(importName) like upper(?)")
                .toString();

        Object param[] = new Object[1];
        param[0] = importName;

        return (Meter) factory.getSelectObject(new Meter(factory), stmntGet, param);
    }

    /**
     * Goes through meterDatas so stored readings are loaded before the new one joins them; it is
     * sorted into place on the next access.
     */
    public MeterData createMeterData() throws Exception {
        MeterData meterData = new MeterData(this);
        meterDatas().add(meterData);
        return meterData;
    }

    /**
     * Loads once, then sorts the cached list by timestamp on every call, so all callers, including
     * calcValues, see readings in time order.
     */
    public DBObjectList<MeterData> meterDatas() throws Exception {
        if (meterDataList == null) {
            meterDataList = MeterData.getAll(this);
        }
        sortMeterData();
        return meterDataList;
    }

    public void resetMeterDatas() {
        meterDataList = null;
    }

    // Readings in the range, including the last one at or before "from" and the first one after "till"
    public DBObjectList<MeterData> meterDatas(long from, long till) throws Exception {
        // Starts from the first reading when none lies at or before from; an empty reading list
        // gives an empty result.
        DBObjectList<MeterData> list = new DBObjectList<MeterData>();
        Iterator<MeterData> it;
        MeterData meterData = null;
        MeterData startMeterData = null;
        int i = 0;

        it = meterDatas().iterator();
        boolean ready = false;
        if (it.hasNext()) {
            startMeterData = it.next();
        }
        // i counts the readings read after the first, including the one that ends the scan, and
        // the second pass skips the first i readings through k > i. With readings at 10, 20, 30,
        // 40, 50, from 25 and till 35, the scan ends at 30 with i = 2, so the result is 20, then
        // 30 (not after till), then 40 (first after till), where it returns.
        while (it.hasNext() && (!ready)) {
            meterData = it.next();
            if (meterData.getTimeStamp() <= from) {
                startMeterData = meterData;
            } else {
                ready = true;
            }
            i++;
        }
        if (startMeterData != null) {
            int k = 0;
            it = meterDatas().iterator();
            list.add(startMeterData);
            while (it.hasNext()) {
                k++;
                meterData = it.next();

                if ((k > i) && (meterData.getTimeStamp() <= till)) {
                    list.add(meterData);
                } else if ((k > i) && (meterData.getTimeStamp() > till)) {
                    list.add(meterData);
                    return list;
                }
            }
        }
        return list;
    }

    /**
     * Rebuilt on each call from the child lists held in fields at that moment; a list never loaded
     * is passed as null.
     */
    @Override
    public DBObjectList<DBObject> subList() {
        subList = new DBObjectList<DBObject>();
        subList.addSub(meterDataList);
        subList.addSub(checkDateList);
        subList.addSub(objectInfoList);
        return subList;
    }

    /**
     * Same as createMeterData: the stored check dates are loaded before the new one is added.
     */
    public CheckDate createCheckDate() throws Exception {
        CheckDate checkDate = new CheckDate(this);
        checkDates().add(checkDate);
        return checkDate;
    }

    public DBObjectList<CheckDate> checkDates() throws Exception {
        if (checkDateList == null) {
            checkDateList = CheckDate.getAll(this);
        }
        return checkDateList;
    }

    /**
     * Walks the check dates in the order checkDates returns them and stops at the first one before
     * now; the result is the last one seen before that. Dates 300, 200, 50 with now at 100 give
     * 200; an empty list or a first entry already past gives 0.
     */
    public long getNextCheckDate() throws Exception {
        CheckDate checkDate;
        CheckDate r = null;
        long ret = 0;

        Iterator it = checkDates().iterator();
        while (it.hasNext()) {
            checkDate = (CheckDate) it.next();
            if (checkDate.getCheckDate() < System.currentTimeMillis()) {
                break;
            } else {
                r = checkDate;
            }
        }
        if (r != null) {
            ret = r.getCheckDate();
        }
        return ret;
    }

    public void resetCheckDates() {
        checkDateList = null;
    }

    /**
     * Queries the database each time; the cached list is neither used nor changed.
     */
    public DBObjectList<CheckDate> checkDates(long from, long till) throws Exception {
        return CheckDate.getAll(this, from, till);
    }

    /**
     * Refreshes and stores the cache of every measure position related to this meter whose cache
     * state is not 0; an exception ends the loop and is only printed.
     */
    public void checkCache() {
        try {

            for (MeasurePos m : MeasurePos.getAllRel(this)) {
                if (m.getCacheState() != 0) {
                    m.checkCache();
                    m.storeCache();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The cache refresh runs after the row is written, so measure positions recalculate against
     * the stored meter.
     */
    @Override
    public void store() throws Exception {
        super.store();
        checkCache();
    }

    /**
     * The medium argument does not change the result: hourly values are returned as by
     * timeValues(from, till).
     */
    public ArrayList<TimeValue> timeValues(Medium medium, long from, long till) {
        return timeValues(from, till);
    }

    /**
     * Only the period and range are passed on; startHour does not affect the result.
     */
    public ArrayList<TimeValue> timeValues(int period, long from, long till, int startHour) {
        return timeValues(period, from, till);
    }

    /**
     * Keeps only values timed in (from, till], since calcValues widens the range to period bounds.
     * An exception is printed and leaves the list empty or partly filled.
     */
    public ArrayList<TimeValue> timeValues(int period, long from, long till) {
        ArrayList<TimeValue> list = new ArrayList<TimeValue>();
        TimeValue t = null;

        try {
            for (Iterator<TimeValue> it = calcValues(period, from, till).iterator(); it.hasNext();) {
                t = it.next();
                if ((t.getTime() > from) && (t.getTime() <= till)) {
                    list.add(t);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same as timeValues(3600, from, till).
     */
    public ArrayList<TimeValue> timeValues(long from, long till) {
        ArrayList<TimeValue> list = new ArrayList<TimeValue>();
        TimeValue t = null;

        try {
            for (Iterator<TimeValue> it = calcValues(3600, from, till).iterator(); it.hasNext();) {
                t = it.next();
                if ((t.getTime() > from) && (t.getTime() <= till)) {
                    list.add(t);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Matches the hourly period used by timeValues(from, till).
     */
    public int getPeriod() {
        return 3600;
    }

    /**
     * Orders readings by timestamp; equal timestamps compare as 0 and, since Collections.sort is
     * stable, keep their loaded order. meterDataList must already be loaded, as meterDatas
     * ensures.
     */
    protected void sortMeterData() {
        Comparator<MeterData> myComparator = new Comparator<MeterData>() {
            public int compare(MeterData m1, MeterData m2) {
                int result = 0;
                try {
                    if ((m1.getTimeStamp() - m2.getTimeStamp()) < 0)
                        result = -1;
                    else if ((m1.getTimeStamp() - m2.getTimeStamp()) > 0)
                        result = 1;
                } catch (Exception se) {
                    se.printStackTrace();
                }
                return result;
            }
        };

        Collections.sort(meterDataList, myComparator);

    }

    /**
     * Scales raw and corrected hourly values by getPowerFactor; an hourly value of 0.5 becomes
     * 2.0. The TimeValues are new objects made by calcValues, so no cached readings change.
     */
    public ArrayList<TimeValue> powerTimeValues(long from, long till) {
        ArrayList<TimeValue> list = timeValues(from, till);
        double f = getPowerFactor();
        for (TimeValue t : list) {
            t.setCorrectedValue(t.getCorrectedValue() * f);
            t.setValue(t.getValue() * f);
        }

        return list;
    }

    public double getPowerFactor() {
        double powerFactor = 4;
        return powerFactor;
    }

    /**
     * Synchronized on the meter. Aligns from and till to period bounds through DBTool and chooses
     * the Calendar field and count to step by, e.g. 1800 seconds steps MINUTE by 30.
     */
    protected synchronized ArrayList<TimeValue> calcValues(int period, long from, long till) throws Exception {
        ArrayList<TimeValue> list = new ArrayList<TimeValue>();
        Calendar c;

        long myFrom = from;
        long myTill = till;

        int step = 0;
        int stepCount = 1;

        // period is given in seconds
        if (period == 2592000) {
            myFrom = DBTool.getLimesFromTime(from, 2592000);
            myTill = DBTool.getLimesTillTime(till, 2592000);
            step = Calendar.MONTH;
        } else if (period == 604800) {
            myFrom = DBTool.getLimesFromTime(from, 604800);
            myTill = DBTool.getLimesTillTime(till, 604800);
            step = Calendar.WEEK_OF_YEAR;
        } else if (period == 86400) {
            myFrom = DBTool.getLimesFromTime(from, 86400);
            myTill = DBTool.getLimesTillTime(till, 86400);
            step = Calendar.DAY_OF_YEAR;
        } else if (period == 1800) {
            myFrom = DBTool.getLimesFromTime(from, 1800);
            myTill = DBTool.getLimesTillTime(till, 1800);
            step = Calendar.MINUTE;
            stepCount = 30;
        } else if (period == 3600) {
            myFrom = DBTool.getLimesFromTime(from, 3600);
            myTill = DBTool.getLimesTillTime(till, 3600);
            // For the hourly and two-hourly periods the aligned end may not lie past till; if it
            // does, it is taken from getLimesFromTime instead.
            if (myTill > till) {
                myTill = DBTool.getLimesFromTime(till, 3600);
            }
            step = Calendar.HOUR_OF_DAY;
        } else if (period == 7200) {
            myFrom = DBTool.getLimesFromTime(from, 7200);
            myTill = DBTool.getLimesTillTime(till, 7200);
            if (myTill > till) {
                myTill = DBTool.getLimesFromTime(till, 7200);
            }
            step = Calendar.HOUR_OF_DAY;
            stepCount = 2;
        } else if (period == 900) {
            myFrom = DBTool.getLimesFromTime(from, 900);
            myTill = DBTool.getLimesTillTime(till, 900);
            step = Calendar.MINUTE;
            stepCount = 15;
        } else if (period == 300) {
            myFrom = DBTool.getLimesFromTime(from, 900);
            myTill = DBTool.getLimesTillTime(till, 900);
            step = Calendar.MINUTE;
            stepCount = 5;
        } else if (period == 60) {
            myFrom = DBTool.getLimesFromTime(from, 900);
            myTill = DBTool.getLimesTillTime(till, 900);
            step = Calendar.MINUTE;
            stepCount = 1;
        }

        MeterData beforeMeterData = null;
        RangeCalc rangeCalc = new RangeCalc();
        // The readings include one at or before myFrom and one after myTill, so the first and last
        // intervals have counter values on both sides.
        DBObjectList<MeterData> lMeterDataList = meterDatas(myFrom, myTill);
        // Each pair of consecutive readings adds its counter difference over its time span to
        // RangeCalc. A reading of type 1, or one not later than its predecessor, adds no span but
        // still becomes the predecessor of the next reading.
        for (MeterData m : lMeterDataList) {
            if (beforeMeterData != null) {
                if ((m.getType() != 1) && (beforeMeterData.getTimeStamp() < m.getTimeStamp())) {
                    rangeCalc.add(beforeMeterData.getTimeStamp(), m.getTimeStamp(), (m.getMeterCount() - beforeMeterData.getMeterCount()));
                }
            }
            beforeMeterData = m;
        }

        // Uses the default time zone, so day, week and month steps follow local calendar lengths.
        c = Calendar.getInstance();
        c.setTimeInMillis(myFrom);

        TimeValue t = null;
        long startTime = c.getTimeInMillis();
        long endTime = 0;
        Double value = null;
        Double meterCount = null;
        // Built on the same readings and asked for a counter value at each interval start.
        MeterHandler handler = new MeterHandler(lMeterDataList);

        Double lastMeterCount = null;
        double sum = 0;

        // Steps until the interval start reaches the caller's till, not the aligned myTill;
        // intervals for which RangeCalc returns null produce no value.
        while (startTime < till) {
            c.add(step, stepCount);
            endTime = c.getTimeInMillis();
            value = rangeCalc.getValue(startTime, endTime);
            // The count attached to a value is the handler's count at the interval start plus the
            // values summed since that count last changed. Values 2 and 3 with count 100 both
            // times give 102 and 105; a next interval with count 110 and value 4 restarts the sum
            // and gives 114. A null count resets the sum and leaves the value without a count.
            if (value != null) {
                // Stamped with the interval end, so the hour from 10:00 to 11:00 appears at 11:00;
                // this is why timeValues keeps times in (from, till].
                t = new TimeValue(endTime, value);
                meterCount = handler.getMeterCount(startTime);

                if ((lastMeterCount != null) && (meterCount != null) && (!lastMeterCount.equals(meterCount))) {
                    sum = value;
                } else if (meterCount == null) {
                    sum = 0;
                } else {
                    sum += value;
                }
                if (meterCount != null) {
                    t.setMeterCount(meterCount + sum);
                }
                lastMeterCount = meterCount;
                list.add(t);
            }
            startTime = endTime;
        }

        return list;
    }

    /**
     * Loaded once and kept until the object is discarded.
     */
    public DBObjectList<MeterContractRel> meterContractRels() throws Exception {
        if (meterContractRelList == null) {
            meterContractRelList = MeterContractRel.getAll(this);
        }
        return meterContractRelList;
    }

    /**
     * Relations whose validity includes the instant from, both ends inclusive.
     */
    public DBObjectList<MeterContractRel> meterContractRels(long from) throws Exception {
        DBObjectList<MeterContractRel> list = new DBObjectList<MeterContractRel>();
        for (MeterContractRel l : meterContractRels()) {
            if ((l.getValidFrom() <= from) && (l.getValidTill() >= from)) {
                list.add(l);
            }
        }
        return list;
    }

    /**
     * Cuts the range into days starting at FODate's day-start hour on the date of from and
     * summarises each day's hourly values. The do-while always yields at least one day, and a day
     * without values gives count 0 and zeros. factor stays 1, so nothing is scaled.
     */
    public ArrayList<DayValue> peakValues(long from, long till) {
        ArrayList<DayValue> list = new ArrayList<DayValue>();

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long myFrom = c.getTimeInMillis();
        long myTill = 0;
        ArrayList<TimeValue> dayList = null;
        DayValue t = null;
        double min = 0;
        double max = 0;
        double sum = 0;
        double avg = 0;
        double factor = 1;
        Calendar time = Calendar.getInstance();
        Calendar ctmp = Calendar.getInstance();

        do {
            c.add(Calendar.DAY_OF_YEAR, 1);
            myTill = c.getTimeInMillis();

            // TimeValue -> daten -> min. max -> Tagesverbrauch

            dayList = timeValues(myFrom, myTill);
            if (dayList.size() > 0) {
                min = dayList.get(0).getCorrectedValue();
                // Starting max one below the first value makes the first value always a new
                // maximum, so the peak time is set whenever the day has values.
                max = dayList.get(0).getCorrectedValue() - 1;
            } else {
                min = 0;
                max = 0;
            }
            time.setTimeInMillis(myFrom);
            sum = 0;
            avg = 0;
            for (TimeValue tv : dayList) {

                // The peak time is the date, hour and minute of the highest hourly value. With no
                // values it stays at the day start.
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
                avg = sum / (double) dayList.size();
            }

            // Arguments are peak time, number of hourly values, minimum, maximum, sum and average.
            t = new DayValue(time.getTimeInMillis(), dayList.size(), min * factor, max * factor, sum, avg * factor);
            list.add(t);

            // Each day starts where the previous one ended, so days chain without gaps until the
            // start reaches till.
            myFrom = myTill;
        } while (myFrom < till);

        return list;
    }

    /**
     * Like peakValues but by calendar months counted from the date of from at the day-start hour,
     * so a start on 15 March gives slices 15 March to 15 April and onward. Minimum, maximum and
     * average are scaled by getPowerFactor; the sum is not.
     */
    public ArrayList<MonatsWert> monthPeakValues(long from, long till) {
        ArrayList<MonatsWert> list = new ArrayList<MonatsWert>();

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(till);

        // Only the milliseconds of till are cleared.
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
                // Starting min one above and max one below the first value makes the first value
                // set both, together with the peak time.
                min = dayList.get(0).getCorrectedValue() + 1;
                max = dayList.get(0).getCorrectedValue() - 1;
            } else {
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
                avg = sum / (double) dayList.size();
            }

            // A month is kept only if it has values and its peak time is not after till; the loop
            // still moves past months that are skipped.
            if ((time.getTimeInMillis() <= till) && (dayList.size() > 0)) {
                // For media that cannot be summed, the fifth field holds the scaled average in
                // place of the sum.
                if (canSum()) {
                    t = new MonatsWert(time.getTimeInMillis(), dayList.size(), min * factor, max * factor, sum, avg * factor);
                } else {
                    t = new MonatsWert(time.getTimeInMillis(), dayList.size(), min * factor, max * factor, avg * factor, avg * factor);
                }

                list.add(t);
            }

            myFrom = myTill;
        } while (myFrom < till);
        return list;
    }

    /**
     * Drops readings and object infos so the next accessor reloads them after the base reload.
     */
    public void reload() throws Exception {
        meterDataList = null;
        objectInfoList = null;
        super.reload();
    }

    /**
     * Empty when the meter has no medium or loading it fails.
     */
    @Override
    public String getUnit() {
        Medium medium = getMedium();
        return (medium != null) ? medium.getUnit() : "";
    }

    public String getPowerUnit() {
        Medium medium = getMedium();
        return (medium != null) ? medium.getPowerUnit() : "";
    }

    /**
     * Without a medium the meter counts as summable but not averageable.
     */
    @Override
    public boolean canSum() {
        if (getMedium() != null) {
            return getMedium().canSum();
        } else {
            return true;
        }
    }

    @Override
    public boolean canAvg() {
        if (getMedium() != null) {
            return getMedium().canAvg();
        } else {
            return false;
        }
    }

    /**
     * Adds the raw, not the corrected, hourly values timed in (from, till].
     */
    public double getSum(long from, long till) {
        double sum = 0;

        for (TimeValue t : timeValues(from, till)) {
            sum += t.getValue();
        }
        return sum;
    }

    /**
     * Clips the range to each contract relation's validity in list order, and each piece starts
     * where the last one ended, so overlaps are counted once. With range 0 to 100 and relations 0
     * to 40 and 30 to 80, the pieces are 0 to 40 and 40 to 80; 80 to 100 has no contract and
     * yields nothing.
     */
    public ArrayList<HTNTValue> htntValues(int period, long from, long till) throws Exception {
        ArrayList<HTNTValue> list = new ArrayList<HTNTValue>();
        long myFrom = from;
        long myTill = till;

        for (MeterContractRel mpContractRel : meterContractRels()) {
            if (mpContractRel.getValidFrom() > myFrom) {
                myFrom = mpContractRel.getValidFrom();
            }
            if (mpContractRel.getValidTill() < myTill) {
                myTill = mpContractRel.getValidTill();
            }
            if (myFrom < myTill) {
                list.addAll(htntValues(mpContractRel.getContract(), period, myFrom, myTill));
                myFrom = myTill;
            }
            myTill = till;
        }

        return list;
    }

    /**
     * Prices the hourly values under the contract, lets HTNTDataCollector group them by the period
     * over from to till, then stamps the contract's tax onto each group.
     */
    public ArrayList<HTNTValue> htntValues(Contract contract, int period, long from, long till) throws Exception {
        ArrayList<HTNTTimeValue> list = tariffTimeValues(contract, from, till);
        HTNTDataCollector c = new HTNTDataCollector(period, list);

        long myTill = till;

        if (period == 2592000) {
            Calendar ca = Calendar.getInstance();
            ca.setTimeInMillis(till);
            if (ca.get(Calendar.DATE) > 1) {
                ca.add(Calendar.MONTH, 1);
                ca.set(Calendar.DATE, 1);
                myTill = ca.getTimeInMillis();
            }
        } else if (period == 604800) {
            Calendar ca = Calendar.getInstance();
            ca.setTimeInMillis(till);
            if (ca.get(Calendar.DAY_OF_WEEK) > Calendar.SUNDAY) {
                ca.add(Calendar.WEEK_OF_YEAR, 1);
                ca.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                myTill = ca.getTimeInMillis();
            }
        }

        ArrayList<HTNTValue> htntList = c.dataList(from, till);

        for (HTNTValue v : htntList) {
            v.setTax(contract.getTax());
        }

        return htntList;
    }

    /**
     * Takes the hourly values inside each tariff day part and tags them with the part's tariff and
     * day type, using a PriceFinder built once for the whole contract and range.
     */
    public ArrayList<HTNTTimeValue> tariffTimeValues(Contract contract, long from, long till) throws Exception {
        ArrayList<HTNTTimeValue> list = new ArrayList<HTNTTimeValue>();
        PriceFinder priceFinder = new PriceFinder(contract, from, till);
        HTNTTimeValue htntV = null;
        double cost = 0;

        for (TariffDayPart part : tariffDayParts(contract, from, till)) {
            for (TimeValue tv : timeValues(part.getFrom(), part.getTill())) {
                htntV = new HTNTTimeValue(tv);
                htntV.setTariffType(part.getTariffType());
                htntV.setDayType(part.getDayType());

                cost = priceFinder.getPriceValue(part.getTariffType(), tv.getTime());
                htntV.setCost(cost);
                // The price is the hourly amount times the unit price for that tariff type at that
                // hour; 3 units at 0.25 give 0.75.
                htntV.setPrice(tv.getValue() * cost);
                list.add(htntV);
            }
        }

        return list;
    }

    public int getSecFrom(long time) {
        int secFrom = 0;
        Thread.dumpStack();
        return secFrom;
    }

    /**
     * Splits the range into tariff day parts of the contract's tariff relations; the result is the
     * input of tariffTimeValues.
     */
    public ArrayList<TariffDayPart> tariffDayParts(Contract contract, long from, long till) {
        ArrayList<TariffDayPart> list = new ArrayList<TariffDayPart>();
        try {
            if (contract.getType() != 1) {
                ContractTariffRel contractTariffRel = null;
                Iterator<ContractTariffRel> itT = null;

                long myFrom = from;
                long myTill = till;

                itT = contract.contractTariffRels().iterator();

                // The loop ends once the parts reach till or the relations run out; each
                // relation's window is clipped to the range and starts where the last one ended,
                // as in htntValues.
                while (itT.hasNext() && (myFrom < myTill)) {
                    contractTariffRel = itT.next();
                    if (contractTariffRel.getValidFrom() > myFrom) {
                        myFrom = contractTariffRel.getValidFrom();
                    }
                    if (contractTariffRel.getValidTill() < myTill) {
                        myTill = contractTariffRel.getValidTill();
                    }
                    if (myFrom < myTill) {
                        list.addAll(contractTariffRel.tariffDayParts(myFrom, myTill));
                        myFrom = myTill;
                    }
                    myTill = till;
                }
            } else {
                // A contract of type 1 gets a single part spanning the whole range, with no tariff
                // relations consulted.
                list.add(new TariffDayPart(from, till, 0, 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Takes the last reading up to one hour (3,600,000 ms) after now; with none, or on an error,
     * it returns time 0 and value 0.
     */
    public TimeValue getLastValue() {
        MeterData meterData = null;
        try {
            meterData = MeterData.getLast(this, System.currentTimeMillis() + 3600000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (meterData != null) {
            return new TimeValue(meterData.getTimeStamp(), meterData.getMeterCount());
        } else {
            return new TimeValue(0, 0);
        }
    }

    /**
     * Copies this meter into another factory: the base class copies its part, then reflection
     * copies this class's own fields.
     */
    public Meter copy(DBFactory targetFactory) throws Exception {
        Meter ret = new Meter(targetFactory);
        super.copy(ret, targetFactory);
        // getDeclaredFields lists only fields declared in Meter. Primitive fields come back boxed
        // from Field.get, so keys, overFlow, validFrom, impulseFactor and position are copied
        // along with the strings, while linked objects and cached lists are not. Null values match
        // no instanceof test and keep the new meter's defaults.
        Field[] f = Meter.class.getDeclaredFields();
        Object object1 = null;
        for (int i = 0; i < f.length; i++) {
            if (!Modifier.isStatic(f[i].getModifiers())) {
                object1 = f[i].get(this);
                if (object1 instanceof String || object1 instanceof Integer || object1 instanceof Long || object1 instanceof Boolean || object1 instanceof BigDecimal
                        || object1 instanceof Double || object1 instanceof Float || (object1 instanceof byte[])) {
                    f[i].set(ret, object1);
                }
            }
        }
        // Marked for insert and dirty so that storing the copy writes a new row in the target
        // database.
        ret.setStoreActionInsertForCopy();
        ret.setDirty();
        return ret;
    }

    /**
     * Reads the keys that getJSON writes; an exception is printed, leaving the fields read up to
     * then set and the rest unchanged.
     */
    public void init(JSONObject j) {
        try {
            setStoreActionNotChecked(j.getIntNull("storeaction"));
            id = j.getLong("id");
            name = j.getString("name");
            description = j.getString("description");
            timeStamp = j.getDate("timestamp").getTime();
            dbUserID = j.getLongNull("dbuserid");
            meterTypeID = j.getLongNull("metertypeid");
            mediumID = j.getLongNull("mediumid");
            overFlow = j.getDoubleNull("overflow");
            importRoot = j.getStringNull("importroot");
            meterNumber = j.getStringNull("meternumber");
            validFrom = j.getLongNull("validfrom");
            impulseFactor = j.getDoubleNull("impulsefactor");
            importName = j.getStringNull("importname");
            street = j.getStringNull("street");
            city = j.getStringNull("city");
            postalCode = j.getStringNull("postalcode");
            state = j.getStringNull("state");
            customerNr = j.getStringNull("customernr");
            firstName = j.getStringNull("firstname");
            lastName = j.getStringNull("lastname");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys are lower-case column names matching init(JSONObject); importname goes through
     * getImportName, so a blank import name is written as the meter's name.
     */
    public JSONObject getJSON() {
        JSONObject j = new JSONObject();
        try {
            j.put("dbobjecttype", getObjectType());
            j.put("storeaction", getStoreAction());
            j.put("id", getID());
            j.putNull("name", getName());
            j.putNull("description", getDescription());
            j.put("timestamp", new Date(getTimeStamp()));
            j.put("dbuserid", readID(owner, dbUserID));
            j.put("metertypeid", readID(iMeterType, meterTypeID));
            j.put("mediumid", readID(iMedium, mediumID));
            j.put("overflow", getOverFlow());
            j.putNull("importroot", getImportRoot());
            j.putNull("meternumber", getMeterNumber());
            j.put("validfrom", getValidFrom());
            j.put("impulsefactor", getImpulseFactor());
            j.putNull("importname", getImportName());
            j.putNull("street", getStreet());
            j.putNull("city", getCity());
            j.putNull("postalcode", getPostalCode());
            j.putNull("state", getState());
            j.putNull("customernr", getCustomerNr());
            j.putNull("firstname", getFirstName());
            j.putNull("lastname", getLastName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return j;
    }

    /**
     * Null when the meter has no medium.
     */
    public Color getColor(int pos) {
        Medium medium = getMedium();
        return (medium != null) ? medium.getColor(pos) : null;
    }

    @Override
    public MeasureType getMeasureType() {
        return null;
    }

}
