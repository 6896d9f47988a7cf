/*
 * Produces energy consumption and CO2 reports for every time-value object selected in a Report.
 * execute() fills the compiled template once per object with an ObjectEnergySource and writes one
 * file per object, in the chosen format, into a subfolder named after the object. It then hands
 * the objects and files to the mail step. execute(int) fills the same template for one object and
 * returns the print for preview; objectList() and getObjectCount() build the object list lazily.
 * Both fill paths set the same logo, name, unit, chart and date parameters.
 */
package frontoffice.Database.Reporting.ObjectEnergie;

import frontoffice.Database.Common.Picture;
import frontoffice.Database.DBObject;
import frontoffice.Database.Loader;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Toolbox;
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

public class ReportObjectEnergy extends BasicReport implements IJasperReport {

    File file = null;
    /**
     * Stays null when the report names no directory; the per-object folders are then resolved
     * relative to the working directory.
     */
    File dir = null;
    String dateFormat = "dd.MM.yyyy HH:mm";
    /**
     * Passed to report.getFileName to build the timestamp part of each file name.
     */
    String fileDateFormat = "ddMMyyyyHHmmss";
    /**
     * execute(int) reads this field directly, so execute() or objectList() must have filled it
     * before.
     */
    ArrayList<TimeValueInterface> objectList = null;

    /**
     * Throws when a directory is named but does not exist, so no report object is built for a
     * missing target.
     */
    public ReportObjectEnergy(Report report) throws Exception {
        super(report);
        // month, week or day period (seconds)
        if (report.getPeriod() == 2592000
                || report.getPeriod() == 604800
                || report.getPeriod() == 86400) {
            // Whole-day periods drop the time of day from the format.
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
     * Produces no text output; it only prints a stack trace to mark the call.
     */
    public void writeAll(Writer fw) {
        Thread.dumpStack();
    }

    public void writeAllPrint(Writer fw) {
        Thread.dumpStack();
    }


    /**
     * Any exception stops the loop and is printed; files written before that point remain, but the
     * mail step is skipped because it comes after the loop.
     */
    public void execute() {
        File file = null;
        ArrayList<File> fileList = new ArrayList<File>();
        long from = 0;
        long till = 0;

        try {
            // Rebuilt on every run, which replaces any list cached by objectList().
            objectList = new ArrayList<TimeValueInterface>();
            for (DBObject o : report.userObjects()) {
                if (o instanceof TimeValueInterface) {
                    objectList.add((TimeValueInterface) o);
                }
            }
            // Progress runs from 1 to the object count because pos is raised before each report.
            setMax(objectList.size());
            from = report.getFromTime();
            till = report.getTillTime();

            int pos = 0;
            // Loaded once and reused for every object in the loop.
            URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ObjectEnergySource.class));
            JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
            //Fill the template
            File folder = null;
            String fileName = null;
            Map<String, Object> params = null;
            for (TimeValueInterface channel : objectList) {
                pos++;
                reportProgress(pos);
                // One subfolder per object, named by getValidFileName applied to the object name
                // and created if it is missing.
                folder = new File(dir, getValidFileName(channel.getName()));
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                // A fresh source per object, because each source holds its own object, range and
                // row list.
                ObjectEnergySource peakSource = new ObjectEnergySource(channel, from, till);
                params = new HashMap<String, Object>();
                Picture picture = report.getPicture();
                // The report's own picture is used as logo; without one, the default image is
                // loaded.
                if (picture != null) {
                    ImageIcon ico = new ImageIcon(picture.getData());
                    params.put("logo", ico.getImage());
                } else {
                    params.put("logo", Loader.getDefault().loadPngImage("report_fo"));
                }
                params.put("ObjectName", channel.getName());
                params.put("pUnit", "[" + channel.getUnit() + "]");
                params.put("bild", peakSource.getChart(channel, from, till));
                params.put("pFrom", Toolbox.getTimeString("dd.MM.yyyy", from));
                params.put("pTill", Toolbox.getTimeString("dd.MM.yyyy", till));
                peakSource.setParams(params);


                // create() computes the row at this point, so contract lookups and sums run during
                // the fill.
                JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(), peakSource.create(jasperReport));
                // Folder path, separator and file name with timestamp; the extension is added in
                // the branch chosen by the file type.
                fileName = folder.getAbsolutePath().trim() + System.getProperty("file.separator")
                        + report.getFileName(channel.getName(), fileDateFormat).trim();
                // file types: 3 = PDF, 4 = RTF, 2 = Excel, otherwise HTML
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

                // Only files that exist on disk are passed on to the mail step.
                if (file != null && file.exists()) {
                    fileList.add(file);
                }
            }

            checkWriteMailTimeValueInterface(report, objectList, fileList);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the list once and caches it. On an error the list keeps the objects added so far, and
     * it is still cached.
     */
    public ArrayList<TimeValueInterface> objectList() {
        if (objectList == null) {
            objectList = new ArrayList<TimeValueInterface>();
            try {
                for (DBObject o : report.userObjects()) {
                    if (o instanceof TimeValueInterface) {
                        objectList.add((TimeValueInterface) o);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return objectList;
    }

    /**
     * Calling this first makes sure the list exists before execute(int) is used.
     */
    public int getObjectCount() {
        return objectList().size();
    }

    /**
     * Returns null on any failure, including an index outside the list or a list that was never
     * built.
     */
    public JasperPrint execute(int index) {
        JasperPrint jasperPrint = null;
        Map<String, Object> params = null;

        try {
            TimeValueInterface channel = objectList.get(index);
            ObjectEnergySource peakSource = new ObjectEnergySource(channel, report.getFromTime(), report.getTillTime());
            params = new HashMap<String, Object>();
            params.put("ObjectName", channel.getName());
            Picture picture = report.getPicture();
            if (picture != null) {
                ImageIcon ico = new ImageIcon(picture.getData());
                params.put("logo", ico.getImage());
            } else {
                params.put("logo", Loader.getDefault().loadPngImage("report_fo"));
            }
            params.put("bild", peakSource.getChart(channel, report.getFromTime(), report.getTillTime()));
            params.put("ObjectName", channel.getName());
            params.put("pUnit", "[" + channel.getUnit() + "]");
            params.put("bild", peakSource.getChart(channel, report.getFromTime(), report.getTillTime()));
            params.put("pFrom", Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime()));
            params.put("pTill", Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));
            peakSource.setParams(params);

            // Unlike execute(), the template is loaded again on every call.
            URL u = Loader.getDefault().loadResource(ReportSource.getJasperURL(ObjectEnergySource.class));
            JasperReport jasperReport = (JasperReport) JRLoader.loadObject(u);
            jasperPrint = JasperFillManager.fillReport(jasperReport, peakSource.getParams(),
                    peakSource.create(jasperReport));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jasperPrint;
    }

    /**
     * Points to the source template of this report rather than the compiled one.
     */
    public URL getJRXML() {
        URL u = Loader.getDefault().loadResource(ReportSource.getJrxmlURL(ObjectEnergySource.class));
        return u;
    }
}
