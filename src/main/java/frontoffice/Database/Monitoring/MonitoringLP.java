/*
 * Persists one typed numeric value recorded for a monitoring, and optionally for one of its
 * monitored objects, as a row of the monitoringlp table. Each parent is kept both as an id and as
 * a loaded object. The static getAll and get queries hand the factory a prototype instance already
 * bound to the given parents, and init(ResultSet) fetches a parent only when none is set. Writes
 * go through insert, update or the static bulk deletes. getJSON and init(JSONObject) convert the
 * same fields to and from JSON under lowercase keys.
 */
package frontoffice.Database.Monitoring;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class MonitoringLP  extends DBObject implements Serializable {
	static final long serialVersionUID = -5751128669444417644L;
	
	public final static int TYPE_DATE = 1;
	
	public static String mainTable="monitoringlp";
	
	/**
	 * Parent id as stored in the row; it is paired with iMonitoring, and both are handed to readID
	 * when the row is written.
	 */
	long monitoringID=0;
	private Monitoring iMonitoring = null;

	long monitoringObjectID=0;
	private MonitoringObject iMonitoringObject = null;
	
	private int type = 0;
	private double value = 0;
	
	protected String updateStmnt = "UPDATE " + getMainTable() + " SET " + 
		"TimeStamp=? ";
	
	/**
	 * Static, so every instance shares one generator; it is created on first use with that
	 * caller's factory and kept for all later calls.
	 */
	protected static DBKeyGenerator keyGenerator=null;

	public MonitoringLP(DBFactory f) throws Exception {
		super(f);
	}
	/**
	 * This number is written under the dbobjecttype key by getJSON.
	 */
	public int getObjectType() {
		return 109;
	}
	/**
	 * Binds the new row to the given monitoring, reading its id into monitoringID.
	 */
	public MonitoringLP(Monitoring monitoring) throws Exception {
		super(monitoring.getDBFactory());
		iMonitoring = monitoring;
		monitoringID = readID(iMonitoring);
	}

	public MonitoringLP(Monitoring monitoring,MonitoringObject monitoringObject) throws Exception {
		super(monitoring.getDBFactory());
		iMonitoring = monitoring;
		monitoringID = readID(iMonitoring);
		iMonitoringObject = monitoringObject;
		monitoringObjectID = readID(iMonitoringObject);
	}

	public Monitoring getMonitoring() {
		return iMonitoring;
	}
	
	public MonitoringObject getMonitoringObject() {
		return iMonitoringObject;
	}
	
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator==null) {
			keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable());
		}
		return keyGenerator;
	}
	public String getMainTable() {
		return mainTable;
	}
	/**
	 * Builds an empty instance bound to the same parents as this one. If the constructor throws an
	 * SQLException or DBException, it is printed and null is returned; any other exception
	 * propagates.
	 */
	public DBObject getNew() throws Exception {
		MonitoringLP monitoringLP = null;
		try {
			if (iMonitoring != null && iMonitoringObject != null) {
				monitoringLP = new MonitoringLP(iMonitoring,iMonitoringObject); 
			}
			else if (iMonitoring != null) {	
				monitoringLP = new MonitoringLP(iMonitoring);
			}
			else {
				monitoringLP = new MonitoringLP(getDBFactory());
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		catch (DBException e) {
			e.printStackTrace();
		}
		return monitoringLP;
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 * Marks the object dirty before changing the field; setValue does the same.
	 */
	public void setType(int type) {
		setDirty();
		this.type = type;
	}
	
	public double getValue() {
		return value;
	}
	
	public void setValue(double value) {
		setDirty();
		this.value = value;
	}
	
	/**
	 * Column names must match the table, and the key column is the table name plus ID. Parents are
	 * fetched by id only when the instance does not already hold them, which avoids a lookup per
	 * row when the getAll prototypes carry them.
	 */
	public synchronized void init(ResultSet rs) throws Exception {
		id = new Long(rs.getLong(getMainTable()+"ID"));
		timeStamp = getDBTool().getDATE(rs,"TimeStamp"); 
		monitoringID = rs.getLong("MonitoringID");
		if (iMonitoring==null) {
			iMonitoring = Monitoring.get(getDBFactory(),monitoringID);
		}
		monitoringObjectID = rs.getLong("MonitoringObjectID");
		if (iMonitoringObject==null) {
			iMonitoringObject = MonitoringObject.get(getDBFactory(),monitoringObjectID);
		}
		type = rs.getInt("type");
		value = rs.getDouble("value");
		// Reached only after every column was read; an exception from any read leaves the store
		// action unchanged.
		setStoreAction(2);
	}
	/**
	 * The column order here fixes the order of the six parameters built in insert and
	 * getInsertPara.
	 */
	static String insertStmnt = "INSERT INTO " + mainTable + " (" + 
		mainTable+"ID,"+
		"TimeStamp,"+
		"MonitoringID,"+
		"MonitoringObjectID,"+
		"Type,"+
		"Value)"+
		" VALUES (?,?,?,?,?, ?)";
		
	
	public long insert() throws Exception {
		Object[] param = new Object[6];
		param[0]= id;
		// timeStamp holds milliseconds and is wrapped in a java.util.Date for the statement.
		param[1]= new Date(timeStamp);
		param[2]= readID(iMonitoring,monitoringID);
		param[3]= readID(iMonitoringObject,monitoringObjectID);
		param[4]= new Integer(type);
		param[5]= new Double(value);
		return executeInsert(insertStmnt, param);
	}
	public String getInsertStmnt() throws DBException, RemoteException {
	    return insertStmnt;
	}
	/**
	 * Builds the same array as insert, so any change to the column list must be made in both.
	 */
	public Object[] getInsertPara() throws DBException, RemoteException {
		Object[] param = new Object[6];
		param[0]= id;
		param[1]= new Date (timeStamp);
		param[2]= readID(iMonitoring,monitoringID);
		param[3]= readID(iMonitoringObject,monitoringObjectID);
		param[4]= new Integer(type);
		param[5]= new Double(value);
		return param;
	}
	/**
	 * Removes rows of every monitoring whose timestamp is earlier than time, given in
	 * milliseconds; returns the count from executeUpdate.
	 */
	public static int delete(DBFactory factory,long time) throws Exception {
		String deleteStmnt = "DELETE FROM " + factory.getSchema() + ".monitoringlp"+ 
			" WHERE  timeStamp<?";
		Object[] param = new Object[1];
		param[0]= new Date (time);
		return factory.executeUpdate(deleteStmnt, param);
	}
	/**
	 * Removes all rows of one monitoring, whatever their object or type.
	 */
	public static int delete(Monitoring monitoring) throws Exception {
		String deleteStmnt = "DELETE FROM " + monitoring.getDBFactory().getSchema() + ".monitoringlp"+ 
			" WHERE  monitoringID=?";
		Object[] param = new Object[1];
		param[0]= monitoring.getID();
		return monitoring.getDBFactory().executeUpdate(deleteStmnt, param);
	}
	
	/**
	 * Parameters follow the SET list started in updateStmnt, with the row id last for the WHERE
	 * clause.
	 */
	public int update() throws Exception {
		String stmnt = updateStmnt + 
			",MonitoringID=?,MonitoringObjectID=?,Type=?,Value=? "+
			"WHERE " + getMainTable()+"ID" + "=?";
		Object[] param = new Object[6];
		param[0]= new Date(timeStamp);
		param[1]= readID(iMonitoring,monitoringID);
		param[2]= readID(iMonitoringObject,monitoringObjectID);
		param[3]= new Integer(type);
		param[4]= new Double(value);
		param[5]= id;
		return executeUpdate(stmnt,param); 
	}
	/**
	 * Results come sorted by type and then by timestamp, so values of one type are grouped in time
	 * order.
	 */
	public static DBObjectList<MonitoringLP> getAll(Monitoring monitoring,MonitoringObject monitoringObject) throws Exception {
		DBFactory factory = monitoring.getDBFactory();
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " Where MonitoringID=? and MonitoringObjectID=? order by type,timestamp";
		Object[] param = new Object[2];
		param[0]= monitoring.getID();
		param[1]= monitoringObject.getID();
		return factory.getSelect(MonitoringLP.class, new MonitoringLP(monitoring,monitoringObject), stmnt, param);
	}
	public static DBObjectList<MonitoringLP> getAll(Monitoring monitoring) throws Exception {
		DBFactory factory = monitoring.getDBFactory();
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " Where MonitoringID=? order by type,timestamp";
		Object[] param = new Object[1];
		param[0]= monitoring.getID();
		return factory.getSelect(MonitoringLP.class, new MonitoringLP(monitoring), stmnt, param);
	}
	public static DBObjectList<MonitoringLP> getAll(Monitoring monitoring,MonitoringObject monitoringObject,int type) throws Exception {
		DBFactory factory = monitoring.getDBFactory();
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + 
			" Where MonitoringID=? and MonitoringObjectID=? "+
			"and Type=? order by timestamp";
		Object[] param = new Object[3];
		param[0]= monitoring.getID();
		param[1]= monitoringObject.getID();
		param[2]= type;
		return factory.getSelect(MonitoringLP.class, new MonitoringLP(monitoring,monitoringObject), stmnt, param);
	}
	/**
	 * The prototype has no parents set, so init loads both of them by id.
	 */
	public static MonitoringLP get(DBFactory factory,long pId) throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE " + "MonitoringLPID=?"; 
		Object[] param = new Object[1];
		param[0]= new Long(pId);
		return (MonitoringLP)factory.getSelectObject(new MonitoringLP(factory),stmntGet, param);
	}
	/**
	 * Replaces the inherited subList with a new empty list on every call.
	 */
	public DBObjectList<DBObject> subList() {
		subList = new DBObjectList<DBObject>();
		return subList;
	}
	/**
	 * Only fields declared in this class are read here; super.copy covers the inherited ones.
	 * Field.get returns primitive fields boxed, so the ids, type and value are copied. Null fields
	 * and the parent object references fail the type test and are left out. Example: value 2.5 is
	 * read as a Double and set on the copy.
	 */
	public MonitoringLP copy(DBFactory targetFactory) throws Exception {
		MonitoringLP ret = new MonitoringLP(targetFactory);
		super.copy(ret,targetFactory);
		// copy all non-static fields holding simple values via reflection
		Field[] fields = MonitoringLP.class.getDeclaredFields();
		Object fieldValue = null;
		for (int i=0;i<fields.length;i++) {
			if (!Modifier.isStatic(fields[i].getModifiers())) {
				fieldValue = fields[i].get(this);
				if (fieldValue instanceof String ||
					fieldValue instanceof Integer || 
					fieldValue instanceof Long || 
					fieldValue instanceof Boolean || 
					fieldValue instanceof BigDecimal ||
					fieldValue instanceof Double ||
					fieldValue instanceof Float ||
					fieldValue instanceof byte[]) {
					fields[i].set( ret, fieldValue);
				}
			}
		}
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}
	/**
	 * Reads the keys that getJSON writes. The first failing read prints its exception and leaves
	 * that field and every later one unchanged, while earlier fields keep their new values. Only
	 * the parent ids are set here; the parent objects are not loaded.
	 */
	public void init(JSONObject j) {
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id =  j.getLong("id");
			name =  j.getString("name");
			description =  j.getString("description");
			timeStamp =  j.getDate("timestamp").getTime();
			monitoringID =  j.getLongNull("monitoringid");
			monitoringObjectID =  j.getLongNull("monitoringobjectid");
			type =  j.getIntNull("type");
			value =  j.getDoubleNull("value");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * dbobjecttype is written only here and is not read back by init(JSONObject); a failing put is
	 * printed and the partly filled object is still returned.
	 */
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		try {
			j.put("dbobjecttype",getObjectType());
			j.put("storeaction",getStoreAction());
			j.put("id",getID());
			j.putNull("name",getName());
			j.putNull("description",getDescription());
			j.put("timestamp",new Date(getTimeStamp()));
			j.put("monitoringid",readID(iMonitoring,monitoringID));
			j.put("monitoringobjectid",readID(iMonitoringObject,monitoringObjectID));
			j.put("type",getType());
			j.put("value",getValue());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}	
}
