/*
 * Date and time helpers for reading database timestamps, with a static accessor that hands out one
 * shared instance. getDATE picks the Oracle or the MySQL reader by the factory's database type;
 * both read stored values in a fixed GMT+01:00 calendar and turn SQL NULL into the epoch instead
 * of null. Static helpers format and parse timestamps in the JVM's default zone.
 */
package frontoffice.Database.View;

import frontoffice.Database.DBFactory;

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

public class MyDBTool implements Serializable {
    protected DBFactory factory = null;
    protected Calendar gmtCalendar = null;
    /**
     * Cached from the factory at construction; stays 0 if the factory call throws.
     */
    protected int dbType = 0;
    String schema = null;
    static final long serialVersionUID = 3805009020175498168L;
    static int weekStart = Calendar.MONDAY;
    static MyDBTool myDBTool = null;

    public MyDBTool(DBFactory dbFactory) {
        factory = dbFactory;
        try {
            dbType = factory.getDBType();
            schema = factory.getSchema();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the shared instance from the first factory it is given; every later call returns
     * that instance.
     */
    public static MyDBTool getMyDBTool(DBFactory dbFactory) {
        if (myDBTool == null)
            myDBTool = new MyDBTool(dbFactory);
        return myDBTool;
    }

    ParsePosition iParsePosition = null;

    protected ParsePosition getParsePosition() {
        if (iParsePosition == null)
            iParsePosition = new ParsePosition(0);
        return iParsePosition;
    }

    static SimpleDateFormat iSimpleDateFormat = null;

    /**
     * Lazily builds a static formatter with pattern yyyy.MM.dd.HH.mm.ss on the GMT+01:00 calendar.
     */
    protected SimpleDateFormat getSimpleDateFormat() {
        if (iSimpleDateFormat == null) {
            iSimpleDateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
            iSimpleDateFormat.setCalendar(getGMTCalendar());
        }
        return iSimpleDateFormat;
    }

    protected SimpleDateFormat getSimpleDateFormat(String format) {
        if (iSimpleDateFormat == null) {

            iSimpleDateFormat = new SimpleDateFormat(format);
            iSimpleDateFormat.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"), Locale.GERMANY));

        }
        return iSimpleDateFormat;
    }
    /**
     * Formats epoch millis as yyyy-MM-dd HH:mm:ss in the default zone, with a new formatter on
     * every call.
     */
    public static String pt(long time){
        Date d = new Date(time);
        TimeZone z = TimeZone.getDefault();
        Calendar c = Calendar.getInstance(z,Locale.GERMANY);
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sd.setCalendar(c);
        return sd.format(d);
    }
    /**
     * Expects JDBC escape format yyyy-[m]m-[d]d hh:mm:ss[.f...] read in the default zone;
     * Timestamp.valueOf throws IllegalArgumentException on other text.
     */
    public static long timeStringToLong(String timeString){
        Timestamp time = Timestamp.valueOf(timeString);
        if(time!=null)
            return time.getTime();
        return 0;
    }

    public Calendar getGMTCalendar() {
        if (gmtCalendar == null)
            gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"), Locale.GERMANY);
        return gmtCalendar;
    }

    /**
     * The cast needs an Oracle driver result set; a NULL column yields new Timestamp(0), the
     * epoch, not null.
     */
    public Timestamp getDATEOracle(ResultSet rs, int index) throws SQLException {
        long ret = 0;
        DATE d = ((OracleResultSet) rs).getDATE(index);
        if (d != null)
            ret = d.timestampValue(getGMTCalendar()).getTime();
        return new Timestamp(ret);

    }

    /**
     * Synchronized on the instance, so callers sharing one instance use its cached calendars one
     * at a time.
     */
    public synchronized Timestamp getDATE(ResultSet rs, int index) throws SQLException {
        // database type 2 is Oracle, everything else is read as MySQL
        if (dbType == DBFactory.ORACLE)
            return getDATEOracle(rs, index);
        else
            return getDATEMySql(rs, index);
    }

    Calendar gmtCalendarMySQL = null;

    /**
     * The lazily built GMT+01:00 calendar makes the driver resolve zone-less values in that
     * offset; NULL again becomes the epoch.
     */
    public Timestamp getDATEMySql(ResultSet rs, int index) throws SQLException {
        long ret = 0;
        if (gmtCalendarMySQL == null)
            gmtCalendarMySQL = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"), Locale.GERMANY);
        Timestamp d = rs.getTimestamp(index, gmtCalendarMySQL);
        if (d != null) {
            ret = d.getTime();
        }
        return new Timestamp(ret);
    }

    public Timestamp getDATEMySql(Date du) {
        Timestamp d = new Timestamp(du.getTime());
        return d;
    }

}
