/*
 * Registers the measuring point report with the reporting framework. It supplies the type, panel
 * numbers and names, checks the target folder, and then creates and runs a ReportMeasurePos for
 * execution or printing. HTML, CSV and Excel output are offered, and writing into one file may be
 * chosen but is not preset.
 */
package frontoffice.Database.Reporting.Measure;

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

public class ReportTypeMeasurePos extends ReportType
{
 private static final long serialVersionUID = 563689062363769840L;

 public ReportTypeMeasurePos(DBFactory factory) throws Exception
 {
  super(factory);
 }

 public int getType()
 { return 6; }
 
 public int getSelectPanelType()
 { return 8; }

 public int getParaPanelType()
 { return 5; }


 public String getName()
 {
  return "Messstellen";	 
 }
 
 public String getDemoName()
 {
  return "DemoMessstellen";	 
 }

 public BasicReport executeReport(ReportListener listener, Report report) throws Exception
 {
  ReportMeasurePos r = null;
  // The folder is checked before construction and the ReportMeasurePos constructor repeats the
  // check, while an empty or absent name skips both.
  if((report.getDirName()!=null)&&(report.getDirName().length()>0))
  {
   File d = new File(report.getDirName());
   if(!d.exists()) 
    throw new Exception("Folder: "+report.getDirName()+" not exists");
  }
  r = new ReportMeasurePos(report);
  r.setReportListener(listener);
  r.execute();
  return r;
 }

 public void printReport(ReportListener listener, Report report, Writer writer)
 {
  try
  {
   ReportMeasurePos r = new ReportMeasurePos(report);
   r.setReportListener(listener);
   r.print(writer);
  }
  catch(Exception ex)
  {
   // Failures are only printed; the caller gets no exception.
   ex.printStackTrace();	  
  }
 }

 public JTable getJTable(ReportListener listener, Report report)
 {
  JTable ret = null;
  // No table view is offered: a stack trace is printed and null is returned.
  Thread.dumpStack();
  return ret;
 }
 

 public boolean canHTML()
 { return true; }

 public boolean canCSV()
 { return true; }

 public boolean canEXCEL()
 { return true; }

 public boolean canPDF()
 { return false; }

 public boolean canRTF()
 { return false; }

 public boolean enableOneFile()
 { return true; } 
 
 public boolean setOneFile()
 { return false; } 
 public boolean disablePeriodSelect()
 { return false; }

 public JDialog check(JFrame frame, Report report)
 { return null; }
}
