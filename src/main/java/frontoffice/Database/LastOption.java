/*
 * Persists a named option row in the lastoption table, holding a class name, a string and an int
 * value, an owning user's ID and a computer IP. Static finders build schema-qualified SELECTs and
 * pass a fresh LastOption to the factory as a prototype, whose init(ResultSet) fills each row.
 * insert and update bind the fields into fixed SQL strings in column order. The owner is stored as
 * an ID and loaded only when first asked for. JSON init and getJSON use the same lowercase keys,
 * so one object round-trips through the other, and schema and key generator are static and shared
 * by every instance.
 */
package frontoffice.Database;

import frontoffice.Database.Security.DBUser;

import java.util.Date;

public 		class LastOption		extends DBObject
{

	static final long serialVersionUID = -5824893685845681997L;
    /**
     * Owner key; 0 means no owner, and getOwner only queries when it is above 0.
     */
    protected	long		dbUserID		= 0L;
    /**
     * Cached owner; when writing, readID receives both this and dbUserID.
     */
    protected	DBUser		iDBUser			= null;

    protected	String		className		= null;
    protected	String		stringValue		= null;
    protected	String		computerIP		= null;
    protected	int			intValue		= 0;
    
	/**
	 * One generator for all instances, built from the factory of the first caller; each call then
	 * returns its forFactory view for the caller's own factory.
	 */
	protected static	DBKeyGenerator	keyGenerator = null;

	/**
	 * Set once by the first constructed instance; the finders below read factory.getSchema()
	 * directly, so they follow each factory's own schema.
	 */
	protected static String schema = null;
	public static String mainTable = "lastoption";

	public LastOption(DBFactory f) throws Exception{
		super(f);
		if (schema==null){
			schema = f.getSchema(); 
		}
	}

	public DBKeyGenerator getKeyGenerator(){
      if (keyGenerator==null){
         keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable());
      }
      return keyGenerator.forFactory(getDBFactory()); 
    }

	public int getObjectType() {
		// Fixed type code, also written as dbobjecttype by getJSON.
		return 98;
	}
	public DBUser getOwner(){
		// A failed lookup is printed and leaves iDBUser null, so the next call tries again; with
		// dbUserID 0 it returns null without a query.
		if (iDBUser==null){
			try{ if (dbUserID>0) iDBUser = DBUser.get(getDBFactory(),dbUserID);
			}catch (Exception ex){ex.printStackTrace();}
		}
		return iDBUser;
	}

	public void setOwner(DBUser dbUser){ 
		// Marks dirty even when the same user is set again; a null user resets dbUserID to 0 so
		// the ID and the cached user stay in step.
		setDirty();
		iDBUser = dbUser;
		if (dbUser!=null)
			dbUserID = dbUser.getID();
		else
			dbUserID = 0;
	} 
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = set(this.className, className);
    }
    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = set(this.stringValue, stringValue);
    }
    public String getComputerIP() {
        return computerIP;
    }

    public void setComputerIP(String computerIP) {
        this.computerIP = set(this.computerIP, computerIP);
    }
    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = set(this.intValue, intValue);
    }
    
	/* (non-Javadoc)
	 * @see frontoffice.Database.DBObject#getMainTable()
	 */
	public String getMainTable() {
		return mainTable;
	}
	
	
	/**
	 * Only SQLException and DBException are printed and turned into a null result; any other
	 * exception from the constructor propagates to the caller.
	 */
	public static LastOption createNew(DBFactory factory) throws Exception{
        LastOption lastOption = null;
		try {
			lastOption = new LastOption(factory);
		}catch (java.sql.SQLException e){
			e.printStackTrace();
        }catch (DBException e){
			e.printStackTrace();
		}
		return lastOption;
		
	}
	/**
	 * Same as createNew, but bound to this instance's factory.
	 */
	public DBObject getNew() throws Exception{
        LastOption lastOption = null;
		try {
			lastOption = new LastOption(getDBFactory());
		}catch (java.sql.SQLException e){
			e.printStackTrace();
        }catch (DBException e){
			e.printStackTrace();
		}
		return lastOption;
	}
	
	/* (non-Javadoc)
	 * @see frontoffice.Database.DBObject#init(java.sql.ResultSet)
	 */
	public synchronized void init(java.sql.ResultSet rs) throws Exception {
		// Base columns first, then this table's own columns by name; a renamed column makes
		// getString or getInt throw.
		super.init(rs);
		className   	= rs.getString("ClassName");
        stringValue		= rs.getString("StringValue");
        computerIP		= rs.getString("ComputerIP");
        intValue		= rs.getInt("IntValue");
        dbUserID		= rs.getLong("DBUserID");
        
	}
	
	/**
	 * The ID column name is built from the table name, giving lastoptionID; the nine placeholders
	 * match param[0] to param[8] in insert, in the same order.
	 */
	static String insertStmnt = 
	"INSERT INTO "+mainTable+" ("+mainTable+"ID,Name,Description,TimeStamp" +
	",ClassName,StringValue,IntValue,DBUserID,ComputerIP)"+
	" VALUES (?,?,?,?,?, ?,?,?,?)";
	/* (non-Javadoc)
	 * @see frontoffice.Database.DBObject#insert()
	 */
	public long insert() throws Exception {
		String stmnt = insertStmnt;
		Object[] param = new Object[9];
		param[0] =id;
		param[1] =name;
		param[2] =description;
		// Insert stamps the current date, while update writes back the stored timeStamp.
		param[3] =getCurrentDate();
		param[4] =className;
		param[5] =stringValue;
		param[6] =getBigDeci(intValue);
		param[7] =readID(iDBUser,dbUserID);
		param[8] =computerIP;
		return executeInsert(stmnt,param);
	}

	/**
	 * The ID is the ninth placeholder, in the WHERE clause, so update puts id last at param[8].
	 */
	static String updateStmnt = 
	"UPDATE "+mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? " +
	",ClassName=?,StringValue=?,IntValue=?,DBUserID=?,ComputerIP=?"+
	" WHERE "+mainTable+"ID=?";
	/* (non-Javadoc)
	 * @see frontoffice.Database.DBObject#update()
	 */
	public int update() throws Exception {
		String stmnt = updateStmnt;
		Object[] param = new Object[9];
		param[0] = name;
		param[1] = description;
		// timeStamp is held in milliseconds and wrapped in a Date for binding.
		param[2] = new Date(timeStamp);
		param[3] =className;
		param[4] =stringValue;
		param[5] =getBigDeci(intValue);
		param[6] =readID(iDBUser,dbUserID);
		param[7] =computerIP;
		param[8] = id;
		return executeUpdate(stmnt,param);
	}
	public static DBObjectList<LastOption> getAll(DBFactory factory) throws Exception {
		// The prototype instance lets getSelect fill one LastOption per returned row.
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable;
		Object[] param = new Object[0];
		return factory.getSelect(LastOption.class,new LastOption(factory),stmnt,param);
	}
	public static DBObjectList<LastOption> getAll(DBFactory factory,String className) throws Exception {
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" Where ClassName=?";
		Object[] param = new Object[1];
		param[0] = className;
		return factory.getSelect(LastOption.class,new LastOption(factory),stmnt,param);
	}
	public static DBObjectList<LastOption> getAll(DBFactory factory,String className,String computerIP) throws Exception {
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" Where ClassName=? and ComputerIP=?";
		Object[] param = new Object[2];
		param[0] = className;
		param[1] = computerIP;
		return factory.getSelect(LastOption.class,new LastOption(factory),stmnt,param);
	}
	public static DBObjectList<LastOption> getAll(DBUser user,String className) throws Exception {
		DBFactory factory = user.getDBFactory();
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" Where DBUserID=? and ClassName=?";
		Object[] param = new Object[2];
		param[0] = user.getID();
		param[1] = className;
		return factory.getSelect(LastOption.class,new LastOption(factory),stmnt,param);
	}
	public static DBObjectList<LastOption> getAll(DBUser user,String className,String computerIP) throws Exception {
		DBObjectList<LastOption> list = null;
		DBFactory factory = user.getDBFactory();
		// All three filters are ANDed, so a row must match the user, the class name and the IP.
		String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" Where DBUserID=? and ClassName=? and computerIP=?";
		Object[] param = new Object[3];
		param[0] = user.getID();
		param[1] = className;
		param[2] = computerIP;
		try{
			list = factory.getSelect(LastOption.class,new LastOption(factory),stmnt,param);
        } catch (java.sql.SQLException e){
            // older tables lack the ComputerIP column: migrate the table and fall back to the user query
            Object[] paramArray = new Object[0];
            // The table name is unqualified here, unlike in the SELECTs, and if either migration
            // statement fails its exception propagates out of getAll.
            String sqlStatement = "alter table lastoption drop unique index x"+"ak1lastoption";
            factory.executeUpdate(sqlStatement,paramArray);
            sqlStatement = "alter table lastoption add(ComputerIP varchar(200) null)";
            factory.executeUpdate(sqlStatement,paramArray);
            // This fallback ignores computerIP and returns the user's rows for the class from any
            // computer.
            list = getAll(user,className);
		}
		return list;
	}
	public static LastOption get(DBFactory factory,long pId) throws Exception {
		String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE LastOptionID=?";
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		return (LastOption)factory.getSelectObject(new LastOption(factory),stmntGet,param);
	}
    public static LastOption get(DBFactory factory,String className,String name) throws Exception {
        String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE ClassName=? and Name=?";
        Object[] param = new Object[2];
        param[0] = className;
        param[1] = name;
        return (LastOption)factory.getSelectObject(new LastOption(factory),stmntGet,param);
    }
    /**
     * A null computerIP never satisfies computerIP=? in SQL, so rows stored without an IP are
     * found only by the lookup that has no IP filter.
     */
    public static LastOption get(DBFactory factory,String className,String name, String computerIP) throws Exception {
		String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+
						" WHERE ClassName=? and Name=? and computerIP=?";
		Object[] param = new Object[3];
		param[0] = className;
		param[1] = name;
		param[2] = computerIP;
		return (LastOption)factory.getSelectObject(new LastOption(factory),stmntGet,param);
	}
	/**
	 * Limits the class-and-name lookup to this user's rows, using the user's own factory.
	 */
	public static LastOption get(DBUser user,String className,String name) throws Exception {
		DBFactory factory = user.getDBFactory();
		String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+
						" WHERE ClassName=? and Name=? and DBUserID=?";
		Object[] param = new Object[3];
		param[0] = className;
		param[1] = name;
		param[2] = user.getID();
		return (LastOption)factory.getSelectObject(new LastOption(factory),stmntGet,param);
	}

	public DBObjectList<DBObject> subList(){
		// Builds a new empty list on each call and replaces the inherited subList with it, so a
		// LastOption reports no children.
		subList = new DBObjectList<DBObject>();
		return subList;
	}

	/**
	 * Copies the simple non-static fields into a new object of the target factory.
	 */
	public LastOption copy(DBFactory targetFactory) throws Exception{
		LastOption ret = new LastOption(targetFactory);
		super.copy(ret,targetFactory);
		// getDeclaredFields covers only the fields declared in this class; super.copy has already
		// handled the inherited ones.
		java.lang.reflect.Field[] f = LastOption.class.getDeclaredFields();
		Object object = null;
		for (int i=0;i<f.length;i++){
			object = f[i].get(this);
			// Static fields such as schema and keyGenerator fall into this empty branch and are
			// not copied.
			if ((java.lang.reflect.Modifier.isStatic(f[i].getModifiers()))){
			}else if ((object instanceof String)||
					(object instanceof Integer)||
					(object instanceof Long)||
					(object instanceof Boolean)||
					(object instanceof java.math.BigDecimal)||
					(object instanceof Double)||
					(object instanceof Float)
				){
				// Null values fail every instanceof test and are not copied, and iDBUser is never
				// copied while dbUserID is, so the copy loads its owner through targetFactory; for
				// example intValue 5 boxes to Integer and is set on ret.
				f[i].set(ret,object);
			}
		}
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}
	


	/**
	 * A missing required key such as id or name throws inside the try; it is printed, and fields
	 * assigned before that key keep their new values.
	 */
	public void init(frontoffice.Database.json.JSONObject j){
		try{
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			// The JSON date is converted back to milliseconds for timeStamp.
			timeStamp = j.getDate("timestamp").getTime();
			dbUserID = j.getLongNull("dbuserid");
			className = j.getStringNull("classname");
			stringValue = j.getStringNull("stringvalue");
			computerIP = j.getStringNull("computerip");
			intValue = j.getIntNull("intvalue");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Nullable strings go through putNull; an exception is printed and the partly filled object is
	 * still returned.
	 */
	public frontoffice.Database.json.JSONObject getJSON(){
		frontoffice.Database.json.JSONObject j = new frontoffice.Database.json.JSONObject();
		try{
			j.put("dbobjecttype",getObjectType());
			j.put("storeaction",getStoreAction());
			j.put("id",getID());
			j.putNull("name",getName());
			j.putNull("description",getDescription());
			j.put("timestamp",new java.util.Date(getTimeStamp()));
			j.put("dbuserid",readID(iDBUser,dbUserID));
			j.putNull("classname",getClassName());
			j.putNull("stringvalue",getStringValue());
			j.putNull("computerip",getComputerIP());
			j.put("intvalue",getIntValue());
		}catch (Exception e){
			e.printStackTrace();
		}
		return j;
	}
}
