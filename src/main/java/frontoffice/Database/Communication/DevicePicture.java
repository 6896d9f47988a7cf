/*
 * Stores a picture that belongs to a device in the devicepicture table, with its position, size,
 * type code, an optional link to a MeterData row and the image bytes. The bytes can come from an
 * array, a file, a result-set blob stream or JSON. init(ResultSet) does not read them, and getData
 * asks the factory to reload them while they are null. getOrCreateMeterData links a picture to a
 * meter reading at the picture's own timestamp, creating and storing the meter reading when
 * needed. Static queries load pictures by all, by device, by device plus type and time window, by
 * name pattern or by ID.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Meter.Meter;
import frontoffice.Database.Meter.MeterData;
import frontoffice.Database.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ImageIcon;

public class DevicePicture extends DBObject implements Serializable {
  static final long     serialVersionUID = 8014238123802433112L;

  public static String  mainTable        = "devicepicture";
  
  protected static DBKeyGenerator keyGenerator = null;

  //members
  protected int         posX             = 0;
  protected int         posY             = 0;
  protected int         width            = 0;
  protected int         height           = 0;
  /**
   * Image bytes. Null means not loaded, and getData then asks the factory to reload them.
   */
  protected byte[]      data             = null;
  /**
   * fillData sets pictureIn to the result set's blob stream and closes it after reading.
   */
  InputStream           pictureIn        = null;
  OutputStream          pictureOut       = null;

  protected long        deviceID         = 0L;
  Device                iDevice          = null;

  /**
   * Zero means no linked reading, and getMeterData queries only when this is positive.
   */
  protected long        meterDataID      = 0L;
  MeterData             iMeterData       = null;

  /**
   * Chooses which of the device's meters getOrCreateMeterData uses. Zero or less means no reading
   * is created.
   */
  int                   type             = 0;
  
  public DevicePicture(DBFactory f) throws Exception {
    super(f);
  }

  public DevicePicture(Device device) throws Exception {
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
    return 123;
  }

  @Override
  public String getMainTable() {
    return mainTable;
  }

  @Override
  public DBObject getNew() throws Exception {
    DevicePicture picture = null;
    try {
      if (iDevice != null) {
        picture = new DevicePicture(iDevice);
      }
      else {
        picture = new DevicePicture(getDBFactory());
      }
    }
    catch (SQLException e) {
      e.printStackTrace();
    }
    catch (DBException e) {
      e.printStackTrace();
    }
    return picture;
  }

  public Device getDevice() {
    if (iDevice == null) {
      try {
        iDevice = Device.get(getDBFactory(), deviceID);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    return iDevice;
  }

  /**
   * Truncates to whole seconds, e.g. 12:00:05.789 becomes 12:00:05.000. The row is marked dirty
   * even if the value is unchanged. The truncated value is what getOrCreateMeterData passes to
   * MeterData.get and setTimeStamp.
   */
  @Override
  public void setTimeStamp(long timeStamp) {
    setDirty();
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(timeStamp);
    c.set(Calendar.MILLISECOND, 0);
    this.timeStamp = c.getTimeInMillis();
  }

  public MeterData getMeterData() {
    if (iMeterData == null && meterDataID > 0) {
      try {
        iMeterData = MeterData.get(getDBFactory(), meterDataID);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    return iMeterData;
  }

  /**
   * Keeps meterDataID in step with the reference, resetting it to 0 on null, and always marks the
   * row dirty.
   */
  public void setMeterData(MeterData meterData) {
    iMeterData = meterData;
    if (iMeterData != null) {
      meterDataID = iMeterData.getid();
    }
    else {
      meterDataID = 0L;
    }
    setDirty();
  }

  /**
   * Unlike getMeterData, this queries even when meterDataID is 0. If no reading is found and type
   * is positive, it gets or creates the device's meter for that type and looks up a reading at
   * this picture's timestamp. If none exists, it creates one with type 0, stores it, records its
   * ID and stores this picture. A reading found by timestamp is cached, but meterDataID is left
   * unchanged. Exceptions are printed, and whatever was cached is returned.
   */
  public MeterData getOrCreateMeterData() {
    if (iMeterData == null) {
      try {
        iMeterData = MeterData.get(getDBFactory(), meterDataID);
        if (iMeterData == null && type > 0) {
          // MeterData not yet existing, get or create the meter
          Meter meter = getDevice().getOrCreateMeter(type);
          if (meter != null) {
            iMeterData = MeterData.get(meter, timeStamp);
            if (iMeterData == null) {
              // MeterData not yet existing, so create it
              iMeterData = meter.createMeterData();
              iMeterData.setTimeStamp(timeStamp);
              iMeterData.setType(0);
              iMeterData.store();
              meterDataID = iMeterData.getid();
              setDirty();
              // Storing here writes the new meterDataID at once, so this getter can write to the
              // database.
              store();
            }
          }
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    return iMeterData;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = set(this.type, type);
  }

  public int getPosX() {
    return posX;
  }
  
  public void setPosY(int posY) {
    this.posY = set(this.posY, posY);
  }
  
  public int getPosY() {
    return posY;
  }
  
  public void setWidth(int width) {
    this.width = set(this.width, width);
  }
  
  public int getWidth() {
    return width;
  }

  public void setHeight(int height) {
    this.height = set(this.height, height);
  }

  public int getHeight() {
    return height;
  }

  /**
   * Copies the array, so later changes to the caller's array do not reach this picture. A null
   * argument throws NullPointerException.
   */
  @Override
  public void setData(byte[] data) {
    this.data = new byte[data.length];
    System.arraycopy(data, 0, this.data, 0, data.length);
    setDirty();
  }

  /**
   * Reads the file in 8192-byte chunks and grows data to exactly pos + read on each chunk. E.g. a
   * 10000-byte file first gives an 8192-byte array, then a 10000-byte one. An empty file leaves
   * data as it was. IO errors are printed, and the row is still marked dirty.
   */
  public void setData(File dataFile) {
    FileInputStream io = null;

    byte[] buff = new byte[8192];
    byte[] bx = null;
    int pos = 0;
    int read = 0;

    try {
      io = new FileInputStream(dataFile);
      while ((read = io.read(buff)) > 0) {
        if (pos == 0) {
          data = new byte[read];
        }
        else if (data.length < pos + read) {
          bx = new byte[pos + read];
          System.arraycopy(data, 0, bx, 0, data.length);
          data = bx;
        }
        System.arraycopy(buff, 0, data, pos, read);
        pos += read;
      }
      io.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    setDirty();
  }

  /**
   * When the bytes are absent, the factory's reloadData is called first. If that fails or supplies
   * nothing, null is returned.
   */
  @Override
  public byte[] getData() {
    if (data == null) {
      try {
        getDBFactory().reloadData(this);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    return data;
  }

  /**
   * Reads the data column in 8192-byte chunks, growing the array to fit as setData(File) does. A
   * null stream leaves data unchanged, and errors are printed.
   */
  @Override
  public void fillData(ResultSet rs) {
    byte[] bx = null;
    int pos = 0;
    int read = 0;
    byte[] buff = new byte[8192];
    try {
      pictureIn = rs.getBinaryStream("data");
      if (pictureIn != null) {
        while ((read = pictureIn.read(buff)) > 0) {
          if (data == null) {
            data = new byte[read];
          }
          else if (data.length < pos + read) {
            bx = new byte[pos + read];
            System.arraycopy(data, 0, bx, 0, data.length);
            data = bx;
          }
          System.arraycopy(buff, 0, data, pos, read);
          pos += read;
        }
        pictureIn.close();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns null when there are no bytes or the array is empty. getData may trigger a reload
   * first.
   */
  public ImageIcon getImageIcon() {
    ImageIcon icon = null;
    if (getData() != null && data.length > 0) {
      icon = new ImageIcon(getData());
    }
    return icon;
  }

  /**
   * The data column is not read here. getData fetches the bytes on demand.
   */
  @Override
  public void init(ResultSet rs) throws Exception {
    super.init(rs);
    posX = rs.getInt("PosX");
    posY = rs.getInt("PosY");
    height = rs.getInt("Height");
    width = rs.getInt("Width");
    type = rs.getInt("type");
    deviceID = rs.getLong("DeviceID");
    meterDataID = rs.getLong("MeterDataID");
  }

  /**
   * The twelve columns follow the param order in insert, with the blob bound last.
   */
  static String insertStmnt = "INSERT INTO "+mainTable+" ("+mainTable+"ID,Name,Description,TimeStamp"
    +",PosX,PosY,Width,Height,DeviceID,MeterDataID,type,data)"
    +" VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?)";

  @Override
  public long insert() throws Exception {
    Object[] param = new Object[12];
    param[0] = id;
    param[1] = name;
    param[2] = description;
    param[3] = getCurrentDate();
    param[4] = posX;
    param[5] = posY;
    param[6] = width;
    param[7] = height;
    param[8] = readID(iDevice, deviceID);
    param[9] = readID(iMeterData, meterDataID);
    param[10] = type;
    // getData is used so that bytes not yet loaded are fetched before they are bound.
    param[11] = getData();
    return executeInsert(insertStmnt, param);
  }

  static String updateStmnt = "UPDATE "+mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? "
    +",PosX=?,PosY=?,Width=?,Height=?,DeviceID=?,MeterDataID=?,Type=?,data=? "
    +"WHERE "+mainTable+"ID=?";

  /**
   * param[11] holds the ID for the WHERE clause, after the eleven SET values.
   */
  @Override
  public int update() throws Exception {
    Object[] param = new Object[12];
    param[0] = name;
    param[1] = description;
    param[2] = new Date(timeStamp);
    param[3] = posX;
    param[4] = posY;
    param[5] = width;
    param[6] = height;
    param[7] = readID(iDevice, deviceID);
    param[8] = readID(iMeterData, meterDataID);
    param[9] = type;
    param[10] = getData();
    param[11] = id;
    return executeUpdate(updateStmnt, param);
  }

  static public DBObjectList<DevicePicture> getAll(DBFactory factory) throws Exception {
    DBObjectList<DevicePicture> lx = null;
    String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " order by name";
    Object[] param = new Object[0];
    lx = factory.getSelect(DevicePicture.class, new DevicePicture(factory), stmnt, param);
    return lx;
  }

  static public DBObjectList<DevicePicture> getAll(Device device) throws Exception {
    DBFactory factory = device.getDBFactory();
    String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where deviceid=? order by name";
    Object[] param = new Object[1];
    param[0] = device.getID();
    return factory.getSelect(DevicePicture.class, new DevicePicture(device), stmnt, param);
  }

  /**
   * The window is open at from and closed at till, so a picture stamped exactly at from is
   * excluded and one stamped at till is included. Rows come back oldest first.
   */
  static public DBObjectList<DevicePicture> getAll(Device device, int type, long from, long till) throws Exception {
    DBFactory factory = device.getDBFactory();
    String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where deviceid=? and type=? and timestamp>? and timestamp<=? order by timestamp";
    Object[] param = new Object[4];
    param[0] = device.getID();
    param[1] = type;
    param[2] = new Date(from);
    param[3] = new Date(till);
    return factory.getSelect(DevicePicture.class, new DevicePicture(device), stmnt, param);
  }

  /**
   * Matches with SQL LIKE, so % and _ in name act as wildcards. Returns whatever getSelectObject
   * yields for the match.
   */
  static public DevicePicture find(DBFactory factory, String name) throws Exception {
    String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE name like ?";
    Object[] param = new Object[1];
    param[0] = name;
    return (DevicePicture) factory.getSelectObject(new DevicePicture(factory), stmntGet, param);
  }

  static public DevicePicture get(DBFactory factory, long pId) throws Exception {
    String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE " + mainTable + "ID=?";
    Object[] param = new Object[1];
    param[0] = new Long(pId);
    return (DevicePicture) factory.getSelectObject(new DevicePicture(factory), stmntGet, param);
  }

  @Override
  public DBObjectList<DBObject> subList() {
    subList = new DBObjectList<DBObject>();
    return subList;
  }

  /**
   * Uses the same reflective copy as DevicePara. Strings, boxed ints and longs, and the data array
   * move over, so position, size, type and both IDs are copied, while iDevice, iMeterData and the
   * streams are not. The byte array is shared by the original and the copy, not cloned.
   */
  @SuppressWarnings("rawtypes")
  public DevicePicture copy(DBFactory targetFactory) throws Exception {
    DevicePicture ret = new DevicePicture(targetFactory);
    super.copy(ret, targetFactory);
    Field fields[] = DevicePicture.class.getDeclaredFields();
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
    ret.setStoreActionInsertForCopy();
    ret.setDirty();
    return ret;
  }

  /**
   * An exception stops every later assignment, so a bad data entry leaves deviceID, type and
   * meterDataID unset. The trace is printed.
   */
  @Override
  public void init(JSONObject j) {
    try {
      setStoreActionNotChecked(j.getIntNull("storeaction"));
      id = j.getLong("id");
      name = j.getString("name");
      description = j.getString("description");
      timeStamp = j.getDate("timestamp").getTime();
      posX = j.getIntNull("posx");
      posY = j.getIntNull("posy");
      width = j.getIntNull("width");
      height = j.getIntNull("height");
      data = j.getBinary("data");
      deviceID = j.getLongNull("deviceid");
      type = j.getIntNull("type");
      meterDataID = j.getLongNull("meterdataid");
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
      j.put("posx", getPosX());
      j.put("posy", getPosY());
      j.put("width", getWidth());
      j.put("height", getHeight());
      // getData may reload the bytes from the database before they are serialized.
      j.putNull("data", getData());
      j.put("deviceid", readID(iDevice, deviceID));
      j.put("meterdataid", readID(iMeterData, meterDataID));
      j.put("type", type);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return j;
  }
}
