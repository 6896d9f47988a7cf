/*
 * Stores one device error record in the deviceerror table: the device's ID, a retry count and a
 * status code, on top of the ID and timestamp kept by DBObject. Records come in through
 * init(ResultSet) or init(JSONObject) and go out through insert, update or getJSON, which all use
 * the same field order. The static finders build their queries from the factory's schema and
 * mainTable and pass a prototype instance to the factory so that it can fill in the rows.
 */
package frontoffice.Database.Communication;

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

public class DeviceError extends DBObject implements Serializable {
	
	private static final long serialVersionUID = -1794960213844306957L;

	public static String mainTable = "deviceerror";
	
	/**
	 * Rows read from the database fill only deviceID; getDevice loads this object from that ID
	 * when it is first needed.
	 */
	private Device iDevice = null;
	private long   deviceID = 0;
	private long   statusError = 0;
	private long   retryCount = 0;
	
	/**
	 * All DeviceError instances share this generator, which is created on the first call to
	 * getKeyGenerator from that instance's factory.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	
	public DeviceError(DBFactory f) throws Exception {
		super (f);
	}
	
	public DeviceError(Device iDevice) throws Exception {
		super (iDevice.getDBFactory());
		this.iDevice = iDevice;
		deviceID = readID(this.iDevice);
	}
	
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator == null) {
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		}
		return keyGenerator;
	}

	public int getObjectType() {
		return 128;
	}

	public void setDevice(Device iDevice) {
		this.iDevice = set(this.iDevice, iDevice);		
		deviceID = readID(this.iDevice);
	}

	public Device getDevice() {
		if (iDevice == null) {
			try {
				// If loading fails, the exception is only printed and null is returned; iDevice
				// stays null, so the next call tries the load again.
				iDevice = Device.get(getDBFactory(), deviceID);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return iDevice;
	}
	
	public long getRetryCount () {
		return retryCount;
	}
	
	public void setRetryCount (long retryCount) {
		this.retryCount = set(this.retryCount, retryCount);
	}

	public long getStatusError () {
		return statusError;
	}

	public void setStatusError (long statusError) {
		this.statusError = set(this.statusError, statusError);
	}

	public String getMainTable() {
		return mainTable;
	}

	/**
	 * Builds an empty prototype on the same factory and keeps the device link when one is set; a
	 * SQLException or DBException is printed and null is returned.
	 */
	public DBObject getNew() throws Exception {
		DeviceError mBusDevice = null;
		try {
			if (iDevice != null) {
				mBusDevice = new DeviceError (iDevice);
			} else {
				mBusDevice = new DeviceError (getDBFactory());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return mBusDevice;
	}
	
	public void init(ResultSet rs) throws Exception {
		id = rs.getLong(getMainTable()+"ID");
		try {
			timeStamp = getDBTool().getDATE(rs,"TimeStamp");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A zero timestamp, whether stored as zero or left at zero by a failed read, is replaced
		// by the current time.
		if (timeStamp == 0) {
			timeStamp = System.currentTimeMillis();
		}

		deviceID      = rs.getLong("DeviceID");
		retryCount    = rs.getLong("RetryCount");
		statusError   = rs.getLong("StatusError");

		setStored();
	}
	
	/**
	 * The placeholder order must match the param array in insert: ID, TimeStamp, DeviceID,
	 * RetryCount, StatusError.
	 */
	static String insertStmnt = "INSERT INTO "+mainTable+" ("+mainTable+"ID"+",TimeStamp"+",DeviceID"+",RetryCount"+",StatusError)"+" VALUES (?,?,?,?,?)";
	public long insert() throws Exception {
		String stmnt = insertStmnt;
		
		Object[] param = new Object[5];
		param[0] = id;
		param[1] = new Date(getTimeStamp());
		param[2] = readID(iDevice, deviceID);
		param[3] = retryCount;
		param[4] = statusError;
		
		return executeInsert(stmnt, param);
	}

	public String getInsertStmnt() throws DBException, RemoteException {
		return insertStmnt;
	}

	static String updateStmnt = "UPDATE "+mainTable+" SET TimeStamp=? "+",DeviceID=?"+",retryCount=?"+",statusError=?"+
	" WHERE "+mainTable+"ID=?";
	public int update() throws Exception {
		String stmnt = updateStmnt;
		
		Object[] param = new Object[5];
		param[0] = new Date(getTimeStamp());
		param[1] = readID(iDevice, deviceID);
		param[2] = retryCount;
		param[3] = statusError;
		
		// The row ID goes last because it fills the WHERE placeholder that follows the four SET
		// values.
		param[4] = id;
		
		return executeUpdate(stmnt, param);
	}
	
	public static DBObjectList<DeviceError> getAll (Device device) throws Exception {
		DBFactory factory = device.getDBFactory();
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+ " Where DeviceID=? order by TimeStamp desc";
		Object[] param = new Object[1];
		param[0] = device.getID();
		DBObjectList<DeviceError> l = factory.getSelect(DeviceError.class, new DeviceError(device), stmnt, param);
		return l;
	}

	public static DBObjectList<DeviceError> getAll (Device device, long from, long till) throws Exception {
		DBFactory factory = device.getDBFactory();
		// The range excludes from and includes till, so windows 0..1000 and 1000..2000 return a
		// row stamped at 1000 only once; results run oldest first, unlike the other getAll.
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+ " Where DeviceID=? and timeStamp>? and timestamp<=? order by timestamp";
		Object[] param = new Object[3];
		param[0] = device.getID();
		param[1] = new Date(from);
		param[2] = new Date(till);
		DBObjectList<DeviceError> l = factory.getSelect(DeviceError.class, new DeviceError(device), stmnt, param);
		return l;
	}
	
	public static DeviceError get (DBFactory factory, long pId) throws Exception {
		String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable + " WHERE "+"DeviceErrorID=?";
		
		Object[] param = new Object[1];
		param[0] = new Long (pId);
		return (DeviceError)factory.getSelectObject(new DeviceError(factory), stmntGet, param);
	}

	public DBObjectList<DBObject> subList() {
		subList = new DBObjectList<DBObject>();
		return subList;
	}

	public DeviceError copy(DBFactory targetFactory) throws Exception {

		DeviceError ret = new DeviceError(targetFactory);
		super.copy(ret, targetFactory);
		
		// Only non-static fields whose value is one of the listed types are copied; the three long
		// fields come back as Long and are copied, while iDevice is skipped, so the copy keeps the
		// device link only through deviceID.
		Field[] f = DeviceError.class.getDeclaredFields();
		Object object1 = null;
		for (int i=0; i < f.length; i++) {
			if (!Modifier.isStatic(f[i].getModifiers())) {
				object1 = f[i].get(this);
				if (object1 instanceof String ||
				    object1 instanceof Integer ||
				    object1 instanceof Long ||
				    object1 instanceof Boolean ||
				    object1 instanceof BigDecimal ||
				    object1 instanceof Double ||
				    object1 instanceof Float ||
				    object1 instanceof byte[]) {
	
					f[i].set(ret, object1);
				}
			}
		}
		// The copy is flagged for insert and marked dirty rather than left as stored.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}

	/**
	 * Reads the keys that getJSON writes; any exception is printed and ends the read, so the
	 * remaining fields keep their previous values.
	 */
	public void init(JSONObject j) {
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			timeStamp = j.getDate("timestamp").getTime();
			deviceID = j.getLongNull("deviceid");
			
			retryCount = j.getLongNull("retrycount");
			statusError = j.getLongNull("statuserror");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		try {
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			
			j.put("id", getID());
			j.put("timestamp", new Date(getTimeStamp()));
			j.put("deviceid", readID(iDevice, deviceID));
			j.put("retrycount", getRetryCount());
			j.put("statuserror", getStatusError());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}
	
}
