/*
 * Maps one row of the structurevalue table, which holds figures for a StructureDataSource: hour,
 * hourBefore, month and monthBefore values, a unit, and the last reading with its time. get,
 * getAll and find read rows and fill instances through init(ResultSet). Ordinary writes go through
 * insert and update, while updateLastValue writes only LastTime and LastValue, straight to the
 * database. update leaves those two columns out, so among these writes only insert and
 * updateLastValue set the last reading. The data source is held as an ID plus a cached object
 * loaded on first use, and copy and the JSON methods carry the same fields elsewhere.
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

public class StructureValue extends DBObject 
{
    
    static final long serialVersionUID = -6079174714714628117L;

    /**
     * Static, so one generator serves every instance; it is built with the factory and table of
     * the first instance that asks.
     */
    protected static DBKeyGenerator keyGenerator=null;
    

/************************** constructors *****************************/
    public StructureValue(DBFactory factory) throws Exception
      {
        super(factory);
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
    
    /**
     * Also written as dbobjecttype by getJSON.
     */
    public int getObjectType()  {return 122;}
    
// additional fields
// after changes store should be called
/************************** members *****************************/
   
        protected long structureDataSourceID=0;
        /**
         * Cached counterpart of structureDataSourceID; setStructureDataSource keeps the two in
         * step.
         */
        protected StructureDataSource iStructureDataSource=null;
        
    
        protected double hour=0.0;
        protected double hourBefore=0.0;
        protected double month=0.0;
        protected double monthBefore=0.0;
        /**
         * Epoch milliseconds of the last reading; stored as a Date in the LastTime column.
         */
        protected long lastTime=0;
        protected double lastValue=0;
        
        String unit=null;
        
        
/******************* basic get/set methods ***********************************************/
    /**
     * loaded lazily from the database by its ID
     */
    public StructureDataSource getStructureDataSource()
      {
        // If loading throws, the trace is printed and null is returned; the field stays null, so
        // the next call tries again.
        if (iStructureDataSource==null)  
          {
            try
              {
                iStructureDataSource=StructureDataSource.get(getDBFactory(),structureDataSourceID);
              }
            catch(Exception e)
              {
                e.printStackTrace();  
              }
          }
        return iStructureDataSource;
      }
    
    public void setStructureDataSource(StructureDataSource structureDataSource)
      {
        iStructureDataSource=set(iStructureDataSource,structureDataSource);
        // The ID is read from whatever object set leaves in place, so the ID and the cached object
        // stay in step.
        structureDataSourceID=readID(iStructureDataSource);
      } 
          
          
    public long getLastTime()
    {
      return lastTime;
    }
    
    public void setLastTime(long lastTime)
    {
      this.lastTime = set(this.lastTime,lastTime);
    }
    
    public double getLastValue()
    {
      return lastValue;
    }
    
    public void setLastValue(double lastValue)
    {
      this.lastValue = set(this.lastValue,lastValue);
    }
    
    /**
     * writes LastTime and LastValue directly to the database
     */
    public int updateLastValue(long time,double value)
    {
            // The statement names the table without a schema and runs at once through the factory,
            // outside store and update.
            String sqlStatement=new StringBuilder()
               .append("UPDATE ").append(getMainTable())
               .append(" SET LastTime=?,LastValue=?")
               .append(" WHERE ").append(getMainTable())
               .append("ID=?").toString();
        int count=0;
        Object[] paramArray =new Object[3];

        try
        {
            paramArray[0]=new java.util.Date(time);
            paramArray[1]=value;
            paramArray[2]=getID();
            // count is whatever executeUpdate returns; if it throws, the trace is printed, the
            // fields keep their old values and 0 is returned.
            count=iFactory.executeUpdate(sqlStatement,paramArray);
            // The fields are assigned directly rather than through set, and only after the
            // database call has returned.
            lastTime=time;
            lastValue=value;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return count;
    }
    
    public double getHour()
    {
      return hour;
    }
    
    public void setHour(double hour)
    {
      this.hour = set(this.hour,hour);
    }
    
    public double getHourBefore()
    {
      return hourBefore;
    }
    
    public void setHourBefore(double hourBefore)
    {
      this.hourBefore = set(this.hourBefore,hourBefore);
    }
    
    public double getMonth()
    {
      return month;
    }
    
    public void setMonth(double month)
    {
      this.month = set(this.month,month);
    }
    
    public double getMonthBefore()
    {
      return monthBefore;
    }
    
    public void setMonthBefore(double monthBefore)
    {
      this.monthBefore = set(this.monthBefore,monthBefore);
    }
    
    public String getUnit()
    {
      return unit;
    }
    
    public void setUnit(String unit)
    {
      this.unit = set(this.unit,unit);
    }
    
  public String getMainTable()
  {
    return mainTable;
  }

// always unique name for table
   public static String mainTable="structurevalue";

    
   public DBObject getNew() throws Exception
    {
      StructureValue structureValue=null;
      try
      {
        structureValue = new StructureValue(getDBFactory());
      }
      catch(SQLException e)
      {
        e.printStackTrace();
      }
      catch(DBException e)
      {
        e.printStackTrace();
      }
        return structureValue;
    }
     
    
    
    public void init(ResultSet rs) throws Exception
    {
      super.init(rs);
      structureDataSourceID=rs.getLong("StructureDataSourceID");
      hour=rs.getDouble("hour");
      hourBefore=rs.getDouble("hourBefore");
      month=rs.getDouble("month");
      monthBefore=rs.getDouble("monthBefore");
      unit=rs.getString("unit");
      lastValue=rs.getDouble("LastValue");
      lastTime=getDBTool().getDATE(rs,"LastTime");
    }


//############ insert #####################################################################################
static String insertStmnt=new StringBuilder()
          .append("INSERT INTO ").append(mainTable).append(" (")
          .append(mainTable).append("ID,Name,Description,TimeStamp")
          .append(",StructureDataSourceID,")
          .append("Hour,HourBefore,Month,MonthBefore,Unit,LastTime,LastValue)")
          .append(" VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?)").toString();


public long insert() throws Exception
{
  String stmnt=insertStmnt;
  // Indexes 0 to 11 follow the twelve columns of insertStmnt in order.
  Object[] param=new Object[12];
  param[0]=id;
  param[1]=name;
  param[2]=description;
  // A positive timeStamp, such as one read by init(JSONObject), is kept; 0 means it was never set,
  // and the current date is used instead.
  if(timeStamp>0)
  {
    param[3]=new java.util.Date(timeStamp);
  }
  else
  {
    param[3]=getCurrentDate();
  }
  param[4]=readID(iStructureDataSource,structureDataSourceID);
  param[5]=hour;
  param[6]=hourBefore;
  param[7]=month;
  param[8]=monthBefore;
  param[9]=unit;
  // A lastTime of 0 becomes Date(0), the epoch instant.
  param[10]=new java.util.Date(lastTime);
  param[11]=lastValue;

  
  return executeInsert(stmnt,param);
}

//############## update ###################################################################################
static String updateStmnt=new StringBuilder()
          .append("UPDATE ").append(mainTable)
          .append(" SET NAME=?,DESCRIPTION=?,TimeStamp=? ")
          .append(",StructureDataSourceID=?, ")
          .append("Hour=?,HourBefore=?,Month=?,MonthBefore=?,Unit=?")
          .append(" WHERE ").append(mainTable).append("ID=?").toString();


/**
 *
 * use always update statement defined in this class !
 */
public int update() throws Exception
{
  String stmnt=updateStmnt;
  // Nine entries fill the SET clause and the ID goes last for WHERE; LastTime and LastValue are
  // not in this statement, so a reading written by updateLastValue survives an ordinary update.
  Object[] param=new Object[10];
  param[0]=name;
  param[1]=description;
  param[2]=new java.util.Date(timeStamp);
  param[3]=readID(iStructureDataSource,structureDataSourceID);
  param[4]=hour;
  param[5]=hourBefore;
  param[6]=month;
  param[7]=monthBefore;
  param[8]=unit;
  param[9]=id;

  return executeUpdate(stmnt,param);
}



//############## get ############################################################
    public static StructureValue get(DBFactory factory,long pId) throws Exception
      {
        String stmntGet=new StringBuilder().append("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable)
                                   .append(" WHERE StructureValueID=?").toString();

                                   
      Object[] param=new Object[1];
      param[0]=pId;
      // The key column is the table name plus ID, as in the insert and update statements.
      StructureValue structureValue = (StructureValue)factory.getSelectObject(new StructureValue(factory),stmntGet,param);
      return  structureValue;
      } 
    public static DBObjectList<StructureValue> getAll(DBFactory factory) throws Exception
    {
      // Every row of the table, sorted by name.
      String stmnt=new StringBuilder().append("SELECT * FROM ")
                              .append(factory.getSchema()).append(".")
                              .append(mainTable)
                              .append(" order by name").toString();

      Object[] param=new Object[0];

       return factory.getSelect(StructureValue.class,new StructureValue(factory),stmnt, param);
    }

    /**
     * case insensitive search by name
     */
    public static StructureValue find(DBFactory factory,String name) throws Exception
      {
        // The name is used as a LIKE pattern, so % and _ in it act as wildcards; a name without
        // them matches only that name, ignoring case.
        String stmntGet=new StringBuilder().append("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable)
                                   .append(" WHERE upper(name) like upper(?)").toString();

                                   
      Object[] param=new Object[1];
      param[0]=name;
      StructureValue structureValue = (StructureValue)factory.getSelectObject(new StructureValue(factory),stmntGet,param);
      return  structureValue;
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
  

  public StructureValue copy(DBFactory targetFactory) throws Exception
  {
    StructureValue ret = new StructureValue(targetFactory);
    
    // copy fields of super
    super.copy(ret, targetFactory);
    
      // copy the simple-typed instance fields by reflection
      Field[] fields = StructureValue.class.getDeclaredFields();
      Object fieldValue=null;
      for(int i=0;i<fields.length;i++)
      {
          // Static members such as keyGenerator, mainTable and the statement strings are skipped.
          if (! Modifier.isStatic(fields[i].getModifiers()))
          {
              // Field.get boxes the primitives, so the ID, the four period figures, lastTime and
              // lastValue pass the type test and are copied; a null unit fails instanceof String
              // and is skipped, and the StructureDataSource reference is never copied, so the copy
              // keeps only the source's ID.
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
            structureDataSourceID=j.getLongNull("structuredatasourceid");
            hour=j.getDoubleNull("hour");
            hourBefore=j.getDoubleNull("hourbefore");
            month=j.getDoubleNull("month");
            monthBefore=j.getDoubleNull("monthbefore");
            unit=j.getString("unit");
            // Read as epoch milliseconds, matching the raw long that getJSON writes.
            lastTime=j.getLong("lasttime");
            lastValue=j.getDouble("lastvalue");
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
            j.put("structuredatasourceid", readID(iStructureDataSource, structureDataSourceID));
            j.put("hour", getHour());
            j.put("hourbefore", getHourBefore());
            j.put("month", getMonth());
            j.put("monthbefore", getMonthBefore());
            // lasttime goes out as a raw long, while timestamp is written as a Date.
            j.put("lasttime", lastTime);
            j.put("lastvalue", lastValue);
            j.putNull("unit", getUnit());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return j;
    }
    
}
