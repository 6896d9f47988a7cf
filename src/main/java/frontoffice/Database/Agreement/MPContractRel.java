/*
 * Stores a dated link between one Contract and one MeasurePos as a row of the mpcontractrel table,
 * bounded by ValidFrom and ValidTill. Constructors record the linked objects and their IDs, and
 * the getters reload a missing side by ID on first use. Rows come in through init(ResultSet) from
 * the static get, find and getAll queries, and go out through insert or update, whose parameter
 * arrays follow the prepared statements. init(JSONObject) and getJSON use the same keys, and copy
 * clones the scalar fields for another factory. After each store, the linked MeasurePos resets its
 * relation list.
 */
package frontoffice.Database.Agreement;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class MPContractRel extends DBObject
{
	static final long serialVersionUID = 6923048601108468930L;
	
	/**
	 * Static, so one generator serves every instance; it is built from the factory and table of
	 * whichever instance asks first, and later instances reuse it whatever factory they hold.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	
	protected long contractID = 0;
	/**
	 * Cached linked object; may be null while contractID is set, in which case getContract loads
	 * it.
	 */
	protected Contract iContract = null;

	protected long measurePosID = 0;
	protected MeasurePos iMeasurePos = null;
	
	/**
	 * Held as milliseconds, since both are wrapped in java.util.Date for insert and update; the
	 * default 0 is written as the epoch date.
	 */
	protected long validFrom = 0;
	protected long validTill = 0;
	
	static public String mainTable = "mpcontractrel";

	//general constructor
	public MPContractRel(DBFactory factory) throws Exception 
	{ 
		super(factory); 
	}

	/**
	 * The factory comes from the contract, so both linked objects are expected to belong to that
	 * database.
	 */
	public MPContractRel(MeasurePos measurePos, Contract contract) throws Exception
	{
		super(contract.getDBFactory());
		iContract = contract;
		contractID = readID(iContract);
		iMeasurePos = measurePos;
		measurePosID = readID(iMeasurePos);
	}

	public MPContractRel(Contract contract) throws Exception	
	{
		super(contract.getDBFactory());
		iContract = contract;
		contractID = readID(iContract);
	}

	public MPContractRel(MeasurePos measurePos) throws Exception	
	{
		super(measurePos.getDBFactory());
		iMeasurePos = measurePos;
		measurePosID = readID(iMeasurePos);
	}

	public DBKeyGenerator getKeyGenerator() 
	{
		if (keyGenerator==null) keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		return keyGenerator;
	}

	public int getObjectType()
	{
		return 26;
	}
	
	//getter/setter
	public Contract getContract()
	{
		if (iContract==null)
		{
			// On failure the stack trace is printed and null is returned; iContract stays null, so
			// the next call tries the load again.
			try {	iContract = Contract.get(getDBFactory(), contractID); }
			catch (Exception e) { e.printStackTrace(); }
		}
		return iContract; 
	}
	
	public MeasurePos getMeasurePos()
	{
		if (iMeasurePos==null)
		{
			try {	iMeasurePos = MeasurePos.get(getDBFactory(), measurePosID); }
			catch (Exception e) { e.printStackTrace(); }
		}
		return iMeasurePos;
	}
	
	public String getMainTable() { return mainTable; }

	public DBObject getNew() throws Exception
	{
		MPContractRel mpContractRel = null;
		try {
			// Builds a blank relation that carries the same linked objects as this one, picking
			// the constructor by which of the two are set. A SQLException or DBException is only
			// printed and null is returned; any other exception from a constructor propagates.
			if (iContract!=null && iMeasurePos!=null) mpContractRel = new MPContractRel(iMeasurePos, iContract);
			else if (iContract!=null) mpContractRel = new MPContractRel(iContract);
			else if (iMeasurePos!=null) mpContractRel = new MPContractRel(iMeasurePos);
			else mpContractRel = new MPContractRel(getDBFactory());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return mpContractRel;
  }

	public long getValidFrom() { return validFrom; }
	public void setValidFrom(long validFrom) { this.validFrom = set(this.validFrom, validFrom); }

	public long getValidTill() { return validTill; }
	public void setValidTill(long validTill) { this.validTill = set(this.validTill, validTill); }

  public void init(ResultSet rs) throws Exception			
	{
  	//Mandatory first
		super.init(rs);

		// Only the IDs are read here; the cached Contract and MeasurePos are left as they were and
		// are loaded by the getters on demand.
		contractID = rs.getLong("ContractID");
		
		measurePosID = rs.getLong("MeasurePosID");
		
		validFrom = getDBTool().getDATE(rs, "ValidFrom");
		validTill = getDBTool().getDATE(rs, "ValidTill");
	}

	static String insertStmnt =
		  "INSERT INTO " + mainTable + " (" 
		+ mainTable + "ID,Name,Description,TimeStamp"
		+ ",ContractID,MeasurePosID,ValidFrom,ValidTill)"
		+ " VALUES (?,?,?,?,?, ?,?,?)";
  
  public long insert() throws Exception
	{
  	Object[] param = new Object[8];
		// The eight entries follow the column order of insertStmnt: key, name, description,
		// timestamp, the two link IDs, then the two validity dates.
		param[0] = id;
		param[1] = name;
		param[2] = description;
    // Insert stamps the current date, while update writes the timeStamp field already held.
    param[3] = getCurrentDate();
    param[4] = readID(iContract, contractID);
    param[5] = readID(iMeasurePos, measurePosID);
    param[6] = new Date(validFrom);
    param[7] = new Date(validTill);

    return executeInsert(insertStmnt, param);
	}
	
	static String updateStmnt =
		  "UPDATE " + mainTable 
		+ " SET NAME=?,DESCRIPTION=?,TimeStamp=? "
		+ ",ContractID=?,MeasurePosID=?,ValidFrom=?,ValidTill=?"
		+ " WHERE " + mainTable + "ID=?";
  
  public int update() throws Exception
	{
  	Object[] param = new Object[8];
  	param[0] = name;
		param[1] = description;
    param[2] = new Date(timeStamp);
    param[3] = readID(iContract, contractID);
    param[4] = readID(iMeasurePos, measurePosID);
    param[5] = new Date(validFrom);
    param[6] = new Date(validTill);
    // The key goes last because the WHERE placeholder follows the seven SET placeholders.
    param[7] = id;
  	
    return executeUpdate(updateStmnt, param);
	}

  public static DBObjectList<MPContractRel> getAll(Contract contract) throws Exception
  {
  	DBFactory factory = contract.getDBFactory();
  	String stmnt = 
  			"SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " where ContractID=?"
				+ " order by name";
  	Object[] param = new Object[1];
  	param[0] = contract.getID();
  	// Returns the rows whose ContractID equals the contract's ID, ordered by name.
  	return factory.getSelect(MPContractRel.class, new MPContractRel(contract), stmnt, param);
  }

  public static DBObjectList<MPContractRel> getAll(MeasurePos measurePos) throws Exception
  {
  	DBFactory factory = measurePos.getDBFactory();
  	String stmnt = 
  			"SELECT * FROM " + factory.getSchema() + "." + mainTable 
				+ " where MeasurePosID=?"
				+ " order by name";
  	Object[] param = new Object[1];
  	param[0] = measurePos.getID();
  	return factory.getSelect(MPContractRel.class, new MPContractRel(measurePos), stmnt, param);
  }

  public static MPContractRel get(DBFactory factory, long pId) throws Exception
  {
  	String stmntGet = 
    		"SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " WHERE MPContractRelID=?";
  	Object[] param = new Object[1];
  	param[0] = new Long(pId);
    MPContractRel result = 
    		(MPContractRel) factory.getSelectObject(new MPContractRel(factory), stmntGet, param);
    return result;
  }  

  public static MPContractRel find(DBFactory factory, String name) throws Exception
  {
		String stmntGet = 
  		"SELECT * FROM " + factory.getSchema() + "." + mainTable
			+ " WHERE name like ?";
  	Object[] param = new Object[1];
  	param[0] = name;
    return (MPContractRel) factory.getSelectObject(new MPContractRel(factory), stmntGet, param);
  }  

  public DBObjectList<DBObject> subList()
  {
  	// A fresh empty list is stored and returned on each call.
  	subList = new DBObjectList<DBObject>();
  	
  	return subList;
  }
  
  public void store() throws Exception
  {
  	super.store();
  	
  	//perform post actions after store action
  	MeasurePos measurePos = getMeasurePos();
  	if (measurePos != null)
  		measurePos.resetMPContractRelList();
  }
  
  public MPContractRel copy(DBFactory targetFactory) throws Exception
  {
	  MPContractRel ret = new MPContractRel(targetFactory);
	  super.copy(ret, targetFactory);

	  // getDeclaredFields lists only this class's fields, so inherited state is left to
	  // super.copy.
	  Field[] fields = MPContractRel.class.getDeclaredFields();
	  Object value = null;
	  for (int i=0; i<fields.length; i++)
	  {
		  if (!Modifier.isStatic(fields[i].getModifiers()))
		  {
			  value = fields[i].get(this);
			  // long fields arrive boxed as Long, so the IDs and validity values are copied; the
			  // cached Contract and MeasurePos fail this test and stay null in the copy, to be
			  // loaded by ID through targetFactory.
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
			// Any exception stops the remaining assignments and is only printed, so fields before
			// the failing key take the new values and later ones keep what they had.
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();

			contractID = j.getLongNull("contractid");
			measurePosID = j.getLongNull("measureposid");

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
			// Written for the reader of the JSON; init(JSONObject) does not read it back.
			j.put("dbobjecttype", getObjectType());

			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new java.util.Date(getTimeStamp()));

			// These keys match those read by init(JSONObject), so every persisted field
			// round-trips.
			j.put("contractid", readID(iContract, contractID));
			j.put("measureposid", readID(iMeasurePos, measurePosID));

			j.put("validfrom", getValidFrom());
			j.put("validtill", getValidTill());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}

}
