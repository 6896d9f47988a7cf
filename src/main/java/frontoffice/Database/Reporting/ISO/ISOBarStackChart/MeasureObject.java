/*
 * Collects the time series of one measure type and folds them into one bar series. add keeps every
 * list and widens the from/till range to cover the first and last entry of each. values scales
 * every entry by factor, maps its timestamp through roundTime to a calendar bucket such as hour of
 * day or month, and sums entries that share a bucket. It returns one TimeValue per bucket, sorted
 * by key. roundLists applies similar bucketing in place to a list the caller passes in.
 */
package frontoffice.Database.Reporting.ISO.ISOBarStackChart;

import frontoffice.Util.TimeValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MeasureObject {

	/**
	 * One entry per add call, in call order; each list is stored as given.
	 */
	ArrayList<ArrayList<TimeValue>> dataLists = new ArrayList<ArrayList<TimeValue>>();
	String name = null;
	/**
	 * 0 means no data yet, and add treats it as unset; the same holds for till.
	 */
	long from = 0;
	long till = 0;
	int period = 0;
	String unit = null;
	int timeType = 0;
	double factor = 1;
	
	public MeasureObject(String name, int period, int timeType, String unit, double factor){
		this.period = period;
		this.name = name;
		this.unit = unit;
		this.timeType = timeType;
		this.factor = factor;
	}

	public String getName() {
		return name;
	}

	/**
	 * Assumes each list is in time order, since only its first and last entries set the range;
	 * lists spanning 100..200 and then 50..150 give from 50 and till 200. An empty list is stored
	 * but leaves the range unchanged.
	 */
	public void add(ArrayList<TimeValue> list) {
		dataLists.add(list);
		if (list.size() > 0) {
			if (from == 0) {
				from = list.get(0).getTime();	
			}
			if (till == 0) {
				till = list.get(list.size()-1).getTime();
			}
			if (list.get(0).getTime() < from) {
				from = list.get(0).getTime();	
			}
			if (list.get(list.size()-1).getTime() > till) {
				till = list.get(list.size()-1).getTime();	
			}
		}		
	}
	
	public long getFrom() {
		return from;
	}
	
	public long getTill() {
		return till;
	}
	
	public String getUnit() {
		return unit;
	}

	public ArrayList<TimeValue> values() {
		// Keyed by bucket index rather than by date, so values from different days in the same
		// bucket are added together; with period 3600, readings at 10:15 on two days both land in
		// key 10.
		HashMap<Long,TimeValue> map = new HashMap<Long,TimeValue>();		
		TimeValue sum = null;
		long timeRounded = 0;
		
		for (ArrayList<TimeValue> dataList : dataLists) {
			for (TimeValue timeValue : dataList) {				
				timeRounded = roundTime(timeValue.getTime());	  			
		  		sum = map.get(timeRounded);
		  		if (sum == null) {
		  			sum = new TimeValue();		  		
		  			// The bucket index itself is stored as the time of the sum.
		  			sum.setTimeNotRounded(timeRounded);		  		 
		  			// Each value is scaled before summing; with factor 1000, entries 2 and 3 give
		  			// 5000.
		  			sum.setValue(timeValue.getValue()*factor);
		  			sum.setCorrectedValue(timeValue.getCorrectedValue()*factor);
		  			map.put(timeRounded,sum);
		  			
		  		} else {
		  			sum.setValue(sum.getValue() + timeValue.getValue()*factor);
		  			sum.setCorrectedValue(sum.getCorrectedValue() + timeValue.getCorrectedValue()*factor);
		  		}				
			}
		}
		
		ArrayList<TimeValue> list = new ArrayList<TimeValue>(map.values());
		TimeValue.sortByTime(list);
		return list;
	}
	
	// Maps a timestamp to its bucket index (hour, day, weekday, week or month) for the period
	public long roundTime(long time) {
		// Uses the default time zone and locale, so bucket boundaries follow local time.
		Calendar calendar = Calendar.getInstance();
		
		calendar.setTimeInMillis(time);
		
		if (period == 3600) {			
			time = calendar.get(Calendar.HOUR_OF_DAY);
		} else if (period == 7200){				
			// Steps back one hour and then down to the even hour, so 14:00 becomes 13 and then 12,
			// while 15:00 becomes 14.
			calendar.add(Calendar.HOUR,-1);
			if (calendar.get(Calendar.HOUR_OF_DAY) % 2 != 0) {
				calendar.add(Calendar.HOUR,-1);
			}
			time = calendar.get(Calendar.HOUR_OF_DAY);			
	  	 } else if (period == 86400 && (timeType == 3 || timeType == 7)) {		  		
	  		// Subtracting a day files a stamp at 00:00 on the 5th under day 4; timeType 3 or 7
	  		// selects day of month, and other types select day of week, with Sunday as 1.
	  		calendar.add(Calendar.DAY_OF_YEAR,-1);
			time = calendar.get(Calendar.DAY_OF_MONTH);
	  	 } else if (period == 86400){		  		
	  		calendar.add(Calendar.DAY_OF_YEAR,-1);
			time = calendar.get(Calendar.DAY_OF_WEEK);
	  	 } else if (period == 604800){		  		
	  		// Integer division groups the days of a month: days 1 to 6 give 0, 7 to 13 give 1, and
	  		// 28 to 31 give 4.
	  		time = calendar.get(Calendar.DAY_OF_MONTH) / 7;
	  	 } else if (period == 2592000){
	  		// Stepping back 10 seconds puts a stamp at 00:00 on the 1st into the previous month,
	  		// and months count from 0. A period not matched above returns the timestamp unchanged.
	  		calendar.setTimeInMillis(time - 10000);
  			time = calendar.get(Calendar.MONTH);
  					
	  	 }
		return time;		
	}
	
	/**
	 * Overwrites each entry's time with its bucket index in place. Unlike roundTime, the hourly
	 * case also steps back one hour, so 10:00 becomes 9. A list under an unmatched period is left
	 * untouched.
	 */
	public void roundLists(ArrayList<TimeValue> list) {
		Calendar calendar = Calendar.getInstance();
		
		if (period == 3600) {
			for (TimeValue timeValue : list) {
				calendar.setTimeInMillis(timeValue.getTime());
				calendar.add(Calendar.HOUR,-1);
				timeValue.setTimeNotRounded(calendar.get(Calendar.HOUR_OF_DAY));				
			}
			
		} else if (period == 7200){
			for (TimeValue timeValue : list) {
				calendar.setTimeInMillis(timeValue.getTime());
				calendar.add(Calendar.HOUR,-1);
				if (calendar.get(Calendar.HOUR_OF_DAY) % 2 != 0) {
					calendar.add(Calendar.HOUR,-1);
				}
				timeValue.setTimeNotRounded(calendar.get(Calendar.HOUR_OF_DAY));
				
			}
		 } else if (period == 86400 && (timeType == 3 || timeType == 7)) {
			for (TimeValue timeValue : list) {
				calendar.setTimeInMillis(timeValue.getTime());
				calendar.add(Calendar.DAY_OF_YEAR,-1);
				timeValue.setTimeNotRounded(calendar.get(Calendar.DAY_OF_MONTH));				
			}
			
		} else if (period == 86400){
			for (TimeValue timeValue : list) {
				calendar.setTimeInMillis(timeValue.getTime());
				calendar.add(Calendar.DAY_OF_YEAR,-1);
				timeValue.setTimeNotRounded(calendar.get(Calendar.DAY_OF_WEEK));
			 }
		 } else if (period == 604800){
			for (TimeValue timeValue : list) {
				calendar.setTimeInMillis(timeValue.getTime());
				timeValue.setTimeNotRounded(calendar.get(Calendar.DAY_OF_MONTH) / 7);				
			}
		 } else if (period == 2592000){
			for (TimeValue timeValue : list) {
				calendar.setTimeInMillis(timeValue.getTime()-10000);
				timeValue.setTimeNotRounded(calendar.get(Calendar.MONTH));				
			}
		 }		
	}
}
