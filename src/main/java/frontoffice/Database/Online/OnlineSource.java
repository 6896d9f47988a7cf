/*
 * Persists one row of the "onlinesource" table, linking an online group to one source object (a
 * channel, a structure data source or a measure position) together with a scaling factor, time
 * base, value limits, display range, unit and panel position and size. Each source is held both as
 * a persisted ID and as a cached object that is loaded lazily from that ID. The source getters
 * prefer the channel, then the structure data source, then the measure position. The same fields
 * are read from a ResultSet or JSON, and written through positional parameter arrays that must
 * match the SQL statements. addErrorLastValue keeps a short in-memory history of source values
 * that fall outside the source's limits.
 */
package frontoffice.Database.Online;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class OnlineSource extends DBObject implements Serializable {
	final static long serialVersionUID = 8008708466861428752L; //NOPMD

	public static final int TIMEBASE_NONE = 0;
	public static final int TIMEBASE_LASTDAY = 1;
	public static final int TIMEBASE_LASTWEEK = 2;
	public static final int TIMEBASE_LASTMONTH = 3;

	/**
	 * Each linked object has a cached instance plus its ID; only the ID is persisted, and the
	 * getters fill the instance from it on first use.
	 */
	protected Channel iChannel = null;
	protected long channelID = 0;

	protected MeasurePos iMeasurePos = null;
	protected long measurePosID = 0;

	protected StructureDataSource iStructureDataSource = null;
	protected long structureDataSourceID = 0;

	protected double factor = 0;
	protected int timeBase = 0;

	/**
	 * When both limits are zero, handleEvent reports false.
	 */
	protected double minValue = 0;
	protected double maxValue = 0;
	
	protected double rangeMin = 0;
	protected double rangeMax = 0;

	protected String unit = null;

	public static final String mainTable = "onlinesource";
	protected OnlineGroup iOnlineGroup = null;
	protected long onlineGroupID = 0;
	/**
	 * These display fields are package-private and have no default other than zero/false until
	 * init or a setter fills them.
	 */
	boolean showPower = false;
	int posX = 0;
	int posY = 0;
	int width = 0;
	int height = 0;

	/**
	 * Static, so a single generator is shared by every OnlineSource regardless of factory;
	 * forFactory adapts it to the caller's factory on each call.
	 */
	protected static DBKeyGenerator keyGenerator = null;

	public OnlineSource(DBFactory factory) throws Exception {
		super(factory);
	}

	@Override
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator == null) {
			// Built with the factory of whichever instance asks first.
			keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable());
		}
		return keyGenerator.forFactory(getDBFactory());
	}

	@Override
	public int getObjectType() {
		return 8;
	}

	public OnlineSource(OnlineGroup onlineGroup) throws Exception {
		super(onlineGroup.getDBFactory());
		iOnlineGroup = onlineGroup;
		// Keeps the group ID in step with the object so it can be written even if the group is
		// never reloaded.
		onlineGroupID = readID(iOnlineGroup);
	}

	public void setOnlineGroup(OnlineGroup onlineGroup) {
		iOnlineGroup = set(iOnlineGroup, onlineGroup);
		onlineGroupID = readID(iOnlineGroup);
	}

	public OnlineGroup getOnlineGroup() {
		if (iOnlineGroup == null) {
			try {
				// On failure the stack trace is printed and null is returned; since the field
				// stays null, the next call tries the load again.
				iOnlineGroup = OnlineGroup.get(getDBFactory(), onlineGroupID);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return iOnlineGroup;
	}

	// Channel
	public Channel getChannel() {
		if (iChannel == null) {
			try {
				iChannel = Channel.get(getDBFactory(), channelID);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return iChannel;
	}
	
	public void reloadSourceObject(){
		// Only the cached instances are dropped; the IDs remain, so the next getter call reloads
		// fresh objects from the database.
		iChannel=null;
		iMeasurePos=null;
		iStructureDataSource=null;
	}

	public void setChannel(Channel channel) {
		iChannel = set(iChannel, channel);
		channelID = readID(iChannel);
	}

	// MeasurePos
	public MeasurePos getMeasurePos() {
		if (iMeasurePos == null) {
			try {
				iMeasurePos = MeasurePos.get(getDBFactory(), measurePosID);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return iMeasurePos;
	}

	public void setMeasurePos(MeasurePos measurePos) {
		iMeasurePos = set(iMeasurePos, measurePos);
		measurePosID = readID(iMeasurePos);
	}

	// StructureDataSource
	public StructureDataSource getStructureDataSource() {
		if (iStructureDataSource == null) {
			try {
				iStructureDataSource = StructureDataSource.get(getDBFactory(), structureDataSourceID);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return iStructureDataSource;
	}

	public void setStructureDataSource(StructureDataSource structureDataSource) {
		iStructureDataSource = set(iStructureDataSource, structureDataSource);
		structureDataSourceID = readID(iStructureDataSource);
	}

	// source object: channel, structure data source or measure position
	public void setDBObject(DBObject object) {
		// A null or unrelated object is silently ignored. Setting one kind does not clear the
		// others, so if several are set, getDBObject and getTimeValueObject return the channel
		// first.
		if (object instanceof Channel) {
			setChannel((Channel) object);
		} else if (object instanceof StructureDataSource) {
			setStructureDataSource((StructureDataSource) object);
		} else if (object instanceof MeasurePos) {
			setMeasurePos((MeasurePos) object);
		}
	}

	public TimeValueInterface getTimeValueObject() {
		TimeValueInterface ret = null;
		// Each getter may trigger a database load, and getChannel is called twice here, though the
		// second call hits the cache.
		if (getChannel() != null) {
			ret = getChannel();
		} else if (getStructureDataSource() != null) {
			ret = getStructureDataSource();
		} else if (getMeasurePos() != null) {
			ret = getMeasurePos();
		}
		return ret;
	}

	public DBObject getDBObject() {
		DBObject ret = null;
		if (getChannel() != null) {
			ret = getChannel();
		} else if (getStructureDataSource() != null) {
			ret = getStructureDataSource();
		} else if (getMeasurePos() != null) {
			ret = getMeasurePos();
		}
		return ret;
	}

	// factor
	public double getFactor() {
		return factor;
	}

	public void setFactor(double factor) {
		this.factor = set(this.factor, factor);
	}

	// PosX
	public int getPosX() {
		return posX;
	}

	public void setPosX(int posX) {
		this.posX = set(this.posX, posX);
	}

	// PosY
	public int getPosY() {
		return posY;
	}

	public void setPosY(int posY) {
		this.posY = set(this.posY, posY);
	}

	// Width
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = set(this.width, width);
	}

	// Height
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = set(this.height, height);
	}

	public int getTimeBase() {
		return timeBase;
	}

	// unit
	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = setNullOK(this.unit, unit);
	}

	// time
	public void setTimeBase(int timeBase) {
		this.timeBase = set(this.timeBase, timeBase);
	}

	// min
	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = set(this.minValue, minValue);
	}

	// max
	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = set(this.maxValue, maxValue);
	}

	public double getRangeMin() {
		return rangeMin;
	}

	public void setRangeMin(double pRangeMin) {
		this.rangeMin = set(this.rangeMin, pRangeMin);
	}

	public double getRangeMax() {
		return rangeMax;
	}

	public void setRangeMax(double pRangeMax) {
		this.rangeMax = set(this.rangeMax, pRangeMax);
	}

	// show power
	public boolean getShowPower() {
		return showPower;
	}

	public void setShowPower(boolean showPower) {
		this.showPower = set(this.showPower, showPower);
	}

	// check handleEvent
	public boolean handleEvent() {
		// True when either limit is nonzero; for example min 0 and max 100 gives true, min 0 and
		// max 0 gives false.
		if (maxValue == 0 && minValue == 0) {
			return false;
		}
		return true;
	}

	@Override
	public String getMainTable() {
		return mainTable;
	}

	/**
	 * Without iOnlineGroup the new source takes this factory. An SQLException or
	 * DBException is printed and null is returned.
	 */
	@Override
	public DBObject getNew() throws Exception {
		OnlineSource onlineSource = null;
		try {
			// Keeps the new instance in the same group when one is loaded, otherwise only the
			// factory is carried over. Exceptions other than SQLException and DBException still
			// propagate.
			onlineSource = iOnlineGroup != null ? new OnlineSource(iOnlineGroup) : new OnlineSource(getDBFactory());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return onlineSource;
	}

	@Override
	public void init(ResultSet rs) throws Exception {
		super.init(rs);
		// Column names must match the table; a missing column makes the ResultSet getter throw and
		// aborts the whole init.
		onlineGroupID = rs.getLong("OnlineGroupID");
		channelID = rs.getLong("ChannelID");
		measurePosID = rs.getLong("MeasurePosID");
		structureDataSourceID = rs.getLong("StructureDataSourceID");
		unit = rs.getString("Unit");
		factor = rs.getDouble("Factor");
		timeBase = rs.getInt("TimeBase");
		minValue = rs.getDouble("ValueMin");
		maxValue = rs.getDouble("ValueMax");
		rangeMin = rs.getDouble("RangeMin");
		rangeMax = rs.getDouble("RangeMax");
		posX = rs.getInt("PosX");
		posY = rs.getInt("PosY");
		height = rs.getInt("Height");
		width = rs.getInt("Width");
		showPower = rs.getBoolean("ShowPower");
	}

	/**
	 * Twenty placeholders; their order must match the indices filled in getInsertPara.
	 */
	static String insertStmnt = "INSERT INTO " + mainTable + " (" + mainTable + "ID," +
			"Name,Description,TimeStamp," +
			"OnlineGroupID,ChannelID,Factor,TimeBase,Unit,ValueMin,ValueMax," +
			"MeasurePosID,StructureDataSourceID," +
			"PosX,PosY,Width,Height,ShowPower,RangeMin,RangeMax)" +
			" VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,? ,?,?,?,?,?)";

	@Override
	public long insert() throws Exception {
		String stmnt = insertStmnt;
		Object[] param = getInsertPara();
		return executeInsert(stmnt, param);
	}
	
	@Override
	public String getInsertStmnt() throws DBException, RemoteException {
		return insertStmnt;
	}
	
	@Override
	public Object[] getInsertPara() throws DBException, RemoteException {
		// Unlike update, the TimeStamp here is the current date rather than the stored timeStamp.
		Object[] param = new Object[20];
		param[0] = id;
		param[1] = name;
		param[2] = description;
		param[3] = getCurrentDate();
		// ID values are passed through readID with both the cached object and its stored ID.
		param[4] = readID(iOnlineGroup, onlineGroupID);
		param[5] = readID(iChannel, channelID);
		param[6] = new Double(factor);
		param[7] = timeBase;
		param[8] = unit;
		param[9] = new Double(minValue);
		param[10] = new Double(maxValue);
		param[11] = readID(iMeasurePos, measurePosID);
		param[12] = readID(iStructureDataSource, structureDataSourceID);
		param[13] = posX;
		param[14] = posY;
		param[15] = width;
		param[16] = height;
		param[17] = showPower;
		param[18] = rangeMin;
		param[19] = rangeMax;
		
		return param;
	}

	/**
	 * Nineteen SET placeholders followed by the WHERE placeholder for the row ID, twenty in total.
	 */
	static String updateStmnt = "UPDATE " + mainTable + " SET " +
			"NAME=?," +
			"DESCRIPTION=?," +
			"TimeStamp=? "+
			",OnlineGroupID=?,ChannelID=?,Factor=?,TimeBase=?,Unit=?,ValueMin=?,ValueMax=?,MeasurePosID=?,StructureDataSourceID=?," +
			"PosX=?,PosY=?,Width=?,Height=?,ShowPower=?,RangeMin=?,RangeMax=?" +
			" WHERE " + mainTable + "ID=?";

	@Override
	public int update() throws Exception {
		String stmnt = updateStmnt;
		Object[] param = new Object[20];
		param[0] = name;
		param[1] = description;
		param[2] = new java.util.Date(timeStamp);
		param[3] = readID(iOnlineGroup, onlineGroupID);
		param[4] = readID(iChannel, channelID);
		param[5] = new Double(factor);
		param[6] = timeBase;
		param[7] = unit;
		param[8] = new Double(minValue);
		param[9] = new Double(maxValue);
		param[10] = readID(iMeasurePos, measurePosID);
		param[11] = readID(iStructureDataSource, structureDataSourceID);
		param[12] = posX;
		param[13] = posY;
		param[14] = width;
		param[15] = height;
		param[16] = showPower;
		param[17] = rangeMin;
		param[18] = rangeMax;
		// The row ID goes last because it fills the WHERE clause placeholder.
		param[19] = id;
		return executeUpdate(stmnt, param);
	}

	public static DBObjectList<OnlineSource> getAll(OnlineGroup onlineGroup) throws Exception {
		DBFactory factory = onlineGroup.getDBFactory();
		// Rows are filtered by the group's ID and sorted by name, within the factory's schema.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " Where OnlineGroupID=? order by name";
		Object[] param = new Object[1];
		param[0] = onlineGroup.getID();
		// The template object carries the group, so rows built from it share that group instance.
		return factory.getSelect(OnlineSource.class, new OnlineSource(onlineGroup), stmnt, param);
	}

	public static OnlineSource get(DBFactory factory, long pId) throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE OnlineSourceID=?";
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		return (OnlineSource) factory.getSelectObject(new OnlineSource(factory), stmntGet, param);
	}

	@Override
	public DBObjectList<DBObject> subList() {
		// Always replaces subList with a new empty list; an online source has no child objects.
		subList = new DBObjectList<DBObject>();
		return subList;
	}

	@Override
	public void store() throws Exception {
		super.store();
	}

	public boolean isErrorValue() {
		// True only when the most recent addErrorLastValue call with a non-null value recorded an
		// out-of-range value.
		boolean ret = currentErrorValue != null;
		return ret;
	}

	public boolean hasErrorValue() {
		// True when any out-of-range value is still held in the history, even if the latest value
		// was in range.
		boolean ret = lastValues != null && lastValues.size() > 0;
		return ret;
	}

	/**
	 * Uses the same source precedence as getDBObject and falls back to 0 when no source can be
	 * loaded.
	 */
	public double getMinValueObject() {
		double ret = 0;
		if (getChannel() != null) {
			ret = getChannel().getMinValue();
		} else if (getStructureDataSource() != null) {
			ret = getStructureDataSource().getMinValue();
		} else if (getMeasurePos() != null) {
			ret = getMeasurePos().getMinValue();
		}
		return ret;
	}

	public double getMaxValueObject() {
		double ret = 0;
		if (getChannel() != null) {
			ret = getChannel().getMaxValue();
		} else if (getStructureDataSource() != null) {
			ret = getStructureDataSource().getMaxValue();
		} else if (getMeasurePos() != null) {
			ret = getMeasurePos().getMaxValue();
		}
		return ret;
	}

	/**
	 * lastValues is created on the first non-null value; null arguments leave all state unchanged.
	 */
	ArrayList<TimeValue> lastValues = null;
	TimeValue currentErrorValue = null;
	public void addErrorLastValue(TimeValue v) {
		if (v != null) {
			if (lastValues == null) {
				lastValues = new ArrayList<TimeValue>();
			}
			double min=getMinValueObject();
			double max=getMaxValueObject();
			// Cleared on every call, so an in-range value resets isErrorValue while the history is
			// kept.
			currentErrorValue=null;
			// The range check is skipped when both source limits are zero. With min 0 and max 100,
			// a corrected value of 120 is recorded and 50 is not.
			if ((min!=0||max!=0)&&(v.getCorrectedValue()<min||v.getCorrectedValue()>max)) {
				currentErrorValue=v;
				lastValues.add(v);
			}
			// At most one value is added per call, so removing one entry keeps the history at ten
			// or fewer.
			if (lastValues.size() > 10) {
				lastValues.remove(0);
			}
			if (lastValues.size() > 0) {
				// Only the oldest entry is checked against a 24-hour window (86,400,000 ms), and
				// at most one is removed per call, so several stale entries leave over several
				// calls.
				if (lastValues.get(0).getTime() < (System.currentTimeMillis() - 24 * 3600 * 1000)) {
					lastValues.remove(0);
				}
			}
		}
	}

	public OnlineSource copy(DBFactory targetFactory) throws Exception {
		OnlineSource ret = new OnlineSource(targetFactory);
		super.copy(ret, targetFactory);
		// define some helper-variables
		Field fields[] = OnlineSource.class.getDeclaredFields();
		Object fieldValue = null;
		for (int i = 0; i < fields.length; i++) {
			if (!Modifier.isStatic(fields[i].getModifiers())) {
				fieldValue = fields[i].get(this);

				if (fieldValue instanceof String
						|| fieldValue instanceof Integer || fieldValue instanceof Long
						|| fieldValue instanceof Boolean || fieldValue instanceof BigDecimal
						|| fieldValue instanceof Double || fieldValue instanceof Float
						|| fieldValue instanceof byte[]) {

					fields[i].set(ret, fieldValue);
				}
			}
		}
		// The copy keeps the source's IDs but is marked to be inserted as a new row in the target
		// factory.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}
	
	@Override
	public void init(JSONObject j) {
		try {
			// Any exception is printed and init stops there: fields assigned before the failure
			// keep their new values and the rest keep their old ones.
			setStoreActionNotChecked(j.getIntNull("storeaction"));

			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			// The timestamp is read through a plain getter rather than a Null variant and
			// converted to milliseconds.
			timeStamp = j.getDate("timestamp").getTime();

			channelID = j.getLongNull("channelid");
			measurePosID = j.getLongNull("measureposid");
			structureDataSourceID = j.getLongNull("structuredatasourceid");

			factor = j.getDoubleNull("factor");
			timeBase = j.getIntNull("timebase");
			minValue = j.getDoubleNull("minvalue");
			maxValue = j.getDoubleNull("maxvalue");
			rangeMin = j.getDoubleNull("rangemin");
			rangeMax = j.getDoubleNull("rangemax");
			unit = j.getStringNull("unit");

			onlineGroupID = j.getLongNull("onlinegroupid");
			showPower = j.getBooleanNull("showpower");
			posX = j.getIntNull("posx");
			posY = j.getIntNull("posy");
			width = j.getIntNull("width");
			height = j.getIntNull("height");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public JSONObject getJSON() {
		// The keys written here are the ones init(JSONObject) reads, plus dbobjecttype, which
		// holds the value of getObjectType.
		JSONObject j = new JSONObject();
		try {
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new java.util.Date(getTimeStamp()));

			// ID values are written through readID with both the cached object and its stored ID,
			// as in getInsertPara.
			j.put("channelid", readID(iChannel, channelID));
			j.put("measureposid", readID(iMeasurePos, measurePosID));
			j.put("structuredatasourceid", readID(iStructureDataSource, structureDataSourceID));

			j.put("factor", getFactor());
			j.put("timebase", getTimeBase());
			j.put("minvalue", getMinValue());
			j.put("maxvalue", getMaxValue());
			j.put("rangemin", getRangeMin());
			j.put("rangemax", getRangeMax());

			j.putNull("unit", getUnit());

			j.put("onlinegroupid", readID(iOnlineGroup, onlineGroupID));
			j.put("showpower", getShowPower());
			j.put("posx", getPosX());
			j.put("posy", getPosY());
			j.put("width", getWidth());
			j.put("height", getHeight());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}
}
