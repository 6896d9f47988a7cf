/*
 * Maps one row of the meterdata table, a single dated reading of one meter with a value, a meter
 * count and an int type code, to a DBObject that can insert, update, copy and convert itself to
 * and from JSON. The constructors build the leading part of the INSERT and UPDATE statements, and
 * insert() and update() append the remaining columns so that placeholders and parameter arrays
 * line up. The static finders run parameterised SELECTs through the DBFactory, using a fresh
 * MeterData as the template for each row. The owning Meter is kept as a cached object plus its key
 * meterID, and getMeter() loads it lazily when only the key is known.
 */
package frontoffice.Database.Meter;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

public class MeterData extends DBObject
{
  private static final long serialVersionUID = 4632781244086213657L;

  /**
   * Codes for the type field; setType stores any int, so nothing here restricts type to these five
   * values.
   */
  public final static int TYPE_READ = 0;
  public final static int TYPE_INSTALL = 1;
  public final static int TYPE_REMOVE = 2;
  public final static int TYPE_SYNCHRON = 3;
  public final static int TYPE_MDE = 4;

  /**
   * A single generator shared by every MeterData instance, created with the factory of whichever
   * instance asks first.
   */
  protected static DBKeyGenerator keyGenerator = null;
  protected long meterID = 0; // FK
  /**
   * Cached owner; null when the object was built from a factory only, in which case getMeter()
   * loads it from meterID.
   */
  protected Meter iMeter = null;
  private int type = 0;
  private double value = 0d;
  private double meterCount = 0d;

  public static String mainTable = "meterdata";

  // data structure

  /*
   * MeterDataID, MeterID, Timestamp, Value, MeterCount, Type
   */

  public MeterData(DBFactory factory) throws Exception
  {
    super(factory);

    // Only the ID and TimeStamp columns go in here; insert() appends the rest and the closing
    // parenthesis.
    insertStmnt = "INSERT INTO " + getMainTable() + " (" + getMainTable() + "ID," + "TimeStamp";
    updateStmnt = "UPDATE " + getMainTable() + " SET " + "TimeStamp=? ";
  }

  public MeterData(Meter meter) throws Exception
  {
    super(meter.getDBFactory());
    iMeter = meter;
    meterID = readID(iMeter);

    insertStmnt = "INSERT INTO " + getMainTable() + " (" + getMainTable() + "ID," + "TimeStamp";
    updateStmnt = "UPDATE " + getMainTable() + " SET " + "TimeStamp=? ";
  }

  /**
   * Although declared below the constructors, this initializer runs before any constructor body,
   * so the prefix assigned there is not overwritten with null.
   */
  String insertStmnt = null;

  @Override
  public DBKeyGenerator getKeyGenerator()
  {

    // Lazy creation with no locking; later calls reuse the same generator whatever factory the
    // caller has.
    if (keyGenerator == null) keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
    return keyGenerator;
  }

  @Override
  public int getObjectType()
  {
    // The same number is written as dbobjecttype by getJSON().
    return 19;
  }

  public Meter getMeter()
  {
    // Loads the owner by meterID on first use; if loading throws, the trace is printed, null is
    // returned and the next call tries again.
    if (iMeter == null) try
    {
      iMeter = Meter.get(getDBFactory(), meterID);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return iMeter;
  }

  public double getValue()
  {
    return value;
  }

  public void setValue(double value)
  {
    this.value = set(this.value, value);
  }

  @Override
  public void setTimeStamp(long timeStamp)
  {
    // Marks the object dirty even when the time is unchanged, unlike the set(...)-based setters.
    setDirty();
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(timeStamp);
    // Drops milliseconds, so 12:00:00.750 is kept as 12:00:00.000.
    c.set(Calendar.MILLISECOND, 0);
    this.timeStamp = c.getTimeInMillis();
  }

  public double getMeterCount()
  {
    return meterCount;
  }

  public void setMeterCount(double meterCount)
  {
    this.meterCount = set(this.meterCount, meterCount);
  }

  public int getType()
  {
    return type;
  }

  public void setType(int type)
  {
    this.type = set(this.type, type);
  }

  @Override
  public String getMainTable()
  {
    return mainTable;
  }

  @Override
  public DBObject getNew() throws Exception
  {

    MeterData meterData = null;
    try
    {
      // Keeps the meter link when this instance has one, so rows read through it share the cached
      // Meter; on SQLException or DBException the result is null.
      if (iMeter != null) meterData = new MeterData(iMeter);
      else
        meterData = new MeterData(getDBFactory());
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    catch (DBException e)
    {
      e.printStackTrace();
    }
    return meterData;
  }

  @Override
  public void init(ResultSet rs) throws Exception
  {
    // Column names follow the comment above the constructors; the meter link is not reset here,
    // only meterID is read from the row.
    id = new Long(rs.getLong(getMainTable() + "ID"));
    timeStamp = getDBTool().getDATE(rs, "TimeStamp");
    setStoreAction(2);
    meterID = rs.getLong("MeterID");
    value = rs.getDouble("Value");
    meterCount = rs.getDouble("MeterCount");
    type = rs.getInt("Type");
  }

  @Override
  public long insert() throws Exception
  {

    // Six placeholders in the order ID, TimeStamp, MeterID, Value, MeterCount, Type, matching
    // param[0] to param[5].
    String stmnt = insertStmnt + ",MeterID,Value,MeterCount," + "Type)"
        + " VALUES (?,?,?,?,?, ?)";

    Object[] param = new Object[6];
    param[0] = id;
    param[1] = new Date(timeStamp);
    // Both the cached Meter and the stored key are handed to readID to obtain the MeterID value.
    param[2] = readID(iMeter, meterID);
    param[3] = new Double(value);
    param[4] = new Double(meterCount);
    param[5] = new Integer(type);

    return executeInsert(stmnt, param);
  }

  @Override
  public int update() throws Exception
  {
    // The WHERE key is the last placeholder, so id goes into param[5] after the five SET values.
    String stmnt = updateStmnt + ",MeterID=?, " + "Value=?,MeterCount=?,Type=?" + " WHERE "
        + getMainTable() + "ID=?";

    Object[] param = new Object[6];
    param[0] = new Date(timeStamp);
    param[1] = readID(iMeter, meterID);
    param[2] = new Double(value);
    param[3] = new Double(meterCount);
    param[4] = new Integer(type);
    param[5] = id;

    return executeUpdate(stmnt, param);
  }

  String updateStmnt = null;

  public static DBObjectList<MeterData> getAll(Meter meter) throws Exception
  {
    DBFactory factory = meter.getDBFactory();

    // Rows with equal timestamps are ordered by MeterDataID, giving a fixed order.
    String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where MeterID=?"
        + " order by timestamp,MeterDataID";

    Object[] param = new Object[1];
    param[0] = meter.getID();

    return factory.getSelect(MeterData.class, new MeterData(meter), stmnt, param);
  }

  public static DBObjectList<MeterData> getAll(Meter meter, long from, long till) throws Exception
  {
    DBFactory factory = meter.getDBFactory();

    // The lower bound is exclusive and the upper inclusive: for from 10:00 and till 11:00, a
    // reading at 11:00 is returned and one at 10:00 is not.
    String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
        + " where MeterID=? and timeStamp>? and timeStamp<= ?"
        + " order by timestamp,MeterDataID";

    Object[] param = new Object[3];
    param[0] = meter.getID();
    param[1] = new Date(from);
    param[2] = new Date(till);

    return factory.getSelect(MeterData.class, new MeterData(meter), stmnt, param);
  }

  public static MeterData get(DBFactory factory, long pId) throws Exception
  {
    String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
        + " WHERE MeterDataID=?";

    Object[] param = new Object[1];
    param[0] = new Long(pId);

    // Built with a factory-only template, so the result has no cached Meter until getMeter() loads
    // it.
    MeterData meterData = (MeterData) factory.getSelectObject(new MeterData(factory), stmntGet,
        param);

    return meterData;
  }

  public static MeterData get(Meter meter, long time) throws Exception
  {
    DBFactory factory = meter.getDBFactory();

    // Matches the timestamp exactly; setTimeStamp keeps whole seconds only.
    String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
        + " WHERE MeterID=? and Timestamp=?";

    Object[] param = new Object[2];
    param[0] = meter.getID();
    param[1] = new Date(time);

    MeterData meterData = (MeterData) factory.getSelectObject(new MeterData(meter), stmntGet,
        param);

    return meterData;
  }

  @Override
  public DBObjectList<DBObject> subList()
  {
    // A reading has no dependent objects, so a new empty list is returned each time.
    subList = new DBObjectList<DBObject>();

    return subList;
  }

  public static MeterData getLast(Meter meter, long refTime) throws Exception
  {
    DBFactory factory = meter.getDBFactory();

    // Sorted newest first so that the row getSelectObject returns is the latest reading at or
    // before refTime.
    String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
        + " where MeterID=? and timeStamp<=?" + " order by TimeStamp desc";

    Object[] param = new Object[2];
    param[0] = meter.getID();
    param[1] = new Date(refTime);

    return (MeterData) factory.getSelectObject(new MeterData(factory), stmnt, param);
  }

  @Override
  public void store() throws Exception
  {
    super.store();
  }

  public MeterData copy(DBFactory targetFactory) throws Exception
  {

    MeterData ret = new MeterData(targetFactory);

    super.copy(ret, targetFactory);

    // Copies by reflection every non-static field of this class whose value is one of the listed
    // types, here type, value, meterCount, meterID and the two statement strings; iMeter is a
    // Meter and null fields fail every instanceof, so neither is copied.
    Field fields[] = MeterData.class.getDeclaredFields();
    Object fieldValue = null;

    for (int i = 0; i < fields.length; i++)
    {
      if (Modifier.isStatic(fields[i].getModifiers())) continue;
      fieldValue = fields[i].get(this);

      if (fieldValue instanceof String || fieldValue instanceof Integer
          || fieldValue instanceof Long || fieldValue instanceof Boolean
          || fieldValue instanceof BigDecimal || fieldValue instanceof Double
          || fieldValue instanceof Float || fieldValue instanceof byte[])
      {
        fields[i].set(ret, fieldValue);
      }
    }

    // The copy is marked for insertion and dirty so that storing it writes a new row through the
    // target factory.
    ret.setStoreActionInsertForCopy();
    ret.setDirty();

    return ret;
  }

  @Override
  public void init(JSONObject j)
  {
    // Fields are assigned in order, so if a key is missing the exception stops the rest and the
    // fields already read keep their new values.
    try
    {
      setStoreActionNotChecked(j.getIntNull("storeaction"));
      this.id = j.getLong("id");
      name = j.getString("name");
      description = j.getString("description");
      timeStamp = j.getDate("timestamp").getTime();
      
      meterID = j.getLongNull("meterid");
      type = j.getIntNull("type");
      value = j.getDoubleNull("value");
      meterCount = j.getDoubleNull("metercount");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

  }

  @Override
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
      j.put("timestamp", new Date(getTimeStamp()));

      j.put("meterid", readID(iMeter, meterID));
      j.put("type", getType());
      j.put("value", getValue());
      j.put("metercount", getMeterCount());
      // Also exported are the statement prefixes and dbobjecttype, which init(JSONObject) does not
      // read back.
      j.putNull("insertstmnt", insertStmnt);
      j.putNull("updatestmnt", updateStmnt);

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return j;
  }

}
