/*
 * Describes the Karlsruhe report type to the reporting framework: its type id, panel ids and
 * names, and which output formats and options it offers. It offers HTML, CSV and Excel but not PDF
 * or RTF. To run or print, it creates a ReportKarlsruhe from the given report and attaches the
 * listener.
 */
package frontoffice.Database.Reporting.Customer.Karlsruhe;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeKarlsruhe extends ReportType {
	private static final long serialVersionUID = 6289561758349648616L;

	public ReportTypeKarlsruhe(DBFactory factory) throws Exception {
		super(factory);
	}

	public int getType() {
		return 58;
	}

	public int getSelectPanelType() {
		return 10;
	}

	public int getParaPanelType() {
		return 28;
	}

	public String getName() {
		return "Karlsruhe";
	}

	public String getDemoName() {
		return "DemoKarlsruhe";
	}

	/**
	 * Runs the report synchronously on the caller's thread and returns the finished object;
	 * exceptions from checkDir or the constructor propagate to the caller.
	 */
	public BasicReport executeReport(ReportListener listener, Report report)
			throws Exception {
		ReportKarlsruhe r = null;
		checkDir(report);
		r = new ReportKarlsruhe(report);
		r.setReportListener(listener);
		r.execute();
		return r;
	}

	/**
	 * Uses the print method that ReportKarlsruhe inherits; any exception, including one from the
	 * constructor, is only printed, so the writer may receive nothing.
	 */
	public void printReport(ReportListener listener, Report report, Writer writer) {
		try {
			ReportKarlsruhe r = new ReportKarlsruhe(report);
			r.setReportListener(listener);
			r.print(writer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Prints the current stack trace and returns null, so no Swing table is produced for this
	 * type.
	 */
	public javax.swing.JTable getJTable(ReportListener listener, Report report) {
		JTable ret = null;
		Thread.dumpStack();

		return ret;
	}

	public boolean canHTML() {
		return true;
	}

	public boolean canCSV() {
		return true;
	}

	public boolean canEXCEL() {
		return true;
	}

	public boolean canPDF() {
		return false;
	}

	public boolean canRTF() {
		return false;
	}

	public boolean enableOneFile() {
		return false;
	}

	public boolean setOneFile() {
		return true;
	}

	public boolean disablePeriodSelect() {
		return true;
	}
	
	public JDialog check(JFrame frame, Report report) {
		return null;
	}

	
}
