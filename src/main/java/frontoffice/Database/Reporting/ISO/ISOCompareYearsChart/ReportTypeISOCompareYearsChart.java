/*
 * Describes the ISO CompareYearsChart report type to the reporting framework: its fixed type and
 * panel codes, a default job start at hour 0 and minute 0, and the output formats it offers. The
 * execute, Jasper and print entry points each build a new ReportISOCompareYearsChart from the
 * given Report, so this type keeps no report state between calls.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareYearsChart;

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

public class ReportTypeISOCompareYearsChart extends ReportType {

    private static final long serialVersionUID = -4295037929140575185L;

    public ReportTypeISOCompareYearsChart(DBFactory factory) throws Exception {
        super(factory);
    }

    @Override
    public int getType() {
        return 3011;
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
        return "ISO CompareYearsChart";
    }

    @Override
    public String getDemoName() {
        return "DemoISOCompareYearsChart";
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
     * Checks the folder before construction, using the same message as the constructor, then runs
     * execute() synchronously. Because execute() catches its own errors, a returned report does
     * not mean that any files were written.
     */
    @Override
    public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
        ReportISOCompareYearsChart r = null;
        
        if (report.getDirName() != null && report.getDirName().length() > 0 && !new File(report.getDirName()).exists()) {
            throw new Exception("Folder: " + report.getDirName() + " not exists");
        }

        r = new ReportISOCompareYearsChart(report);
        r.setReportListener(listener);
        r.execute();
        return r;
    }

    /**
     * The returned instance has not run; its execute(int) fills one object at a time.
     */
    @Override
    public IJasperReport getJasperReport(Report report) throws Exception {
        ReportISOCompareYearsChart r = new ReportISOCompareYearsChart(report);
        return r;
    }

    /**
     * Failures in construction or printing are printed and swallowed, so the writer may be left
     * empty.
     */
    @Override
    public void printReport(ReportListener listener, Report report, Writer writer) {
        try {
            ReportISOCompareYearsChart r = new ReportISOCompareYearsChart(report);
            r.setReportListener(listener);
            r.print(writer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Offers no table view: it dumps the stack to standard error and returns null.
     */
    @Override
    public JTable getJTable(ReportListener listener, Report report) {
        JTable ret = null;

        Thread.dumpStack();
        return ret;
    }

    @Override
    public boolean canHTML() {
        return true;
    }

    /**
     * CSV is not offered, because execute() has no CSV branch and would write any other file type
     * as HTML.
     */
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

    @Override
    public boolean enableOneFile() {
        return false;
    }

    @Override
    public boolean setOneFile() {
        return false;
    }

    @Override
    public boolean disablePeriodSelect() {
        return false;
    }

    @Override
    public boolean isJasperReport() {
        return true;
    }

    /**
     * Returns no dialog for any report.
     */
    @Override
    public JDialog check(JFrame frame, Report report) {
        return null;
    }
}
