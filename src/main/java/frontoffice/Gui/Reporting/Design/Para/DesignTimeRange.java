/*
 * Maps a report time type to a fixed value period in seconds, or 0 for a free range. With 0,
 * getPeriod decides from the range length. getPattern turns a period into the date pattern used
 * for labels, so both are used together.
 */
package frontoffice.Gui.Reporting.Design.Para;

import frontoffice.Database.Reporting.Report;

/**
 * How a design report shows the values of its time range: the period of the values in charts and
 * tables and the time pattern they are labelled with. get(timeType) gives the range for a report
 * time type (Report.TIMETYPE_*): hourly values for a day, daily values for a week, month or
 * quarter, monthly values for a year. A free range (0, or an unknown type) picks by the length of
 * the range: hours up to two days, days up to 62 days, months beyond.
 */
public class DesignTimeRange {

	int timeType = 0;
	int period = 0;

	/**
	 * Package-private; callers get their instances through get.
	 */
	DesignTimeRange(int timeType, int period) {
		this.timeType = timeType;
		this.period = period;
	}

	public static DesignTimeRange get(int timeType) {
		int period = 0;
		switch (timeType) {
		case Report.TIMETYPE_LASTDAY: // last day
		case Report.TIMETYPE_DAY: // day
			// Periods in seconds: 3600 is an hour, 86400 a day, and 2592000 (30 days) stands for a
			// month.
			period = 3600;
			break;
		case Report.TIMETYPE_LASTWEEK: // last week
		case Report.TIMETYPE_LASTMONTH: // last month
		case Report.TIMETYPE_WEEK: // week
		case Report.TIMETYPE_MONTH: // month
		case Report.TIMETYPE_QUARTER: // quarter
			period = 86400;
			break;
		case Report.TIMETYPE_LASTYEAR: // last year
		case Report.TIMETYPE_YEAR: // year
		case Report.TIMETYPE_YEAR_BACK: // year back
			period = 2592000;
			break;
		default:
			period = 0;
		}
		return new DesignTimeRange(timeType, period);
	}

	/**
	 * The period of the values in seconds for the range [from, till].
	 */
	public int getPeriod(long from, long till) {
		if (period > 0) return period;
		// Whole days, rounded down. Example: 3 days and 5 hours gives 3, so daily values are used;
		// 2 days and 23 hours gives 2, so hourly values.
		long days = (till - from) / (86400L * 1000L);
		if (days <= 2) return 3600;
		if (days <= 62) return 86400;
		return 2592000;
	}

	public static String getPattern(int period) {
		// Thresholds, not exact matches: any period of 30 days or more is labelled by month, and
		// any of at least one day by date.
		if (period >= 2592000) return "MM.yyyy";
		if (period >= 86400) return "dd.MM.yyyy";
		return "dd.MM.yyyy HH:mm";
	}
}
