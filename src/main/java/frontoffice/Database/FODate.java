/*
 * Computes period boundaries in epoch milliseconds. Each method first cuts the time to its day
 * start through getDayStart and only then moves the calendar fields, so every result falls on the
 * day start hour. The static dayStartHour is shared by all callers and stays 0 until init has run.
 */
package frontoffice.Database;

import java.util.Calendar;

/**
 * Zeitgrenzen für Auswertungen: Tag, Woche, Monat, Quartal und Jahr.
 * <p>
 * Each day begins at the day start hour (system parameter DAY_START_HOUR, 0 if not set), read once
 * by init when the program connects. All times are in the default time zone.
 */
public class FODate {

	protected static int dayStartHour = 0;

	/**
	 * Reads the day start hour of the data base.
	 * @param factory DBFactory
	 * @throws Exception on a data base error
	 */
	public static void init(DBFactory factory) throws Exception {
		dayStartHour = SysPara.getIntValue(factory, SysPara.DAY_START_HOUR);
	}

	/**
	 * @return the hour at which a day begins, 0 to 23
	 */
	public static int getDayStartHour() {
		return dayStartHour;
	}

	/** Calendar at time, cut to the day start hour of that day. */
	protected static Calendar getDayStart(long time) {
		// Calendar.getInstance uses the default time zone and locale. The date of time is kept and
		// only the clock fields are replaced; for example, with a start hour of 6, a time of 02:00
		// gives 06:00 on that same date.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, dayStartHour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * @param time a time
	 * @param offset days to add
	 * @return the start of the day of time plus offset days
	 */
	public static long getDay(long time, int offset) {
		Calendar c = getDayStart(time);
		// Adding to DAY_OF_YEAR rolls across year ends; for example, offset 1 on 31 December gives
		// 1 January of the next year.
		c.add(Calendar.DAY_OF_YEAR, offset);
		return c.getTimeInMillis();
	}

	/**
	 * @param time a time
	 * @param offset weeks to add
	 * @return the start of the Monday of the week of time plus offset weeks
	 */
	public static long getWeekStartMonday(long time, int offset) {
		Calendar c = getDayStart(time);
		// Monday = 0 ... Sunday = 6
		int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// Example: a Wednesday (DAY_OF_WEEK 4) gives (4+5)%7 = 2 days back. A Sunday (1) gives 6,
		// so a Sunday belongs to the week that began on the Monday before it.
		c.add(Calendar.DAY_OF_YEAR, -back);
		c.add(Calendar.WEEK_OF_YEAR, offset);
		return c.getTimeInMillis();
	}

	/**
	 * @param time a time
	 * @param offset months to add
	 * @return the start of the first day of the month of time plus offset months
	 */
	public static long getMonth(long time, int offset) {
		Calendar c = getDayStart(time);
		// The day is set to 1 before the months are added, so adding never has to clamp a day such
		// as the 31st.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, offset);
		return c.getTimeInMillis();
	}

	/**
	 * End of a month window cut to four whole weeks, so months of different length compare week by
	 * week: the start of day 29 of the month before getMonth(time, offset). Used as till with
	 * from = getMonth(time, offset - 1).
	 * @param time a time
	 * @param offset months to add
	 * @return getMonth(time, offset - 1) plus 28 days
	 */
	public static long getMonth29(long time, int offset) {
		// Example: for a time in February of a non-leap year with offset 1, getMonth gives 1
		// February, and the lenient day 29 rolls over to 1 March, which is still 28 days later.
		Calendar c = getDayStart(getMonth(time, offset - 1));
		c.set(Calendar.DAY_OF_MONTH, 29);
		return c.getTimeInMillis();
	}

	/**
	 * @param time a time
	 * @param offset quarters to add
	 * @return the start of the first day of the quarter of time plus offset quarters
	 */
	protected static long getQuarter(long time, int offset) {
		Calendar c = getDayStart(time);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Example: May is month 4, and 4/3*3 = 3, so the quarter starts in April; the integer
		// division drops the remainder.
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
		c.add(Calendar.MONTH, 3 * offset);
		return c.getTimeInMillis();
	}

	/**
	 * @param time a time
	 * @return the start of the quarter before the quarter of time (the last whole quarter)
	 */
	public static long getQuarterStartBefore(long time) {
		return getQuarter(time, -1);
	}

	/**
	 * @param time a time
	 * @param offset years to add
	 * @return the start of the 1st of January of the year of time plus offset years
	 */
	public static long getYear(long time, int offset) {
		Calendar c = getDayStart(time);
		c.set(Calendar.DAY_OF_YEAR, 1);
		c.add(Calendar.YEAR, offset);
		return c.getTimeInMillis();
	}

	/**
	 * For a rolling year (twelve months ending at a month start): the start of the month of time
	 * plus offset years.
	 * @param time a time
	 * @param offset years to add
	 * @return the start of the first day of the month of time plus offset years
	 */
	public static long getYearBack(long time, int offset) {
		Calendar c = getDayStart(time);
		// Unlike getYear, the month is kept; for example, a time in May with offset -1 gives 1 May
		// of the year before.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.YEAR, offset);
		return c.getTimeInMillis();
	}
}
