/*
 * Stores a device with one quarter-hour channel, a monitoring of a given type over that channel
 * and a daily job, runs the job with JobRunner and checks the events written. The time-range tests
 * need no stored data; they only split a day with an unsaved monitoring's time ranges. Each test
 * gets a fresh factory, a name stamped with the current time and a t0 four quarter hours back. The
 * lists collect what storeJob creates, so the cleanup after each test can delete those rows with
 * plain SQL.
 */
package frontoffice.Database.Monitoring;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBFactory;
import frontoffice.Service.JobTests;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Service.Job;
import frontoffice.Service.JobRunner;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Runs stored monitoring jobs through the service start against the MariaDB (webdb, web/web) and
 * checks the events they store. No mail server is configured, so the mail to the monitoring's
 * address is only logged.
 */
@Tag("monjob")
@Timeout(value = 120, unit = TimeUnit.SECONDS)
class MonitoringJobTest {

	/**
	 * Per-test state: JUnit creates a new instance for each test method, so these lists only hold
	 * the current test's rows.
	 */
	DBFactory factory;
	String name;
	long t0;
	/**
	 * Set by storeJob; the assertions compare event channels with it.
	 */
	Channel channel;
	List<DeviceLocation> locations = new ArrayList<>();
	List<Monitoring> monitorings = new ArrayList<>();
	List<Job> jobs = new ArrayList<>();

	@BeforeEach
	void connect() throws Exception {
		factory = JobTests.factory();
		// JobTests.factory can return null, and then the test fails here before anything is
		// written.
		assertNotNull(factory, "no connection to webdb");
		// Job.find looks the job up by this name, so the timestamp keeps it apart from earlier
		// runs' jobs.
		name = "MonitoringJobTest-" + System.currentTimeMillis();
		// values every 15 minutes from t0, all in the past
		t0 = System.currentTimeMillis() / 900000L * 900000L - 4 * 900000L;
	}

	@Test
	void minMaxChannelJobStoresEvents() throws Exception {
		// Values 50, 150, 60 and -5 against the channel limits 0 to 100. The first value is in
		// range, so events start at slot 1.
		Monitoring monitoring = storeJob(MonitoringType.MIN_MAX_CHANNEL, null, 50, 150, 60, -5);

		assertTrue(JobRunner.run(Job.find(factory, name)));

		List<MonitoringEvent> events = Monitoring.get(factory, monitoring.getID()).monitoringEvents();
		assertEquals(3, events.size(), "50 stays quiet, 150 above max, 60 back in range, -5 below min");
		// Expected event types and values per slot, matched against events in the order they were
		// returned.
		int[] types = { 2, 3, 1 };
		double[] values = { 150, 60, -5 };
		for (int i = 0; i < 3; i++) {
			MonitoringEvent event = events.get(i);
			assertEquals(types[i], event.getType());
			assertEquals(values[i], event.getValue(), 1e-9);
			assertEquals(t0 + (i + 1) * 900000L, event.getEventTime());
			assertEquals(channel.getID(), event.getChannel().getID());
			assertNotNull(event.getMonitoringObject());
		}
		// The check mark ends at the last value's time, t0 + 3 slots, and the second run starts
		// from there.
		assertEquals(t0 + 3 * 900000L, Monitoring.get(factory, monitoring.getID()).monitoringObjects().get(0).getLastCheck());

		// a second run starts after the last checked value and writes nothing again
		assertTrue(JobRunner.run(Job.find(factory, name)));
		assertEquals(3, Monitoring.get(factory, monitoring.getID()).monitoringEvents().size());
	}

	@Test
	void sensorJobWritesOneEventPerBreakAndOneWhenBack() throws Exception {
		// Minimum "3" as the sensor parameter, against values 5, 1, -2 and 5.
		Monitoring monitoring = storeJob(MonitoringType.SENSOR_CHANNEL, "3", 5, 1, -2, 5);

		assertTrue(JobRunner.run(Job.find(factory, name)));

		List<MonitoringEvent> events = Monitoring.get(factory, monitoring.getID()).monitoringEvents();
		assertEquals(2, events.size(), "1 and -2 are one line break, 5 ends it");
		// Type 20 at slot 1, where 1 first falls below 3; -2 continues the same break. Type 22
		// comes at slot 3, where 5 is back.
		assertEquals(20, events.get(0).getType());
		assertEquals(t0 + 900000L, events.get(0).getEventTime());
		assertEquals(22, events.get(1).getType());
		assertEquals(t0 + 3 * 900000L, events.get(1).getEventTime());
	}

	@Test
	void timeRangeWithinOneHourIsOneWindowPerDay() throws Exception {
		Monitoring monitoring = new Monitoring(factory);
		monitoring.setUseTimeRange(true);
		// Every range of the new monitoring gets the same window from 8:10 to 8:50.
		for (TimeRange range : monitoring.timeRanges()) {
			range.setFromHour(8);
			range.setFromMinute(10);
			range.setTillHour(8);
			range.setTillMinute(50);
		}
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MARCH, 4, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Local midnight, so the window offsets below are minutes after midnight on that day.
		long day = c.getTimeInMillis();

		// The window lies within one day and doesn't cross midnight, so the whole day gives
		// exactly one part.
		List<TimePart> parts = monitoring.timeParts(day, day + 86400000L);

		assertEquals(1, parts.size());
		assertEquals(day + (8 * 60 + 10) * 60000L, parts.get(0).getFrom());
		assertEquals(day + (8 * 60 + 50) * 60000L, parts.get(0).getTill());
	}

	@Test
	void timeRangeOverMidnightSplitsAtMidnight() throws Exception {
		Monitoring monitoring = new Monitoring(factory);
		monitoring.setUseTimeRange(true);
		// The window starts at 22:30 and ends at 6:30, so it crosses midnight.
		for (TimeRange range : monitoring.timeRanges()) {
			range.setFromHour(22);
			range.setFromMinute(30);
			range.setTillHour(6);
			range.setTillMinute(30);
		}
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MARCH, 4, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		long day = c.getTimeInMillis();

		List<TimePart> parts = monitoring.timeParts(day, day + 86400000L);

		// The day is split into 0:00–6:30 and 22:30–24:00, in time order.
		assertEquals(2, parts.size());
		assertEquals(day, parts.get(0).getFrom());
		assertEquals(day + (6 * 60 + 30) * 60000L, parts.get(0).getTill());
		assertEquals(day + (22 * 60 + 30) * 60000L, parts.get(1).getFrom());
		assertEquals(day + 86400000L, parts.get(1).getTill());
	}

	@Test
	void timeRangesAllInactiveGiveNoParts() throws Exception {
		Monitoring monitoring = new Monitoring(factory);
		monitoring.setUseTimeRange(true);
		for (TimeRange range : monitoring.timeRanges())
			range.setActive(false);
		// Any day-long span will do here, since no range is active; t0 minus a day is not aligned
		// to midnight.
		long day = t0 - 86400000L;

		// The preemptive timeout aborts the call after 10 s, so a call that never returns fails
		// here rather than at the class limit.
		List<TimePart> parts = assertTimeoutPreemptively(java.time.Duration.ofSeconds(10), () -> monitoring.timeParts(day, day + 86400000L));

		assertEquals(0, parts.size());
	}

	/**
	 * Stores a location, a device with one channel (limits 0..100) and a value every 15 minutes
	 * from t0, a monitoring of the type on that channel and a daily monitoring job for it.
	 */
	Monitoring storeJob(int type, String sensorMin, double... values) throws Exception {
		// The location is stored first, which gives it an ID before the device is created under
		// it.
		DeviceLocation location = factory.createDeviceLocation();
		location.setName(name);
		location.store();
		locations.add(location);
		Device device = location.createDevice();
		device.setName(name);
		device.setPeriod(900);
		channel = device.createChannel();
		channel.setName("P");
		channel.setFactor(1.0);
		channel.setMinValue(0);
		channel.setMaxValue(100);
		// Nothing calls device.store(), so this second location store is the one expected to write
		// the new device and channel.
		location.store();
		for (int i = 0; i < values.length; i++) {
			DataSet set = device.createDataSet();
			// One data set per value, 900 s apart from t0. The raw and corrected values are the
			// same, so the monitoring starts from uncorrected data.
			set.setTimeStamp(t0 + i * 900000L);
			set.setPeriod(900);
			ChannelData data = set.createChannelData(channel.getChannelNr());
			data.setValue(values[i]);
			data.setCorrectedValue(values[i]);
			set.store();
		}

		Monitoring monitoring = MonitoringType.get(factory, type).createMonitoring();
		monitorings.add(monitoring);
		monitoring.setName(name);
		monitoring.setFirstEMail("ops@example.invalid");
		// Only the sensor type gets a minimum parameter; other types pass null and set none.
		if (sensorMin != null)
			monitoring.setPara(Monitoring.PARA_MIN_CHANNEL_SENSOR, sensorMin);
		// Ties the monitoring to this channel; it is stored along with the monitoring below.
		monitoring.getOrCreateMonitoringObject(channel);
		monitoring.store();
		Job job = new Job(factory);
		jobs.add(job);
		job.setName(name);
		job.setType(Job.JOBTYPE_MONITORING);
		job.setMonitoring(monitoring);
		job.setPeriod(1); // daily: the first check starts one day back
		job.store();
		return monitoring;
	}

	@AfterEach
	void cleanUp() throws Exception {
		// Deletes through plain JDBC with the same connection settings as the database. Child
		// tables go first in each group: events, mail log and objects before the monitoring, the
		// job log before the job, channel data before data sets, channels, devices and the
		// location.
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/webdb", "web", "web")) {
			for (Monitoring m : monitorings)
				for (String table : new String[] { "monitoringevent", "maillog", "monitoringobject", "monitoring" })
					delete(c, "DELETE FROM " + table + " WHERE MonitoringID=?", m.getID());
			for (Job j : jobs) {
				delete(c, "DELETE FROM joblog WHERE JobID=?", j.getID());
				delete(c, "DELETE FROM job WHERE JobID=?", j.getID());
			}
			for (DeviceLocation l : locations) {
				for (Device d : l.devices()) {
					// Channel data has no device column here, so its rows are found through the
					// device's data sets. That is why they are deleted before the data sets.
					delete(c, "DELETE FROM channeldata WHERE DataSetID IN (SELECT DataSetID FROM dataset WHERE DeviceID=?)", d.getID());
					delete(c, "DELETE FROM dataset WHERE DeviceID=?", d.getID());
					delete(c, "DELETE FROM channel WHERE DeviceID=?", d.getID());
					delete(c, "DELETE FROM device WHERE DeviceID=?", d.getID());
				}
				delete(c, "DELETE FROM devicelocation WHERE DeviceLocationID=?", l.getID());
			}
		}
	}

	/**
	 * Runs one DELETE with its single ID parameter and closes the statement.
	 */
	private static void delete(Connection c, String sql, long id) throws Exception {
		try (PreparedStatement p = c.prepareStatement(sql)) {
			p.setLong(1, id);
			p.executeUpdate();
		}
	}
}
