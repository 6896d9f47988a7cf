package frontoffice.Database.Common;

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
 * One data source of a chart. The target object is held only as the pair objectTypeID and objectID
 * and is resolved on demand. The parent is held as dbChartID plus an optional cached iDBChart.
 */
public class DBChartObject extends DBObject
{
	static final long serialVersionUID = 8563118545628757160L;

	protected static DBKeyGenerator keyGenerator = null;

	protected long dbChartID = 0;

	//The object to be uniquely identified
	protected int objectTypeID = 0;
	protected long objectID = 0;

	//The DBChart belonging to this record
	protected DBChart iDBChart = null;

	protected int sortNo = 0;

	protected int timeType = 0;

	public static String mainTable =  "dbchartobject";

	/**
	 * Create an empty DBChartObject database object
	 * @param pDBFactory A DBFactory to be used by the object
	 */
	public DBChartObject(DBFactory pDBFactory) throws Exception
	{
		super(pDBFactory);
	}
	/**
	 * Create a new DBChartObject
	 * @param dbChart The DBChart this object belongs to
	 */
	public DBChartObject(DBChart dbChart) throws Exception
	{
		super(dbChart.getDBFactory());
		this.iDBChart = dbChart;
		// dbChartID is taken once here. Insert, update and getJSON read the id again through
		// readID from iDBChart.
		this.dbChartID = this.readID(iDBChart);
	}


	@Override
	public DBKeyGenerator getKeyGenerator()
	{
		// Each class declares its own static field, so this generator is separate from DBChart's.
		// It is shared by all DBChartObject instances and built with the first caller's factory.
		if (keyGenerator == null) keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		return keyGenerator;
	}

	/**
	 * Get the database object type of this object
	 */
	@Override
	public int getObjectType()
	{
		return 42;
	}

	public int getTimeType() {
		return timeType;
	}

	public void setTimeType(int timeType) {
		this.timeType = set(this.timeType,timeType);
	}

	/**
	 * Get the data object that is used to retrieve the values for the chart
	 */
	public DBObject getDBObject() throws Exception
	{
		// Looked up on every call with nothing cached. DBChart.userObjects treats a null result as
		// a target that no longer exists.
		DBObject o = DBObject.getDBObject(getDBFactory(),objectTypeID,objectID);
		return o;
	}

	/**
	 * Set the object that is used to retrieve the values for the chart
	 */
	public void setObject(Object object) {
		// Only a DBObject changes the reference. Any other value, including null, leaves it
		// unchanged but still marks the object dirty. The fields are set directly, not through
		// set().
		if (object instanceof DBObject dbObject) {
			this.objectTypeID = dbObject.getObjectType();
			this.objectID = dbObject.getid();
		}
		setDirty();
	}

	public void setDBObject(DBObject dbObject) {
		// dbObject must not be null.
		this.objectTypeID = dbObject.getObjectType();
		this.objectID = dbObject.getid();
		setDirty();
	}

	/**
	 * Get the sort number for the data object
	 */
	public int getSortNo() {
		return sortNo;
	}

	/**
	 * Set the sort number for the data object
	 */
	public void setSortNo(int sortNo) {
		this.sortNo = set(this.sortNo,sortNo);
	}

	/**
	 * Get the object type used to identify the data object to use
	 */
	public int getObjectTypeID() {
		return objectTypeID;
	}

	/**
	 * Set the object type used to identify the data object to use
	 */
	public void setObjectTypeID(int objectTypeID) {
		this.objectTypeID = set(this.objectTypeID,objectTypeID);
	}

	public long getObjectID() {
		return objectID;
	}

	public void setObjectID(long objectID) {
		this.objectID = set(this.objectID,objectID);
	}


	/**
	 * Get the chart this belongs to
	 */
	public DBChart getDBChart()
	{
		// Loaded lazily by dbChartID. A failed load is printed and returns null, as does a missing
		// record, and the next call tries again.
		if (iDBChart == null)
		{
			try {
				iDBChart = DBChart.get(getDBFactory(),dbChartID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iDBChart;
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
		DBChartObject reportObject = null;
	    try {
	    	// Keeps the parent link when it is known, so the new instance gets its factory and
	    	// chart id.
	    	if (iDBChart != null)
	    		reportObject = new DBChartObject(iDBChart);
	    	else
	    		reportObject = new DBChartObject(getDBFactory());
	    } catch (SQLException e) {
	      e.printStackTrace();
	    } catch (DBException e) {
	      e.printStackTrace();
	    }
	    return reportObject;
	}

	/**
	 * Load the object information from the given ResultSet object
	 * @param rs the result set returned from a database select action
	 * @throws Exception
	 */
	@Override
	public void init(ResultSet rs) throws Exception
	{
		super.init(rs);

		// Does not set iDBChart, which stays as it was in this instance.
		dbChartID = rs.getLong("DBChartID");
		sortNo = rs.getInt("SortNo");
		objectTypeID = rs.getInt("ObjectTypeID");
		objectID = rs.getLong("ObjectID");
		timeType = rs.getInt("timetype");
	}

	//Statement to insert a record
	static String insertStmnt =
		   new StringBuilder("INSERT INTO ").append(mainTable).append(" (").append(mainTable).append("ID,Name,Description,TimeStamp")
		   .append(",DBChartID,ObjectTypeID,ObjectID,SortNo,timetype)").append(" VALUES (?,?,?,?,?, ?,?,?,?)").toString();
	/**
	 * This method inserts the object  in the database and returns the global
	 * assigned id for it.
	 * @return The object id as given through the key generator, but is also assigned to the object itself
	 */
	@Override
	public long insert() throws Exception
	{
		// The order must match insertStmnt: nine placeholders with the id first. TimeStamp is the
		// current date.
		Object[] param = new Object[9];
	    param[0] = this.id;
	    param[1] = this.name;
	    param[2] = this.description;
	    param[3] = getCurrentDate();
	    param[4] = this.readID(iDBChart,this.dbChartID);
	    param[5] = objectTypeID;
	    param[6] = objectID;
	    param[7] = sortNo;
	    param[8] = timeType;
	    return this.executeInsert(insertStmnt, param);
	}

	//Statement to update the record
	static String updateStmnt =
	   new StringBuilder("UPDATE ").append(mainTable).append(" SET NAME=?,DESCRIPTION=?,TimeStamp=? ")
	   .append(",DBChartID=?,ObjectTypeID=?,").append("ObjectID=?,SortNo=?,TimeType=?")
	   .append(" WHERE ").append(mainTable).append("ID=?").toString();
	/**
	 * This method updates the object in the database
	 * @return The number of affected rows or 0 (note that the number of affected
	 * rows can also be 0 while the update succeeded. it depends on the database
	 * system)
	 */
	@Override
	public int update() throws Exception
	{
		// The order matches updateStmnt, with the id last for the WHERE clause.
		Object[] param = new Object[9];
	    param[0] = this.name;
	    param[1] = this.description;
	    param[2] = new Date(this.timeStamp);
	    param[3] = this.readID(iDBChart,this.dbChartID);
	    param[4] = Integer.valueOf(objectTypeID);
	    param[5] = Long.valueOf(objectID);
	    param[6] = Integer.valueOf(sortNo);
	    param[7] = Integer.valueOf(timeType);
	    param[8] = this.id;
	    return this.executeUpdate(updateStmnt, param);
	}

	/**
	 * Get a list of all DBChartObject's that belong to a certain chart
	 */
	public static DBObjectList<DBChartObject> getAll(DBChart report) throws Exception
	{
		DBFactory factory = report.getDBFactory();
		// report must not be null. Rows are ordered by name, the order in which
		// DBChart.getDBChartObject searches.
		String stmnt = new StringBuilder("SELECT * FROM ").append(factory.getSchema())
						   .append(".").append(mainTable).append(" where DBChartID=?")
						   .append(" order by name").toString();
		Object[] param = new Object[1];
	    param[0] = report.getID();
		return factory.getSelect(
				DBChartObject.class,
				new DBChartObject(report),
				stmnt,param);
	}

	/**
	 * Get a DBChartObject by its id
	 * @param factory
	 * @param pId
	 */
	public static DBChartObject get(DBFactory factory, long pId) throws Exception
	{
		String stmntGet = new StringBuilder("SELECT * FROM ").append(factory.getSchema())
						   .append(".").append(mainTable).append(" WHERE DBChartObjectID=?").toString();
		Object[] param = new Object[1];
	    param[0] = new Long(pId);
	    DBChartObject dbChartObject = (DBChartObject)factory.getSelectObject(new DBChartObject(factory),stmntGet,param);
	    return dbChartObject;
	}

	/**
	 * Find a DBChartObject by its name
	 * @param factory The DBfactory that connects to the database
	 * @param name The name of the object to find
	 */
	public static DBChartObject find(DBFactory factory, String name) throws Exception
	{
		 // The name is matched with LIKE, so % and _ act as wildcards.
		 String stmntGet = new StringBuilder("SELECT * FROM ").append(factory.getSchema())
				   .append(".").append(mainTable).append(" WHERE name like ?").toString();
	    Object[] param = new Object[1];
	    param[0] = name;
	    return (DBChartObject)factory.getSelectObject(new DBChartObject(factory),stmntGet,param);
	}

	   /**
	    * Get the sublist of this object
	    */
	   @Override
	public DBObjectList<DBObject> subList()
	   {
		  // A chart object has no children, so the sublist is always empty.
		  subList = new DBObjectList<DBObject>();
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

	   public DBChartObject copy(DBFactory targetFactory) throws Exception {
		     DBChartObject ret = new DBChartObject(targetFactory);
		     super.copy(ret, targetFactory);
		     // Field.get boxes primitives, so dbChartID, objectTypeID, objectID, sortNo and
		     // timeType are copied. iDBChart is a DBChart and is skipped, so the copy refers to
		     // its parent only through the copied id.
		     Field[] fields = DBChartObject.class.getDeclaredFields();
		     Object value = null;
		     for (int i = 0;i < fields.length; i++) {
		    	 if (!Modifier.isStatic(fields[i].getModifiers())) {
		    		 value = fields[i].get(this);
		    		 if (value instanceof String || value instanceof Integer || value instanceof Long || value instanceof Boolean
		    				 || value instanceof BigDecimal || value instanceof Double || value instanceof Float || value instanceof byte[])
		    			 fields[i].set(ret, value);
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
				// values, and the rest keep their old ones.
				this.setStoreActionNotChecked(j.getIntNull("storeaction"));
				this.id = j.getLong("id");
				this.name = j.getString("name");
				this.description = j.getString("description");
				this.timeStamp = j.getDate("timestamp").getTime();
				this.dbChartID = j.getLongNull("dbchartid");
				this.objectTypeID = j.getIntNull("objecttypeid");
				this.objectID = j.getLongNull("objectid");
				this.sortNo = j.getIntNull("sortno");
				this.timeType = j.getIntNull("timetype");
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
				j.put("dbchartid", this.readID(iDBChart, this.dbChartID));
				j.put("objecttypeid", this.getObjectTypeID());
				j.put("objectid", this.getObjectID());
				j.put("sortno", this.getSortNo());
				j.put("timetype", this.getTimeType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return j;
		}
}
