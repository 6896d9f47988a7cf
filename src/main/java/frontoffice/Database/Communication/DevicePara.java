/*
 * Persists one named parameter of a Device as a row in the devicepara table. The value is kept as
 * text, with a numeric type code that records which setValue overload wrote it. The owning device
 * is held both as a lazily loaded reference and as its ID, and readID resolves the key from the
 * two when rows are inserted or updated or JSON is built. Rows are read through init(ResultSet) by
 * the static get and getAll queries, or through init(JSONObject). getJSON writes the same keys
 * back out, and copy clones the plain fields into another factory.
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

public class DevicePara extends DBObject implements Serializable {
  static final long         serialVersionUID = 8004738702882133112L;
  
  public static String      mainTable        = "devicepara";

  //references
  private Device            iDevice          = null;
  /**
   * Foreign key of the owning device. The constructor and setDevice keep it in step with iDevice,
   * and getDevice uses it to load the device when the reference is null.
   */
  private long              deviceID         = 0L;

  /**
   * Shared by every DevicePara instance and created on the first getKeyGenerator call, using the
   * factory of whichever instance calls first.
   */
  protected static DBKeyGenerator keyGenerator = null;

  private String            value            = null;
  /**
   * Type code of value: 0 string, 1 int, 2 long, 3 double, 4 boolean. Each setValue overload sets
   * its own code, and getTypeText gives the code its name.
   */
  int                       type             = 0;

  public DevicePara(DBFactory f) throws Exception {
    super(f);
  }

  public DevicePara(Device device) throws Exception {
    super(device.getDBFactory());
    iDevice = device;
    deviceID = readID(iDevice);
  }

  @Override
  public DBKeyGenerator getKeyGenerator() {
    if (keyGenerator == null) {
      keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
    }
    return keyGenerator;
  }

  @Override
  public int getObjectType() {
    return 46;
  }

  /**
   * Also adds this parameter to the device's deviceParas list unless it is already there, so the
   * in-memory list matches the link. A null device clears the link and skips the list. Exceptions
   * from the list access are printed and swallowed.
   */
  public void setDevice(Device device) {
    iDevice = device;
    deviceID = readID(iDevice);
    try {
      if (iDevice != null && !iDevice.deviceParas().contains(this)) {
        iDevice.deviceParas().add(this);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = set(this.type, type);
  }

  /**
   * Codes outside 0..4 fall through to their decimal text, e.g. type 7 gives "7".
   */
  public String getTypeText() {
    String ret = "" + type;
    if (type == 0) {
      ret = "string";
    }
    else if (type == 1) {
      ret = "int";
    }
    else if (type == 2) {
      ret = "long";
    }
    else if (type == 3) {
      ret = "double";
    }
    else if (type == 4) {
      ret = "boolean";
    }
    return ret;
  }

  public String getValue() {
    return value;
  }

  /**
   * Each overload stores the value as text and overwrites type with its own code, assigning type
   * directly rather than through set(). E.g. setValue(2.5) stores "2.5" with type 3.
   */
  public void setValue(String value) {
    this.value = set(this.value, value);
    type = 0;
  }

  public void setValue(int value) {
    this.value = set(this.value, "" + value);
    type = 1;
  }

  public void setValue(long value) {
    this.value = set(this.value, "" + value);
    type = 2;
  }

  public void setValue(double value) {
    this.value = set(this.value, "" + value);
    type = 3;
  }

  public void setValue(boolean value) {
    this.value = set(this.value, "" + value);
    type = 4;
  }

  /**
   * Loads the device by deviceID on first access and caches it. If the load fails, the trace is
   * printed and null is returned, so a later call tries again.
   */
  public Device getDevice() {
    if (iDevice == null) {
      try {
        iDevice = Device.get(getDBFactory(), deviceID);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return iDevice;
  }

  @Override
  public String getMainTable() {
    return mainTable;
  }

  @Override
  public DBObject getNew() throws Exception {
    DevicePara devicePara = null;
    try {
      if (iDevice != null) {
        devicePara = new DevicePara(iDevice);
      }
      else {
        devicePara = new DevicePara(getDBFactory());
      }
    }
    catch (SQLException e) {
      e.printStackTrace();
    }
    catch (DBException e) {
      e.printStackTrace();
    }
    return devicePara;
  }

  @Override
  public void init(ResultSet rs) throws Exception {
    super.init(rs);
    deviceID = rs.getLong("DeviceID");
    value = rs.getString("Value");
    type = rs.getInt("Type");
  }
  
  /**
   * Column order must match the param array in insert: ID, name, description, timestamp, device
   * ID, value, type.
   */
  static String insertStmnt = "INSERT INTO "+mainTable+" ("+mainTable+"ID,Name,Description,TimeStamp"
    +",DeviceID,Value,Type)"
    +" VALUES (?,?,?,?,?,?,?)";

  @Override
  public long insert() throws Exception {
    String stmnt = insertStmnt;
    Object[] param = new Object[7];
    param[0] = id;
    param[1] = name;
    param[2] = description;
    // Insert stamps the current date, while update writes the object's own timeStamp field.
    param[3] = getCurrentDate();
    param[4] = readID(iDevice, deviceID);
    param[5] = value;
    param[6] = type;
    return executeInsert(stmnt, param);
  }

  /**
   * The WHERE key comes last, so id goes in param[6] after the six SET values.
   */
  static String updateStmnt = "UPDATE "+mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? "
    +",DeviceID=?,Value=?,Type=?"
    +" WHERE "+mainTable+"ID=?";

  @Override
  public int update() throws Exception {
    String stmnt = updateStmnt;
    Object[] param = new Object[7];
    param[0] = name;
    param[1] = description;
    param[2] = new Date(timeStamp);
    param[3] = readID(iDevice, deviceID);
    param[4] = value;
    param[5] = type;
    param[6] = id;
    return executeUpdate(stmnt, param);
  }

  /**
   * Binds the device's ID and sorts by name, passing the factory a template instance built on the
   * same device.
   */
  static public DBObjectList<DevicePara> getAll(Device device) throws Exception {
    DBFactory      factory = device.getDBFactory();
    
    String         stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " Where DeviceID=? order by name";
    
    Object[]       param= new Object[1];
                   param[0] = device.getID();
    
    DBObjectList<DevicePara> l   = factory.getSelect(DevicePara.class, new DevicePara(device), stmnt, param);
    return l;
  }

  static public DevicePara get(DBFactory factory, long pId) throws Exception {
    String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE DeviceParaID=?";
    Object[] param = new Object[1];
    param[0] = new Long(pId);
    return (DevicePara) factory.getSelectObject(new DevicePara(factory), stmntGet, param);
  }

  @Override
  public DBObjectList<DBObject> subList() {
    // Each call replaces subList with a fresh empty list, so parameters report no children.
    subList = new DBObjectList<DBObject>();
    return subList;
  }

  @SuppressWarnings("rawtypes")
  public DevicePara copy(DBFactory targetFactory) throws Exception {
    DevicePara ret = new DevicePara(targetFactory);
    super.copy(ret, targetFactory);
    // Reflection copies only the non-static fields declared here whose values are strings, boxed
    // numbers, booleans or byte arrays. So value, the boxed type and deviceID move over, while the
    // iDevice reference stays null in the copy. Inherited state is handled by super.copy.
    Field fields[] = DevicePara.class.getDeclaredFields();
    Object fieldValue = null;
    for (int i = 0; i < fields.length; i++) {
      if (!Modifier.isStatic(fields[i].getModifiers())) {
        fieldValue = fields[i].get(this);
        if (fieldValue instanceof String ||
            fieldValue instanceof Integer ||
            fieldValue instanceof Long ||
            fieldValue instanceof Boolean ||
            fieldValue instanceof BigDecimal ||
            fieldValue instanceof Double ||
            fieldValue instanceof Float ||
            fieldValue instanceof byte[]) {
          fields[i].set(ret, fieldValue);
        }
      }
    }
    // The copy is flagged with the insert-for-copy store action and marked dirty.
    ret.setStoreActionInsertForCopy();
    ret.setDirty();
    return ret;
  }

  @Override
  public void init(JSONObject j) {
    try {
      // A missing or malformed key stops all later assignments. The exception is printed, and any
      // fields already assigned keep their new values.
      setStoreActionNotChecked(j.getIntNull("storeaction"));
      id = j.getLong("id");
      name = j.getString("name");
      description = j.getString("description");
      timeStamp = j.getDate("timestamp").getTime();
      deviceID = j.getLongNull("deviceid");
      value = j.getStringNull("value");
      type = j.getIntNull("type");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public JSONObject getJSON() {
    JSONObject j = new JSONObject();
    try {
      j.put("dbobjecttype", getObjectType());
      j.put("storeaction", getStoreAction());
      j.put("id", getID());
      j.putNull("name", getName());
      j.putNull("description", getDescription());
      j.put("timestamp", new Date(getTimeStamp()));
      // The device key is resolved through readID, as in insert and update.
      j.put("deviceid", readID(iDevice, deviceID));
      j.putNull("value", getValue());
      j.put("type", getType());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return j;
  }
}
