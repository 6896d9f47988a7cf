/*
 * Maps one row of the wohnungopc table: an OPC path, its numeric value, an OPC timestamp and a
 * channel number, attached to a Wohnung by its id. Instances are filled from a JDBC row by
 * init(ResultSet) or from JSON by init(JSONObject). They are written back through insert or
 * update, whose parameter arrays must follow the column order of the static SQL strings. The
 * parent Wohnung is either passed to the constructor or loaded lazily from wohnungID. Static
 * lookups fetch one row by id or every row of one Wohnung, and copy makes a duplicate for another
 * factory that is marked for insertion.
 */
package frontoffice.Database.Common;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;

import java.sql.SQLException;

public class WohnungOPC extends DBObject
{
    static final long serialVersionUID= 8513118645628757160L;

    /**
     * One generator for the whole class, shared by every instance. It is created on the first
     * getKeyGenerator call from that caller's factory and the main table, then reused whatever
     * factory later callers have.
     */
    static protected DBKeyGenerator keyGenerator = null;

    /**
     * Foreign key of the owning Wohnung. It is kept alongside iWohnung so the parent can be loaded
     * on demand, and so a parent id exists even when no Wohnung object is attached.
     */
    protected long wohnungID = 0;
    protected Wohnung iWohnung = null;

    protected String opcPath = null;
    protected double value = 0;
    protected long opcTimestamp = 0;
    protected int channelNo = 0;

    public static String mainTable = "wohnungopc";

    public WohnungOPC
       (DBFactory pDbFactory) throws Exception
    {
       super(pDbFactory);
    }

    /**
     * Binds the new object to a parent Wohnung. It takes the parent's factory and records its id
     * through readID, so later inserts and JSON output carry that parent.
     */
    public WohnungOPC
      (Wohnung pWohnung) throws Exception
    {
        super(pWohnung.getDBFactory());
        iWohnung = pWohnung;
        wohnungID = readID(iWohnung);
    }

    public DBKeyGenerator getKeyGenerator()
    {
        if (keyGenerator == null)
        {
             keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable());
        }
        return keyGenerator;
    }

    public int getObjectType()
    {
        // Fixed type code, written under dbobjecttype by getJSON.
        return 97;
    }

    public double getValue()
    {
        return value;
    }

    public void setValue(double pVal)
    {
        value = set(value, pVal);
    }

    public int getChannelNo()
    {
        return channelNo;
    }

    public void setChannelNo(int pVal)
    {
        channelNo = set(channelNo, pVal);
    }


    public long getOPCTimestamp()
    {
        return opcTimestamp;
    }

    public void setOPCTimestamp(long pVal)
    {
        opcTimestamp = set(opcTimestamp, pVal);
    }

    public String getOPCPath()
    {
        return opcPath;
    }

    public void setOPCPath(String pVal)
    {
        opcPath = set(opcPath, pVal);
    }


    /**
     * Loads the parent by wohnungID on first use and caches it. If the lookup throws, the trace is
     * printed and null is returned, and the next call tries again.
     */
    public Wohnung getWohnung()
    {
        if (iWohnung==null)
        {
            try {
                iWohnung = Wohnung.get(getDBFactory(),wohnungID);
            }
            catch (Exception ex) {ex.printStackTrace();}
        }
        return iWohnung;
    }


    // data object persistance implementation

    public String getMainTable()
    {
        return mainTable;
    }

    /**
     * Produces a blank instance of the same kind for reading rows; when this object has a parent
     * Wohnung, the new one is bound to it too. A SQLException or DBException is printed and yields
     * null, while other exceptions propagate.
     */
    public DBObject getNew() throws Exception
    {
        WohnungOPC wohnungData = null;
        try
        {
           if (iWohnung!=null)
                wohnungData = new WohnungOPC(iWohnung);
            else
                 wohnungData = new WohnungOPC(getDBFactory());
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
        }
        catch (DBException dbe)
        {
            dbe.printStackTrace();
        }
        return wohnungData;
    }


    // read database table
    public void init(java.sql.ResultSet rs) throws Exception
    {
        // Inherited columns are read first; the lines below read only this table's own columns.
        super.init(rs);

        wohnungID  = rs.getLong("WohnungID");
        opcPath = rs.getString("OPCPath");
        value = rs.getDouble("Value");
        channelNo = rs.getInt("channelno");

        try {
          // If this column cannot be read, the trace is printed and opcTimestamp keeps its earlier
          // value instead of the whole row failing.
          opcTimestamp = getDBTool().getDATE(rs,"opcTimestamp");
        }
        catch (Exception ex) {ex.printStackTrace();}
        // A zero timestamp is replaced by the current time, so a row whose OPC timestamp comes out
        // as 0 reports the moment it was loaded.
        if (opcTimestamp==0)
           opcTimestamp = System.currentTimeMillis();
    }


    /**
     * Nine columns and nine placeholders. The id column name is built as mainTable plus ID, giving
     * wohnungopcID, and insert must fill its param array in exactly this order.
     */
    static String insertStmnt = "INSERT INTO " + mainTable +
                                    " (" + mainTable+"ID" + ",Name,Description,TimeStamp" +
                                    ",WohnungID,OPCPath,Value,OPCTimestamp,channelno" +
                                    ")" +
                                    " VALUES (?,?,?,?,?, ?,?,?,?)";

    public long insert() throws Exception
    {
        String stmnt = insertStmnt;
        Object[] param = new Object[9];

        param[0] = id;
        param[1] = name;
        param[2] = description;
        // Insert stamps the row with the current date, whereas update writes back the timeStamp
        // the object already holds.
        param[3] = getCurrentDate();

        // Parent id is resolved by readID from the attached Wohnung together with the stored
        // wohnungID.
        param[4] = readID(iWohnung,wohnungID);

        param[5] = opcPath;
        param[6] = value;
        // The millisecond value is wrapped in a Date for the statement; a value of 0 becomes the
        // epoch.
        param[7] = new java.util.Date(opcTimestamp);
        param[8] = channelNo;
        return executeInsert(stmnt,param);
    }


    /**
     * Eight SET placeholders followed by the key placeholder in the WHERE clause; update's param
     * array mirrors this order, with the id last.
     */
    static String updateStmnt = "UPDATE " + mainTable +
                                " SET " +
                                "NAME=?,DESCRIPTION=?,TimeStamp=? " +

                                ",WohnungID=?,OPCPath=?,Value=?,OPCTimestamp=?,ChannelNo=?" +
                                " WHERE " +
                                mainTable + "ID" + "=?";

    public int update() throws Exception
    {
        String stmnt = updateStmnt;
        Object[] param = new Object[9];

        // set columns
        param[0] = name;
        param[1] = description;
        param[2] = new java.util.Date(timeStamp);

        param[3] = readID(iWohnung,wohnungID);

        param[4] = opcPath;
        param[5] = value;
        param[6] = new java.util.Date(opcTimestamp);
        param[7] = channelNo;

        // set key
        param[8] = id;
        // The id in the last slot fills the WHERE placeholder, and the row count from
        // executeUpdate is returned unchanged.
        return  executeUpdate(stmnt,param);

    }


    /**
     * Selects every row of the given Wohnung, sorted by OPC path. The prototype is bound to
     * pWohnung, and instances it creates through getNew share that parent, so getWohnung on them
     * needs no lookup.
     */
    public static DBObjectList<WohnungOPC> getAll(Wohnung pWohnung)
       throws Exception
    {
      DBFactory factory = pWohnung.getDBFactory();
      String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+
                     " where WohnungID=?"+
                     " order by opcPath";
      Object[] param = new Object[1];
      param[0] = pWohnung.getID();

      return factory.getSelect(WohnungOPC.class, new WohnungOPC(pWohnung), stmnt, param);
   }

    public static WohnungOPC get(DBFactory pDbFactory, long pId) throws Exception
    {
        // WohnungOPCID is the same column that the insert names as mainTable plus ID.
        String stmntGet = "SELECT * FROM "+pDbFactory.getSchema()+"."+mainTable+
                       " WHERE WohnungOPCID=?";
        Object[] param = new Object[1];
        param[0] = new Long(pId);

        WohnungOPC result = (WohnungOPC)pDbFactory.getSelectObject(
                                                     new WohnungOPC(pDbFactory),
                                                     stmntGet, param);
        return result;
    }

    /**
     * Replaces the inherited subList with a fresh empty list on every call, so this object reports
     * no children.
     */
    public DBObjectList<DBObject> subList(){
        subList = new DBObjectList<>();

        return subList;
    }

   // create copy for target factory
   public WohnungOPC copy(DBFactory pTargetFactory) throws Exception
   {
      // The copy starts on the target factory with no Wohnung object attached, so only wohnungID
      // carries the link to the parent.
      WohnungOPC ret = new WohnungOPC(pTargetFactory);

      super.copy(ret,pTargetFactory);

      // getDeclaredFields covers only fields declared in WohnungOPC; inherited ones are handled by
      // super.copy above. Field.get boxes primitives, so wohnungID, value, opcTimestamp and
      // channelNo pass the type test below, as does a non-null opcPath. iWohnung matches none of
      // the listed types and stays null.
      java.lang.reflect.Field[] fields = WohnungOPC.class.getDeclaredFields();
      Object fieldValue = null;

      for (int i=0;i < fields.length;i++)
      {
         if (!java.lang.reflect.Modifier.isStatic(fields[i].getModifiers()))
         {
            fieldValue = fields[i].get(this); // maybe immutable not string problem
            if (fieldValue instanceof String ||
                fieldValue instanceof java.lang.Integer ||
                fieldValue instanceof java.lang.Long ||
                fieldValue instanceof java.lang.Boolean ||
                fieldValue instanceof java.math.BigDecimal ||
                fieldValue instanceof Double ||
                fieldValue instanceof Float ||
                fieldValue instanceof byte[] )
                fields[i].set(ret,fieldValue);
         }
      }
      // Flags the copy for insertion and marks it dirty before handing it back.
      ret.setStoreActionInsertForCopy();
      ret.setDirty();
      return ret;
   }

   /**
    * Reads the keys written by getJSON. Any exception is printed and ends reading early: fields
    * before the failing key keep their new values, and the rest keep their old ones.
    */
   public void init(JSONObject json)
   {
      try
       {
            setStoreActionNotChecked(json.getIntNull("storeaction"));
            id = json.getLong("id");
            name = json.getString("name");
            description = json.getString("description");
            // Timestamps travel as dates in JSON and are held here as epoch milliseconds.
            timeStamp = json.getDate("timestamp").getTime();

            wohnungID = json.getLongNull("wohnungid");
            opcPath = json.getStringNull("opcpath");
            value = json.getDoubleNull("value");
            opcTimestamp = json.getDate("opctimestamp").getTime();
            channelNo = json.getIntNull("channelno");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
   }

   /**
    * Builds the same lowercase keys that init(JSONObject) reads, plus dbobjecttype. If an
    * exception occurs, the partly filled object is still returned.
    */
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
         j.put("timestamp", new java.util.Date(getTimeStamp()));
         // Uses readID as insert and update do, so the exported parent id matches the one that
         // would be stored.
         j.put("wohnungid", readID(iWohnung,wohnungID));
         j.putNull("opcpath", getOPCPath());
         j.put("value", getValue());
         j.put("opctimestamp", new java.util.Date(getOPCTimestamp()));
         j.put("channelno", getChannelNo());
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      return j;
   }


}
