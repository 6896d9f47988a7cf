/*
 * Checks that online groups, user views, user-location links, bookmarks and last options come back
 * unchanged after being stored or sent through JSON. One LibraryData fixture is built before all
 * tests and supplies the factory, a per-class name and one device, whose channels 1 and 2 serve as
 * bezug and heizung. Every stored object is handed to data.keep so that data.delete in cleanUp can
 * remove it. The tests share only the fixture and the two channels.
 */
package frontoffice.Database.Library;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBObject;
import frontoffice.Database.LastOption;
import frontoffice.Database.Common.Bookmark;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Online.OnlineGroup;
import frontoffice.Database.Online.OnlineSource;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.Security.DBUserLocationRel;
import frontoffice.Database.User.UserObject;
import frontoffice.Database.User.UserView;
import frontoffice.Database.User.UserViewType;

import java.awt.Color;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Online groups, user views and last options: what the program's windows store of their set-up,
 * read back from the MariaDB (webdb, web/web).
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS)
class OnlineAndViewsTest {

	/**
	 * Created in makeData and removed in cleanUp, so every test sees the same factory, name and
	 * device.
	 */
	static LibraryData data;
	/**
	 * Both are channels of the same device, so the tests can tell sources and objects apart by
	 * channel.
	 */
	static Channel bezug, heizung;

	@BeforeAll
	static void makeData() throws Exception {
		data = new LibraryData("OnlineAndViewsTest");
		bezug = data.device(900, 1, "Bezug", "Heizung").getChannel(1);
		// heizung is reached through bezug's own device, so it is looked up by number 2 on that
		// same device.
		heizung = bezug.getDevice().getChannel(2);
	}

	@AfterAll
	static void cleanUp() {
		// JUnit runs this even when a test fails, so the kept rows do not stay in the shared
		// database.
		data.delete();
	}

	@Test
	void anOnlineGroupKeepsItsPropertiesAndSources() throws Exception {
		OnlineGroup group = new OnlineGroup(data.factory);
		group.setName(data.name);
		group.setType(OnlineGroup.TYPE_TABLE);
		group.setProperty("color", 5);
		group.setProperty("title", "Halle");
		group.setProperty("mode", "bar");
		// The second color replaces the first and a null title removes the key, so only COLOR and
		// MODE are expected back.
		group.setProperty("color", 7);
		group.setProperty("title", null);
		group.store();
		data.keep(group);
		for (Channel channel : new Channel[] { bezug, heizung }) {
			OnlineSource source = group.createOnlineSource();
			source.setDBObject(channel);
			// The two factors differ so that the lookup by channel further down can show which
			// source it returned.
			source.setFactor(channel == bezug ? 4 : 1);
			data.keep(source).store();
		}

		OnlineGroup stored = OnlineGroup.get(data.factory, group.getID());
		assertEquals(OnlineGroup.TYPE_TABLE, stored.getType());
		// Property names come back upper-cased, and the lookups below succeed with mixed case
		// ("Color", "MODE").
		assertEquals(Arrays.asList("COLOR", "MODE"), stored.propertys());
		assertEquals(7, stored.getPropertyInt("Color"));
		assertEquals("bar", stored.getProperty("MODE"));
		assertNull(stored.getProperty("title"));
		assertEquals(2, stored.onlineSources().size());
		assertEquals(4, stored.getOnlineSource(bezug).getFactor(), 1e-9);
		assertEquals(heizung, stored.getOnlineSource(heizung).getDBObject());
	}

	@Test
	void aUserViewKeepsItsParasAndObjects() throws Exception {
		UserView view = new UserView(UserViewType.list(data.factory).get(0));
		view.setName(data.name);
		view.setPara(UserView.PARA_MIN_VALUE, 5.0);
		view.setPara(UserView.PARA_KUMULIERT, true);
		view.setPara("COLOR", new Color(255, 8, 0));
		// The minimum is set twice; the later 7.5 wins, and the view still holds only three
		// distinct parameters.
		view.setPara(UserView.PARA_MIN_VALUE, 7.5);
		view.store();
		data.keep(view);
		UserObject object = view.createUserObject();
		object.setDBObject(heizung);
		data.keep(object).store();

		UserView stored = UserView.get(data.factory, view.getID());
		assertEquals(7.5, stored.getParaDouble(UserView.PARA_MIN_VALUE), 1e-9);
		assertEquals(7.5, stored.getMinValue(heizung), 1e-9, "the view's minimum wins over the channel's");
		assertTrue(stored.getParaBoolean(UserView.PARA_KUMULIERT));
		// The color was stored as "COLOR" but is read back as "color", so para keys are matched
		// regardless of case.
		assertEquals(new Color(255, 8, 0), stored.getParaColor("color"));
		// The three parameters (minimum, cumulated, color) give three ";"-separated entries.
		assertEquals(3, stored.getPara().split(";").length);
		assertEquals(Arrays.asList(heizung), stored.userChannelObjects());
	}

	@Test
	void aViewWithoutMaxValueTakesTheChannelsMaximum() throws Exception {
		UserView view = new UserView(UserViewType.list(data.factory).get(0));
		// The channel is never stored; the view's maximum is resolved from in-memory values only.
		Channel channel = new Channel(data.factory);
		channel.setMinValue(2);
		channel.setMaxValue(50);
		assertEquals(50, view.getMaxValue(channel), 1e-9);
	}

	@Test
	void aCopiedViewKeepsItsParas() throws Exception {
		UserView view = new UserView(UserViewType.list(data.factory).get(0));
		view.setPara(UserView.PARA_MIN_VALUE, 5.0);
		view.setPara(UserView.PARA_KUMULIERT, true);
		// The copy is compared by its parameter string, so order and formatting of the parameters
		// must be kept as well.
		assertEquals(view.getPara(), view.copy(data.factory).getPara());
	}

	@Test
	void aUsersViewLinkSurvivesTheJSONTransfer() throws Exception {
		UserView view = new UserView(UserViewType.list(data.factory).get(0));
		view.setName(data.name);
		view.store();
		data.keep(view);
		// The link itself is never stored; only its JSON goes through init on a fresh object.
		DBUserLocationRel rel = new DBUserLocationRel(data.factory.getDBUser(), view);
		rel.setName(data.name);
		DBUserLocationRel read = new DBUserLocationRel(data.factory);
		read.init(rel.getJSON());
		assertEquals(view.getID(), read.getUserView().getID());
	}

	@Test
	void aBookmarkSurvivesTheJSONTransfer() throws Exception {
		Bookmark bookmark = data.factory.getDBUser().createBookmark();
		bookmark.setDBObjectType(heizung.getObjectType());
		bookmark.setDBObjectID(heizung.getID());
		// createFromJSON chooses the class from the JSON alone, which is why the test checks the
		// exact class.
		DBObject read = DBObject.createFromJSON(data.factory, bookmark.getJSON());
		assertEquals(Bookmark.class, read.getClass());
		assertEquals(heizung.getObjectType(), ((Bookmark) read).getDBObjectType());
		assertEquals(heizung.getID(), ((Bookmark) read).getDBObjectID());
	}

	@Test
	void lastOptionsAreReadBackPerUserAndComputer() throws Exception {
		DBUser user = data.factory.getDBUser();
		// The two options differ only in the computer IP; owner, class name and option name are
		// the same.
		for (String ip : new String[] { "127.0.0.1", "127.0.0.2" }) {
			LastOption option = LastOption.createNew(data.factory);
			option.setOwner(user);
			option.setClassName(data.name);
			option.setName("Zeitraum");
			option.setComputerIP(ip);
			option.setStringValue("Monat " + ip);
			// 3 for .1 and 4 for .2, so the read of .2 below can be told apart from .1.
			option.setIntValue(ip.endsWith("1") ? 3 : 4);
			data.keep(option).store();
		}

		assertEquals(2, LastOption.getAll(user, data.name).size());
		LastOption second = LastOption.get(data.factory, data.name, "Zeitraum", "127.0.0.2");
		assertEquals("Monat 127.0.0.2", second.getStringValue());
		assertEquals(4, second.getIntValue());
		assertEquals(user.getID(), second.getOwner().getID());
		assertEquals(1, LastOption.getAll(user, data.name, "127.0.0.1").size());
	}
}
