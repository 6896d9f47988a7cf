/*
 * Defines report type 24, which runs ReportStructure reports. executeReport calls checkDir, builds
 * a ReportStructure for the given Report, attaches the listener and executes it, then returns it.
 * printReport builds its own instance and writes it to a Writer. Output can be HTML, CSV or Excel,
 * but not PDF or RTF.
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

public class ReportTypeStructure extends ReportType {
	private static final long serialVersionUID = -1462747352721212946L;
	public ReportTypeStructure(DBFactory factory) throws Exception {
		super(factory);
	}
	public int getType() {return 24;}
	public int getSelectPanelType() { return 10; }
	public int getParaPanelType() { return 7; }
	public String getName() {return "Objekte";	}
	public String getDemoName() {return "DemoObjekte";	}
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
		ReportStructure r = null;	
		// checkDir runs before anything is built, so an exception from it leaves executeReport
		// without creating a report.
		checkDir(report);
		r = new ReportStructure(report);
		r.setReportListener(listener);
		r.execute();
		return r;
	}
	public void printReport(ReportListener listener, Report report, Writer writer) {
		try {
			// A new instance is built on every call, and print is called without execute. Any
			// exception only has its stack trace printed, so the caller cannot tell that the print
			// failed.
			ReportStructure r = new  ReportStructure(report);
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
