/*
 * Fixed-answer implementation of TimeValueInterface. Every series query returns a new empty list,
 * getSum returns zero, and the last value is a TimeValue with time 0 and value 0. Only the Medium
 * given to the constructor is carried through. Units, color, period, power factor and the
 * sum/average flags are constants.
 */
package frontoffice.Util;

import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;

import java.awt.Color;
import java.util.ArrayList;

public class DummyTimeValueInterface implements TimeValueInterface {
  Medium medium = null;

  public DummyTimeValueInterface(Medium medium) {

    this.medium = medium;
  }

  @Override
  public ArrayList<TimeValue> timeValues(long from, long till) {
    // A new list on each call, so a caller that adds to one result changes no other.
    return new ArrayList<TimeValue>();
  }

  @Override
  public ArrayList<TimeValue> timeValues(Medium medium, long from, long till) {
    return new ArrayList<TimeValue>();
  }

  @Override
  public ArrayList<TimeValue> powerTimeValues(long from, long till) {
    return new ArrayList<TimeValue>();
  }

  @Override
  public ArrayList<DayValue> peakValues(long from, long till) {
    return new ArrayList<DayValue>();
  }

  @Override
  public ArrayList<MonatsWert> monthPeakValues(long from, long till) {
    return new ArrayList<MonatsWert>();
  }

  @Override
  public ArrayList<TimeValue> timeValues(int period, long from, long till) {
    return new ArrayList<TimeValue>();
  }

  @Override
  public ArrayList<TimeValue> timeValues(int period, long from, long till, int startHour) {
    return new ArrayList<TimeValue>();
  }

  @Override
  public double getSum(long from, long till) throws Exception {
    return 0.0;
  }

  @Override
  public TimeValue getLastValue() throws Exception {
    // Returns a zero value instead of null, so its fields can be read without a null check.
    return new TimeValue(0L, 0.0);
  }

  @Override
  public String getUnit() {
    return "kWh";
  }

  @Override
  public String getPowerUnit() {
    return "kW";
  }

  @Override
  public Medium getMedium() {

    return medium;
  }

  @Override
  public Color getColor(int pos) {
    return Color.black;
  }

  @Override
  public double getPowerFactor() {
    return 1;
  }

  @Override
  public String getName() {
    return "";
  }

  @Override
  public String getDescription() {
    return "";
  }

  @Override
  public int getPeriod() {
    return 900;
  }

  @Override
  public boolean canSum() {
    return false;
  }

  @Override
  public boolean canAvg() {
    return false;
  }

  @Override
  public MeasureType getMeasureType() {
    // Unlike the other getters this returns null, so callers must check it before use.
    return null;
  }

}
