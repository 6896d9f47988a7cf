/*
 * Maps one row of the clearingdata table, a single value with an obis code, text and phase state,
 * to an object that belongs to a ClearingSet through clearingSetID. The static get and getAll
 * methods run a SELECT through the DBFactory, and each row is filled in by init(ResultSet).
 * Setters mark the object dirty, and insert or update write all seven columns back through
 * positional parameters. getJSON and init(JSONObject) use the same lowercase keys. copy moves the
 * plain values into a fresh object on another factory and marks that object for insertion.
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

public class ClearingData extends DBObject implements Serializable
{
  static final long serialVersionUID = 5065152430277996514L;
  public static String mainTable = "clearingdata";


  /**
   * Parent set id, read from the row or taken from the set given to the constructor; insert,
   * update and getJSON pass it to readID together with iClearingSet.
   */
  long clearingSetID=0;
  private ClearingSet iClearingSet=null;

  private String obis=null;
  private String text=null;
  private int phaseState=0;
  private double value=0;

  /**
   * Field initializers run after the DBObject constructor returns, so this prefix uses the schema
   * value that constructor left. insert() and update() append the column list to it.
   */
  String insertStmnt = "INSERT INTO "+schema+"."+getMainTable()+" (";

 String updateStmnt = "UPDATE "+schema+"."+getMainTable()+" SET ";


  /**
   * One generator shared by every ClearingData, created lazily from the factory of whichever
   * object asks first.
   */
  protected static DBKeyGenerator keyGenerator=null;


  /**
   * new for loading
   * @param dbFactory
   * @throws java.lang.Exception
   */
  public ClearingData(DBFactory dbFactory) throws Exception
  {
    super(dbFactory);
  }

  public int getObjectType()
  {
    // Type code written as dbobjecttype in getJSON.
    return 101;
  }


  public DBKeyGenerator getKeyGenerator()
  {
    if (keyGenerator==null)
      keyGenerator=new DBKeyGenerator(getDBFactory(),getMainTable());
    // The shared generator is passed through forFactory with this object's factory on every call,
    // where ClearingSet and Computer return theirs directly.
    return keyGenerator.forFactory(getDBFactory());
  }


  /**
   * Creating constructor: links the new entry to its parent set and takes the set's id at once.
   */
  public ClearingData(ClearingSet clearingSet) throws Exception
  {
    super(clearingSet.getDBFactory());
    this.iClearingSet=clearingSet;
    this.clearingSetID=readID(iClearingSet);
  }




  public double getValue()
  {
    return value;
  }

  public void setValue(double value)
  {
    setDirty();this.value = value;
  }


  public int getPhaseState()
  {
    return phaseState;
  }

  public void setPhaseState(int phaseState)
  {
    this.phaseState = phaseState; setDirty();
  }

  public String getObis()
  {
    return obis;
  }

  public void setObis(String obis)
  {
    this.obis = obis; setDirty();
  }

  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text; setDirty();
  }


  public String getMainTable()
  {
    return mainTable;
  }

  public DBObject getNew() throws Exception
  {
    ClearingData clearingData=null;
    try
    {
      // A parent held here is passed to the new instance, so init(ResultSet) on that instance
      // skips the ClearingSet.get lookup. SQLException and DBException are printed and yield null;
      // other exceptions propagate.
      if (iClearingSet==null)
        clearingData=new ClearingData(getDBFactory());
      else
        clearingData=new ClearingData(iClearingSet);
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    catch (DBException e)
    {
      e.printStackTrace();
    }
    return clearingData;
  }


  /**
   * @param rs
   * @throws java.lang.Exception
   */
  public synchronized void init(ResultSet rs) throws Exception
  {
    // Set before any column is read, so the store action is already ACTION_UPDATE even if a later
    // read throws.
    setStoreAction(ACTION_UPDATE);
    id=new Long(rs.getLong("ClearingDataID"));
    clearingSetID=rs.getLong("ClearingSetID");
    // Without a held parent, each row runs its own ClearingSet.get query, and that call in turn
    // loads the set's Device.
    if (iClearingSet==null)
      iClearingSet=ClearingSet.get(getDBFactory(),clearingSetID);
    timeStamp=getDBTool().getDATE(rs,"TimeStamp");
    phaseState=rs.getInt("phaseState");
    value=rs.getDouble("Value");
    obis=rs.getString("Obis");
    text=rs.getString("Text");
  }


  public long insert() throws Exception
  {
    // Seven columns and seven placeholders; the param indexes below must follow this column order,
    // e.g. param[3] is Obis and param[5] is text.
    String stmnt=insertStmnt +
                 "ClearingDataID,ClearingSetID,TimeStamp,Obis,Value,text,PhaseState)"+
      " VALUES (?,?,?,?,?, ?,?)";
    Object[] param=new Object[7];
    param[0]=id;
    param[1]=readID(iClearingSet,clearingSetID);
    // timeStamp holds milliseconds and is bound as a java.util.Date.
    param[2]=new Date(timeStamp);
    param[3]=obis;
    param[4]=value;
    param[5]=text;
    param[6]=phaseState;
    return executeInsert(stmnt,param);
  }


  public int update() throws Exception
  {
    // ClearingDataID is the last placeholder, so id goes into param[6] after the six SET values.
    String stmnt=updateStmnt+"ClearingSetID=?,TimeStamp=?, "+
                 "Obis=?,Value=?,Text=?,PhaseState=? "+
      "WHERE ClearingDataID=?";
    Object[] param=new Object[7];
    param[0]=readID(iClearingSet,clearingSetID);
    param[1]=new Date(timeStamp);
    param[2]=obis;
    param[3]=value;
    param[4]=text;
    param[5]=phaseState;
    param[6]=id;
    return executeUpdate(stmnt,param);
  }


  /**
   * Function to get all ClearingData from DB for a specified ClearingSet
   * @param dataSet
   * @return
   * @throws java.lang.Exception
   */
  static public DBObjectList<ClearingData> getAll(ClearingSet dataSet)throws Exception
  {
    DBFactory factory=dataSet.getDBFactory();
    String stmnt="SELECT * FROM "+factory.getSchema()+"."+
                 mainTable+
                 " Where ClearingSetID=? order by obis";
    Object[] param=new Object[1];
    param[0]=dataSet.getID();

    // The prototype carries dataSet as parent, so instances created from it through getNew share
    // that set instead of loading it per row.
    return factory.getSelect(ClearingData.class, new ClearingData(dataSet), stmnt, param);
  }


  static public ClearingData get(DBFactory factory,long pId) throws Exception
  {
    String stmntGet="SELECT * FROM "+factory. getSchema()+
      "."+mainTable+
      " WHERE ClearingDataID=?";
    Object[] param=new Object[1];
    param[0]=new Long(pId);
    // The prototype has no parent, so init loads the set with ClearingSet.get.
    return (ClearingData)factory.getSelectObject(new ClearingData(factory),stmntGet,param);
  }


  public DBObjectList<DBObject> subList()
  {
     // ClearingData has no children, so each call replaces subList with a fresh empty list.
     subList=new DBObjectList<DBObject>();

    return subList;
  }

  /**
   * Copy to target DBFactory
   * @param targetFactory
   * @return
   * @throws java.lang.Exception
   */
  public ClearingData copy(DBFactory targetFactory) throws Exception
  {
    ClearingData ret=new ClearingData(targetFactory);
    super.copy(ret,targetFactory);
    java.lang.reflect.Field[] fields=ClearingData.class.getDeclaredFields();
    Object object=null;
    int i;
    for(i=0;i<fields.length;i++)
    {
      // Field.get boxes primitives, so clearingSetID, phaseState and value arrive as Long, Integer
      // and Double and pass the type test. iClearingSet is a ClearingSet, fails that test and
      // stays null on the copy.
      if (java.lang.reflect.Modifier.isStatic(fields[i].getModifiers()))
        continue;
      // The statements are built from the target factory's schema and stay as they are.
      if (fields[i].getName().equals("insertStmnt") || fields[i].getName().equals("updateStmnt"))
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
      // All keys are read in one try block. If one throws, the exception is printed; fields
      // assigned before it keep their new values and later ones keep their old ones.
      setStoreActionNotChecked(j.getIntNull("storeaction"));
      this.id=j.getLong("id");
      this.name=j.getString("name");
      this.description=j.getString("description");
      this.timeStamp=j.getDate("timestamp").getTime();
      this.clearingSetID=j.getLongNull("clearingsetid");
      this.obis=j.getStringNull("obis");
      this.text=j.getStringNull("text");
      this.phaseState=j.getIntNull("phasestate");
      this.value=j.getDoubleNull("value");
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
      // The id comes from readID, under the same clearingsetid key that init(JSONObject) reads
      // back.
      j.put("clearingsetid",readID(iClearingSet,clearingSetID));
      j.putNull("obis",this.getObis());
      j.putNull("text",this.getText());
      j.put("phasestate",this.getPhaseState());
      j.put("value",this.getValue());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return j;
  }




}
