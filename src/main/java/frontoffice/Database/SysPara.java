package frontoffice.Database;

import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * WebserviceObjekt SysPara
 */
public class SysPara extends DBObject {
  /**
   * Each constant is the key stored in the Name column. Some differ from their field name
   * (EMAILUSER is "EMAILUSERNAME", MQTT_SERVER is "MQTTSERVER"), so change the string, never the
   * constant name, only together with stored rows.
   */
  static final long serialVersionUID = 9200112490345329669L;
  public static final String EMAILSERVER = "EMAILSERVER";
  public static final String EMAILADDRESS = "EMAILADDRESS";
  public static final String EMAILUSER = "EMAILUSERNAME";
  public static final String EMAILPASSWORD = "EMAILPASSWORD";
  public static final String EMAILPORT = "EMAILPORT";
  public static final String DEVICESTAYTIME = "DEVICESTAYTIME";
  public static final String MBUSDATA_STAYTIME = "MBUSDATA_STAYTIME";
  public static final String MBUSDATA_CHECKDELETE = "MBUSDATA_CHECKDELETE";
  public static final String CAMPING_PRINT_COUNT = "CAMPING_PRINT_COUNT";
  public static final String CHANNEL_SORT = "CHANNEL_SORT";
  public static final String FORMULA_TANK = "FORMULA_TANK";
  public static final String AUTO_FILL_METERCOUNT = "AUTO_FILL_METERCOUNT";
  public static final String CAMPING_VERSION = "CAMPING_VERSION";
  public static final String COMSERVER_DEVICES_CHANGED = "COMSERVER_DEVICES_CHANGED";
  public static final String JOBS_CHANGED = "JOBS_CHANGED";
  public static final String CHART_ZERO_LINE = "CHART_ZERO_LINE";
  public static final String CHART_SHOW_WEEKDAYS = "CHART_SHOW_WEEKDAYS";
  public static final String CHART_FIX_RANGE = "CHART_FIX_RANGE";
  public static final String CHART_POWER = "CHART_POWER";
  public static final String CHART_SHOW_ONLY_NAME = "CHART_SHOW_ONLY_NAME";
  public static final String CHART_SHOW_SUM_MEDIUM = "CHART_SHOW_SUM_MEDIUM";
  public static final String WEBSERVER_URL = "WEBSERVER_URL";
  public static final String WEBSERVER = "WEBSERVER";
  public static final String WEBSERVER_PORT = "WEBSERVER_PORT";
  public static final String USER_URL = "USER_URL";
  public static final String PASSWORD_URL = "PASSWORD_URL";
  public static final String NEXUS_SERVER = "NEXUS_SERVER";
  public static final String NEXUS_INSTANCE = "NEXUS_INSTANCE";
  public static final String NEXUS_USER = "NEXUS_USER";
  public static final String NEXUS_PASSWORD = "NEXUS_PASSWORD";
  public static final String DAY_START_HOUR = "DAY_START_HOUR";
  public static final String CPU_LOG_DAYS = "CPU_LOG_DAYS";
  public static final String MQTT_SERVER = "MQTTSERVER";
  public static final String MQTT_PORT = "MQTT_PORT";
  public static final String MQTT_TOPIC = "MQTT_TOPIC";
  public static final String MQTT_USER = "MQTTUSER";
  public static final String MQTT_PASSWORD = "MQTTPASSWORD";
  public static final String WEB_LINK_SERVER = "WEB_LINK_SERVER";
  /**
   * One row holds four typed slots. Each setValue overload fills only its own slot, and the others
   * keep their previous or default values.
   */
  protected double doubleValue = 0;
  protected String stringValue = null;
  protected int intValue = 0;
  protected boolean booleanValue = false;
  /**
   * Shared by all instances and built once with the factory of the first caller; later factories
   * reuse it.
   */
  protected static DBKeyGenerator keyGenerator = null;
  public static String mainTable = "syspara";

  /**
   * SysPara
   * @param f DBFactory
   * @throws Exception
   */
  public SysPara(DBFactory f) throws Exception {
    super(f);
  }

  /**
   * Key generator for database
   * @return DBKeyGenerator
   */
  public DBKeyGenerator getKeyGenerator() {
    // Lazy creation is not synchronized, so concurrent first calls may each build one.
    if (keyGenerator == null) {
      keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
    }
    return keyGenerator;
  }

  /**
   * Type of object.
   * @return int
   */
  public int getObjectType() {
    // Also written as "dbobjecttype" by getJSON.
    return 99;
  }

  /**
   * getDoubleValue
   * @return double
   */
  public double getDoubleValue() {
    return doubleValue;
  }

  /**
   * setDoubleValue
   * @param doubleValue double
   */
  public void setDoubleValue(double doubleValue) {
    this.doubleValue = doubleValue;
    setDirty();
  }

  /**
   * getStringValue
   * @return String
   */
  public String getStringValue() {
    return stringValue;
  }

  /**
   * setStringValue
   * @param stringValue String
   */
  public void setStringValue(String stringValue) {
    this.stringValue = stringValue;
    setDirty();
  }

  /**
   * getIntValue
   * @return int
   */
  public int getIntValue() {
    return intValue;
  }

  /**
   * setIntValue
   * @param intValue int
   */
  public void setIntValue(int intValue) {
    this.intValue = intValue;
    setDirty();
  }

  /**
   * getBooleanValue
   * @return boolean
   */
  public boolean getBooleanValue() {
    return booleanValue;
  }

  /**
   * setBooleanValue
   * @param booleanValue boolean
   */
  public void setBooleanValue(boolean booleanValue) {
    this.booleanValue = booleanValue;
    setDirty();
  }

  /**
   * Tablename of the main objects data.
   * @return String
   */
  public String getMainTable() {
    return mainTable;
  }

  /**
   * createNew
   * @param f DBFactory
   * @return SysPara
   * @throws Exception
   */
  public static SysPara createNew(DBFactory f) throws Exception {
    SysPara p = null;
    try {
      p = new SysPara(f);
    }
    catch (SQLException ex) {
      ex.printStackTrace();
    } catch (DBException ex1) {
      ex1.printStackTrace();
    }
    return p;
  }


  /**
   * Setzt Wert
   * @param f DBFactory
   * @param v String Name
   * @param n String Wert
   * @throws Exception
   */
  public static void setValue(DBFactory f, String v, String n) throws Exception {
    SysPara p = get(f, v);
    if (p == null) {
      p = SysPara.createNew(f);
      p.setName(v);
    }
    p.setStringValue(n);
    p.store();
  }

  /**
   * setValue
   * @param f DBFactory
   * @param v String
   * @param n int
   * @throws Exception
   */
  public static void setValue(DBFactory f, String v, int n) throws Exception {
    SysPara p = get(f, v);
    if (p == null) {
      p = SysPara.createNew(f);
      p.setName(v);
    }
    p.setIntValue(n);
    p.store();
  }

  /**
   * setValue
   * @param f DBFactory
   * @param v String
   * @param n boolean
   * @throws Exception
   */
  public static void setValue(DBFactory f, String v, boolean n) throws Exception {
    SysPara p = get(f, v);
    if (p == null) {
      p = SysPara.createNew(f);
      p.setName(v);
    }
    p.setBooleanValue(n);
    p.store();
  }

  /**
   * setValue
   * @param f DBFactory
   * @param v String
   * @param n double
   * @throws Exception
   */
  public static void setValue(DBFactory f, String v, double n) throws Exception {
    SysPara p = get(f, v);
    if (p == null) {
      p = SysPara.createNew(f);
      p.setName(v);
    }
    p.setDoubleValue(n);
    p.store();
  }

  /**
   * Gibt zu dem übergebenen Namen ein String zurück
   * @param f DBFactory
   * @param v String Name der gespeichert ist
   * @return String zum übergebenen Namen
   * @throws Exception
   */
  public static String getStringValue(DBFactory f, String v) throws Exception {
    String ret = null;
    SysPara p = get(f, v);
    if (p != null) {
      ret = p.getStringValue();
    }
    return ret;
  }

  /**
   * Gibt zu dem übergebenen Namen ein Int zurück
   * @param f DBFactory
   * @param v String Name der gespeichert ist
   * @return int zum übergebenen Namen
   * @throws Exception
   */
  public static int getIntValue(DBFactory f, String v) throws Exception {
    int ret = 0;
    SysPara p = get(f, v);
    if (p != null) {
      ret = p.getIntValue();
    }
    return ret;
  }

  /**
   * Gibt zu dem übergebenen Namen ein boolean zurück
   * @param f DBFactory
   * @param v String Name der gespeichert ist
   * @return boolean zum übergebenen Namen
   * @throws Exception
   */
  public static boolean getBooleanValue(DBFactory f, String v) throws Exception {
    boolean ret = false;
    SysPara p = get(f, v);
    if (p != null) {
      ret = p.getBooleanValue();
    }
    return ret;
  }


  /**
   * Gibt zu dem übergebenen Namen ein boolean zurück
   * @param f DBFactory
   * @param v String Name der gespeichert ist
   * @param dv boolean Wert, falls der Name nicht gespeichert ist
   * @return boolean zum übergebenen Namen
   * @throws Exception
   */
  public static boolean getBooleanValue(DBFactory f, String v,boolean dv) throws Exception {
    boolean ret = dv;
    SysPara p = get(f, v);
    if (p != null) {
      ret = p.getBooleanValue();
    }
    return ret;
  }

  /**
   * Gibt zu dem übergebenen Namen ein double zurück
   * @param f DBFactory
   * @param v String Name der gespeichert ist
   * @return double zum übergebenen Namen
   * @throws Exception
   */
  public static double getDoubleValue(DBFactory f, String v) throws Exception {
    double ret = 0;
    SysPara p = get(f, v);
    if (p != null) {
      ret = p.getDoubleValue();
    }
    return ret;
  }

  /**
   * getNew()
   * @return SysPara
   * @throws Exception
   */
  public DBObject getNew() throws Exception {
    SysPara p = null;
    try {
      p = new SysPara(getDBFactory());
    }
    catch (SQLException ex) {
      ex.printStackTrace();
    } catch (DBException ex1) {
      ex1.printStackTrace();
    }
    return p;
  }

  /**
   * Initialisation of object with the datas in the database (ResultSet)
   * @param rs ResultSet
   * @throws Exception
   */
  public synchronized void init(ResultSet rs) throws Exception {
    // Base columns are read first; the four value columns must exist under these names in every
    // SELECT that feeds this.
    super.init(rs);
    doubleValue = rs.getDouble("DoubleValue");
    stringValue = rs.getString("StringValue");
    intValue = rs.getInt("IntValue");
    booleanValue = rs.getBoolean("BooleanValue");
  }

  //INSERT
  static String insertStmnt =
      "INSERT INTO " + mainTable + " (" +
      mainTable + "ID,Name,Description,TimeStamp" +
      ",doubleValue,StringValue,IntValue,BooleanValue)" +
      " VALUES (?,?,?,?,?," +
      " ?,?,?)";

  /**
   * insert
   * @throws Exception
   * @return long
   */
  public long insert() throws Exception {
    String stmnt = insertStmnt;
    Object[] param = new Object[8];
    param[0] = id;
    param[1] = name;
    param[2] = description;
    // Insert stamps the current date, while update() writes the object's own timeStamp.
    param[3] = getCurrentDate();
    param[4] = new Double(doubleValue);
    param[5] = stringValue;
    // intValue is passed converted by getBigDeci, not as an Integer.
    param[6] = getBigDeci(intValue);
    param[7] = booleanValue;
    return executeInsert(stmnt, param);
  }

  //UPDATE
  static String updateStmnt =
      "UPDATE " + mainTable + " SET NAME=?,DESCRIPTION=?,TimeStamp=? " +
      ",doubleValue=?,StringValue=?,IntValue=?,BooleanValue=?" +
      " WHERE " + mainTable + "ID=?";

  /**
   * update
   * @throws Exception
   * @return int
   */
  public int update() throws Exception {
    String stmnt = updateStmnt;
    Object[] param = new Object[8];
    param[0] = name;
    param[1] = description;
    param[2] = new Date(timeStamp);
    param[3] = new Double(doubleValue);
    param[4] = stringValue;
    param[5] = getBigDeci(intValue);
    param[6] = booleanValue;
    // The id comes last because it binds the WHERE clause.
    param[7] = id;
    return executeUpdate(stmnt, param);
  }

  public static DBObjectList<SysPara> getAll(DBFactory factory) throws Exception {
    String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable;
    Object[] param = new Object[0];
    return factory.getSelect(SysPara.class, new SysPara(factory), stmnt, param);
  }

  public static DBObjectList getAll(DBFactory factory, String className) throws Exception {
    String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " Where ClassName=?";
    Object[] param = new Object[1];
    param[0] = className;
    return factory.getSelect(SysPara.class, new SysPara(factory), stmnt, param);
  }

  /**
   * Daten vom Objekt
   * @param factory DBFactory
   * @param pId long
   */
  public static SysPara get(DBFactory factory, long pId) throws Exception {
    String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable +
        " WHERE SysParaID=?";
    Object[] param = new Object[1];
    param[0] = new Long(pId);
    return (SysPara) factory.getSelectObject(new SysPara(factory), stmntGet, param);
  }

  /**
   * Lookup key used by all static setValue and get*Value helpers.
   */
  public static SysPara get(DBFactory factory, String pName) throws Exception {
    String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable +
        " WHERE  Name=?";
    Object[] param = new Object[1];
    param[0] = pName;
    return (SysPara) factory.getSelectObject(new SysPara(factory), stmntGet, param);
  }


  /**
   * subList
   * @return DBObjectList
   */
  public DBObjectList<DBObject> subList() {
    // Always replaces subList with a new empty list; SysPara has no children.
    subList = new DBObjectList<>();
    return subList;
  }

  public SysPara copy(DBFactory targetFactory) throws Exception {
    SysPara ret = new SysPara(targetFactory);
    // Base fields are copied by super.copy; the loop below only handles fields declared in
    // SysPara.
    super.copy(ret,targetFactory);
    Field[] f = SysPara.class.getDeclaredFields();
    Object object = null;
    for (int i = 0; i < f.length; i++) {
      // Primitive fields come back boxed from Field.get, so doubleValue, intValue and booleanValue
      // pass the instanceof test. A null stringValue fails it and stays at its default null in the
      // copy.
      object = f[i].get(this);
      if (!Modifier.isStatic(f[i].getModifiers())) {
        if (object instanceof String || object instanceof Integer ||
            object instanceof Long || object instanceof
            Boolean || object instanceof BigDecimal || object instanceof Double ||
            object instanceof Float) {
          f[i].set(ret, object);
        }
      }
    }
    // The copy is forced to insert into the target so it gets a new row rather than overwriting by
    // id.
    ret.setStoreActionInsertForCopy();
    ret.setDirty();
    return ret;
  }

  /**
   * Fills this Object with the data from the
   * JSONObject
   * @param j JSONObject
   * */
  public void init(JSONObject j){
    // Fields are assigned in order and any exception is only printed. On failure, earlier fields
    // hold the new values and later ones keep their old values.
    try{
      setStoreActionNotChecked(j.getIntNull("storeaction"));
      id = j.getLong("id");
      name = j.getString("name");
      description = j.getString("description");
      timeStamp = j.getDate("timestamp").getTime();
      doubleValue = j.getDoubleNull("doublevalue");
      stringValue = j.getStringNull("stringvalue");
      intValue = j.getIntNull("intvalue");
      booleanValue = j.getBooleanNull("booleanvalue");
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Returns the data of this
   * object as a JSONObject
   * @return JSONObject
   * */
  public JSONObject getJSON(){
    // Keys are lowercase and match those read by init(JSONObject); "dbobjecttype" is written but
    // not read back.
    JSONObject j = new JSONObject();
    try{
      j.put("dbobjecttype", getObjectType());
      j.put("storeaction", getStoreAction());
      j.put("id", getID());
      j.putNull("name", getName());
      j.putNull("description", getDescription());
      j.put("timestamp",new Date(getTimeStamp()));
      j.put("doublevalue",getDoubleValue());
      j.putNull("stringvalue",getStringValue());
      j.put("intvalue",getIntValue());
      j.put("booleanvalue",getBooleanValue());
    }catch(Exception e){
      e.printStackTrace();
    }
    return j;
  }

}
