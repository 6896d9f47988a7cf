/*
 * Registers the report type with code 60 and hands all work to ReportClaudius. executeReport
 * checks the report directory, attaches the listener and runs the report. printReport renders the
 * same report to a supplied writer. The capability flags offer Excel output only and keep the
 * period selector disabled.
 */
package frontoffice.Database.Reporting.Customer.Claudius;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeClaudius  extends ReportType {
	private static final long serialVersionUID = 6289561758349648616L;

	public ReportTypeClaudius(DBFactory factory) throws Exception {
		super(factory);
	}

	public int getType() {
		return 60;
	}

	public int getSelectPanelType() {
		return 10;
	}

	public int getParaPanelType() {
		return 31;
	}
	   
	public String getName(){
		return "Claudius";
	}
	public String getDemoName(){
		return "DemoClaudius";
	}

	@Override
	public BasicReport executeReport(ReportListener listener,Report report) throws Exception {
		ReportClaudius r=null;
		checkDir(report);
		r=new ReportClaudius(report);
	  	r.setReportListener(listener);
		r.execute();
		return r;
	}
	@Override
	public void printReport(ReportListener listener,Report report,Writer writer){
		// Any failure while building or printing is only printed to the error stream, so the
		// caller gets no exception and the writer may hold partial output.
		try{
			ReportClaudius r=new ReportClaudius(report);
		  	r.setReportListener(listener);
		  	r.print(writer);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public JTable getJTable(ReportListener listener,Report report){
		JTable ret=null;
		// This type has no table view: the call logs the current stack trace and returns null.
		Thread.dumpStack();
		return ret;
	}
	
	public boolean canHTML(){
		return false;
	}
	public boolean canCSV(){
		return false;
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
		return false;
	}
	public boolean disablePeriodSelect(){
		return true;
	}
	@Override
	public JDialog check(JFrame frame, Report report) {
		return null;
	}
}
