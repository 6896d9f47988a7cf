/*
 * Detects negative channel values and writes MINUS or OK events for each monitoring object. For
 * meter-count channels, the negative quantity is the drop between consecutive rounded readings. A
 * detected drop also triggers correctMeterCount, which repairs a single outlier reading and stores
 * it as corrected. Other channels are checked value by value for a sign below zero. The
 * monitoring's time parts since lastCheck are processed in order, lastCheck is stored after each
 * part, and lastEvent decides through checkSetOK when an OK event follows a MINUS event.
 */
package frontoffice.Database.Monitoring.ChannelMinus;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelDataSet;
import frontoffice.Database.Debug;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.Monitoring.TimePart;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.util.ArrayList;

public class MonitorChannelMinus extends BasicMonitor {   
	MonitoringEvent lastEvent = null;
	public MonitorChannelMinus(Monitoring monitoring){
		super(monitoring);		
	}	
	
	public void check(){			
		MonitoringObject monitoringObject;
		try{										
			// The run leaves PARA_ONLY_INCOMING_MAIL set to true on the monitoring.
			if (!(monitoring.getParaBoolean("PARA_ONLY_INCOMING_MAIL"))){			
				monitoring.setPara("PARA_ONLY_INCOMING_MAIL",true);
			}
									
			Channel channel= null;			
			ArrayList<MonitoringObject> list = monitoring.monitoringObjects();
			setMax(list.size());				
			lastEvent = null;
			int	count = 0;						
			ArrayList<TimeValue> dataList = null;
			long startTime = 0;
			for (MonitoringObject m: list){					
				count++;												
				monitorProgress(count);		
 				monitoringObject = m;				
				channel = monitoringObject.getChannel();
				checkLast(monitoringObject);
				lastEvent = null;								
				// Seeds lastEvent from the stored history so this run continues the previous
				// MINUS/OK state.
				lastEvent = getLastEvent(channel);					
						
				startTime = monitoringObject.getLastCheck();			
								
				double value = 0;
				double valueBefore = Double.NaN;
				
				// Time parts span lastCheck to now; each part is fetched and checked separately.
				ArrayList<TimePart> partList = monitoring.timeParts(startTime,System.currentTimeMillis());	
				boolean first = true;
				for (TimePart p: partList){
					// Zählerstände: Differenz aufeinanderfolgender Werte prüfen
					if (channel.getType() == Channel.TYPE_METERCOUNT ){
						dataList = channel.getDevice().channelDataRounded(channel.getChannelNr(),channel.getPeriod(),p.getFrom(),p.getTill());
						// The baseline restarts in every part, so the first reading of a part is
						// never compared with the last reading of the previous part.
						first = true;
						for (TimeValue t: dataList){							
							if (first) {
								valueBefore = t.getCorrectedValue();

								first = false;
							}
							else {
								value = t.getCorrectedValue()-valueBefore;
								
								// A small tolerance keeps rounding noise from counting as a drop;
								// readings 100.0 then 99.5 give -0.5 and raise MINUS.
								if (value < -0.000001) {
									if (checkIsNotLastEvent(lastEvent,MonitoringEvent.EVENT_CHANNEL_MINUS)) {
										// The value is overwritten with the difference before
										// writeEvent, so the event carries the drop rather than
										// the reading.
										t.setValue(value);
										// The stored readings are repaired before the event is
										// written, around this reading's timestamp.
										correctMeterCount(channel,t.getTime());
										lastEvent = writeEvent("MINUS_CHANNEL",MonitoringEvent.EVENT_CHANNEL_MINUS,monitoringObject,channel,t);
									}
								}
								else {
									// Zurückgesetzt
									if (checkSetOK()){
										t.setValue(value);
										lastEvent = writeEvent("OK_CHANNEL",MonitoringEvent.EVENT_CHANNEL_MINUS_OK,monitoringObject,channel,t);
									}
								}
							}
							// The next baseline is the current corrected value even after a drop,
							// so one drop yields one negative difference.
							valueBefore = t.getCorrectedValue();							
						}
					}
					else {
						// Non-meter channels use plain timeValues and test the raw value, not the
						// corrected one.
						dataList = channel.timeValues(p.getFrom(),p.getTill());															
				
						for (TimeValue t: dataList){							
							if (t.getValue() < 0){
								if (!checkIsNotLastEvent(lastEvent,MonitoringEvent.EVENT_CHANNEL_MINUS)) {
									continue;
								}
								lastEvent = writeEvent("MINUS_CHANNEL",MonitoringEvent.EVENT_CHANNEL_MINUS,monitoringObject,channel,t);							
							}
							else {
								// Zurückgesetzt
								if (checkSetOK()){
									lastEvent = writeEvent("OK_CHANNEL",MonitoringEvent.EVENT_CHANNEL_MINUS_OK,monitoringObject,channel,t);
								}						
							}
						}
					}
					// Progress is stored after each part; an empty part keeps the previous
					// lastCheck.
					if (dataList.size() > 0){
						monitoringObject.setLastCheck(dataList.get(dataList.size()-1).getTime());
						monitoringObject.store();
					}
				}				
			}
		}catch(Exception ex ){
			ex.printStackTrace();
			p("Check Error:"+ex.getMessage());
		}
	}
	
	/**
	 * Fetches the readings around errorTime and repairs the first one that breaks an otherwise
	 * rising sequence.
	 */
	public void correctMeterCount(Channel channel, long errorTime){		
		ArrayList<ChannelDataSet> dataList;
		try {	
			boolean log = false;
			// drei Perioden vor und zwei Perioden nach errorTime
			dataList = channel.getDevice().channelDataSets(channel.getChannelNr(),errorTime-3*channel.getPeriod()*1000L,errorTime+2*channel.getPeriod()*1000L);
			// log is fixed to false, so these debug lines only run if it is switched on.
			if (log) Debug.p("Channel "+channel.getDevice().getName()+"/"+channel.getName()+" "+Toolbox.getTimeString(errorTime)+" "+dataList.size());
			if (log) {
				int x=0;
				for (ChannelDataSet c : dataList) {					
					Debug.p(x++ +" "+Toolbox.getTimeString(c.getTimeStamp())+" "+c.getCorrectedValue());
				}
			}
			// At least three readings are needed to form a before, current and after triple.
			if (dataList.size() > 2) {
				int index = 0;
				double v = 0;
				ChannelDataSet before = null;
				ChannelDataSet current = null;
				ChannelDataSet after = null;
				for (ChannelDataSet c : dataList) {
					// Candidates are index 1 through size-3, so the first reading and the last two
					// are never changed.
					if (index > 0 && index < dataList.size()-2) {
						before = dataList.get(index-1);
						current = dataList.get(index);
						after = dataList.get(index+1);
						if (log) {
							Debug.p("before: "+Toolbox.getTimeString(before.getTimeStamp())+" "+before.getCorrectedValue());
							Debug.p("current: "+Toolbox.getTimeString(current.getTimeStamp())+" "+current.getCorrectedValue());
							Debug.p("after: "+Toolbox.getTimeString(after.getTimeStamp())+" "+after.getCorrectedValue());
						}
						// Es ist nur ein Fehlerwert und ansonsten steigend
						if (after.getCorrectedValue() >= before.getCorrectedValue() && 
							after.getCorrectedType()==0  && before.getCorrectedType()==0 &&							
							(current.getCorrectedValue() > after.getCorrectedValue() || current.getCorrectedValue() < before.getCorrectedValue())) {
							// Reached when both neighbours are uncorrected, after is not below
							// before, and current lies outside that range.
							if (log) Debug.p("Channel "+channel.getDevice().getName()+"/"+channel.getName()+" STORE");
							// Replaced by the neighbours' mean, never below before: before 100,
							// current 90 and after 104 give 102.
							v = (after.getCorrectedValue() + before.getCorrectedValue()) / 2.0;
							if (v < before.getCorrectedValue()) v = before.getCorrectedValue();
							current.getChannelData().setCorrectedValue(v);
							// Corrected type 1 marks the reading as repaired, which also keeps it
							// from serving as a neighbour later, since neighbours must have type
							// 0.
							current.getChannelData().setCorrectedType(1);
							current.getChannelData().store();
							// Only the first matching reading is repaired per call.
							return;
						}
					}
					index++;
				}
			}
		}
		catch (Exception e) {
			// Failures are printed and swallowed, so the caller still writes its MINUS event.
			e.printStackTrace();
		}
	}
	
	/**
	 * True only after a non-OK event, so one OK event follows a MINUS event and later non-negative
	 * values write nothing.
	 */
	public boolean checkSetOK(){
		boolean ret = false;
		if (lastEvent != null){
			if (lastEvent.getType() != MonitoringEvent.EVENT_CHANNEL_MINUS_OK){
				ret = true;
			}
		}
		return ret;
	}
	
	public MonitoringEvent getLastEvent(Channel channel) throws Exception{
		lastEvent = MonitoringEvent.getLast(channel,43,44);
		return lastEvent;
	}
	
	/**
	 * Only the MINUS and MINUS_OK types belong to this monitor.
	 */
	public boolean isMyEvent(MonitoringEvent event){
		boolean ret = false;
		if (event.getType() == MonitoringEvent.EVENT_CHANNEL_MINUS || event.getType() == MonitoringEvent.EVENT_CHANNEL_MINUS_OK){
			ret = true;
		}
		return ret;
	}
}
