/*
 * At construction, computes sums of a time-value source for the month and the year-to-date before
 * a cut-off, the same spans a year earlier, and the previous calendar year with its average value.
 * It also derives the percentage change between the two year-to-date sums and a number read from
 * the description; the getters only return these stored results.
 */
package frontoffice.Database.Reporting.Customer.Remmers;

import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.util.ArrayList;
import java.util.Calendar;

public class YearObject {
	TimeValueInterface object=null;
	Calendar c=Calendar.getInstance();
	double monthCurrent=0;
	double monthBefore=0;
	double rangeCurrent=0;
	double rangeBefore=0;
	double yearBefore=0;
	double avgBefore=0;
	double divPercent=0;
	long till=0;
	double raum=0;
	public YearObject(TimeValueInterface object,long till)
	{
		this.object=object;
		this.till=till;
		init();
	}
	
	public void init()
	{
		try
		{
			// Each span ends at till and keeps its day and time of day; setting MONTH to January
			// turns the one-month span into a year-to-date span.
			c.setTimeInMillis(till);
			c.add(Calendar.MONTH,-1);
			monthCurrent=object.getSum(c.getTimeInMillis(),till);
			c.set(Calendar.MONTH,Calendar.JANUARY);
			rangeCurrent=object.getSum(c.getTimeInMillis(),till);
			c.setTimeInMillis(till);
			c.add(Calendar.YEAR,-1);
			long myTill=c.getTimeInMillis();
			c.add(Calendar.MONTH,-1);
			monthBefore=object.getSum(c.getTimeInMillis(),myTill);
			c.set(Calendar.MONTH,Calendar.JANUARY);
			rangeBefore=object.getSum(c.getTimeInMillis(),myTill);
			// The previous calendar year runs from January of last year to January of till's year,
			// at till's day and time.
			c.setTimeInMillis(till);
			c.set(Calendar.MONTH,Calendar.JANUARY);
			myTill=c.getTimeInMillis();
			c.add(Calendar.YEAR,-1);
			yearBefore=object.getSum(c.getTimeInMillis(),myTill);
			ArrayList<TimeValue> list=object.powerTimeValues(c.getTimeInMillis(),myTill);
			if(list.size()>0)
			{
				double sum=0;
				for(TimeValue t:list)
				{
					sum=sum+t.getValue();
				}
				avgBefore=sum/list.size();
			}
			// Left at 0 if either range is zero; e.g. 120 now against 100 before gives 20.
			if(rangeCurrent!=0 && rangeBefore!=0)
				divPercent=(rangeCurrent-rangeBefore)/rangeBefore*100d;
			//Im Namen steht meist der Raum mit [Raum]
			if(object.getDescription()!=null)
			{
				int pos= object.getDescription().toLowerCase().indexOf("raum");
				if(pos>=0)
				{
					// Takes the first bracket pair after "raum", so "Raum [12]" yields 12; text
					// that is not a number throws, leaving raum at 0.
					int pos1=object.getDescription().indexOf("[",pos);
					int pos2=object.getDescription().indexOf("]",pos);
					if(pos1>=0 && pos2>pos1)
					{
						String n=object.getDescription().substring(pos1+1,pos2);
						raum=Integer.parseInt(n);
					}
				}
			}
		}
		catch(Exception e)
		{
			// An exception stops the remaining steps, so the fields not yet computed keep 0.
			e.printStackTrace();
		}
	}
	public double getMonthCurrent() {
		return monthCurrent;
	}
	public double getRangeCurrent() {
		return rangeCurrent;
	}
	public double getRangeBefore() {
		return rangeBefore;
	}
	public double getYearBefore() {
		return yearBefore;
	}
	public double getAvgBefore() {
		return avgBefore;
	}
	public double getDivPercent() {
		return divPercent;
	}
	public double getMonthBefore() {
		return monthBefore;
	}
	public double getRaum() {
		return raum;
	}
	
	
}
