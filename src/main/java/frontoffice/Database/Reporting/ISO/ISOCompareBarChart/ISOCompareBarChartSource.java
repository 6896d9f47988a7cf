/*
 * Builds the rows for a bar chart that compares, for each report object, a summed value in the
 * report's current period against one or two earlier periods. The reporting constructor computes
 * the rows at once through createList, which caches them in list. The no-argument constructor
 * marks the instance as a test, so create fills list with fixed sample rows instead. create hands
 * list to JasperReports as a bean data source. ISOFreeCompareBarChart calls createList again and
 * gets the cached rows, plus the range label that createList sets as a side effect.
 */
package frontoffice.Database.Reporting.ISO.ISOCompareBarChart;

import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportMedium;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Toolbox;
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

public class ISOCompareBarChartSource extends ReportSource {

	/**
	 * Stays null until createList or createTestList runs; createList builds it only while it is
	 * null, so it is filled once per instance.
	 */
	ArrayList<ISOCompareBarChartBean> list=null;
	Map<String,Object> params=new HashMap<String,Object>();
	/**
	 * True only after the no-argument constructor; create then rebuilds list from test rows on
	 * every call.
	 */
	boolean isTest=true;
	long reportFrom=0;
	long reportTill=0;
	Report report=null;
	/**
	 * Axis label that createList builds from the last looked-up medium, or that createTestList
	 * sets to a fixed text.
	 */
	String rangeLable=null;
	boolean threeTimeRanges=false;

	
	public ISOCompareBarChartSource(){
		super(ISOCompareBarChartBean.class);
		isTest=true;
	}
	
	/**
	 * from and till are kept only for the getters and the debug output; the ranges themselves come
	 * from the report's from time, till time and period. Exceptions from createList are printed,
	 * not rethrown, so construction still completes.
	 */
	public ISOCompareBarChartSource(Report report,long from,long till,boolean threeTimeRanges){
		super(ISOCompareBarChartBean.class);
		this.report=report;
		this.threeTimeRanges=threeTimeRanges;
		reportFrom=from;
		reportTill=till;
		isTest=false;
		try {
			createList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Falls back to the report name when the title is null or only whitespace.
	 */
	public String getTitle(){
		String ret=report.getTitle();
		if (ret==null || ret.trim().length()==0){
			ret=report.getName();
		}
		return ret;
	}
	

	public String getSubTitle(){
		String ret=report.getSubTitle();
		if (ret==null){ ret=""; }
		return ret;
	}
	

	public String getFooterText(){
		String ret=report.getFooter();
		if (ret==null){ ret=""; }
		return ret;
	}
	
	
	/**
	 * The JasperReport argument is not used; the rows come from the report held in the field.
	 */
	public JRDataSource create(JasperReport report) throws JRException {
		if (isTest){
			createTestList();
		}
		// Fill a JRDataSource from a Collection
		JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(list);
		return ret;
	}
	
	
	public void createTestList(){
		list = new ArrayList<ISOCompareBarChartBean>();
		ISOCompareBarChartBean p=null;
			
		p=new ISOCompareBarChartBean("Objekt 1",100.0,"2013",90.0,"2012",80.0,"2011","Mw",Color.orange,Color.red,Color.green);
		list.add(p);
		
		p=new ISOCompareBarChartBean("Objekt 2",120.0,"2013",110.0,"2012",100.0,"2011","Mw", Color.orange,Color.red,Color.green);
		list.add(p);
		p=new ISOCompareBarChartBean("Objekt 3",180.0,"2013",170.0,"2012",160.0,"2011","Mw", Color.orange,Color.red,Color.green);
		list.add(p);
		p=new ISOCompareBarChartBean("Objekt 3",111.0,"2013",110.0,"2012",109.0,"2011","Mw", Color.orange,Color.red,Color.green);
		list.add(p);
		p=new ISOCompareBarChartBean("Objekt 4",120.0,"2013",110.0,"2012",115.0,"2011","Mw", Color.orange,Color.red,Color.green);
		list.add(p);
		rangeLable="Verbrauch MWh";
	}
	
	
	/**
	 * Once list is set, later calls return it unchanged. Ranges lie back to back: range 1 is the
	 * report's from-till span, range 2 ends where range 1 starts, and range 3 ends where range 2
	 * starts.
	 */
	public ArrayList<ISOCompareBarChartBean> createList()  throws Exception {
			
		// Objekte aussortieren
		if (list==null){
	
		list = new ArrayList<ISOCompareBarChartBean>();
		double wert1=0.0;
		double wert2=0.0;
		double wert3=0.0;
		String wert1Zeit="";
		String wert2Zeit="";
		String wert3Zeit="";
		long start1=0;
		long ende1=0;
		long start2=0;
		long ende2=0;
		long start3=0;
		long ende3=0;
		String unit=null;
		ISOCompareBarChartBean p=null;
		TimeValueInterface tv = null;
		ReportMedium reportMedium = null;
		String intervall="";
		


		// Start1
		start1 = report.getFromTime();
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(start1);

		// Ende1
		ende1 = report.getTillTime();
		// Ende2
		ende2 = start1;

		// Start2
		MeasurePos.stepTimeBack( report.getPeriod(), c );
		start2 = c.getTimeInMillis();
		
		// Ende3, Start3
		ende3 = start2;
		// c still holds start2 here, so this second step gives the start one more period back.
		MeasurePos.stepTimeBack( report.getPeriod(), c );
		start3 = c.getTimeInMillis();
			
			
		// Intervall
		if (report.getPeriod()== 3600){
			intervall="Stunde";
			wert1Zeit="Aktuelle Stunde";
			wert2Zeit="Vorherige Stunde";
			wert3Zeit="Vor zwei Stunden";
		}else if (report.getPeriod()== 7200){
			intervall="Zwei Stunden";
			wert1Zeit="Aktuelle Stunde";
			wert2Zeit="Vorherige Stunde2";
			wert3Zeit="Vor vier Stunden";			
		}else if (report.getPeriod()== 86400){
			intervall="Tag";
			wert1Zeit=Toolbox.getTimeString("dd.MM.yyyy", start1);
			wert2Zeit=Toolbox.getTimeString("dd.MM.yyyy", start2);
			wert3Zeit=Toolbox.getTimeString("dd.MM.yyyy", start3);			
		}else if (report.getPeriod()== 604800){
			intervall="Woche";
			wert1Zeit="KW "+Toolbox.getTimeString("ww", start1);
			wert2Zeit="KW "+Toolbox.getTimeString("ww", start2);
			wert3Zeit="KW "+Toolbox.getTimeString("ww", start3);				
		}else if (report.getPeriod()== 2592000){
			intervall="Monat";
			wert1Zeit=Toolbox.getTimeString("MMMMM yyyy", start1);
			wert2Zeit=Toolbox.getTimeString("MMMMM yyyy", start2);
			wert3Zeit=Toolbox.getTimeString("MMMMM yyyy", start3);				
		}else if (report.getPeriod()== 31104000){
			intervall="Jahr";
			wert1Zeit=Toolbox.getTimeString("yyyy", start1);
			wert2Zeit=Toolbox.getTimeString("yyyy", start2);
			wert3Zeit=Toolbox.getTimeString("yyyy", start3);				
		}
						
			
			
		Color color1=null;
		Color color2=null;
		Color color3=null;
		int index=0;
		// Only TimeValueInterface objects become rows; a failure for one object prints its stack
		// trace and drops only that row.
		for (Object o: report.userObjects()){
		  if (o instanceof TimeValueInterface)
		  {
			try
			{
			  tv = (TimeValueInterface)o;

			  wert1 = tv.getSum(start1,ende1);
			  wert2 = tv.getSum(start2,ende2);
			  
			  // Without threeTimeRanges, wert3 is never assigned and stays 0.0 for every row.
			  if (threeTimeRanges){
				  wert3 = tv.getSum(start3,ende3);
			  }

			  reportMedium = report.getReportMedium(tv.getMedium());
			  // A report medium rescales all three values by its factor and supplies its own unit.
			  // Otherwise the unit of the object's medium is used and the values are not scaled.
			  // For example, sums of 1500 and 1200 with factor 0.001 become 1.5 and 1.2.
			  if (reportMedium!=null){
				  unit=reportMedium.getUnit();
				  wert1*=reportMedium.getFactor();
				  wert2*=reportMedium.getFactor();
				  wert3*=reportMedium.getFactor();
			  }else{
				  unit=tv.getMedium().getUnit();
			  }
			  
			  
			  color1=tv.getMedium().getColor(1);
			  color2=tv.getMedium().getColor(2);
			  color3=tv.getMedium().getColor(3);
			  
				Debug.println("tv.getName():"+tv.getName()+" "+wert1+" "+wert1Zeit+" "+wert2+" "+wert2Zeit+" Unit:"+unit+" "+ 
				Toolbox.getTimeString(reportFrom)+"-" + Toolbox.getTimeString(reportTill)+" "+reportMedium);
				 
			  p=new ISOCompareBarChartBean(tv.getName(),wert1,wert1Zeit,wert2,wert2Zeit,wert3,wert3Zeit,unit,color1,color2,color3);
			  
			  list.add(p);

			}
			catch (Exception e)
			{
			  e.printStackTrace();
			}
		  }
		  index++;
		}

		sortByValue(list);
		// reportMedium still holds the lookup for the last object that reached it, so the label
		// reflects that medium. For example, a medium named Strom with unit MWh and period 86400
		// gives "Strom [MWh/Tag] ".
		if (reportMedium!=null){
			rangeLable=reportMedium.getMedium().getName()+" ["+reportMedium.getUnit()+"/"+intervall+"] ";
		}else{
			rangeLable="Verbrauch";
		}

	  }
	return list;
		
	}

	
	/**
	 * Compares o2 against o1, so a higher wert1 comes first. The test values 100, 120, 180, 111
	 * and 120 would come out as 180, 120, 120, 111, 100, with ties keeping their order because
	 * Collections.sort is stable.
	 */
	public static synchronized void sortByValue(ArrayList<ISOCompareBarChartBean> list) {
	  Comparator<ISOCompareBarChartBean> myComparator = new Comparator<ISOCompareBarChartBean>() {
		  @Override
		  public int compare(ISOCompareBarChartBean o1, ISOCompareBarChartBean o2) {
		  // absteigend nach wert1
		  return Double.compare(o2.getWert1(), o1.getWert1());
		  }	  
	  };
	  Collections.sort(list,myComparator);
	}  
	
	
	public String getName(int monthNr) {

		String ret = "";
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


	public String getRangeLable() {
		return rangeLable;
	}


	public void setRangeLable(String rangeLable) {
		this.rangeLable = rangeLable;
	}

	/**
	 * Reads the report's boolean parameter that ISOFreeCompareBarChart uses to turn bar value
	 * labels on or off.
	 */
	public boolean showChartValues(){
		boolean showValues=report.getParaBoolean("PARA_SHOW_CHART_VALUES");
		return showValues;
	}

	/**
	 * A blank y label becomes null, so the chart falls back to the range label.
	 */
	public String getYLabel(){
		String yLabel = report.getPara("PARA_Y_LABEL");
		if (yLabel!=null && yLabel.trim().length()==0){ yLabel=null; }
		return yLabel;
	}
	
	public boolean isThreeTimeRanges(){
		return threeTimeRanges;
	}

}
