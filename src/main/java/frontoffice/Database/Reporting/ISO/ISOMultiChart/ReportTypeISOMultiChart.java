/*
 * Registers the ISO multi-chart as report type 3010 and declares its panel types, default job
 * schedule and supported outputs. HTML, Excel, PDF and RTF match the export branches in
 * ReportISOMultiChart.execute(). executeReport, getJasperReport and printReport each build a new
 * ReportISOMultiChart.
 */
package frontoffice.Database.Reporting.ISO.ISOMultiChart;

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

public class ReportTypeISOMultiChart extends ReportType 
{

	private static final long serialVersionUID = -4295037929140575185L;
	

	public ReportTypeISOMultiChart(DBFactory factory) throws Exception
	{
		super(factory);
	}
	
	@Override
	public int getType()
	{
		return 3010;
	}

	@Override
	public int getSelectPanelType()
	{
		return 2;
	}	
	
	@Override
	public int getParaPanelType()
	{
		return 10;
	}	

	@Override
	public String getName()
	{
		return "ISO MultiChart";
	}	

	@Override
	public String getDemoName()
	{
		return "DemoISOMultiChart";
	}		
	
	@Override
	public int getDefaultJobType()
	{
		return 3;
	}	
	
	@Override
	public int getDefaultJobStartHour()
	{
		return 0;
	}	
	
	@Override
	public int getDefaultJobStartMinute()
	{
		return 0;
	}	
	
	@Override
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception
	{
		ReportISOMultiChart r = null;	
		
		// Applies the same folder rule as the ReportISOMultiChart constructor, failing before any
		// report object is built.
		if (report.getDirName() != null && report.getDirName().length() > 0)
		{
			if (!(new File(report.getDirName())).exists())
			{
				throw new Exception("Folder: " + report.getDirName() + " not exists");
			}							
		}				
			
		r = new ReportISOMultiChart(report);
		r.setReportListener(listener);	
		// Runs on the calling thread. Errors inside execute are printed rather than thrown, so the
		// returned report exists even if no file was written.
		r.execute();
		
		return r;
	}
	
	@Override
	public IJasperReport getJasperReport(Report report) throws Exception
	{
		ReportISOMultiChart r = new ReportISOMultiChart(report);
		
		return r;
	}		

	/**
	 * Construction failures such as a missing folder are printed and swallowed here, so the caller
	 * receives nothing.
	 */
	@Override
	public void printReport(ReportListener listener, Report report, Writer writer)
	{	
		try
		{
			ReportISOMultiChart r = new ReportISOMultiChart(report);
			r.setReportListener(listener);
			r.print(writer);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}		
	
	/**
	 * No table view exists for this type; it prints a stack trace and returns null.
	 */
	@Override
	public JTable getJTable(ReportListener listener, Report report)
	{	
		JTable ret = null;		

		Thread.dumpStack();

		return ret;
	}					
	
	@Override
	public boolean canHTML()
	{
		return true;
	}
	
	/**
	 * CSV is the only format this type reports as unsupported.
	 */
	@Override
	public boolean canCSV()
	{
		return false;
	}	
	
	@Override
	public boolean canEXCEL()
	{
		return true;
	}	
	
	@Override
	public boolean canPDF() 
	{
		return true;
	}	

	@Override
	public boolean canRTF() 
	{
		return true;
	}	

	/**
	 * The one-file option is offered neither as enabled nor as preset.
	 */
	@Override
	public boolean enableOneFile() 
	{
		return false;
	}		
	
	@Override
	public boolean setOneFile() 
	{
		return false;
	}		

	@Override
	public boolean disablePeriodSelect() 
	{
		return false;
	}
	
	@Override
	public boolean isJasperReport() 
	{
		return true;
	}	
		
	/**
	 * Returning null means no confirmation dialog is shown before running.
	 */
	@Override	
	public JDialog check(JFrame frame, Report report) 
	{
		return null;
	}	
	
}
