/*
 * Holds one output row of the peak list: a name, a summed consumption value with its unit, the
 * highest power value with its power unit, and the time that peak occurred. ReportPeakList creates
 * one per reported object, may sort the list by peakValue, and then copies each field into a table
 * row.
 */
package frontoffice.Database.Reporting.PeakList;

public class PeakRow  {

	String name=null;
	double value=0.0;
	String unit=null;
	double peakValue=0.0;
	String powerUnit=null;
	long time=0;

	public PeakRow(String name, double value, String unit, double peakValue,
			String powerUnit, long time) {
		this.name=name;
		this.value=value;
		this.unit=unit;
		this.peakValue=peakValue;
		this.powerUnit=powerUnit;
		this.time=time;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getValue() {
		return value;
	}
	public void setValue(double value) {
		this.value = value;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public double getPeakValue() {
		return peakValue;
	}
	public void setPeakValue(double peakValue) {
		this.peakValue = peakValue;
	}
	public String getPowerUnit() {
		return powerUnit;
	}
	public void setPowerUnit(String powerUnit) {
		this.powerUnit = powerUnit;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	
	
}
