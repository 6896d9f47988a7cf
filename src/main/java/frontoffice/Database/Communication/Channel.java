/*
 * Stores one measurement channel of a device and turns its stored readings into time series, power
 * curves, meter counts, tariff splits and monthly aggregates. Rows are loaded through init,
 * written through insert or update, and store then runs follow-up SQL that rewrites stored channel
 * data when the channel number, factor, offset or period changed. Many queries pass through
 * timeValues, which picks a meter-count delta routine or a plain pass-through by channel type and
 * period; the power, peak, tariff, cost and month methods build on that list. Device, medium,
 * curve, measure type and the relation lists are loaded lazily and cached in fields, so changes
 * made elsewhere are only seen after those caches are cleared, which reload does for the contract
 * relations.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.Agreement.ChannelContractRel;
import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Agreement.ContractTariffRel;
import frontoffice.Database.Agreement.TariffDayPart;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.Common.ObjectInfo;
import frontoffice.Database.Curve.CalcPrognose;
import frontoffice.Database.Curve.Curve;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBTool;
import frontoffice.Database.Debug;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.DataCollector;
import frontoffice.Database.Measure.HTNTDataCollector;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Measure.PriceFinder;
import frontoffice.Database.Meter.Meter;
import frontoffice.Database.Meter.MeterData;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.SysPara;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.CostValue;
import frontoffice.Util.DataErrorValue;
import frontoffice.Util.DataGap;
import frontoffice.Util.DayValue;
import frontoffice.Util.HTNTTimeValue;
import frontoffice.Util.HTNTValue;
import frontoffice.Util.MonatsWert;
import frontoffice.Util.PrognoseInterface;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.Color;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Die Channel Klasse
 */
public class Channel extends DBObject implements TimeValueInterface,PrognoseInterface, Serializable {

    static final long serialVersionUID = 8004738702802433112L;

    /**
     * Channel kinds held in type. TYPE_METERCOUNT values are cumulative readings that timeValues
     * turns into per-interval deltas, TYPE_CURRENTPOWER makes getUnit report the power unit, and
     * TYPE_WORK values are passed on as stored.
     */
    public static final int TYPE_WORK = 0;
    public static final int TYPE_METERCOUNT = 1;
    public static final int TYPE_CURRENTPOWER = 2;

    /**
     * Values for status, read from and written to the Status column as plain ints.
     */
    public static final int STATUS_ACTIVE = 0;
    public static final int STATUS_INACTIVE = 1;

    /**
     * Relation lists are loaded on first access and then cached; reload and
     * resetChannelContractRelList drop only the contract list, so the next call queries it again.
     */
    private DBObjectList<ChannelContractRel> channelContractRelList = null;
    private DBObjectList<ChannelMBusRel> channelMBusRelList = null;
    private DBObjectList<ChannelMeterRel> channelMeterRelList = null;

    /**
     * Table name used by every SQL statement built here, including the static insert and update
     * strings, which take its value when the class initialises.
     */
    public static String mainTable = "channel";

    /**
     * Cached device object; deviceID is the key used to load it lazily, and readID falls back to
     * that key when the object is null.
     */
    private Device iDevice = null;
    private long deviceID = 0;
    private int channelNr = 0;
    private int type = TYPE_WORK;
    private double factor = 1;
    private double minValue = 0;
    private double maxValue = 0;
    private boolean webDisabled = false;
    private boolean isRemote = false;
    /**
     * Set by setFactor when the value really changes; store and reloadFactor use it together with
     * offsetChanged to rewrite correctedValue of the stored channel data, then clear it.
     */
    private boolean factorChanged = false;
    private int status = STATUS_ACTIVE;
    private boolean offsetChanged = false;

    /**
     * Shared by every Channel instance; created on the first getKeyGenerator call with the factory
     * of whichever channel asks first.
     */
    protected static DBKeyGenerator keyGenerator = null;

    /**
     * A mediumID of zero or less makes getMedium fall back to the medium with id 1.
     */
    protected long mediumID = 0;
    protected Medium iMedium = null;

    /**
     * Null means the channel has no period of its own, and getPeriod then returns the device
     * period.
     */
    private BigDecimal period = null;
    /**
     * Period snapshotted at load time; periodChanged compares against it to decide whether store
     * must rewrite dataset periods.
     */
    private int oldPeriod = 900;
    private double overFlow = 0;
    private String webUnit = null;
    private String webPowerUnit = null;
    /**
     * Zero or tiny values count as unset; getWebFactor replaces them with 1 on first read.
     */
    private double webFactor = 0;
    private String freeUnit = null;
    private String obis = null;
    private boolean webDisablePower = false;
    private boolean hidden = false;
    private boolean isInBilling = false;
    private String meterName = null;
    private long calibrationTime = 0;
    private String shortName = null;

    /**
     * Added to the raw value before multiplying by factor when correctedValue is computed, both in
     * the SQL updates and in getLastValueFromLastData.
     */
    private double offset = 0;

    private String importName = null;
    private String remark = null;
    private String channelAddress = null;
    /**
     * Not part of the insert or update statements; it only travels through the JSON form.
     */
    double factorBilling =0;
    /**
     * When true, timeValuesMeterCount keeps negative deltas between consecutive readings instead
     * of clamping them to zero.
     */
    boolean allowNegativeMeterCount = false;
    long curveID = 0;
    Curve iCurve = null;
    long measureTypeID = 0;
    MeasureType iMeasureType = null;

    /**
     * Report names kept only in memory; neither insert nor update writes them.
     */
    String tempNameInReport = null;
    boolean locked = false;
    String nameInReport = null;
    /**
     * Channel number as last loaded or stored; store compares it with channelNr to move stored
     * data over to a new number.
     */
    int oldChannelNr = 0;

    /**
     * Bounds and last refresh time of the persisted month values; they are written straight to
     * their columns through updateDirect, not through update.
     */
    private long minMonthDate = 0;
    private long maxMonthDate = 0;
    private long lastMonthUpdate = 0;

    String color = null;

    StructureDataSource structureDataSource = null;

	/**
	 * Contructor mit DBFactory
     * @param f DBFactory
	 * @exception java.lang.Exception
	 **/
    public Channel(DBFactory f) throws Exception {
        super(f);
    }

	/**
	 * Contructor mit Device
     * @param device Device
	 * @exception java.lang.Exception
	 **/
    public Channel(Device device) throws Exception {
        // The device's factory is reused, so the channel reads from and writes to the same
        // database as its device.
        super(device.getDBFactory());
        this.iDevice = device;
        deviceID = readID(iDevice);
    }

	/**
	 * liefert den KeyGenerator
     * @return DBKeyGenerator
	 **/
    public DBKeyGenerator getKeyGenerator() {
        // Created on first use and reused afterwards for every channel, whatever factory later
        // callers hold.
        if (keyGenerator==null)
            keyGenerator = new DBKeyGenerator(this.getDBFactory(), this.getMainTable());
        return keyGenerator;
    }

	/**
	 * liefert den ObjectType
     * @return int
	 **/
    public int getObjectType() { return 3; }

	/**
	 * setzte das Geraet
     * @param device Device
	 **/
    public void setDevice(Device device) {
        // Besides storing the reference and its key, adds this channel to the device's channel
        // list unless it is already there, so device and channel see each other. Errors while
        // loading that list are only printed.
        iDevice = device;
        deviceID = readID(iDevice);
        try {
            if (iDevice!=null) {
                if (!iDevice.channels().contains(this))
                    iDevice.channels().add(this);
            }
        }
        catch(Exception e) { e.printStackTrace(); }
    }

	/**
	 * liefert den Overflow
     * @return double
	 **/
    public double getOverFlow() { return overFlow; }

	/**
	 * setzte den Overflow
     * @param overFlow double
	 **/
    public void setOverFlow(double overFlow) { this.overFlow = set(this.overFlow,overFlow); }

	/**
	 * liefert den WebFactor
     * @return double
	 **/
    public double getWebFactor() {
        // Writes 1 back into the field, so a later update stores 1 instead of zero. Example: a
        // loaded webFactor of 0 is read as 1.
        if (this.webFactor<=0.000000001)
            this.webFactor = 1;
        return webFactor;
    }

	/**
	 * setzte den WebFactor
     * @param webFactor double
	 **/
    public void setWebFactor(double webFactor) {
        this.webFactor = set(this.webFactor,webFactor);
    }

	/**
	 * liefert die WebUnit
     * @return String
	 **/
    public String getWebUnit() {
        // An empty web unit is filled from the medium's unit and cached, so a later medium change
        // does not alter it until the field is cleared again.
        if (this.webUnit==null || this.webUnit.length()<1)
            if (this.getMedium()!=null)
                this.webUnit = this.getMedium().getUnit();
        return webUnit;
    }

	/**
	 * setzte die WebUnit
     * @param webUnit String
	 **/
    public void setWebUnit(String webUnit) { this.webUnit = setNullOK(this.webUnit,webUnit); }

	/**
	 * liefert die WebPowerUnit
     * @return String
	 **/
    public String getWebPowerUnit() {
        // Same lazy fill as getWebUnit, using the medium's power unit.
        if (this.webPowerUnit==null || this.webPowerUnit.length()<1)
            if (this.getMedium()!=null)
                this.webPowerUnit = this.getMedium().getPowerUnit();
        return webPowerUnit;
    }

	/**
	 * setzte die WebPowerUnit
     * @param webPowerUnit String
	 **/
    public void setWebPowerUnit(String webPowerUnit) {this.webPowerUnit = setNullOK(this.webPowerUnit,webPowerUnit);}

	/**
	 * liefert die FreeUnit
     * @return String
	 **/
    public String getFreeUnit() {
        // Unlike getWebUnit, the fallback is not cached: a null or blank freeUnit always reports
        // the current medium unit, which requires getMedium to return a medium.
        if (freeUnit==null)
            return getMedium().getUnit();
        if (freeUnit.trim().length()==0)
            return getMedium().getUnit();
        return freeUnit;
    }

	/**
	 * liefert den Importname
     * @return String
	 **/
    public String getImportName() { return importName; }

	/**
	 * setzte den Importname
     * @param importName String
	 **/
    public void setImportName(String importName) {  this.importName = setNullOK(this.importName,importName); }

	/**
	 * liefert den ShortName
     * @return String
	 **/
    public String getShortName() { return Toolbox.nvl(shortName); }

	/**
	 * setzte den ShortName
     * @param shortName String
	 **/
    public void setShortName(String shortName) {  this.shortName = setNullOK(this.shortName,shortName); }

	/**
	 * liefert den Remark
     * @return String
	 **/
    public String getRemark() {return remark; }

	/**
	 * setzte den Remark
     * @param remark String
	 **/
    public void setRemark(String remark) {  this.remark = setNullOK(this.remark,remark); }

	/**
	 * liefert den Status
     * @return int
	 **/
    public int getStatus() { return status; }

	/**
	 * setzte den Status
     * @param status int
	 **/
    public void setStatus(int status) { this.status = set(this.status,status); }

	/**
	 * liefert den Zeitpunkt der Eichung
     * @return long
	 **/
    public long getCalibrationTime() { return calibrationTime; }

	/**
	 * setzte den Zeitpunkt der Eichung
     * @param calibrationTime long
	 **/
    public void setCalibrationTime(long calibrationTime) { this.calibrationTime = set(this.calibrationTime,calibrationTime); }

	/**
	 * liefert den ChannelAddress
     * @return String
	 **/
    public String getChannelAddress() {
        // Null is normalised to the empty string and kept, so callers never get null here.
        if (channelAddress==null)
            channelAddress = "";
        return channelAddress;
    }

	/**
	 * setzte den ChannelAddress
     * @param channelAddress String
	 **/
    public void setChannelAddress(String channelAddress) {
        this.channelAddress = setNullOK(this.channelAddress,channelAddress);
    }

	/**
	 * setzte die FreeUnit
     * @param freeUnit String
	 **/
    public void setFreeUnit(String freeUnit) {
        // A unit equal to the medium's unit, ignoring case, is stored as null so the channel
        // follows the medium; any other value, null included, is stored as given. The medium is
        // read first, so getMedium must succeed whenever the argument is not null.
        if (freeUnit!=null && this.getMedium().getUnit().equalsIgnoreCase(freeUnit))
            this.freeUnit = null;
        else
            this.freeUnit = set(this.freeUnit,freeUnit);
    }

	/**
	 * liefert die Curve
     * @return Curve
	 **/
    public Curve getCurve() {
        // Loaded once from curveID; a failed lookup is only printed and leaves the cache null, so
        // the next call tries again.
        if (iCurve==null) {
            try {
                this.iCurve  = Curve.get(getDBFactory(), curveID);
            }
            catch(Exception e) { e.printStackTrace(); }

        }
        return iCurve;
    }

	/**
	 * setzte die Curve
     * @param curve Curve
	 **/
    public void setCurve(Curve curve) {
        // Object and key are kept in step; readID supplies the key that insert and update write.
        this.iCurve = set(iCurve,curve);
        this.curveID = readID(curve);
    }

	/**
	 * liefert den MeasureType
     * @return MeasureType
	 **/
    public MeasureType getMeasureType() {
        // Same lazy pattern as getCurve, keyed by measureTypeID.
        if (iMeasureType==null) {
            try {
                this.iMeasureType  = MeasureType.get(getDBFactory(), measureTypeID);
            }
            catch(Exception e) { e.printStackTrace(); }
        }
        return iMeasureType;
    }

	/**
	 * setzte den MeasureType
     * @param measureType MeasureType
	 **/
    public void setMeasureType(MeasureType measureType) {
        this.iMeasureType = set(iMeasureType,measureType);
        this.measureTypeID = readID(measureType);
    }

	/**
	 * liefert das OBIS
     * @return String
	 **/
    public String getOBIS() { return obis; }

	/**
	 * setzt das OBIS
     * @param obis String
	 **/
    public void setOBIS(String obis) { this.obis = setNullOK(this.obis,obis); }

	/**
	 * liefert das Medium
     * @return Medium
	 **/
    public Medium getMedium()
    {
        // Without a stored medium key the medium with id 1 is used as default. Lookup errors are
        // printed and can leave the result null, while callers such as getFreeUnit, canSum and
        // getPowerFactor dereference it directly.
        if (iMedium==null && this.mediumID>0) {
            try { iMedium = Medium.get(getDBFactory(), this.mediumID); }
            catch(Exception e) { e.printStackTrace(); }
        }
        else if (iMedium==null) {
            try { iMedium = Medium.get(getDBFactory(), 1); }
            catch(Exception e) { e.printStackTrace(); }
        }

        return this.iMedium;
    }

	/**
	 * setzt das Medium
     * @param medium Medium
	 **/
    public void setMedium(Medium medium)
    {
        this.iMedium = set(this.iMedium,medium);
        this.mediumID = readID(this.iMedium);
    }

	/**
	 * erzeugt ChannelContractRel
     * @param contract Contract wird benutzt
     * @return ChannelContractRel
	 **/
    public ChannelContractRel createChannelContractRel(Contract contract) throws Exception {
        // The new relation is only added to the cached list; it reaches the database once it is
        // stored, as createDefaultContractRel does.
        ChannelContractRel channelContractRel = new ChannelContractRel(this,contract);
        channelContractRels().add(channelContractRel);
        return channelContractRel;
    }

	/**
	 * liefert alle ChannelContractRel, laedt diese gegebenenfalls
     * @return DBObjectList&lt;ChannelContractRel&gt;
	 **/
    public DBObjectList<ChannelContractRel> channelContractRels() throws Exception {
        // Loaded once; relations added by other code are not seen until
        // resetChannelContractRelList or reload clears the cache.
        if (channelContractRelList==null) {
            channelContractRelList = ChannelContractRel.getAll(this);
        }
        return channelContractRelList;
    }

	/**
	 * legt eine ChannelContractRel mit dem Default-Contract des Mediums an, wenn keine existiert
	 **/
    public void createDefaultContractRel() throws Exception {
        // Acts only for a channel already in the database whose cached relation list is loaded and
        // empty. The relation runs from midnight on the first day of the previous calendar year to
        // the same moment in a fixed far-future year, and once it is stored the cache is cleared
        // so the next read includes it.
        if (this.exists() && channelContractRelList.size()==0) {
            Contract contract = getMedium().getDefaultContract();
            Debug.p(getName()+" channelContractRels:"+channelContractRelList.size()+"   xx2"+contract);
            if (contract!=null) {
                ChannelContractRel channelContractRel = createChannelContractRel(contract);
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.set(java.util.Calendar.HOUR_OF_DAY, 0);
                c.set(java.util.Calendar.MINUTE, 0);
                c.set(java.util.Calendar.SECOND, 0);
                c.set(java.util.Calendar.MILLISECOND, 0);
                c.set(java.util.Calendar.DAY_OF_YEAR, 1);
                c.add(java.util.Calendar.YEAR,-1);

                long from = c.getTimeInMillis();
                c.set(java.util.Calendar.YEAR,2100);
                long till = c.getTimeInMillis();
                channelContractRel.setName(contract.getName());
                channelContractRel.setValidFrom(from);
                channelContractRel.setValidTill(till);
                channelContractRel.store();
                resetChannelContractRelList();
            }
        }
    }

    public void resetChannelContractRelList() {
        // Makes the next channelContractRels call query the database again.
        channelContractRelList = null;
    }

	/**
	 * liefert alle ChannelContractRel innerhalb der Parameter
     * @param from long 
     * @return DBObjectList&lt;ChannelContractRel&gt;
	 **/
    public DBObjectList<ChannelContractRel> channelContractRels(long from) throws Exception {
        // Keeps the relations whose validity includes from, with both ends inclusive; when the
        // loaded list is empty a default relation is created first.
        DBObjectList<ChannelContractRel> list = new DBObjectList<ChannelContractRel>();
        DBObjectList<ChannelContractRel> source = channelContractRels();
        if (source.size()==0)
            createDefaultContractRel();
        for (ChannelContractRel l : source) {
            if (l.getValidFrom()<=from && l.getValidTill()>=from)
            list.add(l);
        }
        return list;
    }

	/**
	 * liefert den Contract
     * @param from long
     * @return Contract
	 **/
     public Contract getLastContract(long from) throws Exception {
        // Takes the last matching relation in list order, so with overlapping relations the one
        // loaded last wins; null when no relation covers from.
        Contract contract = null;
        DBObjectList<ChannelContractRel> list = channelContractRels(from);
        if (list.size()>0) {
            contract = list.get(list.size()-1).getContract();
        }
        return contract;
    }

	/**
	 * liefert den Powerfaktor
     * @return double
	 **/
    public double getPowerFactor() {
        // Converts one interval amount to an hourly rate. Example: period 900 gives 3600/900 = 4,
        // so 2.5 per quarter hour becomes 10 per hour. Media that cannot be summed, or whose unit
        // already equals their power unit, keep factor 1, and a period of zero or less yields 4.
        double powerFactor = 1;
        if (this.getPeriod()>0) {
            powerFactor = 3600f / (double)this.getPeriod();
            if (!this.getMedium().canSum() ||
                (this.getMedium().getUnit()!=null && this.getMedium().getUnit().equals(this.getMedium().getPowerUnit())))
                powerFactor = 1;
        }
        else {
            powerFactor = 4;
        }
        return powerFactor;
    }

	/**
	 * liefert das Geraet
     * @return Device
	 **/
    public Device getDevice() {
        // When the device row is gone but a deleted-device record still exists for deviceID, that
        // record is removed from the database. The cached device then stays null, and the lookup
        // is repeated on the next call.
        if (this.iDevice==null) {
            try {
                iDevice = Device.get(getDBFactory(), deviceID);
                if (this.iDevice==null && this.deviceID>0) {
                    Device d = Device.getDeleted(getDBFactory(), this.deviceID);
                    if (d!=null) {
                        Debug.println(this.deviceID+" this.getDevice():"+this.iDevice);
                        d.deleteFromDatabase();
                    }
                }
            }
            catch(Exception ex) {ex.printStackTrace();}
        }
        return iDevice;
    }

	/**
	 * liefert die Periode
     * @return int
	 **/
    public int getPeriod() {
        // The channel's own period wins; otherwise the device period is used, which requires the
        // device to load.
        int ret = 0;
        if (period==null) {
            ret = getDevice().getPeriod();
        }
        else {
            ret = period.intValue();
        }
        return ret;
    }

	/**
	 * setzte die Periode
     * @param period int
	 **/
    public void setPeriod(int period) {
        // A new BigDecimal is stored only when the effective period changes, so passing the
        // device's own period while period is null keeps following the device. The second check
        // also marks the object dirty when the value differs from the one loaded, which is what
        // periodChanged tests in store.
        if (this.getPeriod()!=period) {
            this.period = new BigDecimal(String.valueOf(""+period));
            this.setDirty();
        }
        if (this.getPeriod()!=oldPeriod) {
            this.setDirty();
        }
    }

	/**
	 * liefert den Typ
     * @return int
	 **/
    public int getType() { return type; }

	/**
	 * setzte den Typ
     * @param type int
	 **/
    public void setType(int type) { this.type = set(this.type,type); }

	/**
	 * liefert den MeterName
     * @return String
	 **/
    public String getMeterName() { return meterName; }

	/**
	 * setzte den MeterName
     * @param meterName String
	 **/
    public void setMeterName(String meterName) {this.meterName = setNullOK(this.meterName,meterName); }

	/**
	 * liefert den WebDisabledPower
     * @return boolean
	 **/
    public boolean webDisablePower() { return webDisablePower; }

	/**
	 * setzte den WebDisabledPower
     * @param webDisablePower boolean
	 **/
    public void setWebDisablePower(boolean webDisablePower) {this.webDisablePower = set(this.webDisablePower,webDisablePower); }

	/**
	 * liefert den WebDisabled
     * @return boolean
	 **/
    public boolean webDisabled() { return webDisabled; }

	/**
	 * setzte den WebDisabled
     * @param webDisabled boolean
	 **/
    public void setWebDisabled(boolean webDisabled) {this.webDisabled = set(this.webDisabled,webDisabled); }

	/**
	 * liefert den IsRemote
     * @return boolean
	 **/
    public boolean isRemote() { return isRemote; }

	/**
	 * setzte den IsRemote
     * @param isRemote boolean
	 **/
    public void setRemote(boolean isRemote) {this.isRemote = set(this.isRemote,isRemote); }

	/**
	 * liefert den Hidden
     * @return boolean
	 **/
    public boolean isHidden() { return hidden; }

	/**
	 * setzte den Hidden
     * @param hidden boolean
	 **/
    public void setHidden(boolean hidden) {this.hidden = set(this.hidden,hidden); }

	/**
	 * liefert den Maintable
     * @return String
	 **/
    public String getMainTable() { return mainTable;}

	/**
	 * liefert ein neues Channel
     * @return DBObject
	 **/
    public DBObject getNew() throws Exception {
        // Creates an empty sibling on the same device when one is cached, otherwise only on the
        // factory; SQL and database errors are printed and give null.
        Channel channel = null;
        try {
            if (iDevice!=null)
                channel = new Channel(iDevice);
            else
                channel = new Channel(getDBFactory());
        }
        catch (SQLException e) {e.printStackTrace();}
        catch (DBException e) {e.printStackTrace();}

        return channel;
    }

	/**
	 * liefert den Channelnr
     * @return int
	 **/
    public int getChannelNr() { return channelNr; }

	/**
	 * setzte den Channelnr
     * @param channelNr int
	 **/
    public void setChannelNr(int channelNr) { this.channelNr = set(this.channelNr,channelNr); }

	/**
	 * liefert den Factor
     * @return double
	 **/
    public double getFactor() {
        // A factor of zero counts as unset and is replaced by 1, both in the returned value and in
        // the field.
        if (factor==0)
            factor = 1;

        return factor;
    }

	/**
	 * setzte den Factor
     * @param factor double
	 **/
    public void setFactor(double factor) {
        // The flag is raised before set so that store knows stored corrected values need
        // recomputing; setting the same value leaves it untouched.
        if (this.factor!=factor)
            factorChanged = true;
        this.factor = set(this.factor,factor);
    }

	/**
	 * liefert den Offset
     * @return double
	 **/
    public double getOffset() { return offset; }

	/**
	 * setzte den Offset
     * @param offset double
	 **/
    public void setOffset(double offset) {
        // Same change tracking as setFactor, through offsetChanged.
        if (this.offset!=offset)
            offsetChanged = true;
        this.offset = set(this.offset,offset);
    }

	/**
	 * liefert die Unit
     * @return String
	 **/
    public String getUnit() {
        // Precedence is a free unit first, then the power unit for TYPE_CURRENTPOWER channels,
        // then the medium unit in the device's default show mode, and otherwise the web unit.
        if (freeUnit!=null && freeUnit.length()>0)
            return freeUnit;
        if (this.type==TYPE_CURRENTPOWER)
            return getPowerUnit();
        if (getDevice().getShowMode()==Device.SHOW_MODE_DEFAULT)
            return getMedium().getUnit();
        else
            return getWebUnit();
    }

	/**
	 * liefert den MaxWert
     * @return double
	 **/
    public double getMaxValue() { return maxValue; }

	/**
	 * setzte den MaxWert
     * @param maxValue double
	 **/
    public void setMaxValue(double maxValue) { this.maxValue = set(this.maxValue,maxValue); }

	/**
	 * liefert den MinWert
     * @return double
	 **/
    public double getMinValue() { return minValue; }

	/**
	 * setzte den MinWert
     * @param minValue double
	 **/
    public void setMinValue(double minValue) { this.minValue = set(this.minValue,minValue); }

	/**
	 * liefert den PowerUnit
     * @return String
	 **/
    public String getPowerUnit() {
        // Follows the same show-mode switch as getUnit: the medium's power unit in default mode,
        // the web power unit otherwise.
        if (getDevice().getShowMode()==Device.SHOW_MODE_DEFAULT)
            return this.getMedium().getPowerUnit();
        else
            return this.getWebPowerUnit();}

	/**
	 * liefert ob aufaddiert werden kann
     * @return boolean
	 **/
    public boolean canSum() {
        return getMedium().canSum();
    }

	/**
	 * liefert die UnitName
     * @return String
	 **/
    public String getUnitName() { return this.getMedium().getName(); }

	/**
	 * liefert den letzten Zeitstempel aus den Daten
     * @return long
	 **/
    public long getLastTimeStamp() throws Exception {
        // Both bounds are read by DataSet with this channel as the key.
        return DataSet.getLastTimeStamp(this);
    }

    public long getFirstTimeStamp() throws Exception {
        return DataSet.getFirstTimeStamp(this);
    }

	/**
	 * initialisizert den Channel anhand eines ResultSets
     * @param rs ResultSet
	 **/
    public void init(ResultSet rs) throws Exception {
        // Column reads mirror the insert order. oldChannelNr and oldPeriod are snapshotted here so
        // store can detect changes. The offset is read from valueoffset first and from offset when
        // that read throws, and a missing type column falls back to TYPE_WORK.
        super.init(rs);
        deviceID = rs.getLong("DeviceID");
        mediumID = rs.getLong("MediumID");
        factor = rs.getDouble("factor");
        try {
            this.offset = rs.getDouble("valueoffset");
        }
        catch(Exception e) {
            this.offset = rs.getDouble("offset");
        }
        channelNr = rs.getInt("ChannelNr");
        oldChannelNr = channelNr;
        period = rs.getBigDecimal("period");
        // getPeriod is used instead of the raw column, so a null period snapshots the device
        // period, and loading may trigger a device lookup.
        this.oldPeriod = this.getPeriod();
        try {
            type = rs.getInt("type");
        }
        catch(SQLException ex) {
            type=TYPE_WORK;
        }
        minValue = rs.getDouble("ValueMin");
        maxValue = rs.getDouble("ValueMax");
        overFlow = rs.getDouble("OverFlow");
        webDisabled = rs.getBoolean("WebDisabled");
        webDisablePower = rs.getBoolean("WebDisablePower");
        webFactor = rs.getDouble("webfactor");
        webUnit = rs.getString("WebUnit");
        webPowerUnit = rs.getString("WebPowerUnit");
        freeUnit = rs.getString("FreeUnit");
        obis = rs.getString("Obis");
        hidden = rs.getBoolean("Hidden");
        curveID = rs.getLong("CurveID");
        measureTypeID = rs.getLong("MeasureTypeID");
        meterName = rs.getString("MeterName");
        shortName = rs.getString("ShortName");
        channelAddress = rs.getString("ChannelAddress");
        importName = rs.getString("ImportName");
        isRemote = rs.getBoolean("IsRemote");
        allowNegativeMeterCount = rs.getBoolean("allowNegativeMeterCount");
        minMonthDate = getDBTool().getDATE(rs, "MinMonthDate");
        maxMonthDate = getDBTool().getDATE(rs, "MaxMonthDate");
        lastMonthUpdate = getDBTool().getDATE(rs, "LastMonthUpdate");
        status = rs.getInt("status");
        remark = rs.getString("Remark");
        calibrationTime = getDBTool().getDATE(rs, "calibrationTime");
        color = rs.getString("Color");
    }

    /**
     * Thirty-four placeholders. insert fills param in exactly this column order, so a column added
     * here needs a slot at the same position and a larger array.
     */
    static String insertStmnt = "INSERT INTO "+mainTable+" ("+mainTable+"ID,Name,Description,TimeStamp"+
                                   ",DeviceID,ChannelNr,Factor,"+
                                   "MediumID,Period,ValueMin,ValueMax,Type,OverFlow,"+
                                   "WebDisabled,WebFactor,WebUnit,WebPowerUnit,FreeUnit,Obis,WebDisablePower,ValueOffset,CurveID,Hidden,MeterName,MeasureTypeID,ImportName,ChannelAddress,IsRemote,allowNegativeMeterCount,Status,ShortName,calibrationTime,Color,Remark)"+
                                   " VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,? ,?,?,?,?,?, ?,?,?,?)";
	/**
	 * schreibt den Channel in die Datenbank
     * @return long
	 **/
    public long insert() throws Exception {
        String stmnt = insertStmnt;
        // Numeric fields go through getBigDeci, and related keys through readID, which takes the
        // cached object's key over the stored one.
        Object[] param = new Object[34];

        param[0] = id;
        param[1] = name;
        param[2] = description;
        param[3] = getCurrentDate();

        param[4] = readID(iDevice,deviceID);
        param[5] = getBigDeci(channelNr);
        param[6] = getBigDeci(factor);
        param[7] = readID(iMedium,mediumID);
        param[8] = period;
        param[9] = getBigDeci(minValue);
        param[10] = getBigDeci(maxValue);
        param[11] = type;
        param[12] = getBigDeci(overFlow);

        param[13] = webDisabled;
        param[14] = getBigDeci(webFactor);
        param[15] = webUnit;
        param[16] = webPowerUnit;
        param[17] = freeUnit;
        param[18] = obis;
        param[19] = webDisablePower;
        param[20] = getBigDeci(offset);
        param[21] = readID(iCurve,curveID);

        param[22] = hidden;
        param[23] = meterName;
        param[24] = readID(iMeasureType,measureTypeID);

        param[25] = importName;
        param[26] = channelAddress;
        param[27] = this.isRemote;
        param[28] = this.allowNegativeMeterCount;

        param[29] = status;
        param[30] = shortName;
        param[31] = new Date(this.calibrationTime);
        param[32] = this.color;
        param[33] = this.remark;

        // A channel whose device has key 0 is not inserted: the stack is dumped and 0 is returned
        // instead of a new key.
        if (getDevice().getid()==0) {
            Thread.dumpStack();
            return 0;
        }
        return executeInsert(stmnt, param);
    }

    /**
     * The key comes last, so update puts id in the final slot; all other slots follow the SET
     * order.
     */
    static String updateStmnt = "UPDATE "+mainTable+
                        " SET NAME=?,DESCRIPTION=?,TimeStamp=? "+
                        ",DeviceID=?,ChannelNr=?,Factor=?,MediumID=?,"+
                        "Period=?,ValueMin=?,ValueMax=?,Type=?,OverFlow=?,WebDisabled=?, "+
                        "WebFactor=?,WebUnit=?,WebPowerUnit=?,FreeUnit=?,Obis=?,WebDisablePower=?,ValueOffset=?,CurveID=?,Hidden=?"+
                        ",MeterName=?,MeasureTypeID=?,ImportName=?,ChannelAddress=?,IsRemote=?,allowNegativeMeterCount=?,status=?,ShortName=?"+
                        ",calibrationTime=?,Color=?,Remark=?"+
                        " WHERE "+mainTable+"ID=?";
	/**
	 * updatet den Channel
     * @return int
	 **/
    public int update() throws Exception {
        Object[] param = new Object[34];
        param[0] = name;
        param[1] = description;
        // Writes the timeStamp already held, where insert uses the current date.
        param[2] = new Date(timeStamp);

        param[3] = readID(iDevice,deviceID);
        param[4] = getBigDeci(channelNr);
        param[5] = getBigDeci(factor);
        param[6] = readID(iMedium,mediumID);
        param[7] = period;
        param[8] = getBigDeci(minValue);
        param[9] = getBigDeci(maxValue);
        param[10] = type;
        param[11] = getBigDeci(overFlow);

        param[12] = webDisabled;
        param[13] = getBigDeci(webFactor);
        param[14] = webUnit;
        param[15] = webPowerUnit;
        param[16] = freeUnit;
        param[17] = obis;
        param[18] = webDisablePower;
        param[19] = getBigDeci(offset);
        param[20] = readID(iCurve,curveID);
        param[21] = hidden;
        param[22] = meterName;
        param[23] = readID(iMeasureType,measureTypeID);

        param[24] = importName;
        param[25] = channelAddress;
        param[26] = this.isRemote;
        param[27] = this.allowNegativeMeterCount;
        param[28] = status;
        param[29] = shortName;
        param[30] = new Date(this.calibrationTime);
        param[31] = this.color;
        param[32] = this.remark;
        param[33] = id;

        return executeUpdate(updateStmnt, param);
    }

	/**
	 * loescht alle Channels eines Geraetes
     * @param device Device
	 **/
    public static void delete(Device device) throws Exception {
        // Removes every channel row of the device in one statement without loading the objects, so
        // their relation lists and caches are not touched.
        String stmnt = "delete from "+mainTable+" where deviceid is not null and deviceid=?";
        Object[] param = new Object[1];
        param[0] = device.getid();
        device.getDBFactory().executeUpdate(stmnt,param);
    }

  	/**
	 * setzt die Daten entsprechend dem Faktor und der Einheit im Channel
     * @return int
	 **/
    public int updateChannelData() throws Exception {
        // Recomputes correctedValue as (value + offset) * factor for the stored rows of this
        // channel number on its device. Example: value 10, offset 2 and factor 3 give 36. The
        // Oracle form also restricts to datasets with the channel period and includes corrected
        // types null, 4 and 5 only; the other dialects also include type 0 and treat a null value
        // as 0.
        String stmnt = null;
        Object[] param = null;
        if (this.getDBFactory().getDBType()==DBFactory.ORACLE) {
          stmnt = "UPDATE (SELECT cd.value,cd.correctedValue FROM channeldata cd ,dataset ds WHERE ds.deviceid=? and ds.period=? and ds.datasetid=cd.datasetid AND cd.channelnr=? AND (correctedtype is null or correctedtype=4 or correctedtype=5)) SET correctedValue=(value+?)*?";
          param = new Object[5];
          param[0] = readID(this.getDevice());
          param[1] = this.getPeriod();
          param[2] = channelNr;
          param[3] = offset;
          param[4] = factor;
        }
        else if (this.getDBFactory().getDBType()==DBFactory.MSSQL) {
          stmnt = "update "+this.getDBFactory().getSchema()+".channeldata set correctedValue=(ISNULL(value,0)+?)* ? "+
                  "WHERE channelnr=? and "+
                  "(correctedtype is null or correctedtype=0 or correctedtype=4 or correctedtype=5) and "+
                  " datasetid in (select datasetid"+
                  " from  "+this.getDBFactory().getSchema()+".dataset where deviceid=?)";
          param = new Object[4];
          param[0] = offset;
          param[1] = factor;
          param[2] = this.channelNr;
          param[3] = readID(this.getDevice());
        }
        else {
            stmnt = "update "+this.getDBFactory().getSchema()+".channeldata ,"+
                    this.getDBFactory().getSchema()+".dataset set correctedValue=(IFNULL(value,0)+?)* ? "+
                    "WHERE channelnr=? and "+
                    "(correctedtype is null or correctedtype=0 or correctedtype=4 or correctedtype=5) and "+
                    this.getDBFactory().getSchema()+".channeldata.datasetid="+this.getDBFactory().getSchema()+".dataset.datasetid"+
                    " and "+this.getDBFactory().getSchema()+".dataset.deviceid=?";
            param = new Object[4];
            param[0] = offset;
            param[1] = factor;
            param[2] = this.channelNr;
            param[3] = readID(this.getDevice());
        }
        return executeUpdate(stmnt, param);
    }

	/**
	 * setzt die Daten entsprechend dem Faktor und der Einheit im Channel
     * @param from long
     * @param till long
     * @return int
     *
	 **/
    public int updateChannelData(long from,long till) throws Exception {
        // Same recomputation limited to datasets with timestamp after from and up to till. Oracle
        // and MSSQL touch only rows whose corrected type is null; the remaining dialect also
        // includes type 0.
        String stmnt = null;
        if (this.getDBFactory().getDBType()==DBFactory.ORACLE) {
          stmnt = "update "+this.getDBFactory().getSchema()+".channeldata set correctedValue=(value+?)*? "+
                    "WHERE channelnr=? and "+
                    "correctedtype is null and "+
                    " datasetid in (select datasetid from dataset where deviceid=? and timestamp>? and timestamp<=?)";
        }
        else if (this.getDBFactory().getDBType()==DBFactory.MSSQL) {
          stmnt = "update "+this.getDBFactory().getSchema()+".channeldata "+
                    " set correctedValue=(ISNULL(value,0)+?)* ? WHERE channelnr=? and correctedtype is null and "+
                    "datasetid in  (select datasetid"+
                    " from  "+this.getDBFactory().getSchema()+".dataset where deviceid=? and timestamp>? and timestamp<=?)";
        }
        else {
        stmnt = "update "+this.getDBFactory().getSchema()+".channeldata ,"+
                     this.getDBFactory().getSchema()+".dataset set correctedValue=(IFNULL(value,0)+?)* ? "+
                      "WHERE channelnr=? and "+
                      "(correctedtype is null || correctedtype=0 )and "+
                      this.getDBFactory().getSchema()+".channeldata.datasetid="+this.getDBFactory().getSchema()+".dataset.datasetid"+
                      " and "+this.getDBFactory().getSchema()+".dataset.deviceid=? and timestamp>? and timestamp<=?";
        }
        Object[] param = new Object[6];
        param[0] = offset;
        param[1] = factor;
        param[2] = this.channelNr;
        param[3] = readID(this.getDevice());
        param[4] = new Date(from);
        param[5] = new Date(till);
        return executeUpdate(stmnt, param);
    }

	/**
	 * setzt den Corrected type
     * @param from long
     * @param till long
     * @param type int
     *
     * @return int
	 **/
    public int updateCorrectedType(long from,long till,int type) throws Exception {
        // Sets the corrected type of this channel's values for timestamps after from and up to
        // till. The webdb schema uses a multi-table update; other schemas use a dataset subquery.
        String stmnt = null;
        if (this.getDBFactory().getSchema().equalsIgnoreCase("webdb")) {
            stmnt = "update "+this.getDBFactory().getSchema()+".channeldata ,"+
                    this.getDBFactory().getSchema()+".dataset set correctedType=? WHERE channelnr=?  and "+
                    this.getDBFactory().getSchema()+".channeldata.datasetid="+this.getDBFactory().getSchema()+".dataset.datasetid"+
                    " and "+this.getDBFactory().getSchema()+".dataset.deviceid=? and timestamp>? and timestamp<=?";
        }
        else {
        stmnt = "update "+this.getDBFactory().getSchema()+".channeldata set correctedType=? "+
                "WHERE channelnr=?  and "+
                " datasetid in (select datasetid from dataset where deviceid=? and timestamp>? and timestamp<=?)";
        }
        Object[] param = new Object[5];
        param[0] = getBigDeci(type);
        param[1] = this.channelNr;
        param[2] = readID(this.getDevice());
        param[3] = new Date(from);
        param[4] = new Date(till);
        return executeUpdate(stmnt, param);
    }

	/**
	 * setzt das period
     * @return int
	 **/
    public int updateDataPeriod() throws Exception {
        // Writes the channel's effective period into every dataset row of this device that holds
        // data for this channel number, so datasets shared with other channels get that period as
        // well.
        String stmnt = null;
        if (this.getDBFactory().getSchema().equalsIgnoreCase("webdb")) {
            stmnt = "update "+this.getDBFactory().getSchema()+".channeldata ,"+
                    this.getDBFactory().getSchema()+".dataset set period=? WHERE channelnr=?  and "+
                    this.getDBFactory().getSchema()+".channeldata.datasetid="+this.getDBFactory().getSchema()+".dataset.datasetid"+
                    " and "+this.getDBFactory().getSchema()+".dataset.deviceid=?";
        }
        else {
        stmnt = "update "+this.getDBFactory().getSchema()+".dataset  set period=? "+
                " WHERE "+
                " datasetid in (select d.datasetid from dataset d,channeldata c where d.datasetid=c.datasetid and c.channelnr=? and d.deviceid=? )";
        }
        Object[] param = new Object[3];
        param[0] = this.getPeriod();
        param[1] = this.channelNr;
        param[2] = readID(this.getDevice());
        return executeUpdate(stmnt, param);
    }

    /**
     * Datasets left with no channel data after this channel's value is removed are collected and
     * removed together after the loop.
     */
    public void deleteChannelData(long from,long till) throws Exception {
        DBObjectList<DataSet> toDelete = new DBObjectList<DataSet>();
        for (DataSet dataSet : this.getDevice().dataSets(from, till)) {
            dataSet.getChannelData(channelNr).forceDelete();
            if (dataSet.channelDatas().size()==0) {
                toDelete.add(dataSet);
            }
        }
        toDelete.removeAll();
    }

	/**
	 * liefert alle Channels zu einem Geraet
     * @param device Device
     * @return DBObjectList&lt;Channel&gt;
	 **/
    public static DBObjectList<Channel> getAll(Device device) throws Exception {
        // Rows are sorted by name, then channel number; the prototype carries the device, so each
        // loaded channel starts with its device set.
        DBFactory factory = device.getDBFactory();
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" Where DeviceID=? order by name,channelnr";
        Object[] param = new Object[1];
        param[0] = device.getID();
        DBObjectList<Channel> l = factory.getSelect(Channel.class, new Channel(device), stmnt, param);
        return l;
    }

	/**
	 * liefert alle Channels aus der Filter
     * @param factory DBFactory
     * @param filter ChannelFilter
     * @return DBObjectList&lt;Channel&gt;
	 **/
    public static DBObjectList<Channel> getAll(DBFactory factory,ChannelFilter filter) throws Exception {
        // The filter name is used as a case-insensitive prefix by appending %. Without a device,
        // all channels are searched and sorted by name; with one, only its channels, sorted by
        // channel number.
        String stmnt = null;
        Object[] param = null;
        Channel dummyChannel = null;
        if (filter.getDevice()==null) {
            stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" where upper(name) like upper(?) order by name";
            param = new Object[1];
            param[0] = filter.getName()+"%";
            dummyChannel = new Channel(factory);
        }
        else {
            stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" where upper(name) like upper(?) "+
                    " AND DeviceID=? order by channelnr";
            param = new Object[2];
            param[0] = filter.getName()+"%";
            param[1] = filter.getDevice().getID();
            dummyChannel = new Channel(filter.getDevice());
        }

        return factory.getSelect(Channel.class, dummyChannel, stmnt, param);
    }

	/**
	 * liefert ein Channel anhand der uebergebenen ID
     * @param factory DBFactory
     * @param pId long
     * @return Channel
	 **/
    public static Channel get(DBFactory factory,long pId) throws Exception {
        // The id is boxed as a Long before binding.
        String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE ChannelID=?";
        Object[] param = new Object[1];
        param[0] = new Long(pId);
        return (Channel)factory.getSelectObject(new Channel(factory), stmntGet, param);
    }

	/**
	 * liefert ein Channel anhand des uebergebenen Geraetnamen sowie des Channelnamen
     * @param factory DBFactory
     * @param deviceName String
     * @param channelName String
     * @return Channel
	 **/
    public static Channel find(DBFactory factory,String deviceName,String channelName) throws Exception {
        // Both names are matched case-insensitively with like, so callers may pass % patterns;
        // when several rows match, the factory's getSelectObject decides which one comes back.
        String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" c,"+factory.getSchema()+".device d"+
                          " WHERE upper(d.name) like upper(?) and upper(c.name) like upper(?) and d.deviceid=c.deviceid";
        Object[] param = new Object[2];
        param[0] = deviceName;
        param[1] = channelName;
        return (Channel)factory.getSelectObject(new Channel(factory), stmntGet, param);
    }

    public TimeValue getLastValueFromLastData() throws Exception {
        TimeValue t = null;
        LastData lastData = LastData.get(this.getDevice(), this.channelNr);
        // Uses the cached last-data record only when it is recent enough. Example: period 900
        // allows 900*2000 ms = 30 minutes plus 2592000000 ms, which is 30 days, before now. The
        // corrected value is recomputed from offset and factor, and sum is the difference to the
        // previous reading.
        if (lastData!=null && lastData.getTimeStamp()>System.currentTimeMillis()-this.getPeriod()*2000L-2592000000L) {
            t = new TimeValue(lastData.getLastTime(), lastData.getValue());
            t.setCorrectedValue((t.getValue()+offset)*factor);
            t.setType(1);
            t.setSum(lastData.getValue()-lastData.getValueBefore());
        }
        return t;
    }

    public LastData getLastData() throws Exception {
        LastData lastData = LastData.get(this.getDevice(), this.channelNr);
        return lastData;
    }

    public void updateLastValue(int years,int month) throws Exception {
        TimeValue t = null;
        LastData lastData = LastData.get(this.getDevice(), this.channelNr);
        // Refreshes the last-data record only when it is missing or older than period*20000 ms,
        // which is 5 hours for period 900. Readings newer than years plus months plus two days
        // before now are queried newest first, and the value found is written to the device; when
        // nothing is found, the record's timestamp is still bumped so the check is not repeated at
        // once.
        if (lastData==null || lastData.getTimeStamp()<System.currentTimeMillis()-this.getPeriod()*20000L) {
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.add(java.util.Calendar.YEAR, -years);
            c.add(java.util.Calendar.MONTH, -month);
            c.add(java.util.Calendar.DAY_OF_YEAR, -2);
            String stmntGet = null;
           Object[] param = null;
           stmntGet = "SELECT d.timestamp,c.value,c.type,c.correctedvalue,c.correctedtype FROM "+this.getDBFactory().getSchema()+".channeldata c, "+
                                    this.getDBFactory().getSchema()+".dataset d "+
                                    "WHERE d.DeviceID=?"+
                                    " and d.datasetid=c.datasetid "+
                                    " and c.channelnr=? and d.timestamp>? order by d.deviceid,d.timestamp desc";
           param = new Object[3];
           param[0] = this.getDevice().getID();
           param[1] = this.getChannelNr();
           param[2] = c.getTime();
           t = this.getDBFactory().getTimeValue(this, stmntGet, param);

            if (t!=null) {
                Debug.p(this.getDevice().getName()+"/"+name+" "+Toolbox.getTimeString(t.getTime()));
                this.getDevice().updateLastData(this.channelNr, t.getTime(), t.getValue(), ""+t.getValue());
            }
            else if (lastData!=null){
                lastData.setTimeStamp(System.currentTimeMillis());
                lastData.store();
            }
        }
    }

    /**
     * Difference between the last two cached readings, stamped with the last reading's time; null
     * without a record.
     */
    public TimeValue getLastValueFromMeterCount() throws Exception {
        LastData lastData = LastData.get(this.getDevice(), this.channelNr);
        TimeValue m = null;
        if (lastData!=null)
            m = new TimeValue(lastData.getLastTime(), lastData.getValue()-lastData.getValueBefore());
        return m;
    }

	/**
	 * liefert den letzten Wert
     * @return TimeValue
	 **/
    public TimeValue getLastValue() throws Exception {
        // Tries the cached last-data record first. For the webdb schema the query covers the
        // device's newest 10000 datasets; otherwise readings from the last three years, newest
        // first. The factory's getTimeValue turns the result into the returned value.
        TimeValue t = getLastValueFromLastData();
        if (t==null) {
            String stmntGet = null;
           Object[] param = null;
           if (this.getDBFactory().getSchema().equalsIgnoreCase("webdb")) {
                stmntGet = "SELECT d.timestamp,c.value,c.type,c.correctedvalue,c.correctedtype FROM "+this.getDBFactory().getSchema()+".channeldata c, "+
                                    "(select datasetid,timestamp from "+this.getDBFactory().getSchema()+".dataset WHERE DeviceID=? order by timestamp desc limit 10000) d "+
                                    "WHERE d.datasetid=c.datasetid and c.channelnr=?";
                 param = new Object[2];
                 param[0] = this.getDevice().getID();
                 param[1] = this.getChannelNr();
           }
           else {
               java.util.Calendar c = java.util.Calendar.getInstance();
               c.add(java.util.Calendar.YEAR,-3);
               stmntGet = "SELECT d.timestamp,c.value,c.type,c.correctedvalue,c.correctedtype FROM "+this.getDBFactory().getSchema()+".channeldata c, "+
                                    this.getDBFactory().getSchema()+".dataset d "+
                                    "WHERE  d.DeviceID=?"+
                                    " and d.datasetid=c.datasetid "+
                                    " and c.channelnr=? and d.timestamp>? "+
                                    " order by d.deviceid,d.timestamp desc";
               param = new Object[3];
               param[0] = this.getDevice().getID();
               param[1] = this.getChannelNr();
               param[2] = c.getTime();
           }

           t = this.getDBFactory().getTimeValue(this, stmntGet, param);
        }
        return t;
    }

    public TimeValue getLastValue(long refTime) throws Exception {
        TimeValue t = null;

        String stmntGet = null;
       Object[] param = null;
       // Looks for the newest reading at or before refTime. The webdb form restricts itself to the
       // 10000 newest datasets up to refTime; the other form also requires the raw type to be
       // null.
       if (this.getDBFactory().getSchema().equalsIgnoreCase("webdb")) {
            stmntGet = "SELECT d.timestamp,c.value,c.type,c.correctedvalue,c.correctedtype FROM "+this.getDBFactory().getSchema()+".channeldata c, "+
                                "(select datasetid,timestamp from "+this.getDBFactory().getSchema()+".dataset WHERE DeviceID=? and timeStamp<=? order by timestamp desc limit 10000) d "+
                                "WHERE d.datasetid=c.datasetid and c.channelnr=?";
            param = new Object[3];
            param[0] = this.getDevice().getID();
            param[1] = new java.util.Date(refTime);
            param[2] = this.getChannelNr();
       }
       else {
           stmntGet = "SELECT d.timestamp,c.value,c.type,c.correctedvalue,c.correctedtype FROM "+this.getDBFactory().getSchema()+".channeldata c, "+
                                this.getDBFactory().getSchema()+".dataset d "+
                                "WHERE d.DeviceID=?"+
                                " and d.datasetid=c.datasetid "+
                               " and c.channelnr=?" +
                               " and c.type is null"+
                               "  and d.timeStamp<=?"+
                               "  order by d.deviceid,d.timestamp desc";
           param = new Object[3];
           param[0] = this.getDevice().getID();
           param[1] = this.getChannelNr();
           param[2] = new java.util.Date(refTime);
       }
       t = this.getDBFactory().getTimeValue(this, stmntGet, param);
        return t;
    }

    public TimeValue getLastMeterCount(long refTime) throws Exception {
        TimeValue t = null;

        String stmntGet = null;
        Object[] param = null;
        // refTime is pushed forward by a third of the period, so a reading stamped slightly late
        // still counts. Example: period 900 adds 300 s. The search then covers the seven days
        // before that shifted time.
        if (this.getPeriod()>0)
            refTime += (long)(getPeriod()/3.0)*1000;
        stmntGet = "SELECT d.timestamp,c.value,c.type,c.correctedvalue,c.correctedtype FROM "+this.getDBFactory().getSchema()+".channeldata c, "+
                                this.getDBFactory().getSchema()+".dataset d "+
                                "WHERE d.DeviceID=?"+
                                " and d.datasetid=c.datasetid "+
                               " and c.channelnr=?" +
                               " and d.timeStamp>=? and d.timeStamp<=?"+
                               "  order by d.deviceid,d.timestamp desc";
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(refTime);
        c.add(java.util.Calendar.DAY_OF_YEAR,-7);
        param = new Object[4];
        param[0] = this.getDevice().getID();
        param[1] = this.getChannelNr();
        param[2] = c.getTime();
        param[3] = new java.util.Date(refTime);
        t = this.getDBFactory().getTimeValue(this, stmntGet, param);
        return t;
    }

    public TimeValue getLastValueByType(long refTime,int type) throws Exception {
        TimeValue t = null;

        String stmntGet = null;
       Object[] param = null;
       // A specific type must match exactly; for TYPE_NONE, rows with a null type match as well.
       if (type!=ChannelData.TYPE_NONE) {
           stmntGet = "SELECT d.timestamp,c.value,c.type,c.correctedvalue,c.correctedtype FROM "+this.getDBFactory().getSchema()+".channeldata c, "+
                                this.getDBFactory().getSchema()+".dataset d "+
                                "WHERE d.DeviceID=?"+
                                " and d.datasetid=c.datasetid "+
                               " and c.channelnr=?" +
                               " and c.type =?"+
                               "  and d.timeStamp<=?"+
                               " order by d.deviceid,d.timestamp desc";
       }
       else {
        stmntGet = "SELECT d.timestamp,c.value,c.type,c.correctedvalue,c.correctedtype FROM "+this.getDBFactory().getSchema()+".channeldata c, "+
                                this.getDBFactory().getSchema()+".dataset d "+
                                "WHERE d.DeviceID=?"+
                                " and d.datasetid=c.datasetid "+
                               " and c.channelnr=?" +
                               " and (c.type is null or c.type =?)"+
                               "  and d.timeStamp<=?"+
                               " order by d.deviceid,d.timestamp desc";

       }
       param = new Object[4];
       param[0] = this.getDevice().getID();
       param[1] = this.getChannelNr();
       param[2] = type;
       param[3] = new java.util.Date(refTime);
       t = this.getDBFactory().getTimeValue(this, stmntGet, param);
        return t;
    }

    public TimeValue getLastValueByCorrectedType(long refTime,int type) throws Exception {
        TimeValue t = null;

        String stmntGet = null;
       Object[] param = null;
       // Same rule applied to the corrected type: CORRECT_TYPE_NONE also accepts null.
       if (type!=ChannelData.CORRECT_TYPE_NONE) {
           stmntGet = "SELECT d.timestamp,c.value,c.type,c.correctedvalue,c.correctedtype FROM "+this.getDBFactory().getSchema()+".channeldata c, "+
                                this.getDBFactory().getSchema()+".dataset d "+
                                "WHERE d.DeviceID=?"+
                                " and d.datasetid=c.datasetid "+
                               " and c.channelnr=?" +
                               " and c.correctedtype =?"+
                               "  and d.timeStamp<=?"+
                               " order by d.deviceid,d.timestamp desc";
       }
       else {
        stmntGet = "SELECT d.timestamp,c.value,c.type,c.correctedvalue,c.correctedtype FROM "+this.getDBFactory().getSchema()+".channeldata c, "+
                                this.getDBFactory().getSchema()+".dataset d "+
                                "WHERE d.DeviceID=?"+
                                " and d.datasetid=c.datasetid "+
                               " and c.channelnr=?" +
                               " and (c.correctedtype is null or c.correctedtype =?)"+
                               "  and d.timeStamp<=?"+
                               " order by d.deviceid,d.timestamp desc";

       }
       param = new Object[4];
       param[0] = this.getDevice().getID();
       param[1] = this.getChannelNr();
       param[2] = type;
       param[3] = new java.util.Date(refTime);
       t = this.getDBFactory().getTimeValue(this, stmntGet, param);
        return t;
    }

    public TimeValue getLastValue(long refTime,long toleranz) throws Exception {
        TimeValue t = null;

        String stmntGet = null;
       Object[] param = null;
        // Only readings from refTime - toleranz to refTime, both inclusive, are considered.
        stmntGet = "SELECT d.timestamp,c.value,c.type,c.correctedvalue,c.correctedtype FROM "+this.getDBFactory().getSchema()+".channeldata c, "+
                                this.getDBFactory().getSchema()+".dataset d "+
                                "WHERE d.DeviceID=?"+
                                " and d.datasetid=c.datasetid "+
                               " and c.channelnr=?" +
                               " and d.timeStamp>=? "+
                               " and d.timeStamp<=?"+
                               " order by d.deviceid,d.timestamp desc";

       param = new Object[4];
       param[0] = this.getDevice().getID();
       param[1] = this.getChannelNr();
       param[2] = new java.util.Date(refTime - toleranz);
       param[3] = new java.util.Date(refTime);
       t = this.getDBFactory().getTimeValue(this, stmntGet, param);
        return t;
    }

    public TimeValue getLastSV9Value() throws Exception {

        // Prefers the device's last state record. If that gives nothing, or its value is older
        // than five minutes, the last poll record is checked as well and the newer of the two is
        // kept; only when both give nothing is the stored data queried.
        TimeValue ret = null;
        SV9State sv9State = this.getDevice().getLastSV9State();
        if (sv9State!=null)
            ret = getSV9Value(sv9State);
        if (ret==null ||
            ret.getTime()<System.currentTimeMillis()- 5*60000) {
            SV9PollData sv9PollData = this.getDevice().getLastSV9PollData();
            if (sv9PollData!=null) {
                TimeValue t = getSV9Value(sv9PollData);
                if (ret==null && t!=null)
                    ret = t;
                else if (t!=null && ret.getTime()<t.getTime()) {
                    ret = t;
                }
            }
        }
        if (ret==null) {
            ret = getLastValue();
        }
        return ret;
    }

    public static int getCount(DBFactory factory) throws Exception {
        // Counts visible channels that are not remote, where a null isremote counts as not remote.
        // The result string is parsed, so a non-numeric answer throws.
        String stmnt = "SELECT count(*) FROM "+factory.getSchema()+"."+mainTable+" where hidden=? and (isremote is null or isremote=?)";
        Object[] param = new Object[2];
        param[0] = false;
        param[1]= false;
        int count = Integer.parseInt(factory.getSelectString(stmnt, param));
        return count;
    }

    protected TimeValue getSV9Value(SV9State s) {
        TimeValue ret = null;
        int v = 0;
        // Channel numbers 6 to 16 map in order to R1 to R11; any other number yields 0 at the
        // record's timestamp, so the result is never null.
        switch(this.channelNr) {
            case 6:v = s.getR1();break;
            case 7:v = s.getR2();break;
            case 8:v = s.getR3();break;
            case 9:v = s.getR4();break;
            case 10:v = s.getR5();break;
            case 11:v = s.getR6();break;
            case 12:v = s.getR7();break;
            case 13:v = s.getR8();break;
            case 14:v = s.getR9();break;
            case 15:v = s.getR10();break;
            case 16:v = s.getR11();break;
        }
        ret = new TimeValue(s.getTimeStamp(), v);
        return ret;
    }

    /**
     * Same mapping, applied to a poll record.
     */
    protected TimeValue getSV9Value(SV9PollData s) {
        TimeValue ret = null;
        int v = 0;
        switch(this.channelNr) {
            case 6:v = s.getR1();break;
            case 7:v = s.getR2();break;
            case 8:v = s.getR3();break;
            case 9:v = s.getR4();break;
            case 10:v = s.getR5();break;
            case 11:v = s.getR6();break;
            case 12:v = s.getR7();break;
            case 13:v = s.getR8();break;
            case 14:v = s.getR9();break;
            case 15:v = s.getR10();break;
            case 16:v = s.getR11();break;
        }
        ret = new TimeValue(s.getTimeStamp(), v);
        return ret;
    }

	/**
	 * liefert die Summe zwischen den uebergebenen Zeiten falls der Channel einen Zaehlerstand besitzt sonst sum(value)
     * @param from long
     * @param till long
     * @return double
	 **/
    public double getSum(long from,long till) throws  Exception {
        // Non-meter channels sum corrected values in SQL for timestamps after from and up to till.
        // Meter channels with sub-daily periods add up the deltas from timeValues. Daily or longer
        // periods subtract the stored readings found within one period of from and of till,
        // falling back to summing deltas when either reading is missing.
        double t = 0;
        if (this.getType()!=TYPE_METERCOUNT) {
            String stmntGet = "SELECT sum(c.correctedvalue) FROM "+this.getDBFactory().getSchema()+".channeldata c, "+
                                     this.getDBFactory().getSchema()+".dataset d "+
                                     "WHERE d.DeviceID=?"+
                                     " and d.datasetid=c.datasetid"+
                                     " and c.channelnr=?"+
                                     " and d.timestamp>? "+
                                     " and d.timestamp<=?";
            Object[] param = new Object[4];
            param[0] = this.getDevice().getID();
            param[1] = this.getChannelNr();
            param[2] = new java.util.Date(from);
            param[3] = new java.util.Date(till);
            t =  this.getDBFactory().getSelectValue(stmntGet, param);
        }
        else {
            if (this.getPeriod()<24*60*60) {
                for(TimeValue v: this.timeValues(from,till)) {
                    t += v.getCorrectedValue();
                }
            }
            else {
                long toleranz = getPeriod()*1000L;
                if (toleranz<=0) toleranz = 15*60*1000;
                ChannelDataSet fromChannelDataSet = this.getChannelDataSet(from, from-toleranz,from+toleranz);
                ChannelDataSet tillChannelDataSet = this.getChannelDataSet(till, till-toleranz,till+toleranz);
                if (fromChannelDataSet==null || tillChannelDataSet==null) {
                    for(TimeValue v: this.timeValues(from,till)) {
                        t += v.getCorrectedValue();
                    }
                }
                else {
                    t = tillChannelDataSet.getCorrectedValue() - fromChannelDataSet.getCorrectedValue();
                }
            }
        }
        return t;
    }

    public double getAVG(long from,long till) throws  Exception {
        // Averages the raw values returned by timeValues; an empty range gives 0.
        double sum = 0;
        double count = 0;
        for(TimeValue t: timeValues(from, till)) {
            sum += t.getValue();
            count++;
        }
        if (count>0)
            sum = sum / count;
        return sum;
    }

	/**
	 * liefert eine Liste aller Subobjects zum Loeschen
     * @return DBObjectList&lt;DBObject&gt;
	 **/
    public DBObjectList<DBObject> subList() {
        // Only the contract relations are registered as sub objects, and only if their list was
        // loaded.
        subList = new DBObjectList<DBObject>();
        subList.addSub(this.channelContractRelList);
        return subList;
    }

 public void checkCache() {
     try {
         // Every measure position linked to this channel refreshes its cache and drops its month
         // values; errors are printed and the caller carries on.
         for(MeasurePos m : MeasurePos.getAllRel(this)) {
             m.checkCache();
             m.resetMonthValues();
         }
     }
     catch(Exception e) { e.printStackTrace(); }
 }

public int updateChannelDataTest() throws Exception {
    String stmnt = null;
    Object[] param = null;

      stmnt = "update "+this.getDBFactory().getSchema()+".channeldata ,"+
              this.getDBFactory().getSchema()+".dataset set correctedValue=(IFNULL(value,0)+?)* ? "+
                    "WHERE channelnr=? and timestamp>? and "+
                    "(correctedtype is null or correctedtype=0 or correctedtype=4 or correctedtype=5) and "+
                    this.getDBFactory().getSchema()+".channeldata.datasetid="+this.getDBFactory().getSchema()+".dataset.datasetid"+
                    " and "+this.getDBFactory().getSchema()+".dataset.deviceid=?";
    param = new Object[5];
    java.util.Calendar c = java.util.Calendar.getInstance();
    c.set(java.util.Calendar.YEAR, 2022);
    c.set(java.util.Calendar.MONTH, 2);
    c.set(java.util.Calendar.DAY_OF_MONTH, 29);
    c.set(java.util.Calendar.HOUR_OF_DAY, 0);
    c.set(java.util.Calendar.MINUTE, 0);
    param[0] = offset;
    param[1] = factor;
    param[2] = this.channelNr;
    param[3] = c.getTime();
    param[4] = readID(this.getDevice());
    return executeUpdate(stmnt, param);
} 

    /**
     * Recomputes stored corrected values unconditionally, clears both change flags and marks
     * devices changed for the factory; errors are only printed.
     */
    public void reloadFactor() {
        try {
            Debug.println("Channel: "+this.getDevice().getName()+"/"+this.getName());
            updateChannelData();
            this.factorChanged = false;
            this.offsetChanged = false;
            Device.setDevicesChanged(this.getDBFactory(), true);
        }
        
        catch(Exception e) { e.printStackTrace(); }
    }

    @Override
    public void store() throws Exception {
        // Caches of related measure positions are reset when the object is dirty, before the row
        // is written, and a deletion resets the device's channel check time to 0.
        if (this.isDirty())
            checkCache();
        if (this.getStoreAction()==ACTION_DELETE) {
            this.getDevice().setChannelCheckTime(0);
        }

        // The follow-up steps run after super.store so they act on the stored state. The number
        // move comes before the factor rewrite because updateChannelData selects rows by the
        // current channelNr.
        super.store();

        // Data is moved only when both numbers are positive and differ; afterwards the current
        // number becomes the reference for the next store.
        if (oldChannelNr>0 && this.channelNr>0 &&  oldChannelNr != channelNr) {
            this.changeChannelNr(oldChannelNr, channelNr);
            this.getDevice().setChannelCheckTime(0);
        }
        oldChannelNr= channelNr;

        // A factor or offset change rewrites correctedValue of the stored data of this channel
        // number.
        if (factorChanged || offsetChanged) {
            updateChannelData();
            factorChanged = false;
            offsetChanged = false;
            Device.setDevicesChanged(this.getDBFactory(), true);
        }
        if (periodChanged()) {
            updateDataPeriod();
        }
    }

    /**
     * True when the effective period differs from the value snapshotted at load.
     */
    private boolean periodChanged() {
        boolean ret = false;
        int p = this.getPeriod();

        ret = (oldPeriod!=p);

        return ret;
    }

	/**
	 * liefert eine TimeValue Liste, das Medium wird nicht beachtet
     * @param medium Medium
     * @param from long
     * @param till long
     * @return ArrayList&lt;TimeValue&gt;
	 **/
    public ArrayList<TimeValue> timeValues(Medium medium,long from,long till) {
        // The medium argument is ignored; the result equals timeValues(from, till).
        return this.timeValues(from, till);
    }

	/**
	 * liefert eine TimeValue Liste, mit Beachtung der Zaehlerstaende
     * @param period int
     * @param from long
     * @param till long
     * @return ArrayList&lt;TimeValue&gt;
     *
	 **/
    public synchronized ArrayList<TimeValue> timeValues(int period,long from,long till) {
        // Uses the configured day start hour for bucketing.
        return this.timeValues(period, from, till, FODate.getDayStartHour());
    }

	/**
	 * liefert eine TimeValue Liste, mit Beachtung der Zaehlerstaende
     * @param period int
     * @param from long
     * @param till long
     * @param startHour int
     * @return ArrayList&lt;TimeValue&gt;
     *
	 **/
    public synchronized ArrayList<TimeValue> timeValues(int period,long from,long till,int startHour) {
         // Weekly requests move from back to a week start at the day start hour, and daily
         // channels widen the range by one hour before and two hours after. When the requested
         // period is coarser than a non-zero channel period, values are aggregated by
         // DataCollector; in web show mode each value is then multiplied by the web factor.
         ArrayList<TimeValue> list = null;
         long myFrom = from;
         long myTill = till;
         if (period==604800) {
             // If from is not on the configured week-start day, the calendar is set to that
             // weekday and moved back one week before the time of day is set.
             Calendar c = Calendar.getInstance();
             c.setTimeInMillis(from);
             if (c.get(Calendar.DAY_OF_WEEK)!=DBTool.getWeekStart()) {
                 c.set(Calendar.DAY_OF_WEEK, DBTool.getWeekStart());
                 c.add(Calendar.WEEK_OF_YEAR,-1);
             }
             c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
             c.set(Calendar.MINUTE,0);
             c.set(Calendar.SECOND,0);
             c.set(Calendar.MILLISECOND,0);
             myFrom = c.getTimeInMillis();
         }
         if (this.getPeriod()==24*3600) {
             myFrom = from - 60*60*1000;
             myTill = till + 120*60*1000;
         }

        // The aggregation reads the widened range but emits buckets from the caller's from onward.
        if (period>this.getPeriod() && this.getPeriod()!=0) {
            DataCollector c = new DataCollector(period,timeValues(myFrom,myTill),this.canSum(),startHour);
            list = c.dataList(from,myTill);
        }
        else
            list = timeValues(myFrom,myTill);

        if (this.getDevice().getShowMode()==Device.SHOW_MODE_WEB) {
            double f = this.getWebFactor();
            for (TimeValue t : list) {
              t.setValue(t.getValue()*f);
            }
            return list;

        }
        else {
            return list;
        }

    }

    /**
     * liefert eine TimeValue Liste in Monatswerten, mit Beachtung der Zaehlerstaende
     *
     * @param from long
     * @param till long
     * @return ArrayList
     */
    private synchronized ArrayList<TimeValue> timeValuesMonth(long from, long till) {
        // A month is approximated as 30 days of seconds, both for the comparison with the channel
        // period and for DataCollector, which is built without a start hour argument.
        int period = 3600 * 24 * 30; /* 1 month */
        ArrayList<TimeValue> list = null;
        long myFrom = from;
        long myTill = till;
        if (period > this.getPeriod() && this.getPeriod()!=0) {
            DataCollector c = new DataCollector(period, timeValues(myFrom, myTill), this.canSum());
            list = c.dataList(from, myTill);
        }
        else
            list = timeValues(myFrom, myTill);
        return list;
    }

  /**
   * Liefert eine TimeValue Liste mit Leistungswerten
   *
   * @param from long
   * @param till long
   * @return ArrayList
   */
  public synchronized ArrayList<TimeValue> powerTimeValues(long from,
      long till) {
    // Summable media with a fixed period are scaled by the power factor; with no period, the scale
    // comes from the gap between readings. Other media are returned as read, with sum set to the
    // value.
    ArrayList<TimeValue> list = null;
    if (this.canSum()) { //Volles Device (also Meter)
      if (this.getPeriod() > 0) {
        list = powerTimeValuesDefault(from, till);
      }
      else {
        list = powerTimeValuesFree(from, till);
      }
      return list;
    }
    else { // nur einfache Mediumdaten
      list = timeValues(from, till);
      for (TimeValue v : list) {
        v.setSum(v.getValue());
      }
      return list;
    }
  }

    public static void checkTimeX(ArrayList<TimeValue> list) {
        Debug.p("checktime");
        TimeValue last = null;
        for (TimeValue v : list) {
            if (last!=null &&
                last.getTime()>=v.getTime()) {
                Debug.p("Last:"+Toolbox.getTimeString(last.getTime())+"  "+Toolbox.getTimeString(v.getTime()));
                Thread.dumpStack();
            }   
        }
    }

    /**
     * Reports each timestamp seen more than once through Debug and a stack dump; the list itself
     * is only read. contains is linear, so the check is quadratic in list size.
     */
    public static void checkDoubleY(ArrayList<TimeValue> list) {
        Debug.p("checktime");
        ArrayList<Long> checkList = new ArrayList<Long>();
        for (TimeValue v : list) {
            if (!checkList.contains(v.getTime())) {
                checkList.add(v.getTime());
            }
            else {
                Debug.p("Double:"+Toolbox.getTimeString(v.getTime()));
                Thread.dumpStack();
            }
        }
    }

  public synchronized ArrayList<TimeValue> powerTimeValues(int period,
      long from, long till) {
      // Equal periods go straight to powerTimeValues. Otherwise values are folded into buckets
      // ending at the times from initStartTime and stepTime, and each value, including the one
      // that reaches the bucket end, is added before the bucket closes. A bucket is stamped with
      // its end and holds the average, minimum, maximum, and the sum divided by the power factor.
      if (this.canSum()) {
          if (period == this.getPeriod()) {
              // Efizienter
              return powerTimeValues(from, till);
          }
          ArrayList<TimeValue> list = powerTimeValues(from, till);
          ArrayList<TimeValue> powerList = new ArrayList<TimeValue>();
          if (list.size() > 0) {
              Calendar c = initStartTime(period, list.get(0).getTime());
              TimeValue v = null;
              double sum = 0;
              double avg = 0;
              double min = Double.MAX_VALUE;
              double max = -Double.MAX_VALUE;
              double count = 0;
              for (TimeValue t : list) {
                  sum += t.getCorrectedValue();
                  if (t.getCorrectedValue() < min) {
                      min = t.getCorrectedValue();
                  }
                  if (t.getCorrectedValue() > max) {
                      max = t.getCorrectedValue();
                  }
                  count++;
                  // Example: values 4, 8, 4 and 8 at 10:15, 10:30, 10:45 and 11:00 with an hourly
                  // period close one bucket at 11:00, with average 6 and sum 24 / 4 = 6.
                  if (t.getTime() >= c.getTimeInMillis()) {
                      // naechster Intervall
                      avg = sum / count;
                      v = new TimeValue(c.getTimeInMillis(), avg);
                      v.setMinValue(min);
                      v.setMaxValue(max);
                      v.setSum(sum/this.getPowerFactor());
                      sum = 0;
                      avg = 0;
                      min = Double.MAX_VALUE;
                      max = -Double.MAX_VALUE;
                      count = 0;
                      stepTime(period, c);
                      powerList.add(v);
                  }
              }

          }
          return powerList;
      }
      else {
          // Kein Powerwert
          ArrayList<TimeValue> list = timeValues(period, from, till);
          for (TimeValue v : list) {
              v.setSum(v.getValue());
          }
          return list;
      }
  }

    /**
     * Returns the end of the bucket that holds time for the periods handled here: month, week,
     * day, two hours, hour, 30, 5, 1 and 15 minutes. Example for 15 minutes: 10:37:12 is floored
     * to 10:30:00 and advanced to 10:45:00. Other periods only lose their milliseconds.
     */
    protected Calendar initStartTime(int period,long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new java.util.Date(time));
        c.set(Calendar.MILLISECOND, 0);
        if (period == 60*60*24*30) {
            c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.MONTH, 1);
        }
        else if (period == 60*60*24*7) {
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
            c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.WEEK_OF_YEAR, 1);
        }
        else  if (period == 60*60*24) {
            c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        else if (period == 2*60*60) {
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.HOUR_OF_DAY, 2);
        }
        else if (period == 60*60) {
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.HOUR_OF_DAY, 1);
        }
        else if (period == 60*30) {
            int  s = c.get(Calendar.MINUTE);
            if (s<30)
                c.set(Calendar.MINUTE, 0);
            else
                c.set(Calendar.MINUTE, 30);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.SECOND, 60*30);
        }
        else if (period == 30*10) {
            int  s = c.get(Calendar.MINUTE);
            s = s - (s%5);
            c.set(Calendar.MINUTE, s);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.MINUTE, 5);
        }
        else if (period == 60*1) {
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.MINUTE, 1);
        }
        else if (period == 60*15) {
            int  s = c.get(Calendar.MINUTE);
            if (s<15)
                c.set(Calendar.MINUTE, 0);
            else if (s<30)
                c.set(Calendar.MINUTE, 15);
            else if (s<45)
                c.set(Calendar.MINUTE, 30);
            else
                c.set(Calendar.MINUTE, 45);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.SECOND, 60*15);
        }
        return c;
    }

    /**
     * Advances by one bucket length. Periods not listed leave the calendar unchanged, so
     * powerTimeValues then closes every later value into a bucket of its own.
     */
    protected void stepTime(int period,Calendar c) {
        if (period == 60*60*24*30) {
            c.add(Calendar.MONTH, 1);
        }
        else if (period == 60*60*24*7) {
            c.add(Calendar.WEEK_OF_YEAR, 1);
        }
        else  if (period == 60*60*24) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        else if (period == 60*30) {
            c.add(Calendar.MINUTE, 30);
        }
        else if (period == 2*60*60) {
            c.add(Calendar.HOUR_OF_DAY, 2);
        }
        else if (period == 60*60) {
            c.add(Calendar.HOUR_OF_DAY, 1);
        }
        else if (period == 30*10) {
            c.add(Calendar.MINUTE,5);
        }
        else if (period == 60*1) {
            c.add(Calendar.MINUTE,1);
        }
        else if (period == 60*15) {
            c.add(Calendar.MINUTE,15);
        }
    }

	/**
	 * liefert eine List mit den Spitzenwerten der Zeitwerte
     * @param from long
     * @param till long
     * @return ArrayList&lt;DayValue&gt;
     *
	 **/
    public ArrayList<DayValue> peakValues(long from,long till) {
        // Periods shorter than 30 days (2592000 s) get daily statistics; longer ones get one entry
        // per value.
        if (this.getPeriod()<30*60*60*24)
            return this.peakValuesDefault(from,till);
        return this.peakValuesMonth(from,till);
    }

    /**
     * Walks day by day from the day start hour on from's day until till is passed. min and max
     * start one unit beyond the first value, so that value always sets both, and the peak's hour
     * and minute are copied onto the day start. Entries are emitted only for days with data whose
     * peak time is not after till.
     */
    public ArrayList<DayValue> peakValuesDefault(long from,long till) {
        ArrayList<DayValue> list = new ArrayList<DayValue>();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(till);
        c.set(c.MILLISECOND,0);
        till = c.getTimeInMillis();
        c.setTimeInMillis(from);
        c.set(c.HOUR_OF_DAY,FODate.getDayStartHour());
        c.set(c.MINUTE,0);
        c.set(c.SECOND,0);
        c.set(c.MILLISECOND,0);
        long myFrom = c.getTimeInMillis();
        long myTill = 0;
        ArrayList<TimeValue> dayList = null;
        DayValue t = null;
        double min = 0;
        double max = 0;
        double sum = 0;
        double avg = 0;
        double factor = this.getPowerFactor();
        java.util.Calendar time =java.util.Calendar.getInstance();
        java.util.Calendar ctmp =java.util.Calendar.getInstance();
        do {
           c.add(c.DAY_OF_YEAR,1);
           myTill = c.getTimeInMillis();
           dayList = this.timeValues(myFrom,myTill);
           if (dayList.size()>0) {
             min = dayList.get(0).getCorrectedValue()+1;
             max = dayList.get(0).getCorrectedValue()-1;
           }
           else {
               min = 0;
               max = 0;
           }
           time.setTimeInMillis(myFrom);
           sum = 0;
           avg = 0;
           for(TimeValue tv : dayList) {
               if (tv.getCorrectedValue()>max) {
                   ctmp.setTimeInMillis(tv.getTime());
                   time.set(java.util.Calendar.HOUR_OF_DAY,ctmp.get(java.util.Calendar.HOUR_OF_DAY));
                   time.set(java.util.Calendar.MINUTE,ctmp.get(java.util.Calendar.MINUTE));
                   max = tv.getCorrectedValue();
               }
               if (tv.getCorrectedValue()<min) {
                   min = tv.getCorrectedValue();
               }
               sum += tv.getCorrectedValue();
           }
           if (dayList.size()>0)
              avg = sum / dayList.size();
           if (time.getTimeInMillis()<=till &&
               dayList.size()>0) {
             // min, max and average are scaled by the power factor. Summable media report the
             // unscaled sum as consumption; other media put the scaled average in its place.
             if (this.canSum())
               t = new DayValue(time.getTimeInMillis(),dayList.size(),min*factor,max*factor,sum,avg*factor);
            else
              t = new DayValue(time.getTimeInMillis(),dayList.size(),min*factor,max*factor,avg*factor,avg*factor);

            list.add(t);
           }
           myFrom = myTill;
        }
        while(myFrom<till);
        return list;
    }

    /**
     * One DayValue per value, with count 1 and the raw value in every field.
     */
    private ArrayList<DayValue> peakValuesMonth(long from, long till) {
        ArrayList<DayValue> list = new ArrayList<DayValue>();
        DayValue t = null;
        for(TimeValue tv : this.timeValues(from, till)) {
            t = new DayValue(tv.getTime(),1,tv.getValue(),tv.getValue(),tv.getValue(),tv.getValue());
            list.add(t);
        }
        return list;
    }

    @Override
    public ArrayList<MonatsWert> monthPeakValues(long from, long till) {
        // Same algorithm as peakValuesDefault, stepping by calendar months from the day start hour
        // of from's day.
        ArrayList<MonatsWert> list = new ArrayList<MonatsWert>();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(till);
        c.set(c.MILLISECOND,0);
        till = c.getTimeInMillis();
        c.setTimeInMillis(from);
        c.set(c.HOUR_OF_DAY,FODate.getDayStartHour());
        c.set(c.MINUTE,0);
        c.set(c.SECOND,0);
        c.set(c.MILLISECOND,0);
        long myFrom = c.getTimeInMillis();
        long myTill = 0;
        ArrayList<TimeValue> dayList = null;
        MonatsWert t = null;
        double min = 0;
        double max = 0;
        double sum = 0;
        double avg = 0;
        double factor = this.getPowerFactor();
        java.util.Calendar time =java.util.Calendar.getInstance();
        java.util.Calendar ctmp =java.util.Calendar.getInstance();
        do {
           c.add(c.MONTH,1);
           myTill = c.getTimeInMillis();
           dayList = this.timeValues(myFrom,myTill);
           if (dayList.size()>0) {
             min = dayList.get(0).getCorrectedValue()+1;
             max = dayList.get(0).getCorrectedValue()-1;
           }
           else {
               min = 0;
               max = 0;
           }
           time.setTimeInMillis(myFrom);
           sum = 0;
           avg = 0;
           for(TimeValue tv : dayList) {
               if (tv.getCorrectedValue()>max) {
                   ctmp.setTimeInMillis(tv.getTime());
                   time.set(java.util.Calendar.HOUR_OF_DAY,ctmp.get(java.util.Calendar.HOUR_OF_DAY));
                   time.set(java.util.Calendar.MINUTE,ctmp.get(java.util.Calendar.MINUTE));
                   max = tv.getCorrectedValue();
               }
               if (tv.getCorrectedValue()<min) {
                   min = tv.getCorrectedValue();
               }
               sum += tv.getCorrectedValue();
           }
           if (dayList.size()>0)
              avg = sum / dayList.size();
           if (time.getTimeInMillis()<=till &&
               dayList.size()>0) {
             if (this.canSum())
               t = new MonatsWert(time.getTimeInMillis(),dayList.size(),min*factor,max*factor,sum,avg*factor);
            else
              t = new MonatsWert(time.getTimeInMillis(),dayList.size(),min*factor,max*factor,avg*factor,avg*factor);

            list.add(t);
           }
           myFrom = myTill;
        }
        while(myFrom<till);
        return list;
    }

    private synchronized ArrayList<TimeValue> powerTimeValuesDefault(long from,long till) {
      // The sum keeps the interval amount while value and corrected value become rates. Example:
      // 2.5 per quarter hour with power factor 4 gives 10.
      ArrayList<TimeValue> list = this.timeValues(this.getPeriod(),from,till);
      double f = this.getPowerFactor();
      for (TimeValue t : list) {
        t.setSum(t.getValue());
        t.setCorrectedValue(t.getCorrectedValue()*f);
        t.setValue(t.getValue()*f);
      }
      return list;
    }

    /**
     * For the one device type checked here, values are multiplied by 4. Otherwise each value is
     * scaled by one hour over the gap to the previous reading, for example 3600000/900000 = 4 for
     * a 15-minute gap, and the first value has no predecessor and stays unscaled.
     */
    private ArrayList<TimeValue> powerTimeValuesFree(long from,long till) {
        ArrayList<TimeValue> list = this.timeValues(from,till);
        double f = 1;
        long lastTime = -1;
        long deltaTime = 0;
        if (this.getDevice().getType()==Device.TYPE_CEC_ED3000) {
            f = 4;
            for(TimeValue t : list) {
                t.setValue(t.getValue()*f);
                t.setCorrectedValue(t.getCorrectedValue()*f);
            }
        }
        else {
            for(TimeValue t : list) {
                t.setSum(t.getValue());
                if (lastTime>0) {
                    deltaTime = t.getTime() - lastTime;
                    f = 3600 * 1000 / (double)deltaTime;
                    t.setValue(t.getValue()*f);
                    t.setCorrectedValue(t.getCorrectedValue()*f);
                }
                lastTime = t.getTime();
            }
        }
      return list;
    }

	/**
	 * liefert den Zeitwertliste, mit Beachtung der Zaehlerstaende
     * @param from long
     * @param till long
     * @return ArrayList&lt;TimeValue&gt;
     *
	 **/
    public synchronized ArrayList<TimeValue> timeValues(long from,long till) {
        // Meter-count channels are turned into deltas. A 30-day period tries interval deltas first
        // and falls back to a monthly estimate, positive periods use timeValuesMeterCount, and
        // zero or negative ones use timeValuesMeterCountFree. Other types return stored corrected
        // values.
        if (this.type==TYPE_METERCOUNT) {
            if (this.getPeriod()==2592000) {
                ArrayList<TimeValue> l = timeValuesMeterCount(from,till);
                if (l.size()>0)
                    return l;
                return timeValuesMeterCountMonth(from,till);
            }
            else if (this.getPeriod()>0)
                return timeValuesMeterCount(from,till);
            else
                return timeValuesMeterCountFree(from,till);
        }
        else
            return timeValuesDefault(from,till);
    }

    public ArrayList<TimeValue> timeValuesMeterCountMonth(long from,long till) {
        ArrayList<TimeValue> list = new ArrayList<TimeValue>();
        try {
            // Reads rounded readings reaching one month past each end. first ends up as the last
            // reading no later than one hour after from, and last as the next later reading; the
            // delta is then scaled linearly to the requested span. Example: 300 over 30 days for a
            // 31-day span gives 310.
            long toleranz = 31L * 24 * 3600 * 1000; /*1 month*/

            TimeValue first = null;
            TimeValue last = null;
            for (TimeValue v : this.getDevice().channelDataRounded(getChannelNr(), getPeriod(), from - toleranz, till + toleranz)) {
                if (first==null)
                    first = v;
                else if (v.getTime()<=from+3600*1000)
                    first = v;
                if (last!=null && v.getTime()>last.getTime())
                    break;

                if (v.getTime()>first.getTime()) {
                    last = v;
                }
            }
            if (first!=null && last!=null) {
                long deltaTime = last.getTime()-first.getTime();
                double deltaValue = last.getCorrectedValue() - first.correctedValue;
                Debug.println("deltaValue:"+deltaValue+" "+deltaTime);
                double value = (deltaValue * (till-from)) / (double)(deltaTime);
                TimeValue tv = new TimeValue(till,value);
                tv.setCorrectedValue(value);
                list.add(tv);
            }

        }catch (Exception e) {e.printStackTrace();}
        return list;
    }

    /**
     * Builds one delta per regular interval from cumulative readings. Reading starts half a period
     * before from, so the first delta in range has a predecessor. A delta is emitted only when the
     * gap to the previous reading lies within one period plus or minus half a period and the
     * reading is after from.
     */
    public ArrayList<TimeValue> timeValuesMeterCount(long from,long till) {
        ArrayList<TimeValue> list = new ArrayList<TimeValue>();
        long lastTime = 0;
        long p = this.getPeriod()*1000L;

        double lastValue = 0;
        double value = 0;
        double currentValue = 0;
        double lastValidValue = 0;
        double ov = Double.MAX_VALUE;
        boolean checkOV = false;
        if (this.getOverFlow()>0) {
            checkOV = true;
            ov = this.getOverFlow() * this.getFactor();
        }
        TimeValue lastAVG = null;
        // Example: period 900 gives a tolerance of 450000 ms, so the next reading must come
        // between 7.5 and 22.5 minutes after the previous one.
        long toleranz = (long)(this.getPeriod()/2.0*1000);
        if (toleranz<=0) toleranz = 15*24*60*60*1000;

        try {
            for (TimeValue v : this.getDevice().channelDataRounded(getChannelNr(), getPeriod(), from - toleranz, till)) {
                currentValue = v.getCorrectedValue();

                if (lastTime>0) {
                        // A drop counts as a rollover when an overflow is set. Example: overflow
                        // 10000 with factor 1 and readings 9998 then 3 give 10000 - 9998 + 3 = 5.
                        // Without an overflow a drop counts as zero, unless negative deltas are
                        // allowed and the gap is under 1.5 periods.
                        if (currentValue<lastValue) {
                        if (checkOV) {
                            // OV Merker
                            value = ov - lastValue + currentValue;
                        }
                        else {
                            if (allowNegativeMeterCount && v.getTime()-lastTime < p*1.5)
                                value = currentValue - lastValue;
                            else
                                value = 0;
                        }
                    }
                    else {
                        value = currentValue - lastValue;
                    }
                    if (value<0 && !allowNegativeMeterCount) value=0;

                    // A START_AVG placeholder from the previous step is completed here as the mean
                    // of the last valid delta and the current delta, for example 4 and 6 give 5.
                    // It is added only now, ahead of the current reading's entry.
                    if (lastAVG!=null) {
                        lastAVG.setValue((lastAVG.getValue() + value) / 2);
                        lastAVG.setCorrectedValue(lastAVG.getValue());
                        list.add(lastAVG);
                        lastAVG=null;
                    }

                    if (lastTime+p-toleranz<=v.getTime() &&
                            lastTime+p+toleranz>=v.getTime()&&
                            v.getTime()>from) {
                        // START_NULL readings produce a zero entry, and START_AVG readings are
                        // held back for averaging. All others become regular deltas that carry the
                        // reading itself and update the last valid delta.
                        if (v.getCorrectedType()==ChannelData.CORRECT_TYPE_START_NULL)
                            list.add(new TimeValue(v.getTime(),0,v.getCorrectedType()));
                        else if (v.getCorrectedType() == ChannelData.CORRECT_TYPE_START_AVG) {
                            lastAVG = new TimeValue(v.getTime(), lastValidValue, v.getCorrectedType());
                        }
                        else {
                            lastValidValue = value;
                            list.add(new TimeValue(v.getTime(), value, v.getCorrectedType(), currentValue));
                        }
                    }
                    else {
                        // With the system parameter AUTO_FILL_METERCOUNT set, an irregular gap
                        // after a prior reading time above a minimum spreads the delta over the
                        // missed periods, each share being value times period over gap. Example: a
                        // 45-minute gap with a 15-minute period gives three entries of a third
                        // each.
                        if (SysPara.getBooleanValue(this.getDBFactory(), "AUTO_FILL_METERCOUNT", false)) {
                            long timedif = (v.getTime() - lastTime);
                            if (timedif > 0 && lastTime>999999999) {
                                double vd = value * ((double)p/timedif);
                                for (long t = lastTime + p; t <= v.getTime(); t += p) {
                                    list.add(new TimeValue(t, vd, v.getCorrectedType()));
                                }
                            }
                        }

                    }
                }

                  // The previous reading advances even when no entry was emitted, so each delta is
                  // relative to the reading just before it.
                  lastTime = v.getTime();
                  lastValue = v.getCorrectedValue();
              }
        }
        catch(Exception e){e.printStackTrace();}
        return list;
    }

    /**
     * For channels without a fixed period: reads unrounded data in range and emits a delta for
     * every reading after the first, with no timing window. A drop counts as a rollover when an
     * overflow is set, and as zero otherwise.
     */
    public ArrayList<TimeValue> timeValuesMeterCountFree(long from,long till) {
        ArrayList<TimeValue> list = new ArrayList<TimeValue>();
        long lastTime = 0;

        double lastValue = 0;
        double value = 0;
        double currentValue = 0;
        double ov = Double.MAX_VALUE;
        boolean checkOV = false;
        if (this.getOverFlow()>0) {
            checkOV = true;
            ov = this.getOverFlow() * this.getFactor();
        }

        try {
            for (TimeValue v : this.getDevice().channelData(getChannelNr(), getPeriod(), from,  till)) {
                currentValue = v.getCorrectedValue();
                if (lastTime>0) {

                        if (currentValue<lastValue) {
                        if (checkOV) {
                            // OV Merker
                            value = ov - lastValue + currentValue;
                        }
                        else
                            value = 0;
                    }
                    else {
                        value = currentValue - lastValue;
                    }
                    if (value<0) value=0;
                    list.add(new TimeValue(v.getTime(), value, v.getCorrectedType()));
                }

                  lastTime = v.getTime();
                  lastValue = v.getCorrectedValue();
              }
        }
        catch(Exception e){e.printStackTrace();}
        return list;
    }

	/**
	 * liefert den Zeitwertliste, ohne Beachtung der Zaehlerstaende
     * @param from long
     * @param till long
     * @return ArrayList&lt;TimeValue&gt;
     *
	 **/
    public synchronized ArrayList<TimeValue> timeValuesDefault(long from,long till) {
       // Passes stored corrected values through with their corrected type, multiplied by the web
       // factor in web show mode. Data errors are printed, and the values collected so far are
       // returned.
       ArrayList<TimeValue> list = new ArrayList<TimeValue>();
       double f = 0;
       try {
           if (this.getDevice().getShowMode()==Device.SHOW_MODE_DEFAULT) {
               for(TimeValue v: this.getDevice().channelDataRounded(getChannelNr(),getPeriod(),from,till)) {
                 list.add(new TimeValue(v.getTime(),v.getCorrectedValue(),v.getCorrectedType()));
               }
            }
            else {
              f = getWebFactor();
              for(TimeValue v: this.getDevice().channelDataRounded(getChannelNr(),getPeriod(),from,till)) {
                list.add(new TimeValue(v.getTime(),v.getCorrectedValue()*f,v.getCorrectedType()));
              }
            }
        }
        catch(Exception e){e.printStackTrace();}
        return list;
    }

    /**
     * Like timeValuesMeterCount, but on unrounded data, and every irregular gap is filled. Period
     * 0 uses a 30-day step with 15 days of tolerance. Example: period 900 and a reading 45 minutes
     * after the last one give three entries at +15, +30 and +45 minutes, each a third of the
     * delta.
     */
    public ArrayList<TimeValue> timeValuesMBus(long from,long till) {
        ArrayList<TimeValue> list = new ArrayList<TimeValue>();
        long lastTime = 0;
        long p = this.getPeriod()*1000L;
        double lastValue = 0;
        double value = 0;
        double currentValue = 0;
        double ov = Double.MAX_VALUE;
        boolean checkOV = false;
        if (this.getOverFlow()>0) {
            checkOV = true;
            ov = this.getOverFlow() * this.getFactor();

        }
        long toleranz = (long)(this.getPeriod()/2.0*1000);
        if (this.getPeriod()==0) {
            toleranz = 15*24*60*60*1000;
            p = 30L*24*60*60*1000;
        }

        try {
            for(TimeValue v: this.getDevice().channelData(getChannelNr(),getPeriod(),from,till)) {
                currentValue = v.getCorrectedValue();
                if (lastTime>0) {

                        if (currentValue<lastValue) {
                    if (checkOV) {
                        // OV Merker
                        value = ov - lastValue + currentValue;
                    }
                    else
                        value = 0;
                    }
                    else {
                        value = currentValue - lastValue;
                    }
                    if (value<0) value=0;

                    if (lastTime+p-toleranz>v.getTime() ||
                        lastTime+p+toleranz<v.getTime()) {

                      long timedif = (v.getTime() - lastTime);
                      double vd = value * ((double)p / timedif);
                      for(long t=lastTime+p;t<=v.getTime();t+=p) {
                        list.add(new TimeValue(t,vd,v.getCorrectedType(),currentValue,0));
                      }
                  }
                    else {
                        list.add(new TimeValue(v.getTime(),value,v.getCorrectedType(),currentValue,0));
                    }
                }

                  lastTime = v.getTime();
                  lastValue = v.getCorrectedValue();
              }
        }
        catch(Exception e){e.printStackTrace();}
        return list;
    }

	/**
	 * liefert den Tarifsumme im Zeitbereich
     * @param contract Contract
     * @param tariffType int
     * @param from long
     * @param till long
     * @return double
	 **/
    public double getTariffSum(Contract contract,int tariffType,long from,long till) throws Exception {
        // Adds up the values whose tariff type equals tariffType.
        double sum = 0;
        for(HTNTTimeValue tv : tariffTimeValues(contract,from,till)) {
            if (tv.getTariffType()==tariffType) {
                sum += tv.getValue();
            }
        }
        return sum;
    }

	/**
	 * liefert den Tarifzeitwerte
     * @param contract Contract
     * @param tariffType int
     * @param from long
     * @param till long
     * @return ArrayList&lt;HTNTTimeValue&gt;
	 **/
    public ArrayList<HTNTTimeValue> tariffTimeValues(Contract contract , int tariffType , long from , long till) throws Exception {
        ArrayList<HTNTTimeValue> list = new ArrayList<HTNTTimeValue>();
        for(HTNTTimeValue tv : tariffTimeValues(contract,from,till)) {
            if (tv.getTariffType()==tariffType) {
                list.add(tv);
            }
        }
        return list;
    }

	/**
	 * liefert die HTNTWerte
     * @param contract Contract
     * @param period int
     * @param from long
     * @param till long
     * @return ArrayList&lt;HTNTValue&gt;
	 **/
    public ArrayList<HTNTValue> htntValues(Contract contract,int period,long from,long till) throws Exception {
        // Collects tariff-tagged values into HTNT buckets of the given period and stamps each
        // bucket with the contract's tax.
        ArrayList<HTNTTimeValue> list = tariffTimeValues(contract,from,till);
        HTNTDataCollector c = new HTNTDataCollector(period,list);

        ArrayList<HTNTValue> htntList = c.dataList(from,till);
        for (HTNTValue v : htntList) {
            v.setTax(contract.getTax());
        }
        return htntList;
    }

    public ArrayList<HTNTTimeValue> tariffTimeValues(Contract contract,long from,long till) throws Exception {
        HTNTTimeValue htntV = null;
        ArrayList<HTNTTimeValue> list = new ArrayList<HTNTTimeValue>();
        TariffDayPart part = null;
        // For each tariff day part, every value inside it is tagged with the part's tariff and day
        // type, priced at the rate PriceFinder gives for that tariff at its time, and given a
        // price of value times rate. Example: 12 units at 0.25 give 3.
        PriceFinder priceFinder = new PriceFinder(contract,from,till);
        double cost = 0;
        for(TariffDayPart p : tariffDayParts(contract,from,till)) {
            part = p;
            for(TimeValue tv : timeValues(part.getFrom(),part.getTill())) {
                htntV = new HTNTTimeValue(tv);
                htntV.setTariffType(part.getTariffType());
                htntV.setDayType(part.getDayType());
                cost = priceFinder.getPriceValue(part.getTariffType(), tv.getTime());
                htntV.setCost(cost);
                htntV.setPrice(tv.getValue() * cost );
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
   * liefert die HTNTTarife
   * @param contract Contract
   * @param from long
   * @param till long
   * @return ArrayList&lt;TariffDayPart&gt;
   */
  public ArrayList<TariffDayPart> tariffDayParts(Contract contract, long from,
      long till) {
    ArrayList<TariffDayPart> list = new ArrayList<TariffDayPart>();
    try {

        // Each contract tariff relation is clipped to the range still open; after it, from moves
        // to where the clipped part ended and till resets to the request end. Example: a request
        // from 0 to 100 with relations 0 to 40 and 30 to 100 gives parts 0 to 40 and 40 to 100.
        // Price contracts get one part over the whole range.
        if (contract.getType()!=Contract.TYPE_PRICE) {
            ContractTariffRel contractTariffRel = null;
            Iterator<ContractTariffRel> itT = null;

            long myTill = till;
            itT = contract.contractTariffRels().iterator();
            long myFrom = from;
            while (itT.hasNext() && myFrom < myTill) {
                contractTariffRel = itT.next();
                if (contractTariffRel.getValidFrom() > myFrom) {
                    myFrom = contractTariffRel.getValidFrom();
                }
                if (contractTariffRel.getValidTill() < myTill) {
                    myTill = contractTariffRel.getValidTill();
                }
                if (myFrom < myTill) {
                    list.addAll(contractTariffRel.tariffDayParts(myFrom, myTill));
                }
                myFrom = myTill;
                myTill = till;
            }
        }
        else {
            list.add(new TariffDayPart(from, till, 0, 1));
        }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return list;
  }

	/**
	 * liefert die Tarifzeitwerte
     * @param channelContractRel ChannelContractRel
     * @param dayType int
     * @param from long
     * @param till long
     * @return ArrayList&lt;TariffDayPart&gt;
	 **/
  public ArrayList<TariffDayPart> tariffDayParts(ChannelContractRel
                                                 channelContractRel,
                                                 int dayType, long from,
                                                 long till) {
    // Same clipping as the contract variant, but the contract comes from the relation and dayType
    // is passed on to each tariff relation.
    ArrayList<TariffDayPart> list = new ArrayList<TariffDayPart>();
    try {

        ContractTariffRel contractTariffRel = null;
        Iterator<ContractTariffRel> itT = null;

        long myTill = till;
        itT = channelContractRel.getContract().contractTariffRels().iterator();
        long myFrom = from;
        while (itT.hasNext() && myFrom < myTill) {
          contractTariffRel = itT.next();

          if (contractTariffRel.getValidFrom() > myFrom)
            myFrom = contractTariffRel.getValidFrom();
          if (contractTariffRel.getValidTill() < myTill)
            myTill = contractTariffRel.getValidTill();
          if (myFrom < myTill) {
            list.addAll(contractTariffRel.tariffDayParts(dayType, myFrom, myTill));
          }
          myFrom = myTill;
          myTill = till;
        }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return list;
  }

  public ArrayList<HTNTValue> htntValues(int period,
                                         long from, long till) throws Exception {

        // Splits the range by the channel's contract relations and evaluates each clipped piece
        // with its contract; from only advances when a piece was used. With no relations, the
        // medium's default contract covers the whole range.
        ArrayList<HTNTValue> list = new ArrayList<HTNTValue>();
        long myFrom = from;
        long myTill = till;
        DBObjectList<ChannelContractRel> l = this.channelContractRels();
        if (l.size()>0) {
            for (ChannelContractRel channelContractRel : l) {
                if (channelContractRel.getValidFrom() > myFrom)
                    myFrom = channelContractRel.getValidFrom();
                if (channelContractRel.getValidTill() < myTill)
                    myTill = channelContractRel.getValidTill();
                if (myFrom < myTill) {
                    list.addAll(htntValues(channelContractRel.getContract(), period, myFrom, myTill));
                    myFrom = myTill;
                }
                myTill = till;
            }
            return list;
        }
        // Wenn kein Contract gefunden wird
        list.addAll(htntValues(getMedium().getDefaultContract(), period, myFrom, myTill));
        return list;

    }

	/**
	 * liefert die CostValues
     * @param period int
     * @param from long
     * @param till long
     * @return ArrayList&lt;CostValue&gt;
	 **/
    public ArrayList<CostValue> simpleCostValues(int period,long from,long till) throws Exception {
        // Gross price per bucket is (HT price + NT price) * (1 + tax / 100). Example: 10 and 5
        // with tax 19 give 15 * 1.19 = 17.85.
        ArrayList<CostValue> valueList = new ArrayList<CostValue>();
        CostValue v = null;
        double p = 0;
        for(HTNTValue htv : htntValues(period,from,till)) {
          p = (htv.getPriceHT()+htv.getPriceNT()) * (1+htv.getTax()/100.0);
          v = new CostValue(htv.getTime(),p);
          valueList.add(v);
        }
        return valueList;
    }

	/**
	 * liefert den Time Value
     * @param time long
     * @return TimeValue
	 **/
    public TimeValue getAt(long time) {
        TimeValue tv = null;
        // Reads one period on each side and keeps the last value in list order whose time is at or
        // before time, or null.
        ArrayList<TimeValue> list = timeValues(time-getPeriod()*1000L,time+getPeriod()*1000L);
        for(TimeValue t : list) {
            if (t.getTime()<=time) {
                tv = t;
            }
        }
        return tv;
    }

	/**
	 * liefert die Spitzenwerte
     * @param from long
     * @param till long
     * @param count int
     * @return ArrayList&lt;TimeValue&gt;
	 **/
    public ArrayList<TimeValue> peaks(long from,long till,int count) {
        // Sorts by value descending and keeps at most count entries, storing value times power
        // factor as corrected value; a count of zero or less returns an empty list.
        ArrayList<TimeValue> list = timeValues(from, till);
        TimeValue.sortByValueDesc(list);
        ArrayList<TimeValue> ret = new ArrayList<TimeValue>();
        int i=0;
        for(TimeValue t: list) {
            if (i++>=count)
                break;
            t.setCorrectedValue(t.getValue() * this.getPowerFactor());
            ret.add(t);
        }
        return ret;
    }

	/**
	 * verwirft die ChannelContractRel und laedt den Channel neu
	 **/
    public void reload() throws Exception {
        // Drops the cached contract relations before the row reloads so they are fetched again;
        // the other caches stay as they are.
        channelContractRelList = null;
        super.reload();
    }

	/**
	 * liefert die MBusData
     * @param time long
     * @return MBusData
	 **/
    public MBusData getMBusData(long time) throws Exception {
        ChannelMBusRel r = getChannelMBusRel(time);
        if (r!=null) {
            return r.getMBusData(time);
        }
        return null;
    }

	/**
	 * liefert ChannelMBusRel
     * @param time long
     * @return ChannelMBusRel
	 **/
    public ChannelMBusRel getChannelMBusRel(long time) throws Exception {
        // Relations come ordered by validFrom descending, so the first one starting at or before
        // time is the one in force; null when all start later.
        ChannelMBusRel ret = null;
        for(ChannelMBusRel r: ChannelMBusRel.getAllOrderByValidFromDesc(this)) {
            if (r.getValidFrom()<=time) {
                ret = r;
                break;
            }
        }
        return ret;
    }

    /**
     * As with contracts, the relation is only added to the cached list and must be stored
     * separately.
     */
    public ChannelMBusRel createChannelMBusRel(MBusDevice mBusDevice) throws Exception {
        ChannelMBusRel channelMBusRel = new ChannelMBusRel(this,mBusDevice);
        channelMBusRels().add(channelMBusRel);
        return channelMBusRel;
    }

	/**
	 * liefert die ChannelMBusRel
     * @return DBObjectList&lt;ChannelMBusRel&gt;
	 **/
    public DBObjectList<ChannelMBusRel> channelMBusRels() throws Exception {
        // Cached after the first load, in the same descending validFrom order that
        // getChannelMBusRel relies on.
        if (this.channelMBusRelList==null) {
            this.channelMBusRelList = ChannelMBusRel.getAllOrderByValidFromDesc(this);
        }
        return channelMBusRelList;
    }

	/**
	 * liefert den MBusMeterCount
     * @param time long
     * @return TimeValue
	 **/
    public TimeValue getMBusMeterCount(long time) throws Exception {
        // Base value of the reading plus all consumption from the reading's time (its data time
        // when the timestamp is 0) up to time. The result is stamped with the latest of those
        // times, or is a zero value at time 0 when there is no reading.
        TimeValue ret = null;
        double v = 0;
        long from = 0;
        long ts = 0;
        MBusData mBusData = getMBusData(time);
        if (mBusData!=null) {
            from = mBusData.getTimeStamp();
            if (from==0)
                from = mBusData.getDataTime();
            for(TimeValue t:timeValues(from,time)) {
                v += t.getCorrectedValue();
                if (t.getTime()>ts)
                    ts = t.getTime();
            }
            v += mBusData.getBaseValue();
            if (mBusData.getTimeStamp()>ts)
                ts = mBusData.getTimeStamp();
        }

        ret = new TimeValue(ts,v,0,v,0);
        return ret;
    }

	/**
	 * liefert die MBusMeterCounts aus der Liste
     * @param from long
     * @param till long
     * @return ArrayList&lt;TimeValue&gt;
	 **/
    public ArrayList<TimeValue> mBusMeterCounts(long from,long till) {
        // Rebuilds a running meter count for times after from and up to till, using the relation
        // in force at till and its readings from 31 days before from. Each reading starts a
        // segment that runs up to the next reading or to till, and each value gets the segment's
        // base plus the consumption of the earlier values in that segment, not its own.
        ArrayList<TimeValue> list = new ArrayList<TimeValue>();
        try {
            MBusData myFrom = null;
            MBusData myTill = null;
            ChannelMBusRel channelMBusRel = this.getChannelMBusRel(till);
            if (channelMBusRel!=null) {

                long startTime = FODate.getDay(from,-31);
                long tillTime = 0;
                double sum = 0;
                double v = 0;
                ArrayList<MBusData> dataList = channelMBusRel.mBusData(startTime,till);

                if (dataList.size()>0) {
                    Iterator<MBusData> it = dataList.iterator();
                    do {
                        if (myTill==null)
                            myFrom = it.next();
                        else
                            myFrom = myTill;
                        if (it.hasNext()) {
                            myTill = it.next();
                            tillTime = myTill.getTimeStamp();
                        }
                        else {
                            myTill = null;
                            tillTime = till;
                        }
                        sum = 0;
                        // Example: base 1000 with deltas 5 then 3 gives corrected values 1000 and
                        // 1005; the base is also kept as the secondary value.
                        for(TimeValue t:timeValues(myFrom.getTimeStamp(),tillTime)) {
                            v = t.getCorrectedValue();
                            t.setSecValue(myFrom.getBaseValue());
                            t.setCorrectedValue(myFrom.getBaseValue()+sum);
                             if (t.getTime()>from && t.getTime()<=till) {
                                 list.add(t);
                             }
                             sum += v;
                        }
                        myFrom = myTill;
                    }
                    while (myTill!=null);

                    return list;
                }
            }

        }
        catch(Exception e) { e.printStackTrace(); }

        return list;
    }

	/**
	 * liefert die MeterData
     * @param time long
     * @return MeterData
	 **/
    public MeterData getMeterData(long time) throws Exception {
        // Uses the meter relation in force at time; null when there is none.
        ChannelMeterRel r = getChannelMeterRel(time);
        if (r!=null) {
            return r.getMeterData(time);
        }
        return null;
    }

	/**
	 * liefert die ChannelMeterRel
     * @param time long
     * @return ChannelMeterRel
	 **/
    public ChannelMeterRel getChannelMeterRel(long time) throws Exception {
        // Same descending search as getChannelMBusRel, over meter relations.
        ChannelMeterRel ret = null;
        for(ChannelMeterRel r: ChannelMeterRel.getAllOrderByValidFromDesc(this)) {
            if (r.getValidFrom()<=time) {
                ret = r;
                break;
            }
        }
        return ret;
    }

    public ChannelMeterRel createChannelMeterRel(Meter meter) throws Exception {
        ChannelMeterRel channelMeterRel = new ChannelMeterRel(this,meter);
        channelMeterRels().add(channelMeterRel);
        return channelMeterRel;
    }

	/**
	 * liefert die ChannelMeterRel
     * @return DBObjectList&lt;ChannelMeterRel&gt;
	 **/
    public DBObjectList<ChannelMeterRel> channelMeterRels() throws Exception {
        if (this.channelMeterRelList==null) {
            this.channelMeterRelList = ChannelMeterRel.getAllOrderByValidFromDesc(this);
        }
        return channelMeterRelList;
    }

    /**
     * Meter-count channels use the meter reading plus later consumption, except on TYPE_MSL3
     * devices, which take the nearest stored reading. For channels 1 to 20 that reading is shifted
     * by the difference between the meter reading and the stored reading near its time, when the
     * two lie within 3 hours. Other channels use MBus readings when such relations exist, and the
     * meter reading otherwise.
     */
    public TimeValue getMeterCount(long time) throws Exception {
        MeterData meterData = getMeterData(time);
        if (getType()== Channel.TYPE_METERCOUNT) {
            if (meterData!=null &&
                this.getDevice().getType()!=Device.TYPE_MSL3) {
                return getLastFromMeterData(time);
            }
            else {
                TimeValue ret = getLastMeterCount(time);

                if (ret!=null &&
                    this.getDevice().getType()==Device.TYPE_MSL3 &&
                    this.getChannelNr()<=20) {
                    TimeValue meterValue = null;
                    if (meterData!=null)
                        meterValue = new TimeValue(meterData.getTimeStamp(),meterData.getMeterCount(),0,meterData.getMeterCount(),0);

                    if (meterValue!=null) {
                        TimeValue msl3MeterCount =  getLastMeterCount(meterValue.getTime());
                        if (msl3MeterCount!=null) {
                            Debug.p("MeterCount:"+ret+""+" meterValue:"+Toolbox.getTimeString(meterValue.getTime())+" msl3MeterCount:"+Toolbox.getTimeString(msl3MeterCount.getTime()));
                            long timeDif = msl3MeterCount.getTime() - meterValue.getTime();
                            if (timeDif<0)
                                timeDif *= -1;
                            Debug.p("MeterCount:"+ret+""+" meterValue:"+Toolbox.getTimeString(meterValue.getTime())+" msl3MeterCount:"+Toolbox.getTimeString(msl3MeterCount.getTime())+" dif:"+timeDif);

                            // Example: meter reading 5000 against a stored count of 4980 at nearly
                            // the same time raises ret by 20 in both value and corrected value.
                            if (timeDif<3*60*60*1000) {
                                double dif = meterValue.getCorrectedValue() - msl3MeterCount.getCorrectedValue();
                                ret.setCorrectedValue(ret.getCorrectedValue()+dif);
                                ret.setValue(ret.getValue()+dif);
                            }
                        }
                    }
                }
                return ret;
            }
        }
        else if (channelMBusRels().size()>0) {
            return getMBusMeterCount(time);
        }
        return getLastFromMeterData(time);
    }

    /**
     * Meter count of the reading plus all consumption from its timestamp to time, stamped with the
     * latest time seen; without a reading the result is a zero value at time 0.
     */
    private TimeValue getLastFromMeterData(long time) throws Exception {
        TimeValue ret = null;
        double v = 0;
        long from = 0;
        long ts = 0;
        MeterData meterData = getMeterData(time);
        if (meterData!=null) {
            from = meterData.getTimeStamp();
            for(TimeValue t:timeValues(from,time)) {
                v += t.getCorrectedValue();
                if (t.getTime()>ts)
                    ts = t.getTime();
            }
            v += meterData.getMeterCount();
            if (meterData.getTimeStamp()>ts)
                ts = meterData.getTimeStamp();
        }

        ret = new TimeValue(ts,v,0,v,0);
        return ret;
    }

    /**
     * True for the device types listed; for some of them only within a channel number range of 1
     * to 20, 1 to 8 or 1 to 4.
     */
    public boolean needMeterPanel() {
        boolean ret = false;
        int type = this.getDevice().getType();
        if (type==Device.TYPE_U1600 ||
            type==Device.TYPE_EABOX) {
            ret = true;
        }
        else if (type==Device.TYPE_MSL3 &&
                 this.getChannelNr()>=1 && this.getChannelNr()<=20) {
            ret = true;
        }
        else if (type==Device.TYPE_MSL4 &&
              this.getChannelNr()>=1 && this.getChannelNr()<=8) {
           ret = true;
        }
        else if (type==Device.TYPE_MSL2 &&
              this.getChannelNr()>=1 && this.getChannelNr()<=4) {
           ret = true;
        }
        else if (type==Device.TYPE_MBCONFIG_ZEM) {
           ret = true;
        }
        return ret;
    }

    /**
     * Same segmenting as mBusMeterCounts, with meter readings and their meter counts as the bases.
     */
    public ArrayList<TimeValue> meterCounts(long from,long till) {
        ArrayList<TimeValue> list = new ArrayList<TimeValue>();
        try {
            MeterData myFrom = null;
            MeterData myTill = null;
            ChannelMeterRel channelMeterRel = this.getChannelMeterRel(till);
            if (channelMeterRel!=null) {

                long startTime = FODate.getDay(from,-31);
                long tillTime = 0;
                double sum = 0;
                double v = 0;
                ArrayList<MeterData> dataList = channelMeterRel.meterData(startTime,till);

                if (dataList.size()>0) {
                    Iterator<MeterData> it = dataList.iterator();
                    do {
                        if (myTill==null)
                            myFrom = it.next();
                        else
                            myFrom = myTill;
                        if (it.hasNext()) {
                            myTill = it.next();
                            tillTime = myTill.getTimeStamp();
                        }
                        else {
                            myTill = null;
                            tillTime = till;
                        }
                        sum = 0;
                        for(TimeValue t:timeValues(myFrom.getTimeStamp(),tillTime)) {
                            v = t.getCorrectedValue();
                            t.setSecValue(myFrom.getMeterCount());
                            t.setCorrectedValue(myFrom.getMeterCount()+sum);
                             if (t.getTime()>from && t.getTime()<=till) {
                                 list.add(t);
                             }
                             sum += v;
                        }
                        myFrom = myTill;
                    }
                    while (myTill!=null);

                    return list;
                }
            }

        }
        catch(Exception e) { e.printStackTrace(); }

        return list;
    }

    /**
     * Tariff type 1 adds to the HT totals, and every other type to NT. Each cost keeps the rate of
     * the last value seen in its group, and the result is null when the range has no values.
     */
    public HTNTValue getHTNTValue(Contract contract,long from,long till) throws Exception {
        HTNTValue htntValue = null;
        double sumHT = 0;
        double sumNT = 0;
        double priceHT = 0;
        double priceNT = 0;
        double costHT = 0;
        double costNT = 0;
        ArrayList<HTNTTimeValue> list = this.tariffTimeValues(contract, from, till);
        if (list.size()>0) {
            for(HTNTTimeValue v : list) {
                if (v.getTariffType()==1) {
                    sumHT += v.getValue();
                    priceHT += v.getPrice();
                    costHT = v.getCost();
                }
                else {
                    sumNT += v.getValue();
                    priceNT += v.getPrice();
                    costNT = v.getCost();
                }

            }
            htntValue = new HTNTValue(from,till,sumHT,sumNT,priceHT,priceNT,costHT,costNT);
            return htntValue;
        }
        return htntValue;
    }

    public ArrayList<TimeValue> meterCountValues(long from,long till) throws Exception {
        ArrayList<TimeValue> list = new ArrayList<TimeValue>();
        // Meter-count channels return the absolute stored readings directly. Other channels walk
        // backwards from till through MBus readings and rebuild counts as base plus cumulative
        // consumption per segment. The walk stops after the first reading before from, whose
        // segment is clipped to from, or when no earlier reading exists.
        if (this.type==TYPE_METERCOUNT) {

            for(TimeValue v: this.getDevice().channelDataRounded(getChannelNr(),getPeriod(),from,till)) {
                list.add(new TimeValue(v.getTime(),Math.abs(v.getCorrectedValue())));
            }
            return list;
        }
        long myTill = till;
        long myFrom = from;
        double sum = 0;
        double value = 0;
        MBusData mbusData = this.getMBusData(myTill);
        boolean ok = false;

        while(mbusData!=null &&
              !ok) {
            sum = 0;
            myFrom = mbusData.getTimeStamp();
            if (myFrom<from) {
                myFrom = from;
                ok = true;
            }
            for(TimeValue t: this.timeValues(myFrom, myTill)) {
                sum += t.getCorrectedValue();
                value = mbusData.getBaseValue()+sum;
                if (t.getTime()>from) {
                  list.add(new TimeValue(t.getTime(),value,t.getType(),value,t.getCorrectedType()));
                }
              }
            myTill = mbusData.getTimeStamp();
            // Asking for the reading in force one second before the segment start moves each loop
            // to an earlier reading.
            mbusData = this.getMBusData(myTill-1000);
        }
        return list;

    }

  @Override
  public boolean canAvg() {
      // Without a medium the channel cannot be averaged.
      if (this.getMedium()!=null)
          return this.getMedium().canAvg();
      return false;
  }

    /**
     * On the webdb schema, every row of the old number on this device is renumbered; elsewhere
     * only rows in datasets with the channel's period and with a null corrected type.
     */
    public int changeChannelNr(int oldChannelNr, int newChannelNr) throws Exception {
        String stmnt = null;
        Object[] param = null;
        if (this.getDBFactory().getSchema().equalsIgnoreCase("webdb")) {
            stmnt = "update "+this.getDBFactory().getSchema()+".channeldata ,"+
                    this.getDBFactory().getSchema()+".dataset set channelNr=? "+
                    " WHERE channelnr=? and "+
                    this.getDBFactory().getSchema()+".channeldata.datasetid="+this.getDBFactory().getSchema()+".dataset.datasetid"+
                    " and "+this.getDBFactory().getSchema()+".dataset.deviceid=?";
            param = new Object[3];
            param[0] = newChannelNr;
            param[1] = oldChannelNr;
            param[2] = readID(this.getDevice());
        }
        else {
            stmnt = "UPDATE (SELECT cd.channelnr FROM channeldata cd ,dataset ds WHERE ds.deviceid=? and ds.period=? and ds.datasetid=cd.datasetid AND cd.channelnr=? AND correctedtype is null) SET channelnr=?";
            param = new Object[4];
            param[0] = readID(this.getDevice());
            param[1] = this.getPeriod();
            param[2] = oldChannelNr;
            param[3] = newChannelNr;
        }

        return executeUpdate(stmnt, param);

    }

    public ArrayList<ChannelDataSet> channelDataSets(long from,long till) throws Exception,SQLException {
        // Reads by device key and channel number through the factory.
        return this.getDBFactory().channelDataSets(this.getDevice().getid(),channelNr,from,till);
    }

    public ObjectInfo createObjectInfo() throws Exception{
        ObjectInfo objectInfo = new ObjectInfo(this);
        return objectInfo;
    }

    public DBObjectList<ObjectInfo> objectInfos() throws Exception {
        return ObjectInfo.getAll(this);
    }

    public ChannelDataSet getChannelDataSet(long refTime,long startSearch,long stopSearch) throws Exception {
        return this.getDBFactory().getChannelDataSet(this,refTime, startSearch, stopSearch);
    }

    public ChannelDataSet getChannelDataSetStart(long fromSearch,long tillSearch) throws Exception {
        return this.getDBFactory().getChannelDataSetStart(this, fromSearch,tillSearch);
    }

    public ChannelDataSet getChannelDataSetEnd(long fromSearch,long tillSearch) throws Exception {
        return this.getDBFactory().getChannelDataSetEnd(this, fromSearch,tillSearch);
    }

    public double getFactorBilling() {return factorBilling; }

    public void setFactorBilling(double factorBilling) { this.factorBilling = factorBilling; }

	/**
	 * liefert  die PrognoseValues
     * @param power boolean
     * @param from long
     * @param till long
     * @return ArrayList&lt;TimeValue&gt;
	 **/
    public ArrayList<TimeValue> prognoseValues(boolean power,long from,long till) {
        ArrayList<TimeValue> progValueList = null;
        // The prognosis is built from the channel's curve with till as reference and computed at
        // the channel's period.
        CalcPrognose calcPrognose = new CalcPrognose(this.getCurve(),this,till);
        progValueList = calcPrognose.calcValues(power, this.getPeriod(), from, till);

        return progValueList;
    }

    public ArrayList<DataErrorValue> dataErrorValues(long from, long till, boolean minus) throws Exception,SQLException {
        ArrayList<DataErrorValue> list = new ArrayList<DataErrorValue>();
        DataErrorValue v = null;
        boolean isMeter = false;
        // The meter type is judged from the device's channel with this number, which may be
        // another object than this one. Consecutive error rows merge into one entry whose end
        // keeps moving, and a normal row ends the run. With minus set, meter channels flag
        // negative deltas and near-zero readings, and other channels flag near-zero or negative
        // values; without it only values between -1e-10 and 1e-7 are flagged.
        Channel channel = getDevice().getChannel(channelNr);
        if (channel!=null && channel.getType()==TYPE_METERCOUNT)
            isMeter = true;
        double valueBefore = 0;
        double value = 0;
        int index=0;
        for (ChannelDataSet c : getDBFactory().channelDataSets(getDevice().getid(), channelNr, from, till)) {
            if (minus) {
                if (isMeter && index>0) {
                    value = c.getCorrectedValue() - valueBefore;
                    if (value < 0) {
                        if (v == null) {
                            v = new DataErrorValue(c.getTimeStamp(), c.getTimeStamp(), value);
                            list.add(v);
                        }
                        else
                            v.setTill(c.getTimeStamp());
                    }
                    else if (c.getCorrectedValue() <= 0.0000001) {
                        if (v == null) {
                            v = new DataErrorValue(c.getTimeStamp(), c.getTimeStamp(), c.getCorrectedValue());
                            list.add(v);
                        }
                        else
                            v.setTill(c.getTimeStamp());
                    }
                    else
                        v = null;
                }
                else if (c.getCorrectedValue() <= 0.0000001) {
                    if (v == null) {
                        v = new DataErrorValue(c.getTimeStamp(), c.getTimeStamp(), c.getCorrectedValue());
                        list.add(v);
                    }
                    else
                        v.setTill(c.getTimeStamp());
                }
                else
                    v = null;
            }
            else {
                if (c.getCorrectedValue() >= -0.0000000001 && c.getCorrectedValue() <= 0.0000001) {
                    if (v == null) {
                        v = new DataErrorValue(c.getTimeStamp(), c.getTimeStamp(), c.getCorrectedValue());
                        list.add(v);
                    }
                    else
                        v.setTill(c.getTimeStamp());
                }
                else
                    v = null;

            }
            // The previous reading is tracked for every row, so a delta always refers to the row
            // just before.
            valueBefore = c.getCorrectedValue();
            index++;
        }
        return list;
    }

    public boolean isLocked() {return locked; }

    public void setLocked(boolean locked) {this.locked = locked; }

  /**
   * @return boolean
   */
  public boolean isInBilling() {
    return isInBilling;
  }

  /**
   * @param isInBilling boolean
   */
  public void setIsInBilling(boolean isInBilling) {
    this.isInBilling = isInBilling;
  }

    /**
     * Base fields are copied by DBObject.copy. Then every non-static field of this class whose
     * value is a String, a boxed number or Boolean, a BigDecimal or a byte array is copied;
     * primitive fields arrive boxed and are included, while cached objects such as device, medium
     * or relation lists are not. The copy is marked for insert and as dirty.
     */
    public Channel copy(DBFactory targetFactory) throws Exception {
        Channel ret = new Channel(targetFactory);

        super.copy(ret, targetFactory);

        Field[] f = Channel.class.getDeclaredFields();

        Object fieldValue = null;
        for (int i = 0; i < f.length; i++) {
              if (!Modifier.isStatic(f[i].getModifiers())) {

                  fieldValue = f[i].get(this);

                  if (fieldValue instanceof String ||
                      fieldValue instanceof Integer ||
                      fieldValue instanceof Long ||
                      fieldValue instanceof Boolean ||
                      fieldValue instanceof BigDecimal ||
                      fieldValue instanceof Double ||
                      fieldValue instanceof Float ||
                      fieldValue instanceof byte[]) {
                      f[i].set(ret, fieldValue);
                  }
         }
        }
        ret.setStoreActionInsertForCopy();
        ret.setDirty();
        return ret;
    }

    /**
     * Folds all values onto one day by minute of day after rounding to 15 minutes and keeps the
     * highest or lowest corrected value per slot. Midnight gets key 1440 so it sorts after 23:45.
     * Example: a value at 14:15 falls into slot 855 and is stamped 855 minutes after the fixed
     * base day.
     */
    public ArrayList<TimeValue> dayPeakValues(long from,long till,boolean maxValues) {
        ArrayList<TimeValue> list = null;
        TreeMap<Integer,TimeValue> map = new TreeMap<Integer,TimeValue>();
        int time = 0;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 1970);
        c.set(Calendar.DAY_OF_YEAR,1);
        c.set(Calendar.HOUR_OF_DAY,0);
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MILLISECOND,0);
        long s = c.getTimeInMillis();
        TimeValue v = null;
        for(TimeValue t : timeValues(from, till)) {
            t.round15Min();
            c.setTimeInMillis(t.round15Min());
            time = c.get(Calendar.HOUR_OF_DAY)*60+c.get(Calendar.MINUTE);
            if (time==0)
                time = 1440;
            v = map.get(time);
            if (v==null) {
                v = new TimeValue(s+time*60*1000,t.getCorrectedValue());
                map.put(time, v);
            }
            else if (maxValues) {
                if (t.getCorrectedValue()>v.getCorrectedValue()) {
                   v.setCorrectedValue(t.getCorrectedValue());
                   v.setValue(t.getCorrectedValue());
                }
                }
            else {
                if (t.getCorrectedValue()<v.getCorrectedValue()) {
                    v.setCorrectedValue(t.getCorrectedValue());
                    v.setValue(t.getCorrectedValue());
                }
            }
        }
        list = new ArrayList<TimeValue>(map.values());
        TimeValue.sortByTime(list);
        return list;
    }

    /**
     * A null or blank value falls back to the channel name, which is then cached.
     */
    public String getTempNameInReport() {
        if (tempNameInReport==null)
            tempNameInReport = this.getName();
        else if (tempNameInReport.trim().length()==0)
            tempNameInReport = this.getName();
        return tempNameInReport;
    }

    public void setTempNameInReport(String tempNameInReport) {
        this.tempNameInReport = tempNameInReport;
    }

    /**
     * Case-insensitive like over all channels; when several match, getSelectObject decides which
     * one is returned.
     */
    public static Channel xfindByImportName(DBFactory factory,String importName) throws Exception {
        String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE upper(importName) like upper(?)";
        Object[] param = new Object[1];
        param[0] = importName;
        return (Channel)factory.getSelectObject(new Channel(factory), stmntGet, param);
    }

    /**
     * Same match, limited to the given device.
     */
    public static Channel findByImportName(Device device,String importName) throws Exception {
        DBFactory factory = device.getDBFactory();
        String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE deviceid=? and upper(importName) like upper(?)";
        Object[] param = new Object[2];
        param[0] = device.getid();
        param[1] = importName;
        return (Channel)factory.getSelectObject(new Channel(factory), stmntGet, param);
    }

    public DBObjectList<MeasurePos> relMeasurePoss() throws Exception {
        return MeasurePos.getAllRel(this);
    }

    public DBObjectList<Address> relAddresses() throws Exception {
        return Address.getAllRel(this);
    }

    public DBObjectList<Structure> relStructures() throws Exception {
        return Structure.getAllRel(this);
    }

    public DBObjectList<ClearingPoint> relClearingPoints() throws Exception {
        return ClearingPoint.getAllRel(this);
    }

    public DBObjectList<DBObject> relObjects() throws Exception {
        DBObjectList<DBObject> list = new DBObjectList<DBObject>();
        list.addAll(MeasurePos.getAllRel(this));
        list.addAll(Address.getAllRel(this));
        list.addAll(ClearingPoint.getAllRel(this));
        list.addAll(Structure.getAllRel(this));
        return list;
    }

    public boolean isAllowNegativeMeterCount() {
        return allowNegativeMeterCount;
    }

    public void setAllowNegativeMeterCount(boolean allowNegativeMeterCount) {
        this.allowNegativeMeterCount = set(this.allowNegativeMeterCount,allowNegativeMeterCount);
    }

        /**
         * Reverse of getJSON. Fields are set directly without change tracking, and any failure
         * stops the import at that point, keeping the fields already set.
         */
        public void init(JSONObject j) {
            try {
              this.setStoreActionNotChecked(j.getIntNull("storeaction"));
              this.id = j.getLong("id");
              this.name = j.getString("name");
              this.description = j.getString("description");
              this.timeStamp = j.getDate("timestamp").getTime();

              this.deviceID = j.getLongNull("deviceid");
              this.channelNr = j.getIntNull("channelnr");
              this.type = j.getIntNull("type");
              this.factor = j.getDoubleNull("factor");
              this.minValue = j.getDoubleNull("minvalue");
              this.maxValue = j.getDoubleNull("maxvalue");
              this.webDisabled = j.getBooleanNull("webdisabled");
              this.isRemote = j.getBooleanNull("isremote");
              this.factorChanged = j.getBooleanNull("factorchanged");
              this.offsetChanged = j.getBooleanNull("offsetchanged");
              this.mediumID = j.getLongNull("mediumid");

              this.period = j.getBigDecimal("period");
              this.oldPeriod = j.getIntNull("oldperiod");
              this.overFlow = j.getDoubleNull("overflow");
              this.webUnit = j.getStringNull("webunit");
              this.webPowerUnit = j.getStringNull("webpowerunit");
              this.webFactor = j.getDoubleNull("webfactor");
              this.freeUnit = j.getStringNull("freeunit");
              this.obis = j.getStringNull("obis");
              this.webDisablePower = j.getBooleanNull("webdisablepower");
              this.hidden = j.getBooleanNull("hidden");
              this.isInBilling = j.getBooleanNull("isinbilling");
              this.meterName = j.getStringNull("metername");
              this.offset = j.getDoubleNull("offset");

              this.importName = j.getStringNull("importname");
              this.channelAddress = j.getStringNull("channeladdress");
              this.factorBilling = j.getDoubleNull("factorbilling");
              this.allowNegativeMeterCount = j.getBooleanNull("allownegativemetercount");
              this.curveID = j.getLongNull("curveid");
              this.measureTypeID = j.getLongNull("measuretypeid");
              this.tempNameInReport = j.getStringNull("tempnameinreport");
              this.locked = j.getBooleanNull("locked");
              this.status = j.getIntNull("status");
              this.oldChannelNr = j.getIntNull("oldchannelnr");
              this.minMonthDate = j.getLongNull("minmonthdate");
              this.maxMonthDate = j.getLongNull("maxmonthdate");
              this.lastMonthUpdate = j.getLongNull("lastmonthupdate");
              this.shortName = j.getStringNull("shortname");
              this.calibrationTime = j.getLong("calibrationtime");
              this.color = j.getStringNull("color");
              this.remark = j.getStringNull("remark");

            }
            catch(Exception e) {e.printStackTrace();}
        }

        /**
         * Writes the keys that init(JSONObject) reads. Several values go through getters, so
         * fallbacks such as web factor 1 or the medium unit end up in the output instead of the
         * raw fields.
         */
        public JSONObject getJSON() {
           JSONObject j = new  JSONObject();
            try {

             j.put("dbobjecttype", getObjectType());
             j.put("storeaction", getStoreAction());

             j.put("id", this.getID());
             j.putNull("name", this.getName());
             j.putNull("description", this.getDescription());
             j.put("timestamp", new java.util.Date(this.getTimeStamp()));

             j.put("deviceid", readID(this.iDevice,this.deviceID));
             j.put("channelnr", this.getChannelNr());
             j.put("type", this.getType());
             j.put("factor", this.getFactor());
             j.put("minvalue", this.getMinValue());
             j.put("maxvalue", this.getMaxValue());
             j.put("webdisabled", this.webDisabled);
             j.put("isremote", this.isRemote);
             j.put("factorchanged", this.factorChanged);
             j.put("offsetchanged", this.offsetChanged);
             j.put("mediumid", readID(this.iMedium,this.mediumID));

             j.putNull("period", this.getPeriod());
             j.put("oldperiod", this.oldPeriod);
             j.put("overflow", this.getOverFlow());
             j.putNull("webunit", this.getWebUnit());
             j.putNull("webpowerunit",  this.getWebPowerUnit());
             j.put("webfactor", this.getWebFactor());
             j.putNull("freeunit", this.getFreeUnit());
             j.putNull("obis", this.getOBIS());
             j.put("webdisablepower", this.webDisablePower);
             j.put("hidden",  this.isHidden());
             j.put("isinbilling", this.isInBilling);
             j.putNull("metername", this.getMeterName());
             j.putNull("shortname", this.getShortName());
             j.putNull("importname", this.getImportName());
             j.putNull("channeladdress", this.getChannelAddress());
             j.put("factorbilling", this.getFactorBilling());
             j.put("allownegativemetercount",this.isAllowNegativeMeterCount());
             j.put("curveid", readID(this.iCurve,this.curveID));
             j.put("measuretypeid", readID(this.iMeasureType,this.measureTypeID));
             j.putNull("tempnameinreport", this.getTempNameInReport());
             j.put("locked", this.isLocked());
             j.put("status", this.getStatus());
             j.put("oldperiod", this.oldPeriod);
             j.put("overflow", this.getOverFlow());
             j.put("webfactor", this.getWebFactor());

             j.put("webdisablepower", this.webDisablePower);
             j.put("hidden",  this.isHidden());
             j.put("isinbilling", this.isInBilling);
             j.put("offset", this.getOffset());
             j.put("factorbilling", this.getFactorBilling());
             j.put("allownegativemetercount",this.allowNegativeMeterCount);

             j.put("locked", this.locked);
             j.put("oldchannelnr", this.oldChannelNr);
             j.put("minmonthdate", this.minMonthDate);
             j.put("maxmonthdate", this.maxMonthDate);
             j.put("lastmonthupdate", this.lastMonthUpdate);
             j.put("calibrationtime", this.calibrationTime);
             j.put("color", this.color);
             j.putNull("remark", this.getRemark());
            }
            catch(Exception e) {e.printStackTrace();}
            return j;
        }

    /**
     * Falls back to the channel name when no report name is set.
     */
    public String getNameInReport() {
        if (nameInReport==null || nameInReport.length()<=0)
            return name;
        return nameInReport;
    }

    public void setNameInReport(String nameInReport) {
        this.nameInReport = nameInReport;
    }

    /**
     * Counts all rows, rows with a corrected type and rows with a raw type; a gap longer than 1.2
     * periods also counts as a raw-type error. Example: period 900 allows 1080 s between rows.
     */
    public ErrorStat getErrorStat(long from,long till) throws Exception {
        ErrorStat errorStat = new ErrorStat();
        int countGes = 0;
        int countType = 0;
        int countCorrectedType = 0;
        ArrayList<ChannelDataSet> list = channelDataSets(from,till);
        if (list.size()>0) {
            errorStat.setFrom(list.get(0).getTimeStamp());
            errorStat.setTill(list.get(list.size() - 1).getTimeStamp());
            long last = 0;
            long maxPeriod = (long)(this.getPeriod() * 1.2)*1000;

            for (ChannelDataSet d : list) {
                countGes++;
                if (d.getCorrectedType() != ChannelData.CORRECT_TYPE_NONE)
                    countCorrectedType++;
                if (d.getType() != ChannelData.TYPE_NONE)
                    countType++;
                if (last>0) {
                    if (d.getTimeStamp() - last > maxPeriod) {
                        countType++;
                    }
                }
                last = d.getTimeStamp();
            }
        }
        errorStat.setCountGes(countGes);
        errorStat.setCountType(countType);
        errorStat.setCountCorrectedType(countCorrectedType);
        return errorStat;
    }

    public long getMinMonthDate() {
        return minMonthDate;
    }

    /**
     * Written at once through updateDirect, independently of store; the row count of that update
     * is returned.
     */
    public int setMinMonthDate(long minMonthDate) throws Exception {
        this.minMonthDate = minMonthDate;
        return updateDirect("MinMonthDate",new java.util.Date(minMonthDate));
    }

    public long getMaxMonthDate() {
        return maxMonthDate;
    }

    public int setMaxMonthDate(long maxMonthDate) throws Exception {
        this.maxMonthDate = maxMonthDate;
        return updateDirect("MaxMonthDate",new java.util.Date(maxMonthDate));
    }

    public long getLastMonthUpdate() {
        return lastMonthUpdate;
    }

    public int setLastMonthUpdate(long lastMonthUpdate) throws Exception {
        this.lastMonthUpdate = lastMonthUpdate;
        return updateDirect("lastMonthUpdate",new java.util.Date(lastMonthUpdate));
    }

    /**
     * Setting the last update to 0 makes monthValues recompute on its next call.
     */
    public void resetMonthValues() throws Exception {
        setLastMonthUpdate(0);
    }

    public void updateMonthValues(long from,long till) throws Exception {
        // Loads persisted month values from one month before from, recomputes monthly totals for
        // the same span, and stores those that are new or changed, matched by timestamp.
        // Afterwards the stored minimum and maximum dates widen to the months seen, and the update
        // time is set to now.
        HashMap<Long,MonthValue> map = new HashMap<Long,MonthValue>();
        /* minus 1 month */
        for(MonthValue m: MonthValue.getAll(this,getMonthBefore(from), till)) {
            map.put(m.getTimeStamp(), m);
        }
        MonthValue monthValue = null;
        long first = 0;
        long last = 0;
        for(TimeValue t: this.timeValuesMonth(getMonthBefore(from),till)) {
            monthValue = map.get(t.getTime());
            if (monthValue==null) {
                monthValue = new MonthValue(this);
                monthValue.setTimeStamp(t.getTime());
                monthValue.setValue(t.getValue());
                monthValue.store();
            }
            else if (monthValue.getValue()!=t.getValue()) {
                monthValue.setValue(t.getValue());
                monthValue.store();

            }
            if (first==0)
                first = monthValue.getTimeStamp();
            last = monthValue.getTimeStamp();
        }
        if (minMonthDate<999999999 || first<minMonthDate)
            setMinMonthDate(first);
        if (last>maxMonthDate)
            setMaxMonthDate(last);

        setLastMonthUpdate(System.currentTimeMillis());
    }

    /**
     * Midnight on the first day of the previous month. Example: any time on the 20th of a month
     * gives midnight on the 1st of the month before.
     */
    public long getMonthBefore(long t) {
        java.util.Calendar cFrom = java.util.Calendar.getInstance();
        cFrom.setTimeInMillis(t);
        cFrom.set(java.util.Calendar.DAY_OF_MONTH,1);
        cFrom.set(java.util.Calendar.HOUR_OF_DAY,0);
        cFrom.set(java.util.Calendar.MINUTE, 0);
        cFrom.set(java.util.Calendar.SECOND, 0);
        cFrom.set(java.util.Calendar.MILLISECOND, 0);
        cFrom.add(java.util.Calendar.MONTH, -1);
        return cFrom.getTimeInMillis();
    }

    public ArrayList<TimeValue> monthTimeValues(long from,long till) throws Exception {
         ArrayList<TimeValue> list = new ArrayList<TimeValue>();
         for(MonthValue m: this.monthValues(from, till)) {
             list.add(new TimeValue(m.getTimeStamp(),m.getValue()));
         }
         return list;
     }

    /**
     * Compares calendar year and month of now with those of the last month update, in the default
     * time zone.
     */
    public boolean isSameMonth() {
        boolean ret = false;
        java.util.Calendar cCurrent = java.util.Calendar.getInstance();
        cCurrent.setTimeInMillis(System.currentTimeMillis());
        int currentYear = cCurrent.get(java.util.Calendar.YEAR);
        int currentMonth = cCurrent.get(java.util.Calendar.MONTH);

        java.util.Calendar cLast = java.util.Calendar.getInstance();
        cLast.setTimeInMillis(getLastMonthUpdate());
        int lastYear = cLast.get(java.util.Calendar.YEAR);
        int lastMonth = cLast.get(java.util.Calendar.MONTH);

        ret = (currentYear==lastYear && currentMonth==lastMonth);
        return ret;
    }

    /**
     * If any of the month dates lies below the threshold, the values are recomputed for the
     * request. Otherwise they are recomputed only when the last update fell in another calendar
     * month, up to the last stored timestamp, or up to till when that timestamp is small. The
     * result is then read from the stored month values.
     */
    public DBObjectList<MonthValue> monthValues(long from,long till) throws Exception {
        DBObjectList<MonthValue> list = null;
        if (maxMonthDate<73000000 ||
            minMonthDate<73000000 ||
            this.getLastMonthUpdate()<73000000) {
            updateMonthValues(from,till);
        }
        else  {
            java.util.Calendar cFrom = java.util.Calendar.getInstance();
            cFrom.setTimeInMillis(from);
            cFrom.set(java.util.Calendar.DAY_OF_MONTH,1); 
            cFrom.set(java.util.Calendar.HOUR_OF_DAY,0);
            cFrom.set(java.util.Calendar.MINUTE, 0);
            cFrom.set(java.util.Calendar.SECOND, 0);
            cFrom.set(java.util.Calendar.MILLISECOND, 0);

            java.util.Calendar cTill = java.util.Calendar.getInstance();
            cTill.setTimeInMillis(till);
            cTill.set(java.util.Calendar.DAY_OF_MONTH,1);
            cTill.set(java.util.Calendar.HOUR_OF_DAY,0);
            cTill.set(java.util.Calendar.MINUTE, 0);
            cTill.set(java.util.Calendar.SECOND, 0);
            cTill.set(java.util.Calendar.MILLISECOND, 0);
            boolean sameMonth = isSameMonth();
            if (!sameMonth) {
                long l = getLastTimeStamp();
                if (l<1000000L*60*60)
                    l = till;
                updateMonthValues(from,l);
            }
        }
        list = MonthValue.getAll(this, from, till);
        return list;
     }

     /**
      * Builds location/device/channel and prefixes up to two further parent location names.
      * Example: Site/Building/Room/Meter1/Power.
      */
     public String getPath() {
         String ret = (this.getDevice().getDeviceLocation()!=null ? this.getDevice().getDeviceLocation().getName()+"/" : "")+this.getDevice().getName()+"/"+this.getName();
         if (this.getDevice().getDeviceLocation()!=null &&
             this.getDevice().getDeviceLocation().getParent()!=null) {
             DeviceLocation parent = this.getDevice().getDeviceLocation().getParent();
             ret = parent.getName() + "/"+ret;
             if (parent.getParent()!=null) {
                 ret = parent.getParent().getName() + "/"+ret;
             }
         }
         return ret;    
     }

    public StructureDataSource getStructureDataSource() {
        return structureDataSource;
    }

    public void setStructureDataSource(StructureDataSource structureDataSource) {
        this.structureDataSource = structureDataSource;
    }

    /**
     * Uses the channel's colour text when set: spaces are removed, then the first six characters
     * are read as hexadecimal red, green and blue. Example: "FF 80 00" gives 255, 128, 0. Text of
     * five characters or fewer falls back to the medium colour for pos.
     */
    public Color getColor(int pos) {
        Color color = null;
        String t = null;
        if (this.getColorText()!=null && this.getColorText().length()>0)
            t = Toolbox.removeChar(this.getColorText(), ' ');
        if (t!=null) {
            t = t.trim();
            if (t.length() > 5) {
                int r = Integer.parseInt(t.substring(0, 2), 16);
                int g = Integer.parseInt(t.substring(2, 4), 16);
                int b = Integer.parseInt(t.substring(4, 6), 16);
                color = new Color(r, g, b);
            }
        }
        if (color==null)
            color = this.getMedium().getColor(pos); 
        return color;
    }

    public String getColorText() {
        return color;
    }

    public void setColor(String color) {
        this.color = setNullOK(this.color,color);
    }

    /**
     * Free-form values per instance with case-insensitive keys; they are never persisted, and a
     * missing key is passed through Toolbox.nvl.
     */
    HashMap<String,String> tempValueMap = new HashMap<String, String>();
    public void setTempValue(String name,String value) {
        tempValueMap.put(name.toLowerCase(), value);
    }

    public String getTempValue(String name) {
        return Toolbox.nvl(tempValueMap.get(name.toLowerCase()));
    }

    /**
     * Reports spans longer than one period without data for this channel, measured from from.
     * Example: period 900 s, from 0 and readings at 900 and 2700 s give a gap from 900 to 2700
     * and, if till lies beyond 3600, one from 2700 to till. No readings give one gap over the
     * whole range; an empty range or zero period gives none.
     */
    public ArrayList<DataGap> dataGaps(final long from, final long till) throws Exception {

        ArrayList<DataGap> list = new ArrayList<DataGap>();
        if (from < till && this.getPeriod() > 0) {
            long lastValue = from;
            DataGap dataGap = null;
            ArrayList<DataSet> dataSetList = null;
            ArrayList<DataSet> toRemovedataSetList = new ArrayList<DataSet>();

            dataSetList = getDevice().dataSetsWithPeriod(getPeriod(), from, till);
            long p = this.getPeriod() * 1000L;
            for (DataSet dataSet : dataSetList) {
                if (dataSet.getChannelData(channelNr) == null) {
                    toRemovedataSetList.add(dataSet);
                }
            }
            dataSetList.removeAll(toRemovedataSetList);

            for (DataSet dataSet : dataSetList) {
                if (dataSet.getTimeStamp() > lastValue + p) {
                    dataGap = new DataGap(lastValue, dataSet.getTimeStamp());
                    list.add(dataGap);
               }
                lastValue = dataSet.getTimeStamp();
            }
            if (dataSetList.size() > 0) {
                if (lastValue + p < till) {
                    dataGap = new DataGap(lastValue, till);
                    list.add(dataGap);
                }
            }
            else {
                dataGap = new DataGap(from, till);
                list.add(dataGap);
            }
        }
        return list;
    }

}
