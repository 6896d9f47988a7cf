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

/*-----------------------------------------------------------------------------*/
/**
  Klasse ReportTypeFamilaBrakeMeter
  
  Berichtstyp fuer den Zaehlerstandsexport, erzeugt einen ReportFamilaBrakeMeter.
*/
/*-----------------------------------------------------------------------------*/
public class ReportTypeFamilaBrakeMeter extends ReportType 
{

	/**
	 * Same value as in ReportTypeFamilaBrake and ReportTypeGMHamburg. It is compared only with
	 * serialized instances of this class, so sharing it causes no conflict.
	 */
	private static final long serialVersionUID = -4012291183636203005L;


	public ReportTypeFamilaBrakeMeter(DBFactory factory) throws Exception {
		super(factory);
	}


    /*-----------------------------------------------------------------------------*/
    /**Method getType
       liefert den Typ des Reports.
         
         @return       int : type
    */
    /*-----------------------------------------------------------------------------*/
    @Override
    public int getType() 
    {
    	
    	return 63;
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

    	// Same select panel type as ReportTypeGMHamburg. ReportTypeFamilaBrake uses 13.
    	return 9;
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
    public String getName()
    {
        // The name contains "ä", so the source file must be compiled with the encoding it is saved
        // in.
        return "Famila Brake Zählerstand";
    }

    @Override
    public String getDemoName()
    {
        // This report type has no demo name.
        return null;
    }

    /*-----------------------------------------------------------------------------*/
    /**Method: executeReport
       erzeugt einen Report als Objekt von ReportFamilaBrakeMeter und hinterlegt den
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
    public BasicReport executeReport(ReportListener listener, Report report) throws Exception 
    {
        ReportFamilaBrakeMeter r = null;

        // The directory check comes before construction. If it throws, no ReportFamilaBrakeMeter
        // is created or executed.
        checkDir(report); 
        
        r =  new ReportFamilaBrakeMeter(report);
        r.setReportListener(listener);

        // execute() completes within this call, so the returned report has already run.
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
        try
        {
            // No checkDir call comes before construction here, unlike executeReport. Exceptions
            // are only printed and never reach the caller.
            ReportFamilaBrakeMeter r = new ReportFamilaBrakeMeter(report);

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
        // Dumps the current stack so a caller on this unsupported path is visible. null is always
        // returned.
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
        // CSV is the only output format declared as supported.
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
		
		// The single-file choice is not offered to the user; setOneFile() fixes it.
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
		// Output always goes into one file for this type.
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
		// false means a period is selected.
		return false;
	}

	@Override
	public JDialog check(JFrame frame, Report report) {
		// No check dialog is needed before execution.
		return null;
	}

    
}
