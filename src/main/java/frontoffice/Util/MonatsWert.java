/*
 * Names the monthly peak figures; it only forwards its arguments to DayValue in the same order and
 * adds no state of its own.
 */
package frontoffice.Util;

/**
 * Peak values of one month: the time of the highest value, the number of values, the lowest and
 * the highest power, the work (sum) and the average of the month.
 */
public class MonatsWert extends DayValue {

	private static final long serialVersionUID = -2297406382219460331L;

	public MonatsWert(long time,int count,double minPower,double maxPower,double work,double avg) {
		super(time,count,minPower,maxPower,work,avg);
	}

}
