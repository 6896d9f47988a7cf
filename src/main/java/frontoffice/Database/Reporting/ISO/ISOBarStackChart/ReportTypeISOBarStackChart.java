/*
 * Registers the stacked bar chart as a report type. It supplies its numeric type id, panel types,
 * display and demo names, default job schedule and output formats: HTML, Excel, PDF and RTF, but
 * not CSV. executeReport checks the target folder, builds a ReportISOBarStackChart, attaches the
 * listener and runs it to completion before returning it. getJasperReport returns a report that
 * has not been executed, for callers that fill it through IJasperReport.
 */
package frontoffice.Database.Reporting.ISO.ISOBarStackChart;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.File;
import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeISOBarStackChart extends ReportType {

	private static final long serialVersionUID = -4295037929140575185L;

	public ReportTypeISOBarStackChart(DBFactory factory) throws Exception{
		super(factory);
	}	

	public int getType() {	
		return 3006;
	}
	
	public int getSelectPanelType() {
		return 2;
	}

	public int getParaPanelType() {	
		return 10;
	}	

	public String getName() {		
		return "ISO-Stack-Barchart";
	}	

	public String getDemoName() {
		return "DemoISOBarStackChart";
	}
	
	public int getDefaultJobType() {
		return 3;
	}
	
	/**
	 * Together with the minute below, scheduled jobs default to starting at 00:00.
	 */
	public int getDefaultJobStartHour() {
		return 0;
	}

	public int getDefaultJobStartMinute() {
		return 0;
	}

	/**
	 * Runs synchronously, so the report has been executed when it is returned. The folder check
	 * repeats the one in the report constructor, so a missing folder throws here either way.
	 */
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
		ReportISOBarStackChart r = null;
		if (report.getDirName() != null && report.getDirName().length() > 0) {
			File dir =  new File(report.getDirName());
			if (!dir.exists()) {
				 throw new Exception("Folder: "+report.getDirName()+" not exists");
			}
		}
		r = new ReportISOBarStackChart(report);
		r.setReportListener(listener);
		r.execute();
		return r;
	}
	
	public IJasperReport getJasperReport(Report report) throws Exception {
		ReportISOBarStackChart r = new ReportISOBarStackChart(report);
		return r;
	}	

	/**
	 * Errors, including a missing folder, are printed rather than thrown, so the caller receives
	 * no signal.
	 */
	public void printReport(ReportListener listener, Report report, Writer writer){
		try {
			ReportISOBarStackChart r = new ReportISOBarStackChart(report);
			r.setReportListener(listener);
			r.print(writer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Always returns null after printing the stack trace.
	 */
	public JTable getJTable(ReportListener listener, Report report){
		JTable ret = null;
		Thread.dumpStack();
		return ret;
	}
	public boolean canHTML(){
		return true;
	}
	public boolean canCSV(){
		return false;
	}
	public boolean canEXCEL(){
		return true;
	}
	public boolean canPDF(){
		return true;
	}	
	public boolean canRTF(){
		return true;
	}
	public boolean enableOneFile(){
		return false;
	}
	public boolean setOneFile(){
		return false;
	}
	public boolean isJasperReport() {
		return true;
	}
	
	public boolean disablePeriodSelect() {
		return false;
	}

	/**
	 * Returns null for every report.
	 */
	public JDialog check(JFrame frame, Report report) {
		return null;
	}
}
