/*
 * Runs each import type end to end against the database. Every test writes its input (local files,
 * an FTP tree, a spreadsheet or table rows), stores an import job plus a job through importJob,
 * and runs it with JobTests.run, mostly twice so that a second run must add nothing. It then reads
 * back devices, channels, data sets, meter readings and recorded job objects. Shared static state
 * ties the tests to the class lifecycle: TAG keeps names unique, and jobs and cleanups collect
 * what cleanUp deletes after all tests. connect notes which ratios and media already existed, so
 * only those the imports created are dropped.
 */
package frontoffice.Database.Service;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Toolbox;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Meter.Meter;
import frontoffice.Database.Service.ImportGoerlitz.ImportGoerlitz;
import frontoffice.Database.Meter.MeterData;
import frontoffice.Database.Structure.Structure;
import frontoffice.Service.JobTests;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.ftplet.UserManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * One stored import job per import type (and the fill-gap job), each run through the service start
 * on input the test writes, against the MariaDB (webdb, web/web). Types 7 (ImportJobTest) and
 * 11 (JobRunnerTest) are tested elsewhere.
 */
@Tag("importjobs")
@Timeout(value = 100, unit = TimeUnit.SECONDS)
class ImportTypesTest {

	/**
	 * Set once in connect; the import jobs, the data lookups and the sql helper all go through it.
	 */
	static DBFactory factory;
	/**
	 * Millisecond prefix, for example IT1700000000000, built into folder, device, structure and
	 * job names so that rows of one run cannot match those of another.
	 */
	static final String TAG = "IT" + System.currentTimeMillis();
	/**
	 * Every Job stored by importJob or by the fill-gap test; cleanUp deletes each one's job
	 * objects, the job itself and its import job.
	 */
	static final List<Job> jobs = new ArrayList<Job>();
	/**
	 * Deletions each test registers for its own rows; cleanUp runs them in the order they were
	 * added.
	 */
	static final List<Runnable> cleanups = new ArrayList<Runnable>();

	/**
	 * One directory shared by all tests in the class, so each test creates its own subfolder in
	 * it.
	 */
	@TempDir
	static Path tmp;

	/** Ratios and media the structure importers create when missing; dropped again if the tests made them. */
	static final String[] RATIOS = { "Fläche", "Wohnung" }, MEDIA = { "Heizung", "Kaltwasser" };
	/**
	 * Names from RATIOS and MEDIA found before any test ran; cleanUp leaves these rows in place.
	 */
	static final List<String> hadRatios = new ArrayList<String>(), hadMedia = new ArrayList<String>();

	/**
	 * Must run before any test, because the helpers use factory and the checks record the
	 * pre-existing rows before any import can add them.
	 */
	@BeforeAll
	static void connect() throws Exception {
		factory = JobTests.factory();
		// A count above zero means the ratio existed before the tests, so it is kept at the end.
		for (String name : RATIOS)
			if (intOf("SELECT count(*) FROM ratio WHERE name=?", name) > 0)
				hadRatios.add(name);
		for (String name : MEDIA)
			if (intOf("SELECT count(*) FROM medium WHERE name=?", name) > 0)
				hadMedia.add(name);
	}

	/**
	 * Registered cleanups run first so that the channels, meters and measuring points of the tests
	 * are gone before the media they use are checked for references.
	 */
	@AfterAll
	static void cleanUp() throws Exception {
		// A failing cleanup only prints its trace, so the remaining cleanups and the job deletions
		// still run.
		for (Runnable r : cleanups) {
			try {
				r.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A ratio is deleted only if no structure relation uses it and no other ratio names it as
		// parent. The parent list is wrapped in the derived table p because a MySQL-style server
		// rejects a subquery on the same table a DELETE is removing rows from.
		for (String name : RATIOS)
			if (!hadRatios.contains(name))
				sql("DELETE FROM ratio WHERE name=? AND ratioid NOT IN (SELECT ratioid FROM structureratiorel) AND ratioid NOT IN (SELECT parentid FROM (SELECT parentid FROM ratio WHERE parentid IS NOT NULL) p)", name);
		// A medium is dropped only if no channel, meter or measuring point still refers to it.
		for (String name : MEDIA)
			if (!hadMedia.contains(name))
				sql("DELETE FROM medium WHERE name=? AND mediumid NOT IN (SELECT mediumid FROM channel WHERE mediumid IS NOT NULL) AND mediumid NOT IN (SELECT mediumid FROM meter WHERE mediumid IS NOT NULL) AND mediumid NOT IN (SELECT mediumid FROM measurepos WHERE mediumid IS NOT NULL)", name);
		// Job objects are removed before the job, and the import job is fetched before
		// JobTests.delete; the fill-gap job has no import job, hence the null check.
		for (Job job : jobs) {
			sql("DELETE FROM jobobject WHERE jobid=?", job.getID());
			ImportJob importJob = job.getImportJob();
			JobTests.delete(job);
			if (importJob != null)
				sql("DELETE FROM importjob WHERE importjobid=?", importJob.getID());
		}
	}

	// ------------------------------------------------------------------------------- type 1

	@Test
	void ftpHourFilesStoreEachLineAtItsTimeOfDay() throws Exception {
		// The FTP user's home directory; the subfolder name becomes the device name checked below.
		Path home = Files.createDirectories(tmp.resolve("ftp"));
		String folder = TAG + "F";
		Path sub = Files.createDirectories(home.resolve(folder));
		// Each file name carries the channel name, the date and the hour, and each line carries a
		// time of day and a decimal-comma value. For example 05:30;12,5 should land at 01.03.2024
		// plus 5 h 30 min, that is day + 19800000 ms.
		write(sub.resolve("Strom_2024_03_01_05.txt"), "05:15;12\n05:30;12,5\n");
		write(sub.resolve("Strom_2024_03_01_00.txt"), "00:00;3\n00:15;4,25\n");
		write(sub.resolve("Strom_2024_03_05_00.txt"), "00:00;7\n");
		// The device is found by its name, which is the folder name.
		cleanups.add(() -> deleteDevices("name=?", folder));
		// A port the OS reports free, so parallel runs do not clash on a fixed one.
		int port = freePort();
		FtpServer server = ftpServer(port, home.toFile(), "importer", "secret");
		// The server refuses the first download of the 05.03. file; the next run must fetch it.
		boolean[] refused = { false };
		((org.apache.ftpserver.impl.DefaultFtpServer) server).getServerContext().getFtpletContainer().getFtplets().put("refuse",
				new org.apache.ftpserver.ftplet.DefaultFtplet() {
					// Called before every FTP command. The first RETR of the 05.03. file gets a
					// 550 reply, and SKIP keeps the server from serving it; all other commands,
					// and later RETRs of that file, pass with DEFAULT.
					@Override
					public org.apache.ftpserver.ftplet.FtpletResult beforeCommand(org.apache.ftpserver.ftplet.FtpSession session,
							org.apache.ftpserver.ftplet.FtpRequest request) throws org.apache.ftpserver.ftplet.FtpException {
						// refused is a one-element array so the anonymous class can both read and
						// set the flag.
						if (!refused[0] && request.getCommand().equals("RETR") && request.getArgument().contains("03_05")) {
							refused[0] = true;
							session.write(new org.apache.ftpserver.ftplet.DefaultFtpReply(550, "not available"));
							return org.apache.ftpserver.ftplet.FtpletResult.SKIP;
						}
						return org.apache.ftpserver.ftplet.FtpletResult.DEFAULT;
					}
				});
		// The finally block stops the server even when an assertion fails, so the port is
		// released.
		try {
			// Stored first without a folder, then the FTP source settings are set and stored
			// again.
			ImportJob importJob = importJob(ImportJobType.TYPE_FTP_HOUR_FILES, null);
			importJob.setSourceHost("127.0.0.1");
			importJob.setSourcePort(port);
			importJob.setSourceUser("importer");
			importJob.setSourcePassword("secret");
			importJob.store();
			// The first run gets the refusal for the 05.03. file; the second run must fetch it
			// without importing the other two files again.
			JobTests.run(factory, importJob.getName());
			JobTests.run(factory, importJob.getName());

			Device device = factory.findDevice(folder);
			assertNotNull(device, "device named after the FTP folder");
			// Hour files give an hourly device period.
			assertEquals(3600, device.getPeriod());
			Channel channel = device.channels().get(0);
			assertEquals("Strom", channel.getName());
			long day = Toolbox.getUTC("01.03.2024", "dd.MM.yyyy");
			assertEquals(12.5, value(device, day + 5 * 3600000L + 1800000L, channel.getChannelNr()), 1e-9);
			assertEquals(12.0, value(device, day + 5 * 3600000L + 900000L, channel.getChannelNr()), 1e-9);
			assertEquals(3.0, value(device, day, channel.getChannelNr()), 1e-9);
			assertEquals(4.25, value(device, day + 900000L, channel.getChannelNr()), 1e-9);
			// The window from the day before to two days after holds 00:00, 00:15, 05:15 and 05:30
			// of 01.03., but not the 05.03. value, so there are four sets.
			assertEquals(4, device.dataSets(day - 86400000L, day + 2 * 86400000L).size());
			assertTrue(refused[0]);
			assertEquals(7.0, value(device, day + 4 * 86400000L, channel.getChannelNr()), 1e-9, "a refused download is fetched again");
			// Three files, three job objects after both runs, including the file refused the first
			// time.
			assertEquals(3, jobObjects(importJob), "each file recorded once, none imported again");
			// On Linux, /proc/self/fd lists the descriptors this JVM holds open; any of them
			// resolving to a path containing ftpimport counts as a download left open.
			try (java.util.stream.Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
				for (Path fd : fds.toList())
					assertFalse(fd.toFile().getCanonicalPath().contains("ftpimport"), "downloaded file left open");
			}
		} finally {
			// Stops the server whether or not the checks passed.
			server.stop();
		}
	}

	// ------------------------------------------------------------------------------- type 2

	@Test
	void faciliMessTecMonthValuesBecomeMeterReadings() throws Exception {
		Path dir = Files.createDirectories(tmp.resolve("facili"));
		// The house name doubles as the prefix that deleteStructures matches with LIKE.
		String house = "H" + TAG;
		// The customer number becomes the meter's import name; the modulo keeps it to at most nine
		// digits.
		long customer = System.currentTimeMillis() % 1000000000L;
		// The data row gives apartment 1, device 11, serial 5001, date 31.12.2025, the customer,
		// medium 4, then 80, 90 and the January to March values 100, 110 and 125. The expected
		// readings, 90, 100, 110 and 125, do not include the 80.
		write(dir.resolve("FACILI01 " + house + ".csv"),
				"WgNr;Device;KFabNr454;ZDat205;KKundeNr201;KMed787;CVStVl211;CVStL207;CVJan221;CVFeb222;CVMar223;CVApr224;CVMai225;CVJun226;CVJul227;CVAug228;CVSept229;CVOkt230;CVNov231;CVDez232\n"
				+ "1;11;5001;31.12.2025;" + customer + ";4;80;90;100;110;125\n");
		// Removes the house, the apartment <house>_1, its measuring points and the meter.
		cleanups.add(() -> deleteStructures(house, "" + customer));
		ImportJob importJob = importJob(ImportJobType.TYPE_FACILIMESSTEC_MONATSWERTE, dir.toString());
		JobTests.run(factory, importJob.getName());
		// A second run over the same file must leave one job object and the same four readings.
		JobTests.run(factory, importJob.getName());

		Structure flat = Structure.findByImportName(factory, house + "_1");
		assertNotNull(flat, "apartment <file>_<WgNr>");
		assertEquals(house, flat.getParent().getName());
		// The meter is looked up by customer number, not by the serial.
		Meter meter = Meter.findByImportName(factory, "" + customer);
		assertNotNull(meter, "meter by customer number");
		assertEquals("[90.0, 100.0, 110.0, 125.0]", counts(meter).toString());
		assertEquals(1, jobObjects(importJob));
	}

	@Test
	void faciliMessTecRowWithoutMediumColumnIsImported() throws Exception {
		// Same data as the test above, but the header has no KMed787 column, so the row has one
		// field fewer.
		Path dir = Files.createDirectories(tmp.resolve("facili-nomed"));
		String house = "N" + TAG;
		// The +7 keeps this customer number apart from the other test's if both read the same
		// millisecond.
		long customer = System.currentTimeMillis() % 1000000000L + 7;
		write(dir.resolve("FACILI01 " + house + ".csv"),
				"WgNr;Device;KFabNr454;ZDat205;KKundeNr201;CVStVl211;CVStL207;CVJan221;CVFeb222;CVMar223;CVApr224;CVMai225;CVJun226;CVJul227;CVAug228;CVSept229;CVOkt230;CVNov231;CVDez232\n"
				+ "1;11;5001;31.12.2025;" + customer + ";80;90;100;110;125\n");
		cleanups.add(() -> deleteStructures(house, "" + customer));
		JobTests.run(factory, importJob(ImportJobType.TYPE_FACILIMESSTEC_MONATSWERTE, dir.toString()).getName());

		Meter meter = Meter.findByImportName(factory, "" + customer);
		assertNotNull(meter, "row kept though the file has no KMed787 column");
		assertEquals("[90.0, 100.0, 110.0, 125.0]", counts(meter).toString());
	}

	// ------------------------------------------------------------------------------- type 3

	@Test
	void faciliWaByStatisticsBecomeMeterReadings() throws Exception {
		Path dir = Files.createDirectories(tmp.resolve("waby"));
		String house = "W" + TAG;
		// The device ID becomes the meter's import name.
		int deviceID = (int) (System.currentTimeMillis() % 100000000L);
		StringBuilder head = new StringBuilder("Nr.;Statistik Datum;Geräte ID;Medium");
		// Eighteen statistic value columns follow the four fixed ones; the row fills only the
		// first four with 30, 25,5, 0 and 20.
		for (int i = 1; i <= 18; i++)
			head.append(";Stat. Wert").append(i);
		// Medium code 7 is expected to give a Kaltwasser meter.
		write(dir.resolve("WABYDATA " + house + ".csv"), head + "\n1;31.03.2026;" + deviceID + ";7;30;25,5;0;20\n");
		cleanups.add(() -> deleteStructures(house, "" + deviceID));
		ImportJob importJob = importJob(ImportJobType.TYPE_FACILIMESSTEC_WABY, dir.toString());
		JobTests.run(factory, importJob.getName());
		JobTests.run(factory, importJob.getName());

		Meter meter = Meter.findByImportName(factory, "" + deviceID);
		assertNotNull(meter, "meter by device ID");
		assertEquals("Kaltwasser", meter.getMedium().getName());
		// The 0 value is not among the readings, and the oldest reading is dated 01.01.2026; per
		// the assertion message, the months still advance past the skipped zero.
		assertEquals("[20.0, 25.5, 30.0]", counts(meter).toString());
		assertEquals("01.01.2026", Toolbox.getTimeString("dd.MM.yyyy", meter.meterDatas().get(0).getTimeStamp()), "the zero month is skipped, not the month step");
		assertEquals(1, jobObjects(importJob));
	}

	// ------------------------------------------------------------------------------- type 4

	@Test
	void twincatLogRowsBecomeChannelValues() throws Exception {
		// The device ID becomes the device's import name and is stored as DeviceID in the log row.
		int deviceID = (int) (System.currentTimeMillis() % 100000000L);
		// A millisecond time used as the row's key, so the cleanup can delete exactly this row.
		long rowID = System.currentTimeMillis();
		// Rounded down to a quarter hour and moved back four quarters: the integer division floors
		// to the slot count, minus 4, times 900000 ms, which is one hour before the current slot.
		long time = (System.currentTimeMillis() / 900000L - 4) * 900000L;
		// Removes the created device and the inserted log row.
		cleanups.add(() -> {
			deleteDevices("importname=?", "" + deviceID);
			sql("DELETE FROM twincatlog WHERE twincatlogid=?", rowID);
		});
		// Status 0 marks the row as not yet imported; terminal 2 and channel 5 give channel number
		// 2005, value ID 12 gives the medium type, and 230.5 is the value.
		sql("INSERT INTO twincatlog (twincatlogID,Name,TimeStamp,status,TerminalName,TerminalID,DeviceName,DeviceID,ChannelName,ChannelID,ValueID,Value) VALUES (?,?,?,0,'KL3403',2,?,?,'U1',5,12,230.5)",
				rowID, TAG, new java.util.Date(time), "Twincat " + TAG, deviceID);
		ImportJob importJob = importJob(ImportJobType.TYPE_TWINCATLOG, null);
		JobTests.run(factory, importJob.getName());
		JobTests.run(factory, importJob.getName());

		Device device = Device.findByImportName(factory, "" + deviceID);
		assertNotNull(device);
		Channel channel = device.getChannel(2005);
		assertNotNull(channel, "channel terminal*1000+channel");
		assertEquals(9, channel.getMedium().getType(), "value ID 12 is voltage");
		assertEquals(230.5, value(device, time, 2005), 1e-9);
		// Two runs give one data set, because the row is marked after the first.
		assertEquals(1, device.dataSets(time - 86400000L, time + 86400000L).size());
		// Status 1 shows the import marked the row as processed, which is what keeps the second
		// run from adding a set.
		assertEquals(1, intOf("SELECT status FROM twincatlog WHERE twincatlogid=?", rowID));
	}

	// ------------------------------------------------------------------------------- type 6

	@Test
	void powerLineRowsStoreFactoredMeterValues() throws Exception {
		Path dir = Files.createDirectories(tmp.resolve("powerline"));
		String name = "Stromschiene " + TAG;
		// Columns: date, name, identifier 2203, 4, raw value, factor 40. The first row's corrected
		// value is 500 × 40 = 20000; the second row's -9999 must come out flagged rather than
		// valued.
		write(dir.resolve("powerline.csv"), "01.12.2026;" + name + ";2203;4;500;40\n02.12.2026;" + name + ";2203;4;-9999;40\n");
		// Checked before the import so that the location is removed only if this test created it.
		boolean hadHall = factory.findDeviceLocation("Halle 2") != null;
		cleanups.add(() -> {
			deleteDevices("importname=?", name + "_2203");
			// Deletes the location only when it has the import's description and no device uses it
			// any more.
			if (!hadHall)
				sql("DELETE FROM devicelocation WHERE name='Halle 2' AND description='PowerLine Import' AND devicelocationid NOT IN (SELECT devicelocationid FROM device WHERE devicelocationid IS NOT NULL)");
		});
		ImportJob importJob = importJob(ImportJobType.TYPE_POWER_LINE, dir.toString());
		JobTests.run(factory, importJob.getName());
		JobTests.run(factory, importJob.getName());

		// The import name is the name joined with the identifier, here <name>_2203.
		Device device = Device.findByImportName(factory, name + "_2203");
		assertNotNull(device, "a busbar gets its identifier in the name");
		assertEquals("Halle 2", device.getDeviceLocation().getName());
		assertEquals(40.0, device.getChannel(2203).getFactor(), 1e-9);
		long day = Toolbox.getUTC("01.12.2026", "dd.MM.yyyy");
		ChannelData first = device.dataSets(day - 1000L, day + 1000L).get(0).getChannelData(2203);
		assertEquals(20000.0, first.getCorrectedValue(), 1e-9);
		ChannelData invalid = device.dataSets(day + 86400000L - 1000L, day + 86400000L + 1000L).get(0).getChannelData(2203);
		// A corrected type of 2 is what the import stores for the -9999 row.
		assertEquals(2, invalid.getCorrectedType(), "-9999 is no reading");
		assertEquals(1, jobObjects(importJob));
	}

	/**
	 * Same row layout as the CSV test, written as an .xls sheet, with a yes/no cell after the last
	 * text cell.
	 */
	@Test
	void powerLineSpreadsheetWithAYesNoColumnIsReadWhole() throws Exception {
		Path dir = Files.createDirectories(tmp.resolve("powerlinexls"));
		String name = "Stromschiene X" + TAG;
		// The .xls file is built with the jxl library the import reads.
		jxl.write.WritableWorkbook book = jxl.Workbook.createWorkbook(dir.resolve("powerline.xls").toFile());
		jxl.write.WritableSheet sheet = book.createSheet("Tabelle1", 0);
		String[] row = { "01.12.2026", name, "2204", "4", "500", "40" };
		// All six fields are written as text labels in row 0.
		for (int c = 0; c < row.length; c++)
			sheet.addCell(new jxl.write.Label(c, 0, row[c]));
		// The yes/no cell goes in column 6, right after the six labels.
		sheet.addCell(new jxl.write.Boolean(row.length, 0, true));
		// write puts the sheet into the file, and close finishes it; the import reads the file
		// only after both.
		book.write();
		book.close();
		boolean hadHall = factory.findDeviceLocation("Halle 2") != null;
		cleanups.add(() -> {
			deleteDevices("importname=?", name + "_2204");
			if (!hadHall)
				sql("DELETE FROM devicelocation WHERE name='Halle 2' AND description='PowerLine Import' AND devicelocationid NOT IN (SELECT devicelocationid FROM device WHERE devicelocationid IS NOT NULL)");
		});
		ImportJob importJob = importJob(ImportJobType.TYPE_POWER_LINE, dir.toString());
		JobTests.run(factory, importJob.getName());

		Device device = Device.findByImportName(factory, name + "_2204");
		assertNotNull(device, "a yes/no cell does not end the sheet");
		long day = Toolbox.getUTC("01.12.2026", "dd.MM.yyyy");
		// 500 × 40 gives 20000 for the single row, the same as in the CSV case.
		assertEquals(20000.0, device.dataSets(day - 1000L, day + 1000L).get(0).getChannelData(2204).getCorrectedValue(), 1e-9);
	}

	// ------------------------------------------------------------------------------- type 8

	@Test
	void powerCastCountsShotsTimesToolWeight() throws Exception {
		// The root holds one week folder 2026-12, with Toolbase, k1 and the machine files under
		// it.
		Path root = Files.createDirectories(tmp.resolve("powercast"));
		Path week = Files.createDirectories(root.resolve("2026-12"));
		// Machine numbers fall in 100000 to 199999 and tool numbers in 10000 to 19999, derived
		// from the clock.
		int machine = (int) (System.currentTimeMillis() % 100000L) + 100000;
		int tool = (int) (System.currentTimeMillis() % 10000L) + 10000;
		// The tool with this number weighs 250.
		write(Files.createDirectories(week.resolve("Toolbase")).resolve("toolbase.csv"), "toolID;toolNr;weight\n501;" + tool + ";250\n");
		// At 08:00 the machine switches to that tool, so every shot after it counts with 250.
		write(Files.createDirectories(week.resolve("k1")).resolve("tool_change.csv"), "time,machine,tool\n2026-12-01 08:00:00," + machine + "," + tool + "\n");
		// Three shots in the 10:00 quarter hour, at 10:01, 10:05 and 10:06.
		write(week.resolve("m" + machine + ".csv"), "nr,time\n1,2026-12-01 10:01:00\n2,2026-12-01 10:05:00\n3,2026-12-01 10:06:00\n");
		// The Maschinen device may hold channels of other runs, so only this machine's channel
		// data, last data and channel are deleted, in that order.
		cleanups.add(() -> sql("DELETE FROM channeldata WHERE datasetid IN (SELECT datasetid FROM dataset WHERE deviceid IN (SELECT deviceid FROM device WHERE importname='Maschinen')) AND channelnr IN (SELECT channelnr FROM channel WHERE importname=?)", "m" + machine));
		cleanups.add(() -> sql("DELETE FROM lastdata WHERE deviceid IN (SELECT deviceid FROM device WHERE importname='Maschinen') AND channelnr IN (SELECT channelnr FROM channel WHERE importname=?)", "m" + machine));
		cleanups.add(() -> sql("DELETE FROM channel WHERE importname=?", "m" + machine));
		// The shared device is removed only if it was absent before, and then only once no channel
		// is left on it.
		if (Device.findByImportName(factory, "Maschinen") == null)
			cleanups.add(() -> deleteDevices("importname='Maschinen' AND deviceid NOT IN (SELECT deviceid FROM channel)"));
		ImportJob importJob = importJob(ImportJobType.TYPE_POWER_CAST_ZITZMANN, root.toString());
		JobTests.run(factory, importJob.getName());
		JobTests.run(factory, importJob.getName());

		Device device = Device.findByImportName(factory, "Maschinen");
		Channel channel = device.getChannelByImportName("m" + machine);
		assertNotNull(channel, "one channel per machine file");
		long slot = Toolbox.getUTC("01.12.2026 10:00", "dd.MM.yyyy HH:mm");
		// 3 shots × 250 = 750, stored as 0.75 in the 10:00 slot; the second run must not add to
		// it.
		assertEquals(0.75, value(device, slot, channel.getChannelNr()), 1e-9, "3 shots of 250 g, the same after the second run");
	}

	// ------------------------------------------------------------------------------- type 10

	@Test
	void zemFileStoresPowerAsQuarterHourWork() throws Exception {
		Path dir = Files.createDirectories(tmp.resolve("zem"));
		String meter = "R" + TAG;
		// The title row gives the meter name and the channel name Wirkleistung; the Zeitraum row
		// follows, then two kW readings at 10:00 and 10:15.
		write(dir.resolve("zem.csv"), "Zaehler;ZEM;" + meter + ";Wirkleistung\nZeitraum:;\n01.12.2026 Di;Uhr 10:00:00;12,5;kW\n01.12.2026 Di;Uhr 10:15:00;10;kW\n");
		// The device's import name is ZEM plus the meter name from the title row.
		cleanups.add(() -> deleteDevices("importname=?", "ZEM " + meter));
		ImportJob importJob = importJob(ImportJobType.TYPE_ZEM, dir.toString());
		JobTests.run(factory, importJob.getName());
		JobTests.run(factory, importJob.getName());

		Device device = Device.findByImportName(factory, "ZEM " + meter);
		assertNotNull(device, "device from the title row");
		Channel channel = device.channels().get(0);
		assertEquals("Wirkleistung", channel.getName());
		long slot = Toolbox.getUTC("01.12.2026 10:00", "dd.MM.yyyy HH:mm");
		DataSet set = device.dataSets(slot - 1000L, slot + 1000L).get(0);
		// The raw value keeps the power of 12.5 kW.
		assertEquals(12.5, set.getChannelData(channel.getChannelNr()).getValue(), 1e-9);
		// The corrected value is the quarter-hour work: 12.5 kW × 0.25 h = 3.125.
		assertEquals(3.125, set.getChannelData(channel.getChannelNr()).getCorrectedValue(), 1e-9);
		assertEquals(1, jobObjects(importJob));
	}

	// ------------------------------------------------------------------------------- type 12

	@Test
	void eweSapStoresEveryRowOfTheFile() throws Exception {
		Path dir = Files.createDirectories(tmp.resolve("ewe"));
		String place = "A" + TAG;
		// The time is column 4's day plus column 5's time of day; column 4 is read in GMT+01:00 and
		// its day taken in the JVM's zone (MyColumn.getDateLong2), so noon keeps the day in any zone.
		write(dir.resolve("ewe.csv"), "Technischer Platz;Bezeichnung;Messwert;Einheit;Zeit\n"
				+ place + ";Zaehler Gas;1.234,5;m3;30.11.2026 12:00:00;10:00:00\n"
				+ place + ";Zaehler Gas;123,5;m3;01.12.2026 12:00:00;10:00:00\n"
				+ place + ";Zaehler Gas;130,5;m3;02.12.2026 12:00:00;10:00:00\n");
		cleanups.add(() -> deleteDevices("importname=?", place));
		ImportJob importJob = importJob(ImportJobType.TYPE_EWE_SAP, dir.toString());
		JobTests.run(factory, importJob.getName());
		JobTests.run(factory, importJob.getName());

		Device device = Device.findByImportName(factory, place);
		assertNotNull(device, "device by technischer Platz");
		// 61 is the device type the import is expected to give.
		assertEquals(61, device.getType());
		// The channel's import name joins the place and the designation with a slash.
		Channel channel = device.getChannelByImportName(place + "/Zaehler Gas");
		assertEquals(2, channel.getMedium().getType(), "m3 is gas");
		assertEquals(1, channel.getType(), "a meter channel");
		long day = Toolbox.getUTC("01.12.2026 10:00", "dd.MM.yyyy HH:mm");
		// The 30.11. row sits one day before day.
		assertEquals(1234.5, value(device, day - 86400000L, channel.getChannelNr()), 1e-9, "1.234,5 is not stored as 0");
		assertEquals(123.5, value(device, day, channel.getChannelNr()), 1e-9);
		assertEquals(130.5, value(device, day + 86400000L, channel.getChannelNr()), 1e-9, "the last row of the file is imported too");
		assertEquals(1, jobObjects(importJob));
	}

	// ------------------------------------------------------------------------------- Goerlitz (no type, run directly)

	@Test
	void goerlitzFileThatCannotBeOpenedIsNotRecorded() throws Exception {
		// Two files with only a header and an empty line each.
		Path dir = Files.createDirectories(tmp.resolve("goerlitz"));
		write(dir.resolve("a.csv"), "Datum;Zeit\n\n");
		write(dir.resolve("b.csv"), "Datum;Zeit\n\n");
		// Type 0, since ImportGoerlitz is created and run directly rather than through a stored
		// type.
		ImportJob importJob = importJob(0, dir.toString());
		ImportGoerlitz importer = new ImportGoerlitz(importJob);
		// After the first file the other one is gone, so it cannot be opened.
		importer.setListener(new ImportJobListener() {
			public void importStared() {
			}

			public void importProgress(int percent) {
				dir.resolve("a.csv").toFile().delete();
				dir.resolve("b.csv").toFile().delete();
			}

			public void importReady() {
			}
		});
		// The failed open propagates out of execute as a FileNotFoundException.
		assertThrows(java.io.FileNotFoundException.class, importer::execute, "the failed open ends the run as failed");
		// Only the file read before the deletion has a job object.
		assertEquals(1, jobObjects(importJob), "the file not read is not recorded");
	}

	// ------------------------------------------------------------------------------- fill gap

	@Test
	void fillGapJobInterpolatesTheMissingQuarterHours() throws Exception {
		// A new location of its own, so the fill-gap job covers only the two devices made here.
		DeviceLocation location = new DeviceLocation(factory);
		location.setName("Gap " + TAG);
		location.store();
		cleanups.add(() -> {
			deleteDevices("devicelocationid=?", location.getID());
			sql("DELETE FROM devicelocation WHERE devicelocationid=?", location.getID());
		});
		// Both devices get values at 10:15 and 11:15, leaving 10:30, 10:45 and 11:00 empty.
		long t = Toolbox.getUTC("01.12.2026 10:15", "dd.MM.yyyy HH:mm");
		// Channel 1 is type 1 here: 110 to 150 over four quarters gives steps of 10, so 120, 130
		// and 140, and channel 2 goes 22, 24, 26, 28, 30.
		Device withMeter = device(location, "M", 1, t, new double[] { 110, 22 }, new double[] { 150, 30 });
		// Channel 1 is type 0 here, and the expected values halve the remaining gap to 7.5 each
		// quarter: (5 + 7.5) / 2 = 6.25, then 6.875, then 7.1875.
		Device withoutMeter = device(location, "P", 0, t, new double[] { 5, 1 }, new double[] { 7.5, 1 });
		// The job is stored with the location as its object and added to jobs so cleanUp deletes
		// it.
		Job job = JobTests.storeJob(factory, "Gap " + TAG, location);
		jobs.add(job);
		JobTests.run(factory, job.getName());

		// One second beyond each end takes in both stored sets and the three filled ones.
		DBObjectList<DataSet> sets = withMeter.dataSets(t - 1000L, t + 3601000L);
		assertEquals(5, sets.size(), "10:30, 10:45, 11:00 filled");
		assertEquals(120.0, sets.get(1).getChannelData(1).getValue(), 1e-9);
		assertEquals(140.0, sets.get(3).getChannelData(1).getValue(), 1e-9);
		// Type 4 is what the filled 10:45 value of channel 1 is expected to carry.
		assertEquals(4, sets.get(2).getChannelData(1).getType());
		assertEquals(26.0, sets.get(2).getChannelData(2).getValue(), 1e-9);
		sets = withoutMeter.dataSets(t - 1000L, t + 3601000L);
		assertEquals(6.25, sets.get(1).getChannelData(1).getValue(), 1e-9);
		assertEquals(6.875, sets.get(2).getChannelData(1).getValue(), 1e-9);
		assertEquals(7.1875, sets.get(3).getChannelData(1).getValue(), 1e-9);
	}

	/** A quarter-hour device with channel 1 of that type and channel 2, values at t and t + 1 h. */
	static Device device(DeviceLocation location, String name, int type, long t, double[] first, double[] last) throws Exception {
		// Created through the location so the device belongs to it and the cleanup by
		// devicelocationid finds it.
		Device device = location.createDevice();
		device.setName(name + TAG);
		device.setPeriod(900);
		device.store();
		// Channels 1 and 2 are made with a 900 s period and factor 1; only channel 1 gets the
		// given type.
		for (int nr = 1; nr <= 2; nr++) {
			Channel channel = device.createChannel();
			channel.setChannelNr(nr);
			channel.setName("K" + nr);
			channel.setType(nr == 1 ? type : 0);
			channel.setPeriod(900);
			channel.setFactor(1);
			channel.store();
		}
		// Two data sets: i = 0 at t with first, i = 1 at t + 1 h with last.
		for (int i = 0; i < 2; i++) {
			DataSet set = device.createDataSet();
			set.setTimeStamp(t + i * 3600000L);
			set.setPeriod(900);
			for (int nr = 1; nr <= 2; nr++) {
				double v = (i == 0 ? first : last)[nr - 1];
				ChannelData data = set.createChannelData(nr);
				data.setValue(v);
				// Raw and corrected values are set equal so that either can serve as input to the
				// fill.
				data.setCorrectedValue(v);
			}
			set.store();
		}
		return device;
	}

	// ------------------------------------------------------------------------------- helpers

	/** A stored import job of that type and a job that runs it. */
	static ImportJob importJob(int type, String folder) throws Exception {
		// The name joins TAG, the type and the count of jobs so far, for example IT…-6-3, so two
		// jobs of one type differ.
		String name = TAG + "-" + type + "-" + jobs.size();
		ImportJob importJob = new ImportJob(factory);
		importJob.setName(name);
		importJob.setType(type);
		importJob.setSourceFolder(folder);
		// The import job must be stored before the job that refers to it.
		importJob.store();
		// The job is stored under the same name, which JobTests.run is later given; it is
		// collected for cleanUp.
		jobs.add(JobTests.storeJob(factory, name, importJob));
		return importJob;
	}

	/**
	 * Binds one listener to the loopback address on the given port and adds one user whose home is
	 * the given folder.
	 */
	static FtpServer ftpServer(int port, File home, String user, String password) throws Exception {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		serverFactory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser u = new BaseUser();
		u.setName(user);
		u.setPassword(password);
		u.setHomeDirectory(home.getAbsolutePath());
		users.save(u);
		serverFactory.setUserManager(users);
		FtpServer server = serverFactory.createServer();
		// Started before it is returned, so the import can connect right away; the caller must
		// stop it.
		server.start();
		return server;
	}

	static int freePort() throws Exception {
		// Port 0 lets the OS pick a free port; the socket is closed again before the server binds
		// it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static void write(Path file, String text) throws Exception {
		// ISO-8859-1 makes each umlaut in the headers and names, such as Geräte, a single byte.
		Files.write(file, text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** The raw value of the channel in the device's data set at time. */
	static double value(Device device, long time, int channelNr) throws Exception {
		// A window of ±1 s around the time.
		DBObjectList<DataSet> sets = device.dataSets(time - 1000L, time + 1000L);
		// Fails unless exactly one set exists, which also checks that repeated runs stored nothing
		// twice.
		assertEquals(1, sets.size(), "one data set at " + Toolbox.getTimeString(time));
		ChannelData data = sets.get(0).getChannelData(channelNr);
		assertNotNull(data, "channel " + channelNr + " at " + Toolbox.getTimeString(time));
		return data.getValue();
	}

	static List<Double> counts(Meter meter) throws Exception {
		List<Double> ret = new ArrayList<Double>();
		// resetMeterDatas is called before meterDatas is listed.
		meter.resetMeterDatas();
		for (MeterData d : meter.meterDatas())
			ret.add(d.getMeterCount());
		return ret;
	}

	static int jobObjects(ImportJob importJob) throws Exception {
		// Counts the job objects of the job tied to this import job; each imported file or row
		// source leaves one.
		return intOf("SELECT count(*) FROM jobobject WHERE jobid=(SELECT jobid FROM job WHERE importjobid=?)", importJob.getID());
	}

	static int intOf(String stmnt, Object... param) throws Exception {
		// A separate JDBC connection per call, opened and closed within it.
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/webdb", "web", "web");
				PreparedStatement ps = c.prepareStatement(stmnt)) {
			for (int i = 0; i < param.length; i++)
				ps.setObject(i + 1, param[i]);
			try (ResultSet rs = ps.executeQuery()) {
				// Returns -1 when the query gives no row.
				return rs.next() ? rs.getInt(1) : -1;
			}
		}
	}

	/**
	 * Turns checked exceptions into RuntimeException, so the cleanup lambdas can call it as
	 * Runnables.
	 */
	static void sql(String stmnt, Object... param) {
		try {
			factory.executeUpdate(stmnt, param);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Deletes the devices matching where (on table device) with their channels and data. */
	static void deleteDevices(String where, Object... param) {
		// The where text goes into each statement as a subquery, and the same parameters are bound
		// again for each.
		String devices = "(SELECT deviceid FROM device WHERE " + where + ")";
		// Child rows go first: channel data, data sets, last data and channels, then the devices.
		sql("DELETE FROM channeldata WHERE datasetid IN (SELECT datasetid FROM dataset WHERE deviceid IN " + devices + ")", param);
		sql("DELETE FROM dataset WHERE deviceid IN " + devices, param);
		sql("DELETE FROM lastdata WHERE deviceid IN " + devices, param);
		sql("DELETE FROM channel WHERE deviceid IN " + devices, param);
		sql("DELETE FROM device WHERE " + where, param);
	}

	/** Deletes the structures whose import name starts with house, their measuring points and the meter. */
	static void deleteStructures(String house, String meter) {
		// Matches the house and every structure whose import name starts with it, such as
		// <house>_1.
		String like = house + "%";
		// Readings are removed before their meter, and data sources before their measuring points.
		sql("DELETE FROM meterdata WHERE meterid IN (SELECT meterid FROM meter WHERE importname=?)", meter);
		sql("DELETE FROM mpdatasource WHERE measureposid IN (SELECT measureposid FROM measurepos WHERE importname LIKE ?)", like);
		sql("DELETE FROM measurepos WHERE importname LIKE ?", like);
		sql("DELETE FROM meter WHERE importname=?", meter);
		sql("DELETE FROM metertype WHERE name LIKE ?", like);
		sql("DELETE FROM structureratiorel WHERE structureid IN (SELECT structureid FROM structure WHERE importname LIKE ?)", like);
		// Child structures are deleted first, then the remaining house rows.
		sql("DELETE FROM structure WHERE importname LIKE ? AND parentid IS NOT NULL", like);
		sql("DELETE FROM structure WHERE importname LIKE ?", like);
	}
}
