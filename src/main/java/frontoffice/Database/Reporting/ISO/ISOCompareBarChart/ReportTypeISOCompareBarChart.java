/*
 * Describes the ISO compare bar chart report kind with fixed identifiers, panel types, a default
 * schedule and its supported output formats. executeReport, getJasperReport and printReport each
 * create a fresh ReportISOCompareBarChart, either running it to file, returning it as a Jasper
 * source, or printing it to a writer.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareBarChart;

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

public class ReportTypeISOCompareBarChart extends ReportType
{
	private static final long serialVersionUID = -4295037929140575185L;

	public ReportTypeISOCompareBarChart(DBFactory factory) throws Exception
	{
		super(factory);
	}
	@Override
	public int getType()
	{
		// Fixed type number for this report kind; changing it would stop matching any stored
		// reports that carry 3007.
		return 3007;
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
		return "ISO CompareBarChart";
	}

	@Override
	public String getDemoName()
	{
		return "DemoISOCompareBarChart";
	}

	@Override
	public int getDefaultJobType()
	{
		// Default job type 3 combined with a start time of 0:00 from the two methods below.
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

	/**
	 * Checks the folder before construction, then runs execute() on the calling thread, so the
	 * returned report has already written its file.
	 */
	@Override
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception
	{
		ReportISOCompareBarChart r = null;
		if (report.getDirName() != null && report.getDirName().length() > 0)
		{
			File file = new File(report.getDirName());
			if (!file.exists())
			{
				throw new Exception("Folder: "+report.getDirName()+" not exists");
			}
		}
		r = new ReportISOCompareBarChart(report);
		r.setReportListener(listener);
		r.execute();
		return r;
	}

	@Override
	public IJasperReport getJasperReport(Report report) throws Exception
	{
		ReportISOCompareBarChart r = new ReportISOCompareBarChart(report);
		return r;
	}

	@Override
	public void printReport(ReportListener listener, Report report, Writer writer)
	{
		// Construction failures, such as a missing folder, are printed rather than passed to the
		// caller.
		try
		{
			ReportISOCompareBarChart r = new ReportISOCompareBarChart(report);
			r.setReportListener(listener);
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

		Thread.dumpStack(); 

		return ret;
	}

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
	public JDialog check(JFrame frame, Report report)
	{
		return null;
	}
}
