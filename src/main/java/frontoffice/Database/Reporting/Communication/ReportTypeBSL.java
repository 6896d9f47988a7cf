/*
 * Describes the BSL02 report kind to the reporting framework: identifier 12, select and parameter
 * panel types of 0, no demo name, HTML as the only output format and no table view. executeReport
 * prepares the directory with checkDir, then creates a ReportBSL for the report, attaches the
 * listener and runs it. printReport instead creates a separate ReportBSL and prints it to a
 * writer. The other overrides return fixed answers that do not depend on the report.
 */
package frontoffice.Database.Reporting.Communication;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeBSL extends ReportType {


    public ReportTypeBSL(DBFactory factory) throws Exception {
        super(factory);
    }


    @Override
    public int getType() {
        return 12;
    }

    @Override
    public int getSelectPanelType() {
        return 0;
    }

    @Override
    public int getParaPanelType() {
        return 0;
    }

    @Override
    public String getName() {
        return "BSL02";
    }

    @Override
    public String getDemoName() {
        return null;
    }


    /**
     * Runs checkDir first, then attaches the listener to the new ReportBSL before execute runs;
     * exceptions from checkDir or the constructor go to the caller.
     */
    @Override
    public BasicReport executeReport(ReportListener listener, Report report) throws Exception {

        ReportBSL r = null;

        checkDir(report);

        r = new ReportBSL(report);
        r.setReportListener(listener);
        r.execute();

        return r;
    }

    /**
     * Builds a fresh ReportBSL without calling checkDir and prints it to the given writer; any
     * exception is printed and not passed on.
     */
    @Override
    public void printReport(ReportListener listener, Report report, Writer writer) {
        try {
            ReportBSL r = new ReportBSL(report);
            r.setReportListener(listener);
            r.print(writer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * No table view: prints the current stack trace to standard error and returns null.
     */
    @Override
    public JTable getJTable(ReportListener listener, Report report) {
        JTable ret = null;
        Thread.dumpStack();
        return ret;
    }

    /**
     * HTML is the only output offered; CSV, Excel, PDF and RTF return false.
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
        return false;
    }

    @Override
    public boolean canPDF() {
        return false;
    }

    @Override
    public boolean canRTF() {
        return false;
    }

    /**
     * The one file option is enabled, but setOneFile does not preselect it.
     */
    @Override
    public boolean enableOneFile() {
        return true;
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
    public JDialog check(JFrame frame, Report report) {
        return null;
    }
}
