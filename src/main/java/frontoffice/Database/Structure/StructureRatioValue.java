/*
 * Maps one row of the structureratiovalue table: a numeric value valid from a given time, attached
 * to a StructureRatioRel through its ID. Rows are read by the static get and getAll queries and
 * filled by init(ResultSet). Writes go through insert and update, whose parameter arrays must
 * follow the column order of insertStmnt and updateStmnt. The relation is held both as an ID and
 * as a cached object that is loaded on first use. copy moves the object to another factory, and
 * the two JSON methods exchange the same fields under lower-case keys.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class StructureRatioValue extends DBObject 
{
    
    static final long serialVersionUID = -6079174714714628117L;

    /**
     * Static, so one generator serves every instance; it is built lazily from the factory and
     * table of the first instance that calls getKeyGenerator.
     */
    protected static DBKeyGenerator keyGenerator=null;
    

/************************** constructors *****************************/
    public StructureRatioValue(DBFactory factory) throws Exception
      {
        super(factory);
      }

/************************** constructors with substructs **************/    
    /**
     * creates a value belonging to the given StructureRatioRel
     */
    public StructureRatioValue(StructureRatioRel structureRatioRel) throws Exception
    {
      // Takes the factory from the relation and keeps both the relation and its ID, so
      // getStructureRatioRel needs no database lookup for instances built this way.
      super(structureRatioRel.getDBFactory());
      iStructureRatioRel=structureRatioRel;
     
      structureRatioRelID=readID(iStructureRatioRel); 
      
    }
          
/************************** standardmethods for subclasses    **************/    
   
    public DBKeyGenerator getKeyGenerator()
    {
        if(keyGenerator==null)
        {
          keyGenerator=new DBKeyGenerator(getDBFactory(), getMainTable());
        }
        return keyGenerator;
    }
    
    public int getObjectType()  {return 77;}
    
// additional fields
// after changes store should be called
/************************** members *****************************/
            
        protected long structureRatioRelID=0;
        
  
        protected StructureRatioRel iStructureRatioRel=null;
        /**
         * Epoch milliseconds; stored in the ValidFrom column as a Date and read back through
         * getDATE.
         */
        protected long validFrom=0;
        protected double value=0;
           
    
/******************* basic get/set methods ***********************************************/
    /**
     * loaded lazily from the database by its ID
     */
    public StructureRatioRel getStructureRatioRel()
      {
        // If loading throws, the trace is printed and null is returned; the field stays null, so
        // the next call tries again.
        if (iStructureRatioRel==null)  
          {
            try
              {
                iStructureRatioRel=StructureRatioRel.get(getDBFactory(),structureRatioRelID);
              }
            catch(Exception e)
              {
                e.printStackTrace();  
              }
          }
        return iStructureRatioRel;
      }
          
    
          
    public double getValue()
      {
        return value;
      }
    
    public void setValue(double value)
      {
       this.value = set(this.value,value);
      }
    
    
    public long getValidFrom()
      {
        return validFrom;
      }
    
    public void setValidFrom(long validFrom)
      {
       this.validFrom = set(this.validFrom,validFrom);
      }
      
  public String getMainTable()
  {
    return mainTable;
  }

// always unique name for table
   public static String mainTable="structureratiovalue";

    
   public DBObject getNew() throws Exception
    {
      StructureRatioValue structureRatioValue=null;
      try
      {
        // A prototype built with a relation, as getAll builds one, hands that relation to each new
        // instance, so those instances need no lookup of their own.
        if(iStructureRatioRel!=null)
        {
          structureRatioValue = new StructureRatioValue(iStructureRatioRel);
        }
        else
        {
          structureRatioValue = new StructureRatioValue(getDBFactory()); 
        }
      }
      catch(SQLException e)
      {
        e.printStackTrace();
      }
      catch(DBException e)
      {
        e.printStackTrace();
      }
        return structureRatioValue;
    }
     
    
    
    public void init(ResultSet rs) throws Exception
    {
      super.init(rs);
      structureRatioRelID=rs.getLong("StructureRatioRelID");
      validFrom=getDBTool().getDATE(rs,"ValidFrom");
      value=rs.getDouble("Value");
    }


//############ insert #####################################################################################
static String insertStmnt=new StringBuilder()
          .append("INSERT INTO ").append(mainTable).append(" (")
          .append(mainTable).append("ID,Name,Description,TimeStamp")
          .append(",StructureRatioRelID,")
          .append("ValidFrom,Value)")
          .append(" VALUES (?,?,?,?,?, ?,?)").toString();


public long insert() throws Exception
{
  String stmnt=insertStmnt;
  // Indexes 0 to 6 must match the seven columns of insertStmnt in order: ID, Name, Description,
  // TimeStamp, StructureRatioRelID, ValidFrom, Value.
  Object[] param=new Object[7];
  param[0]=id;
  param[1]=name;
  param[2]=description;
  // Insert always stamps the current date; the timeStamp field is used only by update.
  param[3]=getCurrentDate();
  param[4]=readID(iStructureRatioRel,structureRatioRelID);
  // A validFrom of 0 becomes Date(0), the epoch instant.
  param[5]=new java.util.Date(validFrom);
  param[6]=new Double(value);

  
  return executeInsert(stmnt,param);
}

//############## update ###################################################################################
static String updateStmnt=new StringBuilder()
          .append("UPDATE ").append(mainTable)
          .append(" SET NAME=?,DESCRIPTION=?,TimeStamp=? ")
          .append(",StructureRatioRelID=?, ")
          .append("ValidFrom=?,Value=?")
          .append(" WHERE ").append(mainTable).append("ID=?").toString();


/**
 *
 * use always update statement defined in this class !
 */
public int update() throws Exception
{
  String stmnt=updateStmnt;
  // The first six entries follow the SET clause and the ID goes last for the WHERE clause;
  // TimeStamp keeps the loaded value rather than the current date.
  Object[] param=new Object[7];
  param[0]=name;
  param[1]=description;
  param[2]=new java.util.Date(timeStamp);
  param[3]=readID(iStructureRatioRel,structureRatioRelID);
  param[4]=new java.util.Date(validFrom);
  param[5]=new Double(value);
  param[6]=id;

  return executeUpdate(stmnt,param);
}



//############## get ############################################################
    /**
     * all values of the given StructureRatioRel, ordered by validFrom
     */
    public static DBObjectList<StructureRatioValue> getAll(StructureRatioRel structureRatioRel) throws Exception
    { DBFactory factory=structureRatioRel.getDBFactory();
      // Rows come back in ascending validFrom order, and the table name is qualified with the
      // factory's schema.
      String stmnt=new StringBuilder().append("SELECT * FROM ")
                              .append(factory.getSchema()).append(".")
                              .append(mainTable).append(" where StructureRatioRelID=?")
                              .append(" order by validFrom").toString();

      Object[] param=new Object[1];
      
      param[0]=structureRatioRel.getID();
      DBObjectList<StructureRatioValue> list=factory.getSelect(StructureRatioValue.class,new StructureRatioValue(structureRatioRel),stmnt, param);
    
       return list;
    }

public static StructureRatioValue get(DBFactory factory,long pId) throws Exception
  {
	String stmntGet=new StringBuilder().append("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable)
                                   .append(" WHERE StructureRatioValueID=?").toString();

                                   
    Object[] param=new Object[1];
    param[0]=new Long(pId);
    StructureRatioValue structureRatioValue = (StructureRatioValue)factory.getSelectObject(new StructureRatioValue(factory),stmntGet,param);
    return  structureRatioValue;
  }


public DBObjectList<DBObject> subList()
{
  // Values have no children: each call replaces subList with a new empty list.
  subList=new DBObjectList<DBObject>();
  return subList;
}

 //############# store ##########################################################################################
  public void store() throws Exception
  {
    super.store();
  }
 //############# copy ##########################################################################################
  

  public StructureRatioValue copy(DBFactory targetFactory) throws Exception
  {
    StructureRatioValue ret = new StructureRatioValue(targetFactory);
    
    // copy fields of super
    super.copy(ret, targetFactory);
    
      // copy the simple-typed instance fields by reflection
      Field[] fields = StructureRatioValue.class.getDeclaredFields();
      Object fieldValue=null;
      for(int i=0;i<fields.length;i++)
      {
          // Static members such as keyGenerator, mainTable and the statement strings are skipped,
          // so they are shared rather than copied.
          if (! Modifier.isStatic(fields[i].getModifiers()))
          {
              // Field.get boxes the primitive fields, so structureRatioRelID, validFrom and value
              // arrive as Long and Double and pass the type test; the StructureRatioRel reference
              // is not an accepted type and stays null in the copy, which keeps only the
              // relation's ID.
              fieldValue=fields[i].get(this);
              if ( (fieldValue instanceof String) || (fieldValue instanceof Integer) || (fieldValue instanceof Long) || (fieldValue instanceof Boolean) || (fieldValue instanceof BigDecimal) || (fieldValue instanceof Double) || (fieldValue instanceof Float) || (fieldValue instanceof byte[]))
              {
                  fields[i].set(ret, fieldValue);
              }
          }
      }
      ret.setStoreActionInsertForCopy();
      ret.setDirty();
    return ret;
  }

    @Override
    public void init(JSONObject j)
    {
        try
        {
            // A missing or malformed key jumps to the catch, which only prints the trace; any
            // field after that key keeps its previous value.
            setStoreActionNotChecked(j.getIntNull("storeaction"));
            id = j.getLong("id");
            name=j.getString("name");
            description=j.getString("description");
            timeStamp=j.getDate("timestamp").getTime();
            structureRatioRelID=j.getLongNull("structureratiorelid");
            validFrom=j.getLongNull("validfrom");
            value=j.getDoubleNull("value");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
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
            j.put("timestamp",new java.util.Date(getTimeStamp()));
            // Keys mirror init(JSONObject); timestamp is written as a Date, while validfrom stays
            // in epoch milliseconds.
            j.put("structureratiorelid", readID(iStructureRatioRel, structureRatioRelID));
            j.put("validfrom", getValidFrom());
            j.put("value", getValue());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return j;
    }
    
}
