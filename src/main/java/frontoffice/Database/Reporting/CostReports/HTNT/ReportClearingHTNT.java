/*
 * Produces one HTNT cost report per clearing point of the report's user, in the same pattern as
 * the address report but with a clearing-point Billing and a footer taken from each clearing
 * point. Before filling, the code scans every clearing point's data sources for a contract of type
 * HTNT valid at the report's start time and uses the result to pick one of two compiled templates.
 * That single choice applies to every clearing point in the run. execute() fills, exports and
 * collects the files for checkWriteMail; the IJasperReport methods fill one clearing point on
 * request and repeat the same template choice.
 */
package frontoffice.Database.Reporting.CostReports.HTNT;

import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Clearing.Billing;
import frontoffice.Database.Clearing.BillingCreator;
import frontoffice.Database.Clearing.CPDataSource;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Loader;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Toolbox;

import java.io.File;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;

import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.util.JRLoader;

public class ReportClearingHTNT extends BasicReport implements IJasperReport{
  File file=null;
  File dir=null;
  String dateFormat="dd.MM.yyyy HH:mm";
  /**
   * Pattern passed to report.getFileName for each output file.
   */
  String fileDateFormat="ddMMyyyyHHmmss";
  /**
   * Clearing-point list shared by execute() and the IJasperReport methods; it is null until one of
   * them loads it.
   */
  DBObjectList<ClearingPoint> objectList = null;

  public ReportClearingHTNT(Report report) throws Exception {
    super(report);
    // month, week or day period: date without time
    if(report.getPeriod() == 2592000 ||
        report.getPeriod() == 604800 ||
        report.getPeriod() == 86400) {
      dateFormat = "dd.MM.yyyy";
    }
    checkDir(report);
    dir = new File(report.getDirName());
  }


  public void writeAll(Writer fw) {
      Thread.dumpStack();
  }

  public void writeAllPrint(Writer fw){
      Thread.dumpStack();
  }

  public void execute() {
    File file = null;
    ArrayList<File> fileList = new ArrayList<File> ();
    try {
        // An exception anywhere, including during the template scan, ends the run before
        // checkWriteMail; files exported earlier remain on disk.
        objectList = report.userClearingPointObjects();
        setMax(objectList.size());
        int pos = 0;
        Contract contract = null;
        // Stays false unless some clearing point has a data source whose contract at the from time
        // is of type HTNT. It is never reset, so one such point is enough: with three points where
        // only the second qualifies, isHTNT ends true.
        boolean isHTNT = false;
        Usage:
        for(ClearingPoint clearingPoint : objectList){
          for (CPDataSource ds : clearingPoint.cpDataSources()) {
            contract = ds.getContract(report.getFromTime());
            if (contract !=null && contract.getType() == Contract.TYPE_HTNT) {
              isHTNT = true;
              // Once one match is found, the remaining data sources of this clearing point are
              // skipped; the outer loop still visits the other points, but they cannot change the
              // result.
              continue Usage;
            }
          }
        }

        URL u = null;
        // HTNT runs use the class's default template; otherwise the template registered under the
        // name HTClearingSource for the same class is loaded.
        if (isHTNT)
            u = Loader.getDefault().loadResource(ReportSource.getJasperURL(HTNTClearingSource.class));
        else
            u = Loader.getDefault().loadResource(ReportSource.getJasperURL(HTNTClearingSource.class, "HTClearingSource"));

        // The compiled template is loaded once and used for every clearing point.
        JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);



        File folder = null;
        String fileName = null;
        String footer = null;
      for (ClearingPoint clearingPoint : objectList) {
        pos++;
        reportProgress(pos);
        // Each clearing point gets a subfolder under the report directory, named after it and
        // created with any missing parents.
        folder = new File(report.getDirName() +
                          System.getProperty("file.separator") +
                          clearingPoint.getName());
        if (!folder.exists()) folder.mkdirs();
        // The clearing point's report feed, passed through Toolbox.nvl, is handed to the source as
        // footer text.
        footer = Toolbox.nvl(clearingPoint.getReportFeed());
        Billing billing = BillingCreator.getDefault().
            create(clearingPoint, BillingCreator.TYPE_DEFAULT,
                   report.getFromTime(),
                   report.getTillTime());
          HTNTClearingSource htntClearingSource = new HTNTClearingSource(billing, footer);
          JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport,
              htntClearingSource.getParams(), htntClearingSource.create(jasperReport));

          // Path without extension: the folder, a separator, then report.getFileName for the
          // point's name with fileDateFormat. The export branch adds the extension.
          fileName = folder.getAbsolutePath() +
                     System.getProperty("file.separator") +
                     report.getFileName(clearingPoint.getName(), fileDateFormat);

            // file types: 3 = PDF, 4 = RTF, 2 = XLS, otherwise HTML
            if(report.getFileType() == Report.FILETYPE_PDF) {
              file = new File(fileName + ".pdf");
              JasperExportManager.exportReportToPdfFile(
                  jasperPrint,
                  fileName + ".pdf");
            }
            else if (report.getFileType() == Report.FILETYPE_RTF) {
                JRRtfExporter exporter = new JRRtfExporter();
                exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                file  = new File(fileName + ".rtf");
                exporter.setParameter(JRExporterParameter.OUTPUT_FILE,
                                      file);
                exporter.exportReport();

            }
            else if (report.getFileType() == Report.FILETYPE_EXCEL) {
                JRXlsExporter exporter = new JRXlsExporter();
                exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                file  = new File(fileName + ".xls");
                exporter.setParameter(JRExporterParameter.OUTPUT_FILE,
                                      file);
                exporter.exportReport();

            }

            else {
              file = new File(fileName + ".html");
              JasperExportManager.exportReportToHtmlFile(
                  jasperPrint,
                  fileName + ".html");
            }

            // Only files that exist after export are passed on to checkWriteMail.
            if (file != null && file.exists())fileList.add(file);

      }

       checkWriteMail(report, objectList,fileList);
    }
    catch (Exception ex) {
        ex.printStackTrace();
    }

  }
  /****************************************************************************
   * IJasperReport Implement
   *
   ****************************************************************************
   */
    public DBObjectList<ClearingPoint> objectList(){
      // The list is loaded only on first use. On failure the trace is printed and null is
      // returned, so getObjectCount would then throw.
      if(objectList==null) {
        try {
          objectList = report.userClearingPointObjects();
          }catch (Exception e){
            e.printStackTrace();
          }
      }
      return objectList;
    }

    public int getObjectCount() {
      return objectList().size();
    }

    public JasperPrint execute(int index) {
        // Fills one clearing point's report without exporting it. It reads the objectList field
        // directly, so the list must be loaded first through objectList(), getObjectCount() or
        // execute(); otherwise the failure is printed and null is returned.
        JasperPrint jasperPrint = null;
        try {
            ClearingPoint clearingPoint = objectList.get(index);
            String footer = Toolbox.nvl(clearingPoint.getReportFeed());
            Billing billing = BillingCreator.getDefault().
                create(clearingPoint, BillingCreator.TYPE_DEFAULT,
                report.getFromTime(),
                report.getTillTime());
            HTNTClearingSource addressSource = new HTNTClearingSource(billing,
                footer);


                     // Repeats execute()'s scan over the whole list, not only the indexed point,
                     // so the template matches the one execute() would pick for the same from
                     // time.
                     Contract contract = null;
                     boolean isHTNT = false;
                     Usage:
                     for(ClearingPoint cp : objectList){
                       for (CPDataSource ds : cp.cpDataSources()) {
                         contract = ds.getContract(report.getFromTime());
                         if (contract !=null && contract.getType() == Contract.TYPE_HTNT) {
                           isHTNT = true;
                           continue Usage;
                         }
                       }
                     }

                     URL u = null;
                     if (isHTNT)
                         u = Loader.getDefault().loadResource(ReportSource.
                             getJasperURL(HTNTClearingSource.class));
                     else
                         u = Loader.getDefault().loadResource(ReportSource.
                             getJasperURL(HTNTClearingSource.class,
                                          "HTClearingSource"));

                     // The chosen template is reloaded from its resource on every call.
                     JasperReport jasperReport = (JasperReport) JRLoader.
                         loadObject(u);




          jasperPrint = JasperFillManager.fillReport(jasperReport,
              addressSource.getParams(), addressSource.create(jasperReport));

        return jasperPrint;
      }catch (Exception ex) {
        ex.printStackTrace();
      }
      return jasperPrint;
    }
    public URL getJRXML() {
        // Returns the design source of the default HTNTClearingSource template, whichever template
        // the fills use.
        URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(HTNTClearingSource.class));
        return u;
    }

}
