/*
 * Stores and loads one polling sample of a device's readings in the sv9polldata table. The sample
 * holds eleven integer registers, two special inputs, three input flags, a power flag, three phase
 * values, current, temperature, device state and error input. Rows come in through
 * init(ResultSet), called by the factory's select helpers that the static getAll, getLast and get
 * methods feed, or through init(JSONObject). They go out through insert, update and getJSON. The
 * device link is held both as a Device reference and as a numeric deviceID, and every writer
 * resolves it with readID over both. The positional parameter arrays must keep the exact column
 * order of their SQL strings.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.AddressBook.Address;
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

public class SV9PollData
  extends DBObject
  implements Serializable
{
  static final long serialVersionUID = -5752128463424117644L;
  
  public static final int TYPE_DATE = 1;
  
  /**
   * Named state codes; deviceState itself is a plain int, and nothing in this class checks it
   * against these values.
   */
  public static final int STATE_OFF = 0;
  public static final int STATE_ON = 1;
  public static final int STATE_LOCK = 2;
  public static final int STATE_ERROR = 3;
  public static final int STATE_UNDEFINED = 9;
  
  /**
   * Table name shared by every statement. insertStmnt and updateStmnt are built once when the
   * class is initialised, so changing this field later affects only the query methods, which read
   * it on each call.
   */
  public static String mainTable = "sv9polldata";
  
  public SV9PollData(DBFactory f)
    throws Exception
  {
    super(f);
  }
  
  public int getObjectType()
  {
    // Type code written by getJSON under the key "dbobjecttype".
    return 106;
  }
  
  /**
   * Binds the sample to a device up front, so insert, update and getJSON can resolve the device
   * key before any row has been read.
   */
  public SV9PollData(Device device)
    throws Exception
  {
    super(device.getDBFactory());
    this.iDevice = device;
    this.deviceID = readID(this.iDevice);
  }
  
  public Device getDevice()
  {
    return this.iDevice;
  }
  
  /**
   * One generator is kept per class in a static field and is created on first use, so every
   * instance shares it.
   */
  public DBKeyGenerator getKeyGenerator()
  {
    if (keyGenerator == null) {
      keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
    }
    return keyGenerator;
  }
  
  public String getMainTable()
  {
    return mainTable;
  }
  
  /**
   * Returns a blank sample bound to the same device when one is set, otherwise to the same
   * factory. If construction throws SQLException or DBException, the trace is printed and null is
   * returned; any other exception propagates.
   */
  public DBObject getNew()
    throws Exception
  {
    SV9PollData dataSet = null;
    try
    {
      if (this.iDevice != null) {
        dataSet = new SV9PollData(this.iDevice);
      } else {
        dataSet = new SV9PollData(getDBFactory());
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    catch (DBException e)
    {
      e.printStackTrace();
    }
    return dataSet;
  }
  
  /**
   * Fills the sample from the current result row by column name. The Device is looked up only when
   * none was bound, so rows read through a device-bound prototype skip one lookup per row.
   */
  public synchronized void init(ResultSet rs)
    throws Exception
  {
    super.init(rs);
    // Must run before the lookup below, which uses this id.
    this.deviceID = rs.getLong("DeviceID");
    if (this.iDevice == null) {
      this.iDevice = Device.get(getDBFactory(), this.deviceID);
    }
    // Register columns r1 to r11 map one to one; i1 and i2 go to inputSpecial1 and 2, L1 to L3 go
    // to inputState1 to 3, and Electricity goes to current.
    this.r1 = rs.getInt("r1");
    this.r2 = rs.getInt("r2");
    this.r3 = rs.getInt("r3");
    this.r4 = rs.getInt("r4");
    this.r5 = rs.getInt("r5");
    this.r6 = rs.getInt("r6");
    this.r7 = rs.getInt("r7");
    this.r8 = rs.getInt("r8");
    this.r9 = rs.getInt("r9");
    this.r10 = rs.getInt("r10");
    this.r11 = rs.getInt("r11");
    this.inputSpecial1 = rs.getInt("i1");
    this.inputSpecial2 = rs.getInt("i2");
    this.inputState1 = rs.getBoolean("L1");
    this.inputState2 = rs.getBoolean("L2");
    this.inputState3 = rs.getBoolean("L3");
    
    this.powerOn = rs.getBoolean("PowerOn");
    this.phase1 = rs.getDouble("phase1");
    this.phase2 = rs.getDouble("phase2");
    this.phase3 = rs.getDouble("phase3");
    this.current = rs.getDouble("Electricity");
    this.temperature = rs.getDouble("temperature");
    this.deviceState = rs.getInt("deviceState");
    this.errorInput = rs.getInt("errorInput");
  }
  
  /**
   * 29 columns and 29 placeholders. Each column's position must equal its index in the array built
   * by insert(); a column added here needs a matching array slot there.
   */
  static String insertStmnt = "INSERT INTO " + mainTable + " (" + mainTable + "ID,Name,Description,TimeStamp" + 
  
    ",deviceID, r1,r2,r3,r4,r5," + 
    "r6,r7,r8,r9,r10 ,r11,i1,i2,L1,L2,L3,PowerOn,Phase1,Phase2,Phase3," + 
  
    "Electricity,Temperature,DeviceState,ErrorInput)" + 
  
    " VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)";
  
  public long insert()
    throws Exception
  {
    String stmnt = insertStmnt;
    Object[] param = new Object[29];
    param[0] = Long.valueOf(this.id);
    param[1] = this.name;
    param[2] = this.description;
    // The stored TimeStamp is the time of the write, not this.timeStamp; update, by contrast,
    // writes back the held timestamp.
    param[3] = getCurrentDate();
    
    // The device key comes from readID over both the bound Device and the stored deviceID, the
    // same resolution used by update and getJSON.
    param[4] = Long.valueOf(readID(this.iDevice, this.deviceID));
    
    param[5] = Integer.valueOf(this.r1);
    param[6] = Integer.valueOf(this.r2);
    param[7] = Integer.valueOf(this.r3);
    param[8] = Integer.valueOf(this.r4);
    param[9] = Integer.valueOf(this.r5);
    param[10] = Integer.valueOf(this.r6);
    param[11] = Integer.valueOf(this.r7);
    param[12] = Integer.valueOf(this.r8);
    param[13] = Integer.valueOf(this.r9);
    param[14] = Integer.valueOf(this.r10);
    param[15] = Integer.valueOf(this.r11);
    param[16] = Integer.valueOf(this.inputSpecial1);
    param[17] = Integer.valueOf(this.inputSpecial2);
    param[18] = Boolean.valueOf(this.inputState1);
    param[19] = Boolean.valueOf(this.inputState2);
    param[20] = Boolean.valueOf(this.inputState3);
    
    param[21] = Boolean.valueOf(this.powerOn);
    param[22] = Double.valueOf(this.phase1);
    param[23] = Double.valueOf(this.phase2);
    param[24] = Double.valueOf(this.phase3);
    param[25] = Double.valueOf(this.current);
    param[26] = Double.valueOf(this.temperature);
    param[27] = Integer.valueOf(this.deviceState);
    param[28] = Integer.valueOf(this.errorInput);
    return executeInsert(stmnt, param);
  }
  
  /**
   * Removes the rows of every device whose timestamp is strictly before time, given in epoch
   * milliseconds. For example, passing the current time minus 86400000 keeps only the last day. It
   * returns the row count reported by executeUpdate.
   */
  public static int delete(DBFactory factory, long time)
    throws Exception, SQLException
  {
    String deleteStmnt = "DELETE FROM " + factory.getSchema() + "." + mainTable + 
    
      " WHERE  timeStamp<?";
    Object[] param = new Object[1];
    param[0] = new Date(time);
    int d = factory.executeUpdate(deleteStmnt, param);
    
    return d;
  }
  
  /**
   * 28 SET placeholders plus the key in WHERE make 29 parameters, so the id has to be the last
   * array slot in update().
   */
  static String updateStmnt = "UPDATE " + mainTable + " SET NAME=?,DESCRIPTION=?,TimeStamp=? " + 
  
    ",DeviceID=?,r1=?,r2=?,r3=?,r4=?,r5=?, " + 
    "r6=?,r7=?,r8=?,r9=?,r10=?,r11=?,i1=?,i2=?,L1=?,L2=?,L3=?,poweron=?,phase1=?,phase2=?,phase3=?, " + 
  
    "Electricity=?,temperature=?,devicestate=?,errorInput=?" + 
  

    " WHERE " + mainTable + "ID=?";
  
  public int update()
    throws Exception
  {
    String stmnt = updateStmnt;
    Object[] param = new Object[29];
    param[0] = this.name;
    param[1] = this.description;
    // Keeps the timestamp held by the object rather than refreshing it, so an update does not move
    // the sample in time.
    param[2] = new Date(this.timeStamp);
    
    param[3] = Long.valueOf(readID(this.iDevice, this.deviceID));
    
    param[4] = Integer.valueOf(this.r1);
    param[5] = Integer.valueOf(this.r2);
    param[6] = Integer.valueOf(this.r3);
    param[7] = Integer.valueOf(this.r4);
    param[8] = Integer.valueOf(this.r5);
    param[9] = Integer.valueOf(this.r6);
    param[10] = Integer.valueOf(this.r7);
    param[11] = Integer.valueOf(this.r8);
    param[12] = Integer.valueOf(this.r9);
    param[13] = Integer.valueOf(this.r10);
    param[14] = Integer.valueOf(this.r11);
    param[15] = Integer.valueOf(this.inputSpecial1);
    param[16] = Integer.valueOf(this.inputSpecial2);
    param[17] = Boolean.valueOf(this.inputState1);
    param[18] = Boolean.valueOf(this.inputState2);
    param[19] = Boolean.valueOf(this.inputState3);
    
    param[20] = Boolean.valueOf(this.powerOn);
    param[21] = Double.valueOf(this.phase1);
    param[22] = Double.valueOf(this.phase2);
    param[23] = Double.valueOf(this.phase3);
    param[24] = Double.valueOf(this.current);
    param[25] = Double.valueOf(this.temperature);
    param[26] = Integer.valueOf(this.deviceState);
    param[27] = Integer.valueOf(this.errorInput);
    
    // Binds the WHERE key; if it is misplaced, the statement would match by the wrong value.
    param[28] = Long.valueOf(this.id);
    return executeUpdate(stmnt, param);
  }
  
  /**
   * Every row of one device, in no stated order. The device-bound prototype lets init skip the
   * Device lookup.
   */
  public static DBObjectList<SV9PollData> getAll(Device device)
    throws Exception
  {
    DBFactory factory = device.getDBFactory();
    String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " Where DeviceID=?";
    Object[] param = new Object[1];
    param[0] = device.getID();
    return factory.getSelect(SV9PollData.class, new SV9PollData(device), stmnt, param);
  }
  
  /**
   * The window is half-open, (from, till]: with from=1000 and till=2000, a row at 2000 is included
   * and a row at 1000 is not. Consecutive windows that share a bound therefore never return a row
   * twice. Results come newest first, with deviceid as a tiebreak.
   */
  public static DBObjectList<SV9PollData> getAll(Device device, long from, long till)
    throws Exception
  {
    DBFactory factory = device.getDBFactory();
    String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " Where DeviceID=? " + 
    
      "and Timestamp>? and TimeStamp<=? order by timestamp desc,deviceid";
    Object[] param = new Object[3];
    param[0] = device.getID();
    param[1] = new Date(from);
    param[2] = new Date(till);
    return factory.getSelect(SV9PollData.class, new SV9PollData(device), stmnt, param);
  }
  
  /**
   * Reaches samples through address to data source to channel to device. Because the join selects
   * all columns of the three tables, DISTINCT removes only fully identical joined rows. init reads
   * by label, and JDBC resolves a repeated label such as DeviceID to the first matching column,
   * which belongs to s. The factory-bound prototype makes init look up each row's device.
   */
  public static DBObjectList<SV9PollData> getAll(Address address, long from, long till)
    throws Exception
  {
    DBFactory factory = address.getDBFactory();
    String stmnt = "SELECT distinct * FROM " + factory.getSchema() + "." + mainTable + " s," + factory.getSchema() + ".addressdatasource a, " + factory.getSchema() + ".channel c " + " Where a.addressID=? " + 
    
      " and a.channelid=c.channelid" + " and s.deviceid=c.deviceid" + 
      " and s.Timestamp>? and s.TimeStamp<=? order by s.timestamp desc,s.deviceid";
    Object[] param = new Object[3];
    param[0] = address.getID();
    param[1] = new Date(from);
    param[2] = new Date(till);
    return factory.getSelect(SV9PollData.class, new SV9PollData(factory), stmnt, param);
  }
  
  /**
   * The same half-open window and ordering as the per-device variant, across all devices.
   */
  public static DBObjectList<SV9PollData> getAll(DBFactory factory, long from, long till)
    throws Exception
  {
    String stmnt = "SELECT distinct * FROM " + factory.getSchema() + "." + mainTable + " Where  Timestamp>? and TimeStamp<=? order by timestamp desc,deviceid";
    Object[] param = new Object[2];
    param[0] = new Date(from);
    param[1] = new Date(till);
    return factory.getSelect(SV9PollData.class, new SV9PollData(factory), stmnt, param);
  }
  
  
  
  /**
   * Sorts newest first, so that getSelectObject reads the latest sample of the device; the query
   * itself has no row limit.
   */
  public static SV9PollData getLast(Device device)
    throws Exception
  {
    DBFactory factory = device.getDBFactory();
    String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + 
    
      " where DeviceID=?" + 
      " order by TimeStamp desc";
    Object[] param = new Object[1];
    param[0] = device.getID();
    return (SV9PollData)factory.getSelectObject(new SV9PollData(factory), stmnt, param);
  }
  
  /**
   * Asks the database only for the newest timestamp of the device, without loading a row;
   * getSelectTime converts the result.
   */
  public static long getLastTimeStamp(Device device)
    throws Exception
  {
    DBFactory factory = device.getDBFactory();
    String stmnt = "SELECT max(timestamp) FROM " + factory.getSchema() + "." + mainTable + " where deviceID=?";
    Object[] param = new Object[1];
    param[0] = device.getID();
    
    long time = factory.getSelectTime(stmnt, param);
    
    return time;
  }
  
  /**
   * Looks up a single sample by its primary key column, SV9PollDataID.
   */
  public static SV9PollData get(DBFactory factory, long pId)
    throws Exception
  {
    String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE " + "SV9PollDataID" + "=?";
    Object[] param = new Object[1];
    param[0] = new Long(pId);
    return (SV9PollData)factory.getSelectObject(new SV9PollData(factory), stmntGet, param);
  }
  
  /**
   * Filters only by device and has no ordering, so when a device has several rows, the query does
   * not fix which one is returned.
   */
  public static SV9PollData get(Device device)
    throws Exception
  {
    DBFactory factory = device.getDBFactory();
    String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE DeviceID" + "=?";
    Object[] param = new Object[1];
    param[0] = device.getID();
    return (SV9PollData)factory.getSelectObject(new SV9PollData(factory), stmntGet, param);
  }
  
  
  /**
   * Replaces subList with a new empty list on each call; this record carries no child objects.
   */
  public DBObjectList<DBObject> subList()
  {
    this.subList = new DBObjectList();
    return this.subList;
  }
  
  public void setR1(int r1)
  {
    this.r1 = r1;
  }
  
  public int getR1()
  {
    return this.r1;
  }
  
  public void setR2(int r2)
  {
    this.r2 = r2;
  }
  
  public int getR2()
  {
    return this.r2;
  }
  
  public void setR3(int r3)
  {
    this.r3 = r3;
  }
  
  public int getR3()
  {
    return this.r3;
  }
  
  public void setR4(int r4)
  {
    this.r4 = r4;
  }
  
  public int getR4()
  {
    return this.r4;
  }
  
  public void setR5(int r5)
  {
    this.r5 = r5;
  }
  
  public int getR5()
  {
    return this.r5;
  }
  
  public void setR6(int r6)
  {
    this.r6 = r6;
  }
  
  public int getR6()
  {
    return this.r6;
  }
  
  public void setR7(int r7)
  {
    this.r7 = r7;
  }
  
  public int getR7()
  {
    return this.r7;
  }
  
  public void setR8(int r8)
  {
    this.r8 = r8;
  }
  
  public int getR8()
  {
    return this.r8;
  }
  
  public void setR9(int r9)
  {
    this.r9 = r9;
  }
  
  public int getR9()
  {
    return this.r9;
  }
  
  public void setR10(int r10)
  {
    this.r10 = r10;
  }
  
  public int getR10()
  {
    return this.r10;
  }
  
  public void setR11(int r11)
  {
    this.r11 = r11;
  }
  
  public int getR11()
  {
    return this.r11;
  }

  public void setInputSpecial1(int i1)
  {
    this.inputSpecial1 = i1;
  }
  
  public int getInputSpecial1()
  {
    return this.inputSpecial1;
  }
    
  public void setInputSpecial2(int i2)
  {
    this.inputSpecial2 = i2;
  }
  
  public int getInputSpecial2()
  {
    return this.inputSpecial2;
  }
  
  public void setInputState1(boolean l1)
  {
    this.inputState1 = l1;
  }
  
  public boolean getInputState1()
  {
    return this.inputState1;
  }
  
  public void setInputState2(boolean l2)
  {
    this.inputState2 = l2;
  }
  
  public boolean getInputState2()
  {
    return this.inputState2;
  }
  
  public void setInputState3(boolean l3)
  {
    this.inputState3 = l3;
  }
  
  public boolean getInputState3()
  {
    return this.inputState3;
  }
  
  public void setPowerOn(boolean powerOn)
  {
    this.powerOn = powerOn;
  }
  
  public boolean getPowerOn()
  {
    return this.powerOn;
  }
  
  public void setPhase1(double phase1)
  {
    this.phase1 = phase1;
  }
  
  public double getPhase1()
  {
    return this.phase1;
  }
  
  public void setPhase2(double phase2)
  {
    this.phase2 = phase2;
  }
  
  public double getPhase2()
  {
    return this.phase2;
  }
  
  public void setPhase3(double phase3)
  {
    this.phase3 = phase3;
  }
  
  public double getPhase3()
  {
    return this.phase3;
  }
  
  public void setCurrent(double current)
  {
    this.current = current;
  }
  
  public double getCurrent()
  {
    return this.current;
  }
  
  public void setTemperature(double temperature)
  {
    this.temperature = temperature;
  }
  
  public double getTemperature()
  {
    return this.temperature;
  }
  
  public void setDeviceState(int deviceState)
  {
    this.deviceState = deviceState;
  }
  
  public int getDeviceState()
  {
    return this.deviceState;
  }
  
  public void setErrorInput(int errorInput)
  {
    this.errorInput = errorInput;
  }
  
  public int getErrorInput()
  {
    return this.errorInput;
  }
  
  /**
   * The base class copies its own state first. Then reflection copies each non-static field
   * declared here whose value is a String, boxed number, Boolean, BigDecimal or byte array. The
   * primitives box to Integer, Double or Boolean, and deviceID boxes to Long, so all of them are
   * copied. iDevice is a Device and is skipped, so the copy carries its device only as deviceID.
   * The copy then gets the insert-for-copy store action and is marked dirty.
   */
  public SV9PollData copy(DBFactory targetFactory)
    throws Exception
  {
    SV9PollData ret = new SV9PollData(targetFactory);
    super.copy(ret, targetFactory);
    Field[] fields = SV9PollData.class.getDeclaredFields();
    Object value = null;
    for (int i = 0; i < fields.length; i++) {
      if (!Modifier.isStatic(fields[i].getModifiers()))
      {
        // Private, protected and package fields of this class can be read here without
        // setAccessible, because the caller is the declaring class.
        value = fields[i].get(this);
        if (((value instanceof String)) || ((value instanceof Integer)) || ((value instanceof Long)) || ((value instanceof Boolean)) || ((value instanceof BigDecimal)) || ((value instanceof Double)) || ((value instanceof Float)) || ((value instanceof byte[]))) {
          fields[i].set(ret, value);
        }
      }
    }
    ret.setStoreActionInsertForCopy();
    ret.setDirty();
    
    return ret;
  }
  
  /**
   * Numeric device key. It is kept alongside iDevice so a sample built from JSON or a copy still
   * knows its device without a Device object.
   */
  long deviceID = 0L;
  /**
   * Set by the device constructor or resolved lazily in init(ResultSet); init(JSONObject) leaves
   * it untouched.
   */
  private Device iDevice = null;
  
  /**
   * Raw register values, stored in columns r1 to r11 and under JSON keys r1 to r11.
   */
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
  /**
   * Stored in columns i1 and i2; the JSON keys are inputspecial1 and inputspecial2.
   */
  protected int inputSpecial1 = 0;
  protected int inputSpecial2 = 0;
  /**
   * Stored as booleans in columns L1 to L3 and under JSON keys inputstate1 to inputstate3.
   */
  protected boolean inputState1 = false;
  protected boolean inputState2 = false;
  protected boolean inputState3 = false;
  protected boolean powerOn = false;
  protected double phase1 = 0.0D;
  protected double phase2 = 0.0D;
  protected double phase3 = 0.0D;
  
  /**
   * Stored in the Electricity column, but the JSON key is "current".
   */
  protected double current = 0.0D;
  protected double temperature = 0.0D;
  protected int deviceState = 0;
  protected int errorInput = 0;
  
  /**
   * Static, so one generator serves the single table for all instances.
   */
  protected static DBKeyGenerator keyGenerator = null;
  
  /**
   * Reads the lowercase keys that getJSON writes, so the two round-trip. If any read throws, the
   * trace is printed and the method returns normally; fields assigned before the failure keep
   * their new values and the rest keep their old ones. Only deviceID is set; no Device is resolved
   * here.
   */
  public void init(JSONObject j)
  {
    try
    {
      // Restores the store action first, so the object's persistence mode matches what was
      // serialised.
      setStoreActionNotChecked(j.getIntNull("storeaction"));
      this.id = j.getLong("id");
      this.name = j.getString("name");
      this.description = j.getString("description");
      
      this.timeStamp = j.getDate("timestamp").getTime();
      this.deviceID = j.getLongNull("deviceid");
      this.r1 = j.getIntNull("r1");
      this.r2 = j.getIntNull("r2");
      this.r3 = j.getIntNull("r3");
      this.r4 = j.getIntNull("r4");
      this.r5 = j.getIntNull("r5");
      this.r6 = j.getIntNull("r6");
      this.r7 = j.getIntNull("r7");
      this.r8 = j.getIntNull("r8");
      this.r9 = j.getIntNull("r9");
      this.r10 = j.getIntNull("r10");
      this.r11 = j.getIntNull("r11");
      this.inputSpecial1 = j.getIntNull("inputspecial1");
      this.inputSpecial2 = j.getIntNull("inputspecial2");      
      this.inputState1 = j.getBooleanNull("inputstate1");
      this.inputState2 = j.getBooleanNull("inputstate2");
      this.inputState3 = j.getBooleanNull("inputstate3");
      
      this.powerOn = j.getBooleanNull("poweron");
      this.phase1 = j.getDoubleNull("phase1");
      this.phase2 = j.getDoubleNull("phase2");
      this.phase3 = j.getDoubleNull("phase3");
      this.current = j.getDoubleNull("current");
      this.temperature = j.getDoubleNull("temperature");
      this.deviceState = j.getIntNull("devicestate");
      this.errorInput = j.getIntNull("errorinput");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Writes every persisted field under the keys init(JSONObject) expects, plus "dbobjecttype".
   * name and description go through putNull. The device id is resolved through readID, like the
   * SQL writers. On an exception, the trace is printed and the partly filled object is returned.
   */
  public JSONObject getJSON()
  {
    JSONObject j = new JSONObject();
    try
    {
      j.put("dbobjecttype", getObjectType());
      j.put("storeaction", getStoreAction());
      j.put("id", getID());
      j.putNull("name", getName());
      j.putNull("description", getDescription());
      // The timestamp is wrapped in a Date here, and init(JSONObject) reads it back with getDate.
      j.put("timestamp", new Date(getTimeStamp()));
      j.put("deviceid", readID(this.iDevice, this.deviceID));
      j.put("r1", getR1());
      j.put("r2", getR2());
      j.put("r3", getR3());
      j.put("r4", getR4());
      j.put("r5", getR5());
      j.put("r6", getR6());
      j.put("r7", getR7());
      j.put("r8", getR8());
      j.put("r9", getR9());
      j.put("r10", getR10());
      j.put("r11", getR11());
      j.put("inputspecial1", getInputSpecial1());
      j.put("inputspecial2", getInputSpecial2());
      
      j.put("inputstate1", getInputState1());
      j.put("inputstate2", getInputState2());
      j.put("inputstate3", getInputState3());
      
      j.put("poweron", getPowerOn());
      j.put("phase1", getPhase1());
      j.put("phase2", getPhase2());
      j.put("phase3", getPhase3());
      j.put("current", getCurrent());
      j.put("temperature", getTemperature());
      j.put("devicestate", getDeviceState());
      j.put("errorinput", getErrorInput());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return j;
  }
}
