package frontoffice.Gui.Reporting.Design.Para;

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

	DesignTimeRange(int timeType, int period) {
		this.timeType = timeType;
		this.period = period;
	}

	public static DesignTimeRange get(int timeType) {
		int period = 0;
		switch (timeType) {
		case 1: // last day
		case 5: // day
			period = 3600;
			break;
		case 2: // last week
		case 3: // last month
		case 6: // week
		case 7: // month
		case 9: // quarter
			period = 86400;
			break;
		case 4: // last year
		case 8: // year
		case 10: // year back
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
		long days = (till - from) / (86400L * 1000L);
		if (days <= 2) return 3600;
		if (days <= 62) return 86400;
		return 2592000;
	}

	public static String getPattern(int period) {
		if (period >= 2592000) return "MM.yyyy";
		if (period >= 86400) return "dd.MM.yyyy";
		return "dd.MM.yyyy HH:mm";
	}
}
