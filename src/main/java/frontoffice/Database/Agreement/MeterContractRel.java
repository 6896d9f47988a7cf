/*
 * Stores a dated link between one Contract and one Meter as a row of the metercontractrel table,
 * with ValidFrom and ValidTill bounds. Constructors keep the linked objects and their IDs, and
 * getContract and getMeter fetch a missing side by ID when first asked. Static get, find and
 * getAll queries fill instances through init(ResultSet), while insert and update write them back
 * with parameter arrays laid out like their statements. JSON export and import share one key set,
 * and copy duplicates the scalar fields for a target factory; store adds no post action.
 */
package frontoffice.Database.Agreement;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Meter.Meter;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class MeterContractRel extends DBObject
{
	static final long serialVersionUID = 6923048602108468930L;
	
	/**
	 * One static generator for all instances, created on first request from that caller's factory
	 * and table and reused afterwards regardless of factory.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	
	protected long contractID = 0;
	/**
	 * Cached Contract; null while only contractID is known, until getContract loads it.
	 */
	protected Contract iContract = null;

	protected long meterID = 0;
	protected Meter iMeter = null;
	
	/**
	 * Millisecond values passed to new Date for the database; left at 0 they are written as the
	 * epoch date.
	 */
	protected long validFrom = 0;
	protected long validTill = 0;
	
	static public String mainTable = "metercontractrel";

	//general constructor
	public MeterContractRel(DBFactory factory) throws Exception 
	{ 
		super(factory); 
	}

	public MeterContractRel(Meter meter, Contract contract) throws Exception
	{
		// The contract supplies the factory, so meter and contract are assumed to live in that
		// same database.
		super(contract.getDBFactory());
		iContract = contract;
		contractID = readID(iContract);
		iMeter = meter;
		meterID = readID(iMeter);
	}

	public MeterContractRel(Contract contract) throws Exception	{
		super(contract.getDBFactory());
		iContract = contract;
		contractID = readID(iContract);
	}

	public MeterContractRel(Meter meter) throws Exception {
		super(meter.getDBFactory());
		iMeter = meter;
		meterID = readID(iMeter);
	}

	public DBKeyGenerator getKeyGenerator() 
	{
		if (keyGenerator==null) keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		return keyGenerator;
	}

	public int getObjectType()
	{
		return 65;
	}
	
	//getter/setter
	public Contract getContract()
	{
		if (iContract==null)
		{
			try {	iContract = Contract.get(getDBFactory(), contractID); }
			catch (Exception e) { e.printStackTrace(); }
		}
		return iContract; 
	}
	
	public Meter getMeter()
	{
		if (iMeter==null)
		{
			// A failed load is printed and leaves iMeter null, so null is returned now and the
			// next call retries.
			try {	iMeter = Meter.get(getDBFactory(), meterID); }
			catch (Exception e) { e.printStackTrace(); }
		}
		return iMeter;
	}
	
	public String getMainTable() { return mainTable; }

	public DBObject getNew() throws Exception
	{
		MeterContractRel meterContractRel = null;
		try {
			// Creates an empty relation holding whichever linked objects this one holds. A
			// SQLException or DBException is swallowed after printing and null is returned; other
			// exceptions escape.
			if (iContract!=null && iMeter!=null) meterContractRel = new MeterContractRel(iMeter, iContract);
			else if (iContract!=null) meterContractRel = new MeterContractRel(iContract);
			else if (iMeter!=null) meterContractRel = new MeterContractRel(iMeter);
			else meterContractRel = new MeterContractRel(getDBFactory());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return meterContractRel;
  }

	public long getValidFrom() { return validFrom; }
	public void setValidFrom(long validFrom) { this.validFrom = set(this.validFrom, validFrom); }

	public long getValidTill() { return validTill; }
	public void setValidTill(long validTill) { this.validTill = set(this.validTill, validTill); }

  public void init(ResultSet rs) throws Exception			
	{
  	//Mandatory first
		super.init(rs);

		// Only the link IDs are filled from the row; the cached objects are left for the getters
		// to resolve.
		contractID = rs.getLong("ContractID");
		
		meterID = rs.getLong("MeterID");
		
		validFrom = getDBTool().getDATE(rs, "ValidFrom");
		validTill = getDBTool().getDATE(rs, "ValidTill");
	}

	static String insertStmnt =
		  "INSERT INTO " + mainTable + " (" 
		+ mainTable + "ID,Name,Description,TimeStamp"
		+ ",ContractID,MeterID,ValidFrom,ValidTill)"
		+ " VALUES (?,?,?,?,?, ?,?,?)";
  
  public long insert() throws Exception
	{
  	Object[] param = new Object[8];
		// Order matches insertStmnt: key, name, description, timestamp, contract ID, meter ID,
		// valid from, valid till.
		param[0] = id;
		param[1] = name;
		param[2] = description;
    // Insert records the current date; update instead writes the held timeStamp.
    param[3] = getCurrentDate();
    param[4] = readID(iContract, contractID);
    param[5] = readID(iMeter, meterID);
    param[6] = new Date(validFrom);
    param[7] = new Date(validTill);

    return executeInsert(insertStmnt, param);
	}
	
	static String updateStmnt =
		  "UPDATE " + mainTable 
		+ " SET NAME=?,DESCRIPTION=?,TimeStamp=? "
		+ ",ContractID=?,MeterID=?,ValidFrom=?,ValidTill=?"
		+ " WHERE " + mainTable + "ID=?";
  
  public int update() throws Exception
	{
  	Object[] param = new Object[8];
  	param[0] = name;
		param[1] = description;
    param[2] = new Date(timeStamp);
    param[3] = readID(iContract, contractID);
    param[4] = readID(iMeter, meterID);
    param[5] = new Date(validFrom);
    param[6] = new Date(validTill);
    // The key is bound last to fill the WHERE placeholder after the seven SET values.
    param[7] = id;
  	
    return executeUpdate(updateStmnt, param);
	}

  public static DBObjectList<MeterContractRel> getAll(Contract contract) throws Exception
  {
  	DBFactory factory = contract.getDBFactory();
  	String stmnt = 
  			"SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " where ContractID=?"
				+ " order by name";
  	Object[] param = new Object[1];
  	param[0] = contract.getID();
  	// Rows whose ContractID equals the contract's ID, ordered by name.
  	return factory.getSelect(MeterContractRel.class, new MeterContractRel(contract), stmnt, param);
  }

  public static DBObjectList<MeterContractRel> getAll(Meter meter) throws Exception
  {
  	DBFactory factory = meter.getDBFactory();
  	String stmnt = 
  			"SELECT * FROM " + factory.getSchema() + "." + mainTable 
				+ " where MeterID=?"
				+ " order by name";
  	Object[] param = new Object[1];
  	param[0] = meter.getID();
  	// Rows whose MeterID equals the meter's ID, ordered by name.
  	return factory.getSelect(MeterContractRel.class, new MeterContractRel(meter), stmnt, param);
  }

  public static MeterContractRel get(DBFactory factory, long pId) throws Exception
  {
  	String stmntGet = 
    		"SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " WHERE MeterContractRelID=?";
  	Object[] param = new Object[1];
  	param[0] = new Long(pId);
    MeterContractRel result = 
    		(MeterContractRel) factory.getSelectObject(new MeterContractRel(factory), stmntGet, param);
    return result;
  }  

  public static MeterContractRel find(DBFactory factory, String name) throws Exception
  {
		String stmntGet = 
  		"SELECT * FROM " + factory.getSchema() + "." + mainTable
			+ " WHERE name like ?";
  	Object[] param = new Object[1];
  	param[0] = name;
    return (MeterContractRel) factory.getSelectObject(new MeterContractRel(factory), stmntGet, param);
  }  

  public DBObjectList<DBObject> subList()
  {
  	// Replaces subList with a new empty list on each call.
  	subList = new DBObjectList<DBObject>();
  	
  	return subList;
  }
  
  public void store() throws Exception
  {
  	super.store();
  	
  	//perform post actions after store action
  	//none
  }
  
  public MeterContractRel copy(DBFactory targetFactory) throws Exception
  {
	  MeterContractRel ret = new MeterContractRel(targetFactory);
	  super.copy(ret, targetFactory);

	  // Only fields declared here are listed; those of the superclass are handled by super.copy.
	  Field[] fields = MeterContractRel.class.getDeclaredFields();
	  Object value = null;
	  for (int i=0; i<fields.length; i++)
	  {
		  if (!Modifier.isStatic(fields[i].getModifiers()))
		  {
			  value = fields[i].get(this);
			  // The long IDs and validity values pass as boxed Long, while the cached Contract and
			  // Meter do not, so the copy starts with them null and resolves them by ID through
			  // targetFactory.
			  if (value instanceof String
					  ||
					  value instanceof Integer
					  ||
					  value instanceof Long
					  ||
					  value instanceof Boolean
					  ||
					  value instanceof BigDecimal
					  ||
					  value instanceof Double
					  ||
					  value instanceof Float
					  ||
					  value instanceof byte[]
							  )
			  {
				  fields[i].set(ret, value);
			  }
		  }
	  }

	  //setting 'storeaction' at least to indicate that it's new from copy
	  ret.setStoreActionInsertForCopy();
	  ret.setDirty();
	  
	  return ret;
  }

	public void init(JSONObject j)
	{
		//Mandatory first
		try {
			// An exception at any key ends the assignments and is only printed, leaving earlier
			// fields updated and later ones unchanged.
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();

			contractID = j.getLongNull("contractid");
			meterID = j.getLongNull("meterid");

			validFrom = j.getLongNull("validfrom");
			validTill = j.getLongNull("validtill");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JSONObject getJSON()
	{
		JSONObject j = new JSONObject();
		try
		{
			// init(JSONObject) ignores this key when reading.
			j.put("dbobjecttype", getObjectType());

			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new java.util.Date(getTimeStamp()));

			// Keys mirror those read by init(JSONObject), so all persisted fields survive a round
			// trip.
			j.put("contractid", readID(iContract, contractID));
			j.put("meterid", readID(iMeter, meterID));

			j.put("validfrom", getValidFrom());
			j.put("validtill", getValidTill());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}

}
