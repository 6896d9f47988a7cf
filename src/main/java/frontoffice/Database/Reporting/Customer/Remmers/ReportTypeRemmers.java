/*
 * Registers the report type that builds the Remmers spreadsheet: it declares fixed ids and
 * capability flags and hands execution and printing to ReportRemmers. Excel is the only output
 * format it enables.
 */
package frontoffice.Database.Reporting.Customer.Remmers;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;
import frontoffice.Database.TestFactory;
import frontoffice.Util.MyProcess;

import java.awt.Desktop;
import java.io.File;
import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeRemmers extends ReportType{
  private static final long serialVersionUID=6289561758349648616L;
  public ReportTypeRemmers(DBFactory factory)throws Exception
  {
    super(factory);		  
  }
  /**
   * Fixed id 69 identifies this type; 2 and 0 are returned as the selection and parameter panel
   * types.
   */
  public int getType()
  {
    return 69;
  }
  public int getSelectPanelType()
  {
	  return 2;
  }
  public int getParaPanelType()
  {
    return 0;
  }
  public String getName()
  {
    return "Remmers";
  }
  public String getDemoName()
  {
    return "DemoRemmers";
  }
  /**
   * Checks the report directory before building, then runs the report with the listener attached
   * and returns it; failures propagate to the caller.
   */
  public BasicReport executeReport(ReportListener listener,Report report)throws Exception
  {

    ReportRemmers r=null;
    checkDir(report);
    r=new ReportRemmers(report);
    r.setReportListener(listener);
    r.execute();
    return r;
  }
  /**
   * Unlike executeReport, this skips the directory check and only prints stack traces on failure,
   * so the writer may receive nothing.
   */
  public void printReport(ReportListener listener,Report report,Writer writer)
  {	  
	  ReportRemmers r;
	  try
	  {
		  r=new ReportRemmers(report);
		  r.setReportListener(listener);
		  r.print(writer);
	  }
	  catch(Exception ex)
	  {
		  ex.printStackTrace();
	  }
  }
  /**
   * There is no table view: this prints the current stack and returns null.
   */
  public JTable getJTable(ReportListener listener, Report report) {
	JTable ret=null;
	Thread.dumpStack();
	return ret;
  }
  public boolean canHTML()
  {
    return false;
  }
  public boolean canCSV()
  {
	  return false;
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
	  return true;
  }
  public boolean disablePeriodSelect()
  {
	  return true;
  }

   public JDialog check(JFrame frame, Report report) {
     return null;
   }

   /**
    * Manual run: loads the report named "Remmers1" from the test factory, ends running Excel
    * processes with the Windows taskkill command, waits 1100 ms, writes the .xlsx into the
    * report's directory and opens it for editing.
    */
   public static void main(String []arg)
   {
	   try
	   {
	      Debug.init();
	      DBFactory factory=TestFactory.getFactory();
	      Report report=Report.find(factory,"Remmers1");
	      ReportRemmers r=new ReportRemmers(report);
	      File file=new File(report.getDirName()+System.getProperty("file.separator")+report.getName()+".xlsx");
	      MyProcess p=new MyProcess("taskkill", "/f", "/IM", "excel.exe");
	      p.runOnce();
	      Thread.sleep(1100);
	      file=r.createExcel(file);
	      Desktop.getDesktop().edit(file);
	   }
	   catch(Exception e)
	   {
		   e.printStackTrace();
	   }
   }
}
