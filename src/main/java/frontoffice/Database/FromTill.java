/*
 * Holds an immutable typed time span; all three values are fixed at construction and are read only
 * through the getters.
 */
package frontoffice.Database;

/**
 * A time span from .. till (epoch millis, till excluded) with a type, e.g. one day of a calendar
 * and its day type (see DBCalendar.createDayList).
 */
public class FromTill {

	protected int type = 0;
	protected long from = 0;
	protected long till = 0;

	public FromTill(int type, long from, long till) {
		this.type = type;
		this.from = from;
		this.till = till;
	}

	public int getType() {
		return type;
	}

	public long getFrom() {
		return from;
	}

	public long getTill() {
		return till;
	}
}
