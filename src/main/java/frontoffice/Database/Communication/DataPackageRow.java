/*
 * Holds one device's channel values for a single timestamp, with a back reference to the owning
 * package. Values are kept once per channel number: a map finds them and a list keeps them in the
 * order they were first added. The addValue overloads fill a given channel, while add fills
 * channels 1, 2, 3 and so on in sequence.
 */
package frontoffice.Database.Communication;

import java.util.ArrayList;
import java.util.HashMap;

public class DataPackageRow implements java.io.Serializable
{
  long deviceID=0;
  long timeStamp=0;
  private int period = 0;
  private int status = 0;
  ArrayList<DataPackageValue> rowList = null;
  static final long serialVersionUID = -4940413969108817350L;
  DataPackage dataPackage = null;
  /**
   * Last channel number used by add, starting at 0.
   */
  int curChannelNr = 0;


  public DataPackageRow(DataPackage dataPackage)
  {
    this.dataPackage = dataPackage;
    rowList = new ArrayList<DataPackageValue>();
  }

  public void setPeriod(int period) {
    this.period = period;
  }

  public int getPeriod()
  {
    return period;
  }

  public ArrayList<DataPackageValue> values()
  {
    return rowList;
  }

  public long getDeviceID() {
    return deviceID;
  }

  public void setDeviceID(long deviceID) {
    this.deviceID = deviceID;
  }

  public long getTimeStamp()
  {
    return timeStamp;
  }

  public void setTimeStamp(long timeStamp)
  {
    this.timeStamp = timeStamp;
  }

  /**
   * Rounds to the nearest whole minute, with halves rounding up. For example, 90,000 ms gives a
   * remainder of 30,000 and becomes 120,000, while 89,999 becomes 60,000. A negative timestamp
   * gives a non-positive remainder and is returned unchanged.
   */
  public long getTimeRoundMin()
  {
    long ret = timeStamp;
    long m = timeStamp % 60000;
    if (m > 0)
    {
      if (m < 30000)
        ret = ret - m;
      else
        ret = ret + 60000 - m;
    }
    return ret;
  }

  public int getStatus()
  {
    return status;
  }

  public void setStatus(int status)
  {
    this.status = status;
  }

  public void addValue(int channelNr, double value)
  {
    DataPackageValue v = getDataPackageValue(channelNr);
    v.setValue(value);
  }

  /**
   * Lookup index over the same values held in rowList; both are updated together in
   * getDataPackageValue.
   */
  HashMap<Integer,DataPackageValue> map = new HashMap<>();

  private DataPackageValue getDataPackageValue(int channelNr)
  {
    // Creates and registers a value on first use of a channel, so later calls for that channel
    // update the same object.
    DataPackageValue v = map.get(channelNr);
    if (v == null)
    {
      v = new DataPackageValue(this);
      v.setChannelNr(channelNr);
      map.put(channelNr,v);
      rowList.add(v);
    }
    return v;
  }

  public void addValue(int channelNr, double value, double correctedValue, int correctedType)
  {
    DataPackageValue v = getDataPackageValue(channelNr);
    v.setValue(value);
    v.setCorrectedValue(correctedValue);
    v.setCorrectedType(correctedType);
  }

  public void addValue(int channelNr, double value, int type, double correctedValue, int correctedType)
  {
    DataPackageValue v = getDataPackageValue(channelNr);
    v.setValue(value);
    v.setType(type);
    v.setCorrectedValue(correctedValue);
    v.setCorrectedType(correctedType);
  }

  /*
  Adds a value for the next channel
   */
  public void add(double value)
  {
    // The counter is independent of addValue: after addValue(2, x), two add calls write channels 1
    // and then 2, overwriting x.
    curChannelNr++;
    DataPackageValue v = getDataPackageValue(curChannelNr);
    v.setValue(value);
  }

  public DataPackage getDataPackage() {
    return dataPackage;
  }

  public void setDataPackage(DataPackage dataPackage) {
    this.dataPackage = dataPackage;
  }
}
