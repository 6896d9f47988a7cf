/*
 * Holds one row of the energy report, with every figure stored as an already formatted text string
 * so the report template prints it unchanged. ObjectEnergySource creates and fills these beans,
 * and JasperReports reads them through the getters once they are wrapped in a bean collection data
 * source. The unit fields start as kW and kWh until a setter replaces them.
 */
package frontoffice.Database.Reporting.ObjectEnergie;

import java.text.NumberFormat;

public class ObjectEnergyBean {
    public String name = null;
    /**
     * Text such as "1111111,11", not a number, so any arithmetic must happen before the value is
     * set here.
     */
    public String consumption = null;
    public String costPerUnit = null;
    public String summe = null;
    public String summeIncTax = null;
    public String sumCo2 = null;
    protected NumberFormat nfValue;
    /**
     * Default units for beans whose setters are never called; createList replaces both with the
     * units of the reported object.
     */
    String powerUnit = "kW";
    String unit = "kWh";

    public ObjectEnergyBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConsumption() {
        return consumption;
    }

    public void setConsumption(String consumption) {
        this.consumption = consumption;
    }

    public String getCostPerUnit() {
        return costPerUnit;
    }

    public void setCostPerUnit(String costPerUnit) {
        this.costPerUnit = costPerUnit;
    }

    public String getSumme() {
        return summe;
    }

    public void setSumme(String summe) {
        this.summe = summe;
    }

    public String getSummeIncTax() {
        return summeIncTax;
    }

    public void setSummeIncTax(String summeIncTax) {
        this.summeIncTax = summeIncTax;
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

}
