/*
 * Stores one dated entry of a calendar as a row of table dbcalendarday. The row holds its own ID,
 * the owning calendar's DBCalendarID, a day type and separate year, month and day numbers. Rows
 * are read through init(ResultSet) by the static queries, which hand the factory a prototype
 * object, and are written by insert or update with parameter arrays whose order must match the
 * fixed SQL strings. The calendar is held either as a loaded object or only as its ID, and
 * getDBCalendar loads it from the ID on first need. init(JSONObject) and getJSON use the same
 * lowercase keys, so an entry can be passed out as JSON and read back.
 */
package frontoffice.Database.Common;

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
import java.util.ArrayList;
import java.util.Date;

public class DBCalendarDay extends DBObject
{
	static final long serialVersionUID = 3791561668572749042L;

	  // types
  public static final int WORKDAY = 1;
  public static final int SATURDAY = 2;
  public static final int SUNDAY = 3;
  /**
   * findHoliday puts this value into its SQL filter, so changing it changes which stored rows
   * count as holidays; the default type 0 matches none of these constants.
   */
  public static final int HOLIDAY = 4;
  
  /**
   * Shared by every instance: it is built on first use from that caller's factory and main table,
   * then reused as it is.
   */
  protected static DBKeyGenerator  keyGenerator = null;

  /**
   * Calendar reference by ID, used when iDBCalendar is not loaded; ResultSet and JSON init fill
   * only this field, never iDBCalendar.
   */
  protected long dbCalendarID = 0;
  protected DBCalendar iDBCalendar = null;
  
  // type of day
  protected int type = 0;
  
  /**
   * Plain numbers, not a date; days created through DBCalendarMonth get a zero-based month as in
   * java.util.Calendar, where 0 is January.
   */
  private int year = 0;
  private int month = 0;
  private int day = 0;

  public static String mainTable = "dbcalendarday";
  
  public DBCalendarDay(DBFactory pDBFactory) throws Exception
  {
    super(pDBFactory);
  }

  public DBCalendarDay(DBCalendar dbCalendar) throws Exception
  {
    super(dbCalendar.getDBFactory());
    iDBCalendar = dbCalendar;
    dbCalendarID = readID(iDBCalendar);
  }

  public DBKeyGenerator getKeyGenerator()
  {
  	if (keyGenerator == null)
  		keyGenerator  = new DBKeyGenerator(getDBFactory(),getMainTable());
  	return keyGenerator;
  }

  public int getObjectType()
  {
    // The same number is written as dbobjecttype by getJSON.
    return 34;
  }

  public int getType()
  {
    return type;
  }
  
  public void setType(int type)
  {
  	this.type = set(this.type,type);
  }

  public int getYear()
  {
  	return year;
  }
  public void setYear(int year)
  {
  	this.year = set(this.year,year);
  }
	
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = set(this.month,month);
	}

	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = set(this.day,day);
	}

  public DBCalendar getDBCalendar()
  {
    // Loads by dbCalendarID only while no calendar is held; if loading throws, the trace is
    // printed, the field stays null, null is returned and the next call tries again.
    if (iDBCalendar == null)
    {
      try
      {
        iDBCalendar = DBCalendar.get(getDBFactory(),dbCalendarID);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return iDBCalendar;
  }

  public String getMainTable()
  {
    return mainTable;
  }

  public DBObject getNew() throws Exception
  {
    DBCalendarDay dbCalendarDay = null;
    try
    {
    	// Passes the calendar on when this object has one, so every object made from a
    	// calendar-built prototype shares that calendar; otherwise only the factory is carried and
    	// the calendar is later loaded by ID.
    	if (iDBCalendar != null)
    		dbCalendarDay = new DBCalendarDay(iDBCalendar);
    	else
    		dbCalendarDay = new DBCalendarDay(getDBFactory());
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    catch (DBException e)
    {
      e.printStackTrace();
    }
    // Null is returned if the constructor threw SQLException or DBException.
    return dbCalendarDay;
  }

  public void init(ResultSet rs) throws Exception
  {
    // first the superclass will retrieve the base data
    super.init(rs);
    // then read specific data for this object
    dbCalendarID = rs.getLong("DBCalendarID");
    // Column names must match the table; Type, Year, Month and Day come back as plain ints.
    type = rs.getInt("Type");
    year = rs.getInt("Year");
    month = rs.getInt("Month");
    day = rs.getInt("Day");
  }

 /**
  * Nine placeholders in column order ID, Name, Description, TimeStamp, DBCalendarID, Type, Year,
  * Month, Day; the key column is the table name plus ID, giving dbcalendardayID.
  */
 static String insertStmnt = "INSERT INTO " + mainTable + " (" + mainTable +
	"ID,Name,Description,TimeStamp"+
	",DBCalendarID,Type,Year,Month,Day)" +
 " VALUES (?,?,?,?,?, ?,?,?,?)";

  public long insert() throws Exception
  {
    Object[] param = new Object[9];
    param[0] = id;
    param[1] = name;
    param[2] = description;
    // Insert stamps the current date, while update writes back the timeStamp field the object
    // already holds.
    param[3] = getCurrentDate();
    // specific
    param[4] = readID(iDBCalendar,dbCalendarID);
    param[5] = new Integer(type);
    param[6] = new Integer(year);
    param[7] = new Integer(month);
    param[8] = new Integer(day);
    return executeInsert(insertStmnt,param);
  }
  static String updateStmnt = "UPDATE "+mainTable+
    " SET NAME=?,DESCRIPTION=?,TimeStamp=? "+
    ",DBCalendarID=?,Type=?,Year=?,Month=?,Day=?"+
    " WHERE "+mainTable+"ID=?";

  public int update() throws Exception
  {
    // Eight SET values come first and the row ID last for the WHERE clause, matching the nine
    // placeholders of updateStmnt.
    Object[] param = new Object[9];
    // first for base class
    param[0] = name;
    param[1] = description;
    param[2] = new Date(timeStamp);
    // specific
    param[3] = readID(iDBCalendar,dbCalendarID);
    param[4] = new Integer(type);
    param[5] = new Integer(year);
    param[6] = new Integer(month);
    param[7] = new Integer(day);
    // last for base class in where-clause
    param[8] = id;
    return executeUpdate(updateStmnt,param);
  }

  public static DBObjectList<DBCalendarDay> getAll(DBCalendar dbCalendar) throws Exception
  {
  	DBFactory dbFactory = dbCalendar.getDBFactory();
    // Entries of one calendar in date order by year, month, day; the prototype is built from the
    // calendar, so getNew hands that calendar to each object it creates.
    String stmnt = "SELECT * FROM " + dbFactory.getSchema() + "." + mainTable +
        " where DBCalendarID=?" +
        " order by year,month,day";
    Object[] param = new Object[1];
    param[0]  = new Long(dbCalendar.getID());
    return dbFactory.getSelect(DBCalendarDay.class, new DBCalendarDay(dbCalendar), stmnt, param);
  }

  public static ArrayList<Integer> getYears(DBCalendar pDBCalendar) throws Exception
  {
  	DBFactory dbFactory = pDBCalendar.getDBFactory();
    String stmnt = "SELECT distinct year FROM " + dbFactory.getSchema() + "." + mainTable +
        " where DBCalendarID=?" +
        " order by year";
    Object[] param = new Object[1];
    param[0]  = new Long(pDBCalendar.getID());
    // Each year that has at least one entry in this calendar, listed once and in ascending order.
    return dbFactory.getIntegerSelect(stmnt, param);
  }

  public static DBCalendarDay get(DBFactory pDBFactory, long pId) throws Exception
  {
    String stmntGet = "SELECT * FROM " + pDBFactory.getSchema() + "." + mainTable + " WHERE DBCalendarDayID=?";
    Object[] param = new Object[1];
    param[0] = new Long(pId);
    // The prototype carries only the factory, so the returned day loads its calendar later through
    // getDBCalendar.
    DBCalendarDay dbCalendarDay = (DBCalendarDay)pDBFactory.getSelectObject(new DBCalendarDay(pDBFactory), stmntGet, param);
    return dbCalendarDay;
  }

  public static DBCalendarDay find(DBCalendar pDBCalendar,String pName) throws Exception
  {
  	DBFactory dbFactory = pDBCalendar.getDBFactory();
    // The name is matched with LIKE, so % and _ in pName act as wildcards; the result comes back
    // as one object from getSelectObject.
    String stmntGet = "SELECT * FROM " + dbFactory.getSchema() + "." + mainTable + " WHERE DBCalendarID=? and name like ?";
    Object[] param = new Object[2];
    param[0] = new Long(pDBCalendar.getID());
    param[1] = pName;
    return (DBCalendarDay)dbFactory.getSelectObject(new DBCalendarDay(dbFactory), stmntGet, param);
  }

  public static DBCalendarDay findHoliday(DBCalendar pDBCalendar,int pYear,int pMonth,int pDay) throws Exception
  {
  	DBFactory dbFactory = pDBCalendar.getDBFactory();
  	// Only HOLIDAY rows match; the month must follow the stored convention, which is zero-based
  	// for days created through DBCalendarMonth.
  	String stmntGet = "SELECT * FROM " + dbFactory.getSchema() + "." + mainTable + 
  		" WHERE DBCalendarID=? and year=? and month=? and day=? and type=" + HOLIDAY;
    Object[] param = new Object[4];
    param[0] = new Long(pDBCalendar.getID());
    param[1] = new Integer(pYear);
    param[2] = new Integer(pMonth);
    param[3] = new Integer(pDay);
    return (DBCalendarDay)dbFactory.getSelectObject(new DBCalendarDay(dbFactory), stmntGet, param);
  }

  public DBObjectList<DBObject> subList()
  {
    // A fresh empty list on every call, since a calendar day has no child objects.
    subList = new DBObjectList<DBObject>();
    return subList;
  }

  public void store() throws Exception
  {
    super.store();
  }

  public DBCalendarDay copy(DBFactory targetFactory) throws Exception
  {
    DBCalendarDay ret = new DBCalendarDay(targetFactory);
    super.copy(ret, targetFactory);

    // Copies the non-static fields holding boxed values: dbCalendarID, type, year, month and day.
    // iDBCalendar is skipped, so the copy refers to its calendar by ID only; reading private
    // fields works because the reflection runs inside this class.
    Field[] f = DBCalendarDay.class.getDeclaredFields();
    Object object = null;
    for (int i=0; i<f.length; i++)
    {
      if (!Modifier.isStatic(f[i].getModifiers()))
      {
        object = f[i].get(this);
        if (object instanceof String || object instanceof Integer || object instanceof Long
            || object instanceof Boolean || object instanceof BigDecimal
            || object instanceof Double || object instanceof Float
            || object instanceof byte[])
          f[i].set(ret,object);
      }
    }
    ret.setStoreActionInsertForCopy();
    ret.setDirty();
    return ret;
  }

  public void init(JSONObject j)
  {
  	try
  	{
  		// Keys mirror getJSON; an exception at any key stops the remaining assignments, keeps the
  		// fields set before it, and is only printed.
  		setStoreActionNotChecked(j.getIntNull("storeaction"));
      id = j.getLong("id");
      name =  j.getString("name");
      description =  j.getString("description");
      timeStamp = j.getDate("timestamp").getTime();
      dbCalendarID =  j.getLongNull("dbcalendarid");
      type = j.getIntNull("type");
      year = j.getIntNull("year");
      month = j.getIntNull("month");
      day = j.getIntNull("day");
  	}
  	catch (Exception e)
  	{
  		e.printStackTrace();
  	}
  }

  public JSONObject getJSON()
  {
    // Any exception is printed and the partly filled object is still returned.
    JSONObject j = new JSONObject();
    try
    {
      j.put("dbobjecttype",getObjectType());
      j.put("storeaction",getStoreAction());
      j.put("id",getID());
      j.putNull("name",getName());
      j.putNull("description",getDescription());
      j.put("timestamp",new Date(getTimeStamp()));
      j.put("dbcalendarid",readID(iDBCalendar,dbCalendarID));
      j.put("type",getType());
      j.put("year",getYear());
      j.put("month",getMonth());
      j.put("day",getDay());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return j;
  }

}
