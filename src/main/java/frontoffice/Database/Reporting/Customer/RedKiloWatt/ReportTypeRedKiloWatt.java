/*
 * Describes this report type to the reporting framework with fixed type, panel and job numbers and
 * a display name, and enables Excel as the only output format. executeReport checks the report's
 * directory, then runs a new ReportRedKiloWatt with the listener attached and returns it.
 * printReport builds another instance and prints it to the writer, printing and swallowing any
 * exception.
 */
package frontoffice.Database.Reporting.Customer.RedKiloWatt;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeRedKiloWatt extends ReportType {
  private static final long serialVersionUID = -4012292183636203005L;

  public ReportTypeRedKiloWatt(DBFactory factory) throws Exception {
    super(factory);
  }

  public int getType() {
    return 54;
  }

  public int getSelectPanelType() {
    return 10;
  }

  public int getParaPanelType() {
    return 25;    
  }

  public String getName() {
    return "Nordlicht-Objekte";
  }
  
  public String getDemoName() {
    return null;
  }
  
  public int getDefaultJobType() {
    return 5;
  }

  public BasicReport executeReport(ReportListener listener,Report report) throws Exception {
    ReportRedKiloWatt r=null;
		// Runs first, so a failure here propagates before any report is built.
		checkDir(report);
		r=new ReportRedKiloWatt(report);
		r.setReportListener(listener);
		r.execute();
    return r;
	}
  
	public void printReport(ReportListener listener,Report report,Writer writer) {
		try {
			ReportRedKiloWatt r=new ReportRedKiloWatt(report);
			r.setReportListener(listener);
			r.print(writer);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

  
  public boolean canHTML() {
    return false;
  }

  public boolean canCSV() {
    return false;
  }
  
  public boolean canEXCEL() {
    return true;
  }
  
  public boolean canPDF() {
    return false;
  }

  public boolean canRTF() {
    return false;
  }

  public boolean enableOneFile() {
    return false;
  }
  
  public boolean setOneFile() {
    return false;
  }
    
  public boolean disablePeriodSelect() {
    return false;
  }

  /**
   * This type offers no check dialog, so null is returned.
   */
  public JDialog check(JFrame frame,Report report) {
    return null;
  }

	@Override
	public JTable getJTable(ReportListener listener, Report report) {
    JTable ret=null;
    Thread.dumpStack();
    return ret;
	}
}
