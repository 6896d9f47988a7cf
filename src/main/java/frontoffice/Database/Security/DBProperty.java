/*
 * Maps one row of the dbproperty table to an object that can be loaded from a ResultSet or JSON
 * and written back; the row holds read/write flags for a user on a target object, identified by an
 * object type and object ID. Static finders build schema-qualified SELECT statements and pass
 * them, with parameter arrays, to DBFactory. insert and update bind fields in the order of their
 * static SQL strings. When built from a DBUser and a DBRightObject, storing the property also asks
 * that right object to reinitialise its rights, and delete removes every row for one right object.
 */
package frontoffice.Database.Security;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBRightObject;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class DBProperty extends DBObject {

  static final long				serialVersionUID				= 5500538244252810635L;

  /**
   * Owning user's key, set by the user-taking constructors and by both init methods; getDBUser
   * uses it to load the user on demand.
   */
  protected long					dbUserID												= 0;
  /**
   * Cached user; it stays null after loading from a ResultSet or JSON until getDBUser fetches it.
   */
  private DBUser					iDBUser												= null;
  /**
   * Type code of the object the flags apply to, not this record's own type, which getObjectType
   * returns.
   */
  protected int						objectType											= 0;
  protected long					objectID												= 0;
  protected boolean				canRead												= false;
  protected boolean				canWrite												= false;

  /**
   * Shared by every DBProperty instance: the first getKeyGenerator call creates it with that
   * instance's factory.
   */
  protected static DBKeyGenerator	keyGenerator	= null;

  public static String				mainTable	= "dbproperty";

  /**
   * Set only by the constructor taking a DBRightObject; store uses it to refresh that object's
   * rights, and copy does not carry it over.
   */
  private DBRightObject				dbRightObject										= null;

  public DBProperty(DBFactory dbFactory) throws Exception {
    super(dbFactory);
  }

  public DBProperty(DBUser dbUser) throws Exception {
    super(dbUser.getDBFactory());
    iDBUser = dbUser;
    dbUserID = readID(dbUser);
  }

  public DBProperty(DBUser dbUser, DBRightObject rightObject) throws Exception {
    super(dbUser.getDBFactory());
    iDBUser = dbUser;
    dbUserID = readID(dbUser);
    objectType = rightObject.getObjectType();
    dbRightObject = rightObject;
    objectID = rightObject.getid();
  }

  @Override
  public DBKeyGenerator getKeyGenerator() {
    // Later instances reuse this generator even when they hold a different factory.
    if (keyGenerator == null) {
      keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
    }
    return keyGenerator;
  }

  public DBUser getDBUser() {
    // Loads the user by dbUserID on first use. If the lookup throws, the trace is printed and null
    // is returned; because iDBUser stays null, the next call tries again.
    if (iDBUser == null) {
      try {
        iDBUser = DBUser.get(getDBFactory(), dbUserID);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return iDBUser;
  }

  @Override
  public int getObjectType() {
    // Fixed type code for DBProperty records themselves; the target's type is held in objectType.
    return 121;
  }

  public int getSourceObjectType() {
    return this.objectType;
  }

  public void setSourceObjectType(int _objectType) {
    this.objectType = set(this.objectType, _objectType);
  }

  public long getSourceObjectID() {
    return this.objectID;
  }

  public void setSourceObjectID(long id) {
    this.objectID = set(this.objectID, id);
  }

  public boolean canRead() {
    return this.canRead;
  }

  public void setRead(boolean b) {
    this.canRead = set(this.canRead, b);
  }

  public boolean canWrite() {
    return this.canWrite;
  }

  public void setWrite(boolean b) {
    this.canWrite = set(this.canWrite, b);
  }

  @Override
  public String getMainTable() {
    return mainTable;
  }

  @Override
  public DBObject getNew() throws Exception {
    // Returns a blank instance bound to the same factory. The result is null only if construction
    // throws SQLException or DBException, which are printed; other exceptions propagate.
    DBProperty dbProperty = null;
    try {
      if (iDBUser == null) {
        dbProperty = new DBProperty(getDBFactory());
      } else {
        dbProperty = new DBProperty(getDBFactory());
      }
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (DBException e) {
      e.printStackTrace();
    }
    return dbProperty;
  }

  @Override
  public void init(ResultSet rs) throws Exception {
    // Base fields are read first. Every column named below must be present in the result set,
    // since ResultSet getters throw SQLException for unknown labels.
    super.init(rs);
    this.dbUserID = rs.getLong("DBUserID");
    this.objectType = rs.getInt("ObjectType");
    this.objectID = rs.getLong("ObjectID");
    this.canRead = rs.getBoolean("CanRead");
    this.canWrite = rs.getBoolean("CanWrite");
  }

  /**
   * Built once at class load from mainTable, which is declared above and so is already set;
   * reassigning mainTable later does not change this text. The key column is the table name plus
   * ID, e.g. dbpropertyID, and the nine placeholders follow the param order in insert.
   */
  static String	insertStmnt					= new StringBuilder("INSERT INTO ").append(mainTable).append(" (").append(mainTable)
  .append("ID,Name,Description,TimeStamp").append(",DBUserID,ObjectType,ObjectID,CanRead,CanWrite)")
  .append(" VALUES (?,?,?,?,?, ?,?,?,?)").toString();

  @Override
  public long insert() throws Exception {
    String stmnt = insertStmnt;
    Object[] param = new Object[9];

    param[0] = id;
    param[1] = name;
    param[2] = description;
    // Insert stamps the current date, whereas update writes back the stored timeStamp.
    param[3] = getCurrentDate();
    // readID receives both the cached user and the stored key to fill the DBUserID column.
    param[4] = readID(iDBUser, dbUserID);
    param[5] = objectType;
    param[6] = objectID;
    param[7] = canRead;
    param[8] = canWrite;

    return executeInsert(stmnt, param);
  }

  /**
   * Same construction as insertStmnt: the key column is dbpropertyID and is bound last.
   */
  static String	updateStmnt				= new StringBuilder("UPDATE ").append(mainTable)
  .append(" SET NAME=?,DESCRIPTION=?,TimeStamp=? ")
  .append(",DBUserID=?,ObjectType=?,ObjectID=?,CanRead=?,CanWrite=?").append(" WHERE ")
  .append(mainTable).append("ID=?").toString();

  @Override
  public int update() throws Exception {
    String stmnt = updateStmnt;
    Object[] param = new Object[9];

    param[0] = name;
    param[1] = description;
    param[2] = new Date(timeStamp);
    param[3] = readID(iDBUser, dbUserID);
    param[4] = objectType;
    param[5] = objectID;
    param[6] = canRead;
    param[7] = canWrite;

    // The key goes last to match the WHERE placeholder that follows the eight SET values.
    param[8] = id;

    return executeUpdate(stmnt, param);
  }

  /**
   * Removes every property row for the given right object, whichever user it belongs to. The table
   * name is written literally rather than taken from mainTable, qualified by the factory schema;
   * the row count comes from executeUpdate.
   */
  public static int delete(DBRightObject rightObject) throws Exception, SQLException {
    String deleteStmnt = new StringBuilder("DELETE FROM ").append(rightObject.getDBFactory().getSchema())
    .append(".dbproperty").append(" WHERE  ObjectType=?").append(" and ObjectID=?").toString();
    Object[] param = new Object[2];
    param[0] = rightObject.getObjectType();
    param[1] = rightObject.getID();
    return rightObject.getDBFactory().executeUpdate(deleteStmnt, param);
  }

  /* ***************************************** GET ********************************** */

  public static DBObjectList<DBProperty> getAll(DBFactory dbFactory) throws Exception {
    // No WHERE clause, so every row in the schema's table is returned.
    String stmnt = new StringBuilder("SELECT * FROM ").append(dbFactory.getSchema()).append(".")
    .append(mainTable).toString();
    Object[] param = new Object[0];
    return dbFactory.getSelect(DBProperty.class, new DBProperty(dbFactory), stmnt, param);
  }

  public static DBObjectList<DBProperty> getAll(DBUser dbUser) throws Exception {
    DBFactory dbFactory = dbUser.getDBFactory();
    String stmnt = new StringBuilder("SELECT * FROM ").append(dbFactory.getSchema()).append(".")
    .append(mainTable).append(" where dbUserID=?").toString();
    Object[] param = new Object[1];
    param[0] = dbUser.getID();
    return dbFactory.getSelect(DBProperty.class, new DBProperty(dbUser), stmnt, param);
  }

  public static DBObjectList<DBProperty> getAll(DBRightObject rightObject) throws Exception {
    DBFactory dbFactory = rightObject.getDBFactory();
    String stmnt = new StringBuilder("SELECT * FROM ").append(dbFactory.getSchema()).append(".")
    .append(mainTable).append(" where ObjectType=?").append(" and ObjectID=?").toString();
    Object[] param = new Object[2];
    param[0] = rightObject.getObjectType();
    param[1] = rightObject.getID();
    return dbFactory.getSelect(DBProperty.class, new DBProperty(dbFactory), stmnt, param);
  }

  /**
   * Narrows to one user, one object type and one object ID; the three params line up with the
   * three placeholders in that order.
   */
  public static DBProperty get(DBUser dbUser, DBRightObject rightObject) throws Exception {
    DBFactory dbFactory = dbUser.getDBFactory();
    String stmnt = new StringBuilder("SELECT * FROM ").append(dbFactory.getSchema()).append(".")
    .append(mainTable).append(" where dbuserid=? and ObjectType=?").append(" and ObjectID=?")
    .toString();
    Object[] param = new Object[3];
    param[0] = dbUser.getID();
    param[1] = rightObject.getObjectType();
    param[2] = rightObject.getID();
    return (DBProperty) dbFactory.getSelectObject(new DBProperty(dbFactory), stmnt, param);
  }

  public static DBProperty get(DBFactory dbFactory, long pId) throws Exception {
    String stmntGet = new StringBuilder("SELECT * FROM ").append(dbFactory.getSchema())
    .append(".").append(mainTable).append(" WHERE DBPropertyID=?").toString();
    Object[] param = new Object[1];
    param[0] = new Long(pId);
    return (DBProperty) dbFactory
    .getSelectObject(new DBProperty(dbFactory), stmntGet, param);
  }

  /**
   * Case-insensitive LIKE match, so a caller may pass wildcards such as % in name.
   */
  public static DBProperty find(DBFactory dbFactory, String name) throws Exception {
    String stmntGet = new StringBuilder("SELECT * FROM ").append(dbFactory.getSchema()).append(".")
    .append(mainTable).append(" WHERE upper(name) like upper(?)").toString();
    Object[] param = new Object[1];
    param[0] = name;
    return (DBProperty) dbFactory
    .getSelectObject(new DBProperty(dbFactory), stmntGet, param);
  }

  @Override
  public DBObjectList<DBObject> subList() {
    // Each call replaces the inherited list with a new empty one, so a property reports no
    // children.
    super.subList = new DBObjectList<DBObject>();
    return super.subList;
  }

  @Override
  public void store() throws Exception {
    // Rights are refreshed only after the base store has run, and only for instances built with a
    // right object.
    super.store();
    if (dbRightObject != null) {
      dbRightObject.initRight();
    }
  }

  /**
   * Reflects over fields declared in DBProperty only. A non-static field is copied when its
   * current value, boxed by Field.get, is a String, Integer, Long, Boolean, BigDecimal, Double or
   * Float. So dbUserID, objectType, objectID, canRead and canWrite transfer, while iDBUser,
   * dbRightObject and any null value do not. The result is marked for insert and as dirty.
   */
  public DBProperty copy(DBFactory targetFactory) throws Exception {
    DBProperty ret = new DBProperty(targetFactory);
    super.copy(ret, targetFactory);
    Field[] fields = DBProperty.class.getDeclaredFields();
    Object value = null;
    for (int i = 0; i < fields.length; i++) {
      value = fields[i].get(this);
      if (!Modifier.isStatic(fields[i].getModifiers())
      && (value instanceof String || value instanceof Integer || value instanceof Long
      || value instanceof Boolean || value instanceof BigDecimal
      || value instanceof Double || value instanceof Float)) {
        fields[i].set(ret, value);
      }
    }
    ret.setStoreActionInsertForCopy();
    ret.setDirty();
    return ret;
  }

  /* ********************************* JSON **************************** */

  @Override
  public void init(JSONObject j) {
    try {
      // Any exception stops reading and is printed, so fields assigned before the failing key keep
      // their new values and the rest keep their old ones.
      this.setStoreActionNotChecked(j.getIntNull("storeaction"));
      this.id = j.getLong("id");
      this.name = j.getString("name");
      this.description = j.getString("description");
      this.timeStamp = j.getDate("timestamp").getTime();

      this.dbUserID = j.getLongNull("dbuserid");
      this.objectType = j.getIntNull("objecttype");
      this.objectID = j.getLongNull("objectid");

      this.canRead = j.getBooleanNull("canread");
      this.canWrite = j.getBooleanNull("canwrite");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public JSONObject getJSON() {
    JSONObject j = new JSONObject();
    try {
      // dbobjecttype is written for readers of this JSON; init(JSONObject) does not read it back.
      j.put("dbobjecttype", this.getObjectType());
      j.put("storeaction", this.getStoreAction());
      j.put("id", this.getID());
      j.putNull("name", this.getName());
      j.putNull("description", this.getDescription());
      j.put("timestamp", new Date(this.getTimeStamp()));

      // The user key is resolved the same way as in insert and update.
      j.put("dbuserid", readID(iDBUser, dbUserID));

      j.put("objecttype", this.getSourceObjectType());
      j.put("objectid", this.getSourceObjectID());
      j.put("canread", this.canRead);
      j.put("canwrite", this.canWrite);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return j;
  }

}
