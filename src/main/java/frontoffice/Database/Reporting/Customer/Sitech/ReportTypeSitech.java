/*
 * Groups the customer's report types. It produces no output itself and lists the weekly and
 * monthly energy report types as its children. Its execute, Jasper, print and check methods all
 * return null or do nothing, so the actual work happens in the child types returned by childs().
 */
package frontoffice.Database.Reporting.Customer.Sitech;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Customer.Sitech.Month.ReportTypeSitechEnergyMonth;
import frontoffice.Database.Reporting.Customer.Sitech.Week.ReportTypeSitechEnergyWeek;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeSitech extends ReportType {
	private static final long serialVersionUID = -4295037929140575185L;

	public ReportTypeSitech(DBFactory factory) throws Exception {
		super(factory);
	}

	public int getType() {
		return 992001;
	}

	public int getSelectPanelType() {
		return 0;
	}

	public int getParaPanelType() {
		return 0;
	}

	public String getName() {
		return "Acme";
	}

	public String getDemoName() {
		return "Sitech";
	}

	public BasicReport executeReport(ReportListener listener, Report _report) throws Exception {
		// Returns null, because a group node has no report of its own to run.
		return null;
	}

	public IJasperReport getJasperReport(Report _report) throws Exception {
		return null;
	}

	@Override
	public void printReport(ReportListener listener, Report _report, Writer writer) {

	}

	@Override
	public JTable getJTable(ReportListener listener, Report _report) {
		JTable ret = null;
		Thread.dumpStack();
		return ret;
	}

	public boolean canHTML() {
		return true;
	}

	public boolean canCSV() {
		return false;
	}

	public boolean canEXCEL() {
		return true;
	}

	public boolean canPDF() {
		return true;
	}

	public boolean canRTF() {
		return true;
	}

	public boolean enableOneFile() {
		return false;
	}

	public boolean setOneFile() {
		return false;
	}

	public boolean isJasperReport() {
		return true;
	}

	public boolean disablePeriodSelect() {
		return false;
	}

	@Override
	public ArrayList<ReportType> childs() {
		ArrayList<ReportType> list = new ArrayList<ReportType>();
		try {
			list.add(new ReportTypeSitechEnergyWeek(getDBFactory()));
			list.add(new ReportTypeSitechEnergyMonth(getDBFactory()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	@Override
	public JDialog check(JFrame frame, Report report) {
		return null;
	}	

}
