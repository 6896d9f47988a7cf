/*
 * Holds one row of the trend flop list in two forms, as display strings and as raw doubles. The
 * double constructor stores the raw values, which FlopTrendSource.sortByDelta compares through
 * getDeltaDouble. It also derives the three strings with FOFormat.formatNumberGroup so the Jasper
 * report can print them. The string constructor sets only the strings and leaves every double at
 * 0.0, so beans built that way all sort as equal. Each setter updates one form only, so the string
 * and double copies of a value no longer match after a setter call.
 */
package frontoffice.Database.Reporting.Benchmark.FlopTrend;

import frontoffice.Util.FOFormat;

/**
 * 
 * Bean für Report:
 * 
 * Eine Zeile der Trend-Flopliste: Verbrauch einer Filiale im Vorjahresmonat,
 * im aktuellen Monat und die prozentuale Abweichung.
 * 
 */
public class FlopTrendBean {
	public String filiale = null;
	String verbrauchVorjahr = null;
	String verbrauchAktuell = null;
	String delta = null;
	
	/**
	 * Raw numbers default to 0.0 and change only through the double constructor or the double
	 * setters; deltaDouble is the sort key.
	 */
	double verbrauchVorjahrDouble = 0.0D;
	double verbrauchAktuellDouble = 0.0D;
	double deltaDouble = 0.0D;
	
	/**
	 * Bean für Insert in Tabelle
	 */
	public FlopTrendBean(String filiale, String verbrauchVorjahr,
			String verbrauchAktuell, String delta) {
		super();
		this.filiale = filiale;
		this.verbrauchVorjahr = verbrauchVorjahr;
		this.verbrauchAktuell = verbrauchAktuell;
		this.delta = delta;
	}

	/**
	 * Bean, für Berechnungen
	 */
	public FlopTrendBean(String filiale, double verbrauchVorjahr,
			double verbrauchAktuell, double delta) {
		super();
		this.filiale = filiale;
		this.verbrauchVorjahrDouble = verbrauchVorjahr;
		this.verbrauchAktuellDouble = verbrauchAktuell;
		this.deltaDouble = delta;

		// Formatting happens once, here. Later calls to the double setters do not refresh these
		// strings.
		this.verbrauchVorjahr = FOFormat.formatNumberGroup(verbrauchVorjahr, 1);
		this.verbrauchAktuell = FOFormat.formatNumberGroup(verbrauchAktuell, 1);
		this.delta = FOFormat.formatNumberGroup(delta, 1);

	}

	public String getFiliale() {
		return filiale;
	}

	public void setFiliale(String filiale) {
		this.filiale = filiale;
	}

	public String getVerbrauchVorjahr() {
		return verbrauchVorjahr;
	}

	public void setVerbrauchVorjahr(String verbrauchVorjahr) {
		this.verbrauchVorjahr = verbrauchVorjahr;
	}

	public String getVerbrauchAktuell() {
		return verbrauchAktuell;
	}

	public void setVerbrauchAktuell(String verbrauchAktuell) {
		this.verbrauchAktuell = verbrauchAktuell;
	}

	public String getDelta() {
		return delta;
	}

	public void setDelta(String delta) {
		this.delta = delta;
	}

	public double getVerbrauchVorjahrDouble() {
		return verbrauchVorjahrDouble;
	}

	public void setVerbrauchVorjahrDouble(double verbrauchVorjahrDouble) {
		this.verbrauchVorjahrDouble = verbrauchVorjahrDouble;
	}

	public double getVerbrauchAktuellDouble() {
		return verbrauchAktuellDouble;
	}

	public void setVerbrauchAktuellDouble(double verbrauchAktuellDouble) {
		this.verbrauchAktuellDouble = verbrauchAktuellDouble;
	}

	public double getDeltaDouble() {
		return deltaDouble;
	}

	public void setDeltaDouble(double deltaDouble) {
		this.deltaDouble = deltaDouble;
	}

	

}
