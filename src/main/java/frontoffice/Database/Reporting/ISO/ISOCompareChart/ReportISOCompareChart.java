/*
 * Builds ISO compare chart reports with JasperReports from the report's user objects, handling
 * only those that implement TimeValueInterface. For each such object, an ISOCompareChartSource
 * supplies the data and subtitle. An ISOCompareChart drawn from it is turned into SVG and handed
 * to the template as a Batik renderer, along with logos, title, footer and date range as
 * parameters. execute writes one file per object in the report's chosen format and passes the
 * files to checkWriteMail. execute(int) fills the same template for one object and returns the
 * print without writing anything; both read the user object list held in a shared field.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareChart;

import frontoffice.Database.Common.Picture;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Loader;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValueInterface;

import java.awt.Rectangle;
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
import net.sf.jasperreports.renderers.BatikRenderer;

import org.jfree.svg.SVGGraphics2D;

public class ReportISOCompareChart extends BasicReport implements IJasperReport
{

  File file = null;
  File dir = null;
  String dateFormat = "dd.MM.yyyy HH:mm";
  /**
   * Pattern passed to report.getFileName when building each output file name in execute.
   */
  String fileDateFormat = "ddMMyyyyHHmmss";
  /**
   * Set by execute or loaded lazily by objectList(), so execute(int) reuses whatever list execute
   * last loaded.
   */
  DBObjectList<DBObject> objectList = null;

  /**
   * Throws when a non-empty folder name is configured but does not exist; a null or empty name
   * leaves dir null and passes.
   */
  public ReportISOCompareChart(Report report) throws Exception
  {
    super(report);

    // month, week or day period in seconds
    if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400)
      dateFormat = "dd.MM.yyyy";

    if (report.getDirName() != null && report.getDirName().length() > 0)
    {
      dir = new File(report.getDirName());
      if (!dir.exists())
        throw new Exception("Folder: " + report.getDirName() + " not exists");
    }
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

  /**
   * Draws the chart's JFreeChart onto a 620 by 370 SVG canvas and wraps the SVG text in a
   * BatikRenderer for the template; on any exception the trace is printed and null is returned, so
   * pChart can be null.
   */
  public BatikRenderer getSVG(ISOCompareChart chart)
  {
    BatikRenderer ret = null;

    try
    {
      int width = 620;
      int height = 370;
      SVGGraphics2D g2 = new SVGGraphics2D(width, height);
      Rectangle r = new Rectangle(0, 0, width, height);
      chart.getJFreeChart().draw(g2, r);
      ret = BatikRenderer.getInstanceFromText(g2.getSVGDocument());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * Writes one export file per user object that is a TimeValueInterface and passes the existing
   * files to checkWriteMail. Any exception ends the loop, skips the remaining objects and skips
   * checkWriteMail, and is thrown on.
   */
  public void execute() throws Exception
  {
    File file = null;
    // Holds only files that exist after export; its size also numbers the later file names.
    ArrayList<File> fileList = new ArrayList<File>();

    try
    {

      objectList = report.userObjects();
      setMax(getObjectCount());
      int pos = 0;

      // The compiled template is loaded once before the loop and reused for every object.
      URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ISOCompareChartSource.class));
      JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);

      File folder = null;
      String fileName = null;

      Map<String, Object> params = null;
      ISOCompareChart chart = null;
      TimeValueInterface object = null;
      for (DBObject o : objectList)
      {
        // Progress advances once per list entry and once more for each entry that is rendered.
        pos++;
        reportProgress(pos);
        if (o instanceof TimeValueInterface)
        {
          object = (TimeValueInterface) o;
          pos++;
          reportProgress(pos);
          // A null folder name becomes an empty path, which getAbsolutePath later resolves against
          // the working directory.
          folder = new File(report.getDirName() != null ? report.getDirName() : "");
          if (!folder.exists())
            folder.mkdirs();

          ISOCompareChartSource peakSource = new ISOCompareChartSource(report, object);

          // parameter setzen
          params = new HashMap<String, Object>();
          chart = new ISOCompareChart(peakSource);

          // A stored report picture becomes the header logo; otherwise the bundled report_fo PNG
          // is used, and the footer logo below follows the same rule.
          Picture picture = report.getPicture();
          if (picture != null)
          {
            ImageIcon ico = new ImageIcon(picture.getData());
            params.put("pLogo", ico.getImage());
          }
          else
            params.put("pLogo", Loader.getDefault().loadPngImage("report_fo"));

          Picture secPicture = report.getSecPicture();
          if (secPicture != null)
          {
            ImageIcon ico = new ImageIcon(secPicture.getData());
            params.put("pLogoFooter", ico.getImage());
          }
          else
            params.put("pLogoFooter", Loader.getDefault().loadPngImage("report_fo"));

          params.put("pChart", getSVG(chart));
          params.put("pTitle", report.getTitle());
          params.put("pSubTitle", peakSource.getSubTitle());
          params.put("pFooter", report.getFooter());
          // Both period bounds are shown as day dates without time, joined by "bis".
          params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime()) + " bis " + Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));
          params.put("pDate", "Erstellt: " + Toolbox.getTimeString("dd.MM.yyyy", System.currentTimeMillis()));

          // The map is handed to the source before filling, and the fill reads the parameters back
          // through peakSource.getParams.
          peakSource.setParams(params);

          JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));

          // keep only the first page
          if (jasperPrint.getPages().size() > 1)
            jasperPrint.removePage(1);

          // The name is the folder path plus report.getFileName; from the second written file on,
          // the next list position is appended, e.g. with two files already saved the third
          // becomes name_3 before its extension.
          fileName = folder.getAbsolutePath() + System.getProperty("file.separator") + report.getFileName(fileDateFormat);
          if (!fileList.isEmpty())
            fileName = fileName + "_" + (fileList.size() + 1);

          // Any file type other than PDF, RTF or Excel falls back to HTML export.
          if (report.getFileType() == Report.FILETYPE_PDF)
          {
            file = new File(fileName + ".pdf");
            JasperExportManager.exportReportToPdfFile(jasperPrint, fileName + ".pdf");
          }
          else if (report.getFileType() == Report.FILETYPE_RTF)
          {
            JRRtfExporter exporter = new JRRtfExporter();
            exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
            file = new File(fileName + ".rtf");
            exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
            exporter.exportReport();
          }
          else if (report.getFileType() == Report.FILETYPE_EXCEL)
          {
            JRXlsExporter exporter = new JRXlsExporter();
            exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
            file = new File(fileName + ".xls");
            exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
            exporter.exportReport();
          }
          else
          {
            file = new File(fileName + ".html");
            JasperExportManager.exportReportToHtmlFile(jasperPrint, fileName + ".html");
          }
          // A file that did not appear is not added, so it does not shift the numbering of later
          // names.
          if (file != null && file.exists())
            fileList.add(file);
        }
      }

      // Reached only after every object was exported, with the full object list and only the
      // existing files.
      checkWriteMail(report, objectList, fileList);

    }

    catch (Exception ex)
    {
      // The trace is printed and the same exception is rethrown to the caller.
      ex.printStackTrace();
      throw ex;
    }
  }

  /**
   * Loads the user objects on first call; if loading fails, the trace is printed and null is
   * returned, and the next call tries again.
   */
  public DBObjectList<DBObject> objectList()
  {
    if (objectList == null)
    {
      try
      {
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
    return 1;
  }

  @Override
  public JasperPrint execute(int index)
  {
    JasperPrint jasperPrint = null;

    Map<String, Object> params = null;
    ISOCompareChart chart = null;

    try
    {
      DBObject o = objectList().get(index);
      if (o instanceof TimeValueInterface)
      {
        TimeValueInterface object = (TimeValueInterface) o;

        ISOCompareChartSource peakSource = new ISOCompareChartSource(report, object);
        // parameter setzen
        params = new HashMap<String, Object>();
        chart = new ISOCompareChart(peakSource);

        Picture picture = report.getPicture();
        if (picture != null)
        {
          ImageIcon ico = new ImageIcon(picture.getData());
          params.put("pLogo", ico.getImage());
        }
        else
          params.put("pLogo", Loader.getDefault().loadPngImage("report_fo"));

        Picture secPicture = report.getSecPicture();
        if (secPicture != null)
        {
          ImageIcon ico = new ImageIcon(secPicture.getData());
          params.put("pLogoFooter", ico.getImage());
        }
        else
          params.put("pLogoFooter", Loader.getDefault().loadPngImage("report_fo"));

        params.put("pChart", getSVG(chart));
        params.put("pTitle", report.getTitle());
        params.put("pSubTitle", peakSource.getSubTitle());
        params.put("pFooter", report.getFooter());
        params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime()) + " bis " + Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));
        params.put("pDate", "Erstellt: " + Toolbox.getTimeString("dd.MM.yyyy", System.currentTimeMillis()));

        peakSource.setParams(params);

        URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ISOCompareChartSource.class));
        JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);

        jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));

        // keep only the first page
        if (jasperPrint.getPages().size() > 1)
          jasperPrint.removePage(1);

      }
    }

    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return jasperPrint;
  }

  /**
   * Resolves the JRXML template for ISOCompareChartSource through ReportSource, the same way
   * execute resolves the compiled one.
   */
  @Override
  public URL getJRXML()
  {
    URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(ISOCompareChartSource.class));
    return u;
  }

}
