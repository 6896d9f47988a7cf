/*
 * A timestamped numeric point of a curve, stored as one row of the curvedata table through the
 * DBObject base class. Rows enter through get or getAll, which fill objects via init(ResultSet),
 * and leave through insert or update, whose positional parameter arrays follow their SQL column
 * order; init(JSONObject) and getJSON map the same fields to JSON. The curve is held as a loaded
 * Curve or only as curveID, which getCurve resolves lazily. A dayType of zero or less means unset
 * and is derived from timeStamp on read and before store.
 */
package frontoffice.Database.Curve;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

public class CurveData extends DBObject{
	//STATIC CONSTANTS 
	
	public static final int DAYTYPE_MONDAY   =  2;
	/**
	 * Values 1 to 7 equal Calendar.DAY_OF_WEEK, so a dayType derived from the timestamp matches
	 * these constants.
	 */
	public static final int DAYTYPE_TUESDAY  =  3;
	public static final int DAYTYPE_WEDNESDAY=  4;
	public static final int DAYTYPE_THURSDAY =  5;
	public static final int DAYTYPE_FRIDAY   =  6;
	public static final int DAYTYPE_SATURDAY =  7;
	public static final int DAYTYPE_SUNDAY   =  1;
	/**
	 * 999 lies outside Calendar's range, and only values of zero or less are recomputed, so a
	 * holiday marker survives getDayType and store.
	 */
	public static final int DAYTYPE_HOLYDAY   =  999;
	

	
	//Serial Version
	static final long serialVersionUID=-6079174714714628117L;
  //Key generator shared by all CurveData objects
  protected static DBKeyGenerator keyGenerator=null;
	/**
	 * Kept beside iCurve so the point can be written and reloaded without the Curve object being
	 * loaded.
	 */
	protected long curveID=0;
  protected Curve iCurve=null;
  /**
   * Shared by the month, day, hour and minute getters; each resets it from timeStamp before
   * reading one field.
   */
  Calendar calendar=null;
  protected double value=0;
  int dayType=0;
  
  //THE name of the main table
  public static String mainTable="curvedata";
  /**
   * Built per instance as the fixed prefix of the UPDATE statement.
   */
  String updateStmnt=("UPDATE "+ getMainTable()+" SET ");

  public CurveData(DBFactory factory) throws Exception{
  	super(factory);
  	calendar=Calendar.getInstance();
  }
  
  /**
   * Constructor for a data point belonging to the given curve
   *
   * @param curve the curve this data point belongs to
   */
  public CurveData(Curve curve) throws Exception {
    super(curve.getDBFactory());
    iCurve=curve;
    curveID=readID(iCurve);
    calendar=Calendar.getInstance();
  }
  
  public DBKeyGenerator getKeyGenerator(){
	// The generator is static and created once with the factory of the first caller; a CurveData
	// of another factory gets that factory's generator.
	if(keyGenerator==null)keyGenerator=new DBKeyGenerator(getDBFactory(),getMainTable());
    return keyGenerator.forFactory(getDBFactory());
  }
  
  //PUBLIC INSTANCE METHODS
  public int getObjectType(){
    return 68;
  }
  
  public Curve getCurve(){
  	// On a load failure the trace is printed and null returned; iCurve stays null, so the next
  	// call tries again.
  	if(iCurve==null){
  		try{
  			iCurve=Curve.get(getDBFactory(),curveID);
  		}
  		catch(Exception e){
  			e.printStackTrace();
  		}
  	}
    return iCurve;
  }
  
	public int getDayType(){
		// The derived value is cached, e.g. a timestamp on a Wednesday gives 4, equal to
		// DAYTYPE_WEDNESDAY.
		if(dayType<=0){
			Calendar cal=Calendar.getInstance();
			cal.setTimeInMillis(timeStamp);
			dayType=cal.get(Calendar.DAY_OF_WEEK);
		}
		return dayType;
	}
  
  
	public void setDayType(int element){
  		dayType=set(dayType,element);
  	}
  
  public double getValue(){
  	return value;
  }
  
  
  
  public void setValue(double element){
	value=set(value,element);
  }
  
  public String getMainTable(){
    return mainTable;
  }
  
  
  public DBObject getNew() throws Exception{
  	CurveData curveData=null;
    try{
    	// The new object is bound to the same curve when one is loaded; if construction throws,
    	// the trace is printed and null returned.
    	if(iCurve!=null)curveData= new CurveData(iCurve);
    	else curveData=new CurveData(getDBFactory());
    }
    catch (SQLException ex) {
      ex.printStackTrace();
    }
    catch (DBException dbe) {
      dbe.printStackTrace();
    }
    return curveData;
  }
  
  public void init(ResultSet rs) throws Exception{
    // The key column name is built from the table name ("curvedataID"), matching CurveDataID in
    // the SQL statements.
    id = new Long(rs.getLong(getMainTable()+"ID"));
    try{
    	// A failed timestamp read is only printed; the old timeStamp stays and the remaining
    	// columns are still read.
    	timeStamp=getDBTool().getDATE(rs,"TimeStamp");
    }
    catch(Exception e){
    	e.printStackTrace();
    }
    curveID=rs.getLong("CurveID");
    value=rs.getDouble("Value");
    dayType=rs.getInt("DayType");
    setStored();
  }

  /**
   * This column order fixes the positions in getInsertPara.
   */
  static String insertStmnt=("INSERT INTO "+mainTable+" (CurveDataID,CurveID,TimeStamp,Value,DayType)"+
  			" VALUES (?,?,?,?,?)");

  public long insert() throws Exception{
    String stmnt = insertStmnt;
    Object[] param = getInsertPara();
    return(executeInsert(stmnt, param));
  }

  public String getInsertStmnt()throws DBException,RemoteException {
    return insertStmnt;
  }
  

  
  public Object[] getInsertPara()throws DBException,RemoteException  {
    // Order must follow insertStmnt: key, CurveID, TimeStamp, Value, DayType.
    Object param[]=new Object[5];
    param[0]=id;
    param[1]=readID(iCurve,curveID);
    param[2]=new Date(timeStamp);
    param[3]=new Double(value);
    param[4]=dayType;
    return (param);
  }

  public int update() throws Exception {
    // SET columns come first and the key last for the WHERE clause, unlike the insert order.
    String stmnt = (updateStmnt+
                    "CurveID=?,TimeStamp=?,Value=?,DayType=? "+
                    "WHERE CurveDataID=?");
    Object[] param = new Object[5];
    param[0] =(readID(iCurve, curveID));
    param[1] =new Date(timeStamp);
    param[2] =new Double(value);
    param[3] = dayType;
    param[4] = id;
    return executeUpdate(stmnt, param);
  }

  public static DBObjectList<CurveData> getAll(Curve curve) throws Exception{
  	DBFactory factory= curve.getDBFactory();
    // Rows come back in ascending timestamp order; the template built from the curve binds each
    // result to it.
    String stmnt="SELECT * "+
                 "FROM "+factory.getSchema()+"."+CurveData.mainTable+" "+
                 "where CurveID=?"+
                 " order by timestamp";
    Object[] param=new Object[1] ;
    param[0]=(curve.getID());
    DBObjectList<CurveData> list=factory.getSelect(CurveData.class,new CurveData(curve),stmnt,param);
    return list;
  }
  
    static public CurveData get(DBFactory factory, long pId) throws Exception{
	    String stmntGet = ("SELECT * FROM "+factory.getSchema()+"."+mainTable+
		" WHERE CurveDataID=?");
        Object param[] = new Object[1];
        param[0] = new Long(pId);
	    // The template has no curve, so the result resolves its curve later through getCurve from
	    // curveID.
	    CurveData curveData=(CurveData)factory.getSelectObject(new CurveData(factory),stmntGet,param);
	    return curveData;
  }

  
  public DBObjectList<DBObject> subList(){
    // Each call replaces subList with a new empty list; a data point has no child objects.
    subList = new DBObjectList<DBObject>();
    return subList;
  }

  public void store() throws Exception{
		// Derived here before the base store so insert and update write a real day type instead of
		// 0.
		if(dayType<=0){
			Calendar cal=Calendar.getInstance();
			cal.setTimeInMillis(timeStamp);
			dayType=cal.get(Calendar.DAY_OF_WEEK);
		}    
    super.store();
  }
  
  public int getMonth(){
  	// Calendar months are zero-based, so January returns 0.
  	calendar.setTimeInMillis(timeStamp);
  	return calendar.get(Calendar.MONTH);
  }

  public int getDayOfYear(){
  	calendar.setTimeInMillis(timeStamp);
  	return calendar.get(Calendar.DAY_OF_YEAR);
  }

  public int getDayOfMonth(){
  	calendar.setTimeInMillis(timeStamp);
  	return calendar.get(Calendar.DAY_OF_MONTH);
  }
  
  public int getDayOfWeek(){
  	calendar.setTimeInMillis(timeStamp);
  	return calendar.get(Calendar.DAY_OF_WEEK);
  }
  
  public int getHour(){
  	calendar.setTimeInMillis(timeStamp);
  	return calendar.get(Calendar.HOUR_OF_DAY);
  }
  
  public int getMinute(){
  	calendar.setTimeInMillis(timeStamp);
  	return calendar.get(Calendar.MINUTE);
  }
  
  /**
   * Creates a copy of this CurveData for the target factory,
   * copying the non-static simple-valued fields.
   */
  public CurveData copy(DBFactory targetFactory) throws Exception {
    CurveData ret = new CurveData(targetFactory);
    super.copy(ret,targetFactory);
    // Only CurveData's own fields are scanned; inherited state goes through super.copy. Boxed
    // curveID, value and dayType pass the type test, while iCurve and calendar do not, so the copy
    // keeps its own calendar and resolves its curve from curveID.
    Field[] fields = CurveData.class.getDeclaredFields();
    Object fieldValue = null;
    for (int i = 0; i < fields.length; i++) {
      if (Modifier.isStatic(fields[i].getModifiers())) {
        continue;
      }
      fieldValue = fields[i].get(this);
      if (fieldValue instanceof String ||
          fieldValue instanceof Integer ||
          fieldValue instanceof Long ||
          fieldValue instanceof Boolean ||
          fieldValue instanceof BigDecimal ||
          fieldValue instanceof java.lang.Double ||
          fieldValue instanceof java.lang.Float ||
          fieldValue instanceof byte[]) {
        fields[i].set(ret,fieldValue);
      }
    }
    // Makes the copy be inserted as a new row when stored in the target.
    ret.setStoreActionInsertForCopy();
    ret.setDirty();
    return ret;
  }
  
  public void init(JSONObject j){
  	try{
  		// An exception stops at the failing key: fields set before it keep new values, later ones
  		// keep their old values.
  		setStoreActionNotChecked(j.getIntNull("storeaction"));
    	id= j.getLong("id");
    	name= j.getString("name");
    	description= j.getString("description");
    	timeStamp= j.getDate("timestamp").getTime();
    	curveID= j.getLongNull("curveid");
    	value= j.getDoubleNull("value");
    	dayType= j.getIntNull("daytype");
    }
    catch(Exception e){
    	e.printStackTrace();
    }
  }
  
  public JSONObject getJSON(){
  	JSONObject j=new JSONObject();
  	try{
  		j.put("dbobjecttype",getObjectType());
  		j.put("storeaction",getStoreAction());
    	j.put("id",getID());
    	j.putNull("name",getName());
    	j.putNull("description",getDescription());
    	j.put("timestamp",new Date(getTimeStamp()));
    	// Uses the same ID lookup as insert, so init(JSONObject) restores curveID from this entry.
    	j.put("curveid",readID(iCurve,curveID));
    	j.put("value",getValue());
    	// getDayType may derive and cache dayType from the timestamp while serializing.
    	j.put("daytype",getDayType());
    }
    catch(Exception e){
    	e.printStackTrace();
    }
    return j;
  }

}
