/*
 * One reading of a channel: a time stamp in epoch milliseconds and its numeric value, as built by
 * the factory's data queries.
 */
package frontoffice.Database.ProEnergy;

import java.util.Date;

public class ProEnergyData {
    
    ProEnergyChannel hexisChannel = null;
    long timeStamp =0;
    double value = 0;
            
    public ProEnergyData(ProEnergyChannel hexisChannel,long timeStamp, double value){
        this.timeStamp=timeStamp;
        this.value=value;
        this.hexisChannel=hexisChannel;
    }
    
    public ProEnergyChannel getChannel(){
        return hexisChannel;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public double getValue() {
        return value;
    }
    
    /**
     * Date.toString uses the JVM's default time zone, so the printed time can differ from the time
     * stored in the database.
     */
    public String toString(){
        return new Date(timeStamp)+" : "+value;
    }
}
