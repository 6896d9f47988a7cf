/*
 * Stores a link between a Structure and an FODocument as one row of the structurefodocumentrel
 * table. Each side is held twice: as a long ID and as an object that is loaded lazily. The static
 * getAll, get and find queries fill instances through init(ResultSet), and insert and update write
 * them back. The same data moves as JSON through getJSON and init(JSONObject). Every write passes
 * both the held object and the stored ID of a side to readID, so either form can supply the column
 * value.
 */
package frontoffice.Database.Structure;

import frontoffice.Database.Common.FODocument;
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

public class StructureFODocumentRel extends DBObject {
  static final long serialVersionUID = 6923048602108468930L;
  
  /**
   * Static, so one generator is shared by every instance; it is built on the first getKeyGenerator
   * call with that caller's factory and table, and later calls reuse it whatever their factory.
   */
  protected static DBKeyGenerator keyGenerator = null;

  /**
   * Filled from the constructors, from the FODocumentID column or from JSON; iFODocument stays
   * null until a constructor sets it or getFODocument loads it by this ID.
   */
  protected long foDocumentID = 0;
  protected FODocument iFODocument = null;
  protected long structureID = 0;
  protected Structure iStructure = null;

  public StructureFODocumentRel(DBFactory factory) throws Exception
  {
    super(factory);
  }

  /**
   * The factory comes from foDocument alone, so foDocument must not be null; structure's factory
   * is not consulted.
   */
  public StructureFODocumentRel(Structure structure, FODocument foDocument) throws Exception
  {
    super(foDocument.getDBFactory());
    iFODocument = foDocument;
    foDocumentID = readID(iFODocument);
    iStructure = structure;
    structureID = readID(iStructure);
  }

  public StructureFODocumentRel(FODocument foDocument) throws Exception
  {
    super(foDocument.getDBFactory());
    iFODocument = foDocument;
    foDocumentID = readID(iFODocument);
  }
  
  public StructureFODocumentRel(Structure structure) throws Exception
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
   * This type code is also written as "dbobjecttype" by getJSON.
   */
  public int getObjectType()
  {
    return 95;
  }
  
  public FODocument getFODocument()
  {
    // Loads at most once; if the load throws, the trace is printed, null is returned and the field
    // stays null, so the next call tries again.
    if(iFODocument == null)
    {
      try {
        iFODocument = FODocument.get(getDBFactory(),foDocumentID);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return iFODocument;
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

  public static String mainTable = "structurefodocumentrel";

  public String getMainTable()
  {
    return mainTable;
  }

  
  
  /**
   * The constructor is chosen only by which related objects are held, not by the IDs: a relation
   * built by get(factory, id) holds neither object, so this falls through to the factory-only
   * constructor. SQLException and DBException are printed and give null; other exceptions
   * propagate.
   */
  public DBObject getNew() throws Exception
  {
    StructureFODocumentRel structureFODocumentRel = null;
    try
    {
      if(iFODocument != null
          && iStructure != null)
      {
        structureFODocumentRel = new StructureFODocumentRel(iStructure, iFODocument);
      }
      else if(iFODocument != null)
      {
        structureFODocumentRel = new StructureFODocumentRel(iFODocument);
      }
      else if(iStructure != null)
      {
        structureFODocumentRel = new StructureFODocumentRel(iStructure);
      }
      else
      {
        structureFODocumentRel = new StructureFODocumentRel(getDBFactory());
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
    return structureFODocumentRel;
  }

  
  /**
   * Base columns are read first; a SQL NULL in either key column is read by getLong as 0.
   */
  public void init(ResultSet rs) throws Exception
  {
    super.init(rs);
    foDocumentID = rs.getLong("FODocumentID");
    structureID = rs.getLong("StructureID");
  }

  /**
   * Built once at class load from mainTable; the placeholder order must match the param array in
   * insert: ID, Name, Description, TimeStamp, FODocumentID, StructureID.
   */
  static String insertStmnt =
      "INSERT INTO "
      + mainTable + " (" + mainTable + "ID,Name,Description,TimeStamp"
      + ",FODocumentID,StructureID" + ")"
      + " VALUES (?,?,?,?,?, ?)";

  public long insert() throws Exception
  {
    Object[] param = new Object[6];
    param[0] = new Long(id);
    param[1] = name;
    param[2] = description;
    // Insert stamps the row with the current date, while update writes the held timeStamp.
    param[3] = getCurrentDate();
    param[4] = readID(iFODocument, foDocumentID);
    param[5] = readID(iStructure, structureID);
    return executeInsert(insertStmnt, param);
  }

  /**
   * The WHERE id is the last placeholder, so it goes last in update's param array.
   */
  static String updateStmnt =
      "UPDATE "
      + mainTable + " SET NAME=?,DESCRIPTION=?,TimeStamp=? "
      + ",FODocumentID=?,StructureID=?"
      + " WHERE " + mainTable + "ID=?";

  public int update() throws Exception
  {
    Object[] param = new Object[6];
    param[0] = name;
    param[1] = description;
    param[2] = new Date(timeStamp);
    param[3] = readID(iFODocument, foDocumentID);
    param[4] = readID(iStructure, structureID);
    param[5] = new Long(id);
    return executeUpdate(updateStmnt, param);
  }
  
  // ===================================================================
  // Liefert alle Verbindungen für dieses FODocument
  // ===================================================================
  public static DBObjectList<StructureFODocumentRel> getAll(FODocument foDocument) throws Exception
  {
    DBFactory factory = foDocument.getDBFactory();
    // Rows for this document, qualified with the factory's schema and ordered by name.
    String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
        + " where FODocumentID=?"
        + " order by name";
    
    Object[] param = new Object[1];
    param[0] = new Long(foDocument.getID());

    // The template relation is already bound to foDocument, so getNew on it yields relations that
    // hold this document object.
    return factory.getSelect(StructureFODocumentRel.class, new StructureFODocumentRel(foDocument), stmnt, param);
  }
  
  // ===================================================================
  // Liefert alle Verbindungen für diese Struktur
  // ===================================================================
  public static DBObjectList<StructureFODocumentRel> getAll(Structure structure) throws Exception
  {
    DBFactory factory = structure.getDBFactory();
    String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
        + " where StructureID=?"
        + " order by name";
    
    Object[] param = new Object[1];
    param[0] = new Long(structure.getID());

    return factory.getSelect(StructureFODocumentRel.class, new StructureFODocumentRel(structure), stmnt, param);
  }
  
    public static StructureFODocumentRel get(DBFactory factory, long pId) throws Exception
    {
      String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable 
        + " WHERE StructureFODocumentRelID=?";
      Object[] param = new Object[1];
      param[0] = new Long(pId);
      StructureFODocumentRel rel = (StructureFODocumentRel)factory.getSelectObject(new StructureFODocumentRel(factory),stmntGet, param);
      return rel;
    }

  public static StructureFODocumentRel find(DBFactory factory, String name) throws Exception
  {
    // LIKE is used, so % and _ in name act as wildcards; only one object is returned even if
    // several rows match.
    String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
        + " WHERE name like ?";
    Object[] param = new Object[1];
    param[0] = name;
    return (StructureFODocumentRel) factory.getSelectObject(new StructureFODocumentRel(factory), stmntGet, param);
  }

  public DBObjectList<DBObject> subList()
  {
    // Each call replaces the inherited subList with a new empty list.
    subList = new DBObjectList<DBObject>();
    return subList;
  }
  
  /**
   * After the base copy, reflection copies only this class's non-static fields whose values are
   * strings, boxed numbers, booleans or byte arrays. foDocumentID and structureID box to Long and
   * are copied, but iFODocument and iStructure are skipped, so the copy reloads them by ID through
   * targetFactory when asked.
   */
  public StructureFODocumentRel copy(DBFactory targetFactory) throws Exception
  {
    StructureFODocumentRel ret = new StructureFODocumentRel(targetFactory);
    super.copy(ret, targetFactory);
    
    Field[] fields = StructureFODocumentRel.class.getDeclaredFields();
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
    
    // Marks the copy so that storing it inserts a new row.
    ret.setStoreActionInsertForCopy();
    ret.setDirty();

    return ret;
  }


  /**
   * Keys match those written by getJSON; the first failing read prints its trace and stops,
   * leaving the remaining fields as they were.
   */
  public void init(JSONObject j)
  {
    try
    {     
      setStoreActionNotChecked(j.getIntNull("storeaction"));     
      id = j.getLong("id");
      name = j.getString("name");
      description = j.getString("description");
      timeStamp = j.getDate("timestamp").getTime();
      foDocumentID = j.getLongNull("fodocumentid");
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
      // putNull is used for the two text fields, which may be null.
      j.putNull("name", getName());
      j.putNull("description", getDescription());
      j.put("timestamp", new Date(getTimeStamp()));
      j.put("fodocumentid", readID(iFODocument, foDocumentID));
      j.put("structureid", readID(iStructure, structureID));
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    
    return j;
  } 

}
