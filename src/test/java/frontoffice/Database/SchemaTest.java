/*
 * Checks that the webdb schema matches the persistent classes. login opens the shared factory
 * once, and persistentTypes collects every DBObject type code whose object has a main table.
 * storeReloadChangeDelete then runs once per code: build and make construct an object by
 * reflection, storing its parent objects first, and the test reloads it through the class's static
 * get, changes one column, reloads it again and deletes it. channeldata, ViterraTime and
 * twincatlog take paths of their own, and keysComeInBlocksOfTen checks how DBKeyGenerator hands
 * out keys.
 */
package frontoffice.Database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.ViterraTime;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.User.UserViewType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Object keeping against the MariaDB database webdb (db/setup.sh loads schema.sql): logs in as
 * the program does and stores, reloads, changes and deletes one object of every persistent class
 * DBObject.createByType creates. A column missing from the schema makes Factory.getSelect retry
 * for ever, hence the time limit per class.
 */
@Tag("schema")
class SchemaTest {

	/**
	 * Set once by login and shared by every test and helper, including persistentTypes, which
	 * builds objects to find the types.
	 */
	static DBFactory factory;

	@BeforeAll
	@Timeout(value = 120, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	static void login() throws Exception {
		// account web/web: the MySQL account and, as main user, the application user dbuser 1
		DBCallCenter center = DBCallCenter.getCenter("localhost", "webdb", "web", "web");
		// getDefault gives the factory of the centre's main user; the asserts below fix it as
		// database type 1 and application user 1, which make sets as owner and creator of every
		// stored object.
		factory = center.getDefault();
		assertNotNull(factory, "no connection to webdb on localhost:3306");
		assertEquals(1, factory.getDBType());
		assertEquals(1L, factory.getDBUser().getid());
	}

	/**
	 * The type codes of DBObject whose class has a table of its own. DBLicence is left out: the
	 * test writes no licence row.
	 */
	static List<Integer> persistentTypes() throws Exception {
		List<Integer> types = new ArrayList<Integer>();
		for (Field f : DBObject.class.getDeclaredFields()) {
			int m = f.getModifiers();
			// Only the static final int constants of DBObject are taken as type codes; ACTION_
			// constants share the int type but are no types.
			if (!Modifier.isStatic(m) || !Modifier.isFinal(m) || f.getType() != int.class || f.getName().startsWith("ACTION_"))
				continue;
			int type = f.getInt(null);
			// Codes from 999 up, the report type and the licence are skipped, and a code already
			// listed is skipped too, so two constants with the same value give one test run.
			if (type >= 999 || type == DBObject.REPORTTYPE || type == DBObject.DBLICENCE || types.contains(type))
				continue;
			// A null result or an object without a main table means the class keeps no rows of its
			// own, so no test runs for that code.
			DBObject o = DBObject.createByType(factory, type);
			if (o != null && o.getMainTable() != null)
				types.add(type);
		}
		return types;
	}

	@ParameterizedTest(name = "type {0}")
	@MethodSource("persistentTypes")
	@Timeout(value = 60, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void storeReloadChangeDelete(int type) throws Exception {
		// Only the class of the created object is used; the object under test is built again below
		// with stored parents.
		Class<?> c = DBObject.createByType(factory, type).getClass();
		if (type == DBObject.CHANNELDATA) {
			channelData();
			return;
		}
		if (type == DBObject.VITERRATIME) {
			// no rows of its own: it reads distinct times from dataset
			ViterraTime.getAll(factory, 0, System.currentTimeMillis());
			return;
		}
		// Every tested class needs a public static get(DBFactory, long); it is called by
		// reflection with a null target.
		Method get = c.getMethod("get", DBFactory.class, long.class);
		DBObject o;
		if (type == DBObject.TWINCATLOG) {
			// rows come from the TwinCAT logger; the class only reads them and updates the status
			long key = new DBKeyGenerator(factory, "twincatlog").getNext();
			// The row is written by plain SQL with a key drawn from DBKeyGenerator for twincatlog,
			// then loaded through get like the other classes.
			factory.executeUpdate("INSERT INTO twincatlog (twincatlogID,TimeStamp,TerminalName,Value,Status) VALUES (?,?,?,?,?)",
					new Object[] { key, new Date(TIME), "T1", 1.5, 0 });
			o = (DBObject) get.invoke(null, factory, key);
		} else {
			// Depth 0 lets build store parents up to three levels down before the object itself.
			o = build(c, 0);
		}
		String table = o.getMainTable();
		long id = o.getid();
		assertTrue(id > 0, table + ": no key");

		DBObject r = (DBObject) get.invoke(null, factory, id);
		assertNotNull(r, table + ": not found after insert");
		assertEquals(id, r.getid(), table + ": key not read back");
		// If the reloaded name is the one make set, the class stores names and the name is
		// changed; otherwise the time stamp is moved, for example from storedTime to storedTime +
		// 60000, and must come back moved.
		boolean keepsName = name(c).equals(r.getName());
		long storedTime = r.getTimeStamp();

		// change: name where the class keeps one, else its time stamp (status for twincatlog)
		if (type == DBObject.TWINCATLOG)
			c.getMethod("setStatus", int.class).invoke(r, 7);
		else if (keepsName)
			r.setName("changed " + table);
		else
			r.setTimeStamp(storedTime + 60000);
		// store on an object loaded by get writes an update under the same key, which the next get
		// must show.
		r.store();
		DBObject u = (DBObject) get.invoke(null, factory, id);
		assertNotNull(u, table + ": not found after update");
		if (type == DBObject.TWINCATLOG)
			assertEquals(7, c.getMethod("getStatus").invoke(u), table);
		else if (keepsName)
			assertEquals("changed " + table, u.getName(), table);
		else
			assertEquals(storedTime + 60000, u.getTimeStamp(), table + ": time stamp not changed");

		u.forceDelete();
		// Runs before the last get, so a class keeping loaded rows in a static map does not return
		// the deleted object from memory.
		clearCache(c);
		assertNull(get.invoke(null, factory, id), table + ": still there after delete");
	}

	/**
	 * Fixed time stamp that make gives every object it stores.
	 */
	static final long TIME = 1700000000000L;

	/**
	 * Name that make sets, so keepsName can tell whether a class stores names.
	 */
	static String name(Class<?> c) {
		return "schema " + c.getSimpleName();
	}

	/**
	 * A stored object of class c, owned by the logged-in user like the create methods make them.
	 * The constructors are tried from the fewest parents up (each parent built and stored the same
	 * way), and the first object that stores is returned, else the last failure is thrown.
	 */
	static DBObject build(Class<?> c, int depth) throws Exception {
		List<Constructor<?>> list = new ArrayList<Constructor<?>>();
		for (Constructor<?> k : c.getConstructors()) {
			boolean ok = true;
			// A constructor qualifies when each parameter is the factory, a UserViewType, or,
			// below depth 3, a concrete persistent DBObject class other than c; leaving out c
			// keeps a class from needing itself as parent, and the depth limit ends long parent
			// chains.
			for (Class<?> p : k.getParameterTypes())
				ok &= p == DBFactory.class || p == UserViewType.class || (depth < 3 && p != c && DBObject.class.isAssignableFrom(p)
						&& !Modifier.isAbstract(p.getModifiers()) && persistent(p));
			if (ok)
				list.add(k);
		}
		// Fewest parameters first, so the simplest constructor that stores wins and the fewest
		// parents are written.
		list.sort((a, b) -> a.getParameterCount() - b.getParameterCount());
		Exception last = null;
		for (Constructor<?> k : list) {
			try {
				return make(k, depth);
			} catch (InvocationTargetException e) {
				// A failure inside the constructor or store arrives wrapped; its cause is kept so
				// the thrown error names the real problem.
				last = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
			} catch (Exception e) {
				last = e;
			}
		}
		throw last;
	}

	static DBObject make(Constructor<?> k, int depth) throws Exception {
		Class<?>[] p = k.getParameterTypes();
		Object[] args = new Object[p.length];
		// Each parent parameter is built and stored first by build at one depth further, so its
		// key exists before the child stores.
		for (int i = 0; i < p.length; i++) {
			if (p[i] == DBFactory.class)
				args[i] = factory;
			else if (p[i] == UserViewType.class)
				args[i] = UserViewType.get(factory, UserViewType.ISO_BAR_CHART);
			else
				args[i] = build(p[i], depth + 1);
		}
		// Owner, creator, medium type and unit are set after construction and before store, as the
		// create methods of the program set them.
		DBObject o = (DBObject) k.newInstance(args);
		if (o instanceof DBRightObject)
			((DBRightObject) o).setOwner(factory.getDBUser());
		if (o instanceof DBUser)
			((DBUser) o).setCreator(factory.getDBUser());
		if (o instanceof Medium)
			((Medium) o).setType(1001); // types up to 999 are the built-in media, Medium.store skips them
		if (o instanceof Medium)
			((Medium) o).setUnit("SchemaTest"); // a medium without unit breaks Medium.getUnit for every later unit lookup
		// One value on channel 3 makes the data set store a channeldata row, which channelData
		// reads back as 12.5.
		if (o instanceof DataSet)
			((DataSet) o).addChannelData(3).setValue(12.5);
		o.setName(name(k.getDeclaringClass()));
		o.setDescription("stored by SchemaTest");
		o.setTimeStamp(TIME);
		o.store();
		return o;
	}

	static boolean persistent(Class<?> c) throws Exception {
		// Instantiates c through its public DBFactory constructor and reports whether it has a
		// main table.
		return ((DBObject) c.getConstructor(DBFactory.class).newInstance(factory)).getMainTable() != null;
	}

	/** DBGroup and DBUser keep loaded rows in a static map. */
	static void clearCache(Class<?> c) throws Exception {
		try {
			// clearMap is static, so it is invoked with a null target; a class without it keeps no
			// map to clear.
			c.getMethod("clearMap").invoke(null);
		} catch (NoSuchMethodException e) {
			// no cache
		}
	}

	/** channeldata has no key of its own: its rows belong to a dataset. */
	void channelData() throws Exception {
		// build stores the data set together with the value 12.5 on channel 3 that make added.
		DataSet d = (DataSet) build(DataSet.class, 0);
		ChannelData r = ChannelData.getAll(d).get(0);
		assertEquals(3, r.getChannelNr());
		assertEquals(12.5, r.getValue(), 1e-9);
		r.setValue(13.5);
		r.store();
		assertEquals(13.5, ChannelData.getAll(d).get(0).getValue(), 1e-9);
		// The channel row is deleted before its data set; the empty list proves the row is gone,
		// and the set is removed last.
		r.forceDelete();
		assertEquals(0, ChannelData.getAll(d).size());
		d.forceDelete();
	}

	@Test
	@Timeout(value = 60, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void keysComeInBlocksOfTen() throws Exception {
		// a new generator draws a block from getdbkey and hands out its ten keys in a row
		DBKeyGenerator g = new DBKeyGenerator(factory, "schematestkey");
		// The first key of a fresh generator starts a block; 25 keys in a row span three blocks of
		// ten, first to first + 29.
		long first = g.getNext();
		for (int i = 1; i < 25; i++)
			assertEquals(first + i, g.getNext().longValue());
		// a second generator (another process) gets the next free block
		long other = new DBKeyGenerator(factory, "schematestkey").getNext();
		assertEquals(first + 30, other);
		// Keys up to 1000 fail the test even when the sequence checks above held.
		if (first <= 1000)
			fail("keys must start above 1000, got " + first);
	}
}
