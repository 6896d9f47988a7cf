/*
 * Supplies a comparison report with three series of the same measured object: the current period
 * and the two before it, chosen by the report's period setting. The reporting constructor reads
 * the options and dates from the Report, picks the series colours, then builds a placeholder bean
 * list and the value lists. ISOCompareChart later reads dataLists() together with the matching
 * names, colours and labels. createValueLists fetches each series, replaces point times with
 * calendar bucket indexes in roundLists, and can turn the values into running totals. The Jasper
 * data source carries only one placeholder bean; the plotted data travels through dataLists.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareChart;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Debug;
import frontoffice.Database.FODate;
import frontoffice.Database.Licence.LicenceCheck;
import frontoffice.Database.Measure.MeasurePos;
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
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class ISOCompareChartSource extends ReportSource {
	/**
	 * Placeholder bean list; both createList and createTestList fill it with one (0, 0) bean.
	 */
	ArrayList<ISOCompareChartBean> list = null;
	Map<String, Object> params = new HashMap<String, Object>();
	ArrayList<TimeValue> valueList1=null;
	ArrayList<TimeValue> valueList2=null;
	ArrayList<TimeValue> valueList3=null;
	
	/**
	 * Series in age order: index 0 is the current period, 1 the one before, 2 the one before that.
	 * nameList holds their labels at the same indexes.
	 */
	ArrayList<ArrayList<TimeValue>> dataLists = new ArrayList<ArrayList<TimeValue>>();
	ArrayList<String> nameList = new ArrayList<String>();
	/**
	 * True only after the no-argument constructor, which sets no report; create then rebuilds the
	 * placeholder list.
	 */
	boolean isTest=true;
	long reportFrom=0;
	long reportTill=0;
	
	Report report=null;
	TimeValueInterface object=null;
	String unit=null;
	Color color1=null;
	Color color2=null;
	Color color3=null;
	/**
	 * Set from the KUMULIERT report parameter; when true, createValueLists replaces each series
	 * with running totals.
	 */
	boolean kumuliert=false;
	
	public ISOCompareChartSource() {
		super(ISOCompareChartBean.class);
		isTest=true;
		color1=Color.red;
		color2=Color.blue;
		color3=Color.green;
	}
	
	public ISOCompareChartSource(Report report,TimeValueInterface object) {
		super(ISOCompareChartBean.class);
		this.report=report;
		this.kumuliert=report.getParaBoolean("KUMULIERT");
		this.reportFrom=report.getFromTime();
		this.reportTill=report.getTillTime();
		this.object=object;
		
		isTest=false;
		Medium m=object.getMedium();
		
		// Customer ID 57 gets a fixed first colour, gray second, and the medium's first colour
		// third (blue if there is none). Otherwise the medium's three colours are used only when
		// colours 2 and 3 are non-empty; if not, red, blue and green are used.
		if(LicenceCheck.getDefault(report.getDBFactory()).getCustomerID()==57){
			color1=new Color(137,34,45);
			color2=Color.gray;
			color3=m!=null ? m.getColor(1) : null;
			if(color3==null) color3=Color.BLUE;
		}else if(m!=null && m.getColor2()!=null && m.getColor2().length()>0 &&
				m.getColor3()!=null && m.getColor3().length()>0){
			color1=m.getColor(1);
			color2=m.getColor(2);
			color3=m.getColor(3);
		}else{
			color1=Color.red;
			color2=Color.blue;
			color3=Color.green;
		}
		
		// createValueLists fills the dataLists and nameList that the chart reads. Any exception is
		// printed and leaves the lists filled only as far as they got.
		try {
			createList();
			createValueLists();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getTitle(){
		String ret =report.getTitle();
		// A null or blank title falls back to the report name.
		if(ret==null || ret.trim().length()==0)
			ret=report.getName();
		
		return ret;
	}

	public String getSubTitle(){
		String ret =report.getSubTitle();
		// Without a subtitle, the text is structure/name for a StructureDataSource, device/name
		// for a Channel, and otherwise the object's own name.
		if(ret ==null || ret.length()==0){
			if(object instanceof StructureDataSource){
				StructureDataSource s=(StructureDataSource)object;
				ret=s.getStructure().getName()+"/"+s.getName();
			}else if(object instanceof Channel){
				Channel s=(Channel)object;
				ret=s.getDevice().getName()+"/"+s.getName();
			}else ret=object.getName();
		}				

		return ret;
	}
	
	public String getFooterText(){
		String ret =report.getFooter();
		if(ret==null)
			ret="";
		
		return ret;
	}

	/**
	 * Hands JasperReports the placeholder bean list; in test mode the list is rebuilt first.
	 */
	public JRDataSource create(JasperReport report) throws JRException {
		if(isTest)
			createTestList();	
		
		JRBeanCollectionDataSource ret=new JRBeanCollectionDataSource(list);

		return ret;
	}
	
	public void createTestList(){
		list = new ArrayList<ISOCompareChartBean>();
		ISOCompareChartBean b=new ISOCompareChartBean(0,0);
		list.add(b);
	}

	/**
	 * Builds the one-bean list only once; later calls, such as the one in ISOCompareChart's
	 * constructor, return the same list.
	 */
	public ArrayList<ISOCompareChartBean> createList() throws Exception{
		if(list==null){
			list = new ArrayList<ISOCompareChartBean>();
			ISOCompareChartBean b=new ISOCompareChartBean(0,0);
			list.add(b);
		}
		return list;
	}

	
	/**
	 * The index follows dataLists order, because each period branch appends a name just before
	 * fetching the matching list.
	 */
	public String getName(int index){
		String ret=nameList.get(index);
		return ret;
	}
	
	
	public void dispose(JRDataSource dataSource) throws JRException {
	}

	@Override
	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public long getReportFrom() {
		return reportFrom;
	}

	public void setReportFrom(long reportFrom) {
		this.reportFrom = reportFrom;
	}

	public long getReportTill() {
		return reportTill;
	}

	public void setReportTill(long reportTill) {
		this.reportTill = reportTill;
	}


	
	public int getPeriod(){
		return report.getPeriod();
	}
	/**
	 * Each branch fetches three windows going back in time and appends them in the same order as
	 * their names. A period that matches no branch leaves both lists empty, and the chart then has
	 * no series.
	 */
	public void createValueLists(){
		
		
			long from=0;
			long till=0;
			Calendar c=Calendar.getInstance();
			// Periods 3600 and 7200: the day containing reportFrom and the two days before it,
			// each labelled with its start date and fetched at that period's resolution.
			if(report.getPeriod()==3600){
				
				from=FODate.getDay(reportFrom,0);
				till=FODate.getDay(reportFrom,1);
				
				nameList.add(Toolbox.getTimeString("dd.MM.yyyy",from));
				valueList1=object.timeValues(3600,from,till);
	
	
				from=FODate.getDay(reportFrom,-1);
				till=FODate.getDay(reportFrom,0);
				nameList.add(Toolbox.getTimeString("dd.MM.yyyy",from));
				valueList2=object.timeValues(3600,from,till);
				
				from=FODate.getDay(reportFrom,-2);
				till=FODate.getDay(reportFrom,-1);
				nameList.add(Toolbox.getTimeString("dd.MM.yyyy",from));
				valueList3=object.timeValues(3600,from,till);
				
				dataLists.add(valueList1);
				dataLists.add(valueList2);
				dataLists.add(valueList3);
				
				roundLists(3600);
				
			}else if(report.getPeriod()==7200){
				
				from=FODate.getDay(reportFrom,0);
				till=FODate.getDay(reportFrom,1);
				nameList.add(Toolbox.getTimeString("dd.MM.yyyy",from));
				
				valueList1=object.timeValues(7200,from,till);
	
	
				from=FODate.getDay(reportFrom,-1);
				till=FODate.getDay(reportFrom,0);
				nameList.add(Toolbox.getTimeString("dd.MM.yyyy",from));
				valueList2=object.timeValues(7200,from,till);
				
				from=FODate.getDay(reportFrom,-2);
				till=FODate.getDay(reportFrom,-1);
				nameList.add(Toolbox.getTimeString("dd.MM.yyyy",from));
				valueList3=object.timeValues(7200,from,till);
				
				dataLists.add(valueList1);
				dataLists.add(valueList2);
				dataLists.add(valueList3);
				
				roundLists(7200);
				
			}else if(report.getPeriod()==86400){
				// Period 86400: three Monday-start weeks of daily values, each labelled "KW" plus
				// its week number.
				from=FODate.getWeekStartMonday(reportFrom,0);
				till=FODate.getWeekStartMonday(reportFrom,1);
				Debug.p(Toolbox.getTimeString(from)+"-"+Toolbox.getTimeString(till));
				nameList.add("KW "+Toolbox.getTimeString("ww", from));
				valueList1=object.timeValues(86400,from,till);
	
	
				from=FODate.getWeekStartMonday(reportFrom,-1);
				till=FODate.getWeekStartMonday(reportFrom,0);
				nameList.add("KW "+Toolbox.getTimeString("ww", from));
				valueList2=object.timeValues(86400,from,till);
				
				from=FODate.getWeekStartMonday(reportFrom,-2);
				till=FODate.getWeekStartMonday(reportFrom,-1);
				nameList.add("KW "+Toolbox.getTimeString("ww",from));
				valueList3=object.timeValues(86400,from,till);
				
				dataLists.add(valueList1);
				dataLists.add(valueList2);
				dataLists.add(valueList3);
				
				roundLists(86400);
				
			}else if(report.getPeriod()==604800){
				//Wochen des Monats
				from=FODate.getMonth(reportFrom,0);
				// Each window ends at getMonth29 of the following month offset, and its daily
				// values are summed into 7-day groups by getWeekValues.
				till=FODate.getMonth29(reportFrom,1);
				nameList.add(Toolbox.getTimeString("MMMMM, yyyy",from));
				valueList1=getWeekValues(object.timeValues(86400,from,till));
	
	
				from=FODate.getMonth(reportFrom,-1);
				till=FODate.getMonth29(reportFrom,0);
				nameList.add(Toolbox.getTimeString("MMMMM, yyyy",from));
				valueList2=getWeekValues(object.timeValues(86400,from,till));
				
				from=FODate.getMonth(reportFrom,-2);
				till=FODate.getMonth29(reportFrom,-1);
				nameList.add(Toolbox.getTimeString("MMMMM, yyyy",from));
				valueList3=getWeekValues(object.timeValues(86400,from,till));
				
				dataLists.add(valueList1);
				dataLists.add(valueList2);
				dataLists.add(valueList3);
				
				roundLists(604800);
				
			}else if(report.getPeriod()==2592000){
				// Period 2592000: reportFrom to reportTill, then the same span one year back via
				// getYearBack and two years back via getYear, each labelled by year.
				from=reportFrom;
				till=reportTill;
				
				nameList.add(Toolbox.getTimeString("yyyy",from));
				
				valueList1=object.timeValues(2592000,from,till);
	
				
				from=FODate.getYearBack(reportFrom,-1);
				till=FODate.getYearBack(reportTill,-1);
				
				nameList.add(Toolbox.getTimeString("yyyy",from));
				valueList2=object.timeValues(2592000,from,till);
				
				from=FODate.getYear(reportFrom,-2);
				till=FODate.getYear(reportTill,-2);
				nameList.add(Toolbox.getTimeString("yyyy",from));
				valueList3=object.timeValues(2592000,from,till);
				
				dataLists.add(valueList1);
				dataLists.add(valueList2);
				dataLists.add(valueList3);
				
				roundLists(2592000);
				
			}
	
			
			
		try{
			// Running totals are built after roundLists, so they follow list order, not the bucket
			// indexes.
			if(kumuliert)
				kumulieren();
				
			// A unit from the report's medium settings takes precedence over the object's own
			// unit.
			ReportMedium reportMedium = report.getReportMedium(object.getMedium());
			
			if(reportMedium!=null){
				unit=reportMedium.getUnit();
			}else
				unit=object.getUnit(); 
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Debug listing of one series, printed only when Debug.show() is true.
	 */
	public void show(String name, long from, long till, ArrayList<TimeValue> l) {
		if(Debug.show()){
			Debug.p("Name: "+name+" "+Toolbox.getTimeString(from)+ " - "+Toolbox.getTimeString(till));
			for(TimeValue tv:l){
				Debug.p("T: "+Toolbox.getTimeString(tv.getTime())+" = "+tv.getValue());
			}
		}
	}
	
	/**
	 * Adds each value to the running sum of its own list and stores the sum as both value and
	 * corrected value. The sum restarts for each list, e.g. 2, 3, 5 becomes 2, 5, 10.
	 */
	public void kumulieren(){
		
		double v=0;
		for(ArrayList<TimeValue> l:dataLists){
			v=0;
			for(TimeValue t:l){
				v+=t.getValue();
				t.setValue(v);
				t.setCorrectedValue(v);
				Debug.p(Toolbox.getTimeString(t.getTime())+"  T:"+t.getValue());
			}
		}
	}

	/**
	 * Sums corrected values in groups of seven and stamps each sum with the time of the group's
	 * last point, e.g. 31 values give four full groups and a fifth group of 3 points. The final
	 * partial group is kept only when its sum is positive, so a zero or negative remainder is
	 * dropped.
	 */
	public ArrayList<TimeValue> getWeekValues(ArrayList<TimeValue> list){
		ArrayList<TimeValue> l = new ArrayList<TimeValue>();
		int count=0;
		double sum=0;
		for(TimeValue t:list){
			count++;
			sum+=t.getCorrectedValue();
			if(count==7){
				l.add(new TimeValue(t.getTime(),sum));
				sum=0;
				count=0;
			}
		}
		
		if(sum>0 && list.size()>0){
			l.add(new TimeValue(list.get(list.size()-1).getTime(),sum));
			sum=0;
		}
		return l;
	}
	
	
	public void roundLists(int period){
		// Replaces each point's time, via setTimeNotRounded, with the index that getText turns
		// into a label. It works on every list in dataLists, so it must run after they are filled.
		Calendar c=Calendar.getInstance();
		// Hourly periods use the hour of day, 0 to 23.
		if(period==3600 || period==7200){
			for(ArrayList<TimeValue> list:dataLists){
				for(TimeValue t:list){
					c.setTimeInMillis(t.getTime());
					t.setTimeNotRounded(c.get(Calendar.HOUR_OF_DAY));
				}
			}
			
		}else if(period==86400){
			for(ArrayList<TimeValue> list:dataLists){
				for(TimeValue t:list){
					c.setTimeInMillis(t.getTime());
					// Steps back one day before reading the weekday, so a point stamped Tuesday
					// 00:00 gets Monday's index, 2.
					c.add(Calendar.DAY_OF_YEAR,-1);
					Debug.println("T1:"+Toolbox.getTimeString(t.getTime())+"  "+c.get(Calendar.DAY_OF_WEEK));
					t.setTimeNotRounded(c.get(Calendar.DAY_OF_WEEK));
				}
				Debug.println("T1--------");
			}
			for(TimeValue tx:valueList1){
				Debug.println("Tx:"+tx.getTime());
			}
		}else if(period==604800){
			for(ArrayList<TimeValue> list:dataLists){
				for(TimeValue t:list){
					c.setTimeInMillis(t.getTime());
					
					Debug.p("T1:"+Toolbox.getTimeString(t.getTime())+"  "+((c.get(Calendar.DAY_OF_MONTH)/7)+1));
					// The week index is the day of month divided by 7: days 1 to 6 give 0, days 7
					// to 13 give 1, and days 28 to 31 give 4.
					t.setTimeNotRounded(c.get(Calendar.DAY_OF_MONTH)/7);
				}
			}
			for(TimeValue tx:valueList1){
				Debug.println("Tx:"+tx.getTime());
			}
		}else if(period==2592000){
			for(ArrayList<TimeValue> list:dataLists){
				for(TimeValue t:list){
					// Subtracting 10 seconds moves a stamp on the first of a month at midnight
					// into the previous month, e.g. 1 February 00:00 becomes January, index 0.
					c.setTimeInMillis(t.getTime()-10000);
					Debug.p("TM:"+Toolbox.getTimeString(t.getTime())+"  "+(c.get(Calendar.MONTH)+1));
					t.setTimeNotRounded(c.get(Calendar.MONTH));
				}
			}
		}
	}

	public ArrayList<TimeValue> list(int index) throws Exception{
		return dataLists.get(index);
	}

	
	public TimeValueInterface getObject() {
		return object;
	}

	/**
	 * Returns the live list, so the chart sees the same TimeValue objects this source holds.
	 */
	public ArrayList<ArrayList<TimeValue>> dataLists(){
		return dataLists;
	}

	public String getUnit() {
		// Appends " pro " and the period name to the unit; the chart uses this as its y label when
		// no PARA_Y_LABEL is set.
		return unit+" pro "+MeasurePos.getPeriodName(report.getPeriod());
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	public String getYLabel(){
		String yLabel=null;
		// A blank parameter becomes null so that the caller falls back to getUnit.
		yLabel=report.getPara("PARA_Y_LABEL");
		if(yLabel!=null && yLabel.trim().length()==0)
			yLabel=null;
		return yLabel;
	}

	public Color getColor1() {
		return color1;
	}

	public Color getColor2() {
		return color2;
	}

	public Color getColor3() {
		return color3;
	}

	
}
