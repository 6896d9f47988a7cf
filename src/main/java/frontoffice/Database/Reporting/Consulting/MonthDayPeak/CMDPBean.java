/*
 * Holds one row of the month/day peak report: the date, energy, maximum and daily cost as
 * preformatted strings, plus a timestamp in whole seconds that CMDPSource uses as map key and sort
 * key.
 */
package frontoffice.Database.Reporting.Consulting.MonthDayPeak;

public class CMDPBean {
	/**
	 * Felder, die im Report erzeugt werden können
	 */
	String datum = null;
	String arbeit = null;
	String maximum = null;
	String tagesKosten = null;
	
	/**
	 * Stored in seconds, not milliseconds, and narrowed to int by both constructors.
	 */
	int time = 0; // Zeitstempel in Sekunden 
	
	public CMDPBean(long time){
		// Milliseconds are divided by 1000 and truncated, e.g. 86401999 ms becomes 86401.
		this.time = (int) (time / 1000);
	}
	
	public CMDPBean(long time, String datum, String arbeit, String maximum, String tagesKosten){
		this.time = (int) (time / 1000);
		this.datum = datum;
		this.arbeit = arbeit;
		this.maximum = maximum;
		this.tagesKosten = tagesKosten;
	}

	public String getDatum() {
		return datum;
	}

	public void setDatum(String datum) {
		this.datum = datum;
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

	public String getTagesKosten() {
		return tagesKosten;
	}

	public void setTagesKosten(String tagesKosten) {
		this.tagesKosten = tagesKosten;
	}

	public int getTime() {
		return time;
	}
}
