/*
 * Helpers the job tests call in order. factory opens or reuses the single connection, storeJob
 * wraps a subject in a Job of the matching type and stores it, run finds the job by name, runs it
 * through JobRunner and checks its log, and delete removes a job and its log entries. The cached
 * factory is the only shared state.
 */
package frontoffice.Service;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBCallCenter;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Service.ImportJob;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobLog;

import java.util.ArrayList;

/**
 * Shared by the job tests: the connection to the MariaDB (webdb, web/web), a stored job of each
 * kind, and a run through the service start that must end without an error entry in the job log.
 */
public final class JobTests {

	private static DBFactory factory;

	private JobTests() {
	}

	/** One connection for all tests of the run: each DBCallCenter keeps its connections open. */
	public static synchronized DBFactory factory() throws Exception {
		// Synchronized, so tests on parallel threads create at most one factory; a null result is
		// not cached, so the next call tries to connect again.
		if (factory == null)
			factory = DBCallCenter.getCenter("localhost", "webdb", "web", "web").getDefault();
		assertNotNull(factory, "no connection to webdb");
		return factory;
	}

	/** A stored job named name that runs the report, monitoring, import job or device location. */
	public static Job storeJob(DBFactory factory, String name, DBObject subject) throws Exception {
		Job job = new Job(factory);
		job.setName(name);
		if (subject instanceof Report) {
			job.setType(Job.JOBTYPE_REPORT);
			job.setReport((Report) subject);
		} else if (subject instanceof Monitoring) {
			job.setType(Job.JOBTYPE_MONITORING);
			job.setMonitoring((Monitoring) subject);
		} else if (subject instanceof ImportJob) {
			job.setType(Job.JOBTYPE_IMPORTJOB);
			job.setImportJob((ImportJob) subject);
		} else {
			job.setType(Job.JOBTYPE_FILLDEVICEGAP);
			job.setDeviceLocation((DeviceLocation) subject);
		}
		job.store();
		return job;
	}

	/** Runs the stored job of that name through the service start; it must log its end and no error. */
	public static Job run(DBFactory factory, String name) throws Exception {
		Job job = Job.find(factory, name);
		assertNotNull(job, "no job named " + name);
		assertTrue(JobRunner.run(job), "job " + name + " failed");
		boolean ended = false;
		// Reads the log of the job fetched again by id; any ERROR entry fails the test with that
		// entry's message.
		for (JobLog log : Job.get(factory, job.getID()).jobLogs()) {
			assertNotEquals(JobLog.ERROR, log.getType(), log.getMessage());
			// Once any JOB_END entry is seen, ended stays true.
			ended |= log.getType() == JobLog.JOB_END;
		}
		assertTrue(ended, "no end entry in the log of " + name);
		return job;
	}

	/** Deletes the job with its log. */
	public static void delete(Job job) throws Exception {
		if (job == null)
			return;
		// Iterates over a copy, so deleting entries cannot disturb the iteration; the logs are
		// removed before the job they belong to.
		for (JobLog log : new ArrayList<JobLog>(job.jobLogs()))
			log.forceDelete();
		job.forceDelete();
	}
}
