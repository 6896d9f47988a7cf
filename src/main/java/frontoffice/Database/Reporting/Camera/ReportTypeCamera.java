/*
 * Registers the camera export as report type 65. It uses select panel 6, offers no HTML, CSV,
 * Excel, PDF or RTF output, and runs a ReportCamera either to export pictures or to print through
 * the report's print method.
 */
package frontoffice.Database.Reporting.Camera;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeCamera extends ReportType {

	private static final long serialVersionUID = -4012291183636203005L;

	public ReportTypeCamera(DBFactory factory) throws Exception {
		super(factory);
	}

	public int getType() {
		return 65;
	}

	public int getSelectPanelType() {
		return 6;
	}

	public int getParaPanelType() {
		return 0;
	}

	public String getName() {
		return "Kamera-Export";
	}

	public String getDemoName() {
		return null;
	}

	/**
	 * checkDir runs here and again in the ReportCamera constructor. The export runs synchronously
	 * before the report object is returned.
	 */
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
		ReportCamera r = null;
		checkDir(report);
		r = new ReportCamera(report);

		r.setReportListener(listener);
		r.execute();

		return r;
	}

	public void printReport(ReportListener listener, Report report, Writer writer) {
		try {
			// Errors while building or printing are printed, not rethrown.
			ReportCamera r = new ReportCamera(report);
			r.setReportListener(listener);
			r.print(writer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public JTable getJTable(ReportListener listener, Report report) {
		JTable ret = null;
		// There is no table view; this prints the stack and returns null.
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
		return false;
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
		return false;
	}

	public JDialog check(JFrame frame, Report report) {
		return null;
	}

}
