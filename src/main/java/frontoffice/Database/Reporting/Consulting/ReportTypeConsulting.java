package frontoffice.Database.Reporting.Consulting;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Licence.LicenceCheck;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Consulting.MonthCost.ReportTypeMonthCost;
import frontoffice.Database.Reporting.Consulting.MonthDayPeak.ReportTypeCMDP;
import frontoffice.Database.Reporting.Consulting.Scatter.ReportTypeScatter;
import frontoffice.Database.Reporting.Consulting.YearMonthPeak.ReportTypeCYMP;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;
import frontoffice.Database.Security.FunctionManager;

import java.io.Writer;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

/** 
 * ReportTypeConsulting
 *
 * @extends ReportType
 * @description Container for the energy consulting reports.
 */

public class ReportTypeConsulting extends ReportType {
    private static final long serialVersionUID = -4295037929140575185L;


    /** 
     * ReportTypeConsulting
     * @param factory
     * @throws Exception
     */
    public ReportTypeConsulting(DBFactory factory) throws Exception
    {
        // The active flag is decided once, when the object is built. Later changes to function or
        // licence settings only take effect in a new instance.
        super(factory);

        // Marks this type as a group. It carries no report of its own: executeReport,
        // getJasperReport and check all return null, and printReport does nothing.
        setMainGroup(true);
        setActive(
            FunctionManager.getDefault(factory).isFunctionActive(2) ||
            LicenceCheck.getDefault(factory).getFOTypeID() == 6 || 
            LicenceCheck.getDefault(factory).getFOTypeID() == 3        
        );
     }

    /** 
     * @return Returns the type.
     */
    public int getType() 
    {
        return 994000;
    }

    /** 
     * @return Returns the paraPanelType.
     */
    public int getParaPanelType()
    {
        return 0;
    }

    /** 
     * @return Returns the selectPanelType.
     */
    public int getSelectPanelType()
    {
        return 0;
    }

    /** 
     * @return Returns the name of this report type.
     */
    public String getName() 
    {
        return "Energieberatung";
    }

    /** 
     * @return Returns the demo name of this report type.
     */
    public String getDemoName() 
    {
        return "Energieberatung";
    }

    /** 
     * @return Returns an instance of the jasper report or null.
     */
    public IJasperReport getJasperReport(Report report) throws Exception
    {
        return null;
    }

    /** 
     * printReport
     * @description executes the report and sends it to the specified writer.
     * @param writer
     * @param report
     */
    public void printReport(ReportListener application, Report report, Writer writer)
    {
        return;
    }

    /** 
     * getJTable
     * @return Returns an instance of JTable. 
     * @param report
     */    
    public JTable getJTable(ReportListener application, Report report)
    {
        JTable ret = null;
    
        Thread.dumpStack();
        
        return ret;
    }

    /** 
     * Enables the display of the reports report by HTML viewer.
     * @return Returns true/false.
     */
    public boolean canHTML()
    {
        // The group offers HTML, Excel, PDF and RTF output, but not CSV.
        return true;
    }
     
    /** 
     * Enables the display of the reports report by CSV viewer.
     * @return Returns true/false.
     */
    public boolean canCSV()
    {
        return false;
    }
    
    
    /** 
     * Enables the display of the reports report by excel viewer.
     * @return Returns true/false.
     */
    public boolean canEXCEL()
    {
        return true;
    }
    
    /** 
     * Enables the display of the reports report by PDF viewer.
     * @return Returns true/false.
     */
    public boolean canPDF()
    {
    	return true;
    }
    
    /** 
     * Enables the display of the reports report by rtf viewer.
     * @return Returns true/false.
     */
    public boolean canRTF()
    {
    	return true;
    }
    
    /**
     * Createc a file for one object.
     * @return true = creates one file, false no file
     */
    public boolean enableOneFile()
    {
        return false;
    }
    
    /**
     * setOneFile
     * @description create only one file not file for every object.
     * @return false -> create only one single file; 
     *                  true -> create a single file for every file 
     */
    public boolean setOneFile()
    {
        return false;
    }
    
    /**
     * disablePeriodSelect
     * @description Disables the functionality to chose a period.
     * @return Return true to disable period select for this report type.
     */
    public boolean disablePeriodSelect()
    {
        return false;
    }

    /**
     * isJasperReport
     * @description Return true if this is a jasper report.
     * @return
     */
    public boolean isJasperReport()
    {
        return true;
    }

    /** 
     * executeReport
     * @param report
     * @return Returns the a basic generic report.
     * @throws Exception
     */
    public BasicReport executeReport(ReportListener application, Report report) throws Exception
    {
        return null;
    }
    
    /**
     * childs
     * @description Creates a list of child report types or null.
     * @return List of child report types.
     */
    public ArrayList<ReportType> childs()
    {
        // Every call builds a new list with new child instances. Children are never cached here.
        ArrayList<ReportType> list = new ArrayList<ReportType>();

        try
        {
            // Children are returned in the order they are added here.
            list.add(new ReportTypeCYMP(getDBFactory()));
            list.add(new ReportTypeCMDP(getDBFactory()));
            list.add(new ReportTypeMonthCost(getDBFactory()));
            list.add(new ReportTypeScatter(getDBFactory()));

            // Each child takes this group's active flag, which overrides whatever flag its own
            // constructor set.
            for (ReportType r : list)
                r.setActive(isActive());
            
            return list;
        }
        catch (Exception e)
        {
            // If a child constructor throws, the children built before it are still returned.
            // Because the loop above is skipped, they keep their own active flags. The returned
            // list is never null, but it may be empty.
            e.printStackTrace();
        }

        return list;
    }
    
    
    public JDialog check(JFrame parent, Report report)
    {
        return null;
    }

}
