/*
 * Describes the ISO bar chart report type to the reporting framework: its fixed codes, default job
 * schedule and offered output formats. executeReport builds a ReportISOBarChart, attaches the
 * listener and runs the whole export on the calling thread. getJasperReport returns an instance
 * that has not been run, leaving the caller to drive execute(int).
 */
package frontoffice.Database.Reporting.ISO.ISOBarChart;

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

public class ReportTypeISOBarChart extends ReportType
{
    private static final long serialVersionUID = -4295037929140575185L;

    public ReportTypeISOBarChart(DBFactory factory) throws Exception
    {
	super(factory);
    }

    @Override
    public int getType()
    {
	return 3001;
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
	return "ISO BarChart";
    }

    @Override
    public String getDemoName()
    {
	return "DemoISOBarChart";
    }

    @Override
    public int getDefaultJobType()
    {
	return 3;
    }

    @Override
    public int getDefaultJobStartHour()
    {
	// Together with the minute below, new jobs default to a start time of 00:00.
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
	ReportISOBarChart r = null;
	// The ReportISOBarChart constructor also calls checkDir on the same report.
	checkDir(report);
	r = new ReportISOBarChart(report);
	r.setReportListener(listener);
	// Errors inside execute are printed rather than thrown, so the returned report may have
	// produced no file.
	r.execute();
	return r;
    }

    @Override
    public IJasperReport getJasperReport(Report report) throws Exception
    {
	// The instance is returned without being run; callers fill it themselves.
	ReportISOBarChart r = new ReportISOBarChart(report);
	return r;
    }

    @Override
    public void printReport(ReportListener listener, Report report, Writer writer)
    {
	try
	{
	    ReportISOBarChart r = new ReportISOBarChart(report);
	    r.setReportListener(listener);
	    // Exceptions from constructing the report are caught here, so printing never throws to the
	    // caller.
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
	// No table view exists for this type: it prints the current stack trace and returns null.
	Thread.dumpStack();
	return ret;
    }

    @Override
    public boolean canHTML()
    {
	// These flags match the export branches in ReportISOBarChart: HTML, Excel, PDF and RTF are
	// offered, and CSV is not because there is no CSV branch.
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
	// No check dialog is shown before a run.
	return null;
    }
}
