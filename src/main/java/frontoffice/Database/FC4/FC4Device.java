/*
 * Represents one device ID found in a measurement table and returns its channels, sorted by name,
 * through the owning factory. getDeviceNr derives a number from the name, which
 * FC4Factory.sortByNr uses to order devices.
 */
package frontoffice.Database.FC4;

import frontoffice.Database.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FC4Device {
    // factory
    FC4Factory factory = null;
    // name of the device
    String name = null;
    /**
     * Table that channel and data queries read for this device; fc4Devices sets it to Messwert.
     */
    String tableName = null;
    public FC4Device(FC4Factory factory,String name,String tableName){
        this.factory = factory;
        this.name = name;   
        this.tableName = tableName;
    }    
    public String getName() {
        return name;
    }
    public String toString(){
        return name;
    }
    public FC4Factory getFactory() {
        return factory;
    }
    /**
     * Parses the text after the last "Value" in the name, e.g. "Pump-Value12" gives 12. It returns
     * 0 when "Value" is absent or only at position 0, or when the suffix is not numeric, e.g.
     * "Value1a", which also prints a stack trace.
     */
    public int getDeviceNr(){
        int ret = 0;
        // the number follows the last "Value" in the name, e.g. ...-Value1
        int p = 0;
        // A null name makes lastIndexOf throw; the catch logs the name and leaves p at 0.
        try{
            p = name.lastIndexOf("Value");
        }catch(Exception ex1){
            Debug.println("NAME: " + name);
            p = 0;
        }
        if(p > 0){
            String s = name.substring(p + 5);
            try{
                ret = Integer.parseInt(s);
            }catch(NumberFormatException ex){
                ex.printStackTrace();
            }
        }
        return ret;
        
    }
    
    /**
     * List all channels of this device sorted by name
     */
    public ArrayList<FC4Channel> fc4Channels() throws Exception{
        // The factory returns channels in database order, so the sorting happens here.
        ArrayList<FC4Channel> list = factory.fc4Channels(this);
        sortByName(list);
        return list;
    }
    
    public static synchronized void sortByName(ArrayList<FC4Channel> list) {
        Comparator<FC4Channel> myComparator = new Comparator<FC4Channel>() {
            /**
             * Sortieren der Suchergebnisse
             */
            public int compare(FC4Channel o1, FC4Channel o2) {
                int result = 0;
                // If both names contain a dot after position 0, they are compared by the text up
                // to the character before the first dot, e.g. "ab.x" by "a", and on a tie by the
                // full name; otherwise by the full name alone.
                int p1 = o1.getName().indexOf(".");
                int p2 = o2.getName().indexOf(".");
                if(p1 > 0 && p2 > 0){
                    String s1 = o1.getName().substring(0,p1 - 1);
                    String s2 = o2.getName().substring(0,p2 - 1);
                    result = s1.compareTo(s2);
                    if(result == 0){
                        result = o1.getName().compareTo(o2.getName());
                    }
                }else{
                    result = o1.getName().compareTo(o2.getName());
                }    
                return result;
            }
        };
        Collections.sort(list, myComparator);
    }
    
    public String getTableName() {
        return tableName;
    }
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
