/*
 * One measurement channel of a device, known by its channel number and shown by its name. Its
 * readings are loaded through the device's factory, so the device must carry a factory.
 */
package frontoffice.Database.ProEnergy;

import java.util.ArrayList;

public class ProEnergyChannel {
    
    ProEnergyDevice proEnergyDevice =  null;
    String name =  null;
    int anlagenWertID =0 ;

    
    public ProEnergyChannel(ProEnergyDevice proEnergyDevice,int anlagenWertID,String name){
        this.name=name;
        this.proEnergyDevice = proEnergyDevice;
        this.anlagenWertID=anlagenWertID;
    }

    public ProEnergyDevice getProEnergyDevice() {
        return proEnergyDevice;
    }
    
    public String getName(){
        return name;
    }
    
    public String toString(){
        return name;
    }
    
    public int getChannelNr(){
        return anlagenWertID;
    }
    
    
    /**
     * Gives the readings after from and up to and including till, both in epoch milliseconds,
     * oldest first.
     */
    public ArrayList<ProEnergyData> proEnergyData(long from, long till) throws Exception{
        return proEnergyDevice.getFactory().proEnergyData(this,from,till);
    }
    
    public ArrayList<ProEnergyData> proEnergyData() throws Exception{
        return proEnergyDevice.getFactory().proEnergyData(this);
    }
    
}
