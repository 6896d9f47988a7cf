/*
 * Summarizes one measure position over a time range, either from figures passed in or computed
 * from a TimeValue list. It keeps the sum of corrected values and the minimum, maximum and average
 * power, where power is a value times powerFactor, plus the times of the extremes. It derives a
 * power unit from the energy unit. Setters overwrite single figures without recomputing the
 * others.
 */
package frontoffice.Database.Measure;

import frontoffice.Util.TimeValue;

import java.util.ArrayList;

public class MPRangeValue {
  private long from = 0;
  private long till = 0;

  private long maxTime = 0;
  private long minTime = 0;

  private double sum = 0;

  private double minPower = 0;
  private double maxPower = 0;
  private double avgPower = 0;

  private String unit = null;
  private String powerUnit = null;

  private double factor = 1;
  
  /**
   * Turns a corrected value into power; both constructors replace this default.
   */
  private double powerFactor = 4;

  public MPRangeValue(long from, long till, long maxTime, long minTime, double sum, double avgPower, 
		  double minPower, double maxPower,double powerFactor, String unit) {
    this.from = from;
    this.till = till;

    this.minTime = minTime;
    this.maxTime = maxTime;
    this.avgPower = avgPower;

    this.sum = sum;

    this.minPower = minPower;
    this.maxPower = maxPower;

    this.unit = unit;
    
    this.powerFactor = powerFactor;
   
    initUnit();
  }

  public MPRangeValue(MeasurePos measurePos, long from, long till, ArrayList<TimeValue> list) {
    this.from = from;
    this.till = till;

    this.unit = measurePos.getUnit();
    this.powerUnit = measurePos.getPowerUnit();

    this.powerFactor = measurePos.getPowerFactor();

    if (list != null && list.size() > 0) {
      // only values in the interval (from, till]
      ArrayList<TimeValue> myList = new ArrayList<TimeValue>();
      for (TimeValue t : list) {
        if (t.getTime() > from) {
          if (t.getTime() <= till) {
            myList.add(t);
          }
        }
      }
      // If no value falls in the range, every figure and both extreme times stay 0.
      if (myList.size() > 0) {
        init(myList);
      }
      myList = null;
    }
    list = null;
    // Runs after powerUnit is copied from the measure position, so a kWh, Nm^3 or kVArh unit
    // overrides it and any other unit keeps the copied one.
    initUnit();

  }

  /**
   * Needs a non-empty list. For example, with powerFactor 4 and values 1, 3, 2 the sum is 6, min
   * power is 4 at the first time, max power is 12 at the second time, and average power is (6/3)*4
   * = 8.
   */
  private void init(ArrayList<TimeValue> list) {
    TimeValue f = list.get(0);

    minTime = f.getTime();
    maxTime = f.getTime();
    
    minPower = f.getCorrectedValue() * this.powerFactor;
    maxPower = minPower;

    double powerValue = 0;
    
    int count = 0;
    for (TimeValue t : list) {
      sum += t.getCorrectedValue();
      count++;
      powerValue = this.powerFactor * t.getCorrectedValue();
      
      // Strict comparisons keep the earliest time when several values tie for an extreme.
      if (powerValue < minPower) {
    	minPower = powerValue;
        minTime = t.getTime();
      }
      if (powerValue > maxPower) {
    	maxPower = powerValue;
        maxTime = t.getTime();
      }
    }
    this.avgPower = (sum / count) * this.powerFactor;
    
    
  }

  public long getFrom() {
    return from;
  }

  public void setFrom(long time) {
	this.from = time;
  }

  public long getTill() {
    return till;
  }

  public void setTill(long time) {
	this.till = time;
  }

  public long getMinTime() {
    return minTime;
  }

  public void setMinTime(long time) {
	this.minTime = time;
  }

  public long getMaxTime() {
    return maxTime;
  }

  public void setMaxTime(long time) {
	this.maxTime = time;
  }

  public double getSum() {
    return sum * factor;
  }

  public void setSum(double sum) {
    this.sum = sum;
  }

  public double getAVGPower() {
    return avgPower * factor;
  }

  public void setAVGPower(double avg) {
	this.avgPower = avg;
  }

  public double getMinPower() {
    return minPower * factor;
  }

  public void setMinPower(double minPower) {
	this.minPower = minPower;
  }

  public double getMaxPower() {
    return maxPower * factor;
  }

  public void setMaxPower(double maxPower) {
	this.maxPower = maxPower;
  }

  public String getUnit() {
    if (unit == null) {
      initUnit();
    }
    return unit;
  }

  public String getPowerUnit() {
    return powerUnit;
  }

  public void initUnit() {
    // Comparison ignores case; for an unmatched unit, powerUnit keeps its previous value, which is
    // null after the first constructor.
    if (unit.equalsIgnoreCase("kWh")) {
      powerUnit = "kW";
    } else if (unit.equalsIgnoreCase("Nm^3")) {
      powerUnit = "Nm^3/h";
    } else if (unit.equalsIgnoreCase("kVArh")) {
      powerUnit = "kVAr";
    } 

  }

}
