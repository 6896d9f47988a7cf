package frontoffice.Database.Common;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBRightObject;
import frontoffice.Database.DBTool;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * A stored chart definition with its time window and the chart objects that feed it. For the
 * relative time types, the window in fromTime and tillTime is recomputed from the current time
 * whenever the record is loaded.
 */
public class DBChart extends DBRightObject
{
	static final long serialVersionUID = 1312575947561219748L;
	
	/**
	 * These values are kept in the TimeType column. TIMETYPE_FREE has no case in initDate, so a
	 * free chart keeps the stored from and till times.
	 */
	public static final int TIMETYPE_FREE = 0;
	public static final int TIMETYPE_LASTDAY = 1;
	public static final int TIMETYPE_LASTWEEK = 2;
	public static final int TIMETYPE_LASTMONTH = 3;
	public static final int TIMETYPE_LASTYEAR = 4;
	
	/**
	 * Unlike the LAST types, the DAY, MONTH and YEAR windows start in the current period and end
	 * one period later.
	 */
	public static final int TIMETYPE_DAY = 5;
	public static final int TIMETYPE_WEEK = 6;
	public static final int TIMETYPE_MONTH = 7;
	public static final int TIMETYPE_YEAR = 8;

	public static final int FILETYPE_HTML = 0;
	public static final int FILETYPE_CSV = 1;
	
	/**
	 * Stays null until dbChartObjects() loads it, and is then cached. subList only sees it once it
	 * is loaded.
	 */
	private DBObjectList<DBChartObject> dbChartObjectList = null;

	protected static DBKeyGenerator keyGenerator = null;
	public static String mainTable =  "dbchart";
	
	protected int type = 0;
	protected int timeType = TIMETYPE_FREE;
	protected int period = 0;
	protected long fromTime = 0;
	protected long tillTime = 0;
	protected boolean power = false;
	protected String title = null;
	
	/**
	 * Create a new DBChart database object
	 * @param pDBFactory a database factory to be used by this database object
	 */
	public DBChart(DBFactory pDBFactory) throws Exception
	{
		super(pDBFactory);
	}	
	
	@Override
	public DBKeyGenerator getKeyGenerator()
	{
		// Static, so one generator is shared by all DBChart instances. It is built on first use
		// with the factory of whichever instance asks first.
		if (keyGenerator == null) keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		return keyGenerator;
	}

	/**
	 * Get the database object type that is the internal type to use for it.
	 */
	@Override
	public int getObjectType()
	{
		return 41;
	}	
	
	public long getFromTime() {
		return fromTime;
	}

	public void setFromTime(long fromTime) {
		this.fromTime = set(this.fromTime, fromTime);
	}

	public long getTillTime() {
		return tillTime;
	}

	public void setTillTime(long tillTime) {
		this.tillTime = set(this.tillTime, tillTime);
	}
	
	public void setPower(boolean power) {
		this.power = set(this.power, power);
	}

	public boolean isPower() {
		return power;
	}
	
	/**
	 * Rebuilds fromTime and tillTime relative to now. Only the hour of the stored fromTime is
	 * carried over, plus its day of month for the month and year types. Its minutes and the stored
	 * tillTime are ignored. The fields are assigned directly, not through the setters.
	 */
	public void initDate() {
		Calendar cFrom = Calendar.getInstance();
		cFrom.setTimeInMillis(this.getFromTime());
		
		Calendar c = Calendar.getInstance();
		// Start from now, truncated to the full hour. Each case then replaces the hour with the
		// stored one.
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		switch (this.timeType) {
		// Example: now is the 10th at 14:37 and the stored hour is 8. The window is the 9th 08:00
		// to the 10th 08:00.
		case TIMETYPE_LASTDAY:
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
			//fromTime
			c.add(Calendar.DAY_OF_YEAR, -1);
			this.fromTime = c.getTimeInMillis();
			//tillTime
			c.add(Calendar.DAY_OF_YEAR, 1);
			this.tillTime = c.getTimeInMillis();
			break;
		case TIMETYPE_LASTWEEK:
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
			// Moves to the configured first weekday within the current calendar week, at the
			// stored hour.
			c.set(Calendar.DAY_OF_WEEK, DBTool.getWeekStart());
			//fromTime
			c.add(Calendar.WEEK_OF_YEAR, -1);
			this.fromTime = c.getTimeInMillis();
			//tillTime
			c.add(Calendar.WEEK_OF_YEAR, 1);
			this.tillTime = c.getTimeInMillis();
			break;
		case TIMETYPE_LASTMONTH:
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
			// Calendar is lenient by default, so a stored day beyond the length of the month rolls
			// into the next month. For example, day 31 in a 30-day month becomes the 1st.
			c.set(Calendar.DAY_OF_MONTH, cFrom.get(Calendar.DAY_OF_MONTH));
			//fromTime
			c.add(Calendar.MONTH, -1);
			this.fromTime = c.getTimeInMillis();
			//tillTime
			c.add(Calendar.MONTH, 1);
			this.tillTime = c.getTimeInMillis();
			break;
		case TIMETYPE_LASTYEAR:
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.DAY_OF_MONTH, cFrom.get(Calendar.DAY_OF_MONTH));
			// Month 0 is January. The window runs from the stored day of January last year to the
			// same day this year.
			c.set(Calendar.MONTH, Calendar.JANUARY);
			//fromTime
			c.add(Calendar.YEAR, -1);
			this.fromTime = c.getTimeInMillis();
			//tillTime
			c.add(Calendar.YEAR, 1);
			this.tillTime = c.getTimeInMillis();
			break;

		//-----------------------------------------------
		case TIMETYPE_DAY:
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			// The window runs from today at the stored hour to the same hour tomorrow.
			c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
			//fromTime
			this.fromTime = c.getTimeInMillis();
			//tillTime
			c.add(Calendar.DAY_OF_YEAR, 1);
			this.tillTime = c.getTimeInMillis();
			break;
		case TIMETYPE_WEEK:
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.DAY_OF_WEEK, DBTool.getWeekStart());
			//fromTime
			c.add(Calendar.WEEK_OF_YEAR, -1);
			this.fromTime = c.getTimeInMillis();
			//tillTime
			c.add(Calendar.WEEK_OF_YEAR, 1);
			this.tillTime = c.getTimeInMillis();
			break;
		case TIMETYPE_MONTH:
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
			// The window runs from the stored day of this month to the same day next month.
			c.set(Calendar.DAY_OF_MONTH, cFrom.get(Calendar.DAY_OF_MONTH));
			//fromTime
			this.fromTime = c.getTimeInMillis();
			//tillTime
			c.add(Calendar.MONTH, 1);
			this.tillTime = c.getTimeInMillis();
			break;
		case TIMETYPE_YEAR:
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.DAY_OF_MONTH, cFrom.get(Calendar.DAY_OF_MONTH));
			// The window runs from the stored day of January this year to the same day next year.
			c.set(Calendar.MONTH, Calendar.JANUARY);
			//fromTime
			this.fromTime = c.getTimeInMillis();
			//tillTime
			c.add(Calendar.YEAR, 1);
			this.tillTime = c.getTimeInMillis();
			break;
		}
	}
	
	/**
	 * Get the type of the chart
	 */
	public int getType() {
		return type;
	}

	/**
	 * Set the type of the chart
	 */
	public void setType(int type) {
		this.type = set(this.type,type);
	}
	
	/**
	 * Get the type of the time
	 */
	public int getTimeType() {
		return timeType;
	}

	/**
	 * Set the type of the time
	 */
	public void setTimeType(int timeType) {
		this.timeType = set(this.timeType,timeType);
	}

	/**
	 * Get the period for the chart
	 */
	public int getPeriod() {
		return period;
	}

	/**
	 * Set the period for the chart
	 */
	public void setPeriod(int period) {
		this.period = set(this.period,period);
	}

	/**
	 * Get the name for the table of this database object
	 */
	@Override
	public String getMainTable()
	{
		return mainTable;
	}

	@Override
	public DBObject getNew() throws Exception
	{
		// Returns null when the constructor fails with SQLException or DBException, after printing
		// the trace. Any other exception propagates.
		DBChart report = null;
	    try {
	    	report = new DBChart(getDBFactory());
	    } catch (SQLException e) {
	      e.printStackTrace();
	    } catch (DBException e) {
	      e.printStackTrace();
	    }
	    return report;
	}

	
	/**
	 * Get the chart object with the given name
	 */
	public DBChartObject getDBChartObject(String name) throws Exception {
		// Searches the list loaded by dbChartObjects(), which is in name order, and returns the
		// first match. A null name never matches.
		DBChartObject dbChartObject = null;
		for (DBChartObject d : this.dbChartObjects()) {
			if (d.getName().equals(name)) {
				dbChartObject = d;
				break;
			}
		}
		return dbChartObject; //Return null if not found
	}
	
	/**
	 * Get the information from the database into this DBChart object 
	 */
	@Override
	public void init(ResultSet rs) throws Exception
	{
		super.init(rs);

		type = rs.getInt("type");
		period = rs.getInt("Period");
		timeType = rs.getInt("TimeType");
		fromTime = getDBTool().getDATE(rs,"FromTime");
		tillTime = getDBTool().getDATE(rs,"TillTime");
		power = rs.getBoolean("Power");
		title = rs.getString("Title");
		// Relative windows are recomputed only when a from time above 0 was stored. Otherwise the
		// values stay as read.
		if (fromTime > 0) initDate();
	}

	//Statement to insert a record
	static String insertStmnt = 
		   new StringBuilder("INSERT INTO ").append(mainTable).append(" (").append(mainTable).append("ID,Name,Description,TimeStamp")
		   .append(",Type,TimeType,Period,").append("FromTime,TillTime,DBUserID,Power,Title)")
		   .append(" VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?)").toString();
	/**
	 * Insert the DBChart data object in the database
	 * @return The object id as given through the key generator, but is also assigned to the object itself
	 */
	@Override
	public long insert() throws Exception
	{
		// The array order must match the column list of insertStmnt: twelve placeholders with the
		// id first. TimeStamp is always the current date on insert.
		DBUser currentUser = this.getDBFactory().getDBUser();
		Object[] param = new Object[12];
	    param[0] = this.id;
	    param[1] = this.name;
	    param[2] = this.description;
	    param[3] = getCurrentDate();
	    param[4] = Integer.valueOf(type);
	    param[5] = Integer.valueOf(timeType);
	    param[6] = Integer.valueOf(period);
	    param[7] = new Date(fromTime);
	    param[8] = new Date(tillTime);
	    param[9] = this.readID(currentUser, dbUserID);
	    param[10] = (power ? true : false);
	    param[11] = title;
	    return executeInsert(insertStmnt,param);
	}
	
	//Statement to update the record
	static String updateStmnt = 
	   new StringBuilder("UPDATE ").append(mainTable).append(" SET NAME=?,DESCRIPTION=?,TimeStamp=? ")
	   .append(",type=?,timeType=?,period=?,").append("fromTime=?,tillTime=?,DBUserID=?,Power=?,Title=?")
	   .append(" WHERE ").append(mainTable).append("ID=?").toString();
	/**
	 * Update the DBChart data object in the database
	 */
	@Override
	public int update() throws Exception
	{
		// The order matches updateStmnt, with the id last for the WHERE clause. Unlike insert,
		// this writes the object's own timeStamp.
		DBUser currentUser = this.getDBFactory().getDBUser();
		Object[] param = new Object[12];
	    param[0] = this.name;
	    param[1] = this.description;
	    param[2] = new Date(this.timeStamp);
	    param[3] = Integer.valueOf(type);
	    param[4] = Integer.valueOf(timeType);
	    param[5] = Integer.valueOf(period);
	    param[6] = new Date(fromTime);
	    param[7] = new Date(tillTime);
	    param[8] = this.readID(currentUser, dbUserID);
	    param[9] = (power ? true : false);
	    param[10] = title;
	    param[11] = this.id;
	    return executeUpdate(updateStmnt,param);
	}
	
	/**
	 * Get the DBChart list of all stored charts in the database
	 */
	public static DBObjectList<DBChart> getAll(DBFactory pDBFactory) throws Exception
	{
		// Returns all charts ordered by name. Each row is built from the given prototype.
		String stmnt = new StringBuilder("SELECT * FROM ").append(pDBFactory.getSchema())
			   .append(".").append(mainTable).append(" order by name").toString();
		Object[] param = new Object[0];
		return pDBFactory.getSelect(
				DBChart.class,
				new DBChart(pDBFactory),
				stmnt,param);
	}
	
	/**
	 * Get a DBChart list of all stored charts in the database with a certain type
	 * @param pDBFactory The DBFactory that connects to the database
	 * @param type the chart type
	 */
	public static DBObjectList<DBChart> getAll(DBFactory pDBFactory, int type) throws Exception
	{
		String stmnt = new StringBuilder("SELECT * FROM ").append(pDBFactory.getSchema())
			   .append(".").append(mainTable).append(" where type=? order by name").toString();
	    Object[] param = new Object[1];
	    param[0] = Integer.valueOf(type);
		return pDBFactory.getSelect(
				DBChart.class,
				new DBChart(pDBFactory),
				stmnt,param);
	}
	    
	/**
	 * Get a list of all charts that belong to a certain user
	 * @param pDBFactory the connection to the database system   
	 * @param dbUser The user
	 * @throws Exception
	 */
	public static DBObjectList<DBChart> getAll(DBFactory pDBFactory, DBUser dbUser) throws Exception
	{
		// dbUser must not be null, since its id is read directly.
		String stmnt = new StringBuilder("SELECT * FROM ").append(pDBFactory.getSchema())
			   .append(".").append(mainTable).append(" where DBUserID=? order by name").toString();
		Object[] param = new Object[1];
	    param[0] = dbUser.getID();
	    return pDBFactory.getSelect(
	    		DBChart.class,
				new DBChart(pDBFactory),
				stmnt,param);
	}

	
	/**
	 * Get a DBChart object with a certain id
	 * @return null If the object is not found
	 */
	public static DBChart get(DBFactory pDBFactory, long pId) throws Exception 
	{
		String stmntGet = new StringBuilder("SELECT * FROM ").append(pDBFactory.getSchema())
			   .append(".").append(mainTable).append(" WHERE DBChartID=?").toString();
	    Object[] param = new Object[1];
	    param[0] = new Long(pId);
	    DBChart dbChart = (DBChart)pDBFactory.getSelectObject(new DBChart(pDBFactory),stmntGet,param);
	    return dbChart; 
	}
	   
	/**
	 * Find a DBChart object with a certain name
	 * @return null If the object is not found
	 */
	public static DBChart find(DBFactory pDBFactory, String name) throws Exception 
	{
		 // The name is matched with LIKE, so % and _ in it act as wildcards.
		 String stmntGet = new StringBuilder("SELECT * FROM ").append(pDBFactory.getSchema())
			   .append(".").append(mainTable).append(" WHERE name like ?").toString();
	    Object[] param = new Object[1];
	    param[0] = name;
	    return (DBChart)pDBFactory.getSelectObject(new DBChart(pDBFactory),stmntGet,param);
	}

	   /**
	    * Create a DBChartObject that belongs to this DBChart
	    */
	   public DBChartObject createDBChartObject() throws Exception
	   {
		  // Goes through dbChartObjects(), so existing objects are loaded before the new one is
		  // appended.
		  DBChartObject dbChartObject = new DBChartObject(this);
	      dbChartObjects().add(dbChartObject);
	      return dbChartObject;	
	   }
	   

	   /**
	    * Checks if a certain DBChartObject belongs to this chart
	    */
	   public boolean containsDBChartObject(DBChartObject dbChartObject) throws Exception
	   {
		   boolean ret = false;
		   for (DBChartObject d : this.dbChartObjects()) 
		   {
			   if (d.equals(dbChartObject)) {
				   ret = true;
				   break;
			   }
		   }
		   return ret;
	   }	
	   
	   /**
	    * Get the DBChartObjectList that belongs to this chart
	    */
	   public DBObjectList<DBChartObject> dbChartObjects() throws Exception
	   {
		   // Loaded only once. Later database changes are not seen through this cached list.
		   if (dbChartObjectList == null) {
			   dbChartObjectList = DBChartObject.getAll(this);
		   }
	      return dbChartObjectList;
	   }

	  
	   /**
	    * Get the list of all objects(DBObject) belonging to this chart;
	    * chart objects whose object no longer exists are deleted
	    */
	   public ArrayList<DBObject> userObjects() throws Exception
	   {
		   // This getter writes to the database: chart objects whose target no longer resolves are
		   // marked for deletion and stored at once.
		   ArrayList<DBObject> userObjectList = new ArrayList<DBObject>();
		   DBObject o = null;
		   DBObjectList<DBObject> toDelete = new DBObjectList<DBObject>();
		   for (DBChartObject dbChartObject : this.dbChartObjects()) {
			   o = dbChartObject.getDBObject();
			   if (o != null) {
				   userObjectList.add(o);
			   } else {
				   // A null lookup counts as a target that no longer exists.
				   dbChartObject.deleteOnStore();
				   toDelete.add(dbChartObject);
			   }
		   }
		   // Deletion happens here, before the list is returned. The deleted entries remain in the
		   // cached dbChartObjectList.
		   toDelete.store();
		   return userObjectList;
	   }
	   
	   /**
	    * Get the sublist of this object
	    */
	   @Override
	   public DBObjectList<DBObject> subList()
	   {
		  // Includes only chart objects already loaded through dbChartObjects(). This method does
		  // not load them.
		  subList = new DBObjectList<DBObject>();
		  subList.addSub(dbChartObjectList);
		  return subList;
	   }
	   
	   /**
	    * Stores this object
	    */
	   @Override
	   public void store() throws Exception
	   {
		  super.store();
	   }	

	   /**
	    * Set the chart title
	    */
	   public void setTitle(String title) {
		   this.title = set(this.title, title);
	   }

	   /**
	    * Get the chart title
	    */
	   public String getTitle() {
		   return title;
	   }

	   /**
	     * Make a copy object for this object
	     * @param targetFactory
	     */
	   public DBChart copy(DBFactory targetFactory) throws Exception {
		     DBChart ret = new DBChart(targetFactory);
		     super.copy(ret, targetFactory);
		     // Covers only fields declared in DBChart, since super.copy handles inherited ones.
		     // Field.get boxes primitives, so type, timeType, period, fromTime, tillTime, power
		     // and a non-null title are copied. The chart object list and null values are not.
		     Field[] fields = DBChart.class.getDeclaredFields();
		     Object value = null;
		     for (int i = 0;i < fields.length; i++) {
		    	 if (!Modifier.isStatic(fields[i].getModifiers())) {
		    		 value = fields[i].get(this);
		    		 if (value instanceof String || value instanceof Integer || value instanceof Long || value instanceof Boolean
		    				 || value instanceof BigDecimal || value instanceof Double || value instanceof Float || value instanceof byte[]) {
		    			 fields[i].set(ret, value);
		    		 }
		    	 }
		     }
		     // Marks the copy to be inserted as a new record when stored.
		     ret.setStoreActionInsertForCopy();
	         ret.setDirty();
		     return ret;
	   }
	   
	   @Override
		public void init(JSONObject j) {
			try {
				// Any exception is printed and stops reading. Fields set before it keep the new
				// values, and the rest keep their old ones. Unlike init(ResultSet), this does not
				// call initDate.
				this.setStoreActionNotChecked(j.getIntNull("storeaction"));
				this.id = j.getLong("id");
				this.name = j.getString("name");
				this.description = j.getString("description");
				this.timeStamp = j.getDate("timestamp").getTime();
				this.dbUserID = j.getLongNull("dbuserid");
				this.type = j.getIntNull("type");
				this.timeType = j.getIntNull("timetype");
				this.period = j.getIntNull("period");
				this.fromTime = j.getDate("fromtime").getTime();
				this.tillTime = j.getDate("tilltime").getTime();
				this.power = j.getBooleanNull("power");
				this.title = j.getStringNull("title");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public JSONObject getJSON() {
			JSONObject j = new frontoffice.Database.json.JSONObject();
			try {
				// The keys must match those read by init(JSONObject). dbobjecttype is written but
				// not read back there.
				j.put("dbobjecttype", this.getObjectType());
				j.put("storeaction", this.getStoreAction());
				j.put("id", this.getID());
				j.putNull("name", this.getName());
				j.putNull("description", this.getDescription());
				j.put("timestamp", new Date(this.getTimeStamp()));
				j.put("dbuserid", this.readID(owner, this.dbUserID));
				j.put("type", this.getType());
				j.put("timetype", this.getTimeType());
				j.put("period", this.getPeriod());
				j.put("fromtime", new Date(this.getFromTime()));
				j.put("tilltime", new Date(this.getTillTime()));
				j.put("power", this.isPower());
				j.putNull("title", this.getTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return j;
		}
}
