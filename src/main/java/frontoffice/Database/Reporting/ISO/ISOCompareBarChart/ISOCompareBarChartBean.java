/*
 * Holds one row of the comparison chart: an object's name, its values for up to three time ranges,
 * a display label for each value, the unit, and one color per range. ISOCompareBarChartSource
 * fills and sorts these rows, and ISOFreeCompareBarChart turns each value and label into a dataset
 * entry. The getters also let a JasperReports bean collection data source read the fields.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareBarChart;

import java.awt.Color;

public class ISOCompareBarChartBean {
	
	/**
	 * The three values are package-private, so code outside the package reads them only through
	 * the getters; wert3 stays 0 when the source computes only two ranges.
	 */
	double wert1=0.0;
	public String wert1Zeit =null;
	double wert2=0;
	public String wert2Zeit =null;
	double wert3=0;
	public String wert3Zeit =null;
	
	public String unit=null;
	public String name=null;
	public Color color1=null;
	public Color color2=null;
	public Color color3=null;
	
	/**
	 * Arguments come in value-then-label pairs for ranges 1 to 3, followed by the unit and the
	 * colors in the same range order. Nothing is validated, so null labels or colors are stored as
	 * given.
	 */
	public ISOCompareBarChartBean(String name,double wert1,String wert1Zeit,double wert2,String wert2Zeit,double wert3,String wert3Zeit, String unit,Color color1,Color color2,Color color3){
		this.name=name;
		this.wert1=wert1;
		this.wert1Zeit=wert1Zeit;
		this.wert2=wert2;
		this.wert2Zeit=wert2Zeit;
		this.wert3=wert3;
		this.wert3Zeit=wert3Zeit;
		this.unit=unit;
		this.color1=color1;
		this.color2=color2;
		this.color3=color3;
		
	}

	public double getWert1() {
		return wert1;
	}

	public void setWert1(double wert) {
		this.wert1 = wert;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Color getColor1() {
		return color1;
	}

	public void setColor1(Color color) {
		this.color1 = color;
	}

	public Color getColor2() {
		return color2;
	}

	public void setColor2(Color color) {
		this.color2 = color;
	}

	public Color getColor3() {
		return color3;
	}

	public void setColor3(Color color) {
		this.color3 = color;
	}

	public String getWert1Zeit() {
		return wert1Zeit;
	}

	public void setWert1Zeit(String wert1Zeit) {
		this.wert1Zeit = wert1Zeit;
	}

	public double getWert2() {
		return wert2;
	}

	public void setWert2(double wert2) {
		this.wert2 = wert2;
	}

	public String getWert2Zeit() {
		return wert2Zeit;
	}

	public void setWert2Zeit(String wert2Zeit) {
		this.wert2Zeit = wert2Zeit;
	}

	public double getWert3() {
		return wert3;
	}

	public void setWert3(double wert3) {
		this.wert3 = wert3;
	}

	public String getWert3Zeit() {
		return wert3Zeit;
	}

	public void setWert3Zeit(String wert3Zeit) {
		this.wert3Zeit = wert3Zeit;
	}

}
