package frontoffice.Database.Reporting;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.Agreement.CO2Value;
import frontoffice.Database.Agreement.ChannelContractRel;
import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Agreement.ContractGroup;
import frontoffice.Database.Agreement.Price;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Service.Job;
import frontoffice.Service.JobTests;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The chart reports (Jasper templates with charts: peak 26, bar template 31, ISO 3001-3011,
 * consulting 4001-4004), each a stored report run as a job through the service start into HTML,
 * on two devices made once: R, hourly March 2024 on two channels with a contract (0.25, tax 19,
 * CO2 0.5), and Y, daily 2023-2024 on two channels.
 */
@Timeout(value = 110, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ChartReportsTest {

	static DBFactory factory;
	static String name = "ChartReportsTest-" + System.currentTimeMillis();
	static DeviceLocation location;
	static Device deviceR, deviceY;
	static Channel r1, r2, y1, y2;
	static ContractGroup contractGroup;
	static Contract contract;

	@TempDir
	Path dir;

	static long time(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, 0, 0, 0);
		return c.getTimeInMillis();
	}

	@BeforeAll
	static void data() throws Exception {
		factory = JobTests.factory();
		Medium power = Medium.get(factory, 1L);
		location = new DeviceLocation(factory);
		location.setName(name);
		location.store();

		// R: c*10 + 0.5*((i+1) mod 24) + 0.25*day at the end of hour i, 01.03.2024 01:00 ... 31.03. 23:00
		deviceR = location.createDevice();
		deviceR.setName(name + " R");
		deviceR.setPeriod(3600);
		deviceR.store();
		r1 = channel(deviceR, 1, "RBezug", power);
		r2 = channel(deviceR, 2, "RLieferung", power);
		long from = time(2024, 3, 1);
		for (int i = 0; i < 743; i++) {
			DataSet set = deviceR.createDataSet();
			set.setTimeStamp(from + (i + 1) * 3600000L);
			set.setPeriod(3600);
			for (int c = 1; c <= 2; c++) {
				double v = c * 10 + 0.5 * ((i + 1) % 24) + 0.25 * (i / 24);
				ChannelData data = set.addChannelData(c);
				data.setValue(v);
				data.setCorrectedValue(v);
			}
			set.store();
		}

		// Y: c*10 + month index (+5 in 2024) for each day of 2023 and 2024
		deviceY = location.createDevice();
		deviceY.setName(name + " Y");
		deviceY.setPeriod(86400);
		deviceY.store();
		y1 = channel(deviceY, 1, "YBezug", power);
		y2 = channel(deviceY, 2, "YLieferung", power);
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time(2023, 1, 1));
		while (day.get(Calendar.YEAR) < 2025) {
			int month = day.get(Calendar.MONTH);
			int plus = day.get(Calendar.YEAR) == 2024 ? 5 : 0;
			day.add(Calendar.DAY_OF_MONTH, 1);
			DataSet set = deviceY.createDataSet();
			set.setTimeStamp(day.getTimeInMillis());
			set.setPeriod(86400);
			for (int c = 1; c <= 2; c++) {
				ChannelData data = set.addChannelData(c);
				data.setValue(c * 10 + month + plus);
				data.setCorrectedValue(c * 10 + month + plus);
			}
			set.store();
		}

		// k: contract 0.25 (price type 1), tax 19, CO2 0.5 on both R channels
		contractGroup = new ContractGroup(power);
		contractGroup.setName(name);
		contractGroup.store();
		contract = contractGroup.createContract();
		contract.setName(name);
		contract.setType(1);
		contract.setTax(19);
		contract.store();
		Price price = contract.createPrice();
		price.setType(Price.TYPE_HT);
		price.setValue(0.25);
		price.setValidFrom(time(2000, 1, 1));
		price.store();
		CO2Value co2 = contract.createCO2Value();
		co2.setValue(0.5);
		co2.setValidFrom(time(2000, 1, 1));
		co2.store();
		for (Channel c : new Channel[] { r1, r2 }) {
			ChannelContractRel rel = c.createChannelContractRel(contract);
			rel.setValidFrom(time(2000, 1, 1));
			rel.setValidTill(time(2100, 1, 1));
			rel.store();
		}
	}

	static Channel channel(Device device, int nr, String channelName, Medium medium) throws Exception {
		Channel channel = device.createChannel();
		channel.setChannelNr(nr);
		channel.setName(channelName);
		channel.setMedium(medium);
		channel.store();
		return channel;
	}

	@AfterAll
	static void clean() throws Exception {
		if (contract != null) {
			for (Channel c : new Channel[] { r1, r2 })
				if (c != null)
					for (ChannelContractRel rel : new ArrayList<ChannelContractRel>(ChannelContractRel.getAll(c)))
						rel.forceDelete();
			for (Price p : new ArrayList<Price>(Price.getAll(contract)))
				p.forceDelete();
			for (CO2Value v : new ArrayList<CO2Value>(CO2Value.getAll(contract)))
				v.forceDelete();
			contract.forceDelete();
		}
		if (contractGroup != null)
			contractGroup.forceDelete();
		for (Device device : new Device[] { deviceR, deviceY }) {
			if (device == null)
				continue;
			for (Channel c : device.channels())
				ChannelData.delete(device, c.getChannelNr());
			DataSet.delete(device);
			device.forceDelete();
			device.deleteFromDatabase();
		}
		if (location != null)
			location.forceDelete();
	}

	/** Stores a report of that type on the objects, runs it as a job and returns the text of the written HTML files. */
	String run(int type, long from, long till, int period, DBObject... objects) throws Exception {
		return run(type, from, till, period, null, objects);
	}

	String run(int type, long from, long till, int period, String[] paras, DBObject... objects) throws Exception {
		String reportName = name + "-" + type;
		Report report = ReportType.get(factory, type).createReport();
		report.setName(reportName);
		report.setDirName(dir.toString());
		report.setFileType(Report.FILETYPE_HTML);
		report.setTimeType(Report.TIMETYPE_FREE);
		report.setPeriod(period);
		report.setFromTime(from);
		report.setTillTime(till);
		if (paras != null)
			for (int i = 0; i < paras.length; i += 2)
				report.setPara(paras[i], paras[i + 1]);
		for (DBObject o : objects)
			report.createReportObject().setDBObject(o);
		report.store();
		Job job = null;
		try {
			job = JobTests.storeJob(factory, reportName, report);
			JobTests.run(factory, reportName);
			return text(dir);
		} finally {
			JobTests.delete(job);
			for (ReportObject object : new ArrayList<ReportObject>(report.reportObjects()))
				object.forceDelete();
			report.forceDelete();
		}
	}

	/** The text of all HTML files under dir, tags dropped, white space folded. */
	static String text(Path dir) throws IOException {
		StringBuilder b = new StringBuilder();
		try (Stream<Path> files = Files.walk(dir)) {
			for (Path p : files.filter(p -> p.toString().endsWith(".html")).sorted().collect(Collectors.toList()))
				b.append(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).append('\n');
		}
		String t = b.toString().replaceAll("(?s)<style.*?</style>", " ").replaceAll("<[^>]*>", " ")
				.replace("&nbsp;", " ").replaceAll("\\s+", " ");
		return t;
	}

	/** The texts of the SVG charts under dir, each between bars: |label|label|. */
	String svg() throws IOException {
		StringBuilder b = new StringBuilder("|");
		try (Stream<Path> files = Files.walk(dir)) {
			for (Path p : files.filter(p -> p.toString().endsWith(".svg")).sorted().collect(Collectors.toList())) {
				Matcher m = Pattern.compile(">([^<]+)</text>").matcher(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
				while (m.find())
					b.append(m.group(1)).append('|');
			}
		}
		return b.toString();
	}

	static final long MARCH = time(2024, 3, 1), APRIL = time(2024, 4, 1);

	@Test
	void peak26() throws Exception {
		String t = run(26, MARCH, time(2024, 3, 5), 86400, r1);
		assertTrue(t.contains("01.03.2024 23:00 21.50 kW 15.75 kW 378.00 kWh 24"), t);
	}

	@Test
	void barTemplate31() throws Exception {
		String t = run(31, MARCH, APRIL, 86400, r1, r2);
		assertTrue(t.contains("02.03.2024 00:00 1 378.00 618.00"), t);
	}

	@Test
	void isoBar3001() throws Exception {
		String t = run(3001, MARCH, APRIL, 2592000, r1, r2);
		assertTrue(t.contains("RBezug 14,490.50 kWh"), t);
	}

	@Test
	void isoPie3002() throws Exception {
		String t = run(3002, MARCH, APRIL, 2592000, r1, r2);
		assertTrue(t.contains("RLieferung 21,920.50 kWh 60%"), t);
	}

	/** These charts carry their values only in the SVG: the value axis runs up to the day's maximum (21.5). */
	@Test
	void isoCompare3003() throws Exception {
		String t = run(3003, MARCH, APRIL, 3600, r1);
		assertTrue(t.contains("R/RBezug"), t);
		assertTrue(svg().contains("|01.03.2024|1|2|"), svg());
		assertTrue(svg().endsWith("|20,0|22,0|"), svg());
		// a folder entry naming a file: no file can be written, so the job fails (it ended as a success)
		dir = Files.createFile(dir.resolve("bericht.html"));
		assertThrows(AssertionError.class, () -> run(3003, MARCH, APRIL, 3600, r1));
	}

	/** Hourly maximum of RLieferung 31.5: the axis is labelled up to 30. */
	@Test
	void isoCompareMinMax3004() throws Exception {
		String t = run(3004, MARCH, APRIL, 3600, r2);
		assertTrue(t.contains("R/RLieferung"), t);
		assertTrue(svg().contains("|30|Min|Max|"), svg());
		assertTrue(svg().contains("|01|02|03|"), svg());
	}

	/** No values in February 2025, Min and Max markers 0: the report is still written. */
	@Test
	void isoCompareMinMaxWithoutData() throws Exception {
		String t = run(3004, time(2025, 2, 1), time(2025, 3, 1), 3600, r2);
		assertTrue(t.contains("R/RLieferung"), t);
	}

	/** The day before the report start, one axis per channel: RBezug up to 22, RLieferung up to 30. */
	@Test
	void isoCompareTwo3005() throws Exception {
		String t = run(3005, time(2024, 3, 2), APRIL, 3600, r1, r2);
		assertTrue(t.contains("R/RBezug"), t);
		assertTrue(svg().startsWith("|RBezug|RLieferung|1|2|") && svg().contains("|20|22|0|5|"), svg());
	}

	/** Monthly: the months of the year before the report start, January first. */
	@Test
	void isoCompareTwoMonths() throws Exception {
		run(3005, time(2024, 1, 1), time(2025, 1, 1), 2592000, y1, y2);
		assertTrue(svg().startsWith("|YBezug|YLieferung|Jan|Feb|") && svg().contains("|Dec|Monat|"), svg());
	}

	/** Daily with a free time type: the days of the month before, YBezug 16, YLieferung 26; weekly: its weeks KW 05-08. */
	@Test
	void isoCompareTwoDaysAndWeeks() throws Exception {
		run(3005, time(2024, 3, 1), APRIL, 86400, y1, y2);
		assertTrue(svg().contains("|1|2|3|") && svg().contains("|Tag|0|2|4|6|8|10|12|14|16|0|2|"), svg());
		run(3005, time(2024, 3, 1), APRIL, 604800, y1, y2);
		assertTrue(svg().contains("|KW 05|KW 06|KW 07|KW 08|Woche|"), svg());
	}

	/** Weekly sums of both channels stacked, with the values shown: 03.03.-09.03. 7392. */
	@Test
	void isoBarStack3006() throws Exception {
		run(3006, MARCH, APRIL, 604800, new String[] { "PARA_SHOW_CHART_VALUES", "true" }, r1, r2);
		assertTrue(svg().contains("|7,392|"), svg());
	}

	@Test
	void isoCompareBar3007() throws Exception {
		String t = run(3007, MARCH, APRIL, 2592000, r1, r2);
		assertTrue(t.contains("14,490.50 kWh RBezug"), t);
	}

	/** Cumulated daily work of RLieferung up to 21150 (the last day lacks its end value): axis up to 22,000. */
	@Test
	void isoProgression3008() throws Exception {
		String t = run(3008, MARCH, APRIL, 86400, r2);
		assertTrue(t.contains("R/RLieferung"), t);
		assertTrue(svg().contains("|20,000|22,000|Genehmigungswert"), svg());
	}

	/** No values in February 2025 and no limit: the report is still written. */
	@Test
	void isoProgressionWithoutData() throws Exception {
		String t = run(3008, time(2025, 2, 1), time(2025, 3, 1), 86400, r2);
		assertTrue(t.contains("R/RLieferung"), t);
	}

	/** Hourly values of RLieferung up to 39: axis up to 40. */
	@Test
	void isoLimitValue3009() throws Exception {
		String t = run(3009, MARCH, APRIL, 3600, r2);
		assertTrue(t.contains("R/RLieferung"), t);
		assertTrue(svg().contains("|35|40|Grenzwert"), svg());
	}

	/** No values in February 2025 and no limit: the report is still written. */
	@Test
	void isoLimitValueWithoutData() throws Exception {
		String t = run(3009, time(2025, 2, 1), time(2025, 3, 1), 3600, r2);
		assertTrue(t.contains("R/RLieferung"), t);
	}

	@Test
	void isoMulti3010() throws Exception {
		run(3010, MARCH, APRIL, 3600, r1, r2);
		assertTrue(svg().contains("|RBezug Sum: 14490.50 kWh|RLieferung Sum: 21920.50 kWh|"), svg());
	}

	/** Own units "MWh" and "MWH", differing only in case: the chart is still drawn. */
	@Test
	void isoMultiUnitCase() throws Exception {
		r1.setFreeUnit("MWh");
		r1.store();
		r2.setFreeUnit("MWH");
		r2.store();
		try {
			run(3010, MARCH, APRIL, 3600, r1, r2);
			assertTrue(svg().contains("|RLieferung Sum: 21920.50 MWH|"), svg());
		} finally {
			r1.setFreeUnit("");
			r1.store();
			r2.setFreeUnit("");
			r2.store();
		}
	}

	@Test
	void isoCompareYears3011() throws Exception {
		String t = run(3011, time(2024, 1, 1), time(2025, 1, 1), 2592000, y2);
		assertTrue(t.contains("Januar #0000FF #00FF00 #FF0000 2022 620.00 2023 775.00 2024"), t);
	}

	@Test
	void yearMonthPeak4001() throws Exception {
		String t = run(4001, time(2024, 1, 1), time(2025, 1, 1), 2592000, y1);
		assertTrue(t.contains("Jan. 2024 0 465.000"), t);
		assertTrue(t.contains("JahresArbeit: 7508.000"), t);
	}

	@Test
	void monthDayPeak4002() throws Exception {
		String t = run(4002, MARCH, APRIL, 86400, r2);
		assertTrue(t.contains("Friday, 01 March 2024 618.000 31.500 154.50"), t);
		// the last day lacks its end value (01.04. 00:00), so the days run to 30.03.
		assertTrue(t.contains("SummeArbeit: 21150.00"), t);
	}

	/** The weekdays ranked by their summed cost: Saturday the highest, Sunday the lowest. */
	@Test
	void monthCost4003() throws Exception {
		String t = run(4003, MARCH, APRIL, 86400, r1);
		assertTrue(t.contains("1 1. Woche 94.50 96.00"), t);
		assertTrue(t.contains("PosSamstag: 1 PosSonntag: 7"), t);
		// a folder entry naming a file: no file can be written, so the job fails (it ended as a success)
		dir = Files.createFile(dir.resolve("bericht.html"));
		assertThrows(AssertionError.class, () -> run(4003, MARCH, APRIL, 86400, r1));
	}

	/** Y has no values in February 2025: the report is still written. */
	@Test
	void monthCostWithoutData() throws Exception {
		String t = run(4003, time(2025, 2, 1), time(2025, 3, 1), 86400, y1);
		assertTrue(t.contains("Monat Tageskosten"), t);
	}

	@Test
	void scatter4004() throws Exception {
		String t = run(4004, MARCH, APRIL, 3600, r1);
		assertTrue(t.contains("16 16-18 18 114 15.3"), t);
	}

	/** Y from 02.03.2024: the same power each day, so all 31 values fall into one class. */
	@Test
	void scatterEqualValues() throws Exception {
		String t = run(4004, time(2024, 3, 2), APRIL, 86400, y1);
		assertTrue(t.contains("31 100.0"), t);
	}
}
