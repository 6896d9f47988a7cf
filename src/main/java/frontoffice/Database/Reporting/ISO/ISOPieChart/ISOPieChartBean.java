/*
 * Holds one section of a pie chart; everything is set in the constructor. Only the percent label
 * has a setter for later changes.
 */
package frontoffice.Database.Reporting.ISO.ISOPieChart;

import java.awt.Color;

/**
 * One pie section: the object name, its summed value with unit, the percent label shown beside
 * the name and the section color. The getters are the fields of the report's bean data source.
 */
public class ISOPieChartBean
{
	public String name = null;
	double wert = 0;
	public String unit = null;
	public String percent = null;
	public Color color = null;
	
	public ISOPieChartBean(String name, double wert, String unit, String percent, Color color)
	{
		this.name = name;
		this.wert = wert;
		this.unit = unit;
		this.percent = percent;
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
	
	public String getPercent()
	{
		return percent;
	}
	
	/**
	 * Only percent has a setter; wert is package-private and has none, so code outside the package
	 * cannot change it.
	 */
	public void setPercent(String percent)
	{
		this.percent = percent;
	}
	
	public Color getColor()
	{
		return color;
	}
}
