package frontoffice.Database.Reporting;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Reporting.Customer.ReportTypeCustomerReports;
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
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.IntBinaryOperator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The customer report types that write CSV or HTML, each run as a stored report in a job through the
 * service start on data made here (issue 17). The licence stays in demo mode: a stored report
 * resolves its type through ReportType.get, which lists every customer type.
 */
@Timeout(value = 100, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CustomerReportsTest {

	static final long QH = 900000L, HOUR = 3600000L, DAY = 86400000L;
	static DBFactory factory;
	static String prefix;
	static DeviceLocation location;
	static final List<Device> devices = new ArrayList<Device>();
	static final List<DBObject> objects = new ArrayList<DBObject>();
	static final List<Job> jobs = new ArrayList<Job>();
	static final List<Report> reports = new ArrayList<Report>();
	/** 01.03.2024 00:00 local time. */
	static long march;
	/** Data set H: Bezug 1/qh, Heizung 2 (5 at 10:00), Zaehler 1000+0.5*i from 01.03.2024 00:15, two days. */
	static Device h;

	@TempDir
	Path dir;

	@BeforeAll
	static void data() throws Exception {
		factory = JobTests.factory();
		prefix = "CustRep" + System.currentTimeMillis();
		march = time(2024, Calendar.MARCH, 1, 0, 0);
		location = new DeviceLocation(factory);
		location.setName(prefix);
		location.store();
		h = device("H", 900, "Bezug", "Heizung", "Zaehler");
		h.getChannel(3).setType(1);
		h.getChannel(3).store();
		fill(h, march + QH, QH, 192, (i, c) -> c == 1 ? 1 : c == 2 ? (i % 96 == 40 ? 5 : 2) : 1000 + 0.5 * i);
		h.setDevicePara("DeviceAddress", "17");
		h.setDevicePara("SecAddress", "12345678");
		h.store();
	}

	/** Data set Q on one device: channel c = 0.25*i*c at qh i, 01.03.2024 00:15-03:00. */
	static Device q(String name, String... channels) throws Exception {
		Device device = device(name, 900, channels);
		fill(device, march + QH, QH, 12, (i, c) -> 0.25 * i * c);
		return device;
	}

	@Test
	void frakoWritesTheHourSumsPerDeviceAndChannel() throws Exception {
		Device d1 = q("Frako", "Bezug", "Lieferung");
		d1.setShortName("71");
		d1.setDescription("SN7001");
		d1.store();
		String csv = text(run(report(ReportType.FRAKO, Report.FILETYPE_CSV, march, march + 3 * HOUR, 3600, d1))[0]);
		assertTrue(csv.contains("[DATA]"), csv);
		assertTrue(csv.contains("71;SN7001; 1;01;01.03.2024;02:00:00;w;01.03.2024;01.00.00;2.5000; kWh"), csv);
	}

	@Test
	void u1600SumsTheWChannelsOfTheU1601() throws Exception {
		Device u1601 = device("u1601", 900, "W1", "W2", "B3", "B4");
		u1601.setShortName("u1601");
		u1601.store();
		fill(u1601, march + QH, QH, 4, (i, c) -> 10 * c);
		String[] names = new String[24];
		String[] l1 = { "03w", "03b", "05", "07", "08", "09", "10", "12", "13", "14", "15", "16", "17", "18", "20", "21",
				"22", "23", "24", "25", "26", "27", "28", "29" };
		for (int k = 0; k < 24; k++)
			names[k] = "L1" + l1[k];
		Device w1600 = device("w1600", 900, names);
		w1600.setShortName("w1600");
		w1600.store();
		fill(w1600, march + QH, QH, 4, (i, c) -> c);
		for (int k = 0; k < 24; k++)
			names[k] = "L2" + l1[k];
		Device u1600 = device("u1600", 900, names);
		u1600.setShortName("u1600");
		u1600.store();
		String html = text(run(report(ReportType.U1600, Report.FILETYPE_HTML, march, march + HOUR, 900, u1601, w1600, u1600))[0]);
		assertTrue(html.contains("<TR><TD>Gesammt:</TD><TD>120</TD>"), html);
		// L103w..L112 carry 1..8 per qh: 4 * 36
		assertTrue(html.contains("<TR><TD>Summe1-8</TD><TD>144</TD>"), html);
	}

	@Test
	void jtiCsvSumsTheLastTwoQuarterHours() throws Exception {
		Device device = device("JTI", 900, "Wasser", "Strom");
		long last = System.currentTimeMillis() / QH * QH;
		fill(device, last - 5 * QH, QH, 6, (i, c) -> i * (c == 1 ? 1 : 10));
		Structure structure = structure("JTI", null);
		source(structure, device.getChannel(1));
		source(structure, device.getChannel(2));
		String csv = text(run(report(ReportType.JTI_CSV, Report.FILETYPE_CSV, march, march + DAY, 900, structure))[0]);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(last);
		boolean full = c.get(Calendar.MINUTE) % 30 == 0;
		assertTrue(csv.startsWith("MeterName,Timestamp,Value\r\n"), csv);
		assertTrue(csv.contains("Wasser,") && csv.contains("," + (full ? "11.0" : "9.0") + "\r\n"), csv);
		assertTrue(csv.contains("Strom,") && csv.contains("," + (full ? "110.0" : "90.0") + "\r\n"), csv);
	}

	@Test
	void oveCsvListsTheDailyReadingsOfTheMeters() throws Exception {
		Device device = device("OVE", 86400, "Z1", "Z2");
		for (Channel channel : device.channels()) {
			channel.setType(1);
			channel.store();
		}
		fill(device, march, DAY, 3, (i, c) -> 100 * c + 10 * i);
		String csv = text(run(report(ReportType.OVE_CSV, Report.FILETYPE_CSV, march, march + 3 * DAY, 86400, device.getChannel(1),
				device.getChannel(2)))[0]);
		assertEquals(6, csv.split("\r\nA;", -1).length - 1, csv);
		assertTrue(csv.contains("A;" + prefix + "OVE;Z2;2;230,000;03.03.2024\r\n"), csv);
	}

	@Test
	void eadsWritesOneRowPerQuarterHour() throws Exception {
		String csv = text(run(report(ReportType.EADS, Report.FILETYPE_CSV, march + 9 * HOUR, march + 11 * HOUR, 900, h.getChannel(1),
				h.getChannel(2)))[0]);
		String[] lines = csv.split("\r\n");
		assertEquals(9, lines.length, csv);
		assertEquals("Timestamp,Bezug,Heizung", lines[0]);
		assertTrue(csv.contains("10:00,1,5\r\n"), csv);
	}

	@Test
	void cynoxListsTheMeterReadingWithTheMBusAddresses() throws Exception {
		String csv = text(run(report(ReportType.CYNOX_MBUS, Report.FILETYPE_CSV, march + 12 * HOUR, march + DAY, 900, h.getChannel(3)))[0]);
		assertTrue(csv.contains("Zaehler;") && csv.contains(";17;12345678;"), csv);
		assertTrue(csv.contains(";kWh;1024.00\r\n"), csv);
	}

	@Test
	void customerGroupListsNothingInDemoModeAndWritesNothing() throws Exception {
		assertTrue(new ReportTypeCustomerReports(factory, false).childs().isEmpty());
		assertEquals(0, run(report(ReportType.CUSTOMER_REPORTS, Report.FILETYPE_HTML, march, march + DAY, 3600)).length);
	}

	@Test
	void karlsruhePricesTheConsumptionOfEachSource() throws Exception {
		Structure structure = structure("Karlsruhe", null);
		source(structure, h.getChannel(1));
		Report report = report(ReportType.KARLSRUHE, Report.FILETYPE_CSV, march, march + 2 * DAY, 86400, structure);
		report.setPara(frontoffice.Database.Reporting.Customer.Karlsruhe.ReportKarlsruhe.PRICE_EXTERN, 0.25);
		report.setPara(frontoffice.Database.Reporting.Customer.Karlsruhe.ReportKarlsruhe.PRICE_INTERN, 0.2);
		String csv = text(run(report)[0]);
		assertTrue(csv.contains("Bezug;192,00;0,25;48,00;0,20;38,40"), csv);
	}

	@Test
	void karlsruheObjectsResolvesAsStoredReportAndListsTheMeterReadings() throws Exception {
		Structure structure = structure("KarlsruheObj", null);
		source(structure, h.getChannel(3));
		Report report = report(ReportType.KARLSRUHE_OBJEKTE, Report.FILETYPE_CSV, march + 12 * HOUR, march + 36 * HOUR, 86400, structure);
		report.setPara(frontoffice.Database.Reporting.Customer.Karlsruhe.ReportKarlsruhe.REPORT_TYPE, 2L);
		String csv = text(run(report)[0]);
		assertTrue(csv.contains(";Zaehler;01.03.2024 12:00;1024,00;02.03.2024 12:00;1072,00;48,00;kWh"), csv);
	}

	@AfterAll
	static void clean() throws Exception {
		for (Job job : jobs)
			JobTests.delete(job);
		for (Report report : reports) {
			for (ReportObject object : new ArrayList<ReportObject>(report.reportObjects()))
				object.forceDelete();
			report.forceDelete();
		}
		for (int i = objects.size() - 1; i >= 0; i--)
			objects.get(i).forceDelete();
		for (Device device : devices) {
			for (Channel channel : device.channels())
				ChannelData.delete(device, channel.getChannelNr());
			DataSet.delete(device);
			device.forceDelete();
			device.deleteFromDatabase();
		}
		if (location != null)
			location.forceDelete();
	}

	static long time(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute, 0);
		return c.getTimeInMillis();
	}

	/** A device with the period and channels 1..n of these names, medium 1. */
	static Device device(String name, int period, String... channels) throws Exception {
		Device device = location.createDevice();
		device.setName(prefix + name);
		device.setPeriod(period);
		device.store();
		devices.add(device);
		int nr = 0;
		for (String channelName : channels) {
			Channel channel = device.createChannel();
			channel.setChannelNr(++nr);
			channel.setName(channelName);
			channel.setMedium(Medium.get(factory, 1L));
		}
		device.store();
		return device;
	}

	interface Value {
		double of(int i, int channel);
	}

	/** count data sets from start every step ms; channel c (1..) gets value(i, c), i from 1. */
	static void fill(Device device, long start, long step, int count, Value value) throws Exception {
		int channels = device.channels().size();
		for (int i = 1; i <= count; i++) {
			DataSet set = device.createDataSet();
			set.setTimeStamp(start + (i - 1) * step);
			set.setPeriod(device.getPeriod());
			for (int c = 1; c <= channels; c++) {
				ChannelData data = set.addChannelData(c);
				double v = value.of(i, c);
				data.setValue(v);
				data.setCorrectedValue(v);
			}
			set.store();
		}
	}

	/** A stored report of the type with these objects. */
	Report report(int type, int fileType, long from, long till, int period, DBObject... objects) throws Exception {
		return report(ReportType.get(factory, type), fileType, from, till, period, objects);
	}

	Report report(ReportType type, int fileType, long from, long till, int period, DBObject... objects) throws Exception {
		assertNotNull(type, "no report type");
		Report report = type.createReport();
		report.setName(prefix + "-" + type.getType());
		report.setDirName(dir.toString());
		report.setFileType(fileType);
		report.setTimeType(Report.TIMETYPE_FREE);
		report.setPeriod(period);
		report.setFromTime(from);
		report.setTillTime(till);
		for (DBObject object : objects)
			report.createReportObject().setDBObject(object);
		report.store();
		reports.add(report);
		return report;
	}

	/** Runs the stored report as a job through the service start; returns the files written. */
	File[] run(Report report) throws Exception {
		report.store();
		String name = report.getName() + "-job";
		jobs.add(JobTests.storeJob(factory, name, Report.get(factory, report.getID())));
		JobTests.run(factory, name);
		File[] files = dir.toFile().listFiles();
		Arrays.sort(files);
		return files;
	}

	static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	static Structure structure(String name, Structure parent) throws Exception {
		Structure structure = parent == null ? new Structure(factory) : parent.createChild();
		structure.setName(prefix + name);
		structure.store();
		objects.add(structure);
		return structure;
	}

	static StructureDataSource source(Structure structure, Channel channel) throws Exception {
		StructureDataSource source = structure.createStructureDataSource();
		source.setChannel(channel);
		source.setName(channel.getName());
		source.setValidFrom(time(2000, 0, 1, 0, 0));
		source.setValidTill(time(2100, 0, 1, 0, 0));
		source.store();
		objects.add(source);
		return source;
	}

	@Test
	void shiftEnergyGivesTheConsumptionPerShift() throws Exception {
		Report report = report(ReportType.SALLER_3SCHICHT, Report.FILETYPE_CSV, march + 6 * HOUR, march + 30 * HOUR, 900);
		report.createReportObject().setDBObject(h.getChannel(1));
		report.createReportObject().setDBObject(h.getChannel(2));
		report.reportObjects().get(0).setSortNo(1);
		report.reportObjects().get(1).setSortNo(2);
		report.setPara("NOT_CALC_DIF", true);
		report.setPara("SCHICHT1_HOUR", 6L);
		report.setPara("SCHICHT2_HOUR", 14L);
		report.setPara("SCHICHT3_HOUR", 22L);
		String csv = text(run(report)[0]);
		assertTrue(csv.contains("01.03.2024 06:00:00;01.03.2024 14:00:00;32,00;67,00;2,09"), csv);
		assertTrue(csv.contains("01.03.2024 22:00:00;02.03.2024 06:00:00;32,00;64,00;2,00"), csv);
	}

	@Test
	void alunnaRanksTheConsumersByMeanPower() throws Exception {
		String csv = text(run(report(ReportType.ALUNNA_PEAK, Report.FILETYPE_CSV, march, march + 2 * DAY, 900, h.getChannel(1), h.getChannel(2)))[0]);
		int heizung = csv.indexOf("Heizung;"), bezug = csv.indexOf("Bezug;");
		assertTrue(heizung > 0 && bezug > heizung, csv);
		assertTrue(csv.substring(heizung).startsWith("Heizung;8,00;20,00;8,12;kW;390,00;kWh"), csv);
	}

	@Test
	void sallerMeasurePosSplitsTheCostCentreFromTheName() throws Exception {
		Device device = device("SallerMP", 900, "4711 Presse", "4712 Ofen");
		fill(device, march + QH, QH, 192, (i, c) -> c);
		Report report = report(ReportType.SALLER_MEASUREPOS, Report.FILETYPE_CSV, march, march + 2 * DAY, 900, device.getChannel(1),
				device.getChannel(2));
		report.setPara("START_POSITION", 0L);
		report.setPara("CHAR_COUNT", 4L);
		String csv = text(run(report)[0]);
		assertTrue(csv.contains("Presse;4711;Strom;kWh;192,000;"), csv);
		assertTrue(csv.contains("Ofen;4712;Strom;kWh;384,000;"), csv);
	}

	@Test
	void channelZeroListsOnlyTheChannelWithoutValues() throws Exception {
		Device device = device("Zero", 900, "Leer");
		String csv = text(run(report(ReportType.SALLER_CHANNEL_ZERO, Report.FILETYPE_CSV, march, march + 2 * DAY, 900, h.getChannel(1),
				device.getChannel(1)))[0]);
		assertTrue(csv.contains(prefix + "Zero;Leer;"), csv);
		assertFalse(csv.contains("Bezug"), csv);
	}

	@Test
	void familaBrakeExportsValuesAndMeterDifferences() throws Exception {
		String csv = text(run(report(ReportType.FAMILA_BRAKE, Report.FILETYPE_CSV, march, march + DAY, 900, h.getChannel(1), h.getChannel(3)))[0]);
		assertEquals(96, count(csv, "Bezug;"), csv);
		assertEquals(96, count(csv, ";1.00\r\n"), csv);
		assertEquals(95, count(csv, "Zaehler;"), csv);
		assertEquals(95, count(csv, ";0.50\r\n"), csv);
	}

	static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	void familaBrakeMeterReadsTheMeterAtFromAndTill() throws Exception {
		String csv = text(run(report(ReportType.FAMILA_BRAKE_METER, Report.FILETYPE_CSV, march, march + DAY, 900, h.getChannel(3)))[0]);
		assertTrue(csv.contains(";02.03.2024;1048.000;") && csv.contains("Keine Daten für den 01.03.2024"), csv);
	}

	@Test
	void gmHamburgReadsTheMeterAtFromAndTill() throws Exception {
		String csv = text(run(report(ReportType.GM_HAMBURG, Report.FILETYPE_CSV, march, march + DAY, 900, h.getChannel(3)))[0]);
		assertTrue(csv.contains(";02.03.2024;1048.000;") && csv.contains("Keine Daten für den 01.03.2024"), csv);
	}

	/** Data set M: hourly 01.03.2024 01:00 - 01.05.2024 00:00, c1 1 (3 every 100th hour), April 2 (7); c2 = 10 * c1. */
	static Device m() throws Exception {
		if (m == null) {
			m = device("M", 3600, "M1", "M2");
			fill(m, march + HOUR, HOUR, 1464, (i, c) -> (i <= 744 ? (i % 100 == 0 ? 3 : 1) : (i % 100 == 0 ? 7 : 2)) * (c == 1 ? 1 : 10));
		}
		return m;
	}

	static Device m;

	@Test
	void sallerMonthDataGivesTheMonthSumsOfTheYear() throws Exception {
		Device m = m();
		String csv = text(run(report(ReportType.SALLER_MONTH_DATA, Report.FILETYPE_CSV, time(2024, 0, 1, 0, 0), time(2025, 0, 1, 0, 0), 2592000,
				m.getChannel(1), m.getChannel(2)))[0]);
		assertTrue(csv.contains("M1;Strom;kWh;;;758,00;1475,00;;;;;;;;;2233,00;01.03.2024 00:00;01.05.2024 00:00"), csv);
		assertTrue(csv.contains("M2;Strom;kWh;;;7580,00;14750,00;;;;;;;;;22330,00;"), csv);
	}

	@Test
	void distributionSharesTheMainMeasurePosByTheParts() throws Exception {
		Device m = m();
		Structure structure = structure("Verteilung", null);
		MeasurePos main = measurePos(structure, "Haupt", false, m.getChannel(2));
		MeasurePos part1 = measurePos(structure, "Teil1", true, m.getChannel(1));
		MeasurePos part2 = measurePos(structure, "Teil2", true, m.getChannel(1));
		String csv = text(run(report(ReportType.SALLER_DISTRIBUTION, Report.FILETYPE_CSV, march, time(2024, 4, 1, 0, 0), 2592000, main, part1,
				part2))[0]);
		assertTrue(csv.contains(prefix + "Haupt;7580,00;14750,00"), csv);
		assertTrue(csv.contains("Anteil berechnet:;3790,00;7375,00"), csv);
	}

	static MeasurePos measurePos(Structure structure, String name, boolean in, Channel channel) throws Exception {
		MeasurePos measurePos = new MeasurePos(structure, Medium.get(factory, 1L));
		measurePos.setName(prefix + name);
		measurePos.setIsIn(in);
		measurePos.store();
		objects.add(measurePos);
		MPDataSource source = measurePos.createMPDataSource();
		source.setChannel(channel);
		source.setIsIn(true);
		source.setValidFrom(time(2000, 0, 1, 0, 0));
		source.setValidTill(time(2100, 0, 1, 0, 0));
		source.store();
		objects.add(source);
		return measurePos;
	}
}
