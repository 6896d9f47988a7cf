/*
 * Reads the design template line by line and draws each element straight onto the PDF page at
 * absolute positions. y() measures from the top of the current pageSize, and PAGE changes that
 * size. The value list for the object is loaded at most once and shared by CHART, BARS and TABLE.
 * TABLE may add pages itself, and later elements then go onto the page where the table ended.
 */
package frontoffice.Gui.Reporting.Design;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.Reporting.Report;
import frontoffice.Gui.Analysis.BarChart.BarChart;
import frontoffice.Gui.Analysis.BarChart.BarChartDataSource;
import frontoffice.Gui.Communication.Chart.TimeValueChart;
import frontoffice.Gui.Reporting.Design.Para.DesignTimeRange;
import frontoffice.Gui.Reporting.PDF.TemplateValues;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

/**
 * Writes the design report (report type 49) for one object: a PDF laid out by a design template
 * file, one element a line, positions and sizes in millimetres from the top left corner of the
 * page:
 * <pre>
 * ## comment
 * PAGE [LANDSCAPE]         new A4 page (the first page, portrait, starts by itself)
 * TEXT x y size text       text in the given font size (pt), may hold ${...} placeholders
 * BOLD x y size text       the same in bold
 * LINE x1 y1 x2 y2         a line
 * RECT x y w h             a frame
 * CHART x y w h            line chart of the object's values
 * BARS x y w h             bar chart of the object's values
 * TABLE x y w              table of the object's values, continued on new pages as needed
 * </pre>
 * The values of charts and tables are taken in the period the DesignTimeRange gives (e.g. hourly
 * values for a day report). The placeholders are those of TemplateValues. Without an object,
 * CHART, BARS and TABLE are left out. A faulty line stops the report with an exception naming the
 * line, and no file is left behind.
 */
public class DesignPDFCreator {

	/**
	 * Points per millimetre: 72 pt per inch divided by 25.4 mm per inch, about 2.835, so 10 mm is
	 * about 28.35 pt.
	 */
	static final float MM = 72f / 25.4f;
	/**
	 * Lower limit for table columns, 15 mm above the page bottom; a continued table also starts 15
	 * mm below the top.
	 */
	static final float BOTTOM = 15 * MM;

	/**
	 * Shared between createPdf and table, which starts new pages on the same document.
	 */
	Document document = null;
	PdfWriter writer = null;
	Rectangle pageSize = PageSize.A4;

	public void createPdf(DBFactory factory, File templateFile, String fileName, long from, long till, DesignTimeRange timeRange, DBObject object) throws Exception {
		// A null template gives an empty text and so a single blank page. The file is decoded with
		// the platform's default charset.
		String template = templateFile == null ? "" : new String(Files.readAllBytes(templateFile.toPath()));
		TemplateValues values = new TemplateValues(object, from, till);
		TimeValueInterface t = values.getTimeValueObject();
		// Without a time range, the period is chosen from the length of [from, till] as for a free
		// range.
		int period = (timeRange == null ? DesignTimeRange.get(Report.TIMETYPE_FREE) : timeRange).getPeriod(from, till);
		ArrayList<TimeValue> list = null;
		File file = new File(fileName);
		// Zero margins, since every element is placed at absolute coordinates.
		document = new Document(pageSize, 0, 0, 0, 0);
		FileOutputStream out = new FileOutputStream(file);
		boolean ok = false;
		try {
			writer = PdfWriter.getInstance(document, out);
			document.open();
			PdfContentByte cb = writer.getDirectContent();
			String[] lines = template.split("\r?\n");
			for (int i = 0; i < lines.length; i++) {
				String line = lines[i].trim();
				if (line.length() == 0 || line.startsWith("##")) continue;
				// At most five parts, so a TEXT line keeps the spaces of its text. "TEXT 20 30 12
				// Report for ${name}" gives p[4] = "Report for ${name}".
				String[] p = line.split("\\s+", 5);
				String cmd = p[0].toUpperCase();
				try {
					if (cmd.equals("PAGE")) {
						pageSize = p.length > 1 && p[1].equalsIgnoreCase("LANDSCAPE") ? PageSize.A4.rotate() : PageSize.A4;
						document.setPageSize(pageSize);
						document.newPage();
					} else if (cmd.equals("TEXT") || cmd.equals("BOLD")) {
						// Missing fields raise an array index error, and a bad number raises a
						// parse error. Both are caught below and reported with the line.
						float size = Float.parseFloat(p[3]);
						Font font = new Font(Font.FontFamily.HELVETICA, size, cmd.equals("BOLD") ? Font.BOLD : Font.NORMAL);
						String text = p.length > 4 ? values.replace(p[4]) : "";
						// The template y is the top of the text, and the baseline goes one font
						// size lower. At y 20 on portrait A4 (about 842 pt high), that is 842 −
						// 56.7 − 12 ≈ 773 pt.
						ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, new Phrase(text, font), x(p[1]), y(p[2]) - size, 0);
					} else if (cmd.equals("LINE")) {
						cb.moveTo(x(p[1]), y(p[2]));
						cb.lineTo(x(p[3]), y(p[4]));
						cb.stroke();
					} else if (cmd.equals("RECT")) {
						// A PDF rectangle is given by its lower-left corner, so the template's top
						// edge is lowered by the height.
						cb.rectangle(x(p[1]), y(p[2]) - mm(p[4]), mm(p[3]), mm(p[4]));
						cb.stroke();
					} else if (cmd.equals("CHART") || cmd.equals("BARS")) {
						if (t != null) {
							if (list == null) list = t.timeValues(period, from, till);
							float w = mm(p[3]);
							float h = mm(p[4]);
							BufferedImage img = null;
							if (cmd.equals("CHART")) {
								TimeValueChart chart = new TimeValueChart(true, "");
								chart.addValues("", t, t.getUnit(), 1.0, list);
								// The chart is drawn with as many pixels as the box has points,
								// and scaleAbsolute below fits it to the box.
								img = chart.getChart((int) w, (int) h);
							} else {
								// Day values get day labels (3), 2592000-second values get month
								// labels (4), and anything else gets date and time (0).
								int range = period == 86400 ? 3 : (period == 2592000 ? 4 : 0);
								BarChart chart = new BarChart(null, 1, range, from, till);
								chart.addDataSource(new BarChartDataSource(t.getName(), t, from, till, list));
								img = chart.getChart((int) w, (int) h);
							}
							Image image = toImage(img);
							image.scaleAbsolute(w, h);
							image.setAbsolutePosition(x(p[1]), y(p[2]) - h);
							cb.addImage(image);
						}
					} else if (cmd.equals("TABLE")) {
						if (t != null) {
							if (list == null) list = t.timeValues(period, from, till);
							table(cb, t, list, period, x(p[1]), y(p[2]), mm(p[3]));
						}
					} else {
						throw new Exception("unknown element " + p[0]);
					}
				} catch (Exception e) {
					// The line number is 1-based and counts comment and blank lines too; the
					// original exception is kept as the cause.
					throw new Exception("Design line " + (i + 1) + " \"" + line + "\": " + e.getMessage(), e);
				}
			}
			// a PDF page needs some content
			writer.setPageEmpty(false);
			document.close();
			ok = true;
		} finally {
			// The stream is closed in every case; after a failure the partly written file is
			// deleted.
			out.close();
			if (!ok) file.delete();
		}
	}

	float mm(String s) {
		return Float.parseFloat(s) * MM;
	}

	float x(String s) {
		return mm(s);
	}

	/**
	 * PDF coordinates start at the bottom left, so the distance from the top is subtracted from
	 * the current page height.
	 */
	float y(String s) {
		return pageSize.getHeight() - mm(s);
	}

	/**
	 * Converts the AWT image into a PDF image by encoding it as PNG in memory.
	 */
	static Image toImage(BufferedImage img) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		return Image.getInstance(bo.toByteArray());
	}

	void table(PdfContentByte cb, TimeValueInterface t, ArrayList<TimeValue> list, int period, float x, float top, float width) throws Exception {
		Font textFont = new Font(Font.FontFamily.HELVETICA, 9, Font.NORMAL);
		Font headerFont = new Font(Font.FontFamily.HELVETICA, 9, Font.BOLD);
		SimpleDateFormat df = new SimpleDateFormat(DesignTimeRange.getPattern(period));
		PdfPTable table = new PdfPTable(2);
		table.setTotalWidth(width);
		table.setLockedWidth(true);
		// The first row is a header, repeated on every page the table runs over.
		table.setHeaderRows(1);
		table.addCell(new PdfPCell(new Phrase("Zeit", headerFont)));
		table.addCell(new PdfPCell(new Phrase("Wert [" + (t.getUnit() == null ? "" : t.getUnit()) + "]", headerFont)));
		for (TimeValue v : list) {
			table.addCell(new PdfPCell(new Phrase(df.format(new Date(v.getTime())), textFont)));
			PdfPCell cell = new PdfPCell(new Phrase(FOFormat.formatNumber(v.getValue(), 2), textFont));
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			table.addCell(cell);
		}
		ColumnText ct = new ColumnText(cb);
		ct.addElement(table);
		// The first part goes from the given top down to BOTTOM. Each further part goes on a new
		// page, from 15 mm below the top down to BOTTOM, until ColumnText reports no more text.
		ct.setSimpleColumn(x, BOTTOM, x + width, top);
		int status = ct.go();
		while (ColumnText.hasMoreText(status)) {
			document.newPage();
			ct.setSimpleColumn(x, BOTTOM, x + width, pageSize.getHeight() - BOTTOM);
			status = ct.go();
		}
	}
}
