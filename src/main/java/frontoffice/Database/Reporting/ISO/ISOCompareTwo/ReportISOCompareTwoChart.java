/*
 * Builds a one-page Jasper report that compares exactly two user-selected objects in a chart. It
 * either writes the report to a file or returns it as a JasperPrint. Both execute variants take
 * the same path: an ISOCompareTwoChartSource is built from the report, an ISOCompareTwoChart is
 * drawn from that source into SVG, logos, titles and dates go into a parameter map, and the
 * compiled template is filled with that map and the source's data. execute() then exports the
 * print in the report's file type into the target folder and passes any created file to
 * checkWriteMail, while execute(int) returns the print instead. objectList is shared state, filled
 * by execute() or lazily by objectList().
 */
package frontoffice.Database.Reporting.ISO.ISOCompareTwo;

import frontoffice.Database.Common.Picture;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Loader;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Toolbox;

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

public class ReportISOCompareTwoChart extends BasicReport implements IJasperReport {
    /**
     * Not read by execute(), which declares its own local variable of the same name.
     */
    File file = null;
    File dir = null;
    /**
     * Narrowed to a date-only pattern in the constructor for the three listed periods; the report
     * parameters below format their dates with their own fixed pattern instead.
     */
    String dateFormat = "dd.MM.yyyy HH:mm";
    /**
     * Passed to report.getFileName when the output file name is built.
     */
    String fileDateFormat = "ddMMyyyyHHmmss";
    /**
     * The selected user objects; output is produced only when this list holds exactly two entries.
     */
    DBObjectList<DBObject> objectList = null;

    /**
     * Throws when a non-empty directory name is set but does not exist, so no report object is
     * created for a missing target folder; a null or empty name leaves dir null.
     */
    public ReportISOCompareTwoChart(Report report) throws Exception {
        super(report);
        // periods in seconds: 30 days, one week, one day
        if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 ||
                report.getPeriod() == 86400) {
            dateFormat = "dd.MM.yyyy";
        }
        if (report.getDirName() != null && report.getDirName().length() > 0) {
            dir = new File(report.getDirName());
            if (!dir.exists()) {
                throw new Exception("Folder: " + report.getDirName() + " not exists");
            }
        }

    }

    /**
     * Produces no output; like writeAllPrint, it only prints the current stack trace.
     */
    public void writeAll(Writer fw) {
        Thread.dumpStack();
    }

    @Override
    public void writeAllPrint(Writer fw) {
        Thread.dumpStack();
    }

    /**
     * Draws the chart onto a fixed 620 by 370 SVG canvas and wraps the SVG text in a Batik
     * renderer for the pChart parameter. Any failure is printed and null is returned, so the
     * report is then filled with a null chart.
     */
    public BatikRenderer getSVG(ISOCompareTwoChart chart) {
        BatikRenderer ret = null;
        try {
            int width = 620;
            int height = 370;
            SVGGraphics2D g2 = new SVGGraphics2D(width, height);
            Rectangle r = new Rectangle(0, 0, width, height);
            chart.getJFreeChart().draw(g2, r);
            ret = BatikRenderer.getInstanceFromText(g2.getSVGDocument());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;

    }

    public void execute() {
        File file = null;
        ArrayList<File> fileList = new ArrayList<>();
        try {
            // Reloaded on each run, replacing any list cached by objectList().
            objectList = report.userObjects();
            // getObjectCount() always returns 1, so the progress maximum is 1 regardless of how
            // many objects were selected.
            setMax(getObjectCount());
            int pos = 0;
            // The compiled template is loaded before the size check, so a missing resource ends
            // the run in the catch block even when the selection size is not two, and
            // checkWriteMail is then not reached.
            URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ISOCompareTwoChartSource.class));
            JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
            File folder = null;
            String fileName = null;
            Map<String, Object> params = null;
            ISOCompareTwoChart chart = null;
            // With any count other than two, nothing is generated, and checkWriteMail below
            // receives an empty file list.
            if (objectList.size() == 2) {
                pos++;
                reportProgress(pos);
                pos++;
                reportProgress(pos);
                // A null directory name becomes the empty path, which getAbsolutePath below
                // resolves against the process working directory; mkdirs creates a configured
                // folder that is missing.
                folder = new File(report.getDirName() != null ? report.getDirName() : "");
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                ISOCompareTwoChartSource peakSource = new ISOCompareTwoChartSource(report);
                params = new HashMap<>();
                chart = new ISOCompareTwoChart(peakSource);
                // When the report has no picture of its own, the bundled report_fo image is used
                // for the header logo; the footer logo below falls back the same way.
                Picture picture = report.getPicture();
                if(picture != null) {
                    ImageIcon ico = new ImageIcon(picture.getData());
                    params.put("pLogo", ico.getImage());
                }
                else {
                    params.put("pLogo", Loader.getDefault().loadPngImage("report_fo"));
                }
                Picture secPicture = report.getSecPicture();
                if(secPicture != null) {
                    ImageIcon ico = new ImageIcon(secPicture.getData());
                    params.put("pLogoFooter", ico.getImage());
                }
                else {
                    params.put("pLogoFooter", Loader.getDefault().loadPngImage("report_fo"));
                }
                params.put("pChart", getSVG(chart));
                params.put("pTitle", report.getTitle());
                params.put("pSubTitle", peakSource.getSubTitle());
                params.put("pFooter", report.getFooter());
                // Both ends are shown day-only, whatever dateFormat holds, joined by the literal
                // word bis.
                params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime()) +
                        " bis " + Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));
                params.put("pDate","Erstellt: " + Toolbox.getTimeString("dd.MM.yyyy"
                        , System.currentTimeMillis()));
                // The fill call reads the parameters back from the source, so setParams must run
                // before fillReport.
                peakSource.setParams(params);
                JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(),
                        peakSource
                        .create(jasperReport));
                // Only the second page is dropped: a two-page fill leaves one page, but a
                // three-page fill still leaves two.
                if(jasperPrint.getPages().size() > 1) {
                    jasperPrint.removePage(1);
                }
                // Base name without extension; each branch below appends the extension that
                // matches its exporter.
                fileName = folder.getAbsolutePath() + System.getProperty("file.separator") + report.getFileName(fileDateFormat);
                if(report.getFileType() == Report.FILETYPE_PDF) {
                    file = new File(fileName + ".pdf");
                    JasperExportManager.exportReportToPdfFile(jasperPrint, fileName + ".pdf");
                }
                else if(report.getFileType() == Report.FILETYPE_RTF) {
                    JRRtfExporter exporter = new JRRtfExporter();
                    exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                    file = new File(fileName + ".rtf");
                    exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
                    exporter.exportReport();
                }
                else if(report.getFileType() == Report.FILETYPE_EXCEL) {
                    JRXlsExporter exporter = new JRXlsExporter();
                    exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                    file = new File(fileName + ".xls");
                    exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
                    exporter.exportReport();
                }
                else {
                    file = new File(fileName + ".html");
                    JasperExportManager.exportReportToHtmlFile(jasperPrint, fileName + ".html");
                }
                // Only a file that exists after export is added to the list passed to
                // checkWriteMail.
                if(file != null) {
                    if(file.exists()) {
                        fileList.add(file);
                    }
                }
            }
            checkWriteMail(report, objectList, fileList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the user objects once and caches them. If loading fails, the error is printed and null
     * is returned, and the next call tries again.
     */
    public DBObjectList<DBObject> objectList() {
        if(objectList == null) {
            try {
                objectList = report.userObjects();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return objectList;
    }

    /**
     * Fixed at 1 whatever the size of the selection.
     */
    @Override
    public int getObjectCount() {
        return 1;
    }

    /**
     * Builds the same parameters and fill as execute() but returns the print instead of writing a
     * file, and index is not used. Returns null when the selection does not hold exactly two
     * objects, when objectList() yields null, or on any error.
     */
    @Override
    public JasperPrint execute(int index) {
        JasperPrint jasperPrint = null;
        Map<String, Object> params = null;
        ISOCompareTwoChart chart = null;
        try {
            if (objectList().size() == 2) {
                ISOCompareTwoChartSource peakSource = new ISOCompareTwoChartSource(report);
                params = new HashMap<>();
                chart = new ISOCompareTwoChart(peakSource);
                Picture picture = report.getPicture();
                if(picture != null) {
                    ImageIcon ico = new ImageIcon(picture.getData());
                    params.put("pLogo", ico.getImage());
                }
                else {
                    params.put("pLogo", Loader.getDefault().loadPngImage("report_fo"));
                }
                Picture secPicture = report.getSecPicture();
                if(secPicture != null) {
                    ImageIcon ico = new ImageIcon(secPicture.getData());
                    params.put("pLogoFooter", ico.getImage());
                }
                else {
                    params.put("pLogoFooter", Loader.getDefault().loadPngImage("report_fo"));
                }
                params.put("pChart", getSVG(chart));
                params.put("pTitle", report.getTitle());
                params.put("pSubTitle", peakSource.getSubTitle());
                params.put("pFooter", report.getFooter());
                params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime()) +
                        " bis " + Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));
                params.put("pDate","Erstellt: " + Toolbox.getTimeString("dd.MM.yyyy"
                        , System.currentTimeMillis()));
                peakSource.setParams(params);
                URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ISOCompareTwoChartSource.class));
                JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
                jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(),
                        peakSource.create(jasperReport));
                if(jasperPrint.getPages().size() > 1) {
                    jasperPrint.removePage(1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jasperPrint;
    }

    /**
     * Resolves the source class's uncompiled template, unlike the compiled one that both execute
     * methods load for filling.
     */
    @Override
    public URL getJRXML() {
        URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(ISOCompareTwoChartSource.class));
        return u;
    }
}
