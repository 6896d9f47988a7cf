package frontoffice.Database.Balance;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * One row of the balanceobject table: the sum of one data source or measure pos within a balance
 * over a time span. value keeps the figure from creation. Only correctedValue and calcValue are
 * changed by recalculation.
 */
public class BalanceObject extends DBObject {

    /**
     * The type is 0, 1 or 2. BalanceCreator skips data sources whose balance type is 0.
     */
    public static final int BALANCE_TYPE_INACTIV = 0;

    public static final int BALANCE_TYPE_IN = 1;

    public static final int BALANCE_TYPE_OUT = 2;

    static final long serialVersionUID = -6079174714714628117L;
    /**
     * Static, so it is shared by all instances. It is built on first use with the factory of
     * whichever instance asks first.
     */
    protected static DBKeyGenerator keyGenerator = null;

    protected long balanceID = 0;
    protected Balance iBalance = null;
    protected long structureDataSourceID = 0;
    protected StructureDataSource iStructureDataSource = null;
    protected long measurePosID = 0;
    protected MeasurePos iMeasurePos = null;
    protected long fromTime = 0;
    protected long tillTime = 0;
    protected double value = 0;
    protected double correctedValue = 0;
    protected double calcValue = 0;

    public static String mainTable = "balanceobject";

    int type = BalanceObject.BALANCE_TYPE_INACTIV;

    /**
     * Konstruktur
     *
     * @param factory
     */
    public BalanceObject(DBFactory factory) throws Exception {
        super(factory);
    }

    /**
     * Konstruktur
     *
     * @param balance
     */
    public BalanceObject(Balance balance) throws Exception {
        super(balance.getDBFactory());
        iBalance = balance;
        // The id is taken from the balance now, so getBalance needs no lookup.
        balanceID = readID(iBalance);
    }

    /**
     * Get the key generator for this object
     */
    public DBKeyGenerator getKeyGenerator() {
        if (keyGenerator == null) {
            keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
        }
        return keyGenerator.forFactory(getDBFactory());
    }

    /**
     * Gets the objecttype
     *
     * @return The ObjectType value
     */
    public int getObjectType() {
        // Fixed type number, also written to JSON as dbobjecttype.
        return 72;
    }

    /**
     * Get the Balance model object on which this BalanceObject is based
     *
     * @return
     */
    public Balance getBalance() {
        // Loaded lazily by id. On failure the stack trace is printed, null is returned and the
        // lookup is retried on the next call.
        if (iBalance == null) {
            try {
                iBalance = Balance.get(getDBFactory(), balanceID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iBalance;
    }

    /**
     * getStructureDataSource
     *
     * @return
     */
    public StructureDataSource getStructureDataSource() {
        if (iStructureDataSource == null) {
            try {
                iStructureDataSource = StructureDataSource.get(getDBFactory(), structureDataSourceID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iStructureDataSource;
    }

    /**
     * setStructureDataSource
     */
    public void setStructureDataSource(StructureDataSource structureDataSource) {
        // The reference and the id are set together so that both stay consistent.
        iStructureDataSource = set(iStructureDataSource, structureDataSource);
        structureDataSourceID = readID(structureDataSource);
    }

    /**
     * getMeasurePos
     *
     * @return
     */
    public MeasurePos getMeasurePos() {
        if (iMeasurePos == null) {
            try {
                iMeasurePos = MeasurePos.get(getDBFactory(), measurePosID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iMeasurePos;
    }

    /**
     * setMeasurePos
     */
    public void setMeasurePos(MeasurePos measurePos) {
        iMeasurePos = set(iMeasurePos, measurePos);
        measurePosID = readID(measurePos);
    }

    /**
     * Gets the Medium
     *
     * @return The Medium value
     */
    public Medium getMedium() {
        // The measure pos takes precedence over the data source. If neither resolves,
        // getStructureDataSource returns null and this throws a NullPointerException.
        if (getMeasurePos() != null) {
            return getMeasurePos().getMedium();
        } else {
            return getStructureDataSource().getMedium();
        }
    }

    /**
     * Gets the Value
     *
     * @return The Value value
     */
    public double getValue() {
        return this.value;
    }

    /**
     * Sets the Value
     *
     * @param value the value
     */
    public void setValue(double value) {
        this.value = this.set(this.value, value);
    }

    /**
     * Gets the Corrected Value
     *
     * @return Corrected Value
     */
    public double getCorrectedValue() {
        return correctedValue;
    }

    /**
     * Sets the Corrected Value
     *
     * @param correctedValue the corrected value
     */
    public void setCorrectedValue(double correctedValue) {
        this.correctedValue = this.set(this.correctedValue, correctedValue);
    }

    /**
     * Gets the Calculated Value
     *
     * @return Calculated Value
     */
    public double getCalcValue() {
        return calcValue;
    }

    /**
     * Sets the Calculated Value
     *
     * @param calcValue the calculated value
     */
    public void setCalcValue(double calcValue) {
        this.calcValue = this.set(this.calcValue, calcValue);
    }

    /**
     * Gets the FromTime
     *
     * @return The FromTime value as long
     */
    public long getFromTime() {
        return fromTime;
    }

    /**
     * set FromTime of the time sector
     *
     * @param from start of the time sector
     */
    public void setFromTime(long from) {
        this.fromTime = this.set(this.fromTime, from);
    }

    /**
     * Gets the TillTime
     *
     * @return The TillTime value as long
     */
    public long getTillTime() {
        return tillTime;
    }

    /**
     * set TillTime of the time sector
     *
     * @param till end of the time sector
     */
    public void setTillTime(long till) {
        this.tillTime = this.set(this.tillTime, till);
    }

    /**
     * Gets the Type
     *
     * @return The Type value
     */
    public int getType() {
        return type;
    }

    /**
     * set the type
     *
     * @param type the balance type
     */
    public void setType(int type) {
        this.type = this.set(this.type, type);
    }

    public String getMainTable() {
        return mainTable;
    }

    /**
     * Prototype used to build the objects read from a result set. It passes on the parent balance
     * when one is already loaded. SQL and DB exceptions are printed and null is returned.
     */
    public DBObject getNew() throws Exception {
        BalanceObject balanceObject = null;
        try {
            if (iBalance != null) {
                balanceObject = new BalanceObject(iBalance);
            } else {
                balanceObject = new BalanceObject(getDBFactory());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBException e) {
            e.printStackTrace();
        }
        return balanceObject;
    }

    /**
     * Initialize this object with the values of the database Resultset
     *
     * @param rs Object values
     */
    public void init(ResultSet rs) throws Exception {
        super.init(rs);
        // The column names must match the table and the insert and update statements.
        balanceID = rs.getLong("BalanceID");
        structureDataSourceID = rs.getLong("StructureDataSourceID");
        measurePosID = rs.getLong("MeasurePosID");
        fromTime = getDBTool().getDATE(rs, "FromTime");
        tillTime = getDBTool().getDATE(rs, "TillTime");
        value = rs.getDouble("Value");
        correctedValue = rs.getDouble("CorrectedValue");
        calcValue = rs.getDouble("CalcValue");
        type = rs.getInt("Type");
    }

    /**
     * 13 placeholders. Their order must match getInsertPara.
     */
    static String insertStmnt
            = "INSERT INTO " + BalanceObject.mainTable + " (" + BalanceObject.mainTable + "ID,Name,Description,TimeStamp"
            + ",BalanceID,"
            + "FromTime,TillTime,Value,CorrectedValue,CalcValue,StructureDataSourceID,MeasurePosID,Type)"
            + " VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?)";

    /**
     * Insert this object into the database
     *
     * @return DB id
     */
    public long insert() throws Exception {
        String stmnt = insertStmnt;
        Object[] param = getInsertPara();
        return executeInsert(stmnt, param);
    }

    /**
     * Get the SQL insert statement to insert this object
     *
     * @return DB insert statement
     */
    public String getInsertStmnt() throws DBException, RemoteException {
        return insertStmnt;
    }

    /**
     * Get the values for the insert statement ind the same order as the in the
     * statement defines
     *
     * @return DB insert values
     */
    public Object[] getInsertPara() throws DBException, RemoteException {
        Object[] param = new Object[13];
        param[0] = id;
        param[1] = name;
        param[2] = description;
        // An insert always stamps the current date. update writes the stored timeStamp instead.
        param[3] = getCurrentDate();
        // Each id comes from the loaded object if there is one, otherwise from the stored id.
        param[4] = readID(iBalance, balanceID);
        param[5] = new Date(fromTime);
        param[6] = new Date(tillTime);
        param[7] = new Double(value);
        param[8] = new Double(correctedValue);
        param[9] = new Double(calcValue);
        param[10] = readID(iStructureDataSource, structureDataSourceID);
        param[11] = readID(iMeasurePos, measurePosID);
        param[12] = type;

        return param;
    }

    /**
     * The 12 SET values come first and the id for WHERE is last, as in update.
     */
    static String updateStmnt
            = "UPDATE " + BalanceObject.mainTable + " SET "
            + "NAME=?,DESCRIPTION=?,TimeStamp=? "
            + ",BalanceID=?, "
            + "FromTime=?,TillTime=?,Value=?,CorrectedValue=?,CalcValue=?,StructureDataSourceID=?,MeasurePosID=?,Type=?"
            + " WHERE " + BalanceObject.mainTable + "ID=?";

    /**
     * Update this with the current values
     *
     * @return number of updated rows
     */
    public int update() throws Exception {
        Object[] param = new Object[13];
        int rows = 0;
        String stmnt = updateStmnt;

        param[0] = name;
        param[1] = description;
        param[2] = new Date(timeStamp);
        param[3] = readID(iBalance, balanceID);
        param[4] = new Date(fromTime);
        param[5] = new Date(tillTime);
        param[6] = new Double(value);
        param[7] = new Double(correctedValue);
        param[8] = new Double(calcValue);
        param[9] = readID(iStructureDataSource, structureDataSourceID);
        param[10] = readID(iMeasurePos, measurePosID);
        param[11] = type;

        // Binds the WHERE clause and must stay the last parameter.
        param[12] = id;
        rows = executeUpdate(stmnt, param);

        return rows;
    }

    /**
     * Get all balance objects of a balance, ordered by their from time
     *
     * @param balance the balance
     * @return list of balance objects
     */
    public static DBObjectList<BalanceObject> getAll(Balance balance) throws Exception {
        DBFactory factory = balance.getDBFactory();
        // Ordered by fromTime. The prototype carries the balance, so the loaded objects reference
        // it without a lookup.
        String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
                + " where BalanceID=?" + " order by fromTime";
        Object[] param = new Object[1];
        param[0] = balance.getID();
        DBObjectList<BalanceObject> list = factory.getSelect(BalanceObject.class, new BalanceObject(balance), stmnt, param);
        return list;
    }

    /**
     * Read a balance object by its id
     *
     * @param factory Database factory
     * @param pId id of the balance object
     * @return the balance object
     */
    public static BalanceObject get(DBFactory factory, long pId) throws Exception {
        String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
                + " WHERE BalanceObjectID=?";
        Object[] param = new Object[1];
        param[0] = new Long(pId);
        BalanceObject balanceObject = (BalanceObject) factory.getSelectObject(new BalanceObject(factory), stmntGet, param);
        return balanceObject;
    }

    /**
     * Access the sublist of objects, that includes all subobjects
     *
     * @return subobject
     */
    public DBObjectList<DBObject> subList() {
        // Balance objects have no sub-objects, so this always returns a new empty list.
        subList = new DBObjectList<DBObject>();
        return subList;
    }

    /**
     * Copy Object
     */
    public BalanceObject copy(DBFactory targetFactory) throws Exception {
        // Copies every non-static field whose value is a String, boxed number, Boolean, BigDecimal
        // or byte array. Field.get boxes primitives, so the ids, times, values and type are
        // copied. The loaded references such as iBalance are not, so the copy keeps only the ids.
        BalanceObject ret = new BalanceObject(targetFactory);
        super.copy(ret, targetFactory);

        Field[] f = BalanceObject.class.getDeclaredFields();
        Object fieldValue = null;
        for (int i = 0; i < f.length; i++) {
            if (!Modifier.isStatic(f[i].getModifiers())) {
                fieldValue = f[i].get(this);
                if (fieldValue instanceof String || fieldValue instanceof Integer
                        || fieldValue instanceof Long || fieldValue instanceof Boolean
                        || fieldValue instanceof BigDecimal
                        || fieldValue instanceof Double || fieldValue instanceof Float
                        || fieldValue instanceof byte[]) {
                    f[i].set(ret, fieldValue);
                }
            }
        }

        // The copy is marked for insertion and as dirty, so storing it writes a new row.
        ret.setStoreActionInsertForCopy();
        ret.setDirty();
        return ret;
    }

    /**
     * The keys match those written by getJSON. Any failure is printed and leaves the object partly
     * filled.
     */
    public void init(JSONObject j) {
        try {
            setStoreActionNotChecked(j.getIntNull("storeaction"));
            id = j.getLong("id");
            name = j.getString("name");
            description = j.getString("description");
            timeStamp = j.getDate("timestamp").getTime();

            balanceID = j.getLongNull("balanceid");
            structureDataSourceID = j.getLongNull("structuredatasourceid");
            measurePosID = j.getLongNull("measureposid");
            fromTime = j.getDate("fromtime").getTime();
            tillTime = j.getDate("tilltime").getTime();

            value = j.getDoubleNull("value");
            correctedValue = j.getDoubleNull("correctedvalue");
            calcValue = j.getDoubleNull("calcvalue");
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

            // Ids are written, never the nested objects.
            j.put("balanceid", readID(iBalance, balanceID));

            j.put("structuredatasourceid", readID(iStructureDataSource, structureDataSourceID));
            j.put("measureposid", readID(iMeasurePos, measurePosID));
            j.put("fromtime", new Date(getFromTime()));
            j.put("tilltime", new Date(getTillTime()));
            j.put("value", getValue());
            j.put("correctedvalue", getCorrectedValue());
            j.put("calcvalue", getCalcValue());
            j.put("type", getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return j;
    }
}
