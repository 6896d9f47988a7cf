/*
 * Reads measurement data from a SQL Server database over the jTDS driver and builds this package's
 * device, channel and data objects from it. The constructor turns host, instance and credentials
 * into a JDBC URL. connect or getConnection then opens one shared connection in con, which every
 * query method reuses and only close releases. Each query prepares a statement, maps each row to
 * an object and closes the statement in finally; an SQLException is logged and the rows collected
 * so far are returned. A static instance made by getDefault(host, ...) serves as the process-wide
 * default until reset.
 */
package frontoffice.Database.FC4;

import frontoffice.Database.DBException;
import frontoffice.Database.Debug;

import java.sql.Connection;
import java.sql.Date;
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

public class FC4Factory {
    // Calendar for GMT
    protected Calendar gmtCalendar = null;
    // MS SQL-Server host
    protected String host = null;
    // MS SQL-Server instance 
    protected String instance = null;
    protected String driver = null;
    protected String url = null;
    protected String user = null;
    protected String password = null;
    // Connection
    private Connection con = null;
    /**
     * Starts true; getConnection clears it when con is null or closed and sets it again after a
     * reconnect succeeds.
     */
    private boolean connect_ok = true;
    /**
     * Process-wide default instance; it is null until getDefault with arguments connects, and
     * again after reset.
     */
    static FC4Factory factory = null;
    
    public FC4Factory(String host,String instance,String user,String password){
        this.host = host;
        // The field keeps the string as passed, e.g. "A\\B". The local instance below is narrowed
        // to "A", so getInstance and the error messages report the unsplit form.
        this.instance = instance;
        
        // name of DatabaseName
        String dataBase = instance;
        
        try{
            Debug.println("instance:" + instance);
            // the instance is something like Instance\DatabaseName or Instance/DatabaseName
            String temp = instance;
            // A separator at position 0 counts as absent, so "\\B" gives no instance and "\\B" as
            // the database name.
            int index = temp.indexOf("\\");
            if(index <= 0){
                index = temp.indexOf("/");
            }    
            // For "A/B" the instance is "A" and the database "B". Without a separator the whole
            // string is the database name and instance becomes null.
            if(index > 0){
                instance = temp.substring(0,index);
                dataBase = temp.substring(index + 1);
            }else{
                instance = null;
            }
            driver = "net.sourceforge.jtds.jdbc.Driver";
            // Without an instance the URL names port 1433 and the database only.
            if(instance == null){
                url = "jdbc:jtds:sqlserver://" + host + ":1433;User=" + user + ";Password=" + password + ";DatabaseName=" + dataBase;
            }else if(instance.length() < 2){
                url = "jdbc:jtds:sqlserver://" + host + ":1433;User=" + user + ";Password=" + password + ";DatabaseName=" + dataBase + ";instance=" + instance;
            }else{    
                // Longer instance names leave the port out; the name "test", in any case, adds a
                // backslash after the host.
                if(instance.equalsIgnoreCase("test")){//wegen \;
                    url = "jdbc:jtds:sqlserver://" + host + "\\;User=" + user + ";Password=" + password + ";DatabaseName=" + dataBase + ";instance=" + instance;
                }else{
                    url = "jdbc:jtds:sqlserver://" + host + ";User=" + user + ";Password=" + password + ";DatabaseName=" + dataBase + ";instance=" + instance;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
        // The URL already holds the credentials from the parameters; these fields feed
        // getConnection and the error messages.
        this.user = user;
        this.password = password;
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
    
    public static FC4Factory getDefault(){
        return factory;
    }    
    /**
     * Closes the shared connection so that the next getDefault call with arguments builds and
     * connects a new factory.
     */
    public static void reset(){
        if(factory != null){
            factory.close();
        }    
        factory = null;
    }
    /**
     * Only the first successful call's arguments count; later calls return the existing factory
     * whatever they pass. A false connect or a DBException leaves the default null, so the next
     * call tries again.
     */
    public static FC4Factory getDefault(String host,String instance,String user,String password){
        if(factory == null){
            factory = new FC4Factory(host,instance,user,password);
            try {
                if(!factory.connect()){
                    factory = null;
                }
            } catch (DBException ex) {
                ex.printStackTrace();
                factory = null;
            }    
        }    
        return factory;
    }    
    public String getSchema() throws SQLException,DBException{
        return "hexis";
    }
    
    /**
     * Loads the driver class by name and throws DBException with NODRIVER when it is not on the
     * classpath. It returns false when getNewConnection yields null.
     */
    public boolean connect() throws DBException{
        try {
            Class.forName(driver);
        } catch (java.lang.ClassNotFoundException ce) {
            throw new DBException("No Database-Driver",DBException.NODRIVER);
        }
        // Connection to the database
        con = getNewConnection();
        if (con != null){
            return true;
        }else{
            return false;
        }    
    }
    /**
     * Repeats the error handling of getConnection around it. Since that method catches each
     * SQLException itself and either returns null or throws DBException, this one passes that
     * result on.
     */
    public Connection getNewConnection() throws DBException{
        Connection c = null;
        boolean ok = false;
        int count = 0;
        do{
            try{
                count ++;
                c = getConnection(url, user, password);
                ok = true;
            }catch (SQLException se) {
                c = null;
                if(se.getErrorCode() != 0 && se.getErrorCode() != 17002){
                    Debug.println("se.getErrorCode():" + se.getErrorCode());
                }
                if (se.getErrorCode() == 17002 && count < 2) {
                    try{
                        Thread.sleep(2000);
                    }catch(Exception ex1){
                    }
                }else if (se.getErrorCode() == 1033 || se.getErrorCode() == 1034) {
                    try{
                        Thread.sleep(2000);
                    }catch(Exception ex1){
                    }
                    ok = false;
                }else if (se.getErrorCode() == 0) {
                    try{
                        Thread.sleep(3000 * count);
                    }catch(Exception ex1){
                    }
                    ok = false;
                } else{
                    // Fehler während der Verbindung
                    se.printStackTrace();
                    try{
                        Thread.sleep(2000);
                    }catch(Exception ex1){
                    }
                    ok = false;
                    throw new DBException("No connection. Host:" + host + " Instance:" + instance + " User:" + user + ". Wrong password? ErrorCodeID:" + se.getErrorCode());
                }
            }
        }while(!ok && count < 1);
        return c;
    }   
    
    /**
     * Opens a connection with the url and credentials of this factory; the parameters are ignored.
     */
    public Connection getConnection(String url,String user,String password) throws SQLException,DBException{
        Connection c = null;
        boolean ok = false;
        int count = 0;
        // The loop condition count < 1 ends after the first pass, so there is one attempt. Each
        // waiting branch sleeps and then the method returns null.
        do{
            try{
                count ++;
                c = DriverManager.getConnection(this.url, this.user, this.password);
                ok = true;
            }catch (SQLException se) {
                c = null;
                // Codes 0 and 17002 are not logged here, but every SQLException's stack trace is
                // printed below.
                if(se.getErrorCode() != 0 && se.getErrorCode() != 17002){
                    Debug.println("se.getErrorCode():" + se.getErrorCode());
                }
                se.printStackTrace();
                // Code 17002 sleeps 2 s; codes 1033 and 1034 sleep 2 s; code 0 sleeps 3 s times
                // count, which is 3 s on the only pass. The connection then stays null.
                if (se.getErrorCode() == 17002 && count < 2) {
                    try{
                        Thread.sleep(2000);
                    }catch(Exception ex1){
                    }
                }else if (se.getErrorCode() == 1033 || se.getErrorCode() == 1034) {
                    try{
                        Thread.sleep(2000);
                    }catch(Exception ex1){
                    }
                    ok = false;
                }else if (se.getErrorCode() == 0) {
                    try{
                        Thread.sleep(3000 * count);
                    }catch(Exception ex1){
                    }
                    ok = false;
                } else{
                    // Fehler während der Verbindung
                    se.printStackTrace();
                    try{
                        Thread.sleep(2000);
                    }catch(Exception ex1){
                    }
                    ok = false;
                    // Any other error code ends with a DBException that names host, unsplit
                    // instance, user and the code.
                    throw new DBException("No connection. Host:" + this.host + " Instance:" + this.instance + " User:" + this.user + ". Wrong password? ErrorCodeID:" + se.getErrorCode());
                }    
            }
        }while(!ok && count < 1);
        return c;
    }
    public Connection getConnection() throws SQLException,DBException{
        int i = 0;
        // The cached connection is kept while it is open, and a null or closed one forces
        // reconnection.
        if(con == null){
            connect_ok = false;
        }else if(con.isClosed()){
            connect_ok = false;
        }
        if(!connect_ok){
            // Up to 100 attempts 10 ms apart; if all return null, null is returned. A DBException
            // from getNewConnection leaves the loop at once and reaches the caller.
            for(i = 0;!connect_ok && i < 100;i++){
                con = getNewConnection();
                if(con != null && !con.isClosed()){
                    connect_ok = true;
                }    
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e1) {
                }
            }
        }    
        return con;
    }
    /**
     * Liefert alle Devices
     */
    public ArrayList<FC4Device> fc4Devices() throws Exception{
        // Each distinct non-null Geräteid in Messwert becomes a device bound to that table.
        PreparedStatement stmnt = null;
        ArrayList<FC4Device> list = new ArrayList<FC4Device>();
        Connection connect = null;
        String pStmnt = "select distinct Geräteid from Messwert";
        try{
            connect = getConnection();
            // made prepared Statement
            stmnt = connect.prepareStatement(pStmnt);        
            // Statement to retrieve the data
            ResultSet rs = stmnt.executeQuery();
            FC4Device device = null;
            String text = null;
            while(rs.next()){
                // Schleife über die Ergebnisse
                text = rs.getString(1);
                if(text != null){//Leere Einträge raus
                    device = new FC4Device(this,text,"Messwert");
                    list.add(device);
                }    
            }
        }catch(SQLException se){
            Debug.println("stmnt: " + pStmnt);
            se.printStackTrace();
        }finally{
            // close Statement
            if(stmnt != null){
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
     * Liefert alle Channels des Devices
     */
    public ArrayList<FC4Channel> fc4Channels(FC4Device device) throws Exception{
        PreparedStatement stmnt = null;
        ArrayList<FC4Channel> list = new ArrayList<FC4Channel>();
        Connection connect = null;
        // The table name is joined into the SQL text and only the device name is bound. Because
        // LIKE is used, % or _ in a device name act as wildcards.
        String pStmnt = "select distinct Prozessvariable from " + device.getTableName() + " where Geräteid like ?";
        try{
            connect = getConnection();
            // made prepared Statement
            stmnt = connect.prepareStatement(pStmnt);
            stmnt.setString(1, device.getName());    
            // Statement to retrieve the data
            ResultSet rs = stmnt.executeQuery();
            FC4Channel channel = null;
            while(rs.next()){
                // Schleife über die Ergebnisse
                channel = new FC4Channel(device,rs.getString(1));
                list.add(channel);
            }
        }catch(SQLException se){
            Debug.println("stmnt: " + pStmnt);
            se.printStackTrace();
        }finally{
            // close Statement
            if(stmnt != null){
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
     * Calendar for GMT
     */
    public Calendar getGMTCalendar(){
        // Created on first use and shared by all timestamp reads of this factory. The fixed +01:00
        // offset has no daylight-saving shift.
        if(gmtCalendar == null){
            gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"), Locale.GERMANY); 
        }    
        return gmtCalendar;
    }
    /**
     * A NULL timestamp yields 0, i.e. the epoch.
     */
    public long getDATE(ResultSet rs,String column) throws SQLException{
        long ret = 0;
        Timestamp d = rs.getTimestamp(column,getGMTCalendar());
        if(d != null){
            ret = d.getTime();
        }    
        return ret;
    }
    public long getDATE(ResultSet rs,int index) throws SQLException{
        long ret = 0;
        Timestamp d = rs.getTimestamp(index,getGMTCalendar());
        if(d != null){
            ret = d.getTime();
        }    
        return ret;
    }
    /**
     * Liefert alle Daten des Channel
     */
    public ArrayList<FC4Data> fc4Data(FC4Channel channel) throws Exception{
        PreparedStatement stmnt = null;
        ArrayList<FC4Data> list = new ArrayList<FC4Data>();
        Connection connect = null;
        // Both filters use equality here, unlike the LIKE match in fc4Channels.
        String pStmnt = "select Zeitstempel,WertFloat from " + channel.getFC4Device().getTableName() +
                                     " where Prozessvariable = ?" + 
                                     " and GeräteID=? order by Zeitstempel";
        try{
            connect = getConnection();
            // made prepared Statement
            stmnt = connect.prepareStatement(pStmnt);        
            stmnt.setString(1, channel.getName());
            stmnt.setString(2, channel.getFC4Device().getName());
            // Statement to retrieve the data
            ResultSet rs = stmnt.executeQuery();
            FC4Data data = null;
            while(rs.next()){
                // Schleife über die Ergebnisse
                data = new FC4Data(channel,getDATE(rs,1),rs.getDouble(2));
                list.add(data);
            }
        }catch(SQLException se){
            Debug.println("stmnt: " + pStmnt);
            se.printStackTrace();
        }finally{
            // close Statement
            if(stmnt != null){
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
     * Liefert alle Daten des Channel im Zeitbereich
     */
    public ArrayList<FC4Data> fc4Data(FC4Channel channel,long from,long till) throws Exception{
        PreparedStatement stmnt = null;
        ArrayList<FC4Data> list = new ArrayList<FC4Data>();
        Connection connect = null;
        String pStmnt = "select Zeitstempel,WertFloat from " + channel.getFC4Device().getTableName() +
                                     " where Prozessvariable = ?" + 
                                     " and GeräteID=? and Zeitstempel>? and Zeitstempel<=? order by Zeitstempel";
        try{
            connect = getConnection();
            // made prepared Statement
            stmnt = connect.prepareStatement(pStmnt);        
            stmnt.setString(1,channel.getName());
            stmnt.setString(2,channel.getFC4Device().getName());
            // The epoch millisecond bounds are wrapped as SQL timestamps.
            stmnt.setObject(3, new java.sql.Timestamp(from));
            stmnt.setObject(4, new java.sql.Timestamp(till));
            // Statement to retrieve the data
            ResultSet rs = stmnt.executeQuery();
            FC4Data data = null;
            while(rs.next()){
                // Schleife über die Ergebnisse
                data = new FC4Data(channel,getDATE(rs,1),rs.getDouble(2));
                list.add(data);
            }
        }catch(SQLException se){
            Debug.println("stmnt: " + pStmnt);
            se.printStackTrace();
        }finally{
            // close Statement
            if(stmnt != null){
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
     * Sortierung der Devices numerisch
     */
    public static synchronized void sortByNr(ArrayList<FC4Device> list){
        // Orders devices by ascending getDeviceNr. Devices without a parsable number get 0 and
        // sort first; e.g. numbers 3 and 10 compare as 3 − 10 = −7, so 3 comes first.
        Comparator<FC4Device> myComparator = new Comparator<FC4Device>() {
            /**
             * Sortieren der Suchergebnisse
             */
            public int compare(FC4Device o1, FC4Device o2) {
                 int result = 0;
                 result = o1.getDeviceNr() - o2.getDeviceNr(); 
                 return result;
            }
        };
        Collections.sort(list, myComparator);
    }         
   /**
    * Connectionclose
    */
    public void close(){
        // con is not set to null, but getConnection checks isClosed, so the next query reconnects.
        if(con != null){
            try {
                con.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }    
    }
    /**
     * Inserts 19 rows into Messwert for one fixed device ID, i from 1 to 19. For i = 2 the channel
     * is "FC1/MTMP2.v.Channel" with value 2π ≈ 6.283. The insert time is set one second after the
     * timestamp, and Fehlercode is fixed to 0 in the SQL.
     */
    public long executeInsert() throws Exception{
        String sqlStatement = null;
        PreparedStatement stmnt = null;
        int rowsAffected = 0;
        long ret = 0;
        
        try{
            sqlStatement = "insert into Messwert (Prozessvariable,WertFloat,Datentyp,Zeitstempel,GeräteID,ZeitstempelInsert,Qualität,Fehlercode)" +
                         " values (?,?,?,?,?" +
                         " ,?,?,0)";
            Connection con = getConnection();
            
            stmnt = con.prepareStatement(sqlStatement);
            for(int i=1;i<20;i++){
                stmnt.setString(1,"FC1/MTMP" + i + ".v.Channel");                 
                stmnt.setDouble(2,i*Math.PI);                
                stmnt.setString(3,"float32");
                // This Date is java.sql.Date from the imports, built from the current time in
                // milliseconds.
                stmnt.setDate(4, new Date(System.currentTimeMillis()));
                stmnt.setString(5, "FC4DEMS1");
                stmnt.setDate(6, new Date(System.currentTimeMillis() + 1000));
                stmnt.setString(7, "good");
                rowsAffected = stmnt.executeUpdate();
            }
        }catch(SQLException e){
            // An error code equal to DBException.UNIQUE, or a message containing "Duplicate
            // entry", becomes a UNIQUE DBException. Any other SQL error becomes UNKNOWN; both
            // carry the statement text.
            if(e.getErrorCode() == DBException.UNIQUE || e.getMessage().indexOf("Duplicate entry") >= 0){
                throw new DBException(e.getMessage() + "\n" + sqlStatement,DBException.UNIQUE);
            }else{
                e.printStackTrace();
                throw new DBException(e.getMessage() + "\n" + sqlStatement,DBException.UNKNOWN);
            }    
        }finally{
            if(stmnt != null){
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
     * Sucht das Device mit dem passenden Namen
     */
    public FC4Device find(String name) throws Exception{
        // Runs a new device query on each call and matches the name exactly and case-sensitively;
        // it returns null when no device matches.
        FC4Device d = null;
        for(FC4Device device : fc4Devices()){
            if(device.getName().equals(name)){
                d = device;
                break;
            }
        }
        return d;
    }    
    /**
     * Walks every device, its sorted channels and all their readings, printing each level indented
     * one tab deeper.
     */
    public static void main(String[] args){    
        
        Debug.println("START...");
        FC4Factory factory = getDefault("dbserver","INSTANCE/FC4DEMS_CACHEDB","demouser","<password>");
            try {
                for(FC4Device d : factory.fc4Devices()){
                    Debug.println("Device:" + d.getName() + " Nr.: " + d.getDeviceNr());
                    for(FC4Channel c : d.fc4Channels()){
                        Debug.println("\tChannel: " + c.getName());
                        for(FC4Data dd : c.fc4Data()){
                            Debug.println("\t\tData: " + dd);
                        }
                    }    
                }    
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }    
}
