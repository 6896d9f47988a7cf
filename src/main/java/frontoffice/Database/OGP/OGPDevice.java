/*
 * Represents a device known only by name and the factory that reads it. The device number is
 * parsed from the digits after the last "Value" in the name, and its channels are fetched through
 * the factory and then ordered by channel number.
 */
package frontoffice.Database.OGP;

import frontoffice.Database.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OGPDevice {
  OGPFactory factory=null;
  String name=null;
  public OGPDevice(OGPFactory factory,String name) {
    this.factory=factory;
    this.name=name;
  }
  public String getName() {
    return name;
  }
  public String toString() {
    return name;
  }
  public OGPFactory getFactory() {
    return factory;
  }
  public int getDeviceNr() {
    int ret=0;
    int p=0;
    // A null name makes lastIndexOf throw; that is logged and treated like a name without "Value".
    try {
       p=name.lastIndexOf("Value");
    }
    catch (Exception ex1) {
      Debug.println("NAME: "+name);
      p=0;
    }
    if (p>0) {
      // Skips the five letters of "Value", e.g. "PlantValue7" gives "7". If the name starts with
      // "Value" or lacks it, p is not above 0 and the result is 0.
      String s=name.substring(p+5);
      try {
        ret=Integer.parseInt(s);
      } catch (NumberFormatException ex) {
        ex.printStackTrace();
      }
    }
    return ret;
  }
  public ArrayList<OGPChannel> ogpChannels() throws Exception {
    ArrayList<OGPChannel> list= factory.ogpChannels(this);
    sortByTime(list);
    return list;

  }
  /**
   * Despite the name, orders ascending by getChannelNr, so channels whose number parses to 0 come
   * first; being static synchronized, concurrent calls are serialized on the class.
   */
  public static synchronized void sortByTime(ArrayList<OGPChannel> list) {
    Comparator<OGPChannel> myComparator = new Comparator<OGPChannel>() {
      public int compare(OGPChannel o1, OGPChannel o2) {
        int result = 0;
        // compare ogpChannels
      result=o1.getChannelNr()-o2.getChannelNr();
      return result;
      }
    };
    Collections.sort(list, myComparator);
  }
}
