/*
 * Immutable pair of a weekday and its summed value, both fixed at construction with no setters.
 */
package frontoffice.Database.Reporting.Consulting.MonthCost;

/**
 * A weekday (Calendar.DAY_OF_WEEK) with its summed value, used to rank the weekdays.
 */
public class DayPosition
{
	int day = 0;
	double value = 0.0;
	
	public DayPosition(int day, double value)
	{
		this.day = day;
		this.value = value;
	}
	
	public int getDay()
	{
		return day;
	}
	
	public double getValue()
	{
		return value;
	}
}
