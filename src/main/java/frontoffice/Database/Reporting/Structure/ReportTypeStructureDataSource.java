/*
 * Defines report type 27, which runs ReportStructureDataSource reports. executeReport calls
 * checkDir, builds a ReportStructureDataSource for the given Report, attaches the listener and
 * executes it, then returns it. printReport builds its own instance and writes it to a Writer.
 * Output can be HTML, CSV or Excel, but not PDF or RTF.
 */
package frontoffice.Database.Reporting.Structure;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeStructureDataSource extends ReportType {
	private static final long serialVersionUID = 6289461758349648616L;
	public ReportTypeStructureDataSource(DBFactory factory) throws Exception {
		super(factory);
	}
	public int getType() {return 27;}
	public int getSelectPanelType() { return 9; }
	public int getParaPanelType() { return 8; }
	public String getName() {return "Objektquellen";	}
	public String getDemoName() {return "DemoObjektquellen";	}
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
		ReportStructureDataSource r = null;	
		// checkDir runs before the report is constructed, so an exception from it propagates and
		// no report is created.
		checkDir(report);
		r = new ReportStructureDataSource(report);
		r.setReportListener(listener);
		r.execute();
		return r;
	}
	public void printReport(ReportListener listener, Report report, Writer writer) {
		try {
			// A new instance is built on every call, and print is called without execute.
			// Exceptions are caught and printed, so printReport never throws and the caller gets
			// no sign of failure.
			ReportStructureDataSource r = new  ReportStructureDataSource(report);
			r.setReportListener(listener);
			r.print(writer);
		}
		catch (Exception ex) { ex.printStackTrace();}
	}
	public JTable getJTable(ReportListener listener, Report report) {
		JTable ret = null;
		Thread.dumpStack();
		return ret;
	}
	public boolean canHTML() {return true;}
	public boolean canCSV() {return true;}
	public boolean canEXCEL() {return true;}
	public boolean canPDF() {return false;}
	public boolean canRTF() {return false;}
	public boolean enableOneFile() { return true;}
	public boolean setOneFile() {return false;}
	public boolean disablePeriodSelect() {return false;}
	public JDialog check(JFrame frame, Report report) { return null;}

}
