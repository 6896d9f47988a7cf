/*
 * Scans each monitored device for stretches without data and writes a DATAGAP event for each gap
 * it finds, optionally putting substitute data sets into the gap. check() reads the gap length and
 * the two correction switches from the monitoring's parameters. For every monitoring object it
 * then asks the device for gaps between the object's last check and the device's latest time
 * stamp. A gap is filled either by a FillDataThread, which is handed this monitor, or inline by
 * fillBefore; fillAVG interpolates between the neighbouring data sets. Afterwards the object's
 * last check is moved forward and stored, so the next run resumes there.
 */
package frontoffice.Database.Monitoring.Gap;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Debug;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Toolbox;
import frontoffice.Gui.CheckData.Gap.FillDataThread;
import frontoffice.Util.DataGap;

import java.util.ArrayList;
import java.util.Calendar;

public class MonitorDataGap extends BasicMonitor
{
	public static final String PARA_CORRECT_AVG="CAVG";
	public static final String PARA_CORRECT_BEFORE="CBEFORE";
	
	private MonitoringEvent lastEvent=null;
	/**
	 * Correction switches, re-read from the parameters at the start of each check() run; when both
	 * are set, check() uses the fill thread and never calls fillBefore.
	 */
	boolean fillAVG=false;
	boolean fillBefore=false;
	/**
	 * Chooses the store path in fillAVG and fillBefore; it is set from the factory's database
	 * type, where type 1 counts as MySQL.
	 */
	boolean isMySQL=true;
	/**
	 * Counts fill threads started in check() and not yet matched by fillReady; it lengthens each
	 * join timeout.
	 */
	int fillThreadCount=0;
	
	public MonitorDataGap(Monitoring monitoring)
	{
		super(monitoring);
	}
	
	@Override
	public void check()
	{
		int gap=60*15;
		try
		{
			isMySQL=(factory.getDBType()==1);
			
			Device device=null;
			Job job=null;
			ArrayList<MonitoringObject> list=monitoring.monitoringObjects();
			setMax(list.size());
			long till=System.currentTimeMillis();
			long from=0;
			lastEvent=null;
			ArrayList<DataGap> dataGapList=null;
			int days,hours,minute;
			days=monitoring.getParaInt("DAYS");
			hours=monitoring.getParaInt("HOURS");
			minute=monitoring.getParaInt("MINUTES");
			fillAVG=monitoring.getParaBoolean(MonitorDataGap.PARA_CORRECT_AVG);
			fillBefore=monitoring.getParaBoolean(MonitorDataGap.PARA_CORRECT_BEFORE);
			// Gap threshold in seconds, e.g. 0 days, 1 hour and 30 minutes give 5400; a zero or
			// negative total falls back to 1200, which replaces the initial 15-minute value.
			gap=days*3600*24+hours*3600+minute*60;
			if (gap<=0)
			{
				gap=1200;
			}
			int count=0;
			for(MonitoringObject monitoringObject:list)
			{
				count++;
				monitorProgress(count);
				// Failures are caught per object, so one broken device doesn't stop the rest, but
				// that object's last check is then not moved forward.
				try
				{
				device=monitoringObject.getDevice();
				checkLast(monitoringObject);
				job=Job.get(device,0);
				if (job==null)
				{
					job=Job.get(device,1002);
				}
				
				// The window runs from the object's last check up to now, capped at the device's
				// latest time stamp so that the not-yet-gathered tail is not reported as a gap.
				from=monitoringObject.getLastCheck();
				till=System.currentTimeMillis();
				long last=device.getLastTimeStamp();
				if (last>0&&last<till)
				{
					till=last;
				}
				lastEvent=getLastEvent(device,7);
				dataGapList=device.dataGaps(from,till,gap);
				FillDataThread t=null;
				for (DataGap dataGap:dataGapList)
				{
					if (fillAVG&&device.getPeriod()>0)
					{
						t=new FillDataThread(this,device,from,till);
						fillThreadCount++;
						t.start();
						try
						{
							// The join timeout grows with the open thread count: one open thread
							// gives 20050 ms, three give 60050 ms; after the timeout the loop goes
							// on even if the thread is still running.
							t.join(fillThreadCount*(20L*1000L)+50L);
							Debug.p("fillThreadCount:"+fillThreadCount);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						
					}
					else
					if (fillBefore&&device.getPeriod()>0)
					{
						fillBefore(device,dataGap);
					}
					writeEvent("DATAGAP", MonitoringEvent.EVENT_DEVICE_DATAGAP, device, dataGap);
				}
				// Stored one second before the window end, so the next run's window overlaps this
				// one slightly.
				monitoringObject.setLastCheck(till-1000);
				monitoringObject.store();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void fillReady(FillDataThread t)
	{
		// Undoes the increment made in check() when a fill thread is started.
		fillThreadCount--;
	}
	
	public boolean isMyEvent(MonitoringEvent event)
	{
		boolean ret=false;
		if (event.getType()==MonitoringEvent.EVENT_DEVICE_DATAGAP)
		{
			ret=true;
		}
		return ret;
	}
	
	private void writeEvent(String name,int type,Device d,DataGap t)
	throws Exception
	{
		MonitoringEvent e=null;
		e= monitoring.createMonitoringEvent();
		e.setName(name);
		// The description shows the gap's start and end; the event time is the gap start, while
		// the time stamp is the moment of writing.
		e.setDescription(Toolbox.getTimeString(t.getFrom())+" - "+Toolbox.getTimeString(t.getTill()));
		e.setDevice(d);
		e.setType(type);
		e.setTimeStamp(System.currentTimeMillis());
		e.setEventTime(t.getFrom());
		e.setValue(0d);
		e.setNodeGroup(name);
		e.setNode(d.getDeviceLocation().getName());
		e.setLeaf(d.getName());
		e.store();
		lastEvent=e;
		lastEvents.add(e);
	}
	
	long winterTime=0;
	
	/**
	 * Builds a fixed local instant once, two hours after the calendar time set below, and caches
	 * it in winterTime; fillBefore treats a data set stamped exactly at this instant as belonging
	 * one hour earlier.
	 */
	public long getWinterTime()
	{
		if (winterTime==0)
		{
			Calendar c=Calendar.getInstance();
			c.set(Calendar.YEAR, 2015);
			c.set(Calendar.MONTH, Calendar.OCTOBER);
			c.set(Calendar.DAY_OF_MONTH, 25);
			c.set(Calendar.HOUR_OF_DAY, 1);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.add(Calendar.HOUR_OF_DAY, 2);
			winterTime=c.getTimeInMillis();
			Debug.println("WT:"+Toolbox.getGMTTimeString("dd.MM.yyyy HH:mm", c.getTime()));
		}
		return winterTime;
	}
	
	public void fillAVG(Device device,DataGap t)
	throws Exception
	{
		// The device period is in seconds and is converted to milliseconds; the first filled slot
		// lies one period after the gap start.
		long period=device.getPeriod()*1000L;
		long time=t.getFrom()+period;
		long till=t.getTill();
		long lastValid=device.getLastTimeStamp();
		DataSet before=DataSet.getLastBefore(device,time);
		DataSet after=DataSet.getFirstAfter(device,time);
		ChannelData c1=null;
		ChannelData c2=null;
		double dif=0;
		
		if (before!=null&&after!=null)
		{
			DataSet set=null;
			ChannelData d=null;
			double avg=0;
			
			if (lastValid<till)
			{
				till=lastValid;
			}
			
			// Number of periods in the gap, e.g. a 3600000 ms gap with a 900 s period gives 4.
			int gapCount=(int)((t.getTill()-t.getFrom())/device.getPeriod()/1000);
			int pos=0;
			boolean mMode=false;
			// A do-while, so at least one data set is written even when the first slot already
			// reaches till.
			do
			{
				pos++;
				set=device.createDataSet();
				set.setTimeStamp(time);
				set.setPeriod(device.getPeriod());
				for(Channel channel:device.channels())
				{
					d=set.createChannelData(channel.getChannelNr());
					d.setType(4);
					c1=before.getChannelData(channel.getChannelNr());
					c2=after.getChannelData(channel.getChannelNr());
					if (c1!=null&&c2!=null)
					{
						dif=c2.getValue()-c1.getValue();
						if (channel.getType()==Channel.TYPE_METERCOUNT)
						{
							// Meter counters over gaps of two or more periods are interpolated
							// linearly from the fixed before set: with before 100, after 140 and
							// gapCount 4, pos 1 gets 110 and pos 2 gets 120.
							if (gapCount<2)
							{
								avg=(c1.getValue()+c2.getValue())/2;
								d.setValue(avg);
								// The corrected value applies the offset and then the factor, e.g.
								// raw 15, offset 1 and factor 2 give 32.
								d.setCorrectedValue((avg+channel.getOffset())*channel.getFactor());
							}
							else
							{
								// interpolate linearly across the whole gap
								mMode=true;
								avg=c1.getValue()+(dif/(gapCount))*pos;
								d.setValue(avg);
								d.setCorrectedValue((avg+channel.getOffset())*channel.getFactor());
							}
						}
						else
						{
							// Other channels take the mean of before and after; because before
							// moves to each new set, the values approach after step by step, e.g.
							// 10 and 20 give 15, then 17.5.
							avg=(c1.getValue()+c2.getValue())/2;
							d.setValue(avg);
							d.setCorrectedValue((avg+channel.getOffset())*channel.getFactor());
						}
					}
				}
				try
				{
					if (set.channelDatas().size()>0&&isMySQL)
					{
						factory.storeDataSet(set);
						set.setStoreActionUpdate();
					}
					else
					{
						set.store();
					}
				}
				catch(Exception ex)
				{
					// Logs the device and the slot time, then rethrows, so the remaining slots of
					// this gap are not written.
					Debug.p(device.getName()+" "+Toolbox.getTimeString(set.getTimeStamp()));
					ex.printStackTrace();
					throw ex;
				}
				// In interpolation mode before must stay the original set, because each slot is
				// computed from it by position.
				if (!mMode)
				{
					before=set;
				}
				time+=period;
			}
			while(time<till);
		}
	}
	
	/**
	 * Fills a gap by copying the previous data set's raw and corrected values into each missing
	 * slot, for channels present in both neighbouring sets; each new set then becomes the source
	 * for the next slot.
	 */
	public void fillBefore(Device device,DataGap t)
	throws Exception
	{
		long period=device.getPeriod()*1000L;
		long time=t.getFrom()+period;
		long till=t.getTill();
		long lastValid=device.getLastTimeStamp();
		DataSet before=DataSet.getLastBefore(device,time);
		DataSet after=DataSet.getFirstAfter(device,time);
		// a data set stamped at the daylight saving change is moved back by one hour
		if (after!=null&&after.getTimeStamp()==getWinterTime())
		{
			after.setTimeStamp(getWinterTime()-3600000);
			after.store();
			// The moved set becomes the source, and the range is rebuilt from one period after it
			// up to the next set found at least one second later.
			before=after;
			after=DataSet.getFirstAfter(device, after.getTimeStamp()+1000);
			time=before.getTimeStamp()+period;
			till=after.getTimeStamp();
		}
		
		ChannelData c1=null;
		ChannelData c2=null;
		
		if (before!=null&&after!=null)
		{
			DataSet set=null;
			ChannelData d=null;
			
			if (lastValid<till)
			{
				till=lastValid;
			}
			
			boolean mMode=false;
			do
			{
				set=device.createDataSet();
				set.setTimeStamp(time);
				set.setPeriod(device.getPeriod());
				for(Channel channel:device.channels())
				{
					d=set.createChannelData(channel.getChannelNr());
					d.setType(4);
					c1=before.getChannelData(channel.getChannelNr());
					c2=after.getChannelData(channel.getChannelNr());
					if (c1!=null&&c2!=null)
					{
						d.setValue(c1.getValue());
						d.setCorrectedValue(c1.getCorrectedValue());
					}
				}
				if (set.channelDatas().size()>0&&isMySQL)
				{
					factory.storeDataSet(set);
					set.setStoreActionUpdate();
				}
				else
				{
					set.store();
				}
				if (!mMode)
				{
					before=set;
				}
				time+=period;
			}
			while(time<till);
		}
	}
}
