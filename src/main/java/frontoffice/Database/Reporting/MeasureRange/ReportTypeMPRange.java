/*
 * Registers the energy balance report type with the reporting framework, supplying its type and
 * panel codes, its names and the outputs it supports. It creates a fresh ReportMPRange for each
 * execute, print or table request. Only HTML and CSV are offered, and single-file output is both
 * enabled and preselected.
 */
package frontoffice.Database.Reporting.MeasureRange;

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

public class ReportTypeMPRange extends ReportType {

  private static final long serialVersionUID = -1816659862791576657L;

  public ReportTypeMPRange(DBFactory factory) throws Exception{
      super(factory);
  }

  @Override
  public int getType() {
      return 14;
  }
  
  @Override
  public int getSelectPanelType(){
      return 8;
  }

  @Override
  public int getParaPanelType(){
      return 0;
  }

  @Override
  public String getName(){
      return "Energiebilanz";
  }

  @Override
  public String getDemoName(){
      return "DemoEnergiebilanz";
  }

  @Override
  public BasicReport executeReport(ReportListener listener,Report report) 
      throws Exception{
      ReportMPRange r = null;
      // The folder is checked before construction, so a missing folder fails here with the same
      // message the ReportMPRange constructor would raise.
      if(report.getDirName()!=null && report.getDirName().length()>0 
              && !new File(report.getDirName()).exists()){
          throw new Exception("Folder: "+report.getDirName() + " not exists");
      }
      r = new ReportMPRange(report);
      r.setReportListener(listener);
      // execute writes the output files and passes them to checkWriteMail before the finished
      // report is returned.
      r.execute();
      return r;
  }

  @Override
  public void printReport(ReportListener listener,Report report,Writer writer){
      // Any error here, including a missing folder, is only printed, so the writer may receive no
      // output.
      try{
          ReportMPRange r = new ReportMPRange(report);
          r.setReportListener(listener);
          r.print(writer);

      } catch (Exception ex) {
        ex.printStackTrace();
      }
  }

  @Override
  public JTable getJTable(ReportListener listener,Report report){
      JTable ret = null;
      try{
          ReportMPRange r = new ReportMPRange(report);
          r.setReportListener(listener);
          // On any failure the method returns null instead of a table, so callers must check for
          // null.
          ret = r.getJTable();

      } catch (Exception ex) {
        ex.printStackTrace();
      }
      return ret;
  }  
  
  public String getHeadText1()
  {
      return "Messstellenprotokoll";
  }

  public String getHeadText2()
  {
      return "Energiebilanz";
  }

  @Override
  public boolean canHTML()
  {
      return true;
  }

  @Override
  public boolean canCSV()
  {
      return true;
  }

  @Override
  public boolean canEXCEL()
  {
      return false;
  }

  @Override
  public boolean canPDF()
  {
      return false;
  }

  @Override
  public boolean canRTF()
  {
      return false;
  }

  @Override
  public boolean enableOneFile()
  {
      return true;
  }

  @Override
  public boolean setOneFile()
  {
      return true;
  }

  @Override
  public boolean disablePeriodSelect()
  {
      return false;
  }
  
  @Override
  public JDialog check(JFrame mainFrame,Report report)
  {
      // This report type supplies no dialog from check.
      return null;
  }
}
