package frontoffice.Database.Reporting.ISO.ISOCompareYearsChart;

import java.awt.Color;

/**
 * One chart row: a category name with three values, each paired with the label of its period. The
 * labels become series keys in the chart, so every row should carry the same three labels in the
 * same order.
 */
public class ISOCompareYearsChartBean
{
	double wert1 = 0;
	public String wert1Zeit = null;
	double wert2 = 0;
	public String wert2Zeit = null;
	double wert3 = 0;
	public String wert3Zeit = null;
	
	public String unit = null;
	public String name = null;
	
	/**
	 * The chart reads the three colors from the first row only; colors on later rows are ignored.
	 */
	public Color color1 = null;
	public Color color2 = null;
	public Color color3 = null;
	
	/**
	 * Arguments come as value then label, three times, followed by unit and the three series
	 * colors.
	 */
	public ISOCompareYearsChartBean(String name, double wert1,String wert1Zeit, double wert2, String wert2Zeit, double wert3, String wert3Zeit, String unit,  Color color1, Color color2, Color color3)
	{
		this.name = name;
		this.wert1 = wert1;		
		this.wert1Zeit = wert1Zeit;
		this.wert2 = wert2;
		this.wert2Zeit = wert2Zeit;
		this.wert3 = wert3;
		this.wert3Zeit = wert3Zeit;
		this.unit = unit;
		this.color1 = color1;
		this.color2 = color2;
		this.color3 = color3;		
	}
	
	/**
	 * @return the wert
	 */
	public double getWert1()
	{
		return wert1;
	}
	/**
	 * @param wert the wert to set
	 */
	public void setWert1(double wert)
	{
		this.wert1 = wert;
	}
	/**
	 * @return the unit
	 */
	public String getUnit()
	{
		return unit;
	}
	/**
	 * @param unit the unit to set
	 */
	public void setUnit(String unit)
	{
		this.unit = unit;
	}
	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return the color
	 */
	public Color getColor1()
	{
		return color1;
	}

	/**
	 * @param color the color to set
	 */
	public void setColor1(Color color)
	{
		this.color1 = color;
	}

	/**
	 * @return the color
	 */
	public Color getColor2()
	{
		return color2;
	}

	/**
	 * @param color the color to set
	 */
	public void setColor2(Color color)
	{
		this.color2 = color;
	}

	/**
	 * @return the color
	 */
	public Color getColor3()
	{
		return color3;
	}

	/**
	 * @param color the color to set
	 */
	public void setColor3(Color color)
	{
		this.color3 = color;
	}

	/**
	 * @return the wert1Zeit
	 */
	public String getWert1Zeit()
	{
		return wert1Zeit;
	}

	/**
	 * @param wert1Zeit the wert1Zeit to set
	 */
	public void setWert1Zeit(String wert1Zeit)
	{
		this.wert1Zeit = wert1Zeit;
	}

	/**
	 * @return the wert2
	 */
	public double getWert2()
	{
		return wert2;
	}

	/**
	 * @param wert2 the wert2 to set
	 */
	public void setWert2(double wert2)
	{
		this.wert2 = wert2;
	}

	/**
	 * @return the wert2Zeit
	 */
	public String getWert2Zeit()
	{
		return wert2Zeit;
	}

	/**
	 * @param wert2Zeit the wert2Zeit to set
	 */
	public void setWert2Zeit(String wert2Zeit)
	{
		this.wert2Zeit = wert2Zeit;
	}

	/**
	 * @return the wert3
	 */
	public double getWert3()
	{
		return wert3;
	}

	/**
	 * @param wert3 the wert3 to set
	 */
	public void setWert3(double wert3)
	{
		this.wert3 = wert3;
	}

	/**
	 * @return the wert3Zeit
	 */
	public String getWert3Zeit()
	{
		return wert3Zeit;
	}

	/**
	 * @param wert3Zeit the wert3Zeit to set
	 */
	public void setWert3Zeit(String wert3Zeit)
	{
		this.wert3Zeit = wert3Zeit;
	}

	
}
