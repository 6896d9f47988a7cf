/*
 * Registers the energy peak report with the reporting framework, declaring the formats it can
 * produce and the panel and time settings it uses. It creates a ReportEneryPeak to generate output
 * to files or to print to a writer.
 */
package frontoffice.Database.Reporting.EnergyPeak;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeEnergyPeak extends ReportType {

	private static final long serialVersionUID = 6289461758349648616L;

	public ReportTypeEnergyPeak(DBFactory factory) throws Exception {
		super(factory);
	}

	public int getType() {
		return 40;
	}

	public int getSelectPanelType() {
		return 2;
	}

	public int getParaPanelType() {
		return 0;
	}

	public int getTimeTypeAllowed() {
		return 6;
	}

	public String getName() {
		return "EnergyPeak";
	}

	public String getDemoName() {
		return "DemoEnergyPeak";
	}

	/**
	 * checkDir runs here and again in the report's constructor. execute writes the files before
	 * the report object is returned to the caller.
	 */
	public BasicReport executeReport(ReportListener listener,Report report) throws Exception {
		ReportEneryPeak r = null;
		checkDir(report);
		r = new ReportEneryPeak(report);
		r.setReportListener(listener);
		r.execute();
		return r;
	}

	/**
	 * Failures while building or printing are only printed, so the writer may receive partial
	 * output or none.
	 */
	public void printReport(ReportListener listener, Report report, Writer writer) {
		try {
			ReportEneryPeak r = new ReportEneryPeak(report);
			r.setReportListener(listener);
			r.print(writer);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public JTable getJTable(ReportListener listener,Report report) {
		JTable ret=null;
		Thread.dumpStack();
		return ret;
	}

	public boolean canHTML() {
		return true;
	}

	public boolean canCSV() {
		return true;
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

	/**
	 * Both one-file hooks return false for this type.
	 */
	public boolean enableOneFile() {
		return false;
	}

	public boolean setOneFile() {
		return false;
	}

	public boolean disablePeriodSelect() {
		return false;
	}

	public JDialog check(JFrame frame, Report report) {
		return null;
	}
}
