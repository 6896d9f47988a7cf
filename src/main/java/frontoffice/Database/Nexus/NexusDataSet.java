/*
 * Holds one dataset row from NexusFactory.nexusDataSets: row id, timestamp in epoch milliseconds
 * (0 when the column is NULL) and period.
 */
package frontoffice.Database.Nexus;

import java.util.Date;

public class NexusDataSet
{
    long timeStamp=0;
    long id=0;
    int period=0;

    public NexusDataSet(long id,long timeStamp, int period)
    {    	
        this.timeStamp = timeStamp;
        this.id=id;
        this.period=period;

    }

    public long getTimeStamp()
    {return timeStamp;}


    public long getID()
    {return id;}
    
    public int getPeriod()
    {
        return period;
    }

    /**
     * Formats the timestamp with Date's default text and the JVM's time zone.
     */
    @Override()
    public String toString(){return new Date(timeStamp)+" : "+period;}
}
