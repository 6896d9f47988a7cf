/*
 * Stores one row of the objectinfo table: a name, a description, a timestamp, an owner user and up
 * to ten optional links to other domain objects such as a device, channel, contract or net. Each
 * link is held twice, as a cached object and as its numeric ID. The constructors and setters fill
 * both, while init from a result set or from JSON fills only the IDs, and the getters then load
 * the object lazily from that ID. The insert, update and getJSON methods write each link through
 * readID with both the cached object and the stored ID. Static getAll overloads list rows for a
 * whole factory or for one parent, get fetches one row, and copy duplicates a record into another
 * factory.
 */
package frontoffice.Database.Common;

import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.Net;
import frontoffice.Database.Meter.Meter;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class ObjectInfo extends DBObject implements Serializable
{
	static final long serialVersionUID = 8014238703802433112L;

	public static String mainTable = "objectinfo";

	private Device iDevice = null;
	/**
	 * A value of 0 is the default when no device is linked; the same holds for every other ID
	 * field below.
	 */
	private long deviceID = 0l;

	private Channel iChannel = null;
	private long channelID = 0l;

	private Contract iContract = null;
	private long contractID = 0l;

	private Monitoring iMonitoring = null;
	private long monitoringID = 0l;

	private MeasurePos iMeasurePos = null;
	private long measurePosID = 0l;

	private Meter iMeter = null;
	private long meterID = 0l;

	private ClearingPoint iClearingPoint = null;
	private long clearingPointID = 0l;

	private Report iReport = null;
	private long reportID = 0l;

	private Structure iStructure = null;
	private long structureID = 0l;

	private Net iNet = null;
	private long netID = 0l;

	// Transient NICHT gespeichert werden
	protected static DBKeyGenerator keyGenerator = null;
	// ID des Owners, die gespeichert wird
	protected long dbUserID = 0l;
	/**
	 * A cached owner; getOwner loads it from dbUserID on first use, or picks a default owner when
	 * dbUserID is still 0.
	 */
	DBUser iDBUser = null;

	public ObjectInfo(DBFactory factory) throws Exception
	{
		super(factory);
	}

	/**
	 * Each single-argument constructor takes its factory from the parent object and links that
	 * parent at once, so a new record is already attached before it is stored. Only the one
	 * matching link is set; all other IDs stay 0.
	 */
	public ObjectInfo(Device device) throws Exception
	{
		super(device.getDBFactory());
		iDevice = device;
		deviceID = readID(iDevice);
	}

	public ObjectInfo(Channel channel) throws Exception
	{
		super(channel.getDBFactory());
		iChannel = channel;
		channelID = readID(iChannel);
	}

	public ObjectInfo(Contract contract) throws Exception
	{
		super(contract.getDBFactory());
		iContract = contract;
		contractID = readID(iContract);
	}

	public ObjectInfo(Monitoring monitoring) throws Exception
	{
		super(monitoring.getDBFactory());
		iMonitoring = monitoring;
		monitoringID = readID(iMonitoring);
	}

	public ObjectInfo(MeasurePos measurePos) throws Exception
	{
		super(measurePos.getDBFactory());
		iMeasurePos = measurePos;
		measurePosID = readID(iMeasurePos);
	}

	public ObjectInfo(Meter meter) throws Exception
	{
		super(meter.getDBFactory());
		iMeter = meter;
		meterID = readID(iMeter);
	}

	public ObjectInfo(Structure structure) throws Exception
	{
		super(structure.getDBFactory());
		iStructure = structure;
		structureID = readID(iStructure);
	}

	public ObjectInfo(ClearingPoint clearingPoint) throws Exception
	{
		super(clearingPoint.getDBFactory());
		iClearingPoint = clearingPoint;
		clearingPointID = readID(iClearingPoint);
	}

	public ObjectInfo(Report report) throws Exception
	{
		super(report.getDBFactory());
		iReport = report;
		reportID = readID(iReport);
	}

	public ObjectInfo(Net net) throws Exception
	{
		super(net.getDBFactory());
		iNet = net;
		netID = readID(iNet);
	}

	@Override
	public DBKeyGenerator getKeyGenerator()
	{
		// Shared by all instances and built from the factory of the first caller; a caller of
		// another factory gets that factory's generator.
		if (keyGenerator == null)
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		return keyGenerator.forFactory(getDBFactory());
	}

	@Override
	public int getObjectType()
	{
		// A fixed type code for this class; getJSON also writes it under the dbobjecttype key.
		return 40;
	}

	public DBUser getOwner()
	{
		// The owner is resolved only once; later calls return the cached user even if dbUserID
		// changes without going through setOwner.
		if (iDBUser == null)
		{
			try
			{
				// An ID of 0 means no owner has been stored yet, so a default is chosen and its ID
				// is kept.
				if (dbUserID == 0)
				{
					findNewOwner();
					dbUserID = readID(iDBUser);
				}
				else
					iDBUser = DBUser.get(getDBFactory(), dbUserID);
			}
			catch (Exception ex)
			{
				// Load failures are printed and swallowed, so callers receive null rather than an
				// exception.
				ex.printStackTrace();
			}
		}
		return iDBUser;
	}

	public void findNewOwner() throws Exception
	{
		// The default owner is always the user with ID 1; both the ID and the loaded user are
		// replaced.
		dbUserID = 1;
		iDBUser = DBUser.get(getDBFactory(), dbUserID);
	}

	public void setOwner(DBUser dbUser)
	{
		iDBUser = set(iDBUser, dbUser);
		// The ID is read straight from dbUser, so this setter needs a non-null user, unlike the
		// other setters, which go through readID.
		dbUserID = dbUser.getID();
	}

	public void setDevice(Device device)
	{
		iDevice = set(iDevice, device);
		// The ID is re-read from whatever set returned, which keeps the cached object and its
		// stored ID in step.
		deviceID = readID(iDevice);
	}

	public Device getDevice()
	{
		if (iDevice == null)
		{
			try
			{
				// This is a lazy load by the stored ID; it also runs when deviceID is 0. A failure
				// is printed and leaves the field null, so the next call tries again.
				iDevice = Device.get(getDBFactory(), deviceID);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return iDevice;
	}

	public void setChannel(Channel channel)
	{
		iChannel = set(iChannel, channel);
		channelID = readID(iChannel);
	}

	public Channel getChannel()
	{
		if (iChannel == null)
		{
			try
			{
				// This lazy load follows the same pattern as getDevice: it queries by the stored
				// ID, prints any failure and returns null when loading fails.
				iChannel = Channel.get(getDBFactory(), channelID);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return iChannel;
	}

	public void setContract(Contract contract)
	{
		iContract = set(iContract, contract);
		contractID = readID(iContract);
	}

	public Contract getContract()
	{
		if (iContract == null)
		{
			try
			{
				iContract = Contract.get(getDBFactory(), contractID);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return iContract;
	}

	public void setMonitoring(Monitoring monitoring)
	{
		iMonitoring = set(iMonitoring, monitoring);
		monitoringID = readID(iMonitoring);
	}

	public Monitoring getMonitoring()
	{
		if (iMonitoring == null)
		{
			try
			{
				iMonitoring = Monitoring.get(getDBFactory(), monitoringID);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return iMonitoring;
	}

	public void setMeter(Meter meter)
	{
		iMeter = set(iMeter, meter);
		meterID = readID(iMeter);
	}

	public Meter getMeter()
	{
		if (iMeter == null)
		{
			try
			{
				iMeter = Meter.get(getDBFactory(), meterID);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return iMeter;
	}

	public void setNet(Net net)
	{
		iNet = set(iNet, net);
		netID = readID(iNet);
	}

	public Net getNet()
	{
		if (iNet == null)
		{
			try
			{
				iNet = Net.get(getDBFactory(), netID);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return iNet;
	}

	public void setStructure(Structure structure)
	{
		iStructure = set(iStructure, structure);
		structureID = readID(iStructure);
	}

	public Structure getStructure()
	{
		if (iStructure == null)
		{
			try
			{
				iStructure = Structure.get(getDBFactory(), structureID);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return iStructure;
	}

	@Override
	public String getMainTable()
	{
		return mainTable;
	}

	// Implementierung Abstract
	@Override
	public DBObject getNew() throws Exception
	{
		ObjectInfo objectInfo = null;
		try
		{
			// The first linked parent in this order decides the kind of instance made: device,
			// monitoring, contract, measure position, meter, structure, channel, then net. For
			// example, a record with both a meter and a net gets a copy built from the meter. With
			// none set, a plain factory instance is made.
			if (iDevice != null)
			{
				objectInfo = new ObjectInfo(iDevice);
			}
			else if (iMonitoring != null)
			{
				objectInfo = new ObjectInfo(iMonitoring);
			}
			else if (iContract != null)
			{
				objectInfo = new ObjectInfo(iContract);
			}
			else if (iMeasurePos != null)
			{
				objectInfo = new ObjectInfo(iMeasurePos);
			}
			else if (iMeter != null)
			{
				objectInfo = new ObjectInfo(iMeter);
			}
			else if (iStructure != null)
			{
				objectInfo = new ObjectInfo(iStructure);
			}
			else if (iChannel != null)
			{
				objectInfo = new ObjectInfo(iChannel);
			}
			else if (iNet != null)
			{
				objectInfo = new ObjectInfo(iNet);
			}
			else
				objectInfo = new ObjectInfo(getDBFactory());

		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (DBException e)
		{
			e.printStackTrace();
		}
		return objectInfo;
	}

	@Override
	public void init(ResultSet rs) throws Exception
	{
		// The base fields are read first; the columns below are then read by name, so their order
		// does not matter, but each column must exist in the result set.
		super.init(rs);
		dbUserID = rs.getLong("DBUserID");
		deviceID = rs.getLong("DeviceID");
		channelID = rs.getLong("ChannelID");
		monitoringID = rs.getLong("MonitoringID");
		contractID = rs.getLong("ContractID");
		reportID = rs.getLong("ReportID");
		clearingPointID = rs.getLong("clearingPointID");
		measurePosID = rs.getLong("MeasurePosID");
		meterID = rs.getLong("MeterID");
		structureID = rs.getLong("StructureID");
		netID = rs.getLong("NetID");
	}

	/**
	 * There are fifteen placeholders. The first four match the ID, Name, Description and TimeStamp
	 * columns, and the rest follow the foreign-key column order, which insert's parameter array
	 * must mirror.
	 */
	static String insertStmnt = "INSERT INTO " + mainTable + " (" + mainTable
			+ "ID,Name,Description,TimeStamp"
			+ ",DBUserID,DeviceID,MonitoringID,ContractID,MeasurePosID,ReportID,ClearingPointID,MeterID,StructureID,ChannelID,NetID)"
			+ " VALUES (?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?)";

	@Override
	public long insert() throws Exception
	{
		String stmnt = insertStmnt;
		Object[] param = new Object[15];
		param[0] = new Long(id);
		param[1] = name;
		param[2] = description;
		// The row is stamped with the current date at insert time, while update writes the
		// timeStamp the object already holds.
		param[3] = getCurrentDate();

		// Each link is passed through readID with both its cached object and its stored ID, so a
		// link set by ID alone is still written.
		param[4] = readID(iDBUser, dbUserID);
		param[5] = readID(iDevice, deviceID);
		param[6] = readID(iMonitoring, monitoringID);
		param[7] = readID(iContract, contractID);
		param[8] = readID(iMeasurePos, measurePosID);
		param[9] = readID(iReport, reportID);
		param[10] = readID(iClearingPoint, clearingPointID);
		param[11] = readID(iMeter, meterID);
		param[12] = readID(iStructure, structureID);
		param[13] = readID(iChannel, channelID);
		param[14] = readID(iNet, netID);
		return executeInsert(insertStmnt, param);
	}

	/**
	 * The SET columns come first and the row ID comes last for the WHERE clause. Because of this,
	 * update puts id at index 14, while insert puts it at index 0.
	 */
	static String updateStmnt = "UPDATE " + ObjectInfo.mainTable + " SET NAME=?,DESCRIPTION=?,TimeStamp=? "
			+ ",DBUserID=?,DeviceID=?,MonitoringID=?,ContractID=?,MeasurePosID=?,ReportID=?,ClearingPointID=?,MeterID=?,StructureID=?,ChannelID=?,NetID=? " + "WHERE " + ObjectInfo.mainTable + "ID=?";

	@Override
	public int update() throws Exception
	{
		Object[] param = new Object[15];

		param[0] = name;
		param[1] = description;
		// The stored millisecond timestamp is converted to a Date for the statement; unlike
		// insert, this method does not take a fresh time.
		param[2] = new Date(timeStamp);
		param[3] = readID(iDBUser, dbUserID);
		param[4] = readID(iDevice, deviceID);
		param[5] = readID(iMonitoring, monitoringID);
		param[6] = readID(iContract, contractID);
		param[7] = readID(iMeasurePos, measurePosID);
		param[8] = readID(iReport, reportID);
		param[9] = readID(iClearingPoint, clearingPointID);
		param[10] = readID(iMeter, meterID);
		param[11] = readID(iStructure, structureID);
		param[12] = readID(iChannel, channelID);
		param[13] = readID(iNet, netID);
		// This value fills the last placeholder, the WHERE on the ObjectInfoID column.
		param[14] = new Long(id);
		return executeUpdate(updateStmnt, param);
	}

	public static DBObjectList<ObjectInfo> getAll(DBFactory factory) throws Exception
	{
		// Unlike the parent-filtered overloads, this one has no WHERE clause and returns every row
		// of the table, oldest first by Timestamp.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " order by Timestamp";
		Object[] param = new Object[0];
		DBObjectList<ObjectInfo> l = factory.getSelect(ObjectInfo.class, new ObjectInfo(factory), stmnt, param);
		return l;
	}

	public static DBObjectList<ObjectInfo> getAll(Device device) throws Exception
	{
		DBFactory factory = device.getDBFactory();
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " Where DeviceID=? order by Timestamp";
		Object[] param = new Object[1];
		param[0] = device.getID();
		// The prototype passed to getSelect is built from the same device, and getNew hands that
		// parent on to every instance it creates.
		DBObjectList<ObjectInfo> l = factory.getSelect(ObjectInfo.class, new ObjectInfo(device), stmnt, param);
		return l;
	}

	public static DBObjectList<ObjectInfo> getAll(Channel channel) throws Exception
	{
		DBFactory factory = channel.getDBFactory();
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " Where ChannelID=? order by Timestamp";
		Object[] param = new Object[1];
		param[0] = channel.getID();
		DBObjectList<ObjectInfo> l = factory.getSelect(ObjectInfo.class, new ObjectInfo(channel), stmnt, param);
		return l;
	}

	public static DBObjectList<ObjectInfo> getAll(Structure structure) throws Exception
	{
		DBFactory factory = structure.getDBFactory();
		// This query filters on the structureID column in the same way that the other overloads
		// filter on their own parent's ID column.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " Where structureID=? order by Timestamp";
		Object[] param = new Object[1];
		param[0] = structure.getID();
		DBObjectList<ObjectInfo> l = factory.getSelect(ObjectInfo.class, new ObjectInfo(structure), stmnt, param);
		return l;
	}

	public static DBObjectList<ObjectInfo> getAll(Monitoring monitoring) throws Exception
	{
		DBFactory factory = monitoring.getDBFactory();
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " Where MonitoringID=? order by Timestamp";
		Object[] param = new Object[1];
		param[0] = monitoring.getID();
		DBObjectList<ObjectInfo> l = factory.getSelect(ObjectInfo.class, new ObjectInfo(monitoring), stmnt, param);
		return l;
	}

	public static DBObjectList<ObjectInfo> getAll(Contract contract) throws Exception
	{
		DBFactory factory = contract.getDBFactory();
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " Where ContractID=? order by Timestamp";
		Object[] param = new Object[1];
		param[0] = contract.getID();
		DBObjectList<ObjectInfo> l = factory.getSelect(ObjectInfo.class, new ObjectInfo(contract), stmnt, param);
		return l;
	}

	public static DBObjectList<ObjectInfo> getAll(MeasurePos measurePos) throws Exception
	{
		DBFactory factory = measurePos.getDBFactory();
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " Where MeasurePosID=? order by Timestamp";
		Object[] param = new Object[1];
		param[0] = measurePos.getID();
		DBObjectList<ObjectInfo> l = factory.getSelect(ObjectInfo.class, new ObjectInfo(measurePos), stmnt, param);
		return l;
	}

	public static DBObjectList<ObjectInfo> getAll(Report report) throws Exception
	{
		DBFactory factory = report.getDBFactory();
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " Where ReportID=? order by Timestamp";
		Object[] param = new Object[1];
		param[0] = report.getID();
		DBObjectList<ObjectInfo> l = factory.getSelect(ObjectInfo.class, new ObjectInfo(report), stmnt, param);
		return l;
	}

	public static DBObjectList<ObjectInfo> getAll(ClearingPoint clearingPoint) throws Exception
	{
		DBFactory factory = clearingPoint.getDBFactory();
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " Where ClearingPointID=? order by Timestamp";
		Object[] param = new Object[1];
		param[0] = clearingPoint.getID();
		DBObjectList<ObjectInfo> l = factory.getSelect(ObjectInfo.class, new ObjectInfo(clearingPoint), stmnt, param);
		return l;
	}

	public static DBObjectList<ObjectInfo> getAll(Net net) throws Exception
	{
		DBFactory factory = net.getDBFactory();
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " Where NetID=? order by Timestamp";
		Object[] param = new Object[1];
		param[0] = net.getID();
		DBObjectList<ObjectInfo> l = factory.getSelect(ObjectInfo.class, new ObjectInfo(net), stmnt, param);
		return l;
	}

	public static DBObjectList<ObjectInfo> getAll(Meter meter) throws Exception
	{
		DBFactory factory = meter.getDBFactory();
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " Where MeterID=? order by Timestamp";
		Object[] param = new Object[1];
		param[0] = meter.getID();
		DBObjectList<ObjectInfo> l = factory.getSelect(ObjectInfo.class, new ObjectInfo(meter), stmnt, param);
		return l;
	}

	public static ObjectInfo get(DBFactory factory, long pId) throws Exception
	{
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE ObjectInfoID=?";
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		// The result is cast to ObjectInfo and has no other check, so the factory must return an
		// instance built from the prototype or null.
		return (ObjectInfo) factory.getSelectObject(new ObjectInfo(factory), stmntGet, param);
	}

	@Override
	public DBObjectList<DBObject> subList()
	{
		// A fresh empty list replaces any earlier one on each call, so this record never reports
		// child objects.
		subList = new DBObjectList<DBObject>();
		return subList;
	}

	@Override
	public void store() throws Exception
	{
		super.store();
	}

	public ObjectInfo copy(DBFactory targetFactory) throws Exception
	{
		ObjectInfo ret = new ObjectInfo(targetFactory);
		// The base class copies its own fields into the new object first; then only the fields
		// declared in this class are handled below.
		super.copy(ret, targetFactory);
		Field[] fields = ObjectInfo.class.getDeclaredFields();
		Object value = null;
		// Only non-static fields whose current value is one of the listed types are copied. The
		// long ID fields are boxed to Long by reflection, so they pass, but the cached linked
		// objects and the cached owner do not. The copy therefore keeps the IDs and reloads the
		// objects lazily from the target factory.
		for (int i = 0; i < fields.length; i++)
		{
			if (!Modifier.isStatic(fields[i].getModifiers()))
			{
				value = fields[i].get(this);
				if (value instanceof String ||
						value instanceof Integer ||
						value instanceof Long ||
						value instanceof Boolean ||
						value instanceof BigDecimal ||
						value instanceof Double ||
						value instanceof Float ||
						value instanceof byte[])
				{
					fields[i].set(ret, value);
				}
			}
		}
		// Setting these marks makes the next store insert the copy as a new row rather than update
		// the source's row.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}

	@Override
	public void init(JSONObject j)
	{
		try
		{
			// The keys read here mirror those written by getJSON; dbobjecttype is written there
			// but not read back.
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();

			deviceID = j.getLongNull("deviceid");
			channelID = j.getLongNull("channelid");
			contractID = j.getLongNull("contractid");
			monitoringID = j.getLongNull("monitoringid");
			measurePosID = j.getLongNull("measureposid");
			meterID = j.getLongNull("meterid");
			clearingPointID = j.getLongNull("clearingpointid");
			reportID = j.getLongNull("reportid");
			structureID = j.getLongNull("structureid");
			netID = j.getLongNull("netid");

			// If any read above throws, the fields assigned before the failure keep their new
			// values and the rest keep their old ones, because the exception is only printed.
			dbUserID = j.getLongNull("dbuserid");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public JSONObject getJSON()
	{
		JSONObject j = new JSONObject();
		try
		{
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			// Name and description use putNull, while the other values use put.
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			// Links are written as IDs only, using the same readID combination as insert and
			// update, so init(JSONObject) can restore them.
			j.put("deviceid", readID(iDevice, deviceID));
			j.put("channelid", readID(iChannel, channelID));
			j.put("contractid", readID(iContract, contractID));
			j.put("monitoringid", readID(iMonitoring, monitoringID));
			j.put("measureposid", readID(iMeasurePos, measurePosID));
			j.put("meterid", readID(iMeter, meterID));
			j.put("clearingpointid", readID(iClearingPoint, clearingPointID));
			j.put("reportid", readID(iReport, reportID));
			j.put("structureid", readID(iStructure, structureID));
			j.put("netid", readID(iNet, netID));
			j.put("dbuserid", readID(iDBUser, dbUserID));
		}
		catch (Exception e)
		{
			// Any failure is printed, and the partly filled object is returned instead of an
			// exception being thrown.
			e.printStackTrace();
		}
		return j;
	}

}
