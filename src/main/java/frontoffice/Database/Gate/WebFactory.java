/*
 * Implements the DBFactory database interface over HTTP instead of JDBC: each operation is
 * forwarded as a POST to a named servlet under /servlet/ on the configured host. A remote call
 * builds a JSONObject request and passes it through send, which URL-encodes it, posts it and
 * returns the URL-decoded reply text. The caller then parses that text as JSON and, in most
 * methods, acts only when its "error" field is 0. Statement parameters travel as numbered keys
 * whose values getPara tags with their Java type, while data packages, datasets, lists and time
 * values cross the wire as Java-serialized byte arrays inside the JSON. Most methods catch
 * Exception, print the stack trace and return 0, null or an empty list, and overrides with no web
 * counterpart only dump the current stack.
 */
package frontoffice.Database.Gate;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelDataSet;
import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBTool;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.json.JSONArray;
import frontoffice.Database.json.JSONObject;
import frontoffice.Database.json.JSONTokener;
import frontoffice.Util.TimeValue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;

import org.apache.xmlbeans.impl.util.Base64;

/**
 * Declares no fields of its own; the host, user and password used by send and checkWebConnection
 * come from DBFactory, so two instances differ only in that inherited state.
 */
public class WebFactory extends DBFactory implements Serializable {

    /**
     * Hands the three values to the DBFactory constructor; nothing in this class contacts the
     * server here, so a wrong host or password first shows up in checkWebConnection or in the
     * first remote call.
     */
    public WebFactory(String pHost, String pLogin, String pPassword) throws Exception {
        super(pHost, pLogin, pPassword);
    }

    // Encodes a parameter as "type;value" for the servlet side
    public String getPara(Object o){
        String ret = "";
        // The checks run in order and return at the first match; a null argument matches none of
        // them and falls through to "object;null", because string concatenation renders null as
        // the word null.
        if( o instanceof Integer )    return ("integer;" + o);
        if( o instanceof Long      )  return ("long;" + o);
        if( o instanceof String    )  return ("string;" + o);
        if( o instanceof Double    )  return ("double;" + o);
        if( o instanceof Boolean   )  return ("boolean;" + o);
        // Dates are sent as epoch milliseconds, e.g. new Date(0) becomes "date;0", so the time
        // zone plays no part in the encoding.
        if( o instanceof Date      )  return "date;" + (((Date)o).getTime());
        // Byte arrays are Base64-encoded so binary data fits into a text value; Base64 output is
        // plain ASCII, so building the String with the default charset leaves it unchanged.
        if( o instanceof byte[]    )  return "bytes;" + new String(Base64.encode( (byte[])o));
        // Any type not matched above, such as Float or Short, is sent as its toString text under
        // the generic "object" tag.
        return "object;" + o;
    }

    // Posts the URL-encoded data to the named servlet and returns the decoded answer
    private String send(String servletName, String pData)throws Exception {
        String url = null;
        if( host.indexOf("http") < 0 ){
            url = "https://" +host + "/servlet/" + servletName;
        } else url = host + "/servlet/" + servletName;

        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        con.setRequestMethod("POST");
        con.setRequestProperty("User-Agent", "USER_AGENT");
        con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
        String urlParameters = pData;
        // setDoOutput has to be set before getOutputStream, because HttpURLConnection refuses to
        // open a request body on a connection that is not marked for output.
        con.setDoOutput(true);
        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        // The whole JSON text is URL-encoded and written as the raw body, not as a name=value form
        // field; writeBytes keeps only the low byte of each char, which loses nothing because
        // URLEncoder output is ASCII.
        wr.writeBytes(URLEncoder.encode(urlParameters, "UTF-8"));
        wr.flush();
        wr.close();
        // Reading the status code completes the request; the code itself is discarded, and for an
        // HTTP error status the following getInputStream throws IOException, which send passes up
        // to the calling method.
        con.getResponseCode();
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();
        while ((inputLine = in.readLine()) != null)         response.append(inputLine);
        in.close();
        // The reply is URL-decoded as UTF-8, matching how the request body was encoded, and this
        // decoded text is what every caller feeds to JSONTokener.
        return URLDecoder.decode(response.toString(), "UTF-8");
    }

    /**
     * Posts the inherited user and password to WebLogin and returns true only when the reply
     * parses and its "error" field is 0; network or parse failures are printed and yield false.
     */
    public boolean checkWebConnection(){
        boolean ret = false;
        try {
            JSONObject j = new JSONObject();
            j.put("login", user);
            j.put("password", password);
            String result = send("WebLogin", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            if (answer.getInt("error") == 0) ret = true;
        }catch(Exception e){e.printStackTrace();}
        return ret;
    }

    /**
     * Thread.dumpStack prints the current call stack to standard error; this override and every
     * other one here that calls it do nothing beyond that and return false, null or 0.
     */
    @Override
    public boolean getAutoCommit() throws Exception { Thread.dumpStack(); return false;}

    @Override
    public void closeAllConnections()throws Exception { Thread.dumpStack(); return; }

    /**
     * No JDBC connection stands behind this factory, so a caller that dereferences this result
     * gets a NullPointerException.
     */
    @Override
    public Connection getConnection() throws Exception { Thread.dumpStack(); return null; }

    /**
     * Answers true without contacting the server; checkWebConnection is the method that actually
     * tests reachability and credentials.
     */
    @Override
    public boolean isValid()throws Exception { return true; }

    @Override
    public int getDBType() throws Exception { return 4; }

    @Override
    public void setConnectOk(boolean connectOk)throws Exception { Thread.dumpStack(); }

    @Override
    public void checkMSSQLID()throws Exception{ Thread.dumpStack(); }

    @Override
    public void initTableID( ) throws Exception { Thread.dumpStack(); }

    @Override
    public ArrayList<String> tableNames() throws Exception { Thread.dumpStack(); return null;}

    @Override
    public long getRowCount(String tableName) throws Exception{ Thread.dumpStack(); return 0;}

    @SuppressWarnings("SameReturnValue")
    @Override
    public long getDBVersionFirst() throws Exception{Thread.dumpStack(); return 0; }

    @Override
    public long getDBVersion() throws Exception { Thread.dumpStack(); return 0; }

    @Override
    public void setDBVersion(long dbVersion) throws Exception { Thread.dumpStack();  }

    /**
     * All objects go out in one request: each getJSON result is appended to an array stored under
     * "array" and posted to WebSynStore. There is no try/catch here, so exceptions from building
     * or sending reach the caller, and the reply text is not inspected.
     */
    @Override
    public void synStore(ArrayList<DBObject> list) throws Exception {
        JSONObject o = new JSONObject();
        JSONArray a = new JSONArray();
        for (DBObject ob : list) {a.put(ob.getJSON());}
        o.put("array", a);
        send("WebSynStore", o.toString());
    }

    /**
     * Sends the object's JSON under "dbobject" to WebStoreDelete; as in synStore, failures
     * propagate to the caller and the reply is not read.
     */
    @Override
    public void synStoreDelete(DBObject dbObject) throws Exception{
        JSONObject o = new JSONObject();
        o.put("dbobject", dbObject.getJSON());
        send("WebStoreDelete", o.toString());
    }

    @Override
    public void doStatement(String pStmnt)throws Exception { }

    @Override
    public DBTool getDBTool()throws Exception{  Thread.dumpStack(); return null; }

    /**
     * Sends the object type as a string, the statement and the positional parameters to WebInsert.
     * When error is 0 it reads "count" and passes the reply's "dbobject" to
     * DBObject.createFromJSON together with the given object. The returned long is that count, and
     * any exception, including one from a null paramArray in the loop, leaves it at 0.
     */
    @Override
    public long executeInsert(DBObject dbObject, String pStmnt, Object[] paramArray) throws Exception {
        int count = 0;
        try {
            JSONObject j = new JSONObject();
            j.put("dbobjecttype", dbObject.getObjectType() + "");
            j.put("stmnt", pStmnt);
            int i = 0;
            // Parameters get the keys "0", "1" and so on in array order, so the servlet can bind
            // them by position; e.g. {42, "abc"} becomes "0":"integer;42" and "1":"string;abc".
            for( Object o: paramArray)  j.put(i++ + "", getPara(o) );
            String result = send("WebInsert", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            if( answer.getInt("error") == 0 ){
                count = answer.getInt("count");
                JSONObject a = answer.getJSONObject("dbobject");
                dbObject = DBObject.createFromJSON(dbObject, a);
            }
        }catch(Exception e){e.printStackTrace();}
        return count;
    }

    /**
     * Returns the server's "count" when error is 0; a non-zero error or any exception gives 0, so
     * a result of 0 does not tell "no rows changed" apart from a failed call.
     */
    @Override
    public int executeUpdate(String pStmnt, Object[] paramArray) throws Exception {
        int count = 0;
        try {
            JSONObject j = new JSONObject();
            j.put("stmnt", pStmnt);
            int i = 0;
            for( Object o: paramArray)  j.put(i++ + "", getPara(o) );
            String result = send("WebUpdate", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            if( answer.getInt("error") == 0 ) count = answer.getInt("count" );
        }catch(Exception e){e.printStackTrace();}
        return count;
    }

    /**
     * Same flow as executeUpdate, but the object type is added and the request goes to
     * WebUpdateBlob; byte[] parameters reach the servlet Base64-encoded through getPara.
     */
    @Override
    public int executeUpdateBlob(DBObject dbObject, String pStmnt, Object[] paramArray) throws Exception {
        int count = 0;
        try {
            JSONObject j = new JSONObject();
            j.put("dbobjecttype", dbObject.getObjectType() + "");
            j.put("stmnt", pStmnt);
            int i = 0;
            for( Object o: paramArray)  j.put(i++ + "", getPara(o) );
            String result = send("WebUpdateBlob", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            if( answer.getInt("error") == 0 ) count = answer.getInt("count" );
        }catch(Exception e){e.printStackTrace();}
        return count;
    }

    /**
     * Posts to WebSelect and turns each element of the reply's "array" into a T through
     * DBObject.createFromJSON, with dbObject as the first argument. If an exception occurs partway
     * through the loop, the returned list keeps the rows already added before it.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends DBObject> DBObjectList<T> getSelect(Class<T> obj, DBObject dbObject, String pStmnt, Object[] paramArray) throws Exception {
        DBObjectList<T> list = new DBObjectList<>();
        try {
            JSONObject j = new JSONObject();
            j.put("dbobjecttype", dbObject.getObjectType() + "");
            j.put("stmnt", pStmnt);
            int i = 0;
            for( Object o: paramArray)  j.put(i++ + "", getPara(o) );

            String result = send("WebSelect", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            JSONArray a = answer.getJSONArray("array");

            for (int index = 0; index < a.length(); index++) {
                j = a.getJSONObject(index);
                // The cast to T is unchecked and erased at runtime, so an element of the wrong
                // subtype does not fail here but raises ClassCastException later, where the caller
                // reads it as T.
                list.add((T) DBObject.createFromJSON(dbObject, j) );
            }
        }catch(Exception e){e.printStackTrace();}
        return list;
    }

    /**
     * Builds the same request as the four-argument getSelect plus a numeric "maxcount" field, so
     * the limit is applied by the servlet and not by trimming the list on this side.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends DBObject> DBObjectList<T> getSelect(Class<T> obj, DBObject dbObject, String pStmnt, Object[] paramArray, int maxCount) throws Exception {
        DBObjectList<T> list = new DBObjectList<>();
        try {
            JSONObject j = new JSONObject();
            j.put("dbobjecttype", dbObject.getObjectType() + "");
            j.put("stmnt", pStmnt);
            j.put("maxcount", maxCount);
            int i = 0;
            for( Object o: paramArray)  j.put(i++ + "", getPara(o) );

            String result = send("WebSelect", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            JSONArray a = answer.getJSONArray("array");

            for (int index = 0; index < a.length(); index++) {
                j = a.getJSONObject(index);
                list.add((T) DBObject.createFromJSON(dbObject, j) );
            }
        }catch(Exception e){e.printStackTrace();}
        return list;
    }

    /**
     * Builds exactly the same WebSelect request as the four-argument getSelect, so for the same
     * arguments both send identical bodies to the servlet.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends DBObject> DBObjectList<T> getSelectAll(Class<T> obj, DBObject dbObject, String pStmnt, Object[] paramArray) throws Exception {
        DBObjectList<T> list = new DBObjectList<>();
        try {
            JSONObject j = new JSONObject();
            j.put("dbobjecttype", dbObject.getObjectType() + "");
            j.put("stmnt", pStmnt);
            int i = 0;
            for( Object o: paramArray)  j.put(i++ + "", getPara(o) );

            String result = send("WebSelect", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            JSONArray a = answer.getJSONArray("array");

            for (int index = 0; index < a.length(); index++) {
                j = a.getJSONObject(index);
                list.add((T) DBObject.createFromJSON(dbObject, j) );
            }
        }catch(Exception e){e.printStackTrace();}
        return list;
    }

    /**
     * Reads the "time" field through getLongNull when error is 0; a non-zero error or any
     * exception returns 0.
     */
    @Override
    public long getSelectTime(String pStmnt, Object[] sParas) throws Exception {
        long ret = 0;
        try {
            JSONObject j = new JSONObject();
            j.put("stmnt", pStmnt);
            int i = 0;
            for( Object o: sParas)  j.put(i++ + "", getPara(o) );

            String result = send("WebSelectTime", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            if (answer.getInt("error") == 0) ret = answer.getLongNull("time");
        }catch(Exception e){e.printStackTrace();}
        return  ret;
    }

    /**
     * Same pattern as getSelectTime, but posts to WebSelectValue and reads "value" as a double
     * through getDoubleNull, again with 0 as the result of any failure.
     */
    @Override
    public double getSelectValue(String pStmnt, Object[] sParas) throws Exception {
        double ret = 0;
        try {
            JSONObject j = new JSONObject();
            j.put("stmnt", pStmnt);
            int i = 0;
            for( Object o: sParas)  j.put(i++ + "", getPara(o) );

            String result = send("WebSelectValue", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            if (answer.getInt("error") == 0) ret = answer.getDoubleNull("value");
        }catch(Exception e){e.printStackTrace();}
        return  ret;
    }

    /**
     * Sends only the table name to WebSelectID and returns the reply's "id"; 0 is also what a
     * failed request returns, so a caller cannot tell a real id of 0 from an error.
     */
    @Override
    public long getSelectID(String pTableName) throws Exception {

        long id = 0;
        try {
            JSONObject j = new JSONObject();
            j.put("table", pTableName);
            String result = send("WebSelectID", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            if( answer.getInt("error") == 0 ) id  = answer.getLong("id");
        }catch(Exception e){e.printStackTrace();}
        return id;
    }

    /**
     * Synchronized on this factory, so concurrent calls through the same instance are sent one at
     * a time; no other method here is synchronized, so they can run alongside it. The result is
     * null when error is non-zero or any exception occurs.
     */
    @Override
    public synchronized DBObject getSelectObject(DBObject object, String pStmnt, Object [] values) throws Exception {
        DBObject dbObject = null;
        try {
            JSONObject j = new JSONObject();

            j.put("dbobjecttype", object.getObjectType() + "");

            j.put("stmnt", pStmnt);

            int i = 0;
            for( Object o: values)  j.put(i++ + "", getPara(o) );

            String result = send("WebSelectObject", j.toString());

            JSONTokener t = new JSONTokener(result);

            JSONObject answer = new JSONObject(t);
            if( answer.getInt("error") == 0 ){
                JSONObject a = answer.getJSONObject("dbobject");
                dbObject = DBObject.createFromJSON( (object), a);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        return dbObject;
    }

    /**
     * Returns the fixed name "webschema" without asking the server.
     */
    @SuppressWarnings("SameReturnValue")
    @Override
    public String getSchema()throws Exception{ return "webschema"; }

    /**
     * Reads the "text" field through getStringNull when error is 0 and returns null on a non-zero
     * error or any exception.
     */
    @Override
    public String getSelectString(String pStmnt, Object[] sParas) throws Exception {
        String ret = null;
        try {
            JSONObject j = new JSONObject();
            j.put("stmnt", pStmnt);
            int i = 0;
            for( Object o: sParas)  j.put(i++ + "", getPara(o) );
            String result = send("WebSelectString", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            if (answer.getInt("error") == 0) ret = answer.getStringNull("text");
        }catch(Exception e){e.printStackTrace();}
        return  ret;
    }

    /**
     * Posts to WebTVSelect, the same servlet getTVSelect uses, but reads the serialized list from
     * "integervalues" instead of "timevalues".
     */
    @SuppressWarnings({"unchecked", "ResultOfMethodCallIgnored"})
    @Override
    public ArrayList<Integer> getIntegerSelect(String pStmnt, Object[] sParas) throws Exception {
        ArrayList<Integer> ret = null;
        try {
            JSONObject j = new JSONObject();
            j.put("stmnt", pStmnt);
            int i = 0;
            for( Object o: sParas)  j.put(i++ + "", getPara(o) );

            String result = send("WebTVSelect", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            if ( answer.getInt("error") == 0 ) {
                byte [] data = answer.getBinary("integervalues");
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                ObjectInput in = null;
                try {
                    in = new ObjectInputStream(bis) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            // Only the three classes a serialized ArrayList<Integer> refers to are
                            // resolved: ArrayList itself, Integer, and Number, whose descriptor is
                            // written as Integer's superclass. Any other class name in the stream
                            // fails with InvalidClassException, which reaches the outer catch and
                            // leaves the result null.
                            String name = desc.getName();
                            if (!name.equals("java.util.ArrayList") && !name.equals("java.lang.Integer") && !name.equals("java.lang.Number"))
                                throw new InvalidClassException(name, "unexpected class");
                            return super.resolveClass(desc);
                        }
                    };
                    ret = (ArrayList<Integer>) in.readObject();
                } finally {
                    // Close errors are ignored because the object has already been read, and
                    // closing a ByteArrayInputStream has no effect anyway.
                    try {
                        bis.close();
                    } catch (IOException ignore) {
                    }
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException ignore) {
                    }
                }
            }
        }catch(Exception e){e.printStackTrace();}
        return ret;
    }

    /**
     * Decodes "timevalues" with a plain ObjectInputStream, so TimeValue and everything it
     * references has to resolve on this side. The cast checks only ArrayList, not the element
     * type, and the result stays null on a non-zero error or any exception.
     */
    @SuppressWarnings({"unchecked", "ResultOfMethodCallIgnored"})
    @Override
    public ArrayList<TimeValue> getTVSelect(String pStmnt, Object[] sParas) throws Exception {
        ArrayList<TimeValue> ret = null;
        try {
            JSONObject j = new JSONObject();
            j.put("stmnt", pStmnt);
            int i = 0;
            for( Object o: sParas)  j.put(i++ + "", getPara(o) );

            String result = send("WebTVSelect", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            if ( answer.getInt("error") == 0 ) {
                byte [] data = answer.getBinary("timevalues");
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                ObjectInput in = null;
                try {
                    in = new ObjectInputStream(bis);
                    ret = (ArrayList<TimeValue>) in.readObject();
                } finally {
                    try {
                        bis.close();
                    } catch (IOException ex) {
                    }
                    try {
                        if (in != null) in.close();
                    } catch (IOException ignore) {}
                }
            }
        }catch(Exception e){e.printStackTrace();}
        return ret;
    }
    /**
     * Serializes the whole DataPackage with Java serialization and puts the bytes under
     * "datapackage" before posting to WebStoreDataPackage. The reply's error value is read but not
     * acted on, and every Exception is printed and swallowed, so the caller gets no sign of
     * whether the store worked.
     */
    @Override
    public void storeDataPackage(DataPackage dataPackage) throws Exception {

        try {
            JSONObject j = new JSONObject();
            ByteArrayOutputStream  bos = new ByteArrayOutputStream();
            ObjectOutput out = null;
            try {
                out = new ObjectOutputStream(bos);
                // writeObject needs DataPackage and everything it references to be Serializable; a
                // NotSerializableException jumps past send, so nothing is posted.
                out.writeObject(dataPackage);
                byte[] bytes = bos.toByteArray();
                j.put("datapackage", bytes);
            } finally {
                try {
                    if (out != null) {
                        out.close();}
                } catch ( Exception ignore) {}
                try {
                    bos.close();
                } catch ( Exception ignore ) {}
            }
            String result = send("WebStoreDataPackage", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            answer.getInt("error");
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Identical to storeDataPackage except that it posts to WebStoreDataPackageAdd, so any
     * difference in effect comes from the servlet.
     */
    @Override
    public void storeDataPackageAdd(DataPackage dataPackage) throws Exception {
        try {
            JSONObject j = new JSONObject();
            ByteArrayOutputStream  bos = new ByteArrayOutputStream();
            ObjectOutput out = null;
            try {
                out = new ObjectOutputStream(bos);
                out.writeObject(dataPackage);
                byte[] bytes = bos.toByteArray();
                j.put("datapackage", bytes);
            } finally {
                try {
                    if (out != null) {
                        out.close();}
                } catch ( Exception ignore) {}
                try {
                    bos.close();
                } catch ( Exception ignore ) {}
            }
            String result = send("WebStoreDataPackageAdd", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            answer.getInt("error");
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Sends named fields (device id, channel number, from, till) rather than a statement with
     * positional parameters. The reply carries a serialized ArrayList<ChannelDataSet> under
     * "channeldatasets", and the result stays null on a non-zero error or any exception.
     */
    @SuppressWarnings({"resource", "unchecked"})
    @Override
    public ArrayList <ChannelDataSet> channelDataSets(long deviceId, int channelNr, long from, long till) throws Exception {
        ArrayList<ChannelDataSet> ret = null;
        try {
            JSONObject j = new JSONObject();
            j.put("deviceid", deviceId);
            j.put("channelnr", channelNr);
            j.put("from", from);
            j.put("till", till);

            String result = send("WebChannelDataSets", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);

            if ( answer.getInt("error") == 0 ) {
                byte [] data = answer.getBinary("channeldatasets");
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                ObjectInput in = null;
                try {
                    in = new ObjectInputStream(bis);
                    ret = (ArrayList<ChannelDataSet>) in.readObject();
                } finally {
                    try { bis.close();} catch (IOException ignore) { }
                    try { if (in != null) in.close();} catch (IOException ignore) {}
                }
            }
        }catch(Exception e){e.printStackTrace();}
        return ret;
    }

    /**
     * Sends the statement and its parameters to WebGetTimeValue and deserializes a single
     * TimeValue from "timevalue"; the result is null on a non-zero error, a deserialization
     * failure or a failed cast.
     */
    @Override
    public TimeValue getTimeValue(DBObject source, String pStmnt, Object[] sParas) throws Exception {
        TimeValue ret = null;
        try {
            JSONObject j = new JSONObject();
            j.put("stmnt", pStmnt);
            int i = 0;
            for( Object o: sParas)  j.put(i++ + "", getPara(o) );

            String result = send("WebGetTimeValue", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            if ( answer.getInt("error") == 0 ) {
                byte [] data = answer.getBinary("timevalue");
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                ObjectInput in = null;
                try {
                    in = new ObjectInputStream(bis);
                    ret = (TimeValue) in.readObject();

                } finally {
                    try { bis.close(); } catch (IOException ignore) {}
                    try { if (in != null) in.close();} catch (IOException ignore) {}
                }
            }
        }catch(Exception e){e.printStackTrace();}
        return ret;
    }

    /**
     * Takes only the id from the Device and sends it with period and range; the serialized
     * DataPackage comes back under the key "timevalue", the same key getTimeValue reads.
     */
    @Override
    public DataPackage getDataPackage(Device device, int period, long from, long till) throws Exception {
        DataPackage ret = null;
        try {
            JSONObject j = new JSONObject();
            j.put("deviceid", device.getid() );
            j.put("period", period);
            j.put("from", from);
            j.put("till", till);

            String result = send("WebGetDataPackage", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            if ( answer.getInt("error") == 0 ) {
                byte [] data = answer.getBinary("timevalue");
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                ObjectInput in = null;
                try {
                    in = new ObjectInputStream(bis);
                    ret = (DataPackage) in.readObject();

                } finally {
                    try { bis.close(); } catch (IOException ignore) {}
                    try { if (in != null) in.close();} catch (IOException ignore) {}
                }
            }
        }catch(Exception e){e.printStackTrace();}
        return ret;
    }

    /**
     * Same serialize-and-post pattern as storeDataPackage, with the DataSet under "dataset" and
     * WebStoreDataSet as the target; the outcome is not reported to the caller.
     */
    @Override
    public void storeDataSet(DataSet dataSet) throws Exception {
        try {
            JSONObject j = new JSONObject();
            ByteArrayOutputStream  bos = new ByteArrayOutputStream();
            ObjectOutput out = null;
            try {
                out = new ObjectOutputStream(bos);
                out.writeObject(dataSet);
                byte[] bytes = bos.toByteArray();
                j.put("dataset", bytes);
            } finally {
                try {
                    if (out != null) out.close();
                } catch ( Exception ignore) {}
                try {
                    bos.close();
                } catch ( Exception ignore ) {}
            }
            String result = send("WebStoreDataSet", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            answer.getInt("error");
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Sends the channel's id, a reference time and a search window, and deserializes one
     * ChannelDataSet from "channeldataset"; null means a non-zero error or any exception.
     */
    @Override
    public ChannelDataSet getChannelDataSet(Channel channel, long refTime, long startSearch, long stopSearch) throws Exception {
        ChannelDataSet ret = null;
        try {
            JSONObject j = new JSONObject();
            j.put("channelid", channel.getid() );
            j.put("reftime", refTime );
            j.put("from", startSearch);
            j.put("till", stopSearch);
            String result = send("WebGetChannelDataSet", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            if ( answer.getInt("error") == 0 ) {
                byte [] data = answer.getBinary("channeldataset");
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                ObjectInput in = null;
                try {
                    in = new ObjectInputStream(bis);
                    ret = (ChannelDataSet) in.readObject();

                } finally {
                    try { bis.close(); } catch (IOException ignore) {}
                    try { if (in != null) in.close();} catch (IOException ignore) {}
                }
            }
        }catch(Exception e){e.printStackTrace();}
        return ret;
    }

    /**
     * Same request shape as getChannelDataSet without the reference time, posted to
     * WebGetChannelDataSetStart.
     */
    @Override
    public ChannelDataSet getChannelDataSetStart(Channel channel, long startTime, long endTime) throws Exception {
        ChannelDataSet ret = null;
        try {
            JSONObject j = new JSONObject();
            j.put("channelid", channel.getid() );
            j.put("from", startTime);
            j.put("till", endTime);
            String result = send("WebGetChannelDataSetStart", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            if ( answer.getInt("error") == 0 ) {
                byte [] data = answer.getBinary("channeldataset");
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                ObjectInput in = null;
                try {
                    in = new ObjectInputStream(bis);
                    ret = (ChannelDataSet) in.readObject();

                } finally {
                    try { bis.close(); } catch (IOException ignore) {}
                    try { if (in != null) in.close();} catch (IOException ignore) {}
                }
            }
        }catch(Exception e){e.printStackTrace();}
        return ret;
    }

    /**
     * Differs from getChannelDataSetStart only in the servlet name, WebGetChannelDataSetEnd; the
     * reply key and the null-on-failure rule are the same.
     */
    @Override
    public ChannelDataSet getChannelDataSetEnd(Channel channel, long startTime, long endTime) throws Exception {
        ChannelDataSet ret = null;
        try {
            JSONObject j = new JSONObject();
            j.put("channelid", channel.getid() );
            j.put("from", startTime);
            j.put("till", endTime);
            String result = send("WebGetChannelDataSetEnd", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            if ( answer.getInt("error") == 0 ) {
                byte [] data = answer.getBinary("channeldataset");
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                ObjectInput in = null;
                try {
                    in = new ObjectInputStream(bis);
                    ret = (ChannelDataSet) in.readObject();

                } finally {
                    try { bis.close(); } catch (IOException ignore) {}
                    try { if (in != null) in.close();} catch (IOException ignore) {}
                }
            }
        }catch(Exception e){e.printStackTrace();}
        return ret;
    }

    /**
     * Identifies the object by type and id, and on error 0 hands the returned raw bytes to
     * setData; with a non-zero error the object is left as it was. Debug.p logs the object in both
     * cases but is skipped if an exception occurs before it.
     */
    @Override
    public void reloadData(DBObject object) throws Exception {
        try {
            JSONObject j = new JSONObject();
            j.put("dbobjecttype", object.getObjectType() + "");
            j.put("dbobjectid", object.getid());

            String result = send("WebReloadData", j.toString());

            JSONTokener t = new JSONTokener(result);

            JSONObject answer = new JSONObject(t);
            if( answer.getInt("error") == 0 ){
                byte [] b = answer.getBinary("data");
                object.setData(b);
            }

            Debug.p("reloadData dbObject:" +object);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reuses WebSelectObject with a single parameter "0" built from id, e.g. id 7 becomes
     * "long;7", and a null id becomes "object;null". On success it fills the given object in place
     * through init instead of returning a new one.
     */
    @Override
    public void reload(DBObject object, String pStmnt, Long id) throws Exception{
        try {
            JSONObject j = new JSONObject();
            j.put("dbobjecttype", object.getObjectType() + "");
            j.put("stmnt", pStmnt);
            int i = 0;
            j.put( i++ + "", getPara(id) );
            String result = send("WebSelectObject", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            if( answer.getInt("error") == 0 ){
                JSONObject a = answer.getJSONObject("dbobject");
                object.init( a );
            }
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Serializes the whole list under "dbobjectlist" and posts it to WebStoreList; as with the
     * other store methods, failures are printed and swallowed and the reply's error value is not
     * acted on.
     */
    @Override
    public void storeList(DBObjectList<DBObject> list) throws Exception {

        try {
            JSONObject j = new JSONObject();
            ByteArrayOutputStream  bos = new ByteArrayOutputStream();
            ObjectOutput out = null;
            try {
                out = new ObjectOutputStream(bos);
                out.writeObject(list);
                byte[] bytes = bos.toByteArray();
                j.put("dbobjectlist", bytes);
            } finally {
                try {
                    if (out != null) out.close();
                } catch ( Exception ignore) {}
                try {
                    bos.close();
                } catch ( Exception ignore ) {}
            }
            String result = send("WebStoreList", j.toString());
            JSONTokener t = new JSONTokener(result);
            JSONObject answer = new JSONObject(t);
            answer.getInt("error");
        }catch(Exception e){e.printStackTrace();}
    }

    @Override
    public void changeSystemPassword(String newPassword) throws Exception{
    }

    @Override
    public void deleteChannelDatas(long deviceID, int channelNr) throws DBException {
        Thread.dumpStack();

    }

    @Override
    public Medium createNewMedium(int type, String name, String description, String unit, String powerUnit, boolean canSum) throws Exception {
        Thread.dumpStack();
        return null;
    }
    @Override
    public DBObjectList<DataSet> dataSetsFillAll(long deviceID, int period, long from, long till) throws DBException{
        Thread.dumpStack();
        return null;
    }

}
