/*
 * Describes one report type to the reporting framework: a fixed numeric type and panel ids, a
 * display name, a demo name and the output formats offered (HTML, CSV and Excel, not PDF or RTF).
 * Running and printing are handed to ReportSallerDistribution, which is built fresh from the
 * Report on each call with the caller's listener attached.
 */
package frontoffice.Database.Reporting.Customer.Saller.Distribution;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class ReportTypeSallerDistribution extends ReportType {

    private static final long serialVersionUID = 6289561758349648616L;

    public ReportTypeSallerDistribution(DBFactory factory) throws Exception {
        super(factory);
    }
    
    public int getType() {
        return 70;
    }

    public int getSelectPanelType() {
        return 13;
    }

    public int getParaPanelType() {
        return 0;
    }
    public String getName() {
        return "FHYM-Verteilung";
    }

    public String getDemoName() {
        return "DemoSallerDistribution";
    }

    /**
     * Checks the report directory first, then attaches the listener before execute so the report
     * can reach it while running; the finished report object is returned to the caller.
     */
    public BasicReport executeReport(ReportListener listener,Report report) throws Exception {
        ReportSallerDistribution r = null;
        checkDir(report);
        r = new ReportSallerDistribution(report);
        r.setReportListener(listener);
        r.execute();
        return r;
    }
    /**
     * Any exception from building or printing is printed to standard error and swallowed, so the
     * caller gets no sign that printing failed.
     */
    public void printReport(ReportListener listener,Report report, Writer writer) {
        try {
            ReportSallerDistribution r = new ReportSallerDistribution(report);
            r.setReportListener(listener);
            r.print(writer);
        }catch (Exception ex) {
            ex.printStackTrace();
        }        
    }
    
    public javax.swing.JTable getJTable(ReportListener listener,Report report) {
        javax.swing.JTable ret = null;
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

    /**
     * One-file output is not offered as a user choice here, while setOneFile below returns true.
     */
    @Override
    public boolean enableOneFile() {
        return false;
    }

    @Override
    public boolean setOneFile() {
        return true;
    }
    @Override
      public JDialog check(JFrame frame,Report report) {
            return null;
      }

   @Override
    public boolean disablePeriodSelect() {
        return false;
    }

}
