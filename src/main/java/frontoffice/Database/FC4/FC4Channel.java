/*
 * Names one measured variable of a device and fetches its stored values by passing itself to the
 * factory reached through that device, so each channel needs a device with a factory.
 */
package frontoffice.Database.FC4;

import java.util.ArrayList;

public class FC4Channel{
    // channel-name
    String name = null; 
    
    FC4Device fc4Device = null;
    public FC4Channel(FC4Device device,String name){
        this.name = name;
        this.fc4Device = device;
    }
    public FC4Device getFC4Device() {
        return fc4Device;
    }    
    public String getName() {
        return name;
    }
    
    public String toString(){
        return name;
    }
    /**
     * Liefert alle Daten im Zeitbereich
     */    
    public ArrayList<FC4Data> fc4Data(long from,long till) throws Exception{
        // Both bounds are epoch milliseconds; rows strictly after from and up to and including
        // till are returned, in timestamp order.
        return fc4Device.getFactory().fc4Data(this,from,till);
    }
    /**
     * Liefert alle Daten
     */
    public ArrayList<FC4Data> fc4Data() throws Exception{
        return fc4Device.getFactory().fc4Data(this);
    }    
}
