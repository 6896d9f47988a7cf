/*
 * Stores a named template with an integer type and gives access to its TemplateData children. Rows
 * are read through init(ResultSet), and insert and update write name, description, timestamp and
 * type. Lookups select by ID, by name pattern or by type. The children list is loaded lazily by
 * templateDatas, and subList hands the list held at that moment to the store process. copy
 * duplicates the record's own fields into another factory; getJSON and init(JSONObject) share the
 * same keys.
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

public class Template extends DBObject {
	static final long serialVersionUID = 1311575947561219748L;
	
    private DBObjectList<TemplateData> templateDataList = null;
	
	/**
	 * Shared by all Template instances and built with the factory of the first template that needs
	 * one.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	public static String mainTable = "template";
	
	/**
	 * Starts at -1 until it is set or read from a row.
	 */
	protected int type = -1;

	public Template(DBFactory factory) throws Exception {
		super(factory);
	}
	
	@Override
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator==null) {
			keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable());
		}
		return keyGenerator;
	}

	@Override
	public int getObjectType() {
		return 51;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = set(this.type,type);
	}

	@Override
	public String getMainTable() {
		return mainTable;
	}
	
	@Override
	public DBObject getNew() throws Exception {
		Template report = null;
		try {
			report = new Template(getDBFactory());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return report;
	}
	
	@Override
	public void init(ResultSet rs) throws Exception {
		super.init(rs);
		type = rs.getInt("type");
	}

	static String insertStmnt = 
		"INSERT INTO "+mainTable+" ("+mainTable+"ID,Name,Description,TimeStamp" +
										",Type)"+
				" VALUES (?,?,?,?,?)";
	@Override
	public long insert() throws Exception {
		// Parameter order matches the five placeholders of insertStmnt, and the timestamp is the
		// current date.
		Object[] param = {	id, name, description, getCurrentDate(), new Integer(type) };
		return executeInsert(insertStmnt, param);
	}
	
	static String updateStmnt = 
		"UPDATE "+mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? " +
										",type=?"+
				" WHERE "+mainTable+"ID=?";
	@Override
	public int update() throws Exception {
		// The id comes last to fill the WHERE placeholder.
		Object[] param = {	name, description, new Date( timeStamp), new Integer(type), id };
		return executeUpdate(updateStmnt, param);
	}

	public static DBObjectList<Template> getAll(DBFactory factory) throws Exception {
		String stmnt =
			"SELECT * FROM "+factory.getSchema()+"."+mainTable+
			" order by name";
		Object[] param = {};
		return factory.getSelect(Template.class,new Template(factory),stmnt,param);
	}
	
	/**
	 * Filters by type and sorts by name, using a blank template from the same factory as the row
	 * prototype.
	 */
	public static DBObjectList<Template> getAll(DBFactory factory,int type) throws Exception {
		String stmnt =
			"SELECT * FROM "+factory.getSchema()+"."+mainTable+
			" where type=? order by name";
		Object[] param = {new Integer(type)};
		return factory.getSelect(Template.class,new Template(factory),stmnt,param);
	}
	
	public static Template get(DBFactory factory,long pId) throws Exception {
		String stmntGet =   "SELECT * FROM "+factory.getSchema()+"."+mainTable+
		" WHERE TemplateID=?";
		Object[] param = {new Long(pId)};
		Template template = (Template)factory.getSelectObject(new Template(factory), stmntGet, param);
		return template;
	}
	
	public static Template find(DBFactory factory,String name) throws Exception {
		String stmntGet =   "SELECT * FROM "+factory.getSchema()+"."+mainTable+
				" WHERE name like ?";
		Object[] param = {name};
		return (Template)factory.getSelectObject(new Template(factory), stmntGet, param);
	}

	/**
	 * Returns one template of the given type, through the factory's single-object select.
	 */
	public static Template find(DBFactory factory,int type) throws Exception {
		String stmntGet =   "SELECT * FROM "+factory.getSchema()+"."+mainTable+
				" WHERE type=?";
		Object[] param = {type};
		return (Template)factory.getSelectObject(new Template(factory), stmntGet, param);
	}
	
	public TemplateData createTemplateData() throws Exception {
		// The list is loaded first through templateDatas, so the new child is added after the
		// existing ones and is part of what subList later reports.
		TemplateData templateData = new TemplateData(this);
		templateDatas().add(templateData);
		return templateData;
	}
	
	public boolean containsTemplateData(TemplateData templateData) throws Exception {
		boolean ret = false;
		// Matches by equals on each loaded child, loading the list from the database if it has not
		// been loaded yet.
		for (TemplateData d : templateDatas()) {
			if (d.equals(templateData)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	public DBObjectList<TemplateData> templateDatas() throws Exception {
    	// Loaded once; later calls return the same list, including children added by
    	// createTemplateData.
    	if (this.templateDataList == null) {
    		templateDataList = TemplateData.getAll(this);
    	}
    	return templateDataList;
    }
	
	@Override
	public DBObjectList<DBObject> subList() {
		// Hands over only the children list already held by this object; templateDatas is not
		// called here.
		this.subList = new DBObjectList<DBObject>();
		this.subList.addSub(templateDataList);
		return subList;
	}

	@Override
	public void store() throws Exception {
		super.store();
	}
	
	public Template copy(DBFactory targetFactory) throws Exception {
		Template ret = new Template(targetFactory);
		super.copy(ret,targetFactory);
		
		// Copies non-static fields whose values are strings, boxed numbers, booleans or byte
		// arrays, so type is copied. The children list is a DBObjectList and is not carried over
		// to the copy.
		Field[] fields = Template.class.getDeclaredFields();
        Object fieldValue = null;
        for (int i = 0; i < fields.length; i++) {
    		if (!Modifier.isStatic(fields[i].getModifiers())) {
	        	fieldValue = fields[i].get(this);
	            if (fieldValue instanceof String
	            ||  fieldValue instanceof Integer
	            ||  fieldValue instanceof Long
	            ||  fieldValue instanceof Boolean
	            ||  fieldValue instanceof BigDecimal
	            ||  fieldValue instanceof Double
	            ||  fieldValue instanceof Float
	            ||  fieldValue instanceof byte[]) {
	            		fields[i].set(ret, fieldValue);
	            }
    		}
        }

        ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}
	
	@Override
	public void init(JSONObject j) {
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id 					= j.getLong("id");
			name 				= j.getString("name");
			description 		= j.getString("description");
			timeStamp 			= j.getDate("timestamp").getTime();
			type 				= j.getIntNull("type");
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
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			j.put("type",getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}

}
