/*
 * Registers the shift energy report as a report type, with type number 45, the name
 * "Energie/Schicht", fixed panel type numbers and HTML, CSV and Excel output. executeReport and
 * printReport each build a new ReportSallerSchichtEnergy, whose constructor already computes the
 * table. executeReport then writes the files, and printReport prints to the given writer.
 */
package frontoffice.Database.Reporting.Customer.Saller.Schicht;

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

public class ReportTypeSallerSchichtEnergy extends ReportType implements Serializable {


    private static final long serialVersionUID = -667135198388955621L;

    public ReportTypeSallerSchichtEnergy(DBFactory f) throws Exception {
        super(f);
    }

    @Override
    public int getType() {
        return 45;
    }

    @Override
    public String getName() {
        return "Energie/Schicht";
    }

    @Override
    public int getSelectPanelType() {
        return 12;
    }

    @Override
    public int getParaPanelType() {
        return 13;
    }

    @Override
    public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
        // checkDir runs here and again in the report's constructor.
        ReportSallerSchichtEnergy r = null;
        checkDir(report);
        r = new ReportSallerSchichtEnergy(report);
        r.setReportListener(listener);
        r.execute();
        return r;
    }

//***************************************************************************************
    @Override
    public void printReport(ReportListener listener, Report report, Writer writer) {
        try {
            ReportSallerSchichtEnergy r = new ReportSallerSchichtEnergy(report);
            r.setReportListener(listener);
            r.print(writer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

//***************************************************************************************
    @Override
    public JTable getJTable(ReportListener listener, Report report) {
        // Dumps the current stack to standard error and always returns null.
        JTable ret = null;
        Thread.dumpStack();
        //getJTable nicht verwenden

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
        //wenn true, einstellung setOneFile() wird herangezogen
        return true;
    }

    /**
     * Together with enableOneFile, the one-file choice is offered with false as its value; the
     * report's execute then writes one file per table when its report is not set to one file.
     */
    @Override
    public boolean setOneFile() {
        //wenn false, wird dateien für quellen generiert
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

    @Override
    public String getDemoName() {
        return "DemoSaller3Schicht";
    }


}
