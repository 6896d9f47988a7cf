/*
 * Checks report behaviour against the live database that JobTests.factory() connects to. The main
 * test builds its own location, device and channel, writes eight quarter-hour data sets, stores a
 * channel report and a report job, and runs the job through JobRunner. It then reads back the file
 * the job wrote, the job's log and the report's mail log, and a finally block removes everything
 * again, children before parents. The other two tests check limit-value lookup on unsaved objects,
 * and how removeDevice prunes report objects whose structure draws on the removed device's
 * channels.
 */
package frontoffice.Database.Reporting;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBFactory;
import frontoffice.Service.JobTests;
import frontoffice.Database.Common.MailLog;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobLog;
import frontoffice.Service.JobRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs a stored channel report (type 7) as a job through the service start against the MariaDB
 * (webdb, web/web): quarter-hour values of one channel, reported as hourly sums in one CSV file per
 * table in a folder; the report names an e-mail address, so the run also leaves a mail log entry.
 * Also the limit values the min/max charts draw.
 */
@Tag("reportjob")
class ReportJobTest {

	@Test
	@Timeout(value = 120, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void channelReportJobWritesTheHourSums(@TempDir Path dir) throws Exception {
		DBFactory factory = JobTests.factory();
		assertNotNull(factory, "no connection to webdb");
		// The millisecond suffix keeps this run's location, device, report and job apart from
		// those of earlier runs, and lets Job.find pick out exactly this job by name.
		String name = "ReportJobTest-" + System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		// clear() resets every field, milliseconds included, so from is exactly midnight local
		// time; without it the current milliseconds would shift every data time and the hour
		// boundaries in the file.
		c.clear();
		c.set(2024, Calendar.MARCH, 1, 0, 0, 0);
		long from = c.getTimeInMillis();

		DeviceLocation location = new DeviceLocation(factory);
		location.setName(name);
		location.store();
		Device device = location.createDevice();
		device.setName(name);
		// A 900-second period makes the eight data sets follow each other as contiguous quarter
		// hours.
		device.setPeriod(900);
		device.store();
		Channel channel = device.createChannel();
		channel.setName("Bezug");
		channel.setMedium(Medium.get(factory, 1L));
		// Stored a second time once the channel has its name and medium; the data sets below refer
		// to the channel only by its number.
		device.store();
		Report report = null;
		Job job = null;
		try {
			// 0.25, 0.5, ... 2.0 at 00:15 ... 02:00, measured and corrected value alike
			for (int i = 1; i <= 8; i++) {
				DataSet set = device.createDataSet();
				set.setTimeStamp(from + i * 900000L);
				set.setPeriod(900);
				ChannelData data = set.addChannelData(channel.getChannelNr());
				data.setValue(i * 0.25);
				data.setCorrectedValue(i * 0.25);
				set.store();
			}

			report = ReportType.get(factory, ReportType.CHANNEL).createReport();
			report.setName(name);
			report.setDirName(dir.toString());
			report.setFileType(Report.FILETYPE_CSV);
			report.setTimeType(Report.TIMETYPE_FREE);
			report.setPeriod(3600);
			report.setFromTime(from);
			// Period 3600 over two hours gives two rows: the 01:00 row sums 0.25+0.5+0.75+1.0 =
			// 2.5 and the 02:00 row 1.25+1.5+1.75+2.0 = 6.5, the values asserted below with
			// decimal commas.
			report.setTillTime(from + 2 * 3600000L);
			// Without an e-mail address the mail-log check at the end would have nothing to find.
			report.setFirstEMail("reports@example.org");
			// The channel is attached through a report object, which the cleanup must delete
			// before the report itself.
			report.createReportObject().setDBObject(channel);
			report.store();
			job = new Job(factory);
			job.setName(name);
			job.setType(Job.JOBTYPE_REPORT);
			job.setReport(report);
			job.store();

			// The job is looked up again by name rather than passed in, so the run works on the
			// stored job.
			assertTrue(JobRunner.run(Job.find(factory, name)));

			File[] files = dir.toFile().listFiles();
			// A single channel yields a single table, hence exactly one file in the otherwise
			// empty temporary folder.
			assertEquals(1, files.length);
			assertTrue(files[0].getName().startsWith(name) && files[0].getName().endsWith(".csv"), files[0].getName());
			String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
			assertTrue(text.contains("Zeit;Bezug [kWh]"), text);
			assertTrue(text.contains("01.03.2024 01:00;2,50\r\n01.03.2024 02:00;6,50"), text);

			boolean ended = false;
			// Reloaded by ID so the entries written during the run are read back; any ERROR entry
			// fails the test with its message, and at least one JOB_END entry must exist.
			for (JobLog log : Job.get(factory, job.getID()).jobLogs()) {
				assertNotEquals(JobLog.ERROR, log.getType(), log.getMessage());
				ended |= log.getType() == JobLog.JOB_END;
			}
			assertTrue(ended);
			boolean mailed = false;
			// The window from 0 to one day ahead takes in every mail log the run can have written.
			for (MailLog log : report.mailLogs(0, System.currentTimeMillis() + 86400000L))
				mailed |= "reports@example.org".equals(log.getTargetAddress());
			assertTrue(mailed, "no mail log for the report's address");
		} finally {
			if (job != null) {
				// Each cleanup loop walks a copy, so deleting entries does not disturb iteration
				// over the object's own list.
				for (JobLog log : new ArrayList<JobLog>(job.jobLogs()))
					log.forceDelete();
				job.forceDelete();
			}
			if (report != null) {
				for (MailLog log : new ArrayList<MailLog>(report.mailLogs(0, System.currentTimeMillis() + 86400000L)))
					log.forceDelete();
				for (ReportObject object : new ArrayList<ReportObject>(report.reportObjects()))
					object.forceDelete();
				report.forceDelete();
			}
			// Deletion runs from the channel values up through data sets and device to the
			// location, the reverse of how they were built.
			ChannelData.delete(device, channel.getChannelNr());
			DataSet.delete(device);
			device.forceDelete();
			device.deleteFromDatabase();
			location.forceDelete();
		}
	}

	/**
	 * The limit lines of the min/max charts: the report's MIN_VALUE/MAX_VALUE parameters, else the
	 * object's own minimum and maximum.
	 */
	@Test
	@Timeout(value = 60, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void limitValuesComeFromTheParameterElseFromTheObject() throws Exception {
		DBFactory factory = JobTests.factory();
		assertNotNull(factory, "no connection to webdb");
		// Neither the channel nor the report is stored; the lookup works on the objects in memory.
		Channel channel = new Channel(factory);
		channel.setMinValue(0.5);
		channel.setMaxValue(1.75);
		Report report = new Report(factory);
		assertEquals(0.5, report.getMinValue(channel), 1e-9);
		assertEquals(1.75, report.getMaxValue(channel), 1e-9);
		// Setting only the maximum leaves the minimum to fall back to the channel, so the two
		// parameters apply independently.
		report.setPara(Report.PARA_MAX_VALUE, 3.0);
		assertEquals(3.0, report.getMaxValue(channel), 1e-9);
		assertEquals(0.5, report.getMinValue(channel), 1e-9);
	}

	/** Removing a device drops the report's structure whose data sources are that device's channels. */
	@Test
	@Timeout(value = 60, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void removeDeviceDropsTheStructureOverItsChannels() throws Exception {
		DBFactory factory = JobTests.factory();
		String name = "ReportJobTest-" + System.currentTimeMillis();
		DeviceLocation location = new DeviceLocation(factory);
		location.setName(name);
		location.store();
		Device device = location.createDevice();
		device.setName(name);
		device.store();
		Channel c1 = device.createChannel();
		Channel c2 = device.createChannel();
		// Both unnamed channels become data sources of the structure below, so the structure
		// depends on this device alone.
		device.store();
		frontoffice.Database.Structure.Structure structure = new frontoffice.Database.Structure.Structure(factory);
		structure.setName(name);
		structure.store();
		Report report = ReportType.get(factory, ReportType.CHANNEL).createReport();
		try {
			for (Channel c : new Channel[] { c1, c2 }) {
				frontoffice.Database.Structure.StructureDataSource source = structure.createStructureDataSource();
				source.setChannel(c);
				source.store();
			}
			report.setName(name);
			// The report's only object is the structure, not a channel, so removeDevice has to
			// follow the structure's data sources back to the device.
			report.createReportObject().setDBObject(structure);
			report.store();
			report.removeDevice(device);
			// Read back by ID so the check sees the stored report objects, not the in-memory list.
			assertEquals(0, Report.get(factory, report.getID()).reportObjects().size());
		} finally {
			for (ReportObject object : new ArrayList<ReportObject>(report.reportObjects()))
				object.forceDelete();
			report.forceDelete();
			for (frontoffice.Database.Structure.StructureDataSource source : new ArrayList<frontoffice.Database.Structure.StructureDataSource>(structure.structureDataSources()))
				source.forceDelete();
			structure.forceDelete();
			device.forceDelete();
			device.deleteFromDatabase();
			location.forceDelete();
		}
	}
}
