/*
 * Keeps one job request row of the jobrequest table in memory and writes it back, holding a type
 * code, a status code, a time window and the IDs of a user and a device. Rows are read through
 * init(ResultSet), written by insert and update with positional parameters whose order must match
 * the SQL strings, and located by the static getAll, get, find and getCount queries on the
 * factory's schema. The user and device objects are loaded lazily from their stored IDs. The
 * JobRequestPara list is cached until reset is called, and init(JSONObject) and getJSON carry the
 * same values as JSON.
 */
package frontoffice.Database.Service;

import frontoffice.Database.Communication.Device;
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
import java.util.Iterator;

/**
 * A job request stored in the jobrequest table, together with its parameters (JobRequestPara).
 */
public class JobRequest extends DBObject {

	static final long serialVersionUID = -3718940158031774253L;
	// status
	public final static int STATUS_NEW = 1;
	/**
	 * Together with STATUS_NEW these codes are written to the Status column, turned into labels by
	 * getStatusText and matched by the find overloads that take one or two status values.
	 */
	public final static int STATUS_WORK = 2;
	public final static int STATUS_READY = 3;
	public final static int STATUS_FAILED = 4;
	//types
		
	public final static int TYPE_READ_DEVICE = 1;
	/**
	 * Type codes are stored in the Type column and filtered by getAll(factory,type),
	 * getAll(factory,type,status) and the find overloads.
	 */
	public final static int TYPE_READ_DEVICE_FROM_TILL = 2;

	/**
	 * The ID is what gets persisted; iDBUser is only a cached object for it, kept in step by
	 * setDBUser and filled lazily by getDBUser.
	 */
	protected long dbUserID = 0;
	DBUser iDBUser = null;
	/**
	 * Null means not loaded yet: jobRequestParas fills it on first use and reset sets it back to
	 * null so the next access reloads.
	 */
	private DBObjectList<JobRequestPara> jobRequestParaList = null;
	int type = 0;
	int status = 0;
	/**
	 * fromTime and tillTime hold milliseconds; they are wrapped in java.util.Date for SQL
	 * parameters and JSON.
	 */
	protected long fromTime = 0;
	protected long tillTime = 0;
	/**
	 * The device works like the user pair, but a deviceID of 0 or less means no device, because
	 * getDevice only loads when the ID is above 0.
	 */
	Device iDevice = null;
	long deviceID = 0;
	
	/**
	 * One generator is shared by every JobRequest. It is built from the factory of the first
	 * instance that calls getKeyGenerator and is reused for all later instances.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	public static String mainTable = "jobrequest";
	
	/**
	 * Creates a new instance of JobRequest.
	 * @param factory Factory of the database connection.
	 * @throws Exception database information is possibly wrong, or connection is closed.
	 */
	public JobRequest(DBFactory factory ) throws Exception {
		super(factory);
	}	
	@Override
	public DBKeyGenerator getKeyGenerator() {
		if (JobRequest.keyGenerator == null) {
			JobRequest.keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable());
		}
		return JobRequest.keyGenerator;
	}
	@Override
	public int getObjectType() {
		// This fixed code is also written as dbobjecttype by getJSON.
		return 63;
	}
	public void setDBUser(DBUser dbUser) {
		// The ID is refreshed from the object, so insert and update see the new user even before
		// it is reloaded.
		iDBUser = set(iDBUser,dbUser);
		dbUserID = readID(iDBUser);
	}
	public DBUser getDBUser() {
		// A stored ID of 0 falls back to user 1 and keeps that ID, so a later insert or update
		// writes 1. A failed load is only printed, leaves iDBUser null and is retried on the next
		// call.
		if (iDBUser == null) {
			try {
				if (dbUserID != 0) {
					iDBUser = DBUser.get(getDBFactory(),dbUserID);
				} else {
					dbUserID = 1;
					iDBUser = DBUser.get(getDBFactory(),dbUserID);					
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return iDBUser;		
	}	
	public String getMainTable() {
		return mainTable;
	}
	public int getType() {
		return this.type;
	}
	public void setType(int type) {
		this.type = set(this.type,type);
	}
	public int getStatus() {
		return this.status;
	}
	/**
	 * An object not yet stored reports "NEW" whatever its status. A stored one maps 1 to 4 to
	 * labels, and any other code yields an empty string; for example, a stored row with status 2
	 * gives "WORK".
	 */
	public String getStatusText() {
		String t = "";
		if (exists()) {
			switch (status) {
				case STATUS_NEW : t = "WAIT"; break;
				case STATUS_WORK : t = "WORK"; break;
				case STATUS_READY : t = "READY"; break;
				case STATUS_FAILED : t = "FAILED"; break;
			};
		} else {
			t = "NEW";
		}
		return t;
	}
	public void setStatus(int status) {
		this.status = set(this.status,status);
	}

	public Device getDevice() {
		// If the load fails the exception is printed and null is returned. iDevice stays null, so
		// the next call tries again.
		if ((iDevice == null) && (deviceID > 0)) {
			try {
				iDevice = Device.get(getDBFactory(),deviceID);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return iDevice;
	}
	public void setDevice(Device device) {
		iDevice = set(iDevice,device);
		deviceID = readID(iDevice);
	}
	public long getFromTime() {
		return this.fromTime;
	}
	public void setFromTime(long fromTime) {
		this.fromTime = set(this.fromTime,fromTime);
	}
	public long getTillTime() {
		return this.tillTime;
	}
	public void setTillTime(long tillTime) {
		this.tillTime = set(this.tillTime,tillTime);
	}

	@Override
	public DBObject getNew() throws Exception {
		// Only SQLException and DBException are caught here, which makes the method return null;
		// any other exception from the constructor propagates.
		JobRequest jobRequest = null;
		try {
			jobRequest = new JobRequest(getDBFactory());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return jobRequest;
	}

	/**
	 * Initializes an instance of the class with values from the database resultset.
	 * @param rs ResultSet of table in database.
	 * @throws Exception Communication problem.
	 */
	public void init(ResultSet rs) throws Exception {
		// Column names must match the table; FromTime and TillTime are converted to milliseconds
		// by the DB tool.
		super.init(rs);
		type = rs.getInt("Type");
		status = rs.getInt("Status");
		dbUserID = rs.getLong("DBUserID");
		deviceID = rs.getLong("DeviceID");
		fromTime = getDBTool().getDATE(rs,"FromTime");
		tillTime = getDBTool().getDATE(rs,"TillTime");
	}
	/**
	 * There are ten placeholders in column order; insert fills param[0] to param[9] in exactly
	 * this order, so a new column needs changes in both places.
	 */
	static String insertStmnt = "INSERT INTO "+JobRequest.mainTable+" ("+JobRequest.mainTable+"ID,Name,Description,TimeStamp"+
		",Type,Status,DeviceID,FromTime,TillTime,DBUserID)"+
		" VALUES (?,?,?,?,?, ?,?,?,?,?)";
	@Override
	public long insert() throws Exception {
		String stmnt = insertStmnt;
		Object[] param = new Object[10];
		param[0] = id;
		param[1] = name;
		param[2] = description;
		// On insert the TimeStamp column gets the current date, whereas update writes the
		// timeStamp field as it is held.
		param[3] = getCurrentDate();
		param[4] = new Integer(type);
		param[5] = new Integer(status);
		// readID receives both the cached device and the stored deviceID.
		param[6] = readID(iDevice,deviceID);
		param[7] = new Date(fromTime);
		param[8] = new Date(tillTime);
		param[9] = readID(iDBUser,dbUserID);
		return executeInsert(stmnt,param);
	}
	/**
	 * The row ID is the last placeholder, so update puts id into param[9] after the nine SET
	 * values.
	 */
	static String updateStmnt = "UPDATE "+JobRequest.mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? "+
		",Type=?,Status=?,"+
		"DeviceID=?,FromTime=?,TillTime=?,DBUserID=? "+
		" WHERE "+JobRequest.mainTable + "ID=?";
	@Override
	public int update() throws Exception {
		String stmnt = updateStmnt;
		Object[] param = new Object[10];
		param[0] = name;
		param[1] = description;
		param[2] = new Date(timeStamp);
		param[3] = new Integer(type);
		param[4] = new Integer(status);
		param[5] = readID(iDevice,deviceID);
		param[6] = new Date(fromTime);
		param[7] = new Date(tillTime);
		param[8] = readID(iDBUser,dbUserID);
		param[9] = id;
		return executeUpdate(stmnt,param);
	}
	public static DBObjectList<JobRequest> getAll(DBFactory factory) throws Exception {
		// This returns every row of the table, sorted by name.
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" ORDER BY name";
		Object[] param = new Object[0];
		return factory.getSelect(JobRequest.class, new JobRequest(factory), stmnt, param);
	}
	public static DBObjectList<JobRequest> getAll(DBFactory factory,int type, int status) throws Exception {
		// Sorting by timestamp with SQL's default ascending order returns the oldest matching
		// requests first.
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" where type=? and status=?"+" ORDER BY timestamp";
		Object[] param = new Object[2];
		param[0] = type;
		param[1] = status;
		return factory.getSelect(JobRequest.class, new JobRequest(factory), stmnt, param);
	}
	public static DBObjectList<JobRequest> getAll(DBFactory factory,int type) throws Exception {
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" where type=?"+" ORDER BY name";
		Object[] param = new Object[1];
		param[0] = new Integer(type);
		return factory.getSelect(JobRequest.class, new JobRequest(factory), stmnt, param);
	}
	public static JobRequest get(DBFactory factory, long pId) throws Exception {
		String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE "+mainTable+"ID=?";
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		return (JobRequest)factory.getSelectObject(new JobRequest(factory), stmntGet, param);
	}
	public static int getCount(DBUser dbUser, Device device) throws Exception {
		// The count comes back as a string and is parsed. The query runs on the user's factory,
		// and a non-numeric result would raise NumberFormatException.
		String stmnt  = "SELECT count(*) FROM "+dbUser.getDBFactory().getSchema()+"."+mainTable+" WHERE DBUserID=? and DeviceID=?";
		Object[] param = new Object[2];
		param[0] = dbUser.getID();
		param[1] = device.getID();
		int count = Integer.parseInt(dbUser.getDBFactory().getSelectString(stmnt,param));
		return count;
	}	
	public static JobRequest find(DBFactory factory, String name) throws Exception {
		// LIKE lets the caller pass SQL wildcards in name; with no wildcard it behaves as an exact
		// match.
		String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE name like ?";
		Object[] param = new Object[1];
		param[0] = name;
		return (JobRequest)factory.getSelectObject(new JobRequest(factory), stmntGet, param);
	}	
	public static JobRequest find(DBUser dbUser, Device device, int type) throws Exception {
		// The factory is taken from the device, so the device's schema is searched.
		DBFactory factory = device.getDBFactory();
		String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE DBUserID=? and DeviceID=? and type=?";
		Object[] param = new Object[3];
		param[0] = dbUser.getID();
		param[1] = device.getID();
		param[2] = type;
		return (JobRequest)factory.getSelectObject(new JobRequest(factory), stmntGet, param);
	}	
	public static JobRequest find(DBUser dbUser, Device device, int type, int status) throws Exception {
		DBFactory factory = device.getDBFactory();
		String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE DBUserID=? and DeviceID=? and type=? and status=?";
		Object[] param = new Object[4];
		param[0] = dbUser.getID();
		param[1] = device.getID();
		param[2] = type;
		param[3] = status;
		return (JobRequest)factory.getSelectObject(new JobRequest(factory), stmntGet, param);
	}	
	public static JobRequest find(DBUser dbUser, Device device, int type, int status1, int status2) throws Exception {
		DBFactory factory = device.getDBFactory();
		// Two status codes are accepted, for example STATUS_NEW and STATUS_WORK, to find a request
		// in either state.
		String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE DBUserID=? and DeviceID=? and type=? and (status=? or status=?)";
		Object[] param = new Object[5];
		param[0] = dbUser.getID();
		param[1] = device.getID();
		param[2] = type;
		param[3] = status1;
		param[4] = status2;
		return (JobRequest)factory.getSelectObject(new JobRequest(factory), stmntGet, param);
	}	
	public static JobRequest find(DBUser dbUser, Device device, int type, int status1, int status2, long from, long till) throws Exception {
		DBFactory factory = device.getDBFactory();
		String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE DBUserID=? and DeviceID=? and type=? and (status=? or status=?) and FromTime=? and TillTime=?";
		Object[] param = new Object[7];
		param[0] = dbUser.getID();
		param[1] = device.getID();
		param[2] = type;
		param[3] = status1;
		param[4] = status2;
		// The time window must match exactly; both bounds are converted from milliseconds to Date
		// just as insert stores them.
		param[5] = new Date(from);
		param[6] = new Date(till);
		return (JobRequest)factory.getSelectObject(new JobRequest(factory), stmntGet, param);
	}	
	public JobRequestPara createJobRequestPara() throws Exception {
		// jobRequestParas() is called first, so the stored parameters are loaded before the new
		// one is appended to the cached list.
		JobRequestPara jobRequestPara = new JobRequestPara(this);
		jobRequestParas().add(jobRequestPara);
		return jobRequestPara;
	}
	public DBObjectList<JobRequestPara> jobRequestParas() throws Exception {
		if (jobRequestParaList == null) {
			jobRequestParaList = JobRequestPara.getAll(this);
		}
		return jobRequestParaList;
	}	
	/**
	 * Removes (resets) the list of sub - objects JobRequestPara. When changes
	 * are made in a joined table, use this method to ensure, that the sub object
	 * is reloaded from database.
	 */
	public void reset() throws Exception {
		jobRequestParaList = null;
	}
	/**
	 * This list is queried afresh on every call and is not cached in jobRequestParaList.
	 */
	public DBObjectList<JobRequestPara> jobRequestParas(DBUser dbUser) throws Exception {
		DBObjectList<JobRequestPara> list =  JobRequestPara.getAll(this, dbUser);
		return list;
	}
	public JobRequestPara getJobRequestPara(String name) throws Exception {
		JobRequestPara jobRequestPara = null;
		// The search is linear and returns the first parameter whose name equals the argument
		// exactly, or null when none matches.
		Iterator it = jobRequestParas().iterator();
		while ((it.hasNext()) && (jobRequestPara == null)) {
			jobRequestPara = (JobRequestPara)it.next();
			if (!jobRequestPara.getName().equals(name)) {
				jobRequestPara = null;
			}
		}
		return jobRequestPara;
	}	
	/**
	 * Returns a list of sub objects (other DBobjects that are connect/joined to this object).
	 * @return List of sub objects.
	 */
	@Override
	public DBObjectList<DBObject> subList() {
		// It reads the field directly rather than calling jobRequestParas(), so parameters appear
		// only if the list was already loaded.
		subList = new DBObjectList<DBObject>();
		subList.addSub(jobRequestParaList);
		return subList;
	}
	/**
	 Creates a copy of the instance in a target DBFactory.
	 @param targetFactory The target DBFactory (target database).
	 @return The newly created copy of this object.
	 @throws Exception Connectivity is a problem.
	 */	
	public JobRequest copy(DBFactory targetFactory) throws Exception {
		JobRequest ret = new JobRequest(targetFactory);
		super.copy(ret,targetFactory);
		// Only non-static fields declared in JobRequest are copied. Primitive int and long fields
		// come back boxed as Integer or Long and pass the test, while object references such as
		// iDBUser, iDevice and jobRequestParaList fail it and stay null in the copy.
		Field[] fields = JobRequest.class.getDeclaredFields();
		java.lang.Object fieldValue = null;
		for (int i=0; i < fields.length; i++) {
			if (!Modifier.isStatic(fields[i].getModifiers())) {
				fieldValue = fields[i].get(this);
				if (
					(fieldValue instanceof String)||
					(fieldValue instanceof Integer)||
					(fieldValue instanceof Long)||
					(fieldValue instanceof Boolean)||
					(fieldValue instanceof BigDecimal)||
					(fieldValue instanceof Double)||
					(fieldValue instanceof Float)||
					(fieldValue instanceof byte[])
					) {
					fields[i].set(ret,fieldValue);
				}
			}
		}
		// The copy is marked for insert and dirty, so storing it in the target factory inserts a
		// new row.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}	
	
	/**
	 * Initializes this DBObject with the values of a JSON - object.
	 * @param j The JSON - object to read from.
	 */
	@Override
	public void init(JSONObject j) {
		try {
			// Keys are lowercase and mirror getJSON. Any exception is only printed, leaving fields
			// read before the failure set and later ones unchanged; for example, a missing
			// timestamp stops before dbuserid is read.
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
			dbUserID = j.getLongNull("dbuserid");
			type = j.getIntNull("type");	
			status = j.getIntNull("status");	
			fromTime = j.getDate("fromtime").getTime();
			tillTime = j.getDate("tilltime").getTime();
			deviceID = j.getLongNull("deviceid");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}	
	/**
	 * Returns a JSON - object, that is be filled with values of this DBObject.
	 * @return DBOBject as JSON.
	 */
	@Override
	public JSONObject getJSON() {
		// The keys match those read by init(JSONObject), plus dbobjecttype from getObjectType. A
		// failure is printed and the partly filled object is still returned.
		JSONObject j = new JSONObject();
		try {
			j.put("dbobjecttype",getObjectType());
			j.put("storeaction",getStoreAction());
			j.put("id",getID());
			j.putNull("name",getName());
			j.putNull("description",getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			j.put("dbuserid",readID(iDBUser,dbUserID));
			j.put("type",getType());	
			j.put("status",getStatus());	
			j.put("fromtime",new Date(getFromTime()));
			j.put("tilltime",new Date(getTillTime()));
			j.put("deviceid",readID(iDevice,deviceID));
		} catch(Exception e) {
			e.printStackTrace();
		}
		return j;
	}		

}
