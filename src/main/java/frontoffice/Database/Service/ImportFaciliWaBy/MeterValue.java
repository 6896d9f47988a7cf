/*
 * Holds one counter reading, a timestamp with its meter count, built by WaByRow.meterValues and
 * consumed by importRow.
 */
package frontoffice.Database.Service.ImportFaciliWaBy;

import java.util.Date;

public class MeterValue
{
    
    double meterCount = 0;
    /**
     * The first of a month at midnight; importRow uses its milliseconds as the reading key.
     */
    Date time = null;
    
    public MeterValue(Date time, double meterCount)
    {
        this.time = time;
        this.meterCount = meterCount;
      
    }
    public double getMeterCount()
    {
        return meterCount;
    }
    public void setMeterCount(double meterCount)
    {
        this.meterCount = meterCount;
    }
    
    public Date getTime()
    {
        return time;
    }
    public void setTime(Date time)
    {
        this.time = time;
    }
}
