/*
 * Stores the link between one contract and one tariff, with a validity window and a holiday
 * calendar, and uses it to split a time span into tariff periods. Constructors take the contract,
 * the tariff or both, and the getters load any missing linked object by its ID on first use. Rows
 * move to and from the table through init, insert and update, and to and from JSON through init
 * and getJSON. tariffDayParts walks the span one calendar day at a time. It asks getDayType for
 * each day's class, which consults the linked calendar for holidays, and clips the tariff's time
 * windows for that class to the span.
 */
package frontoffice.Database.Agreement;

import frontoffice.Database.Common.DBCalendar;
import frontoffice.Database.Common.DBCalendarDay;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.TimeValue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class ContractTariffRel extends DBObject{
	static final long serialVersionUID = 6187480332903732503L;
	/**
	 * Static, so one generator serves every instance; it is built on the first getKeyGenerator
	 * call with that instance's factory and table.
	 */
	protected static DBKeyGenerator keyGenerator = null;	

	protected long contractID = 0;
	protected Contract iContract = null;
	protected long tariffID = 0;
	protected Tariff iTariff = null;
	protected long validFrom = 0;
	protected long validTill = 0;

    public static String mainTable="contracttariffrel";
    
	public Calendar calendar = null;
	
	protected long dbCalendarID = 0;
	protected DBCalendar iDBCalendar = null;
	
    public ContractTariffRel(DBFactory dbfactory)throws Exception{
    	super(dbfactory);
    }
    
    public ContractTariffRel(Contract contract,Tariff itariff)throws Exception{
    	super(contract.getDBFactory());
    	iContract = contract;
    	contractID = readID(iContract);
    	iTariff = itariff;
    	tariffID = readID(iTariff);
    }

    public ContractTariffRel(Contract contract)throws Exception{
    	super(contract.getDBFactory());
    	iContract = contract;
    	contractID = readID(iContract);
    }

    public ContractTariffRel(Tariff itariff)throws Exception{
    	super(itariff.getDBFactory());
    	iTariff = itariff;
    	tariffID = readID(iTariff);
    }

    public DBKeyGenerator getKeyGenerator(){
    	if(keyGenerator==null){
    		keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable());
    	}
    	return keyGenerator;
    }
    
    public int getObjectType(){
    	return 27;
    }
    
    public Contract getContract(){
    	// Lazy load: on a failed lookup the error is only printed and null is returned, and the
    	// next call tries again.
    	if(iContract==null){
	    	try{
	    	iContract = Contract.get(getDBFactory(), contractID);
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
    	}    	
    	return iContract;
    }
    
    public Tariff getTariff(){
    	if(iTariff==null){
	    	try{
	    		iTariff = Tariff.get(getDBFactory(), tariffID);
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
    	}    	
    	return iTariff;
    }
        
    public DBCalendar getDBCalendar(){
    	if(iDBCalendar==null){
        	try{
        		iDBCalendar = DBCalendar.get(getDBFactory(),dbCalendarID);
        		// When no calendar matches dbCalendarID (for example while it is still 0),
        		// initDBCalendar picks or creates one so holiday lookups have a calendar to use.
        		if(iDBCalendar==null){
        			initDBCalendar();	
        		}
        	}catch(Exception e){
        		e.printStackTrace();
        	}
    	}
    	return iDBCalendar;
    }
    
    public void initDBCalendar()throws Exception{
		// use the first existing calendar, or create a default one
    	ArrayList<DBCalendar> list = getDBFactory().dbCalendars();
    	// The first calendar in the factory's list is reused. Only when none exist is a calendar
    	// named "Default" created and stored, so it has an ID to record, before dbCalendarYears is
    	// called on it.
    	if(list.size()>0){
    		iDBCalendar = list.get(0);
    		dbCalendarID = readID(iDBCalendar);
    	}else{
    		iDBCalendar = getDBFactory().createDBCalendar();
    		iDBCalendar.setName("Default");
    		iDBCalendar.store();
    		dbCalendarID = readID(iDBCalendar);
    		iDBCalendar.dbCalendarYears();
    	}
      	
    }
	
	public void setDBCalendar(DBCalendar dbCalendar){
		iDBCalendar = set(this.iDBCalendar,dbCalendar);
		dbCalendarID = readID(iDBCalendar);
	}
	
	public long getValidFrom(){
		return validFrom;
	}
	
	public void setValidFrom(long value){
		validFrom = set(validFrom,value);
	}

	public long getValidTill(){
		return validTill;
	}
	
	public void setValidTill(long value){
		validTill = set(validTill,value);
	}
	
    public String getMainTable()
    {
        return mainTable;
    }
    
    public DBObject getNew()throws Exception{
    	ContractTariffRel o = null;
    	try{
	        // The blank instance keeps whichever of the contract and tariff links this one holds.
	        // SQLException and DBException are printed and leave o null; other exceptions
	        // propagate.
	        if (iContract != null && iTariff!=null){
	        	o = new ContractTariffRel(iContract,iTariff);
	        }else{
	        	if (iContract != null){
	        		o = new ContractTariffRel(iContract);
	        	}else{
		        	if (iTariff != null){
		        		o = new ContractTariffRel(iTariff);
		        	}else{
		        		o = new ContractTariffRel(getDBFactory());
		        	}
	        	}
	 	    }    		
    	}catch(SQLException e){
    		e.printStackTrace();
    	}catch(DBException e){
    		e.printStackTrace();
    	}
        return o;
    }

    public void init(ResultSet rs)throws Exception {
		super.init(rs);
		contractID = rs.getLong("ContractID");
		tariffID = rs.getLong("TariffID");
		dbCalendarID = rs.getLong("DBCalendarID");
		validFrom = getDBTool().getDATE(rs,"ValidFrom");
		validTill = getDBTool().getDATE(rs,"ValidTill");
	}
	
/**
 * The column order here fixes the order of the parameter array in insert, with the primary key
 * first.
 */
static String insertStmnt = "INSERT INTO "+mainTable + " ("+mainTable
 +"ID,Name,Description,TimeStamp"
 +",ContractID,TariffID,DBCalendarID,ValidFrom,ValidTill)"
 +" VALUES (?,?,?,?,?, ?,?,?,?)";

	public long insert()throws Exception {
	 	Object[] param = new Object[9];
	 	param[0] = id;
	 	param[1] = name; 
	 	param[2] = description; 
	 	// The insert stamps the current date, while update writes the timeStamp field as it
	 	// stands.
	 	param[3] = getCurrentDate();
	 	param[4] = readID(iContract,contractID);
	 	param[5] = readID(iTariff,tariffID);
	 	param[6] = readID(iDBCalendar,dbCalendarID);
	 	param[7] = new java.util.Date(validFrom);
	 	param[8] = new java.util.Date(validTill);
	 	return executeInsert(insertStmnt,param);
	}

static String updateStmnt = "UPDATE "+mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? "
   							+",ContractID=?,TariffID=?,DBCalendarID=?,ValidFrom=?,ValidTill=?"
                        	+" WHERE "+mainTable+"ID=?";

	public int update()throws Exception {
	 	Object[] param = new Object[9];
	 	param[0] = name; 
	 	param[1] = description; 
	 	param[2] = new java.util.Date(timeStamp);
	 	param[3] = readID(iContract,contractID);
	 	param[4] = readID(iTariff,tariffID);
	 	param[5] = readID(iDBCalendar,dbCalendarID);
	 	param[6] = new Date(validFrom);
	 	param[7] = new Date(validTill);
	 	// The ID comes last because it fills the WHERE placeholder after the eight SET values.
	 	param[8] = id;
	 	return executeUpdate(updateStmnt,param);
	}
	
	
    public static DBObjectList<ContractTariffRel> getAll(Contract contract)throws Exception{
    	DBFactory dbfactory = contract.getDBFactory();
    	// Rows for a contract are sorted by validFrom and then by name, while the tariff query
    	// below sorts by name only.
    	String stmnt = "SELECT * FROM "+dbfactory.getSchema()+"."+mainTable+" where ContractID=?"
 			   		  +" order by validFrom,name";

    	Object[] param = new Object[1];
    	param[0] = contract.getID();
    	return dbfactory.getSelect(ContractTariffRel.class,new ContractTariffRel(contract),stmnt,param);
    }
    
    public static DBObjectList<ContractTariffRel> getAll(Tariff tariff)throws Exception{
    	DBFactory dbfactory = tariff.getDBFactory();
    	String stmnt = "SELECT * FROM "+dbfactory.getSchema()+"."+mainTable+" where TariffID=?"
 			   		  +" order by name";

    	Object[] param = new Object[1];
    	param[0] = tariff.getID();
    	return dbfactory.getSelect(ContractTariffRel.class,new ContractTariffRel(tariff),stmnt,param);
    }
    
	public static ContractTariffRel get(DBFactory dbfactory,long pId)throws Exception{
		String stmntGet = "SELECT * FROM "+dbfactory.getSchema()+"."+mainTable+" WHERE ContractTariffRelID=?";
	 	Object[] param = new Object[1];
	 	param[0] = new Long(pId);
	 	ContractTariffRel o = (ContractTariffRel)dbfactory.getSelectObject(new ContractTariffRel(dbfactory),stmntGet,param);
	 	return o;
	}

	public static ContractTariffRel find(DBFactory dbfactory,String name)throws Exception{
		// The given name is used as a LIKE pattern, so % and _ in it act as wildcards, and a
		// single object is returned.
		String stmntGet = "SELECT * FROM "+dbfactory.getSchema()+"."+mainTable+" WHERE name like ?";
	 	
	 	Object[] param = new Object[1];
	 	param[0] = name;
	 	return (ContractTariffRel)dbfactory.getSelectObject(new ContractTariffRel(dbfactory),stmntGet,param);
	}

	public DBObjectList<DBObject> subList(){
		// Each call replaces subList with a new empty list, so no children are reported.
		subList = new DBObjectList<DBObject>();
		return subList;		
	}
		   	
   	public void store()throws Exception{
   		super.store();
   	}

	protected Calendar getCalendar(){
		if(calendar==null)calendar = Calendar.getInstance();
		return calendar;
	}
	
	public int getDayType(TimeValue t)throws Exception{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t.getTime());
		return getDayType(c);
	}
	
	// 1 = workday, 2 = saturday, 3 = sunday, 4 = holiday
	public int getDayType(Calendar calendar) throws Exception{
		// Weekends are checked before the holiday lookup, so a holiday on a Saturday still yields
		// 2 and one on a Sunday yields 3.
		if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY){
			return 2;
		}
		if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY){
			return 3;
		} 
		// Calendar.MONTH is zero-based (January is 0), and it is passed through unchanged.
		DBCalendarDay dbCalendarDay = DBCalendarDay.findHoliday(getDBCalendar(),calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		if(dbCalendarDay==null){
			return 1;
		}else{
			return 4;
		}
	}
	
	public ArrayList<TariffDayPart> tariffDayParts(int dayType,long from,long till){
		ArrayList<TariffDayPart> list = new ArrayList<TariffDayPart>();
		Iterator<TariffDayPart> iter = tariffDayParts(from,till).iterator();
		TariffDayPart tariffDayPart = null;
		while(iter.hasNext()){
			tariffDayPart = iter.next();
			// Parts are kept in the order the full split produced them, and only those whose day
			// type equals dayType remain.
			if(tariffDayPart.getDayType()==dayType){
				list.add(tariffDayPart);
			}
		}
		return list;
	}

	public ArrayList<TariffDayPart> tariffDayParts(long from,long till){
		ArrayList<TariffDayPart> list = new ArrayList<TariffDayPart>();
		try{
			TariffDayPart part = null;

			Calendar fromCalendar = Calendar.getInstance();
			fromCalendar.setTimeInMillis(from);
			// The start is cut back to the full hour; parts that begin earlier are clipped back to
			// from below.
			fromCalendar.set(Calendar.SECOND,0);
			fromCalendar.set(Calendar.MINUTE,0);
			fromCalendar.set(Calendar.MILLISECOND,0);

			Calendar tillCalendar = Calendar.getInstance();
			tillCalendar.setTime(fromCalendar.getTime());

			
			int dayType = 0;
		
			// The tariff's cleartarifTimesMap is called before the loop and again in finally, so
			// it runs at both ends even if the loop throws.
			getTariff().cleartarifTimesMap();
			
			while(fromCalendar.getTimeInMillis()<till){
				dayType = getDayType(fromCalendar);
				
				// Worked example: span Monday 10:30 to 14:00 with windows 06:00-22:00 and
				// 22:00-0:00. The first window is clipped to 10:30-14:00. The second starts at
				// 22:00, which is not before till, so it is skipped; the next day starts at
				// midnight past till, so the loop ends.
				for(TariffTime tariffTime:getTariff().tariffTimesFilled(dayType)){
					fromCalendar.set(Calendar.HOUR_OF_DAY, tariffTime.getHourFrom());
					fromCalendar.set(Calendar.MINUTE, tariffTime.getMinuteFrom());

					// an end hour of 0 means midnight of the following day
					if(tariffTime.getHourTill()==0){
						tillCalendar.set(Calendar.HOUR_OF_DAY, 0);
						tillCalendar.set(Calendar.MINUTE, 0);
						tillCalendar.add(Calendar.DAY_OF_YEAR, 1);
					}else{
						tillCalendar.set(Calendar.HOUR_OF_DAY, tariffTime.getHourTill());
						tillCalendar.set(Calendar.MINUTE, tariffTime.getMinuteTill());
					}
					
					if(fromCalendar.getTimeInMillis()<till){
						long myFrom = fromCalendar.getTimeInMillis();
						if(myFrom<from)myFrom=from;
	
						long myTill = tillCalendar.getTimeInMillis();
						if(myTill>till)myTill=till;
						
						// An empty or reversed range after clipping is dropped, so no zero-length
						// part is added.
						if(myFrom<myTill){
							part = new TariffDayPart(myFrom, myTill, dayType, tariffTime.getType());
							list.add(part);
						}
					}
				}		
				// The next day starts at midnight, and tillCalendar is reset to that same day
				// before its windows are read.
				fromCalendar.set(Calendar.HOUR_OF_DAY,0);
				fromCalendar.set(Calendar.MINUTE,0);
				fromCalendar.add(Calendar.DAY_OF_YEAR,1);
				tillCalendar.setTime(fromCalendar.getTime());
			}
		}catch(Exception e){
			// Any error is printed, and the parts built so far are returned.
			e.printStackTrace();
		}finally{
			getTariff().cleartarifTimesMap();
		}
		return list;
	}
	
	public int getSecFrom(long time){
		int secFrom = 0;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Seconds are ignored: 13:45:30 gives 13*3600+45*60 = 49500.
		secFrom = c.get(Calendar.HOUR_OF_DAY)*3600+c.get(Calendar.MINUTE)*60;
		return secFrom;
	}

	public ContractTariffRel copy(DBFactory dbfactory)throws Exception{
		ContractTariffRel ret = new ContractTariffRel(dbfactory);
		super.copy(ret,dbfactory);
		// copy plain value fields; references to other objects are not copied
		Field[] fields = ContractTariffRel.class.getDeclaredFields();
		Object value = null;
		for(int i=0;i<fields.length;i++){
			if(!Modifier.isStatic(fields[i].getModifiers())){
				value = fields[i].get(this);
				if(value instanceof String ||
						value instanceof Integer ||
						value instanceof Long ||
						value instanceof Boolean ||
						value instanceof BigDecimal ||
						value instanceof Double ||
						value instanceof Float ||
						value instanceof byte[]){
					fields[i].set(ret,value);
				}
			}
		}
		// The copy is marked for insert and as dirty, so storing it writes a new row.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}		

    public void init(JSONObject j){
		try{
			// The keys mirror those written by getJSON. On the first failure the error is printed,
			// and fields already assigned keep their new values.
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
			
			contractID = j.getLongNull("contractid");
			tariffID = j.getLongNull("tariffid");
			validFrom = j.getLongNull("validfrom");
			validTill = j.getLongNull("validtill");
			dbCalendarID = j.getLongNull("dbcalendarid");
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public JSONObject getJSON(){
		JSONObject j = new JSONObject();
		try{
			j.put("dbobjecttype",this.getObjectType());
			j.put("storeaction",this.getStoreAction());
			j.put("id",this.getID());
			j.putNull("name",this.getName());
			j.putNull("description",this.getDescription());
			// The timestamp is written as a Date, while the validity bounds are written as raw
			// millisecond longs.
			j.put("timestamp",new Date(this.getTimeStamp()));
			j.put("contractid",readID(iContract,contractID));
			j.put("tariffid",readID(iTariff,tariffID));
			j.put("validfrom",this.getValidFrom());			
			j.put("validtill",this.getValidTill());
			j.put("dbcalendarid",readID(iDBCalendar,dbCalendarID));			
		}catch(Exception e){
			e.printStackTrace();
		}
		return j;
	}		
}
