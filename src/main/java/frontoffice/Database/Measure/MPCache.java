/*
 * Stores one cached numeric value per timestamp for a measure position in the mpcache table. Rows
 * become objects through init(ResultSet) and are written back by insert/update with positional
 * parameters. An entry holds either a loaded MeasurePos or only its id, and getMeasurePos loads
 * the position on first use. Static queries return entries for every position, for one position,
 * or for a half-open time window, and deleteFrom trims entries after a given time. getJSON and
 * init(JSONObject) carry the same fields.
 */
package frontoffice.Database.Measure;

import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.TimeValue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class MPCache extends DBObject
{
	static final long serialVersionUID = 1877967969854712090L;
	/**
	 * Static, so the first getKeyGenerator call creates it with that instance's factory and every
	 * later MPCache reuses it, whatever factory the later instance has.
	 */
	protected static DBKeyGenerator keyGenerator = null;

	
	/**
	 * Either this id or iMeasurePos may be the only link to the position; getMeasurePos turns the
	 * id into an object on demand.
	 */
	protected long measurePosID = 0;
	protected MeasurePos iMeasurePos = null;

	protected double value;

	public static String mainTable = "mpcache";
    
	public MPCache(DBFactory factory) throws Exception
	{
		super(factory);
	}
	
	/**
	 * Keeps the loaded position and also records its id, so the entry can be written without
	 * calling getMeasurePos.
	 */
	public MPCache(MeasurePos measurePos) throws Exception
	{
		super(measurePos.getDBFactory());
		iMeasurePos = measurePos;
		measurePosID = readID(iMeasurePos);
	}
	
	public DBKeyGenerator getKeyGenerator()
	{
		if(keyGenerator == null)
		{
			keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable());
		}
		return keyGenerator;
	}
		
	public int getObjectType()
	{
		return 87;
	}

	public MeasurePos getMeasurePos()
	{
		// Loaded from measurePosID on first call; if loading throws, the trace is printed, null is
		// returned and the next call tries again.
		if(iMeasurePos == null)
		{
			try
			{
				iMeasurePos = MeasurePos.get(getDBFactory(),measurePosID);							
			} catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
		return iMeasurePos;
	}

	public double getValue(){return value;}
	public void setValue(double value){this.value = set(this.value,value);}
	
	public String getMainTable()
	{
		return mainTable;
	}
	/**
	 * Builds an empty entry tied to the same position when one is loaded, otherwise only to the
	 * factory. SQLException and DBException are printed and give null; other exceptions propagate.
	 */
	public DBObject getNew() throws Exception
	{
		MPCache mpCache = null;
	    try
	    {
			if(iMeasurePos != null)
				mpCache = new MPCache(iMeasurePos);
			else
				mpCache = new MPCache(getDBFactory());
		} catch ( SQLException e )
		{
			e.printStackTrace();
		} catch ( DBException e )
		{
			e.printStackTrace();
		}
	    return mpCache;
	}

	/**
	 * Name and description are not read from the row; setStored comes last so the entry counts as
	 * persisted only after every column is copied.
	 */
	public void init(ResultSet rs) throws Exception
	{
		id = new Long(rs.getLong("MPCacheID"));
		timeStamp = getDBTool().getDATE(rs,"TimeStamp");
		measurePosID = rs.getLong("MeasurePosID");
		value = rs.getDouble("Value");
		setStored();
	}
	
	/**
	 * Uses the bare table name, while the static queries below prefix factory.getSchema(). The
	 * four placeholders are id, timestamp, position id and value, in that order.
	 */
	static String insertStmnt = "INSERT INTO "+MPCache.mainTable+" ("+MPCache.mainTable+"ID,TimeStamp"+
	",MeasurePosID,Value)"+ 
	" VALUES (?,?,?,?)";
	
	public long insert() throws Exception
	{
		String stmnt = insertStmnt;
		Object[] param = new Object[4];
		param[0] = id;
		// timeStamp is epoch milliseconds, wrapped in Date for the JDBC parameter.
		param[1] = new Date(timeStamp);
		param[2] = readID(iMeasurePos,measurePosID);
		param[3] = new Double(value);
		return executeInsert(stmnt, param);		
	}
	
	/**
	 * The id moves to the last parameter here because it binds the WHERE clause.
	 */
	static String updateStmnt = "UPDATE "+MPCache.mainTable+" SET TimeStamp=? "+
	",MeasurePosID=?, "+
	"Value=?"+
	" WHERE "+MPCache.mainTable+"ID=?";
	
	public int update() throws Exception
	{
		String stmnt = updateStmnt;
		Object[] param = new Object[4];
		param[0] = new Date(timeStamp);
		param[1] = readID(iMeasurePos,measurePosID);
		param[2] = new Double(value);
		param[3] = id;
		return executeUpdate(stmnt, param);
	}
	
	/**
	 * Covers every position, oldest first; the prototype has no position, so each entry finds its
	 * position through getMeasurePos.
	 */
	static public DBObjectList<MPCache> getAll(DBFactory factory) throws Exception
	{
		DBObjectList<MPCache> list;
		String stmnt =  
			"SELECT * FROM "+factory.getSchema()+"."+mainTable+
			" "+
			" order by timestamp";
		Object[] param = new Object[0];
		list = factory.getSelect(MPCache.class,new MPCache(factory),stmnt,param);
		return list;
	}
	
	/**
	 * The prototype is built from the position, so entries made through its getNew share that same
	 * MeasurePos object.
	 */
	static public DBObjectList<MPCache> getAll(MeasurePos measurePos ) throws Exception
	{
		DBObjectList<MPCache> list;
		DBFactory factory = measurePos.getDBFactory();
		String stmnt = 
			"SELECT * FROM "+factory.getSchema()+"."+mainTable+
			" where MeasurePosID=?"+
			" order by timestamp";
		Object[] param = new Object[1];
		param[0] = measurePos.getID();
		list = factory.getSelect(MPCache.class,new MPCache(measurePos),stmnt,param);
		return list;
	}

	/**
	 * The window excludes from and includes till: with from=1000 and till=2000 a row at 2000 is
	 * returned and one at 1000 is not, so back-to-back windows never return a row twice.
	 */
	static public DBObjectList<DataSet> getAll(MeasurePos measurePos, long from, long till) throws Exception
	{
		DBObjectList<DataSet> list;
		DBFactory factory = measurePos.getDBFactory();
		String stmnt =
			"SELECT * FROM "+factory.getSchema()+"."+mainTable+" "+ 
			"Where MeasurePosID=? "+
			"and Timestamp>? and TimeStamp<=? order by MeasurePosID,timestamp";
		Object[] param = new Object[3];
		param[0] = measurePos.getID();
		param[1] = new Date(from);
		param[2] = new Date(till);
		list = factory.getSelect(DataSet.class,new MPCache(measurePos),stmnt,param);
		return list;
	}
	
	/**
	 * The five selected columns are the timestamp, the value twice and two constant zeros, in the
	 * shape getTVSelect reads.
	 */
	static public ArrayList<TimeValue> timeValues(MeasurePos measurePos, long from, long till) throws Exception
	{
		DBFactory factory = measurePos.getDBFactory();
		String stmnt = null;
		Object[]param = null;
	    stmnt =  
			"SELECT TimeStamp,value,0,Value,0 FROM "+factory.getSchema()+"."+mainTable+" "+
	    "Where MeasurePosID=? "+
	    "and Timestamp>? and TimeStamp<=? order by MeasurePosID,timestamp";
	    param = new Object[3];
		param[0] = measurePos.getID();
		param[1] = new Date(from);
		param[2] = new Date(till);		
		return factory.getTVSelect(stmnt,param);
	}

	static public MPCache get(DBFactory factory, long pId) throws Exception
	{
		MPCache mpCache = null;
		String stmntGet =
			"SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE MPCacheID=?";
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		mpCache = (MPCache)factory.getSelectObject(new MPCache(factory),stmntGet,param);
		return mpCache;
	}
	
	/**
	 * Strictly later than time: a row stamped exactly at time is kept. Returns the row count
	 * reported by executeUpdate.
	 */
	static public int deleteFrom(MeasurePos measurePos, long time) throws Exception
	{
		DBFactory factory = measurePos.getDBFactory();
		String deleteStmnt = "DELETE FROM "+factory.getSchema()+".mpcache"+
		" WHERE  measurePosID=? and timeStamp>?";
		
		Object[] param = new Object[2];
		param[0] = measurePos.getID();
		param[1] = new Date(time);
		return factory.executeUpdate(deleteStmnt,param);		
	}

	/**
	 * Each call replaces the inherited subList with a new empty list.
	 */
	public DBObjectList<DBObject> subList()
	{
		subList = new DBObjectList<DBObject>();
		return subList;
	}
	
	public MPCache copy(DBFactory targetFactory) throws Exception
	{
		Thread.dumpStack();
		return null;
	}
	
	/**
	 * Fields are assigned in order, so if one key fails (for example a missing timestamp) the
	 * trace is printed and the later fields keep their previous values.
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
			measurePosID = j.getLongNull("measureposid");
			value = j.getDoubleNull("value");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
    /**
     * Uses the same lowercase keys init(JSONObject) reads, plus dbobjecttype; if a put fails, the
     * object built so far is returned.
     */
    public JSONObject getJSON()
    {
    	JSONObject j = new JSONObject();
    	
    	try
    	{	
    		j.put("dbobjecttype",getObjectType());
			j.put("storeaction",getStoreAction());
			j.put("id",getID());
			j.putNull("name",getName());
			j.putNull("description",getDescription());
			j.put("timestamp",new Date(getTimeStamp()));
			j.put("measureposid",readID(iMeasurePos,measurePosID));
			j.put("value",getValue());
    	} catch ( Exception e )
    	{
    		e.printStackTrace();
    	}
    	return j;
    }

}
