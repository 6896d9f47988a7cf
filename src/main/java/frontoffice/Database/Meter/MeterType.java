/*
 * Maps one row of the metertype table, a meter type with an int type code, pre- and post-decimal
 * digit counts and an import name, to a DBObject that can insert, update, copy and round-trip
 * JSON. Static finders look up types by id, name, import name or type code through the DBFactory.
 * Meters of this type are loaded on first call to meters() and cached until reload(), and
 * createMeter() adds new meters to that same cached list.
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
import java.util.Date;
import java.util.Iterator;

public class MeterType extends DBObject
{

  private static final long serialVersionUID = -6045707387917910347L;

  /**
   * Lazily filled by meters(); cleared by reload() so the next call re-queries.
   */
  private DBObjectList<Meter> meterList = null;

  // data structure
  /*
   * MeterTypeID, Name, Description, Timestamp, Type, PreDigits, PastDigits,
   * ImportName
   */

  int type = 0;
  int preDigits = 0;
  int pastDigits = 0;
  private String importName = null;

  /**
   * A single generator shared by every MeterType instance, created with the factory of whichever
   * instance asks first.
   */
  protected static DBKeyGenerator keyGenerator = null;

  public static String mainTable = "metertype";

  public MeterType(DBFactory f) throws Exception
  {
    super(f);
  }

  @Override
  public DBKeyGenerator getKeyGenerator()
  {

    if (keyGenerator == null) keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
    return keyGenerator;
  }

  @Override
  public int getObjectType()
  {
    // The same number is written as dbobjecttype by getJSON().
    return 17;
  }

  @Override
  public String getMainTable()
  {
    return mainTable;
  }

  public int getType()
  {
    return type;
  }

  public void setType(int type)
  {
    this.type = set(this.type, type);
  }

  public String getImportName()
  {
    // A null or blank import name falls back to the name and is written into the field directly,
    // without set..., so a later insert(), update() or getJSON() uses the name as the import name.
    if (importName == null || importName.trim().length() == 0) importName = this.name;
    return importName;
  }

  public void setImportName(String importName)
  {
    this.importName = setNullOK(this.importName, importName);
  }

  public int getPreDigits()
  {
    return preDigits;
  }

  public void setPreDigits(int preDigits)
  {
    this.preDigits = set(this.preDigits, preDigits);
  }

  public int getPastDigits()
  {
    return pastDigits;
  }

  public void setPastDigits(int pastDigits)
  {
    this.pastDigits = set(this.pastDigits, pastDigits);
  }

  @Override
  public DBObject getNew() throws Exception
  {

    MeterType meterType = null;
    try
    {
      meterType = new MeterType(getDBFactory());
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    catch (DBException e)
    {
      e.printStackTrace();
    }
    return meterType;
  }

  @Override
  public void init(ResultSet rs) throws Exception
  {
    // The superclass reads the common columns; the four type-specific columns follow.
    super.init(rs);
    type = rs.getInt("Type");
    preDigits = rs.getInt("PreDigits");
    pastDigits = rs.getInt("PastDigits");
    importName = rs.getString("ImportName");
  }

  /**
   * Built once at class load from mainTable, which must stay declared above it or the text would
   * hold null; it uses the bare table name while the finders below prefix the schema.
   */
  static String insertStmnt = "INSERT INTO " + mainTable + " (" + mainTable
      + "ID,Name,Description,TimeStamp" + ",Type,PreDigits,PastDigits,ImportName)"
      + " VALUES (?,?,?,?,?, ?,?,?)";

  /**
   * Function for inserting a dataset to the db.
   * 
   * @throws Exception
   */
  @Override
  public long insert() throws Exception
  {
    String stmnt = insertStmnt;

    Object[] param = new Object[8];

    param[0] = id;
    param[1] = name;
    param[2] = description;
    // TimeStamp on insert is the current date, not the timeStamp field; update() writes the field.
    param[3] = getCurrentDate();
    param[4] = new Integer(type);
    param[5] = new Integer(preDigits);
    param[6] = new Integer(pastDigits);
    param[7] = importName;

    return executeInsert(stmnt, param);

  }

  /**
   * The eight parameters follow the SET order and end with the key for WHERE.
   */
  static String updateStmnt = "UPDATE " + mainTable + " SET NAME=?,DESCRIPTION=?,TimeStamp=? "
      + ",Type=?,PreDigits=?,PastDigits=?,ImportName=?" + " WHERE " + mainTable + "ID=?";

  /**
   * Function for updating the actual dataset in the DB
   * 
   * @throws Exception
   */
  @Override
  public int update() throws Exception
  {

    String stmnt = updateStmnt;
    Object[] param = new Object[8];
    param[0] = name;
    param[1] = description;
    param[2] = new Date(timeStamp);
    param[3] = new Integer(type);
    param[4] = new Integer(preDigits);
    param[5] = new Integer(pastDigits);
    param[6] = importName;
    param[7] = id;

    return executeUpdate(stmnt, param);
  }

  // static functions //

  public static DBObjectList<MeterType> getAll(DBFactory factory) throws Exception
  {
    // An empty parameter array, since this query has no placeholders.
    String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " ORDER BY name";
    Object[] param = new Object[0];
    return factory.getSelect(MeterType.class, new MeterType(factory), stmnt, param);
  }

  public static MeterType get(DBFactory factory, long pId) throws Exception
  {
    String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
        + " WHERE MeterTypeID=?";

    Object[] param = new Object[1];
    param[0] = new Long(pId);
    return (MeterType) factory.getSelectObject(new MeterType(factory), stmntGet, param);
  }

  public static MeterType find(DBFactory factory, String name) throws Exception
  {
    String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
        + " WHERE name like ?";

    Object[] param = new Object[1];
    param[0] = name;
    // Matched with LIKE, so % or _ in the name act as wildcards; if several rows match, the one
    // getSelectObject returns is used.
    return (MeterType) factory.getSelectObject(new MeterType(factory), stmntGet, param);
  }

  public static MeterType findByImportName(DBFactory factory, String importName) throws Exception
  {
    // Both sides are upper-cased, so "Water" also finds "WATER".
    String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
        + " WHERE upper(importName) like upper(?)";

    Object[] param = new Object[1];
    param[0] = importName;
    return (MeterType) factory.getSelectObject(new MeterType(factory), stmntGet, param);
  }

  /**
   * Overloaded on the argument type: get(f, 5) with an int looks up the type code, get(f, 5L)
   * looks up MeterTypeID.
   */
  public static MeterType get(DBFactory factory, int type) throws Exception
  {
    String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
        + " WHERE type=?";

    Object[] param = new Object[1];
    param[0] = new Integer(type);
    return (MeterType) factory.getSelectObject(new MeterType(factory), stmntGet, param);
  }

  // functions //

  /**
   * Creates a instance of a new Meter related to the current MeterType meterType Object
   */
  public Meter createMeter() throws Exception
  {
    // Loads the meter list first if needed, then appends the new meter to the cached list; nothing
    // is stored here.
    Meter meter = new Meter(this);
    meters().add(meter);
    return meter;
  }

  public DBObjectList<Meter> meters() throws Exception
  {
    if (meterList == null) meterList = Meter.getAll(this);
    return meterList;
  }

  /**
   * returns a Meter instance of a speccified meterName
   * 
   * @param meterName
   *          the sufficient meterName
   * @return a Meter instance or null if it doesnt exist
   */
  public Meter getMeter(String meterName) throws Exception
  {
    Meter meter = null;

    // Linear search by exact name; the first equal name wins and null is returned when none
    // matches.
    Iterator<Meter> it = meters().iterator();
    while (it.hasNext() && meter == null)
    {
      meter = it.next();
      if (!meter.getName().equals(meterName)) meter = null;
    }

    return meter;
  }

  @Override
  public DBObjectList<DBObject> subList()
  {
    // Holds the cached meter list, which is null when meters() has not yet been called.
    subList = new DBObjectList<DBObject>();

    subList.addSub(meterList);

    return subList;
  }

  @Override
  public void store() throws Exception
  {
    super.store();
  }

  @Override
  public void reload() throws Exception
  {
    // Clearing the cache before the superclass reload makes the next meters() call re-query for
    // this type.
    meterList = null;
    super.reload();
  }

  public MeterType copy(DBFactory targetFactory) throws Exception
  {
    MeterType ret = new MeterType(targetFactory);

    super.copy(ret, targetFactory);

    // Reflection copies non-static fields holding the listed types, here type, preDigits,
    // pastDigits and a non-null importName; the meter list is not copied.
    Field fields[] = MeterType.class.getDeclaredFields();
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

    ret.setStoreActionInsertForCopy();
    ret.setDirty();
    
    return ret;
  }

  @Override
  public void init(JSONObject j)
  {
    try
    {
      setStoreActionNotChecked(j.getIntNull("storeaction"));
      this.id = j.getLong("id");
      this.name = j.getString("name");
      this.description = j.getString("description");
      this.timeStamp = j.getDate("timestamp").getTime();
      
      type = j.getIntNull("type");
      preDigits = j.getIntNull("predigits");
      pastDigits = j.getIntNull("pastdigits");
      // A failing key stops the assignments after it; earlier fields keep their new values.
      importName = j.getStringNull("importname");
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
      
      j.put("type", getType());
      j.put("predigits", getPreDigits());
      j.put("pastdigits", getPastDigits());
      // Goes through getImportName(), so a blank import name is exported as the name and also
      // stored into the field.
      j.putNull("importname", getImportName());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return j;
  }

}
