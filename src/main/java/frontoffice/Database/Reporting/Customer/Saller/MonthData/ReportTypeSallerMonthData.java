/*
 * Registers the Monatswerte report with the reporting framework, giving its fixed type and panel
 * codes and its output formats: HTML, CSV and Excel, but not PDF or RTF. Running creates a
 * ReportSallerMonthData, attaches the listener, and generates and writes the files, while printing
 * writes to a writer the caller supplies.
 */
package frontoffice.Database.Reporting.Customer.Saller.MonthData;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeSallerMonthData extends ReportType {
    private static final long serialVersionUID = 6289561758349648616L;

    public ReportTypeSallerMonthData(DBFactory factory) throws Exception {
		super(factory);
	}
	public int getType() {
		return 64;
	}
	public int getSelectPanelType() {
		return 13;
	}
	public int getParaPanelType() {
		return 16;
	}
	
	
	public String getName() {
	    return("Monatswerte");
	}
	
	public String getDemoName() {
	    return("DemoSallerMonthData");
	}
	/**
	 * The listener is attached before execute so progress reported during table generation reaches
	 * it; exceptions from checkDir or the constructor pass to the caller.
	 */
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
	    ReportSallerMonthData r = null;
		checkDir(report);
		r = new ReportSallerMonthData(report);
	    r.setReportListener(listener);
	    r.execute();
		return r;
	}

	/**
	 * Unlike executeReport, failures here are only printed and nothing is returned.
	 */
	public void printReport(ReportListener listener, Report report, Writer writer) {
		try {
		    ReportSallerMonthData r = new ReportSallerMonthData(report);
		    r.setReportListener(listener);
		    r.print(writer);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * No Swing table is offered: callers always get null, and the current stack is dumped to
	 * standard error.
	 */
	public JTable getJTable(ReportListener listener,Report report) {
	    JTable ret = null;
	    Thread.dumpStack ();
	    return(ret);
	}	
	public boolean canHTML() {
	    return(true);
	}
	public boolean canCSV() {
	    return(true);
	}
	public boolean canEXCEL() {
	    return(true);
	}
	public boolean canPDF() {
	    return(false);
	}
	public boolean canRTF() {
	    return(false);
	}
	public boolean enableOneFile() {
	    return(false);
	}
	public boolean setOneFile() {
	    return(true);
	}
	public boolean disablePeriodSelect() {
	    return(false);
	}
	public JDialog check(JFrame frame,Report report) {
	    return(null);
	}
}
