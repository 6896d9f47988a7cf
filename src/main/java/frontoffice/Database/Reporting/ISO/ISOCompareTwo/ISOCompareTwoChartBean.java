/*
 * Plain holder of a time and a value (wert); the source wraps one zero-valued instance as Jasper's
 * bean collection and sorts such lists by wert.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareTwo;

public class ISOCompareTwoChartBean  {
	double time = 0;
	double wert = 0;

	public ISOCompareTwoChartBean(double time, double wert) {
		super();
		this.wert = wert;
		this.time = time;

	}

	public double getWert() {
		return wert;
	}
	public void setWert(double wert) {
		this.wert = wert;
	}
	public double getTime() {
		return time;
	}
	public void setTime(double time) {
		this.time = time;
	}
	

}
