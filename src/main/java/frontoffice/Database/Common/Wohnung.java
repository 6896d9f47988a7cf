/*
 * Maps one apartment row of the "wohnung" table onto a DBObject, reading it from a JDBC ResultSet
 * or a JSONObject and writing it back through fixed 22-parameter INSERT and UPDATE statements.
 * Static helpers select by ID, by name pattern or all rows, and delete by age, each prefixing the
 * factory's schema to the table name. Ten meter slots each pair a numeric ID, loaded from the row
 * or JSON, with a Channel object fetched lazily by that ID. Setters keep each pair in step. insert
 * and update hand both parts to readID when filling the statement parameters. copy clones the
 * scalar fields reflectively into a new object for another factory.
 */
package frontoffice.Database.Common;

import frontoffice.Database.Communication.Channel;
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

public class Wohnung extends DBObject
{
	static final long serialVersionUID = 1321525947561219748L;

	/**
	 * Shared by every Wohnung instance; the first getKeyGenerator call builds it from that
	 * instance's factory, and later instances reuse it even if their factory differs.
	 */
	protected static DBKeyGenerator keyGenerator = null;

	/**
	 * insertStmnt and updateStmnt are built from this value when the class initialises, so
	 * reassigning it later changes only the select and delete helpers.
	 */
	public static String mainTable = "wohnung";

	boolean smartboxAktiv = false;
	String ipAdresse = null;
	int port = 0;
	boolean wasserstandPruefungAktiv = false;
	double mindestVerbrauch = 0;
	int ueberwachungszeitraum = 0;
	int ueberwachungstyp = 0;
	int wohnungNr = 0;

	/**
	 * Foreign IDs of the linked channels, read from the columns strom1 through grauwasser2; JDBC
	 * getLong yields 0 for a SQL NULL column, so 0 also stands for an empty column here.
	 */
	protected long strom1ID = 0;
	protected long strom2ID = 0;
	protected long gas1ID = 0;
	protected long gas2ID = 0;
	protected long warmwasser1ID = 0;
	protected long warmwasser2ID = 0;
	protected long kaltwasser1ID = 0;
	protected long kaltwasser2ID = 0;
	protected long grauwasser1ID = 0;
	protected long grauwasser2ID = 0;

	/**
	 * Lazily filled caches for the IDs above; each getter fetches its channel on first use and
	 * keeps it until a setter replaces it.
	 */
	Channel strom1 = null;
	Channel strom2 = null;
	Channel gas1 = null;
	Channel gas2 = null;
	Channel warmwasser1 = null;
	Channel warmwasser2 = null;
	Channel kaltwasser1 = null;
	Channel kaltwasser2 = null;
	Channel grauwasser1 = null;
	Channel grauwasser2 = null;

	public Wohnung(DBFactory factory) throws Exception
	{
		super(factory);
	}

	@Override
	public DBKeyGenerator getKeyGenerator()
	{
		if (keyGenerator == null)
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());

		return keyGenerator;
	}

	@Override
	public int getObjectType()
	{
		// This type code is also written as "dbobjecttype" by getJSON.
		return 92;
	}

	@Override
	public String getMainTable()
	{
		return mainTable;
	}

	@Override
	public DBObject getNew() throws Exception
	{
		// Only SQLException and DBException are caught, and they leave null as the result; any
		// other exception from the constructor propagates to the caller.
		Wohnung report = null;
		try
		{
			report = new Wohnung(getDBFactory());
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (DBException e1)
		{
			e1.printStackTrace();
		}

		return report;
	}

	@Override
	public void init(ResultSet rs) throws Exception
	{
		// The base class reads the shared columns first; the fields below then map this table's
		// own columns one-to-one.
		super.init(rs);
		smartboxAktiv = rs.getBoolean("smartboxAktiv");
		ipAdresse = rs.getString("ipAdresse");
		port = rs.getInt("port");
		wasserstandPruefungAktiv = rs.getBoolean("wasserstandPruefungAktiv");
		mindestVerbrauch = rs.getDouble("mindestVerbrauch");
		ueberwachungszeitraum = rs.getInt("ueberwachungszeitraum");
		ueberwachungstyp = rs.getInt("ueberwachungstyp");
		wohnungNr = rs.getInt("wohnungNr");
		// The channel columns carry no ID suffix but fill the *ID fields. Cached Channel objects
		// are not cleared here, so a channel already fetched for this instance stays returned by
		// its getter.
		strom1ID = rs.getLong("strom1");
		strom2ID = rs.getLong("strom2");
		gas1ID = rs.getLong("gas1");
		gas2ID = rs.getLong("gas2");
		warmwasser1ID = rs.getLong("warmwasser1");
		warmwasser2ID = rs.getLong("warmwasser2");
		kaltwasser1ID = rs.getLong("kaltwasser1");
		kaltwasser2ID = rs.getLong("kaltwasser2");
		grauwasser1ID = rs.getLong("grauwasser1");
		grauwasser2ID = rs.getLong("grauwasser2");
	}

	public static int delete(DBFactory factory, long time) throws Exception
	{
		// Removes rows whose timeStamp is before the given epoch milliseconds; for example,
		// passing the current time minus 86400000 deletes rows more than one day old. Returns the
		// affected row count from executeUpdate.
		String deleteStmnt = "DELETE FROM " + factory.getSchema() + "." + mainTable + " WHERE  timeStamp<?";
		Object[] param = new Object[1];
		param[0] = new Date(time);

		return factory.executeUpdate(deleteStmnt, param);
	}

	/**
	 * Column order here fixes the parameter order in insert: the channel columns come before
	 * ueberwachungsTyp and wohnungNr, unlike the field declarations.
	 */
	static String insertStmnt = "INSERT INTO " + mainTable + " (" + mainTable + "ID," + "Name,Description,TimeStamp"
			+ ",smartboxAktiv,  ipAdresse,  port,  wasserstandPruefungAktiv, mindestVerbrauch, ueberwachungszeitraum,"
			+ "strom1,strom2,gas1,gas2,warmwasser1,warmwasser2,kaltwasser1,kaltwasser2,grauwasser1,grauwasser2,ueberwachungsTyp,wohnungNr)"
			+ " VALUES (?,?,?,?,? ,?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?)";

	@Override
	public long insert() throws Exception
	{
		// Positions must match insertStmnt: 0 is the key, 1-3 the shared columns, 4-9 the
		// settings, 10-19 the ten channel IDs, 20-21 type and apartment number.
		Object[] param = new Object[22];
		param[0] = id;
		param[1] = name;
		param[2] = description;
		// Insert stamps the current date, whereas update writes the existing timeStamp field back
		// unchanged.
		param[3] = getCurrentDate();
		param[4] = smartboxAktiv;
		param[5] = ipAdresse;
		param[6] = port;
		param[7] = wasserstandPruefungAktiv;
		param[8] = mindestVerbrauch;
		param[9] = ueberwachungszeitraum;
		param[10] = readID(strom1, strom1ID);
		param[11] = readID(strom2, strom2ID);
		param[12] = readID(gas1, gas1ID);
		param[13] = readID(gas2, gas2ID);
		param[14] = readID(warmwasser1, warmwasser1ID);
		param[15] = readID(warmwasser2, warmwasser2ID);
		param[16] = readID(kaltwasser1, kaltwasser1ID);
		param[17] = readID(kaltwasser2, kaltwasser2ID);
		param[18] = readID(grauwasser1, grauwasser1ID);
		param[19] = readID(grauwasser2, grauwasser2ID);

		param[20] = ueberwachungstyp;
		param[21] = wohnungNr;

		return executeInsert(insertStmnt, param);
	}

	/**
	 * Same columns as insertStmnt minus the key, which moves to the WHERE clause as the last
	 * placeholder.
	 */
	static String updateStmnt = "UPDATE " + mainTable + " SET " + "NAME=?,DESCRIPTION=?,TimeStamp=? "
			+ ",smartboxAktiv=?,  ipAdresse=?,  port=?,  wasserstandPruefungAktiv=?, mindestVerbrauch=?, ueberwachungszeitraum=?,"
			+ "strom1=?,strom2=?,gas1=?,gas2=?,warmwasser1=?,warmwasser2=?,kaltwasser1=?,kaltwasser2=?,grauwasser1=?,grauwasser2=?,ueberwachungsTyp=?,wohnungNr=?"
			+ " WHERE " + mainTable + "ID=?";

	@Override
	public int update() throws Exception
	{
		// Every index is one lower than in insert, because the ID is no longer first but sits at
		// 21 to bind the WHERE clause.
		Object[] param = new Object[22];

		param[0] = name;
		param[1] = description;
		param[2] = new Date(timeStamp);
		param[3] = smartboxAktiv;
		param[4] = ipAdresse;
		param[5] = port;
		param[6] = wasserstandPruefungAktiv;
		param[7] = mindestVerbrauch;
		param[8] = ueberwachungszeitraum;
		param[9] = readID(strom1, strom1ID);
		param[10] = readID(strom2, strom2ID);
		param[11] = readID(gas1, gas1ID);
		param[12] = readID(gas2, gas2ID);
		param[13] = readID(warmwasser1, warmwasser1ID);
		param[14] = readID(warmwasser2, warmwasser2ID);
		param[15] = readID(kaltwasser1, kaltwasser1ID);
		param[16] = readID(kaltwasser2, kaltwasser2ID);
		param[17] = readID(grauwasser1, grauwasser1ID);
		param[18] = readID(grauwasser2, grauwasser2ID);

		param[19] = ueberwachungstyp;
		param[20] = wohnungNr;
		param[21] = id;

		return executeUpdate(updateStmnt, param);
	}

	/******** get / select ********/
	public static DBObjectList<Wohnung> getAll(DBFactory factory) throws Exception
	{
		// No placeholders, so an empty parameter array is passed; rows come back sorted by name.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " order by name";
		Object param[] = new Object[0];
		return factory.getSelect(Wohnung.class, new Wohnung(factory), stmnt, param);
	}

	public static Wohnung get(DBFactory factory, long pId) throws Exception
	{
		// Selects by the primary key column WohnungID, the name produced by mainTable + "ID" in
		// the insert statement.
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE WohnungID=?";

		Object[] param = new Object[1];
		param[0] = new Long(pId);

		Wohnung wohnung = (Wohnung) factory.getSelectObject(new Wohnung(factory), stmntGet, param);

		return wohnung;
	}

	public static Wohnung find(DBFactory factory, String name) throws Exception
	{
		// The name is bound unchanged to LIKE, so callers add % or _ themselves for pattern
		// matches; without them it matches the name as given.
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE name like ?";

		Object[] param = new Object[1];
		param[0] = name;

		return (Wohnung) factory.getSelectObject(new Wohnung(factory), stmntGet, param);
	}

	/****** prepared DBObjectLists *****/
	@Override
	public DBObjectList<DBObject> subList()
	{
		// Each call replaces the inherited list with a new empty one, so no child objects are
		// exposed through it; apartment OPC entries are reached through wohnungOpcs instead.
		subList = new DBObjectList<DBObject>();

		return subList;
	}

	public Wohnung copy(DBFactory targetFactory) throws Exception
	{
		Wohnung ret = new Wohnung(targetFactory);
		super.copy(ret, targetFactory);

		// getDeclaredFields returns only Wohnung's own fields; inherited ones are handled by
		// super.copy above. Field.get boxes primitives, so boolean, int, long and double fields
		// pass the type test.
		Field[] fields = Wohnung.class.getDeclaredFields();
		Object value = null;
		for (int i = 0; i < fields.length; i++)
		{
			if (!Modifier.isStatic(fields[i].getModifiers()))
			{
				value = fields[i].get(this);
				// Channel references fail this test and stay null on the copy, but their *ID longs
				// are copied, so the copy's getters fetch the channels again from targetFactory by
				// ID. A null ipAdresse is skipped, which leaves the copy's field at its initial
				// null.
				if ((value instanceof String) || (value instanceof Integer)
						|| (value instanceof Long) || (value instanceof Boolean)
						|| (value instanceof BigDecimal) || (value instanceof Double)
						|| (value instanceof Float) || (value instanceof byte[]))
					fields[i].set(ret, value);
			}
		}

		// Remark: all persistent Object contained in DBObjectList will not be copied here
		ret.setStoreActionInsertForCopy();
		ret.setDirty();

		return ret;
	}

	public boolean isSmartboxAktiv()
	{
		return smartboxAktiv;
	}

	public void setSmartboxAktiv(boolean smartboxAktiv)
	{
		this.smartboxAktiv = set(this.smartboxAktiv, smartboxAktiv);
	}

	public String getIpAdresse()
	{
		return ipAdresse;
	}

	public void setIpAdresse(String ipAdresse)
	{
		// Uses setNullOK rather than set, so ipAdresse may be cleared to null.
		this.ipAdresse = setNullOK(this.ipAdresse, ipAdresse);
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = set(this.port, port);
	}

	public boolean isWasserstandPruefungAktiv()
	{
		return wasserstandPruefungAktiv;
	}

	public void setWasserstandPruefungAktiv(boolean wasserstandPruefungAktiv)
	{
		this.wasserstandPruefungAktiv = set(this.wasserstandPruefungAktiv, wasserstandPruefungAktiv);
	}

	public double getMindestVerbrauch()
	{
		return mindestVerbrauch;
	}

	public void setMindestVerbrauch(double mindestVerbrauch)
	{
		this.mindestVerbrauch = set(this.mindestVerbrauch, mindestVerbrauch);
	}

	public int getUeberwachungsZeitraum()
	{
		return ueberwachungszeitraum;
	}

	public void setUeberwachungsZeitraum(int ueberwachungszeitraum)
	{
		this.ueberwachungszeitraum = set(this.ueberwachungszeitraum, ueberwachungszeitraum);
	}

	public int getUeberwachungsTyp()
	{
		return ueberwachungstyp;
	}

	public void setUeberwachungsTyp(int ueberwachungstyp)
	{
		this.ueberwachungstyp = set(this.ueberwachungstyp, ueberwachungstyp);
	}

	public int getWohnungNr()
	{
		return wohnungNr;
	}

	public void setWohnungNr(int wohnungNr)
	{
		this.wohnungNr = set(this.wohnungNr, wohnungNr);
	}

	public Channel getStrom1()
	{
		// A failed or null fetch is not cached, so the next call queries again; an ID of 0 is
		// still passed to Channel.get.
		if (strom1 == null)
			try
			{
				// Exceptions are printed and swallowed, so callers see only a null channel, never
				// the error.
				strom1 = Channel.get(getDBFactory(), strom1ID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		return strom1;
	}

	public void setStrom1(Channel strom1)
	{
		// The ID is refreshed together with the cache, so getJSON, which writes the raw ID fields,
		// reflects the newly assigned channel.
		this.strom1 = set(this.strom1, strom1);
		strom1ID = readID(strom1);
	}

	public Channel getStrom2()
	{
		if (strom2 == null)
			try
			{
				strom2 = Channel.get(getDBFactory(), strom2ID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		return strom2;
	}

	public void setStrom2(Channel strom2)
	{
		this.strom2 = set(this.strom2, strom2);
		strom2ID = readID(strom2);
	}

	public Channel getGas1()
	{
		if (gas1 == null)
			try
			{
				gas1 = Channel.get(getDBFactory(), gas1ID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		return gas1;
	}

	public void setGas1(Channel gas1)
	{
		this.gas1 = set(this.gas1, gas1);
		gas1ID = readID(gas1);
	}

	public Channel getGas2()
	{
		if (gas2 == null)
			try
			{
				gas2 = Channel.get(getDBFactory(), gas2ID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		return gas2;
	}

	public void setGas2(Channel gas2)
	{
		this.gas2 = set(this.gas2, gas2);
		gas2ID = readID(gas2);
	}

	public Channel getWarmwasser1()
	{
		if (warmwasser1 == null)
			try
			{
				warmwasser1 = Channel.get(getDBFactory(), warmwasser1ID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		return warmwasser1;
	}

	public void setWarmwasser1(Channel warmwasser1)
	{
		this.warmwasser1 = set(this.warmwasser1, warmwasser1);
		warmwasser1ID = readID(warmwasser1);
	}

	public Channel getWarmwasser2()
	{
		if (warmwasser2 == null)
			try
			{
				warmwasser2 = Channel.get(getDBFactory(), warmwasser2ID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		return warmwasser2;
	}

	public void setWarmwasser2(Channel warmwasser2)
	{
		this.warmwasser2 = set(this.warmwasser2, warmwasser2);
		warmwasser2ID = readID(warmwasser2);
	}

	public Channel getKaltwasser1()
	{
		if (kaltwasser1 == null)
			try
			{
				kaltwasser1 = Channel.get(getDBFactory(), kaltwasser1ID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		return kaltwasser1;
	}

	public void setKaltwasser1(Channel kaltwasser1)
	{
		this.kaltwasser1 = set(this.kaltwasser1, kaltwasser1);
		kaltwasser1ID = readID(kaltwasser1);
	}

	public Channel getKaltwasser2()
	{
		if (kaltwasser2 == null)
			try
			{
				kaltwasser2 = Channel.get(getDBFactory(), kaltwasser2ID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		return kaltwasser2;
	}

	public void setKaltwasser2(Channel kaltwasser2)
	{
		this.kaltwasser2 = set(this.kaltwasser2, kaltwasser2);
		kaltwasser2ID = readID(kaltwasser2);
	}

	public Channel getGrauwasser1()
	{
		if (grauwasser1 == null)
			try
			{
				grauwasser1 = Channel.get(getDBFactory(), grauwasser1ID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		return grauwasser1;
	}

	public void setGrauwasser1(Channel grauwasser1)
	{
		this.grauwasser1 = set(this.grauwasser1, grauwasser1);
		grauwasser1ID = readID(grauwasser1);
	}

	public Channel getGrauwasser2()
	{
		if (grauwasser2 == null)
			try
			{
				grauwasser2 = Channel.get(getDBFactory(), grauwasser2ID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		return grauwasser2;
	}

	public void setGrauwasser2(Channel grauwasser2)
	{
		this.grauwasser2 = set(this.grauwasser2, grauwasser2);
		grauwasser2ID = readID(grauwasser2);
	}

	public DBObjectList<WohnungOPC> wohnungOpcs() throws Exception
	{
		// Queries anew on every call; the result is not cached on this object.
		return WohnungOPC.getAll(this);
	}

	public WohnungOPC createWohnungOPC() throws Exception
	{
		// Builds an OPC entry tied to this apartment; nothing here stores or inserts it.
		return new WohnungOPC(this);
	}

	@Override
	public void init(JSONObject j)
	{
		try
		{
			// Keys are the lower-case names that getJSON writes. Any exception aborts the rest, so
			// fields before the failing key keep the new values and later ones keep their old
			// ones.
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			// id, name, description and timestamp use the non-Null getters, unlike the optional
			// fields below.
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			// The JSON date is reduced to epoch milliseconds to match the long timeStamp field.
			timeStamp = j.getDate("timestamp").getTime();
			smartboxAktiv = j.getBooleanNull("smartboxaktiv");
			ipAdresse = j.getStringNull("ipadresse");
			port = j.getIntNull("port");
			wasserstandPruefungAktiv = j.getBooleanNull("wasserstandpruefungaktiv");
			mindestVerbrauch = j.getDoubleNull("mindestverbrauch");
			ueberwachungszeitraum = j.getIntNull("ueberwachungszeitraum");
			ueberwachungstyp = j.getIntNull("ueberwachungstyp");
			wohnungNr = j.getIntNull("wohnungnr");
			strom1ID = j.getLongNull("strom1id");
			strom2ID = j.getLongNull("strom2id");
			gas1ID = j.getLongNull("gas1id");
			gas2ID = j.getLongNull("gas2id");
			warmwasser1ID = j.getLongNull("warmwasser1id");
			warmwasser2ID = j.getLongNull("warmwasser2id");
			kaltwasser1ID = j.getLongNull("kaltwasser1id");
			kaltwasser2ID = j.getLongNull("kaltwasser2id");
			grauwasser1ID = j.getLongNull("grauwasser1id");
			grauwasser2ID = j.getLongNull("grauwasser2id");

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public JSONObject getJSON()
	{
		JSONObject j = new JSONObject();
		{
			try
			{
				// dbobjecttype is written for readers of the JSON; init(JSONObject) does not read
				// it back.
				j.put("dbobjecttype", getObjectType());
				j.put("storeaction", getStoreAction());
				j.put("id", getID());
				// putNull is used for the three string values that may be null: name, description
				// and ipadresse.
				j.putNull("name", getName());
				j.putNull("description", getDescription());
				j.put("timestamp", new Date(getTimeStamp()));
				j.put("smartboxaktiv", isSmartboxAktiv());
				j.putNull("ipadresse", getIpAdresse());
				j.put("port", getPort());
				j.put("wasserstandpruefungaktiv", isWasserstandPruefungAktiv());
				j.put("mindestverbrauch", getMindestVerbrauch());
				j.put("ueberwachungszeitraum", getUeberwachungsZeitraum());
				j.put("ueberwachungstyp", getUeberwachungsTyp());
				j.put("wohnungnr", getWohnungNr());
				// IDs come from the raw fields, not from the cached channels, so an unloaded
				// channel still round-trips through init(JSONObject).
				j.put("strom1id", strom1ID);
				j.put("strom2id", strom2ID);
				j.put("gas1id", gas1ID);
				j.put("gas2id", gas2ID);
				j.put("warmwasser1id", warmwasser1ID);
				j.put("warmwasser2id", warmwasser2ID);
				j.put("kaltwasser1id", kaltwasser1ID);
				j.put("kaltwasser2id", kaltwasser2ID);
				j.put("grauwasser1id", grauwasser1ID);
				j.put("grauwasser2id", grauwasser2ID);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// On an exception the partly filled object is still returned, holding only the keys put
		// before the failure.
		return j;
	}
}
