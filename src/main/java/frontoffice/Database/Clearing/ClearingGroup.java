/*
 * Represents a named node in a tree of clearing groups, stored as rows of the clearinggroup table
 * and linked through ParentID. Child groups and the group's clearing points are queried lazily on
 * first access and cached until reload clears them. The parent is kept both as a loaded object and
 * as a raw ID; setParent and the parent constructor keep the two in line, and getParent loads the
 * object from the ID on demand. Insert, update, JSON and copy each map the same fields (name,
 * description, timestamp, parent, owner) to their targets.
 */
package frontoffice.Database.Clearing;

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
import java.util.ArrayList;
import java.util.Date;

/**
 * <h1>ClearingGroup sammelt verschiedene ClearingPoints und ClearingGroups in
 * einer Gruppe</h1>
 *
 * <h3>Kann eine ParentClearingGroup haben, die zeigt, zu welcher
 * ClearingGroup diese Gruppe gehört</h3>
 *
 */
public class ClearingGroup extends DBRightObject {

    static final long serialVersionUID = 7371284226393502568L;
    private DBObjectList<ClearingPoint> clearingPointList = null;
    private DBObjectList<ClearingGroup> clearingGroupList = null;
    /**
     * The generator is static, so it is created once with the first caller's factory and shared by
     * every instance. forFactory adapts it to each caller's factory.
     */
    protected static DBKeyGenerator keyGenerator = null;
    protected long parentID = 0;
    protected ClearingGroup iParent = null;

    public static String mainTable = "clearinggroup";

    public ClearingGroup(DBFactory factory) throws Exception {
        super(factory);
    }

    public ClearingGroup(ClearingGroup clearingGroup) throws Exception {
        super(clearingGroup.getDBFactory());
        this.iParent = clearingGroup;
        // The raw parent ID is taken from the parent object right away, so insert has a value even
        // before the parent is stored again.
        this.parentID = readID( iParent);
    }

    /**
     * getKeyGenerator
     *
     * @return DBKeyGenerator
     */
    public DBKeyGenerator getKeyGenerator() {
        if (keyGenerator == null) {
            keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
        }
        return keyGenerator.forFactory(getDBFactory());
    }

    public int getObjectType() {
        return 13;
    }

    /**
     * getParent
     *
     * @return ClearingGroup
     */
    public ClearingGroup getParent() {
        // A parentID of 0 means a top-level group. A failed lookup is only printed and leaves the
        // parent null, so the next call tries again.
        if (iParent == null && parentID > 0) {
            try {
                iParent = ClearingGroup.get(getDBFactory(), parentID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iParent;
    }

    public void setParent(ClearingGroup clearingGroup) {
        // Both references are refreshed together so that insert, update and getJSON see the same
        // parent.
        iParent = set(iParent,clearingGroup);
        parentID = readID(iParent);
    }

    public String getMainTable() {
        return mainTable;
    }

    public DBObject getNew() throws Exception {
        ClearingGroup clearingGroup = null;
        try {
            // Only a loaded parent object is passed on. If the parent is known solely by parentID,
            // the new group is created without one.
            if (iParent != null) {
                clearingGroup = new ClearingGroup(iParent);
            } else {
                clearingGroup = new ClearingGroup(getDBFactory());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBException e) {
            e.printStackTrace();
        }
        return clearingGroup;
    }

    /**
     * Loads the clearing points if needed and returns the first one whose name matches exactly, or
     * null when none does.
     */
    public ClearingPoint getClearingPoint(String name)
                                                     throws Exception {
        ClearingPoint clearingPoint = null;

        for (ClearingPoint c : clearingPoints()) {
            if (c.getName().equals(name)) {
                clearingPoint = c;
                break;
            }
        }
        return clearingPoint;
    }

    public void init(ResultSet rs)
        throws Exception {
        super.init(rs);
        // Under JDBC, a SQL NULL in ParentID is read as 0, which getParent treats as having no
        // parent.
        parentID = rs.getLong("ParentID");
    }

    /**
     * The six placeholders follow the column order: the key, Name, Description, TimeStamp,
     * ParentID and DBUserID. Insert fills its array in exactly this order.
     */
    static String insertStmnt =
        "INSERT INTO " + mainTable + " (" +
        mainTable + "ID," +
        "Name,Description,TimeStamp" +
        ",ParentID,DBUserID)" +
        " VALUES " +
        "(?,?,?,?,?, ?)";

    public long insert()
        throws Exception {

        Object[] param = new Object[6];
        param[0] = id;
        param[1] = name;
        param[2] = description;
        // An insert always stamps the current date, while update writes back the timeStamp field
        // held in memory.
        param[3] = getCurrentDate();
        param[4] = readID(iParent,parentID);
        param[5] = readID(owner,dbUserID);

        return executeInsert(insertStmnt, param);
    }

    /**
     * The key comes last because it fills the WHERE placeholder after the five SET values.
     */
    static String updateStmnt =
        "UPDATE " + mainTable +
        " SET " +
        "NAME=?,DESCRIPTION=?,TimeStamp=? " +
        ",ParentID=?,DBUserID=? " +
        " WHERE " + mainTable + "ID=?";

    public int update()
        throws Exception {
        Object[] param = new Object[6];
        param[0] = name;
        param[1] = description;
        param[2] = new java.util.Date(timeStamp);
        param[3] = readID(iParent,parentID);
        param[4] = readID(owner,dbUserID);
        param[5] = id;
        return executeUpdate(updateStmnt, param);
    }

    /**
     * Liefert alle obersten ClearingGroups
     */
    public static DBObjectList<ClearingGroup> getAll(DBFactory factory) throws Exception {
        // Top-level groups are those whose ParentID is NULL, sorted by name. The new instance
        // serves as the template for the rows read.
        String stmnt = "SELECT * FROM " + factory.getSchema() +  "." + mainTable
                + " where ParentID is null" //nur die top groups
                + " order by name";
        Object[] param = new Object[0];
        return factory.getSelect(ClearingGroup.class,
            new ClearingGroup(factory), stmnt, param);
    }

    /**
     * getAll
     *
     * @param clearingGroup ClearingGroup
     * @return DBObjectList
     * @throws Exception
     */
    public static DBObjectList<ClearingGroup> getAll(ClearingGroup clearingGroup)
        throws Exception {
        DBFactory factory = clearingGroup.getDBFactory();
        // Selects the direct children of the given group. The template is built from the parent,
        // so each result starts out linked to it.
        String stmnt = "SELECT * FROM " + factory.getSchema() +  "." + mainTable
            + " where ParentID is not null"
            + " and ParentID=?"
            + " order by name";
        Object[] param = new Object[1];
        param[0] = clearingGroup.getID();
        return factory.getSelect(ClearingGroup.class,
            new ClearingGroup(clearingGroup), stmnt, param);
    }

    /**
     * get
     *
     * @param pId long
     * @return ClearingGroup
     * @throws Exception
     */
    public static ClearingGroup get(DBFactory factory, long pId)
        throws
        Exception {
        String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
            + " WHERE ClearingGroupID=?";
        Object[] param = new Object[1];
        param[0] = new Long(pId);
        ClearingGroup a;
        a = (ClearingGroup) factory.getSelectObject( new ClearingGroup(factory),
            stmntGet, param);
        return a;
    }

    /**
     * find
     *
     * @param name String
     * @return ClearingGroup
     * @throws Exception
     */
    public static ClearingGroup find(DBFactory factory, String name)
        throws Exception {
        // The name is matched with LIKE, so % and _ inside it act as wildcards rather than literal
        // characters.
        String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
                + " WHERE name like ?";
            Object[] param = new Object[1];
            param[0] = name;
        return (ClearingGroup)factory.getSelectObject(new ClearingGroup(factory), stmntGet, param);
    }

    /**
     * createClearingGroup
     *
     * @return ClearingGroup
     * @throws Exception
     */
    public ClearingGroup createClearingGroup()
        throws Exception {
        // The new group is only added to the cached child list, which is queried first if not yet
        // loaded. Nothing is written to the database here.
        ClearingGroup a = new ClearingGroup(this);
        clearingGroups().add(a);
        return a;
    }

    /**
     * clearingGroups
     *
     * @return DBObjectList
     * @throws Exception
     */
    public DBObjectList<ClearingGroup> clearingGroups()
        throws Exception {
        if (clearingGroupList == null) {
            clearingGroupList = ClearingGroup.getAll(this);
        }
        return clearingGroupList;
    }
    /**
     * Sucht alle untergruppen
     * @return ArrayList<ClearingGroup>
     * @throws Exception
     */
    public ArrayList<ClearingGroup> allSubClearingGroups()
        throws Exception {
        // Walks the tree depth first, putting each child before its own descendants. For example,
        // with children B (which has child D) and C, the result is [B, D, C]. Each group visited
        // runs its own child query on first access.
        ArrayList<ClearingGroup> list = new ArrayList<ClearingGroup>();

        for (ClearingGroup clearingGroup : clearingGroups()) {
            list.add(clearingGroup);
            list.addAll(clearingGroup.allSubClearingGroups());
        }
        return list;
    }

    /**
     * createClearingPoint
     *
     * @return ClearingPoint
     * @throws Exception
     */
    public ClearingPoint createClearingPoint()
        throws Exception {
        // As with child groups, the new point is only appended to the cached list.
        ClearingPoint a = new ClearingPoint(this);
        clearingPoints().add(a);
        return a;
    }

    /**
     * containsClearingPoint
     *
     * @param clearingPoint ClearingPoint
     * @return boolean
     * @throws Exception
     */
    public boolean containsClearingPoint(ClearingPoint clearingPoint)
        throws Exception {
        boolean ret = false;
        for (ClearingPoint d : clearingPoints()) {
            if (d.equals(clearingPoint)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * clearingPoints
     *
     * @return DBObjectList
     * @throws Exception
     */
    public DBObjectList<ClearingPoint> clearingPoints()
        throws Exception {
        if (clearingPointList == null) {
            clearingPointList = ClearingPoint.getAll(this);
        }
        return clearingPointList;
    }

    public DBObjectList<DBObject> subList(){
        // Only the lists already cached are passed on, so child lists that were never loaded are
        // handed over as null.
        subList = new DBObjectList<DBObject>();
        subList.addSub(clearingPointList);
        subList.addSub(clearingGroupList);
        return subList;
    }

    public void store()
        throws Exception {
            super.store();
        }

    public void reload()
          throws Exception {
          // Dropping both caches makes the next clearingPoints or clearingGroups call query the
          // database again.
          clearingPointList = null;
          clearingGroupList = null;
            super.reload();
    }

    public ClearingGroup copy(DBFactory targetFactory) throws Exception{
        ClearingGroup ret = new ClearingGroup(targetFactory);
        super.copy(ret, targetFactory);
        // Reflection copies only the non-static fields declared here whose values have one of the
        // listed types. A primitive like parentID arrives boxed as a Long and is copied, whereas
        // iParent and the two child lists are not.
        Field[] f = ClearingGroup.class.getDeclaredFields();
        Object object = null;
        for (int i = 0; i < f.length;i++) {
            if (!Modifier.isStatic(f[i].getModifiers())) {
                object = f[i].get(this);
                if (object instanceof String ||
                        object instanceof Integer ||
                        object instanceof Long ||
                        object instanceof Boolean ||
                        object instanceof BigDecimal ||
                        object instanceof Double ||
                        object instanceof Float ||
                        object instanceof byte[]) {
                    f[i].set(ret,object);
                }
            }
        }
        // Marking the copy for insertion and as dirty lets the target factory store it as a new
        // row.
        ret.setStoreActionInsertForCopy();
        ret.setDirty();
        return ret;
    }

    public void init(JSONObject j){
           try {
               this.setStoreActionNotChecked(j.getIntNull("storeaction"));
               this.id = j.getLong("id");
               this.name = j.getString("name");
               this.description = j.getString("description");
               this.timeStamp = j.getDate("timestamp").getTime();
               // The owner and parent IDs are read with the null-tolerant getters, since top-level
               // or unowned groups may lack them.
               this.dbUserID = j.getLongNull("dbuserid");
               this.parentID = j.getLongNull("parentid");
           } catch (Exception e) {
           e.printStackTrace();
           }
       }
       public JSONObject getJSON(){
           JSONObject j = new JSONObject();
           try {
               j.put("dbobjecttype", this.getObjectType());
               j.put("storeaction", this.getStoreAction());
               j.put("id", this.getID());
               j.putNull("name", this.getName());
               j.putNull("description", this.getDescription());
               j.put("timestamp", new Date(this.getTimeStamp()));
               // The two-argument readID receives both the loaded object and the stored ID, so a
               // value is written even when only the raw ID is known.
               j.put("dbuserid", this.readID(owner,dbUserID));
               j.put("parentid", this.readID(this.iParent, this.parentID));
            } catch (Exception e) {
               e.printStackTrace();
           }
           return j;
       }

}
