/*
 * Prepares the data for a chart comparing two time series over a window derived from the report
 * start. The report constructor picks two user objects, in swapped order when PARA_SWITCH_AXIS is
 * set, and records their names and line colors. createValueLists then fetches each object's values
 * for the report period, and roundLists rewrites every value's time into a small category number
 * such as an hour, weekday, day, week or month. The chart reads these lists, names, colors and
 * units by index 0 and 1. The Jasper data source itself holds one zero bean.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareTwo;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Debug;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.MeasurePos;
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
 * ISOCompareTwoChartSource
 * 
 * Diese Klasse bereitet die Daten für die Grafiken auf.
 * Hierbei findet ein aufbereiten in Listen und ein rundug dieser Listen
 * für den zeitlich richtigen aufbau der Grafik statt.
 */

public class ISOCompareTwoChartSource extends ReportSource {
	
	/**
	 * Bean list handed to Jasper; createList or createTestList fills it with one zero bean.
	 */
	ArrayList<ISOCompareTwoChartBean> list = null;	

	Map<String,Object> params = new HashMap<String,Object>();
	ArrayList<TimeValue> valueList1 = null;
	ArrayList<TimeValue> valueList2 = null;
	/**
	 * Holds valueList1 then valueList2 once createValueLists has run; roundLists rewrites every
	 * list in it, and the chart reads entries 0 and 1.
	 */
	ArrayList<ArrayList<TimeValue>> dataLists = new ArrayList<ArrayList<TimeValue>>();
	ArrayList<Color> colorLists = new ArrayList<Color>();	
	ArrayList<String> nameList = new ArrayList<String>();
	/**
	 * The no-argument constructor leaves this true, so create builds the test list; the report
	 * constructor clears it.
	 */
	boolean isTest = true;
	long reportFrom = 0;
	long reportTill = 0;
	
	Report report = null;
	TimeValueInterface object1 = null;
	TimeValueInterface object2 = null;

	String unit1 = null;
	String unit2 = null;	
	
	/**
	 * When set, the report's second user object becomes object1, so it is drawn as the first
	 * series with the first axis, name and color.
	 */
	boolean switchAxis = false;


	public ISOCompareTwoChartSource() {
		super(ISOCompareTwoChartBean.class);
		isTest = true;

	}



	public ISOCompareTwoChartSource(Report report) {
		super(ISOCompareTwoChartBean.class);
		this.report = report;
		reportFrom = report.getFromTime();
		reportTill = report.getTillTime();
		
		
		// A failure here, e.g. fewer than two user objects, is printed and leaves names and colors
		// partly or not filled, and the constructor still goes on.
		try {
			switchAxis = this.report.getParaBoolean("PARA_SWITCH_AXIS");
			if(switchAxis){
				object1=  (TimeValueInterface)report.userObjects().get(1);
				object2=  (TimeValueInterface)report.userObjects().get(0);
			}else{
				object1=  (TimeValueInterface)report.userObjects().get(0);
				object2=  (TimeValueInterface)report.userObjects().get(1);
			}
			nameList.add(object1.getName());
			nameList.add(object2.getName());			
			// Color 1 of each object's medium becomes its line color; positions 0 and 1 follow the
			// possibly swapped object order.
			colorLists.add(object1.getMedium().getColor(1));	
			colorLists.add(object2.getMedium().getColor(1));		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		isTest = false;	
		try {
			
			// Both calls share one try, so if createList throws, createValueLists does not run.
			createList();
			createValueLists();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 *  Titel wird hier erzeugt
	 */
	public String getTitle(){
		String ret = report.getTitle();
		// Falls back to the report name when the title is null or blank.
		if(ret == null || ret.trim().length() == 0){
			ret = report.getName();
		}
		return ret;
	}
	
	
	/**
	 *  Subtitle wird hier erzeugt 
	 */	
	public String getSubTitle(){
		String ret = report.getSubTitle();
 
		// With no subtitle set, it is built from object1: structure and source name for a
		// StructureDataSource, device and channel name for a Channel, otherwise the object's own
		// name.
		if(ret == null || ret.length() == 0){
			if(object1 instanceof StructureDataSource){
				StructureDataSource s = (StructureDataSource)object1;
				ret = s.getStructure().getName()+"/"+s.getName();
			}else {
				if(object1 instanceof Channel){
					Channel s = (Channel)object1;
					ret = s.getDevice().getName()+"/"+s.getName();
				}else{
					ret = object1.getName();
				}
	
			}
		}
		return ret;
	}


	/**
	 * Die Fusszeile wird hier erzeugt
	 * 
	 */
	public String getFooterText(){
		String ret = report.getFooter();
		if(ret== null){
			ret = "";
		}
		return ret;
	}

	
	
	/**
	 * Create Jasper Data
	 */
	public JRDataSource create(JasperReport report) throws JRException {
		// Only the no-argument constructor leaves isTest set, and then each call replaces list
		// with a fresh one-bean list.
		if(isTest){
			createTestList();
		}
		JRBeanCollectionDataSource ret=  new JRBeanCollectionDataSource(list);
		return ret;
	}

	public void createTestList(){
		list = new ArrayList<ISOCompareTwoChartBean>();
		ISOCompareTwoChartBean b  = new ISOCompareTwoChartBean(0.0, 0.0);
		list.add(b);
	}

	/**
	 * Builds the list only on the first call and returns that same list afterwards, so the chart's
	 * call gets the list the report constructor already made.
	 */
	public ArrayList<ISOCompareTwoChartBean> createList() throws Exception{
		if(list == null){
			list = new ArrayList<ISOCompareTwoChartBean>();
			ISOCompareTwoChartBean b  = new ISOCompareTwoChartBean(0.0, 0.0);
			list.add(b);
			sortByValue(list);
		}
		return list;
	}
	

	
	
	/**
	 * Sorts the beans by wert, largest first.
	 */
	public static synchronized void sortByValue(
			ArrayList<ISOCompareTwoChartBean> list) {
		Comparator<ISOCompareTwoChartBean> myComparator = new Comparator<ISOCompareTwoChartBean>() {
			@Override
			public int compare(ISOCompareTwoChartBean o1,
					ISOCompareTwoChartBean o2) {
				int ret = 0;
				if (o2.getWert() - o1.getWert() > 0) {
					ret = 1;
				} else {
					ret = -1;
				}

				return ret;
			}
		};
		Collections.sort(list, myComparator);

	}


	/**
	 * Index 0 and 1 follow object1 and object2 as chosen in the constructor.
	 */
	public String getName(int index){
		String ret = nameList.get(index);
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

	public int getTimeType(){
		return report.getTimeType();	
	}
	/**
	 * Create Data and List 
	 *
	 */
	public void createValueLists(){
		long from = 0;
		long till = 0;
		int timeType = report.getTimeType();
		Calendar c = Calendar.getInstance();
		

		
		// Each supported period fetches both objects' values between FODate's -1 and 0 offsets
		// around reportFrom, adds them to dataLists in object order and rounds their times. Any
		// other period adds nothing, leaving dataLists empty.
		if(report.getPeriod() == 3600){
			
			from = FODate.getDay(reportFrom, -1);
			till = FODate.getDay(reportFrom,  0);
			
			valueList1 = object1.timeValues(3600, from, till);
			valueList2 = object2.timeValues(3600, from, till);

			dataLists.add(valueList1);
			dataLists.add(valueList2);
			
			roundLists(3600);
		}else if(report.getPeriod() == 7200){
		
			
			from = FODate.getDay(reportFrom, -1);
			till = FODate.getDay(reportFrom,  0);
			
			valueList1 = object1.timeValues(7200, from, till);
			valueList2 = object2.timeValues(7200, from, till);

			dataLists.add(valueList1);
			dataLists.add(valueList2);
			
			roundLists(7200);
		}else if(report.getPeriod() == 86400 && (timeType == 6 || timeType == 2)){
			
			from = FODate.getWeekStartMonday(reportFrom, -1);
			till = FODate.getWeekStartMonday(reportFrom, 0);
			
			valueList1 = object1.timeValues(86400, from, till);
			valueList2 = object2.timeValues(86400, from, till);
			
			dataLists.add(valueList1);
			dataLists.add(valueList2);
			
			roundLists(86400);

		}else if(report.getPeriod() == 86400 || report.getPeriod() == 604800){

			from = FODate.getMonth(reportFrom, -1);
			till = FODate.getMonth(reportFrom, 0);
			
			valueList1 = object1.timeValues(report.getPeriod(), from, till);
			valueList2 = object2.timeValues(report.getPeriod(), from, till);
			
			
			dataLists.add(valueList1);
			dataLists.add(valueList2);
			roundLists(report.getPeriod());
			
		}else if(report.getPeriod() == 2592000){
			
			
			
			from = FODate.getYear(reportFrom, -1);
			till = FODate.getYear(reportFrom, 0);

			valueList1 = object1.timeValues(2592000, from, till);
			valueList2 = object2.timeValues(2592000, from, till);
			
			dataLists.add(valueList1);
			dataLists.add(valueList2);
			
			roundLists(2592000);
			
		}
		try{
			// A ReportMedium set on the report for the object's medium overrides the object's own
			// unit; a failure is printed and leaves the unit unset.
			ReportMedium reportMedium = report.getReportMedium(object1.getMedium()); 
			if(reportMedium != null){
				unit1 = reportMedium.getUnit();
			}else{
				unit1  = object1.getUnit();
			}
	
			ReportMedium reportMedium2 = report.getReportMedium(object2.getMedium()); 
			if(reportMedium2 != null){
				unit2 = reportMedium2.getUnit();
			}else{
				unit2  = object2.getUnit();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 *  hier wird eine manipulation der Zeit durchgeführt
	 *  Um die Grafik korrekt anzeigen zu können müssen
	 *  alle Zeiten "korrekt" sein, ins besondere
	 *  muss der Tag um eins zurück gerechnet werden
	 */
	public void roundLists(int period) {
		Calendar c = Calendar.getInstance();
		int timeType = report.getTimeType();
			// Each branch rewrites every value in dataLists in place and returns; the stored
			// number is what the chart's getText turns into a label.
			if (period == 3600) {
				for (ArrayList<TimeValue> list : dataLists) {
					for (TimeValue t : list) {
						c.setTimeInMillis(t.getTime());
						// Hourly values keep only the hour of day, e.g. a stamp at 14:00 gives 14.
						t.setTimeNotRounded(c.get(Calendar.HOUR_OF_DAY));
						
					}
				}
				return;
			}else if (period == 7200) {
				for (ArrayList<TimeValue> list : dataLists) {
					for (TimeValue t : list) {
						c.setTimeInMillis(t.getTime());
						t.setTimeNotRounded(c.get(Calendar.HOUR_OF_DAY));
						// Odd hours move to the even hour before, so 15:00 gives 14 and two-hour
						// values share even labels.
						if(t.getTime()%2 != 0){
							t.setTimeNotRounded(t.getTime()-1);	
						}
						
					}
				}
				return;
			}else if (period == 86400 && (timeType == 6 || timeType == 2)) {
				for (ArrayList<TimeValue> list : dataLists) {
					for (TimeValue t : list) {
						c.setTimeInMillis(t.getTime());
						// One day back, then DAY_OF_WEEK: a value stamped Tuesday 00:00 gives 2,
						// Monday.
						c.add(Calendar.DAY_OF_YEAR,-1);	
						Debug.println("T1>:"+Toolbox.getTimeString(c.getTime())+"  "+c.get(Calendar.DAY_OF_WEEK));
						t.setTimeNotRounded(c.get(Calendar.DAY_OF_WEEK));
					}
				}
				
				// Only writes the stored numbers of the first list to the debug log.
				for(TimeValue tx : valueList1){
					Debug.println("Tx:"+tx.getTime());
				}
				
				
				return;
			}else if (period == 86400) {
				for (ArrayList<TimeValue> list : dataLists) {
					for (TimeValue t : list) {
						c.setTimeInMillis(t.getTime());
						c.add(Calendar.DAY_OF_YEAR,-1);	
						
						Debug.println("T1:"+Toolbox.getTimeString(t.getTime())+"  "+c.get(Calendar.DATE));
						// Day of the month after stepping back one day, e.g. a stamp on 1 March
						// 00:00 gives the last day of February, 28 or 29.
						t.setTimeNotRounded(c.get(Calendar.DATE));

					}
				}
				
				for(TimeValue tx : valueList1){
					Debug.println("Tx:"+tx.getTime());
				}
				
				return;
			}else if (period == 604800) {
				for (ArrayList<TimeValue> list : dataLists) {
					for (TimeValue t : list) {
						// A week value is stamped at the week's end, so the week is read one day
						// earlier.
						c.setTimeInMillis(t.getTime());
						c.add(Calendar.DAY_OF_YEAR,-1);
						t.setTimeNotRounded(c.get(Calendar.WEEK_OF_YEAR));
					}
				}
				return;
			}else if (period == 2592000 ) {
				for (ArrayList<TimeValue> list : dataLists) {
					for (TimeValue t : list) {
						// Ten seconds back, so a month value stamped at 00:00 on the 1st counts for the
						// month before. Calendar.MONTH is zero-based, so adding one stores 1 to 12.
						c.setTimeInMillis(t.getTime()-10000);
						t.setTimeNotRounded(c.get(Calendar.MONTH)+1);
					}
				}
				return;
			}
	}	
	
	/**
	 *  Externe Liste wird übergeben
	 */
	public ArrayList<TimeValue> list(int index) throws Exception {
		// Returns the list held in dataLists itself, so changes to it show in the chart's data.
		return dataLists.get(index);
	}
	
	

	/**
	 * Farbe für die Grafik(Linie)
	 * 
	 * @param index
	 */
	public Color getColor(int index) {	
	   // Index 0 and 1 follow the order of object1 and object2 set in the constructor.
	   return colorLists.get(index);
	}
	
	

	
	/**
	 * @return the first object
	 */
	public TimeValueInterface getObject1() {
		return object1;
	}


	/**
	 * @return the second object
	 */
	public TimeValueInterface getObject2() {
		return object2;
	}




	/**
	 * The chart reads entries 0 and 1 of this list.
	 */
	public ArrayList<ArrayList<TimeValue>> dataLists(){
		return dataLists;
	}



	/**
	 * @return the unit
	 */
	public String getUnit1() {
		// The axis label is the unit followed by " pro " and MeasurePos's name for the report
		// period.
		return unit1+" pro "+MeasurePos.getPeriodName(report.getPeriod());
	}


	/**
	 * @param unit set the unit
	 */
	public void setUnit1(String unit) {
		// Replaces the unit set in createValueLists; getUnit1 still appends the period suffix.
		this.unit1 = unit;
	}


	/**
	 * @return the unit
	 */
	public String getUnit2() {
		return unit2+" pro "+MeasurePos.getPeriodName(report.getPeriod());
	}


	/**
	 * @param unit set the unit
	 */
	public void setUnit2(String unit) {
		this.unit2 = unit;
	}



	
}
