/*
 * Flags readings of each monitored channel that fall below one shared floor, the monitoring
 * parameter MIN_CHANNEL_SENSOR. A sensor-min event is written when a channel enters that state,
 * and a sensor-OK event when it leaves it. The scan walks time parts from each object's last check
 * until now. lastEvent carries the state from reading to reading, and the last check is advanced
 * and stored after each part that has data. Separately, any negative corrected value is rewritten
 * as zero and stored.
 */
package frontoffice.Database.Monitoring.Channel;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelDataSet;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.Monitoring.TimePart;

import java.util.ArrayList;

public class MonitorSensorChannel extends BasicMonitor{
	MonitoringEvent lastEvent=null;
	
	public MonitorSensorChannel(Monitoring monitoring) {
		super(monitoring);
	}
	
	public void check() {
		try {
			Channel channel=null;
			ArrayList<MonitoringObject>list=monitoring.monitoringObjects();
			setMax(list.size());
			lastEvent=null;
			
			// A single threshold applies to every channel, read once per run.
			double min = monitoring.getParaDouble("MIN_CHANNEL_SENSOR");

			int count=0;
			ArrayList<ChannelDataSet>dataList=null;
			for (MonitoringObject monitoringObject:list) {
				count++;
				monitorProgress(count);

				channel=monitoringObject.getChannel();
				checkLast(monitoringObject);
				
				lastEvent=null;
				// The stored latest event sets the starting state before any reading is compared.
				lastEvent=getLastEvent(channel);
				
				ArrayList<TimePart>partList=monitoring.timeParts(monitoringObject.getLastCheck(),System.currentTimeMillis());
				for (TimePart p:partList) {
					dataList = channel.channelDataSets(p.getFrom(), p.getTill());
					for (ChannelDataSet t:dataList) {
						// The comparison uses getValue, while the event records getCorrectedValue.
						if (t.getValue()<min) {
							if (checkIsNotLastEvent(lastEvent,MonitoringEvent.EVENT_CHANNEL_SENSOR_MIN)) {
								lastEvent=writeEvent("CHANNEL_SENSOR_MIN", MonitoringEvent.EVENT_CHANNEL_SENSOR_MIN, monitoringObject, channel, t.getTimeStamp(), t.getCorrectedValue());
							}
						}
						else {
							// An OK event is written only when the previous event exists and is
							// not sensor-OK.
							if (checkSetOK()) {
								lastEvent=writeEvent("OK_CHANNEL", MonitoringEvent.EVENT_CHANNEL_SENSOR_OK, monitoringObject, channel, t.getTimeStamp(), t.getCorrectedValue());
							}
						}
						// negative values are reset to zero
						if (t.getCorrectedValue()<0) {
							t.getChannelData().setCorrectedValue(0.0);
							t.getChannelData().setCorrectedType(2);
							t.getChannelData().store();
						}
				
					}
					if (dataList.size()>0) {
						// Moving the last check to the final data set's timestamp makes the next
						// run start from there.
						monitoringObject.setLastCheck(dataList.get(dataList.size()-1).getTimeStamp());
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
	 * True only when a previous event exists and it is not sensor-OK.
	 */
	public boolean checkSetOK () {
		boolean ret=false;
		if (lastEvent!=null && lastEvent.getType()!=MonitoringEvent.EVENT_CHANNEL_SENSOR_OK) {
			ret=true;
		}
		return ret;
	}

	public MonitoringEvent getLastEvent(Channel channel) throws Exception {
		// Also stores the result in the lastEvent field, besides returning it.
		lastEvent=MonitoringEvent.getLast(channel,20,22);
		return lastEvent;
	}

	public boolean isMyEvent(MonitoringEvent event) {
		boolean ret=false;
		if (event.getType()==MonitoringEvent.EVENT_CHANNEL_SENSOR_MIN ||event.getType()==MonitoringEvent.EVENT_CHANNEL_SENSOR_OK) {
			ret=true;
		}
		return ret;
	}
}
