/*
 * Maps a row of the computer table, a host with a name and an IP address, to a DBObject. get looks
 * a host up by id, both find methods match name and ip case-insensitively with LIKE, and getAll
 * lists every host. getLocalComputer combines these: it reads the local host, asks the factory for
 * a matching record, and creates and stores one when none is found. insert and update write the
 * row back, while getJSON, init(JSONObject) and copy move the plain values.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Computer extends DBObject implements Serializable
{
  static final long serialVersionUID = -4663790717883183710L;

  /**
   * Empty by default, so a new object holds a non-null ip before setIP is called.
   */
  protected String ip="";

  /**
   * One generator for all Computer objects, built from the factory of the first object that asks.
   */
  protected static DBKeyGenerator keyGenerator=null;


  public static String mainTable="computer";

  /**
   * Constructor for loading
   * @param dbFactory DBFactory
   * @throws Exception
   */
  public Computer(DBFactory dbFactory) throws Exception
  {
    super(dbFactory);
  }

  public DBKeyGenerator getKeyGenerator()
  {
    if (keyGenerator==null)
      keyGenerator=new DBKeyGenerator(getDBFactory(),getMainTable());
    return keyGenerator;
  }

  public int getObjectType()
  {
    // Type code written as dbobjecttype in getJSON.
    return 30;
  }

  /**
   * Function for Column IP from table COMPUTER
   * @return String
   */
  public String getIP()
  {
    return ip;
  }

  /**
   * Field setter for field ip (table COMPUTER)
   * @param ip String
   */
  public void setIP(String ip)
  {
    // The old and new values go through DBObject.set, and its result becomes the field.
    this.ip = set(this.ip,ip);
  }

  public String getMainTable()
  {
    return mainTable;
  }

  public DBObject getNew() throws Exception
  {
    Computer computer=null;
    try
    {
      computer=new Computer(getDBFactory());
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    catch (DBException e)
    {
      e.printStackTrace();
    }
    return computer;
  }


  public void init(ResultSet rs) throws Exception
  {
    super.init(rs);
    // The common columns are left to DBObject.init; only IP is read here.
    this.ip=rs.getString("IP");
  }



  /**
   * Built once at class load; its five placeholders follow the order of insert's param array.
   */
  static String insertStmnt="INSERT INTO "+mainTable+" (" +
                            mainTable+"ID,Name,Description,TimeStamp,IP)"+
    " VALUES (?,?,?,?,?)";

  public long insert() throws Exception
  {
    Object[] param=new Object[5];
    param[0]=id;
    param[1]=name;
    param[2]=description;
    // insert stamps the row with getCurrentDate(), while update binds the held timeStamp.
    param[3]=getCurrentDate();
    param[4]=ip;
        return executeInsert(insertStmnt,param);
  }


  static String updateStmnt="UPDATE "+mainTable+" SET "+
                            "NAME=?,DESCRIPTION=?,TimeStamp=? "+
                            ",IP=?"+
                            " WHERE "+mainTable+"ID=?";

  public int update() throws Exception
  {
    Object[] param=new Object[5];
    param[0]=name;
    param[1]=description;
    param[2]=new Date(timeStamp);
    param[3]=ip;
    param[4]=id;
    return executeUpdate(updateStmnt,param);
  }


   /**
   * Static method to get all Computers from database
   * @param factory DBFactory
   * @throws Exception
   * @return DBObjectList
   */
  static public DBObjectList<Computer> getAll(DBFactory factory)throws Exception
  {
    String stmnt="SELECT * FROM "+factory.getSchema()+"."+
                 mainTable+
                 " order by name,ip";
    // The query has no placeholders, so the parameter array is empty.
    Object[] param=new Object[0];
    return factory.getSelect(Computer.class,new Computer(factory),stmnt,param);
  }


  /**
   * Static method to retrieve a Computer by ID
   * @param factory DBFactory
   * @param pId long
   * @throws Exception
   * @return Computer
   */
  static public Computer get(DBFactory factory,long pId) throws Exception
  {
    String stmntGet="SELECT * FROM "+factory. getSchema()+
                    "."+mainTable+
                    " WHERE ComputerID=?";
    Object[] param=new Object[1];
    param[0]=new Long(pId);
    Computer computer=(Computer)factory.getSelectObject(new Computer(factory),stmntGet,param);
    return computer;
  }


    /**
   * Static method to find a Computer by name or IP
   * @param factory DBFactory
   * @param name String
   * @param ip String
   * @throws Exception
   * @return Computer
   */
  static public Computer find(DBFactory factory,String name,String ip) throws Exception
  {
    // A row matches if its name or ip is LIKE either argument, ignoring case; e.g. name "%lab%"
    // also finds a host called "Lab-PC". Only one Computer is returned even if several rows match.
    String stmntGet="SELECT * FROM "+factory. getSchema()+
                    "."+mainTable+
                    " WHERE (upper(name) like upper(?) or upper(ip) like upper(?)) or "+
                    "(upper(name) like upper(?) or upper(ip) like upper(?))";
    Object[] param=new Object[4];
    param[0]=name;
    param[1]=name;
    param[2]=ip;
    param[3]=ip;
    Computer computer=(Computer)factory.getSelectObject(new Computer(factory),stmntGet,param);
    return computer;
  }


      /**
   * Static method to find a Computer by name or IP
   * @param factory DBFactory
   * @param name String
*
   * @throws Exception
   * @return Computer
   */
  static public Computer find(DBFactory factory,String name) throws Exception
  {
    // The same matching as above, with the single string tested against both columns.
    String stmntGet="SELECT * FROM "+factory. getSchema()+
                    "."+mainTable+
                    " WHERE upper(name) like upper(?) or upper(ip) like upper(?)";
    Object[] param=new Object[2];
    param[0]=name;
    param[1]=name;
    Computer computer=(Computer)factory.getSelectObject(new Computer(factory),stmntGet,param);
    return computer;
  }

  public DBObjectList<DBObject> subList()
  {
    subList=new DBObjectList<DBObject>();
    return subList;
  }

  public void store() throws Exception
  {
    // Only delegates to DBObject.store.
    super.store();
  }


  /**
   * static synchronized locks on Computer.class, so two callers in one JVM cannot both miss the
   * record and each create one.
   */
  public static synchronized Computer getLocalComputer(DBFactory factory)
  {
    Computer computer=null;
    try
    {
      InetAddress inetAddress = Toolbox.getHost();
      String ip = inetAddress.getHostAddress();
      String name = inetAddress.getHostName();
      computer = factory.findComputer(name, ip);
      // A record is created only if the host name and address are both known and the lookup found
      // nothing.
      if (ip != null && name != null && computer == null)
      {
        computer = factory.createComputer();
        computer.setName(name);
        computer.setIP(ip);
        computer.store();
      }
    }
    catch (Exception ex)
    {
      // Any failure is printed, and the method returns whatever computer held at that point: null,
      // or the found or newly created object.
      ex.printStackTrace();
    }
    return computer;
  }
  
  
  public Computer copy(DBFactory targetFactory) throws Exception
  {
    Computer ret=new Computer(targetFactory);
    super.copy(ret,targetFactory);
    // ip is the only instance field declared here, so the loop copies just that. Static fields are
    // skipped, and the base fields come from super.copy.
    java.lang.reflect.Field[] fields=Computer.class.getDeclaredFields();
    Object object=null;
    int i;
    for(i=0;i<fields.length;i++)
    {
      object=fields[i].get(this);
      if (java.lang.reflect.Modifier.isStatic(fields[i].getModifiers()))
        continue;
      if ((object instanceof String) ||
          (object instanceof Integer)||
          (object instanceof Long) ||
          (object instanceof Boolean) ||
          (object instanceof BigDecimal)||
          (object instanceof Double)||
          (object instanceof Float))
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
      // All keys are read in one try block; a failure is printed and leaves the fields after it
      // unchanged.
      setStoreActionNotChecked(j.getIntNull("storeaction"));
      this.id=j.getLong("id");
      this.name=j.getString("name");
      this.description=j.getString("description");
      this.timeStamp=j.getDate("timestamp").getTime();
      this.ip=j.getStringNull("ip");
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
      j.putNull("ip",this.getIP());
        }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return j;
  }

}
