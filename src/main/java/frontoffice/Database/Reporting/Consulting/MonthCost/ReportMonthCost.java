/*
 * Builds one cost report per object the report's user owns, with a chart and weekday averages,
 * fills the compiled Jasper template, and exports the result as PDF, RTF, Excel or HTML into a
 * folder named after the object. execute() runs the whole batch: it reports progress, writes the
 * files and hands the list of written files to checkWriteMail. The IJasperReport methods
 * (getObjectCount, execute(int), getJRXML) fill a single object's report without writing a file.
 * They share the cached objectList, which execute() or objectList() loads from
 * report.userObjects().
 */
package frontoffice.Database.Reporting.Consulting.MonthCost;

import frontoffice.Database.Common.Picture;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Loader;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Util.TimeValueInterface;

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

public class ReportMonthCost extends BasicReport implements IJasperReport
{
  File file = null;
  File dir = null;
  String dateFormat = "dd.MM.yyyy HH:mm";
  /**
   * Pattern passed to report.getFileName, so the time stamp in output file names holds no
   * separators.
   */
  String fileDateFormat = "ddMMyyyyHHmmss";
  /**
   * Cache of the user's objects, filled by execute() or lazily by objectList(); execute(int)
   * indexes into it.
   */
  DBObjectList<DBObject> objectList = null;

  public ReportMonthCost(Report report) throws Exception
  {
    // The period values are in seconds (30 days, 7 days, 1 day); any other period keeps the time
    // of day in dateFormat.
    super(report);
    // month, week and day periods: date only
    if (report.getPeriod()==2592000
        || report.getPeriod()==604800
        || report.getPeriod()==86400)
      this.dateFormat = "dd.MM.yyyy";
    checkDir(report);
    this.dir = new File(report.getDirName());
  }


  public void writeAll(Writer fw)
  {
    // Writes nothing to fw; it only prints the current thread's stack trace to standard error.
    Thread.dumpStack();
  }


  public void writeAllPrint(Writer fw)
  {
    // Same as writeAll: fw is left untouched and only a stack trace goes to standard error.
    Thread.dumpStack();
  }


  /**
   * Everything runs in one try block. An exception for one object stops the loop, and
   * checkWriteMail is then skipped for all files; the exception is thrown on.
   */
  public void execute() throws Exception
  {
    // This local shadows the file field, so the field stays null after a run.
    File file = null;
    ArrayList <File> fileList = new ArrayList <File> ();
    try
    {
      //
      // get objects of user
      //
      this.objectList = this.report.userObjects();
      // Progress counts every object, including ones skipped below, so pos runs 1..size. With 3
      // objects the listener sees 1, 2, 3 of max 3.
      setMax(this.objectList.size());
      int pos = 0;
      URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(frontoffice.Database.Reporting.Consulting.MonthCost.MonthCostSource.class));


      // The compiled template is loaded once here and reused for every object in the loop.
      JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
      JasperPrint jasperPrint;
      File folder = null;
      String fileName = null;
      //
      // create one report per object
      //
      Map<String, Object> params = null;
      MonthCostChart chart = null;
      TimeValueInterface object;

      for (DBObject o: this.objectList)
      {
        pos++;
        reportProgress(pos);

        // Objects that are not TimeValueInterface produce no file but still advanced the progress
        // above.
        if (o instanceof TimeValueInterface)
        {
          // Each object gets its own subfolder under the report directory, named after the object
          // via getValidFileName, and is created if absent.
          object =  (TimeValueInterface) o;
          // get target Folder
          folder = new File(this.report.getDirName()+System.getProperty("file.separator")+getValidFileName(object.getName()));
          // exists ?
          if (!folder.exists())
          {
            // create it
            folder.mkdirs();
          }
          // remember folder in the report object
          if (o.getReportObject()!=null) {
            // does this report yet belong to a target folder?
            if (o.getReportObject().getTargetFolder()==null
                ||
                o.getReportObject().getTargetFolder().equals(folder.getAbsolutePath())
                ) { 
               // now does!
               o.getReportObject().setTargetFolder(folder.getAbsolutePath());
               // Persists the folder so the report object remembers it. This runs only when no
               // folder was recorded yet or the same one was.
               o.getReportObject().store();
            }
            // other target folder exists, use old one
          }
          // create report
          MonthCostSource peakSource = new MonthCostSource(object, this.report.getFromTime(), this.report.getTillTime());
          // A fresh map per object, so no parameter from the previous object carries over.
          params = new HashMap<String, Object>();
          chart = new MonthCostChart(object, this.report.getFromTime(), this.report.getTillTime());
          DaySource tpSource = new DaySource(object, this.report.getFromTime(), this.report.getTillTime());
          DayCostChart dayExpenseChart = new DayCostChart(tpSource);
          // The report's own picture bytes become the logo; without one the bundled default image
          // is used.
          Picture picture = this.report.getPicture();
          if (picture != null) {
            ImageIcon ico = new ImageIcon(picture.getData());
            params.put("logo", ico.getImage());
          } else {
            params.put("logo", Loader.getDefault().loadPngImage("report_fo")); // default logo
          }
          // Qualifies the name with its parent: a Channel becomes "<device>/<channel>", a
          // MeasurePos "<net>/<pos>", anything else just its own name.
          String name = null;
          if (object instanceof Channel)
              name = ((Channel)object).getDevice().getName()+"/"+object.getName();
          else if (object instanceof MeasurePos)
              name = ((MeasurePos)object).getNet().getName()+"/"+object.getName();
          else
              name = object.getName();

          params.put("pObjectName", name);
          // Weekday keys match the template's parameter names; values come from the object's data
          // for fromTime..tillTime.
          params.put("pAVGMontag", peakSource.getAVGMontag());
          params.put("pAVGDienstag", peakSource.getAVGDienstag());
          params.put("pAVGMittwoch", peakSource.getAVGMittwoch());
          params.put("pAVGDonnerstag", peakSource.getAVGDonnerstag());
          params.put("pAVGFreitag", peakSource.getAVGFreitag());
          params.put("pAVGSamstag", peakSource.getAVGSamstag());
          params.put("pAVGSonntag", peakSource.getSumSonntag());

          params.put("pPosMontag", peakSource.getPosMontag());
          params.put("pPosDienstag", peakSource.getPosDienstag());
          params.put("pPosMittwoch", peakSource.getPosMittwoch());
          params.put("pPosDonnerstag", peakSource.getPosDonnerstag());
          params.put("pPosFreitag", peakSource.getPosFreitag());
          params.put("pPosSamstag", peakSource.getPosSamstag());
          params.put("pPosSonntag", peakSource.getPosSonntag());

          // Charts are rendered as images at fixed pixel sizes (600x300 and 750x350) before
          // filling.
          params.put("pChart", chart.getChart(600, 300));
          params.put("pDayChart", dayExpenseChart.getChart(750, 350));

          // The map is handed to the source and read back through getParams, so the fill uses
          // whatever the source holds. create(jasperReport) supplies the data rows.
          peakSource.setParams(params);
          jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
          // Base path without extension: "<folder>/<name from getFileName>"; each export branch
          // appends its own suffix.
          fileName = folder.getAbsolutePath()+System.getProperty("file.separator")+this.report.getFileName(object.getName(), this.fileDateFormat);
          // Export type is picked by file type constant; any value other than PDF, RTF or Excel
          // falls through to HTML.
          if (this.report.getFileType()==Report.FILETYPE_PDF)
          { // PDF export
            file = new File(fileName+".pdf");
            JasperExportManager.exportReportToPdfFile(jasperPrint, fileName+".pdf");
          }
          else
          if (this.report.getFileType()==Report.FILETYPE_RTF)
          { // RTF export
            JRRtfExporter exporter = new JRRtfExporter();
            exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
            file = new File(fileName+".rtf");
            exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
            exporter.exportReport();
          }
          else
          if (this.report.getFileType()==Report.FILETYPE_EXCEL)
          { // Excel export
            JRXlsExporter exporter = new JRXlsExporter();
            exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
            file = new File(fileName+".xls");
            exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
            exporter.exportReport();
          }
          else
          { // HTML export
            file = new File(fileName+".html");
            JasperExportManager.exportReportToHtmlFile(jasperPrint, fileName+".html");
          }
          // Only files that actually exist after export are collected for mailing.
          if ((file != null) && file.exists())
          {
            fileList.add(file);
          }
        }
      }
      // Runs once, after all objects, with every file written in this run.
      checkWriteMail(this.report, this.objectList, fileList);
    }
    catch (Exception ex)
    {
      // The trace is printed and the same exception is rethrown to the caller.
      ex.printStackTrace();
      throw ex;
    }
  }


  /**
   * Loads the user's objects on first use. If loading throws, the error is printed and null is
   * returned, and a later call tries again.
   */
  public DBObjectList<DBObject> objectList()
  {
    if (this.objectList == null)
    {
      try
      {
        this.objectList = this.report.userObjects();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return this.objectList;
  }
  
  
  /*----------------------------------------------------------------------------
   * IJasperReport
   ----------------------------------------------------------------------------*/


  public int getObjectCount()
  {
    // Goes through objectList() so the cache is filled before execute(int) indexes into the field.
    return objectList().size();
  }


  /**
   * Fills one object's report with the same parameters as execute(), but writes no file, touches
   * no folder and reports no progress. Returns null when the object is not TimeValueInterface or
   * when anything throws (the trace is printed). Expects objectList to be loaded, as
   * getObjectCount does.
   */
  public JasperPrint execute(int index)
  {
    JasperPrint jasperPrint = null;
    Map<String, Object> params = null;
    MonthCostChart chart = null;
    TimeValueInterface object = null;
    try
    {
      DBObject o = this.objectList.get(index);
      if (o instanceof TimeValueInterface)
      {
        object =  (TimeValueInterface) o;
        MonthCostSource peakSource = new MonthCostSource(object, this.report.getFromTime(), this.report.getTillTime());
        params = new HashMap<String, Object>();
        chart = new MonthCostChart(object, this.report.getFromTime(), this.report.getTillTime());
        String name = null;
           if (object instanceof Channel)
              name = ((Channel)object).getDevice().getName()+"/"+object.getName();
          else if (object instanceof MeasurePos)
              name = ((MeasurePos)object).getNet().getName()+"/"+object.getName();
          else
              name = object.getName();
        params.put("pObjectName", name);
        Picture picture = this.report.getPicture();
        if (picture != null) {
           ImageIcon ico = new ImageIcon(picture.getData());
           params.put("logo", ico.getImage());
        } else {
           params.put("logo", Loader.getDefault().loadPngImage("report_fo")); // default logo
        }
        DaySource tpSource = new DaySource(object, this.report.getFromTime(), this.report.getTillTime());
        DayCostChart dayExpenseChart = new DayCostChart(tpSource);
        params.put("pChart", chart.getChart(600, 300));
        params.put("pDayChart", dayExpenseChart.getChart(750, 350));
        params.put("pAVGMontag", peakSource.getAVGMontag());
        params.put("pAVGDienstag", peakSource.getAVGDienstag());
        params.put("pAVGMittwoch", peakSource.getAVGMittwoch());
        params.put("pAVGDonnerstag", peakSource.getAVGDonnerstag());
        params.put("pAVGFreitag", peakSource.getAVGFreitag());
        params.put("pAVGSamstag", peakSource.getAVGSamstag());
        params.put("pAVGSonntag", peakSource.getSumSonntag());

        params.put("pPosMontag", peakSource.getPosMontag());
        params.put("pPosDienstag", peakSource.getPosDienstag());
        params.put("pPosMittwoch", peakSource.getPosMittwoch());
        params.put("pPosDonnerstag", peakSource.getPosDonnerstag());
        params.put("pPosFreitag", peakSource.getPosFreitag());
        params.put("pPosSamstag", peakSource.getPosSamstag());
        params.put("pPosSonntag", peakSource.getPosSonntag());

        peakSource.setParams(params);
        // Unlike execute(), the compiled template is reloaded on every call.
        URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(frontoffice.Database.Reporting.Consulting.MonthCost.MonthCostSource.class));
        JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
        jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return jasperPrint;
  }


  public URL getJRXML()
  {
    // Returns the editable template source, not the compiled report that execute() loads.
    URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(MonthCostSource.class));
    return u;
  }
}
