/*
 * Builds report output from a list of tables, writes it as HTML, semicolon-separated CSV or an
 * Excel .xls workbook through Apache POI, and mails the files produced to the addresses stored on
 * the report. Subclasses fill tableList with MyTable objects, and the writers walk that list table
 * by table, taking each row's cells from MyRow. The Excel writers create a fresh workbook in the
 * workbook field and set the sheet field, and the style, font and cell helpers all work on that
 * shared workbook, so one of the writers (or a subclass) must set it before they are called.
 * Progress goes to an optional ReportListener as a percentage of max, and problems met while
 * building can be gathered in a lazily created error list.
 */
package frontoffice.Database.Reporting;

import frontoffice.Database.Common.MailLog;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Service.JobException;
import frontoffice.Database.Toolbox;
import frontoffice.Util.MailListener;
import frontoffice.Util.MailSender;
import frontoffice.Util.MyTokenizer;
import frontoffice.Util.TimeValueInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellUtil;

/**
 * Implements MailListener so that the MailSender built in checkWriteMail can hand its log text
 * back through writeMailLog.
 */
abstract public class BasicReport implements MailListener {
    /**
     * Set up in the constructor with no grouping and exactly four fraction digits, and used only
     * by format.
     */
    protected NumberFormat nf = null; 
    protected ReportListener listener = null;
    /**
     * Divisor for reportProgress; while it is 0 or below, no progress is reported at all.
     */
    protected int max = 0; // maximale Werte fuer entsprechende Fortschritt
    /**
     * Tables to render, in output order; writeAllHTML, writeAllExcel and writeAllCSV each read the
     * whole list.
     */
    protected ArrayList<MyTable> tableList = new ArrayList<MyTable>();
    /**
     * Stays null unless a subclass assigns it, and is returned as is by getObjectList.
     */
    protected DBObjectList<DBObject> objectList = null;
    
    // EXCEL  
    protected Workbook workbook = null;
    /**
     * Sheet being filled by the current Excel export; the local sheet in getOrCreateSheet hides
     * this field.
     */
    protected Sheet sheet = null;
	
	/**
	 * Created on first use by reportErrors, so null means no error has been added yet.
	 */
	ArrayList<ReportError> reportErrorList = null;
	
	int mailPort = 25;
	
	/**
	 * Source of period, time range, digits, mail addresses, folder and name for every method that
	 * reads report settings.
	 */
	protected Report report = null;
	
	/**
	 * Hour at which a reporting day starts, taken from FODate unless the constructor overrides it.
	 */
	int startHour = 0;
		
	/**
	 * Stores the report, derives startHour and prepares the number format; it does not touch
	 * tableList or the workbook.
	 */
	public BasicReport(Report report) throws Exception {
		this.report = report;
		startHour = FODate.getDayStartHour();

		// For a day period (86400 s) or month period (2592000 s) the hour of the report's from
		// time wins, e.g. a from time at 06:00 gives startHour 6 regardless of the FODate default.
		Calendar ch = Calendar.getInstance();
		ch.setTimeInMillis(report.getFromTime());
		// Bei Monats- bzw. Tagesperiode (in Sekunden) gilt die Startstunde des Berichts
		if (report.getPeriod() == 2592000 || report.getPeriod() == 86400) startHour = ch.get(Calendar.HOUR_OF_DAY);
		
		// With these settings 1234.5 is formatted as 1234.5000 and 0.12345 as 0.1235, using the
		// default locale's decimal separator.
		nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		nf.setMinimumFractionDigits(4);
		nf.setMaximumFractionDigits(4); 
	}
  
	/**
	 * Each subclass writes its own printable output here.
	 */
	abstract public void writeAllPrint(Writer fw);
  
	/**
	 * Hands the writer to a new PrintThread and returns at once without waiting for the output to
	 * finish.
	 */
	public void print(Writer w) {    
		PrintThread t = new PrintThread(this, w);
		t.start();
	} 
  
	/**
	 * NaN is shown as "-" so empty measurements stay visible as a dash instead of "NaN".
	 */
	public String format(double d) {
		String ret = "-";
		if (!Double.isNaN(d)) ret = nf.format(d);
		return ret;
	} 
  
	public void setReportListener(ReportListener l) {
		listener = l;
	}
	
	public void reportMessage(String msg) {
		if (listener != null) listener.reportMessage(msg); 
	}
  
	public void setMax(int m) {
		max = m;
	}
	
	/**
	 * Moves the timestamp back by one report period using MeasurePos.stepTimeBack on a Calendar;
	 * with a period of 0 or less the input is returned unchanged.
	 */
	public long getDateBeforeLong(long t) {
		long ret = t;
		if (report.getPeriod() > 0) {
			Calendar c = Calendar.getInstance();		 
			c.setTimeInMillis(t);
			MeasurePos.stepTimeBack(report.getPeriod(), c);
			ret = c.getTimeInMillis();
		}
		return ret;
	}

	/**
	 * Date version of getDateBeforeLong with the same rule: one period back, or the same Date when
	 * the period is not positive.
	 */
	public Date getDateBefore(Date t) {
		Date ret = t;
		if (report.getPeriod() > 0) {
			Calendar c = Calendar.getInstance();		 
			c.setTime(t);
			MeasurePos.stepTimeBack(report.getPeriod(), c);
			ret = c.getTime();
		}
		return ret;
	}

	/**
	 * Turns a position into a whole percentage of max, truncated, e.g. pos 3 of max 8 gives 37
	 * (37.5 cut off); the max > 0 test keeps a division by zero away.
	 */
	public void reportProgress(int pos) {
		if (listener != null && max > 0) {
			int p = (int)(((double)pos / max) * 100);
			listener.reportProgress(p);
		} 
	}
	  
	/**
	 * Wraps a single file in a list; a null file gives an empty list, and the list overload then
	 * sends nothing because it requires at least one file.
	 */
	public <T extends DBObject>void checkWriteMail(Report report, DBObjectList<T> objects, File file) throws Exception {
		ArrayList<File> fileList = new ArrayList<File>();
		if (file != null) fileList.add(file);
		 checkWriteMail(report, objects, fileList);
	} 
	
	
	/**
	 * Only elements that are also DBObjects are copied, so others do not appear among the object
	 * names in the mail body.
	 */
	public <T extends TimeValueInterface>void checkWriteMailTimeValueInterface(Report report, ArrayList<T> objects, ArrayList<File> fileList) throws Exception {
		DBObjectList<DBObject> list = new DBObjectList<DBObject>(); 
		for (TimeValueInterface t : objects) {
			if (t instanceof DBObject) list.add((DBObject)t);
		}
		checkWriteMail(report, list, fileList);
	} 
	
	/**
	 * Versendet die Files   
	 * @param report
	 * @param objects
	 * @param fileList
	 * @throws Exception
	 */
	public <T extends DBObject> void checkWriteMail(Report report, DBObjectList<T> objects, ArrayList<File> fileList) throws Exception { 
		// Collects recipients from both address fields and sends one mail per address with all
		// files attached, logging each attempt in a MailLog. The first failure stores a failed
		// log, then throws a JobException, so the remaining addresses are not tried.
		MailLog mailLog = null;
		ArrayList<String> emailList = new ArrayList<String>();
		// A field must be longer than one character and at least one file must exist; otherwise
		// that field adds no recipients.
		if (report.getFirstEMail() != null && report.getFirstEMail().length() > 1
			&& fileList.size() > 0) {
			MyTokenizer t = new MyTokenizer(report.getFirstEMail());
			for (String em : t.values()) {
				// indexOf > 0 requires an '@' after the first character, so a token such as
				// "@host" is skipped; trimming happens only after this check.
				if (em.indexOf("@") > 0) emailList.add(em.trim());
			}
		} 
		if (report.getSecEMail() != null && report.getSecEMail().length() > 1
			&& fileList.size() > 0) {
			MyTokenizer t = new MyTokenizer(report.getSecEMail());
			for (String em : t.values()) {
				if (em.indexOf("@") > 0) emailList.add(em.trim());
			}
		} 
		if (emailList.size() > 0) {
			DBFactory factory = report.getDBFactory();
			MailSender mailSender = new MailSender(this, factory);
			// Subject and body both carry the current time, read twice, so they can differ if the
			// minute changes in between.
			String subject = "Report: " + report.getName()+" vom "+ Toolbox.getCurrentTimeString("dd.MM.yyyy HH:mm");
			
			String text = Toolbox.getCurrentTimeString("dd.MM.yyyy HH:mm") +  "\r\n";
			text += report.getName() + "\r\n";
			// Each object name goes on its own line below the report name, separated by CRLF.
			for (DBObject o : objects) { 
				text += "\r\n" + o.getName();
			}
			
			for (String email : emailList) {
				try { 
					// One MailLog per address: status 1 is stored after a successful send, status
					// 2 with the error text after a failure.
					mailLog = report.createMailLog();
					mailLog.setTargetAddress(email);
					mailLog.setName(report.getName());
					mailLog.setSubject(subject);
					mailSender.send(email, subject, text, fileList);
					mailLog.setStatus(1);
					mailLog.store();
				} catch (Exception e) {
					mailLog.setStatus(2);
					mailLog.setErrorText("Error: Mail:" + email + " Report:" + report.getName(), e);
					mailLog.store();
					e.printStackTrace();
					// Leaving the loop with this exception ends the whole mailing at the first
					// failing address.
					throw new JobException("MailError: " + e.getMessage());
				}
			}
		} 
	} 
		
	/**
	 * Versendet eine Bericht  via EMail
	 * @param report
	 * @param fileList
	 * @throws Exception
	 */
	public <T extends DBObject> void checkWriteMail(Report report, ArrayList<File> fileList) throws Exception {
		// Same recipient rules as the overload above, but the body holds only time and report
		// name, and a failed address is logged and skipped so the next address is still tried. No
		// exception from sending or from storing the failed log leaves this loop.
		MailLog mailLog = null;
		ArrayList<String> emailList = new ArrayList<String>();
		if (report.getFirstEMail() != null && report.getFirstEMail().length() > 1
			&& fileList.size() > 0) {
			MyTokenizer t = new MyTokenizer(report.getFirstEMail());
			for (String em : t.values()) {
				if (em.indexOf("@") > 0) emailList.add(em.trim());
			}
		} 
		if (report.getSecEMail() != null && report.getSecEMail().length() > 1
			&& fileList.size() > 0) {
			MyTokenizer t = new MyTokenizer(report.getSecEMail());
			for (String em : t.values()) {
				if (em.indexOf("@") > 0) emailList.add(em.trim());
			}
		} 
		if (emailList.size() > 0) {
			DBFactory factory = report.getDBFactory();			
			String subject = "Report: " + report.getName()+" vom "+ Toolbox.getCurrentTimeString("dd.MM.yyyy HH:mm");
			
			String text = Toolbox.getCurrentTimeString("dd.MM.yyyy HH:mm") +  "\r\n";
			text += report.getName() + "\r\n";
 
			// One sender serves every address; the log is created before the try so the catch
			// block always has it.
			MailSender mailSender = new MailSender(this, factory);    			
			
			for (String email : emailList) {
				mailLog = report.createMailLog();
				mailLog.setTargetAddress(email);
				mailLog.setName(report.getName());
				mailLog.setSubject(subject);
				try { 
					mailSender.send(email, subject, text, fileList);
					mailLog.setStatus(1);
					mailLog.store();
				} catch (Exception e) {
					mailLog.setStatus(2);
					mailLog.setErrorText("Error: Mail:" + email + " Report:" + report.getName(), e);
					// Storing the failure is itself guarded, so a broken log store only prints a
					// trace and the loop continues.
					try {
						mailLog.store();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					e.printStackTrace();
				} 
			}
		} 
	}
	
	/**
	 * Truncates to 30 characters first and then swaps characters, e.g. "Plant [A]: 1/2" becomes
	 * "Plant (A)_ 1_2"; the length never changes during the swaps.
	 */
	public String checkSheetName(String s){
		if (s.length() > 30) s = s.substring(0, 30);
		return s.replace('[', '(')
				.replace(']', ')')
				.replace(':','_')
				.replace('/','_')
				.replace('\\','_')
				.replace('*','_');
	}
  
	/**
	 * Writes every table into one HTML page; the title block comes from the first table only, and
	 * the writer is closed after the closing tags. Any exception is printed and ends the output at
	 * that point.
	 */
	public void writeAllHTML(Writer fw) {
		try  {      
			fw.write("<HTML><BODY>\r\n");
			// Kopfzeile 
			if (tableList.size() > 0) {
				// A first header text replaces the date line; the date is shown only when there is
				// no header text and the table asks for it.
				if (tableList.get(0).getHeaderText1() != null) {
					fw.write("<b>"+tableList.get(0).getHeaderText1()+"</b><br>\r\n");
				} else if (tableList.get(0).isShowDate()){
					fw.write("Datum: "+Toolbox.getCurrentTimeString("dd.MM.yyyy")+"\r\n");
					fw.write("<BR>\r\n");
				}
				
				if (tableList.get(0).getHeaderText2() != null) {
					fw.write("<b>"+tableList.get(0).getHeaderText2()+"</b><br>\r\n");
				}
				
				if (tableList.get(0).isShowFromTill()) {
					fw.write("Vom "+tableList.get(0).getDateFrom()+" bis "+ tableList.get(0).getDateTill()+"\r\n");
				}
				fw.write("<BR>\r\n");
			} 
			// max becomes the table count and pos runs 1..n, so the last table reports 100
			// percent, e.g. 4 tables give 25, 50, 75, 100.
			setMax(tableList.size());
			int pos = 0;
			for (MyTable table : tableList ) {
				pos++;
				reportProgress(pos);
				// Titel
				if (table.getTitle() != null && table.getTitle().length() > 0) {
					fw.write("<BR><FONT size=4>"+table.getTitle()+"<BR>\r\n");
					fw.write("</FONT>\r\n");
				}
				// Tabellenheader 
				fw.write("<TABLE BORDER=1>\r\n");
				fw.write("<TR>");
				for (String header : table.getHeader()) {
					fw.write("<TH>"+header+"</TH>");
				} 
				fw.write("</TR>\r\n");
				for (MyRow row : table.rows()) {
					fw.write("<TR>");
					for (int i = 0; i < row.size(); i++) {
						// getValueKomma supplies the display text of each cell; the cell count
						// comes from each row, not from the header.
						fw.write("<TD>"+row.getValueKomma(i)+"</TD>\r\n");
					} 
					fw.write("</TR>\r\n");
				} 
				// Here the total line is nested inside the sum check, so showSumGes has no effect
				// unless showSum is also set.
				if (table.isShowSum()) {
					fw.write("<TR>");
					for (String result : table.getResult()) {
						fw.write("<TD>"+result+"</TD>");
					} 
					fw.write("</TR>\r\n");
					// Total
					if (table.isShowSumGes()) {
						fw.write("<TR>");
						fw.write("<td>Gesamt:</td><TD>"+table.getResultGes()+"</TD>");
						fw.write("</TR>\r\n");
					}
				} 
				fw.write("</TABLE>\r\n");
			}

			fw.write("</BODY></HTML>\r\n");
			fw.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
   
	/**
	 * Writes a single table to its own HTML file using the writer from Toolbox.getFileWriter.
	 * Header cells are plain TD cells, and the total line depends only on showSumGes, independent
	 * of the sum row.
	 */
	public void createFileHTML(File file, MyTable table) {
		try {
			OutputStreamWriter fw = Toolbox.getFileWriter(file);  
			fw.write("<HTML><BODY>\r\n");
			// The date line appears only when there is no first header text, matching
			// writeAllHTML.
			if (table.getHeaderText1() == null && table.isShowDate()) {
				fw.write("Datum: "+Toolbox.getCurrentTimeString("dd.MM.yyyy")+"\r\n");
			}
			fw.write("<BR>\r\n");
			if (table.getHeaderText1() != null) {
				fw.write(table.getHeaderText1()+"<br>\r\n");
			}
			if (table.getHeaderText2() != null) {
				fw.write(table.getHeaderText2()+"<br>\r\n");
			}
			if (table.isShowFromTill()) {
				fw.write("Vom "+table.getDateFrom()+" bis " +table.getDateTill()+"\r\n");
				fw.write("<BR>\r\n");
			}
			if (table.getTitle() != null && table.getTitle().length() > 0) {
				fw.write("<FONT size=4>"+table.getTitle()+"<BR>\r\n");
				fw.write("</FONT>\r\n");
			}
			fw.write("<TABLE BORDER=1>\r\n");
			fw.write("<TR>");
			for (String header : table.getHeader()) {
				fw.write("<TD>"+header+"</TD>");
			} 
			fw.write("</TR>\r\n");
			for (MyRow row : table.rows()) {
				fw.write("<TR>");
				for (int i = 0; i < row.size(); i++) {
					fw.write("<TD>"+row.getValueKomma(i)+"</TD>\r\n");
				} 
				fw.write("</TR>\r\n");
			} 
			if (table.isShowSum()) {
				fw.write("<TR>");
				for (String result : table.getResult()) {
					fw.write("<TD>"+result+"</TD>");
				} 
				fw.write("</TR>\r\n");
			} 
			if (table.isShowSumGes()) {
				fw.write("<TR>");
				fw.write("<td>Gesamt:</td><TD>"+table.getResultGes()+"</TD>");
				fw.write("</TR>\r\n");
			}
			fw.write("</TABLE>\r\n");
			fw.write("</BODY></HTML>\r\n");
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
  
	/**
	 * Writes one table as semicolon-separated text: optional header texts, an optional Vom/bis
	 * line, the header line, the data rows and, when showSum is set, the result line.
	 */
	public void createFileCSV(File file, MyTable table) {
		try {
			OutputStreamWriter fw = Toolbox.getFileWriter(file);
			if (table.getHeaderText1() != null) {
				fw.write(table.getHeaderText1()+"\r\n");
			}
			if (table.getHeaderText2() != null) {
				fw.write(table.getHeaderText2()+"\r\n");
			}
			if (table.isShowFromTill()) {
				fw.write("Vom;"+table.getDateFrom()+";bis;"+ table.getDateTill()+"\r\n");
			}
			// l counts items so that the separator follows each item whose count is below
			// getHeaderSize, e.g. header size 3 with headers a, b, c gives "a;b;c".
			int l = 0;
			for (String header : table.getHeader()) {
				l++;
				if (l < table.getHeaderSize()) {
					fw.write(header+";");
				} else {
					fw.write(header);
				}
			} 
			fw.write("\r\n");
			for (MyRow row : table.rows()) {
				for (int i = 0; i < row.size(); i++) {
					// The last cell of a row gets no trailing semicolon, so a 3-cell row gives
					// "x;y;z".
					if (i < row.size() - 1) {
						fw.write(row.getValueKomma(i)+";");
					} else {
						fw.write(row.getValueKomma(i));
					}
				} 
				fw.write("\r\n");
			} 
			if (table.isShowSum()) {
				l = 0;
				for (String result : table.getResult()) {
					l++;
					if (l < table.getHeaderSize()) {
						fw.write(result+";");
					} else {
						fw.write(result);
					}
				} 
			} 
			// This line break is written even when there is no sum row, ending the file with an
			// empty line.
			fw.write("\r\n");
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
   
	/**
	 * Exports one table to a new .xls file: one sheet named from the object and today's date,
	 * optional header lines merged across columns 0 to 10, a Vom/bis line, the header row, data
	 * rows and optional sum and total rows. Numbers are stored as doubles with a digit format
	 * rather than as text.
	 */
	public void createFileEXCEL(File file, MyTable table) {
		try {	 
			workbook = new HSSFWorkbook();
			
			// getValidSheetName keeps the name within Excel's 31-character limit, so a long object
			// name loses its date suffix first.
			sheet = getOrCreateSheet(0, getValidSheetName(table.getNameObject() + " " + Toolbox.getCurrentTimeString("dd.MM.yyyy")));
  
			workbook.getCreationHelper();
			DataFormat df = workbook.createDataFormat();
  
			CellStyle csSimpleDate = workbook.createCellStyle();
			csSimpleDate.setDataFormat(df.getFormat("dd.MM.yyyy"));
			CellStyle csDate = workbook.createCellStyle();
			csDate.setDataFormat(df.getFormat("dd.MM.yyyy HH:mm:ss"));
			CellStyle csRight = workbook.createCellStyle();
			csRight.setAlignment(HorizontalAlignment.RIGHT);
			
			
			// Daten
			int rowIndex = 0;
			int col = 0;
			Row row = null;
			Cell cell = null;
			// Header 1
			if (table.getHeaderText1() != null && table.getHeaderText1().length() > 0) {
				row = getOrCreateRow(sheet, rowIndex);
				// Merges columns 0 through 10 (11 cells) of this row so the text spans the table
				// width.
				sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, 10));    
				cell = getOrCreateCell(row, col);
				cell.setCellValue(table.getHeaderText1());
				rowIndex++;
			} 
			// Header 2
			if (table.getHeaderText2() != null ) {	
				row = getOrCreateRow(sheet, rowIndex);
				sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, 10));   
				cell = getOrCreateCell(row, col);
				cell.setCellValue(table.getHeaderText2());	
				rowIndex++;
			}	
			// Von Bis
			if (table.isShowFromTill()) {
				// From and till go into columns 0 to 3 as label, value, label, value.
				row = getOrCreateRow(sheet, rowIndex);
				cell = getOrCreateCell(row, 0);
				cell.setCellValue("Vom");
				cell = getOrCreateCell(row, 1);
				cell.setCellValue(table.getDateFrom());
				cell = getOrCreateCell(row, 2);
				cell.setCellValue("bis");
				cell = getOrCreateCell(row, 3);
				cell.setCellValue(table.getDateTill());
				rowIndex++;
			}
			
			int index = 0;
			int excelSize = 0;
			// Tabellenkopf	 
			row = getOrCreateRow(sheet, rowIndex); 
	   		// Width comes from getExcelSize in characters times 256, POI's unit of 1/256
	   		// character, e.g. 20 gives 5120. Without a size the first column gets 4096 (16
	   		// characters) and others are auto-sized to what the column holds at that moment, which
	   		// is the header and any rows above it.
	   		for (String header : table.getHeader()) {
		   		cell = getOrCreateCell(row, col);
				cell.setCellValue(header);
				excelSize = table.getExcelSize(index);
				if (excelSize > 0) {
					sheet.setColumnWidth(index, excelSize * 256);	
				} else  {
					if (col == 0)  {
						sheet.setColumnWidth(index, 4096);
					} else {
						sheet.autoSizeColumn(index);
					}
				}
				index++;
				col++; 
			}   
			
			// Daten
			for (MyRow myRow : table.rows()) {
				// The index is raised before each row, so the first data row lands directly below
				// the header row.
				rowIndex++;
		  		row = getOrCreateRow(sheet, rowIndex);
				for (int i = 0; i < myRow.size(); i++) {
					// Cells that MyRow reports as valid numbers get their double value and a
					// format with that cell's digit count; all others get the plain string.
					if (myRow.isValidNumber(i)) {
						cell = getOrCreateCell(row, i);
						setDigitCellStyle(cell, myRow.getDigits(i));
						cell.setCellValue(myRow.getValueDouble(i));
					} else {
						cell = getOrCreateCell(row, i);	 
						cell.setCellValue(myRow.getValue(i));
					} 
				}
			} // rows
			// Result strings that pass isNumber become doubles via getDouble with the digit count
			// taken from the string; setCSRight then right-aligns the style the cell already has.
			if (table.isShowSum()) {
				col = 0;
				rowIndex++;
		  		row = getOrCreateRow(sheet, rowIndex);
				CellStyle style = null;
				for (String result : table.getResult()) { 
					cell = getOrCreateCell(row, col);
					if (isNumber(result)) {
						cell.setCellValue(getDouble(result));
						setDigitCellStyle(cell, getDigits(result));
					} else {
						cell.setCellValue(result);
					}
					style = setCSRight(cell);
					cell.setCellStyle(style);
					col++;
				} 
				// The total takes two cells in the next row: the label in column 0 and the value
				// in column 1.
				if (table.isShowSumGes()) {
					// Gesamt
					col = 0;
					rowIndex++;
			  		row = getOrCreateRow(sheet, rowIndex);
					cell = getOrCreateCell(row, col);
					cell.setCellValue("Gesamt: ");
					col++; 
					cell = getOrCreateCell(row, col);
					String resultGes = table.getResultGes();
					if (isNumber(resultGes)) {
						cell.setCellValue(getDouble(resultGes));
						setDigitCellStyle(cell, getDigits(resultGes));
					} else {
						cell.setCellValue(resultGes);
					}
					style = setCSRight(cell);
					cell.setCellStyle(style); 
				}
			} 
			// The file is written only after the whole sheet is built; any exception before this
			// point leaves no file from this call.
			FileOutputStream out = new FileOutputStream(file);
			workbook.write(out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 

	/**
	 * Counts characters after the last '.', or after the last ',' when there is no '.'; without
	 * either, or for null, it returns 2. Example: "12,5" gives 1, "3.125" gives 3, "7" gives 2.
	 */
	public int getDigits(String n) {
		int ret = 2;
		if (n != null) {
			int p = n.lastIndexOf(".");
			if (p < 0) p = n.lastIndexOf(",");
			if (p>=0){
				ret =n.length()-p-1;
			}
		}
		return ret;
	}
	
	/**
	 * Data format table used by setDigitCellStyle, created on its first call.
	 */
	DataFormat daf = null;
	/**
	 * Gives the cell a workbook style that matches its current one apart from the number format,
	 * so other cells keep their own format. Only 0 to 4 digits map to a format; any other count
	 * leaves the format as it was. The cell's style is returned so the caller can change it further.
	 */
	public CellStyle setDigitCellStyle(Cell cell, int digits) {
		if (daf == null) daf = workbook.createDataFormat();
	
		CellStyle ret = null;
		ret = cell.getCellStyle();
		if (ret == null) { 
			ret = workbook.createCellStyle();
			cell.setCellStyle(ret);
		}
		// Example: 2 digits selects "###,###,##0.00", so 1234.5 is shown with grouping and two
		// decimals; a digit count of 5 or -1 matches no case.
		switch(digits) {
		case 0: CellUtil.setCellStyleProperty(cell, CellUtil.DATA_FORMAT, daf.getFormat("###,###,##0"));break;
		case 1: CellUtil.setCellStyleProperty(cell, CellUtil.DATA_FORMAT, daf.getFormat("###,###,##0.0"));break;
		case 2: CellUtil.setCellStyleProperty(cell, CellUtil.DATA_FORMAT, daf.getFormat("###,###,##0.00"));break;
		case 3: CellUtil.setCellStyleProperty(cell, CellUtil.DATA_FORMAT, daf.getFormat("###,###,##0.000"));break;
		case 4: CellUtil.setCellStyleProperty(cell, CellUtil.DATA_FORMAT, daf.getFormat("###,###,##0.0000"));break;
		}
		return cell.getCellStyle(); 
	}
   
   
	/**
	 * Returns the sheet at index, renaming an existing one only when its name is null or begins
	 * with "tab" in any case. When the index does not exist yet, sheets are created until it does;
	 * the callers pass 0 on a fresh workbook or count up from 0, so one creation is enough.
	 */
	public Sheet getOrCreateSheet(int index, String name) {
		Sheet sheet = null; 
		if (workbook.getNumberOfSheets() > index) {
			sheet = workbook.getSheetAt(index);
			if (sheet.getSheetName() == null 
			|| sheet.getSheetName().toLowerCase().startsWith("tab")) {
				workbook.setSheetName(index, name);
			}
		} 
		while (sheet == null) {
			sheet = workbook.createSheet(name);
			sheet = workbook.getSheetAt(index);
		}
		return sheet;
	}
  
	/**
	 * Reuses an existing row so that writing again to the same index keeps cells already placed
	 * there.
	 */
	public Row getOrCreateRow(Sheet sheet, int index) {
		Row row = null;
		row = sheet.getRow(index);
		if (row == null) {
			row = sheet.createRow(index);
		}
		return row;
	} 
   
	/**
	 * Besides returning the row, adds a merged region over rows index..endIndex and columns
	 * columStart..columEnd; each call adds another region.
	 */
	public Row getOrCreateMergedRow(Sheet sheet, int index, int endIndex, int columStart, int columEnd) {
		Row row = null;
		row = sheet.getRow(index);
		if (row == null) {
			row = sheet.createRow(index);
		}
		sheet.addMergedRegion(new CellRangeAddress(index, endIndex, columStart, columEnd)); 		
		return row;
	} 
   
	/**
	 * Returns the existing cell when present so its value and style can be overwritten in place.
	 */
	public Cell getOrCreateCell(Row row, int index) {
		Cell cell = row.getCell(index);
		if (cell == null) {
			cell = row.createCell(index); 
		}
		return cell;
	} 
   
	/**
	 * Same lookup as getOrCreateCell; setRowColor and hideGrid use it for cells they have to
	 * create.
	 */
	public Cell getOrCreateCellText(Row row, int index) {
		Cell cell = row.getCell(index);
		if (cell == null) {
			cell = row.createCell(index); 
		}
		return cell;
	} 
   

	/**
	 * Applies the two-digit number format on every call, also to cells that already existed.
	 */
	public Cell getOrCreateCellNumber2(Row row, int index) {
		Cell cell = row.getCell(index);
		if (cell == null) {
			cell = row.createCell(index);
		}
		setDigitCellStyle(cell, 2);
		return cell;
	} 
   
   
	/**
	 * Like getOrCreateCellNumber2 but with three fraction digits.
	 */
	public Cell getOrCreateCellNumber3(Row row, int index) {
		Cell cell = row.getCell(index);
		if (cell == null) {
			cell = row.createCell(index);
		}
		setDigitCellStyle(cell, 3);
		return cell;
	} 
   
	/**
	 * Each of these font getters adds a new bold black Arial font to the current workbook instead
	 * of reusing one; getFontText, getFontTextBold and getFontTextBold12 give identical 12-point
	 * settings.
	 */
	public Font getFontText() {
		Font hSSFFont = workbook.createFont();
		hSSFFont.setFontName("Arial");
		hSSFFont.setFontHeightInPoints((short)12);
		hSSFFont.setBold(true);
		hSSFFont.setColor(IndexedColors.BLACK.getIndex());	
		return hSSFFont;
	}
	
	/**
	 * 8-point variant.
	 */
	public Font getFontText08() {
		Font hSSFFont = workbook.createFont();
		hSSFFont.setFontName("Arial");
		hSSFFont.setFontHeightInPoints((short)8);
		hSSFFont.setBold(true);
		hSSFFont.setColor(IndexedColors.BLACK.getIndex());	
		return hSSFFont;
	}
	
	/**
	 * 10-point variant, same settings as getFontTextBold10.
	 */
	public Font getFontText10() {
		Font hSSFFont = workbook.createFont();
		hSSFFont.setFontName("Arial");
		hSSFFont.setFontHeightInPoints((short)10);
		hSSFFont.setBold(true);
		hSSFFont.setColor(IndexedColors.BLACK.getIndex());	
		return hSSFFont;
	}
	
	
	/**
	 * 12-point variant.
	 */
	public Font getFontTextBold() {
		Font hSSFFont = workbook.createFont();
		hSSFFont.setFontName("Arial");
		hSSFFont.setFontHeightInPoints((short)12);	
		hSSFFont.setBold(true);
		hSSFFont.setColor(IndexedColors.BLACK.getIndex());	
		return hSSFFont;
	}
	
	/**
	 * 10-point variant.
	 */
	public Font getFontTextBold10() {
		Font hSSFFont = workbook.createFont();
		hSSFFont.setFontName("Arial");
		hSSFFont.setFontHeightInPoints((short)10);	
		hSSFFont.setBold(true);
		hSSFFont.setColor(IndexedColors.BLACK.getIndex());	
		return hSSFFont;
	}
	
	
	/**
	 * 12-point variant.
	 */
	public Font getFontTextBold12() {
		Font hSSFFont = workbook.createFont();
		hSSFFont.setFontName("Arial");
		hSSFFont.setFontHeightInPoints((short)12);	
		hSSFFont.setBold(true);
		hSSFFont.setColor(IndexedColors.BLACK.getIndex());	
		return hSSFFont;
	}
	
	
	/**
	 * 16-point variant.
	 */
	public Font getFontTextBold16() {
		Font hSSFFont = workbook.createFont();
		hSSFFont.setFontName("Arial");
		hSSFFont.setFontHeightInPoints((short)16);	
		hSSFFont.setBold(true);
		hSSFFont.setColor(IndexedColors.BLACK.getIndex());	
		return hSSFFont;
	}
	
	/**
	 * Changes the style object the cell already uses to right alignment and the given font and
	 * returns it; a style made in the null branch is not attached, so callers set the returned
	 * style themselves.
	 */
	public CellStyle setCSRight(Cell cell, Font f) {
		CellStyle csRight = cell.getCellStyle();
		if (csRight == null) csRight = workbook.createCellStyle();
		csRight.setAlignment(HorizontalAlignment.RIGHT);
		csRight.setFont(f);
		return csRight;
	}

	
	/**
	 * Same as the two-argument version without touching the font; createFileEXCEL sets the
	 * returned style back on the cell.
	 */
	public CellStyle setCSRight(Cell cell) {
		CellStyle csRight = cell.getCellStyle();
		if (csRight == null) csRight = workbook.createCellStyle();
		csRight.setAlignment(HorizontalAlignment.RIGHT);
		return csRight;
	}
	
	
	/**
	 * Left-aligns the cell's current style in place and returns it, the way writeAllExcel uses it
	 * for text cells.
	 */
	public CellStyle setCSLeft(Cell cell) {
		CellStyle csLeft = cell.getCellStyle();
		if (csLeft == null) csLeft = workbook.createCellStyle();
		csLeft.setAlignment(HorizontalAlignment.LEFT);
		return csLeft;
	}
	
	
	/**
	 * Centres the cell's current style in place and returns it.
	 */
	public CellStyle setCSCenter(Cell cell) {
		CellStyle csCenter = cell.getCellStyle();
		if (csCenter == null) csCenter = workbook.createCellStyle();
		csCenter.setAlignment(HorizontalAlignment.CENTER);
		return csCenter;
	}
	
   
	
	/**
	 * Always creates a new style: left, top-aligned, wrapped text with the given font.
	 */
	public CellStyle getCSLeft(Font f) {
		CellStyle csLeftTop = workbook.createCellStyle(); 
		csLeftTop.setAlignment(HorizontalAlignment.LEFT);
		csLeftTop.setWrapText(true); 
		csLeftTop.setVerticalAlignment(VerticalAlignment.TOP);
		csLeftTop.setFont(f);
		return csLeftTop;
	}
	
	/**
	 * Border arguments are applied in the order top, bottom, left, right.
	 */
	public CellStyle getCSLeft(Font f, BorderStyle t, BorderStyle b, BorderStyle l, BorderStyle r) {
		CellStyle csLeftTop = workbook.createCellStyle();
		csLeftTop.setAlignment(HorizontalAlignment.LEFT);
		csLeftTop.setWrapText(true); 
		csLeftTop.setVerticalAlignment(VerticalAlignment.TOP);
		csLeftTop.setFont(f);
		
		csLeftTop.setBorderTop(t);
		csLeftTop.setBorderBottom(b);
		csLeftTop.setBorderLeft(l);
		csLeftTop.setBorderRight(r);
		
		
		return csLeftTop;
	}
	
	/**
	 * Same as getCSLeft(Font) but aligned to the bottom of the cell.
	 */
	public CellStyle getCSLeftBottom(Font f) {
		CellStyle csLeftTop = workbook.createCellStyle(); 
		csLeftTop.setAlignment(HorizontalAlignment.LEFT);
		csLeftTop.setWrapText(true); 
		csLeftTop.setVerticalAlignment(VerticalAlignment.BOTTOM);
		csLeftTop.setFont(f);
		return csLeftTop;
	}
	
	/**
	 * New style centred both horizontally and vertically with the given font.
	 */
	public CellStyle getCSCenter(Font f) {
		CellStyle csCenter = workbook.createCellStyle(); 
		csCenter.setAlignment(HorizontalAlignment.CENTER); 
		csCenter.setVerticalAlignment(VerticalAlignment.CENTER);
		csCenter.setFont(f);
		return csCenter;
	}
	
	
	/**
	 * Fills cells 0 through till inclusive, e.g. till 5 colours 6 cells; missing cells are first
	 * created with a bold left style, and existing styles get the solid fill in place.
	 */
	public void setRowColor(Row row, short colorIndex, int till) {
		Cell cell = null;
		for (int i = 0; i <= till; i++) {
			cell = row.getCell(i);
			if (cell == null) {
				cell = getOrCreateCellText(row, i);
				cell.setCellStyle(getCSLeft(getFontTextBold()));
			}
			if (cell != null) {
				if (cell.getCellStyle() == null) {
					CellStyle cs = workbook.createCellStyle(); 
					cs.setFillForegroundColor(colorIndex);
					cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);
					cell.setCellStyle(cs);
				} else {
					cell.getCellStyle().setFillForegroundColor(colorIndex);
					cell.getCellStyle().setFillPattern(FillPatternType.SOLID_FOREGROUND);
				}
			}
		}
	}
	
	/**
	 * Paints cells 0 through till with white fill and white borders so the grid lines vanish; new
	 * cells get a fresh style, existing styles are changed in place.
	 */
	public void hideGrid(Row row, int till) {
		Cell cell = null;
		for (int i = 0; i <= till; i++) {
			cell = row.getCell(i);
			if (cell == null) {
				CellStyle style = workbook.createCellStyle(); 
				style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
				style.setFillBackgroundColor(IndexedColors.WHITE.getIndex());
				style.setFillForegroundColor(IndexedColors.WHITE.getIndex());
				style.setBottomBorderColor(IndexedColors.WHITE.getIndex());
				style.setLeftBorderColor(IndexedColors.WHITE.getIndex());
				style.setRightBorderColor(IndexedColors.WHITE.getIndex());
				style.setTopBorderColor(IndexedColors.WHITE.getIndex());
				cell = getOrCreateCellText(row, i);
				cell.setCellStyle(style);
			}
			if (cell != null) {
				if (cell.getCellStyle() == null) {
					CellStyle style = workbook.createCellStyle(); 
					style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
					style.setFillBackgroundColor(IndexedColors.WHITE.getIndex());
					style.setFillForegroundColor(IndexedColors.WHITE.getIndex());
					style.setBottomBorderColor(IndexedColors.WHITE.getIndex());
					style.setLeftBorderColor(IndexedColors.WHITE.getIndex());
					style.setRightBorderColor(IndexedColors.WHITE.getIndex());
					style.setTopBorderColor(IndexedColors.WHITE.getIndex());
					cell.setCellStyle(style);
				} else {
					CellStyle style = cell.getCellStyle();
					style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
					style.setFillBackgroundColor(IndexedColors.WHITE.getIndex());
					style.setFillForegroundColor(IndexedColors.WHITE.getIndex());
					style.setBottomBorderColor(IndexedColors.WHITE.getIndex());
					style.setLeftBorderColor(IndexedColors.WHITE.getIndex());
					style.setRightBorderColor(IndexedColors.WHITE.getIndex());
					style.setTopBorderColor(IndexedColors.WHITE.getIndex());
				}
			}
		}
	}
	
	/**
	 * Existing cells get thin white left, right and top borders and a dotted grey bottom border,
	 * with the last column's right border grey as well; cells that did not exist get a new style
	 * instead.
	 */
	public void hideGridBottom(Row row, int till) {
		Cell cell = null;
		for (int i = 0; i <= till; i++) {
			cell = row.getCell(i);
			if (cell == null) {
				CellStyle style = workbook.createCellStyle(); 
				style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
				style.setFillBackgroundColor(IndexedColors.WHITE.getIndex());
				style.setFillForegroundColor(IndexedColors.WHITE.getIndex());
				style.setTopBorderColor(IndexedColors.WHITE.getIndex()); 
				cell = getOrCreateCellText(row, i);
				cell.setCellStyle(style);
			}
			if (cell != null) {
				if (cell.getCellStyle() == null) {
					CellStyle style = workbook.createCellStyle(); 
					style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
					style.setFillBackgroundColor(IndexedColors.WHITE.getIndex());
					style.setFillForegroundColor(IndexedColors.WHITE.getIndex());
					style.setLeftBorderColor(IndexedColors.WHITE.getIndex());
					if (i != till) style.setRightBorderColor(IndexedColors.WHITE.getIndex());
					style.setFillForegroundColor(IndexedColors.BROWN.getIndex());
					cell.setCellStyle(style);
				} else {
					CellStyle style = cell.getCellStyle();
					style.setBorderLeft(BorderStyle.THIN); 
					style.setBorderRight(BorderStyle.THIN); 
					style.setBorderTop(BorderStyle.THIN); 
					style.setBorderBottom(BorderStyle.DOTTED); 
					style.setLeftBorderColor(IndexedColors.WHITE.getIndex()); 
					if (i != till) {
						style.setRightBorderColor(IndexedColors.WHITE.getIndex());
					} else {
						style.setRightBorderColor(IndexedColors.GREY_25_PERCENT.getIndex());
					}
					style.setTopBorderColor(IndexedColors.WHITE.getIndex());  
					style.setBottomBorderColor(IndexedColors.GREY_25_PERCENT.getIndex());
				}
			}
		}
	}
	
	/**
	 * Sets the three-digit format first, then adds a bold 12-point font to the style that call
	 * returned.
	 */
	public Cell getOrCreateCellNumber3Bold(Row row, int index) {
		Cell cell = row.getCell(index);
		if (cell == null) {
			cell = row.createCell(index);
		}
		CellStyle style = setDigitCellStyle(cell, 3);
		style.setFont(getFontTextBold());
		cell.setCellStyle(style);
		return cell;
	}
	
  
	/**
	 * Replaces characters Excel refuses in sheet names, plus '<', '>', '=' and '"', then cuts to
	 * Excel's 31-character limit, e.g. "Line A/B [2]" becomes "Line A_B _2_".
	 */
	public String getValidSheetName(String text) {
		String ret = text;
		ret = ret.replace('\\', '_')
			.replace('/', '_')
			.replace('?', '_')
			.replace('<', '_')
			.replace('>', '_')
			.replace('=', '_')
			.replace(':', '_')
			.replace('*', '_')
			.replace('[', '_')
			.replace(']', '_')
			.replace('"', '_'); 
		if (ret.length() > 31) ret = ret.substring(0, 31);
		
		return ret;
	}
  
	/**
	 * Exports every table to one .xls file in a new workbook, one sheet per table in list order.
	 * Each sheet holds an optional centred header line merged over the table width, a Von/bis
	 * line, the header row, the data rows and optional sum and total rows.
	 */
	public void writeAllExcel(File file) {
		try {
			workbook = new HSSFWorkbook();
			  
			workbook.getCreationHelper();
			DataFormat df = workbook.createDataFormat();
  
			CellStyle csSimpleDate = workbook.createCellStyle();
			csSimpleDate.setDataFormat(df.getFormat("dd.MM.yyyy"));
			CellStyle csDate = workbook.createCellStyle();
			csDate.setDataFormat(df.getFormat("dd.MM.yyyy HH:mm:ss"));
			
			df = workbook.createDataFormat();
			CellStyle csRight = workbook.createCellStyle();
			csRight.setAlignment(HorizontalAlignment.RIGHT);
		 
		 
			df = workbook.createDataFormat();
 
			int sheetIndex = 0;
			// n is shared by all repeated names, e.g. object names A, A, B, B give A, A_1, B, B_2.
			ArrayList<String> checkName = new ArrayList<String>();
			String name = null;
			int n = 0;
			for (MyTable table : tableList) {
				name = table.getNameObject();
				if (checkName.contains(name)) {
					n++;
					name += "_" + n;
				}
				checkName.add(name);
				
				String sheetName = getValidSheetName(name);
				int k = 0;
				// Sanitising or truncation can still clash with an earlier sheet, so "_k" is
				// appended within 31 characters, e.g. a 31-character name becomes its first 29
				// characters plus "_1".
				while (workbook.getSheetIndex(sheetName) >= 0) {
					String suffix = "_" + (++k);
					sheetName = getValidSheetName(name);
					sheetName = sheetName.substring(0, Math.min(sheetName.length(), 31 - suffix.length())) + suffix;
				}
				// sheetIndex counts up from 0 on the fresh workbook, so getOrCreateSheet creates
				// exactly one sheet per table.
				sheet = getOrCreateSheet(sheetIndex++, sheetName); 
				int rowIndex = 0;
				int col = 0;
				int excelSize = 0;
				Row row = null;
				Cell cell = null;
				
				// Header 1
				if (table.getHeaderText1() != null) {
				    row = getOrCreateRow(sheet, rowIndex);
				    cell = getOrCreateCell(row, col);
				    cell.setCellValue(table.getHeaderText1());
				    // The merge spans columns 0 through headerSize + 2, e.g. 4 headers merge
				    // columns 0 to 6.
				    sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, (table.getHeaderSize()+2)));
				    CellUtil.setAlignment(cell, HorizontalAlignment.CENTER); 
					rowIndex++;
				} 
				// This writer labels the range "Von", while createFileEXCEL writes "Vom".
				if (table.isShowFromTill()) {
					row = getOrCreateRow(sheet, rowIndex);
					cell = getOrCreateCell(row, 0);
					cell.setCellValue("Von");
					cell = getOrCreateCell(row, 1);
					cell.setCellValue(table.getDateFrom());
					cell = getOrCreateCell(row, 2);
					cell.setCellValue("bis");
					cell = getOrCreateCell(row, 3);
					cell.setCellValue(table.getDateTill());
					rowIndex++;
				}
				// Tabellenkopf				 
				row = getOrCreateRow(sheet, rowIndex); 
		   		for (String header : table.getHeader()) {
			   		cell = getOrCreateCell(row, col);
					cell.setCellValue(header);
					// Width rules match createFileEXCEL; for column 0 the fixed 4096 replaces the
					// autosize done just before.
					excelSize = table.getExcelSize(col);
					if (excelSize > 0) {
						sheet.setColumnWidth(col, excelSize * 256);	
					} else {
						sheet.autoSizeColumn(col); 
						if (col == 0) {
							sheet.setColumnWidth(col, 4096);
						} else {
							sheet.autoSizeColumn(col); 
						}
					}				
					col++; 
				}   

		   		CellStyle style = null;
				// Daten
				for (MyRow myRow : table.rows()) {
					rowIndex++;
			  		row = getOrCreateRow(sheet, rowIndex);
					for (int i = 0; i < myRow.size(); i++) {
						if (myRow.isValidNumber(i)) {
							cell = getOrCreateCell(row, i);
							cell.setCellValue(myRow.getValueDouble(i));
							// setDigitCellStyle below gives the cell a style like csRight with its
							// own digit format.
							cell.setCellStyle(csRight);
							// The digit count comes from the row's own cell, so each numeric cell
							// can show a different number of decimals.
							setDigitCellStyle(cell, myRow.getDigits(i));
						} else {
							cell = getOrCreateCell(row, i);	
							cell.setCellValue(myRow.getValue(i));
							// Text cells get their current style left-aligned.
							style = setCSLeft(cell);
							cell.setCellStyle(style);
						} 
					} 
				} // rows
				if (table.isShowSum()) {
					col = 0;
					rowIndex++;
			  		row = getOrCreateRow(sheet, rowIndex);
					for (String result : table.getResult()) { 
						cell = getOrCreateCell(row, col);
						// csRight is set before the value so setDigitCellStyle derives the number
						// format from the right-aligned style.
						cell.setCellStyle(csRight);
						if (isNumber(result)) {
							cell.setCellValue(getDouble(result));
							setDigitCellStyle(cell, getDigits(result));
						} else {
							cell.setCellValue(result);
						}
						col++;
					} 
					if (table.isShowSumGes()) {
						// Gesamt
						col = 0;
						rowIndex++;
				  		row = getOrCreateRow(sheet, rowIndex);
				  		
						cell = getOrCreateCell(row, col);
						cell.setCellStyle(csRight);
						// This writer labels the total "Summe gesamt: ", createFileEXCEL writes
						// "Gesamt: ".
						cell.setCellValue("Summe gesamt: ");
						col++; 
						cell = getOrCreateCell(row, col);
						cell.setCellStyle(csRight);
						String resultGes = table.getResultGes();
						if (isNumber(resultGes)) {
							cell.setCellValue(getDouble(resultGes));
							setDigitCellStyle(cell, getDigits(resultGes));
						} else {
							cell.setCellValue(resultGes);
						}
					}
				} 
			} // tables
			// Written once after all sheets; an exception earlier prints a trace and leaves no
			// file from this call.
			FileOutputStream out = new FileOutputStream(file);
			workbook.write(out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 

	/**
	 * Removes every '.' and ',' and then requires a whole number that fits in a long, e.g.
	 * "1.234,56" becomes "123456" and counts, "-5" counts, "1e3", "abc", an empty string and null
	 * do not.
	 */
	public boolean isNumber(String v) {
		boolean ret = false;
		if (v != null && v.length() > 0) {
			try {
				v = v.replaceAll("\\.","");
				v = v.replaceAll(",","");
				Long.parseLong(v);
				ret = true;
			} catch (Exception e) {
				// Ok no Number
			}
		}
		return ret;
	}
	
	/**
	 * With both '.' and ',' the dots are thousands marks and the comma the decimal mark
	 * ("1.234,56" gives 1234.56); a comma alone is the decimal mark ("12,5" gives 12.5); dots
	 * alone are removed ("1.234" gives 1234). Text that is not a number throws from parseDouble.
	 */
	public double getDouble(String v) throws Exception{
		double ret = 0;
		int p1 = v.indexOf(".");
		int p2 = v.indexOf(",");
		if (p1 >= 0 && p2 >= 0) {
			ret =  Double.parseDouble(v.replaceAll("\\.","").replace(',', '.'));
		} else if (p2 >= 0) {
			ret = Double.parseDouble(v.replace(',', '.'));
		} else if (p1 >= 0) {
			ret =  Double.parseDouble(v.replaceAll("\\.",""));
		} else {
			ret =  Double.parseDouble(v);
		}
		return ret;
	}
  
	/**
	 * Writes all tables into one CSV file: an optional Vom/bis line from the first table, then per
	 * table a name line, the header line, the data rows, the result line and a blank line. The
	 * writer is closed in finally even when writing fails.
	 */
	public void writeAllCSV(File file) {
		OutputStreamWriter fw = null;
		try {
			fw = Toolbox.getFileWriter(file);
			 
			// Only the first table decides whether the time range line appears.
			if (tableList.size() > 0 && tableList.get(0).isShowFromTill()) {
				fw.write("Vom;"+tableList.get(0).getDateFrom()+";bis;"+ tableList.get(0).getDateTill()+"\r\n");
			}
			int l = 0;
			for (MyTable table : tableList) {
				try {
					fw.write("Report f\u00fcr:;" + table.getNameObject() + "\r\n");
				} catch (Exception e) {
					// Prints the object name for diagnosis and rethrows, so the outer catch ends
					// the whole export.
					Debug.println("table.getNameObject(): " + table.getNameObject());
					throw e;
				}
				// Tabellenheader 
				l = 0;
				for (String header : table.getHeader()) {
					l++;
					if (l < table.getHeaderSize()) {
						fw.write(header+";");
					} else {
						fw.write(header);
					} 
				} 
				fw.write("\r\n");
				for (MyRow row : table.rows()) {
					for (int i = 0; i < row.size(); i++) {
						if (i < row.size() - 1) {
							// Each cell except the last is sent to Debug.pe before it is written.
							Debug.pe("row.getValueKomma("+i+"): "+ row.getValueKomma(i));
							writeISO(fw, row.getValueKomma(i)+";");
						} else {
							writeISO(fw, row.getValueKomma(i));
						}
					} 
					fw.write("\r\n");
				} 
				l = 0;
				// Unlike createFileCSV, the result line here is written for every table without
				// checking showSum.
				for (String result : table.getResult()) {
					l++;
					if (l < table.getHeaderSize()) {
						fw.write(result+";");
					} else {
						fw.write(result);
					}
				} 
				fw.write("\r\n\r\n");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	} 
	
	
	/**
	 * Writes the text; if that first write throws, the same write is tried once more, and an
	 * exception from the second attempt reaches the caller.
	 */
	public void writeISO(OutputStreamWriter fw, String text) throws Exception {
		try { 
			fw.write(text);
		} catch (Exception e) {			
			byte[] iso885915Data = text.getBytes("ISO-8859-15");
		    String s = new String(iso885915Data);
			fw.write(text);	
		}
	}
	
	
	
	/**
	 * Creates the list on first use so callers always get a list to add to.
	 */
	public ArrayList<ReportError> reportErrors() {
		if (reportErrorList == null) reportErrorList = new ArrayList<ReportError>();
		return reportErrorList;
	}
	
	/**
	 * Wraps the object and text in a ReportError and appends it; entries accumulate for the
	 * lifetime of this report object.
	 */
	public void addError(Object o, String text) {
		ReportError er = new ReportError(o, text);
		reportErrors().add(er);
	}
	
	/**
	 * Same as above but keeps the exception in the ReportError.
	 */
	public void addError(Object o, Exception e) {
		ReportError er = new ReportError(o, e);
		reportErrors().add(er);
	}
	
	/**
	 * False both when the list was never created and when it is empty.
	 */
	public boolean hasReportErrors() {
		if (reportErrorList != null && reportErrorList.size() > 0) return true;
		return false;
	}
	
	
	
	// Dateisystemfehlerzeichen
	public String getValidFileName(String t) {
		// Replaces path separators, '.', and '<', '>', '|', ':', ',', ';', '?' with '_', e.g.
		// "Hall 1/2: 3.5" becomes "Hall 1_2_ 3_5"; because the dot is replaced, a file extension
		// has to be added after this call. Null is returned as null.
		String ret = t;
		if (ret != null) {
			ret = ret.replace('\\', '_');
			ret = ret.replace('/', '_');
			ret = ret.replace('.', '_');
	
			ret = ret.replace('>', '_');
			ret = ret.replace('<', '_');
			ret = ret.replace('|', '_');
			ret = ret.replace(':', '_');
			ret = ret.replace(',', '_');
			ret = ret.replace(';', '_');
			ret = ret.replace('?', '_');
		}
		return ret;
	}
	
	public void checkDir(Report report) throws Exception{
  		// An empty or missing folder name and a folder that does not exist both end the job with a
  		// JobException naming the report.
  		if (report.getDirName() == null || report.getDirName().length() == 0) throw new JobException("Error report:" + report.getName() + ". No folder entry");
  		File dir = new File(report.getDirName());
  		if (!dir.exists()) throw new JobException("Error report:" + report.getName() + ". Folder: "+report.getDirName()+" not exists");
		
	}
	
	
	
	public int getDigits() {
		// A negative digit setting falls back to 4, e.g. -1 gives 4, matching the four fraction
		// digits of nf.
		Integer digits = report.getDigits();
		if (digits < 0) digits = 4;
		return digits;
	}
	
	
	/**
	 * MailSender's log output goes to Debug.p only; the MailLog records are written separately in
	 * checkWriteMail.
	 */
	@Override
	public void writeMailLog(String text) {
		Debug.p(text);
		
	}
	
	// Getters 
	public Report getReport() {
		return report;
	}

	public int getStartHour() {
		// Set once in the constructor; changing the report afterwards does not update it.
		return startHour;
	}

	/**
	 * Subclasses that build their own object list override this with their element type.
	 */
	public ArrayList<?> getObjectList() {
		return objectList;
	}
}
