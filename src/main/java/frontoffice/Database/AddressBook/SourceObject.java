/*
 * Maps one row of the sourceobject table, which ties a record to a parent SourceGroup and an
 * AddressDataSource by their IDs. Rows come in through init(ResultSet), fed by the static get and
 * getAll queries, or through init(JSONObject). They go out through insert and update, whose
 * parameter arrays must follow the column order of the static SQL strings. Each link is held both
 * as an ID and as a lazily loaded object, and insert, update and getJSON pass both to readID. copy
 * and getJSON produce detached forms for another factory or for JSON.
 */
package frontoffice.Database.AddressBook;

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

public class SourceObject extends DBObject
{
	static final long serialVersionUID = -6179584714714128017L;
	/**
	 * Static, so one generator is shared by every SourceObject; getKeyGenerator builds it on first
	 * use with the factory of whichever instance asks first.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	protected long sourceGroupID = 0;
	protected SourceGroup iSourceGroup = null;
	/**
	 * Public and non-final, but insertStmnt and updateStmnt concatenate it once at class
	 * initialisation, so a later change reaches get, getAll and getMainTable and not those two
	 * statements.
	 */
	public static String mainTable = "sourceobject";
	AddressDataSource iAddressDataSource = null;
	protected long addressDataSourceID = 0;

	public SourceObject(DBFactory factory) throws Exception
	{
		super(factory);
	}

	public SourceObject(SourceGroup sourceGroup, AddressDataSource addressDataSource) throws Exception
	{
		super(sourceGroup.getDBFactory());
		iSourceGroup = sourceGroup;
		// The parent's ID is stored next to the object reference, so the row keeps its link even
		// when only the ID is later known, as after init(ResultSet).
		sourceGroupID = readID(iSourceGroup);
		iAddressDataSource = addressDataSource;
		addressDataSourceID = readID(iAddressDataSource);
	}

	public SourceObject(SourceGroup sourceGroup) throws Exception
	{
		super(sourceGroup.getDBFactory());
		iSourceGroup = sourceGroup;
		sourceGroupID = readID(iSourceGroup);
	}

	public AddressDataSource getAddressDataSource()
	{
		// Lazy load by addressDataSourceID; if the query throws, the trace is printed, null is
		// returned and the next call tries again.
		if (iAddressDataSource == null)
		{
			try
			{
				iAddressDataSource = AddressDataSource.get(getDBFactory(), this.addressDataSourceID);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return iAddressDataSource;
	}

	public DBKeyGenerator getKeyGenerator()
	{
		if (keyGenerator == null)
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		return keyGenerator;
	}

	public int getObjectType()
	{
		// Fixed type code for this class, also written to JSON as dbobjecttype.
		return 44;
	}

	public SourceGroup getSourceGroup()
	{
		if (iSourceGroup == null)
		{
			try
			{
				iSourceGroup = SourceGroup.get(getDBFactory(), this.sourceGroupID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return iSourceGroup;
	}

	public String getMainTable()
	{
		return mainTable;
	}

	public DBObject getNew() throws Exception
	{
		// Builds an empty sibling that keeps whichever parents this instance holds: both, only the
		// group, or neither. SQLException and DBException are printed and yield null, while other
		// exceptions propagate.
		DBObject addressDataSource = null;
		try
		{
			if (iSourceGroup != null && iAddressDataSource != null)
			{
				addressDataSource = (DBObject) new SourceObject(iSourceGroup, iAddressDataSource);
			}
			else if (iSourceGroup != null)
				addressDataSource = (DBObject) new SourceObject(iSourceGroup);
			else
				addressDataSource = (DBObject) new SourceObject(getDBFactory());
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (DBException e)
		{
			e.printStackTrace();
		}
		return addressDataSource;
	}

	public void init(ResultSet rs) throws Exception
	{
		super.init(rs);
		// The base class reads the shared columns first; these two names must match the
		// sourceobject table.
		sourceGroupID = rs.getLong("SourceGroupID");
		addressDataSourceID = rs.getLong("AddressDataSourceID");
	}

	// Insert Statement
	static String insertStmnt = "INSERT INTO " + mainTable + " (" + mainTable + "ID,Name,Description,TimeStamp" + ",SourceGroupID,AddressDataSourceID)"
			+ " VALUES (?,?,?,?,?, ?)";

	/**
	 * Parameter order mirrors insertStmnt: ID, name, description, a fresh date from getCurrentDate
	 * rather than the stored timeStamp, then the two link IDs.
	 */
	public long insert() throws Exception
	{
		Object[] param = new Object[6];
		param[0] = new Long(id);
		param[1] = name;
		param[2] = description;
		param[3] = getCurrentDate();
		param[4] = readID(iSourceGroup, sourceGroupID);
		param[5] = readID(iAddressDataSource, addressDataSourceID);
		return executeInsert(insertStmnt, param);
	}

	// Update Statement
	static String updateStmnt = "UPDATE " + mainTable + " SET NAME=?,DESCRIPTION=?,TimeStamp=? " + ",SourceGroupID=?,AddressDataSourceID=?" + " WHERE " + mainTable
			+ "ID=?";

	/**
	 * Unlike insert, this writes the stored timeStamp back, and the ID goes last to fill the WHERE
	 * clause.
	 */
	public int update() throws Exception
	{
		Object[] param = new Object[6];
		param[0] = name;
		param[1] = description;
		param[2] = new Date(timeStamp);
		param[3] = readID(iSourceGroup, sourceGroupID);
		param[4] = readID(iAddressDataSource, addressDataSourceID);
		param[5] = new Long(id);
		return executeUpdate(updateStmnt, param);
	}

	public static DBObjectList<SourceObject> getAll(SourceGroup sourceGroup) throws Exception
	{
		DBFactory factory = sourceGroup.getDBFactory();
		// Schema-qualified query for one group's objects, sorted by name; a SourceObject built
		// from the same group is handed to getSelect with the class.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where SourceGroupID=?" + " order by name";
		Object[] param = new Object[1];
		param[0] = sourceGroup.getID();
		DBObjectList<SourceObject> list = factory.getSelect(SourceObject.class, new SourceObject(sourceGroup), stmnt, param);
		return list;
	}

	public static SourceObject get(DBFactory factory, long pId) throws Exception
	{
		// Single-row lookup by primary key; the result is cast to SourceObject.
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE SourceObjectID=?";
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		SourceObject sourceObject = (SourceObject) factory.getSelectObject(new SourceObject(factory), stmntGet, param);
		return sourceObject;
	}

	public DBObjectList<DBObject> subList()
	{
		// No child objects: each call replaces the inherited subList with a new empty list.
		subList = new DBObjectList<DBObject>();
		return subList;
	}

	public void store() throws Exception
	{
		super.store();
	}

	public SourceObject copy(DBFactory targetFactory) throws Exception
	{
		SourceObject ret = new SourceObject(targetFactory);
		super.copy((DBObject) ret, targetFactory);

		// Copies every non-static field declared here whose value is a String, boxed number,
		// Boolean, BigDecimal or byte array. Field.get boxes primitives, so sourceGroupID and
		// addressDataSourceID are copied, while the cached iSourceGroup and iAddressDataSource
		// references and any null values are not.
		Field[] fields = SourceObject.class.getDeclaredFields();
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
		// A failed read is printed; fields read before it stay set and later ones keep their old
		// values.
		try
		{
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();

			// The link IDs go through getLongNull, unlike id, which uses the plain getLong.
			sourceGroupID = j.getLongNull("sourcegroupid");
			addressDataSourceID = j.getLongNull("addressdatasourceid");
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

			// Keys match those read back by init(JSONObject), apart from dbobjecttype, which init
			// ignores.
			j.put("sourcegroupid", readID(iSourceGroup, sourceGroupID));
			j.put("addressdatasourceid", readID(iAddressDataSource, addressDataSourceID));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return j;
	}

}
