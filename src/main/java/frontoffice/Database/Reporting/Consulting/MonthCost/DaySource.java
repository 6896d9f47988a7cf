/*
 * Turns a channel's or measure position's daily values into daily costs and files them by week and
 * weekday. The constructor truncates from to midnight and runs init. init reads one value per
 * 86400 seconds, prices it through the contract found by getContract, and stores a DayCost in map.
 * getList then hands back one week's costs from Monday to Sunday, and weekCount holds the highest
 * week number seen, which callers loop up to.
 */
package frontoffice.Database.Reporting.Consulting.MonthCost;

import frontoffice.Database.Agreement.ChannelContractRel;
import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Agreement.MPContractRel;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/** 
 * DaySource
 *
 * description: daily costs of a channel or measure position, grouped by week and day of week.
 */

public class DaySource
{
    long from = 0;
    long till = 0;
    TimeValueInterface object = null;
    /**
     * Maps a week number to a map from Calendar day of week (Sunday 1 to Saturday 7) to that day's
     * cost.
     */
    HashMap<Integer,HashMap<Integer,DayCost>> map = new HashMap<Integer,HashMap<Integer,DayCost>>();
    int weekCount = 0;
    
    /** 
     * DaySource
     * @param from
     * @param object
     */
    public DaySource(TimeValueInterface object,long from,long till)
    {
        this.object = object;
        this.till = till;
        
        // from is cut to local midnight, so a from at 14:30 starts the series at 00:00 of the same
        // day.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        this.from = c.getTimeInMillis();
        
        init();
    }
    
    public Contract getContract(TimeValueInterface o)
    {
    	Contract contract = null;
    		
        try
        {		
			// Takes the contract of the last relation returned for from; any failure is printed
			// and null returned, which init treats as having no contract.
			if (o instanceof MeasurePos)
			{
				DBObjectList<MPContractRel> list = ((MeasurePos)o).mpContractRels(from);
				if (list.size()>0)
					contract = list.get(list.size()-1).getContract();
			}
			else if (o instanceof Channel)
			{
				DBObjectList<ChannelContractRel> list = ((Channel)o).channelContractRels(from);
				if (list.size()>0)
					contract = list.get(list.size()-1).getContract();
			}
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
      
        return contract;
    }
    
    public void init()
    {
        int dayOfWeek = 0;
        int week = 0;
        double price = 0;
        double cost = 0;
        HashMap<Integer,DayCost> dayMap = null;
        
        try
        {
            Calendar current = Calendar.getInstance();
            Contract contract = getContract(object);
            
        	DayCost dayCost = null;
        	
			Debug.println("from:"+Toolbox.getTimeString(from)+" till:"+Toolbox.getTimeString(till));
            // One time value per day, 86400 seconds apart.
            for (TimeValue tv:object.timeValues(86400, from, till))
            {
                // The type 1 price is tried first and type 2 only when it is zero or negative;
                // without a contract, price stays 0, so every cost is 0.
                if (contract!=null)
                {
                    price = contract.getPrice(1, tv.getTime());
                    if (price<=0)
                        price = contract.getPrice(2, tv.getTime());
                    if (price<=0)
                        price = contract.getPrice(1, tv.getTime());
                }
                
                cost = tv.getValue()*price;

                // Because of the one-day step back, a value stamped 00:00 on the first of a month
                // is filed under the previous month's last day, with that day's weekday and week
                // number.
                current.setTimeInMillis(tv.getTime());
                // Dayofweek von vorhergehenden Tag verwenden
                current.add(Calendar.DAY_OF_YEAR, -1);
                dayOfWeek = current.get(Calendar.DAY_OF_WEEK);
                // WEEK_OF_MONTH is 0 for leading days that fall short of the locale's first week,
                // so after the +1 the week keys start at 1 or 2, depending on locale and month.
                week = current.get(Calendar.WEEK_OF_MONTH)+1;
                
                if (week>weekCount)
                	weekCount = week;
                
                dayMap = map.get(week);
                if (dayMap == null)
                {
                    dayMap = new HashMap<Integer,DayCost>();
                    map.put(week, dayMap);
                }
                
                // A DayCost keeps the weekday number, its name, the raw cost for charting and a
                // two-decimal euro text; a later value with the same week and weekday replaces the
                // earlier one.
                dayCost = new DayCost(dayOfWeek);
                dayCost.setDayName(Toolbox.getTimeString("EEEEEEE", current.getTime()));
                dayCost.setCostDouble(cost);
    	        dayCost.setCost(FOFormat.formatNumber(cost,2)+" €");
                dayMap.put(dayOfWeek, dayCost);
            }
        }
        catch (Exception e)
        {
            // An error stops the loop and leaves map with whatever was filed so far.
            e.printStackTrace();
        }
    }
    
    public ArrayList<DayCost> getList(int week)
    {
        ArrayList<DayCost> list = null;
        DayCost dayCost = null;
        HashMap<Integer, DayCost> dayMap = map.get(week);
        Calendar.getInstance();
        
        // Returns null for a week with no entry; otherwise the list is never empty and runs Monday
        // to Sunday, skipping days without a cost.
        if (dayMap!=null)
        {
        	list = new ArrayList<DayCost>();
        	
        	// MONDAY=2, TUESDAY=3, WEDNESDAY=4, THURSDAY=5, FRIDAY=6, SATURDAY=7, SUNDAY=1
        	dayCost = dayMap.get(Calendar.MONDAY);
        	if (dayCost!=null)
        		list.add(dayCost);
        	dayCost = dayMap.get(Calendar.TUESDAY);
        	if (dayCost!=null)
        		list.add(dayCost);
        	dayCost = dayMap.get(Calendar.WEDNESDAY);
        	if (dayCost!=null)
        		list.add(dayCost);
        	dayCost = dayMap.get(Calendar.THURSDAY);
        	if (dayCost!=null)
        		list.add(dayCost);
        	dayCost = dayMap.get(Calendar.FRIDAY);
        	if (dayCost!=null)
        		list.add(dayCost);
        	dayCost = dayMap.get(Calendar.SATURDAY);
        	if (dayCost!=null)
        		list.add(dayCost);
        	dayCost = dayMap.get(Calendar.SUNDAY);
        	if (dayCost!=null)
        		list.add(dayCost);
        }
        
        return list;
    }
    
    /**
     * Test run for one channel over a fixed month, printing weeks 1 to 5; the JVM exits at the
     * end, even after an error.
     */
    public static void main(String[] args)
    {
        try
        {
            DBFactory factory = TestFactory.getFactory();
            
    		Channel channel = Channel.find(factory, "TestG", "Kanal1");
    		Debug.println("Channel:"+channel.getDevice().getName()+"/"+channel.getName());
    		
            // Standardabfrage
    		Calendar fromC = Toolbox.getCalendar(2012, Calendar.JUNE, 1);
    		Calendar tillC = Toolbox.getCalendar(2012, Calendar.JULY, 1);
            
    		DaySource daySource = new DaySource(channel,fromC.getTimeInMillis(),tillC.getTimeInMillis());
    		
    		ArrayList<DayCost> list = null;
    		
    		for (int i=1;i<6;i++)
    		{
	    		Debug.println("week:"+i);
	    		list = daySource.getList(i);
	    		if (list!=null)
	    		{
	    			for (DayCost dayCost:list)
	    			{
	                	Debug.println(dayCost.getDayName()+" "+dayCost.getCost());
	    			}
	    		}
    		}
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        System.exit(0);
        
    }

	public int getWeekCount() {
		return weekCount;
	}

	/**
	 * Overrides the week count that DayCostChart loops up to.
	 */
	public void setWeekCount(int weekCount) {
		this.weekCount = weekCount;
	}

    
}
