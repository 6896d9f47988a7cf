/*
 * Builds a consumption table for the objects chosen in a Report. Each measuring point, channel or
 * structure data source gets one row, with either one column per calendar month or one column per
 * day of a single month, then a total and the first and last covered time. execute() first fills
 * tableList through generateTables(), which picks the month or day layout from the report period.
 * writeAll() then writes those tables to an HTML, Excel or CSV file in the report directory and
 * hands that file to checkWriteMail. writeAllPrint() builds the same tables but streams HTML to a
 * given writer, and an optional cost centre is cut out of each object name using the
 * START_POSITION and CHAR_COUNT parameters.
 */
package frontoffice.Database.Reporting.Customer.Saller.MonthData;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReportSallerMonthData extends BasicReport {
	java.io.File dir = null;
	String dateFormat = "dd.MM.yyyy HH:mm";
	/**
	 * Pattern for the timestamp suffix added to output file names, so runs in different seconds
	 * write different files.
	 */
	String fileDateFormat = "ddMMyyyyHHmmss";
	boolean showCalcValue = false;
	boolean showFromTill = false;

	/**
	 * Makes sure the report directory exists via checkDir before keeping it in dir; the period
	 * test leaves dateFormat at its initial pattern in every case.
	 */
	public ReportSallerMonthData(Report report) throws Exception {
		super(report);
		// month, week or day period
		if(report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400) {
			dateFormat = "dd.MM.yyyy HH:mm";
		}
		checkDir(report);
		dir = new java.io.File(report.getDirName());
	}

	/**
	 * Order matters: generateTables builds the tables that writeAll then writes out and passes on
	 * for mailing.
	 */
	public void execute() {
		generateTables();
		writeAll();
	}

	@Override
	public void writeAllPrint(Writer fw) {
		generateTables();
		writeAllHTML(fw);
	}

	/**
	 * Output name is report directory, separator, sanitised report name, an underscore, the
	 * ddMMyyyyHHmmss timestamp and an extension matching the file type; for any other file type no
	 * file is written and checkWriteMail gets an empty list.
	 */
	public void writeAll() {
		File file = null;
		// 0 = HTML, 2 = Excel, 1 = CSV
		if(report.getFileType() == Report.FILETYPE_HTML) {
			file = new File(report.getDirName() + (System.getProperty("file.separator")) + getValidFileName(report.getName()) + "_" + Toolbox.getCurrentTimeString(fileDateFormat) + ".html");
			try {
				// A failure opening or writing the HTML file is only printed, and the mail step
				// below still runs.
				OutputStreamWriter fw = Toolbox.getFileWriter(file);
				writeAllHTML(fw);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		else if(report.getFileType() == Report.FILETYPE_EXCEL) {
			file = new File(report.getDirName() + (System.getProperty("file.separator")) + getValidFileName(report.getName()) + "_" + Toolbox.getCurrentTimeString(fileDateFormat) + ".xls");
			writeAllExcel(file);
		}
		else if(report.getFileType() == Report.FILETYPE_CSV) {
			file = new File(report.getDirName() + (System.getProperty("file.separator")) + getValidFileName(report.getName()) + "_" + Toolbox.getCurrentTimeString(fileDateFormat) + ".csv");
			writeAllCSV(file);
		}
		try {
			ArrayList<File> fileList = new ArrayList<File>();
			if(file != null) {
				fileList.add(file);
			}
			checkWriteMail(report, fileList);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caps the report end at the current time, then truncates it to midnight on day 1 of that
	 * month, so an end on day 17 at 14:30 becomes day 1 at 00:00 of the same month.
	 */
	public long getRealTillTime() {
		long tillTime = report.getTillTime();
		Calendar cr = Calendar.getInstance();
		if(tillTime > System.currentTimeMillis()) {
			tillTime = System.currentTimeMillis();
		}
		cr.setTimeInMillis(tillTime);
		cr.set(Calendar.DATE, 1);
		cr.set(Calendar.HOUR_OF_DAY, 0);
		cr.set(Calendar.MINUTE, 0);
		cr.set(Calendar.SECOND, 0);
		cr.set(Calendar.MILLISECOND, 0);

		tillTime = cr.getTimeInMillis();
		return tillTime;
	}

	/**
	 * A period of 2592000 s (30 days) selects the month layout and 86400 s (one day) the day
	 * layout; any other period adds no table.
	 */
	public void generateTables() {
		if(report.getPeriod() == 2592000) {
			generateTablesMonth();
		}
		else if(report.getPeriod() == 86400) {

			generateTablesDay();
		}
	}

	/**
	 * Month columns run from Januar to Dezember regardless of year; the Kostenstelle column exists
	 * only when CHAR_COUNT > 0, and each row writes that cell under the same test so cells stay
	 * aligned with headers.
	 */
	public void generateTablesMonth() {
		try {
			int startPosition = report.getParaInt("START_POSITION");
			int charcount = report.getParaInt("CHAR_COUNT");

			long till = getRealTillTime();

			@SuppressWarnings("unchecked")
			DBObjectList<DBObject> myObjectList = report.userObjects();
			// Progress is reported once per object, so the maximum is the object count.
			setMax(myObjectList.size());
			int pos = 0;
			MyTable table = null;
			table = new MyTable();
			table.setNameObject(getValidFileName(report.getName()));
			table.setShowFromTill(false);
			tableList.add(table);
			table.setTitleDate("");
			table.setShowDate(false);
			table.setDateFormat(dateFormat);
			table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
			table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));

			table.setTitle("Report für " + report.getName());

			int monthExcel = 12;
			table.addHeader("Messort",   40);
			if(charcount > 0) {
				table.addHeader("Kostenstelle",   40);
			}
			table.addHeader("Medium",   	 	 		15);
			table.addHeader("Einheit",	 			10);
			table.addHeader("Januar",   monthExcel);
			table.addHeader("Februar",   			monthExcel);
			table.addHeader("März",   	 	 		monthExcel);
			table.addHeader("April",   	 			monthExcel);
			table.addHeader("Mai",   	 			monthExcel);
			table.addHeader("Juni",   	 			monthExcel);
			table.addHeader("Juli",   	 			monthExcel);
			table.addHeader("August",   			monthExcel);
			table.addHeader("September",   	 		monthExcel);
			table.addHeader("Oktober",   	 		monthExcel);
			table.addHeader("November",   	 		monthExcel);
			table.addHeader("Dezember",  			monthExcel);
			table.addHeader("Gesamt",  				monthExcel);
			table.addHeader("Datum von",   	 		15);
			table.addHeader("Datum bis",  	 		15);
			table.setShowSum(false);
			String messstelle = null;
			String kostenstelle = null;
			String medium = null;
			String einheit = null;
			// Cell texts indexed by Calendar.MONTH (0 = Januar), cleared for each object that has
			// time values.
			String[] wert = new String[12];
			TimeValueInterface ti = null;
			Date von = new Date(0);
			int month = 0;
			double sum = 0.0;
			Calendar c = Calendar.getInstance();
			Date bis = new Date(0);
			ArrayList<TimeValue> values = new ArrayList<TimeValue>();
			for(DBObject o:myObjectList) {
				sum = 0.0;
				pos++;
				reportProgress(pos);
				int rowSize = table.getHeaderSize();
				MyRow myRow = null;

				// Rows are fetched by their 1-based position with the full header width.
				myRow = table.getRow(pos, rowSize);

				if(o instanceof TimeValueInterface) {
					ti = (TimeValueInterface) o;
					values = ti.timeValues(2592000, report.getFromTime(), till);
					for(int i = 0;i < wert.length;i++) {
						wert[i] = "";
					}
					if(values.size() > 0) {
						von = new Date(values.get(0).getTime());
						c.setTime(von);
						// Timestamps move back one month before use: a value stamped day 1, 00:00
						// of February fills the Januar cell, and von becomes one month before the
						// first timestamp while bis stays the last timestamp.
						c.add(Calendar.MONTH, -1);
						von = c.getTime();
						bis = new Date(values.get(values.size() - 1).getTime());
						for(TimeValue tv:values) {
							c.setTimeInMillis(tv.getTime());
							c.add(Calendar.MONTH, -1);
							month = c.get(Calendar.MONTH);
							sum += tv.getValue();
							wert[month] = FOFormat.formatNumber(tv.getValue());
						}
					}
					else {
						// Epoch 0 marks an object without values and later yields empty Datum von
						// and Datum bis cells.
						von = new Date(0);
						bis = new Date(0);
					}
				}
				// Name, medium and unit come from whichever of the three types the object is;
				// these variables live outside the loop and are assigned only in these branches.
				if(o instanceof MeasurePos) {
					MeasurePos measurePos = (MeasurePos) o;
					messstelle = measurePos.getName();
					medium = measurePos.getMedium().getName();
					einheit = measurePos.getMedium().getUnit();

				}
				else if(o instanceof Channel) {
					Channel channel = (Channel) o;
					messstelle = channel.getName();
					medium = channel.getMedium().getName();
					einheit = channel.getMedium().getUnit();
				}
				else if(o instanceof StructureDataSource) {
					StructureDataSource structureDataSource = (StructureDataSource) o;
					messstelle = structureDataSource.getName();
					medium = structureDataSource.getMedium().getName();
					einheit = structureDataSource.getMedium().getUnit();
				}
				// Takes CHAR_COUNT characters starting at START_POSITION as the cost centre and
				// drops the one separator character after it. With start 0 and count 4,
				// "4711-Halle A" gives "4711" and "Halle A". With start 6 and count 4, "Halle 4711
				// Nord" gives "4711" and "Halle Nord". Math.min keeps the index valid when the
				// cost centre ends the name, and names shorter than start+count keep their full
				// text and a null cost centre.
				if(charcount > 0 && messstelle.length() >= (startPosition + charcount)) {
					kostenstelle = messstelle.substring(startPosition, startPosition + charcount);
					// skip the cost centre and the separator character after it
					int restStart = Math.min(startPosition + charcount + 1, messstelle.length());
					if(startPosition > 0) {
						messstelle = messstelle.substring(0,startPosition).trim() + " " + messstelle.substring(restStart);
					}
					else {
						messstelle = messstelle.substring(restStart);
					}
				}
				int col = 0;
				myRow.setValue(col++, messstelle);
				if(charcount > 0) {
					myRow.setValue(col++, kostenstelle);
				}
				myRow.setValue(col++, medium);
				myRow.setValue(col++, einheit);
				// Reset so that a later name too short for a cost centre gets a null cell instead
				// of this one.
				kostenstelle = null;
				for(int i = 0;i < 12;i++) {
					myRow.setValue(col++, wert[i]);
				}
				myRow.setValue(col++, FOFormat.formatNumber(sum));
				// Real dates go in as Date objects, missing ones as empty strings.
				if(von.getTime() > 0) {
					myRow.setValue(col++, von);
					myRow.setValue(col++, bis);
				}
				else {
					myRow.setValue(col++, "");
					myRow.setValue(col++, "");
				}
			}
		}
		catch(Exception ex) {
			addError(this, ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Same row layout as the month version, but with one column per day of the month holding the
	 * report's from time; till is capped at now but not truncated.
	 */
	public void generateTablesDay() {
		try {
			int startPosition = report.getParaInt("START_POSITION");
			int charcount = report.getParaInt("CHAR_COUNT");

			long till = report.getTillTime();

			if(till > System.currentTimeMillis()) {
				till = System.currentTimeMillis();
			}
			@SuppressWarnings("unchecked")
			DBObjectList<DBObject> myObjectList = report.userObjects();
			setMax(myObjectList.size());
			int pos = 0;
			MyTable table = null;
			table = new MyTable();
			table.setNameObject(getValidFileName(report.getName()));
			table.setShowFromTill(false);
			tableList.add(table);
			table.setTitleDate("");
			table.setShowDate(false);
			table.setDateFormat(dateFormat);
			table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
			table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));

			table.setTitle("Report für " + report.getName());

			int monthExcel = 8;
			table.addHeader("Messort",   40);
			if(charcount > 0) {
				table.addHeader("Kostenstelle",   40);
			}
			table.addHeader("Medium",   	 	 		15);
			table.addHeader("Einheit",	 			10);

			Calendar currentMonth = Calendar.getInstance();
			Calendar monthNow = Calendar.getInstance();
			monthNow.setTimeInMillis(System.currentTimeMillis());

			// Day 1 of the from month, plus one month, minus one day is that month's last day, so
			// a from time on day 10 of a 30-day month gives day 30.
			currentMonth.setTimeInMillis(report.getFromTime());
			currentMonth.set(Calendar.DATE, 1);
			currentMonth.add(Calendar.MONTH, 1);

			currentMonth.add(Calendar.DAY_OF_YEAR, -1);

			int monthDays = 0;
			// For the month in progress only days before today get columns, so day 15 gives 14
			// columns; on day 1 the count would be 0 and is raised to 1 so one day column remains.
			if(currentMonth.get(Calendar.MONTH) == monthNow.get(Calendar.MONTH) && currentMonth.get(Calendar.YEAR) == monthNow.get(Calendar.YEAR)) {
				// Jetzt
				monthDays = monthNow.get(Calendar.DATE) - 1;
				if(monthDays <= 0) {
					monthDays = 1;
				}
			}
			else {
				monthDays = currentMonth.get(Calendar.DATE);
			}
			for(int tag = 1;tag <= monthDays;tag++) {
				table.addHeader("" + tag, monthExcel);
			}
			table.addHeader("Gesamt",  				monthExcel);
			table.addHeader("Datum von",   	 		15);
			table.addHeader("Datum bis",  	 		15);
			table.setShowSum(false);
			String messstelle = null;
			String kostenstelle = null;
			String medium = null;
			String einheit = null;
			// One cell per day column, index 0 for day 1.
			String[] wert = new String[monthDays];
			TimeValueInterface ti = null;
			Date von = new Date(0);
			int dayOfMonth = 0;
			double sum = 0.0;
			Calendar c = Calendar.getInstance();
			Date bis = new Date(0);
			ArrayList<TimeValue> values = new ArrayList<TimeValue>();
			for(DBObject o:myObjectList) {
				sum = 0.0;
				pos++;
				reportProgress(pos);
				int rowSize = table.getHeaderSize();
				MyRow myRow = null;

				myRow = table.getRow(pos, rowSize);

				if(o instanceof TimeValueInterface) {
					ti = (TimeValueInterface) o;
					values = ti.timeValues(86400, report.getFromTime(), till);
					for(int i = 0;i < wert.length;i++) {
						wert[i] = "";
					}
					if(values.size() > 0) {
						von = new Date(values.get(0).getTime());
						c.setTime(von);
						// As in the month layout, timestamps move back one day, so a value stamped
						// day 6 at 00:00 fills column 5; values that fall outside currentMonth
						// after the shift are skipped and add nothing to sum.
						c.add(Calendar.DAY_OF_YEAR, -1);
						von = c.getTime();
						bis = new Date(values.get(values.size() - 1).getTime());
						for(TimeValue tv:values) {
							c.setTimeInMillis(tv.getTime());
							c.add(Calendar.DAY_OF_YEAR, -1);
							if(c.get(Calendar.MONTH) != currentMonth.get(Calendar.MONTH) || c.get(Calendar.YEAR) != currentMonth.get(Calendar.YEAR)) {
								continue;
							}
							dayOfMonth = c.get(Calendar.DATE);
							sum += tv.getValue();
							wert[dayOfMonth-1] = FOFormat.formatNumber(tv.getValue());
						}
					}
					else {
						von = new Date(0);
						bis = new Date(0);
					}
				}
				if(o instanceof MeasurePos) {
					MeasurePos measurePos = (MeasurePos) o;
					messstelle = measurePos.getName();
					medium = measurePos.getMedium().getName();
					einheit = measurePos.getMedium().getUnit();

				}
				else if(o instanceof Channel) {
					Channel channel = (Channel) o;
					messstelle = channel.getName();
					medium = channel.getMedium().getName();
					einheit = channel.getMedium().getUnit();
				}
				else if(o instanceof StructureDataSource) {
					StructureDataSource structureDataSource = (StructureDataSource) o;
					messstelle = structureDataSource.getName();
					medium = structureDataSource.getMedium().getName();
					einheit = structureDataSource.getMedium().getUnit();
				}
				if(charcount > 0 && messstelle.length() >= (startPosition + charcount)) {
					kostenstelle = messstelle.substring(startPosition, startPosition + charcount);
					// skip the cost centre and the separator character after it
					int restStart = Math.min(startPosition + charcount + 1, messstelle.length());
					if(startPosition > 0) {
						messstelle = messstelle.substring(0,startPosition).trim() + " " + messstelle.substring(restStart);
					}
					else {
						messstelle = messstelle.substring(restStart);
					}
				}
				int col = 0;
				myRow.setValue(col++, messstelle);
				if(charcount > 0) {
					myRow.setValue(col++, kostenstelle);
				}
				myRow.setValue(col++, medium);
				myRow.setValue(col++, einheit);
				kostenstelle = null;
				for(int i = 0;i < monthDays;i++) {
					myRow.setValue(col++, wert[i]);
				}
				myRow.setValue(col++, FOFormat.formatNumber(sum));
				if(von.getTime() > 0) {
					myRow.setValue(col++, von);
					myRow.setValue(col++, bis);
				}
				else {
					myRow.setValue(col++, "");
					myRow.setValue(col++, "");
				}
			}
		}
		catch(Exception ex) {
			addError(this, ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Converts a millisecond duration to whole seconds, adds them to the calendar from
	 * Toolbox.getCalendar(0, 1, 1) and prints only HH:mm:ss, so whole days do not appear.
	 */
	public String getTime(long time) {
		Calendar c = Toolbox.getCalendar(0, 1, 1);
		c.add(Calendar.SECOND, (int) (time / 1000l));
		return Toolbox.getTimeString("HH:mm:ss", c.getTime());
	}
}
