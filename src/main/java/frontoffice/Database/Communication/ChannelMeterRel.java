/*
 * Maps one row of the channelmeterrel table, which links a Channel to a Meter from a given time,
 * onto a DBObject. Rows come in through init(ResultSet) or init(JSONObject) and go out through
 * insert, update or getJSON. Each row keeps the two IDs and, once passed in or loaded, the Meter
 * and Channel objects, which the getters fetch lazily by ID. The static get, find and getAll
 * methods build SQL against the factory's schema and hand a prototype instance to the factory.
 * copy clones the row for another DBFactory.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Meter.Meter;
import frontoffice.Database.Meter.MeterData;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class ChannelMeterRel extends DBObject
{
	final static long serialVersionUID = 6923148602108468931L;	
	/**
	 * One generator for all instances, built on the first getKeyGenerator call from the calling
	 * instance's factory.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	
	/**
	 * Constructors set both the ID and the object; init sets only the ID, and getMeter loads the
	 * object from it on demand.
	 */
	protected long meterID = 0;
	protected Meter iMeter = null;

	protected long channelID = 0;
	protected Channel iChannel = null;
	
	/**
	 * Epoch milliseconds; init(ResultSet) turns 0 into the current time.
	 */
	long validFrom = 0;	
	
	public static String mainTable = "channelmeterrel";
	
	public ChannelMeterRel(DBFactory factory) throws Exception
	{
		super(factory);
	}
	
	public ChannelMeterRel(Channel channel, Meter meter) throws Exception
	{
		// The row takes the meter's factory, not the channel's.
		super(meter.getDBFactory());	
		
		iMeter = meter;
		meterID = readID(iMeter);	

		iChannel = channel;
		channelID = readID(iChannel);		
	}

	public ChannelMeterRel(Meter meter) throws Exception
	{
		super(meter.getDBFactory());	
		
		iMeter = meter;
		meterID = readID(iMeter);	
	}

	public ChannelMeterRel(Channel channel) throws Exception
	{
		super(channel.getDBFactory());	
		
		iChannel = channel;
		channelID = readID(iChannel);		
	}

	public DBKeyGenerator getKeyGenerator()
	{
		if(keyGenerator == null) keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		return keyGenerator;		
	}	
	
	public int getObjectType()
	{ 
		return 47; 
	}
	
	/**
	 * Loads the meter only while nothing is cached; on failure the error is printed, null is
	 * returned, and the next call retries.
	 */
	public Meter getMeter()
	{
		if(iMeter == null)
		{
			try
			{
				iMeter = Meter.get(getDBFactory(), meterID);
			}
			catch(Exception err)
			{
				err.printStackTrace();
			}
		}
		return iMeter;
	}
	
	/**
	 * Same lazy pattern as getMeter, keyed by channelID.
	 */
	public Channel getChannel()
	{
		if(iChannel == null)
		{
			try
			{
				iChannel = Channel.get(getDBFactory(), channelID);
			}
			catch(Exception err)
			{
				err.printStackTrace();
			}
		}
		return iChannel;
	}

	public String getMainTable()
	{
		return mainTable;
	}
	
	public long getValidFrom() { return validFrom; }
	public void setValidFrom(long validFrom) { this.validFrom = set(this.validFrom, validFrom); }			
			
	/**
	 * Creates an empty instance carrying the same cached Meter and Channel as this one; if
	 * construction throws SQLException or DBException the result is null, and any other exception
	 * propagates.
	 */
	public DBObject getNew() throws Exception
	{
		ChannelMeterRel channelMeterRel = null;
		try
		{		
			if(iMeter != null && iChannel != null) channelMeterRel = new ChannelMeterRel(iChannel, iMeter); 
			else if(iMeter != null) channelMeterRel = new ChannelMeterRel(iMeter); 
			else if(iChannel != null) channelMeterRel = new ChannelMeterRel(iChannel);
			else channelMeterRel = new ChannelMeterRel(getDBFactory());	
		}
		catch(SQLException err)
		{
		  err.printStackTrace();
		}
		catch(DBException err)
		{
		  err.printStackTrace();
		}	    
		return channelMeterRel;
	}

				
	public void init(ResultSet rs) throws Exception
	{	
		super.init(rs);
		
		// Read after the base init so the link columns come from the same current row.
		meterID = rs.getLong("MeterID");
		channelID = rs.getLong("ChannelID");		
		
		try
		{
			// A failure here is printed and leaves validFrom unchanged, 0 on a fresh instance,
			// which the next line then replaces with the current time.
			validFrom = getDBTool().getDATE(rs, "ValidFrom");						
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}
		if(validFrom == 0) validFrom = System.currentTimeMillis();
	}

	/**
	 * Seven placeholders in column order; the key column name is channelmeterrelID.
	 */
	static String insertStmnt = "INSERT INTO " + mainTable + 
			" (" + mainTable + "ID,Name,Description,TimeStamp" +
								",MeterID,ChannelID,ValidFrom)" +
			" VALUES (?,?,?,?,?, ?,?)";

	public long insert() throws Exception
	{	
		// Slots bind the placeholders of the same number; insert stamps TimeStamp with the current
		// date.
		Object[] param = {
						 id                // 1
						,name              // 2
						,description       // 3
						,getCurrentDate()    // 4
						
						, readID(iMeter, meterID)	// 5
						, readID(iChannel, channelID)	// 6
						, new java.util.Date(validFrom)	// 7
						};

		return executeInsert(insertStmnt, param);
	}

	/**
	 * TimeStamp is rebound from the loaded field, so update keeps the stored value rather than the
	 * current time.
	 */
	static String updateStmnt = "UPDATE " + mainTable + 
			" SET NAME=?,DESCRIPTION=?,TimeStamp=? " +	//attenzione non aggiorno la timestamp 
				",MeterID=?,ChannelID=?,ValidFrom=?" +
			" WHERE " + mainTable + "ID=?";
	
	public int update() throws Exception
	{			
		// The row ID is last because it fills the WHERE placeholder.
		Object[] param = {
						  name                // 1
						 ,description         // 2
						 ,new java.util.Date(timeStamp)        // 3
						
	  					 , readID(iMeter, meterID)	// 4
						 , readID(iChannel, channelID)	// 5	
						 , new java.util.Date(validFrom)	// 6
											 
						 ,id                // 7
		};
		return executeUpdate(updateStmnt, param);
	}
	
	
	public static DBObjectList<ChannelMeterRel> getAll(Meter meter) throws Exception
	{
		DBFactory factory = meter.getDBFactory();
		// Newest rows first by timestamp, with a prototype built around the meter.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable +  " where MeterID=?" + " order by timestamp desc";				
		Object[] param = new Object[] {
									meter.getID()};  			
		return factory.getSelect(ChannelMeterRel.class, new ChannelMeterRel(meter), stmnt, param);
	}		
					
	public static DBObjectList<ChannelMeterRel> getAll(Channel channel) throws Exception
	{
		DBFactory factory = channel.getDBFactory();
		// Rows for a channel are ordered by name instead.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable +  " where ChannelID=?" + " order by name";				
		Object[] param = new Object[] {
									channel.getID()};  			
		return factory.getSelect(ChannelMeterRel.class, new ChannelMeterRel(channel), stmnt, param);
	}		
	
	public static DBObjectList<ChannelMeterRel> getAllOrderByValidFromDesc(Channel channel) throws Exception
	{
		DBFactory factory = channel.getDBFactory();
		// Latest ValidFrom first, so the first element is the most recently valid meter link.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable +  " where ChannelID=?" + " order by Validfrom DESC";				
		Object[] param = new Object[] {
									channel.getID()};  			
		return factory.getSelect(ChannelMeterRel.class, new ChannelMeterRel(channel), stmnt, param);
	}	
	
		
	public static ChannelMeterRel get(DBFactory factory, long pId) throws Exception
	{
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE ChannelMeterRelID=?";
		Object[] param = new Object[]{new Long(pId)};
		ChannelMeterRel channelMeterRel = (ChannelMeterRel) factory.getSelectObject(new ChannelMeterRel(factory), stmntGet, param);
		return channelMeterRel;	
	}
	
	public static ChannelMeterRel find(DBFactory factory, String name) throws Exception
	{
		// The name acts as a LIKE pattern, so wildcards match, and a single object is returned.
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE name like ?";
		Object[] param = new Object[]{name};
		return (ChannelMeterRel) factory.getSelectObject(new ChannelMeterRel(factory), stmntGet, param);	
	}
	
	
	// costruisce la lista degli oggetti figli di DBObject
	@SuppressWarnings("unchecked")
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


	public MeterData getMeterData(long refTime) throws Exception
	{
		// Unlike the M-Bus link there is no position, so the latest data of the whole meter is
		// read; a meter that fails to load is passed on as null.
		return MeterData.getLast(getMeter(), refTime);
	}

	@SuppressWarnings("unchecked")
	public DBObjectList<MeterData> meterData(long from, long till) throws Exception
	{
		// Reads all data of the linked meter between from and till.
		return MeterData.getAll(getMeter(), from, till);
	}
	
	
	/*
	* Copia il contenuto dell'oggetto in un altro oggetto con un altro DBFactory
	*/
	public ChannelMeterRel copy(DBFactory targetFactory) throws Exception
	{
		//esegue la copia del primo livello
		ChannelMeterRel ret = new ChannelMeterRel(targetFactory);
		// The base copy handles the inherited fields, and the loop handles those declared in this
		// class.
		super.copy(ret, targetFactory);
		
		//ora copia tutti gli altri membri
		
		Field[] fields = ChannelMeterRel.class.getDeclaredFields();
		Object fieldValue = null;
		for(int i = 0; i < fields.length; i++)
		{
			// Static fields such as keyGenerator and mainTable are skipped.
			if (Modifier.isStatic(fields[i].getModifiers())) continue;
			
			// Primitive fields come back boxed, so meterID, channelID and validFrom pass as Long;
			// iMeter and iChannel fit none of the types and stay null, leaving the copy to reload
			// them through its own factory.
			fieldValue = fields[i].get(this);
			
			//qui bisognerebbe gestire anche gli altri oggetti
			if (fieldValue instanceof String || 
				fieldValue instanceof Integer || 
				fieldValue instanceof Long || 
				fieldValue instanceof Boolean || 
				fieldValue instanceof BigDecimal ||
				fieldValue instanceof Double ||
				fieldValue instanceof Float ||
				fieldValue instanceof byte[])
			{
				fields[i].set(ret, fieldValue);
			}
		}
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}	
	
	/* Inizializzazione da stringa JSON */
	public void init(JSONObject j)
	{
		try
		{
			// One try block covers every assignment: the first key that fails stops the rest,
			// earlier fields keep their new values, and the error is only printed.
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();

			meterID = j.getLongNull("meterid");
			channelID = j.getLongNull("channelid");
			// A plain long, matching the epoch milliseconds that getJSON writes.
			validFrom = j.getLongNull("validfrom");
									
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
	}
	
	/* JSON string */
	public JSONObject getJSON()
	{
		// On failure the error is printed and the partly filled object is still returned.
		JSONObject j = new JSONObject();
		try
		{
			j.put("dbobjecttype", getObjectType());	
			j.put("storeaction",getStoreAction());
			j.put("id",getID());
			j.putNull("name",getName());
			j.putNull("description",getDescription());
			j.put("timestamp", new Date(getTimeStamp()));			
			
			// Foreign keys go through readID as in insert and update.
			j.put("meterid", readID(iMeter, meterID));
			j.put("channelid", readID(iChannel, channelID));
			j.put("validfrom", getValidFrom());
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
		
		return j;
	}	
}
