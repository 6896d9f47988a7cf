/*
 * Describes the Excel object report kind through its code, display name, panel codes and
 * capability flags. It builds a ReportExcelObject for a Report and either executes it or prints it
 * to a writer. Only Excel output is reported as supported, and the one-file option is neither
 * enabled nor preset.
 */
package frontoffice.Database.Reporting.ExcelObject;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.File;
import java.io.Serializable;
import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeExcelObject extends ReportType implements Serializable {
	private static final long serialVersionUID = -667135198388955621L;

	public ReportTypeExcelObject(DBFactory factory) throws Exception {
		super(factory);
	}

	public int getType() {
		return 53;
	}

	public String getName() {
		return "Excel Objekte";
	}

	public int getSelectPanelType() {
		return 10;
	}

	public int getParaPanelType() {
		return 24;
	}

	public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
		ReportExcelObject r = null;

    // A null or empty directory name skips this check. A non-empty name that does not exist on
    // disk aborts before the report object is built; for example, a missing "reports" gives
    // "Folder: reports not exists".
    if (report.getDirName()!=null && report.getDirName().length()>0) {
      if (!new File(report.getDirName()).exists()) {
        throw new Exception("Folder: " + report.getDirName() +" not exists");
      }
    }

		r = new ReportExcelObject(report);
		r.setReportListener(listener);
		r.execute();

		return r;
	}

	/**
	 * Builds the report without the directory check that executeReport does. Any exception is
	 * printed and swallowed rather than passed on.
	 */
	public void printReport(ReportListener listener, Report report, Writer writer) {
		try {
			ReportExcelObject r = new ReportExcelObject(report);
			r.setReportListener(listener);
			r.print(writer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * No table view: it dumps the current stack trace and returns null.
	 */
	public JTable getJTable(ReportListener listener, Report report) {
		JTable ret = null;
		Thread.dumpStack();
		return ret;
	}

	public boolean canHTML() {
		return false;
	}

	public boolean canCSV() {
		return false;
	}

	public boolean canEXCEL() {
		return true;
	}

	public boolean canPDF() {
		return false;
	}

	public boolean canRTF() {
		return false;
	}

	public String getDemoName(){
		return "DemoExcelObject";
	}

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

	@Override
	public boolean disablePeriodSelect() {
		return false;
	}
}
