/*
 * Holds one row of the monthly report as preformatted strings: total consumption, consumption
 * split into week, basic and weekend parts, cost per unit, total cost and CO2 sum. It also carries
 * the power and energy unit labels. The fields are public and are also exposed through
 * getter/setter pairs that follow JavaBean naming, so the values can be read by property name.
 */
package frontoffice.Database.Reporting.Customer.Sitech.Month;

import java.text.NumberFormat;

public class SitechEnergyMonthBean {

	public String name = null;
	public String consumptionSum = null;
	public String consumptionWeek = null;
	public String consumptionBasic = null;
	public String consumptionWeekend = null;
	public String costPerUnit = null;
	public String costSum = null;
	public String sumCo2 = null;

	protected NumberFormat nfValue;
	/**
	 * Defaults to "kW" for power and "kWh" for energy until a setter replaces them.
	 */
	String powerUnit = "kW";
	String unit = "kWh";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCostPerUnit() {
		return costPerUnit;
	}

	public void setCostPerUnit(String costPerUnit) {
		this.costPerUnit = costPerUnit;
	}

	public String getSumCo2() {
		return sumCo2;
	}

	public void setSumCo2(String sumCo2) {
		this.sumCo2 = sumCo2;
	}

	public String getPowerUnit() {
		return powerUnit;
	}

	public void setPowerUnit(String powerUnit) {
		this.powerUnit = powerUnit;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getConsumptionSum() {
		return consumptionSum;
	}

	public void setConsumptionSum(String consumptionSum) {
		this.consumptionSum = consumptionSum;
	}

	public String getConsumptionWeek() {
		return consumptionWeek;
	}

	public void setConsumptionWeek(String consumptionWeek) {
		this.consumptionWeek = consumptionWeek;
	}

	public String getConsumptionBasic() {
		return consumptionBasic;
	}

	public void setConsumptionBasic(String consumptionBasic) {
		this.consumptionBasic = consumptionBasic;
	}

	public String getConsumptionWeekend() {
		return consumptionWeekend;
	}

	public void setConsumptionWeekend(String consumptionWeekend) {
		this.consumptionWeekend = consumptionWeekend;
	}

	public String getCostSum() {
		return costSum;
	}

	public void setCostSum(String costSum) {
		this.costSum = costSum;
	}
}
