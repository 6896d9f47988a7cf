/*
 * Holds a month's start time in milliseconds and its value; both are set once in the constructor
 * and only read afterwards.
 */
package frontoffice.Database.Reporting.MonthSum;

/**
 * One month of a report column: the month's start time in milliseconds and its value.
 */
public class MonthValue{
	long date=0;
	double value=0;
	
	public MonthValue(long date, double value){
		this.date=date;
		this.value=value;
	}

	public long getDate() {
		return date;
	}

	public double getValue() {
		return value;
	}
}
