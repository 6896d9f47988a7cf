package frontoffice.Database.Reporting.Peak;

import frontoffice.Database.Communication.Channel;
import frontoffice.Util.DayValue;
import frontoffice.Util.TimeValueInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Datenquelle für das PeakChart, liesst die Datenwerte für eine Channel und einen Zeitraum ein
 *
 */
public class PeakChartDataSource {

	public static final double HOLEVALUE = 0.000123d;

	protected double maxValue = 0;
	protected double minValue = 0;
	protected boolean showSum = true;
	protected int period = 0;
	protected String xLable = null;
	protected String yLable = null;
	protected String title = null;
	protected String imageName = null;
	protected int color = 0;
	/**
	 * Liste der einzelnen Datenwerte
	 */
	protected ArrayList<DayValue> valueList = null;
	protected TimeValueInterface sourceObject = null;
	protected HashMap<Long,DayValue> valueMap = null;
	
	long from = 0;
	long till = 0;
	
	/**
	 * Konstruktor, als Parameter der betroffene Channel, die Startzeit, die Endzeit(In Millisekunden) und 
	 * das Period (Tag-, Monats-Diagramm)
	 * 
	 * @param channel
	 * @param from
	 * @param till
	 * @param period
	 */
	public PeakChartDataSource(Channel channel, long from, long till, int period) {
		sourceObject = channel;
		this.from = from;
		this.till = till;
		title = channel.getName();
		xLable = "Zeit";
		yLable = channel.getPowerUnit();

		// Daily charts use the peak values directly; any other period is folded into twelve
		// months.
		if (period == 86400) {
			valueList = sourceObject.peakValues(from,till);
		} else {
			valueList = getMonthPeakValues(sourceObject.peakValues(from,till));
		}

	}
	
	/**
	 * Generierung einer Vektorliste für Monatsdiagramm aus einer Liste für Tageswerte
	 * 
	 * @param valueList
	 * @return
	 */
	public ArrayList<DayValue> getMonthPeakValues(ArrayList<DayValue> valueList ) {
		ArrayList<DayValue> monthList = new ArrayList<DayValue>();
		double[] min = new double[12];
		double[] max = new double[12];
		double[] sum = new double[12];
		double[] avg = new double[12];
		int[] countPeriods = new int[12];
		long[] time = new long[12];
		DayValue t;
		Calendar cal = Calendar.getInstance();
		int month;
		for ( int value : countPeriods )  for(value = 0; value<12; value++);
		for ( DayValue d : valueList ) {
			// Grouping uses the month only, so the same month in different years is merged.
			cal = Calendar.getInstance();
			cal.setTimeInMillis(d.getTime());
			month = cal.get(Calendar.MONTH);
			// Maxima start at 0, so months with only negative peaks report 0.
			if (d.getMaxPower() > max[month]) max[month] = d.getMaxPower();
			if (d.getMaxPower() < min[month]) min[month] = d.getMinPower();
			sum[month] += d.getWork();
			countPeriods[month] += d.getCount();
			// The month keeps the time of its last entry in list order.
			time[month] = d.getTime();
		}
		for ( int i = 0; i<12; i++) {
			// sourceObject must be a Channel here. A month without days gives 0/0, which is NaN.
			// Example: sum 48, count 96, factor 4 gives 2.
			avg[i] = sum[i] / countPeriods[i] * ((Channel)sourceObject).getPowerFactor();
			t = new DayValue(time[i],countPeriods[i],min[i],max[i],sum[i],avg[i]);
			// Always twelve entries, January to December, whatever the requested range.
			monthList.add(t);
		}
		return monthList;
	}
	
	public void setSourceObject(TimeValueInterface object) {
		sourceObject = object;
	}
	
	/**
	 * Rückgabe des Referenzobjekts -> Channel
	 * 
	 * @return
	 */
	public TimeValueInterface getSourceObject() {
		return sourceObject;
	}

	/**
	 * Summendarstellung der Werte
	 * 
	 * @param showSum
	 */
	public void setShowSum(boolean showSum) {
		this.showSum = showSum;
	}
	public boolean showSum() {
		return showSum;
	}

	/**
	 * Titel des Diagramms
	 * 
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Rückgabe des Textes für die x-Achse
	 * 
	 * @return
	 */
	public String getXLable() {
		return xLable;
	}

	/**
	 * Rückgabe des Textes für die y-Achse
	 * 
	 * @return
	 */
	public String getYLable() {
		return sourceObject.getPowerUnit();
	}

	/**
	 * Rückgabe der Einheit
	 * 
	 * @return
	 */
	public String getUnit() {
		return sourceObject.getUnit();
	}

	/**
	 * Rückgabe der Datenliste
	 * 
	 * @return
	 */
	public ArrayList<DayValue> values() {
		return valueList;
	}

	
	/**
	 * Rückgabe der Datenliste für einen bestimmten Zeitraum
	 * 
	 * @param from
	 * @param till
	 * @return
	 */
	public ArrayList<DayValue> values(long from, long till) {
		ArrayList<DayValue> list = new ArrayList<DayValue>();
		DayValue t;
		for (DayValue ti : valueList) {
			t = ti;
			// Interval excludes from and includes till.
			if (t.getTime() > from && t.getTime() <= till) {
				list.add(t);
			}
		}
		return list;
	}

	/**
	 * Farbe der einzelnen Datenmengen
	 * 
	 * @return
	 */
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	
	/**
	 * Get the data for a specific time.
	 * 
	 * @param time
	 * @return
	 */
	public DayValue get(long time) {
		// The map is built once; later changes to the value list are not reflected. Entries that
		// round to the same minute keep the last one.
		if (valueMap == null) {
			valueMap = new HashMap<Long,DayValue>();
			for (DayValue v : values()) {
				valueMap.put(round(v.getTime()), v);
			}
		}
		return valueMap.get(round(time));
	}
	
	public long getMinTime() {
		long ret = 0;
		if (values().size() > 0) {
			// Assumes the list is in time order; empty gives 0.
			DayValue d = values().get(0);
			ret = d.getTime();
		}
		return ret;
	}
	
	public long getMaxTime() {
		long ret = 0;
		if (values().size() > 0) {
			DayValue d = values().get(values().size() - 1);
			ret = d.getTime();
		}
		return ret;
	}
	
	public long round(long time) {
		long ret = time;
		// Rounds to the nearest minute, with halves rounded up: 89999 gives 60000 and 90000 gives
		// 120000. Negative times are unchanged because m is then not positive.
		long m = time % 60000;
		if (m > 0) {
			if (m < 30000) {
				ret -= m;
			} else {
				ret += 60000-m;
			}
		}
		return ret;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof PeakChartDataSource) {
			// Two sources are equal when they show the same object, whatever the period or range.
			return sourceObject.equals(((PeakChartDataSource)o).getSourceObject());
		} else
			return false;
	}
	
	@Override
	public String toString() {
		return getTitle();
	}
}
