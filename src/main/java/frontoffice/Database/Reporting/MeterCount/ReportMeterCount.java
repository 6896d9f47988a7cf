/*
 * Produces the meter-count report as one file per object selected in a Report. The constructor
 * chooses a date-only format for day, week and month periods, prepares the target directory, and
 * reads bank and firm from the report parameters, falling back on InitPara. execute loads the
 * compiled template once. For each user object it then creates a folder named after that object,
 * fills the template from a new MeterCountSource, exports in the report's file type, and hands the
 * collected files to checkWriteMail. execute(int) fills one object's print by index without
 * writing a file.
 */
package frontoffice.Database.Reporting.MeterCount;

import frontoffice.Database.DBObject;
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

public class ReportMeterCount extends BasicReport implements IJasperReport{

  File file=null;
  File dir=null;
  String dateFormat="dd.MM.yyyy HH:mm";
  /**
   * Passed with the object name to report.getFileName to build each output file name.
   */
  String fileDateFormat="ddMMyyyyHHmmss";
  String firma=null;
  String bank=null;
  
  DBObjectList<DBObject> objectList=null;
  
  public ReportMeterCount(Report report) throws Exception {
    super(report);
    // month, week or day period: date without time
    if(report.getPeriod()==2592000 ||
       report.getPeriod()==604800 ||
       report.getPeriod()==86400){
      // Periods are in seconds: 86400 is one day, 604800 seven days, 2592000 thirty days.
      dateFormat="dd.MM.yyyy";
    }

    dir=new File(report.getDirName());
    checkDir(report);
    
    // The fallback runs only when bank is null, and it replaces firma as well; a null firm with a
    // non-null bank stays null.
    bank = this.report.getPara("ADDRES_BANK");
    firma = this.report.getPara("ADDRESS_FIRMA");

    if(bank==null){
      init();
    }    
  }
  
  /**
   * Reads ADDRESS and BANK from the InitPara for this package name and turns missing values into
   * empty strings; a RemoteException is only printed, and the fields then keep their earlier
   * values.
   */
  public void init(){
    try{
      InitPara p=InitPara.getInitPara(report.getDBFactory(),getClass().getPackage().getName());
      if(p!=null){
        firma=p.getString("ADDRESS");
        bank=p.getString("BANK");
      }
      if(firma==null)firma="";
      if(bank==null)bank="";
    }catch(RemoteException ex){
      ex.printStackTrace();
    }
  }

  /**
   * Writes nothing to fw; it only prints the current stack trace.
   */
  public void writeAll(Writer fw) {

    Thread.dumpStack();
  }
  
  public void writeAllPrint(Writer fw) {

    Thread.dumpStack();
  }
  
  public void execute(){
    File file=null;
    ArrayList<File> fileList=new ArrayList<File>();
    
    try{
      objectList=report.userObjects();
      // Progress runs from 1 to the object count, since pos is incremented before each
      // reportProgress call.
      setMax(objectList.size());
      MeterCountSource meterCountSource;
      int pos=0;
      JasperPrint jasperPrint;
      // The compiled template is loaded once and reused for every object.
      URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(MeterCountSource.class));
      JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
      File folder=null;
      String fileName=null;
      
      for(DBObject object : objectList){
        pos++;
        reportProgress(pos);
        
        folder=new File(report.getDirName()+System.getProperty("file.separator")+object.getName());
        if(!folder.exists())folder.mkdirs();
        
        if(object.getReportObject()!=null){
          // The folder is stored only when no target folder is set or it already matches; a
          // different existing target is left unchanged.
          if(object.getReportObject().getTargetFolder()==null || object.getReportObject().getTargetFolder().equals(folder.getAbsolutePath())){
            object.getReportObject().setTargetFolder(folder.getAbsolutePath());
            object.getReportObject().store();
          }
        }
        
        // MeterCountSource catches its own loading errors, so a faulty object yields a report
        // without rows. Fill or export exceptions, however, end the loop and skip checkWriteMail.
        meterCountSource = new MeterCountSource(report, object, firma, bank);
        jasperPrint = JasperFillManager.fillReport(jasperReport, meterCountSource.getParams(), meterCountSource.create(jasperReport));
        fileName=folder.getAbsolutePath()+System.getProperty("file.separator")+report.getFileName(object.getName(),fileDateFormat);
        
        // Any file type other than PDF, RTF or Excel is written as HTML.
        if(report.getFileType()==Report.FILETYPE_PDF){
          file=new File(fileName+".pdf");
          JasperExportManager.exportReportToPdfFile(jasperPrint,fileName+".pdf");
        }else if(report.getFileType()==Report.FILETYPE_RTF){
          JRRtfExporter exporter=new JRRtfExporter();
          exporter.setParameter(JRExporterParameter.JASPER_PRINT,jasperPrint);
          file=new File(fileName+".rtf");
          exporter.setParameter(JRExporterParameter.OUTPUT_FILE,file);
          exporter.exportReport();
        }else if(report.getFileType()==Report.FILETYPE_EXCEL){
          JRXlsExporter exporter = new JRXlsExporter();
          exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
          file=new File(fileName+".xls");
          exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
          exporter.exportReport();
        }else{
          file=new File(fileName+".html");
          JasperExportManager.exportReportToHtmlFile(jasperPrint,fileName+".html");
        }
        
        // Only files that exist after export are handed on to checkWriteMail.
        if(file!=null && file.exists()){
          fileList.add(file);
        }
      }
      
      checkWriteMail(report,objectList,fileList);      
      
    }catch(Exception ex){
      ex.printStackTrace();
    }    
  }

  /**
   * Loads the objects on first use; if loading fails the error is printed and null is returned.
   */
  public DBObjectList<DBObject> objectList(){
    if(objectList==null){
      try{
        objectList=report.userObjects();
      }catch(Exception e){
        e.printStackTrace();
      }
    }
    return objectList;
  }

  public int getObjectCount(){
    return objectList().size();
  }

  /**
   * Reloads the template on every call and returns null if anything fails, including an index out
   * of range.
   */
  public JasperPrint execute(int index){
    JasperPrint jasperPrint=null;
    try{
      DBObject object = objectList().get(index);
      MeterCountSource addressSource = new MeterCountSource(report, object, firma, bank);
      URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(MeterCountSource.class));
      JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
      jasperPrint = JasperFillManager.fillReport(jasperReport, addressSource.getParams(), addressSource.create(jasperReport));
    }catch(Exception ex){
      ex.printStackTrace();
    }
    return jasperPrint;
  }

  /**
   * Points to the source template, while execute loads the compiled one for the same class.
   */
  public URL getJRXML(){
    URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(MeterCountSource.class));
    return u;
  }
    
}
