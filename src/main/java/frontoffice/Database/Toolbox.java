/*
 * Static helpers shared across the program: calendars and time text in the JVM's default zone or
 * the fixed GMT+01:00 zone, reading time and number text, file writers in the default charset,
 * renaming, and small string edits. Every format or parse call builds its own SimpleDateFormat, so
 * no formatter is shared between threads. The GMT functions differ from the plain ones only in the
 * calendar set on the formatter, so text written by one family should be read back by the same
 * family.
 */
package frontoffice.Database;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Hilfsfunktionen: Zeiten formatieren und lesen, Kalender, Dateien schreiben, Texte.
 * <p>
 * Local times use the default time zone of the JVM. The "GMT" variants use the fixed offset
 * GMT+01:00 without daylight saving, the same calendar DBTool writes dates with.
 */
public class Toolbox {

	/** Fixed zone of the "GMT" functions, as in DBTool. */
	public static final String GMT_ZONE = "GMT+01:00";

	/** Format of getTimeString(long) and getTimeString(Date); MyColumn reads its first 11 characters as the date. */
	public static final String TIME_FORMAT = "dd.MM.yyyy HH:mm:ss";

	// ------------------------------------------------------------------------------------------- calendar

	/**
	 * @return a calendar at the current time in the default time zone
	 */
	public static Calendar getCalendar() {
		return Calendar.getInstance();
	}

	/**
	 * @param year the year
	 * @param month the month as in Calendar, 0 = January
	 * @param day the day of the month
	 * @return a calendar at midnight of the day in the default time zone
	 */
	public static Calendar getCalendar(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear also zeroes the milliseconds, which set does not touch; without it the result
		// would carry the milliseconds of the current time.
		c.clear();
		// Calendar is lenient by default, so out-of-range values roll over: month 12 of 2020 gives
		// January 2021.
		c.set(year, month, day, 0, 0, 0);
		return c;
	}

	/**
	 * @return a new calendar in the fixed zone GMT+01:00 (as DBTool.getGMTCalendar)
	 */
	public static Calendar getGMTCalendar() {
		// The German locale fixes the week rules: Monday as first day and at least four days in
		// the first week.
		return Calendar.getInstance(TimeZone.getTimeZone(GMT_ZONE), Locale.GERMANY);
	}

	// ------------------------------------------------------------------------------------------- format

	/**
	 * @param time epoch millis
	 * @return the time as "dd.MM.yyyy HH:mm:ss" in the default time zone
	 */
	public static String getTimeString(long time) {
		return getTimeString(TIME_FORMAT, time);
	}

	/**
	 * @param date the date, may be null
	 * @return the date as "dd.MM.yyyy HH:mm:ss", "" for null
	 */
	public static String getTimeString(Date date) {
		return getTimeString(TIME_FORMAT, date);
	}

	/**
	 * @param format SimpleDateFormat pattern
	 * @param time epoch millis
	 * @return the time in the default time zone
	 */
	public static String getTimeString(String format, long time) {
		// A new formatter per call because SimpleDateFormat keeps state while formatting; an
		// invalid pattern throws IllegalArgumentException.
		return new SimpleDateFormat(format).format(new Date(time));
	}

	/**
	 * @param format SimpleDateFormat pattern
	 * @param time epoch seconds, as TimeValue.getTimeInt()
	 * @return the time in the default time zone
	 */
	public static String getTimeString(String format, int time) {
		// The long literal makes the multiplication long, so 2 000 000 000 s becomes 2 000 000 000
		// 000 ms instead of overflowing int.
		return getTimeString(format, time * 1000L);
	}

	/**
	 * @param format SimpleDateFormat pattern
	 * @param date the date, may be null
	 * @return the date in the default time zone, "" for null
	 */
	public static String getTimeString(String format, Date date) {
		if (date == null) {
			return "";
		}
		return getTimeString(format, date.getTime());
	}

	/**
	 * @param format SimpleDateFormat pattern
	 * @return the current time in the default time zone
	 */
	public static String getCurrentTimeString(String format) {
		return getTimeString(format, System.currentTimeMillis());
	}

	/**
	 * @param format SimpleDateFormat pattern
	 * @param time epoch millis
	 * @return the time in the fixed zone GMT+01:00, as DBTool writes dates
	 */
	public static String getGMTTimeString(String format, long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// The calendar carries the zone, so the text follows GMT+01:00 all year: 12:00 UTC gives
		// 13:00 in summer as in winter.
		sdf.setCalendar(getGMTCalendar());
		return sdf.format(new Date(time));
	}

	/**
	 * @param format SimpleDateFormat pattern
	 * @param date the date, may be null
	 * @return the date in the fixed zone GMT+01:00, "" for null
	 */
	public static String getGMTTimeString(String format, Date date) {
		if (date == null) {
			return "";
		}
		return getGMTTimeString(format, date.getTime());
	}

	// ------------------------------------------------------------------------------------------- parse

	/**
	 * Reads a time text in the default time zone (the same zone getTimeString writes).
	 * @param text the time, e.g. "01.03.2011"
	 * @param format SimpleDateFormat pattern, e.g. "dd.MM.yyyy"
	 * @return epoch millis, 0 if the text does not start with a time in this format (callers
	 *         treat small values as invalid)
	 */
	public static long getUTC(String text, String format) {
		// Parsing reads from the start and ignores what follows: "01.03.2011 12:00" with
		// "dd.MM.yyyy" gives midnight of 1 March.
		return parse(text, format, new SimpleDateFormat(format));
	}

	/**
	 * Same as getUTC.
	 */
	public static long getUCT(String text, String format) {
		return getUTC(text, format);
	}

	/**
	 * Reads a time text in the fixed zone GMT+01:00 (the zone getGMTTimeString writes).
	 * @param text the time
	 * @param format SimpleDateFormat pattern
	 * @return epoch millis, 0 if the text does not start with a time in this format
	 */
	public static long getUCTGMT(String text, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setCalendar(getGMTCalendar());
		return parse(text, format, sdf);
	}

	private static long parse(String text, String format, SimpleDateFormat sdf) {
		try {
			// Only ParseException becomes 0; other exceptions reach the caller.
			return sdf.parse(text).getTime();
		} catch (ParseException e) {
			Debug.p("Toolbox: \"" + text + "\" is no time in format " + format);
			return 0;
		}
	}

	/**
	 * Reads a number with '.' or ',' as decimal mark; with both, the '.' is the thousands mark
	 * ("13.321,65" gives 13321.65). Quotes and blanks around it are dropped.
	 * @param text the number text
	 * @return the value, Double.NaN if the text holds no number
	 */
	public static double readDouble(String text) {
		if (text == null) {
			return Double.NaN;
		}
		String s = text.replace("\"", "").trim();
		if (s.indexOf(',') >= 0) {
			if (s.indexOf('.') >= 0) {
				// Trace: "\"1.234,5\"" loses its quotes, dropping the dots gives "1234,5", and the
				// comma then gives 1234.5. With only a dot, "1.234" stays and reads as 1.234.
				s = removeChar(s, '.');
			}
			s = s.replace(',', '.');
		}
		try {
			// Text that is empty after trimming throws here and gives NaN.
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	// ------------------------------------------------------------------------------------------- files

	/**
	 * @return the charset files are written and read with (the JVM default)
	 */
	public static Charset getDefaultCharset() {
		return Charset.defaultCharset();
	}

	/**
	 * @param file the file, overwritten
	 * @return a writer in the default charset
	 * @throws IOException if the file cannot be opened
	 */
	public static OutputStreamWriter getFileWriter(File file) throws IOException {
		return getFileWriter(file, false);
	}

	/**
	 * @param file the file
	 * @param append true to write at the end of the file
	 * @return a writer in the default charset
	 * @throws IOException if the file cannot be opened
	 */
	public static OutputStreamWriter getFileWriter(File file, boolean append) throws IOException {
		// The file is opened, and created if needed, at once; the caller must close the writer.
		return new OutputStreamWriter(new FileOutputStream(file, append), getDefaultCharset());
	}

	/**
	 * @param fileName the file name
	 * @param append true to write at the end of the file
	 * @return a writer in the default charset
	 * @throws IOException if the file cannot be opened
	 */
	public static OutputStreamWriter getFileWriter(String fileName, boolean append) throws IOException {
		return getFileWriter(new File(fileName), append);
	}

	/**
	 * Renames the file. A name without a folder stays in the folder of the file.
	 * @param file the file
	 * @param name the new name or path
	 * @return the renamed file, or the file unchanged if renaming fails
	 */
	public static File rename(File file, String name) {
		File target = new File(name);
		// Only a bare name is placed beside the file; a relative path such as "old/x.txt" is taken
		// relative to the working directory.
		if (!target.isAbsolute() && target.getParent() == null && file.getParentFile() != null) {
			target = new File(file.getParentFile(), name);
		}
		// renameTo signals failure by false, not by an exception, so the caller only sees the same
		// File returned.
		if (file.renameTo(target)) {
			return target;
		}
		Debug.println("Toolbox.rename failed: " + file.getAbsolutePath() + " -> " + target.getAbsolutePath());
		return file;
	}

	/**
	 * @return the working directory of the program
	 */
	public static String getCurrentPath() {
		return System.getProperty("user.dir");
	}

	// ------------------------------------------------------------------------------------------- host

	/**
	 * @return the address of this computer
	 * @throws UnknownHostException if the local host name cannot be resolved
	 */
	public static InetAddress getHost() throws UnknownHostException {
		return InetAddress.getLocalHost();
	}

	// ------------------------------------------------------------------------------------------- text

	/**
	 * @param text a text, may be null
	 * @return the text, "" for null
	 */
	public static String nvl(String text) {
		return text == null ? "" : text;
	}

	/**
	 * @param e the exception
	 * @return the stack trace as text
	 */
	public static String getStackText(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		// Flushed so everything printed has reached the StringWriter before it is read.
		pw.flush();
		return sw.toString();
	}

	/**
	 * @param text a text, may be null
	 * @param c the character to drop
	 * @return the text without any c, null for null
	 */
	public static String removeChar(String text, char c) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != c) {
				sb.append(text.charAt(i));
			}
		}
		return sb.toString();
	}

	/**
	 * @param text a text, may be null
	 * @return the text with each run of blanks cut to one blank, null for null
	 */
	public static String removeDoubleSpace(String text) {
		if (text == null) {
			return null;
		}
		String ret = text;
		// One pass is not enough because replaced text is not scanned again: four blanks give two,
		// then one; three blanks give two, then one.
		while (ret.indexOf("  ") >= 0) {
			ret = replace(ret, "  ", " ");
		}
		return ret;
	}

	/**
	 * Keeps what a number text consists of: digits, '.', ',', '-' and '+' (so "12,5 kWh" gives "12,5").
	 * @param text a text, may be null
	 * @return the number characters of the text, null for null
	 */
	public static String removeNotDigit(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Characters are kept wherever they stand, so "v1.2-3" gives "1.2-3", which readDouble
			// turns into NaN.
			if (Character.isDigit(c) || c == '.' || c == ',' || c == '-' || c == '+') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces every occurrence of what (no pattern, taken as it is).
	 * @param text the text
	 * @param what the text to find
	 * @param with the replacement
	 * @return the new text
	 */
	public static String replace(String text, String what, String with) {
		// An empty what returns the text unchanged, where String.replace would put with before,
		// between and after every character.
		if (text == null || what == null || what.length() == 0) {
			return text;
		}
		// String.replace takes both texts literally, unlike replaceAll, so "?" or "." need no
		// escaping.
		return text.replace(what, with);
	}

	/**
	 * Replaces the first occurrence of what (no pattern, taken as it is).
	 * @param text the text
	 * @param what the text to find, e.g. "?"
	 * @param with the replacement
	 * @return the new text, unchanged if what does not occur
	 */
	public static String replaceFirst(String text, String what, String with) {
		// There are no null checks here, and an empty what is found at 0, so with goes in front:
		// "abc" becomes "xabc" for with "x".
		int p = text.indexOf(what);
		if (p < 0) {
			return text;
		}
		// Trace: "a=? and ?" with "?" and "1" gives "a=1 and ?".
		return text.substring(0, p) + with + text.substring(p + what.length());
	}
}
