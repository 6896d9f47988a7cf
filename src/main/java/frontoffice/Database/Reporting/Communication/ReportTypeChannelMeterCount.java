/*
 * Declares a report kind to the reporting framework through ReportType: fixed panel codes, a
 * display name, a demo name, format flags and creation of ReportChannelMeterCount objects.
 * executeReport checks the report's directory, creates a ReportChannelMeterCount, attaches the
 * listener, runs execute and returns the object. printReport creates another
 * ReportChannelMeterCount and prints it to the Writer without calling execute. Since a new
 * instance is built for every call, no report object is shared between a run and a print.
 */
package frontoffice.Database.Reporting.Communication;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeChannelMeterCount extends ReportType {

    private static final long serialVersionUID = 6289561758349648616L;

    /**
     * Passes the factory to ReportType unchanged; exceptions thrown by the superclass constructor
     * propagate.
     */
    public ReportTypeChannelMeterCount( final DBFactory DBFactory )
            throws Exception {

        super( DBFactory );
    }


    /*
     * ###########################################################################
     * abstract methods for report-panel
     * ###########################################################################
     */

    public int getType( ) {

        return 33;
    }

    public int getSelectPanelType( ) {

        return 15;
    }

    public int getParaPanelType( ) {

        return 2;
    }

    public String getName( ) {

        return "Kanäle Zählerstand";
    }

    public String getDemoName( ) {

        return "DemoKanaeleZaehlerstand";
    }

    public BasicReport executeReport( final ReportListener listener, final Report report )
            throws Exception {

        ReportChannelMeterCount r = null;
        // The directory check must come before construction; if checkDir throws, no report object
        // is created.
        checkDir( report );
        r = new ReportChannelMeterCount( report );
        r.setReportListener( listener );
        // Runs only after the listener is attached; exceptions from execute are left to the
        // caller.
        r.execute();
        return r;
    }

    public void printReport( final ReportListener listener,
                             final Report report,
                             final Writer writer ) {

        // Any exception from creating or printing the report is caught and its stack trace
        // printed, so callers see a normal return whether or not the print succeeded.
        try {
            final ReportChannelMeterCount r = new ReportChannelMeterCount( report );
            r.setReportListener( listener );
            r.print( writer );
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    public JTable getJTable( final ReportListener listener, final Report report ) {

        final JTable ret = null;
        Thread.dumpStack();
        return ret;
    }

    /**
     * HTML, CSV and Excel are reported as available; canPDF and canRTF return false.
     */
    public boolean canHTML( ) {

        return true;
    }

    public boolean canCSV( ) {

        return true;
    }

    public boolean canEXCEL( ) {

        return true;
    }

    public boolean canPDF( ) {

        return false;
    }

    public boolean canRTF( ) {

        return false;
    }

    /**
     * Both one-file flags return true for this type, enableOneFile here and setOneFile below.
     */
    public boolean enableOneFile( ) {

        return true;
    }

    public boolean setOneFile( ) {

        return true;
    }

    public boolean disablePeriodSelect( ) {

        return false;
    }

    /**
     * No dialog is built; the method returns null.
     */
    public JDialog check( final JFrame parent, final Report report ) {

        return null;
    }
}
