/*
 * Raises events when up to three measure types of one device or measure position meet configured
 * limit conditions in the same time slot. init reads the measure type ids, comparison functions
 * and limits from the monitoring parameters. check walks each monitoring object through the
 * monitoring's time parts since its last check. The first slot where the state switches between
 * relation error and OK writes a single event and ends that object's scan. The object's last check
 * then moves to the event slot or to the last channel1 sample.
 */
package frontoffice.Database.Monitoring.Relation;

import frontoffice.Database.DBObject;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.Monitoring.TimePart;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class MonitorRelation extends BasicMonitor {

	/**
	 * Parameter keys that init reads: limits, measure type ids and comparison functions for the
	 * three channels.
	 */
	public static final String PARA_LIMES1 ="LIMES1";
	public static final String PARA_LIMES2 ="LIMES2";
	public static final String PARA_LIMES3 ="LIMES3";
	public static final String PARA_MEASURETYP_1 ="MEASURETYP_1";
	public static final String PARA_MEASURETYP_2 ="MEASURETYP_2";
	public static final String PARA_MEASURETYP_3 ="MEASURETYP_3";
	public static final String PARA_FUNCTION_1 ="FUNCTION_1";
	public static final String PARA_FUNCTION_2 ="FUNCTION_2";
	public static final String PARA_FUNCTION_3 ="FUNCTION_3";



	private  MonitoringEvent lastEvent=null;
	/**
	 * A null measure type disables its channel. Without the first two, check compares nothing.
	 */
	MeasureType  measureType1 = null;
	MeasureType  measureType2 = null;
	MeasureType  measureType3 = null;
	/**
	 * Function 2 means a value above its limes meets the condition, and 1 means below. Any other
	 * value never meets it.
	 */
	int function1 = 0;
	int function2 = 0;
	int function3 = 0;
	double limes1 = 0;
	double limes2 = 0;
	double limes3 = 0;

	public MonitorRelation(Monitoring monitoring) {

		super(monitoring);
		init();
	}

	public void init() {
		long id1 = monitoring.getParaLong(this.PARA_MEASURETYP_1);
		long id2 = monitoring.getParaLong(this.PARA_MEASURETYP_2);
		long id3 = monitoring.getParaLong(this.PARA_MEASURETYP_3);
		function1 = monitoring.getParaInt(this.PARA_FUNCTION_1);
		function2 = monitoring.getParaInt(this.PARA_FUNCTION_2);
		function3 = monitoring.getParaInt(this.PARA_FUNCTION_3);
		limes1 = monitoring.getParaDouble(this.PARA_LIMES1);
		limes2 = monitoring.getParaDouble(this.PARA_LIMES2);
		limes3 = monitoring.getParaDouble(this.PARA_LIMES3);
		try {
			// If a lookup throws, that type and all later ones stay null.
			measureType1 = MeasureType.get(factory,id1);
			measureType2 = MeasureType.get(factory,id2);
			measureType3 = MeasureType.get(factory,id3);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void check() {
		try {
			DBObject dbObject = null;
			ArrayList<MonitoringObject> list = monitoring.monitoringObjects();
			setMax(list.size());
			lastEvent = null;
			int count = 0;
			long startTime = 0;
			TimeValueInterface channel1 = null;
			TimeValueInterface channel2 = null;
			TimeValueInterface channel3 = null;
			TimeValue lastValidTime=null;
			for (MonitoringObject monitoringObject : list) {
				count++;
				monitorProgress(count);
				dbObject = null;
				channel1 = null;
				channel2 = null;
				channel3 = null;
				lastValidTime = null;
				dbObject = monitoringObject.getDevice();
				// Objects without a device are checked through their measure position.
				if (dbObject == null) dbObject = monitoringObject.getMeasurePos();
				checkLast(monitoringObject);
				startTime = monitoringObject.getLastCheck();
				// With only measureType1 set, no time parts are checked, lastValidTime stays null
				// and lastCheck is left unchanged.
				if (measureType1 != null) {
					channel1=getTimeValueInterface(dbObject,measureType1);
					// lastEvent decides in check(...) whether an error or an OK event is due for
					// this object.
					lastEvent =getLastEvent(channel1, 32, 33);
					if (measureType2 != null) {
						channel2 = getTimeValueInterface(dbObject,measureType2);
						if (measureType3 != null) channel3 = getTimeValueInterface(dbObject,measureType3);
						ArrayList<TimePart> partList = monitoring.timeParts(startTime, System.currentTimeMillis());
						for (TimePart p:partList) {
								lastValidTime = check(p.getFrom(), p.getTill(), monitoringObject, channel1,channel2,channel3);
								// Stops at the first time part that wrote an event, so the next
								// run resumes from that event's slot.
								if (lastValidTime.getValue() > 0) break;
						}
					}
				}
				// A range with no channel1 samples leaves time 0, which fails this test and keeps
				// the old last check.
				if(lastValidTime != null && lastValidTime.getTime()> 10000000) {   //nicht wenn 0, ansonsten monitoringLast = 0 !!!!
					monitoringObject.setLastCheck(lastValidTime.getTime());
					monitoringObject.store();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the time of the last channel1 sample in the range, with value 0, or the time of the
	 * slot where an event was written, with value 1.
	 */
	public TimeValue check(long startTime, long endTime,MonitoringObject monitoringObject, TimeValueInterface channel1, TimeValueInterface channel2, TimeValueInterface channel3) {
		// Holds value 0 and time 0 until a channel1 sample or a written event sets them.
		TimeValue lastValidTime = new TimeValue(0,0.0);
		TreeMap<Long, Double> map1 = new TreeMap<Long, Double>();
		HashMap<Long, Double> map2 = new HashMap<Long, Double>();
		HashMap<Long, Double> map3 = new HashMap<Long, Double>();
		if (channel1 != null)	{
			ArrayList<TimeValue> list = channel1.timeValues(startTime,endTime);
			if (list.size() > 0) lastValidTime.setTime(list.get(list.size()-1).getTime()); 
			for (TimeValue t:list) {
				// Samples are keyed by their time rounded to 15 minutes for periods of 900 s or
				// more, and to the minute otherwise. A later sample in the same slot replaces the
				// earlier one.
				if (channel1.getPeriod() >= 900)	map1.put(t.round15Min(),t.getValue());
				else map1.put(t.roundMin(),t.getValue());
			}
		}
		if (channel2 != null)	{
			ArrayList<TimeValue> list = channel2.timeValues(startTime,endTime);
			for (TimeValue t:list) {
				if (channel2.getPeriod() >= 900) map2.put(t.round15Min(),t.getValue());
				else map2.put(t.roundMin(),t.getValue());
			}
		}
		if (channel3 != null) {
			ArrayList<TimeValue> list = channel3.timeValues(startTime,endTime);
			for (TimeValue t:list) {
				if (channel3.getPeriod() >= 900) map3.put(t.round15Min(),t.getValue());
				else map3.put(t.roundMin(),t.getValue());
			}
		}
		Double value1 = null;
		Double value2 = null;
		Double value3 = null;
		boolean ok = false;
		
		// The slots are walked in time order.
		for (Long t: map1.keySet()) {
			// Only slots that have a channel1 sample are checked.
			if (channel1 != null) value1 = map1.get(t);
			// A channel without a sample in this slot yields null and drops the check to fewer
			// values. For example, a missing value2 leads to the single-value check even when
			// value3 exists.
			if (channel2 != null) value2 = map2.get(t);
			if (channel3 != null) value3 = map3.get(t);
			ok=true;
			if (value1 != null && value2 != null && value3 != null) ok = checkValid(value1,value2,value3);
			else if (value1 != null && value2 != null) ok = checkValid(value1,value2);
			else if (value1 != null) ok = checkValid(value1);
			// An error event is written only on a change of state: either no event exists yet, or
			// the last one was not an error. Consecutive failing slots therefore produce one
			// event.
			if (! ok && (lastEvent==null || lastEvent.getType()!=MonitoringEvent.EVENT_VALUE_RELATION_ERROR)) {
				try {
					lastEvent = writeEvent("EVENT_VALUE_RELATION_ERROR",MonitoringEvent.EVENT_VALUE_RELATION_ERROR, monitoringObject, channel1,t,value1);
					lastValidTime.setValue(1);
					lastValidTime.setTime(t);
					// Only one event is written per call. If storing fails, the loop continues
					// with the next slot.
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (ok && lastEvent!=null && lastEvent.getType()!=MonitoringEvent.EVENT_VALUE_RELATION_OK) {			
				try {
					lastEvent = writeEvent("EVENT_VALUE_RELATION_OK",MonitoringEvent.EVENT_VALUE_RELATION_OK, monitoringObject, channel1,t,value1);
					lastValidTime.setValue(1);
					lastValidTime.setTime(t);
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return lastValidTime;
	}

	/**
	 * A combination is invalid only when all three conditions hold at once. Example: function1=2
	 * with limes1=50 and value1=60, function2=1 with limes2=10 and value2=5, and function3=2 with
	 * limes3=0 and value3=1 returns false.
	 */
	public boolean checkValid(double value1,double value2,double value3) {
		boolean ret = true;
		if (((function1== 2 && value1 > limes1) || (function1== 1 && value1 < limes1)) &&
		  ((function2== 2 && value2 > limes2) || (function2== 1 && value2 < limes2)) && 
		  ((function3== 2 && value3 > limes3) || (function3== 1 && value3 < limes3))) {
			ret = false;
			Debug.println("value1:" + value1 + " value2:" + value2 + " value3:" + value3);
		}
			
		return ret;
	}
	/**
	 * Same rule with two channels: both conditions must hold for the combination to be invalid.
	 */
	public boolean checkValid(double value1,double value2) {
		boolean ret = true;
		if (((function1== 2 && value1 > limes1) || (function1== 1 && value1 < limes1)) &&
		  ((function2== 2 && value2 > limes2) || (function2== 1 && value2 < limes2))) {
			ret = false;
			
		}
			
		return ret;
	}
	
	/**
	 * Single channel: invalid when value1 lies beyond limes1 in the direction set by function1.
	 */
	public boolean checkValid(double value1) {
		boolean ret = true;
		if ((function1== 2 && value1 > limes1) || (function1== 1 && value1 < limes1)) {
			ret = false;
			
		}
		return ret;
	}
	
}
