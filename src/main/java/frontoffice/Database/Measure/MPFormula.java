package frontoffice.Database.Measure;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Structure.StructureRatioRel;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Row of table "mpformula" that points to an MPDataSource, a MeasurePos, a Channel and a
 * StructureRatioRel by ID. getPath shows which of the last three is set, in that order.
 */
public class MPFormula extends DBObject {

  /**
   * Changing this value makes instances serialized under the old value fail to deserialize.
   */
  static final long serialVersionUID = 8809762583780551981L;

  // members:
  
  // Register in DBObject factory for key generation.
  protected static DBKeyGenerator keyGenerator = null;
  /**
   * Each link is kept twice: as the raw ID read from a row or JSON, and as a lazily loaded object.
   * Writes pass both to readID.
   */
  protected long mpDataSourceID = 0;
  protected MPDataSource iMPDataSource = null;
  private long measurePosID = 0;
  private MeasurePos iMeasurePos = null;
  private long channelID = 0;
  private Channel iChannel = null;
  private long structureRatioRelID = 0;
  private StructureRatioRel iStructureRatioRel = null;
  
  /**
   * Also the prefix of the key column, so the key column is "mpformulaID". Not final, so
   * reassigning it changes every instance and the static queries.
   */
  public static String mainTable = "mpformula";
  String insertStmnt = null;
  String updateStmnt = null;

  /**
   * Hier wordt de standaard constructor aangeroepen (leeg Object), dit wordt door de interface gebruikt.
   * 
   * @param DBfactory
   *          DBFactory: Factory waaruit de DBObject moet worden opgehaald/opgeslagen.
   */
  public MPFormula(DBFactory DBfactory) throws Exception {
    super(DBfactory);
    // Open column list that starts with the key column. insert() appends the other columns and the
    // closing parenthesis. The table name is not schema-qualified here, unlike the SELECTs.
    insertStmnt = "INSERT INTO " + this.getMainTable() + " (" + this.getMainTable() + "ID";
    updateStmnt = "UPDATE " + this.getMainTable() + " SET ";
  }

  /**
   * Hier wordt de standaard constructor aangeroepen (leeg Object), dit wordt door de interface gebruikt.
   * 
   * @param mpDataSource
   *          MPDataSource: MPDataSource waaraan deze MPFormula wordt toegevoegd.
   */
  public MPFormula(MPDataSource mpDataSource) throws Exception {
    super(mpDataSource.getDBFactory());
    
    // FKs toekennen:
    this.iMPDataSource = mpDataSource;

    insertStmnt = "INSERT INTO " + this.getMainTable() + " (" + this.getMainTable() + "ID";
    updateStmnt = "UPDATE " + this.getMainTable() + " SET ";

    // FKs toekennen:
    iMPDataSource = mpDataSource;
    // The ID is read at construction, so it is set even before getMPDataSource is called.
    mpDataSourceID = this.readID(mpDataSource);
  }

  /**
   * Interface voor het teruggeven van de unieke DBKeyGenerator van dit object. Deze wordt gebruikt voor het
   * genereren van unieke keys bij iedere opslag van een of meer objecten van dit type.
   * 
   * @return Unieke Keygenerator van dit object
   */
  @Override
  public DBKeyGenerator getKeyGenerator() {
    // Static, so one generator is shared by every MPFormula. It is built with the factory and
    // table of the first caller, and later callers with another factory get that same generator.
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
    // Written to JSON as "dbobjecttype". MPSourceData returns 6.
    return 16;
  }

  /**
   * Loads lazily by ID. On failure the stack trace is printed and null is returned, and the next
   * call tries again because the field is still null.
   */
  public MPDataSource getMPDataSource() {
    if (this.iMPDataSource == null) {
      try {
        this.iMPDataSource = MPDataSource.get(getDBFactory(), this.mpDataSourceID);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return this.iMPDataSource;
  }

  public MeasurePos getMeasurePos() {
    if (this.iMeasurePos == null) {
      try {
        this.iMeasurePos = MeasurePos.get(getDBFactory(), this.measurePosID);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return this.iMeasurePos;
  }

  public void setMeasurePos(MeasurePos measurePos) {
    // Object and ID are updated together so that insert, update and getJSON write the same link.
    this.iMeasurePos = set(this.iMeasurePos, measurePos);
    this.measurePosID = this.readID(this.iMeasurePos);
  }

  public StructureRatioRel getStructureRatioRel() {
    if (this.iStructureRatioRel == null) {
      try {
        this.iStructureRatioRel = StructureRatioRel.get(this.getDBFactory(), this.structureRatioRelID);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return this.iStructureRatioRel;
  }

  public void setStructureRatioRel(StructureRatioRel structureRatioRel) {
    this.iStructureRatioRel = this.set(this.iStructureRatioRel,
            structureRatioRel);
    this.structureRatioRelID = this.readID(this.iStructureRatioRel);
  }

  public Channel getChannel() {

    if (this.iChannel == null) {
      try {
        this.iChannel = Channel.get(getDBFactory(), this.channelID);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return this.iChannel;
  }

  public void setChannel(Channel channel) {
    this.iChannel = set(this.iChannel, channel);
    this.channelID = this.readID(this.iChannel);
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
    MPFormula mpFormula = null;
    try {
      // Keeps the parent link, so rows loaded through getAll(MPDataSource) share that parent
      // without reloading it. SQLException and DBException are swallowed and give null. Other
      // exceptions propagate.
      if (this.iMPDataSource != null) {
        mpFormula = new MPFormula(this.iMPDataSource);
      } else {
        mpFormula = new MPFormula(this.getDBFactory());
      }
    } catch (SQLException ex) {
      ex.printStackTrace();
    } catch (DBException ex) {
      ex.printStackTrace();
    }
    return mpFormula;
  }

  /**
   * Reads only the key, the four link IDs and name. Description and timestamp are not read from
   * the row.
   */
  @Override
  public void init(ResultSet rs) throws Exception {
    // Inhoud van MainTabel
    id = new Long(rs.getLong(this.getMainTable() + "ID"));
    this.mpDataSourceID = rs.getLong("MPDataSourceID");
    this.measurePosID = rs.getLong("MeasurePosID");
    this.channelID = rs.getLong("ChannelID");
    this.structureRatioRelID = rs.getLong("structureRatioRelID");

    name = rs.getString("name");
    // dbStoreAction is altijd update bij het ophalen van een
    // object
    setStoreAction(2);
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

    // Six placeholders in this column order: key, MPDataSourceID, MeasurePosID, Name, ChannelID,
    // structureRatioRelID. The param array below must follow it.
    String stmnt = insertStmnt + ",MPDataSourceID,MeasurePosID," + "Name," 
    	+ "ChannelID," 
    	+ "structureRatioRelID)"
        + " VALUES (?,?,?,?,?, ?)";

    Object[] param = new Object[6];
    
    param[0] = id;
    
    param[1] = readID(this.iMPDataSource, this.mpDataSourceID);
    param[2] = readID(this.iMeasurePos, this.measurePosID);
    param[3] = name;
    param[4] = readID(iChannel, channelID);
    param[5] = readID(iStructureRatioRel, structureRatioRelID);
    
    

    return this.executeInsert(stmnt, param);
  }

  /**
   * Hier wordt het object in de database bijgewerkt (update).
   *
   * @return int : Aantal gewijzigde records
   * @throws Exception
   */
  @Override
  public int update() throws Exception {
    checkName();

    // The five SET values come first and the key last, for the WHERE clause.
    String stmnt = updateStmnt + "MPDataSourceID=?," + "MeasurePosID=?," + "Name=?,"
        + "ChannelID=?," + "structureRatioRelID=?" + " WHERE " + this.getMainTable() + "ID=?";
    Object[] param = new Object[6];
    
    param[0] = readID(this.iMPDataSource, this.mpDataSourceID);
    param[1] = readID(this.iMeasurePos, this.measurePosID);
    param[2] = name;
    param[3] = readID(iChannel, channelID);
    param[4] = readID(iStructureRatioRel, structureRatioRelID);
    param[5] = id;
    
    return this.executeUpdate(stmnt, param);
  }

  /**
   * Statische methode om alle MPFormula objects binnen een MPDataSource te ophalen.
   * 
   * @param mpDataSource
   *          MPDataSource: MPDataSource voor welke alle MPFormulas moeten worden opgehaald.
   * @return DBObjectList: Gevonden MPFormula Objecten.
   */
  public static DBObjectList<MPFormula> getAll(MPDataSource mpDataSource) throws Exception {
    DBFactory DBfactory = mpDataSource.getDBFactory();
    // Ordered by key. The template is built with the data source, so getNew gives results that
    // already hold it.
    String stmnt = "SELECT * FROM " + DBfactory.getSchema() + "." + mainTable
        + " where MPDataSourceID=?" + " order by MPFormulaID";
    Object[] param = new Object[1];
    param[0] = mpDataSource.getID();

    return DBfactory.getSelect(MPFormula.class, new MPFormula(mpDataSource), stmnt, param);
  }

  /**
   * Statische methode om een object op te halen.
   * 
   * @param DBfactory
   *          DBFactory: Factory waaruit het object moet worden opgehaald.
   * @param pID
   *          long: ID van het object dat moet worden opgehaald.
   * @return MPFormula: Gekoppelde MPFormula.
   */
  public static MPFormula get(DBFactory DBfactory, long pID) throws Exception {
    String stmntGet = "SELECT * FROM " + DBfactory.getSchema() + "." + mainTable
        + " WHERE MPFormulaID=?";

    Object[] param = new Object[1];
    param[0] = new Long(pID);

    MPFormula mpFormula = (MPFormula) DBfactory.getSelectObject(new MPFormula(DBfactory), stmntGet,
        param);

    return mpFormula;
  }

  /**
   * Interface om alle MPFormulas op te halen van dit MeasurePos object.
   * 
   * @return DBObjectList: MPFormula Objecten onder dit object.
   */
  public static DBObjectList<MPFormula> getAll(MeasurePos measurePos) throws Exception {
    DBFactory DBfactory = measurePos.getDBFactory();
    // No ORDER BY, so row order is up to the database. The template has no data source, so each
    // result loads it lazily from its ID.
    String stmnt = "SELECT * FROM " + DBfactory.getSchema() + "." + mainTable
        + " WHERE MeasurePosID=?";

    Object[] param = new Object[1];
    param[0] = new Long(measurePos.getid());

    return DBfactory.getSelect(MPFormula.class, new MPFormula(DBfactory), stmnt, param);
  }

  /**
   * Interface voor het aanmaken van subobjects onder dit object.
   * 
   * @return DBObjectList: Lege lijst, dit object heeft geen subobjecten.
   */
  @Override
  public DBObjectList<DBObject> subList() {
    // A new empty list on every call. Anything added to the previous subList is dropped.
    subList = new DBObjectList<DBObject>();
    return subList;
  }

  @Override
  public void store() throws Exception {
    super.store();
  }

  /**
   * Priority is channel, then measure position (net before structure), then structure ratio. Gives
   * "" when none is set or when the measure position has neither net nor structure.
   */
  public String getPath() {
    String path = "";
    if (getChannel() != null) {
      path = getChannel().getDevice().getDeviceLocation().getName() + "/"
          + getChannel().getDevice().getName() + "/" + getChannel().getName() + " ["
          + getChannel().getChannelNr() + "]";
    } else if (getMeasurePos() != null) {
      if (getMeasurePos().getNet() != null) {
        path = getMeasurePos().getMedium().getName() + "/" + getMeasurePos().getNet().getPath()
            + "/" + getMeasurePos().getName();
      } else if (getMeasurePos().getStructure() != null) {
        path = getMeasurePos().getStructure().getName() + "/" + getMeasurePos().getName();

      }
    } else if (getStructureRatioRel() != null) {
      path = getStructureRatioRel().getStructure().getName() + "/"
          + getStructureRatioRel().getRatio().getName();
    }
    return path;
  }

  /**
   * Copies only non-static fields declared in this class whose value is one of the listed boxed
   * types. The long IDs come back from Field.get as Long and are copied. The link objects are not,
   * so the copy loads them through targetFactory by ID. insertStmnt and updateStmnt are Strings
   * and are copied too.
   */
  public MPFormula copy(DBFactory targetFactory) throws Exception {

    MPFormula ret = new MPFormula(targetFactory);
    super.copy(ret, targetFactory);

    Field[] fields = MPFormula.class.getDeclaredFields();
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
    try {
      // One try block: if a key fails, the fields after it keep their previous values. Keys must
      // match those written by getJSON.
      setStoreActionNotChecked(j.getIntNull("storeaction"));
      id = j.getLong("id");
      name = j.getString("name");
      description = j.getString("description");
      timeStamp = j.getDate("timestamp").getTime();
      // Extra's uit subClass
      mpDataSourceID = j.getLongNull("mpdatasourceid");
      measurePosID = j.getLongNull("measureposid");
      channelID = j.getLongNull("channelid");
      structureRatioRelID = j.getLongNull("structureratiorelid");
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
      j.put("measureposid", readID(iMeasurePos, measurePosID));
      j.put("channelid", readID(iChannel, channelID));
      j.put("structureratiorelid", readID(iStructureRatioRel, structureRatioRelID));
      j.putNull("insertstmnt", this.insertStmnt);
      j.putNull("updatestmnt", this.updateStmnt);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return j;
  }
}
