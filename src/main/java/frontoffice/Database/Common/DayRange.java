/*
 * Holds one run of days that share a type as a mutable span; the end and type can be set after
 * construction, and the type starts at 0.
 */
package frontoffice.Database.Common;

/**
 * Consecutive days of one day type, from .. till (epoch millis, till excluded); see
 * DBCalendar.dayRanges.
 */
public class DayRange {

	protected long from = 0;
	protected long till = 0;
	protected int type = 0;

	public DayRange(long from, long till) {
		this.from = from;
		this.till = till;
	}

	public void setTill(long till) {
		this.till = till;
	}

	public void setType(int type) {
		this.type = type;
	}
}
