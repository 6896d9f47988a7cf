/*
 * Holds one time-stamped measurement with raw and corrected value and type, a hole flag, sum,
 * min/max and meter count, and supplies static helpers over lists of them. Constructors and
 * setTime cut times to whole seconds, and the rounding methods move the time onto a minute or
 * quarter-hour grid in place. dayPeakValues folds many days into one profile of per-slot peaks.
 * The fillHoleValues variants insert zero-valued hole entries wherever a period step has no value.
 * Several helpers change the time of the objects passed in.
 */
package frontoffice.Util;

import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Toolbox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;

/** Klasse zur Aufnahme von Zeit/Wertpaaren */
public final class TimeValue implements Serializable {
  private static final long serialVersionUID = 2109983517026926534L;
  public static final int AVG = 1;
  public static final int MIN = 2;
  public static final int MAX = 3;
  public static final int SUM = 4;

  /**
   * Package-private, so classes in the same package may set it directly besides setSumCount.
   */
  int sumCount = 0;

  public long time = 0L;
  public double value = 0;
  public double secValue = 0;
  public double correctedValue = 0d;
  public double sum = 0d;
  /**
   * Set to true on the zero entries that the hole-filling helpers insert, which tells them apart
   * from real zero readings.
   */
  public boolean isHoleValue = false;
  public int type = 0;
  public int correctedType = 0;
  public double minValue = 0d;
  public double maxValue = 0d;
  public double meterCount = 0d;

  public TimeValue() { }

  /**
   * Copies the time unchanged, with no truncation to seconds, plus the value, corrected value and
   * both types. secValue, sum, min, max, meter count, hole flag and sumCount keep their defaults.
   */
  public TimeValue(TimeValue d) {
    this.time = d.getTime();
    this.value = d.getValue();
    this.correctedValue = d.getCorrectedValue();
    this.type = d.getType();
    this.correctedType = d.getCorrectedType();
    }

  public TimeValue(long time, double value) {
    // Integer division cuts to whole seconds toward zero, so 12345 becomes 12000. The corrected
    // value starts equal to the raw one.
    this.time = time / 1000L * 1000L;
    this.value = value;
    correctedValue = value;
    }

  /**
   * Unlike most constructors, this one leaves correctedValue and both types at 0.
   */
  public TimeValue(long time, double value, boolean isHoleValue) {
    this.time = time / 1000L * 1000L;
    this.value = value;
    this.isHoleValue = isHoleValue;
    }

  public TimeValue(long time, double value, int type) {
    this.time = time / 1000L * 1000L;
    this.value = value;
    this.type = type;
    correctedValue = value;
    correctedType = type;
    }

  public TimeValue(long time, double value, int type, double meterCount) {
    this.time = time / 1000L * 1000L;
    this.value = value;
    this.type = type;
    correctedValue = value;
    correctedType = type;
    this.meterCount = meterCount;
    }

  public TimeValue(long time, double value, int type, double correctedValue, int correctedType) {
    this.time = time / 1000L * 1000L;
    this.value = value;
    this.type = type;
    this.correctedValue = correctedValue;
    this.correctedType = correctedType;
    }

  public void setTime(long time) {
    this.time = time / 1000L * 1000L;  //auf volle Sekunden abschneiden
    }

  public void setTimeNotRounded(long time) {
    this.time = time;
    }

  /**
   * Moves the time to the nearest whole minute in place and returns it. For 95000 ms the remainder
   * is 35000, which is at least 30000, so it becomes 120000; 20000 ms becomes 0.
   */
  public long roundMin() {
    long ret = time;
    ret = ret / 1000L * 1000L;
    long m = time % (60L * 1000L);
    if(m > 0) {
      if(m < 30000) ret = ret - m;   //abrunden
      else ret = ret + (60L * 1000L) - m; //aufrunden
      }
    time = ret;
    return time;
    }

  /**
   * Moves the time to the nearest quarter hour in place and returns it. 450000 ms is half of 15
   * minutes, so 8 minutes (480000) rounds up to 900000 and 7 minutes rounds down to 0.
   */
  public long round15Min() {
    long ret = time;
    long m = time % (15L * 60L * 1000L);
    if(m > 0) {
      if(m < 450000) ret = ret - m;   //abrunden
      else ret = ret + (15L * 60L * 1000L) - m; //aufrunden
      }
    time = ret;
    return time;
    }

  /**
   * Truncates down to the start of the minute, so 95000 becomes 60000. Nothing is returned.
   */
  public void roundCut() {
    long ret = time;
    long m = time % (60L * 1000L);
    if(m > 0) {
      ret = ret - m;   //abrunden
      }
    time = ret;
    }

  public long getTime() {
    return time;
    }

  /**
   * Returns the time in whole seconds, narrowed to int; beyond Integer.MAX_VALUE seconds the cast
   * wraps.
   */
  public int getTimeInt() {
    return(int)(time/1000);
    }

  public void setValue(double value) {
    this.value = value;
    }

  public double getValue() {
    return value;
    }

  public void setSecValue(double value) {
    this.secValue = value;
    }

  public double getSecValue() {
    return secValue;
    }

  public void setCorrectedValue(double correctedValue) {
    this.correctedValue = correctedValue;
    }

  public double getCorrectedValue() {
    return correctedValue;
    }

  public double getSum() {
    return sum;
    }

  public void setSum(double sum) {
    this.sum = sum;
    }

  public int getType() {
    return type;
    }

  public void setType(int type) {
    this.type = type;
    }

  public int getCorrectedType() {
    return correctedType;
    }

  public void setCorrectedType(int correctedType) {
    this.correctedType = correctedType;
    }

  public boolean isholeValue() {
    return isHoleValue;
    }

  @Override
  public String toString() {
    return Toolbox.getTimeString(time) + " = " + value;
    }

  /**
   * Sorts ascending by time; entries with equal times keep their order because Collections.sort
   * is stable. Being static synchronized, calls lock TimeValue.class.
   */
  public synchronized static void sortByTime(ArrayList<TimeValue> list) {
    Comparator<TimeValue> myComparator = new Comparator<TimeValue>() {
      public int compare(TimeValue o1, TimeValue o2) {
        return Long.compare(o1.getTime(), o2.getTime());
        }
      };
    Collections.sort(list, myComparator);
    }

  /**
   * Sorts by raw value, largest first. Only the sign of the difference is used, and equal values
   * keep their order because the sort is stable.
   */
  public synchronized static void sortByValueDesc(ArrayList<TimeValue> list) {
    Comparator<TimeValue> myComparator = new Comparator<TimeValue>() {
      public int compare(TimeValue o1, TimeValue o2) {
        double diff = o1.getValue() - o2.getValue();
        if(diff < 0) return 1;
        if(diff > 0) return -1;
        return 0;
        }
      };
    Collections.sort(list, myComparator);
    }

  public double getMinValue() {
    return minValue;
    }

  public void setMinValue(double minValue) {
    this.minValue = minValue;
    }

  public double getMaxValue() {
    return maxValue;
    }

  public void setMaxValue(double maxValue) {
    this.maxValue = maxValue;
    }

  public int getSumCount() {
    return sumCount;
    }

  public void setSumCount(int sumCount) {
    this.sumCount = sumCount;
    }

  /**
   * Builds a single profile of quarter-hour peaks across all days. Each entry's slot is its minute
   * of day in the default time zone. Per slot, the largest corrected value wins, or the smallest
   * when maxValues is false.
   */
  public static ArrayList<TimeValue> dayPeakValues(ArrayList<TimeValue> timeValueList, boolean maxValues) {
    ArrayList<TimeValue> list = null;
    TreeMap<Integer, TimeValue> map = new TreeMap<Integer, TimeValue>();
    int time = 0;
    Calendar c = Calendar.getInstance();
    // The base date is midnight of the first day of 1970 in the default time zone, so every slot
    // from any day lands on that same date.
    c.set(Calendar.YEAR, 1970);
    c.set(Calendar.DAY_OF_YEAR, 1);
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    long s = c.getTimeInMillis();
    TimeValue v = null;
    //Einsortieren aller Werte
    for(TimeValue t:timeValueList) {
      // Rounds the caller's entry in place to the nearest quarter hour. The second call below
      // works on an already rounded time and only supplies the return value.
      t.round15Min();
      c.setTimeInMillis(t.round15Min());
      time = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
      // Midnight is stored as minute 1440 so that it ends the profile. An entry at 00:00 lands on
      // s plus 86400000 ms, after the 23:45 slot.
      if(time == 0) time = 24 * 60;
      v = map.get(time);
      if(v == null) {
        // The first entry of a slot seeds it, and the constructor puts the value into both value
        // and correctedValue.
        v = new TimeValue(s + time * 60 * 1000L, t.getCorrectedValue());
        map.put(time, v);
        }
      else {
        if(maxValues) {
          if(t.getCorrectedValue() > v.getCorrectedValue()) {
            v.setCorrectedValue(t.getCorrectedValue());
            v.setValue(t.getCorrectedValue());
            }
          }
        else {
          if(t.getCorrectedValue() < v.getCorrectedValue()) {
            v.setCorrectedValue(t.getCorrectedValue());
            v.setValue(t.getCorrectedValue());
            }
          }
        }
      }
    //Liste erstellen und Sortieren
    list = new ArrayList<TimeValue>(map.values());
    sortByTime(list);
    return list;
    }

  /**
   * Expects the list ascending by time and the period in seconds. When period is not positive it
   * returns the same list; otherwise it returns a new list of the same objects with hole entries
   * added.
   */
  public static ArrayList<TimeValue> fillHoleValues(ArrayList<TimeValue> timeValueList, int period) {
    if(period <= 0) return timeValueList;  //ohne Periode keine Lückenwerte
    ArrayList<TimeValue> list = new ArrayList<TimeValue>();
    //Toleranz: 90% der Periode (Periode in Sekunden)
    long toleranz = 30 * 1000L;
    // period * 900 ms is 90% of the period. For 900 s that is 810000 ms, so a value up to 13.5
    // minutes past an expected step does not count as a gap.
    toleranz = period * 900L;
    Calendar c = Calendar.getInstance();
    TimeValue last = null;
    TimeValue toAdd = null;
    //Einsortieren aller Werte
    for(TimeValue t:timeValueList) {
      if(last != null) {
        c.setTimeInMillis(last.getTime());
        MeasurePos.stepTime(period, c);
        // Each step that the next value overshoots by more than the tolerance gets a zero hole
        // entry, which then becomes the base for the following step.
        while(t.getTime() > c.getTimeInMillis() + toleranz) {
          toAdd = new TimeValue(c.getTimeInMillis(), 0L, true);
          list.add(toAdd);
          last = toAdd;
          MeasurePos.stepTime(period, c);
          }
        }
      list.add(t);
      last = t;
      }
    return list;
    }

  /**
   * Works like the other variant but also pads the whole from–till range: leading holes before the
   * first value, holes inside gaps and trailing holes up to till. Hole and value times are snapped
   * to the grid by round.
   */
  public static ArrayList<TimeValue> fillHoleValues(long from, long till, ArrayList<TimeValue> timeValueList, int period) {
    if(period <= 0) return timeValueList;  //ohne Periode keine Lückenwerte
    ArrayList<TimeValue> list = new ArrayList<TimeValue>();
    //Toleranz: 90% der Periode (Periode in Sekunden)
    long toleranz = period * 900L;
    // Only periods below 7200 s (two hours) get from and till snapped to the minute or
    // quarter-hour grid.
    if(period < 2 * 60 * 60) {
      from = round(from, period);
      till = round(till, period);
      }
    Calendar c = Calendar.getInstance();
    TimeValue last = null;
    TimeValue toAdd = null;
    c.setTimeInMillis(from);
    MeasurePos.stepTime(period, c);
    long first = 0L;
    // With no values, till minus the tolerance bounds the leading holes.
    if(timeValueList.size() > 0) first = timeValueList.get(0).getTime();
    else first = till;
    while(c.getTimeInMillis() < first - toleranz) {
      toAdd = new TimeValue(c.getTimeInMillis(), 0L, true);
      list.add(toAdd);
      MeasurePos.stepTime(period, c);
      }
    //Einsortieren aller Werte
    for(TimeValue t:timeValueList) {
      if(last != null) {
        c.setTimeInMillis(round(last.getTime(), period));
        MeasurePos.stepTime(period, c);
        while(t.getTime() > c.getTimeInMillis() + toleranz) {
          toAdd = new TimeValue(round(c.getTimeInMillis(), period), 0L, true);
          list.add(toAdd);
          last = toAdd;
          MeasurePos.stepTime(period, c);
          }
        }
      // Changes the caller's object, whose time is snapped to the grid before it is added.
      t.setTime(round(t.getTime(), period));
      list.add(t);
      last = t;
      }
    // The calendar continues from wherever the loops left it and is advanced once more before
    // trailing holes are added while it lies before till.
    MeasurePos.stepTime(period, c);
    Debug.println("Till:" + Toolbox.getTimeString(till) + " " + Toolbox.getTimeString(c.getTime()));
    while(c.getTimeInMillis() < till) {
      toAdd = new TimeValue(c.getTimeInMillis(), 0L, true);
      list.add(toAdd);
      MeasurePos.stepTime(period, c);
      }
    return list;
    }

  /**
   * Snaps a time to a grid chosen by the period in seconds. Up to 300 s it cuts to seconds and
   * rounds to the nearest minute; above that it rounds to the nearest quarter hour, with exact
   * halves rounding up. For period 900, 1350000 ms leaves a remainder of 450000, which is not
   * below 450000, so it becomes 1800000.
   */
  public static long round(long time, int period) {
    long ret = time;
    if(period <= 5 * 60) {
      ret = ret / 1000L * 1000L;
      long m = ret % (60L * 1000L);
      if(m > 0) {
        if(m < 30000) ret = ret - m;   //abrunden
        else ret = ret + (60L * 1000L) - m; //aufrunden
        }
      }
    else {
      long m = time % (15L * 60L * 1000L);
      if(m > 0) {
        if(m < 450000) ret = ret - m;   //abrunden
        else ret = ret + (15L * 60L * 1000L) - m; //aufrunden
        }
      }
    return ret;
    }


  public double getMeterCount() {
    return meterCount;
    }

  public void setMeterCount(double meterCount) {
    this.meterCount = meterCount;
    }

  /**
   * Builds five values at irregular times, pads them on a 900 s grid over six hours, and prints
   * both lists through Debug.
   */
  public static void main(String[] args) {
    try {
      Debug.init();
      ArrayList<TimeValue> list = new ArrayList<TimeValue>();
      list.add(new TimeValue(Toolbox.getUTC("01.01.2011 00:18", "dd.MM.yyyy HH:mm"), 1));
      list.add(new TimeValue(Toolbox.getUTC("01.01.2011 02:31", "dd.MM.yyyy HH:mm"), 1));
      list.add(new TimeValue(Toolbox.getUTC("01.01.2011 03:45", "dd.MM.yyyy HH:mm"), 1));
      list.add(new TimeValue(Toolbox.getUTC("01.01.2011 04:16", "dd.MM.yyyy HH:mm"), 1));
      list.add(new TimeValue(Toolbox.getUTC("01.01.2011 05:58", "dd.MM.yyyy HH:mm"), 1));
      for(TimeValue t:list) {
        Debug.println("TO:" + t);
        }
      Debug.println("");
      list = fillHoleValues(Toolbox.getUTC("01.01.2011 00:00", "dd.MM.yyyy HH:mm"), Toolbox.getUTC("01.01.2011 06:00", "dd.MM.yyyy HH:mm"), list, 900);
      for(TimeValue t:list) {
        Debug.println("TC:" + t);
        }
      }
    catch(Exception e) {
      e.printStackTrace();
      }
    }
  }
