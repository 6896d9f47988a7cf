/*
 * Declares the MBus billing report type to the reporting framework: its type number, name, panel
 * types and which output formats and options it supports. The entry points that need a report
 * build a new ReportAddressMBus from the given Report, for running the export, printing or
 * interactive Jasper use, so no report object is shared between calls.
 */
package frontoffice.Database.Reporting.CostReports.AddressMBus;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeAddressMBus extends ReportType {

	private static final long serialVersionUID = -4295037929140575185L;

	/**
	 * Konstruktor
	 * @throws Exception
	 */
	public ReportTypeAddressMBus(DBFactory factory) throws Exception{
		super(factory);
	}
	
	
	@Override public int getType() { return 20; } 

	@Override public int getSelectPanelType() { return 1; };
		
	@Override public int getParaPanelType() { return 1; };

	@Override public String getName() { return "MBus-Abrechnung"; }
	
	@Override
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
		// Runs the whole export synchronously and returns the finished report; the directory is
		// checked here and again in the ReportAddressMBus constructor.
		ReportAddressMBus r = null;
		
		// Check Dir
		checkDir(report);
		
		// Report
		r = new ReportAddressMBus(report);
		// The listener is set before execute so that progress reported during the run reaches it.
		r.setReportListener(listener);		
		r.execute();
		
		return r;
	}	

	@Override
	public IJasperReport getJasperReport(Report report) throws Exception {
		// Returns an unexecuted report; the caller drives it through getObjectCount and
		// execute(int).
		ReportAddressMBus r = new ReportAddressMBus(report);
		return r;
	}


	@Override
	public void printReport(ReportListener listener, Report report, Writer writer) {
		try {
						
			// Construction or printing errors are printed and not passed to the caller.
			ReportAddressMBus r = new ReportAddressMBus(report);
			r.setReportListener(listener);
			r.print(writer);
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}		
		
	}


	@Override
	public JTable getJTable(ReportListener listener, Report report) {		
		JTable ret = null;		
		Thread.dumpStack();
		return ret;
	}

	/**
	 * Matches the PDF, RTF, Excel and HTML branches of ReportAddressMBus.execute, which has no CSV
	 * export.
	 */
	@Override public boolean canHTML() { return true; }
	@Override public boolean canCSV() { return false; }
	@Override public boolean canEXCEL() { return true; }
	@Override public boolean canPDF() { return  true; }
	@Override public boolean canRTF() { return true; }

	/**
	 * One file per address is written, so combining the output into one file is not offered.
	 */
	@Override public boolean enableOneFile() { return false; }
	@Override public boolean setOneFile() { return false; }

	@Override public boolean isJasperReport() { return true; }

	@Override public boolean disablePeriodSelect() { return false; }

	@Override public JDialog check(JFrame frame, Report report) { return null; }

	@Override
	public String getDemoName() {		
		return "DemoMBusAbrechnung";
	}

}
