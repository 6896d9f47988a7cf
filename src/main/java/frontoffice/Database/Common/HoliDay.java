/*
 * Holds a named holiday date with a set flag, deriving year, month and day from the stored Date
 * using the default calendar and time zone.
 */
package frontoffice.Database.Common;

import java.util.Calendar;
import java.util.Date;

public class HoliDay {
	private String name = null;
	private Date time = null;
	private boolean isSet = false;

	public HoliDay(String name, Date time, boolean isSet) {
		super();
		this.name = name;
		this .time = time;
		this .isSet = isSet;
	}

	public String getName() {
		return name;
	}

	public Date getTime() {
		return time;
	}
	public int getYear() {
		Calendar c=Calendar.getInstance();
		c.setTime(time);
		return c.get(Calendar.YEAR);
	}
	/**
	 * Calendar.MONTH is zero-based, so January returns 0.
	 */
	public int getMonth() {
		Calendar c=Calendar.getInstance();
		c.setTime(time);
		return c.get(Calendar.MONTH);
	}
	public int getDay() {
		Calendar c=Calendar.getInstance();
		c.setTime(time);
		return c.get(Calendar.DAY_OF_MONTH);
	}
	public boolean isSet() {
		return isSet;
	}
}
