/*
 * Rounds millisecond timestamps to a period given in seconds. Periods under a day round to the
 * nearest multiple, a day or more truncates to midnight, and a non-positive period leaves times
 * unchanged.
 */
package frontoffice.Database.Measure;

import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;

import java.util.Calendar;

public class TimeRounder {
	long period=0;
	long half=0;
	boolean toDo=false;
	boolean roundDay=false;
	
	Calendar calendar = null;

	public TimeRounder(int period) {
		if (period > 0) {
			this.period = period * 1000L;
			half = ((long) (((double) period / 2.0D) * 1000.0d));
			if (period > 0 && this.period < 86400000L) {
				toDo = true;
			}
			else if (this.period>=86400000L){
				roundDay=true;
				calendar=Toolbox.getCalendar();
			}
		}
	}

	/**
	 * With 900 s, period is 900000 and half is 450000. Then 1200000 leaves a remainder of 300000,
	 * below half, so it gives 900000; a remainder of 450000 or more rounds up.
	 */
	public long round(long time) {
		long ret = time;
		if (toDo) {
			long m = time % period;
			if (m > 0) {
				if (m < half)
					ret -= m;
				else
					ret += (period - m);
			}
		}
		else if (roundDay) {
			calendar.setTimeInMillis(time);
			calendar.set(Calendar.HOUR_OF_DAY,0);
			calendar.set(Calendar.MINUTE,0);
			calendar.set(Calendar.SECOND,0);
			calendar.set(Calendar.MILLISECOND,0);
			ret=calendar.getTimeInMillis();
		}
		return ret;
	}

	public static void main(String[] arg) {
		TimeRounder t=new TimeRounder(900);
		Debug.println("t:" + t.round(1200000));
		Debug.println("t:" + t.round(400000));
	}
}
