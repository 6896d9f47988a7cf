/*
 * Describes the data-volume report type to the reporting framework: fixed type and panel codes,
 * display name, default job timing and supported output formats. It creates ReportDataStat
 * instances to execute or print a report.
 */
package frontoffice.Database.Reporting.DataStat;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeDataStat extends ReportType {

  private static final long serialVersionUID = -8036186719909976982L;
	
  public ReportTypeDataStat(DBFactory factory) throws Exception {
    super(factory);
  }

	public int getType() {
		return 71;
	}

	public int getSelectPanelType() {
		return 19;
	}

	public int getParaPanelType() {
		return 0;
	}

  public int getDefaultJobType() {
    return 3;
  }

  public int getDefaultJobStartHour() {
    return 0;
  }

  public int getDefaultJobStartMinute() {
    return 0;
  }

	public String getName() {
		return "Datenmenge";
	}

	public String getDemoName() {
		return "DemoDataStat";
	}

  /**
   * Prepares the report directory, builds a ReportDataStat, attaches the listener so progress
   * reaches it, and runs it synchronously. The constructor calls checkDir again.
   */
  public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
    ReportDataStat r = null;
    checkDir(report);
    r = new ReportDataStat(report);
    r.setReportListener(listener);
    r.execute();
    return r;
  }

  /**
   * Builds a fresh report for printing through the inherited print; failures are only printed.
   */
  public void printReport(ReportListener listener, Report report, Writer writer)  {
    try {
      ReportDataStat r = new ReportDataStat(report);
      r.setReportListener(listener);
      r.print(writer);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Offers no table view: prints the current call stack and returns null.
   */
  public JTable getJTable(ReportListener listener, Report report) {
    JTable ret = null;
    Thread.dumpStack();
    return ret;
  }

  /**
   * HTML, CSV and Excel are offered, matching the three writers in ReportDataStat; PDF and RTF are
   * not.
   */
  public boolean canHTML() {
    return true;
  }

  public boolean canCSV() {
    return true;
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
    return true;
  }

  /**
   * Period choice is turned off; generateTables counts over each device's own timestamp range and
   * uses the report times only for the displayed from/till.
   */
  public boolean disablePeriodSelect() {
    return true;
  }

  public JDialog check(JFrame parent, Report report) {
    return null;
  }

}
