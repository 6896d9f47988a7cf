/*
 * Stores a multiplier for a measure position that applies from a validFrom time, in the mpfactor
 * table. Persistence follows the same pattern as the other measure tables: row init, positional
 * insert/update, per-position queries and JSON conversion. getValue turns a stored 0 into the
 * neutral factor 1.0. validTill exists only in memory and with validFrom defines the half-open
 * span tested by isValid. copy duplicates a factor for another factory by copying simple-valued
 * fields through reflection.
 */
package frontoffice.Database.Measure;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class MPFactor extends DBObject
{
	static final long serialVersionUID = -6079174714714628117L;
	/**
	 * Static and created on first use, so all MPFactor instances share one generator built from
	 * the first caller's factory.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	
	protected MeasurePos iMeasurePos = null;
	protected long measurePosID = 0;
	protected long validFrom = 0;
	/**
	 * Not read or written by init, insert, update or JSON; it is set only through setValidTill.
	 */
	protected long validTill = 0;
	protected double value = 0;

	public static String mainTable = "mpfactor";
    
	public MPFactor(DBFactory factory) throws Exception
	{
		super(factory);
	}
	
	public MPFactor(MeasurePos measurePos) throws Exception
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
		return 126;
	}

	public MeasurePos getMeasurePos()
	{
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

	// an unset factor (0) counts as neutral factor 1.0
	public double getValue(){if (value!=0) return value; else return 1.0;}
	/**
	 * Storing 0 makes getValue report 1.0, so a factor of zero cannot be represented.
	 */
	public void setValue(double value){this.value = set(this.value,value);}

	public long getValidFrom(){return validFrom;}
	public void setValidFrom(long validFrom){this.validFrom = set(this.validFrom,validFrom);}
	
	public String getMainTable()
	{
		return mainTable;
	}

	/**
	 * Returns a blank factor bound to the loaded position if there is one; SQLException and
	 * DBException are printed and yield null.
	 */
	public DBObject getNew() throws Exception
	{
		MPFactor mpFactor = null;
	    try
	    {
			if(iMeasurePos != null)
				mpFactor = new MPFactor(iMeasurePos);
			else
				mpFactor = new MPFactor(getDBFactory());
		} catch ( SQLException e )
		{
			e.printStackTrace();
		} catch ( DBException e )
		{
			e.printStackTrace();
		}
	    return mpFactor;
	}

	public void init(ResultSet rs) throws Exception
	{
		// Common columns come from super.init first; only the factor-specific columns are read
		// here.
		super.init(rs);
		measurePosID = rs.getLong("MeasurePosID");
		validFrom = getDBTool().getDATE(rs,"ValidFrom");
		value = rs.getDouble("Value");
	}
	
	static String insertStmnt = "INSERT INTO "+MPFactor.mainTable+" ("+MPFactor.mainTable+"ID,Name,Description,TimeStamp"+
	",MeasurePosID,"+
	"ValidFrom,Value)"+ 
	" VALUES (?,?,?,?,?, ?,?)";
	
	public long insert() throws Exception
	{
		String stmnt = insertStmnt;
		Object[] param = new Object[7];
		param[0] = id;
		param[1] = name;
		param[2] = description;
		// Insert stamps the current date instead of the timeStamp field, while update writes
		// timeStamp as it is.
		param[3] = getCurrentDate();
		param[4] = readID(iMeasurePos,measurePosID);
		param[5] = new Date(validFrom);
		param[6] = new Double(value);		
		return executeInsert(stmnt, param);		
	}

	public String getInsertStmnt() throws DBException, RemoteException
	{
		return insertStmnt;
	}
	
	/**
	 * Must list the same seven values in the same order as insert() and insertStmnt; here value is
	 * autoboxed rather than wrapped explicitly.
	 */
	public Object[] getInsertPara() throws DBException, RemoteException
	{
		Object[] param = new Object[7];
		param[0] = id;
		param[1] = name;
		param[2] = description;
		param[3] = getCurrentDate();
		param[4] = readID(iMeasurePos,measurePosID);
		param[5] = new Date(validFrom);
		param[6] = value;		
		return param;
	}

	
	static String updateStmnt = "UPDATE "+MPFactor.mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? "+
	",MeasurePosID=?, "+
	"ValidFrom=?,Value=?"+
	" WHERE "+MPFactor.mainTable+"ID=?";
	
	public int update() throws Exception
	{
		String stmnt = updateStmnt;
		Object[] param = new Object[7];
		param[0] = name;
		param[1] = description;
		param[2] = new Date(timeStamp);
		param[3] = readID(iMeasurePos,measurePosID);
		param[4] = new Date(validFrom);
		param[5] = value;
		param[6] = id;		
		return executeUpdate(stmnt, param);
	}
	
	/**
	 * Ordered by validFrom ascending, so the earliest applicable factor comes first.
	 */
	static public DBObjectList<MPFactor> getAll(MeasurePos measurePos) throws Exception
	{
		  DBObjectList<MPFactor> list;
		  DBFactory factory = measurePos.getDBFactory();
	      String stmnt = 
	    	"SELECT * FROM "+factory.getSchema()+"."+mainTable+
			" where MeasurePosID=?"+
			" order by validFrom";			
		  Object[] param = new Object[1];
		  param[0] = measurePos.getID();
		  list = factory.getSelect(MPFactor.class,new MPFactor(measurePos),stmnt,param);
	      return list;
	}
	
	static public MPFactor get(DBFactory factory, long pId) throws Exception
	{
		MPFactor mpFactor = null;
		String stmntGet =
			"SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE MPFactorID=?";
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		mpFactor = (MPFactor)factory.getSelectObject(new MPFactor(factory),stmntGet,param);
		return mpFactor;
	}
	
	public DBObjectList<DBObject> subList()
	{
		subList = new DBObjectList<DBObject>();
		return subList;
	}
	
    public void store() throws Exception
    {
    	super.store();
    }

	/**
	 * Base fields are copied first. Field.get boxes primitives, so measurePosID, validFrom,
	 * validTill and value arrive as Long or Double and are copied, while iMeasurePos is skipped
	 * and the copy refers to its position only by id. The copy is then flagged for insertion and
	 * marked dirty.
	 */
	public MPFactor copy(DBFactory targetFactory) throws Exception
	{
		MPFactor ret = new MPFactor(targetFactory);
		super.copy(ret,targetFactory);

		// copy all non-static fields holding simple values via reflection
		Field[] f = MPFactor.class.getDeclaredFields();
		Object object = null;
		for (int i = 0; i < f.length; i++)
		{
			if ( !Modifier.isStatic(f[i].getModifiers()))
			{
				object = f[i].get(this);
				if (  object instanceof String
					|| object instanceof Integer
					|| object instanceof Long
					|| object instanceof Boolean
					|| object instanceof BigDecimal 
					|| object instanceof Double
					|| object instanceof Float
					|| object instanceof byte[]
				)
				{
					f[i].set(ret,object);
				}
			}
		}
		ret.setStoreActionInsertForCopy();
		ret.setDirty();

		return ret;
	}

	
	
	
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
			// validFrom is carried in JSON as a plain millisecond number, unlike timestamp, which
			// is read as a date.
			validFrom = j.getLongNull("validfrom");
			value = j.getDoubleNull("value");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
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
			j.put("validfrom",getValidFrom());
			// This writes the effective value, so a stored 0 goes out as 1.0 and comes back as 1.0
			// after init(JSONObject).
			j.put("value",getValue());
    	} catch ( Exception e )
    	{
    		e.printStackTrace();
    	}
    	return j;
    }

	public long getValidTill()
	{
		return validTill;
	}

	public void setValidTill(long validTill)
	{
		// Assigned directly rather than through set, unlike the other setters.
		this.validTill = validTill;
	}
	/**
	 * Half-open span: with validFrom=100 and validTill=200, time 100 and 199 are valid and 200 is
	 * not. While validTill keeps its default 0, no time at or after validFrom can also be below 0,
	 * so a factor with validFrom≥0 is never valid.
	 */
	public boolean isValid(long time)
	{
		if (time>=validFrom && time<validTill) return true;
		else return false;
	}
}
