/*
 * Builds the data behind an ISO bar chart: each time-value object among a report's user objects
 * becomes one bean holding its name, its sum over [reportFrom, reportTill], a unit and a colour.
 * createList fills the list once and caches it, sorts it by value in descending order and sets the
 * range label. create then wraps that list in a JasperReports bean data source. A source made with
 * the no-arg constructor is in test mode, where create swaps in fixed sample rows instead. The
 * title, footer and axis texts are read from the report, with fallbacks when they are empty.
 */
package frontoffice.Database.Reporting.ISO.ISOBarChart;

import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportMedium;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Util.TimeValueInterface;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class ISOBarChartSource extends ReportSource{

	/**
	 * Stays null until createList or createTestList runs; createList treats any non-null list as
	 * already built.
	 */
	ArrayList<ISOBarChartBean>list= null;
	Map<String,Object> params = new HashMap<String,Object>();
	boolean isTest = true;
	long reportFrom = 0l;
	long reportTill = 0l;
	Report report = null;
	String rangeLable = null; 
	public ISOBarChartSource() {
		super(ISOBarChartBean.class);
		isTest = true;
	}

	/**
	 * Builds the list at once. A failure is printed and swallowed, so construction still succeeds
	 * and the list may be left empty.
	 */
	public  ISOBarChartSource(Report report,long from, long till) {
		super(ISOBarChartBean.class);
		this.report=report; 
		reportFrom = from;
		reportTill = till;
		isTest = false;
		try {
			createList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getTitle(){
		String ret = report.getTitle();
		// A title that is null or only whitespace falls back to the report name.
		if (ret == null || ret.trim().length() == 0){
			ret = report.getName(); 
		}
			
		return ret; 
	}
	
	public String getSubTitle(){
		String ret = report.getSubTitle();
		if (ret == null)
			ret = "";
		return ret; 
	}
	
	public String getFooterText(){
		String ret = report.getFooter();
		if (ret == null)
			ret = "";
		return ret; 
	}

	public JRDataSource create(JasperReport report) throws JRException {
		// In test mode, each call replaces the list with the sample rows; otherwise whatever list
		// already exists is wrapped.
		if (isTest)
			createTestList();
		JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(list);
		return ret;
	}
	public void createTestList(){
		list = new ArrayList<ISOBarChartBean>();
		ISOBarChartBean p = null;
		p  = new ISOBarChartBean("Objekt 1",100,"Mw",Color.orange);
		list.add(p);
		p  = new ISOBarChartBean("Objekt 2",120,"Mw",Color.orange);
		list.add(p);
		p  = new ISOBarChartBean("Objekt 3",180,"Mw",Color.orange);
		list.add(p);
		p  = new ISOBarChartBean("Objekt 3",111,"Mw",Color.orange);
		list.add(p);
		p  = new ISOBarChartBean("Objekt 4",120,"Mw",Color.orange);
		list.add(p);
		rangeLable = "Verbrauch MWh";
	}
	
	public ArrayList<ISOBarChartBean> createList() throws Exception{
		// Cached, so a second call returns the same list even if reportFrom or reportTill changed
		// in between.
		if (list != null)
			return list;
		list  = new ArrayList<ISOBarChartBean>(); 
		double sum = 0.0d;
		String unit= null;
		ISOBarChartBean p = null;
		TimeValueInterface tv = null; 
		ReportMedium reportMedium = null;
		for (Object o:report.userObjects()){
			if (o instanceof TimeValueInterface){
				// Objects that fail here are printed and skipped, and the rest are still added.
				try {
					tv =(TimeValueInterface)o;
					sum = tv.getSum(reportFrom, reportTill);
					reportMedium =  report.getReportMedium(tv.getMedium());
					if (reportMedium != null){
						unit = reportMedium.getUnit();
						// The report's medium overrides the unit and scales the sum, e.g. a sum of
						// 2500 with factor 0.001 gives 2.5.
						sum *= reportMedium.getFactor(); 
					}
					else
						unit = tv.getMedium().getUnit();
					Debug.println ("tv.getName():"+tv.getName()+" "+sum+" "+unit+" "+reportFrom+" "+reportTill+" "+reportMedium);
					p  = new ISOBarChartBean(tv.getName(),sum,unit,tv.getMedium().getColor(1)); 
					list.add(p);
				} catch (Exception e) {
					e.printStackTrace(); 
				}
			}
		}
		sortByValue(list);
		//set the label 
		if (reportMedium  != null){
			String intervall ="";
			intervall = MeasurePos.getPeriodName(report.getPeriod()); 
			// Produces "<medium name> [<unit>/<period name>] ", with a trailing space.
			rangeLable = reportMedium.getMedium().getName()+" ["+reportMedium.getUnit()+"/"+intervall+"] ";
		}
		else
			rangeLable = "Verbrauch"; 
			
		return list; 
	}
	
	/**
	 * Double.compare is called with its arguments swapped to get descending order, e.g. 100, 180,
	 * 120 becomes 180, 120, 100. The sort is stable, so equal values keep their order. The lock is
	 * on the class, not on the list.
	 */
	public static synchronized void sortByValue(ArrayList<ISOBarChartBean> list){
		// sorts descending by value
		Comparator<ISOBarChartBean> myComparator = new Comparator<ISOBarChartBean>() {
		    public int compare(ISOBarChartBean o1, ISOBarChartBean o2) {
		    	return Double.compare(o2.getWert(), o1.getWert()); 
		    }
		};
		Collections.sort(list, myComparator);

		
		}
	public String getName(int monthNr){
		// monthNr is ignored and the result is always empty.
		String ret = "";
		return ret;
	}

	public void dispose(JRDataSource dataSource) throws JRException {

	}

	@Override
	public Map<String, Object> getParams() {
		return  params;
	}

	public void setParams(Map<String, Object> params) {
		// Replaces the shared map that getParams returns.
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

	public boolean showChartValues() {
		boolean showValues  = report.getParaBoolean("PARA_SHOW_CHART_VALUES");
		return showValues;
	}
	public String  getYLabel(){
		String yLabel = report.getPara("PARA_Y_LABEL");
		// A blank Y label becomes null, so callers only need a null check to decide whether to
		// override the range label.
		if (yLabel != null && yLabel.trim().length() == 0)
			yLabel = null; 
		return yLabel; 
	}

}
