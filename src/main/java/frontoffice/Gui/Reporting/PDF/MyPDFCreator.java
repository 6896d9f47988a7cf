/*
 * createPDF reads the template line by line and turns each line into a heading, a paragraph, a
 * chart image or a value table in an A4 document with 50-point margins. One TemplateValues
 * instance serves every line, so the object's values for the chart and the statistics are read at
 * most once per report. Each table reads its own values at the period chosen by getPeriod.
 * chartImage and valueTable return finished elements that createPDF adds in template order. The
 * output file is created before writing starts and is deleted again if any step fails.
 */
package frontoffice.Gui.Reporting.PDF;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Gui.Communication.Chart.TimeValueChart;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

/**
 * Writes the PDF report (report type 51) for one object from a text template (the report's data).
 * The template is read line by line:
 * <ul>
 * <li>"#TITLE text" - a heading</li>
 * <li>"#CHART" - a line chart of the object's values in the time range</li>
 * <li>"#TABLE" - a table of the object's values, as hourly values for a range of up to two days,
 * daily values up to 62 days, monthly values beyond</li>
 * <li>"#NEWPAGE" - starts a new page</li>
 * <li>"##..." - a comment</li>
 * <li>any other line - a paragraph; an empty line gives space</li>
 * </ul>
 * Every line may hold the placeholders of {@link TemplateValues}, e.g. "Summe: ${sum} ${unit}".
 * Without an object, #CHART and #TABLE are left out. When writing fails, no file is left behind.
 */
public class MyPDFCreator {

	/**
	 * Shared static fonts: TITLE_FONT is used only for #TITLE lines, HEADER_FONT only for the
	 * table header row, TEXT_FONT for everything else.
	 */
	static final Font TITLE_FONT = new Font(Font.FontFamily.HELVETICA, 16, Font.BOLD);
	static final Font TEXT_FONT = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL);
	static final Font HEADER_FONT = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD);

	/**
	 * A null template is treated like an empty one. The exception of a failing step is rethrown
	 * once the stream is closed and the file removed.
	 */
	public static void createPDF(DBFactory factory, DBObject object, File file, long from, long till, String template) throws Exception {
		TemplateValues values = new TemplateValues(object, from, till);
		Document document = new Document(PageSize.A4, 50, 50, 50, 50);
		// The file is opened before the try, so a failure to create it throws without reaching the
		// delete step.
		FileOutputStream out = new FileOutputStream(file);
		// Set only after document.close() succeeds; the finally block uses it to decide whether to
		// delete the file.
		boolean ok = false;
		try {
			PdfWriter.getInstance(document, out);
			document.open();
			// Stays true until something visible is added. #NEWPAGE, ## comments, and #CHART or
			// #TABLE without an object do not count.
			boolean empty = true;
			BufferedReader reader = new BufferedReader(new StringReader(template == null ? "" : template));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Commands are matched on the trimmed, upper-cased line, so "#title" and "
				// #Chart" work too. ## is checked first, so "##TITLE" stays a comment.
				String cmd = line.trim().toUpperCase();
				if (cmd.startsWith("##")) {
					continue;
				} else if (cmd.startsWith("#TITLE")) {
					// substring(6) drops the six characters of "#TITLE" from the trimmed original
					// line and keeps the title's own case: "#title  Monthly report" gives "Monthly
					// report".
					Paragraph p = new Paragraph(values.replace(line.trim().substring(6).trim()), TITLE_FONT);
					p.setSpacingAfter(8);
					document.add(p);
					empty = false;
				} else if (cmd.equals("#CHART")) {
					if (values.getTimeValueObject() != null) {
						// The chart spans the text width between the margins, 495 points on A4
						// (595 minus 2 × 50).
						document.add(chartImage(values.getTimeValueObject(), values.values(), document.right() - document.left()));
						empty = false;
					}
				} else if (cmd.equals("#TABLE")) {
					if (values.getTimeValueObject() != null) {
						// The table reads values at its own period, independent of the list cached
						// in TemplateValues.
						document.add(valueTable(values.getTimeValueObject(), from, till));
						empty = false;
					}
				} else if (cmd.equals("#NEWPAGE")) {
					document.newPage();
				} else if (line.trim().length() == 0) {
					document.add(new Paragraph(" ", TEXT_FONT));
					empty = false;
				} else {
					// Ordinary lines go through replace untrimmed, so leading spaces stay in the
					// text.
					document.add(new Paragraph(values.replace(line), TEXT_FONT));
					empty = false;
				}
			}
			if (empty) {
				// a PDF needs some content on its page
				document.add(new Paragraph(" ", TEXT_FONT));
			}
			document.close();
			ok = true;
		} finally {
			// The stream is closed on both paths before the file can be deleted.
			out.close();
			// no broken file is left for the mail
			if (!ok) file.delete();
		}
	}

	static Image chartImage(TimeValueInterface object, ArrayList<TimeValue> list, float width) throws Exception {
		TimeValueChart chart = new TimeValueChart(true, "");
		chart.addValues("", object, object.getUnit(), 1.0, list);
		// The chart is rendered at a fixed 913 × 444 pixels and then scaled to the given width at
		// the same ratio: for 495 points the height is 495 × 444 / 913 ≈ 240.7 points.
		BufferedImage img = chart.getChart(913, 444);
		Image image = toImage(img);
		image.scaleToFit(width, width * 444f / 913f);
		image.setAlignment(Element.ALIGN_CENTER);
		return image;
	}

	static Image toImage(BufferedImage img) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// The chart is encoded as PNG bytes in memory, and iText builds its image from those
		// bytes.
		ImageIO.write(img, "png", bo);
		return Image.getInstance(bo.toByteArray());
	}

	/**
	 * Period of the table values: hours up to two days, days up to 62 days, months beyond.
	 */
	static int getPeriod(long from, long till) {
		// Counts whole days, rounded down. A range of 2 days 23 hours counts as 2 and gives hourly
		// values, 3 days gives daily values, and 63 days gives monthly values.
		long days = (till - from) / (86400L * 1000L);
		if (days <= 2) return 3600;
		if (days <= 62) return 86400;
		// 2592000 seconds are 30 days.
		return 2592000;
	}

	/**
	 * The thresholds match the three periods of getPeriod; any period below a day, such as 3600,
	 * shows the time of day too.
	 */
	static String getPattern(int period) {
		if (period >= 2592000) return "MM.yyyy";
		if (period >= 86400) return "dd.MM.yyyy";
		return "dd.MM.yyyy HH:mm";
	}

	static PdfPTable valueTable(TimeValueInterface object, long from, long till) throws Exception {
		int period = getPeriod(from, till);
		return valueTable(object, object.timeValues(period, from, till), period);
	}

	static PdfPTable valueTable(TimeValueInterface object, ArrayList<TimeValue> list, int period) throws Exception {
		SimpleDateFormat df = new SimpleDateFormat(getPattern(period));
		// Two columns, time and value, at 60 % of the text width; the header row repeats on each
		// page the table spans.
		PdfPTable table = new PdfPTable(2);
		table.setWidthPercentage(60);
		table.setHeaderRows(1);
		table.setSpacingBefore(6);
		table.setSpacingAfter(6);
		table.addCell(new PdfPCell(new Phrase("Zeit", HEADER_FONT)));
		// A null unit gives "Wert []".
		table.addCell(new PdfPCell(new Phrase("Wert [" + (object.getUnit() == null ? "" : object.getUnit()) + "]", HEADER_FONT)));
		// A null list gives a table with only its header row.
		if (list != null) {
			for (TimeValue t : list) {
				// Each time is formatted with the period's pattern, e.g. monthly values as
				// "MM.yyyy"; each value is right-aligned with two decimals.
				table.addCell(new PdfPCell(new Phrase(df.format(new Date(t.getTime())), TEXT_FONT)));
				PdfPCell cell = new PdfPCell(new Phrase(FOFormat.formatNumber(t.getValue(), 2), TEXT_FONT));
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				table.addCell(cell);
			}
		}
		return table;
	}
}
