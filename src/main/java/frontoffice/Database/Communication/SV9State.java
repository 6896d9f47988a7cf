/*
 * Holds one stored state record of a device in the sv9state table: eleven integer values r1 to
 * r11, two input flags, a power flag, user IP, group name and an owning user. Records are filled
 * from a JDBC ResultSet or a JSONObject and written back through parameterised INSERT and UPDATE
 * statements. They can also be serialised to JSON or copied to another factory. Static finders
 * select records by device, address, user or time window, and each passes a prototype instance
 * that the factory uses to build every returned row.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class SV9State extends DBObject implements Serializable {
    
    final static long serialVersionUID = -5752128463444417644L;
    
    static final public int TYPE_DATE = 1;
    
    final static public int STATE_OFF = 0;
    final static public int STATE_ON = 1;
    final static public int STATE_LOCK = 2;
    final static public int STATE_ERROR = 3;
    final static public int STATE_UNDEFINED = 9;
    
    public static String mainTable ="sv9state";
    long deviceID= 0;
    private Device iDevice =null;
    
    protected int r1 = 0;
    protected int r2 = 0;
    protected int r3 = 0;
    protected int r4 = 0;
    protected int r5 = 0;
    protected int r6 = 0;
    protected int r7 = 0;
    protected int r8 = 0;
    protected int r9 = 0;
    protected int r10 = 0;
    protected int r11 = 0;
    
    protected boolean i1 = false;
    protected boolean i2 = false;
    
    protected boolean powerOn = false;
    
    protected String userIP = null;
    
    protected String groupName = null;
    
    protected static DBKeyGenerator keyGenerator = null;
    
    protected long dbUserID= 0;
    protected DBUser iDBUser=null;
    
    public SV9State(DBFactory factory) throws Exception{
        super(factory);
    }
    public int getObjectType(){
        // Type code written as "dbobjecttype" by getJSON, so a JSON reader can tell which DBObject
        // subclass produced the object.
        return 107;
    }
    
    /**
     * Binds the record to an already loaded device, so init(ResultSet) can skip the Device lookup
     * for rows built from this prototype.
     */
    public SV9State(Device device) throws Exception{
        super(device.getDBFactory());
        this.iDevice = device;
        deviceID = readID(iDevice);
    }
    
    
    public String getUserIP(){
        return userIP;
    }
    
    public void setUserIP(String userIP){
        this.userIP = userIP;
        setDirty();
    }
    
    /**
     * Resolves the owner lazily: a dbUserID of 0 means no owner is recorded, so the factory's
     * current user is adopted. Otherwise the stored id is loaded. Exceptions are printed and
     * swallowed, so callers can get null. Because insert and update call this, saving an unowned
     * record makes the current user its owner.
     */
    public DBUser getOwner(){
        if (iDBUser==null){
            try{
                if (dbUserID==0){
                    findNewOwner();
                } else{
                    this.iDBUser = DBUser.get(getDBFactory(),dbUserID);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return iDBUser;
    }
    
    /**
     * Overwrites both the cached user and its id, so a later save stores the current user even if
     * another owner was set before.
     */
    public void findNewOwner() throws Exception{
        DBUser currentUser = getDBFactory().getDBUser();
        iDBUser = currentUser;
        dbUserID = iDBUser.getID();
    }
    
    public void setOwner(DBUser dbUser){
        setDirty();
        iDBUser = dbUser;
        dbUserID = dbUser.getID();
    }
    
    public String getGroupName(){
        return groupName;
    }
    
    public void setGroupName(String groupName){
        this.groupName = groupName;
        setDirty();
    }
    
    public Device getDevice(){
        return iDevice;
    }
    
    /**
     * The generator is static, so it is built once from the factory and table of whichever
     * instance asks first and then shared by every instance.
     */
    public DBKeyGenerator getKeyGenerator(){
        if (keyGenerator ==null){
            keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
        }
        return keyGenerator;
    }
    
    public String getMainTable() {
        return mainTable;
    }
    
    /**
     * Creates an empty instance of the same kind, reusing the bound device when there is one.
     * SQLException and DBException are printed and yield null, while any other exception
     * propagates.
     */
    public DBObject getNew() throws Exception{
        SV9State dataSet=null;
        try{
            if (iDevice !=null){
                dataSet = new SV9State(iDevice);
            } else{
                dataSet = new SV9State(getDBFactory());
            }
        }catch(SQLException e){
            e.printStackTrace();
        } catch(DBException e){
            e.printStackTrace();
        }
        return dataSet;
    }
    
    /**
     * The base class is initialised first, then the device id is read. When no device was bound
     * through the constructor, the Device is loaded by that id, one lookup per row for
     * factory-built prototypes.
     */
    public synchronized void init(ResultSet rs) throws Exception{
        super.init(rs);
        deviceID = rs.getLong("DeviceID");
        if (iDevice ==null){
            this.iDevice = Device.get(getDBFactory(),deviceID);
        }
        r1 = rs.getInt("r1");
        r2 = rs.getInt("r2");
        r3 = rs.getInt("r3");
        r4 = rs.getInt("r4");
        r5 = rs.getInt("r5");
        r6 = rs.getInt("r6");
        r7 = rs.getInt("r7");
        r8 = rs.getInt("r8");
        r9 = rs.getInt("r9");
        r10 = rs.getInt("r10");
        r11 = rs.getInt("r11");
        i1 = rs.getBoolean("i1");
        i2 = rs.getBoolean("i2");
        powerOn = rs.getBoolean("PowerOn");
        userIP = rs.getString("UserIP");
        groupName = rs.getString("GroupName");
        dbUserID =rs.getLong("DBUserID");
    }
    
    static String insertStmnt= "INSERT INTO "+ mainTable+
            " ("+mainTable +"ID,Name,Description,TimeStamp"+
            ",deviceID, r1,r2,r3,r4,r5,"+
            "r6,r7,r8,r9,r10 ,"+
            "r11,i1,i2,PowerOn,DBUserID,UserIP,GroupName)"+
            " VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?)";
    
    /**
     * The parameter array must match the 22 columns in order. That is 4 base columns, the device
     * id, r1 to r11, i1, i2, PowerOn, the owner id, UserIP and GroupName. The timestamp comes from
     * getCurrentDate() rather than the timeStamp field.
     */
    public long insert() throws Exception{
        String stmnt= insertStmnt;
        Object param[]= new Object[]{id,name,description,getCurrentDate(),
            readID(iDevice,deviceID),r1,r2,r3,r4,r5,r6,r7,r8,r9,r10,r11,
            i1,i2,powerOn,readID(getOwner()),userIP,groupName};
        return executeInsert(stmnt,param);
    }
    
    /**
     * Removes every record whose timestamp is strictly earlier than the given epoch milliseconds
     * and returns the affected row count. A record stamped exactly at time is kept.
     */
    public static int delete(DBFactory factory, long time) throws Exception, SQLException{
        String deleteStmnt="DELETE FROM "+ factory.getSchema()+"."+mainTable+" WHERE  timeStamp<?";
        Object param[]= new Object[] {new Date(time)};
        return factory.executeUpdate(deleteStmnt,param);
    }
    
    static String updateStmnt = "UPDATE "+ mainTable+
            " SET NAME=?,DESCRIPTION=?,TimeStamp=? "+
            ",DeviceID=?,r1=?,r2=?,r3=?,r4=?,r5=?, "+
            "r6=?,r7=?,r8=?,r9=?,r10=?,r11=?,i1=?,i2=?,poweron=?,dbuserid=?,UserIp=?,GroupName=? "+
            " WHERE "+mainTable+"ID=?";
    
    /**
     * Twenty-one SET values are followed by the record id for the WHERE clause, in the same order
     * as updateStmnt. Unlike insert, the existing timeStamp field is written back.
     */
    public int update() throws Exception{
        String stmnt = updateStmnt;
        Object param[] = new Object[]{name,description,new Date(timeStamp)
        ,readID(iDevice,deviceID),r1,r2,r3,r4,r5,r6,r7,r8,r9,r10,r11,i1,i2,powerOn
        ,readID(getOwner()),userIP,groupName,id};
        return executeUpdate(stmnt,param);
    }
    
    /**
     * The prototype carries the device, so every row is built without a separate Device lookup.
     */
    public static DBObjectList<SV9State> getAll(Device device) throws  Exception{
        DBFactory factory = device.getDBFactory();
        String stmnt= "SELECT * FROM "+ factory.getSchema()+"."+ mainTable+
                " Where DeviceID=?";
        Object param[]=new Object[]{device.getID()} ;
        return factory.getSelect(SV9State.class,new SV9State(device) ,stmnt, param);
    }

    
    /**
     * The window is half open, excluding from and including till. With from=1000 and till=2000, a
     * record at 1000 is skipped and one at 2000 is returned. Results are newest first.
     */
    public static DBObjectList<SV9State> getAll(Device device, long from, long till) throws  Exception{
        DBFactory factory = device.getDBFactory();
        String stmnt= "SELECT * FROM "+ factory.getSchema()+"."+ mainTable+
                " Where DeviceID=? "+
                "and Timestamp>? and TimeStamp<=? order by timestamp desc,deviceid";
        Object param[]=new Object[]{device.getID(),new Date(from),new Date(till)} ;
        return factory.getSelect(SV9State.class,new SV9State(device) ,stmnt, param);
    }
    
    /**
     * Joins address to channel to device through addressdatasource. DISTINCT is needed because
     * several channels of one address can point at the same device, which would repeat each of its
     * rows. The factory-only prototype makes init load each row's Device.
     */
    public static DBObjectList<SV9State> getAll(Address address, long from, long till) throws  Exception{
        DBFactory factory = address.getDBFactory();
        String stmnt= "SELECT distinct s.* FROM "+ factory.getSchema()+"."+ mainTable+
                " s,"+ factory.getSchema()+".addressdatasource a, "+factory.getSchema()+".channel c "+
                " Where a.addressID=? "+
                " and a.channelid=c.channelid"+
                " and s.deviceid=c.deviceid"+
                " and s.Timestamp>? and s.TimeStamp<=? order by s.timestamp desc,s.deviceid";
        Object param[]=new Object[]{address.getID(),new Date(from),new Date(till)} ;
        return factory.getSelect(SV9State.class,new SV9State(factory) ,stmnt, param);
    }
    
    /**
     * Administrators get every matching record for the address. Other users get only the records
     * whose dbuserid equals their own id, which adds one parameter between the address id and the
     * window bounds.
     */
    public static DBObjectList<SV9State> getAll(DBUser dbUser,Address address, long from, long till) throws  Exception{
        DBFactory factory = address.getDBFactory();
        String stmnt= null;
        Object param[]= null;
        if (dbUser.isAdministrator()){
            stmnt = "SELECT distinct s.* FROM "+ factory.getSchema()+"."+ mainTable+
                    " s,"+ factory.getSchema()+".addressdatasource a, "+factory.getSchema()+".channel c "+
                    " Where a.addressID=? "+
                    " and a.channelid=c.channelid"+
                    " and s.deviceid=c.deviceid"+
                    " and s.Timestamp>? and s.TimeStamp<=? order by s.timestamp desc,s.deviceid";
            param=new Object[]{address.getID(),new Date(from),new Date(till)} ;
        } else{
            stmnt = "SELECT distinct s.* FROM "+ factory.getSchema()+"."+ mainTable+
                    " s,"+ factory.getSchema()+".addressdatasource a, "+factory.getSchema()+".channel c "+
                    " Where a.addressID=? "+
                    " and a.channelid=c.channelid"+
                    " and s.deviceid=c.deviceid"+
                    " and dbuserid=? and s.Timestamp>? and s.TimeStamp<=? order by s.timestamp desc,s.deviceid";
            param=new Object[]{address.getID(),dbUser.getID(),new Date(from),new Date(till)} ;
        }
        return factory.getSelect(SV9State.class,new SV9State(factory) ,stmnt, param);
    }
    
    /**
     * Same split as the address variant, without an address filter. Records are limited to devices
     * reachable through any addressdatasource channel, and non-administrators are further limited
     * to their own records.
     */
    public static DBObjectList<SV9State> getAll(DBUser dbUser, long from, long till) throws  Exception{
        DBFactory factory = dbUser.getDBFactory();
        Object param[]=null;
        String stmnt = null;
        if (dbUser.isAdministrator()){
            stmnt = "SELECT distinct s.* FROM "+ factory.getSchema()+"."+ mainTable+
                    " s,"+ factory.getSchema()+".addressdatasource a, "+factory.getSchema()+".channel c "+
                    " Where  a.channelid=c.channelid"+
                    " and s.deviceid=c.deviceid"+
                    " and s.Timestamp>? and s.TimeStamp<=? order by s.timestamp desc,s.deviceid";
            param=new Object[]{new Date(from),new Date(till)} ;
        }else{
            stmnt= "SELECT distinct s.* FROM "+ factory.getSchema()+"."+ mainTable+
                    " s,"+ factory.getSchema()+".addressdatasource a, "+factory.getSchema()+".channel c "+
                    " Where  a.channelid=c.channelid"+
                    " and s.deviceid=c.deviceid"+
                    " and s.dbuserid=?  and s.Timestamp>? and s.TimeStamp<=? order by s.timestamp desc,s.deviceid";
            param=new Object[]{dbUser.getID(),new Date(from),new Date(till)} ;
        }
        return factory.getSelect(SV9State.class,new SV9State(factory) ,stmnt, param);
    }
    
    /**
     * Covers all devices with no join, so records of devices not linked to any address are
     * included too.
     */
    public static DBObjectList<SV9State> getAll(DBFactory factory, long from, long till) throws  Exception{
        String stmnt= "SELECT distinct * FROM "+ factory.getSchema()+"."+ mainTable+
                " Where  Timestamp>? and TimeStamp<=? order by timestamp desc,deviceid";
        Object param[]=new Object[]{new Date(from),new Date(till)} ;
        return factory.getSelect(SV9State.class,new SV9State(factory) ,stmnt, param);
    }
    
    
    /**
     * Rows are ordered newest first, so the single object returned comes from the latest timestamp
     * for the device.
     */
    public static SV9State getLast(Device device) throws Exception{
        DBFactory factory = device.getDBFactory();
        String stmnt = "SELECT * FROM "+ factory.getSchema()+"."+mainTable+
                " where DeviceID=?"+
                " order by TimeStamp desc";
        Object param[]=new Object[]{device.getID()};
        return (SV9State) factory.getSelectObject(new SV9State(factory),stmnt,param);
    }
    
    /**
     * Asks the database for the maximum timestamp of the device, and the factory converts it to a
     * long time value.
     */
    public static long getLastTimeStamp(Device device) throws Exception{
        DBFactory factory = device.getDBFactory();
        String stmnt= "SELECT max(timestamp) FROM "+ factory.getSchema()+"."+ mainTable+
                " where deviceID=?";
        Object param[]=new Object[]{device.getID()};
        long time= factory.getSelectTime(stmnt,param);
        return time;
    }
    
    /**
     * The key column name is built as the table name plus "ID", matching the column used by insert
     * and update.
     */
    public static SV9State get(DBFactory factory, long pId) throws Exception{
        String stmntGet="SELECT * FROM "+factory.getSchema()+"." + mainTable+" WHERE SV9StateID=?";
        Object param[]= new Object[]{new Long(pId)};
        return (SV9State) factory.getSelectObject(new SV9State(factory),stmntGet,param);
    }
    
    
    /**
     * Each call replaces the list with a new empty one, so this record never reports child
     * objects.
     */
    public DBObjectList<DBObject> subList(){
        subList = new DBObjectList<DBObject>();
        return subList;
    }
    
    public void setR1(int r1){
        this.r1=r1;
    }
    
    public int getR1(){
        return r1;
    }
    
    public void setR2(int r2){
        this.r2=r2;
    }
    
    public int getR2(){
        return r2;
    }
    
    public void setR3(int r3){
        this.r3=r3;
    }
    
    public int getR3(){
        return r3;
    }
    
    public void setR4(int r4){
        this.r4=r4;
    }
    
    public int getR4(){
        return r4;
    }
    
    public void setR5(int r5){
        this.r5=r5;
    }
    
    public int getR5(){
        return r5;
    }
    
    public void setR6(int r6){
        this.r6=r6;
    }
    
    public int getR6(){
        return r6;
    }
    
    public void setR7(int r7){
        this.r7=r7;
    }
    
    public int getR7(){
        return r7;
    }
    
    public void setR8(int r8){
        this.r8=r8;
    }
    
    public int getR8(){
        return r8;
    }
    
    public void setR9(int r9){
        this.r9=r9;
    }
    
    public int getR9(){
        return r9;
    }
    
    public void setR10(int r10){
        this.r10=r10;
    }
    
    public int getR10(){
        return r10;
    }
    
    public void setR11(int r11){
        this.r11=r11;
    }
    
    public int getR11(){
        return r11;
    }
    
    public void setInput1(boolean i1){
        this.i1=i1;
    }
    
    public boolean getInput1(){
        return i1;
    }
    
    public void setInput2(boolean i2){
        this.i2=i2;
    }
    
    public boolean getInput2(){
        return i2;
    }
    
    public void setPowerOn(boolean powerOn){
        this.powerOn=powerOn;
    }
    
    public boolean getPowerOn(){
        return powerOn;
    }
    
    
    /**
     * The base class copies its own fields, and then reflection copies the fields declared here.
     * Primitive fields come back boxed, so r1 to r11, i1, i2, powerOn, deviceID and dbUserID pass
     * the type test. A null userIP or groupName fails instanceof and keeps its default. The Device
     * and DBUser references match none of the listed types, so the copy keeps only their ids.
     * Static fields such as keyGenerator are skipped.
     */
    public SV9State copy(DBFactory targetFactory) throws Exception{
        SV9State ret = new SV9State(targetFactory);
        super.copy(ret, targetFactory);
        
        // copy the simple-valued instance fields by reflection
        Field fields[]= SV9State.class.getDeclaredFields();
        Object value=null;
        for(int i=0; i<fields.length;i++){
            // Reflection is called from this same class, so private fields can be read without
            // setAccessible.
            if (!Modifier.isStatic(fields[i].getModifiers())){
                value = fields[i].get(this);
                if (value instanceof String ||
                        value instanceof Integer ||
                        value instanceof Long ||
                        value instanceof Boolean ||
                        value instanceof BigDecimal  ||
                        value instanceof Double ||
                        value instanceof Float ||
                        value instanceof byte[] ){
                    fields[i].set(ret,value);
                }
            }
        }
        // The copy is marked for insertion and made dirty so that storing it creates a new row in
        // the target factory.
        ret.setStoreActionInsertForCopy();
        ret.setDirty();
        return ret;
    }
    
    /**
     * Keys are the lower-case column names written by getJSON. Any exception is printed and stops
     * the fill, so fields read before the failure keep their new values and the rest keep their
     * old ones. The Device and owner objects are not loaded here, only their ids.
     */
    public void init(JSONObject j){
        try {
            setStoreActionNotChecked( j.getIntNull("storeaction"));
            id=j.getLong("id");
            name=j.getString("name");
            description = j.getString("description");
            timeStamp = j.getDate("timestamp").getTime();
            deviceID = j.getLongNull("deviceid");
            r1=j.getIntNull("r1");
            r2=j.getIntNull("r2");
            r3=j.getIntNull("r3");
            r4=j.getIntNull("r4");
            r5=j.getIntNull("r5");
            r6=j.getIntNull("r6");
            r7=j.getIntNull("r7");
            r8=j.getIntNull("r8");
            r9=j.getIntNull("r9");
            r10=j.getIntNull("r10");
            r11=j.getIntNull("r11");
            powerOn=j.getBooleanNull("poweron");
            userIP = j.getStringNull("userip");
            groupName = j.getStringNull("groupname");
            dbUserID = j.getLongNull("dbuserid");
            i1 = j.getBooleanNull("i1");
            i2 = j.getBooleanNull("i2");
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Values are collected into a new object, and a failure is printed, leaving only the keys put
     * before it.
     */
    public JSONObject getJSON(){
        JSONObject j = new JSONObject();
        try {
            j.put("dbobjecttype",getObjectType());
            j.put("storeaction",getStoreAction());
            j.put("id",getID());
            j.putNull("name",getName());
            j.putNull("description",getDescription());
            j.put("timestamp",new java.util.Date(getTimeStamp()));
            // The device id is resolved through readID with deviceID as its second argument,
            // matching what insert and update store.
            j.put("deviceid",readID(iDevice,deviceID));
            j.put("r1",getR1());
            j.put("r2",getR2());
            j.put("r3",getR3());
            j.put("r4",getR4());
            j.put("r5",getR5());
            j.put("r6",getR6());
            j.put("r7",getR7());
            j.put("r8",getR8());
            j.put("r9",getR9());
            j.put("r10",getR10());
            j.put("r11",getR11());
            j.put("poweron",getPowerOn());
            j.putNull("userip",getUserIP());
            j.putNull("groupname",getGroupName());
            // The cached iDBUser is read directly instead of calling getOwner, so serialising
            // never triggers an owner lookup or adopts the current user.
            j.put("dbuserid",readID(iDBUser,dbUserID));
            j.put("i1",i1);
            j.put("i2",i2);
        } catch(Exception e){
            e.printStackTrace();
        }
        return j;
    }

}
