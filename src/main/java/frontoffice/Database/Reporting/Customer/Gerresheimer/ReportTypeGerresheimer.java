/*
 * Registers the Excel-only report type that creates ReportGerresheimer. executeReport builds the
 * report, attaches the listener and runs execute, which writes the workbook and hands it to the
 * mail check. printReport instead passes a writer to the inherited print method. Of the format
 * flags, only Excel is enabled.
 */
package frontoffice.Database.Reporting.Customer.Gerresheimer;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeGerresheimer extends ReportType {

	private static final long serialVersionUID = 6289561758349648616L;

	public ReportTypeGerresheimer(DBFactory factory) throws Exception {
		super(factory);
	}


	@Override
	public int getType() {
		return 68;
	}

	@Override
	public int getSelectPanelType() {
		return 10;
	}

	@Override
	public int getParaPanelType() {
		return 31;
	}


	@Override
	public String getName() {
		return "Gerresheimer";
	}

	@Override
	public String getDemoName() {
		return "DemoGerresheimer";
	}
	
	@Override
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
		ReportGerresheimer r = null;
		checkDir(report);
		r = new ReportGerresheimer(report);
		r.setReportListener(listener);
		r.execute();
		return r;
	}

	@Override
	public void printReport(ReportListener listener, Report report, Writer writer) {
		try {
			ReportGerresheimer r = new ReportGerresheimer(report);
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
		return true;
	}

	@Override
	public boolean canPDF() {
		return false;
	}

	@Override
	public boolean canRTF() {
		return false;
	}

	@Override
	public boolean enableOneFile() {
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
	public JDialog check(JFrame frame, Report report) {
		return null;
	}
	
}
