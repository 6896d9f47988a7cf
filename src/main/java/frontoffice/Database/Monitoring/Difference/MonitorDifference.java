/*
 * Checks each monitored object for a limit breach in the difference between two measurement
 * channels and records changes of state as events. init reads two measure type ids, a comparison
 * function and a limit from the monitoring's parameters. check resolves both channels on the
 * object's device, or on its structure when there is no device, and scans the monitoring's time
 * parts from the object's last check until now. Within each span, the five-argument check aligns
 * both channels on rounded timestamps, tests each pair through checkValid and writes at most one
 * successful event. The span's returned time then becomes the object's new last check.
 */
package frontoffice.Database.Monitoring.Difference;

import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.Monitoring.TimePart;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class MonitorDifference extends BasicMonitor {
	
	/**
	 * Keys of the monitoring parameters read in init.
	 */
	public static final String PARA_LIMES1 = "LIMES1"; 
	public static final String PARA_MEASURETYP_1 = "MEASURETYP_1";
	public static final String PARA_MEASURETYP_2 = "MEASURETYP_2";
	public static final String PARA_FUNCTION_1 = "FUNCTION_1";  // LT(Less Then) oder GT(Greater Then)
	
	
	/**
	 * Codes for function1. checkValid reports a breach only for LT or GT, so EQ or any other code
	 * never yields an error.
	 */
	public static final int FUNCTION_EQ = 0;
	public static final int FUNCTION_LT = 1;
	public static final int FUNCTION_GT = 2;
	
	
	/**
	 * Holds the event last found or written for the current object. check sets it from channel 1
	 * per object and each write replaces it, so an error is written only when the previous event
	 * is not an error.
	 */
	private MonitoringEvent lastEvent = null; 
	
	MeasureType measureType1 = null;
	MeasureType measureType2 = null;
	int function1 = FUNCTION_EQ;
	double limes1 = 0.0;
	
	public MonitorDifference(Monitoring monitoring) {
		super(monitoring);	
		init();
		
	}
	
	/**
	 * Called from the constructor. Both lookups share one try, so a failure leaves that type and
	 * the one after it null, and check then skips the comparison.
	 */
	public void init(){
		long id1 = monitoring.getParaLong(PARA_MEASURETYP_1);
		long id2 = monitoring.getParaLong(PARA_MEASURETYP_2);
		function1 = monitoring.getParaInt(PARA_FUNCTION_1);
		limes1 = monitoring.getParaDouble(PARA_LIMES1);
		
		try {
			measureType1 = MeasureType.get( factory, id1 );
			measureType2 = MeasureType.get( factory, id2 );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void check() {
		try {
			ArrayList<MonitoringObject> list = monitoring.monitoringObjects();
			setMax(list.size());
			lastEvent = null;
			

			int count = 0;
			long startTime = 0;
			TimeValue lastValidTime = null;
			Object dbObject = null;
			TimeValueInterface channel1 = null;
			TimeValueInterface channel2 = null;
			
			for (MonitoringObject monitoringObject : list) {
				count++;
				monitorProgress(count);
				
				// The channels are looked up on the device if there is one, otherwise on the
				// structure.
				dbObject = monitoringObject.getDevice(); //Test meist gegen Device
				if(dbObject==null)
					dbObject = monitoringObject.getStructure();
				
				checkLast(monitoringObject);
				startTime = monitoringObject.getLastCheck();
				lastValidTime = null;

				Debug.p("StartTime1:"+Toolbox.getTimeString(startTime));
				Debug.p("StartTime:"+Toolbox.getTimeString(startTime));

				if(measureType1!=null){
					channel1 = this.getTimeValueInterface(dbObject, measureType1);
					lastEvent = getLastEvent(channel1,  
							34, 
							35); 
					
					if(measureType2!=null){
						channel2 = this.getTimeValueInterface(dbObject, measureType2);
						
						// The loop stops at the first part where an event was written (value 1),
						// so later parts are scanned in a following run from the new last check.
						ArrayList<TimePart>  partList = monitoring.timeParts(startTime, System.currentTimeMillis());
						for (TimePart p : partList) {
							Debug.p("StartTime:"+Toolbox.getTimeString(startTime)+"  "+
									Toolbox.getTimeString(p.getFrom()) +"-"+Toolbox.getTimeString(p.getTill()));
							lastValidTime = check(p.getFrom(), p.getTill(), monitoringObject, 
									channel1, 
									channel2);							
							if(lastValidTime.getValue()>0)
								break;
						}

						
					}
				}
				// The time comes from the last part processed; a part without channel-1 values
				// returns time 0, and the threshold keeps such a 0 from being stored as the last
				// check.
				if(lastValidTime!=null && lastValidTime.getTime()>10000000L ){
					monitoringObject.setLastCheck( lastValidTime.getTime() );
					monitoringObject.store();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	
	/**
	 * Vergleicht die Werte beider Kanaele im Zeitraum und schreibt bei Zustandswechsel ein Ereignis.
	 * @return Letzte gueltige Zeit; Wert 1, wenn ein Ereignis geschrieben wurde
	 * @throws Exception
	 */
	public TimeValue check(long startTime, long endTime, MonitoringObject monitoringObject, 
			TimeValueInterface channel1,
			TimeValueInterface channel2
			)
	throws Exception {

		// The time becomes that of the last channel-1 value in the span and stays 0 when there is
		// none. The value is set to 1 only when an event is written, and the time then to the event's slot.
		TimeValue retLastValidTime = new TimeValue(0,0);
		
		// Werte der Messkanaele holen
		TreeMap<Long, Double> map1 = new TreeMap<Long, Double>();
		// Only map1 is iterated, and as a TreeMap it yields slots in time order; map2 is only
		// looked up by key.
		HashMap<Long, Double> map2 = new HashMap<Long, Double>();
		
		if(channel1!=null){
			ArrayList<TimeValue> list = channel1.timeValues(startTime, endTime);
			
			if(list.size()>0)
				retLastValidTime.setTime( list.get(list.size()-1).getTime() );
			
			for (TimeValue t : list) {
				// Channels with a period of 900 or more are keyed by 15-minute slots, others by
				// minute, so both channels meet on shared keys; values falling into one slot
				// overwrite each other, the last one winning.
				if(channel1.getPeriod()>= 900 )
					map1.put(t.round15Min(),  t.getValue());
				else
					map1.put(t.roundMin(),  t.getValue());
			}
		}
		if(channel2!=null){
			ArrayList<TimeValue> list = channel2.timeValues(startTime, endTime);
			for (TimeValue t : list) {
				if(channel2.getPeriod()>= 900 )
					map2.put(t.round15Min(),  t.getValue());
				else
					map2.put(t.roundMin(), t.getValue());
			}			
		}

		// Werte gegeneinander auf Grenze testen
		Double value1 = null;
		Double value2 = null;
		boolean ok = false;
		for (Long t : map1.keySet() ) {			
			if(channel1!=null)
				value1 = map1.get(t);
			if(channel2!=null)
				value2 = map2.get(t);
			
			// A slot where either value is missing counts as valid.
			ok=true;
			if(value1!=null && value2!=null)
				ok = checkValid(value1.doubleValue(), value2.doubleValue());
			
			// Example: with GT, limit 5 and values 12 and 4, the difference 8 exceeds 5, so an
			// error carrying 8 is written unless the last event already is an error.
			if(!ok  && (lastEvent==null || lastEvent.getType() != MonitoringEvent.EVENT_VALUE_DIFFERENCE_ERROR)){
				Debug.println("MonitorDifference:"+channel1.getName() +" "+ Toolbox.getTimeString(t));
				try {
					lastEvent = writeEvent("EVENT_VALUE_DIFFERENCE_ERROR", MonitoringEvent.EVENT_VALUE_DIFFERENCE_ERROR, monitoringObject, channel1, t, value1.doubleValue() - value2.doubleValue() );
					retLastValidTime.setValue(1);  //Ungueltig, deshalb auch zurueckgeben
					retLastValidTime.setTime(t);
					break;
				} catch (Exception e) {				
					e.printStackTrace();
				}
			}
			else if(ok && (lastEvent!=null 	&& lastEvent.getType() != MonitoringEvent.EVENT_VALUE_DIFFERENCE_OK)){
				try {
					lastEvent = writeEvent("EVENT_VALUE_DIFFERENCE_OK", MonitoringEvent.EVENT_VALUE_DIFFERENCE_OK, monitoringObject,  channel1, t, value1.doubleValue() - value2.doubleValue());
					retLastValidTime.setValue(1);
					retLastValidTime.setTime(t);
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
		}
		return retLastValidTime;
	}

	/**
	 * Prueft die Differenz value1-value2 gegen die Grenze limes1.
	 * @return false, wenn die Grenze verletzt ist
	 */
	public boolean checkValid(double value1, double value2){
		boolean ret = true;
		if( (function1 == FUNCTION_GT && value1-value2 > limes1   )
				|| (function1 == FUNCTION_LT  && value1-value2 < limes1 )   )
			ret	= false;
		return ret;			
	}
	


}
