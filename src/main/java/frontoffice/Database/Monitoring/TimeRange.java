/*
 * Persists one time range of a monitoring as a row of the timerange table: a day type, a from and
 * till hour and minute, and an active flag. Values come in from a ResultSet through
 * init(ResultSet), from JSON through init(JSONObject), or through setters that assign the result
 * of the inherited set(). They go out as prepared-statement parameters in insert and update, as
 * JSON in getJSON, or as a copy for another factory. The owning monitoring is held both as an ID
 * and as a lazily loaded object, and every write passes both to readID.
 */
package frontoffice.Database.Monitoring;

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

/**
 * Saves an allowed time range of a monitoring.
 * 
 *
 */
public class TimeRange extends DBObject
{
	static final long serialVersionUID = -6179184711714608217L;
	/**
	 * One generator shared by every instance, created on the first getKeyGenerator() call with the
	 * factory of whichever instance calls first.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	
	/**
	 * Set from a row, from JSON or by the monitoring constructor; iMonitoring is set by that
	 * constructor or loaded on demand by getMonitoring().
	 */
	protected long monitoringID = 0;
	protected Monitoring iMonitoring = null;
	/**
	 * getAll orders the rows by this column.
	 */
	protected int dayType = 0;
	protected int fromHour = 0;
	protected int tillHour = 0;
	protected int fromMinute = 0;
	protected int tillMinute = 0;
	protected boolean isActive = true;
	
	/**
	 * Used both in statement text and as the prefix of the key column, giving timerangeID.
	 */
	public static String mainTable = "timerange";

	/**
	 * Creates a time range without an assigned monitoring.
	 * @throws Exception
	 */
	public TimeRange(DBFactory factory) throws Exception
	{
		super(factory);
	}	
	
	/**
	 * The monitoring must be non-null: its factory is taken and its ID read at once.
	 */
	public TimeRange(Monitoring address) throws Exception 
	{
		super(address.getDBFactory());
		iMonitoring = address;
		monitoringID = readID(iMonitoring);
	}
	public DBKeyGenerator getKeyGenerator()
	{
		if (keyGenerator == null)
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		
		return keyGenerator;
	}
	
	public int getObjectType() 
	{
		// The same code is written as dbobjecttype in getJSON.
		return 74;
	}

	/**
	 * Loads the monitoring by monitoringID on first use; on failure the trace is printed, null is
	 * returned, and the next call tries again.
	 */
	public Monitoring getMonitoring()
	{
		if (iMonitoring == null)
		{
			try
			{
				iMonitoring = Monitoring.get(getDBFactory(), monitoringID);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return iMonitoring;
	}

	public int getDayType() {
		return dayType;
	}

	public void setDayType(int dayType) 
	{
		this.dayType = set(this.dayType, dayType);
	}

	public int getFromHour() {
		return fromHour;
	}

	public void setFromHour(int fromHour) 
	{
		this.fromHour = set(this.fromHour, fromHour);
	}
	
	public int getFromMinute() {
		return fromMinute;
	}

	public void setFromMinute(int fromMinute) 
	{
		this.fromMinute = set(this.fromMinute, fromMinute);
	}

	public int getTillHour() {
		return tillHour;
	}

	public void setTillHour(int tillHour) 
	{
		this.tillHour = set(this.tillHour, tillHour);
	}
	
	public int getTillMinute() {
		return tillMinute;
	}

	public void setTillMinute(int tillMinute) 
	{
		this.tillMinute = set(this.tillMinute, tillMinute);
	}	
	
	public boolean isActive() 
	{
		return isActive;
	}

	public void setActive(boolean active)
	{
		isActive = set(isActive, active);
	}

	public String getMainTable()
	{
		return mainTable;
	}
	
	/**
	 * Prototype used for building new instances; it keeps the monitoring link when one is set.
	 * SQLException and DBException are caught and null is returned, while other exceptions
	 * propagate.
	 */
	public DBObject getNew() throws Exception
	{
		
		TimeRange addressDataSource = null;
		
		try 
		{
			if (iMonitoring != null)
			{
				addressDataSource = new TimeRange(iMonitoring);
			}
			else
			{
				addressDataSource = new TimeRange(getDBFactory());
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
		
		return addressDataSource;
	}
	
	public void init(ResultSet rs) throws Exception
	{
		super.init(rs);
		
		monitoringID = rs.getLong("MonitoringID");
		dayType = rs.getInt("DayType");
		fromHour = rs.getInt("FromHour");
		fromMinute = rs.getInt("FromMinute");
		tillHour = rs.getInt("TillHour");
		tillMinute = rs.getInt("TillMinute");
		isActive = rs.getBoolean("IsActive");
	
	}
	
	static String insertStmnt = null;
	static
	{
		// Eleven placeholders in column order; insert() fills its parameter array in exactly this
		// order.
		insertStmnt = "INSERT INTO " + mainTable + " (" + mainTable + "ID,"
		+ "Name," 
		+ "Description,"
		+ "TimeStamp,"		
		+ "MonitoringID," 
		+ "DayType," 
		+ "FromHour," 
		+ "FromMinute," 
		+ "TillHour," 
		+ "TillMinute," 
		+ "IsActive)"
		+ " VALUES " 
		+ "(?,?,?,?," 
		+"?, ?,?,?,?,?, ?)";
	}
	
	public long insert() throws Exception
	{
		String stmnt = insertStmnt;
		
		// Order must match insertStmnt: id, name, description, time stamp, monitoring, day type,
		// from hour, from minute, till hour, till minute, active.
		Object param[] = new Object[11];
		
		param[0] = new Long(id);
		param[1] = name;
		param[2] = description;
		param[3] =  getCurrentDate();
		param[4] = readID(iMonitoring, monitoringID);
		param[5] = new Integer(dayType);
		param[6] = new Integer(fromHour);
		param[7] = new Integer(fromMinute);
		param[8] = new Integer(tillHour);
		param[9] = new Integer(tillMinute);
		param[10] = new Boolean(isActive);
		

		return executeInsert(stmnt,param);
	}
	
	static String updateStmnt = null;

	static
	{
		updateStmnt = "UPDATE " + mainTable + " SET "
			+ "NAME=?," 
			+"DESCRIPTION=?,"
			+"TimeStamp=? ,"
			+"MonitoringID=?,"
			+"DayType=?,"
			+"FromHour=?,"
			+"FromMinute=?,"
			+"TillHour=?,"
			+"TillMinute=?,"
			+"isActive=?"
			+" WHERE " + mainTable + "ID=?";
	}

	public int update() throws Exception
	{
		String stmnt = updateStmnt;
		
		Object param[] = new Object[11];
		param[0] = name;
		param[1] = description;
		// The time stamp is the current time, and the ID goes last because it fills the WHERE
		// placeholder.
		param[2] = new Date(System.currentTimeMillis());	
		param[3] = readID(iMonitoring, monitoringID);
		param[4] = new Integer(dayType);
		param[5] = new Integer(fromHour);
		param[6] = new Integer(fromMinute);
		param[7] = new Integer(tillHour);
		param[8] = new Integer(tillMinute);
		param[9] = new Boolean(isActive);
		param[10] = new Long(id);
		
		return executeUpdate(stmnt,param);
	}
	
	public static DBObjectList<TimeRange> getAll(Monitoring monitoring) throws Exception
	{
		DBFactory factory = monitoring.getDBFactory();
		// Schema-qualified query for all ranges of one monitoring; the prototype passed below is
		// bound to that monitoring.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where MonitoringID=?" + " order by daytype";
		Object param[] = new Object[1];
		param[0] = new Long(monitoring.getID());
		DBObjectList<TimeRange> list = factory.getSelect(TimeRange.class, new TimeRange(monitoring), stmnt, param);
		
		return list;
	}
	
	public static TimeRange get(DBFactory factory, long pId) throws Exception
	{
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE TimeRangeID=?";
		Object params[] = new Object[1];
		params[0] = new Long(pId);
		TimeRange timeRange = (TimeRange)factory.getSelectObject(new TimeRange(factory), stmntGet, params );
		
		return timeRange;
	}

	/**
	 * Replaces the inherited subList with a new empty list on each call.
	 */
	public DBObjectList<DBObject> subList()
	{
	  subList = new DBObjectList<DBObject>();
	  return subList;
	}	
	
	public void store() throws Exception
	{
		super.store();
	}	
	
	public TimeRange copy(DBFactory targetFactory) throws Exception
	{
		TimeRange ret = new TimeRange(targetFactory);
		super.copy(ret, targetFactory);
		
		// Only non-static fields declared in TimeRange are copied, and only when their value is
		// one of the listed types. The int and boolean fields pass because Field.get boxes them,
		// while iMonitoring is skipped, so the copy keeps only monitoringID.
		Field fields[] = TimeRange.class.getDeclaredFields();
		Object value =  null;
		for (int i = 0; i < fields.length; i++)
		{
		  if (Modifier.isStatic(fields[i].getModifiers())) continue;

		  value = fields[i].get(this);
		  if (value instanceof String
		    || value instanceof Integer
		    || value instanceof Long
		    || value instanceof Boolean
		    || value instanceof BigDecimal
		    || value instanceof Double
		    || value instanceof Float
		    || value instanceof byte[])
		    fields[i].set(ret, value);
		}
		ret.setStoreActionInsertForCopy();
    ret.setDirty();
		return ret;		
	}

	public void init(JSONObject j)
	{
		try 
		{
			// Keys are the lower-case names written by getJSON. An exception stops at the failing
			// key: fields before it stay assigned, fields after it keep their previous values.
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
			monitoringID = j.getLongNull("monitoringid");
			dayType = j.getIntNull("daytype");
			fromHour = j.getIntNull("fromhour");
			tillHour = j.getIntNull("tillhour");
			fromMinute = j.getIntNull("fromminute");
			tillMinute = j.getIntNull("tillminute");
			isActive =  j.getBooleanNull("isactive");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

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
			// The monitoring ID is resolved the same way as in insert and update.
			j.put("monitoringid", readID(iMonitoring, monitoringID));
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
};
