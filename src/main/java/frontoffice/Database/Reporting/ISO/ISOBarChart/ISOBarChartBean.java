/*
 * Holds one bar of a bar chart, set once through the constructor and read through the getters.
 */
package frontoffice.Database.Reporting.ISO.ISOBarChart;

import java.awt.Color;

/**
 * One bar: the object name, its summed value with unit and the bar color. The getters are the
 * fields of the report's bean data source.
 */
public class ISOBarChartBean
{
	public String name = null;
	/**
	 * Unlike the other fields, wert is package-private, so code outside the package reads it only
	 * through getWert.
	 */
	double wert = 0;
	public String unit = null;
	public Color color = null;
	
	public ISOBarChartBean(String name, double wert, String unit, Color color)
	{
		this.name = name;
		this.wert = wert;
		this.unit = unit;
		this.color = color;
	}
	
	public String getName()
	{
		return name;
	}
	
	public double getWert()
	{
		return wert;
	}
	
	public String getUnit()
	{
		return unit;
	}
	
	public Color getColor()
	{
		return color;
	}
}
