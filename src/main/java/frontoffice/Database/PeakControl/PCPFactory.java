/*
 * Builds one shared database access object for peak-control data. The constructor picks a JDBC
 * driver and url from the host and instance strings, and getDefault hands out that single instance
 * until reset clears it. getConnection keeps one cached connection and replaces it when it is
 * missing, closed or idle for more than ten minutes; getNewConnection makes up to three attempts,
 * pausing for a time chosen by the error code. The query methods all fetch their connection
 * through getConnection: pcpDevices builds devices with their channels and load channels, while
 * pcpDataSets and pcpLoadSets group joined measurement rows into time-stamped sets. setTime binds
 * time parameters in the form the database type needs.
 */
package frontoffice.Database.PeakControl;

import frontoffice.Database.DBConnection;
import frontoffice.Database.DBException;
import frontoffice.Database.DBTool;
import frontoffice.Database.Debug;
import frontoffice.Database.Factory;
import frontoffice.Database.Loader;
import frontoffice.Database.Toolbox;
import frontoffice.Util.MyTokenizer;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import oracle.jdbc.driver.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;

/**
* Diese Klasse speichert alle Zugriffsdaten und bietet Methoden,
* welche eine Verbindung zur Db mit Access-rechten erstellt, und
* diese dann zurueckgibt.
*/
public class PCPFactory {

	protected String instance = null;
	protected String driver = null;
	protected String url = null;
	protected String user = null;
	protected String password = null;
	private Connection con = null;
	protected String mailServer = null;
	/**
	 * False makes getConnection build a new connection on its next call; setConnectOk lets callers
	 * set it, and getConnection sets it true only after a connection opens.
	 */
	private boolean connect_ok = true;

	protected long serverTime = 0;
	protected long clientTime = 0;
	protected long deltaTime = 0;
	int dbPort = 0;

	protected List<DBConnection> connectionList = Collections.synchronizedList(new ArrayList<DBConnection>());

	protected String host = "localhost";
	public final static int MYSQL = 1;
	public final static int ORACLE = 2;
	public final static int MSSQL = 3;
	/**
	 * Stays MYSQL for the pcpdb instance, since only the other constructor branches set MSSQL or
	 * ORACLE; setTime, getNewConnection and getSchema all switch on it.
	 */
	protected int dbType = MYSQL;

	protected PCPDBTool dbTool=null;

	/**
	* Standard-Konstruktor erhaelt die Zugriffsdaten
	* user: User-Name
	* password: Dazugehoeriges Password
	* instance: Name der Oracle-Inatanz
	*/
	private PCPFactory(String host, String instance, String user, String password) throws RemoteException {
		this.host = host;
		// A host such as db:3307 is split at the colon into host db and port 3307; only the Oracle
		// url uses dbPort, which defaults to 1521 when no port was given.
		if (host != null && host.indexOf(":") > 0) {
			MyTokenizer t = new MyTokenizer(host, ":");
			this.host = t.get(0);
			dbPort = t.getInt(1);
		}
		this.instance = instance;
		try {
			// Instance pcpdb selects MySQL and tries the newer driver class first; if neither
			// class loads, driver and url stay null.
			if (instance.equalsIgnoreCase("pcpdb")) {
				if (Loader.getDefault().forName(Factory.MYSQLDB_DRIVER8)) {
					Debug.println("Driver:" + Factory.MYSQLDB_DRIVER8);
					driver = Factory.MYSQLDB_DRIVER8;
					url = "jdbc:mysql://" + this.host + "/" + instance + "?useUnicode=true&characterEncoding=UTF-8&autoReconnect=true&useJDBCCompliantTimezoneShift=true&useServerPrepStmts=true&rewriteBatchedStatements=true&useCompression=true&cachePrepStmts=true&serverTimezone="+TimeZone.getDefault().getID();
				} else if (Loader.getDefault().forName(Factory.MYSQLDB_DRIVER5)) {
					driver = Factory.MYSQLDB_DRIVER5;
					url = "jdbc:mysql://" + this.host + "/" + instance + "?useUnicode=true&characterEncoding=UTF-8&autoReconnect=true&useJDBCCompliantTimezoneShift=true&useServerPrepStmts=true&rewriteBatchedStatements=true&useCompression=true&cachePrepStmts=true";
				}
			} else if (instance.indexOf("\\") > 0 || instance.indexOf("/") > 0) {
				String temp = instance;
				int index = temp.indexOf("\\");
				if (index <= 0) {
					index = temp.indexOf("/");
				}
				instance = temp.substring(0, index);
				String dataBase = temp.substring(index + 1);
				// The SQL Server urls use the host argument as given, including any port suffix,
				// always add port 1433, and carry user and password inside the url.
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
				driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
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
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
				driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
				url = "jdbc:sqlserver://" + host + ":1433;User=" + user + ";Password=" + password + ";DatabaseName=" + instance + ";SelectMethod=Cursor";
				dbType = MSSQL;
			} else {
				if (dbPort == 0) {
					dbPort = 1521;
				}
				driver = "oracle.jdbc.driver.OracleDriver";
				url = "jdbc:oracle:thin:@" + this.host + ":" + dbPort + ":" + instance;
				dbType = ORACLE;
			}
		} catch (Exception e) {
			if (dbPort == 0) {
				dbPort = 1521;
			}
			driver = "oracle.jdbc.driver.OracleDriver";
			url = "jdbc:oracle:thin:@" + this.host + ":" + dbPort + ":" + instance;
			dbType = ORACLE;
			e.printStackTrace();
		}

		this.user = user;
		this.password = password;
		// PCPDBTool is given this factory only after driver, url and dbType are settled.
		if(dbTool==null){
			dbTool=new PCPDBTool(this);
		}
	}

	/**
	 * Schliesst die aktuelle Verbindung zur Datenbank
	 */
	public void close(){
		try {
			if(con!=null){
				con.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the cached connection and drops the singleton, so the next getDefault call builds a
	 * new factory from its arguments.
	 */
	public static void reset() {
		if (pcpFactory != null) {
			pcpFactory.close();
		}
		pcpFactory = null;
	}

	public int getDBType() {
		return dbType;
	}

	public PCPDBTool getPCPDBTool(){
		return dbTool;
	}
	
	public String getHost() throws RemoteException{
		return host;
	}


	static PCPFactory pcpFactory = null;

	/**
	 * The arguments count only when no instance exists yet; later calls return the existing
	 * factory and ignore them.
	 */
	public static PCPFactory getDefault(String host, String instance, String user, String password) throws RemoteException {
		if (pcpFactory == null) {
			pcpFactory = new PCPFactory(host, instance, user, password);
		}
		return pcpFactory;
	}


	private String schema = null;

	/**
	 * Computed once and cached: pcp for Oracle and SQL Server, pcpdb otherwise.
	 */
	public String getSchema() throws SQLException, DBException {
		if (schema == null) {
			if (dbType == ORACLE) {
				schema = "pcp";
			} else if (dbType == MSSQL) {
				schema = "pcp";
			} else {
				schema = "pcpdb";
			}
			return schema;
		}
		return schema;
	}

	/**
	* Erstellt eine Verbindung zur Datenbank
	*/
	public void connect(String user, String password) throws SQLException, DBException {
		this.user = user;
		this.password = password;
		connect();
	}

	/**
	* Erstellt eine Verbindung zur Datenbank
	*/
	public boolean connect() throws DBException {
		try {
			Loader.getDefault().forName(driver);
		} catch (Exception ce) {
			throw new DBException("No Database-Driver", DBException.NODRIVER);
		}
		con = getNewConnection();
		if (con != null) {
			return true;
		}
		return false;
	}

	/**
	* Erstellt eine Verbindung zur Datenbank
	*/
	public Connection getNewConnection() throws DBException {
		Connection c = null;
		boolean ok = false;
		int count = 0;
		do {
			try {
				count++;
				if (dbType == ORACLE) {
					c = getOracleConnection(url, user, password);
				} else {
					c = DriverManager.getConnection(url, user, password);
				}
				ok = true;
			} catch (SQLException se) {
				c = null;
				// Codes 0 and 17002 are not printed here because the retry branches below deal
				// with them.
				if (se.getErrorCode() != 0 && se.getErrorCode() != 17002) {
					Debug.println("se.getErrorCode():" + se.getErrorCode());
				}
				if (se.getErrorCode() == 17002 && count < 2) {
					try {
						Thread.sleep(2000);
					} catch (Exception ex) {
					}
				} else if (se.getErrorCode() == 1033 || se.getErrorCode() == 1034) {
					try {
						Thread.sleep(2000);
					} catch (Exception ex) {
					}
					ok = false;
				} else if (se.getErrorCode() == 0) {
					try {
						Thread.sleep(3000 * count);
					} catch (Exception ex) {
					}
					ok = false;
				} else {
					se.printStackTrace();
					try {
						Thread.sleep(2000);
					} catch (Exception ex) {
					}
					ok = false;
					// the SQL Server url carries the password, so it is masked in the message
					String shownUrl = url == null ? null : url.replaceAll(";Password=[^;]*", ";Password=***");
					throw new DBException("No connection. Url:" + shownUrl + " User:" + user + ". Wrong password? ErrorCodeID:" + se.getErrorCode());
				}
			} catch (Exception ex) {
				c = null;
				ok = false;
				try {
					Thread.sleep(1000);
				} catch (Exception ex1) {
				}
			}
		} while (!ok && count < 3);
		return c;
	}

	/**
	 * Goes through OracleDataSource so the connection's default row prefetch can be set to 40 rows
	 * per round trip.
	 */
	public Connection getOracleConnection(String url, String user, String password) throws SQLException {
		// Create a OracleDataSource instance explicitly
		OracleDataSource ods = new OracleDataSource();

		// Set the URL
		ods.setURL(url);

		// Set your user name and password
		ods.setUser(user);
		ods.setPassword(password);

		OracleConnection connect = null;
		connect = (OracleConnection) ods.getConnection();
		connect.setDefaultRowPrefetch(40);
		return connect;
	}

	public void setConnectOk(boolean c) {
		connect_ok = c;
	}

	/**
	 * Time in milliseconds of the last getConnection call; it starts at 0, and getConnection
	 * compares it with the clock to retire idle connections.
	 */
	long lastConnectTime = 0;

	/**
	* Diese Methode gibt die aktuelle Verbindung zurueck
	*
	* @return null oder Connection, falls Verbindung noch besteht
	*/
	public Connection getConnection() throws SQLException, DBException {
		int i = 0;
		// A cached connection unused for more than 600000 ms (10 minutes) since the previous call
		// is closed and replaced, whatever its state.
		if (System.currentTimeMillis() - lastConnectTime > 600000 && con != null) {
			try {
				con.close();
			} catch (Exception e) {
			}
			con = null;
		}
		if (con == null) {
			connect_ok = false;
		} else {
			if (con.isClosed()) {
				connect_ok = false;
			}
		}
		if (!connect_ok) {
			// Up to 100 rounds, each calling getNewConnection with its own three attempts and
			// pauses; if all fail, con is returned as null, and a DBException from
			// getNewConnection ends the loop.
			while (!connect_ok && i < 100) {
				con = getNewConnection();
				if (con != null && !con.isClosed()) {
					connect_ok = true;
				}
				i++;
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}
		// Stamped on every call, whether the connection was reused, renewed or not obtained, so
		// the idle timer restarts with each use.
		lastConnectTime = System.currentTimeMillis();
		return con;
	}

	/**
	 * Reloads every device with its channels on each call and returns the first one with the given
	 * id, or null when none matches.
	 */
	public PCPDevice findDevice(long deviceID) throws Exception {
		PCPDevice pcpDevice = null;
		for (PCPDevice d : pcpDevices()) {
			if (d.getId() == deviceID) {
				pcpDevice = d;
				break;
			}
		}
		return pcpDevice;
	}

	/**
	 * Reads all device rows and closes the statement, then loads the channels and load channels of
	 * each device and attaches them to it; each of those queries gets its connection from
	 * getConnection again.
	 */
	public ArrayList<PCPDevice> pcpDevices() throws Exception {
		ArrayList<PCPDevice> list = new ArrayList<PCPDevice>();
		PreparedStatement stmnt = null;
		Connection connect = getConnection();
		stmnt = connect.prepareStatement("select * from device");
		ResultSet rs = stmnt.executeQuery();
		try {
			PCPDevice pcpDevice = null;
			while (rs.next()) {
				pcpDevice = new PCPDevice(this);
				pcpDevice.setId(rs.getLong("deviceid"));
				pcpDevice.setName(rs.getString("name"));
				pcpDevice.setDescription(rs.getString("description"));
				pcpDevice.setPeriod(rs.getInt("Period"));
				list.add(pcpDevice);
			}
		} finally {
			try {
				stmnt.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		for (PCPDevice p : list) {
			pcpChannel(p);
			pcpLoadChannel(p);
		}
		return list;
	}


	/**
	 * Adds each channel row of the device to the device and also returns the list, which
	 * pcpDevices does not use.
	 */
	private ArrayList<PCPChannel> pcpChannel(PCPDevice pcpDevice) throws Exception {
		ArrayList<PCPChannel> list = new ArrayList<PCPChannel>();
		PreparedStatement stmnt = null;
		Connection connect = getConnection();
		stmnt = connect.prepareStatement("select * from channel where deviceid=?");
		stmnt.setLong(1, pcpDevice.getId());
		ResultSet rs = stmnt.executeQuery();
		try {
			PCPChannel pcpChannel = null;
			while (rs.next()) {
				pcpChannel = new PCPChannel(pcpDevice);
				pcpChannel.setId(rs.getLong("channelid"));
				pcpChannel.setName(rs.getString("name"));
				pcpChannel.setDescription(rs.getString("description"));
				pcpChannel.setChannelNr(rs.getInt("ChannelNr"));
				pcpChannel.setPeriod(rs.getInt("Period"));
				list.add(pcpChannel);
				pcpDevice.addChannel(pcpChannel);
			}
		} finally {
			try {
				stmnt.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Load numbers are shifted by LOADNRDIF, so a stored LoadNr of 2 becomes 12, the same shift
	 * pcpLoadSets applies to load data.
	 */
	private ArrayList<PCPLoadChannel> pcpLoadChannel(PCPDevice pcpDevice) throws Exception {
		ArrayList<PCPLoadChannel> list = new ArrayList<PCPLoadChannel>();
		PreparedStatement stmnt = null;
		Connection connect = getConnection();
		stmnt = connect.prepareStatement("select * from loadchannel where deviceid=?");
		stmnt.setLong(1, pcpDevice.getId());
		ResultSet rs = stmnt.executeQuery();
		try {
			PCPLoadChannel pcpLoadChannel = null;
			while (rs.next()) {
				pcpLoadChannel = new PCPLoadChannel(pcpDevice);
				pcpLoadChannel.setId(rs.getLong("loadchannelid"));
				pcpLoadChannel.setName(rs.getString("name"));
				pcpLoadChannel.setDescription(rs.getString("description"));
				pcpLoadChannel.setLoadNr(rs.getInt("LoadNr")+PCPFactory.LOADNRDIF);
				pcpLoadChannel.setPeriod(rs.getInt("Period"));
				list.add(pcpLoadChannel);
				pcpDevice.addLoadChannel(pcpLoadChannel);
			}
		} finally {
			try {
				stmnt.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Wraps the millisecond time in a Date and delegates to the Object variant.
	 */
	public synchronized void setTime(PreparedStatement stmnt, int pos, long time) throws SQLException {
		setTime(stmnt, pos, new Date(time));
	}

	/**
	 * Oracle gets a DATE value from DBTool; other databases get a GMT string in yyyy.MM.dd
	 * HH:mm:ss form. obj must be a java.util.Date, or the cast throws ClassCastException.
	 */
	public synchronized void setTime(PreparedStatement stmnt, int pos, Object obj) throws SQLException {
		if (dbType == ORACLE) {
			obj = DBTool.getDATEOracle((Date) obj);
			stmnt.setObject(pos, obj);
		} else {
			stmnt.setString(pos, Toolbox.getGMTTimeString("yyyy.MM.dd HH:mm:ss", ((Date) obj).getTime()));
		}
	}

	/**
	 * Returns the device's data sets with timestamps after from and up to and including till, in
	 * query order by timestamp and channel number. Rows with the same getMapName key share one
	 * set, whose time and period come from its first row; within a set only the first row for each
	 * channel number is kept.
	 */
	public ArrayList<PCPDataSet> pcpDataSets(PCPDevice pcpDevice, long from, long till) throws Exception {
		ArrayList<PCPDataSet> list = new ArrayList<PCPDataSet>();
		PreparedStatement stmnt = null;
		Connection connect = getConnection();
		stmnt = connect.prepareStatement("select * from dataset d,channelData c where d.deviceid=? and d.datasetid=c.datasetid and d.timestamp>? and d.timestamp<=? order by d.timestamp,c.channelnr");
		stmnt.setLong(1, pcpDevice.getId());
		setTime(stmnt, 2, from);
		setTime(stmnt, 3, till);
		ResultSet rs = stmnt.executeQuery();
		try {
			PCPDataSet pcpDataSet = null;
			PCPChannelData pcpChannelData = null;
			HashMap<String, PCPDataSet> map=new HashMap<String, PCPDataSet>();
			long time = 0;
			int period = 0;
			int channelNr = 0;
			while (rs.next()) {
				time=dbTool.getDATE(rs, "TimeStamp");
				period=rs.getInt("period");
				pcpDataSet=map.get(getMapName(time, period));
				if (pcpDataSet == null) {
					pcpDataSet = new PCPDataSet();
					pcpDataSet.setTime(time);
					pcpDataSet.setPeriod(period);
					map.put(getMapName(time, period),pcpDataSet);
					list.add(pcpDataSet);
				}
				channelNr=rs.getInt("ChannelNr");
				pcpChannelData=pcpDataSet.getPCPChannelData(channelNr);
				if (pcpChannelData == null) {
					pcpChannelData = new PCPChannelData();
					pcpChannelData.setChannelNr(channelNr);
					pcpChannelData.setCorrectedType(rs.getInt("CorrectedType"));
					pcpChannelData.setType(rs.getInt("Type"));
					pcpChannelData.setCorrectedValue(rs.getDouble("CorrectedValue"));
					pcpChannelData.setValue(rs.getDouble("Value"));
					pcpDataSet.addChannelData(pcpChannelData);
				}
			}
		} finally {
			try {
				stmnt.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Builds the grouping key from time divided by 10000 (integer division, then cast to int) plus
	 * the period, e.g. t=1234567 and p=15 give 123_15.
	 */
	public String getMapName(long t,int p){
		int ret=(int)(t/10000);
		return ret+"_"+p;
	}

	/**
	 * Works like pcpDataSets but groups rows by exact timestamp, takes each set's period from its
	 * first row and stores load numbers shifted by LOADNRDIF.
	 */
	public ArrayList<PCPLoadSet> pcpLoadSets(PCPDevice pcpDevice, long from, long till) throws Exception {
		ArrayList<PCPLoadSet> list = new ArrayList<PCPLoadSet>();
		PreparedStatement stmnt = null;
		Connection connect = getConnection();
		stmnt = connect.prepareStatement("select * from loadset d,loadData c where d.deviceid=? and d.loadsetid=c.loadsetid and d.timestamp>? and d.timestamp<=? order by d.timestamp,c.loadnr");
		stmnt.setLong(1, pcpDevice.getId());
		setTime(stmnt, 2, from);
		setTime(stmnt, 3, till);
		ResultSet rs = stmnt.executeQuery();
		try {
			PCPLoadSet pcpLoadSet = null;
			PCPLoadData pcpLoadData = null;
			HashMap<Long, PCPLoadSet> map=new HashMap<Long, PCPLoadSet>();
			long time = 0;
			int channelNr = 0;
			while (rs.next()) {
				time=dbTool.getDATE(rs, "TimeStamp");
				pcpLoadSet=map.get(time);
				if (pcpLoadSet == null) {
					pcpLoadSet = new PCPLoadSet();
					pcpLoadSet.setTime(time);
					pcpLoadSet.setPeriod(rs.getInt("period"));
					map.put(time,pcpLoadSet);
					list.add(pcpLoadSet);
				}
				channelNr=rs.getInt("LoadNr");
				pcpLoadData=pcpLoadSet.getPCPLoadData(channelNr);
				if (pcpLoadData == null) {
					pcpLoadData = new PCPLoadData();
					pcpLoadData.setLoadNr(channelNr+PCPFactory.LOADNRDIF);
					pcpLoadData.setValue(rs.getDouble("Value"));
					pcpLoadSet.addLoadData(pcpLoadData);
				}
			}
		} finally {
			try {
				stmnt.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Offset added to every LoadNr read from loadchannel and loadData rows.
	 */
	static final int LOADNRDIF=10;

	/**
	 * Manual check: connects through the singleton, prints each device with its channels, data
	 * sets, load channels and load sets between from and till, then ends the JVM with
	 * System.exit(0), also after an exception.
	 */
	public static void main(String[] args) {
		try {
			PCPFactory factory=PCPFactory.getDefault("dbhost.example","pcpdb","pcp","pcp");
			factory.connect();
			Debug.println("Test PCP");
			Calendar c=Calendar.getInstance();
			long till = c.getTimeInMillis();
			c.set(Calendar.YEAR,-1);
			long from = c.getTimeInMillis();
			for (PCPDevice d : factory.pcpDevices()) {
				Debug.println("d:" + d.getId() + " " + d.getName());
				for (PCPChannel channel : d.channels()) {
					Debug.println(" c:" + channel.getChannelNr() + " " + channel.getName());
				}
				for (PCPDataSet pcpDataSet : d.pcpDataSets(from,till)) {
					Debug.println("Data:" + Toolbox.getTimeString(pcpDataSet.getTime()));
					for (PCPChannelData cd : pcpDataSet.channelData()) {
						Debug.println(" V:" + cd.getChannelNr() + "=" + cd.getCorrectedValue());
					}
				}
				for (PCPLoadChannel channel : d.loadChannels()) {
					Debug.println(" c:" + channel.getLoadNr() + " " + channel.getName());
				}
				for (PCPLoadSet pcpLoadSet : d.pcpLoadSets(from,till)) {
					Debug.println("LoadSet:" + Toolbox.getTimeString(pcpLoadSet.getTime()));
					for (PCPLoadData cd : pcpLoadSet.loadData()) {
						Debug.println(" V:" + cd.getLoadNr() + "=" + cd.getValue());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

}
