/*
 * Builds the rows and summary labels for a year-over-year top-five report. For each time-value
 * source it sums the current year up to now, and the same span one year earlier. It keeps only
 * sources with a nonzero previous-year sum, sorts them by current value and cuts the list to five.
 * From the kept rows it derives sums, averages and their share of all counted sources. The list
 * constructor computes everything at once through createList. The no-arg constructor switches to
 * test mode, where fixed sample rows are filled lazily. The list is built once and then returned
 * as is, and the string fields are only filled as a side effect of that build.
 */
package frontoffice.Database.Reporting.Benchmark.TopConsumptionYear;

import frontoffice.Database.Debug;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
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

public class TCYSource extends ReportSource
{
	/**
	 * Null until the first build; after that, createList and createTestList return this same list
	 * without recomputing.
	 */
	ArrayList<TCYBean> list = null;

	Map<String,Object> params = new HashMap<String,Object>();

	/**
	 * True only for the no-arg constructor; it selects the fixed sample rows in create and list.
	 */
	boolean isTest = true;

	/**
	 * Epoch milliseconds; createList uses only its year to place both periods.
	 */
	long reportFrom = 0;

	String vorjahr = "";

	String aktuellesJahr = "";

	/**
	 * Sources to sum; it stays null in test mode, where createList is never reached through list
	 * or create.
	 */
	ArrayList<TimeValueInterface> objectList = null;

	String sumVorjahr = "";

	String sumAktuell = "";

	String avgVorjahr = "";

	String avgAktuell = "";

	String prozentVorjahr = "";

	String prozentAktuell = "";

	/**
	 * Only the first source's unit is read; it stays null for an empty list and in test mode.
	 */
	String unit = null;

	String zeitVon = null;

	String zeitBis = null;

	/**
	 * Set by createList as "dd.MM - dd.MM" of the current period; it stays null in test mode.
	 */
	String zeitRaum = null;

	/**
	 * For StructureDataSource rows, true labels the row with the source's own name, false with its
	 * structure's name.
	 */
	boolean useSourceName = false;

	public TCYSource()
	{
		super(TCYBean.class);
		isTest = true;
	}

	public TCYSource(ArrayList<TimeValueInterface> objectList, long reportFrom, boolean useSourceName)
	{
		super(TCYBean.class);
		this.useSourceName = useSourceName;
		this.reportFrom = reportFrom;
		isTest = false;
		this.objectList = objectList;
		try
		{
			// With an empty list, unit stays null and createList yields no rows.
			if (objectList.size() > 0)
				unit = objectList.get(0).getUnit();
			createList();

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Create Datasource it must not be cached !
	 * 
	 * @throws JRException
	 */
	public JRDataSource create(JasperReport report) throws JRException
	{
		if(isTest)
			createTestList();
		// A new bean data source wraps the cached list on every call.
		JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(list);
		return ret;
	}

	public ArrayList<TCYBean> createTestList()
	{

		if (list == null)
		{
			list = new ArrayList<TCYBean>();
			TCYBean p = null;
			// The sample rows already come in descending current-value order: 71000, 58000, 57000,
			// 41000, 31000.
			p = new TCYBean("Filiale 4", 67000.0, 71000.0);
			list.add(p);
			p = new TCYBean("Filiale 3", 60000.0, 58000.0);
			list.add(p);
			p = new TCYBean("Filiale 5", 50000.0, 57000.0);
			list.add(p);
			p = new TCYBean("Filiale 1", 40000.0, 41000.0);
			list.add(p);
			p = new TCYBean("Filiale 2", 34000.0, 31000.0);
			list.add(p);
			vorjahr = "2010";
			aktuellesJahr = "2011";
			// These summary strings are fixed text and are not computed from the sample rows.
			prozentVorjahr = "17%";
			prozentAktuell = "21%";
			sumVorjahr = "514111";
			sumAktuell = "454545";
			avgVorjahr = "54111";
			avgAktuell = "51545";

			sortByWertAktuell(list);

			zeitVon = "01.01";
			zeitBis = "01.07";

		}
		return list;
	}

	public ArrayList<TCYBean> list() throws Exception
	{
		if (isTest)
			return createTestList();
		else
			return createList();
	}

	/**
	 * Builds the rows once. If reportFrom lies in year Y, then from is 1 Jan of Y-1, fromAktuell
	 * is 1 Jan of Y, and tillAktuell is 1 Jan of Y+1, or now if that is earlier. The previous-year
	 * end is tillAktuell one year earlier, so both periods cover the same span.
	 */
	public ArrayList<TCYBean> createList() throws Exception
	{
		if (list == null)
		{
			list = new ArrayList<TCYBean>();

			Calendar cVorjahr = Calendar.getInstance();
			cVorjahr.setTimeInMillis(reportFrom);
			// Example: reportFrom in March of year Y gives from at midnight on 1 Jan of Y-1; the
			// sets below run after add, so only the year survives from reportFrom.
			cVorjahr.add(Calendar.YEAR, -1);

			cVorjahr.set(Calendar.MONTH, Calendar.JANUARY);
			cVorjahr.set(Calendar.DAY_OF_MONTH, 1);
			cVorjahr.set(Calendar.HOUR_OF_DAY, 0);
			cVorjahr.set(Calendar.MINUTE, 0);
			cVorjahr.set(Calendar.SECOND, 0);
			cVorjahr.set(Calendar.MILLISECOND, 0);
			long from = cVorjahr.getTimeInMillis();
			vorjahr = "" + cVorjahr.get(Calendar.YEAR);

			Calendar cAktuellesJahr = Calendar.getInstance();
			cAktuellesJahr.setTime(cVorjahr.getTime());
			cAktuellesJahr.add(Calendar.YEAR, 1);
			long fromAktuell = cAktuellesJahr.getTimeInMillis();
			aktuellesJahr = "" + cAktuellesJahr.get(Calendar.YEAR);

			cAktuellesJahr.add(Calendar.YEAR, 1);
			// Example: if now is in June of Y, tillAktuell becomes now and till becomes the same
			// moment in Y-1. If year Y is already over, both spans are full years.
			if (cAktuellesJahr.getTimeInMillis()>System.currentTimeMillis())
				cAktuellesJahr.setTimeInMillis(System.currentTimeMillis());
			long tillAktuell = cAktuellesJahr.getTimeInMillis();

			// same point in the previous year as the end of the current period
			cVorjahr.setTimeInMillis(tillAktuell);
			cVorjahr.add(Calendar.YEAR, -1);
			long till = cVorjahr.getTimeInMillis();

			TCYBean cymBean = null;

			HashMap<String,Object> groupField = new HashMap<String,Object>();
			Debug.p("From: " + Toolbox.getTimeString(from) + " " + Toolbox.getTimeString(till));
			Debug.p("FromAktuell: " + Toolbox.getTimeString(fromAktuell) + " " + Toolbox.getTimeString(tillAktuell));

			// The labels carry day and month only; the years come from vorjahr and aktuellesJahr.
			zeitVon = Toolbox.getTimeString("dd.MM", fromAktuell);
			zeitBis = Toolbox.getTimeString("dd.MM", tillAktuell);

			zeitRaum = zeitVon + " - " + zeitBis;

			double wertVorjahr = 0;
			double wertAktuell = 0;
			double sumVorjahrGes = 0;
			double sumAktuellGes = 0;
			String name = "";
			for (TimeValueInterface object : objectList)
			{
				wertVorjahr = object.getSum(from, till);
				// A source with a zero previous-year sum is skipped entirely. Its current value is
				// never read, and it counts toward neither total.
				if (wertVorjahr != 0)
				{
					sumVorjahrGes += wertVorjahr;
					wertAktuell = object.getSum(fromAktuell, tillAktuell);
					sumAktuellGes += wertAktuell;

					if (object instanceof StructureDataSource)
					{
						if (useSourceName)
							name = ((StructureDataSource) object).getName();
						else
							name = ((StructureDataSource) object).getStructure().getName();
					} else
					{
						name = object.getName();
					}
					// The row keeps raw doubles; formatting happens later from the summed values.
					cymBean = new TCYBean(name, wertVorjahr, wertAktuell);
					list.add(cymBean);
				}
			}

			sortByWertAktuell(list);

			// keep the top five only
			while (list.size() > 5)
				list.remove(list.size() - 1);

			// Unlike sumVorjahrGes and sumAktuellGes, these sums cover only the kept top five
			// rows.
			double sumV = 0;
			double sumA = 0;

			for (TCYBean b : list)
			{
				sumV += b.getWertVorjahrDouble();
				sumA += b.getWertAktuellDouble();
			}

			// Averages divide by the kept count, at most five; with no rows both become empty
			// strings.
			if (list.size() > 0)
			{
				avgVorjahr = FOFormat.formatNumberGroup(sumV / list.size(), 1);
				avgAktuell = FOFormat.formatNumberGroup(sumA / list.size(), 1);
			} else
			{
				avgVorjahr = "";
				avgAktuell = "";
			}

			// Example: counted sources totalling 300 with the top five at 240 give a current share
			// of 80.0 %. With no counted rows, both divisions are 0.0/0.0, which is NaN before
			// formatting.
			prozentVorjahr = FOFormat.formatNumberGroup(sumV / sumVorjahrGes * 100, 1) + " %";
			prozentAktuell = FOFormat.formatNumberGroup(sumA / sumAktuellGes * 100, 1) + " %";
			sumVorjahr = FOFormat.formatNumberGroup(sumV, 1);
			sumAktuell = FOFormat.formatNumberGroup(sumA, 1);

		}
		return list;
	}

	/**
	 * Sorts descending by the current value.
	 */
	public static synchronized void sortByWertAktuell(ArrayList<TCYBean> list)
	{
		Comparator<TCYBean> myComparator = new Comparator<TCYBean>()
		{
			@Override
			public int compare(TCYBean o1, TCYBean o2)
			{
				double diff = o1.getWertAktuellDouble() - o2.getWertAktuellDouble();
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

	/**
	 * Nothing is held per data source, so there is nothing to release.
	 */
	public void dispose(JRDataSource dataSource) throws JRException
	{
	}

	@Override
	public Map<String, Object> getParams()
	{
		return params;
	}

	/**
	 * Replaces the whole parameter map that getParams hands to the report fill.
	 */
	public void setParams(Map<String, Object> params)
	{
		this.params = params;
	}

	public String getVorjahr()
	{
		return vorjahr;
	}

	public void setVorjahr(String vorjahr)
	{
		this.vorjahr = vorjahr;
	}

	public String getAktuellesJahr()
	{
		return aktuellesJahr;
	}

	public void setAktuellesJahr(String aktuellesJahr)
	{
		this.aktuellesJahr = aktuellesJahr;
	}

	public String getSumVorjahr()
	{
		return sumVorjahr;
	}

	public void setSumVorjahr(String sumVorjahr)
	{
		this.sumVorjahr = sumVorjahr;
	}

	public String getSumAktuell()
	{
		return sumAktuell;
	}

	public void setSumAktuell(String sumAktuell)
	{
		this.sumAktuell = sumAktuell;
	}

	public String getProzentVorjahr()
	{
		return prozentVorjahr;
	}

	public void setProzentVorjahr(String prozentVorjahr)
	{
		this.prozentVorjahr = prozentVorjahr;
	}

	public String getProzentAktuell()
	{
		return prozentAktuell;
	}

	public void setProzentAktuell(String prozentAktuell)
	{
		this.prozentAktuell = prozentAktuell;
	}

	public String getAvgVorjahr()
	{
		return avgVorjahr;
	}

	public void setAvgVorjahr(String avgVorjahr)
	{
		this.avgVorjahr = avgVorjahr;
	}

	public String getAvgAktuell()
	{
		return avgAktuell;
	}

	public void setAvgAktuell(String avgAktuell)
	{
		this.avgAktuell = avgAktuell;
	}

	public String getUnit()
	{
		return unit;
	}

	public void setUnit(String unit)
	{
		this.unit = unit;
	}

	public String getZeitVon()
	{
		return zeitVon;
	}

	public void setZeitVon(String zeitVon)
	{
		this.zeitVon = zeitVon;
	}

	public String getZeitBis()
	{
		return zeitBis;
	}

	public void setZeitBis(String zeitBis)
	{
		this.zeitBis = zeitBis;
	}

	public String getZeitRaum()
	{
		return zeitRaum;
	}

	public void setZeitRaum(String zeitRaum)
	{
		this.zeitRaum = zeitRaum;
	}

}
