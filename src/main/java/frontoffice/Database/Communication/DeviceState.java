/*
 * Maps one row of the devicestate table to an object: two counters (SumWea, SumMessage), serial
 * and version strings, and three instants kept as epoch milliseconds. The object can be loaded
 * from a JDBC ResultSet, written back by parameterised INSERT or UPDATE, turned into a JSONObject
 * and back, and copied into another factory. A state is linked to its Device either by reference
 * or by the cached deviceID, and every write passes both to readID. The static queries build their
 * SQL from the factory's schema and bind all values as parameters.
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
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class DeviceState
    extends DBObject
    implements Serializable
{
    private static final long serialVersionUID = -1794960213844306957L;
    /**
     * Table name shared by every statement and by the key generator; the insert and update strings
     * also form the key column by appending ID to it.
     */
    public static String mainTable = "devicestate";
	
	/**
	 * Null when the state was filled from a ResultSet or JSON, which set only deviceID; getDevice
	 * then loads the device on demand.
	 */
	private Device iDevice = null;
	private long deviceID = 0;
	private int sumWEA = 0;
	private int sumMessage = 0;
	private String serialNr = null;
	private String versionNr = null;
	/**
	 * deviceTime, firstPeriod and lastPeriod are epoch milliseconds; insert and update wrap each
	 * in java.util.Date, and init(ResultSet) converts back through getDBTool().getDATE.
	 */
	private long deviceTime = 0;
	private long firstPeriod = 0;
	private long lastPeriod = 0;

    /**
     * Static, so one generator is held for every DeviceState instance.
     */
    protected static DBKeyGenerator keyGenerator=null;

    public DeviceState(DBFactory f) throws Exception
    {
        super(f);
    }

    /**
     * Caches the device id next to the reference; copy() carries over this id but not the
     * reference.
     */
    public DeviceState(Device device) throws Exception
    {
        super(device.getDBFactory());
        iDevice = device;
        deviceID = readID(iDevice);
    }

    /**
     * Built on first use for each factory, then reused by all later instances bound to that
     * same factory.
     */
    public DBKeyGenerator getKeyGenerator(){
        if (keyGenerator==null)
        {
            keyGenerator=new DBKeyGenerator(getDBFactory(),getMainTable());
        }
        return keyGenerator.forFactory(getDBFactory());
    }

    /**
     * Type code written under the dbobjecttype key by getJSON.
     */
    public int getObjectType() { return 50; }

    public void setDevice(Device device)
    {
        iDevice = set(iDevice,device);
        // Recomputes the cached id from the new reference so the two stay in step after the call.
        deviceID = readID(iDevice);
    }

    public Device getDevice()
    {
        // Loads from deviceID on first use; if the lookup throws, the trace is printed, null is
        // returned and the next call tries again.
        if (iDevice == null) {
            try {
                iDevice = Device.get(getDBFactory(), deviceID);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return iDevice;
    }

    public int getSumMessage()
    {
        return sumMessage;
    }
	
    public void setSumMessage(int sumMessage)
    {
        this.sumMessage = set(this.sumMessage,sumMessage);
    }

    public long getDeviceTime()
    {
        return deviceTime;
    }
	
    public void setDeviceTime(long deviceTime)
    {
        this.deviceTime = set(this.deviceTime,deviceTime);
    }
	
    public int getSumWEA()
    {
        return sumWEA;
    }

    public void setSumWEA(int sumWEA)
    {
        this.sumWEA = set(this.sumWEA,sumWEA);
    }

    public String getSerialNr()
    {
        return serialNr;
    }

    public void setSerialNr(String serialNr)
    {
        this.serialNr = set(this.serialNr,serialNr);
    }

    public String getVersionNr()
    {
        return versionNr;
    }

    public void setVersionNr(String versionNr)
    {
        this.versionNr = set(this.versionNr,versionNr);
    }

    public long getFirstPeriod()
    {
        return firstPeriod;
    }

    public void setFirstPeriod(long firstPeriod)
    {
        this.firstPeriod = set(this.firstPeriod,firstPeriod);
    }

    public long getLastPeriod()
    {
        return lastPeriod;
    }

    public void setLastPeriod(long lastPeriod)
    {
        this.lastPeriod = set(this.lastPeriod,lastPeriod);
    }

    @Override
    public String getMainTable() {
        return mainTable;
    }

    @Override
    public DBObject getNew() throws Exception {
        DeviceState mBusDevice = null;
        try {
            // A state bound to a device yields a new instance bound to the same device, otherwise
            // one bound only to the factory.
            if (iDevice!=null){
                mBusDevice = new DeviceState(iDevice);
            } else {
                mBusDevice = new DeviceState(getDBFactory());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBException e) {
            e.printStackTrace();
        }
        return mBusDevice;
    }

    public void init(ResultSet rs) throws Exception
    {
        // The base class reads the common columns first; only deviceID is set here, so iDevice is
        // left as it was until getDevice resolves it.
        super.init(rs);

        deviceID = rs.getLong("DeviceID");
        this.deviceTime = getDBTool().getDATE(rs,"DeviceTime");
        this.serialNr = rs.getString("SerialNr");
        this.versionNr = rs.getString("VersionNr");
        this.sumMessage = rs.getInt("SumMessage");
        this.sumWEA = rs.getInt("SumWea");
        this.firstPeriod = getDBTool().getDATE(rs,"FirstPeriod");
        this.lastPeriod = getDBTool().getDATE(rs,"LastPeriod");
    }

    /**
     * Twelve placeholders, bound in this exact column order by both insert() and getInsertPara();
     * a new column means changing all three together.
     */
    static String insertStmnt =
        "INSERT INTO "+mainTable+" ("+mainTable+"ID," +
            "Name,Description,TimeStamp"+
            ",DeviceID,VersionNr,SerialNr," +
            "SumWea,SumMessage,DeviceTime,FirstPeriod,LastPeriod)" +
            " VALUES (?,?,?,?,?, ?,?,?,?,? ,?,?)";

    public long insert() throws Exception
    {
        String stmnt = insertStmnt;
        // TimeStamp gets the current date, not the field timeStamp.
        Object[] param = new Object[] {
            id, name, description, getCurrentDate(),
            readID(iDevice,deviceID),versionNr,serialNr,
            sumWEA,sumMessage,new Date(deviceTime),new Date(firstPeriod),new Date(lastPeriod)
        };
        return executeInsert(stmnt, param);
    }

    @Override
    public String getInsertStmnt() throws DBException, RemoteException {
        return insertStmnt;
    }

    @Override
    public Object[] getInsertPara() throws DBException, RemoteException {
        // Must keep the same values in the same order as the array in insert().
        return new Object[] {
                id, name, description, getCurrentDate(),
                readID(iDevice,deviceID),versionNr,serialNr,
                sumWEA,sumMessage,new Date(deviceTime),new Date(firstPeriod),new Date(lastPeriod)
        };
    }

    /**
     * Eleven SET placeholders followed by the key in the WHERE clause, so update() binds id last.
     */
    static String updateStmnt =
        "UPDATE "+mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? "+
            ",DeviceID=?,VersionNr=?,SerialNr=?,"+
            "SumWea=?,SumMessage=?,DeviceTime=?,FirstPeriod=?,LastPeriod=?"+
            " WHERE "+mainTable+"ID=?";

    public int update() throws Exception
    {
       String stmnt = updateStmnt;
       // Unlike insert, keeps the stored timeStamp instead of stamping the current date.
       Object[] param = new Object[] {
           name,description,new Date(timeStamp),
           readID(iDevice,deviceID),versionNr,serialNr,sumWEA,sumMessage,
           new Date(deviceTime),new Date(firstPeriod),new Date(lastPeriod),
           id
       };
       return executeUpdate(stmnt, param);
    }
	
    public static DBObjectList<DeviceState> getAll(Device iDevice) throws Exception
    {
        DBFactory factory = iDevice.getDBFactory();

        // Newest state first.
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+
            	mainTable+" Where DeviceID=? order by TimeStamp desc";

        Object[] param = new Object[] { iDevice.getID() };

       DBObjectList<DeviceState> l = factory.getSelect(DeviceState.class,new DeviceState(iDevice),
        stmnt,param);

       return l;
    }

    public static DBObjectList<DeviceState> getAll(Device iDevice,long from, long till) throws Exception
    {
        DBFactory factory = iDevice.getDBFactory();

        // The window excludes from and includes till: with from=1000 and till=2000 a timeStamp of
        // 2000 matches but 1000 does not, so adjacent windows sharing a boundary never return the
        // same row twice.
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+
            mainTable+" Where DeviceID=? and timeStamp>? and timestamp<=? order by timestamp desc";
        Object[] param = new Object[] { iDevice.getID(), new Date(from), new Date(till)};

        DBObjectList<DeviceState> l = factory.getSelect(DeviceState.class, new DeviceState(iDevice),
                stmnt,param);
        return l;
    }

    public static DeviceState get(DBFactory factory,long pId) throws Exception
    {
        String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+
            mainTable+" WHERE DeviceStateID=?";

        Object[] param = new Object[1];
        param[0] = new Long(pId);
        return (DeviceState)factory.getSelectObject(new DeviceState(factory), stmntGet, param);
    }

    @Override
    public DBObjectList<DBObject> subList() {
        subList = new DBObjectList<DBObject>();
        return subList;
    }

    public DeviceState copy(DBFactory targetFactory) throws Exception
    {
        DeviceState ret=new DeviceState(targetFactory);
        super.copy(ret, targetFactory);

        // Field.get boxes primitives, so the int and long fields pass the instanceof test and are
        // copied; iDevice holds a Device and is skipped, and null strings are skipped but are
        // already null in the new instance.
        Field[] f=DeviceState.class.getDeclaredFields();
        Object object1=null;
        for(int i=0;i<f.length;i++)
        {
            if (Modifier.isStatic(f[i].getModifiers())){
                continue;
            }

            object1=f[i].get(this);
            if ((object1 instanceof String)||
                (object1 instanceof Integer)||
                (object1 instanceof Long)||
                (object1 instanceof Boolean)||
                (object1 instanceof BigDecimal)||
                (object1 instanceof Double)||
                (object1 instanceof Float)||
                (object1 instanceof byte[])
            )
                f[i].set(ret, object1);
        }

        ret.setStoreActionInsertForCopy();
        ret.setDirty();
        return ret;
    }

    @Override
    public void init(JSONObject j) {
        try {
            // Any exception ends the reading at that key and is only printed, so the later fields
            // keep their previous values.
            setStoreActionNotChecked(j.getIntNull("storeaction"));
            id = j.getLong("id");
            name = j.getString("name");
            description = j.getString("description");
            timeStamp = j.getDate("timestamp").getTime();

            // deviceTime is read as a date but firstPeriod and lastPeriod as plain longs, matching
            // the shapes getJSON writes.
            deviceID = j.getLongNull("deviceid");
            sumWEA = j.getIntNull("sumwea");
            sumMessage=j.getIntNull("summessage");
            serialNr=j.getStringNull("serialnr");
            versionNr=j.getStringNull("versionnr");
            deviceTime=j.getDate("devicetime").getTime();
            firstPeriod=j.getLongNull("firstperiod");
            lastPeriod=j.getLongNull("lastperiod");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject getJSON()
    {
        JSONObject j = new JSONObject();
        try {
            j.put("dbobjecttype", getObjectType());
            j.put("storeaction", getStoreAction());

            j.put("id", getID());
            j.putNull("name", getName());
            j.putNull("description",getDescription());
            j.put("timestamp", new Date(getTimeStamp()));

            // Same readID call as insert and update, so the JSON carries the device id even when
            // only deviceID is set.
            j.put("deviceid", readID(iDevice,deviceID));
            j.put("sumwea", getSumWEA());
            j.put("summessage", getSumMessage());
            j.putNull("serialnr", getSerialNr());
            j.putNull("versionnr", getVersionNr());
            j.put("devicetime", new Date(getDeviceTime()));
            j.put("firstperiod", getFirstPeriod());
            j.put("lastperiod", getLastPeriod());
        } catch(Exception e) {
            e.printStackTrace();
        }

        return j;
    } 	
}
