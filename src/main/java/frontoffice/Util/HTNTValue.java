/*
 * Holds one HT and one NT quantity for a timestamp, each with its own price and cost, plus a
 * period start in fromTime and a tax figure. The record is mutable and serializable, with public
 * fields and accessors. Each constructor fills a different subset of fields and leaves the rest at
 * zero. The static sortByTime orders a list of these records in place by time, counted in whole
 * seconds.
 */
package frontoffice.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/** HT NT Value */
public final class HTNTValue implements Serializable {
	private static final long serialVersionUID = -6314169997446473104L;
	public long time = 0;
	public long fromTime = 0;
	public double valueHT = 0.0;
	public double valueNT = 0.0;
	public double priceHT = 0.0;
	public double priceNT = 0.0;
	public double costHT = 0.0;
	public double costNT = 0.0;
	public double tax = 0.0;

	public HTNTValue() {

	}

	/**
	 * Copy constructor. It does not copy fromTime or tax, so both stay 0 in the new record.
	 */
	public HTNTValue(HTNTValue d) {
		this.time = d.getTime();
		this.valueHT = d.getValueHT();
		this.valueNT = d.getValueNT();
		this.priceHT = d.getPriceHT();
		this.priceNT = d.getPriceNT();
		this.costHT = d.getCostHT();
		this.costNT = d.getCostNT();
	}

	public HTNTValue(long time, double valueHT, double valueNT, double priceHT, double priceNT, double costHT,
			double costNT) {
		this.time = time;
		this.valueHT = valueHT;
		this.valueNT = valueNT;
		this.priceHT = priceHT;
		this.priceNT = priceNT;
		this.costHT = costHT;
		this.costNT = costNT;
	}

	public HTNTValue(long fromTime, long time, double valueHT, double valueNT, double priceHT, double priceNT,
			double costHT, double costNT) {
		this.fromTime = fromTime;
		this.time = time;
		this.valueHT = valueHT;
		this.valueNT = valueNT;
		this.priceHT = priceHT;
		this.priceNT = priceNT;
		this.costHT = costHT;
		this.costNT = costNT;
	}

	/**
	 * Sets only the quantities; prices, costs, tax and fromTime stay 0.
	 */
	public HTNTValue(long time, double valueHT, double valueNT) {
		this.time = time;
		this.valueHT = valueHT;
		this.valueNT = valueNT;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}

	public int getTimeInt() {
		// Divides milliseconds down to seconds and casts to int. sortByTime uses this as its key.
		return (int) (time / 1000);
	}

	public void setValueHT(double value) {
		this.valueHT = value;
	}

	public double getValueHT() {
		return valueHT;
	}

	public void setValueNT(double value) {
		this.valueNT = value;
	}

	public double getValueNT() {
		return valueNT;
	}

	public void setPriceHT(double price) {
		this.priceHT = price;
	}

	public double getPriceHT() {
		return this.priceHT;
	}

	public void setPriceNT(double price) {
		this.priceNT = price;
	}

	public double getPriceNT() {
		return this.priceNT;
	}

	@Override
	public String toString() {
		return new Date(time) + " HT:" + valueHT + " NT: " + valueNT;
	}

	/**
	 * Compares two records by subtracting their second counts, so a negative result puts the
	 * earlier record first. Collections.sort is stable, so records in the same second keep their
	 * relative order. Because the method is static synchronized, calls to it from different
	 * threads run one at a time.
	 */
	public static synchronized void sortByTime(ArrayList<HTNTValue> list) {

		Comparator<HTNTValue> myComparator = new Comparator<HTNTValue>() {
			@Override
			public int compare(HTNTValue o1, HTNTValue o2) {
				return o1.getTimeInt() - o2.getTimeInt(); // Sort 32 Bit
															// Values
			}
		};

		Collections.sort(list, myComparator); // 'Collections.sort' sorts in
												// ASC-order

	}

	public double getCostHT() {
		return costHT;
	}

	public void setCostHT(double costHT) {
		this.costHT = costHT;
	}

	public double getCostNT() {
		return costNT;
	}

	public void setCostNT(double costNT) {
		this.costNT = costNT;
	}

	public double getTax() {
		return tax;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

	public long getFromTime() {
		return fromTime;
	}

	public void setFromTime(long fromTime) {
		this.fromTime = fromTime;
	}
}
