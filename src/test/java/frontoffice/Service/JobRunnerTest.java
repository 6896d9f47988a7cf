/*
 * Writes FO import files into a temporary folder, stores an FO import job pointing at that folder,
 * runs it through JobTests.run and then reads back the devices and data sets the run created
 * against webdb. A second test starts JobRunner in a child JVM with a wrong password and checks
 * that the start ends with exit code 1 and a "no connection" message.
 */
package frontoffice.Service;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Service.ImportJob;
import frontoffice.Database.Service.ImportJobType;
import frontoffice.Database.Service.Job;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs a stored FO file import job through the service start against the MariaDB (webdb, web/web).
 */
@Tag("starts")
class JobRunnerTest {

	@Test
	@Timeout(value = 120, unit = TimeUnit.SECONDS)
	void importJobStoresTheFileValues(@TempDir Path dir) throws Exception {
		DBFactory factory = JobTests.factory();
		assertNotNull(factory, "no connection to webdb");
		// The millisecond suffix gives each run its own job and device names, so rows left by
		// earlier runs are not matched.
		String name = "JobRunnerTest-" + System.currentTimeMillis();
		Files.write(dir.resolve("meter.csv"), (
				"Geraet;" + name + "\n"
				+ "Zeit;Bezug [kWh];Lieferung [kWh];Eigen [kWh]\n"
				+ "01.03.2024 00:15;1,5;0,25;3\n"
				+ "01.03.2024 00:30;2,5;0,5;3\n"
				+ "01.03.2024 00:45;3,5;0,75;3\n").getBytes(StandardCharsets.ISO_8859_1));
		// without the header line, and with a header line of two value columns (channel, factor, offset)
		Files.write(dir.resolve("plain.csv"), ("Geraet;" + name + "P\n"
				+ "01.03.2024 00:15;1,5;0,25\n"
				+ "01.03.2024 00:30;2,5;0,5\n").getBytes(StandardCharsets.ISO_8859_1));
		// The checked value is traced in the message at the last assertion: channel 2's 0,25 plus
		// the offset 0,5, times factor 2, gives 1.5.
		Files.write(dir.resolve("short.csv"), ("Geraet;" + name + "S\n"
				+ "Zeit;Bezug [1|kWh|1|0|1];Lieferung [2|kWh|2|0,5|1]\n"
				+ "01.03.2024 00:15;1,5;0,25\n").getBytes(StandardCharsets.ISO_8859_1));

		ImportJob importJob = new ImportJob(factory);
		importJob.setName(name);
		importJob.setType(ImportJobType.TYPE_FO);
		importJob.setSourceFolder(dir.toString());
		importJob.store();
		// The import job is stored before it is handed to storeJob, and the job is stored before
		// run is called.
		JobTests.storeJob(factory, name, importJob);
		Job stored = JobTests.run(factory, name);

		Device device = Device.findByImportName(factory, name);
		assertNotNull(device, "device named in the file's first line");
		// The query window takes in every quarter-hour row of the three files.
		DBObjectList<DataSet> sets = device.dataSets(1709164800000L, 1709337600000L); // 29.02. - 02.03.2024
		assertEquals(3, sets.size());
		assertEquals(1.5, sets.get(0).getChannelData(1).getValue(), 1e-9);
		assertEquals(0.5, sets.get(1).getChannelData(2).getValue(), 1e-9);
		assertEquals(3.0, sets.get(2).getChannelData(3).getValue(), 1e-9);

		Device plain = Device.findByImportName(factory, name + "P");
		assertNotNull(plain, "device of the file without header line");
		sets = plain.dataSets(1709164800000L, 1709337600000L);
		assertEquals(2, sets.size());
		assertEquals(2.5, sets.get(1).getChannelData(1).getValue(), 1e-9);
		// Without a header line there is no factor or offset, so channel 2's corrected value
		// equals the raw 0,5 of the second row.
		assertEquals(0.5, sets.get(1).getChannelData(2).getCorrectedValue(), 1e-9);
		// Each value column becomes a channel, so two columns give two channels.
		assertEquals(2, plain.channels().size());
		DataSet set = Device.findByImportName(factory, name + "S").dataSets(1709164800000L, 1709337600000L).get(0);
		assertEquals(1.5, set.getChannelData(2).getCorrectedValue(), 1e-9, "(0,25 + 0,5) * 2");

		// A last run time above zero shows the start recorded the job's run.
		assertTrue(Job.get(factory, stored.getID()).getLastTime() > 0);
	}

	@Test
	@Timeout(value = 120, unit = TimeUnit.SECONDS)
	void wrongPasswordEndsTheStart(@TempDir Path dir) throws Exception {
		File err = dir.resolve("err.txt").toFile();
		// Uses the test's own JVM and classpath; standard output is dropped and only standard
		// error is kept for the message check.
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), JobRunner.class.getName(), "localhost", "webdb", "web", "wrongpw", "none")
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(err).start();
		try {
			assertTrue(p.waitFor(60, TimeUnit.SECONDS), "start still running");
			assertEquals(1, p.exitValue());
			assertTrue(Files.readString(err.toPath()).contains("no connection"));
		}
		finally {
			// Kills the child even when an assertion fails, so no start outlives the test.
			p.destroyForcibly();
		}
	}
}
