/*
 * Holds one reading of a channel, a timestamp in epoch milliseconds and a float value, built by
 * the factory from a single result row.
 */
package frontoffice.Database.FC4;

import java.util.Date;

public class FC4Data {
    // fc4Channel
    FC4Channel fc4Channel = null;
    // db-structure 
    // Zeitstempel im Format Unix Zeit
    long timeStamp = 0;
    // db-structure
    double value = 0;
    public FC4Data(FC4Channel fc4Channel,long timeStamp,double value){
        this.timeStamp = timeStamp;
        this.value = value;
        this.fc4Channel = fc4Channel;
    }
    
    public FC4Channel getFC4Channel() {
        return fc4Channel;
    }
    public long getTimeStamp() {
        return timeStamp;
    }
    public double getValue() {
        return value;
    }
    public String toString(){
        // Date.toString formats in the JVM's default time zone, so a value of 2.5 prints as that
        // date followed by " : 2.5".
        return new Date(timeStamp) + " : " + value;
    }
}
