/*
 * Persists records that attach to a job, holding only the base fields plus a JobID, in the
 * jobobject table. init fills the fields from a ResultSet or from JSON, and insert and update pass
 * positional arrays whose order must match the static SQL strings. Static queries select a job's
 * rows, some within an inclusive timestamp range, and others find the oldest row or purge old rows
 * across all jobs. The owning Job is kept as an ID and loaded lazily by getJob.
 */
package frontoffice.Database.Service;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * class stores objects belonging to a job in the database
 */

public class JobObject extends DBObject {
	
	static final long serialVersionUID = 7724467061982452354L;

    /**
     * Static, so all JobObject instances share one generator.
     */
    protected static  DBKeyGenerator keyGenerator = null;
	
	protected long jobID    	= 0;
    protected Job iJob      	= null;
    
      
    public static String mainTable = "jobobject";
    
    public JobObject(DBFactory factory) 	throws Exception {
        super(factory);
    }
    
    /**
     * Binds to the job's factory and records the job's ID.
     */
    public JobObject(Job job) 	throws Exception {
		super(job.getDBFactory());
		iJob     			= job;
		jobID 	 			= readID(iJob);
    }
         
    /**
     * Created once from the first caller's factory and table, then returned as is to every
     * instance, whatever its factory.
     */
    public DBKeyGenerator getKeyGenerator() {
        if(keyGenerator == null)
            keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
        return (keyGenerator);
    }
    /**
     * Type tag 80 identifies a JobObject; getJSON writes it under dbobjecttype.
     */
    public int getObjectType() {
        return 80;
    }
    
    /**
     * Loads the job from jobID on first use; a failed load is printed and returns null, and is
     * retried on the next call.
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
    
       
    
	// implemented methods from DBObject class

    public String getMainTable() {
        return (mainTable);
    }
    
    /**
     * Empty instance tied to the same job or factory; SQLException and DBException are printed and
     * give null, while other exceptions propagate.
     */
    public DBObject getNew() throws Exception {
        JobObject jobLog = null;
    	try {
    		if(iJob != null)
                jobLog 	= new JobObject(iJob);
            else
                jobLog   = new JobObject(getDBFactory());
         }
         catch (SQLException e) {e.printStackTrace();}
         catch (DBException e) {e.printStackTrace();}
         return (jobLog);
    }
    
    /**
     * Only JobID is read beyond the base columns; a SQL NULL reads as 0.
     */
    public void init(ResultSet rs) throws Exception {
    	super.init(rs);
    	jobID 				= rs.getLong("JobID");
    }
    
     /**
      * Built once at class load from mainTable; five placeholders in column order, without a
      * schema prefix.
      */
     static String insertStmnt = "INSERT INTO "+mainTable+" ("+mainTable+"ID,Name,Description,TimeStamp" 
        +",JobID)"
         +" VALUES (?,?,?,?,?)";

    /**
     * TimeStamp is set to the current date at insert, not taken from the timeStamp field.
     */
    public long insert() throws Exception {
        String stmnt = insertStmnt;
        
        Object[] param 		= new Object[5];
	    param[0] 	= id;
        param[1] 	= name;
        param[2] 	= description;
        param[3] 	= getCurrentDate();
        param[4] 	= readID(iJob,jobID);

        return executeInsert(stmnt,param);
    }   
        

 	/**
 	 * id comes last to fill the WHERE placeholder, so update puts it at index 4.
 	 */
 	static String updateStmnt = "UPDATE "+mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? "
        +",JobID=?"
        +" WHERE "+mainTable+"ID=?";

    /**
     * Writes back the stored timeStamp rather than the current date.
     */
    public int update() throws Exception {
        String stmnt = updateStmnt;

        Object[] param = new Object[5];
        
        param[0] 	= name;
        param[1] 	= description;
        param[2] 	= new Date(timeStamp);
        param[3] 	= readID(iJob,jobID);
        param[4] 	= id; 

        return executeUpdate(stmnt,param);
    }     
   
   	/**
   	 * Every row of the job, oldest first.
   	 */
   	public static DBObjectList<JobObject> getAll(Job job) throws Exception {
   		DBFactory factory = job.getDBFactory();
      
   		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                +" where JobID=?" +
                " order by timeStamp";

    	Object[] param = new Object[1];
        param[0] = job.getID();
        
		return(factory.getSelect(JobObject.class,new JobObject(job),stmnt,param));
    }
    
    /**
     * Same rows, newest first.
     */
    public static DBObjectList<JobObject> getAllDesc(Job job) throws Exception {
   		DBFactory factory = job.getDBFactory();
      
   		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                +" where JobID=?" +
                " order by timeStamp desc";

    	Object[] param = new Object[1];
        param[0] = job.getID();
        
		return(factory.getSelect(JobObject.class,new JobObject(job),stmnt,param));
    }
    
    /**
     * Inclusive range in epoch milliseconds, newest first; there is no ID tie-break, so rows with
     * equal timestamps come in no fixed order.
     */
    public static DBObjectList<JobObject> getAllDesc(Job job, long from, long till) throws Exception {
   		DBFactory factory = job.getDBFactory();
      
   		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
                +" where JobID=?" +
                " and timeStamp>=? " + 
                " and Timestamp<=? " + 
                " order by timeStamp desc";
                
    	Object[] param = new Object[3];
        param[0] = job.getID();
        param[1] = new Date(from);
        param[2] = new Date(till);

		return(factory.getSelect(JobObject.class, new JobObject(job), stmnt,param));
    }

    /**
     * Same inclusive range, oldest first.
     */
    public static DBObjectList<JobObject> getAll(Job job, long from, long till) throws Exception {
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

		return(factory.getSelect(JobObject.class, new JobObject(job), stmnt,param));
    }

     /**
     * The lowest timestamp in jobobject
     */
    public static long getFirstTimeStamp(DBFactory factory) throws Exception {
        
        // Minimum across the whole table, covering all jobs.
        String stmnt = "SELECT min(timestamp) FROM "+factory.getSchema()+"."+mainTable;
        Object[] param = new Object[0];
        
        long time = factory.getSelectTime(stmnt,param);
        return (time);
    }

		
    public static JobObject get(DBFactory factory, long pId) throws Exception {
   
		String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE JobObjectID=?";
   
   		Object[] param = new Object[1];
		param[0] =  new Long(pId);
		JobObject a = (JobObject)factory.getSelectObject(new JobObject(factory),stmntGet,param);
	
		return (a);
    }   
    
    /**
     * Deletes rows of every job stamped strictly before time and returns the number removed.
     */
    public static int delete(DBFactory factory, long time) throws Exception , SQLException {
   
		String deleteStmnt = "DELETE FROM "+factory.getSchema()+"."+mainTable+" WHERE  timeStamp<?";
	
		Object[] param = new Object[1];

		param[0] =  new Date(time);
		return(factory.executeUpdate(deleteStmnt,param));
    }   
    
    /**
     * Each call replaces subList with a fresh empty list, so a JobObject never reports children.
     */
    public DBObjectList<DBObject> subList() {
        subList = new DBObjectList<DBObject>();
        return subList;
    }
    
    /**
     * Reflection copy of the fields JobObject declares: jobID boxes to Long and is copied, while
     * iJob is a Job reference and stays null in the copy, so only the ID travels to the target
     * factory.
     */
    public JobObject copy(DBFactory targetFactory) throws Exception {
        // Objekt erzeugen
        JobObject ret = new JobObject(targetFactory);

        Field[]     f;
        Object      object1;

        // Geerbte Felder kopieren
        super.copy(ret, targetFactory);

        // Felder kopieren
        f = JobObject.class.getDeclaredFields();
        object1 = null;

        for(int i=0; i<f.length; i++) {
	    
            if(Modifier.isStatic(f[i].getModifiers()))
                continue;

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
     * Any exception is printed and stops the later assignments, leaving earlier fields updated;
     * jobid is read last.
     */
    public void init(JSONObject j) {
        try {
            setStoreActionNotChecked(j.getIntNull("storeaction"));
            id =                 j.getLong("id");
            name =               j.getString("name");
            description =        j.getString("description");
            timeStamp =          j.getDate("timestamp").getTime();

            jobID =              j.getLongNull("jobid");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * jobid uses readID as insert does; name and description go through putNull so null values can
     * be written.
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

            j.put("jobid",                  readID(iJob,jobID));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return j;
    }
}
