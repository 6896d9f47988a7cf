/*
 * Runs the customer report types end to end against a live database. data() builds a device
 * location and the shared data set H. Each test builds its own devices, structures, measuring
 * points or measure types through the static helpers, stores a report with report(), runs it as a
 * job with run() and checks the files written to the per-test temporary directory. The data sets M
 * and PowerCast are built lazily on first use and then shared by every test that calls m() or
 * powerCast(). Created objects are kept in static lists, and clean() deletes them after all tests
 * in dependency order.
 */
package frontoffice.Database.Reporting;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.SysPara;
import frontoffice.Database.Common.MailLog;
import frontoffice.Database.Common.Picture;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Reporting.Customer.ReportTypeCustomerReports;
import frontoffice.Database.Reporting.Customer.Karlsruhe.ReportKarlsruhe;
import frontoffice.Database.Reporting.Customer.Karlsruhe.ReportTypeKarlsruheObjekte;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Service.JobTests;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.mail.BodyPart;
import javax.mail.internet.MimeMultipart;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xddf.usermodel.chart.XDDFChartData;
import org.apache.poi.xssf.usermodel.XSSFChart;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The customer report types, each run as a stored report in a job through the service
 * start on data made here; the CSV/HTML files are read as text, the XLS/XLSX files with POI. The
 * licence stays in demo mode: a stored report resolves its type through ReportType.get, which lists
 * the customer group with all its types whatever the licence says.
 */
@Timeout(value = 100, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CustomerReportsTest {

	/**
	 * Milliseconds of a quarter hour, an hour and a day, used to step the data sets; report
	 * periods are passed in seconds instead (900, 3600, 86400, 2592000).
	 */
	static final long QH = 900000L, HOUR = 3600000L, DAY = 86400000L;
	static DBFactory factory;
	static String prefix;
	static DeviceLocation location;
	static final List<Device> devices = new ArrayList<Device>();
	/**
	 * Structures, data sources, measuring points, measure types and the logo; clean() walks this
	 * list from the end, so sources and children go before what they point to, and entries
	 * inserted at index 0 go last.
	 */
	static final List<DBObject> objects = new ArrayList<DBObject>();
	static final List<Job> jobs = new ArrayList<Job>();
	static final List<Report> reports = new ArrayList<Report>();
	/** 01.03.2024 00:00 local time. */
	static long march;
	/** Data set H: Bezug 1/qh, Heizung 2 (5 at 10:00), Zaehler 1000+0.5*i from 01.03.2024 00:15, two days. */
	static Device h;

	/**
	 * A field rather than a static, so each test gets its own directory; run() then sees only that
	 * test's output, including files from earlier runs of the same test.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void data() throws Exception {
		// Database access comes from the job test helper, so the reports run under the same setup
		// that JobTests.run uses.
		factory = JobTests.factory();
		// The millisecond suffix keeps device, structure and report names distinct from those of
		// other runs against the same database.
		prefix = "CustRep" + System.currentTimeMillis();
		// Calendar months are 0-based, which is why the later time(...) calls use 0 for January
		// and 3 for April.
		march = time(2024, Calendar.MARCH, 1, 0, 0);
		location = new DeviceLocation(factory);
		location.setName(prefix);
		location.store();
		// Channel 1 Bezug, 2 Heizung, 3 Zaehler, period 900 s.
		h = device("H", 900, "Bezug", "Heizung", "Zaehler");
		// Channel 3 gets type 1 before any data is written; the meter-reading reports below read
		// this channel.
		h.getChannel(3).setType(1);
		h.getChannel(3).store();
		// 192 quarter hours cover 01.03 00:15 to 03.03 00:00; qh i ends at march + i*QH, so i = 40
		// and i = 136 fall on 10:00 of each day and carry Heizung 5.
		fill(h, march + QH, QH, 192, (i, c) -> c == 1 ? 1 : c == 2 ? (i % 96 == 40 ? 5 : 2) : 1000 + 0.5 * i);
		// The address parameters are what the Cynox report prints next to the reading
		// (";17;12345678;").
		h.setDevicePara("DeviceAddress", "17");
		h.setDevicePara("SecAddress", "12345678");
		h.store();
	}

	/** Data set Q: channel c = 0.25*i*c at qh i, 01.03.2024 00:15-03:00; the local time is written in GMT+01:00. */
	@Test
	void frakoWritesTheHourSumsPerDeviceAndChannel() throws Exception {
		Device d1 = device("Frako", 900, "Bezug", "Lieferung");
		// Channel c at qh i is 0.25*i*c, so channel 1's first hour, i = 1..4, sums to
		// 0.25*(1+2+3+4) = 2.5, the value the line below expects.
		fill(d1, march + QH, QH, 12, (i, c) -> 0.25 * i * c);
		d1.setShortName("71");
		d1.setDescription("SN7001");
		d1.store();
		// Three hours at a 3600 s period from 00:00 give three hour sums per channel.
		String csv = text(run(report(ReportType.FRAKO, Report.FILETYPE_CSV, march, march + 3 * HOUR, 3600, d1))[0]);
		assertTrue(csv.contains("[DATA]"), csv);
		assertTrue(csv.contains("71;SN7001; 1;01;01.03.2024;02:00:00;w;01.03.2024;01.00.00;2.5000; kWh"), csv);
	}

	@Test
	void u1600SumsTheWChannelsOfTheU1601() throws Exception {
		Device u1601 = device("u1601", 900, "W1", "W2", "B3", "B4");
		u1601.setShortName("u1601");
		u1601.store();
		// The four channels carry 10, 20, 30 and 40 per qh for one hour; the W channels give 4*10
		// + 4*20 = 120, the figure expected after "Gesammt:".
		fill(u1601, march + QH, QH, 4, (i, c) -> 10 * c);
		// Each of the 24 channel names of the second and third device is built from the prefix and
		// one suffix of l1, so both devices share the same suffix list.
		String[] names = new String[24];
		String[] l1 = { "03w", "03b", "05", "07", "08", "09", "10", "12", "13", "14", "15", "16", "17", "18", "20", "21",
				"22", "23", "24", "25", "26", "27", "28", "29" };
		for (int k = 0; k < 24; k++)
			names[k] = "L1" + l1[k];
		Device w1600 = device("w1600", 900, names);
		w1600.setShortName("w1600");
		w1600.store();
		// Every w1600 channel carries its own channel number per qh.
		fill(w1600, march + QH, QH, 4, (i, c) -> c);
		for (int k = 0; k < 24; k++)
			names[k] = "L2" + l1[k];
		// u1600 gets the same suffixes but no data.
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
		// The current time floored to a quarter hour, so the six data sets end at the latest full
		// qh.
		long last = System.currentTimeMillis() / QH * QH;
		// Values i (Wasser) and 10*i (Strom) for i = 1..6, the last at time last.
		fill(device, last - 5 * QH, QH, 6, (i, c) -> i * (c == 1 ? 1 : 10));
		Structure structure = structure("JTI", null);
		source(structure, device.getChannel(1));
		source(structure, device.getChannel(2));
		String csv = text(run(report(ReportType.JTI_CSV, Report.FILETYPE_CSV, march, march + DAY, 900, structure))[0]);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(last);
		// When last lies on a half hour, the last two qhs are i = 5 and 6 (5+6 = 11); otherwise
		// the last complete half hour ends one qh earlier, with i = 4 and 5 (4+5 = 9). Strom is
		// ten times that.
		boolean full = c.get(Calendar.MINUTE) % 30 == 0;
		assertTrue(csv.startsWith("MeterName,Timestamp,Value\r\n"), csv);
		assertTrue(csv.contains("Wasser,") && csv.contains("," + (full ? "11.0" : "9.0") + "\r\n"), csv);
		assertTrue(csv.contains("Strom,") && csv.contains("," + (full ? "110.0" : "90.0") + "\r\n"), csv);
	}

	/** Two structures written in the same second each keep their own file. */
	@Test
	void jtiCsvWritesOneFilePerStructure() throws Exception {
		Device device = device("JTI2", 900, "Wasser2", "Strom2");
		Structure s1 = structure("JTI1", null), s2 = structure("JTI2", null);
		source(s1, device.getChannel(1));
		source(s2, device.getChannel(2));
		// No data is filled; the test only needs one file for each of the two structures.
		File[] files = run(report(ReportType.JTI_CSV, Report.FILETYPE_CSV, march, march + DAY, 900, s1, s2));
		assertEquals(2, files.length, Arrays.toString(files));
		// The two names may land in either file, so their texts are joined before the check.
		assertTrue((text(files[0]) + text(files[1])).contains("Wasser2,") && (text(files[0]) + text(files[1])).contains("Strom2,"));
	}

	@Test
	void oveCsvListsTheDailyReadingsOfTheMeters() throws Exception {
		// Daily period; the channels become type 1 before the data is written.
		Device device = device("OVE", 86400, "Z1", "Z2");
		for (Channel channel : device.channels()) {
			channel.setType(1);
			channel.store();
		}
		// Three days from 01.03 00:00: value 100*c + 10*i, so Z2 on day 3 (03.03) is 200 + 30 =
		// 230.
		fill(device, march, DAY, 3, (i, c) -> 100 * c + 10 * i);
		String csv = text(run(report(ReportType.OVE_CSV, Report.FILETYPE_CSV, march, march + 3 * DAY, 86400, device.getChannel(1),
				device.getChannel(2)))[0]);
		// Two channels times three days gives six "A;" rows, each counted after a line break.
		assertEquals(6, csv.split("\r\nA;", -1).length - 1, csv);
		assertTrue(csv.contains("A;" + prefix + "OVE;Z2;2;230,000;03.03.2024\r\n"), csv);
	}

	/** Excel: the mail carries the workbook as written; a failed write leaves the period open. */
	@Test
	void oveExcelMailsTheWrittenWorkbookAndStoresTheLastTimeOnlyAfterTheWrite() throws Exception {
		Device device = device("OVEX", 86400, "Z1");
		Channel z1 = device.getChannel(1);
		z1.setType(1);
		z1.store();
		fill(device, march, DAY, 3, (i, c) -> 100 + 10 * i);
		// The same report type as the CSV test, but with the Excel file type.
		Report failing = report(ReportType.OVE_CSV, Report.FILETYPE_EXCEL, march, march + 3 * DAY, 86400, z1);
		failing.setName(prefix + "OVEXfail");
		// With the name-only type the workbook is expected at name + ".xls", so the directory
		// created there makes the write fail.
		failing.setNameType(Report.NAME_TYPE_ONLY_NAME);
		Files.createDirectory(dir.resolve(failing.getName() + ".xls"));
		run(failing);
		// The report is reloaded from the database, because the job works on its own loaded copy.
		assertNotEquals(march + 3 * DAY, Report.get(factory, failing.getID()).getLastTime());

		// The three mail settings are saved here and restored in finally, since the test
		// overwrites them in the shared database.
		String[] keys = { SysPara.EMAILSERVER, SysPara.EMAILPORT, SysPara.EMAILADDRESS };
		SysPara[] old = new SysPara[keys.length];
		for (int k = 0; k < keys.length; k++)
			old[k] = SysPara.get(factory, keys[k]);
		// Port 0 with dynamicPort() lets GreenMail pick a free SMTP port, which is then written to
		// the settings.
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		Report mailed = report(ReportType.OVE_CSV, Report.FILETYPE_EXCEL, march, march + 3 * DAY, 86400, z1);
		try {
			mail.start();
			SysPara.setValue(factory, SysPara.EMAILSERVER, "127.0.0.1");
			SysPara.setValue(factory, SysPara.EMAILPORT, mail.getSmtp().getPort());
			SysPara.setValue(factory, SysPara.EMAILADDRESS, "reports@localhost");
			mailed.setName(prefix + "OVEXmail");
			mailed.setFirstEMail("ove@localhost");
			File xls = null;
			// run() returns every file in the directory, so the workbook is picked by its name and
			// by being a file.
			for (File f : run(mailed))
				if (f.isFile() && f.getName().startsWith(mailed.getName()))
					xls = f;
			assertNotNull(xls, "no workbook");
			assertTrue(mail.waitForIncomingEmail(20000, 1), "no mail");
			MimeMultipart parts = (MimeMultipart) mail.getReceivedMessages()[0].getContent();
			// The workbook is expected as the last body part, after the message text.
			BodyPart part = parts.getBodyPart(parts.getCount() - 1);
			assertEquals(xls.getName(), part.getFileName());
			// Byte-for-byte equality shows that the mail carries the file exactly as written to
			// disk.
			assertArrayEquals(Files.readAllBytes(xls.toPath()), part.getInputStream().readAllBytes());
		} finally {
			mail.stop();
			// A setting that did not exist before is deleted; any other setting gets its old
			// string and int values back. This relies on old[k] being present whenever now is.
			for (int k = 0; k < keys.length; k++) {
				SysPara now = SysPara.get(factory, keys[k]);
				if (old[k] == null && now != null)
					now.forceDelete();
				else if (now != null) {
					now.setStringValue(old[k].getStringValue());
					now.setIntValue(old[k].getIntValue());
					now.store();
				}
			}
			// The mail log entries written for the report are removed; the list is copied first
			// because forceDelete may change the live list.
			for (MailLog log : new ArrayList<MailLog>(mailed.mailLogs(0, System.currentTimeMillis() + DAY)))
				log.forceDelete();
		}
	}

	/** One row per quarter hour in time order, also over a month's end (29.02. before 01.03.). */
	@Test
	void eadsWritesOneRowPerQuarterHourInTimeOrder() throws Exception {
		Device device = device("EADS", 900, "Bezug", "Heizung");
		// Eight qhs starting 29.02 23:45 with value i*c, so the first row is 1,2 and the eighth,
		// at 01:30, is 8,16.
		fill(device, march - QH, QH, 8, (i, c) -> i * c);
		String csv = text(run(report(ReportType.EADS, Report.FILETYPE_CSV, march - HOUR, march + 2 * HOUR, 900, device.getChannel(1),
				device.getChannel(2)))[0]);
		String[] lines = csv.split("\r\n");
		// One header line plus the eight qh rows.
		assertEquals(9, lines.length, csv);
		assertEquals("Timestamp,Bezug,Heizung", lines[0]);
		assertEquals("29/02/2024 23:45,1,2", lines[1], csv);
		assertEquals("01/03/2024 00:00,2,4", lines[2], csv);
		assertEquals("01/03/2024 01:30,8,16", lines[8], csv);
	}

	@Test
	void cynoxListsTheMeterReadingWithTheMBusAddresses() throws Exception {
		// Meter reading at the report start: 12 hours is qh i = 48, so 1000 + 0.5*48 = 1024.
		String csv = text(run(report(ReportType.CYNOX_MBUS, Report.FILETYPE_CSV, march + 12 * HOUR, march + DAY, 900, h.getChannel(3)))[0]);
		assertTrue(csv.contains("Zaehler;") && csv.contains(";17;12345678;"), csv);
		assertTrue(csv.contains(";kWh;1024.00\r\n"), csv);
	}

	@Test
	void customerGroupListsNothingInDemoModeAndWritesNothing() throws Exception {
		// The false argument is what the test uses for demo mode; the group type then lists no
		// children.
		assertTrue(new ReportTypeCustomerReports(factory, false).childs().isEmpty());
		// A group report with no objects writes no file at all into the empty directory.
		assertEquals(0, run(report(ReportType.CUSTOMER_REPORTS, Report.FILETYPE_HTML, march, march + DAY, 3600)).length);
	}

	@Test
	void karlsruhePricesTheConsumptionOfEachSource() throws Exception {
		Structure structure = structure("Karlsruhe", null);
		source(structure, h.getChannel(1));
		Report report = report(ReportType.KARLSRUHE, Report.FILETYPE_CSV, march, march + 2 * DAY, 86400, structure);
		report.setPara(ReportKarlsruhe.PRICE_EXTERN, 0.25);
		report.setPara(ReportKarlsruhe.PRICE_INTERN, 0.2);
		String csv = text(run(report)[0]);
		// Bezug is 1 per qh over 192 qhs, so 192; 192*0.25 = 48 and 192*0.2 = 38.4.
		assertTrue(csv.contains("Bezug;192,00;0,25;48,00;0,20;38,40"), csv);
	}

	@Test
	void karlsruheObjectsResolvesAsStoredReportAndListsTheMeterReadings() throws Exception {
		Structure structure = structure("KarlsruheObj", null);
		source(structure, h.getChannel(3));
		// The type object is built directly here, while the stored report still resolves its type
		// through ReportType.get when the job runs it.
		Report report = report(new ReportTypeKarlsruheObjekte(factory), Report.FILETYPE_CSV, march + 12 * HOUR, march + 36 * HOUR, 86400, structure);
		report.setPara(ReportKarlsruhe.REPORT_TYPE, (long) ReportKarlsruhe.TYPE_ZAEHLER);
		String csv = text(run(report)[0]);
		// 12:00 on 01.03 is i = 48 (1024) and 12:00 on 02.03 is i = 144 (1072), a difference of
		// 48.
		assertTrue(csv.contains(";Zaehler;01.03.2024 12:00;1024,00;02.03.2024 12:00;1072,00;48,00;kWh"), csv);
	}

	@AfterAll
	static void clean() throws Exception {
		// Jobs go first, then the reports with their report objects, then the structure objects,
		// and last the devices with their data.
		for (Job job : jobs)
			JobTests.delete(job);
		for (Report report : reports) {
			for (ReportObject object : new ArrayList<ReportObject>(report.reportObjects()))
				object.forceDelete();
			report.forceDelete();
		}
		// Reverse order deletes sources before their structures, children before parents, and the
		// measure types and logo (inserted at index 0) last.
		for (int i = objects.size() - 1; i >= 0; i--)
			objects.get(i).forceDelete();
		for (Device device : devices) {
			// Channel data, then data sets, then the device, which is also removed from the
			// database.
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
		// clear() zeroes seconds and milliseconds, so equal arguments always give the same
		// instant.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute, 0);
		return c.getTimeInMillis();
	}

	/** A device with the period and channels 1..n of these names, medium 1. */
	static Device device(String name, int period, String... channels) throws Exception {
		// Devices hang off the shared location and are added to devices for clean().
		Device device = location.createDevice();
		device.setName(prefix + name);
		device.setPeriod(period);
		device.store();
		devices.add(device);
		int nr = 0;
		for (String channelName : channels) {
			Channel channel = device.createChannel();
			// Channel numbers start at 1 in the order of the names; fill() and getChannel() use
			// the same numbers.
			channel.setChannelNr(++nr);
			channel.setName(channelName);
			channel.setMedium(Medium.get(factory, 1L));
		}
		// The device is stored again after the channels are created.
		device.store();
		return device;
	}

	interface Value {
		double of(int i, int channel);
	}

	/** count data sets from start every step ms; channel c (1..) gets value(i, c), i from 1. */
	static void fill(Device device, long start, long step, int count, Value value) throws Exception {
		// Each data set gets one value per channel, 1..n.
		int channels = device.channels().size();
		for (int i = 1; i <= count; i++) {
			DataSet set = device.createDataSet();
			// Set i is stamped start + (i-1)*step; e.g. start = march + QH gives stamps 00:15,
			// 00:30 and so on.
			set.setTimeStamp(start + (i - 1) * step);
			set.setPeriod(device.getPeriod());
			for (int c = 1; c <= channels; c++) {
				ChannelData data = set.addChannelData(c);
				double v = value.of(i, c);
				// Raw and corrected values are set to the same number.
				data.setValue(v);
				data.setCorrectedValue(v);
			}
			set.store();
		}
	}

	/** A stored report of the type with these objects. */
	Report report(int type, int fileType, long from, long till, int period, DBObject... objects) throws Exception {
		// Looks the type up by number the way a stored report does; a number that resolves to
		// nothing fails the assertion in the overload below.
		return report(ReportType.get(factory, type), fileType, from, till, period, objects);
	}

	Report report(ReportType type, int fileType, long from, long till, int period, DBObject... objects) throws Exception {
		assertNotNull(type, "no report type");
		Report report = type.createReport();
		// The name is the prefix plus the type number; tests that need distinct names in one test
		// set their own.
		report.setName(prefix + "-" + type.getType());
		report.setDirName(dir.toString());
		report.setFileType(fileType);
		// Free time type, so from and till below define the span the report covers.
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
		// Stored again so that parameters set after report() are saved before the job loads the
		// report.
		report.store();
		String name = report.getName() + "-job";
		// The job gets a freshly loaded copy of the report, as a service would, and is tracked for
		// clean().
		jobs.add(JobTests.storeJob(factory, name, Report.get(factory, report.getID())));
		JobTests.run(factory, name);
		// All files in the test's directory, sorted, including those of earlier runs in the same
		// test; this is why some tests delete the files between runs.
		File[] files = dir.toFile().listFiles();
		Arrays.sort(files);
		return files;
	}

	static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	static Structure structure(String name, Structure parent) throws Exception {
		// A null parent gives a root structure, otherwise a child of the parent.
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
		// Valid from 2000 to 2100 covers all test data, so validity never cuts a value off.
		source.setValidFrom(time(2000, 0, 1, 0, 0));
		source.setValidTill(time(2100, 0, 1, 0, 0));
		source.store();
		objects.add(source);
		return source;
	}

	@Test
	void shiftEnergyGivesTheConsumptionPerShift() throws Exception {
		// Night shift 22:00 to 06:00 of the next day, so the span runs from 06:00 on 01.03 to
		// 06:00 on 02.03.
		Report report = report(ReportType.SALLER_3SCHICHT, Report.FILETYPE_CSV, march + 6 * HOUR, march + 30 * HOUR, 900);
		report.createReportObject().setDBObject(h.getChannel(1));
		report.createReportObject().setDBObject(h.getChannel(2));
		// Report objects are added after report(), so their sort numbers are set by hand; the job
		// only sees them because run() stores the report first.
		report.reportObjects().get(0).setSortNo(1);
		report.reportObjects().get(1).setSortNo(2);
		report.setPara("NOT_CALC_DIF", true);
		report.setPara("SCHICHT1_HOUR", 6L);
		report.setPara("SCHICHT2_HOUR", 14L);
		report.setPara("SCHICHT3_HOUR", 22L);
		String csv = text(run(report)[0]);
		// 06:00-14:00 is 32 qhs: Bezug 32; Heizung 31*2 + 5 at 10:00 = 67; 67/32 = 2.09375, shown
		// as 2,09. The night shift has no 5 and gives 64 and 2,00.
		assertTrue(csv.contains("01.03.2024 06:00:00;01.03.2024 14:00:00;32,00;67,00;2,09"), csv);
		assertTrue(csv.contains("01.03.2024 22:00:00;02.03.2024 06:00:00;32,00;64,00;2,00"), csv);
	}

	/** Shifts at half past, the report starting at 14:15 in the first shift's last hour. */
	@Test
	void shiftEnergyStartsInTheLastHourOfAShift() throws Exception {
		Report report = report(ReportType.SALLER_3SCHICHT, Report.FILETYPE_CSV, march + 14 * HOUR + QH, march + 30 * HOUR, 900);
		report.createReportObject().setDBObject(h.getChannel(1));
		report.createReportObject().setDBObject(h.getChannel(2));
		report.reportObjects().get(0).setSortNo(1);
		report.reportObjects().get(1).setSortNo(2);
		report.setPara("NOT_CALC_DIF", true);
		report.setPara("SCHICHT1_HOUR", 6L);
		report.setPara("SCHICHT1_MINUTE", 30L);
		report.setPara("SCHICHT2_HOUR", 14L);
		report.setPara("SCHICHT2_MINUTE", 30L);
		report.setPara("SCHICHT3_HOUR", 22L);
		report.setPara("SCHICHT3_MINUTE", 30L);
		String csv = text(run(report)[0]);
		// From 14:15 to the shift change at 14:30 is a single qh: Bezug 1, Heizung 2, ratio 2.
		assertTrue(csv.contains("01.03.2024 14:15:00;01.03.2024 14:30:00;1,00;2,00;2,00"), csv);
	}

	@Test
	void alunnaRanksTheConsumersByMeanPower() throws Exception {
		// Two days: Bezug 192 kWh, Heizung 190*2 + 2*5 = 390 kWh.
		String csv = text(run(report(ReportType.ALUNNA_PEAK, Report.FILETYPE_CSV, march, march + 2 * DAY, 900, h.getChannel(1), h.getChannel(2)))[0]);
		int heizung = csv.indexOf("Heizung;"), bezug = csv.indexOf("Bezug;");
		// Heizung must come before Bezug, the larger mean power first.
		assertTrue(heizung > 0 && bezug > heizung, csv);
		// 2 and 5 per qh are 8 kW and 20 kW; 390 kWh over 48 h is 8.125 kW, shown as 8,12.
		assertTrue(csv.substring(heizung).startsWith("Heizung;8,00;20,00;8,12;kW;390,00;kWh"), csv);
	}

	@Test
	void sallerMeasurePosSplitsTheCostCentreFromTheName() throws Exception {
		Device device = device("SallerMP", 900, "4711 Presse", "4712 Ofen");
		fill(device, march + QH, QH, 192, (i, c) -> c);
		Report report = report(ReportType.SALLER_MEASUREPOS, Report.FILETYPE_CSV, march, march + 2 * DAY, 900, device.getChannel(1),
				device.getChannel(2));
		// The cost centre is taken from characters 0 to 3 of the channel name, e.g. "4711" from
		// "4711 Presse", leaving "Presse".
		report.setPara("START_POSITION", 0L);
		report.setPara("CHAR_COUNT", 4L);
		String csv = text(run(report)[0]);
		// 192 qhs with value c give 192 for channel 1 and 384 for channel 2.
		assertTrue(csv.contains("Presse;4711;Strom;kWh;192,000;"), csv);
		assertTrue(csv.contains("Ofen;4712;Strom;kWh;384,000;"), csv);
	}

	/** A name too short for a cost centre after one with a cost centre gets none. */
	@Test
	void sallerMeasurePosGivesAShortNameNoCostCentre() throws Exception {
		// "Öl" has fewer than the four characters asked for; it comes after a name that does have
		// a cost centre.
		Device device = device("SallerMPKurz", 900, "4711 Presse", "Öl");
		fill(device, march + QH, QH, 4, (i, c) -> c);
		Report report = report(ReportType.SALLER_MEASUREPOS, Report.FILETYPE_CSV, march, march + DAY, 900, device.getChannel(1),
				device.getChannel(2));
		report.setPara("START_POSITION", 0L);
		report.setPara("CHAR_COUNT", 4L);
		String csv = text(run(report)[0]);
		assertTrue(csv.contains("Presse;4711;Strom;") && csv.contains("Öl;;Strom;"), csv);
	}

	@Test
	void channelZeroListsOnlyTheChannelWithoutValues() throws Exception {
		Device device = device("Zero", 900, "Leer");
		// h's Bezug has data and the new channel has none, so only the latter may be listed.
		String csv = text(run(report(ReportType.SALLER_CHANNEL_ZERO, Report.FILETYPE_CSV, march, march + 2 * DAY, 900, h.getChannel(1),
				device.getChannel(1)))[0]);
		assertTrue(csv.contains(prefix + "Zero;Leer;"), csv);
		assertFalse(csv.contains("Bezug"), csv);
	}

	@Test
	void familaBrakeExportsValuesAndMeterDifferences() throws Exception {
		String csv = text(run(report(ReportType.FAMILA_BRAKE, Report.FILETYPE_CSV, march, march + DAY, 900, h.getChannel(1), h.getChannel(3)))[0]);
		// One day of H: 96 Bezug rows of 1.00, while the 96 meter readings yield 95 differences of
		// 0.5 each.
		assertEquals(96, count(csv, "Bezug;"), csv);
		assertEquals(96, count(csv, ";1.00\r\n"), csv);
		assertEquals(95, count(csv, "Zaehler;"), csv);
		assertEquals(95, count(csv, ";0.50\r\n"), csv);
	}

	static int count(String text, String part) {
		// The part is quoted so that regex characters match literally, and limit -1 keeps trailing
		// empty pieces, so the count of pieces minus one is the number of occurrences.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	void familaBrakeMeterReadsTheMeterAtFromAndTill() throws Exception {
		String csv = text(run(report(ReportType.FAMILA_BRAKE_METER, Report.FILETYPE_CSV, march, march + DAY, 900, h.getChannel(3)))[0]);
		// H's first reading is at 00:15, so 01.03 00:00 has no data; 02.03 00:00 is i = 96, giving
		// 1000 + 48 = 1048.
		assertTrue(csv.contains(";02.03.2024;1048.000;") && csv.contains("Keine Daten für den 01.03.2024"), csv);
	}

	@Test
	void gmHamburgReadsTheMeterAtFromAndTill() throws Exception {
		String csv = text(run(report(ReportType.GM_HAMBURG, Report.FILETYPE_CSV, march, march + DAY, 900, h.getChannel(3)))[0]);
		assertTrue(csv.contains(";02.03.2024;1048.000;") && csv.contains("Keine Daten für den 01.03.2024"), csv);
	}

	/** A measuring point whose channel source is valid since 2000 is read through that channel. */
	@Test
	void gmHamburgAndFamilaBrakeMeterReadTheMeasurePosThroughItsChannel() throws Exception {
		// The measuring point's only source is H's meter channel, valid from 2000 to 2100.
		MeasurePos measurePos = measurePos(structure("GMHamburgMP", null), "GMHamburgMP", true, h.getChannel(3));
		String csv = text(run(report(ReportType.GM_HAMBURG, Report.FILETYPE_CSV, march, march + DAY, 900, measurePos))[0]);
		assertTrue(csv.contains(";02.03.2024;1048.000;") && csv.contains("Keine Daten für den 01.03.2024"), csv);
		// The old file is removed so that run(...)[0] below is the second report's output.
		for (File file : dir.toFile().listFiles())
			file.delete();
		csv = text(run(report(ReportType.FAMILA_BRAKE_METER, Report.FILETYPE_CSV, march, march + DAY, 900, measurePos))[0]);
		assertTrue(csv.contains(";02.03.2024;1048.000;") && csv.contains("Keine Daten für den 01.03.2024"), csv);
	}

	/** A channel without readings after one with readings shows no reading dates. */
	@Test
	void gmHamburgAndFamilaBrakeMeterShowNoDatesForAChannelWithoutReadings() throws Exception {
		Device empty = device("GMHamburgLeer", 900, "Leer");
		// A type-1 channel with no data at all.
		empty.getChannel(1).setType(1);
		empty.getChannel(1).store();
		String csv = text(run(report(ReportType.GM_HAMBURG, Report.FILETYPE_CSV, march + 12 * HOUR, march + DAY, 900, h.getChannel(3),
				empty.getChannel(1)))[0]);
		// The line that holds the no-readings text must not carry a March date.
		assertFalse(lineBefore(csv, "Keine Zählerstande").contains(".03.2024"), csv);
		for (File file : dir.toFile().listFiles())
			file.delete();
		csv = text(run(report(ReportType.FAMILA_BRAKE_METER, Report.FILETYPE_CSV, march + 12 * HOUR, march + DAY, 900, h.getChannel(3),
				empty.getChannel(1)))[0]);
		assertFalse(lineBefore(csv, "Keine Zählerstande").contains(".03.2024"), csv);
	}

	/** The start of the line up to the part. */
	static String lineBefore(String text, String part) {
		// A missing part gives end = -1; lastIndexOf then returns -1, so substring(0, -1) throws
		// and the test fails.
		int end = text.indexOf(part);
		// With no line break before the part, lastIndexOf returns -1 and the start is 0.
		return text.substring(text.lastIndexOf('\n', end) + 1, end);
	}

	/** Data set M: hourly 01.03.2024 01:00 - 01.05.2024 00:00, c1 1 (3 every 100th hour), April 2 (7); c2 = 10 * c1. */
	static Device m() throws Exception {
		// Built once and shared, so every test that uses M reads the same 1464 hourly values.
		if (m == null) {
			m = device("M", 3600, "M1", "M2");
			// 1464 hours = 61 days; i <= 744 (31*24) ends at 01.04 00:00, which counts as March.
			// March: 737*1 + 7*3 (i = 100..700) = 758; April: 713*2 + 7*7 (i = 800..1400) = 1475.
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
		// March 758 and April 1475 in their month columns; the year sum is 2233, followed by the
		// first and last covered times.
		assertTrue(csv.contains("M1;Strom;kWh;;;758,00;1475,00;;;;;;;;;2233,00;01.03.2024 00:00;01.05.2024 00:00"), csv);
		// Channel 2 is ten times channel 1.
		assertTrue(csv.contains("M2;Strom;kWh;;;7580,00;14750,00;;;;;;;;;22330,00;"), csv);
	}

	/** A short name after a long one gets no cost centre, by month and by day. */
	@Test
	void sallerMonthDataGivesAShortNameNoCostCentre() throws Exception {
		Device m = m();
		// The same check is run monthly and daily; the files are cleared first so that [0] is the
		// current run's output.
		for (long period : new long[] { 2592000, 86400 }) {
			for (File file : dir.toFile().listFiles())
				file.delete();
			Report report = report(ReportType.SALLER_MONTH_DATA, Report.FILETYPE_CSV, march, time(2024, 3, 1, 0, 0), (int) period,
					h.getChannel(1), m.getChannel(1));
			report.setPara("START_POSITION", 0L);
			report.setPara("CHAR_COUNT", 3L);
			String csv = text(run(report)[0]);
			// A three-character cost centre: "Bez" from Bezug, while "M1" is too short and gets an
			// empty field.
			assertTrue(csv.contains("\ng;Bez;Strom;") && csv.contains("\nM1;;Strom;"), csv);
		}
	}

	/** A daily report from February into March shows February's days and is not dropped. */
	@Test
	void sallerMonthDataByDayKeepsToTheStartMonth() throws Exception {
		Device m = m();
		// M's data start 01.03 01:00, so the February days of this span have no readings.
		String csv = text(run(report(ReportType.SALLER_MONTH_DATA, Report.FILETYPE_CSV, time(2024, 1, 1, 0, 0), time(2024, 3, 1, 0, 0), 86400,
				m.getChannel(1)))[0]);
		assertTrue(csv.contains("M1;Strom;kWh;" + ";".repeat(29) + "0,00;"), csv);
	}

	@Test
	void distributionSharesTheMainMeasurePosByTheParts() throws Exception {
		Device m = m();
		Structure structure = structure("Verteilung", null);
		// The main point is not incoming and reads M2; each part reads M1.
		MeasurePos main = measurePos(structure, "Haupt", false, m.getChannel(2));
		MeasurePos part1 = measurePos(structure, "Teil1", true, m.getChannel(1));
		MeasurePos part2 = measurePos(structure, "Teil2", true, m.getChannel(1));
		String csv = text(run(report(ReportType.SALLER_DISTRIBUTION, Report.FILETYPE_CSV, march, time(2024, 4, 1, 0, 0), 2592000, main, part1,
				part2))[0]);
		// The main point's month values are M2: 7580 for March, 14750 for April.
		assertTrue(csv.contains(prefix + "Haupt;7580,00;14750,00"), csv);
		// The computed share is half of the main values per month, with the two parts carrying
		// equal data.
		assertTrue(csv.contains("Anteil berechnet:;3790,00;7375,00"), csv);
	}

	static MeasurePos measurePos(Structure structure, String name, boolean in, Channel channel) throws Exception {
		// Medium 1, the same as in device().
		MeasurePos measurePos = new MeasurePos(structure, Medium.get(factory, 1L));
		measurePos.setName(prefix + name);
		measurePos.setIsIn(in);
		measurePos.store();
		objects.add(measurePos);
		MPDataSource source = measurePos.createMPDataSource();
		source.setChannel(channel);
		// The data source is always incoming; the point's own direction comes from in.
		source.setIsIn(true);
		source.setValidFrom(time(2000, 0, 1, 0, 0));
		source.setValidTill(time(2100, 0, 1, 0, 0));
		source.store();
		objects.add(source);
		return measurePos;
	}

	// ---- the types that write XLS/XLSX, read back with POI ----

	static MeasureType measureType(String name, int type) throws Exception {
		MeasureType measureType = new MeasureType(factory);
		measureType.setName(prefix + name);
		measureType.setType(type);
		measureType.store();
		// Inserted at the front so that clean() deletes measure types after the channels'
		// structures and the measuring points that may point to them.
		objects.add(0, measureType);
		return measureType;
	}

	/** Every filled cell of every sheet as "sheet!A1=value" (numbers as doubles, formulas as their formula). */
	static Map<String, Object> cells(File file) throws Exception {
		// Insertion order keeps sheet, row and cell order, which firstSheet relies on.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		try (Workbook workbook = WorkbookFactory.create(file)) {
			for (Sheet sheet : workbook)
				for (Row row : sheet)
					for (Cell cell : row) {
						// Key of the form "sheet!B29", made with CellReference's A1 notation.
						String key = sheet.getSheetName() + "!" + new CellReference(cell.getRowIndex(), cell.getColumnIndex()).formatAsString();
						switch (cell.getCellType()) {
							case NUMERIC:
								map.put(key, cell.getNumericCellValue());
								break;
							case STRING:
								// Empty strings are skipped, like blank cells, so a missing key
								// means an empty cell.
								if (cell.getStringCellValue().length() > 0)
									map.put(key, cell.getStringCellValue());
								break;
							case FORMULA:
								// Formulas are kept as text with a leading "=", not evaluated.
								map.put(key, "=" + cell.getCellFormula());
								break;
							case BOOLEAN:
								map.put(key, cell.getBooleanCellValue());
								break;
							default:
						}
					}
		}
		return map;
	}

	/** "name!" of the sheet of the first filled cell (sheets named after today's date). */
	static String firstSheet(Map<String, Object> cells) {
		// Throws on an empty map, i.e. when the workbook has no filled cell.
		String key = cells.keySet().iterator().next();
		// lastIndexOf is used because the sheet name itself may contain "!".
		return key.substring(0, key.lastIndexOf('!') + 1);
	}

	/** Channel c of the device gets the measure type. */
	static void type(Device device, int channel, MeasureType measureType) throws Exception {
		device.getChannel(channel).setMeasureType(measureType);
		device.getChannel(channel).store();
	}

	@Test
	void redKiloWattComparesTheChildrenWithTheParentsSupply() throws Exception {
		MeasureType evu = measureType("EVU", 1);
		Device device = device("RKW", 3600, "Strom C1", "Gas C1", "Strom C2", "EVU");
		// Channel 2 gets medium 18 instead of 1, which sets it apart from the two Strom channels.
		device.getChannel(2).setMedium(Medium.get(factory, 18L));
		device.store();
		type(device, 4, evu);
		long april = time(2024, Calendar.APRIL, 1, 0, 0);
		// April has 720 hours: the EVU channel gets 5 per hour, channels 1-3 their channel number.
		fill(device, april + HOUR, HOUR, 720, (i, c) -> c == 4 ? 5 : c);
		Structure parent = structure("RKW", null);
		source(parent, device.getChannel(4));
		// The parent holds the EVU supply, and the children are what the report is given.
		Structure c1 = structure("C1", parent), c2 = structure("C2", parent);
		source(c1, device.getChannel(1));
		source(c1, device.getChannel(2));
		source(c2, device.getChannel(3));
		Report report = report(ReportType.RED_KILLOWATT, Report.FILETYPE_EXCEL, april, time(2024, Calendar.MAY, 1, 0, 0), 2592000, c1, c2);
		report.setPara("PARA_MEASURETYP_1", evu.getID());
		report.setPara("PRICE_CURRENT", 0.2);
		Picture logo = new Picture(factory);
		logo.setName(prefix + "Logo");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 40x20 PNG is enough to give the report a logo to embed.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		logo.setData(png.toByteArray());
		logo.store();
		// Inserted at the front, so clean() deletes it after the other objects.
		objects.add(0, logo);
		report.setPicture(logo);
		File[] files = run(report);
		assertEquals(1, files.length);
		Map<String, Object> cells = cells(files[0]);
		String sheet = firstSheet(cells);
		// Parent supply 720*5 = 3600; E29 2880 = 720*(1 + 3), channels 1 and 3 without the
		// medium-18 channel.
		assertEquals(3600.0, cells.get(sheet + "B29"));
		assertEquals(2880.0, cells.get(sheet + "E29"));
		assertEquals("Strom C1", cells.get(sheet + "A34"));
		assertEquals(720.0, cells.get(sheet + "B34"));
		// Strom C1 is 720*1 = 720 kWh, and 720*0.2 = 144 at the set price.
		assertEquals(144.0, cells.get(sheet + "F34"));
	}

	@Test
	void claudiusListsTheMeterReadingsOfTheFlat() throws Exception {
		MeasureType strom = measureType("Strom", 2);
		Device device = device("Claudius", 3600, "Z1", "Z2");
		for (Channel channel : device.channels()) {
			channel.setType(1);
			channel.store();
		}
		// 49 hourly readings from 00:00 cover two days: Z1 1000 + 3*(i-1), Z2 500 + (i-1).
		fill(device, march, HOUR, 49, (i, c) -> c == 1 ? 1000 + 3 * (i - 1) : 500 + (i - 1));
		Structure haus = structure("Haus", null), wohnung = structure("Wohnung1", haus);
		MeasurePos measurePos = measurePos(haus, "Wohnung1Strom", true, device.getChannel(1));
		// A second source on the same measuring point, so the flat's point reads both meters.
		MPDataSource second = measurePos.createMPDataSource();
		second.setChannel(device.getChannel(2));
		second.setIsIn(true);
		second.setValidFrom(time(2000, 0, 1, 0, 0));
		second.setValidTill(time(2100, 0, 1, 0, 0));
		second.store();
		objects.add(second);
		measurePos.setMeasureType(strom);
		measurePos.store();
		// The flat's structure source points to the measuring point instead of a channel.
		StructureDataSource source = wohnung.createStructureDataSource();
		source.setMeasurePos(measurePos);
		source.setName("Strom");
		source.setValidFrom(time(2000, 0, 1, 0, 0));
		source.setValidTill(time(2100, 0, 1, 0, 0));
		source.store();
		objects.add(source);
		Report report = report(ReportType.CLAUDIUS, Report.FILETYPE_EXCEL, march, march + 2 * DAY, 3600, wohnung);
		report.setPara("PARA_MEASURETYP_1", strom.getID());
		File[] files = run(report);
		assertEquals(1, files.length);
		Map<String, Object> cells = cells(files[0]);
		String sheet = firstSheet(cells);
		// Z1 from 1000 to 1144 (i = 49), difference 144.
		assertEquals(1000.0, cells.get(sheet + "C18"));
		assertEquals(1144.0, cells.get(sheet + "E18"));
		assertEquals(144.0, cells.get(sheet + "F18"));
		assertEquals(48.0, cells.get(sheet + "F20"));
		// Z2 moves by 48 (500 to 548); 144 + 48 = 192.
		assertEquals(192.0, cells.get(sheet + "F22"));
	}

	/** PowerCast data: daily March and April 2024 by measure type. */
	static Structure[] powerCast() throws Exception {
		if (powerCast == null) {
			// Measure type numbers 10006..10013; types[n - 10006] finds the object for type number
			// n.
			MeasureType[] types = new MeasureType[8];
			for (int k = 0; k < 8; k++)
				types[k] = measureType("PC" + (10006 + k), 10006 + k);
			Device device = device("PC", 86400, "EVU Messung", "EVU Rechnung", "M1 Heizung", "M1 Massel", "M1 Schmelze", "M2 Heizung",
					"M2 Massel", "M2 Schmelze", "Giess");
			// The measure type number of each of the nine channels, in channel order.
			int[] type = { 10009, 10010, 10006, 10007, 10008, 10006, 10007, 10008, 10013 };
			double[] value = { 20, 21, 1, 2, 3, 0.5, 0.5, 0.5, 4 };
			for (int c = 1; c <= 9; c++)
				type(device, c, types[type[c - 1] - 10006]);
			// 61 daily values from 02.03 00:00 to 01.05 00:00, which gives 31 days in March and 30
			// in April.
			fill(device, march + DAY, DAY, 61, (i, c) -> value[c - 1]);
			Structure halle = structure("PCHalle", null);
			Structure evu = structure("EVU", halle), m1 = structure("Maschine1", halle), m2 = structure("Maschine2", halle),
					giess = structure("Giess", halle);
			source(evu, device.getChannel(1));
			source(evu, device.getChannel(2));
			for (int c = 3; c <= 5; c++)
				source(m1, device.getChannel(c));
			for (int c = 6; c <= 8; c++)
				source(m2, device.getChannel(c));
			source(giess, device.getChannel(9));
			// Built once and shared by both PowerCast tests.
			powerCast = new Structure[] { evu, m1, m2, giess };
		}
		return powerCast;
	}

	static Structure[] powerCast;

	@Test
	void powerCastStromSumsTheConsumersAgainstTheSupply() throws Exception {
		File[] files = run(report(ReportType.POWERCAST_STROM, Report.FILETYPE_EXCEL, time(2024, 0, 1, 0, 0), time(2025, 0, 1, 0, 0), 2592000,
				(DBObject[]) powerCast()));
		assertEquals(1, files.length);
		Map<String, Object> cells = cells(files[0]);
		assertEquals("Summe", cells.get("Jahr Strom!A11"));
		// The consumers per day are 1+2+3 + 3*0.5 + 4 = 11.5, so 31*11.5 = 356.5 and 30*11.5 =
		// 345.
		assertEquals(356.5, cells.get("Jahr Strom!E11"));
		assertEquals(345.0, cells.get("Jahr Strom!F11"));
		// EVU Messung 20 per day: 31*20 = 620 and 30*20 = 600.
		assertEquals(620.0, cells.get("Jahr Strom!E13"));
		assertEquals(600.0, cells.get("Jahr Strom!F13"));
		// 11.5 / 20 = 0.575.
		assertEquals(0.575, (Double) cells.get("Jahr Strom!O12"), 1e-9);
	}

	@Test
	void powerCastMachinesWritesTheMachineTableAndChart() throws Exception {
		File[] files = run(report(ReportType.POWERCAST_GIESSMASCHINEN, Report.FILETYPE_EXCEL, time(2024, 0, 1, 0, 0), time(2025, 0, 1, 0, 0),
				2592000, (DBObject[]) powerCast()));
		assertEquals(1, files.length);
		Map<String, Object> cells = cells(files[0]);
		assertEquals(prefix + "Maschine1", cells.get("Jahr Gießmaschinen!A5"));
		// Maschine1 uses 6 per day: 186 in March, 180 in April; E7 232.5 = 31*7.5, both machines
		// together.
		assertEquals(186.0, cells.get("Jahr Gießmaschinen!E5"));
		assertEquals(180.0, cells.get("Jahr Gießmaschinen!F5"));
		assertEquals(232.5, cells.get("Jahr Gießmaschinen!E7"));
		try (XSSFWorkbook workbook = new XSSFWorkbook(files[0])) {
			// The chart is expected on a sheet of its own, referring to the two machine rows 5 and
			// 6.
			XSSFChart chart = workbook.getSheet("Diagramm").getDrawingPatriarch().getCharts().get(0);
			XDDFChartData.Series series = chart.getChartSeries().get(0).getSeries(0);
			assertEquals("'Jahr Gießmaschinen'!$A$5:$A$6", series.getCategoryData().getDataRangeReference());
			assertEquals("'Jahr Gießmaschinen'!$O$5:$O$6", series.getValuesData().getDataRangeReference());
		}
	}

	@Test
	void gerresheimerGivesTheHourValuesPerMachineAndMeasureType() throws Exception {
		MeasureType antrieb = measureType("Antrieb", 3), heizung = measureType("Heizung", 4);
		Device device = device("Gerresheimer", 900, "M1 Antrieb", "M1 Heizung", "M2 Antrieb");
		type(device, 1, antrieb);
		type(device, 2, heizung);
		type(device, 3, antrieb);
		// Eight qhs of 0.25*c, so the first hour gives 1, 2 and 3 for channels 1-3.
		fill(device, march + QH, QH, 8, (i, c) -> 0.25 * c);
		Structure halle = structure("Halle", null), m1 = structure("GM1", halle), m2 = structure("GM2", halle);
		source(m1, device.getChannel(1));
		source(m1, device.getChannel(2));
		source(m2, device.getChannel(3));
		Report report = report(ReportType.GERRESHEIMER, Report.FILETYPE_EXCEL, march, march + 2 * HOUR, 3600, m1, m2);
		report.setPara("PARA_MEASURETYP_1", antrieb.getID());
		report.setPara("PARA_MEASURETYP_2", heizung.getID());
		File[] files = run(report);
		assertEquals(1, files.length);
		Map<String, Object> cells = cells(files[0]);
		assertEquals(prefix + "GM1", cells.get("Data!D2"));
		assertEquals(1.0, cells.get("Data!E2"));
		assertEquals(2.0, cells.get("Data!F2"));
		assertEquals(prefix + "GM2", cells.get("Data!D3"));
		assertEquals(3.0, cells.get("Data!E3"));
		assertEquals(60.0, cells.get("Data!B5"));
	}

	@Test
	void remmersComparesTheMonthsWithTheYearBefore() throws Exception {
		MeasureType waerme = measureType("Waerme", 5);
		Device device = device("Remmers", 86400, "Strom", "Gas", "Waerme");
		device.getChannel(2).setMedium(Medium.get(factory, 18L));
		device.store();
		type(device, 3, waerme);
		long start = time(2023, 0, 1, 0, 0), year = time(2024, 0, 1, 0, 0);
		// Each day is stamped start + i*DAY; stamps up to 01.01.2024 carry c, later ones 2c, so
		// 01.01.2024 itself still belongs to 2023.
		fill(device, start + DAY, DAY, 486, (i, c) -> start + i * DAY <= year ? c : 2 * c);
		Report report = report(ReportType.REMMERS, Report.FILETYPE_EXCEL, year, time(2024, Calendar.APRIL, 1, 0, 0), 2592000,
				device.getChannel(1), device.getChannel(2), device.getChannel(3));
		File[] files = run(report);
		assertEquals(1, files.length);
		Map<String, Object> cells = cells(files[0]);
		// Strom: January 2024 is 31*2 = 62, January-March 2024 91*2 = 182, and the same spans of
		// 2023 at 1 give 31 and 90.
		assertEquals(62.0, cells.get("Strom!C2"));
		assertEquals(182.0, cells.get("Strom!D2"));
		assertEquals(31.0, cells.get("Strom!E2"));
		assertEquals(90.0, cells.get("Strom!F2"));
		// Wärme is 2*3 per day in 2024, and 31*6 = 186.
		assertEquals(186.0, cells.get("Wärme!D2"));
		// the gas sheet: months down, 2024 and 2023 across
		assertEquals(new java.text.SimpleDateFormat("MMMMMM").format(new java.util.Date(time(2024, Calendar.FEBRUARY, 1, 0, 0))),
				cells.get("Gas!A3"));
		// Gas at 4 per day: February 2024 has 29 days (116), February 2023 28 days at 2 (56).
		assertEquals(116.0, cells.get("Gas!B3"));
		assertEquals(56.0, cells.get("Gas!C3"));
	}

	@Test
	void eweMonthGivesTheMonthValuesOfTheChild() throws Exception {
		Device m = m();
		Structure parent = structure("EWE", null), child = structure("EWEKind", parent);
		source(child, m.getChannel(1));
		source(child, m.getChannel(2));
		// The report is given the parent, and its child holds M's two channels.
		File[] files = run(report(ReportType.EWE_MONTH, Report.FILETYPE_EXCEL, time(2024, 0, 1, 0, 0), time(2025, 0, 1, 0, 0), 2592000, parent));
		assertEquals(1, files.length);
		Map<String, Object> cells = cells(files[0]);
		String sheet = prefix + "EWE!";
		assertEquals(prefix + "EWEKind", cells.get(sheet + "A4"));
		// March 758, April 1475 and the year 2233 for M1; the next row holds M2's year, 22330.
		assertEquals(758.0, cells.get(sheet + "E4"));
		assertEquals(1475.0, cells.get(sheet + "F4"));
		assertEquals(2233.0, cells.get(sheet + "O4"));
		assertEquals(22330.0, cells.get(sheet + "O5"));
	}
}
