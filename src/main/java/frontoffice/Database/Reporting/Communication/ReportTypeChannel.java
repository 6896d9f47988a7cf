/*
 * Describes the channel report kind, named Kanäle, to the reporting framework: identifier 7,
 * select panel type 3, parameter panel type 33 and the demo name DemoKanaele. HTML, CSV and Excel
 * output are offered, while PDF, RTF and the table view are not. executeReport runs checkDir, then
 * creates a ReportChannel, attaches the listener and executes it. printReport builds a separate
 * ReportChannel and prints it to a writer. The remaining overrides return fixed answers for every
 * report.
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

public class ReportTypeChannel extends ReportType {
    /**
     * Fixed serial version used by Java serialization of this type.
     */
    private static final long serialVersionUID = 6289561758349648616L;

    public ReportTypeChannel(DBFactory factory) throws Exception {

        super(factory);
    }


    @Override
    public int getType() {
        return 7;
    }

    @Override
    public int getSelectPanelType() {
        return 3;
    }

    @Override
    public int getParaPanelType() {
        return 33;
    }

    @Override
    public String getName() {
        return "Kanäle";
    }

    @Override
    public String getDemoName() {
        return "DemoKanaele";
    }


    /**
     * checkDir runs before the ReportChannel is created; the listener is set before execute, and
     * exceptions from checkDir or the constructor reach the caller.
     */
    @Override
    public BasicReport executeReport(ReportListener listener, Report report) throws Exception {

        ReportChannel r = null;

        checkDir(report);

        r = new ReportChannel(report);
        r.setReportListener(listener);
        r.execute();

        return r;
    }

    /**
     * Prints through a new ReportChannel without calling checkDir; failures are printed and not
     * passed on.
     */
    @Override
    public void printReport(ReportListener listener, Report report, Writer writer) {
        try {
            ReportChannel r = new ReportChannel(report);
            r.setReportListener(listener);
            r.print(writer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * No table view: dumps the current stack to standard error and returns null.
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

    @Override
    public boolean canCSV() {
        return true;
    }

    /**
     * Excel output is offered alongside HTML and CSV.
     */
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
    public boolean disablePeriodSelect() {
        return false;
    }

    @Override
    public boolean setOneFile() {
        return false;
    }

    /**
     * The one file option is enabled, but setOneFile leaves it unselected.
     */
    @Override
    public boolean enableOneFile() {
        return true;
    }

    @Override
    public JDialog check(JFrame frame, Report report) {
        return null;
    }
}
