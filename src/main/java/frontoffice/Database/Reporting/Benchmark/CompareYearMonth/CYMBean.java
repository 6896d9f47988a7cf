/*
 * Holds one row of a month-by-month comparison: month number and name, the previous-year and
 * current values, and a percentage. Values can be set as strings directly or as doubles. The
 * double setters also rewrite the matching string through FOFormat.formatNumber, while the string
 * setters leave the doubles untouched. The string getters pass their field through Toolbox.nvl
 * before returning it.
 */
package frontoffice.Database.Reporting.Benchmark.CompareYearMonth;

import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;

public class CYMBean {
	public String monat=null;
	public String wertVorjahr=null;
	double wertVorjahrDouble=0.0;
	public String wertAktuell=null;
	double wertAktuellDouble=0.0;
	public String prozent=null;
	int monatNr=0;
	public CYMBean(int monatNr,String monat) {
		this.monatNr=monatNr;
		this.monat=monat;
	}
	/**
	 * This constructor sets only the display strings, so the double fields stay 0.0.
	 */
	public CYMBean(int monatNr,String monat,String wertVorjahr,String wertAktuell,String prozent) {
		this.monatNr=monatNr;
		this.monat=monat;
		this.wertVorjahr=wertVorjahr;
		this.wertAktuell=wertAktuell;
		this.prozent=prozent;
	}
	public String getMonat() {
		return monat;
	}
	public void setMonat(String monat) {
		this.monat = monat;
	}
	public String getWertVorjahr() {
		return Toolbox.nvl(wertVorjahr);
	}
	public void setWertVorjahr(String wertVorjahr) {
		this.wertVorjahr = wertVorjahr;
	}
	public String getWertAktuell() {
		return Toolbox.nvl(wertAktuell);
	}
	public void setWertAktuell(String wertAktuell) {
		this.wertAktuell = wertAktuell;
	}
	public String getProzent() {
		return Toolbox.nvl(prozent);
	}
	public void setProzent(String prozent) {
		this.prozent = prozent;
	}
	public double getWertVorjahrDouble() {
		return wertVorjahrDouble;
	}
	public void setWertVorjahrDouble(double wertVorjahrDouble) {
		this.wertVorjahrDouble = wertVorjahrDouble;
		// Keeps the displayed text in step with the number. setWertAktuellDouble below does the
		// same for the current value.
		wertVorjahr=FOFormat.formatNumber(wertVorjahrDouble);
	}
	public double getWertAktuellDouble() {
		return wertAktuellDouble;
	}
	public void setWertAktuellDouble(double wertAktuellDouble) {
		this.wertAktuellDouble = wertAktuellDouble;
		wertAktuell=FOFormat.formatNumber(wertAktuellDouble);
	}
	public int getMonatNr() {
		return monatNr;
	}
	public void setMonatNr(int monatNr) {
		this.monatNr = monatNr;
	}
	
	
}
