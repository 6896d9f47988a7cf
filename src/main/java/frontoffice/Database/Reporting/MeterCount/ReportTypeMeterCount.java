/*
 * Registers the meter-count report as a report type with a fixed id, selection and parameter panel
 * numbers, a display name and output support flags: HTML, Excel, PDF and RTF, but not CSV. Period
 * selection is disabled and the report is marked as Jasper-based. Running, printing and fetching
 * the Jasper view each build a new ReportMeterCount for the given Report.
 */
package frontoffice.Database.Reporting.MeterCount;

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

public class ReportTypeMeterCount extends ReportType{

  private static final long serialVersionUID=-4295037929140575185L;

  public ReportTypeMeterCount(DBFactory factory) throws Exception{
    super(factory);
  }
  
  public int getType(){
    return 52;
  }
  
  public int getSelectPanelType(){
    return 14;
  }

  public int getParaPanelType(){
    return 1;
  }
  
  public String getName(){
    return "Zähler/Verbrauch";
  }

  /**
   * Runs synchronously and returns after all files are written and the mail check is done; errors
   * inside execute are only printed, so the report is returned anyway.
   */
  public BasicReport executeReport(ReportListener listener,Report report) throws Exception{
    ReportMeterCount r=null;

    checkDir(report);
    r=new ReportMeterCount(report);
    r.setReportListener(listener);
    r.execute();

    return r;
  }
  
  public IJasperReport getJasperReport(Report report) throws Exception{
    ReportMeterCount r=new ReportMeterCount(report);
    return r;
  }

  /**
   * Constructor and printing errors are printed and not passed on to the caller.
   */
  public void printReport(ReportListener listener,Report report,Writer writer){
    ReportMeterCount r=null;
    try{
      r=new ReportMeterCount(report);
      r.setReportListener(listener);
      r.print(writer);
    }catch(Exception ex){
      ex.printStackTrace();
    }
    
  }

  /**
   * Always returns null, after printing the current stack trace.
   */
  public JTable getJTable(ReportListener listener,Report report){
    
    JTable ret=null;
    Thread.dumpStack();

    return ret;
  }
  
  public boolean canHTML(){ 
    return true;
  }

  public boolean canCSV(){
    return false;
  }

  public boolean canEXCEL(){
    return true;
  }

  public boolean canPDF(){
    return true;
  }

  public boolean canRTF(){
    return true;
  }

  public boolean enableOneFile(){
    return false;
  }
  
  public boolean setOneFile(){
    return true;
  }
  
  public boolean disablePeriodSelect(){
    return true;
  }
  
  public boolean isJasperReport(){
    return true;
  }
  
  public JDialog check(JFrame frame,Report report){
    return null;
  }
  
  public String getDemoName(){
    return "DemoZaehlerVerbrauch";
  }
  
}
