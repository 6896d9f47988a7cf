/*
 * Holds one timestamped reading as a mutable, serializable record. It carries a value and a
 * secondary value, a price, a cost, a sum, a tariff type, a day type and a hole flag that
 * isholeValue reads. The fields are public and also have getters and setters. The TimeValue
 * constructor copies that object's corrected value into price and its corrected type into dayType.
 */
package frontoffice.Util;

import java.io.Serializable;
import java.util.Date;

/** HTNT Value */
public final class HTNTTimeValue implements Serializable {

	private static final long serialVersionUID = 2109983517026926534L;
	public long time = 0;
	public double value = 0.0;
	public double secValue = 0.0;
	public double price = 0.0;
	public double cost = 0.0;
	public double sum = 0.0;
	public boolean isHoleValue = false;
	public int tarifftype = 0;
	public int dayType = 0;

	public HTNTTimeValue() {
	
	}

	public HTNTTimeValue(TimeValue d) {
		this.time = d.getTime();
		this.value = d.getValue();
		this.price = d.getCorrectedValue();
		this.tarifftype = d.getType();
		this.dayType = d.getCorrectedType();
	}

	public HTNTTimeValue(long time, int type) {
		// Cuts the time down to whole seconds, so 1234567 ms becomes 1234000. The one type
		// argument sets both tarifftype and dayType.
		this.time = (time / 1000) * 1000;
		this.value = 0;
		this.tarifftype = type;
		price = 0;
		this.dayType = type;
	}

	public void setTime(long time) {
		// Uses the same whole-second cut as the constructor, so after this call getTimeInt() *
		// 1000 equals the stored time.
		this.time = (time / 1000) * 1000;
	}

	public long getTime() {
		return time;
	}

	public int getTimeInt() {
		// Converts milliseconds to seconds since the epoch and narrows the result to int.
		return (int) (time / 1000);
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

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPrice() {
		return this.price;
	}

	public double getSum() {
		return this.sum;
	}

	public void setSum(double sum) {
		this.sum = sum;
	}

	public int getTariffType() {
		return this.tarifftype;
	}

	public void setTariffType(int tarifftype) {
		this.tarifftype = tarifftype;
	}

	public int getDayType() {
		return this.dayType;
	}

	public void setDayType(int dayType) {
		this.dayType = dayType;
	}

	public boolean isholeValue() {
		return this.isHoleValue;
	}

	@Override
	public String toString() {
		return new Date(time) + " = " + value;
	}

	public double getCost() {
		return this.cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}
}
