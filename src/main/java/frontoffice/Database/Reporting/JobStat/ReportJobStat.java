/*
 * Builds the job report as one table and writes it as HTML, Excel or CSV into the report's folder,
 * then hands that file to the mail check. generateTables picks one of two table builders from the
 * ONLY_DEVICE_LIST parameter: a per-job table with connect time and byte totals, or a per-device
 * table of last timestamps. Both builders add their table to the inherited tableList, set the
 * progress maximum to the row count and report progress once per row, so generateTables has to run
 * before any write method. Errors while building are recorded with addError, and the table keeps
 * the rows filled so far.
 */
package frontoffice.Database.Reporting.JobStat;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Service.ImportJob;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Toolbox;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class ReportJobStat extends BasicReport
{
  public static final String ONLY_DEVICE_LIST="ONLY_DEVICE_LIST";
  File dir=null;
  String dateFormat="dd.MM.yyyy HH:mm";
  String fileDateFormat="ddMMyyyyHHmmss";
  boolean onlyDeviceList=false;
  
  /**
   * Throws when the report names a folder that does not exist. A null or empty folder name skips
   * the check and leaves dir null.
   */
  public ReportJobStat(Report report)throws Exception
  {
    super(report);
    this.report=report;
    
    // For these three period values dateFormat is switched to a date without time of day.
    if(report.getPeriod()==2592000 || report.getPeriod()==604800 || 
            report.getPeriod()==86400)
    {
      dateFormat="dd.MM.yyyy";
    }
    
    onlyDeviceList=this.report.getParaBoolean(ONLY_DEVICE_LIST);
    if(report.getDirName()!=null && report.getDirName().length()>0)
    {
      dir=new File(report.getDirName());
      if(!dir.exists())
        throw new Exception("Folder: "+report.getDirName()+" not exists");
    }
  }
  
  /**
   * Writes to a file in the report folder; writeAllPrint is the variant that renders HTML to a
   * writer the caller supplies.
   */
  public void execute()
  { 
    generateTables();
    writeAll();
  } 
  
  public void writeAllPrint( Writer fw )
  {
     generateTables();
     writeAllHTML( fw );
  }  

  /**
   * The path is the report's folder, the platform file separator, and the report's file name built
   * with fileDateFormat, plus an extension matching the file type. For any other file type no file
   * is written and checkWriteMail gets an empty list. A failed HTML write is printed, and the mail
   * step still runs.
   */
  public void writeAll()
  {
    File file=null;

    if(report.getFileType()==Report.FILETYPE_HTML)
    {
      file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".html");
      try
      {
        OutputStreamWriter fw = Toolbox.getFileWriter( file);
        writeAllHTML( fw );
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }      
    else if(report.getFileType()==Report.FILETYPE_EXCEL)  
    {
      file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".xls");
      writeAllExcel(file);
    }
    else if(report.getFileType()==Report.FILETYPE_CSV)
    {
      file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".csv");
      writeAllCSV(file);
    }
    try
    {
      ArrayList<File> fileList=new ArrayList<File>();
      if(file!=null)
        fileList.add(file);
      checkWriteMail(report, fileList);
      
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
     
  public void generateTables()
  {
    if(onlyDeviceList)
      generateTablesListAll();
    else
      generateTablesJob();
  }

  public static synchronized void sortByName(ArrayList<MyJob> list)
  {
    Comparator<MyJob> myComparator = new Comparator<MyJob>() 
    {
      public int compare(MyJob o1, MyJob o2) {
        int result=0;
        if(o1.getName()!=null)
          result=o1.getName().compareTo(o2.getName());
        return result;
      }
    };
    Collections.sort(list, myComparator);
  }
 
  public void generateTablesJob()
  {
    try
    { 
      DBObjectList<Job> jobList=Job.getAll(report.getDBFactory(), 0, true);
      ArrayList<MyJob> myJobList=new ArrayList<MyJob>();
      for (Job j:jobList)
      {
        //one entry for each job
        myJobList.add(new MyJob(report,  j));
      }
      
      DBObjectList<ImportJob> importJobList=ImportJob.getAll(report.getDBFactory());
      String sourceHost=null;
        
      // Import jobs whose job is missing or inactive add nothing. Each active type-5 import job
      // re-queries and adds a row for every device of the two MBCONFIG types. Other active import
      // jobs with a source host longer than one character add a row for each device of that host.
      for(ImportJob j:importJobList)
      {
        //add device from import
        if(j.getJob()!=null && j.getJob().isActive() && j.getType()==5)
        {
          DBObjectList<Device> listDev=Device.getAllByType(report.getDBFactory(), Device.TYPE_MBCONFIG_MBUS);
                  
          for (Device d :listDev)
            myJobList.add(new MyJob(report, j, d));
          listDev=Device.getAllByType(report.getDBFactory(), Device.TYPE_MBCONFIG_JANITZA);
          for (Device d :listDev)
          {
            myJobList.add(new MyJob(report, j, d));   
          }
        }
        else if(j.getJob()!=null && j.getJob().isActive() && j.getSourceHost()!=null && j.getSourceHost().length()>1)
        {
          sourceHost=j.getSourceHost();
          DBObjectList<Device> list=Device.getAllBySourceHost(report.getDBFactory(), sourceHost);
          for (Device d : list)
          {
            myJobList.add(new MyJob(report, j, d));
          }
        }
      } 
      long time=0;
      long sumTime=0;
      long byteCount=0;
      long sumByteCount=0;
      long last=0;
      setMax(myJobList.size());
        
      // Rows are ordered ascending by last device timestamp in whole seconds, so jobs without a
      // device, whose value is 0, come first.
      sortByMyJobTimestamp(myJobList);
      int pos=0;  
        
      MyTable table=null;
    
      //Table
      table=new MyTable();
      table.setShowFromTill(true);
      tableList.add(table);
      table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
      table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
      table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));
      table.setNameObject("Job");
      table.setTitle("Job Report");
     
      // The order of these headers fixes the column indexes used by setValue and setResult below:
      // column 3 is time and column 5 is bytes.
      table.addHeader("Job");  
      table.addHeader("Intervall");  
      table.addHeader("Port", "Summe:");
      table.addHeader("Zeit [hh:mm:ss]");
      table.addHeader("Letzte Ausführung", "");
      table.addHeader("Datenmenge [Bytes]", "");
      table.addHeader("Letzer Datensatz", "");
      for (MyJob job:myJobList)
      {
          // pos starts at 1 for the first row and doubles as the progress value, ending equal to
          // the maximum given to setMax.
          pos++;  
          reportProgress(pos);
          int rowSize=table.getHeaderSize();
          MyRow myRow=null;
          myRow=table.getRow( pos, rowSize);
          myRow.setValue(0, job.getName());
          myRow.setValue(1, job.getPeriod());
          myRow.setValue(2, job.getPortName());
          time=job.getTime();
          
          sumTime+=time;
          myRow.setValue(3, getTime(time));
          myRow.setValue(4, Toolbox.getTimeString(job.getLastTime()));
          byteCount=job.getTransferredBytes();
          myRow.setValue(5, byteCount);
          sumByteCount+=byteCount;
          myRow.setValue(6, job.getLastTimeStamp());
      } 
      // The summed time goes through getTime, so a total above 24 hours still shows its full hour
      // count.
      table.setResult(3, getTime(sumTime));
      table.setResult(5, sumByteCount+"");
    }
    catch(Exception ex)
    {
      addError(this, ex.getMessage());  
      ex.printStackTrace();
    }
  }  
  
  
  public void generateTablesListAll()
  {
    try
    { 
      // Devices with status 0 are added first, then the devices of active import jobs; a device
      // returned by both queries gets two rows.
      ArrayList<MyDevice> deviceList=new ArrayList<MyDevice>();
      DBObjectList<Device> listDev= Device.getAllByStatus(report.getDBFactory(), 0);
              
      for (Device d :listDev)
        deviceList.add(new MyDevice(d));
      
      //add devices from import jobs
      listDev=this.devicesFromImportJob();
      for (Device d :listDev)
        deviceList.add(new MyDevice(d));
      
      sortByLastTimestamp(deviceList);     

      long last=0;
      setMax(deviceList.size());
        
      int pos=0;  
      MyTable table=null;
    
      //Table
      table=new MyTable();
      table.setShowFromTill(true);
      tableList.add(table);
      table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
      table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
      table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));
      table.setNameObject("Job");
      table.setTitle("Job Report Geräte");
     
      table.addHeader("Gerät");  
      table.addHeader("Intervall");  
      table.addHeader("Port", "Summe:");
      table.addHeader("Letzer Datensatz", "");
      for (MyDevice device:deviceList)
      {
        pos++;  
        reportProgress(pos);
        int rowSize=table.getHeaderSize();
        MyRow myRow=null;
        myRow=table.getRow( pos, rowSize);
        myRow.setValue(0,device.getName());
        myRow.setValue(1, device.getPeriod());
        myRow.setValue(2, device.getPortName());
        
        //last timestamp  
        last=device.getLastTimeStamp();
        
        // Uses the same 360000 threshold as MyJob.init; timestamps at or below it leave the cell
        // empty.
        if(last>360000L)
          myRow.setValue(3, Toolbox.getTimeString(last));
        else
          myRow.setValue(3, "");
      } 
    }
    catch(Exception ex)
    {
      addError(this, ex.getMessage());  
      ex.printStackTrace();
    }
  }  
  
  /**
   * Collects the devices of every active import job whose source host is longer than one
   * character. There is no type-5 branch here, so type-5 import jobs count only through their
   * source host. An exception ends the loop, and the devices gathered so far are returned.
   */
  public DBObjectList<Device> devicesFromImportJob()
  {
    DBObjectList<Device> list=new DBObjectList<Device>();
    String sourceHost=null;
    DBObjectList<ImportJob> importJobList=null;
    try
    {
      importJobList=ImportJob.getAll(report.getDBFactory());
      for(ImportJob j:importJobList)
      {
        Debug.p("job "+j.getName()+" active: "+(j.getJob()!=null && j.getJob().isActive()));
        
        if(j.getJob()!=null && j.getJob().isActive() && 
                j.getSourceHost()!=null && j.getSourceHost().length()>1)
        {
          sourceHost=j.getSourceHost();
          DBObjectList<Device> list2=Device.getAllBySourceHost(report.getDBFactory(), sourceHost);
          for (Device d : list2)
          {
            list.add(d);
            Debug.p("add "+d.getName());
          }
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return list;
  }
//sort by lastTimestamp
  public static synchronized void sortByLastTimestamp(ArrayList<MyDevice> list)
  {
    Comparator<MyDevice> myComparator = new Comparator<MyDevice>() 
    {
      public int compare(MyDevice o1, MyDevice o2) 
      {
        // Compares in whole seconds, ascending. 5000 ms against 3500 ms gives 1, and 3900 against
        // 3500 gives 0. Collections.sort is stable, so entries within the same whole second keep their
        // insertion order.
        return Long.compare(o1.getLastTimeStamp()/1000, o2.getLastTimeStamp()/1000);
      }
    };
    Collections.sort(list, myComparator);
  }
  
  /**
   * Uses the same whole-second ascending order as sortByLastTimestamp, but keyed on
   * MyJob.getLastDeviceTime.
   */
  public static synchronized void sortByMyJobTimestamp(ArrayList<MyJob> list)
  {
    Comparator<MyJob> myComparator = new Comparator<MyJob>() 
    {
      public int compare(MyJob o1, MyJob o2) 
      {
        return Long.compare(o1.getLastDeviceTime()/1000, o2.getLastDeviceTime()/1000);
      }
    };
    Collections.sort(list, myComparator);
  }  
  
  /**
   * Formats a millisecond duration as hh:mm:ss. The hour part is time/3600000, padded to two
   * digits, and minutes and seconds come from a calendar at a base date plus the whole seconds.
   * For example, 3723000 ms gives "01" and ":02:03", which makes 01:02:03.
   */
  public String getTime(long time)
  {
    Calendar c=Toolbox.getCalendar(0, 1, 1);
    // Milliseconds are cut to whole seconds before adding, so 3723999 ms adds 3723 s. The hours
    // are counted from time itself, so 25 hours print as 25:00:00, not 01:00:00.
    c.add(Calendar.SECOND, (int)(time/(long)1000));
    return String.format("%02d", time/3600000L)+Toolbox.getTimeString(":mm:ss", c.getTime());
  }
  
  /**
   * Maps period values to the same labels as MyJob.getPeriod.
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
}
