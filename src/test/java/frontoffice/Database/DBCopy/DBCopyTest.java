/*
 * Prepares a fresh target database with a shell script, stores a group with two users and a device
 * with three quarter-hour sets in the source, and runs DBCopyMain once in a separate JVM. All
 * three tests inspect only that one run: its console output, and the copied rows read on the
 * target through a login as a copied user. Afterwards the source objects are removed; the target
 * is left as it is.
 */
package frontoffice.Database.DBCopy;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBCallCenter;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.DBFactory;
import frontoffice.Service.JobTests;
import frontoffice.Database.Security.DBGroup;
import frontoffice.Database.Security.DBUser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The database copy start, from webdb on localhost (web/web, the source, only read) to a second
 * MariaDB on 127.0.0.2:3306 that db/second-server.sh starts with an empty webdb and the program user
 * copy/copy (the main account is accepted on webdb only for local host names). A group with two
 * program users made here arrives with the same IDs, and a copied user can log in on the target.
 * A device under a location of DBCopyDevice.toCopyList with three sets on the day after the from
 * date arrives with all three, the one at its first timestamp too.
 */
@Tag("starts")
@Timeout(value = 120, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class DBCopyTest {

	static DBFactory factory;
	static DBGroup group;
	static List<DBUser> users = new ArrayList<DBUser>();
	static String output;
	static DeviceLocation location;
	static Device device;
	static long first;

	@BeforeAll
	@Timeout(value = 300, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	static void copy() throws Exception {
		// The script's output is read to its end before waitFor, so the script cannot block on a
		// full pipe. That output is also the failure message when the exit value is not 0.
		Process setup = new ProcessBuilder("bash", "db/second-server.sh").redirectErrorStream(true).start();
		String text = new String(setup.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(setup.waitFor(90, TimeUnit.SECONDS), "db/second-server.sh did not end");
		assertEquals(0, setup.exitValue(), text);

		factory = JobTests.factory();
		assertNotNull(factory, "no connection to webdb");
		// The current time in ms makes the names unique per run, so objects left over from an
		// earlier run do not collide with them.
		String name = "DBCopyTest-" + System.currentTimeMillis();
		group = new DBGroup(factory);
		group.setName(name);
		group.setType(0);
		group.store();
		for (int i = 1; i <= 2; i++) {
			DBUser user = group.createDBUser();
			user.setName(name + "-" + i);
			user.setLogin(name + "-" + i);
			// Each user's password is built from its index; the tests log in on the target with
			// the first user's password.
			user.setPassword("pw" + i);
			user.setActive(true);
			user.store();
			users.add(user);
		}

		// from tomorrow: only the device's three sets, at 12:00, 12:15 and 12:30 the day after
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DAY_OF_MONTH, 1);
		String from = new java.text.SimpleDateFormat("dd.MM.yyyy").format(c.getTime());
		// The calendar moves one day for from and one more day for the sets, then is pinned to
		// 12:00:00.000, so first carries no seconds or milliseconds from the current time.
		c.add(java.util.Calendar.DAY_OF_MONTH, 1);
		c.set(java.util.Calendar.HOUR_OF_DAY, 12);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);
		first = c.getTimeInMillis();
		location = new DeviceLocation(factory);
		location.setName("Sample Market Northtown");
		location.store();
		device = location.createDevice();
		device.setName(name);
		device.setPeriod(900);
		device.store();
		for (int i = 0; i < 3; i++) {
			DataSet set = device.createDataSet();
			// The timestamps are first, first+900000 and first+1800000 ms, 15 minutes apart to
			// match the period of 900 s; channel 1 holds 0, 1 and 2.
			set.setTimeStamp(first + i * 900000L);
			set.setPeriod(900);
			set.addChannelData(1).setValue(i);
			set.store();
		}

		// DBCopyMain runs with this test's java binary and class path. The arguments are the
		// source host, database, user and password, then the same four for the target, then the
		// from date.
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), DBCopyMain.class.getName(),
				"localhost", "webdb", "web", "web", "127.0.0.2", "webdb", "copy", "copy", from));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// readAllBytes returns only when the copy closes its output, normally when it exits. The
		// exit value is not checked here; the output is examined by copyRunsThroughEveryStep.
		output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(90, TimeUnit.SECONDS), "DBCopyMain did not end");
	}

	@AfterAll
	static void deleteSource() throws Exception {
		// Every step is guarded because copy() may have failed before the object was made.
		// Dependent rows go first: users before their group, channel data and sets before the
		// device, and the device before its location.
		for (DBUser user : users)
			user.forceDelete();
		if (group != null)
			group.forceDelete();
		if (device != null) {
			ChannelData.delete(device, 1);
			DataSet.delete(device);
			device.forceDelete();
			device.deleteFromDatabase();
		}
		if (location != null)
			location.forceDelete();
	}

	@Test
	void copyRunsThroughEveryStep() {
		// The markers are looked for in the copy's console text. The output is also the failure
		// message, so a failed run shows its whole log.
		assertTrue(output.contains("copyObjectInfo"), output);
		assertFalse(output.contains("Error:"), output);
		assertTrue(output.contains("READY"), output);
	}

	@Test
	void groupAndUsersArriveWithTheirIDs() throws Exception {
		DBUser first = users.get(0);
		// Logging in with the copied user's login and password shows that the credentials arrived;
		// a null factory counts as a failed login.
		DBFactory target = DBCallCenter.getCenter("127.0.0.2", "webdb", first.getLogin(), "pw1").getDefault();
		assertNotNull(target, "copied user cannot log in on the target");
		// Looking up the source IDs on the target checks that the group and the users kept their
		// IDs, and that each user still points at the group.
		assertEquals(group.getName(), DBGroup.get(target, group.getID()).getName());
		for (DBUser user : users) {
			DBUser copied = DBUser.get(target, user.getID());
			assertEquals(user.getLogin(), copied.getLogin());
			assertEquals(group.getID(), copied.getDBGroup().getID());
		}
	}

	@Test
	void allSetsOfTheDeviceArrive() throws Exception {
		DBFactory target = DBCallCenter.getCenter("127.0.0.2", "webdb", users.get(0).getLogin(), "pw1").getDefault();
		// A window of one day on either side of first covers the sets at first, +15 and +30
		// minutes, so exactly 3 are expected.
		assertEquals(3, Device.get(target, device.getID()).dataSets(first - 86400000L, first + 86400000L).size());
	}
}
