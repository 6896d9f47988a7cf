/*
 * Produces one consumption report file per structure the report lists, and can also fill a single
 * structure's report on demand. execute loads the compiled template once. For each structure it
 * builds a consumption-only billing for the report period and fills the template from a
 * ConsumptionSource. It then writes the result into a folder named after the structure, in the
 * requested format, and collects the written files for mailing. execute(int) does the same fill
 * for one structure without writing a file, using the lazily loaded objectList.
 */
package frontoffice.Database.Reporting.CostReports.ObjectConsumption;

import frontoffice.Database.Clearing.Billing;
import frontoffice.Database.Clearing.BillingCreator;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Loader;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Structure.Structure;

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

/**
 *<code>ReportObjectConsumption</code> is the report of the consumption of all
 * <code>Structure</code>.
 */
public class ReportObjectConsumption extends BasicReport implements IJasperReport {

  File file = null;
  File dir = null;
  String dateFormat = "dd.MM.yyyy HH:mm";
  /**
   * Passed to report.getFileName, so each file name carries a timestamp down to the second.
   */
  String fileDateFormat = "ddMMyyyyHHmmss";
  /**
   * Cached by execute and objectList; null until one of them loads it.
   */
  DBObjectList<Structure> objectList = null;

  /**
   * Constructor.
   *
   * @param report
   * @throws Exception
   */
  public ReportObjectConsumption(Report report) throws Exception {
    // The periods below are in seconds: 86400 is one day, 604800 is 7×86400 and 2592000 is
    // 30×86400, so only those exact periods drop the time.
    super(report);
    // month, week or day period: no time in the date format
    if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 ||report.getPeriod() == 86400  )
      dateFormat = "dd.MM.yyyy";
    dir = new File(report.getDirName());
    checkDir(report);
  }

  public void writeAll(Writer fw) {
    // Only prints the current stack trace; this report produces its output through execute.
    Thread.dumpStack();
  }

  @Override
  public void writeAllPrint(Writer fw) {

    Thread.dumpStack();
  }

  public void execute() {
    // This local variable, not the field, receives each exported file.
    File file = null;
    ArrayList<File> fileList = new ArrayList<File>();

    try {
      objectList = report.userStructureObjects();
      // Progress runs from 1 up to the number of structures and is reported before each
      // structure's work starts.
      setMax(objectList.size());
      int pos = 0;
      // The template is loaded once and reused for every structure in the loop.
      URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ConsumptionSource.class));
          
      JasperReport jasperReport = (JasperReport)JRLoader.loadObject(u);
      File folder = null;
      String fileName = null;
      Billing billing = null;
      
      for (Structure structure : objectList) {
        pos++;
        reportProgress(pos);

        // create the folder of the structure
        folder = new File(report.getDirName() + System.getProperty("file.separator") + structure.getName());
        if (!folder.exists())  folder.mkdirs();
                
        // Each structure gets its own billing, limited to consumption, for the report's period.
        billing = BillingCreator.getDefault().create(structure,BillingCreator.TYPE_ONLY_CONSUMPTION, report.getFromTime(), report.getTillTime());
                
       
        ConsumptionSource consumptionSource = new ConsumptionSource(billing, structure);
                
        // The header parameters and the rows come from the same source, so the grand total matches
        // the listed rows.
        JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, consumptionSource.getParams(), consumptionSource.create(jasperReport));
        // The folder path plus the name from report.getFileName; each branch below adds the
        // extension of its format.
        fileName = folder.getAbsolutePath() + System.getProperty("file.separator") + report.getFileName(structure.getName(),fileDateFormat);
                
        // 3 = PDF, 4 = RTF, 2 = Excel, otherwise HTML
        if (report.getFileType() == Report.FILETYPE_PDF) {
          file = new File(fileName + ".pdf");
          JasperExportManager.exportReportToPdfFile(jasperPrint, fileName + ".pdf");

        } else if (report.getFileType() == Report.FILETYPE_RTF) {
          JRRtfExporter exporter = new JRRtfExporter();
          exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);

          file = new File(fileName + ".rtf");
          exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
          exporter.exportReport();
        }
        else if (report.getFileType() == Report.FILETYPE_EXCEL) {
          JRXlsExporter exporter = new JRXlsExporter();
          exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);

          file = new File(fileName + ".xls");
          exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
          exporter.exportReport();
        }                
        else{
          file = new File(fileName + ".html");
          JasperExportManager.exportReportToHtmlFile(jasperPrint,fileName+ ".html");
        }
        // Only files that exist after export go to the mail list. An exception anywhere leaves the
        // loop for the catch, so later structures get no file and no mail is sent.
        if (file != null && file.exists()) fileList.add(file);
      }

      // send mail to all recipients
      checkWriteMail(report, objectList, fileList);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  
  /**
   * Loads the structure list on first call; a failed load is printed and null is returned, and the
   * next call tries again.
   */
  public DBObjectList<Structure> objectList() {
    if (objectList == null) {
      try {
        objectList = report.userStructureObjects();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return objectList;
  }

  @Override
  public int getObjectCount() {
    return objectList().size();
  }

  @Override
  public JasperPrint execute(int index) {
    JasperPrint jasperPrint = null;
    try {
      Structure structure = objectList().get(index);
       
        Billing billing = BillingCreator.getDefault().create(structure,BillingCreator.TYPE_ONLY_CONSUMPTION, report.getFromTime(), report.getTillTime());
                
        ConsumptionSource structureSource = new ConsumptionSource(billing, structure);
                
        URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ConsumptionSource.class));
        JasperReport jasperReport = (JasperReport)JRLoader.loadObject(u);
        jasperPrint = JasperFillManager.fillReport(jasperReport, structureSource.getParams(), structureSource.create(jasperReport));
      
    } catch (Exception ex) {
      ex.printStackTrace();      
    }
    return jasperPrint;
  }
  @Override
  public URL getJRXML(){
    // Points to the template source, not the compiled template used for filling.
    URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(ConsumptionSource.class));
    return u;
  }
}
