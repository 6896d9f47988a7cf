/*
 * Maps one row of the jobrequestpara table, a parameter attached to a JobRequest, onto a DBObject
 * with a type code and six value fields. The static query methods load rows through
 * init(ResultSet), and insert and update write them back; their parameter arrays must follow the
 * column order of insertStmnt and updateStmnt. getJSON and init(JSONObject) carry the same fields
 * under matching lowercase keys, and copy clones them onto another DBFactory by reflection. The
 * parent JobRequest is held as a loaded object or as its id, and is fetched from the id on first
 * request.
 */
package frontoffice.Database.Service;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class JobRequestPara extends DBObject {

    /**
     * The TYPE_ codes are stored in type; insert, update and the JSON methods write all six value
     * fields whatever the code is.
     */
    static final int TYPE_STRING = 0;
    static final int TYPE_BOOLEAN = 1;
    static final int TYPE_INTEGER = 2;
    static final int TYPE_LONG = 3;
    static final int TYPE_DOUBLE = 4;
    static final int TYPE_TIME = 5;
    static final long serialVersionUID = 7724367061982452354L;
    /**
     * Static, so one generator serves every instance; it is bound to the factory of whichever
     * object calls getKeyGenerator first; an instance of another factory gets that factory's generator.
     */
    protected static DBKeyGenerator keyGenerator = null;
    protected long jobRequestID = 0;
    /**
     * Cached parent; when null, getJobRequest loads it from jobRequestID.
     */
    protected JobRequest iJobRequest = null;
    int type = TYPE_STRING;
    String valueString = null;
    boolean valueBoolean = false;
    int valueInteger = 0;
    long valueLong = 0;
    double valueDouble = 0;
    long valueTime = 0;

    public static String mainTable = "jobrequestpara";

    public JobRequestPara(DBFactory dbFactory) throws Exception {
        super(dbFactory);
    }

    /**
     * Binds to the parent's factory and copies its id into jobRequestID through readID.
     */
    public JobRequestPara(JobRequest jobRequest) throws Exception {
        super(jobRequest.getDBFactory());
        iJobRequest = jobRequest;

        jobRequestID = readID(iJobRequest);
    }

    public DBKeyGenerator getKeyGenerator() {
        if (keyGenerator == null) {
            keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
        }

        return keyGenerator.forFactory(getDBFactory());
    }

    @Override
    public int getObjectType() {
        return 64;
    }

    /**
     * Loads the parent only while none is cached; a failed load is printed and leaves the result
     * null, and a later call tries again.
     */
    public JobRequest getJobRequest() {
        try {
            if (iJobRequest == null) {
                iJobRequest = JobRequest.get(getDBFactory(), jobRequestID);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return iJobRequest;
    }

    public int getType() {
        return type;
    }

    /**
     * Setters store what the inherited set or setNullOK returns instead of assigning directly;
     * setNullOK is used only for the string value.
     */
    public void setType(int type) {
        this.type = set(this.type, type);
    }

    public String getValueString() {
        return valueString;
    }

    public void setValueString(String valueString) {
        this.valueString = setNullOK(this.valueString, valueString);
    }

    public boolean getValueBoolean() {
        return valueBoolean;
    }

    public void setValueBoolean(boolean valueBoolean) {
        this.valueBoolean = set(this.valueBoolean, valueBoolean);
    }

    public int getValueInteger() {
        return valueInteger;
    }

    public void setValueInteger(int valueInteger) {
        this.valueInteger = set(this.valueInteger, valueInteger);
    }

    public long getValueLong() {
        return valueLong;
    }

    public void setValueLong(long valueLong) {
        this.valueLong = set(this.valueLong, valueLong);
    }

    public long getValueTime() {
        return valueTime;
    }

    public void setValueTime(long valueTime) {
        this.valueTime = set(this.valueTime, valueTime);
    }

    public double getValueDouble() {
        return valueDouble;
    }

    public void setValueDouble(double valueDouble) {
        this.valueDouble = set(this.valueDouble, valueDouble);
    }

    public String getMainTable() {
        return mainTable;
    }

    /**
     * Returns a blank instance tied to the same parent when one is cached, otherwise only to the
     * factory; SQLException and DBException are printed and give null, while other exceptions
     * propagate.
     */
    public DBObject getNew() throws Exception {
        JobRequestPara jobRequestPara = null;
        try {
            if (iJobRequest != null) {
                jobRequestPara = new JobRequestPara(iJobRequest);
            } else {
                jobRequestPara = new JobRequestPara(getDBFactory());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBException e) {
            e.printStackTrace();
        }

        return jobRequestPara;
    }

    /**
     * ValueTime is read through getDBTool().getDATE as milliseconds, while the other columns use
     * plain JDBC getters after the inherited columns.
     */
    public void init(ResultSet rs) throws Exception {
        super.init(rs);
        jobRequestID = rs.getLong("JobRequestID");
        type = rs.getInt("Type");
        valueBoolean = rs.getBoolean("ValueBoolean");
        valueInteger = rs.getInt("ValueInteger");
        valueLong = rs.getLong("ValueLong");
        valueDouble = rs.getDouble("ValueDouble");
        valueTime = getDBTool().getDATE(rs, "ValueTime");
        valueString = rs.getString("ValueString");

    }

    /**
     * Twelve columns and twelve placeholders, and insert fills param in exactly this order.
     */
    static String insertStmnt = "INSERT INTO " + mainTable + " ("
            + mainTable + "ID,Name,Description,TimeStamp"
            + ",JobRequestID,Type,"
            + "ValueBoolean,ValueInteger,ValueLong,ValueDouble,ValueTime,ValueString"
            + ")"

            + " VALUES (?,?,?,?,?, ?,?,?,? ,?,?,?)";

    public long insert() throws Exception {

        String stmnt = insertStmnt;
        Object[] param = new Object[12];

        param[0] = id;
        param[1] = name;
        param[2] = description;
        // The timestamp comes from getCurrentDate at insert time, not from the timeStamp field
        // that update writes.
        param[3] = getCurrentDate();

        // The parent id goes through readID with both the cached parent and the stored id, as in
        // update and getJSON.
        param[4] = readID(iJobRequest, jobRequestID);
        param[5] = new Integer(type);
        param[6] = valueBoolean;
        param[7] = valueInteger;
        param[8] = valueLong;
        param[9] = valueDouble;
        // valueTime holds milliseconds, so an unset 0 is stored as the epoch start rather than as
        // null.
        param[10] = new Date(valueTime);
        param[11] = valueString;

        return executeInsert(stmnt, param);
    }

    /**
     * Eleven SET placeholders come first and the key last in WHERE, which is why update puts id at
     * param[11].
     */
    static String updateStmnt = "UPDATE " + mainTable
            + " SET NAME=?,DESCRIPTION=?,TimeStamp=? "
            + ",JobRequestID=?,Type=?,"
            + "ValueBoolean=?,ValueInteger=?,ValueLong=?,ValueDouble=?,ValueTime=?,ValueString=?"
            + " WHERE " + mainTable + "ID=?";

    public int update() throws Exception {

        String stmnt = updateStmnt;
        Object[] param = new Object[12];

        param[0] = name;
        param[1] = description;
        // Writes the timestamp the object already holds, so an update does not refresh it.
        param[2] = new Date(timeStamp);
        param[3] = readID(iJobRequest, jobRequestID);
        param[4] = new Integer(type);
        param[5] = valueBoolean;
        param[6] = valueInteger;
        param[7] = valueLong;
        param[8] = valueDouble;
        param[9] = new Date(valueTime);
        param[10] = valueString;

        param[11] = id;

        return executeUpdate(stmnt, param);
    }

    /**
     * Returns every parameter of the job request with the oldest timestamp first; the prototype
     * passed to getSelect is bound to the parent.
     */
    public static DBObjectList<JobRequestPara> getAll(JobRequest jobRequest) throws Exception {
        DBFactory dbFactory = jobRequest.getDBFactory();

        String stmnt = "SELECT * FROM " + dbFactory.getSchema() + "." + mainTable + " where JobRequestID=?"
                + " order by timeStamp";

        Object[] param = new Object[1];
        param[0] = jobRequest.getID();

        return dbFactory.getSelect(JobRequestPara.class, new JobRequestPara(jobRequest), stmnt, param);
    }

    /**
     * Also filters on DBUserID and sorts newest first, the reverse of the other overload.
     */
    public static DBObjectList<JobRequestPara> getAll(JobRequest jobRequest, DBUser dbUser) throws Exception {
        DBFactory dbFactory = jobRequest.getDBFactory();

        String stmnt = "SELECT * FROM " + dbFactory.getSchema() + "." + mainTable + " where JobrequestID=? and DBUserID=?"
                + " order by timeStamp desc";

        Object[] param = new Object[2];
        param[0] = jobRequest.getID();
        param[1] = dbUser.getID();

        return dbFactory.getSelect(JobRequestPara.class, new JobRequestPara(jobRequest), stmnt, param);
    }

    public static JobRequestPara get(DBFactory dbFactory, long id) throws Exception {

        String stmnt = "SELECT * FROM " + dbFactory.getSchema() + "." + mainTable
                + " WHERE " + "JobRequestParaID" + "=?";

        Object[] param = new Object[1];
        param[0] = new Long(id);

        return (JobRequestPara) dbFactory.getSelectObject(new JobRequestPara(dbFactory), stmnt, param);

    }

    /**
     * Deletes the rows of every job request whose timestamp is earlier than the given epoch
     * milliseconds, and returns what executeUpdate reports.
     */
    public static int delete(DBFactory dbFactory, long date) throws Exception, SQLException {
        String strDelete = "DELETE FROM " + dbFactory.getSchema() + "." + JobRequestPara.mainTable
                + " WHERE "
                + " timeStamp<?";

        Object[] param = new Object[1];

        param[0] = new Date(date);

        return dbFactory.executeUpdate(strDelete, param);
    }

    /**
     * Replaces the inherited subList with a fresh empty list on each call, so this object reports
     * no children.
     */
    @Override
    public DBObjectList<DBObject> subList() {
        subList = new DBObjectList<DBObject>();
        return subList;
    }

    public JobRequestPara copy(DBFactory targetFactory) throws Exception {
        JobRequestPara ret = new JobRequestPara(targetFactory);
        super.copy(ret, targetFactory);

        // getDeclaredFields lists only this class's fields, leaving inherited ones to super.copy.
        // Field.get boxes primitives, so type and the int, long, boolean and double values pass
        // the instanceof test and are copied. valueString is copied only when not null, and
        // iJobRequest is skipped, so the copy reaches its parent through jobRequestID alone.
        Field fields[] = JobRequestPara.class.getDeclaredFields();
        Object fieldValue = null;
        for (int i = 0; i < fields.length; i++) {
            if (!Modifier.isStatic(fields[i].getModifiers())) {
                fieldValue = fields[i].get(this);

                if (fieldValue instanceof String
                        || fieldValue instanceof java.lang.Integer
                        || fieldValue instanceof java.lang.Long
                        || fieldValue instanceof java.lang.Boolean
                        || fieldValue instanceof BigDecimal
                        || fieldValue instanceof java.lang.Double
                        || fieldValue instanceof java.lang.Float
                        || fieldValue instanceof byte[]) {
                    fields[i].set(ret, fieldValue);
                }

            }
        }

        // The copy is flagged through the inherited store-action and dirty setters only after all
        // fields are set.
        ret.setStoreActionInsertForCopy();
        ret.setDirty();

        return ret;
    }

    /**
     * Keys mirror getJSON, except dbobjecttype, which is not read; the first exception is printed
     * and skips the remaining assignments, leaving earlier fields already changed.
     */
    public void init(JSONObject j) {
        try {

            setStoreActionNotChecked(j.getIntNull("storeaction"));
            id = j.getLong("id");
            name = j.getString("name");
            description = j.getString("description");
            timeStamp = j.getDate("timestamp").getTime();

            jobRequestID = j.getLongNull("jobrequestid");
            type = j.getIntNull("type");
            valueString = j.getStringNull("valuestring");
            valueBoolean = j.getBooleanNull("valueboolean");
            valueInteger = j.getIntNull("valueinteger");
            valueLong = j.getLongNull("valuelong");
            valueDouble = j.getDoubleNull("valuedouble");
            valueTime = j.getDate("valuetime").getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dates are put as Date objects built from the millisecond fields, and name, description and
     * valueString go through putNull; any exception is printed and the partly filled object is
     * returned.
     */
    public JSONObject getJSON() {

        JSONObject j = new JSONObject();
        try {
            j.put("dbobjecttype", getObjectType());
            j.put("storeaction", getStoreAction());

            j.put("id", getID());
            j.putNull("name", getName());
            j.putNull("description", getDescription());
            j.put("timestamp", new java.util.Date(getTimeStamp()));
            j.put("jobrequestid", readID(iJobRequest, jobRequestID));
            j.put("type", getType());
            j.putNull("valuestring", getValueString());
            j.put("valueboolean", getValueBoolean());
            j.put("valueinteger", getValueInteger());
            j.put("valuelong", getValueLong());
            j.put("valuedouble", getValueDouble());
            j.put("valuetime", new java.util.Date(getValueTime()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return j;
    }

}
