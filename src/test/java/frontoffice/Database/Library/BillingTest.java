/*
 * Builds tariffs, contracts, measuring points, clearing points, structures and nets over one
 * shared hourly device and checks what the library computes from them. The device has two
 * channels, hall A with 1 kWh and hall B with 2 kWh in each of 48 hours from FROM. Every stored
 * object is passed to data.keep, so LibraryData.delete removes it after all tests; tests share
 * only the device and its values. Billing and balance are created through the default
 * BillingCreator and BalanceCreator and then read back from the database before their values are
 * asserted.
 */
package frontoffice.Database.Library;

import static frontoffice.Database.Library.LibraryData.time;
import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Agreement.ContractTariffRel;
import frontoffice.Database.Agreement.HTNTPrice;
import frontoffice.Database.Agreement.MPContractRel;
import frontoffice.Database.Agreement.Price;
import frontoffice.Database.Agreement.Tariff;
import frontoffice.Database.Agreement.TariffDayPart;
import frontoffice.Database.Agreement.TariffTime;
import frontoffice.Database.Balance.Balance;
import frontoffice.Database.Balance.BalanceCreator;
import frontoffice.Database.Balance.BalanceMedium;
import frontoffice.Database.Balance.BalanceObject;
import frontoffice.Database.Clearing.Billing;
import frontoffice.Database.Clearing.BillingCreator;
import frontoffice.Database.Clearing.BillingSource;
import frontoffice.Database.Clearing.CPDataSource;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Measure.Net;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Util.MonatsWert;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Contracts with HT/NT tariff times, a clearing point billed over two measuring points, and the
 * balance of a structure, on hall A (1 kWh an hour) and hall B (2 kWh an hour) on Monday and
 * Tuesday 08.-09.04.2024, against the MariaDB (webdb, web/web).
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS)
class BillingTest {

	static LibraryData data;
	static Medium power;
	static Channel hallA, hallB;
	/**
	 * FROM to TILL covers the two days of data, Monday and Tuesday.
	 */
	static final long FROM = time(2024, Calendar.APRIL, 8, 0);
	static final long TILL = time(2024, Calendar.APRIL, 10, 0);
	/**
	 * A wide validity range, so every price, source and relation below is valid over the whole
	 * data.
	 */
	static final long VALID_FROM = time(2000, Calendar.JANUARY, 1, 0);
	static final long VALID_TILL = time(2100, Calendar.JANUARY, 1, 0);

	@BeforeAll
	static void makeData() throws Exception {
		data = new LibraryData("BillingTest");
		// The medium with ID 1, used for the balance sums and the net.
		power = Medium.get(data.factory, 1L);
		Device device = data.device(3600, 1, "Halle A", "Halle B");
		// 48 hourly values from FROM: every value on channel 1 is 1, every value on channel 2 is
		// 2.
		LibraryData.hourly(device, FROM, 48, i -> 1, i -> 2);
		hallA = device.getChannel(1);
		hallB = device.getChannel(2);
	}

	@AfterAll
	static void cleanUp() {
		data.delete();
	}

	/**
	 * A workday tariff time from fromHour to tillHour; a tillHour of 0 marks a part that ends at
	 * midnight, as the NT part does.
	 */
	static void tariffTime(Tariff tariff, int type, int fromHour, int tillHour) throws Exception {
		TariffTime time = tariff.createTariffTime();
		time.setType(type);
		time.setDayType(Tariff.DAYTYPE_WORK);
		time.setFromTime(time(2000, Calendar.JANUARY, 1, fromHour));
		time.setTillTime(time(2000, Calendar.JANUARY, 1, tillHour));
		// keep returns its argument, so registering for cleanup and storing fit in one line.
		data.keep(time).store();
	}

	/**
	 * A price of the given type valid from VALID_FROM with no end.
	 */
	static void price(Contract contract, int type, double value) throws Exception {
		Price price = contract.createPrice();
		price.setType(type);
		price.setValue(value);
		price.setValidFrom(VALID_FROM);
		data.keep(price).store();
	}

	/** An hourly measuring point over the channel, under the contract. */
	static MeasurePos point(Channel channel, Contract contract) throws Exception {
		// Hourly and in-direction, with one source over the channel and one contract relation,
		// both valid over the wide range.
		MeasurePos point = new MeasurePos(data.factory);
		point.setName(data.name + "-" + channel.getName());
		point.setPeriod(3600);
		point.setIsIn(true);
		point.store();
		data.keep(point);
		MPDataSource source = point.createMPDataSource();
		source.setChannel(channel);
		source.setIsIn(true);
		source.setValidFrom(VALID_FROM);
		source.setValidTill(VALID_TILL);
		data.keep(source).store();
		MPContractRel rel = point.createMPContractRel(contract);
		rel.setValidFrom(VALID_FROM);
		rel.setValidTill(VALID_TILL);
		data.keep(rel).store();
		return point;
	}

	@Test
	void aClearingPointIsBilledWithHtNtTimesAndFlagsAShareBelowAHundredPercent() throws Exception {
		// HT 06-22, NT 22-24 (and so 00-06) on workdays; 0.30 and 0.20 a kWh, 19 % tax
		Tariff tariff = new Tariff(data.factory);
		tariff.setName(data.name);
		tariff.store();
		data.keep(tariff);
		tariffTime(tariff, Tariff.TYPE_HT, 6, 22);
		tariffTime(tariff, Tariff.TYPE_NT, 22, 0);
		Contract contract = new Contract(data.factory);
		contract.setName(data.name);
		contract.setType(Contract.TYPE_HTNT);
		contract.setTax(19);
		contract.store();
		data.keep(contract);
		price(contract, Price.TYPE_HT, 0.30);
		price(contract, Price.TYPE_NT, 0.20);
		ContractTariffRel tariffRel = contract.createContractTariffRel(tariff);
		tariffRel.setValidFrom(VALID_FROM);
		tariffRel.setValidTill(VALID_TILL);
		data.keep(tariffRel).store();

		ClearingPoint clearingPoint = new ClearingPoint(data.factory);
		clearingPoint.setName(data.name);
		clearingPoint.store();
		data.keep(clearingPoint);
		// Both points share the one HT/NT contract.
		for (MeasurePos point : new MeasurePos[] { point(hallA, contract), point(hallB, contract) }) {
			CPDataSource source = clearingPoint.createCPDataSource();
			source.setMeasurePos(point);
			// Point names end in the channel's name, so hall A counts at 100 % and hall B at 50 %.
			source.setPercents(point.getName().endsWith("A") ? 100 : 50);
			source.setValidFrom(VALID_FROM);
			source.setValidTill(VALID_TILL);
			data.keep(source).store();
		}

		// The clearing point is read again so the billing sees its sources as stored.
		Billing billing = BillingCreator.getDefault().create(ClearingPoint.get(data.factory, clearingPoint.getID()),
				BillingCreator.TYPE_DEFAULT, FROM, TILL);
		data.keep(billing);
		// The billing sources are kept too, so cleanup removes them along with the billing.
		for (BillingSource source : billing.billingSources())
			data.keep(source);
		// The last billing read from the database must be the one just created.
		Billing stored = ClearingPoint.get(data.factory, clearingPoint.getID()).getLastBilling();
		assertEquals(billing.getID(), stored.getID());
		assertEquals(2, stored.billingSources().size());
		BillingSource a = source(stored, "A"), b = source(stored, "B");
		// Two workdays of HT 06-22 and NT 22-06 give 16 and 8 hours a day: hall A has 32 kWh HT
		// and 16 kWh NT, priced 32 × 0.30 = 9.60 and 16 × 0.20 = 3.20.
		assertEquals(32, a.getValueHT(), 1e-9);
		assertEquals(16, a.getValueNT(), 1e-9);
		assertEquals(9.60, a.getPriceHT(), 1e-9);
		assertEquals(3.20, a.getPriceNT(), 1e-9);
		assertEquals(19, a.getTax(), 1e-9);
		// The error code is pinned at 1 for hall A and at 7 for hall B below.
		assertEquals(1, a.getErrorCode());
		// B counts at half, and its shares add up to 50 %
		assertEquals(0.5, b.getFactor(), 1e-9);
		// Hall B's 2 kWh × 32 HT hours give 64 kWh, and the factor 0.5 brings the calculated value
		// to 32.
		assertEquals(32, b.getValueHTCalc(), 1e-9);
		assertEquals(7, b.getErrorCode());
	}

	/**
	 * Finds the billing source whose point name ends in the hall letter; fail is generic, so its
	 * result can be returned and the method needs no further return.
	 */
	static BillingSource source(Billing billing, String hall) throws Exception {
		for (BillingSource source : billing.billingSources())
			if (source.getMeasurePos().getName().endsWith(hall))
				return source;
		return fail("no billing source for hall " + hall);
	}

	@Test
	void theBalanceOfAStructureSumsItsInAndOutSources() throws Exception {
		Structure structure = new Structure(data.factory);
		structure.setName(data.name);
		structure.store();
		data.keep(structure);
		for (Channel channel : new Channel[] { hallA, hallB }) {
			StructureDataSource source = structure.createStructureDataSource();
			source.setChannel(channel);
			// Hall A feeds the balance as in and hall B as out: 48 × 1 = 48 in, 48 × 2 = 96 out,
			// and the sum in minus out is -48.
			source.setBalanceType(channel == hallA ? BalanceObject.BALANCE_TYPE_IN : BalanceObject.BALANCE_TYPE_OUT);
			source.setValidFrom(VALID_FROM);
			source.setValidTill(VALID_TILL);
			data.keep(source).store();
		}

		Balance balance = BalanceCreator.getDefault().create(Structure.get(data.factory, structure.getID()),
				BalanceCreator.TYPE_DEFAULT, FROM, TILL);
		data.keep(balance);
		// Read back through Balance.getLast; its objects are kept for cleanup.
		Balance stored = Balance.getLast(structure);
		for (BalanceObject object : stored.balanceObjects())
			data.keep(object);
		assertEquals(balance.getID(), stored.getID());
		assertEquals(48, stored.getSumIn(power), 1e-9);
		assertEquals(96, stored.getSumOut(power), 1e-9);
		assertEquals(-48, stored.getSum(power), 1e-9);
		// the day before holds no data: an in-sum of 0 gives no share to rescale by
		Balance empty = data.keep(BalanceCreator.getDefault().create(structure, BalanceCreator.TYPE_DEFAULT,
				FROM - 86400000L, FROM));
		// A corrected in-value of 10 is set for the recalculation; the loop then checks that every
		// object of the empty balance still has a corrected value of 0.
		BalanceMedium in = new BalanceMedium(empty, power, BalanceMedium.TYPE_IN);
		in.setCorrectedValue(10);
		BalanceCreator.getDefault().reCalculateBalanceMedium(in);
		for (BalanceObject object : empty.balanceObjects())
			assertEquals(0, data.keep(object).getCorrectedValue(), 1e-9);
	}

	@Test
	void pricesAreTakenOfTheAskedType() throws Exception {
		Contract created = new Contract(data.factory);
		created.setName(data.name + "-Preise");
		created.setType(Contract.TYPE_HTNT);
		created.store();
		data.keep(created);
		price(created, Price.TYPE_HT, 0.30);
		price(created, Price.TYPE_NT, 0.20);
		// Read again so the prices come from the database.
		Contract contract = Contract.get(data.factory, created.getID());
		assertEquals(0.30, contract.getPrice(Price.TYPE_HT, FROM), 1e-9);
		assertEquals(0.20, contract.getPrice(Price.TYPE_NT, FROM), 1e-9);
		// both start at the same moment, so they make one HT/NT entry
		assertEquals(1, contract.htntPrices().size());
		HTNTPrice htnt = contract.htntPrices().get(0);
		assertEquals(0.30, htnt.getValueHT(), 1e-9);
		assertEquals(0.20, htnt.getValueNT(), 1e-9);
	}

	@Test
	void aContractSentAsJSONKeepsItsCO2Factor() throws Exception {
		Contract contract = new Contract(data.factory);
		contract.setName(data.name + "-CO2");
		contract.setCO2FactorXXX(0.5);
		Contract read = (Contract) Contract.createFromJSON(data.factory, contract.getJSON());
		assertEquals(0.5, read.getCO2FactorXXX(), 1e-9);
	}

	@Test
	void tariffPartsRunOverMidnight() throws Exception {
		Tariff tariff = new Tariff(data.factory);
		tariff.setName(data.name + "-Nacht");
		tariff.store();
		data.keep(tariff);
		tariffTime(tariff, Tariff.TYPE_HT, 6, 22);
		// The same split as in the billing test: HT 06-22 and NT from 22 to midnight.
		tariffTime(tariff, Tariff.TYPE_NT, 22, 0);
		Contract contract = new Contract(data.factory);
		contract.setName(data.name + "-Nacht");
		contract.store();
		data.keep(contract);
		ContractTariffRel rel = contract.createContractTariffRel(tariff);
		rel.setValidFrom(VALID_FROM);
		rel.setValidTill(VALID_TILL);
		data.keep(rel).store();
		// Monday 22:30 to Tuesday 06:00: NT 22:30-24:00 and 00:00-06:00
		long hours = 0;
		// Adds up the length in milliseconds of every day part between the two times: 1.5 h plus 6
		// h give 7.5 h.
		for (TariffDayPart part : rel.tariffDayParts(time(2024, Calendar.APRIL, 8, 22) + 1800000L,
				time(2024, Calendar.APRIL, 9, 6)))
			hours += part.getTill() - part.getFrom();
		assertEquals(7.5 * 3600000L, hours, 1e-9);
	}

	@Test
	void aNetBalanceAfterAStructureBalanceIsBuiltFromTheNet() throws Exception {
		Structure structure = new Structure(data.factory);
		structure.setName(data.name + "-Bilanz");
		structure.store();
		data.keep(structure);
		// A net of the power medium; a structure balance is made first over the same span, then
		// the net balance.
		Net net = new Net(power);
		net.setName(data.name + "-Netz");
		net.store();
		data.keep(net);
		data.keep(BalanceCreator.getDefault().create(structure, BalanceCreator.TYPE_DEFAULT, FROM, TILL));
		Balance balance = data.keep(BalanceCreator.getDefault().create(net, BalanceCreator.TYPE_DEFAULT, FROM, TILL));
		assertEquals(net.getName(), balance.getName());
	}

	@Test
	void theMonthPeakOfAClearingPointKeepsItsDate() throws Exception {
		// 1 kWh an hour, 5 in the hour ending Tuesday 10:00
		Device device = data.device(3600, 1, "Spitze");
		// The i-th value lies FROM + i hours, so i = 34 falls 34 hours after FROM and is the only
		// value of 5.
		LibraryData.hourly(device, FROM, 48, i -> i == 34 ? 5 : 1);
		ClearingPoint clearingPoint = new ClearingPoint(data.factory);
		clearingPoint.setName(data.name + "-Spitze");
		clearingPoint.setPeriod(3600);
		clearingPoint.store();
		data.keep(clearingPoint);
		CPDataSource source = clearingPoint.createCPDataSource();
		source.setChannel(device.getChannel(1));
		source.setPercents(100);
		source.setValidFrom(VALID_FROM);
		source.setValidTill(VALID_TILL);
		data.keep(source).store();
		// The first month entry carries the time of the largest hourly value.
		MonatsWert peak = ClearingPoint.get(data.factory, clearingPoint.getID()).monthPeakValues(FROM, TILL).get(0);
		assertEquals(time(2024, Calendar.APRIL, 9, 10), peak.getTime());
	}
}
