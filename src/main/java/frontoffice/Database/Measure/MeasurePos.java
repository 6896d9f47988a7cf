/*
 * Represents a measuring point stored as one database row, read and written through SQL statements
 * and JSON. Links to net, address, structure, medium, curve, measure type and factor group are
 * each held as an ID plus an object that is loaded on first use. Child lists of data sources,
 * contract links, factors, object infos and time ranges are also loaded on first use. Most methods
 * build time series: realTimeValues merges the data sources, the timeValues overloads choose the
 * cache, calculator, working-hour or meter path and then apply factors and time-range zeroing, and
 * DataCollector regroups to longer periods. Month totals, tariffs, costs, peaks, schedules and a
 * storage simulation are all built on these series.
 */
package frontoffice.Database.Measure;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Agreement.ContractTariffRel;
import frontoffice.Database.Agreement.MPContractRel;
import frontoffice.Database.Agreement.TariffDayPart;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.Common.DBCalendarDay;
import frontoffice.Database.Common.ObjectInfo;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.MonthValue;
import frontoffice.Database.Curve.CalcPrognose;
import frontoffice.Database.Curve.Curve;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBRightObject;
import frontoffice.Database.DBTool;
import frontoffice.Database.Debug;
import frontoffice.Database.FODate;
import frontoffice.Database.Meter.MHRange;
import frontoffice.Database.Meter.Meter;
import frontoffice.Database.Meter.MeterHandler;
import frontoffice.Database.Structure.FactorData;
import frontoffice.Database.Structure.FactorGroup;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.CostValue;
import frontoffice.Util.DayValue;
import frontoffice.Util.HTNTTimeValue;
import frontoffice.Util.HTNTValue;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Periods are lengths in seconds. Month, quarter and year are counted as 30, 90 and 360 days
 * (2592000, 7776000 and 31104000 s), but month- and year-based code matches these values as tags
 * and steps with Calendar fields rather than adding the seconds.
 */
public class MeasurePos extends DBRightObject implements TimeValueInterface, PrognoseInterface {
	static final long serialVersionUID = -5687558284814768731L;

	/**
	 * A zero period means no fixed interval; getPowerFactor only divides when the period is above
	 * zero, so for this value the factor stays 1.
	 */
	public static final int FREE_PERIOD = 0;
	public static final int MINUTE_PERIOD = 60;
	public static final int FIVE_MINUTE_PERIOD = 300;
	public static final int DEFAULT_PERIOD = 900;
	public static final int HALFHOUR_PERIOD = 1800;
	public static final int HOUR_PERIOD = 3600;
	public static final int TWO_HOUR_PERIOD = 7200;
	public static final int FOUR_HOUR_PERIOD = 14400;
	public static final int EIGHT_HOUR_PERIOD = 28800;
	public static final int DAY_PERIOD = 86400;
	public static final int TWO_DAY_PERIOD = DAY_PERIOD * 2;
	public static final int WEEK_PERIOD = 604800;
	/**
	 * 30 × 86400 = 2592000. MONTH_PERIOD is what monthValues, timeValuesMonth and the month
	 * branches compare against, while stepTime and initStartTime move by one Calendar month, so
	 * real months of 28 to 31 days are produced.
	 */
	public static final int MONTH_PERIOD = 2592000;
	public static final int QUARTER_PERIOD = MONTH_PERIOD * 3;
	public static final int YEAR_PERIOD = MONTH_PERIOD * 12;

	/**
	 * Child lists stay null until their accessor loads them. subList passes them to the base
	 * class, and reload clears the data source, contract link and object info lists so they are
	 * read again.
	 */
	private DBObjectList<MPDataSource> mpDataSourceList = null;
	private DBObjectList<MPFactor> mpFactorList = null;
	private DBObjectList<MPContractRel> mpContractRelList = null;

	/**
	 * Static, so every instance shares one generator; it is built on the first getKeyGenerator
	 * call with that instance's factory and main table.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	private DBObjectList<ObjectInfo> objectInfoList = null;

	/**
	 * Each link is held twice, as a raw ID read from the row and as the loaded object. Getters
	 * load the object by ID on first use, setters update both, and insert, update and getJSON pass
	 * both to readID.
	 */
	protected long netID = 0;
	protected Net iNet = null;

	/**
	 * Stored in the IsIn column. The sign of merged values in realTimeValues comes from each data
	 * source's own isIn, not from this field.
	 */
	protected boolean isIn = false;

	/**
	 * When set, the general series paths return running-hour values from workingPeriodValues
	 * instead of plain sums; this check comes before isMeterCount.
	 */
	protected boolean isWorkingPeriod = false;

	/**
	 * When set, series come from meterValues, and getMedium calls setCanSum(false) on the medium,
	 * which also makes canSum return false for this point.
	 */
	protected boolean isMeterCount = false;

	// Flag zum Aktivieren der Prüfung auf Ober- und Untergrenze (Standard: nicht aktiviert)
	protected boolean checkValue = false;

	// Flag definiert ob die Messstelle nur bis zum letzten gültigen Wert angezeigt werden soll
	protected boolean onlyTillValid=false;

	// Speicherkapazität
	double storageMax=10;

	/**
	 * Native interval of the series in seconds; defaults to 900 (15 minutes). getPowerFactor,
	 * DataCollector and getAt all depend on it.
	 */
	private int period = DEFAULT_PERIOD;
	private int type = FREE_PERIOD;

	/**
	 * With checkValue set, values above maxValue or below minValue are set to 0 in the series
	 * builders. workingPeriodValues also uses minValue as the threshold for counting a period as
	 * running.
	 */
	private double minValue = 0.0;
	private double maxValue = 0.0;

	long mediumID = 0;
	protected Medium iMedium = null;

	public static String mainTable = "measurepos";

	/**
	 * Time shift of the data. realTimeValues subtracts these amounts from the requested range
	 * before reading the sources and moveTime adds them back to each value. A difYear whose
	 * absolute value exceeds 2000 is read as a target year: the shift becomes the current year
	 * minus difYear.
	 */
	private int difYear = 0;
	private int difMonth = 0;
	private int difWeek = 0;
	private int difDay = 0;
	private int difHour = 0;
	private int difMinute = 0;

	long addressID = 0;

	Address iAddress = null;

	long structureID = 0;

	Structure iStructure = null;

	long curveID = 0;

	Curve iCurve = null;

	/**
	 * Neither init(ResultSet) nor insert or update touch this field; it travels only through
	 * init(JSONObject), getJSON, copy and the plain setter.
	 */
	double factorBilling = 0.0;

	private boolean isInBilling;

	long measureTypeID = 0;

	MeasureType iMeasureType = null;

	/**
	 * In-memory label for reports; getTempNameInReport replaces a null or blank value with the
	 * point's name and keeps it.
	 */
	String tempNameInReport = null;

	private String importName = null;

	/**
	 * Bounds of the range held by MPCache. The native timeValues path reads from the cache only
	 * while cacheState is CACHE_VALID and splits requests at these two bounds.
	 */
	long cacheFrom = 0;
	long cacheTill = 0;

	public static final int CACHE_INVALID = 0;
	public static final int CACHE_WORK = 1;
	public static final int CACHE_VALID = 2;

	/**
	 * Written straight to the database by setCacheState. The update statement has no CacheState
	 * column, so store never changes it, and checkCache sets it to CACHE_INVALID before every
	 * store.
	 */
	int cacheState = CACHE_INVALID;

	/**
	 * Bookkeeping for stored MonthValue rows: stamp of the first and last stored month and the
	 * time of the last refresh. Each setter writes its column at once through updateDirect,
	 * outside insert and update.
	 */
	private long minMonthDate = 0;
	private long maxMonthDate = 0;
	private long lastMonthUpdate = 0;

	protected long factorGroupID = 0;
	protected FactorGroup iFactorGroup = null;

	/**
	 * Loaded by timeRanges; when no rows exist, seven default ranges are created and the list is
	 * kept sorted with Sunday last.
	 */
	private DBObjectList<MPTimeRange> timeRangeList = null;

	/**
	 * Turns on schedule handling: timeFilter zeroes values outside active times, and isActiveTime
	 * and timeParts consult the day ranges only when this is true.
	 */
	protected boolean useTimeRange = false;
	/**
	 * color holds a hex text read by getColor; subUnit, when set, replaces the medium's units in
	 * getMedium.
	 */
	protected String color = null;
	protected String subUnit = null;

	/**
	 * Konstruktor einer leeren Instanz zur DBFactory.
	 * 
	 * @param pFactory
	 *            DBFactory
	 * @throws Exception
	 */
	public MeasurePos(DBFactory pFactory) throws Exception {
		super(pFactory);
	}

	/**
	 * Konstruktor für Messstellen an einem Netz.
	 * 
	 * @param pNet
	 * @throws Exception
	 */
	public MeasurePos(Net pNet) throws Exception {
		// pNet must not be null, since its factory is read before anything else in this
		// constructor.
		super(pNet.getDBFactory());
		iNet = pNet;
		if ( iNet != null ) {
			netID = pNet.getid();
		}
		else {
			netID = 0;
		}
	}

	/**
	 * Konstruktor für Messstellen an Adressen mit einem Medium.
	 * 
	 * @param pAddress
	 * @param pMedium
	 * @throws Exception
	 */
	public MeasurePos(Address pAddress, Medium pMedium) throws Exception {
		// pAddress must not be null for the same reason; a null medium simply leaves mediumID at
		// 0, so getMedium later resolves the medium from the net or by ID.
		super(pAddress.getDBFactory());
		iAddress = pAddress;
		if ( iAddress != null ) {
			addressID = pAddress.getid();
		}
		else {
			addressID = 0;
		}
		if ( pMedium != null ) {
			mediumID = pMedium.getid();
			// The medium is stored as the object copyTemp returns; getMedium later calls
			// setCanSum, setUnit and setPowerUnit on that stored object.
			iMedium = pMedium.copyTemp();
		}
		else {
			iMedium = null;
			mediumID = 0;
		}
	}

	/**
	 * Konstruktor für Messstellen an Strukturen mit einem Medium.
	 * 
	 * @param pStructure
	 * @param pMedium
	 * @throws Exception
	 */
	public MeasurePos(Structure pStructure, Medium pMedium) throws Exception {
		super(pStructure.getDBFactory());
		iStructure = pStructure;
		if ( iStructure != null ) {
			structureID = pStructure.getid();
		}
		else {
			structureID = 0;
		}
		if ( pMedium != null ) {
			mediumID = pMedium.getid();
			iMedium = pMedium.copyTemp();
		}
		else {
			iMedium = null;
			mediumID = 0;
		}
	}

	public MeasurePos(Structure pStructure) throws Exception {
		// Like the structure-and-medium constructor but without a medium, so getMedium resolves it
		// later from the net or from mediumID.
		super(pStructure.getDBFactory());
		iStructure = pStructure;
		if ( iStructure != null ) {
			structureID = pStructure.getid();
		}
		else {
			structureID = 0;
		}
	}

	public MeasurePos(Address pAddress) throws Exception {
		super(pAddress.getDBFactory());
		iAddress = pAddress;
		if ( iAddress != null ) {
			addressID = pAddress.getid();
		}
		else {
			addressID = 0;
		}
	}

	/**
	 * Ableitung aus DBObject
	 * 
	 * @return DBKeyGenerator
	 */
	public DBKeyGenerator getKeyGenerator() {
		if ( keyGenerator == null ) {
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		}
		return keyGenerator;
	}

	public int getObjectType() {
		return 6;
	}

	public String getImportName() {
		// A null or blank import name is replaced by the point's name and that value is kept, so
		// later calls return the name even if it changes afterwards.
		if ( importName == null || importName.trim().length() == 0 ) {
			importName = name;
		}
		return importName;
	}

	public void setImportName(String importName) {
		this.importName = setNullOK(this.importName, importName);
	}

	public FactorGroup getFactorGroup() {
		// On a load failure the stack trace is printed and null is returned; the field stays null,
		// so the next call tries again. The other lazy getters for net, curve, measure type,
		// address and structure work the same way.
		if ( iFactorGroup == null ) {
			try {
				iFactorGroup = FactorGroup.get(getDBFactory(), factorGroupID);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iFactorGroup;
	}

	public void setFactorGroup(FactorGroup pFactorGroup) {
		iFactorGroup = set(iFactorGroup, pFactorGroup);
		// The ID is read from the field after set, so it follows whatever value set kept.
		factorGroupID = readID(iFactorGroup);
	}

	/**
	 * Liefert eine neue Objektinformation.
	 * 
	 * @return Neue Objektinformation
	 * @throws Exception
	 */
	public ObjectInfo createObjectInfo() throws Exception {
		// The existing entries are loaded first, so the new one joins the cached list that subList
		// hands to the base class.
		if ( objectInfoList == null ) {
			objectInfoList = ObjectInfo.getAll(this);
		}
		ObjectInfo a = new ObjectInfo(this);
		objectInfoList.add(a);
		return a;
	}

	/**
	 * Liefert die Liste aller Objektinformationen.
	 * 
	 * @return DBObjectList<ObjectInfo> Liste der Objektinformationen
	 * @throws Exception
	 */
	public DBObjectList<ObjectInfo> objectInfos() throws Exception {
		// When nothing is cached yet, a freshly loaded list is returned without keeping it, so
		// each such call queries again.
		if ( objectInfoList == null ) {
			return ObjectInfo.getAll(this);
		}
		return objectInfoList;
	}

	public Net getNet() {
		if ( iNet == null ) {
			try {
				iNet = Net.get(getDBFactory(), netID);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iNet;
	}

	public Curve getCurve() {
		if ( iCurve == null ) {
			try {
				iCurve = Curve.get(getDBFactory(), curveID);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iCurve;
	}

	public void setCurve(Curve pCurve) {
		iCurve = set(iCurve, pCurve);
		curveID = readID(pCurve);
	}

	public MeasureType getMeasureType() {
		if ( iMeasureType == null ) {
			try {
				iMeasureType = MeasureType.get(getDBFactory(), measureTypeID);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iMeasureType;
	}

	public void setMeasureType(MeasureType pMeasureType) {
		iMeasureType = set(iMeasureType, pMeasureType);
		measureTypeID = readID(pMeasureType);
	}

	public Address getAddress() {
		if ( iAddress == null ) {
			try {
				iAddress = Address.get(getDBFactory(), addressID);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iAddress;
	}

	public void setAddress(Address pAddress) {
		iAddress = set(iAddress, pAddress);
		if ( iAddress == null ) {
			addressID = 0;
		}
		else {
			addressID = iAddress.getid();
		}
	}

	public Structure getStructure() {
		if ( iStructure == null ) {
			try {
				iStructure = Structure.get(getDBFactory(), structureID);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iStructure;
	}

	public void setStructure(Structure pStructure) {
		iStructure = set(iStructure, pStructure);
		if ( iStructure == null ) {
			structureID = 0;
		}
		else {
			structureID = iStructure.getid();
		}
	}

	public Medium getMedium() {
		// A net, when one can be found, supplies the medium and mediumID is not consulted;
		// otherwise the medium is loaded by mediumID. The result is cached, and the meter-count
		// and sub-unit adjustments below are applied again on every call.
		if ( iMedium == null && getNet() != null ) {
			iMedium = getNet().getMedium().copyTemp();
		}
		else if ( iMedium == null ) {
			try {
				iMedium = Medium.get(getDBFactory(), mediumID).copyTemp();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// For meter-count points the medium reports that it cannot sum; canSum and getPowerFactor
		// both read this, so the power factor becomes 1.
		if ( isMeterCount ) {
			try {
				iMedium.setCanSum(false);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Example: subUnit "MWh" sets the unit to "MWh" and the power unit to "MWh/h".
		if (hasSubUnit()) {
			iMedium.setUnit(subUnit);
			iMedium.setPowerUnit(subUnit+"/h");
		}
		return iMedium;
	}

	public void setNet(Net pNet) {
		iNet = set(iNet, pNet);
		if ( iNet != null ) {
			netID = iNet.getid();
		}
		else {
			netID = 0;
		}
	}

	public String getUnit() {
		return getMedium().getUnit();
	}

	public boolean canSum() {
		return getMedium().canSum();
	}

	public String getPowerUnit() {
		return getMedium().getPowerUnit();
	}

	public MPRangeValue getMPRangeValue(long from, long till) {
		return new MPRangeValue(this, from, till, timeValues(from, till));
	}

	public double getPowerFactor() {
		// Converts an amount per period to a rate per hour: 3600 divided by the period in seconds.
		// For 900 s the factor is 4, so 2.5 per quarter hour becomes 10 per hour. The factor drops
		// back to 1 when the medium cannot sum or when its unit equals its power unit, and it
		// stays 1 for a period of zero or less.
		double powerFactor = 1.0;
		if ( getPeriod() > 0 ) {
			powerFactor = 3600.0 / (double) getPeriod();

			// wenn das Medium nicht summiert wird, bzw. man schon in der
			// Leistungseinheit
			// ist, dann ist der Faktor = 1
			if ( !getMedium().canSum() || (getMedium().getUnit() != null && getMedium().getUnit().equals(getMedium().getPowerUnit())) )
				powerFactor = 1.0;
		}

		return powerFactor;
	}

	public boolean isIn() {
		return isIn;
	}

	public void setIsIn(boolean isIn) {
		this.isIn = set(this.isIn, isIn);
	}

	public boolean isWorkingPeriod() {
		return isWorkingPeriod;
	}

	public void setIsWorkingPeriod(boolean isWorkingPeriod) {
		this.isWorkingPeriod = set(this.isWorkingPeriod, isWorkingPeriod);
	}

	public boolean isMeterCount() {
		return isMeterCount;
	}

	public void setIsMeterCount(boolean isMeterCount) {
		this.isMeterCount = set(this.isMeterCount, isMeterCount);
	}

	public boolean isCheckValue() {
		return checkValue;
	}

	public void setCheckValue(boolean checkValue) {
		this.checkValue = set(this.checkValue, checkValue);
	}

	public boolean isOnlyTillValid() {
		return onlyTillValid;
	}

	public void setOnlyTillValid(boolean onlyTillValid) {
		this.onlyTillValid = set(this.onlyTillValid, onlyTillValid);
	}



	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = set(this.period, period);
	}
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = set(this.type, type);
	}
	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = set(this.minValue, minValue);
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = set(this.maxValue, maxValue);
	}

	public int getDifYear() {
		return difYear;
	}

	public void setDifYear(int dif) {
		difYear = set(difYear, dif);
	}

	public int getDifMonth() {
		return difMonth;
	}

	public void setDifMonth(int dif) {
		difMonth = set(difMonth, dif);
	}

	public int getDifWeek() {
		return difWeek;
	}

	public void setDifWeek(int dif) {
		difWeek = set(difWeek, dif);
	}

	public int getDifDay() {
		return difDay;
	}

	public void setDifDay(int dif) {
		difDay = set(difDay, dif);
	}

	public int getDifHour() {
		return difHour;
	}

	public void setDifHour(int dif) {
		difHour = set(difHour, dif);
	}

	public int getDifMinute() {
		return difMinute;
	}

	public void setDifMinute(int dif) {
		difMinute = set(difMinute, dif);
	}

	public long getCacheFrom() {
		return cacheFrom;
	}

	public void setCacheFrom(long cacheFrom) {
		this.cacheFrom = set(this.cacheFrom, cacheFrom);
	}

	public long getCacheTill() {
		return cacheTill;
	}

	public void setCacheTill(long cacheTill) {
		this.cacheTill = set(this.cacheTill, cacheTill);
	}

	public int getCacheState() {
		return cacheState;
	}

	public void setCacheState(int cacheState) {
		// Written with updateDirect right away, because the update statement does not contain this
		// column.
		this.cacheState = cacheState;
		updateDirect("cacheState", this.cacheState);
	}

	public boolean useTimeRange() {
		return useTimeRange;
	}

	public void setUseTimeRange(boolean useTimeRange) {
		this.useTimeRange = set(this.useTimeRange, useTimeRange);
	}

	public String getMainTable() {
		return mainTable;
	}

	public DBObject getNew() throws Exception {
		// Builds an empty instance bound to the same parent, preferring net, then address with
		// medium, address alone, structure with medium, structure alone and finally the bare
		// factory. SQLException and DBException are printed and null is returned.
		MeasurePos measurePos = null;
		try {
			if(iNet!=null) {
				measurePos = new MeasurePos(iNet);
			}
			else if(iAddress!=null&&iMedium!=null) {
				measurePos = new MeasurePos(iAddress,iMedium);
			}
			else if(iAddress!=null) {
				measurePos = new MeasurePos(iAddress);
			}
			else if(iStructure!=null&&iMedium!=null) {
				measurePos = new MeasurePos(iStructure,iMedium);
			}
			else if(iStructure!=null) {
				measurePos = new MeasurePos(iStructure);
			}
			else {
				measurePos = new MeasurePos(getDBFactory());
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		catch (DBException e) {
			e.printStackTrace();
		}
		return measurePos;
	}

	/**
	 * initialisiert das aktuelle Objekt mit den Daten des ResultSet rs.
	 * 
	 * @param rs
	 *            ResultSet
	 * @throws Exception
	 */
	public void init(ResultSet rs) throws Exception {
		// Only IDs are read for linked objects; the objects themselves load lazily through their
		// getters. factorBilling, isInBilling and tempNameInReport are not columns here and keep
		// their current values.
		super.init(rs);
		netID = rs.getLong("NetID");
		isIn = rs.getBoolean("IsIn");
		isWorkingPeriod = rs.getBoolean("IsWorkingPeriod");
		isMeterCount = rs.getBoolean("IsMeterCount");
		checkValue = rs.getBoolean("checkvalue");
		period = rs.getInt("Period");
		type = rs.getInt("Type");
		minValue = rs.getDouble("ValueMin");
		maxValue = rs.getDouble("ValueMax");
		storageMax = rs.getDouble("StorageMax");
		difYear = rs.getInt("DifYear");
		difMonth = rs.getInt("DifMonth");
		difWeek = rs.getInt("DifWeek");
		difDay = rs.getInt("DifDay");
		difHour = rs.getInt("DifHour");
		difMinute = rs.getInt("DifMinute");

		addressID = rs.getLong("AddressID");
		mediumID = rs.getLong("MediumID");
		structureID = rs.getLong("StructureID");
		curveID = rs.getLong("CurveID");
		measureTypeID = rs.getLong("MeasureTypeID");

		importName = rs.getString("ImportName");
		cacheFrom = getDBTool().getDATE(rs, "CacheFrom");
		cacheTill = getDBTool().getDATE(rs, "CacheTill");

		cacheState = rs.getInt("CacheState");

		minMonthDate = getDBTool().getDATE(rs, "MinMonthDate");
		maxMonthDate = getDBTool().getDATE(rs, "MaxMonthDate");
		lastMonthUpdate = getDBTool().getDATE(rs, "LastMonthUpdate");

		factorGroupID = rs.getLong("FactorGroupID");
		useTimeRange = rs.getBoolean("UseTimeRange");
		onlyTillValid = rs.getBoolean("OnlyTillValid");
		color = rs.getString("Color");
		subUnit = rs.getString("SubUnit");
	}

	/**
	 * 35 columns and 35 placeholders; insert fills param[0] to param[34] in exactly this column
	 * order, so a new column must be added to both at the same position.
	 */
	static String insertStmnt = "INSERT INTO " + mainTable + " (" + mainTable + "ID,Name,Description,TimeStamp" + ",NetID,"
			+ "IsIn,Period,Type,ValueMin,ValueMax,DBUserID,"
			+ "DifYear,DifMonth,DifWeek,DifDay,DifHour,DifMinute,AddressID,MediumID,StructureID,CurveID,MeasureTypeID,"
			+ "ImportName,CacheFrom,CacheTill,CacheState,IsWorkingPeriod,IsMeterCount,CheckValue,FactorGroupID,UseTimerange,Color,OnlyTillValid,StorageMax,SubUnit)"
			+ " VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?)";

	/**
	 * Fuegt eine neuen Eintrag fuer das Objekt in die Datenbank ein.
	 * 
	 * @return Anlage-ID des eingefuegten Eintrages
	 * @throws Exception
	 */
	public long insert() throws Exception {
		String stmnt = insertStmnt;

		Object param[] = new Object[35];
		param[0] = new Long(id);
		param[1] = name;
		param[2] = description;
		// Insert stamps the row with the current date, while update writes the stored timeStamp
		// field.
		param[3] = getCurrentDate();
		// Each link is passed to readID with both the loaded object and the raw ID.
		param[4] = readID(iNet, netID);
		param[5] = new Boolean(isIn);
		param[6] = new Integer(period);
		param[7] = new Integer(type);
		param[8] = new Double(minValue);
		param[9] = new Double(maxValue);
		param[10] = readID(owner, dbUserID);

		param[11] = new Integer(difYear);
		param[12] = new Integer(difMonth);
		param[13] = new Integer(difWeek);
		param[14] = new Integer(difDay);
		param[15] = new Integer(difHour);
		param[16] = new Integer(difMinute);

		param[17] = readID(iAddress, addressID);
		param[18] = readID(iMedium, mediumID);
		param[19] = readID(iStructure, structureID);
		param[20] = readID(iCurve, curveID);
		param[21] = readID(iMeasureType, measureTypeID);

		param[22] = importName;
		param[23] = new Date(cacheFrom);
		param[24] = new Date(cacheTill);

		param[25] = new Integer(cacheState);

		param[26] = new Boolean(isWorkingPeriod);
		param[27] = new Boolean(isMeterCount);

		param[28] = new Boolean(checkValue);
		param[29] = readID(iFactorGroup, factorGroupID);
		param[30] = new Boolean(useTimeRange);
		param[31] = color;
		param[32] = new Boolean(onlyTillValid);
		param[33] = new Double(storageMax);
		param[34] = subUnit;
		return executeInsert(stmnt, param);
	}

	/**
	 * 33 SET columns plus the key in the WHERE clause, giving the 34 parameters of update with the
	 * ID last. CacheState is not included; setCacheState writes it separately.
	 */
	static String updateStmnt = "UPDATE " + mainTable + " SET NAME=?,DESCRIPTION=?,TimeStamp=? " + ",NetID=?, "
			+ "IsIn=?,Period=?,Type=?,ValueMin=?,ValueMax=?,DBUserID=?,"
			+ "DifYear=?,DifMonth=?,DifWeek=?,DifDay=?,DifHour=?,DifMinute=?,AddressID=?,MediumID=?,StructureID=?,"
			+ "CurveID=?,MeasureTypeID=?,ImportName=?,CacheFrom=?,CacheTill=?,IsworkingPeriod=?,IsMeterCount=?,CheckValue=?,FactorGroupID=?,UseTimeRange=?,Color=?,OnlyTillValid=?,StorageMax=?,SubUnit=?" 
			 + " WHERE " + mainTable + "ID=?";

	/**
	 * Aktualisiert den korrespondierenden Eintrag in der Datenbank.
	 * 
	 * @return Anzahl der geaenderten Eintraege.
	 * @throws Exception
	 */
	public int update() throws Exception {
		String stmnt = updateStmnt;

		Object param[] = new Object[34];
		param[0] = name;
		param[1] = description;
		param[2] = new Date(timeStamp);
		param[3] = readID(iNet, netID);
		param[4] = new Boolean(isIn);
		param[5] = new Integer(period);
		param[6] = new Integer(type);
		param[7] = new Double(minValue);
		param[8] = new Double(maxValue);
		param[9] = readID(owner, dbUserID);

		param[10] = new Integer(difYear);
		param[11] = new Integer(difMonth);
		param[12] = new Integer(difWeek);
		param[13] = new Integer(difDay);
		param[14] = new Integer(difHour);
		param[15] = new Integer(difMinute);
		param[16] = readID(iAddress, addressID);
		param[17] = readID(iMedium, mediumID);
		param[18] = readID(iStructure, structureID);
		param[19] = readID(iCurve, curveID);
		param[20] = readID(iMeasureType, measureTypeID);

		param[21] = importName;
		param[22] = new Date(cacheFrom);
		param[23] = new Date(cacheTill);
		param[24] = new Boolean(isWorkingPeriod);
		param[25] = new Boolean(isMeterCount);
		param[26] = new Boolean(checkValue);
		param[27] = readID(iFactorGroup, factorGroupID);
		param[28] = new Boolean(useTimeRange);
		param[29] = color;
		param[30] = new Boolean(onlyTillValid);
		param[31] = new Double(storageMax);
		param[32] = subUnit;
		param[33] = new Long(id);
		return executeUpdate(stmnt, param);
	}

	public static DBObjectList<MeasurePos> getAll(Net pNet) throws Exception {
		DBFactory factory = pNet.getDBFactory();
		// The prototype handed to getSelect is built from the net, so its getNew produces
		// instances bound to that net; results are ordered by name.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where NetID=?" + " order by name";
		Object param[] = new Object[1];
		param[0] = new Long(pNet.getID());
		return factory.getSelect(MeasurePos.class, new MeasurePos(pNet), stmnt, param);
	}

	public static DBObjectList<MeasurePos> getAll(Address pAddress) throws Exception {
		DBFactory factory = pAddress.getDBFactory();
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where AddressID=?" + " order by name";
		Object param[] = new Object[1];
		param[0] = new Long(pAddress.getID());
		return factory.getSelect(MeasurePos.class, new MeasurePos(pAddress), stmnt, param);
	}

	public static DBObjectList<MeasurePos> getAll(DBFactory factory) throws Exception {
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " order by name";
		Object param[] = new Object[0];
		return factory.getSelect(MeasurePos.class, new MeasurePos(factory), stmnt, param);
	}

	public static DBObjectList<MeasurePos> getAll(Structure pStructure) throws Exception {
		DBFactory factory = pStructure.getDBFactory();
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where structureID=?" + " order by name";
		Object param[] = new Object[1];
		param[0] = new Long(pStructure.getID());
		return factory.getSelect(MeasurePos.class, new MeasurePos(pStructure), stmnt, param);
	}

	/**
	 * Liefert alle Messstellen, die mit dem Gerät verknüpft sind
	 * 
	 * @param device
	 *            Gerät
	 * @return DBObjectList<MeasurePos> Liste der Messstellen
	 * @throws Exception
	 */
	public static DBObjectList<MeasurePos> getAllRel(Device device) throws Exception {
		// Two queries: points that read a channel of the device through a data source, then points
		// reached through the mpformula table where a formula of a data source uses such a
		// channel. addAllDistinct merges the second result into the first without duplicates.
		DBObjectList<MeasurePos> list = null;
		DBFactory factory = device.getDBFactory();
		String stmnt = "SELECT distinct m.* FROM " + factory.getSchema() + "." + mainTable + " m," + factory.getSchema()
				+ ".channel c," + factory.getSchema() + ".mpdatasource mpd where c.DeviceID=? "
				+ " and  mpd.measureposid=m.measureposid " + " and c.channelid=mpd.channelid order by m.name";

		Object param[] = new Object[1];
		param[0] = new Long(device.getID());
		list = factory.getSelect(MeasurePos.class, new MeasurePos(factory), stmnt, param);

		// Abfrage für Formeln
		stmnt = "SELECT distinct m.* FROM " + factory.getSchema() + "." + mainTable + " m," + factory.getSchema()
				+ ".channel c," + factory.getSchema() + ".mpdatasource mpd," + factory.getSchema() + ".mpformula mpf"
				+ " where c.DeviceID=? " + " and  mpd.measureposid=m.measureposid "
				+ " and ( (c.channelid=mpd.channelid)  " + " or (c.channelid=mpf.channelid "
				+ " and mpf.mpdatasourceid=mpd.mpdatasourceid)) " + " order by m.name";

		param = new Object[1];
		param[0] = new Long(device.getID());
		list.addAllDistinct(factory.getSelect(MeasurePos.class, new MeasurePos(factory), stmnt, param));

		return list;
	}

	/**
	 * Liefert alle Messstellen, die mit der Quellmessstelle verknüpft sind
	 * 
	 * @param sourceMeasurePos
	 *            Quellmessstelle
	 * @return DBObjectList<MeasurePos> Liste der Messstellen
	 * @throws Exception
	 * @rt Suche über mpdatasource und mpformula
	 */
	public static DBObjectList<MeasurePos> getAllRel(MeasurePos sourceMeasurePos) throws Exception {
		// Finds the points that depend on the given one: those with a data source whose
		// sourcemeasureposid is the point, plus those whose data source has a formula referencing
		// it. checkCache walks this result to invalidate dependents.
		DBObjectList<MeasurePos> list = new DBObjectList<MeasurePos>();
		DBFactory factory = sourceMeasurePos.getDBFactory();
		String stmnt = "SELECT distinct m.* FROM " + factory.getSchema() + "." + mainTable + " m," + factory.getSchema()
				+ ".mpdatasource mpd where " + "  mpd.measureposid=m.measureposid "
				+ " and mpd.sourcemeasureposid=? " + " order by m.name";

		Object param[] = new Object[1];
		param[0] = new Long(sourceMeasurePos.getID());
		list.addAll(factory.getSelect(MeasurePos.class, new MeasurePos(factory), stmnt, param));

		stmnt = "SELECT distinct m.* FROM " + factory.getSchema() + "." + mainTable + " m," + factory.getSchema()
				+ ".mpdatasource mpd," + factory.getSchema() + ".mpformula mpf" + " where "
				+ "  mpd.measureposid=m.measureposid "
				+ " and mpf.mpdatasourceid=mpd.mpdatasourceid and mpf.measureposid=?  order by m.name";

		param[0] = new Long(sourceMeasurePos.getID());
		list.addAllDistinct(factory.getSelect(MeasurePos.class, new MeasurePos(factory), stmnt, param));

		return list;
	}

	/**
	 * Liefert alle Messstellen, die mit dem Kanal verknüpft sind
	 * 
	 * @param channel
	 *            Kanal
	 * @return DBObjectList<MeasurePos> Liste der Messstellen
	 * @throws Exception
	 */
	public static DBObjectList<MeasurePos> getAllRel(Channel channel) throws Exception {
		// Same two-way search as for a device, but narrowed to one channel ID; the formula query
		// runs first and the direct query is merged without duplicates.
		DBObjectList<MeasurePos> list = new DBObjectList<MeasurePos>();
		DBFactory factory = channel.getDBFactory();
		String stmnt = "SELECT distinct m.* FROM " + factory.getSchema() + "." + mainTable + " m," + factory.getSchema()
				+ ".channel c," + factory.getSchema() + ".mpdatasource mpd," + factory.getSchema() + ".mpformula mpf"
				+ " where c.ChannelID=? " + " and  mpd.measureposid=m.measureposid "
				+ " and ( (c.channelid=mpd.channelid) " + " or (c.channelid=mpf.channelid "
				+ " and mpf.mpdatasourceid=mpd.mpdatasourceid)) " + " order by m.name";

		Object param[] = new Object[1];
		param[0] = new Long(channel.getID());
		list.addAll(factory.getSelect(MeasurePos.class, new MeasurePos(factory), stmnt, param));

		stmnt = "SELECT distinct m.* FROM " + factory.getSchema() + "." + mainTable + " m," + factory.getSchema()
				+ ".channel c," + factory.getSchema() + ".mpdatasource mpd where c.ChannelID=? "
				+ " and  mpd.measureposid=m.measureposid " + " and c.channelid=mpd.channelid "
				+ " order by m.name";

		param = new Object[1];
		param[0] = new Long(channel.getID());
		list.addAllDistinct(factory.getSelect(MeasurePos.class, new MeasurePos(factory), stmnt, param));
		return list;
	}

	/**
	 * Liefert alle Messstellen, die mit dem Zähler verknüpft sind
	 * 
	 * @param meter
	 *            Zähler
	 * @return DBObjectList<MeasurePos> Liste der Messstellen
	 * @throws Exception
	 */
	public static DBObjectList<MeasurePos> getAllRel(Meter meter) throws Exception {
		// Only the MeterID column of mpdatasource is checked; formulas are not searched for
		// meters.
		DBFactory factory = meter.getDBFactory();
		String stmnt = "SELECT distinct m.* FROM " + factory.getSchema() + "." + mainTable + " m," + factory.getSchema()
				+ ".mpdatasource mpd" + " where mpd.MeterID=? " + " and  mpd.measureposid=m.measureposid "
				+ " order by m.name";

		Object param[] = new Object[1];
		param[0] = new Long(meter.getID());
		return factory.getSelect(MeasurePos.class, new MeasurePos(factory), stmnt, param);
	}

	/**
	 * Liefert alle Messstellen auf Strukturen, die mit dem Kanal verknüpft sind
	 * 
	 * @param channel
	 *            Kanal
	 * @return DBObjectList<MeasurePos> Liste der Messstellen
	 * @throws Exception
	 */
	public static DBObjectList<MeasurePos> getAllRelStructure(Channel channel) throws Exception {
		// A UNION of points that also have a structuredatasource row and use the channel either in
		// a data source or in a formula of a data source; the channel ID is bound to both
		// placeholders.
		DBFactory factory = channel.getDBFactory();
		String stmnt = "SELECT distinct m.* FROM " + factory.getSchema() + "." + mainTable + " m," + factory.getSchema()
				+ ".mpdatasource mpd," + factory.getSchema() + ".structuredatasource sds"
				+ " where mpd.channelid is not null and mpd.ChannelID=? "
				+ " and  mpd.measureposid=m.measureposid "
				+ " and  sds.measureposid=m.measureposid "
				+ " union " + "SELECT distinct m.* FROM "
				+ factory.getSchema() + "." + mainTable + " m,"
				+ factory.getSchema() + ".mpdatasource mpd,"
				+ factory.getSchema() + ".structuredatasource sds,"
				+ factory.getSchema() + ".mpformula mpf"
				+ " where " + "  mpd.measureposid=m.measureposid "
				+ " and  sds.measureposid=m.measureposid "
				+ " and  (mpf.channelid is not null and mpf.channelid=? "
				+ " and mpf.mpdatasourceid=mpd.mpdatasourceid)";

		Debug.println(stmnt + "\r\n" + channel.getID());
		Object param[] = new Object[2];
		param[0] = new Long(channel.getID());
		param[1] = new Long(channel.getID());
		return factory.getSelect(MeasurePos.class, new MeasurePos(factory), stmnt, param);
	}

	/**
	 * Selektiert anhand der uebergebenen Identifikationsnummer die Daten und erzeugt die
	 * zugehoerige Instanz. Folgende Attribute werden beruecksichtigt: - MEASUREPOSID
	 * 
	 * @param factory
	 *            DBFactory
	 * @param pId
	 *            Eindeutiger Schluessel
	 * @return Erzeugte Messstelle
	 * @throws Exception
	 */
	public static MeasurePos get(DBFactory factory, long pId) throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE MeasurePosID=?";
		Object param[] = new Object[1];
		param[0] = new Long(pId);
		MeasurePos a = (MeasurePos) factory.getSelectObject(new MeasurePos(factory), stmntGet, param);
		return a;
	}

	/**
	 * Selektiert anhand des uebergebenen Namens die Daten und erzeugt die zugehoerige Instanz.
	 * Folgende Attribute werden beruecksichtigt: - NAME
	 * 
	 * @param pPointName
	 *            Name
	 * @return Erzeugte Messstelle
	 * @throws Exception
	 * @rt Wenn Messstelle nicht vorhanden, wird null zurückgegeben.
	 */
	public static MeasurePos find(DBFactory factory, String pPointName) throws Exception {
		// Matching uses LIKE, so '%' and '_' in pPointName act as wildcards.
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE name like ?";
		Object param[] = new Object[1];
		param[0] = pPointName;
		return (MeasurePos) factory.getSelectObject(new MeasurePos(factory), stmntGet, param);
	}

	/**
	 * Selektiert anhand des uebergebenen Importnamens die Daten und erzeugt die zugehoerige
	 * Instanz. Groß- und Kleinschreibung wird ignoriert. Folgende Attribute werden
	 * beruecksichtigt: - IMPORTNAME
	 * 
	 * @param importName
	 *            Importname
	 * @return Erzeugte Messstelle
	 * @throws Exception
	 * @rt Wenn Messstelle nicht vorhanden, wird null zurückgegeben.
	 */
	public static MeasurePos findByImportName(DBFactory factory, String importName)
			throws Exception {
		// Both sides are passed through upper, so the comparison ignores case; LIKE wildcards
		// apply here too.
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " WHERE upper(importName) like upper(?)";
		Object param[] = new Object[1];
		param[0] = importName;
		return (MeasurePos) factory.getSelectObject(new MeasurePos(factory), stmntGet, param);
	}

	public MPDataSource createMPDataSource() throws Exception {
		// Adding to the loaded list makes the new source part of the point's series immediately
		// and lets subList include it when storing.
		MPDataSource a = new MPDataSource(this);
		mpDataSources().add(a);
		return a;
	}

	/**
	 * The count from getSelectValue is cast to int.
	 */
	public static int getMeasureCount(DBFactory factory) throws Exception {
		String stmnt = "select count(*) from " + factory.getSchema() + "." + mainTable;
		Object param[] = new Object[0];
		return (int) factory.getSelectValue(stmnt, param);
	}

	public DBObjectList<MPDataSource> mpDataSources() throws Exception {
		if ( mpDataSourceList == null ) {
			mpDataSourceList = MPDataSource.getAll(this);
		}
		return mpDataSourceList;
	}

	public MPContractRel createMPContractRel(Contract contract) throws Exception {
		MPContractRel a = new MPContractRel(this, contract);
		mpContractRels().add(a);
		return a;
	}

	public DBObjectList<MPContractRel> mpContractRels() throws Exception {
		if ( mpContractRelList == null ) {
			mpContractRelList = MPContractRel.getAll(this);
		}
		return mpContractRelList;
	}

	public void resetMPContractRelList() {
		mpContractRelList = null;
	}

	public DBObjectList<MPContractRel> mpContractRels(long from) throws Exception {
		// Returns the contract links valid at the instant from, with both ends inclusive
		// (validFrom ≤ from ≤ validTill). When the point has no links, createDefaultContractRel
		// may add one first; the loop reads the list again so it sees that new entry.
		DBObjectList<MPContractRel> list = new DBObjectList<MPContractRel>();
		DBObjectList<MPContractRel> source = mpContractRels();
		if ( source.size() == 0 ) {
			createDefaultContractRel();
		}
		for (MPContractRel l : mpContractRels()) {
			if ( l.getValidFrom() <= from && l.getValidTill() >= from ) {
				list.add(l);
			}
		}

		return list;
	}

	public void createDefaultContractRel() throws Exception {
		// Acts only for a point that already exists and has no links, and only when the medium has
		// a default contract. The link runs from 00:00 on the first day of the previous calendar
		// year to the same day and time in a fixed far-future year, and is stored at once.
		if ( exists() && mpContractRels().size() == 0 ) {
			Contract contract = getMedium().getDefaultContract();
			if ( contract != null ) {
				MPContractRel mpContractRel = createMPContractRel(contract);

				Calendar c = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				c.set(Calendar.DAY_OF_YEAR, 1);
				c.add(Calendar.YEAR, -1);
				long from = c.getTimeInMillis();

				c.set(Calendar.YEAR, 2100);
				long till = c.getTimeInMillis();

				mpContractRel.setName(contract.getName());
				mpContractRel.setValidFrom(from);
				mpContractRel.setValidTill(till);
				mpContractRel.store();
			}
		}
	}

	/**
	 * Takes the last valid link in list order; returns null when no link is valid at from.
	 */
	public Contract getLastContract(long from) throws Exception {
		Contract contract = null;
		DBObjectList<MPContractRel> list = mpContractRels(from);
		if ( list.size() > 0 ) {
			contract = list.get(list.size() - 1).getContract();
		}
		return contract;
	}
	
	public DBObjectList<DBObject> subList() {
		// Rebuilds the base-class field on every call. The data source, contract link, factor and
		// object info lists are passed to addSub even when never loaded, while timeRangeList is
		// added only once loaded.
		subList = new DBObjectList<DBObject>();
		subList.addSub(mpDataSourceList);
		subList.addSub(mpContractRelList);
		subList.addSub(mpFactorList);
		subList.addSub(objectInfoList);
		if (timeRangeList!=null) {
			subList.addSub(timeRangeList);
		}
		return subList;
	}

	public void checkCache() {
		// Invalidates the cache state and month bookkeeping of this point, then of every point
		// that reads from it, each of which repeats the same step for its own dependents, so
		// invalidation spreads along the whole chain of derived points. Exceptions are printed and
		// end the walk.
		try {
			setCacheState(CACHE_INVALID);
			resetMonthValues();
			for (MeasurePos m : getAllRel(this)) {
				m.resetMonthValues();
				m.checkCache();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void store() throws Exception {
		// checkCache runs before persisting, so any change to a point marks its own and its
		// dependents' cached data as stale; the cache state write happens before the row update.
		checkCache();
		super.store();
	}

	public void storeCache() throws Exception {
		// Persists without calling checkCache, leaving cache state and dependents untouched.
		super.store();
	}
	
	// Setzt Werte außerhalb der aktiven Zeitvarianten auf 0
	private ArrayList<TimeValue> timeFilter(ArrayList<TimeValue> orgList) {
		// Works in place and returns the same list. Each value's time is checked with
		// isActiveTime, which loads time ranges on first use; on an exception the values already
		// handled stay zeroed and the rest keep their numbers.
		if(useTimeRange()) {
			try {
			for(TimeValue t:orgList) {
				if(!isActiveTime(t.getTime())) {
					t.setValue(0.0);
					t.setCorrectedValue(0.0);
					t.setMeterCount(0.0);
					t.setSum(0.0);
				}
			}
			return orgList;
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return orgList;
	}
	
	public ArrayList<TimeValue> timeValues(Medium medium, long from, long till) {
		ArrayList<TimeValue> list = null;
		if ( isWorkingPeriod ) {
			list = workingPeriodValues(from, till);
		}
		else if ( isMeterCount ) {
			list =  meterValues(from, till);
		}
		else {
			list = timeValues(from, till);
		}
		return timeFilter(list);
	}

	/**
	 * Uses the first data source whose channel has type 1 and asks that channel for meter counts;
	 * with no such source the result is empty. If loading the data sources throws, the list stays
	 * null when passed to timeFilter.
	 */
	public ArrayList<TimeValue> meterValues(long from, long till) {
		ArrayList<TimeValue> list = null;

		try {
			Channel c = null;
			for (MPDataSource m : mpDataSources()) {
				if ( m.getChannel() != null && m.getChannel().getType() == 1 ) {
					c = m.getChannel();
					break;
				}
			}
			if ( c != null ) {
				list = c.meterCountValues(from, till);
			}
			else {
				list = new ArrayList<TimeValue>();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return timeFilter(list);
	}

	/**
	 * Both public overloads apply the factors; they differ only in using the configured day start
	 * hour or the given one.
	 */
	public synchronized ArrayList<TimeValue> timeValues(int periodSeconds, long from, long to) {
		return timeValues(periodSeconds, from, to, FODate.getDayStartHour(), true);
	}

	public synchronized ArrayList<TimeValue> timeValues(int periodSeconds, long from, long to,
			int startHour) {
		return timeValues(periodSeconds, from, to, startHour, true);
	}

	/**
	 * Series at any output period. Measure types 10004 and 10005 use EEGCalculator, everything
	 * else and points without a measure type use realTimeValues at the requested period. The
	 * running month may be appended, then factors are applied once when calcFactor is true and
	 * values outside active times are zeroed.
	 */
	private ArrayList<TimeValue> timeValues(int periodSeconds, long from, long to, int startHour,
			boolean calcFactor) {

		ArrayList<TimeValue> list = null;
		EEGCalculator calc = null;
		if ( getMeasureType() != null ) {
			int t = getMeasureType().getType();
			long myFrom = from;
			if ( periodSeconds == WEEK_PERIOD ) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(from);
				// When from is not on the configured week-start day, the day is set to that
				// weekday within the calendar's current week and then moved back one week, which
				// always lands on a week-start day before from; the time is then set to the day
				// start hour so DataCollector sees whole weeks.
				if ( c.get(Calendar.DAY_OF_WEEK) != DBTool.getWeekStart() ) {
					c.set(Calendar.DAY_OF_WEEK, DBTool.getWeekStart());
					c.add(Calendar.WEEK_OF_YEAR, -1);
				}
				c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				myFrom = c.getTimeInMillis();
			}
			switch (t) {
			case 10004:
				calc = new EEGCalculator(this, 10004);
				list = calc.calc(from, to);
				// For type 10004 the calculator result is kept only when the requested period is
				// not longer than the native one; otherwise it is replaced by a regrouping of the
				// native series read from the aligned start.
				if ( periodSeconds > getPeriod() ) {
					DataCollector c = new DataCollector(periodSeconds, timeValues(myFrom, to, false), canSum(), startHour);
					list = c.dataList(from, to);
				}
				break;
			case 10005: {
				calc = new EEGCalculator(this, 10005);
				list = calc.calc(from, to);

				// For type 10005 the calculator result is always replaced by the regrouped native
				// series.
				DataCollector c = new DataCollector(periodSeconds, timeValues(myFrom, to, false), canSum(), startHour);
				list = c.dataList(from, to);

				break;
			}
			default:
				list = realTimeValues(periodSeconds, from, to, startHour);
			}
		}
		else {
			list = realTimeValues(periodSeconds, from, to, startHour);
		}
		// The month append below runs when month output reaches more than 900 000 ms (15 minutes)
		// past now and no data source has a formula. It sums this month from the first at 00:00 up
		// to now and stamps the total with the first of the next month.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());

		// Bei Monatswerten wird der laufende Monat angehängt
		if ( periodSeconds == MONTH_PERIOD && to > (c.getTimeInMillis() + DEFAULT_PERIOD * 1000) ) {
			try {
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				long myFrom = c.getTimeInMillis();
				boolean ok = true;
				for (MPDataSource m : mpDataSources()) {
					if ( m.mpFormulas().size() > 0 ) {
						ok = false;
						break;
					}
				}
				if ( to > (c.getTimeInMillis() + DEFAULT_PERIOD * 1000) && ok ) {
					TimeValue v = getTimeValueSumMinMax(myFrom, System.currentTimeMillis());
					c.add(Calendar.MONTH, 1);
					// getTimeValueSumMinMax sets a time only when it saw at least one value, so an
					// empty running month is not appended.
					if ( v.getTime() > 0 ) {
						v.setTime(c.getTimeInMillis());
						list.add(v);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Factors are applied once here, after any regrouping; the inner calls use calcFactor
		// false so regrouped values are not scaled a second time.
		if ( calcFactor ) {
			try {
				if ( getFactorGroup() != null ) {
					Thread.dumpStack();
					calcFactor(list);
				}
				if(mpFactors().size()>0) {
					calcFactorMP(list);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		list = timeFilter(list);
		return list;
	}


	public ArrayList<TimeValue> timeValues(long from, long to) {
		return timeValues(from, to, true);
	}

	/**
	 * Series at the native period, built from one of four sources in order: the calculator for
	 * measure types 10004 and 10005, working-hour values, meter counts, or the cache and data
	 * sources.
	 */
	private ArrayList<TimeValue> timeValues(long from, long to, boolean calcFactor) {
		ArrayList<TimeValue> list = null;
		// For the two calculator types, checkValue zeroes values outside [minValue, maxValue]
		// right after calculation; realTimeValues does the same for data-source series.
		if ( getMeasureType() != null
				&& (getMeasureType().getType() == 10004 || getMeasureType().getType() == 10005) ) {
			int t = getMeasureType().getType();
			EEGCalculator calc = null;
			switch (t) {
				case 10004:
					calc = new EEGCalculator(this, 10004);
					list = calc.calc(from, to);
					if ( isCheckValue() ) {
						double min = getMinValue();
						double max = getMaxValue();
						for (TimeValue tv : list) {

							if ( tv.getValue() > max || tv.getValue() < min ) {
								tv.setValue(0);
								tv.setCorrectedValue(0.0);
							}
						}
					}
					break;
				case 10005:
					calc = new EEGCalculator(this, 10005);
					list = calc.calc(from, to);
					if ( isCheckValue() ) {
						double min = getMinValue();
						double max = getMaxValue();
						for (TimeValue tv : list) {
							if ( tv.getValue() > max || tv.getValue() < min ) {
								tv.setValue(0);
								tv.setCorrectedValue(0.0);
							}
						}
					}
					break;
				default:
					list = realTimeValues(period, from, to);
					if ( isCheckValue() ) {
						double min = getMinValue();
						double max = getMaxValue();
						for (TimeValue tv : list) {
							if ( tv.getValue() > max || tv.getValue() < min ) {
								tv.setValue(0);
								tv.setCorrectedValue(0.0);
							}
						}
					}
					break;
			}
		}
		else if ( isWorkingPeriod ) {
			list = workingPeriodValues(from, to);
		}
		else if ( isMeterCount ) {
			list = meterValues(from, to);
		}
		else {
			// The cache covers [cacheFrom, cacheTill]. The request is split into a part before,
			// inside and after that window, with the inside part read from MPCache and the outer
			// parts from realTimeValues. Example: cache from day 1 to day 10 and a request from
			// day 5 to day 12 give cache 5–10 plus raw 10–12.
			if ( getCacheState() == CACHE_VALID ) {
				try {
					Debug.println(Toolbox.getTimeString(getCacheFrom()) + " - "
							+ Toolbox.getTimeString(getCacheTill()));
					if ( from >= getCacheFrom() && to <= getCacheTill() ) {
						list = MPCache.timeValues(this, from, to);
						Debug.println("ListA:" + list.size());
					}
					else if ( from >= getCacheFrom() && to > getCacheTill()
							&& getCacheTill() > from ) {
						// The request starts inside the cache and ends after it.
						Debug.println("Cache: " + Toolbox.getTimeString(from) + " - "
								+ Toolbox.getTimeString(getCacheTill()));

						list = MPCache.timeValues(this, from, getCacheTill());
						Debug.println("Real: " + Toolbox.getTimeString(getCacheTill())
								+ " - " + Toolbox.getTimeString(to));
						list.addAll(realTimeValues(getCacheTill(), to));
						Debug.println("ListD:" + list.size());
					}
					else if ( from < getCacheFrom() && to > getCacheTill() ) {
						// The request covers the whole cache and extends on both sides.
						list = realTimeValues(from, getCacheFrom());
						Debug.println("List1:" + list.size());
						list.addAll(MPCache.timeValues(this, getCacheFrom(), getCacheTill()));
						Debug.println("List2:" + list.size());
						list.addAll(realTimeValues(getCacheTill(), to));
						Debug.println("List3:" + list.size());
					}
					else if ( from < getCacheFrom() && to <= getCacheTill()
							&& to > getCacheFrom() ) {
						// The request starts before the cache and ends inside it.
						list = realTimeValues(from, getCacheFrom());
						list.addAll(MPCache.timeValues(this, getCacheFrom(), to));
					}
					else {
						// No usable overlap, so everything is read from the data sources.
						list = realTimeValues(from, to);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				list = realTimeValues(from, to);
			}
		}
		if ( calcFactor ) {
			try {
				if ( getFactorGroup() != null ) {
					calcFactor(list);
				}
				if(mpFactors().size()>0) {
					calcFactorMP(list);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		list = timeFilter(list);
		return list;
	}

	public synchronized ArrayList<TimeValue> realTimeValues(int periodSeconds, long from, long to) {
		return realTimeValues(periodSeconds, from, to, FODate.getDayStartHour());
	}

	private ArrayList<TimeValue> realTimeValues(int periodSeconds, long from, long to,
			int startHour) {
		ArrayList<TimeValue> list = null;
		// Month output with no year shift and the default day start is served from stored
		// MonthValue rows through monthTimeValues; a year shift or another start hour falls
		// through and regroups the raw series instead.
		if ( getDifYear() == 0 && periodSeconds == MONTH_PERIOD
				&& startHour == FODate.getDayStartHour() ) {
			try {
				list = monthTimeValues(from, to);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		else if ( isWorkingPeriod ) {
			list = workingPeriodValues(from, to);
		}
		else if ( isMeterCount ) {
			list = meterValues(from, to);
		}
		else {
			long myFrom = from;
			if ( periodSeconds == WEEK_PERIOD ) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(from);
				if ( c.get(Calendar.DAY_OF_WEEK) != DBTool.getWeekStart() ) {
					c.set(Calendar.DAY_OF_WEEK, DBTool.getWeekStart());
					c.add(Calendar.WEEK_OF_YEAR, -1);
				}
				c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				myFrom = c.getTimeInMillis();
			}
			// A longer output period is aggregated by DataCollector from the native series read
			// from the aligned start; an equal or shorter period returns the native series
			// unchanged.
			if ( periodSeconds > getPeriod() ) {
				// Faktoren werden hier nicht verrechnet
				DataCollector c = new DataCollector(periodSeconds, timeValues(myFrom, to, false),
						canSum(), startHour);
				list = c.dataList(from, to);
			}
			else {
				// Faktoren werden hier nicht verrechnet
				list = timeValues(from, to, false);
			}
		}
		return timeFilter(list);
	}
	
	/**
	 * Multiplies value and corrected value by the factor of the newest FactorData whose validFrom
	 * is at or before the value's time; values older than every factor keep factor 1. Example:
	 * factor 2 from t1 and 3 from t2 > t1 leaves a value before t1 unchanged, doubles one between
	 * t1 and t2 and triples one after t2.
	 */
	public void calcFactor(ArrayList<TimeValue> list) {
		if ( getFactorGroup() != null ) {
			double factor = 1.0;
			try {
				ArrayList<FactorData> fList = getFactorGroup().factorDatas();
				// Newest first, so the first entry with validFrom at or before the time is the one
				// in force.
				sortByTimeDesc(fList);
				for (TimeValue v : list) {
					factor = 1.0;

					for (FactorData d : fList) {
						if ( d.getValidFrom() <= v.getTime() ) {
							factor = d.getValue();
							break;
						}
					}
					v.setValue(v.getValue() * factor);
					v.setCorrectedValue(v.getCorrectedValue() * factor);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * The validTill values set below are written into the MPFactor objects of the cached list, so
	 * they also change what later callers see. For each value the previous factor is reused while
	 * still valid, otherwise the list is searched again; values with no valid factor are left
	 * unscaled.
	 */
	public void calcFactorMP(ArrayList<TimeValue> list) {
		MPFactor factor=null;
		try {
			Thread.dumpStack();
			ArrayList<MPFactor> fList = mpFactors();
			sortByMPFactorTimeDesc(fList);
			// Gültigkeitsende jedes Faktors ist der Beginn des nächst neueren
			long till=Long.MAX_VALUE;
			for (MPFactor d : fList) {
				d.setValidTill(till);
				till=d.getValidFrom();
			}
			for (TimeValue v : list) {
				if(factor==null||!factor.isValid(v.getTime())) {
					factor=null;
					for (MPFactor d : fList) {
						if ( d.isValid(v.getTime()) ) {
							factor=d;
							break;
						}
					}
				}
				if(factor!=null) {
					v.setValue(v.getValue() * factor.getValue());
					v.setCorrectedValue(v.getCorrectedValue() * factor.getValue());
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sortiert die uebergebene Liste in absteigender Reihenfolge. Der Vergleich wird anhand des
	 * Gültigkeitsbeginns ausgefuehrt.
	 * 
	 * @param pList
	 *            Zu sortierende Liste
	 */
	public static synchronized void sortByTimeDesc(ArrayList<FactorData> pList) {

		Comparator<FactorData> myComparator = new Comparator<FactorData>() {
			public int compare(FactorData o1, FactorData o2) {
				// Descending by validFrom, with the difference taken in whole seconds.
				return (int) ((o2.getValidFrom() - o1.getValidFrom()) / 1000);
			}
		};
		Collections.sort(pList, myComparator);
	}
	
	public static synchronized void sortByMPFactorTimeDesc(ArrayList<MPFactor> pList) {

		Comparator<MPFactor> myComparator = new Comparator<MPFactor>() {
			public int compare(MPFactor o1, MPFactor o2) {
				return (int) ((o2.getValidFrom() - o1.getValidFrom()) / 1000);
			}
		};
		Collections.sort(pList, myComparator);
	}

	private ArrayList<TimeValue> timeValuesMonth(long from, long to) {
		// Month sums without factors for updateMonthValues; DataCollector groups the native series
		// unless the native period is already a month or longer.
		if ( MONTH_PERIOD > getPeriod() ) {
			DataCollector c = new DataCollector(MONTH_PERIOD, timeValues(from, to, false), canSum());
			return c.dataList(from, to);
		}
		else {
			return timeValues(from, to, false);
		}
	}

	public double getSum(long from, long to) {
		// Adds plain values, not corrected values, of the factored and filtered native series.
		double sum = 0;
		for (TimeValue t : timeValues(from, to)) {
			sum = sum + t.getValue();
		}
		return sum;
	}

	public TimeValue getTimeValueSumMinMax(long from, long to) {
		// Returns the sum, minimum and maximum of the range stamped with to. With no values the
		// minimum stays at Double.MAX_VALUE and no field of ret is set, which timeValues detects
		// through getTime() > 0.
		TimeValue ret = new TimeValue();
		double sum = 0;
		double min = Double.MAX_VALUE;
		double max = Double.MIN_VALUE;
		for (TimeValue t : timeValues(from, to)) {
			sum = sum + t.getValue();
			if ( t.getValue() < min ) {
				min = t.getValue();
			}
			if ( t.getValue() > max ) {
				max = t.getValue();
			}
		}
		if ( min != Double.MAX_VALUE ) {
			ret.setValue(sum);
			ret.setCorrectedValue(sum);
			ret.setTime(to);
			ret.setMaxValue(max);
			ret.setMinValue(min);
		}
		return ret;
	}

	// Betriebsstunden: Perioden mit Wert ab dem Minimalwert zählen als Laufzeit
	private ArrayList<TimeValue> workingPeriodValues(long from, long to) {
		// Each period is turned into hours: a raw value at or above minValue gives period/3600,
		// e.g. 0.25 for 900 s, so summing gives running hours. Input comes from realTimeValues,
		// without factors.
		ArrayList<TimeValue> list = new ArrayList<TimeValue>();

		for (TimeValue t : realTimeValues(from, to)) {
			if ( t.getValue() >= getMinValue() ) {

				list.add(new TimeValue(t.getTime(), (double) getPeriod() / 3600.0));
			}
			else {
				list.add(new TimeValue(t.getTime(), 0.0));
			}

		}
		return list;
	}

	/**
	 * Merges all data sources into one series. Each source is read for its validity window clipped
	 * to the request; its timestamps are rounded by a TimeRounder for the source period, and
	 * values with the same rounded time are added, with sources whose isIn is false subtracted.
	 * The TreeMap keeps one entry per time in ascending order. maxTill starts at twice the current
	 * epoch milliseconds, above any real timestamp, and is lowered by the sources.
	 */
	public ArrayList<TimeValue> realTimeValues(long from, long to) {

		TreeMap<Long, TimeValue> map = new TreeMap<Long, TimeValue>();

		MPDataSource source = null;
		boolean greaterPeriod = false;

		long pFrom = from;
		long pTill = to;
		// Obergrenze für die gültigen Werte, wird durch die Quellen verkleinert
		long maxTill = System.currentTimeMillis() * 2;

		// With a shift, the request is moved back before reading and moveTime moves the values
		// forward again; e.g. difHour 1 reads the hour before and stamps it one hour later.
		if ( hasTimeDif() ) {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			c.setTimeInMillis(from);
			// Example: with difYear equal to the current year minus 2, the range is read two years
			// earlier.
			if(Math.abs(difYear)>2000) {
				c.add(Calendar.YEAR, -(year - difYear));
			}
			else {
				c.add(Calendar.YEAR, -difYear);
			}
			c.add(Calendar.MONTH, -difMonth);
			c.add(Calendar.WEEK_OF_YEAR, -difWeek);
			c.add(Calendar.DAY_OF_YEAR, -difDay);
			c.add(Calendar.HOUR_OF_DAY, -difHour);
			c.add(Calendar.MINUTE, -difMinute);
			pFrom = c.getTimeInMillis();

			c.setTimeInMillis(to);
			if(Math.abs(difYear)>2000) {
				c.add(Calendar.YEAR, -(year - difYear));
			}
			else {
				c.add(Calendar.YEAR, -difYear);
			}
			
			c.add(Calendar.MONTH, -difMonth);
			c.add(Calendar.WEEK_OF_YEAR, -difWeek);
			c.add(Calendar.DAY_OF_YEAR, -difDay);
			c.add(Calendar.HOUR_OF_DAY, -difHour);
			c.add(Calendar.MINUTE, -difMinute);
			pTill = c.getTimeInMillis();
		}
		try {
			TimeValue sum = null;
			double vn = 0.0;
			double vc = 0.0;
			long myFrom = 0;
			long myTill = 0;
			long time = 0;

			for (Iterator it = mpDataSources().iterator(); it.hasNext();) {
				source = (MPDataSource) it.next();
				// A source with a shorter period than the point leaves finer steps in the map, so
				// the merged list is regrouped to the point's period at the end.
				if ( source.getPeriod() < getPeriod() ) {
					greaterPeriod = true;
				}

				// Clips the read window to the source's validity.
				if ( source.getValidFrom() > from ) {
					myFrom = source.getValidFrom();
				}
				else {
					myFrom = pFrom;
				}
				if ( source.getValidTill() < pTill ) {
					myTill = source.getValidTill();
				}
				else {
					myTill = pTill;
				}

				TimeRounder tr = new TimeRounder(source.getPeriod());

				ArrayList<TimeValue> l = source.timeValues(myFrom, myTill);

				// maxTill ends as the smallest last timestamp among sources with data. A source
				// with no data that stays valid beyond its window sets maxTill to the window
				// start, so onlyTillValid then cuts everything after it.
				if ( l.size() > 0 ) {
					TimeValue last = l.get(l.size() - 1);
					if ( last.getTime() < maxTill ) {
						maxTill = last.getTime();
					}
				}
				else if ( source.getValidTill() > myTill ) {
					// Ohne Daten wird die Grenze vor den Start gesetzt
					maxTill = myFrom;
				}

				for (TimeValue v : l) {
					if ( source.isIn() ) {
						vn = v.getValue();
						vc = v.getCorrectedValue();
					}
					else {
						vn = -v.getValue();
						vc = -v.getCorrectedValue();
					}
					time = tr.round(v.getTime());
					Long o = new Long(time);
					sum = map.get(o);
					// The first source to reach a timestamp also supplies the meter count; later
					// sources only add value and corrected value.
					if ( sum == null ) {
						sum = new TimeValue(time, vn, 0, vc, 0);
						map.put(o, sum);
						sum.setMeterCount(v.getMeterCount());
					}
					else {
						sum.setValue(sum.getValue() + vn);
						sum.setCorrectedValue(sum.getCorrectedValue() + vc);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<TimeValue> list = new ArrayList<TimeValue>(map.values());
		TimeValue.sortByTime(list);

		ArrayList<TimeValue> ret = null;

		// Regrouping uses the shifted range pFrom..pTill, because the times are still unshifted at
		// this point; moveTime runs afterwards.
		if ( greaterPeriod ) {
			DataCollector c = new DataCollector(getPeriod(), list, canSum());
			ret = c.dataList(pFrom, pTill);
		}
		else {
			TimeValue.sortByTime(list);
			ret = list;
		}
		if ( hasTimeDif() ) {
			ret = moveTime(ret);
		}
		// Werte bis einschließlich dem From-Datum werden entfernt
		while ( ret.size() > 0 && ret.get(0).getTime() <= from ) {
			// This is consistent with monthValues, which also drops stamps at or before from, so a
			// value stamped exactly at from belongs to the period before the request.
			ret.remove(0);
		}

		if(isCheckValue()) {
			double min = getMinValue();
			double max = getMaxValue();
			for (TimeValue t : ret) {
				if(t.getValue()>max||t.getValue()<min) {
					t.setValue(0.0);
					t.setCorrectedValue(0.0);
				}
			}
		}
		// The trimming only runs with onlyTillValid set.
		if ( isOnlyTillValid() && ret.size() > 0 ) {
			while ( ret.size() > 0 && ret.get(ret.size() - 1).getTime() > maxTill ) {
				ret.remove(ret.size() - 1);
			}
		}
		return ret;
	}
	


	public ArrayList<TimeValue> moveTime(ArrayList<TimeValue> list) {
		// Shifts each value forward by the dif fields in place and keeps it only when its new time
		// is later than the previous value's. Values that land on the same time are dropped: a
		// one-month shift maps both the 30th and the 31st to the last day of a shorter month. The
		// year rule uses the current year read at the start.
		Calendar c = Calendar.getInstance();
		ArrayList<TimeValue> ret = new ArrayList<TimeValue>();
		TimeValue last = null;

		int year = c.get(Calendar.YEAR);
		for (TimeValue t : list) {
			c.setTimeInMillis(t.getTime());
			if(Math.abs(difYear)>2000) {
				c.add(Calendar.YEAR, year - difYear);
			}
			else {
				c.add(Calendar.YEAR, difYear);
			}
			
			c.add(Calendar.MONTH, difMonth);
			c.add(Calendar.WEEK_OF_YEAR, difWeek);
			c.add(Calendar.DAY_OF_YEAR, difDay);
			c.add(Calendar.HOUR_OF_DAY, difHour);
			c.add(Calendar.MINUTE, difMinute);
			t.setTime(c.getTimeInMillis());
			if ( last == null || last.getTime() < t.getTime() ) {
				ret.add(t);
			}
			last = t;
		}
		return ret;
	}

	public boolean hasTimeDif() {
		boolean ret = false;
		if ( difYear != 0 || difMonth != 0 || difWeek != 0 || difDay != 0 || difHour != 0
				|| difMinute != 0 ) {
			ret = true;
		}
		return ret;
	}

	/**
	 * The original amount is copied into sum before scaling, so callers get both the amount and
	 * the rate per hour.
	 */
	public ArrayList<TimeValue> powerTimeValues(long from, long to) {
		ArrayList<TimeValue> list = timeValues(from, to);
		double f = getPowerFactor();
		for (TimeValue t : list) {
			t.setSum(t.getValue());
			t.setCorrectedValue(t.getCorrectedValue() * f);
			t.setValue(t.getValue() * f);
		}
		return list;
	}

	/**
	 * For summable media at another output period, rates are averaged per output bucket.
	 * initStartTime gives the first bucket end; values accumulate until one reaches that end, then
	 * average, min, max and the amount (sum divided by the power factor) are emitted at the bucket
	 * end. Example: 900 s rates 8, 10, 12 and 10 into one hour give average 10 and amount 40/4 =
	 * 10. Non-summable media return the series at the requested period with sum equal to value.
	 */
	public synchronized ArrayList<TimeValue> powerTimeValues(int periodSeconds, long from, long to) {
		ArrayList<TimeValue> list, powerList;
		TimeValue v;
		Calendar c;
		if ( canSum() ) {
			if ( periodSeconds == getPeriod() ) {
				return powerTimeValues(from, to);
			}
			else {
				list = powerTimeValues(from, to);
				powerList = new ArrayList<TimeValue>();
				if ( list.size() > 0 ) {
					c = initStartTime(periodSeconds, list.get(0).getTime());
					v = null;
					double sum = 0.0, avg = 0.0;
					double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
					double count = 0;
					for (TimeValue t : list) {
						if ( t.getTime() >= list.get(0).getTime() ) {
							sum = sum + t.getCorrectedValue();
							if ( t.getCorrectedValue() < min ) {
								min = t.getCorrectedValue();
							}
							if ( t.getCorrectedValue() > max ) {
								max = t.getCorrectedValue();
							}
							count++;
							if ( t.getTime() >= c.getTimeInMillis() ) {
								avg = sum / count;
								v = new TimeValue(c.getTimeInMillis(), avg);
								v.setMinValue(min);
								v.setMaxValue(max);
								v.setSum(sum / getPowerFactor());
								sum = 0.0;
								avg = 0.0;
								min = Double.MAX_VALUE;
								max = -Double.MAX_VALUE;
								count = 0;

								stepTime(periodSeconds, c);
								powerList.add(v);
							}
						}
					}
					return powerList;
				}
				else {
					return powerList;
				}
			}
		}
		else {
			list = timeValues(periodSeconds, from, to);
			for (TimeValue v1 : list) {
				v1.setSum(v1.getValue());
			}
			return list;
		}
	}



	/**
	 * Returns the end of the output period containing time: for 15 minutes, 10:37 floors to 10:30
	 * and returns 10:45; for an hour it returns 11:00; for a month the first of the next month at
	 * the day start hour. Weeks use the Calendar's own first day of week. Other periods only have
	 * their milliseconds cleared.
	 */
	protected Calendar initStartTime(int periodSeconds, long time) {
		Calendar c = Calendar.getInstance();
		c.setTime(new java.util.Date(time));
		c.set(Calendar.MILLISECOND, 0);
		if ( periodSeconds == MONTH_PERIOD ) {
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, 1);
		}
		/* period weeks */
		else if ( periodSeconds == WEEK_PERIOD ) {
			c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.add(Calendar.WEEK_OF_YEAR, 1);
		}
		/* period days */
		else if ( periodSeconds == DAY_PERIOD ) {
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		/* period hours */
		else if ( periodSeconds == TWO_HOUR_PERIOD ) {
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.add(Calendar.HOUR_OF_DAY, 2);
		}
		else if ( periodSeconds == HOUR_PERIOD ) {
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.add(Calendar.HOUR_OF_DAY, 1);
		}
		/* period halfhours */
		else if ( periodSeconds == HALFHOUR_PERIOD ) {
			int s = c.get(Calendar.MINUTE);
			if ( s < 30 ) {
				c.set(Calendar.MINUTE, 0);
			}
			else {
				c.set(Calendar.MINUTE, 30);
			}
			c.set(Calendar.SECOND, 0);
			c.add(Calendar.SECOND, HALFHOUR_PERIOD);
		}
		/* period 5 Minutes */
		else if ( periodSeconds == FIVE_MINUTE_PERIOD ) {
			int s = c.get(Calendar.MINUTE);
			s = s - (s % 5);
			c.set(Calendar.MINUTE, s);
			c.set(Calendar.SECOND, 0);
			c.add(Calendar.MINUTE, 5);
		}
		else if ( periodSeconds == MINUTE_PERIOD ) {
			c.set(Calendar.SECOND, 0);
			c.add(Calendar.MINUTE, 1);
		}
		else if ( periodSeconds == DEFAULT_PERIOD ) {
			int s = c.get(Calendar.MINUTE);
			if ( s < 15 ) {
				c.set(Calendar.MINUTE, 0);
			}
			else if ( s < 30 ) {
				c.set(Calendar.MINUTE, 15);
			}
			else if ( s < 45 ) {
				c.set(Calendar.MINUTE, 30);
			}
			else {
				c.set(Calendar.MINUTE, 45);
			}
			c.set(Calendar.SECOND, 0);
			c.add(Calendar.SECOND, DEFAULT_PERIOD);
		}
		return c;
	}

	/**
	 * Adds the plain value of every priced entry whose tariff type matches.
	 */
	public double getTariffSum(Contract contract, int tariffType, long from, long to)
			throws Exception {
		double sum = 0;
		for (HTNTTimeValue tv : tariffTimeValues(contract, from, to)) {
			if ( tv.getTariffType() == tariffType ) {
				sum = sum + tv.getValue();
			}
		}
		return sum;
	}

	public ArrayList<HTNTTimeValue> tariffTimeValues(Contract contract, int tariffType, long from,
			long to) throws Exception {
		ArrayList<HTNTTimeValue> list = new ArrayList<HTNTTimeValue>();
		for (HTNTTimeValue tv : tariffTimeValues(contract, from, to)) {
			if ( tv.getTariffType() == tariffType ) {
				list.add(tv);
			}
		}
		return list;
	}

	/**
	 * Groups the priced values with HTNTDataCollector over from..to and stamps every group with
	 * the contract's tax.
	 */
	public ArrayList<HTNTValue> htntValues(Contract contract, int period, long from, long to) throws Exception {

		ArrayList<HTNTTimeValue> list = tariffTimeValues(contract, from, to);
		HTNTDataCollector c = new HTNTDataCollector(period, list);
		if ( period == MONTH_PERIOD ) {
			Calendar ca = Calendar.getInstance();
			ca.setTimeInMillis(to);
			if ( ca.get(Calendar.DAY_OF_MONTH) > 1 ) {
				ca.add(Calendar.MONTH, 1);
				ca.set(Calendar.DAY_OF_MONTH, 1);
			}
		}
		else if ( period == WEEK_PERIOD ) {
			Calendar ca = Calendar.getInstance();
			ca.setTimeInMillis(to);
			if ( ca.get(Calendar.DAY_OF_WEEK) > 1 ) {
				ca.add(Calendar.WEEK_OF_YEAR, 1);
				ca.set(Calendar.DAY_OF_WEEK, 1);
			}
		}
		ArrayList<HTNTValue> htntList = c.dataList(from, to);
		for (HTNTValue v : htntList) {
			v.setTax(contract.getTax());
		}
		return htntList;
	}

	/**
	 * For each tariff day part the native series of that part is read; every value gets the part's
	 * tariff type and day type, cost is the unit price PriceFinder gives for that type and time,
	 * and price is value × cost. Example: 3 units at 0.25 give a price of 0.75.
	 */
	public ArrayList<HTNTTimeValue> tariffTimeValues(Contract contract, long from, long to)
			throws Exception {

		ArrayList<HTNTTimeValue> list = new ArrayList<HTNTTimeValue>();
		PriceFinder priceFinder = new PriceFinder(contract, from, to);
		HTNTTimeValue htntV = null;
		double cost = 0;
		for (TariffDayPart part : tariffDayParts(contract, from, to)) {
			for (TimeValue tv : timeValues(part.getFrom(), part.getTill())) {
				htntV = new HTNTTimeValue(tv);
				htntV.setTariffType(part.getTariffType());
				htntV.setDayType(part.getDayType());
				cost = priceFinder.getPriceValue(part.getTariffType(), tv.getTime());
				htntV.setCost(cost);
				htntV.setPrice(tv.getValue() * cost);

				list.add(htntV);
			}
		}
		return list;
	}

	public int getSecFrom(long time) {
		int secFrom = 0;
		Thread.dumpStack();
		return secFrom;

	}

	/**
	 * Walks the contract's tariff links in list order, clipping each to the remaining window;
	 * after a link produced parts the window starts at its end and the end resets to `to`.
	 * Example: request 0–100 with links 0–40 and 40–100 gives parts for 0–40 then 40–100. A
	 * contract of type 1 gets one part over the whole range.
	 */
	public ArrayList<TariffDayPart> tariffDayParts(Contract contract, long from, long to) {
		ArrayList<TariffDayPart> list = new ArrayList<TariffDayPart>();
		try {
			if ( contract.getType() != 1 ) {
				ContractTariffRel contractTariffRel = null;
				Iterator<ContractTariffRel> itT = null;
				long myFrom = from;
				long myTill = to;
				itT = contract.contractTariffRels().iterator();

				while ( itT.hasNext() && myFrom < myTill ) {
					contractTariffRel = itT.next();

					if ( contractTariffRel.getValidFrom() > myFrom ) {
						myFrom = contractTariffRel.getValidFrom();
					}
					if ( contractTariffRel.getValidTill() < myTill ) {
						myTill = contractTariffRel.getValidTill();
					}
					if ( myFrom < myTill ) {
						list.addAll(contractTariffRel.tariffDayParts(myFrom, myTill));
						myFrom = myTill;
					}
					myTill = to;
				}
			}
			else {
				list.add(new TariffDayPart(from, to, 0, 1));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}


	
	
	/**
	 * Same walk as the contract version, but asks each link only for parts of dayType, and myFrom
	 * is set to the clipped end after every link, whether it produced parts or not.
	 */
	public ArrayList<TariffDayPart> tariffDayParts(MPContractRel mpContractRel, int dayType,long from, long to) {
		ArrayList<TariffDayPart> list = new ArrayList<TariffDayPart>();
		try {
			Contract contract=mpContractRel.getContract();
			if ( contract.getType() != 1 ) {
				ContractTariffRel contractTariffRel = null;
				Iterator<ContractTariffRel> itT = null;
				long myFrom = from;
				long myTill = to;
				itT = contract.contractTariffRels().iterator();

				while ( itT.hasNext() && myFrom < myTill ) {
					contractTariffRel = itT.next();

					if ( contractTariffRel.getValidFrom() > myFrom ) {
						myFrom = contractTariffRel.getValidFrom();
					}
					if ( contractTariffRel.getValidTill() < myTill ) {
						myTill = contractTariffRel.getValidTill();
					}
					if ( myFrom < myTill ) {
						list.addAll(contractTariffRel.tariffDayParts(dayType,myFrom, myTill));
					}
					myFrom = myTill;
					myTill = to;
				}
			}
			else {
				list.add(new TariffDayPart(from, to, 0, 1));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Only data sources valid at this moment count; the first one with a channel that reports a
	 * nonzero time decides, and 0 is returned when there is none. getFirstTimestamp below follows
	 * the same rule.
	 */
	public long getLastTimestamp() {
		MPDataSource m;
		long ret = 0;
		try {
			for (Iterator it = mpDataSources().iterator(); it.hasNext();) {
				m = (MPDataSource) it.next();
				if ( m.getValidFrom() <= System.currentTimeMillis()
						&& m.getValidTill() >= System.currentTimeMillis() ) {
					if ( ret == 0 && m.getChannel() != null ) {
						ret = m.getChannel().getLastTimeStamp();
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public long getFirstTimestamp() {
		MPDataSource m;
		long ret = 0;
		try {
			for (Iterator it = mpDataSources().iterator(); it.hasNext();) {
				m = (MPDataSource) it.next();
				if ( m.getValidFrom() <= System.currentTimeMillis()
						&& m.getValidTill() >= System.currentTimeMillis() ) {
					if ( ret == 0 && m.getChannel() != null ) {
						ret = m.getChannel().getFirstTimeStamp();
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}



	/**
	 * Splits the range over the point's contract links in list order, each clipped to its
	 * validity, and concatenates their grouped values; after a link is used the next window starts
	 * at its end. Without links the medium's default contract covers the whole range.
	 */
	public ArrayList<HTNTValue> htntValues(int period, long from, long to) throws Exception {
		ArrayList<HTNTValue> list = new ArrayList<HTNTValue>();
		long myFrom = from;
		long myTill = to;
		DBObjectList<MPContractRel> l = mpContractRels();
		if ( l.size() > 0 ) {
			for (MPContractRel mpContractRel : l) {
				if ( mpContractRel.getValidFrom() > myFrom ) {
					myFrom = mpContractRel.getValidFrom();
				}
				if ( mpContractRel.getValidTill() < myTill ) {
					myTill = mpContractRel.getValidTill();
				}
				if ( myFrom < myTill ) {
					list.addAll(htntValues(mpContractRel.getContract(), period, myFrom, myTill));
					myFrom = myTill;
				}
				myTill = to;
			}
		}
		else {
			list.addAll(htntValues(getMedium().getDefaultContract(), period, myFrom, myTill));
		}
		return list;
	}

	/**
	 * Gross cost per group: (price HT + price NT) × (1 + tax/100), e.g. 80 + 20 at tax 19 gives
	 * 119.
	 */
	public ArrayList<CostValue> simpleCostValues(int period, long from, long to) throws Exception {
		ArrayList<CostValue> valueList = new ArrayList<CostValue>();
		CostValue v = null;
		double p = 0.0;
		for (HTNTValue htv : htntValues(period, from, to)) {
			p = (htv.getPriceHT() + htv.getPriceNT()) * (1.0 + htv.getTax() / 100.0);
			v = new CostValue(htv.getTime(), p);
			valueList.add(v);
		}
		return valueList;
	}

	/**
	 * Reads one period on each side of time and returns the last value stamped at or before it, or
	 * null. With 900 s and time 10:07 the window is 9:52–10:22 and the 10:00 value is returned.
	 */
	public TimeValue getAt(long time) {
		TimeValue tv = null;
		ArrayList<TimeValue> list = timeValues(time - getPeriod() * 1000L, time + getPeriod() * 1000L);
		for (TimeValue t : list) {
			if ( t.getTime() <= time ) {
				tv = t;
			}
		}
		return tv;
	}

	/**
	 * Returns the count largest values, sorted by value descending, each with correctedValue
	 * replaced by value × power factor; a count of zero or less gives an empty list. The objects
	 * are those of the fetched series, changed in place.
	 */
	public ArrayList<TimeValue> peaks(long from, long to, int count) {
		ArrayList<TimeValue> list = timeValues(from, to);
		TimeValue.sortByValueDesc(list);
		ArrayList<TimeValue> ret = new ArrayList<TimeValue>();
		int i = 0;
		for (TimeValue t : list) {
			if ( i++ >= count ) {
				break;
			}
			t.setCorrectedValue(t.getValue() * getPowerFactor());
			ret.add(t);
		}
		return ret;
	}

	/**
	 * One entry per day. The value holds the day's minimum and the correctedValue its maximum. The
	 * time carries the date, hour and minute of the maximum, or the day start when the day has no
	 * values. The loop runs at least once even when "from" is not before "to".
	 */
	public ArrayList<TimeValue> peakValues(int periodSeconds, long from, long to) {
		ArrayList<TimeValue> list = new ArrayList<TimeValue>();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(from);
		c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long myFrom = c.getTimeInMillis();
		long myTill = 0;
		ArrayList<TimeValue> dayList = null;
		TimeValue t = null;
		double min = 0.0;
		double max = 0.0;
		Calendar time = Calendar.getInstance();
		Calendar ctmp = Calendar.getInstance();

		do {
			c.add(Calendar.DAY_OF_YEAR, 1);
			myTill = c.getTimeInMillis();
			dayList = timeValues(myFrom, myTill);
			if ( dayList.size() > 0 ) {
				min = dayList.get(0).getCorrectedValue();
				// Starting the maximum one below the first value makes that first value count as a
				// new maximum, so the time of the peak is set even when all values are equal.
				max = dayList.get(0).getCorrectedValue() - 1;
			}
			else {
				min = 0.0;
				max = 0.0;
			}
			time.setTimeInMillis(myFrom);
			for (TimeValue tv : dayList) {
				if ( tv.getCorrectedValue() > max ) {
					ctmp.setTimeInMillis(tv.getTime());
					time.set(ctmp.get(Calendar.YEAR), ctmp.get(Calendar.MONTH), ctmp.get(Calendar.DATE));
					time.set(Calendar.HOUR_OF_DAY, ctmp.get(Calendar.HOUR_OF_DAY));
					time.set(Calendar.MINUTE, ctmp.get(Calendar.MINUTE));
					max = tv.getCorrectedValue();
				}

				if ( tv.getCorrectedValue() < min ) {
					min = tv.getCorrectedValue();
				}
			}
			t = new TimeValue(time.getTimeInMillis(), min, 0, max, 0);
			list.add(t);
			myFrom = myTill;
		}
		while ( myFrom < to );
		return list;
	}
	/**
	 * Native periods shorter than a month get daily statistics; monthly or longer data is passed
	 * through with one entry per value.
	 */
	public ArrayList<DayValue> peakValues(long from, long to) {
		if(getPeriod()<MONTH_PERIOD) {
			return peakValuesDefault(from,to);
		}
		else {
			return peakValuesMonth(from,to);
		}
	}
	
	/**
	 * Same day loop as peakValues, but returns DayValue with the count, min and max as rates (×
	 * power factor), sum as a plain amount and average as a rate. Example with 900 s data: 96
	 * values summing 240 give average 2.5, reported as 10 per hour.
	 */
	public ArrayList<DayValue> peakValuesDefault(long from, long to) {
		ArrayList<DayValue> list = new ArrayList<DayValue>();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(from);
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
		double factor = getPowerFactor();
		Calendar time = Calendar.getInstance();
		Calendar ctmp = Calendar.getInstance();
		do {
			c.add(Calendar.DAY_OF_YEAR, 1);
			myTill = c.getTimeInMillis();
			dayList = timeValues(myFrom, myTill);
			if ( dayList.size() > 0 ) {
				min = dayList.get(0).getCorrectedValue();
				max = dayList.get(0).getCorrectedValue() - 1;
			}
			else {
				min = 0.0;
				max = 0.0;
			}
			time.setTimeInMillis(myFrom);
			sum = 0.0;
			avg = 0.0;
			for (TimeValue tv : dayList) {
				if ( tv.getCorrectedValue() > max ) {
					ctmp.setTimeInMillis(tv.getTime());
					time.set(ctmp.get(Calendar.YEAR), ctmp.get(Calendar.MONTH), ctmp.get(Calendar.DATE));
					time.set(Calendar.HOUR_OF_DAY, ctmp.get(Calendar.HOUR_OF_DAY));
					time.set(Calendar.MINUTE, ctmp.get(Calendar.MINUTE));
					max = tv.getCorrectedValue();
				}

				if ( tv.getCorrectedValue() < min ) {
					min = tv.getCorrectedValue();
				}
				sum = sum + tv.getCorrectedValue();
			}
			if ( dayList.size() > 0 )
				avg = sum / (double) dayList.size();
			t = new DayValue(time.getTimeInMillis(), dayList.size(), min * factor, max * factor, sum, avg * factor);
			list.add(t);
			myFrom = myTill;
		}
		while ( myFrom < to );
		return list;
	}


	private ArrayList<DayValue> peakValuesMonth(long from, long to) {
		ArrayList<DayValue> list = new ArrayList<DayValue>();
		DayValue t = null;
		for (TimeValue tv : timeValues(from, to)) {
			t = new DayValue(tv.getTime(), 1, tv.getValue(), tv.getValue(), tv.getValue(),
					tv.getValue());
			list.add(t);
		}
		return list;
	}

	
	
	/**
	 * Monthly variant: from is moved to its day start hour and the loop steps one Calendar month
	 * at a time from there. A month is emitted only when it has values and the time of its maximum
	 * is not after to. For media that cannot sum, the sum field carries the average rate instead
	 * of the amount.
	 */
	public ArrayList<MonatsWert> monthPeakValues(long from, long to) {
		ArrayList<MonatsWert> list = new ArrayList<MonatsWert>();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(to);
		c.set(Calendar.MILLISECOND, 0);
		to=c.getTimeInMillis();
		c.setTimeInMillis(from);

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
			if ( dayList.size() > 0 ) {
				// Seeding min one above and max one below the first value makes the first value
				// set both, and with them the peak time.
				min = dayList.get(0).getCorrectedValue() + 1;
				max = dayList.get(0).getCorrectedValue() - 1;
			}
			else {
				min = 0.0;
				max = 0.0;
			}
			time.setTimeInMillis(myFrom);
			sum = 0.0;
			avg = 0.0;
			for (TimeValue tv : dayList) {
				if ( tv.getCorrectedValue() > max ) {
					ctmp.setTimeInMillis(tv.getTime());
					time.set(ctmp.get(Calendar.YEAR), ctmp.get(Calendar.MONTH), ctmp.get(Calendar.DATE));
					time.set(Calendar.HOUR_OF_DAY, ctmp.get(Calendar.HOUR_OF_DAY));
					time.set(Calendar.MINUTE, ctmp.get(Calendar.MINUTE));
					max = tv.getCorrectedValue();
				}

				if ( tv.getCorrectedValue() < min ) {
					min = tv.getCorrectedValue();
				}
				sum = sum + tv.getCorrectedValue();
			}
			if ( dayList.size() > 0 )
				avg = sum / (double) dayList.size();
			if ( time.getTimeInMillis() <= to && dayList.size() > 0 ) {
				if(canSum()) {
					t = new MonatsWert(time.getTimeInMillis(), dayList.size(), min * factor, max * factor, sum, avg * factor);
				}
				else {
					t = new MonatsWert(time.getTimeInMillis(), dayList.size(), min * factor, max * factor, avg * factor,avg*factor);
				}
				list.add(t);
			}
			myFrom = myTill;
		}
		while ( myFrom < to );
		return list;
	}

	public DBObjectList<Address> relAddresses() throws Exception {
		return Address.getAllRel(this);
	}

	public DBObjectList<ClearingPoint> relClearingPoints() throws Exception {
		return ClearingPoint.getAllRel(this);
	}

	public DBObjectList<Structure> relStructures() throws Exception {
		return Structure.getAllRel(this);
	}

	public DBObjectList<MeasurePos> relMeasurePoss() throws Exception {
		return getAllRel(this);
	}

	/**
	 * Concatenates clearing points, addresses and structures that refer to this point, in that
	 * order.
	 */
	public DBObjectList<DBObject> relObjects() throws Exception {
		DBObjectList<DBObject> list = new DBObjectList<DBObject>();
		list.addAll(ClearingPoint.getAllRel(this));
		list.addAll(Address.getAllRel(this));
		list.addAll(Structure.getAllRel(this));
		return list;
	}

	public void reload() throws Exception {
		// The factor and time-range lists are not cleared here and keep their loaded contents.
		mpDataSourceList = null;
		mpContractRelList = null;
		objectInfoList = null;
		super.reload();
	}

	/**
	 * Tariff type 1 goes to the HT sums and any other type to NT. Quantities and prices are added
	 * per side, while cost keeps the unit price of the last entry seen on that side; null is
	 * returned when there are no entries.
	 */
	public HTNTValue getHTNTValue(Contract contract, long from, long to) throws Exception {
		HTNTValue htntValue = null;
		double sumHT = 0.0, sumNT = 0.0, priceHT = 0.0, priceNT = 0.0;
		double costHT = 0.0, costNT = 0.0;
        
		ArrayList<HTNTTimeValue> list=tariffTimeValues(contract, from, to);
		if(list.size()>0) {
			for(HTNTTimeValue v:list) {
				if(v.getTariffType()==1) {
					sumHT=sumHT+v.getValue();
					priceHT=priceHT+v.getPrice();
					costHT=v.getCost();
				}
				else {
					sumNT=sumNT+v.getValue();
					priceNT=priceNT+v.getPrice();
					costNT=v.getCost();
				}
					
			}
			htntValue = new HTNTValue(from, to, sumHT, sumNT, priceHT, priceNT, costHT, costNT);
			
			return htntValue;
		}
		return htntValue;
	}

	public boolean canAvg() {
		if(getMedium()!=null) {
			return getMedium().canAvg();
		}
		else {
			return false;
		}
	}

	/**
	 * Liefert den Verrechnungsfaktor.
	 * 
	 * @return double Faktor
	 */
	public double getFactorBilling() {
		return factorBilling;
	}

	/**
	 * Setzt den Verrechnungsfaktor.
	 * 
	 * @param factorBilling
	 *            double Faktor
	 */
	public void setFactorBilling(double factorBilling) {
		// Assigns directly without the set helper used by the persisted fields.
		this.factorBilling = factorBilling;
	}

	/**
	 * Moves c forward by one period using Calendar fields, so months and years follow the calendar
	 * rather than the 30- and 360-day constants. FREE_PERIOD and QUARTER_PERIOD are not listed and
	 * leave c unchanged.
	 */
	public static synchronized void stepTime(int p, Calendar c) {
		if ( p == YEAR_PERIOD ) {
			c.add(Calendar.YEAR, 1);
		}
		else if ( p == MONTH_PERIOD ) {
			c.add(Calendar.MONTH, 1);
		}
		else if ( p == WEEK_PERIOD ) {
			c.add(Calendar.WEEK_OF_YEAR, 1);
		}
		else if ( p == TWO_DAY_PERIOD ) {
			c.add(Calendar.DAY_OF_YEAR, 2);
		}
		else if ( p == DAY_PERIOD ) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		else if ( p == EIGHT_HOUR_PERIOD ) {
			c.add(Calendar.HOUR_OF_DAY, 8);
		}
		else if ( p == FOUR_HOUR_PERIOD ) {
			c.add(Calendar.HOUR_OF_DAY, 4);
		}
		else if ( p == TWO_HOUR_PERIOD ) {
			c.add(Calendar.HOUR_OF_DAY, 2);
		}
		else if ( p == HOUR_PERIOD ) {
			c.add(Calendar.HOUR_OF_DAY, 1);
		}

		else if ( p == HALFHOUR_PERIOD ) {
			c.add(Calendar.MINUTE, 30);
		}
		else if ( p == DEFAULT_PERIOD ) {
			c.add(Calendar.MINUTE, 15);
		}
		else if ( p == FIVE_MINUTE_PERIOD ) {
			c.add(Calendar.MINUTE, 5);
		}
		else if ( p == MINUTE_PERIOD ) {
			c.add(Calendar.MINUTE, 1);
		}

	}

	/**
	 * Mirror of stepTime moving backward, with the same list of handled periods.
	 */
	public static synchronized void stepTimeBack(int p, Calendar c) {
		if ( p == YEAR_PERIOD ) {
			c.add(Calendar.YEAR, -1);
		}
		else if ( p == MONTH_PERIOD ) {
			c.add(Calendar.MONTH, -1);
		}
		else if ( p == WEEK_PERIOD ) {
			c.add(Calendar.WEEK_OF_YEAR, -1);
		}
		else if ( p == TWO_DAY_PERIOD ) {
			c.add(Calendar.DAY_OF_YEAR, -2);
		}
		else if ( p == DAY_PERIOD ) {
			c.add(Calendar.DAY_OF_YEAR, -1);
		}
		else if ( p == EIGHT_HOUR_PERIOD ) {
			c.add(Calendar.HOUR_OF_DAY, -8);
		}
		else if ( p == FOUR_HOUR_PERIOD ) {
			c.add(Calendar.HOUR_OF_DAY, -4);
		}
		else if ( p == TWO_HOUR_PERIOD ) {
			c.add(Calendar.HOUR_OF_DAY, -2);
		}
		else if ( p == HOUR_PERIOD ) {
			c.add(Calendar.HOUR_OF_DAY, -1);
		}

		else if ( p == HALFHOUR_PERIOD ) {
			c.add(Calendar.MINUTE, -30);
		}
		else if ( p == DEFAULT_PERIOD ) {
			c.add(Calendar.MINUTE, -15);
		}
		else if ( p == FIVE_MINUTE_PERIOD ) {
			c.add(Calendar.MINUTE, -5);
		}
		else if ( p == MINUTE_PERIOD ) {
			c.add(Calendar.MINUTE, -1);
		}

	}

	// Lädt die Prognosewerte
	public ArrayList<TimeValue> prognoseValues(boolean pPowerValue, long pValidFrom, long pValidTill) {
		// Prognosis comes from CalcPrognose with the point's curve and native period; pValidTill
		// is passed both to the constructor and to calcValues.
		ArrayList<TimeValue> progValueList = null;
		CalcPrognose calcPrognose = new CalcPrognose(getCurve(), this, pValidTill);
		progValueList = calcPrognose.calcValues(pPowerValue, getPeriod(), pValidFrom, pValidTill);
		return progValueList;
	}

	/**
	 * True when the channel is used directly by a data source, anywhere below a source point
	 * (checked recursively), or in a formula of a data source. The inner break only leaves the
	 * formula loop, but once ret is true nothing resets it.
	 */
	public boolean containsChannel(Channel c) throws Exception {
		boolean ret = false;
		for (MPDataSource s : mpDataSources()) {
			if ( s.getChannel() != null && s.getChannel().equals(c) ) {
				ret = true;
				break;
			}
			if ( s.getSourceMeasurePos() != null && s.getSourceMeasurePos().containsChannel(c) ) {
				ret = true;
				break;
			}
			// Formeln
			for (MPFormula mp : s.mpFormulas()) {
				if ( mp.getChannel() != null && mp.getChannel().equals(c) ) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Same three checks as containsChannel, comparing each channel's device.
	 */
	public boolean containsDevice(Device d) throws Exception {
		boolean ret = false;
		for (MPDataSource s : mpDataSources()) {
			if ( s.getChannel() != null && s.getChannel().getDevice().equals(d) ) {
				ret = true;
				break;
			}
			if ( s.getSourceMeasurePos() != null && s.getSourceMeasurePos().containsDevice(d) ) {
				ret = true;
				break;
			}
			// Formeln
			for (MPFormula mp : s.mpFormulas()) {
				if ( mp.getChannel() != null && mp.getChannel().getDevice().equals(d) ) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Also asks each data source itself through its own containsMeasurePos, in addition to the
	 * direct and recursive source-point checks.
	 */
	public boolean containsMeasurePos(MeasurePos m) throws Exception {
		boolean ret = false;

		for (MPDataSource s : mpDataSources()) {
			if ( s.getSourceMeasurePos() != null && s.getSourceMeasurePos().equals(m) ) {
				ret = true;
				break;
			}
			if ( s.getSourceMeasurePos() != null && s.getSourceMeasurePos().containsMeasurePos(m) ) {
				ret = true;
				break;
			}
			if ( s.containsMeasurePos(m) ) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	public boolean hasSourceMeasurePos() throws Exception {
		boolean ret = false;
		for (MPDataSource s : mpDataSources()) {
			if ( s.getSourceMeasurePos() != null ) {
				ret = true;
				break;
			}

		}
		return ret;
	}

	// Formeln können auch Messstellen enthalten
	public boolean hasFormulaMeasurePos() throws Exception {
		boolean ret = false;
		for (MPDataSource s : mpDataSources()) {

			for (MPFormula mf : s.mpFormulas()) {
				if ( mf.getMeasurePos() != null ) {
					ret = true;
					break;
				}
			}

		}
		return ret;
	}

	/**
	 * Reads from one month ago until 10 seconds past now and returns the newest entry, or null
	 * when there is none.
	 */
	public TimeValue getLastValue() throws Exception {
		TimeValue t = null;
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);

		ArrayList<TimeValue> l = timeValues(c.getTimeInMillis(), System.currentTimeMillis() + 10000);
		if ( l.size() > 0 ) {
			return l.get(l.size() - 1);
		}
		return t;
	}

	public boolean isInBilling() {
		return isInBilling;
	}

	public void setIsInBilling(boolean isInBilling) {
		this.isInBilling = isInBilling;
	}

	// Kopiert die einfachen Attribute per Reflection in eine neue Instanz der Ziel-Factory
	public MeasurePos copy(DBFactory targetFactory) throws Exception {
		// Only fields declared in this class are considered, and only when their current value is
		// a String, boxed number, Boolean, BigDecimal or byte array. Primitive fields come back
		// boxed from Field.get and are copied; null fields, linked objects and child lists are
		// not. Link IDs are copied as plain numbers.
		MeasurePos ret = new MeasurePos(targetFactory);
		super.copy(ret, targetFactory);
		Field f[] = MeasurePos.class.getDeclaredFields();
		Object o = null;
		for (int i = 0; i < f.length; i++) {
			if ( !Modifier.isStatic(f[i].getModifiers()) ) {
				o = f[i].get(this);
				if ( (o instanceof String) || (o instanceof Integer) || (o instanceof Long)
						|| (o instanceof Boolean) || (o instanceof BigDecimal)
						|| (o instanceof Double) || (o instanceof Float) 
						|| (o instanceof byte[]) ) {
					f[i].set(ret, o);
				}
			}
		}
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}

	public String getTempNameInReport() {
		if ( tempNameInReport == null || tempNameInReport.trim().length() == 0 ) {
			tempNameInReport = getName();
		}

		return tempNameInReport;
	}

	public void setTempNameInReport(String pStromReportDescription) {
		this.tempNameInReport = pStromReportDescription;
	}

	/**
	 * Periods without a label here, such as HALFHOUR_PERIOD or QUARTER_PERIOD, return an empty
	 * string.
	 */
	public static synchronized String getPeriodName(int p) {
		String intervall = "";
		if ( p == FREE_PERIOD ) {
			intervall = "Freie Periode";
		}
		else if ( p == MINUTE_PERIOD ) {
			intervall = "1 Minute";
		}
		else if ( p == FIVE_MINUTE_PERIOD ) {
			intervall = "5 Minuten";
		}
		else if ( p == DEFAULT_PERIOD ) {
			intervall = "15 Minuten";
		}
		else if ( p == HOUR_PERIOD ) {
			intervall = "Stunde";
		}
		else if ( p == TWO_HOUR_PERIOD ) {
			intervall = "Zwei Stunden";
		}
		else if ( p == DAY_PERIOD ) {
			intervall = "Tag";
		}
		else if ( p == WEEK_PERIOD ) {
			intervall = "Woche";
		}
		else if ( p == MONTH_PERIOD ) {
			intervall = "Monat";
		}
		else if ( p == YEAR_PERIOD ) {
			intervall = "Jahr";
		}
		return intervall;
	}

	/**
	 * Liefert die Geräte der Kanäle, Quellmessstellen und Formeln dieser Messstelle.
	 * 
	 * @return DBObjectList<Device>
	 * @throws Exception
	 */
	public DBObjectList<Device> sourceDevices() throws Exception { 
		// Collects devices without duplicates. A data source with a channel does not look into a
		// source point, and formula channels are added for every data source.
		DBObjectList<Device> list=new DBObjectList<Device>();
		for(MPDataSource s:mpDataSources()) {
			if(s.getChannel()!=null) {
				if(!list.contains(s.getChannel().getDevice())) {
					list.add(s.getChannel().getDevice());
				}
			}
			// eine Messstelle, die auf sich selbst verweist, würde endlos laufen
			else if(s.getSourceMeasurePos()!=null&&!s.getSourceMeasurePos().equals(this)) {
				list.addAllDistinct(s.getSourceMeasurePos().sourceDevices());
			}
			if(s.mpFormulas()!=null&&s.mpFormulas().size()>0){
				for (MPFormula o : s.mpFormulas()) { 
					if ( o.getChannel()!=null&& !list.contains(o.getChannel().getDevice() )) {
						list.add(o.getChannel().getDevice() );
					}
				}
			}
		}
		return list;
	}
	
	
	/**
	 * Liefert die Kanäle der Datenquellen, Quellmessstellen und Formeln dieser Messstelle.
	 * 
	 * @return DBObjectList<Channel>
	 * @throws Exception
	 */
	public DBObjectList<Channel> sourceChannels() throws Exception{ 
		// Same walk as sourceDevices, collecting the channels themselves.
		DBObjectList<Channel> list=new DBObjectList<Channel>();
		for(MPDataSource s:mpDataSources()) {
			if(s.getChannel()!=null) {
				if(!list.contains(s.getChannel())) {
					list.add(s.getChannel());
				}
			}
			// eine Messstelle, die auf sich selbst verweist, würde endlos laufen
			else if(s.getSourceMeasurePos()!=null&&!s.getSourceMeasurePos().equals(this)) {
				list.addAllDistinct(s.getSourceMeasurePos().sourceChannels());
			}
			if(s.mpFormulas()!=null&&s.mpFormulas().size()>0){
				for (MPFormula o : s.mpFormulas()) {
					if ( o.getChannel()!=null&&!list.contains(o.getChannel() )) {
						list.add(o.getChannel());
					}
				}
			}
		}
		return list;
	}
	
	/**initialisiert das aktuelle Objekt mit den Daten 
     * des JSONObject j
     * @param j    JSONObject
     */
    public void init(JSONObject j) {
    	// Unlike init(ResultSet), this also reads factorbilling, isinbilling and tempnameinreport.
    	// An exception stops reading at the failing key, so fields after it keep their previous
    	// values.
    	try {
    		setStoreActionNotChecked(j.getIntNull("storeaction"));
        	id=j.getLong("id");
        	name=j.getString("name");
        	description=j.getString("description");
        	timeStamp=j.getDate("timestamp").getTime();
        	dbUserID=j.getLongNull("dbuserid");
        	
        	netID = j.getLongNull("netid");

    		isIn = j.getBooleanNull("isin");
    		period = j.getIntNull("period");
    		type = j.getIntNull("type");
    		minValue = j.getDoubleNull("minvalue");
    		maxValue = j.getDoubleNull("maxvalue");
    		storageMax = j.getDoubleNull("storagemax");

    		
    		mediumID = j.getLongNull("mediumid");

    		difYear = j.getIntNull("difyear");
    		difMonth = j.getIntNull("difmonth");
    		difWeek = j.getIntNull("difweek");
    		difDay = j.getIntNull("difday");
    		difHour = j.getIntNull("difhour");
    		difMinute = j.getIntNull("difminute");

    		addressID = j.getLongNull("addressid");

    		structureID = j.getLongNull("structureid");
    		curveID = j.getLongNull("curveid");
    		factorBilling=j.getDoubleNull("factorbilling");
    		isInBilling = j.getBooleanNull("isinbilling");
        
    		measureTypeID = j.getLongNull("measuretypeid");
    		tempNameInReport=j.getStringNull("tempnameinreport");
    		importName = j.getStringNull("importname");
    		cacheFrom = j.getLongNull("cachefrom");
    		cacheTill = j.getLongNull("cachetill");

    		cacheState = j.getIntNull("cachestate");
        
        	isWorkingPeriod = j.getBooleanNull("isworkingperiod");
        	isMeterCount = j.getBooleanNull("ismetercount");

        	checkValue = j.getBooleanNull("checkvalue");
        	factorGroupID = j.getLongNull("factorgroupid");

        	minMonthDate = j.getLongNull("minmonthdate");
        	maxMonthDate = j.getLongNull("maxmonthdate");
        	lastMonthUpdate = j.getLongNull("lastmonthupdate");
        	useTimeRange = j.getBooleanNull("usetimerange");
        	color=j.getStringNull("color");
        	subUnit=j.getStringNull("subunit");
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
	public JSONObject getJSON() {
		JSONObject j=new JSONObject();
		try {
			// Key names match those read by init(JSONObject). Link IDs go through readID,
			// timestamp is written as a Date, while the cache bounds and the month bookkeeping are
			// written as millisecond numbers.
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			j.put("dbuserid", readID(owner,dbUserID));
			j.put("netid", readID(iNet,netID));
			j.put("isin", isIn);
			j.put("period", getPeriod());
			j.put("type", getType());
			j.put("minvalue", getMinValue());
			j.put("maxvalue", getMaxValue());
			j.put("mediumid", readID(iMedium,mediumID));
			

    		j.put("difyear", getDifYear());
    		j.put("difmonth", getDifMonth());
    		j.put("difweek", getDifWeek());
    		j.put("difday", getDifDay());
    		j.put("difhour", getDifHour());
    		j.put("difminute",getDifMinute());

    		j.put("addressid",readID(iAddress,addressID));

    		j.put("structureid",readID(iStructure,structureID));
    		j.put("curveid",readID(iCurve,curveID));

			j.put("factorbilling", getFactorBilling());
			j.put("isinbilling", isInBilling);

			j.put("measuretypeid", readID(iMeasureType,measureTypeID));
			j.putNull("tempnameinreport", getTempNameInReport());

			j.putNull("importname", getImportName());
			j.put("cachefrom", getCacheFrom());
			j.put("cachetill", getCacheTill());

			j.put("cachestate", getCacheState());
        
			j.put("isworkingperiod", isWorkingPeriod);
			j.put("ismetercount", isMeterCount);

			j.put("checkvalue", checkValue);
			j.put("factorgroupid", readID(iFactorGroup,factorGroupID));

			j.put("minmonthdate", minMonthDate);
			j.put("maxmonthdate", maxMonthDate);
			j.put("lastmonthupdate", lastMonthUpdate);

			j.put("usetimerange", useTimeRange);
			j.put("color",color);
			j.put("subunit",subUnit);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return j;
	}
	
	public long getMinMonthDate() {
		return minMonthDate;
	}

	public int setMinMonthDate(long minMonthDate) throws Exception {
		// The column is written at once and the result of updateDirect is returned; the same holds
		// for the max and last-update setters below.
		this.minMonthDate = minMonthDate;
		return updateDirect("MinMonthDate", new Date(minMonthDate));
	}

	public long getMaxMonthDate() {
		return maxMonthDate;
	}

	public int setMaxMonthDate(long maxMonthDate) throws Exception {
		this.maxMonthDate = maxMonthDate;
		return updateDirect("MaxMonthDate", new Date(maxMonthDate));
	}

	public long getLastMonthUpdate() {
		return lastMonthUpdate;
	}

	public int setLastMonthUpdate(long lastMonthUpdate) throws Exception {
		this.lastMonthUpdate = lastMonthUpdate;
		return updateDirect("lastMonthUpdate", new Date(lastMonthUpdate));
	}

	public void resetMonthValues() throws Exception {
		// Setting lastMonthUpdate to 0 makes the next monthValues call rebuild the stored months;
		// the write is skipped when the value is already 0.
		if ( lastMonthUpdate > 0 ) {
			setLastMonthUpdate(0);
		}
	}
	
	
	public void updateMonthValues(long from) throws Exception {
		// Rebuilds stored month totals from the first of the month before from up to the start of
		// the current month, or up to the latest stored month if that is later. Rows in that
		// window, plus a fixed margin past till, are deleted first so a rerun does not duplicate
		// them; then one row per month is stored and the bookkeeping dates are written back.
		Calendar cTill = Calendar.getInstance();
		cTill.setTimeInMillis(System.currentTimeMillis());
		cTill.set(Calendar.DAY_OF_MONTH, 1);
		cTill.set(Calendar.HOUR_OF_DAY, 0);
		cTill.set(Calendar.MINUTE, 0);
		cTill.set(Calendar.SECOND, 0);
		cTill.set(Calendar.MILLISECOND, 0);

		long till = cTill.getTimeInMillis();
		if ( till < getMaxMonthDate() ) {
			till = getMaxMonthDate();
		}

		
		MonthValue monthValue = null;

		long first = 0;
		long last = 0;

		ArrayList<TimeValue> tvList = timeValuesMonth(getMonthBefore(from), till);

		MonthValue.delete(this, getMonthBefore(from), till + 66960000000L);
		for (TimeValue t : tvList) {
			monthValue = new MonthValue(this);
			monthValue.setTimeStamp(t.getTime());
			monthValue.setValue(t.getValue());
			monthValue.setValueMin(t.getMinValue());
			monthValue.setValueMax(t.getMaxValue());

			monthValue.store();
			last = monthValue.getTimeStamp();

		}

		setMinMonthDate(MonthValue.getFirstTimeStamp(this));

		// maxMonthDate only moves when at least one month was stored.
		if ( last != 0 ) {
			setMaxMonthDate(last);
		}
		setLastMonthUpdate(System.currentTimeMillis());
	}

	public long getMonthBefore(long t) {
		// Example: any time during a month maps to 00:00 on the first day of the previous month.
		Calendar cFrom = Calendar.getInstance();
		cFrom.setTimeInMillis(t);
		cFrom.set(Calendar.DAY_OF_MONTH, 1);
		cFrom.set(Calendar.HOUR_OF_DAY, 0);
		cFrom.set(Calendar.MINUTE, 0);
		cFrom.set(Calendar.SECOND, 0);
		cFrom.set(Calendar.MILLISECOND, 0);
		cFrom.add(Calendar.MONTH, -1);

		return cFrom.getTimeInMillis();
	}

	public ArrayList<TimeValue> monthTimeValues(long from, long till) throws Exception {
		ArrayList<TimeValue> list = new ArrayList<TimeValue>();
		TimeValue tv = null;
		for (MonthValue m : monthValues(from, till)) {
			tv = new TimeValue(m.getTimeStamp(), m.getValue());
			tv.setMinValue(m.getValueMin());
			tv.setMaxValue(m.getValueMax());
			list.add(tv);
		}
		return list;
	}

	public boolean isSameMonth() {
		// Compares year and month of now and of the last refresh.
		boolean ret = false;
		Calendar cCurrent = Calendar.getInstance();
		cCurrent.setTimeInMillis(System.currentTimeMillis());
		int currentYear = cCurrent.get(Calendar.YEAR);
		int currentMonth = cCurrent.get(Calendar.MONTH);

		Calendar cLast = Calendar.getInstance();
		cLast.setTimeInMillis(getLastMonthUpdate());
		int lastYear = cLast.get(Calendar.YEAR);
		int lastMonth = cLast.get(Calendar.MONTH);

		ret = currentYear == lastYear && currentMonth == lastMonth;
		return ret;
	}

	public boolean isBeginFirstDayOfMonth() {
		// True only during hours 0 to 7 of the first day of a month.
		boolean ret = false;
		Calendar cCurrent = Calendar.getInstance();
		cCurrent.setTimeInMillis(System.currentTimeMillis());
		int currentDay = cCurrent.get(Calendar.DAY_OF_MONTH);

		if ( currentDay == 1 && cCurrent.get(Calendar.HOUR_OF_DAY) < 8 ) {
			ret = true;
		}
		return ret;
	}

	public DBObjectList<MonthValue> monthValues(long from, long till) throws Exception {
		// The stored months are rebuilt when any bookkeeping value is below its fixed threshold,
		// when the last refresh was not in this month, or early on the first of a month. Within
		// the same month a rebuild happens only when from lies before the stored range, the data
		// starts earlier too, and the last refresh is more than 7 days old.
		DBObjectList<MonthValue> list = null;
		if ( maxMonthDate < 73000000L || minMonthDate < 73000000L
				|| getLastMonthUpdate() < 730000000L ) {
			Debug.p("UPDATE:" + Toolbox.getTimeString(from));
			updateMonthValues(from);
		}
		else {

			if ( isSameMonth() && !isBeginFirstDayOfMonth() ) {
				if ( from <= getMonthBefore(getMinMonthDate())
						&& getFirstTimestamp() < getMonthBefore(getMinMonthDate()) ) {
					if ( getLastMonthUpdate() < System.currentTimeMillis() - DAY_PERIOD * 1000 * 7 ) {
						updateMonthValues(from);
					}
					else {
						Debug.println(name + " LastMonthUpdate:"
								+ Toolbox.getTimeString(getLastMonthUpdate()));
					}
				}
			}
			else {
				updateMonthValues(from);
			}
		}
		list = MonthValue.getAll(this, from, till);
		Debug.p("List:" + list.size());
		Calendar cFrom = Calendar.getInstance();
		cFrom.setTimeInMillis(System.currentTimeMillis());
		cFrom.set(Calendar.DAY_OF_MONTH, 1);
		cFrom.set(Calendar.HOUR_OF_DAY, 0);
		cFrom.set(Calendar.MINUTE, 0);
		cFrom.set(Calendar.SECOND, 0);
		cFrom.set(Calendar.MILLISECOND, 0);

		// The running month lies between the first of this month (cFrom) and the first of the next
		// (cMax); a till in that span, more than 360 000 ms (6 minutes) after the month start,
		// triggers the step below.
		Calendar cMax = Calendar.getInstance();
		cMax.setTimeInMillis(System.currentTimeMillis());
		cMax.set(Calendar.DAY_OF_MONTH, 1);
		cMax.set(Calendar.HOUR_OF_DAY, 0);
		cMax.set(Calendar.MINUTE, 0);
		cMax.set(Calendar.SECOND, 0);

		cMax.add(Calendar.MONTH, 1);
		// Der laufende Monat wird immer neu berechnet
		if ( till > cFrom.getTimeInMillis() + 100 * 60 * 60 && till < cMax.getTimeInMillis() ) {
			// The running month is computed from native values without factors and stamped with
			// the first of the next month; it is added only when no stored row has that stamp or a
			// later one.
			long myFrom = cFrom.getTimeInMillis();
			cFrom.add(Calendar.MONTH, 1);

			long myTill = cFrom.getTimeInMillis();

			MonthValue v = new MonthValue(this);
			v.setTimeStamp(myTill);
			double sum = 0.0;
			double min = Double.MAX_VALUE;
			double max = Double.MIN_VALUE;
			for (TimeValue t : timeValues(myFrom, myTill, false)) {
				sum = sum + t.getValue();
				if ( t.getValue() > max ) {
					max = t.getValue();
				}
				if ( t.getValue() < min ) {
					min = t.getValue();
				}
			}
			v.setValue(sum);

			if ( min != Double.MAX_VALUE ) {
				v.setValueMin(min);
			}
			if ( max != Double.MIN_VALUE ) {
				v.setValueMax(max);
			}

			boolean ok = true;
			for (MonthValue mv : list) {
				if ( mv.getTimeStamp() >= v.getTimeStamp() ) {
					ok = false;
					break;
				}
			}

			if ( ok )
				list.add(v);
		}
		// Keeps only stamps in (from, till], matching the rule in realTimeValues that drops values
		// at from.
		ArrayList<MonthValue> toRemove = new ArrayList<MonthValue>();
		for (MonthValue m : list) {
			if ( m.getTimeStamp() <= from || m.getTimeStamp() > till ) {
				toRemove.add(m);
			}
		}
		if ( toRemove.size() > 0 ) {
			list.removeAll(toRemove);
		}
		return list;

	}

	/**
	 * Liefert den kompletten Pfad der Messstelle.
	 * 
	 * @return Pfad als {@link String}
	 */
	public String getPath() {
		// Net-bound points give medium name/net path/point name. Structure-bound points include at
		// most two parent levels, e.g. grandparent/parent/structure/point. Address-bound points
		// give address/point, and unbound points an empty string.
		String ret = "";
		if ( getNet() != null ) {
			ret = getMedium().getName() + "/" + getNet().getPath() + "/" + getName();
		}
		else if ( getStructure() != null ) {
			if ( getStructure().getParent() != null ) {
				if ( getStructure().getParent().getParent() != null ) {
					ret = getStructure().getParent().getParent().getName() + "/"
							+ getStructure().getParent().getName() + "/"
							+ getStructure().getName() + "/" + getName();
				}
				else {
					ret = getStructure().getParent().getName() + "/" + getStructure().getName()
							+ "/" + getName();
				}
			}
			else {
				ret = getStructure().getName() + "/" + getName();
			}
		}
		else if ( getAddress() != null ) {
			ret = getAddress().getName() + "/" + getName();
		}
		return ret;
	}

	/**
	 * Liefert ein neues Zeitvarianten-Objekt.
	 * 
	 * @return Neue Zeitvariante
	 * @throws Exception
	 */
	public MPTimeRange createTimeRange() throws Exception {
		// Adding to the loaded list makes the new range visible to getTimeRange right away.
		MPTimeRange a = new MPTimeRange(this);
		timeRanges().add(a);
		return a;
	}

	public boolean containsTimeRanges(MPTimeRange timeRange) throws Exception {
		boolean ret = false;
		for (MPTimeRange d : timeRanges()) {
			if ( d.equals(timeRange) ) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public DBObjectList<MPTimeRange> timeRanges() throws Exception {
		// createDefaultTimeRanges calls createTimeRange, which calls timeRanges again; the list is
		// already assigned at that point, so that inner call returns it instead of loading again.
		// Sorting puts Monday first and Sunday last.
		if ( timeRangeList == null ) {
			timeRangeList = MPTimeRange.getAll(this);
			if ( timeRangeList.size() == 0 ) {
				createDefaultTimeRanges();
			}
			sortByDayType(timeRangeList);
		}
		return timeRangeList;
	}

	/**
	 * Sortiert die uebergebene Liste nach der Reihenfolge der Tagesarten. Der Sonntag wird dabei
	 * ans Ende gestellt. Als Tagesart ist hier {@link MPTimeRange#getDayType()} gemeint.
	 * 
	 * @param pList
	 *            Zu sortierende Liste
	 */
	public static synchronized void sortByDayType(ArrayList<MPTimeRange> pList) {

		Comparator<MPTimeRange> myComparator = new Comparator<MPTimeRange>() {
			public int compare(MPTimeRange o1, MPTimeRange o2) {
				// Calendar.SUNDAY is 1, the lowest weekday value, so it is forced to the end
				// explicitly; all other days compare by their number.
				if ( o1.getDayType() == Calendar.SUNDAY ) {
					return 1;
				}
				if ( o2.getDayType() == Calendar.SUNDAY ) {
					return -1;
				}
				return o1.getDayType() - o2.getDayType();
			}
		};
		Collections.sort(pList, myComparator);
	}

	/**
	 * Liefert die dem uebergebenen Tag zugehörige Zeitvariante. Die uebergebene Zahl stimmt
	 * mit Calendar.DAY_OF_WEEK überein.
	 * 
	 * @param dayType
	 *            Tag der Zeitvariante
	 * @return Zeitvariante
	 * @throws Exception
	 */
	public MPTimeRange getTimeRange(int dayType) throws Exception {
		// Returns the first range whose day type matches, or null when there is none.
		MPTimeRange ret = null;
		for (MPTimeRange timeRange : timeRanges()) {
			if ( timeRange.getDayType() == dayType ) {
				ret = timeRange;
				break;
			}
		}
		return ret;
	}

	// An Feiertagen gilt die Zeitvariante des Sonntags
	public MPTimeRange getTimeRange(Calendar c) throws Exception {
		// After the weekday lookup, the factory's default calendar is asked about this date; a day
		// of type 4 switches to the Sunday range unless that range is already in use.
		MPTimeRange timeRange = getTimeRange(c.get(Calendar.DAY_OF_WEEK));
		DBCalendarDay dbday = getDBFactory().getDefaultDBCalendar().getDBCalendarDay(c);
		if ( dbday != null ) {
			if ( dbday.getType() == 4
					&& timeRange.getDayType() != Calendar.SUNDAY ) {
				timeRange = getTimeRange(Calendar.SUNDAY);
			}
		}
		return timeRange;
	}

	/**
	 * Erzeugt die Zeitvarianten für alle Wochentage mit 0:00 - 0:00 Uhr.
	 * 
	 * @throws Exception
	 */
	private void createDefaultTimeRanges() throws Exception {
		// Setting DAY_OF_WEEK to 0 is out of range, and a lenient Calendar rolls it to a
		// neighbouring day; the seven daily steps that follow still cover each weekday exactly
		// once. The name pattern with ten E letters produces the full weekday name.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_WEEK, 0);
		MPTimeRange timeRange = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEEEEEEEE");
		simpleDateFormat.setCalendar(c);
		for (int i = 0; i < 7; i++) {
			timeRange = createTimeRange();
			timeRange.setDayType(c.get(Calendar.DAY_OF_WEEK));
			timeRange.setName(simpleDateFormat.format(c.getTime()));
			timeRange.setActive(true);
			timeRange.setFromHour(0);
			timeRange.setTillHour(0);
			c.add(Calendar.DAY_OF_WEEK, 1);
		}
	}

	/**
	 * Zeigt, ob das Messobjekt aktuell laeuft.
	 * 
	 * @return true, wenn das Messobjekt aktuell läuft, false, wenn das Messobjekt z.B.
	 *         nachts nicht läuft
	 * @throws Exception
	 */
	public boolean isActiveTime() throws Exception {
		if ( useTimeRange() ) {
			return isActiveTime(System.currentTimeMillis());
		}
		else {
			return true;
		}
	}

	/**
	 * Prüft, ob das Messobjekt zum uebergebenen Zeitpunkt in Betrieb ist. Zugrunde gelegt wird
	 * die geltende Zeitvariante sowie ein über Mitternacht reichender Betrieb des Vortags.
	 * 
	 * @param time
	 *            Zeitpunkt
	 * @return true, wenn das Objekt zum uebergebenen Zeitpunkt laeuft
	 * @throws Exception
	 */
	public boolean isActiveTime(long time) throws Exception {
		if ( !useTimeRange() ) {
			return true;
		}
		boolean ret = false;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		MPTimeRange timeRange = getTimeRange(c);
		if ( timeRange.isActive() ) {
			// A 0:00–0:00 range means active all day.
			if ( timeRange.getFromHour() == 0 && timeRange.getTillHour() == 0 ) {
				ret = true;
			}
			else if ( timeRange.getFromHour() <= timeRange.getTillHour() ) {
				// With start before end the time must lie in [start, end): for 8:30–17:15, 8:30
				// and 17:14 are active while 8:29 and 17:15 are not.
				if ( timeRange.getFromHour() <= hour && timeRange.getTillHour() > hour ) {
					if ( timeRange.getFromHour() == hour ) {
						if ( timeRange.getFromMinute() <= minute ) {
							ret = true;
						}
					}
					else {
						ret = true;
					}
				}
				else if ( timeRange.getFromHour() <= hour && timeRange.getTillHour() == hour
						&& timeRange.getTillMinute() > minute ) {
					ret = true;
				}
			}
			else {
				// With start after end the range runs overnight: for 22:00–6:00, times from 22:00
				// to midnight and from midnight to 5:59 of the same calendar day are active, while
				// 6:00 and 12:00 are not.
				if ( hour > timeRange.getFromHour() ) {
					ret = true;
				}
				else if ( hour == timeRange.getFromHour() && minute >= timeRange.getFromMinute() ) {
					ret = true;
				}
				else if ( hour < timeRange.getTillHour() ) {
					ret = true;
				}
				else if ( hour == timeRange.getTillHour() && minute < timeRange.getTillMinute() ) {
					ret = true;
				}
			}
		}
		if ( ret == false ) {
			// Bei einem Nachtbetrieb muss auch geschaut werden, ob der Betrieb
			// des Vortags noch in den heutigen Tag hineinreicht
			c.add(Calendar.DAY_OF_YEAR, -1);
			// The previous day's range is looked up by weekday only, without the calendar-day
			// substitution used for the current day.
			MPTimeRange timeRangeBefore = getTimeRange(c.get(Calendar.DAY_OF_WEEK));
			if ( timeRangeBefore.isActive() ) {
				if ( timeRangeBefore.getFromHour() > timeRangeBefore.getTillHour() ) {
					if ( hour < timeRangeBefore.getTillHour() ) {
						ret = true;
					}
					else if ( hour == timeRangeBefore.getTillHour()
							&& minute <= timeRangeBefore.getTillMinute() ) {
						ret = true;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Produces active intervals between from and till, one calendar day at a time starting on
	 * from's day. Parts are kept only when their start lies in [from, till), and their ends are
	 * clipped to till. Without useTimeRange one part covers the whole span.
	 */
	public ArrayList<MPTimePart> timeParts(long from, long till) {
		ArrayList<MPTimePart> list = new ArrayList<MPTimePart>();
		Calendar c = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c.setTimeInMillis(from);

		MPTimePart part = null;
		long myFrom = 0;
		long myTill = 0;
		if ( useTimeRange() ) {
			try {
				MPTimeRange timeRange = null;
				int fromHour = 0;
				int tillHour = 0;
				int fromMinute = 0;
				int tillMinute = 0;

				while (myTill < till) {
					timeRange = getTimeRange(c);
					if ( timeRange.isActive() ) {
						fromHour = timeRange.getFromHour();
						tillHour = timeRange.getTillHour();
						fromMinute = timeRange.getFromMinute();
						tillMinute = timeRange.getTillMinute();

						c.set(Calendar.HOUR_OF_DAY, fromHour);
						c.set(Calendar.MINUTE, fromMinute);
						c.set(Calendar.SECOND, 0);
						c.set(Calendar.MILLISECOND, 0);
						myFrom = c.getTimeInMillis();
						if ( myFrom < from ) {
							myFrom = from;
						}

						// This branch gives one part from start to end. All other cases, overnight
						// ranges and 0:00–0:00, give two parts: start until the next midnight and
						// midnight until end. For 22:00–6:00 on day D that is D 22:00 to D+1 0:00
						// and D 0:00 to D 6:00.
						if ( fromHour <= tillHour && (fromHour != tillHour || fromMinute > tillMinute) ) {
							c.set(Calendar.HOUR_OF_DAY, tillHour);
							c.set(Calendar.MINUTE, tillMinute);
							c.set(Calendar.SECOND, 0);
							c.set(Calendar.MILLISECOND, 0);
							myTill = c.getTimeInMillis();
							if ( myTill > till ) {
								myTill = till;
							}
							if ( myFrom < till && myFrom >= from ) {
								part = new MPTimePart(myFrom, myTill);
								list.add(part);
							}
						}
						else {
							// Betrieb über Mitternacht: bis Tagesende und vom Tagesbeginn bis Ende
							c2.setTime(c.getTime());
							c2.add(Calendar.DAY_OF_YEAR, 1);
							c2.set(Calendar.HOUR_OF_DAY, 0);
							myTill = c2.getTimeInMillis();
							if ( myTill > till ) {
								myTill = till;
							}
							if ( myFrom < till && myFrom >= from ) {
								part = new MPTimePart(myFrom, myTill);
								list.add(part);
							}

							c2.setTime(c.getTime());
							c2.set(Calendar.HOUR_OF_DAY, tillHour);
							c2.set(Calendar.MINUTE, tillMinute);
							c2.set(Calendar.SECOND, 0);
							c2.set(Calendar.MILLISECOND, 0);
							myTill = c2.getTimeInMillis();
							if ( myTill > till ) {
								myTill = till;
							}
							c2.setTime(c.getTime());
							c2.set(Calendar.HOUR_OF_DAY, 0);
							myFrom = c2.getTimeInMillis();
							if ( myFrom < till && myFrom >= from ) {
								part = new MPTimePart(myFrom, myTill);
								list.add(part);
							}
						}
					}
					c.add(Calendar.DAY_OF_YEAR, 1);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			part = new MPTimePart(from, till);
			list.add(part);
		}
		// Überlappende Abschnitte werden zusammengefasst
		MPTimePart last = null;
		MPTimePart current = null;
		sortByTime(list);
		// Walks from the latest part back; when a part's end falls inside the following part, it
		// takes over that part's end and the following part is removed. Example: 8–12 and 11–14
		// become 8–14.
		for (int i = list.size() - 1; i >= 0; i--) {
			current = list.get(i);
			if ( last != null ) {
				if ( last.getFrom() <= current.getTill() && current.getTill() < last.getTill() ) {
					current.setTill(last.getTill());
					list.remove(i + 1);
				}

			}

			last = current;
		}

		return list;
	}

	public static synchronized void sortByTime(ArrayList<MPTimePart> pList) {

		Comparator<MPTimePart> myComparator = new Comparator<MPTimePart>() {
			public int compare(MPTimePart o1, MPTimePart o2) {
				// Ascending by start, with the difference taken in whole seconds.
				return (int) ((o1.getFrom() - o2.getFrom()) / 1000);
			}
		};
		Collections.sort(pList, myComparator);
	}

	/**
	 * Prüft, zu welchem Zeitpunkt ab heute die Messstelle zum ersten Mal aktiv ist. Ist
	 * innerhalb einer Woche kein Tag aktiv, wird 0 geliefert.
	 * 
	 * @return Zeitpunkt
	 * @throws Exception
	 */
	public long getFirstActiveTime() throws Exception {
		// Checks today and then up to six following days in order, and returns the first active
		// day at its start hour with minute 0; seconds and milliseconds come from the current
		// time. Returns 0 when none of the seven days is active.
		long ret = 0;
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_WEEK);
		MPTimeRange timeRange = getTimeRange(day);

		int x = 0;
		while (x++ < 7 && ret == 0) {
			if ( timeRange.isActive() ) {
				c.set(Calendar.HOUR_OF_DAY, timeRange.getFromHour());
				c.set(Calendar.MINUTE, 0);
				ret = c.getTimeInMillis();
			}

			if ( ret == 0 ) {
				c.add(Calendar.DAY_OF_YEAR, 1);
				day = c.get(Calendar.DAY_OF_WEEK);
				timeRange = getTimeRange(day);
			}
		}
		return ret;
	}

	/**
	 * Prüft, zu welchem Zeitpunkt ein Betrieb beginnt.
	 *  
	 * @return Zeitpunkt
	 * @throws Exception
	 */
	public long getStartActive(long time) throws Exception {
		// An active day returns that day at its start hour and minute. Otherwise, if the previous
		// day's range runs overnight, the end time of that range on this day is returned; in all
		// other cases 0.
		long ret = 0;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int day = c.get(Calendar.DAY_OF_WEEK);
		MPTimeRange timeRange = getTimeRange(day);
		if ( timeRange.isActive() ) {
			c.set(Calendar.HOUR_OF_DAY, timeRange.getFromHour());
			c.set(Calendar.MINUTE, timeRange.getFromMinute());
			ret = c.getTimeInMillis();
		}
		else {
			// Betrieb des Vortags, der über Mitternacht hineinreicht
			c.add(Calendar.DAY_OF_YEAR, -1);
			day = c.get(Calendar.DAY_OF_WEEK);
			timeRange = getTimeRange(day);
			if ( timeRange.getFromHour() > timeRange.getTillHour() ) {
				c.add(Calendar.DAY_OF_YEAR, 1);
				c.set(Calendar.HOUR_OF_DAY, timeRange.getTillHour());
				c.set(Calendar.MINUTE, timeRange.getTillMinute());
				ret = c.getTimeInMillis();
			}
		}
		return ret;
	}
	
	/**
	 * Created on the first getMeterCount call and then reused for this point.
	 */
	MeterHandler meterHandler=null;
	/**
	 * Example within a MeterHandler range: a range value of 1000 and 25 consumed since the range
	 * start give a count of 1025. Without a range, the last data source that has a channel
	 * supplies the count; with none, a zero value at time is returned.
	 */
	public TimeValue getMeterCount(long time) { 
		TimeValue ret=null;
		if(meterHandler==null) {
			meterHandler=new MeterHandler(this);
		}
		
		MHRange range=meterHandler.getMHRange(time);
		if(range!=null) {
			// Zählerstand aus dem Bereichswert plus der Summe seit Bereichsbeginn
			double sum=getSum(range.getFrom(), time)+range.getValue();
			ret=new TimeValue(time,sum);
			ret.setMeterCount(sum);
			ret.setValue(sum);
			ret.setCorrectedValue(sum);
			Debug.p(ret +" "+ret.getMeterCount());
		}
		else {
			ret=new TimeValue(time,0);
			try {
				for (MPDataSource m : mpDataSources()) {
					if ( m.getChannel()!=null ) {
						ret = m.getChannel().getMeterCount(time);
					}
					
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * Liefert die {@link Color} für die Darstellung der Messstelle in Grafiken. 
	 * 
	 * @return {@link java.awt.Color} 
	 * @rt Wenn keine Farbe zugeordnet ist, wird von {@link MeasurePos#getMedium()} 
	 * die entsprechende Farbe geladen.
	 * 
	 */
	
	public Color getColor(int pos) {
		// Spaces are removed, then the first six characters are read as hex pairs, e.g. "FF 80 00"
		// gives red 255, green 128 and blue 0. Shorter texts fall back to the medium's colour for
		// pos; non-hex characters make Integer.parseInt throw NumberFormatException.
		Color color=null;
		String t=null;
		if(getColorText()!=null&&getColorText().length()>0) {
		   t=Toolbox.removeChar(getColorText(), ' ');
		}
		if(t!=null) {
			t=t.trim();
			if(t.length()>5) {
				int r = Integer.parseInt(t.substring(0,2),16);
				int g= Integer.parseInt(t.substring(2,4),16);
				int b= Integer.parseInt(t.substring(4,6),16);
				color=new Color(r,g,b);
			}
		}
		if(color==null){
			color=getMedium().getColor(pos);
		}
		return color;
	}

	public String getColorText() {
		return color;
	}

	public void setColor(String color) {
		this.color = setNullOK(this.color,color);
	}
	
	/**
	 * Liefert true, wenn eine Untereinheit gesetzt ist (z.B. MWh)
	 * 
	 * @return boolean
	 * 
	 */
	public boolean hasSubUnit() {
		if(subUnit!=null&&subUnit.length()>0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Liefert die Untereinheit
	 * 
	 * @return String
	 * 
	 */
	public String getSubUnit() {
		return subUnit;
	}
	
	
	/**
	 * Setzt die Untereinheit.
	 * 
	 * @param pSubUnit
	 * 
	 */
	public void setSubUnit(String pSubUnit) {
		subUnit=setNullOK(subUnit,pSubUnit);
		
	}
	
	/**
	 * Like sourceDevices, but also follows formulas that reference a point and returns a plain
	 * ArrayList; an exception ends the walk with the devices found so far.
	 */
	public ArrayList<Device> usedDevices() {
		ArrayList<Device> list=new ArrayList<Device>();
		try {
			for(MPDataSource m:mpDataSources()) {
				if(m.getChannel()!=null) {
					if(!list.contains(m.getChannel().getDevice())){
						list.add(m.getChannel().getDevice());
					}
				}
				else if(m.getSourceMeasurePos()!=null) {
					for(Device d:m.getSourceMeasurePos().usedDevices()) {
						if(!list.contains(d)) list.add(d);
					}
				}
				for(MPFormula mpFormula:m.mpFormulas()) {
					if(mpFormula.getChannel()!=null){
						if(!list.contains(mpFormula.getChannel().getDevice())) list.add(mpFormula.getChannel().getDevice());
					}
					else if(mpFormula.getMeasurePos()!=null) {
						for(Device d:mpFormula.getMeasurePos().usedDevices()) {
							if(!list.contains(d)) list.add(d);
						}
					}
				}
					
			}
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/* Liefert den Weg, über den die Messstelle mit dem Gerät verbunden ist. */
	public DeviceRelObject getDevicePath(Device device) {
		// Builds a tree rooted at this point, with a child for each data source or formula that
		// reaches the device, either directly through its channel or through a referenced point,
		// in which case the device is passed along.
		DeviceRelObject ret=new DeviceRelObject(null,this);

		try {
			for(MPDataSource m:mpDataSources()) {
				if(m.getChannel()!=null&&m.getChannel().getDevice().equals(device)) {
					ret.addChild(m);
				}
				else if(m.getSourceMeasurePos()!=null&&m.getSourceMeasurePos().containsDevice(device)) {
					ret.addChild(m,device);
				}				
				for(MPFormula mpFormula:m.mpFormulas()) {
					if(mpFormula.getChannel()!=null&&mpFormula.getChannel().getDevice().equals(device)) {
						ret.addChild(mpFormula);
					}
					else if(mpFormula.getMeasurePos()!=null&&mpFormula.getMeasurePos().containsDevice(device)) {
						ret.addChild(mpFormula, device);
					}
				}
			}
			return ret;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	
	public MPFactor createMPFactor() throws Exception {
		MPFactor a = new MPFactor(this);
		mpFactors().add(a);
		return a;
	}

	public DBObjectList<MPFactor> mpFactors() throws Exception {
		if ( mpFactorList == null ) {
			mpFactorList = MPFactor.getAll(this);
		}
		return mpFactorList;
	}

	/**
	 * Current fill of the simulated store: kept only in memory, while storageMax is a column that
	 * defaults to 10. The storage methods must be called in time order, since each step starts
	 * from the level the previous one left.
	 */
	double storageCurrent=0;
	public double getStorageMax() {
		return storageMax;
	}

	public void setStorageMax(double storageMax) {
		this.storageMax = set(this.storageMax,storageMax);
	}

	public double getStorageCurrent() {
		return storageCurrent;
	}

	public void setStorageCurrent(double storageCurrent) {
		this.storageCurrent = storageCurrent;
	}
	
	/* Gibt zurück, wieviel von der PV-Anlage direkt verbraucht wird; der Überschuss wird
	 * in den Speicher geladen, ein Mehrverbrauch aus dem Speicher gedeckt.
	 */
	public double addStorage(double pvAnlage,double verbrauch) {
		// With a surplus, consumption is fully covered and the surplus fills the store up to
		// storageMax. With a deficit, the store covers it when it holds more than the gap;
		// otherwise it is emptied and adds what it had. Example with max 10 and level 4: pv 5, use
		// 8 leaves level 1 and returns 8; then pv 1, use 5 returns 1 + 1 = 2 and empties the
		// store.
		double eigenAnteil=0;
		double dif=pvAnlage-verbrauch;
		if(dif>=0) {
			eigenAnteil=verbrauch;
			if(storageCurrent+dif<=storageMax) {
				storageCurrent=storageCurrent+dif;
				if(storageCurrent>storageMax) {
					storageCurrent=storageMax;
				}
			}
			else if(storageCurrent<storageMax){
				storageCurrent=storageMax;
			}
		}
		else {
			dif=dif*-1;
			if(storageCurrent>dif) {
				storageCurrent=storageCurrent-dif;
				eigenAnteil=verbrauch;	
			}
			else if(storageCurrent>0){
				eigenAnteil=pvAnlage+storageCurrent;
				storageCurrent=0;
			}
			else {
				eigenAnteil=pvAnlage;
			}
		}
		return eigenAnteil;
	}
	
	// Wie addStorage, liefert aber den aktuellen Speicherstand
	public double addBat(double pvAnlage,double verbrauch) {
		// The returned value is the store level after this step, e.g. level 8, max 10, pv 6 and
		// use 1 give 10, because a surplus of 5 would overflow and the level is set to the
		// maximum.
		double eigenAnteil=0;
		double dif=pvAnlage-verbrauch;
		
		// Produktion ist größer als Verbrauch, Überschuss einspeichern 
		if(dif>=0) {
			eigenAnteil=verbrauch;
			if(storageCurrent+dif<=storageMax) {
				storageCurrent=storageCurrent+dif;
				if(storageCurrent>storageMax) {
					storageCurrent=storageMax;
				}
			}
			else if(storageCurrent<storageMax){
				storageCurrent=storageMax;
			}
		}
		// Verbrauch ist größer als Erzeugung, Fehlmenge entspeichern
		else {
			dif=dif*-1;
			// genug im Speicher
			if(storageCurrent>dif) {
				storageCurrent=storageCurrent-dif;
				eigenAnteil=verbrauch;	
			}
			// wenig im Speicher
			else if(storageCurrent>0){
				eigenAnteil=pvAnlage+storageCurrent;
				storageCurrent=0;
			}
			// Speicher leer 
			else {
				eigenAnteil=pvAnlage;
				
			}
		}
		Debug.p("pvAnlage: "+pvAnlage+" verbrauch: "+verbrauch+" storageCurrent: "+storageCurrent);
		return storageCurrent;
	}
}
