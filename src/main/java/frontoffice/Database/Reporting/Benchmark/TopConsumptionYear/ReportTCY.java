/*
 * Produces the yearly top-consumption comparison report with JasperReports. The user objects that
 * implement TimeValueInterface are passed, with the report's start time and the USE_SOURCE_NAME
 * flag, into a TCYSource. That source supplies the aggregate values passed as report parameters
 * and the data for filling. A TCYBarChart built on the same TCYSource is rendered to an image and
 * passed as the mychart parameter. execute() fills the compiled template, writes one file in the
 * chosen format and then hands it to the mail step. execute(int) only fills and returns the print.
 * Both paths share the lazily loaded objectList field.
 */
package frontoffice.Database.Reporting.Benchmark.TopConsumptionYear;

import frontoffice.Database.Common.Picture;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Loader;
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

public class ReportTCY extends BasicReport implements IJasperReport
{
  /**
   * Key of the boolean report parameter read in the constructor and forwarded to every TCYSource
   * this class creates.
   */
  public final static String USE_SOURCE_NAME="USE_SOURCE_NAME";  
    
    File       file    = null;
    File       dir     = null;
    /**
     * Replaced by a date-only pattern in the constructor for day, week and month periods.
     */
    String     dateFormat = "dd.MM.yyyy HH:mm";
    /**
     * Pattern handed to Report.getFileName when execute() builds the output file name.
     */
    String     fileDateFormat = "ddMMyyyyHHmmss";
    /**
     * Set by execute() or by the first call of objectList(), and null until then.
     */
    DBObjectList<DBObject> objectList = null;
    boolean useSourceName=false;

    public ReportTCY(Report report) throws Exception
    {
        super(report);
        // Read once here, so later changes to the report parameter do not affect this instance.
        useSourceName = this.report.getParaBoolean(USE_SOURCE_NAME);        
        // month, week or day period (in seconds)
        if (report.getPeriod() == 2592000 ||
            report.getPeriod() == 604800 || 
            report.getPeriod() == 86400)
        {
            dateFormat = "dd.MM.yyyy";
        }
        checkDir(report);
        dir = new File(report.getDirName());
    }

    public void writeAll(Writer fw)
    {
        Thread.dumpStack();
    }

    public void writeAllPrint(Writer fw)
    {
        Thread.dumpStack();
    }

    /**
     * Any exception along the way is printed and swallowed. A failure before the export leaves no
     * file and also skips the mail step, because checkWriteMail sits inside the same try.
     */
    public void execute()
    {
        File file = null;
        java.util.ArrayList<java.io.File> fileList = new java.util.ArrayList<java.io.File>();
        try
        {
            // Kept in the field so objectList() can later return it without another lookup.
            objectList = report.userObjects();
            setMax(1);
            // The template is loaded in compiled form from the resource that ReportSource locates
            // for TCYSource. getJRXML resolves the jrxml counterpart in the same way.
            URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(TCYSource.class));
            JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
            JasperPrint jasperPrint = null;
            File folder = null;
            String fileName = null;
            Map<String,Object> params = null;

            ArrayList<TimeValueInterface> list = new ArrayList<TimeValueInterface>();

            // Objects that do not implement TimeValueInterface are skipped. An empty list still
            // goes on to fill a report with whatever TCYSource computes for no data.
            for (DBObject o : objectList)
            {
                if (o instanceof TimeValueInterface)
                {
                    list.add((TimeValueInterface) o);
                }
            }                
            folder = new File(report.getDirName());
            // mkdirs also creates missing parent directories. Its result is not checked, so a
            // directory that cannot be created surfaces later as an export exception, which is
            // caught below.
            if (!folder.exists())
                folder.mkdirs();

            // One source feeds both the parameters and the chart, so the printed numbers and the
            // drawn bars come from the same object.
            TCYSource peakSource = new TCYSource(list,report.getFromTime(),useSourceName);
            params = new HashMap<String, Object>();
            // A picture stored on the report becomes the logo; otherwise the bundled report_fo PNG
            // is used.
            Picture picture = report.getPicture();
            if (picture != null)
            {
                ImageIcon ico = new ImageIcon(picture.getData());
                params.put("logo", ico.getImage());
            }
            else
            {
                params.put("logo", Loader.getDefault().loadPngImage("report_fo"));
            }
            
            params.put("pAvgAktuellesJahr", peakSource.getAvgAktuell());  
            params.put("pAvgVorjahr", peakSource.getAvgVorjahr());            
            params.put("pSumAktuellesJahr", peakSource.getSumAktuell());  
            params.put("pSumVorjahr", peakSource.getSumVorjahr());   
            params.put("pProzentAktuell", peakSource.getProzentAktuell());  
            params.put("pProzentVorjahr", peakSource.getProzentVorjahr());  
            
            
            params.put("pVorjahr", peakSource.getVorjahr());
            params.put("pAktuellesJahr", peakSource.getAktuellesJahr());            
            
            
            params.put("pZeitVon", peakSource.getZeitVon());  
            params.put("pZeitBis", peakSource.getZeitBis()); 
            params.put("pZeitRaum", peakSource.getZeitRaum());             

            // Must come after peakSource exists, because the chart constructor reads the beans and
            // the year labels from it.
            TCYBarChart mychart = new TCYBarChart(peakSource);
            params.put("mychart",mychart.getChart(1200, 800));            
            // Filling reads the map back through peakSource.getParams, so this call has to come
            // before fillReport.
            peakSource.setParams(params);
            jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
            // Joins the report directory's absolute path, the platform separator and the report's
            // name formatted with fileDateFormat. Each branch below appends its extension, so a
            // name N becomes N.pdf, N.rtf, N.xls or N.html.
            fileName = folder.getAbsolutePath() + System.getProperty("file.separator") + report.getFileName(fileDateFormat);
            // Any file type other than PDF, RTF or Excel, CSV included, falls through to the HTML
            // branch.
            if (report.getFileType() == Report.FILETYPE_PDF)
            {
                file = new File(fileName + ".pdf");
                JasperExportManager.exportReportToPdfFile(jasperPrint, fileName + ".pdf");
            } else
            if (report.getFileType() == Report.FILETYPE_RTF)
            {
                JRRtfExporter exporter = new JRRtfExporter();
                exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                file = new File(fileName + ".rtf");
                exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
                exporter.exportReport();
            } else
            if (report.getFileType() == Report.FILETYPE_EXCEL)
            {
                JRXlsExporter exporter = new JRXlsExporter();
                exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                file = new File(fileName + ".xls");
                exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
                exporter.exportReport();
            } else
            {
                file = new File(fileName + ".html");
                JasperExportManager.exportReportToHtmlFile(jasperPrint, fileName + ".html");
            }
            // Only a file that exists on disk is passed on, so an export that produced no file
            // hands an empty list to the mail step.
            if (file != null && file.exists())
                fileList.add(file);

            //Mails schreiben
            checkWriteMail(report, objectList, fileList);

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    
    /**
     * Loads the user objects on first use. If loading throws, the error is printed, null is
     * returned, and the next call tries again.
     */
    public DBObjectList<DBObject> objectList()
    {
        if (objectList == null)
        {
            try
            {
                objectList = report.userObjects();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return objectList;
    }
    
    /**
     * A count of one matches execute(int), which ignores its index and always builds the same
     * single print.
     */
    public int getObjectCount()
    {
        return 1;
    }
    
    /**
     * Repeats the filling done by execute() without exporting or mailing, and returns the
     * JasperPrint, or null on any exception. Unlike execute(), it loads the template after
     * building the parameters and the chart. It reads the objects through objectList(), which
     * loads the field if needed.
     */
    public JasperPrint execute(int index)
    {
        JasperPrint jasperPrint = null;
        Map<String,Object> params = null;
        try
        {
            ArrayList<TimeValueInterface> list = new ArrayList<TimeValueInterface>();
            for (DBObject o : objectList())
                if (o instanceof TimeValueInterface)
                    list.add((TimeValueInterface)o);
            TCYSource peakSource = new TCYSource(list,report.getFromTime(),useSourceName);
            params = new HashMap<String, Object>();
           
            Picture picture = report.getPicture();
            if (picture != null)
            {
                ImageIcon ico = new ImageIcon(picture.getData());
                params.put("logo", ico.getImage());
            }
            else
            {
                params.put("logo", Loader.getDefault().loadPngImage("report_fo"));
            }
            
            params.put("pVorjahr", peakSource.getVorjahr());
            params.put("pAktuellesJahr", peakSource.getAktuellesJahr());            
            params.put("pAvgAktuellesJahr", peakSource.getAvgAktuell());  
            params.put("pAvgVorjahr", peakSource.getAvgVorjahr());            
            params.put("pSumAktuellesJahr", peakSource.getSumAktuell());  
            params.put("pSumVorjahr", peakSource.getSumVorjahr());     
            params.put("pProzentAktuell", peakSource.getProzentAktuell());  
            params.put("pProzentVorjahr", peakSource.getProzentVorjahr());            
            params.put("pZeitVon", peakSource.getZeitVon());  
            params.put("pZeitBis", peakSource.getZeitBis()); 
            params.put("pZeitRaum", peakSource.getZeitRaum());             
            TCYBarChart mychart = new TCYBarChart(peakSource);
            params.put("mychart",mychart.getChart(1200, 800));            
            peakSource.setParams(params);
            
            URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(TCYSource.class));
            JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);            
            jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
            return jasperPrint;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return jasperPrint;
    }
    
    public URL getJRXML()
    {
        URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(TCYSource.class));  
        return u;
    }    
}
