/*
 * Builds an event report: for each monitoring object the report selects, one table listing its
 * monitoring events between the report's from and till times, written as Excel, CSV or HTML.
 * generateTables fills the inherited objectList and tableList first; execute then writes either
 * one combined file through writeAll or one file per table through executeDir, and both paths pass
 * the files to checkWriteMail. Progress counts monitoring objects while building and tables while
 * writing.
 */
package frontoffice.Database.Reporting.Event;

import frontoffice.Database.DBObject;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

public class ReportEvent extends BasicReport
{
 File dir = null;
 String dateFormat = "dd.MM.yyyy HH:mm";
 String fileDateFormat = "ddMMyyyyHHmmss";

 /**
  * Both flags stay false in this class, so every table is built with setShowSum(false) and
  * setShowFromTill(false).
  */
 boolean showSum = false;
 boolean showFromTill = false;

 public ReportEvent(Report report)throws Exception {
	  super(report);
	  // periods of a day, a week or 30 days are shown without time of day
	  if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400)
	   dateFormat = "dd.MM.yyyy";
  // A null or empty directory name leaves dir null, which makes execute skip per-table output
  // entirely.
  if (report.getDirName() != null && report.getDirName().length() > 0)
  {
   dir = new File(report.getDirName());
   if (!dir.exists())
   {
    try {
     // mkdirs reports failure by returning false rather than throwing, so existence is checked
     // again below and turned into an exception that aborts construction.
     dir.mkdirs();
    }
    catch (Exception e) {e.printStackTrace();}
   }
   if(!dir.exists())
    throw new Exception("Folder: "+report.getDirName()+" not exists");
  }

 }

 public void execute(){
  generateTables();
  // With oneFile false and no directory configured, nothing is written and no mail is sent.
  if(report.oneFile()) writeAll();
  else
  {
   if(dir!=null) executeDir();
  }
 }

 @Override
 public void writeAllPrint(Writer fw) {
  // Rebuilds the tables and writes them as HTML into the caller's writer, with no file created and
  // no mail step.
  generateTables();
  writeAllHTML(fw);
 }


 public void writeAll()
 {
  File file = null;
   // Unlike ReportErrorStat, the HTML writer here is a plain FileWriter, which uses the platform's
   // default charset.
   if (report.getFileType() == Report.FILETYPE_EXCEL)
   {

    file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat)+".xls");
    writeAllExcel(file);
   }
   else if (report.getFileType() == Report.FILETYPE_CSV)
   {

    file = new File(report.getDirName() + System.getProperty("file.separator") +
        report.getFileName(fileDateFormat)+".csv");
    writeAllCSV(file);

   }
   else if (report.getFileType() == Report.FILETYPE_HTML)
   {
    file = new File(report.getDirName() + System.getProperty("file.separator") +
        report.getFileName(fileDateFormat)+".html");
    try
    {
     Writer fw = new FileWriter(file);
     writeAllHTML(fw);
    }
    catch (Exception e) {e.printStackTrace();}

   }

  // The mail step runs even when no file type matched, in which case the list is empty.
  try {
   ArrayList<File> fileList = new ArrayList<File>();
   if(file!=null) fileList.add(file);
   checkWriteMail(this.report,fileList);
  } catch (Exception e) {
   e.printStackTrace();
  }
 }

 public void executeDir()
 {
  File file = null;
  ArrayList<File> fileList = new ArrayList<File>();
  try
  {
   int pos = 0;
   // The progress maximum is reset to the table count, which equals the number of monitoring
   // objects because generateTables adds one table per object.
   setMax(tableList.size());
   for(MyTable table : tableList){
   pos++;
   reportProgress(pos);

   // Excel and CSV are matched explicitly; every other file type produces an HTML file.
   if (report.getFileType() == Report.FILETYPE_EXCEL)
   {

    file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(), fileDateFormat)+".xls");
    createFileEXCEL(file,table);

   }
   else if (report.getFileType() == Report.FILETYPE_CSV)
   {

    file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(), fileDateFormat)+".csv");
    createFileCSV(file, table);

   }
   else
   {

    file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(), fileDateFormat)+".html");
    createFileHTML(file, table);

   }
   if(file!=null) fileList.add(file);
  }//for

   checkWriteMail(this.report,this.objectList,fileList);


  }
  catch (Exception ex) {ex.printStackTrace();}
 }




  /**
   * Each selected object is cast to Monitoring; any failure stops the loop, is recorded through
   * addError as well as printed, and leaves the tables built so far in tableList.
   */
  public void generateTables() {
   try
   {

    Monitoring monitoring = null;
    objectList = report.userObjects();
    setMax(objectList.size());
    Iterator<DBObject> it = objectList.iterator();
    int pos = 0;

    MyTable table = null;

    while (it.hasNext())
    {
      pos++;
      reportProgress(pos);
      monitoring = (Monitoring) it.next();
      table = new MyTable();
      table.setShowSum(showSum);
      table.setShowFromTill(showFromTill);
      // The table joins tableList before its rows are added, so an object with no events in the
      // window still yields a table with headers only.
      tableList.add(table);
      table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
      table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
      table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));

      table.setNameObject(monitoring.getName());
      table.setTitle("Report für die Überwachung: " + monitoring.getName());
      table.addHeader("Eingegangen", "");
      table.addHeader("Zeit", "");
      table.addHeader("Gruppe", "");
      table.addHeader("Knoten", "");
      table.addHeader("Bezeichnung", "");
      table.addHeader("Typ", "");
      table.addHeader("Wert", "");
      MyRow myRow = null;
      int index = 0;
      // Fixed at 7 to match the seven headers added above.
      int rowSize = 7;

      Iterator<MonitoringEvent> resultit = monitoring.monitoringEvents(report.getFromTime(), report.getTillTime()).iterator();
      while (resultit.hasNext())
      {
       MonitoringEvent event = resultit.next();
       index = 0;
       // Rows are requested with the event's timestamp as key, not with a counter as in the error
       // statistics.
       myRow = table.getRow(event.getTimeStamp(), rowSize);
       // Postfix increments fill slots 0 to 6 in header order: timestamp, event time, group, node,
       // leaf, text, value.
       myRow.setDate(index++,event.getTimeStamp());
       myRow.setDate(index++,event.getEventTime());
       myRow.setValue(index++,event.getNodeGroup());
       myRow.setValue(index++,event.getNode());
       myRow.setValue(index++,event.getLeaf());
       myRow.setValue(index++,event.getText());
       myRow.setValue(index++,event.getValue());
      }
    }

   }
   catch (Exception ex) {addError(this, ex); ex.printStackTrace();}
  }

}
