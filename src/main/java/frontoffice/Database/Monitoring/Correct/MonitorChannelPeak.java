/*
 * Finds outlier readings (peaks) in channel data, replaces them with corrected values and records
 * each correction as a CHANNEL_CORRECT_PEAK event. The constructor calls init once, which reads
 * the allowed range and an optional fixed replacement from the monitoring's parameters. check
 * walks every monitoring object, loads the channel's data sets from shortly before the last check
 * up to now, and corrects values that fall outside the range. Ordinary channels are judged by
 * absolute value through correctValueDefault; meter-count channels are judged by the difference
 * between consecutive readings through checkMeterCountNeu. resetPeakFlag undoes corrections by
 * recomputing values from the raw readings.
 */
package frontoffice.Database.Monitoring.Correct;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.ChannelDataSet;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class MonitorChannelPeak extends BasicMonitor {
	/**
	 * Inclusive bounds read from MINV and MAXV. Values, or meter differences, outside them count
	 * as peaks.
	 */
	private double maxValue = 0;
	private double minValue = 0;
	private double correctValue = 0;
	/**
	 * When set through CTF, every peak is replaced by the fixed correctValue read from CV instead
	 * of by a neighbour average.
	 */
	private boolean typeFix = false;
	private boolean testNeu = false;
	private MonitoringEvent lastEvent = null;

	public MonitorChannelPeak(Monitoring monitoring) {
		super(monitoring);
		this.init();
	}

	@Override
	public void check() {
		try {
			Channel channel = null;
			ArrayList<MonitoringObject> list = monitoring
					.monitoringObjectsReload();
			setMax(list.size());
			long currentTime = System.currentTimeMillis();
			lastEvent = null;
			long peakTime = 0;
			boolean hasCorrected = false;
			double lastValue = 0;
			ChannelDataSet rDs = null;
			long startTime = 0;
			ArrayList<ChannelDataSet> dataList = null;
			int count = 0;
			boolean first = true;
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MONTH, -1);
			for (MonitoringObject monitoringObject : list) {
				hasCorrected = false;
				this.checkLast(monitoringObject);

				startTime = monitoringObject.getLastCheck();

				c.getTimeInMillis();

				count++;
				monitorProgress(count);

				channel = monitoringObject.getChannel();
				// An object whose channel no longer resolves is deleted instead of being checked.
				if (channel == null) {
					monitoringObject.forceDelete();
					continue;
				}
				this.checkLast(monitoringObject);
				lastEvent = getLastEvent(channel);

				peakTime = 0;
				// look back 96 periods before the last check
				dataList = channel.getDevice()
						.channelDataSets(channel.getChannelNr(),
								startTime - channel.getPeriod() * 1000L * 96,
								currentTime);
				if (channel.getType() != Channel.TYPE_METERCOUNT) {
					int index = 0;
					for (ChannelDataSet ds : dataList) {
						// Only sets with correction type NONE are examined, so readings already
						// marked as peaks are skipped.
						if (ds.getCorrectedType() == ChannelData.CORRECT_TYPE_NONE) {
							if ((ds.getCorrectedValue() < minValue)
									|| (ds.getCorrectedValue() > maxValue)) {
								peakTime = ds.getTimeStamp();
								// The reading is captured before correction, so the event records
								// the value that was replaced.
								lastValue = ds.getCorrectedValue();
								hasCorrected = correctValueDefault(channel,
										dataList, index);
								// An event is written only when correctValueDefault actually
								// stored a replacement.
								if (peakTime > 0) {
									if (hasCorrected) {
										this.writeEvent("CHANNEL_CORRECT_PEAK",
												MonitoringEvent.EVENT_CHANNEL_CORRECT_PEAK,
												monitoringObject, channel,
												peakTime, lastValue);
									}
								}
							}
						}
						index++;
					}
				} else {
					checkMeterCountNeu(channel, monitoringObject, dataList);
				}
				if (dataList.size() > 0) {
					monitoringObject.setLastCheck(dataList.get(
							dataList.size() - 1).getTimeStamp());
					monitoringObject.store();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void resetPeakFlag() {
		ArrayList<ChannelDataSet> dataList = null;
		Channel channel = null;
		long startTime = 0;
		try {
			ArrayList<MonitoringObject> list = monitoring
					.monitoringObjectsReload();
			long currentTime = System.currentTimeMillis();
			for (MonitoringObject monitoringObject : list) {
				startTime = monitoringObject.getLastCheck();
				channel = monitoringObject.getChannel();
				dataList = channel.getDevice()
						.channelDataSets(channel.getChannelNr(),
								startTime - channel.getPeriod() * 1000L,
								currentTime);
				for (ChannelDataSet ds : dataList) {
					// Every PEAK-marked reading from one period before the last check onward is
					// set back to NONE. Its corrected value is recomputed from the raw value as
					// (value + offset) * factor.
					if (ds.getChannelData().getCorrectedType() == ChannelData.CORRECT_TYPE_PEAK) {
						ds.getChannelData().setCorrectedType(ChannelData.CORRECT_TYPE_NONE);
						ds.getChannelData().setCorrectedValue(
								(ds.getValue() + channel.getOffset())
										* channel.getFactor());
						ds.getChannelData().store();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resetPeakFlag(MonitoringObject monitoringObject, long time) {
		ArrayList<ChannelDataSet> dataList = null;
		Channel channel = null;
		try {
			channel = monitoringObject.getChannel();
			dataList = channel.getDevice()
					.channelDataSets(channel.getChannelNr(),
							time - channel.getPeriod() * 1000L,
							System.currentTimeMillis() + 360000);
			for (ChannelDataSet ds : dataList) {
				if (ds.getChannelData().getCorrectedType() == ChannelData.CORRECT_TYPE_PEAK) {
					ds.getChannelData().setCorrectedType(ChannelData.CORRECT_TYPE_NONE);
					ds.getChannelData().setCorrectedValue(
							(ds.getValue() + channel.getOffset())
									* channel.getFactor());
					ds.getChannelData().store();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized void sortByTime(ArrayList<ChannelDataSet> list) {
		Comparator<ChannelDataSet> myComparator = new Comparator<ChannelDataSet>() {
			@Override
			public int compare(ChannelDataSet o1, ChannelDataSet o2) {
				int result = 0;
				// Compares whole seconds cast to int, so timestamps less than a second apart
				// compare equal and keep their order under the stable sort.
				result = (int) ((o1.getTimeStamp() - o2.getTimeStamp()) / 1000);
				return result;
			}
		};
		Collections.sort(list, myComparator);
	}

	public static synchronized void sortByValue(ArrayList<ChannelDataSet> list) {
		Comparator<ChannelDataSet> myComparator = new Comparator<ChannelDataSet>() {
			@Override
			public int compare(ChannelDataSet o1, ChannelDataSet o2) {
				int result = 0;
				// Orders descending: larger corrected values come first.
				if (o1.getCorrectedValue() < o2.getCorrectedValue())
					result = 1;
				else if (o1.getCorrectedValue() > o2.getCorrectedValue())
					result = -1;
				return result;
			}
		};
		Collections.sort(list, myComparator);
	}

	public boolean checkMeterCountNeu(Channel channel,
			MonitoringObject monitoringObject, ArrayList<ChannelDataSet> dataList) {
		boolean ret = false;
		ChannelDataSet before = null;
		ChannelDataSet next = null;
		double dif = 0;
		double correctedValue = 0;
		try {
			int index = 0;
			for (ChannelDataSet d : dataList) {
				if (before != null) {
					// For meter counts, the increase between neighbours is checked, not the
					// reading itself. For example, with range 0..10 and readings 100, 150, 104,
					// 106, the 150 differs by 50. getNext accepts 104, so 150 becomes (104 + 100)
					// / 2 = 102.
					dif = d.getCorrectedValue() - before.getCorrectedValue();
					if (dif < minValue || dif > maxValue) {
						next = getNext(index, dataList, before);
						// Without an acceptable later reading, the peak is left unchanged and no
						// event is written.
						if (next != null) {
							correctedValue = (next.getCorrectedValue() + before
									.getCorrectedValue()) / 2;
							Debug.p(Toolbox.getTimeString(d.getTimeStamp())
									+ " " + d.getCorrectedValue() + "=>"
									+ correctedValue);
							d.getChannelData().setCorrectedType(ChannelData.CORRECT_TYPE_PEAK);
							d.getChannelData().setCorrectedValue(
									correctedValue);
							d.getChannelData().store();
							this.writeEvent("CHANNEL_CORRECT_PEAK",
									MonitoringEvent.EVENT_CHANNEL_CORRECT_PEAK,
									monitoringObject, channel,
									d.getTimeStamp(), d.getCorrectedValue());
							ret = true;
						}
					}
				}
				before = d;
				index++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public ChannelDataSet getNext(int startIndex,
			ArrayList<ChannelDataSet> dataList, ChannelDataSet before) {
		ChannelDataSet current = null;
		ChannelDataSet ret = null;
		try {
			double dif = 0;
			double factor = 1;
			// The search stops before the last element. The upper bound grows by 1.2 per skipped
			// reading (max, 1.2 * max, 1.44 * max, ...), so a reading further away may show a
			// larger increase; the lower bound stays fixed. Returns null if nothing fits.
			for (int index = startIndex + 1; index < dataList.size() - 1; index++) {
				current = dataList.get(index);
				dif = current.getCorrectedValue() - before.getCorrectedValue();
				if (dif >= minValue && dif <= maxValue * factor) {
					ret = current;
					break;
				}
				factor = factor * 1.2;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int getNextValid(Channel channel, int startIndex,
			ArrayList<ChannelDataSet> dataList) {
		int ret = -1;
		ChannelDataSet before = null;
		ChannelDataSet current = null;
		try {
			before = dataList.get(startIndex);
			double v = 0;
			// Returns the index just before the first reading whose scaled increase over its
			// predecessor is within range. Returns -1 when none is found before the last element.
			for (int index = startIndex + 1; index < dataList.size() - 1; index++) {
				current = dataList.get(index);
				v = getValue(channel, current, before);
				if (v >= minValue && v <= maxValue) {
					ret = index - 1;
					break;
				}
				before = current;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public double getValue(Channel channel, ChannelDataSet current,
			ChannelDataSet before) {
		// Difference of scaled raw readings, ignoring stored corrections. For example, offset 2,
		// factor 0.5, current 10 and before 6 give 6 - 4 = 2.
		return (current.getValue() + channel.getOffset()) * channel.getFactor()
				- (before.getValue() + channel.getOffset())
				* channel.getFactor();
	}

	public boolean correctValueDefault(Channel channel,
			ArrayList<ChannelDataSet> list, int index) throws Exception {
		boolean hasCorrected = false;
		ChannelDataSet d = list.get(index);
		ChannelDataSet ds1 = null;
		ChannelDataSet ds2 = null;
		if (!typeFix) {
			correctValue = 0;
			ds1 = geValidBefore(list, index);
			ds2 = geValidAfter(list, index);
			// The default replacement is the mean of the nearest in-range readings on each side.
			// For example, with range 0..100 and readings 10, 500, 12, the 500 is replaced by 11.
			if (ds1 != null && ds2 != null) {
				correctValue = (ds1.getCorrectedValue() + ds2
						.getCorrectedValue()) / 2;
			} else {
				// When one side has no valid neighbour, the immediately preceding reading is
				// copied, but only from index 2 onward.
				if (index > 1) {
					ds1 = list.get(index - 1);
					correctValue = ds1.getCorrectedValue();
				}
			}
		}
		if (ds1 != null || typeFix) {
			// A replacement outside the range is not applied, and the method returns false.
			if (correctValue >= minValue && correctValue <= maxValue) {
				d.getChannelData().setCorrectedValue(correctValue);
				d.getChannelData().setCorrectedType(ChannelData.CORRECT_TYPE_PEAK);
				// The in-memory set is updated first. The change is persisted through the data set
				// loaded by ID, storing its channel data for this channel number.
				DataSet ds = DataSet.get(factory, d.getDataSetID());
				for (ChannelData cd : ds.channelDatas()) {
					if (cd.getChannelNr() == channel.getChannelNr()) {
						cd.setCorrectedType(ChannelData.CORRECT_TYPE_PEAK);
						cd.setCorrectedValue(correctValue);
						cd.store();
						hasCorrected = true;
						break;
					}
				}
			}
		}
		return hasCorrected;
	}

	public ChannelDataSet geValidBefore(ArrayList<ChannelDataSet> list,
			int index) {
		ChannelDataSet ret = null;
		// Walks backwards to the nearest reading within range; returns null when none exists.
		for (int i = 1; index - i >= 0 && ret == null; i++) {
			ret = list.get(index - i);
			if (ret.getCorrectedValue() < minValue || ret.getCorrectedValue() > maxValue)
				ret = null;
		}
		return ret;
	}

	public ChannelDataSet geValidAfter(ArrayList<ChannelDataSet> list, int index) {
		ChannelDataSet ret = null;
		// Same search as geValidBefore, but forwards to the list's end.
		for (int i = 1; index + i < list.size() && ret == null; i++) {
			ret = list.get(index + i);
			if (ret.getCorrectedValue() < minValue || ret.getCorrectedValue() > maxValue)
				ret = null;
		}
		return ret;
	}

	public void init() {
		minValue = monitoring.getParaDouble("MINV");
		maxValue = monitoring.getParaDouble("MAXV");
		testNeu = monitoring.getParaBoolean("TEST");
		if (monitoring.getParaBoolean("CTF")) {
			correctValue = monitoring.getParaDouble("CV");
			typeFix = true;
		} else {
			typeFix = false;
		}
	}

	public MonitoringEvent getLastEvent(Channel channel) throws Exception {
		// Also stores the result in lastEvent.
		lastEvent = MonitoringEvent.getLast(channel,
				19);
		return lastEvent;
	}

	/**
	 * Test entry point: sets every object's last check to a fixed point in time, undoes earlier
	 * peak corrections, then runs a full check.
	 */
	public static void main(String[] args) {
		frontoffice.Database.Debug.init();
		try {
			DBFactory f = TestFactory.getFactory();
			Monitoring r = Monitoring.find(f, "G1");
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, 2016);
			c.set(Calendar.MONTH, Calendar.AUGUST);
			c.set(Calendar.DAY_OF_MONTH, 2);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			for (MonitoringObject o : r.monitoringObjects()) {
				o.setLastCheck(c.getTimeInMillis());
				o.store();
			}
			frontoffice.Database.Debug.println("Check");
			MonitorChannelPeak m = new MonitorChannelPeak(r);
			frontoffice.Database.Debug.println("Reset");
			m.resetPeakFlag();
			frontoffice.Database.Debug.println("Exec");
			m.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
