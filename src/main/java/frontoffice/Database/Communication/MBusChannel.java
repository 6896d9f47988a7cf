/*
 * Presents one value type of an M-Bus device as a time-series channel. The device supplies raw
 * readings for that value type and a time range, and timeValues(from, till) turns them into
 * TimeValue objects that every other query builds on. The period and medium overloads ignore their
 * extra arguments, and getSum adds the values. peakValues and monthPeakValues split the range into
 * days or months and compute minimum, maximum, sum and average per window. The medium is derived
 * lazily from the value type and cached, and canSum, canAvg and getColor depend on it.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBObjectList;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.NameInterface;
import frontoffice.Util.DayValue;
import frontoffice.Util.MonatsWert;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class MBusChannel implements TimeValueInterface, Serializable, NameInterface
{
	private static final long serialVersionUID = -1964644545344259385L;
	
	MBusValueType mBusValueType = null;
	
	MBusDevice mBusDevice = null;

	/**
	 * Stored by the constructor and only handed back by getPosition.
	 */
	int position = 0;
	
	/**
	 * Cache filled by getMedium; stays null until a lookup succeeds.
	 */
	Medium medium = null;
	
    public MBusChannel(MBusDevice mBusDevice, MBusValueType mBusValueType, int position)
	{
		this.mBusDevice = mBusDevice;
		this.mBusValueType = mBusValueType;
		this.position = position;
	}

	public MBusDevice getMBusDevice()
	{
		return mBusDevice;
	}

	public MBusValueType getMBusValueType()
	{
		return mBusValueType;
	}
	
	public String getName()
	{
		return mBusValueType.getName();
	}
	
	public String getDescription() 
	{
		return mBusDevice.getName() + "\\" + mBusValueType.getName();
	}
	
	public int getPosition()
	{
		return position;
	}
	
	public MeasureType getMeasureType()
	{
		return null;
	}
	
	public int getPeriod() 
	{
		return 0;
	}

	public ArrayList<TimeValue> powerTimeValues(long from, long till) 
	{
		return timeValues(from, till);
	}
	
	
	/**
	 * Always 1, so scaling by this factor in monthPeakValues leaves values unchanged.
	 */
	public double getPowerFactor() 
	{
		double powerFactor = 1;
		return powerFactor;
	}
	
	/**
	 * Period and start hour are ignored: each call prints a stack trace to standard error and
	 * returns the raw readings.
	 */
	public ArrayList<TimeValue> timeValues(int period, long from, long till, int startHour) 
	{
		// es wird immer die Rohdaten geliefert
		Thread.dumpStack();
		return timeValues(from, till);
	}
	
	public ArrayList<TimeValue> timeValues(int period, long from, long till) 
	{
		// es wird immer die Rohdaten geliefert
		Thread.dumpStack();
		return timeValues(from, till);
	}

	/**
	 * Each reading becomes a TimeValue with its timestamp and its value passed twice, the
	 * remaining arguments 0. If fetching or converting throws, the trace is printed and the
	 * readings converted so far are returned, possibly none.
	 */
	public ArrayList<TimeValue> timeValues(long from, long till) 
	{
		ArrayList<TimeValue> list = new ArrayList<TimeValue>();
		try {
			DBObjectList<MBusData> mBusDataList = mBusDevice.mBusData(mBusValueType, from, till);
			TimeValue timeValue = null;
			for (MBusData mBusData: mBusDataList)
			{
				timeValue = new TimeValue(mBusData.getTimeStamp(), mBusData.getValue(), 0, mBusData.getValue(), 0);
				list.add(timeValue);
			}
			return list;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Adds the corrected values of all raw readings in the range; 0.0 when there are none.
	 */
	public double getSum(long from, long till)
	{
		double ret = 0.0;
		for (TimeValue t: timeValues(from, till))
		{
			ret += t.getCorrectedValue();
		}
		return ret;
	}

	public ArrayList<TimeValue> timeValues(Medium medium, long from, long till) 
	{
		return timeValues(from, till);
	}
	
	/**
	 * AKTUELLES_VOLUMEN, MAX_DURCHFLUSS and MIN_DURCHFLUSS load medium id 8, RUECKLAUFTEMPERATUR
	 * and VORLAUFTEMPERATUR load 4, anything else loads 1. A loaded medium is cached; if the
	 * lookup throws, medium stays null and the next call tries again.
	 */
	public Medium getMedium() 
	{
		if (medium == null)
		{
			try 
			{
				if (mBusValueType.equals(MBusValueType.AKTUELLES_VOLUMEN))
				{
					medium = frontoffice.Database.Measure.Medium.get(mBusDevice.getDBFactory(), 8);
				}
				else if (mBusValueType.equals(MBusValueType.RUECKLAUFTEMPERATUR))
				{
					medium = frontoffice.Database.Measure.Medium.get(mBusDevice.getDBFactory(), 4);
				}
				else if (mBusValueType.equals(MBusValueType.VORLAUFTEMPERATUR))
				{
					medium = frontoffice.Database.Measure.Medium.get(mBusDevice.getDBFactory(), 4);
				}
				else if (mBusValueType.equals(MBusValueType.MAX_DURCHFLUSS))
				{
					medium = frontoffice.Database.Measure.Medium.get(mBusDevice.getDBFactory(), 8);
				}
				else if (mBusValueType.equals(MBusValueType.MIN_DURCHFLUSS))
				{
					medium = frontoffice.Database.Measure.Medium.get(mBusDevice.getDBFactory(), 8);
				}
				else
				{
					medium = frontoffice.Database.Measure.Medium.get(mBusDevice.getDBFactory(), 1);				
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return medium;
	}

	/**
	 * Splits the range into one-day windows starting at the day start hour on from's date; the
	 * do-while yields at least one window even when from is not before till. With a start hour of
	 * 6 and from at 10:00, windows run 06:00 to 06:00, while from at 03:00 also starts at 06:00
	 * and skips the hours before it.
	 */
	public ArrayList<DayValue> peakValues(long from, long till) 
	{
		ArrayList<DayValue> list = new ArrayList<DayValue>();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(from);
		c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long myFrom = c.getTimeInMillis();
		long myTill = 0;
		ArrayList<TimeValue> dayList = null;
		DayValue t = null;
		double min = 0, max = 0, sum = 0, avg = 0;
		Calendar time = Calendar.getInstance();
		Calendar ctmp = Calendar.getInstance();		
		do
		{
			c.add(Calendar.DATE, 1);
			myTill = c.getTimeInMillis();
			
			dayList = timeValues(myFrom, myTill);
			// max starts one below the first sample, so the first sample always sets the hour
			// and minute. Later, larger samples replace them.
			if (dayList.size() > 0)
			{
				min = dayList.get(0).getCorrectedValue();
				max = dayList.get(0).getCorrectedValue() - 1;
			}
			else
			{
				min = 0;
				max = 0;
			}
			// The reported time defaults to the window start, which is what an empty day reports.
			time.setTimeInMillis(myFrom);
			sum = 0; avg = 0;
			for (TimeValue tv: dayList)
			{
				if (tv.getCorrectedValue() > max)
				{	
					ctmp.setTimeInMillis(tv.getTime());
					// Copies date, hour and minute of the new maximum; seconds and milliseconds
					// stay zero from the window start.
					time.set(ctmp.get(Calendar.YEAR), ctmp.get(Calendar.MONTH), ctmp.get(Calendar.DATE));
					time.set(Calendar.HOUR_OF_DAY, ctmp.get(Calendar.HOUR_OF_DAY));
					time.set(Calendar.MINUTE, ctmp.get(Calendar.MINUTE));
					max = tv.getCorrectedValue();
				}
				if (tv.getCorrectedValue() < min)
				{
					min = tv.getCorrectedValue();
				}
				sum += tv.getCorrectedValue();
			}
			// Guards the division so an empty day keeps an average of 0.
			if (dayList.size() > 0)
			{
				avg = sum / dayList.size();
			}
			
			t = new DayValue(time.getTimeInMillis(), dayList.size(), min, max, sum, avg);
			list.add(t);
			
			myFrom = myTill;
		}
		while (myFrom < till);
		return list;
	}

	

	/**
	 * Works like peakValues with calendar-month windows, but till is first cut to whole seconds. A
	 * month is kept only if it has readings and its reported time is not after till.
	 */
	public ArrayList<MonatsWert> monthPeakValues(long from, long till)
	{
		ArrayList<MonatsWert> list = new ArrayList<MonatsWert>();

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(till);
		c.set(Calendar.MILLISECOND, 0);
		till = c.getTimeInMillis();
		
		c.setTimeInMillis(from);
		c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long myFrom = c.getTimeInMillis();
		long myTill = 0;
		ArrayList<TimeValue> dayList = null;
		MonatsWert t = null;
		
		double min = 0, max = 0, sum = 0, avg = 0;
		double factor = getPowerFactor();
		
		Calendar time = Calendar.getInstance();
		Calendar ctmp = Calendar.getInstance();		
		do
		{
			c.add(Calendar.MONTH, 1);
			myTill = c.getTimeInMillis();
			
			dayList = timeValues(myFrom, myTill);
			if (dayList.size() > 0)
			{
				// Starting one above and one below the first reading makes that reading set both
				// min and max, including the time of the maximum.
				min = dayList.get(0).getCorrectedValue() + 1;
				max = dayList.get(0).getCorrectedValue() - 1;
			}
			else
			{
				min = 0;
				max = 0;
			}
			time.setTimeInMillis(myFrom);
			sum = 0; avg = 0;
			for (TimeValue tv: dayList)
			{
				if (tv.getCorrectedValue() > max)
				{	
					ctmp.setTimeInMillis(tv.getTime());
					time.set(ctmp.get(Calendar.YEAR), ctmp.get(Calendar.MONTH), ctmp.get(Calendar.DATE));
					time.set(Calendar.HOUR_OF_DAY, ctmp.get(Calendar.HOUR_OF_DAY));
					time.set(Calendar.MINUTE, ctmp.get(Calendar.MINUTE));
					max = tv.getCorrectedValue();
				}
				if (tv.getCorrectedValue() < min)
				{
					min = tv.getCorrectedValue();
				}
				sum += tv.getCorrectedValue();
			}
			if (dayList.size() > 0)
			{
				avg = sum / dayList.size();
			}
			
			// wenn nicht auf Medium, nicht canSum() die Durchschnitt setzen
			if ((time.getTimeInMillis() <= till) && // Monate in der Zukunft weglassen
			    (dayList.size() > 0)) // leere Monate weglassen
			{
				// Summable media report the sum; otherwise the average also fills the sum slot.
				if (canSum())
				{
					t = new MonatsWert(time.getTimeInMillis(), dayList.size(), min * factor, max * factor, sum, avg * factor);
				}
				else
				{
					t = new MonatsWert(time.getTimeInMillis(), dayList.size(), min * factor, max * factor, avg * factor, avg * factor);
				}
				list.add(t);
			}
			myFrom = myTill;
		}
		while (myFrom < till);
		return list;
	}
	
	
	/**
	 * Overloads rather than overrides equals(Object), so it applies only when the argument is
	 * statically an MBusChannel. Value types are compared by identity and devices with equals.
	 */
	public boolean equals(MBusChannel c) 
	{
		boolean ret = false;
		if (mBusDevice.equals(c.getMBusDevice()) &&
			(mBusValueType == c.getMBusValueType()))
		{
			ret = true;
		}
		return ret;
	}

	public String getUnit() 
	{
		return "";
	}

	public String getPowerUnit() 
	{
		return "";
	}

	/**
	 * Both flags follow the medium; without one, values count as summable but not averageable.
	 */
	public boolean canSum() 
	{
		if (getMedium() != null)
		{
			return getMedium().canSum();
		}
		else
		{
			return true;
		}
	}

	public boolean canAvg() 
	{
		if (getMedium() != null)
		{
			return getMedium().canAvg();
		}
		else
		{
			return false;
		}
	}

	/**
	 * Prints a stack trace and returns a zero value at time 0.
	 */
	public TimeValue getLastValue() 
	{
		Thread.dumpStack();
		return new TimeValue(0L, 0.0);
	}

	/**
	 * The colour comes from the medium derived from the value type.
	 */
	public Color getColor(int pos) 
	{
		return getMedium().getColor(pos);
	}


}
