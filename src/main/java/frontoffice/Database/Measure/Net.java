/*
 * Represents a net of measuring positions under a medium, optionally nested under a parent net,
 * and persists it through insert, update and select statements built on mainTable. Measuring
 * positions, sub nets and object infos are loaded lazily into cached lists, which reload clears
 * and subList hands to the base class. timeValues adds each position's values per timestamp,
 * signed by direction, then subtracts each sub net's own result, recursing down the tree. The
 * period, sum, power, daily and monthly peak methods all build on that series. Copying works by
 * reflection, and JSON reading and writing mirror the table columns.
 */
package frontoffice.Database.Measure;

import frontoffice.Database.Balance.Balance;
import frontoffice.Database.Common.ObjectInfo;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBRightObject;
import frontoffice.Database.FODate;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.DayValue;
import frontoffice.Util.MonatsWert;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class Net extends DBRightObject implements TimeValueInterface {
	static final long serialVersionUID = 95851233845488819L;
	
	/**
	 * Filled by measurePoss on first use; null means not yet loaded, and reload resets it.
	 */
	private DBObjectList<MeasurePos> measurePosList= null;
	/**
	 * Direct sub nets, filled by nets on first use; createNet appends to it.
	 */
	private DBObjectList<Net> netList = null;
	
	/**
	 * Shared by every Net instance and created by whichever instance asks first.
	 */
	protected static DBKeyGenerator keyGenerator=null;
	
	/**
	 * Stored ids, 0 when unset, kept beside the cached objects so getMedium and getParent can load
	 * them lazily.
	 */
	protected long mediumID=0L;
	protected long parentID=0L;
	
	protected Medium iMedium=null;
	protected Net iParent=null;

	private DBObjectList<ObjectInfo> objectInfoList=null;
	public static String mainTable="net";
	/**
	 * Holds the two direction views built once by inOutObjects.
	 */
	ArrayList<InOutObject> inOutList=null;

	public Net(DBFactory factory) throws Exception {
		super(factory);
	}
	
	public Net(Medium medium) throws Exception {
		super(medium.getDBFactory());
		iMedium=medium;
		if (medium!=null)
			mediumID=medium.getid();
		else
			mediumID=0L;
	}
	
	/**
	 * A sub net takes the parent's factory and inherits the parent's medium, so it belongs to the
	 * same medium as its parent.
	 */
	public Net(Net net) throws Exception {
		super(net.getDBFactory());
		iParent=net;
		if (net!=null)
			parentID=net.getid();
		else
			parentID=0L;
		iMedium=net.getMedium();
		if (iMedium!=null)
			mediumID=iMedium.getid();
		else
			mediumID=0L;
	}
	
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator==null)
			keyGenerator=new DBKeyGenerator(getDBFactory(),getMainTable());
		return keyGenerator;
	}

	public int getObjectType() {
		return 5;
	}
	
	/**
	 * Loads the medium by id on first call; a failed load is printed, null is returned, and the
	 * next call tries again.
	 */
	public Medium getMedium() {
		if (iMedium==null) {
			try {
				iMedium=Medium.get(getDBFactory(),mediumID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iMedium;
	}
	
	/**
	 * Queries only when parentID is positive, so a top-level net returns null without a database
	 * call.
	 */
	public Net getParent() {
		if (iParent==null && parentID>0) {
			try {
				iParent=Net.get(getDBFactory(),parentID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iParent;
	}
	
	public void setParent(Net net) {
		iParent=set(iParent,net);
	}

	public String getMainTable() {
		return mainTable;
	}
	
	/**
	 * Builds an empty net attached to the same parent or, without one, to the same medium; SQL and
	 * DB errors are printed and null is returned.
	 */
	public DBObject getNew() throws Exception {
		Net net=null;
		try {
			if (iParent!=null)
				net= new Net(iParent);
			else if (iMedium!=null)
				net= new Net(iMedium);
			else
				net=new Net(getDBFactory());
						
		} catch (SQLException e) 		{
				e.printStackTrace();
		} catch (DBException e) {
				e.printStackTrace();
		}
		return net;
	}

	/**
	 * Scans the cached positions and returns the first whose name equals name exactly, or null if
	 * none does.
	 */
	public MeasurePos getMeasurePos(String name) throws Exception {
		MeasurePos mp=null;
		Iterator<MeasurePos> it=measurePoss().iterator();
		while (it.hasNext() && mp==null) {
			mp=it.next();
			if (mp.getName().equals(name)==false)
				mp=null;
		}
		return mp;
	}
	
	/**
	 * JDBC reads a SQL NULL as 0, which getParent treats as having no parent.
	 */
	public void init(ResultSet rs) throws Exception {
		super.init(rs);
		mediumID=rs.getLong("MediumID");
		parentID=rs.getLong("ParentID");
	}
	
	/**
	 * Parameter order must match the column list: id, name, description, timestamp, medium,
	 * parent, owner.
	 */
	static String insertStmnt="INSERT INTO "+mainTable+" ("
			+ mainTable+"ID,Name,Description,TimeStamp"
			+",MediumID,ParentID,DBUserID)"
			+ " VALUES (?,?,?,?,?, ?,?)";
	public long insert() throws Exception {
		String stmnt=insertStmnt;
		Object [] param=new Object[7];
		
		param[0]=new Long(id);
		param[1]=name;
		param[2]=description;
		// Insert stamps the current date, whereas update writes the stored timeStamp.
		param[3]=getCurrentDate();
		
		param[4]=readID(iMedium,mediumID);
		param[5]=readID(iParent,parentID);
		param[6]=readID(owner,dbUserID);
		return executeInsert(stmnt,param);
	}

	
	/**
	 * Here the id comes last because it fills the WHERE placeholder.
	 */
	static String updateStmnt = "UPDATE "+mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? "
		+",MediumID=?,ParentID=?,DBUserID=? "
		+" WHERE "+mainTable+"ID=?";
	public int update() throws Exception {
		String stmnt=updateStmnt;
		Object [] param=new Object[7];
		
		param[0]=name;
		param[1]=description;
		param[2]=new Date(timeStamp);
		param[3]=readID(iMedium,mediumID);
		param[4]=readID(iParent,parentID);
		param[5]=readID(owner,dbUserID);
		param[6]=new Long(id);
		return executeUpdate(stmnt,param);
	}
	
	/**
	 * Returns the top level nets of the given medium
	 */
	static public DBObjectList<Net> getAll(Medium medium) throws Exception {
		DBFactory factory=medium.getDBFactory();
		String stmnt="SELECT * FROM "+factory.getSchema()+"."+mainTable+" where ParentID is null"
				+ " and Mediumid=?"
				+" order by name";
		Object param[]=new Object[1];
		param[0]=medium.getID();
		
		return factory.getSelect(Net.class,new Net(medium), stmnt,param);
	}
	
	/**
	 * Returns the direct sub nets of the given net
	 */
	static public DBObjectList<Net> getAll(Net net) throws Exception {
		DBFactory factory=net.getDBFactory();
		String stmnt="SELECT * FROM "+factory.getSchema()+"."+mainTable+" where ParentID is not null"
				+ " and ParentID=?"
				+" order by name";
		Object param[]=new Object[1];
		param[0]=net.getID();
		
		// nets() calls this once per net and caches the result.
		return factory.getSelect(Net.class,new Net(net), stmnt,param);
	}
	
	public static Net get(DBFactory factory,long pId) throws Exception {
		String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE NetID=?";
		Object param[]=new Object[1];
		param[0]=new Long(pId);
		Net net=(Net)factory.getSelectObject(new Net(factory), stmntGet,param);
		return net;
	}
	
	/**
	 * Matching uses LIKE, so name may carry SQL wildcards.
	 */
	public static Net find(DBFactory factory,String name) throws Exception {
		String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+mainTable+" WHERE name like ?";
		Object param[]=new Object[1];
		param[0]=name;
		return (Net)factory.getSelectObject(new Net(factory), stmntGet,param);
	}
	
	/**
	 * The child list is loaded before the new sub net is appended, so nets() includes it before it
	 * is stored.
	 */
	public Net createNet() throws Exception {
		Net subNet=new Net(this);
		nets().add(subNet);
		return subNet;
	}
	
	public DBObjectList<Net> nets() throws Exception {
		if (netList==null)
			netList=Net.getAll(this);
		return netList;
	}
	
	/**
	 * Returns all sub nets recursively
	 */
	public ArrayList<Net> allSubNets() throws Exception {
		ArrayList<Net> list=new ArrayList<Net>();
		Iterator<Net> it=nets().iterator();
		Net net=null;
		while (it.hasNext()) {
			net=it.next();
			list.add(net);
			list.addAll(net.allSubNets());
		}
		return list;
	}
	
	/*
	 * Return all MeasurePos for giving direction value
	 */
	public DBObjectList<MeasurePos> measurePoss(boolean isIn) throws Exception {
		DBObjectList<MeasurePos> list=new DBObjectList<MeasurePos>();
		Iterator<MeasurePos> it=measurePoss().iterator();
		MeasurePos measurePos=null;
		while (it.hasNext()) {
			measurePos=it.next();
			if (measurePos.isIn()==isIn) {
				list.add(measurePos);
			}
		}
		return list;
	}
			
	/**
	 * The position cache is loaded before appending, so the new position joins the existing ones.
	 */
	public MeasurePos createMeasurePos() throws Exception {
		MeasurePos measurePos=new MeasurePos(this);
		measurePoss().add(measurePos);
		return measurePos;
	}
	
	/**
	 * Checks this net's own positions first, then recurses into each sub net, stopping at the
	 * first match.
	 */
	public boolean containsMeasurePos(MeasurePos measurePos) throws Exception {
		boolean ret=false;
		Iterator<MeasurePos> it=measurePoss().iterator();
		Net c;
		MeasurePos m=null;
		while (it.hasNext()) {
			m=it.next();
			if (m.equals(measurePos)) {
				ret=true;
				break;
			}
		}
		if (ret==false) {
			Iterator<Net> itn=nets().iterator();
			while (itn.hasNext()) {
				c=itn.next();
				if (c.containsMeasurePos(measurePos)) {
					ret=true;
					break;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns all MeasurePos of this net
	 * @return
	 * @throws Exception
	 */
	public DBObjectList<MeasurePos> measurePoss() throws Exception {
		if (measurePosList==null)
			measurePosList=MeasurePos.getAll(this);
		return measurePosList;
	}
	
	/**
	 * Rebuilt on each call from the three caches; a cache that was never loaded is passed to
	 * addSub as null.
	 */
	public DBObjectList<DBObject> subList() {
		subList=new DBObjectList<DBObject>();
		this.subList.addSub(measurePosList);
		this.subList.addSub(netList);
		this.subList.addSub(objectInfoList);
		return subList;
	}
	
	public void store() throws Exception {
		super.store();
	}

	/*************************************************************
	 *               TimeValueInterface *
	 ***********************************************************/

	public ArrayList<TimeValue> timeValues(Medium medium,long from,long till) {
		return timeValues(from,till);
	}

	public ArrayList<TimeValue> timeValues(int period,long from,long till) { 
		return timeValues(period,from,till,FODate.getDayStartHour());
	}
	
	public ArrayList<TimeValue> timeValues(int period,long from,long till,int startHour) { 
		// Periods above 900 are regrouped by DataCollector around the given start hour; 900 or
		// less returns the combined series unchanged.
		if (period>900) {
			DataCollector c=new DataCollector(period,timeValues(from,till),canSum(),startHour);
			return c.dataList(from, till);			
		}
		else
			return timeValues(from,till);
	}
	
	/**
	 * Adds the corrected values of the combined series; an empty range gives 0.
	 */
	public double getSum(long from, long till) {
		TimeValue t;
		double ret=0;
		for (Iterator<TimeValue> it=timeValues(from,till).iterator();it.hasNext();) {
			t=it.next();
			ret+=t.getCorrectedValue();
		}
		return ret;
	}
	/**
	 * Return Energie TimeValues
	 * @param from
	 * @param till
	 * @return
	 */
	public ArrayList<TimeValue> timeValues(long from,long till) { 
		// Values are combined per timestamp in a map keyed by time, so positions reporting the
		// same instant merge into one entry.
		HashMap<Long,TimeValue> map=new HashMap<Long,TimeValue>();
		
		int maxPeriod=0;
		boolean isIn=false;
		int periodCount=0;
		try {
			Iterator<MeasurePos> it=measurePoss().iterator();
			MeasurePos m=null;
			TimeValue t=null;
			TimeValue sum=null;
			Iterator<TimeValue> itt;
			Long o;
			double vn = 0;
			while (it.hasNext()) {
				m=it.next();
				isIn=m.isIn();
				// periodCount rises each time a period differs from the largest seen so far. With periods 900 then 3600
				// it reaches 2, and the list is collected at 3600.
				if (m.getPeriod()!=maxPeriod) {
					if (m.getPeriod()>maxPeriod)
						maxPeriod=m.getPeriod();
					periodCount++;
				}
				itt=m.timeValues(from,till).iterator();
				while (itt.hasNext()) {
					t=itt.next();
					// Incoming positions add and outgoing ones subtract. For example, in 10 and
					// out 3 at the same time give 7.
					if (isIn)
						vn=t.getValue();
					else
						vn=-t.getValue();
					o=new Long(t.getTime());
					sum=map.get(o);
					if (sum==null) {
						sum=new TimeValue(t.getTime(),vn);
						map.put(o,sum);
					}
					else
						sum.setValue(sum.getValue()+vn);
				}
			}
			
			// Subtract child values
			Net n=null;
			// Each sub net's net result, itself computed recursively, is subtracted. With the 7
			// above and a sub net value of 2, that time ends at 5.
			Iterator<Net> itn=nets().iterator();
			while (itn.hasNext()) {
				n=itn.next();
				itt=n.timeValues(from,till).iterator();
				while (itt.hasNext()) {
					t=itt.next();
					vn=-t.getValue();
					o=new Long(t.getTime());
					sum=map.get(o);
					if (sum==null) {
						sum=new TimeValue(t.getTime(),vn);
						map.put(o,sum);
					}
					else
						sum.setValue(sum.getValue()+vn);
						
				}
					
			}
		} catch (Exception e) {
			// Any failure is printed, and the values gathered up to that point are still returned.
			e.printStackTrace();
		}
		
		ArrayList<TimeValue> list=new ArrayList<TimeValue>(map.values());
		TimeValue.sortByTime(list);
		if (periodCount>1) { // if measureposs has not all same period we have to collect wanted period
			DataCollector c=new DataCollector(maxPeriod,list,canSum());
			return c.dataList(from, till);			
		}
		else {
			TimeValue.sortByTime(list);
			return list;
		}
	}
	
	/**
	 * Return Power TimeValues
	 * @param from
	 * @param till
	 * @return
	 */
	public ArrayList<TimeValue> powerTimeValues(long from,long till) { 
		// Scales both value and corrected value in place by getPowerFactor, so the returned
		// TimeValue objects themselves are changed.
		ArrayList<TimeValue> list=timeValues(from,till);
		double f=getPowerFactor();
		
		for (TimeValue t:list) {
			t.setCorrectedValue(t.getCorrectedValue()*f);
			t.setValue(t.getValue()*f);
		}
		return list;
	}

	/**
	 * A fixed multiplier of 4, used by powerTimeValues and monthPeakValues.
	 */
	public double getPowerFactor() {
		double powerFactor=4;
		return powerFactor;
	}
	
	/**
	 * Walks whole days from the day start hour on from's date and adds one DayValue per day until
	 * a window reaches till. Each day's count, min, max, sum and average come from timeValues over
	 * that day.
	 */
	public ArrayList<DayValue> peakValues(long from,long till) { 
		ArrayList<DayValue> list=new ArrayList<DayValue>();
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(from);

		// Aligning to the day start hour means the first window can begin before from.
		c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		long myFrom=c.getTimeInMillis();
		long myTill=0;
		ArrayList<TimeValue> dayList=null;
		DayValue t=null;
		double min=0;
		double max=0;
		double sum=0;
		double avg=0;
		Calendar time=Calendar.getInstance();
		Calendar ctmp=Calendar.getInstance();
		do {
			c.add(Calendar.DAY_OF_YEAR, 1);
			myTill=c.getTimeInMillis();
			dayList=timeValues(myFrom,myTill);
			if (dayList.size()>0) {
				min=dayList.get(0).getCorrectedValue();
				// Starting max one below the first value makes the first value win the comparison,
				// so the peak time is always set for a non-empty day.
				max=dayList.get(0).getCorrectedValue()-1;
			}
			else {
				min=0;
				max=0;
			}
			// The entry's time takes the peak's hour and minute; a day without values keeps the
			// day start.
			time.setTimeInMillis(myFrom);
			sum=0;
			avg=0; 
			for (TimeValue tv:dayList) {
				if (tv.getCorrectedValue()>max) {
					ctmp.setTimeInMillis(tv.getTime());
					time.set(ctmp.get(Calendar.YEAR), ctmp.get(Calendar.MONTH), ctmp.get(Calendar.DATE));
					time.set(Calendar.HOUR_OF_DAY, ctmp.get(Calendar.HOUR_OF_DAY));
					time.set(Calendar.MINUTE, ctmp.get(Calendar.MINUTE));
					max=tv.getCorrectedValue();
				}
				if (tv.getCorrectedValue()<min)
					min=tv.getCorrectedValue();
				sum+=tv.getCorrectedValue();
			}
			if (dayList.size()>0) 
				avg=sum/dayList.size(); 
			t=new DayValue(time.getTimeInMillis(),dayList.size(),min,max,sum,avg);
			list.add(t);
			myFrom=myTill; 
		} while (myFrom<till);
		return list;
	}

	/**
	 * Takes the same walk as peakValues but in month steps; min, max and average are scaled by the
	 * power factor.
	 */
	public ArrayList<MonatsWert> monthPeakValues(long from,long till) { 
		ArrayList<MonatsWert> list=new ArrayList<MonatsWert>();
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(till);
		// Dropping the milliseconds of till makes the month filter compare against whole seconds.
		c.set(Calendar.MILLISECOND, 0);
		till=c.getTimeInMillis();
		
		c.setTimeInMillis(from);
		c.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		long myFrom=c.getTimeInMillis();
		long myTill=0;
		ArrayList<TimeValue> dayList=null;
		MonatsWert t=null;
		double min=0;
		double max=0;
		double sum=0;
		double avg=0;
		double factor=getPowerFactor();
		
		Calendar time=Calendar.getInstance();
		Calendar ctmp=Calendar.getInstance();
		do {
			c.add(Calendar.MONTH, 1);
			myTill=c.getTimeInMillis();
			dayList=timeValues(myFrom,myTill);
			if (dayList.size()>0) {
				// Offsets of plus one and minus one ensure the first value in the loop replaces
				// both min and max.
				min=dayList.get(0).getCorrectedValue()+1;
				max=dayList.get(0).getCorrectedValue()-1;
			}
			else {
				min=0;
				max=0;
			}
			time.setTimeInMillis(myFrom);
			sum=0;
			avg=0;
			for (TimeValue tv:dayList) {
				if (tv.getCorrectedValue()>max) {
					ctmp.setTimeInMillis(tv.getTime());
					time.set(ctmp.get(Calendar.YEAR), ctmp.get(Calendar.MONTH), ctmp.get(Calendar.DATE));
					time.set(Calendar.HOUR_OF_DAY, ctmp.get(Calendar.HOUR_OF_DAY));
					time.set(Calendar.MINUTE, ctmp.get(Calendar.MINUTE));
					max=tv.getCorrectedValue();
				}
				if (tv.getCorrectedValue()<min)
					min=tv.getCorrectedValue();
				sum+=tv.getCorrectedValue();
			}
			if (dayList.size()>0)
				avg=sum/dayList.size();
			// only months with values up to till are added
			if (time.getTimeInMillis()<=till && dayList.size()>0) {
				// Summable media keep the raw sum; other media report the scaled average in the
				// sum slot as well.
				if (canSum())
					t=new MonatsWert(time.getTimeInMillis(),dayList.size(),min*factor,max*factor,sum,avg*factor);
				else
					t=new MonatsWert(time.getTimeInMillis(),dayList.size(),min*factor,max*factor,avg*factor,avg*factor);
				list.add(t);
			}
			myFrom=myTill;
		} while (myFrom<till);
		return list;
	}
	
	public String getPath() {
		String ret=getPath(this);
		return ret;
	}
	
	public int getPeriod() {
		return 0;
	}
	/**
	 * Prefixes parent names recursively with slashes. For example, net C under B under A gives
	 * A/B/C.
	 */
	public String getPath(Net net) {
		String ret=net.getName();
		if (net.getParent()!=null) {
			ret=getPath(net.getParent())+"/"+ret;
		}
		return ret;
	}
	
	/**
	 * Clears the three caches so the next access queries again; inOutList is kept.
	 */
	public void reload() throws Exception {
		measurePosList=null;
		netList=null;
		objectInfoList=null;
		super.reload();
	}

	public String getUnit() {
		return getMedium().getUnit();
	}
	public String getPowerUnit() {
		return getMedium().getPowerUnit();
	}
	
	/**
	 * Builds one view for incoming and one for outgoing values, once; the list exists before the
	 * adds, so a failure can leave it with fewer entries.
	 */
	public ArrayList<InOutObject> inOutObjects() {
		if (inOutList==null) {
			try {
				inOutList=new ArrayList<InOutObject>();
				inOutList.add(new InOutObject(this,true));
				inOutList.add(new InOutObject(this,false));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return inOutList;
	}
	
	/**
	 * Without a medium, values count as summable here and as not averageable in canAvg.
	 */
	public boolean canSum() {
		if (getMedium()!=null)
			return getMedium().canSum();
		else
			return true;
	}

	public boolean canAvg() {
		if (getMedium()!=null)
			return getMedium().canAvg();
		else
			return false;
	}

	/**
	 * Uses the same search order as containsMeasurePos: own positions first, then sub nets
	 * recursively.
	 */
	public boolean containsChannel(Channel channel) throws Exception {
		boolean ret=false;
		MeasurePos m=null;
		Iterator<MeasurePos> it=measurePoss().iterator();
		while (it.hasNext()) {
			m=it.next();
			if (m.containsChannel(channel)) {
				ret=true;
				break;
			}
		}
		if (ret==false) {
			Net c=null;
			Iterator<Net> itc=nets().iterator();
			while (itc.hasNext()) {
				c=itc.next();
				if (c.containsChannel(channel)) {
					ret=true;
					break;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Existing infos are loaded before appending, so the new one sits with them in the cache.
	 */
	public ObjectInfo createObjectInfo() throws Exception {
		if (objectInfoList==null)
			objectInfoList=ObjectInfo.getAll(this);
		ObjectInfo objectInfo=new ObjectInfo(this);
		objectInfoList.add(objectInfo);
		return objectInfo;
	}
			
	/**
	 * Without a loaded cache, this queries on every call and does not keep the result.
	 */
	public DBObjectList<ObjectInfo> objectInfos() throws Exception {
		if (objectInfoList==null)
			return ObjectInfo.getAll(this);
		else
			return objectInfoList;
	}
	
	public Balance createBalance() throws Exception {
		Balance balance=new Balance(this);
		return balance;
	}
	
	public DBObjectList<Balance> balances() throws Exception {
		return Balance.getAll(this);
	}
	
	public Balance getLastBalance() throws Exception {
		return Balance.getLast(this);
	}
	
	public TimeValue getLastValue() {
		// Prints the current stack and returns a zero value at time 0.
		Thread.dumpStack();
		return new TimeValue(0L,0.0D);		
	}
	
	public MeasureType getMeasureType() {
		return null;
	}
	
	/**
	 * Reflection copies only non-static fields of Net whose values are strings, boxed numbers,
	 * booleans, BigDecimal or byte arrays, which here are mediumID and parentID; cached objects
	 * and lists stay unset. The copy is marked for insert and dirty so that storing writes it
	 * through the target factory.
	 */
	public Net copy(DBFactory targetFactory) throws Exception {
		Net ret=new Net(targetFactory);
		super.copy(ret,targetFactory);
		Field [] f= Net.class.getDeclaredFields();
		Object fieldValue=null;
		for (int i=0;i<f.length;i++) {
			if (Modifier.isStatic(f[i].getModifiers())==false) {
				fieldValue=f[i].get(this);
				if (fieldValue instanceof String || fieldValue instanceof Integer 
						|| fieldValue instanceof Long || fieldValue instanceof Boolean
						|| fieldValue instanceof BigDecimal 
						|| fieldValue instanceof Double || fieldValue instanceof Float
						|| fieldValue instanceof byte [])
					f[i].set(ret,fieldValue);
			}
		}
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}
	
	public void init(JSONObject j)  {
		// A failure is printed, and the fields assigned before it keep their new values.
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id=j.getLong("id");
			name=j.getString("name");
			description=j.getString("description");
			timeStamp=j.getDate("timestamp").getTime();
			dbUserID=j.getLongNull("dbuserid");
			mediumID=j.getLongNull("mediumid");
			parentID=j.getLongNull("parentid");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JSONObject getJSON() {
		// The keys mirror those read by init(JSONObject), plus dbobjecttype.
		JSONObject j=new JSONObject();
		try {
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));
			j.put("dbuserid", readID(owner, dbUserID));
			j.put("mediumid",readID(iMedium,mediumID));
			j.put("parentid",readID(iParent,parentID));			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}
	

	public Color getColor(int pos) {
		return getMedium().getColor(pos);
	}	
	
}
