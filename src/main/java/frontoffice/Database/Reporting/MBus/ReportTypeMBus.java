/*
 * Describes the MBus report type: its type number 17, select panel 5 and parameter panel 0, HTML
 * as its only output format, and one-file support. executeReport and printReport each build a
 * ReportMBus for the given report and attach the listener; the first then executes it and the
 * second prints it to a writer.
 */
package frontoffice.Database.Reporting.MBus;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.File;
import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeMBus extends ReportType {

	private static final long serialVersionUID = -6002233448994056497L;

	public ReportTypeMBus(DBFactory factory) throws Exception {
		super(factory);
	}
	
	@Override
	public int getType() {
		return 17;
	}

	@Override
	public int getSelectPanelType() {
		return 5;
	}

	@Override
	public int getParaPanelType() {
		return 0;
	}

	@Override
	public String getName() {
		return "MBus";
	}

	@Override
	public String getDemoName() {
		return "DemoMBus";
	}

	@Override
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
		ReportMBus r=null;
		// The folder check runs before ReportMBus is built, so a missing folder throws to the
		// caller here.
		if (report.getDirName()!=null && report.getDirName().length()>0) {
			if (!new File(report.getDirName()).exists()) {
				throw new Exception("Folder: "+report.getDirName()+" not exists");
			}
		} 
		r=new ReportMBus(report);
		r.setReportListener(listener);
		r.execute();
		return r;
	}
	
	@Override
	public void printReport(ReportListener listener,Report report, Writer writer) {
		try {
			ReportMBus r=new ReportMBus(report);
			r.setReportListener(listener);
			// Exceptions are only printed, so the caller is not told when printing fails.
			r.print(writer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public JTable getJTable(ReportListener listener,Report report) {
		JTable ret=null;
		// No table view exists for this type; the call prints the current stack trace and returns
		// null.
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

	/**
	 * enableOneFile returns true and setOneFile returns false.
	 */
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
