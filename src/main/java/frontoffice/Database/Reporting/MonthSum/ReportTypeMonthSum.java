/*
 * Registers the month-sum report with the reporting framework: it supplies fixed type and panel
 * codes, a display name, and the output formats it supports, and creates ReportMonthSum for
 * running or printing.
 */
package frontoffice.Database.Reporting.MonthSum;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.File;
import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeMonthSum extends ReportType {
	private static final long serialVersionUID = 6289461758349648616L;

	public ReportTypeMonthSum(DBFactory factory) throws Exception {
		super(factory);
	}
		
	/**
	 * A fixed identifier that the framework uses to tell this report type apart.
	 */
	public int getType(){
		return 42;
	}
	
	public int getSelectPanelType(){
		return 11;
	}
	
	public int getParaPanelType(){
		return 3;
	}
	
	public String getName(){
		return "Monatssummen";
	}
	
	public String getDemoName(){
		return "DemoMonatssummen";
	}
	
	/**
	 * The folder check here repeats the one in the ReportMonthSum constructor, so a missing folder
	 * fails before the listener is attached.
	 */
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception{
		ReportMonthSum r=null;
		if(report.getDirName()!=null 
				&& report.getDirName().length()>0 
				&& !new File(report.getDirName()).exists())
			throw new Exception("Folder: "+report.getDirName()+" not exists");
		r = new ReportMonthSum(report);
		r.setReportListener(listener);
		r.execute();
		return r;
	}
	
	/**
	 * Construction or printing failures are only printed, so the writer may be left with partial
	 * or no output.
	 */
	public void printReport(ReportListener listener, Report report, Writer writer){
		try{
			ReportMonthSum r = new ReportMonthSum(report);
			r.setReportListener(listener);
			r.print(writer);
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Produces no table; it prints the current stack trace and returns null.
	 */
	public JTable getJTable(ReportListener listener, Report report){
		JTable ret=null;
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
	
	/**
	 * Both one-file flags are false, so this type does not offer the single-file option.
	 */
	public boolean enableOneFile(){
		return false;
	}
	
	public boolean setOneFile(){
		return false;
	}

	public boolean disablePeriodSelect(){
		return false;
	}
	
	public JDialog check(JFrame frame, Report report){
		JDialog ret=null;
		return ret;
	}
	
}
