/*
 * Builds one metering-location group of an MSCONS message: a LOC segment, the start DTM and the
 * period DTM, followed by a line group and a quantity group for each calendar day of data.
 * createParts first runs create, which splits dataList into DayPart objects via createDayParts and
 * pairs each DayPart with an MSConsSegmentGroup9 and an MSConsSegmentGroup10. It then asks each
 * child for its parts and appends them in order. dayParts and segmentList are only appended to and
 * the values are scaled in place, so a second createParts call adds a second set of children and
 * scales the same values again.
 */
package frontoffice.Database.Reporting.MSCONS;

import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.util.ArrayList;
import java.util.Calendar;

public class MSConsSegmentGroup6 extends MSConsSegment
{
	
	String loc = null;
	String dtmStart = null;
	String dtmPeriod = null;
	
	String location = null;
	int period = 0;
	
	int dataType = 0;
	
	String obis = null;
	
	ArrayList<TimeValue> dataList = null;
	ArrayList<MSConsSegment> segmentList = new ArrayList<MSConsSegment>();
	ArrayList<DayPart> dayParts = new ArrayList<DayPart>();
	
	long startTime = 0;
	
	public MSConsSegmentGroup6(MSConsDocument document, int dataType,ArrayList<TimeValue> dataList, String location, int period,String obis)
	{
		super(document);
		this.dataType = dataType;
		this.location = location;
		this.period = period;
		this.obis = obis;
		this.dataList = dataList;
		if(dataList.size()>0)
		{
			// The first value's time marks the end of its interval, so the group starts one period
			// earlier; a first value at 00:15 with period 15 gives 00:00. An empty list leaves
			// startTime at 0, which getDtmStart rejects with an Exception.
			startTime = dataList.get(0).getTime()-(period*60L*1000L);
			
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(startTime);
			c.set(Calendar.MILLISECOND,0);
			c.set(Calendar.SECOND,0);
		}
	}

	
	
	
	private String getLoc() throws Exception
	{
		if(getLocation()!=null)
		{
			loc = "LOC+172+"+getLocation()+"::89";
		}
		else
		{
			throw new Exception("Error: getLocation() null");
		}
		return loc;
	}
	
	
	private String getDtmStart() throws Exception
	{
		if(getStartTime()>0)
		{
			dtmStart = "DTM+163:"+getDate(getStartTime())+":303";
		}
		else
		{
			throw new Exception("Error: getStartTime() 0");
		}
		return dtmStart;
	}
	
	
	private String getDtmPeriod() throws Exception
	{
		if(getPeriod()>0)
		{
			// The period is in minutes, giving for example DTM+672:15:806.
			dtmPeriod = "DTM+672:"+getPeriod()+":806";
			
		}
		else
		{
			throw new Exception("Error: getPeriod() 0");
		}
		return dtmPeriod;
	}
	


	public String getLocation()
	{
		return location;
	}


	public void setLocation(String location)
	{
		this.location = location;
	}


	@Override
	public void createParts() throws Exception
	{
		create();
		
		partList.clear();
		partList.add(getLoc());
		partList.add(getDtmStart());
		partList.add(getDtmPeriod());

		
		for(MSConsSegment segment : segmentList)
		{
			segment.createParts();
			for(String s : segment.partList)
			{
				partList.add(s);
			}
		}
	}
	
	
	public long getStartTime()
	{
		return startTime;
	}




	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}




	public int getPeriod()
	{
		return period;
	}




	public void setPeriod(int period)
	{
		this.period = period;
	}


	
	/**
	 * Groups the values into local calendar days. Each day is a window (from, till], so a value
	 * stamped at midnight belongs to the day that ends there. Day boundaries come from
	 * Calendar.add, so days with a daylight-saving change are 23 or 25 hours long.
	 */
	public void createDayParts() throws Exception
	{
		TimeValue firstTV = null;
		if(dataList.size()>0)
		{
			firstTV = dataList.get(0);
			
			Calendar c = Calendar.getInstance();
			// One millisecond back, so a first value stamped exactly at midnight opens the day before.
			c.setTimeInMillis(firstTV.getTime()-1);
			c.set(Calendar.HOUR_OF_DAY,0);
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			c.set(Calendar.MILLISECOND,0);
			
			long from = c.getTimeInMillis();
			c.add(Calendar.DAY_OF_YEAR, 1);
			long till = c.getTimeInMillis();
			
			ArrayList<TimeValue> dayValues = new ArrayList<TimeValue>();
			// Scales each interval value to an hourly rate: period 15 gives factor 4.0, which
			// turns 2.5 into 10.0. Both the value and the corrected value of the caller's
			// TimeValue objects change in place, and a zero period would make the factor infinite.
			double factor = (double)60/(double)period;
			DayPart dayPart = null;
			
			int laufendeNr = 0;
			int count;
			for(TimeValue tv : dataList)
			{
				if(tv.getTime()>from && tv.getTime()<=till)
				{
					tv.setValue(tv.getValue()*factor);
					tv.setCorrectedValue(tv.getCorrectedValue()*factor);
					dayValues.add(tv);
				}
				else
				{
					laufendeNr ++;
					dayPart = new DayPart(laufendeNr,from,till,dayValues);
					dayParts.add(dayPart);
					count = 0;
					do
					{
						count ++;
						from = till;
						c.add(Calendar.DAY_OF_YEAR, 1);
						till = c.getTimeInMillis();
					} while(tv.getTime()>till && count<500);
					
					if(count>=500)
					{
						throw new Exception("Error: createDayParts() "+Toolbox.getTimeString(tv.getTime()));
					}
					
					dayValues = new ArrayList<TimeValue>();
					if(tv.getTime()>from && tv.getTime()<=till)
					{
						tv.setValue(tv.getValue()*factor);
						tv.setCorrectedValue(tv.getCorrectedValue()*factor);
						dayValues.add(tv);
					}
				}
			}
			// Closes the last day, since no later value exists to send the loop through the else
			// branch.
			if(dayValues.size()>0)
			{
				laufendeNr ++;
				dayPart = new DayPart(laufendeNr,from,till,dayValues);
				dayParts.add(dayPart);
			}
			
		}
	}
	
	
	
	public void create() throws Exception
	{
		createDayParts();
		
		
		
		String unit = null;
		
		// OBIS parsing throws on a malformed code. The unit comes from the code's third field; for
		// example, 1-1:1.29.0 yields kWh.
		OBIS o = new OBIS(obis);
		unit = o.getMediumUnit();
		
		MSConsSegmentGroup9 msConsSegmentGroup9 = null;
		MSConsSegmentGroup10 msConsSegmentGroup10 = null;

		for(DayPart dayPart : dayParts)
		{
			// Each day gets its own LIN numbered by dayPart.getNr(), followed by its quantities
			// with the shared unit, data type and period.
			msConsSegmentGroup9 = new MSConsSegmentGroup9(document,dayPart.getNr(),obis);
			segmentList.add(msConsSegmentGroup9);
			
			msConsSegmentGroup10 = new MSConsSegmentGroup10(document,dataType,unit,period,dayPart.getDataList());
			segmentList.add(msConsSegmentGroup10);
		}
	}
	
}
