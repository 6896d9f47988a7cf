/*
 * Holds one stored reading of a channel: row id, timestamp in epoch milliseconds, numeric value
 * and entry type, all fixed at construction.
 */
package frontoffice.Database.OGP;

import java.util.Date;

public class OGPData {
  OGPChannel ogpChannel=null;
  long timeStamp=0;
  int entryType=0;
  long id=0;
  double value=0;
  public OGPData(OGPChannel ogpChannel,long id,long timeStamp,double value,int entryType) {
    this.timeStamp=timeStamp;
    this.value=value;
    this.entryType=entryType;
    this.ogpChannel=ogpChannel;
    this.id=id;
  }
  public OGPChannel getOGPChannel() {
    return ogpChannel;
  }
  public long getTimeStamp() {
    return timeStamp;
  }
  public double getValue() {
    return value;
  }
  public int getEntryType() {
    return entryType;
  }
  public long getID() {
    return id;
  }
  public String toString() {
    // Formats the timestamp through Date.toString, so the text is in the JVM's default time zone.
    return (new Date(timeStamp)+" : "+value);
  }
}
