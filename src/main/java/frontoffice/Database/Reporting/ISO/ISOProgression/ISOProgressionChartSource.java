/*
 * Prepares the data for an ISO progression report: a row list for JasperReports and a
 * running-total value list for ISOProgressionChart. The report constructor reads the report's time
 * range, fills the single-bean row list and then runs createValueLists. That method picks the
 * name, tick date format and interval word from the report's time type, then sums either measured
 * values or cost values into cumulative points. The chart later reads those points through list()
 * and its labels through getName, getUnit, getYLabel, getDateFormat and getMaxValue.
 */
package frontoffice.Database.Reporting.ISO.ISOProgression;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportMedium;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.CostValue;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class ISOProgressionChartSource extends ReportSource {

	
	/**
	 * Rows for JasperReports; it holds one default bean, so the report gets exactly one row and
	 * the chart carries the data.
	 */
	ArrayList<ISOProgressionChartBean> list = null;
	
	/**
	 * Cumulative points built by createValueLists; each value is the sum of all input values up to
	 * and including its time.
	 */
	ArrayList<TimeValue> valueList = null;
	
	Map<String, Object> params = new HashMap<String, Object>();
	String name = null;
	/**
	 * True only after the no-argument constructor, which makes create build a placeholder row
	 * list.
	 */
	boolean isTest = true;
	
	long reportFrom= 0;
	long reportTill= 0;
	
	Report report = null;
	TimeValueInterface object = null;
	String unit = null;
	/**
	 * Defaults used until createValueLists overwrites them.
	 */
	String dateFormat = "dd";
	String intervall = "";
	boolean showCost = false;

	public ISOProgressionChartSource(){
		super(ISOProgressionChartBean.class);
		isTest = true;
	}

	/**
	 * Errors while building the lists are printed rather than thrown, so the object is always
	 * created; valueList may then be null.
	 */
	public ISOProgressionChartSource(Report report,TimeValueInterface object,boolean showCost){
		super(ISOProgressionChartBean.class);
		this.showCost = showCost;
		this.report = report;
				
		reportFrom= report.getFromTime();
		reportTill= report.getTillTime();
		
		this.object = object;
		isTest = false;
		
		
		try {
			this.createList();
			createValueLists();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	public String getTitle(){
		String ret = report.getTitle();
		// A blank or whitespace-only title falls back to the report name.
		if ( ret == null || ret.trim().length() == 0 ) ret = report.getName();
		return ret;
	}

	
	public String getSubTitle(){
		String ret = report.getSubTitle();
		// Unlike the title, a whitespace-only subtitle is kept. Only null or empty text falls back
		// to the parent and object names: a structure "Hall 1" with a source "Main" gives "Hall
		// 1/Main".
		if ( ret == null || ret.length() == 0){

			if ( object instanceof StructureDataSource ){
				StructureDataSource s = (StructureDataSource)object;
				ret = s.getStructure().getName() + "/" + s.getName();
			}else if ( object instanceof Channel ){
				Channel s = (Channel)object;
				ret = s.getDevice().getName() + "/" + s.getName();
			}else{
				ret = object.getName();
			}
		}
		return ret;
	}
	
	
	

	public String getFooterText(){
		String ret = report.getFooter();
		// A null footer becomes empty text.
		if ( ret == null ) ret = "";
		return ret;
	}
	 
	 
	
	/**
	 * The JasperReport argument is not used; the rows come from list alone.
	 */
	public JRDataSource create( JasperReport report ) throws JRException{
		if ( isTest ) createTestList();
		JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource( list );
		return ret;
	}


	public void createTestList(){
		list = new ArrayList<ISOProgressionChartBean>();
		ISOProgressionChartBean b = new ISOProgressionChartBean();
		list.add( b );
	}



	public ArrayList<ISOProgressionChartBean> createList() throws Exception{

		// Builds the list only once, and later calls return the same instance.
		if ( list == null ){

			list = new ArrayList<ISOProgressionChartBean>();
			ISOProgressionChartBean b = new ISOProgressionChartBean();
			list.add( b );

		}

		return list;

	}



	public String getName(){
		return name;
	}



	public void dispose( JRDataSource dataSource ) throws JRException {}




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




	public int getPeriod() {
		return report.getPeriod();
	}
 
	 

	 
	/**
	 * Reloads the report range first, so calling this after setReportFrom or setReportTill resets
	 * both to the report's values.
	 */
	public void createValueLists(){
		
		reportFrom= report.getFromTime();
		reportTill= report.getTillTime();
		
		Calendar.getInstance();
		
		// Both year types are named by the start year and tick by month. Both month types name the
		// month and tick by day. Any other type shows the date range with day.month ticks.
		if ( report.getTimeType() == Report.TIMETYPE_LASTYEAR){
			name = "Jahr " + Toolbox.getTimeString("yyyy", reportFrom);
			dateFormat = "MMM";
			intervall = "Jahr";
		}else
		if ( report.getTimeType() == Report.TIMETYPE_YEAR){
			name = "Jahr " + Toolbox.getTimeString("yyyy", reportFrom);
			dateFormat = "MMM";
			intervall = "Jahr";
		}else
		if ( report.getTimeType() == Report.TIMETYPE_LASTMONTH){
			name = Toolbox.getTimeString("MMMMMM yyyy", reportFrom);
			dateFormat = "dd";
			intervall = "Monat";
		}else
		if ( report.getTimeType() == Report.TIMETYPE_MONTH){
			name = Toolbox.getTimeString("MMMMMM yyyy", reportFrom);
			dateFormat = "dd";
			intervall = "Monat";
		}else
		{
			name = Toolbox.getTimeString("dd.MM.yyyy", reportFrom) + " - " + Toolbox.getTimeString("dd.MM.yyyy", reportTill);
			dateFormat = "dd.MM";
			intervall = "Monat";
		}
		
		
		
		
	
		try {
			
			
			// A medium setting in the report overrides the object's own unit.
			ReportMedium	reportMedium = report.getReportMedium(object.getMedium());
			if (reportMedium != null )unit = reportMedium.getUnit();
			else unit = object.getUnit();
			
			
			valueList = new ArrayList<TimeValue>();
			
			TimeValue v = null;
			
			
			// running total
			double sum = 0;
			
			// Cost mode sets the unit to the euro sign and sums cost values instead of measured
			// ones. In both modes, inputs 3, 5 and 2 become points 3, 8 and 10, each kept at its
			// input's time.
			if ( showCost) 
			{
				unit = "€";
				for ( CostValue htv :  simpleCostValues()   ){
					sum = sum + htv.getValue();
					v = new TimeValue(htv.getTime(), sum);
					valueList.add( v );
				}
				
			} else
			{
				for ( TimeValue tv :  object.timeValues(reportFrom, reportTill)   ){
					sum = sum + tv.getValue();

					v = new TimeValue(tv.getTime(), sum);
					valueList.add( v );
				}
			}
			
			if  ( v!=null ) v.getTime();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Picks the cost query by the object's type. It returns null when the object is none of the
	 * three types or the call throws, and the loop in createValueLists then fails and prints from
	 * its own catch.
	 */
	public ArrayList<CostValue> simpleCostValues(){
		
		ArrayList<CostValue> list = null;
		
		try {
			if ( object instanceof Channel ){
				Channel c = (Channel)object;
				list = c.simpleCostValues(86400, reportFrom, reportTill );
			}else 
			if ( object instanceof StructureDataSource ){
				StructureDataSource sds = (StructureDataSource)object;
				list = sds.simpleCostValues(86400, reportFrom, reportTill);
			}else
			if ( object instanceof MeasurePos){
				MeasurePos mp = (MeasurePos)object;
				list = mp.simpleCostValues(86400, reportFrom, reportTill);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
		
	}	
	
	/**
	 * Same value as getReportFrom; the chart uses it as the start of the date axis.
	 */
	public long getFrom(){
		return reportFrom;
	}
	
	public long getTill(){
		return reportTill ;
	}	

	
	public String getIntervall(){
		return intervall;
	}
	
	public ArrayList<TimeValue> list() throws Exception{
		return valueList;
	}
	
	public TimeValueInterface getObject() {
		return object;
	}
	

	
	
	
	
	
	/**
	 * Always appends the interval: unit "kWh" in a month report gives "kWh / Monat". setUnit
	 * changes only the part before the slash.
	 */
	public String getUnit() {
		return unit + " / " + getIntervall();
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}



	/**
	 * The limit comes from the report for this object; the chart draws its marker at this value
	 * and scales the axis from it.
	 */
	public double getMaxValue() {
		return report.getMaxValue(object);
	}



	/**
	 * Only a PARA_Y_LABEL that is present but blank is replaced by the default cumulative
	 * consumption or cost label. A missing parameter returns null, which the chart turns into
	 * getUnit.
	 */
	public String getYLabel() {
		String yLabel = report.getPara("PARA_Y_LABEL");
		
		if ( yLabel != null && yLabel.trim().length() == 0 ){
		
			if ( showCost){
				yLabel = "Kumulierte Kosten in " +  unit + " / " + getIntervall();
			}else{
				yLabel = "Kumulierter Verbrauch in " +  unit + " / " + getIntervall();
			}
		}	
		
		return yLabel;
	}

	
	

	public String getDateFormat() {
		return dateFormat;
	}

	
	public Report getReport() {
		return report;
	}


	public boolean isShowCost() {
		return showCost;
	}


	public void setShowCost(boolean showCost) {
		this.showCost = showCost;
	}
	
	
	
	
}
