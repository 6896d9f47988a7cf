/*
 * Persists one time window of a MeasurePos, given by day type, from and till hour and minute and
 * an active flag, as a row of the mptimerange table through the DBObject framework. get and getAll
 * build schema-qualified SELECTs and fill instances through init(ResultSet), while insert and
 * update bind the fields to static SQL strings. The owner is held as measurePosID and, once known,
 * also as a cached MeasurePos. getJSON, init(JSONObject) and copy carry the same fields to JSON or
 * to another factory.
 */
package frontoffice.Database.Measure;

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

public class MPTimeRange extends DBObject
{
	static final long serialVersionUID = -6179184711714608217l;
	
	/**
	 * Shared by all instances and created on first use with the factory of whichever instance asks
	 * first.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	
	/**
	 * Owner id, available even when iMeasurePos has not been loaded, as after init(ResultSet) or
	 * init(JSONObject).
	 */
	protected long measurePosID=0;

	protected MeasurePos iMeasurePos=null;
		
	protected int dayType=0;
	protected int fromHour=0;
	protected int tillHour=0;
	protected int fromMinute=0;
	protected int tillMinute=0;
	protected boolean isActive=true;
	
	public static String mainTable="mptimerange";

	public MPTimeRange(DBFactory factory) throws Exception
	{
		super(factory);
	}

	public MPTimeRange(MeasurePos measurePos) throws Exception
	{
		super(measurePos.getDBFactory());
		iMeasurePos=measurePos;
		
		measurePosID=readID(iMeasurePos);
	}


	/**
	 * The generator is created only once, but each call returns keyGenerator.forFactory with this
	 * instance's own factory.
	 */
	public DBKeyGenerator getKeyGenerator()
	{
		if(keyGenerator==null)
		{
			keyGenerator=new DBKeyGenerator(getDBFactory(),getMainTable());
		}
		return keyGenerator.forFactory(getDBFactory());
	}
	
	public int getObjectType()
	{
		return 74;
	}

	/**
	 * Loads the owner by measurePosID on the first call. If that throws, the trace is printed and
	 * null is returned, and the next call retries because the field stays null.
	 */
	public MeasurePos getMeasurePos()
	{
		if(iMeasurePos==null)
		{
			try
			{
				iMeasurePos=MeasurePos.get(getDBFactory(),measurePosID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return iMeasurePos;
	}

	
	public int getDayType()
	{
		return dayType;
	}

	public void setDayType(int dayType)
	{
		this.dayType=set(this.dayType,dayType);
	}

	
	public int getFromHour()
	{
		return fromHour;
	}

	public void setFromHour(int fromHour)
	{
		this.fromHour=set(this.fromHour,fromHour);
	}

	public int getFromMinute()
	{
		return fromMinute;
	}

	public void setFromMinute(int fromMinute)
	{
		this.fromMinute=set(this.fromMinute,fromMinute);
	}

	
	public int getTillHour()
	{
		return tillHour;
	}

	public void setTillHour(int tillHour)
	{
		this.tillHour=set(this.tillHour,tillHour);
	}
	
	public int getTillMinute()
	{
		return tillMinute;
	}

	public void setTillMinute(int tillMinute)
	{
		this.tillMinute=set(this.tillMinute,tillMinute);
	}

	public boolean isActive()
	{
		return isActive;
	}

	public void setActive(boolean isActive)
	{
		this.isActive=set(this.isActive,isActive);
	}

	public String getMainTable()
	{
		return mainTable;
	}

	/**
	 * The new instance inherits the cached MeasurePos when one is present. SQLException and
	 * DBException are printed and yield null, while other exceptions propagate.
	 */
	public DBObject getNew() throws Exception
	{
		MPTimeRange timeRange=null;
		try
		{
			if(iMeasurePos!=null)
			{
				timeRange=new MPTimeRange(iMeasurePos);
			}
			else
			{
				timeRange=new MPTimeRange(getDBFactory());
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (DBException e)
		{
			e.printStackTrace();
		}
		return timeRange;
	}
	
	/**
	 * Per JDBC, SQL NULL reads as 0 for the int columns and as false for IsActive.
	 */
	public void init(ResultSet rs) throws Exception
	{
		super.init(rs);
		measurePosID=rs.getLong("MeasurePosID");
		dayType=rs.getInt("DayType");
		fromHour=rs.getInt("FromHour");
		fromMinute=rs.getInt("FromMinute");
		tillHour=rs.getInt("TillHour");
		tillMinute=rs.getInt("TillMinute");
		isActive=rs.getBoolean("IsActive");
	}
	
	/**
	 * Filled by the static block below, which runs after mainTable is assigned because static
	 * initializers execute in textual order. Unlike the SELECTs, the table name has no schema
	 * prefix.
	 */
	static String insertStmnt="";
	static
	{
		StringBuffer cmd=new StringBuffer();
		cmd.append("INSERT INTO ");
		cmd.append(mainTable);
		cmd.append(" (");
		cmd.append(mainTable).append("ID,Name,Description,TimeStamp");
		cmd.append(",MeasurePosID,DayType,FromHour,");
		cmd.append("FromMinute,TillHour,TillMinute,IsActive)");
		cmd.append(" VALUES (?,?,?,?,?, ?,?,?,?,?, ?)");
		insertStmnt=cmd.toString();
	}
	
	public long insert() throws Exception
	{
		String stmnt=insertStmnt;
		// Slots follow the column list of insertStmnt, so FromMinute (slot 7) comes before
		// TillHour (slot 8), unlike the order of the fields.
		Object param [] = new Object[11];		
		param[0]=id;
		param[1]=name;
		param[2]=description;
		param[3]=getCurrentDate();

		param[4]=readID(iMeasurePos,measurePosID);
		param[5]=new Integer(dayType);
		param[6]=new Integer(fromHour);
		param[7]=new Integer(fromMinute);
		param[8]=new Integer(tillHour);
		param[9]=new Integer(tillMinute);
		param[10]=new Boolean(isActive);		
		return executeInsert(stmnt,param);
	}
	
	static String updateStmnt="";
	static
	{
		StringBuffer cmd = new StringBuffer();
		cmd.append("UPDATE ").append(mainTable);
		cmd.append(" SET NAME=?,DESCRIPTION=?,TimeStamp=? ");
		cmd.append(",MeasurePosID=?,");		
		cmd.append("DayType=?,FromHour=?,FromMinute=?,TillHour=?,TillMinute=?,isActive=?");
		cmd.append(" WHERE ").append(mainTable).append("ID=?");
		updateStmnt=cmd.toString();
	}
	
	public int update() throws Exception
	{
		String stmnt=updateStmnt;
		Object param [] = new Object[11];
		param[0]=name;
		param[1]=description;
		// Unlike insert, which calls getCurrentDate, this takes the timestamp straight from the
		// system clock, and id fills the WHERE placeholder last.
		param[2]=new Date(System.currentTimeMillis());

		param[3]=readID(iMeasurePos,measurePosID);
		param[4]=new Integer(dayType);
		param[5]=new Integer(fromHour);
		param[6]=new Integer(fromMinute);
		param[7]=new Integer(tillHour);
		param[8]=new Integer(tillMinute);
		param[9]=new Boolean(isActive);
		param[10]=id;
		return executeUpdate(stmnt,param);
	}

	/**
	 * The prototype is built from measurePos, so getNew on it yields instances that already hold
	 * that MeasurePos.
	 */
	public static DBObjectList<MPTimeRange> getAll(MeasurePos measurePos) throws Exception
	{
		DBFactory factory=measurePos.getDBFactory();
		StringBuffer stmnt = new StringBuffer();		
		stmnt.append("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable);		
		stmnt.append(" where MeasurePosID=?");
		stmnt.append(" order by daytype");
		Object param [] = new Object[1];		
		param[0]=measurePos.getID();	
		DBObjectList<MPTimeRange> list=factory.getSelect(MPTimeRange.class, new MPTimeRange(measurePos),
				stmnt.toString(), param);
		return list;
	}
	
	/**
	 * Gibt einen Zeitbereich zur&uuml;ck
	 * @param pId
	 * @return MPTimeRange
	 */
	public static MPTimeRange get(DBFactory factory, long pId) throws Exception
	{
		StringBuffer stmntGet = new StringBuffer();
		stmntGet.append("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable);
		stmntGet.append(" WHERE MPTimeRangeID=?");
		Object param [] = new Object[1];
		param[0]=new Long(pId);		
		MPTimeRange timeRange=(MPTimeRange)factory.getSelectObject(new MPTimeRange(factory),stmntGet.toString(),param);
		return timeRange;
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.DBObject#subList()
	 */
	public DBObjectList<DBObject> subList()
	{
		// Each call replaces the inherited subList with a new empty list.
		subList=new DBObjectList<>();
		return subList;
	}

	/* (non-Javadoc)
	 * @see frontoffice.Database.DBObject#store()
	 */
	public void store() throws Exception
	{
		super.store();
	}
	
	/**
	 * super.copy handles the inherited fields, and reflection then walks only the fields declared
	 * in this class.
	 */
	public MPTimeRange copy(DBFactory targetFactory) throws Exception
	{
		MPTimeRange ret=new MPTimeRange(targetFactory);
		super.copy(ret,targetFactory);

		Field[] f=MPTimeRange.class.getDeclaredFields();
		Object object1=null;
		for (int i=0;i<f.length; i++)
		{
			// Static fields such as keyGenerator and the SQL strings belong to the class, not to
			// the copied row.
			if(Modifier.isStatic(f[i].getModifiers()))
			{
				continue;
			}
			// Field.get boxes primitives, so measurePosID, dayType, the hours, the minutes and
			// isActive pass the test below. iMeasurePos does not, so the copy's getMeasurePos
			// loads the owner from targetFactory by its id.
			object1=f[i].get(this);
			if((object1 instanceof String) ||
				(object1 instanceof Integer) ||
				(object1 instanceof Long) ||
				(object1 instanceof Boolean) ||
				(object1 instanceof BigDecimal) ||
				(object1 instanceof Double) ||
				(object1 instanceof Float) ||
				(object1 instanceof byte[]))
			{
					f[i].set(ret,object1);
			}				
		}
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
}
	/**
	 * Reads the keys that getJSON writes, except dbobjecttype. An exception is printed and stops
	 * the remaining keys, keeping the fields already assigned.
	 */
	public void init(JSONObject j)
	{		
		try
		{
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id=j.getLong("id");
			name=j.getString("name");
			description=j.getString("description");
			timeStamp=j.getDate("timestamp").getTime();
			measurePosID=j.getLongNull("measureposid");
			dayType=j.getIntNull("daytype");
			fromHour=j.getIntNull("fromhour");
			tillHour=j.getIntNull("tillhour");
			fromMinute=j.getIntNull("fromminute");
			tillMinute=j.getIntNull("tillminute");
			isActive=j.getBooleanNull("isactive");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Any exception is printed and the partly filled object is returned. The measureposid value
	 * goes through readID, just as in the SQL writes.
	 */
	public JSONObject getJSON() 
	{
		JSONObject j=new JSONObject();
		try
		{
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp",new Date(getTimeStamp()));
			j.put("measureposid",readID(iMeasurePos,measurePosID));
			
			j.put("daytype", getDayType());
			j.put("fromhour", getFromHour());
			j.put("tillhour", getTillHour());
			j.put("fromminute", getFromMinute());
			j.put("tillminute", getTillMinute());
			j.put("isactive", isActive);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return j;
	}
}
