/*
 * Holds one row of Gradtag values from table "gradtagdata", linked to a GradTag by its ID. A row
 * loads through init(ResultSet) or init(JSONObject) and is written back through insert or update,
 * which bind parameters in the column order of the static SQL strings. getJSON writes the same
 * lowercase keys that init(JSONObject) reads. The static finders give the factory SQL plus a
 * prototype GradTagData tied to the GradTag. After a row load only gradTagID is known; getGradTag
 * fetches the GradTag object on first use and caches it.
 */
package frontoffice.Database.Structure;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

/**
 * Tabelle für die Gradtag Werte
 */

public class GradTagData extends DBObject {

//Statics-------------------------------------------------------------------------------------------	

	static final long serialVersionUID = -6079174714714628117L;

	/**
	 * Created once from the first instance's factory and table, then shared by every GradTagData;
	 * an instance of another factory gets that factory's generator.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	
//Schnittstelle mit der Tabelle---------------------------------------------------------------------
	protected long gradTagID = 0;
	/**
	 * Cached parent, null until the GradTag constructor or getGradTag sets it; writes pass both it
	 * and gradTagID to readID, so the link is stored whether or not the object was ever loaded.
	 */
	protected GradTag iGradTag = null;
	protected double gradtagzahl = 0;
	protected double heizgradtage = 0;
	protected double temperatur = 0;
	protected double temperaturHeiztage = 0;
	protected double gradtagzahlAVG = 0;
	protected double heizgradtageAVG = 0;
	protected double temperaturAVG = 0;
	protected double temperaturHeiztageAVG = 0;
	
//--------------------------------------------------------------------------------------------------	
	
	public GradTagData(DBFactory factory) throws Exception {
		super(factory);
	}

	/**
	 * gradTag must be non-null, since its factory is read first; the new row shares that factory
	 * and records the tag's ID.
	 */
	public GradTagData(GradTag gradTag) throws Exception {
		super(gradTag.getDBFactory());
		iGradTag = gradTag;
		gradTagID = readID(iGradTag);
	}
	
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator==null) {
			keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable());
		}
		return keyGenerator.forFactory(getDBFactory());
	}
	

	
	/**
	 * Type code that getJSON writes under "dbobjecttype".
	 */
	public int getObjectType() {
		return 85;
	}
	
	public GradTag getGradTag() {
		if (iGradTag==null) {
			try {
				// On failure the stack trace is printed and null is returned; iGradTag stays null,
				// so the next call tries the lookup again.
				iGradTag = GradTag.get(this.getDBFactory(), gradTagID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iGradTag;
	}
	
	public static String mainTable = "gradtagdata";

	public String getMainTable() {
		return mainTable;
	}


	/**
	 * The new instance keeps the GradTag link when this one has it. SQLException and DBException
	 * are printed and give null; other exceptions propagate.
	 */
	public DBObject getNew() throws Exception {
		GradTagData gradTagData = null;
		try {
			if (iGradTag!=null) {
				gradTagData = new GradTagData(iGradTag);
			} else {
				gradTagData = new GradTagData(getDBFactory());
			}
		}  
		catch (SQLException e) {	
			e.printStackTrace();
		} 
		catch (DBException e) {
			e.printStackTrace();
		} 
		return gradTagData;
	}
	
	
	/**
	 * The ID column name comes from the class name ("GradTagDataID"). A failed timestamp read is
	 * printed and leaves timeStamp unchanged. A failing numeric column throws before setStored, so
	 * the object is not flagged as stored.
	 */
	public void init(ResultSet rs) throws Exception {
	    try { timeStamp = getDBTool().getDATE(rs, "TimeStamp"); }catch (Exception e) {e.printStackTrace();}
		id = rs.getLong(GradTagData.class.getSimpleName()+"ID");
		gradTagID = rs.getLong("GradTagID");
		gradtagzahl = rs.getDouble("gradtagzahl");
		heizgradtage = rs.getDouble("heizgradtage");
		temperatur= rs.getDouble("temperatur");
		temperaturHeiztage= rs.getDouble("temperaturHeiztage");
		gradtagzahlAVG = rs.getDouble("gradtagzahlAVG");
		heizgradtageAVG = rs.getDouble("heizgradtageAVG");
		temperaturAVG= rs.getDouble("temperaturAVG");
		temperaturHeiztageAVG= rs.getDouble("temperaturHeiztageAVG");
		setStored();

	}
	

	/**
	 * Eleven placeholders whose order matches getInsertPara indices 0 to 10: ID, TimeStamp,
	 * GradTagID, then the eight value columns.
	 */
	static String insertStmnt = "INSERT INTO " + mainTable + " (" + mainTable +"ID,TimeStamp" 
			+ ",GradTagID," 
			+ "gradtagzahl,heizgradtage,temperatur,temperaturHeiztage,gradtagzahlAVG,heizgradtageAVG,temperaturAVG,temperaturHeiztageAVG" +")"
			+ " VALUES (?,?,?,?,?, ?,?,?,?,?, ?)";
	public long insert() throws Exception {
		String stmnt = insertStmnt;
		Object[] param = getInsertPara();
		return executeInsert(stmnt, param);
	}
	
	public String getInsertStmnt() throws DBException, RemoteException {
		return insertStmnt;
	}
	
	/**
	 * timeStamp holds milliseconds and is wrapped in a Date for the TimeStamp column; index 2 is
	 * the GradTag's ID taken through readID.
	 */
	public Object[] getInsertPara() throws DBException, RemoteException {
		Object[] param = new Object[11];
		param[0] = id;
		param[1] = new java.util.Date(timeStamp);
		param[2] = readID(iGradTag,gradTagID);
		param[3] = gradtagzahl;
		param[4] = heizgradtage;
		param[5] = temperatur;
		param[6] = temperaturHeiztage;
		param[7] = gradtagzahlAVG;
		param[8] = heizgradtageAVG;
		param[9] = temperaturAVG;
		param[10] = temperaturHeiztageAVG;
		return param;
	}
	
	static String updateStmnt = "UPDATE " + mainTable + " SET TimeStamp=? " 
			+ ",GradTagID=?, "
			+ "gradtagzahl=?,heizgradtage=?,temperatur=?,temperaturHeiztage=?,gradtagzahlAVG=?,heizgradtageAVG=?,temperaturAVG=?,temperaturHeiztageAVG=?"
			+ " WHERE "+ mainTable + "ID=?";

	/**
	 * Same values as insert, but every index is shifted down by one because the ID is not set
	 * here. It goes last, to fill the WHERE placeholder.
	 */
	public int update() throws Exception {
		String stmnt = updateStmnt;
		Object[] param = new Object[11];
		param[0] = new java.util.Date (timeStamp);
		param[1] = readID(iGradTag,gradTagID);
		param[2] = gradtagzahl;
		param[3] = heizgradtage;
		param[4] = temperatur;
		param[5] = temperaturHeiztage;
		param[6] = gradtagzahlAVG;
		param[7] = heizgradtageAVG;
		param[8] = temperaturAVG;
		param[9] = temperaturHeiztageAVG;
		
		
		
		
		param[10] = id;
		return executeUpdate(stmnt,param);
	}
	
	
	//--------------------------------------------------------------------------------------------------		
	
	public static DBObjectList<GradTagData> getAll(GradTag gradTag) throws Exception {
		DBFactory factory = gradTag.getDBFactory();
		// Returns every row of this GradTag in ascending timestamp order; the prototype carries
		// the GradTag link.
		String stmnt = "SELECT * FROM " + factory.getSchema()+"."+mainTable +
				" where " + GradTag.class.getSimpleName() + "ID=?" +
				" order by timestamp";
		Object[] param = new Object[1];
		param[0] = gradTag.getID();
		DBObjectList<GradTagData> list =  factory.getSelect(GradTagData.class, new GradTagData(gradTag), stmnt, param); 
		return list;
	}

	public static DBObjectList<GradTagData> getAll(GradTag gradTag,long from, long till) throws Exception {
		DBFactory factory = gradTag.getDBFactory();
		// Half-open range: from is exclusive and till is inclusive. With from at Jan 1 00:00 and
		// till at Jan 31 00:00, a row stamped Jan 1 00:00 is left out and one stamped Jan 31 00:00
		// is included. Both bounds become java.sql.Date from milliseconds.
		String stmnt = "SELECT * FROM " + factory.getSchema()+"."+mainTable + 
				" where " +
				GradTag.class.getSimpleName()  + "ID=?" +
				" and Timestamp>? and TimeStamp<=?" +
				" order by Timestamp";
		Object[] param = new Object[3];
		param[0] = gradTag.getID();
		param[1] = new java.sql.Date(from);
		param[2] = new java.sql.Date(till);
		DBObjectList<GradTagData> list =  factory.getSelect(GradTagData.class, new GradTagData(gradTag), stmnt, param); 
		return list;
	}


	public static GradTagData get(DBFactory factory,long pId) throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema()+"."+mainTable +
					" WHERE "+ GradTagData.class.getSimpleName()  + "ID=?";		
		Object[] param = new Object[1];
		param[0] =  new Long(pId);
		GradTagData a = (GradTagData) factory.getSelectObject(new GradTagData(factory), stmntGet, param);
		return a;
	}

	

	
	/**
	 * Always returns a fresh empty list: a GradTagData has no dependent objects.
	 */
	public DBObjectList<DBObject> subList() {
		subList = new DBObjectList<DBObject>();
		return subList;
	}
	
	
	public void store() throws Exception {
		super.store();
	}
	
	//--------------------------------------------------------------------------------------------------		

	public GradTagData copy(DBFactory targetFactory) throws Exception {
		GradTagData ret = new GradTagData(targetFactory);
		super.copy(ret, targetFactory);
		//Copy all primitive Fields:
		Field[] f = GradTagData.class.getDeclaredFields();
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
		// Flags the copy to be inserted and as changed, so a later store writes it as a new row in
		// the target factory.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	} 

	//--------------------------------------------------------------------------------------------------		

	public double getGradtagzahl() {
		return gradtagzahl;
	}

	public void setGradtagzahl(double gradtagzahl) {
		this.gradtagzahl = set(this.gradtagzahl,gradtagzahl);
	}

	public double getHeizgradtage() {
		return heizgradtage;
	}

	public void setHeizgradtage(double heizgradtage) {
		this.heizgradtage = set(this.heizgradtage,heizgradtage);
	}

	public double getTemperatur() {
		return temperatur;
	}

	public void setTemperatur(double temperatur) {
		this.temperatur = set(this.temperatur, temperatur);
	}

	public double getTemperaturHeiztage() {
		return temperaturHeiztage;
	}

	public void setTemperaturHeiztage(double temperaturHeiztage) {
		this.temperaturHeiztage = set(this.temperaturHeiztage,temperaturHeiztage);
	}

	public double getGradtagzahlAVG() {
		return gradtagzahlAVG;
	}

	public void setGradtagzahlAVG(double gradtagzahlAVG) {
		this.gradtagzahlAVG = set(this.gradtagzahlAVG,gradtagzahlAVG);
	}

	public double getHeizgradtageAVG() {
		return heizgradtageAVG;
	}

	public void setHeizgradtageAVG(double heizgradtageAVG) {
		this.heizgradtageAVG = set(this.heizgradtageAVG,heizgradtageAVG);
	}

	public double getTemperaturAVG() {
		return temperaturAVG;
	}

	public void setTemperaturAVG(double temperaturAVG) {
		this.temperaturAVG = set(this.temperaturAVG,temperaturAVG);
	}

	public double getTemperaturHeiztageAVG() {
		return temperaturHeiztageAVG;
	}

	public void setTemperaturHeiztageAVG(double temperaturHeiztageAVG) {
		this.temperaturHeiztageAVG = set(this.temperaturHeiztageAVG,temperaturHeiztageAVG);
	}

	//--------------------------------------------------------------------------------------------------		
	public int getMonth() {
		// Steps back one month and returns Calendar's zero-based month, in the default time zone.
		// A March 15 timestamp gives February, which is 1. A January timestamp rolls to December
		// of the year before, which is 11.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(this.getTimeStamp());
		c.add(Calendar.MONTH, -1);
		return c.get(Calendar.MONTH);
	}

	
	//--------------------------------------------------------------------------------------------------		
	public void init(JSONObject j) {
		// Keys are lowercase and mirror getJSON. The first missing or invalid key prints a stack
		// trace and skips every later field, while fields already assigned keep their new values.
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
			gradTagID = j.getLongNull("gradtagid");

			gradtagzahl = j.getDoubleNull("gradtagzahl");
			heizgradtage = j.getDoubleNull("heizgradtage");
			temperatur = j.getDoubleNull("temperatur");
			temperaturHeiztage = j.getDoubleNull("temperaturheiztage");
			gradtagzahlAVG = j.getDoubleNull("gradtagzahlavg");
			heizgradtageAVG = j.getDoubleNull("heizgradtageavg");
			temperaturAVG = j.getDoubleNull("temperaturavg");
			temperaturHeiztageAVG = j.getDoubleNull("temperaturheiztageavg"); 		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * name and description go through putNull; every other value is always written, and gradtagid
	 * comes from readID like the SQL writes.
	 */
	public JSONObject getJSON() {
		JSONObject j = new JSONObject(); 
		try {
			j.put("dbobjecttype",getObjectType());
			j.put("storeaction",getStoreAction());
			j.put("id",getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp",new java.util.Date(getTimeStamp()));
			j.put("gradtagid",readID(iGradTag,gradTagID));

			j.put("gradtagzahl",getGradtagzahl());
			j.put("heizgradtage",getHeizgradtage());
			j.put("temperatur",getTemperatur());
			j.put("temperaturheiztage",getTemperaturHeiztage());
			j.put("gradtagzahlavg",getGradtagzahlAVG());
			j.put("heizgradtageavg",getHeizgradtageAVG());
			j.put("temperaturavg",getTemperaturAVG());
			j.put("temperaturheiztageavg",getTemperaturHeiztageAVG());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}

	
	
	


	
}
