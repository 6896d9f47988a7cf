/*
 * Registers the meter-count billing report type with the reporting framework. It gives the type
 * id, panel types and display name, and states which outputs are offered: PDF and RTF always, HTML
 * and Excel only when Debug.show() is true, CSV never. It creates ReportObjectMeterCount for a
 * full run, for Jasper preview and for printing.
 */
package frontoffice.Database.Reporting.CostReports.ObjectMeterCount;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeObjectMeterCount extends ReportType {

	private static final long serialVersionUID = -4295037929140575185L;

	public ReportTypeObjectMeterCount(DBFactory factory) throws Exception {
		super(factory);
	}

	@Override
	public int getType() {
		return 55;
	}

	@Override
	public int getSelectPanelType() {
		return 10;
	}
	
	@Override
	public int getParaPanelType() {
		return 0;
	}
	
	@Override
	public String getName() {
		return "Abrechnung Z\u00e4hlerstand";
	}

	@Override
	public BasicReport executeReport(ReportListener listener, Report report)
			throws Exception {

		ReportObjectMeterCount r = null;

		checkDir(report);
		r = new ReportObjectMeterCount(report);
		// The listener is set before execute so progress updates reach it.
		r.setReportListener(listener);
		// execute runs synchronously and throws when generation fails part way.
		r.execute();

		return r;
	}

	@Override
	public IJasperReport getJasperReport(Report report) throws Exception {

		// Returned without running; its structure list loads on the first getObjectCount or
		// execute(int).
		ReportObjectMeterCount r = new ReportObjectMeterCount(report);

		return r;
	}

	@Override
	public void printReport(ReportListener listener, Report report, Writer writer) {

		try {
			ReportObjectMeterCount r = new ReportObjectMeterCount(report);
			r.setReportListener(listener);
			// Failures while printing are printed and swallowed, so the caller sees no error.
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

	@Override
	public boolean canHTML() {
		return Debug.show();
	}

	@Override
	public boolean canCSV() {
		return false;
	}

	@Override
	public boolean canEXCEL() {
		return Debug.show();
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
		// Separate files only, matching execute(), which writes one file per structure.
		return false;
	}

	@Override
	public boolean setOneFile() {
		return false;
	}

	@Override
	public boolean disablePeriodSelect() {
		return false;
	}

	@Override
	public boolean isJasperReport() {
		return true;
	}

	@Override
	public JDialog check(JFrame frame, Report report) {

		// No pre-run dialog is needed for this report.
		return null;
	}

	@Override
	public String getDemoName() {
		return "DemoObjectMeterCount";
	}

}
