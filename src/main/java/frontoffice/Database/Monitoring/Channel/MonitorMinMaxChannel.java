/*
 * Checks new readings of each monitored channel against that channel's own min and max limits and
 * writes an event whenever the state changes. For each monitoring object, check skips channels
 * whose limits are both effectively zero. It then loads the channel's latest limit event and walks
 * the time parts from the object's last check until now. Each corrected value is classed as below
 * min, above max or in range. lastEvent carries the state from one reading to the next, so
 * repeated readings in the same state do not each write an event. Any exception ends the whole run
 * and is printed.
 */
package frontoffice.Database.Monitoring.Channel;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.Monitoring.TimePart;
import frontoffice.Util.TimeValue;

import java.util.ArrayList;

public class MonitorMinMaxChannel extends BasicMonitor{
	/**
	 * The latest event of this monitor's kinds for the channel being processed; it is loaded from
	 * storage, then replaced by each event written.
	 */
	MonitoringEvent lastEvent=null;
	
	public MonitorMinMaxChannel(Monitoring monitoring) {
		super(monitoring);
	}
	public void check() {
		try {
			Channel channel=null;
			ArrayList<MonitoringObject>list=monitoring.monitoringObjects();
			setMax(list.size());
			lastEvent=null;
			int count=0;
			ArrayList<TimeValue>dataList=null;
			long startTime=0;
			for (MonitoringObject monitoringObject:list) {
				count++;
				monitorProgress(count);
				channel=monitoringObject.getChannel();
				checkLast(monitoringObject);
				lastEvent=null;
				// The limits are scaled by 1000 and truncated to int, so any limit whose magnitude
				// is below 0.001 counts as unset; for example, min 0.0004 and max 0 both become 0
				// and the channel is skipped.
				if ((int) (channel.getMinValue()*1000)==0 && (int) (channel.getMaxValue()*1000)==0) {//Grenzwerte stehen nicht gesetzt
					continue;
				}
				// Loaded before scanning, so the first reading is compared with the stored state
				// rather than with nothing.
				lastEvent=getLastEvent(channel);
				
				startTime=monitoringObject.getLastCheck();
			
				ArrayList<TimePart>partList=monitoring.timeParts(startTime,System.currentTimeMillis());
				for (TimePart p:partList) {
					dataList = channel.timeValues(p.getFrom(), p.getTill());
					for (TimeValue t:dataList) {
						// Below-min is tested first; the max test runs only when the value is not
						// below min.
						if (t.getCorrectedValue()<channel.getMinValue()) {
							if (checkIsNotLastEvent(lastEvent,MonitoringEvent.EVENT_CHANNEL_MINVALUE)) {
								lastEvent=writeEvent("MIN_CHANNEL", MonitoringEvent.EVENT_CHANNEL_MINVALUE, monitoringObject, channel, t);
							}
						}
						else if (t.getCorrectedValue()>channel.getMaxValue()) {
							if (checkIsNotLastEvent(lastEvent,MonitoringEvent.EVENT_CHANNEL_MAXVALUE)) {
								lastEvent=writeEvent("MAX_CHANNEL", MonitoringEvent.EVENT_CHANNEL_MAXVALUE, monitoringObject, channel, t);
							}
						}
						else { // ok 
							// An OK event is written only after a stored or just-written non-OK
							// event; with no prior event, in-range readings write nothing.
							if (checkSetOK()) {
								lastEvent=writeEvent("OK_CHANNEL", MonitoringEvent.EVENT_CHANNEL_OK, monitoringObject, channel, t);
							}
						}
					}
					// The last check moves forward after every time part that has data, so a later
					// exception does not repeat parts already handled.
					if (dataList.size()>0) {
						monitoringObject.setLastCheck(dataList.get(dataList.size()-1).getTime());
						monitoringObject.store();
					}
			    }
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			p("Check Error:"+ex.getMessage());
		}
	}


	/**
	 * True only when a previous event exists and it is not an OK event.
	 */
	public boolean checkSetOK () {
		boolean ret=false;
		if (lastEvent!=null && lastEvent.getType()!=MonitoringEvent.EVENT_CHANNEL_OK) {
			ret=true;
		}
		return ret;
	}

	public MonitoringEvent getLastEvent(Channel channel) throws Exception {
		// Also stores the result in the lastEvent field, besides returning it.
		lastEvent=MonitoringEvent.getLast(channel,2,1,3);
		return lastEvent;
	}

	public boolean isMyEvent(MonitoringEvent event) {
		boolean ret=false;
		// Accepts the max, min and OK channel event types.
		if (event.getType()==MonitoringEvent.EVENT_CHANNEL_MAXVALUE ||event.getType()==MonitoringEvent.EVENT_CHANNEL_MINVALUE || event.getType()==MonitoringEvent.EVENT_CHANNEL_OK) {
			ret=true;
		}
		return ret;
	}
}
