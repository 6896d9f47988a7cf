/*
 * Monitoring is a database-backed monitoring definition stored in the table "monitoring". It holds
 * a type, a retry time, a file name, two e-mail addresses, mail texts and a ";"-separated
 * "name=value" parameter text, which initPara parses into MonitoringPara entries and getPara
 * rebuilds. Child lists are loaded lazily and handed to the base store through subList: monitoring
 * objects, object infos and per-weekday time ranges. The time ranges decide whether the monitoring
 * is active at a given moment and split an interval into active TimeParts. createMonitorLPData
 * rebuilds the MonitoringLP rows from the time values of the monitored objects. Records are read
 * from and written to SQL rows and JSON, and both read paths end in initPara.
 */
package frontoffice.Database.Monitoring;

import frontoffice.Database.Common.DBCalendarDay;
import frontoffice.Database.Common.MailLog;
import frontoffice.Database.Common.ObjectInfo;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.DayMap;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBRightObject;
import frontoffice.Database.Debug;
import frontoffice.Database.FromTill;
import frontoffice.Database.Service.Job;
import frontoffice.Database.SysPara;
import frontoffice.Database.WorkListener;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.io.File;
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
import java.util.HashMap;
import java.util.Iterator;

/**
 * Instances report object type 36 to the framework, and the mail and parameter settings here are
 * shared by every MonitoringObject created through this record.
 */
public class Monitoring extends DBRightObject {
	public static final int FUNCTION_LT=1;
	public static final int FUNCTION_GT=2;
	
	public static final String PARA_MAX_VALUE="MAXV";
	public static final String PARA_MIN_VALUE="MINV";
	public static final String PARA_CORRECT_VALUE="CV";
	public static final String PARA_CORRECT_TYPE_FIX="CTF";
	public static final String PARA_CORRECT_BEFORE_VALUE="CBV";
	public static final String PARA_DAYS="DAYS";
	public static final String PARA_HOURS="HOURS";
	public static final String PARA_MINUTES="MINUTES";
	public static final String PARA_JOB_COUNT="JOB_COUNT";
	public static final String PARA_LP_DAYS="LP_MINUTES";
	public static final String PARA_LP_MIN="LP_MIN";
	public static final String PARA_LP_MAX="LP_MAX";
	public static final String PARA_MIN_CHANNEL_SENSOR="MIN_CHANNEL_SENSOR";
	public static final String PARA_MINUS_VALUES_ALSO="PARA_MINUS_VALUES_TO";
	public static final String PARA_TEST="TEST";
	public static final String PARA_ONLY_INCOMING_MAIL="PARA_ONLY_INCOMING_MAIL";

	static final long serialVersionUID = -5266669428450535379L;
	/**
	 * The list stays null until monitoringObjects() first loads it. The remove* methods set it
	 * back to null so that the next access reloads it from the database.
	 */
	private DBObjectList<MonitoringObject> monitoringObjectList=null;
	
	/**
	 * Static, so every Monitoring instance shares one generator, built with the factory of
	 * whichever instance calls getKeyGenerator first.
	 */
	protected static DBKeyGenerator keyGenerator=null;

	/**
	 * Stays null until createObjectInfo loads it. While it is null, objectInfos() returns a
	 * freshly queried list without caching it.
	 */
	private DBObjectList<ObjectInfo> objectInfoList = null;
	

	public static String mainTable="monitoring";
	
	/**
	 * This is the parsed form of para. getPara(), insert(), update() and getJSON() serialize from
	 * this list, not from the raw field.
	 */
	private ArrayList<MonitoringPara> paraList=new ArrayList<MonitoringPara>();
	
	protected int type=0; //INT

	protected int retryTime=0; //INT
	protected String fileName=null; //STRING
	protected String firstEMail=null; //STRING
	protected String secEMail=null; //STRING
	/**
	 * Raw parameter text as read from the database or from JSON. It is replaced by the rebuilt
	 * text each time getPara() is called.
	 */
	protected String para=null; //STRING
	protected java.lang.Object parent=null;
	
	protected long sourceJobID=0;
	
	/**
	 * Lazily loaded by timeRanges(). When the database holds no ranges for this monitoring, seven
	 * default ranges are created.
	 */
	private DBObjectList<TimeRange> timeRangeList=null;
	protected boolean useTimeRange=false;
	
	String mailSubject;
	String mailSubjectError;
	String textError;
	String textOK;
	String mailTemplate;
	
	protected boolean separetedMail=false;
	

	public Monitoring(DBFactory dbFactory) throws java.lang.Exception{
		super(dbFactory);
	}
	
	/**
	 * The generator is created lazily and the same one is reused for all instances afterwards.
	 */
	public DBKeyGenerator getKeyGenerator(){
		if(keyGenerator==null){
			keyGenerator=new DBKeyGenerator(getDBFactory(),getMainTable());
		}
			return keyGenerator;

	}


	public int getObjectType(){
		return 36;
	}

	/**
	 * The new event is linked to this monitoring but is not stored or added to any list here.
	 */
	public MonitoringEvent createMonitoringEvent() throws Exception{
		MonitoringEvent e=MonitoringEvent.createNew(getDBFactory());
		e.setMonitoring(this);
		return e;
	}
	
	public DBObjectList<MonitoringEvent> monitoringEvents() throws Exception{
		return MonitoringEvent.getAll(this);
	}
	
	public ArrayList<MonitoringEvent> monitoringEvents(long from, long till) throws Exception{
		return MonitoringEvent.getAll(this,from,till);
	}
	
	/**
	 * When type is 1001, each returned event gets setIsEWE(true) before the list is returned. Any
	 * other type returns the events unchanged. The two ordered variants below follow the same
	 * rule.
	 */
	public ArrayList<MonitoringEvent> monitoringEvents(int maxCount) throws Exception{
		ArrayList<MonitoringEvent> list=MonitoringEvent.getAll(this,maxCount);
		if(type==1001){
			for(MonitoringEvent e:list){
				e.setIsEWE(true);
			}
			return list;
		}
		else{
			return list;
		}
	}
	
	public ArrayList<MonitoringEvent> monitoringEventsOrderByTimeStamp(int maxCount) throws Exception{
		ArrayList<MonitoringEvent> list=MonitoringEvent.getAllOrderByTimeStamp(this,maxCount);
		if(type==1001){
			for(MonitoringEvent e:list){
				e.setIsEWE(true);
			}
			return list;
		}
		else{
			return list;
		}
	}
	
	public ArrayList<MonitoringEvent> monitoringEventsOrderByEventTime(int maxCount) throws Exception{
		ArrayList<MonitoringEvent> list=MonitoringEvent.getAllOrderByEventTime(this,maxCount);
		if(type==1001){
			for(MonitoringEvent e:list){
				e.setIsEWE(true);
			}
			return list;
		}
		else{
			return list;
		}
	}
	
	
	/**
	 * The row is built in memory only. createMonitorLPData collects such rows and stores them in
	 * batches.
	 */
	public MonitoringLP createMonitoringLP(final MonitoringObject monitoringObject,final int type,final long time,final double value) throws Exception{
		MonitoringLP e = new MonitoringLP (this, monitoringObject);
		e.setTimeStamp(time);
		e.setType(type);
		e.setValue(value);
		return e;
	}
	
	public DBObjectList<MonitoringLP> monitoringLPs() throws Exception{
		return MonitoringLP.getAll(this);
	}
	
	public DBObjectList<MonitoringLP> monitoringLPs(MonitoringObject monitoringObject) throws Exception{
		return MonitoringLP.getAll(this,monitoringObject);
	}
	

	public DBObjectList<MonitoringLP> deleteMonitoringLPs(MonitoringObject monitoringObject) throws Exception{
		return MonitoringLP.getAll(this,monitoringObject);
	}
	
	public ArrayList<MonitoringLP> monitoringLPs(MonitoringObject monitoringObject,int type) throws Exception{
		ArrayList<MonitoringLP> list = MonitoringLP.getAll(this, monitoringObject, type);
		return list;
	}
	

	public java.lang.String getFileName(){
		return fileName;
	}

	/**
	 * Only one trailing separator is stripped, and only after setNullOK has run; on a system using
	 * "/", "/data/" becomes "/data" and "/data//" becomes "/data/".
	 */
	public void setFileName(java.lang.String fileName){
		this.fileName=setNullOK(this.fileName,fileName);
		if (fileName!=null)
		if (fileName.endsWith(File.separator)){
			this.fileName=fileName.substring(0,fileName.length()-1);
		}
	}

	public java.lang.String getFirstEMail(){
		return firstEMail;
	}

	/**
	 * The address is trimmed before setNullOK compares it, so a change in surrounding blanks alone
	 * does not count as a new value.
	 */
	public void setFirstEMail(java.lang.String firstEMail){
		if (firstEMail!=null){
			firstEMail=firstEMail.trim();
		}
		this.firstEMail=setNullOK(this.firstEMail,firstEMail);
	}

	public java.lang.String getSecEMail(){
		return secEMail;
	}

	public void setSecEMail(java.lang.String secEMail){
		if (secEMail != null) {
			secEMail = secEMail.trim();
		}
		this.secEMail = setNullOK(this.secEMail, secEMail);
	}

	public String getMailTemplate() {
		return mailTemplate;
	}

	public void setMailTemplate(String mailTemplate) {
		this.mailTemplate = set(this.mailTemplate,mailTemplate);
	}

	public String getMailSubject() {
		return mailSubject;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubject = set(this.mailSubject,mailSubject);
	}

	public String getMailSubjectError() {
		return mailSubjectError;
	}

	public void setMailSubjectError(String mailSubjectError) {
		this.mailSubjectError = set(this.mailSubjectError,mailSubjectError);
	}

	public String getTextError() {
		return textError;
	}

	public void setTextError(String textError) {
		this.textError = set(this.textError,textError);
	}

	public String getTextOK() {
		return textOK;
	}

	public void setTextOK(String textOK) {
		this.textOK = set(this.textOK,textOK);
	}

	public int getRetryTime(){
		return retryTime;
	}

	public void setRetryTime(int retryTime){
		this.retryTime=set(this.retryTime,retryTime);
	}

	public long getSourceJobID(){
		return sourceJobID;
	}

	public void setSourceJobID(long sourceJobID){
		this.sourceJobID=set(this.sourceJobID,sourceJobID);
	}

	public int getType(){
		return type;
	}

	public void setType(int type){
		this.type=set(this.type,type);
	}

	public boolean useTimeRange(){
		return useTimeRange;
	}

	public void setUseTimeRange(boolean useTimeRange){
		this.useTimeRange=set(this.useTimeRange,useTimeRange);
	}
	
	public boolean isSeparetedMail() {
		return separetedMail;
	}

	public void setSeparetedMail(boolean separetedMail) {
		this.separetedMail = set(this.separetedMail,separetedMail);
	}

	@Override
	public String getMainTable() {
		return mainTable;
	}
	
	@Override
	public DBObject getNew() throws Exception {
		Monitoring monitoring=null;
		try {
			monitoring=new Monitoring(getDBFactory());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return monitoring;
	}
	
	
	/**
	 * Linear search that returns the first monitoring object whose name equals the argument
	 * exactly, or null when none matches.
	 */
	public MonitoringObject getMonitoringObject(String name) throws Exception{
		MonitoringObject monitoringObject=null;
		Iterator<MonitoringObject> it=monitoringObjects().iterator();
		while(it.hasNext() && monitoringObject==null){
			monitoringObject=it.next();
			if(!monitoringObject.getName().equals(name)){
				monitoringObject=null;
			}
		}
		return monitoringObject;
	}

	
	/**
	 * The existing rows are loaded first, so the new ObjectInfo is appended to the cached list
	 * that subList() hands to store.
	 */
	public ObjectInfo createObjectInfo() throws java.lang.Exception {
		if (objectInfoList == null){
			objectInfoList = ObjectInfo.getAll(this);
		}
		ObjectInfo a = new ObjectInfo(this);
		objectInfoList.add(a);
		return a;
	}
	
	public DBObjectList<ObjectInfo> objectInfos() throws java.lang.Exception{
		if(objectInfoList==null){
			return ObjectInfo.getAll(this);
		}
		else{
			return objectInfoList;
		}
	}
	
	@Override
	public void init(ResultSet rs) throws Exception{
		super.init(rs);
		type = rs.getInt("type");
		retryTime = rs.getInt("RetryTime");
		fileName = rs.getString("FileName");
		firstEMail = rs.getString("FirstEMail");
		secEMail = rs.getString("SecEMail");
		para = rs.getString("Para");
		sourceJobID=rs.getLong("SourceJobID");
		useTimeRange=rs.getBoolean("UseTimeRange");
		mailSubject=rs.getString("MailSubject");
		mailTemplate=rs.getString("MailTemplate");
		mailSubjectError=rs.getString("MailSubjectError");
		textError=rs.getString("TextError");
		textOK=rs.getString("TextOK");
		separetedMail=rs.getBoolean("separetedMail");
		initPara();
	}
	
	/**
	 * Worked example: "A=1;B;C=2" gets ";" appended; "A=1" is added, "B" is skipped because it has
	 * no "=", "C=2" is added, and the loop ends when indexOf returns -1. A null para leaves
	 * paraList untouched.
	 */
	public void initPara(){
		if(para!=null){
			paraList.clear();
			// The appended terminator lets the last entry be cut out by the same indexOf search as
			// the others.
			if(!para.endsWith(";")){
				para=para+";";
			}
			int index=0;
			int endIndex=0;
			endIndex=para.indexOf(";", index);
			String value=null;
			do{
				// Skips empty segments such as those produced by ";;".
				if(endIndex>index){
					value=para.substring(index, endIndex);
					// The "=" must come after at least one character, so entries with an empty
					// name like "=5" are dropped.
					if(value.indexOf("=")>0){
						paraList.add(new MonitoringPara(value));
					}
				}
				index=endIndex+1;
				endIndex=para.indexOf(";", index); 
			}while(endIndex>0);
		}
	}

	/**
	 * Rebuilds the text from paraList, writing each entry followed by ";", and stores the result
	 * back into para as a side effect. An empty list gives "".
	 */
	public String getPara(){
		para="";
		for(MonitoringPara p:paraList){
			para=para+p+";";
		}
		return para;
	}
	
	/**
	 * The name is matched case-insensitively and the first match wins. A missing name yields "".
	 */
	public String getPara(String name){
		String ret="";
		for(MonitoringPara p:paraList){
			if(p.getName().equalsIgnoreCase(name)){
				ret=p.getValue();
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Returns 0 when the name is absent.
	 */
	public double getParaDouble(String name){
		double ret=0;
		for(MonitoringPara p:paraList){
			if(p.getName().equalsIgnoreCase(name)){
				ret=p.getDoubleValue();
				break;
			}
		}
		return ret;
	}
	
	/**
	 * A missing name or an unparsable value both give 0; a parse failure is also printed to the
	 * console.
	 */
	public int getParaInt(String name){
		int ret=0;
		for(MonitoringPara p:paraList){
			if(p.getName().equalsIgnoreCase(name)){
				try {
					ret=p.getIntValue();
				} catch (Exception e) {
					e.printStackTrace();
					ret=0;
				}
				break;
			}
		}
		return ret;
	}
	
	public long getParaLong(String name){
		long ret=0;
		for(MonitoringPara p:paraList){
			if(p.getName().equalsIgnoreCase(name)){
				try {
					ret=p.getLongValue();
				} catch (Exception e) {
					e.printStackTrace();
					ret=0;
				}
				break;
			}
		}
		return ret;
	}
	
	
	/**
	 * Returns false when the name is absent.
	 */
	public boolean getParaBoolean(String name){
		boolean ret=false;
		for(MonitoringPara p:paraList){
			if(p.getName().equalsIgnoreCase(name)){
				ret=p.getBooleanValue();
				break;
			}
		}
		return ret;
	}

	/**
	 * An existing entry, found case-insensitively, keeps its stored name and only gets the new
	 * value. Otherwise "name=value" is appended. The record is marked dirty only when the rebuilt
	 * text differs from para as it was before the call.
	 */
	public void setPara(String name,String value){
		MonitoringPara m=null;
		String oldPara=para;
		for(MonitoringPara p:paraList){
			if(p.getName().equalsIgnoreCase(name)){
				m=p;
				break;
			}
		}
		if(m==null){
			m=new MonitoringPara(name+"="+value);
			paraList.add(m);
		}
		else{
			m.setValue(value);
		}
		if(!getPara().equals(oldPara)){
			this.setDirty(true);
		}
	}

	/**
	 * The value is written with Java's default double-to-text conversion, so 5 becomes "5.0".
	 */
	public void setPara(String name,double value){
		MonitoringPara m=null;
		String oldPara=para;
		for(MonitoringPara p:paraList){
			if(p.getName().equalsIgnoreCase(name)){
				m=p;
				break;
			}
		}
		if(m==null){
			m=new MonitoringPara(name+"="+value);
			paraList.add(m);
		}
		else{
			m.setValue(value+"");
		}
		if(!getPara().equals(oldPara)){
			this.setDirty(true);
		}
	}
	/**
	 * Same update-or-append and dirty rule as the String overload, with the long written as plain
	 * digits.
	 */
	public void setPara(String name,long value){
		MonitoringPara m=null;
		String oldPara=para;
		for(MonitoringPara p:paraList){
			if(p.getName().equalsIgnoreCase(name)){
				m=p;
				break;
			}
		}
		if(m==null){
			m=new MonitoringPara(name+"="+value);
			paraList.add(m);
		}
		else{
			m.setValue(value+"");
		}
		if(!getPara().equals(oldPara)){
			this.setDirty(true);
		}
	}
	
	/**
	 * Stores "true" or "false" in the same update-or-append way.
	 */
	public void setPara(String name,boolean value){
		MonitoringPara m=null;
		String oldPara=para;
		for(MonitoringPara p:paraList){
			if(p.getName().equalsIgnoreCase(name)){
				m=p;
				break;
			}
		}
		if(m==null){
			m=new MonitoringPara(name+"="+value);
			paraList.add(m);
		}
		else{
			m.setValue(value+"");
		}
		if(!getPara().equals(oldPara)){
			this.setDirty(true);
		}
	}

	/**
	 * The column order here must match the param indexes in insert(): nineteen columns for
	 * nineteen placeholders.
	 */
	static String insertStmnt="INSERT INTO "+mainTable +" ("+
			mainTable +"ID,Name,Description,TimeStamp"+
										",Type,DBUserID,RetryTime,"+
			"FileName,FirstEMail,SecEMail,Para,SourceJobID,UseTimeRange,MailSubject,MailTemplate,MailSubjectError,TextError,TextOK,separetedMail)"+
			" VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)";

	/**
	 * TimeStamp comes from getCurrentDate(), and Para comes from getPara(), so parameter edits not
	 * yet written to the field are included.
	 */
	public long insert() throws Exception{
		String stmnt=insertStmnt;
		Object[] param=new Object[19];
		param[0]=id;
		param[1]=name;
		param[2]=description;
		param[3]=getCurrentDate();
		
		param[4]=new Integer(type);
		
		param[5]=readID(owner,dbUserID);
		
		param[6]=new Integer(retryTime);
		param[7]=fileName;
		param[8]=firstEMail;
		param[9]=secEMail;
		param[10]=getPara();
		param[11]=sourceJobID;
		param[12]=useTimeRange;
		param[13]=mailSubject;
		param[14]=mailTemplate;
		param[15]=mailSubjectError;
		param[16]=textError;
		param[17]=textOK;
		param[18]=separetedMail;
		
		return executeInsert(stmnt,param);
	}

	/**
	 * There are eighteen SET columns, and the record id is bound last as the nineteenth parameter
	 * for the WHERE clause.
	 */
	static String updateStmnt="UPDATE "+ mainTable +
			" SET NAME=?,DESCRIPTION=?,TimeStamp=? "+
										",type=?,"+
			"DBUserID=?,RetryTime=?,FileName=?,FirstEMail=?,SecEMail=?," +
			"Para=?,SourceJobID=?,UseTimeRange=?,MailSubject=?,MailTemplate=?,MailSubjectError=?,TextError=?,TextOK=?,separetedMail=?"+
			" WHERE "+ mainTable +"ID=?";

	/**
	 * Indexes are shifted by one from insert() because the id moves to the last position.
	 * TimeStamp is always set to the current time.
	 */
	public int update() throws Exception{
		String stmnt=updateStmnt;
		Object[] param=new Object[19];
		
		param[0]=name;
		param[1]=description;
		param[2]=new Date(System.currentTimeMillis());
		param[3]=new Integer(type);
		
		param[4]=readID(owner,dbUserID);
		
		param[5]=new Integer(retryTime);
		param[6]=fileName;
		param[7]=firstEMail;
		param[8]=secEMail;
		param[9]=getPara();
		param[10]=sourceJobID;
		param[11]=useTimeRange;
		param[12]=mailSubject;
		param[13]=mailTemplate;
		
		param[14]=mailSubjectError;
		param[15]=textError;
		param[16]=textOK;
		param[17]=separetedMail;
		param[18]=id;
		
		return executeUpdate(stmnt,param);
	}

	


	/**
	 * The schema-qualified select is ordered by name, and the new instance is passed to the
	 * factory as the row template.
	 */
	public static DBObjectList<Monitoring> getAll(final DBFactory factory) throws Exception{
		String stmnt= "SELECT * FROM " + factory.getSchema()
		+ "." + mainTable+" order by name";
		Object[] param = new Object[0];
		return factory.getSelect(Monitoring.class,new Monitoring(factory), stmnt,param);
	}
	
	public static DBObjectList<Monitoring> getAll(final DBFactory factory,int type) throws Exception{
		String stmnt = "SELECT * FROM " + factory.getSchema()
		+ "." + mainTable+" where type=? order by name";
		Object[] param = new Object[1];
		param[0]=new Integer(type);
		return factory.getSelect(Monitoring.class, new Monitoring(factory), stmnt,param);
	}

	/**
	 * Returns whatever getSelectObject yields for the primary key MonitoringID.
	 */
	public static Monitoring get(final DBFactory factory,final long pId) throws Exception{
		String stmntGet= "SELECT * FROM " + factory.getSchema()
				+ "." + mainTable+" WHERE MonitoringID=?";
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		Monitoring a = (Monitoring) factory.getSelectObject(new Monitoring(factory), stmntGet,param);
		return a;
	}
	
	/**
	 * Because the match uses LIKE, "%" and "_" in name act as SQL wildcards.
	 */
	public static Monitoring find(final DBFactory factory, final String name) throws Exception{
		String stmntGet= "SELECT * FROM " + factory.getSchema()
				+ "." + mainTable+" WHERE name like ?";
		Object[] param = new Object[1];
		param[0] = name;
		return (Monitoring) factory.getSelectObject(new Monitoring(factory), stmntGet,param);
	}


	/**
	 * The new object goes into the cached list, so it is stored through subList() along with this
	 * record.
	 */
	public MonitoringObject createMonitoringObject() throws java.lang.Exception {
		MonitoringObject a = new MonitoringObject(this);
		monitoringObjects().add(a);
		return a;
	}

	/**
	 * An existing object is matched by equals on its channel, and objects without a channel are
	 * skipped. A new one is bound to the channel and added to the cached list, but it is not
	 * stored here.
	 */
	public MonitoringObject getOrCreateMonitoringObject(Channel channel) throws Exception{
		MonitoringObject a = null;
		for(MonitoringObject o:monitoringObjects()){
			if(o.getChannel()!=null){
				if(o.getChannel().equals(channel)){
					a=o;
					break;
				}
			}			
		}
		if(a==null){
			a = new MonitoringObject(this);
			a.setDBObject(channel);
			monitoringObjects().add(a);
		}
		return a;
	}

	
	public boolean containsMonitoringObject(MonitoringObject monitoringObject) throws java.lang.Exception {
		boolean ret = false;
		Iterator<MonitoringObject> it = monitoringObjects().iterator();
		MonitoringObject d=null;
		while (it.hasNext()&&!ret) {
			d=it.next();
			if (d.equals(monitoringObject)) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Compares the referenced DBObject of each monitoring object with equals and ignores objects
	 * that reference nothing.
	 */
	public boolean containsMonitoringObject(DBObject dbObject) throws java.lang.Exception {
		boolean ret = false;
		Iterator it = monitoringObjects().iterator();
		MonitoringObject d=null;
		while (it.hasNext()&&!ret) {
			d=(MonitoringObject)it.next();
			if (d.getDBObject()!=null && d.getDBObject().equals(dbObject)) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Returns the largest sort number among the monitoring objects, or 0 when the list is empty or
	 * every sort number is 0 or less.
	 */
	public int getLastSortNoMotoringObject() throws java.lang.Exception {
		int ret = 0;
		Iterator<MonitoringObject> it = monitoringObjects().iterator();
		MonitoringObject d=null;
		while (it.hasNext()) {
			d=it.next();
			if(d.getSortNo()>ret){
				ret=d.getSortNo();
			}
		}
		return ret;
	}



	/**
	 * Replaces the cache unconditionally, so any unsaved objects in the old list are no longer
	 * reachable through this record.
	 */
	public DBObjectList<MonitoringObject> monitoringObjectsReload() throws java.lang.Exception{
		monitoringObjectList = MonitoringObject.getAll(this);
		return monitoringObjectList;
	}
	
	public DBObjectList<MonitoringObject> monitoringObjects() throws java.lang.Exception{
		if(monitoringObjectList == null){
			monitoringObjectList = MonitoringObject.getAll(this);
		}
		return monitoringObjectList;
	}
	
		
	/**
	 * The database is queried directly, not the cache, so unsaved new objects are not removed. The
	 * remove methods below follow the same pattern with their own type ID.
	 */
	public void removeAllChannelMonitoringObjects() throws java.lang.Exception{
		DBObjectList<MonitoringObject> list = new DBObjectList<MonitoringObject>();
		for(MonitoringObject o:MonitoringObject.getAll(this)){
			if(o.getObjectTypeID()==3){
				list.add(o);
			}
		}
		list.removeAll();
		// Forces monitoringObjects() to reload, so the removed objects no longer appear.
		monitoringObjectList = null;
	}
	
	public void removeAllMeasurePosMonitoringObjects() throws java.lang.Exception{
		DBObjectList<MonitoringObject> list = new DBObjectList<MonitoringObject>();
		for(MonitoringObject o:MonitoringObject.getAll(this)){
			if(o.getObjectTypeID()==6){
				list.add(o);
			}
		}
		list.removeAll();
		monitoringObjectList = null;
	}
	
	public void removeAllStructureDataSourceMonitoringObjects() throws java.lang.Exception{
		DBObjectList<MonitoringObject> list = new DBObjectList<MonitoringObject>();
		for(MonitoringObject o:MonitoringObject.getAll(this)){
			if(o.getObjectTypeID()==59){
				list.add(o);
			}
		}
		list.removeAll();
		monitoringObjectList = null;
	}

	
	

	public MonitoringObject get(DBObject object) throws java.lang.Exception{
		return MonitoringObject.get(this,object);
	}

	/**
	 * Monitoring objects whose referenced object resolves to null are marked for deletion and
	 * removed from the database before returning. The result holds the referenced objects in list
	 * order.
	 */
	public ArrayList<DBObject> userObjects() throws Exception{
		ArrayList<DBObject> userObjectList = new ArrayList<DBObject>();
		MonitoringObject monitoringObject=null;
		Iterator<MonitoringObject> it=monitoringObjects().iterator();
		DBObject o=null;
		DBObjectList<DBObject> toDelete=new DBObjectList<DBObject>();
		while(it.hasNext()){
			monitoringObject=it.next();
			o=monitoringObject.getDBObject();
			if(o!=null){
				userObjectList.add(o);
			}
			else{
				monitoringObject.deleteOnStore();
				toDelete.add(monitoringObject);
			}
		}
		toDelete.store();	
		return userObjectList;
	}
	
	@Override
	public DBObjectList<DBObject> subList(){
		subList=new DBObjectList<DBObject>();
		subList.addSub(monitoringObjectList);
		subList.addSub(objectInfoList);
		subList.addSub(timeRangeList);
		return subList;
	}
	

	/**
	 * The dirty check happens before super.store(), and when the record has changes the system
	 * parameter JOBS_CHANGED is set to true.
	 */
	public void store() throws java.lang.Exception{
		if(isDirty()){
			SysPara.setValue(getDBFactory(),"JOBS_CHANGED",true);
		}
		super.store();
	}

	/**
	 * Example: called on 15 March at 10:00, till is 15 March 00:00 and from is 1 January 00:00,
	 * because subtracting two months gives 15 January and the day is then set to 1.
	 */
	public void createMonitorLPData()throws Exception{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY,0);
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.SECOND,0);
		c.set(Calendar.MILLISECOND,0);
		long till = c.getTimeInMillis();
		c.add(Calendar.MONTH,-2);
		c.set(Calendar.DATE,1);
		c.set(Calendar.HOUR_OF_DAY,0);
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.SECOND,0);
		c.set(Calendar.MILLISECOND,0);
		long from=c.getTimeInMillis();
		createMonitorLPData(null,from,till);
	}
	
	/**
	 * All existing LP rows of this monitoring are deleted first. Each monitored object that
	 * implements TimeValueInterface is read day by day over the calendar's day list and grouped
	 * per day type into a DayMap. One MonitoringLP per resulting value is stored, in one batch per
	 * day type.
	 */
	public void createMonitorLPData(WorkListener listener,long from,long till)throws Exception{
		ArrayList<FromTill> fromTillList=getDBFactory().getDefaultDBCalendar().createDayList(from,till);
		
		ArrayList<MonitoringObject> list=monitoringObjects();
		int max=list.size();
		int count=0;
		
		// max counts every monitoring object, but count only increases for objects that provide
		// time values, so the count can end below max.
		if(listener!=null){
			listener.doWork("REMOVE",this,max,count);
		}
		MonitoringLP.delete(this);
		HashMap<Integer,DayMap> map=new HashMap<Integer,DayMap>();
		DayMap dayMap=null;
		TimeValueInterface object=null;
		for(MonitoringObject monitoringObject:monitoringObjects()){
			if(monitoringObject.getDBObject() instanceof TimeValueInterface ){
				object=(TimeValueInterface )monitoringObject.getDBObject();
				count++;
				// The map is cleared per object so that day maps never mix values from different
				// objects.
				map.clear();
				if(listener!=null){
					listener.doWork("CREATE",monitoringObject,max,count);
				}
				ArrayList<TimeValue> valueList=null;
				for(FromTill ft:fromTillList){
					dayMap=map.get(ft.getType());
					if(dayMap==null){
						dayMap=new DayMap(ft.getType());
						map.put(ft.getType(), dayMap);
					}
					// Corrected values are used, and every day of the same type feeds the same
					// DayMap.
					valueList=object.timeValues(ft.getFrom(), ft.getTill());
					for(TimeValue tv:valueList){
						dayMap.addValue(tv.getTime(),tv.getCorrectedValue());
					}
				}
				DBObjectList<DBObject> monitoringLPList = new DBObjectList<DBObject>();
				MonitoringLP monitoringLP=null;
				for(int type:map.keySet()){
					dayMap=map.get(type);
					// The batch list is reused and cleared per day type, so each storeList call
					// writes only that type's rows.
					monitoringLPList.clear();
					for(TimeValue t:dayMap.list()){
						monitoringLP=createMonitoringLP(monitoringObject,type,t.getTime(),t.getValue());
						try{
							monitoringLPList.add(monitoringLP);
						}
						catch(Exception e){
							Debug.println(""+object+"-> "+t);
						}
					}
					getDBFactory().storeList(monitoringLPList);
				}
			}
		}
		if(listener!=null){
			listener.doWorkReady();
		}
	}
	
	/**
	 * Returns the referenced objects that provide time values and skips all others.
	 */
	public ArrayList<TimeValueInterface> timeValueObjects() throws Exception{
		ArrayList<TimeValueInterface> list = new ArrayList<TimeValueInterface>();
		for(MonitoringObject o:monitoringObjects()){
			if(o.getDBObject() instanceof TimeValueInterface ){
				list.add((TimeValueInterface)o.getDBObject());
			}
		}
		return list;	
	}
	
	/**
	 * The log is only created here, not stored.
	 */
	public MailLog createMailLog() throws Exception{
		MailLog mailLog=new MailLog(this);
		return mailLog;
	}
	
	public DBObjectList<MailLog> mailLogs(long from,long till) throws Exception{
		return MailLog.getAll(this,from,till);
	}
	
	/**
	 * timeRanges() runs before the add, so the defaults may be created first.
	 */
	public TimeRange createTimeRange() throws java.lang.Exception {
		TimeRange a = new TimeRange(this);
		timeRanges().add(a);
		return a;
	}
	
	public boolean containsTimeRanges(TimeRange timeRange) throws java.lang.Exception {
		boolean ret = false;
		for(TimeRange d:timeRanges()){
			if (d.equals(timeRange)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	public DBObjectList<TimeRange> timeRanges() throws java.lang.Exception{
		if(timeRangeList == null){
			// The field is assigned before createDefaultTimeRanges runs because that method adds
			// through createTimeRange, which calls timeRanges(). That call then finds the non-null
			// list instead of reloading it.
			timeRangeList = TimeRange.getAll(this);
			if(timeRangeList.size()==0){
				createDefaultTimeRanges();
			}
			sortByDayType(timeRangeList);
		}
		return timeRangeList;
	}
	
	/**
	 * Orders ranges ascending by day type and sorts the passed list in place.
	 */
	public static synchronized void sortByDayType(ArrayList<TimeRange> list){
		Comparator<TimeRange> myComparator= new Comparator<TimeRange>() {
		    public int compare(TimeRange o1, TimeRange o2) {
		        return o1.getDayType()-o2.getDayType();
		    }
		};
		Collections.sort(list,myComparator);
	}
	
	/**
	 * Returns the first range with that day type, or null if none exists.
	 */
	public TimeRange getTimeRange(int dayType) throws Exception{
		TimeRange ret=null;
		for(TimeRange timeRange:timeRanges()){
			if(timeRange.getDayType()==dayType){
				ret=timeRange;
				break;
			}
		}
		return ret;
	}
	

	public TimeRange getTimeRange(Calendar c) throws Exception{
		TimeRange timeRange=getTimeRange(c.get(Calendar.DAY_OF_WEEK));
		DBCalendarDay dbday=getDBFactory().getDefaultDBCalendar().getDBCalendarDay(c);
		if(dbday!=null){
			// calendar days of type 4 use the Sunday time range
			if(dbday.getType()==4){
				if(timeRange.getDayType()!=Calendar.SUNDAY){
					timeRange=getTimeRange(Calendar.SUNDAY);
				}
			}
		}
		return timeRange;
	}
	
	/**
	 * Stepping the calendar one day per pass gives seven consecutive weekdays. Each range is named
	 * after its weekday in the default locale, set active, and given 0 to 0 hours, which isActive
	 * treats as the whole day.
	 */
	private void createDefaultTimeRanges() throws Exception{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_WEEK,0);
		TimeRange timeRange=null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEEEEEEEE");
		simpleDateFormat.setCalendar(c);
		
		for(int i=0;i<7;i++){
			timeRange=createTimeRange();
			timeRange.setDayType(c.get(Calendar.DAY_OF_WEEK));
			timeRange.setName(simpleDateFormat.format(c.getTime()));
			timeRange.setActive(true);
			timeRange.setFromHour(0);
			timeRange.setTillHour(0);
			c.add(Calendar.DAY_OF_WEEK,1);
		}
	}
	

	public boolean isActive() throws Exception{
		if(useTimeRange()){
			return isActive(System.currentTimeMillis());
		}
		else{
			return true;
		}
	}
	
	/**
	 * The chosen day's own range is checked first, including the calendar-day override. If it does
	 * not match, the previous weekday's overnight range is checked for a carry-over into this
	 * morning.
	 */
	public boolean isActive(long time)throws Exception{
		if(!useTimeRange()) return true;
		boolean ret=false;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int hour=c.get(Calendar.HOUR_OF_DAY);
		int minute=c.get(Calendar.MINUTE);
		TimeRange timeRange=getTimeRange(c);
		if(timeRange.isActive()){
			// A 0 to 0 hour range means active all day.
			if(timeRange.getFromHour()==0 && timeRange.getTillHour()==0){
				ret=true;
			}
			else if(timeRange.getFromHour()<=timeRange.getTillHour()){ //if from <= till
				if(timeRange.getFromHour()<=hour && timeRange.getTillHour()>hour){
					if(timeRange.getFromHour()==hour){
						if(timeRange.getFromMinute()<=minute){
							ret=true;
						}
					}
					else{
						ret=true;
					}
				}
				else if(timeRange.getFromHour()<=hour && timeRange.getTillHour()==hour){
					if(timeRange.getTillMinute()>minute){
						ret=true;
					}
				}
			}
			else{ //if till < from
				if(hour>timeRange.getFromHour()){
					ret=true;
				}
				else if(hour==timeRange.getFromHour() && minute>=timeRange.getFromMinute()){
					ret=true;
				}
				else if(hour<timeRange.getTillHour()){
					ret=true;
				}
				else if(hour==timeRange.getTillHour() && minute<timeRange.getTillMinute()){
					ret=true;
				}
			}
		}
		// The previous day is looked up by weekday only, so calendar-day overrides are not applied
		// to it. At its till hour, minutes up to and including the till minute count as active.
		if(!ret){
			c.add(Calendar.DAY_OF_YEAR,-1);
			TimeRange timeRangeBefore=getTimeRange(c.get(Calendar.DAY_OF_WEEK));
			if(timeRangeBefore.isActive()){
				if(timeRangeBefore.getFromHour()>timeRangeBefore.getTillHour()){
					if(hour<timeRangeBefore.getTillHour()){
						ret=true;
					}
					else if(hour==timeRangeBefore.getTillHour() && minute<=timeRangeBefore.getTillMinute()){
						ret=true;
					}
				}
			}
		}
		return ret;
	}


	
	/**
	 * Splits the interval into the pieces during which the monitoring is active. Example with
	 * 08:00 to 17:00 every day, from Monday 12:00 till Tuesday 10:00: Monday gives 12:00 to 17:00
	 * after clamping, Tuesday gives 08:00 to 10:00, and myTill then equals till, which ends the
	 * loop.
	 */
	public ArrayList<TimePart> timeParts(long from,long till){
		ArrayList<TimePart> list = new ArrayList<TimePart>();
		
		Calendar c = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		
		c.setTimeInMillis(from);
		
		TimePart part=null;
		
		long myFrom=0;
		long myTill=0;
		if(useTimeRange()){
			try {
				TimeRange timeRange = null;
				int fromHour = 0;
				int tillHour = 0;
				int fromMinute = 0;
				int tillMinute = 0;
				
				// myTill starts at 0 and moves to each active day's window end, or to the next
				// midnight on an inactive day.
				while (myTill < till) {
					// Only the date of c matters for the lookup; the time of day left from the
					// previous pass does not.
					timeRange = getTimeRange(c);
					if (timeRange.isActive()) {
						fromHour = timeRange.getFromHour();
						tillHour = timeRange.getTillHour();
						fromMinute = timeRange.getFromMinute();
						tillMinute = timeRange.getTillMinute();

						c.set(Calendar.HOUR_OF_DAY,fromHour);
						c.set(Calendar.MINUTE,fromMinute);
						c.set(Calendar.SECOND,0);
						c.set(Calendar.MILLISECOND,0);
						myFrom=c.getTimeInMillis();
						// The start is clamped to the interval, so the first day's part never
						// begins before from.
						if(myFrom<from){
							myFrom=from;
						}
						// This branch handles a start strictly before the end. Overnight windows
						// and equal times, including 0:00 to 0:00, go to the two-part branch,
						// where for 0:00 the first part spans the whole day.
						if(fromHour<=tillHour && (fromHour!=tillHour || fromMinute<tillMinute)){
							c.set(Calendar.HOUR_OF_DAY,tillHour);
							c.set(Calendar.MINUTE,tillMinute);
							c.set(Calendar.SECOND,0);
							c.set(Calendar.MILLISECOND,0);
							myTill=c.getTimeInMillis();
							if(myTill>till){
								myTill=till;
							}
							if(myFrom<till && myFrom>=from){
								part=new TimePart(myFrom,myTill);
								list.add(part);
							}
						}
						else{
							//first part
							c2.setTime(c.getTime());
							// The evening part runs from the start time up to the next midnight,
							// clamped to till.
							c2.add(Calendar.DAY_OF_YEAR,1);
							c2.set(Calendar.HOUR_OF_DAY,0);
							c2.set(Calendar.MINUTE,0);
							myTill=c2.getTimeInMillis();
							if(myTill>till){
								myTill=till;
							}
							if(myFrom<till && myFrom>=from){
								part=new TimePart(myFrom,myTill);
								list.add(part);
							}
							//second part
							c2.setTime(c.getTime());
							// The morning part runs from this day's midnight to the till time. It
							// is added only when that midnight lies inside the interval, so on the
							// first day it is left out when from is later than midnight.
							c2.set(Calendar.HOUR_OF_DAY,tillHour);
							c2.set(Calendar.MINUTE,tillMinute);
							c2.set(Calendar.SECOND,0);
							c2.set(Calendar.MILLISECOND,0);
							myTill=c2.getTimeInMillis();
							if(myTill>till){
								myTill=till;
							}
							c2.setTime(c.getTime());
							c2.set(Calendar.HOUR_OF_DAY,0);
							c2.set(Calendar.MINUTE,0);
							myFrom=c2.getTimeInMillis();
							if(myFrom<till && myFrom>=from){
								part=new TimePart(myFrom,myTill);
								list.add(part);
							}
						}
					}
					else{
						// On an inactive day no part is added; myTill jumps to the next midnight
						// so that the loop still advances and stops once it passes till.
						c2.setTime(c.getTime());
						c2.add(Calendar.DAY_OF_YEAR,1);
						c2.set(Calendar.HOUR_OF_DAY,0);
						c2.set(Calendar.MINUTE,0);
						c2.set(Calendar.SECOND,0);
						c2.set(Calendar.MILLISECOND,0);
						myTill=c2.getTimeInMillis();
					}
					// Moves to the next day while keeping whatever time of day was last set on c.
					c.add(Calendar.DAY_OF_YEAR,1);
				}
			} catch (Exception e) {
				// A failure in the range lookup, including a null range for a weekday, ends the
				// loop. The parts collected so far are kept.
				e.printStackTrace();
			}
		}
		else{
			part=new TimePart(from,till);
			list.add(part);
		}
		// After sorting, the list is walked from the end. If a later part starts at or before the
		// current part's end and ends after it, the current part takes over that end and the later
		// part at i+1 is removed. Example: 08 to 12 and 11 to 14 become 08 to 14.
		TimePart last=null;
		TimePart current=null;
		sortByTime(list);
		for(int i=list.size()-1;i>=0;i--){
			current=list.get(i);
			//merge overlapping parts
			if(last!=null){
				if(last.getFrom()<=current.getTill() && current.getTill()<last.getTill()){
					current.setTill(last.getTill());
					list.remove(i+1);
				}
			}
			last=current;
		}
		return list;
	}
	
	/**
	 * Start times are compared at one-second resolution, so starts less than a second apart count
	 * as equal.
	 */
	public static synchronized void sortByTime(ArrayList<TimePart> list){
		Comparator<TimePart> myComparator= new Comparator<TimePart>() {
		    public int compare(TimePart o1, TimePart o2) {
		    	int result=0;
		        result=(int)((o1.getFrom()-o2.getFrom())/1000l);
		        return result;
		    }
		};
		Collections.sort(list,myComparator);
	}
	
	/**
	 * Scans up to seven days starting today for the first active weekday range and returns that
	 * day at its from hour with minute 0. Seconds come from the current time, and the result can
	 * lie earlier today. Returns 0 when no range is active.
	 */
	public long getFirstActiveTime() throws Exception{
		long ret=0;
		Calendar c=Calendar.getInstance();
		int day=c.get(Calendar.DAY_OF_WEEK);
		TimeRange timeRange=getTimeRange(day);
		int x=0;
		do{
			if(timeRange.isActive()){
				c.set(Calendar.HOUR_OF_DAY,timeRange.getFromHour());
				c.set(Calendar.MINUTE,0);
				ret=c.getTimeInMillis();
			}
			if(ret==0){
				c.add(Calendar.DAY_OF_YEAR,1);
				day=c.get(Calendar.DAY_OF_WEEK);
				timeRange=getTimeRange(day);
			}
			x++;
		}while(x<7 && ret==0);
		return ret;
	}
	
	/**
	 * If the day's range is active, the result is that day at the from time. Otherwise, when the
	 * previous weekday's range runs overnight (from hour after till hour), the result is the given
	 * day at that range's till time. In every other case it is 0; seconds are kept from time.
	 */
	public long getStartActive(long time)throws Exception{
		long ret=0;
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(time);
		int day=c.get(Calendar.DAY_OF_WEEK);
		TimeRange timeRange=getTimeRange(day);
		if(timeRange.isActive()){
			c.set(Calendar.HOUR_OF_DAY,timeRange.getFromHour());
			c.set(Calendar.MINUTE,timeRange.getFromMinute());
			ret=c.getTimeInMillis();
		}
		else{
			c.add(Calendar.DAY_OF_YEAR,-1);
			day=c.get(Calendar.DAY_OF_WEEK);
			timeRange=getTimeRange(day);
			if(timeRange.getFromHour()>timeRange.getTillHour()){
				c.add(Calendar.DAY_OF_YEAR,1);
				c.set(Calendar.HOUR_OF_DAY,timeRange.getTillHour());
				c.set(Calendar.MINUTE,timeRange.getTillMinute());
				ret=c.getTimeInMillis();
			}
		}
		return ret;
	}
	
	/**
	 * The base class copies the inherited fields. Reflection then copies this class's own
	 * non-static fields whose values are strings, boxed numbers, Boolean, BigDecimal or byte[];
	 * Field.get boxes primitives, so int, long and boolean fields are included. Child lists and
	 * parent are not copied.
	 */
	public Monitoring copy(DBFactory targetFactory) throws Exception {
		Monitoring ret = new Monitoring(targetFactory);
		super.copy(ret,targetFactory);
		// eigene Felder setzen
		Field [] f= Monitoring.class.getDeclaredFields();
		Object object=null;
		for(int i=0;i< f.length;i++){
			if(!Modifier.isStatic(f[i].getModifiers())){
				object=f[i].get(this);
				if(object instanceof String || object instanceof Integer
						|| object instanceof Long || object instanceof Boolean
						|| object instanceof BigDecimal || object instanceof Double
						|| object instanceof Float ||  object instanceof byte[]){
					f[i].set(ret,object);
				}
			}
		}
		// para is rebuilt from this record's list and parsed into the copy's own paraList, so the
		// two records do not share MonitoringPara entries.
		ret.para=getPara();
		ret.initPara();
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}
	
	public Job getJob() throws Exception{
		return Job.get(getDBFactory(),this);
	}
	
	/**
	 * Reads the same lowercase keys that getJSON writes. If any read fails, the error is printed
	 * and the fields set before the failure are kept; initPara is then skipped as well.
	 */
	public void init(JSONObject j){
		try{
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
			dbUserID=j.getLongNull("dbuserid");
			type = j.getIntNull("type");
			retryTime = j.getIntNull("retrytime");
			fileName = j.getStringNull("filename");
			firstEMail = j.getStringNull("firstemail");
			secEMail = j.getStringNull("secemail");
			para = j.getStringNull("para");
			sourceJobID=j.getLongNull("sourcejobid");
			useTimeRange=j.getBooleanNull("usetimerange");
			mailSubject=j.getStringNull("mailsubject");
			mailSubjectError=j.getStringNull("mailsubjecterror");
			textError=j.getStringNull("texterror");
			textOK=j.getStringNull("textok");
			mailTemplate=j.getStringNull("mailtemplate");
			separetedMail=j.getBooleanNull("separetedmail");
			initPara();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public JSONObject getJSON(){
		JSONObject j = new JSONObject();
		try{
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name",getName());
			j.putNull("description",getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			j.put("dbuserid", readID(owner,dbUserID));
			j.put("type", getType());
			j.put("retrytime", getRetryTime());
			j.putNull("filename", getFileName());
			j.putNull("firstemail", getFirstEMail());
			j.putNull("secemail", getSecEMail());
			j.putNull("para", getPara());
			j.put("sourcejobid", getSourceJobID());
			j.put("usetimerange", useTimeRange);
			j.putNull("mailsubject",getMailSubject());
			j.putNull("mailsubjecterror",getMailSubjectError());
			j.putNull("texterror",getTextError());
			j.putNull("textok",getTextOK());
			j.putNull("mailtemplate",getMailTemplate());
			j.put("separetedmail",isSeparetedMail());
		} catch(Exception e){
			e.printStackTrace();
		}
		return j;
	}

}
