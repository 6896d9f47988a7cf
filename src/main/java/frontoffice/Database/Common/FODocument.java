/*
 * Represents one row of the "fodocument" table: a named document whose content lives in
 * FODocumentVersion records that point back to it. Besides the SQL insert, update and
 * schema-qualified finders shared with its sibling classes, it reaches its versions through static
 * FODocumentVersion calls, each of which receives this document. checkValid() both reports whether
 * the document is linked to any structure and trims the oldest version when the versions grow too
 * large. A hasChanged flag is carried only in memory, through JSON and through copy(), never
 * through the SQL statements.
 */
package frontoffice.Database.Common;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Structure.StructureFODocumentRel;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class FODocument extends DBObject  {
	static final long 				serialVersionUID = -7643004503151049284L;
	
	private frontoffice.Database.DBObjectList<FODocumentVersion> foDocumentVersionList =null;
	
	/**
	 * Static, so every FODocument shares one generator, created lazily by the first caller's
	 * factory.
	 */
	protected static DBKeyGenerator 	keyGenerator 	= null;
	
	public static String  				mainTable 	= "fodocument";
	
	/**
	 * Not part of insertStmnt or updateStmnt, so its value is lost whenever the object is reloaded
	 * from the database.
	 */
	public boolean 	hasChanged ;
	
	// Constructor
	public FODocument(DBFactory factory) throws Exception	{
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
		// Emitted as "dbobjecttype" in getJSON and not read back by init(JSONObject).
		return 93;
	}

	// from DBObject
	public String getMainTable() {
		return mainTable;
	}
	
	// from DBObject
	public DBObject getNew() throws Exception{
		// Only SQLException and DBException are caught, leaving null as the result; other
		// exceptions propagate.
		FODocument dbCalendar=null;
		try {
			dbCalendar = new FODocument(getDBFactory());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return dbCalendar;
	}

	public FODocumentVersion getCurrentVersion() throws Exception {
		return FODocumentVersion.getLast(this);
	}
	
	public long getCurrentVersionDate() throws Exception {
		return FODocumentVersion.getLastVersionDate(this);
	}

	// from DBObject
	public void init(ResultSet rs) throws Exception {
		// No columns beyond those handled by the superclass are read.
		super.init(rs);
	}
	
	// from DBObject
	static String insertStmnt =	"INSERT INTO "+mainTable+" ("+mainTable+"ID,Name,Description,TimeStamp)"
				+" VALUES (?,?,?,?)";
	public long insert() throws Exception	{
		Object[]  param = new Object[4];
		
		param[0] = id;
		param[1] = name;
		param[2] = description;
		// The insert stamps the current date instead of the timeStamp field that update writes.
		param[3] = getCurrentDate();

		return executeInsert(insertStmnt,param);
	}
	
	// from DBObject
	static String	updateStmnt =	"UPDATE "+mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=?"
				+" WHERE "+mainTable+"ID=?";
	public int update() throws Exception	{
		Object[]  param = new Object[4];
		param[0] = name;
		param[1] = description;
		param[2] = new Date(timeStamp);
		// id fills the WHERE placeholder, so it must stay last.
		param[3] = id;
		return executeUpdate(updateStmnt, param);
	}
	
	public static frontoffice.Database.DBObjectList<FODocument> getAll(DBFactory factory) throws Exception {
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable
						+" order by name";
		Object[]  param = new Object[0];
		return factory.getSelect(FODocument.class,new FODocument(factory),stmnt,param);
	}

	public static FODocument get(DBFactory	factory, long pId) throws Exception {
		String 		stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable
								+" WHERE FODocumentID=?";
		Object[]  param = new Object[1];
		param[0] = new Long(pId);
		FODocument result = (FODocument)factory.getSelectObject(new FODocument(factory),stmntGet,param);
		return result;
	}
	
	public static FODocument find(DBFactory	factory, String pName) throws Exception {
		String 		stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable
								+" WHERE name like ?";
		Object[]  param = new Object[1];
		param[0] = pName;
		return (FODocument)factory.getSelectObject(new FODocument(factory),stmntGet,param);
	}

	public FODocumentVersion createFODocumentVersion() throws Exception	{
		// The version is only built and given the factory's current user here; it is not stored.
		FODocumentVersion a = new FODocumentVersion(this);
		a.setDBUser(getDBFactory().getDBUser());
		return a;
	}

	public DBObjectList<FODocumentVersion> foDocumentVersions() throws Exception {
		// Queries on every call and overwrites the cached list, so callers always get a fresh
		// result.
		foDocumentVersionList = FODocumentVersion.getAll(this);
		return foDocumentVersionList;
	}
	
	public DBObjectList<DBObject> subList() {
		// Each call replaces the inherited field with a new empty list, so no children are
		// reported.
		subList = new DBObjectList<DBObject>();
		return subList;
	}
	
	public FODocument copy(DBFactory targetFactory) throws Exception{
		// copy dbobject in new one
		FODocument ret = new FODocument(targetFactory);
		super.copy(ret, targetFactory);
		// Of the non-static fields declared here, hasChanged is boxed to Boolean and copied, while
		// foDocumentVersionList matches no branch and is not carried over; inherited fields are
		// handled by super.copy.
		Field[] fields = FODocument.class.getDeclaredFields();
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
		// correct storeaction from insert to copy
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}
	
	public boolean hasChanged(){
		return hasChanged;
	}
	public void setHasChanged( boolean hasChanged){
		this.hasChanged = hasChanged;
	}
	/**
	 * An exception is printed and the value reached so far is returned, so a failure before the
	 * structure check leaves the result true.
	 */
	public boolean checkValid(){
		boolean ret = true;
		try{
			// must be linked to structures
			DBObjectList<StructureFODocumentRel> l = StructureFODocumentRel.getAll(this);
			// The trimming below still runs when this is false.
			if (l.size()==0) ret = false;
			// when the versions together get too large, drop the first one
			long size = 0;
			DBObjectList<FODocumentVersion> vl  = foDocumentVersions();
			// File sizes are summed into a long, so a large total cannot overflow an int.
			for(FODocumentVersion v : vl){
				size += v.getFileSize();
			}
			// Strictly greater: for example, three versions of 20,000,000 each sum to 60,000,000
			// and trigger the delete, whereas exactly 50,000,000 does not.
			if (size >50000000){
				// A sole version is never deleted, and at most one version is deleted per call,
				// because the size is not summed again after the delete.
				if (vl.size()>1){
					vl.get(0).forceDelete();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	public void init(JSONObject j) {
		try{
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name"); 
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
			// Failures are printed and swallowed; keys earlier in the sequence stay assigned if a
			// later one fails.
			hasChanged = j.getBooleanNull("haschanged");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		try{
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id",getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			// hasChanged is the only value here with no table column, so JSON is its sole
			// persisted form.
			j.put("haschanged", hasChanged);
		}catch(Exception e){
			e.printStackTrace();
		}
		return j;
	}

}
