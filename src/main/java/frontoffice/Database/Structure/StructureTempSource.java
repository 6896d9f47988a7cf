/*
 * Builds an in-memory data source for a Structure whose persistence hooks return null or 0, so
 * instances live only in a static map keyed by id. create builds an instance, registers it and
 * prunes the map; get prunes and then looks one up; check drops entries more than three hours old.
 * The constructor looks up the medium with id 17 and creates and stores it if absent. For type
 * TYPE_GRADTAG the time-value methods all draw on the structure's gradTag().gradTagZahlen, for
 * other types they return null or 0, and the peak methods always return null.
 */
package frontoffice.Database.Structure;

import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.DayValue;
import frontoffice.Util.MonatsWert;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class StructureTempSource extends StructureDataSource implements TimeValueInterface
{
    /**
     * The only type the data methods act on; with any other value they return null, or 0 from
     * getSum.
     */
    public static final int TYPE_GRADTAG=1;
    
    int type=0;
    Medium medium=null;
    String name=null;
    int period=0;
    Structure structure=null;
    long creationTime=0;
    
    /**
     * Shared by all instances and replaceable through setMap; created empty on first use if none
     * was set.
     */
    static HashMap<Long,StructureTempSource> map=null;
    
    private StructureTempSource(int type,Structure structure,String name,int period) throws Exception
    {
        super(structure.getDBFactory());
        this.structure=structure;
        this.type=type;
        this.name=name;
        this.period=period;
        // Drives the three-hour expiry in check.
        this.creationTime=System.currentTimeMillis();
        
        try
        {
            // A failure in this lookup or creation is only printed.
            medium=Medium.get(structure.getDBFactory(), 17);
            if(medium==null)
            {
                medium=getDBFactory().createMedium(17);
                medium.setCanSum(false);
                medium.setName("Gradtagzahl");
                medium.setPowerUnit("Kd");
                medium.setUnit("Kd");
                medium.store();
            }
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        
        // id built from the structure id and the lower bits of the medium id
        id=(((long)structure.getID())<<32)+(medium.getid()&0xFFFF);
        // Example: structure ID 5 and medium id 17 give 5 * 2^32 + 17 = 21474836497. A structure
        // ID at or above 2^31 shifts into the sign bit and makes the sum negative, so it is
        // negated to keep the key positive.
        if(id<0)
        {
            id=id*-1;
        }
        
    }
    
    public static void setMap(HashMap<Long,StructureTempSource> pMap)
    {
        map=pMap;
    }
    
    private static HashMap<Long,StructureTempSource> getMap()
    {
        if(map==null)
        {
            map=new HashMap<Long,StructureTempSource>();
        }
        return map;
    }
    
    
    
    /**
     * The id depends only on the structure and the medium, not on type, name or period, so a
     * second create for the same structure replaces the earlier map entry.
     */
    public static StructureTempSource create(int type,Structure structure,String name,int period) throws Exception
    {
        StructureTempSource s=new StructureTempSource(type,structure,name, period);
        getMap().put(s.getID(),s);
        check();
        return s;
    }
    
    public static StructureTempSource get(long id)
    {
        // Pruning runs before the lookup, so a source created more than three hours ago yields
        // null.
        check();
        return getMap().get(id);
    }
    
    
    public static void check() //removes all Keys and Structure tempsources older than 3 hours
    {
        // Iterates over a copy of the values so that entries can be removed from the map inside
        // the loop.
        ArrayList<StructureTempSource> l=new ArrayList<StructureTempSource>(getMap().values());
        for(StructureTempSource t:l)
        {
            // 3*60*60*1000 is 10,800,000 ms, so an entry created at time T is removed by any check
            // after T + 10,800,000.
            if(t.getCreationTime()<System.currentTimeMillis()-3*60*60*1000)
            {
                getMap().remove((Long)t.getid());
            }
        }     
       
    }
    
    
//****************************TimeValueInterface*******************************************************    
    public  ArrayList<TimeValue>   timeValues(long from,long till)
    {
      ArrayList<TimeValue> list=null;
      if(type==TYPE_GRADTAG)
      {
          try
          {
            // Failures from the structure's gradTag lookup are printed and leave the result null.
            list=structure.getGradTag().gradTagZahlen(from, till);
          }
          catch(Exception e)
          {
              e.printStackTrace();
          }
      }
      
      
      
      return list;
    }
    
    /**
     * The medium argument is ignored; only the type decides the result.
     */
    public  ArrayList<TimeValue>   timeValues(Medium medium,long from,long till)
    {
        ArrayList<TimeValue> list=null;
        if(type==TYPE_GRADTAG)
        {
            list=timeValues(from,till);
        }
        return list;
    }
    
    /**
     * Returns the same values as timeValues, consistent with getPowerFactor returning 1.0.
     */
    public  ArrayList<TimeValue>   powerTimeValues(long from,long till)
    {
        ArrayList<TimeValue> list=null;
        if(type==TYPE_GRADTAG)
        {
            list=timeValues(from,till);
        }
        return list;
    }
    public  ArrayList<DayValue>   peakValues(long from,long till)
    {
        return null;
    }
    public  ArrayList<MonatsWert> monthPeakValues(long from,long till)
    {
        return null;
    }
    
    public  ArrayList<TimeValue>   timeValues(  int   period,long from,long till)
    {
        ArrayList<TimeValue> list=null;
        if(type==TYPE_GRADTAG)
        {
            list=timeValues(from,till);
        }
        return list; 
    }
    
    public  double getSum(long from,long till) throws Exception
    {
        double sum=0;
        if(type==TYPE_GRADTAG)
        {
            // Adds every value in the window; for other types the sum stays 0.
            for(TimeValue t:timeValues(from,till))
            {
                sum+=t.getValue();
            }
            return sum;
        }
        return sum; 
    }
    public  TimeValue getLastValue() throws Exception
    {
        TimeValue l=null;
        if(type==TYPE_GRADTAG)
        {
            // The window runs from 99,999,999,999 ms, about 1157 days, before now to 100 seconds
            // after now; the last list entry is returned, or null if the list is empty.
            ArrayList<TimeValue> list=this.timeValues(System.currentTimeMillis()-99999999999L, System.currentTimeMillis()+100000);
            if(list.size()>0)
            {
                return list.get(list.size()-1);
            }
        }
        return l;
    }
    
    public  String  getUnit()
    {
        return medium.getUnit();
    }
    
    public  String  getPowerUnit()
    {
        return medium.getPowerUnit();
    }
    
    public  Medium  getMedium()
    {
        return medium;
    } 
    
    public  double  getPowerFactor()
    {
        return 1.0;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getDescription()
    {
        return "";
    }
    
    public  int     getPeriod()
    {
        return period;
    }
    public  boolean   canSum()
    {
        return medium.canSum();
    }
    
    public  boolean   canAvg()
    {
        return medium.canAvg();
    }
    
    public String toString()
    {
        return name;
    }
    
    public int getObjectType() { return 1001;}

    /**
     * There is no table: insert and update report 0, and getNew, subList and getKeyGenerator
     * return null.
     */
    public String getMainTable()
    {
        return null;
    }

    public long insert() throws Exception
    {
        return 0;
    }

    public int update() throws Exception
    {
       return 0;
    }

    public DBObjectList<DBObject> subList() {
       return null;
    }

    public DBObject getNew() throws Exception {
        return null;
    }

    public DBKeyGenerator getKeyGenerator()
    {
       return null;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }
    
    /**
     * Restores only the plain fields; structure and medium are not part of the JSON and keep their
     * current values.
     */
    public void init(JSONObject j)
  {
        try {
            setStoreActionNotChecked(j.getIntNull("storeaction"));
            id = j.getLong("id");
            name=j.getString("name");
            description=j.getString("description");
            timeStamp=j.getDate("timestamp").getTime();
            type=j.getIntNull("type");
            name=j.getStringNull("name");
            period=j.getIntNull("period");
            creationTime=j.getDate("creationtime").getTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
  
  }

  public JSONObject getJSON()
  {
    JSONObject j=new JSONObject();
    try{
        j.put("dbobjecttype", this.getObjectType());
        j.put("storeaction", this.getStoreAction());
        j.put("id", this.getID());
        j.putNull("name", this.getName());
        j.putNull("description", this.getDescription());
        j.put("timestamp", new java.util.Date(this.getTimeStamp()));
        j.put("type", this.type);
        j.putNull("name", this.getName());
        j.put("period",this.getPeriod());
        // Written as a Date, so init can restore it and the expiry clock carries over.
        j.put("creationtime",new java.util.Date(this.getCreationTime()));
            
    }catch(Exception e)
    {
        e.printStackTrace();
    }
    return j;
  }
}
