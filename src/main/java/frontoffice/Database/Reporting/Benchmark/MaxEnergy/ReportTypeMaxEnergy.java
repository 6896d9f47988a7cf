/*
 * Describes the maximum-energy report type to the reporting framework: fixed type and panel codes,
 * display and demo names, and which export formats and file options apply. executeReport,
 * getJasperReport and printReport each build a new ReportMaxEnergy from the Report and pass it the
 * work, so no report state is kept between calls. check inspects every StructureDataSource among
 * the report's user objects for four required ratios. It collects one ErrorObject for each missing
 * ratio into an ErrorDialog.
 */
package frontoffice.Database.Reporting.Benchmark.MaxEnergy;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.ErrorCheck.ErrorDialog;
import frontoffice.Database.Reporting.ErrorCheck.ErrorObject;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;
import frontoffice.Database.Structure.Ratio;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;

import java.io.Writer;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeMaxEnergy extends ReportType
{
    private static final long serialVersionUID = -4295037929140575185L;

    public ReportTypeMaxEnergy(DBFactory factory) throws Exception
    {
        super(factory);
    }

    public int getType()
    {
        return 1003;
    }
    
    public int getSelectPanelType()
    {
        return 9;
    }
    
    public int getParaPanelType()
    {
        return 9;
    }

    public String getName()
    {
        return "Maximaler Energieverbrauch";
    }

    public String getDemoName()
    {
        return "DemoMaximalerEnergieverbrauch";
    }

    /**
     * Runs checkDir before building the report, then executes it synchronously and returns the
     * executed instance. Any exception from construction or execution reaches the caller.
     */
    public BasicReport executeReport(ReportListener listener, Report report) throws Exception
    {
        ReportMaxEnergy r = null;
        checkDir(report);
        r = new ReportMaxEnergy(report);
        r.setReportListener(listener);
        r.execute();
        return r;
    }
    
    /**
     * Returns an instance that has not been executed; filling it is left to whoever asks for the
     * IJasperReport.
     */
    public IJasperReport getJasperReport(Report report) throws Exception
    {
        ReportMaxEnergy r = new ReportMaxEnergy(report);
        return r;
    }

    /**
     * Failures are printed and swallowed, so the caller gets no signal when nothing was written.
     */
    public void printReport(ReportListener listener, Report report, Writer writer)
    {
        try
        {
            ReportMaxEnergy r = new ReportMaxEnergy(report);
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

    /**
     * CSV is the only one of the five formats queried here that is reported as unsupported.
     */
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
        return false;
    }
    
    public boolean isJasperReport()
    {
        return true;
    }
    
    public boolean disablePeriodSelect()
    {
        return false;
    }
    
    
    /**
     * Returns null when every data source has all four ratios. It also returns null on any
     * exception, in which case errors already collected are dropped. Objects that are not a
     * StructureDataSource are ignored. Each missing ratio adds its own entry: a source lacking
     * both the area ratio and the cost-per-kWh ratio yields two ErrorObjects in one dialog.
     */
    public JDialog check(JFrame frame, Report report)
    {
        ArrayList<ErrorObject> objectList = new ArrayList<ErrorObject>();
        JDialog dialog = null;
        try
        {
            ErrorObject errorObject = null;
            StructureDataSource structureDataSource = null;
            Structure structure = null;

            // A data source that appears more than once in the list is checked, and reported, once
            // per occurrence.
            for (DBObject o : report.userObjects())
            {
                if (o instanceof StructureDataSource)
                {
                    structureDataSource = (StructureDataSource) o;

                    structure = structureDataSource.getStructure();

                    // Only the presence of a relation for the ratio type is tested, not its
                    // contents.
                    if (structure.getStructureRatioRel(Ratio.TYPE_AREA_SIZE) == null)
                    {
                        errorObject = new ErrorObject(structureDataSource, "Kennzahl Fläche fehlt");
                        objectList.add(errorObject);
                    }
                    if (structure.getStructureRatioRel(Ratio.TYPE_STAFF_COUNT) == null)
                    {
                        errorObject = new ErrorObject(structureDataSource, "Kennzahl Anzahl Mitarbeiter fehlt");
                        objectList.add(errorObject);
                    }
                    if (structure.getStructureRatioRel(Ratio.TYPE_OPEN_HOURS) == null)
                    {
                        errorObject = new ErrorObject(structureDataSource, "Kennzahl Öffnungszeit in Stunden fehlt");
                        objectList.add(errorObject);
                    }                    
                    
                    if (structure.getStructureRatioRel(Ratio.TYPE_COST_PER_KWH) == null)
                    {
                        errorObject = new ErrorObject(structureDataSource, "Kennzahl Kosten kWh fehlt");
                        objectList.add(errorObject);
                    }                                        
                    
                }
            }
            // An empty list leaves dialog null, which is the same result as no errors found.
            if (objectList.size() > 0)
            {
                dialog = new ErrorDialog(frame, objectList);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            dialog = null;
        }        
        
        return dialog;
    }    
}
