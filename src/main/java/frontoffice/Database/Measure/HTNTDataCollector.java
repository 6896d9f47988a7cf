/*
 * Splits readings into consecutive calendar periods and emits one HTNTValue per period, with
 * separate sums of value and price for tariff type 1 and for all other types, plus the latest cost
 * of each. The constructor sorts the input and runs init, which passes every reading, and filler
 * readings for empty periods, through add. add accumulates and, when a reading reaches the open
 * period's end, emits a result and calls stepTime. A period of 0 or less gives one running-total
 * entry instead.
 */
package frontoffice.Database.Measure;

import frontoffice.Database.Debug;
import frontoffice.Database.FODate;
import frontoffice.Util.HTNTTimeValue;
import frontoffice.Util.HTNTValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * as the name of the class says is collecting HTNT Data Values
 */
public class HTNTDataCollector {
	/**
	 * Results in the order their periods closed, each stamped with its period's end.
	 */
	ArrayList<HTNTValue> dataList = new ArrayList<HTNTValue>(); // first a list
																// of my
																// Datavalues
	Calendar currentTillTime = null;
	/**
	 * Period length in seconds, e.g. 900 for quarter hours; currentTillTime is the end of the
	 * period being filled.
	 */
	int period = 0; // time period
	double sumHT = 0;
	double sumNT = 0;
	double priceHT = 0;
	double priceNT = 0;
	/**
	 * Costs keep only the latest reading per tariff and are not reset when a period closes.
	 */
	double costHT = 0;
	double costNT = 0;
	HTNTValue value = null; // value to be delivered (one of the data from
							// above list)
	int dataType = 0;
	ArrayList<HTNTTimeValue> list = null; // list of data for values
	Calendar validStartTime = null;

	public HTNTDataCollector(int period, ArrayList<HTNTTimeValue> list) {
		super();
		this.period = period;
		this.list = list;
		// Must come before init, whose gap filling assumes ascending times; the caller's list
		// itself is reordered.
		sortByTime(this.list); // sorting it
		init(); // init the values with it
	}

	/**
	 * This method initiates the Data and as to be a nasty method with a lot of
	 * stuff but with only small effect
	 */
	public void init() {
		HTNTTimeValue dummy = null;
		// ugly workaround to make sure that data starts at the right time you
		// don't want the data to start 6 minutes later right?
		if (list.size() > 0) {
			// The first reading fixes the first period end; it is dropped when it is not after
			// validStartTime, e.g. period 300 and a reading at 10:10:00 give end 10:15:00 and
			// validStartTime 10:10:00, so it is removed.
			if (period > 0) {
				dummy = list.get(0);
				initCurrentTillTime(dummy);
				if (dummy.getTime() <= validStartTime.getTimeInMillis()) {
					list.remove(0);
				}
			} else {
				// set some values
				currentTillTime = Calendar.getInstance();
				currentTillTime.setTimeInMillis(list.get(list.size() - 1)
						.getTime());
			}
		}
		for (HTNTTimeValue d : list) { // going through the list and put in values
			// Fillers are stamped at the current end, so each one closes exactly one period: with
			// period 900, end 10:15 and a reading at 10:50 give fillers at 10:15, 10:30 and 10:45,
			// and the reading then falls into the period ending 11:00.
			if (currentTillTime != null
					&& currentTillTime.getTimeInMillis() < d.getTime()) {
				// fill the gaps up to the current value with empty values
				for (dummy = new HTNTTimeValue(
						currentTillTime.getTimeInMillis(), dataType); dummy
						.getTime() < d.getTime(); dummy = new HTNTTimeValue(
						currentTillTime.getTimeInMillis(), dataType)) {
					add(dummy);
				}
			}
			add(d);
		}
		// A filler at the current end closes the last, partial period; this is skipped when both
		// sums are 0 or less.
		if ((currentTillTime != null) // ugly rounding up and add it to the data
										// list
				&& ((sumHT > 0) || (sumNT > 0))) {
			dummy = new HTNTTimeValue(currentTillTime.getTimeInMillis(),
					dataType);
			add(dummy);
		}
	}

	// overwriting the sorting method so it is easy to sort by times
	protected static void sortByTime(ArrayList<HTNTTimeValue> list) {
		Comparator<HTNTTimeValue> myComparator = new Comparator<HTNTTimeValue>() {

			@Override
			public int compare(HTNTTimeValue o1, HTNTTimeValue o2) {
				return o1.getTimeInt() - o2.getTimeInt();
			}
			
		};
		Collections.sort(list, myComparator);
	}

	/**
	 * a lot of method to add values to the list
	 * 
	 * @param data
	 */
	protected void add(HTNTTimeValue data) {

		// Type 1 counts as HT, any other type as NT.
		if (data.getTariffType() == 1) {
			sumHT += data.getValue();
			priceHT += data.getPrice();
			costHT = data.getCost();
		} else {
			sumNT += data.getValue();
			priceNT += data.getPrice();
			costNT = data.getCost();
		}

		Date time = new Date(data.getTime());
		if (currentTillTime == null) {
			initCurrentTillTime(data);
		}
		if (period > 0) {
			// A reading exactly at the end still counts in that period. Only one step is taken per
			// call, which is why init inserts fillers before each reading.
			if (time.compareTo(currentTillTime.getTime()) >= 0) {
				long timeStamp = currentTillTime.getTime().getTime();
				value = new HTNTValue(timeStamp, sumHT, sumNT, priceHT,
						priceNT, costHT, costNT);
				dataList.add(value);
				sumHT = 0;
				sumNT = 0;
				priceHT = 0;
				priceNT = 0;
				stepTime(data);
			}
		} else {
			// The single entry at index 0 is replaced by the running totals on every call.
			long timeStamp = currentTillTime.getTime().getTime();
			value = new HTNTValue(timeStamp, sumHT, sumNT, priceHT, priceNT,
					costHT, costNT);
			if (dataList.size() > 0) {
				dataList.set(0, value);
			} else {
				dataList.add(value);
			}
		}
	}

	/**
	 * a lot of methods to adopt the time values
	 * 
	 * @param data
	 */
	protected void initCurrentTillTime(HTNTTimeValue data) {
		// Rounds the reading's time up to the end of its period, per case, and sets validStartTime
		// one period earlier; milliseconds are cleared first, and one more step is added when the
		// rounded time is still before the reading.
		currentTillTime = Calendar.getInstance();
		currentTillTime.setTimeInMillis(data.getTime());
		validStartTime = Calendar.getInstance();
		currentTillTime.set(Calendar.MILLISECOND, 0);

		switch (this.period) {
		case 60:
			currentTillTime.set(Calendar.SECOND, 0);
			if (currentTillTime.getTimeInMillis() < data.getTime()) {
				currentTillTime.add(Calendar.MINUTE, 1);
			}
			validStartTime.setTime(currentTillTime.getTime());
			validStartTime.add(Calendar.MINUTE, -1);
			break;
		case 300:
			int s = currentTillTime.get(Calendar.MINUTE);
			// Always moves to the next multiple of five minutes, even from one: minute 10 becomes
			// 15, and minute 57 becomes 60, which the lenient Calendar rolls into the next hour.
			s += (5 - s % 5);
			currentTillTime.set(Calendar.MINUTE, s);
			currentTillTime.set(Calendar.SECOND, 0);
			validStartTime.setTime(currentTillTime.getTime());
			validStartTime.add(Calendar.MINUTE, -5);
			if (currentTillTime.getTimeInMillis() < data.getTime()) {
				currentTillTime.add(Calendar.MINUTE, 5);
			}
			break;
		// Minutes 0 through 15 give :15, so 10:00:00 ends at 10:15:00; minute 46 or later gives
		// the next full hour.
		case 900:
			if (currentTillTime.get(Calendar.MINUTE) <= 15) {
				currentTillTime.set(Calendar.MINUTE, 15);
			} else if (currentTillTime.get(Calendar.MINUTE) <= 30) {
				currentTillTime.set(Calendar.MINUTE, 30);
			} else if (currentTillTime.get(Calendar.MINUTE) <= 45) {
				currentTillTime.set(Calendar.MINUTE, 45);
			} else {
				currentTillTime.set(Calendar.MINUTE, 0);
				currentTillTime.add(Calendar.HOUR_OF_DAY, 1);
			}
			currentTillTime.set(Calendar.SECOND, 0);
			if (currentTillTime.getTimeInMillis() < data.getTime()) {
				currentTillTime.add(Calendar.MINUTE, 15);
			}
			validStartTime.setTime(currentTillTime.getTime());
			validStartTime.add(Calendar.MINUTE, -15);
			break;
		case 1800:
			if (currentTillTime.get(Calendar.MINUTE) <= 30) {
				currentTillTime.set(Calendar.MINUTE, 30);
			} else {
				currentTillTime.set(Calendar.MINUTE, 0);
				currentTillTime.add(Calendar.HOUR_OF_DAY, 1);
			}
			currentTillTime.set(Calendar.SECOND, 0);
			if (currentTillTime.getTimeInMillis() < data.getTime()) {
				currentTillTime.add(Calendar.MINUTE, 30);
			}
			validStartTime.setTime(currentTillTime.getTime());
			validStartTime.add(Calendar.MINUTE, -30);
			break;
		case 3600:
			currentTillTime.set(Calendar.MINUTE, 0);
			currentTillTime.set(Calendar.SECOND, 0);
			if (currentTillTime.getTimeInMillis() < data.getTime()) {
				currentTillTime.add(Calendar.HOUR_OF_DAY, 1);
			}
			validStartTime.setTime(currentTillTime.getTime());
			validStartTime.add(Calendar.HOUR_OF_DAY, -1);
			break;
		// Floors to an even hour, then adds two hours if that is before the reading: 13:20 gives
		// 12:00, then 14:00.
		case 7200:
			currentTillTime.set(Calendar.HOUR_OF_DAY, currentTillTime.get(Calendar.HOUR_OF_DAY)
					- currentTillTime.get(Calendar.HOUR_OF_DAY) % 2);
			currentTillTime.set(Calendar.MINUTE, 0);
			currentTillTime.set(Calendar.SECOND, 0);
			if (currentTillTime.getTimeInMillis() < data.getTime()) {
				currentTillTime.add(Calendar.HOUR_OF_DAY, 2);
			}
			validStartTime.setTime(currentTillTime.getTime());
			validStartTime.add(Calendar.HOUR_OF_DAY, -2);
			break;
		// If the day start hour were 6, a reading at 03:00 would end at 06:00 that day, and one at
		// 07:00 at 06:00 the next day.
		case 86400:
			currentTillTime.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			currentTillTime.set(Calendar.MINUTE, 0);
			currentTillTime.set(Calendar.SECOND, 0);
			if (currentTillTime.getTimeInMillis() < data.getTime()) {
				currentTillTime.add(Calendar.DAY_OF_YEAR, 1);
			}
			validStartTime.setTime(currentTillTime.getTime());
			validStartTime.add(Calendar.DAY_OF_YEAR, -1);
			break;
		case 604800:
			currentTillTime.set(Calendar.DAY_OF_WEEK, currentTillTime.getFirstDayOfWeek());
			currentTillTime.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			currentTillTime.set(Calendar.MINUTE, 0);
			currentTillTime.set(Calendar.SECOND, 0);
			if (currentTillTime.getTimeInMillis() < data.getTime()) {
				currentTillTime.add(Calendar.WEEK_OF_YEAR, 1);
			}
			validStartTime.setTime(currentTillTime.getTime());
			validStartTime.add(Calendar.WEEK_OF_YEAR, -1);
			break;
		case 2592000:
			currentTillTime.set(Calendar.DAY_OF_MONTH, 1);
			currentTillTime.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			currentTillTime.set(Calendar.MINUTE, 0);
			currentTillTime.set(Calendar.SECOND, 0);
			if (currentTillTime.getTimeInMillis() < data.getTime()) {
				currentTillTime.add(Calendar.MONTH, 1);
			}
			validStartTime.setTime(currentTillTime.getTime());
			validStartTime.add(Calendar.MONTH, -1);
		}
	}

	/**
	 * a lot of methods to add time
	 * 
	 * @param data
	 */
	protected void stepTime(HTNTTimeValue data) {
		// Calendar fields make week and month steps follow the calendar, not a fixed number of
		// seconds.
		if (period == 2592000)
			currentTillTime.add(Calendar.MONTH, 1);
		else if (period == 604800)
			currentTillTime.add(Calendar.WEEK_OF_YEAR, 1);
		else if (period == 86400)
			currentTillTime.add(Calendar.DAY_OF_YEAR, 1);
		else if (period == 7200)
			currentTillTime.add(Calendar.HOUR_OF_DAY, 2);
		else if (period == 3600)
			currentTillTime.add(Calendar.HOUR_OF_DAY, 1);
		else if (period == 900)
			currentTillTime.add(Calendar.MINUTE, 15);
		else if (period == 1800)
			currentTillTime.add(Calendar.MINUTE, 30);
		else if (period == 300)
			currentTillTime.add(Calendar.MINUTE, 5);
		else if (period == 60) {
			currentTillTime.add(Calendar.MINUTE, 1);
		}
	}

	/**
	 * Keeps results with from < time <= till, so a period ending exactly at from is excluded.
	 */
	public ArrayList<HTNTValue> dataList(long from, long till) {
		ArrayList<HTNTValue> list = new ArrayList<HTNTValue>();
		for (HTNTValue t : dataList) {
			if ((t.getTime() > from) && (t.getTime() <= till)) {
				list.add(t);
			}
		}
		return list;
	}

	/**
	 * for debug
	 */
	public void show() {
		for (HTNTValue t : dataList) {
			Debug.println("tv:" + t);
		}
	}
}
