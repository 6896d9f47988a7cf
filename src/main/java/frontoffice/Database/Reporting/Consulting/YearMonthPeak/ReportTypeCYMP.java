/*
 * Registers the year/month peak report type with the reporting framework. It supplies its type
 * codes and display name, declares which output formats and options the UI may offer, and creates
 * ReportCYMP instances to run, print or serve as an IJasperReport.
 */
package frontoffice.Database.Reporting.Consulting.YearMonthPeak;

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

public class ReportTypeCYMP extends ReportType 
{
	private static final long serialVersionUID = -4295037929140575185L;

	public ReportTypeCYMP(DBFactory dbcfactory) throws Exception
	{
		super(dbcfactory);
	}

	@Override
	public int getType() 
	{
		return 4001;
	}	
	
	@Override
	public int getSelectPanelType()
	{
		return 2;
	}
	
	@Override
	public int getParaPanelType() 
	{
		return 9;
	}	
	
	@Override
	public String getName() 
	{
		return "Jahr Benutzerstunden";
	}
	
	@Override
	public String getDemoName() 
	{
		return "DemoConsultingJahrBenutzerstunden";
	}

	/**
	 * Attaches the listener before execute() so that progress reported during the run reaches it,
	 * then returns the finished report object.
	 */
	@Override
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception
	{
		BasicReport r = null;
		checkDir(report);
		r = new ReportCYMP(report);
		((ReportCYMP)r).setReportListener(listener);
		((ReportCYMP)r).execute();
		return r;
	}

	/**
	 * Returns a report that has not been executed; callers build prints on it one object at a time
	 * through getObjectCount() and execute(int).
	 */
	@Override
	public IJasperReport getJasperReport(Report report) throws Exception 
	{
		return new ReportCYMP(report);
	}

	
	@Override
	public void printReport(ReportListener listener, Report report,	Writer fw) 
	{
		try 
		{
			ReportCYMP r = new ReportCYMP(report);
			r.setReportListener(listener);
			r.print(fw);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public JTable getJTable(ReportListener listener,	Report report) 
	{
		JTable ret = null;
		Thread.dumpStack();
		return ret;
	}

	/**
	 * HTML, Excel, PDF and RTF are enabled, matching the export branches in ReportCYMP.execute();
	 * CSV has no branch there and stays off.
	 */
	@Override
	public boolean canHTML() 
	{
		return true;
	}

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
	 * One-file output stays off because ReportCYMP writes a separate file into each object's own
	 * folder.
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

	@Override
	public JDialog check(JFrame frame,Report report)
	{
		return null;
	}

	@Override
	public int getTimeTypeAllowed() 
	{
		return 5;
	}

	
}
