/*
 * Checks access control and infrastructure against the shared database: a user's read right on a
 * location is granted and withdrawn, logins through DBCallCenter.getCenter succeed or fail with a
 * named reason, a bequeathing owner's object can be read but not written by a member of a group
 * without write right, a second Factory gets a pool connection while the first has all of its own
 * out, the licence is in demo mode, and MailSender sends to a GreenMail SMTP server. The tests
 * that create rows name them "AccessTest-" plus the current millis and remove them with
 * forceDelete in finally blocks.
 */
package frontoffice.Database.Library;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBCallCenter;
import frontoffice.Database.DBConnection;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Factory;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Licence.LicenceCheck;
import frontoffice.Database.Security.DBGroup;
import frontoffice.Database.Security.DBProperty;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.Security.FunctionManager;
import frontoffice.Service.JobTests;
import frontoffice.Util.MailSender;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Users, groups and rights, the login through DBCallCenter, the licence in demo mode and the mail
 * sender, against the MariaDB (webdb, web/web).
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS)
class AccessTest {

	@Test
	void rightsAreGrantedAndWithdrawnAndTheLoginChecksTheUser() throws Exception {
		DBFactory factory = JobTests.factory();
		String name = "AccessTest-" + System.currentTimeMillis();
		DBGroup group = new DBGroup(factory);
		group.setName(name);
		group.setType(DBGroup.USER);
		group.store();
		DBUser user = group.createDBUser();
		user.setName(name);
		user.setLogin(name);
		user.setPassword("secret");
		user.setActive(true);
		user.store();
		DeviceLocation location = new DeviceLocation(factory);
		location.setName(name);
		location.store();
		try {
			// Right after creation no right row links the user to the location.
			assertFalse(location.canRead(user), "another user's location");
			// addUser returns the right row, and the read flag only counts once it is set and
			// stored; a second addUser for the same user returns null.
			DBProperty right = location.addUser(user);
			right.setRead(true);
			right.store();
			assertTrue(location.canRead(user));
			assertFalse(location.canWrite(user));
			assertNull(location.addUser(user), "a user is granted once");
			location.removeUser(user);
			assertFalse(location.canRead(user));

			// A login with the new user's login and password opens a centre whose default factory
			// carries that user; each failing login below throws a DBException whose message names
			// the reason.
			DBCallCenter center = DBCallCenter.getCenter("localhost", "webdb", name, "secret");
			assertEquals(user.getID(), center.getDefault().getDBUser().getID());
			assertEquals("wrong password", login(name, "wrong"));
			assertEquals("unknown user", login(name + "-nobody", "secret"));
			// With the user inactive even the right password gives "invalid user", a message
			// distinct from "wrong password".
			user.setActive(false);
			user.store();
			assertEquals("invalid user", login(name, "secret"));
		} finally {
			// Deleted in reverse order of creation: location, user, then group.
			location.forceDelete();
			user.forceDelete();
			group.forceDelete();
		}
	}

	@Test
	void aBequeathedObjectIsWrittenOnlyWithTheGroupsWriteRight() throws Exception {
		DBFactory factory = JobTests.factory();
		String name = "AccessTest-" + System.currentTimeMillis();
		DBGroup root = new DBGroup(factory);
		root.setName(name);
		root.setType(DBGroup.USER);
		root.store();
		// Three levels of groups: root, child and the read-only group holding both users.
		DBGroup child = root.createChild();
		child.setName(name + "-child");
		child.store();
		DBGroup group = child.createChild(); // below the main groups, so its own write right counts
		group.setName(name + "-readonly");
		group.setCanWrite(false);
		group.store();
		DBUser owner = group.createDBUser();
		owner.setName(name + "-owner");
		owner.setLogin(name + "-owner");
		// Bequeath lets the owner's objects reach the other member of the group; the assertions
		// below show that reading follows, while writing also needs the group's write right, which
		// is off.
		owner.setBequeath(true);
		owner.store();
		DBUser member = group.createDBUser();
		member.setName(name + "-member");
		member.setLogin(name + "-member");
		member.store();
		DeviceLocation location = new DeviceLocation(factory);
		location.setName(name);
		location.setOwner(owner);
		location.store();
		try {
			assertTrue(location.canRead(member));
			assertFalse(location.canWrite(member));
		} finally {
			location.forceDelete();
			member.forceDelete();
			owner.forceDelete();
			group.forceDelete();
			child.forceDelete();
			root.forceDelete();
		}
	}

	@Test
	void aSecondFactoryGetsAPoolConnectionWhileTheFirstHasAllOfItsOut() throws Exception {
		// The cast reaches the pool; every connection up to MAX_CONNECTION is taken from the first
		// factory.
		Factory first = (Factory) JobTests.factory();
		List<DBConnection> out = new ArrayList<>();
		Factory second = new Factory("localhost", "webdb", "web", "web");
		try {
			for (int i = 0; i < Factory.MAX_CONNECTION; i++)
				out.add(first.getPoolConnection());
			// Runs on another thread and fails after 20 s, so a second factory waiting on the
			// first one's pool fails the test instead of hanging until the class timeout.
			DBConnection connection = assertTimeoutPreemptively(Duration.ofSeconds(20), second::getPoolConnection);
			assertNotNull(connection);
			second.freeConnection(connection);
		} finally {
			// Returning the connections matters because the factory from JobTests is shared with
			// later tests.
			out.forEach(first::freeConnection);
			second.closeAllConnections();
		}
	}

	/**
	 * Expects getCenter to throw a DBException and returns its message for comparison.
	 */
	static String login(String user, String password) {
		DBException e = assertThrows(DBException.class, () -> DBCallCenter.getCenter("localhost", "webdb", user, password));
		return e.getMessage();
	}

	@Test
	void withoutALicenceRowTheProgramRunsInDemoMode() throws Exception {
		DBFactory factory = JobTests.factory();
		// With no licence row the check reports demo mode with 40 channels; functions 1 and 2 are
		// active in demo mode, function 3 is not.
		LicenceCheck licence = LicenceCheck.getDefault(factory);
		assertTrue(licence.isDemo());
		assertEquals(40, licence.getChannelCount());
		FunctionManager functions = FunctionManager.getDefault(factory);
		assertTrue(functions.isFunctionActive(1));
		assertTrue(functions.isFunctionActive(2));
		assertFalse(functions.isFunctionActive(3));
	}

	@Test
	void mailGoesOutWithItsAttachmentAndAnEmptyAddressIsRefused(@TempDir Path dir) throws Exception {
		int port;
		// The operating system picks a free port; the socket is closed so that GreenMail can bind
		// it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		GreenMail server = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		server.start();
		try {
			File file = dir.resolve("report.csv").toFile();
			Files.write(file.toPath(), "Zeit;Bezug\n".getBytes());
			// Built with the host and port of the local GreenMail server and a sender address; the
			// three null arguments are passed as they stand.
			MailSender sender = new MailSender(null, "127.0.0.1", "service@example.org", null, null, port);
			sender.send("user@example.org", "Report", "see attachment", file);

			MimeMessage[] received = server.getReceivedMessages();
			assertEquals(1, received.length);
			assertEquals("Report", received[0].getSubject());
			assertEquals("user@example.org", received[0].getAllRecipients()[0].toString());
			// A two-part multipart: the text body first, then the attachment, which keeps its file
			// name.
			Multipart parts = (Multipart) received[0].getContent();
			assertEquals(2, parts.getCount());
			assertEquals("report.csv", parts.getBodyPart(1).getFileName());

			// An empty recipient throws, and the server still holds one message, so nothing went
			// out.
			assertThrows(Exception.class, () -> sender.send("", "Report", "no one", file));
			assertEquals(1, server.getReceivedMessages().length);
		} finally {
			server.stop();
		}
	}
}
