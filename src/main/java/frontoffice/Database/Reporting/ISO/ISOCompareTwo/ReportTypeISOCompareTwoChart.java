/*
 * Describes the two-axis ISO comparison chart as a report type. It supplies the type id, panel
 * ids, display and demo names and the default job schedule, and declares which export formats are
 * offered. It creates ReportISOCompareTwoChart instances to run the report, print it or expose it
 * as a Jasper report.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareTwo;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.File;
import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeISOCompareTwoChart extends ReportType {
    private static final long serialVersionUID = -4295037929140575185L;

    public ReportTypeISOCompareTwoChart(DBFactory factory) throws Exception {
        super(factory);
    }

    @Override
    public int getType() {
        return 3005;
    }

    @Override
    public int getSelectPanelType() {
        return 2;
    }

    @Override
    public int getParaPanelType() {
        return 10;
    }

    @Override
    public String getName() {
        return "ISO-Zwei Werte-Achsen";
    }

    @Override
    public String getDemoName() {
        return "DemoISOCompareTwoChart";
    }

    @Override
    public int getDefaultJobType() {
        return 3;
    }

    @Override
    public int getDefaultJobStartHour() {
        return 0;
    }

    @Override
    public int getDefaultJobStartMinute() {
        return 0;
    }

    /**
     * Rejects a configured folder that does not exist before construction, then runs the report
     * synchronously; the constructor repeats the same check.
     */
    @Override
    public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
        ReportISOCompareTwoChart r = null;
        if (report.getDirName() != null && report.getDirName().length() > 0 && !(new File(report
                .getDirName()).exists())) {
            throw new Exception("Folder: " + report.getDirName() + " not exists");
        }
        r =
        new ReportISOCompareTwoChart(report);
        r.setReportListener(listener);
        r.execute();

        return r;
    }

    /**
     * Returns a report that has not been executed, for the caller to drive through the
     * IJasperReport methods.
     */
    @Override
    public IJasperReport getJasperReport(Report report) throws Exception {
        ReportISOCompareTwoChart r =
        new ReportISOCompareTwoChart(report);
        return r;
    }

    /**
     * Construction errors, including a missing folder, are printed rather than thrown.
     */
    @Override
    public void printReport(ReportListener listener, Report report, Writer writer) {
        try {
            ReportISOCompareTwoChart r =
            new ReportISOCompareTwoChart(report);
            r.setReportListener(listener);
            r.print(writer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * No table view is provided: the method returns null after printing the current stack trace.
     */
    @Override
    public JTable getJTable(ReportListener listener, Report report) {
        JTable ret = null;
        Thread.dumpStack();
        return ret;
    }

    /**
     * The offered formats match the exporter branches in ReportISOCompareTwoChart.execute(): HTML,
     * Excel, PDF and RTF, but not CSV.
     */
    @Override
    public boolean canHTML() {
        return true;
    }

    @Override
    public boolean canCSV() {
        return false;
    }

    @Override
    public boolean canEXCEL() {
        return true;
    }

    @Override
    public boolean canPDF() {
        return true;
    }

    @Override
    public boolean canRTF() {
        return true;
    }

    /**
     * One-file output is neither offered nor preselected.
     */
    @Override
    public boolean enableOneFile() {
        return false;
    }

    @Override
    public boolean setOneFile() {
        return false;
    }

    /**
     * No pre-run dialog is supplied for this type.
     */
    @Override
    public JDialog check(JFrame frame, Report report) {
        return null;
    }

    @Override
    public boolean disablePeriodSelect() {
        return false;
    }

    @Override
    public boolean isJasperReport() {
        return true;
    }
}
