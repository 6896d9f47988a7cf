/*
 * Registers the Excel template report kind with the reporting framework. Its fixed codes, name and
 * capability flags tell callers which panels and outputs apply, and only Excel output is offered.
 * The two run methods build a ReportExcel for the given Report, attach the listener, and then
 * either execute it or print it to a writer.
 */
package frontoffice.Database.Reporting.Excel;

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

public class ReportTypeExcel extends ReportType implements Serializable {
	private static final long serialVersionUID = -667135198388955621L;

	public ReportTypeExcel(DBFactory factory) throws Exception {
		super(factory);
	}

	public int getType() {
		return 50;
	}

	public String getName() {
		return "Excel Template";
	}

	public int getSelectPanelType() {
		return 2;
	}

	public int getParaPanelType() {
		return 19;
	}

	/**
	 * checkDir runs before the report object is built, so that step always comes first. Exceptions
	 * from construction or execution reach the caller, unlike in printReport.
	 */
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
		ReportExcel r = null;
		checkDir(report);
		r = new ReportExcel(report);
		r.setReportListener(listener);
		r.execute();

		return r;
	}

	/**
	 * Same setup as executeReport, but any exception is printed to standard error and swallowed,
	 * so the caller gets no sign of failure.
	 */
	public void printReport(ReportListener listener, Report report, Writer writer) {
		try {
			checkDir(report);
			ReportExcel r = new ReportExcel(report);
			r.setReportListener(listener);
			r.print(writer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Offers no table view: it prints the current stack trace to standard error and always returns
	 * null.
	 */
	public JTable getJTable(ReportListener listener, Report report) {
		JTable ret = null;
		Thread.dumpStack();
		return ret;
	}

	public boolean canHTML() {
		return false;
	}

	public boolean canCSV() {
		return false;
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

	public String getDemoName(){
		return "DemoExcelTemplate";
	}

	public JDialog check(JFrame frame, Report report) {
		return null;
	}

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

}
