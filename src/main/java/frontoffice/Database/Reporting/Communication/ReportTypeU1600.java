/*
 * Registers the U1600 report kind with the reporting framework through ReportType. It supplies
 * fixed codes, a display name, format flags and a null demo name, and creates ReportU1600 objects.
 * executeReport checks the report's directory, creates a ReportU1600, attaches the listener,
 * executes it and returns it. printReport creates a separate ReportU1600 and prints it to the
 * Writer without running execute. Each call constructs its own instance, so no report object is
 * shared between runs and prints.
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

public class ReportTypeU1600 extends ReportType {

    private static final long serialVersionUID = -1462747352711212946L;

    /**
     * Forwards the factory to ReportType; any exception from the superclass constructor
     * propagates.
     */
    public ReportTypeU1600( final DBFactory DBFactory )
            throws Exception {

        super( DBFactory );
    }


    /*
     * ###########################################################################
     * abstract methods for report-panel
     * ###########################################################################
     */

    public int getType( ) {

        return 23;
    }

    public int getSelectPanelType( ) {

        return 6;
    }

    public int getParaPanelType( ) {

        return 0;
    }

    public boolean disablePeriodSelect( ) {
        
        return false;
    }

    public String getName( ) {

        return "U1600";
    }

    /**
     * Returns null instead of a demo name.
     */
    public String getDemoName( ) {

        return null;
    }

    public BasicReport executeReport( final ReportListener listener, final Report report )
            throws Exception {

        ReportU1600 r = null;
        // The directory check runs before construction, so a failing checkDir throws before a
        // ReportU1600 exists.
        checkDir( report );
        r = new ReportU1600( report );
        r.setReportListener( listener );
        // The listener is set before execute; exceptions from execute are passed on to the caller.
        r.execute();
        return r;
    }

    public void printReport( final ReportListener listener,
                             final Report report,
                             final Writer writer ) {

        // Exceptions from creating or printing the report are caught and their stack trace
        // printed; the method returns normally either way.
        try {
            final ReportU1600 r = new ReportU1600( report );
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
     * HTML and Excel return true; CSV, PDF and RTF return false for this type.
     */
    public boolean canHTML( ) {

        return true;
    }

    public boolean canCSV( ) {

        return false;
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
     * enableOneFile and setOneFile both return false here.
     */
    public boolean enableOneFile( ) {

        return false;
    }

    public boolean setOneFile( ) {

        return false;
    }

    /**
     * No dialog is built for this type; the method returns null.
     */
    public JDialog check( final JFrame parent, final Report report ) {

        return null;
    }
}
