/*
 * A time and value pair; ISOCompareChartSource fills its report data source with one (0, 0)
 * instance.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareChart;

public class ISOCompareChartBean {
	double time=0;
	double wert=0;
	
	public ISOCompareChartBean(double time, double wert){
		this.wert=wert;
		this.time=time;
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
