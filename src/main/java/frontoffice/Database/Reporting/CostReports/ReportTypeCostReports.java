/*
 * Acts as the group node for the cost reports: it marks itself as a main group and builds no
 * report, table or print output of its own. childs lists the concrete cost report types, two of
 * them only when the licence is not the light version or debug display is on.
 */
package frontoffice.Database.Reporting.CostReports;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Licence.LicenceCheck;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.CostReports.AddressMBus.ReportTypeAddressMBus;
import frontoffice.Database.Reporting.CostReports.Clearing.ReportTypeClearing;
import frontoffice.Database.Reporting.CostReports.Clearing.ReportTypeClearingList;
import frontoffice.Database.Reporting.CostReports.HTNT.ReportTypeAddressHTNT;
import frontoffice.Database.Reporting.CostReports.HTNT.ReportTypeClearingHTNT;
import frontoffice.Database.Reporting.CostReports.HTNT.ReportTypeMeasureHTNT;
import frontoffice.Database.Reporting.CostReports.ObjectConsumption.ReportTypeObjectConsumption;
import frontoffice.Database.Reporting.CostReports.ObjectMeterCount.ReportTypeObjectMeterCount;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeCostReports extends ReportType {

	private static final long serialVersionUID = -4295037929140575185L;

	boolean all=false;

	public ReportTypeCostReports(DBFactory factory,boolean all) throws Exception {
		super(factory);
		this.all=all;
		// Marks this type as a main group, so the types from childs supply the actual reports.
		this.setMainGroup(true);
	}

	@Override
	public int getType() {
		return 994004;
	}

	@Override
	public int getParaPanelType() {
		return 0;
	}

	@Override
	public int getSelectPanelType() {
		return 0;
	}

	@Override
	public String getName() {
		return "Kostenermittlung";
	}
	@Override
	public String getDemoName() {
		return "Kostenermittlung";
	}

	@Override
	public IJasperReport getJasperReport(Report report) throws Exception {
		// No Jasper report is built for the group itself, even though isJasperReport returns true.
		return null;
	}

	@Override
	public void printReport(ReportListener listener, Report report,	Writer writer) {
	}

	@Override
	public JTable getJTable(ReportListener listener, Report report) {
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
		return false;
	}

	@Override
	public boolean canEXCEL() {
		return true;
	}
	@Override
	public boolean canPDF() {
		return true;
	}
	@Override
	public boolean canRTF() {
		return true;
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
	public boolean isJasperReport() {
		return true;
	}
	@Override
	public boolean disablePeriodSelect() {
		return false;
	}

	@Override
	public BasicReport executeReport(ReportListener listener, Report report)
			throws Exception {
		// The group produces no report; callers get null.
		return null;
	}

	@Override
	public ArrayList<ReportType> childs() {
		ArrayList<ReportType> list=new ArrayList<ReportType>();
		list=new ArrayList<ReportType>();

		DBFactory factory= getDBFactory();
		// The licence check is fetched outside the try, so a failure here is not caught by the
		// handler below.
		LicenceCheck check=LicenceCheck.getDefault(factory);

		try {
			// Types are added in this fixed order. If any constructor throws, the exception is
			// printed and only the types added before it are returned.
			list.add(new ReportTypeAddressHTNT(factory));
			list.add(new ReportTypeClearingHTNT(factory));
			list.add(new ReportTypeClearing(factory));
			list.add(new ReportTypeClearingList(factory));
			list.add(new ReportTypeMeasureHTNT(factory));
			list.add(new ReportTypeAddressMBus(factory));
			// These two types are added only when the licence is not the light version or when
			// Debug.show() returns true.
			if(!check.isLightVersion()||Debug.show()) {
				list.add(new ReportTypeObjectMeterCount(factory));
				list.add(new ReportTypeObjectConsumption(factory));
			}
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
