/*
 * Finds gaps in each monitored device's recorded data and files a re-collection job request for
 * each gap that has no matching request yet. For every monitoring object, getJobInfo supplies the
 * device's active job. The window checked ends at that job's last run and reaches back JOB_COUNT
 * job periods. Gaps returned by the device are merged by cleanList and clipped to the window
 * start. Each newly stored JobRequest gets a DATAGAP event through writeEvent. Afterwards the
 * object's last check is set to the window end, or to 0 when the device had no job that has run.
 */
package frontoffice.Database.Monitoring.ReCollection;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.Debug;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobRequest;
import frontoffice.Database.Toolbox;
import frontoffice.Util.DataGap;

import java.util.ArrayList;
import java.util.Calendar;

public class MonitorReCollection extends BasicMonitor {

	private  MonitoringEvent lastEvent=null;
	/**
	 * Minimum gap length in seconds from the DAYS, HOURS and MINUTES parameters; 0 makes check
	 * fall back to the device period.
	 */
	int gap=0;

	public MonitorReCollection(Monitoring monitoring) {

		super(monitoring);
		int days = this.monitoring.getParaInt("DAYS");
		int hours = this.monitoring.getParaInt("HOURS");
		int minute = this.monitoring.getParaInt("MINUTES");
		// Example: DAYS=1, HOURS=2, MINUTES=0 gives 86400 + 7200 = 93600 seconds.
		gap = days*24*60*60 + hours*60*60 + minute*60; // DataGap Interval in Sekunden
	}

	@Override
	public void check() {
		try {
			Device device = null;
			long from = 0;
			long till = 0;
			ArrayList<MonitoringObject> list = monitoring.monitoringObjects();
			setMax(list.size());
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			int days = monitoring.getParaInt("DAYS");
			int hours = monitoring.getParaInt("HOURS");
			int jobCount = monitoring.getParaInt("JOB_COUNT");
			c.add(Calendar.DAY_OF_YEAR, -days);
			c.add(Calendar.HOUR_OF_DAY, -hours);

			ArrayList <DataGap> dataGapList = null;
			lastEvent = null;
			JobRequest jobRequest = null;
			int myPeriod = 0;
			long myFrom = 0;
			long myTill = 0;
			JobInfo jobInfo= null;
			int count = 0;
			for (MonitoringObject monitoringObject : list) {
				count++;
				monitorProgress(count);
				device = monitoringObject.getDevice();
				checkLast(monitoringObject);

				till = 0;
				jobInfo = getJobInfo(device);
				// Devices without an active job that has a last run time are not searched, and
				// their lastCheck is set to 0 below.
				if (jobInfo != null && jobInfo.getLastTime() > 0) {
					till = (jobInfo.getLastTime());
					// Example: a daily job (86400000 ms) with JOB_COUNT 3 looks back three days
					// from its last run.
					from = till - (jobInfo.getJobPeriod()*jobCount);
					if (gap > 0) myPeriod = gap;
					else myPeriod = device.getPeriod() + 20; // Mindestens 20s höher als Periode
					if (myPeriod <= 59) myPeriod = 15*60; // unter 60s: 15min verwenden
					dataGapList = device.dataGaps(from, till, myPeriod);
					dataGapList =   cleanList(device,dataGapList);

					if (dataGapList != null && dataGapList.size() > 0) {
						for (DataGap dataGap:dataGapList) {
							// A gap that starts before the window is clipped so that no request
							// reaches back past from.
							if (dataGap.getFrom() < from) myFrom = from;
							else myFrom = dataGap.getFrom();
							myTill = dataGap.getTill();
							if (myTill > myFrom) {
								// An existing matching request for this range suppresses both a
								// new request and the DATAGAP event.
								jobRequest	= JobRequest.find(device.getDBFactory().getDBUser(),device,1,1,2,myFrom,myTill);
								Debug.println("jobRequest:" + jobRequest + " " + Toolbox.getTimeString(from) + " " + Toolbox.getTimeString(till));
								if (jobRequest == null) {
									jobRequest = device.getDBFactory().createJobRequest();
									jobRequest.setName("Job_" + device.getName());
									jobRequest.setDescription("Job: " + monitoring.getName());
									jobRequest.setStatus(1);
									jobRequest.setDevice(device);
									jobRequest.setDBUser(factory.getDBUser());
									jobRequest.setType(1);
									jobRequest.setFromTime(myFrom);
									jobRequest.setTillTime(myTill);
									jobRequest.store();
									writeEvent("DATAGAP",MonitoringEvent.EVENT_DEVICE_DATAGAP,device,dataGap);
								}


							}
						}

					}
				}
				// till is still 0 here when no job was found, so lastCheck becomes 0 for such
				// devices.
				monitoringObject.setLastCheck(till);
				monitoringObject.store();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fasst Lücken zusammen, deren Abstand kleiner als delta ist.
	 */
	public ArrayList <DataGap> cleanList(Device device, ArrayList <DataGap> dataGapList) {
		// Works on a copy of the list, but the DataGap objects are shared, so a merged gap's new
		// start also shows in the caller's list; the input must not be null.
		ArrayList <DataGap> cleanList= new ArrayList<>(dataGapList);
		DataGap g1=null;
		DataGap g2 = null;
		int i =0;
		// 6 hours in milliseconds; devices whose Porttype parameter is 2 get 5 days instead
		// (432000000 ms, which still fits an int).
		long delta = 6*60*60*1000;//in msec
		try {
			if(device.getDeviceParaInt("Porttype",0)==2) delta=5*24*60*60*1000;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cleanList.size() > 1) {
			// Compares neighbouring gaps. When the next gap starts less than delta after the
			// current one ends, the next gap takes over the current one's start and the current
			// one is removed. Example: gaps 10:00–11:00 and 14:00–15:00 with a delta of 6 h become
			// 10:00–15:00. Gaps with a start or end of 0 or less are never merged.
			do {
				g1 = cleanList.get(i);
				i++;
				if (i < cleanList.size()) {
					g2 = cleanList.get(i);


					if (g1.getTill()> 0 && g2.getFrom() > 0 && (g2.getFrom() - g1.getTill()) < delta) {
						g2.setFrom(g1.getFrom());
						cleanList.remove(i-1);
					}

				}			
			}while(i < cleanList.size());
		}

		return cleanList;
	}


	/**
	 * Stores an event that spans the gap, timed at the gap start and filed under the device's
	 * location and name. It is then kept both as lastEvent and in the inherited lastEvents list.
	 */
	private void writeEvent(String name, int type, Device device, DataGap t) throws Exception {
		MonitoringEvent event = null;
		event = monitoring.createMonitoringEvent();
		event.setName(name);
		event.setDescription(Toolbox.getTimeString(t.getFrom()) + " - " + Toolbox.getTimeString(t.getTill()));
		event.setDevice(device);
		event.setType(type);
		event.setTimeStamp(System.currentTimeMillis());
		event.setEventTime(t.getFrom());
		event.setValue(0);
		event.setNodeGroup(name);
		event.setNode(device.getDeviceLocation().getName());
		event.setLeaf(device.getName());
		event.store();
		lastEvent = event;
		lastEvents.add(event);
	}
	
	/**
	 * Ermittelt für das Device für welchen Zeitraum Datenauswertungen verfügbar sind 
	 */
	public JobInfo getJobInfo(Device device) throws Exception {
		// Job type 0 is looked up first and 1002 only as a fallback. Period code 4 uses the job's
		// hour and minute as the interval, 1 means a day, 2 a week, and any other code 30 days.
		// Example: code 4 with hour 2 and minute 30 gives 9000000 ms. The result is never null.
		JobInfo jobInfo=new JobInfo();
		Job job=null;
		job = Job.get(device, 0);
		if (job == null) job=Job.get(device, 1002);
		if (job != null && job.isActive()) {
			jobInfo.setLastTime(job.getLastTime());
			if (job.getPeriod()== 4) jobInfo.setJobPeriod((job.getHour()*60*60+job.getMinute()*60)*1000L);
			else if (job.getPeriod()== 1) jobInfo.setJobPeriod(24*60*60*1000L);
			else if (job.getPeriod()== 2) jobInfo.setJobPeriod(7*24*60*60*1000L);
			else jobInfo.setJobPeriod(30*24*60*60*1000L);
		}
		 return jobInfo;
	}
  
}
