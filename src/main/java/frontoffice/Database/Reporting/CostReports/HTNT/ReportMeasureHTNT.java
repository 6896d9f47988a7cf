/*
 * Writes hand-built HTML reports of HT and NT values and prices per measuring point, with no
 * Jasper template involved. For each measuring point it writes a header with its name and net,
 * then, for every contract relation, a table of time rows from htntValues over the report period
 * followed by a row of column sums. When the report asks for one file, the constructor fixes a
 * single HTML path and execute() writes all measuring points into it. Otherwise execute() writes
 * one file per measuring point into the report directory and passes the list to checkWriteMail.
 * writeAll closes the writer it is given.
 */
package frontoffice.Database.Reporting.CostReports.HTNT;

import frontoffice.Database.Agreement.MPContractRel;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.HTNTValue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.rmi.RemoteException;
import java.util.ArrayList;

public class ReportMeasureHTNT extends BasicReport{
  File file=null;
  File dir=null;
  /**
   * Row time pattern. The constructor shortens it to a date-only form for the three listed
   * periods, so those rows show no time of day.
   */
  String dateFormat="dd.MM.yyyy HH:mm:ss";
  String fileDateFormat="ddMMyyyyHHmmss";
  /**
   * Measuring points, loaded by execute() and, if still null, by writeAll.
   */
  DBObjectList<MeasurePos> objectList = null;
  public ReportMeasureHTNT(Report report) throws Exception {
    super(report);
    // month, week or day period: date without time
    if(report.getPeriod() == 2592000 ||
       report.getPeriod() == 604800 ||
       report.getPeriod() == 86400) {
      dateFormat = "dd.MM.yyyy";
    }
    checkDir(report);
    dir = new File(report.getDirName());
    // Setting file here is what makes execute() take the single-file branch.
    if(report.oneFile()) {
      initFile();
    }
  }

  private void initFile(){
    // A single HTML file directly in the report directory, named by report.getFileName with
    // fileDateFormat.
    file = new File(report.getDirName() +
                    System.getProperty("file.separator") +
                    report.getFileName(fileDateFormat) + ".html");
  }

  public void execute() {
    OutputStreamWriter fw = null;

    try {
        // A load failure is printed and execution continues with a null list. writeAll retries the
        // load, but executeDir does not and ends in its own catch.
        objectList = report.userMeasurePosObjects();
    }
    catch (Exception e){
        e.printStackTrace();
    }
    if(file != null){
        try {
            // If the writer cannot be opened, fw stays null and the first write in writeAll
            // throws; its catch prints the exception.
            fw = Toolbox.getFileWriter(file);
        } catch (IOException ex){
            ex.printStackTrace();
        }
        writeAll(fw);
    }
    else if (dir!=null) {
        executeDir();
    }

  }

public void writeAllPrint(Writer fw) {
      // Delegates to writeAll, which closes the given writer when it finishes.
      writeAll(fw);
  }

  public void writeAll(Writer fw) {
    try {

      // Header with today's date and the from/till range, written once for the whole document.
      fw.write("<HTML><BODY>\r\n");
      fw.write("Datum: " + Toolbox.getCurrentTimeString("dd.MM.yyyy") +
               "<BR>\r\n");
      fw.write("Vom: " +Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime()) + " bis: " +
               Toolbox.getTimeString("dd.MM.yyyy",report.getTillTime()) + "<BR>\r\n");

      if(objectList == null){
        try {
            // Retries the load for callers that skipped execute(). A RemoteException leaves the
            // list null, and setMax then throws into the outer catch.
            objectList = report.userMeasurePosObjects();
        }
        catch (RemoteException e){
            e.printStackTrace();
        }
      }
      setMax(objectList.size());
      int pos=0;
      for (MeasurePos measurePos : objectList) {
        pos++;
        // Progress runs from 1 to the list size.
        reportProgress(pos);
        fw.write("<BR>\r\n");
        fw.write("<font style=\"font-family: Arial; font-size:17pt\">" +
                 "Report f\u00fcr die Messstelle: " +
                 measurePos.getName() + " aus dem Netz: " +
                 measurePos.getNet().getName() + "\r\n");
        fw.write("</font><BR><BR>\r\n");
        for (MPContractRel mpContractRel : measurePos.mpContractRels()) {
            // Writes one table per contract relation of this measuring point.
            writeAll(fw, measurePos, mpContractRel);
        }
      }

      fw.write("</BODY></HTML>\r\n");

      fw.close();
    }
    catch (Exception ex) {
        ex.printStackTrace();
    }
  }

  public void writeAll(Writer fw,  MeasurePos measurePos, MPContractRel mpContractRel){
      try {
          // Writes one contract's table: a header row with the measuring point's unit, one row per
          // HTNTValue for the report period and range, then a Summen row. Failures are printed,
          // and the caller moves on to the next contract.
          fw.write("<FONT size=3>" + "Vertrag: " + mpContractRel.getContract().getName() +
                   "\r\n");
          fw.write("</FONT>" + "<BR>\r\n");
          fw.write("<TABLE BORDER=1>\r\n");
          fw.write("<TR><TD>Zeit</TD><TD>Wert[" + measurePos.getUnit() +
                   "] HT</TD><TD>Preis HT</TD><TD>Wert[" + measurePos.getUnit() +
                   "] NT</TD><TD>Preis NT</TD></TR>\r\n");
          double sumValueHT = 0;
          double sumValueNT = 0;
          double sumPriceHT = 0;
          double sumPriceNT = 0;
          for (HTNTValue t:measurePos.htntValues(mpContractRel.getContract(), report.getPeriod(),
                report.getFromTime(), report.getTillTime())) {
              fw.write("<TR><TD>" + Toolbox.getTimeString(dateFormat, t.getTime()) +
                       "</TD><TD width=150>" +format(t.getValueHT()) + "</TD><TD width=150>" +
                       format(t.getPriceHT()) +
                       "</TD><TD width=150>" +format(t.getValueNT()) + "</TD><TD width=150>" +
                       format(t.getPriceNT()) +
                       "</TD></TR>\r\n");
              // Each sum adds that column over all rows; for example, HT values 1.5 and 2.0 give
              // an HT sum of 3.5, and prices are summed the same way.
              sumValueHT += t.getValueHT();
              sumValueNT += t.getValueNT();
              sumPriceHT += t.getPriceHT();
              sumPriceNT += t.getPriceNT();

            }
            fw.write("<TR><TD>Summen:</TD><TD width=150>" +
                     format(sumValueHT) + "</TD><TD width=150>" +
                     format(sumPriceHT) +
                     "</TD><TD width=150>" +
                     format(sumValueNT) + "</TD><TD width=150>" +
                     format(sumPriceNT) +
                     "</TD></TR>\r\n");

            fw.write("</TABLE>\r\n");
      }catch (Exception ex){
          ex.printStackTrace();
      }
  }

  public void executeDir() {
    File file = null;
    ArrayList<File> fileList = new ArrayList<File> ();

    try {

     // Writes one HTML file per measuring point directly in the report directory; unlike writeAll,
     // it reports no progress. A failure ends the loop and skips checkWriteMail, while files
     // already written stay.
     for (MeasurePos measurePos : objectList) {
         file = new File(report.getDirName() +
                         System.getProperty("file.separator") +
                         report.getFileName(measurePos.getName(), fileDateFormat) + ".html");
         createFile(file, measurePos);

         // Only files present on disk are collected for checkWriteMail.
         if (file != null && file.exists())fileList.add(file);
      }
      checkWriteMail(report, objectList, fileList);

    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * @param file File
   * @param measurePos MeasurePos
   */
  public void createFile(File file, MeasurePos measurePos) {
      // Writes a complete document for a single measuring point, with the same header and
      // per-contract tables as writeAll but built inline and with a plain size-4 heading.
      // Exceptions are printed and not rethrown, so executeDir moves on to the next point, and a
      // partly written file can still be listed.
      try {

      OutputStreamWriter fw = Toolbox.getFileWriter(file);

      fw.write("<HTML><BODY>\r\n");
      fw.write("Datum: " + Toolbox.getCurrentTimeString("dd.MM.yyyy") +
                   "<BR>\r\n");
          fw.write("Vom: " +Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime()) + " bis: " +
                   Toolbox.getTimeString("dd.MM.yyyy",report.getTillTime()) + "<BR>\r\n");




      fw.write("<BR>\r\n");
      fw.write("<FONT size=4>" + "Report f\u00fcr die Messstelle: " +
               measurePos.getName() + " aus dem Netz: " +
               measurePos.getNet().getName() + "\r\n");
      fw.write("</FONT><BR><BR>\r\n");
        for (MPContractRel mpContractRel : measurePos.mpContractRels()) {
          fw.write("<FONT size=3>" + "Vertrag: " + mpContractRel.getContract().getName() +
                   "\r\n");
          fw.write("</FONT>" + "<BR>\r\n");
          fw.write("<TABLE BORDER=1>\r\n");
          fw.write("<TR><TD>Zeit</TD><TD>Wert[" + measurePos.getUnit() +
                   "] HT</TD><TD>Preis HT</TD><TD>Wert[" + measurePos.getUnit() +
                   "] NT</TD><TD>Preis NT</TD></TR>\r\n");
          double sumValueHT = 0;
          double sumValueNT = 0;
          double sumPriceHT = 0;
          double sumPriceNT = 0;
          for (HTNTValue t:measurePos.htntValues(mpContractRel.getContract(),report.getPeriod(), report.getFromTime(), report.getTillTime())) {
              fw.write("<TR><TD>" + Toolbox.getTimeString(dateFormat, t.getTime()) +
                       "</TD><TD width=150>" +format(t.getValueHT()) + "</TD><TD width=150>" +
                       format(t.getPriceHT()) +
                       "</TD><TD width=150>" +format(t.getValueNT()) + "</TD><TD width=150>" +
                       format(t.getPriceNT()) +
                       "</TD></TR>\r\n");
              // Column sums accumulate row by row, exactly as in the per-contract writeAll.
              sumValueHT += t.getValueHT();
              sumValueNT += t.getValueNT();
              sumPriceHT += t.getPriceHT();
              sumPriceNT += t.getPriceNT();

            }
          fw.write("<TR><TD>Summen:</TD><TD width=150>" +
                   format(sumValueHT) + "</TD><TD width=150>" +
                   format(sumPriceHT) +
                   "</TD><TD width=150>" +
                   format(sumValueNT) + "</TD><TD width=150>" +
                   format(sumPriceNT) +
          "</TD></TR>\r\n");

          fw.write("</TABLE>\r\n");
        }

      fw.write("</BODY></HTML>\r\n");

      fw.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

}
