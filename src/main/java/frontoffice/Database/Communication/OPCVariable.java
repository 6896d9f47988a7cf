/*
 * Maps one row of the opcvariable table to an object that holds a typed value, a state and an
 * event time, and can link to a parent variable, a device location and a device. Variables form a
 * tree through ParentID; children are loaded lazily and cached per object. setState passes state
 * changes up the tree, and store saves a changed parent before its child. The static methods run
 * the SQL queries, while init, insert, update and the JSON methods move the same columns between
 * rows, objects and JSON in one fixed order.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class OPCVariable extends DBObject {
	static final long serialVersionUID = 9126455542131893892L;

	/**
	 * Codes kept in the Type column; getTypeText turns them into names, and each setValue overload
	 * sets the matching code.
	 */
	public static final int TYPE_STRING=0;
	public static final int TYPE_INT=1;
	public static final int TYPE_LONG=2;
	public static final int TYPE_DOUBLE=3;
	public static final int TYPE_BOOLEAN=4;
	
	/**
	 * State codes that setState passes up the parent chain; 0, the default, is neither.
	 */
	public static final int STATE_CHANGED=1;
	public static final int STATE_OK=2;

	
	/**
	 * Cache of the direct children, filled on the first opcVariables call and cleared by reload.
	 */
	private  DBObjectList<OPCVariable> opcVariableList = null;

	/**
	 * Static, so every instance shares one generator, built from the factory of whichever object
	 * asks first.
	 */
	protected static DBKeyGenerator keyGenerator = null;

	/**
	 * Each link is held both as a key and as a loaded object; 0 in the key means no link, and the
	 * getter loads the object from the key when needed.
	 */
	protected long parentID = 0;
	protected OPCVariable iParent = null;

	protected long eventTime = 0;
	protected int type = TYPE_STRING;
	protected int state = 0;
	/**
	 * The value is always stored as text; type tells the typed getters how it should be read.
	 */
	protected String value=null;

	protected long deviceLocationID = 0;
	protected DeviceLocation iDeviceLocation = null;

	protected long deviceID = 0;
	protected Device iDevice = null;

	/**
	 * Unqualified here but prefixed with the factory schema in the SELECT statements.
	 */
	public static String mainTable = "opcvariable";

	public OPCVariable(DBFactory factory) throws Exception {
		super(factory);	
	}

	public OPCVariable(DeviceLocation deviceLocation) throws Exception {
		super(deviceLocation.getDBFactory());	
		this.iDeviceLocation = deviceLocation;
	}


	public OPCVariable(OPCVariable parent) throws Exception {
		super(parent.getDBFactory());	
		this.iParent = parent;
		this.parentID = readID(iParent);
	}
	
	public OPCVariable(OPCVariable parent,Device device) throws Exception {
		super(parent.getDBFactory());	
		this.iParent = parent;
		this.parentID = readID(iParent);
		this.iDevice = device;
	}	
	
	public OPCVariable(Device device) throws Exception {
		super(device.getDBFactory());	
		this.iDevice = device;
	}	

	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator== null)
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		return keyGenerator;
	}

	public int getObjectType() {
		return 55;
	}

	/**
	 * Unknown codes fall through as their digits, so type 7 gives "7".
	 */
	public String getTypeText() {
		String ret = "" + this.type; 
		if (this.type == TYPE_STRING)
			ret = "string";
		else if (this.type == TYPE_INT)
			ret = "int";
		else if (this.type == TYPE_LONG)
			ret ="long";
		else if (this.type == TYPE_DOUBLE)
			ret ="double";
		else if (this.type == TYPE_BOOLEAN)
			ret ="boolean";

		return ret;
	}


	/**
	 * Loads the parent only when a key is set and no object is held; a load failure is printed and
	 * null is returned.
	 */
	public OPCVariable getParent() {
		if ((this.iParent == null) && (this.parentID > 0))
			try {
				this.iParent = OPCVariable.get(getDBFactory(),this.parentID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return this.iParent;
	}

	public void setParent(OPCVariable parent) {
		this.iParent = set(this.iParent, parent);
		this.parentID = readID(this.iParent);
	}

	public void setDeviceLocation(DeviceLocation deviceLocation) {
		this.iDeviceLocation = set(this.iDeviceLocation, deviceLocation);
		this.deviceLocationID = readID(this.iDeviceLocation);
	}

	/**
	 * Loads by deviceLocationID whenever no object is held, without checking the key first.
	 */
	public DeviceLocation getDeviceLocation() {
		if (this.iDeviceLocation == null)
			try {
				this.iDeviceLocation = DeviceLocation.get(getDBFactory(),this.deviceLocationID);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		return this.iDeviceLocation;
	}
	
	public void setDevice(Device device) {
		this.iDevice = set(this.iDevice, device);
		this.deviceID = readID(this.iDevice);
	}

	public Device getDevice() {
		if (this.iDevice == null)
			try {
				this.iDevice = Device.get(getDBFactory(),this.deviceID);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		return this.iDevice;
	}	

	public int getType() {
		return this.type;
	}
	public void setType(int type) {
		this.type = set(this.type, type);
	}

	public int getState() {
		return this.state;
	}
	
	
	/**
	 * Setting CHANGED marks each ancestor CHANGED until one already is; setting OK marks the
	 * parent OK only when all its other children are OK, and that call then checks the next level
	 * up.
	 */
	public void setState(int state) {
		this.state = set(this.state, state);
		if ((state==STATE_CHANGED) && (this.getParent()!=null) && (this.getParent().getState()!=STATE_CHANGED)) {
			this.getParent().setState(state);
		} else if ((state==STATE_OK) && (this.getParent()!=null)) {
		
			// the parent is OK only when all of its children are OK
			boolean ok=true;
			
			// Siblings come from the parent's cached child list, which may hold another instance
			// for this same row, so this row is skipped by id and its new state is not read from
			// the list. Example: parent P with children A (OK) and B; B.setState(STATE_OK) finds A
			// OK and sets P to OK.
			try {
				for (OPCVariable child:this.getParent().opcVariables()) {
					if ((child.getid()!=this.getid()) && (child.getState()!=STATE_OK)) {
						ok=false;
						break;
					}
				}
				if (ok)
					this.getParent().setState(STATE_OK);					
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public String getValue() {
		return this.value;
	}


	/**
	 * A null or unparsable value prints the stack trace and returns 0, so 0 cannot tell a stored
	 * zero from a bad value.
	 */
	public int getValueInt() {
		int ret=0;
		try {
			ret = Integer.parseInt(value);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return ret;
	}

	public long getValueLong() {
		long ret=0;
		try {
			ret = Long.parseLong(value);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return ret;
	}

	public double getValueDouble() {
		double ret=0;
		try {
			ret = Double.parseDouble(value);
		} catch (Exception e) {
			Debug.println(this.name+ " Value:"+this.value);
			e.printStackTrace();
		}		
		return ret;
	}

	/**
	 * Boolean.parseBoolean does not throw; it returns true only for "true" in any case, and false
	 * for null or other text.
	 */
	public boolean getValueBoolean() {
		boolean ret=false;
		try {
			ret = Boolean.parseBoolean(value);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return ret;
	}



	/**
	 * Each overload sets the type code first and then stores the text form, so setValue(3.5)
	 * leaves type DOUBLE and value "3.5".
	 */
	public void setValue(String value) {
		setType(TYPE_STRING);
		this.value = setNullOK(this.value, value);
	}

	public void setValue(boolean v) {
		setType(TYPE_BOOLEAN);
		this.value = setNullOK(this.value,""+v);
	}

	public void setValue(int v) {
		setType(TYPE_INT);
		this.value = setNullOK(this.value,""+v);
	}

	public void setValue(long v) {
		setType(TYPE_LONG);
		this.value = setNullOK(this.value,""+v);
	}

	public void setValue(double v) {
		setType(TYPE_DOUBLE);
		this.value = setNullOK(this.value,""+v);
	}





	public long getEventTime() {
		return this.eventTime;
	}
	public void setEventTime(long eventTime) {
		this.eventTime = set(this.eventTime, eventTime);
	}


	public String getMainTable() {
		return OPCVariable.mainTable;
	}

	/**
	 * Picks the constructor from the links this object holds, in this order: parent and device,
	 * then device location, then parent alone, then the factory alone. A SQLException or
	 * DBException is printed and null returned.
	 */
	public DBObject getNew() throws Exception {
		OPCVariable opcVariable = null;
		try {
			if ((this.iParent!=null)&&(this.iDevice!=null))
				opcVariable = new OPCVariable(this.iParent,this.iDevice);			
			else if (this.iDeviceLocation!=null)
				opcVariable = new OPCVariable(this.iDeviceLocation);			
			else if (this.iParent!=null)
				opcVariable = new OPCVariable(this.iParent);
			else
				opcVariable = new OPCVariable(getDBFactory());
			
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return opcVariable;
	}

	/**
	 * Reads the link keys only; the linked objects are loaded later by their getters.
	 */
	public void init(ResultSet rs) throws Exception {
		super.init(rs);

		this.parentID = rs.getLong("ParentID");
		this.deviceID = rs.getLong("DeviceID");
		this.deviceLocationID = rs.getLong("DeviceLocationID");

		this.eventTime = getDBTool().getDATE(rs, "EventTime");
		this.type = rs.getInt("Type");
		this.state = rs.getInt("State");
		this.value = rs.getString("Value");
	}


	/**
	 * The eleven placeholders follow the column order, which insert fills by index.
	 */
	static String insertStmnt	=  "INSERT INTO "+ OPCVariable.mainTable+ " (" 
			+ OPCVariable.mainTable + "ID,Name,Description,TimeStamp"
			+",ParentID,DeviceLocationID,DeviceID,"
			+ "EventTime,Type,State,value) VALUES (?,?,?,?,?, ?,?,?,?,? ,?)"; 


	public long insert() throws Exception {

		String stmnt = OPCVariable.insertStmnt;
		Object[] param = new Object[11];    	

		param[0]=  this.id;
		param[1]=  this.name;
		param[2]=  this.description; 
		// The TimeStamp column gets the current date on insert, while update writes the object's
		// own timeStamp.
		param[3]=  getCurrentDate();

		param[4]=   readID(this.iParent, this.parentID);
		param[5]=   readID(this.iDeviceLocation, this.deviceLocationID);
		param[6]=   readID(this.iDevice, this.deviceID);

		param[7]=  new java.util.Date(this.eventTime);
		param[8]=  this.type;
		param[9]=  this.state;
		param[10]=  this.value;



		return executeInsert(stmnt,param);
	}

	/**
	 * The id comes last because it fills the WHERE placeholder.
	 */
	static String updateStmnt = "UPDATE "+ OPCVariable.mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? "
			+ 				",ParentID=?,DeviceLocationID=?,DeviceID=?,"+
			"EventTime=?,Type=?,State=?,Value=?"+
			" WHERE "+ OPCVariable.mainTable+"ID=?";

	public int update() throws Exception {
		String stmnt = OPCVariable.updateStmnt;
		Object[] param = new Object[11];    	
		param[0]=  this.name;
		param[1]=  this.description;
		param[2]=  new java.util.Date(this.timeStamp);

		param[3]=   readID(this.iParent, this.parentID);
		param[4]=   readID(this.iDeviceLocation, this.deviceLocationID);
		param[5]=   readID(this.iDevice, this.deviceID);

		param[6]=   new java.util.Date(this.eventTime);
		param[7]=    this.type;
		param[8]=   this.state;
		param[9]=  this.value;
		param[10]=  this.id;
		return executeUpdate(stmnt,param);
	} 



	/**
	 * Removes every variable linked to the device in one statement, without loading or touching
	 * any child rows.
	 */
	public static void delete(Device device) throws Exception {
		// delete all opc variables of the device
		String stmnt = "delete from "+mainTable +" where deviceid is not null and deviceid=?";


		Object[] param = new Object[1];    	
		param[0] = device.getid();

		device.getDBFactory().executeUpdate(stmnt,param);			
	}		




	// GET // 

	public static DBObjectList<OPCVariable> getAll(DBFactory factory) throws Exception {
		String stmnt = 	"SELECT * FROM "+ factory.getSchema()+"."+OPCVariable.mainTable+" where ParentID is null"
				+" order by name";

		Object[] param = new Object[0];    
		return factory.getSelect(OPCVariable.class,new OPCVariable(factory),stmnt,param);
	}

	/**
	 * Returns the direct children of the given variable; deeper levels are loaded through each
	 * child's own opcVariables.
	 */
	public static DBObjectList<OPCVariable> getAll(OPCVariable opcVariable) throws Exception {
		DBFactory factory = opcVariable.getDBFactory();
		String stmnt = 	"SELECT * FROM "+ factory.getSchema()+"."+mainTable+" where ParentID is not null"
				+" and ParentID=?"
				+" order by name";    	    
		Object[] param = new Object[1];
		param[0] = opcVariable.getID();
		return factory.getSelect(OPCVariable.class,new OPCVariable(opcVariable),stmnt,param);
	}

	/**
	 * Finds orphans: rows whose ParentID points to no existing row in the same table.
	 */
	public static DBObjectList<OPCVariable> getAllLost(DBFactory factory) throws Exception {
		String stmnt = 	"select * from "+ factory.getSchema()+"."+mainTable
				+" where parentid is not null and parentid not in (select "+mainTable+"id from "+ factory.getSchema()+"."+mainTable+")";
		Object[] param = new Object[0];    
		return factory.getSelect(OPCVariable.class,new OPCVariable(factory),stmnt,param);
	}

	
	
	/**
	 * Same as the children query, but limited to children in the given state.
	 */
	public static DBObjectList<OPCVariable> getAll(OPCVariable opcVariable,int state) throws Exception {
		DBFactory factory = opcVariable.getDBFactory();
		String stmnt = 	"SELECT * FROM "+ factory.getSchema()+"."+mainTable+" where ParentID is not null"
				+" and ParentID=? and state=?"
				+" order by name";    	    

		Object[] param = new Object[2];
		param[0] = opcVariable.getID();
		param[1] = state;
		return factory.getSelect(OPCVariable.class,new OPCVariable(opcVariable),stmnt,param);
	}
	
	
	public static OPCVariable get(DBFactory factory, long pId) throws Exception {


		String stmntGet = 	"SELECT * FROM "+ factory.getSchema()+"."+OPCVariable.mainTable+" WHERE OPCVariableID=?";  

		Object[] param = new Object[1];         
		param[0] =new Long(pId);

		OPCVariable opcVariable = (OPCVariable) factory.getSelectObject(new OPCVariable(factory),stmntGet,param);     
		return opcVariable;   		
	}	


	public static OPCVariable get(DeviceLocation deviceLocation) throws Exception {
		DBFactory factory= deviceLocation.getDBFactory();
		String stmntGet = 	"SELECT * FROM "+ factory.getSchema()+"."+OPCVariable.mainTable+" WHERE "+
				"DeviceLocationID=?";  

		Object[] param = new Object[1];    	
		param[0] = deviceLocation.getID();

		OPCVariable opcVariable = (OPCVariable) factory.getSelectObject(new OPCVariable(deviceLocation),stmntGet,param);     
		return opcVariable;   		
	}		


	/*  Set all boolean variables whose name matches the pattern name to the value value */
	public static int setAll(DBFactory factory,String name,boolean value) throws Exception, SQLException {

		String deleteStmnt = "UPDATE "+ factory.getSchema()+"."+OPCVariable.mainTable+
				" set value=?,state=? WHERE type="+TYPE_BOOLEAN+" and upper(name) like upper(?)";

		Object[] param = new Object[3];
		if (value)
			param[0]= "true";
		else
			param[0]= "false";
		
		param[1]= STATE_OK;
		param[2]=name;
		
		int i =factory.executeUpdate(deleteStmnt,param);
		
		return i;
	}	


	public static OPCVariable get(Device device) throws Exception
	{
		DBFactory factory= device.getDBFactory();
		String stmntGet = 	"SELECT * FROM "+ factory.getSchema()+"."+OPCVariable.mainTable+" WHERE "+
				" deviceid=?";

		Object[] param = new Object[1];    	
		param[0] = device.getID();

		OPCVariable opcVariable = (OPCVariable) factory.getSelectObject(new OPCVariable(device),stmntGet,param);
		return opcVariable;
	}




	/*---------------------------------------------------------------------------------
	 * 
	 * SUB Operations
	 * 
	 * ------------------------------------------------------------------------------- */


	public OPCVariable createOPCVariable() throws Exception {
		OPCVariable opcVariable = new OPCVariable(this);
		this.opcVariables().add(opcVariable);
		return opcVariable;
	}

	public DBObjectList<OPCVariable> opcVariables() throws Exception
	{		
		if (this.opcVariableList == null) {
			this.opcVariableList = getAll(this);
		}
		return this.opcVariableList;
	}

	



	/**
	 * Walks the tree depth-first, each child followed by its own descendants: for A with children
	 * B (which has C) and D it returns B, C, D.
	 */
	public ArrayList<OPCVariable> allSubOPCVariables() throws Exception 
	{
		ArrayList<OPCVariable> list = new ArrayList<OPCVariable>();	
		for (OPCVariable opcvariable:this.opcVariables()) {
			list.add(opcvariable);
			list.addAll(opcvariable.allSubOPCVariables());
		}
		return list;
	}	

	/**
	 * Builds a new list on each call from the cached child list without loading it.
	 */
	public DBObjectList<DBObject> subList()
	{

		this.subList = new DBObjectList<DBObject>();

		subList.addSub(this.opcVariableList);

		return subList;
	}

	/**
	 * Dropping the child cache makes the next opcVariables call read the children again.
	 */
	public void reload() throws Exception
	{

		this.opcVariableList = null;

		super.reload();

	}

	/**
	 * Counts at most two ancestors, so a root is 0, its child 1, and anything deeper 2.
	 */
	public int getLevel() {
		int level = 0;
		if (getParent()!=null) {
			level++;
			if (getParent().getParent()!=null) {
				level++;
			}
		}
		return level;
	}
	
	
	public void store() throws Exception {
		
		// The parent is stored first only when it has unsaved changes and its own state is
		// CHANGED, as setState passes it up.
		if ((state==STATE_CHANGED) && (this.getParent()!=null) && (this.getParent().getState()==STATE_CHANGED) && (this.getParent().isDirty())) {
			this.getParent().store();			
		}
		super.store();
	}
	

	/**
	 * Copies by reflection only the non-static fields of this class whose values are a String, a
	 * boxed number, a Boolean or a byte array. Primitive fields such as the keys, type and state
	 * are read as boxed values and copied, while null fields, linked objects and the child cache
	 * are left unset.
	 */
	public OPCVariable copy(DBFactory targetFactory) throws Exception {

		OPCVariable ret = new OPCVariable(targetFactory);					
		super.copy(ret,targetFactory);


		Field[] fields = OPCVariable.class.getDeclaredFields();
		Object fieldValue = null;

		for (int i=0;i < fields.length;i++) {			    
			// only instance fields holding simple values
			if (!Modifier.isStatic(fields[i].getModifiers())) {
				fieldValue = fields[i].get(this);
				if ((fieldValue instanceof String)
						||(fieldValue instanceof Integer)
						||(fieldValue instanceof Long)
						||(fieldValue instanceof Boolean)
						||(fieldValue instanceof java.math.BigDecimal)
						||(fieldValue instanceof Double)
						||(fieldValue instanceof Float)
						||(fieldValue instanceof byte[])) {
					fields[i].set(ret,fieldValue);
				} 
			} 
		}								
		// The copy is marked for insert and as dirty so that storing it writes a new row through
		// the target factory.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();

		return ret;
	}

	/**
	 * Any exception stops reading at that key and is printed, so fields after it keep their
	 * earlier values.
	 */
	public void init(JSONObject j) {
		try {									
			this.setStoreActionNotChecked(j.getIntNull("storeaction"));

			this.id = j.getLong("id");
			this.name = j.getString("name");
			this.description = j.getString("description");
			this.timeStamp = j.getDate("timestamp").getTime();

			this.parentID = j.getLongNull("parentid");

			this.eventTime = j.getDate("eventtime").getTime();
			this.type = j.getIntNull("type");
			this.state = j.getIntNull("state");
			this.value = j.getStringNull("value");

			this.deviceLocationID = j.getLongNull("devicelocationid");
			this.deviceID = j.getLongNull("deviceid");


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the same lowercase keys that init(JSONObject) reads; dbobjecttype comes from
	 * getObjectType and is not read back by init.
	 */
	public JSONObject getJSON() {

		JSONObject j = new JSONObject();

		try {
			j.put("dbobjecttype",this.getObjectType());
			j.put("storeaction",this.getStoreAction());

			j.put("id",this.getID());
			j.putNull("name",this.getName());
			j.putNull("description",this.getDescription());
			j.put("timestamp",new java.util.Date(this.getTimeStamp()));

			j.put("parentid",this.readID(this.iParent,this.parentID));
			j.put("eventtime",new java.util.Date(this.getEventTime()));
			j.put("type",this.getType());
			j.put("state",this.getState());
			j.putNull("value",this.getValue());	
			j.put("devicelocationid",this.readID(this.iDeviceLocation,this.deviceLocationID));
			j.put("deviceid",this.readID(this.iDevice,this.deviceID));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return j;
	}
	
	
	
}
