/*
 * A device read from ADRESSBUCH, holding its row id, its name and the factory that created it. The
 * id selects its readings, and a number parsed from the name orders device lists. Its channels
 * come from the factory and are sorted by channel number.
 */
package frontoffice.Database.ProEnergy;

import frontoffice.Database.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProEnergyDevice {
    
    ProEnergyFactory factory = null;
    String name = null;
    long id =0 ;

    
    public ProEnergyDevice(ProEnergyFactory factory, long id, String name){
        this.factory = factory;
        this.id =id;
        this.name=name;
    }
    
    public long getID(){
        return id;
    }

    public String getName(){
        return name;
    }
    
    public String toString(){
        return name;
    }
    
    public ProEnergyFactory getFactory(){
        return factory;
    }
    
    /**
     * Parses the text after the last "Value" in the name, so "DevValue12" gives 12. A name that
     * starts with "Value", lacks it, is null or has a non-numeric suffix gives 0.
     */
    public int getDeviceNr(){
        int ret=0;
        int p=0;
        try {
            p=name.lastIndexOf("Value");
        } catch (Exception e) {
            Debug.println("NAME: "+name);
            p=0;
        }
        if (p>0){
            String s=name.substring(p+5);
            try {
                ret = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    
    public ArrayList<ProEnergyChannel> channels() throws Exception{
        // The list holds every channel the factory returns, each bound to this device.
        ArrayList<ProEnergyChannel> list =  factory.ogpChannels(this);
        sortByTime(list);
        return list;
    }
    
    /**
     * Sorts the list in place by ascending channel number.
     */
    public static synchronized void sortByTime(ArrayList<ProEnergyChannel> list){
        Comparator<ProEnergyChannel> myComparator = new Comparator<ProEnergyChannel>() {
    
                    @Override
                    public int compare(ProEnergyChannel o1, ProEnergyChannel o2) {
                        return o1.getChannelNr() - o2.getChannelNr();
                    }
                };

        Collections.sort(list,myComparator);
    }    
    
    
}
