package frontoffice.Database.Common;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBRightObject;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

/**
 *
 * Analysis
 *
 */
public class Analyses extends DBRightObject {

	static final long serialVersionUID = 1322525947561219748L;

	private DBObjectList<AnalysesData> analysesDataList = null;
	
    /**
     * the ID key generator
     */
    protected static DBKeyGenerator keyGenerator = null; 
    
    /**
     * Static, so one generator serves every Analyses. It is built on the first call with that
     * instance's factory and main table, and later instances reuse it whatever factory they hold.
     */
    @Override
	public DBKeyGenerator getKeyGenerator () {
    	if (keyGenerator == null) {
    		keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
    	}
		return keyGenerator;
	}
	
	@Override
	public int getObjectType() {
		return 53;
	} 
	
	/*
	 * maintable
	 */
	public static String mainTable = "analyses";  

    
    /*
     * db fields
     */
	protected int type = 0; 
    /**
     * The id is kept next to the lazily loaded Channel. getChannel() fills iChannel from channelID
     * on first access.
     */
    long channelID = 0; Channel iChannel = null; // Channel

	/*
	 * getter
	 */
	public int getType() {return type;}
 	
 	/*
 	 * setter
 	 */
	public void setType (int type) {this.type = set(this.type, type);}
	
	public Analyses(DBFactory factory) throws Exception{
		super(factory);
	}	

	@Override
	public String getMainTable() {
		return mainTable;
	}

	
    /**
     * basic Analyses for this class 
     *
     * @return a new Analyses object
     */
	@Override
	public DBObject getNew() throws Exception {
		// Returns null when the constructor throws SQLException or DBException. Any other
		// exception propagates to the caller.
		Analyses report = null;
		try {
			report = new Analyses(getDBFactory());
		} catch(SQLException e) {
			e.printStackTrace();
		} catch(DBException e) {
			e.printStackTrace();
		}
		return report;
	}

	/*
	 * getter
	 */
	public Channel getChannel () {
		// If the lookup throws, iChannel stays null, so the next call queries again.
		if (iChannel==null) {
			try {
				iChannel = Channel.get(getDBFactory(), channelID);
			} catch (Exception e) {
				e.printStackTrace();
			}  
		}
		return iChannel;
	}
	
	
	/**
	 * setter
	 * @param channel
	 */
	public void setChannel (Channel channel) {
		// The object is set first and the id is then taken from it, so channelID follows the new
		// channel.
		iChannel = set(iChannel, channel);
		channelID = readID(iChannel);
	}

	/*
	 * init
	 */
	@Override
	public void init(ResultSet rs) throws Exception {
		super.init(rs);
		type = rs.getInt("type");
		channelID = rs.getLong("ChannelID");
	}
    
    /**
     * sql text block to insert this object
     */
	static String insertStmnt =
		"INSERT INTO " + mainTable + 
		" ("+mainTable+"ID,Name,Description,TimeStamp"+
		",Type,ChannelID,DBUserID)" +
		" VALUES (?,?,?,?,? ,?,?)"; 

	@Override
	public long insert() throws Exception {
		// Parameter positions must match the column list of insertStmnt: id, name, description,
		// timestamp, type, channel id, user id.
		DBUser currentUser = getDBFactory().getDBUser();
		Object param[] = new Object[7];
		param[0] = id;
		param[1] = name;
		param[2] = description;
		// Insert stamps the current date, while update writes back the loaded timeStamp.
		param[3] = getCurrentDate();
		
		param[4] = new Integer(type);
		param[5] = readID(iChannel, channelID);
		param[6] = readID(currentUser, dbUserID);
		return executeInsert(insertStmnt, param);
	}

    
    /**
     * sql text block to update this object
     */
	static String updateStmnt = 
		"UPDATE " + mainTable +  
			" SET NAME=?,DESCRIPTION=?,TimeStamp=? " +
				",type=?,ChannelID=?,DBUserID=?" +
				" WHERE "+mainTable+"ID=?";

	@Override
	public int update() throws Exception {
		DBUser currentUser = getDBFactory().getDBUser();
		Object param[] = new Object[7];
		param[0] = name;
		param[1] = description;
		param[2] = new Date(timeStamp); // remember the original timestamp
		
		param[3] = new Integer(type);
		param[4] = readID(iChannel, channelID);
		param[5] = readID(currentUser, dbUserID);
		
		// The id comes last because it fills the WHERE placeholder after the six SET values.
		param[6] = id;
		return executeUpdate(updateStmnt, param);
	}
	
	
	/**
	 * gets all Analyses
	 * @param factory the database factory
	 * @return a list of all Analyses
	 * @throws Exception
	 */
	public static DBObjectList<Analyses> getAll(DBFactory factory) throws Exception {
		// Selects qualify the table with the factory schema, while insertStmnt and updateStmnt use
		// the bare table name.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable +
				" order by name";
		Object param[] = new Object[0];
		return factory.getSelect(Analyses.class, new Analyses(factory), stmnt, param);
	}
	
	/**
	 * gets all Analyses of a specific type
	 * @param factory the database factory
	 * @return a list of all Analyses
	 * @throws Exception
	 */
	public static DBObjectList<Analyses> getAll(DBFactory factory, int type) throws Exception {
		
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable +
				" where type=?"+
				" order by name";
		Object param[] = new Object[1];
		param[0] = new Integer(type);
		return factory.getSelect(Analyses.class, new Analyses(factory), stmnt, param);
	}

	/**
	 * gets all Analyses of a user
	 * @param factory the database factory
	 * @param dbUser the user for whom we want to get the Analyses
	 * @return the list of Analyses for the specified user
	 * @throws Exception
	 */
	public static DBObjectList<Analyses> getAll(DBFactory factory, DBUser dbUser) throws Exception {
		
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable +
				" where DBUserID=?" +
				" order by name";
		Object param[] = new Object[1];
		// dbUser must not be null.
		param[0] = dbUser.getID();
		
		return factory.getSelect(Analyses.class, new Analyses(factory), stmnt, param);
	}

	/**
	 * gets an instance by id
	 * @param factory the database factory
	 * @param pId the id of the desired object
	 * @return the object
	 * @throws Exception
	 */
	public static Analyses get(DBFactory factory, long pId) throws Exception {
		
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
							+ " WHERE AnalysesID=?";
		
		Object param[] = new Object[1];
		param[0] = new Long(pId);
		Analyses analyses = (Analyses) factory.getSelectObject(new Analyses(factory), stmntGet, param);
		
		return analyses;
	}

	
	/**
	 * find an instance by name
	 * @param factory the database factory
	 * @param name the name to search for
	 * @return the object (null if not found)
	 * @throws Exception
	 */
	public static Analyses find(DBFactory factory, String name) throws Exception {
		
		// name is bound to LIKE, so % and _ inside it act as wildcards.
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
							+ " WHERE name like ?";
		
		Object param[] = new Object[1];
		param[0] = name;

		return (Analyses) factory.getSelectObject(new Analyses(factory), stmntGet, param);
	}
	
    /**
     * Returns the existing entry for that month if there is one. Otherwise a new entry linked to
     * this analyses is added to the in-memory list; it is not stored here.
     */
    public AnalysesData createAnalysesData (int year, int month) throws Exception {
    	AnalysesData analysesData = findAnalysesData(year, month);
		if (analysesData==null) {
			analysesData = new AnalysesData(this);
			Calendar c = Toolbox.getCalendar(year, month, 1); // 1st of the month
			analysesData.setMonth(c.getTimeInMillis());
			analysesDatas().add(analysesData); 
		}
		return analysesData;
	}

    /**
     * Matches on the exact millisecond value of the first of the month from Toolbox.getCalendar,
     * so an entry whose month holds any other instant is not found. Returns the first match, or
     * null if none matches. Loads the entries on first use.
     */
    public AnalysesData findAnalysesData (int year, int month) throws Exception {
    	AnalysesData ret = null;
    	Calendar c = Toolbox.getCalendar(year, month, 1); // 1st of the month
    	for (AnalysesData analysesData : analysesDatas()) {
    		if (analysesData.getMonth()==c.getTimeInMillis()) {
    			   ret = analysesData;
    			   break;
    		}
    	}
		
		return ret;
	}
    
    public boolean containsAnalysesData (AnalysesData analysesData) throws Exception {
    	boolean ret = false;
    	for (AnalysesData d : analysesDatas()) {
    		// Uses equals of the entries; month is not compared here.
    		if (d.equals(analysesData)) {
    			ret = true;
    			break;
    		}
		}		
		return ret;
	}
	
	/**
	 * reads the data entries of this analyses on first access
	 */
	public DBObjectList<AnalysesData> analysesDatas() throws Exception {
		// Loaded once; after that the cached list is returned and the database is not read again
		// for this instance.
		if (analysesDataList==null) {
			analysesDataList = AnalysesData.getAll(this);
		}
		return analysesDataList;
	}
    
	/**
	 * information store the sublists to a DBObjectList
	 * and return it
	 */
	@Override
	public DBObjectList<DBObject> subList() {
		// Rebuilt on each call from analysesDataList as it stands, which is null until
		// analysesDatas() has been called.
		subList = new DBObjectList<DBObject>();
		subList.addSub(analysesDataList);
		return subList;
	}
	
	
	@Override
	public void store () throws Exception {
		
		// store the record
		super.store();
	}
	
	
	/**
	 * getDeclaredFields covers only fields declared in Analyses; inherited ones are left to
	 * super.copy. Only boxed simple values are copied, which here means type and channelID.
	 * iChannel and the data entries stay unset in the copy.
	 */
	public Analyses copy (DBFactory targetFactory) throws Exception {
		Analyses ret = new Analyses(targetFactory);
		
		// basic
		super.copy(ret, targetFactory);
		
        // Class specific
        Field[] fields = Analyses.class.getDeclaredFields();
        Object value = null;
        for (int i=0; i<fields.length; i++) {
        	// Static fields such as mainTable and keyGenerator are class-wide, so setting them
        	// would affect every instance.
        	if (!Modifier.isStatic(fields[i].getModifiers())) { // ignore static fields
        		value = fields[i].get(this);

        		if (value instanceof String || 
        				value instanceof Integer ||
        				value instanceof Long ||
        				value instanceof Boolean ||
        				value instanceof BigDecimal ||
        				value instanceof Double ||
        				value instanceof Float ||
        				value instanceof byte[]) { // primitive fields - copied by reflection
        			
        			fields[i].set(ret, value);
        		} 
        	}
        }
		
        // The copy must be inserted into the target, not updated.
        ret.setStoreActionInsertForCopy(); // target must be inserted (and not updated)
        ret.setDirty();
		return ret;
	}
	

    /**
     * fills the data from a given json object
     * @param j the json data
     */
	@Override
	public void init(JSONObject j) {
		// An exception stops the reading. Fields assigned before it keep their new values and the
		// rest keep their old ones.
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
    		name = j.getString("name");
    		description = j.getString("description");
    		timeStamp = j.getDate("timestamp").getTime();
    		dbUserID = j.getLongNull("dbuserid");

			// Class specific
    		type = j.getIntNull("type");
    		channelID = j.getLongNull("channelid");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * creates a json object of this object for rpc calls
     * @return a json object
     */
	@Override
	public JSONObject getJSON() {
		// Keys are lower case and must match those read by init(JSONObject).
		JSONObject j = new JSONObject();
		try {
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			j.put("dbuserid", readID(owner, dbUserID));

			
			// Class specific
			j.put("type", getType());
			j.put("channelid", readID(iChannel, channelID));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}
	
}
