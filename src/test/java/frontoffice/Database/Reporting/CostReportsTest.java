package frontoffice.Database.Reporting;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.Agreement.CO2Value;
import frontoffice.Database.Agreement.ChannelContractRel;
import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Agreement.ContractGroup;
import frontoffice.Database.Agreement.MPContractRel;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.Net;
import frontoffice.Database.Structure.Ratio;
import frontoffice.Database.Structure.StructureRatioRel;
import frontoffice.Database.Structure.StructureRatioValue;
import frontoffice.Database.Agreement.ContractTariffRel;
import frontoffice.Database.Agreement.Tariff;
import frontoffice.Database.Agreement.TariffGroup;
import frontoffice.Database.Agreement.TariffTime;
import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.AddressBook.AddressDataSource;
import frontoffice.Database.Clearing.CPDataSource;
import frontoffice.Database.Clearing.ClearingGroup;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.Agreement.Price;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Service.JobRunner;
import frontoffice.Service.JobTests;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.IntToDoubleFunction;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cost, benchmark and Sitech reports run as stored jobs through the service start (one job
 * per report type), on data made here once for the class: daily meters and consumptions of data
 * set B (March 2024), hourly R (March 2024, contract 0.25 with 19 % tax and CO2 0.5), daily Y
 * (2023-2024) with a structure and its ratios, hourly T (08.-10.04.2024) on single-rate contracts
 * and on an HT/NT contract with tariff times, and the addresses, clearing points and measuring
 * points over them. Each test checks figures of the written HTML that follow from that data.
 */
@Timeout(value = 110, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CostReportsTest {

	static DBFactory factory;
	static String tag;
	static int runs;
	static final List<DBObject> made = new ArrayList<DBObject>();
	static final List<Device> devices = new ArrayList<Device>();
	static final List<DBObject> billed = new ArrayList<DBObject>();
	@TempDir
	static Path dir;

	static Channel k1, k2, k3, k4, r1, r2, y1, y2;
	static Contract single, k;
	static Structure structureB, yStructure;
	static Channel la, lb, ha, hb;
	static Address addressB, addressH;
	static ClearingPoint cpL, cpA, cpB;
	static MeasurePos mp1, mp2;

	@BeforeAll
	static void makeData() throws Exception {
		factory = JobTests.factory();
		tag = "CostReportsTest-" + System.currentTimeMillis();
		DeviceLocation location = new DeviceLocation(factory);
		location.setName(tag);
		location.store();
		made.add(location);

		// B: daily values 02.02.-01.05.2024, each stored at the end of its day
		Device b = device(location, "B", 86400);
		k1 = channel(b, "K1", Channel.TYPE_WORK);
		k2 = channel(b, "K2", Channel.TYPE_WORK);
		k3 = channel(b, "K3", Channel.TYPE_METERCOUNT);
		k4 = channel(b, "K4", Channel.TYPE_METERCOUNT);
		b.store();
		values(b, time(2024, 2, 2), 90, 86400000L, i -> 10, i -> 20, i -> 1000 + 9 * i, i -> 500 + 10 * i);

		single = contract("single", Contract.TYPE_PRICE, 19, 0.25, 0);
		for (Channel c : new Channel[] { k1, k2, k3, k4 })
			link(c, single);

		structureB = structure("B", k1, k2, k3, k4);
		billed.add(structureB);

		// R: hourly March 2024, value of hour i (stored at its end) c*10 + 0.5*((i+1) mod 24) + 0.25*day
		Device r = device(location, "R", 3600);
		r1 = channel(r, "R1", Channel.TYPE_WORK);
		r2 = channel(r, "R2", Channel.TYPE_WORK);
		r.store();
		values(r, time(2024, 3, 1, 1), 744, 3600000L, i -> 10 + 0.5 * ((i + 1) % 24) + 0.25 * (i / 24),
				i -> 20 + 0.5 * ((i + 1) % 24) + 0.25 * (i / 24));
		k = contract("k", Contract.TYPE_PRICE, 19, 0.25, 0);
		CO2Value co2 = k.createCO2Value();
		co2.setValue(0.5);
		co2.setValidFrom(time(2000, 1, 1));
		co2.store();
		made.add(0, co2);
		link(r1, k);
		link(r2, k);

		// Y: daily 2023-2024, stored at the end of the day, c*10 + month index (+5 in 2024)
		Device y = device(location, "Y", 86400);
		y1 = channel(y, "Y1", Channel.TYPE_WORK);
		y2 = channel(y, "Y2", Channel.TYPE_WORK);
		y.store();
		values(y, time(2023, 1, 2), 731, 86400000L, i -> 10 + yearMonth(i), i -> 20 + yearMonth(i));
		yStructure = structure("Y", y1, y2);

		// T: hourly 08.-10.04.2024 (Monday, Tuesday), LA, HA 1 kWh, LB, HB 2 kWh an hour; LA at 0.25,
		// LB at 0.40 (single rate), HA and HB on a contract of type 0 with HT 06-22 0.30, NT 0.20
		Device t = device(location, "T", 3600);
		la = channel(t, "LA", Channel.TYPE_WORK);
		lb = channel(t, "LB", Channel.TYPE_WORK);
		ha = channel(t, "HA", Channel.TYPE_WORK);
		hb = channel(t, "HB", Channel.TYPE_WORK);
		t.store();
		values(t, time(2024, 4, 8, 1), 48, 3600000L, i -> 1, i -> 2, i -> 1, i -> 2);
		Contract c025 = contract("c025", Contract.TYPE_PRICE, 19, 0.25, 0);
		Contract c040 = contract("c040", Contract.TYPE_PRICE, 19, 0.40, 0);
		link(la, c025);
		link(lb, c040);
		Contract htnt = contract("htnt", Contract.TYPE_HTNT, 19, 0.30, 0.20);
		TariffGroup tariffGroup = new TariffGroup(factory);
		tariffGroup.setName(tag);
		tariffGroup.store();
		made.add(0, tariffGroup);
		Tariff tariff = tariffGroup.createTariff();
		tariff.setName(tag + " HT/NT");
		tariff.store();
		made.add(0, tariff);
		tariffTime(tariff, Tariff.TYPE_HT, 6, 22);
		tariffTime(tariff, Tariff.TYPE_NT, 22, 0);
		ContractTariffRel tariffRel = htnt.createContractTariffRel(tariff);
		tariffRel.setValidFrom(time(2000, 1, 1));
		tariffRel.setValidTill(time(2100, 1, 1));
		tariffRel.store();
		made.add(0, tariffRel);
		link(ha, htnt);
		link(hb, htnt);

		addressB = address("B", k1, k2, k3, k4);
		addressH = address("H", ha, hb);
		ClearingGroup clearingGroup = new ClearingGroup(factory);
		clearingGroup.setName(tag);
		clearingGroup.store();
		made.add(0, clearingGroup);
		cpL = clearingPoint(clearingGroup, "KL", la, lb);
		cpA = clearingPoint(clearingGroup, "K1", ha);
		cpB = clearingPoint(clearingGroup, "K2", hb);

		// measuring points of a net: MP1 = LA + LB at 0.25, MP2 = LB at 0.40
		Net net = Medium.get(factory, 1L).createNet();
		net.setName(tag);
		net.store();
		made.add(0, net);
		mp1 = measurePos(net, "MP1", c025, la, lb);
		mp2 = measurePos(net, "MP2", c040, lb);

		// ratios of the structure over Y: 100 m², 10 staff, 10 open hours, 0.20 EUR/kWh
		ratio(yStructure, Ratio.TYPE_AREA_SIZE, 100);
		ratio(yStructure, Ratio.TYPE_STAFF_COUNT, 10);
		ratio(yStructure, Ratio.TYPE_OPEN_HOURS, 10);
		ratio(yStructure, Ratio.TYPE_COST_PER_KWH, 0.2);
	}

	/** month index (0-11) of day i from 01.01.2023, plus 5 in 2024 */
	static double yearMonth(int i) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time(2023, 1, 1) + i * 86400000L);
		return c.get(Calendar.MONTH) + (c.get(Calendar.YEAR) == 2024 ? 5 : 0);
	}

	@AfterAll
	static void deleteData() throws Exception {
		// the billings the jobs stored for the test's objects (read by plain SQL: the billing
		// lists go through the user's rights)
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://localhost:3306/webdb", "web", "web")) {
			for (DBObject o : billed) {
				String column = o instanceof Structure ? "structureid" : o instanceof Address ? "addressid" : "clearingpointid";
				for (String sql : new String[] { "delete from billingsource where billingid in (select billingid from billing where " + column + "=?)",
						"delete from billing where " + column + "=?" }) {
					try (java.sql.PreparedStatement st = c.prepareStatement(sql)) {
						st.setLong(1, o.getid());
						st.executeUpdate();
					}
				}
			}
		}
		for (Device device : devices) {
			for (Channel c : device.channels())
				ChannelData.delete(device, c.getChannelNr());
			DataSet.delete(device);
			device.forceDelete();
			device.deleteFromDatabase();
		}
		for (DBObject o : made) {
			try {
				o.forceDelete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 55: K1 310 kWh 77.50, K2 620 kWh 155.00, the meters K3 1261-1531 (67.50) and K4 790-1090
	 * (75.00): the total is their sum, once (it was the medium total times the row count).
	 */
	@Test
	void objectMeterCountTotalIsTheMediumTotal() throws Exception {
		String text = run(ReportType.OBJECT_METERCOUNT, Report.FILETYPE_HTML, time(2024, 3, 1), time(2024, 4, 1), structureB);
		assertTrue(text.contains("K3 Strom 67.50 € 0.25 € 270.00 kWh 375.00 €"), text);
		assertTrue(text.contains("SumPriceGes: 375.00 €"), text);
	}

	/** 55 with a folder entry naming a file: no bill can be written, so the job fails (it ended as a success). */
	@Test
	void objectMeterCountIntoAFileFails() throws Exception {
		Report report = ReportType.get(factory, ReportType.OBJECT_METERCOUNT).createReport();
		report.setName(tag + "-55-file");
		report.setDirName(Files.createFile(dir.resolve(tag + ".html")).toString());
		report.setTimeType(Report.TIMETYPE_FREE);
		report.setFromTime(time(2024, 3, 1));
		report.setTillTime(time(2024, 4, 1));
		report.createReportObject().setDBObject(structureB);
		report.store();
		Job job = JobTests.storeJob(factory, report.getName(), report);
		try {
			assertFalse(JobRunner.run(job));
		} finally {
			JobTests.delete(job);
			for (ReportObject object : new ArrayList<ReportObject>(report.reportObjects()))
				object.forceDelete();
			report.forceDelete();
		}
	}

	/** 56: every channel bills its consumption of March: 77.50 + 155.00 + 69.75 + 77.50, once. */
	@Test
	void objectConsumptionTotalIsTheMediumTotal() throws Exception {
		String text = run(ReportType.OBJECT_CONSUMPTION, Report.FILETYPE_HTML, time(2024, 3, 1), time(2024, 4, 1), structureB);
		assertTrue(text.contains("K2 Strom 155.00 € 620.00 kWh 379.75 €"), text);
		assertTrue(text.contains("SumPriceGes: 379.75 €"), text);
	}

	/** 35: R1 over March: 14508 kWh at 0.25 = 3627.00, with 19 % tax 4316.13, CO2 0.5/kWh 7254.00. */
	@Test
	void objectEnergyCostAndCo2() throws Exception {
		String text = run(ReportType.OBJECT_ENERGY, Report.FILETYPE_HTML, time(2024, 3, 1), time(2024, 4, 1), r1);
		assertTrue(text.contains("R1 14508.00 0.25 3627.00 4316.13 7254.00"), text);
	}

	/** 2001: R1 in the week 04.-10.03.2024: 2697 kWh, 674.25 EUR, CO2 1348.50. */
	@Test
	void sitechWeekSumCostAndCo2() throws Exception {
		String text = run(ReportType.SITECH_ENERGY_WEEK, Report.FILETYPE_HTML, time(2024, 3, 4), time(2024, 3, 11), r1);
		assertTrue(text.contains("R1 0.25 1348.50 kW kWh 2697.00"), text);
		assertTrue(text.contains("674.25"), text);
	}

	/**
	 * 2002: R1 over March: 14508 kWh, CO2 7254.00, 3627.00 EUR; the job hands the template no
	 * From/Till, so it prints none (it printed both labels empty).
	 */
	@Test
	void sitechMonthSumWithoutEmptyFromTill() throws Exception {
		String text = run(ReportType.SITECH_ENERGY_MONTH, Report.FILETYPE_HTML, time(2024, 3, 1), time(2024, 4, 1), r1);
		assertTrue(text.contains("R1 0.25 7254.00 kW kWh 14508.00"), text);
		assertTrue(text.contains("3627.00"), text);
		assertFalse(text.contains("From:"), text);
		assertFalse(text.contains("Till:"), text);
	}

	/** 1001: Y1 in January 2023 10/day = 310, 2024 15/day = 465: +50 %. */
	@Test
	void compareYearMonthJanuary() throws Exception {
		String text = run(ReportType.BENCHMARK_CYM, Report.FILETYPE_HTML, time(2024, 1, 1), time(2025, 1, 1), y1);
		assertTrue(text.contains("Januar 310.00 465.00 50.00"), text);
		assertTrue(text.contains("SumAktuellesJahr: 7,508.00 SumVorjahr: 5,667.00"), text);
	}

	/**
	 * 1002 for the finished year 2024: both years in full (the previous year ended where it
	 * started, so the table was empty): Y2 9317 -> 11168 (+19.9 %), Y1 5667 -> 7508.
	 */
	@Test
	void topConsumptionOfAFinishedYear() throws Exception {
		String text = run(ReportType.BENCHMARK_TCY, Report.FILETYPE_HTML, time(2024, 1, 1), time(2025, 1, 1), y1, y2);
		assertTrue(text.contains("Y2 9,317.0 11,168.0 9,317.00 11,168.00 19.9"), text);
		assertTrue(text.contains("SumAktuellesJahr: 18,676.0 SumVorjahr: 14,984.0"), text);
	}

	/** 1004 on the sources of Y: November 2023 vs 2024, Y1 600 -> 750 (+25 %), Y2 900 -> 1050 (+16.7 %) first. */
	@Test
	void trendTopListsTheSmallerRiseFirst() throws Exception {
		String text = run(ReportType.BENCHMARK_TREND_TOP, Report.FILETYPE_HTML, time(2024, 12, 1), time(2025, 1, 1), ySources());
		assertTrue(text.contains("Monat: November"), text);
		assertTrue(text.indexOf("900.0 1,050.0 16.7") < text.indexOf("Y 600.0 750.0 25.0"), text);
	}

	/** 1005: the same two sources, the larger rise first. */
	@Test
	void trendFlopListsTheLargerRiseFirst() throws Exception {
		String text = run(ReportType.BENCHMARK_TREND_FLOP, Report.FILETYPE_HTML, time(2024, 12, 1), time(2025, 1, 1), ySources());
		assertTrue(text.indexOf("Y 600.0 750.0 25.0") >= 0, text);
		assertTrue(text.indexOf("600.0 750.0 25.0") < text.indexOf("900.0 1,050.0 16.7"), text);
	}

	/**
	 * 20 on the address over B: the meter K3 bills its readings 1261.0 to 1531.0 (270 kWh, 67.50);
	 * all four sources 375.00, with 19 % tax 446.25.
	 */
	@Test
	void addressMBusBillsTheMeterReadings() throws Exception {
		String text = run(ReportType.ADDRESS_MBUS, Report.FILETYPE_HTML, time(2024, 3, 1), time(2024, 4, 1), addressB);
		assertTrue(text.contains("K3 Strom 67.50 € 0.00 € 0.25 € 0.00 € 270.00 kWh 0.00 kWh 375.00 € 446.25 €"), text);
		assertTrue(text.contains("1261.0 1531.0"), text);
	}

	/** 52 on the structure over B: the meters with their readings, K4 780 to 1090 = 310 kWh. */
	@Test
	void meterCountReadingsAndConsumption() throws Exception {
		String text = run(ReportType.METERCOUNT, Report.FILETYPE_HTML, time(2024, 3, 1), time(2024, 4, 1), structureB);
		assertTrue(text.contains("Strom 310.00 kWh 01.03.2024 00:00 01.04.2024 00:00 589.00 kWh 780.00 1090.00"), text);
	}

	/** 52 from before the first reading (02.02.2024): the meters are still listed with their end readings. */
	@Test
	void meterCountWithoutStartReading() throws Exception {
		String text = run(ReportType.METERCOUNT, Report.FILETYPE_HTML, time(2024, 1, 1), time(2024, 4, 1), structureB);
		assertTrue(text.contains("01.04.2024 00:00") && text.contains("1090.00"), text);
	}

	/** 10 on the address over HA, HB: HA HT 32 kWh 9.60, NT 16 kWh 3.20; both 144 kWh, 45.70 gross. */
	@Test
	void addressHTNTSplitsByTariffTimes() throws Exception {
		String text = run(ReportType.ADDRESS_HTNT, Report.FILETYPE_HTML, time(2024, 4, 8), time(2024, 4, 10), addressH);
		assertTrue(text.contains("32.00 kWh 16.00 kWh 0.30 € / kWh 0.20 € / kWh HA"), text);
		assertTrue(text.contains("9.60 € 3.20 € 45.70 € 144.00 kWh"), text);
	}

	/** 11, HT/NT template: K1 = HA: 32/16 kWh, 9.60/3.20, 15.23 gross; K2 = HB 30.46 gross. */
	@Test
	void clearingHTNTPerClearingPoint() throws Exception {
		String text = run(ReportType.CLEARING_HTNT, Report.FILETYPE_HTML, time(2024, 4, 8), time(2024, 4, 10), cpA, cpB);
		assertTrue(text.contains("Kostenstelle HT/NT"), text);
		assertTrue(text.contains("HA kWh Strom (Vertrag: " + tag + " htnt) 9.60 € 3.20 € 15.23 € 48.00 kWh"), text);
		assertTrue(text.contains("19.20 € 6.40 € 30.46 € 96.00 kWh"), text);
	}

	/** 11, HT-only template for single-rate contracts: LA 48 kWh 12.00 (14.28 gross), LB 96 kWh 38.40. */
	@Test
	void clearingHTForSingleRateContracts() throws Exception {
		String text = run(ReportType.CLEARING_HTNT, Report.FILETYPE_HTML, time(2024, 4, 8), time(2024, 4, 10), cpL);
		assertFalse(text.contains("HT/NT"), text);
		assertTrue(text.contains("48.00 kWh 0.25 € / kWh LA kWh Strom (Vertrag: " + tag + " c025) 12.00 € 14.28 €"), text);
		assertTrue(text.contains("LB kWh Strom (Vertrag: " + tag + " c040) 38.40 € 45.70 €"), text);
	}

	/** 30, daily: LA 24 + LB 48 = 72 kWh a day, 6.00 + 19.20 = 25.20. */
	@Test
	void clearingTableDailyConsumptionAndCost() throws Exception {
		String text = run(ReportType.CLEARING_HTNT_TABLE, Report.FILETYPE_HTML, time(2024, 4, 8), time(2024, 4, 10), cpL);
		assertTrue(text.contains("09.04.2024 00:00 72,00 25,20 10.04.2024 00:00 72,00 25,20"), text);
	}

	/** 44: LA 48 kWh 12.00, LB 96 kWh 38.40, together 144 kWh 50.40. */
	@Test
	void clearingListSumsPerMedium() throws Exception {
		String text = run(ReportType.CLEARING_LIST, Report.FILETYPE_HTML, time(2024, 4, 8), time(2024, 4, 10), cpL);
		assertTrue(text.contains("LA 48,00 kWh 12,00 LB 96,00 kWh 38,40 Ges.: 144.00 50.40"), text);
	}

	/** 9, daily: MP1 = LA + LB 72 kWh a day at 0.25 = 18.00, 144 kWh 36.00; MP2 = LB 96 kWh 38.40. */
	@Test
	void measurePosCostPerDay() throws Exception {
		String text = run(ReportType.MEASUREPOS_HTNT, Report.FILETYPE_HTML, time(2024, 4, 8), time(2024, 4, 10), mp1, mp2);
		assertTrue(text.contains("09.04.2024 72.0000 18.0000 0.0000 0.0000 10.04.2024 72.0000 18.0000 0.0000 0.0000 Summen: 144.0000 36.0000"), text);
		assertTrue(text.contains("Summen: 96.0000 38.4000"), text);
	}

	/**
	 * 1003 on the sources of Y in December 2024: Y2 1116 kWh / 100 m² * 0.20 = 2.23 EUR/m², Y1
	 * 806 kWh 1.61; average 1.92 EUR/m², per staff 19.22.
	 */
	@Test
	void maxEnergyCostPerArea() throws Exception {
		String text = run(ReportType.BENCHMARK_MAX_ENERGY, Report.FILETYPE_HTML, time(2024, 12, 1), time(2025, 1, 1), ySources());
		assertTrue(text.contains("Y 2.23 2.23 22.32 22.32 0.00 0.00 0.72 0.72"), text);
		assertTrue(text.contains("KostenFlaecheAVG: 1.92 €/m² KostenMAAVG: 19.22 €/MA"), text);
	}

	/**
	 * 1003 over twelve hours, half a day: Y2 36 kWh / 10 h / 0.5 * 0.20 = 1.44 EUR/h, Y1 26 kWh 1.04;
	 * over March, 31 days though an hour short: Y2 837 kWh / 10 h / 31 * 0.20 = 0.54, Y1 0.34.
	 */
	@Test
	void maxEnergyCostPerHourOfShortAndClockChangePeriods() throws Exception {
		String text = run(ReportType.BENCHMARK_MAX_ENERGY, Report.FILETYPE_HTML, time(2024, 12, 1, 18), time(2024, 12, 2, 6), ySources());
		assertTrue(text.contains("KostenStundeAVG: 1.24 €/h"), text);
		text = run(ReportType.BENCHMARK_MAX_ENERGY, Report.FILETYPE_HTML, time(2024, 3, 1), time(2024, 4, 1), ySources());
		assertTrue(text.contains("KostenStundeAVG: 0.44 €/h"), text);
	}

	static DBObject[] ySources() throws Exception {
		return yStructure.structureDataSources().toArray(new DBObject[0]);
	}

	// ------------------------------------------------------------------ helpers

	static void tariffTime(Tariff tariff, int type, int fromHour, int tillHour) throws Exception {
		TariffTime time = tariff.createTariffTime();
		time.setType(type);
		time.setDayType(Tariff.DAYTYPE_WORK);
		time.setFromTime(time(2024, 1, 1, fromHour));
		time.setTillTime(time(2024, 1, 1, tillHour));
		time.store();
		made.add(0, time);
	}

	static MeasurePos measurePos(Net net, String name, Contract contract, Channel... channels) throws Exception {
		MeasurePos mp = net.createMeasurePos();
		mp.setName(tag + " " + name);
		mp.setIsIn(true);
		mp.store();
		made.add(0, mp);
		for (Channel c : channels) {
			MPDataSource s = mp.createMPDataSource();
			s.setChannel(c);
			s.setIsIn(true);
			s.setValidFrom(time(2000, 1, 1));
			s.setValidTill(time(2100, 1, 1));
		}
		mp.store();
		made.addAll(0, mp.mpDataSources());
		MPContractRel rel = mp.createMPContractRel(contract);
		rel.setName(contract.getName());
		rel.setValidFrom(time(2000, 1, 1));
		rel.setValidTill(time(2100, 1, 1));
		rel.store();
		made.add(0, rel);
		return mp;
	}

	static void ratio(Structure structure, int type, double value) throws Exception {
		Ratio ratio = new Ratio(factory);
		ratio.setName(tag + " " + type);
		ratio.setType(type);
		ratio.store();
		made.add(0, ratio);
		StructureRatioRel rel = structure.createStructureRatioRel(ratio);
		rel.store();
		made.add(0, rel);
		StructureRatioValue v = rel.createStructureRatioValue();
		v.setValue(value);
		v.setValidFrom(time(2000, 1, 1));
		v.store();
		made.add(0, v);
	}

	static Address address(String name, Channel... channels) throws Exception {
		Address address = new Address(factory);
		address.setName(tag + " " + name);
		address.setFirstName("Erika");
		address.setLastName("Muster " + name);
		address.store();
		made.add(0, address);
		billed.add(address);
		for (Channel c : channels) {
			AddressDataSource s = address.createAddressDataSource();
			s.setChannel(c);
			s.setValidFrom(time(2000, 1, 1));
			s.setValidTill(time(2100, 1, 1));
		}
		address.store();
		made.addAll(0, address.addressDataSources());
		return address;
	}

	static ClearingPoint clearingPoint(ClearingGroup group, String name, Channel... channels) throws Exception {
		ClearingPoint point = group.createClearingPoint();
		point.setName(tag + " " + name);
		point.store();
		made.add(0, point);
		billed.add(point);
		for (Channel c : channels) {
			CPDataSource s = point.createCPDataSource();
			s.setChannel(c);
			s.setPercents(100);
			s.setValidFrom(time(2000, 1, 1));
			s.setValidTill(time(2100, 1, 1));
		}
		point.store();
		made.addAll(0, point.cpDataSources());
		return point;
	}

	static Structure structure(String name, Channel... channels) throws Exception {
		Structure structure = new Structure(factory);
		structure.setName(tag + " " + name);
		structure.store();
		made.add(0, structure);
		for (Channel c : channels) {
			StructureDataSource s = structure.createStructureDataSource();
			s.setChannel(c);
			s.setValidFrom(time(2000, 1, 1));
			s.setValidTill(time(2100, 1, 1));
		}
		structure.store();
		made.addAll(0, structure.structureDataSources());
		return structure;
	}

	static long time(int year, int month, int day) {
		return time(year, month, day, 0);
	}

	static long time(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, 0, 0);
		return c.getTimeInMillis();
	}

	static Device device(DeviceLocation location, String name, int period) throws Exception {
		Device device = location.createDevice();
		device.setName(tag + " " + name);
		device.setPeriod(period);
		device.store();
		devices.add(device);
		return device;
	}

	static Channel channel(Device device, String name, int type) throws Exception {
		Channel channel = device.createChannel();
		channel.setName(name);
		channel.setType(type);
		channel.setMedium(Medium.get(factory, 1L));
		return channel;
	}

	/** count sets from first, step ms apart; channel k (in creation order) gets values[k](i). */
	static void values(Device device, long first, int count, long step, IntToDoubleFunction... values) throws Exception {
		List<Channel> channels = device.channels();
		for (int i = 0; i < count; i++) {
			DataSet set = device.createDataSet();
			set.setTimeStamp(first + i * step);
			set.setPeriod(device.getPeriod());
			for (int k = 0; k < values.length; k++) {
				ChannelData data = set.addChannelData(channels.get(k).getChannelNr());
				data.setValue(values[k].applyAsDouble(i));
				data.setCorrectedValue(values[k].applyAsDouble(i));
			}
			set.store();
		}
	}

	/** A contract of medium 1 with an HT (type 1) and, where nt &gt; 0, an NT (type 2) price from 2000. */
	static Contract contract(String name, int type, double tax, double ht, double nt) throws Exception {
		ContractGroup group = Medium.get(factory, 1L).createContractGroup();
		group.setName(tag + " " + name);
		group.store();
		made.add(0, group);
		Contract contract = group.createContract();
		contract.setName(tag + " " + name);
		contract.setType(type);
		contract.setTax(tax);
		contract.store();
		made.add(0, contract);
		price(contract, Price.TYPE_HT, ht);
		if (nt > 0)
			price(contract, Price.TYPE_NT, nt);
		contract.store();
		contract.resetPrices();
		made.addAll(0, contract.prices(Price.TYPE_HT));
		made.addAll(0, contract.prices(Price.TYPE_NT));
		return contract;
	}

	static void price(Contract contract, int type, double value) throws Exception {
		Price price = contract.createPrice();
		price.setType(type);
		price.setValue(value);
		price.setValidFrom(time(2000, 1, 1));
	}

	static void link(Channel channel, Contract contract) throws Exception {
		ChannelContractRel rel = channel.createChannelContractRel(contract);
		rel.setName(contract.getName());
		rel.setValidFrom(time(2000, 1, 1));
		rel.setValidTill(time(2100, 1, 1));
		rel.store();
		made.add(0, rel);
	}

	/**
	 * Stores a report of that type over the objects and a job naming it, runs the job and returns
	 * the text of the files it wrote (any depth below its own folder), HTML or PDF text.
	 */
	static String run(int type, int fileType, long from, long till, DBObject... objects) throws Exception {
		String name = tag + "-" + type + "-" + (++runs);
		Path folder = Files.createDirectories(dir.resolve(name));
		Report report = ReportType.get(factory, type).createReport();
		report.setName(name);
		report.setDirName(folder.toString());
		report.setFileType(fileType);
		report.setTimeType(Report.TIMETYPE_FREE);
		report.setPeriod(86400);
		report.setFromTime(from);
		report.setTillTime(till);
		for (DBObject o : objects)
			report.createReportObject().setDBObject(o);
		report.store();
		Job job = JobTests.storeJob(factory, name, report);
		try {
			JobTests.run(factory, name);
			List<Path> files;
			try (java.util.stream.Stream<Path> s = Files.walk(folder)) {
				files = s.filter(p -> p.toString().endsWith(".html") || p.toString().endsWith(".pdf")).collect(Collectors.toList());
			}
			assertFalse(files.isEmpty(), "no file written by report type " + type);
			StringBuilder text = new StringBuilder();
			for (Path p : files)
				text.append(p.toString().endsWith(".pdf") ? pdfText(p.toFile()) : new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).append(' ');
			// the cells' text in order, one space apart
			return text.toString().replaceAll("(?s)<style.*?</style>", " ").replaceAll("<[^>]*>", " ").replace("&nbsp;", " ")
					.replaceAll("\\s+", " ");
		} finally {
			JobTests.delete(job);
			for (ReportObject object : new ArrayList<ReportObject>(report.reportObjects()))
				object.forceDelete();
			report.forceDelete();
		}
	}

	static String pdfText(File file) throws Exception {
		com.itextpdf.text.pdf.PdfReader reader = new com.itextpdf.text.pdf.PdfReader(file.getPath());
		StringBuilder text = new StringBuilder();
		for (int page = 1; page <= reader.getNumberOfPages(); page++)
			text.append(com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
		reader.close();
		return text.toString();
	}
}
