/*
 * Gives the rest of the program one object per database endpoint for reading and writing data. The
 * constructor picks a JDBC driver, URL and dialect (MySQL, SQL Server or Oracle) from the instance
 * string, and most methods then run their SQL on one of two connection paths. The first is a
 * single shared connection from getConnection, reopened when missing, closed or idle for ten
 * minutes, which serves inserts, updates, schema work, blob writes and the transactional store
 * methods. The second is a small pool of DBConnection entries, handed out by getPoolConnection and
 * given back by freeConnection, which serves most selects and the bulk data-package writers.
 * Parameters are bound with one shared rule set, with dates going through setTime per dialect, and
 * result rows become DBObject, TimeValue, DataSet or ChannelData instances. Each kind of bulk or
 * transactional store holds its own one-permit semaphore with a ten-minute wait, so calls of the
 * same kind run one at a time.
 */
package frontoffice.Database;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import frontoffice.Database.Activity.DBWatchJob;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.ChannelDataSet;
import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataPackageRow;
import frontoffice.Database.Communication.DataPackageValue;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Security.DBGroup;
import frontoffice.Util.IPConfig.MyIP;
import frontoffice.Util.MainLogin;
import frontoffice.Util.MyTokenizer;
import frontoffice.Util.TimeValue;

import java.net.InetAddress;
import java.rmi.server.ExportException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.driver.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;
import oracle.sql.BLOB;

/**
 * Inherits host, user, password, dbType, synStoreActive and the ORACLE, MSSQL and MYSQL constants
 * from its superclass chain. Driver and URL are set only in the constructor, so a factory stays
 * bound to one endpoint for its whole life.
 */
public class Factory extends DBFactory {

	private static final long serialVersionUID = 488559494901933093L;
	/**
	 * Driver classes tried in this order for the webdb instance. The first one Loader can load
	 * decides the URL form.
	 */
	public static String MYSQLDB_DRIVER8 = "com.mysql.cj.jdbc.Driver";
	public static String MYSQLDB_DRIVER5 = "org.gjt.mm.mysql.Driver";
	/**
	 * Keeps the instance string exactly as passed in. For the SQL Server forms the constructor
	 * works on a local copy cut at the separator, so this field still holds the full text.
	 */
	protected String instance = null;
	/**
	 * Chosen once in the constructor. connect checks that this class can be loaded, and
	 * getNewConnection opens url with it.
	 */
	protected String driver = null;
	protected String url = null;
	/**
	 * The shared connection behind getConnection. When it fails, it is replaced with a new one
	 * rather than repaired.
	 */
	private Connection con = null;
	/**
	 * Cleared whenever con is found null or closed, or through setConnectOk(false). While it is
	 * false, getConnection keeps opening new connections.
	 */
	private boolean connect_ok = true;
	/**
	 * Port split off a host:port value. 0 means no port was given, and the Oracle URLs then use
	 * 1521.
	 */
	int dbPort = 0;
	/**
	 * The pool entries. The first getPoolConnection call fills the list; closeAllConnections
	 * empties it, after which the next call fills it again.
	 */
	protected CopyOnWriteArrayList<DBConnection> connectionList = new CopyOnWriteArrayList<DBConnection>();

	/**
	 * Date helper bound to this factory. It converts date columns when reading and builds Oracle
	 * bind values when writing.
	 */
	protected DBTool dbTool = null;

	/**
	 * Filled on first use by getSchema and kept afterwards.
	 */
	private String schema;

	/**
	 * Static, so one mirror target serves every factory in the JVM. executeInsert and
	 * executeUpdate replay each call on it when it is set and is a different instance.
	 */
	static Factory clientFactory = null;

	/**
	 * One watch job per JVM, started by the first MySQL factory. freeConnection reports to it how
	 * long each pool entry was held.
	 */
	private static DBWatchJob dbWatch = null;

	/**
	 * Swaps the mirror target for all factories at once. Passing null turns mirroring off.
	 */
	public static void setClientFactory(Factory f) {
		try {
			clientFactory = f;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the dialect from the instance string. webdb means MySQL. A backslash or slash after
	 * the first character means SQL Server, with the part after the separator as the database
	 * name. mswebdb means SQL Server with that name as the database. Anything else means Oracle.
	 * An exception anywhere in that choice falls back to Oracle settings. Construction does not
	 * open a connection; connect or getConnection does that later.
	 */
	public Factory(String host, String instance, String user, String password) throws Exception {
		super(host, user, password);
		setLastUse(System.currentTimeMillis());

		// The colon must come after the first character. For example "db:3307" leaves host "db"
		// and dbPort 3307, while a value without a colon leaves dbPort at 0.
		if (host != null && host.indexOf(":") > 0) {
			MyTokenizer t = new MyTokenizer(host, ":");
			this.host = t.get(0);
			dbPort = t.getInt(1);
		}

		this.instance = instance;
		try {
			// Only the newer driver's URL carries serverTimezone, set to the JVM default zone ID.
			// Both URLs turn on unicode, reconnects, server-side and cached prepared statements,
			// batch rewriting and compression.
			if (instance.equalsIgnoreCase("webdb")) {
				if (Loader.getDefault().forName(MYSQLDB_DRIVER8)) {
					Debug.println("Driver:" + MYSQLDB_DRIVER8);
					driver = MYSQLDB_DRIVER8;
					url = "jdbc:mysql://" + this.host + "/" + instance + "?useUnicode=true&characterEncoding=UTF-8" + "&autoReconnect=true"
							+ "&useJDBCCompliantTimezoneShift=true" + "&useServerPrepStmts=true" + "&rewriteBatchedStatements=true" + "&useCompression=true" + "&cachePrepStmts=true"
							+ "&serverTimezone=" + TimeZone.getDefault().getID();
				} else if (Loader.getDefault().forName(MYSQLDB_DRIVER5)) {
					// If neither driver class loads, driver and url stay null.
					driver = MYSQLDB_DRIVER5;
					url = "jdbc:mysql://" + this.host + "/" + instance + "?useUnicode=true&characterEncoding=UTF-8" + "&autoReconnect=true" +
					"&useJDBCCompliantTimezoneShift=true" + "&useServerPrepStmts=true" + "&rewriteBatchedStatements=true" + "&useCompression=true" + "&cachePrepStmts=true";
				}
			} else {
				// For example "SRV\plant" or "SRV/plant" gives instance SRV and database plant. A
				// leading separator has index 0, so it skips this branch and reaches the Oracle
				// service-name form below.
				if (instance.indexOf("\\") > 0 || instance.indexOf("/") > 0) {
					String temp = instance;
					int index = temp.indexOf("\\");
					if (index <= 0) {
						index = temp.indexOf("/");
					}
					// Only the local copy is cut here; the field assigned above keeps the whole
					// string.
					instance = temp.substring(0, index);
					String dataBase = temp.substring(index + 1);

					// Class.forName throws when the SQL Server driver is absent. That exception
					// sends construction to the Oracle fallback in the catch below.
					Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
					driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

					// Instance names shorter than two characters are left out of the URL; longer
					// names go in as the instance property. The port is fixed at 1433, and user
					// and password travel inside the URL.
					if (instance == null) {

						url = "jdbc:sqlserver://" + host + ":1433;User=" + user + ";Password=" + password + ";DatabaseName=" + dataBase + ";SelectMethod=Cursor";

					} else if (instance.length() < 2) {

						url = "jdbc:sqlserver://" + host + ":1433;User=" + user + ";Password=" + password + ";DatabaseName=" + dataBase + ";SelectMethod=Cursor";
					} else if (instance.equalsIgnoreCase("test")) {

						url = "jdbc:sqlserver://" + host + ":1433;User=" + user + ";Password=" + password + ";DatabaseName=" + dataBase + ";instance=" + instance + ";SelectMethod=Cursor";
					} else {

						url = "jdbc:sqlserver://" + host + ":1433;User=" + user + ";Password=" + password + ";DatabaseName=" + dataBase + ";instance=" + instance + ";SelectMethod=Cursor";
					}
					dbType = MSSQL;

				} else if (instance.equalsIgnoreCase("mswebdb")) {
					// Here the instance name itself is used as the database name.
					Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
					driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
					url = "jdbc:sqlserver://" + host + ":1433;User=" + user + ";Password=" + password + ";DatabaseName=" + instance + ";SelectMethod=Cursor";
					dbType = MSSQL;
				} else {
					// Oracle is the default dialect. The port is 1521 unless the host value
					// carried one.
					if (dbPort == 0)
						dbPort = 1521;
					driver = "oracle.jdbc.driver.OracleDriver";
					url = "jdbc:oracle:thin:@" + this.host + ":" + dbPort + ":" + instance;
					// A leading slash or backslash selects the service-name form host:port/name
					// instead of the SID form host:port:name. For example "/SVC" yields
					// jdbc:oracle:thin:@host:1521/SVC.
					if (instance.startsWith("/") || instance.startsWith("\\")) {
						url = "jdbc:oracle:thin:@" + this.host + ":" + dbPort + "/" + instance.substring(1);
					} else {
						url = "jdbc:oracle:thin:@" + this.host + ":" + dbPort + ":" + instance;
					}

					dbType = ORACLE;
				}
			}

		} catch (Exception e) {
			if (dbPort == 0)
				dbPort = 1521;
			driver = "oracle.jdbc.driver.OracleDriver";
			url = "jdbc:oracle:thin:@" + this.host + ":" + dbPort + ":" + instance;

			dbType = ORACLE;
			e.printStackTrace();
		}
		this.user = user;
		this.password = password;
		// DBTool receives this factory as its back reference.
		if (dbTool == null)
			dbTool = new DBTool(this);
		// The watch job is static, so only the first MySQL factory in the JVM starts one; later
		// factories share it.
		if (getDBType() == MYSQL && dbWatch == null) {
			dbWatch = new DBWatchJob(this);
			dbWatch.start();
		}
	}

	/**
	 * Returns "web" for Oracle and SQL Server and "webdb" for the rest, and caches the value in
	 * schema. Statements built from it use the value as the table prefix, as in web.dataset.
	 */
	public String getSchema() throws SQLException, DBException {
		if (schema == null) {

			if (dbType == ORACLE) {
				schema = "web";
			} else if (dbType == MSSQL) {
				schema = "web";

			} else {
				schema = "webdb";
			}
			return schema;
		} else
			return schema;
	}

	public int getDBType() {
		return dbType;
	}

	public DBTool getDBTool() {
		return dbTool;
	}

	/**
	 * Replaces the stored credentials before opening, so later reconnects by getConnection and by
	 * the pool also use them.
	 */
	public void connect(String user, String password) throws Exception {
		this.user = user;
		this.password = password;

		connect();
	}

	/**
	 * A driver class that cannot be loaded surfaces as DBException NODRIVER. A failure while
	 * opening propagates the driver's own exception, so false comes back only when the open yields
	 * null.
	 */
	public boolean connect() throws Exception {
		try {
			Loader.getDefault().forName(driver);
		} catch (Exception ce) {
			throw new DBException("No Database-Driver", DBException.NODRIVER);
		}
		con = getNewConnection();

		if (con != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens a fresh physical connection on each call, and the caller owns it. Oracle goes through
	 * a data source so that a row prefetch can be set; the other dialects use DriverManager with
	 * the constructor's URL.
	 */
	public Connection getNewConnection() throws Exception {
		Connection c = null;
		if (dbType == ORACLE) {
			c = getOracleConnection(url, user, password);
		} else {
			c = DriverManager.getConnection(url, user, password);
		}
		return c;
	}

	public Connection getOracleConnection(String url, String user, String password) throws SQLException {
		OracleDataSource ods = new OracleDataSource();
		ods.setURL(url);
		ods.setUser(user);
		ods.setPassword(password);
		OracleConnection connect = (OracleConnection) ods.getConnection();
		// The connection fetches up to 40 result rows per round trip to the server.
		connect.setDefaultRowPrefetch(40);
		return connect;
	}

	public String getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Passing false makes the next getConnection open a new shared connection, even if con is
	 * still open.
	 */
	public void setConnectOk(boolean c) {
		connect_ok = c;
	}

	/**
	 * Time of the last getConnection call. After ten minutes without a call, the next call drops
	 * and reopens the shared connection.
	 */
	long lastConnectTime = 0;

	/**
	 * Returns the shared connection. A new one is opened when con is missing, closed, flagged by
	 * setConnectOk(false) or idle too long. The result is returned even if it is still closed
	 * after the attempts.
	 */
	public Connection getConnection() throws Exception {
		int i = 0;

		// 10 * 60 * 1000 = 600000 ms. A call eleven minutes after the previous one closes the old
		// connection and opens a new one, even if the old one still works.
		if (System.currentTimeMillis() - lastConnectTime > 10 * 60 * 1000) {
			if (con != null) {
				try {
					con.close();
				} catch (Exception e) {
				}
				con = null;
			}
		}
		if (con == null) {
			connect_ok = false;
		} else if (con.isClosed()) {
			connect_ok = false;
		}
		if (!connect_ok) {
			// Up to 50 attempts with a 100 ms pause after each, so about five seconds at most. An
			// exception from getNewConnection ends the attempts and propagates.
			while (!connect_ok && i < 50) {
				con = getNewConnection();
				if (con != null && !con.isClosed()) {

					connect_ok = true;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {
				}
				i++;
			}
		}
		// Updated on every call, so the idle timer measures from the last use, not from the last
		// reconnect.
		lastConnectTime = System.currentTimeMillis();
		return con;

	}

	/**
	 * Runs one DDL or DML string on the shared connection. It is used for the ID and sequence
	 * setup below, where statements are built by concatenation.
	 */
	public void doStatement(String sqlStatement) throws Exception {
		PreparedStatement stmnt = null;
		int rowsAffected = 0;
		try {
			stmnt = getConnection().prepareStatement(sqlStatement);
			rowsAffected = stmnt.executeUpdate();
		} catch (SQLException se) {
			// SQL errors with vendor code 1062 are ignored silently. Any other SQL error is logged
			// with the statement and rethrown, which initSequenceOracle relies on when it checks
			// codes.
			if (se.getErrorCode() == 1062) {
			} else {
				Debug.pe("Statement: " + sqlStatement);
				throw se;
			}

		} catch (Exception sex) {
			// Non-SQL exceptions, such as a failure inside getConnection, are only printed, so the
			// caller sees success.
			sex.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}

	}


	/**
	 * Turning auto-commit on first commits any pending work when it was off. Any failure,
	 * including a null con, closes the connection and opens a replacement. The replacement starts
	 * with the driver's default auto-commit, not with the requested flag.
	 */
	public void setAutoCommit(boolean flag) throws Exception {

		try {
			if (flag) {
				if (!con.getAutoCommit())
					try {
						con.commit();
					} catch (Exception e) {
					}
			}
			con.setAutoCommit(flag);
		} catch (Exception ex) {
			try {
				con.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			con = getNewConnection();
		}
	}

	/**
	 * Waits up to 10 × 200 ms for another thread to set con. If con is still null after that, this
	 * method opens the connection itself. Only DBException from that open is caught.
	 */
	public boolean getAutoCommit() throws Exception {
		boolean ret = false;
		int x = 0;
		while (con == null && x++ < 10) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {

			}
		}
		if (con == null) {
			try {
				con = getNewConnection();
			} catch (DBException e) {
				e.printStackTrace();
			}
		}
		ret = con.getAutoCommit();
		return ret;
	}

	/**
	 * Set while a thread is inside the guarded part of getPoolConnection.
	 */
	boolean poolActive = false;
	/**
	 * MAX_CONNECTION is static, while freeCount, like connectionList, belongs to each instance
	 * and is counted atomically by the threads that take and free connections.
	 */
	public static int MAX_CONNECTION = 10;
	/**
	 * getPoolConnection resets this to MAX_CONNECTION whenever it builds the pool. The wait loop
	 * reads this count, but the search for an entry goes by each entry's own status.
	 */
	public final AtomicInteger freeCount = new AtomicInteger(MAX_CONNECTION);
	/**
	 * One permit, so building the pool and searching for a free entry happen one thread at a time.
	 * The wait on freeCount runs before this guard.
	 */
	Semaphore semaphorePool = new Semaphore(1);

	/**
	 * Hands out the first entry whose status is FREE, after reloading it if hasToReload asks for
	 * that. The entry is marked USED with the current time and freeCount is lowered. Returns null
	 * when no entry is free or when an exception hits the guarded part. It throws STORE_TIMEOUT
	 * only when the permit is not granted within ten minutes. Every non-null result goes back
	 * through freeConnection.
	 */
	public DBConnection getPoolConnection() throws Exception {
		Connection myCon = null;
		DBConnection dbConnection = null;

		int x = 0;
		// Waits up to 100 seconds, polling once a second, while this factory's free counter shows no
		// free pool connection. After that it goes on regardless and may find nothing free.
		while (x++ < 100 && freeCount.get() <= 0) {
			Debug.println("FreeCount[" + x + "]: " + freeCount);
			Thread.sleep(1000);
		}
		if (semaphorePool.tryAcquire(10, TimeUnit.MINUTES)) {
			int countP = 0;
			try {
				poolActive = true;
				// The loop runs from 0 to MAX_CONNECTION inclusive, so with MAX_CONNECTION 10 it
				// makes 11 attempts. Failed opens are printed and skipped, and freeCount is set to
				// 10 however many entries were created.
				if (connectionList.size() == 0) {
					for (int i = 0; i <= MAX_CONNECTION; i++) {
						try {
							myCon = getNewConnection();
							connectionList.add(new DBConnection(this, myCon));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					freeCount.set(MAX_CONNECTION);
				}
				// Status is read and set under semaphorePool, so two callers here cannot take the
				// same entry. freeConnection sets FREE without the permit.
				for (DBConnection dbcon : connectionList) {
					if (dbcon.getStatus() == DBConnection.FREE) {
						if (dbcon.hasToReload()) {
							dbcon.reloadConnection();
						}
						dbcon.setStatus(DBConnection.USED);
						dbcon.setLastUse(System.currentTimeMillis());
						dbConnection = dbcon;
						freeCount.decrementAndGet();
						return dbConnection;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This finally also runs after the return inside the loop, so the permit is
				// released on every path that acquired it.
				semaphorePool.release();
				poolActive = false;
			}
		} else {
			throw new DBException("Timeout 10min", DBException.STORE_TIMEOUT);
		}
		return dbConnection;
	}

	/**
	 * Closes every pool connection, ignoring individual failures, and empties the list so the next
	 * getPoolConnection rebuilds it. It also closes the shared connection but leaves con set;
	 * getConnection then finds it closed and reopens it. freeCount is left as it is.
	 */
	public synchronized void closeAllConnections() {
		try {
			for (DBConnection dbcon : connectionList) {
				try {
					dbcon.getConnection().close();
				} catch (Exception e) {

				}
			}
			connectionList.clear();
			if (con != null)
				con.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the matching pool entry FREE, reports its hold time and raises freeCount by one. An
	 * argument that matches no entry changes nothing, and the loop stops at the first match.
	 */
	public void freeConnection(DBConnection con) {
		for (DBConnection dbc : connectionList) {
			if (dbc.equals(con)) {
				dbc.setStatus(DBConnection.FREE);
				if (dbWatch != null) {
					// Hold time is now minus the hand-out time set by getPoolConnection. For
					// example, an entry taken at t and freed at t+250 ms is reported as 250 ms
					// under the remark its user set.
					dbWatch.add(con.getRemark(), System.currentTimeMillis() - con.getLastUse());
				}
				freeCount.incrementAndGet();
				break;
			}
		}
	}

	/**
	 * Logs one line per pool entry: its status text, the milliseconds since it was last handed
	 * out, and the remark of its last user.
	 */
	public void printCon() {
		String s = "";
		for (DBConnection d : connectionList)
			s += d.getStatusText() + " " + (System.currentTimeMillis() - d.getLastUse()) + "; " + d.getRemark() + "\r\n";
		Debug.println(s);
	}

	/**
	 * Reads the database clock through a pool connection and returns it as epoch milliseconds, or
	 * 0 when no row comes back. The query is written for a database that has a DUAL table.
	 */
	private long getServerTime() throws Exception {
		long tRet = 0;
		Statement stmnt = null;
		ResultSet rs = null;
		Connection con = null;
		DBConnection dbConnection = null;

		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("getServerTime");
			con = dbConnection.getConnection();
			stmnt = con.createStatement();
			rs = stmnt.executeQuery("SELECT SYSDATE FROM DUAL");

			if (rs.next()) {
				Timestamp time = rs.getTimestamp(1);
				tRet = time.getTime();
			}
			rs.close();

		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				freeConnection(dbConnection);
				stmnt = null;

			}
		}

		stmnt = null;
		rs = null;

		return tRet;
	}

	/**
	 * Rolls back the shared connection only when auto-commit is off, then switches auto-commit
	 * back on. A failed rollback is logged and does not stop the switch. The pending list is
	 * cleared afterwards.
	 */
	private void rollback(DBObjectList transactionSet) throws Exception {
		if (con != null && con.getAutoCommit() == false) {
			try {
				con.rollback();
			} catch (Exception ex) {
				Debug.p("error rollback " + ex.getMessage());
			}
			try {
				setAutoCommit(true);
			} catch (DBException e) {

				e.printStackTrace();
			}
		}

		transactionSet.clear();
	}

	/**
	 * Calls commit on each object in list order. Objects that throw DBActionStateException are
	 * printed and skipped. Then, if auto-commit is off, the shared connection is committed and
	 * auto-commit turned on; errors from that commit are swallowed.
	 */
	private void doCommit(DBObjectList transactionSet) throws Exception {
		Iterator transIter = transactionSet.iterator();
		DBObject obj = null;

		while (transIter.hasNext()) {
			obj = (DBObject) transIter.next();
			try {
				obj.commit();
			} catch (DBActionStateException actionEx) {
				actionEx.printStackTrace();
			}
		}
		// getAutoCommit and getConnection both work on the shared connection, so this commit
		// covers what the objects wrote through it.
		if (!getAutoCommit()) {
			try {
				try {
					getConnection().commit();
				} catch (Exception e) {
				}
				setAutoCommit(true);
			} catch (Exception e) {
				Debug.println("this.getAutoCommit():" + getAutoCommit());
				e.printStackTrace();
			}
		}
		transactionSet.clear();
	}

	/**
	 * Logs at most the first 11 entries of the list kept by the last synStore call. The return
	 * fires when the counter was already 11 before incrementing.
	 */
	public void printSyncList() {
		int i = 0;
		if (syncList != null) {
			for (DBObject o : syncList) {
				if (i++ > 10) {
					return;
				}
				Debug.println("SyncStore: " + o.getName() + " " + o.getObjectType());
			}
		}
	}

	/**
	 * Holds the objects of the current or most recent synStore call. It stays set after the call
	 * ends, so printSyncList can still show it.
	 */
	DBObjectList<DBObject> syncList = null;
	/**
	 * Serializes synStore calls. Its ten-minute wait is what turns a long-running store into
	 * STORE_TIMEOUT for the next caller.
	 */
	Semaphore semaphoreSynStore = new Semaphore(1);

	/**
	 * Stores a list of objects in one transaction on the shared connection: auto-commit off,
	 * realStore on each object, then doCommit. Any exception triggers a rollback and is rethrown.
	 * The finally turns auto-commit back on if it is still off and releases the permit.
	 */
	public void synStore(ArrayList<DBObject> oList) throws Exception {
		if (semaphoreSynStore.tryAcquire(10, TimeUnit.MINUTES)) {
			synStoreActive = true;
			// The list is wrapped in a new DBObjectList each call, replacing whatever the previous
			// call left behind.
			syncList = new DBObjectList<DBObject>(oList);
			try {
				setAutoCommit(false);
				for (DBObject o : syncList) {
					o.realStore();
				}
				doCommit(syncList);
			} catch (Exception ex) {
				try {
					rollback(syncList);
				} catch (Exception se) {
					se.printStackTrace();
				}
				synStoreActive = false;
				// The flag is cleared before the rethrow, and the finally clears it again.
				throw ex;
			} finally {
				try {
					if (!getAutoCommit()) {
						try {
							setAutoCommit(true);
						} catch (Exception e) {
							Debug.println("this.getAutoCommit():" + getAutoCommit());
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				semaphoreSynStore.release();
				synStoreActive = false;
			}
		} else {
			throw new DBException("Timeout 10min", DBException.STORE_TIMEOUT);
		}
	}

	/**
	 * Serializes synStoreDelete calls separately from synStore.
	 */
	Semaphore semaphoreStoreDelete = new Semaphore(1);

	/**
	 * Stores the given object, marks each of its sub-objects for deletion, and commits them all in
	 * one transaction on the shared connection. realStore is called only on the main object; the
	 * sub-objects reach doCommit with action ACTION_DELETE. A SQLException is rolled back and not
	 * rethrown. A DBException is rolled back and rethrown. Other exceptions pass through without a
	 * rollback.
	 */
	public void synStoreDelete(DBObject dbObject) throws Exception {
		if (semaphoreStoreDelete.tryAcquire(10, TimeUnit.MINUTES)) {
			DBObjectList<DBObject> transactionSet = new DBObjectList<DBObject>();
			try {
				synStoreActive = true;
				setAutoCommit(false);
				transactionSet.addExpress(dbObject);
				dbObject.realStore();
				// The main object is added before its sub-objects, so doCommit handles it first.
				for (DBObject o : dbObject.allSubObjects()) {
					o.setStoreAction(DBObject.ACTION_DELETE);
					transactionSet.addExpress(o);
				}
				doCommit(transactionSet);
			} catch (SQLException sqlEx) {
				try {
					sqlEx.printStackTrace();
					rollback(transactionSet);
				} catch (SQLException se) {
					se.printStackTrace();
				}
			} catch (DBException dbEx) {
				try {
					dbEx.printStackTrace();
					rollback(transactionSet);
				} catch (SQLException se) {
					se.printStackTrace();
				}
				throw dbEx;
			} finally {
				// Runs on every path, success or failure, after the commit or rollback.
				dbObject.delSubList();
				try {
					if (!getAutoCommit()) {
						try {
							setAutoCommit(true);
						} catch (Exception e) {
							Debug.println("this.getAutoCommit():" + getAutoCommit());
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				synStoreActive = false;
				semaphoreStoreDelete.release();
			}
		} else {
			throw new DBException("Timeout 10min", DBException.STORE_TIMEOUT);
		}
	}

	/**
	 * Shifts the timestamp back one hour, formats it as local wall-clock text and parses that text
	 * as GMT, returning whole seconds; null gives 0. The shift is written into the caller's
	 * Timestamp object. For example, in a fixed GMT+01:00 default zone, 3600000 ms becomes 0,
	 * formats as 01:00:00 local, and parses back as 01:00 GMT, so the result is 3600.
	 */
	public static int getTimeInt(Timestamp time) {
		if (time != null) {
			// 3600 * 1000 ms is one hour.
			time.setTime(time.getTime() - 3600 * 1000);
			TimeZone z = TimeZone.getDefault();
			Calendar c = Calendar.getInstance(z, Locale.GERMANY);
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.000000000");
			sd.setCalendar(c);
			String temp = sd.format(time);
			// The default time zone is switched for the whole JVM during the parse and restored
			// right after.
			TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
			Timestamp d = Timestamp.valueOf(temp);
			TimeZone.setDefault(z);
			return (int) (d.getTime() / 1000);
		} else
			return 0;
	}

	/**
	 * Inserts one row on the shared connection and returns pObj.getid(), so the object's ID must
	 * be set before the call; no generated key is read back. Nulls are bound as INTEGER nulls,
	 * dates go through setTime, byte arrays become Blobs created on the same connection, and
	 * everything else goes to setObject.
	 */
	public long executeInsert(DBObject pObj, String sqlStatement, Object[] paramArray) throws Exception {
		// Mirroring runs before the local insert. An exception from the client factory aborts the
		// local insert as well.
		if (clientFactory != null && !clientFactory.equals(this)) {
			clientFactory.executeInsert(pObj, sqlStatement, paramArray);
		}
		if (dbType == MSSQL) {
			// For SQL Server the statement text first passes through getUpper together with the
			// cached schema field.
			sqlStatement = getUpper(sqlStatement, schema);
		}
		PreparedStatement stmnt = null;
		int rowsAffected = 0;

		long ret = 0;
		boolean hasByteArray = false;
		byte[] byteData = null;
		Connection con;
		try {
			con = getConnection();
			stmnt = con.prepareStatement(sqlStatement);

			for (int i = 0; i < paramArray.length; i++) {
				Object obj = paramArray[i];
				// Every null is bound with type INTEGER, whatever the column type is.
				if (obj == null) {
					stmnt.setNull(i + 1, Types.INTEGER);
				} else if (obj instanceof Date) {
					setTime(dbType, stmnt, i + 1, obj);
				} else if (obj instanceof byte[]) {
					byteData = (byte[]) obj;
					hasByteArray = true;
					// The Blob comes from the same connection that runs the statement.
					Blob blob = con.createBlob();
					blob.setBytes(1, byteData);
					stmnt.setBlob(i + 1, blob);
				} else {
					stmnt.setObject(i + 1, obj);
				}
			}
			rowsAffected = stmnt.executeUpdate();
			// The returned ID comes from the object itself, not from the database.
			ret = pObj.getid();
		} catch (SQLIntegrityConstraintViolationException sq) {
			throw new DBException("unique dataset", DBException.UNIQUE);
		} catch (SQLException e) {
			// Also maps to UNIQUE when the vendor code equals DBException.UNIQUE, the message
			// contains "Duplicate entry" anywhere, or it contains "unique index" after the first
			// character.
			if (e.getErrorCode() == DBException.UNIQUE || e.getMessage().indexOf("Duplicate entry") >= 0 || e.getMessage().indexOf("unique index") > 0) {

				// For DataSet objects the message is kept short. For other objects it carries the
				// driver text and the SQL.
				if (pObj instanceof DataSet) {
					e.printStackTrace();
					printObjects(paramArray);
					throw new DBException("unique dataset", DBException.UNIQUE);
				} else {
					e.printStackTrace();
					printObjects(paramArray);
					throw new DBException(e.getMessage() + "\n" + sqlStatement, DBException.UNIQUE);
				}
			} else {
				printObjects(paramArray);
				e.printStackTrace();
				throw new DBException(e.getMessage() + "\n" + sqlStatement, DBException.UNKNOWN);
			}
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}

		return ret;
	}

	/**
	 * Binds like executeInsert, except that byte arrays use setBytes, and returns the update
	 * count. After the statement it writes the last byte array again through updateBlob for pObj.
	 * SQLExceptions from that second write are printed, not thrown. There is no client-factory
	 * mirroring here.
	 */
	public int executeUpdateBlob(DBObject pObj, String sqlStatement, Object[] paramArray) throws Exception {
		if (dbType == MSSQL) {
			sqlStatement = getUpper(sqlStatement, schema);
		}
		PreparedStatement stmnt = null;
		int rowsAffected = 0;

		boolean hasByteArray = false;
		byte[] byteData = null;
		try {
			Connection con = getConnection();
			stmnt = con.prepareStatement(sqlStatement);

			for (int i = 0; i < paramArray.length; i++) {
				Object obj = paramArray[i];
				if (obj == null) {
					stmnt.setNull(i + 1, Types.INTEGER);
				} else if (obj instanceof Date) {
					setTime(dbType, stmnt, i + 1, obj);
				} else if (obj instanceof byte[]) {
					byteData = (byte[]) obj;
					hasByteArray = true;
					stmnt.setBytes(i + 1, byteData);
				} else {
					stmnt.setObject(i + 1, obj);
				}
			}
			rowsAffected = stmnt.executeUpdate();
		} catch (SQLException se) {
			Debug.println("Statement: " + sqlStatement);
			throw new DBException(sqlStatement, se);
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}
		// byteData holds the last byte array in the parameter list, so only that one is rewritten.
		if (hasByteArray) {
			try {
				updateBlob(pObj, byteData);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return rowsAffected;
	}

	/**
	 * Uses the same binding rules as executeInsert, is mirrored to clientFactory first, and
	 * returns the driver's update count. Any SQLException is wrapped in a DBException carrying the
	 * SQL text.
	 */
	public int executeUpdate(String sqlStatement, Object[] paramArray) throws Exception {
		if (clientFactory != null && !clientFactory.equals(this)) {
			clientFactory.executeUpdate(sqlStatement, paramArray);
		}
		if (dbType == MSSQL) {
			sqlStatement = getUpper(sqlStatement, schema);
		}
		PreparedStatement stmnt = null;
		int rowsAffected = 0;
		byte[] byteData = null;

		try {
			Connection con = getConnection();
			stmnt = con.prepareStatement(sqlStatement);
			for (int i = 0; i < paramArray.length; i++) {
				Object obj = paramArray[i];
				if (obj == null) {
					stmnt.setNull(i + 1, Types.INTEGER);
				} else if (obj instanceof Date) {
					setTime(dbType, stmnt, i + 1, obj);

				} else if (obj instanceof byte[]) {
					byteData = (byte[]) obj;
					Blob blob = con.createBlob();
					blob.setBytes(1, byteData);
					stmnt.setBlob(i + 1, blob);
				} else {
					stmnt.setObject(i + 1, obj);
				}

			}
			rowsAffected = stmnt.executeUpdate();
		} catch (SQLException se) {
			Debug.println("Statement: " + sqlStatement + " dbType: " + dbType);
			// The original SQLException travels inside the DBException, together with the
			// statement text.
			throw new DBException(sqlStatement, se);

		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}
		return rowsAffected;
	}

	/**
	 * Runs a query on a pool connection and turns each row into an object from dbObject.getNew(),
	 * filled by init. Objects that are DBRightObject are kept only when they can be read or their
	 * name can be read. After a SQLException the loop ends when the connection still answers
	 * isValid. Otherwise the query runs again on a new hand-out, with no cap on rounds and without
	 * clearing the list.
	 */
	public DBObjectList<DBObject> getSelect(DBObject dbObject, String pStmnt, Object[] paramArray) throws Exception {
		PreparedStatement stmnt = null;
		DBObjectList<DBObject> list = new DBObjectList<DBObject>();
		Connection connect = null;
		// Runs once per call, before the first attempt; retries do not repeat it.
		DBGroup.clearMap();
		boolean ok = false;
		DBConnection dbConnection = null;
		do {
			try {
				dbConnection = getPoolConnection();
				dbConnection.setRemark(pStmnt);
				connect = dbConnection.getConnection();
				stmnt = connect.prepareStatement(pStmnt);

				for (int i = 0; i < paramArray.length; i++) {
					Object obj = paramArray[i];
					if (obj == null) {
						stmnt.setNull(i + 1, Types.INTEGER);
					} else if (obj instanceof java.util.Date) {
						setTime(dbType, stmnt, i + 1, obj);
					} else
						stmnt.setObject(i + 1, obj);
				}

				// The ResultSet is closed together with its statement in the finally.
				ResultSet rs = stmnt.executeQuery();

				while (rs.next()) {
					DBObject set = dbObject.getNew();
					set.init(rs);
					// initRight must run before canRead and canReadName are checked.
					if (set instanceof DBRightObject) {
						DBRightObject r = (DBRightObject) set;
						r.initRight();
						if (r.canRead() || r.canReadName())
							list.add(set);
					} else
						list.add(set);
				}
				ok = true;
			} catch (SQLException se) {
				Debug.println("stmnt: " + pStmnt);

				printObjects(paramArray);
				se.printStackTrace();
				try {
					// If isValid throws, ok stays false and the query is tried again.
					ok = isValid(connect);
				} catch (Exception e) {
				}
			} finally {
				if (stmnt != null) {
					try {
						stmnt.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					stmnt = null;
				}
				// Each round returns its pool entry before the next round takes one.
				freeConnection(dbConnection);
			}

		} while (ok == false);
		return list;
	}

	/**
	 * Like getSelect, but objects come from dbObject.getInstance(c). Rights are initialised but
	 * not used to filter, so every row is returned.
	 */
	public <T extends DBObject> DBObjectList<T> getSelectAll(Class<T> c, DBObject dbObject, String pStmnt, Object[] paramArray) throws Exception {
		DBGroup.clearMap();
		PreparedStatement stmnt = null;
		DBObjectList<T> list = new DBObjectList<T>();
		Connection connect = null;
		DBConnection dbConnection = null;
		boolean ok = false;
		do {
			try {
				dbConnection = getPoolConnection();
				dbConnection.setRemark(pStmnt);
				connect = dbConnection.getConnection();
				stmnt = connect.prepareStatement(pStmnt);
				for (int i = 0; i < paramArray.length; i++) {
					Object obj = paramArray[i];
					if (obj == null) {
						stmnt.setNull(i + 1, Types.INTEGER);
					} else if (obj instanceof java.util.Date) {
						setTime(dbType, stmnt, i + 1, obj);
					} else
						stmnt.setObject(i + 1, obj);
				}
				ResultSet rs = stmnt.executeQuery();
				while (rs.next()) {
					T set = dbObject.getInstance(c);
					set.init(rs);
					if (set instanceof DBRightObject) {
						DBRightObject r = (DBRightObject) set;
						r.initRight();
					}
					list.add(set);
				}
				ok = true;

			} catch (SQLException se) {
				Debug.println("stmnt: " + pStmnt);
				printObjects(paramArray);
				se.printStackTrace();
				try {
					ok = isValid(connect);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} finally {

				if (stmnt != null) {
					try {
						stmnt.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					stmnt = null;
				}
				freeConnection(dbConnection);

			}

		} while (ok == false);
		return list;
	}

	/**
	 * Fills an object's data column by reading it again by ID through a pool connection. It runs
	 * once with no retry. When no row matches, the object is left unchanged.
	 */
	public void reloadData(DBObject dbObject) throws Exception {
		PreparedStatement stmnt = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		// The table name and its ID column come from getMainTable. For a main table named Device
		// the SQL reads: select data from Device where DeviceID=?
		String pStmnt = "select data from " + dbObject.getMainTable() + " where " + dbObject.getMainTable() + "ID=?";

		boolean ok = false;

		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("reloadData " + dbObject.getName());
			connect = dbConnection.getConnection();
			stmnt = connect.prepareStatement(pStmnt);
			stmnt.setLong(1, dbObject.getid());
			ResultSet rs = stmnt.executeQuery();
			if (rs.next()) {
				dbObject.fillData(rs);
			}
			ok = true;
		} catch (SQLException se) {
			Debug.println("stmnt: " + pStmnt);
			se.printStackTrace();
			try {
				ok = isValid(connect);
			} catch (Exception ex) {
				return;
			}
		} finally {

			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
			freeConnection(dbConnection);
		}
	}

	/**
	 * Each row becomes an instance of c from dbObject.getInstance and is filled by init. A
	 * DBRightObject is kept only when it grants read or read-name rights.
	 */
	public <T extends DBObject> DBObjectList<T> getSelect(Class<T> c, DBObject dbObject, String pStmnt, Object[] paramArray) throws Exception {
		PreparedStatement stmnt = null;
		DBObjectList<T> list = new DBObjectList<T>();
		Connection connect = null;
		DBConnection dbConnection = null;
		boolean ok = false;
		// ok is cleared each round. A SQL error on a connection that still answers sets ok and
		// ends the loop with the rows read so far. A dead connection is reloaded and followed by a
		// 2 s pause, and the query is repeated.
		do {
			ok = false;
			try {
				dbConnection = getPoolConnection();
				dbConnection.setRemark(pStmnt);
				connect = dbConnection.getConnection();
				stmnt = connect.prepareStatement(pStmnt);
				for (int i = 0; i < paramArray.length; i++) {
					Object obj = paramArray[i];
					if (obj == null) {
						stmnt.setNull(i + 1, Types.INTEGER);
					} else if (obj instanceof java.util.Date) {
						setTime(dbType, stmnt, i + 1, obj);
					} else
						stmnt.setObject(i + 1, obj);
				}
				ResultSet rs = stmnt.executeQuery();

				while (rs.next()) {

					T set = dbObject.getInstance(c);
					set.init(rs);
					if (set instanceof DBRightObject) {
						DBRightObject r = (DBRightObject) set;
						r.initRight();
						if (r.canRead() || r.canReadName())
							list.add(set);
					} else
						list.add(set);
				}
				ok = true;

			} catch (SQLException se) {
				Debug.println("stmnt: " + pStmnt);
				printObjects(paramArray);
				se.printStackTrace();
				try {
					ok = isValid(connect);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} finally {

				if (stmnt != null) {
					try {
						stmnt.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					stmnt = null;
				}
				// Reload only when the statement failed and the connection no longer answers. A
				// failed query on a live connection is not retried.
				if (!ok && !isValid(connect)) {
					dbConnection.reloadConnection();
					Thread.sleep(2000);
				}

				freeConnection(dbConnection);

			}

		} while (ok == false);

		return list;
	}

	/**
	 * Reads at most maxCount rows. The counter is tested after rs.next(), so maxCount 2 reads two
	 * rows and advances the cursor to a third before stopping. Rows dropped by the rights filter
	 * still count, so fewer than maxCount objects may come back.
	 */
	public <T extends DBObject> DBObjectList<T> getSelect(Class<T> c, DBObject dbObject, String pStmnt, Object[] paramArray, int maxCount) throws Exception {
		PreparedStatement stmnt = null;
		DBObjectList<T> list = new DBObjectList<T>();
		Connection connect = null;
		DBConnection dbConnection = null;
		boolean ok = false;
		do {
			try {
				dbConnection = getPoolConnection();
				dbConnection.setRemark(pStmnt);
				connect = dbConnection.getConnection();
				stmnt = connect.prepareStatement(pStmnt);
				for (int i = 0; i < paramArray.length; i++) {
					Object obj = paramArray[i];
					if (obj == null) {
						stmnt.setNull(i + 1, Types.INTEGER);
					} else if (obj instanceof java.util.Date) {
						setTime(dbType, stmnt, i + 1, obj);
					} else
						stmnt.setObject(i + 1, obj);
				}
				ResultSet rs = stmnt.executeQuery();
				int count = 0;
				while (rs.next() && count++ < maxCount) {
					T set = dbObject.getInstance(c);
					set.init(rs);
					if (set instanceof DBRightObject) {
						DBRightObject r = (DBRightObject) set;
						r.initRight();
						if (r.canRead() || r.canReadName())
							list.add(set);
					} else
						list.add(set);
				}
				ok = true;

			} catch (SQLException se) {
				Debug.println("stmnt: " + pStmnt);
				printObjects(paramArray);
				se.printStackTrace();
				try {
					ok = isValid(connect);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} finally {

				if (stmnt != null) {
					try {
						stmnt.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					stmnt = null;
				}
				freeConnection(dbConnection);
			}
		} while (ok == false);
		return list;
	}

	/**
	 * Collects the first column of every row as an int; a SQL NULL comes back as 0 from getInt. It
	 * retries under the same isValid rule as getSelect.
	 */
	public ArrayList<Integer> getIntegerSelect(String pStmnt, Object[] paramArray) throws Exception {
		PreparedStatement stmnt = null;
		ArrayList<Integer> list = new ArrayList<Integer>();
		Connection connect = null;
		DBConnection dbConnection = null;
		boolean ok = false;
		do {
			try {
				dbConnection = getPoolConnection();
				dbConnection.setRemark("getIntegerSelect: " + pStmnt);
				connect = dbConnection.getConnection();
				stmnt = connect.prepareStatement(pStmnt);
				for (int i = 0; i < paramArray.length; i++) {
					Object obj = paramArray[i];
					if (obj == null) {
						stmnt.setNull(i + 1, Types.INTEGER);
					} else if (obj instanceof java.util.Date) {
						setTime(dbType, stmnt, i + 1, obj);
					} else
						stmnt.setObject(i + 1, obj);
				}
				ResultSet rs = stmnt.executeQuery();
				while (rs.next()) {
					list.add(new Integer(rs.getInt(1)));
				}
				ok = true;

			} catch (SQLException se) {
				Debug.println("stmnt: " + pStmnt);
				printObjects(paramArray);
				se.printStackTrace();
				try {
					ok = isValid(connect);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} finally {
				if (stmnt != null) {
					try {
						stmnt.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					stmnt = null;
				}
				freeConnection(dbConnection);
			}

		} while (ok == false);
		return list;
	}

	/**
	 * Returns the first column of the first row, converted by DBTool.getDATE, or 0 when the result
	 * is empty.
	 */
	public long getSelectTime(String pStmnt, Object[] paramArray) throws Exception {
		PreparedStatement stmnt = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		long ret = 0;
		boolean ok = false;
		do {
			try {
				dbConnection = getPoolConnection();
				dbConnection.setRemark("getSelectTime: " + pStmnt);
				connect = dbConnection.getConnection();
				stmnt = connect.prepareStatement(pStmnt);
				for (int i = 0; i < paramArray.length; i++) {
					Object obj = paramArray[i];
					if (obj == null) {
						stmnt.setNull(i + 1, Types.INTEGER);
					} else if (obj instanceof java.util.Date) {
						setTime(dbType, stmnt, i + 1, obj);
					} else
						stmnt.setObject(i + 1, obj);
				}
				ResultSet rs = stmnt.executeQuery();
				if (rs.next()) {
					ret = getDBTool().getDATE(rs, 1);
				}
				ok = true;

			} catch (SQLException se) {
				Debug.println("stmnt: " + pStmnt);
				se.printStackTrace();
				try {
					ok = isValid(connect);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} finally {
				if (stmnt != null) {
					try {
						stmnt.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					stmnt = null;
				}
				freeConnection(dbConnection);
			}

		} while (ok == false);
		return ret;
	}

	/**
	 * Draws the next key for a table from the dialect's key source: the getdbkey function on
	 * MySQL, the SEQTABLEID procedure with step 10 on SQL Server, and a sequence on Oracle. The
	 * method is synchronized, so key draws through it run one at a time per factory.
	 */
	public synchronized long getSelectID(String pTable) throws Exception {
		if (dbType == MYSQL) {
			return getSelectMySQLID(pTable);
		} else if (dbType == MSSQL) {
			return getSelectMSSQLID(pTable, 10);
		} else {
			return getSelectOracleID(pTable);
		}
	}

	/**
	 * Reads nextVal from the sequence named web.seq plus the table name, which matches the
	 * sequences created by initSequenceOracle.
	 */
	public synchronized long getSelectOracleID(String pTable) throws Exception {
		PreparedStatement stmnt = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		long ret = 0;
		boolean ok = false;
		do {
			try {
				dbConnection = getPoolConnection();
				dbConnection.setRemark("getSelectOracleID");
				connect = dbConnection.getConnection();
				stmnt = connect.prepareStatement("SELECT web.seq" + pTable + ".nextVal " + "FROM  dual");
				ResultSet rs = stmnt.executeQuery();
				if (rs.next()) {
					ret = rs.getLong(1);
				}
				ok = true;

			} catch (SQLException se) {
				Debug.println("Key stmnt: " + pTable);
				se.printStackTrace();
				try {
					// The pool entry is reloaded first, and then the old Connection object is
					// tested. The loop repeats while that test fails.
					dbConnection.reloadConnection();
					ok = isValid(connect);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} finally {
				if (stmnt != null) {
					try {
						stmnt.close();

					} catch (Exception ex) {
						ex.printStackTrace();
					}
					stmnt = null;
				}
				freeConnection(dbConnection);
			}

		} while (ok == false);

		return ret;
	}

	/**
	 * Follows the same retry scheme as the Oracle variant, and both catch blocks act the same.
	 */
	public synchronized long getSelectMySQLID(String pTable) throws Exception {
		PreparedStatement stmnt = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		long ret = 0;
		boolean ok = false;
		do {
			try {
				dbConnection = getPoolConnection();
				dbConnection.setRemark("getSelectMySQLID");
				connect = dbConnection.getConnection();

				// The table name is spliced into the call as a quoted literal.
				stmnt = connect.prepareStatement("SELECT getdbkey('" + pTable + "')");

				ResultSet rs = stmnt.executeQuery();
				if (rs.next()) {
					ret = rs.getLong(1);
				}
				ok = true;
			} catch (CommunicationsException ec) {
				Debug.println("Key stmnt: " + pTable);
				ec.printStackTrace();
				try {
					dbConnection.reloadConnection();
					ok = isValid(connect);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} catch (SQLException se) {
				Debug.println("Key stmnt: " + pTable);
				se.printStackTrace();
				try {
					dbConnection.reloadConnection();
					ok = isValid(connect);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} finally {
				if (stmnt != null) {
					try {
						stmnt.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					stmnt = null;
				}
				freeConnection(dbConnection);
			}
		} while (ok == false);
		return ret;
	}

	/**
	 * Maps each row to a TimeValue from five columns in fixed order: date, double, int, double,
	 * int. The query must select them in that order. It runs once, and a SQLException is logged
	 * and returns the rows read so far.
	 */
	public ArrayList<TimeValue> getTVSelect(String pStmnt, Object[] paramArray) throws Exception {
		PreparedStatement stmnt = null;
		ArrayList<TimeValue> list = new ArrayList<TimeValue>();
		Connection connect = null;
		DBConnection dbConnection = null;
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("getTVSelect: " + pStmnt);
			connect = dbConnection.getConnection();
			stmnt = connect.prepareStatement(pStmnt);
			for (int i = 0; i < paramArray.length; i++) {
				Object obj = paramArray[i];
				if (obj == null) {
					stmnt.setNull(i + 1, Types.INTEGER);
				} else if (obj instanceof java.util.Date) {
					setTime(dbType, stmnt, i + 1, obj);
				} else
					stmnt.setObject(i + 1, obj);
			}
			ResultSet rs = stmnt.executeQuery();
			TimeValue set = null;
			while (rs.next()) {
				// The first column is converted by DBTool.getDATE; the others are read by
				// position.
				set = new TimeValue(getDBTool().getDATE(rs, 1), rs.getDouble(2), rs.getInt(3), rs.getDouble(4), rs.getInt(5));
				list.add(set);
			}

		} catch (SQLException se) {
			Debug.println("stmnt: " + pStmnt);
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
			freeConnection(dbConnection);
		}
		return list;
	}

	/**
	 * Returns the first row as a TimeValue. It returns null when no row exists or after a logged
	 * SQLException.
	 */
	public TimeValue getTimeValue(DBObject source, String pStmnt, Object[] paramArray) throws Exception {
		PreparedStatement stmnt = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		TimeValue set = null;
		try {
			if (getDBType() == MYSQL) {
				// On MySQL, " LIMIT 1" is appended unless the text already contains that exact
				// spelling.
				if (pStmnt.indexOf("LIMIT 1") < 0)
					pStmnt += " LIMIT 1";
			}
			dbConnection = getPoolConnection();
			// The remark names device and channel only when debug output is on and the source is a
			// Channel.
			if (Debug.show() && source != null) {
				if (source instanceof Channel) {
					Channel c = (Channel) source;
					dbConnection.setRemark("getTimeValue Ch: " + c.getDevice().getName() + "/" + c.getName() + " St: " + pStmnt);

				} else {
					dbConnection.setRemark("getTimeValue: " + pStmnt);
				}
			} else {
				dbConnection.setRemark("getTimeValue: " + pStmnt);
			}
			connect = dbConnection.getConnection();
			stmnt = connect.prepareStatement(pStmnt);
			for (int i = 0; i < paramArray.length; i++) {
				Object obj = paramArray[i];
				if (obj == null) {
					stmnt.setNull(i + 1, Types.INTEGER);
				} else if (obj instanceof java.util.Date) {
					setTime(dbType, stmnt, i + 1, obj);
				} else
					stmnt.setObject(i + 1, obj);
			}
			// Caps the result at one row for every dialect, including those that get no LIMIT
			// clause.
			stmnt.setMaxRows(1);
			ResultSet rs = stmnt.executeQuery();
			if (rs.next()) {
				set = new TimeValue(getDBTool().getDATE(rs, 1), rs.getDouble(2), rs.getInt(3), rs.getDouble(4), rs.getInt(5));
			}

		} catch (SQLException se) {
			Debug.println("stmnt: " + pStmnt);
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
			freeConnection(dbConnection);
		}
		return set;
	}

	/**
	 * Builds a readable copy of a statement for logging by calling Toolbox.replaceFirst once per
	 * parameter with "?" as the target. Strings are wrapped in single quotes, dates become quoted
	 * GMT text in yyyy.MM.dd HH:mm:ss form, and other values use toString.
	 */
	public String fillStmnt(String s, Object[] p) {
		String ret = s;
		Object o = null;
		for (int i = 0; i < p.length; i++) {
			o = p[i];
			if (o instanceof String) {
				ret = Toolbox.replaceFirst(ret, "?", "'" + (String) o + "'");
			} else if (o instanceof Date) {
				ret = Toolbox.replaceFirst(ret, "?", "'" + Toolbox.getGMTTimeString("yyyy.MM.dd HH:mm:ss", ((Date) o).getTime()) + "'");
			} else {
				ret = Toolbox.replaceFirst(ret, "?", o.toString());
			}
		}
		return ret;
	}

	/**
	 * Returns the first column of the first row as a double. It returns 0 when there is no row,
	 * when the value is SQL NULL, or after a logged SQLException.
	 */
	public double getSelectValue(String pStmnt, Object[] paramArray) throws Exception {
		PreparedStatement stmnt = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		double set = 0;
		try {

			dbConnection = getPoolConnection();
			dbConnection.setRemark("getSelectValue");
			connect = dbConnection.getConnection();
			stmnt = connect.prepareStatement(pStmnt);
			for (int i = 0; i < paramArray.length; i++) {
				Object obj = paramArray[i];
				if (obj == null) {
					stmnt.setNull(i + 1, Types.INTEGER);
				} else if (obj instanceof java.util.Date) {
					setTime(dbType, stmnt, i + 1, obj);
				} else
					stmnt.setObject(i + 1, obj);
			}
			ResultSet rs = stmnt.executeQuery();
			if (rs.next()) {
				set = rs.getDouble(1);

			}

		} catch (SQLException se) {
			Debug.println("stmnt: " + pStmnt);
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
			freeConnection(dbConnection);
		}
		return set;
	}

	/**
	 * Returns one object built from the first row, or null. Unlike the other selects it runs on
	 * the shared connection, not the pool. It retries under the isValid rule of getSelect, without
	 * any reload.
	 */
	public DBObject getSelectObject(DBObject dbObject, String pStmnt, Object[] paramArray) throws Exception {

		PreparedStatement stmnt = null;
		DBObject ret = null;
		Connection connect = null;
		boolean ok = false;
		do {
			try {
				// getConnection may reopen the shared connection on each round.
				connect = getConnection();

				stmnt = connect.prepareStatement(pStmnt);

				for (int i = 0; i < paramArray.length; i++) {
					Object obj = paramArray[i];
					if (obj == null) {
						stmnt.setNull(i + 1, Types.INTEGER);
					} else if (obj instanceof java.util.Date) {
						setTime(dbType, stmnt, i + 1, obj);
					} else
						stmnt.setObject(i + 1, obj);
				}
				ResultSet rs = stmnt.executeQuery();

				if (rs.next()) {
					ret = dbObject.getNew();
					ret.init(rs);
				}
				ok = true;
			} catch (SQLException se) {

				se.printStackTrace();

				try {
					ok = isValid(connect);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} finally {
				if (stmnt != null) {
					try {
						stmnt.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					stmnt = null;
				}
			}
		} while (ok == false);
		return ret;
	}

	/**
	 * Wraps the epoch milliseconds in a Date and uses the binding below.
	 */
	public static synchronized void setTime(int dbType, PreparedStatement stmnt, int pos, long time) throws SQLException {
		setTime(dbType, stmnt, pos, new Date(time));
	}

	/**
	 * Binds a date the way each dialect expects; obj must be a java.util.Date or a subclass of it.
	 * Oracle gets the value from DBTool.getDATEOracle through setObject, SQL Server gets a
	 * Timestamp, and the rest get text. The method is static synchronized, so every bind in the
	 * JVM shares the class lock.
	 */
	public static synchronized void setTime(int dbType, PreparedStatement stmnt, int pos, Object obj) throws SQLException {
		if (dbType == ORACLE) {
			obj = DBTool.getDATEOracle((Date) obj);
			stmnt.setObject(pos, obj);
		} else if (dbType == MSSQL) {
			// The fixed GMT+01:00 calendar makes the stored wall time independent of daylight
			// saving. For example, epoch 0 is written as 1970-01-01 01:00:00.
			stmnt.setTimestamp(pos, new java.sql.Timestamp(((Date) obj).getTime()), Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"), Locale.GERMANY));
		} else {
			// MySQL receives the time as text in yyyy.MM.dd HH:mm:ss form, produced by
			// Toolbox.getGMTTimeString.
			stmnt.setString(pos, Toolbox.getGMTTimeString("yyyy.MM.dd HH:mm:ss", ((Date) obj).getTime()));
		}
	}

	/**
	 * Re-reads one object by ID with a caller-supplied statement whose only parameter is that ID.
	 * When no row matches, the object is left unchanged. SQL errors are printed, not thrown.
	 */
	public void reload(DBObject dbObject, String sqlStatement, Long id) throws Exception {
		PreparedStatement stmnt = null;
		Connection connect = null;
		DBConnection dbConnection = null;

		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("reload " + dbObject.getName());
			connect = dbConnection.getConnection();
			stmnt = connect.prepareStatement(sqlStatement);

			stmnt.setLong(1, id);
			ResultSet rs = stmnt.executeQuery();
			if (rs.next()) {
				dbObject.init(rs);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
			freeConnection(dbConnection);
		}

	}

	/**
	 * Returns the first column of the first row as text. It returns null when no row exists, the
	 * value is NULL, or a SQLException was printed.
	 */
	public String getSelectString(String pStmnt, Object[] paramArray) throws Exception {
		PreparedStatement stmnt = null;
		String ret = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("getSelectString");
			connect = dbConnection.getConnection();
			
			stmnt = connect.prepareStatement(pStmnt);
			for (int i = 0; i < paramArray.length; i++) {
				Object obj = paramArray[i];
				if (obj == null) {
					stmnt.setNull(i + 1, Types.INTEGER);
				} else if (obj instanceof java.util.Date) {
					setTime(dbType, stmnt, i + 1, obj);
				} else
					stmnt.setObject(i + 1, obj);
			}
			ResultSet rs = stmnt.executeQuery();

			if (rs.next()) {
				ret = rs.getString(1);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
			freeConnection(dbConnection);
		}
		return ret;
	}

	/**
	 * Set while storeList is running.
	 */
	boolean storeListActive = false;
	/**
	 * Serializes storeList calls, with the usual ten-minute wait.
	 */
	Semaphore semaphoreStoreList = new Semaphore(1);

	/**
	 * Oracle uses its own batching path. Every other dialect, SQL Server included, uses the JDBC
	 * batch path.
	 */
	public void storeList(DBObjectList<DBObject> list) throws Exception {
		if (semaphoreStoreList.tryAcquire(10, TimeUnit.MINUTES)) {
			try {
				storeListActive = true;
				if (getDBType() == ORACLE) {
					storeListOracle(list);
				} else {
					storeListMySql(list);
				}
			} finally {
				storeListActive = false;
				semaphoreStoreList.release();
			}
		} else {
			throw new DBException("Timeout 10min", DBException.STORE_TIMEOUT);
		}
	}

	/**
	 * Prepares the insert statement once from the first object, so every object in the list must
	 * produce parameters for that same statement. Each object gets a fresh ID from createID before
	 * its parameters are read. The rows go into one JDBC batch sent at the end. If the first
	 * object has no insert statement, each object instead stores itself through store().
	 */
	public void storeListMySql(DBObjectList<DBObject> list) throws Exception {
		String stmnt = null;
		PreparedStatement stmntB = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		Object[] paramArray = null;

		try {
			if (list.size() > 0) {
				DBObject first = list.get(0);
				dbConnection = getPoolConnection();
				dbConnection.setRemark("storeListMySql");
				connect = dbConnection.getConnection();
				// Auto-commit is turned off so that the whole batch lands in the commit made in
				// the finally.
				connect.setAutoCommit(false);
				stmnt = first.getInsertStmnt();
				if (stmnt != null) {
					stmntB = connect.prepareStatement(stmnt);
					stmntB.setEscapeProcessing(true);
				}
				DBObject.timing();
				for (DBObject o : list) {
					if (stmnt != null) {
						DBObject.timing();
						o.createID();
						paramArray = o.getInsertPara();

						for (int i = 0; i < paramArray.length; i++) {
							Object obj = paramArray[i];
							if (obj == null) {
								stmntB.setNull(i + 1, Types.INTEGER);
							} else if (obj instanceof Date) {
								setTime(dbType, stmntB, i + 1, obj);
							} else
								stmntB.setObject(i + 1, obj);
						}
						// Only queues the row; nothing reaches the server until executeBatch.
						stmntB.addBatch();
					} else
						o.store();
				}
				if (stmntB != null)
					stmntB.executeBatch();
			}
		} finally {
			if (stmntB != null) {
				try {
					stmntB.close();
				} catch (Exception e) {
				}
			}
			// The commit also runs after a failed batch, so whatever the driver already applied is
			// kept. Commit errors are swallowed, and the pool entry is returned afterwards.
			if (connect != null) {
				if (!connect.getAutoCommit())
					try {
						connect.commit();
					} catch (Exception e) {
					}
				try {
					connect.setAutoCommit(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				freeConnection(dbConnection);
			}
		}

	}

	/**
	 * Same contract as storeListMySql, but it uses Oracle's own statement batching. Auto-commit is
	 * not touched, so the pool connection's own setting decides when rows are committed.
	 */
	public void storeListOracle(DBObjectList<DBObject> list) throws Exception {
		String stmnt = null;
		OraclePreparedStatement stmntB = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		Object[] paramArray = null;
		int rowsAffected = 0;
		try {
			if (list.size() > 0) {
				DBObject first = list.get(0);
				dbConnection = getPoolConnection();
				dbConnection.setRemark("storeListOracle");
				connect = dbConnection.getConnection();
				stmnt = first.getInsertStmnt();
				if (stmnt != null) {
					stmntB = (OraclePreparedStatement) connect.prepareStatement(stmnt);
					// With a batch size of 200, executeUpdate queues rows and sends them 200 at a
					// time, and sendBatch sends the rest. For example, 450 rows go out as 200 and
					// 200, then 50 at sendBatch.
					stmntB.setExecuteBatch(200);
					stmntB.setEscapeProcessing(true);
				}
				for (DBObject o : list) {

					if (stmnt != null) {
						DBObject.timing();

						o.createID();

						paramArray = o.getInsertPara();

						for (int i = 0; i < paramArray.length; i++) {
							Object obj = paramArray[i];
							if (obj == null) {
								stmntB.setNull(i + 1, Types.INTEGER);
							} else if (obj instanceof Date) {
								setTime(dbType, stmntB, i + 1, obj);
							} else
								stmntB.setObject(i + 1, obj);
						}

						rowsAffected = stmntB.executeUpdate();

					} else
						o.store();
				}
				if (stmntB != null)
					stmntB.sendBatch();
			}
		} finally {
			if (stmntB != null) {
				try {
					stmntB.close();
				} catch (Exception e) {
				}
			}
			freeConnection(dbConnection);
		}

	}

	/**
	 * MySQL uses the GRANT-based change. Every other dialect, SQL Server included, uses the Oracle
	 * ALTER USER path.
	 */
	public void changeSystemPassword(String newPassword) throws Exception {
		if (getDBType() == MYSQL) {
			changeSystemPasswordMySQL(newPassword);
		} else {
			changeSystemPasswordOracle(newPassword);
		}
	}

	/**
	 * Sets the password of the web account for localhost and for any host with GRANT ...
	 * IDENTIFIED BY, and flushes privileges after each grant. Statement errors are only printed.
	 * The stored main password and this factory's password are still updated afterwards when they
	 * differ from the new one.
	 */
	public void changeSystemPasswordMySQL(String newPassword) throws Exception {
		String stmnt = null;
		PreparedStatement stmntB = null;
		// Setting con to null makes the following getConnection open a fresh shared connection.
		con = null;
		try {
			con = getConnection();
			try {
				stmnt = "GRANT ALL PRIVILEGES ON *.* TO web@'localhost' IDENTIFIED BY ? WITH GRANT OPTION";
				stmntB = con.prepareStatement(stmnt);
				stmntB.setString(1, newPassword);
				stmntB.execute();
				stmnt = "FLUSH PRIVILEGES";
				stmntB = con.prepareStatement(stmnt);
				stmntB.execute();
				stmnt = "GRANT ALL PRIVILEGES ON *.* TO web@'%' IDENTIFIED BY ? WITH GRANT OPTION";
				stmntB = con.prepareStatement(stmnt);
				stmntB.setString(1, newPassword);
				stmntB.execute();
				stmnt = "FLUSH PRIVILEGES";
				stmntB = con.prepareStatement(stmnt);
				stmntB.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}

			MainLogin l = MainLogin.getDefault();
			// The comparison is case-sensitive here, unlike the Oracle path.
			if (!newPassword.equals(l.getMainPassword())) {
				l.setMainPassword(newPassword);
				this.password = newPassword;
			}
		} finally {
			if (stmntB != null) {
				try {
					stmntB.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Turns the session's profiling variable on (1) or off (0) for the given connection only; the
	 * caller keeps ownership of that connection.
	 */
	public void setProfileMySQL(Connection connection, boolean active) throws Exception {
		String stmnt = null;
		PreparedStatement stmntB = null;
		try {
			stmnt = "set profiling=?";
			stmntB = connection.prepareStatement(stmnt);
			if (active)
				stmntB.setInt(1, 1);
			else
				stmntB.setInt(1, 0);
			stmntB.execute();
		} finally {
			if (stmntB != null) {
				try {
					stmntB.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Also opens a fresh shared connection first. The stored passwords are updated only when the
	 * ALTER succeeds, because the update follows it in the same try. Exceptions are printed, not
	 * thrown.
	 */
	public void changeSystemPasswordOracle(String newPassword) throws Exception {
		String stmnt = null;
		PreparedStatement stmntB = null;
		con = null;
		try {
			con = getConnection();
			Statement statement = con.createStatement();
			// ALTER USER takes no bind parameters; the password is quoted so it cannot extend the statement
			statement.executeUpdate("alter user web identified by \"" + newPassword.replace("\"", "") + "\"");

			MainLogin l = MainLogin.getDefault();
			// The stored main password is compared ignoring case.
			if (!newPassword.equalsIgnoreCase(l.getMainPassword())) {
				l.setMainPassword(newPassword);
				this.password = newPassword;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stmntB != null) {
				try {
					stmntB.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Oracle writes into the existing BLOB locator. Every other dialect replaces the column value
	 * with a new Blob.
	 */
	public synchronized void updateBlob(DBObject o, byte[] b) throws Exception {
		if (dbType == ORACLE) {
			updateBlobOracle(o, b);
		} else {
			updateBlobMySql(o, b);
		}
	}

	/**
	 * Uses con directly, not getConnection, so the shared connection must already be open when
	 * this runs.
	 */
	public synchronized void updateBlobMySql(DBObject o, byte[] b) throws SQLException, DBException {
		Blob blob = null;
		PreparedStatement stmnt = null;
		try {
			// Runs on the shared connection: reads the current BLOB, then writes a new BLOB
			// holding exactly the given bytes. It commits itself when auto-commit is off.
			stmnt = con.prepareStatement("select data from " + o.getMainTable() + " where " + o.getMainTable() + "ID=?");
			stmnt.setLong(1, o.getid());
			ResultSet rs = stmnt.executeQuery();
			if (rs.next()) {
				blob = rs.getBlob(1);
			}
		} catch (SQLException se) {
			se.printStackTrace();

		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}

		blob = con.createBlob();
		blob.setBytes(1, b);
		PreparedStatement stmntB = null;
		try {
			// An empty array stores NULL; for example {} gives NULL and {1,2} stores two bytes.
			if (b.length > 0 && b != null) {
				stmntB = con.prepareStatement("update " + o.getMainTable() + " set data =? where " + o.getMainTable() + "ID=?");
				stmntB.setBlob(1, blob);
				stmntB.setLong(2, o.getid());
				stmntB.execute();
			} else {
				stmntB = con.prepareStatement("update " + o.getMainTable() + " set data =? where " + o.getMainTable() + "ID=?");
				stmntB.setBlob(1, (Blob) null);
				stmntB.setLong(2, o.getid());
				stmntB.execute();
			}
			// Commits by itself only when auto-commit is off, which also commits any other pending
			// work on the shared connection.
			if (!con.getAutoCommit())
				con.commit();
		} finally {
			if (stmntB != null) {
				try {
					stmntB.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Locks the row with SELECT ... FOR UPDATE on the shared connection and passes the bytes, or
	 * null for an empty or null array, to the locator's setBytes. When the data column is NULL,
	 * nothing is written. SQL errors are printed, not thrown.
	 */
	public synchronized void updateBlobOracle(DBObject o, byte[] b) throws Exception {
		BLOB blob = null;
		OraclePreparedStatement stmnt = null;
		Connection connect = null;
		try {
			connect = getConnection();
			stmnt = (OraclePreparedStatement) connect.prepareStatement("select data from " + o.getMainTable() + " where " + o.getMainTable() + "ID=? for update");
			stmnt.setLong(1, o.getid());
			OracleResultSet rs = (OracleResultSet) stmnt.executeQuery();
			if (rs.next()) {
				blob = rs.getBLOB(1);
				if (blob != null) {
					if (b != null && b.length > 0) {
						blob.setBytes(b);
					} else {
						blob.setBytes(null);
					}
				}
			}
		} catch (SQLException se) {
			se.printStackTrace();

		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}

	}

	/**
	 * Reads every (NAME, ID) pair from web.IDTABLE through a pool connection and returns the
	 * entry. It then checks each table with checkMSTableID. One table's failure is printed and
	 * does not stop the others.
	 */
	public void checkMSSQLID() throws Exception {
		PreparedStatement stmnt = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		String sqlStatement = "select ID,NAME from web.IDTABLE";
		ArrayList<MSSQLTable> list = new ArrayList<MSSQLTable>();

		MSSQLTable table = null;
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("checkMSSQLID");
			connect = dbConnection.getConnection();
			stmnt = connect.prepareStatement(sqlStatement);
			ResultSet rs = stmnt.executeQuery();

			while (rs.next()) {
				table = new MSSQLTable(rs.getString("NAME"), rs.getLong("ID"));
				list.add(table);
			}

		} catch (SQLException se) {
			se.printStackTrace();
			dbConnection.reloadConnection();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;

			}
			freeConnection(dbConnection);
		}
		// The checks run after the pool entry is freed, since each one takes an entry of its own.
		for (MSSQLTable t : list) {
			try {
				checkMSTableID(t);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Compares the highest table ID with the counter stored for that table. When the table has
	 * reached or passed the counter, the counter is set to the maximum plus one.
	 */
	public void checkMSTableID(MSSQLTable table) throws Exception {
		PreparedStatement stmnt = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		String sqlStatement = "select max(" + table.getName() + "ID) from web." + table.getName();
		long currentID = 0;
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("checkMSTableID");
			connect = dbConnection.getConnection();
			stmnt = connect.prepareStatement(sqlStatement);
			ResultSet rs = stmnt.executeQuery();

			if (rs.next()) {
				currentID = rs.getLong(1);
			}

		} catch (SQLException se) {
			se.printStackTrace();
			dbConnection.reloadConnection();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;

			}
			freeConnection(dbConnection);
		}
		// For example, stored 500 and maximum 512 sets the counter to 513, while stored 600 and
		// maximum 512 changes nothing. The update goes through executeUpdate, so it is also
		// mirrored to clientFactory.
		if (currentID >= table.getID()) {
			String s = "update web.IDTABLE set ID=? where NAME like ?";
			Debug.println("ERROR ID: " + table.getName() + " " + currentID + " - " + table.getID());
			Object[] o = new Object[2];
			o[0] = currentID + 1;
			o[1] = table.getName();
			try {
				executeUpdate(s, o);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The procedure returns the reserved ID in its BIGINT out parameter, with step as the
	 * reservation size. On a SQL error the connection is reloaded and the error is rethrown.
	 */
	public long getSelectMSSQLID(String pTable, int step) throws Exception {
		CallableStatement stmnt = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		long ret = 0;
		// Not synchronized itself; when called through getSelectID it runs under the factory lock.
		// The procedure lives in the cached schema, and the table name passes through getUpper
		// with that schema.
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("getSelectMSSQLID");
			connect = dbConnection.getConnection();
			stmnt = connect.prepareCall("{call " + getSchema() + ".SEQTABLEID(?,?,?)}");
			stmnt.setString(1, getUpper(pTable, getSchema()));
			stmnt.setInt(2, step);
			stmnt.registerOutParameter(3, -5);
			stmnt.execute();
			ret = stmnt.getLong(3);
		} catch (SQLException se) {
			Debug.println("Key stmnt: " + pTable);
			se.printStackTrace();
			dbConnection.reloadConnection();
			throw se;
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
			freeConnection(dbConnection);

		}
		return ret;
	}

	/**
	 * Tests the shared connection with a 10-second isValid. Because it goes through getConnection,
	 * the call may itself reopen the shared connection.
	 */
	public synchronized boolean isValid() {
		boolean ret = false;
		try {
			Connection con = getConnection();

			if (con != null) {
				ret = con.isValid(10);
			}
		} catch (Exception e) {
			// If isValid throws, the fallback counts the connection as valid when getAutoCommit
			// answers and isClosed is false.
			try {
				getConnection().getAutoCommit();
				ret = !getConnection().isClosed();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
		return ret;
	}

	/**
	 * Runs the same test for any given connection; a closed connection gives false. It is static
	 * synchronized, so it shares the class lock with setTime.
	 */
	public synchronized static boolean isValid(Connection connect) {
		boolean ret = false;
		try {
			ret = connect.isValid(10);
		} catch (Exception e) {
			try {
				connect.getAutoCommit();
				ret = !connect.isClosed();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Resets the per-table key counters or sequences for the current dialect.
	 */
	public void initTableID() throws Exception {
		if (getDBType() == MSSQL) {
			initTableIDsMSSQL();
		} else if (getDBType() == ORACLE) {
			initTableIDsOracle();
		} else if (getDBType() == MYSQL) {
			initTableIDsMySql();
		}
	}

	/**
	 * Lists tables with SHOW TABLES on the shared connection and resets each table's counter. A
	 * failing table is logged by name and skipped.
	 */
	public void initTableIDsMySql() throws Exception {
		PreparedStatement stmnt = null;
		String s = "show tables";
		ArrayList<String> tableList = new ArrayList<String>();
		try {
			stmnt = getConnection().prepareStatement(s);
			ResultSet rs = stmnt.executeQuery();
			while (rs.next()) {
				tableList.add(rs.getString(1));
			}

		} catch (SQLException se) {
			Debug.println("stmnt: " + s);
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}
		for (String name : tableList) {
			try {
				initMySQLTableID(name);
			} catch (Exception e) {
				Debug.println("Init ID faild for Table: " + name);
			}
		}

	}

	/**
	 * Skips channeldata, dbkey and logdata in any letter case. For other tables it stores the
	 * maximum ID, raised to at least 1000, in that table's dbkey row, matched ignoring case. For
	 * example, maximum 250 stores 1000 and maximum 4711 stores 4711. A table without a dbkey row
	 * gets none. getMaxID returns 0 on failure, which also leads to 1000.
	 */
	public void initMySQLTableID(String tableName) throws Exception {
		if (!tableName.equalsIgnoreCase("channeldata") && !tableName.equalsIgnoreCase("dbkey") && !tableName.equalsIgnoreCase("logdata")) {
			long count = getMaxID(tableName);
			if (count < 1000)
				count = 1000;
			doStatement("update dbkey set id=" + count + " where upper(name) like upper('" + tableName + "')");
		}
	}

	/**
	 * Reads the user tables from sysobjects and creates or resets an IDTABLE entry for each one.
	 * SQL errors with codes 1062 or 2627 are ignored without logging.
	 */
	public void initTableIDsMSSQL() throws Exception {
		PreparedStatement stmnt = null;
		String sqlStatement = null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			sqlStatement = "select name from sysobjects where type='U'";
			stmnt = getConnection().prepareStatement(sqlStatement);
			ResultSet rs = stmnt.executeQuery();
			while (rs.next()) {
				list.add(rs.getString(1));
			}
		} catch (SQLException se) {
			if (se.getErrorCode() == 1062 || se.getErrorCode() == 2627) {
			} else {
				Debug.println("Statement: " + sqlStatement);
				se.printStackTrace();
			}
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				stmnt = null;
			}
		}
		for (String name : list) {
			// IDTABLE itself and the excluded data tables get no counter.
			if (!name.equalsIgnoreCase("dtproperties") && !name.equalsIgnoreCase("CHANNELDATA") && !name.equalsIgnoreCase("LOGDATA") && !name.equalsIgnoreCase("IDTABLE")) {
				try {
					initTableIDMSSQL(name);
				} catch (Exception e) {
					Debug.println("Init ID faild for Table: " + name);
				}
			}
		}
	}

	/**
	 * Chooses between update and insert by counting IDTABLE rows whose NAME matches. It stores the
	 * maximum plus one, or 1000 when the maximum is below 1000. For example, maximum 999 stores
	 * 1000 and maximum 1000 stores 1001.
	 */
	public void initTableIDMSSQL(String name) throws Exception {
		PreparedStatement stmnt = null;
		String sqlStatement = null;
		long maxID = 0;
		boolean exists = false;
		try {
			sqlStatement = "select count(*) from web.IDTABLE where NAME like ?";
			stmnt = getConnection().prepareStatement(sqlStatement);
			stmnt.setString(1, name);
			ResultSet rs = stmnt.executeQuery();

			if (rs.next()) {
				// If the count query fails, exists stays false, so an insert is attempted.
				if (rs.getLong(1) > 0)
					exists = true;
			}
		} catch (SQLException se) {
			if (se.getErrorCode() == 1062 || se.getErrorCode() == 2627) {
			} else {
				Debug.println("Statement: " + sqlStatement);
				se.printStackTrace();
			}
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}
		try {
			sqlStatement = "select max(" + name + "ID) from web." + name;
			stmnt = getConnection().prepareStatement(sqlStatement);
			ResultSet rs = stmnt.executeQuery();

			if (rs.next()) {
				maxID = rs.getLong(1);
			}
		} catch (SQLException se) {
			if (se.getErrorCode() == 1062 || se.getErrorCode() == 2627) {
			} else {
				Debug.println("Statement: " + sqlStatement);
				se.printStackTrace();
			}
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}
		Debug.p(name + " = " + maxID + " exists: " + exists);
		// A failed or empty maximum query leaves maxID at 0, which stores 1000.
		if (exists) {
			if (maxID < 1000) {
				doStatement("update web.IDTABLE set ID=1000 where NAME like '" + name + "'");
			} else {
				doStatement("update web.IDTABLE set ID=" + (maxID + 1) + " where NAME like '" + name + "'");
			}
		} else {
			if (maxID < 1000) {
				doStatement("insert into web.IDTABLE (NAME,ID) VALUES ( '" + name + "'," + 1000 + ")");
			} else {
				doStatement("insert into web.IDTABLE (NAME,ID) VALUES ( '" + name + "'," + (maxID + 1) + ")");
			}
		}
	}

	/**
	 * Lists the current user's tables from user_tables and rebuilds one sequence per table. A
	 * table that fails is logged by name.
	 */
	public void initTableIDsOracle() throws Exception {
		PreparedStatement stmnt = null;
		String s = "select table_name from user_tables";
		ArrayList<String> tableList = new ArrayList<String>();
		try {
			stmnt = getConnection().prepareStatement(s);
			ResultSet rs = stmnt.executeQuery();
			while (rs.next()) {
				tableList.add(rs.getString(1));
			}

		} catch (SQLException se) {
			Debug.println("stmnt: " + s);
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}
		for (String name : tableList) {
			try {
				initSequenceOracle(name);
			} catch (Exception e) {
				Debug.println("Init ID faild for Table: " + name);
			}
		}

	}

	/**
	 * Drops and recreates seq plus the table name for every table except channeldata, then grants
	 * select on it to two roles. A failing create or grant ends this table's setup and reaches the
	 * caller's log.
	 */
	public void initSequenceOracle(String tableName) throws Exception {

		if (!tableName.equalsIgnoreCase("channeldata")) {

			String sequence = "seq" + tableName;
			try {
				// The drop goes through doStatement, which rethrows SQL errors. Vendor code 2289
				// is not printed; other drop failures are printed, and the create still runs.
				doStatement("drop sequence seq" + tableName);
			} catch (Exception ex) {
				if (ex instanceof SQLException) {
					if (((SQLException) ex).getErrorCode() != 2289) {
						ex.printStackTrace();
					}
				}
			}
			long count = getMaxID(tableName);
			if (count < 1000)
				count = 1000;

			// The sequence starts at the maximum plus 11, with the maximum first raised to at
			// least 1000, and it steps by 10. For example, maximum 5000 starts at 5011 and maximum
			// 300 starts at 1011.
			doStatement("create sequence " + sequence + " start with " + (count + 11) + " increment by 10");
			doStatement("grant select on " + sequence + " to webuser_role");
			doStatement("grant select on " + sequence + " to websystem_role");

		}
	}

	/**
	 * Returns the highest ID of a table from the shared connection. It returns 0 for an empty
	 * table, a NULL maximum or any printed error.
	 */
	public long getMaxID(String tableName) {
		long ret = 0;
		PreparedStatement stmnt = null;
		try {
			// The ID column is the table name followed by ID; for example, table Medium has the
			// column MediumID.
			String stmntText = "SELECT max(" + tableName + "ID) FROM " + tableName;
			stmnt = getConnection().prepareStatement(stmntText);
			ResultSet rs = stmnt.executeQuery();
			if (rs.next()) {
				ret = rs.getLong(1);
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}
		return ret;
	}

	/**
	 * Returns count(*) of a table on the shared connection, or 0 on any printed error.
	 */
	public long getRowCount(String tableName) {
		long ret = 0;
		PreparedStatement stmnt = null;
		try {
			String stmntText = "SELECT count(*) FROM " + tableName;
			stmnt = getConnection().prepareStatement(stmntText);
			ResultSet rs = stmnt.executeQuery();
			if (rs.next()) {
				ret = rs.getLong(1);
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}
		return ret;
	}

	/**
	 * Oracle and SQL Server names come back sorted by the query. The MySQL list keeps the server's
	 * SHOW TABLES order.
	 */
	public ArrayList<String> tableNames() throws Exception {
		if (getDBType() == MSSQL) {
			return tableNamesMSSQL();
		} else if (getDBType() == ORACLE) {
			return tableNamesOracle();
		} else {
			return tableNamesMySql();
		}
	}

	public ArrayList<String> tableNamesOracle() throws Exception {
		PreparedStatement stmnt = null;
		String s = "select table_name from user_tables order by table_name";
		ArrayList<String> tableList = new ArrayList<String>();
		try {
			stmnt = getConnection().prepareStatement(s);
			ResultSet rs = stmnt.executeQuery();
			while (rs.next()) {
				tableList.add(rs.getString(1));
			}
		} catch (SQLException se) {
			Debug.println("stmnt: " + s);
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}
		return tableList;
	}

	public ArrayList<String> tableNamesMySql() throws Exception {
		PreparedStatement stmnt = null;
		String s = "show tables";
		ArrayList<String> tableList = new ArrayList<String>();
		try {
			stmnt = getConnection().prepareStatement(s);
			ResultSet rs = stmnt.executeQuery();
			while (rs.next()) {
				tableList.add(rs.getString(1));
			}
		} catch (SQLException se) {
			Debug.println("stmnt: " + s);
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}
		return tableList;
	}

	public ArrayList<String> tableNamesMSSQL() throws Exception {
		PreparedStatement stmnt = null;
		String s = "select name from sysobjects where type='U' order by name";
		ArrayList<String> tableList = new ArrayList<String>();
		try {
			stmnt = getConnection().prepareStatement(s);
			ResultSet rs = stmnt.executeQuery();
			while (rs.next()) {
				tableList.add(rs.getString(1));
			}
		} catch (SQLException se) {
			Debug.println("stmnt: " + s);
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				stmnt = null;
			}
		}
		return tableList;
	}

	/**
	 * Builds a Factory, trying the constructor up to ten times, and then opens its shared
	 * connection. A failed connect rethrows its exception. A false result without an exception
	 * returns null. For the main user the stored main password is synced, and on a webdb instance
	 * the host must refer to this machine, or null is returned.
	 */
	public static DBFactory getFactory(String host, String instance, String user, String password, String currentUser) throws Exception {
		Factory factory = null;
		boolean ok = false;
		int x = 0;
		// Each failed attempt is printed and retried at once, with no pause.
		while (!ok && x++ < 10) {
			try {
				factory = new Factory(host, instance, user, password);
				ok = true;
			} catch (ExportException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		boolean cok = false;
		Exception myException = null;
		try {
			cok = factory.connect();
		} catch (Exception e) {
			myException = e;
		}
		// cok is false either when connect threw, in which case that exception is rethrown, or
		// when it returned false, which yields null.
		if (!cok) {
			factory = null;
			if (myException != null) {
				throw myException;
			}
		} else {
			MainLogin l = MainLogin.getDefault();
			try {
				InetAddress inetAddress = Toolbox.getHost();
				String ip = inetAddress.getHostAddress();
				String name = inetAddress.getHostName();

				MyIP m = new MyIP();
				ip = m.getIP();
				Debug.p("IP:" + ip + "  HostName: " + name);
				if (ip == null)
					ip = "";
				else {
					// When the address starts with either prefix, MyIP is asked once more and its
					// second answer is used.
					if (ip.startsWith("169.") || ip.startsWith("172.")) {
						m = new MyIP();
						ip = m.getIP();
					}
				}
				if (name == null)
					name = "localhost";
				// Only the main user's login goes through the password sync and host check; other
				// users get the factory as soon as it connects. Exceptions in this block are
				// printed, and the factory is still returned.
				if (currentUser.equalsIgnoreCase(l.getMainUser())) {
					if (!password.equalsIgnoreCase(l.getMainPassword())) {
						l.setMainPassword(password);
					}
					if (instance.equalsIgnoreCase("webdb")) {
						boolean hostValid = false;
						// Any one match accepts the host: a loopback name or address, the local
						// host name, the MyIP address, either name containing the other ignoring
						// case, or a local address by MyIP. For example, host srv01 passes against
						// the name srv01.local.
						if (host.equalsIgnoreCase("localhost") || host.equals("127.0.0.1")) {
							hostValid = true;
						} else if (host.equalsIgnoreCase(name)) {
							hostValid = true;
						} else if (host.equals(ip)) {
							hostValid = true;
						} else {
							if (name.toUpperCase().indexOf(host.toUpperCase()) >= 0) {
								hostValid = true;
							} else if (host.toUpperCase().indexOf(name.toUpperCase()) >= 0) {
								hostValid = true;
							} else if (m.checkIsLocalIP(host)) {
								hostValid = true;
							}
						}
						if (!hostValid) {
							factory = null;
							ok = false;

						}

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return factory;
	}

	/**
	 * Serializes storeDataPackage calls.
	 */
	Semaphore semaphoreDataPackage = new Semaphore(1);

	/**
	 * Stores a package with the dialect's writer under its own permit. Then, for the package's
	 * last row only, it calls updateLastData on the returned device once per value with that row's
	 * timestamp. A row with channels 1 and 2 therefore makes two calls.
	 */
	public void storeDataPackage(DataPackage dataPackage) throws Exception {
		if (semaphoreDataPackage.tryAcquire(10, TimeUnit.MINUTES)) {
			try {
				Device device = null;
				if (getDBType() == ORACLE) {
					device = storeDataPackageOracle(dataPackage);
				} else if (getDBType() == MSSQL) {
					device = storeDataPackageMSSql(dataPackage);
				} else {
					device = storeDataPackageMySql(dataPackage);
				}
				// No device, or a package without rows, skips the last-value step.
				if (device != null && dataPackage.rows().size() > 0) {
					DataPackageRow row = dataPackage.rows().get(dataPackage.rows().size() - 1);
					long time = row.getTimeStamp();
					for (DataPackageValue value : row.values()) {
						device.updateLastData(value.getChannelNr(), time, value.getValue(), "" + value.getValue());
					}
				}
			} finally {
				semaphoreDataPackage.release();
			}
		} else {
			throw new DBException("Timeout 10min", DBException.STORE_TIMEOUT);
		}
	}

	Semaphore semaphoreDataPackageAdd = new Semaphore(1);

	/**
	 * Same flow as storeDataPackage, but the Add writers reuse data sets already stored near each
	 * row's time and skip channels those sets already hold.
	 */
	public void storeDataPackageAdd(DataPackage dataPackage) throws Exception {
		if (semaphoreDataPackageAdd.tryAcquire(10, TimeUnit.MINUTES)) {
			try {
				Device device = null;
				if (getDBType() == ORACLE) {
					device = storeDataPackageOracleAdd(dataPackage);
				} else if (getDBType() == MSSQL) {
					device = storeDataPackageMSSqlAdd(dataPackage);
				} else {
					device = storeDataPackageMySqlAdd(dataPackage);
				}
				if (device != null && dataPackage.rows().size() > 0) {
					DataPackageRow row = dataPackage.rows().get(dataPackage.rows().size() - 1);
					long time = row.getTimeStamp();
					for (DataPackageValue value : row.values()) {
						device.updateLastData(value.getChannelNr(), time, value.getValue(), "" + value.getValue());
					}
				}
			} finally {
				semaphoreDataPackageAdd.release();
			}
		} else {
			throw new DBException("Timeout 10min", DBException.STORE_TIMEOUT);
		}
	}

	/**
	 * Writes each non-empty row as one dataset record plus one channeldata record per non-NaN
	 * value, on the shared connection. The dataset ID comes from the DataSet key generator. A SQL
	 * error with vendor code 1 skips that row. Any other SQL error ends the loop and is printed,
	 * not thrown, and the device is still returned.
	 */
	public Device storeDataPackageOracle(DataPackage dataPackage) throws Exception {
		PreparedStatement stmnt = null;
		OraclePreparedStatement stmntB = null;
		int rowsAffected = 0;
		Device device = null;
		String dataSetStmnt = null;
		String channelDataStmnt = null;
		try {
			Connection con = getConnection();
			// The device is looked up by ID first, and by name only when the ID finds none.
			device = Device.get(this, dataPackage.getDeviceID());
			if (device == null)
				device = Device.find(this, dataPackage.getDeviceName());
			// Factor and offset of each device channel are copied into the package before any row
			// is written.
			for (Channel channel : device.channels()) {
				dataPackage.setFactor(channel.getChannelNr(), channel.getFactor());
				dataPackage.setOffset(channel.getChannelNr(), channel.getOffset());
			}
			dataSetStmnt = "INSERT INTO " + getSchema() + ".dataset" + " (DataSetID,TimeStamp,DeviceID,Period)" + " VALUES (?,?,?,?)";
			channelDataStmnt = "INSERT INTO " + getSchema() + ".channeldata" + " (DataSetID,ChannelNr,Value,CorrectedValue,CorrectedType)" + " VALUES (?,?,?,?,?)";
			DBKeyGenerator key = DataSet.getKeyGenerator(this);
			long id = 0;
			ArrayList<DataPackageValue> dList = null;
			for (DataPackageRow row : dataPackage.rows()) {
				dList = row.values();
				if (dList.size() > 0) {
					try {
						stmnt = con.prepareStatement(dataSetStmnt);
						id = key.getNext();
						stmnt.setLong(1, id);
						stmnt.setObject(2, getDBTool().getDATE(row.getTimeStamp()));
						stmnt.setLong(3, device.getid());
						stmnt.setInt(4, row.getPeriod());
						rowsAffected = stmnt.executeUpdate();
						stmnt.close();
						stmntB = (OraclePreparedStatement) con.prepareStatement(channelDataStmnt);
						// A new batching statement is prepared per row, and sendBatch pushes that
						// row's queued values before the next row starts.
						stmntB.setExecuteBatch(200);
						stmntB.setEscapeProcessing(true);
						for (DataPackageValue value : dList) {
							if (!Double.isNaN(value.getValue())) {
								stmntB.setLong(1, id);
								stmntB.setInt(2, value.getChannelNr());
								stmntB.setBigDecimal(3, getBigDeci(value.getValue()));
								stmntB.setBigDecimal(4, getBigDeci(value.getCorrectedValue()));
								stmntB.setBigDecimal(5, getBigDeci(value.getCorrectedType()));
								rowsAffected = stmntB.executeUpdate();
							}
						}
						stmntB.sendBatch();
						stmntB.close();

					} catch (SQLException ex) {

						// Vendor code 1 is the only error that lets the loop go on to the next
						// row.
						if (ex.getErrorCode() != 1)
							throw ex;

						if (stmnt != null) {
							try {
								stmnt.close();
							} catch (Exception e) {
							}
							if (stmntB != null)
								try {
									stmntB.close();
								} catch (Exception e) {
								}

						}

					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (stmntB != null) {
				try {
					stmntB.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmntB = null;
			}
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}
		return device;
	}

	/**
	 * Uses a pool connection with auto-commit off, commits after every 900 rows, and commits once
	 * more in the finally. For example, 2000 rows are committed after rows 900 and 1800, and the
	 * rest in the finally. Per-row SQL errors are printed, and the next row follows.
	 */
	public Device storeDataPackageMySql(DataPackage dataPackage) throws Exception {
		PreparedStatement stmnt = null;
		PreparedStatement stmntB = null;
		int rowsAffected = 0;
		Device device = null;
		String dataSetStmnt = null;
		String channelDataStmnt = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("storeDataPackageMySql");
			connect = dbConnection.getConnection();
			// The connection is handed back with auto-commit on, because the finally restores it.
			connect.setAutoCommit(false);
			device = Device.get(this, dataPackage.getDeviceID());
			if (device == null)
				device = Device.find(this, dataPackage.getDeviceName());
			for (Channel channel : device.channels()) {
				dataPackage.setFactor(channel.getChannelNr(), channel.getFactor());
				dataPackage.setOffset(channel.getChannelNr(), channel.getOffset());
			}
			dataSetStmnt = "INSERT INTO " + getSchema() + ".dataset" + " (DataSetID,TimeStamp,DeviceID,Period,Status)" + " VALUES (?,?,?,?,?)";
			channelDataStmnt = "INSERT INTO " + getSchema() + ".channeldata" + " (DataSetID,ChannelNr,Value,CorrectedValue,CorrectedType)" + " VALUES (?,?,?,?,?)";

			DBKeyGenerator key = DataSet.getKeyGenerator(this);
			long id = 0;
			int i = 0;
			ArrayList<DataPackageValue> dList = null;
			boolean ok = false;
			for (DataPackageRow row : dataPackage.rows()) {
				dList = row.values();
				if (dList.size() > 0) {
					try {
						stmnt = connect.prepareStatement(dataSetStmnt);
						id = key.getNext();
						stmnt.setLong(1, id);
						// The timestamp is bound as GMT text in yyyy.MM.dd HH:mm:ss form.
						stmnt.setString(2, Toolbox.getGMTTimeString("yyyy.MM.dd HH:mm:ss", row.getTimeStamp()));
						stmnt.setLong(3, device.getid());
						stmnt.setInt(4, row.getPeriod());
						stmnt.setInt(5, 0);
						try {
							ok = false;
							rowsAffected = stmnt.executeUpdate();
							ok = true;
						} catch (Exception e) {
							// A rejected dataset insert is ignored when the message contains
							// uidataset or unique after the first character, or Duplicate
							// anywhere. ok then stays false and the row's channel values are
							// skipped.
							if (e.getMessage() != null && (e.getMessage().indexOf("uidataset") > 0 || e.getMessage().indexOf("unique") > 0) || e.getMessage().indexOf("Duplicate") >= 0) {

							} else
								throw e;
						}
						stmnt.close();
						stmnt = null;
						// Channel values are inserted only when this row's dataset insert
						// succeeded.
						if (ok) {
							stmntB = connect.prepareStatement(channelDataStmnt);
							stmntB.setEscapeProcessing(true);
							for (DataPackageValue value : dList) {
								if (!Double.isNaN(value.getValue())) {
									stmntB.setLong(1, id);
									stmntB.setInt(2, value.getChannelNr());
									stmntB.setBigDecimal(3, getBigDeci(value.getValue()));
									stmntB.setBigDecimal(4, getBigDeci(value.getCorrectedValue()));
									stmntB.setBigDecimal(5, getBigDeci(value.getCorrectedType()));
									stmntB.addBatch();
								}
							}
							stmntB.executeBatch();


							stmntB.close();
						}
						i++;
						// i counts every row that has values, whether written or skipped, and a
						// commit is made at each multiple of 900.
						if (i % 900 == 0) {
							if (!connect.getAutoCommit()) {
								connect.commit();
							}
						}
					} catch (SQLException ex) {
						ex.printStackTrace();
						// Both branches print the error; after that the row's statements are
						// closed and the loop goes on.
						if (ex.getMessage().toLowerCase().indexOf("duplicate") < 0 && ex.getMessage().toLowerCase().indexOf("uix_dataset") < 0) {
							ex.printStackTrace();
						}

						if (stmnt != null) {
							try {
								stmnt.close();
							} catch (Exception e) {
							}
						}
						if (stmntB != null) {
							try {
								stmntB.close();
							} catch (Exception e) {
							}
						}

					}

				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// The commit also runs after errors, keeping the rows that did go in. Auto-commit is
			// then restored and the pool entry returned.
			if (connect != null) {
				try {
					if (!connect.getAutoCommit()) {
						connect.commit();
					}
				} catch (Exception e) {
				}
				try {
					connect.setAutoCommit(true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				freeConnection(dbConnection);
			}
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}
		return device;
	}

	/**
	 * Same flow as the MySQL writer, except that the timestamp is bound through a fixed GMT+01:00
	 * calendar. Only the uidataset, unique and UIX_DATASET messages mark a row to skip, and the
	 * row's time and device are logged.
	 */
	public Device storeDataPackageMSSql(DataPackage dataPackage) throws Exception {
		PreparedStatement stmnt = null;
		PreparedStatement stmntB = null;
		int rowsAffected = 0;
		Device device = null;
		String dataSetStmnt = null;
		String channelDataStmnt = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("storeDataPackageMSSql");
			connect = dbConnection.getConnection();
			connect.setAutoCommit(false);
			device = Device.get(this, dataPackage.getDeviceID());
			if (device == null)
				device = Device.find(this, dataPackage.getDeviceName());
			for (Channel channel : device.channels()) {
				dataPackage.setFactor(channel.getChannelNr(), channel.getFactor());
				dataPackage.setOffset(channel.getChannelNr(), channel.getOffset());
			}
			dataSetStmnt = "INSERT INTO " + getSchema() + ".dataset" + " (DataSetID,TimeStamp,DeviceID,Period,Status)" + " VALUES (?,?,?,?,?)";
			channelDataStmnt = "INSERT INTO " + getSchema() + ".channeldata" + " (DataSetID,ChannelNr,Value,CorrectedValue,CorrectedType)" + " VALUES (?,?,?,?,?)";

			DBKeyGenerator key = DataSet.getKeyGenerator(this);
			long id = 0;
			int i = 0;
			ArrayList<DataPackageValue> dList = null;
			boolean ok = false;
			for (DataPackageRow row : dataPackage.rows()) {
				dList = row.values();
				if (dList.size() > 0) {
					try {
						stmnt = connect.prepareStatement(dataSetStmnt);
						id = key.getNext();
						stmnt.setLong(1, id);
						stmnt.setTimestamp(2, new java.sql.Timestamp(row.getTimeStamp()), Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"), Locale.GERMANY));
						stmnt.setLong(3, device.getid());
						stmnt.setInt(4, row.getPeriod());
						stmnt.setInt(5, 0);
						try {
							ok = false;
							rowsAffected = stmnt.executeUpdate();
							ok = true;
						} catch (Exception e) {
							// Each text must appear after the first character of the message.
							if (e.getMessage() != null && (e.getMessage().indexOf("uidataset") > 0 || e.getMessage().indexOf("unique") > 0 || e.getMessage().indexOf("UIX_DATASET") > 0)) {
								Debug.println("Error: uidataset");
								Debug.p("Row: " + Toolbox.getTimeString(row.getTimeStamp()) + " " + device.getName());
							} else
								throw e;
						}
						stmnt.close();
						stmnt = null;
						if (ok) {
							stmntB = connect.prepareStatement(channelDataStmnt);
							stmntB.setEscapeProcessing(true);
							for (DataPackageValue value : dList) {
								if (!Double.isNaN(value.getValue())) {
									stmntB.setLong(1, id);
									stmntB.setInt(2, value.getChannelNr());
									stmntB.setBigDecimal(3, getBigDeci(value.getValue()));
									stmntB.setBigDecimal(4, getBigDeci(value.getCorrectedValue()));
									stmntB.setBigDecimal(5, getBigDeci(value.getCorrectedType()));
									stmntB.addBatch();

								}
							}
							stmntB.executeBatch();
							stmntB.close();
						}
						i++;
						if (i % 900 == 0) {
							if (!connect.getAutoCommit()) {
								connect.commit();
							}
						}
					} catch (SQLException ex) {
						ex.printStackTrace();
						if (ex.getMessage().toLowerCase().indexOf("duplicate") < 0) {
							ex.printStackTrace();
						}

						if (stmnt != null) {
							try {
								stmnt.close();
							} catch (Exception e) {
							}
						}
						if (stmntB != null) {
							try {
								stmntB.close();
							} catch (Exception e) {
							}
						}

					}

				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (connect != null) {
				try {
					if (!connect.getAutoCommit()) {
						connect.commit();
					}
				} catch (Exception e) {
				}
				try {
					connect.setAutoCommit(true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				freeConnection(dbConnection);
			}
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}
		return device;
	}

	/**
	 * Merges a package into existing data on a pool connection, leaving auto-commit unchanged. A
	 * row whose rounded time matches a stored data set reuses that set's ID. Values for channels
	 * already present in that set are skipped. Rows without a match get a new dataset record. Rows
	 * are not checked for emptiness here.
	 */
	public Device storeDataPackageOracleAdd(DataPackage dataPackage) throws Exception {
		PreparedStatement stmnt = null;
		OraclePreparedStatement stmntB = null;
		int rowsAffected = 0;
		Device device = null;
		String dataSetStmnt = null;
		String channelDataStmnt = null;
		HashMap<Long, DataSet> map = new HashMap<Long, DataSet>();
		Connection connect = null;
		DBConnection dbConnection = null;
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("storeDataPackageOracleAdd");
			connect = dbConnection.getConnection();
			device = Device.get(this, dataPackage.getDeviceID());
			if (device == null)
				device = Device.find(this, dataPackage.getDeviceName());
			for (Channel channel : device.channels()) {
				dataPackage.setFactor(channel.getChannelNr(), channel.getFactor());
				dataPackage.setOffset(channel.getChannelNr(), channel.getOffset());
			}
			// Loads the device's data sets from the package's minimum time minus 1000 ms up to its
			// maximum time, keyed by getTimeRoundMin.
			for (DataSet d : device.dataSets(dataPackage.getMinTime() - 1000, dataPackage.getMaxTime())) {
				map.put(d.getTimeRoundMin(), d);
			}
			dataSetStmnt = "INSERT INTO " + getSchema() + ".dataset" + " (DataSetID,TimeStamp,DeviceID,Period)" + " VALUES (?,?,?,?)";
			channelDataStmnt = "INSERT INTO " + getSchema() + ".channeldata" + " (DataSetID,ChannelNr,Value,CorrectedValue,CorrectedType)" + " VALUES (?,?,?,?,?)";
			DBKeyGenerator key = DataSet.getKeyGenerator(this);
			long id = 0;
			boolean ok = true;
			DataSet dataSet = null;
			for (DataPackageRow row : dataPackage.rows()) {
				try {
					// For example, when a stored set and a new row give the same key, they share
					// one ID; channel 3 already stored there is skipped while channel 4 is added.
					dataSet = map.get(row.getTimeRoundMin());
					if (dataSet == null) {
						stmnt = connect.prepareStatement(dataSetStmnt);
						id = key.getNext();
						stmnt.setLong(1, id);
						stmnt.setObject(2, getDBTool().getDATE(row.getTimeStamp()));
						stmnt.setLong(3, device.getid());
						stmnt.setInt(4, row.getPeriod());
						rowsAffected = stmnt.executeUpdate();
						stmnt.close();
					} else {
						id = dataSet.getID();
					}
					stmntB = (OraclePreparedStatement) connect.prepareStatement(channelDataStmnt);
					stmntB.setExecuteBatch(200);
					stmntB.setEscapeProcessing(true);

					ok = true;
					for (DataPackageValue value : row.values()) {
						// ok is worked out again for each value. It is false only when the matched
						// set already has that channel number.
						if (dataSet != null) {
							ok = true;
							for (ChannelData cd : dataSet.channelDatas()) {
								if (cd.getChannelNr() == value.getChannelNr()) {
									ok = false;
									break;
								}
							}
						} else
							ok = true;

						if (!Double.isNaN(value.getValue()) && ok) {
							stmntB.setLong(1, id);
							stmntB.setInt(2, value.getChannelNr());
							stmntB.setBigDecimal(3, getBigDeci(value.getValue()));
							stmntB.setBigDecimal(4, getBigDeci(value.getCorrectedValue()));
							stmntB.setBigDecimal(5, getBigDeci(value.getCorrectedType()));
							rowsAffected = stmntB.executeUpdate();
						}
					}
					stmntB.sendBatch();
					stmntB.close();
				} catch (SQLException ex) {
					if (ex.getErrorCode() != 1)
						throw ex;

					if (stmnt != null) {
						try {
							stmnt.close();
						} catch (Exception e) {
						}
						if (stmntB != null)
							try {
								stmntB.close();
							} catch (Exception e) {
							}

					}

				}

			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			freeConnection(dbConnection);

			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}
		return device;
	}

	/**
	 * MySQL merge writer with the same matching rules as the Oracle one, on a pool connection with
	 * auto-commit off. This variant also writes the value's type column, and it executes the batch
	 * only when at least one value was added. SQL errors are printed unless the message contains
	 * "Duplicate entry", and the loop goes on.
	 */
	public Device storeDataPackageMySqlAdd(DataPackage dataPackage) throws Exception {
		PreparedStatement stmnt = null;
		PreparedStatement stmntB = null;
		int rowsAffected = 0;
		Device device = null;
		HashMap<Long, DataSet> map = new HashMap<Long, DataSet>();
		String dataSetStmnt = null;
		String channelDataStmnt = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("storeDataPackageMySqlAdd");
			connect = dbConnection.getConnection();
			connect.setAutoCommit(false);
			device = Device.get(this, dataPackage.getDeviceID());
			if (device == null)
				device = Device.find(this, dataPackage.getDeviceName());
			for (Channel channel : device.channels()) {
				dataPackage.setFactor(channel.getChannelNr(), channel.getFactor());
				dataPackage.setOffset(channel.getChannelNr(), channel.getOffset());
			}
			for (DataSet d : device.dataSets(dataPackage.getMinTime() - 1000, dataPackage.getMaxTime())) {
				map.put(d.getTimeRoundMin(), d);
			}
			dataSetStmnt = "INSERT INTO " + getSchema() + ".dataset" + " (DataSetID,TimeStamp,DeviceID,Period,Status)" + " VALUES (?,?,?,?,?)";
			// This channeldata insert has six columns, with Type between Value and CorrectedValue.
			channelDataStmnt = "INSERT INTO " + getSchema() + ".channeldata" + " (DataSetID,ChannelNr,Value,Type,CorrectedValue,CorrectedType)" + " VALUES (?,?,?,?,?,?)";

			DBKeyGenerator key = DataSet.getKeyGenerator(this);
			long id = 0;
			boolean ok = true;
			DataSet dataSet = null;
			int i = 0;
			for (DataPackageRow row : dataPackage.rows()) {
				// i is raised here and again after the row completes, so a completed row adds 2.
				i++;
				try {
					dataSet = map.get(row.getTimeRoundMin());
					if (dataSet == null) {
						stmnt = connect.prepareStatement(dataSetStmnt);
						id = key.getNext();
						stmnt.setLong(1, id);
						stmnt.setString(2, Toolbox.getGMTTimeString("yyyy.MM.dd HH:mm:ss", row.getTimeStamp()));
						stmnt.setLong(3, device.getid());
						stmnt.setInt(4, row.getPeriod());
						stmnt.setInt(5, 0);
						rowsAffected = stmnt.executeUpdate();
						stmnt.close();
						stmnt = null;
					} else {
						id = dataSet.getID();
					}
					stmntB = connect.prepareStatement(channelDataStmnt);
					stmntB.setEscapeProcessing(true);

					ok = true;
					boolean added = false;
					for (DataPackageValue value : row.values()) {
						if (dataSet != null) {
							ok = true;
							for (ChannelData cd : dataSet.channelDatas()) {
								if (cd.getChannelNr() == value.getChannelNr()) {
									ok = false;
									break;
								}
							}
						} else
							ok = true;

						if (!Double.isNaN(value.getValue()) && ok) {
							stmntB.setLong(1, id);
							stmntB.setInt(2, value.getChannelNr());
							stmntB.setBigDecimal(3, getBigDeci(value.getValue()));
							stmntB.setBigDecimal(4, getBigDeci(value.getType()));
							stmntB.setBigDecimal(5, getBigDeci(value.getCorrectedValue()));
							stmntB.setBigDecimal(6, getBigDeci(value.getCorrectedType()));
							stmntB.addBatch();
							added = true;
						}
					}
					// A row whose values all exist already or are NaN sends no batch.
					if (added)
						stmntB.executeBatch();
					stmntB.close();
					// Because of the double increment, the commit at each multiple of 900 fires
					// about every 450 completed rows.
					i++;
					if (i % 900 == 0) {
						if (!connect.getAutoCommit()) {
							connect.commit();
						}
					}
				} catch (SQLException ex) {
					// Duplicate-entry errors are not printed. Every SQL error only closes this
					// row's statements, and the loop continues.
					if (ex.getMessage().indexOf("Duplicate entry") < 0) {
						ex.printStackTrace();
					}

					if (stmnt != null) {
						try {
							stmnt.close();
						} catch (Exception e) {
						}
					}
					if (stmntB != null) {
						try {
							stmntB.close();
						} catch (Exception e) {
						}
					}

				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (connect != null) {
				try {
					if (!connect.getAutoCommit()) {
						connect.commit();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
					connect.setAutoCommit(true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				freeConnection(dbConnection);
			}
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}
		return device;
	}

	/**
	 * SQL Server merge writer. Matching, the 450-row commit rhythm and error handling follow the
	 * MySQL merge writer. The timestamp is bound through the fixed GMT+01:00 calendar, and there
	 * is no type column.
	 */
	public Device storeDataPackageMSSqlAdd(DataPackage dataPackage) throws Exception {
		PreparedStatement stmnt = null;
		PreparedStatement stmntB = null;
		int rowsAffected = 0;
		Device device = null;
		HashMap<Long, DataSet> map = new HashMap<Long, DataSet>();
		String dataSetStmnt = null;
		String channelDataStmnt = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("storeDataPackageMSSqlAdd");
			connect = dbConnection.getConnection();
			connect.setAutoCommit(false);
			device = Device.get(this, dataPackage.getDeviceID());
			if (device == null)
				device = Device.find(this, dataPackage.getDeviceName());
			for (Channel channel : device.channels()) {
				dataPackage.setFactor(channel.getChannelNr(), channel.getFactor());
				dataPackage.setOffset(channel.getChannelNr(), channel.getOffset());
			}
			for (DataSet d : device.dataSets(dataPackage.getMinTime() - 1000, dataPackage.getMaxTime())) {
				map.put(d.getTimeRoundMin(), d);
			}
			dataSetStmnt = "INSERT INTO " + getSchema() + ".dataset" + " (DataSetID,TimeStamp,DeviceID,Period,Status)" + " VALUES (?,?,?,?,?)";
			channelDataStmnt = "INSERT INTO " + getSchema() + ".channeldata" + " (DataSetID,ChannelNr,Value,CorrectedValue,CorrectedType)" + " VALUES (?,?,?,?,?)";

			DBKeyGenerator key = DataSet.getKeyGenerator(this);
			long id = 0;
			boolean ok = true;
			DataSet dataSet = null;
			int i = 0;
			for (DataPackageRow row : dataPackage.rows()) {
				i++;
				try {
					dataSet = map.get(row.getTimeRoundMin());
					if (dataSet == null) {
						stmnt = connect.prepareStatement(dataSetStmnt);
						id = key.getNext();
						stmnt.setLong(1, id);
						stmnt.setTimestamp(2, new java.sql.Timestamp(row.getTimeStamp()), Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"), Locale.GERMANY));
						stmnt.setLong(3, device.getid());
						stmnt.setInt(4, row.getPeriod());
						stmnt.setInt(5, 0);
						rowsAffected = stmnt.executeUpdate();
						stmnt.close();
						stmnt = null;
					} else {
						id = dataSet.getID();
					}
					stmntB = connect.prepareStatement(channelDataStmnt);
					stmntB.setEscapeProcessing(true);

					ok = true;
					boolean added = false;
					for (DataPackageValue value : row.values()) {
						if (dataSet != null) {
							ok = true;
							for (ChannelData cd : dataSet.channelDatas()) {
								if (cd.getChannelNr() == value.getChannelNr()) {
									ok = false;
									break;
								}
							}
						} else
							ok = true;

						if (!Double.isNaN(value.getValue()) && ok) {
							stmntB.setLong(1, id);
							stmntB.setInt(2, value.getChannelNr());
							stmntB.setBigDecimal(3, getBigDeci(value.getValue()));
							stmntB.setBigDecimal(4, getBigDeci(value.getCorrectedValue()));
							stmntB.setBigDecimal(5, getBigDeci(value.getCorrectedType()));
							stmntB.addBatch();
							added = true;
						}
					}
					if (added)
						stmntB.executeBatch();
					stmntB.close();
					i++;
					if (i % 900 == 0) {
						if (!connect.getAutoCommit()) {
							connect.commit();
						}
					}
				} catch (SQLException ex) {
					if (ex.getMessage().indexOf("Duplicate entry") < 0) {
						ex.printStackTrace();
					}
					if (stmnt != null) {
						try {
							stmnt.close();
						} catch (Exception e) {
						}
					}
					if (stmntB != null) {
						try {
							stmntB.close();
						} catch (Exception e) {
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (connect != null) {
				try {
					if (!connect.getAutoCommit()) {
						connect.commit();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
					connect.setAutoCommit(true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				freeConnection(dbConnection);
			}
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}
		return device;
	}

	/**
	 * Variant of the MySQL merge writer that keys stored data sets by their exact timestamp
	 * instead of the rounded one. A row therefore matches only when its timestamp equals the
	 * stored one exactly. It always executes the batch and writes no type column.
	 */
	public Device storeDataPackageMySqlAdd1(DataPackage dataPackage) throws Exception {
		PreparedStatement stmnt = null;
		PreparedStatement stmntB = null;
		int rowsAffected = 0;
		Device device = null;
		HashMap<Long, DataSet> map = new HashMap<Long, DataSet>();
		String dataSetStmnt = null;
		String channelDataStmnt = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("storeDataPackageMySqlAdd1");
			connect = dbConnection.getConnection();
			connect.setAutoCommit(false);
			device = Device.get(this, dataPackage.getDeviceID());
			if (device == null)
				device = Device.find(this, dataPackage.getDeviceName());
			for (Channel channel : device.channels()) {
				dataPackage.setFactor(channel.getChannelNr(), channel.getFactor());
				dataPackage.setOffset(channel.getChannelNr(), channel.getOffset());
			}
			for (DataSet d : device.dataSets(dataPackage.getMinTime() - 1000, dataPackage.getMaxTime())) {
				// Keys by getTimeStamp, while the lookup below uses the row's getTimeStamp, so
				// both sides must use the same units.
				map.put(d.getTimeStamp(), d);
			}
			dataSetStmnt = "INSERT INTO " + getSchema() + ".dataset" + " (DataSetID,TimeStamp,DeviceID,Period,Status)" + " VALUES (?,?,?,?,?)";

			channelDataStmnt = "INSERT INTO " + getSchema() + ".channeldata" + " (DataSetID,ChannelNr,Value,CorrectedValue,CorrectedType)" + " VALUES (?,?,?,?,?)";
			DBKeyGenerator key = DataSet.getKeyGenerator(this);
			long id = 0;
			boolean ok = true;
			DataSet dataSet = null;
			int i = 0;
			for (DataPackageRow row : dataPackage.rows()) {
				i++;
				try {
					dataSet = map.get(row.getTimeStamp());
					if (dataSet == null) {
						stmnt = connect.prepareStatement(dataSetStmnt);
						id = key.getNext();
						stmnt.setLong(1, id);
						stmnt.setString(2, Toolbox.getGMTTimeString("yyyy.MM.dd HH:mm:ss", row.getTimeStamp()));
						stmnt.setLong(3, device.getid());
						stmnt.setInt(4, row.getPeriod());
						stmnt.setInt(5, 0);
						rowsAffected = stmnt.executeUpdate();
						stmnt.close();
					} else {
						id = dataSet.getID();
					}
					stmntB = connect.prepareStatement(channelDataStmnt);
					stmntB.setEscapeProcessing(true);

					ok = true;
					for (DataPackageValue value : row.values()) {
						if (dataSet != null) {
							ok = true;
							for (ChannelData cd : dataSet.channelDatas()) {
								if (cd.getChannelNr() == value.getChannelNr()) {
									ok = false;
									break;
								}
							}
						} else
							ok = true;

						if (!Double.isNaN(value.getValue()) && ok) {
							stmntB.setLong(1, id);
							stmntB.setInt(2, value.getChannelNr());
							stmntB.setBigDecimal(3, getBigDeci(value.getValue()));
							stmntB.setBigDecimal(4, getBigDeci(value.getCorrectedValue()));
							stmntB.setBigDecimal(5, getBigDeci(value.getCorrectedType()));

							stmntB.addBatch();
						}
					}
					stmntB.executeBatch();
					stmntB.close();
					i++;
					if (i % 900 == 0) {
						if (!connect.getAutoCommit()) {
							connect.commit();
						}
					}
				} catch (SQLException ex) {
					if (ex.getMessage().indexOf("Duplicate entry") < 0) {
						ex.printStackTrace();
					}

					if (stmnt != null) {
						try {
							stmnt.close();
						} catch (Exception e) {
						}
					}
					if (stmntB != null) {
						try {
							stmntB.close();
						} catch (Exception e) {
						}
					}

				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (connect != null) {
				try {
					if (!connect.getAutoCommit()) {
						connect.commit();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
					connect.setAutoCommit(true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				freeConnection(dbConnection);
			}
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}
		return device;
	}

	/**
	 * Rebuilds a package for one device and period from stored values with times after from and up
	 * to till. Rows come sorted by time and channel number. Errors are printed, and the package
	 * built so far is returned.
	 */
	public DataPackage getDataPackage(Device device, int period, long from, long till) throws Exception {
		DataPackage p = DataPackage.create(device);
		p.setPeriod(period);
		String st = "SELECT d.timestamp,c.channelnr,c.value FROM " + getSchema() + ".dataset d,channeldata c" + " Where DeviceID=? and d.datasetid=c.dataSetID" + " and period=? "
				+ " and Timestamp>? and TimeStamp<=?" + " order by timestamp,channelNr";
		PreparedStatement stmnt = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		long oldTime = 0;
		long time = 0;
		DataPackageRow row = null;
		int curChannel = 0;
		int channelNr = 0;
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("getDataPackage " + device.getName());
			connect = dbConnection.getConnection();
			stmnt = connect.prepareStatement(st);
			stmnt.setObject(1, device.getID());
			stmnt.setInt(2, period);
			setTime(dbType, stmnt, 3, from);
			setTime(dbType, stmnt, 4, till);
			ResultSet rs = stmnt.executeQuery();
			while (rs.next()) {
				time = getDBTool().getDATE(rs, "TimeStamp");
				// A new package row starts whenever the time changes. The sort keeps each time's
				// values together, so a row is never reopened.
				if (oldTime != time) {
					row = p.createRow(time);
					curChannel = 1;
				}
				channelNr = rs.getInt("ChannelNr");
				// channels missing in the result are filled with 0
				for (int i = curChannel; i < channelNr; i++) {
					row.addValue(i, 0.0);
				}
				row.addValue(channelNr, rs.getDouble("Value"));
				// For example, channels 1 and 4 at one time: channel 1 is added, channels 2 and 3
				// get 0.0, then channel 4. Channels above the highest stored one are not padded.
				curChannel = channelNr + 1;
				oldTime = time;
			}
		} catch (SQLException se) {
			Debug.println("stmnt: " + st);

			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
			freeConnection(dbConnection);
		}
		return p;
	}

	/**
	 * Returns the earliest timestamp in dbversion through DBTool.getDATE, or 0 on any printed
	 * error.
	 */
	public long getDBVersionFirst() throws Exception {
		PreparedStatement stmnt = null;
		long ret = 0;
		try {
			stmnt = getConnection().prepareStatement("select min(timestamp) maxversion from dbversion");
			ResultSet rs = stmnt.executeQuery();
			if (rs.next()) {
				ret = getDBTool().getDATE(rs, "maxversion");

			}
		} catch (Exception se) {

			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}
		return ret;
	}

	/**
	 * Inserts a dbversion row whose ID is the current epoch milliseconds and whose timestamp is
	 * the given time. Vendor code 1062 is ignored silently; other errors are printed.
	 */
	public void setDBVersion(long time) {
		PreparedStatement stmnt = null;
		int rowsAffected = 0;
		try {
			stmnt = getConnection().prepareStatement("insert into dbversion (dbversionid,timestamp) values(?,?)");
			stmnt.setLong(1, System.currentTimeMillis());
			stmnt.setObject(2, getDBTool().getDATE(new Date(time)));
			rowsAffected = stmnt.executeUpdate();
		} catch (SQLException se) {
			if (se.getErrorCode() == 1062) {
			} else {
				se.printStackTrace();
			}

		} catch (Exception sex) {
			sex.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}

	}

	/**
	 * Reads one channel of one device for times after from and up to till. A subquery first
	 * narrows dataset to the device and range, and then channeldata is joined. Each row becomes a
	 * DataSet paired with one ChannelData, both switched to update mode. Errors are printed and
	 * return the rows read so far.
	 */
	public ArrayList<ChannelDataSet> channelDataSetsNeuTest(long deviceID, int channelNr, long from, long till) throws DBException {
		PreparedStatement stmnt = null;
		ArrayList<ChannelDataSet> list = new ArrayList<ChannelDataSet>();
		Connection connect = null;
		DBConnection dbConnection = null;
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("channelDataSetsNeuTest");
			connect = dbConnection.getConnection();
			// Parameter order follows the text: device, from, till, then channel number.
			stmnt = connect.prepareStatement("SELECT d.dataSetID,d.Timestamp,d.Period,c.value,c.type,c.correctedValue,c.CorrectedType FROM channeldata c, " + "(select datasetid,timestamp,period from "
					+ getSchema() + ".dataset where DeviceID=? and Timestamp>? and TimeStamp<=?) d" + " Where   d.datasetid=c.dataSetID" + " and c.channelNr=?" + " order by timestamp,period");
			stmnt.setLong(1, deviceID);
			setTime(dbType, stmnt, 2, from);
			setTime(dbType, stmnt, 3, till);
			stmnt.setInt(4, channelNr);
			ResultSet rs = stmnt.executeQuery();
			ChannelDataSet set = null;
			DataSet dataSet = null;
			ChannelData channelData = null;
			while (rs.next()) {
				dataSet = new DataSet(this);
				dataSet.setID(rs.getLong(1));
				dataSet.setTimeStamp(getDBTool().getDATE(rs, 2));
				dataSet.setPeriod(rs.getInt(3));
				dataSet.setStoreActionUpdate();
				channelData = new ChannelData(dataSet, channelNr);
				channelData.setValue(rs.getDouble(4));
				channelData.setType(rs.getInt(5));
				channelData.setCorrectedValue(rs.getDouble(6));
				channelData.setCorrectedType(rs.getInt(7));
				channelData.setStoreActionUpdate();
				set = new ChannelDataSet(dataSet, channelData);
				list.add(set);
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
			freeConnection(dbConnection);
		}
		return list;

	}

	/**
	 * Variant limited to period 900 and status 0, which also filters channeldata by its own
	 * deviceid column. The device ID is therefore bound twice.
	 */
	public ArrayList<ChannelDataSet> channelDataSetsTest(long deviceID, int channelNr, long from, long till) throws DBException {
		PreparedStatement stmnt = null;
		ArrayList<ChannelDataSet> list = new ArrayList<ChannelDataSet>();
		Connection connect = null;
		DBConnection dbConnection = null;
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("channelDataSetsTest");
			connect = dbConnection.getConnection();
			stmnt = connect.prepareStatement("SELECT d.dataSetID,d.Timestamp,d.Period,c.value,c.type,c.correctedValue,c.CorrectedType FROM " + getSchema() + ".dataset d,channeldata c "
					+ " Where d.DeviceID=? and c.deviceid=? and c.channelNr=? and d.datasetid=c.dataSetID" + " and d.period=900 and Timestamp>? and TimeStamp<=?  and d.status=0"
					+ " order by d.deviceid,timestamp,period");
			stmnt.setLong(1, deviceID);
			stmnt.setLong(2, deviceID);
			stmnt.setInt(3, channelNr);
			setTime(dbType, stmnt, 4, from);
			setTime(dbType, stmnt, 5, till);
			ResultSet rs = stmnt.executeQuery();
			ChannelDataSet set = null;
			DataSet dataSet = null;
			ChannelData channelData = null;
			while (rs.next()) {
				dataSet = new DataSet(this);
				dataSet.setID(rs.getLong(1));
				dataSet.setTimeStamp(getDBTool().getDATE(rs, 2));
				dataSet.setPeriod(rs.getInt(3));
				dataSet.setStoreActionUpdate();
				channelData = new ChannelData(dataSet, channelNr);
				channelData.setValue(rs.getDouble(4));
				channelData.setType(rs.getInt(5));
				channelData.setCorrectedValue(rs.getDouble(6));
				channelData.setCorrectedType(rs.getInt(7));
				channelData.setStoreActionUpdate();
				set = new ChannelDataSet(dataSet, channelData);
				list.add(set);
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
			freeConnection(dbConnection);
		}
		return list;

	}

	/**
	 * Returns every stored period of one channel for times after from and up to till, ordered by
	 * time and then period, each as a new DataSet with one ChannelData.
	 */
	public ArrayList<ChannelDataSet> channelDataSets(long deviceID, int channelNr, long from, long till) throws DBException {
		PreparedStatement stmnt = null;
		ArrayList<ChannelDataSet> list = new ArrayList<ChannelDataSet>();
		Connection connect = null;
		DBConnection dbConnection = null;
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("channelDataSets");
			connect = dbConnection.getConnection();
			stmnt = connect.prepareStatement("SELECT d.dataSetID,d.Timestamp,d.Period,c.value,c.type,c.correctedValue,c.CorrectedType FROM " + getSchema() + ".dataset d,channeldata c "
					+ " Where d.DeviceID=? and d.datasetid=c.dataSetID" + " and c.channelNr=?" + " and Timestamp>? and TimeStamp<=?" + " order by d.deviceid,timestamp,period");
			stmnt.setLong(1, deviceID);
			stmnt.setInt(2, channelNr);
			setTime(dbType, stmnt, 3, from);
			setTime(dbType, stmnt, 4, till);
			ResultSet rs = stmnt.executeQuery();
			ChannelDataSet set = null;
			DataSet dataSet = null;
			ChannelData channelData = null;
			while (rs.next()) {
				dataSet = new DataSet(this);
				dataSet.setID(rs.getLong(1));
				dataSet.setTimeStamp(getDBTool().getDATE(rs, 2));
				dataSet.setPeriod(rs.getInt(3));
				dataSet.setStoreActionUpdate();
				channelData = new ChannelData(dataSet, channelNr);
				channelData.setValue(rs.getDouble(4));
				channelData.setType(rs.getInt(5));
				channelData.setCorrectedValue(rs.getDouble(6));
				channelData.setCorrectedType(rs.getInt(7));
				channelData.setStoreActionUpdate();
				set = new ChannelDataSet(dataSet, channelData);
				list.add(set);
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
			freeConnection(dbConnection);
		}
		return list;

	}

	/**
	 * Deletes one channel's values for a device in two steps. The dataset IDs that carry the
	 * channel are read through a pool connection, which is then freed. One delete per ID runs on
	 * the shared connection, reusing a single prepared statement. The dataset rows stay, and an
	 * error stops the deletes at that point.
	 */
	public void deleteChannelDatas(long deviceID, int channelNr) throws DBException {
		PreparedStatement stmnt = null;
		ArrayList<ChannelDataSet> list = new ArrayList<ChannelDataSet>();
		Connection connect = null;
		DBConnection dbConnection = null;
		ArrayList<Long> idList = new ArrayList<Long>();
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("deleteChannelDatas");
			connect = dbConnection.getConnection();
			stmnt = connect.prepareStatement("SELECT d.datasetid FROM " + getSchema() + ".dataset d,channeldata c " + " Where d.DeviceID=? and d.datasetid=c.dataSetID" + " and c.channelNr=?");
			stmnt.setLong(1, deviceID);
			stmnt.setInt(2, channelNr);
			ResultSet rs = stmnt.executeQuery();
			ChannelDataSet set = null;
			DataSet dataSet = null;
			ChannelData channelData = null;
			while (rs.next()) {
				idList.add(rs.getLong(1));
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
			freeConnection(dbConnection);
		}
		// The shared connection's auto-commit setting decides when these deletes become permanent.
		try {
			int rowsAffected = 0;
			byte[] byteData = null;
			Connection con = getConnection();

			stmnt = con.prepareStatement("delete from channeldata where datasetid=? and channelnr=?");
			for (Long id : idList) {

				stmnt.setLong(1, id);
				stmnt.setInt(2, channelNr);
				rowsAffected = stmnt.executeUpdate();

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}

	}

	/**
	 * Loads one channel's values for times after startSearch and up to stopSearch, then picks one
	 * entry. It returns null when nothing is found.
	 */
	public ChannelDataSet getChannelDataSet(Channel channel, long refTime, long startSearch, long stopSearch) throws Exception {
		PreparedStatement stmnt = null;
		ArrayList<ChannelDataSet> list = new ArrayList<ChannelDataSet>();
		Connection connect = null;
		DBConnection dbConnection = null;
		ChannelDataSet channelDataSet = null;
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("getChannelDataSet");
			connect = dbConnection.getConnection();
			stmnt = connect
					.prepareStatement("SELECT d.dataSetID,d.Timestamp,d.Period,d.status,c.value,c.type,c.correctedValue,c.CorrectedType FROM " + getSchema() + ".dataset d,channeldata c"
							+ " Where DeviceID=? and d.datasetid=c.dataSetID" + " and c.channelNr=?" + " and Timestamp>? and TimeStamp<=?" + " order by deviceid,timestamp,period");
			stmnt.setLong(1, channel.getDevice().getid());
			stmnt.setLong(2, channel.getChannelNr());
			setTime(dbType, stmnt, 3, startSearch);
			setTime(dbType, stmnt, 4, stopSearch);
			ResultSet rs = stmnt.executeQuery();
			ChannelDataSet set = null;
			DataSet dataSet = null;
			ChannelData channelData = null;
			while (rs.next()) {

				dataSet = new DataSet(this);
				dataSet.setID(rs.getLong(1));
				dataSet.setTimeStamp(getDBTool().getDATE(rs, 2));
				dataSet.setPeriod(rs.getInt(3));
				dataSet.setStatus(rs.getInt(4));
				dataSet.setStoreActionUpdate();
				channelData = new ChannelData(dataSet, channel.getChannelNr());
				channelData.setStoreActionUpdate();
				channelData.setValue(rs.getDouble(5));
				channelData.setType(rs.getInt(6));
				channelData.setCorrectedValue(rs.getDouble(7));
				channelData.setCorrectedType(rs.getInt(8));

				set = new ChannelDataSet(dataSet, channelData);
				list.add(set);

			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
			freeConnection(dbConnection);
		}
		// An entry of type ChannelData.TYPE_CALC wins outright, and the first such entry in time
		// order is used.
		for (ChannelDataSet c : list) {
			if (c.getType() == ChannelData.TYPE_CALC) {
				channelDataSet = c;
				break;
			}
		}
		if (channelDataSet == null) {
			long dif = 0;
			long minDif = Long.MAX_VALUE;
			// Otherwise the entry closest to refTime wins, and the strict comparison keeps the
			// earlier one on ties. For example, with refTime 12:00 and entries at 11:55 and 12:05,
			// the 11:55 entry is returned.
			for (ChannelDataSet c : list) {
				dif = c.getTimeStamp() - refTime;
				if (dif < 0) {
					dif = dif * -1;
				}
				if (dif < minDif) {
					minDif = dif;
					channelDataSet = c;
				}
			}

		}
		return channelDataSet;
	}

	/**
	 * Returns the first value in time, then period, order with a time strictly between startTime
	 * and endTime, or null. The end bound is exclusive here, unlike in getChannelDataSetEnd.
	 */
	public ChannelDataSet getChannelDataSetStart(Channel channel, long startTime, long endTime) throws Exception {
		PreparedStatement stmnt = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		ChannelDataSet channelDataSet = null;
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("getChannelDataSetStart");
			connect = dbConnection.getConnection();
			stmnt = connect
					.prepareStatement("SELECT d.dataSetID,d.Timestamp,d.Period,d.status,c.value,c.type,c.correctedValue,c.CorrectedType FROM " + getSchema() + ".dataset d,channeldata c"
							+ " Where DeviceID=? and d.datasetid=c.dataSetID" + " and c.channelNr=?" + " and Timestamp>? and TimeStamp<?" + " order by deviceid,timestamp,period");
			stmnt.setLong(1, channel.getDevice().getid());
			stmnt.setLong(2, channel.getChannelNr());
			setTime(dbType, stmnt, 3, startTime);
			setTime(dbType, stmnt, 4, endTime);
			ResultSet rs = stmnt.executeQuery();
			DataSet dataSet = null;
			ChannelData channelData = null;
			if (rs.next()) {
				dataSet = new DataSet(this);
				dataSet.setID(rs.getLong(1));
				dataSet.setTimeStamp(getDBTool().getDATE(rs, 2));
				dataSet.setPeriod(rs.getInt(3));
				dataSet.setStatus(rs.getInt(4));
				dataSet.setStoreActionUpdate();
				channelData = new ChannelData(dataSet, channel.getChannelNr());
				channelData.setStoreActionUpdate();
				channelData.setValue(rs.getDouble(5));
				channelData.setType(rs.getInt(6));
				channelData.setCorrectedValue(rs.getDouble(7));
				channelData.setCorrectedType(rs.getInt(8));
				channelDataSet = new ChannelDataSet(dataSet, channelData);
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
			freeConnection(dbConnection);
		}
		return channelDataSet;
	}

	/**
	 * Returns the latest value with a time after startTime and up to endTime, taken from a
	 * descending time sort, or null.
	 */
	public ChannelDataSet getChannelDataSetEnd(Channel channel, long startTime, long endTime) throws Exception {
		PreparedStatement stmnt = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		ChannelDataSet channelDataSet = null;
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("getChannelDataSetEnd");
			connect = dbConnection.getConnection();
			stmnt = connect.prepareStatement(
					"SELECT d.dataSetID,d.Timestamp,d.Period,d.status,c.value,c.type,c.correctedValue,c.CorrectedType FROM " + getSchema() + ".dataset d,channeldata c"
							+ " Where DeviceID=? and d.datasetid=c.dataSetID" + " and c.channelNr=?" + " and Timestamp>? and TimeStamp<=?" + " order by timestamp desc");
			stmnt.setLong(1, channel.getDevice().getid());
			stmnt.setLong(2, channel.getChannelNr());
			setTime(dbType, stmnt, 3, startTime);
			setTime(dbType, stmnt, 4, endTime);
			ResultSet rs = stmnt.executeQuery();
			DataSet dataSet = null;
			ChannelData channelData = null;
			if (rs.next()) {
				dataSet = new DataSet(this);
				dataSet.setID(rs.getLong(1));
				dataSet.setTimeStamp(getDBTool().getDATE(rs, 2));
				dataSet.setPeriod(rs.getInt(3));
				dataSet.setStatus(rs.getInt(4));
				dataSet.setStoreActionUpdate();
				channelData = new ChannelData(dataSet, channel.getChannelNr());
				channelData.setStoreActionUpdate();
				channelData.setValue(rs.getDouble(5));
				channelData.setType(rs.getInt(6));
				channelData.setCorrectedValue(rs.getDouble(7));
				channelData.setCorrectedType(rs.getInt(8));
				channelDataSet = new ChannelDataSet(dataSet, channelData);
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
			freeConnection(dbConnection);
		}
		return channelDataSet;
	}

	/**
	 * Set for the span of one storeDataSet call.
	 */
	boolean storeDataSetActive = false;
	/**
	 * Serializes storeDataSet calls, with the usual ten-minute wait.
	 */
	Semaphore semaphoreStoreDataSet = new Semaphore(1);

	/**
	 * Writes one DataSet and its changed channel values in one transaction on a pool connection.
	 * An empty set is rejected with STORE_EMPTY_DATASET, and a set holding any NaN value with
	 * STORE_DATASET_NOT_VALID, before any wait.
	 */
	public void storeDataSet(DataSet dataSet) throws Exception {
		if (dataSet != null && dataSet.channelDatas().size() > 0) {
			boolean ok = true;
			for (ChannelData channelData : dataSet.channelDatas()) {
				if (Double.isNaN(channelData.getValue())) {
					ok = false;
					break;
				}
			}
			if (ok) {
				if (semaphoreStoreDataSet.tryAcquire(10, TimeUnit.MINUTES)) {
					PreparedStatement stmnt = null;
					PreparedStatement stmntB = null;
					int rowsAffected = 0;
					String dataSetStmnt = null;
					String channelDataStmnt = null;
					Connection connect = null;
					DBConnection dbConnection = null;
					try {
						// If the flag is already set, the call dumps the stack and fails. The
						// finally clears the flag again, so the next call proceeds.
						if (storeDataSetActive) {
							Debug.println("storeDataSetActive");
							Thread.dumpStack();
							throw new Exception("storeDataSetActive");
						}
						storeDataSetActive = true;
						dbConnection = getPoolConnection();
						dbConnection.setRemark("storeDataSet");
						connect = dbConnection.getConnection();
						connect.setAutoCommit(false);
						dataSetStmnt = "INSERT INTO " + getSchema() + ".dataset" + " (DataSetID,TimeStamp,DeviceID,Period,Status)" + " VALUES (?,?,?,?,?)";
						channelDataStmnt = "INSERT INTO " + getSchema() + ".channeldata" + " (DataSetID,ChannelNr,Value,Type,CorrectedValue,CorrectedType)" + " VALUES (?,?,?,?,?,?)";

						DBKeyGenerator key = DataSet.getKeyGenerator(this);
						long id = 0;
						// A dirty set, or one with no ID, gets a new dataset record and a fresh
						// key, and the set takes that ID. For example, a stored set with ID 42
						// that is not dirty keeps 42, and only its dirty channel values are
						// inserted.
						if (dataSet.isDirty() || dataSet.getid() == 0) {
							stmnt = connect.prepareStatement(dataSetStmnt);
							id = key.getNext();
							dataSet.setID(id);
							dataSet.setStoreActionUpdate();
							stmnt.setLong(1, id);
							setTime(dbType, stmnt, 2, dataSet.getTimeStamp());
							stmnt.setLong(3, dataSet.getDevice().getid());
							stmnt.setInt(4, dataSet.getPeriod());
							stmnt.setInt(5, dataSet.getStatus());
							rowsAffected = stmnt.executeUpdate();
							stmnt.close();
						} else
							id = dataSet.getid();
						stmnt = null;
						stmntB = connect.prepareStatement(channelDataStmnt);
						stmntB.setEscapeProcessing(true);
						for (ChannelData channelData : dataSet.channelDatas()) {
							// Only dirty values are batched. The NaN test repeats the up-front
							// check, which has already rejected any NaN.
							if (channelData.isDirty() && !Double.isNaN(channelData.getValue())) {
								stmntB.setLong(1, id);
								stmntB.setInt(2, channelData.getChannelNr());
								stmntB.setDouble(3, channelData.getValue());
								stmntB.setBigDecimal(4, channelData.getBigDeci(channelData.getType()));
								stmntB.setDouble(5, channelData.getCorrectedValue());
								stmntB.setBigDecimal(6, channelData.getBigDeci(channelData.getCorrectedType()));
								stmntB.addBatch();
							}
						}
						stmntB.executeBatch();
						stmntB.close();
						storeDataSetActive = false;
					} catch (CommunicationsException e) {
						dbConnection.reloadConnection();
						throw e;
					} catch (SQLException ex) {
						if (ex.getMessage().indexOf("Duplicate entry") < 0) {
							ex.printStackTrace();
						}

						if (stmnt != null) {
							try {
								stmnt.close();
							} catch (Exception e) {
							}
						}
						if (stmntB != null) {
							try {
								stmntB.close();
							} catch (Exception e) {
							}
						}
						// Other SQL errors roll back and are rethrown. Duplicates are neither
						// rolled back nor rethrown, so the finally commits whatever of this set
						// was inserted before the error.
						if (ex.getMessage().indexOf("Duplicate entry") < 0) {
							try {
								connect.rollback();
							} catch (Exception e) {
							}
							throw ex;
						}

					} finally {
						// The commit runs on every path, then auto-commit is restored and the
						// entry returned before the permit is released.
						if (connect != null) {
							try {
								if (!connect.getAutoCommit()) {
									connect.commit();
								}
							} catch (Exception e) {
							}
							try {
								connect.setAutoCommit(true);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							freeConnection(dbConnection);
						}
						if (stmnt != null) {
							try {
								stmnt.close();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							stmnt = null;
						}
						storeDataSetActive = false;
						semaphoreStoreDataSet.release();
					}

				} else {
					throw new DBException("Timeout 10min", DBException.STORE_TIMEOUT);
				}
			} else
				throw new DBException("DataSet  channeldata not valid", DBException.STORE_DATASET_NOT_VALID);
		} else
			throw new DBException("DataSet empty channeldata", DBException.STORE_EMPTY_DATASET);

	}

	/**
	 * Returns the latest dbversion timestamp, or 0 on any printed error; getDBVersionFirst is its
	 * counterpart.
	 */
	public long getDBVersion() throws Exception {
		PreparedStatement stmnt = null;
		long ret = 0;
		try {
			stmnt = getConnection().prepareStatement("select max(timestamp) maxversion from dbversion");
			ResultSet rs = stmnt.executeQuery();
			if (rs.next()) {
				ret = getDBTool().getDATE(rs, "maxversion");
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
		}
		return ret;
	}

	/**
	 * Loads every data set of a device for times after from and up to till, with its channel
	 * values, in one join. Consecutive rows with the same data set ID and period are grouped into
	 * one DataSet, and sorting by ID keeps each set's rows together. Errors are printed, and the
	 * sets built so far are returned.
	 */
	public DBObjectList<DataSet> getAllFill(Device device, long from, long till) throws Exception {
		DBObjectList<DataSet> list = new DBObjectList<DataSet>();

		PreparedStatement stmnt = null;
		Connection connect = null;
		DBConnection dbConnection = null;
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("getAllFill");
			connect = dbConnection.getConnection();
			stmnt = connect.prepareStatement("SELECT d.dataSetID,d.Timestamp,d.Period,d.status,c.value,c.type,c.correctedValue,c.CorrectedType,c.channelnr FROM " + getSchema() + "."
					+ DataSet.mainTable + " d," + ChannelData.mainTable + " c" + " Where DeviceID=? and d.datasetid=c.dataSetID" + " and Timestamp>? and TimeStamp<=?"
					+ " order by deviceid,d.datasetid,period,timestamp");
			stmnt.setLong(1, device.getid());
			setTime(dbType, stmnt, 2, from);
			setTime(dbType, stmnt, 3, till);
			ResultSet rs = stmnt.executeQuery();
			DataSet dataSet = null;
			ChannelData channelData = null;
			long lastid = 0;
			long id = 0;
			int lastPeriod = -1;
			int period = 0;
			while (rs.next()) {
				id = rs.getLong(1);
				period = rs.getInt(3);
				// Together with lastid starting at 0 and lastPeriod at -1, this makes the first
				// row always open a new DataSet.
				if (id != lastid || lastPeriod != period) {
					dataSet = new DataSet(this);
					dataSet.setID(id);
					dataSet.setTimeStamp(getDBTool().getDATE(rs, 2));
					dataSet.setPeriod(period);
					dataSet.setStatus(rs.getInt(4));
					dataSet.setStoreActionUpdate();
					list.add(dataSet);
				}
				lastid = id;
				lastPeriod = period;

				// The channel number is read by column name; the other values are read by
				// position.
				channelData = dataSet.createChannelData(rs.getInt("channelnr"));
				channelData.setStoreActionUpdate();
				channelData.setValue(rs.getDouble(5));
				channelData.setType(rs.getInt(6));
				channelData.setCorrectedValue(rs.getDouble(7));
				channelData.setCorrectedType(rs.getInt(8));

			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
			freeConnection(dbConnection);
		}
		return list;
	}

	/**
	 * Inserts a Medium row whose ID and Type both take the given type, stamped with the current
	 * time, through executeInsert, so the insert is also mirrored to clientFactory. The returned
	 * object is built locally from the arguments, not read back. A duplicate surfaces as
	 * DBException UNIQUE.
	 */
	public Medium createNewMedium(int type, String name, String description, String unit, String powerUnit, boolean canSum) throws Exception {
		String insertStmnt = "INSERT INTO Medium " + "(MediumID,Name,Description,TimeStamp,Type,CanSum,Unit,PowerUnit) VALUES (?,?,?,?,?, ?,?,?)";
		Medium medium = new Medium(this);
		medium.setID(type);
		medium.setName(name);
		medium.setDescription(description);
		medium.setUnit(unit);
		medium.setPowerUnit(powerUnit);
		medium.setCanSum(canSum);

		String stmnt = insertStmnt;
		Object[] param = new Object[8];
		param[0] = type;
		param[1] = name;
		param[2] = description;
		param[3] = new Date(System.currentTimeMillis());
		param[4] = type;
		param[5] = canSum;
		param[6] = unit;
		param[7] = powerUnit;
		executeInsert(medium, stmnt, param);
		return medium;
	}

	/**
	 * Groups joined rows for one device and period, with times after from and up to till, by data
	 * set ID. Each row creates a ChannelData bound to the current set and also passes its channel
	 * number to addChannelData.
	 */
	public DBObjectList<DataSet> dataSetsFillAll(long deviceID, int period, long from, long till) throws DBException {
		PreparedStatement stmnt = null;
		DBObjectList<DataSet> list = new DBObjectList<DataSet>();
		Connection connect = null;
		DBConnection dbConnection = null;
		try {
			dbConnection = getPoolConnection();
			dbConnection.setRemark("dataSetsFilled");
			connect = dbConnection.getConnection();
			stmnt = connect.prepareStatement("SELECT d.dataSetID,d.Timestamp,c.value,c.type,c.correctedValue,c.CorrectedType,c.channelNr FROM " + getSchema() + ".dataset d,channeldata c "
					+ " Where d.DeviceID=? and period=? and d.datasetid=c.dataSetID" + " and Timestamp>? and TimeStamp<=?" + " order by d.deviceid,timestamp,dataSetID,channelnr");
			stmnt.setLong(1, deviceID);
			stmnt.setLong(2, period);
			setTime(dbType, stmnt, 3, from);
			setTime(dbType, stmnt, 4, till);
			ResultSet rs = stmnt.executeQuery();
			DataSet dataSet = null;
			ChannelData channelData = null;
			long dataSetID = 0;
			long oldDataSetID = -1;
			int channelNr = 0;
			while (rs.next()) {
				dataSetID = rs.getLong(1);
				// A finished set is added when the ID changes, and the last one after the loop.
				// After an error, the set being built is not added.
				if (dataSetID != oldDataSetID) {
					if (dataSet != null) {
						list.add(dataSet);
					}
					oldDataSetID = dataSetID;
					dataSet = new DataSet(this);
					dataSet.setID(dataSetID);
					dataSet.setTimeStamp(getDBTool().getDATE(rs, 2));
					dataSet.setPeriod(period);
					dataSet.setStoreActionUpdate();
				}
				channelNr = rs.getInt(7);
				channelData = new ChannelData(dataSet, channelNr);
				channelData.setValue(rs.getDouble(3));
				channelData.setType(rs.getInt(4));
				channelData.setCorrectedValue(rs.getDouble(5));
				channelData.setCorrectedType(rs.getInt(6));
				channelData.setStoreActionUpdate();
				dataSet.addChannelData(channelNr);
			}
			if (dataSet != null)
				list.add(dataSet);

		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stmnt = null;
			}
			freeConnection(dbConnection);
		}
		return list;
	}

	/**
	 * Manual start: sets up debug output, gets the default factory through DBCallCenter for fixed
	 * connection values, and prints it.
	 */
	public static void main(String[] args) {
		try {
			Debug.init();
			String host = "dbhost.example";
			String instance = "webdb";
			String user = "web";
			String password = "<password>";
			DBCallCenter c = DBCallCenter.getCenter(host, instance, user, password);
			DBFactory factory = c.getDefault();
			Debug.println("Factory: " + factory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
