/*
 * Persists one licence record as a database row whose data column holds a Java-serialized
 * LicenceObject. Bytes enter through the setLicenceData overloads (serializing an object, copying
 * an array or reading a file), or through init(ResultSet) and init(JSONObject) when loading. They
 * leave through update(), getJSON() and getLicenceObject(), which deserializes them back. Each
 * setter marks the object dirty so DBObject's store logic writes it. The static lookups build SQL
 * from mainTable and the factory's schema, and get() always targets the row with ID 1, which
 * LicenceCheck uses as the installation's licence.
 */
package frontoffice.Database.Licence;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.TestFactory;
import frontoffice.Database.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class DBLicence extends DBObject {

    /**
     * A fixed serialization version keeps serialized DBLicence instances readable after compatible
     * field changes.
     */
    static final long serialVersionUID = 8014238123802433112L;

    public static String mainTable = "dblicence";

    /**
     * Shared by every DBLicence; it is created on the first getKeyGenerator() call with that
     * caller's factory and main table, then reused for all later calls, including calls from other
     * factories.
     */
    protected static DBKeyGenerator keyGenerator = null;

    /**
     * Raw serialized bytes as stored in the data column; null until set or loaded.
     */
    protected byte[] licenceData = null;

    transient InputStream licenceIn = null;
    transient OutputStream licenceOut = null;

    public DBLicence(DBFactory f) throws Exception {
        super(f);
    }

    @Override
    public DBKeyGenerator getKeyGenerator() {
        if (keyGenerator == null) keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
        return keyGenerator;
    }

    /**
     * Fixed type code for licences, which getJSON() writes under the dbobjecttype key.
     */
    @Override
    public int getObjectType() {
        return 86;
    }

    @Override
    public String getMainTable() {
        return mainTable;
    }

    @Override
    public DBObject getNew() throws Exception {
        DBLicence licence = null;
        try {
            licence = new DBLicence(this.getDBFactory());
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBException e) {
            e.printStackTrace();
        }
        return licence;
    }

    /**
     * Serializes the object with standard Java serialization so getLicenceObject() can read it
     * back. On any failure the trace is printed, licenceData is left unchanged and the object is
     * not marked dirty.
     */
    public void setLicenceData(LicenceObject licenceObject) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(licenceObject);
            byte[] data = bos.toByteArray();
            this.licenceData = new byte[data.length];
            System.arraycopy(data, 0, licenceData, 0, data.length);
            setDirty();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
                bos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stores a copy, so later changes to the caller's array do not affect the record. A null array
     * throws NullPointerException.
     */
    public void setLicenceData(byte[] data) {
        this.licenceData = new byte[data.length];
        System.arraycopy(data, 0, licenceData, 0, data.length);
        setDirty();
    }

    /**
     * Reads the file in 8 KiB chunks and grows licenceData to exactly pos + read bytes whenever
     * the next chunk would not fit. An IOException is printed and the bytes read so far are kept;
     * setDirty() runs in either case.
     */
    public void setLicenceData(File dataFile) {
        FileInputStream io = null;
        byte[] bx = null;
        byte[] buff = new byte[1024 * 8];
        int pos = 0;
        int read = 0;
        try {
            io = new FileInputStream(dataFile);
            while ((read = io.read(buff)) > 0) {
                if (licenceData == null) {
                    licenceData = new byte[read];
                } else if (licenceData.length < pos + read) {
                    bx = new byte[pos + read];
                    System.arraycopy(licenceData, 0, bx, 0, licenceData.length);
                    licenceData = bx;
                }
                System.arraycopy(buff, 0, licenceData, pos, read);
                pos += read;
            }
            io.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        setDirty();

    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public byte[] getLicenceData() {
        return licenceData;
    }

    /**
     * Transient streams reused by getLicenceObject(); that method is synchronized because these
     * fields are shared across calls.
     */
    transient ByteArrayInputStream bis = null;
    transient ObjectInputStream in = null;

    /**
     * Deserializes licenceData back into a LicenceObject. It returns null when there is no data,
     * when the bytes do not deserialize, or when the result is not a LicenceObject, because the
     * ClassCastException is caught like any other exception.
     */
    public synchronized LicenceObject getLicenceObject() {
        LicenceObject licenceObject = null;
        if (licenceData != null && licenceData.length > 0) {
            bis = new ByteArrayInputStream(licenceData);

            try {
                in = new ObjectInputStream(bis);
                Object o = in.readObject();
                licenceObject = (LicenceObject) o;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    bis.close();
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return licenceObject;
    }

    @Override
    public void init(ResultSet rs) throws Exception {
        super.init(rs);
        Debug.println("Init");
        int pos = 0;
        int read = 0;
        byte[] bx = null;
        licenceIn = rs.getBinaryStream("data");
        if (licenceIn != null) {
            byte[] buff = new byte[1024 * 8];
            try {
                while ((read = licenceIn.read(buff)) > 0) {
                    if (licenceData == null) {
                        licenceData = new byte[read];
                    } else if (licenceData.length < pos + read) {
                        bx = new byte[pos + read];
                        System.arraycopy(licenceData, 0, bx, 0, licenceData.length);
                        licenceData = bx;
                    }
                    System.arraycopy(buff, 0, licenceData, pos, read);
                    pos += read;
                }
                licenceIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    static String insertStmnt = "INSERT INTO " + mainTable + " (" + mainTable + "ID,Name,Description,TimeStamp" + ",data)" + " VALUES (?,?,?,?,?)";

    @Override
    public long insert() throws Exception {
        Thread.dumpStack();
        return 0;
    }

    static String updateStmnt = "UPDATE " + mainTable + " SET " + "NAME=?,DESCRIPTION=?,TimeStamp=? " + ",data=? " + "WHERE " + mainTable + "ID=?";

    @Override
    public int update() throws Exception {
        // Parameters follow the placeholder order of updateStmnt: name, description, the stored
        // milliseconds wrapped in a java.util.Date, the serialized bytes, and last the ID for the
        // WHERE clause.
        Object param[] = new Object[5];

        param[0] = name;
        param[1] = description;
        param[2] = new Date(timeStamp);
        param[3] = licenceData;
        param[4] = id;

        int ret = executeUpdate(updateStmnt, param);
        return ret;

    }

    /**
     * Selects every licence row in the factory's schema, ordered by name.
     */
    public static DBObjectList<DBLicence> getAll(DBFactory factory) throws Exception {

        String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " order by name";

        Object param[] = new Object[0];

        DBObjectList<DBLicence> ret = factory.getSelect(DBLicence.class, new DBLicence(factory), stmnt, param);

        return ret;

    }

    /**
     * Matches with SQL LIKE, so % and _ in name act as wildcards; the result is whatever single
     * object getSelectObject yields for this query.
     */
    public static DBLicence find(DBFactory factory, String name) throws Exception {

        DBLicence ret = null;

        String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE name like ?";
        Object param[] = new Object[1];
        param[0] = name;
        ret = (DBLicence) factory.getSelectObject(new DBLicence(factory), stmntGet, param);

        return ret;

    }

    /**
     * Always fetches the row whose DBLicenceID is 1; LicenceCheck reads and replaces the active
     * licence through this lookup.
     */
    public static DBLicence get(DBFactory factory) throws Exception {

        DBLicence ret = null;

        String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE DBLicenceID=?";
        Object param[] = new Object[1];
        param[0] = new Long(1);

        ret = (DBLicence) factory.getSelectObject(new DBLicence(factory), stmntGet, param);

        return ret;

    }

    /**
     * Licences have no child objects, so each call replaces subList with a new empty list.
     */
    @Override
    public DBObjectList<DBObject> subList() {
        subList = new DBObjectList<DBObject>();
        return subList;
    }


    /**
     * Copies into a new licence bound to targetFactory: base fields go through DBObject.copy, then
     * reflection copies every non-static DBLicence field that holds a String, a boxed number, a
     * Boolean, a BigDecimal or a byte[]. Of this class's own fields only licenceData qualifies,
     * and the copy shares the same array reference; the transient streams match none of those
     * types. The copy is flagged for insertion and marked dirty, so storing it writes a new row.
     */
    public DBLicence copy(DBFactory targetFactory) throws Exception {
        DBLicence ret = new DBLicence(targetFactory);
        super.copy(ret, targetFactory);
        Field[] f = DBLicence.class.getDeclaredFields();
        Object object = null;
        for (int i = 0; i < f.length; i++) {
            if (!(Modifier.isStatic(f[i].getModifiers()))) {
                object = f[i].get(this);
                if (object instanceof String || object instanceof Integer || object instanceof Long || object instanceof Boolean || object instanceof BigDecimal || object instanceof Double
                    || object instanceof Float || object instanceof byte[]) {
                    f[i].set(ret, object);
                }
            }
        }
        ret.setStoreActionInsertForCopy();
        ret.setDirty();
        return ret;
    }

    /**
     * Manual test entry point: loads licence row 1 through TestFactory, prints any exception and
     * exits the JVM.
     */
    public static void main(String args[]) {
        try {

            DBFactory f = TestFactory.getFactory();
            DBLicence.get(f);

        } catch (Exception e) {
            e.printStackTrace();
        }

        System.exit(0);
    }

    @Override
    public void init(JSONObject j) {
        try {
            setStoreActionNotChecked(j.getIntNull("storeaction"));
            id = j.getLong("id");
            name = j.getString("name");
            description = j.getString("description");
            timeStamp = j.getDate("timestamp").getTime();
            licenceData = j.getBinary("licencedata");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject getJSON() {
        JSONObject j = new JSONObject();
        try {
            j.put("dbobjecttype", getObjectType());
            j.put("storeaction", getStoreAction());
            j.put("id", getID());
            j.putNull("name", getName());
            j.putNull("description", getDescription());
            j.put("timestamp", new Date(getTimeStamp()));
            j.putNull("licencedata", getLicenceData());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return j;
    }

}
