package frontoffice.Database.Monitoring;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.Common.Wohnung;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.ChannelDataSet;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Communication.OPCVariable;
import frontoffice.Database.Curve.Curve;
import frontoffice.Database.Curve.CurveData;
import frontoffice.Database.Curve.CurveGroup;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobRequest;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.SysPara;
import frontoffice.Service.JobTests;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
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
 * One stored monitoring of each type (2 and 10 are in MonitoringJobTest), run as a daily monitoring
 * job through the service start, on quarter-hour values the test writes in the last hours. Checks
 * the events (type, value, slot), corrected values and the mail to a local SMTP server (the system
 * parameters EMAILSERVER/EMAILPORT point at it during the run); a second run repeats nothing.
 */
@Timeout(value = 110, unit = TimeUnit.SECONDS)
class MonitoringTypesTest {

	static final long QH = 900000L;
	static DBFactory factory;
	static String tag;
	static GreenMail mail;
	static String mailServer, mailPort, mailAddress;
	static DeviceLocation location;
	static List<Device> devices = new ArrayList<>();
	static List<Monitoring> monitorings = new ArrayList<>();
	static List<Job> jobs = new ArrayList<>();
	static List<DBObject> made = new ArrayList<>();
	static List<OPCVariable> opcVariables = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		factory = JobTests.factory();
		tag = "MonitoringTypesTest-" + System.currentTimeMillis();
		mailServer = sysPara("EMAILSERVER", "StringValue");
		mailPort = sysPara("EMAILPORT", "IntValue");
		mailAddress = sysPara("EMAILADDRESS", "StringValue");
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

		assertEvents(m, t0, new double[] { 8, 2, 1 }, new double[] { 9, 4, 0 }, new double[] { 8, 5, 2 });
		assertEquals(1, mails(m).size());
		assertEquals("Monitoring: " + m.getName(), mails(m).get(0).getSubject());
		assertEquals(3, com.icegreen.greenmail.util.GreenMailUtil.getBody(mails(m).get(0)).split("Type:").length - 1, "one line per event");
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

		assertEvents(m, t0, new double[] { 32, 1, 60 });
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

		assertEvents(m, t0, new double[] { 34, 1, 49 });
		assertEquals(1, mails(m).size());
		run(m);
		assertEquals(1, events(m).size());
	}


	// ------------------------------------------------------------------ data gap (1)

	/** 1: a gap of two hours after slot 3 and the time before the first value; the gap is filled with the value before it. */
	@Test
	void dataGapReportsAndFillsWithTheValueBefore() throws Exception {
		long t0 = start(16);
		Device d = device("1", 900, t0, new double[] { 1, 2, 3, 4 });
		for (int i = 12; i < 16; i++)
			put(d, t0 + i * QH, i + 1);
		Monitoring m = monitoring(MonitoringType.DATAGAP, "HOURS=1;CBEFORE=true", d);

		run(m);

		List<MonitoringEvent> events = events(m);
		assertEquals(2, events.size());
		assertEquals(7, events.get(0).getType());
		assertTrue(events.get(0).getEventTime() < t0, "the time before the first value");
		assertEquals(7, events.get(1).getType());
		assertEquals(t0 + 3 * QH, events.get(1).getEventTime());
		List<ChannelDataSet> filled = values(d, 0, t0 + 4 * QH, t0 + 11 * QH);
		assertEquals(8, filled.size());
		for (ChannelDataSet v : filled) {
			assertEquals(4, v.getCorrectedValue(), 1e-9);
			assertEquals(4, v.getType());
		}
		assertEquals(1, mails(m).size());
		run(m);
		assertEquals(2, events(m).size());
	}

	// ------------------------------------------------------------------ peaks (5, 9)

	/** 5: 500 lies outside 0..100 and is replaced by the mean of its neighbours. */
	@Test
	void devicePeakIsCorrectedToTheMeanOfItsNeighbours() throws Exception {
		long t0 = start(3);
		Device d = device("5", 900, t0, new double[] { 50, 500, 60 });
		Monitoring m = monitoring(MonitoringType.DEVICE_PEAK, "MINV=0;MAXV=100", d);

		run(m);

		assertEvents(m, t0, new double[] { 11, 1, 500 });
		ChannelDataSet v = values(d, 0, t0 + QH, t0 + QH).get(0);
		assertEquals(55, v.getCorrectedValue(), 1e-9);
		assertEquals(1, v.getCorrectedType());
		assertEquals(1, mails(m).size());
		run(m);
		assertEquals(1, events(m).size());
	}

	/** 5 on a meter: the step to 500 is out of range; the spike is set halfway between 101 and 102. */
	@Test
	void devicePeakOnAMeterInterpolatesBetweenItsNeighbours() throws Exception {
		long t0 = start(6);
		Device d = device("5m", 900, t0, new double[] { 100, 101, 500, 102, 103, 104 });
		channel(d, 0).setType(Channel.TYPE_METERCOUNT);
		d.store();
		Monitoring m = monitoring(MonitoringType.DEVICE_PEAK, "MINV=0;MAXV=100", d);

		run(m);

		assertEvents(m, t0, new double[] { 19, 2, 500 });
		assertEquals(101.5, values(d, 0, t0 + 2 * QH, t0 + 2 * QH).get(0).getCorrectedValue(), 1e-9);
	}

	/** 9: 500 and -20 lie outside 0..100; each is replaced by the mean of its valid neighbours. */
	@Test
	void channelPeakCorrectsEachPeak() throws Exception {
		long t0 = start(6);
		Device d = device("9", 900, t0, new double[] { 50, 500, 60, 55, -20, 40 });
		Monitoring m = monitoring(MonitoringType.CHANNEL_PEAK, "MINV=0;MAXV=100", channel(d, 0));

		run(m);

		assertEvents(m, t0, new double[] { 19, 1, 500 }, new double[] { 19, 4, -20 });
		assertEquals(55, values(d, 0, t0 + QH, t0 + QH).get(0).getCorrectedValue(), 1e-9);
		assertEquals(47.5, values(d, 0, t0 + 4 * QH, t0 + 4 * QH).get(0).getCorrectedValue(), 1e-9);
		assertEquals(1, values(d, 0, t0 + 4 * QH, t0 + 4 * QH).get(0).getCorrectedType());
		assertEquals(1, mails(m).size());
		run(m);
		assertEquals(2, events(m).size());
	}

	/** 9: with a fixed correction value (CTF, CV=7) the peaks become 7, not the mean of their neighbours. */
	@Test
	void channelPeakTakesTheFixedValue() throws Exception {
		long t0 = start(3);
		Device d = device("9b", 900, t0, new double[] { 50, 500, 60 });
		Monitoring m = monitoring(MonitoringType.CHANNEL_PEAK, "MINV=0;MAXV=100;CTF=true;CV=7", channel(d, 0));

		run(m);

		assertEvents(m, t0, new double[] { 19, 1, 500 });
		assertEquals(7, values(d, 0, t0 + QH, t0 + QH).get(0).getCorrectedValue(), 1e-9);
	}

	// ------------------------------------------------------------------ gathering (6), recollection (13), EWE mail (1002)

	/** 6: data two days old on a device fed by an import is stale (12); once new data comes the device is back (29). */
	@Test
	void gatheringReportsStaleAndBack() throws Exception {
		long old = start(2 * 96);
		Device d = device("6", 900, old, new double[] { 5 });
		d.setType(47);
		d.store();
		Monitoring m = monitoring(MonitoringType.DEVICE_GATHERING, "DAYS=1", d);

		run(m);
		assertEvents(m, old, new double[] { 12, 0, 0 });

		long now = start(1);
		put(d, now, 6);
		run(m);
		assertEvents(m, old, new double[] { 12, 0, 0 }, new double[] { 29, 2 * 96 - 1, 0 });
		assertEquals(2, mails(m).size());
		run(m);
		assertEquals(2, events(m).size());
	}

	/** 13: a read job every 4 hours; its last run window holds a gap of more than an hour: event 7 and a job request over it. */
	@Test
	void reCollectionRequestsTheGap() throws Exception {
		long t0 = start(16);
		Device d = device("13", 900, t0, new double[] { 1, 1, 1, 1, 1 });
		for (int i = 11; i < 16; i++)
			put(d, t0 + i * QH, 1);
		Job read = new Job(factory);
		read.setName(tag + " read");
		read.setType(0);
		read.setDevice(d);
		read.setPeriod(4);
		read.setHour(4);
		read.setIsActive(true);
		read.setLastTime(t0 + 15 * QH + 60000L);
		read.store();
		jobs.add(read);
		Monitoring m = monitoring(MonitoringType.RECOLLECTION, "MINUTES=60;JOB_COUNT=1", d);

		run(m);

		assertEvents(m, t0, new double[] { 7, 4, 0 });
		assertNotNull(JobRequest.find(factory.getDBUser(), d, 1, 1, 2, t0 + 4 * QH, t0 + 11 * QH), "a new request (type 1, status 1) over the gap");
		assertEquals(1, requests(d));
		assertEquals(1, mails(m).size());
		run(m);
		assertEquals(1, events(m).size());
		assertEquals(1, requests(d));
	}

	/** 1002: a device silent for three days gets a gap (value 1); a current one a first-run pair 1, 0. */
	@Test
	void eweMailReportsTheSilentDevice() throws Exception {
		long old = start(3 * 96);
		Device silent = device("1002a", 900, old, new double[] { 5 });
		long now = start(1);
		Device current = device("1002b", 900, now, new double[] { 5 });
		Monitoring m = monitoring(MonitoringType.EWEMAIL, "", silent, current);

		run(m);

		List<MonitoringEvent> events = events(m);
		assertEquals(3, events.size());
		assertEquals(silent.getID(), events.get(0).getDevice().getID());
		assertEquals(10, events.get(0).getType());
		assertEquals(1, events.get(0).getValue(), 1e-9);
		assertEquals(old, events.get(0).getEventTime());
		assertEquals(current.getID(), events.get(1).getDevice().getID());
		assertEquals(1, events.get(1).getValue(), 1e-9);
		assertEquals(now - 2000, events.get(1).getEventTime());
		assertEquals(0, events.get(2).getValue(), 1e-9);
		assertEquals(now - 1000, events.get(2).getEventTime());
		assertEquals(1, mails(m).size());
		run(m);
		assertEquals(3, events(m).size());
	}

	// ------------------------------------------------------------------ load profile (7)

	/** 7: 14 days of 100 build the profile; today's 130 is above 100 + 10 % of the mean. */
	@Test
	void loadProfileChannelReportsTheValueAboveTheProfile() throws Exception {
		long t0 = start(3);
		Device d = device("7", 900, t0, new double[] { 100, 130, 100 });
		for (int day = 1; day <= 14; day++)
			for (int i = 0; i < 3; i++)
				put(d, daysBack(t0 + i * QH, day), 100);
		Monitoring m = monitoring(MonitoringType.MIN_MAX_LP_CHANNEL, "LP_MIN=10;LP_MAX=10", channel(d, 0));
		m.createMonitorLPData();

		run(m);

		assertEvents(m, t0, new double[] { 14, 1, 130 });
		assertEquals(1, mails(m).size());
		run(m);
		assertEquals(1, events(m).size());
	}

	// ------------------------------------------------------------------ value range (15)

	/**
	 * 15: above 100 for 30 minutes from 120 on (30); back below from 60 on once later values came (31).
	 * The one special monitoring restarts the firewall over SSH on the host OPNSENSE_HOST names, which
	 * the schema points at this machine.
	 */
	@Test
	void valueRangeReportsTheLongExcessAndItsEnd() throws Exception {
		long t0 = start(7);
		Device d = device("15", 900, t0, new double[] { 50, 120, 130, 140, 60 });
		Monitoring m = monitoring(MonitoringType.VALUERANGE, "LIMES=100;UEBERSCHREITUNG=true;MINUTES=30", channel(d, 0));
		m.setName("SMS-Empfangszentrale");
		m.setFirstEMail("alerts@monitor.example");
		m.store();
		Job job = jobs.get(jobs.size() - 1);
		job.setName(m.getName());
		job.store();

		try (ServerSocket firewall = new ServerSocket(10022, 1, InetAddress.getLoopbackAddress())) {
			firewall.setSoTimeout(60000);
			CompletableFuture<Boolean> called = CompletableFuture.supplyAsync(() -> {
				try (Socket socket = firewall.accept()) {
					return true; // closed at once: the SSH login fails and the monitoring goes on
				} catch (Exception e) {
					return false;
				}
			});
			run(m);
			assertTrue(called.get(), "no SSH call to this machine");
		}
		assertEvents(m, t0, new double[] { 30, 1, 120 });
		// the end is judged once the window since the last check spans the 30 minutes
		put(d, t0 + 5 * QH, 60);
		put(d, t0 + 6 * QH, 60);
		run(m);
		assertEvents(m, t0, new double[] { 30, 1, 120 }, new double[] { 31, 4, 60 });
		assertEquals(2, mails(m).size());
		run(m);
		assertEquals(2, events(m).size());
	}

	// ------------------------------------------------------------------ zeros (18, 19)

	/** 18: the zero is replaced by the value a week before at that time (20), type 6. */
	@Test
	void deviceZeroTakesTheValueOfTheWeekBefore() throws Exception {
		long t0 = start(3);
		Device d = device("18", 900, t0, new double[] { 10, 0, 12 });
		put(d, daysBack(t0 + QH, 7), 20);
		Monitoring m = monitoring(MonitoringType.DEVICE_ZERO, "", d);

		run(m);

		assertEvents(m, t0, new double[] { 36, 1, 20 });
		ChannelDataSet v = values(d, 0, t0 + QH, t0 + QH).get(0);
		assertEquals(20, v.getCorrectedValue(), 1e-9);
		assertEquals(6, v.getCorrectedType());
		assertEquals(1, mails(m).size());
		run(m);
		assertEquals(1, events(m).size());
	}

	/** 18 with CV=15: the meter's zero takes the mean 11 of its neighbours, the other channel's zero still 15. */
	@Test
	void deviceZeroKeepsTheFixedValueAfterAMeterMean() throws Exception {
		long t0 = start(3);
		Device d = device("18f", 900, t0, new double[] { 10, 0, 12 }, new double[] { 5, 0, 6 });
		channel(d, 0).setType(Channel.TYPE_METERCOUNT);
		d.store();
		Monitoring m = monitoring(MonitoringType.DEVICE_ZERO, "CTF=true;CV=15", d);

		run(m);

		assertEquals(11, values(d, 0, t0 + QH, t0 + QH).get(0).getCorrectedValue(), 1e-9);
		assertEquals(15, values(d, 1, t0 + QH, t0 + QH).get(0).getCorrectedValue(), 1e-9);
	}

	/** 19: with a fixed correction value 7 each zero becomes 7, type 6. */
	@Test
	void channelZeroTakesTheFixedValue() throws Exception {
		long t0 = start(5);
		Device d = device("19", 900, t0, new double[] { 5, 0, 6, 0, 8 });
		Monitoring m = monitoring(MonitoringType.CHANNEL_ZERO, "CTF=true;CV=7", channel(d, 0));

		run(m);

		assertEvents(m, t0, new double[] { 37, 1, 7 }, new double[] { 37, 3, 7 });
		for (int i : new int[] { 1, 3 }) {
			ChannelDataSet v = values(d, 0, t0 + i * QH, t0 + i * QH).get(0);
			assertEquals(7, v.getCorrectedValue(), 1e-9);
			assertEquals(6, v.getCorrectedType());
		}
		assertEquals(1, mails(m).size());
		run(m);
		assertEquals(2, events(m).size());
	}

	/** 19 on a meter: each zero takes CV=15 where it fits between its neighbours, else their mean. */
	@Test
	void channelZeroOnAMeterTakesTheFixedValueAgain() throws Exception {
		long t0 = start(5);
		Device d = device("19m", 900, t0, new double[] { 10, 0, 12, 0, 20 });
		channel(d, 0).setType(Channel.TYPE_METERCOUNT);
		d.store();
		Monitoring m = monitoring(MonitoringType.CHANNEL_ZERO, "CTF=true;CV=15", channel(d, 0));

		run(m);

		assertEvents(m, t0, new double[] { 37, 1, 11 }, new double[] { 37, 3, 15 });
		assertEquals(15, values(d, 0, t0 + 3 * QH, t0 + 3 * QH).get(0).getCorrectedValue(), 1e-9);
	}

	// ------------------------------------------------------------------ negative values (21)

	/** 21: a negative value (43) and the return (44); a falling meter (43, -4) whose outlier 99 is mended to 103.5 (the repair looks two readings ahead), then its next rise (44, 5). */
	@Test
	void channelMinusReportsNegativeValuesAndFallingMeters() throws Exception {
		long t0 = start(6);
		Device d = device("21", 900, t0, new double[] { 5, -1, -2, 4, 4, 4 }, new double[] { 100, 101, 103, 99, 104, 105 });
		channel(d, 1).setType(Channel.TYPE_METERCOUNT);
		d.store();
		Monitoring m = monitoring(MonitoringType.CHANNEL_MINUS, "", channel(d, 0), channel(d, 1));

		run(m);

		assertEvents(m, t0, new double[] { 43, 1, -1 }, new double[] { 44, 3, 4 }, new double[] { 43, 3, -4 }, new double[] { 44, 4, 5 });
		ChannelDataSet v = values(d, 1, t0 + 3 * QH, t0 + 3 * QH).get(0);
		assertEquals(103.5, v.getCorrectedValue(), 1e-9);
		assertEquals(1, v.getCorrectedType());
		assertEquals(1, mails(m).size());
		run(m);
		assertEquals(4, events(m).size());
	}


	// ------------------------------------------------------------------ measure points (3, 8), structure sources (11)

	/** 3: a measure point 0..100 over A: 150 above (5), 60 back (6), -5 below (4). */
	@Test
	void minMaxMeasurePosReportsEachChange() throws Exception {
		long t0 = start(4);
		Device d = device("3", 900, t0, new double[] { 50, 150, 60, -5 });
		MeasurePos mp = measurePos("3", channel(d, 0), 0, 100);
		Monitoring m = monitoring(MonitoringType.MIN_MAX_MEASURE, "", mp);

		run(m);

		assertEvents(m, t0, new double[] { 5, 1, 150 }, new double[] { 6, 2, 60 }, new double[] { 4, 3, -5 });
		assertEquals(mp.getID(), events(m).get(0).getMeasurePos().getID());
		assertEquals(1, mails(m).size());
		run(m);
		assertEquals(3, events(m).size());
	}

	/** 8: as 7 on a measure point over the channel: 130 above the profile of 100 (17). */
	@Test
	void loadProfileMeasurePosReportsTheValueAboveTheProfile() throws Exception {
		long t0 = start(3);
		Device d = device("8", 900, t0, new double[] { 100, 130, 100 });
		for (int day = 1; day <= 14; day++)
			for (int i = 0; i < 3; i++)
				put(d, daysBack(t0 + i * QH, day), 100);
		MeasurePos mp = measurePos("8", channel(d, 0), 0, 0);
		Monitoring m = monitoring(MonitoringType.MIN_MAX_LP_MEASURE, "LP_MIN=10;LP_MAX=10", mp);
		m.createMonitorLPData();

		run(m);

		assertEvents(m, t0, new double[] { 17, 1, 130 });
		assertEquals(1, mails(m).size());
		run(m);
		assertEquals(1, events(m).size());
	}

	/** 11: a structure source 0..100 over A: 150 above (41), 60 back (42), -5 below (40). */
	@Test
	void minMaxStructureReportsEachChange() throws Exception {
		long t0 = start(5);
		Device d = device("11", 900, t0, new double[] { 50, 150, 160, 60, -5 });
		Structure structure = structure("11");
		StructureDataSource source = structure.createStructureDataSource();
		source.setName("A");
		source.setChannel(channel(d, 0));
		source.setValidFrom(t0 - 86400000L * 365);
		source.setValidTill(t0 + 86400000L * 365);
		source.setMinValue(0);
		source.setMaxValue(100);
		structure.store();
		Monitoring m = monitoring(MonitoringType.MIN_MAX_STRUCTURE, "", source);

		run(m);

		assertEvents(m, t0, new double[] { 41, 1, 150 }, new double[] { 42, 3, 60 }, new double[] { 40, 4, -5 });
		assertEquals(1, mails(m).size());
		run(m);
		assertEquals(3, events(m).size());
	}

	// ------------------------------------------------------------------ OPC variable (12), apartment (20)

	/** 12: a new OPC event variable Event_Eingang1 (state 1, 5.5) stores its parent as changed, gives event 21 on channel 1 and is set to state 2. */
	@Test
	void opcVariableReportsTheNewEventOnce() throws Exception {
		long t0 = start(2);
		Device d = device("12", 900, t0, new double[] { 1, 1 });
		OPCVariable parent = new OPCVariable(d);
		parent.setName(tag + " PLC");
		parent.store();
		opcVariables.add(parent);
		OPCVariable variable = new OPCVariable(parent);
		variable.setName("Event_Eingang1");
		variable.setType(2);
		variable.setState(1);
		variable.setValue(5.5);
		variable.setEventTime(t0 + QH);
		variable.store();
		opcVariables.add(0, variable);
		assertEquals(1, OPCVariable.get(factory, parent.getID()).getState());
		Monitoring m = monitoring(MonitoringType.OPC_VARIABLE, "", variable);

		run(m);

		assertEvents(m, t0, new double[] { 21, 1, 5.5 });
		assertEquals(channel(d, 0).getID(), events(m).get(0).getChannel().getID());
		assertEquals(2, OPCVariable.get(factory, variable.getID()).getState());
		assertEquals(1, mails(m).size());
		run(m);
		assertEquals(1, events(m).size());
	}

	/** 20: an apartment whose cold water stayed at 0 for its 6 hours, below the minimum 5: error 38 with the consumption 0. */
	@Test
	void apartmentWithoutColdWaterIsReported() throws Exception {
		long t0 = start(28);
		Device d = device("20", 900, t0, new double[28]);
		Wohnung w = new Wohnung(factory);
		w.setName(tag + " W1");
		w.setWasserstandPruefungAktiv(true);
		w.setUeberwachungsZeitraum(6);
		w.setMindestVerbrauch(5);
		w.setKaltwasser1(channel(d, 0));
		w.store();
		made.add(w);
		w.setTimeStamp(t0);
		w.store();
		Monitoring m = monitoring(MonitoringType.WOHNUNG, "");

		long before = System.currentTimeMillis();
		run(m);

		List<MonitoringEvent> events = new ArrayList<>();
		for (MonitoringEvent e : events(m))
			if (e.getChannel() != null && e.getChannel().getid() == channel(d, 0).getid())
				events.add(e);
		assertEquals(1, events.size());
		assertEquals(38, events.get(0).getType());
		assertEquals(0, events.get(0).getValue(), 1e-9);
		assertTrue(events.get(0).getEventTime() >= before / 1000 * 1000);
		assertEquals(tag + " W1", Monitoring.get(factory, m.getID()).get(channel(d, 0)).getNameInTemplate());
		assertEquals(1, mails(m).size());
		int all = events(m).size();
		run(m);
		assertEquals(all, events(m).size());
	}


	// ------------------------------------------------------------------ forecast (14)

	/** 14: a flat day curve scaled to three days of 100 forecasts 100; today's 130 is above it by more than 10 % of the mean (24). */
	@Test
	void forecastReportsTheValueAboveTheForecast() throws Exception {
		int history = 3 * 96;
		long t0 = start(3);
		double[] v = new double[history + 3];
		Arrays.fill(v, 100);
		v[history + 1] = 130;
		Device d = device("14", 900, t0 - history * QH, v);
		CurveGroup group = new CurveGroup(factory);
		group.setName(tag + " 14");
		group.store();
		made.add(group);
		Curve curve = new Curve(group);
		curve.setName(tag + " 14");
		curve.setType(Curve.TYPE_DAY_15MIN);
		curve.store();
		for (CurveData data : curve.createDefaultData(0, 0))
			data.setValue(1);
		curve.store();
		made.add(0, curve);
		channel(d, 0).setCurve(curve);
		d.store();
		Monitoring m = monitoring(MonitoringType.PROGNOSE, "LP_MIN=10;LP_MAX=10", channel(d, 0));

		run(m);

		assertEvents(m, t0, new double[] { 24, 1, 130 });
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

	/** One data set at time with a value per channel, in channel order. */
	static void put(Device device, long time, double... values) throws Exception {
		DataSet set = device.createDataSet();
		set.setTimeStamp(time);
		set.setPeriod(device.getPeriod());
		for (int c = 0; c < values.length; c++) {
			ChannelData data = set.createChannelData(channel(device, c).getChannelNr());
			data.setValue(values[c]);
			data.setCorrectedValue(values[c]);
		}
		set.store();
	}

	/** The same local clock time days earlier. */
	static long daysBack(long time, int days) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.add(Calendar.DAY_OF_YEAR, -days);
		return c.getTimeInMillis();
	}

	/** The stored values of the channel from from to till, both included. */
	static List<ChannelDataSet> values(Device device, int channel, long from, long till) throws Exception {
		List<ChannelDataSet> list = new ArrayList<>();
		for (ChannelDataSet v : Device.get(factory, device.getID()).channelDataSets(channel(device, channel).getChannelNr(), from - 1000, till + 1000))
			if (v.getTimeStamp() >= from && v.getTimeStamp() <= till)
				list.add(v);
		return list;
	}

	static int requests(Device device) throws Exception {
		try (Connection c = connect();
				PreparedStatement p = c.prepareStatement("SELECT COUNT(*) FROM jobrequest WHERE DeviceID=?")) {
			p.setLong(1, device.getID());
			java.sql.ResultSet r = p.executeQuery();
			r.next();
			return r.getInt(1);
		}
	}

	static Structure structure(String name) throws Exception {
		Structure structure = new Structure(factory);
		structure.setName(tag + " " + name);
		structure.store();
		made.add(0, structure);
		return structure;
	}

	/** A measure point with limits min..max in its own structure, sourced by the channel. */
	static MeasurePos measurePos(String name, Channel channel, double min, double max) throws Exception {
		MeasurePos mp = new MeasurePos(structure(name), Medium.get(factory, 1L));
		mp.setName(tag + " MP" + name);
		mp.setPeriod(900);
		mp.setMinValue(min);
		mp.setMaxValue(max);
		MPDataSource source = mp.createMPDataSource();
		source.setType(MPDataSource.CHANNEL);
		source.setChannel(channel);
		source.setIsIn(true);
		source.setValidFrom(System.currentTimeMillis() - 86400000L * 365);
		source.setValidTill(System.currentTimeMillis() + 86400000L * 365);
		mp.store();
		made.add(0, mp);
		return mp;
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
	static void assertEvents(Monitoring m, long t0, double[]... expected) throws Exception {
		List<MonitoringEvent> events = events(m);
		StringBuilder seen = new StringBuilder();
		for (MonitoringEvent e : events)
			seen.append(e.getType()).append('@').append((e.getEventTime() - t0) / (double) QH).append('=').append(e.getValue()).append(' ');
		assertEquals(expected.length, events.size(), "events: " + seen);
		for (int i = 0; i < expected.length; i++) {
			assertEquals((int) expected[i][0], events.get(i).getType(), "type of event " + i + ": " + seen);
			assertEquals(t0 + (long) expected[i][1] * QH, events.get(i).getEventTime(), "slot of event " + i + ": " + seen);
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
		try (Connection c = connect()) {
			// the mail settings go back to what they were, unless someone else has set them since
			restore(c, "EMAILSERVER", "StringValue", mailServer, "127.0.0.1");
			restore(c, "EMAILPORT", "IntValue", mailPort, mail == null ? null : String.valueOf(mail.getSmtp().getPort()));
			restore(c, "EMAILADDRESS", "StringValue", mailAddress, "monitor@localhost");
			if (mail != null)
				mail.stop();
			for (Monitoring m : monitorings)
				for (String table : new String[] { "monitoringevent", "maillog", "monitoringlp", "monitoringobject", "monitoring" })
					delete(c, "DELETE FROM " + table + " WHERE MonitoringID=?", m.getID());
			for (Job j : jobs) {
				delete(c, "DELETE FROM joblog WHERE JobID=?", j.getID());
				delete(c, "DELETE FROM job WHERE JobID=?", j.getID());
			}
			for (Device d : devices) {
				delete(c, "DELETE FROM jobrequest WHERE DeviceID=?", d.getID());
				delete(c, "DELETE FROM channeldata WHERE DataSetID IN (SELECT DataSetID FROM dataset WHERE DeviceID=?)", d.getID());
				delete(c, "DELETE FROM dataset WHERE DeviceID=?", d.getID());
				delete(c, "DELETE FROM channel WHERE DeviceID=?", d.getID());
				delete(c, "DELETE FROM device WHERE DeviceID=?", d.getID());
			}
			for (OPCVariable v : opcVariables)
				delete(c, "DELETE FROM opcvariable WHERE OPCVariableID=?", v.getID());
			for (DBObject o : made)
				if (o instanceof MeasurePos)
					delete(c, "DELETE FROM mpdatasource WHERE MeasurePosID=?", o.getID());
				else if (o instanceof Curve)
					delete(c, "DELETE FROM curvedata WHERE CurveID=?", o.getID());
				else if (o instanceof Structure)
					delete(c, "DELETE FROM structuredatasource WHERE StructureID=?", o.getID());
			if (location != null)
				delete(c, "DELETE FROM devicelocation WHERE DeviceLocationID=?", location.getID());
		}
		for (DBObject o : made)
			o.forceDelete();
	}

	/** A plain connection for reading and removing the test's rows; waits while the shared server has no connection free. */
	private static Connection connect() throws Exception {
		for (int i = 0;; i++) {
			try {
				return DriverManager.getConnection("jdbc:mysql://localhost:3306/webdb", "web", "web");
			} catch (java.sql.SQLException e) {
				if (i == 30)
					throw e;
				Thread.sleep(1000);
			}
		}
	}

	private static void restore(Connection c, String name, String column, String before, String mine) throws Exception {
		String sql = before == null ? "DELETE FROM syspara WHERE Name=? AND " + column + "=?"
				: "UPDATE syspara SET " + column + "=? WHERE Name=? AND " + column + "=?";
		try (PreparedStatement p = c.prepareStatement(sql)) {
			int i = 1;
			if (before != null)
				p.setString(i++, before);
			p.setString(i++, name);
			p.setString(i, mine);
			p.executeUpdate();
		}
	}

	private static String sysPara(String name, String column) throws Exception {
		try (Connection c = connect();
				PreparedStatement p = c.prepareStatement("SELECT " + column + " FROM syspara WHERE Name=?")) {
			p.setString(1, name);
			java.sql.ResultSet r = p.executeQuery();
			return r.next() ? r.getString(1) : null;
		}
	}

	private static void delete(Connection c, String sql, long... ids) throws Exception {
		try (PreparedStatement p = c.prepareStatement(sql)) {
			for (int i = 0; i < ids.length; i++)
				p.setLong(i + 1, ids[i]);
			p.executeUpdate();
		}
	}
}
