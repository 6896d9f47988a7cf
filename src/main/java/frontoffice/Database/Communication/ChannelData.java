/*
 * Persists one channel's measured and corrected values within a DataSet in the channeldata table,
 * and converts it to and from JSON. Rows are keyed by the pair of DataSetID and channel number,
 * not by a generated id: createID does nothing, the insert has no id column, and update and delete
 * match on both. Reading a row resolves its parent DataSet if none is attached, and setDBFactory
 * passes a new factory on to that DataSet. Static helpers list a data set's channels, collect a
 * device's distinct channel numbers, and delete one channel across all of a device's data sets.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.FOFormat;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;

public class ChannelData extends DBObject implements Serializable
{
    static final long serialVersionUID= -3358593835629294571L;

    public final static int VITERRA_LBC = 10001;
    public final static int VITERRA_LMC = 10002;
    public final static int VITERRA_LDC = 10003;
    public final static int VITERRA_LMMC = 10004;

    /**
     * Codes held in correctedType, which defaults to CORRECT_TYPE_NONE. This class only stores and
     * returns them and never interprets them.
     */
    public static final int CORRECT_TYPE_NONE          = 0;
    public static final int CORRECT_TYPE_PEAK          = 1;
    public static final int CORRECT_TYPE_MANUAL        = 2;
    public static final int CORRECT_TYPE_JOB           = 3;
    public static final int CORRECT_TYPE_START_NULL    = 4;
    public static final int CORRECT_TYPE_START_AVG     = 5;
    public static final int CORRECT_TYPE_ZERO          = 6;
    public static final int CORRECT_TYPE_COMPRESSED    = 7;
    public static final int CORRECT_TYPE_FIX           = 8;


    /**
     * Codes held in type. The numeric values do not follow declaration order, so compare against
     * the constants rather than relying on ordering.
     */
    public static final int TYPE_NONE             = 0;
    public static final int TYPE_FILL             = 4;
    public static final int TYPE_MBUS_END         = 2;
    public static final int TYPE_MBUS_START       = 1;
    public static final int TYPE_CALC             = 3;

    public  static String mainTable        = "channeldata";

    /**
     * Foreign key of the owning DataSet and, together with channelNr, the row key. It is
     * package-visible, unlike the other instance fields.
     */
    long dataSetID      = 0;
    private DataSet iDataSet = null;

    private int channelNr  = 0;

    private double value     = 0;
    private int type         = TYPE_NONE;
    private double correctedValue = 0;
    private int correctedType     = CORRECT_TYPE_NONE;


    /**
     * Shared by all instances and created from the first caller's factory and main table.
     */
    static protected DBKeyGenerator keyGenerator = null;

    public ChannelData(DBFactory pDbFactory) throws Exception
    {
      super(pDbFactory);
    }

    public int getObjectType()
    {
        // Type code emitted under dbobjecttype by getJSON.
        return 100;
    }

    public DBKeyGenerator getKeyGenerator()
    {
       if (keyGenerator==null)
           keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable());
       return keyGenerator;
    }


    /**
     * Overridden as a no-op so no generated id is assigned; update and delete find the row by
     * DataSetID and channelNr instead.
     */
    public void createID() {} //channelNr wird als id verwendet.

    /**
     * Binds the channel to its DataSet, taking the factory from it and recording its id through
     * readID. Apart from reading a row or JSON, this constructor is the only place the channel
     * number is set, since it has no setter.
     */
    public ChannelData(DataSet pDataSet, int pChannelNr) throws Exception
    {
        super(pDataSet.getDBFactory());
        iDataSet = pDataSet;
        dataSetID = readID(iDataSet);
        channelNr = pChannelNr;
    }

    public double getValue() { return value; }
    public void setValue(double pVal)
    {
        // Marks the object dirty on every call, even when the value is unchanged, and only then
        // stores it; the other setters go through set instead.
        setDirty();
        value = pVal;
    }

    public int getChannelNr() { return channelNr; }

    public int getType() { return type; }
    public void setType(int pVal)
    {
        type = set(type, pVal);
    }

    public double getCorrectedValue() { return correctedValue; }
    public void setCorrectedValue(double pVal)
    {
     correctedValue = set(correctedValue, pVal);
    }

    public int getCorrectedType() { return correctedType; }
    public void setCorrectedType(int pVal)
    {
        correctedType = set(correctedType, pVal);
    }



    // data object persistance implementation

    public String getMainTable()
    {
        return mainTable;
    }


    /**
     * Blank instance used for reading rows. When this object has a DataSet, the new one is bound
     * to the same DataSet with channel 0, which init later overwrites. A SQLException or
     * DBException is printed and yields null.
     */
    public DBObject getNew() throws Exception
    {
        ChannelData channelData = null;
        try
        {
           if (iDataSet==null)
                channelData = new ChannelData(getDBFactory());
            else
            channelData = new ChannelData(iDataSet,0);
         }
        catch (SQLException ex)
        {
            ex.printStackTrace();
        }
        catch (DBException dbe)
        {
            dbe.printStackTrace();
        }
        return channelData;
    }



    // read database table
    public synchronized void init(java.sql.ResultSet rs) throws Exception
    {
        // The inherited init is not called here; the row is only marked for update, so inherited
        // fields such as id and name keep their prior values.
        setStoreAction(ACTION_UPDATE);

        dataSetID  = rs.getLong("DataSetID");
        // The parent DataSet is fetched with its own query only when none is attached, so
        // instances bound to a DataSet skip that lookup.
        if (iDataSet == null)
          iDataSet = DataSet.get(getDBFactory(),dataSetID);

        channelNr = rs.getInt("channelNr");

        value     = rs.getDouble("Value");
        type      = rs.getInt("type");
        correctedValue        = rs.getDouble("CorrectedValue");
        correctedType        = rs.getInt("correctedType");
    }


    /**
     * No id, Name or Description columns: the row holds only the key pair and the four values, in
     * the order in which insert fills its six parameters.
     */
    static String insertStmnt = "INSERT INTO " + mainTable +
                                    " (" +
                                    "DataSetID,ChannelNr,Value,Type,CorrectedValue,CorrectedType" +
                                    ")" +
                                    " VALUES (?,?,?,?,?, ?)";

    public long insert() throws Exception
    {
        String stmnt = insertStmnt;
        Object[] param = new Object[6];


        // set columns
        param[0] = readID(iDataSet,dataSetID);
        // The channel number goes in as a plain Integer, while the value and code columns are
        // converted through getBigDeci.
        param[1] = new Integer(channelNr);
        param[2] = getBigDeci(value);
        param[3] = getBigDeci(type);
        param[4] = getBigDeci(correctedValue);
        param[5] = getBigDeci(correctedType);

        return executeInsert(stmnt,param);
    }


    /**
     * Only the four value columns are set; the key pair appears only in the WHERE clause, so an
     * update never changes it.
     */
    static String updateStmnt = "UPDATE " + mainTable +
                                " SET " +
                                "Value=?,Type=?, " +
                                "CorrectedValue=?,CorrectedType=? " +
                                "WHERE DataSetID=? and channelNr=?";


    public int update() throws Exception
    {
        String stmnt = updateStmnt;
        Object[] param = new Object[6];

        // set columns
        param[0] = getBigDeci(value);
        param[1] = getBigDeci(type);
        param[2] = getBigDeci(correctedValue);
        param[3] = getBigDeci(correctedType);

        // set key
        param[4] = readID(iDataSet,dataSetID);
        // The last two parameters must follow the WHERE order: DataSetID first, then channelNr.
        param[5] = new Integer(channelNr);


        return  executeUpdate(stmnt,param);
    }


    /**
     * Returns every channel of one data set, sorted by channel number. The prototype is bound to
     * pDataSet, and instances it creates through getNew share that DataSet, so init does not
     * reload it for each row.
     */
    public static DBObjectList<ChannelData> getAll(DataSet pDataSet)
        throws Exception
    {
        DBFactory factory = pDataSet.getDBFactory();
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+
                       " Where DataSetID=? order by channelnr";

        Object[] param = new Object[1];
        param[0] = pDataSet.getID();

        return factory.getSelect(ChannelData.class, new ChannelData(pDataSet,0), stmnt, param);
    }


    /**
     * Collects the distinct channel numbers used in any of the device's data sets. It joins
     * channeldata to DataSet on the data set id and sorts the result ascending.
     */
    public static ArrayList<Integer> getChannelNrs
        (Device pDevice) throws Exception
    {
        DBFactory factory = pDevice.getDBFactory();
        String stmnt = "SELECT distinct channelnr FROM "+factory.getSchema()+"."+mainTable+ " c,"+
                       factory.getSchema()+"."+"DataSet d"+
                       " Where d.deviceid=? and d.DataSetID=c.datasetid order by channelnr";

        Object[] param = new Object[1];
        param[0] = pDevice.getID();

        return factory.getIntegerSelect(stmnt, param);
    }

    /**
     * Replaces the inherited subList with a fresh empty list on every call, so a channel reports
     * no children.
     */
    public DBObjectList<DBObject> subList() {
        subList = new DBObjectList<>();

        return subList;
    }


    /**
     * Deletes by the key pair using the dataSetID field directly, not readID, so that field must
     * already hold the parent id. The schema comes from the inherited schema field.
     */
    public int delete() throws Exception
    {
        String deleteStmnt = "DELETE FROM " +
             schema+"."+getMainTable()+
             " WHERE DataSetID=? and channelNr=?";

        Object[] param = new Object[2];
        param[0] = new Long(dataSetID);
        param[1] = channelNr;
        return executeUpdate(deleteStmnt,param);
    }


    public static int delete
    (Device pDevice, int pChannelNr) throws Exception
    {
        // Called with the channel number and two zeros before the rows are removed; its return
        // value is not used.
        pDevice.channelDataSets(pChannelNr, 0, 0);
        String schema = pDevice.getDBFactory().getSchema();
        // Removes the channel from every data set of the device in a single statement.
        String deleteStmnt = "DELETE FROM " + schema+".channeldata"+
             " WHERE channelNr=?"+
             " and datasetid in (select datasetid from dataset where deviceid=?)";

        Object[] param = new Object[2];
        param[0] = pChannelNr;
        // Parameter order follows the statement: channel number first, then device id.
        param[1] = (Long)pDevice.getid();

        return pDevice.getDBFactory().executeUpdate(deleteStmnt,param);
    }


    /**
     * Copies to a new instance on the target factory. super.copy handles inherited fields. Then
     * each non-static field declared here whose value is a String or is boxed by Field.get passes
     * the type test, so dataSetID, channelNr, value, type, correctedValue and correctedType carry
     * over. iDataSet stays null, and the copy is flagged for insertion and marked dirty.
     */
    public ChannelData copy(DBFactory pTargetFactory) throws Exception
    {
       ChannelData ret = new ChannelData(pTargetFactory);

       super.copy(ret,pTargetFactory);

       java.lang.reflect.Field[] fields = ChannelData.class.getDeclaredFields();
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

       ret.setStoreActionInsertForCopy();
       ret.setDirty();
       return ret;
    }

   /**
    * Keeps the attached DataSet on the same factory as this channel, so work done through either
    * one uses a single factory.
    */
   public void setDBFactory(DBFactory pFactory)
   {
      super.setDBFactory(pFactory);
      if (iDataSet != null)
         iDataSet.setDBFactory(pFactory);
   }

   /**
    * Reads the keys written by getJSON. Any exception is printed and stops reading, leaving
    * earlier fields updated and later ones unchanged; iDataSet is not touched.
    */
   public void init(JSONObject json)
   {
      try
       {
           setStoreActionNotChecked(json.getIntNull("storeaction"));
           id = json.getLong("id");
           name = json.getString("name");
           description = json.getString("description");
           timeStamp = json.getDate("timestamp").getTime();
           dataSetID = json.getLongNull("datasetid");
           channelNr = json.getIntNull("channelnr");
           value = json.getDoubleNull("value");
           type = json.getIntNull("type");
           correctedValue = json.getDoubleNull("correctedvalue");
           correctedType = json.getIntNull("correctedtype");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
   }

   /**
    * Full form, using the same lowercase keys that init(JSONObject) reads; datasetid comes from
    * readID, as in insert.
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
         j.put("datasetid", readID(iDataSet,dataSetID));
         j.put("channelnr", getChannelNr());
         j.put("value", getValue());
         j.put("type", getType());
         j.put("correctedvalue", getCorrectedValue());
         j.put("correctedtype", getCorrectedType());
       }
       catch (Exception ex)
       {
          ex.printStackTrace();
       }
       return j;
   }

   /**
    * Compact form with one- and two-letter keys. The value and corrected value are passed through
    * FOFormat.round with 8 and 10 respectively, and the two type codes go through putIfNotNul.
    */
   public JSONObject getSmallJSON()
   {
      JSONObject j = new JSONObject();
      try
      {
         j.put("n", getChannelNr());
         j.put("v", FOFormat.round(getValue(),8));
         j.putIfNotNul("t", getType());
         j.put("cv", FOFormat.round(getCorrectedValue(),10));
         j.putIfNotNul("ct", getCorrectedType());
     }
     catch (Exception ex)
     {
        ex.printStackTrace();
     }
      return j;
   }


}
