/*
 * Describes the Top 5 yearly consumption report to the reporting framework and creates a new
 * ReportTCY for running, Jasper access and printing. It offers HTML, Excel, PDF and RTF but not
 * CSV. One-file output is reported as set and period selection as disabled. Only time type 4 is
 * allowed, and no pre-run validation is done.
 */
package frontoffice.Database.Reporting.Benchmark.TopConsumptionYear;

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

public class ReportTypeTCY extends ReportType
{
    private static final long serialVersionUID = -4295037929140575185L;

    public ReportTypeTCY(DBFactory factory) throws Exception
    {
        super(factory);
    }

    public int getType()
    {
        return 1002;
    }
    
    public int getSelectPanelType()
    {
        return 2;
    }
    
    public int getParaPanelType()
    {
        return 18;
    }

    public String getName()
    {
        return "Top 5 Verbrauch Jahr";
    }

    public String getDemoName()
    {
        return "DemoTop5Verbraucher";
    }

    /**
     * Runs synchronously after checkDir and returns the executed report. Exceptions reach the
     * caller here, unlike in printReport, which prints and swallows them.
     */
    public BasicReport executeReport(ReportListener listener, Report report) throws Exception
    {
        ReportTCY r = null;
        checkDir(report);
        r = new ReportTCY(report);
        r.setReportListener(listener);
        r.execute();
        return r;
    }
    
    /**
     * The returned instance has not been executed; its execute(int) does the filling on demand.
     */
    public IJasperReport getJasperReport(Report report) throws Exception
    {
        ReportTCY r = new ReportTCY(report);
        return r;
    }    

    public void printReport(ReportListener listener, Report report, Writer writer)
    {
        try
        {
            ReportTCY r = new ReportTCY(report);
            r.setReportListener(listener);
            r.print(writer);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public JTable getJTable(ReportListener listener, Report report)
    {
        JTable ret = null;
        Thread.dumpStack();
        return ret;
    }

    public boolean canHTML()
    {
        return true;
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
        return true;
    }
    
    public boolean canRTF()
    {
        return true;
    }

    public boolean enableOneFile()
    {
        return false;
    }
    
    public boolean setOneFile()
    {
        return true;
    }    
    
    public boolean isJasperReport()
    {
        return true;
    }
    
    public boolean disablePeriodSelect()
    {
        return true;
    }  
    
    /**
     * Returns null for every report, the same value ReportTypeMaxEnergy.check gives when no errors
     * are found.
     */
    public JDialog check(JFrame frame, Report report)
    {
        return null;
    }
    
    public int getTimeTypeAllowed()
    {
      return 4;  
    }
}
