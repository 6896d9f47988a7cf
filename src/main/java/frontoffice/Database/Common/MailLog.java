/*
 * Maps rows of the maillog table, each holding a status, a target address, a subject and an error
 * text plus the IDs of an optional linked Monitoring and Report. Rows are loaded through
 * init(ResultSet) by the static finders and written by insert and update, whose parameter arrays
 * follow the column order of the static SQL strings; delete prunes rows by age. Each link is held
 * both as an ID and as an object, and the getters load the object from the ID on first use. copy
 * and the JSON pair init(JSONObject)/getJSON carry the same fields to another factory or to JSON
 * with matching lowercase keys.
 */
package frontoffice.Database.Common;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class MailLog extends DBObject{
	static final long serialVersionUID = 1321525947561219748L;
	
	/**
	 * Codes stored in the Status column and used as the filter value of getAll(factory, status).
	 */
	public final static int	STATUS_OK=1;
	public final static int	STATUS_ERROR=2;
	
	// ----------------------------------------------------------------------------------------------
	// Variables
	// ----------------------------------------------------------------------------------------------
	protected static DBKeyGenerator keyGenerator=null;
	/**
	 * insertStmnt and updateStmnt are built from this value once, when the class is initialised,
	 * so assigning a new name later changes only the finders and delete's sibling queries that
	 * concatenate it at call time.
	 */
	public static String mainTable="maillog";
	/**
	 * Starts at 0, which matches neither STATUS_OK nor STATUS_ERROR until setStatus or init
	 * assigns a value.
	 */
	protected int status=0;
	/**
	 * Kept next to iMonitoring so the Monitoring can be loaded on demand from the stored ID;
	 * iReport and reportID below work the same way.
	 */
	long monitoringID=0;
	Monitoring iMonitoring=null;
	long reportID=0;
	Report iReport=null;
	String targetAddress=null;
	String subject=null;
	String errorText=null;
	// ----------------------------------------------------------------------------------------------
	// Constructors
	// ----------------------------------------------------------------------------------------------
	public MailLog(DBFactory factory) throws Exception {
		super(factory);
	}
	
	public MailLog(Monitoring monitoring) throws Exception {
		super(monitoring.getDBFactory());
		this.iMonitoring=monitoring;
	}
	
	public MailLog(Report report) throws Exception {
		super(report.getDBFactory());
		this.iReport=report;
	}
	
	/**
	 * The generator is static, so the first call fixes it to that call's factory and table and
	 * every later call on any MailLog returns that same instance.
	 */
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator==null)
			keyGenerator=new DBKeyGenerator(getDBFactory(), getMainTable());
		return keyGenerator;
	}
	
	/**
	 * Fixed type code that getJSON writes under dbobjecttype.
	 */
	@Override
	public int getObjectType(){
		return 73;
	}
	
	  
	
	// ----------------------------------------------------------------------------------------------
	// Property accessors
	// ----------------------------------------------------------------------------------------------
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = set(this.status, status);
	}

	public String getTargetAddress() {
		return targetAddress;
	}

	public void setTargetAddress(String targetAddress) {
		this.targetAddress = set(this.targetAddress, targetAddress);
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = set(this.subject, subject);
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = set(this.errorText, errorText);
	}
	
	/**
	 * Appends the exception's stack text after a CRLF and keeps only the first 250 characters;
	 * e.g. a 12-character message plus 600 characters of stack text gives 614 characters, cut to
	 * 250. The one-argument setter does not truncate.
	 */
	public void setErrorText(String eText, Exception e) {
		String t=Toolbox.getStackText(e);
		eText+="\r\n"+t;
		// limit to 250 chars:
		if (eText.length()>250)
			eText=eText.substring(0, 250);
		this.errorText=set(this.errorText, eText);
	}

	public String getMainTable() {
		return mainTable;
	}

	/**
	 * Returns null when the constructor throws SQLException or DBException, because those are
	 * printed and swallowed; other exceptions propagate.
	 */
	public DBObject getNew() throws Exception{
		MailLog report=null;
		try {
			report = new MailLog(getDBFactory());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return report;
	}
	
	/**
	 * If loading throws, the exception is printed, null is returned and the next call tries again;
	 * the load runs even when monitoringID is still 0.
	 */
	public Monitoring getMonitoring() {
		// load the monitoring lazily if it is not set
		if (iMonitoring==null){
			try {
				iMonitoring=Monitoring.get(getDBFactory(), monitoringID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iMonitoring;
	}
	
	/**
	 * Updates the object and its ID together so insert, update and getJSON see the same link.
	 */
	public void setMonitoring(Monitoring monitoring){
		iMonitoring=set(iMonitoring, monitoring);
		monitoringID=readID(iMonitoring);
	}

	public Report getReport() {
		// load the report lazily if it is not set
		if (iReport==null){
			try {
				iReport=Report.get(getDBFactory(), reportID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iReport;
	}
	
	public void setReport(Report report){
		iReport=set(iReport, report);
		reportID=readID(iReport);
	}
	
	
	// ----------------------------------------------------------------------------------------------
	// Functions
	// ----------------------------------------------------------------------------------------------
	/**
	 * Initialises this mail log object with the current datarow of the given <code>ResultSet</code>
	 * @param rs the <code>ResultSet</code> from which this mail log will be initialised
	 */
	public void init(ResultSet rs) throws Exception {
		// Base fields are filled first; the result set must contain every column named below or
		// getInt/getLong/getString throws.
		super.init(rs);
		status=rs.getInt("Status");
		monitoringID=rs.getLong("MonitoringID");
		reportID=rs.getLong("ReportID");
		targetAddress=rs.getString("TargetAddress");
		subject=rs.getString("Subject");
		errorText=rs.getString("ErrorText");
	}
	
	/**
	 * will delete all logs older then time
	 * @param time, the timeStamp to delete logs older then
	 * @return number of deleted records
	 * @throws Exception
	 */
	public static int delete(DBFactory factory, long time) throws Exception {
		// Uses a strict less-than, so with time 5000 a row stamped 4999 is deleted and one stamped
		// 5000 is kept; returns the count reported by executeUpdate.
		String deleteStmnt=
				"DELETE FROM "+factory.getSchema()+".maillog"+
				" WHERE  timeStamp<?";
		Object[] param={new Date(time)};
		return factory.executeUpdate(deleteStmnt, param);
	}

	/**
	 * Ten placeholders, bound positionally from the array built in insert.
	 */
	static String insertStmnt=
		  "INSERT INTO "+mainTable+
		  " ("+mainTable+"ID,Name,Description,TimeStamp"+
		  ",Status,MonitoringID,ReportID,targetAddress,Subject,ErrorText)"+
		  " VALUES (?,?,?,?,?"+
		  " ,?,?,?,?,?)";
	
	public long insert() throws Exception{
		// The TimeStamp column gets getCurrentDate() instead of the object's timeStamp field;
		// element order must stay aligned with the column list of insertStmnt.
		Object[] param={id,name,description,getCurrentDate()
				,new Integer(status),readID(iMonitoring, monitoringID),readID(iReport,reportID),targetAddress,subject,errorText};
		return executeInsert(insertStmnt, param);
	}
	  
	static String updateStmnt=
		  "UPDATE "+mainTable+
		  " SET NAME=?,DESCRIPTION=?,TimeStamp=? "+
		  ",status=?,MonitoringID=?,ReportID=?,targetAddress=?,Subject=?,ErrorText=?"+
		  " WHERE "+mainTable+"ID=?";
	
	public int update() throws Exception{
		// Writes the in-memory timeStamp back unchanged, and id comes last because it binds the
		// WHERE placeholder.
		Object[] param={name,description,new Date(timeStamp)
				,new Integer(status),readID(iMonitoring, monitoringID),readID(iReport,reportID),targetAddress,subject,errorText
				,id};
		return executeUpdate(updateStmnt, param);
	}

	public static DBObjectList<MailLog> getAll(DBFactory factory) throws Exception {
		String stmnt="SELECT * FROM "+factory.getSchema()+"."+mainTable+
					" order by name";
		Object[] param={};
		DBObjectList<MailLog> list=factory.getSelect(MailLog.class, new MailLog(factory), stmnt, param);
		return list;	
	}	
	
	/**
	 * The window is open at from and closed at till: with from 1000 and till 2000 a row at 1000 is
	 * excluded and a row at 2000 included; newest rows come first.
	 */
	public static DBObjectList<MailLog> getAllDesc(DBFactory factory, long from, long till) throws Exception {
		String stmnt="SELECT * FROM "+factory.getSchema()+"."+mainTable+
					" where  Timestamp>? and TimeStamp<=? " +
					" order by timestamp desc";
		Object[] param={new Date(from), new Date(till)};
		DBObjectList<MailLog> list=factory.getSelect(MailLog.class, new MailLog(factory), stmnt, param);
		return list;	
	}		
	
	public static DBObjectList<MailLog> getAll(DBFactory factory, int status) throws Exception {
		String stmnt="SELECT * FROM "+factory.getSchema()+"."+mainTable+
					" where status=? order by name";
		Object[] param={new Integer(status)};
		DBObjectList<MailLog> list=factory.getSelect(MailLog.class, new MailLog(factory), stmnt, param);
		return list;	
	}		
	
	
	/**
	 * Same time window as getAllDesc, limited to rows whose ReportID equals the report's ID; the
	 * template object is built with the report link.
	 */
	public static DBObjectList<MailLog> getAll(Report report, long from, long till) throws Exception {
		DBFactory factory=report.getDBFactory();
		String stmnt="SELECT * FROM "+factory.getSchema()+"."+mainTable+
					" where ReportID=? and Timestamp>? and TimeStamp<=? " +
					" order by timestamp desc";
		Object[] param={report.getID(), new Date(from), new Date(till)};
		DBObjectList<MailLog> list=factory.getSelect(MailLog.class, new MailLog(report), stmnt, param);
		return list;	
	}		
	
	public static DBObjectList<MailLog> getAll(Monitoring monitoring, long from, long till) throws Exception {
		DBFactory factory=monitoring.getDBFactory();
		String stmnt="SELECT * FROM "+factory.getSchema()+"."+mainTable+
					" where MonitoringID=? and Timestamp>? and TimeStamp<=? " +
					" order by timestamp desc";
		Object[] param={monitoring.getID(), new Date(from), new Date(till)};
		DBObjectList<MailLog> list=factory.getSelect(MailLog.class, new MailLog(monitoring), stmnt, param);
		return list;	
	}	
	
	/**
	 * Looks up by primary key; the result is whatever getSelectObject returns for the single-row
	 * query.
	 */
	public static MailLog get(DBFactory factory, long pId) throws Exception {
		String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE MailLogID=?";
		Object param[]={new Long(pId)};
		MailLog a = (MailLog)factory.getSelectObject(new MailLog(factory), stmntGet, param);
		return a;		
	}
	
	/**
	 * The name is bound to a LIKE pattern unchanged, so % and _ in it act as wildcards, e.g.
	 * "err%" matches any name starting with "err".
	 */
	public static MailLog find(DBFactory factory, String name) throws Exception {
		String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE name like ?";
		Object param[]={name};
		return (MailLog)factory.getSelectObject(new MailLog(factory), stmntGet, param);
	}
	
	/**
	 * Replaces the inherited subList with a new empty list on every call.
	 */
	public DBObjectList<DBObject> subList() {
		subList=new DBObjectList<DBObject>();
		return subList;
	}

	public void store() throws Exception {
		super.store();
	}
	
	// ----------------------------------------------------------------------------------------------
	// Copy
	// ----------------------------------------------------------------------------------------------
    public MailLog copy(DBFactory targetFactory) throws Exception {
    	MailLog ret=new MailLog(targetFactory);
    	super.copy(ret, targetFactory); // copy the base class fields
    	// Reflection reads each non-static field; primitives come back boxed, so status and both
    	// link IDs are copied while the Monitoring and Report objects are not, and null strings
    	// fail instanceof and stay at their default.
    	Field[] f=MailLog.class.getDeclaredFields();
    	Object fieldValue=null;
    	for (int i=0; i<f.length; i++){
    		if (!(Modifier.isStatic(f[i].getModifiers()))){
    			fieldValue=f[i].get(this);
    			if (fieldValue instanceof String
    				|| fieldValue instanceof Integer
    				|| fieldValue instanceof Long
    				|| fieldValue instanceof Boolean
    				|| fieldValue instanceof BigDecimal
    				|| fieldValue instanceof Double
    				|| fieldValue instanceof Float
    				|| fieldValue instanceof byte[]){
    				f[i].set(ret, fieldValue);
    			}
    		}
    	}
   		// The copy's store action and dirty flag are set last, after all fields hold their values.
   		ret.setStoreActionInsertForCopy();
   		ret.setDirty();
   		return ret;
    }
    
    // ----------------------------------------------------------------------------------------------
	// JSON 
	// ----------------------------------------------------------------------------------------------
	public void init(JSONObject j){
		// Any exception is printed and stops the remaining assignments, so fields after the
		// failing key keep their previous values.
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id=j.getLong("id");
			name=j.getString("name");
			description=j.getString("description");
			timeStamp=j.getDate("timestamp").getTime();
			status=j.getIntNull("status");
			monitoringID=j.getLongNull("monitoringid");
			reportID=j.getLongNull("reportid");
			targetAddress=j.getStringNull("targetaddress");
			subject=j.getStringNull("subject");
			errorText=j.getStringNull("errortext");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keys match those read by init(JSONObject); link IDs come from readID so a loaded object and
	 * a stored ID are handled alike.
	 */
	public JSONObject getJSON(){
		JSONObject j=new JSONObject();
		try {
			j.put("dbobjecttype", this.getObjectType());
			j.put("storeaction", this.getStoreAction());
			j.put("id", this.getID()); 
			j.putNull("name", this.getName());
			j.putNull("description", this.getDescription());
			j.put("timestamp", new Date(this.getTimeStamp()));
			j.put("status", this.getStatus());
			j.put("monitoringid", readID(iMonitoring, monitoringID));
			j.put("reportid", readID(iReport, reportID));
			j.putNull("targetaddress", this.getTargetAddress());
			j.putNull("subject", this.getSubject());
			j.putNull("errortext", this.getErrorText());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}
	
}
