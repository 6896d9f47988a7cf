package frontoffice.Database.Measure;

import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.FODate;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.DayValue;
import frontoffice.Util.MonatsWert;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Virtual aggregate of all incoming or all outgoing measure positions of one net. It is not stored
 * itself: insert and update return 0, and the key generator is null.
 */
public class InOutObject extends DBObject implements TimeValueInterface {
	Net net = null;
	boolean isIn = false;
	String name = null;
	
	public InOutObject(Net net,boolean isIn) throws Exception {
		this.net = net;
		this.isIn = isIn;
		// Only exactly "de" or "de_DE" gives German names; any other locale gives English.
		if (Locale.getDefault().equals(Locale.GERMAN) || Locale.getDefault().equals(Locale.GERMANY)) {
			if (isIn) {
				name = "eingehend";
			} else {
				name = "ausgehend";
			}
		} else {
			if (isIn) {
				name = "incoming";
			} else {
				name = "outgoing";
			}
		}
	}
	public Net getNet() {
		return net;
	}
	public boolean isIn() {
		return isIn;
	}
	public String getName() {
		return name;
	}
	public String getDescription() {
		return "";
	}
	public String toString() {
		return name;
	}
	public ArrayList<MeasurePos> measurePoss() throws Exception{
		return net.measurePoss(isIn);
	}
	/**
	 * Der Aufruf wird an die timeValues(from, till) Methode weitergereicht
	 * @param medium hier Platzhalter
	 * @param from -> von
	 * @param till -> bis
	 * @return ArrayList mit TimeValues
	 */
	public ArrayList<TimeValue> timeValues(Medium medium,long from,long till) {
		return timeValues(from,till);
	}
	/**
	 * siehe timeValues(int period,long from,long till,int startHour) mit der Tagesstartstunde
	 */
	public ArrayList<TimeValue> timeValues(int period,long from,long till) {
		return timeValues(period,from,till,FODate.getDayStartHour());
	}
	/**
	 * Bei Perioden ueber 15 Minuten werden die Werte ueber den DataCollector zusammengefasst
	 */
	public ArrayList<TimeValue> timeValues(int period,long from,long till,int startHour) {
		// Periods above 15 minutes (900 s) are aggregated; at or below that, raw values come back.
		if (period>15*60) {
			DataCollector c = new DataCollector(period,timeValues(from,till),canSum(),startHour);
			return c.dataList(from, till);
		} else {
			return timeValues(from, till); // das kann richtig viele datensaetze geben!
		}
	}
	public double getSum(long from, long till) {
		double ret = 0;
		for(TimeValue t : timeValues(from, till)) {
			ret += t.getCorrectedValue();
		}
		return ret;
	}
	/**
	 * Returns the largest period among the positions, 0 if there are none, and 900 if reading them
	 * fails.
	 */
	public int getPeriod() {
		int ret = 0;
		try {
			for(MeasurePos m : measurePoss()) {
				if(m.getPeriod() > ret)	{
					ret = m.getPeriod();
				}
			}
		}
		catch(Exception e){
			ret = 15*60;
			e.printStackTrace();
		}
		return ret;
	}	
	public ArrayList<TimeValue> timeValues(long from,long till) {
		HashMap<Long, TimeValue> map = new HashMap<Long, TimeValue>(); //zum schnelleren finden
		int maxPeriod = 0;
		int periodCount = 0;
		try {
			// Values from all positions with the same timestamp are summed.
			TimeValue sum = null;
			double vn = 0;
			for(MeasurePos measurePos : measurePoss()) {
				// Overwrites this object's flag, so afterwards it holds the flag of the last
				// position read.
				isIn = measurePos.isIn();
				if(measurePos.getPeriod() != maxPeriod) {
					if(measurePos.getPeriod() > maxPeriod) {
						maxPeriod = measurePos.getPeriod();
					}
					// Counts each time a period differs from the largest one so far. For example,
					// periods 900 then 3600 give a count of 2, and the data is resampled to 3600.
					periodCount++;
				}
				for(TimeValue v  : measurePos.timeValues(from, till)) {
					// Raw values are summed, not corrected values.
					vn = v.getValue(); //keine korrigierten werte!
					Long o = new Long(v.getTime());
					sum = map.get(o);
					if(sum == null){ //erst fuellen
						sum = new TimeValue(v.getTime(), vn);
						map.put(o, sum);
					} else { //addieren mit Werteliste
						sum.setValue((sum.getValue() + vn));
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		ArrayList<TimeValue> list = new ArrayList<TimeValue>(map.values());
		TimeValue.sortByTime(list);
		if(periodCount>1) { //verschiedene Perioden; ueber den DataCollector zusammenfassen
			DataCollector c = new DataCollector(maxPeriod,list,canSum());
			return c.dataList(from, till);
		} else {
		TimeValue.sortByTime(list);
		return list;
		}
	}
	public Medium getMedium() {
		return getNet().getMedium();
	}
	/**
	 * Wenn das Medium sich nicht summieren laesst muss hier kein Verhaeltnis zwischen Periode und Stundenwert gebildet werden
	 * @return Faktor von Periodenwert auf Stundenwert
	 */
	public double getPowerFactor() {
		double powerFactor = 1;
		if(getPeriod()>0) {
			 // Converts per-period values to hourly rates. For example, a period of 900 gives
			 // 3600/900 = 4.
			 powerFactor = (((double)3600)/((double)getPeriod()));
			 if(!canSum()) { //bei Sensoren (zB Temperatur) soll der Wert nicht hochgerechnet werden
				 powerFactor=1;
			 }
		 }
		return powerFactor;
	}
	/**
	 * 
	 * @param from
	 * @param till
	 * @return ArrayList mit Time Values zwischen den Tagesangaben
	 */
	public ArrayList<TimeValue> powerTimeValues(long from,long till) {
		// Both the raw and the corrected value of each element are scaled.
		ArrayList<TimeValue> list = timeValues(from,till);
		double f = getPowerFactor();
		for(TimeValue t : list) {
			t.setCorrectedValue(t.getCorrectedValue()*f);
			t.setValue(t.getValue()*f);
		}
		return list;
	}
	public ArrayList<DayValue> peakValues(long from, long till) {
		ArrayList<DayValue> list = new ArrayList<DayValue>();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(from);
		// Days start at the configured day start hour on the day of from, so the first day may
		// begin before from.
		c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long myFrom = c.getTimeInMillis();
		long myTill = 0;
		ArrayList<TimeValue> dayList = null;
		DayValue t = null;
		double min = 0;
		double max = 0;
		double sum = 0;
		double avg = 0;
		Calendar time = Calendar.getInstance(); //timestamp
		Calendar ctmp = Calendar.getInstance();
		// Runs at least once, even when from is not before till, and also adds entries for empty
		// days with count 0.
		do {
			c.add(Calendar.DAY_OF_YEAR,1);
			myTill = c.getTimeInMillis();
			dayList = timeValues(myFrom, myTill);
			if(dayList.size()>0) {
				min = dayList.get(0).getCorrectedValue();
				max = Double.NEGATIVE_INFINITY;
			} else {
				min = 0;
				max = 0;
			}
			time.setTimeInMillis(myFrom);
			sum = 0;
			avg = 0;
			for(TimeValue tv : dayList) {
				// The peak time is taken from the highest value; a day without values keeps the
				// day start time.
				if(tv.getCorrectedValue()>max) {
					ctmp.setTimeInMillis(tv.getTime());
					time.set(ctmp.get(Calendar.YEAR), ctmp.get(Calendar.MONTH), ctmp.get(Calendar.DATE));
					time.set(Calendar.HOUR_OF_DAY, ctmp.get(Calendar.HOUR_OF_DAY));
					time.set(Calendar.MINUTE, ctmp.get(Calendar.MINUTE));
					max = tv.getCorrectedValue();
				}
				if(tv.getCorrectedValue()<min) {
					min = tv.getCorrectedValue();
				}
				sum += tv.getCorrectedValue();
			}
			if(dayList.size()>0) {
				avg = sum/(double)dayList.size();
			}
			t = new DayValue(time.getTimeInMillis(), dayList.size(), min, max, sum, avg);
			list.add(t);
		myFrom = myTill;
		} while(myFrom<till);
		return list;
	}
	public ArrayList<MonatsWert> monthPeakValues(long from, long till) {
		ArrayList<MonatsWert> list = new ArrayList<MonatsWert>();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(till);
		c.set(Calendar.MILLISECOND, 0);
		till = c.getTimeInMillis();
		c.setTimeInMillis(from);
		c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long myFrom = c.getTimeInMillis();
		long myTill = 0;
		ArrayList<TimeValue> dayList = null;
		MonatsWert t = null;
		double min = 0;
		double max = 0;
		double sum = 0;
		double avg = 0;
		double factor = getPowerFactor();
		Calendar time = Calendar.getInstance();
		Calendar ctmp = Calendar.getInstance();
		do {
			// A "month" runs from the start date to the same date one month later, not from the
			// first of the month.
			c.add(Calendar.MONTH,1); // Abstand zw den Monaten
			myTill = c.getTimeInMillis();
			dayList = timeValues(myFrom, myTill); // die Werte des Monats
			if(dayList.size()>0) {
				// Starts max below and min above the first value, so the first value always sets
				// max and its time.
				min = dayList.get(0).getCorrectedValue()+1;
				max = dayList.get(0).getCorrectedValue()-1;
			} else {
				min = 0;
				max = 0;
			}
			time.setTimeInMillis(myFrom);
			sum = 0;
			avg = 0;
			for(TimeValue tv : dayList) {
				if(tv.getCorrectedValue()>max) {
					ctmp.setTimeInMillis(tv.getTime());
					time.set(ctmp.get(Calendar.YEAR), ctmp.get(Calendar.MONTH), ctmp.get(Calendar.DATE));
					time.set(Calendar.HOUR_OF_DAY, ctmp.get(Calendar.HOUR_OF_DAY));
					time.set(Calendar.MINUTE, ctmp.get(Calendar.MINUTE));
					max = tv.getCorrectedValue();
				}
				if(tv.getCorrectedValue()<min) {
					min = tv.getCorrectedValue();
				}
				sum += tv.getCorrectedValue();
			}
			if(dayList.size()>0) {
				avg = sum/(double)dayList.size();
			}
			// Only months that have values and whose stamp is not after till are kept.
			if(time.getTimeInMillis()<=till && dayList.size()>0) {
				if(canSum()) {
					// Min, max and avg are scaled to hourly rates, but the sum stays unscaled.
					t = new MonatsWert(time.getTimeInMillis(), dayList.size(), min*factor, max*factor, sum, avg*factor);
				}
				else {
					// For media that cannot be summed, the average takes the place of the sum.
					t = new MonatsWert(time.getTimeInMillis(), dayList.size(), min*factor, max*factor, avg*factor, avg*factor);
				}
				list.add(t);
			}
		myFrom = myTill;
		} while(myFrom<till);
		return list;
	}
	public String getUnit() {
		if (getNet().getMedium() != null)
			return getNet().getMedium().getUnit();
		else
			return "";
	}
	
	
	/**
	 * ID aus der Netz-ID, fuer ausgehend in die oberen Bits verschoben
	 */
	public long getid() {
		// Uses the low 16 bits of the net id. Outgoing ids are shifted up 32 bits so they differ
		// from incoming ones. For example, net id 5 gives 5 incoming and 21474836480 outgoing.
		long id = 0;
		if(isIn) {
			id = net.getid()&0xFFFF;
		} else {
			id = (net.getid()&0xFFFF) << 32;
		}
		if(id<0) {
			id*=(-1);
		}
		return id;
	}
	public Long getID() {
		return getid();
	}
	/**
	 * Liefert die Leistungseinheit des Mediums
	 */
	public String getPowerUnit() {
		if (getNet().getMedium() != null)
			return getNet().getMedium().getPowerUnit();
		else
			return "";
	}
	/**
	 * Prueft ob Medium sich summieren laesst
	 */
	public boolean canSum() {
		if (getNet().getMedium() != null)
			return getNet().getMedium().canSum();
		else
			return true;
	}
	/**
	 * Prueft ob Medium sich "mitteln" laesst
	 */
	public boolean canAvg() {
		if (getNet().getMedium() != null)
			return getNet().getMedium().canAvg();
		else
			return false;
	}
	/**
	 * Nicht unterstuetzt: gibt den Stacktrace aus und liefert einen leeren Wert
	 */
	public TimeValue getLastValue() {
		// Only prints a stack trace; the returned value has time 0 and value 0.
		Thread.dumpStack();
		return new TimeValue(0,0);
	}
	public int getObjectType() {
		return 999;
	}
	public String getMainTable() {
		return null;
	}
	/**
	 * @return 0, nicht implementiert
	 */
	public long insert() throws Exception {
		return 0;
	}
	/**
	 * @return 0, nicht implementiert
	 */
	public int update() throws Exception {
		return 0;
	}
	/**
	 * aus DBObject implementiert! NUll, nicht spezi
	 */
	public DBObjectList<DBObject> subList() {
		return null;
	}
	/**
	 * new Obj - NULL
	 */
	public DBObject getNew() throws Exception {
		return null;
	}
	/**
	 * key generator fuer in/out objecte null
	 */
	public DBKeyGenerator getKeyGenerator() {
		return null;
	}
	
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		try{
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction",getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp())); 
			j.put("isin", isIn);
			j.putNull("name", getName());
		}catch(Exception e) {
			e.printStackTrace();
		}
		return j;
	}
	
	@Override
	public void init(JSONObject j) {
		try{
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description=j.getString("description");
			timeStamp = j.getDate("timestamp").getTime();
			isIn = j.getBooleanNull("isin");
			name = j.getStringNull("name");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public Color getColor(int pos) {
		return getMedium().getColor(pos);
	}
	
	/**
	 * returns null
	 */
	public MeasureType getMeasureType() {
		return null;
	}
}
