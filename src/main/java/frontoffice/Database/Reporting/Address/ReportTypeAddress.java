/*
 * Describes the address report type to the reporting framework: its name, its panel codes, which
 * output formats it supports, and how to run or print a ReportAddress for a given report.
 */
package frontoffice.Database.Reporting.Address;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Serializable;
import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeAddress extends ReportType implements Serializable {

    private static final long serialVersionUID = -667135198388955621L;

    public ReportTypeAddress(DBFactory factory) throws Exception {
        super(factory);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getName() {
        return "Adressen";
    }

    @Override
    public int getSelectPanelType() {
        return 1;
    }

    @Override
    public int getParaPanelType() {
        return 26;
    }

    /*
     * Hier wird das eigentliche "Create Report" ausgefuehrt! 
     */
    @Override
    public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
        ReportAddress r = null;

        // The directory is checked before the report object is created; execute then writes all
        // files before the report is returned to the caller.
        checkDir(report);

        r = new ReportAddress(report);
        r.setReportListener(listener);
        r.execute();
        return r;
    }

    @Override
    public void printReport(ReportListener listener, Report report, Writer writer) {
        try {
            // Printing uses a fresh ReportAddress; any error is only printed to the error stream,
            // and the writer keeps whatever was written before it.
            ReportAddress r = new ReportAddress(report);
            r.setReportListener(listener);
            r.print(writer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public JTable getJTable(ReportListener listener, Report report) {
        JTable ret = null;
        // Prints the current stack to the error stream and returns null; no table view is built
        // for this type.
        Thread.dumpStack();
        return ret;
    }

    @Override
    public boolean canHTML() {
        return true;
    }

    @Override
    public boolean canCSV() {
        return true;
    }

    @Override
    public boolean canEXCEL() {
        return true;
    }

    @Override
    public boolean canPDF() {
        return false;
    }

    @Override
    public boolean canRTF() {
        return false;
    }

    @Override
    public boolean enableOneFile() {
        // Writing all tables into one file is offered as an option, while setOneFile returns
        // false.
        return true;
    }

    @Override
    public boolean setOneFile() {
        return false;
    }

    @Override
    public JDialog check(JFrame frame, Report report) {
        // No check dialog is shown before running.
        return null;
    }

    /*
     * Der Name dieses Reports in der Demo
     */
    @Override
    public String getDemoName() {
        return "DemoAdressen";
    }

    @Override
    public boolean disablePeriodSelect() {
        // Period selection stays enabled, since ReportAddress reads the report period for its data
        // rows and date format.
        return false;
    }

}
