/*
 * Holds one row of the weekly energy report as preformatted text, so the report prints the values
 * without converting them. SitechEnergyWeekSource creates an instance, fills it through the
 * setters and puts it in the list that JRBeanCollectionDataSource exposes. JasperReports then
 * reads each field through its matching getter, so renaming a getter changes the field name the
 * report template must use.
 */
package frontoffice.Database.Reporting.Customer.Sitech.Week;

import java.text.NumberFormat;

public class SitechEnergyWeekBean
{
	public String name = null;
	/**
	 * The three consumption fields that follow split the total into the Mon–Sat, Saturday and
	 * weekend windows that the source computes.
	 */
	public String consumptionSum = null; // Verbrauch insgesamt
	public String consumptionMoSa = null; // Verbrauch inkl. MoSa
	public String consumptionSaSa = null; // Verbrauch inkl. SaSa
	public String consumptionSaSo = null; // Verbrauch inkl. SaSo
	public String costPerUnit = null; // Kosten je Einheit
	public String costSum = null; // Kosten insgesamt
	public String sumCo2 = null; // CO2-Ausstoß insgesamt

	/**
	 * This field has no getter or setter, so the report cannot read it as a bean property.
	 */
	protected NumberFormat nfValue = null;

	/**
	 * These two unit defaults stay in effect only if the setters are never called; the source
	 * always overwrites both with the units of the evaluated object.
	 */
	String powerUnit = "kW"; // Standard
	String unit = "kWh";

	public SitechEnergyWeekBean()
	{
	}

	public String getName()
	{
		return name;
	}

	public void setName(String string)
	{
		name = string;
	}

	public String getCostPerUnit()
	{
		return costPerUnit;
	}

	public void setCostPerUnit(String string)
	{
		costPerUnit = string;
	}

	public String getSumCo2()
	{
		return sumCo2;
	}

	public void setSumCo2(String string)
	{
		sumCo2 = string;
	}

	public String getPowerUnit()
	{
		return powerUnit;
	}

	public void setPowerUnit(String string)
	{
		powerUnit = string;
	}

	public String getUnit()
	{
		return unit;
	}

	public void setUnit(String string)
	{
		unit = string;
	}

	public String getConsumptionSum()
	{
		return consumptionSum;
	}

	public void setConsumptionSum(String string)
	{
		consumptionSum = string;
	}

	public String getConsumptionMoSa()
	{
		return consumptionMoSa;
	}

	public void setConsumptionMoSa(String string)
	{
		consumptionMoSa = string;
	}

	public String getConsumptionSaSa()
	{
		return consumptionSaSa;
	}

	public void setConsumptionSaSa(String string)
	{
		consumptionSaSa = string;
	}

	public String getConsumptionSaSo()
	{
		return consumptionSaSo;
	}

	public void setConsumptionSaSo(String string)
	{
		consumptionSaSo = string;
	}

	public String getCostSum()
	{
		return costSum;
	}

	public void setCostSum(String string)
	{
		costSum = string;
	}

}
