/*
 * Converts between millisecond times and database date values, and formats times as text or SQL
 * date literals. The constructor reads the database type and schema from the factory once, and
 * each getDATE overload then routes on that type to an Oracle or a MySQL variant. Reads and
 * inserts use a fixed GMT+01:00 calendar, while pt and vt use the JVM default zone. It also holds
 * a reversible XOR text encoding.
 */
package frontoffice.Database.PeakControl;

import frontoffice.Database.DBDate;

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

public class PCPDBTool implements Serializable {
	
	protected PCPFactory factory = null;
	protected Calendar gmtCalendar = null;
	protected int dbType = 0;
	String schema = null;
	static final long serialVersionUID = 3805009020175498168L;
	
	public PCPDBTool(PCPFactory dbFactory) {
		super();
		this.factory = dbFactory;

		// A failure is only printed, which leaves dbType at 0 and schema null, so later getDATE
		// calls take the MySQL path.
		try {
			dbType = factory.getDBType();
			schema = factory.getSchema();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getSchema() {
		return schema;
	}

	ParsePosition iParsePosition = null;
	protected ParsePosition getParsePosition() {
		if(iParsePosition == null) {
			iParsePosition = new ParsePosition(0);
		}
		return(iParsePosition);
	}

	/**
	 * This formatter is static and built lazily, so every instance shares the first one, whose
	 * calendar comes from the instance that created it.
	 */
	static SimpleDateFormat iSimpleDateFormat = null;
	protected SimpleDateFormat getSimpleDateFormat() {
		if(iSimpleDateFormat == null) {
			iSimpleDateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
			iSimpleDateFormat.setCalendar(getGMTCalendar());
		}
		return(iSimpleDateFormat);
	}

	protected SimpleDateFormat getSimpleDateFormat(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"), Locale.GERMANY));
		return(sdf);
	}
	

	
	/**
	 * This mehtod is for simple outputs. it just provide a string!
	 * @param time
	 * @return
	 */
	public static String pt(long time)
	{
		Date d = new Date(time);
		TimeZone z = TimeZone.getDefault();
		Calendar c = Calendar.getInstance(z, Locale.GERMANY);
		
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sd.setCalendar(c);
		return sd.format(d);

	}
	
	/**
	 * This method is for creating a timestmap to insert a specific value into the DB.
	 * @param time
	 * @return
	 */
	public synchronized String pd(long time) {
		// Time 0 gives the epoch literal directly. Any other time is formatted as yyyy.MM.dd
		// HH:mm:ss in GMT+01:00, which matches the YYYY.MM.DD HH24:MI:SS mask so Oracle can parse
		// it back.
		String stamp = null;
		if(time != 0) {
			stamp = new String("TO_Date('"+ getSimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(time)) + "','YYYY.MM.DD HH24:MI:SS')");
		}
		else {
			stamp = "TO_Date('1970.01.01 00:00:00','YYYY.MM.DD HH24:MI:SS')";
		}
		return(stamp);
	}

	/**
	 * This mehtod is for simple outputs. it just provide a string!
	 * @param time
	 * @return
	 */
	public static String vt(long time)
	{
		Date d = new Date(time);
		TimeZone z = TimeZone.getDefault();
		Calendar c = Calendar.getInstance(z, Locale.GERMANY);
		
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		sd.setCalendar(c);
		return sd.format(d);

	}
	
	/**
	 * Parses a JDBC timestamp string into milliseconds.
	 * @param timeString
	 * @return
	 */
	public static long timeStringToLong(String timeString) {
		// Timestamp.valueOf needs the JDBC form yyyy-[m]m-[d]d hh:mm:ss[.f...], reads it in the
		// JVM default zone, and throws IllegalArgumentException for any other form.
		Timestamp time = Timestamp.valueOf(timeString);
		if(time != null) {
			return time.getTime();
		}
		return 0;
	}

	
	
	/**
	 * The calendar is created once per instance and reused by every read, so database dates are
	 * read at a fixed +01:00 offset with no daylight saving shift.
	 */
	public Calendar getGMTCalendar() {
		if(gmtCalendar == null) {
			gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"), Locale.GERMANY);
		}
		return(gmtCalendar);
	}
	
	
	public Object getDATE(long time) {
		Object o = null;
		o = getDATE(new Date(time));
		return(o);
	}
	
	/**
	 * This method is static, so it ignores dbType and builds its own calendar. Any exception, for
	 * example from a null time, is printed and null is returned.
	 */
	public static synchronized Object getDATEOracle(Date time) {
		DBDate d = null;
		try {
			long t = time.getTime();
			Timestamp x = new Timestamp(t);
			
			d = new DBDate(x, Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"), Locale.GERMANY));
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return(d);
	}
	
	public long getDATEOracle(ResultSet rs, int index) throws SQLException {
		long ret = 0;
		
		// The cast needs an Oracle driver result set. A SQL NULL column leaves the result at 0.
		DATE d = ((OracleResultSet) rs).getDATE(index);
		if(d != null) {
			ret = d.timestampValue(getGMTCalendar()).getTime();
		}
		
		return(ret);
	}
	
	/**
	 * dbType 2 selects the Oracle reader. Any other value selects the MySQL one, which uses
	 * standard getTimestamp with the shared calendar.
	 */
	public long getDATE(ResultSet rs, int index) throws SQLException {
		if(dbType == 2) 
			return(getDATEOracle(rs, index));
		else
			return(getDATEMySql(rs, index));
	}

	public Object getDATE(Date du) {
		if(dbType == 2) 
			return getDATEOracle(du);
		else
			return getDATEMySql(du);
	}
	
	public long getDATE(ResultSet rs, String column) throws SQLException {
		if(dbType == 2) 
			return(getDATEOracle(rs, column));
		else
			return(getDATEMySql(rs, column));
	}
	
	public long getDATEOracle(ResultSet rs, String column) throws SQLException {
		long ret = 0;
		
		DATE d = ((OracleResultSet) rs).getDATE(column);
		if(d != null) {
			ret = d.timestampValue(getGMTCalendar()).getTime();
		}
		
		return(ret);
	}

	public long getDATEMySql(ResultSet rs, int index) throws SQLException {
		long ret = 0;
		
		// Passing the calendar makes the driver read the stored value as GMT+01:00; a NULL column
		// gives 0, as on the Oracle path.
		Timestamp d = rs.getTimestamp(index, getGMTCalendar());
		if(d != null) {
			ret = d.getTime();
		}
		
		return(ret);
	}
	
	public synchronized long getDATEMySql(ResultSet rs, String column) throws SQLException {
		long ret = 0;
		
		Timestamp d = rs.getTimestamp(column, getGMTCalendar());
			

		if(d != null) {
			ret = d.getTime();
		}
		
		return(ret);
	}

	public Timestamp getDATEMySql(Date du) {
			Timestamp d = new Timestamp(du.getTime());
			return(d);
	}

	
	/**
	 * Simple encryption: each character is XORed and written as a three-digit number.
	 * @param text
	 * @return
	 */
	public static synchronized String simpleCrypt(String text) {
		char c = 0x0;
		String s = "";
		String ret = "";
		// Each character is XORed with a fixed constant and written as decimal digits, which addN
		// left-pads to three, so a result of 7 becomes 007. The output then gets the PWD_ prefix.
		for(int i=0; i<text.length(); i++) {
			c = text.charAt(i);
			s = addN(""+(c ^ 0x0085));
			ret = ret + s;
		}
		ret = "PWD_" + ret;
		return (ret);
	}
	
	private static String addN(String t) {
		String ret = t;
		if(t.length() == 1) {
			ret = "00" + t;
		}
		else if(t.length() == 2) {
			ret = "0" + t;
		}
		return (ret);
	}
	
	/**
	 * simple decryption, reverses simpleCrypt.
	 * @param text
	 * @return
	 */
	public static synchronized String simpleDecrypt(String text) {
		String ret = "";
		if(text != null) {
			// Skips the four-character prefix and reads three digits per character. Null input
			// gives an empty string, and trailing digits short of a full group are ignored. For
			// example, PWD_007 yields one character, 7 XORed with the same constant.
			String l = text.substring(4);
			int length = l.length() / 3;

			String s = null;
			char c = 0x0;
			for(int i=0; i<length; i++) {
				s = text.substring(4+i*3, 7+i*3);
				c = (char)(Integer.parseInt(s) ^ 0x0085);
				
				ret = ret + c;
			}
			
		}
		return(ret);
	}

	
}
