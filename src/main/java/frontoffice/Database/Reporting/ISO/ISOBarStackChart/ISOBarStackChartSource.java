/*
 * Builds the JasperReports data source and the chart inputs for a stacked bar report. The
 * constructor that takes a report walks the report's user objects and keeps those that implement
 * TimeValueInterface. It groups their time series by measure type name into MeasureObject
 * instances in map, each with a unit and scaling factor taken from the report's medium setting or,
 * failing that, from the series itself. measureObjects hands these groups out sorted by start
 * time, and create wraps the bean list in a JRBeanCollectionDataSource for filling. Title,
 * subtitle, footer, Y label and the value display flag are read from the report, with fallbacks
 * for missing text.
 */
package frontoffice.Database.Reporting.ISO.ISOBarStackChart;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportMedium;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValueInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class ISOBarStackChartSource extends ReportSource {
	
	/**
	 * Stays null until createList or createTestList fills it; create passes it to Jasper as it
	 * stands.
	 */
	ArrayList<ISOBarStackChartBean> list = null;
	
	Map<String, Object> params = new HashMap<String, Object>();
	/**
	 * Keyed by measure type name, with an empty name for series whose type is not known, so all
	 * series of one type are summed into one MeasureObject.
	 */
	HashMap<String,MeasureObject> map = new HashMap<String,MeasureObject>();
	
	/**
	 * True only after the no-argument constructor; the report constructor clears it so that create
	 * uses the list built by createList.
	 */
	boolean isTest = true;
	long reportFrom = 0;
	long reportTill = 0;
	
	Report report = null;
	/**
	 * Overwritten each time a new measure type group is created, so after construction it holds
	 * the unit of the last type first seen; with types A then B it is B's unit.
	 */
	String unit = "";
	boolean switchAxis = false;

	public ISOBarStackChartSource() {
		super(ISOBarStackChartBean.class);
		this.isTest = true;
	}
	
	public ISOBarStackChartSource(Report report) {
		super(ISOBarStackChartBean.class);
		this.report = report;		
		this.reportFrom = report.getFromTime();
		this.reportTill = report.getTillTime();		
		try {
			MeasureType measureType = null;
			String typeName = null;
			MeasureObject measureObject = null;
			TimeValueInterface timeValue = null;
			ReportMedium reportMedium = null;
			double factor = 1;
			
			// Objects that are not TimeValueInterface are skipped; an exception in this loop stops
			// it and keeps only the groups built so far.
			for (Object object : report.userObjects()) {
				if (object instanceof TimeValueInterface) {
					timeValue = (TimeValueInterface) object;
					if (object instanceof Channel) {						
						measureType = ((Channel)object).getMeasureType();
					} else if (object instanceof MeasurePos) {
						measureType = ((MeasurePos)object).getMeasureType();
					} else if (object instanceof StructureDataSource) {
						measureType = ((StructureDataSource)object).getMeasureType();
					}	
					if (measureType != null) {
						typeName = measureType.getName();						
					} else {
						typeName = "";
					}
				} else {
					continue;
				}
				
				measureObject = map.get(typeName);
				
				// The unit and factor are fixed by the first series of a type; later series of the
				// same type are added under that first factor.
				if (measureObject == null) {
					
					// A medium configured on the report overrides the series' own unit and factor;
					// without one the factor is 1.
					reportMedium = report.getReportMedium(timeValue.getMedium());
					if (reportMedium != null) {
						unit = reportMedium.getUnit();
						factor = reportMedium.getFactor();
					} else {
						unit = timeValue.getUnit();
						factor = 1;
					}	
					measureObject = new MeasureObject(typeName,report.getPeriod(),report.getTimeType(),unit,factor);
					map.put(typeName,measureObject);
				}	
				// Each series is fetched for the report's period and its full from/till range
				// before it is added.
				measureObject.add(timeValue.timeValues(report.getPeriod(),report.getFromTime(),report.getTillTime()));				
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Cleared even if grouping failed, so create never builds the test list for a source
		// backed by a report.
		this.isTest = false;		
		try {				
			createList();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public String getTitle() {
		String ret = report.getTitle();
		// A title that is null or only whitespace falls back to the report name.
		if (ret == null || ret.trim().length() == 0) {
			ret = report.getName();
		}
		return ret;
	}
	
	public String getSubTitle() {
		String ret = report.getSubTitle();
		if (ret == null) {
			ret = "";
		}
		return ret;
	}
	
	public String getFooterText() {
		String ret = report.getFooter();
		if (ret == null) {
			ret = "";
		}
		return ret;
	}
	
	public JRDataSource create(JasperReport report) throws JRException {
		// In test mode the list is rebuilt on every call, replacing any earlier one.
		if(isTest) {
			createTestList();	
		}
		JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(list);
		return ret;
	}

	public void createTestList() {  
		list = new ArrayList<ISOBarStackChartBean>();
		
		ISOBarStackChartBean bean = new ISOBarStackChartBean(0, 0);
		list.add(bean);
		
	}
	
	/**
	 * Builds the list only once and returns the same instance on later calls; it holds one bean
	 * made with (0,0) and is then sorted.
	 */
	public ArrayList<ISOBarStackChartBean> createList() throws Exception {		
		
		if(list == null){
			list = new ArrayList<ISOBarStackChartBean>();
			
			ISOBarStackChartBean bean = new ISOBarStackChartBean(0,0);				
			list.add(bean);
		
		  sortByValue(list);			
		}
		return list;
	}
	
	/**
	 * Orders beans by getWert from largest to smallest; the method is synchronized on the class,
	 * so concurrent sorts of either kind run one at a time.
	 */
	public synchronized static void sortByValue(ArrayList<ISOBarStackChartBean> list) {                   
        Comparator<ISOBarStackChartBean> myComparator = new Comparator<ISOBarStackChartBean>() {
        	public int compare(ISOBarStackChartBean o1, ISOBarStackChartBean o2) {
        		int ret = 0;
        		if (o2.getWert()-o1.getWert() > 0) {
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
	 * Orders groups by their earliest timestamp, oldest first; a group that received no data keeps
	 * from at 0 and so sorts first.
	 */
	public synchronized static void sortByDate(ArrayList<MeasureObject> list) {                   
        Comparator<MeasureObject> myComparator = new Comparator<MeasureObject>() {
        	public int compare(MeasureObject o1, MeasureObject o2) {
        		int ret = 0;
        		if (o1.getFrom()-o2.getFrom() > 0) {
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
	 * Sorts a copy of the map's values, so map itself is untouched; each group's start time is
	 * written to the debug output.
	 */
	public ArrayList<MeasureObject> measureObjects() {
		ArrayList<MeasureObject> objects = new ArrayList<MeasureObject>(map.values());
		sortByDate(objects);
		for (MeasureObject o : objects) {
			Debug.println("O:"+Toolbox.getTimeString(o.getFrom()));
		}
		return objects;
	}

	public void dispose(JRDataSource dataSource) throws JRException {
	}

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
	
	public int getTimeType() {
		return report.getTimeType();
	}
	
	/**
	 * Read from the report parameter PARA_SHOW_CHART_VALUES on every call.
	 */
	public boolean showChartValues() {
		boolean showValues = report.getParaBoolean("PARA_SHOW_CHART_VALUES");	
		return showValues;
	}
	
	public String getUnit() {
		return this.unit;
	}

	/**
	 * A value that is empty or only whitespace becomes null, so callers have one "no label" case;
	 * null from the report passes through.
	 */
	public String getYLabel(){
		String yLabel = report.getPara("PARA_Y_LABEL");
		if (yLabel != null && yLabel.trim().length() == 0) {
			yLabel = null;
		}
		return yLabel;
	}
}
