/*
 * Checks sums over structures, ratio values by validity date, moving an unused measure position,
 * monthly degree days from hourly temperatures, and an address's meter-count sums, two-hour data
 * rows and clearing-point power factor. One LibraryData fixture built before all tests gives each
 * test its factory, name and devices. LibraryData.hourly writes one value per hour from a given
 * start, the value coming from a function of the hour index. Each stored object goes to data.keep,
 * and data.delete removes them all after the last test.
 */
package frontoffice.Database.Library;

import static frontoffice.Database.Library.LibraryData.time;
import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.AddressBook.AddressDataSource;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DataRow;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Structure.FactorData;
import frontoffice.Database.Structure.FactorGroup;
import frontoffice.Database.Structure.GradTag;
import frontoffice.Database.Structure.GradTagData;
import frontoffice.Database.Structure.Ratio;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Structure.StructureRatioRel;
import frontoffice.Database.Structure.StructureRatioValue;
import frontoffice.Util.MeterCountValue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Structures with their data sources, factors and ratios, degree days, and the address book with
 * its data sources, against the MariaDB (webdb, web/web).
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS)
class StructureAndAddressTest {

	/**
	 * Created in connect and shared by every test; cleanUp deletes everything kept through it.
	 */
	static LibraryData data;
	/**
	 * The medium with ID 1; every power sum and measure position in this class uses it.
	 */
	static Medium power;
	/**
	 * 2024 is a leap year, so January plus February is (31 + 29) * 24 = 1440 hours, the count the
	 * hourly writes use.
	 */
	static final long JAN = time(2024, Calendar.JANUARY, 1, 0);
	static final long FEB = time(2024, Calendar.FEBRUARY, 1, 0);
	static final long MAR = time(2024, Calendar.MARCH, 1, 0);

	@BeforeAll
	static void connect() throws Exception {
		data = new LibraryData("StructureAndAddressTest");
		// Loaded once, not created, so cleanUp never deletes it.
		power = Medium.get(data.factory, 1L);
	}

	@AfterAll
	static void cleanUp() {
		data.delete();
	}

	/**
	 * Valid from 2000 to 2100, which covers every time the tests use; the caller must store and
	 * keep the source.
	 */
	static StructureDataSource source(Structure structure, Channel channel) throws Exception {
		StructureDataSource source = structure.createStructureDataSource();
		source.setChannel(channel);
		source.setValidFrom(time(2000, Calendar.JANUARY, 1, 0));
		source.setValidTill(time(2100, Calendar.JANUARY, 1, 0));
		return source;
	}

	@Test
	void structuresSumTheirSourcesWithFactorsAndRatios() throws Exception {
		// 1 kWh an hour in January, 2 in February: 744 + 1392
		Device device = data.device(3600, 1, "Bezug");
		// Readings stamped up to and including FEB get 1, later ones 2.
		LibraryData.hourly(device, JAN, (31 + 29) * 24, i -> JAN + i * 3600000L <= FEB ? 1 : 2);
		Channel channel = device.getChannel(1);

		Structure parent = new Structure(data.factory);
		parent.setName(data.name);
		parent.store();
		data.keep(parent);
		data.keep(source(parent, channel)).store();
		// The child has its own source below; the parent's getSum counts only the parent's source,
		// and getSumAll adds the child's.
		Structure child = parent.createChild();
		child.setName(data.name + "-Kind");
		child.store();
		data.keep(child);
		// the child counts the channel at half from February on
		FactorGroup half = new FactorGroup(data.factory);
		half.setName(data.name);
		half.store();
		data.keep(half);
		FactorData factor = half.createFactorData();
		factor.setValue(0.5);
		// Only a start date is set, so the factor of 0.5 applies from February with no end.
		factor.setValidFrom(FEB);
		data.keep(factor).store();
		StructureDataSource childSource = source(child, channel);
		// Only the child's source gets the factor group, so the parent's sum stays unscaled.
		childSource.setFactorGroup(half);
		data.keep(childSource).store();

		assertEquals(2136, Structure.get(data.factory, parent.getID()).getSum(power, JAN, MAR), 1e-9);
		// 743 January hours, the hour ending 01.02. 00:00 and 695 February hours at half
		assertEquals(1439.5, Structure.get(data.factory, child.getID()).getSum(power, JAN, MAR), 1e-9);
		// The sum over the tree is the parent's 2136 plus the child's 1439.5.
		assertEquals(2136 + 1439.5, Structure.get(data.factory, parent.getID()).getSumAll(power, JAN, MAR), 1e-9);

		// an area of 100 m², 150 m² from February on
		Ratio area = new Ratio(data.factory);
		area.setName(data.name);
		area.setType(Ratio.TYPE_AREA_SIZE);
		area.store();
		data.keep(area);
		StructureRatioRel rel = parent.createStructureRatioRel(area);
		data.keep(rel).store();
		// Two values for the same ratio, told apart only by their start dates.
		for (long from : new long[] { JAN, FEB }) {
			StructureRatioValue value = rel.createStructureRatioValue();
			value.setValidFrom(from);
			value.setValue(from == JAN ? 100 : 150);
			data.keep(value).store();
		}
		StructureRatioRel stored = Structure.get(data.factory, parent.getID()).getStructureRatioRel(Ratio.TYPE_AREA_SIZE);
		assertEquals(100, stored.getValue(time(2024, Calendar.JANUARY, 15, 0)), 1e-9);
		// A date in January reads 100; once the February value is valid, a date in February reads
		// 150.
		assertEquals(150, stored.getValue(time(2024, Calendar.FEBRUARY, 15, 0)), 1e-9);
	}

	@Test
	void aMeasurePosOnlyAnotherStructureUsesMovesThere() throws Exception {
		Structure owner = new Structure(data.factory);
		owner.setName(data.name + "-Messstelle");
		owner.store();
		data.keep(owner);
		Structure user = new Structure(data.factory);
		user.setName(data.name + "-Nutzer");
		user.store();
		data.keep(user);
		MeasurePos point = owner.createMeasurePos(power);
		point.setName(data.name + "-Messstelle");
		point.store();
		data.keep(point);
		StructureDataSource source = user.createStructureDataSource();
		// The source refers to the point only, with no channel and no validity dates.
		source.setMeasurePos(point);
		data.keep(source).store();

		// none of the owner's sources uses the point: it moves to the structure that does
		assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(30),
				() -> Structure.get(data.factory, owner.getID()).measurePoss()).size());
		// Read after the owner's list came back empty: the point is now found under the structure
		// that uses it.
		assertEquals(1, MeasurePos.getAll(user).size());
	}

	@Test
	void degreeDaysAreCountedPerMonthFromTheTemperatures() throws Exception {
		// 6 °C all January (14 a day); in February 5 °C for ten days (15 a day), then 16 °C (no heating)
		Device device = data.device(3600, 4, "Aussentemperatur");
		long feb11 = time(2024, Calendar.FEBRUARY, 11, 0);
		// Starts one hour before JAN and writes one extra reading; index i is stamped JAN + (i -
		// 1) hours, and the lambda uses that same time to pick 6, 5 or 16 °C.
		LibraryData.hourly(device, JAN - 3600000L, (31 + 29) * 24 + 1,
				i -> JAN + (i - 1) * 3600000L <= FEB ? 6 : JAN + (i - 1) * 3600000L <= feb11 ? 5 : 16);
		GradTag gradTag = new GradTag(data.factory);
		gradTag.setName(data.name);
		gradTag.setChannel(device.getChannel(1));
		gradTag.store();
		data.keep(gradTag);

		// calc stores one GradTagData per month; those rows are kept below so that cleanUp removes
		// them.
		gradTag.calc();
		GradTag stored = GradTag.get(data.factory, gradTag.getID());
		for (GradTagData month : stored.gradTagDatas())
			data.keep(month);
		assertEquals(2, stored.gradTagDatas().size());
		GradTagData january = stored.gradTagDatas().get(0);
		GradTagData february = stored.gradTagDatas().get(1);
		// January's row is stamped at its end, FEB.
		assertEquals(FEB, january.getTimeStamp());
		// 31 days at 14 each gives 434, and all 31 count as heating days.
		assertEquals(434, january.getGradtagzahl(), 1e-9);
		assertEquals(31, january.getHeizgradtage(), 1e-9);
		// 10 days at 15 gives 150; the 16 °C days add no degree days and no heating days.
		assertEquals(150, february.getGradtagzahl(), 1e-9);
		assertEquals(10, february.getHeizgradtage(), 1e-9);
	}

	@Test
	void anAddressSumsItsSourcesPerMedium() throws Exception {
		long day = time(2024, Calendar.MARCH, 1, 0);
		// power 1.5 and gas 3 an hour for a day; a power meter counting from 0 by 2 an hour
		Device device = data.device(3600, 1, "Strom", "Gas");
		// Only channel 2 gets the medium with ID 2, and the device is stored again to keep that
		// change.
		device.getChannel(2).setMedium(Medium.get(data.factory, 2L));
		device.store();
		LibraryData.hourly(device, day, 24, i -> 1.5, i -> 3);
		Device meterDevice = data.device(3600, 1, "Zaehler");
		Channel meter = meterDevice.getChannel(1);
		meter.setType(Channel.TYPE_METERCOUNT);
		meterDevice.store();
		// 25 readings from an hour before the day, index i giving 2 * (i - 1), so the meter rises
		// by 2 each hour: 24 * 2 = 48 over the day.
		LibraryData.hourly(meterDevice, day - 3600000L, 25, i -> 2 * (i - 1));

		Address address = new Address(data.factory);
		address.setName(data.name);
		address.store();
		data.keep(address);
		MeasurePos point = address.createMeasurePos(power);
		point.setName(data.name + "-MP");
		point.setPeriod(3600);
		point.store();
		data.keep(point);
		MPDataSource mpSource = point.createMPDataSource();
		mpSource.setChannel(device.getChannel(1));
		mpSource.setIsIn(true);
		mpSource.setValidFrom(time(2000, Calendar.JANUARY, 1, 0));
		mpSource.setValidTill(time(2100, Calendar.JANUARY, 1, 0));
		data.keep(mpSource).store();
		// The point's own source is channel 1 again, so channel 1's power is counted once directly
		// and once through the point.
		for (Object object : new Object[] { point, device.getChannel(1), device.getChannel(2), meter }) {
			AddressDataSource source = address.createAddressDataSource();
			if (object instanceof MeasurePos)
				source.setMeasurePos((MeasurePos) object);
			else
				source.setChannel((Channel) object);
			source.setValidFrom(time(2000, Calendar.JANUARY, 1, 0));
			source.setValidTill(time(2100, Calendar.JANUARY, 1, 0));
			data.keep(source).store();
		}

		Address stored = Address.get(data.factory, address.getID());
		// the window reaches from before the first meter reading to after the last one
		long from = day - 3600000L, till = day + 25 * 3600000L;
		double sum = 0;
		for (MeterCountValue v : stored.getMeterCountValues(power, from, till))
			sum += v.value;
		// 24 * 1.5 = 36 for channel 1, another 36 through the point, and 48 from the meter.
		assertEquals(36 + 36 + 48, sum, 1e-9);
		sum = 0;
		for (MeterCountValue v : stored.getMeterCountValues(Medium.get(data.factory, 2L), from, till))
			sum += v.value;
		// Only channel 2 has medium 2: 24 * 3 = 72.
		assertEquals(72, sum, 1e-9);
	}

	@Test
	void addressRowsAreSummedInTwoHourSteps() throws Exception {
		// 1 an hour from 12:00 to 18:00: 2 in each of 14:00, 16:00 and 18:00
		long noon = time(2024, Calendar.MARCH, 1, 12);
		Device device = data.device(3600, 1, "Zwei-Stunden");
		// Six hourly values of 1, from noon until 18:00.
		LibraryData.hourly(device, noon, 6, i -> 1);
		Address address = new Address(data.factory);
		address.setName(data.name + "-Zwei-Stunden");
		address.store();
		data.keep(address);
		AddressDataSource source = address.createAddressDataSource();
		source.setChannel(device.getChannel(1));
		source.setValidFrom(time(2000, Calendar.JANUARY, 1, 0));
		source.setValidTill(time(2100, Calendar.JANUARY, 1, 0));
		data.keep(source).store();

		ArrayList<DataRow> rows = Address.get(data.factory, address.getID()).dataRows(7200, noon, noon + 6 * 3600000L);
		assertEquals(3, rows.size());
		for (int i = 0; i < 3; i++) {
			// Each row is stamped at the end of its two hours: 14:00, 16:00, 18:00.
			assertEquals(noon + (i + 1) * 7200000L, rows.get(i).getTime());
			// Two hourly values of 1 in each two-hour row.
			assertEquals(2, rows.get(i).getValues()[0], 1e-9);
		}
		// the same channel source summed per time stamp, as monitoring an address does
		assertEquals(6, Address.get(data.factory, address.getID()).timeValues(null, noon, noon + 6 * 3600000L).size());
	}

	@Test
	void aClearingPointSourceOfAnAddressHasAPowerFactor() throws Exception {
		Address address = new Address(data.factory);
		address.setName(data.name + "-Abrechnung");
		address.store();
		data.keep(address);
		ClearingPoint clearingPoint = new ClearingPoint(data.factory);
		clearingPoint.setName(data.name + "-Abrechnung");
		clearingPoint.store();
		data.keep(clearingPoint);
		AddressDataSource source = address.createAddressDataSource();
		// Neither the source nor its settings are stored; the power factor comes from the
		// in-memory objects.
		source.setClearingPoint(clearingPoint);
		// without sources of its own the clearing point counts in quarter hours
		assertEquals(4, source.getPowerFactor(), 1e-9);
		// a clearing point has no medium, so its source has no color of its own
		assertNull(source.getColor(1));
		// a channel source before an hourly measure position: the hour counts, as one reading an hour
		clearingPoint.createCPDataSource().setChannel(data.device(3600, 1, "Abrechnung").getChannel(1));
		MeasurePos point = address.createMeasurePos(power);
		point.setPeriod(3600);
		// The point is never stored; only its one-hour period matters here.
		clearingPoint.createCPDataSource().setMeasurePos(point);
		// With these sources, the power factor drops from 4 to 1.
		assertEquals(1, source.getPowerFactor(), 1e-9);
	}
}
