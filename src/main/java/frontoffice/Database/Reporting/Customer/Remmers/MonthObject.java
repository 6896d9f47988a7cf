/*
 * Holds time values fetched once for a span and finds the first whose stamp falls in a given year
 * and month, reusing one Calendar for every lookup.
 */
package frontoffice.Database.Reporting.Customer.Remmers;

import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class MonthObject {
	TimeValueInterface object=null;
	ArrayList<TimeValue> list=null;
	Calendar c=Calendar.getInstance();
	public MonthObject(TimeValueInterface object,long from,long till)
	{
		list=object.timeValues(3600*24*30, from, till);
	}
	
	public TimeValue get(int year,int month)
	{
		TimeValue ret=null;
		try
		{
			Iterator iterator=list.iterator();
			TimeValue t=null;
			while(iterator.hasNext())
			{
				t=(TimeValue)iterator.next();
				c.setTimeInMillis(t.getTime());
				// Stamps are shifted back one month first, so a value stamped in February matches
				// month 0 (January).
				c.add(Calendar.MONTH,-1);
				if(c.get(Calendar.YEAR)==year)
				{
					if(c.get(Calendar.MONTH)==month)
					{
						ret=t;
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	public static void main(String[]arg)
	{
		
	}
}
