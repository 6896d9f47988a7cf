/*
 * Registers the trend flop list as a report type and creates ReportFlopTrend instances for it.
 * executeReport prepares the directory, attaches the listener and runs the export synchronously
 * before it returns the report. getJasperReport returns a report that has not been executed. The
 * capability flags allow HTML, Excel, PDF and RTF but not CSV, matching the export branches in
 * ReportFlopTrend.
 */
package frontoffice.Database.Reporting.Benchmark.FlopTrend;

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

public class ReportTypeFlopTrend extends ReportType {
	private static final long serialVersionUID = -4295037929140575185L;

	public ReportTypeFlopTrend(DBFactory factory) throws Exception {
		super(factory);
	}

	@Override
	public int getType() {
		return 1005;
	}

	@Override
	public int getSelectPanelType() {
		return 9;
	}

	@Override
	public int getParaPanelType() {
		return 9;
	}

	@Override
	public String getName() {
		return "Trend Flopliste";
	}

	@Override
	public String getDemoName() {
		return "DemoTrendFlopListe";
	}

	@Override
	public BasicReport executeReport(ReportListener listener, Report report)
			throws Exception {
		ReportFlopTrend r = null;
		this.checkDir(report);
		r = new ReportFlopTrend(report);
		r.setReportListener(listener);
		// execute catches its own exceptions, so the report object is returned even after a failed
		// export.
		r.execute();
		return r;
	}

	@Override
	public IJasperReport getJasperReport(Report report) throws Exception {
		ReportFlopTrend r = new ReportFlopTrend(report);
		return r;
	}

	@Override
	public void printReport(ReportListener listener, Report report,
			Writer writer) {
		try {
			ReportFlopTrend r = new ReportFlopTrend(report);
			r.setReportListener(listener);
			r.print(writer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public JTable getJTable(ReportListener listener, Report report) {
		JTable ret = null;

		// There is no table view: the method prints a stack trace and returns null.
		Thread.dumpStack();
		return ret;
	}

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

	@Override
	public boolean setOneFile() {
		return false;
	}

	/**
	 * Report mit Jasperreports implementiert
	 */
	@Override
	public boolean isJasperReport() {
		return true;
	}

	@Override
	public boolean disablePeriodSelect() {
		return false;
	}

	@Override
	public JDialog check(JFrame frame, Report report) {
		return null;
	}

}
