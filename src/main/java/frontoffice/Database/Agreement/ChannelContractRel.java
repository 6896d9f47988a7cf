package frontoffice.Database.Agreement;

import frontoffice.Database.Communication.Channel;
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

/** Relation between a Channel and a Contract
 */
public class ChannelContractRel extends DBObject
{
  static final long serialVersionUID = 6923048601108468931L;

  protected static DBKeyGenerator keyGenerator=null;

  protected long contractID = 0l;
  protected Contract iContract = null;

  protected long channelID = 0l;
  protected Channel iChannel = null;


protected long validFrom = 0;
protected long validTill = 0;  

  // Database
  public static String mainTable = "channelcontractrel";

  /** Create new empty Object in memory
   * @param fact Database factory
   */
  public ChannelContractRel( DBFactory fact )  throws Exception
  {
    super(fact );
  }

  /** Create new Object linking a channel and a contract
   * @param channel Channel of the relation
   * @param contract Contract of the relation
   */
  public ChannelContractRel( Channel channel, Contract contract)  throws Exception
  {
    super(contract.getDBFactory());
    iContract = contract;
    contractID = readID(iContract);
    iChannel = channel;
    channelID = readID(iChannel);
  }
  /** Create new Object linked to a contract
   * @param contract Contract of the relation */

  public ChannelContractRel( Contract contract ) throws Exception
  {
    super(contract.getDBFactory());
    iContract = contract;
    contractID = readID(iContract);
  }
  public ChannelContractRel( Channel channel ) throws Exception
  {
    super(channel.getDBFactory());
    iChannel = channel;
    channelID = readID(iChannel);
  }


  public DBKeyGenerator getKeyGenerator()
  {
	// Created once with the factory and table of the first caller, then shared by every instance
	// of this class.
	if (keyGenerator==null)
	{
		keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
	}
	  return keyGenerator;
  }




  /** Get Objecttype of ChannelContractRel Object
   * 
   * @return 39
   */
  public int getObjectType()
  {
    // Fixed type code for this class.
    return 39;
  }

  /** returns contract object, loading it from the database if needed
   */
  public Contract getContract()
  {
    if (iContract==null)
    {
      // A failed load is only printed. iContract stays null, so the next call tries again.
      try { 
    	  iContract = Contract.get(getDBFactory(), contractID); }
      catch (Exception e) { e.printStackTrace();    }
    }
    return iContract;
  }

  /** returns channel object, loading it from the database if needed
   */
  public Channel getChannel()
  {
    if (iChannel==null)
    {
      // A failed load is only printed. iChannel stays null, so the next call tries again.
      try { 
    	  iChannel = Channel.get(getDBFactory(), channelID); }
      catch (Exception e) { e.printStackTrace();    }
    }
    return iChannel;
  }

  /** Gets the name of the Main Table in database
   * @return Name as String
   */
  public String getMainTable()
  {
    return mainTable;
  }

  /**Get new Object in memory
   * @return DBObject
   */
 public DBObject getNew() throws Exception
 {
   ChannelContractRel channelContractRel = null;
   try
   {
     // The new instance keeps the same contract and channel links as this one, but none of its
     // data fields.
     if ((iContract!=null)&&(iChannel!=null))
     {
    	 channelContractRel = new ChannelContractRel(iChannel, iContract);
     } 
     else if(iContract!=null)
    	 channelContractRel = new ChannelContractRel(iContract);
     else  if(iChannel!=null) channelContractRel = new ChannelContractRel(iChannel);
     else {
    	 channelContractRel = new ChannelContractRel(getDBFactory());
     }
   }
   catch(SQLException e)       {       e.printStackTrace();   }
   catch(DBException e)       {       e.printStackTrace();   }
   // This is null if an SQLException or DBException was caught; other exceptions propagate.
   return channelContractRel;
 }

 public long getValidFrom()
 {
   return validFrom;
 }
 public void setValidFrom(long pValidFrom )
 {
   validFrom = set(validFrom, pValidFrom );
 }
 
 public long getValidTill()
 {
   return validTill;
 }
 public void setValidTill(long pValidTill )
 {
   validTill = set(validTill, pValidTill );
 }

  /** Fills Object from database reading actual position in ResultSet
   * @param rs ResultSet
   */
  public void init(ResultSet rs) throws Exception
  {
    super.init(rs);
    contractID = rs.getLong("ContractID");
    channelID = rs.getLong("ChannelID");
    validFrom = getDBTool().getDATE(rs,"ValidFrom");
    validTill = getDBTool().getDATE(rs,"ValidTill");
  }

  static String insertStmnt;
  static
  {
	  StringBuilder sb = new StringBuilder();
	  sb.append("INSERT INTO ").append(mainTable).append(" (");
	  sb.append(mainTable).append("ID,Name,Description,TimeStamp");
	  sb.append(",ContractID,ChannelID,ValidFrom,ValidTill)");
	  sb.append(" VALUES (?,?,?,?,?, ?,?,?)");
	  insertStmnt = sb.toString();
  }
  /** Insert an new object into the database
   */
  public long insert() throws Exception
  {
    /* 0: id
       1: Name
       2: Description
       3: TimeStamp
    */
    Object[] param =new Object[8];
    param[0]=id;
    param[1]=name;
    param[2]=description;
    // Insert always stamps the current date, while update writes the timeStamp field as it stands.
    param[3]=getCurrentDate();
    param[4]=readID(iContract,contractID);
    param[5]=readID(iChannel,channelID);
    // A zero validFrom or validTill is written as the epoch instant, not as a null.
    param[6]=new Date(validFrom);
    param[7]=new Date(validTill);
    return executeInsert(insertStmnt, param);
  }

  static String updateStmnt;
  static
  {
	  StringBuilder sb = new StringBuilder();
	  sb.append("UPDATE ").append(mainTable).append(" SET ");
	  sb.append("NAME=?,DESCRIPTION=?,TimeStamp=? ");
	  sb.append(",ContractID=?,ChannelID=?,ValidFrom=?,ValidTill=?");
	  // The ID is the last placeholder, so update() puts it in the last parameter slot.
	  sb.append(" WHERE ").append(mainTable).append("ID=?");
	  updateStmnt = sb.toString();
  }

  /** Update Object into the database
   */
  public int update() throws Exception
  {
    Object[] param =new Object[8];
    param[0]=name;
    param[1]=description;
    param[2]=new Date(timeStamp);
    param[3]=readID(iContract,contractID);
    param[4]=readID(iChannel,channelID);
    param[5]=new Date(validFrom);
    param[6]=new Date(validTill);
    param[7]=id;
    return executeUpdate(updateStmnt, param);
  }

  /** create a list holding all ChannelContractRel objects of a contract
   * 
   * @param contract contract whose relations are read
   * @return a list of ChannelContractRel
   */
  public static DBObjectList<ChannelContractRel> getAll(Contract contract) throws Exception
  {
    DBFactory fact=contract.getDBFactory();
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT * FROM ").append(fact.getSchema()).append(".").append(mainTable);
    sb.append(" where ContractID=?").append(" order by name");
    String stmnt=sb.toString();
    
    Object[] param =new Object[1];
    param[0]=(contract.getID());
    
    // The prototype is linked to the given contract.
    DBObjectList<ChannelContractRel> list = fact.getSelect(ChannelContractRel.class,new ChannelContractRel(contract),stmnt,param);
    return list;
  }
  

  public static DBObjectList<ChannelContractRel> getAll(Channel channel) throws Exception
  {
    DBFactory fact=channel.getDBFactory();
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT * FROM ").append(fact.getSchema()).append(".").append(mainTable);
    sb.append(" where ChannelID=?").append(" order by name");
    String stmnt=sb.toString();
    
    Object[] param =new Object[1];
    param[0]=channel.getID();
    // The prototype is linked to the given channel.
    DBObjectList<ChannelContractRel> list = fact.getSelect(ChannelContractRel.class,new ChannelContractRel(channel),stmnt,param);
    return list;
  }

  /** get an ChannelContractRel object
   * 
   * @param fact Factory to reader value in persistent database
   * @param pId id of object to get
   * @return ChannelContractRel object
   */
  public static ChannelContractRel get(  DBFactory fact,long pId) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT * FROM ").append(fact.getSchema()).append(".").append(mainTable);
    sb.append(" WHERE ChannelContractRelID=?");
    String stmntGet = sb.toString();

    Object[] param =new Object[1];
    param[0]=new Long(pId);
    return (ChannelContractRel)fact.getSelectObject(new ChannelContractRel( fact ),stmntGet,param);
  }

 
  /** check if an object with attribute name exists in database
   * @param fact Factory to reader value in persistent database
   * @return if found: ChannelContractRel object
   */
  public static ChannelContractRel find( DBFactory fact,String name ) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT * FROM ").append(fact.getSchema()).append(".").append(mainTable);
    // LIKE lets the name contain % and _ wildcards. Only one object is returned even if several
    // rows match.
    sb.append(" WHERE name like ?");
    String stmntGet = sb.toString();

    Object[] param =new Object[1];
    param[0]=name;
    return (ChannelContractRel)fact.getSelectObject(new ChannelContractRel( fact ),stmntGet,param);
  }
  
  public DBObjectList<DBObject> subList()
  {
	  // Each call replaces subList with a new empty list, so this relation never reports children.
	  subList=new DBObjectList<DBObject>();
	  return subList;
  }

  public void store() throws Exception
  {
      // the channel has to reload its relation list
	  super.store();
	  // Resetting the list makes the channel reload its relations after this store. getChannel()
	  // loads the channel first if only its ID is known.
	  Channel channel = getChannel();
	  if (channel != null)
	  {
		  channel.resetChannelContractRelList();
	  }
  }

  
  /** returns a copy of the object.
   * simple-valued fields are copied; the copy is marked for insert.
   *@param targetFactory Factory with current session settings
 * @throws Exception 
   * @return ChannelContractRel
   */
  public ChannelContractRel copy(DBFactory targetFactory) throws Exception
  {
	  ChannelContractRel ret = new ChannelContractRel(targetFactory);
	  super.copy(ret, targetFactory);
      // Only non-static fields declared in this class are visited. Primitive longs come back boxed
      // as Long, so contractID, channelID, validFrom and validTill are copied, while iContract and
      // iChannel are not, because they are neither strings, numbers nor byte arrays.
      Field[] fields=ChannelContractRel.class.getDeclaredFields();
      Object value=null;
      for (int i=0;i<fields.length;i++)
      {
    	  if (!Modifier.isStatic(fields[i].getModifiers()))
    	  {
    		  value=fields[i].get(this);
    		  if ((value instanceof String)||(value instanceof Integer)||(value instanceof Long)||(value instanceof Boolean)
    				||(value instanceof BigDecimal)||(value instanceof Double)||(value instanceof Float)||(value instanceof byte[]))
    		  {
    			  fields[i].set(ret, value);
    		  }
          }
      }
      // The copy is marked for insert, so storing it writes a new row rather than overwriting the
      // source.
      ret.setStoreActionInsertForCopy();
      ret.setDirty();
      return ret;
  
  }
  
public   void init(JSONObject j)
  {
	  try
	  {
	    	// Keys match those written by getJSON(). If one read fails, the fields assigned before
	    	// it keep their new values and the rest keep their old ones.
	    	setStoreActionNotChecked(j.getIntNull("storeaction"));
	        id = j.getLong("id");
	        name = j.getString("name");
	        description = j.getString("description");
	        timeStamp = j.getDate("timestamp").getTime();
	        contractID = j.getLongNull("contractid");
	        channelID = j.getLongNull("channelid");
	        validFrom = j.getLongNull("validfrom");
	        validTill = j.getLongNull("validtill");
	        
	  }
	  catch (Exception e)
	  {
		  e.printStackTrace();
	  }
  }
  
  public   JSONObject getJSON()
  {
	  JSONObject j = new JSONObject();
	  try 
	  {
		    j.put("dbobjecttype",getObjectType());
		  	j.put("storeaction",getStoreAction());
	  	    j.put("id",getID());
	        j.putNull("name",getName());
	        j.putNull("description",getDescription());
	        // The timestamp is written as a Date, while validfrom and validtill are written as raw
	        // millisecond longs.
	        j.put("timestamp",new Date(getTimeStamp()));
	        j.put("contractid",readID(iContract,contractID));
	        j.put("channelid",readID(iChannel,channelID));
	        j.put("validfrom",getValidFrom());
	        j.put("validtill",getValidTill());
	  }
	  catch (Exception e)
	  {
		  e.printStackTrace();
	  }	  
	  return j;
}  
}
