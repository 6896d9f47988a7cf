/*
 * Persists one contract row that belongs to a contract group and carries a type, a tax percentage,
 * a default flag and a CO2 factor, mapping it to and from SQL rows and JSON. Child prices, CO2
 * values, tariff relations and object infos are loaded lazily on first access and cached in fields
 * until reset or reload. The price and CO2 caches are kept sorted by validFrom, and their
 * validTill values are recomputed so each entry ends where the next one of its kind starts.
 * Storing a contract flagged as default first clears that flag on every other contract of the same
 * medium.
 */
package frontoffice.Database.Agreement;

import frontoffice.Database.Common.ObjectInfo;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBRightObject;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class Contract extends DBRightObject {

	// type
	public static final int TYPE_HTNT = 0;  
	public static final int TYPE_PRICE = 1;
	
	static final long serialVersionUID = -6915627592329886735L;
	private DBObjectList<Price> priceList = null;
	private DBObjectList<CO2Value> co2ValueList = null;
	private DBObjectList<ContractTariffRel> contractTariffRelList = null;
	private DBObjectList<ObjectInfo> objectInfoList = null;

	/**
	 * Static, so one generator is shared by every Contract; getKeyGenerator creates it from the
	 * first caller's factory.
	 */
	protected static DBKeyGenerator keyGenerator = null;

	protected long contractGroupID = 0;
	protected ContractGroup iContractGroup = null;

	protected int type = 0;  
	public static String mainTable = "contract"; 
	protected double tax = 0.0;
	protected double co2Factor = 0.0;
	boolean isDefault = false;

	public Contract(DBFactory factory) throws Exception {
		// super must be first
		super(factory);
	}

	/**
	 * Keeps the group object and reads its ID at once, so insert and getJSON can use either the
	 * object or the stored ID.
	 */
	public Contract(ContractGroup contractGroup) throws Exception {
		super(contractGroup.getDBFactory());
		iContractGroup = contractGroup;
		contractGroupID = readID(iContractGroup);
	}
	
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator == null)
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
		return keyGenerator;
	}

	public int getObjectType() {
		return 21;
	}

	public Medium getMedium() {
		return getContractGroup().getMedium();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = set(this.type, type);
	}

	public boolean getIsDefault() {
		return this.isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = set(this.isDefault, isDefault);
	}
	
	public double getTax() {
		return tax;
	}
	
	/**
	 * Turns the tax percentage into a gross multiplier, e.g. tax 19 gives (100+19)/100 = 1.19.
	 */
	public double getTaxFactorSum() {
		return (100+tax)/100;
	}

	public void setTax(double tax) {
		this.tax = set(this.tax, tax);
	}

	/**
	 * Loads the group by contractGroupID on first use; if loading throws, the trace is printed and
	 * null is returned.
	 */
	public ContractGroup getContractGroup() {
		if (iContractGroup == null) {
			try {
				iContractGroup = ContractGroup.get(getDBFactory(),
						contractGroupID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iContractGroup;
	}

	public String getMainTable() {
		return mainTable;
	}

	/**
	 * Builds an empty instance for the factory's row mapping, bound to the same group when one is
	 * known; SQL and DB exceptions are printed and give null.
	 */
	public DBObject getNew() throws Exception {
		Contract contract = null;
		try {
			if (iContractGroup != null)
				contract = new Contract(iContractGroup);
			else
				contract = new Contract(getDBFactory());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return contract;
	}

	/**
	 * Loads the existing infos first so the new one joins the cached list that subList hands on
	 * for storing.
	 */
	public ObjectInfo createObjectInfo() throws Exception {
		if (objectInfoList == null)
			objectInfoList = ObjectInfo.getAll(this);
		ObjectInfo objectInfo = new ObjectInfo(this);
		objectInfoList.add(objectInfo);
		return objectInfo;
	}

	/**
	 * When nothing is cached, the list is loaded fresh on each call and not kept.
	 */
	public DBObjectList<ObjectInfo> objectInfos() throws Exception {
		if (objectInfoList == null) {
			return ObjectInfo.getAll(this);
		} else
			return objectInfoList;
	}

	@Override
	public void init(ResultSet rs) throws Exception {
		super.init(rs);
		contractGroupID = rs.getLong("ContractGroupID");
		type = rs.getInt("Type");
		tax = rs.getDouble("Tax");
		co2Factor = rs.getDouble("CO2Factor");
		isDefault = rs.getBoolean("IsDefault");
	}

	/**
	 * Column order here must match the param indexes in insert; the ten placeholders map one to
	 * one.
	 */
	static String insertStmnt = "INSERT INTO " + mainTable + " ("
			+ mainTable + "ID"
			+ ",Name,Description,TimeStamp"
			+ ",ContractGroupID,DBUserID,Type,Tax,IsDefault,CO2Factor)"
			+ " VALUES (?,?,?,?,?, ?,?,?,?,?)";

	public long insert() throws Exception {
		Object[] param = new Object[10];
		// The ID is expected to be set before insert, presumably from the key generator.
		param[0] = new Long(id);
		param[1] = name;
		param[2] = description;
		param[3] = getCurrentDate();
		// Prefers the ID of the in-memory group and falls back to the stored contractGroupID.
		param[4] = readID(iContractGroup, contractGroupID);
		param[5] = readID(owner, dbUserID);
		param[6] = new Integer(type);
		param[7] = new Double(tax);
		param[8] = new Boolean(isDefault);
		param[9] = new Double(co2Factor);
		return executeInsert(insertStmnt, param);
	}

	/**
	 * Here Type comes before DBUserID, so update fills params in a different order from insert;
	 * the last param is the WHERE key.
	 */
	static String updateStmnt = "UPDATE " + mainTable + " SET "
			+ "NAME=?,DESCRIPTION=?,TimeStamp=? "
			+ ",ContractGroupID=?,Type=?,DBUserID=?,Tax=?,IsDefault=?,CO2Factor=?"
			+ " WHERE " + mainTable + "ID=?";

	@Override
	public int update() throws Exception {
		Object[] param = new Object[10];
		param[0] = name;
		param[1] = description;
		param[2] = new Date(timeStamp);
		param[3] = readID(iContractGroup, contractGroupID);
		param[4] = new Integer(type);
		param[5] = readID(owner, dbUserID);
		param[6] = new Double(tax);
		param[7] = new Boolean(isDefault);
		param[8] = co2Factor;
		param[9] = new Long(id); // where
		return executeUpdate(updateStmnt, param);
	}

	/**
	 * Returns the group's contracts sorted by name; the template instance carries the group so
	 * each result is bound to it.
	 */
	public static DBObjectList<Contract> getAll(ContractGroup contractGroup) throws Exception {
		DBFactory factory = contractGroup.getDBFactory();

		String stmnt = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " where ContractGroupID=?" + " order by name";
		Object[] param = new Object[1];
		param[0] = contractGroup.getID();
		return factory.getSelect(Contract.class, new Contract(contractGroup),
				stmnt, param);
	}

	public static Contract get(DBFactory factory, long pId) throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "."
				+ mainTable + " WHERE ContractID=?";
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		Contract contract = (Contract)factory.getSelectObject(new Contract(factory), stmntGet, param);    
		return contract;
	}

	/**
	 * The name goes into a LIKE clause, so SQL wildcards in it are matched as patterns.
	 */
	public static Contract find(DBFactory factory, String name) throws Exception {
		String stmntGet = "SELECT * FROM " + factory.getSchema() + "." + mainTable
				+ " WHERE name like ?";
		Object[] param = new Object[1];
		param[0] = name;
		return (Contract)factory.getSelectObject(new Contract(factory), stmntGet, param);
	}

	/**
	 * After adding, the list is re-sorted and all validTill values recomputed, so the new price
	 * closes the one before it.
	 */
	public Price createPrice() throws Exception {
		Price price = new Price(this);
		prices().add(price); 
		sortByTime(priceList);
		setValidFromTill();
		return price;
	}

	/**
	 * Walks the sorted list and chains each type separately, type 1 versus all other types: every
	 * price ends where the next price of its chain begins, and the last of each chain gets an open
	 * end in year 2199 (current month, day and time). Example: type 1 prices from Jan 1 and Jul 1
	 * get till Jul 1 and till 2199. Needs priceList loaded, as prices() and createPrice ensure.
	 */
	public void setValidFromTill() {
		Price lastPriceHT = null;
		Price lastPriceNT = null;
		for (Price price : priceList) {
			if (price.getType() == 1) {
				if (lastPriceHT != null) 
					lastPriceHT.setValidTill(price.getValidFrom());
				else {
					Calendar c = Calendar.getInstance();
					// Temporary open end for the first price of a chain; it is overwritten when a
					// later price of the same chain follows.
					c.set(Calendar.YEAR, 2199);
					price.setValidTill(c.getTimeInMillis());
				}
				lastPriceHT = price; 
			} else {
				if (lastPriceNT != null) 
					lastPriceNT.setValidTill(price.getValidFrom());
				else {
					Calendar c = Calendar.getInstance();
					c.set(Calendar.YEAR, 2199);
					price.setValidTill(c.getTimeInMillis());
				}
				lastPriceNT = price; 
			}
		}
		if (lastPriceHT != null) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, 2199);
			lastPriceHT.setValidTill(c.getTimeInMillis());
		}
		if (lastPriceNT != null) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, 2199);
			lastPriceNT.setValidTill(c.getTimeInMillis());
		}
	}

	/**
	 * On first access, loads, sorts and chains the prices so getPrice can rely on validTill.
	 */
	private DBObjectList<Price> prices() throws Exception {
		if (priceList == null) {
			priceList = Price.getAll(this);
			sortByTime(priceList);
			setValidFromTill();
		}
		return priceList;
	}

	/**
	 * Drops the cache; the next price access reloads from the database.
	 */
	public void resetPrices() {
		priceList = null;
	}

	/**
	 * Returns the value of the first price of that type whose half-open range [validFrom,
	 * validTill) contains time, or 0.0 when none does.
	 */
	public double getPrice(int type, long time) throws Exception {
		double ret = 0.0; 
		for (Price p : prices()) {
			if (p.getType() == type && p.getValidFrom() <= time && p.getValidTill() > time) {
				ret = p.getValue();
				break;
			}
		}
		return ret;
	}

	public DBObjectList<Price> prices(int type) throws Exception {
		DBObjectList<Price> list = new DBObjectList<Price>();
		for (Price price: prices())
			if (price.getType() == type)
				list.add(price);
		sortByTime(list);
		return list;
	}

	/**
	 * Keeps entries still valid at or after from, i.e. whose end is not before it.
	 */
	public ArrayList<HTNTPrice> htntPrices(long from) throws Exception {
		ArrayList<HTNTPrice> list = new ArrayList<HTNTPrice>();
		for (HTNTPrice p : htntPrices())
			if (p.getValidTill() >= from)
				list.add(p);
		return list;
	}

	/**
	 * Merges type 1 and type 2 prices into combined entries keyed by validFrom. A type 1 price
	 * alone gives (value, 0) and a type 2 price alone gives (0, value). When both start at the
	 * same time, the type 1 value is looked up at that time, e.g. type 1 0.30 and type 2 0.20 from
	 * Jan 1 give (0.30, 0.20). The merged list is then sorted and re-chained so each entry ends
	 * where the next starts, the last one in year 2199.
	 */
	public ArrayList<HTNTPrice> htntPrices() throws Exception {
		ArrayList<HTNTPrice> list = null;
		HashMap<Long, HTNTPrice> map = new HashMap<Long, HTNTPrice>();
		HTNTPrice p = null;
		HTNTPrice last = null;
		for (Price price: prices(1)) {
			p = new HTNTPrice(price.getValidFrom(), price.getValidTill(), price.getValue(), 0);
			// A second type 1 price with the same validFrom replaces the first in the map.
			map.put(price.getValidFrom(),p);
		}
		for (Price price: prices(2)) {
			p = map.get(price.getValidFrom());
			if (p == null) {
				p = new HTNTPrice(price.getValidFrom(), price.getValidTill(), 0, price.getValue());
				map.put(price.getValidFrom(), p);
			} else
				map.put(price.getValidFrom(), new HTNTPrice(p.getValidFrom(), p.getValidTill(),
						getPrice(1, price.getValidFrom()), price.getValue()));
		}
		// HashMap order is arbitrary, so the sort below is what fixes the order.
		list = new ArrayList<HTNTPrice>(map.values()); 
		sortHTNTTime(list);
		
		for (HTNTPrice pr : list) {
			if (last != null)
				last.setValidTill(pr.getValidFrom());
			last = pr; 
		}
		if (last != null) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, 2199);
			last.setValidTill(c.getTimeInMillis());
		}
		return list;
	}

	/**
	 * Returns the first entry that starts no earlier than one minute (60000 ms) before the price's
	 * start and ends no later than one minute after it, or null.
	 */
	protected HTNTPrice findHTNT(ArrayList<HTNTPrice> list, Price price)  {
		HTNTPrice ret = null;
		for (HTNTPrice r : list)
			if (r.getValidFrom() >= price.getValidFrom()-60000 &&  
			r.getValidTill() <= price.getValidFrom()+60000) {
				ret = r;
				break;
			}
		return ret;
	}

	/**
	 * Sorts by the int form of validFrom, earliest first.
	 */
	public synchronized void sortByTime(ArrayList<Price> list) { 
		Comparator<Price> myComparator = new Comparator<Price>() { 
			public int compare(Price o1, Price o2) {
				return o1.getValidFromInt() - o2.getValidFromInt();
			} 
		}; 
		Collections.sort(list, myComparator); 
	} 

	public synchronized void sortHTNTTime(ArrayList<HTNTPrice> list) { 
		Comparator<HTNTPrice> myComparator = new Comparator<HTNTPrice>() {
			public int compare(HTNTPrice o1, HTNTPrice o2) {
				return o1.getTimeInt() - o2.getTimeInt();
			}
		};
		Collections.sort(list, myComparator); 
	}


	// CO2Values

	public CO2Value createCO2Value() throws Exception {
		CO2Value co2Value = new CO2Value(this);
		co2Values().add(co2Value); 
		sortByCO2ValueTime(co2ValueList);
		setCO2ValueValidFromTill();
		return co2Value;
	}

	public synchronized void sortByCO2ValueTime(ArrayList<CO2Value> list) { 
		Comparator<CO2Value> myComparator = new Comparator<CO2Value>() { 
			public int compare(CO2Value o1, CO2Value o2) {
				return o1.getValidFromInt() - o2.getValidFromInt();
			} 
		}; 
		Collections.sort(list, myComparator); 
	} 


	/**
	 * On first access, loads, sorts and chains the CO2 values so getCO2Value can rely on
	 * validTill.
	 */
	public DBObjectList<CO2Value> co2Values() throws Exception {
		if (co2ValueList == null) {
			co2ValueList = CO2Value.getAll(this);
			sortByCO2ValueTime(co2ValueList);
			setCO2ValueValidFromTill();
		}
		return co2ValueList;
	}

	/**
	 * A single chain over all CO2 values: each ends where the next begins, the last gets an open
	 * end in year 2199. Needs co2ValueList loaded.
	 */
	public void setCO2ValueValidFromTill() {
		CO2Value co2Value = null;
		for (CO2Value price : co2ValueList) {
			if (co2Value != null) 
				co2Value.setValidTill(price.getValidFrom());
			else {
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, 2199);
				price.setValidTill(c.getTimeInMillis());
			}
			co2Value = price; 
		}
		if (co2Value != null) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, 2199);
			co2Value.setValidTill(c.getTimeInMillis());
		}
	}

	public void resetCO2Values() {
		co2ValueList = null;
	}

	public double getCO2FactorXXX() {
		return co2Factor;
	}


	/**
	 * Uses a CO2 value valid at time when one exists; lookup failures are printed and treated as
	 * none. Otherwise it falls back to the contract factor, and if that is 0, a fixed default
	 * chosen by medium type 1, 2 or 8 is written into co2Factor. Other medium types keep 0.
	 */
	public double getCO2Factor(long time) {
		double v = 0.0;

		// wenn was eingetragen
		try {
			v = getCO2Value(time);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// wenn nicht wird ein default verwendet
		if (co2Factor == 0 && getMedium() != null) {
			switch (getMedium().getType()) {
			case 1: co2Factor = 0.6100; break;
			case 2: co2Factor = 2.4000; break;
			case 8: co2Factor = 3.1; break;
			}
		}
		
		if (v == 0)
			v = co2Factor;
		return v;
		
	}

	public void setCO2FactorXXX(double co2Factor) {
		this.co2Factor = set(this.co2Factor, co2Factor);
	}

	/**
	 * Same half-open [validFrom, validTill) match as getPrice, returning 0.0 when no value covers
	 * time.
	 */
	private double getCO2Value(long time) throws Exception {
		double ret = 0.0; 
		for (CO2Value p : co2Values()) {
			if (p.getValidFrom() <= time && p.getValidTill() > time) {
				ret = p.getValue();
				break;
			}
		}
		return ret;
	}


	/**
	 * Marked dirty at once so the new relation is written when the contract's sub-objects are
	 * stored.
	 */
	public ContractTariffRel createContractTariffRel(Tariff tariff) throws Exception {
		ContractTariffRel contractTariffRel = new ContractTariffRel(this,tariff);
		contractTariffRel.setDirty();
		contractTariffRels().add(contractTariffRel);
		return contractTariffRel;
	}


	public DBObjectList<ContractTariffRel> contractTariffRels() throws Exception {

		if (contractTariffRelList == null) {
			contractTariffRelList = ContractTariffRel.getAll(this);
		}
		return contractTariffRelList;
	}

	/**
	 * Keeps only relations whose validity covers the whole span from..till.
	 */
	public DBObjectList<ContractTariffRel> contractTariffRels(long from,
			long till) throws Exception {

		DBObjectList<ContractTariffRel> list = new DBObjectList<ContractTariffRel>();
		for (ContractTariffRel rel : contractTariffRels()) {
			if (rel.getValidFrom() <= from && rel.getValidTill() >= till)
				list.add(rel);
		}
		return list;
	}

	/**
	 * Collects the cached child lists so storing the contract can pass on to them.
	 */
	public DBObjectList<DBObject> subList() {
		subList = new DBObjectList<DBObject>();
		subList.addSub(priceList);
		subList.addSub(contractTariffRelList);
		subList.addSub(objectInfoList);
		return subList;
	}


	/**
	 * A default contract clears the flag on every other default contract in all groups of its
	 * medium and their subgroups, storing each, before storing itself. Those stores do not cascade
	 * further because their flag is then false.
	 */
	public void store() throws Exception {
		if (isDefault) {
			for (ContractGroup g : getMedium().contractGroups()) {
				for (Contract c : g.contracts()) {
					if ((!c.equals(this) && c.getIsDefault())) {
						c.setIsDefault(false);
						c.store();
					}
				}
				for (ContractGroup s : g.allSubContractGroups()) {
					for (Contract c : s.contracts()) {
						if ((!c.equals(this) && c.getIsDefault())) {
							c.setIsDefault(false);
							c.store();
						}
					}
				}
				
			}
		}
		super.store();
	}

	/**
	 * Clears the tariff relation and object info caches; prices and CO2 values stay cached until
	 * resetPrices or resetCO2Values.
	 */
	public void reload() throws Exception {
		contractTariffRelList = null;
		objectInfoList = null;
		super.reload();
	}
	/**
	 * Copies base data via super.copy, then by reflection copies Contract's own non-static fields
	 * holding strings, boxed numbers, booleans, BigDecimal or byte arrays. This brings over
	 * contractGroupID, type, tax, co2Factor and isDefault, but not the cached lists or the group
	 * object. The copy is flagged for insert and dirty so storing it writes a new row.
	 */
	public Contract copy(DBFactory targetFactory) throws Exception {
		Contract ret = new Contract(targetFactory);
		super.copy(ret, targetFactory);
		
		Field[] fields = Contract.class.getDeclaredFields();
		Object value = null;
		for (int i=0; i<fields.length; i++) {
			if (!Modifier.isStatic(fields[i].getModifiers())) {
				value = fields[i].get(this);
				if (value instanceof String || value instanceof Integer
						|| value instanceof Long || value instanceof Boolean
						|| value instanceof BigDecimal
						|| value instanceof Double || value instanceof Float
						|| value instanceof byte[]) 
					fields[i].set(ret,value);
			}
		}
		
		ret.setStoreActionInsertForCopy();
		ret.setDirty(); 
		return ret;
	}

	/**
	 * Reads the lower-case keys written by getJSON; any failure is printed, leaving fields set so
	 * far.
	 */
	public void init(JSONObject j) {
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id			= j.getLong("id");
			name		= j.getString("name");
			description	= j.getString("description");
			timeStamp	= j.getDate("timestamp").getTime();
			dbUserID	= j.getLongNull("dbuserid");
			contractGroupID = j.getLongNull("contractgroupid");
			type = j.getIntNull("type");
			tax = j.getDoubleNull("tax");
			isDefault = j.getBooleanNull("isdefault");
			co2Factor = j.getDoubleNull("co2factor");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * IDs come from the linked objects when present and from the stored IDs otherwise, matching
	 * insert.
	 */
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		try {
			j.put("dbobjecttype",           getObjectType());
			j.put("storeaction",            getStoreAction());
			j.put("id",                     getID());
			j.putNull("name",               getName());
			j.putNull("description",        getDescription());
			j.put("timestamp",              new Date(getTimeStamp()));
			j.put("dbuserid",               readID(owner,dbUserID));
			j.put("contractgroupid",		readID(iContractGroup,contractGroupID));
			j.put("type",					getType());
			j.put("tax",					getTax());
			j.put("isdefault",				getIsDefault());
			j.put("co2factor",				co2Factor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}

}
