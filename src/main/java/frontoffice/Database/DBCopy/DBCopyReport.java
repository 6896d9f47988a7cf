/*
 * Worker thread that replaces the target's reports with the source reports named in toCopyList.
 * copyReport deletes all target reports, then for each matching source report stores a copy and
 * copies its report objects and report media through the target factory. The inherited active flag
 * is checked between records and steps so the copy can stop early. Afterwards the report and
 * report-object tables are removed from DBCopyMain's table list, and run sets isValid only when no
 * exception was thrown.
 */
package frontoffice.Database.DBCopy;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportMedium;
import frontoffice.Database.Reporting.ReportObject;

import java.util.ArrayList;

public class DBCopyReport extends MyThread
{
	DBFactory sourceFactory=null;
	DBFactory targetFactory=null;
	DBCopyMain dbCopyMain=null;

	public DBCopyReport(DBCopyMain dbCopyMain, DBFactory sourceFactory, DBFactory targetFactory)
	{
		super("DBCopyReport"); this.dbCopyMain=dbCopyMain; this.sourceFactory=sourceFactory; this.targetFactory=targetFactory;
	}

	public void write(String text)
	{
		dbCopyMain.write(this, text+"\r\n");
	}

	public void run()
	{
		try
		{
			copyReport();
			isValid=true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Three report names; filter matches them by exact string equality.
	 */
	public ArrayList<String> toCopyList()
	{
		ArrayList<String> list=new ArrayList<String>();
		
		list.add("TestFamilaBrake");
		list.add("Brake ohne Email");
		list.add("BrakeTest");
		
		return(list);
	}

	public DBObjectList<Report> filter(DBObjectList<Report> orgList)
	{
		DBObjectList<Report> list=new DBObjectList<Report>();
		ArrayList<String> l=toCopyList();
		
		for (Report d:orgList)
		  if (l.contains(d.getName()))
		  	list.add(d);
		
		return(list);
	}

	public void copyReport() throws Exception
	{
		write("copyReport");
		Report t=null;
		DBObjectList<Report> list=Report.getAll(targetFactory);

		// Der Table darf nichts mehr drinnen haben
		list.removeAll();

		// All target reports were removed just above, so this copy replaces rather than merges.
		DBObjectList<Report> sourceList=filter(Report.getAll(sourceFactory));

		for (Report s:sourceList)
		{
			if (!active) break;
			t=s.copy(targetFactory);
			t.store();

			// Objects first, then media; each is skipped if active was cleared after the parent
			// report was stored.
			if (active) copyReportObject(s, t);
			if (active) copyReportMedium(s, t);
		}

		// Runs even after an early stop, so these tables leave the list however many reports were
		// copied.
		dbCopyMain.removeFromTableList(Report.mainTable);
		dbCopyMain.removeFromTableList(ReportObject.mainTable);
	}

	public void copyReportObject(Report sourceReport, Report targetReport) throws Exception
	{
		write("copyReportObject");
		ReportObject t=null;

		// Each report object is copied with targetFactory and stored on its own until active is
		// cleared.
		for (ReportObject s:sourceReport.reportObjects())
		{
			if (!active) break;
			t=s.copy(targetFactory);
			t.store();
		}
	}

	public void copyReportMedium(Report sourceReport, Report targetReport) throws Exception
	{
		write("copyReportMedium");
		ReportMedium t=null;
	
		for (ReportMedium s:sourceReport.reportMediums())
		{
			if (!active) break;
			t=s.copy(targetFactory);
			t.store();
		}
	}
}
