/*
 * Holds one day's cost twice, as a number for calculation and as ready text for display. The day
 * is fixed at construction, and the name and the text start empty rather than null.
 */
package frontoffice.Database.Reporting.Consulting.MonthCost;

/**
 * The cost of one day: the Calendar day of week, the day name, the cost as number and as
 * formatted text.
 */
public class DayCost
{
	int day = 0;
	String dayName = "";
	double costDouble = 0.0;
	String cost = "";
	
	/**
	 * @param day Calendar.DAY_OF_WEEK (SUNDAY=1 ... SATURDAY=7)
	 */
	public DayCost(int day)
	{
		this.day = day;
	}
	
	public int getDay()
	{
		return day;
	}
	
	public String getDayName()
	{
		return dayName;
	}
	
	public void setDayName(String dayName)
	{
		this.dayName = dayName;
	}
	
	public double getCostDouble()
	{
		return costDouble;
	}
	
	public void setCostDouble(double costDouble)
	{
		this.costDouble = costDouble;
	}
	
	public String getCost()
	{
		return cost;
	}
	
	public void setCost(String cost)
	{
		this.cost = cost;
	}
}
