/*
 * Persists a tree of records in table gradtag, each with an optional parent, a postal code, a
 * city, a covered data range and a linked Channel. It maps records to and from JDBC result sets,
 * SQL insert and update statements and JSON. Parent, channel and children are loaded lazily by
 * stored ID and then cached on the instance. calc walks the channel's time span one calendar month
 * at a time. For each month, calcGradTagData averages each day's channel values, stores one
 * GradTagData with the month's sums and counts, and then calls reCalcAVG to refresh
 * per-calendar-month averages over all stored data.
 */
package frontoffice.Database.Structure;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.TimeValue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class GradTag extends DBObject {
	static final long serialVersionUID = 5714084325751630643L;

	/**
	 * Children loaded by childs(); null until the first call, then kept for the life of this
	 * instance, and createChild appends to it.
	 */
	private DBObjectList<GradTag> childList = null;

	/**
	 * Shared by all instances; built on the first getKeyGenerator call with the factory of
	 * whichever instance calls first.
	 */
	protected static DBKeyGenerator keyGenerator = null;

	public static String mainTable = "gradtag";

	/***
	 * ParentID
	 */
	long parentID = 0;

	/**
	 * Cached parent object; parentID is the stored key, and the constructor and setParent update
	 * both together.
	 */
	GradTag iParent = null;

	int postalCode = 0;

	String city = null;

	/**
	 * 
	 * @param factory	Factory to use
	 * @throws SQLException
	 * @throws DBException
	 */
	public GradTag(DBFactory factory) throws Exception {
		super(factory);
	}

	/**
	 * Creates a child that uses its parent's factory and records the parent's ID as parentID.
	 */
	public GradTag(GradTag parent) throws Exception {
		super(parent.getDBFactory());
		iParent = parent;
		parentID = readID(parent);
	}

	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator == null) {
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		}
		return keyGenerator;
	}

	/**
	 * Loads the parent by parentID on first use. On failure it prints the trace and returns null,
	 * and since iParent stays null the next call tries the lookup again.
	 */
	public GradTag getParent() {
		if (iParent == null) {
			try {
				iParent = get(getDBFactory(), parentID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iParent;
	}

	public void setParent(GradTag parent) {
		iParent = set(iParent, parent);
		parentID = readID(parent);
	}

	public int getObjectType() {
		return 84;
	}

	protected Channel iChannel = null;

	protected long channelID = 0;
	
	/**
	 * Same lazy pattern as getParent, keyed by channelID; a failed lookup is printed and retried
	 * on the next call.
	 */
	public Channel getChannel() {
		if (iChannel == null) {
			try {
				iChannel = Channel.get(getDBFactory(), channelID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iChannel;
	}

	public void setChannel(Channel channel) {
		iChannel = set(iChannel, channel);
		// channelID is read from the field just assigned, so it follows the channel that set()
		// left in iChannel.
		channelID = readID(iChannel);
	}

	public String getMainTable() {
		return GradTag.mainTable;
	}

	/**
	 * A template with a cached parent yields a new child of that parent; otherwise it yields a
	 * root. SQLException and DBException are printed and null is returned, while other exceptions
	 * propagate.
	 */
	public DBObject getNew() throws Exception {
		GradTag gradTag = null;
		try {
			if (iParent != null)
				gradTag = new GradTag(iParent);
			else
				gradTag = new GradTag(getDBFactory());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return gradTag;
	}

	protected long dataFrom = 0;

	public long getDataFrom() {
		return dataFrom;
	}

	public void setDataFrom(long dataFrom) {
		this.dataFrom = set(this.dataFrom, dataFrom);
	}

	protected long dataTill = 0;

	public long getDataTill() {
		return dataTill;
	}

	public void setDataTill(long dataTill) {
		this.dataTill = set(this.dataTill, dataTill);
	}

	/**
	 * 
	 * @param rs	ResultSet used for initalisiation
	 * @throws SQLException
	 * @throws DBException
	 */
	public void init(ResultSet rs) throws Exception {
		super.init(rs);
		// Column names must match the table; DataFrom and DataTill are read through the DB tool
		// into millisecond longs.
		parentID = rs.getLong("ParentID");
		postalCode = rs.getInt("PostalCode");
		city = rs.getString("City");
		dataFrom = getDBTool().getDATE(rs, "DataFrom");
		dataTill = getDBTool().getDATE(rs, "DataTill");
		channelID = rs.getLong("ChannelID");
	}

	/**
	 * The ten placeholders follow the column order here, and insert fills param in that same
	 * order.
	 */
	static String insertStmnt = "INSERT INTO " + GradTag.mainTable + " ("
			+ GradTag.mainTable + "ID,Name,Description,TimeStamp,PostalCode,City" + ",parentID,DataFrom,DataTill,ChannelID"
			+ ")" + " VALUES (?,?,?,?,?, ?,?,?,?,?)";

	/**
	 * Inserts the referenced object into the referenced DataBase.
	 */
	public long insert() throws Exception {
		String stmnt = insertStmnt;

		Object[] param = new Object[10];
		param[0] = new Long(id);
		param[1] = name;
		param[2] = description;
		// The TimeStamp column gets the current date at insert time, not the timeStamp field.
		param[3] = getCurrentDate();
		param[4] = new Integer(postalCode);
		param[5] = city;
		param[6] = readID(iParent, parentID);
		param[7] = new Date(dataFrom);
		param[8] = new Date(dataTill);
		param[9] = readID(iChannel, channelID);

		return executeInsert(stmnt, param);

	}

	/**
	 * The ID comes last, in the WHERE clause, so update puts it at param[9] after the nine SET
	 * values.
	 */
	static String updateStmnt = "UPDATE " + GradTag.mainTable + " SET NAME=?,DESCRIPTION=?,TimeStamp=?,PostalCode=?,City=? "
			+ ",ParentID=? ,DataFrom=?,DataTill=?,ChannelID=?"
			+ " WHERE " + GradTag.mainTable + "ID=?";

	/**
	 * Updates the referenced object in the referenced DataBase.
	 * 
	 * @throws SQLException
	 */
	public int update() throws Exception {
		String stmnt = updateStmnt;

		Object[] param = new Object[10];
		param[0] = name;
		param[1] = description;
		param[2] = new Date(timeStamp);
		param[3] = new Integer(postalCode);
		param[4] = city;
		param[5] = readID(iParent, parentID);
		param[6] = new Date(dataFrom);
		param[7] = new Date(dataTill);
		param[8] = readID(iChannel, channelID);

		param[9] = new Long(id);

		return executeUpdate(stmnt, param);

	}

	/**
	 * Returns all GradTags without a parent, ordered by name
	 * 
	 * @throws Exception
	 */
	public static DBObjectList<GradTag> getAll(DBFactory factory) throws Exception {
		// Roots are the rows whose ParentID is SQL NULL, sorted by name.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + GradTag.mainTable
				+ " where parentid is null order by name";

		Object[] param = new Object[0];

		return factory.getSelect(GradTag.class, new GradTag(factory), stmnt, param);
	}

	/**
	 * Returns the GradTag with the referenced ID
	 * 
	 * @throws Exception
	 */
	public static GradTag get(DBFactory factory, long pId) throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + GradTag.mainTable + " WHERE GradTagID=?";

		Object[] param = new Object[1];

		param[0] = new Long(pId);

		GradTag gradTag = (GradTag) factory.getSelectObject(new GradTag(factory), stmntGet, param);

		return gradTag;
	}

	public static GradTag getByPostalCode(DBFactory factory, int postalCode) throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + GradTag.mainTable + " WHERE PostalCode=?";

		Object[] param = new Object[1];

		param[0] = new Long(postalCode);

		GradTag gradTag = (GradTag) factory.getSelectObject(new GradTag(factory), stmntGet, param);

		return gradTag;
	}

	/**
	 * Returns the child GradTags of this GradTag
	 * 
	 * @throws Exception
	 */
	public DBObjectList<GradTag> getAll() throws Exception {
		// Selects the rows whose parentID equals this record's ID.
		String stmnt = "SELECT * FROM " + getDBFactory().getSchema() + "." + GradTag.mainTable
				+ " where parentid is not null and parentID=?";

		Object[] param = new Object[1];

		param[0] = new Long(getID());

		return getDBFactory().getSelect(GradTag.class, new GradTag(this), stmnt, param);
	}

	public static GradTag find(DBFactory factory, String name) throws Exception {
		// Matching is case-insensitive LIKE, so % and _ in name act as wildcards.
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + GradTag.mainTable + " WHERE upper(name) like upper(?)";

		Object[] param = new Object[1];

		param[0] = name;

		GradTag gradTag = (GradTag) factory.getSelectObject(new GradTag(factory), stmntGet, param);

		return gradTag;
	}

	public GradTagData createGradTagData() throws Exception {
		GradTagData gradTagData = new GradTagData(this);

		return gradTagData;
	}

	/**
	 * Linear search with equals over a freshly loaded list, so each call runs one query.
	 */
	public boolean containsGradTagDatas(GradTagData gradTagData) throws Exception {
		boolean ret = false;
		for (GradTagData d : gradTagDatas()) {
			if (d.equals(gradTagData)) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	public DBObjectList<GradTagData> gradTagDatas() throws Exception {
		return GradTagData.getAll(this);
	}

	public DBObjectList<GradTagData> gradTagDatas(long from, long till) throws Exception {
		return GradTagData.getAll(this, from, till);
	}
	
	public GradTagData getGradTagData(long time) throws Exception {
		GradTagData ret = null;
		
		// The window spans 3,700,000 ms on each side, slightly more than one hour (3,600,000 ms).
		// The first entry returned inside it is the result; if there is none, the result is null.
		for (GradTagData d : GradTagData.getAll(this, time - 3700000, time + 3700000)) {
			ret = d;
			break;
		}
		
		return ret;
	}
	
	public ArrayList<TimeValue> gradTagZahlen(long from, long till) throws Exception {
		ArrayList<TimeValue> list = new ArrayList<TimeValue>();
		
		Calendar c = Calendar.getInstance();
		
		for (GradTagData g : gradTagDatas(from, till)) {
			// Setting and reading the Calendar returns the same millisecond value, so each
			// TimeValue carries the data's own timestamp.
			c.setTimeInMillis(g.getTimeStamp());
			list.add(new TimeValue(c.getTimeInMillis(), g.getGradtagzahl()));
		}
		
		return list;
	}

	public DBObjectList<GradTag> childs() throws Exception {
		if (childList == null)
			childList = getAll();
		return childList;
	}

	public GradTag createChild() throws Exception {
		GradTag child = new GradTag(this);
		childs().add(child);

		return child;
	}

	/**
	 * Each call replaces subList with a new empty list.
	 */
	public DBObjectList<DBObject> subList() {
		subList = new DBObjectList<DBObject>();

		return subList;
	}

	public void store() throws Exception {
		super.store();
	}

	public void reload() throws Exception {
		super.reload();
	}

	/**
	 * A failure while loading children is printed and reported as false.
	 */
	public boolean isLeaf() {
		boolean ret = false;

		try {
			ret = (childs().size() == 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Field.get boxes primitive fields, so int and long fields such as postalCode, parentID and
	 * channelID pass the type test and are copied. Object references such as iParent, iChannel and
	 * childList fail the test and are not copied, and a null String also fails instanceof and
	 * stays null in the copy.
	 */
	public GradTag copy(DBFactory targetFactory) throws Exception {
		GradTag ret = new GradTag(targetFactory);

		super.copy(ret, targetFactory);

	        Field[] fields = GradTag.class.getDeclaredFields();
        	Object value = null;
	        for (int i = 0; i < fields.length; i++) {
        	    if (!Modifier.isStatic(fields[i].getModifiers())) {
                        value = fields[i].get(this);
                        if ((value instanceof String) ||
                            (value instanceof Integer) ||
                            (value instanceof Long) ||
                            (value instanceof Boolean) ||
                            (value instanceof BigDecimal) ||
                            (value instanceof Double) ||
                            (value instanceof Float) ||
                            (value instanceof byte[])
                        ) fields[i].set(ret,value);
                    }
                }

		// The copy is marked for insert and as dirty, so storing it writes a new row in the target
		// database.
		ret.setStoreActionInsertForCopy();
                ret.setDirty();

		return ret;
	}

	public int getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(int postalCode) {
		this.postalCode = set(this.postalCode, postalCode);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = set(this.city, city);
	}

	public void calc() throws Exception {
		Channel channel = getChannel();
		
		if (channel != null) {
			Calendar c = Calendar.getInstance();
			
			DBObjectList <GradTagData> gradTagDataList = gradTagDatas();
			
			// A first timestamp after the first minute of a month moves to the next month's first
			// day at 00:00. For example, 15 March 10:30 becomes 1 April 00:00. A timestamp on the
			// 1st at 00:00 or 00:01 is left as it is.
			long from = channel.getFirstTimeStamp();
			c.setTimeInMillis(from);
			
			if ((c.get(Calendar.DAY_OF_MONTH) > 1) || (c.get(Calendar.HOUR_OF_DAY) > 0) || (c.get(Calendar.MINUTE) > 1)) {
				c.add(Calendar.MONTH, 1);
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);			
				c.set(Calendar.SECOND, 0);			
				c.set(Calendar.MILLISECOND, 0);			
			}

			from = c.getTimeInMillis();			
			
			// The end is the first day of the month holding the last channel timestamp, so the
			// partial last month is excluded.
			long till = channel.getLastTimeStamp();
			c.setTimeInMillis(till);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);			
			c.set(Calendar.SECOND, 0);			
			c.set(Calendar.MILLISECOND, 0);	
			till = c.getTimeInMillis();

			// When data already exists, processing resumes at midnight of the last entry's
			// timestamp. calcGradTagData stamps each entry with its month end, so this is the
			// start of the next unprocessed month.
			if (gradTagDataList.size() > 0) {
				from = gradTagDataList.get(gradTagDataList.size()-1).getTimeStamp();
				c.setTimeInMillis(from);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);			
				c.set(Calendar.SECOND, 0);			
				c.set(Calendar.MILLISECOND, 0);			
				from = c.getTimeInMillis();
			}
			
			long myFrom = from;			
			c.setTimeInMillis(from);
			c.add(Calendar.MONTH, 1);
			long myTill = c.getTimeInMillis();
			Debug.println("From:"+Toolbox.getTimeString(from)+" "+" Till:"+Toolbox.getTimeString(till)+" MyTill:"+Toolbox.getTimeString(myTill));
			// Only whole months whose end is at or before till are processed. For example, from 1
			// April to till 1 July covers April, May and June.
			while (myTill <= till) {
				calcGradTagData(channel, myFrom, myTill);
				
				myFrom = myTill;
				c.setTimeInMillis(myTill);
				c.add(Calendar.MONTH, 1);
				myTill = c.getTimeInMillis();
			}
			
			// A dataFrom below 10,000,000 is treated as unset and is replaced by the first stored
			// entry's timestamp.
			if ((getDataFrom() < 10000000) && (gradTagDatas().size() > 0)) {
				setDataFrom(gradTagDatas().get(0).getTimeStamp());
				store();
			}
		}
	}
	
	public void calcGradTagData(Channel channel, long monthFrom, long monthTill) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(monthFrom);
		long myFrom = 0;
		long myTill = 0;
		GradTagDayValue dayValue = null;
		ArrayList<GradTagDayValue> heizTage = new ArrayList<GradTagDayValue>();

		// Splits the range into one-day steps. The do-while always builds at least one day, even
		// when monthTill is not after monthFrom.
		do {
			myFrom = c.getTimeInMillis();
			c.add(Calendar.DAY_OF_YEAR, 1);
			myTill = c.getTimeInMillis();
			
			// The day number is taken after the add, so it is the day of month of the next day.
			dayValue = new GradTagDayValue(c.get(Calendar.DAY_OF_MONTH));
			
			for (TimeValue tv : channel.timeValues(myFrom, myTill)) {
				dayValue.add(tv.getValue());
			}
			
			heizTage.add(dayValue);
		} while (myTill < monthTill);
		
		double temperatuHeiztage = 0.0;
		double temperatur = 0.0;
		int countHeizTage = 0;
		double sum = 0;
		// Each day's average adds to the month temperature. A day below 15 also counts as a
		// heating day and adds 20 minus its average to sum. For example, 30 days at 10 give sum
		// 300 and 30 heating days.
		for (GradTagDayValue h : heizTage) {
			temperatur += h.getAVG();
			if (h.getAVG() < 15) {
				temperatuHeiztage += h.getAVG();
				sum += (20 - h.getAVG());
				countHeizTage++;
			}
		}
		
		// The AVG fields start as this month's own values; reCalcAVG overwrites them once the data
		// is stored.
		GradTagData data = createGradTagData();
			data.setTimeStamp(monthTill);
			data.setGradtagzahl((int)sum);
			data.setGradtagzahlAVG((int)sum);
			data.setHeizgradtage(countHeizTage);
			data.setHeizgradtageAVG(countHeizTage);
			data.setTemperatur(temperatur / heizTage.size());
			data.setTemperaturAVG(temperatur / heizTage.size());
			
			// With no heating days these fields are not set, which avoids dividing by zero.
			if (countHeizTage > 0) {
				data.setTemperaturHeiztage(temperatuHeiztage / countHeizTage);			
				data.setTemperaturHeiztageAVG(temperatuHeiztage / countHeizTage);
			}
			
			// This record's dataTill is extended and stored before the new data is stored.
			if (data.getTimeStamp() > getDataTill()) {
				setDataTill(data.getTimeStamp());
				store();
			}
			data.store();
			// Runs after every month, so a calc over N months repeats the full recalculation N
			// times.
			reCalcAVG();

			Debug.println("GradTagData T:"+Toolbox.getTimeString(data.getTimeStamp())
					+" "+data.getGradtagzahl()+" "+data.getHeizgradtage()+" TempAVG:"+data.getTemperaturAVG());
	}
	
	/**
	 * Groups all stored data by getMonth(). The first pass accumulates the three values per month
	 * and the second writes each group's average back and stores every entry. For example, January
	 * values 500 and 400 give 450 for both January entries.
	 */
	public void reCalcAVG() throws Exception {
		/***
		 * SumAVG ids are the months
		 */
		HashMap <Integer, SumAVG> gradtagzahlAVG = new HashMap <Integer, SumAVG>();
		HashMap <Integer, SumAVG> heizgradtageAVG = new HashMap <Integer, SumAVG>();
		HashMap <Integer, SumAVG> temperaturAVG = new HashMap <Integer, SumAVG>();
		SumAVG v = null;
		
		for (GradTagData d : gradTagDatas()) {
			 v = gradtagzahlAVG.get(d.getMonth());
			 if (v == null) {
				 v = new SumAVG();
				 gradtagzahlAVG.put(d.getMonth(), v);
			 }
			 v.add(d.getGradtagzahl());

			 v = heizgradtageAVG.get(d.getMonth());
			 if (v == null) {
				 v = new SumAVG();
				 heizgradtageAVG.put(d.getMonth(), v);
			 }
			 v.add(d.getHeizgradtage());

			 v = temperaturAVG.get(d.getMonth());
			 if (v == null) {
				 v = new SumAVG();
				 temperaturAVG.put(d.getMonth(), v);
			 }
			 v.add(d.getTemperatur());
		}

		// The list is loaded again here. Each entry's month was added to the maps in the first
		// pass, so get() finds a group for it.
		for (GradTagData d : gradTagDatas()) {
			d.setGradtagzahlAVG((int)gradtagzahlAVG.get(d.getMonth()).getAVG());
			d.setHeizgradtageAVG((int)heizgradtageAVG.get(d.getMonth()).getAVG());
			d.setTemperaturAVG((int)temperaturAVG.get(d.getMonth()).getAVG());
			d.store();
		}
	}
	
	/**
	 * Reads the keys written by getJSON. An exception is printed and stops the reading, so the
	 * fields after the failing key keep their previous values.
	 */
	public void init(JSONObject j) {
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
			parentID = j.getLongNull("parentid");
			postalCode = j.getIntNull("postalcode");
			city = j.getStringNull("city");
			dataFrom = j.getLongNull("datafrom");
			dataTill = j.getLongNull("datatill");
			channelID = j.getLongNull("channelid");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the object type, store action and every persisted field under lowercase keys. Parent
	 * and channel IDs come from readID with the cached object and the stored ID.
	 */
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		
		try {
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());			
			j.put("timestamp", new Date(getTimeStamp()));
			j.put("parentid", readID(iParent, parentID));
			j.put("postalcode", getPostalCode());			
			j.putNull("city", getCity());			
			j.put("datafrom", getDataFrom());
			j.put("datatill", getDataTill());
			j.put("channelid", readID(iChannel, channelID));
		} catch (Exception e) {			
			e.printStackTrace();
		}		

		return j;
	}
}
