/*
 * Runs report types that fill user templates (an Excel sheet, a design text, a PDF text template,
 * a PDF form) or export camera pictures, and checks the files and mail they produce. A @BeforeAll
 * step builds one shared device with five hourly channels, two measure types and two structures,
 * and @AfterAll deletes them in dependency order. Each test stores its own report with report(),
 * runs it either as a stored job (runJob) or directly through its type class (runByType), reads
 * what landed in its temporary folder, and deletes the report in a finally block. The camera test
 * also creates a camera device, pictures and a local SMTP server, and swaps the mail system
 * parameters for the run.
 */
package frontoffice.Database.Reporting;

import static org.junit.jupiter.api.Assertions.*;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.SysPara;
import frontoffice.Database.Common.MailLog;
import frontoffice.Database.Communication.DevicePicture;
import frontoffice.Database.Meter.Meter;
import frontoffice.Database.Meter.MeterData;
import frontoffice.Database.Meter.MeterType;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Reporting.Design.ReportTypeDesign;
import frontoffice.Database.Reporting.Formular.ReportTypeFormular;
import frontoffice.Database.Reporting.PDF.ReportTypePDF;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Service.JobTests;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.itextpdf.text.Document;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.TextField;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

/**
 * The template and export reports: Excel template (50), Excel template per structure (53), camera
 * pictures (65), and the types listed only in developer mode, design (49), PDF text template (51)
 * and PDF form (59), which are run through their type class with a job as parent. Data made once:
 * one device with hourly values on 01.03.2024 at 01:00 ... 24:00 (i = 1..24): Bezug i, Heizung
 * 2i, Licht 10+i, Kraft 20+i (with measure types), Wärme 2.
 */
@Timeout(value = 110, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class TemplateReportsTest {

	static DBFactory factory;
	/**
	 * The millisecond suffix keeps the names of locations, devices, structures and reports of this
	 * run apart from rows left by other runs.
	 */
	static String name = "TemplateReportsTest-" + System.currentTimeMillis();
	static DeviceLocation location;
	static Device device;
	static Channel bezug, heizung, licht, kraft, waerme;
	static MeasureType typeLicht, typeKraft;
	static Structure halle, haus;
	static long from;

	/**
	 * An instance field, so JUnit gives every test a fresh folder and files() only ever sees that
	 * test's output.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void data() throws Exception {
		// Taken from JobTests so that the jobs started there run against the same database as the
		// rows created here.
		factory = JobTests.factory();
		Medium power = Medium.get(factory, 1L);
		Calendar c = Calendar.getInstance();
		// clear() drops the current time-of-day fields, so from is exactly 00:00 on 01.03.2024 in
		// the local time zone.
		c.clear();
		c.set(2024, Calendar.MARCH, 1, 0, 0, 0);
		from = c.getTimeInMillis();
		location = new DeviceLocation(factory);
		location.setName(name);
		location.store();
		device = location.createDevice();
		device.setName(name);
		// The hourly device period matches the 3600-second data sets stored below.
		device.setPeriod(3600);
		device.store();
		bezug = channel(1, "Bezug", power);
		heizung = channel(2, "Heizung", power);
		licht = channel(3, "Licht", power);
		kraft = channel(4, "Kraft", power);
		waerme = channel(5, "Waerme", power);
		for (int i = 1; i <= 24; i++) {
			DataSet set = device.createDataSet();
			// Timestamps are from plus i hours, so i=1 is 01:00 and i=24 is 00:00 of the next day;
			// a six-hour report from 00:00 therefore sees i=1..6.
			set.setTimeStamp(from + i * 3600000L);
			set.setPeriod(3600);
			// values[n-1] goes to channel number n, in the order the channels were created: 1
			// Bezug, 2 Heizung, 3 Licht, 4 Kraft, 5 Waerme.
			double[] values = { i, 2 * i, 10 + i, 20 + i, 2 };
			for (int n = 1; n <= 5; n++) {
				ChannelData data = set.addChannelData(n);
				data.setValue(values[n - 1]);
				data.setCorrectedValue(values[n - 1]);
			}
			set.store();
		}
		typeLicht = measureType(name + " Licht");
		typeKraft = measureType(name + " Kraft");
		// Only Licht and Kraft get measure types; the structure report 53 selects its columns by
		// these IDs.
		licht.setMeasureType(typeLicht);
		licht.store();
		kraft.setMeasureType(typeKraft);
		kraft.store();
		// halle groups Licht and Kraft for report 53; haus groups Bezug and Waerme and carries the
		// city for the form report 59.
		halle = structure(name + " Halle", licht, kraft);
		haus = structure(name + " Haus", bezug, waerme);
		haus.setCity("Musterstadt");
		haus.store();
	}

	static Channel channel(int nr, String channelName, Medium medium) throws Exception {
		Channel channel = device.createChannel();
		channel.setChannelNr(nr);
		channel.setName(channelName);
		channel.setMedium(medium);
		channel.store();
		return channel;
	}

	static MeasureType measureType(String typeName) throws Exception {
		MeasureType type = new MeasureType(factory);
		type.setName(typeName);
		type.store();
		return type;
	}

	static Structure structure(String structureName, Channel... channels) throws Exception {
		Structure structure = new Structure(factory);
		structure.setName(structureName);
		structure.store();
		Calendar c = Calendar.getInstance();
		c.clear();
		// The validity window 2000 to 2100 encloses the 2024 data, so every source counts for the
		// whole report period.
		c.set(2000, Calendar.JANUARY, 1);
		long validFrom = c.getTimeInMillis();
		c.set(2100, Calendar.JANUARY, 1);
		// c now holds 01.01.2100 and supplies validTill for every source.
		for (Channel channel : channels) {
			StructureDataSource source = structure.createStructureDataSource();
			source.setName(channel.getName());
			source.setChannel(channel);
			source.setValidFrom(validFrom);
			source.setValidTill(c.getTimeInMillis());
			source.store();
		}
		return structure;
	}

	@AfterAll
	static void clean() throws Exception {
		// Data sources go before their structure, and each list is copied first so deleting does
		// not run against the collection being iterated; the null checks allow cleanup after a
		// data() that failed partway.
		for (Structure s : new Structure[] { halle, haus })
			if (s != null) {
				for (StructureDataSource source : new ArrayList<StructureDataSource>(s.structureDataSources()))
					source.forceDelete();
				s.forceDelete();
			}
		// Channel data and data sets are deleted before the device that owns them.
		if (device != null) {
			for (Channel c : device.channels())
				ChannelData.delete(device, c.getChannelNr());
			DataSet.delete(device);
			device.forceDelete();
			device.deleteFromDatabase();
		}
		for (MeasureType t : new MeasureType[] { typeLicht, typeKraft })
			if (t != null)
				t.forceDelete();
		if (location != null)
			location.forceDelete();
	}

	/** A stored report of that type on the objects, from 01.03.2024 00:00 for hours. */
	Report report(ReportType type, int fileType, int hours, byte[] data, String[] paras, DBObject... objects) throws Exception {
		// The name ends with the type number, so reports of different types stay distinguishable.
		Report report = type.createReport();
		report.setName(name + "-" + type.getType());
		report.setDirName(dir.toString());
		report.setFileType(fileType);
		report.setTimeType(Report.TIMETYPE_FREE);
		report.setPeriod(3600);
		report.setFromTime(from);
		// The end is from plus the given hours; 6 gives 00:00 to 06:00, 24 the whole day.
		report.setTillTime(from + hours * 3600000L);
		report.setData(data);
		// paras alternate key and value, so the array length must be even or the index i+1 runs
		// past the end.
		for (int i = 0; i < paras.length; i += 2)
			report.setPara(paras[i], paras[i + 1]);
		// Each given object becomes one report object of the report.
		for (DBObject o : objects)
			report.createReportObject().setDBObject(o);
		report.store();
		return report;
	}

	/** Runs the report as a stored job through the service start. */
	void runJob(Report report) throws Exception {
		Job job = null;
		try {
			// The job is stored under the report's name, and run looks it up by that same name;
			// the finally block removes it whether the run passes or throws.
			job = JobTests.storeJob(factory, report.getName(), report);
			JobTests.run(factory, report.getName());
		} finally {
			JobTests.delete(job);
		}
	}

	/** Runs the report through its type class with a job as parent, as the service does for types it lists. */
	static void runByType(ReportType type, Report report) throws Exception {
		// The job is never stored; it exists only as the parent handed to execute.
		Job job = new Job(factory);
		job.setName(report.getName());
		job.setType(Job.JOBTYPE_REPORT);
		job.setReport(report);
		type.execute(job, report);
	}

	static void delete(Report report) throws Exception {
		for (ReportObject object : new ArrayList<ReportObject>(report.reportObjects()))
			object.forceDelete();
		for (ReportItem item : new ArrayList<ReportItem>(report.reportItems()))
			item.forceDelete();
		report.forceDelete();
	}

	List<Path> files(String suffix) throws IOException {
		// The walk is recursive because reports write into subfolders (per channel, per meter);
		// try-with-resources closes the directory stream.
		try (Stream<Path> files = Files.walk(dir)) {
			// Sorting the full paths gives a fixed order, which the camera test relies on when
			// checking bild1 before bild3.
			return files.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
		}
	}

	String pdfText(Path file) throws IOException {
		PdfReader reader = new PdfReader(file.toString());
		try {
			StringBuilder b = new StringBuilder();
			// iText numbers pages from 1, so the loop runs 1 to getNumberOfPages inclusive.
			for (int page = 1; page <= reader.getNumberOfPages(); page++)
				b.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
			return b.toString();
		} finally {
			reader.close();
		}
	}

	static Workbook workbook(Path file) throws Exception {
		// WorkbookFactory picks xls or xlsx from the content, so both template tests read through
		// this one helper.
		try (InputStream in = new FileInputStream(file.toFile())) {
			return WorkbookFactory.create(in);
		}
	}

	/** Excel template with B3 = SUM(B5:B200): one file per channel, the sum over the day's work. */
	@Test
	void excelTemplate50() throws Exception {
		HSSFWorkbook template = new HSSFWorkbook();
		// The formula sits in B3 (row index 2, column index 1) and sums B5:B200, where the data
		// lands with ROW_START 5 and COLUMN_WORK 2.
		template.createSheet("Data").createRow(2).createCell(1).setCellFormula("SUM(B5:B200)");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		template.write(out);
		template.close();
		Report report = report(ReportType.get(factory, 50), Report.FILETYPE_EXCEL, 24, out.toByteArray(),
				new String[] { "TEMPLATE", "vorlage.xls", "ROW_START", "5", "COLUMN_DATE", "1", "COLUMN_WORK", "2", "COLUMN_POWER", "3" },
				bezug, heizung);
		// Switched to one file per report object after report() already stored it, hence the
		// second store; two channels give two files.
		report.setOneFile(false);
		report.store();
		try {
			runJob(report);
			List<Path> files = files(".xls");
			assertEquals(2, files.size(), files.toString());
			for (Path file : files) {
				try (Workbook wb = workbook(file)) {
					double sum = wb.getSheetAt(0).getRow(2).getCell(1).getNumericCellValue();
					// Each file lies in a folder named after its channel: Bezug sums 1+…+24 = 300,
					// Heizung twice that, 600.
					assertEquals(file.getParent().getFileName().toString().equals("Bezug") ? 300 : 600, sum, 1e-9, file.toString());
				}
			}
		} finally {
			delete(report);
		}
	}

	/** xlsx template per structure, the columns by measure type: 01:00 Licht 11, Kraft 21. */
	@Test
	void excelObject53() throws Exception {
		XSSFWorkbook template = new XSSFWorkbook();
		template.createSheet("Data");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		template.write(out);
		template.close();
		// PARA_MEASURETYP_1 and _2 carry the measure type IDs that fill the second and third
		// columns, after the date column.
		Report report = report(ReportType.get(factory, 53), Report.FILETYPE_EXCEL, 24, out.toByteArray(),
				new String[] { "TEMPLATE", "vorlage.xlsx", "ROW_START", "2", "COLUMN_DATE", "1",
						"PARA_MEASURETYP_1", String.valueOf(typeLicht.getID()), "PARA_MEASURETYP_2", String.valueOf(typeKraft.getID()) },
				halle);
		try {
			runJob(report);
			List<Path> files = files(".xlsx");
			assertEquals(1, files.size(), files.toString());
			try (Workbook wb = workbook(files.get(0))) {
				Sheet sheet = wb.getSheetAt(0);
				// With ROW_START 2 the header is expected at row index 1 and the first values at
				// row index 2.
				Row header = sheet.getRow(1);
				assertTrue(header.getCell(1).getStringCellValue().startsWith(typeLicht.getName()), header.getCell(1).getStringCellValue());
				Row first = sheet.getRow(2);
				// The first data row is the earliest data set, 01:00, that is from plus one hour.
				assertEquals(from + 3600000L, first.getCell(0).getDateCellValue().getTime());
				// At i=1 Licht is 10+1 = 11 and Kraft 20+1 = 21.
				assertEquals(11, first.getCell(1).getNumericCellValue(), 1e-9);
				assertEquals(21, first.getCell(2).getNumericCellValue(), 1e-9);
			}
		} finally {
			delete(report);
		}
	}

	/** Without row start and date column the header goes to row 1 and the dates to column A. */
	@Test
	void excelObject53WithoutRowStartAndDateColumn() throws Exception {
		XSSFWorkbook template = new XSSFWorkbook();
		template.createSheet("Data");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		template.write(out);
		template.close();
		Report report = report(ReportType.get(factory, 53), Report.FILETYPE_EXCEL, 24, out.toByteArray(),
				new String[] { "TEMPLATE", "vorlage.xlsx", "PARA_MEASURETYP_1", String.valueOf(typeLicht.getID()) }, halle);
		try {
			runJob(report);
			List<Path> files = files(".xlsx");
			assertEquals(1, files.size(), files.toString());
			try (Workbook wb = workbook(files.get(0))) {
				// Without ROW_START the first values are expected at row index 1, with the date in
				// column index 0.
				Row first = wb.getSheetAt(0).getRow(1);
				assertEquals(from + 3600000L, first.getCell(0).getDateCellValue().getTime());
				assertEquals(11, first.getCell(1).getNumericCellValue(), 1e-9);
			}
		} finally {
			delete(report);
		}
	}

	/** Design template with placeholders, over Bezug 00:00-06:00. */
	@Test
	void design49() throws Exception {
		ReportTypeDesign type = new ReportTypeDesign(factory);
		Report report = report(type, Report.FILETYPE_PDF, 6, "TEXT 10 10 12 Summe ${sum} kWh Max ${max} Anzahl ${count}".getBytes(),
				new String[0], bezug);
		try {
			runByType(type, report);
			List<Path> files = files(".pdf");
			assertEquals(1, files.size(), files.toString());
			String text = pdfText(files.get(0));
			// Bezug over 00:00 to 06:00 holds 1..6: sum 21, maximum 6, six values.
			assertTrue(text.contains("Summe 21.00 kWh Max 6.00 Anzahl 6"), text);
		} finally {
			delete(report);
		}
	}

	/** PDF text template, over Bezug 00:00-06:00. */
	@Test
	void pdf51() throws Exception {
		ReportTypePDF type = new ReportTypePDF(factory);
		Report report = report(type, Report.FILETYPE_PDF, 6, "#TITLE ${name}\nMittel ${avg}".getBytes(), new String[0], bezug);
		try {
			runByType(type, report);
			List<Path> files = files(".pdf");
			assertEquals(1, files.size(), files.toString());
			String text = pdfText(files.get(0));
			// The mean of Bezug 1..6 is 21 / 6 = 3.50.
			assertTrue(text.contains("Mittel 3.50"), text);
		} finally {
			delete(report);
		}
	}

	/** PDF form with fields city, medium and channel, filled per structure over Bezug and Wärme 00:00-06:00. */
	@Test
	void formular59() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter writer = PdfWriter.getInstance(document, out);
		document.open();
		// Each field gets a 20-point-high box, 40 points below the previous one, starting at y =
		// 800.
		int y = 800;
		for (String field : new String[] { "city", "medium", "channel" }) {
			TextField text = new TextField(writer, new Rectangle(50, y, 300, y + 20), field);
			writer.addAnnotation(text.getTextField());
			y -= 40;
		}
		document.close();
		ReportTypeFormular type = new ReportTypeFormular(factory);
		Report report = report(type, Report.FILETYPE_PDF, 6, out.toByteArray(), new String[0], haus);
		// Item names match the form field names, which is how each value reaches its field.
		report.createReportItem("city").setType(ReportItem.TYPE_CITY);
		ReportItem medium = report.createReportItem("medium");
		medium.setType(ReportItem.TYPE_MEDIUM);
		medium.setDBObject(Medium.get(factory, 1L));
		ReportItem channel = report.createReportItem("channel");
		channel.setType(ReportItem.TYPE_CHANNEL);
		channel.setDBObject(bezug);
		report.store();
		try {
			runByType(type, report);
			List<Path> files = files(".pdf");
			assertEquals(1, files.size(), files.toString());
			PdfReader reader = new PdfReader(files.get(0).toString());
			try {
				// The city comes from the structure haus, set in data().
				assertEquals("Musterstadt", reader.getAcroFields().getField("city"));
				// The medium total covers the haus channels of that medium over six hours: Bezug
				// 21 plus Waerme 6 × 2 = 12 gives 33; Heizung shares the medium but is not in
				// haus.
				assertEquals("33.00", reader.getAcroFields().getField("medium"));
				// Only the Bezug channel counts here: 1+…+6 = 21.
				assertEquals("21.00", reader.getAcroFields().getField("channel"));
			} finally {
				reader.close();
			}
		} finally {
			delete(report);
		}
	}

	/**
	 * Camera device (type 43) with three pictures of camera 1 in the last two months, two of them
	 * in the first half of last month: one picture per month is exported into the meter's folder
	 * and mailed as bilder.zip.
	 */
	@Test
	void camera65() throws Exception {
		Device camera = location.createDevice();
		camera.setName(name + " Kamera");
		camera.setType(43);
		camera.store();
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 12);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
		month.add(Calendar.MONTH, -1);
		// month is the 1st of last month at 12:00; minus 12 hours gives 00:00 of that day, the
		// report start.
		long lastMonth = month.getTimeInMillis() - 12 * 3600000L;
		// The first two pictures fall on the 3rd and 6th of last month; the third slot is filled
		// once month moves on.
		long[] times = { lastMonth + 2 * 86400000L, lastMonth + 5 * 86400000L, 0 };
		month.add(Calendar.MONTH, 1);
		// The 3rd of the current month at 12:00, the one picture of this month.
		times[2] = month.getTimeInMillis() + 2 * 86400000L;
		// Port 0 with dynamicPort lets the server pick a free port, read back after start() with
		// getSmtp().getPort().
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		Report report = null;
		try {
			for (int i = 0; i < times.length; i++) {
				DevicePicture picture = new DevicePicture(camera);
				picture.setName("bild" + (i + 1) + ".jpg");
				picture.setType(1);
				picture.setTimeStamp(times[i]);
				picture.setData(jpeg());
				picture.store();
				// Every picture must produce meter data; the finally block later deletes the
				// meters and meter data found for the camera.
				assertNotNull(picture.getOrCreateMeterData());
			}
			// Started before setMailServer, because the port is only known once the server runs.
			mail.start();
			setMailServer(mail.getSmtp().getPort());
			report = ReportType.get(factory, 65).createReport();
			report.setName(name + "-65");
			report.setDirName(dir.toString());
			report.setTimeType(Report.TIMETYPE_FREE);
			report.setFromTime(lastMonth);
			// The range runs from the start of last month up to now, covering all three
			// timestamps.
			report.setTillTime(System.currentTimeMillis());
			report.setFirstEMail("bilder@localhost");
			report.createReportObject().setDBObject(camera);
			report.store();
			runJob(report);

			List<Path> pictures = files(".jpg");
			// One picture per month: bild1, the earlier of last month's two, and bild3 from this
			// month; bild2 is not exported.
			assertEquals(2, pictures.size(), pictures.toString());
			assertEquals("bild1.jpg", pictures.get(0).getFileName().toString());
			assertEquals("bild3.jpg", pictures.get(1).getFileName().toString());
			// Waits up to 20 seconds for a single message, since the mail may arrive after runJob
			// returns.
			assertTrue(mail.waitForIncomingEmail(20000, 1), "no mail");
			MimeMessage message = mail.getReceivedMessages()[0];
			assertEquals("bilder@localhost", message.getAllRecipients()[0].toString());
			MimeMultipart parts = (MimeMultipart) message.getContent();
			boolean zipped = false;
			// Looks for the attachment named bilder.zip and expects its two entries to match the
			// two exported pictures.
			for (int i = 0; i < parts.getCount(); i++) {
				BodyPart part = parts.getBodyPart(i);
				if ("bilder.zip".equals(part.getFileName())) {
					ArrayList<String> entries = new ArrayList<String>();
					try (ZipInputStream zip = new ZipInputStream(part.getInputStream())) {
						for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
							entries.add(e.getName());
					}
					assertEquals(2, entries.size(), entries.toString());
					zipped = true;
				}
			}
			assertTrue(zipped, "no bilder.zip in the mail");
		} finally {
			// Runs even when assertions fail, so the server stops and the mail parameters return
			// to their former values.
			mail.stop();
			resetMailServer();
			if (report != null) {
				// Mail logs of the report go before the report; the range from 0 to one day ahead
				// covers any written during the run.
				for (MailLog log : new ArrayList<MailLog>(report.mailLogs(0, System.currentTimeMillis() + 86400000L)))
					log.forceDelete();
				delete(report);
			}
			for (DevicePicture p : new ArrayList<DevicePicture>(DevicePicture.getAll(camera)))
				p.forceDelete();
			for (Meter meter : new ArrayList<Meter>(Meter.getAll(camera))) {
				for (MeterData data : new ArrayList<MeterData>(MeterData.getAll(meter)))
					data.forceDelete();
				meter.forceDelete();
			}
			// The camera's meter type is found by the import name DEVICE_ plus the camera ID and
			// deleted if present.
			MeterType meterType = MeterType.findByImportName(factory, "DEVICE_" + camera.getID());
			if (meterType != null)
				meterType.forceDelete();
			camera.forceDelete();
			camera.deleteFromDatabase();
		}
	}

	/**
	 * The three parameters the camera test overwrites; mailParas is index-aligned with this array.
	 */
	static final String[] MAIL_PARAS = { SysPara.EMAILSERVER, SysPara.EMAILPORT, SysPara.EMAILADDRESS };
	/**
	 * Filled by setMailServer and read back by resetMailServer within the same test instance.
	 */
	SysPara[] mailParas = new SysPara[MAIL_PARAS.length];

	/** Points the mail settings at this machine's port, remembering the rows found. */
	void setMailServer(int port) throws Exception {
		// Rows are remembered before any setValue, so a null entry means the parameter did not
		// exist beforehand.
		for (int i = 0; i < MAIL_PARAS.length; i++)
			mailParas[i] = SysPara.get(factory, MAIL_PARAS[i]);
		SysPara.setValue(factory, SysPara.EMAILSERVER, "127.0.0.1");
		SysPara.setValue(factory, SysPara.EMAILPORT, port);
		SysPara.setValue(factory, SysPara.EMAILADDRESS, "reports@localhost");
	}

	/** Puts the remembered mail settings back and deletes the rows this test added. */
	void resetMailServer() throws Exception {
		for (int i = 0; i < MAIL_PARAS.length; i++) {
			SysPara now = SysPara.get(factory, MAIL_PARAS[i]);
			// A row that did not exist before the test but exists now was added by setMailServer
			// and is deleted.
			if (mailParas[i] == null) {
				if (now != null)
					now.forceDelete();
			} else if (now != null) {
				// Both the string and the int value are restored, since the port was set as an int
				// and the server and address as strings.
				now.setStringValue(mailParas[i].getStringValue());
				now.setIntValue(mailParas[i].getIntValue());
				now.store();
			}
		}
	}

	static byte[] jpeg() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 8 × 8 RGB image encoded as JPEG gives every picture valid image data.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}
}
