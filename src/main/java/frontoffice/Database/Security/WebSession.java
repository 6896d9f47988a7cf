/*
 * Persists a login session in the websession table, linked to a DBUser and holding the remote IP
 * and a last-activity time in milliseconds. The user is kept both as a raw id read from the row
 * and as an object loaded on demand. init(ResultSet), insert and update map the columns in a fixed
 * positional order. Static finders list or fetch sessions, and delete removes every session whose
 * timestamp is older than a given time. getJSON and init(JSONObject) exchange the same keys, and
 * copy clones simple fields into another factory.
 */
package frontoffice.Database.Security;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

public class WebSession extends DBObject
{
    static final long serialVersionUID = -2272259615456240415L;
    /**
     * Raw user id from the row; getDBUser loads the object from it on demand.
     */
    private long dbUserID = 0L;
    private DBUser iDBUser = null;

    protected String remoteIP = "";
    /**
     * Last activity time in milliseconds since 1970, stored as a date column.
     */
    long lastTime = 0L;

    /**
     * Shared by all WebSession instances; the first caller's factory builds it.
     */
    protected static DBKeyGenerator keyGenerator = null;
    public static String mainTable = "websession";

    /**
     * Creates a new instance of WebSession
     */
    public WebSession(DBFactory f) throws Exception
    {
        super(f);
    }

    /**
     * Creates a new instance of WebSession
     */
    public WebSession(DBUser g) throws Exception
    {
        super(g.getDBFactory());
        iDBUser = g;
    }

    /**
     * Gets the key generator
     */
    public DBKeyGenerator getKeyGenerator()
    {
        if(keyGenerator == null)
            keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable());
        return keyGenerator;
    }

    public DBUser getDBUser()
    {
        // Tries to load whenever no object is cached, even when dbUserID is 0. A failure is
        // printed and null is returned.
        if(iDBUser == null)
        {
            try {iDBUser = DBUser.get(getDBFactory(),dbUserID);} catch(Exception ex) {ex.printStackTrace();}
        }
        return iDBUser;
    }
    public void setDBUser(DBUser parent)
    {
        // Only the object is replaced; dbUserID is not changed here. insert and update pass both
        // the object and dbUserID to readID.
        iDBUser = set(iDBUser,parent);
    }

    /**
     * Gets the table name in the database
     */
    public String getMainTable()
    {
        return mainTable;
    }

    public DBObject getNew() throws Exception
    {
        WebSession webSession = null;
        try
        {
            // The new instance stays tied to the same user object when one is set.
            if(iDBUser == null)
                webSession = new WebSession(getDBFactory());
            else
                webSession = new WebSession(iDBUser);
        }
        catch(SQLException e)
        {
            e.printStackTrace();
        }
        catch(DBException e)
        {
            e.printStackTrace();
        }

        return webSession;
    }

    public int getObjectType()
    {
        // Fixed type code, also written into the JSON as dbobjecttype.
        return 90;
    }

    /**
     * delete <br>
     * Deletes all WebSessions with timestamp smaler then time
     * @param time in milli sec since 1970
     */
    public static int delete(DBFactory factory, long time) throws Exception
    {
        // Compares against the TimeStamp column, not LastTime. The cutoff is converted to a Date,
        // and the affected row count is returned.
        String deleteStmnt = "DELETE FROM "+factory.getSchema()+".websession"+
        " WHERE  timeStamp<?";


        Object[] param = new Object[1];
        param[0] = new java.util.Date(time);
        return factory.executeUpdate(deleteStmnt,param);
    }

    /**
     * Initializes the data members from ResultSet
     */
    @Override
    public void init(ResultSet rs) throws Exception
    {
        super.init(rs);
        dbUserID = rs.getLong("DBUserID");
        remoteIP = rs.getString("RemoteIP");
        // LastTime is read through the DB tool's date helper, which converts it to milliseconds.
        lastTime = getDBTool().getDATE(rs,"LastTime");
    }

    /**
     * Seven placeholders in column order; the param array in insert must follow the same order.
     */
    static String insertStmnt = "INSERT INTO "+ mainTable +" ("+ mainTable +"ID,Name,Description,TimeStamp"+
    ",DBUserID,RemoteIP,LastTime)"+
    " VALUES (?,?,?,?,?, ?,?)";

    @Override
    public long insert() throws Exception
    {
        String stmnt = insertStmnt;
        Object[] param = new Object[7];
        param[0] = id;
        param[1] = name;
        param[2] = description;
        // insert always stamps the current date, whereas update writes back the stored timeStamp.
        param[3] = getCurrentDate();
        param[4] = readID(iDBUser,dbUserID);
        param[5] = remoteIP;
        param[6] = new java.util.Date(lastTime);

        return executeInsert(stmnt,param);
    }

    /**
     * The six SET values come first and the id comes last for the WHERE clause.
     */
    static String updateStmnt = "UPDATE "+ mainTable +" SET NAME=?,DESCRIPTION=?,TimeStamp=? "+
    ",DBUserID=?,RemoteIP=?,"+
    "LastTime=?"+
    " WHERE "+ mainTable +"ID=?";

    @Override
    public int update() throws Exception
    {
        String stmnt = updateStmnt;
        Object[] param = new Object[7];
        param[0] = name;
        param[1] = description;
        param[2] = new java.util.Date(timeStamp);
        param[3] = readID(iDBUser,dbUserID);
        param[4] = remoteIP;
        param[5] = new java.util.Date(lastTime);
        param[6] = id;
        return executeUpdate(stmnt,param);
    }

    /**
     * ArrayList <BR>
     * Returns a ArrayList of all WebSession.
     */
    public static DBObjectList<WebSession> getAll(DBFactory factory) throws Exception
    {
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable;
        Object[] param = new Object[0];
        return factory.getSelect(WebSession.class,new WebSession(factory),stmnt,param);
    }

    /**
     * ArrayList <BR>
     * Returns a ArrayList of all WebSession.
     */
    public static DBObjectList<WebSession> getAll(DBFactory factory,long from,long till) throws Exception
    {
        // Both bounds are inclusive and are converted from milliseconds to Dates.
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" where timestamp>=? && timestamp<=?";
        Object[] param = new Object[2];
        param[0] = new java.util.Date(from);
        param[1] = new java.util.Date(till);
         
        return factory.getSelect(WebSession.class,new WebSession(factory),stmnt,param);
    }

    /**
     * ArrayList <BR>
     * Returns a ArrayList of
     * WebSession.
     */
    public static DBObjectList<WebSession> getAll(DBUser dbUser) throws Exception
    {
        DBFactory factory = dbUser.getDBFactory();
        // Filters on the user's id; the given user is passed into the template object used for the
        // rows.
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" where dbuserid=?";
        Object[] param = new Object[1];
        param[0] = dbUser.getID();
        return factory.getSelect(WebSession.class,new WebSession(dbUser),stmnt,param);
    }

    /**
     * Finds WebSession by ID.
     */
    public static WebSession get(DBFactory factory,long pId) throws Exception
    {
        String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE "+mainTable+"ID=?";
        Object[] param = new Object[1];
        param[0] = new Long(pId);
        return (WebSession)factory.getSelectObject(new WebSession(factory),stmntGet,param);
    }

    /**
     * Finds WebSession by the name, ignoring case.
     */
    public static WebSession find(DBFactory factory,String pfName) throws Exception
    {
        // Matching ignores case, because both sides are upper-cased, and uses LIKE, so wildcards
        // in pfName act as patterns; only one object is returned.
        String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE upper(name) like upper(?)";
        Object[] param = new Object[1];
        param[0] = pfName;
        return (WebSession)factory.getSelectObject(new WebSession(factory),stmntGet,param);
    }

    public DBObjectList<DBObject> subList()
    {
        // Returns a fresh empty list on every call.
        subList = new DBObjectList<DBObject>();
        return subList;
    }

    public void store() throws Exception
    {
        super.store();
    }

    public String getRemoteIP()
    {
        return remoteIP;
    }

    public void setRemoteIP(String remoteIP)
    {
        this.remoteIP = set(this.remoteIP,remoteIP);
    }

    /**
     * getLastTime in milli sec since 70
     */
    public long getLastTime()
    {
        return lastTime;
    }

    /**
     * setLastTime 
     * @param lastTime in milli sec since 70
     */
    public void setLastTime(long lastTime)
    {
        this.lastTime = set(this.lastTime,lastTime);
    }

    public WebSession copy(DBFactory targetFactory) throws Exception
    {
        WebSession ret = new WebSession(targetFactory);
        super.copy(ret,targetFactory);

        // Copies, by reflection, only non-static fields declared in WebSession whose values are
        // strings, boxed numbers, booleans or BigDecimal. dbUserID, remoteIP and lastTime carry
        // over, but the iDBUser object does not.
        Field[] fields = WebSession.class.getDeclaredFields();
        Object value = null;

        for(int i = 0; i < fields.length; i++)
        {
            value = fields[i].get(this);

            if( !Modifier.isStatic(fields[i].getModifiers()) &&
                    (
                            value instanceof String || 
                            value instanceof Integer || 
                            value instanceof Long || 
                            value instanceof Boolean || 
                            value instanceof BigDecimal ||
                            value instanceof Double || 
                            value instanceof Float
                    )
            )
                fields[i].set(ret,value);
        }
        // Marks the copy so that storing it inserts a new row in the target factory.
        ret.setStoreActionInsertForCopy();
        ret.setDirty();

        return ret;
    }

    public void init(JSONObject j)
    {
        try
        {
            // Any missing or malformed key throws, and the catch drops the remaining fields. Both
            // timestamp and lasttime must be present, because their dates are dereferenced
            // directly.
            setStoreActionNotChecked(j.getIntNull("storeaction"));
            id = j.getLong("id");
            name = j.getString("name");
            description = j.getString("description");
            timeStamp = j.getDate("timestamp").getTime();
            dbUserID = j.getLongNull("dbuserid");
            remoteIP = j.getStringNull("remoteip");
            lastTime = j.getDate("lasttime").getTime();
        }
        catch(Exception e) {e.printStackTrace();}
    }

    public JSONObject getJSON()
    {
        JSONObject j = new JSONObject();
        try
        {
            j.put("dbobjecttype",getObjectType());
            j.put("storeaction",getStoreAction());
            j.put("id",getID());
            j.putNull("name",getName());
            j.putNull("description",getDescription());
            j.put("timestamp",new java.util.Date(getTimeStamp()));
            j.put("dbuserid",readID(iDBUser,dbUserID));
            j.putNull("remoteip",getRemoteIP());
            // The last-activity time is written as a Date, which init(JSONObject) turns back into
            // milliseconds.
            j.put("lasttime",new java.util.Date(getLastTime()));
        }
        catch(Exception e) {e.printStackTrace();}
        return j;
    }
}
