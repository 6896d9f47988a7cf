/*
 * DeviceLocation is a row of the devicelocation table that forms a tree through ParentID and
 * carries address, contact and coordinate fields. Static finders build SQL against the factory
 * schema and pass a prototype instance to the factory's select methods. Data comes in through
 * init(ResultSet) or init(JSONObject) and goes out through the insert/update parameter arrays or
 * getJSON. Child locations and devices are loaded lazily and cached per instance. The recursive
 * helpers allChilds and containsDeviceType walk the whole subtree below a location.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBRightObject;
import frontoffice.Database.Security.DBGroup;
import frontoffice.Database.json.JSONObject;
import frontoffice.Gui.SimpleTree.DeviceChannel;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class DeviceLocation
	extends DBRightObject
	implements Serializable {
	static final long serialVersionUID = -786715932961559616L;
	/**
	 * Cache of this location's devices, filled on the first devices() call and cleared by
	 * reload().
	 */
	private DBObjectList<Device> deviceList = null;
	/**
	 * Cache of the direct child locations, filled on the first childs() call; reload() does not
	 * clear it.
	 */
	private DBObjectList<DeviceLocation> childList = null;
	
	protected String street="";
	protected String city="";
	protected String postalCode="";
	protected String state="";
	protected String telephone="";
	protected String fax="";
	protected String email="";
	protected String firstName="";
	protected String lastName="";
	/**
	 * Unlike the address fields, these three start as null; their getters turn null or blank
	 * values into "" (importName falls back to name instead).
	 */
	private String secName=null;
	private String firma=null;
	private String importName = null;
	/**
	 * Static, so every instance shares one generator, built from whichever factory first calls
	 * getKeyGenerator.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	public static String mainTable = "devicelocation";
	
	/**
	 * The parent is held both as an id and as an object; getParent fills the object from the id on
	 * demand, and 0 means no parent.
	 */
	protected long parentID = 0;
	protected DeviceLocation iParent = null;
	double latitude=0;
	double longitude=0;


	public DeviceLocation(DBFactory f) throws Exception {
	    super(f);
	}
	
    public DeviceLocation(DeviceLocation parent) throws Exception {
        super(parent.getDBFactory());
        iParent = parent;
        parentID = parent.getid();
    }
    
    /**
     * Loads the parent by id only when it is not cached and parentID is positive; with parentID 0
     * it returns null. A failed load prints the stack trace and also returns null.
     */
    public DeviceLocation getParent() {
        if(iParent == null && parentID > 0) {
            try {
                iParent = get(getDBFactory(), parentID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iParent;
    }
    
    /**
     * parentID always follows the stored object, so clearing the parent resets the id to 0.
     */
    public void setParent(DeviceLocation deviceLocation) {
        iParent = set(iParent, deviceLocation);
        if(iParent == null){
            parentID = 0;
        } else {
            parentID = iParent.getid();
        }
    }
	 
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator==null) {
			keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable()); 
		}
		return keyGenerator;
	}
    public int getObjectType() {
        return 1;
    }
	
	/**
	 * Picks a non-blank secName first, else "city-name" when a city is set, else the plain name.
	 * Example: secName blank, city "Bern", name "Hall" gives "Bern-Hall".
	 */
	public String getNameInTree() {
	    String ret = name;
	    if(getSecName().length() > 0) {
	        ret = getSecName();
	    } else if(getCity() != null && getCity().length() > 0) {
	        ret = getCity() + "-" + getName();
	    }
	    return ret;
	}
	
	/**
	 * Writes the normalized "" back into the field, so a whitespace-only value is replaced for
	 * good.
	 */
	public String getSecName() {
		if(secName == null) {
			secName = "";
		} else if(secName.trim().length() == 0) {
			secName = "";
		}
		return secName;
	}

	public void setSecName(String secName) {
		this.secName = setNullOK(this.secName, secName);	
	}
	
	public String getFirma() {
		if(firma == null) {
		    firma = "";
		} else if(firma.trim().length() == 0) {
		    firma = "";
		}
		return firma;
	}

	public void setFirma(String firma) {
		this.firma = setNullOK(this.firma, firma);	
	}

    
	public String getStreet() {return street;}
	
	public void setStreet(String str) {
		street = setNullOK(street,str);
	}
	
	
	
	public String  getState() {
		return state;
	}
	
	public void setState(String state) {
	    this.state = setNullOK(this.state,state);
	}

	public String getEMail() {
		return email;
	}
	
	public void setEMail(String eMail) {
	    email = setNullOK(email,eMail);
	}

	public String getPostalCode() {
		return postalCode;
	}


	public void setPostalCode(String postalCode) {
	    this.postalCode=setNullOK(this.postalCode, postalCode);
	}


	/**
	 * The fallback copies name into importName, so a later change of name does not change an
	 * import name already filled this way.
	 */
	public String getImportName() {
	    if(importName==null || importName.trim().length()==0)
	        importName=name;
		return importName;
	}


	public void setImportName(String importName) {
	    this.importName = setNullOK(this.importName, importName); 
	}

	public String getCity() {
				
		return city;
	}

	public void setCity(String city) {
	    this.city = setNullOK(this.city, city);
		
	}
	
	
	public String getTelephone() {
		return telephone;
	}
	
	public void setTelephone(String tel) {
	    telephone = setNullOK(telephone,tel);
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
	    this.firstName = setNullOK(this.firstName, firstName);  
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
	    this.lastName = setNullOK(this.lastName, lastName);
	}
	
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
	    this.latitude = set(this.latitude, latitude);
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
	    this.longitude = set(this.longitude, longitude);
	}
 
	public String getMainTable() {
		return mainTable;
	}
    
	/**
	 * The copy keeps the parent only when the parent object is loaded; a bare parentID is not
	 * carried over. SQLException and DBException are printed and give null.
	 */
	public DBObject getNew() throws Exception{
        DeviceLocation deviceLocation = null;
        try {
            if(iParent != null){
                deviceLocation = new DeviceLocation(iParent);
            } else {
                deviceLocation = new DeviceLocation(getDBFactory());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBException e) {
            e.printStackTrace();
        }
        return deviceLocation;
	}

	
	/**
	 * super.init must run first because the importName fallback below reads name. String columns
	 * may come back null from the database.
	 */
	public void init(ResultSet rs) throws Exception {
	    super.init(rs);
	    street=rs.getString("Street");
	    city=rs.getString("City");
	    postalCode=rs.getString("PostalCode");
	    state=rs.getString("State");
	    telephone=rs.getString("Telephone");
	    fax=rs.getString("Fax");
	    email=rs.getString("Email");
	    firstName=rs.getString("FirstName");
	    lastName=rs.getString("LastName");
	    secName=rs.getString("SecName");  
	    importName=rs.getString("ImportName");  
		firma=rs.getString("firma");
		latitude=rs.getDouble("latitude");
		longitude=rs.getDouble("longitude");
	    
	    if (importName==null ||importName.trim().length()==0)
	    	importName=name;
	    // JDBC getLong returns 0 for SQL NULL, so root rows get parentID 0.
	    parentID = rs.getLong("ParentID");
	}
	
	/**
	 * The 20 placeholders follow this column order, and the param indices in insert() must match
	 * it one to one.
	 */
	static String insertStmnt = "INSERT INTO " + mainTable+" ("+mainTable + "ID,"+
	 "Name,Description,"+
	 "TimeStamp,Street,City,"+
	 "PostalCode,State,TelePhone,"+
	 "Fax,EMail,FirstName,LastName,DBUserID,SecName,ImportName,Firma,ParentID,Latitude,Longitude)"+
	 " VALUES (?,?,?,?,?,"+
	 " ?,?,?,?,?,"+
	 " ?,?,?,?,? ,?,?,?,?,?)";
	
		 
	 /** The method to insert this object to the database */
	 public long insert() throws Exception {
	 	// param[3] takes the current date, not the object's timeStamp as update() does.
	 	Object param[] = new Object[20];
	 	param[0]=id;
	 	param[1]=name;
	 	param[2]=description;
	 	param[3]=getCurrentDate();
	 	param[4]=street;
	 	param[5]=city;
	 	param[6]=postalCode;
	 	param[7]=state;
	 	param[8]=telephone;
	 	param[9]=fax;
	 	param[10]=email;
	 	param[11]=firstName;
	 	param[12]=lastName;     
	    param[13]=readID(owner,dbUserID);
	    param[14]=secName;       
	    param[15]=importName;       
	    param[16]=firma;
	    param[17]=readID(iParent,parentID);
		param[18]= latitude;
		param[19]= longitude;
			  	
	 	return executeInsert(insertStmnt,param);
	 } 
	 
	 
	 /**
	  * The id comes last in the parameters because it fills the WHERE placeholder.
	  */
	 static String updateStmnt = "UPDATE " + mainTable + 
	 							" SET NAME=?,DESCRIPTION=?,TimeStamp=? "+
	 							",Street=?,City=?,PostalCode=?,State=?,"+
	 							"TelePhone=?,Fax=?,EMail=?,FirstName=?,LastName=?,DBUserID=?,SecName=?,ImportName=?,"+
	 							"Firma=?,ParentID=?,Latitude=?,Longitude=? "+
								" WHERE "+mainTable+"ID=?";
								 
	 
	 /** The method to update this object to the database */
	 public int update() throws Exception {
	 	Object param[] = new Object[20];
	 	param[0]=name;
	 	param[1]=description;
	 	// timeStamp is kept as epoch milliseconds and turned into a Date for the driver.
	 	param[2]=new java.util.Date(timeStamp);
	 	param[3]=street;
	 	param[4]=city;
	 	param[5]=postalCode;
	 	param[6]=state;
	 	param[7]=telephone;
	 	param[8]=fax;
	 	param[9]=email;
	 	param[10]=firstName;
	 	param[11]=lastName;     
	    param[12]=readID(owner,dbUserID);
	    param[13]=secName;       
	    param[14]=importName;  
	    param[15]=firma;
	    param[16]= readID(iParent,parentID);
	    param[17]= latitude;
	    param[18]= longitude;
	 	param[19]=id;
	 	return executeUpdate(updateStmnt,param);
	 } 
	 
	/**
	 * Returns only root locations, those with no ParentID.
	 */
	public static DBObjectList<DeviceLocation> getAll(DBFactory factory) throws Exception {
	    String stmnt = "SELECT * FROM " + factory.getSchema() + "."+mainTable + " where parentid is null order by name,lastName,FirstName,city";
		Object param[] = new Object[0];
		return factory.getSelect(DeviceLocation.class,new DeviceLocation(factory), stmnt, param);
	}
	
    /**
     * Returns the direct children of this location; the prototype carries this as parent, so
     * getNew hands out instances with the same parent.
     */
    public DBObjectList<DeviceLocation> getAll() throws Exception {
        String stmnt = "SELECT * FROM " + getDBFactory().getSchema() + "."+mainTable + " where parentid is not null and parentID=?";
        Object param[] = new Object[1];
        param[0]=getID();
        return getDBFactory().getSelect(DeviceLocation.class,new DeviceLocation(this), stmnt, param);
    }
	
	 
	/**
	 * Name and city become prefix patterns. The third parameter lets rows with no city through
	 * only when the city pattern is "%%". Example: a filter with city "%" gives "%%", so null
	 * cities match; city "Ber" gives "Ber%" and leaves them out.
	 */
	public static DBObjectList<DeviceLocation> getAll(DBFactory factory, DeviceLocationFilter filter) throws Exception {
		String stmnt = "SELECT * FROM " + factory.getSchema() + "."+mainTable + " where upper(name) like upper(?) "+
					   " and (upper(city) like upper(?) or (city is null and ?='%%'))"+
		               " order by name,lastName,FirstName,city";
		Object param[] = new Object[3];
		param[0]=filter.getName()+"%";
		param[1]=filter.getCity()+"%";
		param[2]=filter.getCity()+"%";
		return factory.getSelect(DeviceLocation.class,new DeviceLocation(factory), stmnt, param);
	}
	
	
	 
	 public static DeviceLocation get(DBFactory factory,long pId) throws Exception {
	 	String stmntGet = "SELECT * FROM " + factory.getSchema() + "."+mainTable+ " WHERE DeviceLocationID=?";
	 	Object param[] = new Object[1];
	 	param[0]=new Long(pId);
	 	DeviceLocation a = (DeviceLocation) factory.getSelectObject(new DeviceLocation(factory), stmntGet, param);
	 	return a;
	 }

		
	/**
	 * The name is used as the LIKE pattern as given, with no wildcard appended, and the match
	 * ignores case.
	 */
	public static DeviceLocation find(DBFactory factory, String name) throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "."+mainTable+ " WHERE upper(name) like upper(?)";
		Object param[] = new Object[1];
		param[0]=name;
		DeviceLocation a = (DeviceLocation) factory.getSelectObject(new DeviceLocation(factory), stmntGet, param);
		return a;
	}
	
	public static DeviceLocation findByImportName(DBFactory factory, String importName) throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "."+mainTable+ " WHERE upper(importName) like upper(?)";
		Object param[] = new Object[1];
		param[0]=importName;
		return (DeviceLocation) factory.getSelectObject(new DeviceLocation(factory), stmntGet, param);
	}
	
	/**
	 * Finds the location named "Default"; no wildcards are added to that pattern.
	 */
	public static DeviceLocation getDefault(DBFactory factory) throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "."+mainTable+ " WHERE Name like ?";
		Object param[] = new Object[1];
		param[0]=new String("Default");
		DeviceLocation a = (DeviceLocation) factory.getSelectObject(new DeviceLocation(factory), stmntGet, param);
		return a;
	}
	
	/**
	 * The new device is added only to the cached list; it is not stored here.
	 */
	public Device createDevice() throws Exception{
	    Device a = new Device(this);
	    devices().add(a);
	    return a;
	}
	
	/**
	 * Creates and stores the default location only when the current user's group is ADMINISTRATOR;
	 * other users get null when it does not exist yet.
	 */
	public static DeviceLocation getDefaultDeviceLocation(DBFactory factory) throws Exception {
		DeviceLocation a = getDefault(factory);
		if (a==null && factory.getDBUser().getDBGroup().getType()==DBGroup.ADMINISTRATOR){
			a = new DeviceLocation(factory);
			a.setName("Default");
			a.setDescription("Nicht zugeordnete Geräte.");
			a.setCity("Unbekannt");
			a.store();
		}
		return a;
	}
	
	/**
	 * Linear search using Device.equals that stops at the first match.
	 */
	public boolean containsDevices(Device device) throws Exception {
		boolean ret = false;
		Iterator<Device> it = devices().iterator();
		Device d=null;
		while (it.hasNext()&& !ret) {
			d = it.next();
			if (d.equals(device))
				ret=true;
		}
		return ret;
	}
	
	public DBObjectList<Device> devices() throws Exception {
		if (deviceList==null) {
			deviceList = Device.getAll(this);
		}
		return deviceList;
	}
	
	/**
	 * Queried on each call; unlike devices(), the result is not cached.
	 */
	public DBObjectList<Device> deletedDevices() throws Exception {
	    return Device.getAllDeleted(this);
	}
	
	/**
	 * Uses the child and device caches as they stand, without calling childs() or devices(), so
	 * lists not yet loaded are not fetched here.
	 */
	public DBObjectList<DBObject> subList(){
		subList =new DBObjectList<DBObject>();
		subList.addSub(childList);
		subList.addSub(deviceList);
		return subList;
	}
	
	public void store() throws Exception {
	    super.store();
	}
	
	/**
	 * Only the device cache is cleared; childList and the MSL4 flag keep their values.
	 */
	public void reload() throws Exception {
		deviceList = null;
		super.reload();
	}
	
	/**
	 * When no variable exists for this location, one is created, named after the location, and
	 * stored at once.
	 */
	public OPCVariable getOrCreateOPCVariable() throws Exception {
	    OPCVariable v = OPCVariable.get(this);
	    if(v==null) {
	        v = getDBFactory().createOPCVariable();
	        v.setDeviceLocation(this);
	        v.setName(getName());
	        v.store();
	    }
	    return v;
	}
	
    public OPCVariable getOPCVariable() throws Exception {
        return OPCVariable.get(this);
    }
	
	/**
	 * Reflection copies every non-static field of this class whose value is a String, Boolean or
	 * boxed number. latitude and longitude are boxed to Double by Field.get, and parentID to Long.
	 * Null values, lists and the parent object are skipped.
	 */
	public DeviceLocation copy(DBFactory targetFactory) throws Exception {
    	DeviceLocation ret = new DeviceLocation(targetFactory);
        super.copy(ret,targetFactory);
        Field[] f  = DeviceLocation.class.getDeclaredFields();
        Object object =null;
        for(int i=0;i<f.length;i++){
            object=f[i].get(this);
            if(!Modifier.isStatic(f[i].getModifiers())){
                if (object instanceof String || object instanceof Integer || object instanceof Long || object instanceof Boolean ||
                    object instanceof BigDecimal || object instanceof Double || object instanceof Float) {
                    f[i].set(ret, object);
                }
            }
        }
        // Marking the copy for insert and dirty makes its store write a new row through the target
        // factory.
        ret.setStoreActionInsertForCopy();
        ret.setDirty();
        return ret;
	}
	
	/**
	 * Any exception is printed and leaves the object partly filled, with every field read before
	 * the failing key already set.
	 */
	public void init(JSONObject j) {
        try {
            setStoreActionNotChecked(j.getIntNull("storeaction"));
            id=j.getLong("id");
            name=j.getString("name");
            description=j.getString("description");
            timeStamp=j.getDate("timestamp").getTime();
            dbUserID=j.getLongNull("dbuserid");
            
            // Now set own properties
            street=j.getStringNull("street");
            city=j.getStringNull("city");    
            postalCode=j.getStringNull("postalcode");    
            state=j.getStringNull("state");    
            telephone=j.getStringNull("telephone");    
            fax=j.getStringNull("fax");    
            email=j.getStringNull("email");    
            firstName=j.getStringNull("firstname");    
            lastName=j.getStringNull("lastname");    
            secName=j.getStringNull("secname");
            firma=j.getStringNull("firma");
            importName=j.getStringNull("importname");

            parentID=j.getLongNull("parentid");
            latitude=j.getDouble("latitude");
            longitude=j.getDouble("longitude");
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * The keys mirror those read by init(JSONObject). secName, firma and importName go through
	 * their getters, so blank values are written as "" and importName as name.
	 */
	public JSONObject getJSON() {
	    JSONObject j = new JSONObject();
        try {
            j.put("dbobjecttype", getObjectType());
            j.put("storeaction", getStoreAction());
            j.put("id",getID());
            j.putNull("name",getName());
            j.putNull("description",getDescription());
            j.put("timestamp",new Date(getTimeStamp()));
            
            j.put("dbuserid",readID(owner,dbUserID));
            j.putNull("street",getStreet());
            j.putNull("city",getCity());
            j.putNull("postalcode",getPostalCode());
            j.putNull("state",getState());
            j.putNull("telephone",getTelephone());
            j.putNull("fax",fax);
            j.putNull("email",getEMail());
            j.putNull("firstname",getFirstName());
            j.putNull("lastname",getLastName());
            j.putNull("secname",getSecName());
            j.putNull("firma",getFirma());
            j.putNull("importname",getImportName());
            
            j.put("parentid",readID(iParent,parentID));
            j.put("latitude",latitude);
            j.put("longitude",longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
	    return j;
	}
	
	public boolean canReadName(){
	    return false;
	}
	
	/**
	 * Loads the direct children once per instance through the instance getAll() and reuses that
	 * list after.
	 */
	public DBObjectList<DeviceLocation> childs() throws Exception{
	    if(childList == null) {
	        childList = getAll();
	    }
	    return childList;
	}
	
	/**
	 * Depth-first, pre-order: each child is followed by all of its descendants. Example: A with
	 * children B (which has child D) and C gives B, D, C.
	 */
	public DBObjectList<DeviceLocation> allChilds() throws Exception{
	    DBObjectList<DeviceLocation> list = new DBObjectList<DeviceLocation>();
	    for(DeviceLocation c:childs()) {
	        list.add(c); 
	        list.addAll(c.allChilds());
	    }
	    return list;
	}
	
	/**
	 * The child is added only to the cached list and is not stored.
	 */
	public DeviceLocation createChild() throws Exception {
	    DeviceLocation a = new DeviceLocation(this);
	    childs().add(a);
	    return a;
	}
	
    /**
     * True only when there are no children and no devices; if loading either list fails, the
     * result is false.
     */
    public boolean isLeaf(){
        boolean ret = false;
        try {
            ret = (childs().size()+devices().size()) == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
	    return ret;
	}
    
    /**
     * Computed once on first use and not cleared by reload().
     */
    Boolean isMSL4DeviceLocation = null;
	
    public boolean isMSL4DeviceLocation() {
        if(isMSL4DeviceLocation == null){
            try {
                // Set to false before the loop, so a failed device load leaves the flag false and
                // it is not retried.
                isMSL4DeviceLocation = false;
                for(Device d:devices()) {
                    if(d.getType() == Device.TYPE_MSL4||d.getType() == Device.TYPE_MSL4_MBUS ||d.getType() == Device.TYPE_MSL4_BACNET ){
                        isMSL4DeviceLocation = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isMSL4DeviceLocation;
    }
    
    /**
     * Builds one DeviceChannel per channel of each device; on an exception it returns the entries
     * collected so far.
     */
    public ArrayList<DeviceChannel> deviceChannels(){
        ArrayList<DeviceChannel> l = new ArrayList<DeviceChannel>();
        try {
            DeviceChannel deviceChannel=null;
            for(Device d:devices()){
                for(Channel channel:d.channels()){
                    deviceChannel = new DeviceChannel(channel);
                    l.add(deviceChannel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }
    
    /**
     * A type of 0 or less counts as present. Otherwise it checks this location's devices, then
     * each child's subtree recursively. An exception returns the value reached so far.
     */
    public boolean containsDeviceType(int type){
        boolean ret = true;
        try {
            if(type > 0) {
                ret = false;
                for(Device device:devices()) {
                    if(device.getType() == type) { ret = true; break; }
                }
                if(ret == false){
                    for(DeviceLocation l :childs()) {
                        if(l.containsDeviceType(type)) { ret = true; break; }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
