/*
 * Registers the measuring point and cost centre report with the reporting framework: a fixed type
 * and panel ids, display and demo names, and HTML, CSV and Excel as the only output formats.
 * executeReport runs a new ReportSallerMP, which builds its single table and writes one file of
 * the chosen format. printReport sends the report to a supplied Writer instead.
 */
package frontoffice.Database.Reporting.Customer.Saller.MP;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class ReportTypeSallerMP extends ReportType {

    private static final long serialVersionUID = 6289561758349648616L;

    public ReportTypeSallerMP(DBFactory factory) throws Exception {
        super(factory);
    }
    
    public int getType() {
        return 48;
    }

    public int getSelectPanelType() {
        return 13;
    }

    public int getParaPanelType() {
         return 16;
    }
    public String getName() {
        return "Messstellen/Kostenstellen";
    }

    public String getDemoName() {
        return "DemoSallerMP";
    }

    /**
     * The report directory is checked here and again in the ReportSallerMP constructor; the
     * listener is set before execute so progress from building the table reaches it.
     */
    public BasicReport executeReport(ReportListener listener,Report report) throws Exception {
        ReportSallerMP r = null;
        checkDir(report);
        r = new ReportSallerMP(report);
        r.setReportListener(listener);
        r.execute();
        return r;
    }
    /**
     * Errors are printed and not rethrown, so the caller sees no error when printing fails.
     */
    public void printReport(ReportListener listener,Report report, Writer writer) {
        try {
            ReportSallerMP r = new ReportSallerMP(report);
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
