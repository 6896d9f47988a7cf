/*
 * Maps one row of the co2value table: a numeric value with a validity period, tied to a parent
 * Contract by ID. Rows are loaded by the static get, getAll and find queries into init(ResultSet),
 * or from JSON through init(JSONObject). They are saved by insert and update, whose parameter
 * arrays follow the column order of the static SQL strings. The SQL covers ValidFrom but not
 * ValidTill, so validTill moves only through JSON, copy and its setter. Setters route old and new
 * values through the base class set helper.
 */
package frontoffice.Database.Agreement;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class CO2Value extends DBObject
{
	static final long serialVersionUID = -4588092138634973134L;
	/**
	 * Static, so one generator serves every CO2Value; it is created on first use with the factory
	 * of the first caller.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	protected long contractID = 0;
	protected Contract iContract = null;
	public static String mainTable = "co2value";
	protected double value;
	/**
	 * Milliseconds, as insert turns it into a Date and getValidFromInt divides it by 1000.
	 */
	protected long validFrom;
	protected long validTill;

	public CO2Value(DBFactory factory) throws Exception
	{
		super(factory);
		value = 0;
		validFrom = 0;
		// Zero is the default for both bounds; getValidTill reacts to a zero end date.
		validTill = 0;
	}

	public CO2Value(Contract contract) throws Exception
	{
		super(contract.getDBFactory());
		iContract = contract;
		contractID = readID(iContract);
		value = 0;
		validFrom = 0;
		validTill = 0;
	}

	public DBKeyGenerator getKeyGenerator()
	{
		if (keyGenerator == null)
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		return keyGenerator;
	}

	public int getObjectType()
	{
		return 96;
	}

	public Contract getContract()
	{
		// Lazy load by contractID; on failure the trace is printed, null is returned and the next
		// call retries.
		if (iContract == null)
		{
			try
			{
				iContract = Contract.get(getDBFactory(), contractID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return iContract;
	}

	public String getMainTable()
	{
		return mainTable;
	}

	public DBObject getNew() throws Exception
	{
		CO2Value co2Value = null;
		try
		{
			// Empty sibling keeping the contract when one is held. SQLException and DBException
			// are printed and give null.
			if (iContract != null)
			{
				co2Value = new CO2Value(iContract);
			}
			else
				co2Value = new CO2Value(getDBFactory());
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (DBException e)
		{
			e.printStackTrace();
		}
		return co2Value;
	}

	public double getValue()
	{
		return value;
	}

	public void setValue(double value)
	{
		// The base class set receives the old and new value, and its result becomes the field.
		this.value = set(this.value, value);
	}

	public long getValidFrom()
	{
		return validFrom;
	}

	public void setValidFrom(long validFrom)
	{
		this.validFrom = set(this.validFrom, validFrom);
	}

	public long getValidTill()
	{
		// A zero end date prints the current call stack to standard error but is still returned;
		// getJSON calls this, so serialising an unset bound also prints a trace.
		if (validTill == 0)
			Thread.dumpStack();
		return validTill;
	}

	public void setValidTill(long validTill)
	{
		this.validTill = set(this.validTill, validTill);
	}

	public void init(ResultSet rs) throws Exception
	{
		super.init(rs);
		// ValidTill is not read here, so objects loaded from the database keep validTill at zero.
		contractID = rs.getLong("ContractID");
		value = rs.getDouble("Value");
		validFrom = getDBTool().getDATE(rs, "ValidFrom");
	}

	public int getValidFromInt()
	{
		// Milliseconds to whole seconds, truncated: 1500 gives 1. The int cast wraps once the
		// seconds pass Integer.MAX_VALUE.
		return (int) (validFrom / 1000);
	}

	// Insert Statement
	static String insertStmnt = "INSERT INTO " + mainTable + " (" + mainTable + "ID,Name,Description,TimeStamp" + ",ContractID,Value,ValidFrom)"
			+ " VALUES (?,?,?,?,?, ?,?)";

	/**
	 * Order follows insertStmnt: ID, name, description, a fresh date, contract ID, value, then
	 * validFrom as a Date.
	 */
	public long insert() throws Exception
	{
		Object[] param = new Object[7];
		param[0] = new Long(id);
		param[1] = name;
		param[2] = description;
		param[3] = getCurrentDate();
		param[4] = readID(iContract, contractID);
		param[5] = new Double(value);
		param[6] = new Date(validFrom);
		return executeInsert(insertStmnt, param);
	}

	// Update Statement
	static String updateStmnt = "UPDATE " + mainTable + " SET NAME=?,DESCRIPTION=?,TimeStamp=? " + ",ContractID=?,Value=?,ValidFrom=?" + " WHERE " + mainTable
			+ "ID=?";

	/**
	 * Stored timeStamp is written back, and the ID goes last for the WHERE clause.
	 */
	public int update() throws Exception
	{
		Object[] param = new Object[7];
		param[0] = name;
		param[1] = description;
		param[2] = new Date(timeStamp);
		param[3] = readID(iContract, contractID);
		param[4] = new Double(value);
		param[5] = new Date(validFrom);
		param[6] = new Long(id);
		return executeUpdate(updateStmnt, param);
	}

	public static DBObjectList<CO2Value> getAll(Contract contract) throws Exception
	{
		DBFactory factory = contract.getDBFactory();
		// All values of one contract, sorted by name.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where ContractID=?" + " order by name";
		Object[] param = new Object[1];
		param[0] = contract.getID();
		return factory.getSelect(CO2Value.class, new CO2Value(contract), stmnt, param);
	}

	public static CO2Value get(DBFactory factory, long pId) throws Exception
	{
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE CO2ValueID=?";
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		CO2Value co2Value = (CO2Value) factory.getSelectObject(new CO2Value(factory), stmntGet, param);
		return co2Value;
	}

	public static CO2Value find(DBFactory factory, String name) throws Exception
	{
		// Matched with SQL LIKE, so % and _ in name act as wildcards.
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE name like ?";
		Object[] param = new Object[1];
		param[0] = name;
		return (CO2Value) factory.getSelectObject(new CO2Value(factory), stmntGet, param);
	}

	public DBObjectList<DBObject> subList()
	{
		// No child objects: each call replaces subList with a new empty list.
		subList = new DBObjectList<DBObject>();
		return subList;
	}

	public void store() throws Exception
	{
		super.store();
	}

	public CO2Value copy(DBFactory targetFactory) throws Exception
	{
		CO2Value ret = new CO2Value(targetFactory);
		super.copy((DBObject) ret, targetFactory);

		// Field.get boxes the primitives, so contractID, value, validFrom and validTill are
		// copied, while the cached iContract reference is not.
		Field[] fields = CO2Value.class.getDeclaredFields();
		Object fieldValue = null;

		for (int i = 0; i < fields.length; i++)
		{
			if (!Modifier.isStatic(fields[i].getModifiers()))
			{
				fieldValue = fields[i].get((Object) this);
				if (fieldValue instanceof String || fieldValue instanceof Integer || fieldValue instanceof Long || fieldValue instanceof Boolean
						|| fieldValue instanceof BigDecimal || fieldValue instanceof Double || fieldValue instanceof Float || fieldValue instanceof byte[])
					fields[i].set((Object) ret, fieldValue);
			}
		}
		// Base-class helpers flag the copy for insertion and as changed.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}

	/* *************************************************************************************************************** */
	/* ********************************************************* JSON ************************************************ */
	/* *************************************************************************************************************** */

	public void init(JSONObject j)
	{
		// A failed read is printed; fields read before it stay set and later ones keep their
		// values.
		try
		{
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
			// The link, value and bounds use the Null getters, unlike id.
			contractID = j.getLongNull("contractid");
			value = j.getDoubleNull("value");
			validFrom = j.getLongNull("validfrom");
			validTill = j.getLongNull("validtill");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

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
			j.put("timestamp", new Date(getTimeStamp()));
			j.put("contractid", readID(iContract, contractID));
			j.put("value", getValue());
			j.put("validfrom", getValidFrom());
			// Goes through getValidTill, so a zero end date also dumps a stack trace here.
			j.put("validtill", getValidTill());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return j;
	}

}
