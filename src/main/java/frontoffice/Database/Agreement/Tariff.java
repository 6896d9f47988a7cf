/*
 * Maps one row of the tariff table, owned by a tariff group and a user, and holds the TariffTime
 * entries that split a day into tariff periods. The entries are loaded lazily from the database
 * and re-sorted by start on each access. tariffTimes(int) filters them by day type, and
 * tariffTimesFilled builds and caches a per-day-type list that also covers the stretch from
 * midnight to the first entry. Persistence follows the Price pattern: static select helpers,
 * positional insert and update statements, reflective copy and JSON conversion.
 */
package frontoffice.Database.Agreement;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBRightObject;
import frontoffice.Database.json.JSONObject;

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
import java.util.HashMap;

public class Tariff extends DBRightObject {


	static final long serialVersionUID = 8367569766006643154L;
    /**
     * Same tariff type codes as in Price. The DAYTYPE codes are matched against
     * TariffTime.getDayType in tariffTimes(int).
     */
    public static final int TYPE_HT = 1;
   public static final int TYPE_NT = 2;
   public static final int DAYTYPE_WORK = 1;
   public static final int DAYTYPE_SATURDAY = 2;
   public static final int DAYTYPE_SUNDAY = 3;
   public static final int DAYTYPE_HOLIDAY = 4;
   
    
    /**
     * Stays null until tariffTimes first loads it; reload sets it back to null so the next access
     * queries again.
     */
    private DBObjectList<TariffTime> tariffTimeList = null;
    
   /**
    * One generator for the whole class: it is built with the first caller's factory and returned
    * unchanged to every later instance.
    */
   protected static DBKeyGenerator keyGenerator = null;
   protected long tariffGroupID = 0;
    protected TariffGroup iTariffGroup = null;
   
   public static String mainTable = "tariff";
   

    public Tariff( DBFactory factory ) throws Exception {
      super( factory );
    }

    public Tariff( TariffGroup tariffGroup ) throws Exception{
      super( tariffGroup.getDBFactory() );
      iTariffGroup = tariffGroup;
      // Takes the group's ID at once, so insert can write TariffGroupID without calling
      // getTariffGroup.
      tariffGroupID = readID(iTariffGroup);
   }

    @Override
   public DBKeyGenerator getKeyGenerator() {
      // increase number range for every schema
      if( keyGenerator == null ) {
         keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable() );
      }
      return keyGenerator;
   }

    @Override
    public int getObjectType() {
      // Fixed code 24, written as dbobjecttype in getJSON.
      return 24;
   }    

     public TariffGroup getTariffGroup(){
        // Loads the group only once. On failure the trace is printed and null is returned, and the
        // next call tries again.
        if( iTariffGroup == null ){
            try{
                iTariffGroup = TariffGroup.get(getDBFactory(), tariffGroupID);
            }
            catch( Exception e ){
                e.printStackTrace();
            }
        }
        return iTariffGroup;
    }
   
   @Override
   public String getMainTable() {
      return mainTable;
   }
   
   @Override
  public DBObject getNew()  throws Exception 
  {
     // An empty sibling bound to the same group when one is loaded. A SQLException or DBException
     // is printed and leaves the result null.
     Tariff tariff = null;
      try{
          if( iTariffGroup != null )
          tariff = new Tariff( iTariffGroup );
          else
          tariff = new Tariff( getDBFactory() );
      }
      catch( SQLException e ){
          e.printStackTrace();
      }
      catch( DBException e ){
          e.printStackTrace();
      }
      return tariff;
  }



   @Override
   public void init(ResultSet rs) throws Exception {
      super.init(rs);
      // Only the group link is read here; super.init reads the other columns.
      tariffGroupID = rs.getLong("TariffGroupID");
   }
   
   
   /**
    * Six columns and six placeholders. The insert params must keep this order, with the owner's
    * user ID before the group ID.
    */
   static String insertStmnt = new StringBuilder()
           .append( "INSERT INTO " )
            .append( mainTable) 
            .append( " (" ).append( mainTable ).append("ID")
            .append( ",Name,Description,TimeStamp" )
            .append( ",DBUserID,TariffGroupID)")

           .append( " VALUES (?,?,?,?,?, ?)").toString();


   @Override
	public long insert() throws Exception {
		Object[] param = {
				id,
				name, 
				description,
				getCurrentDate(),
				readID(owner, dbUserID),

				readID(iTariffGroup, tariffGroupID)

				};
		return executeInsert(insertStmnt, param );
	}

   /**
    * Five SET placeholders and then the ID, which is why id is the last update parameter.
    */
   static String updateStmnt = new StringBuilder()
           .append( "UPDATE " ).append( mainTable )
           .append( " SET NAME=?,DESCRIPTION=?,TimeStamp=? " )         
           .append( ",DBUserID=?,TariffGroupID=?").append( " WHERE ")
           .append( mainTable).append( "ID=?" ).toString();

	@Override
	public int  update() throws Exception {
		// Writes the stored timeStamp back, whereas insert uses the current date.
		Object[] param = {
				name, 
				description,
				new Date(timeStamp),
				readID(owner, dbUserID),

				readID(iTariffGroup, tariffGroupID),
				id
				};
		return executeUpdate(updateStmnt, param );
	}

    	public static DBObjectList<Tariff> getAll( TariffGroup tariffGroup ) throws Exception {
            DBFactory factory = tariffGroup.getDBFactory() ;
            // Lists the group's tariffs from the group's own schema, ordered by name.
            String stmnt = new StringBuilder()
                            .append( "SELECT * FROM ")
                            .append( factory.getSchema())
                            .append( ".").append( mainTable ) 

                            .append( " where TariffGroupID=?" )
                            .append( " order by name" ).toString();
            Object[] param = {
                            tariffGroup.getID()
                    };
            return factory.getSelect( Tariff.class, new Tariff( tariffGroup ), stmnt, param );
    }
    
	public static Tariff get( DBFactory factory, long pId ) throws Exception {
		String stmntGet = new StringBuilder()
				.append( "SELECT * FROM ")
				.append( factory.getSchema())
				.append( ".").append( mainTable ) 
				.append( " WHERE TariffID=?").toString();
		Object[] param = {
				new Long(pId)
		};
		Tariff a = (Tariff)factory.getSelectObject(new Tariff( factory), stmntGet,  param );
		return a;
	}
	
	
    /**
     * The name goes to LIKE unchanged, so wildcards in it act as patterns.
     */
    public static Tariff find( DBFactory factory, String name ) throws Exception {
        String stmntGet = new StringBuilder()
                          .append( "SELECT * FROM ")
                          .append( factory.getSchema())
                          .append( ".").append( mainTable ) 
                          .append( " WHERE name like ?").toString();
        Object[] param = {
                 name
         };
        return  (Tariff) factory.getSelectObject(new Tariff(factory), stmntGet,  param );
    }

    /**
     * The new entry is added to the cached list, which is loaded from the database first if
     * needed, and the call prints a stack trace. tarifTimesMap is not cleared here, so
     * tariffTimesFilled keeps returning its earlier lists until cleartarifTimesMap runs.
     */
    public TariffTime createTariffTime() throws Exception{
        TariffTime a = new TariffTime( this );
        tariffTimes().add(a);
        Thread.dumpStack() ;
        return a;
    }

    public DBObjectList<TariffTime> tariffTimes() throws Exception 
    {
        if( tariffTimeList == null ){
            tariffTimeList = TariffTime.getAll( this );
        }
        // Sorting runs on every call, not only after loading, so entries added or edited since are
        // placed by their current start.
        sortByDate(tariffTimeList);
        return tariffTimeList;
    }


    public DBObjectList<TariffTime> tariffTimes( int dayType )throws Exception  
    {
        // Returns a new list each time, but its entries are the same objects as in the cache, in
        // the same sorted order.
        DBObjectList<TariffTime> list = new DBObjectList<>();
        for( TariffTime t : tariffTimes() ) {
            if( t.getDayType() == dayType ){
                list.add(t);
            }
            
        }
        return list;
    }

    /**
     * Caches the result of tariffTimesFilled per day type. Only cleartarifTimesMap empties it;
     * reload does not.
     */
    HashMap<Integer, DBObjectList<TariffTime>> tarifTimesMap = null;
    
    public void cleartarifTimesMap(){
        if( tarifTimesMap != null ){
            tarifTimesMap.clear();
            tarifTimesMap = null;
        }
    }
    
    // fills the gap from midnight to the first tariff time with the type of the last one
    public DBObjectList<TariffTime> tariffTimesFilled( int dayType )throws Exception  
    {
        if( tarifTimesMap == null ){
            tarifTimesMap = new HashMap<>();
        }
        DBObjectList<TariffTime> myList = tarifTimesMap.get(dayType);
        if( myList == null ){
            DBObjectList<TariffTime> list = tariffTimes( dayType );
            myList = new DBObjectList<>();
            // With zero or one entry nothing is filled in, and the list is copied as is.
            if( list.size() > 1 ){
                TariffTime first = list.get(0);
                TariffTime last = list.get(list.size()-1);
                // An entry starting at 00:00 already covers midnight, so no filler is needed.
                if( first.getHourFrom() <= 0 && first.getMinuteFrom() <= 0  ){
                    myList.addAll(list);
                }
                else{
                    // Worked example with entries 06:00 HT and 22:00 NT: the filler takes NT from
                    // the last entry and runs from 00:00 of the first entry's day to 06:00. The
                    // 22:00 entry's till moves to 00:00 of the next day, so the list wraps around
                    // the day.
                    TariffTime dummy = new TariffTime( this );
                    dummy.setDayType( last.getDayType());
                    dummy.setType(last.getType());
                    // Calendar.getInstance uses the default time zone, so midnight here is local
                    // midnight of the first entry's fromTime.
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(first.getFromTime());
                    c.set( Calendar.HOUR_OF_DAY, 0 );
                    c.set( Calendar.MINUTE, 0 );
                    c.set( Calendar.SECOND, 0 );
                    c.set( Calendar.MILLISECOND, 0 );
                    dummy.setFromTime( c.getTimeInMillis() );
                    dummy.setTillTime(first.getFromTime());
                    c.add(Calendar.DAY_OF_YEAR, 1);
                   // This changes the last TariffTime object itself, which is the same instance
                   // held in tariffTimeList.
                   last.setTillTime(c.getTimeInMillis());
                    myList.add(dummy);
                    myList.addAll(list);
                }
            }
            else
            myList.addAll(list);

            tarifTimesMap.put(dayType, myList);
        }
        return myList;
    }

    @Override
    public DBObjectList<DBObject> subList() {
        subList = new DBObjectList<DBObject>();
        // Adds the loaded time entries as children; only entries already loaded through
        // tariffTimes are included.
        subList.addSub( tariffTimeList );
        return subList;
    }
    
    @Override
   public void store() throws Exception {

      super.store();
   }

    public void sortByDate( ArrayList<TariffTime> list ){
        Comparator<TariffTime> myComparator = new Comparator<TariffTime>() {
        @Override
        public int compare( TariffTime o1, TariffTime o2) {
        int result = 0;
            // Subtracting the getSecFrom values gives ascending order: 100 against 300 gives -200,
            // so the first entry sorts ahead.
            int d1 = o1.getSecFrom();
            int d2 = o2.getSecFrom();
            // ascending order with the earliest start in front
            result= d1-d2;
        return result;
        }
              
        @Override
        public boolean equals(Object o ){
               return false;
        }
        };
        // Sorts the given list in place. Collections.sort is stable, so entries with an equal
        // start keep their relative order.
        Collections.sort(list, myComparator);
    }

    @Override
    public void reload() throws Exception {
        // Clearing the list first makes the next tariffTimes call read the entries again after the
        // base reload.
        tariffTimeList = null;
        super.reload();
    }

    public Tariff copy( DBFactory targetFactory ) throws Exception {

      Tariff ret = new Tariff( targetFactory );
      super.copy( ret, targetFactory );
      // Of Tariff's own instance fields, only tariffGroupID (boxed to Long) passes the type test
      // below. The time list, the group object and tarifTimesMap are skipped, so the copy starts
      // without cached entries.
      Field[] f = Tariff.class.getDeclaredFields();

      Object object1 = null;
      for( int i = 0; i < f.length; i++ ) {
         if( Modifier.isStatic( f[i].getModifiers())) {
            continue;
         }
         object1 = f[i].get( this );

         // copy only basic no-reference or collection objects
         if( (object1 instanceof String ) ||
            (object1 instanceof Integer) ||
            (object1 instanceof Long) ||
            (object1 instanceof Boolean) ||
            (object1 instanceof BigDecimal) ||
            (object1 instanceof Double) ||
            (object1 instanceof Float) ||
            (object1 instanceof byte[]) ) {
            f[i].set( ret, object1 );
         }
      }
      
      ret.setStoreActionInsertForCopy(); // removes the current storeAction
      ret.setDirty(); // force store for the ID

      return ret;
   }

   @Override
   public void init(JSONObject j) {
      try {
         // The first failing key stops the rest and is only printed. TariffTime entries are not
         // read from the JSON.
         setStoreActionNotChecked(j.getIntNull("storeaction"));
         id = j.getLong("id");
         name = j.getString("name");
         description = j.getString("description");
         timeStamp = j.getDate("timestamp").getTime();
         dbUserID =   j.getLongNull("dbuserid");
         tariffGroupID = j.getLongNull("tariffgroupid");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public JSONObject getJSON() {
      JSONObject j = new JSONObject();
      try {
         // The keys mirror those read by init(JSONObject), with the owner and group IDs taken
         // through readID.
         j.put("dbobjecttype",getObjectType());
         j.put("storeaction", getStoreAction());
         j.put("id", getID());
         j.putNull("name", getName());
         j.putNull("description", getDescription());
         j.put("timestamp", new Date(getTimeStamp()));
         j.put("dbuserid", readID( owner, dbUserID ));
         j.put("tariffgroupid", readID( iTariffGroup, tariffGroupID));

       } catch (Exception e) {
         e.printStackTrace();
      }
     return j;
   }

}
