/*
 * Registers the ISO limit-value chart as report type 3009 and supplies its fixed settings: HTML,
 * Excel, PDF and RTF output without CSV, no one-file option, and marked as a Jasper report. Each
 * entry point builds a fresh ReportISOLimitValueChart: executeReport runs the full export,
 * getJasperReport returns it for per-object fills, and printReport prints to a writer.
 */
package frontoffice.Database.Reporting.ISO.ISOLimitValue;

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

public class ReportTypeISOLimitValueChart extends ReportType {

private static final long serialVersionUID = -4295037929140575185L;

	public ReportTypeISOLimitValueChart(DBFactory factory) throws Exception {
		super(factory);
	}

	public int getType() {
		return 3009;
	}

	public int getSelectPanelType() {
		return 2;
	}

	public int getParaPanelType() {
		return 20;
	}

	public String getName() {
		return "ISO LimitValueChart";
	}

	public String getDemoName () {
		return "DemoISOLimitValueChart";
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
	 * Rejects a named but missing folder before any report object is built; the
	 * ReportISOLimitValueChart constructor repeats the same check.
	 */
	public BasicReport executeReport(ReportListener listener, Report report)
			throws Exception {

		ReportISOLimitValueChart r = null;
		if ((report.getDirName() != null) && (report.getDirName().length() > 0)) {
				File file = new File(report.getDirName());
				if (!file.exists())
					throw new Exception("Folder: " + report.getDirName() + " not exists");
		}
		r = new ReportISOLimitValueChart(report);
		r.setReportListener(listener);
		r.execute();

		return r;
	}

	@Override
	public IJasperReport getJasperReport(Report report) throws Exception {		
		ReportISOLimitValueChart r;
		r = new ReportISOLimitValueChart(report);
		return r;		
	}
	
	/**
	 * Unlike executeReport, failures here, including a missing folder, are printed rather than
	 * rethrown.
	 */
	public void printReport(ReportListener listener, Report report, Writer writer) {
		try {

			ReportISOLimitValueChart r;
			r = new ReportISOLimitValueChart(report);
			r.setReportListener(listener);
			r.print(writer);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Always returns null after printing the current stack trace.
	 */
	public JTable getJTable(ReportListener listener, Report report) {
		JTable ret = null;
		Thread.dumpStack();

		return ret;

	}

	public boolean canHTML() { return true; }
	public boolean canCSV() { return false; }
	public boolean canEXCEL() { return true; }
	public boolean canPDF() { return true; }
	public boolean canRTF() { return true; }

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
	
	/**
	 * Returns null, so no dialog is shown for this report type.
	 */
	public JDialog check(JFrame frame, Report report){
		return null;
	}
}
