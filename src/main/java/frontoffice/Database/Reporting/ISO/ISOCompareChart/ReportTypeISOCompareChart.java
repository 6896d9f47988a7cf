/*
 * Registers the ISO compare chart as a report type, giving the fixed codes, name, demo name and
 * default schedule the framework asks for, and stating which output formats it supports. Running
 * the report checks the target folder, then builds a ReportISOCompareChart, attaches the listener
 * and calls its execute to write the files. getJasperReport returns an instance that has not run,
 * for per-object filling. HTML, Excel, PDF and RTF are offered, CSV is not, and the report is
 * flagged as Jasper based.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareChart;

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

public class ReportTypeISOCompareChart extends ReportType
{

  private static final long serialVersionUID = -4295037929140575185L;

  public ReportTypeISOCompareChart(DBFactory factory) throws Exception
  {
    super(factory);
  }

  @Override
  public int getType()
  {
    return 3003;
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
    return "ISO CompareChart";
  }

  @Override
  public String getDemoName()
  {
    return "DemoISOCompareChart";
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
    ReportISOCompareChart r = null;
    if (report.getDirName() != null && report.getDirName().length() > 0)
    {
      if (!new File(report.getDirName()).exists())
        throw new Exception("Folder: " + report.getDirName() + " not exists");
    }

    r = new ReportISOCompareChart(report);
    r.setReportListener(listener);
    r.execute();
    return r;
  }

  @Override
  public IJasperReport getJasperReport(Report report) throws Exception
  {
    // Only constructed here; no export runs until the caller uses the instance.
    ReportISOCompareChart r = new ReportISOCompareChart(report);
    return r;
  }

  @Override
  public void printReport(ReportListener listener, Report report, Writer writer)
  {
    try
    {
      ReportISOCompareChart r = new ReportISOCompareChart(report);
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
  
  @Override
  public int getTimeTypeAllowed()
  {
    return 3;
  }

}
