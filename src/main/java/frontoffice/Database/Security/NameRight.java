/*
 * Stores a named right, with a numeric type and uniqueID, in the nameright table. A right belongs
 * either to a DBUser owner or to a DBGroup. The group is held both as an object and as a raw id;
 * the object is loaded on demand from the id read out of the row. Rows map to fields through
 * init(ResultSet) and through positional parameter arrays in insert and update, whose order must
 * match the SQL strings. Static finders return a single object or a list; getJSON and
 * init(JSONObject) exchange the same lower-case keys, and copy clones simple fields into another
 * factory.
 */
package frontoffice.Database.Security;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBRightObject;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NameRight extends DBRightObject
{
    static final long serialVersionUID = 2458145466895528620L;
    /**
     * Shared by all NameRight instances; the first caller's factory builds it, and later instances
     * reuse that generator whatever their factory.
     */
    protected static DBKeyGenerator keyGenerator = null;
    public static final int MENUE = 1;

    protected int type = 0;
    public static String mainTable = "nameright";
    protected int uniqueID = 0;

    /**
     * Set directly by the group constructor or setDBGroup, or loaded on demand from dbGroupID.
     */
    DBGroup iDBGroup = null;
    long dbGroupID = 0L;

    /**
     * Creates a new instance of NameRight
     */
    public NameRight(DBFactory f) throws Exception
    {
        super(f);
    }

    /**
     * Creates a new instance of NameRight
     */
    public NameRight(DBGroup dbGroup) throws Exception
    {
        super(dbGroup.getDBFactory());
        iDBGroup = dbGroup;
    }


    /**
     * Creates a new instance of NameRight
     */
    public NameRight(DBUser dbUser) throws Exception
    {
        super(dbUser.getDBFactory());
        // owner is inherited; no group is linked here.
        owner = dbUser;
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

    /**
     * Gets the DBObject type
     */
    public int getObjectType()
    {
        // Fixed type code, also written into the JSON as dbobjecttype.
        return 35;
    }

    public String getMainTable()
    {
        return mainTable;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = set(this.type,type);
    }

    public int getUniqueID()
    {
        return uniqueID;
    }

    public void setUniqueID(int uniqueID)
    {
        this.uniqueID = set(this.uniqueID,uniqueID);
    }

    public DBGroup getDBGroup()
    {
        // Loads only when no group object is cached and a positive id exists. A load failure is
        // printed and null is returned.
        if(iDBGroup==null && dbGroupID > 0L)
        {
            try {iDBGroup = DBGroup.get(getDBFactory(),dbGroupID);} catch(Exception ex) {ex.printStackTrace();}
        }
        return iDBGroup;
    }

    public void setDBGroup(DBGroup dbGroup)
    {
        iDBGroup = set(iDBGroup, dbGroup);
        // Keeps the raw id in step with the linked group object.
        dbGroupID = readID(iDBGroup);
    }

    public DBObject getNew() throws Exception
    {
        NameRight nameRight = null;
        // A group link takes precedence over an owner link, so the new instance keeps the same
        // parent as this one.
        if(iDBGroup != null)
            nameRight = new NameRight(iDBGroup);
        else if(owner != null)
            nameRight = new NameRight(owner);
        else
        {
            try
            {
                nameRight = new NameRight(getDBFactory());
            }
            catch(SQLException e)
            {
                e.printStackTrace();
            }
            catch(DBException e)
            {
                e.printStackTrace();
            }
        }

        return nameRight;
    }
    /**
     * Initializes the data members from ResultSet
     */
    public void init(ResultSet rs) throws Exception
    {
        super.init(rs);

        // Owner and base fields are filled by super.init; only the fields declared here are read
        // below.
        type = rs.getInt("type");
        uniqueID = rs.getInt("uniqueID");
        dbGroupID = rs.getLong("DBGroupID");
    }
    /**
     * Eight placeholders in column order; the param array in insert must follow the same order.
     */
    static String insertStmnt =
        "INSERT INTO "
        +mainTable+" ("+mainTable+"ID,Name,Description,TimeStamp"
        + ",Type,DBUserID,uniqueID,DBGroupID)"
        +" VALUES (?,?,?,?,?, ?,?,?)";

    public long insert() throws Exception
    {
        String stmnt = insertStmnt;
        Object[] param = new Object[8];
        param[0] = id;
        param[1] = name;
        param[2] = description;
        // insert always stamps the current date, whereas update writes back the stored timeStamp.
        param[3] = getCurrentDate();
        param[4] = new Integer(type);
        param[5] = readID(owner,dbUserID);
        param[6] = new Integer(uniqueID);
        param[7] = readID(iDBGroup,dbGroupID);

        return executeInsert(stmnt,param);
    }

    /**
     * The seven SET values come first and the id comes last for the WHERE clause, so param[7] must
     * be the key.
     */
    static String updateStmnt =
        "UPDATE "+mainTable
        +" SET NAME=?,DESCRIPTION=?,TimeStamp=? "
        + ",Type=?,DBUserID=?,UniqueID=?,DBGroupID=?"
        + " WHERE "+mainTable+"ID=?";

    public int update() throws Exception
    {
        String stmnt = updateStmnt;
        Object[] param = new Object[8];
        param[0] = name;
        param[1] = description;
        param[2] = new java.util.Date(timeStamp);

        param[3] = new Integer(type);
        param[4] = readID(owner,dbUserID);
        param[5] = new Integer(uniqueID);
        param[6] = readID(iDBGroup,dbGroupID);
        param[7] = id;
        return executeUpdate(stmnt,param);
    }

    public static DBObjectList<NameRight> getAll(DBFactory factory) throws Exception
    {
        // Returns every right, ordered by name, through getSelect; the user and group variants
        // below use getSelectAll instead.
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" order by name";
        Object[] param = new Object[0];
        return factory.getSelect(NameRight.class,new NameRight(factory),stmnt,param);
    }

    public static DBObjectList<NameRight> getAll(DBUser f,int type) throws Exception
    {
        DBFactory factory = f.getDBFactory();
        // Filters by both owner id and type, so the same user can have separate lists per type.
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" where dbuserid=? and type=? "+" order by name";
        Object[] param = new Object[2];
        param[0] = f.getID();
        param[1] = new Integer(type);
        return factory.getSelectAll(NameRight.class,new NameRight(f),stmnt,param);
    }

    public static DBObjectList<NameRight> getAll(DBGroup f,int type) throws Exception
    {
        DBFactory factory = f.getDBFactory();
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" where dbgroupid=? and type=? "+" order by name";
        Object[] param = new Object[2];
        param[0] = f.getID();
        param[1] = new Integer(type);
        return factory.getSelectAll(NameRight.class,new NameRight(f),stmnt,param);
    }

    public static NameRight get(DBFactory factory,long pId) throws Exception
    {
        String stmntGet =
            "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE NameRightID=?";

        Object[] param = new Object[1];
        param[0] = new Long(pId);
        NameRight r = (NameRight)factory.getSelectObject(new NameRight(factory),stmntGet,param);
        return r;
    }

    public static NameRight get(DBFactory factory,int type,int uniqueid) throws Exception
    {
        String stmntGet =
            "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE Type=? && UniqueID=?";

        Object[] param = new Object[2];
        param[0] = new Long(type);
        param[1] = new Long(uniqueid);
        NameRight r = (NameRight)factory.getSelectObject(new NameRight(factory),stmntGet,param);
        return r;
    }

    public static NameRight find(DBFactory factory,String pRightName) throws Exception
    {
        // Uses LIKE, so wildcard characters in pRightName act as patterns, and only one object is
        // returned even if several rows match.
        String stmntGet =
            "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE name like ?";

        Object[] param = new Object[1];
        param[0] = pRightName;

        return (NameRight)factory.getSelectObject(new NameRight(factory),stmntGet,param);

    }


    public DBObjectList<DBObject> subList()
    {
        // this DBObject has no dependencies
        subList = new DBObjectList<DBObject>();
        return subList;
    }

    public void store() throws Exception
    {
        super.store();
    }

    public NameRight copy(DBFactory targetFactory) throws Exception
    {
        NameRight ret = new NameRight(targetFactory);
        
        super.copy(ret,targetFactory);

        // Copies, by reflection, only non-static fields declared in NameRight whose values are
        // strings, boxed numbers, booleans or BigDecimal. type, uniqueID and dbGroupID carry over,
        // but the iDBGroup object does not. Fields of the superclass come from super.copy.
        Field[]fields = NameRight.class.getDeclaredFields();
        Object value = null;
        
        for(int i = 0; i < fields.length; i++)
        {
            if(!Modifier.isStatic(fields[i].getModifiers()))
            {
                value = fields[i].get(this);
                if(value instanceof String || value instanceof Integer || value instanceof Long ||
                    value instanceof Boolean || value instanceof BigDecimal || value instanceof Double || value instanceof Float)
                    fields[i].set(ret,value);
            }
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
            // Any missing or malformed key throws, and the catch drops the remaining fields;
            // fields already set keep their new values.
            setStoreActionNotChecked(j.getIntNull("storeaction"));
            id = j.getLong("id");
            name = j.getString("name");
            description = j.getString("description");
            // The timestamp must be present, because getDate's result is dereferenced directly.
            timeStamp = j.getDate("timestamp").getTime();
            dbUserID = j.getLongNull("dbuserid");
            type = j.getIntNull("type");
            uniqueID = j.getIntNull("uniqueid");
            dbGroupID = j.getLongNull("dbgroupid");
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
            // Uses the same lower-case keys that init(JSONObject) reads back.
            j.put("dbuserid",readID(owner,dbUserID));
            j.put("type",getType());
            j.put("uniqueid",getUniqueID());
            j.put("dbgroupid",readID(iDBGroup,dbGroupID));
        }
        catch(Exception e) {e.printStackTrace();}
        return j;
    }


} // end of NameRight
