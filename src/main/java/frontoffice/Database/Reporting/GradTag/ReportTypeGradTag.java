/*
 * Registers the GradTag report with the report framework. It reports a fixed type id, panel types
 * and name, and allows HTML, CSV and Excel output but not PDF or RTF. It also supports one-file
 * output and disables period selection. executeReport and printReport each build a ReportGradTag
 * for the given report and listener. The first runs it to files and the second prints it to a
 * writer.
 */
package frontoffice.Database.Reporting.GradTag;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeGradTag extends ReportType {
	private static final long serialVersionUID = 6289461758349648616L;

	public ReportTypeGradTag(DBFactory factory) throws Exception {
		super(factory);
	}

	@Override
	public int getType() {
		return 46;
	}

	@Override
	public int getSelectPanelType() {
		
		return 9;
	}

	@Override
	public int getParaPanelType() {
		return 0;
	}

	@Override
	public String getName() {
		return "GradTag";
	}

	@Override
	public String getDemoName() {
		return "DemoGradTag";
	}

	@Override
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
        ReportGradTag r = null;
		checkDir(report);
        r = new ReportGradTag(report);
        r.setReportListener(listener);
        r.execute();
		return r;
	}

	@Override
	public void printReport(ReportListener listener, Report report, Writer writer) {
		try {
	        ReportGradTag r = new ReportGradTag(report);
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
		return true;
	}

	@Override
	public boolean canCSV() {
		return true;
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
		return true;
	}

	@Override
	public boolean setOneFile() {
		return true;
	}

	@Override
	public boolean disablePeriodSelect() {
		return true;
	}

	@Override
	public JDialog check(JFrame frame, Report report) {
		return null;
	}

}
