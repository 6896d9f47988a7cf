/*
 * Maps a group of factors from the "factorgroup" table and arranges groups as a tree through
 * parentID, where root rows have a null parent column. Each group lazily loads and caches two
 * lists: its FactorData rows and its child groups, and the create methods add new unsaved members
 * to those caches. Lookups are static (all roots, by ID, by name pattern), while getAll() without
 * arguments selects this group's children. Persistence, JSON transfer and cross-factory copy
 * follow the same pattern as FactorData, with dbUserID added to the JSON.
 */
package frontoffice.Database.Structure;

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
import java.util.Date;

public class FactorGroup extends DBRightObject {

    static final long serialVersionUID = 5744084325751630643L;
    /**
     * Cache filled by factorDatas and cleared by reload; it is the list handed to subList for
     * storing.
     */
    private DBObjectList<FactorData> factorDataList = null;
    /**
     * Cache filled by childs and cleared only by clearChilds, not by reload.
     */
    private DBObjectList<FactorGroup> childList = null;
    
    /**
     * Shared by every FactorGroup instance and built from the factory of the first caller; an
     * instance of another factory gets that factory's generator.
     */
    protected static DBKeyGenerator keyGenerator = null;
    
    public static String mainTable = "factorgroup";

    /**
     * JDBC getLong returns 0 for a SQL NULL, so a root group read from the database has parentID
     * 0.
     */
    long parentID = 0;
    FactorGroup iParent = null;

    int type = 0;

    public FactorGroup(DBFactory f) throws Exception {
        super(f);
    }
    
    /**
     * Creates a child of parent in the same factory and records the parent's ID at once.
     */
    public FactorGroup(FactorGroup parent) throws Exception {
        super(parent.getDBFactory());
        iParent = parent;
        parentID = readID(parent);
    }

    public DBKeyGenerator getKeyGenerator() {
        if (keyGenerator == null) {
            keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());   
        }
        return keyGenerator.forFactory(getDBFactory());
    }
    
    /**
     * Loads the parent from parentID on first call; on failure the trace is printed and null is
     * returned, with the load retried next time.
     */
    public FactorGroup getParent() {
        if (iParent == null) {
            try {
                iParent = FactorGroup.get(getDBFactory(), parentID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iParent;
    }
    
    /**
     * Keeps the object and its ID in step, so a later insert or update writes the new parent.
     */
    public void setParent(FactorGroup parent) {
        iParent = set(iParent, parent);
        parentID = readID(parent);
    }
 
    public int getObjectType() {
        return 60;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = set(this.type, type);
    }
    
    public String getMainTable() {
        return mainTable;
    }

    /**
     * Returns null when construction throws SQLException or DBException; other exceptions
     * propagate.
     */
    public DBObject getNew() throws Exception {
        DBObject d =  null;
        try {
            if(iParent != null) {
                d = new FactorGroup(iParent);
            } else {
                d = new FactorGroup(getDBFactory());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBException e) {
            e.printStackTrace();
        }
        return d;
    }
    
    public void init(ResultSet rs) throws Exception {
        super.init(rs);
        parentID = rs.getLong("ParentID");
        type = rs.getInt("Type");
    }

    /**
     * Six placeholders, filled in the order of the array in insert; the key column becomes
     * "factorgroupID".
     */
    static String insertStmnt =
        "INSERT INTO "
            + mainTable
            + " ("
            + mainTable
            + "ID,Name,Description,TimeStamp"
            + ","
            + "parentID,type)"
            + " VALUES (?,?,?,?,?, ?)";

    /**
     * TimeStamp gets the current date; the parent ID is resolved from iParent or parentID through
     * readID.
     */
    public long insert() throws Exception {
        String stmnt = insertStmnt;
        Object[] param = new Object[6];
        param[0] = id;
        param[1] = name;
        param[2] = description;
        param[3] = getCurrentDate();
        param[4] = readID(iParent, parentID);
        param[5] = type;
        return executeInsert(stmnt, param);
    }

    static String updateStmnt =
        "UPDATE "
            + mainTable
            + " SET NAME=?,DESCRIPTION=?,TimeStamp=? "
            + ",ParentID=?,type=? "
            + " WHERE "
            + mainTable
            + "ID=?";

    /**
     * The group's id fills the final WHERE placeholder after the five SET values.
     */
    public int update() throws Exception {
        String stmnt = updateStmnt;
        Object[] param = new Object[6];
        param[0] = name;
        param[1] = description;
        param[2] = new Date(timeStamp);
        param[3] = readID(iParent, parentID);
        param[4] = type;
        param[5] = id;
        return executeUpdate(stmnt, param);
    }

    /**
     * Returns only root groups, those whose parent column is NULL, sorted by name.
     */
    public static DBObjectList<FactorGroup> getAll(DBFactory factory) throws Exception {
        String stmnt =
            "SELECT * FROM "
                + factory.getSchema()
                + "."
                + mainTable
                + " where parentid is null order by name";
        Object[] param = new Object[0]; 
        return factory.getSelect(FactorGroup.class, new FactorGroup(factory), stmnt, param);
    }

    public static FactorGroup get(DBFactory factory, long pId) throws Exception {
        String stmntGet =
            "SELECT * FROM "
                + factory.getSchema()
                + "."
                + mainTable
                + " WHERE FactorGroupID=?";
        Object[] param = new Object[1];
        param[0] = new Long(pId);
        return (FactorGroup) factory.getSelectObject(new FactorGroup(factory), 
            stmntGet,
            param);
    }

    /**
     * Selects the direct children of this group, with no ordering; each row is read through a
     * prototype that has this group as parent.
     */
    public DBObjectList<FactorGroup> getAll() throws Exception {
        String stmnt =
            "SELECT * FROM "
                + getDBFactory().getSchema()
                + "."
                + mainTable
                + " where parentid is not null and parentID=?";
        Object[] param = new Object[1]; 
        param[0] = getID();
        return getDBFactory().getSelect(FactorGroup.class, new FactorGroup(this), stmnt, param);
    }

    /**
     * Both sides are upper-cased before LIKE, so matching ignores case and any % or _ in name
     * works as a wildcard.
     */
    public static FactorGroup find(DBFactory factory, String name) throws Exception {
        String stmntGet =
            "SELECT * FROM "
                + factory.getSchema()
                + "."
                + mainTable
                + " WHERE upper(name) like upper(?)";
        Object[] param = new Object[1];
        param[0] = name;
        return (FactorGroup) factory.getSelectObject(new FactorGroup(factory), 
            stmntGet, param);
    }

    /**
     * Loads the value list first if needed, then appends a new unsaved row bound to this group;
     * nothing is written until store.
     */
    public FactorData createFactorData() throws Exception {
        FactorData data = new FactorData(this);
        factorDatas().add(data);
        return data;
    }
    
    /**
     * Compares with equals against the cached list, loading it from the database on first use.
     */
    public boolean containsFactorDatas(FactorData factorData) throws Exception {
        boolean ret = false;
        for(FactorData d : factorDatas()) {
            if(d.equals(factorData)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public DBObjectList<FactorData> factorDatas() throws Exception {
        if(factorDataList == null) {
            factorDataList = FactorData.getAll(this);
        }
        return factorDataList;
    }

    public void clearChilds() {
        childList = null;
    }

    public DBObjectList<FactorGroup> childs() throws Exception {
        if(childList == null) {
            childList = getAll();
        }
        return childList;
    }

    /**
     * The child takes this group's type and is added to the cached child list without being
     * stored.
     */
    public FactorGroup createChild() throws Exception {
        FactorGroup child = new FactorGroup(this);
        child.setType(getType());
        childs().add(child);
        return child;
    }

    /**
     * Rebuilt on each call with only the value rows; child groups are not included, so they must
     * be stored on their own.
     */
    public DBObjectList<DBObject> subList() {
        super.subList = new DBObjectList<>();
        super.subList.addSub(factorDataList);
        return subList;
    }

    public void store() throws Exception {
        super.store();
    }
    
    /**
     * Dropping the value cache makes the next factorDatas call read fresh rows; the child cache is
     * kept.
     */
    public void reload() throws Exception {
        factorDataList = null;
        super.reload();
    }

    /**
     * Loads the children if needed; an exception is printed and the group is reported as not a
     * leaf.
     */
    public boolean isLeaf() {
        boolean ret = false;
        try {
            ret = childs().size() == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Field.get boxes parentID to Long and type to Integer, so both are copied; the cached lists
     * and iParent are not of the listed types and are left unset in the copy.
     */
    public FactorGroup copy(DBFactory targetFactory) throws Exception {
        FactorGroup ret = new FactorGroup(targetFactory);
        super.copy(ret, targetFactory);
        
        Field[] fields = FactorGroup.class.getDeclaredFields();
        Object fieldValue = null;
        for(int i=0; i < fields.length; i++) {
            if(! Modifier.isStatic(fields[i].getModifiers())) {
                fieldValue = fields[i].get(this);
                if(fieldValue instanceof String || 
                   fieldValue instanceof Integer || 
                   fieldValue instanceof Long || 
                   fieldValue instanceof Boolean || 
                   fieldValue instanceof BigDecimal ||
                   fieldValue instanceof Double ||
                   fieldValue instanceof Float ||
                   fieldValue instanceof byte[]) {
                    fields[i].set(ret, fieldValue);
                }
            }
        }
        // Marked for insert and dirty so storing it in the target factory creates a new row.
        ret.setStoreActionInsertForCopy();
        ret.setDirty();
        return ret;    
    }

    /**
     * Errors are printed and swallowed, so a bad key leaves the later fields unchanged.
     */
    public void init(JSONObject j) {
        try {
            super.setStoreActionNotChecked(j.getIntNull("storeaction"));
            id = j.getLong("id");
            name = j.getString("name");
            description = j.getString("description");
            timeStamp = j.getDate("timestamp").getTime();

            dbUserID = j.getLongNull("dbuserid");
            parentID = j.getLongNull("parentid");
            type = j.getIntNull("type");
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

            // The owner's ID is read through readID, falling back to dbUserID in the same way
            // parentid falls back to parentID.
            j.put("dbuserid", readID(owner, dbUserID));
            j.put("parentid", readID(iParent, parentID));
            j.put("type", getType());
        } catch (Exception e) {
            e.printStackTrace();
        }    
        return j;
    }
}
