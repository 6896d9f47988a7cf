/*
 * Maps one row of the job table to an object holding a schedule (type, period, day, hour, minute,
 * validity window) and a link to one related record (device, device location, report, monitoring,
 * computer or import job). Each link is kept twice, as a stored ID and as an instance loaded
 * lazily on first access, and the setters keep both in step. Rows are read through init, written
 * by insert and update with positional parameter arrays, and found by the static get, getAll and
 * find queries. Job logs and job objects are loaded on demand into cached lists. initStatus
 * derives hasError and lastOK from recent logs, and getJSON and init(JSONObject) carry the same
 * fields, those two flags included, to and from JSON.
 */
package frontoffice.Database.Service;

import frontoffice.Database.Communication.Computer;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.net.ftp.FTPFile;

public class Job extends DBObject
{

	/**
	 * serialVersionUID
	 */
	static final long serialVersionUID = -3718940958031774253L;

	/** Jobperiod Daily */
	public static final int JOB_DAILY = 1;
	/** Jobperiod Weekly */
	public static final int JOB_WEEKLY = 2;
	/** Jobperiod Monthly */
	public static final int JOB_MONTHLY = 3;

	/** Jobperiod Minutely */
	public static final int JOB_MINUTELY = 4;

	/** Jobperiod Quarterly */
	public static final int JOB_QUARTER = 5;

	/** Jobtype isReport */
	public static final int JOBTYPE_REPORT = 1001;
	/** Jobtype Device */
	public static final int JOBTYPE_READDEVICE = 1002;
	/** Jobtype Monitoring */
	public static final int JOBTYPE_MONITORING = 1003;

	/** Jobtype FillEmptyDeviceData */
	public static final int JOBTYPE_FILLDEVICEGAP = 1004;

	/** Jobtype Import */
	public static final int JOBTYPE_IMPORTJOB = 1005;

	/**
	 * Type used for jobs run outside the built-in job kinds; getAllForClearing selects exactly
	 * these.
	 */
	public static final int JOBTYPE_EXTERN = 0;

	/**
	 * Cached log list, replaced by each jobLogs or jobLogsDesc call that takes no user and cleared
	 * by reset.
	 */
	private DBObjectList<JobLog> jobLogList = null;
	/**
	 * Cached job object list; the ranged jobObjectsDesc returns it unchanged once it is set, so
	 * containsJobObject only sees fresh rows after jobObjectListClear.
	 */
	private DBObjectList<JobObject> jobObjectList = null;

	/**
	 * Package-private schedule fields, read raw by getErrorLogFrom and getJobText and copied by
	 * copy through reflection.
	 */
	int type = 0;
	int period = 0;
	int day = 0;
	int hour = 0;
	int minute = 0;
	int tryCount = 0;

	boolean isActive = true;

	/**
	 * Epoch milliseconds of the last and next run; update never writes them, so they reach the row
	 * only through insert and their own setters.
	 */
	protected long lastTime = 0;
	protected long nextTime = 0;

	/**
	 * Each related record is held as a lazily loaded instance plus its ID; an ID of 0 or less
	 * means no link, and the getter then returns null without querying.
	 */
	DeviceLocation iDeviceLocation = null;
	long deviceLocationID = 0;

	Device iDevice = null;
	long deviceID = 0;

	long reportID = 0;
	long monitoringID = 0;
	long computerID = 0;

	Report iReport = null;
	Computer iComputer = null;
	Monitoring iMonitoring = null;

	long importJobID = 0;
	ImportJob iImportJob = null;

	/**
	 * Epoch milliseconds bounding the part of the year in which the job is active; isActiveAtDate
	 * compares only their month and day, and equal values mean always active.
	 */
	protected long validFrom = 0;
	protected long validTill = 0;

	/**
	 * Shared by every Job instance and built once from the factory of whichever instance first
	 * asks.
	 */
	protected static DBKeyGenerator keyGenerator = null;

	public static String mainTable = "job";

	public Job (final DBFactory f) throws Exception
	{
		super (f);;
	}

	/**
	 * getKeyGenerator
	 * @return
	 */
	@Override
	public DBKeyGenerator getKeyGenerator ()
	{
		// Lazy creation, so the first call fixes the factory and table used for all later keys.
		if (keyGenerator == null)
		{
			keyGenerator = new DBKeyGenerator (getDBFactory (), getMainTable ());;
		}
		return keyGenerator;
	}

	/**
	 * getObjectType
	 */
	@Override
	public int getObjectType ()
	{
		return 31;
	}

	/**
	 * getMainTable
	 */
	@Override
	public String getMainTable ()
	{
		return mainTable;
	}

	/**
	 * Liefert den Typ des Jobs zurück
	 * @return int
	 */
	public int getType ()
	{
		return type;
	}

	/**
	 * Setzt den Typ des Jobs
	 * @param type
	 */
	public void setType (final int type)
	{
		this.type = set (this.type, type);
	}

	/**
	 * isActive
	 * @return boolean
	 */
	public boolean isActive ()
	{
		return isActive;
	}

	/**
	 * setIsActive
	 * @param isActive
	 */
	public void setIsActive (final boolean isActive)
	{
		this.isActive = set (this.isActive, isActive);
	}

	/**
	 * Liefert die Periode zurück (0 wird als täglich behandelt)
	 * @return int
	 */
	public int getPeriod ()
	{
		// A stored period of 0 is rewritten to 1 (daily) on read, so later reads of the raw field
		// see 1 as well.
		if (period == 0)
			period = 1;
		return period;
	}

	/**
	 * Setzt die Periode
	 * @param period
	 */
	public void setPeriod (final int period)
	{
		this.period = set (this.period, period);
	}

	public int getTryCount ()
	{
		return tryCount;
	}

	public void setTryCount (final int tryCount)
	{
		this.tryCount = set (this.tryCount, tryCount);
	}

	/**
	 * Liefert den Tag zurück (als int)
	 * @return int
	 */
	public int getDay ()
	{
		return day;
	}

	/**
	 * Setzt den Tag (als int)
	 * @param day
	 */
	public void setDay (final int day)
	{
		this.day = set (this.day, day);
	}

	/**
	 * Liefert die Stunde der Ausführung zurück
	 * @return int
	 */
	public int getHour ()
	{
		return hour;
	}

	/**
	 * Setzt die Stunde der Ausführung
	 * @param hour
	 */
	public void setHour (final int hour)
	{
		this.hour = set (this.hour, hour);
	}

	/**
	 * Liefert die Minute der Ausführung zurück
	 * @return int
	 */
	public int getMinute ()
	{
		return minute;
	}

	/**
	 * Setzt die Minute der Ausführung
	 * @param minute
	 */
	public void setMinute (final int minute)
	{
		this.minute = set (this.minute, minute);
	}

	/**
	 * Liefert ein Device zurück
	 * @return Device
	 */
	public Device getDevice ()
	{
		// Loads the device only once; if loading fails the trace is printed and null is returned,
		// and the next call tries again because the field is still null.
		if (iDevice == null && deviceID > 0)
		{
			try
			{
				iDevice = Device.get (getDBFactory (), deviceID);
			}
			catch (final Exception ex)
			{
				ex.printStackTrace ();
			}
		}
		return iDevice;
	}

	/**
	 * Setzt ein Device
	 * @param device
	 */
	public void setDevice (final Device device)
	{
		iDevice = set (iDevice, device);
		// Keeps the stored ID in step with the new instance so insert, update and getJSON write
		// the same link.
		deviceID = readID (iDevice);
	}

	/**
	 * Same lazy load and retry-on-failure pattern as getDevice, keyed on deviceLocationID.
	 */
	public DeviceLocation getDeviceLocation ()
	{
		if (iDeviceLocation == null && deviceLocationID > 0)
		{
			try
			{
				iDeviceLocation = DeviceLocation.get (getDBFactory (), deviceLocationID);
			}
			catch (final Exception ex)
			{
				ex.printStackTrace ();
			}
		}
		return iDeviceLocation;
	}

	public void setDeviceLocation (final DeviceLocation deviceLocation)
	{
		iDeviceLocation = set (iDeviceLocation, deviceLocation);
		deviceLocationID = readID (iDeviceLocation);
	}

	/**
	 * Same lazy load pattern, keyed on computerID.
	 */
	public Computer getComputer ()
	{
		if (iComputer == null && computerID > 0)
		{
			try
			{
				iComputer = Computer.get (getDBFactory (), computerID);
			}
			catch (final Exception ex)
			{
				ex.printStackTrace ();
			}
		}
		return iComputer;
	}

	public void setComputer (final Computer computer)
	{
		iComputer = set (iComputer, computer);
		computerID = readID (iComputer);
	}

	/**
	 * Liefert ein Report zurück
	 * @return Report
	 */
	public Report getReport ()
	{
		if (iReport == null && reportID > 0)
		{
			try
			{
				iReport = Report.get (getDBFactory (), reportID);
			}
			catch (final Exception ex)
			{
				ex.printStackTrace ();
			}
		}
		return iReport;
	}

	/**
	 * Setzt ein Report
	 * @param report
	 */
	public void setReport (final Report report)
	{
		iReport = set (iReport, report);
		reportID = readID (iReport);
	}

	/**
	 * getMonitoring
	 * @return Monitoring
	 */
	public Monitoring getMonitoring ()
	{
		if (iMonitoring == null && monitoringID > 0)
		{
			try
			{
				iMonitoring = Monitoring.get (getDBFactory (), monitoringID);
			}
			catch (final Exception ex)
			{
				ex.printStackTrace ();
			}
		}
		return iMonitoring;
	}

	/**
	 * setMonitoring
	 * @param monitoring
	 */
	public void setMonitoring (final Monitoring monitoring)
	{
		iMonitoring = set (iMonitoring, monitoring);
		monitoringID = readID (iMonitoring);
	}

	/**
	 * Same lazy load pattern, keyed on importJobID.
	 */
	public ImportJob getImportJob ()
	{
		if (iImportJob == null && importJobID > 0)
		{
			try
			{
				iImportJob = ImportJob.get (getDBFactory (), importJobID);
			}
			catch (final Exception ex)
			{
				ex.printStackTrace ();
			}
		}
		return iImportJob;
	}

	public void setImportJob (final ImportJob importJob)
	{
		iImportJob = set (iImportJob, importJob);
		importJobID = readID (iImportJob);
	}

	public long getLastTime ()
	{
		return lastTime;
	}

	/**
	 * Writes the column at once through updateDirect instead of marking the object changed,
	 * because the update statement has no LastTime column.
	 */
	public void setLastTime (final long lastTime)
	{
		this.lastTime = lastTime;
		updateDirect ("lastTime", new Date (this.lastTime));
	}

	public long getValidFrom ()
	{
		return validFrom;
	}

	public void setValidFrom (final long validFrom)
	{
		this.validFrom = set (this.validFrom, validFrom);
	}

	public long getValidTill ()
	{
		return validTill;
	}

	public void setValidTill (final long validTill)
	{
		this.validTill = set (this.validTill, validTill);
	}

	public long getNextTime ()
	{
		return nextTime;
	}

	/**
	 * Like setLastTime, persisted directly, since update leaves NextTime untouched.
	 */
	public void setNextTime (final long nextTime)
	{
		this.nextTime = nextTime;
		updateDirect ("nextTime", new Date (this.nextTime));
	}

	@Override
	public DBObject getNew () throws Exception
	{
		// A SQLException or DBException is printed and null is returned; other exceptions
		// propagate.
		Job job = null;
		try
		{
			job = new Job (getDBFactory ());
		}
		catch (final SQLException e)
		{
			e.printStackTrace ();
		}
		catch (final DBException e)
		{
			e.printStackTrace ();
		}
		return job;
	}

	@Override
	public void init (final ResultSet rs) throws Exception
	{
		// The superclass reads the common columns first; the job-specific columns follow.
		super.init (rs);
		type = rs.getInt ("Type");
		period = rs.getInt ("Period");
		day = rs.getInt ("Day");
		hour = rs.getInt ("Hour");
		minute = rs.getInt ("Minute");
		deviceLocationID = rs.getLong ("DeviceLocationID");
		deviceID = rs.getLong ("DeviceID");
		reportID = rs.getLong ("ReportID");
		monitoringID = rs.getLong ("MonitoringID");
		importJobID = rs.getLong ("ImportJobID");
		computerID = rs.getLong ("ComputerID");
		isActive = rs.getBoolean ("IsActive");
		lastTime = getDBTool ().getDATE (rs, "LastTime");
		nextTime = getDBTool ().getDATE (rs, "NextTime");
		validFrom = getDBTool ().getDATE (rs, "ValidFrom");
		validTill = getDBTool ().getDATE (rs, "ValidTill");
		tryCount = rs.getInt ("TryCount");
		// A minutely job with hour and minute both 0 gets hour 1, so getErrorLogFrom always has a
		// nonzero interval to work with, e.g. a three-hour look-back instead of zero.
		if (period == JOB_MINUTELY && minute == 0 && hour == 0)
		{
			hour = 1;
		}
	}

	/**
	 * Column list and placeholders must stay in the same order as the 21 entries insert fills; the
	 * table ID column is built from mainTable.
	 */
	static String insertStmnt =
		new StringBuilder ("INSERT INTO ").append (mainTable).append (" (")
							.append (mainTable).append ("ID,Name,Description,TimeStamp")
							.append (",Type,Period,Day,Hour,Minute,DeviceID,ReportID,MonitoringID,LastTime,ComputerID,IsActive,DeviceLocationID,NextTime,TryCount,ValidFrom,ValidTill,ImportJobID)")
							.append (" VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?,?)")
							.toString ();

	@Override
	public long insert () throws Exception
	{
		// Same minutely default as in init, applied before writing so the stored row never has a
		// zero interval.
		if (period == JOB_MINUTELY && minute == 0 && hour == 0)
		{
			hour = 1;
		}
		final String stmnt = insertStmnt;
		// Index order mirrors insertStmnt; the timestamp column gets the current date, not the
		// object's timeStamp field.
		final Object[] param = new Object[21];
		param[0] = id;
		param[1] = name;
		param[2] = description;
		param[3] = getCurrentDate ();
		param[4] = new Integer (type);
		param[5] = new Integer (period);
		param[6] = new Integer (day);
		param[7] = new Integer (hour);
		param[8] = new Integer (minute);
		// readID receives both the loaded instance and the stored ID for each link, so the link is
		// written even when the instance was never loaded.
		param[9] = readID (iDevice, deviceID);
		param[10] = readID (iReport, reportID);
		param[11] = readID (iMonitoring, monitoringID);
		param[12] = new Date (lastTime);
		param[13] = readID (iComputer, computerID);
		param[14] = isActive;
		param[15] = readID (iDeviceLocation, deviceLocationID);
		param[16] = new Date (nextTime);
		param[17] = tryCount;
		param[18] = new Date (validFrom);
		param[19] = new Date (validTill);
		param[20] = readID (iImportJob, importJobID);
		return executeInsert (stmnt, param);
	}

	/**
	 * Holds 18 SET columns plus the ID in WHERE, 19 parameters in all; LastTime and NextTime are
	 * absent on purpose of their direct setters.
	 */
	static String updateStmnt =
		new StringBuilder ("UPDATE ").append (mainTable).append (" SET NAME=?,DESCRIPTION=?,TimeStamp=? ")
							.append (",Type=?,Period=?,Day=?,Hour=?,Minute=?,")
							.append ("DeviceID=?,ReportID=?,MonitoringID=?,ComputerID=?,IsActive=?,DeviceLocationID=?,TryCount=?,ValidFrom=?,ValidTill=?,ImportJobID=?")
							.append (" WHERE ").append (mainTable).append ("ID=?")
							.toString ();

	/**
	 * update
	 */
	@Override
	public int update () throws Exception
	{
		// Same minutely default as in insert and init.
		if (period == JOB_MINUTELY && minute == 0 && hour == 0)
		{
			hour = 1;
		}
		final String stmnt = updateStmnt;
		final Object[] param = new Object[19];
		param[0] = name;
		param[1] = description;
		param[2] = new Date (timeStamp);
		param[3] = new Integer (type);
		param[4] = new Integer (period);
		param[5] = new Integer (day);
		param[6] = new Integer (hour);
		param[7] = new Integer (minute);
		param[8] = readID (iDevice, deviceID);
		param[9] = readID (iReport, reportID);
		param[10] = readID (iMonitoring, monitoringID);
		param[11] = readID (iComputer, computerID);
		param[12] = isActive;
		param[13] = readID (iDeviceLocation, deviceLocationID);
		param[14] = tryCount;
		param[15] = new Date (validFrom);
		param[16] = new Date (validTill);
		param[17] = readID (iImportJob, importJobID);
		// The ID is the last parameter because it binds to the WHERE clause after all SET values.
		param[18] = id;
		return executeUpdate (stmnt, param);
	}

	public static DBObjectList<Job> getAll (final DBFactory factory) throws Exception
	{
		final String stmnt = new StringBuilder ("SELECT * FROM ").append (factory.getSchema ()).append (".").append (mainTable)
										.append (" ORDER BY type,name")
										.toString ();
		final Object[] param = new Object[] {};
		return factory.getSelect (Job.class, new Job (factory), stmnt, param);
	}

	public static DBObjectList<Job> getAll (final DBFactory factory, final int type) throws Exception
	{
		final String stmnt = new StringBuilder ("SELECT * FROM ").append (factory.getSchema ()).append (".").append (mainTable)
										.append (" where type=?").append (" ORDER BY deviceid,name")
										.toString ();
		final Object[] param = new Object[1];
		param[0] = new Integer (type);
		return factory.getSelect (Job.class, new Job (factory), stmnt, param);
	}

	/**
	 * Returns every extern-type job, grouped by device and, within a device, by period and by hour
	 * and minute descending.
	 */
	public static DBObjectList<Job> getAllForClearing (final DBFactory factory) throws Exception
	{
		final String stmnt = new StringBuilder ("SELECT * FROM ").append (factory.getSchema ()).append (".").append (mainTable)
										.append (" where type=?").append (" ORDER BY deviceid,period,hour desc ,minute desc,timestamp")
										.toString ();
		final Object[] param = new Object[1];
		param[0] = new Integer (JOBTYPE_EXTERN);
		return factory.getSelect (Job.class, new Job (factory), stmnt, param);
	}

	/**
	 * Filters on both type and the active flag, ordered by name only.
	 */
	public static DBObjectList<Job> getAll (final DBFactory factory, final int type, final boolean isactive) throws Exception
	{
		final String stmnt = new StringBuilder ("SELECT * FROM ").append (factory.getSchema ()).append (".").append (mainTable)
										.append (" where type=? and isactive=?").append (" ORDER BY name")
										.toString ();;
		final Object[] param = new Object[2];
		param[0] = new Integer (type);
		param[1] = isactive;
		return factory.getSelect (Job.class, new Job (factory), stmnt, param);
	}

	/**
	 * Uses the device's own factory and orders the jobs by last run time, oldest first.
	 */
	public static DBObjectList<Job> getAll (final int type, final Device device) throws Exception
	{
		final DBFactory factory = device.getDBFactory ();
		final String stmnt = new StringBuilder ("SELECT * FROM ").append (factory.getSchema ()).append (".").append (mainTable)
										.append (" where type=? and deviceid=?").append (" ORDER BY lasttime")
										.toString ();
		final Object[] param = new Object[2];
		param[0] = new Integer (type);
		param[1] = device.getid ();
		return factory.getSelect (Job.class, new Job (factory), stmnt, param);
	}

	public static DBObjectList<Job> getAll (final int type, final ImportJob importJob) throws Exception
	{
		final DBFactory factory = importJob.getDBFactory ();
		final String stmnt = new StringBuilder ("SELECT * FROM ").append (factory.getSchema ()).append (".").append (mainTable)
										.append (" where type=? and importJobid=?").append (" ORDER BY lasttime")
										.toString ();
		final Object[] param = new Object[2];
		param[0] = new Integer (type);
		param[1] = importJob.getid ();
		return factory.getSelect (Job.class, new Job (factory), stmnt, param);
	}

	/**
	 * getAll
	 * @param factory
	 * @param computer
	 * @return DBObjectList<Job>
	 * @throws Exception
	 */
	public static DBObjectList<Job> getAll (final DBFactory factory, final Computer computer) throws Exception
	{
		final String stmnt = new StringBuilder ("SELECT * FROM ").append (factory.getSchema ()).append (".").append (mainTable)
										.append (" where ComputerID=?")
										.append (" ORDER BY name")
										.toString ();
		final Object[] param = new Object[1];
		param[0] = computer.getID ();
		return factory.getSelect (Job.class, new Job (factory), stmnt, param);
	}

	/**
	 * Returns the single job with that ID through getSelectObject.
	 */
	public static Job get (final DBFactory factory, final long pId) throws Exception
	{
		final String stmntGet = new StringBuilder ("SELECT * FROM ").append (factory.getSchema ()).append (".").append (mainTable)
											.append (" WHERE JobID=?").toString ();
		final Object[] param = new Object[1];
		param[0] = new Long (pId);
		return (Job) factory.getSelectObject (new Job (factory), stmntGet, param);
	}

	/**
	 * Looks the job up by its report link; getSelectObject yields one job even if several rows
	 * share the report.
	 */
	public static Job get (final DBFactory factory, final Report report) throws Exception
	{
		final String stmntGet = new StringBuilder ("SELECT * FROM ").append (factory.getSchema ()).append (".").append (mainTable)
											.append (" WHERE  ReportID=?").toString ();
		final Object[] param = new Object[1];
		param[0] = report.getID ();
		return (Job) factory.getSelectObject (new Job (factory), stmntGet, param);
	}

	public static Job get (final DBFactory factory, final Monitoring monitoring) throws Exception
	{
		final String stmntGet = new StringBuilder ("SELECT * FROM ").append (factory.getSchema ()).append (".").append (mainTable)
											.append (" WHERE  MonitoringID=?").toString ();
		final Object[] param = new Object[1];
		param[0] = monitoring.getID ();
		return (Job) factory.getSelectObject (new Job (factory), stmntGet, param);
	}

	public static Job get (final ImportJob importJob) throws Exception
	{
		final DBFactory factory = importJob.getDBFactory ();
		final String stmntGet = new StringBuilder ("SELECT * FROM ").append (factory.getSchema ()).append (".").append (mainTable)
											.append (" WHERE  importJobID=?").toString ();
		final Object[] param = new Object[1];
		param[0] = importJob.getID ();
		return (Job) factory.getSelectObject (new Job (factory), stmntGet, param);
	}

	public static Job get (final Device device, final int jobType) throws Exception
	{
		final DBFactory factory = device.getDBFactory ();
		final String stmntGet = new StringBuilder ("SELECT * FROM ").append (factory.getSchema ()).append (".").append (mainTable)
											.append (" WHERE DeviceID=? and type=?")
											.toString ();;
		final Object[] param = new Object[2];
		param[0] = device.getID ();
		param[1] = jobType;
		return (Job) factory.getSelectObject (new Job (factory), stmntGet, param);
	}

	/**
	 * get
	 * @param factory
	 * @param deviceLocation
	 * @return Job
	 * @throws Exception
	 */
	public static Job get (final DBFactory factory, final DeviceLocation deviceLocation) throws Exception
	{
		final String stmntGet = new StringBuilder ("SELECT * FROM ").append (factory.getSchema ()).append (".").append (mainTable)
											.append (" WHERE DeviceLocationID=?")
											.toString ();
		final Object[] param = new Object[1];
		param[0] = deviceLocation.getID ();
		return (Job) factory.getSelectObject (new Job (factory), stmntGet, param);
	}

	/**
	 * Findet ein Job nach Name
	 * @param factory
	 * @param name
	 * @return Job
	 * @throws Exception
	 */
	public static Job find (final DBFactory factory, final String name) throws Exception
	{
		// Uses LIKE, so wildcard characters in name act as patterns, and only one matching job is
		// returned.
		final String stmntGet =
			new StringBuilder ("SELECT * FROM ").append (factory.getSchema ()).append (".").append (mainTable)
												.append (" WHERE name like ?")
												.toString ();
		final Object[] param = new Object[1];
		param[0] = name;
		return (Job) factory.getSelectObject (new Job (factory), stmntGet, param);
	}

	/**
	 * createJobLog
	 */
	public JobLog createJobLog () throws Exception
	{
		// The new log is tied to this job but not stored here.
		final JobLog jobLog = new JobLog (this);
		return jobLog;
	}

// ( Sublists
	/** get jobLogs
	 * @throws Exception  */
	public  DBObjectList<JobLog> jobLogs () throws Exception
	{
		// Queries again on every call and overwrites the cached list.
		jobLogList = JobLog.getAll (this);
		return jobLogList;
	}

	public  DBObjectList<JobLog> jobLogsDesc () throws Exception
	{
		jobLogList = JobLog.getAllDesc (this);
		return jobLogList;
	}

	public  DBObjectList<JobLog> jobLogsDesc (final long from, final long till) throws Exception
	{
		jobLogList = JobLog.getAllDesc (this, from, till);
		return jobLogList;
	}

	public  DBObjectList<JobLog> jobLogs (final long from, final long till) throws Exception
	{
		jobLogList = JobLog.getAll (this, from, till);
		return jobLogList;
	}

	/**
	 * reset
	 */
	public void reset () throws Exception
	{
		jobLogList = null;
	}

	/**
	 * Returns a fresh list without touching the cached jobLogList.
	 */
	public  DBObjectList<JobLog> jobLogs (final DBUser dbUser) throws Exception
	{
		final DBObjectList<JobLog> list = JobLog.getAll (this, dbUser);
		return list;
	}

	public  DBObjectList<JobLog> errorJobLogs (final long from, final long till) throws Exception
	{
		final DBObjectList<JobLog> list = JobLog.getAll (this, 1, from, till);
		return list;
	}

	/**
	 * @see frontoffice.Database.DBObject#subList()
	 */
	@Override
	public DBObjectList<DBObject> subList ()
	{
		// Replaces the inherited subList with a new empty list on every call.
		subList = new DBObjectList<DBObject> ();
		return subList;
	}
// ) Sublists

	/**
	 * getJobText
	 * @return String
	 */
	public String getJobText ()
	{
		// Builds a type prefix and then the schedule text, e.g. a report job with period 3, day
		// 15, 8:30 gives "Report: Monatlich 15. 08:30".
		String ret = "";
		if (type == JOBTYPE_REPORT)
			ret = "Report: ";
		else if (type == JOBTYPE_MONITORING)
			ret = "Monitoring: ";
		else if (type == JOBTYPE_READDEVICE)
		{
			// A read job whose device cannot be loaded gets the prefix "READ: ".
			final Device device = getDevice ();
			if (device != null)
			{
				if (device.getFTPHost () != null && device.getFTPHost ().length () > 0)
					ret = "FTP: ";
				else if (device.getFTPHost () != null && device.getFTPHost ().length () > 0)
					ret = "FILE: ";
			}
			else
				ret = "READ: ";
		}
		else if (type == JOBTYPE_FILLDEVICEGAP)
			ret = "Fill: ";
		else if (type == JOBTYPE_IMPORTJOB)
			ret = "Import: ";

		// Uses getPeriod, so a stored 0 is shown as daily; any period not listed, such as
		// minutely, falls to the "Std./Min." text.
		if (getPeriod () == JOB_QUARTER)
			ret = new StringBuilder (ret).append ("Quartal ").append (day).append (". ").append (getHourMin ()).toString ();
		else if (getPeriod () == JOB_MONTHLY)
			ret = new StringBuilder (ret).append ("Monatlich ").append (day).append (". ").append (getHourMin ()).toString ();
		else if (getPeriod () == JOB_WEEKLY)
			ret = new StringBuilder (ret).append ("Wöchentlich ").append (day).append (". ").append (getHourMin ()).toString ();
		else if (getPeriod () == JOB_DAILY)
			ret = new StringBuilder (ret).append ("Täglich ").append (getHourMin ()).toString ();
		else
			ret = new StringBuilder (ret).append ("Std./Min. ").append (getHourMin ()).toString ();

		return ret;
	}

	/** getHourMin
	 * @return String */
	public String getHourMin ()
	{
		// Pads single digits with a leading zero, e.g. hour 7 and minute 5 give "07:05"; longer
		// values stay as they are.
		String h = String.valueOf (hour);
		if (h.length () == 1)
			h = new StringBuilder ("0").append (h).toString ();
		String m = String.valueOf (minute);
		if (m.length () == 1)
			m = new StringBuilder ("0").append (m).toString ();
		return new StringBuilder (h).append (":").append (m).toString ();
	}

	/**
	 * @see frontoffice.Database.DBObject#getName()
	 */
	@Override
	public String getName ()
	{
		// Before returning the name, copies name and description from the linked record of the
		// job's type whenever the linked name differs from the stored one.
		boolean changed = false;
		if (type == JOBTYPE_REPORT)
		{
			if (getReport () != null)
			{
				if (!getReport ().getName ().equals (name))
				{
					setName (getReport ().getName ());
					description = getReport ().getDescription ();
					changed = true;
				}
			}
		}
		else if (type == JOBTYPE_MONITORING)
		{
			if (getMonitoring () != null)
			{
				if (!getMonitoring ().getName ().equals (name))
				{
					setName (getMonitoring ().getName ());
					description = getMonitoring ().getDescription ();
					changed = true;
				}
			}
		}
		else if (type == JOBTYPE_READDEVICE)
		{
			if (getDevice () != null)
			{
				if (!getDevice ().getName ().equals (name))
				{
					setName (getDevice ().getName ());
					description = getDevice ().getDescription ();
					changed = true;
				}
			}
		}
		else if (type == JOBTYPE_FILLDEVICEGAP)
		{
			if (getDeviceLocation () != null)
			{
				if (!getDeviceLocation ().getName ().equals (name))
				{
					setName (getDeviceLocation ().getName ());
					description = getDeviceLocation ().getDescription ();
					changed = true;
				}
			}
		}
		else if (type == JOBTYPE_IMPORTJOB)
		{
			if (getImportJob () != null)
			{
				if (!getImportJob ().getName ().equals (name))
				{
					setName (getImportJob ().getName ());
					description = getImportJob ().getDescription ();
					changed = true;
				}
			}
		}

		// Persists the synced name at once and ignores any store failure, so reading the name (as
		// getJSON does) can write to the database.
		if (changed)
		{
			try
			{
				store ();
			}
			catch (final Exception ex)
			{
			}
		}

		return super.getName ();
	}

	private long getErrorLogFrom ()
	{
		// Sets the start of the window initStatus scans for errors, e.g. 3 days back for daily
		// jobs and 62 for monthly; other period values leave it at now.
		long from = System.currentTimeMillis ();
		if (period == Job.JOB_QUARTER)
			from = from - 186 * 86400000l;
		else if (period == Job.JOB_MONTHLY)
			from = from - 62 * 86400000l;
		else if (period == Job.JOB_WEEKLY)
			from = from - 15 * 86400000l;
		else if (period == Job.JOB_DAILY)
			from = from - 3 * 86400000l;
		else if (period == Job.JOB_MINUTELY)
			from = from - 3 * (getMinute () * 60000l + getHour () * 3600000l);
		return from;
	}

	/**
	 * Set by initStatus or init(JSONObject) and never cleared by initStatus itself.
	 */
	boolean hasError = false;

	public boolean hasError ()
	{
		return hasError;
	}

	boolean lastOK = false;

	public boolean lastOK ()
	{
		return lastOK;
	}

	public void initStatus ()
	{
		// lastOK starts true and is only lowered by the data gap check below.
		lastOK = true;
		try
		{
			// The logs come newest first, so index 0 is the latest log and the last index the
			// oldest in the window; this call also replaces the cached jobLogList.
			final DBObjectList<JobLog> list = jobLogsDesc (getErrorLogFrom (), System.currentTimeMillis ());
			if (isActive)
			{
				if (list.size () > 0)
				{
					for (final JobLog l: list)
					{
						if (l.getType () == JobLog.ERROR)
						{
							hasError = new Boolean (true);
							break;
						}
					}
					final JobLog jobLog1 = list.get (list.size () - 1);
					final JobLog jobLog2 = list.get (0);
					// The latest log not being a job end also counts as an error.
					if (jobLog2.getType () != JobLog.JOB_END)
						hasError = new Boolean (true);
					if (hasError)
					{
						if (getDevice () != null)
						{
							// Allows 1.5 device periods, truncated to int; a device period of
							// 600,000 gives 900,000.
							final int period = (int) (getDevice ().getPeriod () * 1.5);
							if (period > 0)
							{
								// Ends the gap check two allowed periods before the latest log,
								// e.g. 1,800,000 ms earlier, and starts it one day before the
								// oldest log.
								final long till = jobLog2.getTimeStamp () - period * 2;
								lastOK = !getDevice ().hasDataGaps (jobLog1.getTimeStamp () - 86400000l, till, period);
								return;
							}
						}
					}
				}
				else
					hasError = true;
			}
		}
		catch (final Exception ex)
		{
			ex.printStackTrace ();
		}
	}

	public JobObject createJobObject (final File file) throws Exception
	{
		final JobObject jobObject = new JobObject (this);

		// Keeps only the last 180 characters of the absolute path, then adds _yyyyMMddHHmmss of
		// the modification time; containsJobObject matches on this name, so the format must stay
		// stable.
		String name = file.getAbsolutePath ();
		if (name.length () > 180)
			name = name.substring (name.length () - 180);

		name = new StringBuilder (name)
								.append ("_")
								.append (Toolbox.getTimeString ("yyyyMMddHHmmss", file.lastModified ()))
								.toString ();

		jobObject.setName (name);
		return jobObject;
	}

	public JobObject createJobObject (final FTPFile file) throws Exception
	{
		final JobObject jobObject = new JobObject (this);

		// Uses the bare FTP file name and the server timestamp, following the same 180-character
		// and suffix rule as the File variant.
		String name = file.getName ();
		if (name.length () > 180)
			name = name.substring (name.length () - 180);

		name = new StringBuilder (name)
								.append ("_")
								.append (Toolbox.getTimeString ("yyyyMMddHHmmss", file.getTimestamp ().getTime ()))
								.toString ();
		jobObject.setName (name);

		return jobObject;
	}

	public DBObjectList<JobObject> jobObjects () throws Exception
	{
		jobObjectList = JobObject.getAll (this);
		return jobObjectList;
	}

	public boolean containsJobObject (final JobObject jobObject) throws Exception
	{
		boolean ret = false;

		// Looks back two years, but through the cached ranged jobObjectsDesc, so a list loaded
		// earlier is reused regardless of range.
		final Calendar c = Calendar.getInstance ();
		c.add (Calendar.YEAR, -2);
		jobObjectsDesc (c.getTimeInMillis (), System.currentTimeMillis ());
		for (final JobObject o: jobObjectList)
		{
			// Match is by exact name equality only.
			if (o.getName ().equals (jobObject.getName ()))
			{
				ret = true;
				break;
			}
		}

		return ret;
	}

	public void jobObjectListClear ()
	{
		jobObjectList = null;
	}

	public DBObjectList<JobObject> jobObjectsDesc () throws Exception
	{
		jobObjectList = JobObject.getAllDesc (this);
		return jobObjectList;
	}

	public DBObjectList<JobObject> jobObjectsDesc (final long from, final long till) throws Exception
	{
		if (jobObjectList == null)
			jobObjectList = JobObject.getAllDesc (this, from, till);
		return jobObjectList;
	}

	public DBObjectList<JobObject> jobObjects (final long from, final long till) throws Exception
	{
		jobObjectList = JobObject.getAll (this, from, till);
		return jobObjectList;
	}

	public Job copy (final DBFactory targetFactory) throws Exception
	{
		final Job ret = new Job (targetFactory);

		// The superclass copies its own state first; the loop below copies only fields declared in
		// Job.
		super.copy (ret, targetFactory);

		// Feldwerte übernehmen
		final Field[] f = Job.class.getDeclaredFields ();

		Object object1 = null;
		for (int i = 0; i < f.length; i++)
		{
			if (!Modifier.isStatic (f[i].getModifiers ()))
			{
				object1 = f[i].get (this);
				// Primitive fields arrive boxed and are copied; links to loaded objects, cached
				// lists and null values are skipped, so the copy keeps only the stored IDs.
				if (object1 instanceof String || object1 instanceof Integer || object1 instanceof Long || object1 instanceof Boolean || object1 instanceof BigDecimal || object1 instanceof Double || object1 instanceof Float || object1 instanceof byte[])
					f[i].set (ret, object1);
			}
		}

		ret.setStoreActionInsertForCopy ();
		ret.setDirty ();

		return ret;
	}

	/**
	 * getBasicCalendar
	 * @param time
	 * @return Calendar
	 */
	public Calendar getBasicCalendar (final long time)
	{
		// Reads month and day in GMT so the result does not depend on the server time zone.
		final Calendar c = Calendar.getInstance (TimeZone.getTimeZone ("GMT+00:00"), Locale.GERMANY);
		c.setTimeInMillis (time);

		final Calendar ret = Calendar.getInstance ();
		// Puts every date into the year 2012, which is a leap year, so a 29 February keeps its day
		// and dates compare by month and day alone.
		ret.set (Calendar.YEAR, 2012);
		ret.set (Calendar.MONTH, c.get (Calendar.MONTH));
		ret.set (Calendar.DAY_OF_MONTH, c.get (Calendar.DAY_OF_MONTH));
		ret.set (Calendar.MILLISECOND, 0);
		ret.set (Calendar.SECOND, 0);
		ret.set (Calendar.MINUTE, 0);
		ret.set (Calendar.HOUR_OF_DAY, 0);

		return ret;
	}

	public boolean isActiveAtDate (final long date)
	{
		boolean ret = false;

		// Equal bounds mean no restriction, so the job is active on any date.
		if (getValidFrom () != getValidTill ())
		{
			final Calendar cFrom = getBasicCalendar (validFrom);
			final Calendar cTill = getBasicCalendar (validTill);

			// A window crossing the new year, such as 1 November to 1 March, moves its end into
			// the next year.
			if (cTill.getTimeInMillis () < cFrom.getTimeInMillis ())
				cTill.add (Calendar.YEAR, 1);

			final Calendar cCurrent = getBasicCalendar (date);
			// A date before the start also moves a year ahead, e.g. 15 January becomes 15 January
			// 2013, which lies inside 1 November 2012 to 1 March 2013; 1 June becomes 1 June 2013,
			// past the end, so false.
			if (cCurrent.getTimeInMillis () < cFrom.getTimeInMillis ())
				cCurrent.add (Calendar.YEAR, 1);

			if (cCurrent.getTimeInMillis () >= cFrom.getTimeInMillis () && cCurrent.getTimeInMillis () < cTill.getTimeInMillis ())
				ret = true;
		}
		else
			ret = true;

		return ret;
	}

	public long getConnectTime (final long from, final long till) throws Exception
	{
		// Delegates to JobLog for the given time range.
		return JobLog.getConnectTime (this, from, till);
	}

	public long getTransferredBytes (final long from, final long till) throws Exception
	{
		return JobLog.getTransferredBytes (this, from, till);
	}

	/**
	 *
	 * @see frontoffice.Database.DBObject#init(frontoffice.Database.json.JSONObject)
	 */
	@Override
	public void init (final JSONObject j)
	{
		try
		{
			// Keys match those written by getJSON; the first failing read prints its trace and
			// leaves the remaining fields as they were.
			setStoreActionNotChecked (j.getIntNull ("storeaction"));
			id = j.getLong ("id");
			name = j.getString ("name");
			description = j.getString ("description");
			timeStamp = j.getDate ("timestamp").getTime ();
			type = j.getIntNull ("type");
			period = j.getIntNull ("period");
			day = j.getIntNull ("day");
			hour = j.getIntNull ("hour");
			minute = j.getIntNull ("minute");
			tryCount = j.getIntNull ("trycount");
			isActive = j.getBooleanNull ("isactive");
			lastTime = j.getDate ("lasttime").getTime ();
			nextTime = j.getDate ("nexttime").getTime ();
			deviceLocationID = j.getLongNull ("devicelocationid");
			deviceID = j.getLongNull ("deviceid");
			reportID = j.getLongNull ("reportid");
			monitoringID = j.getLongNull ("monitoringid");
			computerID = j.getLongNull ("computerid");
			importJobID = j.getLongNull ("importjobid");
			// Validity bounds travel as plain milliseconds, while lasttime and nexttime travel as
			// dates.
			validFrom = j.getLongNull ("validfrom");
			validTill = j.getLongNull ("validtill");
			hasError = j.getBooleanNull ("haserror");
			lastOK = j.getBooleanNull ("lastok");
		}
		catch (final Exception e)
		{
			e.printStackTrace ();
		}
	}

	/**
	 *
	 * @see frontoffice.Database.DBObject#getJSON()
	 */
	@Override
	public JSONObject getJSON ()
	{
		final JSONObject j = new JSONObject ();

		try
		{
			// getName may sync and store the name, and getPeriod turns a stored 0 into 1, before
			// they are written here.
			j.put ("dbobjecttype", getObjectType ());
			j.put ("storeaction", getStoreAction ());
			j.put ("id", getID ());
			j.putNull ("name", getName ());
			j.putNull ("description", getDescription ());
			j.put ("timestamp", new Date (getTimeStamp ()));

			j.put ("type", getType ());
			j.put ("period", getPeriod ());
			j.put ("day", getDay ());
			j.put ("hour", getHour ());
			j.put ("minute", getMinute ());
			j.put ("trycount", getTryCount ());
			j.put ("isactive", isActive);
			j.put ("lasttime", new Date (getLastTime ()));
			j.put ("nexttime", new Date (getNextTime ()));
			// Links are written with readID on both instance and ID, matching what insert and
			// update store.
			j.put ("devicelocationid", readID (iDeviceLocation, deviceLocationID));
			j.put ("deviceid", readID (iDevice, deviceID));
			j.put ("reportid", readID (iReport, reportID));
			j.put ("monitoringid", readID (iMonitoring, monitoringID));
			j.put ("computerid", readID (iComputer, computerID));
			j.put ("importjobid", readID (iImportJob, importJobID));
			j.put ("validfrom", getValidFrom ());
			j.put ("validtill", getValidTill ());
			j.put ("haserror", hasError);
			j.put ("lastok", lastOK);
		}
		catch (final Exception e)
		{
			e.printStackTrace ();
		}

		return j;
	}
}
