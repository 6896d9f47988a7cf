/*
 * Reads devices, channels, parameters, datasets and channel values from an Oracle schema over
 * JDBC. The constructor only builds the thin-driver URL; connect() loads the driver and opens the
 * shared connection. getConnection() reopens that connection before each query when it is null or
 * closed. The query methods prepare a statement, map rows to value objects and close the statement
 * in finally. They print SQL errors instead of throwing them, so a result can be empty or partial.
 * Dates are converted with a fixed GMT+01:00 calendar in both directions.
 */
package frontoffice.Database.Nexus;

import frontoffice.Database.DBDate;
import frontoffice.Database.DBException;
import frontoffice.Database.Debug;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import oracle.jdbc.OracleResultSet;
import oracle.jdbc.driver.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;
import oracle.sql.DATE;

public class NexusFactory
{
    // Der Kalendar wird im GMT+01:00 Format zurückgegeben!
    protected Calendar    gmtCalendar=null;  
   
 //Connection-Parameter	
	protected String host     = null;
    protected String instance      = null;
    
	//Datenbank-Parameter 
    protected String driver = null;
	protected String url = null;	
	
    protected String user = null;    
	protected String password = null;
    
    private Connection con=null;
    private boolean connect_ok=true;

    /**
     * Shared instance set by getDefault(host, instance, user, password); null until a connect
     * succeeds.
     */
    static NexusFactory factory=null;
    
    public NexusFactory(String host,String instance, String user, String password)
    {
        this.host=host;
        this.instance=instance;
        
        try
        {
            driver 		= "oracle.jdbc.driver.OracleDriver";  //für Oracle
            // E.g. host "dbserver" and instance "nexus" give
            // jdbc:oracle:thin:@dbserver:1521:nexus.
            url  		= "jdbc:oracle:thin:@"+host+":1521:"+instance;  		
            
     
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        this.user=user;
        this.password= password;
    }

	public String getHost() {
		return host;
	}


	public String getInstance() {
		return instance;
	}


	public String getUser()
    {
        return this.user;
    }
    
    public String getPassword()
    {
        return this.password;
    }
    
    public static NexusFactory getDefault()
    { 
        return factory;
    }
    
    public static NexusFactory getDefault(String host,String instance,String user, String password)
    { 
        // Only the first successful call creates the instance; later calls ignore their arguments.
        // A failed connect leaves it null, so the next call tries again.
        if (factory==null)
        {
            factory=new NexusFactory(host,instance,user,password);
            try{
	            if (!factory.connect())
	                factory=null;
            }catch (DBException ex) {
            	ex.printStackTrace();
                factory=null;
            }
        }
        return factory;
    }
    
	public String getSchema() throws SQLException, DBException
	{
		// Qualifies table names in most queries; nexusChannels writes the schema literally in its
		// SQL.
		return "ews";
	}

	
	/**
	 * Driver connect
	 * 
	 */
    public boolean connect() throws DBException
    {
        // JDBC-Treiber laden
    	try {
    		// Loads the driver class by name; if it is missing, a DBException with NODRIVER is
    		// thrown.
    		Class.forName(driver);
    	} catch (ClassNotFoundException ce) {
    		
    		throw new DBException("No Database-Driver", DBException.NODRIVER);
    	}    	
    	// mit der Datenbank verbinden
        con=getNewConnection();
        if(con!=null)
        	return true;
        else
            return false;  
    }

	public Connection getNewConnection() throws DBException {
		Connection c=null;
		
		boolean ok=false;
		int count=0;
		// count is incremented before the attempt, so count<1 is false after the first pass and
		// exactly one attempt is made. On the pausing branches c stays null and is returned after
		// the sleep.
		do
		{
			try {
				count++;

				c = getConnection(url,user,password);

				ok=true;
			} catch (SQLException se) {
					c = null;
					// Codes 0 and 17002 are not logged here.
					if (se.getErrorCode()!=0 &&	se.getErrorCode()!=17002)
						Debug.println("se.getErrorCode():"+se.getErrorCode());
					
					if (se.getErrorCode()==17002 && count<2)	//Verbindung zum Socket konnte nicht aufgebaut werden
					{
						try {Thread.sleep(2000);} catch (Exception ex) {}
					}
					else if (se.getErrorCode()==1033 || se.getErrorCode()==1034) 	//Warten auf Recovery, Oracle nicht verfuegbar
					{
						try {Thread.sleep(2000);} catch (Exception ex) {}
					}
					else if (se.getErrorCode()==0)
					{
						// The pause scales with count; with a single pass it is 3000 ms.
						try {Thread.sleep(3000*count);} catch (Exception ex) {}
					}else
					{
						se.printStackTrace();
						try {Thread.sleep(2000);} catch (Exception ex) {}
						ok=false;
						
						// Any code not handled above ends the call with a DBException naming the
						// URL and user.
						throw new DBException("No connection. Url:"+url+" User:"+user+". Wrong password? ErrorCodeID:"+se.getErrorCode());
					}
			}				
		}while (!ok && count<1);

		return c;
	}

    /**
     * Creates a new data source per call. A row prefetch of 40 makes the driver fetch 40 rows per
     * round trip.
     */
    public Connection getConnection(String url, String user, String password) throws SQLException {
        /* Create a DataSource object */
    	OracleDataSource ods = new OracleDataSource();
        /* Set the connection parameters of the datasource */
        ods.setURL(url);
        ods.setUser(user);
        ods.setPassword(password);

			OracleConnection connect = (OracleConnection)ods.getConnection();
			connect.setDefaultRowPrefetch(40);
		
        return connect;
    }




	
	/**
     * Prüfung, ob die Connection noch lebt
	 * @return Connection
	 * @throws DBException 
     */
	public Connection getConnection() throws SQLException, DBException {
		// connect_ok turns false only when con is null or closed. Then up to 100 reconnects are
		// tried, 10 ms apart, and con may still be null afterwards. A DBException from
		// getNewConnection propagates to the caller.
		int i=0;
		if (con==null)
			connect_ok=false;
		else if (con.isClosed())
			connect_ok=false;
		if (!connect_ok)
		{
			for(;!connect_ok && i<100;i++)
			{
				con=this.getNewConnection();
				if (con!=null && !con.isClosed())
				{
					connect_ok=true;
				}
			    try {Thread.sleep(10);
			    }catch (InterruptedException e) {}
			}
		
		}
		return con;
	}

	/**
	 * 
	 * @return Alle Geraete
	 */
	public ArrayList<NexusDevice> nexusDevices() throws Exception
	{
		PreparedStatement stmnt = null;
		ArrayList<NexusDevice> list = new ArrayList<NexusDevice>();    
		Connection connect = null;
        String  pStmnt = "select deviceid,name,description "+
        	" from "+getSchema()+".device";
		try {			

			connect = getConnection();

			stmnt = connect.prepareStatement(pStmnt);
			ResultSet rs = stmnt.executeQuery();
			
			NexusDevice device=null;
			while (rs.next()) 
			{
				device=new NexusDevice(this,rs.getLong(1),rs.getString(2),rs.getString(3));     
				list.add(device);
			}
			
		} catch (SQLException se) 
		{
			Debug.println("stmnt: "+pStmnt);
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
		return list;   
	}
	
    /**
     * @return Liste der Kanäle
     */
	public ArrayList<NexusChannel> nexusChannels(NexusDevice device) throws Exception
	{
		PreparedStatement stmnt = null;
		ArrayList<NexusChannel> list = new ArrayList<NexusChannel>();    
		Connection connect = null;
        // The subquery picks the highest firstversionsid for the device, so only channel rows of
        // that newest version are returned, ordered by sort number.
        String  pStmnt = 
        	"SELECT sortno,description "+
        	"FROM  ews.Channel c,(select deviceid,max(firstversionsid) sid from channel where deviceid=? group by deviceid) s "+
        	"WHERE c.FirstVersionSID=s.sid AND c.DeviceID=s.DeviceID "+
        	"ORDER BY c.SortNo";
		try {			

			connect = getConnection();

			stmnt = connect.prepareStatement(pStmnt);
			stmnt.setLong(1,device.getID());			
			ResultSet rs = stmnt.executeQuery();
			
			NexusChannel channel=null;
			while (rs.next()) 
			{
				channel=new NexusChannel(device,rs.getInt(1),rs.getString(2));     
				list.add(channel);			
			}
			
		} catch (SQLException se) 
		{
			Debug.println("stmnt: "+pStmnt);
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
		return list;   
	} 

	
    public Calendar getGMTCalendar()
    {
        if (gmtCalendar==null)
        {
            // Created on first use and reused by every later call and by getDATE(Date).
            gmtCalendar=Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"),Locale.GERMANY);
        }
        return gmtCalendar;
    }

    public long getDATE(ResultSet rs,int index) throws SQLException
    {
        long ret=0;
        // Requires an Oracle result set; a NULL column leaves the result at 0.
        DATE d=((OracleResultSet)rs).getDATE(index);
        if (d!=null) // Bei NULL bleibt 0
            ret=d.timestampValue(getGMTCalendar()).getTime();
        return ret;

    }
    
    /**
     * Return Date as OracleObject. GMT+01:00 timezone is used!
     * @param t Zeit
     */
    synchronized public static Object getDATEOracle(long t)
    {
        DBDate d=null;
        try{
            Timestamp x = new Timestamp(t);
            d = new DBDate(x,Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"),Locale.GERMANY));
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return d;               
    }

    public NexusPara getNexusPara(NexusDevice nexusDevice) throws Exception
	{
		NexusPara nexusPara = null;    
    	PreparedStatement stmnt = null;		
        // Uses the same newest-version subquery as nexusChannels; the device id is bound to both
        // placeholders.
        String  pStmnt = "select d.type,d.paramString from "+getSchema()+".deviceparams d,"+
        				 "( select deviceid,max(firstversionsid) sid from deviceparams where deviceid=? group by deviceid) s"+ 
		                  " where d.deviceid=?"+
        				 " and d.deviceid=s.deviceid and d.firstversionsid=s.sid"+
		                  " order by type";
		Connection connect = null;
		try {			
			connect = getConnection();
						

			stmnt = connect.prepareStatement(pStmnt);
			stmnt.setLong(1,nexusDevice.getID());
			stmnt.setLong(2,nexusDevice.getID());
			
			ResultSet rs = stmnt.executeQuery();
			
			String type=null;
			String p=null;
			while (rs.next()) 
			{
				type=rs.getString(1);
				p=rs.getString(2);
				
				// The holder is created on the first row, so a device without parameter rows
				// yields null.
				if (nexusPara==null)
					nexusPara=new NexusPara(nexusDevice);
				
				// Rows of type N fill paraN and rows of type S fill paraS; other types are
				// ignored. If a type repeats, the last row wins.
				if (type.equals("N"))
				{
					nexusPara.setParaN(p);
				}else if (type.equals("S"))
				{
					nexusPara.setParaS(p);
				}
			}			
			
		} catch (SQLException se) 
		{
			Debug.println("stmnt: "+pStmnt);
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
		return nexusPara;   
	}
    
	public ArrayList<NexusChannelValue> nexusChannelValues(NexusDataSet nexusDataSet) throws Exception
	{
		ArrayList<NexusChannelValue> list = new ArrayList<NexusChannelValue>();    
    	PreparedStatement stmnt = null;		
        String  pStmnt = "select channelnr,value,correctedValue from "+getSchema()+".channelvalue where datasetid=?"+
		                  " order by channelnr";
		Connection connect = null;
		try {			
			connect = getConnection();
						
			stmnt = connect.prepareStatement(pStmnt);
			stmnt.setLong(1,nexusDataSet.getID());
			ResultSet rs = stmnt.executeQuery();
			
			NexusChannelValue data=null;
			double v1=0,v2=0;
			
			while (rs.next()) 
			{
				v1=rs.getDouble(2);
				v2=rs.getDouble(3);
				// A corrected value replaces the raw one only when it is positive; a NULL
				// corrected value reads as 0 via getDouble. E.g. raw 12.5 with corrected 0 gives
				// 12.5, and with corrected 13.0 gives 13.0.
				if (v2>0)
					v1=v2;
				
				data=new NexusChannelValue(rs.getInt(1),v1);     
				list.add(data);
			}
			
		} catch (SQLException se) 
		{
			Debug.println("stmnt: "+pStmnt);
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
		return list;   
	}
	
	/**
	 * Datenbankverbindung schließen
	 *
	 */
	public void close()
	{
			try {
				// Goes through getConnection(), so a null or closed connection is reopened first
				// and then closed.
				getConnection().close();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (DBException e) {
				e.printStackTrace();
			}
	}
	
	public ArrayList<NexusDataSet> nexusDataSets(NexusDevice device,long from,long till) throws Exception
	{
		PreparedStatement stmnt = null;
		ArrayList<NexusDataSet> list = new ArrayList<NexusDataSet>();    
		Connection connect = null;
        // Takes datasets strictly after from and up to and including till, so adjacent windows do
        // not share a boundary row.
        String  pStmnt = "select datasetid,timestamp,period from "+getSchema()+".dataset where deviceid=?"+
        	" and timestamp>? and timestamp<=? order by timestamp";
		try {			

			connect = getConnection();

			stmnt = connect.prepareStatement(pStmnt);
			stmnt.setLong(1,device.getID());
			stmnt.setObject(2, NexusFactory.getDATEOracle(from));
			stmnt.setObject(3, NexusFactory.getDATEOracle(till));
			ResultSet rs = stmnt.executeQuery();
			
			NexusDataSet data=null;
			while (rs.next()) 
			{
				// The timestamp is converted through getDATE with the GMT+01:00 calendar.
				data=new NexusDataSet(rs.getLong(1),getDATE(rs,2),rs.getInt(3));     
				list.add(data);
			}
			
		} catch (SQLException se) 
		{
			Debug.println("stmnt: "+pStmnt);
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
		return list;   
	}

	   public Object getDATE(long time)
	    {
	        return getDATE(new Date(time));
	    }

	    /**
	     * Unlike the static getDATEOracle, this uses the cached calendar from getGMTCalendar().
	     */
	    public Object getDATE(Date time)
	    {
	        DBDate d=null;
	        try{
	        	long t=time.getTime();
	            Timestamp x = new Timestamp(t);
	            d = new DBDate(x,getGMTCalendar());
	        }catch(Exception e)
	        {
	            e.printStackTrace();
	        }
	        return d;               
	    }

	/**
	 * Prints every device with its N and S parameters and its channels to the debug output.
	 */
	public static void main(String[] args) 
	{
		NexusFactory ogpfactory = new NexusFactory("dbserver","nexus","ews","<password>");
		
		try{
			for(NexusDevice d:ogpfactory.nexusDevices())
			{ 
				Debug.println("Device:"+d.getName()+" ID.: "+d.getID());
				Debug.println("Para Device:"+d.getName()+" N.: "+d.getNexusPara().getParaN()+" S:"+d.getNexusPara().getParaS());

				for(NexusChannel c:d.nexusChannels())
				{ 
					Debug.println("\tChannel: "+c.getName()+" ID.: "+c.getSortNo());
				}
			}
		}catch(Exception ex)
		{ex.printStackTrace();		}
	}

}
