/*
 * Splits a main channel's value among several sub-channels in proportion to their own values,
 * giving one result per period row. calc first reads the main channel and creates one MonthRow per
 * timestamp. It then attaches each sub-channel's value to the row with the same timestamp, and
 * finally lets each row compute the shares. The rows come back in ascending time order. main is a
 * test harness that loads a stored report and prints the rows.
 */
package frontoffice.Database.Reporting.Customer.Saller.Distribution;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportObject;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;

/**
 * Prozentuale Aufteilung<br>
 * Von Messorten:<br>
 * Hauptwert, zB Unterwerk<br>
 * Messort A 70%<br>
 * Messort B 30%
 */

public class CalcDistribution {

	long from = 0;
	long till = 0;
	
	TimeValueInterface mainChannel = null; //Hauptkanal für den Vergleich
	ArrayList <TimeValueInterface> objectList = null;
	
	/**
	 * Keyed by timestamp so that sub-channel values can be matched to the main row; each calc call
	 * fills it anew.
	 */
	TreeMap <Long, MonthRow> map = null; //Map mit allen Werten <zeit, Monatszeile>
	
	
	public CalcDistribution(long from, long till, TimeValueInterface mainChannel, ArrayList <TimeValueInterface> list) {
		this.from = from;
		this.till = till;
		this.mainChannel = mainChannel;		
		this.objectList = list;
	}
	
	public ArrayList <MonthRow> calc() {
		ArrayList <MonthRow> ret = null;
		try {
			MonthRow row = null;
						
			map = new TreeMap <Long, MonthRow>();			
						
			// The same period value is passed to every timeValues call so that the timestamps of
			// the main channel and the sub-channels line up as map keys.
			for (TimeValue t : mainChannel.timeValues(2592000, from, till)) {
				row = new MonthRow(t.getTime(), t.getCorrectedValue());
				map.put(t.getTime(), row);								
			}
			for (TimeValueInterface ti : objectList) {
				for (TimeValue t : ti.timeValues(2592000, from, till)) {
					row = map.get(t.getTime());
					// Sub-channel values at a time the main channel lacks are dropped, and a main
					// row with no sub-channel values gets no shares.
					if (row != null) {
						row.add(ti, t.getCorrectedValue());
					}
				}
			}
			for (Long key : map.keySet()) {
				row = map.get(key);
				row.calc();
			}						
			ret = new ArrayList <MonthRow>(map.values());
			
			return ret;
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
		// Reached only after an exception, when ret is still null.
		return ret;
	}
	
	//----------------------------------------------------
	
	public static void main(String [] args) {
		Debug.init();
		
		try {
			
			DBFactory factory = TestFactory.getFactory();
			Report report = Report.find(factory, "TestVerteilung");
			ArrayList <TimeValueInterface> measurePosList = new ArrayList <TimeValueInterface>();
			TimeValueInterface mainMeasurePos = null;			
			MeasurePos m = null;
			DBObject o = null;
			
			for(ReportObject r : report.reportObjects() ) {
				o = r.getDBObject();
				Debug.p("o: " + o.getName());	
				// Positions with isIn true are split targets. A position with isIn false becomes
				// the main one, and if there are several, the last one wins.
				if (o instanceof MeasurePos) {
					m = (MeasurePos)o;					
					Debug.p("m: " + m.getName() + " " + m.isIn());
					if (m.isIn()) {
						measurePosList.add(m);								
					} else {
						mainMeasurePos = m;
					}
				}
			}
			Debug.p("MainMeasurePos: " + mainMeasurePos.getName());
			
			for (TimeValueInterface t : measurePosList) {
				Debug.p("Measurepos: " + t.getName());
			}
			
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			
			// till is midnight on the first of the current month and from is the first of January
			// of the same year, so in January both are equal.
			long till = c.getTimeInMillis();
			
			c.set(Calendar.MONTH, Calendar.JANUARY);
			long from = c.getTimeInMillis();
			
			CalcDistribution calcDistribution = new CalcDistribution(from, till, mainMeasurePos, measurePosList);
			ArrayList<MonthRow> list = calcDistribution.calc();
			MonthResult result = null;		
			double sum = 0.0;
			for (MonthRow r : list) {
				Debug.p(Toolbox.getTimeString(r.getTime()) + " " + r.getValue());
				sum = 0.0;
				for(TimeValueInterface ti : measurePosList) {
					result = r.get(ti);
					if (result != null) {
						Debug.p(ti.getName() + "=" + result.getMonthValue() + "  >  " + result.getCalcValue());
						// When a row's month values sum to a non-zero amount, its shares add up to
						// the row's main value, which makes this sum a check.
						sum += result.getCalcValue();
					}
				}
				Debug.p("SumCal: " + sum);
			}
			
			mainMeasurePos = measurePosList.get(0);
			Debug.p("measurePosList: " + mainMeasurePos.getName());
			for (TimeValue tv : mainMeasurePos.timeValues(2592000, from, till)) {
				Debug.p(Toolbox.getTimeString(tv.getTime()) + " " + tv.getValue());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
