/*
 * Persisted per-name record of a running counter and an accumulated time, stored in the dbwatch
 * table and carried as JSON. setValue overwrites and addValue accumulates: both look the row up by
 * name, create it with the host identity text as description if absent, stamp the current time and
 * store. Rows load through init(ResultSet) or init(JSONObject) and are written by insert or
 * update, whose parameter order must match their column lists. getIDCode folds the host identity
 * into a short tag.
 */
package frontoffice.Database.Activity;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class DBWatch extends DBObject {
    static final long serialVersionUID = 9210112490345329669L;
    
    protected long counter = 0;
    protected long timeUsed = 0;
    
    /**
     * Static, so one generator serves every DBWatch; it is built on first request from that
     * instance's factory and table name.
     */
    protected static DBKeyGenerator keyGenerator = null;
    
    public DBWatch (DBFactory f) throws Exception {
        super(f);
    }
    
    public DBKeyGenerator getKeyGenerator() {
        if (keyGenerator == null) 
            keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
        return keyGenerator;
    }
    
    public int getObjectType() {
        // Same code that getJSON writes as dbobjecttype.
        return 127;
    }
    
    public long getCounter() {
        return counter;
    }
    
    public void setCounter(long pCounter) {
        // Marking the object dirty lets a later store write the change.
        counter = pCounter;
        setDirty();
    }
    
    public long getTimeUsed() {
        return timeUsed;
    }
    
    public void setTimeUsed(long pTimeUsed) {
        timeUsed = pTimeUsed;
        setDirty();
    }

    /**
     * Read when the class initializes to build insertStmnt and updateStmnt, so a later change
     * reaches getMainTable and the select queries but not those two statements.
     */
    public static String mainTable = "dbwatch";

    public String getMainTable() {
        return mainTable;
    }

    /**
     * Returns null when the constructor throws SQLException or DBException, after printing it;
     * other exceptions propagate.
     */
    public static DBWatch createNew(DBFactory factory) throws Exception {
        DBWatch sysPara = null;
        try {
        	sysPara = new DBWatch(factory);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBException e) {
        	e.printStackTrace();
        }
        return sysPara;
    }
    
    static String idText = null;
    
    /**
     * Built once and cached: local host address, a space, then the absolute path of the working
     * directory; if host lookup fails the address part is empty. Text over 200 characters is cut
     * to its first 199.
     */
    public static String getIDText() {
        if (idText == null) {
            idText = "";
            try {
	            idText = Toolbox.getHost().getHostAddress();
        	} catch (Exception e) {
        		e.printStackTrace();
        		idText = "";
        	}
            idText += " "+new File(".").getAbsolutePath();
            if (idText.length() > 200) 
                idText = idText.substring(0, 199);
        }
        return idText;
    }

    static String idCode = null;
    
    /**
     * Sums the char codes of getIDText, keeps the first six digits of the decimal sum or pads it
     * with zeros to six, and wraps it as " [nnnnnn]" with a leading space. Example: a sum of 4321
     * gives " [432100]", and 1234567 gives " [123456]".
     */
    public static String getIDCode() {
    	if (idCode == null) {
	    	String s = getIDText();
	    	int c = 0;
	    	for (int i = 0; i < s.length(); i++)
	    		c += s.charAt(i);
	    	idCode = ""+c;
	    	if (idCode.length() > 6) {
	    		idCode = idCode.substring(0, 6);
	    	}
	    	while (idCode.length() < 6) 
	    		idCode += "0";
	    	idCode = " ["+idCode+"]";
    	}
    	return idCode;
    }
    
    /**
     * Overwrites the counter and time for this name, creating the row on first use.
     */
    public static void setValue(DBFactory factory, String variable, long counter, long timeUsed)
            throws Exception {
        DBWatch dbWatch = get(factory, variable);
        if (dbWatch == null) {
            dbWatch = createNew(factory);
            dbWatch.setName(variable);
            dbWatch.setDescription(getIDText());
        }
        dbWatch.setTimeStamp(System.currentTimeMillis());
        dbWatch.setCounter(counter);
        dbWatch.setTimeUsed(timeUsed);
        dbWatch.store();
    }
    
    /**
     * Adds the given amounts to the stored ones: a row holding counter 3 and time 40 that receives
     * 2 and 10 ends with 5 and 50.
     */
    public static void addValue(DBFactory factory, String variable, long counter, long timeUsed)
            throws Exception {
        DBWatch dbWatch = get(factory, variable);
        if (dbWatch == null) {
            dbWatch = createNew(factory);
            dbWatch.setName(variable);
            dbWatch.setDescription(getIDText());
        }
        dbWatch.setTimeStamp(System.currentTimeMillis());
        dbWatch.setCounter(dbWatch.getCounter()+counter);
        dbWatch.setTimeUsed(dbWatch.getTimeUsed()+timeUsed);
        dbWatch.store();
    }
    
    public DBObject getNew() throws Exception {
        DBWatch sysPara = null;
        try {
        	sysPara = new DBWatch(getDBFactory());
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBException e) {
        	e.printStackTrace();
        }
        return sysPara;
    }
    
    /**
     * Loads the common columns through the superclass before the two columns this class adds.
     */
    public synchronized void init(ResultSet rs) throws Exception {
        super.init(rs);
        counter = rs.getLong("Counter");
        timeUsed = rs.getLong("TimeUsed");
    }

    static String insertStmnt =
        "INSERT INTO " + mainTable + " (" + mainTable + "ID" +
        ",Name,Description,TimeStamp" +
        ",Counter" +
        ",TimeUsed" +
        ")" +
        " VALUES (" +
        "?,?,?,?,?" + 
        ", ?" + 
        ")";

    public long insert() throws Exception {
        String stmnt = insertStmnt;
        // Order follows the column list; the TimeStamp column takes getCurrentDate() rather than
        // the timeStamp field.
        Object param[] = { 
                id, name, description, getCurrentDate(),
                new Long(counter), new Long(timeUsed) };
        return executeInsert(stmnt, param);
    }

    static String updateStmnt =
        "UPDATE " + mainTable + 
        " SET " +
        "NAME=?,DESCRIPTION=?,TimeStamp=? " +
        ",Counter=?" +
        ",TimeUsed=?" +
        " WHERE " + mainTable + "ID=?";

    public int update() throws Exception {
        String stmnt = updateStmnt;
        // The first five values fill the SET list in order, and id, last, fills the WHERE clause.
        Object param[] = {
                name, description, new Date(timeStamp),
                new Long(counter),
                new Long(timeUsed),
                id };
        return executeUpdate(stmnt, param);
    }
	
    public static DBObjectList<DBWatch> getAll(DBFactory factory) throws Exception {
        String stmnt =
            "SELECT * FROM " + factory.getSchema() + "." + mainTable;
        Object param[] = {};
        return factory.getSelect(DBWatch.class, new DBWatch(factory), stmnt, param);
    }

    public static DBObjectList getAll(DBFactory factory, String name) throws Exception {
        String stmnt =
            "SELECT * FROM " + factory.getSchema() + "." + mainTable +
            " Where name=?";
        Object param[] = { name };
        return factory.getSelect(DBWatch.class, new DBWatch(factory), stmnt, param);
    }

    public static DBWatch get(DBFactory factory, long pId) throws Exception {
        String stmntGet = 
        	"SELECT * FROM " + factory.getSchema() + "." + mainTable +
            " WHERE DBWatchID=?";
        Object param[] = { new Long(pId) };
        return (DBWatch) factory.getSelectObject(new DBWatch(factory), stmntGet, param);
    }

    /**
     * setValue and addValue treat a null result as no row for that name yet.
     */
    public static DBWatch get(DBFactory factory, String name) throws Exception {
        String stmntGet = 
        	"SELECT * FROM " + factory.getSchema() + "." + mainTable +
            " WHERE  Name=?";
        Object param[] = { name };
        return (DBWatch) factory.getSelectObject(new DBWatch(factory), stmntGet, param);
    }
	
    public DBObjectList<DBObject> subList() {
        // Replaces subList with a new empty list on every call.
        subList = new DBObjectList<DBObject>();
        return subList;
    }

    public DBWatch copy(DBFactory targetFactory) throws Exception {
        DBWatch ret = new DBWatch(targetFactory);
        super.copy(ret, targetFactory);
        // Only fields declared in DBWatch itself are visited; inherited ones are left to
        // super.copy. Field.get boxes the long fields, so counter and timeUsed pass the Long test,
        // while null values fail every instanceof test and are not copied.
        Field f[] = DBWatch.class.getDeclaredFields();
        Object object = null;
        for (int i = 0; i < f.length; i++) {
        	object = f[i].get(this);
        	if (Modifier.isStatic(f[i].getModifiers()))
                continue;
            if (object instanceof String || 
                    object instanceof Integer ||
                    object instanceof Long ||
                    object instanceof Boolean ||
                    object instanceof BigDecimal ||
                    object instanceof Double ||
                    object instanceof Float) {
                    	f[i].set(ret, object);
            }
        }
        ret.setStoreActionInsertForCopy();
        ret.setDirty();
        return ret;
    }

    public void init(JSONObject j) {
    	try {
	    	// Reads the keys getJSON writes; an exception stops at the failing key, leaving
	    	// earlier fields set and later ones unchanged, and is only printed.
	    	setStoreActionNotChecked(j.getIntNull("storeaction"));
	    	id = j.getLong("id");
	    	name = j.getString("name");
	    	description = j.getString("description");
	    	timeStamp = j.getDate("timestamp").getTime();
	    	counter = j.getLong("counter");
	    	timeUsed = j.getLong("timeused");
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public JSONObject getJSON() {
    	JSONObject j = new JSONObject();
    	try {
	    	j.put("dbobjecttype", getObjectType());
	    	j.put("storeaction", getStoreAction());
	    	j.put("id", getID());
	    	j.putNull("name", getName());
	    	j.putNull("description", getDescription());
	    	j.put("timestamp", new Date(getTimeStamp()));
	    	j.put("counter", getCounter());
	    	j.put("timeused", getTimeUsed());
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return j;
    }
}
