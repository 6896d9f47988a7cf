/*
 * Declares a source of time-stamped measurement data. It offers series between two times,
 * optionally by type, period or corrected medium, along with daily and monthly peaks, sums and the
 * latest value. It also gives descriptive details such as unit, color, name and period, plus flags
 * for whether values may be summed or averaged.
 */
package frontoffice.Util;

import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;

import java.awt.Color;
import java.util.ArrayList;

public interface TimeValueInterface {
  public ArrayList<TimeValue> timeValues(long fromTime, long tillTime);
  public ArrayList<TimeValue> timeValues(Medium correctedMedium, long fromTime, long tillTime);
  public ArrayList<TimeValue> powerTimeValues(long fromTime, long tillTime);
  public ArrayList<DayValue> peakValues(long fromTime, long tillTime);
  public ArrayList<MonatsWert> monthPeakValues(long fromTime, long tillTime);

  public ArrayList<TimeValue> timeValues(int type, long fromTime, long tillTime);
  public ArrayList<TimeValue> timeValues(int type, long fromTime, long tillTime, int period);

  /**
   * getSum and getLastValue are the only methods here declared to throw, so callers must handle
   * failure there.
   */
  public double getSum(long fromTime, long tillTime) throws Exception;
  public TimeValue getLastValue() throws Exception;

  public String getUnit();
  public String getPowerUnit();
  public Medium getMedium();
  public MeasureType getMeasureType();
  public Color getColor(int id);
  public double getPowerFactor();
  public String getName();
  public String getDescription();
  public int getPeriod();
  public boolean canSum();
  public boolean canAvg();
  }
