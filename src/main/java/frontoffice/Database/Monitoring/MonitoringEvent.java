/*
 * Stores one monitoring event as a row of the monitoringevent table: a numeric type code from the
 * constants below, a measured value, an event time and optional links to the monitoring,
 * monitoring object, measure position, channel, device, structure and structure data source
 * involved. Each link is held twice, as a stored ID and as an object that the matching getter
 * loads from that ID on first use, and every setter keeps the two in step. Rows come in through
 * init(ResultSet) from the static get, getAll and getLast queries, and go back out through insert
 * and update, whose parameter arrays must follow the column order of the prepared SQL strings. A
 * second form travels as JSON through getJSON and init(JSONObject), and it carries some fields
 * that the table statements never touch. getText turns the type code into a short label unless the
 * event is flagged isEWE.
 */
package frontoffice.Database.Monitoring;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Das Objekt MonitoringEvent stellt die Überschreitung eines Messbereiches fest.
 */
public class MonitoringEvent extends DBObject
{
	/**
	 * Kept fixed so Java serialization accepts streams written with this same value.
	 */
	static final long serialVersionUID = -658186119277693564L;

	/**
	 * Der Wert liegt unter dem vorgegebenem Messbereich
	 */
	public static final int EVENT_CHANNEL_MINVALUE = 1;

	/**
	 * Der Wert liegt über dem vorgegebenem Messbereich
	 */
	public static final int EVENT_CHANNEL_MAXVALUE = 2;

	/**
	 * Diese Meldung ist nur interner Natur. Sie wird nicht verschickt.
	 * Sie stellt einen Zustand da, in dem ein Channel-übergreigender Wert OK ist.
	 */
	public static final int EVENT_CHANNEL_OK = 3;

	/**
	 * Der Wert liegt unter dem vorgegebenem Messbereich.
	 */
	public static final int EVENT_MEASURE_MINVALUE = 4;

	/**
	 * Der Wert liegt über dem vorgegebenem Messbereich.
	 */
	public static final int EVENT_MEASURE_MAXVALUE = 5;

	/**
	 * Diese Meldung ist nur interner Natur. Sie wird nicht verschickt.
	 * Sie stellt einen Zustand da, in dem ein Messkanal-übergreigender Wert OK ist.
	 */
	public static final int EVENT_MEASURE_OK = 6;

	/**
	 * Es ist ein Möglicher Verbindungsfehler aufgetreten
	 */
	public static final int EVENT_DEVICE_DATAGAP = 7;

	/**
	 * Der Messkanal sendet erstmalig Daten oder hat wieder Daten an das Gerät gesendet
	 */
	public static final int EVENT_CHANNEL_ON = 8;

	/**
	 * Der Messkanal wurde wurde erstmalig nicht mehr abgearbeitet.
	 */
	public static final int EVENT_CHANNEL_OFF = 9;

	/**
	 * Es gab einen Fehler beim senden einer E-Mail aufgetreten.
	 */
	public static final int EVENT_DEVICE_EWEMAILGAP = 10;

	/**
	 * Für dieses Gerät wurde einen Peak zum Teil reduziert.
	 */
	public static final int EVENT_DEVICE_CORRECT_PEAK = 11;

	/**
	 * Bei der Erfassung der Daten für dieses Gerät trat ein Fehler auf.
	 */
	public static final int EVENT_DEVICE_GATHERING_ERROR = 12;

	// LP
	public static final int EVENT_CHANNEL_LP_MINVALUE = 13;
	/**
	 * Codes 13 to 18 repeat the min, max and ok pattern of codes 1 to 6, and getText gives each of
	 * them its own label with an LP part.
	 */
	public static final int EVENT_CHANNEL_LP_MAXVALUE = 14;
	public static final int EVENT_CHANNEL_LP_OK = 15;
	public static final int EVENT_MEASURE_LP_MINVALUE = 16;
	public static final int EVENT_MEASURE_LP_MAXVALUE = 17;
	public static final int EVENT_MEASURE_LP_OK = 18;

	/**
	 * Channel-level counterpart of code 11; getText labels the two codes differently.
	 */
	public static final int EVENT_CHANNEL_CORRECT_PEAK = 19;

	/**
	 * The values are not declared in order here: 20 is followed by 22, and 21 is declared below.
	 * Lookups go by value, so declaration order has no effect.
	 */
	public static final int EVENT_CHANNEL_SENSOR_MIN = 20;
	public static final int EVENT_CHANNEL_SENSOR_OK = 22;

	public static final int EVENT_OPCSTATE = 21;

	// genau wie LP hier neue für den Prognosewert
	public static final int EVENT_PROGNOSE_CHANNEL_MINVALUE = 23;
	/**
	 * Codes 23 to 28 get the same getText labels as codes 1 to 6, so a label alone cannot tell
	 * these events from the plain ones; compare the type code when the difference matters.
	 */
	public static final int EVENT_PROGNOSE_CHANNEL_MAXVALUE = 24;
	public static final int EVENT_PROGNOSE_CHANNEL_OK = 25;
	public static final int EVENT_PROGNOSE_MEASURE_MINVALUE = 26;
	public static final int EVENT_PROGNOSE_MEASURE_MAXVALUE = 27;
	public static final int EVENT_PROGNOSE_MEASURE_OK = 28;

	/**
	 * Closing partner of code 12; isError returns false for it.
	 */
	public static final int EVENT_DEVICE_GATHERING_OK = 29;

	/**
	 * Codes 30 to 35 come in error and ok pairs, and only the three ERROR codes count in isError.
	 * getText labels 30 and 31 as just "ERROR" and "OK".
	 */
	public static final int EVENT_VALUERANGE_ERROR = 30;
	public static final int EVENT_VALUERANGE_OK = 31;
	public static final int EVENT_VALUE_RELATION_ERROR = 32;
	public static final int EVENT_VALUE_RELATION_OK = 33;
	public static final int EVENT_VALUE_DIFFERENCE_ERROR = 34;
	public static final int EVENT_VALUE_DIFFERENCE_OK = 35;

	// Gerät richtet sich Null-Punkt-Messung nach
	public static final int EVENT_DEVICE_CORRECT_ZERO = 36;

	/** Ein Messkanal richtet sich Null-Punkt-Messung nach */
	public static final int EVENT_CHANNEL_CORRECT_ZERO = 37;

	/**
	 * Codes 38 and 43 count as errors in isError. getText labels 40 to 42 as "MINVALUE",
	 * "MAXVALUE" and "OK", and labels 44 "CHANNEL_OK", which is the same text as code 3.
	 */
	public static final int EVENT_WOHNUNG_ERROR = 38;
	public static final int EVENT_WOHNUNG_OK = 39;
	public static final int EVENT_STRUCTUREDATASOURCE_MINVALUE = 40;
	public static final int EVENT_STRUCTUREDATASOURCE_MAXVALUE = 41;
	public static final int EVENT_STRUCTUREDATASOURCE_OK = 42;
	public static final int EVENT_CHANNEL_MINUS = 43;
	public static final int EVENT_CHANNEL_MINUS_OK = 44;

	/**
	 * email and fileName are carried only by getJSON and init(JSONObject); neither the SQL
	 * statements nor init(ResultSet) read or write them.
	 */
	protected String email = null;
	protected String fileName = null;
	/**
	 * Holds one of the EVENT_ codes. The default 0 matches no case, so getText returns "0" for an
	 * event whose type was never set.
	 */
	protected int type = 0;
	/**
	 * Written to the Status column through getBigDeci; it is changed through setStaus.
	 */
	protected int status = 0;
	/**
	 * Like email, retryTime travels only through JSON and is not stored by insert or update.
	 */
	protected int retryTime = 0; // Zeitpunkt an dem das nächste Mal versucht werden soll eine E-Mail zu senden

	/**
	 * Static, so a single generator serves every instance. The first getKeyGenerator call builds
	 * it from that caller's factory and table name, and all later callers reuse it whatever
	 * factory they hold.
	 */
	protected static DBKeyGenerator keyGenerator = null;

	/**
	 * Each relation is a pair: the ID field, which init(ResultSet), init(JSONObject) and the
	 * setters fill, and the object field, which the matching getter fills lazily from that ID.
	 */
	protected long monitoringID = 0;
	protected Monitoring iMonitoring = null;
	protected long monitoringObjectID = 0;
	protected MonitoringObject iMonitoringObject = null;
	protected long measurePosID = 0;
	protected MeasurePos iMeasurePos = null;
	protected long channelID = 0;
	protected Channel iChannel = null;
	protected long deviceID = 0;
	protected Device iDevice = null;
	protected long structureID = 0;
	protected Structure iStructure = null;
	protected long structureDataSourceID = 0;
	protected StructureDataSource iStructureDataSource = null;

	String nodeGroup = null; // Archiv-Navigations-Knoten-Gruppe
	String node = null; // Archiv-Navigations-Knoten
	String leaf = null; // Details zu einem gewählten Archiv-Navigationsknoten

	/**
	 * Written as the Value column wrapped in a Double.
	 */
	double value = 0;

	/**
	 * Kept in milliseconds, as the conversions to java.util.Date in insert, update and getJSON and
	 * the division by 1000 in getTimeInt show.
	 */
	long eventTime = 0;

	/**
	 * Changes only what getText returns, and is exported in JSON; it is not a table column.
	 */
	boolean isEWE = false;

	/**
	 * Public and not final, but insertStmnt and updateStmnt are built from it once, when the class
	 * loads. Changing it later redirects only the queries that build their SQL on each call.
	 */
	public static String mainTable = "monitoringevent";

	/**
	 * Creates an empty event bound to factory; fields keep their zero or null defaults until init
	 * or the setters fill them.
	 */
	public MonitoringEvent(DBFactory factory) throws Exception
	{
		super(factory);
	}

	/**
	 * Only these six types count as errors. The MINVALUE and MAXVALUE types return false here.
	 */
	public boolean isError()
	{
		// The OK partners of these codes, and codes such as DEVICE_DATAGAP, also give false.
		boolean ret = false;
		if (getType() == EVENT_WOHNUNG_ERROR || getType() == EVENT_DEVICE_GATHERING_ERROR
				|| getType() == EVENT_VALUE_DIFFERENCE_ERROR || getType() == EVENT_VALUE_RELATION_ERROR
				|| getType() == EVENT_VALUERANGE_ERROR || getType() == EVENT_CHANNEL_MINUS)
		{
			ret = true;
		}
		return ret;
	}

	/**
	 * Read by getText and written out by getJSON.
	 */
	public void setIsEWE(boolean isEWE)
	{
		this.isEWE = isEWE;
	}

	/**
	 * The null check and creation happen on the static field, so the result is shared across
	 * instances instead of being held per object.
	 */
	public DBKeyGenerator getKeyGenerator()
	{
		if (keyGenerator == null)
		{
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		}
		return keyGenerator;
	}

	/**
	 * Fixed object type code, which getJSON exports under the key dbobjecttype.
	 */
	public int getObjectType()
	{
		return 38;
	}

	/**
	 * Loads the measure position from measurePosID on the first call and caches it. If loading
	 * throws, the trace is printed and null is returned. Because null is not cached, the next call
	 * tries again.
	 */
	public MeasurePos getMeasurePos()
	{
		if (iMeasurePos == null)
		{
			try
			{
				iMeasurePos = MeasurePos.get(getDBFactory(), measurePosID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return iMeasurePos;
	}

	/**
	 * Stores the given object first and then derives measurePosID from it, so the ID written by
	 * insert, update and getJSON follows the new link.
	 */
	public void setMeasurePos(MeasurePos measurePos)
	{
		iMeasurePos = set(iMeasurePos, measurePos);
		measurePosID = DBObject.readID(iMeasurePos);
	}

	/**
	 * Uses the same lazy, retry-on-null loading as getMeasurePos, keyed by monitoringObjectID.
	 */
	public MonitoringObject getMonitoringObject()
	{
		if (iMonitoringObject == null)
		{
			try
			{
				iMonitoringObject = MonitoringObject.get(getDBFactory(), monitoringObjectID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return iMonitoringObject;
	}

	/**
	 * Keeps monitoringObjectID in step with the stored object.
	 */
	public void setMonitoringObject(MonitoringObject monitoringObject)
	{
		iMonitoringObject = set(iMonitoringObject, monitoringObject);
		monitoringObjectID = DBObject.readID(iMonitoringObject);
	}

	/**
	 * Loaded lazily from structureID; any load failure is printed and gives null.
	 */
	public Structure getStructure()
	{
		if (iStructure == null)
		{
			try
			{
				iStructure = Structure.get(getDBFactory(), structureID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return iStructure;
	}

	/**
	 * Keeps structureID in step with the stored object.
	 */
	public void setStructure(Structure structure)
	{
		iStructure = set(iStructure, structure);
		structureID = DBObject.readID(iStructure);
	}

	/**
	 * Loaded lazily from structureDataSourceID in the same way as the other links.
	 */
	public StructureDataSource getStructureDataSource()
	{
		if (iStructureDataSource == null)
		{
			try
			{
				iStructureDataSource = StructureDataSource.get(getDBFactory(), structureDataSourceID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return iStructureDataSource;
	}

	/**
	 * Keeps structureDataSourceID in step with the stored object.
	 */
	public void setStructureDataSource(StructureDataSource structureDataSource)
	{
		iStructureDataSource = set(iStructureDataSource, structureDataSource);
		structureDataSourceID = DBObject.readID(iStructureDataSource);
	}

	/**
	 * Loaded lazily from monitoringID; a failed load gives null and is retried on the next call.
	 */
	public Monitoring getMonitoring()
	{
		if (iMonitoring == null)
		{
			try
			{
				iMonitoring = Monitoring.get(getDBFactory(), monitoringID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return iMonitoring;
	}

	/**
	 * Keeps monitoringID in step with the stored object.
	 */
	public void setMonitoring(Monitoring monitoring)
	{
		iMonitoring = set(iMonitoring, monitoring);
		monitoringID = DBObject.readID(iMonitoring);
	}

	/**
	 * Loaded lazily from channelID in the same way as the other links.
	 */
	public Channel getChannel()
	{
		if (iChannel == null)
		{
			try
			{
				iChannel = Channel.get(getDBFactory(), channelID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return iChannel;
	}

	/**
	 * Keeps channelID in step with the stored object.
	 */
	public void setChannel(Channel channel)
	{
		iChannel = set(iChannel, channel);
		channelID = DBObject.readID(iChannel);
	}

	/**
	 * Loaded lazily from deviceID in the same way as the other links.
	 */
	public Device getDevice()
	{
		if (iDevice == null)
		{
			try
			{
				iDevice = Device.get(getDBFactory(), deviceID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return iDevice;
	}

	/**
	 * Keeps deviceID in step with the stored object.
	 */
	public void setDevice(Device device)
	{
		iDevice = set(iDevice, device);
		deviceID = DBObject.readID(iDevice);
	}

	public String getNodeGroup()
	{
		return nodeGroup;
	}

	/**
	 * Goes through setNullOK, as setNode does, while setLeaf uses set instead.
	 */
	public void setNodeGroup(String nodeGroup)
	{
		this.nodeGroup = setNullOK(this.nodeGroup, nodeGroup);
	}

	public String getNode()
	{
		return node;
	}

	public void setNode(String node)
	{
		this.node = setNullOK(this.node, node);
	}

	public String getLeaf()
	{
		return leaf;
	}

	public void setLeaf(String leaf)
	{
		this.leaf = set(this.leaf, leaf);
	}

	public int getType()
	{
		return type;
	}

	/**
	 * Takes any int with no range check. A code without a case in getText shows up there as its
	 * plain number.
	 */
	public void setType(int type)
	{
		this.type = set(this.type, type);
	}

	public int getStatus()
	{
		return status;
	}

	/**
	 * The only setter for status.
	 */
	public void setStaus(int status)
	{
		this.status = set(this.status, status);
	}

	public long getEventTime()
	{
		return eventTime;
	}

	/**
	 * Expects milliseconds, matching the Date conversions used when the row is written.
	 */
	public void setEventTime(long eventTime)
	{
		this.eventTime = set(this.eventTime, eventTime);
	}

	public double getValue()
	{
		return value;
	}

	public void setValue(double value)
	{
		this.value = set(this.value, value);
	}

	public String getMainTable()
	{
		return mainTable;
	}

	/**
	 * Returns null, after printing the trace, when the constructor throws SQLException or
	 * DBException; any other exception reaches the caller.
	 */
	public static MonitoringEvent createNew(DBFactory factory) throws Exception
	{
		MonitoringEvent monitoringEvent = null;
		try
		{
			monitoringEvent = new MonitoringEvent(factory);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (DBException e)
		{
			e.printStackTrace();
		}
		return monitoringEvent;
	}

	/**
	 * Works like createNew, but uses this instance's factory.
	 */
	public DBObject getNew() throws Exception
	{
		MonitoringEvent monitoringEvent = null;
		try
		{
			monitoringEvent = new MonitoringEvent(getDBFactory());
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (DBException e)
		{
			e.printStackTrace();
		}
		return monitoringEvent;
	}

	/**
	 * Fills the fields from the current row, using the column names of insertStmnt. email,
	 * fileName, retryTime and isEWE are not read and keep their values. Linked objects are not
	 * loaded here: only their IDs are set, and the getters load the objects later.
	 */
	public synchronized void init(ResultSet rs) throws Exception
	{

		// The base class reads its own columns before the ones of this table.
		super.init(rs);

		nodeGroup = rs.getString("NodeGroup");
		node = rs.getString("Node");
		leaf = rs.getString("Leaf");
		// EventTime is read through the DB tool's date helper, which yields the long millisecond
		// value.
		eventTime = getDBTool().getDATE(rs, "EventTime");
		type = rs.getInt("Type");
		value = rs.getDouble("Value");
		measurePosID = rs.getLong("MeasurePosID");
		channelID = rs.getLong("ChannelID");
		monitoringID = rs.getLong("MonitoringID");
		monitoringObjectID = rs.getLong("MonitoringObjectID");
		structureID = rs.getLong("StructureID");
		structureDataSourceID = rs.getLong("StructureDataSourceID");
		deviceID = rs.getLong("DeviceID");
		status = rs.getInt("Status");

	}

	/**
	 * Converts eventTime from milliseconds to whole seconds and drops the remainder, so 90,500 ms
	 * gives 90. Values above 2,147,483,647 seconds do not fit the int cast.
	 */
	public int getTimeInt()
	{
		return (int) (eventTime / 1000);
	}

	/**
	 * Lists 18 columns and 18 placeholders. The param array in insert must give its values in
	 * exactly this order, with id first, matching the first column.
	 */
	static String insertStmnt = "INSERT INTO " + mainTable + " (" + mainTable + "ID," + "Name," + "Description,"
			+ "TimeStamp" + ",NodeGroup,Node,Leaf,Type,EventTime,Value," + "MeasurePosID,ChannelID,MonitoringID,DeviceID,"
			+ "Status,StructureID,MonitoringObjectID,StructureDataSourceID"
			+ ")" + " VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?)";

	public long insert() throws Exception
	{
		// TimeStamp receives the current date at insert time, separate from eventTime. Type and
		// status are passed as BigDecimal, and each link ID goes through DBObject.readID with both
		// the loaded object and the stored ID.
		Object[] param =
		{	id, name, description, getCurrentDate(), nodeGroup, node, leaf, getBigDeci(type), new Date(getEventTime()), new Double(value),
				DBObject.readID(iMeasurePos, measurePosID), DBObject.readID(iChannel, channelID), DBObject.readID(iMonitoring, monitoringID),
				DBObject.readID(iDevice, deviceID), getBigDeci(status), DBObject.readID(iStructure, structureID), DBObject.readID(iMonitoringObject, monitoringObjectID), DBObject.readID(iStructureDataSource,structureDataSourceID)
		};
		return executeInsert(insertStmnt, param);
	}

	/**
	 * Has 17 assignments plus the ID in the WHERE clause, so update passes 18 values with id last.
	 */
	static String updateStmnt = "UPDATE " + mainTable + " SET " + "NAME=?," + "DESCRIPTION=?," + "TimeStamp=? "
			+ ",NodeGroup=?,Node=?,Leaf=?,type=?,EventTime=?,Value=?,"
	+ "MeasurePosID=?,ChannelID=?,MonitoringID=?,DeviceID=?,Status=?,StructureID=?,MonitoringObjectID=?,StructureDataSourceID=?" + " WHERE " +
			mainTable + "ID=?";

	public int update() throws Exception
	{
		// TimeStamp is set to now on every update. The delete and the time-window queries filter
		// on TimeStamp, so they see the last write time, not the event time.
		Object[] param =
		{	name, description, new Date(System.currentTimeMillis()), nodeGroup, node, leaf, getBigDeci(type), new Date(getEventTime()), new Double(value),
				DBObject.readID(iMeasurePos, measurePosID), DBObject.readID(iChannel, channelID), DBObject.readID(iMonitoring, monitoringID),
				DBObject.readID(iDevice, deviceID), getBigDeci(status), DBObject.readID(iStructure, structureID), DBObject.readID(iMonitoringObject, monitoringObjectID),DBObject.readID(iStructureDataSource,structureDataSourceID), id
		};
		return executeUpdate(updateStmnt, param);
	}

	public static int delete(DBFactory factory, long time) throws Exception, SQLException
	{

		// Filters on TimeStamp, the row's write time, not on EventTime. Unlike insertStmnt and
		// updateStmnt, it prefixes the table name with the factory schema.
		String deleteStmnt = "DELETE FROM " + factory.getSchema() + "." + mainTable + " WHERE " + " timeStamp<?";

		Object[] param =
		{ new Date(time) };

		return factory.executeUpdate(deleteStmnt, param);
	}

	public static DBObjectList<MonitoringEvent> getAll(DBFactory factory) throws Exception
	{
		// Has no filter and no ORDER BY, so rows come back in whatever order the database returns
		// them.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable;

		Object[] param =
		{};

		return factory.getSelect(MonitoringEvent.class, new MonitoringEvent(factory), stmnt, param);
	}

	public static DBObjectList<MonitoringEvent> getAll(DBFactory factory, String nodeGroup) throws Exception
	{
		// Matches NodeGroup exactly and adds no ordering.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " Where NodeGroup=?";

		Object[] param =
		{ nodeGroup };

		return factory.getSelect(MonitoringEvent.class, new MonitoringEvent(factory), stmnt, param);
	}

	public static DBObjectList<MonitoringEvent> getAll(MeasurePos measurePos) throws Exception
	{
		DBFactory factory = measurePos.getDBFactory();

		// Sorted oldest event first.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where MeasurePosID=?"
		+ " order by EventTime";

		Object[] param =
		{ measurePos.getID() };

		return factory.getSelect(MonitoringEvent.class, new MonitoringEvent(factory), stmnt, param);
	}

	public static DBObjectList<MonitoringEvent> getAll(Monitoring monitoring) throws Exception
	{
		DBFactory factory = monitoring.getDBFactory();

		// Returns every event of the monitoring, oldest event first.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where MonitoringID=?"
				+ " order by EventTime";

		Object[] param =
		{ monitoring.getID() };

		return factory.getSelect(MonitoringEvent.class, new MonitoringEvent(factory), stmnt, param);
	}

	public static DBObjectList<MonitoringEvent> getAll(Monitoring monitoring, int maxCount) throws Exception
	{
		DBFactory factory = monitoring.getDBFactory();

		// Sorted newest first, so the maxCount limit keeps the most recent events. This is the
		// same query as getAllOrderByEventTime.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where MonitoringID=?"
				+ " order by EventTime desc";

		Object[] param =
		{ monitoring.getID() };

		return factory.getSelect(MonitoringEvent.class, new MonitoringEvent(factory), stmnt, param, maxCount);
	}

	/** Liefert die letzten maxCount Einträge (ab jetzt) */
	public static DBObjectList<MonitoringEvent> getAllOrderByTimeStamp(Monitoring monitoring, int maxCount)
			throws Exception
	{
		DBFactory factory = monitoring.getDBFactory();

		// Sorted by TimeStamp, the write time. maxCount therefore keeps the most recently written
		// rows, which are not the most recent events when an older event was written late.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where MonitoringID=?"
				+ " order by TimeStamp desc";

		Object[] param =
		{ monitoring.getID() };

		return factory.getSelect(MonitoringEvent.class, new MonitoringEvent(factory), stmnt, param, maxCount);
	}

	/** Liefert die letzten maxCount Einträge (ab jetzt) */
	public static DBObjectList<MonitoringEvent> getAllOrderByEventTime(Monitoring monitoring, int maxCount)
			throws Exception
	{
		DBFactory factory = monitoring.getDBFactory();

		// Builds the same statement as getAll(Monitoring, int).
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where MonitoringID=?"
				+ " order by EventTime desc";

		Object[] param =
		{ monitoring.getID() };

		return factory.getSelect(MonitoringEvent.class, new MonitoringEvent(factory), stmnt, param, maxCount);
	}

	public static DBObjectList<MonitoringEvent> getAll(Channel channel) throws Exception
	{
		DBFactory factory = channel.getDBFactory();

		// Returns all events of the channel, oldest event first.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where ChannelID=?"
				+ " order by EventTime";

		Object[] param =
		{ channel.getID() };

		return factory.getSelect(MonitoringEvent.class, new MonitoringEvent(factory), stmnt, param);
	}

	public static DBObjectList<MonitoringEvent> getAll(Device device) throws Exception
	{
		DBFactory factory = device.getDBFactory();

		// Returns all events of the device, oldest event first.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where DeviceID=?"
				+ " order by EventTime";

		Object[] param =
		{ device.getID() };

		return factory.getSelect(MonitoringEvent.class, new MonitoringEvent(factory), stmnt, param);
	}

	public static DBObjectList<MonitoringEvent> getAll(Device device, long from, long till) throws Exception
	{
		DBFactory factory = device.getDBFactory();

		// Uses a half-open window on TimeStamp. With from = 1000 and till = 2000, a row written at
		// 1000 is left out and one written at 2000 is kept, so back-to-back windows never return
		// the same row. Results are sorted by TimeStamp, then EventTime.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " where DeviceID=? and timestamp>? and timestamp<=?" + " order by TimeStamp,EventTime";

		Object[] param =
		{ device.getID(), new Date(from), new Date(till) };

		return factory.getSelect(MonitoringEvent.class, new MonitoringEvent(factory), stmnt, param);
	}

	public static DBObjectList<MonitoringEvent> getAll(Monitoring monitoring, long from, long till) throws Exception
	{
		DBFactory factory = monitoring.getDBFactory();

		// Uses the same half-open TimeStamp window as the device variant, but returns the newest
		// write first.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " where MonitoringID=? and timestamp>? and timestamp<=?" + " order by TimeStamp desc";

		Object[] param =
		{ monitoring.getID(), new Date(from), new Date(till) };

		return factory.getSelect(MonitoringEvent.class, new MonitoringEvent(factory), stmnt, param);
	}

	public static DBObjectList<MonitoringEvent> getAllDesc(Device device) throws Exception
	{
		DBFactory factory = device.getDBFactory();

		// Returns the device's events newest first, with no limit.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where DeviceID=?"
				+ " order by EventTime desc";

		Object[] param =
		{ device.getID() };

		return factory.getSelect(MonitoringEvent.class, new MonitoringEvent(factory), stmnt, param);
	}

	public static DBObjectList<MonitoringEvent> getAll(Device device, int type) throws Exception
	{
		DBFactory factory = device.getDBFactory();

		// Filters on a single type and sorts oldest first.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where DeviceID=? and type=?"
				+ " order by EventTime";

		Object[] param =
		{ device.getID(), type };

		return factory.getSelect(MonitoringEvent.class, new MonitoringEvent(factory), stmnt, param);
	}

	public static DBObjectList<MonitoringEvent> getAll(Channel channel, int type) throws Exception
	{
		DBFactory factory = channel.getDBFactory();

		// Does the same for a channel: one type, oldest first.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where ChannelID=? and type=?"
				+ " order by EventTime";

		Object[] param =
		{ channel.getID(), type };

		return factory.getSelect(MonitoringEvent.class, new MonitoringEvent(factory), stmnt, param);
	}

	public static MonitoringEvent getLast(Device device, int type) throws Exception
	{
		DBFactory factory = device.getDBFactory();

		// Puts the latest EventTime first and lets TimeStamp break ties, so the single row picked
		// is the newest event of that type for the device.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where DeviceID=? and type=?"
				+ " order by EventTime desc,TimeStamp desc";

		Object[] param =
		{ device.getID(), type };

		return (MonitoringEvent) factory.getSelectObject(new MonitoringEvent(factory), stmnt, param);
	}

	public static MonitoringEvent getLast(Device device, int type1, int type2) throws Exception
	{
		DBFactory factory = device.getDBFactory();

		// The OR list lets one call compare related codes. For example, types 29 and 12 return
		// whichever of gathering OK or gathering error happened last.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " where DeviceID=? and (type=? or type=?)" + " order by EventTime desc,TimeStamp desc";

		Object[] param =
		{ device.getID(), type1, type2 };

		return (MonitoringEvent) factory.getSelectObject(new MonitoringEvent(factory), stmnt, param);
	}

	public static MonitoringEvent getLast(Device device, int type1, int type2, int type3) throws Exception
	{
		DBFactory factory = device.getDBFactory();

		// Picks the newest device event matching any of three types.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " where DeviceID=? and (type=? or type=? or type=?)" + " order by EventTime desc,TimeStamp desc";

		Object[] param =
		{ device.getID(), type1, type2, type3 };

		return (MonitoringEvent) factory.getSelectObject(new MonitoringEvent(factory), stmnt, param);
	}

	public static MonitoringEvent getLast(Channel channel, int type1, int type2, int type3) throws Exception
	{
		DBFactory factory = channel.getDBFactory();

		// Picks the newest channel event among three types, for example a MINVALUE, MAXVALUE and
		// OK set, which tells which state came last.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " where ChannelID=? and (type=? or type=? or type=?)" + " order by EventTime desc,TimeStamp desc";

		Object[] param =
		{ channel.getID(), type1, type2, type3 };

		return (MonitoringEvent) factory.getSelectObject(new MonitoringEvent(factory), stmnt, param);
	}
	
	public static MonitoringEvent getLast(Channel channel, int type1, int type2, int type3, int type4) throws Exception
	{
		DBFactory factory = channel.getDBFactory();

		// Takes four types, with the same ordering as the three-type variant.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " where ChannelID=? and (type=? or type=? or type=? or type=?)" + " order by EventTime desc,TimeStamp desc";

		Object[] param =
		{ channel.getID(), type1, type2, type3, type4 };

		return (MonitoringEvent) factory.getSelectObject(new MonitoringEvent(factory), stmnt, param);
	}	

	public static MonitoringEvent getLast(StructureDataSource structureDataSource, int type1, int type2, int type3, int type4)
			throws Exception
	{
		DBFactory factory = structureDataSource.getDBFactory();

		// Picks the newest event of the structure data source among four types.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " where StructureDataSourceID=? and (type=? or type=? or type=? or type=?)"
				+ " order by EventTime desc,TimeStamp desc";

		Object[] param =
		{ structureDataSource.getID(), type1, type2, type3, type4 };

		return (MonitoringEvent) factory.getSelectObject(new MonitoringEvent(factory), stmnt, param);
	}	
	
	public static MonitoringEvent getLast(StructureDataSource structureDataSource, int type1, int type2, int type3)
			throws Exception
	{
		DBFactory factory = structureDataSource.getDBFactory();

		// Three-type form for a structure data source; the ordering is unchanged.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " where StructureDataSourceID=? and (type=? or type=? or type=?)"
				+ " order by EventTime desc,TimeStamp desc";

		Object[] param =
		{ structureDataSource.getID(), type1, type2, type3 };

		return (MonitoringEvent) factory.getSelectObject(new MonitoringEvent(factory), stmnt, param);
	}	

	public static MonitoringEvent getLast(MeasurePos measurePos, int type1, int type2, int type3) throws Exception
	{
		DBFactory factory = measurePos.getDBFactory();

		// Picks the newest measure position event among three types.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " where MeasurePosID=? and (type=? or type=? or type=?)" + " order by EventTime desc,TimeStamp desc";

		Object[] param =
		{ measurePos.getID(), type1, type2, type3 };

		return (MonitoringEvent) factory.getSelectObject(new MonitoringEvent(factory), stmnt, param);
	}

	public static MonitoringEvent getLast(MeasurePos measurePos, int type1) throws Exception
	{
		DBFactory factory = measurePos.getDBFactory();

		// Single-type form for a measure position.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where MeasurePosID=? and type=?"
				+ " order by EventTime desc,TimeStamp desc";

		Object[] param =
		{ measurePos.getID(), type1 };

		return (MonitoringEvent) factory.getSelectObject(new MonitoringEvent(factory), stmnt, param);
	}

	public static MonitoringEvent getLast(MeasurePos measurePos, int type1, int type2) throws Exception
	{
		DBFactory factory = measurePos.getDBFactory();

		// Two-type form for a measure position.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " where MeasurePosID=? and (type=? or type=?)" + " order by EventTime desc,TimeStamp desc";

		Object[] param =
		{ measurePos.getID(), type1, type2 };

		return (MonitoringEvent) factory.getSelectObject(new MonitoringEvent(factory), stmnt, param);
	}



	public static MonitoringEvent getLast(Channel channel, int type1, int type2) throws Exception
	{
		DBFactory factory = channel.getDBFactory();

		// Two-type form for a channel.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " where ChannelID=? and (type=? or type=?)" + " order by EventTime desc,TimeStamp desc";

		Object[] param =
		{ channel.getID(), type1, type2 };

		return (MonitoringEvent) factory.getSelectObject(new MonitoringEvent(factory), stmnt, param);
	}

	public static MonitoringEvent getLast(Channel channel, int type1) throws Exception
	{
		DBFactory factory = channel.getDBFactory();

		// Single-type form for a channel.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where ChannelID=? and type=?"
				+ " order by EventTime desc,TimeStamp desc";

		Object[] param =
		{ channel.getID(), type1 };

		return (MonitoringEvent) factory.getSelectObject(new MonitoringEvent(factory), stmnt, param);
	}

	public static MonitoringEvent getLast(Structure structure, int type1) throws Exception
	{
		DBFactory factory = structure.getDBFactory();

		// Picks the newest structure event of one type.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where StructureID=? and type=?"
				+ " order by EventTime desc,TimeStamp desc";

		Object[] param =
		{ structure.getID(), type1 };

		return (MonitoringEvent) factory.getSelectObject(new MonitoringEvent(factory), stmnt, param);
	}

	public static MonitoringEvent getLast(Structure structure, int type1, int type2) throws Exception
	{
		DBFactory factory = structure.getDBFactory();

		// Two-type form for a structure.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " where StructureID=? and (type=? or type=?)" + " order by EventTime desc,TimeStamp desc";

		Object[] param =
		{ structure.getID(), type1, type2 };

		return (MonitoringEvent) factory.getSelectObject(new MonitoringEvent(factory), stmnt, param);
	}

	public static MonitoringEvent getLast(Structure structure, int type1, int type2, int type3) throws Exception
	{
		DBFactory factory = structure.getDBFactory();

		// Three-type form for a structure.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " where StructureID=? and (type=? or type=? or type=?)" + " order by EventTime desc,TimeStamp desc";

		Object[] param =
		{ structure.getID(), type1, type2, type3 };

		return (MonitoringEvent) factory.getSelectObject(new MonitoringEvent(factory), stmnt, param);
	}

	public static MonitoringEvent get(DBFactory factory, long pId) throws Exception
	{
		// Looks the row up by its primary key column, which is named after the table with ID
		// appended.
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE MonitoringEventID=?";

		Object[] param =
		{ new Long(pId) };

		MonitoringEvent e = (MonitoringEvent) factory.getSelectObject(new MonitoringEvent(factory), stmntGet, param);

		return e;
	}

	public static long getLastTimeStamp(Device device, int notMonitoringType) throws Exception
	{
		DBFactory factory = device.getDBFactory();

		// Takes the newest TimeStamp among the device's rows whose type differs from
		// notMonitoringType. For example, with a type 7 row written at 500 and a type 8 row
		// written at 300, excluding 7 gives 300.
		String stmnt = "SELECT max(timestamp) FROM " + factory.getSchema() + "." + mainTable
				+ " where deviceID=? and type<>?";
		// ermittle timestamp außer für den angegebenen Typ

		Object[] param =
		{ device.getID(), notMonitoringType };
		long time = factory.getSelectTime(stmnt, param);

		return time;
	}

	public DBObjectList<DBObject> subList()
	{
		// Replaces the inherited subList with a new empty list on every call. An event therefore
		// reports no children, and anything added to an earlier list is dropped.
		subList = new DBObjectList<DBObject>();
		return subList;
	}

	public String getText()
	{
		String ret = "";

		// When isEWE is set, the labels are skipped and the raw code is returned as text; type 8
		// gives "8" instead of "CHANNEL_ON".
		if (!isEWE)
		{
			switch (type)
			{
				case EVENT_CHANNEL_MINVALUE:
				{
					ret = "CHANNEL_MINVALUE";
					break;
				}
				case EVENT_CHANNEL_MAXVALUE:
				{
					ret = "CHANNEL_MAXVALUE";
					break;
				}
				case EVENT_CHANNEL_OK:
				{
					ret = "CHANNEL_OK";
					break;
				}
				case EVENT_MEASURE_MINVALUE:
				{
					ret = "MEASURE_MINVALUE";
					break;
				}
				case EVENT_MEASURE_MAXVALUE:
				{
					ret = "MEASURE_MAXVALUE";
					break;
				}
				case EVENT_MEASURE_OK:
				{
					ret = "MEASURE_OK";
					break;
				}
				case EVENT_DEVICE_DATAGAP:
				{
					ret = "DEVICE_DATAGAP";
					break;
				}
				case EVENT_CHANNEL_ON:
				{
					ret = "CHANNEL_ON";
					break;
				}
				case EVENT_CHANNEL_OFF:
				{
					ret = "CHANNEL_OFF";
					break;
				}
				case EVENT_DEVICE_EWEMAILGAP:
				{
					ret = "EMAIL_GAP";
					break;
				}
				case EVENT_DEVICE_CORRECT_PEAK:
				{
					ret = "CORRECT_PEAK";
					break;
				}
				case EVENT_DEVICE_GATHERING_ERROR:
				{
					ret = "EVENT_DEVICE_GATHERING_ERROR";
					break;
				}
				case EVENT_CHANNEL_LP_MINVALUE:
				{
					ret = "EVENT_CHANNEL_LP_MINVALUE";
					break;
				}
				case EVENT_CHANNEL_LP_MAXVALUE:
				{
					ret = "EVENT_CHANNEL_LP_MAXVALUE";
					break;
				}
				case EVENT_CHANNEL_LP_OK:
				{
					ret = "EVENT_CHANNEL_LP_OK";
					break;
				}
				case EVENT_MEASURE_LP_MINVALUE:
				{
					ret = "EVENT_MEASURE_LP_MINVALUE";
					break;
				}
				case EVENT_MEASURE_LP_MAXVALUE:
				{
					ret = "EVENT_MEASURE_LP_MAXVALUE";
					break;
				}
				case EVENT_MEASURE_LP_OK:
				{
					ret = "EVENT_MEASURE_LP_OK";
					break;
				}
				case EVENT_CHANNEL_CORRECT_PEAK:
				{
					ret = "EVENT_CHANNEL_CORRECT_PEAK";
					break;
				}
				case EVENT_CHANNEL_SENSOR_MIN:
				{
					ret = "CHANNEL_SENSOR_MIN";
					break;
				}
				case EVENT_OPCSTATE:
				{
					ret = "OPCSTATE";
					break;
				}
				case EVENT_CHANNEL_SENSOR_OK:
				{
					ret = "CHANNEL_SENSOR_OK";
					break;
				}
				// Forecast codes reuse the labels of the plain channel and measure codes.
				case EVENT_PROGNOSE_CHANNEL_MINVALUE:
				{
					ret = "CHANNEL_MINVALUE";
					break;
				}
				case EVENT_PROGNOSE_CHANNEL_MAXVALUE:
				{
					ret = "CHANNEL_MAXVALUE";
					break;
				}
				case EVENT_PROGNOSE_CHANNEL_OK:
				{
					ret = "CHANNEL_OK";
					break;
				}
				case EVENT_PROGNOSE_MEASURE_MINVALUE:
				{
					ret = "MEASURE_MINVALUE";
					break;
				}
				case EVENT_PROGNOSE_MEASURE_MAXVALUE:
				{
					ret = "MEASURE_MAXVALUE";
					break;
				}
				case EVENT_PROGNOSE_MEASURE_OK:
				{
					ret = "MEASURE_OK";
					break;
				}
				case EVENT_DEVICE_GATHERING_OK:
				{
					ret = "EVENT_DEVICE_GATHERING_OK";
					break;
				}
				// Codes 30 and 31 get bare "ERROR" and "OK", the same texts that codes 42 and 40
				// to 41 partly share below.
				case EVENT_VALUERANGE_ERROR:
				{
					ret = "ERROR";
					break;
				}
				case EVENT_VALUERANGE_OK:
				{
					ret = "OK";
					break;
				}
				case EVENT_VALUE_RELATION_ERROR:
				{
					ret = "EVENT_VALUE_RELATION_ERROR";
					break;
				}
				case EVENT_VALUE_RELATION_OK:
				{
					ret = "EVENT_VALUE_RELATION_OK";
					break;
				}
				case EVENT_VALUE_DIFFERENCE_ERROR:
				{
					ret = "EVENT_VALUE_DIFFERENCE_ERROR";
					break;
				}
				case EVENT_VALUE_DIFFERENCE_OK:
				{
					ret = "EVENT_VALUE_DIFFERENCE_OK";
					break;
				}
				case EVENT_DEVICE_CORRECT_ZERO:
				{
					ret = "EVENT_DEVICE_CORRECT_ZERO";
					break;
				}
				
				case EVENT_WOHNUNG_ERROR:
				{
					ret = "EVENT_WOHNUNG_ERROR";
					break;
				}
				
				case EVENT_WOHNUNG_OK:
				{
					ret = "EVENT_WOHNUNG_OK";
					break;
				}

				// Structure data source codes drop the prefix; code 42 gives "OK", the same as
				// code 31.
				case EVENT_STRUCTUREDATASOURCE_MINVALUE:
				{
					ret = "MINVALUE";
					break;
				}

				case EVENT_STRUCTUREDATASOURCE_MAXVALUE:
				{
					ret = "MAXVALUE";
					break;
				}

				case EVENT_STRUCTUREDATASOURCE_OK:
				{
					ret = "OK";
					break;
				}				
				
				case EVENT_CHANNEL_MINUS:
				{
					ret = "CHANNEL_MINUS";
					break;
				}
				
				// Gives "CHANNEL_OK", the same label as codes 3 and 25.
				case EVENT_CHANNEL_MINUS_OK:
				{
					ret = "CHANNEL_OK";
					break;
				}
				
				// Any code without a case falls through to here and comes out as its number, for
				// example 37 for EVENT_CHANNEL_CORRECT_ZERO.
				default:
				{
					ret = "" + type;
				}
			}
		}
		else
		{
			ret = "" + getType();
		}

		return ret;
	}

	public MonitoringEvent copy(DBFactory targetFactory) throws Exception
	{
		// The copy is bound to the target factory, so its later loads and writes go there.
		MonitoringEvent ret = new MonitoringEvent(targetFactory);

		// The base class copies its own fields first; the loop below handles only the fields
		// declared in MonitoringEvent.
		super.copy(ret, targetFactory);

		// getDeclaredFields returns this class's fields, including non-public ones. Reading and
		// writing them needs no setAccessible, because the reflective calls come from this same
		// class.
		Field f[] = MonitoringEvent.class.getDeclaredFields();
		Object object1 = null;
		for (int i = 0; i < f.length; i++)
		{
			if (!Modifier.isStatic(f[i].getModifiers()))
			{
				// Primitive fields come back boxed, so int, long, double and boolean values pass
				// the instanceof tests below and are copied. Linked objects such as iChannel match
				// none of the tests and stay null in the copy, as do null Strings. The copy loads
				// its links again from the copied IDs.
				object1 = f[i].get((Object) this);
				if (object1 instanceof String)
				{
					f[i].set((Object) ret, object1);
					continue;
				}
				if (object1 instanceof Integer)
				{
					f[i].set((Object) ret, object1);
					continue;
				}
				if (object1 instanceof Long)
				{
					f[i].set((Object) ret, object1);
					continue;
				}
				if (object1 instanceof Boolean)
				{
					f[i].set((Object) ret, object1);
					continue;
				}
				if (object1 instanceof BigDecimal)
				{
					f[i].set((Object) ret, object1);
					continue;
				}
				if (object1 instanceof Double)
				{
					f[i].set((Object) ret, object1);
					continue;
				}
				if (object1 instanceof Float)
				{
					f[i].set((Object) ret, object1);
					continue;
				}
				if (object1 instanceof byte[])
				{
					f[i].set((Object) ret, object1);
					continue;
				}
			}
		}

		// Marks the copy for insertion in the target rather than update, and flags it dirty.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();

		return ret;
	}
	
	/**
	 * Reads the same keys that getJSON writes. Any exception stops reading at the failing key: the
	 * trace is printed and the remaining fields keep their earlier values, so the object can end
	 * up only partly filled.
	 */
	public void init(JSONObject j)
	{
		try
		{
			setStoreActionNotChecked(j.getIntNull("storeaction"));			
			id = j.getLong("id");
			
			name = j.getString("name");
			description = j.getString("description");			
			// timestamp and eventtime are read through getDate followed by getTime, not through
			// the Null variants used for most other keys.
			timeStamp = j.getDate("timestamp").getTime();
			
			email = j.getStringNull("email");
			fileName = j.getStringNull("filename");
			type = j.getIntNull("type");
			status = j.getIntNull("status");
			retryTime = j.getIntNull("retrytime");			
			monitoringID = j.getLongNull("monitoringid");			
			monitoringObjectID = j.getLongNull("monitoringobjectid");			
			measurePosID = j.getLongNull("measureposid");			
			channelID = j.getLongNull("channelid");			
			deviceID = j.getLongNull("deviceid");			
			structureID = j.getLongNull("structureid");			
			structureDataSourceID = j.getLongNull("structuredatasourceid");			
			nodeGroup = j.getStringNull("nodegroup");			
			node = j.getStringNull("node");
			leaf = j.getStringNull("leaf");			
			value = j.getDoubleNull("value");
			eventTime = j.getDate("eventtime").getTime();
			// isewe is the only way isEWE can be restored from outside; init(ResultSet) never sets
			// it.
			isEWE = j.getBooleanNull("isewe");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes each field under a lowercase key, the same keys init(JSONObject) reads, plus
	 * dbobjecttype from getObjectType. Failures are printed, and the object built up to that point
	 * is returned.
	 */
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
			// Dates are exported as java.util.Date built from the millisecond fields, and the
			// reader turns them back with getTime.
			j.put("timestamp", new java.util.Date(getTimeStamp()));
						
			j.putNull("email", email);
			j.putNull("filename", fileName);
			j.put("type", getType());
			j.put("status", getStatus());
			j.put("retrytime", retryTime);			
			// As in insert, each link ID comes from DBObject.readID with both the loaded object
			// and the stored ID.
			j.put("monitoringid", DBObject.readID(iMonitoring, monitoringID));
			j.put("monitoringobjectid", DBObject.readID(iMonitoringObject, monitoringObjectID));
			j.put("measureposid", DBObject.readID(iMeasurePos, measurePosID));
			j.put("channelid", DBObject.readID(iChannel, channelID));
			j.put("deviceid", DBObject.readID(iDevice, deviceID));
			j.put("structureid", DBObject.readID(iStructure, structureID));
			j.put("structuredatasourceid", DBObject.readID(iStructureDataSource, structureDataSourceID));
			j.putNull("nodegroup", getNodeGroup());
			j.putNull("node", getNode());
			j.putNull("leaf", getLeaf());
			j.put("value", getValue());
			j.put("eventtime", new java.util.Date(getEventTime()));
			j.put("isewe", isEWE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return j;
	}
}
