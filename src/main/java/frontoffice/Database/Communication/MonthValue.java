/*
 * Maps one row of the monthvalue table: a timestamp, a value and its min, max and average, owned
 * by a Channel or a MeasurePos. The static getAll and get queries pass the factory a template
 * instance together with the SQL and its parameters. insert and update write the fields back with
 * positional parameters, and their order must match the SQL strings. The static delete and
 * timestamp queries cover all rows of one owner, optionally limited to a time range. copy, getJSON
 * and init(JSONObject) move the same fields to another factory or to JSON form.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class MonthValue extends DBObject  implements Serializable {
static final long serialVersionUID = -5852128669444417644L;

/**
 * Table name used in the SQL strings, in the ID column name built as mainTable+"ID", and for the
 * key generator.
 */
public static String mainTable="monthvalue";

/**
 * Foreign key values for the ChannelID and MeasurePosID columns; when writing, each is passed to
 * readID together with the attached owner object.
 */
long channelID=0;
private  Channel iChannel=null;
long measurePosID=0;
private MeasurePos iMeasurePos=null;

double value=0;
double valueMin=0;
double valueMax=0;
double valueAvg=0;


/**
 * Shared by every instance. The first getKeyGenerator call creates it with that call's factory,
 * and it is reused afterwards even when a later call supplies another factory.
 */
protected static DBKeyGenerator keyGenerator=null;

public MonthValue(DBFactory factory) throws Exception
   {
   super (factory);  
   }


/**
 * Binds the row to a channel, taking the factory from it and recording its id; measurePosID stays
 * 0.
 */
public MonthValue(Channel channel) throws Exception
   {
   super (channel.getDBFactory());  
   iFactory=channel.getDBFactory();
   iChannel=channel;
   channelID=readID(iChannel);
   
   
   }

/**
 * Binds the row to a measuring position instead; channelID stays 0.
 */
public MonthValue(MeasurePos measurePos) throws Exception
   {
   super (measurePos.getDBFactory());  
   iFactory=measurePos.getDBFactory();
   iMeasurePos=measurePos;
   measurePosID=readID(iMeasurePos);
   }



public int getObjectType()
{
	// Type code 119, also written as dbobjecttype by getJSON.
	return 119;
}

public Channel getChannel()
{
   return iChannel;
}
public MeasurePos getMeasurePos()
{
	return iMeasurePos;
}

public DBKeyGenerator getKeyGenerator()
{
if (keyGenerator==null)
   {
   keyGenerator=new DBKeyGenerator(getDBFactory(), getMainTable());
   }
return keyGenerator; 
}




public static DBKeyGenerator getKeyGenerator(DBFactory factory)
{
if (keyGenerator==null)
   {
   keyGenerator=new DBKeyGenerator(factory, mainTable);
   }
return keyGenerator; 
}

public String getMainTable()
{
return mainTable;    
}

/**
 * Builds an empty instance bound to the same owner as this one, preferring the channel when both
 * are set. SQLException and DBException are printed and null is returned; other exceptions
 * propagate.
 */
public DBObject getNew() throws Exception
{
   MonthValue dataSet=null;
   try
      {
      if (iChannel!=null)
         {
         dataSet=new MonthValue(iChannel);
         }
      else if (iMeasurePos!=null)
      {
      dataSet=new MonthValue(iMeasurePos);
      }
      else
        {
        dataSet=new MonthValue(getDBFactory());	  
        }
   }
     catch (SQLException ex)
     {
      ex.printStackTrace();
     }
   catch (DBException ex)
    {
    ex.printStackTrace();
    }
    return dataSet;
}

public double getValue() {
	return value;
}

public void setValue(double value) 
{
	// setDirty is called even when the new value equals the old one; the other setters follow the
	// same pattern.
	setDirty();
	this.value = value;

}


public double getValueMin() {
	return valueMin;
}

public void setValueMin(double valueMin) 
{
	setDirty();
	this.valueMin = valueMin;
	
}

public double getValueMax() {
	return valueMax;
}

public void setValueMax(double valueMax) 
{
	setDirty();
	this.valueMax = valueMax;
	
}

public double getValueAvg() {
	return valueAvg;
}

public void setValueAvg(double valueAvg) 
{
	setDirty();
	this.valueAvg = valueAvg;
	
}



public synchronized void init(ResultSet rs) throws Exception
{		
	// The ID column name is derived from the table, giving "monthvalueID", and the value is boxed
	// into a Long.
	id=new Long(rs.getLong(getMainTable()+"ID"));
	timeStamp = getDBTool().getDATE(rs,"TimeStamp");
	channelID = rs.getLong("ChannelID");
	measurePosID= rs.getLong("MeasurePosID");
	// Loads the channel only when none is attached, using the channelID just read; a MeasurePos
	// owner is never loaded here.
	if (iChannel==null)
	{
		iChannel=Channel.get(getDBFactory(),channelID);
	}
	value = rs.getDouble("value");
	valueMin = rs.getDouble("valueMin");
	valueMax = rs.getDouble("valueMax");
	valueAvg = rs.getDouble("valueAvg");
	// A row that came from the database is marked with ACTION_UPDATE.
	setStoreAction(ACTION_UPDATE);
}

/**
 * Eight placeholders in column order, so insert's param array must list id, timestamp, both owner
 * ids and the four values in exactly this order. Unlike the selects and deletes, it uses the bare
 * table name with no schema prefix.
 */
protected static  String insertStmnt="INSERT INTO "+mainTable+" ("+mainTable+"ID,TimeStamp"+
		",ChannelID,MeasurePosID,Value,ValueMin,ValueMax,ValueAvg) VALUES (?,?,?,?,?, ?,?,?)";
		
public long insert() throws Exception
		{	
		String stmnt=insertStmnt;

		// timeStamp is a millisecond long, wrapped in java.util.Date for the statement.
		Object[] param={id,new Date(timeStamp),
				readID(iChannel, channelID),readID(iMeasurePos, measurePosID),
				value, valueMin, valueMax, valueAvg
				};
		
		return executeInsert(stmnt,param);
		}


public static int delete(Channel channel) throws Exception
{

	DBFactory factory=channel.getDBFactory();
	// Removes every row of this channel regardless of time and returns the affected row count
	// reported by executeUpdate.
	String deleteStmnt="DELETE FROM "+factory.getSchema()+".monthvalue"+" WHERE  channelID=? ";
	Object[]param={channel.getID()};
	return factory.executeUpdate(deleteStmnt,param);
}


public static int delete(MeasurePos measurePos) throws Exception
{
	DBFactory factory=measurePos.getDBFactory();
	String deleteStmnt="DELETE FROM "+factory.getSchema()+".monthvalue"+" WHERE  measurePosID=? ";
	Object[]param={measurePos.getID()};
	return factory.executeUpdate(deleteStmnt,param);
}

public static int delete(Channel channel, long time) throws Exception
{

	DBFactory factory=channel.getDBFactory();
	// Deletes only rows strictly older than time; a row stamped exactly at time is kept.
	String deleteStmnt="DELETE FROM "+factory.getSchema()+".monthvalue"+" WHERE  channelID=? and timeStamp<?";
	Object[]param={channel.getID(),new Date(time)};
	return factory.executeUpdate(deleteStmnt,param);
}


public static int delete(MeasurePos measurePos, long time) throws Exception
{
	DBFactory factory=measurePos.getDBFactory();
	String deleteStmnt="DELETE FROM "+factory.getSchema()+".monthvalue"+" WHERE  measurePosID=? and timeStamp<?";
	Object[]param={measurePos.getID(),new Date(time)};
	return factory.executeUpdate(deleteStmnt,param);
}


public static int delete(Channel channel, long from, long till) throws Exception
{

	DBFactory factory=channel.getDBFactory();
	// The range excludes from and includes till: with from=100 and till=200, rows at 150 and 200
	// are deleted and a row at 100 stays.
	String deleteStmnt="DELETE FROM "+factory.getSchema()+".monthvalue"+" WHERE  channelid=? and timeStamp>? and timestamp<=?";
	Object[]param={channel.getid(),new Date(from),new Date(till)};
	return factory.executeUpdate(deleteStmnt,param);
}

public static int delete(MeasurePos measurePos, long from, long till) throws Exception
{

	DBFactory factory=measurePos.getDBFactory();
	String deleteStmnt="DELETE FROM "+factory.getSchema()+".monthvalue"+" WHERE  measurePosid=? and timeStamp>? and timestamp<=?";
	Object[]param={measurePos.getid(),new Date(from),new Date(till)};
	return factory.executeUpdate(deleteStmnt,param);
}

/**
 * Seven SET placeholders come before the id in the WHERE clause, which is why id is last in
 * update's param array.
 */
static  String updateStmnt="UPDATE "+mainTable+" SET "+"TimeStamp=? "+
","+"ChannelID=?,MeasurePosID=?,Value=?,ValueMin=?,ValueMax=?,ValueAvg=? "+
"WHERE "+mainTable+"ID=?"	;


public int update () throws Exception
		{
		String stmnt=updateStmnt;

		Object[] param=  {new Date(timeStamp),
				readID(iChannel, channelID),readID(iMeasurePos, measurePosID),
				value, valueMin, valueMax, valueAvg,id
				};
		return executeUpdate (stmnt,param);
		}

public static DBObjectList<MonthValue> getAll (Channel channel) throws Exception
{
	DBFactory factory=channel.getDBFactory();
	// Ordered by timestamp, so the list runs oldest first; new MonthValue(channel) is a template
	// bound to the same channel.
	String stmnt="SELECT * FROM "+factory.getSchema()+"."+mainTable+" Where ChannelID=? order by timestamp";
	Object[] param={channel.getID()};
	return factory.getSelect(MonthValue.class,
			new MonthValue(channel), stmnt, param);
}

public static DBObjectList<MonthValue>  getAll (MeasurePos measurePos) throws Exception
{
	DBFactory factory=measurePos.getDBFactory();
	String stmnt="SELECT * FROM "+factory.getSchema()+"."+mainTable+" Where measurePosID=? order by timestamp";
	Object[] param={measurePos.getID()};
	return factory.getSelect(MonthValue.class,
			new MonthValue(measurePos), stmnt, param);
}


public static DBObjectList<MonthValue>  getAll (Channel channel, long from, long till) throws Exception
{
	DBFactory factory=channel.getDBFactory();
	// Same window as the range delete: after from, up to and including till.
	String stmnt="SELECT * FROM "+factory.getSchema()+"."+mainTable+" Where ChannelID=? "+
			"and Timestamp>? and TimeStamp<=? order by timestamp";
	Object[] param={channel.getID(),new Date(from),new Date(till)};
	return factory.getSelect(MonthValue.class,
			new MonthValue(channel), stmnt, param);
}

public static DBObjectList<MonthValue>  getAll (MeasurePos measurePos, long from, long till) throws Exception
{
	DBFactory factory=measurePos.getDBFactory();
	String stmnt="SELECT * FROM "+factory.getSchema()+"."+mainTable+" Where MeasurePosID=? "+
			"and Timestamp>? and TimeStamp<=? order by timestamp";
	Object[] param={measurePos.getID(),new Date(from),new Date(till)};
	return factory.getSelect(MonthValue.class,
			new MonthValue(measurePos), stmnt, param);
}


public static long getLastTimeStamp (Channel channel) throws Exception
{
	DBFactory factory=channel.getDBFactory();
	// Newest timestamp among this channel's rows, as read by getSelectTime.
	String stmnt="SELECT max(timestamp) FROM "+factory.getSchema()+"."+mainTable+" where channelID=?";
	Object[] param={channel.getID()};
	long time=factory.getSelectTime(stmnt,param);
	return time;
}

public static long getLastTimeStamp (MeasurePos measurePos) throws Exception
{
	DBFactory factory=measurePos.getDBFactory();
	String stmnt="SELECT max(timestamp) FROM "+factory.getSchema()+"."+mainTable+" where measurePosID=?";
	Object[] param={measurePos.getID()};
	long time=factory.getSelectTime(stmnt,param);
	return time;
}

public static long getFirstTimeStamp (Channel channel) throws Exception
{
	DBFactory factory=channel.getDBFactory();
	// Earliest timestamp among this channel's rows, the min counterpart of getLastTimeStamp.
	String stmnt="SELECT min(timestamp) FROM "+factory.getSchema()+"."+mainTable+" where channelID=?";
	Object[] param={channel.getID()};
	long time=factory.getSelectTime(stmnt,param);
	return time;
}

public static long getFirstTimeStamp (MeasurePos measurePos) throws Exception
{
	DBFactory factory=measurePos.getDBFactory();
	String stmnt="SELECT min(timestamp) FROM "+factory.getSchema()+"."+mainTable+" where measurePosID=?";
	Object[] param={measurePos.getID()};
	long time=factory.getSelectTime(stmnt,param);
	return time;
}



public static MonthValue get (DBFactory factory, long pId) throws Exception
{
	// The column name MonthValueID is written out here and matches mainTable+"ID", which init
	// reads.
	String stmntGet="SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE MonthValueID=?";
	Object[] param={new Long(pId)};
	return (MonthValue)factory.getSelectObject(new MonthValue(factory), stmntGet,param);
}

/** 
   * deep copy specifically sets the store action of row to For Copy
   */

public MonthValue copy(DBFactory targetFactory) throws Exception
{
	MonthValue ret=new MonthValue(targetFactory);    
	super.copy(ret, targetFactory); // copy the fields of DBObject to MonthValue
  // Reflection sees only fields declared in MonthValue; DBObject's fields were handled by
  // super.copy. Primitive fields arrive boxed as Long or Double and are copied. iChannel and
  // iMeasurePos match none of the listed types, so the copy keeps the owner ids but has no
  // attached owner objects.
  Field[] f=MonthValue.class.getDeclaredFields(); 
  Object object1=null; 
  // copy all local fields
  for (int i=0;i<f.length;i++)
    {
    if (!Modifier.isStatic(f[i].getModifiers()))
       {
       object1=f[i].get(this);
       if (object1 instanceof String ||
          object1 instanceof Integer ||
          object1 instanceof Long    ||
          object1 instanceof Boolean ||
          object1 instanceof BigDecimal ||
          object1 instanceof Double ||
          object1 instanceof Float ||
          object1 instanceof byte[])
          {
          // simple value fields are copied by reference
          f[i].set(ret,object1);
          }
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
	  // Keys are the lowercase names that getJSON writes; storeaction and both owner ids are read
	  // with the Null variants of the getters.
	  setStoreActionNotChecked(j.getIntNull("storeaction"));
	  id=j.getLong("id");
	  timeStamp=j.getDate("timestamp").getTime();
	  channelID=j.getLongNull("channelid");
	  measurePosID=j.getLongNull("measureposid");
	  value=j.getDouble("value");
	  valueMin=j.getDouble("valuemin");
	  valueMax=j.getDouble("valuemax");
	  valueAvg=j.getDouble("valueavg");

	}
	catch (Exception e)
	{
	// A failure is only printed: fields assigned before the failing key hold their new values, and
	// the rest keep their old ones.
	e.printStackTrace();	
	}
}
	
public JSONObject getJSON ()
{
  JSONObject j=new JSONObject();
	try
	{
		j.put("dbobjecttype",getObjectType());
		j.put("storeaction",getStoreAction());
		j.put("id",getID());
		j.put("timestamp",new Date(getTimeStamp()));
		// Owner ids go through the same readID calls as insert, so the JSON holds the values a
		// store would write.
		j.put("channelid",readID(iChannel, channelID));
		j.put("measureposid",readID(iMeasurePos, measurePosID));
		j.put("value",getValue());
		j.put("valuemin",getValueMin());
		j.put("valuemax",getValueMax());
		j.put("valueavg",getValueAvg());
	} 
	catch (Exception e)
	{
		// An exception is printed, and the partly filled object is still returned.
		e.printStackTrace();
	}
  return  j;
}

@Override
public DBObjectList<DBObject> subList() {
	// Replaces the subList field with a new empty list on every call, so this type reports no
	// child objects.
	subList=new DBObjectList<DBObject>();
	
	return subList;
}



}
