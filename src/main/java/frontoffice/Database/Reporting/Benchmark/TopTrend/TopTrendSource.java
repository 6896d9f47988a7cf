/*
 * Builds the rows for a top-trend benchmark report. For each data source it sums consumption over
 * one calendar month and over the same month a year later, turns the pair into a percentage
 * change, and keeps the twenty rows with the lowest change. The list is built once and then
 * cached: the data constructor builds it eagerly, while test mode builds fixed sample rows lazily.
 * create wraps that list for JasperReports. The month name and the two year labels, with the unit
 * appended, are set only while the list is built, so their getters hold values only after that.
 */
package frontoffice.Database.Reporting.Benchmark.TopTrend;

import frontoffice.Database.Debug;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class TopTrendSource extends ReportSource {

	/**
	 * Cached result. Both builders return it unchanged once it is non-null, so the year labels are
	 * never suffixed with the unit twice.
	 */
	ArrayList<TopTrendBean> list = null;
	Map<String, Object> params = new HashMap<String, Object>();

	long reportFrom = 0;
	long reportTill = 0;
	/**
	 * Chooses sample rows over real sums; only the data constructor clears it.
	 */
	boolean isTest = true;

	ArrayList<StructureDataSource> objectList = null;

	String monat = null;
	String vorJahr = null;

	String aktuellesJahr = null;

	String unit = null;

	public TopTrendSource() {
		super(TopTrendBean.class);
		this.isTest = true;
	}

	/**
	 * Builds the list right away. An exception is only printed, so the source then holds whatever
	 * rows were added before it.
	 */
	public TopTrendSource(ArrayList<StructureDataSource> objectList, long reportFrom, long reportTill) {
		super(TopTrendBean.class);
		this.reportFrom = reportFrom;
		this.reportTill = reportTill;
		this.isTest = false;
		this.objectList = objectList;
		try {
			createList();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * In test mode the sample list is built here; otherwise the list already built by the
	 * constructor is wrapped.
	 */
	public JRDataSource create(JasperReport jasperReport) throws JRException {
		if (isTest) {
			createTestList();
		}
		JRDataSource ret = new JRBeanCollectionDataSource(list);
		return ret;
	}

	public ArrayList<TopTrendBean> createTestList() {
		if (list == null) {
			list = new ArrayList<TopTrendBean>();

			TopTrendBean p = null;
			// Twenty rows with i from 1 to 20, whose deltas run from 11 to 30, so they are already
			// in ascending order before the sort.
			for (int i = 1; i <= 20; i++) {
				p = new TopTrendBean("Kino " + i, 67.0 + (2 * i), 17.0 + (1 * i), 10.0 + (1 * i));
				list.add(p);
			}
			sortByDelta(list);

			aktuellesJahr = "2012";
			vorJahr = "2011";

			unit = "kWh";

			vorJahr = (vorJahr + " [" + unit + "]");
			aktuellesJahr = (aktuellesJahr + " [" + unit + "]");

		}
		return list;
	}

	public ArrayList<TopTrendBean> list() throws Exception {
		if (isTest) {
			return createTestList();
		}
		return createList();
	}

	public ArrayList<TopTrendBean> createList() throws Exception {

		if (list == null) {
			list = new ArrayList<TopTrendBean>();

			TopTrendBean cymBean = null;

			Map<String, TopTrendBean> map = new HashMap<String, TopTrendBean>();

			Debug.p("From: " + Toolbox.getTimeString(reportFrom) + " " + Toolbox.getTimeString(reportTill));

			// Vorjahr:
			Calendar cVorjahr = Calendar.getInstance();
			// Example: a reportFrom in mid-March 2013 goes back one year and one month to
			// mid-February 2012, then resets to 1 February 2012 00:00. The earlier window is
			// February 2012 and the current window is February 2013. reportTill is only logged.
			cVorjahr.setTimeInMillis(reportFrom);
			cVorjahr.add(Calendar.YEAR, -1);
			cVorjahr.add(Calendar.MONTH, -1);
			cVorjahr.set(Calendar.DATE, 1);
			cVorjahr.set(Calendar.HOUR_OF_DAY, 0);
			cVorjahr.set(Calendar.MINUTE, 0);
			cVorjahr.set(Calendar.SECOND, 0);
			cVorjahr.set(Calendar.MILLISECOND, 0);
			long from = cVorjahr.getTimeInMillis();

			monat = Toolbox.getTimeString("MMMMM", cVorjahr.getTimeInMillis());

			vorJahr = "" + cVorjahr.get(Calendar.YEAR);

			Calendar cAktuellesJahr = Calendar.getInstance();
			// Copied from the normalised start so that the current window begins exactly one year
			// later.
			cAktuellesJahr.setTime(cVorjahr.getTime());
			cAktuellesJahr.add(Calendar.YEAR, 1);
			long fromAktuell = cAktuellesJahr.getTimeInMillis();

			aktuellesJahr = "" + cAktuellesJahr.get(Calendar.YEAR);

			// Both windows run from the first of the month to the first of the next month.
			cAktuellesJahr.add(Calendar.MONTH, 1);
			long tillAktuell = cAktuellesJahr.getTimeInMillis();

			cVorjahr.add(Calendar.MONTH, 1);
			long till = cVorjahr.getTimeInMillis();

			Structure structure = null;
			StructureDataSource source = null;
			Iterator<StructureDataSource> it = objectList.iterator();

			double verbrauchVorjahr = 0;
			double verbrauchAktuell = 0;
			double delta = 0;
			while (it.hasNext()) {
				source = it.next();
				structure = source.getStructure();

				// Overwritten for every source, so the labels carry the unit of the last source in
				// objectList.
				unit = source.getUnit();

				verbrauchVorjahr = source.getSum(from, till);

				// Sources with no consumption in the earlier month are dropped, which also keeps
				// the percentage from dividing by zero.
				if (verbrauchVorjahr != 0) {
					verbrauchAktuell = source.getSum(fromAktuell, tillAktuell);
					// Percentage change relative to the earlier month: for example, 100 then 120
					// gives 20, and 100 then 80 gives -20.
					delta = (((verbrauchAktuell - verbrauchVorjahr) / verbrauchVorjahr) * 100);

					cymBean = new TopTrendBean(source.getStructure().getName(), verbrauchVorjahr, verbrauchAktuell, delta);
					list.add(cymBean);
				}

			}

			if (unit != null) {
				vorJahr = (vorJahr + " [" + unit + "]");
				aktuellesJahr = (aktuellesJahr + " [" + unit + "]");
			}

			sortByDelta(list);

			// After the ascending sort, this keeps the twenty rows with the lowest change, meaning
			// the largest decreases.
			while (list.size() > 20) {
				list.remove(list.size() - 1);
			}

		}
		return list;
	}

	/**
	 * Sorts ascending by delta. Collections.sort is stable, so rows with equal deltas keep their
	 * order. The method is synchronized on the class.
	 */
	public synchronized static void sortByDelta(ArrayList<TopTrendBean> list) {
		Comparator<TopTrendBean> myComparator = new Comparator<TopTrendBean>() {
			@Override
			public int compare(TopTrendBean o1, TopTrendBean o2) {
				double diff = o1.getDeltaDouble() - o2.getDeltaDouble();
				int ret = 0;
				if (diff > 0)
					ret = 1;
				else if (diff < 0)
					ret = -1;
				return ret;
			}
		};

		Collections.sort(list, myComparator);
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

	public String getMonat() {
		return monat;
	}

	public void setMonat(String monat) {
		this.monat = monat;
	}

	public String getVorJahr() {
		return vorJahr;
	}

	public void setVorJahr(String vorJahr) {
		this.vorJahr = vorJahr;
	}

	public String getAktuellesJahr() {
		return aktuellesJahr;
	}

	public void setAktuellesJahr(String aktuellesJahr) {
		this.aktuellesJahr = aktuellesJahr;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

}
