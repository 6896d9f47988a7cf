/*
 * Represents one row of dbuserlocationrel, linking a DBUser, a DBUserLocation and a UserView
 * through three key columns. Each link is held twice, as a raw id and as a lazily loaded object.
 * Constructors fill both for the objects they receive, getters load an object from its id on first
 * use, and insert, update and getJSON resolve each key through readID. Static getAll,
 * getAllAndNull, get and find build SQL on the factory's schema and pass a template instance to
 * the factory, which produces the results; DBUserLocation reaches its relations through these
 * queries.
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

/**
 * DBUserLocationRel speichert die Beziehungen zwischen Usern, Locations und UserViews
 *
 */
public class DBUserLocationRel extends DBObject
{
    //////////////////////////////////////////////////
    // members for table
    //////////////////////////////////////////////////
    static final long serialVersionUID = 6923048602108468930L;
    
    // schluessel fuer dbuser tabelle
    protected long    dbUserId = 0;
    /**
     * Cached user; getDBUser loads it from dbUserId while it is null.
     */
    protected DBUser  iDBUser = null;

    // schluessel fuer dbuserlocation tabelle
    protected long          dbUserLocationID = 0;
    /**
     * Cached location, loaded from dbUserLocationID by getDBUserLocation while null.
     */
    protected DBUserLocation iDBUserLocation = null;
    
    // schluessel fuer userview tabelle
    protected long          userViewID = 0;
    /**
     * Cached view, loaded from userViewID by getUserView while null; setUserView keeps it and the
     * id in step.
     */
    protected UserView iUserView= null;


    //////////////////////////////////////////////////
    // Konstanten definieren
    //////////////////////////////////////////////////

    // KeyGenerator
    protected static DBKeyGenerator keyGenerator = null;


    // Tabellennamen
    public static String mainTable   = "dbuserlocationrel";


    //////////////////////////////////////////////////
    // Konstruktoren
    //////////////////////////////////////////////////
    public DBUserLocationRel(DBFactory factory) throws Exception
    {
        super(factory);
    }

    /**
     * The first argument is the location despite its name. Each id is read from its object here,
     * so id and object agree from the start.
     */
    public DBUserLocationRel(DBUserLocation dbUserView, DBUser dbUser, UserView userView ) throws Exception
    {
        super( dbUser.getDBFactory());
        this.iDBUser = dbUser;
        this.dbUserId = this.readID(this.iDBUser);
        this.iDBUserLocation = dbUserView;
        this.dbUserLocationID = this.readID(this.iDBUserLocation);
        this.iUserView = userView;
        this.userViewID = this.readID(this.iUserView);
    }

    /**
     * This and the following constructors set only the links they receive; the other ids stay 0
     * and the other cached objects stay null.
     */
    public DBUserLocationRel(DBUser dbUser) throws Exception
    {
        super( dbUser.getDBFactory());
        this.iDBUser = dbUser;
        this.dbUserId = this.readID(this.iDBUser);
    }

    public DBUserLocationRel(DBUser dbUser, UserView userView) throws Exception
    {
        super( dbUser.getDBFactory());
        this.iDBUser = dbUser;
        this.dbUserId = this.readID(this.iDBUser);
        this.iUserView = userView;
        this.userViewID = this.readID(this.iUserView);
    }

    public DBUserLocationRel(DBUserLocation dbUserLocation) throws Exception
    {
        super( dbUserLocation.getDBFactory());
        this.iDBUserLocation = dbUserLocation;
        this.dbUserLocationID = this.readID(this.iDBUserLocation);
    }

    public DBUserLocationRel(DBUserLocation dbUserLocation, UserView userView) throws Exception
    {
        super( dbUserLocation.getDBFactory());
        this.iDBUserLocation = dbUserLocation;
        this.dbUserLocationID = this.readID(this.iDBUserLocation);
        this.iUserView = userView;
        this.userViewID = this.readID(this.iUserView);
    }

    public DBUserLocationRel(DBUserLocation dbUserLocation, DBUser dbUser) throws Exception
    {
        super( dbUserLocation.getDBFactory());
        this.iDBUserLocation = dbUserLocation;
        this.dbUserLocationID = this.readID(this.iDBUserLocation);
        this.iDBUser = dbUser;
        this.dbUserId = this.readID(this.iDBUser);
    }

    /**
     * liefert einen KeyGenerator dieser Klasse
     */
    @Override
    public DBKeyGenerator getKeyGenerator()
    {
        // Built once from the factory and table of the first instance that asks; that same object
        // is then returned to every instance, whatever its factory.
        if (keyGenerator == null)
            keyGenerator = new DBKeyGenerator(this.getDBFactory(),this.getMainTable());

        return keyGenerator;
    }


    /**
     * liefert ein Bezeichner fuer diese Klasse
     *
     */
    @Override
    public int getObjectType()
    {
        // Fixed type code for this class, written as dbobjecttype by getJSON.
        return 118;
    }

    /////////////////////////////////////////////
    // getter / setter
    /////////////////////////////////////////////
    public DBUser getDBUser()
    {
        // On a failed load the trace is printed and null returned; the cache stays empty, so the
        // next call queries again. getDBUserLocation and getUserView follow the same pattern.
        if (this.iDBUser == null)
        {
            try
            {
                this.iDBUser = DBUser.get(super.getDBFactory(),this.dbUserId);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return iDBUser;
    }

    public DBUserLocation getDBUserLocation()
    {
        if (this.iDBUserLocation == null)
        {
            try
            {
                this.iDBUserLocation = DBUserLocation.get(super.getDBFactory(), this.dbUserLocationID);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return iDBUserLocation;
    }

    public UserView getUserView()
    {
        if (this.iUserView == null)
        {
            try
            {
                // With userViewID 0, as after a NULL column or setUserView(null), this still
                // queries for id 0.
                this.iUserView = UserView.get(super.getDBFactory(), this.userViewID);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return iUserView;
    }

    public void setUserView(UserView userView)
    {
      this.iUserView = userView;
      // Clearing the view also sets userViewID to 0. A non-null view sets userViewID to its id.
      // The object is marked dirty either way.
      if ( this.iUserView == null )
        userViewID = 0;
      else
        userViewID = this.readID(this.iUserView);
      this.setDirty();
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
        // A SQLException or DBException from a constructor is printed and null is returned; other
        // exceptions propagate.
        DBUserLocationRel dbUserLocationRel = null;
        try
        {
            // Picks the first available pair of links in the order user and location, user and
            // view, location and view, then user alone, location alone, else the factory only.
            // Example: with all three links set, the first branch wins and the new object carries
            // no view; with only a view set, the last branch applies and the view is dropped as
            // well.
            if ( this.iDBUser != null && this.iDBUserLocation != null )
                dbUserLocationRel= new DBUserLocationRel(this.iDBUserLocation, this.iDBUser);
            else if ( this.iDBUser != null && this.iUserView != null )
                dbUserLocationRel = new DBUserLocationRel(this.iDBUser, this.iUserView);
            else if ( this.iDBUserLocation != null && this.iUserView != null )
                dbUserLocationRel = new DBUserLocationRel(this.iDBUserLocation, this.iUserView);                
            else if ( this.iDBUser != null )
                dbUserLocationRel= new DBUserLocationRel(this.iDBUser);                                
            else if ( this.iDBUserLocation != null)
                dbUserLocationRel= new DBUserLocationRel(this.iDBUserLocation);                               
            else
                dbUserLocationRel= new DBUserLocationRel(getDBFactory());
        }
        catch(java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        catch(DBException e)
        {
            e.printStackTrace();
        }
        return dbUserLocationRel;
    }

    /**
     * This method initiates a DBObject using a resultset
     * from db.
     *
     * @param rs The actual result from which a row is read
     */
    @Override
    public void init(java.sql.ResultSet rs) throws Exception
    {
        super.init(rs);
        this.dbUserId = rs.getLong("DBUserID");
        this.dbUserLocationID = rs.getLong("DBUserLocationID");
        // ResultSet.getLong returns 0 for SQL NULL, so a relation without a view gets userViewID
        // 0; getAllAndNull is the query that also selects such rows.
        this.userViewID = rs.getLong("UserViewID");
    }

    /**
     * This method transfers a DBObject into the database
     *
     */
    static String insertStmnt =
            "INSERT INTO " + mainTable + " ("+mainTable+"ID,Name,Description,TimeStamp"+
                    ",DBUserID,DBUserLocationID,UserViewID)" +
            " VALUES (?,?,?,?,?, ?,?)" ;

    @Override
    public long insert() throws Exception
    {
       // The seven values follow the column order of insertStmnt; the timestamp is the current
       // date, and each key comes from readID with the cached object and the raw id.
       return super.executeInsert(insertStmnt,
               new Object[] {
                   this.id,
                   this.name,
                   this.description,
                   this.getCurrentDate(),
                   this.readID(this.iDBUser, this.dbUserId),
                   this.readID(this.iDBUserLocation, this.dbUserLocationID),
                   this.readID(this.iUserView, this.userViewID)

               });

    }

    //
    // fuer den updatestatement brauchen wir optional noch die Felder der Beziehungen
    //
    static String updateStmnt =
            "UPDATE " + mainTable + " SET NAME=?,DESCRIPTION=?,TimeStamp=? " +
                      ",DBUserID=?,DBUserLocationID=?,UserVIewID=?" +
             " WHERE "+mainTable+"ID=?";

    /**
     * Diese Methode updatet ein DBObjekt in der Datenbank
     *
     */
    @Override
    public int update() throws Exception
    {
        String stmnt =  updateStmnt;
       // The timestamp bound is the stored timeStamp rather than the current date; id comes last
       // for the WHERE clause.
       return executeUpdate(stmnt,
                   new Object[] {
                       this.name,
                       this.description,
                       new Date(this.timeStamp),
                       this.readID(this.iDBUser, this.dbUserId),
                       this.readID(this.iDBUserLocation, this.dbUserLocationID),
                       this.readID(this.iUserView, this.userViewID),
                       this.id
                   });

    }

    /**
     * Diese Methode liefert alle DBUserLocationRels fuer einen User
     *
     */
    public static DBObjectList<DBUserLocationRel> getAll(DBUser dbUser) throws Exception
    {
        DBFactory factory = dbUser.getDBFactory();
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable +
            " where DBUserID=?"+
            " order by name" ;
        // Results are sorted by name; the template carries the user, so its getNew yields
        // relations already holding that user.
        Object param[] = new Object[]{dbUser.getID()};

        return factory.getSelect(DBUserLocationRel.class,new DBUserLocationRel(dbUser),stmnt,param);
    }

    /**
     * Diese Methode liefert alle DBUserLocationRels fuer eine Location
     *
     */
    public static DBObjectList<DBUserLocationRel> getAll(DBUserLocation dbUserLocation) throws Exception
    {
        DBFactory factory = dbUserLocation.getDBFactory();
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable +
            " where DBUserLocationID=?"+
            " order by name" ;
        Object param[] = new Object[]{dbUserLocation.getID()};

        return factory.getSelect(DBUserLocationRel.class,new DBUserLocationRel(dbUserLocation),stmnt,param);
    }
    /**
     * Diese Methode liefert alle UserLocationRels fuer eine Location und einen UserView
     *
     */
    public static DBObjectList<DBUserLocationRel> getAll(DBUserLocation dbUserLocation, UserView userView) throws Exception
    {
        DBFactory factory = dbUserLocation.getDBFactory();
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable +
            " where DBUserLocationID=? and UserViewID=?"+
            " order by name" ;
        // userView must be non-null because its id is read here. The template carries only the
        // location, so the view is not passed to objects made by its getNew.
        Object param[] = new Object[]{dbUserLocation.getID(), userView.getID() };

        return factory.getSelect(DBUserLocationRel.class,new DBUserLocationRel(dbUserLocation),stmnt,param);
    }
    public static DBObjectList<DBUserLocationRel> getAllAndNull(DBUserLocation dbUserLocation, UserView userView) throws Exception
    {
        DBFactory factory = dbUserLocation.getDBFactory();
        // Example: for view 5 this returns the location's rows with UserViewID 5 together with
        // those that have no view, ordered by name.
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable +
            " where DBUserLocationID=? and (UserViewID=? or UserViewID is null)"+
            " order by name" ;
        Object param[] = new Object[]{dbUserLocation.getID(), userView.getID() };

        return factory.getSelect(DBUserLocationRel.class,new DBUserLocationRel(dbUserLocation),stmnt,param);
    }

    /**
    * liefert Beziehungsobjekte per id aus der Datenbank
    */
    public static DBUserLocationRel get(DBFactory factory, long pId) throws Exception
    {
        String  stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE DBUserLocationRelID=?" ;
        Object[] param = new Object[] { new Long( pId ) };

        DBUserLocationRel userLocationRel = (DBUserLocationRel) factory.getSelectObject(new DBUserLocationRel(factory), stmntGet, param );

        return userLocationRel;
    }

    /**
    * liefert ein Beziehungsobjekt per name aus der Datenbank
    */
    public static DBUserLocationRel find(DBFactory factory, java.lang.String name) throws Exception
    {
       // Unlike DBUserLocation.find no upper() is applied, so case handling is left to the
       // database's LIKE; name is a pattern, so % and _ act as wildcards.
       String  stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE name like ?";
       Object[] param = new Object[] { name };

       return (DBUserLocationRel) factory.getSelectObject(new DBUserLocationRel(factory), stmntGet, param );
    }

    /**
     * initialisiert die Subliste - muss fuer eigene Objekte ueberlagert werden
     */
    @Override
    public DBObjectList<DBObject> subList()
    {
        // A fresh empty list on every call, so a relation reports no child objects.
        this.subList = new DBObjectList<DBObject>();

        return this.subList;
    }


    public DBUserLocationRel copy(DBFactory targetFactory) throws Exception
    {
        DBUserLocationRel ret = new DBUserLocationRel(targetFactory);
        super.copy(ret,targetFactory);

        // Copies only non-static fields declared in this class whose boxed value is a String,
        // number, Boolean or byte array. The three long ids become Long and are copied; the cached
        // DBUser, DBUserLocation and UserView are not, so the copy's getters load them by id
        // through its own factory.
        java.lang.reflect.Field fields[] = DBUserLocationRel.class.getDeclaredFields();
        java.lang.Object value = null;
        for ( int i=0; i<fields.length; i++ )
        {
            if ( !java.lang.reflect.Modifier.isStatic(fields[i].getModifiers()))
            {
                value = fields[i].get(this);
                if ( value instanceof String ||
                    value instanceof Integer ||
                    value instanceof Long ||
                    value instanceof Boolean ||
                    value instanceof BigDecimal ||
                    value instanceof Double ||
                    value instanceof Float ||
                    value instanceof byte[] )
                     fields[i].set(ret, value);
            }
        }
        // The copy is marked for insertion and as dirty, so it is treated as a new object when
        // stored.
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
        // Keys match those written by getJSON. If a read throws, the trace is printed and fields
        // assigned before it keep their new values. Cached link objects are not cleared, so a
        // getter that already holds one keeps returning it even when the new id differs.
        this.setStoreActionNotChecked(j.getIntNull("storeaction"));
        this.id                = j.getLong("id");
        this.name              = j.getString("name");
        this.description       = j.getString("description");
        this.timeStamp         = j.getDate("timestamp").getTime();
        this.dbUserId          = j.getLongNull("dbuserid");
        this.dbUserLocationID  = j.getLongNull("dbuserlocationid");
        this.userViewID        = j.getLongNull("userviewid");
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
         // If any put throws, the trace is printed and the partly filled object is returned; each
         // key is resolved through readID from the cached object and the raw id.
         j.put("dbobjecttype",        this.getObjectType());
         j.put("storeaction",         this.getStoreAction());
         
         j.put("id",                  this.getID());
         j.putNull("name",               this.getName());
         j.putNull("description",        this.getDescription());
         j.put("timestamp",           new Date( this.getTimeStamp()));
         j.put("dbuserid",            this.readID(this.iDBUser, this.dbUserId));
         j.put("dbuserlocationid",    this.readID(this.iDBUserLocation, this.dbUserLocationID));
         j.put("userviewid",          this.readID(this.iUserView, this.userViewID));
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      return j;
    }
}
