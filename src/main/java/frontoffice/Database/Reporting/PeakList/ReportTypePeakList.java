/*
 * Describes the peak-list report to the reporting framework: fixed type and panel codes, its name,
 * and which output formats it offers (HTML, CSV and Excel, not PDF or RTF). executeReport and
 * printReport each build a new ReportPeakList, attach the listener and run it, either writing
 * files or printing to a writer.
 */
package frontoffice.Database.Reporting.PeakList;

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

public class ReportTypePeakList extends ReportType {

	private static final long serialVersionUID = 6289461758349648616L;
	
	public ReportTypePeakList(DBFactory factory) throws Exception {
		super(factory);
	}

	public int getType() {
		return 41;
	}

	public int getSelectPanelType() {
		return 2;
	}

	public int getParaPanelType() {
		return 22;
	}

	public String getName() {
		return "PeakList";
	}
	
	public String getDemoName(){ 
		return "DemoPeakList";
	}

	/**
	 * The folder is checked before construction; the constructor repeats the same check, so a
	 * missing folder fails with the same message either way.
	 */
	public BasicReport executeReport(ReportListener listener,Report report) throws Exception {
		ReportPeakList r = null;
		if(report.getDirName()!=null&&report.getDirName().length()>0)
		{
			if(!(new File(report.getDirName())).exists())
				throw new Exception("Folder: "+report.getDirName()+" not exists");
		}
		r = new ReportPeakList(report);
		r.setReportListener(listener);
		r.execute();
		return r;
	}

	public void printReport(ReportListener listener,Report report, Writer writer) {
		ReportPeakList r;
		try{
			r = new ReportPeakList(report);
			r.setReportListener(listener);
			// Exceptions are only printed, so the caller is not told when printing fails.
			r.print(writer);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public JTable getJTable(ReportListener listener,Report report){
		JTable ret=null;
		
		// Prints the current stack trace and returns null; no table is built.
		Thread.dumpStack();
		return ret;
	}
	
	public JDialog check(JFrame frame,Report report)
	{
		return null;
	}
	
	public boolean canHTML()
	{
		return true;
	}
	
	public boolean canCSV()
	{
		return true;
	}
	
	public boolean canEXCEL()
	{
		return true;
	}
	
	public boolean canPDF()
	{
		return false;
	}
	
	public boolean canRTF()
	{
		return false;
	}
	
	public boolean enableOneFile()
	{
		return false;
	}
	
	public boolean setOneFile()
	{
		return false;
	}
	
	public boolean disablePeriodSelect()
	{
		return false;
	}

}
