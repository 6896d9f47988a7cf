/*
 * Builds one ranking table of time-value sources, ordered by average power, and writes it as HTML,
 * Excel or CSV before passing the file list to checkWriteMail. Parameters read in the constructor
 * control sum display, from/till display and how many ranks are kept. execute runs generateTables
 * before writeAll, and writeAllPrint does the same towards a given writer, because the writers
 * work from the tables collected in tableList. Each row's figures come from an AlunnaPeakValue
 * built over the report's from and till time.
 */
package frontoffice.Database.Reporting.Customer.Alunna;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportObject;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ReportAlunnaPeak extends BasicReport {


	File dir = null;
	String dateFormat = "dd.MM.yyyy HH:mm";
	String fileDateFormat = "ddMMyyyyHHmmss";
	boolean showSum = true;
	boolean showFromTill = false;
	int alunnaPeakCount = 0;
	public final static String ALUNNA_PEAK_COUNT = "ALUNNA_PEAK_COUNT";
	public ReportAlunnaPeak(Report report) throws Exception {
		super(report);
		showSum =  report.getParaBoolean("SHOW_SUM");
		showFromTill = report.getParaBoolean("SHOW_FROM_TILL");
		alunnaPeakCount = report.getParaInt(ALUNNA_PEAK_COUNT);
		// For these three period values the date format drops the time of day.
		if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400) {
			dateFormat = "dd.MM.yyyy";
		}
		checkDir(report);
	}

	public void execute()  {
		generateTables();
		writeAll();
	}
	public void writeAllPrint(Writer fw) {
		generateTables();
		writeAllHTML(fw);
	}
	
	/**
	 * The file extension follows the report's file type. An HTML write error is only printed, and
	 * the mail check still runs with that file; for any other file type the list passed on is
	 * empty.
	 */
	public void writeAll() {			
		File file = null;	
		if (report.getFileType() == Report.FILETYPE_HTML) {
			file = new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".html");
			try {
				
				OutputStreamWriter fw = Toolbox.getFileWriter(file);
				writeAllHTML(fw);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}else if (report.getFileType() == Report.FILETYPE_EXCEL) {
			file = new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".xls");
			writeAllExcel(file);
		}else if (report.getFileType() == Report.FILETYPE_CSV) {
			file = new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".csv");
			writeAllCSV(file);
		}
		try {
			ArrayList<File> fileList = new ArrayList<File>();
			if (file != null) {
				fileList.add(file);
			}
			checkWriteMail(report,fileList);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	
	
	/**
	 * Writes one file per collected table, named from the table's own file name, with HTML as the
	 * fallback for any type other than Excel or CSV, and reports progress per table. Any exception
	 * stops the loop and skips the mail step.
	 */
	public void executeDir() {
		
		MyTable table = null;
		File file = null;
		ArrayList<File> fileList = new ArrayList<File>();
		try {
			int pos = 0;
			setMax(tableList.size());
			for(Iterator i=tableList.iterator();i.hasNext();) {
				table = (MyTable) i.next();
				pos++;
				reportProgress(pos);
				if (report.getFileType() == Report.FILETYPE_EXCEL) {
					file = new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(table.getNameForFile(),fileDateFormat)+".xls");
					createFileEXCEL(file,table);
				}else if (report.getFileType() == Report.FILETYPE_CSV) {					
					file = new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(table.getNameForFile(),fileDateFormat)+".csv");
					createFileCSV(file,table);
				}else {
					file = new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(table.getNameForFile(),fileDateFormat)+".html");
					createFileHTML(file,table);
				}
				if (file != null) {
					fileList.add(file);
				}
			}
			
			
			checkWriteMail(report,objectList,fileList);
		}catch(Exception ex) {
			ex.printStackTrace();
		}		
	}

	
	/**
	 * Builds one seven-column table: name, min, max and average power, power unit, sum and unit.
	 * Report objects whose database object is not a TimeValueInterface are skipped but still count
	 * toward progress. Any exception is recorded with addError and leaves the table as far as it
	 * was filled.
	 */
	public void generateTables() {
		TimeValueInterface myObject = null;
		ReportObject c = null;
		try {
			DBObjectList<ReportObject> myList = report.reportObjects();
			setMax(1);
			int pos = 0;
			MyTable table = null;
			table = new MyTable();
			table.setNameObject(report.getName());
			table.setShowSum(showSum);
			table.setShowFromTill(showFromTill);
			tableList.add(table);
			table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
			table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm",report.getFromTime()));
			table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm",report.getTillTime()));
			table.addHeader("Name", 50);
			table.addHeader("Min. Leistung", 20);
			table.addHeader("Max. Leistung", 20);
			table.addHeader("Mittlere Leistung", 20);
			if (showSum) {
				table.addHeader("Einheit", "Summe:", 10);
			}else {
				table.addHeader("Einheit", 10);
			}
			table.addHeaderSum("Verbauch", 20);
			table.addHeader("Einheit",10);
			ArrayList<AlunnaPeakValue> valueList = new ArrayList<AlunnaPeakValue>();
			for(Iterator i=myList.iterator();i.hasNext();) {
				c = (ReportObject) i.next();
				if (c.getDBObject() instanceof TimeValueInterface) {
					myObject = (TimeValueInterface) c.getDBObject();
					valueList.add(new AlunnaPeakValue(myObject,report.getFromTime(),report.getTillTime()));
				}
				pos++;
				reportProgress(pos);
			}
			MyRow myRow = null;
			// Sorting before filling puts the highest average in row 0, so the cut below keeps the
			// top entries. With a count of 3 the loop breaks once index reaches 3, after rows 0 to
			// 2.
			sortByPower(valueList);
			long index = 0;
			for(AlunnaPeakValue p:valueList) {
				// Rows are addressed by a running index with 7 cells, matching the seven headers
				// added above.
				myRow = table.getRow(index, 7);
				myRow.setValue(0, p.getName());
				myRow.setValue(1, p.getMinValue());
				myRow.setValue(2, p.getMaxValue());
				myRow.setValue(3, p.getAvgValue());
				myRow.setValue(4, p.getPowerUnit());
				myRow.setValue(5, p.getSum());
				myRow.setValue(6, p.getUnit());
				index++;
				// a positive peak count limits the ranking to the top entries
				if (alunnaPeakCount > 0 && index >= alunnaPeakCount) {
					break;
				}
			}
		}catch(Exception ex) {
			addError(this, ex.getMessage());
			ex.printStackTrace();
		}
	}
	/**
	 * Orders by average power, highest first. Equal averages compare as 0 and, because
	 * Collections.sort is stable, keep their input order; averages of 2, 5 and 3 end up as 5, 3,
	 * 2.
	 */
	public static synchronized void sortByPower(ArrayList<AlunnaPeakValue> list) {
		Comparator<AlunnaPeakValue> myComparator = new Comparator<AlunnaPeakValue>() {
			public int compare(AlunnaPeakValue o1, AlunnaPeakValue o2) {
				int result = 0;
				if (o1.getAvgValue() > o2.getAvgValue()) {
					result = -1;
				}else if (o1.getAvgValue() < o2.getAvgValue()) {
					result = 1;
				}
				return result;
			}
		};	
		Collections.sort(list,myComparator);
	}
	/**
	 * Scans the source's power values for the largest, starting from value 0 at time 0. Because of
	 * >=, a later equal maximum replaces an earlier one, and an empty range or all-negative values
	 * return that 0/0 entry.
	 */
	public TimeValue getPeak(TimeValueInterface o,long from,long till) {
		TimeValue ret = new TimeValue(0,0);
		for(TimeValue v:o.powerTimeValues(from, till)) {
			if (v.getValue() >= ret.getValue()) {
				ret.setValue(v.getValue());
				ret.setTime(v.getTime());
			}
		}
		return ret;
	}
	
	/**
	 * Loads the report named ReportAlunnaPeak through the test factory and only builds its table,
	 * writing no files. The process exits only when that succeeds.
	 */
	public static void main(String[] args) {
		try {
			DBFactory factory = TestFactory.getFactory();
			Report report = Report.find(factory,"ReportAlunnaPeak");
			Debug.println("Report:"+report.getName());
			ReportAlunnaPeak r= new ReportAlunnaPeak(report);
			r.generateTables();
			System.exit(0);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
