/*
 * Converts between Java millisecond times and database date values, builds SQL TO_Date literals,
 * aligns times to interval boundaries, and encodes strings reversibly. The factory supplies dbType
 * once in the constructor, and the getDATE overloads use it to choose between the Oracle methods,
 * which cast to OracleResultSet, and the generic JDBC Timestamp methods. Reading and writing both
 * use a fixed GMT+01:00 calendar. pt, vt and the interval methods use the JVM default zone
 * instead. Calendars and formatters are created lazily and reused, and the date formatter is
 * static, so it is shared by all instances.
 */
package frontoffice.Database;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import oracle.jdbc.OracleResultSet;
import oracle.sql.DATE;

/**
 * Hilfsklasse zum Lesen und Schreiben in die Datenbank
 *
 */
public class DBTool implements Serializable {

	/**
	 * Source of dbType and schema, which are read only in the constructor; setFactory later
	 * replaces this field but does not refresh those two.
	 */
	protected DBFactory factory = null;
	
	/**
	 * Konstruktor
	 * @param dbFactory DBFactory
	 */
	
	public DBTool(DBFactory dbFactory) {
		factory = dbFactory;
		// If the factory throws, the exception is only printed: dbType keeps its initial 0 and
		// schema stays null.
		try {
			dbType=factory.getDBType();
			schema = factory.getSchema();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Created lazily by getGMTCalendar. The custom GMT+01:00 ID is a fixed offset without daylight
	 * saving.
	 */
	protected Calendar gmtCalendar = null;
	
	
	protected int dbType  = 0;
	
	
	String schema = null;

	
	/**
	 * Kleine Hilfe um OIDs auszulese
	 * @param obj
	 * @return
	 */
	public static Object readIDxxx(DBObject obj) {
		// Null input yields null instead of throwing; otherwise the result is whatever getID
		// returns.
		Object ret = null;
		if (obj!=null) {
			ret=obj.getID();
		}
		return ret;
	}

	/**
	 * Gibt den übergebenen Zeitstempel als String zurück
	 * @param time
	 * @return
	 */
	public static String pt(long time) {
		// Formats in the JVM default time zone, unlike pd and the getDATE methods, which use
		// GMT+01:00.
		Date d = new Date(time);
		TimeZone z = TimeZone.getDefault();
		Calendar c = Calendar.getInstance(z,Locale.GERMANY);
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sd.setCalendar(c);
        return sd.format(d);
	}

	ParsePosition iParsePosition = null;
	
	/**
	 * Creates one ParsePosition per instance and always returns that same object, so callers share
	 * its index and error state.
	 */
	protected ParsePosition getParsePosition() {
		if (iParsePosition==null) {
			iParsePosition=new ParsePosition(0);
		}
		
		return iParsePosition;
		
	}
	

	/**
	 * Static, so one formatter serves every DBTool instance; SimpleDateFormat holds mutable state,
	 * which is why pd formats under a lock on DBTool.class.
	 */
	static SimpleDateFormat iSimpleDateFormat = null;
	
	protected SimpleDateFormat getSimpleDateFormat() {
		if (iSimpleDateFormat==null) {

			// Dots between all fields; the formatter uses the shared GMT+01:00 calendar from
			// getGMTCalendar.
			iSimpleDateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
			iSimpleDateFormat.setCalendar(getGMTCalendar());
		}
		return iSimpleDateFormat;
	}

	/**
	 * Both overloads fill the same static field, so the pattern and calendar given here only apply
	 * when no formatter exists yet.
	 */
	protected SimpleDateFormat getSimpleDateFormat(String format) {
		if (iSimpleDateFormat==null) {

			iSimpleDateFormat = new SimpleDateFormat(format);
			iSimpleDateFormat.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"),Locale.GERMANY));
		}
		return iSimpleDateFormat;
	}
	
	

	/**
	 * Produces text of the form TO_Date('yyyy.MM.dd HH:mm:ss','YYYY.MM.DD HH24:MI:SS') with the
	 * fields filled in from the time, taken in GMT+01:00.
	 */
	public synchronized String pd(long time) {
		String stamp = null;

			// Zero maps to the fixed epoch literal rather than being formatted; formatting 0 in
			// GMT+01:00 would give 01:00:00, not 00:00:00.
			if (time!=0) {
				// A class-level lock is needed because the formatter is static; the method's own
				// synchronized guards only this instance.
				synchronized (DBTool.class) {
					stamp = new String("TO_Date('"+(getSimpleDateFormat("yyyy.MM.dd HH:mm:ss")).format(new Date(time))) +"','YYYY.MM.DD HH24:MI:SS')";
				}
				
			} else {
				stamp = "TO_Date('1970.01.01 00:00:00','YYYY.MM.DD HH24:MI:SS')";
			}
		return stamp;
	}

	
	/**
	 * Gibt den übergebenen Zeitstempel im Format "yyyy-MM-dd" String zurück.
	 * @param time
	 * @return
	 */
	public static String vt(long time) {
		// Date-only counterpart of pt, also in the JVM default time zone.
		Date d = new Date(time);
		TimeZone z = TimeZone.getDefault();
		Calendar c = Calendar.getInstance(z,Locale.GERMANY);
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        sd.setCalendar(c);
        return sd.format(d);
	}
	
	
	public static long timeStringToLong(String timeString) {
		
		// Timestamp.valueOf needs the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
		// IllegalArgumentException otherwise; the text is read in the JVM default zone.
		Timestamp time = Timestamp.valueOf( timeString );
		if (time != null) {
			return time.getTime();
		}
		return 0;
	}
	
	
	/**
	 * Every caller, including the shared formatter, gets this same Calendar object, so changing
	 * its fields affects the others.
	 */
	public Calendar getGMTCalendar() {
		if (gmtCalendar==null) {
			gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"),Locale.GERMANY);
		}

		return gmtCalendar;
	}

	
	/**
	 * Goes through getDATE(Date), so the type of the result depends on dbType.
	 */
	public Object getDATE(long time) {
		return getDATE(new java.util.Date(time));
	}
	
	/**
	 * Wraps the instant in a DBDate tied to a fresh GMT+01:00 calendar. A failure, including a
	 * NullPointerException from a null du, is printed and gives null.
	 */
	public synchronized static Object getDATEOracle(Date du) {
		DBDate d=null;
		try {
			long t = du.getTime();
			Timestamp x = new Timestamp(t);
			d=new DBDate(x, Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"),Locale.GERMANY));
		} catch (Exception dbdateexpt) {
			dbdateexpt.printStackTrace();
		}
		return d;
	}

	public long getDATEOracle(ResultSet rs,int index) throws SQLException {
		long ret=0;
		// The cast needs a result set from the Oracle driver; any other ResultSet throws
		// ClassCastException. SQL NULL returns 0, the same value as the epoch.
		DATE d = ((OracleResultSet) rs).getDATE(index);
		if (d!=null) {
			ret=d.timestampValue(Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"),Locale.GERMANY)).getTime();
		}
		return ret;
	}
	
	
	/**
	 * Dispatches on the dbType fixed at construction; both branches return 0 for SQL NULL.
	 */
	public synchronized long getDATE(ResultSet rs,int index) throws SQLException {
		if (dbType == DBFactory.ORACLE) {
			return getDATEOracle(rs, index);
		} else {
			return getDATEMySql(rs, index);
		}
		
	}
	

	/**
	 * Oracle gives a DBDate, or null on failure; the other branch gives a java.sql.Timestamp for
	 * the same instant.
	 */
	public Object getDATE(Date du) {
		if (dbType == DBFactory.ORACLE) {
			return getDATEOracle(du);
		} else {
			return getDATEMySql(du);
		}
	}
	
	
	public long getDATE(ResultSet rs,String column) throws SQLException {
		if (dbType == DBFactory.ORACLE) {
			return getDATEOracle(rs, column);
		} else {
			return getDATEMySql(rs, column);
		}
			
	}

	
	/**
	 * Column-name form of the index variant, with the same cast requirement and the same NULL-to-0
	 * rule.
	 */
	public long getDATEOracle(ResultSet rs,String column) throws SQLException {
		
		long ret=0;
			
			DATE d = ((OracleResultSet) rs).getDATE(column);
			
			if (d!=null) {
				ret=d.timestampValue(Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"),Locale.GERMANY)).getTime();
			}

		return ret;
	}
	
	
	/**
	 * Passing this calendar to getTimestamp lets the driver read column values that carry no zone
	 * as GMT+01:00; it is created on first use and reused.
	 */
	Calendar gmtCalendarMySQL = null;
	
	public long getDATEMySql(ResultSet rs,int index) throws SQLException {
		
		long ret=0;
		if (gmtCalendarMySQL==null) {
			gmtCalendarMySQL = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"),Locale.GERMANY);
		}
		// A NULL column gives null here, so the method returns 0.
		Timestamp d = rs.getTimestamp(index,gmtCalendarMySQL);
			
		if (d!=null) {
			ret=d.getTime();
		}
		return ret;
	}

	/**
	 * 
	 * Holt einen Zeitstempel von der Datenbank.
	 * 
	 */

	
	public synchronized long getDATEMySql(ResultSet rs,String column) throws SQLException {
		
		long ret=0;
		Timestamp d =null;
		try {
			
			if (gmtCalendarMySQL==null) {
				gmtCalendarMySQL = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"),Locale.GERMANY);
			}
			d = rs.getTimestamp(column,gmtCalendarMySQL);
		} catch (NullPointerException e){
			e.printStackTrace();
			Debug.println("Column:"+column);
		}
			
		if (d!=null) {
			ret=d.getTime();
		}

		return ret;
	}

	
	public Timestamp getDATEMySql(Date du) {
		// No zone conversion happens here; a null du throws NullPointerException.
		Timestamp d = new Timestamp(du.getTime());
		return d;
	}
	

	/**
	 * Gibt die 0:00 Zeit oder die entsprechende Stundenzeit des
	 * TimeIntervals zurück (Intervall in Sekunden)
	 * 
	 */
	public synchronized static long getLimesFromTime(long time, int type) {
		// Floors the time to the start of its interval, given in seconds, in the default zone; an
		// unknown type only clears milliseconds. For example, 10:17:42 with 300 becomes 10:15:00,
		// and hour 13 with 7200 becomes 12:00:00.
		Date d = new Date(time);
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.MILLISECOND,0);
		switch (type) {
		case 60:
			c.set(Calendar.SECOND,0);
			break;

		case 300:
			int s = c.get(Calendar.MINUTE);
			s -= s%5;
			c.set(Calendar.MINUTE,s);
			c.set(Calendar.SECOND,0);
			break;

		case 900:
			if (c.get(Calendar.MINUTE)<15) {
				c.set(Calendar.MINUTE,0);
			} else if (c.get(Calendar.MINUTE)<30) {
				c.set(Calendar.MINUTE,15);
			} else if (c.get(Calendar.MINUTE)<45) {
				c.set(Calendar.MINUTE,30);
			} else {
				c.set(Calendar.MINUTE,45);
			}
			c.set(Calendar.SECOND,0);
			break;

		case 1800:
			if (c.get(Calendar.MINUTE)<30) {
				c.set(Calendar.MINUTE,0);
			} else {
				c.set(Calendar.MINUTE,30);
			}
			c.set(Calendar.SECOND,0);
			break;
			
		case 3600:
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			break;
			
		case 7200:
			c.set(Calendar.HOUR_OF_DAY,  c.get(Calendar.HOUR_OF_DAY)-c.get(Calendar.HOUR_OF_DAY)%2);
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			break;
			
		// Day, week and month starts use FODate.getDayStartHour instead of midnight, so a time
		// earlier than that hour yields a result later than the input.
		case 86400:
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			break;
			
		case 604800:
			// Stays in the current week as the default Calendar defines it, including its first
			// day of week; weekStart is not used here.
			c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			break;

		case 2592000:
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			break;
		}

		return c.getTime().getTime();
	}

	/**
	 * Gibt die 0:00 Zeit des nächsten oder die entsprechende Stundenzeit des
	 * nächsten TimeIntervals zurück (Intervall in Sekunden)
	 * 
	 * @param time
	 * @return
	 */
	public synchronized static long getLimesTillTime(long time, int type) {

		// Returns the next boundary after the floored time; a time already on a boundary still
		// moves one full interval, e.g. 10:15:00 with 300 gives 10:20:00.
		Date d = new Date(time);

		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.MILLISECOND,0);

		switch (type) {
		case 60:
			c.set(Calendar.SECOND,0);
			c.add(Calendar.MINUTE,1);
			break;

		case 300:
			int s = c.get(Calendar.MINUTE);
			// Always adds 1 to 5 minutes: minute 57 gives 57+3=60, and the lenient Calendar
			// carries MINUTE 60 into the next hour at minute 0.
			s += 5-(s%5);
			c.set(Calendar.MINUTE,s);
			c.set(Calendar.SECOND,0);
			break;
			
		case 900:
			if (c.get(Calendar.MINUTE)<15) {
				c.set(Calendar.MINUTE,15);
			} else if (c.get(Calendar.MINUTE)<30) {
				c.set(Calendar.MINUTE,30);
			} else if (c.get(Calendar.MINUTE)<45) {
				c.set(Calendar.MINUTE,45);
			} else {
				c.set(Calendar.MINUTE,0);
				c.add(Calendar.HOUR_OF_DAY,1);
			}
			c.set(Calendar.SECOND,0);
			break;

		case 1800:
			if (c.get(Calendar.MINUTE)<30) {
				c.set(Calendar.MINUTE,30);
			} else {
				c.add(Calendar.HOUR_OF_DAY,1);
				c.set(Calendar.MINUTE,0);
			}
			c.set(Calendar.SECOND,0);
			break;
			
		case 3600:
			c.add(Calendar.HOUR_OF_DAY,1);
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			break;

		case 7200:
			// Floors to an even hour and then adds two: hour 13 becomes 12 and then 14.
			c.set(Calendar.HOUR_OF_DAY,  c.get(Calendar.HOUR_OF_DAY)-c.get(Calendar.HOUR_OF_DAY)%2);
			c.add(Calendar.HOUR_OF_DAY,  +2);
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			break;
			
		case 86400:
			// add carries into month and year, so the last day of a month moves to the first of
			// the next before the hour is set.
			c.add(Calendar.DAY_OF_YEAR,+1);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			break;
			
		case 604800:
			c.add(Calendar.WEEK_OF_YEAR,+1);
			c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			break;

		case 2592000:
			c.add(Calendar.MONTH,+1);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			break;
		}
		
		return c.getTime().getTime();
	}

	/**
	 * Verschlüsselt eine Zeichenkette
	 * @param text String
	 * @return String
	 */
	public synchronized static String simpleCrypt(String text) {
		char c = 0;
		String s = "";
		String ret = "";
		// Each character is XORed with 133 and written as three decimal digits, e.g. 'A' (65)
		// gives 196; a null text throws NullPointerException. Decoding by triplets only
		// round-trips while each result stays below 1000.
		for (int i = 0; i < text.length(); i++) {
			c = text.charAt(i);
			s = addN((c ^ 133) + "");
			ret += s;
		}

		ret = "PWD_" + ret;

		return ret;
	}

	/**
	 * Left-pads to three digits; longer strings are returned unchanged.
	 */
	private static String addN(String t) {
		String ret = t;
		if (t.length() == 1)
			ret = "00" + t;
		else if (t.length() == 2)
			ret = "0" + t;
		return ret;
	}

	/**
	 * Entschlüsselt eine Zeichenkette
	 * @param text String
	 * @return String
	 */
	public synchronized static String simpleDecrypt(String text) {
		String ret = "";
		if (text!=null) {
			// Skips four characters without checking that they are PWD_, so text shorter than four
			// throws StringIndexOutOfBoundsException. Only complete triplets are decoded, so one
			// or two trailing digits are ignored.
			String l = text.substring(4);
			int length = l.length() / 3;

			String s = null;
			char c = (char) 0;

			for (int i = 0; i < length; i++) {
				s = text.substring(4 + i * 3, 4 + (i + 1) * 3);

				// XOR undoes itself: 196 ^ 133 gives back 65.
				c = (char) (Integer.parseInt(s) ^ 133);

				ret += c;
			}
			return ret;
		} else {
			return ret;
		}
	}

	/**
	 * Only returned here; the interval methods take the week start from the Calendar instead.
	 */
	public static int getWeekStart() {
		return weekStart;
	}

	static int weekStart = Calendar.MONDAY;

	/**
	 * Serial Version UID
	 */
	static final long serialVersionUID = 3805009020175498168L;

	public DBFactory getFactory() {
		return factory;
	}

	public void setFactory(DBFactory factory) {
		this.factory = factory;
	}

}
