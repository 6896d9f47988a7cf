/*
 * Supplies pie chart rows to JasperReports and to ISOPieChart as ISOPieChartBean objects, one for
 * each time-value user object of a report. The report constructor builds the list at once through
 * createList, which caches it, so a later call from ISOPieChart returns the same sorted list. The
 * no-argument constructor leaves the report unset and sets test mode, in which create fills a
 * fixed sample list instead. Each bean holds a scaled sum, its unit, a color and a rounded percent
 * label.
 */
package frontoffice.Database.Reporting.ISO.ISOPieChart;

import frontoffice.Database.Debug;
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

public class ISOPieChartSource extends ReportSource {
	ArrayList <ISOPieChartBean> list = null;
	Map <String,Object>params = new HashMap<String, Object>();
	
	boolean isTest = true;
	long reportFrom = 0;
	long reportTill = 0;
	Report report = null;
	
	public ISOPieChartSource() {
		super(ISOPieChartBean.class);
		isTest = true;
	}
	
	public ISOPieChartSource(Report report, long from, long till) {
		super(ISOPieChartBean.class);
		this.report = report;
		
		reportFrom = from;
		reportTill = till;
		isTest = false;
		try {
			createList();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Falls back to the report name when the title is null or only whitespace.
	 */
	public String getTitle() {
		String ret = report.getTitle();
		if (ret == null || ret.trim().length() == 0) {
			ret = report.getName();
		}
		
		return(ret);
	}
	
	public String getSubTitle() {
		String ret = report.getSubTitle();
		if (ret == null) {
			ret = "";
		}
		
		return(ret);
	}
	
	public String getFooterText() {
		String ret = report.getFooter();
		if (ret == null) ret = "";
		
		return(ret);
	}
	
	
	/**
	 * In test mode the sample list is rebuilt on each call; otherwise the list cached by
	 * createList is wrapped as it is.
	 */
	public JRDataSource create(JasperReport report) throws JRException {
		if (isTest) {
			createTestList();
		}
		JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(list);
		return ret;
	}

	public void createTestList() {
		list = new ArrayList <ISOPieChartBean> ();
		
		ISOPieChartBean p = null;
		
		p = new ISOPieChartBean("Objekt 1",100,"Mw","",Color.blue);
		list.add(p);
		p = new ISOPieChartBean("Objekt 2",120,"Mw","",Color.red);
		list.add(p);
		p = new ISOPieChartBean("Objekt 3",180,"Mw","",Color.yellow);
		list.add(p);
		p = new ISOPieChartBean("Objekt 3",111,"Mw","",Color.gray);
		list.add(p);
		p = new ISOPieChartBean("Objekt 4",120,"Mw","",Color.green);
		list.add(p);
		
		int percent = 0;
		for(ISOPieChartBean b : list) {
			// The percent is truncated against the fixed 533.0 and stored without a percent sign,
			// for example 100 gives 18.
			percent = (int) ((b.getWert()/533.0)*100.0);
			b.setPercent(""+percent);
		}
	}
	
	public ArrayList <ISOPieChartBean> createList() throws Exception {
		// Only the first call builds the list; any later call returns the cached one without
		// reading the report again.
		if (list == null) {
			list = new ArrayList <ISOPieChartBean> ();
			double sum = 0;
			double sumGes = 0;
			String unit = null;
			ISOPieChartBean p = null;
			TimeValueInterface tv = null;
			ReportMedium reportMedium = null;
			
			for(Object o : report.userObjects()) {
				if (o instanceof TimeValueInterface) {
					try {
						tv = (TimeValueInterface)o;
						sum = tv.getSum(reportFrom,reportTill);
						reportMedium = report.getReportMedium(tv.getMedium());
						// A report-specific medium setting supplies unit and factor; without one,
						// the medium's own unit is used and the sum stays unscaled.
						if(reportMedium != null) {
							unit = reportMedium.getUnit();
							sum *= reportMedium.getFactor();
						} else {
							unit = tv.getMedium().getUnit();
						}					

						sumGes+=sum;

						Debug.println("tv.getName():"+tv.getName()+" "+sum+" "+unit+" "+reportFrom+" "+reportTill+" "+reportMedium);
						Color color = tv.getMedium().getColor(1);
						p = new ISOPieChartBean(tv.getName(),sum,unit,"",color);
						list.add(p);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			double percent = 0;
			double rest = 0;
			int sumPercent = 0;
			int correctIndex = -1;
			int index = 0;
			for(ISOPieChartBean b : list) {
				percent = (b.getWert()/sumGes*100.0);
				rest = percent - (int)(percent);
				

				Debug.println(b.getName()+" percent:"+percent+" "+rest);
	
				// Each share is rounded while steering the total toward 100: a fraction of 0.5 or
				// more rounds up unless the running total would reach 100, and sumGes is nudged by
				// the amount rounded away so later shares are computed against it. With values 1
				// and 2, 33.33 becomes 33 and sumGes drops from 3 to 2.99, then 2/2.99 gives
				// 66.89, rounded up to 67, for 100 in total.
				if (rest >= 0.5) {
					if (sumPercent+percent <100.0) {
						//Aufgerundet
						percent++;
						sumGes+=(1.0-rest)*sumGes/100.0;
					} else {
						//nicht aufrunden sondern abrunden damit insgesamt 100% vergeben werden
						sumGes-=(rest)*sumGes/100.0;
					}
				} else {
					sumGes-=(rest)*sumGes/100.0;
				}
				sumPercent+=(int)(percent);
				
				b.setPercent((int)(percent)+"%"); // set rounded percent value

				// Remembers the first bean whose ratio to sumGes lies at least 0.5 above its
				// Math.rint value as the one to receive a missing percent.
				if (correctIndex == -1 && (b.getWert()/sumGes-Math.rint(b.getWert()/sumGes)) >= 0.5) {
					correctIndex = index;
				}
				index++;
			}
			
			// When the truncated shares fall short of 100 and a bean was remembered, its label is
			// recomputed from the final sumGes plus one; the value is a double, so it prints with
			// a decimal, for example 34.0%.
			if (sumPercent < 100 && correctIndex >= 0) {
				//add 1% to reach 100%
				percent = (int)(list.get(correctIndex).getWert()/sumGes*100.0)+1;
				list.get(correctIndex).setPercent(percent+"%");
			}
			
			// Sorting after labelling keeps each label with its own bean.
			sortByValue(list);
		}
		return list;
	}
	
	/**
	 * Sorts the given list in place by value, largest first.
	 */
	public static synchronized void sortByValue(final ArrayList <ISOPieChartBean> list) {
		Comparator<ISOPieChartBean> myComparator = new Comparator<ISOPieChartBean>() {
			@Override
			public int compare(ISOPieChartBean o1, ISOPieChartBean o2) {
				int ret = 0;
				if (o2.getWert()-o1.getWert()>0) {
					ret=1;
				} else {
					ret=-1;
				}
				return ret;
			}
			
		};
		Collections.sort(list, myComparator);
	}
	
	public String getName(int monthNr) {
		String ret = "";
		return ret;
	}
	
	public void dispose(JRDataSource dataSource) throws JRException {
	}

	@Override
	public Map<String, Object> getParams() {
		return(params);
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
}
