/*
 * Describes ReportCMDP to the reporting framework. It gives a fixed type code, panel codes,
 * display and demo names, and flags for which export formats and options apply. It also creates
 * ReportCMDP instances for the batch run, for rendering one object at a time and for printing.
 */
package frontoffice.Database.Reporting.Consulting.MonthDayPeak;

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

public class ReportTypeCMDP extends ReportType
{    
    static final private long serialVersionUID = -4295037929140575185L;

    public ReportTypeCMDP(DBFactory factory) throws Exception
    {
        super(factory);      
    }
   
    /**
     * Fixed type code for this report; the scatter report type returns 4004.
     */
    @Override
    public int getType()
    {   
        return 4002;
    }
    
    @Override
    public int getSelectPanelType()
    {
        return 2;
    }
    @Override
    public int getParaPanelType()
    {
        return 9;
    }
    
    @Override
    public String getName()
    {
        return "Monat Tagesmaximum";
    }
    
    @Override
    public String getDemoName()
    {
        return "DemoConsultingMonatTagesMaximum";
    }
    
    /**
     * Builds the report and runs it synchronously. Exceptions from the constructor propagate, but
     * errors inside execute() are only printed, so the returned report does not signal them. The
     * ReportCMDP constructor runs its own checkDir as well.
     */
    @Override
    public BasicReport executeReport(ReportListener listener,Report report) throws Exception
    {
        ReportCMDP r      = null;
                      
        /* check the directory */   
        checkDir(report);        
        r = new ReportCMDP(report);
                      
        r.setReportListener(listener);
        r.execute();
        return r;
    }
    /**
     * Returns a report that has not run yet; the caller drives it through getObjectCount() and
     * execute(int).
     */
    @Override
    public IJasperReport getJasperReport(Report report) throws Exception
    {
        ReportCMDP r = new ReportCMDP(report);        
        return r;
    }
   
    /**
     * Delegates to the inherited print. Any exception, including one from the constructor, is
     * printed and not rethrown.
     */
    @Override
    public void printReport(ReportListener listener,Report report,Writer writer)
    {
        try
        {
            ReportCMDP r = new ReportCMDP(report);        
            r.setReportListener(listener);
            r.print(writer);
        }
        catch(Exception ex){ex.printStackTrace();}
    }
       
    @Override
    public JTable getJTable(ReportListener listener,Report report)
    {
        JTable ret = null;
        Thread.dumpStack();
        return ret;
    }
        
    /**
     * These flags match the export branches in ReportCMDP.execute: PDF, RTF, XLS and HTML have
     * branches, and CSV has none, since an unknown type falls through to HTML.
     */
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
    /**
     * ReportCMDP writes a separate file per object into that object's own folder, so the
     * single-file option stays off.
     */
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
    public boolean isJasperReport()
    {
        return true;
    }
    
    @Override
    public boolean disablePeriodSelect()
    {
        return false;
    }
    @Override
    public JDialog check(JFrame frame,Report report)
    {
        return null;        
    }
    
    @Override
    public int getTimeTypeAllowed()
    {
        return 6;
    }
}
