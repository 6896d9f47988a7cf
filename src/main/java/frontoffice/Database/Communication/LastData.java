/*
 * Stores readings of a device channel in the lastdata table: the current value with its text form
 * and time, and a previous value with its time. Instances load from a ResultSet, which also
 * resolves the owning Device, and write back through parameterised INSERT and UPDATE whose value
 * arrays must follow the column order. They round-trip through JSONObject, with init and getJSON
 * using the same lowercase keys. Static methods query by key, by device, by device and channel, or
 * by time window, find a device's latest lastTime, and delete old rows.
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
import java.util.Date;

/**
 * Holds the latest data received from a device channel
 */
public class LastData
    extends DBObject
    implements Serializable
{
    final static long serialVersionUID = 5148939111599885391L;
    public static final int TYPE_DATE=1;
    public static String mainTable = "lastdata";

    /**
     * Kept next to iDevice so a row can be written or serialised without a loaded device; every
     * write passes both to readID.
     */
    long deviceID = 0;
    private Device iDevice = null;

    /**
     * value and lastTime pair with valueBefore and timeBefore; all times are epoch milliseconds,
     * wrapped in Date for SQL and JSON.
     */
    private double value = 0.0;
    private double valueBefore = 0.0;
    int channelNr = 0;

    long timeBefore = 0;
    long lastTime = 0;

    /**
     * Static and returned unchanged by getKeyGenerator.
     */
    protected static DBKeyGenerator keyGenerator=null;

    private String valueText=null;

    public LastData(DBFactory f) throws Exception
    {
        super(f);
    }

    public int getObjectType() { return 104; }

    public LastData(Device device) throws Exception
    {
        super(device.getDBFactory());
        iDevice = device;
        // Caches the device id at construction so it is available even after the reference is
        // dropped, as in copy().
        deviceID = readID(iDevice);
    }

    public Device getDevice()
    {
        // Returns only the held reference, filled by the device constructor or by init(ResultSet);
        // nothing is loaded here.
        return iDevice;
    }

    public int getChannelNr() {
        return channelNr;
    }

    public void setChannelNr(int channelNr) {
        // Marks the object dirty on every call, even when the number is unchanged, unlike the time
        // setters, which go through the inherited set helper.
        this.channelNr = channelNr;
        setDirty();
    }

    public String getValueText() {
        return valueText;
    }

    public void setValueText(String valueText) {
        this.valueText = valueText;
        setDirty();
    }

    public DBKeyGenerator getKeyGenerator(){
        // The generator is built with the factory of whichever instance calls first, and every
        // later caller, whatever its factory, gets that same instance back.
        if (keyGenerator==null)
        {
            keyGenerator=new DBKeyGenerator(getDBFactory(),getMainTable());
        }
        return keyGenerator;
    }

    @Override
    public String getMainTable() {
        return mainTable;
    }

    public DBObject getNew() throws Exception {
        LastData lastData = null;
        try {
            // A record bound to a device yields a new instance bound to the same device, otherwise
            // one bound only to the factory.
            if (iDevice!=null){
                lastData = new LastData(iDevice);
            } else {
                lastData = new LastData(getDBFactory());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBException e) {
            e.printStackTrace();
        }
        return lastData;
    }

    public double getValue()
    {
        return value;
    }

    public void setValue(double value)
    {
        // Changes only value; moving the old reading into valueBefore and timeBefore is left to
        // the caller.
        setDirty();
        this.value=value;
    }

    public double getValueBefore()
    {
        return valueBefore;
    }

    public void setValueBefore(double valueBefore)
    {
        setDirty();
        this.valueBefore=valueBefore;
    }

    public void setTimeBefore(long timeBefore)
    {
        this.timeBefore = set(this.timeBefore,timeBefore);
    }

    public long getTimeBefore()
    {
        return timeBefore;
    }

    public void setLastTime(long lastTime)
    {
        this.lastTime = set(this.lastTime,lastTime);
    }

    public long getLastTime()
    {
        return lastTime;
    }

    /**
     * Synchronized so that two result rows do not fill the same instance at once.
     */
    public synchronized void init(ResultSet rs) throws Exception
    {
        super.init(rs);

        deviceID = rs.getLong("DeviceID");
        if (iDevice == null) {
            // Resolves the Device when none is linked, which adds a Device.get call for each row
            // read through a device-less template such as the one in get(factory, id).
            iDevice = Device.get(getDBFactory(), deviceID);
        }
        channelNr = rs.getInt("ChannelNr");
        value = rs.getDouble("Value");
        valueBefore = rs.getDouble("ValueBefore");
        valueText = rs.getString("ValueText");

        timeBefore = getDBTool().getDATE(rs,"TimeBefore");
        lastTime = getDBTool().getDATE(rs,"LastTime");

        // 360000 ms is six minutes past the epoch; a stored LastTime below that, for example 0, is
        // treated as unset and replaced by the row's timeStamp.
        if(lastTime<360000L) lastTime = timeStamp;
    }

    /**
     * Eleven placeholders, bound in the order of the array in insert().
     */
    static String insertStmnt =
        "INSERT INTO "+mainTable+" ("+mainTable+"ID," +
            "Name,Description,TimeStamp" +
            ",DeviceID,ChannelNr,Value,ValueText," +
            "ValueBefore,TimeBefore,LastTime)" +
            " VALUES (?,?,?,?,?, ?,?,?,?,?,?)";
    public long insert() throws Exception
    {
        String stmnt = insertStmnt;

        // TimeStamp gets the current date; the other values come from the fields, boxed
        // explicitly.
        Object[] param = new Object[] {
            id, name, description, getCurrentDate(),
            readID(iDevice,deviceID),
            new Integer(channelNr),new Double(value),
            valueText,new Double(valueBefore),new Date(timeBefore),
            new Date(lastTime)
        };
        return executeInsert(stmnt, param);
    }

    public static int delete(DBFactory factory,long time)
        throws Exception,SQLException
    {
        // Removes the rows of every device whose timeStamp is strictly before time, so passing now
        // minus one day keeps the last day's rows; returns whatever factory.executeUpdate returns.
        String deleteStmnt = "DELETE FROM "+factory.getSchema()+".LastData"+
        " WHERE  timeStamp<?";
        Object[] param = new Object[1];
        param[0] = new Date(time);

        return factory.executeUpdate(deleteStmnt, param);
    }

    /**
     * Ten SET placeholders followed by the key, so update() binds id last.
     */
    static String updateStmnt =
        "UPDATE "+mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? "+
            ",DeviceID=?,ChannelNr=?,Value=?,ValueText=?,ValueBefore=?,TimeBefore=?,LastTime=? "+
            "WHERE "+mainTable+"ID=?";

    public int update() throws Exception
    {
       String stmnt = updateStmnt;
       // Keeps the stored timeStamp instead of stamping the current date.
       Object[] param = new Object[] {
           name,description,new Date(timeStamp),
           readID(iDevice,deviceID),new Integer(channelNr),new Double(value),valueText,new Double(valueBefore),
           new Date(timeBefore),new Date(lastTime),id
       };
       return executeUpdate(stmnt, param);
    }

    public static DBObjectList<LastData> getAll(Device iDevice) throws Exception
    {
        DBFactory factory = iDevice.getDBFactory();

        // Every row of the device, in no set order.
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+
            	mainTable+" Where DeviceID=?";

        Object[] param = new Object[] { iDevice.getID() };
        return factory.getSelect(LastData.class, new LastData(iDevice),
            stmnt,param);
    }

    public static DBObjectList<LastData> getAll(Device iDevice,long from, long till) throws Exception
    {
        DBFactory factory = iDevice.getDBFactory();
        // Excludes from and includes till: with from=1000 and till=2000 a timeStamp of 2000
        // matches but 1000 does not.
        String stmnt = "SELECT * FROM "+ factory.getSchema()+"."+
            mainTable+" Where DeviceID=? "+
            "and Timestamp>? and TimeStamp<=? order by deviceid,period,timestamp,Status";
        Object[] param = new Object[] { iDevice.getID(), new Date(from), new Date(till)};
        return factory.getSelect(LastData.class, new LastData(iDevice), stmnt, param);
    }

    public static DBObjectList<LastData> getAllWithPeriod(Device iDevice,int period,long from, long till) throws Exception
    {
        DBFactory factory = iDevice.getDBFactory();
        // The same window as getAll(device, from, till), narrowed to rows with the given period.
        String stmnt = "SELECT * FROM "+ factory.getSchema()+"."+
            mainTable+" Where DeviceID=? "+
            "and Timestamp>? and TimeStamp<=? and period=? order by deviceid,period,timestamp,Status";
        Object[] param = new Object[] { iDevice.getID(), new Date(from), new Date(till),new Integer(period)};
        return factory.getSelect(LastData.class, new LastData(iDevice), stmnt, param);
    }

    public static LastData get(DBFactory factory,long pId) throws Exception
    {
        String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+
            mainTable+" WHERE LastDataID=?";

        Object[] param = new Object[1];
        param[0] = new Long(pId);
        return (LastData)factory.getSelectObject(new LastData(factory), stmntGet, param);
    }

    public static LastData get(Device device,int channelNr) throws Exception
    {
        DBFactory factory = device.getDBFactory();
        // Looks up a device's row for one channel number; getSelectObject yields a single object
        // for the match.
        String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+
            mainTable+" WHERE DeviceID=? and channelnr=?";

        Object[] param = new Object[2];
        param[0] = device.getid();
        param[1] = channelNr;
        return (LastData)factory.getSelectObject(new LastData(device), stmntGet, param);
    }

    public static long getLastTime(Device device) throws Exception
    {
        DBFactory factory = device.getDBFactory();
        // Greatest lastTime among the device's rows, returned as the value getSelectTime produces.
        String stmntGet = "SELECT max(lastTime) FROM "+factory.getSchema()+"."+
            mainTable+" WHERE DeviceID=?";
        Object[] param = new Object[1];
        param[0] = device.getid();
        return factory.getSelectTime(stmntGet, param);
    }

    @Override
    public DBObjectList<DBObject> subList() {
        // Builds a fresh empty list on each call and stores it in the inherited field, so a record
        // reports no child objects.
        subList = new DBObjectList<DBObject>();
        return subList;
    }

    public LastData copy(DBFactory targetFactory) throws Exception
    {
        LastData ret=new LastData(targetFactory);
        super.copy(ret, targetFactory);

        // Field.get boxes primitives, so channelNr, value, the ids and the times are copied;
        // iDevice holds a Device, which is not among the accepted types, so the copy carries
        // deviceID without a reference.
        Field[] f=LastData.class.getDeclaredFields();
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

    public long getTimeStamp() {
        return super.getTimeStamp();
    }

    public void init(JSONObject j) {
        try {
            // Any exception ends the reading at that key and is only printed, so the later fields
            // keep their previous values.
            setStoreActionNotChecked(j.getIntNull("storeaction"));
            id = j.getLong("id");
            name = j.getString("name");
            description = j.getString("description");
            timeStamp = j.getDate("timestamp").getTime();
            this.deviceID=j.getLongNull("deviceid");

            this.value=j.getDoubleNull("value");
            this.valueBefore=j.getDoubleNull("valuebefore");

            this.channelNr=j.getIntNull("channelnr");

            // Both times are read as dates, matching the Date objects getJSON writes for them.
            this.timeBefore=j.getDate("timebefore").getTime();
            this.lastTime=j.getDate("lasttime").getTime();

            this.valueText=j.getStringNull("valuetext");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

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
            // The values go out as numbers and the two times as Date objects, which are the shapes
            // init(JSONObject) reads back.
            j.put("value", getValue());
            j.put("valuebefore", getValueBefore());
            j.put("channelnr", getChannelNr());
            j.put("timebefore", new Date(getTimeBefore()));
            j.put("lasttime", new Date(getLastTime()));
            j.putNull("valuetext", getValueText());
        } catch(Exception e) {
            e.printStackTrace();
        }
        return j;
    }
}
