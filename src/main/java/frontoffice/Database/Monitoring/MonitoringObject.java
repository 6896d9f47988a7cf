package frontoffice.Database.Monitoring;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.OPCVariable;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.FromTill;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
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

/**
 * Einem Monitoring-Definition wird jeweils ein Messpunkt zugeordnet
 */
public class MonitoringObject extends DBObject
{
	static final long serialVersionUID = 1472250840126722311l;

	protected static DBKeyGenerator keyGenerator = null;

	protected long  monitoringID = 0;
	protected int   objectTypeID = 0;
	protected long  objectID     = 0;
	protected Monitoring iMonitoring = null;	// Monitoring
	protected int sortNo         = 0;
	protected long lastCheck = 0;

	public static String mainTable = "monitoringobject";

	protected String nameInTemplate = null;

	/**
	 * Konstruktor
	 * @param factory DBFactory
	 * @throws Exception
	 */
	public MonitoringObject(DBFactory factory) throws Exception
	{
		super(factory);
	}

	/**
	 * Konstruktor
	 * @param parent Monitoring
	 * @throws Exception
	 */
	public MonitoringObject(Monitoring parent) throws Exception
	{
		// Takes the factory and the monitoring ID from the parent, so the new object belongs to it
		// from the start.
		super(parent.getDBFactory());
		iMonitoring = parent;
		monitoringID = readID(iMonitoring);
	}

	/**
	 * liefert den KeyGenerator, wird beim ersten Aufruf angelegt
	 */
	public DBKeyGenerator getKeyGenerator()
	{
		if (keyGenerator == null)
		{
			// Created on the first call and then shared by every MonitoringObject, since the field
			// is static.
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		}
		return keyGenerator.forFactory(getDBFactory());
	}
	
	/**
	 * liefert die ObjectType
	 * @return int
	 */
	public int getObjectType()
	{
		return 37;
	}

	/**
	 * liefert das DBObjekt zum objectID
	 * @return DBObject
	 * @throws Exception
	 */
	public DBObject getDBObject() throws Exception
	{
		// Resolves the monitored object from objectTypeID and objectID. Nothing is cached here, so
		// every getter below looks it up again.
		DBObject dbObject = DBObject.getDBObject(getDBFactory(), objectTypeID, objectID);
		return dbObject;
	}

	/**
	 * liefert die OPCVariable des Objektes
	 * @return OPCVariable
	 * @throws Exception
	 */
	public OPCVariable getOPCVariable() throws Exception
	{
		if (getDBObject() != null
		&&  getDBObject() instanceof OPCVariable)
		{
			return (OPCVariable)getDBObject();
		}
		return null;
	}
	
	/**
	 * liefert das Device des MessPunktes
	 * @return Device
	 * @throws Exception
	 */
	public Device getDevice() throws Exception
	{
		if (getDBObject()!=null
		&&  getDBObject() instanceof Device)
		{
			return (Device)getDBObject();
		}
		return null;
	}

	/**
	 * liefert den Kanal des MessPunktes
	 * @return Channel
	 * @throws Exception
	 */
	public Channel getChannel() throws Exception
	{
		if (getDBObject()!=null
		&&  getDBObject() instanceof Channel)
		{
			return (Channel)getDBObject();
		}
		return null;
	}

	/**
	 * liefert die Adresse des Messpunktes
	 * @return Address
	 * @throws Exception
	 */
	public Address getAddress() throws Exception
	{
		if (getDBObject()!=null
		&&  getDBObject() instanceof Address)
		{
			return (Address)getDBObject();
		}
		return null;
	}

	public ClearingPoint getClearingPoint() throws Exception
	{
		if (getDBObject()!=null
		&&  getDBObject() instanceof ClearingPoint)
		{
			return (ClearingPoint)getDBObject();
		}
		return null;
	}
	
	/**
	 * liefert den MessPunkt
	 * @return MeasurePos
	 * @throws Exception
	 */
	public MeasurePos getMeasurePos() throws Exception
	{
		if (getDBObject()!=null
		&&  getDBObject() instanceof MeasurePos)
		{
			return (MeasurePos)getDBObject();
		}
		return null;
	}

	/**
	 * liefert die Struktur ueber die der Messpunkt referenziert wird
	 * @return Structure
	 * @throws Exception
	 */
	public Structure getStructure() throws Exception
	{
		return (Structure)getDBObject();
	}

	/**
	 * liefert die Struktur ueber die der Messpunkt referenziert wird
	 * @return StructureDataSource
	 * @throws Exception
	 */
	public StructureDataSource getStructureDataSource() throws Exception
	{
		if (getDBObject()!=null
		&&  getDBObject() instanceof StructureDataSource)
		{
			return (StructureDataSource)getDBObject();
		}
		return null;
	}

	/**
	 * setzt das auf dem MonitoringPunkt zu registrierende Object
	 * @param dbObject DBObject
	 */
	public void setDBObject(DBObject dbObject)
	{
		// Stores only the type and the id of the object, not the object itself. Marks the row
		// dirty even if both values are unchanged.
		objectTypeID = dbObject.getObjectType();
		objectID = dbObject.getid();
		setDirty();
	}

	/**
	 * liefert die SortNo
	 * @return int
	 */
	public int getSortNo()
	{
		return sortNo;
	}

	/**
	 * setzt die SortNo
	 * @param sortNo int
	 */
	public void setSortNo(int sortNo)
	{
		this.sortNo = set(this.sortNo, sortNo);
	}

	public long getLastCheck()
	{
		return lastCheck;
	}
	
	public void setLastCheck(long lastCheck)
	{
		this.lastCheck = set(this.lastCheck, lastCheck);
	}

	/**
	 * liefert die MessPunktTypID
	 * @return int
	 */
	public int getObjectTypeID()
	{
		return objectTypeID;
	}

	/**
	 * setzt die MessPunktTypID
	 * @param objectTypeID int
	 */
	public void setObjectTypeID(int objectTypeID)
	{
		this.objectTypeID = set(this.objectTypeID, objectTypeID);
	}

	/**
	 * liefert die MessPunktID
	 * @return long
	 */
	public long getObjectID()
	{
		return objectID;
	}

	/**
	 * setzt die MessPunktID
	 * @param objectID long
	 */
	public void setObjectID(long objectID)
	{
		this.objectID = set(this.objectID, objectID);
	}

	/**
	 * liefert das uebergeordnete Monitoring
	 * @return Monitoring
	 */
	public Monitoring getMonitoring()
	{
		// Loads the parent on first use from monitoringID. If loading fails, the trace is printed
		// and null is returned; the next call tries again.
		if (iMonitoring==null)
		{
			try
			{
				iMonitoring = Monitoring.get(getDBFactory(), monitoringID );
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return iMonitoring;
	}

	/**
	 * liefert den Tabellennamen
	 * @return String
	 */
	public String getMainTable()
	{
		return mainTable;
	}

	/**
	 * liefert ein neues DBObjekt gleichen Types 
	 * @return DBObject
	 * @throws Exception
	 */
	public DBObject getNew() throws Exception
	{
		MonitoringObject monitoringObject = null;
		try
		{
			if (iMonitoring != null)
			{
				monitoringObject = new MonitoringObject(iMonitoring);
			}
			else
			{
				monitoringObject = new MonitoringObject(getDBFactory());
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (DBException e)
		{
			e.printStackTrace();
		}
		return monitoringObject;
	}

	/**
	 * initialisiert das Objekt aus dem ResultSet (rs) 
	 * @param rs ResultSet
	 * @throws Exception
	 */
	public void init(ResultSet rs) throws Exception
	{
		super.init(rs);
		monitoringID  = rs.getLong("MonitoringID");
		sortNo        = rs.getInt("SortNo");
		objectTypeID  = rs.getInt("ObjectTypeID");
		objectID      = rs.getLong("ObjectID");
		// LastCheck is read as a date and held as epoch milliseconds.
		lastCheck = getDBTool().getDATE(rs, "LastCheck");
		
		// +++ nameInTemplate +++ 
		nameInTemplate = rs.getString("nameInTemplate");
	}

	/**
	 * Statement fuer den Insert
	 */
	static String insertStmnt = new StringBuilder().append("INSERT INTO ").append(mainTable).append(" (")
	.append(mainTable).append("ID,Name,Description,TimeStamp").append(",MonitoringID,ObjectTypeID,ObjectID,SortNo,LastCheck,nameInTemplate)")
	.append(" VALUES (?,?,?,?,?, ?,?,?,?,?)").toString();

	public long insert() throws Exception
	{
		// The order of param must match the column list of insertStmnt: ten placeholders, ten
		// values.
		String stmnt = insertStmnt;
		Object[] param = new Object[10];
		param[ 0] = id;
		param[ 1] = name;
		param[ 2] = description;
		param[ 3] = getCurrentDate();
		param[ 4] = readID(iMonitoring, monitoringID);
		param[ 5] = new Integer(objectTypeID);
		param[ 6] = new Long(objectID);
		param[ 7] = sortNo;
		param[ 8] = new Date(getLastCheck());
		param[ 9] = nameInTemplate;
		
		return executeInsert(stmnt, param);
	}

	/**
	 * Statement fuer das Update
	 */
	static String updateStmnt = new StringBuilder().append("UPDATE ").append(mainTable).append(" SET ")
	.append("NAME=?,DESCRIPTION=?,TimeStamp=? ")
	.append(",MonitoringID=?,ObjectTypeID=?,")
	.append("ObjectID=?,SortNo=?,LastCheck=?,nameInTemplate=?")
	.append(" WHERE ").append(mainTable).append("ID=?").toString();

	public int update() throws Exception
	{
		// The first nine entries follow the SET list. The last one, id, binds the WHERE clause.
		String stmnt = updateStmnt;
		Object[] param = new Object[10];
		param[0] = name;
		param[1] = description;
		param[2] = new Date(timeStamp);
		param[3] = readID(iMonitoring, monitoringID);;
		param[4] = new Integer(objectTypeID);
		param[5] = new Long(objectID);
		param[6] = sortNo;
		param[7] = new Date(getLastCheck());
		param[8] = nameInTemplate;
		param[9] = id;

		return executeUpdate(stmnt, param);
	}

	/**
	 * liefert alle MonitoringObjects zu Monitoring 
	 * @param monitoring Monitoring
	 * @return DBObjectList
	 * @throws Exception
	 */
	public static DBObjectList<MonitoringObject> getAll(Monitoring monitoring) throws Exception
	{
		DBFactory factory = monitoring.getDBFactory();
		String stmnt = new StringBuilder()
						.append("SELECT * FROM ").append(factory.getSchema())
						.append(".").append(mainTable).append(" where MonitoringID=?")
						.append(" order by name")
						.toString();
		Object[] param = new Object[1];
		param[0] = monitoring.getID();

		return factory.getSelect(MonitoringObject.class, new MonitoringObject(monitoring), stmnt, param);
	}

	/**
	 * liefert ein bestimmtes MonitoringObject zu Monitoring und DBObject 
	 * @param monitoring Monitoring
	 * @param object DBObject
	 * @return MonitoringObject
	 * @throws Exception
	 */
	public static MonitoringObject get(Monitoring monitoring, DBObject object) throws Exception
	{
		DBFactory factory = monitoring.getDBFactory();
		String stmnt = new StringBuilder()
						.append("SELECT * FROM ").append(factory.getSchema())
						.append(".").append(mainTable).append(" where MonitoringID=? and ObjectTypeID=? and ObjectID=?")
						.toString();
		Object[] param = new Object[3];
		param[0] = monitoring.getID();
		param[1] = object.getObjectType();
		param[2] = object.getid();

		MonitoringObject monitoringObject = (MonitoringObject)factory.getSelectObject(new MonitoringObject(factory), stmnt, param);
		return monitoringObject; 
	}

	/**
	 * liefert ein bestimmtes MonitoringObject zu MonitoringObjectID 
	 * @param factory DBFactory
	 * @param pId long
	 * @return MonitoringObject
	 * @throws Exception
	 */
	public static MonitoringObject get(DBFactory factory, long pId) throws Exception
	{
		String stmntGet = new StringBuilder()
							.append("SELECT * FROM ").append(factory.getSchema())
							.append(".").append(mainTable)
							.append(" WHERE MonitoringObjectID=?").toString();
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		
		MonitoringObject monitoringObject = (MonitoringObject)factory.getSelectObject(new MonitoringObject(factory), stmntGet, param);
		return monitoringObject;
	}

	/**
	 * liefert ein MonitoringObject ueber einen Namen
	 * @param factory DBFactory
	 * @param name String
	 * @return MonitoringObject
	 * @throws Exception
	 */
	public static MonitoringObject find(DBFactory factory, String name) throws Exception
	{
		String stmntGet = new StringBuilder()
							.append("SELECT * FROM ").append(factory.getSchema())
							.append(".").append(mainTable)
							.append(" WHERE name like ?").toString();
		Object[] param = new Object[1];
		param[0] = name;
		return (MonitoringObject)factory.getSelectObject(new MonitoringObject(factory), stmntGet, param);
	}

	/**
	 * subList
	 */
	public DBObjectList<DBObject> subList()
	{
		// Always returns a new, empty list; a MonitoringObject has no children.
		subList = new DBObjectList<DBObject>();
		return subList;
	}
	
	/**
	 * store
	 * @throws Exception
	 */
	public void store() throws Exception
	{
		super.store();
	}


	/**
	 * liefert alle Monitoring-Werte des Monitoring-Objekts die einem Auswertetyp zugeordnet sind
	 * @param type Auswertetyp
	 * @return MonitoringLP-ArrayList
	 * @throws Exception
	 */
	public ArrayList<MonitoringLP> monitoringLPs(int type) throws Exception
	{
		ArrayList<MonitoringLP> list = MonitoringLP.getAll(iMonitoring, this, type);
		return list;
	}

	/**
	 * liefert Werte zum Messpunkt innerhalb eines Zeitraumes
	 * @param from von
	 * @param till bis
	 * @return TimeValue-ArrayList
	 * @throws Exception
	 */
	public ArrayList<TimeValue> timeValues(long from, long till) throws Exception
	{
		// The first matching type wins, in the order Address, Channel, MeasurePos,
		// StructureDataSource, ClearingPoint. Each check calls getDBObject again. If the
		// referenced object is none of these, or absent, the result is null.
		ArrayList<TimeValue> list = null;

		if(getAddress() != null)
		{
			list =  getAddress().timeValues(null, from, till);
		}
		else if(getChannel() != null)
		{
			list =  getChannel().timeValues( from, till);
		}
		else if(getMeasurePos() != null)
		{
			list =  getMeasurePos().timeValues( from, till );
		}
		else if(getStructureDataSource() != null)
		{
			list =  getStructureDataSource().timeValues( from, till );
		}
		else if(getClearingPoint() != null)
		{
			list = getClearingPoint().timeValues(from, till);
		}
		return list;
	}

	/**
	 * liefert prognostizierte Werte zum Messpunkt innerhalb eines Zeitraumes
	 * @param from von
	 * @param till bis
	 * @return TimeValue-ArrayList
	 * @throws Exception
	 */
	public ArrayList<TimeValue> prognoseValues(long from, long till) throws Exception
	{
		// Only Channel, MeasurePos and StructureDataSource give forecasts. For any other
		// referenced object the result is null.
		ArrayList<TimeValue> list = null;

		if(getChannel() != null)
		{
			list =  getChannel().prognoseValues( false, from, till);
		}
		else if(getMeasurePos() != null)
		{
			list =  getMeasurePos().prognoseValues( false, from, till );
		}
		else if(getStructureDataSource() != null)
		{
			list =  getStructureDataSource().prognoseValues( false, from, till );
		}
		return list;
	}

	/**
	 * liefert zum Objekt das Medium, wenn vorhanden
	 * @return Medium
	 * @throws Exception
	 */
	public Medium getMedium() throws Exception
	{
		// Same precedence as prognoseValues. Returns null for other object types.
		Medium medium = null;
		if ( getChannel()!=null)
		{
			medium = getChannel().getMedium();
		}
		else if ( getMeasurePos()!=null )
		{
			medium = getMeasurePos().getMedium();
		}
		else if ( getStructureDataSource()!=null )
		{
			medium = getStructureDataSource().getMedium();
		}
		return medium;
	}

	/**
	 * liefert Messdaten innerhalb eines Zeitraumes aufgeteilt in Wochentage
	 * @param from von
	 * @param till bis
	 * @return TimeValue-ArrayList
	 * @throws Exception
	 */
	public ArrayList<TimeValue> weekValues(long from, long till) throws Exception
	{
		// Turns the per-day-type MonitoringLP values into real timestamps. For each day in [from,
		// till], the lists for that day's type are used. Only hour and minute are taken from each
		// lp; the date comes from the day. Seconds and milliseconds are zeroed.
		ArrayList<MonitoringLP> lpList = null;
		ArrayList<TimeValue> list = new ArrayList<TimeValue>();
		TimeValue tv = null;
		ArrayList<FromTill> dayList = getDBFactory().getDefaultDBCalendar().createDayList(from, till);

		Calendar c = Calendar.getInstance();
		Calendar ct = Calendar.getInstance();
		int hour = 0;
		int minute = 0;
		for (FromTill fromTill: dayList)
		{
			lpList = monitoringLPs(fromTill.getType());
			c.setTimeInMillis(fromTill.getFrom());
			for (MonitoringLP lp: lpList )
			{
				ct.setTimeInMillis(lp.getTimeStamp());
				hour = ct.get(Calendar.HOUR_OF_DAY);
				minute = ct.get(Calendar.MINUTE);
				c.setTimeInMillis(fromTill.getFrom());
				c.set(Calendar.HOUR_OF_DAY,hour);
				c.set(Calendar.MINUTE, minute);
				c.set(Calendar.SECOND,0);
				c.set(Calendar.MILLISECOND,0);
				// 00:00 gehoert zum Ende des Tages
				if (hour==0 && minute==0)
				{
					c.add(Calendar.DAY_OF_YEAR,1);
				}
				tv = new TimeValue(c.getTimeInMillis(), lp.getValue());
				list.add(tv);
			}
		}
		return list;
	}

	/**
	 * Builds a copy bound to targetFactory. Inherited state goes through super.copy. Of this
	 * class's own instance fields, only those whose value is a String, a boxed number, a Boolean,
	 * a BigDecimal or a byte[] are carried over. Primitive fields count, because Field.get boxes
	 * them. iMonitoring is a Monitoring and is not copied, so the copy resolves its parent later
	 * through monitoringID. Null values fail every instanceof and keep the new object's defaults.
	 */
	public MonitoringObject copy(DBFactory targetFactory) throws Exception
	{
		MonitoringObject ret = new MonitoringObject(targetFactory);
		super.copy(ret, targetFactory);
	    Field[] fields = MonitoringObject.class.getDeclaredFields();
	    Object fieldValue = null;
	    for(int i=0; i<fields.length; i++)
	    {
	      if(!Modifier.isStatic(fields[i].getModifiers()))
	      {
	    	fieldValue = fields[i].get(this);
	        if(fieldValue instanceof String
	        || fieldValue instanceof Integer
	        || fieldValue instanceof Long
	        || fieldValue instanceof Boolean
	        || fieldValue instanceof BigDecimal
	        || fieldValue instanceof Double
	        || fieldValue instanceof Float
	        || fieldValue instanceof byte[]
	        )
	        {
	          fields[i].set(ret, fieldValue);
	        }

	      }
	    }
	    // Marks the copy for insertion, then dirty, so a later store writes it as a new row in the
	    // target database.
	    ret.setStoreActionInsertForCopy();
	    ret.setDirty();
	    return ret;
	}
	public String getNameInTemplate()
	{
		return nameInTemplate;
	}
	public void setNameInTemplate(String nameInTemplate)
	{
		this.nameInTemplate = setNullOK(this.nameInTemplate, nameInTemplate);
	}
	
	public void init(JSONObject j)
	{
		try
		{
			// The JSON keys are the lowercase names written by getJSON. Any exception is only
			// printed, and the fields read before the failure stay set.
			setStoreActionNotChecked (j.getIntNull("storeaction"));
			id  = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
			monitoringID = j.getLongNull("monitoringid");
			objectTypeID = j.getIntNull("objecttypeid");
			objectID = j.getLongNull("objectid");
			sortNo = j.getIntNull("sortno");
			lastCheck = j.getLongNull("lastcheck");
			nameInTemplate = j.getStringNull("nameintemplate");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	public JSONObject getJSON()
	{
		JSONObject j = new JSONObject();
		try
		{
			// dbobjecttype lets the reader choose the class. The keys must stay in step with
			// init(JSONObject).
			j.put("dbobjecttype",getObjectType());
			j.put("storeaction",getStoreAction());	
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			j.put("monitoringid",readID(iMonitoring, monitoringID));
			j.put("objecttypeid", getObjectTypeID());
			j.put("objectid", getObjectID());
			j.put("sortno", getSortNo());
			j.put("lastcheck", getLastCheck());
			j.putNull("nameintemplate", getNameInTemplate());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		
		return j;
	}


}
