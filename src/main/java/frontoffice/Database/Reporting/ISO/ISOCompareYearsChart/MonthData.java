/*
 * Holds one month's year and value for each of up to three compared years. The month is fixed at
 * construction. The years and values start at 0 and are filled in later through the setters.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareYearsChart;

import java.util.Calendar;

/**
 * The values of one month (Calendar.MONTH index 0 to 11) for the three compared years.
 */
public class MonthData
{
	/**
	 * Compared against the Calendar constants, which count January as 0 and December as 11.
	 */
	int month = 0;
	/**
	 * year1 to year3 pair with value1 to value3 by their number; each stays 0 until its setter is
	 * called.
	 */
	int year1 = 0;
	int year2 = 0;
	int year3 = 0;
	double value1 = 0;
	double value2 = 0;
	double value3 = 0;
	
	public MonthData(int month)
	{
		this.month = month;
	}
	
	public int getMonth()
	{
		return month;
	}
	
	/**
	 * German name of the month; an index outside 0 to 11 gives an empty string.
	 */
	public String getName()
	{
		String ret = "";
		// E.g. month 2 matches Calendar.MARCH and gives the name whose umlaut is written as a
		// Unicode escape.
		switch (month)
		{
		case Calendar.JANUARY: ret = "Januar"; break;
		case Calendar.FEBRUARY: ret = "Februar"; break;
		case Calendar.MARCH: ret = "M\u00e4rz"; break;
		case Calendar.APRIL: ret = "April"; break;
		case Calendar.MAY: ret = "Mai"; break;
		case Calendar.JUNE: ret = "Juni"; break;
		case Calendar.JULY: ret = "Juli"; break;
		case Calendar.AUGUST: ret = "August"; break;
		case Calendar.SEPTEMBER: ret = "September"; break;
		case Calendar.OCTOBER: ret = "Oktober"; break;
		case Calendar.NOVEMBER: ret = "November"; break;
		case Calendar.DECEMBER: ret = "Dezember"; break;
		}
		return ret;
	}
	
	public int getYear1()
	{
		return year1;
	}
	
	public void setYear1(int year1)
	{
		this.year1 = year1;
	}
	
	public int getYear2()
	{
		return year2;
	}
	
	public void setYear2(int year2)
	{
		this.year2 = year2;
	}
	
	public int getYear3()
	{
		return year3;
	}
	
	public void setYear3(int year3)
	{
		this.year3 = year3;
	}
	
	public double getValue1()
	{
		return value1;
	}
	
	public void setValue1(double value1)
	{
		this.value1 = value1;
	}
	
	public double getValue2()
	{
		return value2;
	}
	
	public void setValue2(double value2)
	{
		this.value2 = value2;
	}
	
	public double getValue3()
	{
		return value3;
	}
	
	public void setValue3(double value3)
	{
		this.value3 = value3;
	}
}
