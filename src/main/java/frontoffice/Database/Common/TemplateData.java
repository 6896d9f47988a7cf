/*
 * Maps one positioned value row of a Template to the templatedata table: a double, a boolean, a
 * free unit text and optional links to a Medium and a MeasureType. Rows come in from a ResultSet
 * or a JSONObject, go out through insert or update, and are written back to JSON with the same
 * lowercase keys. Each link is kept as a numeric ID and as a lazily loaded object, and every write
 * passes both to readID. Setters route through the inherited set helpers rather than assigning
 * directly.
 */
package frontoffice.Database.Common;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class TemplateData extends DBObject {

	static final long serialVersionUID = 8513118645628757160L;
	/**
	 * Static, so one generator is shared by every TemplateData instance; it is built on the first
	 * getKeyGenerator call.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	protected long templateID = 0L;
	protected Template iTemplate = null;
	protected int position = 0;
	protected double doubleValue = 0.0;
	protected boolean booleanValue = false;
	/**
	 * Holds the Medium key while iMedium is not loaded; package-private, unlike the other fields.
	 */
	long mediumID = 0L;
	protected String freeUnit = null;
	protected Medium iMedium = null;
	protected MeasureType iMeasureType = null;
	long measureTypeID = 0L;

	public TemplateData(DBFactory factory) throws Exception {
		super(factory);
	}

	/**
	 * Binds the row to its parent template and takes the factory and templateID from it.
	 */
	public TemplateData(Template template) throws Exception {
		super(template.getDBFactory());
		iTemplate = template;
		templateID = readID(iTemplate);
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
		return 52;
	}

	public double getDoubleValue() {
		return doubleValue;
	}
	
	public void setDoubleValue(double doubleValue) {
		this.doubleValue = set(this.doubleValue,doubleValue);
	}
	
	public boolean getBooleanValue() {
		return booleanValue;
	}
	
	public void setBoooleanValue(boolean booleanValue) {
		this.booleanValue = set(this.booleanValue,booleanValue);
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = set(this.position,position);
	}
	
	public String getFreeUnit() {
		return freeUnit;
	}

	public void setFreeUnit(String freeUnit) {
		this.freeUnit = setNullOK(this.freeUnit, freeUnit);
	}

	public Medium getMedium() {
		// Loads only when the ID is positive, so a row with mediumID 0 returns null without a
		// query; a failed load prints the trace and also returns null.
		if ((iMedium==null) && (mediumID> 0L)) {
			try {
				iMedium = Medium.get(getDBFactory(), mediumID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iMedium;
	}
	
	/**
	 * Keeps mediumID in step with the new object so insert and update see the same key.
	 */
	public void setMedium(Medium medium) {
		this.iMedium = set(iMedium,medium);
		this.mediumID = readID(iMedium);
	}
	
	public MeasureType getMeasureType() {
		if ((iMeasureType==null) && (measureTypeID> 0L)) {
			try {
				iMeasureType = MeasureType.get(getDBFactory(), measureTypeID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iMeasureType;
	}
	
	public void setMeasureType(MeasureType measureType) {
		this.iMeasureType = set(iMeasureType,measureType);
		this.measureTypeID = readID(iMeasureType);
	}

	public Template getTemplate() {
		// Unlike getMedium and getMeasureType, there is no check on templateID here, so a lookup
		// runs even when it is 0.
		if (iTemplate==null) {
			try {
				iTemplate = Template.get(getDBFactory(), templateID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iTemplate;
	}

	public static String mainTable = "templatedata";

	@Override
	public String getMainTable() {
		return mainTable;
	}

	@Override
	public DBObject getNew() throws Exception {
		TemplateData templateData = null;
		try {
			// A new object made from a template-bound row stays bound to the same template.
			if (iTemplate != null) {
				templateData = new TemplateData(iTemplate);
			} else {
				templateData = new TemplateData(getDBFactory());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return templateData;
	}

	@Override
	public void init(ResultSet rs) throws Exception {
		super.init(rs);
		// Column names must match the SELECT * results of getAll and get.
		templateID = rs.getLong("TemplateID");
 		position = rs.getInt("Position");
 		doubleValue = rs.getDouble("DoubleValue");
 		booleanValue = rs.getBoolean("BooleanValue");
 		mediumID = rs.getLong("MediumID");
 		measureTypeID = rs.getLong("MeasureTypeID");
 		freeUnit = rs.getString("FreeUnit");
	}

	/**
	 * Eleven placeholders; their order must match param[0..10] in insert.
	 */
	static String insertStmnt = "INSERT INTO " + mainTable + " (" + mainTable
			+ "ID,Name,Description,TimeStamp"
			+ ",TemplateID,Position,DoubleValue,BooleanValue,MediumID,FreeUnit,MeasureTypeID)"
			+ " VALUES (?,?,?,?,?, ?,?,?,?,?,?)";

	@Override
	public long insert() throws Exception {
 		Object[] param = new Object[11];
 		param[0] = id;
 		param[1] = name;
 		param[2] = description;
 		// Insert stamps the current date, while update writes the stored timeStamp.
 		param[3] = getCurrentDate();
 		param[4] = readID(iTemplate,templateID);
 		param[5] = position;
 		param[6] = doubleValue;
 		param[7] = booleanValue;
 		param[8] = readID(iMedium,mediumID);
 		param[9] = freeUnit;
 		param[10] = readID(iMeasureType,measureTypeID);
 		return executeInsert(insertStmnt, param);
	}

	static String updateStmnt = "UPDATE " + mainTable
			+ " SET NAME=?,DESCRIPTION=?,TimeStamp=? "
	 		 + ",TemplateID=?,Position=?,"
	 		 +"DoubleValue=?,BooleanValue=?,MediumID=?,FreeUnit=?,MeasureTypeID=?"
			+ " WHERE " + mainTable + "ID=?";

	@Override
	public int update() throws Exception {
  		// The ten SET values come first in statement order, and the ID goes last to fill the WHERE
  		// placeholder.
  		Object[] param = new Object[11];
 		param[0] = name;
 		param[1] = description;
 		param[2] = new Date(timeStamp);
 		param[3] = readID(iTemplate,templateID);
 		param[4] = position;
 		param[5] = doubleValue;
 		param[6] = booleanValue;
 		param[7] = readID(iMedium,mediumID);
 		param[8] = freeUnit;
 		param[9] = readID(iMeasureType,measureTypeID);
 		param[10] = id;
		return executeUpdate(updateStmnt, param);
	}

	/**
	 * Rows come back sorted by position, and a template-bound instance is passed to the factory as
	 * the prototype.
	 */
	public static DBObjectList<TemplateData> getAll(Template template) throws Exception {
		DBFactory factory = template.getDBFactory();
		String stmnt = "SELECT * FROM " + factory.getSchema() + "."
				+ mainTable + " where TemplateID=?"
				+ " order by position";
		Object[] param = new Object[1];
 		param[0] = template.getID();
		return factory.getSelect(TemplateData.class,new TemplateData(template), stmnt, param);
	}

	public static TemplateData get(DBFactory factory, long pId)
			throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "."
				+ mainTable + " WHERE TemplateDataID=?";
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		TemplateData a = (TemplateData) factory.getSelectObject(new TemplateData(factory),
				stmntGet, param);
		return a;
	}

	@Override
	public DBObjectList<DBObject> subList() {
		// Always returns a new empty list: this row has no children.
		subList = new DBObjectList<DBObject>();
		return subList;
	}

	public TemplateData copy(DBFactory targetFactory) throws Exception {
		TemplateData ret = new TemplateData(targetFactory);
		super.copy(ret, targetFactory);
		// Field.get boxes primitives, so position, doubleValue, booleanValue and the three long
		// IDs all copy; iTemplate, iMedium and iMeasureType match none of the listed types and
		// stay null in the copy.
		Field[] f = TemplateData.class.getDeclaredFields();
		Object object = null;
		for (int i = 0; i < f.length; i++) {
			if (!Modifier.isStatic(f[i].getModifiers())) { // filter out serialVersionUid Field
				object = f[i].get(this);
				// A null freeUnit fails every instanceof test and is skipped, so the copy keeps
				// its own null default.
				if (object instanceof String || object instanceof Integer || object instanceof Long
						|| object instanceof Boolean || object instanceof BigDecimal 
						|| object instanceof Double|| object instanceof Float || object instanceof byte[] )
					f[i].set(ret, object);
			}
		}
		// Marks the copy for insertion and as dirty, so it is written as a new row in the target
		// factory.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}

	@Override
	public void init(JSONObject j) {
		try {
			// Any exception here, such as a missing timestamp, prints the trace and leaves the
			// fields read so far in place and the rest unchanged.
			setStoreActionNotChecked(j.getIntNull("storeaction"));
 			id = j.getLong("id");
 			name = j.getString("name");
 			description = j.getString("description");
 	        timeStamp = j.getDate("timestamp").getTime();
 			// The Null getters are used for the optional fields, while id, name, description and
 			// timestamp use the plain getters.
 			templateID = j.getLongNull("templateid");
 	 		position = j.getIntNull("position");
 	 		doubleValue = j.getDoubleNull("doublevalue");
 	 		booleanValue = j.getBooleanNull("booleanvalue");
 	 		mediumID = j.getLongNull("mediumid");
 	 		freeUnit = j.getStringNull("freeunit");
 	 		measureTypeID = j.getLongNull("measuretypeid");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public JSONObject getJSON() {
 		JSONObject j = new JSONObject();
		try {
 			// Keys mirror those read by init(JSONObject), plus dbobjecttype, which init does not
 			// read.
 			j.put("dbobjecttype",getObjectType());
			j.put("storeaction",getStoreAction());
			j.put("id", getID());
	 		// putNull is used for the values that can be null: name, description and freeunit.
	 		j.putNull("name", getName());
	 		j.putNull("description",getDescription());
	 		j.put("timestamp",new Date(getTimeStamp()));
	 		j.put("templateid", readID(iTemplate,templateID));
	 		j.put("position", getPosition());
	 		j.put("doublevalue", getDoubleValue());
	 		j.put("booleanvalue", getBooleanValue());
	 		j.put("mediumid", readID(iMedium,mediumID));
	 		j.putNull("freeunit", getFreeUnit());
	 		j.put("measuretypeid", readID(iMeasureType,measureTypeID));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}
}
