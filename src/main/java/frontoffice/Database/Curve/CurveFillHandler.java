/*
 * Fills the values of an existing curve's points from a series of time values. Each source value
 * is reduced to a calendar key for the curve's type, values sharing a key are gathered in an AVG,
 * and each curve point whose own key is in the map gets that AVG's getAvg result. Both fill
 * overloads switch on curve.getType() and route to one fillX method per pattern; the range
 * overload first fetches the values from a TimeValueInterface. The key helpers round to the
 * quarter hour and share one static Calendar, so they are synchronized, and keys follow that
 * Calendar's default time zone.
 */
package frontoffice.Database.Curve;

import frontoffice.Database.Common.DBCalendar;
import frontoffice.Database.Common.DBCalendarDay;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class CurveFillHandler {
	/**
	 * Shared by every key helper below; each sets the time and reads fields inside a static
	 * synchronized method, so two threads cannot interleave the set and the get.
	 */
	static Calendar calendar = Calendar.getInstance();
	
	
	
	/**
	 * Dispatches an already collected list by curve type; types 1 to 4 all match by exact rounded
	 * time, and an unlisted type leaves the curve untouched. For type 36 each value must already
	 * carry a day type in getType, because fillWeekHolidayHour keys on it.
	 */
	public static void fill(Curve curve, ArrayList<TimeValue> list) {
		
		switch (curve.getType()) {
		case 1:
			fillFree(curve, list);
			break;
		case 2:
			fillFree(curve, list);
			break;
		case 3:
			fillFree(curve, list);
			break;
			
		case 4:
			fillFree(curve, list);
			break;
		case 11:
			fillYear15Min(curve, list);
			break;
		case 12:
			fillYearHour(curve, list);
			break;
		case 13:
			fillYearDay(curve, list);
			break;
		case 14:
			fillYearMonth(curve, list);
			break;

		case 21:
			fillMonth15Min(curve, list);
			break;
		case 22:
			fillMonthHour(curve, list);
			break;
		case 23:
			fillMonthDay(curve, list);
			break;

		case 31:
			fillWeek15Min(curve, list);
			break;
		case 32:
			fillWeekHour(curve, list);
			break;
		case 33:
			fillWeekDay(curve, list);
			break;
		case 34:
			fillDayHour(curve, list);
			break;
		case 35:
			fillDay15Min(curve, list);
			break;
		case 36:
			fillWeekHolidayHour(curve, list);
			break;
		default:
			break;
		}
		
		
	}

	/**
	 * Fetches the source values from object over from to till, then dispatches like the list
	 * overload. The first timeValues argument grows with the type's grain: 900 for the
	 * quarter-hour kinds, 3600 for hourly, 86400 for daily and 2592000 for monthly. It holds the
	 * class lock, the same one the key helpers take, for the whole fill.
	 */
	public static synchronized void fill(Curve curve, TimeValueInterface object, long from, long till) {
		
		switch (curve.getType()) {
		case 1:
			fillFree(curve, object.timeValues(900, from, till));
			break;
		case 2:
			fillFree(curve, object.timeValues(3600, from, till));
			break;
		case 3:
			fillFree(curve, object.timeValues(86400, from, till));
			break;
			
		case 4:
			fillFree(curve, object.timeValues(2592000, from, till));
			break;
		case 11:
			fillYear15Min(curve, object.timeValues(900, from, till));
			break;
		case 12:
			fillYearHour(curve, object.timeValues(3600, from, till));
			break;
		case 13:
			fillYearDay(curve, object.timeValues(86400, from, till));
			break;
		case 14:
			fillYearMonth(curve, object.timeValues(2592000, from, till));
			break;

		case 21:
			fillMonth15Min(curve, object.timeValues(900, from, till));
			break;
		case 22:
			fillMonthHour(curve, object.timeValues(3600, from, till));
			break;
		case 23:
			fillMonthDay(curve, object.timeValues(86400, from, till));
			break;

		case 31:
			fillWeek15Min(curve, object.timeValues(900, from, till));
			break;
		case 32:
			fillWeekHour(curve, object.timeValues(3600, from, till));
			break;
		case 33:
			fillWeekDay(curve, object.timeValues(86400, from, till));
			break;
		case 34:
			fillDayHour(curve, object.timeValues(3600, from, till));
			break;
		case 35:
			fillDay15Min(curve, object.timeValues(900, from, till));
			break;
		case 36:
			// Source values carry their status as type, so each one is given its day type here, as
			// the list overload expects: the weekday, or 999 on a holiday of the default calendar,
			// the way CurveExpandHandler reads the curve back.
			try {
				// A failure here, including in the calendar lookup, is printed and leaves the
				// curve unfilled; a local Calendar keeps this loop off the shared one.
				DBCalendar dbCalendar = curve.getDBFactory().getDefaultDBCalendar();
				DBCalendarDay dbCalendarDay = null;
				Calendar c = Calendar.getInstance();
				ArrayList<TimeValue> list = new ArrayList<TimeValue>();
				for (TimeValue tv : object.timeValues(3600, from, till)) {
					c.setTimeInMillis(round15Min(tv.getTime()));
					dbCalendarDay = dbCalendar.getDBCalendarDay(c);
					list.add(new TimeValue(tv.getTime(), tv.getValue(), (dbCalendarDay != null && dbCalendarDay.getType() == DBCalendarDay.HOLIDAY) ? CurveData.DAYTYPE_HOLYDAY : c.get(Calendar.DAY_OF_WEEK)));
				}
				fillWeekHolidayHour(curve, list);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		default:
			break;
		}
		
		
	}
	
	/**
	 * Keys each value by minute of day after rounding: 14:37:10 rounds to 14:30 and gives 14*60+30
	 * = 870, so values from all days at 14:30 are gathered and written to every 14:30 point.
	 * Points whose key never occurs keep their old value, and an exception midway leaves the
	 * points already set as they are.
	 */
	public static void fillDay15Min(Curve curve, ArrayList<TimeValue> list) {
		try {
			HashMap<Integer, AVG> map = new HashMap<Integer, AVG>();
			
			AVG avg = null;
			int min = 0;
			
			for (TimeValue tv : list) {
				min = getDayMin(tv.getTime());
				avg = map.get(min);
				if (avg == null) {
					avg = new AVG(tv.getValue());
					map.put(min, avg);
				} else {
					avg.add(tv.getValue());
				}
			}
			
			Iterator iterator = curve.curveDatas().iterator();
			CurveData curveData = null;
			while (iterator.hasNext()) {
				curveData = (CurveData)iterator.next();
				min = getDayMin(curveData.getTimeStamp());
				avg = map.get(min);
				if (avg != null) {
					curveData.setValue(avg.getAvg());
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same minute-of-day key as fillDay15Min; the hourly grain comes only from the input,
	 * which the range overload fetches with 3600.
	 */
	public static void fillDayHour(Curve curve, ArrayList<TimeValue> list) {
		try {
			HashMap<Integer, AVG> map = new HashMap<Integer, AVG>();
			
			AVG avg = null;
			int min = 0;
			
			for (TimeValue tv : list) {
				min = getDayMin(tv.getTime());
				avg = map.get(min);
				if (avg == null) {
					avg = new AVG(tv.getValue());
					map.put(min, avg);
				} else {
					avg.add(tv.getValue());
				}
			}
			
			Iterator iterator = curve.curveDatas().iterator();
			CurveData curveData = null;
			while (iterator.hasNext()) {
				curveData = (CurveData)iterator.next();
				min = getDayMin(curveData.getTimeStamp());
				avg = map.get(min);
				if (avg != null) {
					curveData.setValue(avg.getAvg());
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Keys by weekday and minute through getWeekDayMin, so all Tuesday 08:15 values are gathered
	 * and written to each Tuesday 08:15 point.
	 */
	public static void fillWeek15Min(Curve curve, ArrayList<TimeValue> list) {
		try {
			HashMap<Integer, AVG> map = new HashMap<Integer, AVG>();
			
			AVG avg = null;
			int min = 0;
			
			for (TimeValue tv : list) {
				min = getWeekDayMin(tv.getTime());
				avg = map.get(min);
				if (avg == null) {
					avg = new AVG(tv.getValue());
					map.put(min, avg);
				} else {
					avg.add(tv.getValue());
				}
			}
			
			Iterator iterator = curve.curveDatas().iterator();
			CurveData curveData = null;
			while (iterator.hasNext()) {
				curveData = (CurveData)iterator.next();
				min = getWeekDayMin(curveData.getTimeStamp());
				avg = map.get(min);
				if (avg != null) {
					curveData.setValue(avg.getAvg());
				}
			}
	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same weekday-and-minute key as fillWeek15Min; the hourly spacing comes from the input.
	 */
	public static void fillWeekHour(Curve curve, ArrayList<TimeValue> list) {
		try {
			HashMap<Integer, AVG> map = new HashMap<Integer, AVG>();
			
			AVG avg = null;
			int min = 0;
			
			for (TimeValue tv : list) {
				min = getWeekDayMin(tv.getTime());
				avg = map.get(min);
				if (avg == null) {
					avg = new AVG(tv.getValue());
					map.put(min, avg);
				} else {
					avg.add(tv.getValue());
				}
			}
			
			Iterator iterator = curve.curveDatas().iterator();
			CurveData curveData = null;
			while (iterator.hasNext()) {
				curveData = (CurveData)iterator.next();
				min = getWeekDayMin(curveData.getTimeStamp());
				avg = map.get(min);
				if (avg != null) {
					curveData.setValue(avg.getAvg());
				}
			}
	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Keys on the value's and the point's day type instead of the calendar weekday, so holiday
	 * values (type 999 from the range overload) are gathered apart from ordinary weekdays at the
	 * same time of day. The list's getType and the points' getDayType must use the same numbering,
	 * or no keys meet.
	 */
	public static void fillWeekHolidayHour(Curve curve, ArrayList<TimeValue> list) {
		try {
			HashMap<Integer, AVG> map = new HashMap<Integer, AVG>();
			
			AVG avg = null;
			int min = 0;
			
			for (TimeValue tv : list) {
				min = getWeekDayHolidayMin(tv.getType(), tv.getTime());
				avg = map.get(min);
				if (avg == null) {
					avg = new AVG(tv.getValue());
					map.put(min, avg);
				} else {
					avg.add(tv.getValue());
				}
			}
			
			Iterator iterator = curve.curveDatas().iterator();
			CurveData curveData = null;
			while (iterator.hasNext()) {
				curveData = (CurveData)iterator.next();
				min = getWeekDayHolidayMin(curveData.getDayType(), curveData.getTimeStamp());
				avg = map.get(min);
				if (avg != null) {
					curveData.setValue(avg.getAvg());
				}
			}
	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Gathers values by weekday alone, so each point receives the result for its own weekday
	 * regardless of time of day.
	 */
	public static void fillWeekDay(Curve curve, ArrayList<TimeValue> list) {
		try {
			HashMap<Integer, AVG> map = new HashMap<Integer, AVG>();
			
			AVG avg = null;
			int day = 0;
			
			for (TimeValue tv : list) {
				day = getDayInWeek(tv.getTime());
				avg = map.get(day);
				if (avg == null) {
					avg = new AVG(tv.getValue());
					map.put(day, avg);
				} else {
					avg.add(tv.getValue());
				}
			}
			
			Iterator iterator = curve.curveDatas().iterator();
			CurveData curveData = null;
			while (iterator.hasNext()) {
				curveData = (CurveData)iterator.next();
				day = getDayInWeek(curveData.getTimeStamp());
				avg = map.get(day);
				if (avg != null) {
					curveData.setValue(avg.getAvg());
				}
			}
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns Calendar.DAY_OF_WEEK, 1 for Sunday to 7 for Saturday, of the rounded time; 23:53
	 * rounds to the next day's 00:00, so the weekday moves on as well.
	 */
	public static synchronized int getDayInWeek(long time) {
		long myTime = round15Min(time);
		calendar.setTimeInMillis(myTime);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}
	/**
	 * Minute of day after rounding, from 0 to 1425 in quarter-hour steps.
	 */
	public static synchronized int getDayMin(long time) {
		long myTime = round15Min(time);
		calendar.setTimeInMillis(myTime);
		return calendar.get(Calendar.HOUR_OF_DAY)*60+ calendar.get(Calendar.MINUTE);
	}
	/**
	 * Weekday times 1440 plus minute of day; 1440 exceeds any minute of day, so keys of different
	 * weekdays never collide. Tuesday (3) at 08:15 gives 3*1440 + 495 = 4815.
	 */
	public static synchronized int getWeekDayMin(long time) {
		long myTime = round15Min(time);
		calendar.setTimeInMillis(myTime);
		return calendar.get(Calendar.DAY_OF_WEEK)*1440 + calendar.get(Calendar.HOUR_OF_DAY)*60 + calendar.get(Calendar.MINUTE);
	}
	/**
	 * Like getWeekDayMin, but the caller supplies the day part; a day type of 999 yields keys from
	 * 1438560 up, far from the weekday keys 1440 to 11505.
	 */
	public static synchronized int getWeekDayHolidayMin(int dayType, long time) {
		long myTime = round15Min(time);
		calendar.setTimeInMillis(myTime);
		
		return dayType * 1440 + calendar.get(Calendar.HOUR_OF_DAY)*60 + calendar.get(Calendar.MINUTE);
	}
	/**
	 * Day of month, 1 to 31, so the 5th of every month falls under one key in fillMonthDay.
	 */
	public static synchronized int getDayInMonth(long time) {
		long myTime = round15Min(time);
		calendar.setTimeInMillis(myTime);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Calendar.MONTH is zero-based: January gives 0.
	 */
	public static synchronized int getMonthInYear(long time) {
		long myTime = round15Min(time);
		calendar.setTimeInMillis(myTime);
		return calendar.get(Calendar.MONTH);
	}
	
	/**
	 * Day of month times 1440 plus minute of day: the 5th at 06:00 gives 5*1440 + 360 = 7560.
	 */
	public static synchronized int getMonthMin(long time) {
		long myTime = round15Min(time);
		calendar.setTimeInMillis(myTime);
		return calendar.get(Calendar.DAY_OF_MONTH) * 1440 + calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
	}
	/**
	 * Zero-based month times 31 days of minutes, plus day and minute. Feb 3 at 10:00 gives 44640 +
	 * 4320 + 600 = 49560. The 31st at 23:45 gives month*44640 + 46065, below the next month's 1st
	 * at 00:00, month*44640 + 46080, so months never overlap.
	 */
	public static synchronized int getYearMin(long time) {
		long myTime = round15Min(time);
		calendar.setTimeInMillis(myTime);
		return calendar.get(Calendar.MONTH) * (1440*31) + calendar.get(Calendar.DAY_OF_MONTH) * 1440 + calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
	}
	/**
	 * Zero-based month times 31 plus day of month: Jan 31 gives 31 and Feb 1 gives 32, so keys
	 * have gaps after short months but stay unique within a year.
	 */
	public static synchronized int getDayInYear(long time) {
		long myTime = round15Min(time);
		calendar.setTimeInMillis(myTime);
		return calendar.get(Calendar.MONTH) * (31) + calendar.get(Calendar.DAY_OF_MONTH);
	}
	// Rounds a millisecond timestamp to the nearest quarter hour.
	public static long round15Min(long time) {
		long ret = time;
		
		long m  = time % 900000L;
		// Ties round up: 1,350,000 ms leaves m = 450,000 and becomes 1,800,000. A negative time
		// has a negative remainder in Java, fails m > 0 and is returned unchanged.
		if (m > 0) {
			if (m < 450000L) {
				ret = ret - m;
			} else {
				ret = ret + (900000L - m);
			}
		}
		return ret; 
	}
	
	/**
	 * Keys by day of month and minute through getMonthMin; a point on the 31st finds a value only
	 * if the input covers a 31st.
	 */
	public static void fillMonth15Min(Curve curve, ArrayList<TimeValue> list) {
		try {
			HashMap<Integer, AVG> map = new HashMap<Integer, AVG>();
			
			AVG avg = null;
			int min = 0;
			
			for (TimeValue tv : list) {
				min = getMonthMin(tv.getTime());
				avg = map.get(min);
				if (avg == null) {
					avg = new AVG(tv.getValue());
					map.put(min, avg);
				} else {
					avg.add(tv.getValue());
				}
			}
			
			Iterator iterator = curve.curveDatas().iterator();
			CurveData curveData = null;
			while (iterator.hasNext()) {
				curveData = (CurveData)iterator.next();
				min = getMonthMin(curveData.getTimeStamp());
				avg = map.get(min);
				if (avg != null) {
					curveData.setValue(avg.getAvg());
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same key as fillMonth15Min; the hourly spacing comes from the input.
	 */
	public static void fillMonthHour(Curve curve, ArrayList<TimeValue> list) {
		try {
			HashMap<Integer, AVG> map = new HashMap<Integer, AVG>();
			
			AVG avg = null;
			int min = 0;
			
			for (TimeValue tv : list) {
				min = getMonthMin(tv.getTime());
				avg = map.get(min);
				if (avg == null) {
					avg = new AVG(tv.getValue());
					map.put(min, avg);
				} else {
					avg.add(tv.getValue());
				}
			}
			
			Iterator iterator = curve.curveDatas().iterator();
			CurveData curveData = null;
			while (iterator.hasNext()) {
				curveData = (CurveData)iterator.next();
				min = getMonthMin(curveData.getTimeStamp());
				avg = map.get(min);
				if (avg != null) {
					curveData.setValue(avg.getAvg());
				}
			}
	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Gathers by day of month alone, ignoring time of day.
	 */
	public static void fillMonthDay(Curve curve, ArrayList<TimeValue> list) {
		try {
			HashMap<Integer, AVG> map = new HashMap<Integer, AVG>();
			
			AVG avg = null;
			int day = 0;
			for (TimeValue tv : list) {
				day = getDayInMonth(tv.getTime());
				avg = map.get(day);
				if (avg == null) {
					avg = new AVG(tv.getValue());
					map.put(day, avg);
				} else {
					avg.add(tv.getValue());
				}
			}
			
			Iterator iterator = curve.curveDatas().iterator();
			CurveData curveData = null;
			while (iterator.hasNext()) {
				curveData = (CurveData)iterator.next();
				day = getDayInMonth(curveData.getTimeStamp());
				avg = map.get(day);
				if (avg != null) {
					curveData.setValue(avg.getAvg());
				}
			}
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Gathers by zero-based month, so every March point gets the result of all March values across
	 * the input's years.
	 */
	public static void fillYearMonth(Curve curve, ArrayList<TimeValue> list) {
		try {
			HashMap<Integer, AVG> map = new HashMap<Integer, AVG>();
			
			AVG avg = null;
			int month = 0;
			for (TimeValue tv : list) {
				month = getMonthInYear(tv.getTime());
				avg = map.get(month);
				if (avg == null) {
					avg = new AVG(tv.getValue());
					map.put(month, avg);
				} else {
					avg.add(tv.getValue());
				}
			}
			
			Iterator iterator = curve.curveDatas().iterator();
			CurveData curveData = null;
			while (iterator.hasNext()) {
				curveData = (CurveData)iterator.next();
				month = getMonthInYear(curveData.getTimeStamp());
				avg = map.get(month);
				if (avg != null) {
					curveData.setValue(avg.getAvg());
				}
			}
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Keys by month, day and minute through getYearMin, so values from different years at the same
	 * date and quarter hour are combined.
	 */
	public static void fillYear15Min(Curve curve, ArrayList<TimeValue> list) {
		try {
			HashMap<Integer, AVG> map = new HashMap<Integer, AVG>();
			
			AVG avg = null;
			int min = 0;
			
			for (TimeValue tv : list) {
				min = getYearMin(tv.getTime());
				avg = map.get(min);
				if (avg == null) {
					avg = new AVG(tv.getValue());
					map.put(min, avg);
				} else {
					avg.add(tv.getValue());
				}
			}
			
			Iterator iterator = curve.curveDatas().iterator();
			CurveData curveData = null;
			while (iterator.hasNext()) {
				curveData = (CurveData)iterator.next();
				min = getYearMin(curveData.getTimeStamp());
				avg = map.get(min);
				if (avg != null) {
					curveData.setValue(avg.getAvg());
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same key as fillYear15Min; the hourly spacing comes from the input.
	 */
	public static void fillYearHour(Curve curve, ArrayList<TimeValue> list) {
		try {
			HashMap<Integer, AVG> map = new HashMap<Integer, AVG>();
			
			AVG avg = null;
			int min = 0;
			
			for (TimeValue tv : list) {
				min = getYearMin(tv.getTime());
				avg = map.get(min);
				if (avg == null) {
					avg = new AVG(tv.getValue());
					map.put(min, avg);
				} else {
					avg.add(tv.getValue());
				}
			}
			
			Iterator iterator = curve.curveDatas().iterator();
			CurveData curveData = null;
			while (iterator.hasNext()) {
				curveData = (CurveData)iterator.next();
				min = getYearMin(curveData.getTimeStamp());
				avg = map.get(min);
				if (avg != null) {
					curveData.setValue(avg.getAvg());
				}
			}
	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Gathers by getDayInYear, a date key that ignores year and time of day.
	 */
	public static void fillYearDay(Curve curve, ArrayList<TimeValue> list) {
		try {
			HashMap<Integer, AVG> map = new HashMap<Integer, AVG>();
			
			AVG avg = null;
			int day = 0;
			
			for (TimeValue tv : list) {
				day = getDayInYear(tv.getTime());
				avg = map.get(day);
				if (avg == null) {
					avg = new AVG(tv.getValue());
					map.put(day, avg);
				} else {
					avg.add(tv.getValue());
				}
			}
			
			Iterator iterator = curve.curveDatas().iterator();
			CurveData curveData = null;
			while (iterator.hasNext()) {
				curveData = (CurveData)iterator.next();
				day = getDayInYear(curveData.getTimeStamp());
				avg = map.get(day);
				if (avg != null) {
					curveData.setValue(avg.getAvg());
				}
			}
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Matches values to points by absolute time only, after rounding both to the quarter hour;
	 * values that round to the same instant share one AVG.
	 */
	public static void fillFree(Curve curve, ArrayList<TimeValue> list) {
		try {
			HashMap<Integer, AVG> map = new HashMap<Integer, AVG>();
			
			AVG avg = null;
			int min = 0;
			
			// Values are keyed by their rounded timestamp in seconds.
			for (TimeValue tv : list) {
				min = (int)(round15Min(tv.getTime()) / 1000);
				avg = map.get(min);
				if (avg == null) {
					avg = new AVG(tv.getValue());
					map.put(min, avg);
				} else {
					avg.add(tv.getValue());
				}
			}
			
			Iterator iterator = curve.curveDatas().iterator();
			CurveData curveData = null;
			while (iterator.hasNext()) {
				curveData = (CurveData)iterator.next();
				min = (int)(round15Min(curveData.getTimeStamp()) / 1000);
				avg = map.get(min);
				if (avg != null) {
					curveData.setValue(avg.getAvg());
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
