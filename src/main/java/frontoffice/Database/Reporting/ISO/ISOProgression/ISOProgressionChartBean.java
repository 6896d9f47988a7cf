/*
 * Holds one time and value pair as a JavaBean for JasperReports rows; the source in this package
 * fills its row list only with default-constructed instances.
 */
package frontoffice.Database.Reporting.ISO.ISOProgression;

public class ISOProgressionChartBean {
	
	double time = 0;
	double wert = 0;
	
	

	public ISOProgressionChartBean(){
	}
	
	
	
	public ISOProgressionChartBean(  double time,double wert){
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
