/*
 * Maps one factor value from the "factordata" table, tied to its parent FactorGroup by
 * factorGroupID and dated by validFrom. Rows come in through init(ResultSet) or the static
 * get/getAll queries, go back out through insert or update, and move as JSON through
 * init(JSONObject) and getJSON. The parent group is held both as an ID and as a lazily loaded
 * object, and every write resolves the ID from the two through readID. copy duplicates the row's
 * scalar fields into another factory's object and marks it to be inserted there.
 */
package frontoffice.Database.Structure;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class FactorData extends DBObject {

    static final long serialVersionUID = -6079174714714628117L;
    
    /**
     * Shared by every FactorData instance. It is built once from the factory of the first instance
     * that asks; an instance of another factory gets that factory's generator.
     */
    protected static DBKeyGenerator keyGenerator = null;
    /**
     * Kept even when iFactorGroup is set, so the group can be loaded later by getFactorGroup.
     */
    protected long factorGroupID = 0;
    protected FactorGroup iFactorGroup = null;
    protected long validFrom = 0;

    protected double value = 0d;

    public static String mainTable = "factordata";

    public FactorData(DBFactory factory) throws Exception {
        super(factory);
    }

    /**
     * Binds the new row to an existing group; getNew and getAll use this so loaded rows keep the
     * same group object.
     */
    public FactorData(FactorGroup factorGroup) throws Exception {
        super(factorGroup.getDBFactory());
        iFactorGroup = factorGroup;
        factorGroupID = readID(iFactorGroup);
    }

    /**
     * The static generator is created with the first caller's factory; forFactory is then asked
     * for the generator that matches this instance's factory.
     */
    public DBKeyGenerator getKeyGenerator() {
        if (keyGenerator == null) {
            keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
        }
        return keyGenerator.forFactory(getDBFactory());
    }
    
    public int getObjectType() {
        return 61;
    }

    /**
     * Loads the group from factorGroupID on first use; if that throws, the trace is printed, null
     * is returned and the load is tried again on the next call.
     */
    public FactorGroup getFactorGroup() {
        if (iFactorGroup == null) {
            try {
                iFactorGroup = FactorGroup.get(getDBFactory(), factorGroupID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iFactorGroup;
    }

    /**
     * A stored 0 is reported as 1, so getJSON exports 1 for a zero value, while insert and update
     * write the raw field.
     */
    public double getValue() {
        if(value != 0) {
            return value;
        } else {
            return 1;
        }
    }

    public void setValue(double value) {
        this.value = set(this.value, value);
    }

    public long getValidFrom() {
        return validFrom;
    }
    
    public void setValidFrom(long validFrom) {
        this.validFrom = set(this.validFrom, validFrom);
    }
    
    public String getMainTable() {
        return mainTable;
    }

    /**
     * Returns null when building the instance throws SQLException or DBException; any other
     * exception reaches the caller.
     */
    public DBObject getNew() throws Exception {
        DBObject d =  null;
        try {
            if(iFactorGroup != null) {
                d = new FactorData(iFactorGroup);
            } else { 
                d = new FactorData(getDBFactory());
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
        factorGroupID = rs.getLong("FactorGroupID");
        validFrom = getDBTool().getDATE(rs, "ValidFrom");
        value = rs.getDouble("Value");
    }

    /**
     * The key column is built from the table name, giving "factordataID"; the seven placeholders
     * are filled in the order of the arrays in insert and getInsertPara, so all three must change
     * together.
     */
    static String insertStmnt =
        "INSERT INTO "
            + mainTable
            + " ("
            + mainTable
            + "ID,Name,Description,TimeStamp"
            + ",FactorGroupID,"
            + "ValidFrom,Value)"
            + " VALUES (?,?,?,?,?, ?,?)";

    /**
     * TimeStamp is set to the current date here, whereas update writes the existing timeStamp
     * field.
     */
    public long insert() throws Exception {
        String stmnt = insertStmnt;
        Object[] param = new Object[7];
        param[0] = id;
        param[1] = name;
        param[2] = description;
        param[3] = getCurrentDate();
        param[4] = readID(iFactorGroup, factorGroupID);
        param[5] = new Date(validFrom);
        param[6] = new Double(value);
        return executeInsert(stmnt, param);
    }
    public String getInsertStmnt() throws DBException, RemoteException {
        return insertStmnt;
    }

    /**
     * Builds the same seven values as insert, for callers that run insertStmnt themselves.
     */
    public Object[] getInsertPara() throws DBException, RemoteException {
        Object[] param = new Object[7];
        param[0] = id;
        param[1] = name;
        param[2] = description;
        param[3] = getCurrentDate();
        param[4] = readID(iFactorGroup, factorGroupID);
        param[5] = new Date(validFrom);
        param[6] = new Double(value);
        return param;
    }

    static String updateStmnt =
        "UPDATE "
            + mainTable
            + " SET NAME=?,DESCRIPTION=?,TimeStamp=? "
            + ",FactorGroupID=?, "
            + "ValidFrom=?,Value=?"
            + " WHERE "
            + mainTable
            + "ID=?";

    /**
     * The id goes last because it fills the WHERE placeholder that follows the six SET columns.
     */
    public int update() throws Exception {
        String stmnt = updateStmnt;
        Object[] param = new Object[7];
        param[0] = name;
        param[1] = description;
        param[2] = new Date(timeStamp);
        param[3] = readID(iFactorGroup, factorGroupID);
        param[4] = new Date(validFrom);
        param[5] = new Double(value);
        param[6] = id;
        return executeUpdate(stmnt, param);
    }

    /**
     * Rows come back sorted by validFrom, oldest first; each is read through a prototype bound to
     * factorGroup.
     */
    public static DBObjectList<FactorData> getAll(FactorGroup factorGroup) throws Exception {
        DBFactory factory = factorGroup.getDBFactory();
        String stmnt =
            "SELECT * FROM "
                + factory.getSchema()
                + "."
                + mainTable 
                + " where FactorGroupID=?"
                + " order by validFrom";
        Object[] param = new Object[1];
        param[0] = factorGroup.getID();
        
        DBObjectList<FactorData> list = factory.getSelect(FactorData.class,
            new FactorData(factorGroup),
            stmnt,
            param);
        return list;
    }

    public static FactorData get(DBFactory factory, long pId) throws Exception {
        String stmntGet =
            "SELECT * FROM "
                + factory.getSchema()
                + "."
                + mainTable
                + " WHERE FactorDataID=?";
        Object[] param = new Object[1];
        param[0] = new Long(pId);
        return (FactorData) factory.getSelectObject(new FactorData(factory), 
            stmntGet,
            param);
    }

    /**
     * A value row owns no dependent rows, so a fresh empty list is returned on every call.
     */
    public DBObjectList<DBObject> subList() {
        super.subList = new DBObjectList<>();
        return subList;
    }

    public void store() throws Exception {
        super.store();
    }

    /**
     * Only FactorData's own non-static fields are copied; Field.get boxes factorGroupID, validFrom
     * and value to Long and Double, so they pass the type test, but iFactorGroup does not, leaving
     * the copy's group to be loaded by ID.
     */
    public FactorData copy(DBFactory targetFactory) throws Exception {
        FactorData ret = new FactorData(targetFactory);
        super.copy(ret, targetFactory);
        
        Field[] fields = FactorData.class.getDeclaredFields();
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
        // Marks the copy as new for the target factory and dirty, so a later store writes it as an
        // insert.
        ret.setStoreActionInsertForCopy();
        ret.setDirty();
        return ret;    
    }

    /**
     * Any exception is printed and swallowed, so fields read before the failing key keep their new
     * values and the rest keep their old ones.
     */
    public void init(JSONObject j) {
        try {
            super.setStoreActionNotChecked(j.getIntNull("storeaction"));
            id = j.getLong("id");
            name = j.getString("name");
            description = j.getString("description");
            timeStamp = j.getDate("timestamp").getTime();

            factorGroupID = j.getLongNull("factorgroupid");
            validFrom = j.getLongNull("validfrom");
            value = j.getDoubleNull("value");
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

            // The group ID comes from readID, as on insert, so an attached group object and a bare
            // ID are both handled.
            j.put("factorgroupid", readID(iFactorGroup, factorGroupID));
            j.put("validfrom", getValidFrom());
            j.put("value", getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return j;
    }
}
