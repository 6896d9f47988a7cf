/*
 * Checks each monitored object's data source for values outside its min and max limits since the
 * object's last check, and writes MIN, MAX or OK events. check reads every object's time values
 * from its last-check time up to one end time taken at the start of the run, and compares each
 * corrected value with the source's limits. The lastEvent field carries the most recent event for
 * the current source, so repeated violations do not each produce an event. After the values are
 * read, the object's last-check time moves to the time of the final value read and the object is
 * stored. checkSetOK decides whether an in-range value should produce an OK event.
 */
package frontoffice.Database.Monitoring.Structure;

import frontoffice.Database.Debug;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.util.ArrayList;

public class MonitorMinMaxStructure extends BasicMonitor {

	

	/**
	 * Most recent event for the source being checked; it is reset for each object and replaced by
	 * every event written, so whether the next value writes an event depends on
	 * checkIsNotLastEvent and checkSetOK.
	 */
	MonitoringEvent lastEvent = null;

	public MonitorMinMaxStructure(Monitoring monitoring) {
		super(monitoring);
	}

	public void check() {

		try {
			StructureDataSource structureDataSource = null;
			ArrayList<MonitoringObject> list = monitoring.monitoringObjects();
			setMax(list.size());
			// End of the read window, taken once so that every object is read up to the same
			// instant.
			long till = System.currentTimeMillis();
			
			lastEvent = null;
			ArrayList<TimeValue> dataList = null;

			int count = 0;
			Debug.println("xxxxxxxxxxxxxxx MonitorMinMaxStructure xxxxxxxxxxxxxxxxxxxxxxxx");

			for (MonitoringObject monitoringObject : list) {

				count++;
				monitorProgress(count);
				structureDataSource = monitoringObject.getStructureDataSource();
				checkLast(monitoringObject);
				// Cleared after checkLast so the previous object's state does not carry over;
				// dataList is cleared so that an object skipped by the limit test below does not
				// get its last-check time moved using the previous object's values.
				lastEvent = null;
				dataList = null;
                
				Debug.println("structureDataSource:" + structureDataSource.getStructure().getName() + "/" + structureDataSource.getName() + " Min.: " + structureDataSource.getMinValue() + " Max: " + structureDataSource.getMaxValue());
				
				// Limits are scaled by 10000 and truncated, so a source is skipped only when both
				// limits are below 0.0001 in magnitude; for example, min 0.00005 becomes (int)0.5
				// = 0, and together with max 0 the source is not checked.
				if ((int)(structureDataSource.getMinValue()*10000) != 0 || (int)(structureDataSource.getMaxValue()*10000) != 0) {

					// hieraus kommen die Min.- oder Max-Fehlermeldungen. Die
					// letzte Nachricht dient
					// dazu, keine x fachen Meldungen zu erzeugen.
					lastEvent = getLastEvent(structureDataSource, 40, 41, 42);
					
					Debug.println("lastEvent:" + lastEvent);
					
					// Reads from the object's last check up to till; the last-check time is moved
					// forward only after every value has been evaluated.
					dataList = structureDataSource.timeValues(monitoringObject.getLastCheck(), till);
					

					Debug.println("From: " + Toolbox.getTimeString(monitoringObject.getLastCheck()) + " " + Toolbox.getTimeString(till) + " dataList:" + dataList.size());

					for (TimeValue t : dataList) {
						
						// Limits are compared with the corrected value; the raw value is only
						// logged when the two differ.
						if ((t.getValue()) != (t.getCorrectedValue()))
							Debug.p("t.getValue(): " + t.getValue() + " t.getCorrectedValue(): " + t.getCorrectedValue());
						
						// Minimumverletzung prüfen und evtl. Event
						// schreiben
						if (t.getCorrectedValue() < structureDataSource.getMinValue()) {
							
								// A value below the minimum writes a MIN event only when
								// checkIsNotLastEvent accepts lastEvent for that type; the event
								// returned becomes lastEvent.
								if (checkIsNotLastEvent(lastEvent, MonitoringEvent.EVENT_STRUCTUREDATASOURCE_MINVALUE))
									lastEvent = writeEvent("MIN_OBJECT_SOURCE", MonitoringEvent.EVENT_STRUCTUREDATASOURCE_MINVALUE, monitoringObject, structureDataSource, t);
							

						} else
						// Maximumverletzung prüfen und evtl. Event
						// schreiben
						if (t.getCorrectedValue() > structureDataSource.getMaxValue()) {
						// Reached only when the value is not below the minimum, so a single value
						// never produces both a MIN and a MAX event.
						if (checkIsNotLastEvent(lastEvent, MonitoringEvent.EVENT_STRUCTUREDATASOURCE_MAXVALUE))
							lastEvent = writeEvent("MAX_OBJECT_SOURCE", MonitoringEvent.EVENT_STRUCTUREDATASOURCE_MAXVALUE, monitoringObject, structureDataSource, t);
						
						} else
						// Prüfen ob Wert wieder OK ist
						if (checkSetOK(structureDataSource)) {
							// An in-range value writes an OK event only when checkSetOK sees a
							// non-OK lastEvent, for example the first in-range value after a MAX
							// event.
							lastEvent = writeEvent("OK_OBJECT_SOURCE", MonitoringEvent.EVENT_STRUCTUREDATASOURCE_OK, monitoringObject, structureDataSource, t);
						}

					}

				}

				// With no values read, the last-check time stays unchanged, so the next run starts
				// its read window from the same point.
				if (dataList != null && dataList.size() > 0) {
					monitoringObject.setLastCheck(dataList.get(dataList.size() - 1).getTime());
					monitoringObject.store();
				}
			}
		} catch (Exception ex) {
			// Any exception stops the remaining objects of this run; only the monitoring's name
			// and id are logged with the stack trace.
			Debug.pe("Monitoring:" + monitoring.getName() + " " + monitoring.getid());
			ex.printStackTrace();
		}
	}

	

	/**
	 * 
	 * @param object
	 *            StructureDataSource
	 * @return true, wenn das letzte Event kein OK-Event war
	 */
	public boolean checkSetOK(Object object) {
		boolean ret = false;

		// Returns false while no event is known, so a source that was never reported in violation
		// gets no OK event.
		if (lastEvent != null)
			if ((object instanceof StructureDataSource) && lastEvent.getType() != MonitoringEvent.EVENT_STRUCTUREDATASOURCE_OK)
				ret = true;

		return ret;
	}

}
