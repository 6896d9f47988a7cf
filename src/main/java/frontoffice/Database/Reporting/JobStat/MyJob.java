/*
 * Turns one job into one row of the job report. The constructors read the job's name, schedule
 * label, port, and its connect time and transferred bytes for the report's from–till window, then
 * call init to derive the device's last timestamp text. One constructor serves a plain job; the
 * other pairs an import job with one device and names the row after the device, with the import
 * job's name in brackets. Any exception is printed, and fields not yet set keep their defaults.
 */
package frontoffice.Database.Reporting.JobStat;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Service.ImportJob;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Toolbox;

public class MyJob
{
  String name=null;
  String period="";
  String portName=null;
  String lastTimeStamp="";
  long lastTime; //last run time of the job
  long lastDeviceTime; //last timestamp from device export
  long transferredBytes=0;
  long time=0;
  Job job=null;
  Device device=null;
  
  public MyJob(Report report, Job _job)
  {
    try
    { 
      name=_job.getName();
      period=getPeriod(_job);
      device=_job.getDevice();
      // Connect time and byte count are both limited to the report's from and till times, so the
      // same job gives different totals for different report windows.
      time=_job.getConnectTime(report.getFromTime(),report.getTillTime());
      transferredBytes=_job.getTransferredBytes(report.getFromTime(),report.getTillTime());
      lastTime = _job.getLastTime();
      if(device!=null)
        portName=device.getPortName();
      else
        portName="";
      
     init();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public MyJob(Report report, ImportJob job, Device _device)
  {
    try
    { 
      device=_device;
      this.job=job.getJob();
      name=device.getName()+" ["+job.getName()+"]";
      period=getPeriod(this.job);
      time=this.job.getConnectTime(report.getFromTime(),report.getTillTime());
      transferredBytes=this.job.getTransferredBytes(report.getFromTime(),report.getTillTime());
      lastTime = this.job.getLastTime();
      // For type 5 the device's port is tried first and the import job's source host is the
      // fallback; for other types the order is reversed. An empty string counts as missing in both
      // cases.
      if(job.getType()==5)
      {
        //portname from device
        if(device!=null)
          portName=device.getPortName();
        if(portName==null || portName.length()==0)
          portName=job.getSourceHost();
      }
      else
      {
        //preferred use host address to locate right device
        portName=job.getSourceHost();
        if((portName==null || portName.length()==0) && device!=null)
          portName=device.getPortName();
      }
     init();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public void init()
  {
    try
    {
      if(device!=null)
      {
        lastDeviceTime=device.getLastTimeStamp();
        // Device timestamps of 360000 or less leave lastTimeStamp empty. lastDeviceTime stays 0
        // when there is no device, which puts such rows first when ReportJobStat sorts by it.
        if(lastDeviceTime>360000L)
        {
          lastTimeStamp=Toolbox.getTimeString(lastDeviceTime);
        }
        else
        {
          lastTimeStamp="";
        }
      }
      else
        lastTimeStamp="";
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPeriod() {
    return period;
  }

  public String getPortName() {
    return portName;
  }

  public String getLastTimeStamp() {
    return lastTimeStamp;
  }

  public long getLastTime() {
    return lastTime;
  }

  public long getTime() {
    return time;
  }
  
  public long getTransferredBytes() {
    return transferredBytes;
  }

  /**
   * Any period value other than 1 to 5 gives an empty string. For 4 the hour is shown only when
   * positive and the minute is not padded, so hour 2 and minute 5 give "2:5 min", and hour 0 with
   * minute 30 gives "30 min".
   */
  public String getPeriod(Job job)
  {
    String s="";
    int period=job.getPeriod();
    if (period==4)
    {
      if (job.getHour()>0)
        s=job.getHour()+":"+job.getMinute()+" min";
      else
        s=job.getMinute()+" min";
    }
    else if (period==1)
      s="Täglich";
    else if (period==2)
      s="Wöchentlich";
    else if (period==3)
      s="Monatlich";
    else if (period==5)
      s="Quartal";
    return s;
  }

  public long getLastDeviceTime()
  {
    return lastDeviceTime;
  }

  
}
