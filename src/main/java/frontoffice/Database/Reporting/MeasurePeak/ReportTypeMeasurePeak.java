/*
 * Registers the peak-load report as type 13 under the name "Spitzenlast". executeReport checks the
 * target folder, then builds a ReportMeasurePeak and runs it with the caller's listener.
 * printReport builds one and prints it to a writer. The capability flags allow only HTML output.
 */
package frontoffice.Database.Reporting.MeasurePeak;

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

public class ReportTypeMeasurePeak extends ReportType{
   
    
    private static final long serialVersionUID = -8815849654230976054L;

    public ReportTypeMeasurePeak(DBFactory factory)throws Exception{
        super(factory);
    }
    

    public int getType(){ return 13; }
    public int getSelectPanelType(){ return 8; }
    public int getParaPanelType(){ return 0; }
    
    public String getName(){ return "Spitzenlast"; }
    public String getDemoName(){return "DemoSpitzenlast";}
    
    /**
     * Throws before any report object is built when a folder name is given but the folder does not
     * exist; the exception reaches the caller.
     */
    public BasicReport executeReport(ReportListener listener , Report report)throws Exception{
       ReportMeasurePeak r = null;
       if(report.getDirName() != null && report.getDirName().length() > 0)
          if(!new File(report.getDirName()).exists())
             throw new Exception("Folder: " + report.getDirName() + " not exists");
       r = new ReportMeasurePeak(report);
       r.setReportListener(listener);
       r.execute();
       return r;
    }
    
   public void printReport(ReportListener listener , Report report 
                                      ,Writer writer){
       // Unlike executeReport, construction errors here, including a missing folder, are only
       // printed, so nothing reaches the writer.
       try{
                ReportMeasurePeak r = new ReportMeasurePeak(report);
                r.setReportListener(listener);
                r.print(writer);
       }catch(Exception ex){ ex.printStackTrace(); }
    }
    
    public JTable getJTable(ReportListener listener , Report report){
        JTable ret = null;
        // Thread.dumpStack prints the current call stack to standard error, and the method then
        // returns null.
        Thread.dumpStack();
        return ret;
    }
    


    public boolean canHTML(){ return true; }
    public boolean canCSV(){ return false; }
    public boolean canEXCEL(){ return false; }
    public boolean canPDF(){ return false; }
    public boolean canRTF(){ return false; }
    
    
    public boolean enableOneFile(){ return true; }
    public boolean setOneFile(){ return false; }
    public boolean disablePeriodSelect(){ return false; }
 
    public JDialog check(JFrame frame , Report report){ return null; }
    
}
