package frontoffice.Database.Reporting.ISO.ISOMultiChart;

import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValueInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * ISO MultiChart Source
 *
 */
public class ISOMultiChartSource extends ReportSource {

	/**
	 * interne liste
	 */
	ArrayList<ISOMultiChartBean> list = null;

	/**
	 * parametermap
	 */
	Map<String, Object> params = new HashMap<String, Object>();

	/**
	 * name
	 */
	String name = null;

	/**
	 * test
	 */
	boolean isTest = true;

	/**
	 * von
	 */
	long reportFrom = 0;
	
	/**
	 * bis
	 */
	long reportTill = 0;
	
	/**
	 * das reportobject
	 */
	Report report=null;
	
	/**
	 * das format für das datum
	 */
	String dateFormat="dd";

	/**
	 * das intervall
	 */
	String intervall="";
	
	/**
	 * speichert die darzustellende liste
	 */
	ArrayList<TimeValueInterface> myList=null;

	
	/**
	 * konstruktor für leere liste
	 */
	public ISOMultiChartSource() {
		// Designer constructor: report and myList stay null, so create() builds the placeholder
		// row, while getTitle, getPeriod and createValueLists need a report.
		super(ISOMultiChartBean.class);
		this.isTest = true;
	}
	
	
	/**
	 * Konstruktor
	 * @param report
	 * @param myList
	 */
	public ISOMultiChartSource(Report report,ArrayList<TimeValueInterface> myList) {
		super(ISOMultiChartBean.class);
		this.report=report;
		// createValueLists reads these times again from the report.
		this.reportFrom=report.getFromTime();
		this.reportTill=report.getTillTime();
		this.myList=myList;
		
		
		isTest = false;
		// Exceptions are only printed. name stays null and intervall stays empty if
		// createValueLists fails.
		try {
			createList();
			createValueLists();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Der titel des berichtes in der ueberschrift
	 *
	 * @return String
	 */
	public String getTitle() {
		String ret =report.getTitle();
		// A blank title falls back to the report name.
		if (ret == null || ret.trim().length() == 0)
			ret =report.getName();
		return ret;

	}

	/**
	 * Der Untertietel in der ueberschrift
	 *
	 * @return String
	 */
	public String getSubTitle() {
		String ret =  report.getSubTitle();
		// A null subtitle becomes an empty string for the report header.
		if (ret == null || ret.length() == 0)
			ret = "";
		return ret;
	}

	/**
	 * Der Fusstext im Bericht
	 *
	 * @return String
	 */
	public String getFooterText() {
		String ret =report.getFooter();
		if (ret == null)
			ret = "";
		return ret;
	}

	/**
	 *
	 * @param report
	 *            JasperReport
	 * @throws JRException
	 * @return JRDataSource
	 */
	public JRDataSource create(JasperReport report) throws JRException {
		if (isTest)

			createTestList();
	
		// The data source always holds exactly one bean. The curves come from list(), not from
		// these rows.
		JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(list);
		return ret;
	}

	/**
	 * Hier wird eine liste mit einem leeren Eintrag fuer test und
	 * anlegezwecke im designer erzeugt
	 */
	public void createTestList() {
		list = new ArrayList<ISOMultiChartBean>();
			ISOMultiChartBean b = new ISOMultiChartBean();
			list.add(b);
	}

	/**
	 *
	 * @return ArrayList
	 * @throws java.lang.Exception
	 */
	public ArrayList<ISOMultiChartBean> createList() throws Exception {
		// Built once. Later calls return the same one-row list.
		if (list == null) {
			list = new ArrayList<ISOMultiChartBean>();
				ISOMultiChartBean b = new ISOMultiChartBean();
				list.add(b);
		}
		return list;
	}

	/**
	 * Abstracter Name nach innen oder aussen
	 *
	 * @return String
	 */
	public String getName() {
		return name;
	}


	/**
	 * leere dispose methode
	 */
	public void dispose(JRDataSource ds) throws JRException {
	}

	/**
	 * Parameter des Reportes
	 *
	 * @return Map
	 */
	@Override
	public Map<String, Object> getParams() {
		return params;
	}

	/**
	 * Setzt die parameterrmap
	 *
	 * @param params
	 *            Map
	 */
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	/**
	 * @return the reportFrom
	 */
	public long getReportFrom() {
		return reportFrom;
	}

	/**
	 * @param reportFrom the reportFrom to set
	 */
	public void setReportFrom(long reportFrom) {
		this.reportFrom = reportFrom;
	}

	/**
	 * @return the reportTill
	 */
	public long getReportTill() {
		return reportTill;
	}

	/**
	 * @param reportTill the reportTill to set
	 */
	public void setReportTill(long reportTill) {
		this.reportTill = reportTill;
	}
	
	/**
	 * liefert die Periode
	 * @return
	 */
	public int getPeriod(){
		// A period of 0 makes ISOMultiChart use each series' own period.
		return report.getPeriod();
	}
	
	/**
	 * erzeugt die Values für die Diagramme
	 */
	public void createValueLists(){
		this.reportFrom=report.getFromTime();
		this.reportTill=report.getTillTime();
		
		// Von Bis Datum als Titel
		Calendar.getInstance();
		// Time types 4 and 8 give a year title such as "Jahr " plus the four-digit year, and 3 and
		// 7 give a month title. Any other type shows the from–till range, still with intervall
		// "Monat".
		if (report.getTimeType() == Report.TIMETYPE_LASTYEAR){
			this.name="Jahr "+Toolbox.getTimeString("yyyy",reportFrom);
			dateFormat="MMM";
			this.intervall="Jahr";
		}else if (report.getTimeType() == Report.TIMETYPE_YEAR){
			this.name="Jahr "+Toolbox.getTimeString("yyyy",reportFrom);
			dateFormat="MMM";
			this.intervall="Jahr";
		}else if (report.getTimeType() == Report.TIMETYPE_LASTMONTH){
			this.name=Toolbox.getTimeString("MMMMMM yyyy",reportFrom);
			dateFormat="dd";
			this.intervall="Monat";
		}else if (report.getTimeType() == Report.TIMETYPE_MONTH){
			this.name=Toolbox.getTimeString("MMMMMM yyyy",reportFrom);
			dateFormat="dd";
			this.intervall="Monat";
		}else{
			this.name=Toolbox.getTimeString("dd.MM.yyyy",reportFrom)+" - "+Toolbox.getTimeString("dd.MM.yyyy",reportTill);
			dateFormat="dd.MM";
			this.intervall="Monat";
		}
	}
	
	/**
	 * liefert start
	 * @return
	 */
	public long getFrom(){
		return reportFrom;
	}
	
	/**
	 * liefert ende
	 * @return
	 */
	public long getTill(){
		return reportTill;
	}
	
	/**
	 * liefer das intervall
	 * @return
	 */
	public String getIntervall(){
		return intervall;
	}
	
	/**
	 * liefert die liste
	 * @return
	 * @throws Exception
	 */
	public ArrayList<TimeValueInterface> list() throws Exception{
		return myList;
	}

	/**
	 * liefert das dateformat
	 * @return String
	 */
	public String getDateFormat() {
		return dateFormat;
	}
	
	/**
	 * liefert das report object
	 * @return
	 */
	public Report getReport(){
		return report;
	}
}
