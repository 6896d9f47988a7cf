/*
 * Detects on/off changes of channels and records them as monitoring events. check walks every
 * monitoring object and takes a starting state from the channel's last stored event. It then reads
 * the channel's time values since the object's last check and writes CHANNEL_ON or CHANNEL_OFF
 * whenever the integer value changes. After each object it advances and stores the last-check
 * time, so the next run sees only newer samples. The lastEvent field is shared by check,
 * getLastEvent and checkSetOK.
 */
package frontoffice.Database.Monitoring.ChannelState;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Util.TimeValue;

import java.util.ArrayList;
import java.util.Iterator;

public class MonitorChannelState extends BasicMonitor {
	/**
	 * Overwritten for each channel by getLastEvent and writeEvent, so after check it holds the
	 * result for the last channel processed; read by checkSetOK.
	 */
	MonitoringEvent lastEvent = null;

	public MonitorChannelState(Monitoring monitoring) {
		super(monitoring);
	}

	@Override
	public void check() {
		try {
			Channel channel = null;
			ArrayList<MonitoringObject> list = monitoring.monitoringObjects();
			setMax(list.size());
			long till = System.currentTimeMillis();
			lastEvent = null;
			int count = 0;
			ArrayList<TimeValue> dataList = null;
			// Exceptions are caught outside this loop, so a failure on one object ends the pass
			// for all remaining objects.
			for (MonitoringObject monitoringObject : list) {
				count++;
				monitorProgress(count);
				channel = monitoringObject.getChannel();
				checkLast(monitoringObject);
				lastEvent = null;
				// Each channel starts from its own state and value.
				int lastState = 0;
				int lastValue = -1234;
				// State 1 means on and -1 means off. It stays 0 when no earlier event exists. Any
				// stored event other than CHANNEL_ON counts as off.
				lastEvent = this.getLastEvent(channel);
				if (lastEvent != null) {
					if (lastEvent.getType() == MonitoringEvent.EVENT_CHANNEL_ON) {
						lastState = 1;
					} else {
						lastState = -1;
					}
				}

				TimeValue t = null;
				dataList = channel.timeValues(
						monitoringObject.getLastCheck(), till);
				Iterator<TimeValue> itT = dataList.iterator();
				if (itT.hasNext()) {
					t = itT.next();
					lastValue = (int) t.getValue();
					// Without an earlier event, the first sample sets the state: above zero is on,
					// otherwise off. No event is written for this first sample.
					if (lastState == 0) {
						if (lastValue > 0) {
							lastState = 1;
						} else {
							lastState = -1;
						}
					}
				}
				while (itT.hasNext()) {
					t = itT.next();
					// Any change of the integer value flips the state, not only a change of sign.
					// For example, starting on with values 0, 5, 5, 0 writes OFF at the 5 and ON
					// at the final 0.
					if ((int) t.getValue() != lastValue) {
						lastState = lastState * -1;
						if (lastState == 1) {
							lastEvent = this.writeEvent("CHANNEL_ON",
									MonitoringEvent.EVENT_CHANNEL_ON,
									monitoringObject, channel, t);
						} else {
							lastEvent = this.writeEvent("CHANNEL_OFF",
									MonitoringEvent.EVENT_CHANNEL_OFF,
									monitoringObject, channel, t);
						}
					}
					lastValue = (int) t.getValue();
				}
				// The last-check time moves only when samples arrived, so an empty range is read
				// again on the next run.
				if (dataList.size() > 0) {
					monitoringObject.setLastCheck(dataList.get(
							dataList.size() - 1).getTime());
					monitoringObject.store();
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * True when the latest event exists and is not CHANNEL_OK.
	 */
	public boolean checkSetOK() {
		boolean ret = false;
		if (lastEvent != null)
			if (lastEvent.getType() != MonitoringEvent.EVENT_CHANNEL_OK)
				ret = true;
		return ret;
	}

	public MonitoringEvent getLastEvent(Channel channel) throws Exception {
		lastEvent = MonitoringEvent.getLast(channel,
				8, 9);
		return lastEvent;
	}

	public boolean isMyEvent(MonitoringEvent event) {
		boolean ret = false;
		if (event.getType() == MonitoringEvent.EVENT_CHANNEL_ON
				|| event.getType() == MonitoringEvent.EVENT_CHANNEL_OFF
				|| event.getType() == MonitoringEvent.EVENT_CHANNEL_OK)
			ret = true;
		return ret;
	}
}
