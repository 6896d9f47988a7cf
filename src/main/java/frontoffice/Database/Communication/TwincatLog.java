/*
 * Maps one row of the twincatlog table, a logged value with its terminal, device, channel, value
 * and status, to a DBObject and back. Rows enter through init(ResultSet) when the static finders
 * hand a prototype instance to DBFactory.getSelect or getSelectObject, and through
 * init(JSONObject). They leave through getJSON and update, which writes back only the status
 * column. Finders that take a from/till pair filter on the timestamp column, and the getAllNew
 * variants also keep only rows whose status is zero or below. copy clones this class's own fields
 * by reflection onto an instance bound to another factory.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class TwincatLog 
extends DBObject
implements Serializable
{
	 static final long serialVersionUID = -4663790717883183710L;

	        protected int terminalID = 0;

	        protected String terminalName = "";

	        protected int deviceID = 0;

	        protected String deviceName = "";

	        protected int channelID = 0;

	        protected String channelName = "";
	        
	        protected int valueID = 0;
	        
	        protected double value = 0;
	        
	        protected int status = 0;

	        

	        /**
	         * Shared by every TwincatLog instance and created on the first getKeyGenerator call,
	         * not in the constructor.
	         */
	        protected static DBKeyGenerator keyGenerator = null;

	        /**
	         * Serves both as the table name and as the prefix of the key column, so the id column
	         * is read and matched as "twincatlogID".
	         */
	        public static String mainTable = "twincatlog";

	        public TwincatLog(DBFactory dbFactory) throws Exception {
	                super(dbFactory);
	        }

	        public DBKeyGenerator getKeyGenerator() {
	                if (keyGenerator == null) {
	                        keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
	                }

	                return keyGenerator;
	        }

	        /**
	         * Fixed type code, also written out as "dbobjecttype" by getJSON.
	         */
	        public int getObjectType() {
	                return 91;
	        }

	        public String getTerminalName() {
	                return terminalName;
	        }

	        public void setTerminalName(String terminalName) {
	                this.terminalName = set(this.terminalName,
	                                terminalName);
	        }

	        public int getTerminalID() {
	                return terminalID;
	        }

	        public void setTerminalID(int terminalID) {
	                this.terminalID = set(this.terminalID,
	                                terminalID);
	        }

	        public String getDeviceName() {
	                return deviceName;
	        }

	        public void setDeviceName(String deviceName) {
	                this.deviceName = set(this.deviceName,
	                                deviceName);
	        }

	        public int getDeviceID() {
	                return deviceID;
	        }

	        public void setDeviceID(int deviceID) {
	                this.deviceID = set(this.deviceID, deviceID);
	        }

	        public String getChannelName() {
	                return channelName;
	        }

	        public void setChannelName(String channelName) {
	                this.channelName = set(this.channelName,
	                                channelName);
	        }

	        public int getChannelID() {
	                return channelID;
	        }

	        public void setChannelID(int channelID) {
	                this.channelID = set(this.channelID, channelID);
	        }


	        public int getValueID(){
	        	return valueID;
	        }
	        
	        public void setValueID(int valueID) {
	        	this.valueID = set(this.valueID, valueID);
			}
	        
	        public double getValue() {
	        	return value;
			}
	        
	        /**
	         * Accepts only an int, which is widened to double before it goes through the inherited
	         * set helper, so fractional values reach this field only through init(ResultSet) or
	         * init(JSONObject).
	         */
	        public void setValue(int value) {
	        	this.value = set(this.value, (double) value);
			}
	        
	        public int getStatus() {
	        	return status;
			}
	        
	        public void setStatus(int status) {
	        	this.status = set(this.status, status);
			}
	        public String getMainTable() {
	                return mainTable;
	        }

	        /**
	         * Returns a fresh empty instance on the same factory; if construction throws
	         * SQLException or DBException the trace is printed and null is returned, while any
	         * other exception propagates.
	         */
	        public DBObject getNew() throws Exception {
	                DBObject o = null;

	                try {
	                	TwincatLog tl = new TwincatLog(getDBFactory());
	                        o = tl;
	                } catch (SQLException e) {
	                        e.printStackTrace();
	                } catch (DBException e) {
	                        e.printStackTrace();
	                }

	                return o;
	        }

	        /**
	         * Fills every column-backed field from the current row without moving the cursor.
	         */
	        public void init(ResultSet rs) throws Exception {
	                id = new Long(rs.getLong(getMainTable() + "ID"));


	                // A failing timestamp conversion is printed and swallowed, so timeStamp keeps
	                // its previous value and the remaining columns still load.
	                try {
	                        timeStamp = getDBTool().getDATE(rs,
	                                        "TimeStamp");
	                } catch (Exception e) {
	                        e.printStackTrace();
	                }


	                terminalName = rs.getString("TerminalName");
	                terminalID = rs.getInt("TerminalID");
	                deviceName = rs.getString("DeviceName");
	                deviceID = rs.getInt("DeviceID");
	                channelName = rs.getString("ChannelName");
	                channelID = rs.getInt("ChannelID");
	                valueID = rs.getInt("ValueID");
	                value = rs.getDouble("Value");
	                status = rs.getInt("Status");
	                
        		// Called only after all fields are assigned, so the object is marked stored only
        		// once it holds the full row.
        		setStored();
	        }

	        static String insertStmnt = "";

	        public long insert() throws Exception {
	        	Thread.dumpStack();
	                long iRet = 0;

	                return iRet;
	        }

	        /**
	         * Only status is written back; every other column stays as loaded.
	         */
	        static String updateStmnt = "UPDATE " + mainTable + " SET status=?" + " WHERE " + mainTable + "ID=?";

	        public int update() throws Exception {
	                int iRet = 0;

	                // Argument order must follow the placeholders: status first for "status=?",
	                // then id for the key column.
	                Object a[] = { new Integer(status), id};

	                iRet = executeUpdate(updateStmnt, a);

	                return iRet;
	        }

	        /**
	         * Reads the whole table in timestamp order with no parameters.
	         */
	        public static DBObjectList<TwincatLog> getAll(DBFactory dbFactory) throws Exception {
	                String stmnt = "SELECT * FROM " + dbFactory.getSchema() + "."
	                                + mainTable + " order by timestamp";

	                Object a[] = {};

	                return dbFactory.getSelect(TwincatLog.class, new TwincatLog(dbFactory),
	                                stmnt, a);
	        }

	        /**
	         * from and till are epoch milliseconds wrapped in Date; the lower bound is exclusive
	         * and the upper inclusive, so from=1000, till=2000 returns rows with 1000 < timestamp
	         * <= 2000, and adjacent windows such as (1000,2000] and (2000,3000] never return the
	         * same row twice.
	         */
	        public static DBObjectList<TwincatLog> getAll(DBFactory dbFactory, long from,
	                        long till) throws Exception {
	                String stmnt = "SELECT * FROM " + dbFactory.getSchema() + "."
	                                + mainTable + " where timestamp>? and timestamp<=? order by timestamp";

	                Object a[] = { new Date(from),
	                                new Date(till) };

	                return dbFactory.getSelect(TwincatLog.class, new TwincatLog(dbFactory),
	                                stmnt, a);
	        }

	        
	        
	        /**
	         * Same half-open window as getAll(from, till), restricted to rows with status zero or
	         * below; for example, a row with status 0 or -1 is returned, one with status 1 is not.
	         */
	        public static DBObjectList<TwincatLog> getAllNew(DBFactory dbFactory, long from,
	                        long till)
	                        throws Exception {
	                String stmnt = "SELECT * FROM " + dbFactory.getSchema() + "."
	                                + mainTable
	                                + " where timestamp>? and timestamp<=? and status<=0"

	                                + " order by timestamp";

	                Object a[] = { new Date(from),
	                                new Date(till) };

	                return dbFactory.getSelect(TwincatLog.class, new TwincatLog(dbFactory),
	                                stmnt, a);
	        }
	        
	        /**
	         * Unbounded form of the status-zero-or-below query, still in timestamp order.
	         */
	        public static DBObjectList<TwincatLog> getAllNew(DBFactory dbFactory) throws Exception {
	                String stmnt = "SELECT * FROM " + dbFactory.getSchema() + "."
	                                + mainTable
	                                + " where status<=0 order by timestamp";

	                Object a[] = {};

	                return dbFactory.getSelect(TwincatLog.class, new TwincatLog(dbFactory),
	                                stmnt, a);
	        }

	       
	        
	        /**
	         * Looks up a single row by key through getSelectObject and casts the result to
	         * TwincatLog.
	         */
	        public static TwincatLog get(DBFactory dbFactory, long id) throws Exception 
	        {
	                String stmntGet = "SELECT * FROM " + dbFactory.getSchema() + "."
	                                + mainTable + " WHERE " + mainTable + "ID=?";

	                Object a[] = {new Long(id) };

	                return (TwincatLog) dbFactory.getSelectObject(new TwincatLog(dbFactory), stmntGet, a);
	        }
	        
	        /**
	         * Replaces the inherited subList with a new empty list on every call, so this object
	         * reports no children.
	         */
	        public DBObjectList<DBObject> subList() {
	                subList = new DBObjectList<DBObject>();
	                return subList;
	        }

	        /**
	         * super.copy handles inherited state; the loop covers only fields declared in
	         * TwincatLog itself.
	         */
	        public TwincatLog copy(DBFactory targetDBFactory) throws Exception {
	        	TwincatLog ret = new TwincatLog(targetDBFactory);

	                super.copy(ret, targetDBFactory);

	                Field f[] = TwincatLog.class.getDeclaredFields();

	                Object o = null;

	                for (int i = 0; i < f.length; i++) {
	                        // Primitive fields come back boxed, so int fields arrive as Integer
	                        // and value arrives as Double and pass the type test below.
	                        o = f[i].get(this);

	                        // Static fields are skipped, and so is any field whose value is null,
	                        // because instanceof is false for null; a null terminalName therefore
	                        // leaves the target's "" default in place.
	                        if (!Modifier.isStatic(f[i].getModifiers())
	                                        && (o instanceof String || o instanceof Integer
	                                                        || o instanceof Long || o instanceof Boolean
	                                                        || o instanceof BigDecimal
	                                                        || o instanceof Double || o instanceof Float)) {
	                                f[i].set(ret, o);
	                        }

	                }

	                // The copy is flagged for insertion and marked dirty, so storing it through
	                // the target factory treats it as a new row.
	                ret.setStoreActionInsertForCopy();
	                ret.setDirty();

	                return ret;
	        }
	        
	        /**
	         * Reads the lower-case keys that getJSON writes; dbobjecttype is not read back. An
	         * exception stops the assignments at the failing key: fields set before it keep their
	         * new values, later ones keep their old values, and the trace is only printed.
	         */
	        public void init(JSONObject j) {
				try {
					setStoreActionNotChecked(j.getIntNull("storeaction"));
					id = j.getLong("id");
					
					name = j.getString("name");
					description = j.getString("description");
					timeStamp = j.getDate("timestamp").getTime();
					terminalID =j.getIntNull("terminalid");
					terminalName=j.getStringNull("terminalname");
					deviceID = j.getIntNull("deviceid");
					deviceName = j.getStringNull("devicename");
					channelID = j.getIntNull("channelid");
					channelName = j.getStringNull("channelname");
					valueID = j.getIntNull("valueid");
					value = j.getDoubleNull("value");
					status = j.getIntNull("status");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
			/**
			 * Strings go through putNull and numbers through put; any exception is printed and the
			 * partly filled object is still returned.
			 */
			public JSONObject getJSON() {
				JSONObject j = new JSONObject();
				
				try {
					j.put("dbobjecttype", getObjectType());
					j.put("storeaction", getStoreAction());
					
					j.put("id", getID());
					j.putNull("name", getName());
					j.putNull("description", getDescription());
					j.put("timestamp", new Date(getTimeStamp()));
					j.put("terminalid", getTerminalID());
					j.putNull("terminalname", getTerminalName());
					j.put("deviceid",getDeviceID());
					j.putNull("devicename", getDeviceName());
					j.put("channelid", getChannelID());
					j.putNull("channelname", getChannelName());
					j.put("valueid", getValueID());
					j.put("value", getValue());
					j.put("status", getStatus());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return j;
			}
}
