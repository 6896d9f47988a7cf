/*
 * Spreads totals that are each recorded over a time span across any query window, in proportion to
 * overlap length. Spans are appended with add and kept in insertion order. getValue assumes that
 * order is ascending by start, because its search stops at the first span that starts after the
 * window. A window that crosses span ends is split at each end, and the pieces are summed by
 * recursion. The main method is a demo that loads monthly spans and prints the value for twelve
 * consecutive calendar months.
 */
package frontoffice.Database.Meter;

import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;

import java.util.ArrayList;
import java.util.Calendar;

public class RangeCalc {
	ArrayList<RangeValue> list = new ArrayList<RangeValue>();
	
	public void add(long from,long till,double v) {
		RangeValue r = new RangeValue(from,till,v); 
		list.add(r);
	}
	public Double getValue(long from,long till) {
		Double ret = null;
		RangeValue before = null;
		// Finds the last span that starts at or before the window start; stays null if every span
		// starts later.
		for (RangeValue r:list) {
			if (r.getFrom() > from) {
				break;
			}
			before = r;
		}
		if (before != null && before.getTill() >= till) {
			// Example: span 0..100 with total 10 and window 25..75 gives 50 / 100 * 10 = 5.
			ret = (double)(till - from) / (double)before.getRange() *  before.getSumValue();
			
		}
		else if (before != null && before.getTill() > from) {
			// The window runs past this span's end, so only the part up to that end is counted
			// here: span 0..100 with total 10 and window 50..150 gives 5.
			ret = (double)(before.getTill() - from) / (double)before.getRange() *  before.getSumValue();
			RangeValue next = null;
			// Without a span that continues past this one's end, the rest of the window is dropped
			// and only the first part is returned.
			for (RangeValue r:list) {
				if (r.getFrom() <= before.getTill() && r.getTill() > before.getTill()) {
					next = r;
					break;
				}
			}
			if (next != null) {
				// Continuing the example, a span 100..200 with total 20 adds 50 / 100 * 20 = 10,
				// for 15 in all.
				double part = getValue(before.getTill(),till);
				ret += part;
			}
		}
		else {
			// The window starts before every range or in a gap between two, so counting starts at
			// the first overlapping range, measured from its own start; any later part is added
			// from that range's end.
			RangeValue next = null;
			for (RangeValue r:list) {
				if (r.getFrom() <= till && r.getTill() > from) {
					next = r;
					break;
				}
			}
			if (next != null) {
				Double rest = null;
				if (next.getTill() < till) {
					rest = getValue(next.getTill(),till);
					till = next.getTill();
				}
				ret = (double)(till - next.getFrom()) / (double)next.getRange() *  next.getSumValue();
				if (rest != null) {
					ret += rest;
				}
			}
		}
		// A negative result is reported as null, the same as when no span overlaps the window.
		if (ret != null && ret < 0) {
			ret = null;
		}
		return ret;
	}
	
	
	public static void main(String[] args) {
		try {
			Debug.init();
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR,2012);
			c.set(Calendar.MONTH,Calendar.FEBRUARY);
			c.set(Calendar.MILLISECOND,0);
			c.set(Calendar.SECOND,0);
			RangeCalc r = new RangeCalc();
			r.add(Toolbox.getUTC("01.03.2011","dd.MM.yyyy"),Toolbox.getUTC("01.04.2011","dd.MM.yyyy"),3);
			r.add(Toolbox.getUTC("01.04.2011","dd.MM.yyyy"),Toolbox.getUTC("01.05.2011","dd.MM.yyyy"),0);
			r.add(Toolbox.getUTC("01.05.2011","dd.MM.yyyy"),Toolbox.getUTC("01.06.2011","dd.MM.yyyy"),0);
			r.add(Toolbox.getUTC("01.06.2011","dd.MM.yyyy"),Toolbox.getUTC("01.07.2011","dd.MM.yyyy"),0);
			r.add(Toolbox.getUTC("01.07.2011","dd.MM.yyyy"),Toolbox.getUTC("01.08.2011","dd.MM.yyyy"),0);
			r.add(Toolbox.getUTC("01.08.2011","dd.MM.yyyy"),Toolbox.getUTC("01.09.2011","dd.MM.yyyy"),0);
			r.add(Toolbox.getUTC("01.09.2011","dd.MM.yyyy"),Toolbox.getUTC("01.10.2011","dd.MM.yyyy"),0);
			r.add(Toolbox.getUTC("01.10.2011","dd.MM.yyyy"),Toolbox.getUTC("01.11.2011","dd.MM.yyyy"),39);
			r.add(Toolbox.getUTC("01.11.2011","dd.MM.yyyy"),Toolbox.getUTC("01.12.2011","dd.MM.yyyy"),57);
			r.add(Toolbox.getUTC("01.12.2011","dd.MM.yyyy"),Toolbox.getUTC("01.01.2012","dd.MM.yyyy"),47);
			r.add(Toolbox.getUTC("01.01.2012","dd.MM.yyyy"),Toolbox.getUTC("01.02.2012","dd.MM.yyyy"),53);
			// Resets the calendar to midnight on the first of April 2011, the start of the first
			// queried month.
			c.set(Calendar.YEAR,2011);
			c.set(Calendar.MONTH,Calendar.APRIL);
			c.set(Calendar.DAY_OF_MONTH,1);
			c.set(Calendar.HOUR_OF_DAY,0);
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.MILLISECOND,0);
			c.set(Calendar.SECOND,0);
			Double sum = null;
			long from = 0;
			for (int i=0;i<12;i++) {
				from = c.getTimeInMillis();
				// Advancing by one calendar month makes each window end where the next one begins.
				c.add(Calendar.MONTH,1);
				sum = r.getValue(from,c.getTimeInMillis());
				Debug.println(Toolbox.getTimeString(from) + "-" + Toolbox.getTimeString(c.getTimeInMillis()) + ":" + sum);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
