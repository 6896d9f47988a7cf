/*
 * Folds timestamped values onto one reference day by their time of day. Values from different days
 * with the same clock time share a bucket. list returns one TimeValue per bucket, using the
 * bucket's average, sorted by time.
 */
package frontoffice.Database.Communication;

import frontoffice.Util.TimeValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DayMap
{
/**
 * This single Calendar in the default time zone is reused by every addValue call.
 */
Calendar calendar=null;
int type=0;
HashMap<Long,MyValue> map=new HashMap<Long,MyValue>();

public DayMap(int type)
{
	this.type=type;
	calendar=Calendar.getInstance();	
}

public void addValue(long time,double value)
{
	// map the value onto a single day
	calendar.setTimeInMillis(time);
	// set day to 1970-1-1
	calendar.set(Calendar.YEAR,1970);
	calendar.set(Calendar.MONTH,0);
	// Only hour and minute are tested, so any time from 00:00:00 to 00:00:59 goes to day 2 and
	// sorts after 23:59 of day 1.
	if(calendar.get(Calendar.HOUR_OF_DAY)==0 && calendar.get(Calendar.MINUTE)==0 )
		// midnight counts as the end of the day
		calendar.set(Calendar.DAY_OF_MONTH,2);
	else
		calendar.set(Calendar.DAY_OF_MONTH,1);
	time=calendar.getTimeInMillis();
	MyValue mv=map.get(time);
	if(mv==null)
	{
		mv=new MyValue();
		map.put(time,mv);
	}
	mv.addValue(value);
}

public ArrayList<TimeValue> list()
{
	ArrayList<TimeValue> list= new ArrayList<TimeValue>();
	TimeValue tv=null;
	MyValue mv=null;
	for(Long t:map.keySet())
	{
		mv=map.get(t);
		if(mv!=null)
		{
			tv=new TimeValue(t,mv.getAvgValue());
			list.add(tv);
		}
	}
	TimeValue.sortByTime(list);
	return list;
}

}
