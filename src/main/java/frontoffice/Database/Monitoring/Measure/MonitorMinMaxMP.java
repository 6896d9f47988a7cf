/*
 * Checks each monitored measuring position's values against that position's own min and max
 * limits, writing an event when a value is out of range and an OK event when a value is back in
 * range after a non-OK event. lastEvent is shared by check and checkSetOK; it is reset for each
 * position and seeded from getLastEvent, so the checkIsNotLastEvent calls compare against the
 * latest event of that position. Values are read per time part from the position's last check time
 * to now, and the last check time is then moved forward and stored.
 */
package frontoffice.Database.Monitoring.Measure;

import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.Monitoring.TimePart;
import frontoffice.Util.TimeValue;

import java.util.ArrayList;

public class MonitorMinMaxMP extends BasicMonitor 
{
	
	/**
	 * Latest event of the position being checked; read by checkSetOK.
	 */
	MonitoringEvent lastEvent=null;

	public MonitorMinMaxMP(Monitoring monitoring)
	{
		super(monitoring);
	}
	
	public void check()
	{
		try
		{
			int count=0;
			
			long from=0l;
		
			ArrayList<TimeValue> dataList=null;
			ArrayList<TimePart> partList=null;
			
			ArrayList<MonitoringObject> list = monitoring.monitoringObjects();
			setMax(list.size());
			long now=System.currentTimeMillis();
			lastEvent=null;
			
		    MeasurePos measurePos=null;
			for (MonitoringObject monitoringObject: list)
			{			
				count++;
				monitorProgress(count);
				
				measurePos = monitoringObject.getMeasurePos();
				checkLast(monitoringObject);
				lastEvent=null;
				dataList=null;
				// only positions with a configured limit are checked
				if (((int)(measurePos.getMinValue()*1000)!=0) || ((int)(measurePos.getMaxValue()*1000)!=0) )
				{
					lastEvent=getLastEvent(measurePos,4,5,6);
					from=monitoringObject.getLastCheck();
					partList=monitoring.timeParts(from, System.currentTimeMillis());
					for (TimePart p: partList)
					{
		         	    ArrayList<TimeValue> partData=measurePos.timeValues(p.getFrom(), p.getTill());
		         	    // dataList ends up holding the latest non-empty part, or the first part if
		         	    // every part is empty, which the last-check update below relies on.
		         	    if (dataList==null || partData.size()>0)
		         	    	dataList=partData;
			         	 for (TimeValue t: partData)
			         	 {
			                // A value below min is tested first; a value exactly at a limit counts
			                // as in range.
			                if (t.getCorrectedValue()<measurePos.getMinValue())
			               	{
								  if (checkIsNotLastEvent(lastEvent, MonitoringEvent.EVENT_MEASURE_MINVALUE))             			  
			                	  lastEvent=writeEvent("MIN_MEASURE",MonitoringEvent.EVENT_MEASURE_MINVALUE,monitoringObject, measurePos, t);
			               	}   
			                else if (t.getCorrectedValue()>measurePos.getMaxValue())
			             	{
			                	  if (checkIsNotLastEvent(lastEvent, MonitoringEvent.EVENT_MEASURE_MAXVALUE))	
			                		  lastEvent=writeEvent("MAX_MEASURE",MonitoringEvent.EVENT_MEASURE_MAXVALUE,monitoringObject, measurePos, t);
			             	}
			                else if (checkSetOK())
							 {
								 lastEvent=writeEvent("OK_MEASURE",MonitoringEvent.EVENT_MEASURE_OK,monitoringObject, measurePos, t);
							 } 
			         	 } 
					}
				}
	          	// When limits are set, last check moves to the time of the last value in the latest
	          	// time part that has values. If all parts are empty, it is not moved. Null means no limits or no
	          	// time parts, and then the current time is used.
	          	if (dataList!=null && dataList.size()>0)
	        		{
	        		monitoringObject.setLastCheck(dataList.get(dataList.size()-1).getTime());
	        		monitoringObject.store();
	        		}
	             else if (dataList==null)
	        		{
	        		monitoringObject.setLastCheck(System.currentTimeMillis());
	        		monitoringObject.store();
	        		}		
			}
		
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
	
		}
	}
	

	 /**
	  * True only when lastEvent exists and is not an OK measure event.
	  */
	 public boolean checkSetOK()
	 {
		 boolean ret=false;
		 if (lastEvent!=null && lastEvent.getType()!=MonitoringEvent.EVENT_MEASURE_OK)
		 {
			 ret=true;
		 }
		 return ret;
	 }
	
}
