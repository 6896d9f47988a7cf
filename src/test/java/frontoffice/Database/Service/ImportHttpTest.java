/*
 * Runs import types 5 and 9 through JobTests against a JSONGateway that serves files the tests
 * write into a temporary folder. Each test writes devices.json and one <deviceid>.json, starts the
 * gateway on port 0, and stores an import job and its job through importJob. It then runs the job
 * twice, checking the data sets after the first run and the gateway's last query after the second.
 * Names carry TAG and ID so that cleanUp can find the devices, and jobs collects the jobs to
 * delete afterwards.
 */
package frontoffice.Database.Service;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.LastData;
import frontoffice.Service.JobTests;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Import types 5 (MBConfig) and 9 (MSL4) through the service start, each against the JSON gateway
 * stand-in started on a free port with files the test writes.
 */
@Tag("importjobs")
@Timeout(value = 100, unit = TimeUnit.SECONDS)
class ImportHttpTest {

	static DBFactory factory;
	/**
	 * TAG makes job names unique per run; ID, the current milliseconds modulo 100000000, gives the
	 * device IDs, and ID times 10 plus the channel number gives the channel IDs, so ID 12345678
	 * gives channel 123456781.
	 */
	static final String TAG = "IH" + System.currentTimeMillis();
	static final long ID = System.currentTimeMillis() % 100000000L;
	/** Ten days back, on the quarter hour. */
	static final long T0 = (System.currentTimeMillis() / 86400000L - 10) * 86400000L;
	static final List<Job> jobs = new ArrayList<Job>();

	@TempDir
	static Path tmp;

	@BeforeAll
	static void connect() throws Exception {
		factory = JobTests.factory();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// deleteDevices runs on ImportTypesTest's static factory, which is null unless that class
		// ran, so it is set to this connection first.
		ImportTypesTest.factory = factory;
		// The pattern %_<ID>%: the underscore matches any one character, so both import names,
		// which hold ID after at least one character, are found.
		ImportTypesTest.deleteDevices("importname LIKE ?", "%" + "_" + ID + "%");
		for (Job job : jobs) {
			// The import job is read before JobTests.delete removes the job, and its row is
			// deleted afterwards.
			ImportJob importJob = job.getImportJob();
			JobTests.delete(job);
			factory.executeUpdate("DELETE FROM importjob WHERE importjobid=?", new Object[] { importJob.getID() });
		}
	}

	@Test
	void mbConfigImportsMonthAndHistoryValuesOnce() throws Exception {
		Path dir = Files.createDirectories(tmp.resolve("mb"));
		long id = ID;
		// device leaves its object open, so readhistory is appended before the closing brace.
		write(dir.resolve("devices.json"), "{\"items\":[" + device(id, "MB " + TAG, 1) + ",\"readhistory\":true}]}");
		// Two month values on channel 5, at T0 and one day later, and two history rows, at T0 + 15
		// min and T0 + 30 min, make four data sets in time order.
		write(dir.resolve(id + ".json"), "{\"channels\":["
				+ channel(id * 10 + 1, "Energie", 1, "kWh") + "},"
				+ channel(id * 10 + 5, "Volumen", 5, "m3") + "}],"
				+ "\"monthvalues\":[{\"time\":" + T0 + ",\"channelnr\":5,\"value\":1077},{\"time\":" + (T0 + 86400000L) + ",\"channelnr\":5,\"value\":1011}],"
				+ "\"history\":[" + history(T0 + 900000L, 2.5) + "," + history(T0 + 1800000L, 3.5) + "]}");
		// Port 0 lets the gateway take a free port, read back through getPort; user mb with
		// password pw must match the credentials set on the import job.
		JSONGateway gateway = JSONGateway.start(0, dir.toFile(), "mb", "pw");
		try {
			ImportJob importJob = importJob(ImportJobType.TYPE_MBCONFIG, "127.0.0.1", gateway.getPort(), "mb/api");
			importJob.setSourceUser("mb");
			importJob.setSourcePassword("pw");
			importJob.store();
			JobTests.run(factory, importJob.getName());

			Device device = Device.findByImportName(factory, "MBConfig_127.0.0.1_" + id);
			assertNotNull(device, "device MBConfig_<host>_<deviceid>");
			assertEquals(Device.TYPE_MBCONFIG_MBUS, device.getType());
			DBObjectList<DataSet> sets = device.dataSets(T0 - 1000L, T0 + 2 * 86400000L);
			assertEquals(4, sets.size());
			// In time order, set 0 is the month value at T0, set 1 the first history row, whose
			// energyp 2.5 lands on channel 1, and set 3 the month value one day later.
			assertEquals(1077.0, sets.get(0).getChannelData(5).getValue(), 1e-9);
			assertEquals(2.5, sets.get(1).getChannelData(1).getValue(), 1e-9);
			assertEquals(1011.0, sets.get(3).getChannelData(5).getValue(), 1e-9);

			JobTests.run(factory, importJob.getName());
			// The second run must ask for month values from the last stored time plus 1 ms, T0 +
			// 86400001, and must add no data set.
			String last = lastRequest(gateway, "monthvalues");
			assertTrue(last.contains("deviceid=" + id + "&from=" + (T0 + 86400000L + 1) + "&"), last);
			assertEquals(4, device.dataSets(T0 - 1000L, T0 + 2 * 86400000L).size());
		} finally {
			gateway.stop();
		}
	}

	@Test
	void msl4ImportsChannelValuesFromTheLastStoredTime() throws Exception {
		Path dir = Files.createDirectories(tmp.resolve("msl4"));
		long id = ID + 1;
		// The device carries unique id U_<ID>, which the import puts into the device name
		// MSL4_<host>_U_<ID>.
		write(dir.resolve("devices.json"), "{\"items\":[" + device(id, "MSL4 " + TAG, 2) + ",\"uniqueid\":\"U_" + ID + "\"}]}");
		write(dir.resolve(id + ".json"), "{\"channels\":[" + channel(id * 10 + 2, "Wirkarbeit", 2, "kWh")
				+ ",\"values\":[{\"time\":" + (T0 + 1800000L) + ",\"value\":102}]}," + channel(id * 10 + 1, "Leistung", 1, "kW")
				+ ",\"values\":[{\"time\":" + (T0 + 900000L) + ",\"value\":8},{\"time\":" + (T0 + 1800000L) + ",\"value\":12}]}]}");
		JSONGateway gateway = JSONGateway.start(0, dir.toFile(), null, null);
		try {
			// For type 9 the host is a full URL with the port, and the port field stays 0; that
			// URL is what getSourceHost returns for the device name.
			ImportJob importJob = importJob(ImportJobType.TYPE_MSL4, "http://127.0.0.1:" + gateway.getPort(), 0, "/msl4/");
			JobTests.run(factory, importJob.getName());

			Device device = Device.findByImportName(factory, "MSL4_" + importJob.getSourceHost() + "_U_" + ID);
			assertNotNull(device, "device MSL4_<host>_<uniqueid>");
			assertEquals(Device.TYPE_MSL4_MODBUS, device.getType());
			Channel channel = device.getChannel(1);
			// Factor 0.25 turns the kW channel into work per quarter hour: the 12 kW at T0 + 30
			// min are corrected to 12 * 0.25 = 3.0.
			assertEquals(0.25, channel.getFactor(), 1e-9, "kW per quarter hour");
			DBObjectList<DataSet> sets = device.dataSets(T0, T0 + 86400000L);
			// Two sets, at T0 + 15 min and T0 + 30 min, each holding the values of both channels
			// at that time.
			assertEquals(2, sets.size());
			assertEquals(3.0, sets.get(1).getChannelData(1).getCorrectedValue(), 1e-9);
			LastData lastData1 = LastData.get(device, 1), lastData2 = LastData.get(device, 2);
			assertTrue(lastData1 != null && lastData2 != null, "last data of both channels");
			assertEquals(12.0, lastData1.getValue(), 1e-9);
			assertEquals(102.0, lastData2.getValue(), 1e-9);

			JobTests.run(factory, importJob.getName());
			String last = lastRequest(gateway, "data");
			// The second run asks for channel 1 from its last stored time, T0 + 1800000, plus 1
			// ms, and the set count stays two.
			assertTrue(last.contains("channelid=" + (id * 10 + 1) + "&from=" + (T0 + 1800000L + 1) + "&"), last);
			assertEquals(2, device.dataSets(T0, T0 + 86400000L).size());
		} finally {
			gateway.stop();
		}
	}

	static ImportJob importJob(int type, String host, int port, String folder) throws Exception {
		ImportJob importJob = new ImportJob(factory);
		importJob.setName(TAG + "-" + type);
		importJob.setType(type);
		importJob.setSourceHost(host);
		importJob.setSourcePort(port);
		importJob.setSourceFolder(folder);
		importJob.store();
		jobs.add(JobTests.storeJob(factory, importJob.getName(), importJob));
		return importJob;
	}

	/** A device object without its closing brace. */
	static String device(long id, String name, int type) {
		return "{\"deviceid\":" + id + ",\"name\":\"" + name + "\",\"manufacturer\":\"T\",\"postalcode\":\"\",\"portname\":\"COM1\",\"period\":900,"
				+ "\"deviceaddress\":1,\"devicesecaddress\":\"12345678\",\"devicetypename\":\"t\",\"city\":\"\",\"rechenwerk\":\"\",\"street\":\"\","
				+ "\"timestamp\":" + T0 + ",\"devicetype\":" + type;
	}

	/** A channel object without its closing brace. */
	static String channel(long id, String name, int nr, String unit) {
		return "{\"channelid\":" + id + ",\"name\":\"" + name + "\",\"channelnr\":" + nr + ",\"unit\":\"" + unit + "\",\"timestamp\":" + T0 + ",\"factor\":1";
	}

	static String history(long time, double energy) {
		return "{\"time\":" + time + ",\"energyp\":" + energy + ",\"energyn\":0,\"reactivep\":0,\"reactiven\":0,\"data\":\"\"}";
	}

	/**
	 * Scans every request the gateway recorded and keeps the last one whose path holds
	 * /<request>?, so the second run's query is the one checked; if none matches, the test fails.
	 */
	static String lastRequest(JSONGateway gateway, String request) {
		String ret = null;
		for (String r : gateway.requests())
			if (r.contains("/" + request + "?"))
				ret = r;
		assertNotNull(ret, "no request " + request);
		return ret;
	}

	static void write(Path file, String text) throws Exception {
		// The JSON files are written as UTF-8.
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}
}
