/*
 * Registers the monthly daily-cost report as a report type and states its codes, name and export
 * options for the GUI. executeReport creates a ReportMonthCost, attaches the listener and runs the
 * full batch export. getJasperReport returns an unexecuted instance that the caller fills object
 * by object. HTML, Excel, PDF and RTF are offered; CSV and single-file output are not.
 */
package frontoffice.Database.Reporting.Consulting.MonthCost;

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

public class ReportTypeMonthCost
  extends ReportType
{
  private static final long serialVersionUID = -4295037929140575185L;

  public ReportTypeMonthCost(DBFactory factory) throws Exception
  {
    super(factory);
  }


  public int getType()
  {
    return 4003;
  }


  public int getSelectPanelType()
  {
    return 2;
  }


  public int getParaPanelType()
  {
    return 9;
  }


  public String getName()
  {
    return "Monat Tageskosten";
  }


  public String getDemoName()
  {
    return "DemoConsultingMonatTagesKosten";
  }


  public BasicReport executeReport(ReportListener listener, Report report) throws Exception
  {
    ReportMonthCost r = null;
    // The directory is checked here and again inside the ReportMonthCost constructor.
    checkDir(report);

     r = new ReportMonthCost(report);
    r.setReportListener(listener);
    // Any exception from the batch propagates to the caller; on success the executed report is
    // returned.
    r.execute();
    return r;
  }


  public IJasperReport getJasperReport(Report report) throws Exception
  {
    // No listener is set and nothing runs; the caller drives getObjectCount and execute(int).
    ReportMonthCost r = new ReportMonthCost(report);
    return r;
  }


  public void printReport(ReportListener listener, Report report, Writer writer)
  {
    try
    {
      ReportMonthCost r = new ReportMonthCost(report);
      r.setReportListener(listener);
      // Errors from construction or printing are printed, not passed on.
      r.print(writer);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  //*************** Interface -> GUI ***************

  @Override
  public JTable getJTable(ReportListener listener, Report report)
  {
    JTable ret = null;
    // No table exists for this type; it returns null after printing a stack trace.
    Thread.dumpStack();
    return ret;
  }


  public boolean canHTML()
  {
    return true;
  }


  public boolean canCSV()
  {
    // ReportMonthCost has no CSV export branch; any unlisted type would end up as HTML there.
    return false;
  }


  public boolean canEXCEL()
  {
    return true;
  }


  public boolean canPDF()
  {
    return true;
  }


  public boolean canRTF()
  {
    return true;
  }


  public boolean enableOneFile()
  {
    return false;
  }


  public boolean setOneFile()
  {
    return false;
  }


  public boolean isJasperReport()
  {
    return true;
  }


  public boolean disablePeriodSelect()
  {
    return false;
  }


  public JDialog check(JFrame frame, Report report)
  {
    return null;
  }


  public int getTimeTypeAllowed()
  {
    return 6;
  }


}
