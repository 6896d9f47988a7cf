/*
 * Stores one entry of a report in the reportitem table: either a link to another database object,
 * given by object type and ID, or an address field of a structure. Each entry carries a time type
 * that picks a time window. Rows are read through init(ResultSet) and written through
 * insert/update, and the same fields round-trip through JSON. To produce a report cell, getValue
 * either reads an address field from the structure or runs initDate and then sums the linked
 * object over that window. getItemDescription and getParentName build display labels from the
 * linked object.
 */
package frontoffice.Database.Reporting;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBTool;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Structure.Ratio;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Structure.StructureRatioRel;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.FOFormat;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * Ein Eintrag eines Berichts (z.B. Messart, Medium, Kanal, Datenquelle, Kennzahl oder Adressfeld)
 */
public class ReportItem extends DBObject
{
	/**
	 * Codes 1 to 5 mean the item points at a linked object through objectTypeID/objectID;
	 * setDBObject derives them from the object's type.
	 */
	public static final int TYPE_MEASURETYPE = 1;
	public static final int TYPE_MEDIUM = 2;
	public static final int TYPE_CHANNEL = 3;
	public static final int TYPE_STRUCTUREDATASOURCE = 4;
	public static final int TYPE_RATIO = 5;

	/**
	 * Codes 10 to 16 are address fields that getValue reads directly from the structure;
	 * getItemDescription gives these fixed German labels.
	 */
	public static final int TYPE_FIRSTNAME = 10;
	public static final int TYPE_LASTNAME = 11;
	public static final int TYPE_CITY = 12;
	public static final int TYPE_POSTALCODE = 13;
	public static final int TYPE_STREET = 14;
	public static final int TYPE_EMAIL = 15;
	public static final int TYPE_COMPANY = 16;

	static final long serialVersionUID = 8573108545628757460L;
	/**
	 * Shared by all report items; built once, from the factory of the first caller of
	 * getKeyGenerator; an item of another factory gets that factory's generator.
	 */
	protected static DBKeyGenerator keyGenerator = null;

	/**
	 * Persisted report key; when iReport is loaded, insert, update and getJSON pass both to
	 * readID.
	 */
	protected long reportID = 0;
	protected int objectTypeID = 0;
	protected long objectID = 0;

	/**
	 * Cached owning report, loaded lazily by getReport from reportID when null.
	 */
	protected Report iReport = null;
	
	/**
	 * One of the TYPE_ constants, or 0 when unset; getValue and getItemDescription branch on it.
	 */
	protected int type = 0;
	/**
	 * Holds one of the Report.TIMETYPE_ constants; initDate uses it to pick the window and
	 * getItemDescription to pick its label.
	 */
	protected int timeType = 0; 

	/**
	 * Supplies the localized time-type labels used by getItemDescription.
	 */
	static ResourceBundle res = ResourceBundle.getBundle("res.frontoffice.Gui.Reporting.Res");

	/**
	 * The insert and update statements concatenate this name when the class is initialized, but
	 * the select methods read it on every call.
	 */
	public static String mainTable = "reportitem";

	/**
	 * Window in epoch milliseconds. There are no table columns for it; initDate fills it, and it
	 * is carried only in JSON.
	 */
	long fromTime = 0L;
	long tillTime = 0L;
	
// /////////////////////////////////////////////////////////////////////////////////////
// Constructors
// /////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Erzeugt einen Berichtseintrag für die Factory
	 * 
	 * @param pDBFactory
	 * @throws Exception
	 */
	public ReportItem(DBFactory pDBFactory) throws Exception
	{
		// Creates an item that is not bound to a report, so getReport must later load the report
		// by reportID.
		super(pDBFactory);
	}

	/**
	 * Returns a new ReportItem for the report
	 * 
	 * @param report
	 */
	public ReportItem(Report report) throws Exception
	{
		super(report.getDBFactory());
		this.iReport = report;
		// Caches the report's ID as well, so reportID stays valid if iReport is dropped, for
		// example in copy.
		this.reportID = readID(iReport);
	}


	// /////////////////////////////////////////////////////////////////////////////////////
	// Getter and Setter
	// /////////////////////////////////////////////////////////////////////////////////////
	/**
	 * @see DBObject#getKeyGenerator()
	 */
	public DBKeyGenerator getKeyGenerator()
	{
		// The lazy creation is not synchronized, so two threads arriving together may each build a
		// generator.
		if (keyGenerator == null)
		{
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		}
		return keyGenerator.forFactory(getDBFactory());
	}

	/**
	 * @see DBObject#getObjectType()
	 */
	@Override
	public int getObjectType()
	{
		// Constant object type code for report items; getJSON writes it under "dbobjecttype".
		return 120;
	}

	/**
	 * gets the DBOBJect
	 * 
	 * @return
	 * @throws Exception
	 */
	public DBObject getDBObject() throws Exception
	{
		DBObject o = null;
		// An objectID of 0 or less means nothing is linked, so null is returned without a lookup.
		if (objectID > 0)
		{
			o = getDBObject(getDBFactory(), objectTypeID, objectID);
		}
		return o;
	}
	
	public void setDBObject(DBObject dbObject)
	{
		// Type and ID are copied straight into the fields without set(), so setDirty is called
		// explicitly at the end.
		objectTypeID = dbObject.getObjectType();
		objectID = dbObject.getid();
		
		// Maps five object type codes to item kinds. Any other code leaves type as it was, so for
		// those objects the caller must set type itself.
		if(objectTypeID == 83)
			type = TYPE_MEASURETYPE;
		else if(objectTypeID == 4)
			type = TYPE_MEDIUM;
		else if(objectTypeID == 3)
			type = TYPE_CHANNEL;
		else if(objectTypeID == 59)
			type = TYPE_STRUCTUREDATASOURCE;
		else if(objectTypeID == 75)
			type = TYPE_RATIO;
		
		setDirty();
	}

	/**
	 * Gets the measuretype if that is the DBObject
	 * @return
	 * @throws Exception
	 */
	public MeasureType getMeasureType() throws Exception
	{
		// Each of these typed getters calls getDBObject again, so every call loads the linked
		// object anew; null means either no link or a different class.
		MeasureType m = null;
		DBObject o = getDBObject();
		if(o != null && o instanceof MeasureType)
		{
			m = ((MeasureType)o);
		}
		return m;
	}	

	/**
	 * Gets the medium if that is the DBObject
	 * @return
	 * @throws Exception
	 */
	public Medium getMedium() throws Exception
	{
		Medium m = null;
		DBObject o = getDBObject();
		if(o != null && o instanceof Medium)
		{
			m = ((Medium)o);
		}
		return m;
	}	

	/**
	 * Gets the channel if that is the DBObject
	 * @return
	 * @throws Exception
	 */
	public Channel getChannel() throws Exception
	{
		Channel c = null;
		DBObject o = getDBObject();
		if(o != null && o instanceof Channel)
		{
			c = ((Channel)o);
		}
		return c;
	}	

	/**
	 * Gets the structure data source if that is the DBObject
	 * @return
	 * @throws Exception
	 */
	public StructureDataSource getStructureDataSource() throws Exception
	{
		StructureDataSource c = null;
		DBObject o = getDBObject();
		if(o != null && o instanceof StructureDataSource)
		{
			c = ((StructureDataSource)o);
		}
		return c;
	}		
	
	/**
	 * Gets the ratio if that is the DBObject
	 * @throws Exception 
	 */
	public Ratio getRatio() throws Exception
	{
		Ratio c = null;
		DBObject o = getDBObject();
		if(o != null && o instanceof Ratio)
		{
			c = ((Ratio)o);
		}
		return c;
	}	

	/**
	 * @return
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * @param type
	 */
	public void setType(int type)
	{
		this.type = set(this.type, type);
	}
	
	/**
	 * @return
	 */
	public int getTimeType()
	{
		return timeType;
	}

	/**
	 * @param timeType
	 */
	public void setTimeType(int timeType)
	{
		this.timeType = set(this.timeType, timeType);
	}	
	

	

	/**
	 * @return
	 */
	public int getObjectTypeID()
	{
		return objectTypeID;
	}

	/**
	 * @param objectTypeID
	 */
	public void setObjectTypeID(int objectTypeID)
	{
		this.objectTypeID = set(this.objectTypeID, objectTypeID);
	}

	/**
	 * @return
	 */
	public long getObjectID()
	{
		return objectID;
	}

	/**
	 * @param objectID
	 */
	public void setObjectID(long objectID)
	{
		this.objectID = set(this.objectID, objectID);
	}

	/**
	 * Gets the report
	 * 
	 * @return the report
	 */
	public Report getReport()
	{
		// If loading fails, the stack trace is printed and null is returned. iReport stays null,
		// so the next call tries again.
		if (iReport == null)
		{
			try
			{
				iReport = Report.get(getDBFactory(), reportID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return iReport;
	}

	/**
	 * @see DBObject#getMainTable()
	 */
	public String getMainTable()
	{
		return mainTable;
	}

	/**
	 * @see DBObject#getNew()
	 */
	public DBObject getNew() throws Exception
	{
		ReportItem reportObject = null;

		try
		{
			// The new instance is bound to the same report when one is cached. Only SQLException
			// and DBException are swallowed into a null result; any other exception propagates.
			if (iReport != null)
				reportObject = new ReportItem(iReport);
			else
				reportObject = new ReportItem(getDBFactory());
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (DBException e)
		{
			e.printStackTrace();
		}
		return reportObject;
	}

	/**
	 * @see DBObject#init(java.sql.ResultSet)
	 */
	public void init(ResultSet rs) throws Exception
	{
		// The column names must match the table, since both insert and update write these same
		// five columns.
		super.init(rs);
		this.reportID = rs.getLong("ReportID");
		this.type = rs.getInt("Type");
		this.timeType = rs.getInt("TimeType");
		this.objectTypeID = rs.getInt("ObjectTypeID");
		this.objectID = rs.getLong("ObjectID");
	}

	// /////////////////////////////////////////////////////////////////////////////////////
	// INSERT
	// /////////////////////////////////////////////////////////////////////////////////////
	static String insertStmnt = "INSERT INTO " + mainTable + " (" + mainTable + "ID,Name,Description,TimeStamp" + ",ReportID,ObjectTypeID,ObjectID,Type,TimeType)"
		+ " VALUES (?,?,?,?,?, ?,?,?,?)";

	/**
	 * @see DBObject#insert()
	 */
	public long insert() throws Exception
	{
		// The parameter order must follow the column list in insertStmnt. The timestamp is taken
		// fresh here, whereas update writes back the stored timeStamp.
		String stmnt = insertStmnt;
		Object param[] = new Object[9];

		param[0] = id;
		param[1] = name;
		param[2] = description;
		param[3] = getCurrentDate();
		param[4] = readID(iReport, reportID);
		param[5] = new Integer(objectTypeID);
		param[6] = new Long(objectID);
		param[7] = new Integer(type);
		// Autoboxed into an Integer, just like the explicit wrappers above.
		param[8] = this.timeType;

		return executeInsert(stmnt, param);
	}

	// /////////////////////////////////////////////////////////////////////////////////////
	// UPDATE
	// /////////////////////////////////////////////////////////////////////////////////////
	static String updateStmnt = "UPDATE " + mainTable + " SET " + "NAME=?,DESCRIPTION=?,TimeStamp=? " + ",ReportID=?,ObjectTypeID=?,ObjectID=?,Type=?,TimeType=?" + " WHERE " + mainTable + "ID=?";

	/**
	 * @see DBObject#update()
	 */
	public int update() throws Exception
	{
		// Eight SET values followed by the ID for the WHERE clause; the order must match
		// updateStmnt.
		String stmnt = updateStmnt;
		Object param[] = new Object[9];

		param[0] = name;
		param[1] = description;
		param[2] = new Date(timeStamp);
		param[3] = readID(iReport, reportID);
		param[4] = new Integer(objectTypeID);
		param[5] = new Long(objectID);
		param[6] = new Integer(type);
		param[7] = this.timeType;
		param[8] = id;

		return executeUpdate(stmnt, param);
	}

	/**
	 * List for the report
	 */
	public static DBObjectList<ReportItem> getAll(Report report) throws Exception
	{
		// Returns the report's items sorted by name. The prototype item is bound to the report so
		// that rows are created in that report's context.
		DBFactory factory = report.getDBFactory();
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where ReportID=?" + " order by name";
		Object param[] = new Object[1];
		param[0] = report.getID();
		return factory.getSelect(ReportItem.class, new ReportItem(report), stmnt, param);
	}

	/**
	 * List for the report and the object type
	 * 
	 * @param report
	 * @param dbObjectType
	 * @return
	 * @throws Exception
	 */
	public static DBObjectList<ReportItem> getAll(Report report, int dbObjectType) throws Exception
	{
		DBFactory factory = report.getDBFactory();
		// Narrows the list to items whose linked object has the given type code; items with
		// objectTypeID 0, such as address fields, never match a nonzero code.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " where ReportID=? and objecttypeid=?" + " order by name";
		Object param[] = new Object[2];
		param[0] = report.getID();
		param[1] = dbObjectType;
		return factory.getSelect(ReportItem.class, new ReportItem(report), stmnt, param);
	}

	/**
	 * Gets the report item
	 * 
	 * @param factory
	 * @param pId
	 * @return
	 * @throws Exception
	 */
	public static ReportItem get(DBFactory factory, long pId) throws Exception
	{
		// Schema-qualified lookup by primary key for a single item.
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE " + mainTable + "ID=?";
		Object param[] = new Object[1];
		param[0] = new Long(pId);

		ReportItem item = (ReportItem) factory.getSelectObject(new ReportItem(factory), stmntGet, param);
		return item;
	}

	/**
	 * Find report item
	 * 
	 * @param factory
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public static ReportItem find(DBFactory factory, String name) throws Exception
	{
		// Uses LIKE, so the caller may pass SQL wildcards. The search is not restricted to a
		// report, and a single object is returned even if several rows match.
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE name like ?";
		Object param[] = new Object[1];
		param[0] = name;

		return (ReportItem) factory.getSelectObject(new ReportItem(factory), stmntGet, param);
	}

	/**
	 * @see DBObject#subList()
	 */
	public DBObjectList<DBObject> subList()
	{
		// Items have no children, so a fresh empty list replaces the inherited subList on every
		// call.
		subList = new DBObjectList<DBObject>();
		return subList;
	}
	
	/**
	 * Gibt eine Kopie des Objektes zurück das zur anderen Factory gehört
	 * 
	 * @param targetFactory
	 * @return
	 * @throws Exception
	 */
	public ReportItem copy(DBFactory targetFactory) throws Exception
	{
		// Inherited state is copied by super.copy; this method then copies only the fields
		// declared in ReportItem.
		ReportItem ret = new ReportItem(targetFactory);
		super.copy(ret, targetFactory);
		Field[] fields = ReportItem.class.getDeclaredFields();

		Object fieldValue = null;
		for (int i = 0; i < fields.length; i++)
		{
			// Static fields, including the shared key generator and the SQL strings, are skipped.
			if(!Modifier.isStatic(fields[i].getModifiers()))
			{
				fieldValue = fields[i].get(this);
				// Field.get boxes the int and long fields, so reportID, type, timeType,
				// objectTypeID, objectID, fromTime and tillTime all pass this check. iReport is a
				// Report, so it is not copied, and the copy resolves its report through reportID
				// in the target factory.
				if (fieldValue instanceof String || fieldValue instanceof Integer || fieldValue instanceof Long || fieldValue instanceof Boolean
					|| fieldValue instanceof BigDecimal || fieldValue instanceof Double || fieldValue instanceof Float || fieldValue instanceof byte[]) // Primitive Datentypen ohne Timestamp
				{
					fields[i].set(ret, fieldValue);
				}
			}
		}
		
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		
		return ret;
	}

	
	
	
	
	/**
	 * Gibt den Namen des übergeordneten Objekts zurück. ( z.b. beim Kanal ->Gerät, bei der Datenquelle ->Struktur)
	 * 
	 * @return der Name des übergeordneten Objekts
	 */
	public String getParentName()
	{
		// Returns "" when nothing is linked, when the object's class is not handled, when a
		// structure has no parent, or when any lookup throws.
		String ret = "";
		try
		{
			DBObject o = this.getDBObject();
			if (o != null)
			{
				if (o instanceof Channel)
				{
					// bei Gerätereports mit Gerätestandort den Standortnamen voranstellen
					if(getReport().getReportType().getType() == ReportType.CHANNEL_METERCOUNT
							&& getReport().isUseDeviceLocation())
					{
						// Example: a channel on a device named "Meter1" at a location named "Hall"
						// gives "Hall/Meter1".
						ret = ((Channel) o).getDevice().getDeviceLocation().getName() + "/" + ((Channel) o).getDevice().getName();
					}
					else
					{
						ret = ((Channel) o).getDevice().getName();
					}
				}
				else if(o instanceof StructureDataSource)
				{
					ret = ((StructureDataSource) o).getStructure().getName();
				}
				else if(o instanceof Device)
				{
					ret = ((Device) o).getDeviceLocation().getName();
				}
				else if (o instanceof Structure)
				{
					Structure s = (Structure) o;
					if (s.getParent() != null)
					{
						ret = ((Structure) o).getParent().getName();
					}
				}
				else if(o instanceof MeasurePos)
				{
					MeasurePos m = ((MeasurePos)o);
					// Takes the first of structure, net and address that is set.
					if(m.getStructure() != null)
						ret = m.getStructure().getName();
					else if(m.getNet() != null)
						ret = m.getNet().getName();
					else if(m.getAddress() != null)
						ret = m.getAddress().getName();
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ret;
	}
	
	@Override
	public void init(JSONObject j)
	{
		try
		{
			// Reads the keys written by getJSON. Any exception is printed and stops the copy,
			// leaving the fields read so far set and the rest unchanged.
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			this.id = j.getLong("id");
			this.name = j.getString("name");
			this.description = j.getString("description");
			this.timeStamp = j.getDate("timestamp").getTime();

			this.reportID = j.getLongNull("reportid");
			this.objectTypeID = j.getIntNull("objecttypeid");
			this.objectID = j.getLongNull("objectid");
			
			this.type = j.getIntNull("type");
			this.timeType = j.getIntNull("timetype");	
			
			// fromtime and tilltime are restored only here, because the table has no columns for
			// them.
			this.fromTime = j.getLongNull("fromtime");
			this.tillTime = j.getLongNull("tilltime");		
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
		try
		{
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			
			// Writes the ID obtained from readID rather than the raw reportID field, mirroring
			// insert and update.
			j.put("reportid", readID(iReport, reportID));
			j.put("objecttypeid", getObjectTypeID());
			j.put("objectid", getObjectID());
			
			j.put("type", getType());
			j.put("timetype", getTimeType());
			
			j.put("fromtime", fromTime);
			j.put("tilltime", tillTime);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return j;
	}
	
	/**
	 * Gibt die Beschreibung des Item zurück
	 * @return
	 */
	public String getItemDescription()
	{
		String ret = "";
		
		try
		{
			// The address-field types return before any object or time-type lookup.
			if(type == TYPE_CITY)
				return "Ort";
			else if(type == TYPE_COMPANY)
				return "Firma";
			else if(type == TYPE_EMAIL)
				return "eMail";
			else if(type == TYPE_FIRSTNAME)
				return "Vorname";
			else if(type == TYPE_LASTNAME)
				return "Nachname";
			else if(type == TYPE_POSTALCODE)
				return "Postleitzahl";
			else if(type == TYPE_STREET)
				return "Strasse";
			
			String timeTypeText = "";
			
			// A time type with no case here leaves timeTypeText empty.
			switch(timeType)
			{
			case Report.TIMETYPE_FREE: timeTypeText = res.getString("freie_eingabe"); break;
			case Report.TIMETYPE_LASTDAY: timeTypeText =  res.getString("vortag"); break;
			case Report.TIMETYPE_LASTWEEK: timeTypeText = res.getString("vorwoche"); break;
			case Report.TIMETYPE_LASTMONTH: timeTypeText = res.getString("vormonat"); break;
			case Report.TIMETYPE_LASTYEAR: timeTypeText = res.getString("vorjahr"); break;
			case Report.TIMETYPE_DAY: timeTypeText = res.getString("heute"); break;
			case Report.TIMETYPE_WEEK: timeTypeText = res.getString("diese_woche"); break;
			case Report.TIMETYPE_MONTH: timeTypeText = res.getString("dieser_monat"); break;
			case Report.TIMETYPE_YEAR: timeTypeText = res.getString("dieses_jahr"); break;
			
			case Report.TIMETYPE_QUARTER: timeTypeText = res.getString("quartal"); break;
			case Report.TIMETYPE_YEAR_BACK: timeTypeText = res.getString("jahr_zurueck"); break;
			}
			
			DBObject o = this.getDBObject();
			if(o != null)
			{
				if(o instanceof MeasureType) 
					ret = o.getName();
				else if(o instanceof Medium)
				{
					Medium medium = ((Medium)o);
					ret = o.getName() +   " [" + medium.getUnit() + "]";
				}
				else if(o instanceof Channel)
				{
					Channel channel = ((Channel)o);
					ret = channel.getDevice().getName() + "/" + channel.getName();
				}				
				else if(o instanceof StructureDataSource)
				{
					StructureDataSource structureDataSource = ((StructureDataSource)o);
					ret = structureDataSource.getStructure().getName() + "/" + structureDataSource.getName();
				}
				else if(o instanceof Ratio)
				{
					Ratio ratio = ((Ratio)o);
					ret =  ratio.getName();
				}
				
				
			}
			// With no linked object, or an empty name, the label is "Bearbeiten" with no time
			// text; otherwise the time label is appended after a space, giving for example "Strom
			// [kWh] " followed by the month label.
			ret = ret.trim();
			if(ret.length() == 0)
				ret = "Bearbeiten";
			else
				ret += " " + timeTypeText;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Init the dates depending on the time type
	 */
	public void initDate()
	{
		// set defaults
		fromTime = getReport().getFromTime();
		tillTime = getReport().getTillTime();

		Calendar cFrom = Calendar.getInstance();
		cFrom.setTimeInMillis(getReport().getFromTime());

		Calendar c = Calendar.getInstance();
		
		c.setTimeInMillis(System.currentTimeMillis());
		// Milliseconds are not cleared, so the bounds carry the milliseconds of the current time.
		c.set(Calendar.SECOND, 0); // als default wird xx:00:00 gesetzt
		c.set(Calendar.MINUTE, 0);

		switch (getTimeType())
		{
		case Report.TIMETYPE_LASTDAY: // Von gestern ab Timepunkt
			// Über tage
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			// Example: now is 14:37, the report starts at 06:00, and getDays() is 1. The window
			// then runs from 06:00 yesterday to 06:00 today.
			c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
			c.add(Calendar.DATE, -getReport().getDays());
			fromTime = c.getTimeInMillis();
			c.add(Calendar.DATE, +getReport().getDays());
			tillTime = c.getTimeInMillis();
			break;
		case Report.TIMETYPE_LASTWEEK: // von der letzten Woche

			// über wochen
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
			// Moves back to the configured first weekday of the current week, then spans the
			// previous full week.
			c.set(Calendar.DAY_OF_WEEK, DBTool.getWeekStart());
			c.add(Calendar.WEEK_OF_YEAR, -1);
			fromTime = c.getTimeInMillis();
			c.add(Calendar.WEEK_OF_YEAR, 1);
			tillTime = c.getTimeInMillis();
			
			break;
		case Report.TIMETYPE_LASTMONTH: // vom letzten monat
			// monate
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
			// Example: the report starts on the 15th and today is the 20th. The window runs from
			// the 15th of last month to the 15th of this month. The default lenient Calendar rolls
			// a day such as the 31st into the next month when the month is shorter.
			c.set(Calendar.DAY_OF_MONTH, cFrom.get(Calendar.DAY_OF_MONTH));
			c.add(Calendar.MONTH, -1);
			fromTime = c.getTimeInMillis();
			c.add(Calendar.MONTH, 1);
			tillTime = c.getTimeInMillis();
			break;
		case Report.TIMETYPE_LASTYEAR: // vom letzten jahr
			// jahre
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.DAY_OF_MONTH, cFrom.get(Calendar.DAY_OF_MONTH));
			// Month 0 is January, so the window runs from that January day of last year to the
			// same day of this year.
			c.set(Calendar.MONTH, 0);
			c.add(Calendar.YEAR, -1);
			fromTime = c.getTimeInMillis();
			c.add(Calendar.YEAR, 1);
			tillTime = c.getTimeInMillis();
			break;
		case Report.TIMETYPE_DAY:
			// über die tage
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
			// Adding 1 - days keeps today inside the window. With days = 1 it runs from today at
			// the report hour to tomorrow; with 3 it starts two days ago.
			c.add(Calendar.DATE, -getReport().getDays()+1);
			fromTime = c.getTimeInMillis();
			c.add(Calendar.DATE, +getReport().getDays());
			tillTime = c.getTimeInMillis();
			break;
		case Report.TIMETYPE_WEEK:
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.DAY_OF_WEEK, DBTool.getWeekStart());
			fromTime = c.getTimeInMillis();
			c.add(Calendar.WEEK_OF_YEAR, 1);
			tillTime = c.getTimeInMillis();
			break;
		case Report.TIMETYPE_MONTH:
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.DAY_OF_MONTH, cFrom.get(Calendar.DAY_OF_MONTH));
			fromTime = c.getTimeInMillis();
			c.add(Calendar.MONTH, 1);
			tillTime = c.getTimeInMillis();
			break;
		case Report.TIMETYPE_YEAR:
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.DAY_OF_MONTH, cFrom.get(Calendar.DAY_OF_MONTH));
			c.set(Calendar.MONTH, 0);			
			fromTime = c.getTimeInMillis();
			c.add(Calendar.YEAR, 1);
			tillTime = c.getTimeInMillis();			
			break;
		case Report.TIMETYPE_QUARTER:
			// The start is whatever FODate.getQuarterStartBefore returns for the report's start
			// time, with its minutes and seconds kept. The hour and day of month then come from
			// the report, and the window covers three months.
			c.setTimeInMillis(FODate.getQuarterStartBefore(cFrom.getTimeInMillis()));
			
			c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.DAY_OF_MONTH, cFrom.get(Calendar.DAY_OF_MONTH));
			fromTime = c.getTimeInMillis();
			c.add(Calendar.MONTH, 3);
			tillTime = c.getTimeInMillis();
			break;
		case Report.TIMETYPE_YEAR_BACK:
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			// Example: today is the 20th. The window runs from 00:00 on the 1st of this month one
			// year ago to 00:00 on the 1st of this month.
			c.set(Calendar.HOUR_OF_DAY, 0); 
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.YEAR, -1);
			fromTime = c.getTimeInMillis();
			c.add(Calendar.YEAR, +1);
			tillTime = c.getTimeInMillis();
			

			break;
		}

	}
	
	/**
	 * Gibt den Wert zurück für eine Struktur
	 * 
	 * @param structure
	 * @return
	 * @throws Exception
	 */
	public String getValue(Structure structure) throws Exception
	{
		String ret = "";
		

		if(type == TYPE_CITY) 
			ret = structure.getCity();
		else if(type == TYPE_COMPANY)
			ret = structure.getFirma();
		else if(type == TYPE_EMAIL)
			ret = structure.getEMail();
		else if(type == TYPE_FIRSTNAME)
			ret = structure.getFirstName();
		else if(type == TYPE_LASTNAME)
			ret = structure.getLastName();
		else if(type == TYPE_POSTALCODE)
			ret = structure.getPostalCode();
		else if(type == TYPE_STREET)
			ret = structure.getStreet();
		else
		{
			// The window must be computed before any sum is taken, because the sums below read
			// fromTime and tillTime.
			initDate();
			
			Medium medium = getMedium();
			MeasureType measureType = getMeasureType();
			Channel channel = getChannel();
			StructureDataSource structureDataSource = getStructureDataSource();
			Ratio ratio = getRatio();

			double value = 0;
			
			// Checked in this order, so a medium link wins over the other kinds.
			if(medium != null)
			{
				value = structure.getSum(medium, fromTime, tillTime);
			}
			else if(measureType != null)
			{
				// A measure type is summed through the structure's own data source for that type.
				// If the structure has none, the value stays 0 and is formatted as a number.
				StructureDataSource s = structure.getStructureDataSource(measureType);
				if(s != null)
				{
					value = s.getSum(fromTime, tillTime);
				}
			}
			else if(channel != null)
			{
				value = channel.getSum(fromTime, tillTime);
			}
			else if(structureDataSource != null)
			{
				value = structureDataSource.getSum(fromTime, tillTime);
			}
			else if(ratio != null)
			{
				// A ratio is read at the current time, not over the window. A missing relation
				// yields the literal text "Error".
				StructureRatioRel rel = structure.getStructureRatioRel(ratio.getType());
				if (rel == null)
					return "Error";
				else
					value = rel.getValue(System.currentTimeMillis());
			}
			else
			{
				// An item with no address type and no linked object gives an empty cell instead of
				// a formatted 0.
				return "";
			}
			
			ret = FOFormat.formatNumber(value);
		}
		
		return ret;
	}
	
	/**
	 * @return
	 */
	public long getFromTime()
	{
		// Valid only after initDate, or after init(JSONObject) has restored the window; otherwise
		// 0.
		return fromTime;
	}
	
	/**
	 * @return
	 */
	public long getTillTime()
	{
		return tillTime;
	}
}
