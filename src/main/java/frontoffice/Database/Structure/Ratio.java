/*
 * Stores named Ratio entries in table "ratio" as a tree: each row points to its parent through
 * ParentID, and top-level rows have a null ParentID. Rows load through init(ResultSet) or
 * init(JSONObject) and are written through insert or update. childs() loads the direct children
 * once and caches them. createChild adds an unsaved child that takes the parent's type. The parent
 * object is loaded lazily from parentID, the same way GradTagData loads its GradTag.
 */
package frontoffice.Database.Structure;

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
import java.util.Date;

/**
 * Eine Liste von Kennzahlen
 * */

public class Ratio extends DBRightObject {
	
//Statics-------------------------------------------------------------------------------------------	

	static final long serialVersionUID = 5744084325751630643L;
	
	
	/**
	 * Codes kept in the Type column; TYPE_DEFAULT equals the field's initial value 0.
	 */
	public static int TYPE_DEFAULT = 0;
	public static int TYPE_COST_PER_KWH = 1;
	public static int TYPE_COST_PER_NM2 = 2;
	public static int TYPE_AREA_SIZE = 3;
	public static int TYPE_STAFF_COUNT = 4;
	public static int TYPE_OPEN_HOURS = 5;
	public static int TYPE_SPEZIFISCHE_FLAECHENLAST = 6;
	
//Schnittstelle mit der Tabelle---------------------------------------------------------------------

	private DBObjectList<Ratio> childList = null;

	/**
	 * Created once from the first instance's factory and then shared by all Ratio objects; an
	 * instance of another factory gets that factory's generator.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	public static String mainTable = "ratio";
	/**
	 * After a row load a NULL ParentID reads as 0, because JDBC getLong maps SQL NULL to 0.
	 */
	long parentID = 0;
	Ratio iParent = null;
	int type = 0;
	String unit = null;
	

	
	public Ratio(DBFactory f) throws Exception {
	    super(f);
	}
	
	/**
	 * parent must be non-null; the child shares its factory and records its ID, but is not added
	 * to the parent's childList here (createChild does that).
	 */
	public Ratio(Ratio parent) throws Exception {
		super(parent.getDBFactory());
		iParent = parent;
		parentID = readID(parent);
	}
	
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator==null) {
			keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable());
		}
		return keyGenerator.forFactory(getDBFactory());
	}
	
	public Ratio getParent() {
		if (iParent==null) {
			try {
				// For a top-level Ratio parentID is 0, so this runs a lookup for ID 0; errors are
				// printed and leave iParent null, so later calls retry.
				iParent = Ratio.get(this.getDBFactory(), parentID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iParent;
	}
	
	public void setParent(Ratio parent) {
		iParent = set(iParent,parent);
		parentID = readID(parent);
	}
	
	public int getObjectType() {
		return 75;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = set(this.type,type);
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = set(this.unit,unit);
	}	
	
	public String getMainTable() {
		return mainTable;
	}

	public DBObject getNew() throws Exception {
		Ratio ratio = null;
		try {
			if (iParent!=null) {
				ratio = new Ratio(iParent);
			} else {
				ratio = new Ratio(getDBFactory());
			}
		}  
		catch (SQLException e) {	
			e.printStackTrace();
		} 
		catch (DBException e) {
			e.printStackTrace();
		} 
		return ratio;
	}
	
	/**
	 * The inherited columns are read first by super.init; then ParentID, Type and Unit.
	 */
	public void init(ResultSet rs) throws Exception {
		super.init(rs);
		parentID = rs.getLong("ParentID");
		type = rs.getInt("Type");
		unit = rs.getString("Unit");
	}

	/**
	 * insert writes getCurrentDate() into TimeStamp, while update writes the timeStamp field.
	 */
	static String insertStmnt = "INSERT INTO " + mainTable + " (" + mainTable +"ID,Name,Description,TimeStamp" + 
		",parentID,type,Unit" +")"
		+ " VALUES (?,?,?,?,?, ?,?)";
	public long insert() throws Exception {
		String stmnt = insertStmnt;
		Object[] param = new Object[7];
		param[0] = id;
		param[1] = name;
		param[2] = description;
		param[3] = getCurrentDate();
		param[4] = readID(iParent,parentID);
		param[5] = type;
		param[6] = unit;
		return executeInsert(stmnt, param);
	}

	
	/**
	 * ID is bound last, at index 6, to match the WHERE placeholder.
	 */
	static String updateStmnt = "UPDATE " + mainTable + " SET NAME=?,DESCRIPTION=?,TimeStamp=? " 
		+ ",ParentID=?,type=?,Unit=? "
		+ " WHERE "+ mainTable + "ID=?";

	public int update() throws Exception {
		String stmnt = updateStmnt;
		Object[] param = new Object[7];
		param[0] = name;
		param[1] = description;
		param[2] = new java.util.Date (timeStamp);
		param[3] = readID(iParent,parentID);
		param[4] = type;
		param[5] = unit;
		param[6] = id;
		return executeUpdate(stmnt,param);
	}
		
	public static DBObjectList<Ratio> getAll(DBFactory factory) throws Exception {
		// Only root entries (null ParentID), sorted by name.
		String stmnt = "SELECT * FROM " + factory.getSchema()+"."+mainTable +
				" where parentid is null order by name" ;
		Object[] param = new Object[0];
		return factory.getSelect(Ratio.class, new Ratio(factory), stmnt, param); 
	}


	public static Ratio get(DBFactory factory,long pId) throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema()+"."+mainTable +
					" WHERE "+ Ratio.class.getSimpleName()  + "ID=?";		
		Object[] param = new Object[1];
		param[0] =  new Long(pId);
		Ratio a = (Ratio) factory.getSelectObject(new Ratio(factory), stmntGet, param);
		return a;
	}

	
	/**
	 * Direct children of this Ratio, in no set order; this object serves as the prototype.
	 */
	public DBObjectList<Ratio> getAll() throws Exception {
		String stmnt = "SELECT * FROM " + getDBFactory().getSchema()+"."+mainTable + 
			" where parentid is not null and parentID=?";		
		Object[] param = new Object[1];
		param[0] = getID();
		return getDBFactory().getSelect(Ratio.class, this, stmnt, param); 
	}	
	
	
	/**
	 * Finds a Ratio whose name matches the given pattern (case-insensitive LIKE)
	 */
	public static Ratio find(DBFactory factory,String name) throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema()+"."+mainTable +
					" WHERE upper(name) like upper(?)";		
		Object[] param = new Object[1];
		param[0] =  name;
		Ratio a = (Ratio) factory.getSelectObject(new Ratio(factory), stmntGet, param);
		return a;
	}
	
	/**
	 * Loaded once and then cached; childList is private, so super.reload cannot reset it, and
	 * later database changes are not seen.
	 */
	public DBObjectList<Ratio> childs() throws Exception {
		if (childList==null) {
			childList = getAll();
		}
		return childList;
	}
	
	/**
	 * The child joins the cached list at once but is only written to the database when it is
	 * stored.
	 */
	public Ratio createChild() throws Exception {
		Ratio a = new Ratio(this);
		a.setType(this.getType());
		childs().add(a);
		return a;
	}
	
	public DBObjectList<DBObject> subList() {
		subList = new DBObjectList<DBObject>();
		return subList;
	}
	//--------------------------------------------------------------------------------------------------	
	public void store() throws Exception {
		super.store();
	}
	
	public void reload() throws Exception {
		super.reload();
	}

	//--------------------------------------------------------------------------------------------------		
	
	public boolean isLeaf() {
		// A failed child load is printed and reported as not a leaf.
		boolean ret = false;
		try {
			ret = childs().size()==0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	
	//--------------------------------------------------------------------------------------------------		

	public Ratio copy(DBFactory targetFactory) throws Exception {
		Ratio ret = new Ratio(targetFactory);
		super.copy(ret, targetFactory);
		//Copy all primitive Fields:
		Field[] f = Ratio.class.getDeclaredFields();
		Object object1 = null;
		for (int i = 0;i<f.length;i++) {
			if (!Modifier.isStatic(f[i].getModifiers())) {
				object1 = f[i].get(this);
				if (
						(object1 instanceof String) || (object1 instanceof Integer) || (object1 instanceof Long) 
						|| (object1 instanceof Boolean) ||(object1 instanceof BigDecimal) ||(object1 instanceof Double) ||(object1 instanceof Float)
						|| (object1 instanceof byte[])
						) {
					f[i].set(ret, object1);
				} 
			}
		}
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	} 
	
	//--------------------------------------------------------------------------------------------------		

	public void init(JSONObject j) {
		// Keys mirror getJSON; unit is neither read here nor written by getJSON, so it does not
		// pass through JSON. The first failing key prints a stack trace and stops the remaining
		// fields.
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
			dbUserID = j.getLongNull("dbuserid");
			
			parentID = j.getLongNull("parentid");
			type = j.getIntNull("type");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public JSONObject getJSON() {
		JSONObject j = new JSONObject(); 
		try {
			j.put("dbobjecttype",getObjectType());
			j.put("storeaction",getStoreAction());
			j.put("id",getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp",new java.util.Date(getTimeStamp()));
			// The owner's ID is taken through readID, falling back on dbUserID, as
			// init(JSONObject) expects under "dbuserid".
			j.put("dbuserid",readID(owner,dbUserID));
			
			j.put("parentid",readID(iParent,parentID));
			j.put("type",getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}
	
}
