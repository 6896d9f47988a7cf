/*
 * Persists M-Bus measurement rows: each object is one row of the mbusdata table, keyed to a Device
 * and an MBusDevice and holding a position, reading time, value, factor, the DIF/DIFE/VIF/VIFE
 * codes, a type and a unit. Static finders build schema-qualified SQL with positional parameters
 * and pass it to the DBFactory, handing over a template object that init(ResultSet) fills for each
 * row. insert and update bind their arrays in the exact column order of the shared static
 * statements. Objects also round-trip through JSON with matching keys, and can be copied to
 * another factory via reflection.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class MBusData extends DBObject  implements Serializable{
	static final long serialVersionUID = -5752528462441412644L;
	//--- ivars
	public static final int TYPE_DATE = 1;
	/**
	 * Read when the static insert and update statements are built at class load, so changing it
	 * later does not change those statements.
	 */
	public static String mainTable = "mbusdata";
	//------------------------------------------
	long deviceID = 0;
	/**
	 * The parent object is optional; deviceID holds its key so the row can be written even when
	 * only the number is known.
	 */
	private Device iDevice = null;
	long mBusDeviceID = 0;
    private MBusDevice iMBusDevice = null;
    
    private int position = 0;
    private long dataTime = 0;                              
	private double value = 0;					
    private double factor = 0;					
    private int dif = 0;			   			
	private int dife = 0;			   			
	private int vif = 0;						
	private int vife = 0;						
	private int mBusType = 0;		   			
	private String unit = null;
	/**
	 * Only a display flag: it is carried in JSON and used by toString, but no SQL statement reads
	 * or writes it.
	 */
	boolean parent = false;
	/**
	 * Static, so one generator is shared by every MBusData instance, whatever factory they use.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	
	
	
	   public MBusData() throws Exception{
	        super();
	    }
    public MBusData(DBFactory f)throws Exception{
        super(f);
    }

    public int getObjectType() {
  	   
  	   	// Fixed type code, also written to JSON under dbobjecttype.
  	   	return 105;
     }
    
    /**
     * Binds the new row to the device and stores its key, so init(ResultSet) later keeps this
     * device rather than looking it up again.
     */
    public MBusData(Device device) throws Exception{
        super(device.getDBFactory());
        iDevice = device;
        deviceID = readID(iDevice);
    }

    public MBusData(MBusDevice mBusDevice) throws Exception{
        super(mBusDevice.getDBFactory());
        iMBusDevice = mBusDevice;
        mBusDeviceID = readID(iMBusDevice);
    }
    
    //--- get methods
    //---------------
    public Device   getDevice(){
        return iDevice;
    }

    //---------------
    public MBusDevice   getMBusDevice(){
        return iMBusDevice;
    }

    /*--- store the M-Bus device which the object belongs to-----*/
    public void setMBusDevice(MBusDevice mBusDevice){
        iMBusDevice = mBusDevice;
        // Passing null clears the key to 0 as well as the reference, so a later write stores 0 for
        // this column.
        if(iMBusDevice != null)mBusDeviceID = iMBusDevice.getID(); else mBusDeviceID = 0;
    }
    public void setDevice(Device device){
        iDevice = device;
        if(iDevice != null)deviceID = device.getID(); else deviceID = 0;
    }

	public DBKeyGenerator getKeyGenerator(){
	     // Lazily created on the first call, using that instance's factory and table; later calls
	     // reuse it even from instances of another factory.
	     if(keyGenerator == null) {
	         keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
	     }
	     return keyGenerator;		 
	}

	public String getMainTable(){
		return mainTable;	
	}
	
	public DBObject getNew() throws Exception{
	    MBusData data = null;
	    try {
	    	 // The new object inherits the parent of this one, preferring the M-Bus device when
	    	 // both are set, so rows built from a device-bound template stay bound to it.
	    	 if(iMBusDevice != null){
	    		 data = new MBusData(iMBusDevice); 
	    	 }else if(iDevice != null){
	    	     data = new MBusData(iDevice);
	    	 }else data = new MBusData(getDBFactory());
	    } catch (SQLException e) {
            // For SQLException and DBException the trace is printed and null is returned; any
            // other exception propagates to the caller.
            e.printStackTrace();
        } catch (DBException e) {
            e.printStackTrace();
        }
	    return data;
	}

	public synchronized void init(ResultSet rs) throws Exception{
	    super.init(rs);
	    mBusDeviceID = rs.getLong("MBusDeviceID");
	    // The parent is looked up from the key only when none was supplied, so an object built
	    // with a parent keeps that instance even if the row's key differs.
	    if(iMBusDevice == null ) iMBusDevice = MBusDevice.get(getDBFactory(), mBusDeviceID);
	    deviceID = rs.getLong("DeviceID");
	    if(iDevice == null) iDevice = Device.get(getDBFactory(), deviceID);
		// dataTime is the reading time of the value and is separate from the inherited timeStamp,
		// which is the column the queries below filter and sort on.
		dataTime = getDBTool().getDATE(rs, "DataTime");
 		position = rs.getInt("Position");
 		value = rs.getDouble("Value");
 		factor = rs.getDouble("factor");
 		dif = rs.getInt("DIF");
 		dife = rs.getInt("DIFE");
		vif = rs.getInt("VIF");
		vife = rs.getInt("VIFE");
		mBusType = rs.getInt("MBusType");
		unit = rs.getString("unit");
		
		
	}
	/**
	 * The 16 placeholders must line up one for one with the column list and with the array from
	 * getInsertPara.
	 */
	static String insertStmnt =   "INSERT INTO "+mainTable+" ("+mainTable+"ID,Name,Description,TimeStamp"+
				",deviceID,MBusDeviceID, dataTime,Position,value,factor,dif,"+
				"dife,vif,vife,mBusType,Unit)"+
				" VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?)";   				 
	
	
	 public long  insert()throws Exception{
        String stmnt = insertStmnt;
		Object[] param = getInsertPara();
        return executeInsert(stmnt,param);
        
  	  }

 	 public String   getInsertStmnt()throws DBException,RemoteException{
 	   		return insertStmnt;
 	  }
 	 
 	 public Object[] getInsertPara() throws DBException,RemoteException{
		Object[] param = new Object[16];
		// Index order here must follow the column order of insertStmnt; moving a column means
		// moving its parameter too.
		param[0] =  new Long(id);
		param[1] =  name;
		param[2] =  description;
	    // The stored TimeStamp is the current date at insert time, not the object's timeStamp
	    // field, whereas update writes the field.
	    param[3] = getCurrentDate();
		// readID gets both the object and the stored key, so a row can be written with only the
		// numeric key when no parent object is held.
		param[4] =  readID(iDevice, deviceID) ;
		param[5] =  readID(iMBusDevice, mBusDeviceID) ;
		param[6] = new Date(dataTime);
    	param[7] = new Integer(position);
        param[8]  = new Double(value);
        param[9]  = new Double(factor);
    	param[10] = new Integer(dif);
    	param[11] = new Integer(dife);
    	param[12] = new Integer(vif);
    	param[13] = new Integer(vife);
    	param[14] = new Integer(mBusType);
    	  
    	param[15] = unit;
		
		return param;    
  	}
 	
 	
	/*-------- delete data older than the given time ---------*/
 	public static int delete(DBFactory factory, long time) throws Exception,SQLException{

 	   	// Filters on the inherited timeStamp column, not dataTime, and removes rows strictly older
 	   	// than time; a row stamped exactly at time is kept.
 	   	String deleteStmnt = "DELETE FROM "+factory.getSchema()+".mbusdata"+" WHERE  timeStamp<?";
 	   	Object[] param = new Object[1];
 	   	param[0] = new Date(time);
 	   	return factory.executeUpdate(deleteStmnt,param);
 	}
 	              
 	public static int deleteAllBetween(Device device, long from, long till) throws Exception,SQLException{
 		DBFactory factory = device.getDBFactory();
 	   	// Both bounds are exclusive: rows stamped exactly at from or at till are kept.
 	   	String deleteStmnt = "DELETE FROM "+factory.getSchema()+".mbusdata"+" WHERE deviceid=? and  timeStamp>? and timeStamp<?";
 		Object[] param = new Object[3];
 		param[0] = device.getID();
 		param[1] = new Date(from);
 		param[2] = new Date(till);
 		return factory.executeUpdate(deleteStmnt,param);
 	}
 	
 	public static int deleteAllBetween(MBusDevice mBusDevice, long from, long till) throws Exception,SQLException{
 		DBFactory factory = mBusDevice.getDBFactory();
 	   	String deleteStmnt = "DELETE FROM "+factory.getSchema()+".mbusdata"+" WHERE mbusdeviceid=? and  timeStamp>? and timeStamp<?";
 		Object[] param = new Object[3];
 		param[0] = mBusDevice.getID();
 		param[1] = new Date(from);
 		param[2] = new Date(till);
 		return factory.executeUpdate(deleteStmnt,param);
 	}
 	
	/**
	 * Fifteen SET parameters come first and the row key is the sixteenth, for the WHERE clause.
	 */
	static String updateStmnt =   "UPDATE "+mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? "+
			",DeviceID=?,MBusDeviceID=?,dataTime=?,position=?,value=?,factor=?,dif=?, "+
			"dife=?,vif=?,vife=?,MBusType=?,Unit=? "+
			"WHERE "+mainTable+"ID=?";				 
	
	public int  update()throws Exception{
	    String stmnt = updateStmnt;
		Object[] param = new Object[16];
		
		param[0] = name;
		param[1] = description;
	    // Unlike insert, which stamps the current date, update writes the object's own timeStamp
	    // back unchanged.
	    param[2] = new Date(timeStamp);
		param[3] = readID(iDevice, deviceID) ;
		param[4] = readID(iMBusDevice, mBusDeviceID) ;
		param[5] = new Date(dataTime);
    	param[6] = new Integer(position);
        param[7]  = new Double(value);
        param[8]  = new Double(factor);
    	param[9] = new Integer(dif);
    	param[10] = new Integer(dife);
    	param[11] = new Integer(vif);
    	param[12] = new Integer(vife);
    	param[13] = new Integer(mBusType);
    	param[14] = unit;
    	// The key is last because it fills the WHERE placeholder after the SET values.
    	param[15] = new Long(id);
		return executeUpdate(stmnt,param);
	  }	
   
	public static DBObjectList<MBusData> getAll(Device device) throws Exception{
		DBFactory factory = device.getDBFactory();
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" Where DeviceID=?"; 

   	   	Object[] param =  new Object[1];
   	   	param[0] = device.getID();
   	     
   	   	// The template is built with the device, so getNew and init can hand the same parent to
   	   	// every row instead of loading it again.
   	   	return factory.getSelect(MBusData.class,new MBusData(device),stmnt,param);
        
	}
	
	public static DBObjectList<MBusData> getAll(MBusDevice mBusDevice) throws Exception{
		DBFactory factory = mBusDevice.getDBFactory();
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" Where MBusDeviceID=?"; 

   	   	Object[] param =  new Object[1];
   	   	param[0] = mBusDevice.getID();
   	     
   	   	return factory.getSelect(MBusData.class,new MBusData(mBusDevice),stmnt,param);
        
	}
	public static DBObjectList<MBusData> getAll(Device device, long from, long till) throws Exception{
		DBFactory factory = device.getDBFactory();
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" Where DeviceID=? "+
		"and Timestamp>=? and TimeStamp<? order by deviceid,timestamp desc,position"; 

   	   	Object[] param =  new Object[3];
   	   	param[0] = device.getID();
   	   	param[1] = new Date(from);
   	   	param[2] = new Date(till);
   	     
   	   	return factory.getSelect(MBusData.class,new MBusData(device),stmnt,param);
        
	}
	public static DBObjectList<MBusData> getAllForDay(Device device, long from, long till) throws Exception{
		DBFactory factory = device.getDBFactory();
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" Where DeviceID=? "+
		"and Timestamp>=? and TimeStamp<? order by deviceid,timestamp,position"; 

   	   	Object[] param =  new Object[3];
   	   	param[0] = device.getID();
   	   	param[1] = new Date(from);
   	   	param[2] = new Date(till);
   	     
   	   	return factory.getSelect(MBusData.class,new MBusData(device),stmnt,param);
        
	}
	public static DBObjectList<MBusData> getAll(MBusDevice mBusDevice, long from, long till) throws Exception{
		DBFactory factory = mBusDevice.getDBFactory();
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" Where MBusDeviceID=? "+
		"and Timestamp>=? and TimeStamp<? order by MBusDeviceID,timestamp desc,position"; 

   	   	Object[] param =  new Object[3];
   	   	param[0] = mBusDevice.getID();
   	   	param[1] = new Date(from);
   	   	param[2] = new Date(till);
   	     
   	   	return factory.getSelect(MBusData.class,new MBusData(mBusDevice),stmnt,param);
        
	}
	public static DBObjectList<MBusData> getAllForDay(MBusDevice mBusDevice, long from, long till) throws Exception{
		DBFactory factory = mBusDevice.getDBFactory();
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" Where MBusDeviceID=? "+
		"and Timestamp>=? and TimeStamp<? order by MBusDeviceID,timestamp,position"; 

   	   	Object[] param =  new Object[3];
   	   	param[0] = mBusDevice.getID();
   	   	param[1] = new Date(from);
   	   	param[2] = new Date(till);
   	     
   	   	return factory.getSelect(MBusData.class,new MBusData(mBusDevice),stmnt,param);
        
	}
	public static DBObjectList<MBusData> getAll(MBusDevice mBusDevice, long timeStamp) throws Exception{
		DBFactory factory = mBusDevice.getDBFactory();
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" Where MBusDeviceID=? "+
		"and Timestamp>=? and TimeStamp<=? order by MBusDeviceID,timestamp desc,position"; 

   	   	Object[] param =  new Object[3];
   	   	param[0] = mBusDevice.getID();
   	   	// A window of one second either side, both ends inclusive; for timeStamp 60000 it matches
   	   	// rows stamped 59000 through 61000, which absorbs small clock differences between rows
   	   	// written for one reading.
   	   	param[1] = new Date(timeStamp - 1*1000);
   	   	param[2] = new Date(timeStamp + 1*1000);
   	     
   	   	return factory.getSelect(MBusData.class,new MBusData(mBusDevice),stmnt,param);
        
	}
	public static DBObjectList<MBusData> getAll(Device device, long timeStamp) throws Exception{
		DBFactory factory = device.getDBFactory();
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" Where DeviceID=? "+
		"and Timestamp>=? and TimeStamp<=? order by deviceid,timestamp desc,position"; 

   	   	Object[] param =  new Object[3];
   	   	param[0] = device.getID();
   	   	param[1] = new Date(timeStamp - 1*1000);
   	   	param[2] = new Date(timeStamp + 1*1000);
   	     
   	   	return factory.getSelect(MBusData.class,new MBusData(device),stmnt,param);
        
	}
    
	public static MBusData getLast(Device device) throws Exception{
			DBFactory factory = device.getDBFactory();
			String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
			+" where DeviceID=?"+" order by TimeStamp desc";
			Object[] param =  new Object[1];
			param[0] = device.getID();
	   	   	// The template has no parent, so init(ResultSet) looks up both the Device and the
	   	   	// MBusDevice from the row's keys; descending order puts the newest row first.
	   	   	return (MBusData)factory.getSelectObject(new MBusData(factory),stmnt,param);
	}
	
	public static MBusData getLast(MBusDevice mBusDevice) throws Exception{
		DBFactory factory = mBusDevice.getDBFactory();
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
		+" where MBusDeviceID=?"+" order by TimeStamp desc";
		Object[] param =  new Object[1];
		param[0] = mBusDevice.getID();
   	   	return (MBusData)factory.getSelectObject(new MBusData(factory),stmnt,param);
	}
	/*-------------------- get the last value regarding the mBusType -------------*/
	public static MBusData  getLast(MBusDevice mBusDevice, long refTime,  int mBusType) throws Exception{
			DBFactory factory = mBusDevice.getDBFactory();
			String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
			+" where MBusDeviceID=? and timeStamp<=? && mBusType=?"+" order by TimeStamp desc";
			Object[] param =  new Object[3];
			param[0] = mBusDevice.getID();
			param[1] = new Date(refTime);
			param[2] = new Integer(mBusType);
	   	   	return (MBusData)factory.getSelectObject(new MBusData(factory),stmnt,param);
		}
	public static MBusData  getLastByPosition(MBusDevice mBusDevice, long refTime,  int position) throws Exception{
		DBFactory factory = mBusDevice.getDBFactory();
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
		+" where MBusDeviceID=? and timeStamp<=? and position=?"+" order by TimeStamp desc";
		Object[] param =  new Object[3];
		param[0] = mBusDevice.getID();
		param[1] = new Date(refTime);
		param[2] = new Integer(position);
   	   	return (MBusData)factory.getSelectObject(new MBusData(factory),stmnt,param);
	}
	
	/*------------- get all of a given type from->till */
	public static DBObjectList<MBusData> getAll(MBusDevice mBusDevice, MBusValueType mBusType, long from, long till) throws Exception{
		DBFactory factory = mBusDevice.getDBFactory();
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" where "+
		"MBusDeviceID=? and timeStamp>? and timeStamp<= ? && mBusType=?"+" order by TimeStamp";

   	   	Object[] param =  new Object[4];
   	   	param[0] = mBusDevice.getID();
   	   	param[1] = new Date(from);
   	   	param[2] = new Date(till);
   	   	// The type object is reduced to its integer code, the same value held in the mBusType
   	   	// column.
   	   	param[3] = new Integer(mBusType.getType());
   	      
   	   	return factory.getSelect(MBusData.class,new MBusData(mBusDevice),stmnt,param);
    }
	
		/*------------- get all of a given position from->till */
		public static DBObjectList<MBusData> getAllByPosition(MBusDevice mBusDevice, int position, long from, long till) throws Exception{
			DBFactory factory = mBusDevice.getDBFactory();
			String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" where "+
			"MBusDeviceID=? and timeStamp>? and timeStamp<= ? and position=?"+" order by TimeStamp";

	   	   	Object[] param =  new Object[4];
	   	   	param[0] = mBusDevice.getID();
	   	   	param[1] = new Date(from);
	   	   	param[2] = new Date(till);
	   	   	param[3] = new Integer(position);
	   	      
	   	   	return factory.getSelect(MBusData.class,new MBusData(mBusDevice),stmnt,param);
	    }
		
		/*-------------------get timeStamp of last entry ---------------------*/
		public static long getLastTimeStamp(Device device) throws Exception{
		   	DBFactory factory = device.getDBFactory();
		   	String stmnt = "SELECT max(timestamp) FROM "+factory.getSchema()+"."+mainTable+" where deviceID=?";
		  
		   	Object[] param =  new Object[1];
		   	param[0] = device.getID();
		   	// The maximum is computed by the database and converted to milliseconds by
		   	// getSelectTime.
		   	long time = factory.getSelectTime(stmnt,param);

		   	return time; 
		  }
		
		/*-------------------get first timeStamp of MBusData ---------------------*/
		public static long getFirstTimeStamp(Device device) throws Exception{
		   	DBFactory factory = device.getDBFactory();
		   	String stmnt = "SELECT min(timestamp) FROM "+factory.getSchema()+"."+mainTable+" where deviceID=?";
		  
		   	Object[] param =  new Object[1];
		   	param[0] = device.getID();
		   	long time = factory.getSelectTime(stmnt,param);

		   	return time; 
		  }
		
		/*-------------------get timeStamp of last entry ---------------------*/
		public static long getLastTimeStamp(MBusDevice mBusDevice) throws Exception{
		   	DBFactory factory = mBusDevice.getDBFactory();
		   	String stmnt = "SELECT max(timestamp) FROM "+factory.getSchema()+"."+mainTable+" where mbusdeviceID=?";
		  
		   	Object[] param =  new Object[1];
		   	param[0] = mBusDevice.getID();
		   	long time = factory.getSelectTime(stmnt,param);

		   	return time; 
		  }
		/*-------------------get first timeStamp of M-Bus data---------------------*/
		public static long getFirstTimeStamp(MBusDevice mBusDevice) throws Exception{
		   	DBFactory factory = mBusDevice.getDBFactory();
		   	String stmnt = "SELECT min(timestamp) FROM "+factory.getSchema()+"."+mainTable+" where mbusdeviceID=?";
		  
		   	Object[] param =  new Object[1];
		   	param[0] = mBusDevice.getID();
		   	long time = factory.getSelectTime(stmnt,param);

		   	return time; 
		  }

	/*----------------- factory method = selecting ----------*/             
   	public static MBusData get(DBFactory factory, long pId) throws Exception{
   	  
   	   	// The key column is named after mainTable, matching the column used in insertStmnt and
   	   	// updateStmnt.
   	   	String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE MBusDataID=?";
   	   							
   	   	Object[] param =  new Object[1];
   	   	param[0] = new Long(pId);
   	 return (MBusData)factory.getSelectObject(new MBusData(factory),stmntGet,param);
	}
 
	public  DBObjectList<DBObject> subList(){
	    	// Each call replaces the inherited subList with a new empty list, so these rows never
	    	// have children.
	    	subList = new DBObjectList<DBObject>(); 
	    	return subList;
	}
	public void setDataTime(long dataTime){
		this.dataTime = set(this.dataTime, dataTime);
	}
	
	public long getDataTime(){
		return dataTime;
	}
	
	public String getUnit(){
		return unit;
	}
	public void setUnit(String unit){
		this.unit= set(this.unit, unit);
	}
	
	public void setPosition(int position) {
		this.position = set(this.position, position);
	}

	public int getPosition() {
		return position;
	}
	
    public void setValue(double value) {
    	this.value = set(this.value, value);
    }
    
    public double getValue() {
    	return value;
    }
    
    public void setFactor(double factor) {
    	this.factor = set(this.factor, factor);
    }
    
    public double getFactor() {
    	return factor;
    }
    
    public void setDIF(int dif){
    	this.dif = dif;
    }
    
    public int getDIF(){
    	return dif;
    }
    
    public void setDIFE(int dife){
    	this.dife = set(this.dife, dife);
    }
    
    public int getDIFE(){
    	return dife;
    }
    
    public void setVIF(int vif){
    	this.vif = set(this.vif, vif);
    }
    
    public int getVIF(){
    	return vif;
    }
    
    public void setVIFE(int vife){
    	this.vife = set(this.vife, vife);
    }
    
    public int getVIFE(){
    	return vife;
    }
    
    public void setMBusType(int mBusType){
    	this.mBusType = set(this.mBusType, mBusType);
    }
    
    public int getMBusType(){
    	return mBusType;
    }
    
    public MBusValueType getMBusValueType(){
    	// Converts the stored integer code into its MBusValueType.
    	return MBusValueType.get(mBusType);
    }
    
    /**
     * Scales the raw value to kilo units: value times factor times a unit multiplier, which is 1
     * for a null or unknown unit.
     */
    public double getBaseValue(){
    	double ret = 0;
    	double uFactor = 1;
    	if(getUnit() != null){
    		 // equalsIgnoreCase matches any case, so gwh, GWh and GW all give a million; for value
    		 // 2, factor 0.5 and unit GWh the result is 2*0.5*1000000 = 1000000.
    		 if(getUnit().equalsIgnoreCase("GWh") || getUnit().equalsIgnoreCase("GW")){
    			 uFactor = 1000*1000;
    		 }else if((getUnit().equalsIgnoreCase("MWh") || getUnit().equalsIgnoreCase("MW")) && !getUnit().startsWith("m")){
    			 uFactor = 1000;
    		 }else if(getUnit().equalsIgnoreCase("Wh")|| getUnit().equalsIgnoreCase("W")){
    			 // Plain watts are divided by 1000; value 1500 with factor 1 and unit Wh gives
    			 // 1.5.
    			 uFactor = 1.0/1000;
    		 }else if(getUnit().equalsIgnoreCase("mWh") || getUnit().equalsIgnoreCase("mW")){
    			 // Reached for units starting with a lowercase m; for example mWh scales by one
    			 // millionth.
    			 uFactor = 1.0/1000000;
    		 }
    	}
    	ret = getValue()*getFactor()*uFactor;
    	
    	return ret;
    }
    
    public boolean isParent(){
    	return parent;
    }
    
    public void setParent(boolean parent){
    	this.parent = parent;
    }
    
    public String toString(){
    	// A parent row is shown by its time and a child row by its position only.
    	if(parent) return Toolbox.getTimeString(timeStamp);
    	else return ""+position;
    }
    public MBusData copy(DBFactory targetFactory)throws Exception{
    	MBusData ret = new MBusData(targetFactory);
    	
    	// The superclass copies its own fields; getDeclaredFields below returns only those
    	// declared in MBusData.
    	super.copy(ret, targetFactory);
    	
    	Field[] f = MBusData.class.getDeclaredFields();
    	Object object1 = null;
    	for(int i=0;i<f.length;i++){
			if(!Modifier.isStatic(f[i].getModifiers())){
				// Field.get boxes primitive fields, so the int, long, double and boolean fields
				// pass the instanceof test below and are copied.
				object1 = f[i].get(this);
				
				// Device and MBusDevice references match none of these types and are left unset,
				// so the copy keeps only the numeric keys and its parents can be looked up again
				// in the target factory; a null unit is skipped but stays null in the new object
				// anyway.
				if(object1 instanceof String || object1 instanceof Integer || object1 instanceof Long 
				|| object1 instanceof Boolean || object1 instanceof BigDecimal || object1 instanceof Double 
				|| object1 instanceof Float  || object1 instanceof byte[]){
					f[i].set(ret, object1);
				}
			}
		}
       // Marks the copy to be inserted, and dirty, so it is written as a new row rather than an
       // update.
       ret.setStoreActionInsertForCopy();
       ret.setDirty();
       return ret;
    }
     public void init(JSONObject j){
    	
    	
		try{
			// Keys must match those written by getJSON; dbobjecttype is not read back here.
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			// Any failure, such as a missing timestamp or datatime, stops the reading at that
			// point: fields read before it keep their new values, the rest keep their old ones,
			// and only a stack trace is printed.
			timeStamp =  j.getDate("timestamp").getTime();
			// The Null getters are used for the optional fields; their result for an absent key
			// comes from the JSON class.
			deviceID = j.getLongNull("deviceid");
			mBusDeviceID = j.getLongNull("mbusdeviceid");
			position = j.getIntNull("position");
			dataTime = j.getDate("datatime").getTime();
			value = j.getDoubleNull("value");
			factor = j.getDoubleNull("factor");
			dif = j.getIntNull("dif");
			dife = j.getIntNull("dife");
			vif = j.getIntNull("vif");
			vife = j.getIntNull("vife");
			mBusType = j.getIntNull("mbustype");
			unit = j.getStringNull("unit");
			// parent exists only in JSON, so this is the only place it is restored from stored
			// data.
			parent = j.getBooleanNull("parent");
		}catch(Exception e){
			e.printStackTrace();
	
 	   	}
    }
 	  
    public JSONObject getJSON(){
		 JSONObject j = new JSONObject();
		 try{
			 j.put("dbobjecttype", getObjectType());
			 j.put("storeaction",getStoreAction());
			 j.put("id", getID());
			 j.putNull("name", getName());
			 j.putNull("description", getDescription());
			 j.put("timestamp", new Date(getTimeStamp()));
			 // Like getInsertPara, the keys come from readID, so the JSON holds a key even when no
			 // parent object is loaded.
			 j.put("deviceid", readID(iDevice, deviceID));
			 j.put("mbusdeviceid", readID(iMBusDevice, mBusDeviceID));
			 j.put("position", getPosition());
			 j.put("datatime", new Date(getDataTime()));
			 j.put("value", getValue());
			 j.put("factor", getFactor());
			 j.put("dif", getDIF());
			 j.put("dife", getDIFE());
			 j.put("vif", getVIF());
			 j.put("vife", getVIFE());
			 j.put("mbustype", getMBusType());
			 j.putNull("unit", getUnit());
			 j.put("parent", isParent());
		 }catch(Exception e){
			 // An error is printed and the partly filled object is still returned, never null.
			 e.printStackTrace();
		 }
		 return j;
	 }

	
 }
