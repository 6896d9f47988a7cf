/*
 * Reads devices, channels and logged values from a SQL Server database through the jTDS driver.
 * The constructor only builds the connection URL. connect loads the driver and opens the shared
 * connection, and each query method then gets that connection through getConnection, which reopens
 * it when it is null or closed. A device is a distinct buffer name in Channels, and a channel is a
 * Channel/ID row for that buffer. Values come from IntegerValues and FloatValues by channel ID and
 * are merged and sorted by time. A static field holds one shared factory that reset closes and
 * clears.
 */
package frontoffice.Database.CEC;

import frontoffice.Database.DBException;
import frontoffice.Database.Debug;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class CECFactory {

	/**
	 * Created lazily by getGMTCalendar and reused for every timestamp read, so database times are
	 * read at a fixed offset of one hour from GMT.
	 */
	protected Calendar gmtCalendar = null;
	protected String host = null;
	protected String instance = null;
	protected String driver = null;
	protected String url = null;
	protected String user = null;
	protected String password = null;
	private Connection con = null;
	/**
	 * getConnection recomputes this from the state of con on each call before it decides whether
	 * to reconnect.
	 */
	private boolean connect_ok = true;
	/**
	 * Single shared instance that getDefault hands out and reset clears.
	 */
	static CECFactory factory = null;
	
	public CECFactory(String host, String instance, String user, String password) {
		this.host = host;
		this.instance = instance;
		String Datenbank = instance;

		try {
			Debug.println("instance:"+instance);
			// The text is split at the first backslash past position 0, or else at the first
			// slash. The left part is the server instance and the right part is the database, so
			// "INSTANCE1/DATABASE1" gives instance INSTANCE1 and database DATABASE1. Without a
			// separator the whole text is the database and no instance is used.
			String ins = instance;
			int index = ins.indexOf("\\");
			if (index <= 0) {
				index = ins.indexOf("/");
			}
			if (index > 0) {
				// Only the parameter is reassigned; the field keeps the text as passed in, so
				// getInstance returns it unsplit.
				instance = ins.substring(0, index);
				Datenbank = ins.substring(index + 1);

			} else {
				instance = null;
			}
			driver = "net.sourceforge.jtds.jdbc.Driver";
			// With no instance the URL uses port 1433 and the database only. A one-character
			// instance keeps port 1433 and adds the instance. The name test, in any case, puts a
			// backslash after the host and no port. Any other name drops the port and passes the
			// instance.
			if (instance == null) {
				url = "jdbc:jtds:sqlserver://" + host + ":1433;User=" + user
						+ ";Password=" + password + ";DatabaseName=" + Datenbank;
			} else if (instance.length() < 2) {
				url = "jdbc:jtds:sqlserver://" + host + ":1433;User=" + user
						+ ";Password=" + password + ";DatabaseName="
						+ Datenbank + ";instance=" + instance;
			} else if (instance.equalsIgnoreCase("test")) {
				url = "jdbc:jtds:sqlserver://" + host + "\\;User=" + user
						+ ";Password=" + password + ";DatabaseName="
						+ Datenbank + ";instance=" + instance;
			} else {
				url = "jdbc:jtds:sqlserver://" + host + ";User=" + user
						+ ";Password=" + password + ";DatabaseName="
						+ Datenbank + ";instance=" + instance;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The URL already embeds the credentials; these fields are what DriverManager actually
		// receives.
		this.user = user;
		this.password = password;

	}
	public String getHost() {return host;}
	public String getInstance() {return instance;}
	public String getUser() { return user; }
	public String getPassword() {return password;}
	public static CECFactory getDefault() {
		return factory;
	}
	/**
	 * Closes the shared connection before dropping the factory, so the next getDefault builds and
	 * connects a new one.
	 */
	public static void reset() {
		if(factory != null)factory.close();
		factory = null; 
	}
	/**
	 * Builds and connects the shared factory only when none exists, so later calls return it
	 * whatever their arguments. A failed connect leaves the field null, and the next call tries
	 * again.
	 */
	public static CECFactory getDefault(String host, String instance, String user, String password) {
		if(factory == null) {
			factory = new CECFactory(host, instance, user, password);
			try {
				if(!factory.connect()) factory = null;
			} catch (DBException ex) {
				ex.printStackTrace();
				factory = null;
			}
			
		}
		return factory;
	}

	/**
	 * Returns the fixed schema name without consulting the connection.
	 */
	public  String getSchema() throws SQLException, DBException {
		return "dbo";
	}
	/**
	 * A missing driver class becomes DBException NODRIVER; otherwise the method returns false when
	 * no connection could be opened.
	 */
	public boolean connect() throws DBException {
		try 
		{ 
			Class.forName(driver); 
		}
		catch (ClassNotFoundException ce)
		{
			throw new DBException("No Database-Driver",DBException.NODRIVER);
		}
		
		con = getNewConnection();
		if (con != null) {
			return true;
		} else {
			return false;
		}
	} 

	// Connection url with the password hidden, for messages
	private String maskedUrl() {
		if (url == null) return null;
		// Replaces everything from ;Password= up to the next semicolon, so
		// ";Password=abc;DatabaseName=x" becomes ";Password=***;DatabaseName=x".
		return url.replaceAll(";Password=[^;]*", ";Password=***");
	}

	/**
	 * Because the loop limit is one, the body runs once and the result is whatever getConnection
	 * returns, either a connection or null after its pause.
	 */
	public Connection getNewConnection() throws DBException {

		Connection c = null;
		boolean ok = false;
		int count = 0;
		
		do
		{
			try {
				count++;
				c = getConnection(url,user,password);
				ok = true;
			} catch (SQLException se) {
				c = null;
				if (se.getErrorCode() != 0 && se.getErrorCode() != 17002) {
					Debug.println("se.getErrorCode():"+se.getErrorCode());
				}
	
				if ((se.getErrorCode() == 17002) && count < 2) { // impossible to connect
					try { Thread.sleep(2000); } catch (Exception e) {}
				} else if (se.getErrorCode() == 1033 || se.getErrorCode() == 1034) {
					// ErrorCodeID: 1033/1034
					try { Thread.sleep(2000); } catch (Exception e) {}
				} else if ((se.getErrorCode() != 0)) {
					se.printStackTrace();
					try { Thread.sleep(2000); } catch (Exception e) {}
					throw new DBException("No connection. Url:"+maskedUrl()+" User:"+user+". Wrong password? ErrorCodeID:" + se.getErrorCode());
				} else {
					// With count at 1 this pause is 3000 ms.
					try { Thread.sleep(3000*count); } catch (Exception e) {}
				}
			}
		} 
		while (!ok && count < 1);

		
		return c;
	}
	/**
	 * Ignores its parameters and connects with the fields. The loop runs once and prints the trace
	 * of any failure. Codes 17002, 1033 and 1034 pause 2 s and code 0 pauses 3 s, and each of
	 * these returns null. Any other code throws a DBException with the masked URL.
	 */
	public Connection getConnection(String url, String user, String password ) throws SQLException, DBException {
		Connection c = null;
		boolean ok = false;
		int count = 0;
		
		do
		{
			try {
				count++;
				c = DriverManager.getConnection(this.url, this.user, this.password);
				ok = true;
			} catch (SQLException se) {
				c = null;
				if (se.getErrorCode() != 0 && se.getErrorCode() != 17002) {
					Debug.println("se.getErrorCode():"+se.getErrorCode());
				}

				se.printStackTrace();
				if ((se.getErrorCode() == 17002) && count < 2) { // impossible to connect
					try { Thread.sleep(2000); } catch (Exception e) {}
				} else if (se.getErrorCode() == 1033 || se.getErrorCode() == 1034) {
					// ErrorCodeID: 1033/1034
					try { Thread.sleep(2000); } catch (Exception e) {}
				} else if ((se.getErrorCode() != 0)) {
					se.printStackTrace();
					try { Thread.sleep(2000); } catch (Exception e) {}
					throw new DBException("No connection. Url:"+maskedUrl()+" User:"+this.user+". Wrong password? ErrorCodeID:" + se.getErrorCode());
				} else {
					try { Thread.sleep(3000*count); } catch (Exception e) {}
				}
			}
		} 
		while (!ok && count < 1);

		
		return c;
	}
	
	/**
	 * Reopens the shared connection when it is null or closed, making up to 100 attempts 10 ms
	 * apart, and each attempt may pause for seconds. A DBException from an attempt ends the
	 * retries. If every attempt yields null, null is returned.
	 */
	public Connection getConnection() throws SQLException, DBException {
		int i = 0;
		if(con == null) {connect_ok = false;}
		else if (con.isClosed()) {connect_ok = false;}

		if(!connect_ok) {
			for (i = 0; !connect_ok && i < 100; i++) {
				con = getNewConnection();
				if(con != null && con.isClosed() == false) connect_ok = true;
				try { Thread.sleep(10); } catch (InterruptedException e) {}
			}
		}
		return con;
	}
	/**
	 * Each distinct non-null buffer value becomes one device. An SQL error is printed and returns
	 * the devices read so far, possibly none. Only the statement is closed; the shared connection
	 * stays open for later calls.
	 */
	public ArrayList<CECDevice> cecDevices() throws Exception {
		PreparedStatement stmnt = null;
		ArrayList<CECDevice> list = new ArrayList<CECDevice>();
		Connection connect = null;
		String pStmnt = "select distinct buffer from Channels";
		try {
			connect = getConnection();
			stmnt = connect.prepareStatement(pStmnt);
			ResultSet rs = stmnt.executeQuery();
			CECDevice device = null;
			String text = null;
			while(rs.next()) {
				text = rs.getString(1);
				if(text != null) {
					device = new CECDevice(this, text);
					list.add(device);
				}
			}
			return list;
		} catch (SQLException se) {
			Debug.println("stmnt: "+pStmnt);
			se.printStackTrace();
			return list;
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
	 * The device name is bound as a LIKE pattern, so % or _ in it match other buffers. Each row
	 * gives a channel with its name and numeric ID, and an SQL error returns the channels read so
	 * far.
	 */
	public ArrayList<CECChannel> cecChannels(CECDevice device) throws Exception {
		PreparedStatement stmnt = null;
		ArrayList<CECChannel> list = new ArrayList<CECChannel>();
		Connection connect = null;
		String pStmnt = "select distinct Channel,ID from Channels where Buffer like ?";
		try {
			connect = getConnection();
			stmnt = connect.prepareStatement(pStmnt);
			stmnt.setString(1, device.getName());
			ResultSet rs = stmnt.executeQuery();
			CECChannel channel = null;
			while(rs.next()) {
				channel = new CECChannel(device,rs.getString(1), rs.getInt(2));
				list.add(channel);
			}
			return list;
		} catch (SQLException se) {
			Debug.println("stmnt: "+pStmnt);
			se.printStackTrace();
			return list;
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

	public Calendar getGMTCalendar() {
		if(gmtCalendar == null) {
			gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"), Locale.GERMANY);
		}
		return gmtCalendar; 
	}

	/**
	 * Reads the column as a timestamp in the shared calendar's zone and returns epoch
	 * milliseconds, with SQL NULL giving 0.
	 */
	public long getDATE(ResultSet rs, String column) throws SQLException {
		long ret = 0;
		Timestamp d = rs.getTimestamp(column, getGMTCalendar());
		if (d != null) { 
			ret = d.getTime();
		}else {
			ret = 0;
		}
		return ret;		
	}
	/**
	 * Same conversion by column position, which the value queries use.
	 */
	public long getDATE(ResultSet rs, int index) throws SQLException {
		long ret = 0;
		Timestamp d = rs.getTimestamp(index, getGMTCalendar());
		if (d != null) { 
			ret = d.getTime();
		}else {
			ret = 0;
		}
		return ret;		
	}

	
	/**
	 * Adds every integer value and then every float value for the channel ID, then sorts by whole
	 * seconds. Equal stamps from the two tables both stay in the list. The first statement is
	 * closed before the second is prepared, and finally closes whichever is open.
	 */
	public ArrayList<CECData> cecData(CECChannel channel) throws Exception {
		PreparedStatement stmnt = null;
		ArrayList<CECData> list = new ArrayList<CECData>();
		Connection connect = null;
		String pStmnt = "select LogTime,IntValue from IntegerValues where ID = ?  order by LogTime";
		try {
			connect = getConnection();
			stmnt = connect.prepareStatement(pStmnt);
			stmnt.setLong(1, channel.getChannelNr());
			ResultSet rs = stmnt.executeQuery();
			CECData data = null;
			while(rs.next()) {
				data = new CECData(channel,getDATE(rs,1),rs.getDouble(2));
				list.add(data);
			}
			pStmnt = "select LogTime,FloatValue from FloatValues where ID = ?  order by LogTime";
			stmnt.close();
			stmnt = connect.prepareStatement(pStmnt);
			stmnt.setLong(1, channel.getChannelNr());
			rs = stmnt.executeQuery();
			while(rs.next()) {
				data = new CECData(channel,getDATE(rs,1),rs.getDouble(2));
				list.add(data);
			}
			sortByTime(list);
			return list;
		} catch (SQLException se) {
			Debug.println("stmnt: "+pStmnt);
			se.printStackTrace();
			return list;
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
	 * The window excludes from and includes till. Float rows come first and are indexed by
	 * millisecond stamp. An integer row at a new stamp is added. At a stamp already present, it
	 * only replaces a float of exactly 0 with its own nonzero value. Float 0.0 with integer 5 at
	 * one stamp gives a single 5.0, while float 2.5 with integer 5 keeps 2.5.
	 */
	public ArrayList<CECData> cecData(CECChannel channel, long from, long till) throws Exception {
		PreparedStatement stmnt = null;
		ArrayList<CECData> list = new ArrayList<CECData>();
		Connection connect = null;
		String pStmnt = "select LogTime,FloatValue from FloatValues where ID = ? and LogTime>? and LogTime<=? order by LogTime";
		try {
			connect = getConnection();
			stmnt = connect.prepareStatement(pStmnt);
			stmnt.setLong(1, channel.getChannelNr());
			stmnt.setObject(2, new Timestamp(from));
			stmnt.setObject(3, new Timestamp(till));
			ResultSet rs = stmnt.executeQuery();
			HashMap<Long,CECData> map = new HashMap<Long,CECData>();
			CECData data = null;
			long time = 0;
			while(rs.next()) {
				time = getDATE(rs,1);
				data = new CECData(channel,time,rs.getDouble(2));
				list.add(data);
				// If two float rows share a stamp, both stay in the list but the map finds only
				// the later one.
				map.put(time, data);
			}
			pStmnt = "select LogTime,IntValue from IntegerValues where ID = ? and LogTime>? and LogTime<=? order by LogTime";
			stmnt.close();
			// Checks the shared connection again between the two queries, so a reopened connection
			// serves the second query.
			connect = getConnection();
			stmnt = connect.prepareStatement(pStmnt);
			stmnt.setLong(1, channel.getChannelNr());
			stmnt.setObject(2, new Timestamp(from));
			stmnt.setObject(3, new Timestamp(till));
			rs = stmnt.executeQuery();
			double value = 0;
			while(rs.next()) {
				time = getDATE(rs,1);
				value = rs.getDouble(2);
				data = map.get(time);
				if(data == null) { 
					data = new CECData(channel,time,rs.getDouble(2));
					list.add(data);			
				} else {
					if(value != 0 && data.getValue() == 0) { 
						data.setValue(value);
					}
				}
			}

			sortByTime(list);
			return list;
		} catch (SQLException se) {
			Debug.println("stmnt: "+pStmnt);
			se.printStackTrace();
			return list;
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
	 * Compares whole seconds, so 1000 ms and 1999 ms compare equal. Collections.sort is stable, so
	 * such entries keep the order in which they were added.
	 */
	public static synchronized void sortByTime(ArrayList<CECData> list) {
		Comparator<CECData> myComparator = new Comparator<CECData>() {
			@Override
			public int compare(CECData r1, CECData r2) {
				return r1.getTimeInt() - r2.getTimeInt();
			}
		};
		Collections.sort(list, myComparator);
	}

	/**
	 * Leaves the field set, so a later getConnection sees a closed connection and reopens it.
	 */
	public void close() {
		if (con != null) {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Runs the device query on each call and returns the first device whose name is exactly equal,
	 * or null.
	 */
	public CECDevice find(String name) throws Exception {
		CECDevice d = null;
		for(CECDevice device : cecDevices()) {
			if(device.getName().equals(name)) { d = device; break; }
		}
		return d;
	}
	//Using Example
	public static void main(String[] args) {
		Debug.println("START...");
		// Connects, then prints every device, its channels in name order and each channel's
		// values. When the connection fails getDefault returns null, and the resulting exception
		// from cecDevices is printed by the catch.
		CECFactory factory = CECFactory.getDefault("dbserver", "INSTANCE1/DATABASE1", "user1", "spwd1");
		try {
			for(CECDevice d : factory.cecDevices()) {
				Debug.println("Device:"+d.getName());
				for(CECChannel c : d.cecChannels()) {
					Debug.println("\tChannel: "+c.getName());
					for(CECData dd : c.cecData()) {
						Debug.println("\t\tData: "+dd);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
