/*
 * Stores one M-Bus meter that belongs to a Device in the mbusdevice table. It maps its fields to
 * insert and update parameter arrays, to a ResultSet row and to a JSON object. The parent device
 * is held either as a loaded object or only by its ID, and getDevice loads the object when it is
 * missing. Readings come from MBusData and WMZDaten finders. The channel list, the header list and
 * the time-filtered reading list are cached in fields on first use; the latter two stay cached
 * until their reload method clears them.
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
import java.util.ArrayList;
import java.util.Date;

public class MBusDevice extends DBObject implements Serializable, IMBusDevice
{
	/**
	 * Filled by the first call of mBusChannel and never reset in this class, so the channels stay
	 * fixed for the life of the object.
	 */
	ArrayList<MBusChannel> mBusChannelList = null;
	private static final long serialVersionUID = -1794960203844306957L;
	public static String mainTable ="mbusdevice";
	/**
	 * Kept next to deviceID: after init from a ResultSet or JSON only the ID is set, and getDevice
	 * loads the object from it.
	 */
	private Device iDevice=null;
	private long deviceID=0;
	private int position=0;
	private String serialNr = null;
	private String manufactor = null;
	private int counterNr = 0;
	private long creationTime = 0;
	private String address = null;
	/**
	 * Static, so it is shared by all instances; it is created on the first getKeyGenerator call,
	 * with the factory of whichever instance calls first.
	 */
	protected static DBKeyGenerator keyGenerator=null;
	
	public MBusDevice(DBFactory f)throws Exception {
		super(f);
	}
	/**
	 * Binds the new object to a device up front, so getNew and getAll produce objects linked to
	 * that device.
	 */
	public MBusDevice(Device device)throws Exception {
		super(device.getDBFactory());
		iDevice = device;  
		deviceID = readID(iDevice); 
	}
	
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator==null) {
			keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable());
		}
		return keyGenerator; 
	}
	/**
	 * Fixed type code, written as "dbobjecttype" by getJSON.
	 */
	public int getObjectType() {
		return 45;
	}
	/**
	 * Besides storing the device, adds this object to the device's mBusDevices list unless it is
	 * already there, so both sides agree; any exception from that list is printed and swallowed.
	 */
	public void setDevice(Device device) {
		iDevice = set(iDevice,device);
		deviceID = readID(iDevice);
		try {
			if (iDevice != null && !iDevice.mBusDevices().contains(this)) {
				iDevice.mBusDevices().add(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Lazy load by deviceID; if the lookup throws, the trace is printed and null is returned.
	 */
	public Device getDevice() {
		if (iDevice==null) {
			try {
				iDevice = Device.get(getDBFactory(), deviceID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iDevice;
	}
	public int getPosition() {
		return  position;
	}
	public void setPosition(int position) {
		this.position = set(this.position,position);
	}
	public String getSerialNr() {
		return serialNr;
	}
	/**
	 * Yields 0 with a printed trace when serialNr is null or not an integer, e.g. "12A".
	 */
	public int getSerialNrInt() {
		int ret = 0;
		try {
			ret = Integer.parseInt(serialNr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	public void setSerialNr(String serialNr) {
		this.serialNr = set(this.serialNr,serialNr);
	}
	public String getManufactor() {
		return manufactor;
	}
	public void setManufactor(String manufactor) {
		this.manufactor = set(this.manufactor,manufactor);
	}
	@Override
	public String getMainTable() {
		return mainTable; 
	}
	@Override
	public DBObject getNew() throws Exception {
		MBusDevice mBusDevice = null;
		try {
			if (iDevice!=null) {
				mBusDevice = new MBusDevice(iDevice);
			} else {
				mBusDevice =  new MBusDevice(getDBFactory());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return mBusDevice;
	}
	@Override
	public int getCounterNr() {
		return counterNr;
	}
	public void setCounterNr(int counterNr) {
		this.counterNr = set(this.counterNr,counterNr);
	}
	public String getAddress() {
		return address;
	}
	/**
	 * Unlike getSerialNrInt, a null or empty address gives 0 without a trace; a non-numeric
	 * address still gives 0 with a trace.
	 */
	public int getAddressInt() {
		int ret = 0;
		try {
			if (address != null && address.length()>0)
				ret = Integer.parseInt(address);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void setAddress(String address) {
		this.address = setNullOK(this.address,address);
	}
	public long getCreationTime() {
		return creationTime;
	}
	public void setCreationTime(long creationTime) {
		// setDirty is called even before set compares the old and new values.
		setDirty();
		this.creationTime = set(this.creationTime,creationTime);
	}
	@Override
	public void init(ResultSet rs) throws Exception {
		super.init(rs);
		deviceID = rs.getLong("DeviceID");
		creationTime = getDBTool().getDATE(rs,"CreationTime");
		position = rs.getInt("Position");
		serialNr = rs.getString("SerialNr");
		manufactor = rs.getString("Manufactor");
		counterNr = rs.getInt("CounterNr");
		address = rs.getString("Address");
	}
	/**
	 * Eleven placeholders in column order; insert fills param[0] to param[10] in exactly this
	 * order.
	 */
	static String insertStmnt = 
		"INSERT INTO "+mainTable+" ("+mainTable+"ID,Name,Description,TimeStamp"+
					",DeviceID,Position,SerialNr,"+
		  		"Manufactor,CounterNr,CreationTime,Address)"+
		" VALUES (?,?,?,?,?, ?,?,?,?,?" +
		     " ,?)";
	@Override
	public long insert() throws Exception {
		String stmnt = insertStmnt;
		Object[] param  = new Object[11];
		param[0] = id;
		param[1] = name;
		param[2] = description;
		// A new row takes the current date as its timestamp, not the timeStamp field.
		param[3] = getCurrentDate();
		param[4] =  readID(iDevice,deviceID); 
		param[5] = getBigDeci(position);
		param[6] = serialNr;
		param[7] = manufactor;
		param[8] = getBigDeci(counterNr);
		param[9] = new Date(creationTime);
		param[10] = address;
		return 	executeInsert(stmnt,param);
	}
	/**
	 * The ID is the last parameter because it sits in the WHERE clause, so the order differs from
	 * insertStmnt.
	 */
	static String updateStmnt = 
		"UPDATE "+mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? " +
				",DeviceID=?,Position=?,SerialNr=?,"+
				"Manufactor=?,CounterNr=?,CreationTime=?,Address=?"+
				" WHERE "+mainTable+"ID=?";
	@Override
	public int update() throws Exception {
		String stmnt = updateStmnt;
		Object[] param  = new Object[11];
		param[0] = name;
		param[1] = description;
		// Unlike insert, update writes the object's own timeStamp field.
		param[2] = new Date(timeStamp);
		param[3] = readID(iDevice,deviceID);
		param[4] = getBigDeci(position);
		param[5] = serialNr;
		param[6] = manufactor;
		param[7] = getBigDeci(counterNr);
		param[8] = new Date(creationTime);
		param[9] = address;
		param[10] = id;
		return executeUpdate(stmnt,param);
	}
	@SuppressWarnings("unchecked")
	public static DBObjectList<MBusDevice> getAll(Device device) throws Exception {
		DBFactory factory = device.getDBFactory();
		// Rows come back sorted by position; the prototype passed to getSelect is bound to the
		// device.
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" Where DeviceID=? order by position";
		Object[] param  = new Object[1];
		param[0] = device.getID();
		DBObjectList<MBusDevice> l =
			factory.getSelect(MBusDevice.class,new MBusDevice (device),stmnt,param);
		return l ;
	}
	public static MBusDevice get(DBFactory factory,long pId) throws Exception {
		String  stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE MBusDeviceID=?";
		Object[] param  = new Object[1];
		param[0] = new Long(pId);
		return (MBusDevice)factory.getSelectObject(new MBusDevice(factory),stmntGet,param);
	}
	@Override
	public DBObjectList<DBObject> subList() {
		// No child objects: each call replaces subList with a new empty list.
		subList = new DBObjectList<DBObject>();
		return subList;
	}
	public MBusData createMBusData() throws Exception {
		MBusData a = new MBusData(this);
		return a;
	}
	/**
	 * Finds the most recent reading and loads every reading from its timestamp up to now plus
	 * 10^10 ms (about 115 days), which returns the newest batch.
	 */
	public DBObjectList<MBusData>  lastMBusData() throws Exception {
		MBusData a = MBusData.getLast(this);
		  
		long from = a.getTimeStamp();
		long till = System.currentTimeMillis()+10000000000L;
		return  mBusData(from,till);
	}
	public DBObjectList<MBusData>  mBusData() throws Exception {
		return MBusData.getAll(this);
	}
	DBObjectList<MBusData> mBusDataList = null;
	@Override
	public DBObjectList<MBusData>  mBusData(long from,long till) throws Exception {
		return MBusData.getAll(this,from,till);
	}
	DBObjectList<MBusData> mBusDataListTime = null;
	public void  reloadMBusDataListTime() {
		mBusDataListTime=null;
	}
	@Override
	public DBObjectList<MBusData>  mBusData(long timeStamp) throws Exception {
		//TODO einen get machen der Zeitstämple kleiner mitliefert
		if (mBusDataListTime == null) {
			mBusDataListTime= MBusData.getAll(this,timeStamp);
			if (mBusDataListTime.size()>0)
				mBusDataListTime.remove(0);
		}
		return mBusDataListTime;
	}
	ArrayList<MBusData> mBusDataHeader = null;
	public void reloadmBusDataHeader() {
		mBusDataHeader = null;
	}
	@Override
	public ArrayList<MBusData> mBusDataHeader(long from,long till) throws Exception {
		// Cached like mBusData(long): from and till only matter on the first call after
		// reloadmBusDataHeader.
		if (mBusDataHeader == null) 
		{
			mBusDataHeader = new ArrayList<MBusData>();
			long oldTime = 0;
			//Zählerdaten auf viele Zeitstempel lesen und MBusData erzeugen
			//in diesen MBusData sind die Daten aber noch da
			for (MBusData m: MBusData.getAll(this,from,till)) {
				// Only neighbouring readings are compared, so the first reading of each run of
				// equal timestamps becomes a header. For example, timestamps 100, 100, 200 give
				// two headers, at 100 and at 200.
				if (m.getTimeStamp()!= oldTime) {
					oldTime = m.getTimeStamp();
					m.setParent(true);
					mBusDataHeader.add(m);
				}
			}
		}
		return mBusDataHeader;
	}

	public DBObjectList<MBusData>  mBusData(MBusValueType type, long from,long till) throws Exception {
		return MBusData.getAll(this,type,from,till);
		
	}	
	public MBusData getMBusData(long refTime,MBusValueType mBusType) throws Exception {
		MBusData mBusData = MBusData.getLast(this,refTime,mBusType.getType());
		return mBusData;
	}	
	/**
	 * Falls back to the second type only when the first has no reading at refTime.
	 */
	public MBusData getMBusData(long refTime,MBusValueType mBusType1,MBusValueType mBusType2) throws Exception {
		MBusData mBusData = MBusData.getLast(this,refTime,mBusType1.getType());
		if (mBusData==null)
			mBusData = MBusData.getLast(this,refTime,mBusType2.getType());
		return mBusData;
	}	
	/**
	 * Builds one channel per reading in the newest batch, taking the reading's type and position;
	 * readings with type 0 or below are skipped.
	 */
	public ArrayList<MBusChannel> mBusChannel() throws Exception {
		if (mBusChannelList == null) {
			mBusChannelList = new ArrayList<MBusChannel>();
			
			
			MBusValueType mBusValueType = null;
			DBObjectList<MBusData> data = lastMBusData(); 
			for (MBusData d : data) {
				if (d.getMBusType()>0) {
					mBusValueType = MBusValueType.get(d.getMBusType());
					MBusChannel c = new MBusChannel(this,mBusValueType,d.getPosition());
					mBusChannelList.add(c);

				}
			}
		}
		return mBusChannelList;
	}
	/**
	 * Returns the first channel whose value type matches, or null; the call loads the channel
	 * cache if needed.
	 */
	public MBusChannel getMBusChannel(int type) throws Exception {
		MBusChannel mBusChannel = null;
		for (MBusChannel m : mBusChannel()) {
			if (m.getMBusValueType().getType()== type) {
				mBusChannel = m;
				break;
			}
		}
		return mBusChannel;
	}
	/**
	 * The new object uses targetFactory, and the base fields are copied by super.copy.
	 */
	public MBusDevice copy(DBFactory targetFactory) throws Exception {
		MBusDevice ret = new MBusDevice(targetFactory);
		//Kopie der Grundfelder
		super.copy(ret, targetFactory);  
		//Kopiere jetzt die spezielle Felder
		Field[] f = MBusDevice.class.getDeclaredFields();
		Object object = null;
		// Only non-static fields are looked at. Primitive fields come back boxed from Field.get,
		// so deviceID, position, counterNr and creationTime are copied. Null fields, iDevice and
		// the cached lists fail the type test and are left unset.
		for (int i=0;i<f.length;i++) {
			if (!Modifier.isStatic(f[i].getModifiers())) {
				object = f[i].get(this);
				if (object instanceof String
						|| object instanceof Integer
						|| object instanceof Long	
						|| object instanceof Boolean	
						|| object instanceof BigDecimal
						|| object instanceof Double
						|| object instanceof Float
						|| object instanceof byte[]) {
					f[i].set(ret, object); // Übertrage Objekt von Source auf Target
				}
			}
		}
		// Marked for insert and dirty, so storing the copy creates a new row in the target.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}
	
	public WMZDaten createWMZDaten() throws Exception {
		WMZDaten a = new WMZDaten(this);
		return a;
	}
	
	public DBObjectList<WMZDaten> wmzDaten() throws Exception {
		return WMZDaten.getAll(this);
	}
	public DBObjectList<WMZDaten> wmzDaten(long from,long till) throws Exception {
		return WMZDaten.getAll(this,from,till);
	}
	/**
	 * Reads the lowercase keys that getJSON writes. If any read throws, the remaining fields keep
	 * their earlier values and the trace is printed.
	 */
	public void init(JSONObject j) {
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id=j.getLong("id");
			name=j.getString("name");
			description=j.getString("description");
			timeStamp=j.getDate("timestamp").getTime();
			deviceID=j.getLongNull("deviceid");
			position=j.getIntNull("position");
			serialNr=j.getStringNull("serialnr");
			manufactor=j.getStringNull("manufactor");
			counterNr=j.getIntNull("counternr");
			creationTime=j.getDate("creationtime").getTime();
			address=j.getStringNull("address");
		} catch (Exception  e) {
			e.printStackTrace();
		}
	}
	/**
	 * putNull is used for the string fields that may be null; deviceid is taken from the loaded
	 * device or from the stored ID.
	 */
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		try {
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name",getName());
			j.putNull("description",getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			j.put("deviceid", readID(iDevice,deviceID));
			j.put("position", getPosition());
			j.putNull("serialnr",getSerialNr());
			j.putNull("manufactor",getManufactor());
			j.put("counternr", getCounterNr());
			j.put("creationtime", new Date(getCreationTime()));
			j.putNull("address",getAddress());
		} catch (Exception  e) {
			e.printStackTrace();
		}
		return j;
	}
	
}
