/*
 * Keeps one row of the device table in memory, together with the child objects that hang off it.
 * Channels, M-Bus devices, parameters, object infos, pictures, last data, meters and jobs are each
 * loaded lazily and cached in fields. Static finders build SELECT statements, most of them
 * filtered on the toDelete flag, and hand them to the DBFactory. init(ResultSet) and
 * init(JSONObject) fill the fields; insert, update and getJSON write them out again in a fixed
 * order. Several caches are shared state that only reload or the clear methods reset: paraMap is
 * rebuilt at most every 2 s, last data every 10 min, and dataSetMap is keyed by rounded time.
 * store() purges a soft-deleted device with the same name before an insert and moves data sets to
 * the new period when the period changed.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.Common.MarkFile;
import frontoffice.Database.Common.ObjectInfo;
import frontoffice.Database.Common.Picture;
import frontoffice.Database.Common.Template;
import frontoffice.Database.Common.TemplateData;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Meter.Meter;
import frontoffice.Database.Meter.MeterType;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.SysPara;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.DataGap;
import frontoffice.Util.TimeValue;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

/*
 Device Objekt.
 */
// ------------------------------------------------------------------------------------
public class Device extends DBObject implements Serializable, IMBusDevice {

    static final long serialVersionUID = 324237311484814539L;
    /**
     * Display modes are read and written only through setShowMode/getShowMode and the JSON form.
     * They are not part of the insert or update statements.
     */
    public static final int SHOW_MODE_DEFAULT = 0;
    /**
     * Status codes are stored in the Status column. getAllByStatus selects on them directly,
     * without filtering on toDelete.
     */
    public static final int STATUS_ACTIVE = 0;
    public static final int STATUS_INACTIVE = 1;
    public static final int SHOW_MODE_WEB = 1;
    private DBObjectList<ObjectInfo> objectInfoList = null;
    private DBObjectList<DevicePicture> devicePictureList = null;
    /**
     * Device type codes are stored in the Type column. getPortType and getDeviceConnection branch
     * on the MSL4 and MBCONFIG codes, and channelDataRounded treats TYPE_ILON specially when the
     * period is not positive. createChannelByTemplate looks up its Template by this code.
     */
    public static final int DEFAULT = 0, VITERRA = 1, VITERRA_VES = 100001, BSL02 = 2, TYPE_ABB = 3,
            TYPE_MSL = 5, TYPE_EABOX = 6, TYPE_EBOX = 7, TYPE_VIDA = 8, TYPE_OPTOLOG = 9, TYPE_VIDA84 = 10,
            TYPE_U1600 = 12, TYPE_EWE_CFCL = 13, TYPE_EWEOGPDEVICE = 14, TYPE_SV9 = 15, TYPE_MBUS_CYNOX = 16,
            TYPE_ILON = 17, TYPE_MSL2 = 18, TYPE_NTCMODUL = 20, TYPE_EWE_HEXIS = 21,
            TYPE_COMSERVER_FILE = 99999, TYPE_EON = 22, TYPE_MSCONS = 23, TYPE_AD08 = 24,
            TYPE_MSL3 = 25, TYPE_SV3 = 26, TYPE_MBUS = 27, TYPE_SMA = 28, TYPE_MODBUS = 29, TYPE_EDL = 31,
            TYPE_EHZ_EDL = 32, TYPE_EHZ_SML = 33, TYPE_EABOX2 = 34, TYPE_OPC = 35, TYPE_MBCONFIG_BACNET = 37,
            TYPE_MBCONFIG = 38, TYPE_MBCONFIG_MBUS = 39, TYPE_MBCONFIG_MODBUS = 40, TYPE_MBCONFIG_OPC = 41,
            TYPE_MBUS_SOCOMEC = 42,
            TYPE_MSL4 = 43, TYPE_MSL4_MBUS = 44, TYPE_MSL4_MODBUS = 45, TYPE_MSL4_BACNET = 46,
            TYPE_MBCONFIG_ZEM = 47, TYPE_MBCONFIG_JANITZA = 48, TYPE_EWE_FC4 = 60, TYPE_EWE_SAP = 61,
            TYPE_CEC_ED3000 = 100, TYPE_PCP_DEVICE = 101, TYPE_PROENERGY_DEVICE = 102,
            TYPE_FO_REMOTE_DEVICE = 103, TYPE_SMS22 = 104, TYPE_FORECAST = 105, TYPE_SALLER_LEBRONZE = 1001,
            TYPE_SALLER_LUEDENSCHEID = 1002, TYPE_SALLER_FISCHER_HUEBE = 1003;

    /**
     * keyGenerator is static, so every Device instance shares one generator. The first call builds
     * it from this instance's factory and main table; later calls reuse it whatever factory their
     * own instance has.
     */
    public DBKeyGenerator getKeyGenerator() {
        if (keyGenerator == null) {
            keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
        }
        return keyGenerator;
    }

    /**
     * The constant 2 is also written into the JSON form under dbobjecttype, so other code can tell
     * which class a JSON object belongs to.
     */
    public int getObjectType() {
        return 2;
    }
    // ------------------------------------------------------------------------------------
    private DBObjectList<Channel> channelList = null;
    /**
     * Loaded on first use by mBusDevices or createMBusDevice. While cached, it is one of the lists
     * that subList hands to the base class.
     */
    private DBObjectList<MBusDevice> mBusDeviceList = null;

    // ---------------------------------------------------------------- Device
    public Device(DBFactory f) throws Exception {
        // Leaves deviceLocationID at 0 and the location unset. Later calls to getNew on such an
        // object also build devices without a location.
        super(f);
    }

    /**
     * Reads the location's ID at once, so insert and update have a DeviceLocationID even before
     * getDeviceLocation is ever called.
     */
    public Device(DeviceLocation deviceLocation) throws Exception {
        super(deviceLocation.getDBFactory());
        iDeviceLocation = deviceLocation;
        deviceLocationID = readID(iDeviceLocation);
    }

    /**
     * static mainTable, Haupttabelle für Device Objekte
     *
     * @type static String
     */
    public static String mainTable = "device";
    /**
     * Foreign key to the parent location. It is kept in step with iDeviceLocation by
     * setDeviceLocation and is used to load the location lazily.
     */
    private long deviceLocationID = 0;
    private DeviceLocation iDeviceLocation = null;
    /**
     * Recording interval in seconds; dataGaps passes it on as gapSizeInSec and multiplies it by
     * 1000. The default is 900 until init or setPeriod replaces it.
     */
    private int period = 900;
    /**
     * The period as last loaded or stored. store() compares it with period to decide whether
     * existing data sets must be moved with DataSet.updatePeriod.
     */
    private int oldPeriod = 0;
    private int type = DEFAULT;
    private int subType = 0;
    private int status = STATUS_ACTIVE;
    private String shortName = null;
    private String meterName = null;
    private String importDir = null;
    private String sourceHost = null;
    private String sourceName = null;
    private String sourceInstance = null;
    private String sourceUser = null;
    private String sourcePassword = null;
    private String importName = null;
    private String sourceID = null;
    private String ftpHost = null;
    private String ftpUser = null;
    private String ftpPassword = null;
    private int ftpPort = 0;
    private String portName = null;
    private String comLine = null;
    private boolean active = true;
    private boolean syncChannel = false;
    private int comPort = 0;
    private long lastCall = 0; // Letzter versuch
    private long lastMBusCall = 0; // Letzter versuch
    private long lastSync = 0;
    /**
     * Written to its column at once by setRetryCount through updateDirect, and also sent with
     * every insert and update.
     */
    private long retryCount = 0;
    /**
     * setChannelCheckTime writes this value to the row at once; insert and update send it as well.
     */
    private long channelCheckTime = 0;
    private String rechenwerk = null;
    private int primaryAddress = 0;
    private String secAddress = null;
    private String manufactor = null;
    /**
     * compressDays and compressPeriod together control channelDataRounded. Data older than about
     * compressDays days is kept at compressPeriod resolution and is expanded again by
     * channelDataUnCompressed.
     */
    private int compressDays = 0;
    private int compressPeriod = 0;
    /**
     * Static field, so it is shared across all devices and all factories in the process; see
     * getKeyGenerator.
     */
    protected static DBKeyGenerator keyGenerator = null;
    /**
     * Cached by lastDatas and refreshed after 10 minutes, which is timed by lastRead.
     */
    private DBObjectList<LastData> lastDataList = null;
    /**
     * Not persisted in the device table; only getJSON and init(JSONObject) carry it.
     */
    private int showMode = 0;
    /**
     * Null means no offset is set. init keeps SQL NULL as null instead of 0, and getJSON writes it
     * with putInteger.
     */
    Integer importGMTOffset = null;

    // ---------------------------------------------------------------- getDeviceTypes
    public static ArrayList<DeviceType> deviceTypes(DBFactory factory) {
        // Pure delegation; the list of device types comes entirely from DeviceType.
        return DeviceType.deviceTypes(factory);
    }

    // ---------------------------------------------------------------- setDeviceLocation
    public void setDeviceLocation(DeviceLocation deviceLocation) {
        // The OPC tree is rearranged only for a different, non-null location that has an OPC
        // variable. This device's OPC variable is then moved under the new location's variable
        // before the switch.
        try {
            if ((deviceLocation != null) && deviceLocation.getOPCVariable() != null
                    && !deviceLocation.equals(iDeviceLocation)) {
                try {
                    // getOPCVariable may itself store a repaired parent. Errors here are printed
                    // and swallowed so the location change below still takes place.
                    OPCVariable opcVariable = getOPCVariable();
                    if (opcVariable != null) {
                        OPCVariable newParent = deviceLocation.getOrCreateOPCVariable();
                        opcVariable.setParent(newParent);
                        opcVariable.store();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The ID is read back from the object just set, so deviceLocationID matches
        // iDeviceLocation even when the argument is null.
        iDeviceLocation = set(iDeviceLocation, deviceLocation);
        deviceLocationID = readID(iDeviceLocation);
    }

    // ---------------------------------------------------------------- getDeviceLocation
    public DeviceLocation getDeviceLocation() {
        // Loads the location by its stored ID on first access. If the load fails, the exception is
        // printed and null is returned; the next call tries again because the field is still null.
        if (iDeviceLocation == null) {
            try {
                iDeviceLocation = DeviceLocation.get(getDBFactory(), deviceLocationID);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return iDeviceLocation;
    }

    /**
     * Oberste DeviceLocation der Hierarchie
     *
     */
    public DeviceLocation getDeviceLocationTop() {
        // Needs a location to be set. The loop climbs parent links until an entry whose getParent
        // is null, and returns that top entry.
        DeviceLocation ret = getDeviceLocation();
        while (ret.getParent() != null) {
            ret = ret.getParent();
        }
        return ret;
    }

    // ---------------------------------------------------------------- createObjectInfo

    public ObjectInfo createObjectInfo() throws Exception {
        // The cached list is loaded before the new entry is added, so existing infos and the new
        // one sit together in the list that subList exposes. The new ObjectInfo is not stored
        // here.
        if (objectInfoList == null) {
            objectInfoList = ObjectInfo.getAll(this);
        }
        ObjectInfo objectInfo = new ObjectInfo(this);
        objectInfoList.add(objectInfo);
        return objectInfo;
    }

    // ---------------------------------------------------------------- objectInfos
    public DBObjectList<ObjectInfo> objectInfos() throws Exception {
        // When nothing is cached, the call returns a freshly loaded list without keeping it. Each
        // call re-queries until createObjectInfo fills the cache.
        if (objectInfoList == null) {
            return ObjectInfo.getAll(this);
        } else {
            return objectInfoList;
        }
    }

    // ---------------------------------------------------------------- getRetryCount
    public long getRetryCount() {
        return retryCount;
    }

    /**
     * Unlike most setters, this one writes the column at once through updateDirect instead of
     * going through set and waiting for store.
     */
    public void setRetryCount(long retryCount) {
        this.retryCount = retryCount;
        updateDirect("retryCount", retryCount);
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        // Like the other plain setters, this one goes through the base class's set helper rather
        // than assigning directly. The old period stays in oldPeriod until store().
        this.period = set(this.period, period);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = set(this.status, status);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = set(this.type, type);
    }
    /**
     * Numeric M-Bus medium code, persisted in the mbusmedium column. getMBusMediumText turns it
     * into a German label.
     */
    int mBusMedium = 0; // mbus Medium mit getMBusMediumText

    // ---------------------------------------------------------------- getMBusMedium
    public int getMBusMedium() {
        return mBusMedium;
    }

    public void setMBusMedium(int mBusMedium) {
        this.mBusMedium = set(this.mBusMedium, mBusMedium);
    }

    /**
     * Maps the medium code to a label. Code 0, negative codes and codes above 42 give an empty
     * string. Several ranges share one label: 15–19 give "Unbekannt", 29–31 "Sensoren", 34–36
     * "Schalteinrichtungen" and 38–39 "Endkundengeräte".
     */
    public String getMBusMediumText() {
        String ret = "";
        switch (mBusMedium) {
            case 1:
                ret = "\u00d6l";
                break;
            case 2:
                ret = "Elektrizit\u00e4t";
                break;
            case 3:
                ret = "Gas";
                break;
            case 4:
                ret = "W\u00e4rme";
                break;
            case 5:
                ret = "Dampf";
                break;
            case 6:
                ret = "Warmwasser";
                break;
            case 7:
                ret = "Wasser";
                break;
            case 8:
                ret = "Heizkosten";
                break;
            case 9:
                ret = "Pressluft";
                break;
            case 10:
                ret = "K\u00e4lte";
                break;
            case 11:
                ret = "K\u00fchlung";
                break;
            case 12:
                ret = "W\u00e4rme/Vorlauf";
                break;
            case 13:
                ret = "W\u00e4rme/K\u00fchlung";
                break;
            case 14:
                ret = "Bus/System";
                break;
            case 15:
                ret = "Unbekannt";
                break;
            case 16:
                ret = "Unbekannt";
                break;
            case 17:
                ret = "Unbekannt";
                break;
            case 18:
                ret = "Unbekannt";
                break;
            case 19:
                ret = "Unbekannt";
                break;
            case 20:
                ret = "Heiz-/ Brennwert";
                break;
            case 21:
                ret = "Hei\u00dfwasser";
                break;
            case 22:
                ret = "Kaltwasser";
                break;
            case 23:
                ret = "Mischwasser";
                break;
            case 24:
                ret = "Druck";
                break;
            case 25:
                ret = "A/D Wandler";
                break;
            case 26:
                ret = "Rauchmelder";
                break;
            case 27:
                ret = "Raumsensor";
                break;
            case 28:
                ret = "Gasdetektor";
                break;
            case 29:
                ret = "Sensoren";
                break;
            case 30:
                ret = "Sensoren";
                break;
            case 31:
                ret = "Sensoren";
                break;
            case 32:
                ret = "Unterbrecher";
                break;
            case 33:
                ret = "Ventil";
                break;
            case 34:
                ret = "Schalteinrichtungen";
                break;
            case 35:
                ret = "Schalteinrichtungen";
                break;
            case 36:
                ret = "Schalteinrichtungen";
                break;
            case 37:
                ret = "Anzeige";
                break;
            case 38:
                ret = "Endkundenger\u00e4te";
                break;
            case 39:
                ret = "Endkundenger\u00e4te";
                break;
            case 40:
                ret = "Abwasser";
                break;
            case 41:
                ret = "Abfall";
                break;
            case 42:
                ret = "Kohlendioxid";
                break;
        }
        return ret;
    }

    // ---------------------------------------------------------------- getCompressPeriod
    public int getCompressPeriod() {
        return compressPeriod;
    }

    public void setCompressPeriod(int compressPeriod) {
        this.compressPeriod = set(this.compressPeriod, compressPeriod);
    }

    // ---------------------------------------------------------------- getCompressDays
    public int getCompressDays() {
        return compressDays;
    }

    public void setCompressDays(int compressDays) {
        this.compressDays = set(this.compressDays, compressDays);
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = set(this.subType, subType);
    }

    public int getComPort() {
        return comPort;
    }

    public void setComPort(int comPort) {
        this.comPort = set(this.comPort, comPort);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = set(this.active, active);
    }

    public boolean syncChannel() {
        return syncChannel;
    }

    public void setSyncChannel(boolean syncChannel) {
        this.syncChannel = set(this.syncChannel, syncChannel);
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = setNullOK(this.shortName, shortName);
    }

    public String getMeterName() {
        return meterName;
    }

    public void setMeterName(String meterName) {
        this.meterName = setNullOK(this.meterName, meterName);
    }

    // ---------------------------------------------------------------- getPortName
    public String getPortName() {
        // Resolved once and cached in the field, which insert and update then persist. Port type 3
        // gives "TCP"; otherwise the device parameter "Portname" is used. A later change of that
        // parameter is not seen while portName is non-null.
        if (portName == null) {
            try {
                if (getPortType() == 3) {
                    portName = "TCP";
                } else {
                    portName = getDeviceParaString("Portname");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = setNullOK(this.portName, portName);
    }

    public String getComLine() {
        return comLine;
    }

    public void setComLine(String comLine) {
        this.comLine = setNullOK(this.comLine, comLine);
    }

    public String getImportName() {
        // A blank import name falls back to the device name and is written into the field. The
        // next update therefore persists the device name as the import name.
        if ((importName == null) || (importName.trim().length() == 0)) {
            importName = name;
        }
        return importName;
    }

    public void setImportName(String importName) {
        this.importName = setNullOK(this.importName, importName);
    }

    public String getImportDir() {
        return importDir;
    }

    public void setImportDir(String importDir) {
        this.importDir = setNullOK(this.importDir, importDir);
    }

    public String getSourceHost() {
        return sourceHost;
    }

    public void setSourceHost(String sourceHost) {
        this.sourceHost = setNullOK(this.sourceHost, sourceHost);
    }

    public String getSourceInstance() {
        return sourceInstance;
    }

    public void setSourceInstance(String sourceInstance) {
        this.sourceInstance = setNullOK(this.sourceInstance, sourceInstance);
    }

    public String getSourceUser() {
        return sourceUser;
    }

    public void setSourceUser(String sourceUser) {
        this.sourceUser = setNullOK(this.sourceUser, sourceUser);
    }

    public String getSourcePassword() {
        return sourcePassword;
    }

    public void setSourcePassword(String sourcePassword) {
        this.sourcePassword = setNullOK(this.sourcePassword, sourcePassword);
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = setNullOK(this.sourceName, sourceName);
    }

    public String getSourceID() {
        return sourceID;
    }

    public void setSourceID(String sourceID) {
        this.sourceID = setNullOK(this.sourceID, sourceID);
    }

    public int getFTPPort() {
        return ftpPort;
    }

    public void setFTPPort(int ftpPort) {
        this.ftpPort = set(this.ftpPort, ftpPort);
    }

    public String getFTPHost() {
        return ftpHost;
    }

    public void setFTPHost(String ftpHost) {
        this.ftpHost = setNullOK(this.ftpHost, ftpHost);
    }

    public String getFTPUser() {
        return ftpUser;
    }

    public void setFTPUser(String ftpUser) {
        this.ftpUser = setNullOK(this.ftpUser, ftpUser);
    }

    public String getFTPPassword() {
        return ftpPassword;
    }

    public void setFTPPassword(String ftpPassword) {
        this.ftpPassword = setNullOK(this.ftpPassword, ftpPassword);
    }

    public Integer getImportGMTOffset() {
        return importGMTOffset;
    }

    public void setImportGMTOffset(Integer importGMTOffset) {
        this.importGMTOffset = set(this.importGMTOffset, importGMTOffset);
    }

    // ---------------------------------------------------------------- getMainTable
    public String getMainTable() {
        return mainTable;
    } // public String getMainTable()

    // ---------------------------------------------------------------------------
    public Device getNew() throws Exception {
        // Returns an empty Device of the same factory, tied to this device's location when that is
        // already loaded. SQLException and DBException are printed and give null; other exceptions
        // propagate.
        Device device = null;
        try {
            if (iDeviceLocation == null) {
                device = new Device(getDBFactory());
            } else {
                device = new Device(iDeviceLocation);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBException e) {
            e.printStackTrace();
        }
        return device;
    }
    // ------------------------------------------------------------------------------------

    public void init(ResultSet rs) throws Exception {
        // Column values are copied into the fields one by one. The column names here must match
        // those in insertStmnt and updateStmnt.
        super.init(rs); // gemeinsame Objekt Eigenschaften laden
        deviceLocationID = rs.getLong("DeviceLocationID");
        period = rs.getInt("period");
        // Sets the baseline for the period-change check in store(), so a device that was just
        // loaded does not look changed.
        oldPeriod = period;
        type = rs.getInt("Type");
        subType = rs.getInt("SubType");
        comPort = rs.getInt("ComPort");
        active = rs.getBoolean("Active");
        syncChannel = rs.getBoolean("SyncChannel");
        showAllChannels = rs.getBoolean("ShowAllChannels");
        shortName = rs.getString("ShortName");
        importDir = rs.getString("ImportDir");
        sourceHost = rs.getString("SourceHost");
        sourceName = rs.getString("SourceName");
        sourceInstance = rs.getString("SourceInstance");
        sourceUser = rs.getString("SourceUser");
        sourcePassword = rs.getString("SourcePassword");
        sourceID = rs.getString("SourceID");
        portName = rs.getString("PortName");
        importName = rs.getString("ImportName");
        comLine = rs.getString("ComLine");
        // Date columns go through the DB tool's getDATE helper and become millisecond longs for
        // lastCall, lastMBusCall, channelCheckTime, maintenance and lastSync.
        lastCall = getDBTool().getDATE(rs, "LastCall");
        lastMBusCall = getDBTool().getDATE(rs, "LastMBusCall");
        channelCheckTime = getDBTool().getDATE(rs, "ChannelCheckTime");
        maintenance = getDBTool().getDATE(rs, "Maintenance");
        lastSync = getDBTool().getDATE(rs, "LastSync");
        ftpHost = rs.getString("FTPHost");
        ftpUser = rs.getString("FTPUser");
        ftpPassword = rs.getString("FTPPassword");
        ftpPort = rs.getInt("FTPPort");
        rechenwerk = rs.getString("Rechenwerk");
        primaryAddress = rs.getInt("PrimaryAddress");
        secAddress = rs.getString("SecAddress");
        manufactor = rs.getString("Manufactor");
        toDelete = rs.getBoolean("ToDelete");
        meterName = rs.getString("MeterName");
        compressDays = rs.getInt("compressdays");
        compressPeriod = rs.getInt("compressperiod");
        status = rs.getInt("status");
        mBusMedium = rs.getInt("mbusmedium");
        pictureID = rs.getLong("PictureID");
        retryCount = rs.getLong("retryCount");
        // Read as BigDecimal so that SQL NULL stays null instead of becoming 0. intValue drops any
        // fraction, so 1.5 would become 1.
        BigDecimal b = rs.getBigDecimal("ImportGMTOffset");
        if (b != null) {
            importGMTOffset = b.intValue();
        } else {
            importGMTOffset = null;
        }
        // The same blank-name fallback as getImportName, applied at load time so the in-memory
        // object always has a usable import name.
        if ((importName == null) || (importName.trim().length() == 0)) {
            importName = name;
        }
    } // public void init( ResultSet rs )
    // ------------------------------------------------------------------------------------
    // Insert
    // ------------------------------------------------------------------------------------
    static String insertStmnt = "INSERT INTO " + mainTable + " ("
            + mainTable + "ID,Name,Description,TimeStamp"
            + ",DeviceLocationID,Period,ShortName,ImportDir,"
            + "sourceHost,sourceName,SourceInstance,SourceUser,SourcePassword,SourceID,type,PortName,ComLine,ComPort,Active,SubType,LastCall,LastSync,"
            + "FTPHost,FTPUser,FTPPassword,FTPPort,LastMBusCall,SyncChannel,ImportGMTOffset,ImportName,ShowAllChannels,Rechenwerk,"
            + " PrimaryAddress,SecAddress,Manufactor,ToDelete,MeterName,CompressDays,CompressPeriod,Status,MBusMedium,PictureID,Maintenance,ChannelCheckTime,RetryCount)"
            + " VALUES (?,?,?,?,?, ?,?,?,?,? ,?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,? ,?,?,?,?,?, ?,?,?,?,? ,?,?,?,?,? ,?,?,?,?,?)";

    /**
     * The 45 parameters must follow the column order of insertStmnt exactly; index 0 is the device
     * ID and index 44 is RetryCount. Reordering either side silently stores values in the wrong
     * columns.
     */
    public long insert() throws Exception {
        Object[] param = new Object[45];
        param[0] = new Long(id);
        param[1] = name;
        param[2] = description;
        param[3] = getCurrentDate();
        // Resolves the location through getDeviceLocation, which may load it, with
        // deviceLocationID given as the other argument to readID.
        param[4] = readID(getDeviceLocation(), deviceLocationID);
        param[5] = getBigDeci(period);
        param[6] = shortName;
        param[7] = importDir;
        param[8] = sourceHost;
        param[9] = sourceName;
        param[10] = sourceInstance;
        param[11] = sourceUser;
        param[12] = sourcePassword;
        param[13] = sourceID;
        param[14] = getBigDeci(type);
        param[15] = portName;
        param[16] = comLine;
        param[17] = new Integer(comPort);
        param[18] = new Boolean(active);
        param[19] = getBigDeci(subType);
        param[20] = new Date(lastCall);
        param[21] = new Date(lastSync);
        param[22] = ftpHost;
        param[23] = ftpUser;
        param[24] = ftpPassword;
        param[25] = new Integer(ftpPort);
        param[26] = new Date(lastMBusCall);
        param[27] = new Boolean(syncChannel);
        param[28] = importGMTOffset;
        param[29] = importName;
        param[30] = new Boolean(showAllChannels);
        param[31] = rechenwerk;
        param[32] = primaryAddress;
        param[33] = secAddress;
        param[34] = manufactor;
        // ToDelete is always written as false for a new row, whatever the toDelete field holds.
        param[35] = false;
        param[36] = meterName;
        param[37] = compressDays;
        param[38] = compressPeriod;
        param[39] = status;
        param[40] = mBusMedium;
        // Takes the ID from the loaded Picture when there is one, with pictureID as the other
        // argument.
        param[41] = readID(iPicture, pictureID);
        param[42] = new Date(maintenance);
        param[43] = new Date(channelCheckTime);
        param[44] = retryCount;
        return executeInsert(insertStmnt, param);
    } // public long insert()
    // ------------------------------------------------------------------------------------
    // Update
    // ------------------------------------------------------------------------------------
    static String updateStmnt = "UPDATE " + mainTable
            + " SET NAME=?,DESCRIPTION=?,TimeStamp=? "
            + ",DeviceLocationID=?,Period=?,ShortName=?,ImportDir=?, "
            + "SourceHost=?,SourceName=?,SourceInstance=?,SourceUser=?,SourcePassword=?,SourceID=?,Type=?,PortName=?,ComLine=?,ComPort=?,Active=?,SubType=?,LastSync=?,"
            + "FTPHost=?,FTPUser=?,FTPPassword=?,FTPPort=?,LastMBusCall=?,SyncChannel=?,ImportGMTOffset=?,ImportName=?,"
            + "ShowAllChannels=?,Rechenwerk=?,PrimaryAddress=?,SecAddress=?,Manufactor=?,MeterName=?,CompressDays=?,CompressPeriod=?,Status=?,MBusMedium=?,PictureID=?,Maintenance=?,ChannelCheckTime=?,RetryCount=?"
            + " WHERE " + mainTable + "ID=?";

    /**
     * The 43 parameters follow updateStmnt, with the ID last for the WHERE clause. LastCall and
     * ToDelete are absent from the SET list; they are written by setLastCall through updateDirect
     * and by forceDelete.
     */
    public int update() throws Exception {
        Object[] param = new Object[43];
        param[0] = name;
        param[1] = description;
        // TimeStamp is taken from the field here, while insert uses getCurrentDate().
        param[2] = new Date(timeStamp);
        param[3] = readID(getDeviceLocation(), deviceLocationID);
        param[4] = getBigDeci(period);
        param[5] = shortName;
        param[6] = importDir;
        param[7] = sourceHost;
        param[8] = sourceName;
        param[9] = sourceInstance;
        param[10] = sourceUser;
        param[11] = sourcePassword;
        param[12] = sourceID;
        param[13] = getBigDeci(type);
        param[14] = portName;
        param[15] = comLine;
        param[16] = new Integer(comPort);
        param[17] = new Boolean(active);
        param[18] = getBigDeci(subType);
        param[19] = new Date(lastSync);
        param[20] = ftpHost;
        param[21] = ftpUser;
        param[22] = ftpPassword;
        param[23] = new Integer(ftpPort);
        param[24] = new Date(lastMBusCall);
        param[25] = new Boolean(syncChannel);
        param[26] = importGMTOffset;
        param[27] = importName;
        param[28] = new Boolean(showAllChannels);
        param[29] = rechenwerk;
        param[30] = primaryAddress;
        param[31] = secAddress;
        param[32] = manufactor;
        param[33] = meterName;
        param[34] = compressDays;
        param[35] = compressPeriod;
        param[36] = status;
        param[37] = mBusMedium;
        param[38] = readID(iPicture, pictureID);
        param[39] = new Date(maintenance);
        param[40] = new Date(channelCheckTime);
        param[41] = retryCount;
        param[42] = new Long(id);
        return executeUpdate(updateStmnt, param);
    } // public int update()

    // ---------------------------------------------------------------- get
    public static DBObjectList<Device> getAll(DeviceLocation deviceLocation) throws Exception {
        // Lists the location's devices that are not soft-deleted, sorted by name. A Device bound
        // to the same location is passed to getSelect together with the statement.
        DBFactory factory = deviceLocation.getDBFactory();
        String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " Where DeviceLocationID=? and toDelete=? order by name";
        Object[] param = new Object[2];
        param[0] = deviceLocation.getID();
        param[1] = false;
        return factory.getSelect(Device.class, new Device(deviceLocation), stmnt, param);
    }

    // ---------------------------------------------------------------- get
    public static DBObjectList<Device> getAllDeleted(DeviceLocation deviceLocation) throws Exception {
        // The same query as getAll(DeviceLocation) but with toDelete true, so only soft-deleted
        // devices of the location are returned.
        DBFactory factory = deviceLocation.getDBFactory();
        String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " Where DeviceLocationID=? and toDelete=? order by name";
        Object[] param = new Object[2];
        param[0] = deviceLocation.getID();
        param[1] = true;
        return factory.getSelect(Device.class, new Device(deviceLocation), stmnt, param);
    }

    // ---------------------------------------------------------------- get
    public static int getCount(DBFactory factory) throws Exception {
        // The count comes back as a string from getSelectString and is parsed. Soft-deleted rows
        // are excluded.
        String stmnt = "SELECT count(*) FROM " + factory.getSchema() + "."
                + mainTable + " where toDelete=?";
        Object[] param = new Object[1];
        param[0] = false;
        int count = Integer.parseInt(factory.getSelectString(stmnt, param));
        return count;
    }

    // ---------------------------------------------------------------- get
    public static DBObjectList<Device> getAll(DBFactory factory, DeviceFilter filter) throws Exception {
        // The filter name is used as a LIKE pattern compared case-insensitively, so it may hold
        // SQL wildcards. The statement and the dummy device differ depending on whether the filter
        // names a location.
        String stmnt = null;
        Object[] param = null;
        Device dummyDevice = null;
        if (filter.getDeviceLocation() == null) {
            stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
                    + " where upper(name) like upper(?) and toDelete=? order by name";
            param = new Object[2];
            param[0] = filter.getName();
            param[1] = false;
            dummyDevice = factory.createDevice();
        } else {
            stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
                    + " where DeviceLocationID=? and upper(name) like upper(?) and toDelete=? order by name";
            param = new Object[3];
            param[0] = filter.getDeviceLocation().getID();
            param[1] = filter.getName();
            param[2] = false;
            dummyDevice = factory.createDevice(filter.getDeviceLocation());
        }
        DBObjectList<Device> listRet = factory.getSelect(Device.class, dummyDevice, stmnt, param);
        ArrayList<Device> toRemove = new ArrayList<Device>();
        // Rows whose location cannot be resolved, or whose location returns false from canRead,
        // are dropped. The list returned therefore holds only devices in locations readable
        // through that check.
        for (Device d : listRet) {
            if (d.getDeviceLocation() == null) {
                toRemove.add(d);
            } else if (!d.getDeviceLocation().canRead()) {
                toRemove.add(d);
            }
        }
        listRet.removeAll(toRemove);
        return listRet;
    } // public static DBObjectList<Device> getAll( DBFactory factory, DeviceFilter filter )

    // ---------------------------------------------------------------- get
    public static DBObjectList<Device> getAll(DBFactory factory) throws Exception {
        // Returns every non-deleted device of the schema, sorted by name.
        String stmnt = null;
        Object[] param = null;
        stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
                + " where  toDelete=? order by name";
        param = new Object[1];
        param[0] = false;
        DBObjectList<Device> listRet = factory.getSelect(Device.class, new Device(factory), stmnt, param);
        return listRet;
    } // public static DBObjectList<Device> getAll( DBFactory factory )

    // ---------------------------------------------------------------- get
    public static DBObjectList<Device> getAllByStatus(DBFactory factory, int status) throws Exception {
        // Unlike most finders, this one does not filter on toDelete, so soft-deleted devices with
        // this status are included.
        String stmnt = null;
        Object[] param = null;
        stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
                + " where  status=? order by name";
        param = new Object[1];
        param[0] = status;
        DBObjectList<Device> listRet = factory.getSelect(Device.class, new Device(factory), stmnt, param);
        return listRet;
    } // public static DBObjectList<Device> getAllByStatus( DBFactory factory, int status )

    // ---------------------------------------------------------------- get
    public static DBObjectList<Device> getAllBySourceHost(DBFactory factory, String sourceHost) throws Exception {
        // The argument is a LIKE pattern. There is no toDelete filter and no ORDER BY, so
        // soft-deleted devices are included and the order is whatever the database returns.
        String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE SourceHost is not null and SourceHost like ?";
        Object[] param = new Object[1];
        param[0] = sourceHost;
        DBObjectList<Device> listRet = factory.getSelect(Device.class, new Device(factory), stmnt, param);
        return listRet;
    } // public static DBObjectList<Device> getAllBySourceHost( DBFactory
    // factory, String sourceHost )

    // ---------------------------------------------------------------- get
    public static DBObjectList<Device> getAllByType(DBFactory factory, int type) throws Exception {
        // Selects on the Type code only; soft-deleted devices are included.
        String stmnt = null;
        Object[] param = null;
        stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
                + " where  type=? order by name";
        param = new Object[1];
        param[0] = type;
        DBObjectList<Device> listRet = factory.getSelect(Device.class, new Device(factory), stmnt, param);
        return listRet;
    } // public static DBObjectList<Device> getAllByType( DBFactory factory, int type )

    // ---------------------------------------------------------------- get
    public static DBObjectList<Device> getAllDeleted(DBFactory factory) throws Exception {
        // Returns only soft-deleted devices, sorted by name.
        String stmnt = null;
        Object[] param = null;
        stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
                + " where  toDelete=? order by name";
        param = new Object[1];
        param[0] = true;
        DBObjectList<Device> listRet = factory.getSelect(Device.class, new Device(factory), stmnt, param);
        return listRet;
    } // public static DBObjectList<Device> getAllDeleted( DBFactory factory )

    // ---------------------------------------------------------------
    public DataPackage getDataPackage(int period, long from, long till) throws Exception {
        // Pure delegation; how the package is assembled lies with the factory.
        return getDBFactory().getDataPackage(this, period, from, till);
    }

    // ---------------------------------------------------------------
    public ArrayList<TimeValue> channelData(int channelNr, int period, long from, long till) throws Exception {
        // With period > 0, only data sets of that period are read; otherwise values of every
        // period come back. The interval is open at from and closed at till, and rows are ordered
        // by period and then timestamp.
        DBFactory factory = getDBFactory();
        String stmnt = null;
        Object[] param = null;
        if (period > 0) {
            stmnt = "SELECT d.TimeStamp,c.value,c.type,c.correctedValue,c.correctedType FROM "
                    + factory.getSchema() + ".dataset d, "
                    + factory.getSchema() + ".channeldata c"
                    + " where d.deviceid=? "
                    + " and d.datasetid=c.datasetid"
                    + " and d.period=? and c.channelNr=? "
                    + " and d.timestamp>? and d.timeStamp<=?"
                    + " order by deviceid,period,timestamp";
            param = new Object[5];
            param[0] = new Long(getID());
            param[1] = new Integer(period);
            param[2] = new Integer(channelNr);
            param[3] = new Date(from);
            param[4] = new Date(till);
        } else {
            stmnt = "SELECT d.TimeStamp,c.value,c.type,c.correctedValue,c.correctedType FROM "
                    + factory.getSchema() + ".dataset d, "
                    + factory.getSchema() + ".channeldata c"
                    + " where d.deviceid=? "
                    + " and d.datasetid=c.datasetid"
                    + " and c.channelNr=? "
                    + " and d.timestamp>? and d.timeStamp<=?"
                    + " order by deviceid,period,timestamp";
            param = new Object[4];
            param[0] = new Long(getID());
            param[1] = new Integer(channelNr);
            param[2] = new Date(from);
            param[3] = new Date(till);
        }
        return factory.getTVSelect(stmnt, param);
    } // public ArrayList<TimeValue> channelData( int channelNr, int period,
    // long from, long till )

    // ------------------------------------------------------------------------------------
    public synchronized ArrayList<TimeValue> channelDataUnCompressed(int channelNr, int period, long from, long till) throws Exception {
        // Reads the compressed rows over a window widened by two compressPeriods before from and
        // half a compressPeriod after till, in milliseconds. With compressPeriod 3600 this is
        // 7,200,000 ms before and 1,800,000 ms after, enough to hold the neighbouring readings
        // that interpolation needs.
        ArrayList<TimeValue> list = channelData(channelNr, compressPeriod, from - compressPeriod * 2 * 1000L, till + compressPeriod / 2 * 1000L);
        ArrayList<TimeValue> ret = new ArrayList<TimeValue>();
        Channel channel = getChannel(channelNr);
        // compressPeriod / period is integer division before it becomes a double. With 3600 and
        // 900 this gives 4 generated values for each compressed one.
        double steps = compressPeriod / period;
        double value = 0;
        double correctedValue = 0;
        TimeValue tv = null;
        Calendar c = Calendar.getInstance();
        // Meter counts are rebuilt by linear interpolation between each pair of compressed
        // readings. For readings 100 and 140 one hour apart, with 4 steps, values 110, 120, 130
        // and 140 are produced at 15-minute marks after the earlier reading, as far as
        // MeasurePos.stepTime advances the calendar.
        if (channel.getType() == Channel.TYPE_METERCOUNT) {
            TimeValue tvBefore = null;
            int count = 0;
            double dif = 0;
            double difCorrected = 0;
            for (TimeValue tvCurrent : list) {
                if (tvBefore != null) {
                    dif = (tvCurrent.getValue() - tvBefore.getValue()) / steps;
                    difCorrected = (tvCurrent.getCorrectedValue() - tvBefore.getCorrectedValue()) / steps;
                    c.setTimeInMillis(tvBefore.getTime());
                    count = 0;
                    // The calendar is advanced before each value, so the earlier reading's own
                    // time is never emitted and the later reading's time is. Only points in (from,
                    // till] are kept.
                    do {
                        count++;
                        MeasurePos.stepTime(period, c);
                        value = tvBefore.getValue() + dif * count;
                        correctedValue = tvBefore.getCorrectedValue() + difCorrected * count;
                        if ((c.getTimeInMillis() > from) && (c.getTimeInMillis() <= till)) {
                            tv = new TimeValue(c.getTimeInMillis(), value, 0, correctedValue, 0);
                            ret.add(tv);
                            Debug.p("TV:" + tv);
                        }

                    } while (c.getTimeInMillis() < tvCurrent.getTime());
                }
                tvBefore = tvCurrent;
            }

        } else if (channel.canSum()) {
            for (TimeValue tvCurrent : list) {
                value = tvCurrent.getValue() / steps;
                correctedValue = tvCurrent.getCorrectedValue() / steps;
                c.setTimeInMillis(tvCurrent.getTime());
                for (int i = 0; i < steps; i++) {
                    MeasurePos.stepTimeBack(period, c);
                    if ((c.getTimeInMillis() > from) && (c.getTimeInMillis() <= till)) {
                        tv = new TimeValue(c.getTimeInMillis(), value, 0, correctedValue, 0);
                        ret.add(tv);
                    }
                }

            }

        } else {
            // Other channels repeat the compressed value unchanged in each of the slots before its
            // timestamp.
            for (TimeValue tvCurrent : list) {
                value = tvCurrent.getValue();
                correctedValue = tvCurrent.getCorrectedValue();
                c.setTimeInMillis(tvCurrent.getTime());
                for (int i = 0; i < steps; i++) {
                    MeasurePos.stepTimeBack(period, c);
                    if ((c.getTimeInMillis() > from) && (c.getTimeInMillis() <= till)) {
                        tv = new TimeValue(c.getTimeInMillis(), value, 0, correctedValue, 0);
                        ret.add(tv);
                    }
                }
            }
        }
        // The summable and repeated branches generate points backwards, so the result is sorted by
        // time before it is returned.
        TimeValue.sortByTime(ret);
        return ret;
    }

    // ------------------------------------------------------------------------------------
    public synchronized ArrayList<TimeValue> channelDataRounded(int channelNr, int period, long from, long till) throws Exception {
        // Chooses where the values come from. Compressed history is expanded only when
        // compressDays > 0, compressPeriod is larger than the requested period, and from lies
        // before the compression boundary. A non-positive period always reads raw data of all
        // periods.
        ArrayList<TimeValue> list = null;
        if (period > 0) {
            if ((compressDays > 0) && (compressPeriod > period)) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                // The boundary is today minus compressDays - 1 days; with compressDays 30 that is
                // 29 days back from now.
                c.add(Calendar.DAY_OF_YEAR, -compressDays + 1);
                if (from < c.getTimeInMillis()) {
                    long myFrom = from;
                    list = channelDataUnCompressed(channelNr, period, from, till);
                    if (list.size() > 0) {
                        // Raw data is appended from the time of the last expanded point on, so
                        // expanded and raw rows meet at the boundary. If nothing was expanded, raw
                        // data starts at from.
                        myFrom = list.get(list.size() - 1).getTime();
                    }
                    // The raw query window is widened by period / 2 on each side, 450 for period
                    // 900, in the same units as the timestamps. The trim below removes whatever
                    // falls outside (from, till].
                    list.addAll(channelData(channelNr, period, myFrom - period / 2, till + period / 2));
                } else {
                    list = channelData(channelNr, period, from - period / 2, till + period / 2);
                }
            } else {
                list = channelData(channelNr, period, from - period / 2, till + period / 2);
            }
        } else {
            list = channelData(channelNr, period, from, till);
        }
        if (period > 0) {
            // Timestamps are rounded in place: to the minute for periods under 900, otherwise to
            // 15 minutes. ILON devices with a non-positive period use roundCut.
            if (period < 900) {
                for (TimeValue t : list) {
                    t.roundMin();
                }
            } else {
                for (TimeValue t : list) {
                    t.round15Min();
                }
            }
        } else if (getType() == Device.TYPE_ILON) {
            for (TimeValue t : list) {
                t.roundCut();
            }
        }
        // Only the ends are trimmed: leading entries at or before from and trailing entries after
        // till. This relies on the list being sorted by time.
        if (list.size() > 0) {
            while ((list.size() > 0) && (list.get(0).getTime() <= from)) {
                list.remove(0);
            }
            while ((list.size() > 0) && (list.get(list.size() - 1).getTime() > till)) {
                list.remove(list.size() - 1);
            }
        }
        return list;
    } // public ArrayList<TimeValue> channelDataRounded( int channelNr, int period,
    // long from, long till )

    // ---------------------------------------------------------------- get
    public static Device get(DBFactory factory, long pId) throws Exception {
        // Looks up by primary key among devices that are not soft-deleted; a soft-deleted device
        // is found only through getDeleted.
        String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
                + " WHERE DeviceID=? and toDelete=?";
        Object[] param = new Object[2];
        param[0] = new Long(pId);
        param[1] = false;
        return (Device) factory.getSelectObject(new Device(factory), stmntGet, param);
    }

    // ---------------------------------------------------------------- get
    public static Device getDeleted(DBFactory factory, long pId) throws Exception {
        String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
                + " WHERE DeviceID=? and toDelete=?";
        Object[] param = new Object[2];
        param[0] = new Long(pId);
        param[1] = true;
        return (Device) factory.getSelectObject(new Device(factory), stmntGet, param);
    }

    // ---------------------------------------------------------------- find
    public static Device find(DBFactory factory, String name) throws Exception {
        // The name is a LIKE pattern compared case-insensitively, so "%" or "_" in it match more
        // than one device. getSelectObject decides which single row is returned.
        String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
                + " WHERE upper(name) like upper(?) and toDelete=?";
        Object[] param = new Object[2];
        param[0] = name;
        param[1] = false;
        return (Device) factory.getSelectObject(new Device(factory), stmntGet, param);
    } // public static Device find( DBFactory factory, String name)

    // ---------------------------------------------------------------- find
    public static Device findDeleted(DBFactory factory, String name) throws Exception {
        // The same pattern lookup as find, but among soft-deleted devices. store() uses it to spot
        // a deleted namesake before inserting.
        String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
                + " WHERE upper(name) like upper(?) and toDelete=?";
        Object[] param = new Object[2];
        param[0] = name;
        param[1] = true;
        return (Device) factory.getSelectObject(new Device(factory), stmntGet, param);
    } // public static Device findDeleted( DBFactory factory, String name)

    // ---------------------------------------------------------------- findBySecAddress
    public static Device findBySecAddress(DBFactory factory, String secAddress) throws Exception {
        String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
                + " WHERE upper(secAddress) like upper(?) and toDelete=?";
        Object[] param = new Object[2];
        param[0] = secAddress;
        param[1] = false;
        return (Device) factory.getSelectObject(new Device(factory), stmntGet, param);
    }

    // ---------------------------------------------------------------- findByImportName
    public static Device findByImportName(DBFactory factory, String importName) throws Exception {
        String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
                + " WHERE upper(importName) like upper(?) and toDelete=?";
        Object[] param = new Object[2];
        param[0] = importName;
        param[1] = false;
        return (Device) factory.getSelectObject(new Device(factory), stmntGet, param);
    }

    // ---------------------------------------------------------------- findBySerialNr
    public static Device findBySerialNr(DBFactory factory, String serialNr) throws Exception {
        // Joins DevicePara and matches devices that have a parameter named "Seriennummer" whose
        // value matches serialNr, both case-insensitively as LIKE patterns.
        String stmntGet = "SELECT d.* FROM " + factory.getSchema() + "." + mainTable + " d,"
                + factory.getSchema() + ".DevicePara p WHERE d.deviceid=p.deviceid "
                + " and upper(p.name) like upper(?) and upper(p.value) like upper(?) and toDelete=?";
        Object[] param = new Object[3];
        param[0] = "Seriennummer";
        param[1] = serialNr;
        param[2] = false;
        return (Device) factory.getSelectObject(new Device(factory), stmntGet, param);
    }

    // ---------------------------------------------------------------- findBySourceID
    public static Device findBySourceID(DBFactory factory, String sourceID) throws Exception {
        String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
                + " WHERE upper(sourceid) like upper(?) and toDelete=?";
        Object[] param = new Object[2];
        param[0] = sourceID;
        param[1] = false;
        return (Device) factory.getSelectObject(new Device(factory), stmntGet, param);
    } // public static Device findBySourceID(DBFactory factory, String sourceID)

    // ---------------------------------------------------------------- findBySourceName
    public static Device findBySourceName(DBFactory factory, String sourceName) throws Exception {
        String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
                + " WHERE upper(sourcename) like upper(?) and toDelete=?";
        Object[] param = new Object[2];
        param[0] = sourceName;
        param[1] = false;
        return (Device) factory.getSelectObject(new Device(factory), stmntGet, param);
    } // public static Device findBySourceName(DBFactory factory, String sourceName)

    // ---------------------------------------------------------------
    public Channel createChannel() throws Exception {
        // The cached list is loaded first so that getMaxChannelNr sees every existing channel. The
        // new channel gets the highest number plus one; with channels 1, 2 and 5 it gets 6. It is
        // only added to the cache, not stored.
        if (channelList == null) {
            channelList = Channel.getAll(this);
        }
        Channel channel = new Channel(this);
        channel.setChannelNr(getMaxChannelNr() + 1);
        channelList.add(channel);
        return channel;
    } // public Channel createChannel() throws Exception

    /**
     * Cached on first use for the device type at that time. A later setType does not replace the
     * template cached here.
     */
    Template template = null;

    // ---------------------------------------------------------------
    public Channel createChannelByTemplate(int channelNr) throws Exception {
        // Finds the template entry whose position equals channelNr, reuses an existing channel
        // with that number or creates one, and copies the template's settings. Without a template
        // or a matching entry, null is returned.
        if (template == null) {
            template = Template.find(getDBFactory(), getType());
        }
        Channel channel = null;
        if (template != null) {
            for (TemplateData templateData : template.templateDatas()) {
                if (templateData.getPosition() == channelNr) {
                    channel = getChannel(templateData.getPosition());
                    if (channel == null) {
                        channel = createChannel();
                        channel.setChannelNr(templateData.getPosition());
                    }
                    // Name and description are copied only when the template value is non-empty,
                    // so existing text on a reused channel survives. A factor of 0 or below
                    // becomes 1.0.
                    if ((templateData.getName() != null) && (templateData.getName().length() > 0)) {
                        channel.setName(templateData.getName());
                    }
                    if ((templateData.getDescription() != null) && (templateData.getDescription().length() > 0)) {
                        channel.setDescription(templateData.getDescription());
                    }
                    if (templateData.getDoubleValue() > 0) {
                        channel.setFactor(templateData.getDoubleValue());
                    } else {
                        channel.setFactor(1.0);
                    }
                    channel.setMedium(templateData.getMedium());
                    channel.setFreeUnit(templateData.getFreeUnit());
                    break;
                }
            }
        }
        return channel;
    } // public Channel createChannelByTemplate( int channelNr ) throws Exception

    // ---------------------------------------------------------------
    public MBusDevice createMBusDevice(int counterNr) throws Exception {
        // The list is loaded first so the new M-Bus device joins the cached list that subList
        // exposes. Nothing is stored here.
        if (mBusDeviceList == null) {
            mBusDeviceList = MBusDevice.getAll(this);
        }
        MBusDevice mBusDevice = new MBusDevice(this);
        mBusDevice.setCounterNr(counterNr);
        mBusDeviceList.add(mBusDevice);
        return mBusDevice;
    } // public MBusDevice createMBusDevice( int counterNr ) throws Exception

    // ---------------------------------------------------------------
    public int getMaxChannelNr() throws Exception {
        // Gives 0 when the device has no channels, so createChannel then starts at 1.
        int channelNr = 0;
        for (Channel channel : channels()) {
            if (channel.getChannelNr() > channelNr) {
                channelNr = channel.getChannelNr();
            }
        }

        return channelNr;
    } // public int getMaxChannelNr()

    // ---------------------------------------------------------------
    public DataSet createDataSet() throws Exception {
        // The new data set is bound to this device and its channel data is cleared; it is not
        // stored.
        DataSet dataSet = new DataSet(this);
        dataSet.clearChannelData();
        return dataSet;
    } // public DataSet createDataSet() throws Exception

    // ---------------------------------------------------------------
    public LastData createLastData(int channelNr) throws Exception {
        // The name has the form device name + "_" + suffix. The suffix is "DATE" for 101, "TIME"
        // for 102, else the matching channel's name, and the channel number when no channel
        // matches. The object joins the lastDatas cache but is not stored.
        LastData lastData = new LastData(this);
        lastData.setChannelNr(channelNr);
        lastData.setName(name + "_" + channelNr);
        if (channelNr == 101) {
            lastData.setName(name + "_DATE");
        } else if (channelNr == 102) {
            lastData.setName(name + "_TIME");
        } else {
            for (Channel channel : channels()) {
                if (channelNr == channel.getChannelNr()) {
                    lastData.setName(name + "_" + channel.getName());
                    break;
                }
            }
        }
        lastDatas().add(lastData);
        return lastData;
    } // public LastData createLastData( int channelNr ) throws Exception
    long lastRead = 0;

    // ---------------------------------------------------------------- lastDatas
    public DBObjectList<LastData> lastDatas() throws Exception {
        // The cached list is reloaded when it has never been loaded or was loaded more than 10
        // minutes (600,000 ms) ago.
        if ((lastDataList == null) || (lastRead + 10 * 60 * 1000) < System.currentTimeMillis()) {
            lastDataList = LastData.getAll(this);
            lastRead = System.currentTimeMillis();
        }
        return lastDataList;
    } // public DBObjectList<LastData> lastDatas()

    // ---------------------------------------------------------------
    public void reCalcLastData() throws Exception {
        // Only channels that already have a LastData are updated. With a last value, the old time
        // and value move into the "before" fields first. Without one, the entry is reset to time 0
        // and value 0 and the "before" fields are left alone. Each entry is stored.
        LastData lastData = null;
        TimeValue t = null;
        for (Channel channel : channels()) {
            lastData = LastData.get(this, channel.getChannelNr());
            if (lastData != null) {
                t = channel.getLastValue(System.currentTimeMillis());
                if (t != null) {
                    lastData.setTimeBefore(lastData.getLastTime());
                    lastData.setValueBefore(lastData.getValue());
                    lastData.setLastTime(t.getTime());
                    lastData.setTimeStamp(System.currentTimeMillis());
                    lastData.setValue(t.getCorrectedValue());
                    lastData.setValueText("" + t.getCorrectedValue());
                } else {
                    lastData.setLastTime(0);
                    lastData.setTimeStamp(System.currentTimeMillis());
                    lastData.setValue(0.0);
                    lastData.setValueText("" + 0);

                }
                lastData.store();
            }

        }
    } // end public void reCalcLastData()

    // ---------------------------------------------------------------
    public void updateLastData(int channelNr, long time, double value, String valueText) throws Exception {
        // NaN readings are ignored entirely. A missing entry is created with last time 0. The
        // previous time and value move into the "before" fields only when time or value differs; a
        // repeated reading just refreshes the timestamp and is stored again.
        if (!Double.isNaN(value)) {
            LastData lastData = LastData.get(this, channelNr);
            if (lastData == null) {
                lastData = createLastData(channelNr);
                lastData.setLastTime(0);
            }
            if ((time != lastData.getLastTime()) || (lastData.getValue() != value)) {
                lastData.setTimeBefore(lastData.getLastTime());
                lastData.setValueBefore(lastData.getValue());
                lastData.setLastTime(time);
                lastData.setValue(value);
                lastData.setValueText(valueText);
            }
            lastData.setTimeStamp(System.currentTimeMillis());

            lastData.store();
        }
    } // public void updateLastData( int channelNr, long time, double value, String valueText ) throws Exception

    // ---------------------------------------------------------------
    public void correctLastData(int channelNr, long time, double value, String valueText) throws Exception {
        // Unlike updateLastData, the current values always move into the "before" fields, even
        // when the new time and value are the same.
        if (!Double.isNaN(value)) {
            LastData lastData = LastData.get(this, channelNr);
            if (lastData == null) {
                lastData = createLastData(channelNr);
                lastData.setLastTime(0);
            }
            lastData.setTimeBefore(lastData.getLastTime());
            lastData.setValueBefore(lastData.getValue());
            lastData.setLastTime(time);
            lastData.setTimeStamp(System.currentTimeMillis());
            lastData.setValue(value);
            lastData.setValueText(valueText);
            lastData.store();
        }
    } // public void correctLastData( int channelNr, long time, double value, String valueText ) throws Exception

    // ------------------------------------------------------------
    public ClearingSet createClearingSet(int year, int month) throws Exception {
        // Returns the existing set for that year and month with its clearing data removed, or a
        // new unstored set with year and month filled in.
        ClearingSet clearingSet = getClearingSet(year, month);
        if (clearingSet == null) {
            clearingSet = new ClearingSet(this);
            clearingSet.setYear(year);
            clearingSet.setMonth(month);
        } else {
            clearingSet.clearingDatas().removeAll();
        }
        return clearingSet;
    } // public ClearingSet createClearingSet( int year, int month ) throws

    // Exception

    // ---------------------------------------------------------------
    public Channel getChannel(long pID) {
        // Matches the channel's own ID. Because of overloading, getChannel(5) selects by channel
        // number and getChannel(5L) by ID. Load errors are printed and give null.
        Channel channel = null;
        try {
            for (Channel c : channels()) {
                if (c.getid() == pID) {
                    channel = c;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return channel;
    } // public Channel getChannel( long pID )

    // ---------------------------------------------------------------
    public Channel getChannel(int channelNr) {
        Channel channel = null;
        try {
            for (Channel c : channels()) {
                if (c.getChannelNr() == channelNr) {
                    channel = c;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return channel;
    } // public Channel getChannel( int channelNr )

    // ---------------------------------------------------------------
    public Channel getChannel(String name) {
        // Compares names without regard to case and returns the first channel in channel-number
        // order.
        Channel channel = null;
        try {
            for (Channel c : channels()) {
                if (c.getName().equalsIgnoreCase(name)) {
                    channel = c;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return channel;
    } // public Channel getChannel( String name )

    // ---------------------------------------------------------------
    public Channel getChannelByImportName(String importName) {
        // Channels with a null or empty import name are skipped, and the comparison ignores case.
        // findChannelByImportName compares with case.
        Channel channel = null;
        try {
            for (Channel c : channels()) {
                if ((c.getImportName() != null) && (c.getImportName().length() > 0)) {
                    if (c.getImportName().equalsIgnoreCase(importName)) {
                        channel = c;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return channel;
    } // public Channel getChannelByImportName( String importName )

    // ---------------------------------------------------------------
    public Channel getChannel(MeasureType measureType) {
        Channel channel = null;
        try {
            for (Channel c : channels()) {
                if ((c.getMeasureType() != null) && c.getMeasureType().equals(measureType)) {
                    channel = c;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return channel;
    } // public Channel getChannel( MeasureType measureType )

    // ---------------------------------------------------------------
    public DBObjectList<Channel> channels() throws Exception {
        // The cached list is sorted in place on every call. channelSortByName sorts the same list
        // object by name, so a caller holding the list sees the order of the most recent call.
        if (channelList == null) {
            channelList = Channel.getAll(this);
        }
        sortByChannelNr(channelList);
        return channelList;
    } // public DBObjectList<Channel> channels() throws Exception

    // ---------------------------------------------------------------
    public DBObjectList<Channel> channelSortByName() throws Exception {
        if (channelList == null) {
            channelList = Channel.getAll(this);
        }
        sortByName(channelList);
        return channelList;
    } // public DBObjectList<Channel> channelSortByName() throws Exception

    /**
     * Static and synchronized on the class. When the first channel's name is null the comparator
     * reports the two as equal.
     */
    public static synchronized void sortByName(ArrayList<Channel> list) {
        Comparator<Channel> myComparator = new Comparator<Channel>() {
            public int compare(Channel o1, Channel o2) {
                int result = 0;
                if (o1.getName() != null) {
                    result = (o1.getName().compareTo(o2.getName()));
                }
                return result;

            }
        };
        Collections.sort(list, myComparator);
    }

    /**
     * Orders by ascending channel number by subtracting the numbers.
     */
    public static synchronized void sortByChannelNr(ArrayList<Channel> list) {
        Comparator<Channel> myComparator = new Comparator<Channel>() {
            public int compare(Channel o1, Channel o2) {
                return o1.getChannelNr() - o2.getChannelNr();
            }
        };
        Collections.sort(list, myComparator);
    }

    // ---------------------------------------------------------------
    public DBObjectList<MBusDevice> mBusDevices() throws Exception {
        if (mBusDeviceList == null) {
            mBusDeviceList = MBusDevice.getAll(this);
        }
        return mBusDeviceList;
    } // public DBObjectList<MBusDevice> mBusDevices() throws Exception

    // ---------------------------------------------------------------
    public MBusDevice getMBusByCounterNr(int counterNr, int serialNr, String address) throws Exception {
        // Four passes, from strict to loose: address, counter and serial; address and serial;
        // serial alone, only when counterNr is 0; counter alone, only when counterNr > 0. A null
        // address is compared as "". Each pass takes the first match in mBusDevices order.
        MBusDevice mBusDevice = null;
        String addr = address;
        if (addr == null) {
            addr = "";
        }
        for (MBusDevice m : mBusDevices()) {
            if (addr.equalsIgnoreCase(m.getAddress()) && (m.getCounterNr() == counterNr) && (addr.equalsIgnoreCase(m.getAddress())) && (m.getSerialNrInt() == serialNr)) {
                mBusDevice = m;
                break;
            }
        }

        if (mBusDevice == null) {
            for (MBusDevice m : mBusDevices()) {
                if (addr.equalsIgnoreCase(m.getAddress()) && (m.getSerialNrInt() == serialNr)) {
                    mBusDevice = m;
                    break;
                }
            }
        }
        if ((mBusDevice == null) && (counterNr == 0)) {
            for (MBusDevice m : mBusDevices()) {
                if (m.getSerialNrInt() == serialNr) {
                    mBusDevice = m;
                    break;
                }
            }
        }
        if ((mBusDevice == null) && (counterNr > 0)) {
            for (MBusDevice m : mBusDevices()) {
                if (m.getCounterNr() == counterNr) {
                    mBusDevice = m;
                    break;
                }
            }
        }
        return mBusDevice;
    } // public MBusDevice getMBusByCounterNr( int counterNr, int serialNr, String address )
    // throws Exception

    // ---------------------------------------------------------------
    public MBusDevice getMBusBySerial(int serialNr) throws Exception {
        // Takes the first M-Bus device with this serial number, ignoring counter number and
        // address.
        MBusDevice mBusDevice = null;
        for (MBusDevice m : mBusDevices()) {
            if (m.getSerialNrInt() == serialNr) {
                mBusDevice = m;
                break;
            }
        }

        return mBusDevice;
    } // public MBusDevice getMBusBySerial( int serialNr )
    // throws Exception

    // ---------------------------------------------------------------
    public DBObjectList<DataSet> dataSets() throws Exception {
        return DataSet.getAll(this);
    }

    // ---------------------------------------------------------------
    public DBObjectList<DataSet> dataSets(long from, long till) throws Exception {
        return DataSet.getAll(this, from, till);
    }

    // ---------------------------------------------------------------
    public DBObjectList<DataSet> dataSets(int channelNr, long from, long till) throws Exception {
        // Delegates to DataSet.getAllFill for one channel over the range.
        DBObjectList<DataSet> l = DataSet.getAllFill(this, channelNr, from, till);
        return l;
    } // public DBObjectList<DataSet> dataSets(int channelNr, long from, long
    // till) throws Exception

    // ------------------------------------------------------------------------------------
    public DBObjectList<DataSet> dataSetsFillAll(long from, long till) throws Exception {
        // Uses the device's own period and ID; the rows come from the factory.
        DBObjectList<DataSet> l = getDBFactory().dataSetsFillAll(getid(), getPeriod(), from, till);
        return l;
    } // public DBObjectList<DataSet> dataSetsFillAll(long from, long till) throws
    // Exception

    // ------------------------------------------------------------------------------------
    // === SV9State ======================================================================
    // ------------------------------------------------------------------------------------

    // ------------------------------------------------------------------------------------
    public SV9State createSV9State() throws Exception {
        // Creates an SV9State bound to this device; it is not stored here.
        SV9State sv9State = new SV9State(this);
        return sv9State;
    } // public SV9State createSV9State() throws Exception

    // ------------------------------------------------------------------------------------
    public SV9State getLastSV9State() throws Exception {
        SV9State sv9State = SV9State.getLast(this);
        return sv9State;
    } // public SV9State getLastSV9State() throws Exception

    // ------------------------------------------------------------------------------------
    public DBObjectList<SV9State> sv9States() throws Exception {
        return SV9State.getAll(this);
    }

    // ------------------------------------------------------------------------------------
    public DBObjectList<SV9State> sv9States(long from, long till) throws Exception {
        return SV9State.getAll(this, from, till);
    }

    // ------------------------------------------------------------------------------------
    // === SV9PollData ===================================================================
    // ------------------------------------------------------------------------------------

    // ------------------------------------------------------------------------------------
    public SV9PollData getLastSV9PollData() throws Exception {
        SV9PollData sv9PollData = SV9PollData.getLast(this);
        return sv9PollData;
    } // public SV9PollData getLastSV9PollData() throws Exception

    // ---------------------------------------------------------------
    public DBObjectList<ClearingSet> clearingSets() throws Exception {
        return ClearingSet.getAll(this);
    } // public DBObjectList<ClearingSet> clearingSets() throws Exception

    // ---------------------------------------------------------------
    public DBObjectList<ClearingSet> clearingSets(long from, long till) throws Exception {
        return ClearingSet.getAll(this, from, till);
    }

    // ---------------------------------------------------------------
    public ClearingSet getClearingSet(int year, int month) throws Exception {
        return ClearingSet.get(this, year, month);
    }

    // ---------------------------------------------------------------
    public DBObjectList<DataSet> dataSetsWithPeriod(int period, long from, long till) throws Exception {
        DBObjectList<DataSet> l = DataSet.getAllWithPeriod(this, period, from, till);
        return l;
    } // public DBObjectList<DataSet> dataSetsWithPeriod(int period, long from, long
    // till) throws Exception

    // ---------------------------------------------------------------
    public ArrayList<ChannelDataSet> channelDataSets(int channelNr, long from, long till) throws Exception {
        ArrayList<ChannelDataSet> l = DataSet.getChannelDataSets(this, channelNr, from, till);
        return l;
    }

    // ---------------------------------------------------------------
    public long getLastTimeStamp() throws Exception {
        return DataSet.getLastTimeStamp(this);
    }
    long lastTimeStampFromLastData = 0;
    long lastCalc = 0;

    // ---------------------------------------------------------------------------
    public long getLastTimeStampFromLastData() throws Exception {
        // The cached value is reused while it is positive and lastCalc is later than now - period
        // - 60000, with period subtracted as it stands. For period 900 that is a window of 60,900
        // ms.
        if (lastTimeStampFromLastData > 0 && lastCalc > System.currentTimeMillis() - period - 60000)
        {
            return lastTimeStampFromLastData;
        }
        // With no channels the result is 0 and lastCalc is left unchanged, so the next call checks
        // again.
        if (channels().size() > 0) {
            lastTimeStampFromLastData = LastData.getLastTime(this);
            lastCalc = System.currentTimeMillis();
        } else {
            lastTimeStampFromLastData = 0;
        }
        return lastTimeStampFromLastData;
    } // end public long getLastTimeStampFromLastData()

    // ---------------------------------------------------------------
    public long getFirstTimeStamp() throws Exception {
        return DataSet.getFirstTimeStamp(this);
    }

    // ---------------------------------------------------------------
    public long getLastEventTimeStampNotEqual(int notMonitoringType) throws Exception {
        return MonitoringEvent.getLastTimeStamp(this, notMonitoringType);
    }

    // ---------------------------------------------------------------
    public MBusData createMBusData() throws Exception {
        MBusData mBusData = new MBusData(this);
        return mBusData;
    } // public MBusData createMBusData() throws Exception

    // ---------------------------------------------------------------
    public MBusData getLastMBusData() throws Exception {
        MBusData mBusData = MBusData.getLast(this);
        return mBusData;
    } // public MBusData getLastMBusData() throws Exception

    // ---------------------------------------------------------------
    public DBObjectList<MBusData> mBusData() throws Exception {
        return MBusData.getAll(this);
    }
    /**
     * Built on first call only. The from and till of later calls are ignored until
     * reloadmBusDataHeader clears it.
     */
    ArrayList<MBusData> mBusDataHeader = null;

    public void reloadmBusDataHeader() {
        mBusDataHeader = null;
    }

    /**
     * Keeps one MBusData for each change of timestamp in the loaded order and marks it as parent.
     * Rows with the same timestamp as the previous one are left out.
     */
    public ArrayList<MBusData> mBusDataHeader(long from, long till) throws Exception {
        if (mBusDataHeader == null) {
            mBusDataHeader = new ArrayList<MBusData>();
            long oldTime = 0;
            for (MBusData m : MBusData.getAll(this, from, till)) {
                if (m.getTimeStamp() != oldTime) {
                    oldTime = m.getTimeStamp();
                    m.setParent(true);
                    mBusDataHeader.add(m);
                }
            }
        }
        return mBusDataHeader;
    }
    DBObjectList<MBusData> mBusDataListTime = null;

    public void reloadMBusDataListTime() {
        mBusDataListTime = null;
    }

    /**
     * Cached on first call, so later calls with another timeStamp get the same list until
     * reloadMBusDataListTime. The first row of the query result is removed.
     */
    public DBObjectList<MBusData> mBusData(long timeStamp) throws Exception {
        if (mBusDataListTime == null) {
            mBusDataListTime = MBusData.getAll(this, timeStamp);
            if (mBusDataListTime.size() > 0) {
                mBusDataListTime.remove(0);
            }
        }
        return mBusDataListTime;
    }

    // ------------------------------------------------------------------------------------
    public DBObjectList<MBusData> mBusData(long from, long till) throws Exception {
        return MBusData.getAll(this, from, till);
    }

    @Override
    public DBObjectList<DBObject> subList() {
        subList = new DBObjectList<DBObject>();
        subList.addSub(channelList);
        subList.addSub(mBusDeviceList);
        subList.addSub(objectInfoList);
        subList.addSub(deviceParaList);
        return subList;
    }

    @Override
    public void store() throws Exception {
        // The reset makes getLastTimeStampFromLastData query again after storing. periodChanged
        // compares against oldPeriod, the value loaded in init or last stored. It counts only for rows that
        // already exist (id > 0), because a new row has no data sets to move.
        lastTimeStampFromLastData = 0;
        // Period wird geändert, laden um die Gruppe zu ändern
        boolean periodChanged = (oldPeriod != period) && (id > 0);
        // On insert, a soft-deleted device whose name matches and whose ID differs is purged
        // first. Its data sets are deleted in parts and its row is removed before this device is
        // stored.
        if (getStoreAction() == ACTION_INSERT) {
            Device d = Device.findDeleted(getDBFactory(), name);
            if ((d != null) && (d.getID() != getID()) && (d.isToDelete())) {
                d.deleteParts();
                d.deleteFromDatabase();
                super.store();
            }
        }
        super.store();
        // Runs only after the row is stored, so DataSet.updatePeriod moves the existing data sets
        // from oldPeriod to the new period.
        if (periodChanged) {
            Debug.println("periodChanged:" + getPeriod() + " " + oldPeriod);
            DataSet.updatePeriod(this, oldPeriod, period);
        }
        // The stored period becomes the new baseline, so a second store without changes does not
        // move data again.
        oldPeriod = period;
    }

    // ---------------------------------------------------------------
    public ArrayList<DataGap> dataGaps(long from, long till)
            throws Exception {
        return dataGaps(from, till, getPeriod());
    }

    // ---------------------------------------------------------------
    public ArrayList<DataGap> dataGaps(long from, long till, int gapSizeInSec)
            throws Exception {
        // With gapSizeInSec > 0, every distance between neighbouring data sets of the device's
        // period that is larger than the gap size is reported, counting from from. With from 0,
        // sets at 900 s, 1800 s and 4500 s, till 5400 s and gap 900 s, one gap is reported, from
        // 1800 s to 4500 s.
        ArrayList<DataGap> list = new ArrayList<DataGap>();
        if (from < till) {
            long lastValue = from;
            DataGap dataGap = null;
            ArrayList<DataSet> dataSetList = null;
            if (gapSizeInSec > 0) {
                dataSetList = dataSetsWithPeriod(getPeriod(), from, till);
                long p = gapSizeInSec * 1000L;
                for (DataSet dataSet : dataSetList) {
                    if (dataSet.getTimeStamp() > (lastValue + p)) {
                        dataGap = new DataGap(lastValue, dataSet.getTimeStamp());
                        list.add(dataGap);
                    }
                    lastValue = dataSet.getTimeStamp();
                }
                // A trailing gap is added only when more than one gap size is left before till;
                // with no data sets at all the whole range is one gap.
                if (dataSetList.size() > 0) {
                    if ((lastValue + p) < till) {
                        dataGap = new DataGap(lastValue, till);
                        list.add(dataGap);
                    }
                } else {
                    dataGap = new DataGap(from, till);
                    list.add(dataGap);
                }
            } else {
                // With gapSizeInSec ≤ 0, data sets of any period are read and only the stretch
                // after the last one up to till is reported. With no data sets the whole range is
                // one gap.
                dataSetList = dataSets(from, till);
                if (dataSetList.size() > 0) {
                    DataSet dataSet = dataSetList.get(dataSetList.size() - 1);
                    lastValue = dataSet.getTimeStamp();
                    if (lastValue < till) {
                        dataGap = new DataGap(lastValue, till);
                        list.add(dataGap);
                    }
                } else {
                    dataGap = new DataGap(from, till);
                    list.add(dataGap);
                }
            }
        }
        return list;
    }

    public boolean hasDataGaps(long from, long till, int gapSizeInSec)
            throws Exception {
        // Applies the same rules as dataGaps but stops at the first gap found and returns only
        // true or false. If from is not before till, the result is false.
        boolean ret = false;
        if (from < till) {
            long lastValue = from;
            ArrayList<DataSet> dataSetList = null;
            if (gapSizeInSec > 0) {
                dataSetList = dataSetsWithPeriod(getPeriod(), from, till);
                long p = gapSizeInSec * 1000L;
                for (DataSet dataSet : dataSetList) {
                    if (dataSet.getTimeStamp() > (lastValue + p)) {
                        ret = true;
                        break;
                    }
                    lastValue = dataSet.getTimeStamp();
                }
                if (!ret) {
                    if (dataSetList.size() > 0) {
                        if ((lastValue + p) < till) {
                            ret = true;
                        }
                    } else {
                        ret = true;
                    }
                }
            } else {
                dataSetList = dataSets(from, till);
                if (dataSetList.size() > 0) {
                    DataSet dataSet = dataSetList.get(dataSetList.size() - 1);
                    lastValue = dataSet.getTimeStamp();
                    if (lastValue < till) {
                        ret = true;
                    }
                } else {
                    ret = true;
                }
            }
        }
        return ret;
    }

    // ---------------------------------------------------------------
    public static void removeDoubleDataSet(DBFactory factory) throws Exception {
        // Walks every location and every device. In each device's data sets, in the order
        // dataSets() returns them, a set is a duplicate when timestamp, period and status equal
        // those of the set just before it. Duplicates are force-deleted in reverse order, and each
        // failure is printed and skipped.
        long lastTimeStamp = 0;
        int lastPeriod = 0;
        int lastStatus = 0;
        DBObjectList<DataSet> list = new DBObjectList<DataSet>();
        DataSet ds = null;
        int i = 0;
        for (DeviceLocation deviceLocation : factory.deviceLocations()) {
            for (Device device : deviceLocation.devices()) {
                if (i++ >= 0) {
                    lastTimeStamp = 0;
                    lastPeriod = 0;
                    lastStatus = 0;
                    list = new DBObjectList<DataSet>();
                    for (DataSet dataSet : device.dataSets()) {
                        if ((lastTimeStamp == dataSet.getTimeStamp()) && (lastPeriod == dataSet.getPeriod()) && (dataSet.getStatus() == lastStatus)) {
                            list.add(dataSet);
                        }
                        lastTimeStamp = dataSet.getTimeStamp();
                        lastPeriod = dataSet.getPeriod();
                        lastStatus = dataSet.getStatus();
                    }
                    ds = null;
                    for (int k = list.size() - 1; k >= 0; k--) {
                        try {
                            ds = list.get(k);
                            ds.forceDelete();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
    } // public static void removeDoubleDataSet( DBFactory factory ) throws
    // Exception

    // ---------------------------------------------------------------
    public static DBObjectList<Device> getMonitoredDevices(DBFactory factory) throws Exception {
        String stmnt = null;
        Object[] param = null;
        // Returns each device once if at least one of its channels appears in monitoringobject
        // with object type 3. There is no toDelete filter.
        stmnt = "select distinct d.* from " + factory.getSchema() + "." + mainTable + " d,"
                + factory.getSchema() + ".channel c,"
                + factory.getSchema() + ".monitoringobject m "
                + " where m.objecttypeid=3" // Channel
                + " and m.objectid=c.channelid"
                + " and d.deviceid=c.deviceid";
        param = new Object[0];
        DBObjectList<Device> listRet = factory.getSelect(Device.class, new Device(factory), stmnt, param);
        return listRet;
    } // public static DBObjectList<Device> getMonitoredDevices( DBFactory factory )

    // ---------------------------------------------------------------
    public DBObjectList<MeasurePos> relMeasurePoss() throws Exception {
        return MeasurePos.getAllRel(this);
    }

    // ---------------------------------------------------------------
    public DBObjectList<Address> relAddresses() throws Exception {
        return Address.getAllRel(this);
    }

    // ---------------------------------------------------------------
    public DBObjectList<Structure> relStructures() throws Exception {
        return Structure.getAllRel(this);
    }

    // ---------------------------------------------------------------
    public DBObjectList<ClearingPoint> relClearingPoints() throws Exception {
        return ClearingPoint.getAllRel(this);
    }

    // ---------------------------------------------------------------
    public DBObjectList<DBObject> relObjects() throws Exception {
        // Collects the related objects in the order MeasurePos, Address, ClearingPoint, Structure,
        // with no removal of duplicates.
        DBObjectList<DBObject> list = new DBObjectList<DBObject>();
        list.addAll(MeasurePos.getAllRel(this));
        list.addAll(Address.getAllRel(this));
        list.addAll(ClearingPoint.getAllRel(this));
        list.addAll(Structure.getAllRel(this));
        return list;
    } // public DBObjectList<DBObject> relObjects() throws Exception

    // ---------------------------------------------------------------
    public void setShowMode(int showMode) {
        // Assigns directly rather than through set.
        this.showMode = showMode;
    }

    // ---------------------------------------------------------------
    public int getShowMode() {
        return showMode;
    } // public int getShowMode()

    /**
     * Drops the cached object infos, channels, parameters and last-data timestamp before the base
     * reload. paraMap, M-Bus devices, pictures, meters, jobs and the data-set map are kept.
     */
    public void reload() throws Exception {
        objectInfoList = null;
        channelList = null;
        deviceParaList = null;
        lastTimeStampFromLastData = 0;
        super.reload();

    } // public void reload() throws Exception

    // ---------------------------------------------------------------
    private DBObjectList<DevicePara> deviceParaList = null;

    /**
     * When the parameter list is loaded for the first time, paraMap is cleared so that values
     * cached earlier give way to the loaded list. The new parameter joins the cached list but is
     * not stored.
     */
    public DevicePara createDevicePara(String name) throws Exception {
        if (deviceParaList == null) {
            deviceParaList = DevicePara.getAll(this);
            getParaMap().clear();
        }
        DevicePara devicePara = new DevicePara(this);
        devicePara.setName(name);
        deviceParaList.add(devicePara);
        return devicePara;
    } // public DevicePara createDevicePara( String name ) throws Exception

    // ---------------------------------------------------------------
    public DBObjectList<DevicePara> deviceParas() throws Exception {
        if (deviceParaList == null) {
            deviceParaList = DevicePara.getAll(this);
            getParaMap().clear();
        }
        return deviceParaList;
    } // public DBObjectList<DevicePara> deviceParas() throws Exception

    // ---------------------------------------------------------------
    public void setDevicePara(String name, String value) throws Exception {
        // The value is mirrored into paraMap under the upper-cased name, so getDeviceParaString
        // returns it at once. The parameter itself is stored only later, for example through
        // subList.
        getOrCreateDevicePara(name).setValue(value);
        getParaMap().put(name.toUpperCase(), value + "");
    } // public void setDevicePara( String name, String value ) throws Exception

    /**
     * Name matching ignores case, so "Porttype" and "PORTTYPE" refer to one parameter.
     */
    private DevicePara getOrCreateDevicePara(String name) throws Exception {
        DevicePara devicePara = null;
        for (DevicePara p : deviceParas()) {
            if (p.getName().equalsIgnoreCase(name)) {
                devicePara = p;
                break;
            }
        }
        if (devicePara == null) {
            devicePara = createDevicePara(name);
        }
        return devicePara;
    } // private DevicePara getOrCreateDevicePara( String name ) throws Exception

    // ---------------------------------------------------------------
    public void setDevicePara(String name, int value) throws Exception {
        getOrCreateDevicePara(name).setValue(value);
        getParaMap().put(name.toUpperCase(), value + "");
    } // public void setDevicePara( String name, int value ) throws Exception

    // ---------------------------------------------------------------
    public void setDevicePara(String name, boolean value) throws Exception {
        getOrCreateDevicePara(name).setValue(value);
        getParaMap().put(name.toUpperCase(), value + "");
    } // public void setDevicePara( String name, boolean value ) throws
    // Exception

    // ---------------------------------------------------------------
    public void setDevicePara(String name, long value) throws Exception {
        getOrCreateDevicePara(name).setValue(value);
        getParaMap().put(name.toUpperCase(), value + "");
    } // public void setDevicePara( String name, long value ) throws Exception

    // ---------------------------------------------------------------
    public void setDevicePara(String name, double value) throws Exception {
        getOrCreateDevicePara(name).setValue(value);
        getParaMap().put(name.toUpperCase(), value + "");
    } // public void setDevicePara( String name, double value ) throws Exception

    // ---------------------------------------------------------------
    public String getDevicePara(String name, String defaultValue) throws Exception {
        String ret = defaultValue;
        String v = getDeviceParaString(name);
        if (v != null) {
            ret = v;
        }
        return ret;
    } // public String getDevicePara( String name, String defaultValue ) throws
    // Exception

    // ---------------------------------------------------------------
    public DevicePara getDevicePara(String name) throws Exception {
        DevicePara ret = null;
        for (DevicePara p : deviceParas()) {
            if (p.getName().equalsIgnoreCase(name)) {
                ret = p;
                break;
            }
        }
        return ret;
    } // public DevicePara getDevicePara( String name ) throws Exception

    /**
     * Maps upper-cased parameter names to their string values; it is filled by getDeviceParaString
     * and the setDevicePara overloads.
     */
    HashMap<String, String> paraMap = null;

    public HashMap<String, String> getParaMap() {
        if (paraMap == null) {
            paraMap = new HashMap<String, String>();
        }
        return paraMap;
    } // public HashMap<String, String> getParaMap()

    long lastLoad = 0;

    // ---------------------------------------------------------------
    public String getDeviceParaString(String name) throws Exception {
        // A cache hit returns at once. On a miss the map is rebuilt from deviceParas() at most
        // once every 2 seconds, so an unknown name asked for again within 2 s gives null without
        // another scan. The rebuild reads the cached parameter list, which is only reloaded after
        // clearDevicePara or reload.
        String ret = getParaMap().get(name.toUpperCase());
        if ((ret == null) && (lastLoad < (System.currentTimeMillis() - 2 * 1000))) {
            getParaMap().clear();
            lastLoad = System.currentTimeMillis();
            for (DevicePara p : deviceParas()) {
                getParaMap().put(p.getName().toUpperCase(), p.getValue());
                if (p.getName().equalsIgnoreCase(name)) {
                    ret = p.getValue();
                }
            }
        }
        return ret;
    } // public String getDeviceParaString( String name ) throws Exception

    // ---------------------------------------------------------------
    public int getDeviceParaInt(String name, int devaultValue) throws Exception {
        // Null or empty values give the default; any other non-numeric text throws
        // NumberFormatException.
        int ret = devaultValue;
        String v = getDeviceParaString(name);
        if ((v != null) && (v.length() > 0)) {
            ret = Integer.parseInt(v);
        }
        return ret;
    } // public int getDeviceParaInt( String name, int devaultValue ) throws
    // Exception

    // ---------------------------------------------------------------
    public boolean getDeviceParaBoolean(String name, boolean defaultValue) throws Exception {
        boolean ret = defaultValue;
        String v = getDeviceParaString(name);
        // Only a value of "true", in any case, gives true. Any other non-null text, the empty
        // string included, gives false rather than the default.
        if (v != null) {
            ret = Boolean.parseBoolean(v);
        }
        return ret;
    } // public boolean getDeviceParaBoolean( String name, boolean
    // defaultValue ) throws Exception

    // ---------------------------------------------------------------
    public long getDeviceParaLong(String name, long defaultValue) throws Exception {
        long ret = defaultValue;
        String v = getDeviceParaString(name);
        // Only null gives the default; an empty or non-numeric value throws NumberFormatException.
        if (v != null) {
            ret = Long.parseLong(v);
        }
        return ret;
    } // public long getDeviceParaLong( String name, long defaultValue ) throws
    // Exception

    // ---------------------------------------------------------------
    public double getDeviceParaBoolean(String name, double defaultValue) throws Exception {
        // Despite its name, this overload parses a double. Only null gives the default; unparsable
        // text throws NumberFormatException.
        double ret = defaultValue;
        String v = getDeviceParaString(name);
        if (v != null) {
            ret = Double.parseDouble(v);
        }
        return ret;
    } // public double getDeviceParaBoolean( String name, double defaultValue ) throws
    // Exception

    // ------------------------------------------------------------------------------------
    public DBObjectList<DeviceState> deviceStates(long from, long till) throws Exception {
        return DeviceState.getAll(this, from, till);
    }

    // ------------------------------------------------------------------------------------
    public DBObjectList<DeviceState> deviceStates() throws Exception {
        return DeviceState.getAll(this);
    }

    // ------------------------------------------------------------------------------------
    public DeviceState createDeviceState() throws Exception {
        // Creates a DeviceState bound to this device; it is not stored here.
        DeviceState deviceState = new DeviceState(this);
        return deviceState;
    }

    // ------------------------------------------------------------------------------------
    public DBObjectList<DeviceError> deviceErrors(long from, long till) throws Exception {
        return DeviceError.getAll(this, from, till);
    }

    // ------------------------------------------------------------------------------------
    public DBObjectList<DeviceError> deviceErrors() throws Exception {
        return DeviceError.getAll(this);
    }

    // ------------------------------------------------------------------------------------
    public DeviceError createDeviceError(long time) throws Exception {
        DeviceError deviceError = new DeviceError(this);
        deviceError.setTimeStamp(time);
        return deviceError;
    }

    // ------------------------------------------------------------------------------------
    public MBusStat getMBusStat(long from, long till) {
        // Statistics are filled only when at least two errors lie in the range. The status errors
        // are summed, and retries are the sum of differences in retry count between neighbouring
        // entries: counts 5, 7, 7, 10 give 5. Exceptions are printed and an empty MBusStat is
        // returned.
        MBusStat ret = new MBusStat();
        try {
            int status = 0;
            int retry = 0;
            DeviceError last = null;
            DBObjectList<DeviceError> errorList = deviceErrors(from, till);
            if (errorList.size() > 1) {
                ret.setFrom(errorList.get(0).getTimeStamp());
                ret.setTill(errorList.get(errorList.size() - 1).getTimeStamp());
                for (DeviceError d : errorList) {
                    status += d.getStatusError();
                    if (last != null) {
                        retry += d.getRetryCount() - last.getRetryCount();
                    }
                    last = d;
                }
                ret.setRetryCount(retry);
                ret.setStatusCount(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    // ---------------------------------------------------------------
    public ArrayList<DataRow> dataRows(int period, long from, long till) throws Exception {
        // One DataRow per data set of any period. They are combined by DataRowCollector only when
        // the requested period is longer than the device's own.
        ArrayList<DataRow> list = new ArrayList<DataRow>();
        DataRow r = null;
        for (DataSet d : dataSets(from, till)) {
            r = new DataRow(d);
            list.add(r);
        }
        if (period > getPeriod()) {
            DataRowCollector c = new DataRowCollector(this, period, list);
            list = c.dataList(from, till);
        }
        return list;
    }
    /**
     * Only jobs that were found are cached, so a missing job type is looked up again on every
     * call.
     */
    HashMap<Integer, Job> jobMap = new HashMap<Integer, Job>();

    public void clearJobMap() {
        jobMap.clear();
    }

    /**
     * A cached job is returned as cached; changes to the job made elsewhere are seen only after
     * clearJobMap.
     */
    public Job getJob(int jobType) throws Exception {
        Job job = jobMap.get(jobType);
        if (job == null) {
            job = Job.get(this, jobType);
            if (job != null) {
                jobMap.put(jobType, job);
            }
        }
        return job;
    }

    // ---------------------------------------------------------------
    public OPCVariable getDeviceLocationOPCVariable() throws Exception {
        // Creates the location's OPC variable as a side effect when it does not exist yet.
        return getDeviceLocation().getOrCreateOPCVariable();
    } // public OPCVariable getDeviceLocationOPCVariable() throws Exception

    // ---------------------------------------------------------------
    public OPCVariable getOrCreateOPCVariable() throws Exception {
        // When missing, the device's OPC variable is created under the location's variable, named
        // after the device, and stored at once.
        OPCVariable v = OPCVariable.get(this);
        if (v == null) {
            v = getDeviceLocationOPCVariable().createOPCVariable();
            v.setDevice(this);
            v.setName(getName());
            v.store();
        }
        return v;
    } // public OPCVariable getOrCreateOPCVariable() throws Exception

    // ---------------------------------------------------------------
    public OPCVariable getOPCVariable() throws Exception {
        // Returns null when the device has no OPC variable. A variable without a parent is
        // re-attached to the location's variable and stored; failures there are printed, and the
        // variable is still returned.
        OPCVariable opcVariable = OPCVariable.get(this);
        if (opcVariable != null) {
            try {
                if (opcVariable.getParent() == null) {
                    OPCVariable parent = getDeviceLocationOPCVariable();
                    opcVariable.setParent(parent);
                    opcVariable.store();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return opcVariable;
    } // public OPCVariable getOPCVariable() throws Exception

    // ---------------------------------------------------------------
    public DBObjectList<OPCVariable> opcVariables(int state) throws Exception {
        return OPCVariable.getAll(getOrCreateOPCVariable(), state);
    }

    // ---------------------------------------------------------------
    public OPCVariable setOPCValue(String name, long eventTime, String value) throws Exception {
        // The overloads map the Java value to a type code: String 0, int 1, long 2, double 3,
        // boolean 4. The value itself is passed on as a string.
        return setOPCValue(name, eventTime, 0, value);
    }

    // ---------------------------------------------------------------
    public OPCVariable setOPCValue(String name, long eventTime, double value) throws Exception {
        return setOPCValue(name, eventTime, 3, value + "");
    }

    // ---------------------------------------------------------------
    public OPCVariable setOPCValue(String name, long eventTime, int value) throws Exception {
        return setOPCValue(name, eventTime, 1, value + "");
    }

    // ---------------------------------------------------------------
    public void setOPCValue(String name, long eventTime, long value) throws Exception {
        setOPCValue(name, eventTime, 2, value + "");
    }

    // ---------------------------------------------------------------
    public OPCVariable setOPCValue(String name, long eventTime, String value, int type) throws Exception {
        return setOPCValue(name, eventTime, type, value);
    }

    // ---------------------------------------------------------------
    public OPCVariable setOPCValue(String name, long eventTime, boolean value) throws Exception {
        return setOPCValue(name, eventTime, 4, value + "");
    }

    // ---------------------------------------------------------------
    public OPCVariable setOPCValue(String name, long eventTime, String typeString, String value) throws Exception {
        // Only the first letter of the trimmed, lower-cased type name counts: "Double" gives 3,
        // "bool" 4, "Long" 2, "int" 1. Anything else, "float" for example, gives 0.
        String t = typeString.toLowerCase().trim();
        int type = 0;
        if (t.startsWith("b")) {
            type = 4;
        } else if (t.startsWith("d")) {
            type = 3;
        } else if (t.startsWith("l")) {
            type = 2;
        } else if (t.startsWith("i")) {
            type = 1;
        }
        return setOPCValue(name, eventTime, type, value);
    }

    // ---------------------------------------------------------------
    private OPCVariable setOPCValue(String name, long eventTime, int type, String value) throws Exception {
        // Finds or creates a child of the device's OPC variable by name, ignoring case. State 1 is
        // set when the variable is new or its value differs from the previous one, including a
        // change to or from null. The variable is stored on every call, so timestamps advance even
        // when the value is unchanged.
        int state = 0;
        OPCVariable opcVariable = getOrCreateOPCVariable();
        OPCVariable v = null;
        for (OPCVariable p : opcVariable.opcVariables()) {
            if (p.getName().equalsIgnoreCase(name)) {
                v = p;
                break;
            }
        }
        // 1 = neu oder geändert, 2 = unverändert
        if (v == null) {
            v = opcVariable.createOPCVariable();
            v.setName(name);
            state = 1;
        } else if ((v.getValue() == null) && (value != null)) {
            state = 1;
        } else if ((v.getValue() != null) && (value == null)) {
            state = 1;
        } else if ((v.getValue() != null) && (value != null)) {
            if (!v.getValue().equals(value)) {
                state = 1;
            } else {
                state = 2;
            }
        } else {
            state = 2;
        }
        v.setTimeStamp(System.currentTimeMillis());
        v.setEventTime(eventTime);
        v.setState(state);
        v.setValue(value);
        v.setType(type);
        v.store();
        return v;
    }

    public OPCVariable getOPCVariable(String name) throws Exception {
        // Creates and stores the device's OPC variable as a side effect when it does not exist;
        // returns null when no child has this name.
        OPCVariable opcVariable = getOrCreateOPCVariable();
        OPCVariable v = null;
        for (OPCVariable p : opcVariable.opcVariables()) {
            if (p.getName().equalsIgnoreCase(name)) {
                v = p;
                break;
            }
        }
        return v;

    } // public OPCVariable getOPCVariable( String name ) throws Exception

    public long getChannelCheckTime() {
        return channelCheckTime;
    }

    /**
     * Writes the column at once through updateDirect and returns its result.
     */
    public int setChannelCheckTime(long channelCheckTime) throws Exception {
        this.channelCheckTime = channelCheckTime;
        return updateDirect("channelCheckTime", new Date(channelCheckTime));
    }

    public long getLastCall() {
        return lastCall;
    }

    /**
     * Writes LastCall at once through updateDirect; this is the only place that changes LastCall
     * in an existing row, since update leaves it out.
     */
    public int setLastCall(long lastCall) throws Exception {
        this.lastCall = lastCall;
        return updateDirect("LastCall", new Date(lastCall));
    }

    public long getLastMBusCall() {
        return lastMBusCall;
    }

    public void setLastMBusCall(long lastMBusCall) {
        this.lastMBusCall = set(this.lastMBusCall, lastMBusCall);
    }

    public long getLastSync() {
        return lastSync;
    }

    public void setLastSync(long lastSync) {
        this.lastSync = set(this.lastSync, lastSync);
    }
    long maintenance = 0;

    public long getMaintenance() {
        return maintenance;
    }

    // ---------------------------------------------------------------
    public void setMaintenance(long maintenance) {
        this.maintenance = set(this.maintenance, maintenance);
    }

    @Override
    public int getCounterNr() {
        // The parent device has no counter number; -1 keeps it apart from M-Bus counter numbers.
        return -1;
    } // public int getCounterNr()

    // ------------------------------------------------------------------------------------
    public DBObjectList<MonitoringEvent> monitoringEvents() throws Exception {
        return MonitoringEvent.getAll(this);
    }

    // ------------------------------------------------------------------------------------
    public DBObjectList<MonitoringEvent> monitoringEvents(long from, long till) throws Exception {
        return MonitoringEvent.getAll(this, from, till);
    }

    // ---------------------------------------------------------------
    public static void setDevicesChanged(DBFactory factory, boolean changed) {
        // Writes the system parameter COMSERVER_DEVICES_CHANGED. Errors are printed and swallowed,
        // so callers get no failure signal.
        try {
            SysPara.setValue(factory, "COMSERVER_DEVICES_CHANGED", changed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forces the parameter list and the value map to be loaded again on next access.
     */
    public void clearDevicePara() {
        deviceParaList = null;
        paraMap = null;
    }

    /**
     * SecAddress / DeviceAddress Sec hat vorrang
     */
    public String getDeviceAddress() throws Exception {
        String address = getDeviceParaString("SecAddress");
        // Returns null when neither parameter exists.
        if (address == null) {
            address = getDeviceParaString("DeviceAddress");
        }
        return address;
    }

    /**
     *
     * @return Adresse für den Connect, abhängig vom Porttyp
     * @throws Exception
     */
    public String getDeviceConnection() throws Exception {
        // MBCONFIG, MBCONFIG_MBUS and the four MSL4 types use comLine and fall back to
        // getPortName. Those types have port type 3, so the fallback gives "TCP" when no port name
        // was stored. Other types read the Telephone parameter, replaced by PortName for port type
        // 1 and TCPAddress for port type 3, even when the replacing parameter is null.
        int portType = this.getDeviceParaInt("Porttype", 0);
        String address = null;
        if ((getType() == Device.TYPE_MBCONFIG_MBUS) || (getType() == Device.TYPE_MBCONFIG)) {
            if ((getComLine() != null) && (getComLine().length() > 0)) {
                address = getComLine();
            } else if ((getPortName() != null) && (getPortName().length() > 0)) {
                address = getPortName();
            }
        } else if ((getType() == Device.TYPE_MSL4) || (getType() == Device.TYPE_MSL4_BACNET) || (getType() == Device.TYPE_MSL4_MBUS) || (getType() == Device.TYPE_MSL4_MODBUS)) {
            if ((getComLine() != null) && (getComLine().length() > 0)) {
                address = getComLine();
            } else if ((getPortName() != null) && (getPortName().length() > 0)) {
                address = getPortName();
            }
        } else {
            address = getDeviceParaString("Telephone");
            if (portType == 1) {
                address = getDeviceParaString("PortName");
            } else if (portType == 3) {
                address = getDeviceParaString("TCPAddress");
            }
        }
        return address;
    }

    /**
     * Porttyp, 3 (TCP) für MSL4- und MBConfig-Devices
     */
    public int getPortType() throws Exception {
        // The MSL4 and MBCONFIG types are fixed at 3; other devices read the Porttype parameter
        // with default 0.
        if ((getType() == Device.TYPE_MSL4) || (getType() == Device.TYPE_MSL4_BACNET) || (getType() == Device.TYPE_MSL4_MBUS) || (getType() == Device.TYPE_MSL4_MODBUS) || (getType() == Device.TYPE_MBCONFIG_MBUS) || (getType() == Device.TYPE_MBCONFIG)) {
            return 3;
        } else {
            return getDeviceParaInt("Porttype", 0);
        }
    }

    // Jedes Device zeichnet seine Kanäle alle auf wenn TRUE
    boolean showAllChannels = false;

    public boolean isShowAllChannels() {
        return showAllChannels;
    }

    public void setShowAllChannels(boolean showAllChannels) {
        this.showAllChannels = set(this.showAllChannels, showAllChannels);
    }

    /**
     * True when any of source host, import directory or FTP host is non-empty.
     */
    public boolean needJob() {
        boolean ret = false;
        if (((getSourceHost() != null) && (getSourceHost().length() > 0)) || ((getImportDir() != null) && (getImportDir().length() > 0)) || ((getFTPHost() != null) && (getFTPHost().length() > 0))) {
            ret = true;
        }
        return ret;
    }

    /**
     * Narrower than needJob: a source host alone does not count, only an import directory or an
     * FTP host.
     */
    public boolean needOwnJob() {
        boolean ret = false;
        if (((getImportDir() != null) && (getImportDir().length() > 0)) || ((getFTPHost() != null) && (getFTPHost().length() > 0))) {
            ret = true;
        }
        return ret;
    }
    /**
     * dataSetMap maps rounded timestamps to data sets for findOrCreateDataSet. rangeStartEndCheck
     * holds rangeStart + rangeEnd of the range last loaded into it.
     */
    HashMap<Long, DataSet> dataSetMap = null;
    long rangeStartEndCheck = 0;

    /**
     * Must be called after the data sets were changed elsewhere, or findOrCreateDataSet keeps
     * handing out the cached objects.
     */
    public void clearDataSetMap() {
        if (dataSetMap != null) {
            dataSetMap.clear();
            dataSetMap = null;
        }
        rangeStartEndCheck = 0;
    }

    /**
     * The time is rounded to the device period, and the map is filled with the device's data sets
     * in the range widened by one hour (3,600,000 ms) on each side. A range is recognised only by
     * the sum rangeStart + rangeEnd.
     */
    public DataSet findOrCreateDataSet(long rangeStart, long rangeEnd, long time) throws Exception {
        DataSet dataSet = null;
        time = TimeValue.round(time, getPeriod());
        long rangeStartEnd = rangeStart + rangeEnd;
        if (dataSetMap == null) { // fürs erste
            dataSetMap = new HashMap<Long, DataSet>();
            for (DataSet d : dataSets(rangeStart - 60 * 60 * 1000, rangeEnd + 60 * 60 * 1000)) {
                dataSetMap.put(TimeValue.round(d.getTimeStamp(), getPeriod()), d);
            }
            rangeStartEndCheck = rangeStartEnd;
        }
        dataSet = dataSetMap.get(time);
        // On a miss, the map is reloaded once for a range whose sum differs from the one loaded. A
        // miss in the same range goes straight to creating a new set.
        if ((dataSet == null) && (rangeStartEndCheck != rangeStartEnd)) { // Wenn in neuer Zeitrange alles nochmal laden
            dataSetMap = new HashMap<Long, DataSet>();
            for (DataSet d : dataSets(rangeStart - 60 * 60 * 1000, rangeEnd + 60 * 60 * 1000)) {
                dataSetMap.put(TimeValue.round(d.getTimeStamp(), getPeriod()), d);
            }
            dataSet = dataSetMap.get(time);
        }
        // New data sets get the rounded time and the device period. They are put into the map
        // unstored, so later calls for the same time return the same object.
        if (dataSet == null) {
            dataSet = createDataSet();
            dataSet.setTimeStamp(time);
            dataSet.setPeriod(period);
            dataSetMap.put(dataSet.getTimeStamp(), dataSet);
        }
        return dataSet;
    }

    /**
     * Checks job types 0, 1004, 1005 and 1002 in that order and stops at the first active one. A
     * type is checked only while no active job has been found.
     */
    public boolean hasActiveJob() throws Exception {
        boolean ret = false;
        Job job = getJob(0);
        if (job != null) {
            ret = job.isActive();
        }
        if ((job == null) || (!ret)) {
            job = getJob(1004);
            if (job != null) {
                ret = job.isActive();
            }
        }
        if ((job == null) || (!ret)) {
            job = getJob(1005);
            if (job != null) {
                ret = job.isActive();
            }
        }
        if ((job == null) || (!ret)) {
            job = getJob(1002);
            if (job != null) {
                ret = job.isActive();
            }
        }
        return ret;
    }

    /**
     * Kopie in eine andere Datenbank; einfache, nicht statische Felder werden per Reflection übernommen.
     */
    public Device copy(DBFactory targetFactory) throws Exception {
        // Copies only fields declared in Device, through reflection; base-class fields go through
        // super.copy. Field.get boxes primitives, so int, long and boolean fields are copied as
        // well. Null fields and object references such as lists, caches and the location are not
        // copied. The copy is marked for insert and dirty.
        Device ret = new Device(targetFactory);
        super.copy(ret, targetFactory);
        Field[] f = Device.class.getDeclaredFields();
        Object object1 = null;
        for (int i = 0; i < f.length; i++) {
            object1 = f[i].get(this);
            if (!Modifier.isStatic(f[i].getModifiers())
                    && (object1 instanceof String
                    || object1 instanceof Integer
                    || object1 instanceof Long
                    || object1 instanceof Boolean
                    || object1 instanceof BigDecimal
                    || object1 instanceof Double
                    || object1 instanceof Float))
            {
                f[i].set(ret, object1);
            }
        }
        ret.setStoreActionInsertForCopy();
        ret.setDirty();
        return ret;
    }

    // ---------------------------------------------------------------
    public void checkOnlyOneMBusDataPerDay(long from, long till) throws Exception {
        // The check starts at midnight of the day holding from and runs one calendar day at a time
        // while the day start is before till, at least once. For the device and each of its M-Bus
        // devices, rows of a day beyond the first listed are deleted from one second after its
        // timestamp to one second before the day's end.
        Calendar cFrom = Calendar.getInstance();
        Calendar cTill = Calendar.getInstance();
        cFrom.setTimeInMillis(from); // Erster Tag wird mit geprüft
        cFrom.set(Calendar.HOUR_OF_DAY, 0);
        cFrom.set(Calendar.MINUTE, 0);
        cFrom.set(Calendar.SECOND, 0);
        cFrom.set(Calendar.MILLISECOND, 0);
        cTill.setTime(cFrom.getTime());
        cTill.add(Calendar.DAY_OF_YEAR, 1);
        DBObjectList<MBusData> list = null;
        DBObjectList<MBusDevice> listMBusDevice = null;
        long time = 0;
        listMBusDevice = mBusDevices();
        do {
            list = MBusData.getAllForDay(this, cFrom.getTimeInMillis(), cTill.getTimeInMillis());
            if (list.size() > 1) {
                time = list.get(0).getTimeStamp();
                MBusData.deleteAllBetween(this, time + 1000, cTill.getTimeInMillis() - 1000); // 1 Sec Toleranz
                Debug.println(getName() + " <------> 1.List:" + list.size() + " <>" + Toolbox.getTimeString(time) + " - " + Toolbox.getTimeString(cTill.getTimeInMillis()));
            } else if (listMBusDevice.size() == 0) {
                return; // Wenn keine Zähler zum nachgucken da sind hier raus
            }

            for (MBusDevice d : listMBusDevice) {
                Debug.println(getName() + " <>" + d.getName() + " " + Toolbox.getTimeString(cFrom.getTime()) + " - " + Toolbox.getTimeString(cTill.getTime()));
                list = MBusData.getAllForDay(d, cFrom.getTimeInMillis(), cTill.getTimeInMillis());
                if (list.size() > 1) {
                    time = list.get(0).getTimeStamp();
                    Debug.println(getName() + " <-------->" + d.getName() + "  2.List:" + list.size() + " <>" + Toolbox.getTimeString(time) + " - " + Toolbox.getTimeString(cTill.getTimeInMillis()));
                    MBusData.deleteAllBetween(d, time + 1000, cTill.getTimeInMillis() - 1000); // 1 Sec Toleranz
                }
            }
            cFrom.add(Calendar.DAY_OF_YEAR, 1);
            cTill.add(Calendar.DAY_OF_YEAR, 1);
        } while (cFrom.getTimeInMillis() < till);
    }

    // ---------------------------------------------------------------
    public ArrayList<MeasureType> measureTypes() throws Exception {
        // Each measure type appears once, in channel-number order of first use; channels without a
        // measure type are skipped.
        ArrayList<MeasureType> list = new ArrayList<MeasureType>();
        for (Channel c : channels()) {
            if (c.getMeasureType() != null) {
                if (!list.contains(c.getMeasureType())) {
                    list.add(c.getMeasureType());
                }
            }
        }
        return list;
    }

    // ---------------------------------------------------------------
    public Channel findChannelByImportName(String importName) throws Exception {
        // Compares with case, unlike getChannelByImportName, and returns the first match in
        // channel-number order.
        Channel ret = null;
        for (Channel c : channels()) {
            if ((c.getImportName() != null) && c.getImportName().equals(importName)) {
                ret = c;
                break;
            }
        }
        return ret;
    }

    /**
     * Reads the keys that getJSON writes. An exception is printed and ends the read, leaving the
     * fields after the failing key unchanged. toDelete is always reset to false.
     */
    public void init(JSONObject j) {
        try {
            // The store action is taken from the JSON without checks, so the object keeps the
            // insert or update intent of its source.
            setStoreActionNotChecked(j.getIntNull("storeaction"));
            id = j.getLong("id");
            name = j.getString("name");
            description = j.getString("description");
            timeStamp = j.getDate("timestamp").getTime();
            deviceLocationID = j.getLongNull("devicelocationid");
            period = j.getIntNull("period");
            oldPeriod = j.getIntNull("oldperiod");
            type = j.getIntNull("type");
            subType = j.getIntNull("subtype");

            shortName = j.getStringNull("shortname");
            importDir = j.getStringNull("importdir");
            sourceHost = j.getStringNull("sourcehost");
            sourceName = j.getStringNull("sourcename");
            sourceInstance = j.getStringNull("sourceinstance");
            sourceUser = j.getStringNull("sourceuser");
            sourcePassword = j.getStringNull("sourcepassword");
            importName = j.getStringNull("importname");
            sourceID = j.getStringNull("sourceid");
            ftpHost = j.getStringNull("ftphost");
            ftpUser = j.getStringNull("ftpuser");
            ftpPassword = j.getStringNull("ftppassword");
            ftpPort = j.getIntNull("ftpport");
            portName = j.getStringNull("portname");
            comLine = j.getStringNull("comline");
            active = j.getBooleanNull("active");
            syncChannel = j.getBooleanNull("syncchannel");
            comPort = j.getIntNull("comport");
            lastCall = j.getLongNull("lastcall");
            channelCheckTime = j.getLongNull("channelchecktime");
            lastMBusCall = j.getLongNull("lastmbuscall");
            maintenance = j.getLongNull("maintenance");
            lastSync = j.getLongNull("lastsync");
            showMode = j.getIntNull("showmode");
            showAllChannels = j.getBooleanNull("showallchannels");
            importGMTOffset = j.getInteger("importgmtoffset");
            lastRead =j.getLongNull("lastread");
            // The cached last-data timestamp and the cache timers are restored too, so the copy
            // reuses them instead of querying again at once.
            lastTimeStampFromLastData = j.getDate("lasttimestampfromlastdata").getTime();
            lastCalc = j.getLongNull("lastcalc");
            lastLoad  = j.getLongNull("lastload");
            rechenwerk = j.getString("rechenwerk");
            primaryAddress = j.getInt("primaryaddress");
            secAddress = j.getString("secaddress");
            manufactor = j.getString("manufactor");
            compressDays = j.getInt("compressdays");
            compressPeriod = j.getInt("compressperiod");
            status = j.getInt("status");
            retryCount = j.getLong("retrycount");
            mBusMedium = j.getInt("mbusmedium");
            rangeStartEndCheck = j.getLongNull("rangestartendcheck");
            pictureID = j.getLongNull("pictureid");
            toDelete = false;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the persistent fields and several cache fields. Each error is printed, and the JSON
     * built so far is returned.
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
            j.put("devicelocationid", readID(iDeviceLocation, deviceLocationID));
            j.put("period", getPeriod());
            j.put("oldperiod", oldPeriod);
            j.put("type", getType());
            j.put("subtype", getSubType());
            j.putNull("shortname", getShortName());
            j.putNull("importdir", getImportDir());
            j.putNull("sourcehost", getSourceHost());
            j.putNull("sourcename", getSourceName());
            j.putNull("sourceinstance", getSourceInstance());
            j.putNull("sourceuser", getSourceUser());
            j.putNull("sourcepassword", getSourcePassword());
            // getImportName and getPortName may fill their fields while serialising, and
            // getLastTimeStampFromLastData may query the database.
            j.putNull("importname", getImportName());
            j.putNull("sourceid", getSourceID());
            j.putNull("ftphost", getFTPHost());
            j.putNull("ftpuser", getFTPUser());
            j.putNull("ftppassword", getFTPPassword());
            j.put("ftpport",getFTPPort());
            j.putNull("portname", getPortName());
            j.putNull("comline", getComLine());
            j.put("active",isActive());
            j.put("syncchannel",syncChannel);
            j.put("comport",getComPort());
            j.put("lastcall", getLastCall());
            j.put("channelchecktime", getChannelCheckTime());
            j.put("lastmbuscall", getLastMBusCall());
            j.put("lastsync", getLastSync());
            j.put("showmode", getShowMode());
            j.put("showallchannels", isShowAllChannels());
            j.putInteger("importgmtoffset", getImportGMTOffset());
            j.put("lastread",lastRead);
            j.put("lasttimestampfromlastdata",new Date(getLastTimeStampFromLastData()));
            j.put("lastcalc",lastCalc);
            j.put("lastload",lastLoad);
            j.putNull("rechenwerk", rechenwerk);
            j.put("primaryaddress",primaryAddress);
            j.putNull("secaddress", secAddress);
            j.putNull("manufactor",manufactor);
            j.putNull("compressdays", Integer.valueOf(compressDays));
            j.putNull("compressperiod", Integer.valueOf(compressPeriod));
            j.put("status", status);
            j.put("retrycount", retryCount);
            j.put("mbusmedium", mBusMedium);
            j.put("todelete",toDelete);
            j.put("rangestartendcheck",rangeStartEndCheck);
            j.put("pictureid", readID(iPicture, pictureID));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return j;
    }
    String nameInReport = null;

    /**
     * An empty or null report name falls back to the device name. The field is not persisted in
     * the table or the JSON.
     */
    public String getNameInReport() {
        if ((nameInReport != null) && (nameInReport.length() > 0)) {
            return nameInReport;
        } else {
            return name;
        }
    }

    public void setNameInReport(String nameInReport) {
        this.nameInReport = nameInReport;
    }

    public String getRechenwerk() {
        return rechenwerk;
    }

    public void setRechenwerk(String rechenwerk) {
        this.rechenwerk = setNullOK(this.rechenwerk, rechenwerk);
    }

    public int getPrimaryAddress() {
        return primaryAddress;
    }

    public void setPrimaryAddress(int primaryAddress) {
        this.primaryAddress = set(this.primaryAddress, primaryAddress);
    }

    public String getSecAddress() {
        return secAddress;
    }

    public void setSecAddress(String secAddress) {
        this.secAddress = setNullOK(this.secAddress, secAddress);
    }

    public String getManufactor() {
        return manufactor;
    }

    public void setManufactor(String manufactor) {
        this.manufactor = setNullOK(this.manufactor, manufactor);
    }

    public WMZDaten createWMZDaten() throws Exception {
        WMZDaten wmzDaten = new WMZDaten(this);
        return wmzDaten;
    }

    public DBObjectList<WMZDaten> wmzDaten() throws Exception {
        return WMZDaten.getAll(this);
    }

    public DBObjectList<WMZDaten> wmzDaten(long from, long till) throws Exception {
        return WMZDaten.getAll(this, from, till);
    }

    public DBObjectList<WMZDaten> wmzDatenDesc(long from, long till) throws Exception {
        return WMZDaten.getAllDesc(this, from, till);
    }

    /**
     *
     * @param date
     * @return WMZDaten Objekt zum Monat des angegebenen Datums.
     */
    public WMZDaten findByMonthDate(long date) throws Exception {
        return WMZDaten.findByMonthDate(this, date);
    }

    public WMZDaten findByDatumWMZ(long date) throws Exception {
        return WMZDaten.findByDatumWMZ(this, date);
    }
    boolean toDelete = false;

    public boolean isToDelete() {
        return toDelete;
    }

    public void setToDelete(boolean toDelete) {
        // Plain assignment; update does not write ToDelete, so the flag reaches the database only
        // through forceDelete.
        this.toDelete = toDelete;
    }

    // ---------------------------------------------------------------
    public void deleteParts() { // Löscht in kürzeren Teilen
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(getLastTimeStamp());
            int rows = 0;
            do {
                if (period < 900) {
                    c.add(Calendar.WEEK_OF_YEAR, -1);
                } else {
                    c.add(Calendar.MONTH, -1);
                }
                rows = DataSet.deleteFrom(this, c.getTimeInMillis());
            } while (rows > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the device for deletion instead of removing it: the row is renamed to name_<millis>,
     * which frees the name, and todelete is set. Then its OPC variables and channels are deleted.
     * The in-memory name and toDelete fields are left unchanged.
     */
    public void forceDelete() {
        try {
            // Zum Löschen mit Name_Zeitstempel markieren
            String stmnt = "update device set name=?,todelete=? where deviceid=?";
            Object[] param = new Object[3];
            param[0] = name + "_" + System.currentTimeMillis();
            param[1] = true;
            param[2] = id;
            executeUpdate(stmnt, param);
            OPCVariable.delete(this);
            Channel.delete(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the row through the base class; errors are printed and swallowed.
     */
    public void deleteFromDatabase() {
        try {
            super.forceDelete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * pictureID is the persisted foreign key; iPicture is the object loaded from it by getPicture
     * or set by setPicture.
     */
    long pictureID = 0;
    Picture iPicture = null;

    /**
     * Loads the cached list first so the new picture joins it; the picture is not stored here.
     */
    public DevicePicture createDevicePicture() throws Exception {
        if (devicePictureList == null) {
            devicePictureList = DevicePicture.getAll(this);
        }
        DevicePicture devicePicture = new DevicePicture(this);
        devicePictureList.add(devicePicture);
        return devicePicture;
    } // public DevicePicture createDevicePicture() throws Exception

    /**
     * Milliseconds are cut from the time before the exact comparison. A time of 12:00:00.750
     * matches a picture stored at 12:00:00.000.
     */
    public DevicePicture getDevicePicture(int type, long time) throws Exception {
        DevicePicture devicePicture = null;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.MILLISECOND, 0);
        time = c.getTimeInMillis();
        for (DevicePicture p : devicePictures(type)) {
            if (p.getTimeStamp() == time) {
                devicePicture = p;
                break;
            }
        }
        Debug.p("" + type + " " + time + " a:" + devicePicture);
        return devicePicture;
    } // public DevicePicture getDevicePicture( int type, long time ) throws Exception

    /**
     * As with objectInfos, a freshly loaded list is returned without caching when nothing is
     * cached yet.
     */
    public DBObjectList<DevicePicture> devicePictures() throws Exception {
        if (devicePictureList == null) {
            return DevicePicture.getAll(this);
        } else {
            return devicePictureList;
        }
    } // public DBObjectList<DevicePicture> devicePictures() throws Exception

    /**
     * After the cache is cleared, devicePictures() does not cache again, so the list stays
     * uncached until createDevicePicture fills it.
     */
    public DBObjectList<DevicePicture> devicePicturesReload(int type) throws Exception {
        devicePictureList = null;
        return devicePictures(type);
    } // public DBObjectList<DevicePicture> devicePicturesReload( int type ) throws Exception

    public DBObjectList<DevicePicture> devicePictures(int type) throws Exception {
        DBObjectList<DevicePicture> list = new DBObjectList<DevicePicture>();
        for (DevicePicture p : devicePictures()) {
            if (p.getType() == type) {
                list.add(p);
            }
        }
        return list;
    } // public DBObjectList<DevicePicture> devicePictures( int type ) throws

    // Exception

    public DBObjectList<DevicePicture> devicePictures(int type, long from, long till) throws Exception {
        DBObjectList<DevicePicture> list = DevicePicture.getAll(this, type, from, till);
        return list;
    } // public DBObjectList<DevicePicture> devicePictures( int type, long from, long till ) throws

    // Exception
    public boolean isFileMarked(File file) throws Exception {
        // A file counts as marked when a MarkFile of this device has the same MarkFile.calcHash
        // value; name and path are not compared.
        boolean ret = false;
        long hash = MarkFile.calcHash(file);
        ret = MarkFile.findByHash(this, hash) != null;
        return ret;
    }

    /**
     * Records the hash, file name, absolute path and last-modified time, and stores the mark at
     * once.
     */
    public void markFile(File file) throws Exception {
        long hash = MarkFile.calcHash(file);
        MarkFile m = new MarkFile(this);
        m.setHash(hash);
        m.setName(file.getName());
        m.setDescription(file.getAbsolutePath());
        m.setTimeStamp(file.lastModified());
        m.store();
    }

    /**
     * Caches meters by position. Misses cause one load of all of the device's meters before a
     * meter is created.
     */
    TreeMap<Integer, Meter> meterMap = new TreeMap<Integer, Meter>();

    /**
     * A meter type is kept per device under the import name DEVICE_<id>, and created if missing.
     * Its type is id | 0xffffff, so the low 24 bits are always set; id 5 gives 16,777,215.
     * Position 1 gets medium 3 and other positions medium 2. The import name becomes
     * DEVICE_<id>_<position>, and errors give null.
     */
    private Meter createMeter(int position) {
        Meter meter = null;
        try {
            String importName = "DEVICE_" + getID();
            MeterType meterType = MeterType.findByImportName(getDBFactory(), importName);
            if (meterType == null) {
                meterType = getDBFactory().createMeterType();
                meterType.setImportName(importName);
                meterType.setName(getName());
                meterType.setDescription("");
                int type = (int) (getid() | 0xffffffL);
                meterType.setType(type);
                meterType.store();
            }
            meter = meterType.createMeter();
            meter.setDevice(this);
            meter.setPosition(position);
            meter.setDescription("Kamera " + position);
            meter.setImportName(importName + "_" + position);
            if (position == 1) {
                meter.setMedium(Medium.get(getDBFactory(), 3));
            } else {
                meter.setMedium(Medium.get(getDBFactory(), 2));
            }
            meter.setName(meter.getMedium().getName() + " Kamera " + position);
            meter.store();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return meter;
    } //private Meter createMeter( int position )

    /**
     * Zähler zu einer Position. Wenn er nicht existiert, wird er angelegt.
     *
     * @param position
     * @return
     */
    public Meter getOrCreateMeter(int position) {
        // Looks in the map first, reloads all meters of the device on a miss, and only then
        // creates one. Errors are printed and the meter found so far, possibly null, is returned.
        Meter meter = meterMap.get(position);
        try {
            if (meter == null) {
                for (Meter m : Meter.getAll(this)) {
                    meterMap.put(m.getPosition(), m);
                }
                meter = meterMap.get(position);
            }
            if (meter == null) {
                meter = createMeter(position);
                meterMap.put(position, meter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meter;
    }

    /**
     * Hole Zähler nach Position
     *
     * @param position
     * @return
     */
    public Meter getMeter(int position) {
        // Works like getOrCreateMeter but never creates; null means no meter exists at that
        // position.
        Meter meter = meterMap.get(position);
        try {
            if (meter == null) {
                for (Meter m : Meter.getAll(this)) {
                    meterMap.put(m.getPosition(), m);
                }
                meter = meterMap.get(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meter;
    }

    /**
     *
     * Name des Ports "TCP" wenn es ein TCP Device ist, sonst Portname
     */
    public String getPortNameType() {
        // Unlike getPortName, the port type is checked on every call and nothing is cached; errors
        // give an empty string.
        String ret = "";
        try {
            if (getPortType() == 3) {
                ret = "TCP";
            } else {
                ret = getPortName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    // ---------------------------------------------------------------
    public Picture createPicture() {
        // Creates a Picture bound to this device; it is not stored and does not change pictureID.
        // A failure is printed and gives null.
        Picture picture = null;
        try {
            picture = new Picture(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return picture;
    }

    /**
     * Bilder des Device
     *
     * @return
     */
    public DBObjectList<Picture> pictures() throws Exception {
        return Picture.getAll(this);
    }

    /**
     * Bild laden
     *
     * @return
     */
    public Picture getPicture() {
        // Loads the picture by pictureID on first access; a failure is printed and leaves the
        // field null, so the next call tries again.
        if (iPicture == null) {
            try {
                iPicture = Picture.get(getDBFactory(), pictureID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iPicture;
    }

    /**
     * Pfad mit "/"
     */
    public String getPath() {
        // At most three levels are shown, as grandparent/parent/location; higher ancestors are
        // left out. A device without a location gives an empty path.
        if (getDeviceLocation() == null)
            return "";
        String ret = getDeviceLocation().getName();
        if (getDeviceLocation().getParent() != null) {
            ret = getDeviceLocation().getParent().getName() + "/" + ret;
            if (getDeviceLocation().getParent().getParent() != null) {
                ret = getDeviceLocation().getParent().getParent().getName() + "/" + ret;
            }
        }
        return ret;
    }

    /**
     * Keeps the object and its ID in step; insert, update and getJSON read the ID from the object
     * first.
     */
    public void setPicture(Picture picture) {
        iPicture = set(iPicture, picture);
        pictureID = readID(picture);
    }
} // public class Device
