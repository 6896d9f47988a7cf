/*
 * Describes one measured channel of a device: its catalog id, name, value type and owning device.
 * getChannelNr derives a channel number from the name, first from the text after the last '_' and
 * otherwise from the first digit run that follows an '_'. Data reads are passed to the device's
 * factory, so a channel works only while its device holds a factory.
 */
package frontoffice.Database.OGP;

import frontoffice.Database.Debug;

import java.util.ArrayList;

public class OGPChannel {
  OGPDevice ogpDevice=null;
  String name=null;
  long id=0;
  String valueType=null;
  public OGPChannel(OGPDevice ogpDevice,long id,String name,String valueType) {
    this.name=name;
    this.ogpDevice=ogpDevice;
    this.id=id;
    this.valueType=valueType;
  }
  public OGPDevice getOGPDevice() {
    return ogpDevice;
  }
  public String getName() {
    return name;
  }
  public String getValueType() {
    return valueType;
  }
  public long getID() {
    return id;
  }
  public String toString() {
    return name;
  }
  /**
   * Parses the text after the last '_', e.g. "dev_5" gives 5. If that text is not a number, the
   * fallback parse is tried. A name with no '_', or whose only '_' is at position 0, gives 0.
   */
  public int getChannelNr() {
    int ret=0;
    int p=name.lastIndexOf("_");
    if (p>0) {
      String s=name.substring(p+1);
      try {
        ret=Integer.parseInt(s);
      } catch (NumberFormatException ex) {
        ret=getChannelNrTest();
      }
    }
    return ret;
  }
  /**
   * Starts after the first '_' that is followed by a digit and stops before the last '_' of the
   * remaining text, e.g. "Value1_12_x" gives "12_x", cut to "12", result 12. Any failure is
   * printed and yields 0.
   */
  public int getChannelNrTest() {
    int ret=0;
    try {
      int p=getNrStart(name);
      if (p>0) {
        String s=name.substring(p+1);
        try {
          p=s.lastIndexOf("_");
          if (p>0) {
            s=s.substring(0,p);
          }
          ret=Integer.parseInt(s);
        } catch (NumberFormatException ex) {
          ex.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }
  public ArrayList<OGPData> ogpData(long from,long till) throws Exception {
    return (ogpDevice.getFactory().ogpData(this,from,till));
  }
  public ArrayList<OGPData> ogpData() throws Exception {
    return (ogpDevice.getFactory().ogpData(this));
  }
  /**
   * Gibt die Position des '_' vor der ersten Zahl im String zurück (-1 = keine Nummer gefunden)
   */
  public static int getNrStart(String text) {
    int ret = -1;
    int index = text.indexOf("_");
    while (index > 0) {
      if ( (Character.isDigit(text.charAt(index + 1)))) {
        ret = index;
        index = -1;
      }
      else {
        index = text.indexOf("_", index + 1);
      }
    }
    return ret;
  }
  public static void main(String[] args) {
    // Traces the fallback parse on a sample: getNrStart skips the '_' at 7 (followed by 'n') and
    // returns 12, leaving "123" with no further '_', so it prints 123.
    int ret=0;
    String name="channel_name_123";
    int p=getNrStart(name);
    if (p>0) {
      String s=name.substring(p+1);
      try {
        p=s.lastIndexOf("_");
        if (p>0) {
          s=s.substring(0,p);
        }
        ret=Integer.parseInt(s);
      } catch (NumberFormatException ex) {
        ex.printStackTrace();
      }
    }
    Debug.println("ret:"+ret);
  }
}
