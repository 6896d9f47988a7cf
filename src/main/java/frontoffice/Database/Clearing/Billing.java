package frontoffice.Database.Clearing;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBRightObject;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class Billing extends DBRightObject {
	
	/**
	 * Changing this value makes previously serialized Billing instances fail to deserialize.
	 */
	static final long serialVersionUID = 7371284226393502568L;

	/*
	 * Transient attributes
	 * --------------------
	 * - billingSourceList ( -> lazy initialisation)
	 */
	private DBObjectList<BillingSource> billingSourceList = null;
	
    protected static DBKeyGenerator keyGenerator = null;
	public static String mainTable = "billing";
	
	// Table Billing
	
	protected int type = 0;
	protected long billingNr = 0;
	protected long fromTime = 0;
	protected long tillTime = 0;
	protected long addressID = 0;
	protected Address iAddress = null;
	protected long clearingPointID = 0;
	protected ClearingPoint iClearingPoint = null;
	protected long structureID = 0;
	protected Structure iStructure = null;
	
   	
/*	---------------------------------------------------------------------
 * 	Constructor
 *	--------------------------------------------------------------------- 
 */
	
	/**
	 * constructor to create new object.
	 * 
	 * @param pDBFactory
	 * @throws Exception
	 */
	public Billing(DBFactory pDBFactory) throws Exception {
		super(pDBFactory);
	}
	
	
	/**
	 * constructor to read all the objects from database with the same addressID.
	 * @param pAddress
	 * @throws Exception
	 */
	public Billing(Address pAddress) throws Exception{
		// Keeps the address and its id so this instance can serve as the prototype that
		// getAll(Address) passes to getSelect.
		super(pAddress.getDBFactory());
		iAddress = pAddress;
		addressID = readID(iAddress);
	}
	
	/**
	 * constructor to read all the objects from database with the same clearingPointID.
	 * @param ClearingPoint pClearingPoint
	 * @throws Exception
	 */
	public Billing(ClearingPoint pClearingPoint) throws Exception{
		super(pClearingPoint.getDBFactory());
		iClearingPoint = pClearingPoint;
		clearingPointID = readID(iClearingPoint);
	}
	
	/**
	 * constructor to read all the objects from database with the same structureID.
	 * @param Structure pStructure
	 * @throws Exception
	 */
	public Billing(Structure pStructure) throws Exception{
		super(pStructure.getDBFactory());
		iStructure = pStructure;
		structureID = readID(iStructure);
	}
	
	public Address getAddress(){
		// Loaded on first use. If the lookup throws, the trace is printed and null is returned,
		// and the next call tries again.
		if(iAddress == null){
			try {
				iAddress = Address.get(getDBFactory(), addressID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iAddress;
	}
	
	
	/**
	 * Loaded on first use. If the lookup throws, null is returned and a later call retries.
	 */
	public Structure getStructure(){
		if(iStructure == null){
			try {
				iStructure = Structure.get(getDBFactory(), structureID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iStructure;
	}
	
	/**
	 * Loaded on first use. If the lookup throws, null is returned and a later call retries.
	 */
	public ClearingPoint getClearingPoint(){
		if(iClearingPoint == null){
			try {
				iClearingPoint = ClearingPoint.get(getDBFactory(), clearingPointID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iClearingPoint;
	}
	
	
/*	---------------------------------------------------------------------
 * 	general methods
 *	--------------------------------------------------------------------- 
 */
	public DBKeyGenerator getKeyGenerator(){
		// The generator is static. It is built with the DBFactory of the first Billing that asks
		// and is shared by every Billing after that.
		if(keyGenerator == null){
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		}
		return keyGenerator;       
   	}
	/**
	 * returns the type Id of the object: 'billing' has typeId=69;
	 * @return int
	 */
	public int getObjectType(){
		// getJSON writes this value as dbobjecttype, so it must stay the same for data already
		// exchanged.
		return 69;	
	}
	/**
	 * returns the name of the table, where the data stored in the database.
	 * @return String
	 */
	public String getMainTable(){
		return mainTable;
	}
	
	 public DBObject getNew() throws Exception{
		Billing billing = null;
		try {
			// Only SQLException and DBException are caught here, and in that case null is
			// returned. Any other exception propagates.
			billing = new Billing(getDBFactory());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return billing;
	}
	 
	 
	 public BillingSource getBillingSource(String name) throws Exception{
		BillingSource billingSource = null;
		// Returns the first source in list order with that name, or null if none matches.
		for(BillingSource c: billingSources()){
			if(c.getName().equals(name)){
				billingSource = c;
				break;
			}
		}
		return billingSource;
	}
	 
	public long getFromTime() {
		return fromTime;
	}

	public void setFromTime(long fromTime) {
		this.fromTime = set(this.fromTime, fromTime);
	}
	
	public long getTillTime() {
		return tillTime;
	}

	public void setTillTime(long tillTime) {
		this.tillTime = set(this.tillTime, tillTime);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = set(this.type, type);
	}

	public long getBillingNr() {
		return billingNr;
	}

	public void setBillingNr(long billingNr) {
		this.billingNr = set(this.billingNr, billingNr);
	}
	
	/**
	 * Init the attributes.
	 * This method is called by the getSelectObject method of DBFactory.
	 * @param java.sql.ResultSet rs
	 */
	public void init(ResultSet rs) throws Exception{
		super.init(rs);
		// Column names read here must match those written by insertStmnt and updateStmnt, or
		// stored values come back as defaults.
		fromTime = getDBTool().getDATE(rs, "FromTime");
		tillTime = getDBTool().getDATE(rs, "TillTime");
		addressID = rs.getLong("AddressID");
		clearingPointID = rs.getLong("ClearingPointID");
		structureID = rs.getLong("StructureID");
		type = rs.getInt("Type");
		billingNr = rs.getLong("BillingNr");
	}
	
	/**
	 * insert a new object.
	 * @return 
	 */
	static String insertStmnt = "INSERT INTO " + mainTable +
		" ("+ mainTable + "ID,Name,Description,TimeStamp" +
		",DBUserID,FromTime," +
		"TillTime,AddressID,ClearingPointID,Type,BillingNr,StructureID)" +
	" VALUES " +
		"(?,?,?,?," +
		"?,?," +
		"?,?,?,?,?,?)";
	
	public long insert() throws Exception{
		// Values must follow the column order of insertStmnt exactly: twelve placeholders, twelve
		// values, StructureID last. TimeStamp is taken from getCurrentDate() here, not from the
		// timeStamp field.
		Object param[] = {id, name, description, getCurrentDate(), readID(owner, dbUserID),
						new Date(fromTime), new Date(tillTime), readID(iAddress, addressID),
						readID(iClearingPoint, clearingPointID), new Integer(type), new Long(billingNr),
						readID(iStructure, structureID)};
		return executeInsert(insertStmnt, param);
	}
	
	static String updateStmnt = "UPDATE " + mainTable +
		" SET NAME=?,DESCRIPTION=?,TimeStamp=? " +
		",DBUserID=?,FromTime=?," +
		"TillTime=?,AddressID=?,ClearingPointID=?,Type=?,BillingNr=?,StructureID=? " +
		" WHERE " + mainTable + "ID=?";
	
	/** 
	 * update a billing.
	 * @return 
	 */
	public int update() throws Exception{
		// Eleven SET values come first and id comes last for the WHERE clause, so adding a column
		// means inserting it before id.
		Object param[] = {name, description, new Date(timeStamp), readID(owner, dbUserID), 
					new Date(fromTime),
					new Date(tillTime),
					readID(iAddress, addressID),
					readID(iClearingPoint, clearingPointID),
					new Integer(type),
					new Long(billingNr),
					readID(iStructure, structureID),
					id};
	    return executeUpdate(updateStmnt, param);
	}

	
	/**
	 * Liest alle Abrechnungen aus der DB aus
	 * @return DBObjectList with all
	 * @throws Exception
	 */
	public static DBObjectList<Billing> getAll(DBFactory pDBFactory) throws Exception{
		String stmnt = "SELECT * FROM " + pDBFactory.getSchema() + "." + mainTable + " " +
			" order by name";
		Object[] param = {}; 
		DBObjectList<Billing> list = pDBFactory 
			.getSelect(Billing.class, new Billing(pDBFactory), stmnt, param);
		return list;	
	}
	
	/**
	 * Liest alle Abrechnungen von einer Adresse aus der DB aus
	 * @return DBObjectList with all
	 * @throws Exception
	 */
	public static DBObjectList<Billing> getAll(Address pAddress) throws Exception{
		DBFactory dbFactory = pAddress.getDBFactory();
		String stmnt = "SELECT * FROM " + dbFactory.getSchema() + "." + mainTable + " where addressid=?" +
			" order by name";
		Object[] param = new Object[1]; 
		param[0] = pAddress.getid();
		DBObjectList<Billing> c = dbFactory 
			.getSelect(Billing.class, new Billing(pAddress), stmnt, param);
		return c;	
	}
	
	/**
	 * Liest alle Abrechnungen von einer Struktur aus der DB aus
	 * @return DBObjectList with all
	 * @throws Exception
	 */
	public static DBObjectList<Billing> getAll(Structure pStructure) throws Exception{
		DBFactory dbFactory = pStructure.getDBFactory();
		String stmnt = "SELECT * FROM " + dbFactory.getSchema() + "." + mainTable + " where structureid=?" +
			" order by name";
		Object[] param = new Object[1]; 
		param[0] = pStructure.getid();
		DBObjectList<Billing> c = dbFactory 
			.getSelect(Billing.class, new Billing(pStructure), stmnt, param);
		return c;	
	}
	
	/**
	 * Liest alle Abrechnungen von einem Abrechnungspunkt aus der DB aus
	 * @return DBObjectList with all
	 * @throws Exception
	 */
	public static DBObjectList<Billing> getAll(ClearingPoint pClearingPoint) throws Exception{
		DBFactory dbFactory = pClearingPoint.getDBFactory();
		String stmnt = "SELECT * FROM " + dbFactory.getSchema() + "." + mainTable + " where clearingPointid=?" +
			" order by name";
		Object[] param = new Object[1]; 
		param[0] = pClearingPoint.getid();
		DBObjectList<Billing> c = dbFactory 
			.getSelect(Billing.class, new Billing(pClearingPoint), stmnt, param);
		return c;	
	}
	
	/**
	 * Reads the Abrechnung with the specified id from the DB
	 * @param pId
	 * @return
	 * @throws Exception
	 */
	public static Billing get(DBFactory pDBFactory, long pId) throws Exception{
		String stmntGet = "SELECT * FROM " + pDBFactory.getSchema() + "." + mainTable + " " +
		" WHERE " + "BillingID=?";
		Object[] param = new Object[1]; 
		param[0] = new Long(pId);
		Billing billing = (Billing)pDBFactory.getSelectObject(new Billing(pDBFactory), stmntGet, param);
		return billing;
	}
	
	/**
	 * Reads the letzte Abrechnung for the specified address from the DB
	 * @return
	 * @throws Exception
	 */
	public static Billing getLast(Address pAddress) throws Exception{
		DBFactory dbFactory = pAddress.getDBFactory();
		// Descending Timestamp order puts the most recently stamped billing of this address in the
		// first row.
		String stmntGet = "SELECT * FROM " + dbFactory.getSchema() + "." + mainTable + " " +
		" WHERE " + " addressid=? order by Timestamp desc";
		Object[] param = new Object[1]; 
		param[0] = pAddress.getID();
		Billing billing = (Billing)dbFactory.getSelectObject(new Billing(pAddress), stmntGet, param);
		return billing;
	}
	
	/**
	 * Reads the letzte Abrechnung for the specified clearing point from the DB
	 * @return
	 * @throws Exception
	 */
	public static Billing getLast(ClearingPoint pClearingPoint) throws Exception{
		DBFactory dbFactory = pClearingPoint.getDBFactory();
		// Descending Timestamp order puts the most recently stamped billing of this clearing point
		// in the first row.
		String stmntGet = "SELECT * FROM " + dbFactory.getSchema() + "." + mainTable + " " +
		" WHERE " + " clearingpointid=? order by Timestamp desc";
		Object[] param = new Object[1]; 
		param[0] = pClearingPoint.getID();
		Billing billing = (Billing)dbFactory.getSelectObject(new Billing(pClearingPoint), stmntGet, param);
		return billing;
	}
	
	/**
	 * Reads the letzte Abrechnung for the specified structure from the DB
	 * @return
	 * @throws Exception
	 */
	public static Billing getLast(Structure pStructure) throws Exception{
		DBFactory dbFactory = pStructure.getDBFactory();
		// Descending Timestamp order puts the most recently stamped billing of this structure in
		// the first row.
		String stmntGet = "SELECT * FROM " + dbFactory.getSchema() + "." + mainTable + " " +
		" WHERE " + " structureid=? order by Timestamp desc";
		Object[] param = new Object[1]; 
		param[0] = pStructure.getID();
		Billing billing = (Billing)dbFactory.getSelectObject(new Billing(pStructure), stmntGet, param);
		return billing;
	}
	
	/**
	 * sucht die Abrechnung mit dem angegebenen Namen
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public static Billing find(DBFactory pDBFactory, String name) throws Exception{
		// LIKE treats % and _ in name as wildcards. Without them it acts as an exact match, and
		// with several hits getSelectObject decides which row is returned.
		String stmntGet = "SELECT * FROM "+ pDBFactory.getSchema() + "." + mainTable + " WHERE name like ?";
		Object[] param = new Object[1]; 
		param[0] = name;
		return (Billing)pDBFactory.getSelectObject(new Billing(pDBFactory), stmntGet, param);
	}
	
	public BillingSource createBillingSource() throws Exception {
		BillingSource billingSource = new BillingSource(this);
		// Goes through billingSources() so the existing sources are loaded first and the new one
		// sits in the same cached list.
		billingSources().add(billingSource);
		return billingSource;
	}
	 
	 public boolean containsBillingSource(BillingSource billingSource) throws Exception {
		boolean ret = false;
		for(BillingSource d: billingSources()){
			if(d.equals(billingSource)){
				ret = true;
				break;
			}
		}
		return ret;
	}
	 
	public DBObjectList<BillingSource> billingSources() throws Exception {
		// Loaded once and cached; only reload() clears it, so rows added to the database by other
		// code stay invisible until then.
		if (billingSourceList == null) {
			billingSourceList = BillingSource.getAll(this);
		}
		return billingSourceList;
	}
	
	
	public DBObjectList<BillingSource> billingSources(Medium medium) throws Exception {
		DBObjectList<BillingSource> list = new DBObjectList<BillingSource>();
		for(BillingSource b: billingSources()){
			if(b.getMedium()!=null&&b.getMedium().equals(medium)){
				list.add(b);
			}
		}
		return list;
	}
	
	public DBObjectList<BillingSource> billingSourcesWithError() throws Exception {
		// Unlike billingSources(), this result is fetched fresh on every call.
		return BillingSource.getAllWithError(this);
	}
	public DBObjectList<BillingSource> billingSourcesWithError(Medium medium) throws Exception {
		DBObjectList<BillingSource> list = new DBObjectList<BillingSource>();
		// Queries anew on each call; sources without a medium are skipped.
		for(BillingSource b: BillingSource.getAllWithError(this)){
			if(b.getMedium()!=null&&b.getMedium().equals(medium)){
				list.add(b);
			}
		}
		return list;
	}
	
	public DBObjectList<BillingSource> billingSources(Contract contract) throws Exception {
		DBObjectList<BillingSource> list = new DBObjectList<BillingSource>();
		for(BillingSource b: billingSources()){
			if(b.getContract()!=null&&b.getContract().equals(contract)){
				list.add(b);
			}
		}
		return list;
	}
	
	public DBObjectList<DBObject> subList(){
		// Uses the cached list without loading it, so sources only take part when billingSources()
		// was called beforehand.
		subList = new DBObjectList<DBObject>();
		subList.addSub(billingSourceList);
		return subList;
	}

	@Override
	public void store() throws Exception {
		super.store();
	}

	@Override
	public void reload() throws Exception {
		// Cleared before super.reload so the next billingSources() call queries again instead of
		// returning stale sources.
		billingSourceList = null;
		super.reload();
		
	}

	
	public ArrayList<Medium> mediums() throws Exception {
		ArrayList<Medium> list = new ArrayList<Medium>(); 
		for(BillingSource s: billingSources()){
			// Distinct by equals. A source without a medium adds a single null entry.
			if(!list.contains(s.getMedium())){
				list.add(s.getMedium());
			}
		}
		return list;
	}
	
	public ArrayList<Medium> mediumsWithError() throws Exception {
		ArrayList<Medium> list = new ArrayList<Medium>(); 
		for(BillingSource s: billingSourcesWithError()){
			if(!list.contains(s.getMedium())){
				list.add(s.getMedium());
			}
		}
		return list;
	}
	
	public ArrayList<Contract> contracts() throws Exception {
		ArrayList<Contract> list = new ArrayList<Contract>(); 
		for(BillingSource s: billingSources()){
			// Distinct by equals, so each contract appears once even when several sources share
			// it.
			if(s.getContract()!=null && !list.contains(s.getContract())){
				list.add(s.getContract());
			}
		}
		// Sorting needs every contract in the list to have a medium with a non-null name.
		sortByMedium(list);
		return list;
	}

	 /**
	 * takes a ArrayList of Contract objects and sort this object
	 * with the help of a myComparator.
	 * ( sort object sequence by medium name)
	 */
	public static synchronized void sortByMedium(ArrayList<Contract> list){
			// The comparator orders by medium name only, and Collections.sort is stable, so
			// contracts sharing a medium keep their source order.
			Comparator<Contract> myComparator = new Comparator<Contract>(){
			/**
			 * compare: schauen wer kleiner ist
			 */
			public int compare(Contract o1, Contract o2){           
                 return o1.getMedium().getName().compareTo(o2.getMedium().getName());
			}
		};
		Collections.sort(list, myComparator);
    }
	
	/**
	 * Returns the HT total price for a medium over all its billing sources
	 * @return
	 * @throws Exception 
	 */
	public double getPriceHT(Medium medium) throws Exception {
		// Sums over the cached sources. Sources without a medium are skipped, and an unmatched
		// medium gives 0.0. Example: sources of that medium with 10.5 and 4.5 give 15.0.
		double ret = 0d;
		for(BillingSource s: billingSources()) {
			if(s.getMedium()!=null && s.getMedium().equals(medium)) {
				ret += s.getPriceHT();
			}
		}
		return ret;
	}
	
	/**
	 * Returns the calculated HT total price for a medium over all its billing sources
	 * @return
	 * @throws Exception 
	 */
	public double getPriceHTCalc(Medium medium) throws Exception {
		double ret = 0d;
		for(BillingSource s: billingSources()) {
			if(s.getMedium()!=null && s.getMedium().equals(medium)) {
				ret += s.getPriceHTCalc();
			}
		}
		return ret;
	}
	
	/**
	 * Returns the NT total price for a medium over all its billing sources
	 * @return
	 * @throws Exception 
	 */
	public double getPriceNT(Medium medium) throws Exception {
		double ret = 0d;
		for(BillingSource s: billingSources()) {
			if(s.getMedium()!=null && s.getMedium().equals(medium)) {
				ret += s.getPriceNT();
			}
		}
		return ret;
	}
	
	/**
	 * Returns the calculated NT total price for a medium over all its billing sources
	 * @return
	 * @throws Exception 
	 */
	public double getPriceNTCalc(Medium medium) throws Exception {
		double ret = 0d;
		for(BillingSource s: billingSources()) {
			if(s.getMedium()!=null && s.getMedium().equals(medium)) {
				ret += s.getPriceNTCalc();
			}
		}
		return ret;
	}
	/**
	 * Returns the HT total value for a medium over all its billing sources
	 * @return
	 * @throws Exception 
	 */
	public double getValueHT(Medium medium) throws Exception {
		double ret = 0d;
		for(BillingSource s: billingSources()) {
			if(s.getMedium()!=null && s.getMedium().equals(medium)) {
				ret += s.getValueHT();
			}
		}
		return ret;
	}
	
	/**
	 * Returns the calculated HT total value for a medium over all its billing sources
	 * @return
	 * @throws Exception 
	 */
	public double getValueHTCalc(Medium medium) throws Exception {
		double ret = 0d;
		for(BillingSource s: billingSources()) {
			if(s.getMedium()!=null && s.getMedium().equals(medium)) {
				ret += s.getValueHTCalc();
			}
		}
		return ret;
	}
	
	/**
	 * Returns the NT total value for a medium over all its billing sources
	 * @return
	 * @throws Exception 
	 */
	public double getValueNT(Medium medium) throws Exception {
		double ret = 0d;
		for(BillingSource s: billingSources()) {
			if(s.getMedium()!=null && s.getMedium().equals(medium)) {
				ret += s.getValueNT();
			}
		}
		return ret;
	}
	
	/**
	 * Returns the calculated NT total value for a medium over all its billing sources
	 * @return
	 * @throws Exception 
	 */
	public double getValueNTCalc(Medium medium) throws Exception {
		double ret = 0d;
		for(BillingSource s: billingSources()) {
			if(s.getMedium()!=null && s.getMedium().equals(medium)) {
				ret += s.getValueNTCalc();
			}
		}
		return ret;
	}
	
	/**
	 * Returns the HT total price for a contract over all its billing sources
	 * @return
	 * @throws Exception 
	 */
	public double getPriceHT(Contract c) throws Exception {
		// Sums over the cached sources. Sources without a contract are skipped, and an unmatched
		// contract gives 0.0. Example: 2.25 plus 3.75 gives 6.0.
		double ret = 0d;
		for(BillingSource s: billingSources()) {
			if(s.getContract()!=null && s.getContract().equals(c)) {
				ret += s.getPriceHT();
			}
		}
		return ret;
	}
	
	/**
	 * Returns the calculated HT total price for a contract over all its billing sources
	 * @return
	 * @throws Exception 
	 */
	public double getPriceHTCalc(Contract c) throws Exception {
		double ret = 0d;
		for(BillingSource s: billingSources()) {
			if(s.getContract()!=null && s.getContract().equals(c)) {
				ret += s.getPriceHTCalc();
			}
		}
		return ret;
	}
	
	/**
	 * Returns the NT total price for a contract over all its billing sources
	 * @return
	 * @throws Exception 
	 */
	public double getPriceNT(Contract c) throws Exception {
		double ret = 0d;
		for(BillingSource s: billingSources()) {
			if(s.getContract()!=null && s.getContract().equals(c)) {
				ret += s.getPriceNT();
			}
		}
		return ret;
	}
	
	/**
	 * Returns the calculated NT total price for a contract over all its billing sources
	 * @return
	 * @throws Exception 
	 */
	public double getPriceNTCalc(Contract c) throws Exception {
		double ret = 0d;
		for(BillingSource s: billingSources()) {
			if(s.getContract()!=null && s.getContract().equals(c)) {
				ret += s.getPriceNTCalc();
			}
		}
		return ret;
	}
	/**
	 * Returns the HT total value for a contract over all its billing sources
	 * @return
	 * @throws Exception 
	 */
	public double getValueHT(Contract c) throws Exception {
		double ret = 0d;
		for(BillingSource s: billingSources()) {
			if(s.getContract()!=null && s.getContract().equals(c)) {
				ret += s.getValueHT();
			}
		}
		return ret;
	}
	
	/**
	 * Returns the calculated HT total value for a contract over all its billing sources
	 * @return
	 * @throws Exception 
	 */
	public double getValueHTCalc(Contract c) throws Exception {
		double ret = 0d;
		for(BillingSource s: billingSources()) {
			if(s.getContract()!=null && s.getContract().equals(c)) {
				ret += s.getValueHTCalc();
			}
		}
		return ret;
	}
	
	/**
	 * Returns the NT total value for a contract over all its billing sources
	 * @return
	 * @throws Exception 
	 */
	public double getValueNT(Contract c) throws Exception {
		double ret = 0d;
		for(BillingSource s: billingSources()) {
			if(s.getContract()!=null && s.getContract().equals(c)) {
				ret += s.getValueNT();
			}
		}
		return ret;
	}
	
	/**
	 * Returns the calculated NT total value for a contract over all its billing sources
	 * @return
	 * @throws Exception 
	 */
	public double getValueNTCalc(Contract c) throws Exception {
		double ret = 0d;
		for(BillingSource s: billingSources()) {
			if(s.getContract()!=null && s.getContract().equals(c)) {
				ret += s.getValueNTCalc();
			}
		}
		return ret;
	}
	
	/**
	 * Checks if the billing has HT / NT prices (billing source type 2 or 1)
	 * @return
	 */
	public boolean hasHTNT() {
		boolean ret = false;
		try{
			for(BillingSource s: billingSources()) {
				// Type 1 or 2 marks an HT/NT source; one hit is enough. If loading fails, the
				// exception is printed and false is returned.
				if(s.getType()==2||s.getType()==1) {
					ret=true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	  * Objects found without a contract
	  */
	DBObjectList<DBObject> objectsWithoutContract = new DBObjectList<DBObject>();
	
	/**
	 * Held only in memory. It is not read by either init method nor written by insert, update or
	 * getJSON.
	 */
	public DBObjectList<DBObject> objectsWithoutContract() {
		return objectsWithoutContract;
	}

	public void setObjectsWithoutContract(
			DBObjectList<DBObject> objectsWithoutContract) {
		this.objectsWithoutContract = objectsWithoutContract;
	}

	/**
	 * Creates a copy into the second DBFactory parameter.
	 * Copies all simple attributes and does not create recursive copies.
	 * @param targetFactory
	 * @return
	 * @throws Exception
	 */
	public Billing copy(DBFactory targetFactory) throws Exception{
		Billing ret = new Billing(targetFactory);
		super.copy(ret, targetFactory);
		// Walks only fields declared in Billing; inherited fields are left to super.copy.
		// Primitive fields come back boxed as Integer or Long, so they are copied. References such
		// as iAddress, iStructure, billingSourceList and objectsWithoutContract match none of the
		// listed types and stay at the new instance's defaults.
		Field[] fields = Billing.class.getDeclaredFields();
		Object value = null;
		for(int i=0; i<fields.length; i++){
			// Static fields are skipped so the shared keyGenerator and the statement strings are
			// never written through an instance.
			if(!Modifier.isStatic(fields[i].getModifiers())){
				value = fields[i].get(this);
				if(value instanceof String || value instanceof Integer
						|| value instanceof Long || value instanceof Boolean
						|| value instanceof BigDecimal || value  instanceof Double
						|| value  instanceof Float || value  instanceof byte[]){
					fields[i].set(ret, value);
				}
			}
		}
		// Runs after the field loop so the store action and dirty flag apply to the fully
		// populated copy.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}

	@Override
	public void init(JSONObject j) {
		try {
			// Assignments stop at the first failing key. Fields after it keep their previous
			// values, and the exception is only printed.
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name"); 
			description = j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
			dbUserID = j.getLongNull("dbuserid");
			
			type = j.getIntNull("type");
			billingNr = j.getLongNull("billingnr");
			fromTime = j.getDate("fromtime").getTime();
			tillTime = j.getDate("tilltime").getTime();
			
			addressID = j.getLongNull("addressid");
			clearingPointID = j.getLongNull("clearingpointid");
			structureID = j.getLongNull("structureid");
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public JSONObject getJSON() {
		// Keys are the lowercase names that init(JSONObject) reads back. Dates are put as Date
		// objects, not as longs.
		JSONObject j = new JSONObject();
		try {
			j.put("dbobjecttype",getObjectType());
			j.put("storeaction",getStoreAction());
			j.put("id",getID());
			j.putNull("name", getName()); 
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			j.put("dbuserid", readID(owner, dbUserID));
			
			j.put("type", getType());
			j.put("billingnr", getBillingNr());
			j.put("fromtime", new Date(getFromTime()));
			j.put("tilltime", new Date(getTillTime()));
			
			j.put("addressid", readID(iAddress, addressID));
			j.put("clearingpointid", readID(iClearingPoint, clearingPointID));
			j.put("structureid", readID(iStructure, structureID));
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return j;
	}
}
