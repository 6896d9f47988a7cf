/*
 * Registers the MSCONS report with the reporting framework. It supplies the type, panel numbers
 * and names, checks the target folder, and then creates and runs a ReportMSCONS for execution or
 * printing. Of the output formats only HTML is enabled, and writing into one file is neither
 * offered nor preset.
 */
package frontoffice.Database.Reporting.MSCONS;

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

public class ReportTypeMSCONS extends ReportType
{
 private static final long serialVersionUID = -8229647147385133327L;

 public ReportTypeMSCONS(DBFactory factory) throws Exception
 {
  super(factory);
 }

 public int getType()
 { return 18; }
 
 public int getSelectPanelType()
 { return 3; }

 public int getParaPanelType()
 { return 6; }


 public String getName()
 {
  return "EDIFACT/MSCONS";	 
 }
 
 public String getDemoName()
 {
  return "DemoMSCons";	 
 }

 public BasicReport executeReport(ReportListener listener, Report report) throws Exception
 {
  ReportMSCONS r = null;
  // The folder is checked before the report is built; an empty or absent folder name passes here,
  // and ReportMSCONS.execute then throws "No target folder".
  if((report.getDirName()!=null)&&(report.getDirName().length()>0))
  {
   File d = new File(report.getDirName());
   if(!d.exists()) 
    throw new Exception("Folder: "+report.getDirName()+" not exists");
  }
  r = new ReportMSCONS(report);
  r.setReportListener(listener);
  r.execute();
  return r;
 }

 public void printReport(ReportListener listener, Report report, Writer writer)
 {
  try
  {
   ReportMSCONS r = new ReportMSCONS(report);
   r.setReportListener(listener);
   r.print(writer);
  }
  catch(Exception ex)
  {
   // Failures while building or printing are printed and not passed on, so the writer may be left
   // empty.
   ex.printStackTrace();	  
  }
 }

 public JTable getJTable(ReportListener listener, Report report)
 {
  JTable ret = null;
  // No table view exists for this type: a stack trace is printed and null is returned.
  Thread.dumpStack();
  return ret;
 }
 

 public boolean canHTML()
 { return true; }

 public boolean canCSV()
 { return false; }

 public boolean canEXCEL()
 { return false; }

 public boolean canPDF()
 { return false; }

 public boolean canRTF()
 { return false; }

 public boolean enableOneFile()
 { return false; } 
 
 public boolean setOneFile()
 { return false; } 
 public boolean disablePeriodSelect()
 { return false; }

 public JDialog check(JFrame frame, Report report)
 { return null; }
}
