/*
 * Builds one table per selected measuring point and writes the tables as HTML, CSV or Excel.
 * generateTables must run first: it fills tableList with a row per time value, adding min and max
 * columns when the report period is longer than the point's own period. execute then writes all
 * tables into one file through writeAll when the report asks for a single file, or one file per
 * table through executeDir when a folder is set. Both paths pass the written files to
 * checkWriteMail, while writeAllPrint renders the tables as HTML to a supplied writer.
 */
package frontoffice.Database.Reporting.Measure;

import frontoffice.Database.DBObject;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

public class ReportMeasurePos extends BasicReport
{
 File dir = null;
 String dateFormat ="dd.MM.yyyy HH:mm:ss";
 String fileDateFormat ="ddMMyyyyHHmmss";
 
 boolean showSum = false;
 boolean showFromTill = false;

 public ReportMeasurePos(Report report) throws Exception
 {
  super(report);
  showSum = report.getParaBoolean("SHOW_SUM");
  showFromTill = report.getParaBoolean("SHOW_FROM_TILL");
  // month, week or day period in seconds
  if((report.getPeriod()==2592000)||(report.getPeriod()==604800)||(report.getPeriod()==86400))
   dateFormat ="dd.MM.yyyy";
  // Unlike ReportMSCONS, a missing folder already fails in the constructor.
  if((report.getDirName()!=null)&&(report.getDirName().length()>0))
  {
   dir = new File(report.getDirName());
   if(!dir.exists()) 
    throw new Exception("Folder: "+report.getDirName()+" not exists");
  }
 }

 public void execute()
 {
  generateTables();
  // With neither one-file mode nor a folder, tables are built but nothing is written.
  if(report.oneFile())
	writeAll();
  else if(dir != null)
	executeDir();
 }

 public void writeAllPrint(Writer fw)
 {
  generateTables();
  writeAllHTML(fw);	 
 }


 public void writeAll()
 {
  // file stays null for any other file type, so checkWriteMail then gets an empty list.
  File file = null;
  // file types: 0 = HTML, 1 = CSV, 2 = Excel
  if(report.getFileType()==Report.FILETYPE_HTML)
  {
   file = new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".html");
   try
   {
    OutputStreamWriter fw = Toolbox.getFileWriter(file);
    writeAllHTML(fw);
   }
   catch(Exception e)
   {
    e.printStackTrace();	   
   }
  }
  else if(report.getFileType()==Report.FILETYPE_EXCEL)
  {
   file = new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".xls");
   writeAllExcel(file);
  }
  else if(report.getFileType()==Report.FILETYPE_CSV)
  {
   file = new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".csv");
   writeAllCSV(file);
  }
  try
  {
   ArrayList<File> fileList = new ArrayList<File>();	 
   if(file!=null) fileList.add(file);
   checkWriteMail(report, fileList);
  }
  catch(Exception e)
  {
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
   MyTable table = null;
   setMax(tableList.size());
   for(Iterator<MyTable> it = tableList.iterator(); it.hasNext();)
   {
	pos++;
	reportProgress(pos);	   
    table = it.next();
    // Any type other than Excel or CSV, HTML included, produces an .html file per table named from
    // the table's file name.
    if(report.getFileType()==Report.FILETYPE_EXCEL)
    {
     file = new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(table.getNameForFile(), fileDateFormat)+".xls");
     createFileEXCEL(file, table);
    }
    else if(report.getFileType()==Report.FILETYPE_CSV)
    {
     file = new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(table.getNameForFile(), fileDateFormat)+".csv");
     createFileCSV(file, table);
    }
    else
    {
     file = new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(table.getNameForFile(), fileDateFormat)+".html");
     createFileHTML(file, table);
    }
    if(file!=null) fileList.add(file);
   }
   // objectList here is inherited and was set by generateTables.
   checkWriteMail(report, objectList, fileList);
  }
  catch(Exception ex)
  {
   ex.printStackTrace();	  
  }
 }

 public void generateTables()
 {
  try
  {
   MeasurePos measurePos = null;
   // Entries are cast to MeasurePos below, so every selected object must be one.
   objectList = report.userObjects();
   setMax(objectList.size());
   Iterator<DBObject> it = objectList.iterator();
   int pos = 0;
   MyTable table = null;
   while(it.hasNext())
   {
	pos++;
	reportProgress(pos);	   
	measurePos = (MeasurePos)it.next();
	table = new MyTable();
	table.setShowSum(showSum);
	table.setShowFromTill(showFromTill);
	// The table joins tableList before it is filled, so a failure part way leaves a partly filled
	// table in the list.
	tableList.add(table);
    table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
    table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
    table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));
	table.setNameObject(measurePos.getName());
	table.setTitle("Report für die Messstelle: "+measurePos.getName());
	// A report period longer than the point's own period means aggregated values, so Min and Max
	// columns follow the value column. For example, 3600 against 900 gives four columns: time,
	// value, min and max. In this branch a sum label needs both showSum and a point that can be
	// summed.
	if(report.getPeriod()>measurePos.getPeriod())
	{
	  if(showSum&&measurePos.canSum())
        table.addHeader("Zeit", "Summe:");
      else
        table.addHeader("Zeit", "");
	  if(measurePos.canSum())
	  {
        table.addHeaderSum("Wert ["+measurePos.getUnit()+"]");
        table.addHeader("Min. ["+measurePos.getUnit()+"]", "");
        table.addHeader("Max. ["+measurePos.getUnit()+"]", "");
	  }
	  else
	  {
        table.addHeader("Wert ["+measurePos.getUnit()+"]", "");
        table.addHeader("Min. ["+measurePos.getUnit()+"]", "");
        table.addHeader("Max. ["+measurePos.getUnit()+"]", "");	
	  }
	}
	else
	{
	  if(showSum) 
		table.addHeader("Zeit", "Summe:");
	  else
		table.addHeader("Zeit", "");
	  if(measurePos.canSum())
        table.addHeaderSum("Wert ["+measurePos.getUnit()+"]");
	  else
        table.addHeader("Wert ["+measurePos.getUnit()+"]", "");
	}
	// Row width comes from the header count, two or four here.
	int rowSize = table.getHeaderSize();
	MyRow myRow = null;
	int index = 0;
	ArrayList<TimeValue> list = measurePos.timeValues(report.getPeriod(), report.getFromTime(), report.getTillTime(), getStartHour());
	for(TimeValue t:list)
	{
	 index = 0;
	 // Rows are requested by the value's time with the full header width.
	 myRow = table.getRow(t.getTime(), rowSize);
	 myRow.setDate(index, t.getTime());
	 index++;
	 // Column 0 holds the time, 1 the value, 2 the minimum and 3 the maximum; min and max are
	 // filled only under the same period test that added their headers.
	 myRow.setValue(index, t.getValue());
	 if(report.getPeriod()>measurePos.getPeriod())
	 {
	  index++;
	  myRow.setValue(index, t.getMinValue());
	  index++;
	  myRow.setValue(index, t.getMaxValue());	 
	 }	  
	}
   }
  }
  catch(Exception ex)
  {
   // The error is recorded on the report, and the tables built so far are kept.
   addError(this, ex);
   ex.printStackTrace();	  
  }
 }
}
