/*
 * Holds one month row of the year-and-month peak report: month label, energy, peak, time of peak
 * and user hours, all as preformatted strings, plus a packed year-month key that CYMPSource sorts
 * the rows by.
 */
package frontoffice.Database.Reporting.Consulting.YearMonthPeak;

public class CYMPBean {
	int jahr = 0;
	public String monat = null;
	int monatNr = 0;
	String arbeit = null;
	String maximum = null;
	String zeitMaximum = null;
	String benutzerstunden = null;
	/**
	 * Sort key packed as year*100+month; for example, year 2011 with month 3 gives 201103. Month
	 * numbers are 0-based as they come from Calendar.
	 */
	int time = 0;
	
	/**
	 * Short form used while collecting rows. The year enters only the packed time key, and the
	 * other texts are filled in later through the setters.
	 */
	public CYMPBean(int jahr, int monatNr, String monat) {
		this.monatNr = monatNr;
		this.monat = monat;
		this.time = jahr * 100 + monatNr; 
	}
	
	public CYMPBean(int jahr,
					int monatNr,
					String monat,
					String arbeit,
					String maximum,
					String zeitMaximum,
					String benutzerstunden) {
		this.jahr = jahr;
		this.monatNr = monatNr;
		this.time = jahr * 100 + monatNr;
		this.monat = monat;
		this.arbeit = arbeit;
		this.maximum = maximum;
		this.zeitMaximum = zeitMaximum;
		this.benutzerstunden = benutzerstunden;
	}
	public String getMonat() {
		return monat;
	}
	public void setMonat(String monat) {
		this.monat = monat;
	}
	public int getMonatNr() {
		return monatNr;
	}
	public void setMonatNr(int monatNr) {
		this.monatNr = monatNr;
	}
	public String getArbeit() {
		return arbeit;
	}
	public void setArbeit(String arbeit) {
		this.arbeit = arbeit;
	}
	public String getMaximum() {
		return maximum;
	}
	public void setMaximum(String maximum) {
		this.maximum = maximum;
	}
	public String getZeitMaximum() {
		return zeitMaximum;
	}
	public void setZeitMaximum(String zeitMaximum) {
		this.zeitMaximum = zeitMaximum;
	}
	public String getBenutzerstunden() {
		return benutzerstunden;
	}
	public void setBenutzerstunden(String benutzerstunden) {
		this.benutzerstunden = benutzerstunden;
	}
	public int getJahr() {
		return jahr;
	}
	public void setJahr(int jahr) {
		this.jahr = jahr;
	}
	public int getTime() {
		return time;
	}
	/**
	 * Setting jahr or monatNr through their setters does not recompute this key, so it must be
	 * kept in step here.
	 */
	public void setTime(int time) {
		this.time = time;
	}
}
