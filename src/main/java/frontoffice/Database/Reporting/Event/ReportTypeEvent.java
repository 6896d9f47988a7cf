/*
 * Describes the event report type to the reporting framework: fixed type and panel numbers, its
 * display and demo names, supported output formats, and the two entry points that construct a
 * ReportEvent and either execute it into files or print it to a writer.
 */
package frontoffice.Database.Reporting.Event;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeEvent extends ReportType
{

	private static final long serialVersionUID = -1462747352721212946L;

	public ReportTypeEvent(DBFactory factory)throws Exception {
		super(factory);
	}

	public int getType() {return 36;}
	public int getSelectPanelType() {return 7;}
	public int getParaPanelType() {return 0;}
	public String getName() {return "Ereignisse";}
	public String getDemoName() {return "DemoEreignisse";}

	/**
	 * checkDir runs before construction, and the ReportEvent constructor then creates the
	 * directory if it is missing; exceptions from either step reach the caller.
	 */
	public BasicReport executeReport(ReportListener listener, Report report)throws Exception
	{
		ReportEvent r = null;
		checkDir(report);
		r = new ReportEvent(report);
		r.setReportListener(listener);

		r.execute();
		return r;
	}

	public void printReport(ReportListener listener, Report report, Writer writer)
	{
		try {
			ReportEvent r = new ReportEvent(report);
			r.setReportListener(listener);
        	// Errors, including a constructor exception for a directory that could not be created,
        	// are printed and not passed on.
        	r.print(writer);
		}catch(Exception ex){ex.printStackTrace();}
	}
	public JTable getJTable(ReportListener listener, Report report)
	{
		JTable ret = null;
		Thread.dumpStack();

		return ret;
	}
	/**
	 * HTML, CSV and Excel are supported; PDF and RTF are not.
	 */
	public boolean canHTML() {return true;}
	public boolean canCSV() {return true;}
	public boolean canEXCEL() {return true;}
	public boolean canPDF() {return false;}
	public boolean canRTF() {return false;}
	/**
	 * Unlike the error-statistics type, this type leaves the one-file choice enabled and does not
	 * disable the period selection.
	 */
	public boolean enableOneFile(){return true;}
	public boolean setOneFile(){return false;}
	public boolean disablePeriodSelect(){return false;}

	public JDialog check(JFrame frame, Report report){return null;}

}
