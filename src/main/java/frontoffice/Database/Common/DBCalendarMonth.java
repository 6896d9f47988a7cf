/*
 * Represents one month inside a DBCalendarYear, taking its calendar and year from that parent and
 * holding a zero-based month number. getDBCalendarDay asks the calendar for the stored entry of a
 * day. When the calendar has none, it creates a new entry with this year, month and day filled in,
 * and store saves everything through the calendar itself.
 */
package frontoffice.Database.Common;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DBCalendarMonth implements Serializable
{

	static final long serialVersionUID = 272197418213021688L;

	DBCalendarYear dbCalendarYear = null;
	DBCalendar dbCalendar = null;
	int year = 0;
	int month = 0;
	
	public DBCalendarMonth(DBCalendarYear ptDBCalendarYear,int ptMonth)
	{
		dbCalendarYear = ptDBCalendarYear;
		dbCalendar = dbCalendarYear.getDBCalendar();
		year = dbCalendarYear.getYear();
		month = ptMonth;
	}

	public DBCalendarDay getDBCalendarDay(int ptDay) throws Exception
	{
		DBCalendarDay dbCalendarDay = dbCalendar.getDBCalendarDay(year,month,ptDay);
		if (dbCalendarDay == null)
		{
			dbCalendarDay = dbCalendar.createDBCalendarDay();
			dbCalendarDay.setMonth(month);
			dbCalendarDay.setYear(year);
			dbCalendarDay.setDay(ptDay);
		}
		return dbCalendarDay;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}
	
	public String toString()
	{
	  Calendar c = Calendar.getInstance();
	  // avoid rolling into the next month on days past the month's end
	  c.set(Calendar.DAY_OF_MONTH,1);
	  c.set(Calendar.YEAR,year);
	  c.set(Calendar.MONTH,month);
		// Four or more M letters give the full month name in the default locale.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMMMMMMMM");
		String m = simpleDateFormat.format(c.getTime());
		return m;
	}
	
	public void store() throws Exception
  {
		dbCalendar.store();
  }

}
