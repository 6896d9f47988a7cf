/*
 * Fills a day curve from five weeks of identical hourly days on one shared device and checks the
 * curve and the forecasts CalcPrognose makes from it or, without one, from the past weeks alone.
 * Since every day is the same, a filled day curve holds the day's profile and sums to 51.6, a week
 * curve holds seven such days, and a forecast from the curve repeats the day. The curve tests keep
 * their stored group, curve and points through LibraryData for cleanup, while the curves of the
 * in-memory tests are never stored.
 */
package frontoffice.Database.Library;

import static frontoffice.Database.Library.LibraryData.time;
import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Curve.CalcPrognose;
import frontoffice.Database.Curve.Curve;
import frontoffice.Database.Curve.CurveData;
import frontoffice.Database.Curve.CurveFillHandler;
import frontoffice.Database.Curve.CurveGroup;
import frontoffice.Util.TimeValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A day curve filled from five weeks of hourly values and the forecasts made with and without it,
 * against the MariaDB (webdb, web/web). Every day runs 1.0 at 00:00 up to 3.3 at 23:00 (1 + h/10),
 * 51.6 a day.
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS)
class CurveTest {

	static LibraryData data;
	static Channel channel;
	static final long START = time(2024, Calendar.MARCH, 4, 0);
	/** The midnight after the last value (23:00). */
	static final long END = START + 35 * 86400000L;

	@BeforeAll
	static void makeData() throws Exception {
		data = new LibraryData("CurveTest");
		Device device = data.device(3600, 1, "Bezug");
		// Values start one hour before START, so the i-th value lies at START + (i - 1) h and (i -
		// 1) % 24 is its hour of day: 1.0 at 00:00 up to 3.3 at 23:00, 35 × 24 values.
		LibraryData.hourly(device, START - 3600000L, 35 * 24, i -> 1 + ((i - 1) % 24) / 10.0);
		channel = device.getChannel(1);
	}

	@AfterAll
	static void cleanUp() {
		data.delete();
	}

	/**
	 * Adds up the values of a forecast.
	 */
	static double sum(ArrayList<TimeValue> list) {
		double sum = 0;
		for (TimeValue v : list)
			sum += v.getValue();
		return sum;
	}

	/**
	 * Stores a group and a day-hour curve, creates its default points, fills them from the channel
	 * over all five weeks, stores it, keeps each point and returns the curve read back by ID.
	 */
	static Curve dayCurve() throws Exception {
		CurveGroup group = new CurveGroup(data.factory);
		group.setName(data.name);
		group.store();
		data.keep(group);
		Curve curve = group.createCurve();
		curve.setName(data.name);
		curve.setType(Curve.TYPE_DAY_HOUR);
		curve.store();
		data.keep(curve);
		curve.createDefaultData(0, 0);
		CurveFillHandler.fill(curve, channel, START, END);
		curve.store();
		for (CurveData point : curve.curveDatas())
			data.keep(point);
		return Curve.get(data.factory, curve.getID());
	}

	@Test
	void aDayCurveIsFilledFromTheValuesAndForecastsTheNextDay() throws Exception {
		Curve curve = dayCurve();
		assertEquals(24, curve.curveDatas().size());
		double sum = 0;
		for (CurveData point : curve.curveDatas())
			sum += point.getValue();
		assertEquals(51.6, sum, 1e-9);

		// Hourly forecast from END - 1 h to END + 23 h gives 24 values; from the curve they repeat
		// the day's 51.6.
		ArrayList<TimeValue> forecast = new CalcPrognose(curve, channel, END).calcValues(false, 3600, END - 3600000L, END + 23 * 3600000L);
		assertEquals(24, forecast.size());
		assertEquals(51.6, sum(forecast), 1e-9);
	}

	@Test
	void aWeekHolidayCurveIsFilledFromTheSource() throws Exception {
		Curve curve = new CurveGroup(data.factory).createCurve();
		curve.setType(Curve.TYPE_WEEK_HOLIDAY_HOUR);
		curve.createDefaultData(0, 0);
		CurveFillHandler.fill(curve, channel, START, END);
		// every weekday point gets its hour's value, seven days of 51.6
		double sum = 0;
		for (CurveData point : curve.curveDatas())
			if (point.getDayType() != CurveData.DAYTYPE_HOLYDAY)
				sum += point.getValue();
		assertEquals(7 * 51.6, sum, 1e-9);
	}

	@Test
	void withoutACurveTheLastWeeksGiveAFlatTrend() throws Exception {
		// the trend of equal weeks is 1; the first hour (1.0) is blended with the last value (3.3)
		ArrayList<TimeValue> forecast = new CalcPrognose(null, channel, END).calcValues(false, 3600, END - 3600000L, END + 23 * 3600000L);
		assertEquals(24, forecast.size());
		assertEquals(END, forecast.get(0).getTime());
		// The first hour is the mean of 1.0 and the last value 3.3, which is 2.15, so the day
		// total is 51.6 - 1.0 + 2.15.
		assertEquals((1.0 + 3.3) / 2, forecast.get(0).getValue(), 1e-9);
		assertEquals(51.6 - 1.0 + 2.15, sum(forecast), 1e-9);
	}

	@Test
	void aFreeMonthCurveGetsOnePointAMonth() throws Exception {
		Curve curve = new CurveGroup(data.factory).createCurve();
		curve.setType(Curve.TYPE_FREE_RANGE_MONTH);
		// One calendar year of range gives one point for each of the 12 months.
		assertEquals(12, curve.createDefaultData(time(2024, Calendar.JANUARY, 1, 0), time(2025, Calendar.JANUARY, 1, 0)).size());
	}

	@Test
	void aPointReadByItsKeyKnowsItsCurve() throws Exception {
		Curve curve = dayCurve();
		// The point is read alone by its ID, and getCurve must lead back to the curve it belongs
		// to.
		CurveData point = CurveData.get(data.factory, curve.curveDatas().get(0).getID());
		assertEquals(curve.getID(), point.getCurve().getID());
	}
}
