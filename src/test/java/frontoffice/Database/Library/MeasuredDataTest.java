/*
 * Stores hourly and quarter-hour values on devices made by the shared LibraryData and checks what
 * channels, measuring points, nets and meters compute from them: sums, maxima, corrected values,
 * formula sources, periods and meter consumption. Helpers build measuring points with sources
 * valid over a wide range, and every stored object goes through data.keep so cleanup after all
 * tests removes it. Tests start from the common time `from` and read results back by ID so they
 * come from the database. A few tests check in-memory helpers of the library without storing
 * anything.
 */
package frontoffice.Database.Library;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.DataRow;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MPFormula;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Meter.Meter;
import frontoffice.Database.Meter.MeterData;
import frontoffice.Database.Meter.MeterFilter;
import frontoffice.Database.Meter.MeterType;
import frontoffice.Util.DayValue;
import frontoffice.Util.TimeValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The measured-data jobs of the library against the MariaDB (webdb, web/web): quarter-hour values
 * on a device tree, corrected and read back as sums and maxima.
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS)
class MeasuredDataTest {

	static LibraryData data;
	static DBFactory factory;
	static long from;
	static Meter meter;
	/**
	 * Counts up to give each measuring point a unique name suffix.
	 */
	static int points;

	@BeforeAll
	static void connect() throws Exception {
		data = new LibraryData("MeasuredDataTest");
		factory = data.factory;
		from = LibraryData.time(2024, Calendar.MARCH, 1, 0);
	}

	@AfterAll
	static void cleanUp() {
		data.delete();
	}

	/** Stores count quarter-hour values from `from` on: value(i) for the value at from + i * 15 min. */
	static void store(Device device, int channelNr, int count, java.util.function.IntToDoubleFunction value) throws Exception {
		// i starts at 1, so the first value is stamped from + 15 min.
		for (int i = 1; i <= count; i++) {
			DataSet set = device.createDataSet();
			set.setTimeStamp(from + i * 900000L);
			set.setPeriod(900);
			set.addChannelData(channelNr).setValue(value.applyAsDouble(i));
			set.store();
		}
	}

	@Test
	void correctedQuarterHoursGiveDaySumsAndMaxima() throws Exception {
		Device device = data.device(900, 1, "Bezug");
		Channel channel = device.getChannel(1);
		// (i mod 4) + 1 + day: 240, 336 and 432 kWh a day, at most 4 + day kWh a quarter hour
		store(device, 1, 3 * 96, i -> i % 4 + 1 + (i - 1) / 96);
		// Factor 1 and offset 0, then updateChannelData recalculates the corrected values, so they
		// equal the raw values.
		channel.setFactor(1);
		channel.setOffset(0);
		channel.store();
		channel.updateChannelData();

		ArrayList<TimeValue> days = channel.timeValues(86400, from, from + 3 * 86400000L);
		assertEquals(3, days.size());
		assertEquals(240, days.get(0).getValue(), 1e-9);
		assertEquals(336, days.get(1).getValue(), 1e-9);
		assertEquals(432, days.get(2).getValue(), 1e-9);
		// The three day sums: 240 + 336 + 432 = 1008.
		assertEquals(1008, channel.getSum(from, from + 3 * 86400000L), 1e-9);
		ArrayList<DayValue> peaks = channel.peakValues(from, from + 3 * 86400000L);
		// The maximum power is the largest quarter-hour value times four: 4, 5 and 6 kWh give 16,
		// 20 and 24.
		assertEquals(16, peaks.get(0).getMaxPower(), 1e-9);
		assertEquals(20, peaks.get(1).getMaxPower(), 1e-9);
		assertEquals(24, peaks.get(2).getMaxPower(), 1e-9);
	}

	/** A stored hourly measuring point with a source valid from 2000 to 2100. */
	static MPDataSource source(MeasurePos point) throws Exception {
		// A new point is stored first, hourly and with a unique name; a point that exists already
		// just gets one more source.
		if (!point.exists()) {
			point.setName(data.name + "-MP" + points++);
			point.setPeriod(3600);
			point.store();
			data.keep(point);
		}
		MPDataSource source = data.keep(point.createMPDataSource());
		Calendar c = Calendar.getInstance();
		// Clearing the calendar zeroes the time fields, so the bounds fall at midnight in the
		// default time zone.
		c.clear();
		c.set(2000, Calendar.JANUARY, 1);
		source.setValidFrom(c.getTimeInMillis());
		c.set(2100, Calendar.JANUARY, 1);
		source.setValidTill(c.getTimeInMillis());
		return source;
	}

	static MPDataSource channelSource(MeasurePos point, Channel channel, boolean in) throws Exception {
		MPDataSource source = source(point);
		source.setChannel(channel);
		source.setIsIn(in);
		source.store();
		return source;
	}

	/** A formula source over the channels, each a formula object named CH_ and the channel's name. */
	static void formulaSource(MeasurePos point, String formula, Channel... channels) throws Exception {
		MPDataSource source = source(point);
		source.setIsIn(true);
		source.setFormula(formula);
		// Each formula object's name is built by getNameForFormula from the channel name, matching
		// the CH_ names written in the formula strings.
		for (Channel channel : channels) {
			MPFormula object = data.keep(source.createMPFormula());
			object.setChannel(channel);
			object.setName("CH_" + MPDataSource.getNameForFormula(channel.getName()));
		}
		// The source is stored before its formula objects, which are stored afterwards in the
		// loop.
		source.store();
		for (MPFormula object : source.mpFormulas())
			object.store();
	}

	static double[] hours(MeasurePos point) throws Exception {
		// Reads the point again and returns its four hourly values from `from` on.
		ArrayList<TimeValue> list = MeasurePos.get(factory, point.getID()).timeValues(3600, from, from + 4 * 3600000L);
		double[] ret = new double[list.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = list.get(i).getValue();
		return ret;
	}

	@Test
	void measuringPointsSumTheirSourcesAndFormulas() throws Exception {
		Device device = data.device(3600, 1, "Bezug", "Netz-1");
		// Bezug carries 10, 20, 30, 40 and Netz-1 carries 1, 2, 3, 4.
		LibraryData.hourly(device, from, 4, i -> 10 * i, i -> i);
		Channel in = device.getChannel(1);
		Channel out = device.getChannel(2);

		MeasurePos net = new MeasurePos(factory);
		channelSource(net, in, true);
		channelSource(net, out, false);
		// In minus out: 10 - 1 = 9 up to 40 - 4 = 36.
		assertArrayEquals(new double[] { 9, 18, 27, 36 }, hours(net), 1e-9);

		MeasurePos fixed = new MeasurePos(factory);
		MPDataSource five = source(fixed);
		five.setType(MPDataSource.FIX);
		five.setFixValue(5);
		five.setIsIn(true);
		five.store();
		assertArrayEquals(new double[] { 5, 5, 5, 5 }, hours(fixed), 1e-9);

		MeasurePos formula = new MeasurePos(factory);
		formulaSource(formula, "CH_Bezug * 2 + CH_Netz-1", in, out);
		// 2 × 10 + 1 = 21 up to 2 × 40 + 4 = 84.
		assertArrayEquals(new double[] { 21, 42, 63, 84 }, hours(formula), 1e-9);

		// limits 3 and 0: above 3 the first formula, above 0 the second
		MeasurePos limits = new MeasurePos(factory);
		formulaSource(limits, "3;0;CH_Netz-1*10;CH_Netz-1", out);
		// Netz-1 carries 1 to 4: only 4 exceeds 3 and becomes 4 × 10 = 40, and the others, above
		// 0, stay as they are.
		assertArrayEquals(new double[] { 1, 2, 3, 40 }, hours(limits), 1e-9);
	}

	@Test
	void theTankFunctionRisesOnEveryEntry() throws Exception {
		// levels 203.5, 204.5, 212.5 and 213.5: four different entries of the tank table
		Device device = data.device(3600, 1, "Stand");
		// i runs from 1 to 4, so index 0 of the array is never used.
		LibraryData.hourly(device, from, 4, i -> new double[] { 0, 203.5, 204.5, 212.5, 213.5 }[i]);
		MeasurePos tank = new MeasurePos(factory);
		formulaSource(tank, "Tank100Tsd(CH_Stand)", device.getChannel(1));
		assertArrayEquals(new double[] { 75431.0, 75834.5, 79007.2, 79396.3 }, hours(tank), 1e-9);
	}

	@Test
	void halfHourPowerValuesCloseOnTheHalfHour() throws Exception {
		Device device = data.device(900, 1, "Halbstunde");
		// Eight quarter-hour values 1 to 8; half-hour sums are 1 + 2 = 3, 7, 11 and 15, which is
		// 4k + 3, ending at from + (k + 1) × 30 min.
		store(device, 1, 8, i -> i);
		device.getChannel(1).updateChannelData();

		ArrayList<TimeValue> halves = device.getChannel(1).powerTimeValues(1800, from, from + 2 * 3600000L);
		assertEquals(4, halves.size());
		for (int k = 0; k < 4; k++) {
			assertEquals(from + (k + 1) * 1800000L, halves.get(k).getTime());
			assertEquals(4 * k + 3, halves.get(k).getSum(), 1e-9);
		}
	}

	@Test
	void twoHourRowsFromAnAfternoonStartEndOnEvenHours() throws Exception {
		Device device = data.device(3600, 1, "Zwei-Stunden");
		long noon = from + 12 * 3600000L;
		// Values 1 to 6 at 13:00 to 18:00; two-hour rows end at 14:00, 16:00 and 18:00, so the
		// first is 1 + 2 = 3 and the third 5 + 6 = 11.
		LibraryData.hourly(device, noon, 6, i -> i);

		ArrayList<DataRow> rows = device.dataRows(7200, noon, noon + 6 * 3600000L);
		assertEquals(noon + 2 * 3600000L, rows.get(0).getTime());
		assertEquals(3, rows.get(0).getValue(1), 1e-9);
		assertEquals(noon + 6 * 3600000L, rows.get(2).getTime());
		assertEquals(11, rows.get(2).getValue(1), 1e-9);
	}

	static long day(int month, int day) {
		return LibraryData.time(2024, month, day, 0);
	}

	/**
	 * Adds a reading to the static meter, which the test sets up before calling it.
	 */
	static void reading(long time, double count, int type) throws Exception {
		MeterData reading = data.keep(meter.createMeterData());
		reading.setTimeStamp(time);
		reading.setMeterCount(count);
		reading.setType(type);
		reading.store();
	}

	@Test
	void meterReadingsGiveTheConsumptionBetweenThem() throws Exception {
		meter = new Meter(factory);
		meter.setName(data.name + "-Meter");
		meter.store();
		data.keep(meter);
		// 240, 340 and 140 in three spans of ten days, then a new meter from 0 to 100
		reading(day(Calendar.JUNE, 1), 1000, MeterData.TYPE_READ);
		reading(day(Calendar.JUNE, 11), 1240, MeterData.TYPE_READ);
		reading(day(Calendar.JUNE, 21), 1580, MeterData.TYPE_READ);
		reading(day(Calendar.JULY, 1), 1720, MeterData.TYPE_REMOVE);
		reading(day(Calendar.JULY, 1), 0, MeterData.TYPE_INSTALL);
		reading(day(Calendar.JULY, 11), 100, MeterData.TYPE_READ);

		Meter stored = Meter.get(factory, meter.getID());
		// Each span is spread evenly over its ten days: 240 / 10 = 24, then 34, then 14.
		ArrayList<TimeValue> days = stored.timeValues(86400, day(Calendar.JUNE, 1), day(Calendar.JULY, 1));
		assertEquals(30, days.size());
		assertEquals(24, days.get(4).getValue(), 1e-9);
		assertEquals(34, days.get(14).getValue(), 1e-9);
		assertEquals(14, days.get(24).getValue(), 1e-9);
		// 2592000 s is thirty days; the first period sums 240 + 340 + 140 = 720, and the second
		// counts only from the install reading 0 to 100.
		ArrayList<TimeValue> months = stored.timeValues(2592000, day(Calendar.JUNE, 1), day(Calendar.AUGUST, 1));
		assertEquals(720, months.get(0).getValue(), 1e-9);
		assertEquals(100, months.get(1).getValue(), 1e-9, "the new meter counts from its install reading on");
	}

	@Test
	void aMeterFilterWithAMediumListsEveryMeterOfThatMedium() throws Exception {
		MeterType type = data.keep(new MeterType(factory));
		type.setName(data.name + "-Type");
		type.store();
		Medium power = Medium.get(factory, 1L);
		for (int i = 1; i <= 2; i++) {
			Meter m = type.createMeter();
			m.setName(data.name + "-Filter" + i);
			m.setMedium(power);
			m.store();
			data.keep(m);
		}
		MeterFilter filter = new MeterFilter();
		filter.setMedium(power);
		filter.setMeterName(data.name + "-Filter");
		// Medium and name prefix alone find both meters; adding the meter type still finds both.
		assertEquals(2, factory.meterTypeMeters(filter).size(), "over all meter types");
		filter.setMeterType(type);
		assertEquals(2, factory.meterTypeMeters(filter).size(), "of the filtered meter type");
	}

	@Test
	void twoHourPeriodsFromAnAfternoonValueEndOnTheSameDay() {
		long start = LibraryData.time(2024, Calendar.MARCH, 1, 14);
		ArrayList<TimeValue> list = new ArrayList<>();
		for (int i = 1; i <= 4; i++)
			list.add(new TimeValue(start + i * 3600000L, 1));
		// Four values of 1 at 15:00 to 18:00 are collected into two-hour periods ending 16:00 and
		// 18:00, each summing 2.
		ArrayList<TimeValue> periods = new frontoffice.Database.Measure.DataCollector(7200, list, true, 0)
				.dataList(start, start + 4 * 3600000L);
		assertEquals(2, periods.size());
		assertEquals(start + 2 * 3600000L, periods.get(0).getTime());
		assertEquals(2, periods.get(0).getValue(), 1e-9);
		assertEquals(2, periods.get(1).getValue(), 1e-9);
	}

	@Test
	void meterRangesAddUpOverEveryRangeTheWindowMeets() {
		frontoffice.Database.Meter.RangeCalc ranges = new frontoffice.Database.Meter.RangeCalc();
		// Three ranges: 31 and 29 over a month each, then 10 over ten days.
		ranges.add(day(Calendar.JANUARY, 1), day(Calendar.FEBRUARY, 1), 31);
		ranges.add(day(Calendar.FEBRUARY, 1), day(Calendar.MARCH, 1), 29);
		ranges.add(day(Calendar.MARCH, 11), day(Calendar.MARCH, 21), 10);
		// from before the first range to the end of the second, and from a gap into the third
		assertEquals(Double.valueOf(60), ranges.getValue(LibraryData.time(2023, Calendar.DECEMBER, 1, 0), day(Calendar.MARCH, 1)));
		// Five of the ten days of the third range lie in the window, which gives half of its 10.
		assertEquals(Double.valueOf(5), ranges.getValue(day(Calendar.MARCH, 6), day(Calendar.MARCH, 16)));
	}

	@Test
	void unitsWithoutAStoredMediumGetTheirFactors() throws Exception {
		assertEquals(1000, frontoffice.Database.Measure.Medium.findMediumAndFactorAlt(factory, "Mwh", 900).getFactor(), 1e-9);
		assertEquals(1e-5, frontoffice.Database.Measure.MyUnit.find(factory, "Pa").getFactor(), 1e-12);
	}

	@Test
	void measuringPointsKeepTheirPeriodInValuesAndLookUps() throws Exception {
		Device device = data.device(3600, 1, "Stunde");
		LibraryData.hourly(device, from, 4, i -> 10 * i);
		MeasurePos point = new MeasurePos(factory);
		channelSource(point, device.getChannel(1), true);
		// the last value at or before 02:30
		assertEquals(20, MeasurePos.get(factory, point.getID()).getAt(from + 150 * 60000L).getValue(), 1e-9);

		MeasurePos half = new MeasurePos(factory);
		half.setName(data.name + "-MP" + points++);
		// A half-hour point, so its fixed source gives values at from + 30 min and from + 60 min.
		half.setPeriod(1800);
		half.store();
		data.keep(half);
		MPDataSource five = source(half);
		five.setType(MPDataSource.FIX);
		five.setFixValue(5);
		five.setIsIn(true);
		five.store();
		ArrayList<TimeValue> values = five.timeValues(from, from + 3600000L);
		assertEquals(from + 1800000L, values.get(0).getTime());
		assertEquals(from + 3600000L, values.get(1).getTime());
	}

	static MeasurePos netPoint(frontoffice.Database.Measure.Net net, String name, int period, Channel channel) throws Exception {
		MeasurePos point = net.createMeasurePos();
		point.setName(data.name + name);
		point.setPeriod(period);
		point.setIsIn(true);
		point.store();
		data.keep(point);
		channelSource(point, channel, true);
		return point;
	}

	@Test
	void aNetCollectsPointsOfDifferentPeriodsAtTheLongest() throws Exception {
		Device hourly = data.device(3600, 1, "Stunde");
		// Hourly 10 plus four quarter-hour 1s make 14 in each hour.
		LibraryData.hourly(hourly, from, 2, i -> 10);
		Device quarter = data.device(900, 1, "Viertel");
		store(quarter, 1, 8, i -> 1);
		quarter.getChannel(1).updateChannelData();
		frontoffice.Database.Measure.Net net = new frontoffice.Database.Measure.Net(frontoffice.Database.Measure.Medium.get(factory, 1L));
		net.setName(data.name + "-Net");
		net.store();
		data.keep(net);
		// the hourly point sorts first
		netPoint(net, "-A", 3600, hourly.getChannel(1));
		netPoint(net, "-B", 900, quarter.getChannel(1));
		ArrayList<TimeValue> list = frontoffice.Database.Measure.Net.get(factory, net.getID()).timeValues(from, from + 2 * 3600000L);
		assertEquals(2, list.size());
		assertEquals(14, list.get(0).getValue(), 1e-9);
		assertEquals(14, list.get(1).getValue(), 1e-9);
		// the day's first value is its peak
		assertEquals(from + 3600000L, net.peakValues(from, from + 86400000L).get(0).getTime());
	}

	@Test
	void aMeterHandlerGivesNoCountBeforeTheFirstReading() throws Exception {
		Meter unsaved = new Meter(factory);
		// Two readings one day apart, 100 and 200, held only in memory on a meter that is never
		// stored.
		for (int d = 1; d <= 2; d++) {
			MeterData reading = unsaved.createMeterData();
			reading.setTimeStamp(day(Calendar.JUNE, d));
			reading.setMeterCount(100 * d);
		}
		frontoffice.Database.Meter.MeterHandler handler = new frontoffice.Database.Meter.MeterHandler(unsaved.meterDatas());
		// One hour after the first reading the handler gives that reading's 100; a time before the
		// first reading gives null.
		assertEquals(Double.valueOf(100), handler.getMeterCount(day(Calendar.JUNE, 1) + 3600000L));
		assertNull(handler.getMeterCount(day(Calendar.MAY, 31)));
	}
}
