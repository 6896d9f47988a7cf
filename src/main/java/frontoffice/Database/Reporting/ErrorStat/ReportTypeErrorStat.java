/*
 * Describes the error-statistics report type to the reporting framework: fixed type and panel
 * numbers, display and demo names, supported output formats, and how to run or print a
 * ReportErrorStat. executeReport and printReport each construct a new ReportErrorStat for the
 * given Report, attach the listener, and then either execute it into files or print it to a
 * writer.
 */
package frontoffice.Database.Reporting.ErrorStat;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeErrorStat extends ReportType
{
	private static final long serialVersionUID = -8036186719909976982L;


	public ReportTypeErrorStat(DBFactory factory)throws Exception {
		super(factory);
	}
	public int getType() {return 57;}
	public int getSelectPanelType() {return 3;}
	public int getParaPanelType() {return 0;}
	public int getDefaultJobType(){return 3;}
	public int getDefaultJobStartHour(){return 0;}
	public int getDefaultJobStartMinute(){return 0;}
	public String getName() {return "Fehlerstatistik";}
	public String getDemoName() {return "DemoErrorStat";}

	/**
	 * Exceptions from checkDir or the ReportErrorStat constructor reach the caller; failures
	 * inside generateTables and executeDir are caught within ReportErrorStat and only printed.
	 */
	public BasicReport executeReport(ReportListener listener, Report report)throws Exception
	{
		ReportErrorStat r = null;
		// The directory is checked here and again in the ReportErrorStat constructor.
		checkDir(report);
		r = new ReportErrorStat(report);
		r.setReportListener(listener);

		r.execute();
		return r;
	}

	public void printReport(ReportListener listener, Report report, Writer writer)
	{
		try {
			ReportErrorStat r = new ReportErrorStat(report);
			r.setReportListener(listener);
        	// Any exception, including a constructor failure from checkDir, is printed and not
        	// passed on.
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
	 * Only HTML, CSV and Excel output are offered; PDF and RTF are reported as unsupported.
	 */
	public boolean canHTML() {return true;}
	public boolean canCSV() {return true;}
	public boolean canEXCEL() {return true;}
	public boolean canPDF() {return false;}
	public boolean canRTF() {return false;}
	public boolean enableOneFile(){return false;}
	public boolean setOneFile(){return true;}
	public boolean disablePeriodSelect(){return true;}

	public JDialog check(JFrame frame, Report report){return null;}


}
