package frontoffice.Database.Reporting.Peak;

import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;

import java.text.NumberFormat;

/**
 * Bean-Objekt fuer die Spitzenlast Reports
 *
 */
public class PeakBean {

	public String zeit = null;
	public String maximum = null;
	public String mittelwert = null;
	public String arbeitGes = null;
	public String anzahl = null;

		
	protected NumberFormat nfValue;

	/**
	 * Konstruktor fuer ein Spitzenlastobjekt, Uebergabe der Pramater, 
	 * 
	 * @param time - Zeitpunkt des Maximums
	 * @param max - Maximum Wert
	 * @param avg - Durchschnittlicher Wert
	 * @param work - Arbeit
	 * @param count - Anzahl
	 * @param medium - Medium fuer die Einheiten, ohne Medium kW/kWh
	 *
	 */
	public PeakBean(long time, double max, double avg, double work, int count, Medium medium) {
		// Without a medium, kW and kWh are used.
		String powerUnit = "kW";
		String unit = "kWh";
		if (medium != null) {
			powerUnit = medium.getPowerUnit(); 
			unit = medium.getUnit();
		} 
		// All values are formatted once here; the setters replace the display strings only.
		zeit = Toolbox.getTimeString("dd.MM.yyyy HH:mm",time);
		// Example: max 12.5 gives "12,50 kW" or "12.50 kW" depending on FOFormat.
		maximum = FOFormat.formatNumber(max,2) + " " + powerUnit;
		mittelwert = FOFormat.formatNumber(avg,2) + " " + powerUnit;
		arbeitGes = FOFormat.formatNumber(work,2) + " " + unit;
		anzahl = ""+count;
	}

	/**
	 * Zeitpunkt des Maximums
	 * 
	 * @return
	 */
	public String getZeit() {
		return zeit;
	}
	public void setZeit(String zeit) {
		this.zeit = zeit;
	}
	
	/**
	 * Maximalwert
	 * 
	 * @return
	 */
	public String getMaximum() {
		return maximum;
	}
	public void setMaximum(String maximum) {
		this.maximum = maximum;
	}
	
	/**
	 * Mittelstwert
	 * 
	 * @return
	 */
	public String getMittelwert() {
		return mittelwert;
	}
	public void setMittelwert(String mittelwert) {
		this.mittelwert = mittelwert;
	}
	
	/**
	 * Arbeit
	 * 
	 * @return
	 */
	public String getArbeitGes() {
		return arbeitGes;
	}
	public void setArbeitGes(String arbeitGes) {
		this.arbeitGes = arbeitGes;
	}

	/**
	 * Anzahl
	 * 
	 * @return
	 */
	public String getAnzahl() {
		return anzahl;
	}
	public void setAnzahl(String anzahl) {
		this.anzahl = anzahl;
	}
	
}
