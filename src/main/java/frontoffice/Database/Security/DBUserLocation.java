/*
 * Maps rows of the dbuserlocation table, each a named location tied to one user through DBUserID,
 * onto DBObject instances and back. Rows come in through the static get, find and getAll queries,
 * which hand a template instance to the factory, and through init from a ResultSet or JSON. They
 * go out through insert, update and getJSON, each of which binds the user key via readID from the
 * cached DBUser and the stored id. The owning user is loaded lazily by getDBUser, and the
 * location's user relations are reached through DBUserLocationRel queries.
 */
package frontoffice.Database.Security;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.User.UserView;

import java.math.BigDecimal;
import java.util.Date;

public class DBUserLocation extends DBObject
{
    //////////////////////////////////////////////////
    // members for table
    //////////////////////////////////////////////////
    static final long serialVersionUID = -2272259655456240415L;
   
    /**
     * Raw DBUserID key as read from a row or JSON; getDBUser uses it only while iDBUser is null.
     */
    private long    dbUserID   = 0;
    /**
     * Cached owner, handed to readID together with dbUserID for insert, update and getJSON, and
     * passed by getNew to the sibling it creates.
     */
    private DBUser  iDBUser    = null;

    //////////////////////////////////////////////////
    // Konstanten definieren
    //////////////////////////////////////////////////

    // KeyGenerator
    protected static DBKeyGenerator keyGenerator = null;

    // Tabellennamen 
    public static String mainTable = "dbuserlocation";

    //////////////////////////////////////////////////
    // Konstruktoren
    //////////////////////////////////////////////////
    public DBUserLocation(DBFactory factory) throws Exception
    {
        super(factory);
    }
    /**
     * Starts with the owner already cached, so getDBUser needs no query; dbUserID stays 0 until a
     * row or JSON is read.
     */
    public DBUserLocation(DBUser dbUser) throws Exception
    {
        super(dbUser.getDBFactory());
        this.iDBUser   = dbUser;
    }

    /**
     * liefert einen KeyGenerator dieser Klasse
     */
    @Override
    public DBKeyGenerator getKeyGenerator()
    {
        // keyGenerator is static, so the factory and table of the first instance that asks fix it
        // for every later DBUserLocation; an instance of another factory gets that factory's generator.
        if (keyGenerator == null)
            keyGenerator = new DBKeyGenerator(this.getDBFactory(),this.getMainTable());
        return keyGenerator.forFactory(this.getDBFactory());
    }

    /////////////////////////////////////////////
    // getter / setter 
    /////////////////////////////////////////////
    public DBUser getDBUser()
    {
      // Lazy load: a call with no cached user queries by dbUserID; if that throws, the trace is
      // printed and null is returned, and since the cache stays empty the next call queries again.
      if ( iDBUser == null ) {
        try {
          iDBUser = DBUser.get(this.getDBFactory(), this.dbUserID);
        }
        catch(Exception ex)
        {
           ex.printStackTrace();
        }
      }
      return iDBUser;
    }

    public void setDBUser(DBUser parent)
    {
        // Goes through the inherited set helper, whose result becomes the new cached owner;
        // dbUserID is not touched here.
        this.iDBUser = this.set(this.iDBUser, parent);
    }

    /**
     * liefert den Hauptnamen dieser Klasse
     */
    @Override
    public String getMainTable()
    {
        return mainTable;
    }


    /////////////////////////////////////////////
    // Ant Datenbank abhaengige Methoden
    /////////////////////////////////////////////

    /** 
     * Erzeugt ein Objekt dieses Typs mit gleichem Parent dieses Objektes
     *
     */
    @Override
    public DBObject getNew() throws Exception
    {
       // The sibling shares this object's factory, and also its owner when one is cached. A
       // SQLException or DBException from the constructor is printed and yields null; any other
       // exception propagates.
       DBUserLocation dbUserFolder = null;
       try {
           if ( iDBUser == null )
             dbUserFolder = new DBUserLocation(getDBFactory());
           else
             dbUserFolder = new DBUserLocation(this.iDBUser);
        }
        catch(java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        catch(DBException e)
        {
            e.printStackTrace();
        }
        return dbUserFolder;
    }

    /**
     * liefert ein Bezeichner fuer diese Klasse
     *
     */
    @Override
    public int getObjectType()
    {
        // Fixed type code for this class, distinct from the 118 of DBUserLocationRel; getJSON
        // writes it as dbobjecttype.
        return 117;
    }

    /**
     * Diese Methode initialisiert ein DBObjekt mit einem ResultSet
     *
     * @param rs das aktuelle Ergebniss aus dem eine Zeile eingelesen wird
     */
    @Override
    public void init(java.sql.ResultSet rs) throws Exception
    {
        super.init(rs);
        // super.init runs first; DBUserID then sets only the raw key and leaves any cached iDBUser
        // in place.
        this.dbUserID = rs.getLong("DBUserID");
    }

    /**
     * Diese Methode uebertraegt ein DBObjekt in die Datenbank
     *
     */
    static String insertStmnt =
            "INSERT INTO " + mainTable + " ("+mainTable+"ID,Name,Description,TimeStamp"+
                    ",DBUserID)" +
            " VALUES (?,?,?,?,?)" ;

    @Override
    public long insert() throws Exception
    {
        String stmnt =  insertStmnt;
        // Values follow the placeholder order of insertStmnt: key, name, description, the current
        // date as timestamp, then the user key.
        return executeInsert(stmnt,new Object[] {
                   id,
                   name,
                   description,
                   this.getCurrentDate(),
                   readID(this.iDBUser, this.dbUserID) });
    }

    //
    // Statement zum Aktualisieren eines Objekts in der DB
    //
    static String updateStmnt =
            "UPDATE " + mainTable + " SET NAME=?,DESCRIPTION=?,TimeStamp=? " +
                      ",DBUserID=?" +
             " WHERE "+mainTable+"ID=?";

    /**
     * Diese Methode updatet ein DBObjekt in der Datenbank
     *
     */
    @Override
    public int update() throws Exception
    {
        String stmnt =  updateStmnt;
        // Unlike insert, the timestamp bound here is the stored timeStamp rather than the current
        // date; the row key id comes last to fill the WHERE placeholder.
        return executeUpdate(stmnt,
                   new Object[] {
                        name,
                        description,
                        new Date(this.timeStamp),
                        readID(this.iDBUser, this.dbUserID),
                        id
                   });
    }

    /**
     * Liefern alle Objekte dieses Typs aus der Datenbank
     *
     */
    public static DBObjectList<DBUserLocation> getAll(DBFactory factory) throws Exception
    {
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable;
        Object param[] = new Object[]{};
        // No parameters, so every row of the schema's table is returned, using a template that
        // holds only the factory.
        return factory.getSelect(DBUserLocation.class,new DBUserLocation(factory),stmnt,param);
    }
    public static DBObjectList<DBUserLocation> getAll(DBUser dbUser) throws Exception
    {
        DBFactory factory = dbUser.getDBFactory();
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" where dbuserid=?";
        Object param[] = new Object[]{dbUser.getID()};
        // The template is built from dbUser, so its getNew yields locations already holding that
        // user.
        return factory.getSelect(DBUserLocation.class,new DBUserLocation(dbUser),stmnt,param);
    }

    /**
    * liefert eine Location per id aus der Datenbank
    */
    public static DBUserLocation get(DBFactory factory, long pId) throws Exception
    {
        String  stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE DBUserLocationID=?" ;
        Object[] param = new Object[] { new Long( pId ) };
        return (DBUserLocation) factory.getSelectObject(new DBUserLocation(factory), stmntGet, param );
    }
    
    public static DBUserLocation find(DBFactory factory, String name) throws Exception
    {
        // Both sides are upper-cased, so the match ignores case, and name acts as a LIKE pattern:
        // a value such as Ber% matches any name starting with ber in any case.
        String  stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE upper(name) like upper(?)";
        Object[] param = new Object[] { name };
        return (DBUserLocation) factory.getSelectObject(new DBUserLocation(factory), stmntGet, param );
    }
    
    /**
     * initialisiert die Subliste - muss fuer eigene Objekte ueberlagert werden
     */
    @Override
    public DBObjectList<DBObject> subList()
    {
        // Each call replaces subList with a fresh empty list, so a location reports no child
        // objects.
        this.subList = new DBObjectList<DBObject>();
        return this.subList;
    }
    
       /**
     * speichert das Objekt
     */
    @Override
    public void store() throws Exception
    {
       super.store();
    }
   
    public DBUserLocation copy(DBFactory targetFactory) throws Exception
    {
        DBUserLocation ret = new DBUserLocation(targetFactory);
        super.copy(ret, targetFactory);
        // Only fields declared in DBUserLocation are visited. Field.get boxes the primitive
        // dbUserID into a Long, so it is copied, while iDBUser, a DBUser, fails every instanceof
        // test and stays null in the copy; static fields are skipped.
        java.lang.reflect.Field fields[] = DBUserLocation.class.getDeclaredFields();
        java.lang.Object value = null;
        for ( int i=0; i<fields.length; i++ ) 
        {
           value = fields[i].get(this);
           if ( !java.lang.reflect.Modifier.isStatic(fields[i].getModifiers()) &&
                 ( value instanceof String ||
                   value instanceof Integer ||
                   value instanceof Long ||
                   value instanceof Boolean ||
                   value instanceof BigDecimal ||
                   value instanceof Double ||
                   value instanceof Float)                
           )
           {
             fields[i].set(ret, value);
           }
        }
        // Marks the copy for insertion and as dirty, so it is treated as a new object when stored.
        ret.setStoreActionInsertForCopy();
        ret.setDirty();
        return ret;
    }
    
    /**
     *  read object from json and store in
     *  this object
     * @param j
     */
    @Override
    public void init(frontoffice.Database.json.JSONObject j)
    {
      try
      {        
        // Fields are assigned in order; if any read throws, the trace is printed, fields already
        // assigned keep their new values and the rest keep their old ones. The keys match those
        // written by getJSON.
        this.setStoreActionNotChecked(j.getIntNull("storeaction"));  
        this.id                = j.getLong("id");
        this.name              = j.getString("name");
        this.description       = j.getString("description");
        this.timeStamp         = j.getDate("timestamp").getTime();
        this.dbUserID          = j.getLongNull("dbuserid");
      }
      catch(Exception e)
      {
          e.printStackTrace();
      }
    }

    /**
     * write object parameters into a json object
     * @return
     */
    @Override
    public frontoffice.Database.json.JSONObject getJSON()
    {
      frontoffice.Database.json.JSONObject j = new frontoffice.Database.json.JSONObject();
      try
      {
         // dbobjecttype is written but not read back by init(JSONObject); if a put throws, the
         // trace is printed and the partly filled object is still returned.
         j.put("dbobjecttype",        this.getObjectType());
         j.put("storeaction",         this.getStoreAction());
         j.put("id",                  this.getID());
         j.putNull("name",            this.getName());
         j.putNull("description",     this.getDescription());
         j.put("timestamp",           new Date( this.getTimeStamp()));
         j.put("dbuserid",            this.readID(this.iDBUser, this.dbUserID));
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      return j;
    }

    
    public DBUserLocationRel createDBUserLocationRel(DBUser u, UserView userView) throws Exception
    {
        // Only builds the relation from this location, the user and the view; nothing here stores
        // it.
        DBUserLocationRel dbUserLocationRel = new DBUserLocationRel(this,u, userView);        
        return dbUserLocationRel;
    }
    
    public DBUserLocationRel getDBUserLocationRel(DBUser dbUser) throws Exception
    {
        DBUserLocationRel ret = null;
        // Queries every relation of this location on each call and returns the first whose user
        // equals dbUser by DBUser.equals; null when none matches.
        for ( DBUserLocationRel b : this.dbUserLocationRels() )
        {
            if ( b.getDBUser().equals(dbUser))
            {
                ret = b;
                break;
            }
        }
        return ret;
    }

    /**
     * Liefern alle DBUserLocationRels dieses Typs
     *
     */
    public DBObjectList<DBUserLocationRel> dbUserLocationRels() throws Exception
    {
        // One query per call; the results are not cached on this object.
        return DBUserLocationRel.getAll(this);
    }
    /**
     * Liefert alle DBUserLocationRels dieser Location fuer den UserView
     */
    public DBObjectList<DBUserLocationRel> dbUserLocationRels(UserView userView) throws Exception
    {
        return DBUserLocationRel.getAll(this, userView);
    }
    public DBObjectList<DBUserLocationRel> dbUserLocationAllRels(UserView userView) throws Exception
    {
        // Besides the relations for userView, also returns this location's relations whose
        // UserViewID is null.
        return DBUserLocationRel.getAllAndNull(this, userView);
    }

}
