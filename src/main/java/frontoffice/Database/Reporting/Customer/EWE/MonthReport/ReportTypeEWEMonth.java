/*
 * Registers a month report type whose work is delegated to ReportEWEMonth. executeReport checks
 * the output directory, attaches the listener, runs the report and returns it. printReport writes
 * the same report to a caller-supplied writer. Of the output formats, only the spreadsheet flag
 * returns true. main is a standalone test run: it loads the report named "EWEMonth" from a test
 * factory, creates the .xlsx file and opens it in the desktop's default editor.
 */
package frontoffice.Database.Reporting.Customer.EWE.MonthReport;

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

public class ReportTypeEWEMonth extends ReportType
{

    private static final long serialVersionUID = 6289561758349648616L;

    public ReportTypeEWEMonth(DBFactory f) throws Exception
    {
        super(f);
    }

    public int getType()
    {
        return 72;
    }

    public int getSelectPanelType()
    {
        return 10;
    }

    public int getParaPanelType()
    {
        return 0;
    }

    public String getName()
    {
        return "EWE-Monatwerte";
    }

    public String getDemoName()
    {
        return "DemoEWEMonth";
    }

    /**
     * checkDir runs before the report is built, so the output directory is checked first. The
     * listener is attached before execute so that progress reaches it.
     */
    public BasicReport executeReport(ReportListener l, Report r) throws Exception
    {
        ReportEWEMonth r1 = null;
        checkDir(r);
        r1 = new ReportEWEMonth(r);

        r1.setReportListener(l);
        r1.execute();
        return r1;
    }

    /**
     * Any exception from building or printing is printed and swallowed, so the caller gets no sign
     * of failure. Unlike executeReport, this path does not call checkDir.
     */
    public void printReport(ReportListener l, Report r, Writer fw)
    {
        ReportEWEMonth r1 = null;
        try
        {
            r1 = new ReportEWEMonth(r);
            r1.setReportListener(l);
            r1.print(fw);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public JTable getJTable(ReportListener l, Report r)
    {
        // Always returns null, after dumping the current stack trace to standard error.
        JTable ret = null;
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

    /**
     * Reporttype can create one inline file
     */
    public boolean enableOneFile()
    {
        return false;
    }

    /**
     * Define that the default is to create one file for all outputs
     */
    public boolean setOneFile()
    {
        // return true to have a file in default
        return true;
    }

    public boolean disablePeriodSelect()
    {
        return true;
    }

    public JDialog check(JFrame f, Report r)
    {
        return null;
    }

    public static void main(String[] arg)
    {
        try
        {
            Debug.init();
            DBFactory factory = TestFactory.getFactory();
            Report r = Report.find(factory, "EWEMonth");
            ReportEWEMonth r1 = new ReportEWEMonth(r);
            File file = new File(r.getDirName() + System.getProperty("file.separator") + r.getName() + ".xlsx");
            // Force-kills any running process with the image name given to taskkill before the
            // file is rewritten.
            MyProcess p = new MyProcess("taskkill", "/f", "/IM", "excel.exe");
            p.runOnce();
            // The 1.1 s pause comes after the forced kill and before createExcel writes the file.
            Thread.sleep(1100);
            file = r1.createExcel(file);
            Desktop.getDesktop().edit(file);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Runs after the catch too, so the exit status is 0 even when the run failed.
        System.exit(0);
    }

}
