/*
 * Represents one input that feeds a clearing point, stored as a row of the cpdatasource table and
 * pointing at a measure position, a channel or an M-Bus device channel, as selected by the type
 * field. Related objects are kept as IDs read from the row or JSON and are loaded lazily by the
 * get methods, which cache what they load. Setters replace the object, switch the type and refresh
 * the derived medium and the cached source name. Value queries such as timeValues, getSum and
 * powerTimeValues dispatch on type to the underlying source, and the Calc variants scale corrected
 * values by the percentage share. peakValues and monthPeakValues fold those series into per-day or
 * per-month minimum, maximum, sum and average, while insert, update, the JSON methods and copy
 * move the same set of columns.
 */
package frontoffice.Database.Clearing;

import frontoffice.Database.Agreement.ChannelContractRel;
import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Agreement.MPContractRel;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.MBusChannel;
import frontoffice.Database.Communication.MBusDevice;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.DayValue;
import frontoffice.Util.MonatsWert;
import frontoffice.Util.PrognoseInterface;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class CPDataSource extends DBObject implements TimeValueInterface, PrognoseInterface {
	
	public static final int VIEW_TYPE_DEFAULT     = 0;
	/**
	 * timeValues checks this view type for channel sources only and then reads meter counts
	 * instead of the channel's ordinary time values.
	 */
	public static final int VIEW_TYPE_METERCOUNT  = 1;

	static final long serialVersionUID = -5858020311175578819L;
	
	/**
	 * Type code for a measure position source, compared against type throughout the dispatching
	 * methods.
	 */
	public static final int MEASUREPOS            = 1;
	
	/**
	 * Shared by every instance: it is created once, from the factory and main table of the first
	 * caller.
	 */
	protected static DBKeyGenerator keyGenerator  = null;
	
	protected long clearingPointID                = 0;
	protected ClearingPoint iClearingPoint        = null;
	
	protected long measurePosID                   = 0;
	protected MeasurePos    iMeasurePos           = null;

	protected boolean isActive                    = false;
	// source kind: 1 = measure position, 3 = channel, 49 = M-Bus channel
	protected int    type                         = 0;
	
	protected long validFrom                      = 0;
	protected long validTill                      = 0;
	
	public    static String mainTable             = "cpdatasource";
	
	/**
	 * Share of the source's corrected values that counts toward the clearing point; 100 means the
	 * full value, and timeValuesCalc and powerTimeValuesCalc divide it by 100.
	 */
	protected double percents                     = 100.0;

	
	protected long   mediumID                     = 0;
	protected Medium iMedium                      = null;
	
	protected int viewType                        = VIEW_TYPE_DEFAULT;
	protected String viewUnit                     = null;
	/**
	 * Zero means no factor has been set, and getViewFactor then reports 1.0.
	 */
	protected double viewFactor                   = 0.0;

	
	protected long channelID                      = 0;
	protected Channel  iChannel                   = null;

	protected MBusDevice iMBusDevice              = null;
	
	protected MBusChannel mBusChannel             = null;
	protected long mBusDeviceID                   = 0;
	protected int mBusType                        = 0;
	
	/**
	 * Cached display label built by getSourceName; each setter that changes the source sets it
	 * back to null so it is rebuilt.
	 */
	String sourceName                             = null;

	
	public CPDataSource(DBFactory pDBFactory) throws Exception {
		super(pDBFactory);
	}
	
	/**
	 * Takes its factory from the clearing point and keeps the object as well as its ID, so
	 * getClearingPoint does not have to reload it.
	 */
	public CPDataSource(ClearingPoint pClearingPoint) throws Exception	{
		
		super(pClearingPoint.getDBFactory());
		iClearingPoint = pClearingPoint;
		clearingPointID = readID(iClearingPoint);
	}
	
	/**
	 * Lazily creates the shared generator and returns the result of forFactory for this object's
	 * own factory.
	 */
	public DBKeyGenerator getKeyGenerator()	{
		
		if(keyGenerator == null) {
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		}
		return keyGenerator.forFactory(getDBFactory());
	}
	
	
	public int getObjectType() {
		return 15;
	}


	/**
	 * Loads the clearing point by stored ID on first use; a failed load is printed and null is
	 * returned, and the load is tried again on the next call while the cache is still null.
	 */
	public ClearingPoint getClearingPoint() {
		
		if (iClearingPoint == null) {
			try	{
				iClearingPoint = ClearingPoint.get(getDBFactory(), clearingPointID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iClearingPoint;
	}

	public MeasurePos getMeasurePos() {
		
		if (iMeasurePos == null) {
			try	{
				iMeasurePos = MeasurePos.get(getDBFactory(), measurePosID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iMeasurePos;
	}

	
	/**
	 * Makes this a measure position source. The medium is taken from the position's net when it
	 * has one, otherwise from the position itself, so a later getMedium call returns that medium.
	 */
	public void setMeasurePos(MeasurePos pMeasurePos) {
		
		iMeasurePos = set(iMeasurePos, pMeasurePos);
		setType(CPDataSource.MEASUREPOS);
		measurePosID = readID(iMeasurePos);
		if (iMeasurePos.getNet() != null) {
			iMedium = iMeasurePos.getNet().getMedium();
		} else {
			iMedium = iMeasurePos.getMedium();
		}
		mediumID = readID(iMedium);
		// Cleared so getSourceName rebuilds the label from the new measure position.
		sourceName = null;
	}
	
	/**
	 * Checks whether the contract is among the contract relations valid on pDay, using the measure
	 * position for type 1 and the channel for type 3; any other type, a missing source or an
	 * exception yields false.
	 */
	public boolean containsContract(Contract pContract, long pDay) {
		
		boolean ret = false;
		try	{
			
			if (type == MEASUREPOS && getMeasurePos() != null) {
				
				Iterator iterator = getMeasurePos().mpContractRels(pDay).iterator();
				MPContractRel m = null;
				while (iterator.hasNext()) {
					
					m = (MPContractRel)iterator.next();
					if (m.getContract().equals(pContract)) {
						ret = true;
						break;
					}
				}
				
			} else if (type == 3 && getChannel() != null) {
				
				ChannelContractRel m = null;
				Iterator iterator = getChannel().channelContractRels(pDay).iterator();
				while (iterator.hasNext()) {
					
					m = (ChannelContractRel)iterator.next();
					if (m.getContract().equals(pContract)) {
						ret = true;
						break;
					}
				}
				
			}  

		} catch (Exception e)  {
			e.printStackTrace();
		}
		return ret;
	}
	
	
	/**
	 * Picks the contract of the relation valid on pDay with the latest validFrom. For relations
	 * starting at 100 and 250, the one at 250 wins; on equal starts the strict comparison keeps
	 * the first one met, and any other type returns null.
	 */
	public Contract getContract(long pDay) {
		
		Contract c = null;
		long last  = -1;
		
		try	{
			
			if (type == MEASUREPOS && getMeasurePos() != null) {
				
				for (MPContractRel m : getMeasurePos().mpContractRels(pDay)) {
					if (m.getValidFrom() > last) {
						c = m.getContract();
						last = m.getValidFrom();
					}
				}
				
			} else if (type == 3 && getChannel() != null) {
					
				for (ChannelContractRel m : getChannel().channelContractRels(pDay)) {
					if (m.getValidFrom() > last) {
						c = m.getContract();
						last = m.getValidFrom();
					}
				}
			}
			
		} catch (Exception e)  {
			e.printStackTrace();
		}
		return c;
	}
	
	/**
	 * When a medium ID is stored, the medium loaded by that ID is kept only if it equals the
	 * medium of the underlying source; otherwise the source's medium replaces it. With no stored
	 * ID, the source's medium is used directly, and once a non-null value is found it stays
	 * cached.
	 */
	public Medium getMedium() {
		
		if (iMedium == null && mediumID > 0) {
			try {
				iMedium = Medium.get(getDBFactory(), mediumID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Medium m = getObjectMedium();
			if (iMedium == null || !iMedium.equals(m)) {
				iMedium = m;
			}
		}
		
		if (iMedium == null) {
			iMedium = getObjectMedium();
		}
		
		return iMedium;
	}
	
	/**
	 * The net effect of the two blocks is this order: the channel's medium, then the M-Bus
	 * channel's medium, then the measure position's medium, or null when none resolves.
	 */
	private Medium getObjectMedium() {
		
		Medium m = null;
		if (getChannel() != null) {
			m = getChannel().getMedium();
		} else if (getMeasurePos() != null) {
			m = getMeasurePos().getMedium();
		}
		
		if (getChannel() != null) {
			m = getChannel().getMedium();
		} else if (getMBusChannel() != null) {
			m = getMBusChannel().getMedium();
		} 

		return m;
	}
	
	public void setMedium(Medium pMedium) {
		iMedium  = set(iMedium, pMedium);
		mediumID = readID(iMedium);
	}
	
	/**
	 * Same lazy pattern as getClearingPoint; the load by channelID is retried on each call while
	 * nothing is cached, including for sources whose type is not 3.
	 */
	public Channel getChannel() {
		
		if (iChannel == null) {
			try {
				iChannel = Channel.get(getDBFactory(), channelID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iChannel;
	}
	
	/**
	 * Makes this a channel source and takes the medium from the channel, so a null channel would
	 * fail at getMedium.
	 */
	public void setChannel(Channel pChannel) {
		
		iChannel = set(iChannel, pChannel);
		setType(3);
		channelID = readID(iChannel);
		iMedium   = iChannel.getMedium();
		mediumID  = readID(iMedium);
		sourceName = null;
	}
	
	public MBusDevice getMBusDevice() {
		
		if (iMBusDevice == null) {
			try {
				iMBusDevice = MBusDevice.get(getDBFactory(), mBusDeviceID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iMBusDevice;
	}
	
	/**
	 * Switches to type 49 and records the device, but mBusType and any cached mBusChannel keep
	 * their values.
	 */
	public void setMBusDevice(MBusDevice pMBusDevice) {
		iMBusDevice = set(iMBusDevice, pMBusDevice);
		setType(49);
		mBusDeviceID = readID(iMBusDevice);
		sourceName = null;
	}
	
	
	/**
	 * Resolves the channel from the device using the stored mBusType, so it only works once a
	 * device can be loaded.
	 */
	public MBusChannel getMBusChannel() {
		
		if (mBusChannel == null && getMBusDevice() != null) {
			try  {
				mBusChannel = getMBusDevice().getMBusChannel(mBusType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mBusChannel;
	}
	
	/**
	 * Derives the device, the mBusType and the medium from the given channel, so that a later
	 * reload through getMBusChannel finds the same channel type on the same device.
	 */
	public void setMBusChannel(MBusChannel pMBusChannel) {
		iMBusDevice  = set(iMBusDevice, pMBusChannel.getMBusDevice());
		mBusDeviceID = readID(iMBusDevice);
		setType(49);
		mBusChannel  = pMBusChannel;
		mBusType     = pMBusChannel.getMBusValueType().getType();
		iMedium      = pMBusChannel.getMedium();
		mediumID     = readID(iMedium);
		sourceName = null;
	}
	
	/**
	 * Uses the measure position's period when one loads, and falls back to 900 for every other
	 * kind of source.
	 */
	public int getPeriod() {
		
		int p = 0;
		MeasurePos measurePos = getMeasurePos();
		if (measurePos != null) {
			
			p = measurePos.getPeriod();
		} else {
			p = 900;
		}
		return p;
	}
	
	
	public boolean isActive() {
		return isActive;
	}
	
	public void setIsActive(boolean pIsActive) {
		isActive = set(isActive, pIsActive);
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int pType) {
		type = set(type, pType);
	}

	
	public double getPercents()	{
		return percents;
	}

	public void setPercents(double pPercents) {
		percents = set(percents, pPercents);
	}

	
	public long getValidFrom() {
		return validFrom;
	}

	
	public void setValidFrom(long pValidFrom) {
		validFrom = set(validFrom, pValidFrom);
	}

	
	public long getValidTill() {
		return validTill;
	}
	

	public void setValidTill(long pValidTill) {
		validTill = set(validTill, pValidTill);
	}

	public String getMainTable() {
		return mainTable;
	}

	/**
	 * Prototype factory for new instances: a clearing point known to this object is handed on to
	 * the new object, otherwise only the factory is.
	 */
	public DBObject getNew() throws Exception {
		
		CPDataSource dbO = null;
		try {
			if(iClearingPoint != null) {
				dbO = new CPDataSource(iClearingPoint);
			} else {
				dbO = new CPDataSource(getDBFactory());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return dbO;
	}	

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = set(this.viewType, viewType);
	}

	/**
	 * A stored 0.0 counts as unset and is reported as 1.0.
	 */
	public double getViewFactor() {
		if (viewFactor != 0.0) {
			return viewFactor;
		} else { 
			return 1.0;
		}
	}

	public void setViewFactor(double viewFactor) {
		this.viewFactor = set(this.viewFactor, viewFactor);
	}

	/**
	 * A null or empty stored unit falls back to getUnit, which gives the medium's unit or "kWh".
	 */
	public String getViewUnit() {
		if (viewUnit != null && viewUnit.length() > 0) {
			return viewUnit;
		} else { 
			return getUnit();
		}
	}

	public void setViewUnit(String viewUnit) {
		this.viewUnit = setNullOK(this.viewUnit, viewUnit);
	}
	
	/**
	 * Fills a blank name from the source and stores it on the object. For channel and M-Bus
	 * sources the description is also overwritten with "device/channel", and a channel that does
	 * not load raises a NullPointerException here.
	 */
	public String getName() {
		
		if (type == MEASUREPOS && (name == null || name.trim().length() == 0)) {
			
			MeasurePos measurePos = getMeasurePos();
			if (measurePos != null && (name == null || !name.equals(measurePos.getName()))) {
				
				name = measurePos.getName();
			}
		} else if (type == 3 && (name == null || name.trim().length() == 0)) {
			
			Channel channel = getChannel();
			name = channel.getName();
			description = channel.getDevice().getName() + "/" + channel.getName();
			
		} else if (type == 49 && (name == null || name.trim().length() == 0)) {
			MBusChannel channel = getMBusChannel();
			name = channel.getName();
			description = channel.getMBusDevice().getName() + "/" + channel.getName();
		}
		
		return name;
	}
	
	/**
	 * Cached until a setter clears it: a measure position gives its own name, and both channel
	 * kinds give "device/channel". For other types it stays null and is worked out again on every
	 * call.
	 */
	public String getSourceName() {
		if (sourceName == null) {
			if (type == MEASUREPOS) {
				sourceName = getMeasurePos().getName();
			} else if (type == 3) {
				Channel channel = getChannel();
				sourceName = channel.getDevice().getName() + "/" + channel.getName();
			} else if (type == 49) {
				MBusChannel channel = getMBusChannel();
				sourceName = channel.getMBusDevice().getName() + "/" + channel.getName(); 
			}
		}
		return sourceName;
	}

	/**
	 * Checks relations valid at the current system time only, for types 1 and 3; exceptions are
	 * printed and give false.
	 */
	public boolean hasContract() {
		boolean ret = false;
		try {
			if (type == MEASUREPOS) {
				MeasurePos measurePos = getMeasurePos();
				if (measurePos != null && measurePos.mpContractRels(System.currentTimeMillis()).size() > 0) {
					ret = true;
				}
				
			} else if (type == 3) {
				Channel channel = getChannel();
				if (channel != null && channel.channelContractRels(System.currentTimeMillis()).size() > 0) {
					ret = true;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	
	/**
	 * Reads only IDs and scalar columns from the row, and the related objects are loaded later on
	 * demand by the get methods.
	 */
	public void init(ResultSet pResultSet) throws Exception {
		super.init(pResultSet);	
				
		clearingPointID = pResultSet.getLong("ClearingPointID");
		measurePosID    = pResultSet.getLong("MeasurePosID");
		mediumID        = pResultSet.getLong("MediumID");
		channelID       = pResultSet.getLong("ChannelID");
		isActive        = pResultSet.getBoolean("IsActive");
		type			= pResultSet.getInt("Type");
		validFrom       = getDBTool().getDATE(pResultSet, "ValidFrom");
		validTill       = getDBTool().getDATE(pResultSet, "ValidTill");
		percents		= pResultSet.getDouble("Percents");
		viewType = pResultSet.getInt("ViewType");
		viewFactor = pResultSet.getDouble("ViewFactor");
		viewUnit = pResultSet.getString("ViewUnit");
		mBusDeviceID = pResultSet.getLong("MBusDeviceID");
		mBusType = pResultSet.getInt("MBusType");
	}

	/**
	 * The 18 columns and 18 placeholders must stay in the same order as the param array in insert.
	 */
	static String insertStmnt = "INSERT INTO " + mainTable + " (" + 
							mainTable + "ID,Name,Description,TimeStamp" + 
																		",ClearingPointID,MeasurePosID" +
																		",IsActive,Type,ValidFrom,ValidTill,Percents,MediumId,ChannelID" +
																		",ViewType,ViewUnit,ViewFactor,MBusDeviceID,MBusType" +
																		")" +
																		" VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?)";
	
	/**
	 * Writes the current date as the time stamp; each readID pairs an object that may already be
	 * loaded with its stored ID.
	 */
	public long insert() throws Exception {
		
		Object[] param = new Object[18];
		param[0] = id;
		param[1]  = name;
		param[2]  = description;
		param[3]  = getCurrentDate();
		param[4]  = readID(iClearingPoint,clearingPointID);
		param[5]  = readID(iMeasurePos,measurePosID);
		param[6]  = new Boolean(isActive);
		param[7]  = new Integer(type);
		param[8] = new Date(validFrom);
		param[9] = new Date(validTill);
		param[10] = new Double(percents);
		param[11] = readID(iMedium,mediumID);
		param[12] = readID(iChannel,channelID);
		param[13] = new Integer(viewType);
		param[14] = viewUnit;
		param[15] = new Double(viewFactor);
		param[16] = readID(iMBusDevice,mBusDeviceID);
		param[17] = mBusType;
		
		return executeInsert(insertStmnt, param);
	}
	
	/**
	 * The primary key comes last here for the WHERE clause, so update puts the id at index 17.
	 */
	static String updateStmnt = "UPDATE " + mainTable +
	 																 " SET NAME=?,DESCRIPTION=?,TimeStamp=? " +
	 		                             ",ClearingPointID=?,MeasurePosID=?, " +
																		"IsActive=?,Type=?,ValidFrom=?,ValidTill=?,Percents=?,MediumId=?,ChannelID=?," +
																		"ViewType=?,ViewUnit=?,ViewFactor=?,MBusDeviceID=?,MBusType=?" +
																		" WHERE " + mainTable + "ID=?";

	/**
	 * Unlike insert, this writes the object's existing time stamp rather than the current date.
	 */
	public int update() throws Exception {
		
		Object[] param = new Object[18];

		param[0]  = name;
		param[1]  = description;
		param[2]  = new Date(timeStamp);
		param[3]  = readID(iClearingPoint,clearingPointID);
		param[4]  = readID(iMeasurePos,measurePosID);
		param[5]  = new Boolean(isActive);
		param[6]  = new Integer(type);
		param[7] = new Date(validFrom);
		param[8] = new Date(validTill);
		param[9] = new Double(percents);
		param[10] = readID(iMedium,mediumID);
		param[11] = readID(iChannel,channelID);
		param[12] = new Integer(viewType);
		param[13] = viewUnit;
		param[14] = new Double(viewFactor);
		param[15] = readID(iMBusDevice,mBusDeviceID);
		param[16] = mBusType;
		
		param[17] = id;
		
		return executeUpdate(updateStmnt, param);
	}
	
	/**
	 * The prototype carries the clearing point, which getNew passes on to each new object made
	 * from it; the rows come back sorted by name.
	 */
	public static DBObjectList<CPDataSource> getAll(ClearingPoint pClearingPoint) throws Exception  {
		
		DBFactory factory = pClearingPoint.getDBFactory();
		DBObjectList<CPDataSource> dbOList = null;
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where ClearingPointID=?" +
									 " order by name" ;
		Object[] param = new Object[1];
		
		param[0] = pClearingPoint.getID();
	
		dbOList = factory.getSelect(CPDataSource.class, new CPDataSource(pClearingPoint), stmnt, param);
		return dbOList;
	}
	
	/**
	 * Returns whatever getSelectObject yields for the ID; the cast assumes it is a CPDataSource.
	 */
	public static CPDataSource get(DBFactory pDBFactory, long pId) throws Exception {
		
		String stmntGet = "SELECT * FROM " + pDBFactory.getSchema() + "." + mainTable + " WHERE CPDataSourceID=?";
		Object[] param = new Object[1];  
		param[0] = new Long(pId);

		CPDataSource result = (CPDataSource) pDBFactory.getSelectObject(new CPDataSource(pDBFactory), stmntGet, param);

		return result;
	}
	
	/**
	 * Finds every data source that refers to the given channel by ChannelID, sorted by name.
	 */
	public static DBObjectList<CPDataSource> getAll(Channel pChannel) throws Exception {
		
		DBFactory factory = pChannel.getDBFactory();
		DBObjectList<CPDataSource> dbOList = null;
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where ChannelID=?" +
									 " order by name" ;
		Object[] param = new Object[1];
		
		param[0] = pChannel.getID();
	
		dbOList = factory.getSelect(CPDataSource.class, new CPDataSource(pChannel.getDBFactory()), stmnt, param);
		return dbOList;
	}

	/**
	 * Finds every data source that refers to the given measure position by MeasurePosID, sorted by
	 * name.
	 */
	public static DBObjectList<CPDataSource> getAll(MeasurePos pMeasurePos) throws Exception {
		
		DBFactory factory = pMeasurePos.getDBFactory();
		DBObjectList<CPDataSource> dbOList = null;
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where MeasurePosID=?" +
									 " order by name" ;
		Object[] param = new Object[1];
		
		param[0] = pMeasurePos.getID();
	
		dbOList = factory.getSelect(CPDataSource.class, new CPDataSource(pMeasurePos.getDBFactory()), stmnt, param);
		return dbOList;
	}

	
	/**
	 * Replaces the inherited subList with a fresh empty list on every call, so a data source has
	 * no children.
	 */
	public DBObjectList<DBObject> subList() {
			subList = new DBObjectList<DBObject>();
			return subList;
	}
	
	
	public void store() throws Exception {
		super.store();
	}

	
	/**
	 * Prints the current stack to standard error and then delegates to the two-argument form,
	 * ignoring pPeriod and pDateFactor.
	 */
	public ArrayList<TimeValue> timeValues(int pPeriod, long pFrom, long pTill, int pDateFactor) {
		
		Thread.dumpStack();
		return timeValues(pFrom, pTill);
	}
	
	/**
	 * Prints the current stack and delegates, ignoring pPeriod.
	 */
	public ArrayList<TimeValue> timeValues(int pPeriod, long pFrom, long pTill) {
		
		Thread.dumpStack();
		return timeValues(pFrom, pTill);
	}
	

	
	/**
	 * Returns the series only when the requested medium equals this source's medium, otherwise an
	 * empty list; getSum and getAVG below apply the same filter.
	 */
	public ArrayList<TimeValue> timeValues(Medium pMedium, long pFrom, long pTill) {
		
		if (getMedium() != null && pMedium.equals(getMedium())) {
			return timeValues(pFrom, pTill);
			
		} else {
			return new ArrayList<TimeValue>();
		}
	}
	
	
	public double getSum(Medium pMedium, long pFrom, long pTill) throws Exception  {
		
		if (getMedium() != null && pMedium.equals(getMedium())) {
			return getSum(pFrom, pTill);
			
		} else {
			return 0.0;
		}
	}

	/**
	 * Arithmetic mean of the raw getValue values, not the corrected ones, for example 2, 4 and 9
	 * give 5; an empty series gives 0.0.
	 */
	public double getAVG(Medium pMedium, long pFrom, long pTill) throws Exception  {
		
		double avg = 0.0;
		if (getMedium() != null && pMedium.equals(getMedium())) {
			
			TimeValue t = null;
			ArrayList<TimeValue> l = timeValues(pFrom, pTill);
			Iterator<TimeValue> it = l.iterator();
			while (it.hasNext()) {
				t = it.next();
				avg += t.getValue();
			}
			if (l.size() > 0) {
				avg = avg / (double)l.size();
			}
			return avg;
			
		} else {
			return 0.0;
		}
	}

	public double getAVG(long pFrom, long pTill) throws Exception {
		
		double avg = 0.0;

		TimeValue t = null;
		ArrayList<TimeValue> l = timeValues(pFrom, pTill);
		Iterator<TimeValue> it = l.iterator();
		while (it.hasNext()) {
			t = it.next();
			avg += t.getValue();
		}
		if (l.size() > 0) {
			avg = avg / (double)l.size();
		}
		return avg;
	}
	
	
	/**
	 * Dispatches on type. A measure position's list is copied into a new ArrayList, a channel in
	 * meter count view returns meter counts, and an unknown type returns an empty list. A source
	 * of a known type that does not load raises a NullPointerException.
	 */
	public ArrayList<TimeValue> timeValues(long pFrom, long pTill) {
		
		ArrayList<TimeValue> list = null;
		
		if (type == MEASUREPOS) {
			list = new ArrayList<TimeValue>(getMeasurePos().timeValues(pFrom, pTill));
			
		} else if (type == 3) {

			if (getViewType() == VIEW_TYPE_METERCOUNT) {
				list = getChannel().mBusMeterCounts(pFrom, pTill);
			} else {
				list = getChannel().timeValues(null, pFrom, pTill);
			}
			
		} else if (type == 49) {
			list = getMBusChannel().timeValues(pFrom, pTill);
			
		} else {
			list = new ArrayList<TimeValue>();
		}
		return list;
	}
	

	
	/**
	 * Scales each corrected value by the share, for example 8.0 at 25 percents gives 2.0; the time
	 * stamps are kept.
	 */
	public ArrayList<TimeValue> timeValuesCalc(long pFrom, long pTill) throws Exception {
		
		ArrayList<TimeValue> list = new ArrayList<TimeValue>();
		TimeValue t = null;
		ArrayList<TimeValue> lTmp = timeValues(pFrom, pTill);
		Iterator<TimeValue> it = lTmp.iterator();
		while (it.hasNext()) {
			t = it.next();
			list.add(new TimeValue(t.getTime(), t.getCorrectedValue() * getPercents() / 100));
		}
		return list;
	}
	

	
	/**
	 * An unknown type prints the stack and returns 0.0.
	 */
	public double getSum(long pFrom, long pTill) throws Exception  {
		
		double ret = 0.0;
		
		if (type == MEASUREPOS) {
			ret = getMeasurePos().getSum(pFrom, pTill);
			
		} else if (type == 3) {
			ret = getChannel().getSum(pFrom, pTill);
			
		} else if (type == 49) {
			ret = getMBusChannel().getSum(pFrom, pTill);
			
		} else {
			Thread.dumpStack();
		}
		return ret;
	}
	
	
	/**
	 * Returns null for every type other than 1 and 3, which powerTimeValuesCalc checks for.
	 */
	public ArrayList<TimeValue> powerTimeValues(long pFrom, long pTill) {
		
		ArrayList<TimeValue> list = null;
		
		if (type == MEASUREPOS) {
			list = new ArrayList<TimeValue>(getMeasurePos().powerTimeValues(pFrom, pTill));
			
		} else if (type == 3) {
			list = new ArrayList<TimeValue>(getChannel().powerTimeValues(pFrom, pTill));
			
		} 
		return list;
	}

	
	public ArrayList<TimeValue> powerTimeValuesCalc(long pFrom, long pTill) throws Exception {
		
		ArrayList<TimeValue> list = new ArrayList<TimeValue>();
		TimeValue t = null;
		ArrayList<TimeValue> lTmp = powerTimeValues(pFrom, pTill);
		if (lTmp == null) {
			return list;
		}
		Iterator<TimeValue> it = lTmp.iterator();
		while (it.hasNext()) {
			t = it.next();
			list.add(new TimeValue(t.getTime(), t.getCorrectedValue() * getPercents() / 100));
		}
		return list;
	}
	
	
	/**
	 * Only a measure position source supplies a power factor; all others use 1.0.
	 */
	public double getPowerFactor() {
		
		double powerFactor = 1.0;
		
		if (type == MEASUREPOS) {
			powerFactor = getMeasurePos().getPowerFactor();
		}
		return powerFactor;
	}
	
	
	/**
	 * Falls back to "kWh" when no medium resolves.
	 */
	public String getUnit() {
		
		String unit = "kWh";
		if (getMedium() != null) {
			unit = getMedium().getUnit();
		}
		return unit;
	}

	
	/**
	 * Also falls back to "kWh", not to a separate power unit, when no medium resolves.
	 */
	public String getPowerUnit() {
		
		String unit = "kWh";
		if (getMedium() != null) {
			unit = getMedium().getPowerUnit();
		}
		return unit;
	}

	
	/**
	 * Splits the range into days starting at the configured day start hour on pFrom's date,
	 * queries timeValues once per day, and adds one DayValue per day, including days with no
	 * values, which get zeros and the day start as their time.
	 */
	public ArrayList<DayValue> peakValues(long pFrom, long pTill) {
		
		ArrayList<DayValue> list = new ArrayList<DayValue>();
	
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(pFrom);
		c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		long myFrom = c.getTimeInMillis();
		long myTill = 0;
		
		ArrayList<TimeValue> dayList = null;
		DayValue t = null;
		double min = 0.0;
		double max = 0.0;
		double sum = 0.0;
		double avg = 0.0;
		
		Calendar time = Calendar.getInstance();
		Calendar ctmp = Calendar.getInstance();
		// A do-while, so at least one day is produced even when pFrom is not before pTill.
		do {
			c.add(Calendar.DAY_OF_YEAR, 1);
			myTill = c.getTimeInMillis();
			
			dayList = timeValues(myFrom, myTill);
			
			if (dayList.size() > 0) {
				min = dayList.get(0).getCorrectedValue();
				// Starting one below the first value makes that value pass the strict comparison
				// and set the time. For values 5, 7 and 7, max starts at 4, and the time is taken
				// from the first 7.
				max = dayList.get(0).getCorrectedValue() - 1;
			} else {
				min = 0.0;
				max = 0.0;
			}
			time.setTimeInMillis(myFrom);
			sum = 0.0;
			avg = 0.0;
			for (TimeValue tv : dayList) {
			
				if (tv.getCorrectedValue() > max) {
					
					ctmp.setTimeInMillis(tv.getTime());
					// Only the date, hour and minute are copied, so seconds keep the values they
					// had at the day start.
					time.set(ctmp.get(Calendar.YEAR), ctmp.get(Calendar.MONTH), ctmp.get(Calendar.DATE));
					time.set(Calendar.HOUR_OF_DAY, ctmp.get(Calendar.HOUR_OF_DAY));
					time.set(Calendar.MINUTE, ctmp.get(Calendar.MINUTE));
					max = tv.getCorrectedValue();
				}
				
				if (tv.getCorrectedValue() < min) {
					min = tv.getCorrectedValue();
				}
				sum = sum + tv.getCorrectedValue();
			}
			
			if (dayList.size() > 0) {
				avg = sum / dayList.size();
			}
			// The entry time takes date, hour and minute of the first value that reached the
			// maximum.
			t = new DayValue(time.getTimeInMillis(), dayList.size(), min, max, sum, avg);
			list.add(t);
			myFrom = myTill;
		} while (myFrom < pTill);
		return list;
	}


	/**
	 * Works like peakValues with month-long steps, but it truncates pTill to whole seconds, scales
	 * min, max and avg by getPowerFactor, and leaves out months that have no values.
	 */
	public ArrayList<MonatsWert> monthPeakValues(long pFrom, long pTill) {
	
		ArrayList<MonatsWert> list = new ArrayList<MonatsWert>();
	
		Calendar c = Calendar.getInstance();
		
		c.setTimeInMillis(pTill);
		c.set(Calendar.MILLISECOND, 0);
		pTill = c.getTimeInMillis();
		
		c.setTimeInMillis(pFrom);
		c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		long myFrom = c.getTimeInMillis();
		long myTill = 0;
		
		ArrayList<TimeValue> dayList = null;
		MonatsWert t = null;
		double min = 0.0;
		double max = 0.0;
		double sum = 0.0;
		double avg = 0.0;
		double factor = getPowerFactor();
		
		Calendar time = Calendar.getInstance();
		Calendar ctmp = Calendar.getInstance();
		do {
			c.add(Calendar.MONTH, 1);
			myTill = c.getTimeInMillis();
			
			dayList = timeValues(myFrom, myTill);
			
			if (dayList.size() > 0) {
				// Placing min one above the first value makes the first value replace it on the
				// first pass.
				min = dayList.get(0).getCorrectedValue() + 1;
				max = dayList.get(0).getCorrectedValue() - 1;
			} else {
				min = 0.0;
				max = 0.0;
			}
			time.setTimeInMillis(myFrom);
			sum = 0.0;
			avg = 0.0;
			for (TimeValue tv : dayList) {

				if (tv.getCorrectedValue() > max) {
					
					ctmp.setTimeInMillis(tv.getTime());
					time.set(ctmp.get(Calendar.YEAR), ctmp.get(Calendar.MONTH), ctmp.get(Calendar.DATE));
					time.set(Calendar.HOUR_OF_DAY, ctmp.get(Calendar.HOUR_OF_DAY));
					time.set(Calendar.MINUTE, ctmp.get(Calendar.MINUTE));
					max = tv.getCorrectedValue();
				}
		
				if (tv.getCorrectedValue() < min) {
					min = tv.getCorrectedValue();
				}
				sum = sum + tv.getCorrectedValue();
			}
			
			if (dayList.size() > 0) {
				avg = sum / dayList.size();
			}
			
			// Skips a month whose peak time falls after the truncated pTill, as well as an empty
			// month.
			if (time.getTimeInMillis() <= pTill && dayList.size() > 0) {

				// With factor 4 and values 1, 3 and 2 this gives min 4, max 12, sum 6 and avg 8.
				// When the medium cannot be summed, the sum slot gets the scaled average instead,
				// so no raw total is reported.
				if (canSum()) {
					t = new MonatsWert(time.getTimeInMillis(), dayList.size(), min * factor, max * factor, sum, avg * factor);
				} else {
					t = new MonatsWert(time.getTimeInMillis(), dayList.size(), min * factor, max * factor, avg * factor, avg * factor);
				}
				list.add(t);
			}
			myFrom = myTill;
		} while (myFrom < pTill);
		return list;
	}
	
	
	/**
	 * Defaults to true when no medium resolves; canAvg below follows the same rule.
	 */
	public boolean canSum() {
		
		boolean ret = true;
		if (getMedium() != null) {
			ret = getMedium().canSum();
		}
		return ret;
	}

	
	public boolean canAvg() {
		
		boolean ret = true;
		if (getMedium() != null) {
			ret = getMedium().canAvg();
		}
		return ret;
	}

	
	/**
	 * Prefers a channel that loads over the measure position whatever the type, and falls back to
	 * an empty list.
	 */
	public ArrayList<TimeValue> prognoseValues(boolean pPower, long pFrom, long pTill) {
		
		ArrayList<TimeValue> progValueList = null;
		
		if	(getChannel() != null) {
			progValueList = getChannel().prognoseValues(pPower, pFrom, pTill);
		} else if	(getMeasurePos() != null) {
			progValueList = getMeasurePos().prognoseValues(pPower, pFrom, pTill);
		} else {
			progValueList = new ArrayList<TimeValue>();
		}
		
		return progValueList;
	}
	
	/**
	 * Prints the stack and returns a zero value at time 0.
	 */
	public TimeValue getLastValue() {
		
		Thread.dumpStack();
		return new TimeValue(0L, 0.0);
	}

	/**
	 * Inherited fields are copied by super.copy, and this class's own non-static fields are copied
	 * by reflection. Field.get boxes primitives, so IDs, type, percents and view settings pass the
	 * instanceof check, while loaded object references and null values do not; the copy therefore
	 * resolves its related objects by ID in the target factory.
	 */
	public CPDataSource copy(DBFactory targetFactory) throws Exception {
		
		CPDataSource ret = new CPDataSource(targetFactory);
		
		super.copy(ret, targetFactory);
		
		Field f[] = CPDataSource.class.getDeclaredFields();
		Object object = null;
		
		for (int i=0; i<f.length; i++) {
			if (!Modifier.isStatic(f[i].getModifiers())) {
				object = f[i].get(this);

				if (object instanceof String || 
						object instanceof Integer || 
						object instanceof Long ||
						object instanceof Boolean ||
						object instanceof BigDecimal ||
						object instanceof Double ||
						object instanceof Float ||
						object instanceof byte[]) {
					
					f[i].set(ret, object);
				}
			}
		}
		// Marks the copy to be inserted as a new row in the target factory.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}

	/**
	 * Reads the keys written by getJSON; the Null variants are used for optional fields, and a
	 * failure part way through leaves the fields read so far set and prints the exception.
	 */
	public void init(JSONObject pJSON) {
		
		try {
			setStoreActionNotChecked(pJSON.getIntNull("storeaction"));
			id = pJSON.getLong("id");
			name = pJSON.getString("name");
			description = pJSON.getString("description");
			timeStamp = pJSON.getDate("timestamp").getTime();
			clearingPointID = pJSON.getLongNull("clearingpointid");
			measurePosID = pJSON.getLongNull("measureposid");
			isActive = pJSON.getBooleanNull("isactive");
			type = pJSON.getIntNull("type");
			validFrom = pJSON.getLongNull("validfrom");
			validTill = pJSON.getLongNull("validtill");
			percents = pJSON.getDoubleNull("percents");
			
			mediumID = pJSON.getLongNull("mediumid");
			viewType = pJSON.getIntNull("viewtype");
			viewUnit = pJSON.getStringNull("viewunit");
			viewFactor = pJSON.getDoubleNull("viewfactor");
			
			channelID = pJSON.getLongNull("channelid");
			mBusDeviceID = pJSON.getLongNull("mbusdeviceid");
			mBusType = pJSON.getIntNull("mbustype");
			
			sourceName = pJSON.getStringNull("sourcename");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes effective values rather than raw ones: getName may fill a blank name, and viewunit
	 * and viewfactor take their fallbacks. A source with viewFactor 0.0 therefore exports 1.0, and
	 * init then stores 1.0.
	 */
	public JSONObject getJSON() {
		
		JSONObject j = new JSONObject();
		
		try {
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			j.put("clearingpointid", readID(iClearingPoint, clearingPointID));
			j.put("measureposid", readID(iMeasurePos, measurePosID));
			j.put("isactive", isActive);
			j.put("type", getType());
			j.put("validfrom", getValidFrom());
			j.put("validtill", getValidTill());
			j.put("percents", getPercents());
			
			j.put("mediumid", readID(iMedium, mediumID));
			j.put("viewtype", getViewType());
			j.putNull("viewunit", getViewUnit());
			j.put("viewfactor", getViewFactor());
			
			j.put("channelid", readID(iChannel, channelID));
			j.put("mbusdeviceid", readID(iMBusDevice, mBusDeviceID));
			j.put("mbustype", mBusType);
			
			j.putNull("sourcename", getSourceName());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}

	
	/**
	 * Relies on a medium resolving; getMedium returning null makes this throw.
	 */
	public Color getColor(int count) {
		
		return getMedium().getColor(count);
	}
	
	/**
	 * Like prognoseValues, a channel that loads takes precedence over the measure position.
	 */
	public MeasureType getMeasureType() {
		
		MeasureType ret = null;
		if (getChannel() != null) {
			ret = getChannel().getMeasureType();
		} else if  (getMeasurePos() != null) {
			ret = getMeasurePos().getMeasureType();
		}
		return ret;
	}
	
}
