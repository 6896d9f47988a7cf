/*
 * Registers the clearing-point cost list report with the report framework, supplying its type and
 * panel ids, display names and output formats. executeReport and printReport create
 * ReportClearingList instances to run or print it. Because ReportClearingList builds its tables in
 * its constructor, both methods run the full data query at construction. check applies the same
 * source and contract tests as the table report, using contracts at the report start time. The
 * list itself, however, prices sources with the contract valid at the end time.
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

public class ReportTypeClearingList
	extends ReportType implements Serializable
{

	private static final long serialVersionUID = -667135198388955621L;

	public ReportTypeClearingList(DBFactory factory) throws Exception
	{
		super(factory);
	}

	@Override
	public int getType()
	{
		// Type id distinct from the 30 of ReportTypeClearing.
		return 44;
	}

	@Override
	public int getSelectPanelType()
	{
		return 4;
	}

	@Override
	public int getParaPanelType()
	{
		// The parameter panel id is 0, unlike the table report's 26, and ReportClearingList reads
		// no report parameters.
		return 0;
	}

	@Override
	public String getName()
	{
		return "Kostenstelle Liste";
	}

	@Override
	public String getDemoName()
	{
		return "DemoKostenstelleListe";
	}

	@Override
	public BasicReport executeReport(ReportListener listener, Report report) throws
		Exception
	{
		ReportClearingList r = null;
		// The folder is checked here and again in the ReportClearingList constructor. Unlike
		// ReportClearing, that constructor does not throw when the folder is missing.
		checkDir(report);
		r = new ReportClearingList(report);
		r.setReportListener(listener);
		r.execute();
		return r;
	}

	@Override
	public void printReport(ReportListener listener, Report report, Writer writer)
	{
		try
		{
			// Creating the report already queries all data and builds the tables, and any error is
			// only printed.
			ReportClearingList r = new ReportClearingList(report);
			r.setReportListener(listener);
			r.print(writer);
		}
		catch (Exception ex)
		{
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
	public boolean canHTML()
	{
		return true;
	}

	@Override
	public boolean canCSV()
	{
		return true;
	}

	@Override
	public boolean canEXCEL()
	{
		return true;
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

	@Override
	public boolean enableOneFile()
	{
		return true;
	}

	/**
	 * One-file output is allowed but off by default.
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
		ArrayList<ErrorObject> objectList = new ArrayList<ErrorObject> ();
		ErrorObject errorObject = null;
		ClearingPoint clearingPoint = null;
		JDialog dialog = null;
		try
		{
			// Only ClearingPoint objects are tested here, although the list report casts every
			// selected object.
			for (DBObject o : report.userObjects())
			{
				if (o instanceof ClearingPoint)
				{
					clearingPoint = (ClearingPoint) o;
					if (clearingPoint.cpDataSources().size() == 0)
					{
						errorObject = new ErrorObject(clearingPoint, "Keine Quellen");
						objectList.add(errorObject);
					}
					else
					{
						for (CPDataSource s : clearingPoint.cpDataSources())
						{
							// The measuring position is checked first, then the channel, and
							// sources with neither pass without a finding.
							if (s.getMeasurePos() != null)
							{
								if (s.getMeasurePos().mpContractRels(report.getFromTime()).
									size() == 0)
								{
									errorObject = new ErrorObject(clearingPoint,
										"Kein Vertrag f\u00fcr " + s.getName());
									objectList.add(errorObject);
								}

							}
							else if (s.getChannel() != null)
							{
								if (s.getChannel().channelContractRels(report.getFromTime()).size() == 0)
								{
									errorObject = new ErrorObject(clearingPoint,
										"Kein Vertrag f\u00fcr " + s.getName());
									objectList.add(errorObject);
								}
							}
						}
					}
				}
			}

			// Null is returned when no errors are found or when the check throws.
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
