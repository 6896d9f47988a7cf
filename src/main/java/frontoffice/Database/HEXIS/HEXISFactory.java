package frontoffice.Database.HEXIS;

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
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds the connection data for a SQL Server database through the jTDS driver and holds one
 * cached connection that all queries share.
 */
public class HEXISFactory 
{

	/**
	 * Zum Lesen der Zeitstempel.<br>
	 */
	protected Calendar gmtCalendar=null;
	
	/**
	 * Der Host<br>
	 */
	protected String host=null;
	
	/**
	 * Die Instanz<br>
	 */
	protected String instance=null;
	
	/**
	 * Der Treiber<br>
	 */
	
	protected String driver =null;

	/**
	 * Die Url<br>
	 */
	protected String url=null;
	
	/**
	 * Der User<br>
	 */
	protected String user=null;
	
	/**
	 * Das Passwort<br>
	 */
	protected String password=null;

	/**
	 * Es wird eine neue Factory erzeugt als Instanz der Klasse HEXISFactory.<br>
	 *
	 * @param host String (Der Host)
	 * @param instance String (Die Instanz)
	 * @param user String (Der User)
	 * @param password String (Das Passwort)
	 */
	public HEXISFactory(String host,String instance,String user,String password)
	{
		// The field keeps the unsplit argument, e.g. "PLANT/HEXIS"; only the local parameter is
		// cut down to the instance part below.
		this.host=host;
		this.instance=instance;
		String dataBase=instance;		
		try 
		{
			Debug.println("instance:"+instance);
			String temp=instance;
			// A backslash is preferred to a slash; a separator at position 0 counts as none.
			int index=temp.indexOf("\\");
			if(index<=0)
			{
				index=temp.indexOf("/");;
			}
			if(index>0)
			{
				// "PLANT/HEXIS" gives instance "PLANT" and database "HEXIS"; without a separator
				// the whole string is the database name and no instance is set.
				instance=temp.substring(0,index);
				dataBase=temp.substring(index+1);
			}
			else
			{
				instance=null;
			}
			driver = "net.sourceforge.jtds.jdbc.Driver";
			// Four URL forms: no instance with port 1433, a one-character instance with port 1433,
			// the instance "test" with a backslash after the host, and any other instance without
			// a port.
			if(instance==null)
			{
				url = "jdbc:jtds:sqlserver://"+host+":1433"+
						";User="+user +
						";Password="+password +
						";DatabaseName="+dataBase;
			}
			else if(instance.length()<2)
			{
				url = "jdbc:jtds:sqlserver://"+host+":1433"+
						";User="+user +
						";Password="+password +
						";DatabaseName="+dataBase +
						";instance="+instance;
			}
			else	if(instance.equalsIgnoreCase("test"))
			{
				url = "jdbc:jtds:sqlserver://"+host+"\\"+
						";User="+user +
						";Password="+password +
						";DatabaseName="+dataBase +
						";instance="+instance;
			}			
			else
			{
				url = "jdbc:jtds:sqlserver://"+host+
						";User="+user +
						";Password="+password +
						";DatabaseName="+dataBase +
						";instance="+instance;
			}			
		} 
		catch (Exception e) 
		{
			// On failure, such as a null instance, the error is printed and url stays null.
			e.printStackTrace();
		} 
		// The password is masked before it reaches the log.
		Debug.println("url:"+hidePassword(url,password));
		this.user=user;
		this.password=password;
	}

	/**
	 * Das Passwort in der Url wird fuer Log- und Fehlerausgaben unkenntlich gemacht.<br>
	 *
	 * @param url String (Die Url)
	 * @param password String (Das Passwort)
	 * @return String (Die Url ohne lesbares Passwort)
	 */
	private static String hidePassword(String url,String password)
	{
		// Without a url or a non-empty password there is nothing to mask.
		if(url==null||password==null||password.isEmpty())
		{
			return url;
		}
		// Only the exact ";Password=" text with this password is replaced; the user name stays
		// readable.
		return url.replace(";Password="+password,";Password=***");
	}
	
	/**
	 * Es wird der Host geliefert.<br>
	 *
	 * @return String (Der Host)
	 */
	public String getHost()
	{
		return host;
	}

	/**
	 * Es wird die Instanz geliefert.<br>
	 *
	 * @return String (Die Instanz)
	 */
	public String getInstance()
	{
		return instance;
	}
	
	/**
	 * Es wird der User geliefert.<br>
	 *
	 * @return String (Der User)
	 */
	public String getUser()
	{
		return user;
	}

	/**
	 * Es wird das Passwort geliefert.<br>
	 *
	 * @return String (Das Passwort)
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Die Factory für den Zugriff auf die HEXIS-Datenbank.<br>
	 */
	static HEXISFactory factory=null;

	/**
	 * Es wird die Factory für den Zugriff auf die HEXIS-Datenbank geliefert.
	 * Wenn sie noch nicht vorhanden ist, wird null geliefert.<br>
	 *
	 * @return HEXISFactory (Die Factory für den Zugriff auf die HEXIS-Datenbank)
	 */
	public static HEXISFactory getDefault()
	{
		return factory;
	}
	
	/**
	 * Ein bestehende Verbindung zur Datenbank wird geschlossen
	 * und die Factory-Instanz wird auf null gesetzt.<br>
	 */
	public static void reset()
	{
		if(factory!=null)
		{
			// The cached connection is closed before the factory is dropped.
			factory.close();
		}
		factory=null;
	}

	/**
	 * Es wird die Factory für den Zugriff auf die HEXIS-Datenbank geliefert.
	 * Wenn sie noch nicht vorhanden ist, wird sie per Parametern neu erzeugt.<br>
	 * Kann keine Verbindung hergestellt werden, wird null geliefert.<br>
	 *
	 * @param host String (Der Host)
	 * @param instance String (Instanz und Datenbank, getrennt durch / oder \)
	 * @param user String (Der User)
	 * @param password String (Das Passwort)
	 * @return HEXISFactory (Die Factory für den Zugriff auf die HEXIS-Datenbank)
	 */
	public static HEXISFactory getDefault(String host,String instance,String user,String password)
	{
		// The parameters are used only when no factory exists yet; later calls return the existing
		// one unchanged.
		if(factory==null)
		{
			factory=new HEXISFactory(host,instance,user,password);
			try
			{
				// A failed first connection leaves no factory, so the next call tries again with
				// its own parameters.
				if(!factory.connect())
				{
					factory=null;
				}
			}
			catch (DBException ex)
			{
				ex.printStackTrace();
				factory=null;
			}
		}
		return factory;
	}

	
	/**
	 * Es wird geliefert, welche Datenbank verwendet werden soll.<br>
	 *
	 * @return Das Datenbank Schema
	 * @throws SQLException the SQL exception
	 * @throws DBException the DB exception
	 */
	public String getSchema() throws SQLException, DBException
	{
		return "hexis";
	}
		
	/**
	 * Es wird die Verbindung zur Datenbank hergestellt.<br>
	 * 
	 * @return boolean<br>
	 * true: Es konnte eine Verbindung zum der Datenbank hergestellt werden.<br>
	 * false: Es konnte keine Verbindung zum der Datenbank hergestellt werden.<br>
	 * @throws DBException the DB exception
	 */
	public boolean connect() throws DBException
	{
		try
		{
 	    // Loading the driver class registers it with DriverManager before the first connection.
 	    Class.forName(driver);
		}
		catch (final ClassNotFoundException ce)
		{
			throw new DBException("No Database-Driver",DBException.NODRIVER);
		}
		// The connection is cached in con for getConnection().
		con=getNewConnection();
		if(con!=null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Es wird die Verbindung zur Datenbank hergestellt und geliefert.<br>
	 * 
	 * @return Connection
	 * @throws DBException the DB exception
	 */
	public Connection getNewConnection() throws DBException
	{
		Connection c=null;
		boolean ok=false;
		// count is 1 after the first pass, so with the condition count<1 the body runs once;
		// errors that are not thrown leave c null.
		int count=0;
		do
		{
			try
			{
				count++;
				c=getConnection(url,
						user,password);
				ok=true;
			}
			catch (SQLException se)
			{
				c=null;
				// Codes 0 and 17002 are not logged here.
				if(se.getErrorCode()!=0&&se.getErrorCode()!=17002)
					Debug.println("se.getErrorCode():"+se.getErrorCode());
				// 17002 on the first attempt waits 2 s quietly; 1033 and 1034 also wait 2 s; any
				// other non-zero code throws; code 0 waits 3000*count ms, 3 s on the first
				// attempt.
				if (se.getErrorCode()==17002&&count<2)
				{
					//Nicht loggen, aber warten
					try{Thread.sleep(2000);}catch (Exception ex1){}
				}
				else if(se.getErrorCode()==1033||se.getErrorCode()==1034)
				{
					try{Thread.sleep(2000);}catch (Exception ex1){}
					ok=false;
				}
				else if(se.getErrorCode()!=0)
				{
					se.printStackTrace();
					try
					{
						Thread.sleep(2000);
					}
					catch (Exception ex)
					{
					}  // error ignore
					ok=false;
					// The message masks the password but names the url and the user.
					throw new DBException("No connection. Url:"+hidePassword(url,password)+" User:"+user+". Wrong password? ErrorCodeID:"+se.getErrorCode());
				}
				else
				{
					try
					{
						Thread.sleep(3000*count);
					}
					catch (Exception ex)
					{}
					ok=false;
				}
			}
		}
		while(ok==false&&count<1);
		return c;
	}

	/**
	 * Es wird eine Verbindung zur Datenbank mit der Url, dem User und dem Passwort dieser Factory hergestellt.<br>
	 *
	 * @param url Der Name der Datenbank als Url mit absolutem Pfad
	 * @param user Der Username
	 * @param password Das Password
	 * @return Connection Wenn der Datenbank-Treiber richtig ermittelt wurde und die Verbindung zur Datenbank hergestellt ist, <br>
	 * andernfalls wird null geliefert.<br>
	 * @throws SQLException the SQL exception
	 * @throws DBException the DB exception
	 */
	public Connection getConnection(String url, String user, String password) 
	throws SQLException,DBException
	{
		// Every SQLException is handled here, so callers get a connection, null or a DBException.
		Connection c=null;
		boolean ok=false;
		int count=0;
		do
		{
			try
			{
				count++;
				c=DriverManager.getConnection(this.url,
						this.user,this.password);
				ok=true;
			}
			catch (SQLException se)
			{
				c=null;
				if(se.getErrorCode()!=0&&se.getErrorCode()!=17002)
					Debug.println("se.getErrorCode():"+se.getErrorCode());
				se.printStackTrace();
				if (se.getErrorCode()==17002&&count<2)
				{
					try{Thread.sleep(2000);}catch (Exception ex1){}
				}
				else if(se.getErrorCode()==1033||se.getErrorCode()==1034)
				{
					try{Thread.sleep(2000);}catch (Exception ex1){}
					ok=false;
				}
				else if(se.getErrorCode()!=0)
				{
					se.printStackTrace();
					try
					{
						Thread.sleep(2000);
					}
					catch (Exception ex)
					{
					}  // error ignore
					ok=false;
					throw new DBException("No connection. Url:"+hidePassword(this.url,this.password)+" User:"+this.user+". Wrong password? ErrorCodeID:"+se.getErrorCode());
				}
				else
				{
					try
					{
						Thread.sleep(3000*count);
					}
					catch (Exception ex)
					{}
					ok=false;
				}
			}
		}
		while(ok==false&&count<1);
		return c;
	}
	
	/**
	 * Cached connection shared by all queries; set by connect() and getConnection().
	 */
	private Connection con=null;

	/**
	 * Cleared on each call when con is null or closed, which forces a reconnect.
	 */
	private boolean connect_ok=true;
	/**
	 * Es wird die Verbindung zur Datenbank hergestellt und geliefert.<br>
	 * 
	 * @return Connection
	 * @throws SQLException the SQL exception
	 * @throws DBException the DB exception
	 */
	public Connection getConnection() throws SQLException,DBException
	{
		int i=0;
		
		if(con==null)
		{
			connect_ok=false;
		}
		else
		{
			if(con.isClosed())
				connect_ok=false;				
		}
		if(!connect_ok)
		{
			// Up to 100 attempts with 10 ms pauses; the loop stops as soon as an open connection
			// is obtained.
			for(i=0; i<100 && !connect_ok;i++)
			{
				con=getNewConnection();
				if(con!=null && !con.isClosed())
					connect_ok=true;
				// jetzt 10 ms warten
				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		// Shared by all queries; the query methods close only their statements and leave it open.
		return con;
	}


	
	/**
	 * Es werden alle Komponenten (Tabellen T_GAL_N...) nach Nummer sortiert geliefert.
	 *
	 * @return ArrayList
	 * @throws Exception the exception
	 */
	public ArrayList<HEXISDevice>hexisDevices() throws Exception
	{
		PreparedStatement stmnt=null;
		ArrayList<HEXISDevice> list=new ArrayList<HEXISDevice>();
		Connection connect=null;
		// Type 'U' limits sysobjects to user tables; each matching table becomes one device.
		String pStmnt="select name from sysobjects where type='U' and name like 'T_GAL_N%'";
		try
		{
			connect=getConnection();
			stmnt=connect.prepareStatement(pStmnt);
			ResultSet rs=stmnt.executeQuery();
			HEXISDevice device=null;
			String text=null;
			while(rs.next())
			{
				text=rs.getString(1);
				// Rows with a NULL name are skipped.
				if(text!=null)
				{
					device=new HEXISDevice(this,text);
					list.add(device);
				}
			}
			sortByNr(list);
		}
		catch (SQLException se)
		{
			// SQL errors are printed and the devices read so far are returned unsorted, so an
			// empty list can also mean an error.
			Debug.println("stmnt: "+pStmnt);
			se.printStackTrace();
		}					
		finally
		{
			if(stmnt!=null)
			{
				try
				{
					// Closing the statement also closes its ResultSet; the shared connection stays
					// open.
					stmnt.close();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				stmnt=null;
			}
		}
		return list;
	}
	
	public HEXISDevice find(String name)
	{
		// No database lookup: a device is made for any name, whether or not its table exists.
		return new HEXISDevice(this,name);
	}
	
	/**
	 * Es werden alle Kanaele einer Komponente in eine ArrayList geliefert.
	 *
	 * @param device Die Komponente
	 * @return ArrayList
	 * @throws Exception the exception
	 */
	public ArrayList<HEXISChannel>ogpChannels(HEXISDevice device) throws Exception
	{
		PreparedStatement stmnt=null;
		ArrayList<HEXISChannel> list=new ArrayList<HEXISChannel>();
		Connection connect=null;
		// A table name cannot be a ? parameter, so the device name goes into the SQL text.
		String pStmnt="select distinct FISVAR from "+device.getName();
		try
		{
			connect=getConnection();
			stmnt=connect.prepareStatement(pStmnt);
			ResultSet rs=stmnt.executeQuery();
			HEXISChannel channel=null;
			while(rs.next())
			{
				// Channels come in database order; HEXISDevice.hexisChannels sorts them.
				channel=new HEXISChannel(device,rs.getString(1));
				list.add(channel);
			}
		}
		catch (SQLException se)
		{
			Debug.println("stmnt: "+pStmnt);
			se.printStackTrace();
		}					
		finally
		{
			if(stmnt!=null)
			{
				try
				{
					stmnt.close();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				stmnt=null;
			}
		}
		return list;
	}
	
	
		
	/**
	 * Es wird der Kalender für die Zeitzone GMT+01:00 geliefert.<br>
	 *
	 * @return Calendar Der Kalender für die Zeitzone GMT+01:00
	 */
	public Calendar getGMTCalendar()
	{
		if(gmtCalendar==null)
		{
			// A fixed offset without daylight saving, so stored times are read as GMT+01:00 all
			// year; created once and reused for all reads.
			gmtCalendar=Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"),Locale.GERMANY);
		}
		return gmtCalendar;
	}
	
	/**
	 * Es wird das Datum aus der Datenbank gelesen und als Millisekunden geliefert.<br>
	 * 
	 * @param rs  ResultSet
	 * @param column String
	 * @return Die Zeit in Millisekunden
	 * @throws SQLException the SQL exception
	 */
	public long getDATE(ResultSet rs,String column)
	throws SQLException
	{
		long ret=0l;
		Timestamp d=rs.getTimestamp(column,getGMTCalendar());
		// A NULL column gives 0.
		if(d!=null)
		{
			ret=d.getTime();
		}
		return ret;
	}

	/**
	 * Es wird das Datum aus der Datenbank gelesen und als Millisekunden geliefert.<br>
	 * 
	 * @param rs  ResultSet
	 * @param index int
	 * @return Die Zeit in Millisekunden
	 * @throws SQLException the SQL exception
	 */
	public long getDATE(ResultSet rs,int index)
	throws SQLException
	{
		long ret=0l;
		Timestamp d=rs.getTimestamp(index,getGMTCalendar());
		if(d!=null)
		{
			ret=d.getTime();
		}
		return ret;
	}

	/**
	 * Zeitreihen von einem HEXISChannel.
	 *
	 * @param channel Der Kanal, an dem Zeitreihen haengen
	 * @return ArrayList sortiert nach Datum:alt->neu
	 * @throws Exception the exception
	 */
	public ArrayList<HEXISData> hexisData(HEXISChannel channel) throws Exception
	{
		PreparedStatement stmnt=null;
		ArrayList<HEXISData> list=new ArrayList<HEXISData>();
		Connection connect=null;
		// Rows come ascending by FISTIME, which gives the documented old-to-new order.
		String pStmnt="select FISTIME,FISVAL from "+channel.getHEXISDevice().getName()+
				" where FISVAR = ?"+
				" order by FISTIME";
		try
		{
			connect=getConnection();
			stmnt=connect.prepareStatement(pStmnt);
			stmnt.setString(1,channel.getName());
			ResultSet rs=stmnt.executeQuery();
			HEXISData data=null;
			while(rs.next())
			{
				data=new HEXISData(channel,getDATE(rs,1),rs.getDouble(2));
				list.add(data);
			}
		}
		catch (SQLException se)
		{
			Debug.println("stmnt: "+pStmnt);
			se.printStackTrace();
		}					
		finally
		{
			if(stmnt!=null)
			{
				try
				{
					stmnt.close();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				stmnt=null;
			}
		}
		return list;
	}

	/**
	 * Zeitreihen von einem HEXISChannel in einem bestimmten Zeitbereich.
	 *
	 * @param channel Der Kanal, an dem Zeitreihen haengen
	 * @param from Zeitbereich:von 
	 * @param till Zeitbereich:bis 
	 * @return ArrayList sortiert nach Datum:alt->neu
	 * @throws Exception the exception
	 */
	public ArrayList<HEXISData> hexisData(HEXISChannel channel,long from,long till) throws Exception
	{
		PreparedStatement stmnt=null;
		ArrayList<HEXISData> list=new ArrayList<HEXISData>();
		Connection connect=null;
		// The range excludes from and includes till: with from=1000 and till=2000, a row at 1000
		// is left out and a row at 2000 is kept.
		String pStmnt="select FISTIME,FISVAL from "+channel.getHEXISDevice().getName()+
				" where FISVAR = ?"+
				" and FISTIME>? and FISTIME<=? order by FISTIME";
		try
		{
			connect=getConnection();
			stmnt=connect.prepareStatement(pStmnt);
			stmnt.setString(1,channel.getName());
			stmnt.setObject(2,new Timestamp(from));
			stmnt.setObject(3,new Timestamp(till));
			ResultSet rs=stmnt.executeQuery();
			HEXISData data=null;
			while(rs.next())
			{
				data=new HEXISData(channel,getDATE(rs,1),rs.getDouble(2));
				list.add(data);
			}
		}
		catch (SQLException se)
		{
			Debug.println("stmnt: "+pStmnt);
			se.printStackTrace();
		}					
		finally
		{
			if(stmnt!=null)
			{
				try
				{
					stmnt.close();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				stmnt=null;
			}
		}
		return list;
	}

	
	/**
	 * Die Komponenten der ArrayList werden nach ihrer Nummer sortiert.<br>
	 *
	 * @param list ArrayList (ArrayList, die sortiert werden soll)
	 */
	public static synchronized void sortByNr(ArrayList<HEXISDevice> list) 
	{
		Comparator<HEXISDevice> myComparator = new Comparator<HEXISDevice>()
		{
			public int compare(HEXISDevice o1, HEXISDevice o2)
			{
				int result =0;
				// Ascending by device number; unnumbered devices count as 0, and the stable sort
				// keeps query order for equal numbers.
				result =o1.getDeviceNr() -o2.getDeviceNr();
				return result;
			}
		};
		Collections.sort(list,myComparator);
	}
	
	
	/**
	 * TEST
	 *
	 * @param args the arguments
	 */
	public static void main(String[] args) 
	{
		Debug.println("START...");
		// Test run that lists every device with its channels and all their data.
		HEXISFactory ogpfactory=HEXISFactory.getDefault(
				"dbserver.example",	"PLANT/HEXIS","sa","<password>");

		try
		{
			ArrayList<HEXISDevice> list=ogpfactory.hexisDevices();
			
			for(HEXISDevice d:list)
			{
				Debug.println("Device:"+d.getName()+" Nr.: "+d.getDeviceNr());
				ArrayList<HEXISChannel> list2=d.hexisChannels();
				for(HEXISChannel c:list2)
				{
					Debug.println("\tChannel: "+c.getName()+" Nr.: "+c.getChannelNr());
					ArrayList<HEXISData> list3=c.hexisData();
					for(HEXISData dd:list3)
					{
						Debug.println("\t\tData: "+dd);
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	
	public void close()
	{
		// con itself is kept, so a later getConnection sees it closed and reconnects.
		if(con!=null)
		{
			try
			{
				con.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	}	

}
