/*
 * Describes the CSV channel export as a report type. It sets the type number 37, the display and
 * demo names, the panel kinds, CSV as the only output format and a default job start of 00:30.
 * executeReport checks the report directory, then builds a ReportEADS with the listener and runs
 * it, which writes the file and hands it to the mail step. printReport builds a ReportEADS the
 * same way and passes it the writer.
 */
package frontoffice.Database.Reporting.Customer.EADS;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeEADS extends ReportType {

	private static final long serialVersionUID = -1462747352711212946L;

	public ReportTypeEADS(DBFactory factory) throws Exception {
		super(factory);
	}
	
	@Override
	public int getType() {
		return 37;
	}
	@Override
	public int getSelectPanelType() {
		return 3;
	}

	@Override
	public int getParaPanelType() {
		return 0;
	}

	@Override
	public String getName() {
		return "EADS-U1600";
	}
	
	@Override
	public String getDemoName() {
		return "DemoEADS";
	}

	@Override
	public BasicReport executeReport(ReportListener listener,Report report) throws Exception {
		ReportEADS r=null;
		checkDir(report);
		r=new ReportEADS(report);
		r.setReportListener(listener);
		r.execute();
		return r;
	}
	
	@Override
	public void printReport(ReportListener listener,Report report, Writer writer) {
		try {
			ReportEADS r=new ReportEADS(report);
			r.setReportListener(listener);
			r.print(writer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public JTable getJTable(ReportListener listener,Report report) {
		JTable ret=null;
		// Prints the current stack trace and returns null, so this type builds no table view.
		Thread.dumpStack();
		return ret;
	}
	
	@Override
	public boolean canHTML() {
		return false;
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
	
	@Override
	public int getDefaultJobStartHour() {
		return 0;
	}

	@Override
	public int getDefaultJobStartMinute() {
		return 30;
	}
}
