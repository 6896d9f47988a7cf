/*
 * Registers the consumer ranking as report type 47 and links it to ReportAlunnaPeak for running
 * and printing. Each call builds a fresh ReportAlunnaPeak from the given report and attaches the
 * listener before any work starts.
 */
package frontoffice.Database.Reporting.Customer.Alunna;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Serializable;
import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeAlunnaPeak extends ReportType implements Serializable {

	private static final long serialVersionUID = -667135198388955621L;
	public ReportTypeAlunnaPeak(DBFactory factory) throws Exception {
		super(factory);
	}

	
	public int getType() {
		return 47;
	}
	
	public String getName() {
		return "Verbraucher Ranking";
	}

	public int getSelectPanelType() {
		return 2;
	}
	
	
	public int getParaPanelType() {
		return 14;
	}
	/**
	 * The directory is checked before construction. execute then builds the table, writes the file
	 * and runs the mail check, and the finished report object is returned.
	 */
	public BasicReport executeReport(ReportListener file,Report report) throws Exception {
		ReportAlunnaPeak r= null;
		checkDir(report);
		r = new ReportAlunnaPeak(report);
		
		r.setReportListener(file);
		r.execute();
		return r;

	}

	
	public void printReport(ReportListener file,Report report,Writer writer) {
		try { 
			ReportAlunnaPeak r= new ReportAlunnaPeak(report);
			r.setReportListener(file);
			r.print(writer);

		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	
 	/**
 	 * Offers no table view: it prints the current stack trace to standard error and returns null.
 	 */
 	public JTable getJTable(ReportListener file,Report report) {
		JTable ret = null;
		Thread.dumpStack();
		return ret;
	}
	
	/**
	 * HTML, CSV and Excel output are offered; PDF and RTF are not.
	 */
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
	
	
	public JDialog check(JFrame frame,Report report) {
		return null;
	}

	public boolean disablePeriodSelect() {
		return false;
	}
	
	
	public boolean enableOneFile() {
		 return false;
	 }
	 
	public boolean setOneFile() {
		return false;
	}


	public String getDemoName() {
		return "DemoAllunaPeak";
	}

}
