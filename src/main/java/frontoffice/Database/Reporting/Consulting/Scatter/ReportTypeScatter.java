/*
 * Describes ReportScatter to the reporting framework. It gives a fixed type code, panel codes,
 * display and demo names, and the supported export formats. It also creates ReportScatter
 * instances for the batch run, for rendering one object at a time and for printing.
 */
package frontoffice.Database.Reporting.Consulting.Scatter;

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

public class ReportTypeScatter extends ReportType
{    
    static final private long serialVersionUID = -4295037929140575185L;

    public ReportTypeScatter(DBFactory factory) throws Exception
    {
        super(factory);      
    }
   
    /**
     * Fixed type code for this report; the month peak report type returns 4002.
     */
    @Override
    public int getType()
    {   
        return 4004;
    }
    
    @Override
    public int getSelectPanelType()
    {
        return 2;
    }
    @Override
    public int getParaPanelType()
    {
        return 12;
    }
    
    @Override
    public String getName()
    {
        return "H\u00e4ufigkeitsverteilung";
    }
    
    @Override
    public String getDemoName()
    {
        return "DemoConsultingScatter";
    }
    
    /**
     * Builds the report and runs it synchronously. Constructor exceptions propagate, but errors
     * inside execute() are only printed, so the returned report does not show them. The
     * ReportScatter constructor also calls its own checkDir.
     */
    @Override
    public BasicReport executeReport(ReportListener listener,Report report) throws Exception
    {
        ReportScatter r      = null;
                      
        /* check the directory */   
        checkDir(report);        
        r = new ReportScatter(report);
                      
        r.setReportListener(listener);
        r.execute();
        return r;
    }
    /**
     * Returns a report that has not run; the caller renders objects through getObjectCount() and
     * execute(int).
     */
    @Override
    public IJasperReport getJasperReport(Report report) throws Exception
    {
        ReportScatter r = new ReportScatter(report);        
        return r;
    }
   
    /**
     * Prints through the inherited print method. Any exception, including one from the
     * constructor, is printed and not rethrown.
     */
    @Override
    public void printReport(ReportListener listener,Report report,Writer writer)
    {
        try
        {
            ReportScatter r = new ReportScatter(report);        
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
     * These flags match the export branches of ReportScatter.execute: PDF, RTF, XLS and HTML, with
     * no CSV branch, since other types fall through to HTML.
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
     * Each object is exported to its own file in its own folder, so the single-file option stays
     * disabled.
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
    
    /**
     * Period selection stays enabled because the report reads getFromTime and getTillTime for its
     * sources, its charts and the date span text.
     */
    @Override
    public boolean disablePeriodSelect()
    {
        return false;
    }
    
    @Override
    public boolean isJasperReport()
    {
        return true;
    }
    @Override
    public JDialog check(JFrame frame,Report report)
    {
        return null;        
    }
}
