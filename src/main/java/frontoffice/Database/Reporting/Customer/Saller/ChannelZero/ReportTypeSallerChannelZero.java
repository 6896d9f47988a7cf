/*
 * Describes the channel-zero report to the reporting framework: its fixed identifiers, display
 * name, and which output formats and options it offers. executeReport builds a
 * ReportSallerChannelZero, attaches the listener, runs it through to file and mail, and returns
 * it. printReport builds one the same way and prints it to a writer instead.
 */
package frontoffice.Database.Reporting.Customer.Saller.ChannelZero;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

/**
 * Kanäle die keine Werte mehr schicken<br>
 * Kanäle, von denen die Zählerstände gleich sind
 */
public class ReportTypeSallerChannelZero extends ReportType {


	private static final long serialVersionUID = 6289561758349648616L;
	
	
	public ReportTypeSallerChannelZero(DBFactory factory) throws Exception {
		super(factory);
		                
	}
	
    public int getType() {
		return 61;
	}	
	public int getSelectPanelType() {
		return 3;
	}
	public int getParaPanelType() {
		return 0;
	}	
	
	public String getName() {
		return "Kanäle mit 0-Werten";
	}
	public String getDemoName() {
		return "DemoSallerChannelZero";
	}	
	/**
	 * Construction errors propagate to the caller here, while printReport only prints them.
	 */
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
		ReportSallerChannelZero r = null;	
		// checkDir runs here and again inside the report constructor.
		checkDir(report);		
		r = new ReportSallerChannelZero(report);
		r.setReportListener(listener);
		r.execute();		
		return r;
		
	}	
	public void printReport(ReportListener listener, Report report, Writer writer) {
		try {
			ReportSallerChannelZero r = new ReportSallerChannelZero(report);
			r.setReportListener(listener);
			r.print(writer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	//JTable not used
	public JTable getJTable(ReportListener listener, Report report) {
		JTable ret = null;	
		// Prints the current stack to standard error and always returns null, so callers get no
		// table.
		Thread.dumpStack();
		return ret;
	}

	
	/**
	 * HTML, CSV and Excel are offered, and PDF and RTF are not; these match the three file types
	 * that ReportSallerChannelZero.writeAll handles.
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
	
    public boolean enableOneFile() {
        return false;
    }	
    public boolean setOneFile() {
        return true;
    }
    
    public boolean disablePeriodSelect() {
            return false;
    }	

	
	
	/**
	 * No check possible
	 */
    public JDialog check(JFrame frame, Report report) {		
		return null;
	}
    

    
}
