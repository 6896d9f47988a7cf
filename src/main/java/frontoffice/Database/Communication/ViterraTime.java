/*
 * Represents a timestamp paired with a status code, read as distinct pairs from the dataset table
 * rather than from its own viterratime table. getAll runs that query over a time window with
 * status above 10000, and init(ResultSet) fills only time and status, so id stays unset for rows
 * loaded this way. getTypeName turns four of those status codes into short labels. JSON conversion
 * carries both the inherited timeStamp and this class's time field.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class ViterraTime extends DBObject implements Serializable  {
	
	protected long time = 0;

	protected int status = 0;
	
	static final long serialVersionUID = 6095373367794978689L;
	

	
	/**
	 * Shared by every ViterraTime instance and created on the first getKeyGenerator call.
	 */
	protected static DBKeyGenerator keyGenerator=null;
	public static String mainTable="viterratime"; 
	
	public ViterraTime(DBFactory d) throws Exception {
		super(d);
	}
	


	public DBKeyGenerator getKeyGenerator() {
		if(keyGenerator==null){
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		}
		return keyGenerator;
	}

	/**
	 * Fixed type code, written as "dbobjecttype" in getJSON.
	 */
	public int getObjectType()  {
		return 108;
	}


	public long getTime() {
		return time;
	}

	
	public int getStatus(){
		return status;
	}
	
	/**
	 * Maps status 10001 through 10004 to four labels; any other status, including 0 before
	 * loading, yields "XXX".
	 */
	public String getTypeName(){
		String s="XXX";
		switch (status) {
			case 10001:
				s="LBC";
				break;
			case 10002:
				s="LMC";
				break;
			case 10003:
				s="LDC";
				break;
			case 10004:
				s="LMMC";
				break;
				
			default:
				break;
		}
		return s;
	}
	
	public String getMainTable() {
		return mainTable;
	}

	/**
	 * Returns null if construction throws SQLException or DBException; other exceptions propagate.
	 */
	public DBObject getNew() throws Exception {
		DBObject o =null;

		try {
			ViterraTime c = new ViterraTime(getDBFactory());
			o=c;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}

		return o;
	}

	/*
	 * Initialize this object with data from the ResultSet. The ResultSet is
	 * not advanced.
	 */
	public void init(ResultSet rs) throws Exception {
	
		// The TimeStamp column is stored in time, not in the inherited timeStamp.
		time = getDBTool().getDATE(rs,"TimeStamp");
		status=rs.getInt("Status");
		
	}
		


	public long insert() throws Exception {
		long iRet = 0;

		return iRet;
	}


	

	public int update() throws Exception {
		int iRet = 0;
		return iRet;
	}

	

	/**
	 * Window bounds are epoch milliseconds; the lower bound is exclusive and the upper inclusive.
	 * DISTINCT collapses rows sharing both timestamp and status, so three dataset rows at one
	 * instant with status 10002 give a single object.
	 */
	public static DBObjectList<ViterraTime> getAll(DBFactory dbFactory,long from,long till) throws Exception {
		String stmnt=
			"SELECT distinct timestamp,status FROM " + 
			dbFactory.getSchema() + "." + "dataset" +
			" where status>10000 "+
			" and timeStamp>? and timestamp<=? "+
			" order by timeStamp,status";
		
		Object a[] = { new Date(from), new Date(till) };
		return dbFactory.getSelect(ViterraTime.class,
				new ViterraTime(dbFactory), stmnt, a);
	}


	/**
	 * Each call installs a new empty list, so this object reports no children.
	 */
	public DBObjectList<DBObject> subList() {
		subList = new DBObjectList<DBObject>();
		return subList;
	}

	public void store() throws Exception {
		super.store();
	}
	
	
	/**
	 * Key order matters: an exception at any key skips the assignments after it and only prints
	 * the trace.
	 */
	public void init(JSONObject j) {
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
			time =j.getDate("time").getTime();
			status =j.getIntNull("status");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		
		try {
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			j.put("time",new Date(getTime()));
			j.put("status", getStatus());
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return j;
	}

}
