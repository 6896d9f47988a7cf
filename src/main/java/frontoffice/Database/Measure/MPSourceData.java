package frontoffice.Database.Measure;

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

/**
 * Row of table "mpsourcedata" under an MPDataSource, holding a value, a meter count and a type.
 */
public class MPSourceData extends DBObject {

  /**
   * Changing this value makes instances serialized under the old value fail to deserialize.
   */
  static final long serialVersionUID = -3235727051191200750L;

  // members:
  
  // Register in DBObject factory for key generation.
  protected static DBKeyGenerator keyGenerator = null;

  protected long mpDataSourceID = 0;
  protected MPDataSource iMPDataSource = null;

  private int type = 0;
  private double value = 0;
  private double meterCount = 0;
  
  public static String mainTable = "mpsourcedata";
  String insertStmnt = null;
  String updateStmnt = null;

  /**
   * Hier wordt de standaard constructor aangeroepen (leeg Object), dit wordt door de interface gebruikt.
   * 
   * @param DBfactory
   *          DBFactory: Factory waaruit de DBObject moet worden opgehaald/opgeslagen.
   */
  public MPSourceData(DBFactory DBfactory) throws Exception {
    super(DBfactory);

    // TimeStamp is already in both prefixes. So insert() continues the column list, and update()
    // must start its SET part with a comma.
    insertStmnt = "INSERT INTO " + this.getMainTable() + " (" + this.getMainTable() + "ID,TimeStamp";
    updateStmnt = "UPDATE " + this.getMainTable() + " SET " + "TimeStamp=? ";
  }

  /**
   * Hier wordt de standaard constructor aangeroepen (leeg Object), dit wordt door de interface gebruikt.
   * 
   * @param mpDataSource
   *          MPDataSource: MPDataSource waaraan deze MPSourceData wordt toegevoegd.
   */
  public MPSourceData(MPDataSource mpDataSource) throws Exception {
    super(mpDataSource.getDBFactory());

    insertStmnt = "INSERT INTO " + this.getMainTable() + " (" + this.getMainTable() + "ID,TimeStamp";
    updateStmnt = "UPDATE " + this.getMainTable() + " SET " + "TimeStamp=? ";

    // FKs toekennen:
    iMPDataSource = mpDataSource;
    mpDataSourceID = this.readID(iMPDataSource);
  }

  /**
   * Interface voor het teruggeven van de unieke DBKeyGenerator van dit object. Deze wordt gebruikt voor het
   * genereren van unieke keys bij iedere opslag van een of meer objecten van dit type.
   * 
   * @return Unieke Keygenerator van dit object
   */
  @Override
  public DBKeyGenerator getKeyGenerator() {
    // Static, so one generator is shared by every MPSourceData. It is built with the factory of
    // the first caller.
    if (keyGenerator == null) {
      keyGenerator = new DBKeyGenerator(this.getDBFactory(), this.getMainTable());
    }
    return keyGenerator;
  }

  /**
   * Interface voor het teruggeven van de unieke ObjectType van dit object.
   * 
   * @return Unieke ObjectType van dit object
   */
  @Override
  public int getObjectType() {
    // Written to JSON as "dbobjecttype". MPFormula returns 16.
    return 6;
  }

  /**
   * Loads lazily by ID. On failure the stack trace is printed and null is returned, and the next
   * call tries again.
   */
  public MPDataSource getMPDataSource() {
    if (iMPDataSource == null) {
      try {
        iMPDataSource = MPDataSource.get(getDBFactory(), mpDataSourceID);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return iMPDataSource;
  }

  public double getValue() {
	  return value;
  }
  
  
  
  public void setValue(double value) {
	this.value = set(this.value, value);
  }
  
  public double getMeterCount() {
	  return meterCount;
  }
  
  public void setMeterCount(double meterCount) {
	this.meterCount = set(this.meterCount, meterCount);
  }
  
  public int getType() {
	  return type;
  }
  
  public void setType(int type) {
	this.type = set(this.type, type);
  }
  
  /**
   * Hier wordt de naam van de MainTable opgevraagd. Deze methode wordt gebruikt in de DBObject Factory om
   * vast te stellen welke tabel bij het DBTypen-object hoort.
   * 
   * @return String: Naam van de gekoppelde MainTabel.
   */
  @Override
  public String getMainTable() {
    return mainTable;
  }

  /**
   * Hier wordt een nieuw object van de klasse gegeven, dit wordt gebruikt in de DBObject factory.
   * 
   * @return DBObject: Nieuw object.
   * @throws Exception
   */
  @Override
  public DBObject getNew() throws Exception {
    MPSourceData mpSourceData = null;
    try {
      // Keeps the parent link for rows loaded through getAll(MPDataSource). SQLException and
      // DBException are swallowed and give null.
      if (iMPDataSource != null) {
    	  mpSourceData = new MPSourceData(iMPDataSource);
      } else {
    	  mpSourceData = new MPSourceData(this.getDBFactory());
      }
    } catch (SQLException ex) {
      ex.printStackTrace();
    } catch (DBException ex) {
      ex.printStackTrace();
    }
    return mpSourceData;
  }

  @Override
  public void init(ResultSet rs) throws Exception {
    // Inhoud van MainTabel
    id = new Long(rs.getLong(this.getMainTable() + "ID"));
    // TimeStamp goes through DBTool.getDATE, not rs.getLong like the other columns. Name and
    // description are not read.
    timeStamp = this.getDBTool().getDATE(rs, "TimeStamp");

    // dbStoreAction is altijd update bij het ophalen van een
    // object
    setStoreAction(2);

    mpDataSourceID = rs.getLong("MPDataSourceID");
    this.value = rs.getDouble("Value");
    this.meterCount = rs.getDouble("MeterCount");
    this.type = rs.getInt("Type");
  }

  /**
   * Hier wordt het object aan de database toegevoegd (insert).
   * 
   * @return long: Resultaat van de insert.
   * @throws Exception
   */
  @Override
  public long insert() throws Exception {
    checkName();

    // Six placeholders: key, TimeStamp, MPDataSourceID, Value, MeterCount, Type.
    String stmnt = insertStmnt + ",MPDataSourceID,Value,MeterCount,"
        + "Type)" + " VALUES (?,?,?,?,?, ?)"
        ;

    Object[] param = new Object[6];
    param[0] = id;
    // Insert stores the current clock, not the timeStamp field. Update writes the field, so the
    // two can differ.
    param[1] = new Date(System.currentTimeMillis());
    param[2] = readID(iMPDataSource, mpDataSourceID);
    param[3] = new Double(this.value);
    param[4] = new Double(this.meterCount);
    param[5] = new Integer(this.type);

    return this.executeInsert(stmnt, param);
  }

  /**
   * Hier wordt het object in de database bijgewerkt (update).
   * 
   * @return int: Aantal gewijzigde records.
   * @throws Exception
   */
  @Override
  public int update() throws Exception {
    checkName();

    String stmnt = updateStmnt + ",MPDataSourceID=?, " + "Value=?,MeterCount=?,Type=?"
        + " WHERE " + this.getMainTable() + "ID=?";

    // Order: TimeStamp, the four SET values, then the key for the WHERE clause.
    Object[] param = new Object[6];
    param[0] = new Date(timeStamp);
    param[1] = readID(iMPDataSource, mpDataSourceID);
    param[2] = new Double(this.value);
    param[3] = new Double(this.meterCount);
    param[4] = new Integer(this.type);
    param[5] = id;

    return this.executeUpdate(stmnt, param);
  }

  /**
   * Statische methode om alle MPSourceData objects binnen een MPDataSource te ophalen.
   * 
   * @param mpDataSource
   *          MPDataSource: MPDataSource voor welke alle SourceData's moeten worden opgehaald.
   * @return DBObjectList: Gevonden MPSourceData Objecten.
   */
  public static DBObjectList<MPSourceData> getAll(MPDataSource mpDataSource) throws Exception {
    DBFactory DBfactory = mpDataSource.getDBFactory();
    // Ordered by key. The template is built with the data source, so getNew gives results that
    // already hold it.
    String stmnt = "SELECT * FROM " + DBfactory.getSchema() + "." + mainTable
        + " where MPDataSourceID=?" + " order by MPSourceDataID";

    Object[] param = new Object[1];
    param[0] = mpDataSource.getID();

    return DBfactory.getSelect(MPSourceData.class, new MPSourceData(mpDataSource), stmnt, param);
  }

  /**
   * Statische methode om een object op te halen.
   * 
   * @param DBfactory
   *          DBFactory: Factory waaruit het object moet worden opgehaald.
   * @param pID
   *          long: ID van het object dat moet worden opgehaald.
   * @return MPSourceData: Gekoppelde MPSourceData.
   */
  public static MPSourceData get(DBFactory DBfactory, long pID) throws Exception {
    String stmntGet = "SELECT * FROM " + DBfactory.getSchema() + "." + mainTable
        + " WHERE MPSourceDataID=?";

    Object[] param = new Object[1];
    param[0] = new Long(pID);

    MPSourceData mpSourceData = (MPSourceData) DBfactory.getSelectObject(new MPSourceData(DBfactory),
        stmntGet, param);

    return mpSourceData;
  }

  /**
   * Interface voor het aanmaken van subobjects onder dit object.
   * 
   * @return DBObjectList: Lege lijst, dit object heeft geen subobjecten.
   */
  @Override
  public DBObjectList<DBObject> subList() {
    subList = new DBObjectList<DBObject>();
    return subList;
  }

  @Override
  public void store() throws Exception {
    super.store();
  }

  /**
   * value, meterCount, type and mpDataSourceID come back boxed and are copied. iMPDataSource is
   * not, so the copy loads it by ID through targetFactory.
   */
  public MPSourceData copy(DBFactory targetFactory) throws Exception {

    MPSourceData ret = new MPSourceData(targetFactory);
    super.copy(ret, targetFactory);

    Field[] fields = MPSourceData.class.getDeclaredFields();
    Object fieldValue = null;

    for (int i = 0; i < fields.length; i++) {
      if (!Modifier.isStatic(fields[i].getModifiers())) { //Skip static members.
        fieldValue = fields[i].get(this);
        // is the value of the right type for copying?
        if (fieldValue instanceof String
            || fieldValue instanceof Integer
            || fieldValue instanceof Long
            || fieldValue instanceof Boolean
            || fieldValue instanceof BigDecimal
            || fieldValue instanceof Double 
            || fieldValue instanceof Float || fieldValue instanceof byte[]) {
          // set the value in the new object.
          fields[i].set(ret, fieldValue);
        }
      }
    }
    // Flags the copy for insert and as dirty, since its fields were set by reflection and not
    // through setters.
    ret.setStoreActionInsertForCopy();
    ret.setDirty();
    return ret;
  }

  /**
   * Init from JSON
   * 
   * @param j
   *          JSON object
   */
  @Override
  public void init(JSONObject j) {
    // One try block: a failing key leaves the fields after it unchanged. Keys must match those
    // written by getJSON.
    try {
      setStoreActionNotChecked(j.getIntNull("storeaction"));
      id = j.getLong("id");
      name = j.getString("name");
      description = j.getString("description");
      timeStamp = j.getDate("timestamp").getTime();
      // Extra's uit subClass
      mpDataSourceID = j.getLongNull("mpdatasourceid");
      type = j.getIntNull("type");
      value = j.getDoubleNull("value");
      meterCount = j.getDoubleNull("metercount");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Get JSON
   * 
   * @return JSON object
   */
  @Override
  public JSONObject getJSON() {
    JSONObject j = new JSONObject();
    try {
      j.put("dbobjecttype", this.getObjectType());
      j.put("storeaction", this.getStoreAction());
      j.put("id", this.getID());
      j.putNull("name", this.getName());
      j.putNull("description", this.getDescription());
      j.put("timestamp", new Date(this.getTimeStamp()));
      // Extra's uit subClass
      j.put("mpdatasourceid", readID(iMPDataSource, mpDataSourceID));
      j.put("type", this.getType());
      j.put("value", this.getValue());
      j.put("metercount", this.getMeterCount());
      j.putNull("insertstmnt", insertStmnt);
      j.putNull("updatestmnt", updateStmnt);
      
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return j;
  }
}
