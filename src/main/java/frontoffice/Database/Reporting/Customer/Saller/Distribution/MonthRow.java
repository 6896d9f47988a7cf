/*
 * Holds one period row: the main value at one timestamp, each sub-channel's value, and, after
 * calc, each sub-channel's share of the main value. add must be called for all sub-channels before
 * calc, because calc divides by the sum of what has been added.
 */
package frontoffice.Database.Reporting.Customer.Saller.Distribution;

import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValueInterface;

import java.util.Calendar;
import java.util.TreeMap;

/**
 * Aufteilung auf mehrere einzelne Monats-Row Objekte
 */
public class MonthRow {	
	long time = 0;	 
	double value = 0;
	
	double monthSum = 0;
	double calcSum = 0;
	
	/**
	 * A TreeMap with no comparator needs mutually comparable keys, and adding the same key again
	 * replaces its value.
	 */
	TreeMap <TimeValueInterface, MonthResult> map = new TreeMap <TimeValueInterface, MonthResult>();
	
	public MonthRow(long time, double value) {
		this.time = time;
		this.value = value;
	}
	
	
	public void add(TimeValueInterface ti, Double value) {
		map.put(ti, new MonthResult(value));
	}
	
	public long getTime() {
		return time;
	}
	/**
	 * Returns the timestamp moved back by one calendar month, so 1 February becomes 1 January.
	 */
	public long getMonthTime() {		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.add(Calendar.MONTH, -1);
		return c.getTimeInMillis();
		
	}
	public void setTime(long time) {
		this.time = time;
	}
	
	public double getValue() {
		return value;
	}
	public void setValue(double value) {
		this.value = value;
	}
	
	
	public void calc() {	//Prozentsatz berechnen
		MonthResult v = null;
		monthSum = 0.0; //Gesamtsumme
		calcSum = 0.0;
		for (TimeValueInterface key : map.keySet()) {
			 v = map.get(key);
			monthSum += v.getMonthValue();
		}		
		double calcValue = 0.0;
		for (TimeValueInterface key : map.keySet()) {
			 v = map.get(key);
			 // Example: A at 20000 and B at 80000 give monthSum 100000; with value 90000, A gets
			 // 18000, B gets 72000, and calcSum is 90000. A zero monthSum yields NaN or infinity.
			 calcValue = (v.getMonthValue() / monthSum) * value;
			 v.setCalcValue(calcValue);
			 calcSum += calcValue;			 
		}
	}
	
	public MonthResult get(TimeValueInterface ti) {
		return map.get(ti);
	}
	
	public void print() {
		
		String t = Toolbox.getTimeString(time) + ";" + value;
		
		MonthResult v = null;
		for (TimeValueInterface key : map.keySet()) {
			 v = map.get(key);
			t += ";" + key.getName() + ";" + v.getMonthValue() + "/" +  v.getCalcValue();
			 		
		}		
        Debug.p(t);
	}


	public double getMonthSum() {
		return monthSum;
	}


	public double getCalcSum() {
		return calcSum;
	}
	
}
