/*
 * Describes the ISO compare min/max chart as a selectable report type. It supplies a fixed type
 * id, panel codes, display and demo names, and default job settings. It also declares which output
 * formats are offered: HTML, Excel, PDF and RTF, but not CSV. Each entry point creates a fresh
 * ReportISOCompareMinMaxChart for the given report: executeReport runs the batch export,
 * getJasperReport returns an unexecuted instance for per-object printing, and printReport writes
 * to a writer.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareMinMax;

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

public class ReportTypeISOCompareMinMaxChart extends ReportType {
    private static final long serialVersionUID = -4295037929140575185L;

    public ReportTypeISOCompareMinMaxChart(DBFactory factory) throws Exception {
        super(factory);
    }
    
    public int getType() {
        return 3004;
    }
    

    
    public int getSelectPanelType() {
        return 2;
    }

    public int getParaPanelType() {
        return 11;
    }        
    
    
    public String getName() {   
    	return "ISO CompareMinMaxChart";
    }
    
    public String getDemoName() {
        return "DemoISOCompareMinMaxChart";
    }
    
    public int getDefaultJobType() {
        return 3;
    }
    
    public int getDefaultJobStartHour() {
        return 0;
    }
    
    public int getDefaultJobStartMinute() {
        return 0;
    }
    
    /**
     * Checks the folder before building the report and runs execute() synchronously; the report
     * constructor repeats the same check.
     */
    public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
        ReportISOCompareMinMaxChart r = null;
        if(report.getDirName() != null && report.getDirName().length() > 0 
           && !new File(report.getDirName()).exists()) {
            throw new Exception("Folder: " + report.getDirName() + " not exists");
        }
        
        r = new ReportISOCompareMinMaxChart(report);
        r.setReportListener(listener);
        r.execute();
        return r;
    }
    
    /**
     * The instance returned here has not run execute(), so its object list is loaded lazily by
     * execute(int).
     */
    public IJasperReport getJasperReport(Report report) throws Exception {
        ReportISOCompareMinMaxChart r = new ReportISOCompareMinMaxChart(report);
        return r;
    }
    
    /**
     * Failures during construction or printing are printed and swallowed; the caller receives no
     * error.
     */
    public void printReport(ReportListener listener, Report report, Writer writer) {
        try {
            ReportISOCompareMinMaxChart r = new ReportISOCompareMinMaxChart(report);
            r.setReportListener(listener);
            r.print(writer);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * No table view exists for this report: it prints the stack trace and returns null.
     */
    public JTable getJTable(ReportListener listener, Report report) {
        JTable ret = null;
        Thread.dumpStack();
        return ret;
    }  
    
    public boolean canHTML() {
        return true;
    }
    
    /**
     * CSV is the only output format turned off; ReportISOCompareMinMaxChart.execute has no CSV
     * branch.
     */
    public boolean canCSV() {
        return false;
    }

    public boolean canEXCEL() {
        return true;
    }
        
    public boolean canPDF() {
        return true;
    }
    
    public boolean canRTF() {
        return true;
    }
    
    /**
     * Together with setOneFile, keeps output at one file per object rather than a combined file.
     */
    public boolean enableOneFile() {
        return false;
    }
    
    public boolean setOneFile() {
        return false;
    }
    
    public boolean disablePeriodSelect() {
        return false;
    }
    
    public boolean isJasperReport() {
        return true;
    }
    
    public JDialog check(JFrame frame, Report report) {
        return null;
    }
}
