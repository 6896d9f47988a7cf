/*
 * Produces one HTNT cost report per address of the report's user. For each address a Billing is
 * built for the report's from–till range, wrapped in an HTNTAddressSource together with a bank
 * string, and filled into a compiled Jasper template. execute() runs the whole batch, writes each
 * result into a per-address subfolder in the chosen export format and hands the written files to
 * checkWriteMail. The IJasperReport methods let a caller fill reports one address at a time and
 * share the same lazily loaded address list. The bank string is resolved once, at construction.
 */
package frontoffice.Database.Reporting.CostReports.HTNT;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.Clearing.Billing;
import frontoffice.Database.Clearing.BillingCreator;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.InitPara;
import frontoffice.Database.Loader;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;

import java.io.File;
import java.io.Writer;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;

import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.util.JRLoader;

public class ReportAddressHTNT extends BasicReport implements IJasperReport{
  File file=null;
  File dir=null;
  String dateFormat="dd.MM.yyyy HH:mm";
  /**
   * Pattern passed to report.getFileName when each output file name is built.
   */
  String fileDateFormat="ddMMyyyyHHmmss";
  /**
   * Bank text given to every HTNTAddressSource; both execute variants read it.
   */
  String bank = null;
  /**
   * Address list shared by execute() and the IJasperReport methods; it is null until one of them
   * loads it.
   */
  DBObjectList<Address> objectList = null;

  public ReportAddressHTNT(Report Report) throws Exception {
    super(Report);
    // month, week or day period: date without time
    if(Report.getPeriod()==2592000 ||
        Report.getPeriod()==604800 ||
        Report.getPeriod()==86400) {
      dateFormat="dd.MM.yyyy";
    }
    checkDir(Report);
    dir = new File(Report.getDirName());
    // A report-specific ADDRES_BANK parameter takes precedence; init() looks up the package-wide
    // default only when that parameter is absent.
    bank = report.getPara("ADDRES_BANK");
    if (bank == null) init();
  }

  public void init() {
      try {
          // Looks up the InitPara stored under this class's package name. If none exists or it has
          // no BANK, bank becomes the empty string; if the lookup throws RemoteException, the
          // trace is printed and bank keeps its old value, which from the constructor is null.
          InitPara p = InitPara.getInitPara(report.getDBFactory(), this.getClass().getPackage().
                                            getName());
          if (p != null) {
              bank = p.getString("BANK");
          }
          if (bank == null) bank = "";

      } catch (RemoteException ex) {
          ex.printStackTrace();
      }
  }

  public void writeAll(Writer fw) {
      Thread.dumpStack();
  }

  public void writeAllPrint(Writer fw){
      Thread.dumpStack();
  }

  public void execute() {
    File file = null;
    ArrayList<File> fileList=new ArrayList<File>();
    try {
        // Any exception from here on, including one from a single address's billing or export,
        // ends the whole run. Files already written stay on disk, but checkWriteMail is not
        // reached.
        this.objectList = report.userAddressObjects();
        setMax(objectList.size());
        int pos=0;
        URL u;
        JasperReport jasperReport;

        u = Loader.getDefault().loadResource(ReportSource.getJasperURL(HTNTAddressSource.class));
        // The compiled template is loaded once, before the loop, and reused for every fill.
        jasperReport = (JasperReport) JRLoader.loadObject(u);


        File folder = null;
        String fileName = null;
        Billing billing = null;
        for (Address address : objectList) {
            pos++;
            reportProgress(pos);
            // Each address gets its own subfolder, named after it and created with any missing
            // parents; for example, directory /out and address A1 give /out/A1.
            folder = new File(report.getDirName() +
                              System.getProperty("file.separator") +
                              address.getName());
            if (!folder.exists()) folder.mkdirs();
            billing = BillingCreator.getDefault().
                create(address, BillingCreator.TYPE_DEFAULT,
                report.getFromTime(),
                report.getTillTime());
            HTNTAddressSource addressSource = new HTNTAddressSource(billing, bank);
            JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport,
                addressSource.getParams(), addressSource.create(jasperReport));

            // Path without extension: the folder path, a separator, then report.getFileName for
            // the address name and fileDateFormat. The export branch below appends the matching
            // extension.
            fileName = folder.getAbsolutePath() +
                       System.getProperty("file.separator") +
                       report.getFileName(address.getName(), fileDateFormat);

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
            if (file != null && file.exists())fileList.add(file);
        }

    // Called once after the loop, with the full address list and every exported file.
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
    public DBObjectList<Address> objectList(){
      // The list is loaded only on first use. If loading throws, the trace is printed and null is
      // returned, so getObjectCount would then throw a NullPointerException.
      if(objectList==null) {
        try {
          objectList = report.userAddressObjects();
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
        // Fills the report for one address without exporting it. It reads the objectList field
        // directly, so the list must already be loaded by objectList(), getObjectCount() or
        // execute(). Otherwise, or for an index out of range, the exception is printed and null is
        // returned. The template is reloaded on every call.
        JasperPrint jasperPrint = null;
        try {
            final int pos = index;
            Billing billing = null;
            Address address = objectList.get(pos);
            billing = BillingCreator.getDefault().
                create(address, BillingCreator.TYPE_DEFAULT,
                report.getFromTime(),
                report.getTillTime());
            HTNTAddressSource addressSource = new HTNTAddressSource(billing,
                bank);
            URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(
                HTNTAddressSource.class));
            JasperReport jasperReport = (JasperReport)JRLoader.loadObject(u);

            jasperPrint = JasperFillManager.fillReport(jasperReport,
                addressSource.getParams(), addressSource.create(jasperReport));

          }catch (Exception ex) {
            ex.printStackTrace();
          }
          return jasperPrint;

    }
    public URL getJRXML() {
          // Returns the design source of the template, not the compiled form that the fill methods
          // load.
          URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(HTNTAddressSource.class));
          return u;
      }

}
