/*
 * Runs table reports end to end against a live database and checks the text they write. data()
 * builds the shared fixtures once: devices with quarter-hourly and hourly data sets, structures, a
 * net with measurement points, and objects for peaks, gaps and zero values. Each test builds a
 * Report of one ReportType over some of these objects, and run() stores it as a job, starts it
 * through JobTests, and joins the written files under "### name" headers so the test can look for
 * substrings. Objects stored through keep() go into created, and devices go into devices; clean()
 * deletes both after all tests. Every helper reads factory, name, validFrom and validTill, so
 * data() must set them before anything else runs.
 */
package frontoffice.Database.Reporting;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.AddressBook.AddressDataSource;
import frontoffice.Database.Agreement.ChannelContractRel;
import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Agreement.ContractGroup;
import frontoffice.Database.Agreement.Price;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceError;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Communication.MBusData;
import frontoffice.Database.Communication.MBusDevice;
import frontoffice.Database.Communication.MBusValueType;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Measure.Net;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobLog;
import frontoffice.Database.Structure.GradTag;
import frontoffice.Database.Structure.GradTagData;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Service.JobTests;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Table report types run as stored report jobs through the service start (JobTests.run), on
 * quarter-hour data set Q of ../shared/jobs.md: devices D1 (Bezug, Lieferung) and D2 (Bezug,
 * Lieferung, Kanal3), channel c = 0.25*i*c at quarter hour i, 01.03.2024 00:15-03:00; hourly
 * sums c1 2.5/6.5/10.5, c2 5/13/21, c3 7.5/19.5/31.5.
 */
@Tag("reportjob")
@Timeout(value = 110, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class TableReportsTest {

	/**
	 * Set by data() from JobTests.factory() before any helper runs; every object, lookup and job
	 * in the class goes through it.
	 */
	static DBFactory factory;
	/**
	 * Prefix made unique by the start time in milliseconds and put in front of every name. Reports
	 * that cover the whole database (jobStat39, dataStat71, energyPeak40) can only find this run's
	 * rows through it.
	 */
	static String name;
	/**
	 * Quarter hour i of data set Q is at day + i * 900000 ms, so i = 1..12 covers 00:15 to 03:00.
	 */
	static long day; // 01.03.2024 00:00 local time
	/**
	 * A window from 2000 to 2100 given to every data source, price and relation, so every 2024
	 * report time falls inside it.
	 */
	static long validFrom, validTill;
	static Medium power;
	/**
	 * Each object stored through keep(), in creation order. clean() reverses the list, so objects
	 * made later from another object are deleted before it; for example, data sources go before
	 * their structure.
	 */
	static final List<DBObject> created = new ArrayList<DBObject>();
	/**
	 * Each device made by device(), including those built inside single tests. Their data, data
	 * sets and locations are removed separately in clean().
	 */
	static final List<Device> devices = new ArrayList<Device>();
	static Device d1, d2, gap, zero, h, m;
	static Structure s1, s2;
	static Net net;
	/**
	 * mp1 and mp2 read data set Q; peak1 and peak2 read the "Spitzen" device built in data().
	 */
	static MeasurePos mp1, mp2, peak1, peak2;

	@BeforeAll
	static void data() throws Exception {
		// The factory comes first, because device(), put() and keep() all use it.
		factory = JobTests.factory();
		name = "TableReportsTest-" + System.currentTimeMillis();
		day = time(2024, Calendar.MARCH, 1, 0, 0);
		validFrom = time(2000, Calendar.JANUARY, 1, 0, 0);
		validTill = time(2100, Calendar.JANUARY, 1, 0, 0);
		// Medium 1, given to every channel device() creates and to the net and contract group.
		power = Medium.get(factory, 1L);
		d1 = device("D1", 900, "Bezug", "Lieferung");
		d2 = device("D2", 900, "Bezug", "Lieferung", "Kanal3");
		// For hour 1, d1 Bezug sums 0.25 * (1 + 2 + 3 + 4) = 2.5. Over all twelve quarter hours,
		// index 1..12 sums to 78, so Bezug totals 19.5 and Kanal3 totals 58.5.
		for (int i = 1; i <= 12; i++) {
			put(d1, day + i * 900000L, 0.25 * i, 0.5 * i);
			put(d2, day + i * 900000L, 0.25 * i, 0.5 * i, 0.75 * i);
		}
		// "Luecke" has no values for i = 5..8 (01:15 to 02:00). dataGap8 therefore expects a gap
		// from the last value at 01:00 to the next one at 02:15.
		gap = device("Luecke", 900, "Bezug");
		zero = device("Null", 900, "Bezug", "Lieferung", "Kanal3");
		for (int i = 1; i <= 12; i++) {
			if (i < 5 || i > 8)
				put(gap, day + i * 900000L, 0.25 * i);
			// On "Null", Bezug is 0 for i = 5..7 (01:15 to 01:45) and Kanal3 is 0 only at i = 10
			// (02:30); Lieferung is never 0. channelError34 relies on these runs.
			put(zero, day + i * 900000L, i >= 5 && i <= 7 ? 0 : 0.25 * i, 0.5 * i, i == 10 ? 0 : 0.75 * i);
		}
		// S1 sums d1 Bezug and Lieferung (19.5 + 39 over three hours). S2 holds d2 Kanal3 alone
		// (58.5).
		s1 = structure("S1", channel(d1, 1), channel(d1, 2));
		s2 = structure("S2", channel(d2, 3));
		// H: Bezug 1 a quarter hour, Heizung 2 (5 at 10:00), meter Zaehler 1000 + 0.5*i, 01.03. 00:15 - 03.03. 00:00
		h = device("H", 900, "Bezug", "Heizung", "Zaehler");
		// The type change lives on the channel object, so h.store() follows to persist it.
		channel(h, 3).setType(Channel.TYPE_METERCOUNT);
		h.store();
		// 36000000 ms is 10:00 after day, which is hit at i = 40 and i = 136. Heizung therefore
		// sums 192 * 2 + 2 * 3 = 390 with a peak of 5 kWh, or 20 kW. Bezug sums 192 with 4 kW.
		for (int i = 1; i <= 192; i++)
			put(h, day + i * 900000L, 1, i * 900000L % 86400000L == 36000000L ? 5 : 2, 1000 + 0.5 * i);
		// M: hourly 01.03. 01:00 - 01.05. 00:00 (each value closes its hour), Bezug 1 (3 every 100th hour), in April 2 (7);
		// Einspeisung 10 * Bezug: March 744 + 7 * 2 = 758, April 1440 + 7 * 5 = 1475
		m = device("M", 3600, "Bezug", "Einspeisung");
		// Hourly values with t <= april count as March: i = 1..744, of which 7 are multiples of
		// 100 and carry 3, giving 758. The rest belong to April.
		long april = time(2024, Calendar.APRIL, 1, 0, 0);
		for (int i = 1; i <= 1464; i++) {
			long t = day + i * 3600000L;
			// Example: i = 800 falls after april and is a multiple of 100, so v = 7 and
			// Einspeisung gets 70. April sums 713 * 2 + 7 * 7 = 1475.
			double v = t <= april ? (i % 100 == 0 ? 3 : 1) : (i % 100 == 0 ? 7 : 2);
			put(m, t, v, 10 * v);
		}
		// peaks: channel c = c*f*(1+day of the time), f 5 at 10:00, 4 at 10:15, else 1; 01.03. 00:15 - 03.03. 00:00
		Device p = device("Spitzen", 900, "Bezug", "Lieferung");
		for (int i = 1; i <= 192; i++) {
			long t = day + i * 900000L;
			// d is the day index: 0 for i = 1..95 and 1 for i = 96..191, since midnight starts the
			// next day; i = 192 gives 2. minute is the minute of that day, so 600 is 10:00 and 615
			// is 10:15.
			int d = (int) ((t - day) / 86400000L);
			int minute = (int) ((t - day) % 86400000L / 60000L);
			double f = minute == 600 ? 5 : minute == 615 ? 4 : 1;
			// Bezug plus Lieferung is 3 * f * (1 + d) kWh a quarter hour. At 10:00 on the first
			// day that is 15 kWh, or 60 kW, and on the second day 30 kWh, or 120 kW. The two-day
			// total is 306 + 618 + 9 = 933.
			put(p, t, f * (1 + d), 2 * f * (1 + d));
		}
		// keep() stores the net before createMeasurePos() is called on it, and puts it ahead of
		// its points in created.
		net = new Net(power);
		net.setName(name);
		keep(net);
		mp1 = measurePos(net, "MP1", channel(d1, 1), channel(d1, 2));
		// mp2 reads only d2 Lieferung, which is 5 kWh in the first hour.
		mp2 = measurePos(net, "MP2", channel(d2, 2));
		peak1 = measurePos(net, "Spitze1", channel(p, 1), channel(p, 2));
		// Spitze2 reads only Lieferung, two thirds of Spitze1: 622 of 933.
		peak2 = measurePos(net, "Spitze2", channel(p, 2));
	}

	@AfterAll
	static void clean() throws Exception {
		// Reversed, so objects kept later are deleted before the ones they were created from.
		Collections.reverse(created);
		for (DBObject o : created) {
			try {
				// A failing delete is printed rather than thrown, so the remaining objects and the
				// devices are still cleaned.
				o.forceDelete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (Device d : devices) {
			// Channel data and data sets go first, then the device, then the location it was
			// created from.
			for (Channel c : d.channels())
				ChannelData.delete(d, c.getChannelNr());
			DataSet.delete(d);
			d.forceDelete();
			d.deleteFromDatabase();
			d.getDeviceLocation().forceDelete();
		}
	}

	// ------------------------------------------------------------------------------------- tests

	@Test
	void address1() throws Exception {
		// A1 holds d1 Bezug and Lieferung, and A2 holds d2 Kanal3. In the hour to 03:00, Bezug is
		// 10.5 and Lieferung 21; in the hour to 02:00, Kanal3 is 19.5.
		Address a1 = address("A1", channel(d1, 1), channel(d1, 2));
		Address a2 = address("A2", channel(d2, 3));
		String csv = run(ReportType.ADDRESS, Report.FILETYPE_CSV, 3600, day, day + 3 * 3600000L, null, a1, a2);
		assertTrue(csv.contains("01.03.2024 03:00;10,50;21,00"), csv);
		assertTrue(csv.contains("01.03.2024 02:00;19,50"), csv);
	}

	/** The address names are equal in their first 31 characters, the longest sheet name Excel takes. */
	@Test
	void addressExcel() throws Exception {
		Address a1 = address("A1", channel(d1, 1));
		Address a2 = address("A2", channel(d2, 3));
		Report report = report(ReportType.ADDRESS, Report.FILETYPE_EXCEL, 3600, day, day + 3 * 3600000L, null, a1, a2);
		// With one file, the test only checks that a name ending in ".xls" appears as a "### "
		// header line.
		report.setOneFile(true);
		String xls = run(report);
		assertTrue(xls.contains(".xls\n"), xls);
	}

	@Test
	void measurePos6() throws Exception {
		String csv = run(ReportType.MEASUREPOS, Report.FILETYPE_CSV, 3600, day, day + 3 * 3600000L, null, mp1, mp2);
		// 7,50 is mp1's first hour: Bezug 2.5 plus Lieferung 5.
		assertTrue(csv.contains("01.03.2024 01:00;7,50;0,75;3,00"), csv);
		assertTrue(csv.contains("01.03.2024 02:00;13,00"), csv);
	}

	/** Rows are keyed by seconds; the date printed must be that of the data. */
	@Test
	void measurePosTable15() throws Exception {
		Report report = report(ReportType.MEASURE_TABLE, Report.FILETYPE_CSV, 900, day, day + 3600000L, null, mp1, mp2);
		report.setOneFile(true);
		String csv = run(report);
		// 0.75 kWh in the quarter hour to 00:15 is 3 kW. At 01:00, 3 kWh is 12 kW. The totals are
		// mp1 2.5 + 5 and mp2 Lieferung 5.
		assertTrue(csv.contains("01.03.2024;00:15;3"), csv);
		assertTrue(csv.contains("01.03.2024;01:00;12"), csv);
		assertTrue(csv.contains("Verbrauch in kWh:;7.500;5.000"), csv);
	}

	@Test
	void dataGap8() throws Exception {
		Report report = report(ReportType.DATAGAP, Report.FILETYPE_CSV, 900, day, day + 3 * 3600000L, null, gap, d2);
		report.setOneFile(true);
		String csv = run(report);
		assertTrue(csv.contains("01.03.2024 01:00;01.03.2024 02:15"), csv);
		// d2 has all twelve quarter hours, so its block reports no gaps.
		assertTrue(csv.contains("D2; \r\n;\r\nkeine Lücken;"), csv);
	}

	@Test
	void device19() throws Exception {
		String csv = run(ReportType.DEVICE, Report.FILETYPE_CSV, 3600, day, day + 3 * 3600000L, null, d1, d2);
		// d2 in the hour to 03:00: 0.25, 0.5 and 0.75 times 42.
		assertTrue(csv.contains("03:00;10,5000;21,0000;31,5000"), csv);
	}

	@Test
	void lastData21() throws Exception {
		String csv = run(ReportType.CHANNEL_LAST_DATA, Report.FILETYPE_CSV, 900, day, day + 3 * 3600000L,
				new String[] { "SHOW_CORRECTED", "true", "SHOW_VALUE", "true" }, channel(d1, 1), channel(d1, 2));
		// The last value in the window is i = 12 at 03:00. put() stores it as both measured and
		// corrected value, so both columns match.
		assertTrue(csv.contains("D1;Bezug;01.03.2024 03:00:00;3,0;3,0;kWh"), csv);
		assertTrue(csv.contains("D1;Lieferung;01.03.2024 03:00:00;6,0;6,0;kWh"), csv);
	}

	@Test
	void structure24() throws Exception {
		String csv = run(ReportType.STRUCTURE, Report.FILETYPE_CSV, 3600, day, day + 3 * 3600000L,
				new String[] { "SHOW_SUM", "true" }, s1, s2);
		// S1 totals Bezug 19.5 and Lieferung 39; S2 totals Kanal3 58.5.
		assertTrue(csv.contains("Summe:;19.50;39.00"), csv);
		assertTrue(csv.contains("Summe:;58.50"), csv);
	}

	@Test
	void structureDataSource27() throws Exception {
		String csv = run(ReportType.STRUCTUREDATASOURCE, Report.FILETYPE_CSV, 3600, day, day + 3 * 3600000L, null,
				s1.structureDataSources().get(0), s1.structureDataSources().get(1), s2.structureDataSources().get(0));
		// 2,50 is d1 Bezug in the first hour, and 58.50 is the Kanal3 total of S2's only source.
		assertTrue(csv.contains("01.03.2024 01:00;2,50;0,25;1,00"), csv);
		assertTrue(csv.contains(";58.50;;"), csv);
	}

	@Test
	void channelError34() throws Exception {
		String csv = run(ReportType.CHANNEL_ERROR, Report.FILETYPE_CSV, 900, day, day + 3 * 3600000L, null,
				channel(zero, 1), channel(zero, 2), channel(zero, 3));
		// Only channels that have zero values get a file, so Lieferung has none.
		assertTrue(csv.contains("Null_Bezug_") && csv.contains("Null_Kanal3_") && !csv.contains("Null_Lieferung"), csv);
		assertTrue(csv.contains("01.03.2024 01:15;01.03.2024 01:45;0,00"), csv);
		assertTrue(csv.contains("01.03.2024 02:30;01.03.2024 02:30;0,00"), csv);
	}

	/** Two monthly sets of 7 channels: channel c holds 100*c + set number. */
	@Test
	void bsl12() throws Exception {
		// A period of 2592000 s is 30 days. With Calendar.FEBRUARY + n, set 1 is dated 01.03 and
		// set 2 is dated 01.04.
		Device bsl = device("BSL", 2592000, "Zaehlerstand1", "Zaehlerstand2", "Signal", "Akku", "Credit", "Guthaben", "PhoneTime");
		for (int n = 1; n <= 2; n++) {
			double[] values = new double[7];
			for (int c = 1; c <= 7; c++)
				values[c - 1] = 100 * c + n;
			put(bsl, time(2024, Calendar.FEBRUARY + n, 1, 0, 0), values);
		}
		// The window runs from 01.02 to 01.05, so both monthly sets fall inside it.
		Report report = report(ReportType.BSL, Report.FILETYPE_HTML, 2592000, time(2024, Calendar.FEBRUARY, 1, 0, 0), time(2024, Calendar.MAY, 1, 0, 0), null, bsl);
		report.setOneFile(true);
		String html = run(report);
		assertTrue(html.contains("<TD>01.03.2024 00:00:00</TD><TD>101.0</TD><TD>201.0</TD>"), html);
		assertTrue(html.contains("<TD>01.04.2024 00:00:00</TD><TD>102.0</TD>"), html);
		assertTrue(html.contains("<TD>602.0</TD><TD>702.0</TD>"), html);
	}

	@Test
	void measurePeak13() throws Exception {
		Report report = report(ReportType.MEASURE_PEAK, Report.FILETYPE_HTML, 86400, day, day + 2 * 86400000L, null, peak1, peak2);
		report.setOneFile(true);
		String html = run(report);
		// The first day peaks at 60 kW at 10:00, and 10:15 follows with 48 kW (3 * 4 kWh * 4).
		assertTrue(html.contains("<TD>01.03.2024</TD><TD>01.03.2024 10:00:00</TD><TD>60.0000</TD><TD>01.03.2024 10:15:00</TD><TD>48.0000</TD>"), html);
		assertTrue(html.contains("<TD>02.03.2024</TD><TD>02.03.2024 10:00:00</TD><TD>120.0000</TD>"), html);
	}

	@Test
	void mpRange14() throws Exception {
		Report report = report(ReportType.MEASURE_RANGE, Report.FILETYPE_CSV, 86400, day, day + 2 * 86400000L, null, peak1, peak2);
		report.setOneFile(true);
		String csv = run(report);
		// Spitze1 sums 933 kWh over 48 hours, an average of 19.44 kW. The lowest value is 3 kWh,
		// or 12 kW, and the highest is 120 kW at 02.03 10:00.
		assertTrue(csv.contains("Spitze1;kW;933.00;12.00;19.44;120.00;02.03.2024 10:00"), csv);
		assertTrue(csv.contains("Spitze2;kW;622.00;"), csv);
	}

	/** Daily meter readings 100, 150, 230, 300 and 10, 20, 40, 70, price 0.25 per kWh. */
	@Test
	void channelMBus16() throws Exception {
		Device meters = device("Stichtage", 86400, "Zaehler1", "Zaehler2");
		double[] m1 = { 100, 150, 230, 300 }, m2 = { 10, 20, 40, 70 };
		for (int i = 0; i < 4; i++)
			put(meters, day + i * 86400000L, m1[i], m2[i]);
		// The contract group, contract and price are stored in order, and each is created from the
		// one before. Price type 1 at 0.25 is valid 2000 to 2100, and each meter channel is linked
		// to the contract.
		ContractGroup group = new ContractGroup(power);
		group.setName(name);
		keep(group);
		Contract contract = group.createContract();
		contract.setName(name);
		contract.setType(Contract.TYPE_PRICE);
		keep(contract);
		Price price = contract.createPrice();
		price.setType(1);
		price.setValue(0.25);
		price.setValidFrom(validFrom);
		price.setValidTill(validTill);
		keep(price);
		for (Channel c : meters.channels()) {
			ChannelContractRel rel = c.createChannelContractRel(contract);
			rel.setName(name);
			rel.setValidFrom(validFrom);
			rel.setValidTill(validTill);
			keep(rel);
		}
		Report report = report(ReportType.CHANNEL_MBUS, Report.FILETYPE_HTML, 86400, day, day + 4 * 86400000L, null,
				channel(meters, 1), channel(meters, 2));
		report.setOneFile(true);
		String html = run(report);
		// 03.03 carries reading 230, consumption 230 - 150 = 80, and cost 80 * 0.25 = 20. On 04.03
		// the values are 300, 70 and 17.5.
		assertTrue(html.contains("<TD>03.03.2024</TD><TD>230.0000</TD><TD>80.0000</TD><TD>0.2500</TD><TD>20.0000</TD>"), html);
		assertTrue(html.contains("<TD>04.03.2024</TD><TD>300.0000</TD><TD>70.0000</TD><TD>0.2500</TD><TD>17.5000</TD>"), html);
	}

	/** Only the first channel has a contract: the second one's readings cost nothing. */
	@Test
	void channelMBusWithoutContract() throws Exception {
		Device meters = device("Stichtage ohne Vertrag", 86400, "Zaehler1", "Zaehler2");
		double[] m1 = { 100, 150, 230, 300 }, m2 = { 10, 20, 40, 70 };
		for (int i = 0; i < 4; i++)
			put(meters, day + i * 86400000L, m1[i], m2[i]);
		ContractGroup group = new ContractGroup(power);
		group.setName(name + " ohne Vertrag");
		keep(group);
		Contract contract = group.createContract();
		contract.setName(name + " ohne Vertrag");
		contract.setType(Contract.TYPE_PRICE);
		keep(contract);
		Price price = contract.createPrice();
		price.setType(1);
		price.setValue(0.25);
		price.setValidFrom(validFrom);
		price.setValidTill(validTill);
		keep(price);
		// Only channel 1 gets a contract relation.
		ChannelContractRel rel = channel(meters, 1).createChannelContractRel(contract);
		rel.setName(name);
		rel.setValidFrom(validFrom);
		rel.setValidTill(validTill);
		keep(rel);
		Report report = report(ReportType.CHANNEL_MBUS, Report.FILETYPE_HTML, 86400, day, day + 4 * 86400000L, null,
				channel(meters, 1), channel(meters, 2));
		report.setOneFile(true);
		String html = run(report);
		assertTrue(html.contains("<TD>03.03.2024</TD><TD>230.0000</TD><TD>80.0000</TD><TD>0.2500</TD><TD>20.0000</TD>"), html);
		// On 03.03, channel 2 reads 40 with consumption 20, and shows price and cost as 0.
		assertTrue(html.contains("<TD>03.03.2024</TD><TD>40.0000</TD><TD>20.0000</TD><TD>0.0000</TD><TD>0.0000</TD>"), html);
	}

	/** M-Bus devices 101 and 102 of a location: due-date value 1000n+11, month-end value 1000n+77. */
	@Test
	void mBus17() throws Exception {
		// Period 0 and no channels; the data lives on the two M-Bus devices.
		Device device = device("MBus", 0);
		for (int n = 1; n <= 2; n++) {
			MBusDevice mBus = device.createMBusDevice(100 + n);
			keep(mBus);
			// Each M-Bus device gets a device time, a due date of 31.12.2023 with value 1000n +
			// 11, and a month-end value of 1000n + 77.
			mBusData(mBus, MBusValueType.GERAETE_ZEIT, day, 0);
			mBusData(mBus, MBusValueType.STICHTAG, time(2023, Calendar.DECEMBER, 31, 0, 0), 0);
			mBusData(mBus, MBusValueType.STICHTAGSWERT, time(2023, Calendar.DECEMBER, 31, 0, 0), 1000 * n + 11);
			mBusData(mBus, MBusValueType.MONATSENDWERT_VERBRAUCH, time(2024, Calendar.FEBRUARY, 29, 0, 0), 1000 * n + 77);
		}
		Report report = report(ReportType.DEVICELOCATION_MBUS, Report.FILETYPE_HTML, 86400, day, day + 86400000L, null,
				device.getDeviceLocation());
		report.setOneFile(true);
		String html = run(report);
		// For device 101 the row reads: device time 01.03, month-end 1077, due date 31.12.2023,
		// due value 1011.
		assertTrue(html.contains("<TD>101</TD><TD>01.03.2024</TD><TD>1077.0</TD><TD>31.12.2023</TD><TD>1011.0</TD>"), html);
	}

	/** M-Bus device 201 with all values, 202 with its device time only: 202's row carries none of 201's values. */
	@Test
	void mBusDeviceWithoutValues() throws Exception {
		Device device = device("MBusLeer", 0);
		MBusDevice full = keep(device.createMBusDevice(201));
		mBusData(full, MBusValueType.GERAETE_ZEIT, day, 0);
		mBusData(full, MBusValueType.STICHTAG, time(2023, Calendar.DECEMBER, 31, 0, 0), 0);
		mBusData(full, MBusValueType.STICHTAGSWERT, time(2023, Calendar.DECEMBER, 31, 0, 0), 2011);
		mBusData(full, MBusValueType.MONATSENDWERT_VERBRAUCH, time(2024, Calendar.FEBRUARY, 29, 0, 0), 2077);
		MBusDevice empty = keep(device.createMBusDevice(202));
		// 202 has only a device time, so its month-end, due date and due value columns print
		// "null".
		mBusData(empty, MBusValueType.GERAETE_ZEIT, day, 0);
		Report report = report(ReportType.DEVICELOCATION_MBUS, Report.FILETYPE_HTML, 86400, day, day + 86400000L, null,
				device.getDeviceLocation());
		report.setOneFile(true);
		String html = run(report);
		assertTrue(html.contains("<TD>201</TD><TD>01.03.2024</TD><TD>2077.0</TD><TD>31.12.2023</TD><TD>2011.0</TD>"), html);
		assertTrue(html.contains("<TD>202</TD><TD>01.03.2024</TD><TD>null</TD><TD>null</TD><TD>null</TD>"), html);
	}

	@Test
	void mscons18() throws Exception {
		// These short names appear in the NAD+DP segments of the output.
		d1.setShortName("DE0001234567890000000000000000001");
		d1.store();
		d2.setShortName("DE0001234567890000000000000000002");
		d2.store();
		channel(d1, 2).setOBIS("1-1:9.9.0"); // apparent power: unit kVA
		// Stores again, so the OBIS code set on channel 2 is persisted.
		d1.store();
		String txt = run(ReportType.CHANNEL_MSCONS, Report.FILETYPE_HTML, 900, day, day + 3600000L,
				new String[] { "MSCONS_SENDER", "9900000000001", "MSCONS_RECEIVER", "9900000000002", "MSCONS_NACHRICHTENNR", "4711" },
				channel(d1, 1), channel(d1, 2), channel(d2, 3));
		// one file per device, the quarter-hour values per hour (0.25 kWh a quarter hour -> 1,000)
		assertEquals(2, txt.split("### ").length - 1, txt);
		assertTrue(txt.contains("NAD+DP+DE0001234567890000000000000000001::60'LOC+172+Bezug::89'DTM+163:202403010000?+00:303'DTM+672:15:806'LIN+1'PIA+5+1-1?:1.9.0:SRW'QTY+46:1,000:KWH'QTY+46:2,000:KWH'QTY+46:3,000:KWH'QTY+46:4,000:KWH'"), txt);
		assertTrue(txt.contains("NAD+DP+DE0001234567890000000000000000002::60'LOC+172+Kanal3::89'DTM+163:202403010000?+00:303'DTM+672:15:806'LIN+1'PIA+5+1-1?:3.9.0:SRW'QTY+46:3,000"), txt);
		assertTrue(txt.contains("PIA+5+1-1?:9.9.0:SRW'QTY+46:2,000:KVA'"), txt);
		// the trailers name the references of UNB and UNH
		assertTrue(txt.contains("'UNT+18+294424-1'UNZ+1+294424'"), txt);
	}

	/** 0.25 kWh a quarter hour, 01.03. 23:15 - 02.03. 01:00; from 23:45 the first value, at midnight, closes 01.03. */
	@Test
	void msconsFromMidnight() throws Exception {
		Device midnight = device("Mitternacht", 900, "Bezug");
		midnight.setShortName("DE0001234567890000000000000000003");
		midnight.store();
		// Values i = 93..100 run from 23:15 on 01.03 to 01:00 on 02.03.
		for (int i = 93; i <= 100; i++)
			put(midnight, day + i * 900000L, 0.25);
		String txt = run(ReportType.CHANNEL_MSCONS, Report.FILETYPE_HTML, 900, day + 95 * 900000L, day + 100 * 900000L, null, channel(midnight, 1));
		assertTrue(txt.contains("LIN+1'PIA+5+1-1?:1.9.0:SRW'QTY+46:1,000:KWH'LOC+172+Bezug::89'"), txt);
		// 23:45 to 01:00 spans five quarter hours, each 0.25 kWh shown as 1,000.
		assertEquals(5, txt.split("QTY\\+46:1,000:KWH").length - 1, txt);
	}

	/** Two devices, the second without a short name (meter point): only the first gets a file. */
	@Test
	void msconsWithoutShortName() throws Exception {
		Device a = device("MsconsA", 900, "Bezug");
		a.setShortName("DE0001234567890000000000000000004");
		a.store();
		Device b = device("MsconsB", 900, "Bezug");
		for (int i = 1; i <= 4; i++) {
			put(a, day + i * 900000L, 0.25);
			put(b, day + i * 900000L, 0.25);
		}
		String txt = run(ReportType.CHANNEL_MSCONS, Report.FILETYPE_HTML, 900, day, day + 3600000L, null, channel(a, 1), channel(b, 1));
		// b never gets a short name, so only a's file is written.
		assertEquals(1, txt.split("### ").length - 1, txt);
		assertTrue(txt.contains("NAD+DP+DE0001234567890000000000000000004::60'") && txt.contains("UNZ+1+294424'"), txt);
	}

	/** Two meters read every quarter hour: 1000 + 0.5*i and 2000 + 3*i; the readings at each day start. */
	@Test
	void meterCount33() throws Exception {
		Device meters = device("Zaehlerstaende", 900, "Zaehler1", "Zaehler2");
		// Both channels take the meter-count type, and meters.store() persists it.
		for (Channel c : meters.channels())
			c.setType(Channel.TYPE_METERCOUNT);
		meters.store();
		for (int i = 1; i <= 192; i++)
			put(meters, day + i * 900000L, 1000 + 0.5 * i, 2000 + 3 * i);
		String csv = run(ReportType.CHANNEL_METERCOUNT, Report.FILETYPE_CSV, 86400, day + 86400000L, day + 2 * 86400000L, null,
				channel(meters, 1), channel(meters, 2));
		// The report runs from 02.03 to 03.03. At 02.03 00:00 (i = 96) the readings are 1048 and
		// 2288; at 03.03 (i = 192) they are 1096 and 2576.
		assertTrue(csv.contains("Zaehler1;kWh;1048,000;1096,000"), csv);
		assertTrue(csv.contains("Zaehler2;kWh;2288,000;2576,000"), csv);
	}

	/** Two monitorings with their events of today: a file each. */
	@Test
	void event36() throws Exception {
		long now = System.currentTimeMillis();
		for (int n = 1; n <= 2; n++) {
			Monitoring monitoring = new Monitoring(factory);
			monitoring.setName(name + " Ueberwachung" + n);
			monitoring.setType(2);
			keep(monitoring);
			MonitoringEvent e = monitoring.createMonitoringEvent();
			e.setType(2);
			// Events at 00:15 and 00:30 on 01.03 with values 150 and 300. The report window is the
			// current time plus or minus an hour.
			e.setEventTime(day + n * 900000L);
			e.setValue(150 * n);
			keep(e);
		}
		String csv = run(ReportType.EVENT, Report.FILETYPE_CSV, 900, now - 3600000L, now + 3600000L, null,
				Monitoring.find(factory, name + " Ueberwachung1"), Monitoring.find(factory, name + " Ueberwachung2"));
		assertEquals(2, csv.split("### ").length - 1, csv);
		assertTrue(csv.contains(";01.03.2024 00:15;;;;CHANNEL_MAXVALUE;150,00"), csv);
		assertTrue(csv.contains(";01.03.2024 00:30;;;;CHANNEL_MAXVALUE;300,00"), csv);
	}

	/** Two external jobs whose end entries carry 1000 + 1003 and 2000 + 2003 transferred bytes; a third runs 2 * 12.5 hours. */
	@Test
	void jobStat39() throws Exception {
		long now = System.currentTimeMillis();
		for (int n = 1; n <= 3; n++) {
			Job job = new Job(factory);
			job.setName(name + " Extern" + n);
			job.setType(Job.JOBTYPE_EXTERN);
			job.setIsActive(true);
			keep(job);
			for (int k = 0; k < 2; k++) {
				JobLog log = job.createJobLog();
				log.setName(job.getName());
				log.setType(JobLog.JOB_END);
				// Two end entries a job: 1000n + (1000n + 3) bytes, which is 2003 for job 1 and
				// 4003 for job 2.
				log.setTransferredBytes(k == 0 ? 1000 * n : 1000 * n + 3);
				// 60000n ms an entry totals 2 and 4 minutes. Job 3 has 45000000 ms, 12.5 hours, an
				// entry, which totals 25:00:00.
				log.setConnectTime(n < 3 ? 60000L * n : 45000000L);
				keep(log);
			}
		}
		// No report objects are given; the assertions pick this run's jobs out by name.
		String csv = run(ReportType.JOBSTAT, Report.FILETYPE_CSV, 86400, now - 86400000L, now + 86400000L, null);
		assertTrue(csv.contains(name + " Extern1;Täglich;;00:02:00;01.01.1970 00:00:00;2003;"), csv);
		assertTrue(csv.contains(name + " Extern2;Täglich;;00:04:00;01.01.1970 00:00:00;4003;"), csv);
		assertTrue(csv.contains(name + " Extern3;Täglich;;25:00:00;"), csv);
	}

	/** A channel lacking 10:00-10:45 of the first day: 188 values, one gap. */
	@Test
	void errorStat57() throws Exception {
		Device lacking = device("Fehlstatistik", 900, "Bezug");
		for (int i = 1; i <= 192; i++)
			if (i < 40 || i > 43)
				put(lacking, day + i * 900000L, 1);
		String csv = run(ReportType.ERROR_STAT, Report.FILETYPE_CSV, 900, day, day + 2 * 86400000L, null, channel(lacking, 1));
		assertTrue(csv.contains("Fehlstatistik;Bezug;01.03.2024 00:15;03.03.2024 00:00;188;1;0"), csv);
	}

	/** All devices of the database; data set H has 192 sets of 3 channels: 192 * 4. */
	@Test
	void dataStat71() throws Exception {
		String csv = run(ReportType.DATA_STAT, Report.FILETYPE_CSV, 86400, day, day + 2 * 86400000L, null);
		// The report has no objects, so it covers all devices; this run's H row is found by name.
		assertTrue(csv.contains(name + " H;01.03.2024 00:15;03.03.2024 00:00;768;"), csv);
	}

	/** Two M-Bus devices (type 44) with device errors: retries 5, 8, 12 and status 1, 2, 0; retries 50, 80, 120 and status 3 each. */
	@Test
	void mBusStatus74() throws Exception {
		long[][] retries = { { 5, 8, 12 }, { 50, 80, 120 } };
		long[][] status = { { 1, 2, 0 }, { 3, 3, 3 } };
		for (int n = 0; n < 2; n++) {
			Device d = device("MBusStatus" + (n + 1), 900);
			// Type 44 is printed as "TCP" by the report, as the assertions expect.
			d.setType(44);
			d.store();
			for (int k = 0; k < 3; k++) {
				// Errors at 01:00, 02:00 and 03:00. Status sums are 3 and 9, and 7 and 70 equal
				// the last retry count less the first.
				DeviceError e = d.createDeviceError(day + (k + 1) * 3600000L);
				e.setRetryCount(retries[n][k]);
				e.setStatusError(status[n][k]);
				keep(e);
			}
		}
		String csv = run(ReportType.MBUS_STATUS, Report.FILETYPE_CSV, 86400, day, day + 86400000L, null);
		assertTrue(csv.contains("MBusStatus1;TCP;01.03.2024 01:00;01.03.2024 03:00;3;7"), csv);
		assertTrue(csv.contains("MBusStatus2;TCP;01.03.2024 01:00;01.03.2024 03:00;9;70"), csv);
	}

	/** Report start in May: March and April of data set M, peak and work. */
	@Test
	void energyPeak40() throws Exception {
		String csv = run(ReportType.ENERGYPEAK, Report.FILETYPE_CSV, 86400, time(2024, Calendar.MAY, 10, 0, 0), time(2024, Calendar.MAY, 20, 0, 0), null,
				channel(m, 1));
		// Peaks are 3 in March and 7 in April; work is 758 and 1475 kWh.
		assertTrue(csv.contains(name + " M/Bezug;3,000;7,000;kW;758,000;1475,000;kWh"), csv);
	}

	@Test
	void peakList41() throws Exception {
		String csv = run(ReportType.PEAKLIST, Report.FILETYPE_CSV, 900, day, day + 2 * 86400000L,
				new String[] { "SORT_BY_PEAK", "true" }, channel(h, 1), channel(h, 2));
		// Sorted by peak, Heizung (20 kW) comes before Bezug (4 kW).
		assertTrue(csv.indexOf("/Heizung;390") < csv.indexOf("/Bezug;192"), csv);
		assertTrue(csv.contains("/Heizung;390,00;kWh;20,00;kW;02.03.2024 10:00:00"), csv);
		assertTrue(csv.contains("/Bezug;192,00;kWh;4,00;kW;"), csv);
	}

	/** Data set M: a structure over Bezug and Einspeisung (10 * Bezug) and Bezug alone, monthly for 2024. */
	@Test
	void monthSum42() throws Exception {
		Structure both = structure("Monate", channel(m, 1), channel(m, 2));
		String csv = run(ReportType.MONTH_SUM, Report.FILETYPE_CSV, 2592000, day, day + 86400000L, null, both, channel(m, 1));
		// Each month sums Bezug and Einspeisung: 758 + 7580 = 8338 and 1475 + 14750 = 16225; Bezug
		// alone follows.
		assertTrue(csv.contains(";8338,00;758,00\r\n"), csv);
		assertTrue(csv.contains(";16225,00;1475,00\r\n"), csv);
	}

	/** A structure on channel 1 of m with the two months of degree days that gradTag46 describes. */
	private Structure gradTagStructure(String gradTagName, String structureName) throws Exception {
		GradTag gradTag = new GradTag(factory);
		gradTag.setName(gradTagName);
		keep(gradTag);
		double[][] days = { { 300, 330 }, { 200, 220 } };
		// Timestamps 01.04 and 01.05 carry 300/330 and 200/220, the values gradTag46 gives for
		// March and April.
		for (int k = 0; k < 2; k++) {
			GradTagData d = gradTag.createGradTagData();
			d.setTimeStamp(time(2024, Calendar.APRIL + k, 1, 0, 0));
			d.setGradtagzahl(days[k][0]);
			d.setGradtagzahlAVG(days[k][1]);
			keep(d);
		}
		Structure s = structure(structureName, channel(m, 1));
		// The degree days are attached after the structure is kept, so s.store() runs again.
		s.setGradTag(gradTag);
		s.store();
		return s;
	}

	/** Degree days for March 300 (mean 330), for April 200 (mean 220): 757 and 1475 normalised. */
	@Test
	void gradTag46() throws Exception {
		Structure s = gradTagStructure(name, "Gradtage");
		String csv = run(ReportType.GRADTAG, Report.FILETYPE_CSV, 2592000, day, time(2024, Calendar.MAY, 1, 0, 0), null,
				s.structureDataSources().get(0));
		// Normalised: 758 * 330 / 300 = 833.8 and 1475 * 220 / 200 = 1622.5.
		assertTrue(csv.contains(";758,00;833,80;;;;300,00;;330,00"), csv);
		assertTrue(csv.contains(";1475,00;1622,50;;;;200,00;;220,00"), csv);
	}

	// ----------------------------------------------------------------------------------- helpers

	static void mBusData(MBusDevice m, MBusValueType type, long dataTime, double value) throws Exception {
		MBusData d = m.createMBusData();
		// The data record takes the device of its M-Bus device and the type's numeric code.
		d.setDevice(m.getDevice());
		d.setMBusType(type.getType());
		d.setDataTime(dataTime);
		d.setValue(value);
		keep(d);
	}


	static Structure structure(String structureName, Channel... channels) throws Exception {
		Structure s = new Structure(factory);
		// Each structure source gets the 2000 to 2100 window. Sources are kept after the
		// structure, so they are deleted before it.
		s.setName(name + " " + structureName);
		keep(s);
		for (Channel c : channels) {
			StructureDataSource ds = s.createStructureDataSource();
			ds.setChannel(c);
			ds.setValidFrom(validFrom);
			ds.setValidTill(validTill);
			keep(ds);
		}
		return s;
	}


	/** A point of the net over the channels, valid 2000-2100, period 900. */
	static MeasurePos measurePos(Net net, String pointName, Channel... channels) throws Exception {
		MeasurePos mp = net.createMeasurePos();
		mp.setName(name + " " + pointName);
		// Every source is set as incoming.
		mp.setPeriod(900);
		keep(mp);
		for (Channel c : channels) {
			MPDataSource s = mp.createMPDataSource();
			s.setChannel(c);
			s.setIsIn(true);
			s.setValidFrom(validFrom);
			s.setValidTill(validTill);
			keep(s);
		}
		return mp;
	}


	static long time(int year, int month, int dayOfMonth, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field, including milliseconds, before set(). The month is
		// zero-based as in Calendar, and the default time zone applies.
		c.clear();
		c.set(year, month, dayOfMonth, hour, minute, 0);
		return c.getTimeInMillis();
	}

	/** A device of its own location with the channels 1..n of the given names, medium 1. */
	static Device device(String deviceName, int period, String... channels) throws Exception {
		// The location is stored first because the device is created from it; clean() deletes it
		// through getDeviceLocation().
		DeviceLocation location = new DeviceLocation(factory);
		location.setName(name + " " + deviceName);
		location.store();
		Device device = location.createDevice();
		device.setName(name + " " + deviceName);
		device.setPeriod(period);
		device.store();
		// Listed in devices and not in created, because its data needs its own cleanup in clean().
		devices.add(device);
		for (String c : channels) {
			Channel channel = device.createChannel();
			channel.setName(c);
			channel.setMedium(power);
		}
		// The second store persists the channels created after the first.
		device.store();
		return device;
	}

	static Channel channel(Device device, int nr) throws Exception {
		// Linear search by channel number; an unknown number throws IllegalArgumentException.
		for (Channel c : device.channels())
			if (c.getChannelNr() == nr)
				return c;
		throw new IllegalArgumentException("no channel " + nr);
	}

	/** One data set at time with the values of channels 1..n, measured and corrected alike. */
	static void put(Device device, long time, double... values) throws Exception {
		DataSet set = device.createDataSet();
		set.setTimeStamp(time);
		// The set takes the device's period; values[i] goes to channel i + 1.
		set.setPeriod(device.getPeriod());
		for (int i = 0; i < values.length; i++) {
			ChannelData data = set.addChannelData(i + 1);
			data.setValue(values[i]);
			data.setCorrectedValue(values[i]);
		}
		set.store();
	}

	static <T extends DBObject> T keep(T o) throws Exception {
		// Stored before it is listed, so created holds only objects that were stored.
		o.store();
		created.add(o);
		return o;
	}

	static Address address(String addressName, Channel... channels) throws Exception {
		Address a = new Address(factory);
		a.setName(name + " " + addressName);
		// Kept before its sources so they are deleted first, then get the 2000 to 2100 window.
		keep(a);
		for (Channel c : channels) {
			AddressDataSource s = a.createAddressDataSource();
			s.setChannel(c);
			s.setValidFrom(validFrom);
			s.setValidTill(validTill);
			keep(s);
		}
		return a;
	}

	/** A report of the type over the objects, time type free, not yet stored; paras are name, value pairs. */
	static Report report(int type, int fileType, int period, long from, long till, String[] paras, DBObject... objects) throws Exception {
		// paras must have an even length, since paras[i + 1] is read for each name. The report
		// name carries the type number.
		Report report = ReportType.get(factory, type).createReport();
		report.setName(name + " " + type);
		report.setFileType(fileType);
		report.setTimeType(Report.TIMETYPE_FREE);
		report.setPeriod(period);
		report.setFromTime(from);
		report.setTillTime(till);
		if (paras != null)
			for (int i = 0; i < paras.length; i += 2)
				report.setPara(paras[i], paras[i + 1]);
		for (DBObject o : objects)
			report.createReportObject().setDBObject(o);
		return report;
	}

	static String run(int type, int fileType, int period, long from, long till, String[] paras, DBObject... objects) throws Exception {
		// Builds the report with report() and hands it to run(Report).
		return run(report(type, fileType, period, from, till, paras, objects));
	}

	/**
	 * Stores the report, runs it as a job through the service start and returns the text of the
	 * files it wrote, each after a line "### name", in the order of their names.
	 */
	static String run(Report report) throws Exception {
		// A fresh temporary directory. The report must name it before store(), because the job
		// writes there.
		File dir = Files.createTempDirectory("report" + report.getType()).toFile();
		report.setDirName(dir.toString());
		report.store();
		// The job is stored under the report's name, and JobTests.run starts it by that name.
		Job job = JobTests.storeJob(factory, report.getName(), report);
		try {
			JobTests.run(factory, report.getName());
			File[] files = dir.listFiles();
			// Sorted so the files come out in a fixed order by name; each file is read as UTF-8.
			Arrays.sort(files);
			StringBuilder text = new StringBuilder();
			for (File f : files) {
				text.append("### ").append(f.getName()).append('\n');
				text.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).append('\n');
			}
			return text.toString();
		} finally {
			JobTests.delete(job);
			// A copy of the list is walked, so deleting report objects cannot disturb the
			// iteration.
			for (ReportObject o : new ArrayList<ReportObject>(report.reportObjects()))
				o.forceDelete();
			report.forceDelete();
			for (File f : dir.listFiles())
				f.delete();
			dir.delete();
		}
	}

	/**
	 * Degree days as in gradTag46 with an area of 100 and no specific load: the efficiency factor
	 * comes from each month's consumption, (758 * 1.05 + 1475 * 3.07) / 2233 = 2.4.
	 */
	@Test
	void gradTag46RatesTheEfficiencyByTheMonthsConsumption() throws Exception {
		Structure s = gradTagStructure(name + " Effizienz", "Effizienz");
		// An area ratio of value 100 is linked to the structure from validFrom onward.
		frontoffice.Database.Structure.Ratio ratio = new frontoffice.Database.Structure.Ratio(factory);
		ratio.setName(name + " Fläche");
		ratio.setType(frontoffice.Database.Structure.Ratio.TYPE_AREA_SIZE);
		keep(ratio);
		frontoffice.Database.Structure.StructureRatioRel rel = keep(s.createStructureRatioRel(ratio));
		frontoffice.Database.Structure.StructureRatioValue v = rel.createStructureRatioValue();
		v.setValue(100);
		v.setValidFrom(validFrom);
		keep(v);
		// HTML output, covering March and April as in gradTag46.
		String html = run(ReportType.GRADTAG, Report.FILETYPE_HTML, 2592000, day, time(2024, Calendar.MAY, 1, 0, 0), null,
				s.structureDataSources().get(0));
		assertTrue(html.contains("Effizienzklasse berechnet 2.4 [E]"), html);
	}
}
