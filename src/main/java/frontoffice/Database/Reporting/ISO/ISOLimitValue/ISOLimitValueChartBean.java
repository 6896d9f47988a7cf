/*
 * Holds one row of the Jasper bean data source: a time and a wert value, both doubles that default
 * to 0.
 */
package frontoffice.Database.Reporting.ISO.ISOLimitValue;

/**
 * Datenbean für das Source Objekt
 */
public class ISOLimitValueChartBean {
	double time = 0, wert = 0;

	public ISOLimitValueChartBean() {
	}

	public ISOLimitValueChartBean(double time, double wert) {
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
