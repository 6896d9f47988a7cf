/*
 * Watches each monitored device for a gap in its incoming data and records the start and end of
 * each gap as events. check computes one cutoff per run: an hour before the run, or a time derived
 * from the monitoring's job. For each object it takes the later of the device's last data
 * timestamp and its last event timestamp not equal to 10, then compares it with the cutoff. It
 * writes a gap event with value 1 when the device falls behind and value 0 when it catches up.
 * Each object's last check is set to the run start and stored.
 */
package frontoffice.Database.Monitoring.EWEMail;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.Debug;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.Service.Job;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MonitorEWEMail extends BasicMonitor{
	
	MonitoringEvent lastEvent = null;
	
	
	public MonitorEWEMail(Monitoring monitoring) {
		super(monitoring);
	}

	public void check() {
		try {
			Device device = null;
			ArrayList<MonitoringObject> list = monitoring.monitoringObjects();
			setMax(list.size());
			
			long till = System.currentTimeMillis();
			lastEvent = null;
			// The default cutoff is one hour (3,600,000 ms) before the run start.
			long limesGab = till - 3600000L;
			Job job = Job.get( factory, monitoring);
			if(job!=null){
				limesGab = getLimesGab(job);
			}
			
			long tData=0;
			long tEvent=0;
			long tMax=0;
			
			int count=0;

			//Aktuelle Informationen ueber alle Monitoringpunkte
			for (MonitoringObject monitoringObject : list) {
				count++;
				monitorProgress(count);
				
				device = monitoringObject.getDevice();
				
				checkLast(monitoringObject);
				
				tData  = device.getLastTimeStamp();
				tEvent = device.getLastEventTimeStampNotEqual(10);
				tMax = Math.max(tData, tEvent);
				
				lastEvent = getLastEvent(device);
				
				// Noch kein Ereignis vorhanden: Ausfall und Wiederkehr eintragen
				if( lastEvent == null && tMax >= limesGab){
					lastEvent = writeEvent("EMAIL_GAB", MonitoringEvent.EVENT_DEVICE_EWEMAILGAP, monitoringObject, device,  tMax-2000,  1 );
					try{Thread.sleep(1000);}catch(java.lang.InterruptedException ex){}
					lastEvent = writeEvent("EMAIL_GAB", MonitoringEvent.EVENT_DEVICE_EWEMAILGAP, monitoringObject, device, tMax-1000,  0 );
					
				}
				else {
					boolean check = checkIsNotLastEvent(lastEvent, MonitoringEvent.EVENT_DEVICE_EWEMAILGAP);
						
					//Kommunikation fehlgeschlagen
					if( tMax < limesGab && check && (lastEvent==null || lastEvent.getValue()<=0) ){ 						
						lastEvent = writeEvent("EMAIL_GAB", MonitoringEvent.EVENT_DEVICE_EWEMAILGAP, monitoringObject, device, tMax,  1 );					
					}
					//Kommunikation ist wieder ok
					else if( tMax >= limesGab && lastEvent!=null && lastEvent.getValue()>0){
						lastEvent = writeEvent("EMAIL_GAB", MonitoringEvent.EVENT_DEVICE_EWEMAILGAP, monitoringObject, device, tMax,  0 );
					}			
				}
				
				monitoringObject.setLastCheck( till );
				monitoringObject.store();
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	/**
	 * Derives the cutoff from the job period: 3 goes back one month and one day, 2 one week and
	 * two hours, 1 one day and two hours, and 4 the job's hour and minute; other periods start
	 * from now. One more minute is then subtracted and the seconds zeroed, while milliseconds are
	 * kept. Example: period 1 at 10:30:45 on the 5th gives 08:29:00 on the 4th.
	 */
	private long getLimesGab(Job job){
		int period = job.getPeriod();
		Date date = new Date( System.currentTimeMillis());
		
		Calendar c = Calendar.getInstance();
    	c.setTime(date);

    	if(period == 3){
    		c.add(Calendar.MONTH, -1);
    		c.add(Calendar.DATE, -1);
    	}
    	else if(period == 2){
   			c.add(Calendar.WEEK_OF_YEAR, -1);
   			c.add(Calendar.HOUR_OF_DAY, -2);
    	}
    	else if(period == 1){
    		c.add(Calendar.DATE, -1);
			c.add(Calendar.HOUR_OF_DAY, -2);
    	}

    	else if(period == 4){
    		c.add(Calendar.HOUR_OF_DAY, -job.getHour());
			c.add(Calendar.MINUTE, -job.getMinute());
    	}
    	
    	c.add(Calendar.MINUTE, -1);
    	c.set(Calendar.SECOND, 0);
    	Debug.println( "Job Time:"+c.getTime() );    	
    	return c.getTime().getTime();
	}

	
	/**
	 * Also stores the result in the lastEvent field.
	 */
	public MonitoringEvent getLastEvent(Device device) throws Exception {
		
		lastEvent = MonitoringEvent.getLast( device, 10);
		return lastEvent;
	}

}
