/*
 * Holds one month of figures for a parent Analyses and keeps it in step with the analysesdata
 * table and with JSON for rpc calls. Rows come in through init(ResultSet) or the static lookups
 * and go out through insert or update, whose positional parameter arrays must match the order of
 * the static SQL text. The parent is kept both as an id and as a lazily loaded object, and both
 * are handed to readID wherever the parent id is written. The month is kept as the milliseconds of
 * the first day of a month, so lookups by month compare exact values. copy makes a duplicate in
 * another factory that is marked to be inserted.
 */
package frontoffice.Database.Common;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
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
 * AnalysesData
 */
public class AnalysesData extends DBObject {
	
	static final long serialVersionUID = 8563118545628757160L;
	
    /**
     * the ID key generator
     */
    protected static DBKeyGenerator keyGenerator = null; 
    
    @Override
	public DBKeyGenerator getKeyGenerator () {
    	// The generator is static, so the first instance to ask creates it with its own factory
    	// and main table, and every later AnalysesData reuses that same generator.
    	if (keyGenerator == null) {
    		keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
    	}
		return keyGenerator;
	}
	
	@Override
	public int getObjectType() {
		// This code goes out as "dbobjecttype" in getJSON, so it has to stay distinct from the 53
		// that Analyses returns.
		return 54;
	} 
	
	/*
	 * db fields
	 */
	protected long analysesID = 0; protected Analyses iAnalyses = null; // Analyses
	/**
	 * Epoch milliseconds of the first day of the month, and 0 until set. Analyses.findAnalysesData
	 * matches entries by == on this value.
	 */
	protected long month =  0;
	/**
	 * Every figure defaults to 0 and is boxed as a Double in insert and update, so a figure that
	 * was never set is stored as 0 and not as NULL.
	 */
	protected double work =  0;
	protected double currentPower =  0;
	protected double changedPower =  0;
	protected double lowering =  0;
	protected double costPower =  0;
	protected double economyPercent =  0;
	protected double economy =  0;
	protected double deliveryCosts =  0;
	protected double currentWorkPrice =  0;
	protected double changedWorkPrice =  0;
	protected double currentHours =  0;
	protected double changedHours =  0;
	protected double loweringCount =  0;
	
	
    /**
     * main table
     */
	public static String mainTable = "analysesdata";  
    
	public Analyses getAnalyses() {
		if (iAnalyses==null) {
			// The parent is loaded only when it is first needed. If the load fails, the trace is
			// printed and null is returned, and because iAnalyses stays null the next call tries
			// again.
			try {
				iAnalyses = Analyses.get(getDBFactory(), analysesID);
			} catch (Exception e) {
				e.printStackTrace();
			}  
		}
		return iAnalyses;
	}

	/**
	 * constructor
	 */
	public AnalysesData (DBFactory factory) throws Exception {
		super(factory);
	}
	
    /**
     * constructor for an entry of the given analyses
     *
     * @param analyses the parent analyses
     */
	public AnalysesData (Analyses analyses) throws Exception {
		super(analyses.getDBFactory());
		// Keeping the parent object lets insert, update and getJSON pass it to readID together
		// with the id taken here.
		iAnalyses = analyses;
		analysesID = readID(iAnalyses);
	}
	
	
	@Override
	public String getMainTable() {
		return mainTable;
	}
		
    /**
     * basic AnalysesData for this class 
     *
     * @return a new AnalysesData object
     */
	@Override
	public DBObject getNew() throws Exception {
		AnalysesData reportObject = null;
		try {
			// A template that has a parent hands the same parent to the objects it produces.
			// getAll builds its template this way. A SQLException or DBException is only printed,
			// and null is returned.
			if (iAnalyses!=null) {
				reportObject = new AnalysesData(iAnalyses);
			} else {
				reportObject = new AnalysesData(getDBFactory());
			}
			
		} catch(SQLException e) {
			e.printStackTrace();
		} catch(DBException e) {
			e.printStackTrace();
		}
		return reportObject;
	}


	/**
	 * getter
	 */
	
	public long getMonth() { 
		return month; 
	}
	
	public double getWork() { 
		return work; 
	}

	public double getCurrentPower() { 
		return currentPower; 
	}
	
	public double getChangedPower() { 
		return changedPower; 
	}
	
	public double getLowering() { 
		return lowering; 
	}
	
	public double getLoweringCount() { 
		return loweringCount; 
	}
	
	public double getCostPower() { 
		return costPower; 
	}
	
	
	public double getEconomyPercent() { 
		return economyPercent; 
	}
	
	public double getEconomy() { 
		return economy; 
	}
	
	public double getDeliveryCosts() { 
		return deliveryCosts; 
	}
	
	public double getCurrentWorkPrice() { 
		return currentWorkPrice; 
	}
	
	public double getChangedWorkPrice() { 
		return changedWorkPrice; 
	}
	
	public double getCurrentHours() { 
		return currentHours; 
	}
	
	public double getChangedHours() { 
		return changedHours; 
	}
	

	
 	
 	/*
 	 * setter
 	 */
	public void setMonth (long month) {
		this.month = set(this.month, month);
	}
	
	public void setMonth (int year, int month) {
		// The day is forced to the 1st, so two calls with the same year and month always store the
		// same millisecond value. Analyses.createAnalysesData builds the month value the same way.
		Calendar c = Toolbox.getCalendar(year, month, 1); // 1st of the month
		this.month = set(this.month, c.getTimeInMillis());
	}
	
	
	public void setWork (double work) {
		this.work = set(this.work, work);
	}
	
	public void setCurrentPower (double currentPower) {
		this.currentPower = set(this.currentPower, currentPower);
	}
	
	public void setChangedPower (double changedPower) {
		this.changedPower = set(this.changedPower, changedPower);
	}
	
	public void setLowering (double lowering) {
		this.lowering = set(this.lowering, lowering);
	}
	
	public void setLoweringCount (double loweringCount) {
		this.loweringCount = set(this.loweringCount, loweringCount);
	}
	

	public void setCostPower (double costPower) {
		this.costPower = set(this.costPower, costPower);
	}
	
	public void setEconomyPercent (double economyPercent) {
		this.economyPercent = set(this.economyPercent, economyPercent);
	}
	
	public void setEconomy (double economy) {
		this.economy = set(this.economy, economy);
	}
	
	public void setDeliveryCosts (double deliveryCosts) {
		this.deliveryCosts = set(this.deliveryCosts, deliveryCosts);
	}
	
	public void setCurrentWorkPrice (double currentWorkPrice) {
		this.currentWorkPrice = set(this.currentWorkPrice, currentWorkPrice);
	}
	
	public void setChangedWorkPrice (double changedWorkPrice) {
		this.changedWorkPrice = set(this.changedWorkPrice, changedWorkPrice);
	}
	
	public void setCurrentHours (double currentHours) {
		this.currentHours = set(this.currentHours, currentHours);
	}
	
	public void setChangedHours (double changedHours) {
		this.changedHours = set(this.changedHours, changedHours);
	}
	

	/*
	 * init
	 */
	@Override
	public void init(ResultSet rs) throws Exception {
		super.init(rs);

		analysesID = rs.getLong("AnalysesID");
		// The month column is read through the DB tool as milliseconds, not as a ResultSet date,
		// to match the long field.
		month = getDBTool().getDATE(rs, "Month");
		work = rs.getDouble("Work");
		currentPower = rs.getDouble("CurrentPower");
		changedPower = rs.getDouble("ChangedPower");
		lowering = rs.getDouble("Lowering");
		loweringCount = rs.getDouble("LoweringCount");
		costPower = rs.getDouble("CostPower");
		economyPercent = rs.getDouble("EconomyPercent");
		economy = rs.getDouble("Economy");
		deliveryCosts = rs.getDouble("DeliveryCosts");
		currentWorkPrice = rs.getDouble("CurrentWorkPrice");
		changedWorkPrice = rs.getDouble("ChangedWorkPrice");
		currentHours = rs.getDouble("CurrentHours");
		changedHours = rs.getDouble("ChangedHours");
    }
    
    /**
     * sql text block to insert this object
     */
	static String insertStmnt =
		"INSERT INTO " + mainTable + 
		" ("+mainTable+"ID,Name,Description,TimeStamp"+
		",AnalysesID,Month,Work,currentPower,changedPower,"+
		"lowering,costPower,economyPercent,economy,deliveryCosts,currentWorkPrice,changedWorkPrice,currentHours,changedHours,LoweringCount)" +
		" VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)";
		

	@Override
	public long insert() throws Exception {
		// The indices follow the column list of insertStmnt. LoweringCount is the last column, so
		// its value goes in at index 18 and not next to lowering.
		Object param[] = new Object[19];
		param[0] = id;
		param[1] = name;
		param[2] = description;
		// An insert stamps the current date, while update writes back the stored timeStamp.
		param[3] = getCurrentDate();
		param[4] = readID(iAnalyses, analysesID);
		// The long month is wrapped in a Date so the driver binds it as a date value.
		param[5] = new java.util.Date(month);
		param[6] = (new Double(work));
		param[7] = (new Double(currentPower));
		param[8] = (new Double(changedPower));
		param[9] = (new Double(lowering));
		param[10] = (new Double(costPower));
		param[11] = (new Double(economyPercent));
		param[12] = (new Double(economy));
		param[13] = (new Double(deliveryCosts));
		param[14] = (new Double(currentWorkPrice));
		param[15] = (new Double(changedWorkPrice));
		param[16] = (new Double(currentHours));
		param[17] = (new Double(changedHours));
		param[18] = (new Double(loweringCount));
		return executeInsert(insertStmnt, param);
	}

    
    /**
     * sql text block to update this object
     */
	static String updateStmnt = 
		"UPDATE " + mainTable +  
			" SET NAME=?,DESCRIPTION=?,TimeStamp=? " +
			",AnalysesID=?,Month=?,"+
			"Work=?,currentPower=?,changedPower=?,lowering=?,costPower=?,"+ 
			"economyPercent=?,economy=?,deliveryCosts=?,currentWorkPrice=?,changedWorkPrice=?,currentHours=?,changedHours=?,LoweringCount=?"+
			" WHERE "+mainTable+"ID=?";

	@Override
	public int update() throws Exception {
		// The first 18 entries follow the SET list, and the last one feeds the WHERE placeholder.
		Object param[] = new Object[19];
		param[0] = name;
		param[1] = description;
		// The loaded timestamp is written back unchanged instead of being replaced by the current
		// date.
		param[2] = new java.util.Date(timeStamp); // remember the original timestamp
		param[3] = readID(iAnalyses, analysesID);
		param[4] = new java.util.Date(month);
		param[5] = (new Double(work));
		param[6] = (new Double(currentPower));
		param[7] = (new Double(changedPower));
		param[8] = (new Double(lowering));
		param[9] = (new Double(costPower));
		param[10] = (new Double(economyPercent));
		param[11] = (new Double(economy));
		param[12] = (new Double(deliveryCosts));
		param[13] = (new Double(currentWorkPrice));
		param[14] = (new Double(changedWorkPrice));
		param[15] = (new Double(currentHours));
		param[16] = (new Double(changedHours));
		param[17] = (new Double(loweringCount));
		
		// The id goes last because the WHERE clause is the last placeholder in updateStmnt.
		param[18] = id;
		return executeUpdate(updateStmnt, param);
	}
	
	
	/**
	 * gets all data entries of an analyses
	 * @param report the parent analyses
	 * @return the list of data entries for the specified analyses
	 * @throws Exception
	 */
	public static DBObjectList<AnalysesData> getAll(Analyses report) throws Exception {
		// The parent's factory and schema are used, and only rows whose AnalysesID equals the
		// parent's id are selected, sorted by name.
		DBFactory factory = report.getDBFactory();
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + 
			" where AnalysesID=?"+
			" order by name";
		Object param[] = new Object[1];
		param[0] = report.getID();
		return factory.getSelect(AnalysesData.class, new AnalysesData(report), stmnt, param);
	}
	
	/**
	 * gets a specific instance by id
	 * @param factory the database factory
	 * @param pId the id of the desired object
	 * @return the object
	 * @throws Exception
	 */
	public static AnalysesData get(DBFactory factory, long pId) throws Exception {
		
		// The key column is mainTable plus "ID", the same first column that insert fills.
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
							+ " WHERE AnalysesDataID=?";
		
		Object param[] = new Object[1];
		param[0] = new Long(pId);
		AnalysesData analysesData = (AnalysesData) factory.getSelectObject(new AnalysesData(factory), stmntGet, param);
		
		return analysesData;
	}

	
	/**
	 * finds an instance by name
	 * @param factory the database factory
	 * @param name the name to search for
	 * @return the object (null if not found)
	 * @throws Exception
	 */
	public static AnalysesData find(DBFactory factory, String name) throws Exception {
		
		// The match uses LIKE, so wildcard characters in name act as patterns. The cast expects a
		// single object back.
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " WHERE name like ?";

		Object param[] = new Object[1];
		param[0] = name;

		return (AnalysesData) factory.getSelectObject(new AnalysesData(factory), stmntGet, param);
	}
	
	/**
	 * information store the sublists to a DBObjectList
	 * and return it
	 */
	@Override
	public DBObjectList<DBObject> subList() {
		// Entries own no child lists, so a new empty list is built on every call. Analyses.subList
		// is the one that adds these entries as its sublist.
		subList = new DBObjectList<DBObject>();
		return subList;
	}
	
	@Override
	public void store () throws Exception {
		
		// store the record
		super.store();
	}
	
	/* copy the database object
	 * 
	 */
	public AnalysesData copy (DBFactory targetFactory) throws Exception {
		// The target is created with no parent object. The reflection loop below carries over only
		// the parent id.
		AnalysesData ret = new AnalysesData(targetFactory);
		
		// basic
		super.copy(ret, targetFactory);

        // Class specific
        Field[] fields = AnalysesData.class.getDeclaredFields();
        Object value = null;
        // Field.get boxes the primitive long and double fields, so analysesID, month and every
        // figure pass the instanceof test and are copied. iAnalyses holds an Analyses, so it is
        // skipped, along with any null value.
        for (int i=0; i<fields.length; i++) {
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
		
        // Without this flag the copy would be stored as an update against the source id.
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
		try {
			// The keys are the lowercase names written by getJSON. A failure on any key skips the
			// rest and is only printed, which can leave the object partly filled.
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
    		name = j.getString("name");
    		description = j.getString("description");
    		timeStamp = j.getDate("timestamp").getTime();

			// Class specific
    		analysesID = j.getLongNull("analysesid");
    		// The month arrives as a raw millisecond number, matching getJSON, while the timestamp
    		// is read as a date.
    		month = j.getLongNull("month");
    		work = j.getDoubleNull("work");
    		currentPower = j.getDoubleNull("currentpower");
    		changedPower = j.getDoubleNull("changedpower");
    		lowering = j.getDoubleNull("lowering");
    		costPower = j.getDoubleNull("costpower");
    		economyPercent = j.getDoubleNull("economypercent");
    		economy = j.getDoubleNull("economy");
    		deliveryCosts = j.getDoubleNull("deliverycosts");
    		currentWorkPrice = j.getDoubleNull("currentworkprice");
    		changedWorkPrice = j.getDoubleNull("changedworkprice");
    		currentHours = j.getDoubleNull("currenthours");
    		changedHours = j.getDoubleNull("changedhours");
    		loweringCount = j.getDoubleNull("loweringcount");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * creates a json object of this object for rpc calls
     * @return all object data in a json object
     */
	@Override
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		try {
			// These keys mirror the ones read in init(JSONObject), plus dbobjecttype, which tells
			// the receiver which class to build.
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			// The parent id is resolved the same way as in insert and update, so an attached
			// parent object is taken into account.
			j.put("analysesid", readID(iAnalyses, analysesID));
			// The month is sent as a plain long and the timestamp as a Date, and init(JSONObject)
			// reads each of them back in that same form.
			j.put("month", getMonth());
			j.put("work", getWork());
			j.put("currentpower", getCurrentPower());
			j.put("changedpower", getChangedPower());
			j.put("lowering", getLowering());
			j.put("costpower", getCostPower());
			j.put("economypercent", getEconomyPercent());
			j.put("economy", getEconomy());
			j.put("deliverycosts", getDeliveryCosts());
			j.put("currentworkprice", getCurrentWorkPrice());
			j.put("changedworkprice", getChangedWorkPrice());
			j.put("currenthours", getCurrentHours());
			j.put("changedhours", getChangedHours());
			j.put("loweringcount", getLoweringCount());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}
	
}
