/*
 * Registers the design report type with the framework: fixed type and panel codes, name, PDF and
 * RTF as the offered formats, and execution or printing through ReportDesign.
 */
package frontoffice.Database.Reporting.Design;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeDesign extends ReportType {

  private static final long serialVersionUID = 6289461758349648616L;

  public ReportTypeDesign(DBFactory factory) throws Exception {
    super(factory);
  }

  public int getType() {
    return 49;
  }

  public int getSelectPanelType() {
    return 2;
  }

  public int getParaPanelType() {
    return 17;
  }

  public String getName() {
		return "Design";
	}

	public String getDemoName() {
		return "DemoDesign";
	}

  /**
   * Prepares the directory, builds a ReportDesign with the listener attached and runs it
   * synchronously.
   */
  public BasicReport executeReport(ReportListener listener, Report report) throws Exception {
    ReportDesign r = null;
    checkDir(report);
    r = new ReportDesign(report);
    r.setReportListener(listener);
    r.execute();
    return r;
  }

  public void printReport(ReportListener listener, Report report, Writer writer)  {
    try {
      ReportDesign r = new ReportDesign(report);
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

  public boolean canHTML() {
    return false;
	}

  public boolean canCSV() {
		return false;
	}

  public boolean canEXCEL() {
    return false;
  }

  /**
   * PDF and RTF are offered, while ReportDesign.execute writes PDF files in either case.
   */
  public boolean canPDF() {
		return true;
	}

  public boolean canRTF() {
    return true;
  }

  public boolean enableOneFile() {
    return false;
  }

  public boolean setOneFile() {
    return false;
  }

  /**
   * Period selection stays enabled; the report's from/till times and time type drive the rendered
   * range.
   */
  public boolean disablePeriodSelect() {
    return false;
  }

  public JDialog check(JFrame parent, Report report) {
    return null;
  }
}
