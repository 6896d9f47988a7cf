/*
 * Maps one row of the address table to an object and back, with SQL for insert, update and several
 * filtered lookups, and converts it to and from JSON. An address owns a list of data sources, each
 * pointing at a measure position, a channel or a clearing point, and a list of source groups; both
 * are loaded on first use and cached until reload. Most aggregate methods walk the data source
 * list, clamp each source's validity window, and merge the per-source series by timestamp. Meter
 * counts, HT/NT values, media, contracts and data rows are all derived that way.
 */
package frontoffice.Database.AddressBook;

import frontoffice.Database.Agreement.ChannelContractRel;
import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Agreement.MPContractRel;
import frontoffice.Database.Clearing.Billing;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelDataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.SV9State;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBRightObject;
import frontoffice.Database.DataRow;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Security.DBGroup;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.SysPara;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.HTNTValue;
import frontoffice.Util.MeterCountValue;
import frontoffice.Util.TimeValue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Persisted through the inherited store, insert and update flow; the string fields below default
 * to empty strings but are overwritten, possibly with null, when loaded from a result set or JSON.
 */
public class Address extends DBRightObject {
	static final long	serialVersionUID		= 5747084325756630643L;

	/**
	 * Loaded lazily by addressDataSources and reset to null by reload, so callers must go through
	 * the accessor rather than this field.
	 */
	private DBObjectList<AddressDataSource>	addressDataSourceList		= null;
	/**
	 * Filled by whichever sourceGroups overload runs first; later calls return the same cached
	 * list whatever user they pass.
	 */
	private DBObjectList<SourceGroup>		sourceGroupList				= null;
	
	protected String	street		= "";
	protected String	city		= "";
	protected String	postalCode	= "";
	protected String	telephone	= "";
	protected String	fax			= "";
	protected String	email		= "";
	protected String	firstName	= "";
	protected String	lastName	= "";
	protected String	firma		= "";
	protected String	state		= "";

	/**
	 * Static, so every Address instance shares one generator, built with the factory of the first
	 * instance that asks for it.
	 */
	protected static DBKeyGenerator keyGenerator		= null;
	public static String			mainTable			= "address";

	public Address( DBFactory pDBFactory ) throws Exception {
		super( pDBFactory );
	}
	
	public DBKeyGenerator getKeyGenerator(){
		if ( keyGenerator == null ) {
			keyGenerator = new DBKeyGenerator( getDBFactory(), getMainTable() );
		}
		return keyGenerator;
	}

	/**
	 * Constant type code, also written as dbobjecttype by getJSON.
	 */
	public int getObjectType() {
		return 12;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet( String pStreet ) {
		// Each setter routes the new value through the inherited set helper, which returns the
		// value to store.
		street = set( street, pStreet );
	}

	public String getEMail() {
		return email;
	}

	public void setEMail( String pEMail ) {
		email = set( email, pEMail );
	}

	public String getFirma() {
		return firma;
	}

	public void setFirma( String pFirma ) {
		firma = set( firma, pFirma );
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode( String pPostalCode ) {
		postalCode = set( postalCode, pPostalCode );
	}

	public String getCity() {
		return city;
	}

	public void setCity( String pCity ) {
		city = set( city, pCity );
	}

	public String getFax() {
		return fax;
	}

	public void setFax( String pFax ) {
		fax = set( fax, pFax );
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone( String pTelephone ) {
		telephone = set( telephone, pTelephone );
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName( String pFirstName ) {
		firstName = set( firstName, pFirstName );
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName( String pLastName ) {
		lastName = set( lastName, pLastName );
	}
	
	public String getMainTable(){
		return mainTable;
	}
	
	/**
	 * Returns a fresh empty Address on the same factory; SQL and DB exceptions are printed and
	 * yield null instead of propagating.
	 */
	public DBObject getNew() throws Exception{
		Address address = null;
		try {
			address = new Address( getDBFactory() );
		} catch ( SQLException e ) {
			e.printStackTrace();
		} catch ( DBException e ) {
			e.printStackTrace();
		}
		return address;
	}

	/**
	 * Column names must match the address table; each string may come back null when the column is
	 * null.
	 */
	public void init( ResultSet pRset ) throws Exception {
		super.init( pRset );

		street = pRset.getString( "Street" );
		city = pRset.getString( "City" );
		postalCode = pRset.getString( "PostalCode" );
		state = pRset.getString("State");
		telephone = pRset.getString( "Telephone" );
		fax = pRset.getString( "Fax" );
		email = pRset.getString( "Email" );
		firstName = pRset.getString( "FirstName" );
		lastName = pRset.getString( "LastName" );
		firma = pRset.getString( "Firma" );

	}

	/**
	 * Fifteen columns, fifteen placeholders; the order of the param array in insert must follow
	 * this column order exactly.
	 */
	static String	insertStmnt			= new StringBuilder( "INSERT INTO ").append( mainTable )
			.append( " (" ).append( mainTable ).append( "ID,Name,Description,TimeStamp" )
			.append( ",Street,City,PostalCode,State,TelePhone," )
			.append( "Fax,EMail,FirstName,LastName,DBUserID,Firma)" )
			.append( " VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?)" ).toString();

	public long insert() throws Exception {
		String stmnt = insertStmnt;
		Object[] param = new Object[ 15 ];
		param[ 0 ] = id;
		param[ 1 ] = name;
		param[ 2 ] = description;
		// Insert stamps the row with the current date, whereas update writes the object's own
		// timeStamp.
		param[ 3 ] = getCurrentDate();
		param[ 4 ] = street;
		param[ 5 ] = city;
		param[ 6 ] =  postalCode;
		param[ 7 ] = state;
		param[ 8 ] =  telephone;
		param[ 9 ] =  fax;
		param[ 10 ] = email;
		param[ 11 ] = firstName;
		param[ 12 ] = lastName;
		// The owner column is filled from the inherited readID of owner and dbUserID, the same
		// value update and getJSON use.
		param[ 13 ] = readID( owner, dbUserID );
		param[ 14 ] = firma;
		return executeInsert( stmnt, param );
	}

	/**
	 * Fourteen SET placeholders followed by the key, so update puts the id in the last slot.
	 */
	static String	updateStmnt	= new StringBuilder( "UPDATE " ).append(  mainTable )
			.append( " SET NAME=?,DESCRIPTION=?,TimeStamp=? " )
			.append( ",Street=?,City=?,PostalCode=?,State=?," ).append( "TelePhone=?,Fax=?,EMail=?,FirstName=?,LastName=?,DBUserID=?,Firma=? " )
			.append( " WHERE " ).append(  mainTable ).append( "ID=?" ).toString();

	public int update() throws Exception {
		String stmnt = updateStmnt;

		Object[] param = new Object[ 15 ];
		param[ 0 ] = name;
		param[ 1 ] = description;
		param[ 2 ] = new Date(timeStamp);
		param[ 3 ] = street;
		param[ 4 ] = city;
		param[ 5 ] = postalCode;
		param[ 6 ] = state;
		param[ 7 ] =  telephone;
		param[ 8 ] =  fax;
		param[ 9 ] = email;
		param[ 10 ] = firstName;
		param[ 11 ] = lastName;
		param[ 12 ] = readID( owner, dbUserID );
		param[ 13 ] = firma;
		// The id goes last because it binds the WHERE placeholder after the fourteen SET values.
		param[ 14 ] = id;

		return executeUpdate( stmnt, param );
	}

	/**
	 * Returns every address in the schema, sorted by name, then last name, first name and city.
	 */
	public static DBObjectList <Address> getAll( DBFactory pDBFactory ) throws Exception {

		String stmnt = new StringBuilder( "SELECT * FROM " )
				.append( pDBFactory.getSchema() ).append( "." )
				.append( mainTable )
				.append(" order by name,lastName,FirstName,city")
				.toString();
		
		Object[] param = new Object[ 0 ];
		return pDBFactory.getSelect( Address.class, new Address(pDBFactory) ,  stmnt, param);
	}
	
	/**
	 * Finds addresses linked to any channel of the device through addressdatasource; distinct
	 * collapses an address that is linked to several channels of that device into one row.
	 */
	public static DBObjectList <Address> getAllRel( Device pDevice ) throws Exception {
		DBFactory pDBFactory = pDevice.getDBFactory();

		String stmnt = new StringBuilder( "SELECT distinct a.* FROM " )
				.append( pDBFactory.getSchema() ).append( "." )
				.append( mainTable ).append(" a,")
				.append( pDBFactory.getSchema() ).append( ".addressdatasource ad,")
				.append( pDBFactory.getSchema() ).append( ".channel c")
				.append(" where c.deviceid=? ")
				.append(" and c.channelid=ad.channelid ")
				.append(" and ad.addressid=a.addressid")
				.append(" order by a.name,a.lastName,a.FirstName,a.city")
				.toString();
		
		Object[] param = new Object[ 1 ];		
		param[0] = pDevice.getID();
		
		return pDBFactory.getSelect( Address.class, new Address(pDBFactory) ,  stmnt, param);
	}
	
	/**
	 * Same join as the device variant, restricted to one channel id.
	 */
	public static DBObjectList <Address> getAllRel( Channel pChannel ) throws Exception {
		DBFactory pDBFactory = pChannel.getDBFactory();

		String stmnt = new StringBuilder( "SELECT distinct a.* FROM " )
				.append( pDBFactory.getSchema() ).append( "." )
				.append( mainTable ).append(" a,")
				.append( pDBFactory.getSchema() ).append( ".addressdatasource ad,")
				.append( pDBFactory.getSchema() ).append( ".channel c")
				.append(" where c.channelid=? ")
				.append(" and c.channelid=ad.channelid ")
				.append(" and ad.addressid=a.addressid")
				.append(" order by a.name,a.lastName,a.FirstName,a.city")
				.toString();
		
		Object[] param = new Object[ 1 ];		
		param[0] = pChannel.getID();
		
		return pDBFactory.getSelect( Address.class, new Address(pDBFactory) ,  stmnt, param);
	}
	
	/**
	 * Measure positions are linked directly in addressdatasource, so no channel table is joined
	 * here.
	 */
	public static DBObjectList <Address> getAllRel( MeasurePos pMeasurePos ) throws Exception {
		DBFactory pDBFactory = pMeasurePos.getDBFactory();

		String stmnt = new StringBuilder( "SELECT distinct a.* FROM " )
				.append( pDBFactory.getSchema() ).append( "." )
				.append( mainTable ).append(" a,")
				.append( pDBFactory.getSchema() ).append( ".addressdatasource ad")
				.append(" where ad.measureposid=? ")
				.append(" and ad.addressid=a.addressid")
				.append(" order by a.name,a.lastName,a.FirstName,a.city")
				.toString();
		
		Object[] param = new Object[ 1 ];		
		param[0] = pMeasurePos.getID();
		
		return pDBFactory.getSelect( Address.class, new Address(pDBFactory) ,  stmnt, param);
	}
	
	/**
	 * Both filter values are LIKE patterns compared case-insensitively; callers supply their own
	 * wildcards.
	 */
	public static DBObjectList <Address> getAll( DBFactory pDBFactory, AddressFilter pFilter ) throws Exception {

		String stmnt = new StringBuilder( "SELECT * FROM " )
				.append( pDBFactory.getSchema() ).append( "." )
				.append( mainTable )
				.append( " where upper(name) like upper(?) " )
				.append( " and (upper(city) like upper(?) or (city is null and ?='%'))" )
				.append(" order by name,lastName,FirstName,city")
				.toString();
		
		Object[] param = new Object[ 3 ];
		param[0] = pFilter.getName();
		param[1] = pFilter.getCity();
		// The city value is bound twice because the WHERE clause uses it in two places.
		param[2] = pFilter.getCity();
		return pDBFactory.getSelect( Address.class, new Address(pDBFactory) ,  stmnt, param);
	}
	
	/**
	 * Gives the same rows as getAllRel for a channel, with the joins written in a different order.
	 */
	public static DBObjectList <Address> getAll( Channel pChannel ) throws Exception {
		DBFactory pDBFactory = pChannel.getDBFactory();
		
		String stmnt = new StringBuilder( "SELECT distinct a.* FROM " )
				.append( pDBFactory.getSchema() ).append( "." )
				.append( mainTable ).append(" a")
				.append( "," )
				.append( pDBFactory.getSchema() ).append( ".channel c" )
				.append( "," )
				.append( pDBFactory.getSchema() ).append( ".addressdatasource s" )
				.append( " where a.addressid=s.addressid " )
				.append( " and s.channelid=c.channelid" )
				.append( " and c.channelid=?" )
				.append(" order by a.name,a.lastName,a.FirstName,a.city")
				.toString();

		Object[] param = new Object[ 1 ];
		param[0] = pChannel.getID();
		
		return pDBFactory.getSelect( Address.class, new Address(pDBFactory) ,  stmnt, param);
	}
	
	/**
	 * Looks up by primary key; getDefaultAddress relies on a null result meaning no row was found.
	 */
	public static Address get(DBFactory pDBFactory, long pId) throws Exception {
		
		String stmntGet = new StringBuilder( "SELECT * FROM " ).append( pDBFactory.getSchema() )
				.append( "." ).append(  mainTable ).append( " WHERE AddressID=?" )
				.toString();

		Object[] param = new Object[ 1 ];
		param[ 0 ] = new Long(pId);
		
		Address address = (Address)pDBFactory.getSelectObject( new Address(pDBFactory), stmntGet, param);
		
		return address;
	}
	
	/**
	 * Collects contract type codes reachable through channel contract relations and through
	 * measure position contract relations; UNION removes duplicate types across both halves.
	 */
	public ArrayList<Integer> contractTypes() throws Exception{
		String stmntGet = "select c.type from addressdatasource s,channelcontractrel cr,contract c " +
				" where s.channelid=cr.channelid " +
				" and cr.contractid=c.contractid " +
				" and s.addressid=? " +
				"union " +
				" select distinct c.type from addressdatasource s,mpcontractrel mr,contract c " +
				" where s.measureposid=mr.measureposid " +
				" and s.addressid=? and mr.contractid=c.contractid" ;
		
		Object[] param = new Object[ 2 ];
		param[ 0 ] = getID() ;
		// The address id is bound once for each half of the union.
		param[ 1 ] = getID() ;
		ArrayList<Integer> ret = getDBFactory().getIntegerSelect( stmntGet, param );
		return ret;		
	}

	/**
	 * Case-insensitive LIKE on the name; if several rows match, the choice of result is left to
	 * getSelectObject.
	 */
	public static Address find(DBFactory pDBFactory, String pName) throws Exception {
		
		String stmntGet = new StringBuilder( "SELECT * FROM "  ).append( pDBFactory.getSchema() )
				.append( "." ).append(  mainTable ).append( " WHERE upper(name) like upper(?)" )
				.toString();

		Object[] param = new Object[ 1 ];
		param[ 0 ] = pName;
		
		Address address = (Address)pDBFactory.getSelectObject( new Address(pDBFactory), stmntGet, param);
		
		return address;
	}

	/**
	 * Matches the row named Default, which getDefaultAddress creates on demand.
	 */
	public static Address getDefault(DBFactory pDBFactory) throws Exception {
		
		String stmntGet = new StringBuilder( "SELECT * FROM " ).append( pDBFactory.getSchema() )
				.append( "." ).append(  mainTable ).append( " WHERE Name like ?" )
				.toString();

		Object[] param = new Object[ 1 ];
		param[ 0 ] = new String("Default");
		
		Address address = (Address)pDBFactory.getSelectObject( new Address(pDBFactory), stmntGet, param);
		
		return address;
	}
	
	public MeasurePos createMeasurePos( Medium pMedium )throws Exception{
		MeasurePos measurePos = new MeasurePos( this, pMedium );
		return measurePos;
	}
	
	public DBObjectList<MeasurePos> measurePoss() throws Exception{
		return MeasurePos.getAll( this );
	}

	/**
	 * Calling addressDataSources first loads the existing sources, so the new one is appended to
	 * the full cached list.
	 */
	public AddressDataSource createAddressDataSource() throws Exception {
		AddressDataSource addressDataSource = new AddressDataSource( this );
		addressDataSources().add( addressDataSource );
		return addressDataSource;
	}
	
	/**
	 * Creates and stores the Default address only when none exists and the current user belongs to
	 * an administrator group; for any other user the result stays null.
	 */
	public static Address getDefaultAddress(DBFactory pDBFactory) throws Exception{
		Address address = getDefault(pDBFactory);
		if ( address == null ){
			if ( pDBFactory.getDBUser().getDBGroup().getType() == DBGroup.ADMINISTRATOR ) {
				address = new Address( pDBFactory );
				address.setName( "Default" );
				address.setDescription( "Nicht zugeordnete Ger\u00e4te." );
				address.setCity( "Unbekannt" );
				address.store();
			}
		}
		return address;
	}

	/**
	 * Linear scan using equals; loads the data source list if it is not yet cached.
	 */
	public boolean containsAddressDataSources( AddressDataSource pAddressDataSource ) throws Exception {
		boolean ret = false;
		for ( AddressDataSource d : addressDataSources() ) {
			if ( d.equals( pAddressDataSource ) ) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public DBObjectList<AddressDataSource> addressDataSources() throws Exception {
		if ( addressDataSourceList == null ) {
			addressDataSourceList = AddressDataSource.getAll( this );
		}
		return addressDataSourceList;
	}

	/**
	 * Owned by the factory's current user; appended to the cached list, which is loaded first if
	 * needed.
	 */
	public SourceGroup createSourceGroup() throws Exception{
		SourceGroup sourceGroup = new SourceGroup( this, getDBFactory().getDBUser() );
		sourceGroups().add( sourceGroup );
		return sourceGroup;
	}

	public SourceGroup createSourceGroup( DBUser pDBUser ) throws Exception{
		SourceGroup sourceGroup = new SourceGroup( this, pDBUser );
		sourceGroups().add( sourceGroup );
		return sourceGroup;
	}

	public DBObjectList<SourceGroup> sourceGroups() throws Exception {
		if ( sourceGroupList == null ) {
			sourceGroupList = SourceGroup.getAll( this, getDBFactory().getDBUser() );
		}
		return sourceGroupList;
	}
	
	public DBObjectList<SourceGroup> sourceGroups( DBUser pDBUser ) throws Exception {
		if ( sourceGroupList == null ) {
			sourceGroupList = SourceGroup.getAll( this, pDBUser );
		}
		return sourceGroupList;
	}
	
	/**
	 * Each source contributes by the first link that is set, checked in the order measure
	 * position, channel, clearing point; addDistinct keeps one entry per medium.
	 */
	public DBObjectList<Medium> mediums() throws Exception{
		DBObjectList <Medium> list = new DBObjectList<Medium>();
		for ( AddressDataSource source: addressDataSources() ){	
			if ( source.getMeasurePos() != null ){
				list.addDistinct( source.getMeasurePos().getMedium() );
			}
			else if ( source.getChannel() != null ){
				list.addDistinct( source.getChannel().getMedium() );
			}
			else if ( source.getClearingPoint() != null ){
				for ( Medium medium: source.getClearingPoint().mediums() ){
					list.addDistinct(medium);
				}
			}
		}
		return list;
	}
	
	/**
	 * Uses the same precedence as mediums; a source with both a measure position and a channel
	 * only contributes its measure position contracts.
	 */
	public DBObjectList<Contract> contracts() throws Exception{
		DBObjectList <Contract> list = new DBObjectList<Contract>();
		for ( AddressDataSource source: addressDataSources() ){	
			if ( source.getMeasurePos() != null ){
				for ( MPContractRel m: source.getMeasurePos().mpContractRels() ){
					list.addDistinct( m.getContract() );
				}
			}
			else if ( source.getChannel() != null ){
				for ( ChannelContractRel m: source.getChannel().channelContractRels() ){
					list.addDistinct( m.getContract() );
				}				
			}
			else if ( source.getClearingPoint() != null ){
				for ( Contract contract: source.getClearingPoint().contracts() ){
					list.addDistinct(contract);
				}
			}
		}
		return list;
	}
	
	/**
	 * Like contracts, but each relation lookup receives pNow so only relations for that moment are
	 * gathered.
	 */
	public DBObjectList<Contract> contracts( long pNow ) throws Exception{
		DBObjectList <Contract> list = new DBObjectList<Contract>();
		for ( AddressDataSource source: addressDataSources() ){	
			if ( source.getMeasurePos() != null ){
				for ( MPContractRel m: source.getMeasurePos().mpContractRels( pNow ) ){
					list.addDistinct( m.getContract() );
				}
			}
			else if ( source.getChannel() != null ){
				for ( ChannelContractRel m: source.getChannel().channelContractRels( pNow ) ){
					list.addDistinct( m.getContract() );
				}
			}
			else if ( source.getClearingPoint() != null ){
				for ( Contract contract: source.getClearingPoint().contracts( pNow ) ){
					list.addDistinct(contract);
				}
			}
		}
		return list;
	}	

	/**
	 * Uses the cached fields directly and does not trigger loading, so only lists already read are
	 * handed to addSub.
	 */
	public DBObjectList<DBObject> subList() {

		subList = new DBObjectList<DBObject>();

		subList.addSub( addressDataSourceList );
		subList.addSub( sourceGroupList );
		return subList;
	}

	public void store() throws Exception {
		super.store();
	}
	
	/**
	 * Unique units in data source order; on an exception the trace is printed and the units found
	 * so far are returned.
	 */
	public ArrayList<String> units(){
		ArrayList <String> list = new ArrayList<String>();
		try {
			for ( AddressDataSource source : addressDataSources() ){
				if ( !list.contains( source.getUnit() ) ){
					list.add( source.getUnit() );
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Sums the values of all data sources per timestamp; TreeMap keeps the keys ascending, so the
	 * result comes out in time order.
	 */
	public ArrayList<TimeValue> timeValues( Medium pMedium, long pFrom, long pTill ) {
		TreeMap <Long,TimeValue> map = new TreeMap <Long, TimeValue>();
		int period = 900;
		try {
			
			TimeValue sum = null;
			double vn = 0.0;
			long myFrom = 0; 
			long myTill = 0; 
			
			for ( AddressDataSource source: addressDataSources() ){	
				if ( source.getPeriod() > period ){
					period = source.getPeriod();
				}					
				// Clamp the requested window to each source's validity: with pFrom 500 and
				// validFrom 1000, this source is read from 1000.
				if (  source.getValidFrom() > pFrom ){
					myFrom =  source.getValidFrom(); 
				}
				else{
					myFrom = pFrom;
				}
				if (  source.getValidTill() < pTill ){
					myTill =  source.getValidTill(); 
				}
				else{
					myTill = pTill;
				}
				
				for ( TimeValue v: source.timeValues( pMedium, myFrom, myTill )){
					vn = v.getValue( );
					Long key = new Long( v.getTime() );
					sum = map.get( key );
					// The first value at a time creates the entry; later ones add in, so 2.0 and
					// 3.0 from two sources at the same time yield 5.0.
					if ( sum == null ){
						sum = new TimeValue( v.getTime(), vn );
						map.put( key, sum );
					}
					else{
						sum.setValue( sum.getValue() +vn );
					}
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		ArrayList <TimeValue>list = new ArrayList <TimeValue>(map.values());
		return list;
	}

	/**
	 * Builds one consumption entry per matching channel or measure position; the channel branch is
	 * tried first, and a source whose link has another medium adds nothing.
	 */
	public ArrayList <MeterCountValue> getMeterCountValues( Medium pMedium, long pFrom, long pTill ) throws Exception {
		ArrayList <MeterCountValue> list = new ArrayList <MeterCountValue>();

		MeterCountValue tv = null;
		
		// Four days in milliseconds, 345,600,000, which still fits the int arithmetic before
		// widening to long.
		long toleranz = 4 * 24 * 60 * 60 * 1000;
		
		double dif = 0.0;
		int i =0;
		for ( AddressDataSource source : addressDataSources() ) {
			if ( source.getChannel() != null && source.getChannel().getMedium().equals( pMedium ) ) {
				if ( source.getChannel().getType() == Channel.TYPE_METERCOUNT ) { 
					// Channels reading more often than weekly (period under 604,800 seconds, and
					// nonzero) use the first and last data sets inside the window; others take the
					// nearest reading within four days of each boundary.
					if ( source.getChannel().getPeriod() < 7 * 24 * 60 * 60 && source.getChannel().getPeriod() != 0 ) {
						ChannelDataSet fromChannelDataSet = source.getChannel()
								.getChannelDataSetStart( pFrom, pTill );
						ChannelDataSet tillChannelDataSet = source.getChannel()
								.getChannelDataSetEnd( pFrom, pTill );
						
						// A missing boundary reading drops this source from the result; otherwise
						// the difference of corrected values is the usage, for example 1350.0
						// minus 1200.5 gives 149.5.
						if ( fromChannelDataSet != null && tillChannelDataSet != null ) {
							dif = tillChannelDataSet.getCorrectedValue()
									- fromChannelDataSet.getCorrectedValue();
							Debug.println(new StringBuilder("fromChannelDataSet:")
									.append(Toolbox.getTimeString( fromChannelDataSet.getTimeStamp() ))
									.append(" tillChannelDataSet:")
									.append(Toolbox.getTimeString( tillChannelDataSet.getTimeStamp() ))
									.toString());

							tv = new MeterCountValue( source.getChannel(), fromChannelDataSet.getTimeStamp(),
									tillChannelDataSet.getTimeStamp(), dif );
								tv.setFromChannelDataSet( fromChannelDataSet );
								tv.setTillChannelDataSet( tillChannelDataSet );
							list.add( tv );
						}						
					}
					else {
						// innerhalb eines Zeitintervals von +/- 96h.
						ChannelDataSet fromChannelDataSet = source.getChannel().getChannelDataSet( pFrom,
								pFrom - toleranz, pFrom + toleranz );
						// innerhalb eines Zeitintervals von +/- 96h.
						ChannelDataSet tillChannelDataSet = source.getChannel().getChannelDataSet( pTill,
								pTill - toleranz, pTill + toleranz );
						if ( fromChannelDataSet != null && tillChannelDataSet != null ) {
							dif = tillChannelDataSet.getCorrectedValue()
									- fromChannelDataSet.getCorrectedValue();

							tv = new MeterCountValue( source.getChannel(), fromChannelDataSet.getTimeStamp(),
									tillChannelDataSet.getTimeStamp(), dif );
								tv.setFromChannelDataSet( fromChannelDataSet );
								tv.setTillChannelDataSet( tillChannelDataSet );
							list.add( tv );
						}
					}
				}
				else {
					// Channels that are not meter counters deliver interval values, so their sum
					// over the window is taken instead of a reading difference.
					Debug.println(new StringBuilder("source n:").append( source.getChannel().getName() ).toString());
					dif = source.getChannel().getSum( pFrom, pTill );
					tv = new MeterCountValue( source.getChannel(), pFrom, pTill, dif );
					list.add( tv );
				}				
			}
			else if ( source.getMeasurePos() != null &&
					source.getMeasurePos().getMedium().equals( pMedium ) ){
				dif = source.getMeasurePos().getSum( pFrom, pTill );
				tv = new MeterCountValue( source.getMeasurePos(), pFrom, pTill, dif );
				list.add( tv );
			}
		}

		return list;
	}

	public ArrayList <HTNTValue> htntValues( Medium pMedium, long pFrom, long pTill ) throws Exception {
		ArrayList <HTNTValue> list = new ArrayList <HTNTValue>();
		return list;
	}

	/**
	 * Merges HT/NT series from all data sources by timestamp, using the same validity clamping as
	 * timeValues, then sorts the merged values by time.
	 */
	public ArrayList <HTNTValue> htntValues( Medium pMedium, int period, long pFrom, long pTill ) throws Exception {
		ArrayList <HTNTValue> list = new ArrayList <HTNTValue>();

		HTNTValue sum = null;
		HashMap <Long,HTNTValue> map = new HashMap <Long, HTNTValue>();
		double valueHT = 0;
		double valueNT = 0;
		double priceHT = 0;
		double priceNT = 0;
		long myFrom = 0; 
		long myTill = 0; 
		for ( AddressDataSource source: addressDataSources() ){
			if (  source.getValidFrom() > pFrom ){
				myFrom =  source.getValidFrom(); 
			}
			else{
				myFrom = pFrom;
			}
			if (  source.getValidTill() < pTill ){
				myTill =  source.getValidTill(); 
			}
			else{
				myTill = pTill;
			}
			
			// A measure position of another medium does not stop the checks; the source can still
			// fall through to its channel or clearing point.
			if ( source.getMeasurePos() != null &&
					source.getMeasurePos().getMedium().equals( pMedium ) ){
				
				for ( HTNTValue v: source.getMeasurePos().htntValues( period, myFrom, myTill )){
					valueHT = v.getValueHT( );
					valueNT = v.getValueNT( );
					priceHT = v.getPriceHT( );
					priceNT = v.getPriceNT( );
					Long key = new Long( v.getTime() );
					sum = map.get( key );
					// The first value at a timestamp is copied whole, costs included; later ones
					// add their HT and NT values and prices into that entry.
					if ( sum == null ){
						sum = new HTNTValue( v.getTime(), v.getValueHT(), v.getValueNT(), 
								v.getPriceHT(), v.getPriceNT(),
								v.getCostHT(), v.getCostNT() );
						map.put( key, sum );
					}
					else{
						sum.setValueHT( sum.getValueHT() + valueHT );
						sum.setValueNT( sum.getValueNT() + valueNT );
						sum.setPriceHT( sum.getPriceHT() + priceHT );
						sum.setPriceNT( sum.getPriceNT() + priceNT );
					}				
				}
			}
			else if ( source.getChannel() != null &&
					source.getChannel().getMedium().equals( pMedium ) &&
					source.getChannel().channelContractRels().size() > 0){
				Debug.println(new StringBuilder("source.getChannel():")
						.append( source.getChannel().getName() )
						.append(" ")
						.append(Toolbox.getTimeString( myFrom ))
						.toString());
				for ( HTNTValue v: source.getChannel().htntValues( period, myFrom, myTill )){
					Long key = new Long( v.getTime() );
					sum = map.get( key );
					valueHT = v.getValueHT( );
					valueNT = v.getValueNT( );
					priceHT = v.getPriceHT( );
					priceNT = v.getPriceNT( );
					 
					if ( sum == null ){
						sum = new HTNTValue( v.getTime(), v.getValueHT(), v.getValueNT(), 
								v.getPriceHT(), v.getPriceNT(),
								v.getCostHT(), v.getCostNT() );
						map.put( key, sum );
					}
					else{
						sum.setValueHT( sum.getValueHT() + valueHT );
						sum.setValueNT( sum.getValueNT() + valueNT );
						sum.setPriceHT( sum.getPriceHT() + priceHT );
						sum.setPriceNT( sum.getPriceNT() + priceNT );
					}		
				}
			}		
			else if ( source.getClearingPoint() != null ) {
				for ( HTNTValue v : source.getClearingPoint().htntValues( pMedium, period, myFrom, myTill ) ) {
					Long key = new Long( v.getTime() );
					sum = map.get( key );
					valueHT = v.getValueHT();
					valueNT = v.getValueNT();
					priceHT = v.getPriceHT();
					priceNT = v.getPriceNT();

					if ( sum == null ) {
						sum = new HTNTValue( v.getTime(), v.getValueHT(), v.getValueNT(), v.getPriceHT(),
								v.getPriceNT(), v.getCostHT(), v.getCostNT() );
						map.put( key, sum );
					}
					else {
						sum.setValueHT( sum.getValueHT() + valueHT );
						sum.setValueNT( sum.getValueNT() + valueNT );
						sum.setPriceHT( sum.getPriceHT() + priceHT );
						sum.setPriceNT( sum.getPriceNT() + priceNT );
					}
				}
			}
		}
		// HashMap has no order, hence the explicit sort afterwards.
		list = new ArrayList <HTNTValue>(map.values());
		HTNTValue.sortByTime( list );
		return list;
	}
	
	public DBObjectList <SV9State> sv9States( long pFrom, long pTill ) throws Exception{
		return SV9State.getAll( this, pFrom, pTill );
	}
	
	public DBObjectList <SV9State> sv9States( DBUser pDBUser, long pFrom, long pTill ) throws Exception{
		return SV9State.getAll( pDBUser, this, pFrom, pTill );
	}	

	/**
	 * Dropping both caches before the inherited reload makes the next accessor call read fresh
	 * lists.
	 */
	public void reload() throws Exception {
		addressDataSourceList				= null;			
		sourceGroupList			= null;
		super.reload();
	}

	/**
	 * Only the first data source is consulted; without sources or without a channel on it, the
	 * result is null.
	 */
	public TimeValue getCampingMeterCount( long refTime, int timePeriod ) throws Exception {
		TimeValue tv = null;
		AddressDataSource source = null;
		if ( addressDataSources().size( ) > 0 ) {
			source = addressDataSources().get( 0 );
			Channel channel = source.getChannel();
			if ( channel != null )
				tv = channel.getLastValueByType( refTime, timePeriod );
		}

		return tv;
	}
	
	public boolean isCamping() throws Exception {
		return SysPara.getBooleanValue( getDBFactory(), "CAMPING_VERSION" );
	}

	/**
	 * Builds one row per timestamp with one column per data source, in the order of
	 * addressDataSources.
	 */
	public ArrayList <DataRow> dataRows( int pPeriod, long pFrom, long pTill ) throws Exception {
		ArrayList <DataRow> list = null;
		DataRow r = null;
		// Tracks the finest source period; with no sources it stays at Integer.MAX_VALUE, so the
		// regrouping below never runs.
		int minPeriod = Integer.MAX_VALUE; 
		int size = addressDataSources().size();
		int index = 0;
		
		HashMap<Long,DataRow> map = new HashMap <Long, DataRow>();
		
		for ( AddressDataSource source: addressDataSources() ){	
			if ( source.getPeriod() < minPeriod ){
				minPeriod = source.getPeriod();
			}
			for ( TimeValue d: source.timeValues( pFrom, pTill ) ){
				r = map.get( d.getTime());
				if ( r == null ){
					r = new DataRow( d.getTime(), size );
					map.put( d.getTime(), r );
				}
				// The column index equals the source's position, so a timestamp missing from a
				// source leaves that column unset in the row.
				r.setValue( index, d.getCorrectedValue() );
			}
			index++;
		}
		list = new ArrayList <DataRow>( map.values() );
		sortByTime( list );
		
		// Regroups only when the requested period is coarser than the finest source, e.g. pPeriod
		// 3600 with sources at 900 and 3600.
		if ( pPeriod > minPeriod ){
			DataRowCollector c = new DataRowCollector( pPeriod, list );
			list = c.dataList( pFrom, pTill );
		}
		
		
		return list;
	}
	
	/**
	 * Compares times in whole seconds: rows 1500 ms apart compare as 1, rows under 1000 ms apart
	 * compare as equal.
	 */
	protected static void sortByTime( ArrayList<DataRow> pList ){
		Comparator<DataRow> myComparator = new Comparator<DataRow>() {
			public int compare( DataRow o1, DataRow o2 ) {
				return (int)( ( o1.getTime() - o2.getTime() ) / 1000 );
			}
		};
		Collections.sort( pList, myComparator );
	}
	
	public Billing createBilling() throws Exception{
		Billing billing = new Billing( this );
		return billing;
	}
	
	public DBObjectList <Billing> billings() throws Exception{
		return Billing.getAll( this );
	}
	
	public Billing getLastBilling() throws Exception{
		return Billing.getLast( this );
	}
	
	/**
	 * Creates an Address on the target factory, copies inherited state via super.copy, then copies
	 * this class's own fields by reflection.
	 */
	public Address copy( DBFactory pTargetDBFactory ) throws Exception {
		Address ret = new Address( pTargetDBFactory );
		super.copy( ret, pTargetDBFactory );

		// copieren der Address eigenen
		Field[] fields = Address.class.getDeclaredFields();
		Object fieldValue = null;
		for ( int i = 0; i < fields.length; i++ ) {
			// Static fields are skipped, as is any field whose value is null or of another type,
			// so the cached lists and key generator stay behind.
			if ( !Modifier.isStatic( fields[ i ].getModifiers() ) ) {
				fieldValue = fields[ i ].get( this );

				if ( fieldValue instanceof String || fieldValue instanceof Integer || fieldValue instanceof Long
						|| fieldValue instanceof Boolean || fieldValue instanceof BigDecimal
						|| fieldValue instanceof Double || fieldValue instanceof Float || fieldValue instanceof byte[] ) {
					fields[ i ].set( ret, fieldValue );
				}
			}
		}

		// After copying, the copy is flagged through setStoreActionInsertForCopy and setDirty.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();

		return ret;

	}

	public String getState() {
		return state;
	}

	public void setState( String pState ) {
		state = set( state, pState );
	}
	
	/**
	 * Keys are the lowercase names written by getJSON; id, name, description and timestamp use the
	 * non-null getters, the rest accept null.
	 */
	public void init( JSONObject j) {
		try {
			setStoreActionNotChecked( j.getIntNull( "storeaction" ) );
			id = j.getLong( "id" );
			name = j.getString( "name" );
			description = j.getString( "description" );
			timeStamp = j.getDate( "timestamp" ).getTime();
			dbUserID = j.getLongNull( "dbuserid" );
			street = j.getStringNull( "street" );
			city = j.getStringNull( "city" );
			postalCode = j.getStringNull( "postalcode" ) ;
			telephone = j.getStringNull( "telephone" ) ;
			fax = j.getStringNull( "fax" )  ;
			email = j.getStringNull( "email" )  ;
			firstName = j.getStringNull( "firstname" )  ;
			lastName = j.getStringNull( "lastname" ) ;
			firma = j.getStringNull( "firma" )  ;
			state = j.getStringNull( "state" )  ;
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors init(JSONObject) key for key and adds dbobjecttype; a failure prints the trace and
	 * returns the object filled so far.
	 */
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		try {
			j.put( "dbobjecttype", getObjectType() );
			j.put( "storeaction", getStoreAction() );
			j.put( "id", getID() );
			j.putNull( "name", getName() );
			j.putNull( "description", getDescription() );
			j.put( "timestamp", new Date(getTimeStamp()) );
			j.put( "dbuserid", readID( owner, dbUserID ) ); 
			j.putNull( "street", getStreet() );
			j.putNull( "city", getCity() );
			j.putNull( "postalcode", getPostalCode() );
			j.putNull( "telephone", getTelephone() );
			j.putNull( "fax", getFax() );
			j.putNull( "email", getEMail() );
			j.putNull( "firstname", getFirstName() );
			j.putNull( "lastname", getLastName() );
			j.putNull( "firma", getFirma() );
			j.putNull( "state", getState() );
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}
	
	/**
	 * Only measure position sources are refreshed; channels and clearing points are left alone.
	 */
	public void checkCache(){
		try {
			for ( AddressDataSource source: addressDataSources() ){
				if ( source.getMeasurePos() != null ){
					source.getMeasurePos().checkCache();
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}		
	}
	
}
