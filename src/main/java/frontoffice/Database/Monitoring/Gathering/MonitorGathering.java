/*
 * Raises an event when a monitored device has delivered no data for longer than a configured span,
 * and a recovery event once data arrives again. check() turns the DAYS and HOURS parameters into a
 * cutoff time. For each eligible device it compares the device's latest time stamp with that
 * cutoff and looks at the device's last gathering event, so that only a change of state produces a
 * new event.
 */
package frontoffice.Database.Monitoring.Gathering;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.Debug;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.Toolbox;

import java.util.ArrayList;
import java.util.Calendar;

public class MonitorGathering extends BasicMonitor
{
	private MonitoringEvent lastEvent=null;
	
	public MonitorGathering(Monitoring monitoring)
	{
		super(monitoring);
	}

	@Override
	public void check()
	{
		// A single try covers the whole loop, so an exception on one device ends the run for every
		// device after it.
		try
		{
			Device device=null;
			ArrayList<MonitoringObject> list=monitoring.monitoringObjects();
			setMax(list.size());
			Calendar c=Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			int days,hours;
			days=monitoring.getParaInt("DAYS");
			hours=monitoring.getParaInt("HOURS");
			// Example cutoff: days 1 and hours 2 at 10:00 give 08:00 on the previous day; Calendar
			// carries the subtraction across month and year boundaries.
			c.add(Calendar.DAY_OF_YEAR, -days);
			c.add(Calendar.HOUR_OF_DAY, -hours);
			long till=c.getTimeInMillis();
			lastEvent=null;
			long last;
			boolean check;
			int count=0;
			Debug.p("NAME:"+monitoring.getName());
			for(MonitoringObject monitoringObject:list)
			{
				count++;
				monitorProgress(count);
				device=monitoringObject.getDevice();
				// Devices with status 1 are skipped entirely, and their monitoring object's last
				// check stays unchanged.
				if (device.getStatus()==1)
				{
					continue;
				}
				Debug.p("NAME:"+device);
				// Only devices with an active job or of one of the listed types are checked; the
				// other devices still get their last check moved forward.
				if (device.hasActiveJob()||device.getType()==Device.TYPE_MBCONFIG_ZEM
					||device.getType()==Device.TYPE_MBCONFIG_JANITZA
					||device.getType()==Device.TYPE_MBCONFIG_MBUS
					||device.getType()==Device.TYPE_MBCONFIG_MODBUS
					||device.getType()==Device.TYPE_MBCONFIG_BACNET
					||device.getType()==Device.TYPE_MSL4_MBUS
					||device.getType()==Device.TYPE_MSL4_MODBUS
					||device.getType()==Device.TYPE_MSL4_BACNET
					)
				{
					checkLast(monitoringObject);
					last=device.getLastTimeStamp();
					lastEvent=getLastEvent(device);
					// check gates both branches: an error event is written only while it is true,
					// and a recovery event only while it is false and an earlier event exists.
					check=checkIsNotLastEvent(lastEvent, MonitoringEvent.EVENT_DEVICE_GATHERING_ERROR);
					if (last<till)
					{
						if (check)
						{
							Debug.println("MonitorGathering:"+device.getName()+" "+Toolbox.getTimeString(last));
							lastEvent=writeEvent("GATHERING", MonitoringEvent.EVENT_DEVICE_GATHERING_ERROR, monitoringObject, device, last, 0d);
						}
					}
					else
					{
						if (lastEvent!=null)
						{
							if (!check)
							{
								Debug.println("MonitorGathering OK:"+device.getName()+" "+Toolbox.getTimeString(last));
								lastEvent=writeEvent("GATHERING", MonitoringEvent.EVENT_DEVICE_GATHERING_OK, monitoringObject, device, last, 0d);
							}
						}
					}
				}
				// Stores the cutoff, not the current time.
				monitoringObject.setLastCheck(till);
				monitoringObject.store();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Fetches the device's latest event with the fixed arguments 12 and 29 and also keeps it in
	 * lastEvent.
	 */
	public MonitoringEvent getLastEvent(Device d)
	throws Exception
	{
		lastEvent=null;
		lastEvent=MonitoringEvent.getLast(d,12, 29);
		return lastEvent;
	}
	
	public boolean isMyEvent(MonitoringEvent event)
	{
		boolean ret=false;
		if (event.getType()==MonitoringEvent.EVENT_DEVICE_GATHERING_ERROR||event.getType()==MonitoringEvent.EVENT_DEVICE_GATHERING_OK)
		{
			ret=true;
		}
		return ret;
	}
}
