/*
 * Builds a data-volume statistics report. It produces one table listing every device of every
 * device location, with its first and last timestamps, a weighted record count, a size estimate
 * and per-day averages, plus a totals row. generateTables fills the inherited objectList and
 * tableList and must run before any writer. execute then writes either one HTML, Excel or CSV file
 * for everything or one file per table. Both paths hand the produced files to checkWriteMail.
 */
package frontoffice.Database.Reporting.DataStat;

import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ReportDataStat extends BasicReport  {
  /**
   * Output directory taken from the report; execute writes per-table files only when it is set,
   * and the constructor always sets it.
   */
  File dir  = null;
  String dateFormat = "dd.MM.yyyy HH:mm";
  /**
   * Timestamp pattern passed to getFileName, down to the second.
   */
  String fileDateFormat = "ddMMyyyyHHmmss";
  WritableWorkbook workbook = null;
  WritableSheet sheet = null;
  /**
   * Read from SHOW_SUM, but generateTables always switches the table's own sum off and writes its
   * totals row itself.
   */
  boolean showSum = false;                       	
  boolean showFromTill = false;                       	
  public ReportDataStat(Report report) throws Exception {
    super(report);
    this.showSum = report.getParaBoolean("SHOW_SUM");
    this.showFromTill = report.getParaBoolean("SHOW_FROM_TILL");
    // month, week or day period in seconds
    if (report.getPeriod() == 2592000 ||
        report.getPeriod() == 604800 ||
        report.getPeriod() == 86400
        ) {
      dateFormat = "dd.MM.yyyy";
    }
    checkDir(report);
    dir = new File(report.getDirName());
  }

  /**
   * generateTables appends a new table to tableList on each call, so execute and writeAllPrint on
   * the same instance each add one table. The report's one-file setting chooses between writeAll
   * and executeDir.
   */
  public void execute() {
    generateTables();
    if (report.oneFile()) {
      writeAll();
    }
    else {
      if (dir!=null) {
        executeDir();
      }
    }
  }

  /**
   * Renders the generated tables as HTML into the caller's writer, whatever file type the report
   * is set to.
   */
  public void writeAllPrint(Writer fw) {
    generateTables();
    writeAllHTML(fw);
  }


  /**
   * Builds one path in the report directory from getFileName plus the type's extension and writes
   * all tables there. If the file type matches none of the three constants, nothing is written,
   * file stays null and checkWriteMail receives an empty list.
   */
  public void writeAll() {
    File file = null;
    // file types: 0 = HTML, 2 = Excel, 1 = CSV
    if (report.getFileType() == Report.FILETYPE_HTML) {
      file = new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".html");
      try {
        OutputStreamWriter fw = Toolbox.getFileWriter(file);
        // A failure here is only printed, and the file is still added to the list below.
        writeAllHTML(fw);

      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    else if (report.getFileType() == Report.FILETYPE_EXCEL) {
      file = new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".xls");
      writeAllExcel(file);
    }
    else if (report.getFileType() == Report.FILETYPE_CSV) {
      file = new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".csv");
      writeAllCSV(file);
    }
    try {
      ArrayList<File> fileList = new ArrayList<File>();
      if (file!=null) {
        fileList.add(file);
      }
      checkWriteMail(report,fileList);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Writes each table to its own file named from getNameForFile and reports progress per table.
   * Any type other than Excel or CSV falls back to HTML. Unlike writeAll, it passes objectList to
   * checkWriteMail along with the files. An exception ends the loop and skips the mail step.
   */
  public void executeDir() {
    File file = null;
    ArrayList<File> fileList = new ArrayList<File>();
    MyTable table;
    try {
      int pos = 0;
      setMax(tableList.size());
      for (Iterator<MyTable> i = tableList.iterator(); i.hasNext(); ) {
        pos++;
        reportProgress(pos);
        table = i.next();
        if (report.getFileType() == Report.FILETYPE_EXCEL) {
          file = new File(report.getDirName()+System.getProperty("file.separator")+
                          report.getFileName(table.getNameForFile()
                ,fileDateFormat) + ".xls");
          createFileEXCEL(file,table);
        }
        else if (report.getFileType() == Report.FILETYPE_CSV) {
          file = new File(report.getDirName()+System.getProperty("file.separator")+
                          report.getFileName(table.getNameForFile()
                ,fileDateFormat) + ".csv");
          createFileCSV(file,table);
        }
        else {
          file = new File(report.getDirName()+System.getProperty("file.separator")+
                          report.getFileName(table.getNameForFile()
              ,fileDateFormat) + ".html");
          createFileHTML(file,table);
         }
         if (file!=null) {
           fileList.add(file);
         }
      }
      checkWriteMail(report,objectList,fileList);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Sorts by count, largest first: a positive difference returns -1, so o1 goes ahead. Only the
   * sign of the long difference is used, so it is never cast to int. Equal counts keep their order
   * because Collections.sort is stable. For example, counts 5, 200, 0 become 200, 5, 0. The method
   * synchronizes on the class.
   */
  static public synchronized void sortByCount(ArrayList<DataStatObject> list) {
    Comparator<DataStatObject> myComparator = new Comparator<DataStatObject>() {
      public int compare(DataStatObject o1, DataStatObject o2) {
       int result = 0;
       long l = o1.getCount() - o2.getCount();
       if (l > 0) {
         result = -1;
       }
       else if (l < 0) {
         result = 1;
       }
       return result;
     }
    };
    Collections.sort(list, myComparator);
  }



  /**
   * Replaces objectList with all devices of all device locations. It then builds one table with a
   * row per device, in descending count order, followed by a totals row.
   */
  public void generateTables() {
    try {
      Iterator<DBObject> it = null;
      Device device = null;
      DeviceLocation dl;
      Device d;
      objectList = new DBObjectList<DBObject>();
      for (Iterator e = report.getDBFactory().allDeviceLocations().iterator(); e.hasNext(); ) {
        dl = (DeviceLocation) (e.next());
        for (Iterator e2 = dl.devices().iterator(); e2.hasNext(); ) {
          d = (Device) (e2.next());
          objectList.add(d);
        }
      }
      // Progress runs once per device.
      setMax(objectList.size());
      it = objectList.iterator();
      int pos = 0;
      MyTable table = null;
      table = new MyTable();
      table.setShowSum(false);
      table.setNameForFile(report.getName());
      table.setNameObject("gerätedaten");
      table.setShowFromTill(showFromTill);
      // The table is registered before it is filled, so an exception later leaves a partly filled
      // table in tableList.
      tableList.add(table);
      table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
      // From/till use a fixed pattern with time of day, independent of the dateFormat field.
      table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
      table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));
      table.setTitle("Datenstatistik ");
      table.addHeader("Messort", "", 16);
      table.addHeader("Gerät", "", 16);
      table.addHeader("Begin", "", 16);
      table.addHeader("Ende", "", 16);
      table.addHeader("Anzahl", "", 10);
      table.addHeader("MByte", "", 10);
      table.addHeader("Anzahl Tag", "", 10);
      table.addHeader("MByte Tag", "", 10);
      int index = 0;
      int rowSize = table.getHeaderSize();
      MyRow myRow = null;
      long first = 0;
      long last = 0;
      long countDataSet = 0;
      ArrayList<DataStatObject> myList = new ArrayList<DataStatObject>();
      DataStatObject o = null;
      while (it.hasNext()) {
        pos++;
        reportProgress(pos);
        device = (Device) it.next();
        first = device.getFirstTimeStamp();
        last= device.getLastTimeStamp();
        // Counting spans the device's own first-to-last range widened by 1000 on each side, so the
        // boundary records fall inside either way. The report's from/till times do not limit it.
        countDataSet = DataSet.getCount(device, first-1000L, last+1000L);
        // The count is datasets times channels plus one. For example, 50 datasets on a device with
        // 3 channels give 50 × 4 = 200.
        o = new DataStatObject(device.getDeviceLocation().getName(),
                               device.getName(),
                               first,
                               last,
                               countDataSet * (device.channels().size()+1));
        myList.add(o);
      }
      sortByCount(myList);
      long ges = 0;
      double menge = 0;
      double mengeGes = 0;
      double countDayGes = 0;
      double countDayAVG = 0;
      double mengeDayAVG = 0;
      double mengeDayAVGGes = 0;
      int countWithData = 0;
      pos = 0;
      for (DataStatObject mo: myList) {
          index = 0;
          // pos restarts at 0, so device rows take indexes 0 to size-1 in sorted order.
          myRow = table.getRow(pos++, rowSize);
          myRow.setValue(index,mo.getLocation());
          index++;
          myRow.setValue(index,mo.getName());
          index++;
          myRow.setDate(index,mo.getFrom());
          index++;
          myRow.setDate(index,mo.getTill());
          index++;
          myRow.setValue(index,mo.getCount());
          ges += mo.getCount();
          // Only devices with data count toward the divisor of the averages in the totals row.
          if (mo.getCount()>0) {
            countWithData++;
          }
          index++;
          // The size estimate divides the count by 10000, so 200 gives 0.02 in the MByte column.
          menge = mo.getCount()/10000.0;
          mengeGes += menge;
          myRow.setValue(index,FOFormat.formatNumber(menge,3));
          index++;
          countDayAVG = mo.getCountDayAVG();
          countDayGes += countDayAVG;
          myRow.setValue(index,FOFormat.formatNumber(countDayAVG,3));
          index++;
          mengeDayAVG = mo.getMengeDayAVG();
          mengeDayAVGGes += mengeDayAVG;
          myRow.setValue(index,FOFormat.formatNumber(mengeDayAVG,3));
      }
      // After the loop pos equals the number of devices, so the totals row goes to index size+1
      // rather than size.
      myRow = table.getRow(pos+1, rowSize);
      myRow.setValue(0,"");
      myRow.setValue(1,"");
      myRow.setValue(2,"");
      myRow.setValue(3,"");
      myRow.setValue(4,ges);
      // Total MByte is shown without decimals.
      myRow.setValue(5,FOFormat.formatNumber(mengeGes,0));
      // Day averages are summed over all devices but divided only by those with data. For example,
      // averages 4 and 2 over two devices with data give Ø 3. If no device has data the divisor is
      // 0, and because the sum is a double the result is NaN or Infinity instead of an exception.
      myRow.setValue(6,"Ø "+FOFormat.formatNumber(countDayGes/countWithData,3));
      myRow.setValue(7,"Ø "+FOFormat.formatNumber(mengeDayAVGGes/countWithData,3));
    }
    catch (Exception ex) {
     ex.printStackTrace();
    }
  }


}
