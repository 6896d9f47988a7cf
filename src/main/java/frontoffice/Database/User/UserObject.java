/*
 * Links a user view to any other database object by storing that object's type number and id,
 * together with a sort position, an optional RRGGBB colour and three running sums. Rows of the
 * userobject table are read by init(ResultSet) and written by insert and update, whose parameter
 * arrays follow the column order of the static SQL strings; init(JSONObject) and getJSON carry the
 * same fields under JSON keys. The referenced object is not cached: getDBObject resolves it on
 * every call, and name, description, parent name and colour fall back to values derived from it.
 * The owning view is cached in iUserView and otherwise loaded from userViewID.
 */
package frontoffice.Database.User;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.TimeValueInterface;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Entry of a user view referencing a database object
 */
public class UserObject extends DBObject {

  final static long serialVersionUID = 8573108545628757460l;

  /**
   * Shared by all instances, so it is created on the first getKeyGenerator call with the factory
   * of whichever instance calls first.
   */
  protected static DBKeyGenerator keyGenerator = null;
  /**
   * Id of the owning view as read from the row; getUserView uses it when no view is cached.
   */
  protected long userViewID = 0;

  /**
   * Together with objectID this identifies the referenced object; the value is that object's
   * getObjectType number, as copied in setDBObject.
   */
  protected int objectTypeID = 0; 
  protected long objectID = 0; 
  
  /** cached user view, not stored in database */  
  protected UserView iUserView = null;
  
  /**
   * Primary sort key of both getAll queries, with ties broken by name.
   */
  protected int sortNo = 0;
  /**
   * Six hex digits RRGGBB as written by setColor; while null, getColor derives a colour from the
   * referenced object's medium.
   */
  protected String colorHex = null; 

  /**
   * Also forms the primary-key column name, "userobjectID", used in the insert and update
   * statements.
   */
  public static String mainTable = "userobject";

  /**
   * Builds an entry without a view; getUserView loads it later from userViewID.
   */
  public UserObject(DBFactory factory) throws Exception  {
    super(factory);
  }

  /**
   * Binds the entry to the view, caching it and taking its id as userViewID.
   */
  public UserObject(UserView report) throws Exception  {
    super(report.getDBFactory());
    iUserView = report;
    userViewID = readID(iUserView);
  }

  public DBKeyGenerator getKeyGenerator() {
    if (keyGenerator == null)
      keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
    return keyGenerator;
  } // keyGenerator

  /**
   * Type number of this class, written to JSON as "dbobjecttype".
   */
  public int getObjectType() {
    return 115;
  } // getObjectType

  /**
   * Looks the object up by objectTypeID and objectID on each call, so repeated calls repeat the
   * lookup.
   */
  public DBObject getDBObject() throws Exception {
    DBObject o = 
    DBObject.getDBObject(getDBFactory(), objectTypeID, objectID);
    return o;
  } // getDBObject

  /**
   * Copies type and id from the given object, marks the entry dirty and renames it to the object's
   * path name; if building the path throws, the exception is printed and the name stays as it was.
   */
  public void setDBObject(DBObject dbObject) {
    objectTypeID = dbObject.getObjectType();
    objectID = dbObject.getid();
    setDirty();
    if (dbObject != null)
      try {
        // Gives "device/channel" or "structure/source", or an empty string for any other type of
        // object.
        name = getPathName();
      } catch (Exception e) {
        e.printStackTrace();
      }
  } // setDBObject

  public int getSortNo() {
    return sortNo;
  }

  public void setSortNo(int sortNo) {
    this.sortNo = set(this.sortNo, sortNo);
  }

  public int getObjectTypeID() {
    return objectTypeID;
  }

  public void setObjectTypeID(int objectTypeID) {
    this.objectTypeID = set(this.objectTypeID, objectTypeID);
  }

  public long getObjectID() {
    return objectID;
  }

  public void setObjectID(long objectID) {
    this.objectID = set(this.objectID, objectID);
  }

  /**
   * Tries the stored hex first, then the medium's first colour, then a default by medium type.
   * Example: "00 FF 80" loses its spaces to "00FF80", giving red 0, green 255, blue 128;
   * characters beyond the sixth are ignored, and malformed hex prints the exception and falls
   * through to the medium.
   */
  public Color getColor() {
    Color ret = null;
    if (getColorHex() != null && getColorHex().length() > 5)
      try {
        String t = Toolbox.removeChar(getColorHex(), ' ');
        if (t != null) {
          t = t.trim();
          if (t.length() > 5) {
            int r = Integer.parseInt(t.substring(0, 2), 16);
            int g = Integer.parseInt(t.substring(2, 4), 16);
            int b = Integer.parseInt(t.substring(4, 6), 16);
            ret = new Color(r, g, b);
          
          }
        }
      } catch (NumberFormatException ex) {
        ex.printStackTrace();
      }
    try {
    // Only Channel, MeasurePos and StructureDataSource supply a medium; the colour derived from it
    // is written back with setColor and store(), so later calls find it in colorHex.
    if (ret == null && getDBObject() != null) {
      Medium medium = null;
      if (getDBObject() instanceof Channel) {
        medium = ((Channel)getDBObject()).getMedium();
        ret = medium.getColor(0);
      } else if (getDBObject() instanceof MeasurePos) {
        medium = ((MeasurePos)getDBObject()).getMedium();
        ret = medium.getColor(0);
      } else if (getDBObject() instanceof StructureDataSource) {
        medium = ((StructureDataSource)getDBObject()).getMedium();
        ret = medium.getColor(0);
      }
      // default colour by medium type
      if (ret == null && medium != null) {
        if (medium.getType() == Medium.WASSER)
          ret = Color.BLUE;
        else if (medium.getType() == Medium.GAS)
          ret = Color.YELLOW;
        else if (medium.getType() == Medium.GAS_KWH)
          ret = Color.YELLOW;
        else if (medium.getType() == Medium.MASSE)
          ret = Color.BLUE;
        else
          ret = Color.RED;
      }
      setColor(ret);
      store();
    }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  } // getColor

  /** converts 0-255 to hex from 00-FF */
  public String getHex(int v) {
    String ret = Integer.toHexString(v);
    ret = ret.toUpperCase();
    if (ret.length()<2) ret = "0"+ret;
    return ret;
  }

  /**
   * Example: Color(0, 255, 128) is stored as "00FF80", the form getColor parses back.
   */
  public void setColor(Color color) {
    String t = getHex(color.getRed())+getHex(color.getGreen())+
    getHex(color.getBlue());
    setColorHex(t);
  } // setColor

  public String getColorHex() {
    return colorHex;
  }

  public void setColorHex(String colorHex) {
    this.colorHex = setNullOK(this.colorHex, colorHex);
  }

  /**
   * Loads the view on the first call and caches it; if loading throws, the exception is printed,
   * null is returned and the next call tries again.
   */
  public UserView getUserView()  {
    if(iUserView == null)  {
      try {
      iUserView = UserView.get(getDBFactory(), userViewID);
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
    return iUserView;
  }

  public String getMainTable() {
    return mainTable;
  }

  /**
   * Returns an empty entry bound to the same view when one is cached; SQLException and DBException
   * are printed and null is returned.
   */
  public DBObject getNew() throws Exception {
    UserObject reportObject = null;
    try {
      if (iUserView != null)
        reportObject = new UserObject(iUserView);
      else
        reportObject = new UserObject(getDBFactory());
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (DBException e) {
      e.printStackTrace();
    }
    return reportObject;
  } // getNew

  /**
   * Column names here must match the userobject table; the sums are not columns and keep their
   * values.
   */
  public void init(ResultSet rs) throws Exception {
    super.init(rs);
    userViewID = rs.getLong("UserViewID");
    sortNo = rs.getInt("SortNo");
    objectTypeID = rs.getInt("ObjectTypeID");
    objectID = rs.getLong("ObjectID");
    colorHex = rs.getString("ColorHex");
  }

  /**
   * Nine placeholders in column order, filled by the parameter array in insert.
   */
  static String insertStmnt = "INSERT INTO "+UserObject.mainTable+
  " ("+UserObject.mainTable+"ID,Name,Description,TimeStamp"+
  ",UserViewID,ObjectTypeID,ObjectID,SortNo,ColorHex)"+
  " VALUES (?,?,?,?,?, ?,?,?,?)";

  public long insert() throws Exception  {
    String stmnt = insertStmnt;
    Object[] param = new Object[9];
    param[0] = id;
    param[1] = name;
    param[2] = description;
    // TimeStamp is set to the current date on insert.
    param[3] = getCurrentDate();
    // View id is computed by readID from the cached view and the stored userViewID.
    param[4] = readID(iUserView, userViewID);
    param[5] = new Integer(objectTypeID);
    param[6] = new Long(objectID);
    param[7] = new Integer(sortNo);
    param[8] = colorHex;
    return executeInsert(stmnt, param);
  } // insert

  /**
   * The id comes last because it fills the WHERE placeholder.
   */
  static String updateStmnt = "UPDATE "+UserObject.mainTable+" SET "+
  "NAME=?,DESCRIPTION=?,TimeStamp=? "+
  ",UserViewID=?,ObjectTypeID=?,ObjectID=?,SortNo=?,ColorHex=?"+
  " WHERE "+UserObject.mainTable+"ID=?";

  public int update() throws Exception {
    String stmnt = updateStmnt;
    Object[] param = new Object[9];
    param[0] = name;
    param[1] = description;
    // Update writes the existing timeStamp field, whereas insert writes the current date.
    param[2] = new Date(timeStamp);
    param[3] = readID(iUserView, userViewID);
    param[4] = new Integer(objectTypeID);
    param[5] = new Long(objectID);
    param[6] = new Integer(sortNo);
    param[7] = colorHex;
    param[8] = id;
    return executeUpdate(stmnt, param);
  } // update

  /**
   * Returns the view's entries ordered by sortno, then name; a prototype bound to the view is
   * passed to getSelect.
   */
  public static DBObjectList<UserObject> getAll(UserView userView) throws Exception {
    DBFactory factory = userView.getDBFactory();

    String stmnt = "SELECT * FROM " + factory.getSchema() + "."+mainTable+
    " where UserViewID=?"+ " order by sortno,name";

    Object[] param = new Object[1];
    param[0] = userView.getID();
    return factory.getSelect(UserObject.class, new UserObject(userView),
                             stmnt, param);
  } // getAll

  /**
   * Same as above, but limited to entries whose ObjectTypeID equals the given type number.
   */
  public static DBObjectList<UserObject> getAll(UserView userView,
      int dbObjectType) throws Exception {
    DBFactory factory = userView.getDBFactory();
    String stmnt = "SELECT * FROM " + factory.getSchema() + "."+mainTable+
    " where UserViewID=? and objecttypeid=?"+
    " order by sortNo,name";

    Object[] param = new Object[2];
    param[0] = userView.getID();
    param[1] = dbObjectType;
    return factory.getSelect(UserObject.class, new UserObject(userView),
                             stmnt, param);
  } // getAll

  /**
   * Looks an entry up by its primary key.
   */
  public static UserObject get(DBFactory factory, long pId) throws Exception {
    String stmntGet = "SELECT * FROM "+factory.getSchema()+
    "."+mainTable+ " WHERE UserObjectID=?";
    Object[] param = new Object[1];
    param[0] = new Long(pId);
    UserObject a = (UserObject) factory.getSelectObject(
        new UserObject(factory), stmntGet, param);
    return a;
  } // get

  /**
   * The name is compared with SQL LIKE, so % and _ in the argument act as wildcards.
   */
  public static UserObject find(DBFactory factory, String name) throws Exception {
    String stmntGet = "SELECT * FROM "+factory.getSchema()+
    "."+mainTable+ " WHERE name like ?";
    Object[] param = new Object[1];
    param[0] = name;
    return (UserObject) factory.getSelectObject(
        new UserObject(factory), stmntGet, param);
  }

  /**
   * Entries have no children: a new empty list is set and returned on every call.
   */
  public DBObjectList<DBObject> subList() {
    subList = new DBObjectList<DBObject>();
    return subList;
  }

  /**
   * Copies only the fields declared in UserObject whose value is a String, BigDecimal, byte[] or
   * boxed Integer, Long, Boolean, Double or Float. Field.get boxes primitives, so sortNo, objectID
   * and the sums are copied, while iUserView and null strings are not. The copy is then marked for
   * insertion and dirty.
   */
  public UserObject copy(DBFactory targetFactory) throws Exception {
    UserObject ret = new UserObject(targetFactory);
    super.copy(ret, targetFactory);
    // copy the simple-valued instance fields by reflection
    Field[] f = UserObject.class.getDeclaredFields();
    Object object = null;
    for(int i = 0; i < f.length; i++) {
      if(!Modifier.isStatic(f[i].getModifiers())) {
        object = f[i].get(this);
        if (object instanceof String
            || object instanceof java.lang.Integer
            || object instanceof java.lang.Long
            || object instanceof java.lang.Boolean
            || object instanceof BigDecimal
            || object instanceof java.lang.Double
            || object instanceof java.lang.Float
            || object instanceof byte[]
            )
            f[i].set(ret, object);
      }
    }
    ret.setStoreActionInsertForCopy();
    ret.setDirty();
    return ret;
  }

  /**
   * Names the container of the referenced object: the device of a channel, the structure of a data
   * source, the location of a device, the parent of a structure, or for a MeasurePos its
   * structure, else net, else address. It is an empty string when none applies or a lookup throws.
   */
  public String getParentName() {
    String ret = "";
    try {
      DBObject o = getDBObject();
      if(o != null) {
        if(o instanceof Channel)
          ret = ((Channel)o).getDevice().getName();
        else if(o instanceof StructureDataSource)
          ret = ((StructureDataSource)o).getStructure().getName();
        else if(o instanceof Device)
          ret = ((Device)o).getDeviceLocation().getName();
        else if(o instanceof Structure) {
          Structure s = (Structure)o;
          if(s.getParent() != null)
            ret = s.getParent().getName();
        } else if(o instanceof MeasurePos) {
          MeasurePos m = (MeasurePos)o;
          if (m.getStructure() != null)
            ret = m.getStructure().getName();
          else if (m.getNet() != null)
            ret = m.getNet().getName();
          else if (m.getAddress() != null)
            ret = m.getAddress().getName();
        }
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * Reads keys in order; if one fails, the exception is printed and fields read before it keep
   * their new values.
   */
  public void init(JSONObject j) {
    try {
      setStoreActionNotChecked(j.getIntNull("storeaction"));
      id = j.getLong("id");
      name = j.getString("name");
      description = j.getString("description");
      timeStamp = j.getDate("timestamp").getTime();
      // The view id travels under the key "reportid".
      userViewID = j.getLongNull("reportid");
      objectTypeID = j.getIntNull("objecttypeid");
      objectID = j.getLongNull("objectid");
      sortNo = j.getIntNull("sortno");
      colorHex = j.getStringNull("colorhex");
      sum1 = j.getDoubleNull("sum1");
      sum2 = j.getDoubleNull("sum2");
      sum3 = j.getDoubleNull("sum3");
    } catch(Exception e) {
      e.printStackTrace();
    }
  } // init

  /**
   * Returns the referenced object if it implements TimeValueInterface, otherwise null.
   */
  public TimeValueInterface getObject() throws Exception {
    if(getDBObject() instanceof TimeValueInterface)
      return (TimeValueInterface)getDBObject();
    return null;
  }

  /**
   * Not read or written by the SQL methods; the sums travel only through JSON and their setters.
   */
  double sum1 = 0;
  double sum2 = 0;
  double sum3 = 0;

  /**
   * Uses the same keys that init(JSONObject) reads, plus "dbobjecttype".
   */
  public JSONObject getJSON() {
    JSONObject j = new JSONObject();
    try {
      j.put("dbobjecttype", getObjectType());
      j.put("storeaction", getStoreAction());
      j.put("id", getID()) ;
      j.putNull("name", getName());
      j.putNull("description", getDescription());
      j.put("timestamp", new java.util.Date(getTimeStamp()));
      j.put("reportid", readID(iUserView, userViewID));
      j.put("objecttypeid", getObjectTypeID());
      j.put("objectid", getObjectID());
      j.put("sortno", getSortNo());
      j.put("colorhex", getColorHex());
      j.put("sum1", getSum1());
      j.put("sum2", getSum2());
      j.put("sum3", getSum3());
    } catch(Exception e) {
      e.printStackTrace();
    }
    return j;
  } // getJSON
 
  /**
   * Example: a channel "C1" on device "D1" gives "D1/C1"; other object types give an empty string.
   */
  public String getPathName() throws Exception {
    DBObject dbObject = getDBObject();
    String ret = "";
    if(dbObject instanceof Channel) {
      Channel channel = (Channel)dbObject;
      ret = channel.getDevice().getName()+"/"+channel.getName();
    } else if(dbObject instanceof StructureDataSource) {
      StructureDataSource structureDataSource = (StructureDataSource)dbObject;
      ret = structureDataSource.getStructure().getName()+"/"+structureDataSource.getName();
    }
    return ret;
  } // getPathName
  
  public double getSum1() {
    return sum1;
  }

  public void setSum1(double sum1) {
    this.sum1 = sum1;
  }
  
  public void setDescription(String description) {
    this.description = setNullOK(this.description, description);
  }

  /**
   * A blank stored description is replaced by the path name, and that value is also assigned to
   * the field, so insert or update write it after this getter has run.
   */
  public String getDescription() {
    description = super.getDescription();
    if(description == null || description.trim().length() == 0) {
      try {
      description = getPathName();
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
    return description;
  } // getDescription
  public double getSum2() {
    return sum2;
  }

  public void setSum2(double sum2) {
    this.sum2 = sum2;
  }

  public double getSum3() {
    return sum3;
  }

  public void setSum3(double sum3) {
    this.sum3 = sum3;
  }

} // UserObject
