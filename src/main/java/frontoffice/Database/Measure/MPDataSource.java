/*
 * Supplies a measuring point with one time series, taken from one of five origins chosen by the
 * type field: a channel, another measuring point, a fixed value, a meter, or a JEP formula over
 * other series. The channel, source point and meter setters, plus setFixValue and setFormula, also
 * switch the type. Related objects are kept as an ID plus a cached object that getters load on
 * demand, and insert, update and JSON output write both back through readID. For formulas,
 * formulaValues gathers the series named by the MPFormula children and groups them by rounded
 * time. createOneFormulaValues or createMoreFormulaValues then evaluate one result per slot.
 * peakValues and monthPeakValues slice a range into days or months and aggregate timeValues for
 * each slice.
 */
package frontoffice.Database.Measure;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.Formula.Bat;
import frontoffice.Database.Measure.Formula.IsBitSet;
import frontoffice.Database.Measure.Formula.IsGreaterThan;
import frontoffice.Database.Measure.Formula.IsLessThan;
import frontoffice.Database.Measure.Formula.Pve;
import frontoffice.Database.Measure.Formula.TankDehoust;
import frontoffice.Database.Measure.Formula.TankNau;
import frontoffice.Database.Measure.Formula.TankTen;
import frontoffice.Database.Measure.Formula.TankTenRichter;
import frontoffice.Database.Meter.Meter;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.DayValue;
import frontoffice.Util.MonatsWert;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.nfunk.jep.JEP;

/**
 * Implements TimeValueInterface, so callers can ask it for series, period, unit and colour the
 * same way they ask the other series sources.
 */
public class MPDataSource
	extends DBObject
	implements TimeValueInterface
{
	// Type
	/**
	 * Kanal.
	 */
	public final static int CHANNEL    		= 1;

	/**
	 * andere Messstelle.
	 */
	public final static int MEASUREPOS		= 2;

	/**
	 * Fixer-Wert .
	 */
	public final static int FIX				=  3;

	/**
	 * Zähler.
	 */
	public final static int METER				=  4;

	/**
	 * Formel.
	 */
	public final static int FORMULA			=  5;

	/**
	 * Null until mpSourceDatas first loads it; subList passes it on even while still null.
	 */
	private DBObjectList<MPSourceData> mpSourceDataList = null;

	/**
	 * Null until mpFormulas first loads it; each entry names one formula variable and points to
	 * the channel, measuring point or structure ratio that supplies its values.
	 */
	private DBObjectList<MPFormula> mpFormulaList = null;

	/**
	 * serialVersionUID für Serialisierung (to fullfill API).
	 */
	static final long serialVersionUID = 1877967969854712090L;

	/**
	 * Static, so every instance shares the generator created on the first getKeyGenerator call,
	 * bound to that caller's factory.
	 */
	protected static DBKeyGenerator keyGenerator = null;

	/**
	 * ID of the owning measuring point; the FIX, FORMULA and METER types take their period from
	 * it, and every type except CHANNEL and MEASUREPOS takes its unit and medium from it.
	 */
	protected long      measurePosID = 0;

	protected MeasurePos      iMeasurePos = null;

	/**
	 * Only used when type is MEASUREPOS; the series, period, unit and sums then come from this
	 * point instead of the owner.
	 */
	protected long      sourceMeasurePosID = 0;

	protected MeasurePos      iSourceMeasurePos = null;

	/**
	 * Only used when type is CHANNEL.
	 */
	protected long      channelID = 0;

	protected Channel         iChannel = null;

	/**
	 * Only used when type is METER.
	 */
	protected long      meterID = 0;

	protected Meter         iMeter = null;

	/**
	 * Stored and exchanged via JSON; no calculation in this class reads it.
	 */
	protected boolean   isIn = false;

	/**
	 * One of the constants above; a fresh instance holds 0, for which timeValues returns null,
	 * getSum returns 0 and getPeriod returns 0.
	 */
	protected int       type = 0;

	/**
	 * Milliseconds; together with validTill it forms the half-open range checked by
	 * isValidForTime.
	 */
	protected long      validFrom = 0;

	protected long      validTill = 0;

	protected double    fixValue;

	/**
	 * A JEP expression, or, when it contains ';', a list of thresholds followed by the same number
	 * of expressions (see initFormulas).
	 */
	protected String    formula = null;

	/**
	 * Parallel to limesValues: formulas[i] applies when a value exceeds limesValues[i]; both
	 * arrays are filled only by initFormulas.
	 */
	protected String[]  formulas = null;

	protected double[]  limesValues = null;

	/**
	 * Maintable
	 */
	public static String mainTable = "mpdatasource";

	/**
	 * Recomputed by every getUnit and getPowerUnit call, so it holds whichever of the two ran
	 * last.
	 */
	protected String unit=null;

	/**
	 * DBConstructor.
	 */
	public MPDataSource(DBFactory dbFactory)
		throws Exception
	{
		// Used for loading rows: no owner object is set, so getMeasurePos resolves it later from
		// measurePosID.
		super(dbFactory);
	}

	/**
	 * Constructor.
	 * @param parentObject Messstelle, zu der diese Datenquelle gehört.
	 */
	public MPDataSource(MeasurePos parentObject)
		throws Exception
	{
		super(parentObject.getDBFactory());
		iMeasurePos=parentObject;
		// Keeps the ID in step with the owner so insert can write it even before the object is
		// reread.
		measurePosID = readID(iMeasurePos);
	}

	/**
	 * Keygenerator.
	 */
	public DBKeyGenerator getKeyGenerator()
	{
		// Created once and then reused by all instances because the field is static.
		if(keyGenerator == null){
			keyGenerator=new DBKeyGenerator(getDBFactory(),getMainTable());
		}
		return keyGenerator;
	}

	/**
	 * ObjectType.
	 */
	public int getObjectType()
	{
		// Numeric type code, also written to JSON as dbobjecttype.
		return 9;
	}

	/**
	 * getMeasurePos.
	 */
	public MeasurePos getMeasurePos()
	{
		// On a failed load the error is only printed and null is returned; the next call tries
		// again because the cache is still null.
		if(iMeasurePos == null){
			try{
				iMeasurePos=MeasurePos.get(getDBFactory(),measurePosID);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return iMeasurePos;
	}

	/**
	 * getSourceMeasurePos.
	 */
	public MeasurePos getSourceMeasurePos()
	{
		if(iSourceMeasurePos == null){
			try{
				iSourceMeasurePos=MeasurePos.get(getDBFactory(),sourceMeasurePosID);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return iSourceMeasurePos;
	}

	/**
	 * setSourceMeasurePos.
	 */
	public void setSourceMeasurePos(MeasurePos parameter)
	{
		// The type changes first, so timeValues and getPeriod read the source point from then on.
		setType(MEASUREPOS);
		iSourceMeasurePos=set(iMeasurePos,parameter);
		sourceMeasurePosID = readID(iSourceMeasurePos);
	}

	/**
	 * getChannel.
	 */
	public Channel getChannel()
	{
		if(iChannel == null){
			try{
				iChannel=Channel.get(getDBFactory(),channelID);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return iChannel;
	}

	/**
	 * setChannel.
	 */
	public void setChannel(Channel parameter)
	{
		// Selecting a channel also switches timeValues, getSum and getPeriod to channel
		// delegation.
		setType(CHANNEL);
		iChannel=set(iChannel,parameter);
		channelID = readID(iChannel);
	}

	/**
	 * getMeter.
	 */
	public Meter getMeter()
	{
		if(iMeter == null){
			try{
				iMeter=Meter.get(getDBFactory(),meterID);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return iMeter;
	}

	/**
	 * setMeter.
	 */
	public void setMeter(Meter parameter)
	{
		// Selecting a meter also switches timeValues and getSum to meter delegation, while the
		// period still comes from the owner.
		setType(METER);
		iMeter=set(iMeter,parameter);
		meterID = readID(iMeter);
	}

	/**
	 * isIn.
	 */
	public boolean isIn()
	{
		return isIn;
	}

	/**
	 * Set isIn.
	 */
	public void setIsIn(boolean parameter)
	{
		isIn=set(isIn,parameter);
	}

	/**
	 * getType.
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Set type.
	 */
	public void setType(int parameter)
	{
		type=set(type,parameter);
	}

	/**
	 * getFixValue.
	 */
	public double getFixValue()
	{
		return fixValue;
	}

	/**
	 * Set fixValue.
	 */
	public void setFixValue(double parameter)
	{
		fixValue=set(fixValue,parameter);
		// Setting a constant also switches the type, so the series becomes generated values.
		setType(FIX);
	}

	/**
	 * getValidFrom.
	 */
	public long getValidFrom()
	{
		return validFrom;
	}

	/**
	 * Set validFrom.
	 */
	public void setValidFrom(long parameter)
	{
		validFrom=set(validFrom,parameter);
	}

	/**
	 * getValidTill.
	 */
	public long getValidTill()
	{
		return validTill;
	}

	/**
	 * Set validTill.
	 */
	public void setValidTill(long parameter)
	{
		validTill=set(validTill,parameter);
	}

	/**
	 * getFormula.
	 */
	public String getFormula()
	{
		return formula;
	}

	/**
	 * getNameForFormula.
	 */
	public synchronized static String getNameForFormula(String org)
	{
		// Turns a display name into a formula variable suffix by replacing space, & and / with
		// underscores, e.g. "Pump 1/2" becomes "Pump_1_2"; checkFormula and checkMPFormula prefix
		// the result with CH_ or MP_.
		String ret=org;
		ret=Toolbox.replace(ret," ","_");
		ret=Toolbox.replace(ret,"&","_");
		ret=Toolbox.replace(ret,"/","_");
			return ret;
	}

	/**
	 * checkFormula.
	 */
	public void checkFormula()
	{
		// Renames variables to CH_ or MP_ plus the current name of their channel or measuring
		// point and rewrites the formula text to match; only formula objects that already exist
		// are stored again.
		if(formula != null){
			try{
				for(MPFormula mpFormula : mpFormulas()){
					// The three case fixes run inside the loop, so they happen only when at least
					// one formula object exists.
					formula=formula.replaceAll("isbitset","IsBitSet").replaceAll("isBitSet","IsBitSet");
					formula=formula.replaceAll("isgreaterthan","IsGreaterThan").replaceAll("isGreaterThan","IsGreaterThan");
					formula=formula.replaceAll("islessthan","IsLessThan").replaceAll("isLessThan","IsLessThan");
					if(mpFormula.getChannel() != null){
						String n="CH_"+getNameForFormula(mpFormula.getChannel().getName());
						if(!mpFormula.getName().equals(n)){
							formula=formula.replaceAll(mpFormula.getName(),n);
							mpFormula.setName(n);
							if(mpFormula.exists()){
								mpFormula.store();
							}
						}
					}else if(mpFormula.getMeasurePos() != null){
						String n="MP_"+getNameForFormula(mpFormula.getMeasurePos().getName());
						if(!mpFormula.getName().equals(n)){
							formula=formula.replaceAll(mpFormula.getName(),n);
							mpFormula.setName(n);
							if(mpFormula.exists()){
								mpFormula.store();
							}
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * setFormula.
	 */
	public void setFormula(String parameter)
	{
		// setNullOK allows clearing the text; the type switches to FORMULA either way.
		formula=setNullOK(formula,parameter);
		type=FORMULA;
	}

	/**
	 * initFormulas.
	 */
	public void initFormulas()
	{
		// Splits on ';' and takes the first half of the tokens as thresholds and the second half
		// as expressions, e.g. "0;100;a*2;a*3" gives limesValues {0,100} and formulas
		// {"a*2","a*3"}. Requires formula to be non-null. Empty tokens are skipped, and with a
		// single token the arrays keep their previous contents.
		int index=formula.indexOf(";");
		if(index >= 0){
			StringTokenizer s=new StringTokenizer(formula,";");
			ArrayList<String> list=new ArrayList<String>();
			while(s.hasMoreTokens()){
				list.add(s.nextToken());
			}
			if(list.size() > 1){
				// Integer halving: with an odd token count the last token is dropped.
				int c=list.size()/2;
				limesValues=new double[c];
				formulas=new String[c];
				for(int i=0;i < c;i++){
					limesValues[i]=Double.parseDouble(list.get(i));
					formulas[i]=list.get(i+c);
				}
			}
		}
	}

	/**
	 * getFormulaForValue.
	 */
	public String getFormulaForValue(double value)
	{
		// Walks from the last threshold to the first and overwrites f at each exceeded one, so the
		// lowest exceeded index wins. With limits {0,100}, the value 150 yields formulas[0], the
		// value -5 yields null, and spaces are removed from the result.
		String f=null;
		for(int i=limesValues.length-1;i >= 0;i--){
			if(value > limesValues[i]){
				f=Toolbox.removeChar(formulas[i],' ');
			}
		}
		return f;
	}

	/**
	 * getMainTable.
	 */
	public String getMainTable()
	{
		return mainTable;
	}

	/**
	 * getNew.
	 */
	public DBObject getNew()
		throws Exception
	{
		// A blank instance for the factory, keeping the owner when known; SQL and DB errors are
		// only printed, and null is then returned.
		MPDataSource mpDataSource=null;
		try{
			if(iMeasurePos != null){
				mpDataSource=new MPDataSource(iMeasurePos);
			}else{
				mpDataSource=new MPDataSource(getDBFactory());
			}
		}catch(SQLException e){
			e.printStackTrace();
		}catch(DBException e){
			e.printStackTrace();
		}
		return mpDataSource;
	}

	/**
	 * init.
	 */
	public void init(ResultSet rs)
		throws Exception
	{
		// Only IDs are read; the cached objects stay null and the getters load them on first use.
		super.init(rs);
		measurePosID=rs.getLong("MeasurePosID");
		sourceMeasurePosID=rs.getLong("SourceMeasurePosID");
		channelID=rs.getLong("ChannelID");
		meterID=rs.getLong("MeterID");
		isIn=rs.getBoolean("IsIn");
		type=rs.getInt("Type");
		validFrom=getDBTool().getDATE(rs,"ValidFrom");
		validTill=getDBTool().getDATE(rs,"ValidTill");
		fixValue=rs.getDouble("FixValue");
		formula=rs.getString("formula");
	}

	/**
	 * Column order must match the param indices in insert: fourteen placeholders, with MeterID
	 * last.
	 */
	static String insertStmnt
	= "INSERT INTO "+mainTable+" ("
		  +mainTable+"ID,Name,Description,TimeStamp"
		  +",MeasurePosID,SourceMeasurePosID,ChannelID,"
		  +"IsIn,Type,ValidFrom,ValidTill,FixValue,Formula,MeterID)"

		  +" VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)";

	/**
	 * insert.
	 */
	public long insert()
		throws Exception
	{
		// Prüfen auf eindeutigkeit des namens
		checkName();

		String stmnt=insertStmnt;
		Object[] param=new Object[14];

		param[ 0]=id;
		param[ 1]=name;
		param[ 2]=description;
		// Insert stamps the current date, while update writes the timeStamp field already held.
		param[ 3]=getCurrentDate();
		// Each reference passes both the cached object and the stored ID to readID.
		param[ 4]=readID(iMeasurePos,measurePosID);
		param[ 5]=readID(iSourceMeasurePos,sourceMeasurePosID);
		param[ 6]=readID(iChannel,channelID);
		param[ 7]=new Boolean(isIn);
		param[ 8]=new Integer(type);
		param[ 9]=new Date(validFrom);
		param[10]=new Date(validTill);
		param[11]=new Double(fixValue);
		param[12]=formula;
		param[13]=readID(iMeter,meterID);

		return executeInsert(stmnt,param);
	}

	/**
	 * The ID goes last, bound to the WHERE clause, which is why param[13] holds id in update.
	 */
	static String updateStmnt
	= "UPDATE "+mainTable+" SET NAME=?,DESCRIPTION=?,TimeStamp=? "
		  +",MeasurePosID=?,SourceMeasurePosID=?,ChannelID=?, "
		  +"IsIn=?,Type=?,ValidFrom=?,ValidTill=?,FixValue=?,Formula=?,MeterID=?"
		  +" WHERE "+mainTable+"ID=?";

	/**
	 * update.
	 */
	public int update()
		throws Exception
	{
		// Prüfen auf eindeutigkeit des namens
		checkName();

		String stmnt=updateStmnt;
		Object[] param=new Object[14];

		param[ 0]=name;
		param[ 1]=description;
		param[ 2]=new java.util.Date(timeStamp);
		param[ 3]=readID(iMeasurePos,measurePosID);
		param[ 4]=readID(iSourceMeasurePos,sourceMeasurePosID);
		param[ 5]=readID(iChannel,channelID);
		param[ 6]=new Boolean(isIn);
		param[ 7]=new Integer(type);
		param[ 8]=new Date(validFrom);
		param[ 9]=new Date(validTill);
		param[10]=new Double(fixValue);
		param[11]=formula;
		param[12]=readID(iMeter,meterID);
		param[13]=id;

		return executeUpdate(stmnt,param);
	}

	/**
	 * getAll.
	 */
	public static DBObjectList<MPDataSource> getAll(DBFactory dbFactory)
		throws Exception
	{
		// Every data source in the schema ordered by name; the prototype has no owner.
		String stmnt
		= "SELECT * FROM "+dbFactory.getSchema()+"."+mainTable+" "
		+" order by name";
		Object[] param=new Object[0];
		return dbFactory.getSelect(MPDataSource.class,new MPDataSource(dbFactory),stmnt,param);
	}

	/**
	 * getAll.
	 * @param measurePos Messstelle, deren Datenquellen geliefert werden sollen.
	 */
	public static DBObjectList<MPDataSource> getAll(MeasurePos measurePos)
		throws Exception
	{
		DBFactory dbFactory=measurePos.getDBFactory();
		String stmnt
		= "SELECT * FROM "+dbFactory.getSchema()+"."+mainTable
		+" where MeasurePosID=?"
		+" order by name";
		Object[] param=new Object[1];
		param[0]=measurePos.getID();
		// Filters by owner ID and hands the owner to the prototype instance.
		return dbFactory.getSelect(MPDataSource.class,new MPDataSource(measurePos),stmnt,param);
	}

	/**
	 * get.
	 * @param dbFactory DBFactory.
	 * @param pId MPDataSource.ID
	 */
	public static MPDataSource get(DBFactory dbFactory,long pId)
		throws Exception
	{
		// Looks up a single row by primary key; the select result is cast to MPDataSource.
		String stmntGet
		= "SELECT * FROM "+dbFactory.getSchema()+"."+mainTable
		+" WHERE MPDataSourceID=?";
		Object[] param=new Object[1];
		param[0]=new Long(pId);
		MPDataSource a=(MPDataSource)dbFactory.getSelectObject(new MPDataSource(dbFactory),stmntGet,param);
		return a;
	}

	/**
	 * createMPSourceData.
	 */
	public MPSourceData createMPSourceData()
		throws Exception
	{
		// The child is added to the cached list, loading it first if needed, but is not stored
		// here.
		MPSourceData a=new MPSourceData(this);
		mpSourceDatas().add(a);
		return a;
	}

	/**
	 * Liste der MPSourceData dieser Datenquelle.
	 */
	public DBObjectList<MPSourceData> mpSourceDatas()
		throws Exception
	{
		if(mpSourceDataList == null){
			mpSourceDataList=MPSourceData.getAll(this);
		}
		return mpSourceDataList;
	}

	/**
	 * createMPFormula.
	 */
	public MPFormula createMPFormula()
		throws Exception
	{
		MPFormula a=new MPFormula(this);
		mpFormulas().add(a);
		return a;
	}

	/**
	 * Liste der Formelobjekte dieser Datenquelle.
	 */
	public DBObjectList<MPFormula> mpFormulas()
		throws Exception
	{
		// Each call prunes from the cached list any formula object whose name, raw or passed
		// through mask, does not occur in the formula text case-insensitively. The pruning acts on
		// the in-memory list; with a null formula nothing is removed.
		if(mpFormulaList == null){
			mpFormulaList=MPFormula.getAll(this);
		}
		DBObjectList<MPFormula> toDelete=new DBObjectList<MPFormula>();
		for(MPFormula m : mpFormulaList){
			// Wenn Formel gesetzt ist diese aber Formelobjekt nicht enthaelt dann löschen
			if(formula != null){
				if((formula.toLowerCase().indexOf(mask(m.getName()).toLowerCase()) < 0)&&
						(formula.toLowerCase().indexOf( m.getName().toLowerCase()) < 0)){
					toDelete.add(m);
				}
			}
		}
		if(toDelete.size() > 0){
			//zu löschende Objekte aus Liste entfernen
			mpFormulaList.removeAll(toDelete);
			toDelete.removeAll();
		}
		return mpFormulaList;
	}

	/**
	 * Liste der Objekte, die zu diesem gehören.
	 */
	public DBObjectList<DBObject> subList()
	{
		// Rebuilt on each call from the cached lists; a list never loaded is passed as null.
		subList=new DBObjectList<DBObject>();
		subList.addSub(mpSourceDataList);
		subList.addSub(mpFormulaList);
		return subList;
	}

	/**
	 * store.
	 */
	public void store()
		throws Exception
	{
		// Validation for formulas only. A null text throws. Text containing MP_ with no formula
		// objects first tries checkMPFormula to create one and throws if none results. Text
		// containing CH_ with no objects throws at once. MP_ is tested first, so text holding both
		// prefixes takes the MP_ path.
		if(type == FORMULA){
			if(formula == null){
				throw new Exception("Formula null");
			}
			if(formula.indexOf("MP_") >= 0){
				if(mpFormulas().size() == 0){
					checkMPFormula(formula);
					if(mpFormulas().size() == 0){
						throw new Exception("Formula Objects null");
					}
				}
			}else if(formula.indexOf("CH_") >= 0){
				if(mpFormulas().size() == 0){
					throw new Exception("Formula Objects null");
				}
			}
		}
		super.store();
	}

	/**
	 * checkMPFormula.
	 */
	public void checkMPFormula(String formulaText)
	{
		// Handles only the first MP_ reference: the name runs from after MP_ to the first space
		// anywhere in the text. For "MP_Hall_A * 2", pos1=0 and pos2=9, giving "Hall_A". For "2 *
		// MP_x" the space comes first, so nothing happens. Names of two characters or fewer are
		// ignored.
		int pos1 = formulaText.indexOf("MP_");
		if(pos1>=0){
			int pos2 = formulaText.indexOf(" ");
			if(pos2 > pos1){
				String text = formulaText.substring(pos1 + 3, pos2).trim();
				if(text.length()>2){
					try{
						Debug.p("Text: "+text);
						MeasurePos m = MeasurePos.find(getDBFactory(),text);
						if(m == null){
							// Second try with the name made formula-safe; the third try below
							// turns every underscore into a space, so "Hall_A" is also looked up
							// as "Hall A".
							m = MeasurePos.find(getDBFactory(), getNameForFormula(text));
						}
						if(m == null){
							m = MeasurePos.find(getDBFactory(), text.replace('_', ' ').replace('_',' '));
						}
						if(m != null){
							Debug.p("MeasurePos: : "+m.getName());
							MPFormula mpFormula = createMPFormula();
							mpFormula.setMeasurePos(m);
							String n="MP_"+getNameForFormula(m.getName());
							mpFormula.setName(n);
							// The new formula object is stored immediately, before the data source
							// itself.
							mpFormula.store();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * timeValues.
	 */
	public ArrayList<TimeValue> timeValues(int period,long from,long till,int startingHour)
	{
		// The period and starting hour are ignored; the series always follows the type-based
		// dispatch.
		return timeValues(from,till);
	}

	/**
	 * timeValues.
	 */
	public ArrayList<TimeValue> timeValues(int period,long from,long till)
	{
		// Prints the current call stack to standard error on every call, then ignores the period.
		Thread.dumpStack();
		return timeValues(from,till);
	}

	/**
	 * timeValues.
	 */
	public ArrayList<TimeValue> timeValues(Medium medium,long from,long till)
	{
		return timeValues(from,till);
	}

	/**
	 * timeValues.
	 */
	public ArrayList<TimeValue> timeValues(long from,long till)
	{
		// A reversed range gives an empty list. Unknown types leave null. CHANNEL is read with the
		// owner's period, not the channel's. Channel and source-point results are copied into a
		// new list whose elements are shared, while the meter's list is returned as given.
		ArrayList<TimeValue> list=null;
		if(from > till){
			list=new ArrayList<TimeValue>();
		}else{
			if(type == CHANNEL){
				list=new ArrayList<TimeValue>(getChannel().timeValues(getMeasurePos().getPeriod(),from,till));
			}else if(type == MEASUREPOS){
				list=new ArrayList<TimeValue>(getSourceMeasurePos().timeValues(from,till));
			}else if(type == FIX){
				list=createFixValues(from,till);
			}else if(type == MPDataSource.FORMULA){
				list=createFormulaValues(from,till);
			}else if(type == MPDataSource.METER){
				list=getMeter().timeValues(getMeasurePos().getPeriod(),from,till);
			}
		}
		return list;
	}

	/**
	 * getSum.
	 */
	public double getSum(long from,long till)
		throws Exception
	{
		// FIX and FORMULA sum the corrected values of generated series; the other types delegate;
		// a reversed range or unknown type gives 0.
		double ret=0;
		if(from > till){
			ret=0;
		}else{
			if(type == CHANNEL){
				ret=getChannel().getSum(from,till);
			}else if(type == MEASUREPOS){
				ret=getSourceMeasurePos().getSum(from,till);
			}else if(type == FIX){
				for(TimeValue t : createFixValues(from,till)){
					ret+=t.getCorrectedValue();
				}
			}else if(type == MPDataSource.FORMULA){
				for(TimeValue t : createFormulaValues(from,till)){
					ret+=t.getCorrectedValue();
				}
			}else if(type == MPDataSource.METER){
				ret=getMeter().getSum(from,till);
			}
		}
		return ret;
	}

	public double getPowerFactor()
	{
		// Multiplier from a per-period amount to a per-hour rate: a period of 900 seconds gives
		// 3600/900 = 4.0; with no period the factor stays 1.0.
		double powerFactor  = 1.0;
		if(getPeriod() > 0){
			powerFactor = 3600.0/getPeriod();
		}
		return powerFactor;
	}

	/**
	 * powerTimeValues.
	 */
	public ArrayList<TimeValue> powerTimeValues(long from,long till)
	{
		// Scales both corrected and raw values in place on the TimeValue objects returned by
		// timeValues.
		ArrayList<TimeValue> list=timeValues(from,till);
		double f=getPowerFactor();
		for(TimeValue t : list){
			t.setCorrectedValue(t.getCorrectedValue()*f);
			t.setValue(t.getValue()*f);
		}
		return list;
	}

	/**
	 * getPeriod.
	 */
	public int getPeriod()
	{
		// Seconds. CHANNEL and MEASUREPOS use their source's period, the other three types use the
		// owner's, and an unknown type gives 0.
		int period=0;
		if(type == CHANNEL){
			period=getChannel().getPeriod();
		}else if(type == MEASUREPOS){
			period=getSourceMeasurePos().getPeriod();
		}else if(type == FIX){
			period=getMeasurePos().getPeriod();
		}else if(type == MPDataSource.FORMULA){
			period=getMeasurePos().getPeriod();
		}else if(type == MPDataSource.METER){
			period=getMeasurePos().getPeriod();
		}
		return period;
	}

	/**
	 * createFixValues.
	 */
	protected ArrayList<TimeValue> createFixValues(long from,long till)
	{
		ArrayList<TimeValue> list=new ArrayList<TimeValue>();
		// The owner's period decides the grid for every type, not only FIX.
		int period=getMeasurePos().getPeriod();
		if(period > 0){
			// The first value falls on the period boundary after from, and the do-while always
			// emits it, even when it already lies past till.
			Calendar c=initStartTime(period,from);
			TimeValue v=null;
			do{
				v=new TimeValue(c.getTimeInMillis(),fixValue,0,fixValue,0);
				v.setCorrectedValue(fixValue);
				list.add(v);
				MeasurePos.stepTime(period,c);
			}while(c.getTimeInMillis() <= till);
		}else{
			// Without a period, two points mark the range ends; unlike the grid branch,
			// setCorrectedValue is not called here.
			TimeValue v=new TimeValue(from,fixValue,0,fixValue,0);
			list.add(v);
			v=new TimeValue(till,fixValue,0,fixValue,0);
			list.add(v);
		}
		return list;
	}

	/**
	 * initStartTime.
	 */
	protected Calendar initStartTime(int period,long time)
	{
		// Rounds time down to the start of its period and adds one period, giving the next
		// boundary. Periods are in seconds, and 2592000 is handled as a calendar month. With day
		// start 6, the time 3 Jan 02:00 becomes 3 Jan 06:00 and then 4 Jan 06:00. An unlisted
		// period returns the time unchanged.
		Calendar c=Calendar.getInstance();
		c.setTime(new Date(time));
		if(period == 2592000){
			// The month branch does not reset the day of month, so 15 Mar 10:00 becomes 15 Apr at
			// the day start hour.
			c.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			c.add(Calendar.MONTH,1);
		}else if(period == 604800){
			c.set(Calendar.DAY_OF_WEEK,c.getFirstDayOfWeek());
			c.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			c.add(Calendar.WEEK_OF_YEAR,1);
		}else if(period == 172800){
			c.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			c.add(Calendar.DAY_OF_YEAR,2);
		}else if(period == 86400){
			c.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			c.add(Calendar.DAY_OF_YEAR,1);
		}else if(period == 7200){
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			c.add(Calendar.HOUR_OF_DAY,2);
		}else if(period == 3600){
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			c.add(Calendar.HOUR_OF_DAY,1);
		}else if(period == 1800){
			// Periode = halbe Stunde
			int s=c.get(Calendar.MINUTE);
			if(s<30){
				c.set(Calendar.MINUTE,0);
			}else{
				c.set(Calendar.MINUTE,30);
				c.set(Calendar.SECOND,0);
			}
			c.set(Calendar.SECOND,0);
			c.add(Calendar.SECOND,1800);
		}else if(period == 900){
			// Periode = Viertelstunde
			int s=c.get(Calendar.MINUTE);
			// Example: 10:37:20 goes to 10:30:00 and then, after 900 seconds, to 10:45:00.
			if(s<15){
				c.set(Calendar.MINUTE,0);
			}else if(s<30){
				c.set(Calendar.MINUTE,15);
			}else if(s<45){
				c.set(Calendar.MINUTE,30);
			}else{
				c.set(Calendar.MINUTE,45);
			}
			c.set(Calendar.SECOND,0);
			c.add(Calendar.SECOND,900);
		}else if(period == 300){
			// Periode = 5 MINUTE
			// Sekunden entfernen
			int s=c.get(Calendar.MINUTE);
			// Example: minute 37 becomes 35, so 10:37 yields the boundary 10:40.
			s=s-s%5;
			c.set(Calendar.MINUTE,s);
			c.set(Calendar.SECOND,0);
			c.add(Calendar.SECOND,300);
		}else if(period == 60){
			// Periode = 1 MINUTE
			// Sekunden entfernen
			c.set(Calendar.SECOND,0);
			c.add(Calendar.MINUTE,1);
		}
		return c;
	}

	/**
	 * getUnit.
	 */
	public String getUnit()
	{
		// CHANNEL and MEASUREPOS take the source's unit; every other type, including 0, falls back
		// to the owner.
		if(type == CHANNEL){
			unit=getChannel().getUnit();
		}else if(type == MEASUREPOS){
			unit=getSourceMeasurePos().getUnit();
		}else{
			unit=getMeasurePos().getUnit();
		}
		return unit;
	}

	/**
	 * getPowerUnit.
	 */
	public String getPowerUnit()
	{
		if(type == CHANNEL){
			unit=getChannel().getPowerUnit();
		}else if(type == MEASUREPOS){
			unit=getSourceMeasurePos().getPowerUnit();
		}else{
			unit=getMeasurePos().getPowerUnit();
		}
		return unit;
	}

	/**
	 * getMedium.
	 */
	public Medium getMedium()
	{
		// Same dispatch as getUnit, but the result is not cached.
		Medium medium=null;
		if(type == CHANNEL){
			medium=getChannel().getMedium();
		}else if(type == MEASUREPOS){
			medium=getSourceMeasurePos().getMedium();
		}else{
			medium=getMeasurePos().getMedium();
		}
		return medium;
	}

	/**
	 * canSum.
	 */
	public boolean canSum()
	{
		// Types other than CHANNEL and MEASUREPOS count as summable.
		boolean ret=true;
		if(type == CHANNEL){
			ret=getChannel().canSum();
		}else if(type == MEASUREPOS){
			ret=getSourceMeasurePos().canSum();
		}
		return ret;
	}

	/**
	 * createFormulaValues.
	 */
	public ArrayList<TimeValue > createFormulaValues(long from,long till)
	{
		// Requires a non-null formula. A ';' selects threshold mode, and initFormulas re-parses
		// the text on every call.
		if(formula.indexOf(";") < 0){
			return createOneFormulaValues(from,till);
		}
		initFormulas();
		return createMoreFormulaValues(from,till);
	}

	/**
	 * mask.
	 */
	public String mask(String org)
	{
		// Maps each listed symbol to the letter or digit at the same position so that names
		// containing operators become JEP identifiers: "Pump 1" becomes "Pumpz1" because a space
		// maps to z. Only 27 of the 28 replacement chars are used. Distinct names can map to one
		// identifier, e.g. "a-b" and "aab".
		String ret=org;
		if(ret != null){
			char s[]={'-','+','*','/','#',';','!','"','§','%','{','}','?','(',')','[',']','.','|','<','>','=',':','~',',',' ','³'};
			char x[]={'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z','1','2'};
			for(int i=0;i < s.length;i++){
				ret=ret.replace(s[i],x[i]);
			}
		}
		return ret;
	}

	/**
	 * createOneFormulaValues.
	 */
	public ArrayList<TimeValue > createOneFormulaValues(long from,long till)
	{
		// One parser serves the whole range and is given the custom functions. For each slot that
		// passes isOK, each variable's masked name is bound to its value, and raw names in the
		// text are replaced by masked ones. myFormula carries over between slots, so later
		// replacements find nothing new. NaN and infinite results are dropped. Any exception ends
		// the loop, and the values gathered so far are returned.
		ArrayList<TimeValue > list=new ArrayList<TimeValue >();
		try{
			JEP myParser = new JEP();
			myParser.addStandardFunctions();
			myParser.addStandardConstants();
			myParser.addFunction("IsBitSet", new IsBitSet());
			myParser.addFunction("IsGreaterThan", new IsGreaterThan());
			myParser.addFunction("IsLessThan", new IsLessThan());
			myParser.addFunction("Tank100Tsd", new TankNau());
			myParser.addFunction("Tank10Tsd", new TankTen());
			myParser.addFunction("Tank5Tsd", new TankDehoust());
			myParser.addFunction("Tank10TsdRichter", new TankTenRichter());
			myParser.addFunction("pve", new Pve(getMeasurePos()));
			myParser.addFunction("bat", new Bat(getMeasurePos()));
			TimeValue tv=null;
			double v=0;
			String myFormula=formula;
			String myVariable=null;
			for(MPValue mpValue : formulaValues(from,till)){
				if(mpValue.isOK()){
					for(int i=0; i< mpValue.name.length; i++){
						myVariable = mask(mpValue.name[i]);
						myParser.addVariable(myVariable,mpValue.value[i]);
						myFormula = replace(myFormula, mpValue.name[i], myVariable);
					}
					myParser.parseExpression(getCleanFormula(myFormula));
					v=myParser.getValue();
					if((!Double.isNaN(v))&&(!Double.isInfinite(v))){
						tv=new TimeValue(mpValue.time,v,0,v,0);
						list.add(tv);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}

	public String getCleanFormula(String org)
	{
		// Strips CR, LF, tab and spaces, so " a * 2\n" is parsed as "a*2".
		String ret=org.trim();
		ret=ret.replaceAll("\r","").replaceAll("\n","").replaceAll("\t","").replaceAll(" ","");
		return ret;
	}

/**
 * replace.
 */
public static synchronized String replace(String text,String org,String v)
{
	// Literal, non-regex replace-all; the next search starts one character after the previous
	// match position.
	String ret=text;
	int i=ret.indexOf(org);
	while(i>=0){
		ret = ret.substring(0, i)+v+ret.substring(i+org.length());
		i=ret.indexOf(org,i+1);
	}
	return ret;
}

	/**
	 * createMoreFormulaValues.
	 */
	public ArrayList<TimeValue > createMoreFormulaValues(long from,long till)
	{
		// For each slot and each variable, the expression is chosen by that variable's own value
		// through getFormulaForValue and evaluated, so n variables give up to n values with the
		// same time. Only the standard JEP functions are registered here.
		ArrayList<TimeValue > list=new ArrayList<TimeValue >();
		try{
			JEP myParser = new JEP();
			myParser.addStandardFunctions();
			myParser.addStandardConstants();
			TimeValue tv=null;
			double v=0;
			for(MPValue mpValue : formulaValues(from,till)){
				if(mpValue.isOK()){
					for(int i=0; i< mpValue.name.length; i++){
						String myVariable = mask(mpValue.name[i]);
						myParser.addVariable(myVariable,mpValue.value[i]);
						myParser.parseExpression(getCleanFormula(replace(getFormulaForValue(mpValue.value[i]),mpValue.name[i],myVariable)));
						v=myParser.getValue();
						if((!Double.isNaN(v))&&(!Double.isInfinite(v))){
							tv=new TimeValue(mpValue.time,v,0,v,0);
							list.add(tv);
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Ascending by time; the difference is cut to whole seconds, so times less than a second apart
	 * compare as equal.
	 */
	public static synchronized void sortByTime(ArrayList<MPValue> list)
	{
	    Comparator<MPValue> myComparator = new Comparator<MPValue>(){
	        public int compare(MPValue o1, MPValue o2)
	        {
	            //Umwandeln von Millisec in Sec!
	            return (int) ((o1.time - o2.time) / 1000L);
	        }
	    };
	    //Die Liste wird sortiert, indem die sort-Methode aufgerufen wird.
	    Collections.sort(list, myComparator);

	}


	/**
	 * formulaObjects.
	 */
	public ArrayList<TimeValueInterface> formulaObjects()
	{
		// One entry per formula object, in mpFormulas order: its measuring point, else its
		// structure ratio, else its channel, which may be null. formulaValues relies on this order
		// matching the names.
		ArrayList<TimeValueInterface> list=new ArrayList<TimeValueInterface>();
		try{
			for(MPFormula m : mpFormulas()){
				if(m.getMeasurePos() != null){
					list.add(m.getMeasurePos());
				}else if(m.getStructureRatioRel() != null){
					list.add(m.getStructureRatioRel());
				}else{
					list.add(m.getChannel());
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Compares only formula objects that reference a measuring point, using equals.
	 */
	public boolean containsMeasurePos(MeasurePos measurePos)
	{
		boolean ret=false;
		try{
			for(MPFormula m : mpFormulas()){
				if(m.getMeasurePos() != null){
					if(m.getMeasurePos().equals(measurePos)){
						ret=true;
						break;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * formulaValues.
	 */
	protected ArrayList<MPValue> formulaValues(long from, long till) throws Exception
	{
		// Collects the series of every formula object on this source's rounded time grid. Slot i
		// of each MPValue holds the value of the formula object at position i, because index
		// advances with listO in the same order as lName. The result is sorted by time.
		ArrayList<TimeValueInterface> listO = formulaObjects();
		int size = listO.size();
		HashMap<Long,MPValue> map=new HashMap<Long,MPValue>();
		boolean firstDayEven = false;
		// For two-day periods, the day-of-month parity (in GMT) of the first value of a two-day
		// object tells DataCollector where the pairs start; if several objects qualify, the last
		// one decides.
		if(getPeriod()==86400*2){
			for(TimeValueInterface o:listO){
				if(o.getPeriod()==86400*2){
					ArrayList<TimeValue> l = o.timeValues(from, till);
					if(l.size()>0){
						TimeValue first = l.get(0);
						Calendar c = Toolbox.getGMTCalendar();
						c.setTimeInMillis(first.getTime());
						firstDayEven =(c.get(Calendar.DAY_OF_MONTH)%2==0);
					}
				}
			}
		}
		int index = 0;
		Long l=null;
		MPValue mpValue=null;
		String[] lName=new String[size];
		int i=0;
		for(MPFormula mpFormula : mpFormulas() ){
			lName[i]=mpFormula.getName();
			i++;
		}

		long time;
		ArrayList<TimeValue > values=null;
		TimeRounder tr = new TimeRounder(getPeriod());
		for(TimeValueInterface o:listO){
			values=o.timeValues(from, till);
			// Finer series are passed through DataCollector to reach this period before rounding.
			if(o.getPeriod()<getPeriod()){
				DataCollector d = new DataCollector(firstDayEven,getPeriod(),values);
				values = d.dataList(from, till);
			}
			time=0;
			for(TimeValue tv:values){
				time=tr.round(tv.getTime());
				// The rounded time is written back into the source's TimeValue objects, and values
				// sharing a rounded time fill the same MPValue.
				tv.setTime(time);
				l=new Long(time);
				mpValue=map.get(l);
				if(mpValue==null){
					mpValue=new MPValue(time,lName);
					map.put(l,mpValue);
				}
				mpValue.setValue (index,tv.getValue());
			}
			index++;
		}
		ArrayList<MPValue> lRet= new ArrayList<MPValue>(map.values());


		sortByTime(lRet);
		return lRet;
	}

	/**
	 * peakValues.
	 */
	public ArrayList<DayValue> peakValues(long from,long till)
	{
		ArrayList<DayValue> list=new ArrayList<DayValue>();
		// Tagesanfangswert determinieren
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(from);
		c.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.SECOND,0);
		c.set(Calendar.MILLISECOND,0);
		long myFrom=c.getTimeInMillis();
		long myTill=0;
		ArrayList<TimeValue> dayList=null;
		DayValue t=null;
		double min=0,max=0,sum=0,avg=0;
		Calendar time=Calendar.getInstance();
		Calendar ctmp=Calendar.getInstance();
		// Runs at least once, so from >= till still gives one day. Days start at
		// FODate.getDayStartHour() in the default time zone. An empty day gives zeros and keeps
		// the day start as its peak time.
		do{
			c.add(Calendar.DAY_OF_YEAR,1);
			myTill=c.getTimeInMillis();
			dayList=timeValues(myFrom,myTill);
			if(dayList.size() > 0){
				// Max starts one below the first value, so the first value always counts as a new
				// peak and sets the peak time; min starts at the first value.
				min=dayList.get(0).getCorrectedValue();
				max=dayList.get(0).getCorrectedValue()-1;
			}else{
				min=0;
				max=0;
			}
			time.setTimeInMillis(myFrom);
			sum=0;
			avg=0;
			for(TimeValue tv : dayList){
				if(tv.getCorrectedValue() > max){
					ctmp.setTimeInMillis(tv.getTime());
					// The peak time takes date, hour and minute from the peak value; seconds keep
					// the zeroed ones from myFrom.
					time.set(ctmp.get(Calendar.YEAR), ctmp.get(Calendar.MONTH), ctmp.get(Calendar.DATE));
					time.set(Calendar.HOUR_OF_DAY,ctmp.get(Calendar.HOUR_OF_DAY));
					time.set(Calendar.MINUTE,ctmp.get(Calendar.MINUTE));
					max=tv.getCorrectedValue();
				}
				if(tv.getCorrectedValue() < min){
					min=tv.getCorrectedValue();
				}
				sum+=tv.getCorrectedValue();
			}
			if(dayList.size()>0){
				avg=(sum/dayList.size());
			}
			t=new DayValue(time.getTimeInMillis(),dayList.size(),min,max,sum,avg);
			list.add(t);
			myFrom=myTill;
		}while(myFrom < till);
		return list;
	}

	/**
	 * monthPeakValues.
	 */
	public ArrayList<MonatsWert> monthPeakValues(long from,long till)
	{
		ArrayList<MonatsWert> list=new ArrayList<MonatsWert>();
		// Tagesanfangswert determinieren
		Calendar c=Calendar.getInstance();
		// Dropping milliseconds from till makes the later comparison with the minute-precise peak
		// time exact to the second.
		c.setTimeInMillis(till);
		c.set(Calendar.MILLISECOND,0);
		till=c.getTimeInMillis();
		c.setTimeInMillis(from);
		// Months are counted from the day start on from's day of month, e.g. 15 Jan to 15 Feb,
		// then 15 Feb to 15 Mar.
		c.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.SECOND,0);
		c.set(Calendar.MILLISECOND,0);
		long myFrom=c.getTimeInMillis();
		long myTill=0;
		ArrayList<TimeValue> dayList=null;
		MonatsWert t=null;
		double min=0,max=0,sum=0,avg=0;
		double factor =getPowerFactor();
		Calendar time=Calendar.getInstance();
		Calendar ctmp=Calendar.getInstance();
		// Werte monatsweise bestimmen
		do{
			c.add(Calendar.MONTH,1);

			myTill=c.getTimeInMillis();
			dayList=timeValues(myFrom,myTill);
			if(dayList.size() > 0){
				// Min starts one above and max one below the first value, so the first value sets
				// both and the peak time.
				min=dayList.get(0).getCorrectedValue()+1;
				max=dayList.get(0).getCorrectedValue()-1;
			}else{
				min=0;
				max=0;
			}
			time.setTimeInMillis(myFrom);
			sum=0;
			avg=0;
			for(TimeValue tv : dayList){
				if(tv.getCorrectedValue() > max){
					ctmp.setTimeInMillis(tv.getTime());
					time.set(ctmp.get(Calendar.YEAR), ctmp.get(Calendar.MONTH), ctmp.get(Calendar.DATE));
					time.set(Calendar.HOUR_OF_DAY,ctmp.get(Calendar.HOUR_OF_DAY));
					time.set(Calendar.MINUTE,ctmp.get(Calendar.MINUTE));
					max=tv.getCorrectedValue();
				}
				if(tv.getCorrectedValue() < min){
					min=tv.getCorrectedValue();
				}
				sum+=tv.getCorrectedValue();
			}
			if(dayList.size()>0){
				avg=(sum/dayList.size());
			}
			// Es darf kein zukünftiger Wert in der Liste stehen
			if(time.getTimeInMillis() <= till){
				// nur wenn Werte vorhanden waren, werden diese ins Feld gesetzt
				if(dayList.size()>0){
					if(canSum()){
						// Min, max and average are scaled by getPowerFactor, while the sum stays
						// unscaled. When summing is not allowed, the scaled average is passed in
						// place of the sum.
						t=new MonatsWert(time.getTimeInMillis(),dayList.size(),min*factor,max*factor,sum,avg*factor);
					}else{
						t=new MonatsWert(time.getTimeInMillis(),dayList.size(),min*factor,max*factor,avg*factor,avg*factor);
					}
					list.add(t);
				}
			}
			myFrom=myTill;
		}while(myFrom < till);
		return list;
	}

	/**
	 * canAvg.
	 */
	public boolean canAvg()
	{
		// Same dispatch as canSum: only CHANNEL and MEASUREPOS can deny averaging.
		boolean ret=true;
		if(type == CHANNEL){
			ret=getChannel().canAvg();
		}else if(type == MEASUREPOS){
			ret=getSourceMeasurePos().canAvg();
		}
		return ret;
	}

	/**
	 * getLastValue.
	 */
	public TimeValue getLastValue()
		throws Exception
	{
		TimeValue t=null;
		if(type == CHANNEL){
			t=getChannel().getLastValue();
		}else if(type == MEASUREPOS){
			t=getSourceMeasurePos ().getLastValue();
		}else{
			// Other types print the call stack and return a value of 0.0 at time 0.
			Thread.dumpStack();
			t= new TimeValue(0L,0.0);
		}
		return t;
	}

	/**
	 * copy.
	 * @param targetFactory Ziel DBFactory.
	 */
	public MPDataSource copy(DBFactory targetFactory)
		throws Exception
	{
		MPDataSource ret=new MPDataSource(targetFactory);
		super.copy(ret,targetFactory);

		// Reads every instance field by reflection, which boxes primitives, so IDs, type,
		// validity, fixValue, isIn, formula and unit are copied. The String and double arrays, the
		// cached objects and the child lists fail every instanceof test and are skipped. Copied
		// IDs still refer to rows of the source database.
		Field[] f=MPDataSource.class.getDeclaredFields();
		Object object1=null;
		for(int i=0;i < f.length;i++){
			if(Modifier.isStatic(f[i].getModifiers())){
				continue;
			}
			object1=f[i].get(this);
			if((object1 instanceof String)
			|| (object1 instanceof Integer)
			|| (object1 instanceof Long)
			|| (object1 instanceof Boolean)
			|| (object1 instanceof java.math.BigDecimal)
			|| (object1 instanceof Double)
			|| (object1 instanceof Float)
			|| (object1 instanceof byte[])){
				f[i].set(ret,object1);
			}
		}
		// Marks the copy for insertion and as changed so that the next store writes it as a new
		// row.
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}

	/**
	 * Übernahme der Daten aus dem Json-Objekt.
	 */
	public void init(JSONObject j)
	{
		try{
			// Keys are lowercase. An exception from any key ends the block and leaves the fields
			// before it set. Cached objects are not touched, so they still reflect the old IDs
			// until cleared elsewhere.
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id            = j.getLong("id");
			name          = j.getString("name");
			description   = j.getString("description");
			timeStamp     =j.getDate("timestamp").getTime();
			measurePosID                 =j.getLongNull("measureposid");
			sourceMeasurePosID           =j.getLongNull("sourcemeasureposid");
			channelID     =j.getLongNull("channelid");
			meterID     =j.getLongNull("meterid");
			isIn   = j.getBooleanNull("isin");
			type = j.getIntNull("type");
			validFrom   = j.getLongNull("validfrom");
			validTill   = j.getLongNull("validtill");
			formula = j.getStringNull("formula");
			unit          = j.getStringNull("unit");
			fixValue          =j.getDoubleNull("fixvalue");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Erzeugt das Json-Objekt mit den Daten.
	 */
	public JSONObject getJSON()
	{
		// getUnit may load the channel or measuring point from the database. Any exception leaves
		// a partly filled object, which is returned anyway.
		JSONObject j=new JSONObject();
		try{
			j.put("dbobjecttype",    getObjectType());
			j.put("storeaction",     getStoreAction());
			j.put("id",              getID());
			j.putNull("name",        getName());
			j.putNull("description", getDescription());
			j.put("timestamp",       new java.util.Date(getTimeStamp()));
			j.put("measureposid",      readID(iMeasurePos,measurePosID));
			j.put("sourcemeasureposid",      readID(iSourceMeasurePos,sourceMeasurePosID));
			j.put("channelid",      readID(iChannel,channelID));
			j.put("meterid",      readID(iMeter,meterID));
			j.put("isin",  isIn);
			j.put("type",  getType());
			j.put("validfrom",getValidFrom());
			j.put("validtill",getValidTill());
			j.putNull ("formula",  getFormula());
			j.putNull("unit", getUnit());
			j.putNull("fixvalue",new java.lang.Double( getFixValue()));

		}catch(Exception e){
			e.printStackTrace();
		}
		return j;
	}

	public boolean isValidForTime(long time)
	{
		boolean ret=false;
		// Half-open range: with validFrom 1000 and validTill 2000, time 1000 is valid and time
		// 2000 is not; the default validTill of 0 rejects every non-negative time.
		if((getValidFrom() <= time)&&(time < getValidTill())){
			ret=true;
		}
		return ret;
	}

	@Override
	public Color getColor (int pos)
	{
		// The colour comes from the medium chosen by type, as in getMedium.
		return getMedium ().getColor (pos);
	}

	@Override
	public MeasureType getMeasureType() {
		// Ignores type: a loadable channel wins, then the source measuring point; if neither
		// loads, the result is null.
		MeasureType ret = null;
		if(getChannel()!=null){
			ret = getChannel().getMeasureType();
		}else if(getSourceMeasurePos()!=null){
			ret = getSourceMeasurePos().getMeasureType();
		}
		return ret;
	}
}
