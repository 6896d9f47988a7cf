/*
 * Builds the month-by-month data for a report that compares a time series over two consecutive
 * calendar years. The constructor that takes a TimeValueInterface calls createList straight away.
 * createList reads two one-year windows, files each value into a CYMBean for its month, sums each
 * year, records per-month percentage changes and sorts the beans. The getters then hand these
 * results to the caller as report parameters. create wraps the bean list in a JasperReports data
 * source; the no-argument constructor makes create fill a fixed sample list instead.
 */
package frontoffice.Database.Reporting.Benchmark.CompareYearMonth;

import frontoffice.Database.Debug;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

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

public class CYMSource extends ReportSource {

	ArrayList<CYMBean> list = null;
	Map<String, Object> params = new HashMap<String, Object>();
	TimeValueInterface object = null;
	/**
	 * When true, create replaces list with the sample beans on every call.
	 */
	boolean isTest = true;
	long reportFrom = 0;
	/**
	 * Percentage change per month, indexed by Calendar month (0 to 11). A slot stays 0.0 when that
	 * month has no previous-year value or that value is zero.
	 */
	double[] percentValues = new double[12];
	String vorjahr = "";
	String aktuellesJahr = "";
	/**
	 * Totals as formatted strings; they stay "" until the current-year loop sees at least one
	 * value.
	 */
	String sumVorjahr = "";
	String sumAktuellesJahr = "";

	public CYMSource() {
		super(CYMBean.class);
		isTest = true;
	}

	public CYMSource(TimeValueInterface object, long reportFrom) {
		super(CYMBean.class);
		this.reportFrom = reportFrom;
		isTest = false;
		this.object = object;
		try {
			// Building here means the getters hold finished results right after construction. An
			// exception is only printed, so the instance keeps whatever beans and values were
			// reached before it.
			this.createList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * In test mode the sample list is rebuilt on every call; otherwise the list built at
	 * construction is wrapped again.
	 */
	public JRDataSource create(JasperReport report) throws JRException {
		if (isTest) {
			createTestList();
		}
		JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(list);
		return ret;
	}

	/**
	 * Replaces all data with twelve hard-coded beans, fixed year labels and totals, and all-zero
	 * percentages.
	 */
	public void createTestList() {
		list = new ArrayList<CYMBean>();
		CYMBean p = null;
		p = new CYMBean(0, "Januar", "4500", "4200", "7,14%");
		list.add(p);
		p = new CYMBean(1, "Februar", "5000", "5100", "-2,14%");
		list.add(p);
		p = new CYMBean(2, "März", "4200", "4100", "1,24%");
		list.add(p);
		p = new CYMBean(3, "April", "4500", "4200", "7,14%");
		list.add(p);
		p = new CYMBean(4, "Mai", "4500", "4200", "7,14%");
		list.add(p);
		p = new CYMBean(5, "Juni", "4500", "4200", "7,14%");
		list.add(p);
		p = new CYMBean(6, "Juli", "4500", "4200", "7,14%");
		list.add(p);
		p = new CYMBean(7, "August", "4500", "4200", "7,14%");
		list.add(p);
		p = new CYMBean(8, "September", "4500", "4200", "7,14%");
		list.add(p);
		p = new CYMBean(9, "Oktober", "4500", "4200", "7,14%");
		list.add(p);
		p = new CYMBean(10, "November", "4500", "4200", "7,14%");
		list.add(p);
		p = new CYMBean(11, "Dezember", "4500", "4200", "7,14%");
		list.add(p);
		vorjahr = "2010";
		aktuellesJahr = "2011";
		sumVorjahr = "12345,45";
		sumAktuellesJahr = "654321,4";
		for (int i = 0; i < percentValues.length; i++) {
			percentValues[i] = 0.0;
		}
	}

	/**
	 * Same two-loop build as createList, but the window starts two years before reportFrom on day
	 * one of that month rather than on the first of January. It also logs the previous-year
	 * values.
	 */
	public void createListTest() throws Exception {

		for (int i = 0; i < percentValues.length; i++) {
			percentValues[i] = 0.0;
		}
		list = new ArrayList<CYMBean>();
		Calendar current = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(reportFrom);
		c.add(Calendar.YEAR, -2);
		c.set(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long from = c.getTimeInMillis();
		vorjahr = "" + c.get(Calendar.YEAR);
		c.add(Calendar.YEAR, 1);
		aktuellesJahr = "" + c.get(Calendar.YEAR);
		long till = c.getTimeInMillis();
		int month = 0;
		CYMBean cymBean = null;
		Map<Integer, CYMBean> map = new HashMap<Integer, CYMBean>();
		Debug.p("From: " + Toolbox.getTimeString(from) + " "
				+ Toolbox.getTimeString(till));
		double sumV = 0;
		double sumA = 0;

		for (TimeValue tv : object.timeValues(2592000, from, till)) {
			current.setTimeInMillis(tv.getTime());
			current.add(Calendar.MONTH, -1);
			month = current.get(Calendar.MONTH);
			cymBean = map.get(month);
			if (cymBean == null) {
				cymBean = new CYMBean(month, getName(month));
				map.put(month, cymBean);
				list.add(cymBean);
			}
			cymBean.setWertVorjahrDouble(tv.getValue());
			Debug.p("Vor: " + Toolbox.getTimeString(tv.getTime()) + " "
					+ tv.getCorrectedValue());
			sumV += tv.getValue();
		}

		from = till;
		c.add(Calendar.YEAR, 1);
		till = c.getTimeInMillis();
		double percent = 0.0;
		for (TimeValue tv : object.timeValues(2592000, from, till)) {
			current.setTimeInMillis(tv.getTime());
			current.add(Calendar.MONTH, -1);
			month = current.get(Calendar.MONTH);
			cymBean = map.get(month);
			if (cymBean == null) {
				cymBean = new CYMBean(month, getName(month));
				map.put(month, cymBean);
				list.add(cymBean);
			}
			cymBean.setWertAktuellDouble(tv.getValue());
			sumA += tv.getValue();
			Debug.p("Akt: " + Toolbox.getTimeString(tv.getTime()) + " "
					+ tv.getCorrectedValue());

			if (cymBean.getWertVorjahrDouble() != 0.0) {
				percent = (cymBean.getWertAktuellDouble() - cymBean
						.getWertVorjahrDouble())
						/ cymBean.getWertVorjahrDouble() * 100;
				cymBean.setProzent(FOFormat.formatNumberGroup(percent, 2));
				percentValues[month] = percent;
			}
			sumAktuellesJahr = FOFormat.formatNumberGroup(sumA, 2);
			sumVorjahr = FOFormat.formatNumberGroup(sumV, 2);
		}
		sortByMonth(list);
	}

	/**
	 * Reads the previous and the current calendar year and joins them by month. For a reportFrom
	 * in year Y, the first window runs from 1 January of Y-1 to 1 January of Y, and the second
	 * from 1 January of Y to 1 January of Y+1. vorjahr becomes "Y-1" and aktuellesJahr becomes
	 * "Y".
	 */
	public void createList() throws Exception {
		// Cleared first so percentages from an earlier build do not carry over into months without
		// data this time.
		for (int i = 0; i < percentValues.length; i++) {
			percentValues[i] = 0.0;
		}
		list = new ArrayList<CYMBean>();
		Calendar current = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(reportFrom);
		c.add(Calendar.YEAR, -1);
		c.set(Calendar.MONTH, 0);
		c.set(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long from = c.getTimeInMillis();
		vorjahr = "" + c.get(Calendar.YEAR);
		// Advancing one year makes the end of the previous-year window the start of the current
		// one, so the two windows meet without a gap.
		c.add(Calendar.YEAR, 1);
		aktuellesJahr = "" + c.get(Calendar.YEAR);
		long till = c.getTimeInMillis();
		int month = 0;
		CYMBean cymBean = null;
		Map<Integer, CYMBean> map = new HashMap<Integer, CYMBean>();
		double sumV = 0;
		double sumA = 0;

		// Each value is booked under the month before its timestamp. A value stamped 1 February is
		// shifted to January and lands in month 0, "Januar"; one stamped in January lands in month
		// 11.
		for (TimeValue tv : object.timeValues(2592000, from, till)) {
			current.setTimeInMillis(tv.getTime());
			current.add(Calendar.MONTH, -1);
			month = current.get(Calendar.MONTH);
			// Each month gets one bean, found through the map and added to the list on first
			// sight; months with no value get no bean.
			cymBean = map.get(month);
			if (cymBean == null) {
				cymBean = new CYMBean(month, getName(month));
				map.put(month, cymBean);
				list.add(cymBean);
			}
			cymBean.setWertVorjahrDouble(tv.getValue());
			sumV += tv.getValue();
		}

		from = till;
		c.add(Calendar.YEAR, 1);
		till = c.getTimeInMillis();
		double percent = 0.0;
		for (TimeValue tv : object.timeValues(2592000, from, till)) {
			current.setTimeInMillis(tv.getTime());
			current.add(Calendar.MONTH, -1);
			month = current.get(Calendar.MONTH);
			cymBean = map.get(month);
			// A month absent from the previous year gets its bean only here, without a
			// previous-year value, and it is appended after months already seen; hence the sort at
			// the end.
			if (cymBean == null) {
				cymBean = new CYMBean(month, getName(month));
				map.put(month, cymBean);
				list.add(cymBean);
			}
			cymBean.setWertAktuellDouble(tv.getValue());
			sumA += tv.getValue();
			Debug.p("Akt: " + Toolbox.getTimeString(tv.getTime()) + " "
					+ tv.getCorrectedValue());

			// The change is computed only when the previous-year value is non-zero, which avoids
			// dividing by zero; otherwise the bean's percentage and its percentValues slot stay
			// unset. Example: 4200 before and 4500 now give (4500 - 4200) / 4200 * 100 = 7.1428...
			if (cymBean.getWertVorjahrDouble() != 0.0) {
				percent = (cymBean.getWertAktuellDouble() - cymBean
						.getWertVorjahrDouble())
						/ cymBean.getWertVorjahrDouble() * 100;
				cymBean.setProzent(FOFormat.formatNumberGroup(percent, 2));
				percentValues[month] = percent;
			}
			// Both totals are re-formatted after each current-year value; sumV is already complete
			// from the first loop.
			sumAktuellesJahr = FOFormat.formatNumberGroup(sumA, 2);
			sumVorjahr = FOFormat.formatNumberGroup(sumV, 2);
		}
		sortByMonth(list);
	}

	/**
	 * Sorts in place by month number, ascending; subtracting two month numbers cannot overflow.
	 * Being static synchronized, concurrent calls share one class-wide lock.
	 */
	public static synchronized void sortByMonth(ArrayList<CYMBean> list) {
		Comparator<CYMBean> myComparator = new Comparator<CYMBean>() {
			@Override
			public int compare(CYMBean o1, CYMBean o2) {
				int ret = o1.getMonatNr() - o2.getMonatNr();
				return ret;
			}
		};
		Collections.sort(list, myComparator);
	}

	/**
	 * Any number outside 0 to 11 yields "".
	 */
	public String getName(int monthNr) {
		String ret = "";
		switch (monthNr) {
		case 0:
			ret = "Januar";
			break;
		case 1:
			ret = "Februar";
			break;
		case 2:
			ret = "März";
			break;
		case 3:
			ret = "April";
			break;
		case 4:
			ret = "Mai";
			break;
		case 5:
			ret = "Juni";
			break;
		case 6:
			ret = "Juli";
			break;
		case 7:
			ret = "August";
			break;
		case 8:
			ret = "September";
			break;
		case 9:
			ret = "Oktober";
			break;
		case 10:
			ret = "November";
			break;
		case 11:
			ret = "Dezember";
			break;
		}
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

	/**
	 * Returns the field array itself, not a copy.
	 */
	public double[] getPercentValues() {
		return percentValues;
	}

	public String getVorjahr() {
		return vorjahr;
	}

	public void setVorjahr(String vorjahr) {
		this.vorjahr = vorjahr;
	}

	public String getAktuellesJahr() {
		return aktuellesJahr;
	}

	public void setAktuellesJahr(String aktuellesJahr) {
		this.aktuellesJahr = aktuellesJahr;
	}

	public String getSumVorjahr() {
		return sumVorjahr;
	}

	public void setSumVorjahr(String sumVorjahr) {
		this.sumVorjahr = sumVorjahr;
	}

	public String getSumAktuellesJahr() {
		return sumAktuellesJahr;
	}

	public void setSumAktuellesJahr(String sumAktuellesJahr) {
		this.sumAktuellesJahr = sumAktuellesJahr;
	}

}
