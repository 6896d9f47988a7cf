/*
 * Opens and reuses one Oracle JDBC connection and reads a device/channel/value layout from the
 * "ogp" schema. Device names are prefixes of valuecatalog names, channels are catalog rows under
 * such a prefix, and each channel's readings live in its own table named value plus the channel
 * id. Stored DATE values are converted to and from epoch milliseconds through a fixed GMT+01:00
 * calendar. A static default instance is shared through getDefault and close, while query methods
 * fetch the connection themselves through getConnection, which reopens it on demand.
 */
package frontoffice.Database.OGP;

import frontoffice.Database.DBDate;
import frontoffice.Database.DBException;
import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;
import frontoffice.Util.MyTokenizer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.driver.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;
import oracle.sql.DATE;

public class OGPFactory {
  protected Calendar gmtCalendar=null;
  protected String host=null;
  protected String instance=null;
  protected String driver=null;
  protected String url=null;
  protected String user=null;
  protected String password=null;
  private Connection con=null;
  private boolean connect_ok=true;
  /**
   * Shared default instance. Only getDefault and close set it, and close resets it to null.
   */
  static OGPFactory factory=null;
  public OGPFactory(String host,String instance,String user,String password) {
    this.host=host;
    this.instance=instance;
    // The default port unless the host carries one after a colon, e.g. "db:1522" gives host "db",
    // port 1522 and url jdbc:oracle:thin:@db:1522: followed by the instance.
    int dbPort=1521;
    try {
      if (host!=null) {
        if (host.indexOf(":")>0) {
          MyTokenizer t=new MyTokenizer(host,":");
          this.host=t.get(0);
          dbPort=t.getInt(1);
        }
      }
      driver="oracle.jdbc.driver.OracleDriver";
      url="jdbc:oracle:thin:@"+this.host+":"+dbPort+":"+instance;
    }
    catch (Exception e) {
      // If parsing the host fails, driver and url keep their null values.
      e.printStackTrace();
    }
    this.user=user;
    this.password=password;
  }

  public String getHost() {
    return host;
  }
  public String getInstance() {
    return instance;
  }
  public String getUser() {
    return user;
  }
  public String getPassword() {
    return password;
  }
  public static OGPFactory getDefault() {
    return factory;
  }

  public static void close() {
    if (factory!=null) {
      try {
        // Goes through getConnection, so a closed or missing connection is opened again before it
        // is closed.
        factory.getConnection().close();
      } catch (SQLException e) {
        e.printStackTrace();
      }
      catch (DBException e) {
        e.printStackTrace();
      }
    }
    factory=null;
  }
  /**
   * Arguments are used only when no default exists yet; a failed connect leaves the default null
   * so a later call tries again.
   */
  public static OGPFactory getDefault(String host,String instance,String user,String password) {
    if (factory==null) {
      factory=new OGPFactory(host,instance,user,password);
      try {
        if (!factory.connect()) {
          factory=null;
        }
      } catch (DBException ex) {
        ex.printStackTrace();
        factory=null;
      }
    }
    return factory;
  }

  public String getSchema() throws SQLException,DBException {
    return "ogp";
  }

  public boolean connect() throws DBException {
    try {
      // Loads the driver class before the first connection is made; a missing driver surfaces as
      // DBException.NODRIVER.
      Class.forName(driver);
    }
    catch ( ClassNotFoundException ce ) {
      throw new DBException("No Database-Driver",DBException.NODRIVER);
    }
    // Replaces the stored connection; getConnection reuses it until it is closed.
    con=getNewConnection();
    if (con!=null) return true;
    return false;
  }
  public Connection getNewConnection() throws DBException {
    Connection c=null;
    boolean ok=false;
    int count=0;
    // Since count is 1 after the first pass, the loop condition is false and the body runs once.
    // Each failure ends with c null and a pause: 2 s for 17002 and for 1033/1034, 3 s for error
    // code 0. Any other non-zero code throws DBException after its pause.
    do {
      try {
        count++;
        c = getConnection(url, user, password);
        ok = true;
      }
      catch (SQLException se) {
        c = null;
        if (se.getErrorCode() != 0 && se.getErrorCode() != 17002) {
          Debug.println("se.getErrorCode():" + se.getErrorCode());
        }
        if (se.getErrorCode() == 17002 && count < 2) { //Network Adapter ?
          try {
            Thread.sleep(2000);
          }
          catch (Exception ex11) {
          }
        }
        else if (se.getErrorCode() == 1033 || se.getErrorCode() == 1034) { //ORACLE initialisation or start up in progress
          try {
            Thread.sleep(2000);
          }
          catch (Exception ex1) {
          }
          ok = false;
        }
        else if (se.getErrorCode() != 0) { //could not connect. Wrong password
          se.printStackTrace();
          try {
            Thread.sleep(2000);
          }
          catch (Exception ex1) {
          }
          ok = false;
          throw new DBException("No connection. Url:" + url + " User:" + user +
                                ". Wrong password? ErrorCodeID:" +
                                se.getErrorCode());
        }
        else {
          try {
            Thread.sleep(3000 * count);
          }
          catch (Exception ex1) {
          }
          ok = false;
        }
      }
    }
    while (!ok && count <1  ) ;
    return c ;
  }
  /**
   * Builds a fresh data source for each call; the prefetch of 40 makes the driver fetch 40 rows
   * per round trip.
   */
  public Connection getConnection(String url, String user, String password) throws SQLException {
    OracleDataSource ods = new OracleDataSource();
    ods.setURL(url);
    ods.setUser(user);
    ods.setPassword(password);
    OracleConnection connect=null;
    connect=(OracleConnection) ods.getConnection();
    connect.setDefaultRowPrefetch(40);
    return (connect);
  }
  /**
   * Reuses the stored connection while it is open; otherwise tries up to 100 new connections,
   * pausing 10 ms between tries. After 100 failures it returns null, and a DBException from
   * getNewConnection ends the retries early.
   */
  public Connection getConnection() throws SQLException,DBException {
    int i=0;
    if (con==null) {
      connect_ok=false;
    }
    else if (con.isClosed()) {
      connect_ok=false;
    }
    if (!connect_ok){
      for (i=0 ;!connect_ok &&  i<100; i++) {
        con=getNewConnection();
        if (con!=null && !con.isClosed()) {
          connect_ok=true;
        }
        try { Thread.sleep(10); } catch (InterruptedException e){ }
      }
    }
    return con;
  }
  public ArrayList<OGPDevice> ogpDevices() throws Exception {
    PreparedStatement stmnt=null;
    ArrayList<OGPDevice> list=new ArrayList<OGPDevice>();
    Connection connect=null;
    // Takes the part of each catalog name before its first '_'. Names without '_' give an empty
    // prefix, which Oracle treats as null, and such rows are skipped below.
    String pStmnt="select distinct substr(name,0,instr(name,'_',1,1)-1) "+
        "from "+getSchema()+".valuecatalog";
    try {
      connect=getConnection();
      stmnt=connect.prepareStatement(pStmnt);
      ResultSet rs=stmnt.executeQuery();
      OGPDevice device=null;
      String text=null;
      while (rs.next()) {
        text=rs.getString(1);
        if (text!=null) {
          // Keeps prefixes containing "value" in any case past position 0, e.g. "PlantValue3" is
          // kept and "Value3" is not.
          if (text.toLowerCase().indexOf("value")>0) {
            device=new OGPDevice(this,text);
            list.add(device);
          }
        }
      }
      sortByNr(list);
    } catch (SQLException se) {
      Debug.println("stmnt: "+pStmnt);
      se.printStackTrace();
    }
    finally {
      if (stmnt!=null) {
        try {
          // Closing the statement also closes its result set; the connection stays open because it
          // is shared.
          stmnt.close();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        stmnt=null;
      }
    }
    return list;
  }
  /**
   * Builds a device from the name alone, without a database check.
   */
  public OGPDevice find(String name) {
    return new OGPDevice(this,name);
  }
  public ArrayList<OGPChannel> ogpChannels(OGPDevice device) throws Exception {
    PreparedStatement stmnt=null;
    ArrayList<OGPChannel> list=new ArrayList<OGPChannel>();
    Connection connect=null;
    String pStmnt="select id,name,valuetype "+
        " from "+getSchema()+".valuecatalog "+
        " where name like ?||'\\_%' escape '\\'";
    try {
      connect=getConnection();
      stmnt=connect.prepareStatement(pStmnt);
      stmnt.setString(1,device.getName());
      ResultSet rs=stmnt.executeQuery();
      OGPChannel channel=null;
      while (rs.next()) {
        channel=new OGPChannel(device,rs.getLong(1),rs.getString(2),rs.getString(3));
        list.add(channel);
      }
    } catch (SQLException se) {
      Debug.println("stmnt: "+pStmnt);
      se.printStackTrace();
    }
    finally {
      if (stmnt!=null) {
        try {
          stmnt.close();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        stmnt=null;
      }
    }
    return list;
  }
  /**
   * Created lazily and shared by all DATE conversions. The fixed GMT+01:00 zone has no daylight
   * saving shift.
   */
  public Calendar getGMTCalendar() {
    if (gmtCalendar==null) {
      gmtCalendar=Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"),Locale.GERMANY);
    }
    return gmtCalendar;
  }
  /**
   * Reads the column as an Oracle DATE and interprets it in the shared calendar, returning epoch
   * milliseconds. A null column gives 0.
   */
  public long getDATE(ResultSet rs,int index) throws SQLException {
    long ret=0;
    DATE d=((OracleResultSet)rs).getDATE(index);
    if (d!=null) {
      ret=d.timestampValue(getGMTCalendar()).getTime();
    }
    return ret;
  }
  public Object getDATE(long time) {
    Object o=null;
    o=getDATE(new Date(time));
    return o;
  }
  /**
   * Wraps the time in a DBDate with the shared calendar, matching the read side. Any failure, such
   * as a null time, is printed and returns null.
   */
  public Object getDATE(Date time) {
    DBDate d=null;
    try {
      long t=time.getTime();
      Timestamp x=new Timestamp(t);
      d=new DBDate(x,getGMTCalendar());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return d;
  }

  public ArrayList<OGPData> ogpData(OGPChannel channel) throws Exception {
    PreparedStatement stmnt=null;
    ArrayList<OGPData> list=new ArrayList<OGPData>();
    Connection connect=null;
    // The table name is built from the channel id because identifiers cannot be bound as
    // parameters. Rows come back in timestamp order.
    String pStmnt="select id,timestamp,value,entrytype from "+getSchema()+".value"+channel.getID()+" order by timestamp";
    try {
      connect=getConnection();
      stmnt=connect.prepareStatement(pStmnt);
      ResultSet rs=stmnt.executeQuery();
      OGPData data=null;
      while (rs.next()) {
        data=new OGPData(channel,rs.getLong(1),getDATE(rs,2),rs.getDouble(3),rs.getInt(4));
        list.add(data);
      }
    } catch (SQLException se) {
      Debug.println("stmnt: "+pStmnt);
      se.printStackTrace();
    }
    finally {
      if (stmnt!=null) {
        try {
          stmnt.close();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        stmnt=null;
      }
    }
    return list;
  }
  public ArrayList<OGPData> ogpData(OGPChannel channel,long from,long till) throws Exception {
    OraclePreparedStatement stmnt=null;
    ArrayList<OGPData> list=new ArrayList<OGPData>();
    Connection connect=null;
    // BETWEEN includes both bounds, so readings exactly at from and till are returned.
    String pStmnt="select id,timestamp,value,entrytype from "+getSchema()+".value"+channel.getID()+" where timestamp between ? and ? "+ " order by timestamp";
    // Logs a readable form of the query, with the bounds written by Toolbox.getTimeString in place
    // of the placeholders.
    Debug.println("Stmnt: select id,timestamp,value,entrytype from "+getSchema()+".value"+channel.getID()+" where timestamp between "+Toolbox.getTimeString(from)+" and "+Toolbox.getTimeString(till)+" "+" order by timestamp");
    try {
      connect=getConnection();
      stmnt=(OraclePreparedStatement)connect.prepareStatement(pStmnt);
      // The bounds are bound as DBDate objects built with the same calendar used when reading, so
      // comparisons use the same offset.
      stmnt.setObject(1,getDATE(from));
      stmnt.setObject(2,getDATE(till));
      ResultSet rs=stmnt.executeQuery();
      OGPData data=null;
      while (rs.next()) {
        data=new OGPData(channel,rs.getLong(1),getDATE(rs,2),rs.getDouble(3),rs.getInt(4));
        list.add(data);
      }
      Debug.println("Anzahl:"+list.size());
    } catch (SQLException se) {
      Debug.println("stmnt: "+pStmnt);
      se.printStackTrace();
    }
    finally {
      if (stmnt!=null) {
        try {
          stmnt.close();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        stmnt=null;
      }
    }
    return list;
  }
  /**
   * Orders ascending by getDeviceNr, so devices whose number parses to 0 come first.
   */
  public static synchronized void sortByNr(ArrayList<OGPDevice> list) {
    Comparator<OGPDevice> myComparator = new Comparator<OGPDevice>() {
      public int compare(OGPDevice o1, OGPDevice o2) {
        int result = 0;
        // compare ogpDevices
      result=o1.getDeviceNr()-o2.getDeviceNr();
      return result;
      }
    };
    Collections.sort(list, myComparator);
  }
  public static void main(String[] args) {
    // Uses a local instance rather than the default; no connect call is needed because the first
    // query opens the connection through getConnection.
    OGPFactory ogpfactory=new OGPFactory("localhost","ogp","ogp","ogp");
    try {
     for (OGPDevice d:ogpfactory.ogpDevices()) {
       Debug.println("Device:"+d.getName()+" Nr.: "+d.getDeviceNr());
       for (OGPChannel c:d.ogpChannels()) {
         Debug.println("\tChannel: "+c.getName()+" Nr.: "+c.getChannelNr()+" ID: "+c.getID());
         for (OGPData dd:c.ogpData()) {
           Debug.println("\t\tData: "+dd);
         }
       }
     }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
