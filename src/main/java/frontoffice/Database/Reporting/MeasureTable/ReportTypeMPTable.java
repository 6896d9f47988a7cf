package frontoffice.Database.Reporting.MeasureTable;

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

public class ReportTypeMPTable extends ReportType
{
  private static final long serialVersionUID = -7854234019126688727L;

	public ReportTypeMPTable(DBFactory factory) throws Exception
	{
		super(factory);
	}	
	
  	@Override
  	public int getType()
  	{
    	return 15;
  	}
  	
  	@Override
  	public int getSelectPanelType()
  	{
    	return 8;
  	}
  	
  	@Override
  	public int getParaPanelType()
  	{
  		return 0;
  	}
	
	/**
	 * 
	 * @return the short name for this report type
	 */
  	@Override
  	public String getName()
  	{
    	return "Messtellenverlauf";
  	}
  
  	@Override
  	public String getDemoName()
  	{
      	return "DemoMessstellenVerlauf";
  	}
  	
	/**
	 * Report without parameters
	 */
	@Override
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception
	{
		// The folder is checked before the report is built, so a missing folder throws before
		// anything is written.
		ReportMPTable r = null;
		// check directory
		if (report.getDirName() != null && report.getDirName().length() > 0)
		{
			File f = new File(report.getDirName());
			if (!f.exists())
			{
				throw new Exception("Folder: " + report.getDirName() + " not exists");
			}
		}
		r = new ReportMPTable(report);		
		r.setReportListener(listener);
		// Runs synchronously in the calling thread; the finished report object is returned to the
		// caller.
		r.execute();
		return r;
	}	
	
	/**
	 * Prints the report to the given writer.
	 * @param report a report what is normally stored in a DB.
	 * 
	 */
	@Override
	public void printReport(ReportListener listener, Report report, Writer writer)
	{
    	try
    	{
      		// The constructor repeats the folder check; if it throws, the exception is only
      		// printed and nothing reaches the writer.
      		ReportMPTable r = new ReportMPTable(report);
      		r.setReportListener(listener);
      		// ReportMPTable maps print output to its HTML writer.
      		r.print(writer);
    	}
    	catch (Exception ex)
    	{
      		ex.printStackTrace();
    	}
	}
	
  	
	@Override
	public JTable getJTable(ReportListener listener, Report report)
	{
		 JTable ret = null;
		 // No table is built; this prints the current stack to stderr and always returns null.
		 Thread.dumpStack();

		 return ret; 
	}
	
	
	
	/**
	 * Available options for the report
	 * @return true
	 */
  	@Override
  	public boolean canHTML()
  	{
      	// HTML and CSV are the two formats ReportMPTable writes; every non-zero file type is
      	// written as CSV.
      	return true;
  	}
  	@Override
  	public boolean canCSV()
  	{
      	return true;
  	}
  	@Override
  	public boolean canEXCEL()
  	{
      	return false;
  	}
  	@Override
  	public boolean canPDF()
  	{
      	return false;
  	}
  	@Override
  	public boolean canRTF()
  	{
      	return false;
  	}
  	
	/**
	 * Report can print in one file (else one file per measureing point is need)
	 */
	@Override
	public boolean enableOneFile()
	{
		// When one file is not chosen, ReportMPTable writes one HTML file per measuring position.
		return true;
	}

	/**
	 * One File is default
	 */
	@Override
	public boolean setOneFile()
	{
		return true;
	}
	
  	@Override
  	public boolean disablePeriodSelect()
  	{
      	return false;
  	}
  	@Override
  	public JDialog check(JFrame frame, Report report)
  	{
    	return null;
  	}  
  	
  	
}
