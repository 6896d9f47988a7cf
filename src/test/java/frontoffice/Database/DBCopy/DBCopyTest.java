package frontoffice.Database.DBCopy;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBCallCenter;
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
 */
@Tag("starts")
@Timeout(value = 120, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class DBCopyTest {

	static DBFactory factory;
	static DBGroup group;
	static List<DBUser> users = new ArrayList<DBUser>();
	static String output;

	@BeforeAll
	@Timeout(value = 300, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	static void copy() throws Exception {
		Process setup = new ProcessBuilder("bash", "db/second-server.sh").redirectErrorStream(true).start();
		String text = new String(setup.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(setup.waitFor(90, TimeUnit.SECONDS), "db/second-server.sh did not end");
		assertEquals(0, setup.exitValue(), text);

		factory = JobTests.factory();
		assertNotNull(factory, "no connection to webdb");
		String name = "DBCopyTest-" + System.currentTimeMillis();
		group = new DBGroup(factory);
		group.setName(name);
		group.setType(0);
		group.store();
		for (int i = 1; i <= 2; i++) {
			DBUser user = group.createDBUser();
			user.setName(name + "-" + i);
			user.setLogin(name + "-" + i);
			user.setPassword("pw" + i);
			user.setActive(true);
			user.store();
			users.add(user);
		}

		// from tomorrow: no measured data to copy
		String from = new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), DBCopyMain.class.getName(),
				"localhost", "webdb", "web", "web", "127.0.0.2", "webdb", "copy", "copy", from));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(90, TimeUnit.SECONDS), "DBCopyMain did not end");
	}

	@AfterAll
	static void deleteSource() throws Exception {
		for (DBUser user : users)
			user.forceDelete();
		if (group != null)
			group.forceDelete();
	}

	@Test
	void copyRunsThroughEveryStep() {
		assertTrue(output.contains("copyObjectInfo"), output);
		assertFalse(output.contains("Error:"), output);
		assertTrue(output.contains("READY"), output);
	}

	@Test
	void groupAndUsersArriveWithTheirIDs() throws Exception {
		DBUser first = users.get(0);
		DBFactory target = DBCallCenter.getCenter("127.0.0.2", "webdb", first.getLogin(), "pw1").getDefault();
		assertNotNull(target, "copied user cannot log in on the target");
		assertEquals(group.getName(), DBGroup.get(target, group.getID()).getName());
		for (DBUser user : users) {
			DBUser copied = DBUser.get(target, user.getID());
			assertEquals(user.getLogin(), copied.getLogin());
			assertEquals(group.getID(), copied.getDBGroup().getID());
		}
	}
}
