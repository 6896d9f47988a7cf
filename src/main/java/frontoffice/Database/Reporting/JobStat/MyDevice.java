/*
 * Takes the name, interval name and port from a Device when built, and asks it for its last time
 * stamp. The getters return these stored values, so later changes on the Device are not seen.
 */
package frontoffice.Database.Reporting.JobStat;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.Measure.MeasurePos;

/**
 * One report row per device: name, data interval, port and the time stamp of its last data set.
 * A failed lookup is printed and leaves the last time stamp at 0.
 */
public class MyDevice
{
  String name=null;
  String period="";
  String portName="";
  long lastTimeStamp=0;
  Device device=null;

  public MyDevice(Device _device)
  {
    device=_device;
    name=device.getName();
    // interval in seconds as its name, e.g. 900 gives "15 Minuten"
    period=MeasurePos.getPeriodName(device.getPeriod());
    // A null port name keeps the empty default, so getPortName never returns null.
    if (device.getPortName()!=null)
      portName=device.getPortName();
    try
    {
      lastTimeStamp=device.getLastTimeStamp();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public String getName() {
    return name;
  }

  public String getPeriod() {
    return period;
  }

  public String getPortName() {
    return portName;
  }

  public long getLastTimeStamp() {
    return lastTimeStamp;
  }
}
