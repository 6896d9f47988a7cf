package frontoffice.Database.Reporting.Customer.FamilaBrake;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

/**
 * Report type for the Famila Brake export; it creates ReportFamilaBrake. Only CSV is offered, a
 * single output file is always written, and a period must be chosen.
 */
public class ReportTypeFamilaBrake extends ReportType 
{
    /**
     * Same value as in ReportTypeFamilaBrakeMeter and ReportTypeGMHamburg. Java checks it only
     * against serialized instances of this one class, so the shared value causes no clash.
     */
    private static final long serialVersionUID = -4012291183636203005L;


    public ReportTypeFamilaBrake(DBFactory factory) throws Exception {
        super(factory);
    }


    /*-----------------------------------------------------------------------------*/
    /**Method getType
       liefert den Typ des Reports.
         
         @return       int : type
    */
    /*-----------------------------------------------------------------------------*/
    @Override
    public int getType() {
    	
        return 62;
    }

    /*-----------------------------------------------------------------------------*/
    /**Method getSelectPanelType
     * 
     * @return int Typ des Auswahlpanels
     * 
     */
    /*-----------------------------------------------------------------------------*/
    @Override
    public int getSelectPanelType() {

    	// Differs from the 9 returned by the meter and GM Hamburg types.
    	return 13;
    }

     /**
     * Methode getParaPanelType 
     * @return int Int steht fuer den Typ des ParaPanels
     */
    @Override
    public int getParaPanelType() {

        return 0;
    }


    /*-----------------------------------------------------------------------------*/
    /**Method getName
       liefert den Namen des Reports.
         
         @return       String 
    */
    /*-----------------------------------------------------------------------------*/
    @Override
    public String getName() {
        
        return "Famila Brake Export";
    }

    @Override
    public String getDemoName() {
        // This report type has no demo name.
        return null;
    }

    /*-----------------------------------------------------------------------------*/
    /**Method: executeReport
       erzeugt einen Report als Objekt von ReportFamilaBrake und hinterlegt den
       uebergebenen ReportListener. 
       
       Beim Erzeugen des Reports wird dessen Methode execute() ebenfalls
       ausgefuehrt.
       
       
         @param  ReportListener listener :
                 Objekt, das als Listener uebergeben wird
                 
         @param  Report report :
                 Daten fuer die Report-Erzeugung
       
         @return BasicReport :
                 liefert den Report als Objekt
    */
    /*-----------------------------------------------------------------------------*/
    @Override
    public BasicReport executeReport(ReportListener listener, Report report) throws Exception {

        ReportFamilaBrake r = null;

        // The directory check runs before the report object is built. If it throws, no report is
        // created or executed.
        checkDir(report); 

        r =  new ReportFamilaBrake(report);
        r.setReportListener(listener);

        // execute() finishes within this call, so the caller always receives a report that has
        // already run.
        r.execute();

        return r;
    }

    /*-----------------------------------------------------------------------------*/
    /**Method: printReport (ReportListener listener, Report report)
       erzeugt ein BasicReport-Objekt und ueber dessen print-Method
       die Ausgabe des Reports.
         
         @param  ReportListener listener :
                 Objekt, das als Listener uebergeben wird
                 
         @param  Report report :
                 Daten fuer die Report-Erzeugung
    */
    /*-----------------------------------------------------------------------------*/
    @Override
    public void printReport(ReportListener listener, Report report, Writer writer) 
    {
        // Unlike executeReport, no checkDir call comes before construction here. Any failure is
        // only printed, and the caller is not told.
        try
        {
            ReportFamilaBrake r = new ReportFamilaBrake(report);

            r.setReportListener(listener);

            r.print(writer);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /*-----------------------------------------------------------------------------*/
    /**Method: getJTable
       wird von diesem Report nicht unterstuetzt, gibt den Stack aus.
         
         @param  ReportListener listener :
                 Objekt, das als Listener uebergeben wird
                 
         @param  Report report :
                 Daten fuer die Report-Erzeugung
                 
         @return JTable:
                 immer null
    */
    /*-----------------------------------------------------------------------------*/
    @Override
    public JTable getJTable(ReportListener listener, Report report)
    {
        JTable ret = null;
        // Prints the current stack so a call on this unsupported path shows up in the log. The
        // result is always null.
        Thread.dumpStack();
        return ret;
    }

    /*-----------------------------------------------------------------------------*/
    /**Method: canXXX 
       liefert true, wenn der Report diese Methode unterstuetzt,
       sonst false.
    */
    /*-----------------------------------------------------------------------------*/
    @Override
    public boolean canHTML()
    {
        return false;
    }
    @Override
    public boolean canCSV()
    {
        // CSV is the only format this type reports as supported.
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

    /*-----------------------------------------------------------------------------*/
    /**Method: enableOneFile()
       liefert, ob die Auswahl einer einzelnen Datei freigegeben ist
       
       @return boolean
    */
    /*-----------------------------------------------------------------------------*/
	@Override
	public boolean enableOneFile() {
		
		// The user cannot choose the single-file option; setOneFile() decides it.
		return false;
	}

    /*-----------------------------------------------------------------------------*/
    /**Method: setOneFile()
       liefert, ob in eine einzelne Datei geschrieben wird
       
       @return boolean
    */
    /*-----------------------------------------------------------------------------*/
	@Override
	public boolean setOneFile() 
	{
		// Writing into one file is always on for this type.
		return true;
	}

    /*-----------------------------------------------------------------------------*/
    /**Method: disablePeriodSelect()
       wird eine Periode im Reporting ausgewaehlt?
       
       @return boolean
       false -> wird eine Periode ausgewaehlt
       true  -> wird nicht eine Periode ausgewaehlt
    */
    /*-----------------------------------------------------------------------------*/
	@Override
	public boolean disablePeriodSelect() 
	{
		// false means a period is selected in the reporting dialog.
		return false;
	}

	@Override
	public JDialog check(JFrame frame, Report report) {
		// No check dialog is shown before execution.
		return null;
	}
    
}
