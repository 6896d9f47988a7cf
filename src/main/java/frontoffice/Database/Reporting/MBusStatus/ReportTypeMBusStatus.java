/*
 * Registers the MBus status report with the reporting framework through constant settings: the
 * type code, the panels, the default job timing, HTML, CSV and Excel offered but not PDF or RTF,
 * and period selection disabled. executeReport and printReport each build a fresh ReportMBusStatus
 * and attach the listener before any work, so progress reaches it, then run or print it.
 */
package frontoffice.Database.Reporting.MBusStatus;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeMBusStatus extends ReportType {

	private static final long serialVersionUID = -8036186719909976982L;

	public ReportTypeMBusStatus(DBFactory dbFactory) throws Exception {
		super(dbFactory);
	}

	public int getType() {
		return 74;
	}

	public int getSelectPanelType() {
		return 0;
	}

	public int getParaPanelType() {
		return 0;
	}

	public int getDefaultJobType() {
		return 2;
	}

	public int getDefaultJobStartHour() {
		return 0;
	}

	public int getDefaultJobStartMinute() {
		return 0;
	}

	public String getName() {
		return "MBus-Satistik";
	}

	public String getDemoName() {
		return "DemoMBusStatus";
	}

	/**
	 * Runs on the calling thread and returns the finished report; exceptions from checkDir or the
	 * constructor reach the caller, unlike in printReport, where they are printed.
	 */
	public BasicReport executeReport(ReportListener listener, Report report)
			throws Exception {
		ReportMBusStatus r = null;
		checkDir(report);
		r = new ReportMBusStatus(report);
		r.setReportListener(listener);
		r.execute();
		return r;
	}

	public void printReport(ReportListener listener, Report report,
			Writer writer) {
		try {
			ReportMBusStatus r = new ReportMBusStatus(report);
			r.setReportListener(listener);
			r.print(writer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Offers no table view: it always returns null and prints the current stack trace to standard
	 * error.
	 */
	public JTable getJTable(ReportListener listener, Report report) {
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
