/*
 * Registers the trend ranking report type through fixed codes, a display name and capability
 * flags. Each entry point builds a fresh ReportTopTrend. executeReport runs it and writes files,
 * getJasperReport returns it unfilled so the caller drives execute(int), and printReport calls its
 * print method.
 */
package frontoffice.Database.Reporting.Benchmark.TopTrend;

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

public class ReportTypeTopTrend extends ReportType
{
	private static final long serialVersionUID = -4295037929140575185L;

	public ReportTypeTopTrend(DBFactory factory) throws Exception
	{
		super(factory);
	}

	@Override
	public int getType()
	{
		return 1004;
	}

	@Override
	public int getSelectPanelType()
	{
		return 9;
	}

	@Override
	public int getParaPanelType()
	{
		return 9;
	}

	@Override
	public String getName()
	{
		return "Trend Topliste";
	}

	@Override
	public String getDemoName()
	{
		return "DemoTrendTopListe";
	}

	@Override
	public BasicReport executeReport(ReportListener listener, Report report) throws Exception
	{
		ReportTopTrend r = null;
		// checkDir runs here and again inside the ReportTopTrend constructor.
		checkDir(report);
		r = new ReportTopTrend(report);
		r.setReportListener(listener);
		// Runs synchronously, so the returned report has already written its file.
		r.execute();
		return r;
	}

	@Override
	public IJasperReport getJasperReport(Report report) throws Exception
	{ 
		// Nothing is executed here; filling happens when the caller invokes execute(int).
		ReportTopTrend r =  new ReportTopTrend(report);
		return r;
	}

	@Override
	public void printReport(ReportListener listener, Report report, Writer writer)
	{
		try
		{
			ReportTopTrend r = new ReportTopTrend(report);
			r.setReportListener(listener);
			r.print(writer);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public JTable getJTable(ReportListener listener, Report report)
	{
		JTable ret = null;
		// A table view is not offered; it prints the call stack and returns null.
		Thread.dumpStack();
		return ret;
	}

	@Override
	public boolean canHTML()
	{
		// HTML, Excel, PDF and RTF match the four export branches in ReportTopTrend.execute; CSV
		// has none.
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
	public boolean disablePeriodSelect()
	{
		return false;
	}

	@Override
	public boolean setOneFile()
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
		// No extra dialog is shown before running this type.
		return null;
	}

	@Override
	public int getTimeTypeAllowed()
	{
		return 4;
	}
}
