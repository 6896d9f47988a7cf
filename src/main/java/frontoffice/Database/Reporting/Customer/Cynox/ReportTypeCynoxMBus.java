/*
 * Registers the MBus meter-reading report type (code 38) and hands execution and printing to
 * ReportCynoxMBus. The constructor enables the type only when the function manager reports
 * function 3 as active. The flags allow HTML, CSV and Excel output and keep the period selector
 * disabled. setOneFile returns true while enableOneFile returns false.
 */
package frontoffice.Database.Reporting.Customer.Cynox;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;
import frontoffice.Database.Security.FunctionManager;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeCynoxMBus extends ReportType {
	private static final long serialVersionUID = 6289561758349648616L;

	public ReportTypeCynoxMBus(DBFactory factory) throws Exception {
		super(factory);
		setActive(FunctionManager.getDefault(factory).isFunctionActive(3));
	}

	public int getType() {
		return 38;
	}

	public int getSelectPanelType() {
		return 3;
	}

	public int getParaPanelType() {
		return 15;
	}
	   
	public String getName(){
		return "Kanäle MBus-Zählerstand";
	}
	public String getDemoName(){
		return "DemoCynoxMBusZaehlerstand";
	}

	@Override
	public BasicReport executeReport(ReportListener listener,Report report) throws Exception {
		ReportCynoxMBus r=null;
		// The directory is checked here and again in the ReportCynoxMBus constructor.
		checkDir(report);
		r=new ReportCynoxMBus(report);
	  	r.setReportListener(listener);
		r.execute();
		return r;
	}
	@Override
	public void printReport(ReportListener listener,Report report,Writer writer){
		// Construction or printing errors are printed and swallowed, so a failed print reaches the
		// caller's writer without an exception.
		try{
			ReportCynoxMBus r=new ReportCynoxMBus(report);
		  	r.setReportListener(listener);
		  	r.print(writer);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public JTable getJTable(ReportListener listener,Report report){
		JTable ret=null;
		// Dumps the stack and returns null; this type offers no table view.
		Thread.dumpStack();
		return ret;
	}
	
	public boolean canHTML(){
		return true;
	}
	public boolean canCSV(){
		return true;
	}
	public boolean canEXCEL(){
		return true;
	}
	public boolean canPDF(){
		return false;
	}
	public boolean canRTF(){
		return false;
	}
	public boolean enableOneFile(){
		return false;
	}
	public boolean setOneFile(){
		return true;
	}
	public boolean disablePeriodSelect(){
		return true;
	}
	@Override
	public JDialog check(JFrame frame, Report report) {
		return null;
	}
}
