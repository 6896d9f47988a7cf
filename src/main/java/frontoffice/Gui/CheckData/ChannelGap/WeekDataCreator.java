/*
 * Builds substitute values for single bad samples of a channel. The constructor loads the stored
 * samples around [from, till] and the same windows 1 to WEEKS weeks back once. getValue and
 * getMeterValue then only search these lists in memory through find, validBefore and validAfter.
 */
package frontoffice.Gui.CheckData.ChannelGap;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelDataSet;
import frontoffice.Database.Communication.Device;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Creates substitute values for single bad samples of a channel from the same time of the
 * previous weeks (same weekday and clock time, DST-safe).
 * <p>
 * The constructor reads the channel's stored corrected values in [from, till] and in the same
 * window of each of the last {@link #WEEKS} weeks. getValue(time) then gives:
 * <ul>
 * <li>normal channels: the mean of the values found at that time in the previous weeks;</li>
 * <li>meter channels (type 1, counter readings): the last valid reading before time plus the mean
 * rise of the counter over the same span in the previous weeks.</li>
 * </ul>
 * Without history it falls back to the neighbours inside [from, till]: their mean for normal
 * channels, the linear interpolation between them for meter channels. Zero values never count as
 * valid. 0 is returned when no value can be made.
 */
public class WeekDataCreator {

	/**
	 * How many past weeks are read and averaged; this also sets the size of weekList.
	 */
	static final int WEEKS = 4;

	Channel channel = null;
	long from = 0;
	long till = 0;
	/** tolerance for finding a sample at a given time: half a period */
	long tolerance = 0;
	ArrayList<ChannelDataSet> currentList = null;
	/** weekList.get(k-1) holds the samples of the window k weeks back */
	ArrayList<ArrayList<ChannelDataSet>> weekList = new ArrayList<ArrayList<ChannelDataSet>>();

	public WeekDataCreator(Channel channel, long from, long till) throws Exception {
		this.channel = channel;
		this.from = from;
		this.till = till;
		// The channel period is in seconds; everything here works in milliseconds.
		long period = channel.getPeriod() * 1000L;
		tolerance = period / 2;
		Device device = channel.getDevice();
		// The window is widened by one period on each side, so a sample just outside [from, till]
		// can still serve as a neighbour for a time at the edge.
		currentList = device.channelDataSets(channel.getChannelNr(), from - period, till + period);
		for (int k = 1; k <= WEEKS; k++) {
			weekList.add(device.channelDataSets(channel.getChannelNr(), weeksBack(from - period, k), weeksBack(till + period, k)));
		}
	}

	/**
	 * Example: samples 10, 12 and 14 are found one, two and four weeks back, and three weeks back
	 * has none. The result is (10+12+14)/3 = 12.
	 */
	public double getValue(long time) {
		if (channel.getType() == Channel.TYPE_METERCOUNT) {
			return getMeterValue(time);
		}
		double sum = 0;
		int count = 0;
		ChannelDataSet ds = null;
		for (int k = 1; k <= WEEKS; k++) {
			ds = find(weekList.get(k - 1), weeksBack(time, k));
			if (ds != null) {
				sum += ds.getCorrectedValue();
				count++;
			}
		}
		if (count > 0) {
			return sum / count;
		}
		// no history: mean of the valid neighbours
		ChannelDataSet before = validBefore(time);
		ChannelDataSet after = validAfter(time);
		if (before != null && after != null) {
			return (before.getCorrectedValue() + after.getCorrectedValue()) / 2;
		} else if (before != null) {
			return before.getCorrectedValue();
		} else if (after != null) {
			return after.getCorrectedValue();
		}
		return 0;
	}

	/**
	 * Example: the last valid reading is 1000 at 10:00 and time is 10:15. If the counter rose 5
	 * and 7 over 10:00–10:15 in two of the past weeks, the result is 1000 + 6 = 1006. Without a
	 * valid reading before time, the result is 0.
	 */
	double getMeterValue(long time) {
		ChannelDataSet before = validBefore(time);
		if (before == null) {
			return 0;
		}
		double sum = 0;
		int count = 0;
		ChannelDataSet a = null;
		ChannelDataSet b = null;
		for (int k = 1; k <= WEEKS; k++) {
			a = find(weekList.get(k - 1), weeksBack(time, k));
			b = find(weekList.get(k - 1), weeksBack(before.getTimeStamp(), k));
			// A week counts only if both readings are found and the later one is not smaller, so a
			// falling counter adds no negative rise.
			if (a != null && b != null && a.getCorrectedValue() >= b.getCorrectedValue()) {
				sum += a.getCorrectedValue() - b.getCorrectedValue();
				count++;
			}
		}
		if (count > 0) {
			return before.getCorrectedValue() + sum / count;
		}
		// no history: linear between the valid readings before and after
		ChannelDataSet after = validAfter(time);
		if (after == null || after.getTimeStamp() == before.getTimeStamp()) {
			return 0;
		}
		// Example: 100 at 10:00 and 110 at 11:00, with time 10:15. Then f = 0.25 and the result is
		// 102.5.
		double f = (double) (time - before.getTimeStamp()) / (double) (after.getTimeStamp() - before.getTimeStamp());
		return before.getCorrectedValue() + (after.getCorrectedValue() - before.getCorrectedValue()) * f;
	}

	/**
	 * The same local weekday and clock time k weeks earlier.
	 */
	static long weeksBack(long time, int k) {
		// Calendar works in the default time zone, so stepping back whole weeks keeps the local
		// clock time. 10:00 stays 10:00 even when a daylight-saving change lies in between.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.add(Calendar.WEEK_OF_YEAR, -k);
		return c.getTimeInMillis();
	}

	/**
	 * The valid sample nearest to time, at most half a period away, or null.
	 */
	ChannelDataSet find(ArrayList<ChannelDataSet> list, long time) {
		// The nearest sample within the tolerance wins. On equal distance the sample met first in
		// the list is kept, since the comparison is strict. Zero values are skipped as invalid.
		ChannelDataSet ret = null;
		long best = Long.MAX_VALUE;
		long d = 0;
		for (ChannelDataSet ds : list) {
			d = Math.abs(ds.getTimeStamp() - time);
			if (d <= tolerance && d < best && ds.getCorrectedValue() != 0) {
				ret = ds;
				best = d;
			}
		}
		return ret;
	}

	/**
	 * Searches only the current window, not the past weeks. It returns the latest non-zero sample
	 * strictly before time, or null.
	 */
	ChannelDataSet validBefore(long time) {
		ChannelDataSet ret = null;
		for (ChannelDataSet ds : currentList) {
			if (ds.getTimeStamp() < time && ds.getCorrectedValue() != 0 && (ret == null || ds.getTimeStamp() > ret.getTimeStamp())) {
				ret = ds;
			}
		}
		return ret;
	}

	/**
	 * The counterpart of validBefore: the earliest non-zero sample strictly after time, or null.
	 */
	ChannelDataSet validAfter(long time) {
		ChannelDataSet ret = null;
		for (ChannelDataSet ds : currentList) {
			if (ds.getTimeStamp() > time && ds.getCorrectedValue() != 0 && (ret == null || ds.getTimeStamp() < ret.getTimeStamp())) {
				ret = ds;
			}
		}
		return ret;
	}
}
