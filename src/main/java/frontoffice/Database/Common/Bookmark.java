/*
 * Stores a bookmark that links a user to another database object, named by object type and id,
 * along with a position, a size and a stored flag, using the persistence of DBObject. Rows are
 * read by init(ResultSet) and written by insert/update through parameter arrays whose order must
 * match the static SQL strings; getJSON and init(JSONObject) map the same fields to and from JSON.
 * getDBObject deletes the bookmark when its target cannot be loaded, and getAll(DBUser) relies on
 * that to drop dead bookmarks from the list it returns.
 */
package frontoffice.Database.Common;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Bookmark extends DBObject {

	final static long serialVersionUID = 1321525947561219748L;
	
	/**
	 * Shared by every Bookmark instance: it is built once, with the factory and table of whichever
	 * instance first calls getKeyGenerator, and reused after that.
	 */
	protected static DBKeyGenerator keyGenerator = null;

	public static String mainTable = "bookmark";	
	
	protected int type = 0;

	/**
	 * Gets the type
	 *
	 * @return Returns a int
	 */
	public int getType() {
		return type;
	}
	/**
	 * Sets the type
	 *
	 * @param type The type to set
	 */
	public void setType(int type) {
		this.type =  set(this.type, type);
	}
	
	/**
	 * dbUserID holds the user id while iDBUser is not loaded; the DBUser constructor and setDBUser
	 * set both fields together, and readID(iDBUser,dbUserID) picks the id when writing.
	 */
	long dbUserID = 0l; //reference
	DBUser iDBUser = null;
	
	long createTime = 0l;

	int dbObjectType = 0;
	long dbObjectID = 0l; 
	
	boolean stored = false;		
	
	int posX = 0;	
	int posY = 0;	
	
	int width = 0;	
	int height = 0;				
		
		
	public Bookmark(DBFactory dbFactory) throws Exception{
		super(dbFactory);
	}	
	
	public Bookmark(DBUser dbUser) throws Exception{
		super(dbUser.getDBFactory());
		iDBUser = dbUser;
		dbUserID = dbUser.getid();
	}		
	
	@Override
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator == null){
			keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable()) ;
		}
		return keyGenerator;
	}	
	
	@Override
	public int getObjectType() {
		// Fixed type code for every Bookmark, written under "dbobjecttype" in getJSON.
		return 78;
	}
	
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = set(this.createTime, createTime);
	}	

	
	
	public int getDBObjectType() {
		return dbObjectType;
	}
	public void setDBObjectType(int dbObjectType) {
		this.dbObjectType = set(this.dbObjectType, dbObjectType);
	}	

	public long getDBObjectID() {
		return dbObjectID;
	}
	public void setDBObjectID(long dbObjectID) {
		this.dbObjectID = set(this.dbObjectID, dbObjectID);
	}	

	/**
	 * Loading the target has a side effect: when the lookup returns null or throws, this bookmark
	 * is force-deleted first, and the exception is then rethrown.
	 */
	public DBObject getDBObject() throws Exception {
		DBObject o =null;
		try {
			o = DBObject.getDBObject(getDBFactory(), dbObjectType, dbObjectID);
			if (o == null){
				forceDelete();
			}
		} catch (Exception e) {
			forceDelete();
			throw e;
		}
		return o;
	}	

	public boolean isStored() {
		return stored;
	}

	public void setStored(boolean stored) {
		this.stored = set(this.stored, stored);
	}

	public int getPosX() {
		return posX;
	}

	public void setPosX(int posX) {
		this.posX = set(this.posX, posX);
	}

	public int getPosY() {
		return posY;
	}

	public void setPosY(int posY) {
		this.posY = set(this.posY, posY);
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = set(this.width, width);
	}

	public int getHeigt() {
		return height;
	}

	public void setHeight(int height) {
		this.height = set(this.height, height);
	}	

	public String getMainTable() {
		return mainTable;
	}
	/**
	 * Returns null if the constructor throws SQLException or DBException; any other exception
	 * propagates.
	 */
	public DBObject getNew() throws Exception {
		Bookmark report  = null;
		try {
			report = new Bookmark(getDBFactory());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return report;
	}	
	
	/**
	 * Loads the user lazily from dbUserID; on failure the trace is printed and null is returned,
	 * so the next call tries again.
	 */
	public DBUser getDBUser() {
		if (iDBUser == null){
			try {
				iDBUser = DBUser.get(getDBFactory(), dbUserID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		return iDBUser;
	}	
	public void setDBUser(DBUser dbUser) {
		this.iDBUser = set(this.iDBUser, dbUser);
		// The id is taken from the newly set user object so that both fields stay in step.
		this.dbUserID = readID(iDBUser);
	}		
	
	public void init(ResultSet rs) throws Exception {
		super.init(rs);
		type = rs.getInt("type");

		dbUserID = rs.getLong("DBUserID");
		try{
			createTime = getDBTool().getDATE(rs,"createTime");
		}catch (Exception e){
			e.printStackTrace();
		}
		// A missing or unreadable createTime falls back to the load time, so such a row looks as
		// if it was created when it was read.
		if (createTime == 0l) {
			createTime = System.currentTimeMillis();
		}
		
		dbObjectType = rs.getInt("dbObjectType");
		dbObjectID = rs.getLong("dbObjectID");
		
		stored = rs.getBoolean("Stored");
		posX = rs.getInt("posX");
		posY = rs.getInt("posY");
		
		width = rs.getInt("width");
		height = rs.getInt("height");
	}	

	/**
	 * Deletes every row whose timeStamp is older than time and returns the row count. For example,
	 * passing now minus 86400000 ms removes rows not written during the last day; insert sets
	 * timeStamp to the current date.
	 */
	public static int delete(DBFactory dbFactory, long time) throws Exception{
		String deleteStmnt = "DELETE FROM " + dbFactory.getSchema() + "." + mainTable + " WHERE  timeStamp<?";
		Object[] param = new Object[1];
		param[0] = new Date(time);
		
		return dbFactory.executeUpdate(deleteStmnt, param);
	}	
	
	
	/**
	 * Fourteen columns with fourteen placeholders; insert fills param[0..13] in exactly this
	 * order.
	 */
	static String insertStmnt = "INSERT INTO " + mainTable + " ("
		+ mainTable+ "ID,Name,Description,TimeStamp"+ ",Type,DBUserID,CreateTime,DBObjectType,DBObjectID,Stored,PosX,PosY,Width,Height)"
		+ " VALUES (?,?,?,?,? ,?,?,?,?,?, ?,?,?,?)";

	public long insert() throws Exception{
		Object[] param = new Object[14];
		param[0] = id;
		param[1] = name;
		param[2] = description;
		param[3] = getCurrentDate();
		param[4] = new java.lang.Integer(type);
		// Uses the loaded user if one is present, otherwise the stored id, so a bookmark built
		// only from a row keeps its owner.
		param[5] = readID(iDBUser,dbUserID);
		param[6] = new Date(createTime);
		param[7] = dbObjectType;
		param[8] = dbObjectID;
		param[9] = stored;
		param[10] = posX;
		param[11] = posY;
		param[12] = width;
		param[13] = height;
		return executeInsert(insertStmnt,param);
	}

	/**
	 * Thirteen SET values come first, and the id for the WHERE clause is the fourteenth parameter
	 * (param[13]).
	 */
	static String updateStmnt = "UPDATE " + mainTable
		+ " SET NAME=?,DESCRIPTION=?,TimeStamp=? "
		+ ",type=?,DBuserID=?,CreateTime=?,DBObjectType=?,DBObjectID=?"
		+ ",Stored=?,PosX=?,PosY=?,Width=?,Height=?"
		+ " WHERE " + mainTable + "ID=?";

	public int update() throws Exception{
		Object[] param = new Object[14];
		param[0] = name;
		param[1] = description;
		// Unlike insert, update writes back the timeStamp already held by the object rather than
		// the current date.
		param[2] = new Date(timeStamp);
		param[3] = new java.lang.Integer(type);
		param[4] = readID(iDBUser,dbUserID);
		param[5] = new Date(createTime);
		param[6] = dbObjectType;
		param[7] = dbObjectID;
		param[8] = stored;
		param[9] = posX;
		param[10] = posY;
		
		param[11] = width;
		param[12] = height;
		
		param[13] = id;
		return executeUpdate(updateStmnt,param);
	}		

	public static  DBObjectList<Bookmark> getAll(DBFactory dbCompany) throws Exception{
		String stmnt = "SELECT * FROM " + dbCompany.getSchema() + "." +  mainTable + " order by name";
		Object[] param = new Object[0];
		return dbCompany.getSelect(Bookmark.class,new Bookmark(dbCompany),stmnt,param);
	}		
	
	public static  DBObjectList<Bookmark> getAll(DBUser dbUser) throws Exception{
		DBFactory dbFactory = dbUser.getDBFactory();
		// Returns only this user's rows, sorted by createtime ascending and then by timestamp
		// descending.
		String stmnt = "SELECT * FROM " + dbFactory.getSchema() + "." +  mainTable
			+ " where DBUserID=? "
			+ "  order by createtime,timestamp desc";
		Object[] param = new Object[1];
		param[0] = dbUser.getID();
		
		DBObjectList<Bookmark> list = dbFactory.getSelect(Bookmark.class,new Bookmark(dbUser),stmnt,param);
		
		// remove dead bookmarks: bookmarks without reference to an existing object
		Bookmark b = null;
		DBObject o = null;
		// Walks backwards so that removing an entry does not shift the entries still to be
		// visited.
		for (int i= list.size()-1;i>=0;i--){
			b = list.get(i);
			try {
				o = b.getDBObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (o==null){
				try {
					Debug.p("b:" + b.getID() + " " + b.getName());
					// getDBObject has already force-deleted a bookmark whose target is missing, so
					// this check deletes only rows that still exist and are not already marked for
					// deletion.
					if ((b.exists()) && (b.getStoreAction()!=DBObject.ACTION_DELETE)){
						b.forceDelete();
					}
					// The bookmark leaves the returned list whenever its target is null, whether
					// or not the delete above ran.
					list.remove(b);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}			
		
		return list;
	}		


	public static Bookmark get(DBFactory dbCompany, long pId) throws Exception {
		String stmntGet =  "SELECT * FROM "  + dbCompany.getSchema() + "." +  mainTable + " WHERE " + mainTable + "ID=?";
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		Bookmark a = (Bookmark)dbCompany.getSelectObject(new Bookmark(dbCompany),stmntGet,param);
		return a;
	}

	public static Bookmark find(DBFactory dbCompany, String name) throws Exception {
		// name is used as a LIKE pattern, so callers can pass wildcards; a single object is
		// returned.
		String stmntGet =  "SELECT * FROM "  + dbCompany.getSchema() + "." +  mainTable + " WHERE name like ?";
		Object[] param = new Object[1];
		param[0] = name;
		return (Bookmark)dbCompany.getSelectObject(new Bookmark(dbCompany),stmntGet,param);
	}
	
	public  DBObjectList<DBObject> subList(){
		// A bookmark has no child objects, so a new empty list is returned on each call.
		subList = new  DBObjectList<DBObject>();
		return subList;
	}
		
	@SuppressWarnings("unchecked")
	public Bookmark copy(DBFactory targetFactory) throws Exception {
		Bookmark ret = new Bookmark(targetFactory);
		super.copy(ret,targetFactory);
		
		// Field.get boxes primitives, so int, long and boolean fields such as posX are copied:
		// posX 10 becomes Integer 10 and is unboxed into ret. Object fields such as iDBUser, and
		// null values, are not copied.
		Field[] f = Bookmark.class.getDeclaredFields();
		Object object1 = null;
		for (int i=0;i<f.length;i++){
			if (!(Modifier.isStatic(f[i].getModifiers()))){
				object1 = f[i].get(this);
				if (object1 instanceof String || 
					object1 instanceof Integer || 
					object1 instanceof Long || 
					object1 instanceof Boolean || 
					object1 instanceof BigDecimal || 
					object1 instanceof Double || 
					object1 instanceof Float || 
					object1 instanceof byte[] 	
				){
					f[i].set(ret,object1);
				}				
			}
		}
		
		// The copy is marked for insertion and as dirty, so storing it writes a new row through
		// the target factory.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}		
	
	/**
	 * Reads the keys written by getJSON; note that the target's type is read from "objecttype",
	 * while "dbobjecttype" holds this class's own type code. Any exception stops the assignments
	 * at that point and is only printed, so later fields keep their earlier values.
	 */
	public void init(JSONObject j) {
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id= j.getLong("id");
			name= j.getString("name");
			description= j.getString("description");
			
			// long timestamp
			timeStamp = j.getDate("timestamp").getTime();
			type = j.getIntNull("type");
			dbUserID= j.getLongNull("dbuserid");
			
			createTime = j.getDate("createtime").getTime();
			dbObjectType= j.getIntNull("objecttype");
			dbObjectID= j.getLongNull("dbobjectid");
			
			stored = j.getBooleanNull("stored");
			posX= j.getIntNull("posx");
			posY= j.getIntNull("posy");
			width= j.getIntNull("width");
			height= j.getIntNull("height");
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Errors are printed and the JSON object is returned only partly filled.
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
			
			j.put("type", getType());
			j.put("dbuserid", readID(iDBUser,dbUserID));

			j.put("createtime", new Date(getCreateTime()));
			j.put("objecttype", getDBObjectType());
			j.put("dbobjectid", getDBObjectID());
			
			j.put("stored", isStored());
			
			
			j.put("posx", getPosX());
			j.put("posy", getPosY());
			
			j.put("width", getWidth());
			j.put("height", height);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}		
}
