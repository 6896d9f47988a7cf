/*
 * Builds the rows for the trend flop report. The main constructor runs createList at once. It sums
 * each StructureDataSource over one calendar month a year ago and over the same month one year
 * later, and keeps only sources whose earlier sum is nonzero. It then computes the percentage
 * change, sorts the rows by it in descending order and keeps the first 20. The same call fills
 * monat, vorJahr, aktuellesJahr and unit, so these getters return null until a list has been
 * built. create wraps the cached list for JasperReports, and the no-argument constructor switches
 * to a fixed test list.
 */
package frontoffice.Database.Reporting.Benchmark.FlopTrend;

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
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * 
 * DS der Trend-Flopliste: Es werden die Verbräuche der Zählpunkte im Vormonat
 * mit dem gleichen Monat des Vorjahres verglichen und nach Abweichung sortiert
 * 
 */
public class FlopTrendSource extends ReportSource {
	/**
	 * Cached result. createList and createTestList build it only while it is null, so later calls
	 * return this same list.
	 */
	ArrayList<FlopTrendBean> list = null;
	Map<String, Object> params = new HashMap<String, Object>();
	long reportFrom = 0L;
	long reportTill = 0L;
	boolean isTest = true;
	ArrayList<StructureDataSource> objectList = null;

	String monat = null;
	String vorJahr = null;
	String aktuellesJahr = null;
	String unit = null;

	/**
	 * Test
	 */
	public FlopTrendSource() {
		super(FlopTrendBean.class);
		isTest = true;
	}

	public FlopTrendSource(ArrayList<StructureDataSource> objectList,
			long reportFrom, long reportTill) {
		super(FlopTrendBean.class);
		this.reportFrom = reportFrom;
		this.reportTill = reportTill;
		isTest = false;
		this.objectList = objectList;

		// A failure while building is only printed. list then holds whatever beans were added
		// before the failure.
		try {
			this.createList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JRDataSource create(JasperReport report) throws JRException {
		// In test mode the test list is built lazily, on the first call to create.
		if (isTest)
			this.createTestList();
		JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(
				this.list);
		return ret;
	}

	/*
	 * Test
	 */
	public ArrayList<FlopTrendBean> createTestList() {
		if (this.list == null) {
			list = new ArrayList<FlopTrendBean>();
			FlopTrendBean p = null;

			/* Test Daten */
			for (int i = 1; i <= 20; i++) {
				p = new FlopTrendBean("Kino " + i, 67.0 + i * 2, 17.0 + i,
						10.0 + i);
				list.add(p);
			}

			FlopTrendSource.sortByDelta(this.list);

			this.aktuellesJahr = "2012";
			this.vorJahr = "2011";
			this.unit = "kWh";
			this.vorJahr += " [" + this.unit + "]";
			this.aktuellesJahr += " [" + this.unit + "]";
		}
		return list;
	}

	/** Liste von FlopTrendBeans für den Zeitraum erstellen */
	public ArrayList<FlopTrendBean> list() throws Exception {
		if (this.isTest)
			return this.createTestList();
		else
			return this.createList();
	}

	/** Liste von FlopTrendBeans für den Zeitraum erstellen */
	public ArrayList<FlopTrendBean> createList() throws Exception {
		if (this.list == null) {
			this.list = new ArrayList<FlopTrendBean>();
			FlopTrendBean cymBean = null;
			Map<String, String> params = new HashMap<String, String>();

			Debug.p("From: " + Toolbox.getTimeString(reportFrom) + " "
					+ Toolbox.getTimeString(reportTill));

			// Example: a reportFrom in March of year Y becomes 1 February of Y-1 at midnight, so
			// the compared month is the month before reportFrom.
			Calendar cVorjahr = Calendar.getInstance();
			cVorjahr.setTimeInMillis(reportFrom);
			cVorjahr.add(Calendar.YEAR, -1);
			cVorjahr.add(Calendar.MONTH, -1);
			cVorjahr.set(Calendar.DATE, 1);
			cVorjahr.set(Calendar.HOUR_OF_DAY, 0);
			cVorjahr.set(Calendar.MINUTE, 0);
			cVorjahr.set(Calendar.SECOND, 0);
			cVorjahr.set(Calendar.MILLISECOND, 0);
			/** Vorjahr von bis */
			long from = cVorjahr.getTimeInMillis();

			this.monat = Toolbox.getTimeString("MMMMM",
					cVorjahr.getTimeInMillis());
			this.vorJahr = "" + cVorjahr.get(Calendar.YEAR);

			Calendar cAktuellesJahr = Calendar.getInstance();
			cAktuellesJahr.setTime(cVorjahr.getTime());
			// This copy moves to 1 February of Y, the start of the current window, which then runs
			// to 1 March of Y.
			cAktuellesJahr.add(Calendar.YEAR, +1);

			/** Aktuelles Jahr von bis */
			long fromAktuell = cAktuellesJahr.getTimeInMillis();
			this.aktuellesJahr = "" + cAktuellesJahr.get(Calendar.YEAR);
			cAktuellesJahr.add(Calendar.MONTH, +1);
			long tillAktuell = cAktuellesJahr.getTimeInMillis();

			// The previous-year window runs from 1 February to 1 March of Y-1. This add must come
			// after cAktuellesJahr has copied the start time.
			cVorjahr.add(Calendar.MONTH, +1);
			long till = cVorjahr.getTimeInMillis();
			Structure structure = null;

			double verbrauchVorjahr = 0.0D;
			double verbrauchAktuell = 0.0D;
			double delta = 0.0D;

			for (StructureDataSource source : this.objectList) {
				structure = source.getStructure();
				// unit is overwritten for each source, so the year labels use the unit of the last
				// source in objectList.
				unit = source.getUnit();
				verbrauchVorjahr = source.getSum(from, till);
				// Sources with no consumption in the previous year are dropped, which also keeps
				// the division below from dividing by zero.
				if (verbrauchVorjahr != 0.0) {
					verbrauchAktuell = source.getSum(fromAktuell, tillAktuell);
					// Example: 200 before and 250 now gives (250-200)/200*100 = 25.0, and a drop
					// to 150 gives -25.0.
					delta = (verbrauchAktuell - verbrauchVorjahr)
							/ verbrauchVorjahr * 100.0;
					cymBean = new FlopTrendBean(source.getStructure().getName(),
							verbrauchVorjahr, verbrauchAktuell, delta);
					list.add(cymBean);
				}

			}
			// With an empty objectList, unit stays null and the labels get no unit suffix.
			if (unit != null) {
				vorJahr += " [" + this.unit + "]";
				aktuellesJahr += " [" + this.unit + "]";
			}

			// The list is sorted with the largest increase first, so cutting from the end keeps
			// the 20 highest deltas.
			FlopTrendSource.sortByDelta(list);
			
			while (list.size() > 20)
				list.remove(list.size() - 1);

		}
		return list;
	}

	public static synchronized void sortByDelta(ArrayList<FlopTrendBean> list) {
		Comparator<FlopTrendBean> myComparator = new Comparator<FlopTrendBean>() {
			@Override
			public int compare(FlopTrendBean o1, FlopTrendBean o2) {
				// Returning 1 when o1 has the smaller delta places o1 later, so the order is
				// descending. Equal deltas compare as 0, and because Collections.sort is stable
				// they keep their input order.
				double diff = o1.getDeltaDouble() - o2.getDeltaDouble();
				int ret = 0;
				if (diff < 0)
					ret = 1;
				else if (diff > 0)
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
		return this.params;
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
