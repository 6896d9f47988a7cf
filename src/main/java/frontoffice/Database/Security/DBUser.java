/*
 * Maps one row of the user table to an object and back. Reading goes through init(ResultSet),
 * which loads the columns and decodes a "PWD_" password with decrypt; insert and update write the
 * same 26 columns in a fixed order and re-encode the password with crypt. The group, the creator
 * and the child lists (properties, folders, locations) are loaded lazily from their ids and kept
 * on the instance. A static map caches the last user fetched by get, and store and clearMap empty
 * it. The class also offers JSON round-tripping, a reflective copy into another factory, and
 * checks for password expiry and name rights.
 */
package frontoffice.Database.Security;

import frontoffice.Database.Common.Bookmark;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBRightObject;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Password and profile setters go through set and setNullOK from DBObject, so changes pass through
 * the base class rather than plain field assignment. The getters return the in-memory values, and
 * the password getter returns it as decoded by init.
 */
public class DBUser extends DBObject {
	static final long serialVersionUID = -2272259655456240415L;

	/**
	 * These are the values of passwordType that hasToChangePasswort tests. Only MONTHLY and ONES
	 * change its result; NEVER, RESTRICTED and any other value give false.
	 */
	public static final int PASSWORTCHANGE_NEVER = 0;
	public static final int PASSWORTCHANGE_MONTHLY = 1;
	public static final int PASSWORTCHANGE_ONES = 2;
	public static final int PASSWORTCHANGE_RESTRICTED = 3;
	
	// Spezielle User
	public static final int SPECIAL_ENERCO = 1;


	//--------- Referenz
	private long 															dbGroupID = 0;
	/**
	 * dbGroupID and iDBGroup are a pair. The id comes from the row and the object is loaded from
	 * it on first use by getDBGroup. insert, update and getJSON write readID(iDBGroup, dbGroupID)
	 * from the pair.
	 */
	private DBGroup 													iDBGroup = null;

	/**
	 * These three lists are null until their accessors first load them from the database.
	 * Afterwards the same list is returned and the create methods add to it. Only folders and
	 * locations have reload methods that replace it.
	 */
	private DBObjectList<DBProperty>					dbPropertyList = null;
	private DBObjectList<DBUserFolder>				dbUserFolderList = null;
	private DBObjectList<DBUserLocation>			dbUserLocationList = null;

	//--------- Werte
	protected String 													login = "";
	protected String 													password = "";
	protected Locale 													locale = null;
	protected boolean 												active = true;
	int special = 0;
	boolean 																	canWrite = true;
	int requestCount 													= 0;		// Anzahl von Anfragen an einen Server
	
	protected String 													street = "";
	protected String 													city = "";
	protected String 													postalCode = "";
	protected String 													state = "";
	protected String 													telephone = "";
	protected String 													fax = "";
	protected String 													email = "";
	protected String 													firstName = "";
	protected String 													lastName = "";
	protected boolean 												bequeath = true;
	
	protected String 													lastIP = "";
	
	/**
	 * creatorID and iCreator are paired like the group fields. setCreator sets both, and
	 * getCreator loads the object from the id on first call.
	 */
	private long 															creatorID = 0;
	private DBUser 														iCreator = null;

	/**
	 * lastPasswordChange and passwordType together drive hasToChangePasswort. A value of 0 is
	 * treated by the monthly rule as never changed.
	 */
	private long 															lastPasswordChange = 0;
	private int 															passwordType = 0;

	// -------------------------------------------------------------------------------------------	
	protected static DBKeyGenerator keyGenerator = null;

	/**
	 * The generator is static, so every DBUser shares the one built from the factory and table of
	 * the first instance that asks for it. Later factories reuse it.
	 */
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator == null) {
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		}
		return keyGenerator;
	}
			
	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = set(this.login, login);
	}

	// ------------------------------------------------------------------------------------------- 

	public boolean isMainUser() {
		// This relies on getDBGroup having loaded the group. That method prints a load failure and
		// returns null instead of throwing.
		if (getDBGroup().isMainGroup() == true) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean isAdministrator() {
		if (getDBGroup().getType() == DBGroup.ADMINISTRATOR) {
			return true;
		}
		else {
			return false;
		}
	}

	// -------------------------------------------------------------------------------------------	
	
	String oldPassword = null;
	/**
	 * oldPassword holds the decoded password as last read by init(ResultSet) or init(JSONObject),
	 * and is the baseline for change detection. It stays null for a user built in memory, so
	 * setPassword never raises the flag for such a user.
	 */
	boolean passwordHasChanged = false;
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {

		// The flag is only ever raised here, never cleared. Setting the same password again, or
		// setting one before any baseline exists, leaves it unchanged. Only setPasswordHasChanged
		// resets it.
		if (this.oldPassword != null && this.oldPassword.equals(password) == false) {
			passwordHasChanged = true;
		}

		this.password = set(this.password, password);
	}

	// -------------------------------------------------------------------------------------------	

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = set(this.state, state);
	}

	// -------------------------------------------------------------------------------------------	
	
	public static Locale createLocale(String localeStr) {
		// The match is exact except for "fr_FR", which ignores case. Null and any unknown code
		// fall back to German. The round trip with getLocale().toString() works because English
		// writes "en", Russian "ru", Dutch "nl", France "fr_FR" and German "de", which reaches the
		// default.
		if (localeStr != null && localeStr.equals("en")) {
			return Locale.ENGLISH;
		}
		else if (localeStr != null && localeStr.equals("ru")) {
			return new Locale("ru");
		}
		else if (localeStr != null && localeStr.equals("nl")) {
			return new Locale("nl");
		}
		else if (localeStr != null && (localeStr.equals("fr") || localeStr.equalsIgnoreCase("fr_FR"))) {
			return Locale.FRANCE;
		}
		else {
			return Locale.GERMAN;
		}		
	}
	
	public Locale getLocale() {
		// A null locale, for example after init(JSONObject) or copy, neither of which sets it,
		// reads as German. The first read also stores German on the instance.
		if (this.locale == null) {
			this.locale = Locale.GERMAN;
		}
		return locale;
	}
	
	public void setLocale(Locale locale) {
		this.locale = set(this.locale, locale);
	}

	// -------------------------------------------------------------------------------------------	
	
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = set(this.active, active);
	}

	// -------------------------------------------------------------------------------------------	
	
	public boolean isBequeath() {
		return bequeath;
	}

	public void setBequeath(boolean bequeath) {
		this.bequeath = set(this.bequeath, bequeath);
	}

	// -------------------------------------------------------------------------------------------	
	
	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = setNullOK(this.street, street);
	}
	
	// -------------------------------------------------------------------------------------------	
	
	public String getEMail() {
		return email;
	}

	public void setEMail(String email) {
		this.email = setNullOK(this.email, email);
	}
	
	// -------------------------------------------------------------------------------------------	
	
	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = setNullOK(this.postalCode, postalCode);
	}
	
	// -------------------------------------------------------------------------------------------	
	
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = setNullOK(this.city, city);
	}
	
	// -------------------------------------------------------------------------------------------	
	
	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = setNullOK(this.fax, fax);
	}
	
	// -------------------------------------------------------------------------------------------	
	
	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = setNullOK(this.telephone, telephone);
	}

	// -------------------------------------------------------------------------------------------	
	
	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = setNullOK(this.firstName, firstName);
	}

	// -------------------------------------------------------------------------------------------	
	
	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = setNullOK(this.lastName, lastName);
	}

	// -------------------------------------------------------------------------------------------	

	public String getLastIP() {
		return lastIP;
	}

	public void setLastIP(String lastIP) {
		this.lastIP = setNullOK(this.lastIP, lastIP);
	}


	// -------------------------------------------------------------------------------------------	

	public int getPasswordType() {
		return passwordType;
	}

	public void setPasswordType(int passwordType) {
		this.passwordType = set(this.passwordType, passwordType);
	}

	// -------------------------------------------------------------------------------------------	

	public int getRequestCount() {
		return requestCount;
	}

	public void setRequestCount(int requestCount) {
		this.requestCount = set(this.requestCount, requestCount);
	}

	// -------------------------------------------------------------------------------------------	

	public long getLastPasswordChange() {
		return lastPasswordChange;
	}

	public void setLastPasswordChange(long lastPasswordChange) {
		this.lastPasswordChange = set(this.lastPasswordChange, lastPasswordChange);
	}

	// -------------------------------------------------------------------------------------------	
		
	public DBGroup getDBGroup() {
		// The group is loaded once by dbGroupID and cached. A failure is printed and leaves
		// iDBGroup null, so the next call tries again.
		if (iDBGroup == null) {
			try {
				iDBGroup = DBGroup.get(getDBFactory(), dbGroupID);
			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return iDBGroup;
	}
	
	public void setDBGroup(DBGroup parent) {
		iDBGroup = set(iDBGroup, parent);
	}
	
	// -------------------------------------------------------------------------------------------	
		
	public DBUser getCreator() {
		// If creatorID matches no user, the user with id 1 is used instead. A thrown exception is
		// printed and null is returned, with a retry on the next call.
		if (iCreator == null) {
			try {
				iCreator = get(getDBFactory(), creatorID);
				if (iCreator == null) {
					iCreator = get(getDBFactory(), 1);
				}
			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return iCreator;
	}

	/**
	 * Both the object and its id are updated, so a later getCreator returns the given object
	 * without a lookup.
	 */
	public void setCreator(DBUser creator) {
		iCreator = set(iCreator, creator);
		creatorID = readID(creator);
	}
	
	// -------------------------------------------------------------------------------------------	

	public int getSpecial() {
		return special;
	}

	public void setSpecial(int special) {
		this.special = set(this.special, special);
	}

	// -------------------------------------------------------------------------------------------	

	public boolean canWrite() {
		return canWrite;
	}

	public void setCanWrite(boolean canWrite) {
		this.canWrite = set(this.canWrite, canWrite);
	}

	// -------------------------------------------------------------------------------------------	

	public DBUser(DBFactory factory) throws Exception {
		super(factory);
	}

	/**
	 * Binding the group here lets getNew and getAll(DBGroup) create prototypes that already carry
	 * the group and its id.
	 */
	public DBUser(DBGroup dbGroup) throws Exception {
		super(dbGroup.getDBFactory());
		iDBGroup = dbGroup;
		dbGroupID = readID(iDBGroup);
	}

	public static String mainTable = "dbuser";

	public String getMainTable() {
		return mainTable;
	}
	
	// -------------------------------------------------------------------------------------------

	public DBObject getNew() throws Exception {
		// The new instance inherits this user's loaded group, if any. SQLException and DBException
		// are printed and give null, while any other exception propagates to the caller.
		DBUser dbUser = null;
		try {
			if (iDBGroup == null) {
				dbUser = new DBUser(getDBFactory());
			}
			else {
				dbUser = new DBUser(iDBGroup);
			}
		} 
		catch (SQLException e) {
			e.printStackTrace();
		} 
		catch (DBException e) {
			e.printStackTrace();
		}
		return dbUser;
	}
	
	public int getObjectType() {
		return 11;
	}

	public DBProperty createDBProperty(DBRightObject rightObject) throws Exception {
		DBProperty property = new DBProperty(this, rightObject);
		dbProperties().add(property);
		return property;
	}
	
	/**
	 * The first call loads all properties of this user. Later calls return the same list, so
	 * createDBProperty's additions remain visible until the instance is discarded.
	 */
	public DBObjectList<DBProperty> dbProperties() throws Exception {
		if (dbPropertyList == null) {
			dbPropertyList = DBProperty.getAll(this);
		}
		return dbPropertyList;
	}
	
	public DBProperty getDBProperty(DBRightObject rightObject) throws Exception {
		DBProperty property = DBProperty.get(this, rightObject);
		return property;
	}

	// -------------------------------------------------------------------------------------------	
	
	public void init(ResultSet rs) throws Exception {
		super.init(rs);
		// Each column is read by name, so the order of these lines does not matter, except that
		// the password block at the end must run after password is read.
		dbGroupID 					= rs.getLong("DBGroupID");
		locale							= createLocale(rs.getString("Locale"));
		login								= rs.getString("Login");
		password						= rs.getString("Password");
		// oldPassword is assigned right away so that a password without the prefix still gets a
		// baseline. For an encoded one it is overwritten below with the decoded text.
		oldPassword					= password;
		active							= rs.getBoolean("Active");
		special							= rs.getInt("Special");
		canWrite						= rs.getBoolean("CanWrite");
		street							= rs.getString("Street");
		city								= rs.getString("City");
		postalCode					= rs.getString("PostalCode");
		state 							= rs.getString("State");
		telephone						= rs.getString("Telephone");
		fax									= rs.getString("Fax");
		email								= rs.getString("Email");
		firstName						= rs.getString("FirstName");
		lastName						= rs.getString("LastName");
		bequeath						= rs.getBoolean("bequeath");
		lastIP							= rs.getString("LastIP");
		creatorID						= rs.getLong("CreatorID");

		lastPasswordChange	= getDBTool().getDATE(rs, "LastPasswordChange");
		passwordType				= rs.getInt("PasswordType");
		requestCount				= rs.getInt("RequestCount");
		
		// A value without the "PWD_" prefix is kept as stored. With the prefix it is decoded, so
		// the in-memory password is always the decoded form that crypt expects again on write.
		if (password != null && password.startsWith("PWD_")) {
			password = decrypt(password);
			oldPassword = password;
		}
		
	}
		
	/**
	 * There are 26 columns and 26 placeholders, grouped 5, 5, 5, 7 and 4. The param array in
	 * insert must list values in exactly this column order.
	 */
	static String insertStmnt = "INSERT INTO "+mainTable+" (" +
			mainTable + "ID,Name,Description,TimeStamp" +
			",DBGroupID,Login,Password,Locale,Active,Special,CanWrite," +
			"Street,City,PostalCode,State,TelePhone," +
			"Fax,EMail,FirstName,LastName,bequeath,LastIP,CreatorID,Passwordtype,LastPasswordChange,RequestCount)" +
			" VALUES (?,?,?,?,?, ?,?,?,?,? ,?,?,?,?,?, ?,?,?,?,?,?,?, ?,?,?,?)";

	public long insert() throws Exception {
		String stmnt = insertStmnt;
		
    // Each index matches one column of insertStmnt. Adding a column means extending the statement,
    // the array size and this list together.
    Object[] param = new Object[26];
    
    param[0] 	= new Long(id);
    param[1] 	= name;
    param[2] 	= description;
    param[3] 	= getCurrentDate();
    param[4] 	= readID(iDBGroup, dbGroupID);
    param[5] 	= login;
    // crypt pads with random digits, so the stored text differs on each write even when the
    // password is unchanged.
    param[6] 	= crypt(password);
    param[7] 	= getLocale().toString();
    param[8] 	= new Boolean(active);
    param[9] 	= new Integer(special);
    param[10] 	= new Boolean(canWrite);
    param[11] 	= street;
    param[12] 	= city;
    param[13] 	= postalCode;
    param[14] 	= state;
    param[15] 	= telephone;
    param[16] 	= fax;
    param[17] 	= email;
    param[18] 	= firstName;
    param[19] 	= lastName;
    param[20] 	= new Boolean(bequeath);
    param[21] 	= lastIP;
    param[22] 	= readID(iCreator, creatorID);
    param[23] 	= new Integer(passwordType);
    // A newly inserted row always gets a LastPasswordChange of epoch zero, whatever the field
    // holds. Only update writes the field value.
    param[24] 	= new Date(0);
    param[25] 	= new Integer(requestCount);
    
    return executeInsert(stmnt, param);
  }
  
	/**
	 * There are 25 SET placeholders followed by the id in WHERE, so param[25] in update must be
	 * the id.
	 */
	static String updateStmnt = "UPDATE "+mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? "+
			",DBGroupID=?,Login=?,Password=?,Locale=?,Active=?,"+
			"Special=?,CanWrite=?,Street=?,City=?,PostalCode=?,State=?,"+
			"TelePhone=?,Fax=?,EMail=?,FirstName=?,LastName=?,bequeath=?,LastIP=?,CreatorID=?,Passwordtype=?,LastPasswordChange=?,RequestCount=?"+
	    " WHERE "+mainTable+"ID=?";
  
	public int update() throws Exception {
		String stmnt = updateStmnt;
	    Object[] param = new Object[26];
	    
	    param[0] 	= name;
	    param[1] 	= description; 
	    // Unlike insert, which writes the current date, update writes back the timeStamp already
	    // held by the object.
	    param[2] 	= new Date(timeStamp);
	    param[3] 	= readID(iDBGroup, dbGroupID);
	    param[4] 	= login;
	    param[5] 	= crypt(password);
	    param[6] 	= getLocale().toString();
	    param[7] 	= new Boolean(active);
	    param[8] 	= new Integer(special);
	    param[9] 	= new Boolean(canWrite);
	    param[10] = street;
	    param[11] = city;
	    param[12] = postalCode;
	    param[13] = state;
	    param[14] = telephone;
	    param[15] = fax;
	    param[16] = email;
	    param[17] = firstName;
	    param[18] = lastName;
	    param[19] = new Boolean(bequeath);
	    param[20] = lastIP;
	    param[21] = readID(iCreator, creatorID);
	    param[22] = new Integer(passwordType);
	    param[23] = new Date(lastPasswordChange);
	    param[24] = new Integer(requestCount);
	    param[25] = new Long(id);
	    return executeUpdate(stmnt, param);
	  }
	
	// -------------------------------------------------------------------------------------------	
  
  public static DBObjectList<DBUser> getAll(DBFactory factory) throws Exception {

  	String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable;
  	
    Object[] param = new Object[0];
    
    return factory.getSelect(DBUser.class, new DBUser(factory), stmnt, param);
  }

  /**
   * Anzeige aller Benutzer an der gleichen DBGroup
   * @param dbGroup
   * @return
   * @throws Exception
   */
  public static DBObjectList<DBUser> getAll(DBGroup dbGroup) throws Exception {

  	DBFactory factory = dbGroup.getDBFactory();
  	
  	String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" where dbgroupid=? order by name";
  	
    Object[] param = new Object[1];
    param[0] = dbGroup.getID();
    
    return factory.getSelect(DBUser.class, new DBUser(dbGroup), stmnt, param);
  }

  /**
   * Anzeige aller Benutzer für ein bestimmtes Objekt, z.B. Location
   * @param rightObject
   * @return
   * @throws Exception
   */
  public static DBObjectList<DBUser> getAll(DBRightObject rightObject) throws Exception {

  	DBFactory factory = rightObject.getDBFactory();

  	// This returns users that have a property row whose objectType and objectID match the given
  	// object. The join is on the user id column of both tables.
  	String stmnt = "SELECT u.* FROM "+factory.getSchema()+"."+mainTable+" u,"+
  		" "+DBProperty.mainTable+" p "+
  		" where u.DBUserID=p.dbUserID"+
  		" and objectType=?"+
  		" and objectID=?";
  	
    Object[] param = new Object[2];
    param[0] = new Integer(rightObject.getObjectType());
    param[1] = rightObject.getID();
    
    return factory.getSelect(DBUser.class, new DBUser(factory), stmnt, param);
  }

  // -------------------------------------------------------------------------------------------	
  
  static HashMap<Long, DBUser> map = new HashMap<Long, DBUser>();
  
  /**
   * The static map acts as a one-entry cache. A hit is only used when it belongs to the same
   * factory instance, and a miss empties the map before the new result is stored.
   */
  public static DBUser get(DBFactory factory, long pId) throws Exception {

  	String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE DBUserID=?";

    Object[] param = new Object[1];
    param[0] = new Long(pId);

    DBUser user = map.get(new Long(pId));
    // The factories are compared by identity, so the same user id fetched through a different
    // factory is queried again rather than shared.
    if (user != null && user.getDBFactory() != factory) {
    	user = null;
    }
    if (user == null) {
    	
    	// Map leeren
    	if (map.size() > 0) {
    		// Clearing before the put means the map never holds more than one entry.
    		map.clear();
      }
    	
    	user = (DBUser)factory.getSelectObject(new DBUser(factory), stmntGet, param);
      // A null result is also stored, but get reads it as a miss, so the next call for that id
      // queries again.
      map.put(new Long(pId), user);
    }
    
    return user;
  }
  
  // -------------------------------------------------------------------------------------------	

  /**
   * Sucht einen User mit dem uebergebenen Namen
   * @param name
   * @return
   * @throws Exception
   */
  public static DBUser find(DBFactory factory, String name) throws Exception {

  	// The argument is used as a LIKE pattern compared in upper case, so % and _ in it act as
  	// wildcards and letter case is ignored.
  	String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE upper(name) like upper(?)";

    Object[] param = new Object[1];
    param[0] = name;

    return (DBUser)factory.getSelectObject(new DBUser(factory), stmntGet, param);
  }
  
  /**
   * Sucht einen User mit dem uebergebenen Login
   * @param name
   * @return
   * @throws Exception
   */
  public static DBUser findByLogin(DBFactory factory, String name) throws Exception {

  	// The login is matched the same way as in find: a case-insensitive LIKE pattern that returns a
  	// single object.
  	String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE upper(login) like upper(?)";

    Object[] param = new Object[1];
    param[0] = name;

    return (DBUser)factory.getSelectObject(new DBUser(factory), stmntGet, param);
  }
  
	// -------------------------------------------------------------------------------------------	

	public DBObjectList<DBObject> subList() {
		// This returns a new empty list on every call and overwrites the inherited subList field,
		// so a user never reports children through it.
		subList = new DBObjectList<DBObject>();
		return subList;
	}
	
	// -------------------------------------------------------------------------------------------	

	public NameRight createNameRight(String name, int type, int uniqueID) throws Exception {
		// The new right is stored immediately, unlike createDBProperty and the other create
		// methods, which only add to a list or construct the object.
		NameRight nameRight = getDBFactory().createNameRight();
		nameRight.setOwner(this); 
		nameRight.setName(name);
		nameRight.setType(type);
		nameRight.setUniqueID(uniqueID);
		nameRight.store();
		return nameRight;
	}
	
	/**
	 * Liefert alle Rechte (z.B. Custo,Location, ...) für einen User, ohne, dass diese hier stored werden !
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public DBObjectList<NameRight> nameRights(int type) throws Exception {
		return NameRight.getAll(this, type);
	}

	/**
	 * Liefert true, wenn der User ein Recht hat
	 * @param name
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public boolean hasNameRight(String name, int type) throws Exception {
		boolean ret = false;

		DBObjectList<NameRight> list = nameRights(type);
		for (NameRight nameRight : list) {

    	// Names are compared ignoring case, and the first match ends the scan. An empty list gives
    	// false.
    	if (nameRight.getName().equalsIgnoreCase(name)) {
    		ret = true;
    		break;
    	}
    }

		return ret;
	}
	
	/**
	 * Liefert true, wenn der User ein Recht hat
	 * @param type
	 * @param uniqueID
	 * @return
	 * @throws Exception
	 */
	public boolean hasNameRight(int type, int uniqueID) throws Exception {
		boolean ret = false;

		DBObjectList<NameRight> list = nameRights(type);
		for (NameRight nameRight : list) {

    	if (nameRight.getUniqueID() == uniqueID) {
    		ret = true;
    		break;
    	}
    }

		return ret;
	}

	// -------------------------------------------------------------------------------------------	
	
	/**
	 * Bei jedem Store wird automatisch auch die Map geloescht, damit aktuelle Werte vorliegen 
	 */
	public void store() throws Exception {
		// The cache is cleared after the base store succeeds, so the next get reloads this user
		// with its saved values. If store throws, the map is left as it was.
		super.store();
		map.clear();		
	}

	/**
	 * Leert die gespeicherten Werte
	 */
	public static void clearMap() {
		map.clear();		
	}
	
	// -------------------------------------------------------------------------------------------	

	public String getPath() {
		String ret = "";
		
		DBGroup group = null;
		
		// The group names are joined from the last element of parentGroups to the first, then the
		// user's own name is added. For a list [B, A] the result is "A/B/" plus the name.
		ArrayList<DBGroup> groups = getDBGroup().parentGroups();
		
		for (int i=groups.size()-1;i >= 0; i--) {
			group = groups.get(i);
			ret += group.getName()+"/";
		}

		ret += getName();
		
		return ret;
	}
	
	// -------------------------------------------------------------------------------------------	

	/**
	 * Verschlüssel das Passwort 
	 * 
	 * @param text - Passwort
	 * @return Verschlüsseltes Passwort
	 */
	public static synchronized String crypt(String text) {
		
		// The output is "PWD_", then a three-digit length group, then six digits per character,
		// then random three-digit groups up to a total of 20 groups. decrypt relies on this fixed
		// layout.
		char c = '\0';
		String s = "";
		String d = "";
		String ret = "";
		
		for (int i=0; i < text.length(); i++) {

			c = text.charAt(i);
			
			// Java evaluates + before ^, so this is c ^ (111 + i). For "a" (97) at i = 0, s is 97
			// ^ 133 = 228 and d is 97 ^ 111 = 14, giving "228014" for that character.
			d = addN("" + (c ^ 111 + i));
			s = addN("" + (c ^ 133));

			ret += s+d;
		}

		// Nochmal mit Zufallszahlen auffüllen bis 20 Zeichen verfügbar sind

		for (int i=text.length(); i < 20; i++) {
			// The padding values are below 128, so addN always makes them three digits. decrypt
			// never reads them, and they only vary the output.
			s = addN("" + (i ^ (int) (Math.random() * 100)));
			ret += s;
		}

		// For a one-character text this gives 1 ^ 202 = 203, so the result begins "PWD_203228014".
		// Texts of 20 characters or more get no padding.
		ret = "PWD_" + addN("" + (text.length() ^ 202)) + ret;
		
		return ret;
	}
	
	public static synchronized String decrypt(String text) {

		String ret = "";
		
		// PWD_

		String s_length = text.substring(4,7);
		// Digits 4 to 6 give the length back. For example, "203" ^ 202 = 1.
		int length = Integer.parseInt(s_length) ^ 202;
		
		String s = null;
		char c = '\0';

		for (int i=0;i < length;i++) {
			// Only the first group of each six-digit pair is read, at offsets 7, 13, 19 and so on.
			// Example: "228" ^ 133 = 97, the letter "a". This assumes each group was padded to
			// exactly three digits, which addN only ensures for values below 1000.
			s = text.substring(7+i*6, 7+i*6+3);
			c = (char) (Integer.parseInt(s) ^ 133);
			ret += c;
		}
		
		return ret;
	}

	/**
	 * Füllt die Zahl vorne mit Nullen auf drei Stellen auf
	 * 
	 * @param text
	 * @return
	 */
	private static String addN(String text) {
		
		String ret = text;

		// Only one- and two-digit texts are padded. Longer text is returned unchanged, so this
		// never truncates.
		if (text.length() == 1) {
			ret = "00"+text;
		}
		
		else if (text.length() == 2) {
			ret = "0"+text;
		}
		
		return ret;
	}

	// -------------------------------------------------------------------------------------------	
	
	public DBUserFolder createDBUserFolder(String path) throws Exception {
		DBUserFolder folder  = new DBUserFolder(this);
		folder.setPath(path);
		// The folder is only added to the cached list, which is loaded first if needed. Nothing is
		// stored here.
		dbUserFolders().add(folder);
		return folder;
		
	}

	/**
	 * Alle UserFolder zum User
	 * @return
	 * @throws Exception
	 */
	public DBObjectList<DBUserFolder> dbUserFolders() throws Exception {
		if (dbUserFolderList == null) {
			dbUserFolderList = DBUserFolder.getAll(this);
		}
		return dbUserFolderList;
	}

	/**
	 * Erneutes Einlesen aller Folder
	 * @return
	 * @throws Exception
	 */
	public DBObjectList<DBUserFolder> reloadDBUserFolders() throws Exception {
		// This replaces the cached list, so folders added with createDBUserFolder but not yet
		// saved are dropped from it.
		dbUserFolderList = DBUserFolder.getAll(this);
		return dbUserFolderList;
	}
	
	// -------------------------------------------------------------------------------------------	

	public DBUserLocation createDBUserLocation() throws Exception {
		DBUserLocation location  = new DBUserLocation(this);
		dbUserLocations().add(location);
		return location;
		
	}

	/**
	 * Alle UserLocation zum User
	 * @return
	 * @throws Exception
	 */
	public DBObjectList<DBUserLocation> dbUserLocations() throws Exception {
		if (dbUserLocationList == null) {
			dbUserLocationList = DBUserLocation.getAll(this);
		}
		return dbUserLocationList;
	}
	
	/**
	 * Erneutes Einlesen aller UserLocations
	 * @return
	 * @throws Exception
	 */
	public DBObjectList<DBUserLocation> reloadDBUserLocations() throws Exception {
		dbUserLocationList = DBUserLocation.getAll(this);
		return dbUserLocationList;
	}
	
	// -------------------------------------------------------------------------------------------	
	
	public boolean isPasswordHasChanged() {
		return passwordHasChanged;
	}

	public void setPasswordHasChanged(boolean passwordHasChanged) {
		this.passwordHasChanged = passwordHasChanged;
	}

	// -------------------------------------------------------------------------------------------	
	
	public boolean hasToChangePasswort() {
		boolean ret = false;
		
		// In monthly mode, expiry is one calendar month after the last change. Calendar clamps the
		// day, so the end of a long month rolls to the last day of the next, shorter month.
		if (passwordType == PASSWORTCHANGE_MONTHLY) {
		
			// Noch nie geaendert
			if (lastPasswordChange == 0) {
				ret = true;
			}
			else {
				Calendar calendar = Calendar.getInstance();
				
				calendar.setTimeInMillis(lastPasswordChange);
				calendar.add(Calendar.MONTH, 1);
	
				if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
					ret = true;
				}
			}
		} 
		else if (passwordType == PASSWORTCHANGE_ONES) {
			// In one-time mode a change is demanded only while lastPasswordChange is at most
			// 5000000, which includes the 0 that insert writes.
			if (lastPasswordChange <= 5000000)
			ret = true;
		}
		
		return ret;
	}
	
	// -------------------------------------------------------------------------------------------	

	public Bookmark createBookmark() throws Exception {
		Bookmark bookmark = new Bookmark(this);
		return bookmark;
	}
	
	/**
	 * Liefert einen bestimmten Bookmark
	 * 
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public Bookmark getBookmark(int type, int dbObjectType, long dbObjectID) throws Exception {

		Bookmark ret = null;
		
		// bookmarks() queries the database on every call, so each lookup reads the current rows.
		// The first bookmark matching all three keys is returned.
		for (Bookmark bookmark : bookmarks()) {
			if (bookmark.getType() == type && bookmark.getDBObjectType() == dbObjectType && bookmark.getDBObjectID() == dbObjectID ) {
				ret = bookmark;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Erneutes Einlesen
	 * @return
	 * @throws Exception
	 */
	public DBObjectList<Bookmark> bookmarks() throws Exception {
		return Bookmark.getAll(this);
	}
	
	/**
	 * Erneutes Einlesen, gefiltert nach Typ
	 * @return
	 * @throws Exception
	 */
	public DBObjectList<Bookmark> bookmarks(int type) throws Exception {
		
		DBObjectList<Bookmark> list = new DBObjectList<Bookmark>();

		// Filtering happens in memory over a full fresh query of this user's bookmarks.
		for (Bookmark bookmark : Bookmark.getAll(this)) {
			if (bookmark.getType() == type) {
				list.add(bookmark);
			}
		}
		
		return list;
	}

	// -------------------------------------------------------------------------------------------	

	/**
	 * Copy in eine andere Datenbank
	 */
  public DBUser copy(DBFactory targetFactory) throws Exception {
  	
  	// super.copy handles the inherited fields first. This loop covers only the fields declared in
  	// DBUser.
  	DBUser ret = new DBUser(targetFactory);

  	super.copy(ret, targetFactory);

  	// ----------------------------------------
  	
  	Field[] fields = DBUser.class.getDeclaredFields();
		
  	Object fieldValue = null;
		for (int i=0;i < fields.length; i++) {
			// Field.get boxes primitive fields, so int, long and boolean values pass the
			// instanceof test below. Object references such as the group, the creator, the locale
			// and the lists fail it and are not copied, and neither are null strings, which leave
			// the target's default.
			fieldValue = fields[i].get(this);

			// Statics rausfiltern
			if (Modifier.isStatic(fields[i].getModifiers()) == true) {
				// Static fields are skipped so the shared map, keyGenerator and the statements are
				// never written through the copy.
				continue;
			}
			
			// Nur einfache Werte kopieren, keine Objekte
			if (fieldValue instanceof String || fieldValue instanceof Integer || 
				fieldValue instanceof Long || fieldValue instanceof Boolean ||
				fieldValue instanceof BigDecimal || fieldValue instanceof Double || 
				fieldValue instanceof Float) {
				
				fields[i].set(ret, fieldValue);
			}
		}

		// Copy als insert ausfuehren
		ret.setStoreActionInsertForCopy();
		// The copy is marked for insertion and dirty, so storing it through the target factory
		// writes a new row. It keeps the source's dbGroupID and creatorID values.
		ret.setDirty();

		return ret;
  }

	// -------------------------------------------------------------------------------------------	
  
	public void init(JSONObject j) {
		try {
			// Any missing key or parse error jumps to the catch block. Fields assigned before the
			// failure keep their new values and the rest keep their old ones.
			setStoreActionNotChecked(j.getIntNull("storeaction"));		
			this.id = j.getLong("id");
			this.name = j.getString("name");
			this.description = j.getString("description");
			this.timeStamp = j.getDate("timestamp").getTime();

			this.dbGroupID = j.getLongNull("dbgroupid");
			this.login = j.getStringNull("login");
			// The password is taken exactly as given, with no "PWD_" decoding. It pairs with
			// getJSON, which writes the in-memory decoded value.
			this.password = j.getStringNull("password");
			this.active = j.getBooleanNull("active");	
			this.special = j.getIntNull("special");
			this.canWrite = j.getBooleanNull("canwrite");
			this.requestCount = j.getIntNull("requestcount");	
			this.street = j.getStringNull("street");
			this.city = j.getStringNull("city");
			this.postalCode = j.getStringNull("postalcode");
			this.state = j.getStringNull("state");
			this.telephone = j.getStringNull("telephone");
			this.fax = j.getStringNull("fax");
			this.email = j.getStringNull("email");
			this.firstName = j.getStringNull("firstname");
			this.lastName = j.getStringNull("lastname");
			this.bequeath = j.getBooleanNull("bequeath");
			this.lastIP = j.getStringNull("lastip");
			this.creatorID = j.getLongNull("creatorid");
			this.lastPasswordChange = j.getLongNull("lastpasswordchange");
			this.passwordType = j.getIntNull("passwordtype");
			// Restoring oldPassword and the flag keeps setPassword's change detection working on a
			// user rebuilt from JSON.
			this.oldPassword = j.getStringNull("oldpassword");
			this.passwordHasChanged = j.getBooleanNull("passwordhaschanged");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Locale is not written and init(JSONObject) does not read it, so a round trip yields German
	 * through getLocale. Errors are printed and the partly filled object is still returned.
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

			j.put("dbgroupid", readID(iDBGroup, dbGroupID));
			j.putNull("login", getLogin());
			// This writes the value from getPassword, which is the decoded form after
			// init(ResultSet), not the stored "PWD_" text.
			j.putNull("password", getPassword());
			j.put("active", isActive());
			j.put("special", getSpecial());
			j.put("canwrite", canWrite);
			j.put("requestcount", getRequestCount());
			j.putNull("street", getStreet());
			j.putNull("city", getCity());
			j.putNull("postalcode", getPostalCode());
			j.putNull("state", getState());
			j.putNull("telephone", getTelephone());
			j.putNull("fax", getFax());
			j.putNull("email", getEMail());
			j.putNull("firstname", getFirstName());
			j.putNull("lastname", getLastName());
			j.put("bequeath", isBequeath());
			j.putNull("lastip", getLastIP());
			j.put("creatorid", readID(iCreator, creatorID));
			j.put("lastpasswordchange", getLastPasswordChange());
			j.put("passwordtype", getPasswordType());
			j.putNull("oldpassword", this.oldPassword);
			j.put("passwordhaschanged", isPasswordHasChanged());	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}
	
	// -------------------------------------------------------------------------------------------	
	
	/**
	 * Eine neue Verknüpfung erzeugen
	 * @return
	 * @throws Exception
	 */
	public DBUserLocationRel createDBUserLocationRel() throws Exception {
		DBUserLocationRel dbUserLocationRel = new DBUserLocationRel(this);
		return dbUserLocationRel;
	}
	
	/**
	 * Verknüpfung abfragen
	 * @return
	 * @throws Exception
	 */
	public DBUserLocationRel getDBUserLocationRel(DBUserLocation dbUserLocation) throws Exception {
		
		DBUserLocationRel ret = null;
		
		for (DBUserLocationRel rel : dbUserLocationRels()) {
			// Relations are fetched fresh on each call and compared by equals on their location.
			// The first match wins, and null means no relation.
			if (rel.getDBUserLocation().equals(dbUserLocation) == true) {
				ret = rel;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Verknüpfungen abfragen
	 * @return
	 * @throws Exception
	 */
	public DBObjectList<DBUserLocationRel> dbUserLocationRels() throws Exception {
		return DBUserLocationRel.getAll(this);
	}
	
	/**
	 * Liefert alle UserLocations oder SecUserLocations
	 * @return
	 */
	public DBObjectList<DBUserLocation> allDBUserLocations() throws Exception {
		
		// Direct locations take precedence. Relation-based locations are used only when the user
		// has none of its own.
		if (dbUserLocations().size() > 0) {
			return dbUserLocations();
		}
		
		else {
			return secDBUserLocations();
		}
	}
	
	/**
	 * Liefert alle DBUserLocation aus den Relations-Objekten
	 * @return
	 */
	public DBObjectList<DBUserLocation> secDBUserLocations() throws Exception {
		DBObjectList<DBUserLocation> ret = new DBObjectList<DBUserLocation>();

		DBObjectList<DBUserLocationRel> list = dbUserLocationRels();
		
		boolean ok = false;
		for (DBUserLocationRel rel : list) {
			ok = true;
			
			// A location is skipped if an equal one was already added, so each appears once, in
			// the order of its first relation.
			for (DBUserLocation location : ret) {
				if (location.equals(rel.getDBUserLocation()) == true) {
					ok = false;
					break;
				}
			}
			
			if (ok == true) {
				ret.add(rel.getDBUserLocation());
			}
		}
		
		return ret;
	}

	/**
	 * Liefert true, wenn direkte DBUserLocations gesetzt wurden
	 * @return
	 */
	public boolean hasDBUserLocation() {
		
		boolean hasDBUserLocation = false;
		
		try {
			// This queries the database directly instead of the cached dbUserLocationList, so
			// unsaved locations added by createDBUserLocation are not counted. A query failure is
			// printed and gives false.
			hasDBUserLocation = DBUserLocation.getAll(this).size() > 0;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return hasDBUserLocation;
	}

}
