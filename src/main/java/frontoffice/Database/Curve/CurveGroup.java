/*
 * Persists a named group that holds curves and child groups, forming a tree through a parent ID
 * stored with each row. Curves, children and the parent object are loaded on first use and cached
 * in fields. The parent is kept both as an object and as an ID, and insert, update and getJSON
 * pass both to readID. Rows are written and read with SQL against mainTable in the factory's
 * schema, and a group can be turned into JSON and back or copied into another factory.
 */
package frontoffice.Database.Curve;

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

public class CurveGroup extends DBRightObject {
	static final long serialVersionUID = 5744084325751630643L;
	private DBObjectList<Curve> curveList = null;
	private DBObjectList<CurveGroup> childList = null;
	/**
	 * Shared by all instances and built once from the first factory seen; each call adapts it to
	 * the caller's factory through forFactory.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	public static String mainTable = "curvegroup";
	long parentID = 0;
	CurveGroup iParent = null;
	
	public CurveGroup (DBFactory factory) throws Exception {
		super(factory);
	}
    /**
     * Places the new group under parent, keeping both the object and the ID taken from it, so its
     * insert records it as that parent's child.
     */
    public CurveGroup (CurveGroup parent) throws Exception {
		super(parent.getDBFactory());
		iParent = parent;
		parentID = readID(parent);
	}
    @Override
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator == null) {
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		}
		return keyGenerator.forFactory(getDBFactory());
	}
	/**
	 * Loads the parent by parentID on the first call; if the lookup throws, the error is printed,
	 * null is returned and the next call tries again.
	 */
	public CurveGroup getParent() {
		if (iParent == null) {
			try {
				iParent = CurveGroup.get(getDBFactory(), parentID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iParent;
	}
	public void setParent(CurveGroup parent) {
		iParent = set(iParent, parent);
		parentID = readID(parent);
	}
	public int getObjectType() {
		return 66;
	}
	
	public String getMainTable() {
		return mainTable;
	}
	
	/**
	 * Returns a fresh group under the same parent, if one is set; SQL and DB errors are printed
	 * and give null, while other exceptions propagate.
	 */
	public DBObject getNew() throws Exception{
		CurveGroup factorGroup = null;
		try {
			if (this.iParent != null) {
				factorGroup = new CurveGroup(this.iParent);
			} else {
				factorGroup = new CurveGroup(this.getDBFactory());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return factorGroup;
	}
	
	public void init(ResultSet rs) throws Exception{
		super.init(rs);
		// JDBC getLong gives 0 for a SQL NULL, so a root group reads back with parentID 0.
		parentID = rs.getLong("ParentID");
	}
    static String insertStmnt =      "INSERT INTO " + mainTable + " (" +  mainTable + "ID,Name,Description,TimeStamp" + ",parentID)" + " VALUES (?,?,?,?,?)";
    /**
     * The parameter order must match insertStmnt's columns: ID, name, description, timestamp,
     * parent. The timestamp is the current date, not the timeStamp field.
     */
    public long insert() throws Exception {
		String stmnt = insertStmnt;
		Object[] param = new Object[5];
		param[0] = new Long(id);
		param[1] = name;
		param[2] = description;
		param[3] = getCurrentDate();
		param[4] = readID(iParent, parentID);
		return executeInsert(stmnt, param);
	}
	 static String updateStmnt = "UPDATE " + mainTable + " SET NAME=?,DESCRIPTION=?,TimeStamp=? " + ",ParentID=? " + " WHERE " +  mainTable + "ID=?";
	
	/**
	 * Parameters follow the SET order, then the ID for the WHERE clause; unlike insert, the
	 * timestamp stored here is the timeStamp field.
	 */
	public int update() throws Exception {
		String stmnt = updateStmnt;
				
		Object[] param = new Object[5];
		param[0] = name;
		param[1] = description;
		param[2] = new java.util.Date(timeStamp);
		param[3] = readID(iParent, parentID);
		param[4] = new Long(id);
		return executeUpdate(stmnt, param);
	}
	
	/**
	 * Loads only root groups, those whose parentid is null, sorted by name.
	 */
	public static DBObjectList<CurveGroup> getAll(DBFactory factory) throws Exception{
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where parentid is null order by name";
		Object[] param = new Object[0];
		return (DBObjectList)factory.getSelect(CurveGroup.class, new CurveGroup(factory), stmnt, param);
	}
	
	public static CurveGroup get(DBFactory factory, long pId) throws Exception{
		 String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE CurveGroupID=?";
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		CurveGroup a = (CurveGroup)factory.getSelectObject(new CurveGroup(factory), stmntGet, param);
		return a;
	}	
	
	/**
	 * Loads the direct children of this group; the object handed to getSelect is built with this
	 * group as its parent.
	 */
	public DBObjectList<CurveGroup> getAll() throws Exception{
		String stmnt = "SELECT * FROM " + getDBFactory().getSchema() + "." + mainTable + " where parentid is not null and parentID=?";
		Object[] param = new Object[1];
		param[0] = new Long(getID());
		return (DBObjectList)getDBFactory().getSelect(CurveGroup.class, new CurveGroup(this), stmnt, param);
	}
	
	public static CurveGroup find(DBFactory factory, String name) throws Exception {
		// The match is case-insensitive and uses LIKE, so % and _ in name act as wildcards.
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE upper(name) like upper(?)";
		Object[] param = new Object[1];
		param[0] = name;
		CurveGroup a = (CurveGroup)factory.getSelectObject(new CurveGroup(factory), stmntGet, param);
		return a;
	}
	
	/**
	 * The new curve joins the cached list, which is loaded first if needed; nothing is stored
	 * here.
	 */
	public Curve createCurve() throws Exception {
		Curve a = new Curve(this);
		curves().add(a);
		return a;
	}
	
	public boolean containsFactorDatas(Curve curve) throws Exception {
		boolean ret = false;
		for (Curve d : curves()) {
			if (d.equals(curve)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	public DBObjectList<Curve> curves() throws Exception {
		if (curveList == null) {
			curveList = Curve.getAll(this);
		}
		return curveList;
	}
	
	public DBObjectList<CurveGroup> childs() throws Exception {
		if (childList == null) {
			childList = getAll();
		}
		return childList;
	}
	
	public CurveGroup createChild() throws Exception {
		CurveGroup a = new CurveGroup(this);
		childs().add(a);
		return a;
	}
	
	/**
	 * Combines the cached childList and curveList as they stand, without loading them through
	 * childs() or curves().
	 */
	public DBObjectList<DBObject> subList() {
		subList = new DBObjectList<DBObject>();
		subList.addSub(childList);
		subList.addSub(curveList);
		return subList;
	}
	
	public void store() throws Exception{
		super.store();
	}
	
	public void reload() throws Exception{
		// Only the curve cache is dropped; childList stays cached.
		curveList = null;
		super.reload();
	}
	
	/**
	 * True only when both lists load and are empty; a load failure is printed and gives false.
	 */
	public boolean isLeaf() {
		boolean ret = false;
		try {
			ret = childs().size() + curves().size() == 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	
	
	public CurveGroup copy(DBFactory targetFactory) throws Exception {
		CurveGroup ret = new CurveGroup(targetFactory);
		super.copy(ret,targetFactory);
		
		// Copy all non-static fields holding simple values via reflection.
		Field[] f = CurveGroup.class.getDeclaredFields();
		Object fieldValue = null;
		for (int i=0; i<f.length; i++) {
			if (!Modifier.isStatic(f[i].getModifiers())) {
				fieldValue = f[i].get(this);
				if (fieldValue instanceof String ||
						fieldValue instanceof Integer ||
						fieldValue instanceof Long ||
						fieldValue instanceof Boolean ||
						fieldValue instanceof BigDecimal ||
						fieldValue instanceof Double ||
						fieldValue instanceof Float ||
						fieldValue instanceof byte[]
						) {
					f[i].set(ret, fieldValue);
				}
			}
		}
		// Marks the copy for insertion and as changed.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}
	
	/**
	 * Reads the same keys that getJSON writes, apart from dbobjecttype; a failure is only printed
	 * and stops the remaining assignments, so fields set before it keep their new values.
	 */
	public void init(JSONObject j) {
		try {
			
			this.setStoreActionNotChecked(j.getIntNull("storeaction"));
			this.id = j.getLong("id");
			this.name = j.getString("name");
			this.description = j.getString("description");
			this.timeStamp = j.getDate("timestamp").getTime();
			this.dbUserID = j.getLongNull("dbuserid");
			this.parentID = j.getLongNull("parentid");
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The owner and the parent are written through readID from each object and its stored ID, so
	 * the JSON holds IDs rather than nested objects.
	 */
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		try {
			j.put("dbobjecttype", this.getObjectType());
			j.put("storeaction", this.getStoreAction());
			j.put("id", this.getID());
			j.putNull("name", this.getName());
			j.putNull("description", this.getDescription());
			j.put("timestamp", new java.util.Date(this.getTimeStamp()));
			j.put("dbuserid", readID(owner, dbUserID));
			j.put("parentid", readID(iParent, parentID));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}
	
}
