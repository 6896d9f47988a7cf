/*
 * Builds the rows for a chart that compares three consecutive calendar years month by month, and
 * gives the report engine its texts and parameters. The four-argument constructor fetches the
 * object's monthly values once through createList and caches them in list, which create then wraps
 * as a bean data source. The no-argument constructor makes create build a fixed test list instead.
 * Values are grouped by month, stored in the slot of their year, and sorted January first into one
 * bean per month.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareYearsChart;

import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;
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

public class ISOCompareYearsChartSource extends ReportSource
{
	/**
	 * Cache filled by createList; once it is non-null, later calls return it unchanged.
	 */
	ArrayList<ISOCompareYearsChartBean> list = null;
	Map<String, Object> params = new HashMap<String, Object>();
	
	TimeValueInterface object = null;
	/**
	 * True only after the no-argument constructor; create then rebuilds list from test rows on
	 * every call.
	 */
	boolean isTest = true;
	long reportFrom = 0;
	long reportTill = 0;
	
	Report report = null;
	
	String rangeLable = null;
	
	public ISOCompareYearsChartSource()
	{
		super(ISOCompareYearsChartBean.class);
		this.isTest = true;
	}
		
	public ISOCompareYearsChartSource(Report report, TimeValueInterface object, long from, long till)
	{		
		super(ISOCompareYearsChartBean.class);
		this.report = report;
		this.object = object;
		this.reportFrom = from;
		this.reportTill = till;
		this.isTest = false;
		
		try
		{
			// Errors are only printed, so list may stay null or hold only the beans added before
			// the failure.
			createList();	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public String getTitle()
	{
		String ret = report.getTitle();
		
		if (ret == null || ret.trim().length() == 0)
		{
			ret = report.getName();
		}
		
		return ret;
	}
	
	public String getSubTitle()
	{
		String ret = report.getSubTitle();
		
		if (ret == null)
			ret = "";
		
		return ret;
	}

	public String getFooterText()
	{
		String ret = report.getFooter();
		
		if (ret == null)
			ret = "";
			
		return ret;
	}

	
	@Override
	public JRDataSource create(JasperReport report) throws JRException
	{
		if (isTest)
			createTestList();
		
		JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(list);	
		return ret;
	}

	@Override
	public void dispose(JRDataSource dataSource) throws JRException
	{
	}
	
	
	public void createTestList()
	{
		list = new ArrayList<ISOCompareYearsChartBean>();
		
		ISOCompareYearsChartBean p = null;
		
		p = new ISOCompareYearsChartBean("Januar", 100, "2015", 90, "2016", 80, "2017", "Mw", Color.orange, Color.red, Color.green);		
		list.add(p);
		
		p = new ISOCompareYearsChartBean("Februar", 120, "2015", 110, "2016", 100, "2017", "Mw", Color.orange, Color.red, Color.green);		
		list.add(p);
	
		p = new ISOCompareYearsChartBean("März", 180, "2015", 170,"2016", 160, "2017", "Mw", Color.orange, Color.red, Color.green);		
		list.add(p);
		
		p = new ISOCompareYearsChartBean("April", 111, "2015", 110, "2016", 109, "2017", "Mw", Color.orange, Color.red, Color.green);		
		list.add(p);
		
		p = new ISOCompareYearsChartBean("Mai", 120, "2015", 110,"2016", 115, "2017", "Mw", Color.orange, Color.red, Color.green);		
		list.add(p);
		
		rangeLable = "Verbrauch MWh";
	}
	
	public ArrayList<ISOCompareYearsChartBean> createList() throws Exception
	{	
		if (list == null)
		{
			list = new ArrayList<ISOCompareYearsChartBean>();
			String unit = null;
			ISOCompareYearsChartBean p = null;
			long start = 0;
			long ende = report.getTillTime();
			
			// Caps the end at the current time so no future months are requested.
			if (ende > System.currentTimeMillis())
				ende = System.currentTimeMillis();
			
			Calendar	c = Calendar.getInstance();
			c.setTimeInMillis(report.getFromTime());
			// Moves to 1 January 00:00 of the from-year and then back two years, e.g. a from-time
			// in June 2017 gives start 1 January 2015 and year labels 2015, 2016 and 2017.
			c.set(Calendar.MONTH, Calendar.JANUARY);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.add(Calendar.YEAR, -2);
		
			start = c.getTimeInMillis();
		
			int year = c.get(Calendar.YEAR);
			int year1 = year;
			int year2 = year+1;
			int year3 = year+2;
			
			HashMap<Integer, MonthData> map = new HashMap<Integer, MonthData>();
			
			ArrayList<TimeValue> dataList = object.timeValues(3600*24*30, start, ende); //MONTH !
			
			int month = 0;
			MonthData monthData = null;
			int pos = 0;
			double sum = 0;
			
			boolean kumuliert = report.getParaBoolean("KUMULIERT");
			
			for (TimeValue tv : dataList)
			{
				c.setTimeInMillis(tv.getTime());
				// Each timestamp is shifted back one month before month and year are read, so a
				// value stamped 1 February 2016 is filed under January 2016, and one stamped 1
				// January 2016 under December 2015.
				c.add(Calendar.MONTH, -1);
				
				month = c.get(Calendar.MONTH);
				
				// pos counts the year changes seen so far and picks which of the three values is
				// set; the running sum restarts with each new year, and values met once pos
				// exceeds 2 are not stored.
				if (year != c.get(Calendar.YEAR))
				{
					sum = 0;
					year = c.get(Calendar.YEAR);
					pos ++;
				}
				
				// Months are keyed 0 to 11 as Calendar returns them, so the same month of every
				// year shares one MonthData.
				monthData = map.get(month);
				
				if (monthData == null)
				{
					monthData = new MonthData(month);
					monthData.setYear1(year1);
					monthData.setYear2(year2);
					monthData.setYear3(year3);
					
					map.put(month, monthData);
				}
				
				// With KUMULIERT each value is the year-to-date total, e.g. January 10 and
				// February 5 give 10 and 15; otherwise each month keeps its own value.
				if (kumuliert)
					sum += tv.getValue();
				else
					sum = tv.getValue();
				
				if (pos == 0)
					monthData.setValue1(sum);
				else if (pos == 1)
					monthData.setValue2(sum);
				else if (pos == 2)
					monthData.setValue3(sum);
			}
			
			Color color1 = Color.BLUE;
			Color color2 = Color.GREEN;
			Color color3 = Color.red;
			
			// HashMap order is unspecified, hence the explicit sort before the beans are built.
			ArrayList<MonthData> monthDataList = new ArrayList<MonthData>(map.values());
			sortByMonth(monthDataList);
			
			unit = object.getUnit();
			
			for (MonthData m : monthDataList)
			{
				p = new ISOCompareYearsChartBean(m.getName(),  m.getValue1(),  "" + m.getYear1(),  m.getValue2(), "" + m.getYear2(), m.getValue3(), "" + m.getYear3(), unit, color1, color2, color3);
				list.add(p);
			}	
		}
		
		// Set on every call, also when the cached list is returned; it replaces the label that
		// createTestList sets.
		rangeLable = "Verbrauch";
		
		return list;
	}
	
	public static synchronized void sortByMonth(ArrayList<MonthData> list)
	{
		//Monate aufsteigend sortieren
		Comparator<MonthData> myComparator = new Comparator<MonthData>()
		{
			@Override
			public int compare(MonthData o1, MonthData o2)
			{
				int ret = 0;
				
				// Gives ascending month order; the map keys are unique, so two equal months never
				// meet.
				if (o2.getMonth()- o1.getMonth() > 0)
					ret = -1;
				else
					ret = 1;
				
				return ret;
			}
		};
		
		Collections.sort(list, myComparator);
	}
	
	public String getName(int monthNr)
	{
		String ret = "";
		
		return ret;
	}
	
	@Override
	public Map<String, Object> getParams()
	{
		return params;
	}
	
	public void setParams(Map<String, Object> params)
	{
		this.params = params;
	}

	public long getReportFrom()
	{
		return reportFrom;
	}

	public void setReportFrom(long reportFrom)
	{		
		this.reportFrom = reportFrom;	
	}

	public long getReportTill()
	{
		return reportTill;
	}

	public void setReportTill(long reportTill)
	{
		this.reportTill = reportTill;
	}

	public String getRangeLable()
	{
		return rangeLable;
	}

	public void setRangeLable(String rangeLable)
	{
		this.rangeLable = rangeLable;
	}

	public boolean showChartValues()
	{
		boolean showValues = report.getParaBoolean("PARA_SHOW_CHART_VALUES");
		return showValues;
	}
	
	public String getYLabel()
	{
		String yLabel = report.getPara("PARA_Y_LABEL");
		
		// A blank Y label becomes null, so callers need only a null check to fall back to
		// rangeLable.
		if (yLabel != null && yLabel.trim().length() == 0)
			yLabel = null;
		
		return yLabel;
	}
	
}
