/*
 * Registers the data-gap report with the reporting framework: its type and panel codes, its names,
 * the HTML and CSV outputs it offers, and how to run or print a ReportDataGap for a given report.
 */
package frontoffice.Database.Reporting.Control;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeDataGap extends ReportType {
	private static final long serialVersionUID = 835309641606203029L;

	public ReportTypeDataGap(DBFactory factory) throws Exception {
		super(factory);
	}

	@Override
	public int getType() {
		return 8;
	}

	@Override
	public int getSelectPanelType() {
		return 6;
	}
	@Override
	public int getParaPanelType() {
		return 0;
	}

	@Override
	public String getName() {
		return "Datenlücken";
	}
	@Override
	public String getDemoName() {
		return "DemoDatenLuecken";
	}

	@Override
	public BasicReport executeReport(ReportListener listener, Report report)
			throws Exception {
		// The directory is checked before the report is built; any exception from the constructor
		// or from execute reaches the caller.
		ReportDataGap r=null;
		this.checkDir(report);
		r=new ReportDataGap(report);
		r.setReportListener(listener);
		r.execute();
		return r;
	}

	@Override
	public void printReport(ReportListener listener, Report report,	Writer writer) {
		try {
			// Unlike executeReport, no directory check runs here and failures are only printed.
			ReportDataGap r=new ReportDataGap(report);
			r.setReportListener(listener);
			r.print(writer);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public JTable getJTable(ReportListener listener, Report report) {
		// No table view is offered: the current stack trace is printed and null is returned.
		JTable ret=null;
		Thread.dumpStack();
		return ret;
	}

	@Override
	public boolean canHTML() {
		return true;
	}

	@Override
	public boolean canCSV() {
		return true;
	}

	@Override
	public boolean canEXCEL() {
		return false;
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

	@Override
	public JDialog check(JFrame frame, Report report) {
		return null;
	}
	
}
