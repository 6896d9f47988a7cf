/*
 * Builds one comparison-chart report for each selected object that carries time values. Each
 * report is written to a PDF, RTF, Excel or HTML file, and the list of files is then passed to
 * checkWriteMail. The constructor reads the report settings and checks the target folder.
 * execute() loops over timeValueInterfaces(), which lazily filters the report's user objects,
 * renders each chart to SVG through getSVG, fills the compiled Jasper template with logo, chart
 * and text parameters, and exports the result. execute(int) repeats the fill step for a single
 * object and returns the print instead of writing a file.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareYearsChart;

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

public class ReportISOCompareYearsChart extends BasicReport implements IJasperReport {

    File file = null;
    File dir = null;
    /**
     * The constructor switches this to a date-only pattern for day, week and 30-day periods.
     */
    String dateFormat = "dd.MM.yyyy HH:mm";
    /**
     * This pattern is passed to report.getFileName when execute() builds each output file name.
     */
    String fileDateFormat = "ddMMyyyyHHmmss";

    /**
     * This list is filled from report.userObjects(), either by execute() or lazily by
     * objectList(), and timeValueInterfaces() reads it through objectList().
     */
    DBObjectList<DBObject> objectList = null;
    boolean threeTimeRanges = false;

    /**
     * Throws an Exception naming the folder when the report gives a non-empty folder name that
     * does not exist; a null or empty folder name is accepted and leaves dir null.
     */
    public ReportISOCompareYearsChart(Report report) throws Exception {
        super(report);
        threeTimeRanges = this.report.getParaBoolean("PARA_THREE_TIMERANGES");

        // Monats-, Wochen- und Tagesperioden (in Sekunden) ohne Uhrzeit anzeigen
        if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400) {
            // For example, a period of 604800 seconds (7 × 86400) matches, so dates print as
            // dd.MM.yyyy, while any other period keeps the hour and minute.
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
     * Prints the current stack trace to standard error and writes nothing to fw.
     */
    public void writeAll(Writer fw) {

        Thread.dumpStack();
    }


    /**
     * Like writeAll, this only dumps the stack and leaves fw untouched.
     */
    @Override
    public void writeAllPrint(Writer fw) {

        Thread.dumpStack();
    }


    /**
     * Draws the chart's JFreeChart onto a 700 × 380 SVG canvas and wraps the SVG text in a
     * BatikRenderer for the Jasper image parameter. On any exception the trace is printed and null
     * is returned, and the caller then stores that null as pChart.
     */
    public BatikRenderer getSVG(ISOFreeCompareYearsChart chart) {
        BatikRenderer ret = null;
        try {
            int width = 700;
            int height = 380;
            SVGGraphics2D g2 = new SVGGraphics2D(width, height);
            Rectangle r = new Rectangle(0, 0, width, height);
            chart.getJFreeChart().draw(g2, r);
            ret = BatikRenderer.getInstanceFromText(g2.getSVGDocument());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;

    }


    /**
     * Any exception, including one from a single object's export, ends the whole loop, and
     * checkWriteMail is then not called, so files already written stay on disk without being
     * handed on.
     */
    public void execute() {
        // This local variable shadows the field of the same name and holds the file of the current
        // iteration.
        File file = null;
        ArrayList<File> fileList = new ArrayList<>();
        try {

            // The field is set here directly, so objectList(), which timeValueInterfaces() calls,
            // returns this list instead of loading it again.
            objectList = report.userObjects();

            // getObjectCount() always returns 1, so the progress maximum is 1 whatever the number
            // of objects, while pos counts up once per object.
            setMax(getObjectCount());
            int pos = 0;

            // The compiled template is loaded once here and reused for every object in the loop.
            URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ISOCompareYearsChartSource.class));
            JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);

            File folder = null;
            String fileName = null;


            Map<String, Object> params = null;
            ISOFreeCompareYearsChart chart = null;


            for (TimeValueInterface object : timeValueInterfaces()) {

                pos++;
                reportProgress(pos);
                // When there is no folder name an empty path is used, which getAbsolutePath below
                // resolves against the working directory.
                folder = new File(report.getDirName() != null ? report.getDirName() : "");

                if (!folder.exists())
                    folder.mkdirs();

                // Each object gets its own data source covering the report's full from/till range.
                ISOCompareYearsChartSource peakSource = new ISOCompareYearsChartSource(report, object, report.getFromTime(), report.getTillTime());

                params = new HashMap<String, Object>();

                chart = new ISOFreeCompareYearsChart(peakSource);

                // The logo falls back to the bundled report_fo image when the report has no
                // picture, and the footer logo below follows the same rule.
                Picture picture = report.getPicture();
                if (picture != null) {
                    ImageIcon ico = new ImageIcon(picture.getData());
                    params.put("pLogo", ico.getImage());
                } else {
                    params.put("pLogo", Loader.getDefault().loadPngImage("report_fo"));
                }

                Picture secPicture = report.getSecPicture();
                if (secPicture != null) {
                    ImageIcon ico = new ImageIcon(secPicture.getData());
                    params.put("pLogoFooter", ico.getImage());
                } else {
                    params.put("pLogoFooter", Loader.getDefault().loadPngImage("report_fo"));
                }

                params.put("pChart", getSVG(chart));

                params.put("pTitle", report.getTitle());
                params.put("pSubTitle", report.getSubTitle());
                params.put("pFooter", report.getFooter());
                params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime()) + " bis " + Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));
                params.put("pDate", "Erstellt: " + Toolbox.getTimeString("dd.MM.yyyy", System.currentTimeMillis()));

                // The fill call reads the parameters back through peakSource.getParams() rather
                // than from the local map.
                peakSource.setParams(params);

                JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
                // Only the page at index 1 is dropped; any later pages stay in the print.
                if (jasperPrint.getPages().size() > 1) {
                    // Entfernt die zweite Seite
                    jasperPrint.removePage(1);
                }

                fileName = folder.getAbsolutePath() + System.getProperty("file.separator") + report.getFileName(fileDateFormat);
                // The first file keeps the plain name, and later ones get a suffix from the count
                // of files already collected, so the second becomes name_2 and the third name_3. A
                // file that fails the exists check is not counted, so its suffix can be used
                // again.
                if (!fileList.isEmpty()) {
                    fileName = fileName + "_" + (fileList.size() + 1);
                }

                // Any file type other than PDF, RTF and Excel falls through to HTML.
                if (report.getFileType() == Report.FILETYPE_PDF) {
                    file = new File(fileName + ".pdf");
                    JasperExportManager.exportReportToPdfFile(jasperPrint, fileName + ".pdf");
                } else if (report.getFileType() == Report.FILETYPE_RTF) {
                    JRRtfExporter exporter = new JRRtfExporter();
                    exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                    file = new File(fileName + ".rtf");
                    exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
                    exporter.exportReport();
                } else if (report.getFileType() == Report.FILETYPE_EXCEL) {
                    JRXlsExporter exporter = new JRXlsExporter();
                    exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                    file = new File(fileName + ".xls");
                    exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
                    exporter.exportReport();
                } else {
                    file = new File(fileName + ".html");
                    JasperExportManager.exportReportToHtmlFile(jasperPrint, fileName + ".html");
                }

                // Only files that exist after the export are collected for checkWriteMail.
                if (file != null && file.exists()) {
                    fileList.add(file);
                }


            }

            checkWriteMail(report, objectList, fileList);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the user objects on the first call. If loading throws, the trace is printed and null
     * is returned, and the next call tries again.
     */
    public DBObjectList<DBObject> objectList() {
        if (objectList == null) {
            try {
                objectList = report.userObjects();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return objectList;
    }

    ArrayList<TimeValueInterface> timeValueInterfacelist = null;

    /**
     * Builds the list once from objectList(), keeping in list order only the objects that
     * implement TimeValueInterface. Later calls return the cached list. If objectList() returned
     * null, the for loop throws a NullPointerException.
     */
    public ArrayList<TimeValueInterface> timeValueInterfaces() {

        if (timeValueInterfacelist == null) {
            timeValueInterfacelist = new ArrayList<TimeValueInterface>();
            for (DBObject o : objectList()) {
                if (o instanceof TimeValueInterface) {
                    timeValueInterfacelist.add((TimeValueInterface) o);
                }
            }
        }

        return timeValueInterfacelist;
    }

    @Override
    public int getObjectCount() {
        return 1;
    }

    /**
     * Builds the print for the object at position index in timeValueInterfaces(), with the same
     * parameters as execute() but without writing a file, and loads the template on every call. An
     * out-of-range index or any fill error is printed, and null is returned.
     */
    @Override
    public JasperPrint execute(int index) {
        JasperPrint jasperPrint = null;
        Map<String, Object> params = null;
        ISOFreeCompareYearsChart chart = null;

        try {

            TimeValueInterface object = timeValueInterfaces().get(index);

            ISOCompareYearsChartSource peakSource = new ISOCompareYearsChartSource(report, object, report.getFromTime(), report.getTillTime());

            params = new HashMap<String, Object>();

            chart = new ISOFreeCompareYearsChart(peakSource);

            Picture picture = report.getPicture();
            if (picture != null) {
                ImageIcon ico = new ImageIcon(picture.getData());
                params.put("pLogo", ico.getImage());
            } else {
                params.put("pLogo", Loader.getDefault().loadPngImage("report_fo"));
            }

            Picture secPicture = report.getSecPicture();
            if (secPicture != null) {
                ImageIcon ico = new ImageIcon(secPicture.getData());
                params.put("pLogoFooter", ico.getImage());
            } else {
                params.put("pLogoFooter", Loader.getDefault().loadPngImage("report_fo"));
            }

            params.put("pChart", getSVG(chart));

            params.put("pTitle", report.getTitle());
            params.put("pSubTitle", report.getSubTitle());
            params.put("pFooter", report.getFooter());
            params.put("pFromTill", Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime()) + " bis " + Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));
            params.put("pDate", "Erstellt: " + Toolbox.getTimeString("dd.MM.yyyy", System.currentTimeMillis()));

            peakSource.setParams(params);

            URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ISOCompareYearsChartSource.class));
            JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
            jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
            if (jasperPrint.getPages().size() > 1) {
                // Entfernt die zweite Seite
                jasperPrint.removePage(1);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jasperPrint;
    }

    /**
     * Points at the source jrxml of the same template whose compiled form execute() loads.
     */
    @Override
    public URL getJRXML() {
        URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(ISOCompareYearsChartSource.class));
        return u;
    }

}
