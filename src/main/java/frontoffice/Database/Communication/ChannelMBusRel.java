/*
 * Maps one row of the channelmbusrel table, which links a Channel to an MBusDevice at a given
 * position and from a given time, onto a DBObject. Rows come in through init(ResultSet) or
 * init(JSONObject) and go out through insert, update or getJSON. Each row keeps the two IDs and,
 * once passed in or loaded, the Channel and MBusDevice objects themselves, which the getters fetch
 * lazily by ID. The static get, find and getAll methods build SQL against the factory's schema and
 * hand a prototype instance to the factory. copy clones the row for another DBFactory.
 */
package frontoffice.Database.Communication;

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

public class ChannelMBusRel extends DBObject
{
	final static long serialVersionUID = 6923148602108468931L;	
	/**
	 * Shared by every instance of the class; it is created on the first getKeyGenerator call, with
	 * the factory of whichever instance calls first.
	 */
	protected static DBKeyGenerator keyGenerator = null;
	
	/**
	 * The ID fields and the cached object fields describe the same link: constructors fill both,
	 * init fills only the IDs, and the getters load the object from the ID on first use.
	 */
	protected long mBusDeviceID = 0;
	protected MBusDevice iMBusDevice = null;

	protected long channelID = 0;
	protected Channel iChannel = null;

	/**
	 * Picks which reading of the device belongs to this channel; it is passed to the MBusData
	 * position queries below.
	 */
	protected int position = 0;
	
	/**
	 * Epoch milliseconds; a 0 read from the database is replaced by the current time in
	 * init(ResultSet).
	 */
	long validFrom = 0;						
	
	public static String mainTable = "channelmbusrel";
	
	public ChannelMBusRel(DBFactory factory) throws Exception
	{
		super(factory);
	}
	
	public ChannelMBusRel(Channel channel, MBusDevice mBusDevice) throws Exception
	{
		// The new row takes the device's factory; the channel's factory is not consulted.
		super(mBusDevice.getDBFactory());	
		
		iMBusDevice = mBusDevice;
		mBusDeviceID = readID(iMBusDevice);	

		iChannel = channel;
		channelID = readID(iChannel);		
	}

	public ChannelMBusRel(MBusDevice mBusDevice) throws Exception
	{
		super(mBusDevice.getDBFactory());	
		
		iMBusDevice = mBusDevice;
		mBusDeviceID = readID(iMBusDevice);	
	}

	public ChannelMBusRel(Channel channel) throws Exception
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
	 * Loads the device from mBusDeviceID only while nothing is cached; a failed load prints the
	 * error and returns null, and the next call tries again because the field is still null.
	 */
	public MBusDevice getMBusDevice()
	{
		if(iMBusDevice == null)
		{
			try
			{
				iMBusDevice = MBusDevice.get(getDBFactory(), mBusDeviceID);
			}
			catch(Exception err)
			{
				err.printStackTrace();
			}
		}
		return iMBusDevice;
	}
	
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
	 * Builds an empty instance that keeps the same cached parent objects as this one, choosing the
	 * constructor by which of them is present; a SQLException or DBException is printed and null
	 * returned, while other exceptions propagate.
	 */
	public DBObject getNew() throws Exception
	{
		ChannelMBusRel channelMBusDeviceRel = null;
		try
		{		
			if(iMBusDevice != null && iChannel != null) channelMBusDeviceRel = new ChannelMBusRel(iChannel, iMBusDevice); 
			else if(iMBusDevice != null) channelMBusDeviceRel = new ChannelMBusRel(iMBusDevice); 
			else if(iChannel != null) channelMBusDeviceRel = new ChannelMBusRel(iChannel);
			else channelMBusDeviceRel = new ChannelMBusRel(getDBFactory());	
		}
		catch(SQLException err)
		{
		  err.printStackTrace();
		}
		catch(DBException err)
		{
		  err.printStackTrace();
		}	    
		return channelMBusDeviceRel;
	}


	public int getPosition() { return position; } 

	public void setPosition(int position) { this.position = set(this.position, position); }

				
	public void init(ResultSet rs) throws Exception
	{	
		super.init(rs);
		
		// Runs after the base init so the link columns are read from the same current row.
		mBusDeviceID = rs.getLong("MBusDeviceID");
		channelID = rs.getLong("ChannelID");		
		position = rs.getInt("Position");
		
		try
		{
			// If reading ValidFrom throws, the error is only printed and validFrom keeps its
			// previous value, which is 0 on a fresh instance and is then replaced below.
			validFrom = getDBTool().getDATE(rs, "ValidFrom");						
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}
		if(validFrom == 0) validFrom = System.currentTimeMillis();
	}

	/**
	 * Eight placeholders in column order; the key column is the table name plus "ID", giving
	 * channelmbusrelID.
	 */
	static String insertStmnt = "INSERT INTO " + mainTable + 
			" (" + mainTable + "ID,Name,Description,TimeStamp" +
								",MBusDeviceID,ChannelID,Position,ValidFrom)" +
			" VALUES (?,?,?,?,?, ?,?,?)";

	public long insert() throws Exception
	{	
		// Each array slot binds the placeholder of the same number; TimeStamp gets the current
		// date, and both foreign keys are passed to readID together with the cached object.
		Object[] param = {
						 id                // 1
						,name              // 2
						,description       // 3
						,getCurrentDate()    // 4
						
						, readID(iMBusDevice, mBusDeviceID)	// 5
						, readID(iChannel, channelID)	// 6
						, position	// 7
						, new java.util.Date(validFrom)	// 8
						};

		return executeInsert(insertStmnt, param);
	}

	/**
	 * TimeStamp is written back from the loaded timeStamp field, so an update keeps the stored
	 * value instead of stamping the current time as insert does.
	 */
	static String updateStmnt = "UPDATE " + mainTable + 
			" SET NAME=?,DESCRIPTION=?,TimeStamp=? " +	//attenzione non aggiorno la timestamp 
				",MBusDeviceID=?,ChannelID=?,Position=?,ValidFrom=?" +
			" WHERE " + mainTable + "ID=?";
	
	public int update() throws Exception
	{			
		// The row ID comes last because it binds the WHERE placeholder.
		Object[] param = {
						  name                // 1
						 ,description         // 2
						 ,new java.util.Date(timeStamp)        // 3
						
	  					 , readID(iMBusDevice, mBusDeviceID)	// 4
						 , readID(iChannel, channelID)	// 5	
						 , position	// 6
						 , new java.util.Date(validFrom)	// 7
											 
						 ,id                // 8
		};
		return executeUpdate(updateStmnt, param);
	}
	
	
	public static DBObjectList<ChannelMBusRel> getAll(MBusDevice mBusDevice) throws Exception
	{
		DBFactory factory = mBusDevice.getDBFactory();
		// Newest rows first by timestamp; the prototype passed to getSelect is built around the
		// device.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable +  " where MBusDeviceID=?" + " order by timestamp desc";				
		Object[] param = new Object[] {
									mBusDevice.getID()};  			
		return factory.getSelect(ChannelMBusRel.class, new ChannelMBusRel(mBusDevice), stmnt, param);
	}		
					
	public static DBObjectList<ChannelMBusRel> getAll(Channel channel) throws Exception
	{
		DBFactory factory = channel.getDBFactory();
		// Unlike the device lookup, rows for a channel are ordered by name.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable +  " where ChannelID=?" + " order by name";				
		Object[] param = new Object[] {
									channel.getID()};  			
		return factory.getSelect(ChannelMBusRel.class, new ChannelMBusRel(channel), stmnt, param);
	}		
	
	public static DBObjectList<ChannelMBusRel> getAllOrderByValidFromDesc(Channel channel) throws Exception
	{
		DBFactory factory = channel.getDBFactory();
		// Latest ValidFrom first, so the first element is the link that became valid most
		// recently.
		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable +  " where ChannelID=?" + " order by Validfrom DESC";				
		Object[] param = new Object[] {
									channel.getID()};  			
		return factory.getSelect(ChannelMBusRel.class, new ChannelMBusRel(channel), stmnt, param);
	}	
	
		
	public static ChannelMBusRel get(DBFactory factory, long pId) throws Exception
	{
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE ChannelMBusRelID=?";
		Object[] param = new Object[]{new Long(pId)};
		ChannelMBusRel channelMBusRel = (ChannelMBusRel) factory.getSelectObject(new ChannelMBusRel(factory), stmntGet, param);
		return channelMBusRel;	
	}
	
	public static ChannelMBusRel find(DBFactory factory, String name) throws Exception
	{
		// The name is used as a LIKE pattern, so wildcard characters in it match, and only one
		// object is returned.
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable + " WHERE name like ?";
		Object[] param = new Object[]{name};
		return (ChannelMBusRel) factory.getSelectObject(new ChannelMBusRel(factory), stmntGet, param);	
	}
	
	
	
	// costruisce la lista degli oggetti figli di DBObject
	@SuppressWarnings("unchecked")
	public DBObjectList<DBObject> subList()
	{
		// This link has no child objects: every call replaces subList with a new empty list.
		subList = new DBObjectList<DBObject>();
		return subList;
	}	


	public void store() throws Exception
	{
		super.store();
	}

	// Per leggere l'ultimo MBusData della posizione
	public MBusData getMBusData(long refTime) throws Exception
	{
		// If the device cannot be loaded getMBusDevice returns null, and that null is passed on as
		// is.
		return MBusData.getLastByPosition(getMBusDevice(), refTime, position);
	}

	// Per leggere una lista di MBusData
	@SuppressWarnings("unchecked")
	public DBObjectList<MBusData> mBusData(long from, long till) throws Exception
	{
		// Same device and position as getMBusData, over the from and till range.
		return MBusData.getAllByPosition(getMBusDevice(), position, from, till);
	}

	
	/*
	* Copia il contenuto dell'oggetto in un altro oggetto con un altro DBFactory
	*/
	public ChannelMBusRel copy(DBFactory targetFactory) throws Exception
	{
		//esegue la copia del primo livello
		ChannelMBusRel ret = new ChannelMBusRel(targetFactory);
		// The base copy fills the inherited fields; the loop below handles the fields declared
		// here.
		super.copy(ret, targetFactory);
		
		//ora copia tutti gli altri membri
		
		Field[] fields = ChannelMBusRel.class.getDeclaredFields();
		Object fieldValue = null;
		for(int i = 0; i < fields.length; i++)
		{
			// Static fields such as keyGenerator, mainTable and serialVersionUID stay shared and
			// are not copied.
			if (Modifier.isStatic(fields[i].getModifiers())) continue;
			
			// Field.get boxes primitives, so mBusDeviceID, channelID and validFrom arrive as Long
			// and position as Integer and pass the type test; iMBusDevice and iChannel match none
			// of the listed types and stay null on the copy, so its getters reload them through
			// the target factory.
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
			// Fields are assigned in order inside one try block; a missing or malformed key stops
			// there, leaving earlier fields updated and later ones unchanged, and the error is
			// only printed.
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();

			mBusDeviceID = j.getLongNull("mbusdeviceid");
			channelID = j.getLongNull("channelid");
			position = j.getIntNull("position");			
			// Read as a plain long, matching getJSON, which writes validfrom as epoch milliseconds
			// rather than a date.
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
		// Any failure while filling prints the error and returns the partly filled object.
		JSONObject j = new JSONObject();
		try
		{
			j.put("dbobjecttype", getObjectType());	
			j.put("storeaction",getStoreAction());
			j.put("id",getID());
			j.putNull("name",getName());
			j.putNull("description",getDescription());
			j.put("timestamp", new Date(getTimeStamp()));			
			
			// Foreign keys are resolved through readID the same way as in insert and update.
			j.put("mbusdeviceid", readID(iMBusDevice, mBusDeviceID));
			j.put("channelid", readID(iChannel, channelID));
			j.put("position", getPosition());			
			j.put("validfrom", getValidFrom());
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
		
		return j;
	}
}
