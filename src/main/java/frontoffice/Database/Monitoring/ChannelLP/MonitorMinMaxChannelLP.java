/*
 * Checks each monitoring object's channel values against an average load profile and writes MIN,
 * MAX or OK events. For each object, check averages the weekValues around the unchecked interval.
 * It turns the LP_MIN and LP_MAX percentages of that average into tolerances. Each new channel
 * value is then compared with the profile value at the same timestamp, widened by those
 * tolerances. The lastEvent field is seeded per channel from getLastEvent and replaced by each
 * written event, and through checkSetOK it decides when an OK event is due; lastCheck is stored
 * after each object so the next run starts where this one ended.
 */
package frontoffice.Database.Monitoring.ChannelLP;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Util.TimeValue;

import java.util.ArrayList;
import java.util.HashMap;

public class MonitorMinMaxChannelLP  extends BasicMonitor   {    
	/**
	 * Latest event of this monitor for the channel being checked; cleared per object, loaded from
	 * the stored history, then replaced by every event written.
	 */
	MonitoringEvent lastEvent = null;
	public MonitorMinMaxChannelLP(Monitoring monitoring){
		super(monitoring);		
	}
	
	public void check(){			
		MonitoringObject monitoringObject;
		try{						
			Channel channel=null;			
			ArrayList<TimeValue> tvList = null;		
			long till = System.currentTimeMillis();
			lastEvent = null;				
			HashMap<Long, TimeValue> map = new HashMap<Long, TimeValue>();			
			double avg = 0;
			double minPercent = monitoring.getParaDouble("LP_MIN");
			double maxPercent = monitoring.getParaDouble("LP_MAX");
			double max = 0;
			double min = 0;			
			// Progress counts one step per monitoring object, from 1 to the number of objects.
			setMax(monitoring.monitoringObjects().size());
			int countP =0;
			
			ArrayList<TimeValue> dataList = null;
			for (MonitoringObject m: monitoring.monitoringObjects()){			
				countP++;
				monitorProgress(countP);
				monitoringObject = m;
				channel = monitoringObject.getChannel();
				checkLast(monitoringObject);
				lastEvent = null;
							
				if (channel != null){					
					lastEvent = getLastEvent(channel);							
					// Daten Zeitpunkte im LP suchen				
					avg = 0;
					int  count = 0;
					// The profile window reaches 10000000 ms before lastCheck and past now, so
					// profile points at the edges of the checked interval are included.
					tvList = monitoringObject.weekValues(monitoringObject.getLastCheck()-10000000, till+10000000);
					map.clear();
					// aktuelle Mittelwerte erzeugen
					for (TimeValue tv: tvList){			
						avg+=tv.getValue();
						count++;		
						map.put(tv.getTime(), tv);
					}
					if (count > 0){
						// Absolute value of the mean; with a mean of 200 and LP_MIN 10, min
						// becomes 20.
						avg = Math.abs(avg/count);						
						min = avg * minPercent/100;
						max = avg * maxPercent/100;
					}
					double minValue=0;		
					double maxValue=0;
					
					TimeValue tc = null;					
					dataList = channel.timeValues(monitoringObject.getLastCheck(),till);							
					for (TimeValue t:dataList){												
						// Only values with a profile point at exactly the same timestamp are
						// checked; with an empty profile every value is skipped.
						tc = map.get(t.getTime());
						if (tc == null) {
							continue;
						}						

						// Band around the profile point: with profile 150, min 20 and max 30,
						// corrected values below 130 or above 180 raise an event.
						minValue=tc.getValue()-min;		
						maxValue=tc.getValue()+max;
						if (t.getCorrectedValue() < minValue){													
							if (!checkIsNotLastEvent(lastEvent,MonitoringEvent.EVENT_CHANNEL_LP_MINVALUE)) {
								continue;
							}
							lastEvent = writeEvent("MIN_CHANNEL_LP",MonitoringEvent.EVENT_CHANNEL_LP_MINVALUE,monitoringObject,channel,t);
							// After the first MIN or MAX event the remaining values are not
							// scanned, yet lastCheck below still moves to the last fetched value.
							break;
						}
						if (t.getCorrectedValue() > maxValue){							
							if (!checkIsNotLastEvent(lastEvent,MonitoringEvent.EVENT_CHANNEL_LP_MAXVALUE)) {
								continue;
							}						
							lastEvent = writeEvent("MAX_CHANNEL_LP",MonitoringEvent.EVENT_CHANNEL_LP_MAXVALUE,monitoringObject,channel,t);
							break;
						}
						// Zurückgesetzt
						if (checkSetOK()){
							lastEvent = writeEvent("OK_CHANNEL_LP",MonitoringEvent.EVENT_CHANNEL_LP_OK,monitoringObject,channel,t);
						}
						
					}
					// With no data, lastCheck stays unchanged and the same interval is read again
					// next run.
					if (dataList.size() > 0){
						monitoringObject.setLastCheck(dataList.get(dataList.size()-1).getTime());
						monitoringObject.store();
					}
				}
			}
		}catch(Exception ex ){
			// Any exception ends the run for all remaining objects after printing the trace.
			ex.printStackTrace();
			p("Check Error:"+ex.getMessage());
		}
	}
	
	/**
	 * True only when a previous event exists and is not OK, so the first in-band value after a MIN
	 * or MAX event writes one OK event, after which this stays false until the next deviation.
	 */
	public boolean checkSetOK(){
		boolean ret = false;
		if (lastEvent != null){
			if (lastEvent.getType() != MonitoringEvent.EVENT_CHANNEL_LP_OK){
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Loads the channel's latest stored event for the listed type codes and keeps it in lastEvent
	 * as well as returning it.
	 */
	public MonitoringEvent getLastEvent(Channel channel) throws Exception{
		lastEvent = MonitoringEvent.getLast(channel,14,13,15);
		return lastEvent;
	}
	
	/**
	 * Accepts the LP min, max and OK event types; every other type is rejected.
	 */
	public boolean isMyEvent(MonitoringEvent event){
		boolean ret = false;
		if (event.getType() == MonitoringEvent.EVENT_CHANNEL_LP_MAXVALUE || event.getType() == MonitoringEvent.EVENT_CHANNEL_LP_MINVALUE || event.getType() == MonitoringEvent.EVENT_CHANNEL_LP_OK){
			ret = true;
		}
		return ret;
	}
}
