/*
 * Holds one row of the comparison: the Filiale name, the Vorjahr and Aktuell values as doubles
 * with display strings, and the percentage change. Whenever a double is set through the
 * three-argument constructor or a double setter, FOFormat.formatNumberGroup produces its string
 * with one decimal.
 */
package frontoffice.Database.Reporting.Benchmark.TopConsumptionYear;

import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;

public class TCYBean
{
    // Filiale    Wert Vorjahr    Wert aktuelles Jahr    Änderung
    public String filiale       = null;
    public String wertVorjahr   = null;
    double wertVorjahrDouble=0.0;
    public String wertAktuell   = null; 
    double wertAktuellDouble=0.0;    
    public String delta         = null;    
    double deltaDouble=0.0;

    /**
     * Leaves every string null and every double at 0.0.
     */
    public TCYBean(String filiale)
    {
        this.filiale = filiale;
    }
    
    public TCYBean(String filiale,double wertVorjahrDouble,double wertAktuellDouble)
    {
        this.filiale = filiale;
        this.wertVorjahrDouble = wertVorjahrDouble;
        this.wertAktuellDouble = wertAktuellDouble;
        // Percentage change relative to Vorjahr: 200 and 250 give (250-200)/200*100 = 25.0, and
        // 250 and 200 give -20.0. A Vorjahr of 0 makes the result infinite, or NaN when both
        // values are 0.
        deltaDouble = (wertAktuellDouble-wertVorjahrDouble)/wertVorjahrDouble*100.0;
        wertVorjahr=FOFormat.formatNumberGroup(wertVorjahrDouble, 1);
        wertAktuell=FOFormat.formatNumberGroup(wertAktuellDouble, 1);
        delta =FOFormat.formatNumberGroup(deltaDouble, 1);
    }    

    public String getFiliale()
    {
        return filiale;
    }

    public void setFiliale(String filiale)
    {
        this.filiale = filiale;
    }

    public String getWertVorjahr()
    {
        return Toolbox.nvl(wertVorjahr);
    }

    /**
     * String setters change only the display text; the matching double and the delta keep their
     * old values.
     */
    public void setWertVorjahr(String wertVorjahr)
    {
        this.wertVorjahr = wertVorjahr;
    }

    public String getWertAktuell()
    {
        return Toolbox.nvl(wertAktuell);
    }

    public void setWertAktuell(String wertAktuell)
    {
        this.wertAktuell = wertAktuell;
    }


    public double getWertVorjahrDouble()
    {
        return wertVorjahrDouble;
    }

    /**
     * Refreshes the display string but not delta or deltaDouble, which keep the values computed
     * earlier; the same holds for setWertAktuellDouble.
     */
    public void setWertVorjahrDouble(double wertVorjahrDouble)
    {
        this.wertVorjahrDouble = wertVorjahrDouble;
        wertVorjahr=FOFormat.formatNumberGroup(wertVorjahrDouble, 1);
    }

    public double getWertAktuellDouble()
    {
        return wertAktuellDouble;
    }

    public void setWertAktuellDouble(double wertAktuellDouble)
    {
        this.wertAktuellDouble = wertAktuellDouble;
        wertAktuell=FOFormat.formatNumberGroup(wertAktuellDouble, 1);
    }

    public String getDelta()
    {
        return delta;
    }

    public void setDelta(String delta)
    {
        this.delta = delta;
    }

    public double getDeltaDouble()
    {
        return deltaDouble;
    }

    public void setDeltaDouble(double deltaDouble)
    {
        this.deltaDouble = deltaDouble;
        delta=FOFormat.formatNumberGroup(deltaDouble, 1);
    }

}
