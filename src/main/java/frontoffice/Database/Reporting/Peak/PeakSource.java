/*
 * Turns the day values of a PeakChartDataSource into PeakBean rows and hands them to JasperReports
 * as a bean collection data source, along with a parameter map the caller supplies. The
 * two-argument constructor builds the rows at once, each row tagged with the given medium. The
 * no-argument constructor leaves the list null, and create then fills it with two fixed sample
 * rows. Callers set parameters with setParams before filling; ReportPeak passes getParams and the
 * result of create to JasperFillManager.
 */
package frontoffice.Database.Reporting.Peak;

import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.DayValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

// PeakSource erhält ein PeakChartDataSource und das Medium
public class PeakSource extends ReportSource {
	ArrayList<PeakBean> list = null;
	Map<String, Object> params = new HashMap<String, Object>();
	PeakChartDataSource dataSource = null;
	Medium medium = null;
	/**
	 * Decides which rows create returns: true only for the no-argument constructor.
	 */
	boolean isTest = true;

	public PeakSource() {
		super(PeakBean.class);
		isTest = true;
		
	}
	
	public PeakSource(Medium medium, PeakChartDataSource dataSource ) {
		super(PeakBean.class);
		isTest = false;
		this.dataSource = dataSource;
		this.medium = medium;
		
		// Errors from createList are printed and swallowed, so create still returns a data source
		// over any rows added before the failure.
		try {
			createList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JRDataSource create(JasperReport report) throws JRException {
		if( isTest ){
			// The sample list is rebuilt on every call, so repeated fills do not grow it.
			createTestList();
		}
		
		JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(list); //JR DataSource
		return ret;
	}
	
	public void createTestList(){
		Calendar c1 = Toolbox.getCalendar(2011, 1, 1);
		list = new ArrayList<PeakBean>();
		PeakBean p = null; 
		p = new PeakBean( c1.getTimeInMillis() , 9999.0, 8888.0, 345.0, 96, null);
		list.add(p);
		
		c1.add(Calendar.DAY_OF_YEAR, 1);
		p = new PeakBean( c1.getTimeInMillis() , 6677.0, 4566.0, 145.0, 96, null);
		list.add(p);		
	}
	
	public void createList() throws Exception {
		list = new ArrayList<PeakBean>();
		// erzeuge Tagesdaten
		for( DayValue v : dataSource.values() ){
			// One bean per day value, in the order dataSource.values yields them; every row
			// carries the same medium.
			list.add(  new PeakBean( v.getTime() , v.getMaxPower() , v.getAvg() , v.getWork(), v.getCount(), medium ));
		}
	}
	
	
	/**
	 * No resources are held per data source, so nothing is released here.
	 */
	public void dispose(JRDataSource dataSource) throws JRException {
	}
	
	@Override
	public Map<String, Object> getParams() {
		return params;
	}
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
}
