/*
 * Builds a monthly table that shows a main measuring position's value beside its sub-positions'
 * values and each one's computed share of the main value. execute fills the table, writes it in
 * the report's file type and hands the file to checkWriteMail; writeAllPrint writes HTML to a
 * given writer. Filling the table splits the user objects into main and sub-positions, has
 * CalcDistribution compute the month rows, and lays them out with one column per month.
 */
package frontoffice.Database.Reporting.Customer.Saller.Distribution;

import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValueInterface;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Prozentuale Aufteilung<br>
 * Von Messorten:<br>
 * Hauptwert<br>
 *  Messort A 70%<br>
 * Messort B 30%
 */
public class ReportSallerDistribution extends BasicReport {

	File dir = null; //Verzeichnis des Reports
	
	String dateFormat = "dd.MM.yyyy HH:mm";
	String fileDateFormat = "ddMMyyyyHHmmss";
	
	boolean showCalcValue = false;
	boolean showFromTill = false; //Von bis werden nicht angezeigt
	
	
	public ReportSallerDistribution(Report report) throws Exception {
		super(report);
		if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400) {
			dateFormat = "dd.MM.yyyy HH:mm";
		}
		checkDir(report);
		dir = new File(report.getDirName());		
	}
	
	public void execute() {		
		generateTables();
		writeAll();
	}

	public void writeAllPrint(Writer fw) {
		generateTables();
		writeAllHTML(fw);
	}
	public void writeAll() {
		File file = null;		
		if (report.getFileType() == Report.FILETYPE_HTML) {
			// Each run gets a new file name built from the cleaned report name and a timestamp.
			file = new File(report.getDirName() + System.getProperty("file.separator") + getValidFileName(report.getName()) + "_" + Toolbox.getCurrentTimeString(fileDateFormat) + ".html");
			try {
				OutputStreamWriter fw = Toolbox.getFileWriter(file);
				writeAllHTML(fw);
			} catch (Exception e) {				
				e.printStackTrace();
			}

		} else if (report.getFileType() == Report.FILETYPE_EXCEL) {
			file = new File(report.getDirName() + System.getProperty("file.separator") + getValidFileName(report.getName()) + "_" + Toolbox.getCurrentTimeString(fileDateFormat) + ".xls");
			this.writeAllExcel(file);
		} else if (report.getFileType() == Report.FILETYPE_CSV) {
			file = new File(report.getDirName() + System.getProperty("file.separator") + getValidFileName(report.getName()) + "_" + Toolbox.getCurrentTimeString(fileDateFormat) + ".csv");
			this.writeAllCSV(file);
		}
		// checkWriteMail is called for every file type; when the type is unmatched, the list is
		// empty.
		try {
			ArrayList <File> fileList = new ArrayList<File>();
			if (file != null) {
				fileList.add(file);
			}
			checkWriteMail(report, fileList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clamps the report's end time to now and truncates it to midnight on the first of its month,
	 * in the default time zone. Example: an end of 15 March 10:30 becomes 1 March 00:00, which
	 * leaves the unfinished March out.
	 */
	public long getRealTillTime() {
		long tillTime = report.getTillTime();
		//Ende auf den 1. des Monats setzen
		Calendar cr = Calendar.getInstance();
		//Bis-Zeit kann in der Zukunft liegen
		if (tillTime > System.currentTimeMillis()) {
			tillTime = System.currentTimeMillis();
		}
		cr.setTimeInMillis(tillTime);
		cr.set(Calendar.DAY_OF_MONTH, 1);
		cr.set(Calendar.HOUR_OF_DAY, 0);
		cr.set(Calendar.MINUTE, 0);
		cr.set(Calendar.SECOND, 0);
		cr.set(Calendar.MILLISECOND, 0);		
		tillTime = cr.getTimeInMillis();
		return tillTime;		
	}	
	/**
	 * Tabelleninhalt wird hier erzeugt.<br>
	 */
	public void generateTables() {
		
		// Only this period value produces a table; for any other period, tableList gets nothing
		// from here.
		if (report.getPeriod() == 2592000) {
			generateTablesMonth();
		}
	}
	
	/**
	 * Monatstabelle<br>
	 * Eine oder mehrere Messorte, Hauptmesspunkt ist 100%<br>
	 * Ort---------JAN------Feb<br>
	 * PR2	10000,--	5000,--<br>
	 * Anteil berechnet  50%	70%<br>                     
	 * PR3	10000,--	 5000,--<br>
	 * Anteil berechnet  50%	 30%<br> 
	 * Gesamt:---------20000,--	10000,--<br>
	 * Gesamt:            100%	  100%
	 */
	public void generateTablesMonth() {
		
		try {
			report.getParaInt("START_POSITION");

			long till = getRealTillTime();			
			
			DBObjectList <DBObject> myObjectList = report.userObjects();
			
			//Main Measure
			ArrayList <TimeValueInterface> measurePosList = new ArrayList <TimeValueInterface>();
			TimeValueInterface mainMeasurePos = null;			
			MeasurePos m = null;

			// A position with isIn false is the main one, and if there are several, the last one
			// wins. If there is none, the steps below throw and the message goes to addError.
			for (DBObject o : myObjectList) {
				
				if (o instanceof MeasurePos) {
					m = (MeasurePos)o;
					if (m.isIn()) {
						measurePosList.add(m);								
					} else {
						mainMeasurePos = m;
					}
				}
			}
					
			CalcDistribution calcDistribution = new CalcDistribution(report.getFromTime(), till, mainMeasurePos, measurePosList);
			ArrayList <MonthRow> list = calcDistribution.calc();
			
			
			setMax(list.size());
			int pos = 0;
						 
			MonthResult result = null;					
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
			
			table.addHeader("Messtelle", 40);
			// Each header names the month before the row's timestamp, taken from getMonthTime.
			for (MonthRow row : list) {
				table.addHeader(Toolbox.getTimeString("MMMMMM", row.getMonthTime()), monthExcel);
			}			
			table.setShowSum(false);
					
			
			
			// Row layout: first the main position, then two rows per sub-position (its own value,
			// then its share), then the two total rows.
			int rowSize = list.size() + 1; //Erste Spalte enthält Messstelle
			int col = 0;			
			MyRow myRow1 = null;
			MyRow myRow2 = null;
			
			//Hauptmesspunkt
			int rowIndex = 0;
			myRow1 = table.getRow(rowIndex++, rowSize);
			myRow1.setValue(col, mainMeasurePos.getName());
			for (MonthRow o : list) {				
				col++;
				myRow1.setValue(col, o.getValue());
			}
					
			for (TimeValueInterface measurePos : measurePosList) {										
				col = 0;
				myRow1 = table.getRow(rowIndex++, rowSize);
				pos++;
				reportProgress(pos);
				myRow1.setValue(col, measurePos.getName());
				
				myRow2 = table.getRow(rowIndex++, rowSize);
				myRow2.setValue(col, "Anteil berechnet:");
				
				col++;				
				for (MonthRow o : list) {
														
					result = o.get(measurePos);
					// A sub-position with no value for a month leaves both cells unset, but col
					// still advances so that later months stay aligned.
					if (result != null) {
						myRow1.setValue(col, result.getMonthValue());
						myRow2.setValue(col, result.getCalcValue());
					}					
					col++;
										
				}						
			}	
			col = 0;
			
			myRow1 = table.getRow(rowIndex++, rowSize);
			myRow1.setValue(col, "Gesamt");
			
			myRow2 = table.getRow(rowIndex++, rowSize);
			myRow2.setValue(col, "Gesamt berechnet:");
			col++;
			
			for (MonthRow o : list) {
				// Totals appear only for months whose sub-position values sum above zero, which
				// also skips the NaN shares that a zero sum produces.
				if (o.getMonthSum() > 0.0) {
					myRow1.setValue(col, o.getMonthSum());
					myRow2.setValue(col, o.getCalcSum());
				}
				col++;
			}
		

		} catch (Exception ex) {
			addError(this, ex.getMessage());
			ex.printStackTrace();
		}
	}
	

	
	/**
	 * Adds the whole seconds of time to the calendar from Toolbox.getCalendar(0, 1, 1) and shows
	 * only the clock part, so whole days wrap: 90000000 ms prints the same as 3600000 ms.
	 */
	public String getTime(long time) {		
		Calendar c = Toolbox.getCalendar(0, 1, 1);
		c.add(Calendar.SECOND, (int)(time / 1000));		
		return Toolbox.getTimeString("HH:mm:ss", c.getTime());	    
	}
}
