/*
 * Builds one chart report for each user object that carries time values. Each such object gets a
 * chart source, a JFreeChart drawn to SVG, and a Jasper report filled from a parameter map of
 * logos, titles and dates. execute() runs the whole batch: it exports each filled print to PDF,
 * RTF, Excel or HTML in the report's folder, collects the files that exist and passes them to
 * checkWriteMail. execute(int) builds the same print for a single object and returns it instead of
 * writing a file. execute() reloads objectList on every run, while objectList() loads it only when
 * it is still null.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareMinMax;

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

public class ReportISOCompareMinMaxChart extends BasicReport implements IJasperReport  {

    File file = null;
    /**
     * Set only when the report names a folder; the constructor rejects a named folder that does
     * not exist.
     */
    File dir = null;
    /**
     * Default pattern with time of day; the constructor switches it to date only when the report
     * period is one of three fixed lengths.
     */
    String dateFormat = "dd.MM.yyyy HH:mm";
    /**
     * Timestamp pattern without separators, handed to report.getFileName to form the base name of
     * every output file.
     */
    String fileDateFormat = "ddMMyyyyHHmmss"; 
    
    /**
     * Objects to report on, filled by execute() or lazily by objectList(); execute(int) indexes
     * into it.
     */
    DBObjectList<DBObject> objectList = null;
    
    /**
     * The period values are in seconds: 86400 is 24 × 3600 (one day), 604800 is 7 × 86400 (one
     * week) and 2592000 is 30 × 86400.
     */
    public ReportISOCompareMinMaxChart(Report report) throws Exception {
        super(report);
        
        // month, week or day periods show the date only
        if(report.getPeriod() == 2592000 || report.getPeriod() == 604800
           || report.getPeriod() == 86400) {
            dateFormat = "dd.MM.yyyy";
        } 
        
        // A null or empty folder name is accepted and leaves dir null; execute then resolves
        // output paths against the working directory.
        if(report.getDirName() != null && report.getDirName().length() > 0) {
            dir = new File(report.getDirName());
            if(!dir.exists()) {
                throw new Exception("Folder: " + report.getDirName() + " not exists");
            }
        }
    }

    /**
     * This report produces no text output: both writer methods only print the current stack trace
     * to standard error and leave fw untouched.
     */
    public void writeAll(Writer fw) {
        Thread.dumpStack();
    }
    
    public void writeAllPrint(Writer fw) {
        Thread.dumpStack();
    }
    
    /**
     * Draws the chart onto a fixed 620 × 370 SVG canvas and wraps the resulting SVG text in a
     * BatikRenderer, so Jasper can scale it as a vector image.
     */
    public BatikRenderer getSVG(ISOCompareMinMaxChart chart) {
        BatikRenderer ret = null;
        
        try{
            int width = 620;
            int height = 370;
            
            SVGGraphics2D g2 = new SVGGraphics2D(width, height);
            Rectangle r = new Rectangle(0, 0, width, height);
            chart.getJFreeChart().draw(g2, r);

            ret = BatikRenderer.getInstanceFromText(g2.getSVGDocument());
        } catch(Exception e) {
            // On any failure the trace is printed and null is returned, so the pChart parameter
            // may be null.
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Any exception inside the loop aborts the remaining objects and skips checkWriteMail; it is
     * only printed, never thrown.
     */
    public void execute() {
         
        File file = null;
        ArrayList<File> fileList = new ArrayList<File>();
        
        try {
            objectList = report.userObjects();
            
            // The progress maximum comes from getObjectCount, which returns the constant 1.
            setMax(getObjectCount());
           
            int pos = 0;
            
            // The compiled report is loaded once before the loop and reused to fill every object's
            // print.
            URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ISOCompareMinMaxChartSource.class));
            JasperReport jasperReport = null;
            jasperReport = (JasperReport) JRLoader.loadObject(u);
            File folder = null; 
            String fileName = null;
            Map<String,Object> params = null;
            ISOCompareMinMaxChart chart = null;
            TimeValueInterface object = null;            
            
            // Objects that are not TimeValueInterface only advance progress once and produce no
            // file; matching objects advance it a second time.
            for (DBObject o : objectList) {
                pos++;
                reportProgress(pos);  
                if(o instanceof TimeValueInterface) {
                    object = (TimeValueInterface)o;

                    pos++;
                    reportProgress(pos);                
                    // With no folder name, new File("") makes getAbsolutePath below resolve to the
                    // working directory.
                    folder = new File(report.getDirName() != null ? report.getDirName() : "");
                    if(!folder.exists()) {
                        folder.mkdirs();
                    }

                    // One source per object; the chart, the subtitle and the data source for the
                    // fill all come from it.
                    ISOCompareMinMaxChartSource peakSource = new ISOCompareMinMaxChartSource(report, object);

                    params = new HashMap<String,Object>();
                    chart = new ISOCompareMinMaxChart(peakSource);
                    
                    // Each logo uses the stored picture bytes when present, otherwise the bundled
                    // "report_fo" PNG.
                    Picture picture = report.getPicture();
                    if(picture != null) {
                        ImageIcon ico = new ImageIcon(picture.getData());
                        params.put("pLogo", ico.getImage());
                    } else { 
                        params.put("pLogo", Loader.getDefault().loadPngImage("report_fo"));
                    } 
                    
                    Picture secPicture = report.getSecPicture();
                    if(secPicture != null) {
                        ImageIcon ico = new ImageIcon(secPicture.getData());
                        params.put("pLogoFooter", ico.getImage());
                    } else { 
                        params.put("pLogoFooter", Loader.getDefault().loadPngImage("report_fo"));
                    } 
                    
                    params.put("pChart", getSVG(chart));
                    
                    params.put("pTitle", report.getTitle());                    
                    params.put("pSubTitle", peakSource.getSubTitle());
                    params.put("pFooter", report.getFooter());
                    // Both ends of the range are printed as date only, whatever dateFormat holds.
                    params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy", 
                        report.getFromTime()) + " bis " + Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));
                    params.put("pDate", "Erstellt: " + Toolbox.getTimeString("dd.MM.yyyy", 
                        System.currentTimeMillis()));

                    // All parameters are put first, then handed to the source; the fill reads them
                    // back through getParams.
                    peakSource.setParams(params);

                    // peakSource.create builds the data source against the loaded report, so it
                    // must run after setParams has been called on the same source.
                    JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), 
                        peakSource.create(jasperReport));

                    if (jasperPrint.getPages().size() > 1) {
                        // keep only the first page
                        jasperPrint.removePage(1);
                    }
                    fileName = folder.getAbsolutePath() + System.getProperty("file.separator") + 
                                       report.getFileName(fileDateFormat);
                    // Keeps names distinct across objects: the first file has no suffix, and the
                    // second gets "_2" because fileList.size() is 1 at that point.
                    if(!fileList.isEmpty()) {
                        fileName = fileName + "_" + (fileList.size() + 1);
                    }
                    
                    // 3 = PDF, 4 = RTF, 2 = Excel, otherwise HTML
                    if(report.getFileType() == Report.FILETYPE_PDF) {
                        file = new File(fileName + ".pdf");
                        JasperExportManager.exportReportToPdfFile(jasperPrint, fileName + ".pdf");
                    } else if(report.getFileType() == Report.FILETYPE_RTF) { 
                        JRRtfExporter exporter = new JRRtfExporter();
                        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                        file = new File(fileName + ".rtf");
                        exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
                        exporter.exportReport();
                    } else if(report.getFileType() == Report.FILETYPE_EXCEL) { 
                        JRXlsExporter exporter = new JRXlsExporter();
                        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                        file = new File(fileName + ".xls");
                        exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
                        exporter.exportReport();
                    } else {
                        file  = new File(fileName + ".html");
                        JasperExportManager.exportReportToHtmlFile(jasperPrint, fileName + ".html");
                    }
                    
                    // Only files that actually exist after export are collected and later passed
                    // on.
                    if(file != null && file.exists()) {
                        fileList.add(file);
                    }
                }
            }
            checkWriteMail(report, objectList, fileList);
        } catch(Exception ex) {
            ex.printStackTrace();
        }        
    }

    /**
     * Loads the object list on first use; if loading fails the trace is printed and null is
     * returned.
     */
    public DBObjectList<DBObject> objectList(){
        if(objectList == null){
            try {
                objectList = report.userObjects();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return objectList;
    }
    
    /**
     * Fixed at 1, regardless of how many objects the list holds.
     */
    public int getObjectCount() {
        return 1;
    }
    
    /**
     * Builds the same single-object print that execute() exports, but without writing a file.
     * Returns null when the object at index is not TimeValueInterface or when any step throws,
     * including the index lookup.
     */
    public JasperPrint execute(int index) {
        JasperPrint jasperPrint = null;
        
        Map<String,Object> params = null;
        ISOCompareMinMaxChart chart = null;
        try {
             DBObject o = objectList().get(index);
             if(o instanceof TimeValueInterface) {
                 TimeValueInterface object = (TimeValueInterface)o;

                 ISOCompareMinMaxChartSource peakSource = new ISOCompareMinMaxChartSource(report, object);

                 params = new HashMap<String,Object>();
                 chart = new ISOCompareMinMaxChart(peakSource);
                 Picture picture = report.getPicture();
                 if(picture != null) {
                     ImageIcon ico = new ImageIcon(picture.getData());
                     params.put("pLogo", ico.getImage());
                 } else {
                     params.put("pLogo", Loader.getDefault().loadPngImage("report_fo"));
                 }
                 
                 Picture secPicture = report.getSecPicture();
                 if(secPicture != null) {
                     ImageIcon ico = new ImageIcon(secPicture.getData());
                     params.put("pLogoFooter", ico.getImage());
                 } else { 
                     params.put("pLogoFooter", Loader.getDefault().loadPngImage("report_fo"));
                 } 
                 
                 params.put("pChart", getSVG(chart));
                 params.put("pTitle", report.getTitle());
                 params.put("pSubTitle", peakSource.getSubTitle());
                 params.put("pFooter", report.getFooter());
                 params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy", 
                         report.getFromTime()) + " bis " + Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));
                 params.put("pDate", "Erstellt: " + Toolbox.getTimeString("dd.MM.yyyy", 
                         System.currentTimeMillis()));

                 peakSource.setParams(params);

                 // Unlike execute(), the compiled report is loaded again on every call.
                 URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ISOCompareMinMaxChartSource.class));
                 JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
                 
                 jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(),peakSource.create(jasperReport));
                 
                 if (jasperPrint.getPages().size() > 1) {
                     // keep only the first page
                     jasperPrint.removePage(1);
                 }
             }
        } catch(Exception ex) {
            ex.printStackTrace();
        }  
        return jasperPrint;
    }

    /**
     * Returns the report design resource, while fills use the compiled resource obtained from
     * getJasperURL.
     */
    public URL getJRXML() {
        URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(ISOCompareMinMaxChartSource.class));
        return u;
    }   
    
}
