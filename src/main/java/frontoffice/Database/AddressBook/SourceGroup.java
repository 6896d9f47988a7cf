package frontoffice.Database.AddressBook;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Row of table "sourcegroup" linking an address and a DBUser. Its SourceObjects are loaded on
 * demand.
 */
public class SourceGroup extends DBObject
{
  static final long serialVersionUID = -6079584714714108017L;
  /**
   * Static, so one generator is shared by all instances; the factory of the first caller builds
   * it.
   */
  protected static DBKeyGenerator keyGenerator = null;
  protected long addressID = 0;
  protected Address iAddress = null;
  public static String mainTable = "sourcegroup";
  DBUser iDBUser=null;
  protected long dbUserID=0;
  private DBObjectList<SourceObject> sourceObjectList=null;

  public SourceGroup(DBFactory factory) throws Exception
  {
    super(factory);
  }

  public SourceGroup(Address address, DBUser dbUser) throws Exception
  {
    super(address.getDBFactory());
    iAddress=address;
    addressID=readID(iAddress);
    iDBUser=dbUser;
    dbUserID=readID(dbUser);
  }

  /**
   * Loaded lazily by id. A failure is printed and null is returned. getAddress below behaves the
   * same.
   */
  public DBUser getDBUser()
  {
    if (iDBUser==null)
    {
      try
      {
        iDBUser = DBUser.get(getDBFactory(), dbUserID);
      } catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    return iDBUser;
  }

  public DBKeyGenerator getKeyGenerator()
  {
    if (keyGenerator==null)
    {
      keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable());
    }
    return keyGenerator;
  }

  public int getObjectType()
  {
    return 43;
  }

  public Address getAddress()
  {
    if (iAddress==null)
    {
      try
      {
        iAddress = Address.get(getDBFactory(), addressID);
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return iAddress;
  }

  /**
   * Returns the db-table name where objects of this type will be mirrored in the db.
   */
  public String getMainTable()
  {
    return mainTable;
  }

  /**
   *  Returns a new empty object of the type.
   */
  public DBObject getNew() throws Exception
  {
    SourceGroup addressDataSource = null;
    try
    {
      // Address and user are carried over only when both are set. SQLException and DBException are
      // printed and give null; other exceptions propagate.
      if ((iAddress!=null) && (iDBUser!=null))
      {
        addressDataSource = new SourceGroup(iAddress, iDBUser);
      } else {
        addressDataSource = new SourceGroup(getDBFactory());
      }
    } catch (SQLException e)
    {
      e.printStackTrace();
    } catch (DBException e)
    {
      e.printStackTrace();
    }
    return addressDataSource;
  }

  /**
   * Sets the current values for an object of this type from a row in a result set.
   * The object must have already fields as defined in the db, eg by the call
   * getNew().
   */
  public void init(ResultSet rs) throws Exception
  {
    super.init(rs);
    addressID=rs.getLong("AddressID");
    dbUserID=rs.getLong("DBUserID");
  }

  static String insertStmnt ="INSERT INTO "+mainTable
      +" ("+mainTable+"ID,Name,Description,TimeStamp"
      +",AddressID,DBUserID)"
      +" VALUES (?,?,?,?,?, ?)";

  /**
   * Inserts this object to the db.
   * Observe object must already exists as derived type object
   * in Java: the
   * correct insert-statement (depending on the derived type) will be executed.
   * @return the object-id in the db.
   */
  public long insert() throws Exception
  {
    // The order must match the column list of insertStmnt.
    Object[] param=new Object[6];
    param[0]=new Long(id);
    param[1]=name;
    param[2]=description;
    param[3]=getCurrentDate(); //timestamp
    param[4]=readID(iAddress, addressID);
    param[5]=readID(iDBUser, dbUserID);
    return executeInsert(insertStmnt, param);
  }

  static String updateStmnt = "UPDATE "+mainTable
      +" SET NAME=?,DESCRIPTION=?,TimeStamp=? "
      +",AddressID=?,DBUserID=?"
      +" WHERE "+mainTable+"ID=?";

  /**
   * Updates this object in the db.
   * Observe object must already exists as derived type object
   * in Java: the
   * correct update-statement (depending on the derived type) will be executed.
   */
  @Override
  public int update() throws Exception
  {
    Object[] param=new Object[6];
    param[0]=name;
    param[1]=description;
    param[2]=new Date(timeStamp);
    param[3]=readID(iAddress, addressID);
    param[4]=readID(iDBUser, dbUserID);
    // The id is last because it fills the WHERE clause. The timestamp is the stored one, while
    // insert writes the current date.
    param[5]=new Long(id);
    return executeUpdate(updateStmnt, param);
  }

  /**
   * Select all sourcegroup-objects for an address and a user.
   * Returns an empty list if no sourcegroup-object exists.
   */
  public static DBObjectList<SourceGroup> getAll(Address address, DBUser dbUser) throws Exception
  {
    DBFactory factory=address.getDBFactory();
    String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                 + " where AddressID=? and DBUserid=?"
                 + " order by name";
    Object[] param=new Object[2];
    param[0]=address.getID();
    param[1]=dbUser.getID();
    // The prototype carries the address and user, so getNew() on it yields groups bound to them.
    DBObjectList<SourceGroup> list = factory.getSelect(SourceGroup.class, new SourceGroup(address,dbUser), stmnt, param);
    return list;
  }

  /**
   * Select one Sourcegroup-object by object-id.
   */
  public static SourceGroup get(DBFactory factory, long pId) throws Exception
  {
    String stmntGet = "SELECT * FROM "+factory.getSchema()
                           +"."+mainTable+" WHERE SourceGroupID=?";
    Object[] param=new Object[1];
    param[0]=new Long(pId);
    SourceGroup sourceGroup = (SourceGroup)factory.getSelectObject(new SourceGroup(factory), stmntGet, param);
    return sourceGroup;
  }

  /**
   *  Use this function to create and add SourceObjects to this new object.
   *  @param source the AddressDataSource of the new SourceObject.
   */
  public SourceObject createSourceObject(AddressDataSource source) throws Exception
  {
    // sourceObjects() loads the existing rows first, so the new object joins that list.
    SourceObject s= new SourceObject(this, source);
    sourceObjects().add(s);
    return s;
  }

  /**
   *  Returns a list of the SourceObject-objects (or an empty list if no SourceObject-objects
   *  exists for this SourceGroup).
   */
  public DBObjectList<SourceObject> sourceObjects() throws Exception
  {
    if (sourceObjectList==null)
    {
      sourceObjectList = SourceObject.getAll(this);
    }
    return sourceObjectList;
  }

  /**
   * Uses the field directly, so it holds only source objects already loaded or created and does
   * not load them.
   */
  public DBObjectList<DBObject> subList()
  {
    subList = new DBObjectList<DBObject>();
    subList.addSub(sourceObjectList);
    return subList;
  }

  public void store() throws Exception
  {
    super.store();
  }

  public void reload() throws Exception
  {
    // Cleared first so the next sourceObjects() call reads fresh rows.
    sourceObjectList=null;
    super.reload();
  }

  public SourceGroup copy(DBFactory targetFactory) throws Exception
  {
    SourceGroup ret = new SourceGroup(targetFactory);
    super.copy(ret, targetFactory);
    // Copies only non-static, non-null fields of this class holding value types. The primitive ids
    // come back boxed as Long and are copied. The Address, DBUser and list references are not, so
    // the copy resolves them by id in targetFactory.
    Field[] fields = SourceGroup.class.getDeclaredFields();
    Object fieldValue=null;
    for (int i=0; i<fields.length; i++)
    {
      if (!Modifier.isStatic(fields[i].getModifiers()))
      {
        fieldValue = fields[i].get(this);
        if ((fieldValue instanceof String) || (fieldValue instanceof Integer) || (fieldValue instanceof Long)
            || (fieldValue instanceof Boolean) || (fieldValue instanceof BigDecimal) || (fieldValue instanceof Double)
            || (fieldValue instanceof Float) || (fieldValue instanceof byte[]))
        {
          fields[i].set(ret, fieldValue);
        }
      }
    }

    ret.setStoreActionInsertForCopy();
    ret.setDirty();
    return ret;
  }

  public void init(JSONObject j)
  {
    // Any failure is printed and stops reading. Fields already read keep their new values.
    try
    {
      setStoreActionNotChecked(j.getIntNull("storeaction"));
      id =j.getLong("id");
      name=j.getString("name");
      description=j.getString("description");
      timeStamp=j.getDate("timestamp").getTime();
      addressID=j.getLongNull("addressid");
      dbUserID=j.getLongNull("dbuserid");
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Keys match those read by init(JSONObject).
   */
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
      j.put("addressid", readID(iAddress, addressID));
      j.put("dbuserid", readID(iDBUser, dbUserID));
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    return j;
  }

}
