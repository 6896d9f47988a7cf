/*
 * Registers the object consumption report as a report type. It names the report, states which
 * output formats and options it offers, and creates ReportObjectConsumption instances to run,
 * print or fill it. executeReport checks the target folder, attaches the listener and runs the
 * full export before returning the finished report.
 */
package frontoffice.Database.Reporting.CostReports.ObjectConsumption;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeObjectConsumption extends ReportType {

  private static final long serialVersionUID = -4295037929140575185L;
    
  public ReportTypeObjectConsumption(DBFactory factory) throws Exception{
    super(factory);
  }

  
  public int getType(){
    return 56;
  }
  public int getSelectPanelType(){
    return 10;
  }  
  public int getParaPanelType(){
    return 0;
  }
  public String getName(){
  
    return "Abrechnung Verbrauch";
  }
   
  public BasicReport executeReport(ReportListener listener,Report report) throws Exception{
    ReportObjectConsumption r =null;
    // checkDir runs here and again inside the ReportObjectConsumption constructor.
    checkDir(report); 
    r = new ReportObjectConsumption(report);
    r.setReportListener(listener);
    r.execute();
    return r;
  }
  
  /**
   * Only constructs the report; nothing is filled until execute(int) is called on it.
   */
  public IJasperReport getJasperReport(Report report) throws Exception{  
    ReportObjectConsumption r = new ReportObjectConsumption(report);
    return r;
  }
  
  public void printReport(ReportListener listener,Report report, Writer writer){
    try{     
      ReportObjectConsumption r =  new ReportObjectConsumption(report);
      r.setReportListener(listener);
      r.print(writer);
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
   
  }
  /**
   * No table view exists for this report: it prints the stack and returns null.
   */
  public JTable getJTable(ReportListener listener,Report report){
    
    JTable ret = null;
    Thread.dumpStack();
    return ret;
  }
  
  /**
   * HTML and Excel are offered only when Debug.show() is true, while PDF and RTF are always
   * offered and CSV never.
   */
  public boolean canHTML(){
    return Debug.show();
  }
  public boolean canCSV(){
    return false;
  }
  public boolean canEXCEL(){
    return Debug.show();
  }
  public boolean canPDF(){
    return true;
  }    
  
  public boolean canRTF(){
    return true;
  }   
  /**
   * Each structure gets its own file, so combining everything into one file is neither offered nor
   * set.
   */
  public boolean enableOneFile(){
    return false;
  }
  public boolean setOneFile(){
    return false;
  }   
  public boolean disablePeriodSelect(){
    return false;
  }
  public boolean isJasperReport(){
    return true;
  }
  /**
   * No check dialog runs before this report: null is returned.
   */
  public JDialog check(JFrame frame,Report report) {    
    return null;
  } 
  @Override
  public String getDemoName() {
    return "DemoObjectConsumption";
  }
}
