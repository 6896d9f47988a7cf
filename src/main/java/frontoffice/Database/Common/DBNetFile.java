/*
 * Maps one row of the "dbnetfile" table, holding the common id, name, description and timestamp
 * plus an integer type, onto a DBObject subclass. Rows come in through init(ResultSet) and go out
 * through insert() and update(), whose parameter arrays must follow the column order of the static
 * SQL strings. Static finders build SELECTs qualified with the factory's schema and hand a fresh
 * instance to the factory to be filled. copy() and the JSON pair move the same field set to
 * another factory or a JSON form.
 */
package frontoffice.Database.Common;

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
import java.util.Date;

public class DBNetFile extends DBObject  {
	static final long 						serialVersionUID 	= 1311575947561219748L;
	public static final int 					TYPE_NET = 1;
	
	private frontoffice.Database.DBObjectList<TemplateData> templateDataList=null;
	/**
	 * Static, so every DBNetFile shares one generator, built on the first getKeyGenerator call
	 * with the factory of whichever instance calls first.
	 */
	protected static DBKeyGenerator 			keyGenerator 	= null;
	public static String  						mainTable 	= "dbnetfile";
	
	/**
	 * Stays -1 until filled from a row, from JSON or through setType.
	 */
	protected int type = -1;
		
	// Constructor
	public DBNetFile(DBFactory factory) throws Exception	{
		super(factory);
	}
	
	// from DBObject
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator==null) {
			keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable());
		}
		return keyGenerator;
	}
	
	public int getObjectType() {
		// This value is written as "dbobjecttype" by getJSON, but init(JSONObject) never reads it
		// back.
		return 124;
	}

	/**
	 * Get the type of the DBNetFile
	 *
	 * @return <code>int</code> value
	 */
	public int getType() {
		return type;
	}
	/**
	 * Set the type of the DBNetFile
	 *
	 * @param type value.
	 */
	public void setType(int type) {
		this.type = set(this.type ,  type);
	}
	
	// from DBObject
	public String getMainTable() {
		return mainTable;
	}
	
	// from DBObject
	public DBObject getNew() throws Exception{
		// Only SQLException and DBException are caught, and then null is returned; any other
		// exception from the constructor propagates.
		DBNetFile report=null;
		try {
			report = new DBNetFile(getDBFactory());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return report;
	}

	// from DBObject
	public void init(ResultSet rs) throws Exception {
		super.init(rs);
		// The superclass fills the shared columns first; only the extra "type" column is read
		// here.
		type 	= rs.getInt("type");
	}
	
	// from DBObject
	static String insertStmnt =	"INSERT INTO "+mainTable+" ("+mainTable+"ID,Name,Description,TimeStamp"
																+",Type)"
				+" VALUES (?,?,?,?,?)";
	public long insert() throws Exception	{
		Object[]  param = new Object[5];
		
		param[0] = id;
		param[1] = name;
		param[2] = description;
		// The insert stamps the current date, while update writes the stored timeStamp field.
		param[3] = getCurrentDate();
		param[4] = new Integer(type);

		return executeInsert(insertStmnt,param);
	}
	
	// from DBObject
	static String	updateStmnt =	"UPDATE "+mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? "
				+",type=?"
				+" WHERE "+mainTable+"ID=?";
	public int update() throws Exception	{
		
		Object[]  param = new Object[5];
		param[0] = name;
		param[1] = description;
		param[2] = new Date(timeStamp);
		param[3] = new Integer(type);
		// id comes last because it fills the WHERE placeholder that follows the four SET
		// placeholders.
		param[4] = id;
		return executeUpdate(updateStmnt, param);
	}
	
	public static frontoffice.Database.DBObjectList<DBNetFile> getAll(DBFactory factory) throws Exception {
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
						+" order by name";
		Object[]  param = new Object[0];
		// An empty instance is passed along with the class, so the factory has an object of the
		// right subtype for each row it reads.
		return factory.getSelect(DBNetFile.class,new DBNetFile(factory),stmnt,param);
	}

	public static frontoffice.Database.DBObjectList<DBNetFile> getAll(DBFactory factory, int type) throws Exception {
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."
						+mainTable
						+" where type=?"
						+" order by name";
		Object[]  param = new Object[1];
		param[0] = new Integer(type);
		return factory.getSelect(DBNetFile.class,new DBNetFile(factory),stmnt,param);
	}
	
	public static DBNetFile get(DBFactory	factory, long pId) throws Exception {
		String 		stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable
								+" WHERE DBNetFileID=?";
		Object[]  param = new Object[1];
		param[0] = new Long(pId);
		DBNetFile result = (DBNetFile)factory.getSelectObject(new DBNetFile(factory),stmntGet,param);
		return result;
	}
	
	public static DBNetFile find(DBFactory	factory, String pName) throws Exception {
		String 		stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable
								+" WHERE name like ?";
		Object[]  param = new Object[1];
		param[0] = pName;
		return (DBNetFile)factory.getSelectObject(new DBNetFile(factory),stmntGet,param);
	}

	/**
	 * Returns a single object for a type, unlike getAll(factory, type), which returns every
	 * matching row ordered by name.
	 */
	public static DBNetFile find(DBFactory	factory, int type) throws Exception {
		String 		stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable
								+" WHERE type=?";
		Object[]  param = new Object[1];
		param[0] = type;
		return (DBNetFile)factory.getSelectObject(new DBNetFile(factory),stmntGet,param);
	}
	
	public DBObjectList<DBObject> subList() {
		// Builds a fresh empty list on every call and stores it in the inherited field, so this
		// object reports no children.
		subList = new DBObjectList<DBObject>();
		return subList;
	}

	
	public void store() 	throws Exception {
		super.store();
	}
	
	public DBNetFile copy(DBFactory targetFactory) throws Exception{
		// copy dbobject in new one
		DBNetFile ret = new DBNetFile(targetFactory);
		super.copy(ret, targetFactory);
		// Only fields declared here are seen; inherited ones are left to super.copy. Of the
		// non-static fields, type is boxed to Integer by Field.get and copied, while
		// templateDataList matches none of the branches and is left unset, as is any field whose
		// value is null.
		Field[] fields = DBNetFile.class.getDeclaredFields();
		Object fieldValue = null;
		for (int i = 0; i < fields.length; i++) {
          if (!Modifier.isStatic(fields[i].getModifiers())) {
              fieldValue = fields[i].get(this);
              if (fieldValue instanceof String){
                	fields[i].set(ret, fieldValue);
              }else if (fieldValue instanceof Integer){
            	  	fields[i].set(ret, fieldValue);
              }else if (fieldValue instanceof Long){
            	  	fields[i].set(ret, fieldValue);
              }else if (fieldValue instanceof Boolean){
            	  	fields[i].set(ret, fieldValue);
              }else if (fieldValue instanceof BigDecimal){
            	  	fields[i].set(ret, fieldValue);
              }else if (fieldValue instanceof Double){
            	  	fields[i].set(ret, fieldValue);
              }else if (fieldValue instanceof Float){
            	  	fields[i].set(ret, fieldValue);
              }else if (fieldValue instanceof byte[]){
            	  	fields[i].set(ret, fieldValue);
              }
          }
      }
		// The store action is set before the copy is marked dirty.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}
	/**
	 * Any failure is printed and swallowed; fields are assigned in order, so a missing "timestamp"
	 * key leaves id, name and description updated but type unchanged.
	 */
	public void init(JSONObject j) {
		try{
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name"); 
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
			type = j.getIntNull("type");
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	/**
	 * Keys match those read by init(JSONObject), so a round trip restores the persisted fields and
	 * the store action.
	 */
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		try{
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id",getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			j.put("type", getType());
		}catch(Exception e){
			e.printStackTrace();
		}
		return j;
	}
}
