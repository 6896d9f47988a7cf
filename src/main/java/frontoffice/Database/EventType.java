/*
 * Maps one row of the eventtype table to an object: init reads it from a ResultSet, insert and
 * update write it back through parameter arrays, and getJSON and init(JSONObject) move it to and
 * from JSON. The static finders build SELECT statements against the factory's schema and let the
 * factory turn rows into EventType instances. The lookup by type also creates and stores a missing
 * row, so unless creation or storing fails the caller gets a stored object. copy builds a
 * duplicate for another factory by reflection and marks it for a later store.
 */
package frontoffice.Database;

import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class EventType extends DBObject {

	static final long serialVersionUID = -380520106094303391L;

	/**
	 * Type code for the minimum-value event; get(factory, int) gives this value the Min-Wert name
	 * and any other value the Max-Wert name.
	 */
	public final static int MINVALUE = 1;

    public final static int MAXVALUE = 2;
    
    protected String email = null;
    
    protected String fileName = null;
    
    protected int type = 0;
    
    /**
     * Retry interval in minutes, since getRetryTimeLong multiplies it by 60000 to get
     * milliseconds.
     */
    protected int retryTime = 0;


    /** static fields ********************/
    protected static DBKeyGenerator keyGenerator = null;

    /**
     * Table name used in every SQL string here; insert and update also prefix it to the ID column,
     * giving eventtypeID.
     */
    public static String mainTable = "eventtype";

    //
    // constructors **********************
    //    
    public EventType(DBFactory f) throws Exception {
        super(f);        
    }

    public DBKeyGenerator getKeyGenerator() {
        // Created on the first call and kept in a static field, so all EventType instances share
        // one generator for this table.
        if (keyGenerator == null) {
            keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
        }
        return keyGenerator;
    }

    public int getObjectType() {
        // getJSON writes this code as dbobjecttype.
        return 111;
    }

    // ******************************
    // simple get/set methods
    // ******************************
    /**
     * @return Returns the email.
     */
    public String getEMail() {
        return email;
    }
    /**
     * @param email The email to set.
     */
    public void setEMail(String email) {
        this.email = email;
    }
    /**
     * @return Returns the fileName.
     */
    public String getFileName() {
        return fileName;
    }
    /**
     * @param fileName The fileName to set.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    /**
     * @return Returns the type.
     */
    public int getType() {
        return type;
    }
    /**
     * @param type The type to set.
     */
    public void setType(int type) {
        this.type = type;
    }   
    
    /**
     * @return Returns the retryTime in milliseconds.
     */
    public long getRetryTimeLong() {
        // The long literal makes the product a long, so large minute counts do not overflow int;
        // for example 5 minutes gives 300000 ms.
        return retryTime * 60000L;
    }
    
    /**
     * @return Returns the retryTime.
     */
    public int getRetryTime() {
        return retryTime;
    }
    /**
     * @param retryTime The retryTime to set.
     */
    public void setRetryTime(int retryTime) {
        this.retryTime = retryTime;
    }



    public String getMainTable() {
        return mainTable;
    }
    //
    // static methods *********************
    //
    public static EventType createNew(DBFactory factory) throws Exception {
        // Only SQLException and DBException are caught here; they are printed and null is
        // returned, while any other exception reaches the caller.
        EventType eventType = null;
        try {
            eventType = new EventType(factory);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBException e) {
            e.printStackTrace();
        }
        return eventType;
    }

    /**
     * Works like createNew but uses this object's factory, and also returns null on SQLException
     * or DBException.
     */
    public DBObject getNew() throws Exception {
        EventType eventType = null;
        try {
            eventType = new EventType(getDBFactory());
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBException e) {
            e.printStackTrace();
        }
        return eventType;
    }

 

    /**
     * @see frontoffice.Database.DBObject#init(java.sql.ResultSet)
     */
    synchronized public void init(ResultSet rs) throws Exception {
        // The parent reads the shared columns first, then the four columns of this table are read
        // by name.
        super.init(rs);
        fileName = rs.getString("FileName");
        email = rs.getString("EMail");
        type = rs.getInt("Type");
        retryTime = rs.getInt("RetryTime");
    }


    /**
     * @see frontoffice.Database.DBObject#insert()
     */
    static String insertStmnt = 
        "INSERT INTO " + mainTable 
        + " (" + mainTable 
        + "ID,Name,Description,TimeStamp"
        + ",fileName,EMail,Type,RetryTime)"
        + " VALUES (?,?,?,?,?, ?,?,?)";

    /**
     * The parameter order must match the column list of insertStmnt, eight values for eight
     * placeholders; the timestamp is the current date, not the timeStamp field, and the ints are
     * passed as BigDecimal.
     */
    public long insert() throws Exception {
        String stmnt = insertStmnt;
        Object [] param = new Object[8];
        param[0] = id;
        param[1] = name;
        param[2] = description;
        param[3] = getCurrentDate();
        param[4] = fileName;
        param[5] = email;
        param[6] = getBigDeci(type);
        param[7] = getBigDeci(retryTime);

        return executeInsert(stmnt, param);
    }

    /**
     * @see frontoffice.Database.DBObject#update()
     */
    static String updateStmnt =        
        "UPDATE " + mainTable + " SET " 
        + "NAME=?,DESCRIPTION=?,TimeStamp=? "
        + ",fileName=?,email=?,type=?,retryTime=?"
        + " WHERE "
        + mainTable + "ID=?";

    /**
     * The SET values come first in statement order and the id comes last for the WHERE clause;
     * unlike insert, the stored timeStamp field is written.
     */
    public int update() throws Exception {
        String stmnt = updateStmnt;
        Object [] param = new Object[8];
        param[0] = name;
        param[1] = description;
        param[2] = new Date(timeStamp);
        param[3] = fileName;
        param[4] = email;
        param[5] = getBigDeci(type);
        param[6] = getBigDeci(retryTime);
        param[7] = id;

        return executeUpdate(stmnt, param);
    }
    
    /**
     * No filter and no parameters; the factory gets the class and a fresh instance and returns the
     * list of all rows.
     */
    static public DBObjectList<EventType> getAll(DBFactory factory) 
            throws Exception {
        // Select-String erstellen
        String stmnt = 
            "SELECT * FROM " + factory.getSchema() + "." + mainTable;
        // Parameter ermitteln
        Object[] param = new Object[0];
        // Anfrage absetzen und Ergebnis-Liste zurückgeben        
        return factory.getSelect(
            EventType.class, new EventType(factory),stmnt,param);
    }    
    
    /**
     * Filters on a ClassName column, with the given value as the only parameter.
     */
    static public DBObjectList getAll(DBFactory factory, String className) 
            throws Exception {
        // Select-String erstellen
        String stmnt = 
            "SELECT * FROM " + factory.getSchema() + "." + mainTable 
            + " Where ClassName=?";
        // Parameter ermitteln
        Object[] param = new Object[1];
        param[0] = className;
        // Anfrage absetzen und Ergebnis-Liste zurückgeben
        return  factory.getSelect(
            EventType.class, new EventType(factory),stmnt,param);
    }

    /**
     * Unlike the lookup by type, this one never creates a row when no EventTypeID matches.
     */
    static public EventType get(DBFactory factory, long pId) throws Exception {     
        String stmntGet = 
            "SELECT * FROM " + factory.getSchema() + "." + mainTable 
            + " WHERE EventTypeID=?";
        
        Object[] param = new Object[1];
        param[0] = new Long(pId);

        EventType e = (EventType) factory.getSelectObject(
            new EventType(factory), stmntGet, param);
        return e;
    }

    static public EventType get(DBFactory factory, int type) throws Exception {     
        String stmntGet = 
            "SELECT * FROM " + factory.getSchema() + "." + mainTable 
            + " WHERE  Type=?";
        
        Object[] param = new Object[1];
        param[0] = new Integer(type);

        EventType e = (EventType) factory.getSelectObject(
            new EventType(factory), stmntGet, param);
        // When no row has this type, a new one is created, named by type and stored, so the next
        // call finds it; for example type 2 gets the Max-Wert name.
        if (e==null) {
            e = createNew(factory);
            e.setType(type);
            if (type == 1) {
                e.setName("Min-Wert überwachung");
            } else {
                e.setName("Max-Wert überwachung");
            }
            e.store();
        }
        return e;
    }

    public DBObjectList<DBObject> subList() {
        // Each call replaces the inherited subList with a new empty list, so an EventType reports
        // no child objects.
        subList = (DBObjectList)(new DBObjectList<DBObject>());
        return subList;
    }
    
    public EventType copy(DBFactory targetFactory) throws Exception {
        EventType ret = new EventType(targetFactory);

        super.copy(ret, targetFactory);        
        
        // getDeclaredFields lists only the fields declared in EventType; the inherited ones are
        // copied by super.copy above.
        Field[] fields = EventType.class.getDeclaredFields();
        Object fieldValue = null;
        for (int i=0; i<fields.length; i++) {            
            // Static fields such as mainTable and keyGenerator belong to the class and are not
            // copied to each object.
            if (Modifier.isStatic(fields[i].getModifiers())) {
                continue;
            }
            fieldValue = fields[i].get(this);
            // Field.get boxes the int fields as Integer, so type and retryTime pass this test; a
            // null String fails instanceof and stays at the copy's default value.
            if (fieldValue instanceof String
                || fieldValue instanceof Integer
                || fieldValue instanceof Long
                || fieldValue instanceof Boolean
                || fieldValue instanceof BigDecimal
                || fieldValue instanceof Double
                || fieldValue instanceof Float
                || fieldValue instanceof byte[]) {
                // Einfache Datentypen kopieren
                fields[i].set(ret, fieldValue);
            }
        }
        
        // Both flags are set after all the fields are copied, so a later store sees a finished,
        // changed object.
        ret.setStoreActionInsertForCopy();               
        ret.setDirty();
        return ret;
    }   
    
    public void init(JSONObject j) 
    {        
        try
        {               
            // Any exception is printed and swallowed, so a bad entry leaves that field and all
            // later ones at their old values.
            setStoreActionNotChecked(j.getIntNull("storeaction"));
            id = j.getLong("id");
            name = j.getString("name");
            description = j.getString("description");
            // The JSON date is turned into milliseconds to match the long timeStamp field.
            timeStamp = j.getDate("timestamp").getTime();
            email = j.getStringNull("email");
            fileName = j.getStringNull("filename");
            type = j.getIntNull("type");
            retryTime = j.getIntNull("retrytime");	            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }        
    }
    
    public JSONObject getJSON()
    {               
        JSONObject j = new JSONObject();
        try
        {              
            // The keys match those that init(JSONObject) reads, plus dbobjecttype, which init does
            // not read; an exception leaves the JSON object partly filled.
            j.put("dbobjecttype", getObjectType());
            j.put("storeaction", getStoreAction());
            j.put("id", getID());
            j.putNull("name", getName());
            j.putNull("description", getDescription());
            j.put("timestamp", new Date(getTimeStamp()));
            j.putNull("email", getEMail());
            j.putNull("filename", getFileName());
            j.put("type",getType());
            j.put("retrytime",getRetryTime());            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return j;
    }
}
