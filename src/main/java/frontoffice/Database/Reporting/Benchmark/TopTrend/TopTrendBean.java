/*
 * Holds one row of the trend ranking: a branch label with previous-year consumption, current
 * consumption and delta. The double constructor fills both forms and formats each value with
 * FOFormat. The string constructor fills only the strings and leaves every double at 0. Each
 * setter changes a single field, so strings and doubles can drift apart after construction.
 */
package frontoffice.Database.Reporting.Benchmark.TopTrend;

import frontoffice.Util.FOFormat;

/**
 * Holds the values both as formatted strings and as doubles.
 */
public class TopTrendBean
{
	/**
	 * Public as well as exposed through getFiliale; both reach the same field.
	 */
	public String filiale = null;

	String verbrauchVorjahr = null;

	String verbrauchAktuell = null;

	String delta = null;

	double verbrauchVorjahrDouble = 0;

	double verbrauchAktuellDouble = 0;

	double deltaDouble = 0;

	/**
	 * The doubles stay 0 here, so any ordering on the double getters treats these rows as zero.
	 */
	public TopTrendBean(String filiale, String verbrauchVorjahr, String verbrauchAktuell, String delta)
	{
		this.filiale = filiale;
		this.verbrauchVorjahr = verbrauchVorjahr;
		this.verbrauchAktuell = verbrauchAktuell;
		this.delta = delta;
	}

	public TopTrendBean(String filiale, double verbrauchVorjahrDouble, double verbrauchAktuellDouble, double deltaDouble)
	{
		this.filiale = filiale;
		this.verbrauchVorjahrDouble = verbrauchVorjahrDouble;
		this.verbrauchAktuellDouble = verbrauchAktuellDouble;
		this.deltaDouble = deltaDouble;
		// The strings are derived once here; setting a double later does not refresh them.
		verbrauchVorjahr = FOFormat.formatNumberGroup(verbrauchVorjahrDouble,1);
		verbrauchAktuell = FOFormat.formatNumberGroup(verbrauchAktuellDouble,1);
		delta = FOFormat.formatNumberGroup(deltaDouble,1);
	}

	public String getFiliale()
	{
		return filiale;
	}

	public void setFiliale(String filiale)
	{
		this.filiale = filiale;
	}

	public String getVerbrauchVorjahr()
	{
		return verbrauchVorjahr;
	}

	public void setVerbrauchVorjahr(String verbrauchVorjahr)
	{
		this.verbrauchVorjahr = verbrauchVorjahr;
	}

	public String getVerbrauchAktuell()
	{
		return verbrauchAktuell;
	}

	public void setVerbrauchAktuell(String verbrauchAktuell)
	{
		this.verbrauchAktuell = verbrauchAktuell;
	}

	public String getDelta()
	{
		return delta;
	}

	public void setDelta(String delta)
	{
		this.delta = delta;
	}

	public double getVerbrauchVorjahrDouble()
	{
		return verbrauchVorjahrDouble;
	}

	public void setVerbrauchVorjahrDouble(double verbrauchVorjahrDouble)
	{
		this.verbrauchVorjahrDouble = verbrauchVorjahrDouble;
	}

	public double getVerbrauchAktuellDouble()
	{
		return verbrauchAktuellDouble;
	}

	public void setVerbrauchAktuellDouble(double verbrauchAktuellDouble)
	{
		// Only the double changes; getVerbrauchAktuell still returns the string set at
		// construction.
		this.verbrauchAktuellDouble = verbrauchAktuellDouble;
	}

	public double getDeltaDouble()
	{
		return deltaDouble;
	}

	public void setDeltaDouble(double deltaDouble)
	{
		this.deltaDouble = deltaDouble;
	}

}
