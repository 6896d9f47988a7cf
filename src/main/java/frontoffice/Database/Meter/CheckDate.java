/*
 * Stores rows of the checkdate table, each tying a meter to a date, through the DBObject
 * persistence base. Rows come in through the two init methods (ResultSet or JSON), and insert and
 * update write them back with positional parameters appended to prebuilt statement prefixes. The
 * static getAll, get and getLast methods run selects through the meter's or caller's DBFactory.
 * The Meter object is optional, and when it is absent meterID alone holds the link and getMeter
 * loads the meter on demand. copy duplicates plain field values into a new object for another
 * factory.
 */
package frontoffice.Database.Meter;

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

public class CheckDate extends DBObject
{
	private static final long serialVersionUID = 4632781244086213657L;
	public static final int TYPE_EICHDATUM =1;
	/**
	 * Static, so a single generator is shared by every CheckDate, built with the factory of
	 * whichever instance first calls getKeyGenerator.
	 */
	protected static DBKeyGenerator keyGenerator =null;	
	protected long meterID =0;
	protected Meter iMeter= null;
	private int type= 0;
	/**
	 * Milliseconds since the epoch, turned into java.util.Date when written to SQL or JSON.
	 */
	long checkDate=0;
	public static String mainTable= "checkdate";
	String insertStmnt = null;
	String updateStmnt = null;
	public CheckDate( DBFactory  factory) throws Exception
	{
		super( factory);
		// Only the ID and TimeStamp columns are in these prefixes; insert and update append the
		// remaining columns, so the column order there must match their parameter arrays.
		this.insertStmnt = "INSERT INTO " + getMainTable() + " (" + getMainTable() + "ID,TimeStamp"; 
		this.updateStmnt = "UPDATE " + getMainTable() + " SET " + "TimeStamp=? "; 
	}
	
	public CheckDate( Meter meter) throws Exception
	{
		super( meter.getDBFactory());
		iMeter = meter;
		meterID = readID( iMeter );
		this.insertStmnt = "INSERT INTO " + getMainTable() + " (" + getMainTable() + "ID,TimeStamp"; 
		this.updateStmnt = "UPDATE " + getMainTable() + " SET " + "TimeStamp=? "; 
	}
	
	public CheckDate( Meter meter,int type) throws Exception
	{
		super( meter.getDBFactory());
		iMeter = meter;
		this.type = type;
		meterID = readID( iMeter );
		this.insertStmnt = "INSERT INTO " + getMainTable() + " (" + getMainTable() + "ID,TimeStamp"; 
		this.updateStmnt = "UPDATE " + getMainTable() + " SET " + "TimeStamp=? "; 
	}
	
	public DBKeyGenerator getKeyGenerator()
	{
		if(keyGenerator ==null)
		{
			keyGenerator = new DBKeyGenerator( getDBFactory() , getMainTable());
		}
		return keyGenerator;
	}
	
	/**
	 * Written as dbobjecttype by getJSON.
	 */
	public int getObjectType(){return 125;}
	
	public Meter getMeter()
	{
		if(iMeter == null)
		{
			// A failed load prints the stack trace and returns null. iMeter stays null, so the
			// next call tries again.
			try {iMeter = Meter.get(getDBFactory(), meterID);} 
			catch (Exception e) { e.printStackTrace();}
		}
		return iMeter;
	}
	
	public int getType() {return type;}
	
	public void setType(int type) { this.type = set( this.type,type);}
	
	public long getCheckDate() {return checkDate;}
	
	public void setCheckDate(long checkDate) { this.checkDate = set( this.checkDate,checkDate);}

	public String getMainTable() {	return mainTable;}
		
	/**
	 * Creates an empty instance bound to the same meter when one is held, otherwise only to the
	 * factory. SQLException and DBException are caught and yield null, while other exceptions
	 * propagate.
	 */
	public DBObject getNew() throws Exception
	{
		CheckDate meterData = null;
		try
		{
			if(iMeter!=null)
			{
				meterData = new CheckDate(iMeter);
			}
			else
			{
				meterData = new CheckDate( getDBFactory());
			}
		}
		catch(SQLException e)
		{			
			e.printStackTrace();
		} 
		catch (DBException e)
		{			
			e.printStackTrace();
		} 
		return meterData;
	}
	
	public void init(ResultSet rs) throws Exception
	{
		this.id = new Long( rs.getLong( getMainTable() + "ID" ) );
		this.timeStamp= getDBTool().getDATE( rs, "TimeStamp" );
		this.checkDate= getDBTool().getDATE( rs, "CheckDate" );
		
		this.setStoreAction(2);
		// nun die daten 
		meterID = rs.getLong("MeterID");
		name = rs.getString("Name");
		description = rs.getString("Description");
		type = rs.getInt("Type");
	}

	/**
	 * The seven placeholders follow the param order ID, TimeStamp, MeterID, Name, Description,
	 * CheckDate, Type.
	 */
	public long insert() throws Exception
	{		
		String stmnt = insertStmnt +
				",MeterID,Name,Description,CheckDate,"+
				"Type)"+
				" VALUES (?,?,?,?,?, ?,?)";
		Object[] param = new Object[7];
		param[0] = id;
		param[1] = new Date( timeStamp );
		param[2] = readID(iMeter,meterID);
		param[3] = name;
		param[4] = description;
		param[5] = new Date( checkDate );
		param[6] = type;
		
		return executeInsert(stmnt,param);
	}

	public int update() throws Exception
	{		
		// The SET columns come first and the WHERE key last, so id is param[6].
		String stmnt = updateStmnt+ ",MeterID=?, "+
				"Name=?,Description=?,CheckDate=?,Type=?"+
				" WHERE "+getMainTable()+"ID=?";
		Object[] param = new Object[7];
		param[0] = new Date( timeStamp );
		param[1] = readID(iMeter,meterID);
		param[2] = name;
		param[3] = description;
		param[4] = new Date( checkDate );
		param[5] = type;
		param[6] = id;
		return executeUpdate(stmnt,param);
	}
	
	public static DBObjectList<CheckDate> getAll(Meter meter) throws Exception
	{
		DBFactory factory = meter.getDBFactory();
		// Newest check date first; rows with the same check date are ordered by timestamp
		// ascending.
		String stmnt = "SELECT * FROM "+factory.getSchema()+ "." +mainTable+" where MeterID=?" +
			" order by CheckDate desc,timestamp";
		
		Object[] param = new Object[1];
		param[0] = meter.getID();
		return factory.getSelect(CheckDate.class, new CheckDate(  meter), stmnt , param);
	}
	
	public static DBObjectList<CheckDate> getAll(Meter meter,long from,long till) throws Exception
	{
		DBFactory factory = meter.getDBFactory();
		// The range is exclusive at from and inclusive at till: with from=1000 and till=2000, a
		// check date of 1000 is left out and 2000 is included.
		String stmnt = "SELECT * FROM "+factory.getSchema()+ "." +mainTable+" where MeterID=? and checkDate>? and checkDate<= ?" +
			" order by CheckDate desc,timestamp,MeterDataID";
		
		Object[] param = new Object[3];
		param[0] = meter.getID();
		param[1] = new Date( from);
		param[2] = new Date( till);
		return factory.getSelect(CheckDate.class, new CheckDate(  meter), stmnt , param);
	}

	/**
	 *	get a single object by his ID
	 **/
	public static  CheckDate get( DBFactory factory,long pId) throws Exception
	{
		// Selects at most the one row whose key equals pId.
		String stmntGet = "SELECT * FROM "+factory.getSchema()+ "." +mainTable+" WHERE CHeckDateID=?";
		Object[] param = new Object[1];
		param[0] = new Long(pId);

		CheckDate result =(CheckDate)factory.getSelectObject(new CheckDate(factory),stmntGet,param);
		return result;
	}

	/**
	 * Each call replaces the subList field with a new empty list, so a CheckDate never reports
	 * children.
	 */
	public DBObjectList<DBObject> subList()
	{
		subList = new DBObjectList<>();
		return subList;
	}
	
	/**
	 * diese Methode liefert das letzte Eichdatum bis zum refTime Parameter
	 */
	public static  CheckDate getLast(Meter meter,long refTime) throws Exception
	{
		DBFactory factory = meter.getDBFactory();
		// The descending order puts the latest qualifying date first; with dates 1000, 2000 and
		// 3000 and refTime 2500, the 2000 row leads.
		String stmnt = "SELECT * FROM "+factory.getSchema()+ "." +mainTable+" where MeterID=? and checkDate<=?" +
			" order by CheckDate desc";
		
		Object[] param = new Object[2];
		param[0] = meter.getID();
		param[1] = new Date( refTime);
		return (CheckDate)factory.getSelectObject(new CheckDate(factory), stmnt , param);
	}
	
	public void store() throws Exception
	{
		super.store();
	}
	
	public CheckDate copy(DBFactory targetFactory) throws Exception
	{
		CheckDate ret = new CheckDate( targetFactory);
		super.copy(ret, targetFactory);
		// getDeclaredFields covers only fields declared in CheckDate. Field.get boxes primitives,
		// so long and int fields such as meterID, type and checkDate pass the instanceof test as
		// Long and Integer. The Meter reference and any null field are skipped.
		Field[] fields = CheckDate.class.getDeclaredFields();
		Object fieldValue = null;
		
		for(int i = 0; i < fields.length; i++)
		{	
			if(!Modifier.isStatic(fields[i].getModifiers()))
			{
				fieldValue = fields[i].get(this);
				if(fieldValue instanceof String ||
				   fieldValue instanceof Integer ||
				   fieldValue instanceof Long ||
				   fieldValue instanceof Boolean ||
				   fieldValue instanceof BigDecimal ||
				   fieldValue instanceof Double ||
				   fieldValue instanceof Float ||
				   fieldValue instanceof byte[])
				{
					fields[i].set(ret,fieldValue);
				}
			}
		}
		ret.setStoreActionInsertForCopy();
		ret.setDirty();

		return ret;
	}
		
	
	/**
	 * Fields are read in order, and any exception, such as a missing key or a null date, is only
	 * printed. Fields after the failing key keep their previous values.
	 */
	public void init(JSONObject j)
	{
		try
		{
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			this.id = j.getLong("id");
			this.name = j.getString("name"); 
			this.description = j.getString("description");
			this.timeStamp = j.getDate("timestamp").getTime();
			meterID = j.getLongNull("meterid");		
			type = j.getIntNull( "type");
			checkDate = j.getDate("checkdate").getTime();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes the same lower-case keys that init(JSONObject) reads, plus dbobjecttype, so the
	 * output can be read back by init. On an exception the partly filled object is still returned.
	 */
	public JSONObject getJSON()
	{
		JSONObject j = new JSONObject();
		try
		{
			j.put("dbobjecttype",this.getObjectType());
			j.put("storeaction",this.getStoreAction());
			j.put("id",this.getID());
			j.putNull("name",getName());
			j.putNull("description",getDescription());
			j.put("timestamp",new Date(this.getTimeStamp()));		
			j.put("meterid",readID(iMeter,meterID));		
			j.put("type",getType());		
			j.put("checkdate",new Date(this.getCheckDate()));		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return j;
	}

}
