/*
 * Describes the year-comparison report to the reporting framework: fixed identifiers and display
 * names, the output formats it supports, and factory methods that create ReportCYM for running,
 * Jasper previewing and printing.
 */
package frontoffice.Database.Reporting.Benchmark.CompareYearMonth;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

/**
 * Der Report-Typ für den Vergleich mit dem Vorjahr
 */
public class ReportTypeCYM extends ReportType {

	private static final long serialVersionUID = -4295037929140575185L;

	public ReportTypeCYM(DBFactory factory) throws Exception {
		super(factory);
	}

	@Override
	public int getType() {
		return 1001;
	}

	@Override
	public int getSelectPanelType() {
		return 2;
	}

	@Override
	public int getParaPanelType() {
		return 9;
	}

	@Override
	public String getName() {
		return "Vergleich Vorjahr";
	}

	@Override
	public String getDemoName() {
		return "DemoVergleichVorjahr";
	}

	/**
	 * Runs synchronously. The directory is checked, the report executes with the listener attached
	 * for progress, and the finished instance is returned.
	 */
	@Override
	public BasicReport executeReport(ReportListener listener, Report report)
			throws Exception {
		ReportCYM r = null;
		checkDir(report);
		r = new ReportCYM(report);
		r.setReportListener(listener);
		r.execute();
		return r;
	}

	/**
	 * Returns an instance that has not run; single prints are filled through its execute(int).
	 */
	@Override
	public IJasperReport getJasperReport(Report report) throws Exception {
		ReportCYM r = new ReportCYM(report);
		return r;
	}

	/**
	 * Exceptions from construction or printing are caught and printed, not thrown.
	 */
	@Override
	public void printReport(ReportListener listener, Report report, Writer writer) {
		try {
			ReportCYM r = new ReportCYM(report);
			r.setReportListener(listener);
			r.print(writer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public JTable getJTable(ReportListener listener, Report report) {
		JTable ret = null;
		Thread.dumpStack();
		return ret;
	}

	/**
	 * The four formats reported true match ReportCYM.execute's branches for PDF, RTF, Excel and
	 * HTML; CSV has no branch there and is reported false.
	 */
	@Override
	public boolean canHTML() {
		return true;
	}

	@Override
	public boolean canCSV() {
		return false;
	}

	@Override
	public boolean canEXCEL() {
		return true;
	}

	@Override
	public boolean canPDF() {
		return true;
	}

	@Override
	public boolean canRTF() {
		return true;
	}

	@Override
	public boolean enableOneFile() {
		return false;
	}

	/**
	 * CYMSource derives both windows from the report's start time by calendar year alone, so no
	 * period is chosen here.
	 */
	@Override
	public boolean disablePeriodSelect() {
		return true;
	}

	@Override
	public boolean setOneFile() {
		return false;
	}

	@Override
	public boolean isJasperReport() {
		return true;
	}

	@Override
	public JDialog check(final JFrame frame, final Report report) {
		return null;
	}

	@Override
	public int getTimeTypeAllowed() {
		return 4;
	}
}
