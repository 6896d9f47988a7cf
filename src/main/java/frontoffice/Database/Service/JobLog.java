/*
 * Persists per-job log records in the joblog table, each with a type code, message, user, connect
 * time and byte count. Instances are filled from a ResultSet or from JSON by init, and written
 * back by insert or update through positional parameter arrays whose order must match the static
 * SQL strings. Static queries read a job's entries in bulk, filtered on JobID and, in some
 * variants, on an inclusive timestamp range. The owning Job and DBUser are held both as IDs and as
 * lazily loaded objects, and the statements pass both to readID. Static helpers also sum connect
 * time and bytes over a range, find the oldest entry and purge old rows across all jobs.
 */
package frontoffice.Database.Service;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * class stores the JobLog entries for each Job. Creates JobLog
 * entry. It has additional informations on the Job
 * that was started, for example the connect time and the transferred bytes.
 */

public class JobLog extends DBObject  {
	
	static final long serialVersionUID = 7724467061982452354L;
			
	/**
	 * Type codes stored in the Type column and matched by getAll(job, type, from, till); the
	 * values are not contiguous, so treat them as distinct codes, not a range.
	 */
	public final static	 int ERROR						= 1;
	public final static	 int JOB_START				    = 2;
	public final static	 int JOB_END				    = 3;

    public final static  int JOB_DIAL_NOCARRIER         = 11;
    public final static  int JOB_DIAL_NOANSWER          = 12;
    public final static  int JOB_DIAL_BLACKLISTED       = 13;
    public final static  int JOB_DIAL_NODIALTONE        = 24;
    
    public final static  int JOB_DIAL_INIT_1_FAILED     = 14;
    public final static  int JOB_DIAL_INIT_2_FAILED     = 15;
    public final static  int JOB_DIAL_INIT_3_FAILED     = 16;
    
    public final static  int JOB_DIAL_BUSY              = 17;

    /**
     * Byte count for the entry; 0 until set or loaded, written to TransferredBytes and summed by
     * getTransferredBytes.
     */
    long transferredBytes = 0;
        
    /**
     * Static, so every JobLog shares one generator, built from the factory of the first instance
     * that asks for it; an instance of another factory gets that factory's generator.
     */
    protected static DBKeyGenerator keyGenerator = null;
	
	/**
	 * Key of the owning job; the Job constructor sets it from the job, and getJob uses it to load
	 * iJob while iJob is still null.
	 */
	protected long jobID    	= 0;
    protected Job iJob      	= null;
    
	int type                    = 0;
    String message     			= null;

	/**
	 * Key of the user; 0 means none chosen, which getDBUser turns into 1 on its first call.
	 */
	protected long dbUserID  	= 0;
    DBUser iDBUser      		= null;

    long connectTime            = 0;
     
    /**
     * Public and not final, but insertStmnt and updateStmnt copy its value once when the class
     * loads, while the query methods read it on each call.
     */
    public static String mainTable = "joblog";
    
    public JobLog(DBFactory factory) 	throws Exception {
        super(factory);
    }
    
    /**
     * Binds the entry to the job's factory and records the job's ID, so the entry is tied to that
     * job from the start.
     */
    public JobLog(Job job) 	throws Exception {
		super(job.getDBFactory());
		iJob     			= job;
		jobID 	 			= readID(iJob);
    }
         
    /**
     * The first call creates the shared generator from this instance's factory and main table;
     * every call then asks it for the generator of this instance's factory.
     */
    public DBKeyGenerator getKeyGenerator() {
        if(keyGenerator == null)
            keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
        return (keyGenerator.forFactory(getDBFactory()));
    }
    /**
     * Type tag 32 identifies a JobLog; getJSON writes the same number under dbobjecttype.
     */
    public int getObjectType() {
        return 32;
    }
    
    /**
     * Loads the job from jobID on first use; if the load throws, the trace is printed and null is
     * returned, and the next call tries again because iJob stays null.
     */
    public Job getJob() {
    	if(iJob == null) {
    		try {
    			iJob = Job.get(getDBFactory(), jobID);
    		}
    		catch (Exception e) {e.printStackTrace();}
    	}
    	return (iJob);
    }
    
    /**
     * Stores the user and takes its ID at once, so the object and dbUserID agree.
     */
    public void setDBUser(DBUser dbUser) {
        iDBUser = set(iDBUser, dbUser);
    	dbUserID = readID(iDBUser);
    }
    /**
     * With no user chosen (dbUserID 0), falls back to the user with ID 1 and keeps that ID in
     * dbUserID, so a later insert or update writes 1. Load failures are printed and yield null.
     */
    public DBUser getDBUser() {
		if(iDBUser == null) {
			try {
			 	if(dbUserID != 0)
			    	iDBUser = DBUser.get(getDBFactory(), dbUserID);
			   	else {
			   		dbUserID = 1;
			    	iDBUser = DBUser.get(getDBFactory(), dbUserID);
			   	}
		  	}
		  	catch (Exception ex) {ex.printStackTrace();}
	  	}
  		return (iDBUser);
    }
      
    public int getType() { return (type); }
    public void setType(int type) {
        this.type = set(this.type, type);
	}
   
    public long getConnectTime() { return (connectTime); }
    public void setConnectTime(long connectTime) {
        this.connectTime = set(this.connectTime, connectTime);
	}
	
	public long getTransferredBytes() { return (transferredBytes); }
    public void setTransferredBytes(long transferredBytes) {
        this.transferredBytes = set(this.transferredBytes, transferredBytes);
	}
	
    
    public String getMessage() { return (message); }
	/**
	 * Uses setNullOK, so the message may be cleared to null, unlike the other setters.
	 */
	public void setMessage(String message) {
        this.message = setNullOK(this.message, message);
	}
    
	
    // implemented methods from DBObject class

    public String getMainTable() {
        return (mainTable);
    }
    
    /**
     * Returns an empty instance tied to the same job when one is held, else to the same factory;
     * SQLException and DBException are printed and give null, while other exceptions propagate.
     */
    public DBObject getNew() throws Exception {
        JobLog jobLog = null;
    	try {
    		if(iJob != null)
                jobLog 	= new JobLog(iJob);
            else
                jobLog   = new JobLog(getDBFactory());
         }
         catch (SQLException e) {e.printStackTrace();}
         catch (DBException e) {e.printStackTrace();}
         return (jobLog);
    }
    
    /**
     * Column names must match the table; JDBC getLong and getInt give 0 for SQL NULL, so a null
     * ConnectTime or TransferredBytes reads as 0, while a null Message stays null.
     */
    public void init(ResultSet rs) throws Exception {

    	super.init(rs);
    	jobID 				= rs.getLong("JobID");
	    type 				= rs.getInt("Type");
        message 			= rs.getString("Message");
	    dbUserID 			= rs.getLong("DBUserID");
	    connectTime 		= rs.getLong("ConnectTime");
        transferredBytes    = rs.getLong("transferredBytes");
    }

     /**
      * Ten placeholders in column order; insert and getInsertPara fill them in the same order.
      * Unlike the queries, the table name has no schema prefix.
      */
     static String insertStmnt = "INSERT INTO "+mainTable+" ("+mainTable+"ID,Name,Description,TimeStamp" 
        +",JobID,Type,Message,DBUserID,ConnectTime,TransferredBytes)"
         +" VALUES (?,?,?,?,?, ?,?,?,?,?)";

    /**
     * The TimeStamp written is the current date from getCurrentDate, not the timeStamp field; the
     * job and user keys come from readID, given both the loaded object and the stored ID.
     */
    public long insert() throws Exception {
        String stmnt = insertStmnt;
        
        Object[] param 		= new Object[10];
	    param[0] 	= id;
        param[1] 	= name;
        param[2] 	= description;
        param[3] 	= getCurrentDate();
        param[4] 	= readID(iJob,jobID);
        param[5] 	= new Integer(type);
        param[6] 	= message;
        param[7] 	= readID(iDBUser,dbUserID);
        param[8] 	= connectTime;
        param[9]    = transferredBytes;

        return executeInsert(stmnt,param);
    
    }   
        
    /**
     * Returns the same statement insert uses; callers pair it with getInsertPara.
     */
    public String getInsertStmnt() throws DBException, RemoteException {
		return(insertStmnt);
	}

    /**
     * Builds the same array as insert, so the two must be changed together or the columns and
     * values drift apart.
     */
    public Object[] getInsertPara() throws DBException, RemoteException {
		Object[] param 		 = new Object[10];
	    param[0] 	= id;
        param[1] 	= name;
        param[2] 	= description;
        param[3] 	= getCurrentDate();
        param[4] 	= readID(iJob,jobID);
        param[5] 	= new Integer(type);
        param[6] 	= message;
        param[7] 	= readID(iDBUser,dbUserID);
        param[8]    = connectTime;
        param[9]    = transferredBytes;
        return (param);
    }  


 	/**
 	 * The ID is the last placeholder because it sits in the WHERE clause, which is why update puts
 	 * id at index 9.
 	 */
 	static String updateStmnt = "UPDATE "+mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? "
        +",JobID=?,Type=?,Message=?,DBUserID=?,ConnectTime=?,transferredBytes=?"
        +" WHERE "+mainTable+"ID=?";

    /**
     * Unlike insert, writes back the object's own timeStamp, so an update keeps the stored time
     * rather than resetting it.
     */
    public int update() throws Exception {
        String stmnt = updateStmnt;

        Object[] param = new Object[10];
        
        param[0] 	= name;
        param[1] 	= description;
        param[2] 	= new Date(timeStamp);
        param[3] 	= readID(iJob,jobID);
        param[4] 	= new Integer(type);
        param[5] 	= message;
        param[6] 	= readID(iDBUser,dbUserID);  
        param[7] 	= connectTime;
        param[8] 	= transferredBytes;
        param[9] 	= id; 
     
        return executeUpdate(stmnt,param);
    }     
   
   	/**
   	 * Returns every entry of the job, oldest first.
   	 */
   	public static DBObjectList<JobLog> getAll(Job job) throws Exception {
   		DBFactory factory = job.getDBFactory();
      
   		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                +" where JobID=?" +
                " order by timeStamp";

    	Object[] param = new Object[1];
        param[0] = job.getID();
        
		return(factory.getSelect(JobLog.class,new JobLog(job),stmnt,param));
    }
    
    /**
     * Same rows as getAll(job), newest first.
     */
    public static DBObjectList<JobLog> getAllDesc(Job job) throws Exception {
   		DBFactory factory = job.getDBFactory();
      
   		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                +" where JobID=?" +
                " order by timeStamp desc";

    	Object[] param = new Object[1];
        param[0] = job.getID();
        
		return(factory.getSelect(JobLog.class,new JobLog(job),stmnt,param));
    }
    
    /**
     * Filters on both job and user by their IDs, newest first.
     */
    public static DBObjectList<JobLog> getAll(Job job, DBUser dbUser) throws Exception {
   		DBFactory factory = job.getDBFactory();
      
   		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                +" where JobID=? and DBUserID=?" + 
                " order by timeStamp desc";
                
    	Object[] param = new Object[2];
        param[0] = job.getID();
        param[1] = dbUser.getID();
   		return(factory.getSelect(JobLog.class,new JobLog(job),stmnt,param));
    }
    
    /**
     * Both bounds are inclusive and given as epoch milliseconds turned into Date; for example from
     * 1000 and till 2000 match entries of the given type stamped at 1000 through 2000.
     */
    public static DBObjectList<JobLog> getAll(Job job, int type, long from, long till) throws Exception {
   		DBFactory factory = job.getDBFactory();
      
   		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                +" where JobID=?" +
                " and Type=?" +
                " and timeStamp>=? " + 
                " and Timestamp<=? " + 
                " order by timeStamp desc";
                
    	Object[] param = new Object[4];
        param[0] = job.getID();
        param[1] = type;
        param[2] = new Date(from);
        param[3] = new Date(till);

		return(factory.getSelect(JobLog.class, new JobLog(job), stmnt,param));
    }
    
    /**
     * Ties on timestamp are broken by descending JobLogID, so entries written in the same instant
     * still come out in a fixed order.
     */
    public static DBObjectList<JobLog> getAllDesc(Job job, long from, long till) throws Exception {
   		DBFactory factory = job.getDBFactory();
      
   		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                +" where JobID=?" +
                " and timeStamp>=? " + 
                " and Timestamp<=? " + 
                " order by timeStamp desc,joblogid desc";
                
    	Object[] param = new Object[3];
        param[0] = job.getID();
        param[1] = new Date(from);
        param[2] = new Date(till);

		return(factory.getSelect(JobLog.class, new JobLog(job), stmnt,param));
    }

    /**
     * Same inclusive range as the descending variant, oldest first, with no tie-break on ID.
     */
    public static DBObjectList<JobLog> getAll(Job job, long from, long till) throws Exception {
   		DBFactory factory = job.getDBFactory();
   		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                +" where JobID=?" +
                " and timeStamp>=? " + 
                " and Timestamp<=? " + 
                " order by timeStamp";
                
    	Object[] param = new Object[3];
        param[0] = job.getID();
        param[1] = new Date(from);
        param[2] = new Date(till);

		return(factory.getSelect(JobLog.class, new JobLog(job), stmnt,param));
    }

     /**
     * The lowest timestamp in joblog
     */
    public static long getFirstTimeStamp(DBFactory factory) throws Exception {
        
        // Scans the whole table, across all jobs.
        String stmnt = "SELECT min(timestamp) FROM "+factory.getSchema()+"."+mainTable;
        Object[] param = new Object[0];
        
        long time = factory.getSelectTime(stmnt,param);
        return (time);
    }

		
    /**
     * Looks up one entry by primary key through the factory's single-object select.
     */
    public static JobLog get(DBFactory factory, long pId) throws Exception {
   
		String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE JobLogID=?";
   
   		Object[] param = new Object[1];
		param[0] =  new Long(pId);
		JobLog a = (JobLog)factory.getSelectObject(new JobLog(factory),stmntGet,param);
	
		return (a);
    }   
    
     /**
      * Removes entries of every job stamped strictly before time and returns the row count; an
      * entry stamped at exactly time is kept.
      */
     public static int delete(DBFactory factory, long time) throws Exception , SQLException {
   
		String deleteStmnt = "DELETE FROM "+factory.getSchema()+"."+mainTable+" WHERE  timeStamp<?";
	
		Object[] param = new Object[1];

		param[0] =  new Date(time);
		return(factory.executeUpdate(deleteStmnt,param));
    }   
    
    /**
     * Each call replaces subList with a fresh empty list, so an entry never reports children.
     */
    public DBObjectList<DBObject> subList() {
        subList = new DBObjectList<DBObject>();
        return subList;
    }
    
    /**
     * Copies by reflection only the fields JobLog declares; static fields are skipped, and only
     * values that are a String, a boxed number, a Boolean or a byte[] are set on the copy.
     */
    public JobLog copy(DBFactory targetFactory) throws Exception {
        // Objekt erzeugen
        JobLog ret = new JobLog(targetFactory);

        Field[]     f;
        Object      object1;

        // Geerbte Felder kopieren
        super.copy(ret, targetFactory);

        // Felder kopieren
        f = JobLog.class.getDeclaredFields();
        object1 = null;

        for(int i=0; i<f.length; i++) {
	    
            if(Modifier.isStatic(f[i].getModifiers()))
                continue;

            // Field.get boxes primitives, so jobID 42 arrives as Long 42 and passes the check
            // below, while iJob and iDBUser are object references and stay null in the copy,
            // leaving only the IDs; a null String fails instanceof and keeps the copy's default.
            object1 = f[i].get(this);
            if(object1 instanceof String ||
               object1 instanceof Integer || object1 instanceof Long ||
               object1 instanceof Boolean || object1 instanceof BigDecimal ||
               object1 instanceof Double || object1 instanceof Float ||
               object1 instanceof byte[])
                f[i].set(ret, object1);
        }

        // DB Schreib-Verhalten setzen
        ret.setStoreActionInsertForCopy();
        ret.setDirty();
        return(ret);
    }
    
    /**
     * Adds up connectTime over the job's entries in the inclusive range, skipping rows where it is
     * null; the sum is cast to long.
     */
    public static long getConnectTime(Job job, long from, long till) throws Exception {
   		DBFactory factory = job.getDBFactory();
      
   		String stmnt = "SELECT sum(connectTime) FROM "+factory.getSchema()+"."+mainTable
                +" where connectTime is not null and JobID=?" + 
                " and timeStamp>=? " + 
                " and Timestamp<=?";
                
    	Object[] param = new Object[3];
        param[0] = job.getID();
        param[1] = new Date(from);
        param[2] = new Date(till);
        
        long time = (long) factory.getSelectValue(stmnt,param);
        return (time);
    }

    /**
     * Same sum as the job variant, but over the entries of all jobs.
     */
    public static long getConnectTime(DBFactory factory, long from, long till) throws Exception {
      
   		String stmnt = "SELECT sum(connectTime) FROM "+factory.getSchema()+"."+mainTable
                +" where connectTime is not null " +  
                " and timeStamp>=? " + 
                " and Timestamp<=?";
                
    	Object[] param = new Object[2];
        param[0] = new Date(from);
        param[1] = new Date(till);
        
        long time = (long) factory.getSelectValue(stmnt,param);
        return (time);
    }

    /**
     * Adds up transferredBytes for one job over the inclusive range; rows with a null value are
     * skipped by the where clause.
     */
    public static long getTransferredBytes(Job job, long from, long till) throws Exception {
   		DBFactory factory = job.getDBFactory();
      
   		String stmnt = "SELECT sum(transferredBytes) FROM "+factory.getSchema()+"."+mainTable
                +" where transferredBytes is not null and JobID=?" + 
                " and timeStamp>=? " + 
                " and Timestamp<=?";
                
    	Object[] param = new Object[3];
        param[0] = job.getID();
        param[1] = new Date(from);
        param[2] = new Date(till);
        
        long time = (long) factory.getSelectValue(stmnt,param);
        return (time);
    }
    
    /**
     * Reads the keys getJSON writes. Any exception is printed and stops the remaining assignments,
     * so fields set before the failure keep their new values; connecttime comes last and is read
     * as a Date and turned back into milliseconds.
     */
    public void init(JSONObject j) {
        try {
            setStoreActionNotChecked(j.getIntNull("storeaction"));
            id =                 j.getLong("id");
            name =               j.getString("name");
            description =        j.getString("description");
            timeStamp =          j.getDate("timestamp").getTime();

            transferredBytes =   j.getLongNull("transferredbytes");
            jobID =              j.getLongNull("jobid");
            type =               j.getIntNull("type");
            
            message =            j.getStringNull("message");
            dbUserID =           j.getLongNull("dbuserid");
            connectTime =        j.getDate("connecttime").getTime();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Name, description and message go through putNull so null values can be written; jobid and
     * dbuserid use readID as insert does, and connectTime is written as a Date, matching init.
     */
    public JSONObject getJSON() {
        
        JSONObject j = new JSONObject();
        
        try {
            j.put("dbobjecttype", 	        getObjectType());
            j.put("storeaction",            getStoreAction());
            j.put("id",                     getID());
            j.putNull("name",               getName());
            j.putNull("description",        getDescription());
            j.put("timestamp",              new Date(getTimeStamp()));  

            j.put("transferredbytes",       getTransferredBytes());
            j.put("jobid",                  readID(iJob,jobID));
                       
            j.put("type",                   getType());
            j.putNull("message",            getMessage());
            
            j.put("dbuserid",               readID(iDBUser,dbUserID));     
            j.put("connecttime",            new Date(getConnectTime()));     
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return j;
    }
}
