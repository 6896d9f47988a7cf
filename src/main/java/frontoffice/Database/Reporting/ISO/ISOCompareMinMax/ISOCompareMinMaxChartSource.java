package frontoffice.Database.Reporting.ISO.ISOCompareMinMax;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Debug;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportMedium;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * Time value list source for min/max comparison charts.
 */
public class ISOCompareMinMaxChartSource extends ReportSource
{
	/**
	 * Holds a single placeholder bean once built. The compared series are served through list(int)
	 * and dataLists(), not through this list.
	 */
	ArrayList<ISOCompareMinMaxChartBean> list = null;
	Map<String,Object> params = new HashMap<String,Object>();

	ArrayList<TimeValue> valueList1 = null;
	ArrayList<TimeValue> valueList2 = null;
	ArrayList<TimeValue> valueList3 = null;
	/**
	 * dataLists and nameList are filled in step, so index 0 is the latest span, 1 the one before
	 * and 2 the one before that.
	 */
	ArrayList<ArrayList<TimeValue>> dataLists = new ArrayList<ArrayList<TimeValue>>();
	ArrayList<String> nameList = new ArrayList<String>();

	boolean isTest = true;

	long reportFrom = 0;
	long reportTill = 0;

	Report report = null;

	TimeValueInterface object = null;

	String unit = null;
	
	Color color1 = null;
	Color color2 = null;
	Color color3 = null;


	/**
	 * Creates a source in test mode with sample values.
	 */
	public ISOCompareMinMaxChartSource()
	{
		super(ISOCompareMinMaxChartBean.class);
		isTest = true;
        color1=Color.red;
        color2=Color.blue;
        color3=Color.green;
	}


	/**
	 * Creates a source for the given object and report configuration.
	 *
	 * @param report the report definition
	 * @param object the source dataset
	 */
	public ISOCompareMinMaxChartSource(Report report,TimeValueInterface object)
	{
		super(ISOCompareMinMaxChartBean.class);

		this.report = report;
		reportFrom = report.getFromTime();
		reportTill = report.getTillTime();
		this.object = object;

		isTest = false;
		
		Medium m = object.getMedium();
		// Medium colors are used only when both color2 and color3 are non-empty. Otherwise all
		// three fall back to red, blue and green, even if a first color is set.
		if (m!=null && m.getColor2()!=null && m.getColor2().length()>0 &&
			m.getColor3()!=null && m.getColor3().length()>0)
		{
 			color1=m.getColor(1);
	        color2=m.getColor(2);
    	    color3=m.getColor(3);
		}
		else
		{
	        color1=Color.red;
	        color2=Color.blue;
	        color3=Color.green;
		}

        try 
        {
        	// Both calls need report and object assigned above. An exception is only printed, so
        	// the source can end up with fewer than three data lists.
        	createList();
        	createValueLists();
		} 
        catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Return the run time report title placeholder from the report definition.
	 * 
	 * @return the report title
	 */
	public String getTitle()
	{
		String ret = report.getTitle();
		// A title of only spaces counts as missing and is replaced by the report name.
		if (ret==null || ret.trim().length()==0)
			ret = report.getName();
		
		return ret;
	}

	/**
	 * Return the run time report subtitle placeholder from the report definition.
	 * 
	 * @return the report subtitle
	 */
	public String getSubTitle()
	{
		String ret = report.getSubTitle();
		// Unlike the title, the subtitle is not trimmed, so a subtitle of only spaces is kept.
		if (ret==null || ret.length()==0)
		{
			if (object instanceof StructureDataSource)
			{
				StructureDataSource s = (StructureDataSource)object;
				ret = s.getStructure().getName()+"/"+s.getName();
			}
			else
			if (object instanceof Channel)
			{
				Channel s = (Channel)object;
				ret = s.getDevice().getName()+"/"+s.getName();
			}
			else
			{
				ret = object.getName(); 
			}
		}
		return ret;
	}

	/**
	 * Return the run time report footer placeholder from the report definition.
	 * 
	 * @return the report footer
	 */
	public String getFooterText()
	{
		String ret = report.getFooter();
		if (ret==null)
			ret = "";
		
		return ret;
	}


	/**
	 * Create JRBeanCollectionDataSource for jasper-report.
	 */
	public JRDataSource create(JasperReport report) throws JRException
	{
		// In test mode the bean list is rebuilt on every call.
		if (isTest)
			createTestList();

		JRBeanCollectionDataSource ret =  new JRBeanCollectionDataSource(list);
		return ret;
	}
	
	/**
	 * Create list for testing.
	 */
	public void createTestList()
	{
		list = new ArrayList<ISOCompareMinMaxChartBean>();
	
		ISOCompareMinMaxChartBean b = new ISOCompareMinMaxChartBean(0,0);
		list.add(b);
	}
	
	
	
	/**
	 * Create list for jasper-report.
	 */
	public ArrayList<ISOCompareMinMaxChartBean> createList() throws Exception 
	{
		if (list==null)
		{
			// Built once. Later calls return the same list.
			list = new ArrayList<ISOCompareMinMaxChartBean>();
			ISOCompareMinMaxChartBean b = new ISOCompareMinMaxChartBean(0,0);
			list.add(b);

		 	sortByValue(list);
		}
		
		return list;
	}
	
	
	/** 
	 * Sort list by value. 
	 */
	public static synchronized void sortByValue(ArrayList<ISOCompareMinMaxChartBean> list) 
	{
		Comparator<ISOCompareMinMaxChartBean> myComparator = new Comparator<ISOCompareMinMaxChartBean>() 
		{
			@Override
			public int compare(ISOCompareMinMaxChartBean o1, ISOCompareMinMaxChartBean o2) 
			{
				int ret=0;
				
				// Sorts in place, highest getWert first.
				if (o2.getWert()-o1.getWert()>0)
					ret = 1;
				else
					ret = -1;
			
				return ret;
			}
		};

		Collections.sort(list, myComparator);
	}

	/**
	 * Return label name for group.
	 * 
	 * @param index index of group
	 * @return label name for group
	 */
	public String getName(int index)
	{
		// Valid only for indexes 0 to 2, and only after createValueLists has added names.
		String ret = nameList.get(index);
		return ret;
	}

	
	public void dispose(JRDataSource dataSource) throws JRException 
	{}


	/**
	 * Return map of parameters for the report.
	 * 
	 * @return map of parameters for the report
	 */
	@Override
	public Map<String, Object> getParams() 
	{
		return params;
	}


	/**
	 * Set map of parameters for the report.
	 * 
	 * @param params map of parameters for the report
	 */
	public void setParams(Map<String, Object> params) 
	{
		this.params = params;
	}


	/**
	 * Return begin time of the report period as milliseconds.
	 * 
	 * @return begin time of the report period as milliseconds
	 */
	public long getReportFrom()
	{
		return reportFrom;
	}


	/**
	 * Set begin time of the report period as milliseconds.
	 * 
	 * @param reportFrom begin time of the report period as milliseconds
	 */
	public void setReportFrom(long reportFrom)
	{
		this.reportFrom = reportFrom;
	}


	/**
	 * Return end time of the report period as milliseconds.
	 * 
	 * @return end time of the report period as milliseconds
	 */
	public long getReportTill()
	{
		return reportTill;
	}


	/**
	 * Set end time of the report period as milliseconds.
	 * 
	 * @param reportTill end time of the report period as milliseconds
	 */
	public void setReportTill(long reportTill)
	{
		this.reportTill = reportTill;
	}
	
	
	/**
	 * Return report period as seconds.
	 * 
	 * @return report period as seconds
	 */
	public int getPeriod()
	{
		return report.getPeriod();
	}

	
	/**
	 * Create value lists.
	 */
	public void createValueLists()
	{
		// The period picks both the span length and the slot size. Any other period, including
		// 31104000, leaves nameList and dataLists empty.
		long  from = 0;
		long  till = 0;
		Calendar c = Calendar.getInstance();
		
		// Current day and the two days before
		if (report.getPeriod()==3600)
		{
			// Hourly values for three consecutive days, each window running from getDay offset n
			// to n+1.
			from = FODate.getDay(reportFrom,0);
			till = FODate.getDay(reportFrom,1);
			nameList.add(Toolbox.getTimeString("dd.MM.yyyy", from));
				
			valueList1 = object.timeValues(3600, from, till);
			
			
			// day before
			from = FODate.getDay(reportFrom,-1);
			till = FODate.getDay(reportFrom,0);
			nameList.add(Toolbox.getTimeString("dd.MM.yyyy", from));
				
			valueList2 = object.timeValues(3600, from, till);

			// day before
			from = FODate.getDay(reportFrom,-2);
			till = FODate.getDay(reportFrom,-1);
			nameList.add(Toolbox.getTimeString("dd.MM.yyyy", from));
			
			valueList3 = object.timeValues(3600, from, till);
				
			dataLists.add(valueList1);
			dataLists.add(valueList2);
			dataLists.add(valueList3);

			roundLists(3600);
		}
		else
		if (report.getPeriod()==7200)
		{
			from = FODate.getDay(reportFrom,0);
			till = FODate.getDay(reportFrom,1);
			nameList.add(Toolbox.getTimeString("dd.MM.yyyy", from));
				
			valueList1 = object.timeValues(7200, from, till);
			
			// day before
			from = FODate.getDay(reportFrom,-1);
			till = FODate.getDay(reportFrom,0);
			nameList.add(Toolbox.getTimeString("dd.MM.yyyy", from));
				
			valueList2 = object.timeValues(7200, from, till);

			// day before
			from = FODate.getDay(reportFrom,-2);
			till = FODate.getDay(reportFrom,-1);
			nameList.add(Toolbox.getTimeString("dd.MM.yyyy", from));
			
			valueList3 = object.timeValues(7200, from, till);
				
			dataLists.add(valueList1);
			dataLists.add(valueList2);
			dataLists.add(valueList3);

			roundLists(7200);
		}
		else
		if (report.getPeriod()==86400)
		{
			// Last week 
			from = FODate.getWeekStartMonday(reportFrom,0);
			till = FODate.getWeekStartMonday(reportFrom,1);
			Debug.p(Toolbox.getTimeString(from)+"-"+Toolbox.getTimeString(till));
			nameList.add("KW "+Toolbox.getTimeString("ww", from));

			valueList1 = object.timeValues(86400, from, till);

			// week before
			from = FODate.getWeekStartMonday(reportFrom,-1);
			till = FODate.getWeekStartMonday(reportFrom,0);
			nameList.add("KW "+Toolbox.getTimeString("ww", from));

			valueList2 = object.timeValues(86400, from, till);

			// week before
			from = FODate.getWeekStartMonday(reportFrom,-2);
			till = FODate.getWeekStartMonday(reportFrom,-1);
			nameList.add("KW "+Toolbox.getTimeString("ww", from));

			valueList3 = object.timeValues(86400, from, till);
				
			dataLists.add(valueList1);
			dataLists.add(valueList2);
			dataLists.add(valueList3);

			roundLists(86400);
		}
		else
		if (report.getPeriod()==604800)
		{
			// Last month
			from = FODate.getMonth(reportFrom,0);
			till = FODate.getMonth29(reportFrom,1);
			nameList.add(""+Toolbox.getTimeString("MMMMM, yyyy", from));

			// Daily values over the month are summed into weekly slots, because no native weekly
			// query is made here.
			valueList1 = getWeekValues(object.timeValues(86400, from, till));

			// last month before 
			from = FODate.getMonth(reportFrom,-1);
			till = FODate.getMonth29(reportFrom,0);
			nameList.add(""+Toolbox.getTimeString("MMMMM, yyyy", from));

			valueList2 = getWeekValues(object.timeValues(86400, from, till));

			// last month before before
			from = FODate.getMonth(reportFrom,-2);
			till = FODate.getMonth29(reportFrom,-1);
			nameList.add(""+Toolbox.getTimeString("MMMMM, yyyy", from));

			valueList3 = getWeekValues(object.timeValues(86400, from, till));

			dataLists.add(valueList1);
			dataLists.add(valueList2);
			dataLists.add(valueList3);
			
			roundLists(604800);
		}
		else
		if (report.getPeriod()==2592000)
		{
			// Last year 
			from = FODate.getYear(reportFrom,0);
			till = FODate.getYear(reportFrom,1);
			nameList.add(""+Toolbox.getTimeString("yyyy", from));

			// Monthly values over a calendar year, one slot per month.
			valueList1 = object.timeValues(2592000, from, till);

			// year before 
			from = FODate.getYear(reportFrom,-1);
			till = FODate.getYear(reportFrom,0);
			nameList.add(""+Toolbox.getTimeString("yyyy", from));

			valueList2 = object.timeValues(2592000, from, till);

			// year before before 
			from = FODate.getYear(reportFrom,-2);
			till = FODate.getYear(reportFrom,-1);
			nameList.add(""+Toolbox.getTimeString("yyyy", from));

			valueList3 = object.timeValues(2592000, from, till);

			dataLists.add(valueList1);
			dataLists.add(valueList2);
			dataLists.add(valueList3);
			
			roundLists(2592000);
		}
		
    	try 
    	{
	   		// A unit set on the report for this medium takes precedence over the object's own
	   		// unit.
	   		ReportMedium	reportMedium = report.getReportMedium(object.getMedium());
	   		if (reportMedium!=null)
	   			unit = reportMedium.getUnit();
	   		else
				unit = object.getUnit();
    	} 
    	catch (Exception e) 
    	{
    		e.printStackTrace();
    	}
	}
	
	
	/**
	 * Return week sums for the given day values.
	 * 
	 * @param list day values
	 * @return week sums for the given day values
	 */
	public ArrayList<TimeValue> getWeekValues(ArrayList<TimeValue> list)
	{
		// Sums consecutive groups of 7 day values, each stamped with the time of its seventh
		// value. For example, 30 values give 4 full weeks plus one 2-day sum, so 5 entries. An
		// empty input gives an empty result.
		ArrayList<TimeValue> l = new ArrayList<TimeValue>();
		
		int count = 0;
		double sum = 0;
		
		for (TimeValue t:list)
		{
			count++;
			sum += t.getCorrectedValue();
			
			if (count==7)
			{
				l.add(new TimeValue(t.getTime(), sum));
				sum = 0;
				count = 0;
			}
		}

		// A trailing group of 1 to 6 days is kept only if its sum is positive. It is stamped with
		// the last input time.
		if (sum>0 && list.size()>0)
		{
			l.add(new TimeValue(list.get(list.size()-1).getTime(), sum));
			sum = 0;
		}
		
		return l;
	}
	
	
	/**
	 * Replace the times of the value lists by slot indexes for charting.
	 * 
	 * @param period evaluation period
	 */
	public void roundLists(int period) 
	{
		Calendar c = Calendar.getInstance();

		if (period==3600)
		{
			for (ArrayList<TimeValue> list:dataLists)
				for (TimeValue t:list)
				{
					// The slot is the hour of day, 0 to 23, so all three days share the same x
					// positions.
					c.setTimeInMillis(t.getTime());
					t.setTimeNotRounded(c.get(Calendar.HOUR_OF_DAY));
				}
			
			return;
		}
		else
		if (period==7200)
		{
			for (ArrayList<TimeValue> list:dataLists)
				for (TimeValue t:list)
				{
					c.setTimeInMillis(t.getTime());
					t.setTimeNotRounded(c.get(Calendar.HOUR_OF_DAY));

					// This check relies on getTime now returning the stored hour. Odd hours move
					// down one, so hour 13 becomes 12, leaving even slots 0 to 22.
					if (t.getTime() % 2 != 0)
					{
						t.setTimeNotRounded(t.getTime()-1);
					}
				}
			
			return;
		}
		else
		if (period==86400)
		{
			for (ArrayList<TimeValue> list:dataLists)
			{
				for (TimeValue t:list)
				{
					c.setTimeInMillis(t.getTime());
					// The time is moved back one day before reading the weekday. A value at
					// Tuesday 00:00 therefore gets Monday's DAY_OF_WEEK of 2, where Sunday is 1
					// and Saturday is 7.
					c.add(Calendar.DAY_OF_YEAR, -1);
				
					Debug.println("T1:"+Toolbox.getTimeString(t.getTime())+"  "+c.get(Calendar.DAY_OF_WEEK));
					t.setTimeNotRounded(c.get(Calendar.DAY_OF_WEEK));
				}
					
				Debug.println("T1--------");
			}

			for (TimeValue tx:valueList1)
				Debug.println("Tx:"+tx.getTime());
					
			return;
		}
		else
		if (period==604800)
		{
			for (ArrayList<TimeValue> list:dataLists)
				for (TimeValue t:list)
				{
					c.setTimeInMillis(t.getTime());
					Debug.p("T1:"+Toolbox.getTimeString(t.getTime())+"  "+(1+c.get(Calendar.DAY_OF_MONTH)/7));
					// The slot is DAY_OF_MONTH/7: days 1 to 6 map to 0, 7 to 13 map to 1, and 28
					// to 31 map to 4. The debug text prints this index plus one.
					t.setTimeNotRounded(c.get(Calendar.DAY_OF_MONTH)/7);
				}
				
			for (TimeValue tx:valueList1)
				Debug.println("Tx:"+tx.getTime());
			
			return;
		}
		else
		if (period==2592000)
		{
			for (ArrayList<TimeValue> list:dataLists)
				for (TimeValue t:list)
				{
					// The 10 seconds taken off make a value stamped at 00:00 on the 1st count
					// toward the previous month. MONTH is zero-based, so January is 0.
					c.setTimeInMillis(t.getTime()-10000);
					Debug.p("TM:"+Toolbox.getTimeString(t.getTime())+"  "+(1+c.get(Calendar.MONTH)));
					t.setTimeNotRounded(c.get(Calendar.MONTH));
				}
				
			return;
		}
	}

	
	
	/**
	 * Return intervall.
	 * 
	 * @return intervall
	 */
	public String getIntervall()
	{
		String intervall = "";
		// An unknown period yields an empty string.
		if (report.getPeriod()==3600)
			intervall = "Stunde";
		else
		if (report.getPeriod()==7200)
			intervall = "2 Stunden";
		else
		if (report.getPeriod()==86400)
			intervall = "Tag";
		else
		if (report.getPeriod()==604800)
			intervall = "Woche";
		else
		if (report.getPeriod()==2592000)
			intervall = "Monat";
		else
		if (report.getPeriod()==31104000)
			intervall = "Jahr";
		
		return intervall;
	}

	
	public ArrayList<TimeValue> list(int index) throws Exception
	{
		// The index follows the same order as getName: 0 is the latest span.
		return dataLists.get(index);
	}

	public TimeValueInterface getObject()
	{
		return object;
	}
	

	public ArrayList<ArrayList<TimeValue>> dataLists()
	{
		return dataLists;
	}


	public String getUnit()
	{
		return unit+" pro "+getIntervall();
	}


	public void setUnit(String unit)
	{
		this.unit = unit;
	}

	/**
	 * Return minimum value of report.
	 * 
	 * @return minimum value of report
	 */
	public double getMinValue()
	{
		return report.getMinValue(object);
	}
	
	/**
	 * Return maximum value of report.
	 * 
	 * @return maximum value of report
	 */
	public double getMaxValue()
	{
		return report.getMaxValue(object);
	}
	
	public String getYLabel()
	{
		String yLabel =report.getPara("PARA_Y_LABEL");
		// Blank labels become null, so callers need only test for null.
		if (yLabel!=null && yLabel.trim().length()==0)
			yLabel = null;
		
		return yLabel;
	}


	public Color getColor1()
	{
		return color1;
	}
	
	public Color getColor2()
	{
		return color2;
	}
	
	public Color getColor3()
	{
		return color3;
	}
}
