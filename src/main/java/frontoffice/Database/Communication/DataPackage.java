/*
 * Collects timestamped rows of channel readings for one device, together with per-channel scale
 * factors and offsets. Rows come from getOrCreateRow or createRow. Each stamps a new row with the
 * package's current period and device id and widens the minTime..maxTime range.
 */
package frontoffice.Database.Communication;

import java.util.ArrayList;
import java.util.HashMap;

public class DataPackage implements java.io.Serializable
{
  long deviceID=0;
  String deviceName=null;
  /**
   * Copied into each row at creation, so calling setPeriod later does not change rows that already
   * exist.
   */
  int period =900;

  ArrayList<DataPackageRow> rowList = null;
  static final long serialVersionUID = -4940413969008817350L;

  HashMap <Integer,Double> factorMap = new HashMap<Integer,Double>();
  HashMap <Integer,Double> offsetMap = new HashMap<Integer,Double>();

  /**
   * 0 means no row yet. For example, adding rows at 5000 and then 3000 leaves minTime 3000 and
   * maxTime 5000.
   */
  long minTime=0;
  long maxTime=0;

  public static synchronized DataPackage create(frontoffice.Database.Communication.Device device ) {
    DataPackage dataPackage = new DataPackage(device.getid(), device.getName());
    return dataPackage;
  }

  public DataPackage (long deviceID, String deviceName)
  {
    this.deviceID = deviceID;
    this.deviceName = deviceName;
    rowList = new ArrayList<DataPackageRow>();
  }

  public DataPackageRow getOrCreateRow(long time)
  {
    DataPackageRow dataPackageRow = null;
    // Linear scan for an exact millisecond match, so each call costs time proportional to the
    // number of rows.
    for (DataPackageRow r:rowList)
    {
      if (r.getTimeStamp() == time)
      {
        dataPackageRow = r;
        break;
      }
    }
    if (dataPackageRow == null)
    {
      dataPackageRow = new DataPackageRow(this);
      dataPackageRow.setTimeStamp(time);
      dataPackageRow.setPeriod(period);
      dataPackageRow.setDeviceID(deviceID);
      rowList.add(dataPackageRow);
      if (minTime == 0 || time < minTime)
        minTime = time;
      if (maxTime == 0 || time > maxTime)
        maxTime = time;
    }
    return dataPackageRow;
  }

  public DataPackageRow createRow(long time)
  {
    // Appends without checking for an existing row, so two calls with the same time give two rows.
    DataPackageRow dataPackageRow = new DataPackageRow(this);
    dataPackageRow.setTimeStamp(time);
    dataPackageRow.setPeriod(period);
    dataPackageRow.setDeviceID(deviceID);
    rowList.add(dataPackageRow);
    if (minTime == 0 || time < minTime)
      minTime = time;
    if (maxTime == 0 || time > maxTime)
      maxTime = time;
    return dataPackageRow;
  }

  public String getDeviceName()
  {
    return deviceName;
  }

  public void setPeriod(int period) {
    this.period = period;
  }

  public void setFactor(int channelNr, double factor) {
    factorMap.put(channelNr, factor);
  }

  public double getFactor(int channelNr) {
    Double ret = factorMap.get(channelNr);
    // A stored factor of 0 counts as unset: after setFactor(3, 0.0), getFactor(3) returns 1.0.
    if (ret == null || ret == 0.0)
      ret = 1.0;
    return ret;
  }

  public void setOffset(int channelNr, double offset) {
    offsetMap.put(channelNr, offset);
  }

  public double getOffset(int channelNr) {
    Double ret = offsetMap.get(channelNr);
    if (ret == null)
      ret = 0.0;
    return ret;
  }

  public ArrayList<DataPackageRow> rows()
  {
    // Returns the live list, so changes by callers affect this package, though not minTime or
    // maxTime.
    return rowList;
  }

  public long getDeviceID() {
    return deviceID;
  }

  public void setDeviceID(long deviceID) {
    this.deviceID = deviceID;
  }

  public long getMinTime() {
    return minTime;
  }

  public void setMinTime(long minTime) {
    this.minTime = minTime;
  }

  public long getMaxTime() {
    return maxTime;
  }

  public void setMaxTime(long maxTime) {
    this.maxTime = maxTime;
  }
}
