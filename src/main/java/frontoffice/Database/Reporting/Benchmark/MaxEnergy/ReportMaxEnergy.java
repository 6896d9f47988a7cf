/*
 * Builds the MaxEnergy benchmark report for one Report. Both execute methods keep only the
 * selected objects that are StructureDataSources and pass them with the report's time span to a
 * MaxEnergySource, which computes the rows and averages as it is constructed. The averages then go
 * into named report parameters, along with a logo and the formatted start and end dates. execute()
 * fills the compiled report, writes it to a file in the report's directory in the chosen format,
 * and hands that file to checkWriteMail. execute(int) fills the same report and returns the print
 * without writing it. Both read objectList, which execute() reloads every time and objectList()
 * loads only when it is still null.
 */
package frontoffice.Database.Reporting.Benchmark.MaxEnergy;

import frontoffice.Database.Common.Picture;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Loader;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;

import java.io.File;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.util.JRLoader;

public class ReportMaxEnergy extends BasicReport implements IJasperReport
{
  File file = null;
  File dir = null;
  /**
   * Timestamp pattern with minutes, replaced in the constructor by a date-only pattern for the
   * day, week and month periods.
   */
  String dateFormat = "dd.MM.yyyy HH:mm";
  /**
   * Passed to report.getFileName, so each output name carries a timestamp down to the second with
   * no separators.
   */
  String fileDateFormat = "ddMMyyyyHHmmss";
  
  // object list from the report's selection
  DBObjectList<DBObject> objectList = null;
  
  public ReportMaxEnergy(Report report) throws Exception
  {
    super(report);
    
    // periods of a month, a week or a day in seconds
    if ((report.getPeriod()==2592000)||(report.getPeriod()==604800)||(report.getPeriod()==86400))
    {
      // 2592000 s is 30 days, 604800 s is 7 days and 86400 s is 1 day; every other period keeps
      // the time part.
      dateFormat = "dd.MM.yyyy";
    }

    checkDir(report);
    
    // execute() builds its own folder from the same getDirName value instead of reading this
    // field.
    dir = new File(report.getDirName());
  } 

  public void writeAll(Writer fw)
  {
    Thread.dumpStack();
  }

  @Override
  public void writeAllPrint(Writer fw)
  {
    Thread.dumpStack();
  }

  public void execute()
  {
    File file = null;
    ArrayList<File> fileList = new ArrayList<File>();
    
    try
    {
      // Reloaded on every run, overwriting anything objectList() cached earlier.
      objectList = report.userObjects();
      setMax(1);

      // load the compiled report
      URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(MaxEnergySource.class));
      
      // Deserialises the compiled .jasper resource found next to MaxEnergySource.
      JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);

      // the File-Folder...
      File folder = null;
      // Filename without ending
      String fileName = null;
      Map<String, Object> params = null;

      ArrayList<StructureDataSource> list = new ArrayList<StructureDataSource>();

      // Objects of any other type are silently skipped, so the report compares only structures.
      for( DBObject o : objectList)
      {
        if( o instanceof StructureDataSource)
        {
          list.add((StructureDataSource) o);
        }
      }

      // make folder if necessary
      folder = new File(report.getDirName());
      if (!folder.exists())
        folder.mkdirs();

      // Data source
      MaxEnergySource peakSource = new MaxEnergySource( list, report.getFromTime(), report.getTillTime() );

      // insert parameters
      params = new HashMap<String, Object>();

      // get image and set...
      Picture picture = report.getPicture();
      // A stored picture is decoded from its bytes via ImageIcon; otherwise the bundled
      // "report_fo" PNG is used as the logo.
      if (picture!=null)
      {
        ImageIcon ico = new ImageIcon( picture.getData());
        params.put("logo", ico.getImage());
      }
      else
        params.put("logo", Loader.getDefault().loadPngImage("report_fo"));
      
      // Always date-only, whatever dateFormat holds.
      params.put("pFrom", Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime()));
      params.put("pTill", Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));
      
      // The source has already run createList in its constructor; if that threw, the list is null
      // and any average not yet computed stays null here.
      params.put("pSummeAlarmeAVG", peakSource.getSummeAlarmeAVG());
      params.put("pKostenFlaecheAVG", peakSource.getKostenFlaecheAVG());
      params.put("pKostenMAAVG", peakSource.getKostenMAAVG());
      params.put("pKostenStundeAVG", peakSource.getKostenStundeAVG());
      
      // Stored on the source so that fillReport reads the same map back through getParams.
      peakSource.setParams(params);
      
      // fill report to print 
      JasperPrint jasperPrint = JasperFillManager.fillReport( jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
            
      // file path
      fileName = folder.getAbsolutePath() + System.getProperty("file.separator") + report.getFileName( this.fileDateFormat );
      
      // write report to file: 3 = pdf, 4 = rtf, 2 = xls, otherwise html
      if ( report.getFileType() == Report.FILETYPE_PDF)
      {
        // PDF export writes by path; the File object exists only for the existence check below.
        file = new File( fileName + ".pdf");
        JasperExportManager.exportReportToPdfFile(jasperPrint,fileName + ".pdf");
      }
      else
      if ( report.getFileType() == Report.FILETYPE_RTF)
      {
        // RTF and XLS exporters are configured through JASPER_PRINT and OUTPUT_FILE parameters
        // before exportReport writes the file.
        JRRtfExporter exporter = new JRRtfExporter();
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);

        file = new File( fileName + ".rtf");
        exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
        exporter.exportReport();
      }  
      else
      if ( report.getFileType() == Report.FILETYPE_EXCEL)
      {
        JRXlsExporter exporter = new JRXlsExporter();
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);

        file = new File( fileName + ".xls");
        exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
        exporter.exportReport();
      }  
      else
      {
        // Any file type that is not PDF, RTF or Excel falls back to HTML.
        file = new File( fileName + ".html");
        JasperExportManager.exportReportToHtmlFile(jasperPrint,fileName + ".html");
      }  
    
      // Only a file actually present on disk is attached, so checkWriteMail can receive an empty
      // list.
      if ((file != null)&&(file.exists()))
        fileList.add(file);
    
      // try to send mail
      checkWriteMail(report, objectList, fileList);
    }
    catch (Exception ex)
    {
      // Any failure ends the run here, after a stack trace, with no file and no mail.
      ex.printStackTrace();
    }
  }

  public DBObjectList<DBObject> objectList()
  {
    // Loaded once; if loading fails it stays null, the loop in execute(int) then throws and that
    // method returns null.
    if (objectList==null)
    {
      try
      {
        // get objects ( values...) 
        objectList = report.userObjects();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return objectList;
  }
  
  @Override
  public int getObjectCount()
  {
    // The whole selection goes into a single filled report, so there is exactly one print.
    return 1;
  }

  @Override
  public JasperPrint execute(int index)
  {
    JasperPrint jasperPrint = null;
    Map<String, Object> params = null;
    try
    {
      ArrayList<StructureDataSource> list = new ArrayList<StructureDataSource>();

      // Same filtering as execute(), but through the lazily cached list.
      for( DBObject o : objectList() )
      {
        if( o instanceof StructureDataSource)
          list.add((StructureDataSource) o);
      }

      // Data source
      MaxEnergySource peakSource = new MaxEnergySource( list, report.getFromTime(), report.getTillTime() );

      // insert parameters
      params = new HashMap<String, Object>();

      // get image and set...
      Picture picture = report.getPicture();
      if (picture!=null)
      {
        ImageIcon ico = new ImageIcon( picture.getData());
        params.put("logo", ico.getImage());
      }
      else
        params.put("logo", Loader.getDefault().loadPngImage("report_fo"));
      
      params.put("pFrom", Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime()));
      params.put("pTill", Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));
      
      params.put("pSummeAlarmeAVG", peakSource.getSummeAlarmeAVG());
      params.put("pKostenFlaecheAVG", peakSource.getKostenFlaecheAVG());
      params.put("pKostenMAAVG", peakSource.getKostenMAAVG());
      params.put("pKostenStundeAVG", peakSource.getKostenStundeAVG());
      
      peakSource.setParams(params);

      // Here the compiled report is loaded after the data is computed, which is the reverse of the
      // order in execute().
      URL u = Loader.getDefault().loadResource( ReportSource.getJasperURL(MaxEnergySource.class));
      // Load report and fill it...
      JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);

      // fill report to print 
      jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    
    // null when any step above failed.
    return jasperPrint;
}

  /*
   * (non-Javadoc)
   * 
   * @see frontoffice.Database.Reporting.IJasperReport#getJRXML()
   */
  @Override
  public URL getJRXML()
  {
    // Points to the editable .jrxml design rather than the compiled report.
    URL u = Loader.getDefault().loadResource( ReportSource.getJrxmlURL(MaxEnergySource.class));
    return u;
  }
  
}
