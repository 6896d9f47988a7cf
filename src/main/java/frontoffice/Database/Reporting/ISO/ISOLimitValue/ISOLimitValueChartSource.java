/*
 * Supplies the limit-value chart and its report with data, collecting measured time values, unit,
 * naming and interval text from a Report and a TimeValueInterface object. The two-argument
 * constructor reads the report window, creates the bean list, then loads the value list and the
 * period text; any exception there is printed and construction continues. The no-argument
 * constructor marks the source as a test, and create then builds the bean list itself. In both
 * modes the Jasper data source gets a single default bean, so the report gets one row.
 * ISOLimitValueChart reads the values through list and the labels and limit through getUnit,
 * getYLabel and getMaxValue.
 */
package frontoffice.Database.Reporting.ISO.ISOLimitValue;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportMedium;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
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

/**
 * Liste mit TimeValues.
 */
public class ISOLimitValueChartSource extends ReportSource {
	ArrayList<ISOLimitValueChartBean> list = null;
	ArrayList<TimeValue> valueList = null;
	Map<String, Object> params = new HashMap<String, Object>();
	String name = null;
	/**
	 * Stays true unless the report constructor ran; in that case create rebuilds the bean list on
	 * each call.
	 */
	boolean isTest = true;
	long reportFrom = 0, reportTill = 0;
	Report report = null;
	TimeValueInterface object = null;
	String unit = null;
	/**
	 * createValueLists replaces this according to the report's time type.
	 */
	String dateFormat = "dd";
	String intervall = "";
	String periodText = "";

	public ISOLimitValueChartSource() {
		super(ISOLimitValueChartBean.class);
		isTest = true;
	}

	public ISOLimitValueChartSource(Report report, TimeValueInterface object) {
		super(ISOLimitValueChartBean.class);
		this.report = report;
		this.reportFrom = report.getFromTime();
		this.reportTill = report.getTillTime();
		this.object = object;
		isTest = false;
		try {
			createList();
			// Reloads the window from the report, then queries the object's values for that
			// window.
			createValueLists();
			// Maps the period in seconds to a short suffix, e.g. 3600 gives "Std."; it stays empty
			// if an earlier step threw.
			periodText = getPeriodText(report.getPeriod());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getTitle() {
		String ret = report.getTitle();
		// A title made only of spaces also falls back to the report name.
		if (ret==null || ret.trim().length()==0)
			ret=report.getName();
		return ret;
	}

	public String getSubTitle() {
		String ret = report.getSubTitle();
		// Only a null or empty subtitle triggers the fallback: a structure or device name, a
		// slash, then the object's own name.
		if (ret == null || ret.length() == 0) {
			if (object instanceof StructureDataSource) {
				StructureDataSource s = (StructureDataSource) object;
				ret = s.getStructure().getName() + "/" + s.getName();
			} else if (object instanceof Channel) {
				Channel s = (Channel) object;
				ret = s.getDevice().getName() + "/" + s.getName();
			} else
				ret = object.getName();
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
		// In test mode a fresh one-bean list replaces any existing list.
		if (isTest)
			createTestList();
		JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(list);
		return ret;
	}

	public void createTestList() {
		list = new ArrayList<ISOLimitValueChartBean>();
		ISOLimitValueChartBean b = new ISOLimitValueChartBean();
		list.add(b);
	}

	/**
	 * Erzeugt die Liste mit einem leeren ISOLimitValueChartBean, falls noch
	 * keine existiert.
	 */
	public ArrayList<ISOLimitValueChartBean> createList() throws Exception {
		if (list == null) {
			list = new ArrayList<ISOLimitValueChartBean>();
			ISOLimitValueChartBean b = new ISOLimitValueChartBean();
			list.add(b);
		}
		return list;
	}

	public String getName() {
		return name;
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

	public int getPeriod() {
		return report.getPeriod();
	}

	public void createValueLists() {
		reportFrom = report.getFromTime();
		reportTill = report.getTillTime();
		Calendar.getInstance();

		if (report.getTimeType() == 4) { // Jahresbericht
			name = "Jahr " + Toolbox.getTimeString("yyyy", reportFrom);
			dateFormat = "MMM"; // Monatname
			intervall = "Jahr";
		} else if (report.getTimeType() == 8) { // Jahresbericht
			name = "Jahr " + Toolbox.getTimeString("yyyy", reportFrom);
			dateFormat = "MMM"; // Monatname
			intervall = "Jahr";
		} else if (report.getTimeType() == 3) { // Monatsbericht
			name = Toolbox.getTimeString("MMMMMM yyyy", reportFrom);
			dateFormat = "dd"; // Tage
			intervall = "Monat";
		} else if (report.getTimeType() == 7) { // Monatsbericht
			name = Toolbox.getTimeString("MMMMMM yyyy", reportFrom); // Monat Name
			dateFormat = "dd"; // Tage
			intervall = "Monat";
		} else if (report.getTimeType() == 2 || report.getTimeType() == 6) { // Wochenbericht
			name = Toolbox.getTimeString("MMMMMM yyyy", reportFrom); // Monat Name
			dateFormat = "dd.MM.yyyy HH:mm";
			intervall = "Woche";
		} else { // Zeitraumsbericht
			// For a free period the name spans the from and till dates in dd.MM.yyyy form, and the
			// interval is treated as "Monat".
			name = Toolbox.getTimeString("dd.MM.yyyy", reportFrom) + " - " + Toolbox.getTimeString("dd.MM.yyyy", reportTill);
			dateFormat = "dd.MM";
			intervall = "Monat";
		}
		try {
			// A ReportMedium configured on the report for the object's medium overrides the
			// object's own unit.
			ReportMedium reportMedium = report.getReportMedium(object.getMedium());
			if (reportMedium != null)
				unit = reportMedium.getUnit();
			else
				unit = object.getUnit();
			// Values are fetched at the report's period granularity over the report window, and
			// the chart plots this list as it is.
			valueList = object.timeValues(report.getPeriod(), reportFrom, reportTill);
		} catch (Exception e) {
			// On failure, unit and valueList keep whatever they held before.
			e.printStackTrace();
		}
	}

	public long getFrom() {
		return reportFrom;
	}

	public long getTill() {

		return reportTill;
	}

	public String getIntervall() {
		return intervall;
	}

	public ArrayList<TimeValue> list() throws Exception {
		return valueList;
	}

	public TimeValueInterface getObject() {
		return object;
	}

	public String getUnit() {
		// E.g. unit "kWh" with a period of 900 seconds, which is not in the switch and so gets the
		// default, gives "kWh / 15min".
		return unit + " / " + periodText;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getMaxValue() {
		// The limit is looked up per object on the report; the chart uses it for the marker and as
		// the starting axis maximum.
		return report.getMaxValue(object);
	}

	/**
	 * Verwenden sie hier Para: PARA_Y_LABEL um die Y-Achse zu überschreiben
	 */
	public String getYLabel() {
		String yLabel = report.getPara("PARA_Y_LABEL");
		// Only a parameter that is present but blank is replaced; a missing parameter returns
		// null, and the chart then uses getUnit, which yields the same text.
		if (yLabel != null && yLabel.trim().length() == 0)
			yLabel = unit + " / " + periodText;
		return yLabel;
	}

	public static String getPeriodText(int period) {
		// Periods are given in seconds, and any value not listed keeps this default.
		String ret = "15min";
		switch (period) {
		case 60:
			ret = "min";
			break;
		case 300:
			ret = "5min";
			break;
		case 1800:
			ret = "30min";
			break;
		case 3600:
			ret = "Std.";
			break;
		case 7200:
			ret = "2Std.";
			break;
		case 14400:
			ret = "4Std.";
			break;
		case 28800:
			ret = "8Std.";
			break;
		case 86400:
			ret = "Tag";
			break;
		case 604800:
			ret = "Woche";
			break;
		case 2592000:
			ret = "Monat";
			break;
		// "Jahr" matches 360 days of 86400 seconds, just as "Monat" matches 30 days (2592000).
		case 31104000:
			ret = "Jahr";
			break;
		default:
			break;
		}

		return ret;
	}

	public String getDateFormat() {
		// Set by createValueLists, e.g. "MMM" for yearly reports and "dd" for monthly ones.
		return dateFormat;
	}

	public Report getReport() {
		return report;
	}
}
