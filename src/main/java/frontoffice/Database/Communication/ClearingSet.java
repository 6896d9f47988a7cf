/*
 * Represents a row of the clearingset table: one device's year and month with a name and
 * description, owning a list of ClearingData entries. The static get and getAll queries fill each
 * object in init(ResultSet), which loads the Device when none is held. insert and update write the
 * row back with getCurrentDate() as the timestamp. clearingDatas() loads the children lazily and
 * caches them in clearingDataList; createClearingData adds to that list, getClearingData searches
 * it by obis and subList hands it on. delete removes old sets by timestamp, while getJSON,
 * init(JSONObject) and copy move the plain values.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;

public class ClearingSet extends DBObject implements Serializable
{
  static final long serialVersionUID = -368441643194025785L;




  /**
   * Cache of child entries, null until clearingDatas() first runs. After that it is not reloaded,
   * so only entries added through createClearingData join it.
   */
  private DBObjectList<ClearingData> clearingDataList=null;

  public static String mainTable="clearingset";

  /**
   * Device id from the row or from the creating constructor; passed with iDevice to readID in
   * insert and getJSON.
   */
  long deviceID=0;
  private Device iDevice=null;

  public static final int TYPE_DATE=1;


  private int month=0;
  private int year=0;

  /**
   * One generator shared by every ClearingSet, built on the first request from that object's
   * factory and returned unchanged afterwards.
   */
  protected static DBKeyGenerator keyGenerator=null;

  /**
   * Constructor for loading
   * @param dbFactory
   * @throws java.lang.Exception
   */
  public ClearingSet(DBFactory dbFactory) throws Exception
  {
    super(dbFactory);
  }


  public int getObjectType()
  {
    return 102;
  }



  /**
   * Constructor for creating
   * @param device
   * @throws java.lang.Exception
   */
  public ClearingSet(Device device) throws Exception
  {
    // Creating constructor: ties the set to the device and takes the device's id at once.
    super(device.getDBFactory());
    this.iDevice=device;
    this.deviceID=readID(iDevice);
  }

  /**
   * Get key generator
   *
   * @return
   */
  public DBKeyGenerator getKeyGenerator()
  {
    if (keyGenerator==null)
      keyGenerator=new DBKeyGenerator(getDBFactory(),getMainTable());
    return keyGenerator;
  }


  public Device getDevice()
  {
    return iDevice;
  }

  public String getMainTable()
  {
    return mainTable;
  }

  public DBObject getNew() throws Exception
  {
    ClearingSet clearingSet=null;
    try
    {
      // A held device is passed to the new instance, so rows filled through it skip Device.get.
      // SQLException and DBException are printed and give null.
      if (iDevice!=null)
        clearingSet=new ClearingSet(iDevice);
      else
        clearingSet=new ClearingSet(getDBFactory());
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    catch (DBException e)
    {
      e.printStackTrace();
    }
    return clearingSet;
  }


  public ClearingData getClearingData(String obis)
  {
    ClearingData clearingData=null;
    ClearingData ret=null;
    try
    {
      // The first call here triggers the lazy load of the child list.
      Iterator<ClearingData> it=clearingDatas().iterator();
      while (it.hasNext()&&ret==null)
      {
        clearingData=it.next();
        // equals is called on the entry's obis, so an entry with a null obis throws. The catch
        // prints the exception and the method returns ret as it stood, which is null. The loop
        // stops at the first match, which is the first in obis order among loaded rows.
        if (clearingData.getObis().equals(obis))
          ret=clearingData;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return ret;
  }






  public int getYear()
  {
    return year;
  }


  public void setYear(int year)
  {
    this.setDirty(); this.year = year;
  }


  public int getMonth()
  {
    return month;
  }


  public void setMonth(int month)
  {
    this.setDirty(); this.month = month;
  }

  /**
   * @param rs
   * @throws java.lang.Exception
   */
  public synchronized void init(ResultSet rs) throws Exception
  {
    // The id column name is derived from the table name, clearingset plus ID, so changing
    // mainTable changes the column read.
    this.id=new Long(rs.getLong(getMainTable()+"ID"));
    name=rs.getString("Name");
    description=rs.getString("Description");
    timeStamp=getDBTool().getDATE(rs,"TimeStamp");
    deviceID=rs.getLong("DeviceID");
    // The device is looked up only when none is held, e.g. for objects loaded through the static
    // get, whose prototype has only a factory.
    if (iDevice==null)
      iDevice=Device.get(getDBFactory(),deviceID);
    month=rs.getInt("month");
    year=rs.getInt("Year");
    // Set last, so a column read that throws leaves the previous store action in place.
    setStoreAction(ACTION_UPDATE);
  }


  /**
   * Built once at class load, with no schema prefix, unlike the SELECT statements. The seven
   * placeholders map to param[0] through param[6] in insert.
   */
  static String insertStmnt="INSERT INTO "+mainTable+" (" +
                            mainTable+"ID,Name,Description,TimeStamp"+
                            ",DeviceID,Year,Month)"+
    " VALUES (?,?,?,?,?, ?,?)";

  public long insert() throws Exception
  {
    Object[] param=new Object[7];
    param[0]=id;
    param[1]=name;
    param[2]=description;
    // The row's TimeStamp is getCurrentDate(), not the timeStamp field.
    param[3]=getCurrentDate();
    param[4]=readID(iDevice,deviceID);
    param[5]=new Integer(year);
    param[6]=new Integer(month);
    return executeInsert(insertStmnt,param);
  }

  public  static int delete(DBFactory factory,long time) throws Exception
  {
    // Deletes every clearingset row, for all devices, whose timeStamp is earlier than time
    // (milliseconds, bound as a Date). The returned count is what factory.executeUpdate reports.
    String deleteStmnt="DELETE FROM "+factory.getSchema()+".ClearingSet"+
                     " WHERE  timeStamp<?";
    Object[] param=new Object[1];
    param[0]=new Date(time);
    return factory.executeUpdate(deleteStmnt,param);
  }



  /**
   * DeviceID is not in the SET list, so update never moves a set to another device. The id is the
   * sixth and last placeholder, and TimeStamp again takes getCurrentDate().
   */
  static String updateStmnt="UPDATE "+mainTable+" SET "+
                            "NAME=?,DESCRIPTION=?,TimeStamp=? "+
                            ",Year=?,Month=? "+
    "WHERE "+mainTable+"ID=?";

  public int update() throws Exception
  {
    Object[] param=new Object[6];
    param[0]=name;
    param[1]=description;
    param[2]=getCurrentDate();
    param[3]=new Integer(year);
    param[4]=new Integer(month);
    param[5]=id;
    return executeUpdate(updateStmnt,param);
  }

  /**
   * Get all clearing sets for device
   *
   * @param device
   * @return
   * @throws java.lang.Exception
   */
  static public DBObjectList<ClearingSet> getAll(Device device)throws Exception
  {
    DBFactory factory=device.getDBFactory();
    String stmnt="SELECT * FROM "+factory.getSchema()+"."+
                 mainTable+
                 " Where DeviceID=?";
    Object[] param=new Object[1];
    param[0]=device.getID();
    return factory.getSelect(ClearingSet.class,new ClearingSet(device),stmnt,param);
  }

  static public DBObjectList<ClearingSet> getAll(Device device,long timeStampFrom,long timeStampTill)throws Exception
  {
    DBFactory factory=device.getDBFactory();
    // The lower bound is exclusive and the upper inclusive: with from 1000 and till 2000, a set
    // stamped 2000 is returned and one stamped 1000 is not.
    String stmnt="SELECT * FROM "+factory.getSchema()+"."+
                 mainTable+
                 " Where DeviceID=? "+
                              "and Timestamp>? and TimeStamp<=? order by deviceid,period,timestamp,Status";
    Object[] param=new Object[3];
    param[0]=device.getID();
    param[1]=new Date(timeStampFrom);
    param[2]=new Date(timeStampTill);
    return factory.getSelect(ClearingSet.class,new ClearingSet(device),stmnt,param);
  }


  static public long getLastTimeStamp(Device device) throws Exception
  {
    DBFactory factory=device.getDBFactory();
    String stmnt="SELECT max(timestamp) FROM "+factory.getSchema()+"."+
                 mainTable+
                 " where deviceID=?";
    Object[] param=new Object[2];
    param[0]=device.getID();
    // The newest timestamp among the device's sets comes back as a long from getSelectTime.
    long time=factory.getSelectTime(stmnt,param);
    return time;
  }


  static public ClearingSet get(DBFactory factory,long pId) throws Exception
  {
    String stmntGet="SELECT * FROM "+factory. getSchema()+
                    "."+mainTable+
                    " WHERE ClearingSetID=?";
    Object[] param=new Object[1];
    param[0]=new Long(pId);
    return (ClearingSet)factory.getSelectObject(new ClearingSet(factory),stmntGet,param);
  }

  static public ClearingSet get(Device device,int year,int month) throws Exception
  {
    DBFactory factory=device.getDBFactory();
    // Looks up the set for one device, year and month. The prototype has no device, so init loads
    // it with Device.get even though the caller already holds it.
    String stmntGet="SELECT * FROM "+factory. getSchema()+
                    "."+mainTable+
                    " WHERE DeviceID=? and year=? and Month=?";
    Object[] param=new Object[3];
    param[0]=device.getID();
    param[1]=year;
    param[2]=month;
    return (ClearingSet)factory.getSelectObject(new ClearingSet(factory),stmntGet,param);
  }

  public ClearingData createClearingData() throws Exception
  {
    // The new entry is only added to the in-memory list, which loads any existing entries first;
    // nothing is written to the database here.
    ClearingData clearingData=new ClearingData(this);
    clearingDatas().add(clearingData);
    return clearingData;
  }

public DBObjectList<ClearingData> clearingDatas() throws Exception
  {
    if (clearingDataList==null)
      clearingDataList=ClearingData.getAll(this);
    return clearingDataList;
  }

  public DBObjectList<DBObject> subList()
  {
    subList=new DBObjectList<DBObject>();
    // Passes the cached list as it stands. If clearingDatas() was never called, it is still null
    // and no children are fetched here.
    subList.addSub(clearingDataList);

    return subList;
  }

  /**
   * Copy to target DBFactory
   * @param targetFactory
   * @return
   * @throws java.lang.Exception
   */
  public ClearingSet copy(DBFactory targetFactory) throws Exception
  {
    ClearingSet ret=new ClearingSet(targetFactory);
    super.copy(ret,targetFactory);
    java.lang.reflect.Field[] fields=ClearingSet.class.getDeclaredFields();
    Object object=null;
    int i;
    for(i=0;i<fields.length;i++)
    {
      // Field.get boxes deviceID, month and year, so they are copied. clearingDataList and iDevice
      // fail the type test, so the copy has neither children nor a device object.
      if (java.lang.reflect.Modifier.isStatic(fields[i].getModifiers()))
        continue;
      object=fields[i].get(this);
      if ((object instanceof String) ||
          (object instanceof Integer)||
          (object instanceof Long) ||
          (object instanceof Boolean) ||
          (object instanceof BigDecimal)||
          (object instanceof Double)||
          (object instanceof Float) ||
          (object instanceof byte[]))
      {
        fields[i].set(ret,object);
      }
    }
    ret.setStoreActionInsertForCopy();
    ret.setDirty();

    return ret;
  }

  public void init(JSONObject j)
  {
    try
    {
      // All keys are read in one try block; a failure is printed and leaves fields after it
      // unchanged.
      setStoreActionNotChecked(j.getIntNull("storeaction"));
      this.id=j.getLong("id");
      this.name=j.getString("name");
      this.description=j.getString("description");
      this.timeStamp=j.getDate("timestamp").getTime();
      this.deviceID=j.getLongNull("deviceid");
      this.month=j.getIntNull("month");
      this.year=j.getIntNull("year");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public JSONObject getJSON()
  {
    JSONObject j=new JSONObject();
    try
    {
      j.put("dbobjecttype",this.getObjectType());
      j.put("storeaction",this.getStoreAction());
      j.put("id",this.getID());
      j.putNull("name",this.getName());
      j.putNull("description",this.getDescription());
      j.put("timestamp",new Date(this.getTimeStamp()));
      // The id comes from readID, under the deviceid key that init(JSONObject) reads back.
      j.put("deviceid",readID(iDevice,deviceID));
      j.put("month",this.getMonth());
      j.put("year",this.getYear());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return j;
  }


}
