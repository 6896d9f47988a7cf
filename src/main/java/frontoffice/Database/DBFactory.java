/*
 * Provides the abstract database front end through which entity objects are created, found and
 * listed. Subclasses supply connection handling, SQL execution and bulk measurement storage. The
 * concrete methods here run no SQL themselves: they construct entities with this factory or pass
 * it to the entities' static find and getAll methods. Combined location/device/channel and meter
 * type/meter lists are built here by walking the object tree and applying case-insensitive
 * wildcard prefix filters, and an optional secondary factory appends its own device locations. The
 * monitored-device list, the sync switch and the default calendar are static and so shared by all
 * instances, while the user, last-use time, CPMedium cache and monitor call time belong to each
 * instance.
 */
package frontoffice.Database;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.Agreement.TariffGroup;
import frontoffice.Database.Clearing.Billing;
import frontoffice.Database.Clearing.CPMedium;
import frontoffice.Database.Clearing.ClearingGroup;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.Common.Analyses;
import frontoffice.Database.Common.DBCalendar;
import frontoffice.Database.Common.DBChart;
import frontoffice.Database.Common.DBNetFile;
import frontoffice.Database.Common.Picture;
import frontoffice.Database.Common.Template;
import frontoffice.Database.Common.Wohnung;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelDataSet;
import frontoffice.Database.Communication.ChannelMBusRel;
import frontoffice.Database.Communication.Computer;
import frontoffice.Database.Communication.DBModem;
import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.DataTable;
import frontoffice.Database.Communication.DataTableRow;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Communication.LocationChannelFilter;
import frontoffice.Database.Communication.LocationDevice;
import frontoffice.Database.Communication.LocationDeviceChannel;
import frontoffice.Database.Communication.LocationFilter;
import frontoffice.Database.Communication.OPCVariable;
import frontoffice.Database.Communication.SV9State;
import frontoffice.Database.Curve.CurveGroup;
import frontoffice.Database.Measure.InOutObject;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Measure.Net;
import frontoffice.Database.Meter.Meter;
import frontoffice.Database.Meter.MeterFilter;
import frontoffice.Database.Meter.MeterType;
import frontoffice.Database.Meter.MeterTypeMeter;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringType;
import frontoffice.Database.Online.OnlineGroup;
import frontoffice.Database.Security.DBGroup;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.Security.NameRight;
import frontoffice.Database.Security.WebSession;
import frontoffice.Database.Service.ImportJob;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobRequest;
import frontoffice.Database.Structure.FactorGroup;
import frontoffice.Database.Structure.GradTag;
import frontoffice.Database.Structure.Ratio;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureValue;
import frontoffice.Util.TimeValue;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

public abstract class DBFactory
{

    private static final long      serialVersionUID  = 7601945187284382615L;

    /**
     * Backend codes for the supported database kinds; dbType starts as MYSQL.
     */
    public static final int        MYSQL             = 1;
    public static final int        ORACLE            = 2;
    public static final int        MSSQL             = 3;
    public static final int        WEB               = 4;

    protected int                  dbType            = MYSQL;
    protected String               user              = null;
    protected String               password          = null;
    /**
     * The default "localhost" is always overwritten by the constructor, even when the caller
     * passes null.
     */
    protected String               host              = "localhost";
    /**
     * Session user; null until setDBUser is called, and passed on to new WebSessions, to
     * dbChartForUser and as the fallback of getDefaultUser.
     */
    private DBUser                 dbUser            = null;

    /**
     * Zeitpunkt der letzten Benutzung der Factory
     */
    long                           lastUse           = 0;
    /**
     * Time in milliseconds of this instance's previous monitoredDevices call; it starts at 0, so
     * the first call on a new factory always reloads the shared device list.
     */
    long                           monitorDeviceCallTime = 0;

    /**
     * Process-wide switch shared by every factory instance; in this class it is only read and
     * written through the two static accessors.
     */
    static boolean                 synStoreActive    = false;

    /**
     * Process-wide cache of monitored devices; null means the next monitoredDevices call on any
     * instance reloads it.
     */
    static ArrayList<Device>       monitoredDeviceList   = null;

    /**
     * Liefert true wenn der synStore aktiv ist
     * 
     * @return true wenn der synStore aktiv ist
     */
    public static boolean isSynStoreActive()
    {
        return synStoreActive;
    }

    public static void setSynStoreActive(boolean pSynStoreActive)
    {
        synStoreActive = pSynStoreActive;
    }

    /**
     * Only stores the host and credentials; no connection is opened here.
     */
    public DBFactory(String host, String user, String password)
            throws Exception
    {
        this.user = user;
        this.password = password;
        this.host = host;
    }

    /**
     * Methode um DBUser des Users zu setzen
     * 
     * @param dbUser
     *            DBUser des Users
     */
    public void setDBUser(DBUser dbUser) throws Exception
    {
        this.dbUser = dbUser;
    }

    /**
     * Methode um DBUser des Users zu ermitteln
     * 
     * @return DBUser des Users
     */
    public DBUser getDBUser()
    {
        return this.dbUser;
    }

    public DBUser getDefaultUser()
    {
        DBUser user = null;
        
        try
        {
            // The user with ID 1 is tried first; a lookup failure is only printed, and both a
            // failure and a null result fall back to the session user from setDBUser, which may
            // itself still be null.
            user = DBUser.get(this, 1L);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
            
        if (user == null)
        {
            user = dbUser;
        }
        return user;
    }

    public String getHost() throws Exception
    {
        return this.host;
    }

    /**
     * Liefert den Usernamen der Verbindung zu den Daten
     * 
     * @return Username
     */
    public String getUserName()
    {
        return user;
    }

    public void setUserName(String user)
    {
        this.user = user;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * The abstract members below are the backend-specific part: connection and transaction state,
     * raw SQL execution, selects that map rows to entity lists or single values, and storage of
     * data packages and data sets.
     */
    public abstract boolean getAutoCommit() throws Exception;

    public abstract Connection getConnection() throws Exception;

    public abstract boolean isValid() throws Exception;

    public abstract int getDBType() throws Exception;

    public abstract void synStore(ArrayList<DBObject> objects)
            throws Exception;

    public abstract void synStoreDelete(DBObject object) throws Exception;

    public abstract void setConnectOk(boolean connectOk) throws Exception;

    public abstract void doStatement(String sql) throws Exception;

    public abstract DBTool getDBTool() throws Exception;

    public abstract long executeInsert(DBObject object, String sql,
            Object[] params) throws Exception;

    public abstract int executeUpdate(String sql, Object[] params)
            throws Exception;

    public abstract int executeUpdateBlob(DBObject object, String sql,
            Object[] params) throws Exception;

    public abstract void reload(DBObject object, String sql, Long id) throws Exception;

    public abstract void storeList(DBObjectList<DBObject> list)
            throws Exception;

    public abstract <T extends DBObject> DBObjectList<T> getSelect(
            Class<T> type, DBObject parent, String sql, Object[] params)
            throws Exception;

    public abstract <T extends DBObject> DBObjectList<T> getSelect(
            Class<T> type, DBObject parent, String sql, Object[] params, int limit)
            throws Exception;

    public abstract <T extends DBObject> DBObjectList<T> getSelectAll(
            Class<T> type, DBObject parent, String sql, Object[] params)
            throws Exception;

    public abstract ArrayList<Integer> getIntegerSelect(String sql,
            Object[] params) throws Exception;

    public abstract ArrayList<TimeValue> getTVSelect(String sql,
            Object[] params) throws Exception;

    public abstract ArrayList<ChannelDataSet> channelDataSets(long id, int type,
            long from, long till) throws Exception;

    public abstract TimeValue getTimeValue(DBObject object,String sql,
            Object[] params) throws Exception;

    public abstract long getSelectTime(String sql, Object[] params)
            throws Exception;

    public abstract double getSelectValue(String sql, Object[] params)
            throws Exception;

    public abstract long getSelectID(String sql) throws Exception;

    public abstract DBObject getSelectObject(DBObject parent, String sql,
            Object[] params) throws Exception;

    public abstract String getSchema() throws Exception;

    public abstract String getSelectString(String sql, Object[] params)
            throws Exception;

    public abstract DataPackage getDataPackage(Device device, int type,
            long from, long till) throws Exception;

    public abstract void storeDataPackage(DataPackage dataPackage)
            throws Exception;

    public abstract void storeDataPackageAdd(DataPackage dataPackage)
            throws Exception;

    public abstract void closeAllConnections() throws Exception;

    public abstract void changeSystemPassword(String password) throws Exception;

    public abstract void storeDataSet(DataSet dataSet) throws Exception;

    public abstract ChannelDataSet getChannelDataSet(Channel channel, long from,
            long till, long interval) throws Exception;

    public abstract ChannelDataSet getChannelDataSetStart(Channel channel,
            long from, long till) throws Exception;

    public abstract ChannelDataSet getChannelDataSetEnd(Channel channel,
            long from, long till) throws Exception;

    /**
     * Zero maps to null rather than to a BigDecimal zero, so a value of exactly 0.0 never reaches
     * the caller as a number.
     */
    protected BigDecimal getBigDeci(double value)
    {
        if (value == 0)
        {
            return null;
        }
        BigDecimal myDec;
        myDec = new BigDecimal(value);

        // The BigDecimal holds the exact binary expansion of the double, so rounding half-up to 8
        // decimals drops representation noise: 0.1 becomes 0.10000000 and 2.5 becomes 2.50000000.
        myDec = myDec.setScale(8, BigDecimal.ROUND_HALF_UP);

        return myDec;
    }
    /**
     * Same null-for-zero rule as the double overload, but the integer is kept exactly with scale
     * 0, so 42 becomes 42.
     */
    protected BigDecimal getBigDeci(int value)
    {
        if (value == 0)
        {
            return null;
        }
        final BigDecimal myDec;
        myDec = new BigDecimal(value);

        return myDec;
    }

    public abstract long getDBVersionFirst() throws Exception;

    public abstract long getDBVersion() throws Exception;

    public abstract void setDBVersion(long version) throws Exception;

    public abstract void checkMSSQLID() throws Exception;

    /**
     * Liefert eine Liste aller Channels auf einem Gerät, welche überwacht
     * werden, also Minimal- oder Maximalwerte haben
     * 
     * @param device
     *            Gerät
     * @return Liste der Channels
     */
    public ArrayList<Channel> monitoredChannels(Device device) throws Exception
    {
        ArrayList<Channel> list = new ArrayList<Channel>();

        // Devices outside the monitored set give an empty list without their channels being read;
        // membership uses ArrayList.contains and therefore Device.equals.
        if (monitoredDevices().contains(device))
        {
            for (final Channel c : device.channels())
            {
                // A limit counts as set when it, multiplied by 100000 and truncated to int, is
                // non-zero: 0.00002 gives 2 and qualifies, while 0.000005 gives 0 and is treated
                // as unset. Negative limits qualify the same way, and a channel needs only one of
                // its two limits set.
                if ((int) (c.getMinValue() * 100000) != 0
                        || (int) (c.getMaxValue() * 100000) != 0)
                {
                    list.add(c);
                }
            }
        }
        else
        {
            return list;
        }

        return list;
    }

    /**
     * Prüfen, ob für diesen eine neue Warnung im Eventlog generiert werden darf
     * 
     * @param monitoring
     *            Monitoring-Objekt
     * @param lastEvent
     *            letzter Eintrag im Eventlog
     * @param type
     *            Typ des Eventlogs, Min- oder Max-Wert
     * @return true wenn neuer Eintrag im Eventlog erlaubt
     */
    public boolean checkEvent(Monitoring monitoring, MonitoringEvent lastEvent,
            int type)
    {
        boolean ret = true;

        // Without a previous event, or with a retry time of zero or less, a new event is always
        // allowed.
        if (lastEvent != null && monitoring.getRetryTime() > 0)
        {
            // The retry time is taken as minutes, so 5 gives 300000 ms. Only an event of the same
            // type younger than that blocks a new one: a max event written 2 minutes ago blocks
            // another max event but not a min event.
            final long retry = monitoring.getRetryTime() * 60 * 1000;
            if (lastEvent.getType() == type
                    && System.currentTimeMillis() - lastEvent.getTimeStamp() < retry)
            {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Liste aller überwachten Geräte löschen, wenn Monitoringobjekte geändert
     * wurden
     */
    public void delMonitoredDevicesList()
    {
        // Only clears the static reference, so the next monitoredDevices call on any factory
        // instance reloads the list.
        monitoredDeviceList = null;
    }

    /**
     * Liefert die Liste aller Geräte die überwacht werden
     * 
     * @return Liste aller überwachten Geräte
     */
    public ArrayList<Device> monitoredDevices() throws Exception
    {
        // Reloads when the list was cleared or more than 15 minutes (900000 ms) passed since this
        // instance's previous call. The call time is updated on every call, not just on reloads,
        // so a factory polled at least every 15 minutes keeps the same list until
        // delMonitoredDevicesList runs or another instance reloads it.
        if (monitoredDeviceList == null
                || System.currentTimeMillis() - monitorDeviceCallTime > 15 * 60 * 1000)
        {
            monitoredDeviceList = Device.getMonitoredDevices(this);
        }

        monitorDeviceCallTime = System.currentTimeMillis();
        
        return monitoredDeviceList;
    }

    /**
     * Neue Wohnung erstellen
     * 
     * @return neue Wohnung
     */
    public Wohnung createWohnung() throws Exception
    {
        // Like the other create methods in this class, the object is only constructed here; no
        // store is called.
        final Wohnung wohnung = new Wohnung(this);

        return wohnung;
    }

    /**
     * Suche Wohnung mit Namen name
     * 
     * @param name
     *            Name der Wohnung
     * @return gefundene Wohnung
     */
    public Wohnung findWohnung(String name) throws Exception
    {
        final Wohnung wohnung = Wohnung.find(this, name);

        return wohnung;
    }

    /**
     * Liefert eine Liste aller Wohnungen
     * 
     * @return Liste mit allen Wohnungen
     */
    public DBObjectList<Wohnung> wohnungen() throws Exception
    {
        return Wohnung.getAll(this);
    }

    /**
     * Neue Websession erstellen
     * 
     * @return neue WebSession
     */
    public WebSession createWebSession() throws Exception
    {
        // The session is built from the current session user rather than from the factory, so
        // setDBUser has to come first; with no user set, null is passed to the constructor.
        final WebSession webSession = new WebSession(this.getDBUser());

        return webSession;
    }

    /**
     * Suche WebSession mit BenutzerName
     * 
     * @param name
     *            Name der WebSession
     * @return gefundene WebSession
     */
    public WebSession findWebSession(String name) throws Exception
    {
        final WebSession webSession = WebSession.find(this, name);

        return webSession;
    }

    /**
     * Liefert eine Liste aller WebSessions
     * 
     * @return Liste mit allen WebSessiones
     */
    public DBObjectList<WebSession> webSessions() throws Exception
    {
        return WebSession.getAll(this);
    }

    /**
     * Liefert eine Liste aller WebSessions im Zeitraum von/bis
     * 
     * @param from
     *            Start
     * @param till
     *            Ende
     * @return Liste mit allen WebSessiones
     */
    public DBObjectList<WebSession> webSessions(long from, long till)
            throws Exception
    {
        // The time bounds are handed unchanged to WebSession.getAll.
        return WebSession.getAll(this, from, till);
    }

    /**
     * Liefert die Zeit der letzten benutzung der Factory
     * 
     * @return Zeitpunkt der letzten Benutzung der Factory
     */
    public long getLastUse() throws Exception
    {
        return lastUse;
    }

    /**
     * Setzt die Zeit der letzten benutzung der Factory
     * 
     * @param lastUse
     *            Zeitpunkt der letzten Benutzung der Factory
     */
    public void setLastUse(long lastUse) throws Exception
    {
        // The value is only kept here for getLastUse; nothing else in this class reads or updates
        // it.
        this.lastUse = lastUse;
    }

    /**
     * Erzeuge neues Monitoring und Job wenn keines existiert
     * 
     * @return Monitoring Wohnungsüberwachung
     */
    public Monitoring getOrCreateMonitoringWohnung() throws Exception
    {
        Monitoring monitoring = null;

        // Monitoring type 20 is fetched by ID; a null result would fail on the next line, so that
        // type has to exist before this is called.
        final MonitoringType t = MonitoringType.get(this, 20);

        // Only the first monitoring of that type is ever used. When none exists, one is created
        // with the time range disabled and stored before the job that references it is built and
        // stored.
        if (t.monitorings().size() == 0)
        {
            monitoring = t.createMonitoring();
            monitoring.setName("Wohnungs\u00dcberwachung");
            monitoring.setUseTimeRange(false);
            monitoring.store();

            final Job job = createJob();
            job.setType(Job.JOBTYPE_MONITORING);
            job.setMonitoring(monitoring);
            job.setName(monitoring.getName());
            job.setComputer(null);
            // The job runs minutely, has no computer assigned and is active immediately; day 0 and
            // hour 1 are stored as given.
            job.setPeriod(Job.JOB_MINUTELY);
            job.setDay(0);
            job.setHour(1);
            job.setIsActive(true);
            job.store();

            // Sets the JOBS_CHANGED system parameter after the new job is stored, so anything
            // reading that flag sees the job list as changed.
            SysPara.setValue(this, "JOBS_CHANGED", true);
        }
        else
        {
            // monitorings() is called a second time here and its entry at index 0 returned.
            monitoring = t.monitorings().get(0);
        }

        return monitoring;
    }

    /**
     * Neuen Job erstellen
     * 
     * @return neuer Job
     */
    public Job createJob() throws Exception
    {
        final Job job = new Job(this);

        return job;
    }

    /**
     * Suche Job mit Namen name
     * 
     * @param name
     *            Name des Jobs
     * @return gefundener Job
     */
    public Job findJob(String name) throws Exception
    {
        final Job job = Job.find(this, name);

        return job;
    }

    /**
     * Liefert eine Liste aller Jobs
     * 
     * @return Liste mit allen Jobs
     */
    public DBObjectList<Job> jobs() throws Exception
    {
        return Job.getAll(this);
    }

    /**
     * Liefert eine Liste aller Jobs des Typs type mit initialisiertem Status
     * 
     * @return Liste mit den Jobs
     */
    public DBObjectList<Job> jobsInitStatus(int type) throws Exception
    {
        // initStatus is called on every job before the list is returned; an empty list comes back
        // unchanged.
        final DBObjectList<Job> list = Job.getAll(this, type);
        
        for (final Job j : list)
        {
            j.initStatus();
        }
        
        return list;
    }

    public abstract void initTableID() throws Exception;

    public abstract ArrayList<String> tableNames() throws Exception;

    public abstract long getRowCount(String tableName) throws Exception;

    public abstract void reloadData(DBObject object) throws Exception;

    /**
     * Legt ein neues Ratio an
     * 
     * @return neues Ratio
     */
    public Ratio createRatio() throws Exception
    {
        final Ratio ratio = new Ratio(this);

        return ratio;
    }

    /**
     * Findet ein Ratio
     * 
     * @return Ratio
     */
    public Ratio findRatio(String name) throws Exception
    {
        final Ratio ratio = Ratio.find(this, name);

        return ratio;
    }

    /**
     * Liefert eine Liste aller Ratios
     * 
     * @return Liste der Ratios
     */
    public DBObjectList<Ratio> ratios() throws Exception
    {
        return Ratio.getAll(this);
    }

    /**
     * Per-instance cache keyed by CPMedium ID; it only ever holds entries created through
     * createCPMedium on this factory and is never cleared in this class.
     */
    HashMap<Long, CPMedium> cpMediumMap = new HashMap<Long, CPMedium>();

    /**
     * Anlegen von CPMedium für diesen Messpunkt und dieses Medium
     * 
     * @param clearingPoint
     *            Messpunkt für die Abrechnung
     * @param medium
     *            Medium
     * @return neuer CPMedium
     */
    public CPMedium createCPMedium(ClearingPoint clearingPoint, Medium medium)
            throws Exception
    {
        final CPMedium m = CPMedium.create(clearingPoint, medium);
        // The entry is keyed by the ID the object has right after CPMedium.create; a later create
        // yielding the same ID replaces the earlier entry.
        cpMediumMap.put(m.getID(), m);
        return m;
    }

    /**
     * Liefert den zuvor angelegten CPMedium mit dieser ID
     * 
     * @param id
     *            ID des CPMedium
     * @return CPMedium oder null
     */
    public CPMedium getCPMedium(long id) throws Exception
    {
        // Returns null for any ID not created through this instance, even if such a record exists
        // in the database.
        return cpMediumMap.get(id);
    }

    /**
     * Neuen ImportJob erstellen
     * 
     * @return neuer Job
     */
    public ImportJob createImportJob() throws Exception
    {
        final ImportJob importJob = new ImportJob(this);

        return importJob;
    }

    /**
     * Suche ImportJob mit Namen name
     * 
     * @param name
     *            Name des Jobs
     * @return gefundener Job
     */
    public ImportJob findImportJob(String name) throws Exception
    {
        final ImportJob importJob = ImportJob.find(this, name);

        return importJob;
    }

    /**
     * Liefert eine Liste aller ImportJobs
     * 
     * @return Liste mit allen Jobs
     */
    public DBObjectList<ImportJob> importJobs() throws Exception
    {
        return ImportJob.getAll(this);
    }

    public NameRight createNameRight() throws Exception
    {
        final NameRight nameRight = new NameRight(this);

        return nameRight;
    }

    public NameRight findNameRight(String name) throws Exception
    {
        final NameRight nameRight = NameRight.find(this, name);

        return nameRight;
    }

    public DBObjectList<NameRight> nameRights() throws Exception
    {
        return NameRight.getAll(this);
    }

    public Computer getComputer() throws RemoteException
    {
        Computer computer = null;

        try
        {
            // The local host name and address identify this machine's Computer record; an unknown
            // machine gets one created and stored immediately.
            final InetAddress inetAddress = Toolbox.getHost();
            final String name = inetAddress.getHostName();
            final String ip = inetAddress.getHostAddress();
            computer = findComputer(name, ip);
            // A new record is only created when both name and address are non-null; otherwise a
            // missing record simply yields null.
            if (ip != null && name != null && computer == null)
            {
                computer = createComputer();
                computer.setName(name);
                computer.setIP(ip);
                computer.store();
            }
        }
        catch (final Exception ex)
        {
            // Any failure, including a failed store, is printed and turns into a null result
            // instead of an exception.
            ex.printStackTrace();
        }

        return computer;
    }

    public OPCVariable createOPCVariable() throws Exception
    {
        final OPCVariable v = new OPCVariable(this);

        return v;
    }

    public DBObjectList<OPCVariable> opcVariables() throws Exception
    {
        return OPCVariable.getAll(this);
    }

    public DBModem createDBModem() throws Exception
    {
        final DBModem dbModem = new DBModem(this);

        return dbModem;
    }

    public DBModem findDBModem(String name) throws Exception
    {
        final DBModem dbModem = DBModem.find(this, name);

        return dbModem;
    }

    public DBObjectList<DBModem> dbModems() throws Exception
    {
        return DBModem.getAll(this);
    }

    public FactorGroup createFactorGroup() throws Exception
    {
        final FactorGroup factorGroup = new FactorGroup(this);

        return factorGroup;
    }

    public FactorGroup findFactorGroup(String name) throws Exception
    {
        final FactorGroup factorGroup = FactorGroup.find(this, name);

        return factorGroup;
    }

    public DBObjectList<FactorGroup> factorGroups() throws Exception
    {
        return FactorGroup.getAll(this);
    }

    public GradTag createGradTag() throws Exception
    {
        final GradTag factorGroup = new GradTag(this);

        return factorGroup;
    }

    public GradTag findGradTag(String name) throws Exception
    {
        final GradTag factorGroup = GradTag.find(this, name);

        return factorGroup;
    }

    public DBObjectList<GradTag> gradTags() throws Exception
    {
        return GradTag.getAll(this);
    }

    public CurveGroup createCurveGroup() throws Exception
    {
        final CurveGroup curveGroup = new CurveGroup(this);

        return curveGroup;
    }

    public CurveGroup findCurveGroup(String name) throws Exception
    {
        final CurveGroup curveGroup = CurveGroup.find(this, name);

        return curveGroup;
    }

    public DBObjectList<CurveGroup> curveGroups() throws Exception
    {
        return CurveGroup.getAll(this);
    }

    public InOutObject getInOutObject(long id, boolean in) throws Exception
    {
        InOutObject ret = null;
        // The net is chosen only by direction: in searches the net with ID -1000000, out the net
        // with ID -10000000; the id argument only selects the object within that net.
        long netId = 0;
        if (in)
        {
            netId -= 1000000L;
        }
        else
        {
            netId -= 10000000L;
        }

        // A missing net or an id not present yields null; otherwise a linear scan returns the
        // first object whose getid equals id.
        Net net = Net.get(this, netId);

        if (net != null)
        {
            for (InOutObject o : net.inOutObjects())
            {
                if (o.getid() == id)
                {
                    ret = o;
                    break;
                }
            }
        }

        return ret;
    }

    public Picture createPicture() throws Exception
    {
        final Picture picture = new Picture(this);

        return picture;
    }

    public Picture findPicture(String name) throws Exception
    {
        final Picture factorGroup = Picture.find(this, name);

        return factorGroup;
    }

    public DBObjectList<Picture> pictures() throws Exception
    {
        return Picture.getAll(this);
    }

    public synchronized static String getUpper(String text, String exept)
    {
        // Uppercases the whole text, then puts back exept in its given spelling where its
        // uppercase form follows a space or a comma. Example: text "Main St, and more" with exept
        // "and" becomes "MAIN ST, and MORE"; an occurrence at the very start has no space or comma
        // before it and stays uppercase. A null text or exept throws NullPointerException.
        String ret = text.toUpperCase();
        ret = Toolbox.replace(ret, " " + exept.toUpperCase(), " " + exept);
        ret = Toolbox.replace(ret, "," + exept.toUpperCase(), "," + exept);

        return ret;
    }

    public static void printObjects(Object[] o)
    {
        int i = 0;
        for (i = 0; i < o.length; i++)
        {
            // Each element is printed as index, ".:", value and a space on one line, then a single
            // line break ends it; an empty array prints just the line break.
            Debug.print(i + ".:" + o[i] + " ");
        }
        Debug.println();
    }

    public DataTable getDataTable(DBObjectList<Channel> list, long from,
            long till, boolean rawData) throws Exception
    {
        // Builds one column per channel in list order and one row per distinct timestamp; rows
        // live in the table's map keyed by timestamp.
        final DataTable dataTable = new DataTable(list);

        DataTableRow row = null;

        // size is the column count every new row is created with; i is the current channel's
        // column and advances once per channel, even for a channel without data, so columns stay
        // aligned with the list.
        final int size = list.size();
        int i = 0;

        ArrayList<ChannelDataSet> dataList = null;

        for (final Channel channel : list)
        {
            dataList = channel.channelDataSets(from, till);
            for (final ChannelDataSet set : dataList)
            {
                // Rows are shared across channels: channel A with timestamps 10 and 20 and channel
                // B with 20 give row 10 filled only in column 0 and row 20 in columns 0 and 1. A
                // repeated timestamp within one channel overwrites the earlier value in that
                // column.
                row = dataTable.getMap()
                        .get(set.getTimeStamp());

                if (row == null)
                {
                    row = new DataTableRow(set.getTimeStamp(), size);
                    dataTable.getMap().put(set.getTimeStamp(), row);
                }

                // rawData picks the stored value; otherwise the corrected value of each data set
                // goes into the cell.
                if (rawData)
                {
                    row.getValue()[i] = set.getValue();
                }
                else
                {
                    row.getValue()[i] = set.getCorrectedValue();
                }
            }
            i++;

        }

        return dataTable;
    }

    public ArrayList<LocationDevice> locationDevices() throws Exception
    {
        final ArrayList<LocationDevice> list = new ArrayList<LocationDevice>();
        LocationDevice locationDevice = null;

        // One LocationDevice per location and device pair, over all locations including child
        // locations and those of the secondary factory; a location without devices adds nothing.
        for (final DeviceLocation dl : allDeviceLocations())
        {
            for (final Device d : dl.devices())
            {
                locationDevice = new LocationDevice(dl, d);
                list.add(locationDevice);
            }
        }

        return list;
    }

    public ArrayList<MeterTypeMeter> meterTypeMeters() throws Exception
    {
        final ArrayList<MeterTypeMeter> list = new ArrayList<MeterTypeMeter>();
        MeterTypeMeter meterTypeMeter = null;

        // One entry per meter type and meter pair, grouped in the order meterTypes returns the
        // types.
        for (final MeterType dl : meterTypes())
        {
            for (final Meter d : dl.meters())
            {
                meterTypeMeter = new MeterTypeMeter(dl, d);
                list.add(meterTypeMeter);
            }
        }

        return list;
    }
    
    
    

    public ArrayList<LocationDeviceChannel> locationDeviceChannels()
            throws Exception
    {
        final ArrayList<LocationDeviceChannel> list = new ArrayList<LocationDeviceChannel>();
        LocationDeviceChannel locationDeviceChannel = null;

        // Flattens location, device and channel into one entry per channel; devices without
        // channels add nothing.
        for (final DeviceLocation dl : allDeviceLocations())
        {
            for (final Device d : dl.devices())
            {
                for (final Channel channel : d.channels())
                {
                    locationDeviceChannel = new LocationDeviceChannel(dl, d,
                            channel);
                    list.add(locationDeviceChannel);
                }
            }
        }

        return list;
    }

    /**
     * Prüft, ob der Wert mit dem Filter beginnt; '*' im Filter steht für
     * beliebige Zeichen. Ein leerer Filter passt immer.
     */
    private boolean check(String sFilter, String sGeraet)
    {
        boolean ret = false;

        // A null or empty filter matches everything; a non-empty filter against a null or empty
        // value never matches.
        if (sFilter == null || sFilter.length() == 0)
        {
            ret = true;
        }
        else if (sGeraet == null || sGeraet.length() == 0)
        {
            ret = false;
        }
        else
        {
            // Both sides are uppercased, so case is ignored; each * becomes .* and a trailing .*
            // is appended, and then the whole value must match. Example: filter "ab*c" gives
            // pattern "AB.*C.*", which matches "ABXYC-1" but not "XABC", since the filter is
            // anchored at the start.
            ret = Pattern.matches(sFilter.toUpperCase().replaceAll("\\*", "\\.\\*") + ".*",
                    sGeraet.toUpperCase());
        }

        return ret;
    }

    public ArrayList<LocationDevice> locationDevices(LocationFilter filter)
            throws Exception
    {
        ArrayList<LocationDevice> list = null;

        // A null filter returns the unfiltered locationDevices result.
        if (filter != null)
        {
            list = new ArrayList<LocationDevice>();

            LocationDevice locationDevice = null;

            for (final DeviceLocation dl : allDeviceLocations())
            {
                // Location tests come first; a location failing any of them skips all its devices.
                if (!this.check(filter.getDeviceLocationName(), dl.getName()))
                {
                    continue;
                }

                if (!this.check(filter.getCity(), dl.getCity()))
                {
                    continue;
                }

                if (!this.check(filter.getPostalCode(), dl.getPostalCode()))
                {
                    continue;
                }

                if (!this.check(filter.getStreet(), dl.getStreet()))
                {
                    continue;
                }

                // The owner's name is read without a null check, so with a filter given every
                // location has to have an owner.
                if (!this.check(filter.getOwner(), dl.getOwner().getName()))
                {
                    continue;
                }

                l1: for (final Device d : dl.devices())
                {
                    // A device type filter compares only the numeric getType values of filter type
                    // and device.
                    if (filter.getDeviceType() != null
                            && filter.getDeviceType().getType() != d.getType())
                    {
                        continue;
                    }

                    if (!this.check(filter.getDeviceName(), d.getName()))
                    {
                        continue;
                    }

                    if (!this.check(filter.getDeviceConnection(),
                            d.getDeviceConnection()))
                    {
                        continue;
                    }

                    if (!this.check(filter.getDeviceAddress(),
                            d.getDeviceAddress()))
                    {
                        continue;
                    }

                    // Without a medium filter every passing device is added once. With one, the
                    // device is added when any of its channels has an equal medium; continue l1
                    // moves on after the first hit, so a device with three matching channels still
                    // appears only once.
                    if (filter.getMedium() == null)
                    {
                        locationDevice = new LocationDevice(dl, d);
                        list.add(locationDevice);
                    }
                    else
                    {
                        for (final Channel channel : d.channels())
                        {
                            if (filter.getMedium().equals(channel.getMedium()))
                            {
                                locationDevice = new LocationDevice(dl, d);
                                list.add(locationDevice);
                                continue l1;
                            }
                        }
                    }
                }
            }
        }
        else
        {
            list = this.locationDevices();
        }

        return list;
    }
    
    
    public ArrayList<MeterTypeMeter> meterTypeMeters(MeterFilter filter)
            throws Exception
    {
        ArrayList<MeterTypeMeter> list = null;

        // Three paths: a filter without meter type scans every type, a filter with a meter type
        // scans only that type's meters, and a null filter returns the unfiltered list.
        if (filter != null && filter.getMeterType() == null)
        {
            list = new ArrayList<MeterTypeMeter>();

            MeterTypeMeter meterTypeMeter = null;

            for (final MeterType dl : meterTypes())
            {
                for (final Meter d : dl.meters())
                {
                    if (!this.check(filter.getMeterName(), d.getName()))
                    {
                        continue;
                    }

                    if (!this.check(filter.getMeterNumber(),
                            d.getMeterNumber()))
                    {
                        continue;
                    }

                    if (!this.check(filter.getCity(), d.getCity()))
                    {
                        continue;
                    }

                    if (!this.check(filter.getPostalCode(), d.getPostalCode()))
                    {
                        continue;
                    }

                    if (!this.check(filter.getStreet(), d.getStreet()))
                    {
                        continue;
                    }

                    // The medium is compared with equals on the meter itself, not on any channel.
                    if (filter.getMedium() == null)
                    {
                        meterTypeMeter = new MeterTypeMeter(dl, d);
                        list.add(meterTypeMeter);
                    }
                    else
                    {
                        if (filter.getMedium().equals(d.getMedium()))
                        {
                            meterTypeMeter = new MeterTypeMeter(dl, d);
                            list.add(meterTypeMeter);
                        }
                    }
                }
            }
        }
        else if (filter != null && filter.getMeterType() != null)
        {
            list = new ArrayList<MeterTypeMeter>();

            MeterTypeMeter meterTypeMeter = null;

            // In this path only name, number and medium are tested; the city, postal code and
            // street filters are not applied.
            for (final Meter d : filter.getMeterType().meters())
            {
                if (!this.check(filter.getMeterName(), d.getName()))
                {
                    continue;
                }

                if (!this.check(filter.getMeterNumber(), d.getMeterNumber()))
                {
                    continue;
                }


                if (filter.getMedium() == null)
                {
                    // Each entry pairs the meter with the filter's own meter type object.
                    meterTypeMeter = new MeterTypeMeter(filter.getMeterType(), d);
                    list.add(meterTypeMeter);
                }
                else
                {
                    if (filter.getMedium().equals(d.getMedium()))
                    {
                        meterTypeMeter = new MeterTypeMeter(filter.getMeterType(), d);
                        list.add(meterTypeMeter);
                    }
                }
            }
            
        }
        else
        {
            list = this.meterTypeMeters();
        }

        return list;
    }

    public ArrayList<LocationDeviceChannel> locationDeviceChannels(
            LocationChannelFilter filter) throws Exception
    {
        ArrayList<LocationDeviceChannel> list = null;

        if (filter != null)
        {
            list = new ArrayList<LocationDeviceChannel>();

            LocationDeviceChannel locationDeviceChannel = null;

            // Location and device tests match those of locationDevices(LocationFilter), including
            // the owner being read without a null check; the remaining tests run per channel.
            for (final DeviceLocation dl : allDeviceLocations())
            {
                if (!this.check(filter.getDeviceLocationName(), dl.getName()))
                {
                    continue;
                }

                if (!this.check(filter.getCity(), dl.getCity()))
                {
                    continue;
                }

                if (!this.check(filter.getPostalCode(), dl.getPostalCode()))
                {
                    continue;
                }

                if (!this.check(filter.getStreet(), dl.getStreet()))
                {
                    continue;
                }

                if (!this.check(filter.getOwner(), dl.getOwner().getName()))
                {
                    continue;
                }

                for (final Device d : dl.devices())
                {
                    if (filter.getDeviceType() != null
                            && filter.getDeviceType().getType() != d.getType())
                    {
                        continue;
                    }

                    if (!this.check(filter.getDeviceName(), d.getName()))
                    {
                        continue;
                    }

                    if (!this.check(filter.getDeviceConnection(),
                            d.getDeviceConnection()))
                    {
                        continue;
                    }

                    if (!this.check(filter.getDeviceAddress(),
                            d.getDeviceAddress()))
                    {
                        continue;
                    }

                    for (final Channel c : d.channels())
                    {
                        // A channel has to pass the meter, channel name, medium and measure type
                        // tests; medium and measure type are compared by ID through checkDBObject,
                        // not with equals.
                        if (!this.checkMeter(filter.getMeter(), c))
                        {
                            continue;
                        }

                        if (!this.check(filter.getChannelName(), c.getName()))
                        {
                            continue;
                        }

                        if (!this.checkDBObject(filter.getMedium(),
                                c.getMedium()))
                        {
                            continue;
                        }

                        if (!this.checkDBObject(filter.getMeasureType(),
                                c.getMeasureType()))
                        {
                            continue;
                        }

                        locationDeviceChannel = new LocationDeviceChannel(dl,
                                d, c);
                        list.add(locationDeviceChannel);
                    }
                }
            }
        }
        else
        {
            list = this.locationDeviceChannels();
        }

        return list;
    }

    public boolean checkDBObject(DBObject filter, DBObject channel)
    {
        boolean ret = false;

        // A null filter accepts anything, even a null value; a non-null filter rejects a null
        // value and otherwise accepts only an equal getid, so two separate objects for the same
        // record still match.
        if (filter == null)
        {
            ret = true;
        }
        else if (filter != null && channel != null)
        {
            if (filter.getid() == channel.getid())
            {
                ret = true;
            }
        }

        return ret;
    }

    public boolean checkMeter(String meterName, Channel channel)
    {
        boolean ret = false;

        // The channel's own meter name is tried first; a null or empty meterName matches here at
        // once.
        if (this.check(meterName, channel.getMeterName()))
        {
            ret = true;
        }
        else
        {
            try
            {
                // Otherwise the channel matches when the serial number of any related device
                // passes the same prefix test; a failure while loading the relations is printed
                // and counts as no match.
                for (final ChannelMBusRel r : channel.channelMBusRels())
                {
                    if (this.check(meterName, r.getMBusDevice().getSerialNr()))
                    {
                        ret = true;
                        break;
                    }
                }
            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public DeviceLocation createDeviceLocation() throws Exception
    {
        final DeviceLocation deviceLocation = new DeviceLocation(this);

        return deviceLocation;
    }

    public DeviceLocation findDeviceLocation(String name) throws Exception
    {
        final DeviceLocation deviceLocation = DeviceLocation.find(this, name);

        return deviceLocation;
    }

    public DeviceLocation getDefaultDeviceLocation() throws Exception
    {
        final DeviceLocation deviceLocation = DeviceLocation
                .getDefaultDeviceLocation(this);

        return deviceLocation;
    }
    
    /**
     * Optional second factory whose locations are appended to this factory's location lists; null
     * means only this database is used. This class never assigns it.
     */
    Factory secFactory = null;

    
    
    public DBFactory getSecFactory() throws Exception
    {
        return secFactory;
    }
    
    public DBObjectList<DeviceLocation> deviceLocations() throws Exception
    {
        final DBObjectList<DeviceLocation> list = DeviceLocation.getAll(this);
        // The secondary factory's own deviceLocations is called, so its own secondary factory is
        // followed as well; its results come after this factory's locations.
        if (getSecFactory() != null)
            list.addAll(getSecFactory().deviceLocations());
        return list;
    }

    public DBObjectList<DeviceLocation> allDeviceLocations() throws Exception
    {
        final DBObjectList<DeviceLocation> list = new DBObjectList<DeviceLocation>();

        // Each location from getAll is followed directly by its allChilds result before the next
        // location is added.
        for (final DeviceLocation d : DeviceLocation.getAll(this))
        {
            list.add(d);
            list.addAll(d.allChilds());
        }
        if (getSecFactory() != null)
            list.addAll(getSecFactory().allDeviceLocations());
        return list;
    }

    public DBObjectList<DeviceLocation> deviceLocationsFill() throws Exception
    {
        final DBObjectList<DeviceLocation> list = DeviceLocation.getAll(this);

        for (final DeviceLocation t : list)
        {
            // The returned device list is discarded; the call is made only for its effect on each
            // location before the list is returned. The secondary factory handles its own
            // locations through its own call.
            t.devices();
        }
        if (getSecFactory() != null)
            list.addAll(getSecFactory().deviceLocationsFill());

        return list;
    }

    public DBObjectList<DeviceLocation> deviceLocationsFillAll()
            throws Exception
    {
        final DBObjectList<DeviceLocation> list = DeviceLocation.getAll(this);

        for (final DeviceLocation t : list)
        {
            // One level deeper than deviceLocationsFill: channels() is also called on every device
            // of every location and its result discarded.
            for (final Device d :  t.devices())
            {
                d.channels();
            }
        }
        if (getSecFactory() != null)
            list.addAll(getSecFactory().deviceLocationsFillAll());

        return list;
    }

    /**
     * mediums, mediumsFill and mediumsFillAll all return the list from Medium.getAll and differ
     * only in how far they call down into nets first.
     */
    public DBObjectList<Medium> mediums() throws Exception
    {
        final DBObjectList<Medium> list = Medium.getAll(this);

        return list;
    }

    public DBObjectList<Medium> mediumsFill() throws Exception
    {
        final DBObjectList<Medium> list = Medium.getAll(this);

        for (final Medium medium : list)
        {
            // nets() is called on each medium and its result discarded.
            medium.nets();
        }

        return list;
    }

    public DBObjectList<Medium> mediumsFillAll() throws Exception
    {
        final DBObjectList<Medium> list = Medium.getAll(this);

        for (final Medium medium : list)
        {
            for (final Net net : medium.nets())
            {
                // For every net of every medium, measurePoss() and nets() are called; the sub-nets
                // returned by nets() are not descended into further.
                net.measurePoss();
                net.nets();
            }
        }

        return list;
    }

    public abstract Medium createNewMedium(int type, String name, String unit,
            String powerUnit, String description, boolean fakMoney)
            throws Exception;

    public Medium getMedium(int type) throws Exception
    {
        return Medium.get(this, type);
    }

    public Medium createMedium(int type) throws Exception
    {
        final Medium medium = new Medium(this);
        // Text fields are set to empty strings rather than left null, and only the type comes from
        // the caller; the medium is not stored here.
        medium.setUnit("");
        medium.setPowerUnit("");
        medium.setName("");
        medium.setDescription("");
        medium.setType(type);

        return medium;
    }

    public DBObjectList<MeasureType> measureTypes() throws Exception
    {
        final DBObjectList<MeasureType> list = MeasureType.getAll(this);

        return list;
    }

    public MeasureType createMeasureType() throws Exception
    {
        final MeasureType measureType = new MeasureType(this);

        return measureType;
    }

    public TariffGroup createTariffGroup() throws Exception
    {
        final TariffGroup tariffGroup = new TariffGroup(this);

        return tariffGroup;
    }

    public TariffGroup findTariffGroup(String name) throws Exception
    {
        final TariffGroup tariffGroup = TariffGroup.find(this, name);

        return tariffGroup;
    }

    public DBObjectList<TariffGroup> tariffGroups() throws Exception
    {
        return TariffGroup.getAll(this);
    }

    public Address createAddress() throws Exception
    {
        final Address adress = new Address(this);

        return adress;
    }

    public Address findAddress(String name) throws Exception
    {
        final Address adress = Address.find(this, name);

        return adress;
    }

    public DBObjectList<Address> addresses() throws Exception
    {
        return Address.getAll(this);
    }

    public Analyses createAnalyses() throws Exception
    {
        final Analyses analyses = new Analyses(this);

        return analyses;
    }

    public Analyses findAnalyses(String name) throws Exception
    {
        final Analyses analyses = Analyses.find(this, name);

        return analyses;
    }

    public DBObjectList<Analyses> analyses() throws Exception
    {
        return Analyses.getAll(this);
    }

    public DBChart createDBChart() throws Exception
    {
        final DBChart dbChart = new DBChart(this);

        return dbChart;
    }

    public DBChart findDBChart(String name) throws Exception
    {
        final DBChart dbChart = DBChart.find(this, name);

        return dbChart;
    }

    public DBObjectList<DBChart> dbCharts() throws Exception
    {
        return DBChart.getAll(this);
    }

    public DBObjectList<DBChart> dbChartForUser() throws Exception
    {
        // Lists charts for the session user from setDBUser; null is passed when none is set.
        return DBChart.getAll(this, this.getDBUser());
    }

    /**
     * Neues Gerät erstellen
     * 
     * @return neues Gerät
     */
    public Device createDevice() throws Exception
    {
        final Device device = new Device(this);

        return device;
    }

    /**
     * Neues Gerät erstellen
     * 
     * @return neues Gerät
     */
    public Device createDevice(DeviceLocation deviceLocation) throws Exception
    {
        // The device is built from the given location rather than from the factory.
        final Device device = new Device(deviceLocation);

        return device;
    }

    /**
     * Neuen Zählertyp erstellen
     * 
     * @return neuer Zählertyp
     */
    public MeterType createMeterType() throws Exception
    {
        final MeterType meterType = new MeterType(this);

        return meterType;
    }

    /**
     * Suche Gerät mit Namen name
     * 
     * @param name
     *            Name des Gerätes
     * @return gefundenes Gerät
     */
    public Device findDevice(String name) throws Exception
    {
        final Device device = Device.find(this, name);

        return device;
    }

    /**
     * Suche Zählertyp mit Namen name
     * 
     * @param name
     *            Name des Zählertyps
     * @return gefundener Zählertyp
     */
    public MeterType findMeterType(String name) throws Exception
    {
        final MeterType meterType = MeterType.find(this, name);

        return meterType;
    }

    /**
     * Liefert eine Liste aller Zählertypen
     * 
     * @return Liste der Zählertypen
     */
    public DBObjectList<MeterType> meterTypes() throws Exception
    {
        return MeterType.getAll(this);
    }

    /**
     * Liefert eine Liste aller SV9States in von/bis
     * 
     * @param from
     *            Start
     * @param till
     *            Ende
     * @return Liste der SV9States
     */
    public DBObjectList<SV9State> sv9States(long from, long till)
            throws Exception
    {
        return SV9State.getAll(this, from, till);
    }

    /**
     * Liefert eine Liste aller SV9States des Users in von/bis
     * 
     * @param from
     *            Start
     * @param till
     *            Ende
     * @return Liste der SV9States
     */
    public DBObjectList<SV9State> sv9States(DBUser user, long from, long till)
            throws Exception
    {
        // Unlike the other overload, the lookup starts from the given user rather than from this
        // factory.
        final DBObjectList<SV9State> list = SV9State
                .getAll(user, from, till);

        return list;
    }

    public Computer createComputer() throws Exception
    {
        final Computer computer = new Computer(this);

        return computer;
    }

    public Computer findComputer(String name, String ip) throws Exception
    {
        final Computer computer = Computer.find(this, name, ip);

        return computer;
    }

    public Computer findComputer(String name) throws Exception
    {
        final Computer computer = Computer.find(this, name);

        return computer;
    }

    public DBObjectList<Computer> computers() throws Exception
    {
        return Computer.getAll(this);
    }

    /**
     * Neuen JobRequest erstellen
     * 
     * @return neuer JobRequest
     */
    public JobRequest createJobRequest() throws Exception
    {
        final JobRequest jobRequest = new JobRequest(this);

        return jobRequest;
    }

    /**
     * Suche Job mit Namen name
     * 
     * @param name
     *            Name des Jobs
     * @return gefundener Job
     */
    public Job findJobRequest(String name) throws Exception
    {
        final Job job = Job.find(this, name);

        return job;
    }

    /**
     * Liefert eine Liste aller JobRequests
     * 
     * @return Liste mit allen JobRequests
     */
    public DBObjectList<JobRequest> jobRequests() throws Exception
    {
        return JobRequest.getAll(this);
    }

    /**
     * Liefert eine Liste aller JobRequests mit Typ und Status
     * 
     * @return Liste mit den JobRequests
     */
    public DBObjectList<JobRequest> jobRequests(int type, int status)
            throws Exception
    {
        return JobRequest.getAll(this, type, status);
    }

    /**
     * Neuen Kalender erstellen
     * 
     * @return neuer Kalender
     */
    public DBCalendar createDBCalendar() throws Exception
    {
        final DBCalendar dbCalendar = new DBCalendar(this);

        return dbCalendar;
    }

    /**
     * Suche Kalender mit Namen name
     * 
     * @param name
     *            Name des Kalenders
     * @return gefundener Kalender
     */
    public DBCalendar findDBCalendar(String name) throws Exception
    {
        final DBCalendar dbCalendar = DBCalendar.find(this, name);

        return dbCalendar;
    }

    /**
     * Process-wide cache of the default calendar, shared by every factory instance and never reset
     * in this class.
     */
    static DBCalendar dbCalendar = null;

    /**
     * Liefert den Standardkalender
     * 
     * @return Standardkalender
     */
    public DBCalendar getDefaultDBCalendar() throws Exception
    {

        // Resolved only once: the first calendar from getAll wins, and with none a calendar named
        // "Default" is created and stored. Afterwards every instance gets the cached object
        // without querying again.
        if (dbCalendar == null)
        {

            final DBObjectList<DBCalendar> l = DBCalendar.getAll(this);
            if (l.size() > 0)
            {
                dbCalendar = l.get(0);
            }
            else
            {
                dbCalendar = createDBCalendar();
                dbCalendar.setName("Default");
                dbCalendar.store();

                // dbCalendarYears is called right after the store for its effect on the new
                // calendar; its result is discarded.
                dbCalendar.dbCalendarYears();
            }
        }

        return dbCalendar;
    }

    /**
     * Liefert eine Liste aller Kalender
     * 
     * @return Liste mit allen Kalender
     */
    public DBObjectList<DBCalendar> dbCalendars() throws Exception
    {
        return DBCalendar.getAll(this);
    }

    /**
     * Neues Template erstellen
     * 
     * @return neues Template
     */
    public Template createTemplate() throws Exception
    {
        final Template template = new Template(this);

        return template;
    }

    /**
     * Suche Template mit Namen name
     * 
     * @param name
     *            Name des Templates
     * @return gefundenes Template
     */
    public Template findTemplate(String name) throws Exception
    {
        final Template template = Template.find(this, name);

        return template;
    }

    /**
     * Liefert eine Liste aller Templates
     * 
     * @return Liste mit allen Templates
     */
    public DBObjectList<Template> templates() throws Exception
    {
        return Template.getAll(this);
    }

    /**
     * Neues DBNetFile erstellen
     * 
     * @return neues DBNetFile
     */
    public DBNetFile createDBNetFile() throws Exception
    {
        final DBNetFile template = new DBNetFile(this);

        return template;
    }

    /**
     * Suche DBNetFile mit Namen name
     * 
     * @param name
     *            Name des DBNetFile
     * @return gefundenes DBNetFile
     */
    public DBNetFile findDBNetFile(String name) throws Exception
    {
        final DBNetFile template = DBNetFile.find(this, name);

        return template;
    }

    /**
     * Liefert eine Liste aller DBNetFiles
     * 
     * @return Liste mit allen DBNetFiles
     */
    public DBObjectList<DBNetFile> dbNetFiles() throws Exception
    {
        return DBNetFile.getAll(this);
    }

    /**
     * Neue ClearingGroup erstellen
     * 
     * @return neue ClearingGroup
     */
    public ClearingGroup createClearingGroup() throws Exception
    {
        final ClearingGroup clearingGroup = new ClearingGroup(this);

        return clearingGroup;
    }

    /**
     * Suche ClearingGroup mit Name
     * 
     * @param name
     *            Name der ClearingGroup
     * @return gefundene ClearingGroup
     */
    public ClearingGroup findClearingGroup(String name) throws Exception
    {
        final ClearingGroup clearingGroup = ClearingGroup.find(this, name);

        return clearingGroup;
    }

    /**
     * Liefert eine Liste aller ClearingGroups
     * 
     * @return Liste mit allen ClearingGroups
     */
    public DBObjectList<ClearingGroup> clearingGroups() throws Exception
    {
        return ClearingGroup.getAll(this);
    }

    /**
     * Neue OnlineGroup erstellen
     * 
     * @return neue OnlineGroup
     */
    public OnlineGroup createOnlineGroup() throws Exception
    {
        final OnlineGroup onlineGroup = new OnlineGroup(this);

        return onlineGroup;
    }

    /**
     * Liefert eine Liste aller OnlineGroups des Typs type
     * 
     * @return Liste mit den OnlineGroups
     */
    public DBObjectList<OnlineGroup> onlineGroups(int type) throws Exception
    {
        return OnlineGroup.getAll(this, type);
    }

    /**
     * Neue DBGroup erstellen
     * 
     * @return neue DBGroup
     */
    public DBGroup createDBGroup() throws Exception
    {
        final DBGroup dbGroup = new DBGroup(this);

        return dbGroup;
    }

    /**
     * Suche DBGroup mit Name
     * 
     * @param name
     *            Name der DBGroup
     * @return gefundene DBGroup
     */
    public DBGroup findDBGroup(String name) throws Exception
    {
        final DBGroup dbGroup = DBGroup.find(this, name);

        return dbGroup;
    }

    /**
     * Liefert die Standard-DBGroup
     * 
     * @return Standard-DBGroup
     */
    public DBGroup getDefaultDBGroup() throws Exception
    {
        final DBGroup dbGroup = DBGroup.getDefault(this);

        return dbGroup;
    }

    /**
     * Liefert eine Liste aller DBGroups
     * 
     * @return Liste mit allen DBGroups
     */
    public DBObjectList<DBGroup> dbGroups() throws Exception
    {
        return DBGroup.getAll(this);
    }

    /**
     * Neue Abrechnung erstellen
     * 
     * @return neue Abrechnung
     */
    public Billing createBilling() throws Exception
    {
        final Billing billing = new Billing(this);

        return billing;
    }

    /**
     * Suche Abrechnung mit Namen name
     * 
     * @param name
     *            Name der Abrechnung
     * @return gefundene Abrechnung
     */
    public Billing findBilling(String name) throws Exception
    {
        final Billing billing = Billing.find(this, name);

        return billing;
    }

    /**
     * Liefert eine Liste aller Abrechnungen
     * 
     * @return Liste mit allen Abrechnungen
     */
    public DBObjectList<Billing> billings() throws Exception
    {
        return Billing.getAll(this);
    }

    /**
     * Neue Structure erstellen
     * 
     * @return neue Structure
     */
    public Structure createStructure() throws Exception
    {
        final Structure structure = new Structure(this);

        return structure;
    }

    /**
     * Suche Stuktur mit Namen name
     * 
     * @param name
     *            Name der Stuktur
     * @return gefundene Stuktur
     */
    public Structure findStructure(String name) throws Exception
    {
        final Structure structure = Structure.find(this, name);

        return structure;
    }

    /**
     * Liefert eine Liste aller Strukturen
     * 
     * @return Liste mit allen Strukturen
     */
    public DBObjectList<Structure> structures() throws Exception
    {
        return Structure.getAll(this);
    }

    /**
     * Liefert Strukturbaum vom Root bis zur ersten Struktur mit Lesrecht
     * 
     * @return Liste mit allen Strukturen
     */
    public DBObjectList<Structure> rootStructures() throws Exception
    {
        final DBObjectList<Structure> list = Structure.getAllRoot(this);
        
        final DBObjectList<Structure> rootList = new DBObjectList<Structure>();

        // Readable roots are kept as they are; for an unreadable root, readChilds supplies its
        // replacements. Example: an unreadable root R with children A and B contributes A and B
        // instead of R.
        for (final Structure structure : list)
        {
            // Hat User leserecht auf Struktur
            if (structure.canRead())
            {
                rootList.add(structure);
            }
            else
            {
                // Sonst prüfen, ob Kinder auf Struktur
                final DBObjectList<Structure> childList = readChilds(structure);
                rootList.addAll(childList);
            }
        }

        return rootList;
    }

    protected DBObjectList<Structure> readChilds(Structure parent)
            throws Exception
    {
        final DBObjectList<Structure> childList = new DBObjectList<Structure>();

        // Direct children are collected without any canRead check.
        for (final Structure structure : parent.childs())
        {
            childList.add(structure);
        }

        // Wenn keine Kinder dann prüfe auf Lesezugriffe des User in Children
        // des Kindes
        if (childList.size() == 0)
        {
            // Only a parent without direct children is searched further: readChilds runs on each
            // entry of allChilds and the results are concatenated.
            for (final Structure structure : parent.allChilds())
            {
                childList.addAll(readChilds(structure));
            }
        }

        return childList;
    }

    /**
     * Neuen StructureValue erstellen
     * 
     * @return neuer StructureValue
     */
    public StructureValue createStructureValue() throws Exception
    {
        final StructureValue structureValue = new StructureValue(this);

        return structureValue;
    }

    /**
     * Suche StructureValue mit Namen name
     * 
     * @param name
     *            Name der StructureValue
     * @return gefundener StructureValue
     */
    public StructureValue findStructureValue(String name) throws Exception
    {
        final StructureValue structureValue = StructureValue.find(this, name);

        return structureValue;
    }

    /**
     * Liefert eine Liste aller StructureValues
     * 
     * @return Liste mit allen StructureValue
     */
    public DBObjectList<StructureValue> structureValues() throws Exception
    {
        return StructureValue.getAll(this);
    }

    /**
     * These two declare DBException rather than Exception, so callers only have to handle that
     * type.
     */
    public abstract DBObjectList<DataSet> dataSetsFillAll(long id, int type,
            long from, long till) throws DBException;

    public abstract void deleteChannelDatas(long id, int type)
            throws DBException;
}
