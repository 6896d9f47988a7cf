/*
 * main opens the default database of the given server with four connection arguments. It then
 * looks up each further argument with Job.find and hands each job found to run. run dispatches on
 * the job type, logs start and end or an error through log, and updates the job's last time only
 * after success. The exit code is 2 for too few arguments, 1 when there is no connection or any
 * job was missing or failed, and 0 otherwise.
 */
package frontoffice.Service;

import frontoffice.Database.DBCallCenter;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringType;
import frontoffice.Database.Monitoring.Gap.MonitorDataGap;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobLog;
import frontoffice.Gui.CheckData.Gap.FillDataThread;

/**
 * The service start: connects and runs each stored job named on the command line once, by its type.
 * Usage: JobRunner host instance user password jobName [jobName ...]
 */
public class JobRunner {

	public static void main(String[] args) throws Exception {
		if (args.length < 5) {
			System.err.println("usage: JobRunner host instance user password jobName [jobName ...]");
			System.exit(2);
		}
		DBFactory factory = null;
		try {
			factory = DBCallCenter.getCenter(args[0], args[1], args[2], args[3]).getDefault();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if (factory == null) {
			System.err.println("no connection to " + args[0] + "/" + args[1]);
			System.exit(1);
		}
		int failed = 0;
		// Jobs run one after another in argument order; a missing or failed job does not stop the
		// rest.
		for (int i = 4; i < args.length; i++) {
			Job job = Job.find(factory, args[i]);
			if (job == null) {
				System.err.println("no job named " + args[i]);
				failed++;
			}
			else if (!run(job))
				failed++;
		}
		System.exit(failed == 0 ? 0 : 1);
	}

	/**
	 * Runs the job once, writes a start and an end (or error) entry to its log and stores the time
	 * of the run as its last time.
	 */
	public static boolean run(Job job) throws Exception {
		// Taken before the job runs, so the stored last time is this run's start, and the next run
		// passes it to its fill threads.
		long start = System.currentTimeMillis();
		log(job, JobLog.JOB_START, null);
		try {
			switch (job.getType()) {
				case Job.JOBTYPE_REPORT:
					// any parent but a ReportPanel runs the report as a job
					job.getReport().getReportType().execute(job, job.getReport());
					break;
				case Job.JOBTYPE_MONITORING:
					MonitoringType.get(job.getDBFactory(), job.getMonitoring().getType()).execute(job.getMonitoring(), null);
					break;
				case Job.JOBTYPE_IMPORTJOB:
					job.getImportJob().execute();
					break;
				case Job.JOBTYPE_FILLDEVICEGAP:
					// Fills by average since the last run, as the data gap monitor does; the fill thread
					// reports to a monitor, here one over an unsaved monitoring.
					MonitorDataGap monitor = new MonitorDataGap(new Monitoring(job.getDBFactory()));
					// Devices without a positive period are skipped. Each fill thread is joined
					// before the next one starts, so devices are filled one at a time.
					for (Device device : job.getDeviceLocation().devices()) {
						if (device.getPeriod() > 0) {
							FillDataThread t = new FillDataThread(monitor, device, job.getLastTime(), start);
							t.start();
							t.join();
						}
					}
					break;
				default:
					throw new Exception("job type " + job.getType() + " is not run by this start");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// String.valueOf gives the exception's class and message. The last time is left
			// unchanged, so a failed run does not move it forward.
			log(job, JobLog.ERROR, String.valueOf(e));
			return false;
		}
		job.setLastTime(start);
		log(job, JobLog.JOB_END, null);
		return true;
	}

	static void log(Job job, int type, String message) throws Exception {
		JobLog log = job.createJobLog();
		log.setName(job.getName());
		log.setType(type);
		log.setMessage(message);
		log.store();
	}
}
