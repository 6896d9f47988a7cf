package frontoffice.Database.Agreement;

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
import java.util.Calendar;
import java.util.Date;

/**
 * One time span of a tariff. The times are held as epoch milliseconds. The derived hour, minute
 * and second values are cached, with -1 meaning not yet computed.
 */
public class TariffTime extends DBObject{
	
	static final long serialVersionUID = 7858267470316456400L;
	
    /**
	 * Key generator for the table of the TariffTime class.
	 * It is used for creating the primary key of the table.
	 * 
	 * @serialField
	 */
    protected static DBKeyGenerator keyGenerator = null;
	
    /**
	 * The respective ID of the tariff. 
	 */
	protected long tariffID = 0;
	/**
	 *  The respective tariff. 
	 */
	protected Tariff iTariff = null;
    
	
	/**
	 * The database table of TariffTime
	 * 
	 */
	public static String mainTable = "tarifftime";
	
	/**
	 * Type of time span
	 */
	protected int type = 0;	
	/**
	 * Type of day
	 */
	protected int dayType = 0;	
	/**
	 * Start time
	 * 
	 *  
	 */
	protected long fromTime = 0;
	/**
	 * Stop time
	 *  
	 */
	protected long tillTime = 0;
	
	/*
	 * Derived values from fromTime and tillTime
	 * 
	 */
	protected int  secFrom     =  -1;
	/**
	 * -1 means not computed yet. The setters reset these fields so the next getter recomputes
	 * them.
	 */
	protected int  hourFrom    =  -1;
	protected int  minFrom     =  -1;
	protected int  hourTill    =  -1;
	protected int  minTill     =  -1;
		
	
	/**
	 * Create tarifftime 
	 * 
	 * @param 		sFactory
	 * 				Session-factory
	 * 
	 * @throws		Exception -	By initialization of the object
	 * 								 
	 */
	public TariffTime (DBFactory sFactory) throws Exception
	{
		super(sFactory);
	}
	
	/**
	 * Create tarifftime using a parent object. 
	 * 
	 * @param 		tariff 
	 * 				tariff 
	 * 
	 * @throws		Exception -	By initialization of the object
	 * 								 
	 */
	public TariffTime (Tariff tariff) throws Exception
	{
		super(tariff.getDBFactory());
		iTariff = tariff;
		// Take the ID now so insert writes a TariffID even if the tariff object is not used again.
		tariffID = readID(iTariff);
	}
	
	
	
	/**
	 * Key generator for the table of the TariffTime class. It is used for creating a primary key for the table.
	 * 
	 * 
	 * @return 		the key generator of the class 
	 * 
	 */
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator==null) keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		return keyGenerator;
	}
	
	/**
	 * Get the object type of this object.
	 * 
	 * @return 		the object type 
	 * 
	 */
	public int getObjectType()
	{
		// This number is written to JSON as "dbobjecttype" to tag a TariffTime.
		return 	25;
	}
	
	/**
	 * Get the parent tariff of this tariff span.
	 * 
	 * @return 		the parent tariff 
	 * 
	 */
	public Tariff getTariff()
	{
		// The tariff is loaded whenever iTariff is null, even when tariffID is 0. On failure the
		// trace is printed and null is returned.
		if (iTariff==null){
			try {iTariff = Tariff.get(getDBFactory(), tariffID);}catch (Exception e) {e.printStackTrace();}
		}
		return iTariff;		
	}
	
	
	/**
	 * Get type of daytime
	 * 
	 * @return 		type
	 * 
	 */
	public int getType()
	{
		return type;
	}
	
	/**
	 * Set type of daytime
	 * 
	 * @param 		pType
	 * 
	 */
	public void setType(int pType){
		type = set(type,pType);
	}
	
	/**
	 * Get type of day
	 * 
	 * @return 		type
	 * 
	 */
	public int getDayType()
	{
		return dayType;
	}
	
	/**
	 * Set type of day
	 * 
	 * @param 		pDayType
	 * 
	 */
	public void setDayType(int pDayType){
		dayType = set(dayType,pDayType);
	}
	
	/**
	 * Get from time of daytime
	 * 
	 * @return 		from time
	 * 
	 */
	public long getFromTime()
	{
		return fromTime;
	}
	
	/**
	 * Set from time of daytime
	 * 
	 * @param 		pFromTime
	 * 
	 */
	public void setFromTime(long pFromTime){
		fromTime = set(fromTime,pFromTime);
		// Clear the caches derived from fromTime so the getters recompute them.
		secFrom = -1;
		hourFrom = -1;
		minFrom = -1;
	}
	
	/**
	 * Get till time of daytime
	 * 
	 * @return 		till time
	 * 
	 */
	public long getTillTime()
	{
		return tillTime;
	}
	
	/**
	 * Set till time of daytime
	 * 
	 * @param 		pTillTime
	 * 
	 */
	public void setTillTime(long pTillTime){
		tillTime = set(tillTime,pTillTime);
		// Only the values derived from tillTime are cleared.
		hourTill = -1;
		minTill = -1;
	}
	
	
	
	
	/**
	 * Get the name of the database table of this class
	 * 
	 * @return 		the name of the database table
	 * 
	 */
	public String getMainTable() 
	{
		return mainTable;
	}
	
	/**
	 * Create a new tarifftime with parent tariff.
	 * 
	 * @return 		new tarifftime
	 * @throws Exception
	 * 
	 */
	public DBObject getNew() throws Exception
	{
		TariffTime tariffTime = null;
		try {
			if (iTariff!=null) tariffTime = new TariffTime(iTariff); else tariffTime = new TariffTime(getDBFactory());
		} catch (SQLException e) {e.printStackTrace();
		} catch (DBException e) {e.printStackTrace();}
		return tariffTime;		
	}
	
	
	/**
	 * Initialize a tarifftime using a result set.
	 * 
	 * @param	rs
	 * 				result set
	 * @throws		java.lang.Exception 
	 * 
	 */
	public void init(ResultSet rs) throws Exception {		
		super.init(rs);	
		this.tariffID 	 = rs.getLong   ("TariffID");			
		this.type        = rs.getInt    ("Type");		
		this.dayType     = rs.getInt    ("DayType");
		this.fromTime    = getDBTool().getDATE(rs,"FromTime");
		this.tillTime    = getDBTool().getDATE(rs,"TillTime");
	}
	
	
	/**
	 * Sql statement to insert a new tarifftime into the database. 
	 *  
	 */	
	static String insertStmnt = new StringBuilder("INSERT INTO ")
					.append(mainTable)
					.append(" (")
					.append(mainTable)
					.append("ID,Name,Description,TimeStamp")
					.append(",TariffID,Type,FromTime,TillTime,DayType)")
					.append(" VALUES (?,?,?,?,?,")
					.append(" ?,?,?,?)").toString();


	/**
	 * Insert the tarifftime into the database. 
	 * 
	 * @return 		the key
	 * @throws java.lang.Exception
	 * 
	 */
	public long insert() throws Exception
	{
		
        // The order must match the insertStmnt columns. The times are passed as java.util.Date
        // built from the stored milliseconds.
        Object[] param = new Object[9];
        param[0] = new Long(id);
        param[1] = name;
        param[2] = description;
        param[3] = getCurrentDate();
        param[4] = readID(iTariff,tariffID);
        param[5] = new Integer(type);
        param[6] = new Date(fromTime);
        param[7] = new Date(tillTime);
        param[8] = new Integer(dayType);
		
	
		
		return executeInsert(insertStmnt,param);
	}

	/**
	 * Sql statement to update the tarifftime in the database. 
	 * 
	 */	
	static String updateStmnt = new StringBuilder("UPDATE ")
					.append(mainTable)
					.append(" SET NAME=?,DESCRIPTION=?,TimeStamp=? ")
					.append(",TariffID=?,Type=?,FromTime=?,TillTime=?,DayType=?")
					.append(" WHERE ").append(mainTable).append("ID=?").toString();

	
	/**
	 * Update the tarifftime in the database. 
	 * 
	 * @return 		the number of updated rows
	 * @throws java.lang.Exception
	 * 
	 */
	public int update() throws Exception
	{
        // The order must match the SET clause, with the ID last for the WHERE clause.
        Object[] param = new Object[9];
        param[0] = name;
        param[1] = description;
        param[2] = new Date(timeStamp);
        param[3] = readID(iTariff,tariffID);
        param[4] = new Integer(type);
        param[5] = new Date(fromTime);
        param[6] = new Date(tillTime);
        param[7] = new Integer(dayType);
        param[8] = new Long(id);

		return executeUpdate(updateStmnt, param);
	}
	
	
	/**
	 * Select all tarifftimes of the tariff 
	 * 
	 * @param  pTariff
	 * 			respective tariff
	 * 
	 * @return 	list with all tarifftimes 
	 * @throws Exception
	 * 
	 */
	public static DBObjectList<TariffTime> getAll(Tariff pTariff) throws Exception {	        
		        
		Tariff tariff = pTariff;
		DBFactory factory = tariff.getDBFactory();
		// Spans are ordered by start time, and by name when the start time is the same.
		String stmnt = new StringBuilder("SELECT * FROM ")
								.append(factory.getSchema())
								.append(".").append(mainTable)
								.append(" where TariffID=?")
								.append(" order by fromtime,name").toString();
		Object[] param = new Object[1];
		param[0]          = tariff.getID();
		
		return factory.getSelect(TariffTime.class, new TariffTime(tariff), stmnt, param);
	}	
	
	/**
	 * Get a unique tarifftime using the id.
	 * 
	 * @param  factory
	 * 				factory 
	 * @param  pId
	 * 				the tarifftime's id
	 * @return 		tarifftime 
	 * @throws java.lang.Exception
	 * 
	 */
	public static  TariffTime get(DBFactory factory, long pId) throws Exception 
	{
		String stmntGet = new StringBuilder("SELECT * FROM ")
						.append(factory.getSchema())
						.append(".")
						.append(mainTable)
						.append(" WHERE TariffTimeID=?").toString();
	        
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		TariffTime tariffTime = (TariffTime)factory.getSelectObject(new TariffTime(factory), stmntGet, param);
		return tariffTime;
	}	
	
	/**
	 * Search/get a unique tarifftime using the name.
	 * 
	 * @param factory
	 * 				factory 
	 * @param name
	 * 				name of the tarifftime 
	 * @return 		tarifftime 
	 * @throws java.lang.Exception
	 * 
	 */
	public static  TariffTime find(DBFactory factory, String name) throws Exception 
	{
		String stmntGet = new StringBuilder("SELECT * FROM ")
						.append(factory.getSchema()).append(".")
						.append(mainTable)
						.append(" WHERE name like ?").toString();
	    Object[]  param = new Object[1];
	    param[0]        = name;

	    return (TariffTime)factory.getSelectObject(new TariffTime(factory), stmntGet, param);
	}
 
	/**
	 * Get list with all sublists. If sublist query is needed, 
	 * the respective sublist  has to be added to the super list. 
	 * 
	 * @return 		superlist 
	 * 
	 */
	public DBObjectList<DBObject> subList(){
		subList = new DBObjectList<DBObject>();
		return subList;
	}
	
	
	/**
	 * Store the object data in the database.
	 * If the object not exists in the database it will be inserted otherwise it will be updated 
	 * 
	 * @throws java.lang.Exception
	 * @see DBObject#store()
	 * 
	 */
	public void store() throws Exception{
		super.store();		
	}
	
	
	// Some derived functions
	
	/**
	 * Derived value: Get seconds since 0:00
	 * 
	 * @return 		seconds
	 */
	public int getSecFrom()
	{
		// Seconds since midnight in the default time zone, with milliseconds dropped by the
		// integer division. Example: a from time of 08:30:15.400 gives 8*3600 + 30*60 + 15 =
		// 30615.
		if (secFrom==-1){
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(getFromTime());
			c.set(Calendar.HOUR_OF_DAY,0);
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			c.set(Calendar.MILLISECOND,0);
			this.secFrom =(int)((getFromTime()-c.getTimeInMillis())/1000);
			
		}
		return secFrom;
	}
	
	/**
	 * Derived value: hour of from time
	 * 
	 * @return 		hour
	 */
	public int getHourFrom()
	{
		if (hourFrom==-1){					
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(getFromTime());			
			
			c.set(Calendar.MILLISECOND,0);
			
			// Hour of the day, 0 to 23, in the default time zone.
			this.hourFrom =c.get(Calendar.HOUR_OF_DAY);
		}		
		return hourFrom;
	}
	
	/**
	 * Derived value: minute of from time
	 * 
	 * @return 		minute
	 */
	public int getMinuteFrom()
	{
		if (minFrom==-1){					
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(getFromTime());
			this.minFrom =c.get(Calendar.MINUTE);
		}		
		return minFrom;
	}
	
	/**
	 * Derived value: hour of till time
	 * 
	 * @return 		hour
	 */
	public int getHourTill()
	{
		if (hourTill==-1){					
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(getTillTime());			
			
			
			// Hour of the day, 0 to 23, in the default time zone.
			this.hourTill =c.get(Calendar.HOUR_OF_DAY);
		}		
		return hourTill;
	}
	
	/**
	 * Derived value: minute of till time
	 * 
	 * @return 		minute
	 */
	public int getMinuteTill()
	{
		if (minTill==-1){					
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(getTillTime());
			this.minTill =c.get(Calendar.MINUTE);
		}		
		return minTill;
	}
	
	
	
	
	
	
	
	
	
	
	/**
	 * Create a copy of a TariffTime for another factory.
	 * 
	 * @param 	targetFactory Factory
	 * @return 				new tarifftime
	 * @throws Exception
	 * 
	 */
	public TariffTime copy(DBFactory targetFactory) throws Exception{		
		
		TariffTime ret =  new TariffTime(targetFactory);		
		
		super.copy(ret,targetFactory);
		
		
		// The int cache fields come back as Integer and are copied as they are. tariffID is copied
		// and iTariff is not.
		Field[] fields 	      = TariffTime.class.getDeclaredFields() ;
		Object  fieldValue    = null;
		for (int i=0;i<fields.length;i++) {      
			// Die statischen Felder nicht mitnehmen
			if (!Modifier.isStatic(fields[i].getModifiers())){
				fieldValue = fields[i].get(this);
				if ((fieldValue instanceof String)       || 
					(fieldValue instanceof Integer)      ||
					(fieldValue instanceof Long)         ||
					(fieldValue instanceof Boolean)      ||
					(fieldValue instanceof BigDecimal)	 ||
					(fieldValue instanceof Double)       || 
					(fieldValue instanceof Float)        || 
					(fieldValue instanceof byte[])) fields[i].set(ret,fieldValue);				
			}			
		}	
		
		// Mark the copy for insertion and as dirty, so storing it writes it through the target
		// factory.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;		
		
	}
	
	
//	 -- JSON

	/**
	 * Initialize tarifftime with JSON object 
	 * 
	 */
	public void init(JSONObject j) {
		try{
			// Any exception is printed and stops the assignments at that point, so later fields
			// keep their old values.
			setStoreActionNotChecked(j.getIntNull ("storeaction"));
			id            = j.getLong   ("id");
			name          = j.getString ("name");
			description   = j.getString ("description");
			timeStamp     = j.getDate   ("timestamp").getTime();
			tariffID      = j.getLongNull ("tariffid");	
			type		  = j.getIntNull ("type");
			dayType		  = j.getIntNull ("daytype");
			fromTime      = j.getDate   ("fromtime").getTime();
			tillTime	  = j.getDate   ("tilltime").getTime();
			// The cached derived values are taken from JSON rather than recomputed, so they must
			// agree with fromtime and tilltime.
			secFrom       = j.getIntNull("secfrom");
			hourFrom      = j.getIntNull("hourfrom");
			minFrom       = j.getIntNull("minfrom");
			hourTill      = j.getIntNull("hourtill");
			minTill       = j.getIntNull("mintill");
			
		}catch (Exception e){e.printStackTrace();}
	}

	/**
	 * Create JSON object with values of the object 
	 * 
	 */
	public JSONObject getJSON() {
	
		JSONObject j = new JSONObject();
		try{
			j.put ("dbobjecttype"      , getObjectType ());
			j.put ("storeaction"       , getStoreAction());
			j.put ("id"                , getID());
			j.putNull ("name", getName());
			j.putNull("description", getDescription());
			j.put ("timestamp" , new Date(getTimeStamp()));
			j.put ("tariffid"  , readID(iTariff,tariffID));
			j.put("type"       ,getType());
			j.put("daytype"    ,getDayType());
			j.put ("fromtime"  , new Date(getFromTime()));
			j.put("tilltime"   ,new Date(getTillTime()));		
			// secfrom, hourfrom and hourtill are computed here if needed. minfrom and mintill are
			// the cached fields, so they are -1 until getMinuteFrom or getMinuteTill has run.
			j.put ("secfrom"  , getSecFrom());
			j.put ("hourfrom"   , getHourFrom());
 			j.put ("minfrom", minFrom);
 			j.put ("hourtill", getHourTill());
 			j.put ("mintill", minTill);
		}catch (Exception e){e.printStackTrace();}
		return j;
	}
}
