/*
 * Builds and holds a logged-in DBFactory for a host and instance, and keeps the first center that
 * got a factory as the process-wide default. init picks a WebFactory when the host contains a
 * slash or no database port answers, and a direct Factory connection otherwise. It then resolves
 * the DBUser and checks the password and active flag. Progress text and the ready factory go to
 * one static ConnectListener, which must be set before construction to hear anything. changeUser
 * repeats the user check on an existing factory, and reload re-runs init on the default center.
 */
package frontoffice.Database;

import frontoffice.Database.Gate.WebFactory;
import frontoffice.Database.Security.DBGroup;
import frontoffice.Database.Security.DBUser;
import frontoffice.Util.MainLogin;
import frontoffice.Util.MyTokenizer;

import java.net.InetSocketAddress;
import java.net.Socket;

public class DBCallCenter extends Thread {
	/**
	 * One listener shared by all centers; while it is null, log messages and readiness from init,
	 * writeLog and the four-argument constructor are dropped.
	 */
	static ConnectListener connectListenner = null;
	protected DBFactory defaultFactory = null;
	protected String host = "localhost";
	protected String instance = "orcl";
	protected String user = null;
	protected String password = null;
	/**
	 * Admin login shared by all centers. init overwrites mainPassword on every call, so the latest
	 * init decides which password counts as admin.
	 */
	protected static String mainUser = "web";
	protected static String mainPassword = "web";
	
	DBUser dbUser = null;
	
	/**
	 * Set by getCenter to the first center whose factory is non-null; the four-argument
	 * constructor clears it when init yields no factory.
	 */
	protected static DBCallCenter defaultCenter = null;
	protected boolean active = false;
	/**
	 * Stored and returned by the accessors only; nothing in this class reads it.
	 */
	long lastUse = 0;
	/**
	 * Only init applies this filter; changeUser does not.
	 */
	static boolean noWeb = false;
	
	public static void setMainPassword(String pw) {
		mainPassword = pw;
	}
	
	public void stopIt() {
		this.active = false;
	}
	
	public DBFactory getDefault() {
		return this.defaultFactory;
	}
	
	/**
	 * Runs init, then passes the factory to the listener, or null when none resulted, for example
	 * because the driver was missing. A DBException thrown by init propagates before the listener
	 * hears anything.
	 */
	protected DBCallCenter(String host,String instance,String user,String password) throws Exception
	{
		this.host = host;
		this.instance = instance;
		this.user = user;
		this.password = password;
		
		init();
		if (this.defaultFactory != null) {
			if (connectListenner != null) 
			{
				connectListenner.callCenterReady(this.defaultFactory);
			}
		}
		else {
			this.defaultCenter = null;
			if (connectListenner != null) connectListenner.callCenterReady(null);
		}
	}

	/**
	 * Runs init only: no listener call and no change to defaultCenter.
	 */
	protected DBCallCenter(
		String host,
		String instance,
		String user,
		String password,
		boolean isExtern)
		throws Exception {
		this.host = host;
		this.instance = instance;
		this.user = user;
		this.password = password;

		init();
	}
	public String getHost() {
		return this.host;
	}
	
	public static DBCallCenter getDefaultCenter() {
		return defaultCenter;	
	}

	/**
	 * Connecting happens only while defaultFactory is null, but the user checks below always run,
	 * also against an existing factory.
	 */
	protected void init() throws Exception {
		try {
			if (this.defaultFactory == null) {
				Debug.println("host:" + host);
				Debug.println("instance:" + instance);
				Debug.println("User:"+ this.user);

				// The admin password comes from this login when the user is MainLogin's main user,
				// and from MainLogin otherwise.
				if (this.user != null && this.user.equalsIgnoreCase(MainLogin.getDefault().getMainUser()))
					this.mainPassword = this.password;
				else
					this.mainPassword = MainLogin.getDefault().getMainPassword();
				
				writeLog("Connect to " + host + "/" + instance);
				// Calling checkServerIsInvalid for this log line means the socket probe runs twice
				// per connect.
				Debug.println("host:" + host+" "+checkServerIsInvalid(host,instance));
				
				// A host with a slash always goes to WebFactory; otherwise WebFactory is used only
				// when checkServerIsInvalid finds no driver or no open port. If checkWebConnection
				// fails, no factory is kept.
				if (host.indexOf("/") >= 0 || checkServerIsInvalid(host,instance)) {
					this.defaultFactory = new WebFactory(this.host,this.user,this.password);
					boolean ok = ((WebFactory)this.defaultFactory).checkWebConnection();
					if (!ok) {
						this.defaultFactory = null;
					}
				}
				else {
					// The direct connection logs in as mainUser with the admin password and passes
					// the real user separately.
					this.defaultFactory =
						Factory.getFactory(
								host,
								instance,
								mainUser,
								mainPassword,
								this.user);
				}
			}
		}
		catch (DBException d) {
			d.printStackTrace();
			// A missing driver is reported to the listener and leaves a null factory instead of
			// throwing; any other DBException propagates.
			if (d.getID() == DBException.NODRIVER) {
				writeLog("Keine Datenbank Treiber in ./lib. (classes111.zip)");
				this.defaultFactory = null;
			} else {
				throw d;
			}
		}
		if (this.defaultFactory != null) {
			boolean isAdmin = false;
			try {
				
				FODate.init(defaultFactory);
				
				// On the admin path, the user must match mainUser ignoring case and the password
				// must equal mainPassword. It maps to DBUser id 1 and skips the password and
				// active checks. A null user or password throws here and ends in the catch below.
				if (this.user.equalsIgnoreCase(mainUser)	&& this.password.equals(mainPassword)) {
					this.dbUser = DBUser.get(this.defaultFactory,1);
					isAdmin = true;
				} 
				else {
					// Looks up by login first, then by find with the same string.
					this.dbUser = DBUser.findByLogin(this.defaultFactory,this.user);
					if (this.dbUser == null)
						this.dbUser = DBUser.find(this.defaultFactory,this.user);
					
					// with noWeb set, users of group type 3 are rejected
					if (dbUser != null && isNoWeb() && dbUser.getDBGroup().getType() == DBGroup.WEBUSER) {
						dbUser = null;
					}
				}
				if (this.dbUser != null) {
					try {
						this.defaultFactory.setDBUser(dbUser);
					}
					catch (Exception ex2) {
						ex2.printStackTrace();
					}
				}
			} catch (Exception ex1) {
				// Any failure in this block discards the factory. The unknown-user error is thrown
				// here only when no DBUser was found before the failure.
				ex1.printStackTrace();
				if ( this.defaultFactory != null ) this.defaultFactory.closeAllConnections();
				this.defaultFactory = null;
				if (this.dbUser == null) {
					throw new DBException(
						"unknown user",
						DBException.USER_EXISTS);
				}
			}
			// The checks run in order: missing user, then the password by plain string equality,
			// then the active flag.
			if (this.dbUser == null) {
				if ( this.defaultFactory != null ) this.defaultFactory.closeAllConnections();
				throw new DBException(
					"unknown user",
					DBException.USER_EXISTS);
			} else if (!isAdmin && !this.dbUser.getPassword().equals(password)) {
				throw new DBException(
					"wrong password",
					DBException.WRONG_PASSWORD);
			} else if (!isAdmin && !this.dbUser.isActive()) {
				throw new DBException(
					"invalid user",
					DBException.INVALID_USER);
			}
		}
	}
	
	/**
	 * Re-authenticates on the existing factory without reconnecting, so defaultFactory must
	 * already be set. Unlike init, it accepts a null password when testing for the admin login.
	 */
	public void changeUser(String user, String passwd) throws  DBException {
		
		this.user = user;
		this.password = passwd;
		writeLog("change to user " + user);
		boolean isAdmin = false;
		try {
			this.dbUser = null;
			if (this.user.equalsIgnoreCase(mainUser) && this.password != null && this.password.equals(mainPassword)) {
				this.dbUser = DBUser.get(this.defaultFactory,1);
				isAdmin = true;
			} 
			else {
				this.dbUser = DBUser.findByLogin(this.defaultFactory,this.user);
				if (this.dbUser == null)
					this.dbUser = DBUser.find(this.defaultFactory,this.user);
			}
			if (this.dbUser != null) {
				try {
					this.defaultFactory.setDBUser(dbUser);
					connectListenner.callCenterReady(this.defaultFactory);
				}
				catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
		} catch (Exception ex1) {
			ex1.printStackTrace();
			if (this.dbUser == null) {
				throw new DBException(
					"unknown user",
					DBException.USER_EXISTS);
			}
		}
		if (this.dbUser == null) {
			throw new DBException(
				"unknown user",
				DBException.USER_EXISTS);
		} else if (!isAdmin && !this.dbUser.getPassword().equals(this.password)) {
			throw new DBException("wrong password", DBException.WRONG_PASSWORD);
		} else if (!isAdmin && !this.dbUser.isActive()) {
			throw new DBException("invalid user", DBException.INVALID_USER);
		}
	}

	/**
	 * Arguments fill host, instance, user and password by position; for example, a one-element
	 * array replaces only the host and keeps instance "webdb" and MainLogin's credentials. It uses
	 * the constructor that does not notify the listener.
	 */
	public static DBCallCenter getCenter(String s[]) throws Exception
	{
		String host = "localhost";
		String instance = "webdb";
		String user= MainLogin.getDefault().getMainUser();
		String password= MainLogin.getDefault().getMainPassword();
		
		if (s.length > 0) host = s[0];
		if (s.length > 1) instance = s[1];
		if (s.length > 2) user = s[2];
		if (s.length > 3) password = s[3];
		
		DBCallCenter c = new DBCallCenter(host,instance,user,password,false);
		// Only the first center with a factory becomes the default; later centers are returned but
		// not registered.
		if (defaultCenter == null && c.getDefault() != null) {
			defaultCenter = c;
		}
		return c;
	}
	
	public static DBCallCenter getCenter(
		String host,
		String instance,
		String user,
		String password)
		throws Exception {
			
		DBCallCenter c = new DBCallCenter(host,instance,user,password);
		if (defaultCenter == null && c.getDefault() != null)
			defaultCenter = c;
		return c;
	}

	/**
	 * Always builds a WebFactory and returns null when checkWebConnection fails. A host without a
	 * slash gets https when it has a dot after its first character and http otherwise, so a
	 * leading dot gives http.
	 */
	public static DBFactory getExternFactory(String host,String instance,String user,String password) throws Exception {
			
		String mainUser = "web";
		String mainPassword = "web";
		
		if (user.equalsIgnoreCase("web"))
			mainPassword = password;
	
		DBFactory f = null;
		boolean ok;
		
		if (host.indexOf("/") < 0) {
			if (host.toLowerCase().indexOf(".") > 0) {
				host = "https://"+host;
			}
			else
				host = "http://"+host;
		}	
		f = new WebFactory(host,user,password);
		ok = ((WebFactory)f).checkWebConnection();
		if (!ok) f = null;
		
		return f;
	}
	
	/**
	 * Returns false only when the driver class for the instance loads and a TCP connect succeeds
	 * within 6000 ms; any other outcome, including an exception during the driver lookup, counts
	 * as invalid.
	 */
	public static boolean checkServerIsInvalid(String host,String instance) {
		boolean ret = true;
		int port = 1521;
		Socket s = null;
		boolean noDriver = false;
		
		try {
			// Splits host:port; a colon at index 0 is not split.
			if (host.indexOf(":") > 0) {
				MyTokenizer t = new MyTokenizer(host,":");
				host = t.get(0);
				port = t.getInt(1);
			}
			
			// "webdb" tries MYSQLDB_DRIVER8 and falls back to MYSQLDB_DRIVER5, "mswebdb" needs the
			// SQL Server driver, and any other instance needs the Oracle driver.
			if (instance.equalsIgnoreCase("webdb")) {
				noDriver = ! Loader.getDefault().forName(Factory.MYSQLDB_DRIVER8);
				Debug.println("noDriver:"+noDriver);
				
				if (noDriver)
					noDriver = ! Loader.getDefault().forName(Factory.MYSQLDB_DRIVER5);
			}
			else if (instance.equalsIgnoreCase("mswebdb"))
				noDriver = ! Loader.getDefault().forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			else {
				noDriver = ! Loader.getDefault().forName("oracle.jdbc.driver.OracleDriver");
			}
		} catch (Exception ex1) {
			noDriver = true;
		}
		
		if (!noDriver && host != null) {
			try {
				// These fixed ports replace any port parsed from host; only other instances use
				// the parsed port or 1521.
				if (instance.equalsIgnoreCase("webdb")) port = 3306;
				else if (instance.equalsIgnoreCase("mswebdb")) port = 1433;
				
				Debug.println("host:" + host+" "+port);
			    s = new Socket();
			    s.connect(new InetSocketAddress(host,port), 6000);
				ret = false;
			} catch (Exception e) {
				e.printStackTrace();
				Debug.println("3: "+System.currentTimeMillis());
			}
			finally {
				try {
					s.close();
				} catch(Exception e2) {}
			}
		}
		return ret;
	}

	/**
	 * Returns null when no default center exists; exceptions from init propagate.
	 */
	public static DBFactory reload() throws Exception {
		if ( defaultCenter != null) {
			if ( defaultCenter.getDefault() != null) 
			{
				try
				{
					defaultCenter.getDefault().closeAllConnections();
				}
				catch(Exception e) {e.printStackTrace();}
			}
			// defaultFactory is still set, so init does not reconnect and only repeats FODate.init
			// and the user lookup on the same factory object.
			defaultCenter.init();
			return defaultCenter.getDefault();
		}
		else
			return null;
	}
	/**
	 * Returns the connectListenner.
	 * @return ConnectListener
	 */
	public static ConnectListener getConnectListenner() {
		return connectListenner;
	}

	/**
	 * Sets the connectListenner.
	 * @param connectListenner The connectListenner to set
	 */
	public static void setConnectListenner(ConnectListener connectListenner) {
		DBCallCenter.connectListenner = connectListenner;
	}
	
	/**
	 * Log lines go only to the listener.
	 */
	public void writeLog(String text) {
		if (connectListenner != null) {
			connectListenner.callCenterMessage(text);
		}
		
	}
	/**
	 * Returns the lastUse.
	 * @return long
	 */
	public long getLastUse() {
		return lastUse;
	}
	

	/**
	 * Sets the lastUse.
	 * @param lastUse The lastUse to set
	 */
	public void setLastUse(long lastUse) {
		this.lastUse = lastUse;
	}
	
	public static boolean isNoWeb() {
		return noWeb;
	}

	public static void setNoWeb(boolean noWeb) {
		DBCallCenter.noWeb = noWeb;
	}

}
