/*
 * Builds a device with three channels and eight quarter-hour sets in the live database. It runs
 * ExportDevice and ImportDevice as separate JVM processes through start(), then compares the
 * imported copy set by set with the values written. Every device made or imported is collected in
 * a list, so the finally block removes its data, the devices and both locations even when an
 * assertion fails.
 */
package frontoffice.Database.ExImport;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBFactory;
import frontoffice.Service.JobTests;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Measure.Medium;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The device export and import starts against webdb (web/web): a device with 3 channels and 8 quarter
 * hours, exported with ExportDevice into a folder and imported with ImportDevice under another
 * location, comes back as a new device with the same 24 values.
 */
@Tag("starts")
class DeviceExportImportTest {

	@Test
	@Timeout(value = 120, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void exportedDeviceComesBackWithItsValues(@TempDir Path dir) throws Exception {
		DBFactory factory = JobTests.factory();
		assertNotNull(factory, "no connection to webdb");
		String name = "DeviceExportImportTest-" + System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field, milliseconds included, so from is exactly local midnight of
		// the day set.
		c.clear();
		c.set(2024, Calendar.MARCH, 1, 0, 0, 0);
		long from = c.getTimeInMillis();

		DeviceLocation location = new DeviceLocation(factory);
		location.setName(name);
		location.store();
		// A second location is the import target, so the copy can be found apart from the
		// original.
		DeviceLocation target = new DeviceLocation(factory);
		target.setName(name + "-in");
		target.store();
		Device device = location.createDevice();
		device.setName(name);
		device.setPeriod(900);
		device.store();
		for (int nr = 1; nr <= 3; nr++) {
			Channel channel = device.createChannel();
			channel.setChannelNr(nr);
			channel.setName("Kanal" + nr);
			// Every channel uses the medium with ID 1. The channels are not stored one by one; the
			// second device.store follows their creation.
			channel.setMedium(Medium.get(factory, 1L));
		}
		device.store();
		List<Device> devices = new ArrayList<Device>();
		devices.add(device);
		try {
			// channel c at quarter hour i: 10*c + 0.25*i, corrected twice that
			for (int i = 1; i <= 8; i++) {
				DataSet set = device.createDataSet();
				// Sets lie at from + i * 15 min for i = 1..8, inside the day of from. For example,
				// channel 2 at i = 3 holds 20.75, and 41.5 corrected.
				set.setTimeStamp(from + i * 900000L);
				set.setPeriod(900);
				for (int nr = 1; nr <= 3; nr++) {
					ChannelData data = set.addChannelData(nr);
					data.setValue(10 * nr + 0.25 * i);
					data.setCorrectedValue(2 * (10 * nr + 0.25 * i));
				}
				set.store();
			}

			start("ExportDevice", "localhost", "webdb", "web", "web", name, dir.toString(), "01.03.2024", "02.03.2024");
			// The export is expected as <name>.zip in the folder. length() of a missing file is 0,
			// so one check covers both a missing and an empty file.
			File file = dir.resolve(name + ".zip").toFile();
			assertTrue(file.length() > 0, "no export file " + file);
			start("ImportDevice", "localhost", "webdb", "web", "web", name + "-in", file.toString());

			// The target location is loaded again from the database so that the devices
			// ImportDevice stored are seen.
			DBObjectList<Device> imported = DeviceLocation.get(factory, target.getID()).devices();
			// These are added before any assertion, so the imported devices are cleaned up even
			// when a check fails.
			devices.addAll(imported);
			assertEquals(1, imported.size(), "imported devices");
			Device copy = imported.get(0);
			assertEquals(name + "_1", copy.getName());
			assertEquals(3, copy.channels().size());
			DBObjectList<DataSet> sets = copy.dataSets(from, from + 86400000L);
			assertEquals(8, sets.size());
			for (int i = 1; i <= 8; i++) {
				// Sets are compared by position, so dataSets must return them in time order.
				DataSet set = sets.get(i - 1);
				assertEquals(from + i * 900000L, set.getTimeStamp());
				for (int nr = 1; nr <= 3; nr++) {
					assertEquals(10 * nr + 0.25 * i, set.getChannelData(nr).getValue(), 1e-9, "qh " + i + " channel " + nr);
					assertEquals(2 * (10 * nr + 0.25 * i), set.getChannelData(nr).getCorrectedValue(), 1e-9, "qh " + i + " channel " + nr);
				}
			}
		} finally {
			for (Device d : devices) {
				for (Channel channel : d.channels())
					ChannelData.delete(d, channel.getChannelNr());
				DataSet.delete(d);
				d.forceDelete();
				d.deleteFromDatabase();
			}
			location.forceDelete();
			target.forceDelete();
		}
	}

	/** Runs the start of that class of this package in its own JVM, as a user does, and returns its output. */
	private static String start(String main, String... args) throws Exception {
		// Uses the running JVM's java binary and class path, so the started class sees the same
		// classes as the test.
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("frontoffice.Database.ExImport." + main);
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Output is read to its end before waitFor. A non-zero exit value fails the test with that
		// output as the message.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), main + " did not end");
		assertEquals(0, process.exitValue(), output);
		return output;
	}
}
