/*
 * Registers the export as a report type and creates ReportJTICSV objects for it. executeReport
 * builds the report, attaches the listener and runs execute at once, then returns the object.
 * printReport instead writes through the print method of BasicReport to a writer that the caller
 * supplies. The capability methods allow CSV only, and getJTable provides no table view.
 */
package frontoffice.Database.Reporting.Customer.JTI;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeJTICSV extends ReportType {

  private static final long serialVersionUID = -4012292183636203005L;


  public ReportTypeJTICSV(DBFactory factory) throws Exception {
    super(factory);
  }

  public int getType() { return 25; }
  public int getSelectPanelType() {return 10; }
  public int getParaPanelType() {return 0; }

  public String getName() {
    return "THI-Export";
  }

  public String getDemoName() {
    return null;
  }
  
	public BasicReport executeReport(ReportListener listener,Report report) throws Exception {
	  BasicReport r = null;
	  // The ReportJTICSV constructor runs checkDir again on the same report.
	  checkDir(report);
    
		r = new ReportJTICSV(report);
        r.setReportListener(listener);
        ((ReportJTICSV)r).execute();
	    return r;
	}

	public void printReport(ReportListener listener, Report report, Writer writer)
	{
		
		
		try
		{
			ReportJTICSV r = new ReportJTICSV(report);
      r.setReportListener(listener);
      // Construction errors and print errors are only printed here, so callers get no exception.
      r.print(writer);
			
		}
		catch (Exception ex)
		{ex.printStackTrace(); }
		
	}
  
  public JTable getJTable(ReportListener listener,Report report)
  {
    JTable ret = null;
	  
    // A null table is returned, and the dumped stack shows who asked for one.
    Thread.dumpStack();
	  
    return ret;
  }

  public boolean canHTML()
  {
    return false;
  }

  public boolean canCSV()
  {
    return true;
  }

  public boolean canEXCEL()
  {
    return false;
  }

  public boolean canPDF()
  {
    return false;
  }

  public boolean canRTF()
  {
    return false;
  }
  
  public boolean enableOneFile() { return false; }
  public boolean setOneFile() { return false; }
  public boolean disablePeriodSelect() { return false; }


	public JDialog check(JFrame frame, Report report)
	{
		// A null dialog means this type has nothing to check before running.
		return null;
	}
  
}
