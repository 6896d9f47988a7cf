/*
 * Holds a persisted import job: a type code plus source connection settings (host, instance, user,
 * password, folder, name and port), stored in the importjob table. It loads and saves these
 * through the DBRightObject base with fixed SQL and converts them to and from JSON. execute()
 * picks an importer by type code, hands it this job and usually registers the job as that
 * importer's listener. The job then relays start, progress and ready events to its own listener,
 * typically an ImportThread. It also builds base URLs for HTTP sources, fetches JSON from them and
 * writes log entries to the associated Job.
 */
package frontoffice.Database.Service;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBRightObject;
import frontoffice.Database.Service.ImortEWESAP.ImportEWESAPJob;
import frontoffice.Database.Service.ImportFTP.ImportHourFiles;
import frontoffice.Database.Service.ImportFW.ImportFWJob;
import frontoffice.Database.Service.ImportFaciliMessTec.ImportFaciliMessTecMonth;
import frontoffice.Database.Service.ImportFaciliWaBy.ImportFaciliWaBy;
import frontoffice.Database.Service.ImportKarlsruhe.ImportSiclimatX;
import frontoffice.Database.Service.ImportPowerCast.ImportPowerCast;
import frontoffice.Database.Service.ImportPowerLine.ImportPowerLine;
import frontoffice.Database.Service.ImportTwincatLog.ImportTwincatLog;
import frontoffice.Database.Service.ImportZEM.ImportZEMJob;
import frontoffice.Database.Service.MBConfig.ImportMBConfig;
import frontoffice.Database.Service.MSL4.ImportMSL4;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Date;

public class ImportJob extends DBRightObject implements ImportJobListener
{
	static final long serialVersionUID=1411575947561119748L;
	
	/**
	 * Shared by every ImportJob; getKeyGenerator builds it lazily from the factory of the first
	 * instance that asks and reuses it afterwards.
	 */
	protected static DBKeyGenerator keyGenerator=null;
	
	protected int type=0;
	protected String sourceHost=null;
	protected String sourceInstance=null;
	protected String sourceUser=null;
	protected String sourcePassword=null;
	protected String sourceFolder=null;
	protected String sourceName=null;
	protected int sourcePort=0;
	/**
	 * Receives the events this job relays from its importer; while null, those events are dropped.
	 */
	ImportJobListener listener=null;
	/**
	 * Handed to the importers that take a start time (see execute); ImportThread sets it before
	 * running the job.
	 */
	public long startTime = 0;

	public static String mainTable="importjob";
	 
	public ImportJob( DBFactory factory) throws Exception
	{
		super(factory);
	}
	public DBKeyGenerator getKeyGenerator()
	{
		if(keyGenerator==null)
			keyGenerator=new DBKeyGenerator(getDBFactory(),getMainTable());
		return keyGenerator;
	}
	public int getObjectType()
	{
		return 79;
	}
	public String getSourceHost()
	{
		return sourceHost;
	}
	public void setSourceHost(String sourceHost)
	{
		this.sourceHost=setNullOK(this.sourceHost, sourceHost);
	}
	public String getSourceInstance()
	{
		return sourceInstance;
	}
	public void setSourceInstance(String sourceInstance)
	{
		this.sourceInstance=setNullOK(this.sourceInstance, sourceInstance);
	}
	public String getSourceUser()
	{
		return sourceUser;
	}
	public void setSourceUser(String sourceUser)
	{
		this.sourceUser=setNullOK(this.sourceUser, sourceUser);
	}
	public String getSourcePassword()
	{
		return sourcePassword;
	}
	public void setSourcePassword(String sourcePassword)
	{
		this.sourcePassword=setNullOK(this.sourcePassword, sourcePassword);
	}
	public String getSourceFolder()
	{
		return sourceFolder;
	}
	public void setSourceFolder(String sourceFolder)
	{
		this.sourceFolder=setNullOK(this.sourceFolder, sourceFolder);
	}
	public String getSourceName()
	{
		return sourceName;
	}
	public void setSourceName(String sourceName)
	{
		this.sourceName=setNullOK(this.sourceName, sourceName);
	}
	public int getSourcePort()
	{
		return sourcePort;
	}
	public void setSourcePort(int sourcePort)
	{
		this.sourcePort=set(this.sourcePort, sourcePort);
	}
	public int getType()
	{
		return type;
	}
	public void setType(int type)
	{
		this.type=set(this.type,type);
	}
	public String getTypeName()
	{
		// Starts as the bare number, so a type without a case falls back to it: TYPE_SICLIMAT_X
		// (7) yields "7".
		String ret=""+type;
		switch(type)
		{
			case ImportJobType.TYPE_FTP_HOUR_FILES:
				ret="FTP-Stundenwerte";
				break;
			case ImportJobType.TYPE_FACILIMESSTEC_MONATSWERTE:
				ret="FaciliMesstec";
				break;
			case ImportJobType.TYPE_FACILIMESSTEC_WABY:
				ret="FaciliMesstec WaBy";
				break;
			case ImportJobType.TYPE_TWINCATLOG:
				ret="TwincatLog";
				break;
			case ImportJobType.TYPE_MBCONFIG:
				ret="MBConfig";
				break;
			case ImportJobType.TYPE_POWER_LINE:
				ret="PowerLine";
				break;
			case ImportJobType.TYPE_POWER_CAST_ZITZMANN:
				ret="PowerCast";
				break;
			case ImportJobType.TYPE_MSL4:
				ret="MSL4";
				break;
			case ImportJobType.TYPE_FO:
				ret="FO-Import";
				break;
		}
		return ret;
	}
	public String getMainTable()
	{
		return mainTable;
	}
	public DBObject getNew( ) throws Exception
	{
		ImportJob importJob = null;
				
		try
		{
			// Only SQLException and DBException are caught; they are printed and null is returned,
			// while other exceptions propagate.
			importJob = new ImportJob( getDBFactory());
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		catch(DBException e)
		{
			e.printStackTrace();
		}

		return importJob;
	}
	public void init(ResultSet rs) throws Exception
	{
		// Base columns are read first, then this table's columns by name; for SQL NULL, getInt
		// yields 0 for type or port and getString yields null.
		super.init(   rs);
		type=rs.getInt("type");
		sourceHost=rs.getString("SourceHost");
		sourceInstance=rs.getString("sourceInstance");
		sourceUser=rs.getString("sourceUser");
		sourcePassword=rs.getString("sourcePassword");
		sourceFolder=rs.getString("sourceFolder");
		sourceName=rs.getString("sourceName");
		sourcePort=rs.getInt("sourcePort");
	}
	/**
	 * Thirteen placeholders in the order of the column list; insert() fills param[0..12] in
	 * exactly this order, so adding a column means changing both.
	 */
	static String insertStmnt="INSERT INTO "+mainTable+" ("+mainTable+"ID,Name,Description,TimeStamp"+
							",DBUserID,Type,SourceHost,sourceInstance,sourceUser,sourcePassword,sourceFolder,sourceName,sourcePort)"+
							" VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?)";
	public long insert() throws Exception
	{
		String stmnt=insertStmnt;
		Object param[]=new Object[13];
 
		param[0]=id;
		param[1]=name;
		param[2]=description;
		// Insert stamps the current date, while update writes back the timeStamp already held.
		param[3]=getCurrentDate();
		param[4]=readID(owner,dbUserID);
		param[5]=new Integer(type);
		param[6]=sourceHost;
		param[7]=sourceInstance;
		param[8]=sourceUser;
		param[9]=sourcePassword;
		param[10]=sourceFolder;
		param[11]=sourceName;
		param[12]=sourcePort;

		return executeInsert(stmnt,param);
	}
	/**
	 * Twelve SET placeholders, then the key in the WHERE clause, matching param[0..11] and
	 * param[12] in update().
	 */
	static String updateStmnt="UPDATE "+mainTable+
						" SET NAME=?,DESCRIPTION=?,TimeStamp=? "+
							",DBUserID=?,type=?,SourceHost=?,sourceInstance=?,sourceUser=?,sourcePassword=?,sourceFolder=?,sourceName=?,sourcePort=?"+
						" WHERE "+mainTable+"ID=?";
	
	public int update() throws Exception
	{
		String stmnt=updateStmnt;
		Object param[]=new Object[13];
		param[0]=name;
		param[1]=description;
		param[2]=new java.util.Date(timeStamp);
		param[3]=readID(owner,dbUserID);
		param[4]=new Integer(type);
		param[5]=sourceHost;
		param[6]=sourceInstance;
		param[7]=sourceUser;
		param[8]=sourcePassword;
		param[9]=sourceFolder;
		param[10]=sourceName;
		param[11]=sourcePort;
		param[12]=id;

		return executeUpdate(stmnt,param);
	}

	public static DBObjectList<ImportJob> getAll(DBFactory factory) throws Exception
	{
		String stmnt="SELECT * FROM "+factory.getSchema()+"."+mainTable+" order by name";
		Object[] param=new Object[]{};
		return factory.getSelect(ImportJob.class,new ImportJob(factory),stmnt,param);
	}
	public static ImportJob get(DBFactory factory,long pId) throws Exception
	{
		String stmntGet="SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE ImportJobID=?";
		ImportJob importJob=null;
		Object[] param=new Object[1];
		param[0]=new Long(pId);
		importJob=(ImportJob)factory.getSelectObject(new ImportJob(factory),stmntGet,param);
		return importJob;
	}
	public static ImportJob find(DBFactory factory,String name) throws Exception
	{
		// The name is matched with LIKE, not equality, so % or _ inside it act as wildcards.
		String stmntGet="SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE name like ?";
		Object[] param=new Object[1];
		param[0]=name;
		return (ImportJob)factory.getSelectObject(new ImportJob(factory),stmntGet,param);
	}

	public static ImportJob findForMSL4(Device device) throws Exception
	{
		ImportJob ret=null;
		DBFactory factory=device.getDBFactory();
		// Looks up the job of type TYPE_MSL4 whose sourcehost matches the device's source host
		// with LIKE.
		String stmntGet="SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE type=? and sourcehost like ?";
		Object[] param=new Object[2];
		param[0]=new Integer(ImportJobType.TYPE_MSL4);
		param[1]=device.getSourceHost();
		ret=(ImportJob)factory.getSelectObject(new ImportJob(factory),stmntGet,param);
		return ret;
	}

	public DBObjectList<DBObject> subList() 
	{
		// Replaces the inherited subList with a new empty list on every call, so an import job
		// reports no children.
		subList=new DBObjectList<DBObject>();
		return subList;
	}
/*----------------------------------------------------------------------------------------*/
	Job job=null;
	long lastJobCall=0;
	public Job getJob()
	{
		try
		{
			// Reloads the Job through Job.get(this) when lastJobCall lies more than 100000 ms (100
			// s) in the past; if that fails, the exception is printed and the job held before,
			// possibly null, is returned.
			if(this.lastJobCall<System.currentTimeMillis()-100000)
				job=Job.get(this);
		}
		catch(Exception e) {e.printStackTrace();}

		return job;
	}
	public void writeLog(int type, String text) 
	{
		try
		{
			// Copies the job's name and description (a null description goes through Toolbox.nvl)
			// onto a new log entry before storing it; any failure, including a null job, is
			// printed and not thrown.
			JobLog log = getJob().createJobLog();
			log.setName(job.getName());
			log.setDescription(Toolbox.nvl(job.getDescription()));
			log.setType(type);
			log.setMessage(text);
			log.store();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * The address of an HTTP source (MSL4 gateway, MBConfig server): SourceHost, or a whole URL
	 * there, with SourcePort and SourceFolder, always ending in "/".
	 */
	public String getBaseURL() {
		// SourceHost must be set, because a null host fails on toLowerCase.
		String host = getSourceHost();
		String base = host;
		if (!host.toLowerCase().startsWith("http")) {
			base = "http://" + host;
			// A port of 0 or below leaves the port out of the URL.
			if (getSourcePort() > 0) {
				base += ":" + getSourcePort();
			}
		}
		String folder = getSourceFolder();
		if (folder != null && folder.trim().length() > 0) {
			// Backslashes become slashes, and a slash is inserted only when neither the base nor
			// the folder already has one at the join.
			folder = folder.trim().replace('\\', '/');
			if (!base.endsWith("/") && !folder.startsWith("/")) {
				base += "/";
			}
			base += folder;
		}
		if (!base.endsWith("/")) {
			base += "/";
		}
		return base;
	}

	/**
	 * GET request below getBaseURL() and the JSON answer; basic authentication only when
	 * SourceUser is set.
	 */
	public JSONObject readJSON(String request) throws Exception {
		// The request is appended as it is, after the trailing slash that getBaseURL guarantees.
		URL url = new URL(getBaseURL() + request);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		// Allows 30 s to connect and 120 s for each read.
		con.setConnectTimeout(30000);
		con.setReadTimeout(120000);
		con.setRequestProperty("Accept", "application/json");
		if (getSourceUser() != null && getSourceUser().length() > 0) {
			// A null password is sent as empty, so the encoded pair is the user name followed by a
			// colon.
			String pw = getSourcePassword() != null ? getSourcePassword() : "";
			String auth = Base64.getEncoder().encodeToString((getSourceUser() + ":" + pw).getBytes(StandardCharsets.UTF_8));
			con.setRequestProperty("Authorization", "Basic " + auth);
		}
		try {
			// Any status other than 200 throws with the code and URL, and the body is not read in
			// that case.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + con.getResponseCode() + " " + url);
			}
			StringBuilder sb = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8));
			String line = null;
			while ((line = in.readLine()) != null) {
				// Lines are rejoined with a newline, since readLine drops the line ends.
				sb.append(line).append('\n');
			}
			in.close();
			return new JSONObject(sb.toString());
		} finally {
			// Runs on success and on every exception, so the connection is released either way.
			con.disconnect();
		}
	}

/*----------------------------------------------------------------------------------------*/
	public void execute() throws Exception
	{
		
		// Each case builds its importer around this job. Every importer except the FTP hour-file
		// one registers this job as its listener, so its events pass through importStared,
		// importProgress and importReady below. Only the four importers with setStartTime receive
		// startTime. A type without a case does nothing.
		switch(type)
		{
			case ImportJobType.TYPE_FTP_HOUR_FILES:
				ImportHourFiles importHourFiles=new ImportHourFiles(this);
				importHourFiles.execute();
				break;
			case ImportJobType.TYPE_FACILIMESSTEC_MONATSWERTE:
				ImportFaciliMessTecMonth importFaciliMessTecMonth= new ImportFaciliMessTecMonth(this);
				importFaciliMessTecMonth.setListener(this);
				importFaciliMessTecMonth.execute();
				break;
			case ImportJobType.TYPE_FACILIMESSTEC_WABY:
				ImportFaciliWaBy importFaciliWaBy= new ImportFaciliWaBy(this);
				importFaciliWaBy.setListener(this);
				importFaciliWaBy.execute();
				break;
			case ImportJobType.TYPE_TWINCATLOG:
				ImportTwincatLog importTwincatLog = new ImportTwincatLog(this);
				importTwincatLog.setListener(this);
				importTwincatLog.execute();
				break;
			case ImportJobType.TYPE_MBCONFIG:
				ImportMBConfig importMBConfig=new ImportMBConfig(this);
				importMBConfig.setStartTime(startTime);
				importMBConfig.setListener(this);
				importMBConfig.execute();
				break;
			case ImportJobType.TYPE_POWER_LINE:
				ImportPowerLine importPowerLine=new ImportPowerLine(this);
				importPowerLine.setStartTime(startTime);
				importPowerLine.setListener(this);
				importPowerLine.execute();
				break;
			case ImportJobType.TYPE_SICLIMAT_X:
				ImportSiclimatX importSiclimatX= new ImportSiclimatX(this);
				importSiclimatX.setListener(this);
				importSiclimatX.execute();
				break;
			case ImportJobType.TYPE_POWER_CAST_ZITZMANN:
				ImportPowerCast importPowerCast=new ImportPowerCast(this);
				importPowerCast.setStartTime(startTime);
				importPowerCast.setListener(this);
				importPowerCast.execute();
				break;
			case ImportJobType.TYPE_MSL4:
				ImportMSL4 importMSL4=new ImportMSL4(this);
				importMSL4.setStartTime(startTime);
				importMSL4.setListener(this);
				importMSL4.execute();
				break;
			case ImportJobType.TYPE_ZEM:
				ImportZEMJob importZEMJob = new ImportZEMJob(this);
				importZEMJob.setListener(this);
				importZEMJob.execute();
				break;
			case ImportJobType.TYPE_FO:
				ImportFWJob importFWJob = new ImportFWJob(this);
				importFWJob.setListener(this);
				importFWJob.execute();
				break;
			case ImportJobType.TYPE_EWE_SAP:
				ImportEWESAPJob importEWESAPJob = new ImportEWESAPJob(this);
				importEWESAPJob.setListener(this);
				importEWESAPJob.execute();
				break;
		}
	}
/*----------------------------------------------------------------------*/
	public ImportJob copy(DBFactory targetFactory) throws Exception
	{
		ImportJob ret=new ImportJob(targetFactory);
		super.copy(ret,targetFactory);
		
		// Copies by reflection each non-static field declared in ImportJob whose value is a
		// String, Integer, Long, Boolean, BigDecimal, Double, Float or byte[]. Null values and
		// object fields such as listener and job keep the new object's defaults. Inherited fields
		// are handled by super.copy above.
		Field fields[]=ImportJob.class.getDeclaredFields();
		Object value=null;
		for(int i=0;i<fields.length;i++)
		{
			if(Modifier.isStatic(fields[i].getModifiers()))
				continue;
			value=fields[i].get(this);
			if(value instanceof String  || value instanceof Integer || value instanceof Long || value instanceof Boolean || 
					value instanceof BigDecimal || value instanceof Double || value instanceof Float || value instanceof byte[])
				fields[i].set(ret, value);
		}
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
			
		return ret;
	}
	public ImportJobListener getListener()
	{
		return listener;
	}
	public void setListener(ImportJobListener listener)
	{
		this.listener=listener;
	}
	public void importStared()
	{
		// Each relay method passes the event on to listener when one is set and drops it
		// otherwise.
		if(listener!=null)
			listener.importStared();
	}
	public void importProgress(int percent)
	{
		if(listener!=null)
			listener.importProgress(percent);
		
	}
	public void importReady()
	{
		if(listener!=null)
			listener.importReady();
		
	}
	/*-------------------------------------------------------------*/
	public void init(JSONObject j)
	{
		try
		{
			// Reads the keys that getJSON writes. The first key that fails stops the rest, which
			// keep their previous values, and the exception is only printed. dbobjecttype is
			// written but not read here.
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id=j.getLong("id");
			name=j.getString("name");
			description=j.getString("description");
			timeStamp=j.getDate("timestamp").getTime();
			dbUserID=j.getLongNull("dbuserid");
			type=j.getIntNull("type");
			sourceHost=j.getStringNull("sourcehost");
			sourceInstance=j.getStringNull("sourceinstance");
			sourceUser=j.getStringNull("sourceuser");
			sourcePassword=j.getStringNull("sourcepassword");
			sourceFolder=j.getStringNull("sourcefolder");
			sourceName=j.getStringNull("sourcename");
			sourcePort=j.getIntNull("sourceport");
			lastJobCall=j.getLongNull("lastjobcall");
			startTime=j.getLongNull("starttime");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public JSONObject getJSON()
	{
		JSONObject j= new JSONObject();
		try
		{
			// Keys are lower case and must match those read in init(JSONObject); the string fields
			// go through putNull.
			j.put("dbobjecttype",getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id",getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			// dbuserid uses the same readID(owner,dbUserID) as insert and update.
			j.put("dbuserid", readID(owner,dbUserID));
			
			j.put("type", getType());
			j.putNull("sourcehost",getSourceHost());
			j.putNull("sourceinstance", getSourceInstance());
			j.putNull("sourceuser", getSourceUser());
			j.putNull("sourcepassword", getSourcePassword());
			j.putNull("sourcefolder", getSourceFolder());
			j.putNull("sourcename", getSourceName());
			j.put("sourceport", getSourcePort());
			j.put("lastjobcall", lastJobCall);
			j.put("starttime", getStartTime());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return j;		
	}
	public long getStartTime()
	{
		return startTime;
	}
	public void setStartTime(long startTime)
	{
		this.startTime=startTime;
	}
	/*-------------------------------------------------------------*/
	private boolean replaceOldData = false;
	
	public boolean isReplaceOldData()
	{
		return replaceOldData;
	}
	public void setReplaceOldData(boolean replaceOldData)
	{
		this.replaceOldData=replaceOldData;
	}

	}
