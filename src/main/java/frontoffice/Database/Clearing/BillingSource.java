/*
 * Maps one row of the billingsource table to an object that holds a billing's figures for one
 * source: a measuring position or a channel, a contract, a time span, HT and NT values, prices,
 * costs, a factor, a tax and an error code, plus the data sets at both ends. Rows come in through
 * init(ResultSet) or init(JSONObject) and go out through insert, update and getJSON, which pass
 * each reference through readID with both the cached instance and the stored ID. Each related
 * object is kept as an ID plus a lazily loaded instance; getters load it on first use and print
 * any load error, so they can return null. The static queries build schema-qualified SQL and hand
 * rows to the factory with a fresh BillingSource as template.
 */
package frontoffice.Database.Clearing;

import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * class for the Billing Source table
 */
public class BillingSource extends DBObject {
	static final long serialVersionUID = -3943032749861098978L;

	/**
	 * Type codes stored in the Type column; setMeasurePos sets 3 and setChannel sets 4, so
	 * whichever of the two is called last decides the type.
	 */
	public static final int TYPE_MEASUREPOS_HTNT = 1;
	public static final int TYPE_CHANNEL_HTNT = 2;
	public static final int TYPE_MEASUREPOS_PRICE = 3;
	public static final int TYPE_CHANNEL_PRICE = 4;
	public static final int TYPE_CHANNEL_METERCOUNT = 5;

	/**
	 * Codes stored in ErrorCode; getErrorText has no case for ERRORCODE_NO_PRICE or for the
	 * initial 0, so both give an empty string.
	 */
	public static final int ERRORCODE_OK = 1;
	public static final int ERRORCODE_NO_DATA = 2;
	public static final int ERRORCODE_NO_METERCOUNTS = 3;
	public static final int ERRORCODE_NO_START_METERCOUNT = 4;
	public static final int ERRORCODE_NO_END_METERCOUNT = 5;
	public static final int ERRORCODE_NO_PRICE = 6;
	public static final int ERRORCODE_NOT_SHARED = 7;

	/**
	 * Static, so one generator is shared by every BillingSource and built from the factory of the
	 * first instance that asks for it.
	 */
	protected static DBKeyGenerator keyGenerator = null;

	/**
	 * Each reference below is held twice: the ID that is persisted and an instance cache that the
	 * getter fills from that ID on first use.
	 */
	protected long billingID = 0;		
	protected Billing iBilling = null;

	public static String mainTable = "billingsource";

	protected long measurePosID = 0;
	protected MeasurePos iMeasurePos = null;
	protected long channelID = 0;
	protected Channel iChannel = null;

	/**
	 * Starts at 0, which matches none of the TYPE_ constants, so getTypeText returns an empty
	 * string until a type is set.
	 */
	protected int type = 0;

	protected long contractID = 0;	
	protected Contract iContract = null;
	/**
	 * Milliseconds as used by java.util.Date; insert, update and getJSON wrap them in new
	 * Date(...).
	 */
	protected long fromTime = 0;
	protected long tillTime = 0;
	protected double valueHT = 0.0;
	protected double valueNT = 0.0;	
	protected double priceHT = 0.0;
	protected double priceNT = 0.0;
	protected double costHT = 0.0;
	protected double costNT = 0.0;
	/**
	 * Defaults to 1.0 so the *Calc and *WithFactor getters return the raw values until a factor is
	 * set; init(ResultSet) overwrites it with the stored column value.
	 */
	protected double factor = 1.0;
	protected double tax = 0.0;
	
	protected long fromDataSetID = 0;
	protected DataSet iFromDataSet = null;
	protected long tillDataSetID = 0;
	protected DataSet iTillDataSet = null;
	
	protected boolean isIn = true;
	
	/**
	 * 0 until set or loaded; getAllWithError treats every code other than ERRORCODE_OK, 0
	 * included, as an error.
	 */
	protected int errorCode = 0;
	
	/**
	 * internal use only
	 */
	public BillingSource(DBFactory factory) throws Exception {
		// Leaves billingID at 0 and iBilling null; get, find and getNew (when no billing is
		// cached) use this form as a template for loading rows.
		super(factory);
	}

	/**
	 * creates a new object
	 */
	public BillingSource(Billing iBilling) throws Exception {
		// iBilling must not be null, since its factory is read before anything else; the billing's
		// ID is copied at once so it is persisted even if the instance is dropped.
		super(iBilling.getDBFactory());
		this.iBilling = iBilling;
		this.billingID = readID(iBilling);
	}
	
	public DBKeyGenerator getKeyGenerator() {
		// Created lazily on first call and then reused by all instances, whatever factory they
		// belong to.
		if (keyGenerator == null )
			keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());

		return keyGenerator;
	}

	public int getObjectType() {
		// Same code that getJSON writes under "dbobjecttype".
		return 70;
	}

	/**
	 * get the iBilling
	 * @return
	 */
	public Billing getBilling() {
		// Lazy load from billingID; on failure the stack trace is printed, iBilling stays null and
		// null is returned, so the next call tries the load again.
		if ((iBilling == null) ) {
			try {
				iBilling = Billing.get(getDBFactory(), billingID);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iBilling;
	}

	/**
	 * get the iMeasurePos
	 * @return
	 */
	public MeasurePos getMeasurePos() {
		if ((iMeasurePos == null) ) {
			try {
				iMeasurePos = MeasurePos.get(getDBFactory(), measurePosID);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iMeasurePos;
	}

	/**
	 * set the iMeasurePos
	 * @param
	 */
	public void setMeasurePos(MeasurePos measurePos) {
		// The instance is assigned before readID so the ID is taken from the new object; the
		// channel reference is left as it was, only the type switches to TYPE_MEASUREPOS_PRICE.
		iMeasurePos = set(iMeasurePos, measurePos);
		setType(TYPE_MEASUREPOS_PRICE);
		measurePosID = readID(iMeasurePos);
	}

	/**
	 * get the iChannel
	 * @return
	 */
	public Channel getChannel() {
		if ((iChannel == null) ) {
			try {
				iChannel = Channel.get(getDBFactory(), channelID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iChannel;
	}

	/**
	 * set the iChannel
	 * @param
	 */
	public void setChannel(Channel channel) {
		// Mirrors setMeasurePos: the instance is stored first, the type forced to
		// TYPE_CHANNEL_PRICE, and the measure position is left untouched.
		iChannel = set(iChannel, channel);
		setType(TYPE_CHANNEL_PRICE);
		channelID = readID(iChannel);
	}

	/**
	 * set the iContract
	 * @param
	 */
	public void setContract(Contract contract) {
		iContract = set(iContract, contract);
		contractID = readID(iContract);
	}

	/**
	 * get the iContract
	 * @return
	 */
	public Contract getContract() {
		if ((iContract == null) ) {
			try {
				iContract = Contract.get(getDBFactory(), contractID);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		return iContract;
	}

	/**
	 * set the iDataSet
	 * @param
	 */
	public void setFromDataSet(DataSet fromDataSet) {
		iFromDataSet = set(iFromDataSet, fromDataSet);
		this.fromDataSetID = readID(iFromDataSet);
	}
	
	/**
	 * set the iDataSet
	 * @param
	 */
	public void setFromDataSetID(long fromDataSetID) {
		// Loads the data set at once instead of lazily; if loading fails the cached instance
		// becomes null but the given ID is still stored, so getFromDataSet retries the load later.
		DataSet fromDataSet = null;
		try {
			fromDataSet = DataSet.get(getDBFactory(), fromDataSetID);
		} catch (Exception e) {
			e.printStackTrace();
		}			
		iFromDataSet = set(iFromDataSet, fromDataSet);
		this.fromDataSetID = fromDataSetID;
	}

	/**
	 * get the iDataSet
	 * @return
	 */
	public DataSet getFromDataSet() {
		if ((iFromDataSet == null) ) {
			try {
				iFromDataSet = DataSet.get(getDBFactory(), fromDataSetID);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		return iFromDataSet;
	}

	/**
	 * set the iDataSet
	 * @param
	 */
	public void setTillDataSet(DataSet tillDataSet) {
		iTillDataSet = set(iTillDataSet, tillDataSet);
		this.tillDataSetID = readID(iTillDataSet);
	}
	
	/**
	 * set the iDataSet
	 * @param
	 */
	public void setTillDataSetID(long tillDataSetID) {
		// Same as setFromDataSetID: the ID is kept even when the load fails and leaves the
		// instance null.
		DataSet tillDataSet = null;
		try {
			tillDataSet = DataSet.get(getDBFactory(), tillDataSetID);
		} catch (Exception e) {
			e.printStackTrace();
		}			
		iTillDataSet = set(iTillDataSet, tillDataSet);
		this.tillDataSetID = tillDataSetID;
	}

	/**
	 * get the iDataSet
	 * @return
	 */
	public DataSet getTillDataSet() {
		if ((iTillDataSet == null) ) {
			try {
				iTillDataSet = DataSet.get(getDBFactory(), tillDataSetID);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		return iTillDataSet;
	}
	
	/**
	 * get the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * get the type text
	 */
	public String getTypeText() {
		String ret = "";

		// Both HTNT types map to "HTNT" and the three other types to "HT"; for example type 5
		// (TYPE_CHANNEL_METERCOUNT) gives "HT", and an unset type 0 gives "".
		switch (type) {
			case TYPE_MEASUREPOS_HTNT: 
				ret = "HTNT";
				break;
			case TYPE_CHANNEL_HTNT: 
				ret = "HTNT";
				break;
			case TYPE_MEASUREPOS_PRICE: 
				ret = "HT";
				break;
			case TYPE_CHANNEL_PRICE: 
				ret = "HT";
				break;
			case TYPE_CHANNEL_METERCOUNT:
				ret = "HT";
				break;
		}

		return ret;
	}

	/**
	 * set the type
	 */
	public void setType(int type) {
		this.type = set(this.type, type);
	}

	/**
	 * get the errorCode
	 */
	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * get the error text
	 */
	public String getErrorText() {
		String ret = "";
		
		switch (errorCode) {
			case ERRORCODE_OK:
				ret = "OK";
				break;
			case ERRORCODE_NO_DATA:
				ret = "NO DATA";
				break;
			case ERRORCODE_NO_METERCOUNTS:
				ret = "NO METER COUNT";
				break;
			case ERRORCODE_NO_START_METERCOUNT:
				ret = "NO START METER COUNT";
				break;
			case ERRORCODE_NO_END_METERCOUNT:
				ret = "NO END METER COUNT";
				break;
			case ERRORCODE_NOT_SHARED:
				ret = "NOT 100% SHARED";
				break;
		}
		
		return ret;
	}

	/**
	 * set the errorCode
	 */		
	public void setErrorCode(int errorCode) {
		this.errorCode = set(this.errorCode, errorCode);
	}
	
	/**
	 * get the fromTime
	 */
	public long getFromTime() {
		return this.fromTime;
	}

	/**
	 * set the fromTime
	 */		
	public void setFromTime(long fromTime) {
		this.fromTime = set(this.fromTime, fromTime);
	}
	
	/**
	 * get the tillTime
	 */
	public long getTillTime() {
		return this.tillTime;
	}

	/**
	 * set the tillTime
	 */		
	public void setTillTime(long tillTime) {
		this.tillTime = set(this.tillTime, tillTime);
	}
	
	/**
	 * get the valueHT
	 */
	public double getValueHT() {
		return valueHT;
	}

	/**
	 * get the valueHT * factor
	 */
	public double getValueHTCalc() {
		// Computed on each read, never stored; for example valueHT 120 with factor 0.5 returns 60.
		return valueHT * this.factor;
	}	
	
	/**
	 * set the valueHT
	 */	
	public void setValueHT(double valueHT) {
		this.valueHT = set(this.valueHT, valueHT);
	}
	
	/**
	 * get the valueNT
	 */
	public double getValueNT() {
		return valueNT;
	}

	/**
	 * get the valueNT * factor
	 */
	public double getValueNTCalc() {
		return valueNT * this.factor;
	}	
	
	/**
	 * set the valueNT
	 */		
	public void setValueNT(double valueNT) {
		this.valueNT = set(this.valueNT, valueNT);
	}
	
	/**
	 * get the priceHT
	 */
	public double getPriceHT() {
		return priceHT;
	}

	/**
	 * get the priceHT * factor
	 */
	public double getPriceHTCalc() {
		return priceHT * this.factor;
	}
	
	/**
	 * set the priceHT
	 */	
	public void setPriceHT(double priceHT) {
		this.priceHT = set(this.priceHT, priceHT);
	}
	
	/**
	 * get the priceNT
	 */
	public double getPriceNT() {
		return priceNT;
	}

	/**
	 * get the priceNT * factor
	 */
	public double getPriceNTCalc() {
		return priceNT * this.factor;
	}
	
	/**
	 * set the priceNT
	 */		
	public void setPriceNT(double priceNT) {
		this.priceNT = set(this.priceNT, priceNT);
	}
	
	/**
	 * get the costHT
	 */
	public double getCostHT() {
		return costHT;
	}

	/**
	 * get the costHt * factor
	 */
	public double getCostHTWithFactor() {
		// Same product as the *Calc getters, applied to the cost; costHT 80 with factor 0.25
		// returns 20.
		return costHT * factor;
	}	
	
	/**
	 * set the costHT
	 */		
	public void setCostHT(double costHT) {
		this.costHT = set(this.costHT, costHT);
	}
	
	/**
	 * get the costNT
	 */
	public double getCostNT() {
		return costNT;
	}

	/**
	 * get the costNT * factor
	 */
	public double getCostNTWithFactor() {
		return costNT * factor;
	}	
	
	/**
	 * set the costNT
	 */		
	public void setCostNT(double costNT) {
		this.costNT = set(this.costNT, costNT);
	}
	
	/**
	 * get the factor
	 */
	public double getFactor() {
		return factor;
	}

	/**
	 * set the factor
	 */		
	public void setFactor(double factor) {
		this.factor = set(this.factor, factor);
	}
	
	/**
	 * get the tax factor
	 */
	public double getTax() {
		return tax;
	}

	/**
	 * set the tax factor
	 */		
	public void setTax(double tax) {
		this.tax = set(this.tax, tax);
	}
	
	/**
	 * is the value in?
	 */
	public boolean isIn() {
		return isIn;
	}

	/**
	 * set the isIn
	 */		
	public void setIsIn(boolean isIn) {
		this.isIn = set(this.isIn, isIn);
	}
	
	public String getMainTable() {
		return mainTable;
	}

	/**
	 * returns the iMedium corresponding to this Contract
	 */
	public Medium getMedium() {
		// The second getContract call reuses the instance cached by the first one, so the contract
		// is loaded at most once per success.
		if (getContract() != null)
			return getContract().getMedium();

		return null;
	}
	
	public DBObject getNew() throws Exception {
		BillingSource billingSource = null;
		try {
			// Builds an empty sibling bound to the same billing when one is cached; SQLException
			// and DBException are printed and yield null, while other exceptions propagate.
			if (iBilling != null)
				billingSource = new BillingSource(iBilling);
			else
				billingSource = new BillingSource(getDBFactory());
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		catch (DBException e) {
			e.printStackTrace();
		}	

		return (DBObject) billingSource;
	}
	
	public void init(ResultSet rs) throws Exception {
		// super.init runs first so the base columns are filled; the date columns are read through
		// getDBTool().getDATE, which yields the millisecond longs held in fromTime and tillTime.
		super.init(rs);

		this.billingID = rs.getLong("BillingID");
		this.measurePosID = rs.getLong("MeasurePosID");
		this.channelID = rs.getLong("ChannelID");
		this.type = rs.getInt("Type");
		this.contractID = rs.getLong("ContractID");
		this.fromTime = getDBTool().getDATE(rs, "FromTime");
		this.tillTime = getDBTool().getDATE(rs, "TillTime");
		this.valueHT = rs.getDouble("valueHT");
		this.valueNT = rs.getDouble("valueNT");
		this.priceHT = rs.getDouble("priceHT");
		this.priceNT = rs.getDouble("priceNT");
		this.costHT = rs.getDouble("costHT");
		this.costNT = rs.getDouble("costNT");		
		this.factor = rs.getDouble("factor");
		this.tax = rs.getDouble("Tax");
		this.isIn = rs.getBoolean("IsIn");
		this.fromDataSetID = rs.getLong("FromDataSetID");
		this.tillDataSetID = rs.getLong("TillDataSetID");
		this.errorCode = rs.getInt("ErrorCode");
	}
	
	/**
	 * 23 columns and 23 placeholders; the key column name is built as mainTable + "ID", and the
	 * column order must match the indexes in getInsertPara.
	 */
	static String insertStmnt = new StringBuilder("INSERT INTO ").append(mainTable).append(" (").
		append(mainTable).append("ID,Name,Description,TimeStamp").
		append(",BillingID,ChannelID,MeasurePosID,Type,ContractID,FromTime,TillTime,ValueHT,ValueNT,").
		append("PriceHT,PriceNT,FromDataSetID,TillDataSetID,CostHT,CostNT,Factor,Tax,ErrorCode,IsIn)").
		append(" VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?)").toString();

	public long insert() throws Exception {

		String stmnt = insertStmnt;
		Object[] param = getInsertPara();

		return executeInsert(stmnt, param);
	}

	public String getInsertStmnt() throws DBException, RemoteException {
		return insertStmnt;
	}

	public Object[] getInsertPara() throws DBException, RemoteException {
		// Index order follows insertStmnt exactly; param[3] is the current date, not the stored
		// timeStamp that update writes.
		Object[] param = new Object[23];		
		param[0] = new Long(id); 
		param[1] = name;
		param[2] = description;
		param[3] = getCurrentDate();
		// Each reference goes through readID with both the cached instance and the stored ID, so a
		// reference set only by ID is still written.
		param[4] = readID(iBilling, billingID);
		param[5] = readID(iChannel, channelID);
		param[6] = readID(iMeasurePos, measurePosID);
		param[7] = new Integer(type);
		param[8] = readID(iContract, contractID);
		param[9] = new Date(fromTime);
		param[10] = new Date(tillTime);		
		param[11] = new Double(valueHT);
		param[12] = new Double(valueNT);
		param[13] = new Double(priceHT);
		param[14] = new Double(priceNT);
		param[15] = readID(iFromDataSet, fromDataSetID);
		param[16] = readID(iTillDataSet, tillDataSetID);
		param[17] = new Double(costHT);
		param[18] = new Double(costNT);
		param[19] = new Double(factor);
		param[20] = new Double(tax);
		param[21] = new Integer(errorCode);
		param[22] = new Boolean(isIn);
		
		return param;
	}	

	/**
	 * 22 SET placeholders followed by the key in the WHERE clause, which is why update puts id
	 * last at index 22.
	 */
	static String updateStmnt = new StringBuilder("UPDATE ").append(mainTable).append(" SET NAME=?,DESCRIPTION=?,TimeStamp=? ").
		append(",BillingID=?,ChannelID=?,MeasurePosID=?,Type=?,ContractID=?,FromTime=?,TillTime=?,ValueHT=?,ValueNT=?,").
		append("PriceHT=?,PriceNT=?,FromDataSetID=?,TillDataSetID=?,CostHT=?,CostNT=?,Factor=?,Tax=?,ErrorCode=?,IsIn=?").
		append(" WHERE ").append(mainTable).append("ID=?").toString();

	public int update() throws Exception {

		// Same fields as getInsertPara but shifted down by one, because the ID moves from the
		// first to the last slot and the timestamp comes from the object instead of the current
		// date.
		Object[] param = new Object[23];

		param[0] = name;
		param[1] = description;
		param[2] = new Date(timeStamp);

		param[3] = readID(iBilling, billingID);
		param[4] = readID(iChannel, channelID);
		param[5] = readID(iMeasurePos, measurePosID);
		param[6] = new Integer(type);
		param[7] = readID(iContract, contractID);
		param[8] = new Date(fromTime);
		param[9] = new Date(tillTime);		
		param[10] = new Double(valueHT);
		param[11] = new Double(valueNT);
		param[12] = new Double(priceHT);
		param[13] = new Double(priceNT);
		param[14] = readID(iFromDataSet, fromDataSetID);
		param[15] = readID(iTillDataSet, tillDataSetID);
		param[16] = new Double(costHT);
		param[17] = new Double(costNT);
		param[18] = new Double(factor);
		param[19] = new Double(tax);
		param[20] = new Integer(errorCode);
		param[21] = new Boolean(isIn);
		param[22] = new Long(id);
		
		return executeUpdate(updateStmnt, param);
	}	

	/**
	 * get all BillingSourceRows for a given billing
	 */
	public static DBObjectList<BillingSource> getAll(Billing issuingBilling) throws Exception {

		DBFactory factory = issuingBilling.getDBFactory();
		// Returns every row of the billing ordered by name; the template passed to the factory is
		// bound to the same billing.
		String stmnt = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" where BillingID=?").
			append(" order by name").toString();
		Object[] param = new Object[1];
		param[0] = issuingBilling.getID();

		return factory.getSelect(BillingSource.class, new BillingSource(issuingBilling), stmnt, param);
	}
	
	/**
	 * get all BillingSourceRows with error for a given billing
	 */
	public static DBObjectList<BillingSource> getAllWithError(Billing issuingBilling) throws Exception {

		DBFactory factory = issuingBilling.getDBFactory();
		// Excludes only rows whose ErrorCode equals ERRORCODE_OK (1); rows still at 0 are returned
		// as errors.
		String stmnt = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).append(".").append(mainTable).append(" where BillingID=? and ErrorCode<>?").
			append(" order by name").toString();
		Object[] param = new Object[2];
		param[0] = issuingBilling.getID();
		param[1] = Integer.valueOf(BillingSource.ERRORCODE_OK);

		return factory.getSelect(BillingSource.class, new BillingSource(issuingBilling), stmnt, param);
	}	

	public static BillingSource get(DBFactory factory, long pId) throws Exception {

		// Selects by primary key; what comes back when no row matches is up to getSelectObject.
		String stmntGet = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).
			append(".").append(mainTable).append(" WHERE BillingSourceID=?").toString();		
		Object[] param = new Object[1];
		param[0] = new Long(pId);

		BillingSource a = (BillingSource)factory.getSelectObject(new BillingSource(factory), stmntGet, param);
		return a;		
	}
	
	public static BillingSource find(DBFactory factory, String name) throws Exception {

		// Uses LIKE, so the name is taken as a pattern and % or _ in it act as wildcards.
		String stmntGet = new StringBuilder("SELECT * FROM ").append(factory.getSchema()).
			append(".").append(mainTable).append(" WHERE name like ?").toString();
		Object[] param = new Object[1];
		param[0] = name;

		return (BillingSource)factory.getSelectObject(new BillingSource(factory), stmntGet, param);
	}	
	
	public DBObjectList<DBObject> subList() {
		// Replaces the subList field with a new empty list on each call, so a BillingSource
		// reports no child objects.
		subList = new DBObjectList<DBObject>();
		return subList;
	}	

	public void reload() throws Exception {		
		super.reload();
	}

	public String getObjectName() {
		// A channel takes precedence over a measuring position; for example device "M1" and
		// channel "Ch2" give "M1/Ch2", and with neither the stored name is returned.
		String ret = this.name;
		if (getChannel() != null)
			ret = getChannel().getDevice().getName() + "/" + getChannel().getName();
		else if (getMeasurePos() != null)
			ret = getMeasurePos().getName();
		
		return ret;
	}
	
	/**
	 * @return the meter count of the device when the billing starts
	 */
	public Double getMeterCountStart() {
		Double ret = null;
		
		// Reads the corrected value for the channel's number from the starting data set; null when
		// either the data set or the channel cannot be loaded.
		if (getFromDataSet() != null && getChannel() != null) {
			ret = getFromDataSet().getChannelData(getChannel().getChannelNr()).getCorrectedValue();
		}
		
		return ret;
	}
	
	/**
	 * @return the meter count of the device when the billing ends
	 */
	public Double getMeterCountEnd() {
		Double ret = null;
		
		// Same lookup as getMeterCountStart but on the data set that closes the period.
		if (getTillDataSet() != null && getChannel() != null) {
			ret = getTillDataSet().getChannelData(getChannel().getChannelNr()).getCorrectedValue();
		}
		
		return ret;
	}

	public BillingSource copy(DBFactory targetFactory) throws Exception {
		BillingSource ret = new BillingSource(targetFactory);
		super.copy(ret, targetFactory);
		// Only fields declared in this class are visited; base fields are handled by super.copy
		// above.
		Field f[] = BillingSource.class.getDeclaredFields();
		Object object1 = null;
		for (int i = 0; i < f.length; i++) {
			if (!Modifier.isStatic(f[i].getModifiers())) {
				// Field.get boxes primitive fields, so the long, int, double and boolean fields
				// pass the instanceof test and are copied, while cached instances such as iBilling
				// or iChannel are skipped and reload lazily from their copied IDs through the
				// target factory; null values fail instanceof and are not copied.
				object1 = f[i].get(this);
				if (object1 instanceof String ||
						object1 instanceof Integer ||
						object1 instanceof Long ||
						object1 instanceof Boolean ||
						object1 instanceof BigDecimal ||
						object1 instanceof Double ||
						object1 instanceof Float ||
						object1 instanceof byte[]) {
					f[i].set(ret, object1);
				}
			}
		}

		// Marks the copy for insertion and dirty so storing it creates a new row rather than
		// updating the source row.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();

		return ret;
	}
	
	
	public void init(JSONObject j) {
		// Keys are lowercase column names matching getJSON; an exception stops at the failing key,
		// leaving the fields read so far set and later ones unchanged, and is printed rather than
		// thrown.
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			this.id = j.getLong("id");
			this.name = j.getString("name");
			this.description = j.getString("description");
			this.timeStamp = j.getDate("timestamp").getTime();
			
			this.billingID = j.getLongNull("billingid");		
			this.measurePosID = j.getLongNull("measureposid");
			this.channelID = j.getLongNull("channelid");
			this.type = j.getIntNull("type");
			this.contractID = j.getLongNull("contractid");
			this.fromTime = j.getDate("fromtime").getTime();
			this.tillTime = j.getDate("tilltime").getTime();
			this.valueHT = j.getDoubleNull("valueht");
			this.valueNT = j.getDoubleNull("valuent");	
			this.priceHT = j.getDoubleNull("priceht");
			this.priceNT = j.getDoubleNull("pricent");
			this.costHT = j.getDoubleNull("costht");
			this.costNT = j.getDoubleNull("costnt");
			this.factor = j.getDoubleNull("factor");
			this.tax = j.getDoubleNull("tax");
			
			this.fromDataSetID = j.getLongNull("fromdatasetid");
			this.tillDataSetID = j.getLongNull("tilldatasetid");
			this.isIn = j.getBooleanNull("isin");
			
			this.errorCode = j.getIntNull("errorcode");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public JSONObject getJSON() {
		// Writes the same keys init(JSONObject) reads, plus dbobjecttype; if a put throws, the
		// trace is printed and the partly filled object is still returned.
		JSONObject j = new JSONObject();		
		
		try {
			j.put("dbobjecttype",getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));	
			
			j.put("billingid", readID(iBilling, billingID));
			j.put("measureposid", readID(iMeasurePos, measurePosID));
			j.put("channelid", readID(iChannel, channelID));
			j.put("type", getType());
			j.put("contractid", readID(iContract, contractID));
			j.put("fromtime", new Date(getFromTime()));
			j.put("tilltime", new Date(getTillTime()));
			j.put("valueht", getValueHT());
			j.put("valuent", getValueNT());
			j.put("priceht", getPriceHT());
			j.put("pricent", getPriceNT());
			j.put("costht", getCostHT());
			j.put("costnt", getCostNT());
			j.put("factor", getFactor());
			j.put("tax", getTax());

			j.put("fromdatasetid", readID(iFromDataSet, fromDataSetID));
			j.put("tilldatasetid", readID(iTillDataSet, tillDataSetID));
			j.put("isin", isIn);
			
			j.put("errorcode", getErrorCode());
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return j;		
	}	
	
}
