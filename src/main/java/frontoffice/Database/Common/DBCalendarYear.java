/*
 * Groups a calendar's months for one year and computes that year's holiday dates. The constructor
 * fills the month list once with DBCalendarMonth objects for months 0 to 11, numbered as
 * java.util.Calendar numbers them. Easter Sunday comes from an arithmetic formula, the movable
 * feasts are fixed day offsets from it, and the fixed feasts set their month and day directly.
 * holidays() gathers sixteen named dates, each with a flag, and store saves everything through the
 * owning calendar.
 */
package frontoffice.Database.Common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DBCalendarYear implements Serializable
{
	static final long serialVersionUID = 5935476903576938380L;
	
	DBCalendar dbCalendar = null;
	int year = 0;
	ArrayList<DBCalendarMonth> monthList = new ArrayList<DBCalendarMonth>();
	
	
	public DBCalendarYear(DBCalendar ptDBCalendar,int ptYear)
	{
		dbCalendar = ptDBCalendar;
		year = ptYear;
		init();
	}

	public DBCalendar getDBCalendar()
	{
		return dbCalendar;
	}

	public int getYear()
	{
		return year;
	}

	private void init()
	{
		// Zero-based month numbers, so each month's name and day lookups follow the
		// java.util.Calendar convention.
		for (int i=0;i<12;i++)
			monthList.add(new DBCalendarMonth(this,i));
	}
	
	public ArrayList<DBCalendarMonth> dbCalendarMonths()
	{
		return monthList;
	}
	
	public String toString()
	{
		return "" + year;
	}

	public void store() throws Exception
  {
		dbCalendar.store();
  }

  public Date getOsterSonntag()
  {
  	int a = 0;
  	int b = 0;
  	int c = 0;
  	int d = 0;
  	int e = 0;
  	int f = 0;
  	
  	// Jahr durch 19
  	a = year % 19;
  	// Zahl Jahrhunderte
  	b = year / 100;
  	// -2 wegen Schaltjahr
  	c = ((8 * b + 13) / 25) - 2;
  	// Zahl Schaltjahre in letzten
  	// Jahrhunderten
  	d = b - (year / 400) - 2;
  	// goldene Zahl mal 19 korrigiert
  	e = (19 * (year % 19) + ((15 - c + d) % 30)) % 30;
  	if (e == 28)
  	{
  		if (a > 10)
  			e = 27;
  	}	
  	else if (e == 29)
  		e = 28;
   	// 	Ostersonntag
   f = ((d + (6 * e) + (2 * (year % 4)) + (4 * (year % 7)) + 6) % 7);

   // Ergebnis ist Ostersonntag
  	
   Calendar ca = Calendar.getInstance();
   ca.set(Calendar.YEAR,year);
   ca.set(Calendar.MONTH,Calendar.MARCH);
   // The day may exceed 31, and the lenient Calendar rolls it into April. For 2024: a = 10, b =
   // 20, c = 4, d = 13, e = 4, f = 5, day 31, so March 31. For 2025: a = 11, e = 23, f = 6, day
   // 51, so April 20.
   ca.set(Calendar.DAY_OF_MONTH,e + f + 22);
   // Only hours, minutes and seconds are cleared; milliseconds keep the value taken from
   // getInstance.
   ca.set(Calendar.HOUR_OF_DAY,0);
   ca.set(Calendar.MINUTE,0);
   ca.set(Calendar.SECOND,0);
  	return ca.getTime();
  }
  
  public Date getNeuJahr()
  {
   // Each fixed-date feast below follows this pattern: set year, month and day on a fresh
   // Calendar, then clear the time of day.
   Calendar ca = Calendar.getInstance();
   ca.set(Calendar.YEAR,year);
   ca.set(Calendar.MONTH,Calendar.JANUARY);
   ca.set(Calendar.DAY_OF_MONTH,1);
   ca.set(Calendar.HOUR_OF_DAY,0);
   ca.set(Calendar.MINUTE,0);
   ca.set(Calendar.SECOND,0);
  	return ca.getTime();
  }

  public Date getErscheinungsfest()
  {
    Calendar ca = Calendar.getInstance();
    ca.set(Calendar.YEAR,year);
    ca.set(Calendar.MONTH,Calendar.JANUARY);
    ca.set(Calendar.DAY_OF_MONTH,6);
    ca.set(Calendar.HOUR_OF_DAY,0);
    ca.set(Calendar.MINUTE,0);
    ca.set(Calendar.SECOND,0);
    return ca.getTime();
  }

  public Date getKarfreitag()
  {
    Calendar ca = Calendar.getInstance();
    ca.setTime(getOsterSonntag());
    // Movable feasts recompute Easter Sunday on each call and shift it by whole days: -2 here, +1
    // for Easter Monday, and +39, +49, +50 and +60 in the methods below.
    ca.add(Calendar.DAY_OF_YEAR,-2);
    return ca.getTime();
  }

  public Date getOsterMontag()
  {
    Calendar ca = Calendar.getInstance();
    ca.setTime(getOsterSonntag());
    ca.add(Calendar.DAY_OF_YEAR,1);
    return ca.getTime();
  }

  public Date getMaifeiertag()
  {
    Calendar ca = Calendar.getInstance();
    ca.set(Calendar.YEAR,year);
    ca.set(Calendar.MONTH,Calendar.MAY);
    ca.set(Calendar.DAY_OF_MONTH,1);
    ca.set(Calendar.HOUR_OF_DAY,0);
    ca.set(Calendar.MINUTE,0);
    ca.set(Calendar.SECOND,0);
    return ca.getTime();
  }

  public Date getChristiHimmelfahrt()
  {
    Calendar ca = Calendar.getInstance();
    ca.setTime(getOsterSonntag());
    ca.add(Calendar.DAY_OF_YEAR,39);
    return ca.getTime();
  }

  public Date getPfingstmontag()
  {
    Calendar ca = Calendar.getInstance();
    ca.setTime(getOsterSonntag());
    ca.add(Calendar.DAY_OF_YEAR,50);
    return ca.getTime();
  }
  
  public Date getPfingstSonntag()
  {
    Calendar ca = Calendar.getInstance();
    ca.setTime(getOsterSonntag());
    ca.add(Calendar.DAY_OF_YEAR,49);
    return ca.getTime();
  }
  
  public Date getFronleichnam()
  {
    Calendar ca = Calendar.getInstance();
    ca.setTime(getOsterSonntag());
    ca.add(Calendar.DAY_OF_YEAR,60);
    return ca.getTime();
  }

  public Date getMariaeHimmelfahrt()
  {
    Calendar ca = Calendar.getInstance();
    ca.set(Calendar.YEAR,year);
    ca.set(Calendar.MONTH,Calendar.AUGUST);
    ca.set(Calendar.DAY_OF_MONTH,15);
    ca.set(Calendar.HOUR_OF_DAY,0);
    ca.set(Calendar.MINUTE,0);
    ca.set(Calendar.SECOND,0);
    return ca.getTime();
  }

  public Date getTagDerDeutschenEinheit()
  {
    Calendar ca = Calendar.getInstance();
    ca.set(Calendar.YEAR,year);
    ca.set(Calendar.MONTH,Calendar.OCTOBER);
    ca.set(Calendar.DAY_OF_MONTH,3);
    ca.set(Calendar.HOUR_OF_DAY,0);
    ca.set(Calendar.MINUTE,0);
    ca.set(Calendar.SECOND,0);
    return ca.getTime();
  }

  public Date getReformationstag()
  {
    Calendar ca = Calendar.getInstance();
    ca.set(Calendar.YEAR,year);
    ca.set(Calendar.MONTH,Calendar.OCTOBER);
    ca.set(Calendar.DAY_OF_MONTH,31);
    ca.set(Calendar.HOUR_OF_DAY,0);
    ca.set(Calendar.MINUTE,0);
    ca.set(Calendar.SECOND,0);
    return ca.getTime();
  }

  public Date getAllerheiligen()
  {
    Calendar ca = Calendar.getInstance();
    ca.set(Calendar.YEAR,year);
    ca.set(Calendar.MONTH,Calendar.NOVEMBER);
    ca.set(Calendar.DAY_OF_MONTH,1);
    ca.set(Calendar.HOUR_OF_DAY,0);
    ca.set(Calendar.MINUTE,0);
    ca.set(Calendar.SECOND,0);
    return ca.getTime();
  }

  public Date getBussBettag()
  {
    // Steps back from December 24 to the nearest Sunday on or before it, then goes back three
    // weeks and 11 more days, 32 days in all, which lands on a Wednesday. For 2024: Tuesday
    // December 24 becomes Sunday December 22, minus 21 days is December 1, and minus 11 days is
    // November 20.
    Calendar ca = Calendar.getInstance();
    ca.set(Calendar.YEAR,year);
    ca.set(Calendar.MONTH,Calendar.DECEMBER);
    ca.set(Calendar.DAY_OF_MONTH,24);
    ca.set(Calendar.HOUR_OF_DAY,0);
    ca.set(Calendar.MINUTE,0);
    ca.set(Calendar.SECOND,0);
    while (ca.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) ca.add(Calendar.DAY_OF_YEAR,-1);
    ca.add(Calendar.WEEK_OF_YEAR,-3);
    ca.add(Calendar.DAY_OF_YEAR,-11);
    return ca.getTime();
  }
  
  public Date getErsterWeihnachtsTag()
  {
    Calendar ca = Calendar.getInstance();
    ca.set(Calendar.YEAR,year);
    ca.set(Calendar.MONTH,Calendar.DECEMBER);
    ca.set(Calendar.DAY_OF_MONTH,25);
    ca.set(Calendar.HOUR_OF_DAY,0);
    ca.set(Calendar.MINUTE,0);
    ca.set(Calendar.SECOND,0);
    return ca.getTime();
  }

  public Date getZweiterWeihnachtsTag()
  {
    Calendar ca = Calendar.getInstance();
    ca.set(Calendar.YEAR,year);
    ca.set(Calendar.MONTH,Calendar.DECEMBER);
    ca.set(Calendar.DAY_OF_MONTH,26);
    ca.set(Calendar.HOUR_OF_DAY,0);
    ca.set(Calendar.MINUTE,0);
    ca.set(Calendar.SECOND,0);
    return ca.getTime();
  }

  public ArrayList<HoliDay> holidays()
  {
  	// Sixteen entries, not in date order. The third argument is true for eleven of them and false
  	// for Allerheiligen, Buß und Bettag, Erscheinungsfest, Mariä Himmelfahrt and Reformationstag.
  	// Fronleichnam has a getter but is not in the list.
  	ArrayList<HoliDay> list = new ArrayList<HoliDay>();
  	list.add(new HoliDay("Neujahr",getNeuJahr(),true));
  	list.add(new HoliDay("Ostersonntag",getOsterSonntag(),true));
  	list.add(new HoliDay("Ostermontag",getOsterMontag(),true));
  	list.add(new HoliDay("Allerheiligen",getAllerheiligen(),false));
  	list.add(new HoliDay("Buß und Bettag",getBussBettag(),false));
  	list.add(new HoliDay("ChristiHimmelfahrt",getChristiHimmelfahrt(),true));
  	list.add(new HoliDay("Erscheinungsfest",getErscheinungsfest(),false));
  	list.add(new HoliDay("Erster Weihnachtstag",getErsterWeihnachtsTag(),true));
  	list.add(new HoliDay("Zweiter Weihnachtstag",getZweiterWeihnachtsTag(),true));
  	list.add(new HoliDay("Karfreitag",getKarfreitag(),true));
  	list.add(new HoliDay("Maifeiertag",getMaifeiertag(),true));
  	list.add(new HoliDay("Mariä Himmelfahrt",getMariaeHimmelfahrt(),false));
  	list.add(new HoliDay("Pfingstsonntag",getPfingstSonntag(),true));
  	list.add(new HoliDay("Pfingstmontag",getPfingstmontag(),true));
  	list.add(new HoliDay("Tag der deutschen Einheit",getTagDerDeutschenEinheit(),true));
  	list.add(new HoliDay("Reformationstag",getReformationstag(),false));
  	
  	return list;
  }
  
}
