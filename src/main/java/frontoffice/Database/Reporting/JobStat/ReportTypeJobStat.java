/*
 * Registers the job report as report type 39 with the name Job, and creates a new ReportJobStat
 * for each run or print request. It declares HTML, CSV and Excel output, the three file types
 * ReportJobStat.writeAll handles, and declines PDF and RTF.
 */
package frontoffice.Database.Reporting.JobStat;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Serializable;
import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeJobStat extends ReportType implements Serializable
{
static final private long serialVersionUID=-667135198388955621l;

  public ReportTypeJobStat( DBFactory dbFactory)throws Exception
  {
    super( dbFactory);
  }

  public int getType()
  {
    return 39;
  }
  
  public String getName()
  {
    return "Job";
  }

  public int getSelectPanelType()
  {
    return 0;
  }
  
  public int getParaPanelType()
  {
    return 32;
  }
  
  /**
   * checkDir runs before the report is built, and the ReportJobStat constructor throws if the
   * named folder does not exist. execute then builds the table, writes the file and runs the mail
   * check before the report is returned.
   */
  public BasicReport executeReport( ReportListener listener, Report report)throws Exception
  {                             
    ReportJobStat r=null;                    
    
    checkDir(report);
    r=new ReportJobStat(report);
    r.setReportListener( listener);
    r.execute(); 
    return (BasicReport)r;
  }  

  /**
   * Exceptions, including a missing report folder, are printed and not passed on, so a failed
   * print returns normally.
   */
  public void printReport( ReportListener listener, Report report, Writer writer )
  {
    try
    {
      ReportJobStat r=new ReportJobStat(report);
      r.setReportListener( listener);
      r.print(writer);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Prints the current thread's stack trace and returns null, so this type offers no JTable.
   */
  public JTable getJTable(ReportListener listener, Report report)
  {
    JTable ret=null;
    
    Thread.dumpStack();
    return ret;
  }

  public boolean canHTML()
  {
    return true;
  }
  
  public boolean canCSV()
  {
    return true;
  }

  public boolean canEXCEL()
  {
    return true;
  }
                                                           
  public boolean canPDF()
  {
    return false;
  }

  public boolean canRTF()
  {
    return false;
  }

  public boolean enableOneFile()
  {
    return false;
  }
  
  public boolean setOneFile()
  {
    return false;
  }
  
  public boolean disablePeriodSelect()
  {
    return false;
  }

  public JDialog check(JFrame mainFrame, Report report)
  {                      
    return null;
  }

  public String getDemoName()
  {
    return "DemoJobStat";
  }  
  


};
