/*
 * Maps a row of the dbuserfolder table, a path with a write flag tied to one user, to an object
 * loaded from a ResultSet or JSON. It is written back with static INSERT and UPDATE strings whose
 * placeholders follow the param arrays in insert and update. Static getAll, get and find build
 * schema-qualified SELECTs and pass them to DBFactory together with a fresh DBUserFolder. The user
 * is held both as a key and as a cached DBUser loaded on demand, and both go to readID whenever
 * the user column is written.
 */
package frontoffice.Database.Security;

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

public class DBUserFolder extends DBObject {
	static final long serialVersionUID = -2272259655456240415L;

	public static final int SPECIAL_ENERCO = 1;

  /**
   * Filled from the ResultSet or JSON; the DBUser constructor leaves it at 0 and relies on iDBUser
   * instead.
   */
  private long dbUserID = 0;
  private DBUser iDBUser = null;
  protected String path = "";
  boolean canWrite = false;

  /**
   * Static and shared by all folder instances, separate from DBProperty's generator, and built
   * with the factory of the first caller.
   */
  protected static DBKeyGenerator keyGenerator = null;

  public static String mainTable = "dbuserfolder";

  public DBUserFolder(DBFactory dbFactory) throws Exception {
    super(dbFactory);
  }

  public DBUserFolder(DBUser dbUser) throws Exception {
    super(dbUser.getDBFactory());
    // dbUserID is not set here, so getDBUser returns this cached user, and writes pass it to
    // readID alongside a key of 0.
    iDBUser = dbUser;
  }

  @Override
  public DBKeyGenerator getKeyGenerator() {
    if (keyGenerator == null) {
      keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
    }
    return keyGenerator;
  }

  public DBUser getDBUser() {
    if (iDBUser == null) {
      try {
        iDBUser = DBUser.get(getDBFactory(), dbUserID);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return iDBUser;
  }

  public void setDBUser(DBUser iDBUser) {
    // Changes only the cached user; dbUserID keeps its old value.
    this.iDBUser = set(this.iDBUser, iDBUser);
  }

  public boolean canWrite() {
    return canWrite;
  }

  public void setCanWrite(boolean b) {
    this.canWrite = set(this.canWrite, b);
  }

  @Override
  public String getMainTable() {
    return mainTable;
  }

  @Override
  public DBObject getNew() throws Exception {
    DBUserFolder dbUserFolder = null;
    try {
      // The new folder keeps the same user when this one has it cached; otherwise it is bound only
      // to the factory.
      if (iDBUser == null) {
        dbUserFolder = new DBUserFolder(getDBFactory());
      } else {
        dbUserFolder = new DBUserFolder(iDBUser);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (DBException e) {
      e.printStackTrace();
    }
    return dbUserFolder;
  }

  @Override
  public int getObjectType() {
    // Fixed type code for folder records.
    return 57;
  }

  @Override
  public void init(ResultSet rs) throws Exception {
    super.init(rs);
    dbUserID = rs.getLong("DBUserID");
    // getString yields null for a NULL column, which replaces the empty default.
    path = rs.getString("Path");
    canWrite = rs.getBoolean("CanWrite");

  }

  /**
   * Built once at class load; the seven placeholders match insert's param array, and the key
   * column is dbuserfolderID.
   */
  static String insertStmnt = new StringBuilder("INSERT INTO ").append(mainTable)
      .append(" (").append(mainTable).append("ID,Name,Description,TimeStamp")
      .append(",DBUserID,Path,CanWrite)").append(" VALUES (?,?,?,?,?, ?,?)").toString();

  @Override
  public long insert() throws Exception {
    String stmnt = insertStmnt;
    Object[] param = new Object[7];

    param[0] = id;
    param[1] = name;
    param[2] = description;
    // Insert stamps the current date; update keeps the loaded timeStamp.
    param[3] = getCurrentDate();
    param[4] = readID(iDBUser, dbUserID);
    param[5] = path;
    param[6] = new Boolean(canWrite);

    return executeInsert(stmnt, param);
  }

  public static DBObjectList<DBUserFolder> getAll(DBFactory dbFactory) throws Exception {
    String stmnt = new StringBuilder("SELECT * FROM ").append(dbFactory.getSchema())
        .append(".").append(mainTable).toString();
    Object[] param = new Object[0];
    return dbFactory.getSelect(DBUserFolder.class, new DBUserFolder(dbFactory), stmnt, param);
  }

  public static DBObjectList<DBUserFolder> getAll(DBUser dbUser) throws Exception {
    DBFactory dbFactory = dbUser.getDBFactory();
    String stmnt = new StringBuilder("SELECT * FROM ").append(dbFactory.getSchema())
        .append(".").append(mainTable).append(" where dbuserid=?").toString();
    Object[] param = new Object[1];
    param[0] = dbUser.getID();
    return dbFactory
        .getSelect(DBUserFolder.class, new DBUserFolder(dbUser), stmnt, param);
  }

  static String updateStmnt = new StringBuilder("UPDATE ").append(mainTable)
      .append(" SET NAME=?,DESCRIPTION=?,TimeStamp=? ")
      .append(",DBUserID=?,Path=?,").append("CanWrite=?").append(" WHERE ")
      .append(mainTable).append("ID=?").toString();

  @Override
  public int update() throws Exception {
    String stmnt = updateStmnt;
    Object[] param = new Object[7];

    param[0] = name;
    param[1] = description;
    param[2] = new Date(timeStamp);
    param[3] = readID(iDBUser, dbUserID);
    param[4] = path;
    param[5] = new Boolean(canWrite);

    // The key is bound last for the WHERE clause.
    param[6] = id;

    return executeUpdate(stmnt, param);
  }

  public static DBUserFolder get(DBFactory dbFactory, long pId) throws Exception {
    String stmntGet = new StringBuilder("SELECT * FROM ").append(dbFactory.getSchema())
        .append(".").append(mainTable).append(" WHERE DBUserFolderID=?").toString();
    Object[] param = new Object[1];
    param[0] = new Long(pId);
    return (DBUserFolder) dbFactory.getSelectObject(new DBUserFolder(dbFactory),
        stmntGet, param);
  }

  public static DBUserFolder find(DBFactory dbFactory, String name) throws Exception {
    String stmntGet = new StringBuilder("SELECT * FROM ").append(dbFactory.getSchema())
        .append(".").append(mainTable).append(" WHERE upper(name) like upper(?)")
        .toString();
    Object[] param = new Object[1];
    param[0] = name;
    return (DBUserFolder) dbFactory.getSelectObject(new DBUserFolder(dbFactory),
        stmntGet, param);
  }

  @Override
  public DBObjectList<DBObject> subList() {
    // Each call returns a fresh empty list, so folders report no children.
    super.subList = new DBObjectList<DBObject>();
    return super.subList;
  }

  @Override
  public void store() throws Exception {
    // Adds nothing to the base store.
    super.store();
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = set(this.path, path);
  }

  /**
   * Same reflective copy as in DBProperty: non-static fields whose values are a String, a Boolean
   * or a boxed number are transferred. So dbUserID, path and canWrite move but iDBUser does not,
   * and a null path leaves the target at its empty default. The copy is flagged for insert and as
   * dirty.
   */
  public DBUserFolder copy(DBFactory targetFactory) throws Exception {
    DBUserFolder ret = new DBUserFolder(targetFactory);
    super.copy(ret, targetFactory);
    Field[] fields = DBUserFolder.class.getDeclaredFields();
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
      // On any exception the remaining keys are skipped and the trace is printed, leaving a partly
      // filled object.
      this.setStoreActionNotChecked(j.getIntNull("storeaction"));
      this.id = j.getLong("id");
      this.name = j.getString("name");
      this.description = j.getString("description");
      this.timeStamp = j.getDate("timestamp").getTime();

      this.dbUserID = j.getLongNull("dbuserid");
      this.path = j.getStringNull("path");
      this.canWrite = j.getBooleanNull("canwrite");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public JSONObject getJSON() {
    JSONObject j = new JSONObject();
    try {
      j.put("dbobjecttype", this.getObjectType());
      j.put("storeaction", this.getStoreAction());
      j.put("id", this.getID());
      j.putNull("name", this.getName());
      j.putNull("description", this.getDescription());
      j.put("timestamp", new Date(this.getTimeStamp()));

      // The user key is resolved the same way as in insert and update.
      j.put("dbuserid", readID(iDBUser, dbUserID));
      j.putNull("path", this.getPath());
      j.put("canwrite", this.canWrite);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return j;
  }

}
