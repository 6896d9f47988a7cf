/*
 * Holds one span from from to till, with a total value recorded over it. getRange gives the span
 * length that RangeCalc divides by when prorating, and toString formats both ends through Toolbox.
 */
package frontoffice.Database.Meter;

import frontoffice.Database.Toolbox;

public class RangeValue {
	long from = 0,till=0;
	double sumValue = 0;
	
	public RangeValue(long from,long till,double sumValue) {
		this.from = from;
		this.till = till;
		this.sumValue = sumValue;
	}

	public long getFrom() {
		return from;
	}

	public void setFrom(long from) {
		this.from = from;
	}

	public long getTill() {
		return till;
	}

	public void setTill(long till) {
		this.till = till;
	}

	public double getSumValue() {
		return sumValue;
	}

	public void setSumValue(double sumValue) {
		this.sumValue = sumValue;
	}
	
	public long getRange() {
		return till - from;
	}
	
	public String toString() {
		return Toolbox.getTimeString(from) + " - " + Toolbox.getTimeString(till) + " = " + sumValue; 
	}
}
