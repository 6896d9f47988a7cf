/*
 * Starts a gateway process on a free loopback port and drives it from separate JVMs: a client that
 * stores a location, device, channel and four quarter-hour data sets through it and prints what it
 * reads back, and a JobRunner that runs a stored FO import job with the gateway URL as host. The
 * test JVM keeps its own factory from JobTests and uses it only to check what the other processes
 * wrote to the database. A further test checks that a host without scheme opens its login with a
 * TLS handshake. All rows carry the shared unique name and are removed by direct JDBC deletes once
 * all tests are done.
 */
package frontoffice.Database.Gate;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBCallCenter;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Service.ImportJob;
import frontoffice.Database.Service.ImportJobType;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobLog;
import frontoffice.Service.JobTests;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Connects through the web gateway stand-in (stubs/.../Gate/WebGateway) on a free port, as a start
 * does whose host contains "/": the README example's store and read back, and a stored FO import
 * job run by JobRunner with the gateway as host. Client and gateway run in JVMs of their own, so
 * no static cache of this one points at the gateway.
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS)
class WebGatewayTest {

	/**
	 * Base of the client's four data sets; the expected READ lines add 900000 ms (15 min) steps to
	 * it.
	 */
	static final long START = 1704067200000L; // 2024-01-01 00:00 UTC
	static DBFactory factory;
	static Process gateway;
	static String url;
	/**
	 * The current millis make the name unique per run, so a run never finds another run's
	 * location, device or job; the name also prefixes the log files under target/.
	 */
	static final String name = "WebGatewayTest-" + System.currentTimeMillis();
	/**
	 * Filled by the import test so that cleanUp can delete the importjob, joblog and job rows of
	 * every stored job.
	 */
	static final List<Job> jobs = new ArrayList<>();

	@BeforeAll
	static void startGateway() throws Exception {
		// The test's own connection, used for the read-back checks and for cleanup, never through
		// the gateway.
		factory = JobTests.factory();
		int port;
		// Binding port 0 lets the system pick a free port; the socket is closed again at once so
		// the gateway process can bind that port.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		url = "http://localhost:" + port;
		// The gateway gets its port, then the database host, schema, user and password in this
		// order.
		gateway = java("gateway", WebGateway.class.getName(), "" + port, "localhost", "webdb", "web", "web");
		// Polls every 200 ms for up to 60 s until a connect to the port succeeds; each failed
		// attempt asserts that the process is still alive and the deadline not passed, so a
		// crashed gateway fails at once with a pointer to its log.
		for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
				break;
			} catch (Exception e) {
				assertTrue(gateway.isAlive() && System.currentTimeMillis() < end, "gateway did not start, see target/" + name + "-gateway.log");
			}
		}
	}

	@Test
	void readmeExampleStoresAndReadsBack() throws Exception {
		// The URL given as host contains "/", which makes the client's default factory a
		// WebFactory; the first expected READ line checks exactly that.
		Process client = java("client", Client.class.getName(), url, name);
		// waitFor returns false on timeout; failing there keeps the test from reading a log the
		// client is still writing.
		assertTrue(client.waitFor(90, TimeUnit.SECONDS));
		List<String> read = new ArrayList<>();
		// Only lines starting with "READ " are kept, with those five characters cut off, so any
		// other output of the client JVM does not disturb the comparison.
		for (String line : Files.readAllLines(new File("target/" + name + "-client.log").toPath()))
			if (line.startsWith("READ "))
				read.add(line.substring(5));
		// Expected in order: the factory class, the location / device / channel path, four pairs
		// of timestamp and 10.5 × i at START + i × 15 min, and 3.0, the length of the three-byte
		// blob.
		assertEquals(Arrays.asList("WebFactory", name + " / Main meter / Energy",
				(START + 900000L) + " 10.5", (START + 1800000L) + " 21.0", (START + 2700000L) + " 31.5", (START + 3600000L) + " 42.0",
				"3.0"), read);
		// Reads the same device back through this JVM's factory: index 3 is the fourth data set, 4
		// × 10.5 = 42.0.
		Device device = factory.findDeviceLocation(name).devices().get(0);
		assertEquals(42.0, device.dataSets(START, START + 3600000L).get(3).getChannelData(1).getValue(), 1e-9);
	}

	@Test
	void hostWithoutSchemeLogsInOverTls() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// A host of "localhost:port" without scheme; the login runs on its own thread because
			// this thread must accept and read the connection while the login waits for an answer.
			Thread login = new Thread(new WebFactory("localhost:" + server.getLocalPort(), "web", "web")::checkWebConnection);
			login.start();
			try (Socket s = server.accept()) {
				// Only the first byte is read and the socket is closed right after, so the login
				// fails; the join below waits up to 30 s for it to end, and its outcome is not
				// checked.
				assertEquals(0x16, s.getInputStream().read(), "the login starts with a TLS handshake, not a plain POST");
			}
			login.join(30000);
		}
	}

	@Test
	void importJobRunsThroughTheGateway(@TempDir Path dir) throws Exception {
		// ISO-8859-1 text: the first line names the device by the test's name, the second holds
		// the column headers, and three quarter-hour rows follow with comma decimals.
		Files.write(dir.resolve("meter.csv"), ("Geraet;" + name + "\n"
				+ "Zeit;Bezug [kWh];Lieferung [kWh];Eigen [kWh]\n"
				+ "01.03.2024 00:15;1,5;0,25;3\n"
				+ "01.03.2024 00:30;2,5;0,5;3\n"
				+ "01.03.2024 00:45;3,5;0,75;3\n").getBytes(StandardCharsets.ISO_8859_1));
		// An FO import job reading from the temp folder; JobTests.storeJob wraps it in a job that
		// the runner finds by name, and the job is kept for cleanup.
		ImportJob importJob = new ImportJob(factory);
		importJob.setName(name);
		importJob.setType(ImportJobType.TYPE_FO);
		importJob.setSourceFolder(dir.toString());
		importJob.store();
		jobs.add(JobTests.storeJob(factory, name, importJob));

		// JobRunner gets the gateway URL as host, then schema, user, password and the job name.
		Process runner = java("jobrunner", "frontoffice.Service.JobRunner", url, "webdb", "web", "web", name);
		assertTrue(runner.waitFor(90, TimeUnit.SECONDS));
		// The runner must end in time and with exit value 0.
		assertEquals(0, runner.exitValue());

		Device device = Device.findByImportName(factory, name);
		assertNotNull(device, "device named in the file's first line");
		// Three rows give three sets: set 1, channel 1 is the second row's 2,5, and set 2, channel
		// 2 is the third row's 0,75, so the value columns map to channels 1 and 2 in file order.
		DBObjectList<DataSet> sets = device.dataSets(1709164800000L, 1709337600000L); // 29.02. - 02.03.2024
		assertEquals(3, sets.size());
		assertEquals(2.5, sets.get(1).getChannelData(1).getValue(), 1e-9);
		assertEquals(0.75, sets.get(2).getChannelData(2).getValue(), 1e-9);
		boolean ended = false;
		// The job is read again by ID so the logs come from the database; no entry may be ERROR,
		// with its message shown on failure, and at least one must be JOB_END.
		for (JobLog log : Job.get(factory, jobs.get(0).getID()).jobLogs()) {
			assertNotEquals(JobLog.ERROR, log.getType(), log.getMessage());
			ended |= log.getType() == JobLog.JOB_END;
		}
		assertTrue(ended);
	}

	/** The README example through the gateway given as host; prints what it reads back. */
	public static class Client {
		public static void main(String[] args) throws Exception {
			// Runs in a JVM of its own, so the centre is built fresh for the URL host and not
			// taken from any cache of the test JVM.
			DBFactory factory = DBCallCenter.getCenter(args[0], "webdb", "web", "web").getDefault();
			System.out.println("READ " + factory.getClass().getSimpleName());
			DeviceLocation location = new DeviceLocation(factory);
			location.setName(args[1]);
			location.store();
			Device device = location.createDevice();
			device.setName("Main meter");
			// 900 s matches the 900000 ms step between the timestamps below.
			device.setPeriod(900);
			device.store();
			Channel channel = device.createChannel();
			channel.setChannelNr(1);
			channel.setName("Energy");
			channel.store();
			// Four data sets at START + i × 15 min carry 10.5 × i as both value and corrected
			// value.
			for (int i = 1; i <= 4; i++) {
				DataSet set = device.createDataSet();
				set.setTimeStamp(START + i * 900000L);
				set.setPeriod(900);
				ChannelData value = set.createChannelData(1);
				value.setValue(10.5 * i);
				value.setCorrectedValue(10.5 * i);
				set.store();
			}
			// Read again by ID so the printout shows what was stored through the gateway, not the
			// objects still held in memory.
			Device stored = Device.get(factory, device.getID());
			System.out.println("READ " + stored.getDeviceLocation().getName() + " / " + stored.getName() + " / " + stored.getChannel(1).getName());
			for (DataSet set : stored.dataSets(START, START + 3600000L))
				System.out.println("READ " + set.getTimeStamp() + " " + set.getChannelData(1).getValue());
			// a blob parameter reaches the server as its bytes
			System.out.println("READ " + factory.getSelectValue("SELECT length(?)", new Object[] { new byte[] { 1, 2, 3 } }));
			// An explicit exit ends the JVM even if non-daemon threads are still running, which
			// the test's waitFor relies on.
			System.exit(0);
		}
	}

	/** Starts a main class in a JVM of its own with this class path; its output goes to target/. */
	static Process java(String log, String... mainAndArgs) throws Exception {
		// Uses this JVM's java.home and class path, so the child runs the same classes, including
		// the nested Client.
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(mainAndArgs));
		// Standard error is merged into standard output, and both go to target/<name>-<log>.log,
		// the file the client test reads and the start-up assertion points to.
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("target/" + name + "-" + log + ".log")).start();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		if (gateway != null)
			gateway.destroy();
		// Collects devices from both sources: the README location's devices and the device created
		// by the import.
		List<Long> devices = new ArrayList<>();
		DeviceLocation location = factory.findDeviceLocation(name);
		if (location != null)
			for (Device d : location.devices())
				devices.add(d.getID());
		Device imported = Device.findByImportName(factory, name);
		if (imported != null)
			devices.add(imported.getID());
		// Deletes run straight through JDBC, children before parents: channel data through its
		// data sets, then data sets, last data, channels and devices, then the location, then each
		// job's import job, logs and job row.
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/webdb", "web", "web")) {
			for (long d : devices) {
				delete(c, "DELETE FROM channeldata WHERE DataSetID IN (SELECT DataSetID FROM dataset WHERE DeviceID=?)", d);
				for (String table : new String[] { "dataset", "lastdata", "channel", "device" })
					delete(c, "DELETE FROM " + table + " WHERE DeviceID=?", d);
			}
			if (location != null)
				delete(c, "DELETE FROM devicelocation WHERE DeviceLocationID=?", location.getID());
			for (Job j : jobs) {
				delete(c, "DELETE FROM importjob WHERE ImportJobID=?", j.getImportJob().getID());
				delete(c, "DELETE FROM joblog WHERE JobID=?", j.getID());
				delete(c, "DELETE FROM job WHERE JobID=?", j.getID());
			}
		}
	}

	/**
	 * Runs one statement with a single long parameter and closes it afterwards.
	 */
	private static void delete(Connection c, String sql, long id) throws Exception {
		try (PreparedStatement p = c.prepareStatement(sql)) {
			p.setLong(1, id);
			p.executeUpdate();
		}
	}
}
