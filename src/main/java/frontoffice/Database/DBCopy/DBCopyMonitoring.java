/*
 * Copies a chosen set of monitoring records from the source database to the target as a worker
 * thread run by DBCopyMain. run calls copyMonitoring, which empties the target's monitoring list
 * and keeps only source records whose name is in toCopyList. For each kept record it stores a
 * copy, then copies that record's objects, events, LPs and time ranges through the target factory.
 * The inherited active flag is checked before each record and each child step, so clearing it
 * stops the copy early. isValid is set only when copyMonitoring returns without throwing.
 */
package frontoffice.Database.DBCopy;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringLP;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.Monitoring.TimeRange;

import java.util.ArrayList;

public class DBCopyMonitoring extends MyThread
{
	DBFactory sourceFactory=null;
	DBFactory targetFactory=null;
	DBCopyMain dbCopyMain=null;

	public DBCopyMonitoring(DBCopyMain dbCopyMain, DBFactory sourceFactory, DBFactory targetFactory)
	{
		this.dbCopyMain=dbCopyMain; this.sourceFactory=sourceFactory; this.targetFactory=targetFactory;
	}

	public void write(String text)
	{
		// Appends CRLF so each message reaches DBCopyMain as its own line, tagged with this thread
		// as sender.
		dbCopyMain.write(this, text+"\r\n");
	}

	public void run()
	{
		try
		{
			copyMonitoring();
			// Also reached when copyMonitoring returned early because active was cleared; an
			// exception leaves isValid unchanged and is only printed.
			isValid=true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Whitelist used by filter: a source record is kept only if its getName equals one of these
	 * strings exactly, case and spacing included.
	 */
	public ArrayList<String> toCopyList()
	{
		ArrayList<String> list=new ArrayList<String>();

		// TODO: Hier alls jene Monitoring Namen anhängen, welche übertragen werden sollen
		list.add("Brake");

		return(list);
	}

	public DBObjectList<Monitoring> filter(DBObjectList<Monitoring> orgList)
	{
		DBObjectList<Monitoring> list=new DBObjectList<Monitoring>();
		ArrayList<String> l=toCopyList();
		
		// Source order is kept; an empty whitelist yields an empty list, so nothing is copied.
		for (Monitoring d:orgList)
		  if (l.contains(d.getName()))
		  	list.add(d);
		
		return(list);
	}

	public void copyMonitoring() throws Exception
	{
		write("copyMonitoring");
		Monitoring t=null;
		DBObjectList<Monitoring> list=Monitoring.getAll(targetFactory);

		// Der Table darf nichts mehr drinnen haben
		list.removeAll();

		// The target rows were cleared just above, so the target ends up holding only the
		// whitelisted records rather than a merge.
		DBObjectList<Monitoring> sourceList=filter(Monitoring.getAll(sourceFactory));

		for (Monitoring s:sourceList)
		{
			if (!active) break;
			t=s.copy(targetFactory);
			t.store();

			// The parent is stored before its children are copied; each child step rechecks
			// active, so a stop skips the remaining child kinds of this record.
			if (active) copyMonitoringObject(s, t);
			if (active) copyMonitoringEvent(s, t);
			if (active) copyMonitoringLP(s, t);
			if (active) copyTimeRange(s, t);
		}

		// Runs even after an early stop, so these tables leave DBCopyMain's list however many
		// records were copied.
		dbCopyMain.removeFromTableList(Monitoring.mainTable);
		dbCopyMain.removeFromTableList(MonitoringObject.mainTable);
		dbCopyMain.removeFromTableList(MonitoringEvent.mainTable);
		dbCopyMain.removeFromTableList(MonitoringLP.mainTable);
		dbCopyMain.removeFromTableList(TimeRange.mainTable);
	}

	public void copyMonitoringObject(Monitoring sourceMonitoring, Monitoring targetMonitoring) throws Exception
	{
		write("copyMonitoringObject");
		MonitoringObject t=null;
	
		// Each child is copied with targetFactory and stored on its own; the loop ends once active
		// is cleared.
		for (MonitoringObject s:sourceMonitoring.monitoringObjects())
		{
			if (!active) break;
			t=s.copy(targetFactory);
			t.store();
		}
	}

	public void copyMonitoringEvent(Monitoring sourceMonitoring, Monitoring targetMonitoring) throws Exception
	{
		write("copyMonitoringEvent");
		MonitoringEvent t=null;
	
		for (MonitoringEvent s:sourceMonitoring.monitoringEvents())
		{
			if (!active) break;
			t=s.copy(targetFactory);
			t.store();
		}
	}

	public void copyMonitoringLP(Monitoring sourceMonitoring, Monitoring targetMonitoring) throws Exception
	{
		write("copyMonitoringLP");
		MonitoringLP t=null;
	
		for (MonitoringLP s:sourceMonitoring.monitoringLPs())
		{
			if (!active) break;
			t=s.copy(targetFactory);
			t.store();
		}
	}

	public void copyTimeRange(Monitoring sourceMonitoring, Monitoring targetMonitoring) throws Exception
	{
		write("copyTimeRange");
		TimeRange t=null;
	
		for (TimeRange s:sourceMonitoring.timeRanges())
		{
			if (!active) break;
			t=s.copy(targetFactory);
			t.store();
		}
	}

	public boolean isValid()
	{
		// False until run completes copyMonitoring without an exception, unless setValid changes
		// it.
		return(isValid);
	}
	
	public void setValid(boolean isValid)
	{
		this.isValid=isValid;
	}
}
