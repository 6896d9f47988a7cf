/*
 * Persists one meter-reading record (readings, flow extremes, month-end and key-date values with
 * their dates) as a row of the wmzdaten table. The record is attached to an MBusDevice or a Device
 * parent through an id column. The parent object may be held directly or loaded lazily from its
 * id. Rows enter through init(ResultSet) and leave through insert or update, whose positional
 * parameter arrays must line up with the static SQL strings. Static finders build SELECTs filtered
 * by parent, time range or exact day. JSON round-trip and reflective copy to another factory
 * complete the persistence cycle.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

public class WMZDaten extends DBObject implements Serializable {

    /**
     * Codes stored in the Type column; a new record starts as TYPE_MONTH_VALUE (0) unless setType
     * changes it.
     */
    public static final int TYPE_MONTH_VALUE = 0 ;
    public static final int TYPE_DAY_VALUE = 1 ;

    static final long serialVersionUID = -4663790717883183710L;
    /**
     * Shared by every instance, and created lazily by the first getKeyGenerator call using that
     * instance's factory and table. Later instances reuse it even when they belong to a different
     * factory.
     */
    protected static DBKeyGenerator keyGenerator = null ;
    /**
     * Also forms the primary key column name, mainTable + "ID", used by the insert and update
     * statements.
     */
    public static String mainTable = "wmzdaten" ;

    protected int primaerAdresse = 0 ;
    protected String zaehlerID = null ;
    protected String rechenwerksNummer = null  ;
    protected String herstellerKennung = null  ;
    /**
     * Date fields hold epoch milliseconds, with 0 meaning unset. insert and update still bind them
     * as new Date(0) rather than SQL NULL.
     */
    protected long datumWMZ = 0 ;
    protected double zaehlerstand = 0 ;
    protected double durchflussMax = 0 ;
    protected double durchflussMin = 0 ;
    protected double monatsEndwert = 0 ;
    protected long monatsendDatum = 0  ;
    protected double stichtagsWert = 0 ;
    protected long stichtagsDatum = 0  ;

    int type = TYPE_MONTH_VALUE ;

    // foreign key
    long mBusDeviceID = 0 ;
    /**
     * The parent reference and its id are kept side by side, so a record can point at its parent
     * by id alone after JSON init. The parent object is then loaded only by init(ResultSet).
     */
    private MBusDevice iMBusDevice = null ;
    long deviceID = 0 ;
    private Device iDevice = null ;

//    #################################################################################
//    constructor
//    #################################################################################

    public WMZDaten(DBFactory f) throws Exception {
        super(f) ;
    }

    /**
     * Binds the record to an M-Bus parent. deviceID stays 0, so the DeviceID column is written
     * from readID over a null Device and the stored 0.
     */
    public WMZDaten(MBusDevice mBusDevice) throws Exception {
        super(mBusDevice.getDBFactory()) ;
        iMBusDevice = mBusDevice ;
        mBusDeviceID = readID(iMBusDevice) ;
    }

    /**
     * Binds the record to a Device parent; the MBusDevice side stays null with id 0.
     */
    public WMZDaten(Device device) throws Exception {
        super(device.getDBFactory()) ;
        iDevice = device ;
        deviceID = readID(iDevice) ;
    }

    @Override
    public DBKeyGenerator getKeyGenerator() {
        // Lazy creation on first use; after that, the same generator is returned regardless of
        // which factory this instance uses.
        if (keyGenerator == null) {
            keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable()) ;
        }
        return keyGenerator ;
    }

    @Override
    public int getObjectType() {
        // The constant is also written to JSON under "dbobjecttype".
        return 89 ;
    }

    public MBusDevice getMBusDevice() { return iMBusDevice ; }
    public Device getDevice() { return iDevice ; }

    @Override
    public String getMainTable() {
        return mainTable;
    }

//    #################################################################################
//    getter and setter
//    #################################################################################

    public void setPrimaerAdresse(int primaerAdresse) {
        // Every setter assigns through the inherited set helper with the old and new value,
        // instead of writing the field directly.
        this.primaerAdresse = set(this.primaerAdresse, primaerAdresse) ;
    }

    public int getPrimaerAdresse() { return primaerAdresse ; }

    public void setZaehlerID(String zaehlerID) {
        this.zaehlerID = set(this.zaehlerID, zaehlerID) ;
    }

    public String getZaehlerID() { return zaehlerID ; }

    public int getType() { return type ; }

    public void setType(int type) {
        this.type = set(this.type, type) ;
    }

    public void setRechenwerksNummer(String rechenwerksNummer) {
        this.rechenwerksNummer = set(this.rechenwerksNummer, rechenwerksNummer) ;
    }

    public String getRechenwerksNummer() { return rechenwerksNummer ; }

    public void setHerstellerKennung(String herstellerKennung) {
        this.herstellerKennung = set(this.herstellerKennung, herstellerKennung) ;
    }

    public String getHerstellerKennung() { return herstellerKennung ; }

    public void setDatumWMZ(long datumWMZ) {
        this.datumWMZ = set(this.datumWMZ, datumWMZ) ;
    }

    public long getDatumWMZ() { return datumWMZ ; }

    public void setZaehlerstand(double zaehlerstand) {
        this.zaehlerstand = set(this.zaehlerstand, zaehlerstand) ;
    }

    public double getZaehlerstand() { return zaehlerstand ; }

    public void setDurchflussMax(double durchflussMax) {
        this.durchflussMax = set(this.durchflussMax, durchflussMax) ;
    }

    public double getDurchflussMax() { return durchflussMax ; }

    public void setDurchflussMin(double durchflussMin) {
        this.durchflussMin = set(this.durchflussMin, durchflussMin) ;
    }

    public double getDurchflussMin() { return durchflussMin ; }

    public void setMonatsEndwert(double monatsEndwert) {
        this.monatsEndwert = set(this.monatsEndwert, monatsEndwert) ;
    }

    public double getMonatsEndwert() { return monatsEndwert ; }

    public void setMonatsendDatum(long monatsendDatum) {
        // reset hours, minutes, secs, millis
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(monatsendDatum);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);

        // Truncates to local midnight in the JVM default time zone; for example, 15:42:10.250
        // becomes 00:00:00.000 of the same day. findByMonthDate relies on that exact value to
        // match. datumWMZ and stichtagsDatum are stored untruncated by their setters.
        monatsendDatum = c.getTimeInMillis();
        this.monatsendDatum = set(this.monatsendDatum, monatsendDatum) ;
    }

    public long getMonatsendDatum() { return monatsendDatum ; }

    public void setStichtagsWert(double stichtagsWert) {
        this.stichtagsWert = set(this.stichtagsWert, stichtagsWert) ;
    }

    public double getStichtagsWert() { return stichtagsWert ; }

    public void setStichtagsDatum(long stichtagsDatum) {
        // Unlike setMonatsendDatum, the key date keeps its time of day.
        this.stichtagsDatum = set(this. stichtagsDatum, stichtagsDatum) ;
    }

    public long getStichtagsDatum() { return stichtagsDatum ; }

//    #################################################################################
//    new instance
//    #################################################################################

    public DBObject getNew() throws Exception {
        // Returns a fresh instance bound to the same parent as this one, preferring the
        // MBusDevice, then the Device, then the bare factory. If the constructor throws
        // SQLException or DBException, the trace is printed and null is returned; other exceptions
        // propagate.
        WMZDaten wmzDaten = null;
         try {
            if (iMBusDevice != null) {
                wmzDaten = new WMZDaten(iMBusDevice);
            } else if (iDevice != null) {
                wmzDaten = new WMZDaten(iDevice);
            } else {
                wmzDaten = new WMZDaten(getDBFactory());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBException e) {
            e.printStackTrace();
        }

 		return wmzDaten ;
	}

//    #################################################################################
//    init
//    #################################################################################

    public void init(ResultSet rs) throws Exception{
        // The base class reads the shared columns (id, name, description, timestamp) first; this
        // method then reads the table-specific ones by column name.
        super.init(rs);

        primaerAdresse = rs.getInt("PRIMAERADRESSE") ;
        zaehlerID = rs.getString("ZAEHLERID") ;
        rechenwerksNummer = rs.getString("RECHENWERKSNUMMER") ;
        herstellerKennung = rs.getString("HERSTELLERKENNUNG") ;
        datumWMZ = getDBTool().getDATE(rs,"DATUMWMZ") ;
        zaehlerstand = rs.getDouble("ZAEHLERSTAND") ;
        durchflussMax = rs.getDouble("DURCHFLUSSMAX") ;
        durchflussMin = rs.getDouble("DURCHFLUSSMIN") ;
        monatsEndwert = rs.getDouble("MONATSENDWERT") ;
        monatsendDatum = getDBTool().getDATE(rs,"MONATSENDDATUM") ;
        stichtagsWert = rs.getDouble("STICHTAGSWERT") ;
        stichtagsDatum = getDBTool().getDATE(rs,"STICHTAGSDATUM") ;

        mBusDeviceID = rs.getLong("MBusDeviceID") ;
        deviceID = rs.getLong("DeviceID") ;

        // Parents are fetched only when none was supplied by the constructor and the stored id is
        // positive. Records loaded through a parent-based finder therefore reuse that parent
        // without an extra query.
        if(iMBusDevice == null && mBusDeviceID > 0) iMBusDevice = MBusDevice.get(getDBFactory(), mBusDeviceID);
        if(iDevice == null && deviceID > 0) iDevice = Device.get(getDBFactory(), deviceID);

        // The Type column is read last; column order in the ResultSet does not matter because
        // every value is looked up by name.
        type = rs.getInt("Type") ;
    }

    /**
     * The column list has 19 entries, matching the 19 placeholders. insert fills param[0..18] in
     * exactly this order, so adding a column means changing both places together.
     */
    static String insertStmnt =     "INSERT INTO "+mainTable +" ("
        + mainTable +"ID,Name,Description,TimeStamp"
        + ",PRIMAERADRESSE,ZAEHLERID,"
        + "RECHENWERKSNUMMER,HERSTELLERKENNUNG,DATUMWMZ,ZAEHLERSTAND,"
        + "DURCHFLUSSMAX,DURCHFLUSSMIN,MONATSENDWERT,MONATSENDDATUM,"
        + "STICHTAGSWERT,STICHTAGSDATUM,MBusDeviceID,DeviceID,Type)"
        + " VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)" ;

    public long insert() throws Exception{
        Object[] param = new Object[19];
        param[0] = id ;
        param[1] = name ;
        param[2] = description ;
        // The insert stamps the current date instead of the timeStamp field; update, by contrast,
        // writes the field's value.
        param[3] = getCurrentDate();

        param[4] = primaerAdresse ;
        param[5] = zaehlerID ;
        param[6] = rechenwerksNummer ;
        param[7] = herstellerKennung ;
        param[8] = new Date(datumWMZ) ;
        param[9] = zaehlerstand ;
        param[10] = durchflussMax ;
        param[11] = durchflussMin ;
        param[12] = monatsEndwert ;
        param[13] = new Date(monatsendDatum) ;
        param[14] = stichtagsWert ;
        param[15] = new Date(stichtagsDatum) ;
        // Each parent id comes from readID over the held object and the stored id, so a record
        // created from JSON (ids only) still writes its parent link.
        param[16] = readID(iMBusDevice, mBusDeviceID);
        param[17] = readID(iDevice, deviceID);
        param[18] = type ;

        // The result of executeInsert is returned unchanged.
        return executeInsert(insertStmnt,param) ;
    }

//    #################################################################################
//    update
//    #################################################################################

    static String updateStmnt =     "UPDATE "+mainTable
        +" SET NAME=?,DESCRIPTION=?,TimeStamp=? "
        +",PRIMAERADRESSE=?,ZAEHLERID=?,"
        +"RECHENWERKSNUMMER=?,HERSTELLERKENNUNG=?,DATUMWMZ=?,ZAEHLERSTAND=?,"
        +"DURCHFLUSSMAX=?,DURCHFLUSSMIN=?,MONATSENDWERT=?,MONATSENDDATUM=?,"
        +"STICHTAGSWERT=?,STICHTAGSDATUM=?,MBusDeviceID=?,DeviceID=?,type=? "
        +" WHERE "+mainTable+"ID=?" ;

    public int update() throws Exception{
        // Eighteen SET values come first; the id for the WHERE clause is bound last, at index 18.
        Object[] param = new Object[19];
        param[0] = name ;
        param[1] = description ;
        param[2] = new Date(timeStamp) ;
        param[3] = primaerAdresse ;
        param[4] = zaehlerID ;
        param[5] = rechenwerksNummer ;
        param[6] = herstellerKennung ;
        param[7] = new Date(datumWMZ) ;
        param[8] = zaehlerstand ;
        param[9] = durchflussMax ;
        param[10] = durchflussMin ;
        param[11] = monatsEndwert ;
        param[12] = new Date(monatsendDatum) ;
        param[13] = stichtagsWert ;
        param[14] = new Date(stichtagsDatum) ;
        param[15] = readID(iMBusDevice, mBusDeviceID);
        param[16] = readID(iDevice, deviceID);
        param[17] = type ;
        // Must stay the final parameter, since it fills the WHERE placeholder after all SET
        // placeholders.
        param[18] = id ;

        return executeUpdate(updateStmnt,param) ;
    }

//    #################################################################################
//    get lists
//    #################################################################################

    public static DBObjectList<WMZDaten> getAll(DBFactory factory) throws Exception {
        // Every row is read, sorted by meter number, then name, then primary address. The template
        // instance is bound only to the factory, so parents are loaded per row by id.
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                +" order by rechenwerksNummer,name,primaerAdresse";
        Object[] param = new Object[0] ;
        return factory.getSelect(WMZDaten.class,new WMZDaten(factory),stmnt,param);
    }

    public static DBObjectList<WMZDaten> getAll(MBusDevice mbDevice) throws Exception {
        DBFactory factory = mbDevice.getDBFactory();
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                    +" where MBusDeviceID=?"
                    +" order by rechenwerksNummer,name,primaerAdresse";
        Object[] param = new Object[1] ;
        param[0] = mbDevice.getID();
        // The template carries the parent, so every returned record references this MBusDevice
        // without another lookup.
        return factory.getSelect(WMZDaten.class,new WMZDaten(mbDevice),stmnt,param);
    }

    public static DBObjectList<WMZDaten> getAll(Device device) throws Exception {
        DBFactory factory = device.getDBFactory();
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                    +" where DeviceID=?"
                    +" order by rechenwerksNummer,name,primaerAdresse";
        Object[] param = new Object[1] ;
        param[0] = device.getID();
        return factory.getSelect(WMZDaten.class,new WMZDaten(device),stmnt,param);
    }

    public static DBObjectList<WMZDaten> getAll(MBusDevice mbDevice,long from,long till) throws Exception {
        DBFactory factory = mbDevice.getDBFactory();
        // The range filters on TimeStamp, the row's write time, not on DATUMWMZ; both bounds are
        // inclusive.
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                    +" where MBusDeviceID=? and TimeStamp>=? and timeStamp<=?"
                    +" order by rechenwerksNummer,name,primaerAdresse";
        Object[] param = new Object[3] ;
        param[0] = mbDevice.getID();
        param[1] = new Date(from);
        param[2] = new Date(till);
        return factory.getSelect(WMZDaten.class,new WMZDaten(mbDevice),stmnt,param);
    }

    public static DBObjectList<WMZDaten> getAll(Device device,long from,long till) throws Exception {
        DBFactory factory = device.getDBFactory();
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                    +" where DeviceID=? and TimeStamp>=? and timeStamp<=?"
                    +" order by datumwmz,rechenwerksNummer,name,primaerAdresse";
        Object[] param = new Object[3] ;
        param[0] = device.getID();
        param[1] = new Date(from);
        param[2] = new Date(till);
        return factory.getSelect(WMZDaten.class,new WMZDaten(device),stmnt,param);
    }

    public static DBObjectList<WMZDaten> getAllDesc(Device device,long from,long till) throws Exception {
        DBFactory factory = device.getDBFactory();
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                    +" where DeviceID=? and TimeStamp>=? and timeStamp<=?"
                    +" order by datumwmz desc,rechenwerksNummer,name,primaerAdresse";
        Object[] param = new Object[3] ;
        param[0] = device.getID();
        param[1] = new Date(from);
        param[2] = new Date(till);
        return factory.getSelect(WMZDaten.class,new WMZDaten(device),stmnt,param);
    }

    public static DBObjectList<WMZDaten> getAllOrderByDMZDatum(Device device,long from,long till) throws Exception {
        DBFactory factory = device.getDBFactory();
        // This variant filters on the reading date DATUMWMZ itself, inclusive, and skips rows
        // where it is null. It is the one to use when the write time and the reading date differ.
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                    +" where DeviceID=? and datumwmz is not null "
                    +" and datumwmz>=? and datumwmz<=? "
                    +" order by datumwmz";
        Object[] param = new Object[3] ;
        param[0] = device.getID();
        param[1] = new Date(from);
        param[2] = new Date(till);
        return factory.getSelect(WMZDaten.class,new WMZDaten(device),stmnt,param);
    }

//    #################################################################################
//    get a set
//    #################################################################################

    public static WMZDaten get(DBFactory factory,long pId) throws Exception {
        String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                +" WHERE WMZDatenID=?" ;

        Object[] param = new Object[1] ;
        // The id is bound as a boxed Long; the Device-based finders below bind the result of
        // getid() instead.
        param[0] = new Long(pId);

        WMZDaten a = (WMZDaten) factory.getSelectObject(new WMZDaten(factory),stmntGet,param);
        return a;
    }

    public static WMZDaten findByMonthDate(Device device,long date) throws Exception {
        // reset hours, minutes, secs, millis
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);

        DBFactory factory = device.getDBFactory() ;
        String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                +" WHERE deviceid=? and monatsendDatum=?" ;

        Object[] param = new Object[2] ;
        param[0] = device.getid() ;
        // Equality on MONATSENDDATUM only matches rows stored through setMonatsendDatum (or
        // otherwise at local midnight in the same zone). For example, an input at 23:59 and one at
        // 00:01 on the same day both become that day's midnight.
        param[1] = c.getTime();

        WMZDaten a = (WMZDaten) factory.getSelectObject(new WMZDaten(device),stmntGet,param);
        return a;
    }

    public static WMZDaten findByDatumWMZ(Device device,long date) throws Exception {
        // reset hours, minutes, secs, millis
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);

        DBFactory factory = device.getDBFactory() ;
        String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                +" WHERE deviceid=? and DatumWMZ=?" ;

        Object[] param = new Object[2] ;
        param[0] = device.getid() ;
        // Same truncation, but DATUMWMZ is not truncated by its setter, so only readings stored
        // exactly at local midnight match.
        param[1] = c.getTime();

        WMZDaten a = (WMZDaten) factory.getSelectObject(new WMZDaten(device),stmntGet,param);
        return a;
    }

    public static WMZDaten find(DBFactory factory,String name) throws Exception {
        // LIKE with upper() on both sides gives a case-insensitive match, and callers may pass %
        // or _ wildcards. The same value is bound twice, once for name and once for ip.
        String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                +" WHERE upper(name) like upper(?) or upper(ip) like upper(?)" ;

        Object[] param = new Object[2] ;
        param[0] = name ;
        param[1] = name ;

        WMZDaten a = (WMZDaten) factory.getSelectObject(new WMZDaten(factory),stmntGet,param);
        return a;
    }

    @Override
    public DBObjectList<DBObject> subList() {
        // Replaces the inherited subList field with a new empty list on every call; this record
        // has no children.
        subList = new DBObjectList<DBObject>() ;
        return subList ;
    }

//    #################################################################################
//    store
//    #################################################################################

    public void store() throws Exception{
        // Delegates unchanged to DBObject.store.
        super.store();
    }

//    #################################################################################
//    copy
//    #################################################################################

    public WMZDaten copy(DBFactory targetFactory) throws Exception{
        WMZDaten ret = new WMZDaten(targetFactory);
        super.copy(ret,targetFactory);

        // Reflective copy of this class's own non-static fields; base-class fields are handled by
        // super.copy above.
        Field[] f = WMZDaten.class.getDeclaredFields();
        Object object = null ;
        for(int i=0 ; i<f.length ; i++){
            object = f[i].get(this);
            if(!Modifier.isStatic(f[i].getModifiers())){
                // Primitive fields are boxed by Field.get, so the int, long and double fields,
                // including mBusDeviceID and deviceID, pass this test. The parent object
                // references and null strings do not, and stay at the target's defaults.
                if(object instanceof String || object instanceof Integer
                        || object instanceof Long || object instanceof Boolean
                        || object instanceof BigDecimal
                        || object instanceof Double || object instanceof Float){
                    f[i].set(ret,object);
                }
            }
        }

        // The copy is marked for insertion and as dirty, so storing it through the target factory
        // writes a new row.
        ret.setStoreActionInsertForCopy();
        ret.setDirty() ;

        return ret ;
   }

//    #################################################################################
//    json stuff
//    #################################################################################

    public void init(JSONObject j) {
        try {
            // All reads share one try block. If any key throws, the trace is printed and the
            // fields after it keep their previous values.
            setStoreActionNotChecked(j.getIntNull("storeaction"));

            id = j.getLong("id");
            name = j.getString("name");
            description = j.getString("description");
            // The timestamp is read as a Date and stored as milliseconds, mirroring getJSON, which
            // writes it as a Date.
            timeStamp = j.getDate("timestamp").getTime();

            primaerAdresse = j.getIntNull("primaeradresse") ;
            zaehlerID = j.getStringNull("zaehlerid") ;
            rechenwerksNummer = j.getStringNull("rechenwerksnummer") ;
            herstellerKennung = j.getStringNull("herstellerkennung") ;
            datumWMZ = j.getLongNull("datumwmz") ;
            zaehlerstand = j.getDoubleNull("zaehlerstand") ;
            durchflussMax = j.getDoubleNull("durchflussmax") ;
            durchflussMin = j.getDoubleNull("durchflussmin") ;
            monatsEndwert = j.getDoubleNull("monatsendwert") ;
            monatsendDatum = j.getLongNull("monatsenddatum") ;
            stichtagsWert = j.getDoubleNull("stichtagswert") ;
            stichtagsDatum = j.getLongNull("stichtagsdatum") ;
            // The parents are restored only as ids here. The MBusDevice and Device objects are not loaded.
            mBusDeviceID = j.getLongNull("mbusdeviceid") ;
            // The JSON key order does not matter, since each value is read by name.
            type = j.getIntNull("type") ;
            deviceID = j.getLongNull("deviceid") ;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every member value is written under a lowercase key that init(JSONObject) reads back.
     * Strings use putNull, and dates other than the timestamp are written as raw millisecond
     * longs.
     */
    public JSONObject getJSON(){

        JSONObject j = new JSONObject();

        try {
            j.put("dbobjecttype", getObjectType());
            j.put("storeaction", getStoreAction());
            j.put("id", getID());
            j.putNull("name", getName());
            j.putNull("description", getDescription());
            j.put("timestamp", new Date(getTimeStamp()));

            j.put("primaeradresse", getPrimaerAdresse()) ;
            j.putNull("zaehlerid", getZaehlerID()) ;
            j.putNull("rechenwerksnummer", getRechenwerksNummer()) ;
            j.putNull("herstellerkennung", getHerstellerKennung()) ;
            j.put("datumwmz", getDatumWMZ()) ;
            j.put("zaehlerstand", getZaehlerstand()) ;
            j.put("durchflussmax", getDurchflussMax()) ;
            j.put("durchflussmin", getDurchflussMin()) ;
            j.put("monatsendwert", getMonatsEndwert()) ;
            j.put("monatsenddatum", getMonatsendDatum()) ;
            j.put("stichtagswert", getStichtagsWert()) ;
            j.put("stichtagsdatum", getStichtagsDatum()) ;
            // The parent ids are resolved through readID, as in insert, so the loaded object and
            // the stored id both feed the key.
            j.put("mbusdeviceid", readID(iMBusDevice, mBusDeviceID)) ;
            j.put("type", getType()) ;
            j.put("deviceid", readID(iDevice, deviceID)) ;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return j;
    }

}
