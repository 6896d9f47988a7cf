/*
 * Registers the PDF form report kind. Its code, name, panel codes and flags say that only PDF
 * output is offered and that the one-file option is off. Its run methods hand a Report to
 * ReportFormular for execution or printing.
 */
package frontoffice.Database.Reporting.Formular;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeFormular extends ReportType {
	private static final long serialVersionUID = 6289461758349648616L;

	public ReportTypeFormular(DBFactory factory) throws Exception {
		super(factory);
	}

	@Override
	public int getType() {
		return 59;
	}

	@Override
	public int getSelectPanelType() {
		return 10;
	}

	@Override
	public int getParaPanelType() {
		return 30;
	}

	@Override
	public String getName() {
		return "PDF-Formular";
	}

	@Override
	public String getDemoName() {
		return "DemoPDFFormular";
	}

	@Override
	public boolean disablePeriodSelect() {
		return false;
	}

	/**
	 * The ReportFormular constructor also calls checkDir before it reads the directory name.
	 * Exceptions from any step here reach the caller.
	 */
	@Override
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
		ReportFormular r = null;
		checkDir(report);
		r = new ReportFormular(report);
		r.setReportListener(listener);
		r.execute();

		return r;
	}

	@Override
	public void printReport(ReportListener listener, Report report, Writer writer) {
		try {
			ReportFormular r = new ReportFormular(report);
			r.setReportListener(listener);
			r.print(writer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * No table view: it prints the current stack trace and returns null.
	 */
	@Override
	public JTable getJTable(ReportListener listener, Report report) {
		JTable ret = null;
		Thread.dumpStack();
		return ret;
	}

	@Override
	public boolean canHTML() {
		return false;
	}

	@Override
	public boolean canCSV() {
		return false;
	}

	@Override
	public boolean canEXCEL() {
		return false;
	}

	@Override
	public boolean canPDF() {
		return true;
	}

	@Override
	public boolean canRTF() {
		return false;
	}

	@Override
	public JDialog check(JFrame frame, Report report) {
		return null;
	}

	@Override
	public boolean enableOneFile() {
		return false;
	}

	@Override
	public boolean setOneFile() {
		return false;
	}

}
