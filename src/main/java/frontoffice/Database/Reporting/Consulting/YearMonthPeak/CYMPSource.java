/*
 * Supplies JasperReports with one row per month for a year-and-month peak report, together with
 * yearly totals read through getters. The real constructor runs createList at once. For each
 * monthly value of the object, createList finds the highest reading in that month, its time and
 * the resulting user hours, and accumulates yearly energy and peak. It then sorts the rows by
 * their year-month key. The no-argument constructor instead makes create fill a fixed sample list
 * each time it is called.
 */
package frontoffice.Database.Reporting.Consulting.YearMonthPeak;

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

public class CYMPSource extends ReportSource {
	ArrayList<CYMPBean> list = null;
	Map<String, Object> params = new HashMap<String, Object>();
	TimeValueInterface object = null;
	
	/**
	 * Selects in create between the sample data and the list built from the object.
	 */
	boolean isTest = true;

	long reportFrom = 0;
	long reportTill = 0;
	String jahresArbeit = "";
	String jahresMaximum = "";
	String zeitJahresMaximum = "";
	String vollBenutzerstunden = "";
	
	/**
	 * Test
	 */
	public CYMPSource() {
		super(CYMPBean.class);
		isTest = true;
	}

	public CYMPSource(TimeValueInterface object, long reportFrom, long reportTill) {
		super(CYMPBean.class);
		this.reportFrom = reportFrom;
		this.reportTill = reportTill;
		isTest = false;
		this.object = object;
		try {
			// Failures are only printed, so the list may stay partly filled, and create then hands
			// over whatever was built.
			createList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public JRDataSource create(JasperReport report) throws JRException {
		if (isTest) {
			createTestList();
		}
		JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(
				list);
		return ret;
	}

	/**
	 * Fixed sample rows already in chronological order, so no sort is applied. The yearly strings
	 * are set to sample totals as well.
	 */
	public void createTestList() {
		list = new ArrayList<CYMPBean>();
		CYMPBean p = null;
		
		p = new CYMPBean(2011,3, getName(2011, 3), "6637", "30", "21.04.2011 07:15", "218");
		list.add(p);
		
		p = new CYMPBean(2011,4, getName(2011, 4), "7044", "32", "07.05.2011 06:45", "218");
		list.add(p);
		
		p = new CYMPBean(2012,5, getName(2011, 5), "6838", "32", "04.06.2011 06:45", "218");
		list.add(p);
		
		p = new CYMPBean(2012,6, getName(2011, 6), "7263", "31", "29.07.2011 08:00", "218");
		list.add(p);
		
		p = new CYMPBean(2012,7, getName(2011, 7), "7598", "34", "20.08.2011 06:15", "218");
		list.add(p);
		
		p = new CYMPBean(2012,8, getName(2011, 8), "7155", "33", "13.09.2011 08:15", "218");
		list.add(p);
		
		p = new CYMPBean(2012,9, getName(2011, 9), "6928", "33", "28.10.2011 08:0", "218");
		list.add(p);

		p = new CYMPBean(2012,10, getName(2011, 10), "6593", "33", "25.11.2011 08:00", "218");
		list.add(p);
		
		p = new CYMPBean(2012, 11, getName(2011, 11), "6831", "31", "31.12.2011 06:30", "218");
		list.add(p);
		
		p = new CYMPBean(2012, 0, getName(2012, 0), "6351", "28", "20.01.2012 08:15", "218");
		list.add(p);
		
		p = new CYMPBean(2012, 1, getName(2012, 1), "5766", "30", "11.02.2012 00:00", "218");
		list.add(p);
		
		p = new CYMPBean(2012, 2, getName(2012, 2), "6749", "31", "10.03.2012 06:15", "218");
		list.add(p);

		jahresArbeit = "81.754";
		jahresMaximum = "34";
		zeitJahresMaximum = "20.08.2011 6:15";
		vollBenutzerstunden = "2416";
	}
	
	public void createList() throws Exception {
		list = new ArrayList<CYMPBean>();
		Calendar current = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(reportFrom);
		// Moves the start to midnight on the first day of reportFrom's month, so the query starts
		// on a month boundary.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		long from = c.getTimeInMillis();
		long till = reportTill;
		int year = 0;
		int month = 0;
		CYMPBean cymBean = null;
		Map<Integer, CYMPBean> map = new HashMap<Integer, CYMPBean>();
		double sumV = 0;
		double max = Double.MIN_VALUE;
		long maxTime = 0;
		double maxYear = Double.MIN_VALUE;
		long maxYearTime = 0;
		long myFrom = 0;
		long myTill = 0;
		int userHours = 0;
		int userYearHours = 0;
		
		Debug.p("From: " + Toolbox.getTimeString(from) + " - " + Toolbox.getTimeString(till));
		
		// monthly values; each value's timestamp marks the end of its month
		for (TimeValue tv : object.timeValues(86400 * 30, from, till)) {
			current.setTimeInMillis(tv.getTime());
			myTill = tv.getTime();
			// Steps one month back from the value's end stamp to get the month's window. Year and
			// month are read after this step, so a value stamped 01.04.2011 00:00 becomes the row
			// for March 2011 (month 2).
			current.add(Calendar.MONTH, -1);
			myFrom = current.getTimeInMillis();
			max = Double.MIN_VALUE;
			maxTime = 0;
			// Scans every reading in the month for its highest value and that value's time. Only a
			// strictly larger value replaces the current one, so the first of equal maxima in the
			// returned order wins. The yearly peak is tracked in the same pass across all months.
			for (TimeValue tm : object.timeValues(myFrom, myTill)) {
				if (tm.getValue() > max) {
					max = tm.getValue();
					maxTime = tm.getTime();
				}
				if (tm.getValue() > maxYear) {
					maxYear = tm.getValue();
					maxYearTime = tm.getTime();
				}
			}
			year = current.get(Calendar.YEAR);
			month = current.get(Calendar.MONTH);
			Debug.p("Last: " + Toolbox.getTimeString(tv.getTime()) + " " + tv.getCorrectedValue() + "  " + (year * 100 + month));

			// Keyed like CYMPBean's time. If two values land in the same month, the row is reused
			// and the later value overwrites its fields.
			cymBean = map.get(year * 100 + month);
			if (cymBean == null) {
				cymBean = new CYMPBean(year, month, getName(year, month));
				map.put(year * 100 + month, cymBean);
				list.add(cymBean);
			}
			
			cymBean.setArbeit(FOFormat.formatNumber(tv.getValue(), 3));
			cymBean.setMaximum(FOFormat.formatNumber(max * object.getPowerFactor(), 3));
			cymBean.setZeitMaximum(Toolbox.getTimeString("dd.MM.yyyy HH:mm", maxTime));
			// Energy divided by peak power and truncated; for example, energy 6637 and peak 30
			// give 221.
			userHours = (int)(tv.getValue() / (max * object.getPowerFactor()));
			cymBean.setBenutzerstunden(userHours + "");
			sumV += tv.getValue();
		}
		
		jahresArbeit = FOFormat.formatNumber(sumV, 3);
		jahresMaximum = FOFormat.formatNumber(maxYear * object.getPowerFactor(), 3);
		zeitJahresMaximum = Toolbox.getTimeString("dd.MM.yyyy HH:mm", maxYearTime);
		// Same ratio for the whole span: summed energy over the highest peak.
		userYearHours = (int)(sumV / (maxYear * object.getPowerFactor()));
		vollBenutzerstunden = userYearHours + "";
		
		// Rows were added in data order; this puts them in ascending year-month order.
		sortByMonth(list);
	}
	
	public static synchronized void sortByMonth(ArrayList<CYMPBean> list) {
		Comparator<CYMPBean> myComparator = new Comparator<CYMPBean>() {

			@Override
			public int compare(CYMPBean o1, CYMPBean o2) {
				// Keys are year*100+month, small enough that the subtraction cannot overflow.
				int ret = o1.getTime() - o2.getTime();
				return ret;
			}
			
		};
		Collections.sort(list, myComparator);
	}
	
	/**
	 * Month numbers are 0-based as they come from Calendar, so getName(2011, 3) gives "Apr. 2011".
	 * A number outside 0 to 11 leaves only a space and the year.
	 */
	public String getName(int year, int monthNr) {
		String ret = "";
		
		switch (monthNr) {
		case 0: ret = "Jan."; break;
		case 1: ret = "Feb."; break;
		case 2: ret = "Mrz."; break;
		case 3: ret = "Apr."; break;
		case 4: ret = "Mai."; break;
		case 5: ret = "Jun."; break;
		case 6: ret = "Jul."; break;
		case 7: ret = "Aug."; break;
		case 8: ret = "Sep."; break;
		case 9: ret = "Okt."; break;
		case 10: ret = "Nov."; break;
		case 11: ret = "Dez."; break;
		}
		
		ret = ret + " " + year;
		
		return ret;
	}
	
	/**
	 * Nothing to release, since the data source holds only the in-memory list.
	 */
	public void dispose(JRDataSource dataSource) throws JRException {
		
	}

	/**
	 * Returns the params map, which is empty unless setParams replaced it. The yearly strings are
	 * not put into it here.
	 */
	@Override
	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public String getJahresArbeit() {
		return jahresArbeit;
	}

	public void setJahresArbeit(String jahresArbeit) {
		this.jahresArbeit = jahresArbeit;
	}

	public String getJahresMaximum() {
		return jahresMaximum;
	}

	public void setJahresMaximum(String jahresMaximum) {
		this.jahresMaximum = jahresMaximum;
	}

	public String getZeitJahresMaximum() {
		return zeitJahresMaximum;
	}

	public void setZeitJahresMaximum(String zeitJahresMaximum) {
		this.zeitJahresMaximum = zeitJahresMaximum;
	}

	public String getVollBenutzerstunden() {
		return vollBenutzerstunden;
	}

	public void setVollBenutzerstunden(String vollBenutzerstunden) {
		this.vollBenutzerstunden = vollBenutzerstunden;
	}
}
