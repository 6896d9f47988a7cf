/*
 * Turns a stored curve's sample points into a concrete time series between two instants given in
 * epoch milliseconds. expand picks an expander from the curve's type. Each expander first maps
 * every stored point to a calendar-derived key, such as minute of day, weekday plus hour, day of
 * month or month, and stores its value. It then walks a Calendar in fixed steps from the rounded
 * start towards the rounded end, emitting a TimeValue wherever a step's key matches a stored
 * point. expand finally adjusts the series to the requested period: DataCollector handles a larger
 * period and changePeriod a smaller one. Every key helper sets and reads the one static calendar
 * field, and expand holds the class lock while it runs.
 */
package frontoffice.Database.Curve;

import frontoffice.Database.Common.DBCalendar;
import frontoffice.Database.Common.DBCalendarDay;
import frontoffice.Database.Measure.DataCollector;
import frontoffice.Util.TimeValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * All members are static; nothing here keeps per-call state except the shared calendar below.
 */
public class CurveExpandHandler {

  /**
   * Scratch Calendar in the default time zone and locale, so every key depends on the JVM's zone.
   * Each key helper overwrites its time before reading fields from it.
   */
  static Calendar calendar = Calendar.getInstance();

  /**
   * Periods are in seconds, as stepTime's comparisons show, while from and till are epoch
   * milliseconds. The list is built at the curve's own period and converted only when the
   * requested period differs.
   */
  public static synchronized ArrayList<TimeValue> expand(Curve curve,
      long from, long till, int period) {
    ArrayList<TimeValue> expandedList = null;

    // Types 1 to 4 share expandFree; any type not listed leaves the list null, and that null is
    // returned as is when both periods are equal.
    switch (curve.getType()) {
      case 1:
      case 2:
      case 3:
      case 4:
        expandedList = expandFree(curve, from, till);
        break;
      case 14:
        expandedList = expandYearMonth(curve, from, till);
        break;
      case 13:
        expandedList = expandYearDay(curve, from, till);
        break;
      case 12:
        expandedList = expandYearHour(curve, from, till);
        break;
      case 11:
        expandedList = expandYear15Min(curve, from, till);
        break;
      case 23:
        expandedList = expandMonthDay(curve, from, till);
        break;
      case 22:
        expandedList = expandMonthHour(curve, from, till);
        break;
      case 21:
        expandedList = expandMonth15Min(curve, from, till);
        break;
      case 33:
        expandedList = expandWeekDay(curve, from, till);
        break;
      case 32:
        expandedList = expandWeekHour(curve, from, till);
        break;
      case 31:
        expandedList = expandWeek15Min(curve, from, till);
        break;
      case 36:
        expandedList = expandWeekHolidayHour(curve, from, till);
        break;
      case 34:
        expandedList = expandDayHour(curve, from, till);
        break;
      case 35:
        expandedList = expandDay15Min(curve, from, till);
        break;
      default:
        break;
    }
    // A coarser target period passes the finer series to DataCollector, which builds the list for
    // the from..till range.
    if (period > curve.getPeriod()) {
      DataCollector c = new DataCollector(period, expandedList, true);
      expandedList = c.dataList(from, till);
    }
    else if (period < curve.getPeriod()) {
      expandedList = changePeriod(expandedList, curve.getPeriod(), period);
    }
    return expandedList;
  }

  /**
   * Each input value stamped at time t is taken to cover the interval from t minus one oldPeriod
   * up to t. That interval is cut into steps of period, each part stamped at the end of its step.
   * Example: an hourly value 8.0 at 10:00 with period 900 gives parts at 09:15, 09:30, 09:45 and
   * 10:00, each 8.0 / 4 = 2.0. Monthly values split into days give 28 to 31 parts, because
   * stepTime moves by calendar months.
   */
  public static ArrayList<TimeValue> changePeriod(ArrayList<TimeValue> expandedList, int oldPeriod, int period) {
    ArrayList<TimeValue> list = new ArrayList<TimeValue>();
    ArrayList<TimeValue> partList = new ArrayList<TimeValue>();

    try {
      Calendar cStart = Calendar.getInstance();
      Calendar cEnd = Calendar.getInstance();
      double v = 0;
      // A null list throws inside the try block and yields an empty result.
      for (TimeValue tv : expandedList) {
        cStart.setTimeInMillis(tv.getTime());
        // Moving back one old period finds where this value's interval starts.
        stepTime(cStart, oldPeriod, -1);
        cEnd.setTimeInMillis(tv.getTime());
        partList.clear();
        // If period is not a length that stepTime knows, cStart does not move and the value yields
        // no parts.
        while (cStart.compareTo(cEnd) < 0) {
          long before = cStart.getTimeInMillis();
          // The part is stamped after stepping, so the last part lands exactly on t when the step
          // divides the interval.
          stepTime(cStart, period, +1);
          if (cStart.getTimeInMillis() == before) {
            break;
          }
          v = tv.getValue();
          partList.add(new TimeValue(cStart.getTimeInMillis(), v));
        }
        // Dividing by the part count keeps the parts' sum equal to the original value.
        for (TimeValue tp : partList) {
          tp.setValue((tp.getValue()) / (partList.size()));
        }
        list.addAll(partList);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Moves c by one period in the given direction, using calendar fields so that daylight-saving
   * and month lengths are respected. A period matching none of the five lengths leaves c
   * unchanged.
   */
  protected static void stepTime(Calendar c, int period, int direction) {
    // A period of 30 days is applied as one calendar month, so the actual step ranges from 28 to
    // 31 days.
    if (period == 30 * 24 * 60 * 60) {
     c.add(Calendar.MONTH, direction);
    }
    else if (period == 7 * 24 * 60 * 60) {
      c.add(Calendar.WEEK_OF_YEAR, direction);
    }
    else if (period == 24 * 60 * 60) {
      c.add(Calendar.DAY_OF_YEAR, direction);
    }
    else if (period == 60 * 60) {
      c.add(Calendar.HOUR_OF_DAY, direction);
    }
    else if (period == 15 * 60) {
      c.add(Calendar.MINUTE, direction * 15);
    }
  }

  /**
   * Expands a daily pattern at quarter-hour resolution: each stored point is keyed by its minute
   * of day, for example 13:45 becomes 825. When two points share a key, the later point in
   * curveDatas replaces the earlier one.
   */
  public static ArrayList<TimeValue> expandDay15Min(Curve curve,
      long from, long till) {
    CurveData curveData = null;
    ArrayList<TimeValue> list = new ArrayList<TimeValue>();
    try {
      HashMap<Integer, Double> map = new HashMap<Integer, Double>();
      Double v = null;
      int min = 0;
      // Only the time of day of a stored point counts; its date is discarded.
      for (Object obj : curve.curveDatas()) {
        curveData = (CurveData) obj;

        min = getDayMin(curveData.getTimeStamp());
        v = new Double(curveData.getValue());
        map.put(min, v);
      }

      Calendar cStart = Calendar.getInstance();
      cStart.setTimeInMillis(round15Min(from));
      Calendar cEnd = Calendar.getInstance();
      cEnd.setTimeInMillis(round15Min(till));
      // The loop steps before emitting, so the output starts one step after the rounded from. The
      // test runs before each step, so the last entry can pass the rounded till. Example: from
      // 10:00 and till 11:00 give 10:15, 10:30, 10:45 and 11:00. Steps whose key has no stored
      // point are skipped, not filled.
      while (cStart.compareTo(cEnd) < 0) {
        cStart.add(Calendar.MINUTE, 15);
        min = getDayMin(cStart.getTimeInMillis());
        v = map.get(min);
        if (v != null) {
          list.add(new TimeValue(cStart.getTimeInMillis(), v.doubleValue()));
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Uses the same minute-of-day keys as expandDay15Min but steps hourly. Steps keep the start's
   * minute, so starting at 10:15 only matches points stored at a quarter past the hour.
   */
  public static ArrayList<TimeValue> expandDayHour(Curve curve,
      long from, long till) {
    CurveData curveData = null;
    ArrayList<TimeValue> list = new ArrayList<TimeValue>();
    try {
      HashMap<Integer, Double> map = new HashMap<Integer, Double>();
      Double v = null;
      int min = 0;
      for (Object obj : curve.curveDatas()) {
        curveData = (CurveData) obj;

        min = getDayMin(curveData.getTimeStamp());
        v = new Double(curveData.getValue());
        map.put(min, v);
      }

      Calendar cStart = Calendar.getInstance();
      cStart.setTimeInMillis(round15Min(from));
      Calendar cEnd = Calendar.getInstance();
      cEnd.setTimeInMillis(round15Min(till));
      // The hour step keeps the quarter-hour offset of the rounded start.
      while (cStart.compareTo(cEnd) < 0) {
        cStart.add(Calendar.HOUR_OF_DAY, 1);
        min = getDayMin(cStart.getTimeInMillis());
        v = map.get(min);
        if (v != null) {
          list.add(new TimeValue(cStart.getTimeInMillis(), v.doubleValue()));
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Keys combine day of week (Sunday = 1 through Saturday = 7) and minute of day. Monday 13:45
   * gives 2 * 1440 + 825 = 3705.
   */
  public static ArrayList<TimeValue> expandWeek15Min(Curve curve,
      long from, long till) {
    CurveData curveData = null;
    ArrayList<TimeValue> list = new ArrayList<TimeValue>();
    try {
      HashMap<Integer, Double> map = new HashMap<Integer, Double>();
      Double v = null;
      int min = 0;
      for (Object obj : curve.curveDatas()) {
        curveData = (CurveData) obj;

        min = getWeekDayMin(curveData.getTimeStamp());
        v = new Double(curveData.getValue());
        map.put(min, v);
      }

      Calendar cStart = Calendar.getInstance();
      cStart.setTimeInMillis(round15Min(from));
      Calendar cEnd = Calendar.getInstance();
      cEnd.setTimeInMillis(round15Min(till));
      while (cStart.compareTo(cEnd) < 0) {
        cStart.add(Calendar.MINUTE, 15);
        min = getWeekDayMin(cStart.getTimeInMillis());
        v = map.get(min);
        if (v != null) {
          list.add(new TimeValue(cStart.getTimeInMillis(), v.doubleValue()));
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Keys use weekday and hour only, so a stored point at 13:40 rounds to 13:45 and shares key
   * 13:00's slot with any 13:xx point. The last such point read wins.
   */
  public static ArrayList<TimeValue> expandWeekHour(Curve curve,
      long from, long till) {
    CurveData curveData = null;
    ArrayList<TimeValue> list = new ArrayList<TimeValue>();
    try {
      HashMap<Integer, Double> map = new HashMap<Integer, Double>();
      Double v = null;
      int min = 0;
      for (Object obj : curve.curveDatas()) {
        curveData = (CurveData) obj;

        min = getWeekDayHour(curveData.getTimeStamp());
        v = new Double(curveData.getValue());
        map.put(min, v);
      }

      Calendar cStart = Calendar.getInstance();
      cStart.setTimeInMillis(round15Min(from));
      Calendar cEnd = Calendar.getInstance();
      cEnd.setTimeInMillis(round15Min(till));
      while (cStart.compareTo(cEnd) < 0) {
        cStart.add(Calendar.HOUR_OF_DAY, 1);
        min = getWeekDayHour(cStart.getTimeInMillis());
        v = map.get(min);
        if (v != null) {
          list.add(new TimeValue(cStart.getTimeInMillis(), v.doubleValue()));
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Like expandWeekHour, except that the day part of a stored key comes from the point's own day
   * type rather than from its timestamp. Stored day types must therefore use the same numbers the
   * loop produces: 1 to 7 for weekdays and 999 for the holiday case.
   */
  public static ArrayList<TimeValue> expandWeekHolidayHour(Curve curve,
      long from, long till) {
    CurveData curveData = null;
    ArrayList<TimeValue> list = new ArrayList<TimeValue>();
    try {
      HashMap<Integer, Double> map = new HashMap<Integer, Double>();
      Double v = null;
      int min = 0;
      for (Object obj : curve.curveDatas()) {
        curveData = (CurveData) obj;

        // The timestamp supplies only the hour of day here.
        min = getWeekDayHolidayHour(curveData.getDayType(),
            curveData.getTimeStamp());
        v = new Double(curveData.getValue());
        map.put(min, v);
      }

      Calendar cStart = Calendar.getInstance();
      cStart.setTimeInMillis(round15Min(from));
      Calendar cEnd = Calendar.getInstance();
      cEnd.setTimeInMillis(round15Min(till));

      DBCalendar dbCalendar = curve.getDBFactory().getDefaultDBCalendar();
      DBCalendarDay dbCalendarDay = null;
      int dayType = 0;

      while (cStart.compareTo(cEnd) < 0) {
        cStart.add(Calendar.HOUR_OF_DAY, 1);
        // Without a default DBCalendar, or without an entry for the day, the plain weekday is
        // used.
        dayType = cStart.get(Calendar.DAY_OF_WEEK);
        if (dbCalendar != null) {
          dbCalendarDay = dbCalendar.getDBCalendarDay(cStart);
          // holidays are looked up under their own day type
          if (dbCalendarDay != null
              && dbCalendarDay.getType() == 4) {
            dayType = 999;
          }
        }

        min = getWeekDayHolidayHour(dayType, cStart.getTimeInMillis());
        v = map.get(min);
        if (v != null) {
          list.add(new TimeValue(cStart.getTimeInMillis(), v.doubleValue()));
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Keys are the day of week alone, so the time of day of a stored point does not matter, while
   * emitted entries keep the rounded start's time of day.
   */
  public static ArrayList<TimeValue> expandWeekDay(Curve curve,
      long from, long till) {
    CurveData curveData = null;
    ArrayList<TimeValue> list = new ArrayList<TimeValue>();
    try {
      HashMap<Integer, Double> map = new HashMap<Integer, Double>();
      Double v = null;
      int min = 0;
      for (Object obj : curve.curveDatas()) {
        curveData = (CurveData) obj;

        min = getDayInWeek(curveData.getTimeStamp());
        v = new Double(curveData.getValue());
        map.put(min, v);
      }

      Calendar cStart = Calendar.getInstance();
      cStart.setTimeInMillis(round15Min(from));
      Calendar cEnd = Calendar.getInstance();
      cEnd.setTimeInMillis(round15Min(till));
      while (cStart.compareTo(cEnd) < 0) {
        // Adding to DAY_OF_WEEK carries into larger fields, so this moves one day forward across
        // week and month ends.
        cStart.add(Calendar.DAY_OF_WEEK, 1);
        min = getDayInWeek(cStart.getTimeInMillis());
        v = map.get(min);
        if (v != null) {
          list.add(new TimeValue(cStart.getTimeInMillis(), v.doubleValue()));
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Like every key helper, rounds to the nearest quarter hour first, so 23:53 Saturday counts as
   * Sunday 00:00.
   */
  public static int getDayInWeek(long time) {
    long myTime = round15Min(time);
    calendar.setTimeInMillis(myTime);
    return calendar.get(Calendar.DAY_OF_WEEK);
  }

  /**
   * Result runs from 0 to 1425 in steps of 15 after rounding.
   */
  public static int getDayMin(long time) {
    long myTime = round15Min(time);
    calendar.setTimeInMillis(myTime);
    return calendar.get(Calendar.HOUR_OF_DAY)*60
        +calendar.get(Calendar.MINUTE);
  }

  /**
   * Days are 1440 minutes apart, so keys for different weekdays never overlap: 1440 to 11505.
   */
  public static int getWeekDayMin(long time) {
    long myTime = round15Min(time);
    calendar.setTimeInMillis(myTime);
    return calendar.get(Calendar.DAY_OF_WEEK)*24*60
        +calendar.get(Calendar.HOUR_OF_DAY)*60
        +calendar.get(Calendar.MINUTE);
  }

  /**
   * Same scale as getWeekDayMin with the minutes dropped, so hourly keys line up with its
   * whole-hour keys.
   */
  public static int getWeekDayHour(long time) {
    long myTime = round15Min(time);
    calendar.setTimeInMillis(myTime);
    return calendar.get(Calendar.DAY_OF_WEEK)*24*60
        +calendar.get(Calendar.HOUR_OF_DAY)*60;
  }

  /**
   * dayType replaces DAY_OF_WEEK; 999 gives keys from 1438560 upwards, clear of the weekday range.
   */
  public static int getWeekDayHolidayHour(int dayType, long time) {
    long myTime = round15Min(time);
    calendar.setTimeInMillis(myTime);
    return dayType*24*60
        +calendar.get(Calendar.HOUR_OF_DAY)*60;
  }

  /**
   * Day of month 1 to 31 after rounding.
   */
  public static int getDayInMonth(long time) {
    long myTime = round15Min(time);
    calendar.setTimeInMillis(myTime);
    return calendar.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * Day of month times 1440 plus minute of day; the 3rd at 06:15 gives 4320 + 375 = 4695.
   */
  public static int getMonthMin(long time) {
    long myTime = round15Min(time);
    calendar.setTimeInMillis(myTime);
    return calendar.get(Calendar.DAY_OF_MONTH)*24*60
        +calendar.get(Calendar.HOUR_OF_DAY)*60
        +calendar.get(Calendar.MINUTE);
  }

  /**
   * Each month is given 31 days of room. Feb 3 06:15 gives 1 * 44640 + 3 * 1440 + 375 = 49335.
   * Because DAY_OF_MONTH starts at 1, the last quarter hour of day 31 stays below day 1 of the
   * next month, so keys never collide.
   */
  public static int getYearMin(long time) {
    long myTime = round15Min(time);
    calendar.setTimeInMillis(myTime);
    return calendar.get(Calendar.MONTH)*31*24*60
        +calendar.get(Calendar.DAY_OF_MONTH)*24*60
        +calendar.get(Calendar.HOUR_OF_DAY)*60
        +calendar.get(Calendar.MINUTE);
  }

  /**
   * Month times 31 plus day, so Jan 31 is 31 and Feb 1 is 32. The key ignores year length, and Feb
   * 29 gets its own key, 60.
   */
  public static int getDayInYear(long time) {
    long myTime = round15Min(time);
    calendar.setTimeInMillis(myTime);
    return calendar.get(Calendar.MONTH)*31
        +calendar.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * Calendar months count from 0, so January is 0 and December 11.
   */
  public static int getMonthInYear(long time) {
    long myTime = round15Min(time);
    calendar.setTimeInMillis(myTime);
    return calendar.get(Calendar.MONTH);
  }

  // rounds to the nearest quarter hour
  public static long round15Min(long time) {
    // Half a quarter hour rounds up: 10:07:29.999 goes to 10:00, 10:07:30 to 10:15. The rounding
    // works on epoch milliseconds, so it matches local quarter hours only in zones offset by whole
    // quarter hours.
    long ret = time;
    long m = time%(15*60*1000L);
    if (m > 0) {
      // A negative time leaves m at zero or below, and such times are returned unchanged.
      if (m < 15*60*1000/2) {
        ret -= m;
      }
      else {
        ret += (15*60*1000L-m);
      }
    }
    return ret;
  }

  /**
   * Keys are day of month plus minute of day, stepped every 15 minutes. Days 29 to 31 only find
   * matches in months that have them.
   */
  public static ArrayList<TimeValue> expandMonth15Min(Curve curve,
      long from, long till) {
    CurveData curveData = null;
    ArrayList<TimeValue> list = new ArrayList<TimeValue>();
    try {
      HashMap<Integer, Double> map = new HashMap<Integer, Double>();
      Double v = null;
      int min = 0;
      for (Object obj : curve.curveDatas()) {
        curveData = (CurveData) obj;

        min = getMonthMin(curveData.getTimeStamp());
        v = new Double(curveData.getValue());
        map.put(min, v);
      }

      Calendar cStart = Calendar.getInstance();
      cStart.setTimeInMillis(round15Min(from));
      Calendar cEnd = Calendar.getInstance();
      cEnd.setTimeInMillis(round15Min(till));
      while (cStart.compareTo(cEnd) < 0) {
        cStart.add(Calendar.MINUTE, 15);
        min = getMonthMin(cStart.getTimeInMillis());
        v = map.get(min);
        if (v != null) {
          list.add(new TimeValue(cStart.getTimeInMillis(), v.doubleValue()));
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Uses the same month-minute keys as expandMonth15Min but steps hourly, so stored minutes must
   * equal the start's quarter-hour offset to match.
   */
  public static ArrayList<TimeValue> expandMonthHour(Curve curve,
      long from, long till) {
    CurveData curveData = null;
    ArrayList<TimeValue> list = new ArrayList<TimeValue>();
    try {
      HashMap<Integer, Double> map = new HashMap<Integer, Double>();
      Double v = null;
      int min = 0;
      for (Object obj : curve.curveDatas()) {
        curveData = (CurveData) obj;

        min = getMonthMin(curveData.getTimeStamp());
        v = new Double(curveData.getValue());
        map.put(min, v);
      }

      Calendar cStart = Calendar.getInstance();
      cStart.setTimeInMillis(round15Min(from));
      Calendar cEnd = Calendar.getInstance();
      cEnd.setTimeInMillis(round15Min(till));
      while (cStart.compareTo(cEnd) < 0) {
        cStart.add(Calendar.HOUR_OF_DAY, 1);
        min = getMonthMin(cStart.getTimeInMillis());
        v = map.get(min);
        if (v != null) {
          list.add(new TimeValue(cStart.getTimeInMillis(), v.doubleValue()));
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * One value per day of month; the time of day of a stored point is ignored.
   */
  public static ArrayList<TimeValue> expandMonthDay(Curve curve,
      long from, long till) {
    CurveData curveData = null;
    ArrayList<TimeValue> list = new ArrayList<TimeValue>();
    try {
      HashMap<Integer, Double> map = new HashMap<Integer, Double>();
      Double v = null;
      int min = 0;
      for (Object obj : curve.curveDatas()) {
        curveData = (CurveData) obj;

        min = getDayInMonth(curveData.getTimeStamp());
        v = new Double(curveData.getValue());
        map.put(min, v);
      }

      Calendar cStart = Calendar.getInstance();
      cStart.setTimeInMillis(round15Min(from));
      Calendar cEnd = Calendar.getInstance();
      cEnd.setTimeInMillis(round15Min(till));
      while (cStart.compareTo(cEnd) < 0) {
        cStart.add(Calendar.DAY_OF_MONTH, 1);
        min = getDayInMonth(cStart.getTimeInMillis());
        v = map.get(min);
        if (v != null) {
          list.add(new TimeValue(cStart.getTimeInMillis(), v.doubleValue()));
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Keys are the month index 0 to 11, so one value per calendar month.
   */
  public static ArrayList<TimeValue> expandYearMonth(Curve curve,
      long from, long till) {
    CurveData curveData = null;
    ArrayList<TimeValue> list = new ArrayList<TimeValue>();
    try {
      HashMap<Integer, Double> map = new HashMap<Integer, Double>();
      Double v = null;
      int month = 0;
      for (Object obj : curve.curveDatas()) {
        curveData = (CurveData) obj;

        month = getMonthInYear(curveData.getTimeStamp());
        v = new Double(curveData.getValue());
        map.put(month, v);
      }

      Calendar cStart = Calendar.getInstance();
      cStart.setTimeInMillis(round15Min(from));
      Calendar cEnd = Calendar.getInstance();
      cEnd.setTimeInMillis(round15Min(till));
      while (cStart.compareTo(cEnd) < 0) {
        // Calendar clamps to the month's end and cStart carries the clamped day forward: starting
        // Jan 31, the steps give Feb 28 or 29, then Mar 28 and so on.
        cStart.add(Calendar.MONTH, 1);
        month = getMonthInYear(cStart.getTimeInMillis());
        v = map.get(month);
        if (v != null) {
          list.add(new TimeValue(cStart.getTimeInMillis(), v.doubleValue()));
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Keys encode month, day and time of day via getYearMin, giving one value per quarter hour of a
   * year pattern that repeats every year.
   */
  public static ArrayList<TimeValue> expandYear15Min(Curve curve,
      long from, long till) {
    CurveData curveData = null;
    ArrayList<TimeValue> list = new ArrayList<TimeValue>();
    try {
      HashMap<Integer, Double> map = new HashMap<Integer, Double>();
      Double v = null;
      int min = 0;
      for (Object obj : curve.curveDatas()) {
        curveData = (CurveData) obj;

        min = getYearMin(curveData.getTimeStamp());
        v = new Double(curveData.getValue());
        map.put(min, v);
      }

      Calendar cStart = Calendar.getInstance();
      cStart.setTimeInMillis(round15Min(from));
      Calendar cEnd = Calendar.getInstance();
      cEnd.setTimeInMillis(round15Min(till));
      while (cStart.compareTo(cEnd) < 0) {
        cStart.add(Calendar.MINUTE, 15);
        min = getYearMin(cStart.getTimeInMillis());
        v = map.get(min);
        if (v != null) {
          list.add(new TimeValue(cStart.getTimeInMillis(), v.doubleValue()));
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Same year-minute keys as expandYear15Min, stepped hourly, so only stored points at the start's
   * quarter-hour offset match.
   */
  public static ArrayList<TimeValue> expandYearHour(Curve curve,
      long from, long till) {
    CurveData curveData = null;
    ArrayList<TimeValue> list = new ArrayList<TimeValue>();
    try {
      HashMap<Integer, Double> map = new HashMap<Integer, Double>();
      Double v = null;
      int min = 0;
      for (Object obj : curve.curveDatas()) {
        curveData = (CurveData) obj;

        min = getYearMin(curveData.getTimeStamp());
        v = new Double(curveData.getValue());
        map.put(min, v);
      }

      Calendar cStart = Calendar.getInstance();
      cStart.setTimeInMillis(round15Min(from));
      Calendar cEnd = Calendar.getInstance();
      cEnd.setTimeInMillis(round15Min(till));
      while (cStart.compareTo(cEnd) < 0) {
        cStart.add(Calendar.HOUR_OF_DAY, 1);
        min = getYearMin(cStart.getTimeInMillis());
        v = map.get(min);
        if (v != null) {
          list.add(new TimeValue(cStart.getTimeInMillis(), v.doubleValue()));
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Keys from getDayInYear give one value per month and day, whatever the year.
   */
  public static ArrayList<TimeValue> expandYearDay(Curve curve,
      long from, long till) {
    CurveData curveData = null;
    ArrayList<TimeValue> list = new ArrayList<TimeValue>();
    try {
      HashMap<Integer, Double> map = new HashMap<Integer, Double>();
      Double v = null;
      int day = 0;
      for (Object obj : curve.curveDatas()) {
        curveData = (CurveData) obj;

        day = getDayInYear(curveData.getTimeStamp());
        v = new Double(curveData.getValue());
        map.put(day, v);
      }

      Calendar cStart = Calendar.getInstance();
      cStart.setTimeInMillis(round15Min(from));
      Calendar cEnd = Calendar.getInstance();
      cEnd.setTimeInMillis(round15Min(till));
      while (cStart.compareTo(cEnd) < 0) {
        cStart.add(Calendar.DAY_OF_YEAR, 1);
        day = getDayInYear(cStart.getTimeInMillis());
        v = map.get(day);
        if (v != null) {
          list.add(new TimeValue(cStart.getTimeInMillis(), v.doubleValue()));
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Keys are year minutes while the loop steps by whole days. Each step matches only a stored
   * point with the same month and day and the same time of day as the rounded start.
   */
  public static ArrayList<TimeValue> expandFree(Curve curve,
      long from, long till) {
    CurveData curveData = null;
    ArrayList<TimeValue> list = new ArrayList<TimeValue>();
    try {
      HashMap<Integer, Double> map = new HashMap<Integer, Double>();
      Double v = null;
      int min = 0;
      for (Object obj : curve.curveDatas()) {
        curveData = (CurveData) obj;

        min = getYearMin(curveData.getTimeStamp());
        v = new Double(curveData.getValue());
        map.put(min, v);
      }

      Calendar cStart = Calendar.getInstance();
      cStart.setTimeInMillis(round15Min(from));
      Calendar cEnd = Calendar.getInstance();
      cEnd.setTimeInMillis(round15Min(till));
      while (cStart.compareTo(cEnd) < 0) {
        // Daily steps keep the start's time of day, so the key changes only in its month and day
        // parts.
        cStart.add(Calendar.DAY_OF_YEAR, 1);
        min = getYearMin(cStart.getTimeInMillis());
        v = map.get(min);
        if (v != null) {
          list.add(new TimeValue(cStart.getTimeInMillis(), v.doubleValue()));
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }
}
