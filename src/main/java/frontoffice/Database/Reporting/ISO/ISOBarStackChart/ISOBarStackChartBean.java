/*
 * Holds one time and value pair as doubles, exposed through plain getters and setters and stored
 * exactly as given to the constructor.
 */
package frontoffice.Database.Reporting.ISO.ISOBarStackChart;

public class ISOBarStackChartBean
{
    double time = 0;
    double wert = 0;

    public ISOBarStackChartBean(double time, double wert)
    {
	super();
	this.wert = wert;
	this.time = time;
    }

    public double getWert()
    {
	return wert;
    }

    public void setWert(double wert)
    {
	this.wert = wert;
    }

    public double getTime()
    {
	return time;
    }

    public void setTime(double time)
    {
	this.time = time;
    }
}
