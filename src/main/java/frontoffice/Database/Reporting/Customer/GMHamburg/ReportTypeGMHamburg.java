package frontoffice.Database.Reporting.Customer.GMHamburg;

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
  Klasse ReportTypeGMHamburg

  Berichtstyp fuer den Zaehlerstandsexport, erzeugt einen ReportGMHamburg.
*/
/*-----------------------------------------------------------------------------*/
public class ReportTypeGMHamburg extends ReportType
{

	/**
	 * Same value as the two Famila Brake types. Java compares it only with serialized instances of
	 * this class.
	 */
	private static final long serialVersionUID = -4012291183636203005L;


	public ReportTypeGMHamburg(DBFactory factory) throws Exception {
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

    	return 73;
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

    	// Same select panel type as ReportTypeFamilaBrakeMeter.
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
        // The name contains "ä", so the source encoding must match the compiler setting.
        return "GH-Zählerstand";
    }

    @Override
    public String getDemoName()
    {
        // This report type has no demo name.
        return null;
    }

    /*-----------------------------------------------------------------------------*/
    /**Method: executeReport
       erzeugt einen Report als Objekt von ReportGMHamburg und hinterlegt den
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
        ReportGMHamburg r = null;

        // ReportGMHamburg's constructor checks the directory again. A failure here stops before
        // construction.
        checkDir(report);

        r =  new ReportGMHamburg(report);
        r.setReportListener(listener);

        // execute() writes the CSV and runs the mail step within this call.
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
            // No checkDir call precedes construction here; the constructor's own check covers it.
            // Failures are only printed.
            ReportGMHamburg r = new ReportGMHamburg(report);

            r.setReportListener(listener);

            // print() is expected to use writeAllPrint, which closes the given writer.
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
        // Prints the stack so a call on this unsupported path is visible. The result is always
        // null.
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
        // CSV is the only format declared as supported.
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

		// The single-file option is not offered to the user.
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
		// Always true, so ReportGMHamburg always creates its output file.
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
		// false means a period is selected; the report reads the meter counts at its start and
		// end.
		return false;
	}

	@Override
	public JDialog check(JFrame frame, Report report) {
		// No check dialog is needed before execution.
		return null;
	}


}
