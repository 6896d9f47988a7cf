/*
 * Stores an import job of type TYPE_SICLIMAT_X on a temporary folder holding one full file and one
 * with a cut-off header, stores a job for it and runs it once through JobRunner. The asserts check
 * the device named in the value lines, a single data set at the header's date with one channel per
 * UID, and that only one file was recorded. The finally block deletes every row the run or the
 * test made, children before parents.
 */
package frontoffice.Database.Service;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBFactory;
import frontoffice.Service.JobTests;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Toolbox;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Service.JobRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs a stored Siclimat X import job through the service start against the MariaDB (webdb, web/web):
 * every value line of the file is stamped with the date of the header's "DATUM:" field.
 */
@Tag("importjobs")
class ImportJobTest {

	@Test
	@Timeout(value = 120, unit = TimeUnit.SECONDS)
	void siclimatXStampsTheValuesWithTheHeaderDate(@TempDir Path dir) throws Exception {
		DBFactory factory = JobTests.factory();
		assertNotNull(factory, "no connection to webdb");
		// Millisecond suffixes keep the job name and the device name unique across runs, so the
		// cleanup removes only this run's rows.
		String name = "ImportJobTest-" + System.currentTimeMillis();
		String dev = "T" + System.currentTimeMillis();
		// Each value line is <number>_<device>/<measuring point> <value> <unit>; the number before
		// the underscore, such as 10051007, becomes the channel, and 56,50 with a decimal comma is
		// read as 56.5.
		Files.write(dir.resolve("siclimat.txt"), (
				"SICLIMAT X  DATUM:   01.05.2009      BIS:   31.05.2009                        MONAT: 05/2009\n"
				+ "UID    Messort                        Einzelwerte\n"
				+ "10051006_" + dev + "/H_RUF_MZ_ZAEH_HEIZ_HT/STAT_HEIZUNG_KUECHE                 87648.00 KWH\n"
				+ "10051007_" + dev + "/STROM_L1_RE_WP_GV                            56,50 KWH \n"
				+ "10051009_" + dev + "/U1_ANLC STROM_L1_RE_WP_GV                    33.00 KWH \n"
				+ "10051010_" + dev + "/TKOL_R_SONNE_HEI_VL                          5.73 GRD C\n"
				+ "10051008_" + dev + " ohne Schraegstrich                          12.00 KWH\n").getBytes(StandardCharsets.ISO_8859_1));
		// The header stops right after DATUM:, so there is no full date, and this file must not be
		// recorded as a job object.
		Files.write(dir.resolve("kurz.txt"), "SICLIMAT X  DATUM:   01.05\n".getBytes(StandardCharsets.ISO_8859_1));
		// Whether the location existed before decides, in the finally block, if the cleanup may
		// delete it.
		boolean hadLocation = factory.findDeviceLocation("Siclimat X") != null;

		ImportJob importJob = new ImportJob(factory);
		importJob.setName(name);
		importJob.setType(ImportJobType.TYPE_SICLIMAT_X);
		importJob.setSourceFolder(dir.toString());
		importJob.store();
		Job job = new Job(factory);
		job.setName(name);
		job.setType(Job.JOBTYPE_IMPORTJOB);
		job.setImportJob(importJob);
		job.store();
		try {
			assertTrue(JobRunner.run(Job.find(factory, name)));

			Device device = Device.findByImportName(factory, "Siclimat X-" + dev);
			assertNotNull(device, "device named in the value lines");
			// All values share the header date, so exactly one data set lies within a day on
			// either side, stamped at that day's start.
			long day = Toolbox.getUTC("01.05.2009", "dd.MM.yyyy");
			DBObjectList<DataSet> sets = device.dataSets(day - 86400000L, day + 86400000L);
			assertEquals(1, sets.size());
			assertEquals(day, sets.get(0).getTimeStamp());
			assertEquals(87648.0, sets.get(0).getChannelData(10051006).getValue(), 1e-9);
			assertEquals(56.5, sets.get(0).getChannelData(10051007).getValue(), 1e-9);
			assertEquals(33.0, sets.get(0).getChannelData(10051009).getValue(), 1e-9, "a measuring-point name with a space");
			assertEquals(5.73, sets.get(0).getChannelData(10051010).getValue(), 1e-9, "a unit with a space");
			assertEquals(1, Job.find(factory, name).jobObjects().size(), "a file with a short header is not recorded");
			// The line whose device part has no '/' adds no channel data.
			assertNull(sets.get(0).getChannelData(10051008), "a line without '/' is no value line");
		}
		finally {
			Object[] device = { "Siclimat X-" + dev };
			// The deletes run from channel data up to the device, so no row is left pointing at a
			// deleted parent.
			factory.executeUpdate("DELETE FROM channeldata WHERE datasetid IN (SELECT datasetid FROM dataset WHERE deviceid IN (SELECT deviceid FROM device WHERE importname=?))", device);
			factory.executeUpdate("DELETE FROM dataset WHERE deviceid IN (SELECT deviceid FROM device WHERE importname=?)", device);
			factory.executeUpdate("DELETE FROM lastdata WHERE deviceid IN (SELECT deviceid FROM device WHERE importname=?)", device);
			factory.executeUpdate("DELETE FROM channel WHERE deviceid IN (SELECT deviceid FROM device WHERE importname=?)", device);
			factory.executeUpdate("DELETE FROM device WHERE importname=?", device);
			// The location is dropped only if this run created it and no device still uses it.
			if (!hadLocation)
				factory.executeUpdate("DELETE FROM devicelocation WHERE name=? AND devicelocationid NOT IN (SELECT devicelocationid FROM device WHERE devicelocationid IS NOT NULL)", new Object[] { "Siclimat X" });
			Object[] jobID = { job.getID() };
			factory.executeUpdate("DELETE FROM jobobject WHERE jobid=?", jobID);
			factory.executeUpdate("DELETE FROM joblog WHERE jobid=?", jobID);
			factory.executeUpdate("DELETE FROM job WHERE jobid=?", jobID);
			factory.executeUpdate("DELETE FROM importjob WHERE importjobid=?", new Object[] { importJob.getID() });
		}
	}
}
