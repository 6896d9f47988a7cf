/*
 * Maps one row of the onlinegroup table, a window with a type, position, size, an optional picture
 * and a free-form property string, to an object, and back to SQL and JSON. Static lookups build
 * SELECTs against the factory's schema and fill instances through init(ResultSet), while insert
 * and update bind eleven parameters in column order. Named settings are packed into the single
 * property string as "<NAME>value</P>" entries that the property helpers search and rewrite in
 * place. The owned OnlineSource list is loaded lazily on first use, and copy duplicates only
 * simple-valued fields by reflection.
 */
package frontoffice.Database.Online;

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

public class OnlineGroup extends DBObject {
	static final long serialVersionUID = -2033927429840072398L;

	
	
	/**
	 * Static, so one generator is shared by every instance; it is built on first request with
	 * whichever factory asks first.
	 */
	protected static DBKeyGenerator	keyGenerator = null;		
	
	/**
	 * Possible values for the type field, and the filter passed to getAll(factory, type).
	 */
	public static int TYPE_CHART = 0;
	public static int TYPE_TABLE = 1;
	
	public static String		mainTable = "onlinegroup";

	/**
	 * Stays null until onlineSources() loads it from the database.
	 */
	protected DBObjectList<OnlineSource> 	onlineSourceList = null;	



	protected int		type = 0;
	protected int		windowX = 0;		// position
	protected int		windowY = 0;		// position
	protected int		windowHeight = 0; 	// size
	protected int		windowWidth = 0; 	// size
	protected String	property = null; 
	/**
	 * pictureID is the stored key, and iPicture is the loaded object. Insert, update and getJSON
	 * pass both to readID, while getPicture loads by pictureID only.
	 */
	long 	pictureID 	= 0;			
	Picture iPicture 	= null;



	

	public OnlineGroup(DBFactory factory) throws Exception { super(factory); }

	/* (non-Javadoc)
	 * @see frontoffice.Database.DBObject#getKeyGenerator()
	 */
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator==null) {
			keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable());	
		}
		return keyGenerator;
	}
	
	/**
	 * This constant is written as "dbobjecttype" in getJSON.
	 */
	public int getObjectType() { return 7; }

	public int getWindowX()			{ return windowX; }
	public void setWindowX	(int no) 	{	windowX = set(windowX, no); }

	public Picture getPicture() {
		// The load is retried on each call while it keeps failing, because a failed load prints
		// the trace and leaves iPicture null.
		if (iPicture==null) {
			try {
				iPicture = Picture.get(getDBFactory(),pictureID);
			}
			catch (Exception e) { e.printStackTrace(); }
		}
		return iPicture;
	}	
	public void setPicture(Picture picture) {
		iPicture = set(iPicture, picture);
		// Keeps the stored key in step with the new object, so a later insert or update writes the
		// new picture's ID.
		pictureID = readID(picture);
}	
	
	public int getType()			{ return type; }
	public void setType	(int no) 	{	type = set(type, no); }
	
	public int getWindowY()			{ return windowY; }
	public void setWindowY	(int no) 	{	windowY = set(windowY, no); }
	
	public int getWindowWidth()			{ return windowWidth; }
	public void setWindowWidth	(int no) 	{	windowWidth = set(windowWidth, no); }
	
	public int getWindowHeight()		{ return windowHeight; }
	public void setWindowHeight	(int no) 	{	windowHeight = set(windowHeight, no); }

	
	/**
	 * Returns 0 when there is no property string, when the name is absent, or when the value does
	 * not parse; a parse failure only prints its trace. With "<SIZE>5</P>", getPropertyInt("size")
	 * gives 5.
	 */
	public int getPropertyInt(String name) {
		int ret = 0;
		if (property==null) { return 0; }
		else {
			if (property.indexOf("<"+name.toUpperCase()+">")>=0) {
				String v = findProperty("<"+name.toUpperCase()+">");
				try {
					ret = Integer.parseInt(v);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else return 0;
		}
		return ret;
	}
	
	public String getProperty() {
		return property;
	}
	
	/**
	 * Names are upper-cased before lookup, so "size" and "SIZE" address the same entry; null is
	 * returned when the string or the entry is missing.
	 */
	public String getProperty(String name) {
		if (property==null) { return null; }
		else {
			if (property.indexOf("<"+name.toUpperCase()+">")>=0) {
				return findProperty("<"+name.toUpperCase()+">");
			}
			else return null;
		}		
	}

	/**
	 * An existing entry is rewritten in place and a new one is appended. A null value removes an
	 * existing entry and adds nothing when it is absent, but the object is marked dirty in every
	 * case.
	 */
	public void setProperty(String name, String value) {
		if (property==null) {
			insertProperty("<"+name.toUpperCase()+">",value);
		} else {
			if (property.indexOf("<"+name.toUpperCase()+">")>=0) {			
				changeProperty("<"+name.toUpperCase()+">",value);
			} else {
				insertProperty("<"+name.toUpperCase()+">",value);
			}
		}
		setDirty(true);
	}

	public void setProperty(String name, int value) {
		setProperty(name,""+value);
	}
		
	/**
	 * Lists entry names in order of appearance. For "<COLOR>red</P><SIZE>5</P>" the first tag
	 * spans 0 to 6 and gives COLOR. The next search starts 3 past "</P>" at 10, finds "<" at 14
	 * and gives SIZE. After that no "<" remains, so the loop stops.
	 */
	public ArrayList<String> propertys() {
		ArrayList<String> list = new ArrayList<String>();
		if (!(property==null)) {
			int startValue = property.indexOf("<") ;
			int endValue   = property.indexOf(">",startValue) ;
			while ((startValue>=0)&&(endValue>0)) {
				list.add(property.substring(startValue+1,endValue));
				startValue = property.indexOf("<",property.indexOf("</P>",endValue)+3);
				endValue   = property.indexOf(">",startValue) ;		
			}				
		}
		return list;
	}

	/**
	 * Expects name to be present, as its callers check first. The value runs from just after the
	 * opening tag up to the next "</P>".
	 */
	protected String findProperty(String name) {
		int startValue = property.indexOf(name) + name.length();
		int endValue   = property.indexOf("</P>",startValue);
		return property.substring(startValue,endValue);
	}
	
	protected void changeProperty(String name, String value) {
		int startValue = property.indexOf(name) + name.length();
		int endValue   = property.indexOf("</P>",startValue);	
		if (value == null) {
			// A null value cuts the whole entry, tag through "</P>", so removing COLOR from
			// "<COLOR>red</P><SIZE>5</P>" leaves "<SIZE>5</P>".
			property = property.substring(0,property.indexOf(name))+property.substring(endValue+4);
		} else {
			property = property.substring(0,startValue)+value+property.substring(endValue);			
		}		
	}
	
	protected void insertProperty(String name, String value) {
		if (value == null) {
			return;
		}
		// The first entry starts the string, and later ones are appended after all existing
		// entries.
		if (property == null) {
			property = new String(name+value+"</P>");			
		} else {
			property += name+value+"</P>";
		}
		
	}
	
	
	
	public String 		getMainTable() 					{ return mainTable; }
	/**
	 * A SQLException or DBException from the constructor is printed, and null is returned instead
	 * of an object.
	 */
	public DBObject 	getNew() throws Exception { 	
		OnlineGroup onlineGroup= null;
		try {
			onlineGroup = new OnlineGroup(getDBFactory());
		}
		catch (SQLException e) { 	e.printStackTrace(); }
		catch (DBException e) { 	e.printStackTrace(); } 
		return onlineGroup;
	}
	public void init(ResultSet rs) throws Exception {
		// The base class reads its own columns first; the lines below read only this table's
		// columns.
		super.init(rs);
		type		= rs.getInt("Type");  
		windowX 	= rs.getInt("WindowX");
		windowY 	= rs.getInt("WindowY");
		windowHeight = rs.getInt("WindowHeight");
		windowWidth= rs.getInt("WindowWidth");
		property	= rs.getString("Property");
		pictureID		= rs.getLong("PictureID");
	}
	static String insertStmnt =  "INSERT INTO "+mainTable+" ("+mainTable+"ID,Name,Description,TimeStamp"+
	                             ",WindowX,WindowY,WindowWidth,WindowHeight,Property,Type,PictureID)"+
	                             " VALUES (?,?,?,?,?, ?,?,?,?,?, ?)";
	public long insert() throws Exception {
		String stmnt = insertStmnt;
		Object[] param = new Object[11];
		// The parameter order must match the column list in insertStmnt; the timestamp is taken
		// fresh from getCurrentDate.
		param[0] = new Long(id);
		param[1] = name;
		param[2] = description;
		param[3] = getCurrentDate();
		param[4] = new Integer(windowX);
		param[5] = new Integer(windowY);
		param[6] = new Integer(windowWidth);
		param[7] = new Integer(windowHeight);
		param[8] = property;
		param[9] = new Integer(type);
		param[10] = readID(iPicture,pictureID);
		return executeInsert(stmnt, param);      	
	}
	static String updateStmnt = "UPDATE "+mainTable+
		" SET NAME=?,DESCRIPTION=?,TimeStamp=? "+ 
		",WindowX=?,WindowY=?,WindowWidth=?,WindowHeight=?,Property=?,Type=?,PictureID=?"+
		" WHERE "+mainTable+"ID=?";         
	public int update() throws Exception {
		String stmnt = updateStmnt;
		Object[] param = new Object[11];
		// Values follow the SET clause order, and the ID is bound last for the WHERE clause. The
		// timestamp written is the object's own timeStamp field, not the current time.
		param[0] = name;
		param[1] = description;
		param[2] = new Date(timeStamp);
		param[3] = new Integer(windowX);
		param[4] = new Integer(windowY);
		param[5] = new Integer(windowWidth);
		param[6] = new Integer(windowHeight);
		param[7] = property;
		param[8] = new Integer(type);
		param[9] = readID(iPicture,pictureID);
		param[10] = new Long(id);
		return executeUpdate(stmnt, param);
	}
	public static DBObjectList<OnlineGroup> getAll(DBFactory factory, int type) throws Exception {	
		// Only groups of the given type are returned, sorted by name.
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" where type=? order by name";
		Object[] param = new Object[1];
		param[0] = new Integer(type);
		return factory.getSelect(OnlineGroup.class,new OnlineGroup(factory), stmnt,param);
	}
	public static DBObjectList<OnlineGroup> getAll(DBFactory factory) throws Exception {	
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+"  order by name";
		Object[] param = new Object[0];
		return factory.getSelect(OnlineGroup.class,new OnlineGroup(factory), stmnt, param);
	}
	public static OnlineGroup get(DBFactory factory, long pId) throws Exception {
		String stmntGet = 	"SELECT * FROM "+factory.getSchema()+"."+mainTable+
				                " WHERE OnlineGroupID=?";
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		OnlineGroup onlineGroup = (OnlineGroup)factory.getSelectObject(new OnlineGroup(factory),stmntGet, param);
		return onlineGroup;
	}	
	public static OnlineGroup find(DBFactory factory, String name) throws Exception {
		String stmntGet = 	"SELECT * FROM "+factory.getSchema()+"."+mainTable+
				                " WHERE upper(name) like upper(?)";
		Object[] param = new Object[1];
		param[0] = name;
		OnlineGroup onlineGroup = (OnlineGroup)factory.getSelectObject(new OnlineGroup(factory),stmntGet, param);
		return onlineGroup;
	}	
	
	public OnlineSource  createOnlineSource() throws Exception {
		// onlineSources() is called before add, so the stored sources are loaded first and the new
		// one joins them in the cached list.
		OnlineSource onlineSource = new OnlineSource(this);
		onlineSources().add(onlineSource);
		return onlineSource;
	}		
	
	public boolean containsOnlineSources(OnlineSource onlineSource) throws Exception {
		boolean ret = false;
		// Membership is decided by OnlineSource.equals, not by identity.
		for (OnlineSource source : onlineSources()) {
			if (source.equals(onlineSource)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public DBObjectList<OnlineSource> onlineSources() throws Exception {
		if (onlineSourceList == null) {
			onlineSourceList = OnlineSource.getAll(this);
		}
		return onlineSourceList;
	}
	
	public OnlineSource getOnlineSource(DBObject o) throws Exception {
		OnlineSource ret = null;
		for (OnlineSource onlineSource : onlineSources()) {
			// Sources without a linked object are skipped. The first source whose object equals o
			// is returned, or null if none does.
			if (onlineSource.getDBObject() != null) {
				if (onlineSource.getDBObject().equals(o)) {
					ret = onlineSource;
					break;
				}
			}
		}
		return ret;		
	}
	
	public DBObjectList<DBObject> subList() { 
		subList = new DBObjectList<DBObject>();
		// The field is passed as it stands, so sources that were never loaded through
		// onlineSources() are not fetched here.
		subList.addSub(onlineSourceList);
		return subList; 
	}
	
	public void store() throws Exception {
		super.store();
	}	
	
	
	public OnlineGroup copy(DBFactory targetFactory) throws Exception { 
		OnlineGroup ret = new OnlineGroup(targetFactory);
		super.copy(ret,targetFactory);
		// Only fields declared in this class are scanned. Field.get boxes the int and long fields,
		// so they pass the type test and are copied, while the source list and the loaded Picture
		// fail it and are left behind. pictureID is copied, though.
		Field[] fields = OnlineGroup.class.getDeclaredFields();
		Object fieldValue = null;
		for (int i = 0; i < fields.length; i++) {
			if (!Modifier.isStatic(fields[i].getModifiers())) {
				fieldValue = fields[i].get(this);
				if (fieldValue instanceof java.lang.String 			||
					fieldValue instanceof java.lang.Integer			||
					fieldValue instanceof Long						||
					fieldValue instanceof java.lang.Boolean			||
					fieldValue instanceof BigDecimal 		||
					fieldValue instanceof java.lang.Double			||
					fieldValue instanceof java.lang.Float			||
					fieldValue instanceof byte[]					
				) {
					fields[i].set(ret,fieldValue);
				}
			}
		}
		// Marks the copy as a fresh row for the target factory, so storing it inserts rather than
		// updates.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}
	
	@Override
	public void init(JSONObject j) {
		// Any failure is only printed, so the fields assigned before the failing key keep their
		// new values and the rest keep their old ones.
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));			
			id			= j.getLong("id");
			name 		= j.getString("name");
			description	= j.getString("description");			
			timeStamp 	= j.getDate("timestamp").getTime();
			type		= j.getIntNull("type");  
			windowX 	= j.getIntNull("windowx");
			windowY 	= j.getIntNull("windowy");
			windowHeight = j.getIntNull("windowheight");
			windowWidth= j.getIntNull("windowwidth");
			property	= j.getStringNull("property");			
			pictureID		= j.getLongNull("pictureid");
		}
		catch (Exception e) {e.printStackTrace();}
	}

	@Override
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		try {
			j.put("dbobjecttype", 	getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			j.put("type",getType());
			j.put("windowx", getWindowX());
			j.put("windowy", getWindowY());
			j.put("windowheight", getWindowHeight());
			j.put("windowwidth", getWindowWidth());
			j.putNull("property",getProperty());
			// The picture ID is resolved the same way as in insert and update, so the JSON matches
			// what would be stored.
			j.put("pictureid", readID(iPicture,pictureID));
		} catch (Exception e) { e.printStackTrace(); }
		return j;
	}	
}
