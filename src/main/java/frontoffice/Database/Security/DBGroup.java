/*
 * Represents one row of the dbgroup table as a node in a tree of groups, with a parent link,
 * direct sub groups and linked users. Rows come in through init(ResultSet) or init(JSONObject) and
 * go out through insert, update or getJSON, which all take the parent from iParent or parentID.
 * The parent, picture, sub group list and user list load lazily on first use, and reload discards
 * them. A static id-keyed cache serves the static get(factory, id) and is cleared on every store.
 * Membership checks walk the sub group tree recursively, and rights are NameRight records kept per
 * group and type.
 */
package frontoffice.Database.Security;

import frontoffice.Database.Common.Picture;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class DBGroup extends DBObject {

	static final long serialVersionUID = -7966492011489711790L;

	/**
	 * Values for the type field: getAdminGroup searches for ADMINISTRATOR, and isMainGroup only
	 * accepts USER.
	 */
	public static final int ADMINISTRATOR = 1;
	public static final int USER = 2;
	public static final int WEBUSER = 3;// person who has access to website
											// frontoffice

	private DBObjectList<DBUser> userList = null; // users linked to 'this' group
	private DBObjectList<DBGroup> groupList = null; // direct sub groups of
													// 'this' group

	int type = 0,special=0;
	boolean canWrite = true; // always reported as true for a main group, see canWrite()
	/**
	 * A value of 0 means no parent is known, so getParent runs no query for it.
	 */
	long parentID =0;
	long pictureID=0;
	Picture iPicture =null ;
	private DBGroup iParent;
	
	/**
	 * Static, so it is built from the factory of the first group that calls getKeyGenerator and is
	 * then shared by every instance.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	public static String mainTable = "dbgroup";

	/**
	 * Only the static get(factory, id) reads this cache. It is emptied once it holds more than
	 * 1000 entries, and also by store, storeCopy, reload and clearMap.
	 */
	static HashMap<Long, DBGroup> map = new HashMap<Long, DBGroup>();

	public DBGroup(DBFactory f) throws Exception {
		super(f);
	}

	/**
	 * Takes the factory from the parent and records both the parent object and its id, so a child
	 * can be inserted before getParent is ever called.
	 */
	public DBGroup(DBGroup parent) throws Exception {
		super(parent.getDBFactory());
		iParent = parent;
		parentID = readID(parent);
	}

	@Override
	public int getObjectType() {
		// Returned as the object type and written as "dbobjecttype" by getJSON.
		return 10;
	}

	@Override
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator == null) {
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		}
		return keyGenerator;
	}

	/**
	 * A failed lookup only prints the stack trace and leaves iParent null, so callers cannot tell
	 * it apart from a top-level group.
	 */
	public DBGroup getParent() {
		if (iParent == null && parentID > 0) {
			try {
				iParent = this.get(parentID);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return iParent;
	}
	/**
	 * Example: a USER group whose parent has no parent gives true, and its own child gives false;
	 * an ADMINISTRATOR group always gives false.
	 */
	public boolean isMainGroup(){
		//main group has type user and has no parent, or its parent has no parent.
		if(type == USER && getParent()==null){
			return true;
		}else if(type == USER && getParent()!=null && getParent().getParent()==null ){
			return true;
		}
				
		return false;
	}

	/**
	 * Updates the object and its id together, so insert, update and getJSON see the same parent.
	 */
	public void setParent(DBGroup parent) {
		iParent = set(iParent, parent);
		parentID = readID(parent);
	}

	@Override
	public String getMainTable() {
		return mainTable;
	}

	/**
	 * Looked up once with the current pictureID; on an exception the stack trace is printed and
	 * the lookup repeats on the next call.
	 */
	public Picture getPicture() {
		if(iPicture==null){
			try {
				iPicture =	Picture.get(getDBFactory(),pictureID);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		return iPicture;
	}

	public void setPicture(Picture picture) {
		iPicture = this.set(iPicture, picture);
		pictureID = readID(picture);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = set(this.type, type);
	}
	public int getSpecial() {
		return special;
	}

	public void setSpecial(int special) {
		this.special = set(this.special, special);
	}
	/**
	 * For a main group a stored false is overwritten with true in memory, and the next insert or
	 * update writes that true back.
	 */
	public boolean canWrite() {
		if(!canWrite && isMainGroup()){
			canWrite = true;
		}
		return canWrite;
	}

	public void setCanWrite(boolean canWrite) {
		this.canWrite = set(this.canWrite, canWrite);
	}

	@Override
	public DBObject getNew() throws Exception {
		DBGroup dbGroup = null;
		try {
			if (iParent == null) {
				dbGroup = new DBGroup(getDBFactory());
			} else {
				dbGroup = new DBGroup(iParent);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}

		return dbGroup;
	}

	@Override
	public void init(ResultSet rs) throws Exception {
		
		super.init(rs);
		type = rs.getInt("Type");
		parentID = rs.getLong("ParentID");
		special = rs.getInt("Special");
		canWrite = rs.getBoolean("CanWrite");
		pictureID = rs.getLong("PictureID");
	}

	/**
	 * Nine placeholders in the order id, name, description, timestamp, parent, type, special,
	 * canWrite, picture; the param array in insert must follow this order.
	 */
	static String insertStmnt = "INSERT INTO " + mainTable + " ("
			+ mainTable + "ID,Name,Description,TimeStamp"
			+ ",ParentID,Type,Special,CanWrite,PictureID)" + " VALUES (?,?,?,?,?, ?,?,?,?)";

	@Override
	public long insert() throws Exception {
		String stmnt = insertStmnt;
		Object[] param = new Object[9];
		param[0] = new Long(id);
		param[1] = name;
		param[2] = description;
		// Inserts stamp the current date, whereas update writes the timeStamp already held by the
		// object.
		param[3] = getCurrentDate();
		param[4] = readID(iParent, parentID);
		param[5] = new Integer(type);
		param[6] = new Integer(special);
		param[7] =  new Boolean(canWrite);
		param[8] = readID(iPicture, pictureID);
		return executeInsert(stmnt, param);
	}

	// //-------------------------------- U P D A T E
	static String updateStmnt = "UPDATE " + mainTable
			+ " SET NAME=?,DESCRIPTION=?,TimeStamp=? "
			+ ",Type=?,ParentID=?,Special=?,CanWrite=?,PictureID=?" + " WHERE " + mainTable + "ID=?";

	@Override
	public int update() throws Exception {
		// Here Type comes before ParentID and the id comes last for the WHERE clause; the param
		// array below mirrors that order.
		String stmnt = updateStmnt;
		Object[] param = new Object[9];
		param[0] = name;
		param[1] = description;
		param[2] = new Date(timeStamp);
		param[3] = new Integer(type);
		param[4] = readID(iParent, parentID);
		param[5] = new Integer(special);
		param[6] = new Boolean(canWrite);
		param[7] = readID(iPicture, pictureID);
		param[8] = new Long(id);

		return executeUpdate(stmnt, param);
	}

	/**
	 * Returns the top-level groups, meaning rows whose parentid is null, sorted by name.
	 */
	public static DBObjectList<DBGroup> getAll(DBFactory factory)
			throws Exception {
		// get all groups which has no parent
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " where parentid is null order by name";
		Object[] param = new Object[0];
		return factory.getSelect(DBGroup.class,
				new DBGroup(factory), stmnt, param);
	}

	/**
	 * Returns the direct children of this group, sorted by name.
	 */
	public DBObjectList<DBGroup> getAll() throws Exception {
		String stmnt = "SELECT * FROM " + getDBFactory().getSchema() + "."
				+ mainTable + " where parentid is not null and parentID=? order by name";
		Object[] param = new Object[1];
		param[0] = getID();
		return getDBFactory().getSelect(DBGroup.class,
				this, stmnt, param);
	}

	/**
	 * A cached group that belongs to a different factory is ignored, fetched again and put in its
	 * place.
	 */
	public static DBGroup get(DBFactory factory, long pId) throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "."
				+ mainTable + " WHERE DBGroupID=?";
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		DBGroup g = map.get(pId);
		if(g != null && g.getDBFactory() != factory){
			g = null;
		}
		if(g == null){
			g = (DBGroup) factory.getSelectObject(new DBGroup(factory),stmntGet, param);
			if(map.size() > 1000) map.clear();
			map.put(pId, g);
		}
		return g;
	}
	/**
	 * Always queries the database, bypassing the static cache.
	 */
	public DBGroup get(long pId) throws Exception {
		String stmntGet = "SELECT * FROM " + getDBFactory().getSchema() + "."
				+ mainTable + " WHERE DBGroupID=?";
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		return (DBGroup) getDBFactory().getSelectObject(this, stmntGet, param);
	}
	/**
	 * Matching uses a case-insensitive LIKE, so % and _ in the name act as wildcards.
	 */
	public static DBGroup find(DBFactory factory, String name) throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "."
				+ mainTable + " WHERE upper(name) like upper(?)";
		Object[] param = new Object[1];
		param[0] = name;
		return (DBGroup) factory.getSelectObject(new DBGroup(factory),
				stmntGet, param);
	}

	protected static DBGroup getAdminGroup(DBFactory factory) throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "."
				+ mainTable + " WHERE type=?";
		Object[] param = new Object[1];
		param[0] = new Integer(ADMINISTRATOR);
		return (DBGroup) factory.getSelectObject(new DBGroup(factory),
				stmntGet, param);
	}

	

	/**
	 * Loaded once, then reused; createChild appends to this same list and reload resets it.
	 */
	public DBObjectList<DBGroup> dbGroups() throws Exception {
		if (groupList == null) {
			groupList = getAll();
		}
		return groupList;
	}

	/**
	 * The new user is created with this group and the factory's current user as creator, then
	 * added to the cached list without being stored.
	 */
	public DBUser createDBUser() throws Exception {
		DBUser a = new DBUser(this);
		a.setCreator(getDBFactory().getDBUser());
		dbUsers().add(a);
		return a;
	}

	public DBObjectList<DBUser> dbUsers() throws Exception {
		if (userList == null) {
			userList = DBUser.getAll(this);
		}
		return userList;
	}
	public void reloadDBUsers() throws Exception {
		userList = DBUser.getAll(this);
	}

	/**
	 * The child inherits this group's type and joins the cached sub group list; neither the child
	 * nor the list is stored here.
	 */
	public DBGroup createChild() throws Exception {
		DBGroup a = new DBGroup(this);
		a.setType(this.getType());

		dbGroups().add(a);
		return a;
	}

	/**
	 * When no ADMINISTRATOR group exists, one is created and passed to store().
	 */
	public static DBGroup getDefault(DBFactory factory) throws Exception {
		DBGroup a = getAdminGroup(factory);
		if (a == null) {
			a = new DBGroup(factory);
			a.setName("Administrator");
			a.setDescription("administration");
			a.setType(ADMINISTRATOR);

			a.store();
		}
		return a;
	}
	public boolean containsUser(DBUser dbUser) throws Exception {
		boolean ret = false;
		Iterator it = dbUsers().iterator();
		DBUser u = null;
		while(it.hasNext() && !ret){
			u = (DBUser) it.next();
			if(u.equals(dbUser)){
				ret=true;
			}
		}
		return ret;
	}
	/**
	 * True when the user's own group is this group or any group below it at any depth.
	 */
	public boolean userIsPartOf(DBUser dbUser) throws Exception {
		boolean ret = false;
		DBGroup dbGroup = dbUser.getDBGroup();
		if(this.equals(dbGroup)) {
			ret = true; // user is direct part of current group
		}else{
				//test if user is part of a sub group
		    Iterator it = this.allSubGroups().iterator();
		    DBGroup g = null;
		    while(it.hasNext() && !ret){
		    	g = (DBGroup) it.next();
		    	if(dbGroup.equals(g)){
		    		ret=true;
		    	}
		    }		    
		}
		return ret;
	}
	/**
	 * Pre-order depth-first: each child is followed by all its descendants. Example: children A
	 * (with child A1) and B give [A, A1, B]. Each group whose list is not yet loaded costs one
	 * query.
	 */
	public ArrayList<DBGroup> allSubGroups() throws Exception {
		ArrayList<DBGroup> list = new ArrayList<DBGroup>();
		DBGroup g =null;
		Iterator it = this.dbGroups().iterator();
		while(it.hasNext()){
			g = (DBGroup) it.next();
			list.add(g);
			list.addAll(g.allSubGroups());
		}
		return list;
	}
	/**
	 * Starts with this group and climbs to the root: for C under B under A it returns [C, B, A].
	 */
	public ArrayList<DBGroup> parentGroups() {
		ArrayList<DBGroup> list = new ArrayList<DBGroup>();
		list.add(this);
		if(getParent() != null){
			list.addAll(getParent().parentGroups());
		}
		return list;
	}
	/**
	 * Rebuilt on every call from whatever lists are cached at that moment; lists not yet loaded
	 * are passed as null.
	 */
	@Override
	public DBObjectList<DBObject> subList() {
		subList = new DBObjectList<DBObject>();
		subList.addSub(groupList);
		subList.addSub(userList);
		return subList;
	}
	/**
	 * Ids 1 to 3 are skipped, but the cache is cleared in every case.
	 */
	@Override
	public void store() throws Exception{
		if(this.getid()==0 || this.getid()>3){
			// groups with id 1 to 3 are system groups and are not stored
			super.store();
		}
		map.clear();
	}
	/**
	 * Stores whatever the id, which lets copies keep a master id that store() would skip.
	 */
	public void storeCopy() throws Exception{
		super.store();
		map.clear();
	}
	@Override
	public void reload() throws Exception {
		groupList = null;
		userList = null;
		clearMap();
		super.reload();
	}
		
	/**
	 * Also clears the user cache kept by DBUser; an exception from either clear is only printed.
	 */
	public static void clearMap() {
		try {
			map.clear();
			DBUser.clearMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * The right is owned by the factory's current user, bound to this group and stored at once.
	 */
	public NameRight createNameRight(String name, int type, int uniqueID)throws Exception {
		NameRight nameRight = this.getDBFactory().createNameRight();
		nameRight.setOwner(getDBFactory().getDBUser());
		nameRight.setName(name);
		nameRight.setDBGroup(this);
		nameRight.setType(type);
		nameRight.setUniqueID(uniqueID);
		nameRight.store();
		return nameRight;
	}
	public DBObjectList<NameRight> nameRights( int type) throws Exception {
		return NameRight.getAll( this, type);
	}

	/**
	 * Names are compared ignoring case, and the rights are queried again on each call.
	 */
	public boolean hasNameRight( String name, int type)throws Exception {
		boolean ret = false;
		for(NameRight n : nameRights( type)){
			if(n.getName().equalsIgnoreCase(name)){
				ret= true;
				break;
			}
		}
		return ret;
	}
	public boolean hasNameRight( int type, int uniqueID)throws Exception {
		boolean ret = false;
		for(NameRight n : nameRights( type)){
			if(n.getUniqueID()==uniqueID){
				ret= true;
				break;
			}
		}
		return ret;
	}
	/**
	 * this method copies an object for another frontOffice. The id should stay the same of the master.
	 * when this object is stored, the execution type should be insert. not update
	 */
	public DBGroup copy(DBFactory targetFactory) throws Exception {
		DBGroup ret  = new DBGroup(targetFactory);
		super.copy(ret, targetFactory);
		// Field.get returns primitive fields boxed, so type, special, canWrite, parentID and
		// pictureID are copied. Null values, static fields and object references such as the
		// lists, iParent and iPicture are skipped.
		Field[] f = DBGroup.class.getDeclaredFields();
		Object object1 = null;
		for(int i =0; i< f.length; i++){
			object1 = f[i].get(this);
			if(object1 != null){
				if(!Modifier.isStatic(f[i].getModifiers())){
					if(object1 instanceof String || object1 instanceof Integer 
							|| object1 instanceof Long || object1 instanceof Boolean
							|| object1 instanceof BigDecimal|| object1 instanceof Double|| object1 instanceof Float) {
						f[i].set(ret, object1);
					}
				}
			}
		}
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}
	/**
	 * Returns null if the Picture constructor throws; the exception is only printed.
	 */
	public Picture createPicture() {
		Picture picture = null;
		try {
			picture = new Picture( this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return picture;
	}
	

	@Override
	public void init(JSONObject j) {
		try {
			this.setStoreActionNotChecked(j.getIntNull("storeaction"));
			this.id=j.getLong("id");
			this.name=j.getString("name");
			this.description=j.getString("description");
			this.timeStamp=j.getDate("timestamp").getTime();
			
			this.type=j.getIntNull("type");
			this.parentID=j.getLongNull("parentid");
			this.special=j.getIntNull("special");
			this.canWrite = j.getBooleanNull("canwrite");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		try {
			j.put("dbobjecttype",getObjectType());
			j.put("storeaction",getStoreAction());
			j.put("id", getID());
			j.putNull("name",getName());
			j.putNull("description",getDescription());
			j.put("timestamp",new Date(getTimeStamp()));
			
			j.put("type",getType());	
			j.put("parentid",readID(iParent, parentID));
			j.put("special",getSpecial());
			j.put("canwrite", canWrite);
			
			} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}

	/**
	 * Checks direct users first and then recurses into sub groups, stopping at the first hit; an
	 * exception ends the search with the result found so far.
	 */
	public boolean hasDBUserLocation() {
		boolean hasDBUserLocation = false;
		try {
			for(DBUser u : dbUsers()){
				if(u.hasDBUserLocation()){
					hasDBUserLocation = true;
					break;
				}					
			}
			if(!hasDBUserLocation)for(DBGroup g : dbGroups()){
				if(g.hasDBUserLocation()){
					hasDBUserLocation = true;
					break;
				}					
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hasDBUserLocation;
	}
}
