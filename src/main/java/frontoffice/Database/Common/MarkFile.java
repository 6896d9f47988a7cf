/*
 * Maps rows of the markfile table, each tying a long hash to a Device by its ID. calcHash derives
 * that hash from a file's modification time, length and absolute path, and findByHash looks a row
 * up by device and hash. Rows are loaded through init(ResultSet) by the static finders and written
 * by insert and update with parameter arrays in the column order of the static SQL strings. The
 * Device is held both as an ID and as an object loaded lazily from that ID, and getJSON and
 * init(JSONObject) use matching keys.
 */
package frontoffice.Database.Common;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class MarkFile extends DBObject{
	static final long serialVersionUID = 1322525947561219748L;
	
	// ----------------------------------------------------------------------------------------------
	// Variables
	// ----------------------------------------------------------------------------------------------
	private DBObjectList<AnalysesData> analysesDataList=null;
	protected static DBKeyGenerator keyGenerator=null;
	public static String mainTable="markfile";
	// link to parent device
	private Device iDevice=null;
	private long deviceID=0;
	/**
	 * Together with deviceID this is the key that findByHash queries.
	 */
	long hash=0;
	
	// ----------------------------------------------------------------------------------------------
	// Constructors
	// ----------------------------------------------------------------------------------------------
	public MarkFile(DBFactory factory) throws Exception {
		super(factory);
	}
	
	/**
	 * Copies the device's ID at once, so insert can write DeviceID without reading the Device
	 * again.
	 */
	public MarkFile(Device device) throws Exception {
		super(device.getDBFactory());
		iDevice=device;
		deviceID=device.getid();
	}
	
	
	/**
	 * The static generator is created once with the first caller's factory; forFactory is then
	 * applied with the current factory on each call.
	 */
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator==null)
			keyGenerator=new DBKeyGenerator(getDBFactory(), getMainTable());
		return keyGenerator.forFactory(getDBFactory());
	}
	
	@Override
	public int getObjectType(){
		return 113;
	}
	
	  
	
	// ----------------------------------------------------------------------------------------------
	// Property accessors
	// ----------------------------------------------------------------------------------------------
	public long getHash() {
		return hash;
	}

	public void setHash(long hash) {
		this.hash = set(this.hash, hash);
	}

	public String getMainTable() {
		return mainTable;
	}

	/**
	 * Keeps the device link when one is set, so the new object belongs to the same Device.
	 */
	public DBObject getNew() throws Exception{
		MarkFile markFile = null;
		try {
			if (iDevice==null)
				markFile = new MarkFile(getDBFactory());
			else
				markFile = new MarkFile(iDevice);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return markFile;
	}
	
	/**
	 * Assigns directly instead of going through set(...) as setHash does; the ID is refreshed from
	 * the new object.
	 */
	public void setDevice(Device device){
		this.iDevice=device;
		deviceID=readID(iDevice);
	}
	
	/**
	 * A failed load is printed and leaves iDevice null, so the next call tries again.
	 */
	public Device getDevice(){
		// load the device lazily if it is not set
		if (iDevice==null){
			try {
				iDevice=Device.get(getDBFactory(), deviceID);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return iDevice;
	}

	// ----------------------------------------------------------------------------------------------
	// Functions
	// ----------------------------------------------------------------------------------------------
	/**
	 * Initialises this mark file object with the current datarow of the given <code>ResultSet</code>
	 * @param rs the <code>ResultSet</code> from which this mark file will be initialised
	 */
	public void init(ResultSet rs) throws Exception {
		super.init(rs);
		hash=rs.getLong("hash");
		deviceID=rs.getLong("DeviceID");
	}

	/**
	 * Six placeholders bound positionally from the array in insert.
	 */
	static String insertStmnt=
		  "INSERT INTO "+mainTable+
		  " ("+mainTable+"ID,Name,Description,TimeStamp"+
		  ",Hash,DeviceID)"+
		  " VALUES (?,?,?,?,?"+
		  ", ?)";
	
	public long insert() throws Exception{
		// Like MailLog, the TimeStamp column gets getCurrentDate(), and the element order must
		// match insertStmnt.
		Object[] param={id,name,description,getCurrentDate()
				,hash,readID(iDevice,deviceID)};
		return executeInsert(insertStmnt, param);
	}
	  
	static String updateStmnt=
		  "UPDATE "+mainTable+
		  " SET NAME=?,DESCRIPTION=?,TimeStamp=? "+
		  ",Hash=?,DeviceID=?"+
		  " WHERE "+mainTable+"ID=?";
	
	public int update() throws Exception{
		// id is last because it binds the WHERE placeholder.
		Object[] param={name,description,new Date(timeStamp)
				,hash,readID(iDevice,deviceID)
				,id};
		return executeUpdate(updateStmnt, param);
	}

	public static DBObjectList<MarkFile> getAll(DBFactory factory) throws Exception {
		String stmnt="SELECT * FROM "+factory.getSchema()+"."+mainTable+
					" order by name";
		Object[] param={};
		DBObjectList<MarkFile> list=factory.getSelect(MarkFile.class, new MarkFile(factory), stmnt, param);
		return list;	
	}	
	
	/**
	 * Filters on the device's ID and passes a template linked to that device.
	 */
	public static DBObjectList<MarkFile> getAll(Device device) throws Exception {
		DBFactory factory=device.getDBFactory();
		String stmnt="SELECT * FROM "+factory.getSchema()+"."+mainTable+
					" where DeviceID=? order by name";
		Object[] param={device.getID()};
		DBObjectList<MarkFile> list=factory.getSelect(MarkFile.class, new MarkFile(device), stmnt, param);
		return list;	
	}	

	public static MarkFile get(DBFactory factory, long pId) throws Exception {
		String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE MarkFileID=?";
		Object param[]={new Long(pId)};
		MarkFile a = (MarkFile)factory.getSelectObject(new MarkFile(factory), stmntGet, param);
		return a;		
	}
	
	public static MarkFile find(DBFactory factory, String name) throws Exception {
		String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE name like ?";
		Object param[]={name};
		return (MarkFile)factory.getSelectObject(new MarkFile(factory), stmntGet, param);
	}
	
	/**
	 * Binds device.getid() and the hash; e.g. a hash from calcHash finds the row stored earlier
	 * for the same file on that device.
	 */
	public static MarkFile findByHash(Device device, long hash) throws Exception {
		DBFactory factory=device.getDBFactory();
		String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE deviceid=? and hash=?";
		Object param[]={device.getid(),hash};
		return (MarkFile)factory.getSelectObject(new MarkFile(device), stmntGet, param);
	}
	
    public MarkFile copy(DBFactory targetFactory) throws Exception {
    	MarkFile ret=new MarkFile(targetFactory);
    	super.copy(ret, targetFactory); // copy the base class fields
    	// Non-static fields are read with reflection; deviceID and hash come back as Long and are
    	// copied, while analysesDataList and iDevice are not in the type list and are skipped.
    	Field[] f=MarkFile.class.getDeclaredFields();
    	Object fieldValue=null;
    	for (int i=0; i<f.length; i++){
    		if (!(Modifier.isStatic(f[i].getModifiers()))){
    			fieldValue=f[i].get(this);
    			if (fieldValue instanceof String
    				|| fieldValue instanceof Integer
    				|| fieldValue instanceof Long
    				|| fieldValue instanceof Boolean
    				|| fieldValue instanceof BigDecimal
    				|| fieldValue instanceof Double
    				|| fieldValue instanceof Float
    				|| fieldValue instanceof byte[]){
    				f[i].set(ret, fieldValue);
    			}
    		}
    	}
    	ret.setStoreActionInsertForCopy();
    	ret.setDirty();
   		return ret;
    }
    
    // ----------------------------------------------------------------------------------------------
	// JSON 
	// ----------------------------------------------------------------------------------------------
	public void init(JSONObject j){
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id=j.getLong("id");
			name=j.getString("name");
			description=j.getString("description");
			timeStamp=j.getDate("timestamp").getTime();
			deviceID=j.getLongNull("deviceid");
			hash=j.getLongNull("hash");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public JSONObject getJSON(){
		JSONObject j=new JSONObject();
		try {
			j.put("dbobjecttype", this.getObjectType());
			j.put("storeaction", this.getStoreAction());
			j.put("id", this.getID()); 
			j.putNull("name", this.getName());
			j.putNull("description", this.getDescription());
			j.put("timestamp", new Date(this.getTimeStamp()));
			j.put("deviceid", readID(iDevice, deviceID));
			j.put("hash", hash);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}
	
	
	/**
	 * Builds and returns a local empty list without touching the inherited subList field.
	 */
	public DBObjectList<DBObject> subList() {
		DBObjectList<DBObject> subList=new DBObjectList<DBObject>();
		
		return subList;
	}
	
	/**
	 * Adds lastModified, length and every byte of the absolute path; e.g. lastModified 1000,
	 * length 50 and path "/a" (bytes 47 and 97) give 1194. For a missing file, lastModified and
	 * length are both 0, so only the path bytes count.
	 */
	public static long calcHash(File file){
		
		long ret=file.lastModified()+file.length();
		// getBytes uses the platform default charset, and Java bytes are signed, so a byte above
		// 127 adds a negative amount.
		for (byte c : file.getAbsolutePath().getBytes()){
			ret+=(long) c;
		}
		return ret;
	}
}
