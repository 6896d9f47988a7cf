/*
 * Reads devices, channels and time-stamped readings from a SQL Server database through the jTDS
 * driver and turns the rows into objects that call back into this factory. The constructor only
 * builds the URL. connect or getDefault opens the first connection, and every query then goes
 * through getConnection, which reuses one shared connection. Statements are closed after each
 * query, but the connection stays open until close or reset. Dates are read and bound with one
 * fixed-offset calendar.
 */
package frontoffice.Database.ProEnergy;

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

public class ProEnergyFactory {

    /**
     * Created lazily by getGMTCalendar and shared by all date reads and binds.
     */
    protected Calendar gmtCalendar = null;
    protected String host = null;
    protected String instance = null;
    protected String driver = null;
    protected String url = null;
    protected String user = null;
    protected String password = null;
    /**
     * The shared connection handed out by getConnection. close does not clear it, so a closed
     * connection is caught by isClosed and replaced.
     */
    private Connection con = null;
    /**
     * getConnection sets this false when con is null or closed, and sets it true again once a new
     * open connection is obtained.
     */
    private boolean connect_ok = true;
    /**
     * The singleton managed by getDefault and reset. It is left null when its first connection
     * fails.
     */
    static ProEnergyFactory factory = null;

    /**
     * Builds only the url and opens nothing. instance may hold "instance\database" or
     * "instance/database". The instance field keeps the unsplit argument, while the URL uses the
     * split parts.
     */
    public ProEnergyFactory(String host, String instance, String user, String password) {
        this.host = host;
        this.instance = instance;

        String dataBase = instance;

        try {
            Debug.println("instance:" + instance);

            // Splits at the first backslash, or at the first slash when there is no backslash or
            // it is the first character. For example, "PROENERGY/EBOX" gives instance "PROENERGY"
            // and database "EBOX". Without a separator past position 0, the whole string is the
            // database name and no instance is set.
            String temp = instance;
            int index = temp.indexOf("\\");
            if (index <= 0) {
                index = temp.indexOf("/");
            }
            if (index > 0) {
                instance = temp.substring(0, index);
                dataBase = temp.substring(index + 1);
            } else {
                instance = null;
            }

            driver = "net.sourceforge.jtds.jdbc.Driver";
            // The URL has four forms. No instance uses port 1433. A one-character instance uses
            // port 1433 plus the instance. "test", in any case, puts a backslash after the host.
            // Any other instance omits the port.
            if (instance == null) {
                url = "jdbc:jtds:sqlserver://" + host + ":1433;User=" + user + ";Password=" + password + ";DatabaseName=" + dataBase;
            } else if (instance.length() < 2) {
                url = "jdbc:jtds:sqlserver://" + host + ":1433;User=" + user + ";Password=" + password + ";DatabaseName=" + dataBase + ";instance=" + instance;
            } else if (instance.equalsIgnoreCase("test")) {
                url = "jdbc:jtds:sqlserver://" + host + "\\;User=" + user + ";Password=" + password + ";DatabaseName=" + dataBase + ";instance=" + instance;
            } else {
                url = "jdbc:jtds:sqlserver://" + host + ";User=" + user + ";Password=" + password + ";DatabaseName=" + dataBase + ";instance=" + instance;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Debug.println("url:" + maskPassword(url, password));
        // user and password are stored only here, and the connection methods read these fields.
        this.user = user;
        this.password = password;

    }

    /** Returns the connection url with the password hidden, for log and error output. */
    private static String maskPassword(String url, String password) {
        if (url == null) {
            return null;
        }
        return url.replace(";Password=" + password, ";Password=***");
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

    /**
     * Returns the singleton without creating it. It is null until a getDefault call with arguments
     * succeeds, and again after reset.
     */
    public static ProEnergyFactory getDefault() {
        return factory;
    }

    /**
     * Closes the singleton's connection and drops it, so the next getDefault call with arguments
     * builds and connects a new factory.
     */
    public static void reset() {
        if (factory != null) {
            factory.close();
        }
        factory = null;
    }

    /**
     * The arguments are used only while no singleton exists; later calls ignore them. A failed
     * first connection, whether it returns false or throws DBException, leaves the singleton null,
     * so a later call tries again.
     */
    public static ProEnergyFactory getDefault(String host, String instance, String user, String password) {
        if (factory == null) {
            factory = new ProEnergyFactory(host, instance, user, password);
            try {
                if (!factory.connect()) {
                    factory = null;
                }
            } catch (DBException ex) {
                ex.printStackTrace();
                factory = null;
            }
        }
        return factory;
    }

    public String getSchema() throws SQLException, DBException {
        return "EBOX";
    }

    /**
     * Loads the driver class first and throws DBException with NODRIVER if it is absent. It then
     * stores the new connection as the shared one and reports whether one was obtained.
     */
    public boolean connect() throws DBException {
        try {
            Class.forName(driver);
        } catch (ClassNotFoundException ce) {
            throw new DBException("No Database-Driver", DBException.NODRIVER);
        }
        con = getNewConnection();
        if (con != null) {
            return true;
        }
        return false;
    }

    public Connection getNewConnection() throws DBException {
        Connection c = null;
        boolean ok = false;
        int count = 0;
        // count becomes 1 on the first pass, so the condition count < 1 ends the loop after a
        // single attempt. A failed attempt returns null unless an exception was thrown.
        do {
            try {
                count++;
                c = getConnection(url, user, password);
                ok = true;
            } catch (SQLException se) {
                c = null;
                if (se.getErrorCode() != 0 && se.getErrorCode() != 17002) {
                    Debug.println("se.getErrorCode():" + se.getErrorCode());
                }
                if (se.getErrorCode() == 17002 && count < 2) {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                    }
                } else if (se.getErrorCode() == 1033 || se.getErrorCode() == 1034) {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                    }
                    ok = false;
                } else if (se.getErrorCode() != 0) {
                    se.printStackTrace();
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                    }
                    ok = false;
                    throw new DBException("No connection. Url:" + maskPassword(url, password) + " User:" + user + ". Wrong password? ErrorCodeID:" + se.getErrorCode());
                } else {
                    try {
                        Thread.sleep(3000L * count);
                    } catch (Exception e) {
                    }
                    ok = false;
                }
            }
        } while (!ok && count < 1);
        return c;
    }

    /**
     * Connects with the url, user and password fields; the parameters are not read.
     */
    public Connection getConnection(String url, String user, String password) throws SQLException, DBException {
        Connection c = null;
        boolean ok = false;
        int count = 0;
        do {
            try {
                count++;
                c = DriverManager.getConnection(this.url, this.user, this.password);
                ok = true;
            } catch (SQLException se) {
                c = null;
                if (se.getErrorCode() != 0 && se.getErrorCode() != 17002) {
                    Debug.println("se.getErrorCode():" + se.getErrorCode());
                }
                se.printStackTrace();
                // Codes 17002, 1033 and 1034 each pause 2 s, and with a single pass all three end
                // in a null result.
                if (se.getErrorCode() == 17002 && count < 2) {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                    }
                } else if (se.getErrorCode() == 1033 || se.getErrorCode() == 1034) {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                    }
                    ok = false;
                } else if (se.getErrorCode() != 0) {
                    se.printStackTrace();
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                    }
                    ok = false;
                    throw new DBException("No connection. Url:" + maskPassword(this.url, this.password) + " User:" + this.user + ". Wrong password? ErrorCodeID:" + se.getErrorCode());
                } else {
                    try {
                        Thread.sleep(3000L * count);
                    } catch (Exception e) {
                    }
                    ok = false;
                }
            }
        } while (!ok && count < 1);
        return c;
    }

    /**
     * Returns the shared connection and reconnects when it is null or closed.
     */
    public Connection getConnection() throws SQLException, DBException {
        int i = 0;
        if (con == null) {
            connect_ok = false;
        } else if (con.isClosed()) {
            connect_ok = false;
        }
        // Makes up to 100 attempts, 10 ms apart, and each attempt can itself pause for seconds. A
        // DBException from getNewConnection propagates at once, and after 100 null results this
        // returns null.
        if (!connect_ok) {
            i = 0;
            while (!connect_ok && i < 100) {
                con = getNewConnection();
                if (con != null && !con.isClosed()) {
                    connect_ok = true;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                i++;
            }
        }
        return con;
    }

    /**
     * Loads each ADRESSBUCH row with a non-null RUFNUMMER as a device named by that value, then
     * sorts the list by device number. On an SQLException it logs the error and returns the
     * devices read so far, unsorted.
     */
    public ArrayList<ProEnergyDevice> hexisDevices() throws Exception {
        PreparedStatement stmnt = null;
        ArrayList<ProEnergyDevice> list = new ArrayList<ProEnergyDevice>();
        Connection connect = null;
        String pStmnt = "select ADRID,RUFNUMMER from ADRESSBUCH";
        try {
            connect = getConnection();
            stmnt = connect.prepareStatement(pStmnt);
            ResultSet rs = stmnt.executeQuery();
            ProEnergyDevice device = null;
            long id = 0;
            String text = null;
            while (rs.next()) {
                id = rs.getLong(1);
                text = rs.getString(2);
                if (text != null) {
                    device = new ProEnergyDevice(this, id, text);
                    list.add(device);
                }
            }
            sortByNr(list);
        } catch (SQLException se) {
            Debug.println("stmnt: " + pStmnt);
            se.printStackTrace();
        } finally {
            // Closing the statement also closes its result set. The shared connection stays open
            // for later queries.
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
     * Reads every row of DATENKANAELE, with no device condition, and attaches each channel to the
     * given device. The list is left unsorted here; ProEnergyDevice.channels orders it.
     */
    public ArrayList<ProEnergyChannel> ogpChannels(ProEnergyDevice device) throws Exception {
        PreparedStatement stmnt = null;
        ArrayList<ProEnergyChannel> list = new ArrayList<ProEnergyChannel>();
        Connection connect = null;
        String pStmnt = "select DATENKANALID,BEZEICHNUNG from DATENKANAELE";
        try {
            connect = getConnection();
            stmnt = connect.prepareStatement(pStmnt);
            ResultSet rs = stmnt.executeQuery();
            ProEnergyChannel channel = null;
            while (rs.next()) {
                channel = new ProEnergyChannel(device, rs.getInt(1), rs.getString(2));
                list.add(channel);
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
        }
        return list;
    }

    /**
     * A fixed offset one hour ahead of GMT, with no daylight-saving shift, created once and then
     * reused.
     */
    public Calendar getGMTCalendar() {
        if (gmtCalendar == null) {
            gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"), Locale.GERMANY);
        }
        return gmtCalendar;
    }

    /**
     * Reads the stored local time as GMT+01:00 and returns epoch milliseconds, so a stored 12:00
     * becomes 11:00 UTC. SQL NULL gives 0.
     */
    public long getDATE(ResultSet rs, String column) throws SQLException {
        long ret = 0;
        Timestamp d = rs.getTimestamp(column, this.getGMTCalendar());
        if (d != null) {
            ret = d.getTime();
        }
        return ret;
    }

    public long getDATE(ResultSet rs, int index) throws SQLException {
        long ret = 0;
        Timestamp d = rs.getTimestamp(index, this.getGMTCalendar());
        if (d != null) {
            ret = d.getTime();
        }
        return ret;
    }

    /**
     * Returns all readings for the channel's device id and channel number, joining ANLAGENDATEN to
     * ANLAGENWERTE on ADID, oldest first. On an SQLException it returns the rows read so far.
     */
    public ArrayList<ProEnergyData> proEnergyData(ProEnergyChannel channel) throws Exception {
        PreparedStatement stmnt = null;
        ArrayList<ProEnergyData> list = new ArrayList<ProEnergyData>();
        Connection connect = null;
        String pStmnt = "select DATUM,WERT from ANLAGENDATEN a,ANLAGENWERTE w where a.ADID=w.ADID and a.ADRID=? and w.DATENKANALID=? order by DATUM";
        try {
            connect = getConnection();
            stmnt = connect.prepareStatement(pStmnt);
            stmnt.setLong(1, channel.getProEnergyDevice().getID());
            stmnt.setInt(2, channel.getChannelNr());
            ResultSet rs = stmnt.executeQuery();
            ProEnergyData data = null;
            while (rs.next()) {
                data = new ProEnergyData(channel, getDATE(rs, 1), rs.getDouble(2));
                list.add(data);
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
        }
        return list;
    }

    /**
     * from is exclusive and till inclusive, so consecutive windows such as (a, b] and (b, c] never
     * share a reading.
     */
    public ArrayList<ProEnergyData> proEnergyData(ProEnergyChannel channel, long from, long till) throws Exception {
        PreparedStatement stmnt = null;
        ArrayList<ProEnergyData> list = new ArrayList<ProEnergyData>();
        Connection connect = null;
        String pStmnt = "select DATUM,WERT from ANLAGENDATEN a,ANLAGENWERTE w where a.ADID=w.ADID and a.ADRID=? and w.DATENKANALID=? and DATUM>? and DATUM<=? order by DATUM";
        try {
            connect = getConnection();
            stmnt = connect.prepareStatement(pStmnt);
            stmnt.setLong(1, channel.getProEnergyDevice().getID());
            stmnt.setInt(2, channel.getChannelNr());
            // Binds the times with the same calendar getDATE reads with, so a time read back can
            // be passed in again unchanged.
            stmnt.setTimestamp(3, new Timestamp(from), getGMTCalendar());
            stmnt.setTimestamp(4, new Timestamp(till), getGMTCalendar());
            ResultSet rs = stmnt.executeQuery();
            ProEnergyData data = null;
            while (rs.next()) {
                data = new ProEnergyData(channel, getDATE(rs, 1), rs.getDouble(2));
                list.add(data);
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
        }
        return list;
    }

    /**
     * Sorts in place by getDeviceNr. Names without a parsable number share 0, and the stable sort
     * keeps their query order among themselves.
     */
    public static synchronized void sortByNr(ArrayList<ProEnergyDevice> list) {
        Comparator<ProEnergyDevice> myComparator = new Comparator<ProEnergyDevice>() {

            @Override
            public int compare(ProEnergyDevice o1, ProEnergyDevice o2) {
                return o1.getDeviceNr() - o2.getDeviceNr();
            }
        };

        Collections.sort(list, myComparator);
    }

    /**
     * Queries all devices again on each call and returns the first whose name matches ignoring
     * case, in device-number order, or null if none matches. Names are never null here because
     * hexisDevices skips null ones.
     */
    public ProEnergyDevice find(String name) throws Exception {
        ProEnergyDevice ret = null;
        ArrayList<ProEnergyDevice> list = hexisDevices();
        for (ProEnergyDevice d : list) {
            if (d.getName().equalsIgnoreCase(name)) {
                ret = d;
                break;
            }
        }
        return ret;
    }

    /**
     * A demo that prints the channels and all readings of every device whose name contains "9368".
     * If connecting fails, getDefault returns null and the first query throws inside the try,
     * where the exception is caught and printed.
     */
    public static void main(String[] args) {
        Debug.println("START...");
        ProEnergyFactory ogpfactory = ProEnergyFactory.getDefault("dbserver.example", "PROENERGY/EBOX", "sa", "<password>");
        try {
            ArrayList<ProEnergyChannel> lch;
            ArrayList<ProEnergyData> ldt;
            ArrayList<ProEnergyDevice> ldv = ogpfactory.hexisDevices();
            for (ProEnergyDevice d : ldv) {
                if (d.getName().indexOf("9368") >= 0) {
                    Debug.println("Device:" + d.getName() + " Nr.: " + d.getDeviceNr());
                    lch = d.channels();
                    for (ProEnergyChannel c : lch) {
                        Debug.println("\tChannel: " + c.getName() + " Nr.: " + c.getChannelNr());
                        ldt = c.proEnergyData();
                        for (ProEnergyData dd : ldt) {
                            Debug.println("\t\tData: " + dd);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the shared connection but keeps the reference, so a later getConnection sees it
     * closed and reconnects. The singleton stays set unless reset is called.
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
}
