package frontoffice.Database.Common;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.FromTill;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * DBCalendar holds DBCalendarDays.
 */
public class DBCalendar extends DBObject {
	
	final static long serialVersionUID = -7647004503151049284L;
	
	/**
	 * Null until dbCalendarDays() first loads it. It is then kept for the life of this object.
	 */
	private DBObjectList<DBCalendarDay> dbCalendarDayList = null;

	// automatically generated years of holidays
	private ArrayList<DBCalendarYear> dbCalendarYearList = null;
	
	/**
	 * mainTable name of DBCalendar class
	 */
	public static String mainTable = "dbcalendar";
	
	/**
	 * protected static DBKeyGenerator field.
	 * for properly generating new unique key's.
	 */
	protected static DBKeyGenerator keyGenerator = null;

	private int type = 0;

	
	/**
	 * Constructor for new object.
	 * 
	 * @param dbFactory DBFactory for persistance
	 * @throws Exception Default method Exception
	 */
	public DBCalendar(DBFactory dbFactory) throws Exception {
		super(dbFactory);
	}
	
	/**
	 * used by DBKeyGenerator.getAutoKey()
	 * to generate new unique key's
	 * 
	 * @return DBKeyGenerator
	 */
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator  == null){
			keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable()) ;
		}
		return keyGenerator;
	}		
	
	/**
	 * @return int
	 */
	public int getObjectType() {
		// Fixed type code of this class, written to JSON under "dbobjecttype".
		return 33;
	}	
	
	/**
	 * @return int type
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Sets the type
	 *
	 * @param type The type to set
	 */
	public void setType(int type) {
		this.type = set(this.type, type);
	}	
	
	/**
	 * @return String
	 */
	public String getMainTable() {
		return mainTable;
	}

	/**
	 * @return DBObject realization of DBCalendar
	 * @throws Exception Default method Exception
	 */
	public DBObject getNew() throws Exception {
		DBCalendar dbCalendar  = null;
		try {
			dbCalendar= new DBCalendar(getDBFactory());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return dbCalendar;
	}

	/**
	 * @param name String
	 * @return DBCalendarDay
	 * @throws Exception Default method Exception
	 */
	public DBCalendarDay getDBCalendarDay(String name) throws Exception {
		DBCalendarDay dbCalendarDay = null;
		for (DBCalendarDay d: dbCalendarDays()){
			if (d.getName().equals(name)){
				dbCalendarDay= d;
				break;
			}
		}		
		return dbCalendarDay;
	}	
	/**
	 * @param year int
	 * @param month int
	 * @param day int
	 * @return DBCalendarDay
	 * @throws Exception Default method Exception
	 */
	public DBCalendarDay getDBCalendarDay(int year,int month,int day) throws Exception {
		// month is compared as stored. Callers pass Calendar.MONTH, which counts from 0, so stored
		// days must use the same base.
		DBCalendarDay dbCalendarDay = null;
		for (DBCalendarDay d: dbCalendarDays()){
			if (d.getYear() == year 
				&& d.getMonth() == month
				&& d.getDay() == day
			){
				dbCalendarDay= d;
				break;
			}
		}		
		return dbCalendarDay;
	}
	
	/**
	 * Built on the first lookup and never refreshed. Days created afterwards are not found through
	 * it.
	 */
	HashMap<String,DBCalendarDay> dayMap = null;
	/**
	 * @return HashMap "year_month_day" -> DBCalendarDay
	 * @throws Exception Default method Exception
	 */
	private HashMap<String,DBCalendarDay> getDayMap() throws Exception {
		if (dayMap == null){
			dayMap = new HashMap<String,DBCalendarDay>();
			String key = null;
			for (DBCalendarDay d: dbCalendarDays()){
				// Key example: 25 December gives "Y_11_25", because Calendar months start at 0. If
				// two days share a key, the later one in the list wins.
				key = d.getYear() + "_" + d.getMonth() + "_" + d.getDay();
				dayMap.put(key,d);
			}
		}		
		return dayMap;
	}		
	/**
	 * @param calendar java.util.Calendar
	 * @return DBCalendarDay
	 * @throws Exception Default method Exception
	 */
	public DBCalendarDay getDBCalendarDay(Calendar calendar) throws Exception {
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		String key = year + "_" + month + "_" + day;
		
		DBCalendarDay dbCalendarDay =getDayMap().get(key);
		return dbCalendarDay;
	}	
	
	/**
	 * @see frontoffice.Database.DBObject#init(java.sql.ResultSet)
	 */
	public void init(ResultSet rs) throws Exception {
		super.init(rs);
		type = rs.getInt("Type");
	}
	
	/**
	 * Column order must match param[0..4] in insert().
	 */
	static String insertStmnt = "INSERT INTO " + mainTable + " ("
		+ mainTable+ "ID,Name,Description,TimeStamp"
		+ ",Type)"
		+ " VALUES (?,?,?,?"
		+ ",?)";		

	/**
	 * @return long identifier in database of inserted object
	 * @throws Exception Default method Exception
	 */
	public long insert() throws Exception{
		Object[] param = new Object[5];
		param[0] = id;
		param[1] = name;
		param[2] = description;
		// Stores the insertion time, not the timeStamp field.
		param[3] = getCurrentDate();
			
		param[4] = new Integer(type);
		
		return executeInsert(insertStmnt,param);
	}
	
	static String updateStmnt = "UPDATE " + mainTable
		+ " SET NAME=?,DESCRIPTION=?,TimeStamp=? "
		+ ",Type=? "
		+ " WHERE " + mainTable + "ID=?";		

	/**
	 * @return int amount of changed rows
	 * @throws Exception Default method Exception
	 */
	public int update() throws Exception{
		Object[] param = new Object[5];
		param[0] = name;
		param[1] = description;
		param[2] = new Date(timeStamp);
		
		param[3] = new Integer(type);
		param[4] = id;
		return executeUpdate(updateStmnt,param);
	}
	

	/**
	 * @param dbFactory DBFactory
	 * @return DBCalendars
	 * @throws Exception Default method Exception
	 */
	public static  DBObjectList<DBCalendar> getAll(DBFactory dbFactory) throws Exception{
		String stmnt = "SELECT * FROM " + dbFactory.getSchema() + "." +  mainTable + " order by name";
		Object[] param = new Object[0];
		return dbFactory.getSelect(DBCalendar.class,new DBCalendar(dbFactory),stmnt,param);
	}		

	/**
	 * @param dbFactory DBFactory
	 * @param pId long
	 * @return DBCalendar
	 * @throws Exception Default method Exception
	 */
	public static DBCalendar get(DBFactory dbFactory, long pId) throws Exception {
		String stmntGet =  "SELECT * FROM "  + dbFactory.getSchema() + "." +  mainTable + " WHERE DBCalendarID=?";
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		DBCalendar a = (DBCalendar)dbFactory.getSelectObject(new DBCalendar(dbFactory),stmntGet,param);
		return a;
	}

	/**
	 * @param dbFactory DBFactory
	 * @param name String
	 * @return DBCalendar
	 * @throws Exception Default method Exception
	 */
	public static DBCalendar find(DBFactory dbFactory, String name) throws Exception {
		String stmntGet =  "SELECT * FROM "  + dbFactory.getSchema() + "." +  mainTable + " WHERE name like ?";
		Object[] param = new Object[1];
		param[0] = name;
		return (DBCalendar)dbFactory.getSelectObject(new DBCalendar(dbFactory),stmntGet,param);
	}
	
	/**
	 * @return DBCalendarDay
	 * @throws Exception Default method Exception
	 */
	public DBCalendarDay createDBCalendarDay() throws Exception{
		// Adds the day only to the in-memory list. It is written by a later store(), and the
		// dayMap cache does not see it.
		DBCalendarDay a = new DBCalendarDay(this);
		dbCalendarDays().add(a);
		return a;
	}

	/**
	 * @param dbCalendarDay DBCalendarDay
	 * @return boolean
	 * @throws Exception Default method Exception
	 */
	public boolean containsDBCalendarDay(DBCalendarDay dbCalendarDay) throws Exception{
		boolean ret = false;
		for (DBCalendarDay d: dbCalendarDays()){
			if (d.equals(dbCalendarDay)){
				ret = true;
				break;
			}
		}
		return ret;	
	}
	
	/**
	 * @return DBCalendarDays
	 * @throws Exception Default method Exception
	 */
	public DBObjectList<DBCalendarDay> dbCalendarDays() throws Exception{
		if (dbCalendarDayList == null){
			dbCalendarDayList = DBCalendarDay.getAll(this);
		}
		return dbCalendarDayList;
	}
	
	/**
	 * @return DBObjectList&lt;DBObject&gt;
	 */
	public  DBObjectList<DBObject> subList(){
		// Only days already loaded are included. This method does not load them.
		subList = new  DBObjectList<DBObject>();
		subList.addSub(dbCalendarDayList);
		return subList;
	}	
	
	/**
	 * @throws Exception Default method Exception
	 */
	public void store() throws Exception {
		super.store();
	}	
	
	/**
	 * @param year int
	 * @return DBCalendarYear
	 * @throws Exception Default method Exception
	 */
	public DBCalendarYear createDBCalendarYear(int year) throws Exception {
		DBCalendarYear a = new DBCalendarYear(this,year);
		dbCalendarYears().add(a);
		return a;
	}	
		
	// holidays per year as configured
	/**
	 * @return ArrayList&lt;T&gt; of DBCalendarYear's
	 * @throws Exception Default method Exception
	 */
	public ArrayList<DBCalendarYear> dbCalendarYears() throws Exception {
		// Builds the year list once. It makes sure holidays exist up to the current year plus 10
		// and generates them when needed.
		if (dbCalendarYearList == null){
			dbCalendarYearList = new ArrayList<DBCalendarYear>();
			ArrayList<Integer> years = DBCalendarDay.getYears(this);
			Calendar c = Calendar.getInstance();
			int minYear = c.get(Calendar.YEAR)+10;
			// With no stored years, the fixed range 2000 to 2030 is generated. If that ends before
			// the current year plus 10, the gap is filled only when a new DBCalendar object builds
			// this list.
			if (years.size() == 0){ // holidays not yet initiated
				initYears(2000, 2030);
				years = DBCalendarDay.getYears(this);
			}else if (years.get(years.size()-1) < minYear){ // holidays are defined but not until
				initYears(years.get(years.size()-1)+1, minYear+10);
				years = DBCalendarDay.getYears(this);
			}
			for (Integer year: years){
				dbCalendarYearList.add(new DBCalendarYear(this,year));
			}
			
		}		
		return dbCalendarYearList;
	}		
	
	/**
	 * @param fromYear int
	 * @param tillYear int
	 * @throws Exception Default method Exception
	 */
	private void initYears(int fromYear, int tillYear) throws Exception {
		// Creates one day per holiday of each year in the range, inclusive, then stores the
		// calendar so the new days are persisted.
		DBCalendarDay dbCalendarDay = null;
		for (int i=fromYear; i<= tillYear; i++){
			DBCalendarYear d = new DBCalendarYear(this, i);
			for (HoliDay h: d.holidays()){
				dbCalendarDay = createDBCalendarDay();  
				dbCalendarDay.setDay(h.getDay());
				dbCalendarDay.setMonth(h.getMonth());
				dbCalendarDay.setYear(h.getYear());
				dbCalendarDay.setName(h.getName());
				if (h.isSet()){
					dbCalendarDay.setType(DBCalendarDay.HOLIDAY);
				}else{
					dbCalendarDay.setType(DBCalendarDay.WORKDAY);
				}
			}
		}		
		store();
	}		
	
	/**
	 * @param from long
	 * @param till long
	 * @return ArrayList&lt;T&gt; of FromTill objects each refering to a single day.
	 * @throws Exception Default method Exception
	 */
	public ArrayList<FromTill> createDayList(long from, long till) throws Exception{
		// One FromTill per local day, starting at the midnight of from's day and continuing while
		// a day starts before till. The last day can run past till. If from's midnight is not
		// before till, the list is empty.
		ArrayList<FromTill> fromTillList = new ArrayList<FromTill>(); 
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(from);
		
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		
		DBCalendarDay dbday = null;
		
		int year =0;
		int month =0;
		int day =0;

		long dayFrom = 0l;
		long dayTill = 0l;
		
		FromTill fromTill = null;
		int type = 0;
		
		while (c.getTimeInMillis() < till){
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DATE);
			
			dbday = getDBCalendarDay(year,month,day);
			if (dbday != null){
				// Any calendar day gets type 1, the same value DAY_OF_WEEK gives a Sunday. The
				// day's own stored type is not used here.
				type = 1;
			}else {
				type = c.get(Calendar.DAY_OF_WEEK);
			}
			dayFrom = c.getTimeInMillis();	
			// Stepping by calendar day keeps entries aligned to midnight across daylight-saving
			// changes, where a day lasts 23 or 25 hours.
			c.add(Calendar.DAY_OF_YEAR,1);
			dayTill = c.getTimeInMillis();
			
			fromTill = new FromTill(type,dayFrom,dayTill);
			fromTillList.add(fromTill);
		}
		
		return fromTillList;
	}		
	
	/**
	 * @param targetFactory DBFactory
	 * @return DBCalendar
	 * @throws Exception Default method Exception
	 */
	@SuppressWarnings("unchecked")
	public DBCalendar copy(DBFactory targetFactory) throws Exception {
		// Only the boxed and primitive fields declared here are copied. The day list, the year
		// list and the map stay null, so the copy loads its own days on first use.
		DBCalendar ret = new DBCalendar(targetFactory);
		super.copy(ret,targetFactory);
		
		Field[] f = DBCalendar.class.getDeclaredFields();
		Object object1 = null;
		for (int i=0;i<f.length;i++){
			if (!(Modifier.isStatic(f[i].getModifiers()))){
				object1 = f[i].get(this);
				if (object1 instanceof String || 
					object1 instanceof Integer || 
					object1 instanceof Long || 
					object1 instanceof Boolean || 
					object1 instanceof BigDecimal || 
					object1 instanceof Double || 
					object1 instanceof Float || 
					object1 instanceof byte[] 	
				){
					f[i].set(ret,object1);
				}				
			}
		}
		
		// Marks the copy as a new row to insert.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		
		
		return ret;
	}		
			
	// a day ranges per consequitvive status of days
	/**
	 * @param from long
	 * @param till long
	 * @return DayRange's per status range
	 * @throws Exception Default method Exception
	 */
	public ArrayList<DayRange> dayRanges(long from, long till) throws Exception {
		// Merges consecutive days of equal type. For example, Fri(6), Sat(7), Sun(1), a listed
		// Monday(1) and Tue(3) give four ranges, with Sunday and Monday joined. Each range's till
		// is the next range's from.
		ArrayList<DayRange> list = new ArrayList<DayRange>();
		
		ArrayList<FromTill> dayList = createDayList(from, till);
		int lastType = -1;
		DayRange dayRange = null;
		for (FromTill ft: dayList){
			if (lastType != ft.getType()){ // new fromTill type
				if (dayRange != null){
					dayRange.setTill(ft.getFrom());
					list.add(dayRange);
				}
				dayRange = new DayRange(ft.getFrom(),ft.getTill());
				dayRange.setType(ft.getType());
				lastType = ft.getType();
			}else{
				dayRange.setTill(ft.getTill());
			}
			
		}
		// The open range is never added inside the loop, so it is added here.
		if (dayRange != null){ // add last range if not yet added
			if (!list.contains(dayRange)){
				list.add(dayRange);
			}
		}
		return list;
	}		

	/**
	 * @see frontoffice.Database.DBObject#init(frontoffice.Database.json.JSONObject)
	 */
	public void init(JSONObject j) {
		// Any exception stops reading. Fields assigned before it keep their new values.
		try {
			setStoreActionNotChecked( j.getIntNull("storeaction"));
			id= j.getLong("id");
			name= j.getString("name");
			description= j.getString("description");
			
			// long timestamp
			timeStamp = j.getDate("timestamp").getTime();
			type = j.getIntNull("type");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * @see frontoffice.Database.DBObject#getJSON()
	 */
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		try {
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			// long timestamp
			j.put("timestamp", new Date(getTimeStamp()));
			
			j.put("type", getType());

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}		
	
}
