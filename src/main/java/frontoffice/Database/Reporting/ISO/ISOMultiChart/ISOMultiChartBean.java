package frontoffice.Database.Reporting.ISO.ISOMultiChart;

/**
 * bean for empty list
 *
 *
 */
public class ISOMultiChartBean {
	
	/**
	 * time
	 */
	double time=0;

	/**
	 * wert
	 */
	double wert=0;
	
	/**
	 * konstruktor
	 */
	public ISOMultiChartBean() {
		
	}
	
	/**
	 * konstruktor
	 * @param time
	 * @param wert
	 */
	public ISOMultiChartBean(double time,double wert) {
		// One of these beans is the single row a report data source needs. Both fields stay 0
		// unless set here.
		super();
		
		this.wert = wert;
		this.time = time;
	}

	/**
	 * @return the wert
	 */
	public double getWert() {
		return wert;
	}

	/**
	 * @param wert the wert to set
	 */
	public void setWert(double wert) {
		this.wert = wert;
	}

	/**
	 * @return the time
	 */
	public double getTime() {
		return time;
	}

	/**
	 * @param time the time to set
	 */
	public void setTime(double time) {
		this.time = time;
	}

	
}
