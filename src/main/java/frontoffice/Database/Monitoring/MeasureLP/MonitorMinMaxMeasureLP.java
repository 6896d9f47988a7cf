/*
 * Checks each monitored measuring position against a band around a reference load profile. The
 * reference values come from the monitoring object's weekValues, and the band's widths are
 * percentages, read from the LP_MIN and LP_MAX parameters, of the absolute mean of those reference
 * values. Each measured value is compared with the reference value at the same timestamp; a new
 * min or max violation writes an event and ends the scan of that position, and a return to range
 * after a non-OK event writes an OK event. Errors are caught per position, so one failing position
 * does not stop the others.
 */
package frontoffice.Database.Monitoring.MeasureLP;

import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Util.TimeValue;

import java.util.ArrayList;
import java.util.HashMap;

public class MonitorMinMaxMeasureLP extends BasicMonitor
{

	MonitoringEvent lastEvent=null;


	public MonitorMinMaxMeasureLP(Monitoring monitoring)
	{
		super(monitoring);

	}

	public void check()
	{
		try
		{
			MeasurePos measurePos=null;
			ArrayList<TimeValue> tvList=null;
			long till=System.currentTimeMillis();
			lastEvent=null;
			// Reference values keyed by timestamp; cleared for each position so only that
			// position's profile is matched.
			HashMap<Long, TimeValue> map=new HashMap<Long, TimeValue>();

			double avg=0;
			// Percentages, not fractions: each is divided by 100 below.
			double minPercent=monitoring.getParaDouble("LP_MIN");
			double maxPercent=monitoring.getParaDouble("LP_MAX");
			double max=0;
			double min=0;
			int count=0;


			setMax(monitoring.monitoringObjects().size());

			ArrayList<TimeValue> dataList=null;

			int countP=0;
			for (MonitoringObject monitoringObject: monitoring.monitoringObjects())
			{
				countP++;
				monitorProgress(countP);
				try
				{
				measurePos = monitoringObject.getMeasurePos();


				checkLast(monitoringObject);
				lastEvent=null;
				if (measurePos!=null)
				{
					lastEvent=getLastEvent(measurePos,17,16,18);
					avg=0;
					count=0;
					// The reference window reaches 10,000,000 ms past each end of the span from
					// last check to now.
					tvList=monitoringObject.weekValues(monitoringObject.getLastCheck()-10000000 ,till+10000000);
					map.clear();
					for (TimeValue tv: tvList)
					{
						avg+=tv.getValue();
						count++;
						map.put(tv.getTime(), tv);
					}
					

					// E.g. mean 200 with LP_MIN 10 and LP_MAX 20 gives min 20 and max 40, so a
					// reference value of 180 allows 160 to 220. With no reference values, min and
					// max keep the previous position's widths, but the empty map means no value is
					// compared.
					if (count>0)
					{

						// The absolute value keeps the widths non-negative for a negative mean, as
						// long as both percentages are non-negative.
						avg=Math.abs(avg/count);
						min=avg*minPercent/100;
						max=avg*maxPercent/100;
					}

					double minValue=0,maxValue=0;
					TimeValue tc=null;

			         	dataList=measurePos.timeValues(monitoringObject.getLastCheck(), till);
			         	 for (TimeValue t: dataList)
			         	 {
			         		 // Measured values whose timestamp has no reference value are skipped.
			         		 tc=map.get(t.getTime());
			         		 if (tc!=null)
			         		 {
			         			minValue=tc.getValue()-min;
			         			maxValue=tc.getValue()+max;
			         			
			         			// a newly written limit violation ends the scan of this position
			         			if (t.getCorrectedValue()<minValue)
					               	{
					            	  if (checkIsNotLastEvent(lastEvent,MonitoringEvent.EVENT_MEASURE_LP_MINVALUE))	
					            	  {
					            		  lastEvent=writeEvent("MIN_MEASURE_LP",MonitoringEvent.EVENT_MEASURE_LP_MINVALUE,monitoringObject, measurePos, t);
					            		  break;
					            	  }
					               	}
					         	else if (t.getCorrectedValue()>maxValue)
					             	{
					                	 if (checkIsNotLastEvent(lastEvent, MonitoringEvent.EVENT_MEASURE_LP_MAXVALUE))	
					                	 {
					                		 lastEvent=writeEvent("MAX_MEASURE_LP",MonitoringEvent.EVENT_MEASURE_LP_MAXVALUE,monitoringObject, measurePos, t);
					                		 break;
					                	 }
					             	}
					                else if (checkSetOK())
									 {
										 lastEvent=writeEvent("OK_MEASURE_LP",MonitoringEvent.EVENT_MEASURE_LP_OK,monitoringObject, measurePos, t);
									 }
					         	}
			         	}
			         	
					// The last check moves to the last value read, even when the scan broke early,
					// so values after a violation are not checked on a later run.
					if (dataList.size()>0)
					{
						
					monitoringObject.setLastCheck(dataList.get(dataList.size()-1).getTime());
				    monitoringObject.store();
					}
				}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					p(new StringBuilder("Check Error:").append(ex.getMessage()).toString());
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			p(new StringBuilder("Check Error:").append(ex.getMessage()).toString());
	
		}
	}
	    
	 /**
	  * True only when lastEvent exists and is not an OK load-profile event.
	  */
	 public boolean checkSetOK()
	 {
		 boolean ret=false;
		 if (lastEvent!=null && lastEvent.getType()!=MonitoringEvent.EVENT_MEASURE_LP_OK)
		 {
			 ret=true;
		 }
		 return ret;
	 }

}
