/*
 * Defines the ISO report group, a main-group report type whose activity depends on a function flag
 * or the licence type. It produces no report itself: getJasperReport and executeReport return
 * null, and printReport does nothing. Its childs method builds the eleven ISO chart report types
 * and passes its own active flag on to them. The export flags allow HTML, Excel, PDF and RTF but
 * not CSV.
 */
package frontoffice.Database.Reporting.ISO;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Licence.LicenceCheck;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.ISO.ISOBarChart.ReportTypeISOBarChart;
import frontoffice.Database.Reporting.ISO.ISOBarStackChart.ReportTypeISOBarStackChart;
import frontoffice.Database.Reporting.ISO.ISOCompareBarChart.ReportTypeISOCompareBarChart;
import frontoffice.Database.Reporting.ISO.ISOCompareChart.ReportTypeISOCompareChart;
import frontoffice.Database.Reporting.ISO.ISOCompareMinMax.ReportTypeISOCompareMinMaxChart;
import frontoffice.Database.Reporting.ISO.ISOCompareTwo.ReportTypeISOCompareTwoChart;
import frontoffice.Database.Reporting.ISO.ISOCompareYearsChart.ReportTypeISOCompareYearsChart;
import frontoffice.Database.Reporting.ISO.ISOLimitValue.ReportTypeISOLimitValueChart;
import frontoffice.Database.Reporting.ISO.ISOMultiChart.ReportTypeISOMultiChart;
import frontoffice.Database.Reporting.ISO.ISOPieChart.ReportTypeISOPieChart;
import frontoffice.Database.Reporting.ISO.ISOProgression.ReportTypeISOProgressionChart;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;
import frontoffice.Database.Security.FunctionManager;

import java.io.Writer;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeISO extends ReportType {
	private static final long serialVersionUID = -4295037929140575185L;

	public ReportTypeISO(DBFactory dbFactory) throws Exception {
		super(dbFactory);
		setMainGroup(true);
		// Active when function 1 is enabled or the licence type ID is 3. This is evaluated once,
		// in the constructor.
		setActive(FunctionManager.getDefault(dbFactory).isFunctionActive(1) || LicenceCheck.getDefault(dbFactory).getFOTypeID() == 3);
	}

	 public int getType(){
			return 0;
		}

	@Override
	public int getParaPanelType() {
		return 0;
	}

	@Override
	public int getSelectPanelType() {
		return 0;
	}


	
	public String getName(){
		return "ISO 50.001";
	}
	
	@Override
	public String getDemoName() {
		return "ISO50001";
	}
	
	public IJasperReport getJasperReport(Report report) throws Exception{
		return null; 
	}
	
 	public void printReport(ReportListener reportListener,Report report, Writer writer){
	
	}

	 /**
	  * Prints the caller's stack trace to standard error and returns null.
	  */
	 public JTable getJTable(ReportListener reportListener,Report report){
		JTable ret = null;
		Thread.dumpStack(); 
		return ret;
	}
	 public boolean canHTML() {
		return true;
	}

	/**
	 * CSV is the only export this group turns off.
	 */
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

	public boolean disablePeriodSelect(){
		return false;
	}
	public BasicReport executeReport(ReportListener reportListener,Report report) throws Exception{
		return null;
	
	}
	
	/**
	 * Creates new child instances on every call. If one constructor throws, the error is printed
	 * and the list returned holds only the children built before it, without their active flag
	 * copied.
	 */
	public ArrayList<ReportType> childs(){
		ArrayList<ReportType> list = new ArrayList<>(); 
		try {
			list.add(new ReportTypeISOBarChart (getDBFactory()));
			list.add(new ReportTypeISOCompareBarChart (getDBFactory()));
			list.add(new ReportTypeISOCompareYearsChart (getDBFactory()));
			list.add(new ReportTypeISOLimitValueChart (getDBFactory()));
			list.add(new ReportTypeISOPieChart (getDBFactory()));
			list.add(new ReportTypeISOCompareChart (getDBFactory()));
			list.add(new ReportTypeISOCompareMinMaxChart (getDBFactory()));
			list.add(new ReportTypeISOCompareTwoChart (getDBFactory()));
			list.add(new ReportTypeISOBarStackChart (getDBFactory()));
			list.add(new ReportTypeISOProgressionChart (getDBFactory()));
			list.add(new ReportTypeISOMultiChart (getDBFactory()));
			// Each child takes on this group's active state, so disabling the group disables every
			// chart type under it.
			for (ReportType r :list){
				r.setActive(isActive());
			}
			return list; 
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
