/*
 * Links a Ratio to a Structure as a row of the structureratiorel table and offers the relation as
 * a time series through TimeValueInterface. The pair is held both as IDs and as lazily loaded
 * objects, and it is stored, queried and turned into JSON the same way as the other relation
 * classes in this package. The series comes from StructureRatioValue entries that
 * structureRatioValues loads once per instance and keeps sorted by validFrom, newest first.
 * getValue scans that list for the entry valid at a given time, and timeValues samples getValue at
 * calendar steps. Many other interface methods return null, 0 or false.
 */
package frontoffice.Database.Structure;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.DayValue;
import frontoffice.Util.MonatsWert;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class StructureRatioRel extends DBObject implements TimeValueInterface {
  static final long serialVersionUID = 6923048602108468930L;
  
  /**
   * Shared by all instances and created once, with the first caller's factory.
   */
  protected static DBKeyGenerator keyGenerator = null;

  /**
   * ratioID comes from a constructor, the RatioID column or JSON; iRatio stays null until set by a
   * constructor or loaded by getRatio.
   */
  protected long ratioID = 0;
  protected Ratio iRatio = null;
  protected long structureID = 0;
  protected Structure iStructure = null;

  public StructureRatioRel(DBFactory factory) throws Exception
  {
    super(factory);
  }

  /**
   * Takes the factory from ratio, so ratio must not be null.
   */
  public StructureRatioRel(Structure structure, Ratio ratio) throws Exception
  {
    super(ratio.getDBFactory());
    iRatio = ratio;
    ratioID = readID(iRatio);
    iStructure = structure;
    structureID = readID(iStructure);
  }

  public StructureRatioRel(Ratio ratio) throws Exception
  {
    super(ratio.getDBFactory());
    iRatio = ratio;
    ratioID = readID(iRatio);
  }
  
  public StructureRatioRel(Structure structure) throws Exception
  {
    super(structure.getDBFactory());
    iStructure = structure;
    structureID = readID(iStructure);
  }

  public DBKeyGenerator getKeyGenerator()
  {
    if(keyGenerator == null)
    {
      keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
    }
    return keyGenerator;
  }


  /**
   * Type code written as "dbobjecttype" in getJSON.
   */
  public int getObjectType()
  {
    return 65;
  }
  
  public Ratio getRatio()
  {
    // A failed load prints its trace, returns null and is retried on the next call.
    if(iRatio == null)
    {
      try {
        iRatio = Ratio.get(getDBFactory(),ratioID);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return iRatio;
  }
  
  public Structure getStructure()
  {
    if(iStructure == null)
    {
      try {
        iStructure = Structure.get(getDBFactory(),structureID);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return iStructure;
  }

  public static String mainTable = "structureratiorel";

  public String getMainTable()
  {
    return mainTable;
  }

  
  
  /**
   * Chooses the constructor only by the held objects, not the IDs; SQLException and DBException
   * are printed and give null.
   */
  public DBObject getNew() throws Exception
  {
    StructureRatioRel structureRatioRel = null;
    try
    {
      if(iRatio != null
          && iStructure != null)
      {
        structureRatioRel = new StructureRatioRel(iStructure, iRatio);
      }
      else if(iRatio != null)
      {
        structureRatioRel = new StructureRatioRel(iRatio);
      }
      else if(iStructure != null)
      {
        structureRatioRel = new StructureRatioRel(iStructure);
      }
      else
      {
        structureRatioRel = new StructureRatioRel(getDBFactory());
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    catch (DBException e)
    {
      e.printStackTrace();
    }
    return structureRatioRel;
  }

  
  public void init(ResultSet rs) throws Exception
  {
    super.init(rs);
    // SQL NULL in either key column reads as 0.
    ratioID = rs.getLong("RatioID");
    structureID = rs.getLong("StructureID");
  }

  /**
   * The placeholder order must match insert's param array.
   */
  static String insertStmnt =
      "INSERT INTO "
      + mainTable + " (" + mainTable + "ID,Name,Description,TimeStamp"
      + ",RatioID,StructureID" + ")"
      + " VALUES (?,?,?,?,?, ?)";

  public long insert() throws Exception
  {
    Object[] param = new Object[6];
    param[0] = new Long(id);
    param[1] = name;
    param[2] = description;
    // Uses the current date, not the held timeStamp that update writes.
    param[3] = getCurrentDate();
    param[4] = readID(iRatio, ratioID);
    param[5] = readID(iStructure, structureID);
    return executeInsert(insertStmnt, param);
  }

  static String updateStmnt =
      "UPDATE "
      + mainTable + " SET NAME=?,DESCRIPTION=?,TimeStamp=? "
      + ",RatioID=?,StructureID=?"
      + " WHERE " + mainTable + "ID=?";

  /**
   * The id goes last because it fills the WHERE placeholder.
   */
  public int update() throws Exception
  {
    Object[] param = new Object[6];
    param[0] = name;
    param[1] = description;
    param[2] = new Date(timeStamp);
    param[3] = readID(iRatio, ratioID);
    param[4] = readID(iStructure, structureID);
    param[5] = new Long(id);
    return executeUpdate(updateStmnt, param);
  }
  
  // ===================================================================
  // Liefert alle Verbindungen für diesen Ratio
  // ===================================================================
  public static DBObjectList<StructureRatioRel> getAll(Ratio ratio) throws Exception
  {
    DBFactory factory = ratio.getDBFactory();
    String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
        + " where RatioID=?"
        + " order by name";
    
    Object[] param = new Object[1];
    param[0] = new Long(ratio.getID());

    // The template relation is bound to this ratio.
    return factory.getSelect(StructureRatioRel.class, new StructureRatioRel(ratio), stmnt, param);
  }
  
  // ===================================================================
  // Liefert alle Verbindungen für diese Struktur
  // ===================================================================
  public static DBObjectList<StructureRatioRel> getAll(Structure structure) throws Exception
  {
    DBFactory factory = structure.getDBFactory();
    String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
        + " where StructureID=?"
        + " order by name";
    
    Object[] param = new Object[1];
    param[0] = new Long(structure.getID());

    return factory.getSelect(StructureRatioRel.class, new StructureRatioRel(structure), stmnt, param);
  }
  
    public static StructureRatioRel get(DBFactory factory, long pId) throws Exception
    {
      String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable 
        + " WHERE StructureRatioRelID=?";
      Object[] param = new Object[1];
      param[0] = new Long(pId);
      StructureRatioRel rel = (StructureRatioRel)factory.getSelectObject(new StructureRatioRel(factory),stmntGet, param);
      return rel;
    }

  public static StructureRatioRel find(DBFactory factory, String name) throws Exception
  {
    // LIKE makes % and _ in name act as wildcards, and a single object is returned.
    String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
        + " WHERE name like ?";
    Object[] param = new Object[1];
    param[0] = name;
    return (StructureRatioRel) factory.getSelectObject(new StructureRatioRel(factory), stmntGet, param);
  }

  public DBObjectList<DBObject> subList()
  {
    subList = new DBObjectList<DBObject>();
    return subList;
  }
  
  /**
   * Null until structureRatioValues is first called; after that the cached list is returned and
   * not re-read from the database.
   */
  DBObjectList<StructureRatioValue> structureRatioValueList = null;
  
  
  /**
   * Sorts newest validFrom first by comparing the millisecond difference divided by 1000. For
   * example, o1 at 0 and o2 at 5000 give 5, so o2 comes first. Entries less than a second apart
   * truncate to 0 and count as equal. Because the method is static synchronized, sorts on all
   * instances are serialized.
   */
  public static synchronized void sortByTimeDesc(ArrayList<StructureRatioValue> list) 
  {
    Comparator<StructureRatioValue> myComparator = new Comparator<StructureRatioValue>()
    {
      public int compare(StructureRatioValue o1, StructureRatioValue o2) {
        return (int)((o2.getValidFrom() - o1.getValidFrom())/1000);
      }
    };
    Collections.sort(list, myComparator);
  }
  
  public StructureRatioValue createStructureRatioValue() throws Exception
  {
    // The new value is bound to this relation. Calling structureRatioValues first ensures the list
    // is loaded, so the sort below never gets a null list.
    StructureRatioValue value = new StructureRatioValue(this);
    structureRatioValues().add(value);
    sortByTimeDesc(structureRatioValueList);
    return value;
  }  

  public DBObjectList<StructureRatioValue> structureRatioValues() throws Exception
  {
    if(structureRatioValueList == null)
    {
      // Loaded only on the first call, then sorted once; later changes need
      // createStructureRatioValue or sortStructureRatioValues to restore the order.
      structureRatioValueList = StructureRatioValue.getAll(this);
      sortByTimeDesc(structureRatioValueList);
    }
    return structureRatioValueList;
  }
  
  public void sortStructureRatioValues()
  {
    // Does nothing if the values were never loaded.
    if(structureRatioValueList != null)
    {
      sortByTimeDesc(structureRatioValueList);
    }
  }

  // ===================================================================
  // Liefert den Anteil für das übergebene Datum. 
  // Wenn es keinen gültigen Anteil gibt, wird 0 ermittelt
  // ===================================================================
  public double getValue(long time)
  {
    // For example, entries with validFrom 2000 and 1000 are held in that order. Time 1500 skips
    // the first and returns the value of the entry at 1000, while time 500 matches neither and
    // returns 0.0.
    double ret = 0.0;
    try
    {
      ArrayList<StructureRatioValue> list = structureRatioValues();
      for(StructureRatioValue v : list)
      {
        // Because the list is newest first, the first entry not after time is the latest one in
        // force, so the loop can stop there.
        if(v.getValidFrom() <= time)
        {
          ret = v.getValue();
          break;
        }
      }
    }
    catch(Exception ex)
    {
      // A failure while loading the values is printed and still yields 0.0.
      ex.printStackTrace();
    }
    return ret;
  }
  
  public ArrayList<TimeValue> timeValues(long from, long till)
  {
    // Uses getPeriod, so the samples are 15 minutes apart.
    return timeValues(getPeriod(), from, till);
  }
  
  public ArrayList<TimeValue> timeValues(Medium medium, long from, long till)
  {
    // Wer soll darauf reagieren?
    return null;
  }
  
  /**
   * Die gespeicherten Werte als PowerWert.
   */
  public ArrayList<TimeValue> powerTimeValues(long from, long till)
  {
    // Wer soll darauf reagieren?
    return null;
  }

  /**
   * Für die Tage die Spitzen/Mittelwerte im Zeitraum von .. bis.
   */
  public ArrayList<DayValue> peakValues(long from, long till)
  {
    // Wer soll darauf reagieren?
    return null;
  }
  
  /**
   * Für die Monate die Spitzen/Mittelwerte im Zeitraum von .. bis.
   */
  public ArrayList<MonatsWert> monthPeakValues(long from, long till)
  {
    // Wer soll darauf reagieren?
    return null;
  }
  
  /**
   * The period is given in seconds: 2592000 (30 days) steps one calendar month, 604800 one week,
   * 86400 one day, and so on down to 60 for one minute. Any other value leaves c unchanged.
   */
  protected void stepTime(int period, Calendar c)
  {
    if(period == 2592000)
    {
      c.add(Calendar.MONTH, 1);
    }
    else if(period == 604800)
    {
      c.add(Calendar.WEEK_OF_YEAR, 1);
    }
    else if(period == 86400)
    {
      c.add(Calendar.DAY_OF_YEAR, 1);
    }
    else if(period == 3600)
    {
      c.add(Calendar.HOUR_OF_DAY, 1); // Stunde
    }
    else if(period == 7200)
    {
      c.add(Calendar.HOUR_OF_DAY, 2); // Doppel-Stunde
    }
    else if(period == 300)
    {
      c.add(Calendar.MINUTE, 5); // 5 Minuten
    }
    else if(period == 60)
    {
      c.add(Calendar.MINUTE, 1); // 1 Minuten
    }
    else if(period == 1800)
    {
      c.add(Calendar.MINUTE, 30); // Halbe Stunde
    }
    else if(period == 900)
    {
      c.add(Calendar.MINUTE, 15); // Viertel Stunde
    }
  }

  /**
   * Liefert TimeValues der Länge Period.
   * Liefert nur Werte innerhalb von from und till.
   */
  public ArrayList<TimeValue> timeValues(int period, long from, long till, int startHour)
  {
    // TODO beachte startHour
    return timeValues(period, from, till);
  }
  
  public ArrayList<TimeValue> timeValues(int period, long from, long till)
  {
    ArrayList<TimeValue> list = new ArrayList<TimeValue>();
    Calendar c = Calendar.getInstance();
    // The default Calendar uses the local time zone, so month and day steps follow the local
    // calendar.
    c.setTimeInMillis(from);
    TimeValue t = null;
    // till is inclusive. For example, with period 900, from 0 and till 1800000 ms, samples are
    // taken at 0, 900000 and 1800000, giving three values.
    while(c.getTimeInMillis() <= till)
    {
      // The value is taken before stepping, so each TimeValue holds the start time of its step;
      // the first getValue call may load the values from the database.
      t = new TimeValue(c.getTimeInMillis(), getValue(c.getTimeInMillis()));
      stepTime(period, c);
      list.add(t);
    }    
    return list;
  }
  
  public double getSum(long from, long till) throws Exception
  {
    // Returns 0 for every range; canSum reports false accordingly.
    return 0;
  }
  
  public TimeValue getLastValue() throws Exception
  {
    return null;
  }

  /**
   * Einheit in der der Wert gemessen wird.
   * 
   */
  public String getUnit()
  {
    return null;
  }


  /**
   * Einheit in der der Wert gemessen wird.
   * 
   */
  public String getPowerUnit()
  {
    return null;
  }
  
  public Medium getMedium()
  {
    return null;
  }
  
  public double getPowerFactor()
  {
    return 0.0;
  }


  /**
   * Die Zeit in Sekunden zwischen 2 Messwerten.
   * Nur für interne Zwecke.
   * 
   */
  public int getPeriod()
  {
    // Fixed at 900 seconds, which sets the spacing of timeValues(from, till).
    return 900;
  }
    
  public boolean canSum()
  {
    return false;
  }
  
  public boolean canAvg()
  {
    return false;
  }
  
  public StructureRatioRel copy(DBFactory targetFactory) throws Exception
  {
    // The copy starts with structureRatioValueList null, since lists are not among the copied
    // types, so its values are loaded through the copy when first asked.
    StructureRatioRel ret = new StructureRatioRel(targetFactory);
    super.copy(ret, targetFactory);
    
    // Only the ID fields and the simple values of this class are carried over; iRatio and
    // iStructure are skipped and are reloaded by ID through targetFactory.
    Field[] fields = StructureRatioRel.class.getDeclaredFields();
    Object fieldValue = null;
    for(int i = 0; i < fields.length; i++)
    {
      
      if(!Modifier.isStatic(fields[i].getModifiers()))
      {
        fieldValue = fields[i].get(this);
      
        if(fieldValue instanceof String
            || fieldValue instanceof Integer
            || fieldValue instanceof Long
            || fieldValue instanceof Boolean
            || fieldValue instanceof BigDecimal
            || fieldValue instanceof Double
            || fieldValue instanceof Float
            || fieldValue instanceof byte[])
        {
          fields[i].set(ret, fieldValue);
        }
      }
    }
    
    // Storing the copy inserts a new row.
    ret.setStoreActionInsertForCopy();
    ret.setDirty();

    return ret;
  }


  public void init(JSONObject j)
  {
    try
    {     
      // Keys mirror getJSON; the first failing read prints its trace and leaves the later fields
      // untouched.
      setStoreActionNotChecked(j.getIntNull("storeaction"));     
      id = j.getLong("id");
      name = j.getString("name");
      description = j.getString("description");
      timeStamp = j.getDate("timestamp").getTime();
      ratioID = j.getLongNull("ratioid");
      structureID = j.getLongNull("structureid");
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public JSONObject getJSON()
  {
    JSONObject j = new JSONObject();
    try
    {
      j.put("dbobjecttype", getObjectType());
      j.put("storeaction", getStoreAction());          
      j.put("id", getID());     
      j.putNull("name", getName());
      j.putNull("description", getDescription());
      j.put("timestamp", new Date(getTimeStamp()));
      j.put("ratioid", readID(iRatio, ratioID));
      j.put("structureid", readID(iStructure, structureID));
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    
    return j;
  }

  public Color getColor(int pos)
  {
    Medium medium = getMedium();
    // Because getMedium here returns null, this returns null.
    return medium == null ? null : medium.getColor(pos);
  }
  
  public MeasureType getMeasureType()
  {
    return null;
  }

}
