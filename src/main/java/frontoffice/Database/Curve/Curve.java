/*
 * Stores a curve of time-stamped values as a database object in the curve table, linked to a curve
 * group both by ID and by a loaded group object. The type code selects a time grid and its
 * resolution. createDefaultData clears the data points and fills a zero-valued grid for the type,
 * getPeriod gives the matching step in seconds, and timeValues returns the points either as stored
 * or expanded over a range by CurveExpandHandler. The group and the data points are loaded on
 * first access and cached in fields. Rows are read and written through SQL with positional
 * parameters, and the same fields round-trip through JSON and a reflective copy.
 */
package frontoffice.Database.Curve;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBTool;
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

public class Curve extends DBObject {
	/**
	 * Type codes come in ranges: 1-4 free range, 11-14 year, 21-23 month, 31-33 week, and 34-36
	 * day plus holiday week. The suffix gives the step. The code is stored in the Type column.
	 */
	public final static int TYPE_FREE_RANGE_15MIN=1;
	public final static int TYPE_FREE_RANGE_HOUR=2;
	public final static int TYPE_FREE_RANGE_DAY=3;
	public final static int TYPE_FREE_RANGE_MONTH=4;
	
	public final static int TYPE_YEAR_15MIN=11;
	public final static int TYPE_YEAR_HOUR=12;
	public final static int TYPE_YEAR_DAY=13;
	public final static int TYPE_YEAR_MONTH=14;

	public final static int TYPE_MONTH_15MIN=21;
	public final static int TYPE_MONTH_HOUR=22;
	public final static int TYPE_MONTH_DAY=23;

	public final static int TYPE_WEEK_15MIN=31;
	public final static int TYPE_WEEK_HOUR=32;
	public final static int TYPE_WEEK_DAY=33;

	public final static int TYPE_DAY_HOUR=34;
	public final static int TYPE_DAY_15MIN=35;
	public final static int TYPE_WEEK_HOLIDAY_HOUR=36;
	
	static final long serialVersionUID = -6079574714714628117L;
	/**
	 * Shared by all Curve instances and created on the first getKeyGenerator call, using the
	 * factory of the curve that asks first.
	 */
	protected static DBKeyGenerator keyGenerator=null;
	
	/**
	 * The ID is kept so the group can be loaded later; readID takes it together with iCurveGroup
	 * wherever the ID is written out.
	 */
	protected long curveGroupID=0;
	protected CurveGroup iCurveGroup=null;
	
	protected int type=0;
	
	/**
	 * Stays null until curveDatas() loads it.
	 */
	DBObjectList<CurveData> curveDataList=null;
	
	/**
	 * Also forms the ID column name. insertStmnt and updateStmnt are built from it once when the
	 * class loads, so a later change reaches only the statements built in getAll and get.
	 */
	public static String mainTable="curve";

	
	public Curve(DBFactory factory) throws Exception {
		super(factory);
	}
	/**
	 * Takes the factory from the group and records the group's ID at once.
	 */
	public Curve(CurveGroup curveGroup) throws Exception {
		super(curveGroup.getDBFactory());
		this.iCurveGroup=curveGroup;
		this.curveGroupID=readID(iCurveGroup);
	}

	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator==null){
			keyGenerator=new DBKeyGenerator(getDBFactory(),getMainTable());
		}
		return keyGenerator;
	}
	public int getObjectType() {
		// Fixed code that getJSON writes as dbobjecttype.
		return 67;
	}

	public CurveGroup getCurveGroup() {
		// Loaded by ID on first use. If loading fails, the stack trace is printed and null is
		// returned, and the next call tries again.
		if (this.iCurveGroup==null){
			try {
				this.iCurveGroup=CurveGroup.get(getDBFactory(), this.curveGroupID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this.iCurveGroup;
	}
	public int getType(){
		return this.type;
	}
	public void setType(int type){
		this.type=set(this.type,type);
	}
	/**
	 * Linear search over CurveType.list(); returns null when no entry has this type code.
	 */
	public CurveType getCurveType(){
		CurveType ret=null;
		for(CurveType t:CurveType.list()){
			if (t.getType()==this.type){
				ret=t;
				break;
			}
		}
		return ret;
	}
	public void setCurveType(CurveType curveType){
		this.type=set(this.type,curveType.getType());
	}

	/**
	 * Gibt den Hauptdatenbanktabellennamen zurück
	 */
	public String getMainTable() { return mainTable; }
	/**
	 * Erzeugt eine neue Instanz
	 */	
	public DBObject getNew() throws Exception {
		// Carries the known group over to the new instance. SQLException and DBException are
		// printed and yield null, while other exceptions propagate.
		Curve curve=null;
		try {
			if (this.iCurveGroup!=null){
				curve=new Curve(this.iCurveGroup);
			}else{
				curve=new Curve(getDBFactory());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return curve;
	}
	/**
	 * initialisiert die Instanz mit einem SQL-Resultat
	 */
	public void init(ResultSet rs) throws Exception {
		// The base class reads the shared columns, and this reads the two columns specific to
		// Curve.
		super.init(rs);
		this.curveGroupID=rs.getLong("CurveGroupID");
		this.type=rs.getInt("Type");
	}
	/**
	 * The placeholder order must match the array in insert(): ID, name, description, timestamp,
	 * group ID, type.
	 */
	static String insertStmnt = "INSERT INTO "+mainTable+
			" ("+mainTable+"ID,Name,Description,TimeStamp"+
			",CurveGroupID,"+
			"Type)"+
	
	" VALUES (?,?,?,?,?, ?)";
	/**
	 * Fügt die Instanz in die Datenbank ein
	 */
	public long insert() throws Exception {
		String stmnt=insertStmnt;
		// The timestamp written is the current date, not this.timeStamp.
		return executeInsert(stmnt,
		new Object[]{new Long(this.id),this.name,this.description,getCurrentDate()
			,readID(this.iCurveGroup,this.curveGroupID)
			,new Integer(this.type)});
	}
	static String updateStmnt = "UPDATE "+mainTable+
			" SET NAME=?,DESCRIPTION=?,TimeStamp=? "+
			",CurveGroupID=?, "+
			"Type=?"+
	" WHERE "+mainTable+"ID=?";
	/**
	 * Aktualisiert die Instanz in der Datenbank
	 */
	public int update() throws Exception{
		String stmnt=updateStmnt;
		// Unlike insert, this writes the stored timeStamp; the ID comes last for the WHERE clause.
		return executeUpdate(stmnt,
				new Object[]{this.name,this.description,new java.util.Date(this.timeStamp)
			,readID(this.iCurveGroup,this.curveGroupID)
			,new Integer(this.type)
			,new Long(this.id)});

	}
	public static DBObjectList<Curve> getAll(CurveGroup curveGroup) throws Exception {
		DBFactory factory=curveGroup.getDBFactory();
		// Qualified by schema and sorted by name. The prototype Curve is built from the group.
		String stmnt="SELECT * FROM "+factory.getSchema()+"."+mainTable+" where CurveGroupID=?"+" order by name";
		Object param[]=new Object[]{curveGroup.getID()};
		DBObjectList<Curve> list=factory.getSelect(Curve.class,new Curve(curveGroup),stmnt,param);
		return list;
	}
	public static Curve get(DBFactory factory,long pId) throws Exception {
		String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE CurveID=?";
		Object param[]=new Object[]{new Long(pId)};
		Curve curve=(Curve)factory.getSelectObject(new Curve(factory),stmntGet,param);
		return curve;
	}
	public DBObjectList<DBObject> subList(){
		// Rebuilt on each call. curveDataList is passed as it is, so it is null unless
		// curveDatas() has run before.
		subList=new DBObjectList<DBObject>();
		subList.addSub(curveDataList);
		return subList;
	}

	/**
	 * Speichert die Instanz auf die Datenbank
	 */
	public void store() throws Exception {
		super.store();
	} // end store
	
	
	/**
	 * The point is appended to the list that curveDatas() returns, so existing data is loaded from
	 * the database first if needed.
	 */
	public CurveData createCurveData(int dayType,long time, double value) throws Exception{
		CurveData curveData=new CurveData(this);
		curveData.setTimeStamp(time);
		curveData.setValue(value);
		curveData.setDayType(dayType);
		curveDatas().add(curveData);
		return curveData;
	}
	public DBObjectList<CurveData> curveDatas() throws Exception{
		if (curveDataList==null){
			curveDataList=CurveData.getAll(this);
		}
		return curveDataList;
	}
	/**
	 * Existing points are removed first. from and till are used only by the free-range types, and
	 * an unknown type leaves the list empty.
	 */
	public DBObjectList<CurveData> createDefaultData(long from,long till) throws Exception{
		curveDatas().removeAll();
		switch(type){
			case TYPE_FREE_RANGE_15MIN:createFree(from,till,15);break;
			case TYPE_FREE_RANGE_HOUR:createFree(from,till,60);break;
			case TYPE_FREE_RANGE_DAY:createFree(from,till,24*60);break;
			case TYPE_FREE_RANGE_MONTH:createFree(from,till,24*60*30);break;
			case TYPE_YEAR_15MIN:createMinYear(15);break;
			case TYPE_YEAR_HOUR:createMinYear(60);break;
			case TYPE_YEAR_DAY:createMinYear(24*60);break;
			case TYPE_YEAR_MONTH:createMonthYear();break;
			case TYPE_MONTH_15MIN:createMinMonth(15);break;
			case TYPE_MONTH_HOUR:createMinMonth(60);break;
			case TYPE_MONTH_DAY:createMinMonth(24*60);break;
			case TYPE_WEEK_15MIN:createMinWeek(15);break;
			case TYPE_WEEK_HOUR:createMinWeek(60);break;
			case TYPE_WEEK_DAY:createMinWeek(24*60);break;
			case TYPE_DAY_HOUR:createMinDay(60);break;
			case TYPE_DAY_15MIN:createMinDay(15);break;
			case TYPE_WEEK_HOLIDAY_HOUR:createWeekHoliday(60);break;
		}
		return curveDatas();
	}
	/**
	 * Today at midnight in the default time zone; callers then move it to their own start.
	 */
	public Calendar getCalendar(){
		Calendar c=Calendar.getInstance();
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND,0);
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.HOUR_OF_DAY,0);
		return c;
	}
	public void createMinDay(int min) throws Exception{
		// The grid starts on January 1 of the current year. cStart advances before each point, so
		// the points run from 00:00+min up to the following midnight, e.g. min 60 gives 24 points,
		// 01:00 through 24:00. The day type is Calendar.DAY_OF_WEEK of each point, so the last
		// point carries the next day's weekday.
		Calendar cStart=getCalendar();
		cStart.set(Calendar.DAY_OF_MONTH, 1);
		cStart.set(Calendar.MONTH, Calendar.JANUARY);
		Calendar cEnd=getCalendar();
		cEnd.setTime(cStart.getTime());
		cEnd.add(Calendar.DAY_OF_YEAR, 1);
		while (cStart.compareTo(cEnd)<0){
			cStart.add(Calendar.MINUTE, min);
			createCurveData(cStart.get(Calendar.DAY_OF_WEEK),cStart.getTimeInMillis(), 0);
		}
	}
	public void createMinWeek(int min) throws Exception{
		// Moves the start to the weekday from DBTool.getWeekStart() in the week that holds January
		// 1. A step of a day or more gives 7 daily points, and 60 gives 168.
		Calendar cStart=getCalendar();
		cStart.set(Calendar.DAY_OF_MONTH, 1);
		cStart.set(Calendar.MONTH, Calendar.JANUARY);
		cStart.set(Calendar.DAY_OF_WEEK, DBTool.getWeekStart());
		Calendar cEnd=getCalendar();
		cEnd.setTime(cStart.getTime());
		cEnd.add(Calendar.WEEK_OF_YEAR, 1);
		while (cStart.compareTo(cEnd)<0){
			if (min<24*60){
				cStart.add(Calendar.MINUTE, min);
			}else{
				cStart.add(Calendar.DAY_OF_YEAR,1);
			}
			createCurveData(cStart.get(Calendar.DAY_OF_WEEK),cStart.getTimeInMillis(), 0);
		}
	}
	public void createWeekHoliday(int min) throws Exception{
		// Builds one week with real weekdays, then one more day. With min 60 that is 168 + 24 =
		// 192 points. Steps of a whole day or more are rejected.
		if (min<24*60){
			Calendar cStart=getCalendar();
			cStart.set(Calendar.DAY_OF_MONTH, 1);
			cStart.set(Calendar.MONTH, Calendar.JANUARY);
			cStart.set(Calendar.DAY_OF_WEEK, DBTool.getWeekStart());
			Calendar cEnd=getCalendar();
			cEnd.setTime(cStart.getTime());
			cEnd.add(Calendar.WEEK_OF_YEAR, 1);
			while (cStart.compareTo(cEnd)<0){
				cStart.add(Calendar.MINUTE, min);
				createCurveData(cStart.get(Calendar.DAY_OF_WEEK),cStart.getTimeInMillis(), 0);
			}
			// One extra day with day type 999 for holidays
			cEnd.add(Calendar.DAY_OF_YEAR, 1);
			while (cStart.compareTo(cEnd)<0){
				cStart.add(Calendar.MINUTE, min);
				createCurveData(999,cStart.getTimeInMillis(), 0);
			}
		}else{
			throw new Exception("Min>"+(24*60));
		}
	}
	/**
	 * Covers January only, e.g. daily steps give 31 points.
	 */
	public void createMinMonth(int min) throws Exception{
		Calendar cStart=getCalendar();
		cStart.set(Calendar.DAY_OF_MONTH, 1);
		cStart.set(Calendar.MONTH, Calendar.JANUARY);
		Calendar cEnd=getCalendar();
		cEnd.setTime(cStart.getTime());
		cEnd.add(Calendar.MONTH, 1);
		while (cStart.compareTo(cEnd)<0){
			if (min<24*60){
				cStart.add(Calendar.MINUTE, min);
			}else{
				cStart.add(Calendar.DAY_OF_YEAR,1);
			}
			createCurveData(cStart.get(Calendar.DAY_OF_WEEK),cStart.getTimeInMillis(), 0);
		}
	}
	public void createMinYear(int min) throws Exception{
		// Covers the whole current year, e.g. 15-minute steps give 35040 points in a 365-day year
		// and 35136 in a leap year.
		Calendar cStart=getCalendar();
		cStart.set(Calendar.DAY_OF_MONTH, 1);
		cStart.set(Calendar.MONTH, Calendar.JANUARY);
		Calendar cEnd=getCalendar();
		cEnd.setTime(cStart.getTime());
		cEnd.add(Calendar.YEAR, 1);
		while (cStart.compareTo(cEnd)<0){
			if (min<24*60){
				cStart.add(Calendar.MINUTE, min);
			}else{
				cStart.add(Calendar.DAY_OF_YEAR,1);
			}
			createCurveData(cStart.get(Calendar.DAY_OF_WEEK),cStart.getTimeInMillis(), 0);
		}
	}
	public void createMonthYear() throws Exception{
		// Gives 12 points from February 1 to January 1 of the next year, each stamped at the start
		// of a month.
		Calendar cStart=getCalendar();
		cStart.set(Calendar.DAY_OF_MONTH, 1);
		cStart.set(Calendar.MONTH, Calendar.JANUARY);
		Calendar cEnd=getCalendar();
		cEnd.setTime(cStart.getTime());
		cEnd.add(Calendar.YEAR, 1);
		while (cStart.compareTo(cEnd)<0){
			cStart.add(Calendar.MONTH,1);
			createCurveData(cStart.get(Calendar.DAY_OF_WEEK),cStart.getTimeInMillis(), 0);
		}
	}
	public void createFree(long from,long till,int min) throws Exception{
		// Starts exactly at from, because setTimeInMillis replaces getCalendar's midnight. Steps
		// under a day add minutes, exactly a day adds days, and anything larger adds months. The
		// check runs before each step, so the last point is the first grid point at or after till,
		// e.g. 00:00 to 00:50 with 15 minutes gives 00:15, 00:30, 00:45 and 01:00.
		Calendar cStart=getCalendar();
		cStart.setTimeInMillis(from);
		Calendar cEnd=getCalendar();
		cEnd.setTimeInMillis(till);
		while (cStart.compareTo(cEnd)<0){
			if (min<24*60){
				cStart.add(Calendar.MINUTE, min);
			}else{
				if (min==24*60){
					cStart.add(Calendar.DAY_OF_YEAR,1);
				}else{
					cStart.add(Calendar.MONTH,1);
				}
			} // end if
			createCurveData(cStart.get(Calendar.DAY_OF_WEEK),cStart.getTimeInMillis(), 0);
		} // end while
	} // end createFree
	public int getPeriod(){
		// Step in seconds, 900 for unknown types. Month types count as 30 days, 2592000 seconds.
		int period=15*60;
		switch(type){
			case TYPE_FREE_RANGE_15MIN:period=15*60;break;
			case TYPE_FREE_RANGE_HOUR:period=60*60;break;
			case TYPE_FREE_RANGE_DAY:period=24*60*60;break;
			case TYPE_FREE_RANGE_MONTH:period=24*60*60*30;break;
			case TYPE_YEAR_15MIN:period=15*60;break;
			case TYPE_YEAR_HOUR:period=60*60;break;
			case TYPE_YEAR_DAY:period=24*60*60;break;
			case TYPE_YEAR_MONTH:period=24*60*60*30;break;
			case TYPE_MONTH_15MIN:period=15*60;break;
			case TYPE_MONTH_HOUR:period=60*60;break;
			case TYPE_MONTH_DAY:period=24*60*60;break;
			case TYPE_WEEK_15MIN:period=15*60;break;
			case TYPE_WEEK_HOUR:period=60*60;break;
			case TYPE_WEEK_DAY:period=24*60*60;break;
			case TYPE_DAY_HOUR:period=60*60;break;
			case TYPE_DAY_15MIN:period=15*60;break;
			case TYPE_WEEK_HOLIDAY_HOUR:period=60*60;break;
		}
		return period;
	}
	
	/**
	 * Returns the stored points one to one, without expansion.
	 */
	public ArrayList<TimeValue> timeValues() throws Exception{
		ArrayList<TimeValue> list=new ArrayList<TimeValue>();
		for(CurveData d:curveDatas()){
			list.add(new TimeValue(d.getTimeStamp(),d.getValue()));
		}
		return list;
	}
	public ArrayList<TimeValue> timeValues(int period, long from, long till) throws Exception{
		ArrayList<TimeValue> list=CurveExpandHandler.expand(this, from, till,period);
		return list;
	}
	public CurveData getFirstCurveData() throws Exception {
		CurveData curveData=null;
		// Returns null when the curve has no points; first and last follow list order.
		if (curveDatas().size()>0){
			curveData=curveDatas().get(0);
		}
		return curveData;
	}
	public CurveData getLastCurveData() throws Exception {
		CurveData curveData=null;
		if (curveDatas().size()>0){
			curveData=curveDatas().get(curveDatas().size()-1);
		}
		return curveData;
	}
	/**
	 * Kopiert die Instanz in ein andere Datenbank
	 * @param targetFactory Zieldatenbankfactory
	 * @return gibt die Kopie der Instanz zurück
	 */
	public Curve copy(DBFactory targetFactory) throws Exception {
		Curve ret=new Curve(targetFactory);
		super.copy(ret,targetFactory);
		// Copies only the non-static fields declared in Curve. Primitive fields come back boxed,
		// so curveGroupID and type are copied, while iCurveGroup and curveDataList fail the type
		// test and stay unset.
		Field fields[]=Curve.class.getDeclaredFields();
		Object fieldValue=null;
		for (int i=0;i<fields.length;i++){
			if (!Modifier.isStatic(fields[i].getModifiers())){
				fieldValue=fields[i].get(this);
				if ((fieldValue instanceof String)
				||(fieldValue instanceof Integer)
				||(fieldValue instanceof Long)
				||(fieldValue instanceof Boolean)
				||(fieldValue instanceof BigDecimal)
				||(fieldValue instanceof Double)
				||(fieldValue instanceof Float)
				||(fieldValue instanceof byte[])){
					fields[i].set(ret,fieldValue);
				}
			}
		}
		// Marks the copy to be inserted into the target database.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}	
	public void init(JSONObject j){
		try{
			// Any exception is printed, which can leave the fields only partly set.
			this.setStoreActionNotChecked(j.getIntNull("storeaction"));
			this.id=j.getLong("id");
			this.name=j.getString("name");
			this.description=j.getString("description");
			this.timeStamp=j.getDate("timestamp").getTime();
			this.curveGroupID=j.getLongNull("curvegroupid");
			this.type=j.getIntNull("type");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public JSONObject getJSON(){
		// The keys are lower-case and match init(JSONObject), so an object survives the round
		// trip. dbobjecttype is written but not read back.
		JSONObject j=new JSONObject();
		try{
			j.put("dbobjecttype", this.getObjectType());
			j.put("storeaction", this.getStoreAction());

			j.put("id",this.getID());
			j.putNull("name",this.getName());
			j.putNull("description",this.getDescription());
			j.put("timestamp",new Date(this.getTimeStamp()));
			j.put("curvegroupid",readID(iCurveGroup,curveGroupID));
			j.put("type",this.getType());
		}catch(Exception e){
			e.printStackTrace();
		}
		return j;
	}
}
