package frontoffice.Database.Monitoring;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.SysPara;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Service.Job;
import frontoffice.Service.JobTests;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * One stored monitoring of each type on channels and devices, run as a daily monitoring job through
 * the service start, on quarter-hour values the test writes in the last hours. Checks the events
 * (type, value, slot), corrected values and the mail to a local SMTP server; a second run repeats
 * nothing.
 */
@Timeout(value = 110, unit = TimeUnit.SECONDS)
class MonitoringTypesTest {

	static final long QH = 900000L;
	static DBFactory factory;
	static String tag;
	static GreenMail mail;
	static DeviceLocation location;
	static List<Device> devices = new ArrayList<>();
	static List<Monitoring> monitorings = new ArrayList<>();
	static List<Job> jobs = new ArrayList<>();
	static List<DBObject> made = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		factory = JobTests.factory();
		tag = "MonitoringTypesTest-" + System.currentTimeMillis();
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		location = factory.createDeviceLocation();
		location.setName(tag);
		location.store();
	}

	// ------------------------------------------------------------------ channel state (4)

	/** 4: each change of the whole value toggles on/off; a constant channel stays quiet. */
	@Test
	void channelStateTogglesOnEachChange() throws Exception {
		long t0 = start(6);
		Device d = device("4", 900, t0, new double[] { 0, 0, 1, 1, 0, 2 }, new double[] { 7, 7, 7, 7, 7, 7 });
		Monitoring m = monitoring(MonitoringType.CHANNEL_STATE, "", channel(d, 0), channel(d, 1));

		run(m);

		assertEvents(m, t0, new int[] { 8, 2, 1 }, new int[] { 9, 4, 0 }, new int[] { 8, 5, 2 });
		assertEquals(1, mails(m).size());
		run(m);
		assertEquals(3, events(m).size());
	}

	/** 4: channel B starts from its own first value, not from the state channel A ended in. */
	@Test
	void channelStateStartsEachChannelFromItsOwnState() throws Exception {
		long t0 = start(5);
		Device d = device("4b", 900, t0, new double[] { 0, 0, 1, 1, 0 }, new double[] { 7, 7, 0, 0, 0 });
		Monitoring m = monitoring(MonitoringType.CHANNEL_STATE, "", channel(d, 0), channel(d, 1));

		run(m);

		List<MonitoringEvent> events = events(m);
		assertEquals(3, events.size());
		MonitoringEvent b = events.get(2);
		assertEquals(channel(d, 1).getID(), b.getChannel().getID());
		assertEquals(9, b.getType(), "B starts on at 7 and goes off at 0");
		assertEquals(0, b.getValue(), 1e-9);
		assertEquals(t0 + 2 * QH, b.getEventTime());
	}

	// ------------------------------------------------------------------ relation (16), difference (17)

	/** 16: A above 50 while B below 10: the first of many bad slots (12 hours) raises 32. */
	@Test
	void relationRaisesOnTheFirstBadSlot() throws Exception {
		int n = 48;
		long t0 = start(n);
		double[] a = new double[n], b = new double[n];
		for (int i = 0; i < n; i++) {
			a[i] = 60;
			b[i] = i == 0 ? 15 : 5;
		}
		MeasureType[] types = { measureType("A"), measureType("B") };
		Device d = device("16", 900, t0, a, b);
		channel(d, 0).setMeasureType(types[0]);
		channel(d, 1).setMeasureType(types[1]);
		d.store();
		Monitoring m = monitoring(MonitoringType.DEVICE_STRUCTURE_RELATION, "MEASURETYP_1=" + types[0].getID()
				+ ";MEASURETYP_2=" + types[1].getID() + ";FUNCTION_1=2;LIMES1=50;FUNCTION_2=1;LIMES2=10", d);

		run(m);

		assertEvents(m, t0, new int[] { 32, 1, 60 });
		assertEquals(1, mails(m).size());
		run(m);
		assertEquals(1, events(m).size());
	}

	/** 17: A - B above 20: the first of many bad slots (12 hours) raises 34 with the difference. */
	@Test
	void differenceRaisesOnTheFirstBadSlot() throws Exception {
		int n = 48;
		long t0 = start(n);
		double[] a = new double[n], b = new double[n];
		for (int i = 0; i < n; i++) {
			a[i] = 100;
			b[i] = i == 0 ? 90 : 50 + i % 20;
		}
		MeasureType[] types = { measureType("A"), measureType("B") };
		Device d = device("17", 900, t0, a, b);
		channel(d, 0).setMeasureType(types[0]);
		channel(d, 1).setMeasureType(types[1]);
		d.store();
		Monitoring m = monitoring(MonitoringType.DEVICE_STRUCTURE_DIFFERENCE, "MEASURETYP_1=" + types[0].getID()
				+ ";MEASURETYP_2=" + types[1].getID() + ";FUNCTION_1=2;LIMES1=20", d);

		run(m);

		assertEvents(m, t0, new int[] { 34, 1, 49 });
		assertEquals(1, mails(m).size());
		run(m);
		assertEquals(1, events(m).size());
	}

	// ------------------------------------------------------------------ helpers

	/** The slot n quarter hours before the current one: values at start(n) + i * QH lie in the past. */
	static long start(int n) {
		return System.currentTimeMillis() / QH * QH - n * QH;
	}

	/** A device with one channel per value row (channel i+1, factor 1), values every period from t0. */
	static Device device(String name, int period, long t0, double[]... rows) throws Exception {
		Device device = location.createDevice();
		device.setName(tag + " " + name);
		device.setPeriod(period);
		for (int c = 0; c < rows.length; c++) {
			Channel channel = device.createChannel();
			channel.setName((char) ('A' + c) + "");
			channel.setFactor(1.0);
		}
		device.store();
		devices.add(device);
		for (int i = 0; i < rows[0].length; i++) {
			DataSet set = device.createDataSet();
			set.setTimeStamp(t0 + i * period * 1000L);
			set.setPeriod(period);
			for (int c = 0; c < rows.length; c++) {
				ChannelData data = set.createChannelData(channel(device, c).getChannelNr());
				data.setValue(rows[c][i]);
				data.setCorrectedValue(rows[c][i]);
			}
			set.store();
		}
		return device;
	}

	static Channel channel(Device device, int index) throws Exception {
		List<Channel> list = new ArrayList<>(device.channels());
		list.sort(Comparator.comparingInt(Channel::getChannelNr));
		return list.get(index);
	}

	static MeasureType measureType(String name) throws Exception {
		MeasureType type = new MeasureType(factory);
		type.setName(tag + " " + name + " " + made.size());
		type.store();
		made.add(type);
		return type;
	}

	/** A monitoring of the type with paras "KEY=value;...", mailing to its own address, over the objects, and a daily job. */
	static Monitoring monitoring(int type, String paras, DBObject... objects) throws Exception {
		Monitoring m = MonitoringType.get(factory, type).createMonitoring();
		monitorings.add(m);
		m.setName(tag + " " + type + " " + monitorings.size());
		m.setFirstEMail("m" + monitorings.size() + "-" + type + "@monitor.test");
		for (String p : paras.split(";"))
			if (p.contains("="))
				m.setPara(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		for (DBObject o : objects) {
			MonitoringObject mo = m.createMonitoringObject();
			mo.setDBObject(o);
		}
		m.store();
		Job job = JobTests.storeJob(factory, m.getName(), m);
		job.setPeriod(1); // daily: the first check starts one day back
		job.store();
		jobs.add(job);
		return m;
	}

	/** Points the mail settings at the local SMTP server and runs the monitoring's job. */
	static void run(Monitoring m) throws Exception {
		SysPara.setValue(factory, "EMAILSERVER", "127.0.0.1");
		SysPara.setValue(factory, "EMAILPORT", mail.getSmtp().getPort());
		if (SysPara.getStringValue(factory, "EMAILADDRESS") == null || SysPara.getStringValue(factory, "EMAILADDRESS").isEmpty())
			SysPara.setValue(factory, "EMAILADDRESS", "monitor@localhost");
		JobTests.run(factory, m.getName());
	}

	static List<MonitoringEvent> events(Monitoring m) throws Exception {
		List<MonitoringEvent> list = new ArrayList<>(Monitoring.get(factory, m.getID()).monitoringEvents());
		list.sort(Comparator.comparingLong(MonitoringEvent::getID));
		return list;
	}

	/** Each expected event as {type, slot, value}, in the order written. */
	static void assertEvents(Monitoring m, long t0, int[]... expected) throws Exception {
		List<MonitoringEvent> events = events(m);
		StringBuilder seen = new StringBuilder();
		for (MonitoringEvent e : events)
			seen.append(e.getType()).append('@').append((e.getEventTime() - t0) / (double) QH).append('=').append(e.getValue()).append(' ');
		assertEquals(expected.length, events.size(), "events: " + seen);
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], events.get(i).getType(), "type of event " + i + ": " + seen);
			assertEquals(t0 + expected[i][1] * QH, events.get(i).getEventTime(), "slot of event " + i + ": " + seen);
			assertEquals(expected[i][2], events.get(i).getValue(), 1e-6, "value of event " + i + ": " + seen);
		}
	}

	/** The mails the local server received for the monitoring's address. */
	static List<MimeMessage> mails(Monitoring m) throws Exception {
		List<MimeMessage> list = new ArrayList<>();
		for (MimeMessage message : mail.getReceivedMessages())
			if (message.getRecipients(Message.RecipientType.TO)[0].toString().equals(m.getFirstEMail()))
				list.add(message);
		return list;
	}

	@AfterAll
	static void cleanUp() throws Exception {
		if (mail != null)
			mail.stop();
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/webdb", "web", "web")) {
			for (Monitoring m : monitorings)
				for (String table : new String[] { "monitoringevent", "maillog", "monitoringlp", "monitoringobject", "monitoring" })
					delete(c, "DELETE FROM " + table + " WHERE MonitoringID=?", m.getID());
			for (Job j : jobs) {
				delete(c, "DELETE FROM joblog WHERE JobID=?", j.getID());
				delete(c, "DELETE FROM job WHERE JobID=?", j.getID());
			}
			for (Device d : devices) {
				delete(c, "DELETE FROM channeldata WHERE DataSetID IN (SELECT DataSetID FROM dataset WHERE DeviceID=?)", d.getID());
				delete(c, "DELETE FROM dataset WHERE DeviceID=?", d.getID());
				delete(c, "DELETE FROM channel WHERE DeviceID=?", d.getID());
				delete(c, "DELETE FROM device WHERE DeviceID=?", d.getID());
			}
			if (location != null)
				delete(c, "DELETE FROM devicelocation WHERE DeviceLocationID=?", location.getID());
		}
		for (DBObject o : made)
			o.forceDelete();
	}

	private static void delete(Connection c, String sql, long id) throws Exception {
		try (PreparedStatement p = c.prepareStatement(sql)) {
			p.setLong(1, id);
			p.executeUpdate();
		}
	}
}
