/*
 * Holds one point as a time and a wert, both doubles, each of which can be read and replaced
 * through its getter and setter.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareMinMax;

public class  ISOCompareMinMaxChartBean{
	
	double time = 0;
	double wert = 0;
	
	public ISOCompareMinMaxChartBean (double time, double wert){
	
		this.wert = wert;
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
