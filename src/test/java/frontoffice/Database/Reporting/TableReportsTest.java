package frontoffice.Database.Reporting;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.AddressBook.AddressDataSource;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Measure.Net;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Service.JobTests;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Table report types run as stored report jobs through the service start (JobTests.run), on
 * quarter-hour data set Q of /work/shared/jobs.md: devices D1 (Bezug, Lieferung) and D2 (Bezug,
 * Lieferung, Kanal3), channel c = 0.25*i*c at quarter hour i, 01.03.2024 00:15-03:00; hourly
 * sums c1 2.5/6.5/10.5, c2 5/13/21, c3 7.5/19.5/31.5.
 */
@Tag("reportjob")
@Timeout(value = 110, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class TableReportsTest {

	static DBFactory factory;
	static String name;
	static long day; // 01.03.2024 00:00 local time
	static long validFrom, validTill;
	static Medium power;
	static final List<DBObject> created = new ArrayList<DBObject>();
	static final List<Device> devices = new ArrayList<Device>();
	static Device d1, d2;
	static Net net;
	static MeasurePos mp1, mp2;

	@BeforeAll
	static void data() throws Exception {
		factory = JobTests.factory();
		name = "TableReportsTest-" + System.currentTimeMillis();
		day = time(2024, Calendar.MARCH, 1, 0, 0);
		validFrom = time(2000, Calendar.JANUARY, 1, 0, 0);
		validTill = time(2100, Calendar.JANUARY, 1, 0, 0);
		power = Medium.get(factory, 1L);
		d1 = device("D1", 900, "Bezug", "Lieferung");
		d2 = device("D2", 900, "Bezug", "Lieferung", "Kanal3");
		for (int i = 1; i <= 12; i++) {
			put(d1, day + i * 900000L, 0.25 * i, 0.5 * i);
			put(d2, day + i * 900000L, 0.25 * i, 0.5 * i, 0.75 * i);
		}
		net = new Net(power);
		net.setName(name);
		keep(net);
		mp1 = measurePos(net, "MP1", channel(d1, 1), channel(d1, 2));
		mp2 = measurePos(net, "MP2", channel(d2, 2));
	}

	@AfterAll
	static void clean() throws Exception {
		Collections.reverse(created);
		for (DBObject o : created) {
			try {
				o.forceDelete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (Device d : devices) {
			for (Channel c : d.channels())
				ChannelData.delete(d, c.getChannelNr());
			DataSet.delete(d);
			d.forceDelete();
			d.deleteFromDatabase();
			d.getDeviceLocation().forceDelete();
		}
	}

	// ------------------------------------------------------------------------------------- tests

	@Test
	void address1() throws Exception {
		Address a1 = address("A1", channel(d1, 1), channel(d1, 2));
		Address a2 = address("A2", channel(d2, 3));
		String csv = run(ReportType.ADDRESS, Report.FILETYPE_CSV, 3600, day, day + 3 * 3600000L, null, a1, a2);
		assertTrue(csv.contains("01.03.2024 03:00;10,50;21,00"), csv);
		assertTrue(csv.contains("01.03.2024 02:00;19,50"), csv);
	}

	@Test
	void measurePos6() throws Exception {
		String csv = run(ReportType.MEASUREPOS, Report.FILETYPE_CSV, 3600, day, day + 3 * 3600000L, null, mp1, mp2);
		assertTrue(csv.contains("01.03.2024 01:00;7,50;0,75;3,00"), csv);
		assertTrue(csv.contains("01.03.2024 02:00;13,00"), csv);
	}

	/** Rows are keyed by seconds; the date printed must be that of the data (issue 13 item 1). */
	@Test
	void measurePosTable15() throws Exception {
		Report report = report(ReportType.MEASURE_TABLE, Report.FILETYPE_CSV, 900, day, day + 3600000L, null, mp1, mp2);
		report.setOneFile(true);
		String csv = run(report);
		assertTrue(csv.contains("01.03.2024;00:15;3"), csv);
		assertTrue(csv.contains("01.03.2024;01:00;12"), csv);
		assertTrue(csv.contains("Verbrauch in kWh:;7.500;5.000"), csv);
	}

	// ----------------------------------------------------------------------------------- helpers

	/** A point of the net over the channels, valid 2000-2100, period 900. */
	static MeasurePos measurePos(Net net, String pointName, Channel... channels) throws Exception {
		MeasurePos mp = net.createMeasurePos();
		mp.setName(name + " " + pointName);
		mp.setPeriod(900);
		keep(mp);
		for (Channel c : channels) {
			MPDataSource s = mp.createMPDataSource();
			s.setChannel(c);
			s.setIsIn(true);
			s.setValidFrom(validFrom);
			s.setValidTill(validTill);
			keep(s);
		}
		return mp;
	}


	static long time(int year, int month, int dayOfMonth, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, dayOfMonth, hour, minute, 0);
		return c.getTimeInMillis();
	}

	/** A device of its own location with the channels 1..n of the given names, medium 1. */
	static Device device(String deviceName, int period, String... channels) throws Exception {
		DeviceLocation location = new DeviceLocation(factory);
		location.setName(name + " " + deviceName);
		location.store();
		Device device = location.createDevice();
		device.setName(name + " " + deviceName);
		device.setPeriod(period);
		device.store();
		devices.add(device);
		for (String c : channels) {
			Channel channel = device.createChannel();
			channel.setName(c);
			channel.setMedium(power);
		}
		device.store();
		return device;
	}

	static Channel channel(Device device, int nr) throws Exception {
		for (Channel c : device.channels())
			if (c.getChannelNr() == nr)
				return c;
		throw new IllegalArgumentException("no channel " + nr);
	}

	/** One data set at time with the values of channels 1..n, measured and corrected alike. */
	static void put(Device device, long time, double... values) throws Exception {
		DataSet set = device.createDataSet();
		set.setTimeStamp(time);
		set.setPeriod(device.getPeriod());
		for (int i = 0; i < values.length; i++) {
			ChannelData data = set.addChannelData(i + 1);
			data.setValue(values[i]);
			data.setCorrectedValue(values[i]);
		}
		set.store();
	}

	static <T extends DBObject> T keep(T o) throws Exception {
		o.store();
		created.add(o);
		return o;
	}

	static Address address(String addressName, Channel... channels) throws Exception {
		Address a = new Address(factory);
		a.setName(name + " " + addressName);
		keep(a);
		for (Channel c : channels) {
			AddressDataSource s = a.createAddressDataSource();
			s.setChannel(c);
			s.setValidFrom(validFrom);
			s.setValidTill(validTill);
			keep(s);
		}
		return a;
	}

	/** A report of the type over the objects, time type free, not yet stored; paras are name, value pairs. */
	static Report report(int type, int fileType, int period, long from, long till, String[] paras, DBObject... objects) throws Exception {
		Report report = ReportType.get(factory, type).createReport();
		report.setName(name + " " + type);
		report.setFileType(fileType);
		report.setTimeType(Report.TIMETYPE_FREE);
		report.setPeriod(period);
		report.setFromTime(from);
		report.setTillTime(till);
		if (paras != null)
			for (int i = 0; i < paras.length; i += 2)
				report.setPara(paras[i], paras[i + 1]);
		for (DBObject o : objects)
			report.createReportObject().setDBObject(o);
		return report;
	}

	static String run(int type, int fileType, int period, long from, long till, String[] paras, DBObject... objects) throws Exception {
		return run(report(type, fileType, period, from, till, paras, objects));
	}

	/**
	 * Stores the report, runs it as a job through the service start and returns the text of the
	 * files it wrote, each after a line "### name", in the order of their names.
	 */
	static String run(Report report) throws Exception {
		File dir = Files.createTempDirectory("report" + report.getType()).toFile();
		report.setDirName(dir.toString());
		report.store();
		Job job = JobTests.storeJob(factory, report.getName(), report);
		try {
			JobTests.run(factory, report.getName());
			File[] files = dir.listFiles();
			Arrays.sort(files);
			StringBuilder text = new StringBuilder();
			for (File f : files) {
				text.append("### ").append(f.getName()).append('\n');
				text.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1)).append('\n');
			}
			System.out.println("REPORT " + report.getType() + "\n" + text);
			return text.toString();
		} finally {
			JobTests.delete(job);
			for (ReportObject o : new ArrayList<ReportObject>(report.reportObjects()))
				o.forceDelete();
			report.forceDelete();
			for (File f : dir.listFiles())
				f.delete();
			dir.delete();
		}
	}
}
