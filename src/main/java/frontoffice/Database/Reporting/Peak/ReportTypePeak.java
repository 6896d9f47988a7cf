/*
 * Describes the daily peak report type: its display and demo names, panel type codes, supported
 * output formats and option switches. It also creates ReportPeak instances. executeReport checks
 * the target folder, attaches the listener and runs the per-channel file export before returning.
 * getJasperReport returns an unexecuted ReportPeak for filling one channel at a time through
 * execute(index). printReport delegates to the inherited print method and only prints any failure.
 */
package frontoffice.Database.Reporting.Peak;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.File;
import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypePeak extends ReportType {

	private static final long serialVersionUID = -4295037929140575185L;
	public ReportTypePeak(DBFactory factory) throws Exception {
		super(factory);
	}

	@Override
	public int getType() {
		return 26;
	}

	@Override
	public int getParaPanelType() {
		return 9;
	}

	@Override
	public int getSelectPanelType() {
		return 3;
	}

	@Override
	public String getName() {
		return "Tageshöchstwerte";
	}

	@Override
	public String getDemoName() {
		return "DemoTageshoechstwerte";
	}
	
	@Override
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
		ReportPeak r = null;
		
		// A null or empty folder name skips this check, matching the ReportPeak constructor's own
		// check.
		if( report.getDirName() != null && report.getDirName().length() > 0 ){
			if( !new File( report.getDirName() ).exists() ){
				throw new Exception("Folder: " +  report.getDirName() + " not exists" );
			}
		}

		r = new ReportPeak(report);
		// Set before execute, which reports progress through the inherited setMax and
		// reportProgress.
		r.setReportListener(listener);
		r.execute();
		return r;
	}
	
	@Override
	public IJasperReport getJasperReport(Report report) throws Exception {
		ReportPeak r = new ReportPeak(report);
		return r;
	}
	
	@Override
	public boolean isJasperReport() {
		return true;
	}
	
	@Override
	public void printReport(ReportListener listener, Report report, Writer writer) {
		try {
			// Errors from construction or printing are printed here and not passed to the caller.
			ReportPeak r = new ReportPeak(report);
			r.setReportListener(listener);
			r.print( writer );
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public JTable getJTable(ReportListener listener, Report report ) {
		JTable ret = null;
		// Prints the call stack and always returns null; no table view is built.
		Thread.dumpStack();
		return ret;
	}
	
	@Override
	public boolean canHTML() { return true; }
	@Override
	public boolean canCSV() { return false; }
	@Override
	public boolean canEXCEL() { return true; }
	@Override
	public boolean canPDF() { return true; }
	@Override
	public boolean canRTF() { return true; }
	
	@Override
	public boolean disablePeriodSelect(){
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
