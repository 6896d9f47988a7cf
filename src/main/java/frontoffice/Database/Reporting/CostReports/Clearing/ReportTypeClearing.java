/*
 * Registers the clearing-point time-series report with the report framework, supplying its numeric
 * type and panel ids, display names and supported output formats. executeReport and printReport
 * create a ReportClearing instance to run or print the report. check validates the selected
 * clearing points before a run. It returns an ErrorDialog listing points without data sources or
 * with sources lacking a contract at the report start time, or null when nothing is found.
 */
package frontoffice.Database.Reporting.CostReports.Clearing;

import frontoffice.Database.Clearing.CPDataSource;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.ErrorCheck.ErrorDialog;
import frontoffice.Database.Reporting.ErrorCheck.ErrorObject;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeClearing extends ReportType implements Serializable
 {

	private static final long serialVersionUID = -667135198388955621L;

	public ReportTypeClearing(DBFactory factory) throws Exception
	{
		super(factory);
	}

	
	@Override
	public int getType()
	{
		// Type id distinct from the 44 returned by ReportTypeClearingList.
		return 30;
	}
	@Override
	public int getSelectPanelType()
	{
		return 4;
	}
	
	@Override
	public int getParaPanelType()
	{
		return 26;
	}	
	@Override
	public String getName()
	{
		return "Kostenstelle Tabelle";
	}
	@Override
	public String getDemoName()
	{
		return "DemoKostenstelleTabelle";
	}
	
	@Override
	public BasicReport executeReport(ReportListener listener, Report report)        throws Exception
	{
		ReportClearing r = null;
		// The folder is checked here and again in the ReportClearing constructor, which throws if
		// the folder is still missing.
		checkDir(report);
		r = new ReportClearing(report);
		// The listener is set before execute so that progress reports made during table generation
		// reach it.
		r.setReportListener(listener);
		r.execute();
		return r;
	}

	
	@Override
	public void printReport(ReportListener listener, Report report, Writer writer)
	{
		try
		{
			// Construction failures, such as a missing folder, are only printed, and nothing is
			// written.
			ReportClearing r = new ReportClearing(report);
			r.setReportListener(listener);
			r.print(writer);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public JTable getJTable(ReportListener listener, Report report)
	{
		JTable ret = null;
		// There is no table view: a stack trace is printed and null is returned.
		Thread.dumpStack();
		return ret;
	}

	@Override
	public boolean canHTML(){
		return true;
	}
	
	@Override
	public boolean canCSV(){
		return true;
	}
	
	@Override
	public boolean canEXCEL(){
		return true;
	}
	
	@Override
	public boolean canPDF(){
		return false;
	}
	@Override
	public boolean canRTF(){
		return false;
	}

	@Override
	public boolean enableOneFile()
	{
		return true;
	}

	/**
	 * One-file output can be chosen, since enableOneFile is true, but it is not preselected.
	 */
	@Override
	public boolean setOneFile()
	{
		return false;
	}

	@Override
	public boolean disablePeriodSelect()
	{
		return false;
	}

	@Override
	public JDialog check(JFrame frame, Report report)
	{
		// Collects one ErrorObject per finding. Contracts are looked up at the report start time,
		// the same time generateTables uses.
		ArrayList<ErrorObject> objectList = new ArrayList<ErrorObject>();
		ErrorObject errorObject = null;
		ClearingPoint clearingPoint = null;
		JDialog dialog = null;
		try
		{
			for (DBObject o : report.userObjects())
			{
				// Objects that are not clearing points are skipped.
				if (o instanceof ClearingPoint)
				{
					clearingPoint = (ClearingPoint)o;
					if (clearingPoint.cpDataSources().size() == 0)
					{
						errorObject = new ErrorObject(clearingPoint, "Keine Quellen");
						objectList.add(errorObject);
					}
					else
					{
						for (CPDataSource s : clearingPoint.cpDataSources())
						{
							// A source is checked through its measuring position if it has one,
							// otherwise through its channel. Sources with neither are not
							// reported.
							if (s.getMeasurePos() != null)
							{
								if (s.getMeasurePos().mpContractRels(report.getFromTime()).size() == 0)
								{
									errorObject = new ErrorObject(clearingPoint, "Kein Vertrag f\u00fcr " + s.getName());
									objectList.add(errorObject);
								}
							}
							else if (s.getChannel() != null)
							{
								if (s.getChannel().channelContractRels(report.getFromTime()).size() == 0)
								{
									errorObject = new ErrorObject(clearingPoint, "Kein Vertrag f\u00fcr " + s.getName());
									objectList.add(errorObject);
								}
							}
						}
					}
				}
			}
			
			// A dialog is created only when errors exist. Null means there is nothing to show, and
			// it is also returned when the check itself throws.
			if (objectList.size() > 0)
				dialog = new ErrorDialog(frame, objectList);
			return dialog;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			dialog = null;
		}
		return dialog;
	}
	
}
