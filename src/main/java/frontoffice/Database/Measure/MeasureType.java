/*
 * Persists a named measure category with an integer type code in the measuretype table through the
 * DBObject framework. Lookups by id, by type code, by name pattern, or all rows sorted by name
 * build schema-qualified SELECTs and fill instances through init(ResultSet). insert and update
 * bind fields to static SQL strings, and getInsertStmnt and getInsertPara expose the insert
 * without running it. getJSON, init(JSONObject) and copy carry the same fields to JSON or to
 * another factory.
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

public class MeasureType extends DBObject
{
	static final long serialVersionUID = -8684331682576392770l;

	/**
	 * Numeric category code, stored in the Type column and matched by getByType.
	 */
	int	type=0;
	
	/**
	 * Fixed type codes; nothing shown here restricts type to these values.
	 */
	public static final int TYPE_EIGENERZEUGUNG                           =10001;
	public static final int TYPE_EINSPEISUNG_INS_NETZ                     =10002;
	public static final int TYPE_EIGENVERBRAUCH                           =10003;
	public static final int TYPE_EIGENERZEUGTER_EEG_BEGUENSTIGTER_STROM   =10004;
	public static final int TYPE_NICHT_BEGUENSTIGTE_MENGE                 =10005;

	protected static DBKeyGenerator keyGenerator=null;
	public static String mainTable="measuretype";
	
	public MeasureType(DBFactory f) throws Exception
	{
		super(f);
	}

	/**
	 * The generator is created once with the first caller's factory, and that same instance is
	 * returned to every later caller, whatever its factory.
	 */
	public DBKeyGenerator getKeyGenerator()
	{
		if(keyGenerator==null)
		{
			keyGenerator=new DBKeyGenerator(getDBFactory(),getMainTable());
		}
		return keyGenerator;
	}
	
	public int getObjectType()
	{
		return 83;
	}
	
	public String getMainTable()
	{
		return mainTable;
	}

	/**
	 * SQLException and DBException during construction are printed and yield null, while other
	 * exceptions propagate.
	 */
	public DBObject getNew() throws Exception
	{
		MeasureType measureType=null;
		try
		{
			measureType=new MeasureType(getDBFactory());
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (DBException e)
		{
			e.printStackTrace();
		}
		return measureType;
	}
	
	/**
	 * Per JDBC, a SQL NULL in Type reads as 0.
	 */
	public void init(ResultSet rs) throws Exception
	{
		super.init(rs);
		type=rs.getInt("Type");
	}
	
	static String insertStmnt="";
	
	/**
	 * Runs after mainTable is assigned above, because static initializers execute in textual
	 * order. The table name has no schema prefix, unlike the SELECTs below.
	 */
	static
	{					
		StringBuffer cmd=new StringBuffer();
		cmd.append("INSERT INTO ");
		cmd.append(mainTable);
		cmd.append(" (");
		cmd.append(mainTable).append("ID,Name,Description,TimeStamp,type)");
		cmd.append(" VALUES (?,?,?,?,?)");		
		insertStmnt=cmd.toString();
	}
	
	public long insert() throws Exception
	{
		String stmnt=insertStmnt;
		Object param [] = new Object[5];		
		param[0]=id;
		param[1]=name;
		param[2]=description;
		param[3]=getCurrentDate();
		param[4]=type;
		return executeInsert(stmnt,param);
	}
	/**
	 * Returns the statement that insert runs, without executing it; getInsertPara supplies the
	 * matching parameters.
	 */
	public String getInsertStmnt() throws DBException,RemoteException
	{
		return insertStmnt;
	}
	
	/**
	 * Builds the same array as insert, in the column order ID, Name, Description, TimeStamp, type.
	 * The array is newly allocated on each call, with the current date read again.
	 */
	public Object[] getInsertPara() throws DBException,RemoteException
	{
		Object param [] = new Object[5];		
		param[0]=id;
		param[1]=name;
		param[2]=description;
		param[3]=getCurrentDate();
		param[4]=type;
		return param;
	}

	static String updateStmnt="";

	static
	{		
		StringBuffer cmd = new StringBuffer();
		cmd.append("UPDATE ").append(mainTable);
		cmd.append(" SET NAME=?,DESCRIPTION=?,TimeStamp=?,Type=?");			
		cmd.append(" WHERE ").append(mainTable).append("ID=?");
		updateStmnt=cmd.toString();
	}
	
	/**
	 * Writes the stored timeStamp back unchanged, whereas insert uses getCurrentDate. id goes last
	 * to fill the WHERE placeholder.
	 */
	public int update() throws Exception
	{
		String stmnt=updateStmnt;
		Object param [] = new Object[5];
		param[0]=name;
		param[1]=description;
		param[2]=new Date(timeStamp);
		param[3]=type;
		param[4]=id;
		return executeUpdate(stmnt,param);
	}

	/**
	 * Gibt alle MeasureTypes nach Namen sortiert zurück
	 */
	public static DBObjectList<MeasureType> getAll(DBFactory factory) throws Exception
	{
		StringBuffer stmnt = new StringBuffer();
		stmnt.append("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable);
		stmnt.append(" ORDER BY name");
		Object param [] = new Object[0];
		return factory.getSelect( MeasureType.class, new MeasureType(factory), stmnt.toString(), param);
	}
	
	public static MeasureType get(DBFactory factory,long pId) throws Exception
	{		
		StringBuffer stmntGet = new StringBuffer();
		stmntGet.append("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable);
		stmntGet.append(" WHERE MeasureTypeID=?");
		Object param [] = new Object[1];
		param[0]=new Long(pId);
		return (MeasureType)factory.getSelectObject(new MeasureType(factory),stmntGet.toString(),param);
	}
	/**
	 * Looks up by type code rather than by row id; for example, getByType(factory,
	 * TYPE_EIGENVERBRAUCH) searches for Type=10003.
	 */
	public static MeasureType getByType(DBFactory factory,int type) throws Exception
	{		
		StringBuffer stmntGet = new StringBuffer();
		stmntGet.append("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable);
		stmntGet.append(" WHERE Type=?");
		Object param [] = new Object[1];
		param[0]=type;
		return (MeasureType)factory.getSelectObject(new MeasureType(factory),stmntGet.toString(),param);
	}	
	/**
	 * Matches without regard to case by applying upper to both sides. Because LIKE is used, % and
	 * _ in name act as wildcards, and without them this is an exact name comparison that ignores
	 * case.
	 */
	public static MeasureType find(DBFactory factory,String name) throws Exception
	{		
		StringBuffer stmntGet = new StringBuffer();
		stmntGet.append("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable);
		stmntGet.append(" WHERE upper(name) like upper(?)");		
		Object param [] = new Object[1];		
		param[0]=name;
		return (MeasureType)factory.getSelectObject(new MeasureType(factory),stmntGet.toString(),param);
	}

	/* (non-Javadoc)
	 * @see frontoffice.Database.DBObject#subList()
	 */
	public DBObjectList<DBObject> subList()
	{
		// Each call replaces the inherited subList with a new empty list.
		subList=new DBObjectList<>();
		return subList;
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.DBObject#store()
	 */
	public void store() throws Exception
	{
		super.store();
	}
	
	public void reload() throws Exception
	{
		super.reload();
	}

	/**
	 * super.copy covers the inherited fields. Reflection then copies this class's non-static
	 * fields whose boxed values pass the type test, which here means type as an Integer.
	 */
	public MeasureType copy(DBFactory targetFactory) throws Exception
	{
		MeasureType ret=new MeasureType(targetFactory);
		super.copy(ret,targetFactory);

		Field[] f=MeasureType.class.getDeclaredFields();
		Object object1=null;
		for (int i=0;i<f.length; i++)
		{
			if(Modifier.isStatic(f[i].getModifiers()))
			{
				continue;
			}
			object1=f[i].get(this);
			if((object1 instanceof String) ||
				(object1 instanceof Integer) ||
				(object1 instanceof Long) ||
				(object1 instanceof Boolean) ||
				(object1 instanceof BigDecimal) ||
				(object1 instanceof Double) ||
				(object1 instanceof Float) ||
				(object1 instanceof byte[]))
			{
					f[i].set(ret,object1);
			}				
		}
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}
	public int getType()
	{
		return type;
	}
	public void setType(int type)
	{
		this.type=set(this.type,type);
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.DBObject#init(frontoffice.Database.json.JSONObject)
	 */
	public void init(JSONObject j)
	{
		// Reads the keys that getJSON writes, except dbobjecttype. An exception is printed and
		// leaves the fields assigned before it already changed.
		try
		{
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id=j.getLong("id");
			name=j.getString("name");
			description=j.getString("description");
			timeStamp=j.getDate("timestamp").getTime();
			type=j.getIntNull("type");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * On an exception the trace is printed and the partly filled object is returned.
	 */
	public JSONObject getJSON() 
	{
		JSONObject j=new JSONObject();
		try
		{
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp",new Date(getTimeStamp()));
			j.put("type",getType());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return j;
	}
}
