/*
 * Maps one timestamped record of a device in the dataset table to an object, and holds the
 * per-channel ChannelData rows that belong to it. An instance is filled from a ResultSet row or a
 * JSON object and written back by insert or update. The static methods run device-scoped selects,
 * counts, deletes and period changes directly through the device's DBFactory. Channel data is
 * loaded lazily by channelDatas() and cached in a list and a channel-number map. A record that
 * does not exist yet can only be stored once at least one ChannelData is attached.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DataSet extends DBObject implements Serializable {
	static final long serialVersionUID = -5852128669444417644L;
	public static final int STATUS_DELETED = 1;
	public static final int STATUS_FILL = 2;
	/**
	 * Null means not loaded yet: channelDatas() then reads the rows from the database, while an
	 * empty list counts as loaded with no channels.
	 */
	private DBObjectList<ChannelData> channelDataList = null;

	public static String mainTable = "dataset";
	long deviceID = 0;
	private Device iDevice = null;
	private int period = 0;
	private int status = 0;
	/**
	 * When true, init(ResultSet) also reads one ChannelData from the same row, so the row must
	 * come from a join that carries ChannelNr and the channel columns, as getAllFill builds it.
	 */
	protected boolean fill = false;

	public DataSet(DBFactory factory) throws Exception {
		super(factory);
	}

	public DataSet(Device device) throws Exception {
		super(device.getDBFactory());
		iFactory = device.getDBFactory();
		iDevice = device;
		// The factory is taken from the device, so the device must already carry its DBFactory.
		deviceID = readID(iDevice);
	}

	@Override
	public int getObjectType() {
		return 103;
	}

	public boolean getFill() {
		return fill;
	}

	public void clearChannelData() {
		channelDataList = new DBObjectList<ChannelData>();
	}

	public DataSet(Device device, boolean fill) throws Exception {
		super(device.getDBFactory());
		iDevice = device;
		deviceID = readID(iDevice);
		this.fill = fill;
	}

	public Device getDevice() {
		return iDevice;
	}

	/**
	 * Shared by all instances. It is created from the factory of whichever instance or caller asks
	 * first.
	 */
	protected static DBKeyGenerator keyGenerator = null;

	@Override
	public DBKeyGenerator getKeyGenerator() {
		// The instance variant returns the shared generator as created; only the static variant
		// below adapts it to a given factory through forFactory.
		if (keyGenerator == null)
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		return keyGenerator;
	}

	public static DBKeyGenerator getKeyGenerator(DBFactory factory) {
		if (keyGenerator == null)
			keyGenerator = new DBKeyGenerator(factory, mainTable);
		return keyGenerator.forFactory(factory);
	}

	@Override
	public String getMainTable() {
		return mainTable;
	}

	@Override
	public DBObject getNew() throws Exception {
		DataSet dataSet = null;
		try {
			// Copies the device and fill flag, so a prototype made by getAllFill keeps producing
			// instances that read joined channel rows. On SQLException or DBException the stack
			// trace is printed and null is returned.
			if (iDevice != null)
				dataSet = new DataSet(iDevice, fill);
			else
				dataSet = new DataSet(getDBFactory());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return dataSet;
	}

	HashMap<Integer, ChannelData> channelDataMap = null;

	public ChannelData getChannelData(int channelNr)
	{
		ChannelData channelData = null;
		ChannelData ret = null;
		try {
			// The map is built once from channelDatas(), which may hit the database. If two
			// entries share a channel number, the later one in the list wins. Null is returned
			// when the number is absent or when loading threw.
			if (channelDataMap == null) {
				channelDataMap = new HashMap<Integer, ChannelData>();
				for (ChannelData c : channelDatas()) {
					channelDataMap.put(c.getChannelNr(), c);
				}
			}
			ret = channelDataMap.get(channelNr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		setDirty();
		this.period = period;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		setDirty();
		this.status = status;
	}

	@Override
	public synchronized void init(ResultSet rs) throws Exception {
		// The key column name is derived from the table name, giving datasetID.
		id = new Long(rs.getLong(getMainTable() + "ID"));
		timeStamp = getDBTool().getDATE(rs, "TimeStamp");
		deviceID = rs.getLong("DeviceID");
		// A device passed to the constructor is kept; only instances built from a factory look the
		// device up by DeviceID.
		if (iDevice == null)
			iDevice = Device.get(getDBFactory(), deviceID);
		period = rs.getInt("period");
		status = rs.getInt("status");
		// The row came from the database, so a later store must update it rather than insert it.
		setStoreAction(ACTION_UPDATE);
		if (fill) {
			ChannelData c = new ChannelData(this, rs.getInt("ChannelNr"));
			c.init(rs);
			// A fresh list holding only this one channel replaces any earlier list, so a filled
			// instance knows only the channel it was selected with.
			channelDataList = new DBObjectList<ChannelData>();
			channelDataList.add(c);
		}
	}

	/**
	 * The column order here must match the order of the param array in insert(). Unlike the static
	 * queries, the table name carries no schema prefix.
	 */
	protected static String insertStmnt = "INSERT INTO "
			+ mainTable
			+ " ("
			+ mainTable
			+ "ID,TimeStamp"
			+ ",DeviceID,Period,Status) VALUES (?,?,?,?,?)";

	@Override
	public long insert() throws Exception {
		String stmnt = insertStmnt;
		Object[] param = { id, new Date(timeStamp), readID(iDevice, deviceID),
				new Integer(period), new Integer(status) };
		return executeInsert(stmnt, param);
	}

	public static int delete(DBFactory factory, long time) throws Exception {
		// Removes dataset rows of every device that are strictly older than time; the channeldata
		// table is not touched by this statement.
		String deleteStmnt = "DELETE FROM " + factory.getSchema()
				+ ".dataset WHERE  timeStamp<?";
		Object[] param = { new Date(time) };
		return factory.executeUpdate(deleteStmnt, param);
	}

	public static int updatePeriod(Device device, int periodOld, int period)
			throws Exception {
		DBFactory factory = device.getDBFactory();
		// Moves every record of the device from periodOld to period; records with other periods
		// stay as they are.
		String deleteStmnt = "UPDATE  " + factory.getSchema()
				+ ".dataset SET Period=? WHERE  deviceid=? and period=?";
		Object[] param = { period, device.getid(), periodOld };
		return factory.executeUpdate(deleteStmnt, param);
	}

	public static int delete(Device device) throws Exception {
		DBFactory factory = device.getDBFactory();
		String deleteStmnt = "DELETE FROM " + factory.getSchema()
				+ ".dataset WHERE  deviceID=? ";
		Object[] param = { device.getID() };
		return factory.executeUpdate(deleteStmnt, param);
	}

	public static int delete(Device device, long time) throws Exception {
		DBFactory factory = device.getDBFactory();
		String deleteStmnt = "DELETE FROM " + factory.getSchema()
				+ ".dataset WHERE  deviceID=? and timeStamp<?";
		Object[] param = { device.getID(), new Date(time) };
		return factory.executeUpdate(deleteStmnt, param);
	}

	public static int delete(Device device, long from, long till)
			throws Exception {
		DBFactory factory = device.getDBFactory();
		// The window is half-open, (from, till]: a record exactly at from survives and one exactly
		// at till is removed.
		String deleteStmnt = "DELETE FROM " + factory.getSchema()
				+ ".dataset WHERE  "
				+ "deviceid=? and timeStamp>? and timestamp<=?";
		Object[] param = { device.getid(), new Date(from), new Date(till) };
		return factory.executeUpdate(deleteStmnt, param);
	}

	public static int deleteFrom(Device device, long time) throws Exception {
		DBFactory factory = device.getDBFactory();
		// Removes only records strictly after time, so a record exactly at time is kept.
		String deleteStmnt = "DELETE FROM " + factory.getSchema()
				+ ".dataset WHERE  deviceID=? and timeStamp>?";
		Object[] param = { device.getID(), new Date(time) };
		return factory.executeUpdate(deleteStmnt, param);
	}

	/**
	 * The id goes last in the param array of update() because it binds the WHERE clause.
	 */
	static String updateStmnt = "UPDATE " + mainTable + " SET " + "TimeStamp=? "
			+ ",DeviceID=?,Period=?,Status=? " + "WHERE " + mainTable
			+ "ID=?";

	@Override
	public int update() throws Exception {
		String stmnt = updateStmnt;
		Object[] param = { new Date(timeStamp), readID(iDevice, deviceID),
				new Integer(period), new Integer(status), id };
		return executeUpdate(stmnt, param);
	}

	public static DBObjectList<DataSet> getAll(Device device) throws Exception {
		DBFactory factory = device.getDBFactory();

		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " Where DeviceID=? order by timestamp";
		Object[] param = { device.getID() };
		return factory.getSelect(DataSet.class, new DataSet(device), stmnt,
				param);
	}

	public static DBObjectList<DataSet> getAll(Device device, long from,
			long till) throws Exception {
		DBFactory factory = device.getDBFactory();

		// Like the other range queries here, this uses from exclusive and till inclusive. For
		// example, from 1000 and till 2000 match timestamps 1001 through 2000.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " Where DeviceID=? " + "and Timestamp>? and TimeStamp<=? "
				+ "order by deviceid,timestamp,Status";
		Object[] param = { device.getID(), new Date(from), new Date(till) };
		return factory.getSelect(DataSet.class, new DataSet(device), stmnt,
				param);
	}

	public static long getCount(Device device, long from, long till)
			throws Exception {
		DBFactory factory = device.getDBFactory();

		String stmnt = "SELECT count(*) FROM " + factory.getSchema() + "."
				+ mainTable + " Where DeviceID=? "
				+ "and Timestamp>? and TimeStamp<=?";
		Object[] param = { device.getID(), new Date(from), new Date(till) };
		return (long) factory.getSelectValue(stmnt, param);
	}

	public static DBObjectList<DataSet> getAllWithPeriod(Device device,
			int period, long from, long till) throws Exception {
		DBFactory factory = device.getDBFactory();
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " Where DeviceID=? "
				+ "and Timestamp>? and TimeStamp<=? and period=? "
				+ "order by deviceid,period,timestamp,Status";
		Object[] param = { device.getID(), new Date(from), new Date(till),
				period };
		return factory.getSelect(DataSet.class, new DataSet(device), stmnt,
				param);
	}

	public static DBObjectList<DataSet> getAllFill(Device device,
			int channelNr, long from, long till) throws Exception {
		DBFactory factory = device.getDBFactory();

		// The join returns one row per dataset that has a ChannelData for channelNr. The prototype
		// is built with fill set to true, so each DataSet read this way holds exactly that single
		// channel.
		String stmnt = "SELECT d.*,c.* FROM "
				+ factory.getSchema()
				+ "."
				+ mainTable
				+ " d,"
				+ factory.getSchema() + "."
				+ ChannelData.mainTable
				+ " c"
				+ " Where DeviceID=? and d.datasetid=c.dataSetID"
				+ " and c.channelNr=?"
				+ " and Timestamp>? and TimeStamp<=?"
				+ " order by deviceid,period,timestamp,Status";
		Object[] param = { device.getID(), channelNr, new Date(from),
				new Date(till) };
		return factory.getSelect(DataSet.class, new DataSet(device, true),
				stmnt, param);
	}

	public static ArrayList<ChannelDataSet> getChannelDataSets(Device device,
			int channelNr, long from, long till) throws Exception {
		DBFactory factory = device.getDBFactory();
		// The query is left entirely to the factory and is keyed by the raw device id.
		return factory.channelDataSets(device.getid(), channelNr, from, till);
	}

	public static long getLastTimeStamp(Device device) throws Exception {
		DBFactory factory = device.getDBFactory();
		String stmnt = "SELECT max(timestamp) FROM " + factory.getSchema()
				+ "." + mainTable + " where deviceID=?";
		Object[] param = { device.getID() };
		long time = factory.getSelectTime(stmnt, param);
		return time;
	}

	public static long getFirstTimeStamp(Device device) throws Exception {
		DBFactory factory = device.getDBFactory();
		String stmnt = "SELECT min(timestamp) FROM " + factory.getSchema()
				+ "." + mainTable + " where deviceID=?";
		Object[] param = { device.getID() };
		long time = factory.getSelectTime(stmnt, param);
		return time;
	}

	public static long getFirstTimeStamp(Device device, int period)
			throws Exception {
		DBFactory factory = device.getDBFactory();
		String stmnt = "SELECT min(timestamp) FROM " + factory.getSchema()
				+ "." + mainTable + " where deviceID=? and period=?";
		Object[] param = { device.getID(), period };
		long time = factory.getSelectTime(stmnt, param);
		return time;
	}

	public static long getLastTimeStamp(Channel channel) throws Exception {
		DBFactory factory = channel.getDBFactory();
		// The search is limited to records with the channel's period that have a channeldata row
		// for its channel number; records of the device without that channel are ignored.
		String stmnt = "SELECT max(d.timestamp) FROM " + factory.getSchema()
				+ "." + mainTable + " d," + factory.getSchema() + "."
				+ ChannelData.mainTable
				+ " c where d.deviceID=? and d.period=? "
				+ "and d.datasetid=c.datasetid and c.channelnr=?";
		Object[] param = { channel.getDevice().getID(),
				new Integer(channel.getPeriod()),
				new Integer(channel.getChannelNr()) };
		long time = factory.getSelectTime(stmnt, param);
		return time;
	}

	public static long getFirstTimeStamp(Channel channel) throws Exception {
		DBFactory factory = channel.getDBFactory();
		String stmnt = "SELECT min(d.timestamp) FROM " + factory.getSchema()
				+ "." + mainTable + " d," + factory.getSchema() + "."
				+ ChannelData.mainTable
				+ " c where d.deviceID=? and d.period=? "
				+ "and d.datasetid=c.datasetid and c.channelnr=?";
		Object[] param = { channel.getDevice().getID(),
				new Integer(channel.getPeriod()),
				new Integer(channel.getChannelNr()) };
		long time = factory.getSelectTime(stmnt, param);
		return time;
	}

	public static DataSet getLastBefore(Device device, long time)
			throws Exception {
		DBFactory factory = device.getDBFactory();
		// The subquery finds the latest timestamp at or before time for the device, and the outer
		// query fetches the record with that timestamp. This is why the device id is bound twice.
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "."
				+ mainTable + " WHERE deviceID=? and Timestamp=(select max(timestamp) FROM "+factory.getSchema()+ "."+mainTable+" where deviceid=? and timestamp<=?)";
		Object[] param = { device.getid(), device.getid(), new Date(time) };
		// The prototype is built from the factory, not the device, so init resolves the device
		// again through Device.get.
		return (DataSet) factory.getSelectObject(new DataSet(factory),
				stmntGet, param);
	}

	public static DataSet getFirstAfter(Device device, long time)
			throws Exception {
		DBFactory factory = device.getDBFactory();
		// This mirrors getLastBefore with min and >=, so a record exactly at time is returned.
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "."
				+ mainTable + " WHERE deviceID=? and Timestamp=(select min(timestamp) FROM "+factory.getSchema()+ "."+mainTable+" where deviceid=? and timestamp>=?)";
		Object[] param = { device.getid(), device.getid(), new Date(time) };
		return (DataSet) factory.getSelectObject(new DataSet(factory),
				stmntGet, param);
	}

	public static DataSet get(DBFactory factory, long pId) throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "."
				+ mainTable + " WHERE DataSetID=?";
		Object[] param = { new Long(pId) };
		return (DataSet) factory.getSelectObject(new DataSet(factory),
				stmntGet, param);
	}

	public ChannelData createChannelData(int channelNr) throws Exception {
		// Goes through channelDatas(), so a record whose list is still null loads its stored
		// channels first. The new entry is not put into the channel map.
		ChannelData channelData = new ChannelData(this, channelNr);
		channelDatas().add(channelData);
		return channelData;
	}

	public ChannelData addChannelData(int channelNr) throws Exception {
		ChannelData channelData = new ChannelData(this, channelNr);
		// Starting from an empty list skips the database load that channelDatas() would otherwise
		// do. The map entry replaces any earlier ChannelData with the same number.
		if (channelDataList == null)
			channelDataList = new DBObjectList<ChannelData>();
		channelDatas().add(channelData);
		if (channelDataMap == null)
			channelDataMap = new HashMap<Integer, ChannelData>();
		channelDataMap.put(channelNr, channelData);
		return channelData;
	}

	public DBObjectList<ChannelData> channelDatas() throws Exception {
		if (channelDataList == null) {
			channelDataList = ChannelData.getAll(this);
		}
		return channelDataList;
	}

	public void clearChannelDatas() throws Exception {
		// Unlike clearChannelData, which leaves an empty list, this null makes the next
		// channelDatas() call reload from the database.
		channelDataList = null;
	}

	@Override
	public DBObjectList<DBObject> subList() {
		// The sublist is rebuilt on every call from the current channel list.
		subList = new DBObjectList<DBObject>();
		subList.addSub(channelDataList);
		return subList;
	}

	@Override
	public void store() throws Exception {
		// An already stored record is saved as is. A new one is refused with a DBException unless
		// channel data has been attached, which blocks writing a dataset without any channel
		// values.
		if (exists()) {
			super.store();
		} else {
			if (channelDataList != null && channelDataList.size() > 0)
				super.store();
			else
				throw new DBException("Error: Dataset no channeldata");

		}
	}

	public DataSet copy(DBFactory targetFactory) throws Exception {
		DataSet ret = new DataSet(targetFactory);
		super.copy(ret, targetFactory);
		// Only fields declared in DataSet itself are scanned; fields inherited from DBObject are
		// left to super.copy.
		Field[] f = DataSet.class.getDeclaredFields();

		// copy the simple value fields via reflection
		Object value = null;
		for (int i = 0; i < f.length; i++) {
			if (!Modifier.isStatic(f[i].getModifiers())) {
				// Primitive fields come back boxed, so deviceID, period, status and fill pass the
				// checks below. iDevice, the channel list and the map match none of them and stay
				// unset in the copy. For example, a source with period 60 and status 2 yields a
				// copy with the same period and status but no channel data.
				value = f[i].get(this);
				if (value instanceof String || value instanceof Integer
						|| value instanceof Long) {
					f[i].set(ret, value);
				} else if (value instanceof Boolean
						|| value instanceof BigDecimal
						|| value instanceof Double || value instanceof Float) {
					f[i].set(ret, value);
				} else if (value instanceof byte[]) {
					f[i].set(ret, value);
				}
			}
		}

		// The copy is marked for insertion and dirty, so storing it writes a new row through the
		// target factory.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}

	public void storeAsLastData() throws Exception {
		// This only runs for records that already exist. For each loaded channel it passes the
		// record time, the value and the value's string form to the device.
		if (exists()) {
			for (ChannelData c : channelDatas()) {
				getDevice().updateLastData(c.getChannelNr(), timeStamp,
						c.getValue(), c.getValue() + "");
			}
		}
	}

	@Override
	public void init(JSONObject j) {
		try {
			// Any failing key prints the trace and stops here, and the fields read before the
			// failure keep their new values. The device object is not resolved; only deviceID is
			// set.
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
			deviceID = j.getLongNull("deviceid");
			period = j.getIntNull("period");
			status = j.getIntNull("status");
			fill = j.getBooleanNull("fill");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		try {
			j.put("dbobjecttype", this.getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			// The id comes from readID with the device and the stored deviceID.
			j.put("deviceid", readID(iDevice, deviceID));
			j.put("period", getPeriod());
			j.put("status", getStatus());
			j.put("fill", getFill());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}
	
	/**
	 * This compact form uses one-letter keys and leaves out the id, the device and the channel
	 * data.
	 */
	public JSONObject getSmallJSON() {
		JSONObject j = new JSONObject();
		try {
			j.put("t", new Date(getTimeStamp()));
			j.put("p", getPeriod());
			j.putIfNotNul("s", getStatus());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}

	@Override
	public String toString() {
		return "DS_" + Toolbox.getTimeString(timeStamp);
	}

}
