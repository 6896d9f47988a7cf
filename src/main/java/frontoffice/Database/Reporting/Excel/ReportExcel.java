/*
 * Turns a Report's time series into Excel workbooks built from a template that report.getData()
 * holds as bytes, writing either one file per object or one combined file. The constructor reads
 * every layout parameter and flag once: sheet, row and column positions are 1-based, and 0
 * switches a column off. execute then picks writeOneFile or writeAll, and both hand the files they
 * wrote to checkWriteMail. For the combined file, createOneExcel loads the template into the
 * shared wb field and its styles. createOneExcelBasic and the optional min, max, previous-period
 * and previous-year tabs then fill consecutive sheets of that workbook before it is evaluated and
 * saved. Each sheet writer gathers values into a TreeMap keyed by rounded timestamp, so the
 * objects' series line up as columns on shared date rows.
 */
package frontoffice.Database.Reporting.Excel;

import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.Desktop;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Relies on inherited helpers (setMax, reportProgress, getStartHour, getValidFileName,
 * checkWriteMail) and the inherited report and objectList fields, so progress and mailing behave
 * as the base report defines.
 */
public  class ReportExcel extends BasicReport {

	 /**
	  * Keys looked up through report.getParaInt and report.getParaBoolean in the constructor; the
	  * data-layout keys give the 1-based sheet, first row and the columns for date, work, power
	  * and meter count.
	  */
	 public static final String PARA_SHEET_NR="SHEET_NR"; 
	 public static final String PARA_ROW_START="ROW_START";	
	 public static final String PARA_COLUMN_DATE="COLUMN_DATE";			
	 public static final String PARA_COLUMN_WORK="COLUMN_WORK";
	 public static final String PARA_COLUMN_POWER="COLUMN_POWER";
	 public static final String PARA_COLUMN_METERCOUNT="COLUMN_METERCOUNT";

	 /**
	  * Row and column pairs of optional header cells that receive the object or report name, the
	  * from date, the till date and the build date; a column of 0 leaves that cell untouched.
	  */
	 public static final String PARA_NAME_COLUMN="NAME_COLUMN";
	 public static final String PARA_NAME_ROW="NAME_ROW";
	 public static final String PARA_FROM_COLUMN="FROM_COLUMN";
	 public static final String PARA_FROM_ROW="FROM_ROW";
	 public static final String PARA_TILL_COLUMN="TILL_COLUMN";
	 public static final String PARA_TILL_ROW="TILL_ROW";
	 public static final String PARA_BUILD_DATE_COLUMN="BUILD_DATE_COLUMN";
	 public static final String PARA_BUILD_DATE_ROW="BUILD_DATE_ROW";
	 public static final String PARA_USE_START_PERIOD="USE_START_PERIOD";
	 public static final String PARA_IS_POWER="IS_POWER";
	 public static final String PARA_IS_METERCOUNT="IS_METERCOUNT";
	 public static final String PARA_IS_COST="IS_COST";	 
	 /**
	  * Flags that add the min, max and previous-period tabs to the combined workbook, plus options
	  * for split date and time columns, gap filling and full-month truncation.
	  */
	 public static final String PARA_TAB_MIN_VALUES="PARA_TAB_MIN_VALUES";	
	 public static final String PARA_TAB_MAX_VALUES="PARA_TAB_MAX_VALUES";	
	 public static final String PARA_TAB_BEFORE_VALUES="PARA_TAB_BEFORE_VALUES";	
	 public static final String PARA_USE_DATE_AND_TIME="PARA_USE_DATE_AND_TIME";
	 public static final String PARA_FILL_GAPS="PARA_FILL_GAPS";		 
	 public static final String PARA_FULL_MONTH="PARA_FULL_MONTH";	
	 
	 
	 /**
	  * 1-based sheet number; the constructor raises values of 0 or below to 1, and code subtracts
	  * 1 before calling getOrCreateSheet.
	  */
	 int sheetNr=0;
	 /**
	  * 1-based first data row; in the combined sheets this row carries the names, the next row the
	  * units and data starts one row lower.
	  */
	 int rowStart=0;
	 /**
	  * 1-based column numbers; 0 means the column is not written, because every write is guarded
	  * by a check for a value above 0.
	  */
	 int columnWork=0;
	 int columnPower=0;
	 int columnMeterCount=0;
	 int columnDate=0;

	 boolean isPower=false;
	 boolean isMeterCount=false;
	 boolean isCost=false;

	 /**
	  * 1-based header cell positions; only the column value decides whether a cell is written, so
	  * a row of 0 with a column above 0 addresses row index -1.
	  */
	 int nameColumn=0;
	 int nameRow=0;
	 int fromColumn=0;
	 int fromRow=0;
	 int tillColumn=0;
	 int tillRow=0;

	 int buildDateColumn=0;
	 int buildDateRow=0;
	 boolean useStartPeriod=false;
	 boolean tabMinValues=false;
	 boolean tabMaxValues=false;
	 boolean tabBeforeValues=false;
	 boolean useDateAndTime=false;
	 boolean fillGaps=false;
	 boolean fullMonth=false;


	 /**
	  * Stays null when the report has no directory name, in which case File.createTempFile in
	  * writeAllPrint falls back to the system temp folder.
	  */
	 File dir =null;

	 String dateFormat= "dd.MM.yyyy HH:mm";
	 /**
	  * Pattern handed to report.getFileName for the combined file and the temp file name;
	  * per-object files use their own pattern in writeAll.
	  */
	 String fileDateFormat= "ddMMyyyyHHmmss";
	 /**
	  * File extension only; whether the workbook is HSSF or XSSF is decided by WorkbookFactory
	  * from the template bytes, not by this value.
	  */
	 String suffix = "xls";

	 /**
	  * Reads all parameters into fields, so later changes to the report's parameters do not affect
	  * an instance that already exists; throws if a configured directory is missing.
	  */
	 public ReportExcel(Report report) throws Exception {
		super(report);
		// month, week or day period (seconds)
		if (report.getPeriod()==2592000||report.getPeriod()==604800||report.getPeriod()==86400 ){
			dateFormat= "dd.MM.yyyy";
		}

		// Only a non-empty directory name is checked; an empty one leaves dir null and defers path
		// handling to the writers.
		if (report.getDirName()!=null&&report.getDirName().length()>0){

			dir= new File(report.getDirName());
			if (!dir.exists()){
				throw new Exception ("Folder: "+report.getDirName()+" not exists");
			}
		}
		String templateFile=this.report.getPara("TEMPLATE");
		// Extension is chosen from the TEMPLATE parameter case-insensitively; a template ending in
		// anything other than xlsx, xltx or xlt keeps the default xls.
		if (templateFile!=null&&templateFile.toLowerCase().endsWith("xlsx")){
			suffix="xlsx";
		}else if (templateFile!=null&&templateFile.toLowerCase().endsWith("xltx")){
			suffix="xltx";
		}else if (templateFile!=null&&templateFile.toLowerCase().endsWith("xlt")){
			suffix="xlt";
		}

		// Full-month truncation only applies for the 2592000-second period; for any other period
		// the parameter is ignored and fullMonth is forced false.
		if (report.getPeriod()==2592000){
			this.fullMonth=this.report.getParaBoolean(PARA_FULL_MONTH);
		}else{
			this.fullMonth=false;
		}
		this.useStartPeriod=report.getParaBoolean(PARA_USE_START_PERIOD);
		sheetNr=this.report.getParaInt(PARA_SHEET_NR);
		if (sheetNr<=0){
			sheetNr=1;
		}
		rowStart=this.report.getParaInt(PARA_ROW_START);
		if (rowStart<=0){
			rowStart=1;
		}
		
		// Negative column parameters are clamped to 0, which disables the column rather than
		// failing.
		columnWork=this.report.getParaInt(PARA_COLUMN_WORK);
		if (columnWork<0){
			columnWork=0;
		}
		columnPower=this.report.getParaInt(PARA_COLUMN_POWER);
		if (columnPower<0){
			columnPower=0;
		}
		columnMeterCount=this.report.getParaInt(PARA_COLUMN_METERCOUNT);
		if (columnMeterCount<0){
			columnMeterCount=0;
		}
		columnDate=this.report.getParaInt(PARA_COLUMN_DATE);
		if (columnDate<0){
			columnDate=0;
		}
		
		nameColumn=this.report.getParaInt(PARA_NAME_COLUMN);
		if (nameColumn<0){
			nameColumn=0;
		}
		
		nameRow=this.report.getParaInt(PARA_NAME_ROW);
		if (nameRow<0){
			nameRow=0;
		}
		
		fromColumn=this.report.getParaInt(PARA_FROM_COLUMN);
		if (fromColumn<0){
			fromColumn=0;
		}
		
		fromRow=this.report.getParaInt(PARA_FROM_ROW);
		if (fromRow<0){
			fromRow=0;
		}
		
		tillColumn=this.report.getParaInt(PARA_TILL_COLUMN);
		if (tillColumn<0){
			tillColumn=0;
		}
		
		tillRow=this.report.getParaInt(PARA_TILL_ROW);
		if (tillRow<0){
			tillRow=0;
		}
		
		buildDateColumn=this.report.getParaInt(PARA_BUILD_DATE_COLUMN);
		if (buildDateColumn<0){
			buildDateColumn=0;
		}
		
		buildDateRow=this.report.getParaInt(PARA_BUILD_DATE_ROW);
		if (buildDateRow<0){
			buildDateRow=0;
		}
		
		this.isPower=this.report.getParaBoolean(PARA_IS_POWER);	
		this.isMeterCount=this.report.getParaBoolean(PARA_IS_METERCOUNT);	
		this.tabMinValues=this.report.getParaBoolean(PARA_TAB_MIN_VALUES);	
		this.tabMaxValues=this.report.getParaBoolean(PARA_TAB_MAX_VALUES);	
		this.tabBeforeValues=this.report.getParaBoolean(PARA_TAB_BEFORE_VALUES);	
		this.useDateAndTime=this.report.getParaBoolean(PARA_USE_DATE_AND_TIME);
		this.fillGaps=this.report.getParaBoolean(PARA_FILL_GAPS);
		this.isCost=this.report.getParaBoolean(PARA_IS_COST);	
	}






	/**
	 * Entry point: the report's oneFile setting decides between a single combined workbook and one
	 * workbook per object.
	 */
	public void execute(){

		if (report.oneFile()) {
			writeOneFile();
		} else
			writeAll();
	}


	@Override
	public void writeAllPrint(Writer fw){
		// Writes into a temp file that is removed when the JVM exits and opens it with the desktop
		// editor; any failure, including a missing desktop, is only printed.
		try {
			objectList = report.userObjects();
			if (objectList.size() > 0) {
				File file = null;
				// The report file name is used as the temp prefix and the template's suffix as the
				// extension, so the file opens with the matching application.
				file = File.createTempFile(report.getFileName(fileDateFormat), "." + suffix, dir);
				file.deleteOnExit();
				if (report.oneFile()) {
					createOneExcel(file, objectList);
				} else
					createExcel(file, (TimeValueInterface) objectList.get(0));
				Desktop.getDesktop().edit(file);
	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * Creates one workbook per TimeValueInterface object in its own subfolder and collects the
	 * files that exist afterwards for mailing; other objects are skipped but still count towards
	 * progress.
	 */
	public  void writeAll(){
		File file=null;
		try {
			objectList=report.userObjects();
			setMax(objectList.size());
			int pos=0;
			File folder=null;
			String fileName=null;
			ArrayList<File> fileList= new ArrayList<>();

			if (objectList.size()>0){
				TimeValueInterface object = null;
				for (DBObject o:objectList){
					pos++;
					reportProgress(pos);

					if (o instanceof TimeValueInterface){
						object = (TimeValueInterface)o;

						// Subfolder per object under the report directory, named through
						// getValidFileName so the object name can serve as a path segment; it is
						// created with parents when missing.
						folder= new File(report.getDirName()+System.getProperty("file.separator")+getValidFileName(object.getName()));
						if (!folder.exists()){
							folder.mkdirs();
						}
						// Records the folder on the object's report settings and stores them only
						// when no target is set yet or the same path is already set, so a
						// different target chosen elsewhere is kept.
						if (o.getReportObject()!=null){
							if (o.getReportObject().getTargetFolder()==null
									||o.getReportObject().getTargetFolder().equals(folder.getAbsolutePath())){
								o.getReportObject().setTargetFolder(folder.getAbsolutePath());
								o.getReportObject().store();

							}
						}
						String name=null;
						// Channels and measure positions are prefixed with their device or net
						// name, giving names such as "device/channel" that go into
						// report.getFileName.
						if (object instanceof Channel){
							name=((Channel)object).getDevice().getName()+"/"+object.getName();

						}else if (object instanceof MeasurePos){
							name=((MeasurePos)object).getNet().getName()+"/"+object.getName();

						}else
							name=object.getName();

						fileName=folder.getAbsolutePath()+System.getProperty("file.separator")+
						report.getFileName(name,"yyyyMMddHHmmss");

						file= new File (fileName+"."+suffix);



						createExcel(file, object);
						// createExcel resets the progress maximum to its own row count, so the
						// maximum is set back to the object count before the next iteration
						// reports its position.
						setMax(objectList.size());

						// A file is listed for mailing only if it exists after writing; an
						// exception inside createExcel ends the whole loop and skips mailing.
						if (file!=null&&file.exists()){
							fileList.add(file);
						}
					}
				}
			}


			// Runs after all objects, so mailing gets the full list of files, which is empty when
			// there were no objects.
			checkWriteMail(report, fileList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Blanks cells by writing an empty string, which keeps the cells and their styles, from column
	 * index startCol (0-based) to each row's end, for at most count rows.
	 */
	public void eraseSheet(Sheet sheet,int startCol,int startRow,int count){
		Row row=null;
		Cell cell=null;
		int pos=0;
		// The scan stops at the first row that does not exist, so a gap in the template ends the
		// erase early; each erased row counts towards count.
		for (int r=startRow;r<=sheet.getLastRowNum();r++){
			row=sheet.getRow(r);
			if (row!=null){
				for (int c=startCol;c<row.getLastCellNum();c++){
					cell=row.getCell(c);
					if (cell!=null){
						cell.setCellValue("");
					}
				}
				pos++;
				if (pos==count){
					break;
				}
			}else{
				break;
			}
		}
	}
	
	/**
	 * Returns the report till time, or with fullMonth the start of its month after capping at now;
	 * for example a till time on the 17th at 09:00 becomes the 1st of that month at 00:00, so a
	 * month still in progress is left out.
	 */
	public long getRealTillTime(){
		long tillTime = report.getTillTime();
		if (fullMonth) {
			Calendar cr = Calendar.getInstance();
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
		}
		return tillTime;
	}
	
	/**
	 * Writes one object's series into a fresh copy of the template: optional header cells, then
	 * one row per value from rowStart downward with date, work, power and meter count in their
	 * configured columns, and finally saves to fileOut.
	 */
	public void createExcel(File fileOut, TimeValueInterface object) throws Exception {
		Debug.println("File:" + fileOut.getAbsolutePath());
		int currentPos = 0;
		long fromTime = report.getFromTime();
		long tillTime = getRealTillTime();

		// Meter counts need the reading one period before the start, so the query starts one step
		// earlier and the extra first row carries only its date and count.
		if (isMeterCount) {
			Calendar cFrom = Calendar.getInstance();
			cFrom.setTimeInMillis(fromTime);
			MeasurePos.stepTimeBack(report.getPeriod(), cFrom);
			fromTime = cFrom.getTimeInMillis();
		}

		ArrayList myList = (ArrayList) object.timeValues(report.getPeriod(), fromTime, tillTime, getStartHour());
		// Gaps are filled from the report's own from time rather than the stepped-back one,
		// against the possibly truncated till time.
		if (fillGaps){
			myList=TimeValue.fillHoleValues(report.getFromTime(), tillTime, myList, report.getPeriod());
		}
		// Progress runs over the value rows plus the fixed steps for headers, erase and save.
		setMax(myList.size()+5);

		reportProgress(currentPos);

		ByteArrayInputStream b = new ByteArrayInputStream(report.getData());
		// A new workbook is parsed from the template bytes on each call, so every file starts from
		// the unmodified template.
		Workbook wb = WorkbookFactory.create(b);

		CreationHelper createHelper = wb.getCreationHelper();

		DataFormat df = wb.createDataFormat();
		CellStyle csSimpleDate = wb.createCellStyle();
		csSimpleDate.setDataFormat(df.getFormat("dd.MM.yyyy"));

		CellStyle csSimpleTime = wb.createCellStyle();
		csSimpleTime.setDataFormat(df.getFormat("HH:mm:ss"));

		CellStyle csDate = wb.createCellStyle();
		csDate.setDataFormat(df.getFormat("dd.MM.yyyy HH:mm:ss"));

		CellStyle csNumber3 = wb.createCellStyle();
		DataFormat daf = wb.createDataFormat();
		csNumber3.setDataFormat(daf.getFormat("###,###,##0.000"));

		CellStyle csNumber2 = wb.createCellStyle();
		DataFormat daf2 = wb.createDataFormat();
		csNumber2.setDataFormat(daf2.getFormat("###,##0.00"));

		// sheetNr is 1-based, so 1 addresses the first sheet; missing sheets are created by
		// getOrCreateSheet.
		Sheet sheet = getOrCreateSheet(wb, this.sheetNr - 1, "Data");

		// Forces Excel to recompute template formulas on open, since they may refer to the cells
		// written below.
		if (sheet instanceof HSSFSheet) {
			((HSSFSheet) sheet).setForceFormulaRecalculation(true);
		} else if (sheet instanceof XSSFSheet) {
			((XSSFSheet) sheet).setForceFormulaRecalculation(true);
		}

		Row row = null;
		Cell cell = null;
		
		// Each header cell is written only when its column is above 0; the name cell takes the
		// object's name here, while the combined sheet uses the report's name.
		if (this.nameColumn > 0) {
			row = getOrCreateRow(sheet, this.nameRow - 1);
			cell = getOrCreateCell(row, nameColumn - 1);
			cell.setCellValue(object.getName());			
		}
		
		if (this.fromColumn > 0) {
			row = getOrCreateRow(sheet, this.fromRow - 1);
			cell = getOrCreateCell(row, fromColumn - 1);
			cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
			cell.setCellValue(new Date(report.getFromTime()));			
		}
		if (this.tillColumn > 0) {
			row = getOrCreateRow(sheet,  this.tillRow - 1);
			cell = getOrCreateCell(row, tillColumn - 1);
			cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
			cell.setCellValue(new Date(tillTime));			
		}
		if (this.buildDateColumn > 0) {
			row = getOrCreateRow(sheet, buildDateRow - 1);
			cell = getOrCreateCell(row, buildDateColumn - 1);
			cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
			cell.setCellValue(new Date(System.currentTimeMillis()));			
		}

		currentPos++;
		reportProgress(currentPos);

		double powerFactor = getPowerFactor(object);

		int index = 0;

		// The erase clears myList.size()+1000 rows from rowStart, which is one row below the first
		// data row, starting at the 0-based column index columnDate, the column right of the date
		// column, so the date column is not blanked.
		Debug.println("Erase");
		currentPos++;
		reportProgress(currentPos);
		//erase data area
		eraseSheet(sheet,this.columnDate,this.rowStart,myList.size()+1000);
		currentPos++;
		reportProgress(currentPos);


		Debug.println("MyList:"+myList.size());
		// index counts value rows, so value n goes to 0-based row rowStart-1+n, starting on the
		// 1-based rowStart itself.
		for (Iterator d = myList.iterator(); d.hasNext();) {
			TimeValue t = (TimeValue) d.next();
			currentPos++;
			reportProgress(currentPos);

			if (this.columnDate > 0) {

				// With useStartPeriod each timestamp is moved one period back through
				// getDateBefore before it is shown.
				if (this.useStartPeriod) {
					// With useDateAndTime the same timestamp goes into two cells, formatted as
					// date in the date column and as time in the next column.
					if (this.useDateAndTime) {
						row = getOrCreateRow(sheet, this.rowStart - 1 + index);
						cell = getOrCreateCell(row, this.columnDate - 1);
						cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
						cell.setCellValue(getDateBefore(new Date(t.getTime())));
						cell = getOrCreateCell(row, this.columnDate);
						cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleTime));
						cell.setCellValue(getDateBefore(new Date(t.getTime())));
					} else {
						row = getOrCreateRow(sheet, this.rowStart - 1 + index);
						cell = getOrCreateCell(row, this.columnDate - 1);
						cell.setCellStyle(getCellStyle(cell.getCellStyle(), csDate));
						cell.setCellValue(getDateBefore(new Date(t.getTime())));
					}
				} else {
					if (this.useDateAndTime) {
						row = getOrCreateRow(sheet, this.rowStart - 1 + index);
						cell = getOrCreateCell(row, this.columnDate - 1);
						// Clearing any template formula first makes the cell hold the written date
						// value instead of a formula.
						cell.setCellFormula(null);
						cell.setCellValue(new Date(t.getTime()));
						cell = getOrCreateCell(row, this.columnDate);
						cell.setCellFormula(null);
						cell.setCellValue(new Date(t.getTime()));
					} else {
						row = getOrCreateRow(sheet, this.rowStart - 1 + index);
						cell = getOrCreateCell(row, this.columnDate - 1);
						cell.setCellStyle(getCellStyle(cell.getCellStyle(), csDate));
						cell.setCellValue(new Date(t.getTime()));
					}
				}
			}
			// Work and power are written only for times strictly after the report from time, so
			// the row at the start or before it carries no consumption.
			if (this.columnWork > 0 && t.getTime()>report.getFromTime()) {
				row = getOrCreateRow(sheet, this.rowStart - 1 + index);
				cell = getOrCreateCell(row, this.columnWork - 1);
				// The number format is set on the cell's current style object, so every other cell
				// that shares that style also takes this format.
				cell.getCellStyle().setDataFormat(daf.getFormat("###,###,##0.000"));
				cell.setCellValue(t.getValue());
			}
			if (this.columnPower > 0 && t.getTime()>report.getFromTime()) {
				row = getOrCreateRow(sheet, this.rowStart - 1 + index);
				cell = getOrCreateCell(row, this.columnPower - 1);
				cell.getCellStyle().setDataFormat(daf.getFormat("###,###,##0.000"));
				// Power is the period value scaled by getPowerFactor, turning a per-interval
				// amount into an hourly rate where the medium allows.
				cell.setCellValue(t.getValue() * powerFactor);
			}
			// Meter counts are written for every row, including the stepped-back first one, since
			// a count is a reading rather than a difference.
			if (this.columnMeterCount > 0) {
				row = getOrCreateRow(sheet, this.rowStart - 1 + index);
				cell = getOrCreateCell(row, this.columnMeterCount - 1);
				cell.getCellStyle().setDataFormat(daf.getFormat("###,###,##0.000"));
				cell.setCellValue(t.getMeterCount());
			}


			index++;
		}

		// Column widths are fitted for as many columns as the last written row has cells; with no
		// values row stays at the last header row written, or null, in which case no column is
		// resized.
		if (row != null) {
			for (int j = 0; j < row.getLastCellNum(); j++) {
				sheet.autoSizeColumn(j);
			}
		}

		// The output stream is opened before formulas are evaluated; evaluation failures are
		// printed and the file is still written.
		FileOutputStream out = new FileOutputStream(fileOut);
		currentPos++;
		reportProgress(currentPos);
		try {
			// Only HSSF (xls) workbooks get their formulas evaluated here; XSSF workbooks rely on
			// the recalculation flag set on the sheet.
			if (wb instanceof HSSFWorkbook) {
				HSSFFormulaEvaluator.evaluateAllFormulaCells((HSSFWorkbook) wb);
			} else if (wb instanceof XSSFWorkbook) {
				// formulas of XSSF workbooks are not evaluated here
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		wb.write(out);
		out.close();
		currentPos++;
		reportProgress(currentPos);
		Debug.println("Ready File:" + fileOut.getAbsolutePath());
	}


	/**
	 * Returns the sheet at the 0-based index, padding the workbook with filler sheets when it has
	 * fewer; existing sheets keep their name unless it is null or starts with "tabe" in any case.
	 */
	public Sheet getOrCreateSheet(Workbook wb, int index, String name) {
		Sheet sheet = null;
		if (wb.getNumberOfSheets() > index) {
			sheet = wb.getSheetAt(index);
			if (sheet.getSheetName() == null || sheet.getSheetName().toLowerCase().startsWith("tabe")) {
				wb.setSheetName(index, name);
			}
		}
		int p = wb.getNumberOfSheets();
		int i = 0;
		// Adds sheets until the index exists; with one sheet and index 2, it adds "Leer 1" at
		// position 1, then the named sheet at position 2, then stops at three sheets.
		while (p < index + 1) {
			i++;
			if (p==index){
				sheet = wb.createSheet(name);
			}else{
				wb.createSheet("Leer "+i);
			}
			p = wb.getNumberOfSheets();
		}

		// Covers the case where neither branch produced a sheet, creating one and reading back the
		// sheet at the index.
		while (sheet == null) {
			sheet = wb.createSheet(name);
			sheet = wb.getSheetAt(index);
		}

		return sheet;
	}

	/**
	 * Uses the 0-based row index, creating the row on first use so template rows and their
	 * formatting are kept when present.
	 */
	@Override
	public Row getOrCreateRow(Sheet sheet, int index) {
		Row row = null;
		row = sheet.getRow(index);
		if (row == null) {
			row = sheet.createRow(index);
		}
		return row;
	}

	/**
	 * Uses the 0-based column index and creates the cell only when missing, so callers see the
	 * template's existing style on reused cells.
	 */
	@Override
	public Cell getOrCreateCell(Row row, int index) {
		Cell cell = row.getCell(index);
		if (cell == null) {
			cell = row.createCell(index);
		}
		return cell;
	}

	/**
	 * Returns the factor that turns a value per report period into a value per hour, 3600 divided
	 * by the period in seconds, or 1 when the period is 0 or below.
	 */
	public double getPowerFactor(TimeValueInterface object) {
		double powerFactor = 1;
		int p = report.getPeriod();
		if (p > 0) {
			// For example a 900-second period gives 3600/900 = 4.0, so 2.5 per interval is written
			// as 10.0 per hour.
			powerFactor = 3600.0 / p;
			// Media that cannot be summed, or whose unit already equals the power unit, are taken
			// to be rates already and are not scaled.
			if (!object.getMedium().canSum()
					|| (object.getMedium().getUnit() != null) && object.getMedium().getUnit().equals(object.getMedium().getPowerUnit())) {
				powerFactor = 1.0;
			}
		} else {

			powerFactor = 1;
		}
		return powerFactor;
	}


	/**
	 * Builds a single workbook path in the report directory from the file name pattern and suffix,
	 * and mails it if it exists; errors are only printed.
	 */
	public void writeOneFile() {
		File file = null;
		file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + "." + suffix);

		try {
			objectList = report.userObjects();
			int pos = 0;
			Debug.println("objectList:" + objectList.size());
			ArrayList<File> fileList = new ArrayList<>();

			if (objectList.size() > 0) {
				createOneExcel(file, objectList);
				if (file != null && file.exists()) {
					fileList.add(file);
				}
			}

			checkWriteMail(report, fileList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Workbook and styles shared by createOneExcel and the sheet writers it calls; they are only
	 * set inside createOneExcel, so those writers must run after it has loaded the template.
	 */
	Workbook wb = null;
	CreationHelper createHelper = null;
	DataFormat df = null;
	CellStyle csSimpleDate = null;
	CellStyle csDate = null;
	CellStyle csNumber3 = null;
	DataFormat daf = null;
	CellStyle csNumber2 = null;
	DataFormat daf2 = null;

	/**
	 * Loads the template once into wb, writes the data sheet and each enabled extra tab into it in
	 * a fixed order, then evaluates formulas and saves everything to fileOut.
	 */
	public void createOneExcel(File fileOut, ArrayList<DBObject> list) throws Exception {

		Debug.println("createOneExcel Start");
		ByteArrayInputStream b = new ByteArrayInputStream(report.getData());
		wb = WorkbookFactory.create(b);

		createHelper = wb.getCreationHelper();

		df = wb.createDataFormat();
		csSimpleDate = wb.createCellStyle();
		csSimpleDate.setDataFormat(df.getFormat("dd.MM.yyyy"));

		csDate = wb.createCellStyle();
		csDate.setDataFormat(df.getFormat("dd.MM.yyyy HH:mm:ss"));
		// Number 3
		csNumber3 = wb.createCellStyle();
		daf = wb.createDataFormat();
		csNumber3.setDataFormat(daf.getFormat("###,###,##0.000"));
		//Number 2
		csNumber2 = wb.createCellStyle();
		daf2 = wb.createDataFormat();
		csNumber2.setDataFormat(daf2.getFormat("###,##0.00"));

		// Calc
		int f = 1;
		// f is the number of tabs that each add one progress unit per object; with min and
		// previous-period tabs under a month time type, f = 1+1+1+1 = 4, and 5 objects give a
		// maximum of 20.
		if (this.tabMinValues)
			f++;
		if (this.tabMaxValues)
			f++;
		if (this.tabBeforeValues){
			f++;
			if (report.getTimeType()!=Report.TIMETYPE_YEAR&&
					report.getTimeType()!=Report.TIMETYPE_FREE){
				f++; //Year Before
			}
		}

		setMax(objectList.size() * f);
		// The data sheet goes to the 0-based index sheetNr-1, and the extra tabs follow at
		// sheetNr, sheetNr+1 and so on.
		this.createOneExcelBasic(list);

		// With sheetNr 1 the data sheet is index 0 and an enabled min tab lands at 1, max at 2,
		// and so on in the order of the checks below.
		int sheetIndex = sheetNr;
		int startPos = list.size();
		if (this.tabMinValues) {
			this.createOneExcelMinMax(sheetIndex++, 1, list, startPos);
			// startPos advances by the object count after each tab so progress for the next tab
			// continues where the previous one stopped.
			startPos += list.size();
		}
		if (this.tabMaxValues) {
			this.createOneExcelMinMax(sheetIndex++, 2, list, startPos);
			startPos += list.size();
		}
		if (this.tabBeforeValues) {
			this.createOneExcelBefore(sheetIndex++, list, startPos);
			startPos += list.size();
			// The previous-year tab is added only for time types other than year, last year and
			// free, whose previous-period tab already covers the year before.
			if (report.getTimeType()!=Report.TIMETYPE_YEAR&&
					report.getTimeType()!=Report.TIMETYPE_LASTYEAR&&
					report.getTimeType()!=Report.TIMETYPE_FREE){
				this.createOneExcelYearBefore(sheetIndex++, list, startPos);
			}
		}

		FileOutputStream out = new FileOutputStream(fileOut);
		try {
			if (wb instanceof HSSFWorkbook) {
				Debug.println("createOneExcel HSSFFormulaEvaluator");
				HSSFFormulaEvaluator.evaluateAllFormulaCells((HSSFWorkbook) wb);
			} else if (wb instanceof XSSFWorkbook&&!fillGaps) {
				Debug.println("createOneExcel XSSFFormulaEvaluator");
				XSSFFormulaEvaluator.evaluateAllFormulaCells((XSSFWorkbook) wb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		wb.write(out);
		out.close();
		Debug.println("createOneExcel Ready");
	}



	/**
	 * Stores value times unit price as each value's secondary value, using the contract valid at
	 * the report from time for channels, measure positions and structure data sources; without a
	 * contract the list stays unchanged.
	 */
	public void fillCost(DBObject o,ArrayList<TimeValue> list){
			try {
				Contract contract=null;
				if (o instanceof Channel){
					contract=((Channel)o).getLastContract(report.getFromTime());
				}else if (o instanceof MeasurePos){
					contract=((MeasurePos)o).getLastContract(report.getFromTime());
				}else if (o instanceof StructureDataSource ){
					contract=((StructureDataSource)o).getLastContract(report.getFromTime());
				}
				if (contract!=null){
					// Price type 1 is tried first and type 2 only when type 1 gives 0 or less.
					double price = contract.getPrice(1, report.getFromTime());
					if (price<=0){
						price = contract.getPrice(2, report.getFromTime());
					}
					if (price<=0){
						price = contract.getPrice(1, report.getFromTime());
					}
					double tax=contract.getTax();
					// Tax is a percentage added on top; a price of 0.25 with tax 20 becomes 0.30,
					// so a value of 100 gets cost 30.
					if (tax>0){
						price=price*(1+tax/100);
					}
					for (TimeValue v:list){
						v.setSecValue(v.getValue()*price);		
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	
	}
		
	/**
	 * Lays out all objects side by side: one date row per distinct rounded timestamp, one column
	 * per object (two with cost), a name row at rowStart and a unit row below it.
	 */
	public void createOneExcelBasic(ArrayList<DBObject> list) throws Exception {

		Debug.println("createOneExcelBasic");
		long tillTime = getRealTillTime();

		Sheet sheet = getOrCreateSheet(wb, this.sheetNr - 1, "Data");

		if (sheet instanceof HSSFSheet) {
			((HSSFSheet) sheet).setForceFormulaRecalculation(true);
		} else if (sheet instanceof XSSFSheet) {
			((XSSFSheet) sheet).setForceFormulaRecalculation(true);
		}

		Row row = null;
		Cell cell = null;

		CellStyle csSimpleTime = wb.createCellStyle();
		csSimpleTime.setDataFormat(df.getFormat("HH:mm:ss"));

		TimeValueInterface object = null;
		//erase data area
		int eTill=10;
		// The header area erase starts one row above the name row and covers 10 rows, or fewer
		// when fromRow is between 2 and 9, so a from-date cell further up is not overwritten.
		if (this.fromRow>1&&this.fromRow<eTill){
			eTill=this.fromRow;
		}
		eraseSheet(sheet,this.columnDate,rowStart-1,eTill);		

		if (this.nameColumn > 0) {
			row = getOrCreateRow(sheet, this.nameRow - 1);
			cell = getOrCreateCell(row, nameColumn - 1);
			cell.setCellValue(report.getName());			
		}
		if (this.fromColumn > 0) {
			row = getOrCreateRow(sheet, this.fromRow - 1);
			cell = getOrCreateCell(row, fromColumn - 1);
			cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
			cell.setCellValue(new Date(report.getFromTime()));			
		}
		if (this.tillColumn > 0) {
			row = getOrCreateRow(sheet, this.tillRow - 1);
			cell = getOrCreateCell(row, tillColumn - 1);
			cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
			cell.setCellValue(new Date(tillTime));			
		}		
		if (this.buildDateColumn > 0) {
			row = getOrCreateRow(sheet, buildDateRow - 1);
			cell = getOrCreateCell(row, buildDateColumn - 1);
			cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
			cell.setCellValue(new Date(System.currentTimeMillis()));			
		}

		// Each array holds the date in slot 0 and one value per object slot after it; size counts
		// every list entry plus the date, so objects that are skipped leave trailing empty slots.
		TreeMap<Long, Object[]> map = new TreeMap<>();
		int size = list.size() + 1;
		Object[] datav = null;
		int pos = 0;
		long fromTime = report.getFromTime();

		// Meter counts start one period earlier so the reading before the report start is included
		// as its own row.
		if (isMeterCount) {
			Calendar cFrom = Calendar.getInstance();
			cFrom.setTimeInMillis(fromTime);
			MeasurePos.stepTimeBack(report.getPeriod(), cFrom);
			fromTime = cFrom.getTimeInMillis();
		}

		// Collect and Store Data
		for (Iterator d = list.iterator(); d.hasNext();) {
			Object o = d.next();
			if (o instanceof TimeValueInterface) {
				object = (TimeValueInterface) o;

				double powerFactor = getPowerFactor(object);

				ArrayList myList = (ArrayList) object.timeValues(report.getPeriod(), fromTime, tillTime, getStartHour());
				if (fillGaps){
					myList=TimeValue.fillHoleValues(fromTime, tillTime, myList, report.getPeriod());
				}
				// Costs are computed on the series before it is placed in the map, so getSecValue
				// below returns the priced amount.
				if (isCost){
					fillCost((DBObject) o,myList);
				}
				
				for (Iterator m = myList.iterator(); m.hasNext();) {
					TimeValue t = (TimeValue) m.next();
					Debug.p(object.getName()+" "+Toolbox.getTimeString(fromTime)+" "+Toolbox.getTimeString(tillTime)+
							" Wert:"+t.getValue()+" "+Toolbox.getTimeString(t.getTime()));
					// Rounding to the minute lets timestamps of different objects that differ by
					// seconds share one row.
					t.roundMin();
					datav = map.get(t.getTime());
					// A timestamp met for the first time opens a new row array; with cost each
					// object takes two slots, so the array is twice as long.
					if (datav == null) {
						if (isCost){
							datav = new Object[size*2];
						}else{
							datav = new Object[size];
						}
						datav[0] = new Date(t.getTime());
						map.put(t.getTime(), datav);
					}
					// Power takes precedence over meter count when both flags are set; otherwise
					// the plain value is stored.
					if (isPower) {
						datav[pos + 1] = t.getValue() * powerFactor;
					} else if (isMeterCount) {
						datav[pos + 1] = t.getMeterCount();
					} else {
						datav[pos + 1] = t.getValue();
					}
					if (isCost) {
						datav[pos + 2] = t.getSecValue();//Cost
					} 
					
					
				}
				// pos is the object's column slot minus one; with cost it moves by two so value
				// and cost sit in adjacent slots.
				if (isCost){
					pos += 2; //+Cost
				}else{
					pos++;
				}
			}
			reportProgress((int) (pos * 0.5)); //0.5 -1x Read Data  1x Write Data 
		}
		// Keys come out ascending, so rows are written in time order.
		ArrayList<Long> keys = new ArrayList<Long>(map.keySet());
		Collections.sort(keys);

		// Missing slots are only logged; a null slot leaves its cell empty in the output.
		for (Long key : keys) {
			datav = map.get(key);
			for (int i = 1; i < datav.length; i++) {
				if (datav[i] == null) {
					Debug.println(i + "=null");
				}
			}
		}

		int index = 0;
		Double v = null;
		// Header labels go to the 0-based row rowStart-1, so the names sit on the 1-based rowStart
		// row and units on the row below.
		row = getOrCreateRow(sheet, this.rowStart - 1);
		cell = getOrCreateCell(row, columnDate - 1);
		cell.setCellValue("Date");
		int timeOffset=0;
		// With split date and time columns every object column moves one to the right to make room
		// for the time column.
		if (useDateAndTime){
			cell = getOrCreateCell(row, columnDate);
			cell.setCellValue("Time");
			timeOffset=1;
		}
		
		for (Iterator d = list.iterator(); d.hasNext();) {
			Object o = d.next();
			if (o instanceof TimeValueInterface) {
				object = (TimeValueInterface) o;
				row = getOrCreateRow(sheet, this.rowStart - 1);
				// The object's header column is the 0-based index columnDate+timeOffset+index,
				// which matches the data column computed from the array slot, since slot i belongs
				// to header index i-1.
				cell = getOrCreateCell(row, columnDate +timeOffset+ index);
				cell.setCellValue(object.getName());
				
				if (isCost){
					cell = getOrCreateCell(row, columnDate + timeOffset+index+1);
					cell.setCellValue(object.getName());
					
				}
				
				// The unit row holds the power unit in power mode and the plain unit otherwise; in
				// cost mode the second column gets a fixed currency label.
				row = getOrCreateRow(sheet, this.rowStart);
				cell = getOrCreateCell(row, columnDate + timeOffset+index);
				if (isPower) {
					cell.setCellValue(object.getPowerUnit());
				} else {
					cell.setCellValue(object.getUnit());
				}
				if (isCost){
					cell = getOrCreateCell(row, columnDate + timeOffset+index+1);
					cell.setCellValue("Kosten [€]");
					index+=2;
				}else{
					index++;
				}
			}
		}
		// Rows from rowStart+1 onward are blanked for one more than the number of timestamps
		// before data is written into 0-based row rowStart+1+index.
		index = 0;
		//erase data area		
		eraseSheet(sheet,this.columnDate,rowStart+1,1+keys.size());
		for (Long key : keys) {
			datav = map.get(key);
			// Split mode writes the day (midnight) as a date and the time of day as a day
			// fraction; the single-cell mode writes the full timestamp with the date-time style.
			if (useStartPeriod) {
				if (useDateAndTime){
					row = getOrCreateRow(sheet, this.rowStart +1 + index);
					cell = getOrCreateCell(row, columnDate - 1);
					cell.setCellFormula(null);
					cell.setCellStyle(csSimpleDate);
					cell.setCellValue(roundDate(getDateBefore((Date) datav[0])));
					cell = getOrCreateCell(row, columnDate);
					cell.setCellFormula(null);
					cell.setCellStyle(csSimpleTime);
					Calendar calendar = Calendar.getInstance();
				    calendar.setTime(getDateBefore((Date) datav[0]));
				    
				    // Excel stores a time as a fraction of a day: 13:30 gives 13/24 + (30/60)/24 =
				    // 0.5625; seconds are dropped.
				    int hours=calendar.get(Calendar.HOUR_OF_DAY);
				    int minutes=calendar.get(Calendar.MINUTE);				    
					cell.setCellValue(hours/24.0+(minutes/60.0)/24.0);
					
				}else{
					row = getOrCreateRow(sheet, this.rowStart +1 + index);
					cell = getOrCreateCell(row, columnDate - 1);
					cell.setCellStyle(getCellStyle(cell.getCellStyle(), csDate));
					cell.setCellValue(getDateBefore((Date) datav[0]));
				}
			} else {
				if (useDateAndTime){
					row = getOrCreateRow(sheet, this.rowStart +1 + index);
					cell = getOrCreateCell(row, columnDate - 1);
					cell.setCellStyle(csSimpleDate);
					cell.setCellValue(roundDate((Date) datav[0]));
					cell = getOrCreateCell(row, columnDate);
					cell.setCellStyle(csSimpleTime);
					
					Calendar calendar = Calendar.getInstance();
				    calendar.setTime((Date) datav[0]);
				    int hours=calendar.get(Calendar.HOUR_OF_DAY);
				    int minutes=calendar.get(Calendar.MINUTE);
					
					cell.setCellValue(hours/24.0+(minutes/60.0)/24.0);
				}else{
					row = getOrCreateRow(sheet, this.rowStart +1 + index);
					cell = getOrCreateCell(row, columnDate - 1);
					cell.setCellStyle(csDate);
					cell.setCellValue((Date) datav[0]);
				}
			}
			// In cost mode the slots are read in pairs, and a value is written only when both it
			// and its cost are present.
			if (isCost){
				for (int i = 1; i < datav.length; i+=2) {
					v = (Double) datav[i];
					if (v!=null){
						Double c =(Double) datav[i+1];
						if (c!=null){
							row = getOrCreateRow(sheet, this.rowStart + 1 + index);
							// Slot i maps to the 0-based column columnDate-1+timeOffset+i, so slot
							// 1 lands right of the date column or of the time column.
							cell = getOrCreateCell(row, columnDate - 1+timeOffset + i);
							cell.getCellStyle().setDataFormat(daf.getFormat("###,###,##0.000"));
							cell.setCellValue(v);
							cell = getOrCreateCell(row, columnDate - 1+timeOffset + i+1);
							cell.getCellStyle().setDataFormat(daf.getFormat("###,###,##0.000"));
							cell.setCellValue(c);
						}
					}
				}
			}else{
				for (int i = 1; i < datav.length; i++) {
					v = (Double) datav[i];
					if (v!=null){
						row = getOrCreateRow(sheet, this.rowStart + 1 + index);
						cell = getOrCreateCell(row, columnDate - 1+timeOffset + i);
						cell.getCellStyle().setDataFormat(daf.getFormat("###,###,##0.000"));
						cell.setCellValue(v);	
					}				
				}
			}
			index++;
		}
		reportProgress(pos);

		// datav is the last row array, so its length gives the number of columns to fit, counted
		// from the sheet's first column.
		if (datav != null) {
			for (int j = 0; j < datav.length; j++) {
				sheet.autoSizeColumn(j);
			}
		} else {
			Debug.println("createOneExcelBasic no data");
		}
		Debug.println("createOneExcelBasic End");
	}

	/**
	 * Returns the same day at 00:00 local time, for example 14:27 becomes 00:00 of that day.
	 */
	public Date roundDate(Date date){
		Calendar c= Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.MILLISECOND,0);
		c.set(Calendar.SECOND,0);
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.HOUR_OF_DAY,0);
		return c.getTime();
	}
	/**
	 * Keeps the time of day with seconds but moves the date to 1 January 1900 in the default time
	 * zone.
	 */
	public Date roundTime(Date date){
		Calendar c= Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.MILLISECOND,0);
		c.set(Calendar.MONTH,0);
		c.set(Calendar.DATE,1);
		c.set(Calendar.YEAR,1900);	
		Debug.println("Calendar:"+Toolbox.getTimeString(c.getTime()));
		return c.getTime();
	}
	
	/**
	 * Writes a sheet of per-object minimum (type 1) or maximum (any other type) values over the
	 * report window, using the same map layout as the data sheet but without split time or cost
	 * columns.
	 */
	public void createOneExcelMinMax(int tabIndex,int type,ArrayList<DBObject> list,int startPos) throws Exception {

		ByteArrayInputStream b = new ByteArrayInputStream(report.getData());
		long tillTime = getRealTillTime();

		String sheetName = null;
		if (type == 1) {
			sheetName = "Min-Values";
		} else {
			sheetName = "Max-Values";
		}

		Sheet sheet = getOrCreateSheet(wb, tabIndex, sheetName);

		if (sheet instanceof HSSFSheet) {
			((HSSFSheet) sheet).setForceFormulaRecalculation(true);
		} else if (sheet instanceof XSSFSheet) {
			((XSSFSheet) sheet).setForceFormulaRecalculation(true);
		}

		Row row = null;
		Cell cell = null;

		TimeValueInterface object = null;
		
		if (this.nameColumn > 0) {
			row = getOrCreateRow(sheet, this.nameRow - 1);
			cell = getOrCreateCell(row, nameColumn - 1);
			if (type == 1) {
				cell.setCellValue("Min-Werte");				
			} else {
				cell.setCellValue("Max-Werte");
			}
		}
		
		if (this.fromColumn > 0) {
			row = getOrCreateRow(sheet, this.fromRow - 1);
			cell = getOrCreateCell(row, fromColumn - 1);
			cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
			cell.setCellValue(new Date(report.getFromTime()));			
		}
		if (this.tillColumn > 0) {
			row = getOrCreateRow(sheet, this.tillRow - 1);
			cell = getOrCreateCell(row, tillColumn - 1);
			cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
			cell.setCellValue(new Date(tillTime));			
		}
		if (this.buildDateColumn > 0) {
			row = getOrCreateRow(sheet, buildDateRow - 1);
			cell = getOrCreateCell(row, buildDateColumn - 1);
			cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
			cell.setCellValue(new Date(System.currentTimeMillis()));			
		}
		
		TreeMap<Long, Object[]> map = new TreeMap<Long, Object[]>();
		int size = list.size() + 1;
		Object[] datav = null;

		int pos = 0;

		for (Iterator d = list.iterator(); d.hasNext();) {
			Object o = d.next();
			if (o instanceof TimeValueInterface) {
				object = (TimeValueInterface) o;

				// The factor comes from the object's own getPowerFactor, not from this class's
				// period-based calculation.
				double powerFactor = object.getPowerFactor();

				ArrayList myList = (ArrayList) object.timeValues(report.getPeriod(), report.getFromTime(),
						tillTime, getStartHour());
				for (Iterator m = myList.iterator(); m.hasNext();) {
					TimeValue t = (TimeValue) m.next();
					t.roundMin();
					datav = map.get(t.getTime());
					if (datav == null) {
						datav = new Object[size];
						datav[0] = new Date(t.getTime());
						map.put(t.getTime(), datav);
					}
					if (type == 1) {
						datav[pos + 1] = t.getMinValue() * powerFactor;
					} else {
						datav[pos + 1] = t.getMaxValue() * powerFactor;
					}
				}
				pos++;
			}
			reportProgress((int) (pos * 0.5)+startPos);
		}

		ArrayList<Long> keys = new ArrayList<Long>(map.keySet());
		Collections.sort(keys);

		for (Long key : keys) {
			datav = map.get(key);
			for (int i = 1; i < datav.length; i++) {
				if (datav[i] == null) {
					Debug.println(i + "=null");
				}
			}
		}

		int index = 0;
		Double v = null;
		row = getOrCreateRow(sheet, this.rowStart - 1);
		cell = getOrCreateCell(row, columnDate - 1);
		cell.setCellValue("Date");

		for (Iterator d = list.iterator(); d.hasNext();) {
			Object o = d.next();
			if (o instanceof TimeValueInterface) {
				object = (TimeValueInterface) o;
				row = getOrCreateRow(sheet, this.rowStart - 1);
				cell = getOrCreateCell(row, columnDate + index);
				// The name row combines name and power unit, and the unit row repeats the power
				// unit, since min and max are shown as scaled rates.
				cell.setCellValue(object.getName() + "[" + object.getPowerUnit() + "]");
				row = getOrCreateRow(sheet, this.rowStart);
				cell = getOrCreateCell(row, columnDate + index);
				cell.setCellValue(object.getPowerUnit());

				index++;
			}
		}
		// Up to 10000 rows from rowStart+1 are blanked from the column right of the date column
		// before values are written.
		index = 0;
		//erase data area	
		eraseSheet(sheet,columnDate,rowStart+1,10000);
		for (Long key : keys) {
			datav = map.get(key);
			if (this.useStartPeriod) {
				row = getOrCreateRow(sheet, this.rowStart + 1 + index);
				cell = getOrCreateCell(row, columnDate - 1);
				cell.setCellStyle(getCellStyle(cell.getCellStyle(), csDate));
				cell.setCellValue(getDateBefore((Date) datav[0]));
			} else {
				row = getOrCreateRow(sheet, this.rowStart + 1 + index);
				cell = getOrCreateCell(row, columnDate - 1);
				cell.setCellStyle(getCellStyle(cell.getCellStyle(), csDate));
				cell.setCellValue((Date) datav[0]);
			}
			// Values use the three-decimal style merged with the cell's existing borders and fill
			// through getCellStyle.
			for (int i = 1; i < datav.length; i++) {
				v = (Double) datav[i];
				if (v!=null){
					row = getOrCreateRow(sheet, this.rowStart + 1 + index);
					cell = getOrCreateCell(row, columnDate - 1 + i);
					cell.setCellStyle(getCellStyle(cell.getCellStyle(), csNumber3));
					cell.setCellValue(v);
				}				
			}
			index++;
		}
		reportProgress(startPos+pos);

		if (datav != null) {
			for (int j = 0; j < datav.length; j++) {
				sheet.autoSizeColumn(j);
			}
		}
	}

	/**
	 * Writes the same layout as the data sheet for the preceding period, shifting the report
	 * window back by a span chosen from the report's time type and naming the sheet after it.
	 */
	public void createOneExcelBefore(int tabIndex,ArrayList<DBObject> list,int startPos) throws Exception {

		ByteArrayInputStream b = new ByteArrayInputStream(report.getData());
		long myFrom = 0;
		long myTill = 0;
		String sheetName = null;

		long tillTime = getRealTillTime();
		//Prev period
		sheetName = "Before-Values";
		Calendar cFrom = Calendar.getInstance();
		cFrom.setTimeInMillis(report.getFromTime());
		Calendar cTill = Calendar.getInstance();
		cTill.setTimeInMillis(tillTime);

		// Day types shift back by the report's day count, year-like and free types by one year,
		// week types by one week and month types by one month; any other type keeps the original
		// window under "Before-Values".
		if (report.getTimeType() == Report.TIMETYPE_LASTDAY) {
			sheetName = "Previous day";
			cFrom.add(Calendar.DAY_OF_YEAR, -report.getDays());
			cTill.add(Calendar.DAY_OF_YEAR,-report.getDays());
		} else if (report.getTimeType() == Report.TIMETYPE_DAY) {
			sheetName = "Previous day";
			cFrom.add(Calendar.DAY_OF_YEAR,-report.getDays());
			cTill.add(Calendar.DAY_OF_YEAR, -report.getDays());
		} else if (report.getTimeType()==Report.TIMETYPE_YEAR||
				report.getTimeType()==Report.TIMETYPE_LASTYEAR||
				report.getTimeType()==Report.TIMETYPE_FREE){
			sheetName = "Previous year";
			cFrom.add(Calendar.YEAR, -1);
			cTill.add(Calendar.YEAR, -1);
		} else if (report.getTimeType() == Report.TIMETYPE_WEEK || report.getTimeType() == Report.TIMETYPE_LASTWEEK) {
			sheetName = "Previous week";
			cFrom.add(Calendar.WEEK_OF_YEAR, -1);		
			cTill.add(Calendar.WEEK_OF_YEAR, -1);
		} else if (report.getTimeType()==Report.TIMETYPE_MONTH||
				report.getTimeType()==Report.TIMETYPE_LASTMONTH){
			sheetName = "Previous month";
			cFrom.add(Calendar.MONTH, -1);
			cTill.add(Calendar.MONTH, -1);
		}
		// Only the from time steps back for meter counts, giving one extra earlier reading while
		// the shifted till time stays.
		if (isMeterCount) {
			MeasurePos.stepTimeBack(report.getPeriod(), cFrom);
		}
		myFrom = cFrom.getTimeInMillis();
		myTill = cTill.getTimeInMillis();

		Sheet sheet = getOrCreateSheet(wb, tabIndex, sheetName);

		if (sheet instanceof HSSFSheet) {
			((HSSFSheet) sheet).setForceFormulaRecalculation(true);
		} else if (sheet instanceof XSSFSheet) {
			((XSSFSheet) sheet).setForceFormulaRecalculation(true);
		}

		Row row = null;
		Cell cell = null;

		TimeValueInterface object = null;
		
		if (this.nameColumn > 0) {
			row = getOrCreateRow(sheet, this.nameRow - 1);
			cell = getOrCreateCell(row, nameColumn - 1);
			cell.setCellValue("Vorwert");
		}
		
		// The header cells show the report's own from and till dates, not the shifted window that
		// the values come from.
		if (this.fromColumn > 0) {
			row = getOrCreateRow(sheet, this.fromRow - 1);
			cell = getOrCreateCell(row, fromColumn - 1);
			cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
			cell.setCellValue(new Date(report.getFromTime()));			
		}
		if (this.tillColumn > 0) {
			row = getOrCreateRow(sheet, this.tillRow - 1);
			cell = getOrCreateCell(row, tillColumn - 1);
			cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
			cell.setCellValue(new Date(tillTime));			
		}
		if (this.buildDateColumn > 0) {
			row = getOrCreateRow(sheet, buildDateRow - 1);
			cell = getOrCreateCell(row, buildDateColumn - 1);
			cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
			cell.setCellValue(new Date(System.currentTimeMillis()));			
		}
		
		TreeMap<Long, Object[]> map = new TreeMap<Long, Object[]>();
		int size = list.size() + 1;
		Object[] datav = null;

		int pos = 0;

		for (Iterator d = list.iterator(); d.hasNext();) {
			Object o = d.next();
			if (o instanceof TimeValueInterface) {
				object = (TimeValueInterface) o;

				// Values are queried for the shifted window and keyed by their own timestamps, so
				// the dates shown are those of the earlier period.
				ArrayList myList = (ArrayList) object.timeValues(report.getPeriod(), myFrom, myTill, getStartHour());
				for (Iterator m = myList.iterator(); m.hasNext();) {
					TimeValue t = (TimeValue) m.next();
					t.roundMin();
					datav = map.get(t.getTime());
					if (datav == null) {
						datav = new Object[size];
						datav[0] = new Date(t.getTime());
						map.put(t.getTime(), datav);
					}
					if (isMeterCount) {
						datav[pos + 1] = t.getMeterCount();
					} else {
						datav[pos + 1] = t.getValue();
					}
				}
				pos++;
			}
			reportProgress((int) (pos * 0.5)+startPos);
		}

		ArrayList<Long> keys = new ArrayList<Long>(map.keySet());
		Collections.sort(keys);

		for (Long key : keys) {
			datav = map.get(key);
			for (int i = 1; i < datav.length; i++) {
				if (datav[i] == null) {
					Debug.println(i + "=null");
				}
			}
		}

		int index = 0;
		Double v = null;
		row = getOrCreateRow(sheet, this.rowStart - 1);
		cell = getOrCreateCell(row, columnDate - 1);
		cell.setCellValue("Date");

		for (Iterator d = list.iterator(); d.hasNext();) {
			Object o = d.next();
			if (o instanceof TimeValueInterface) {
				object = (TimeValueInterface) o;
				row = getOrCreateRow(sheet, this.rowStart - 1);
				cell = getOrCreateCell(row, columnDate + index);
				cell.setCellValue(object.getName() + "[" + object.getPowerUnit() + "]");
				row = getOrCreateRow(sheet, this.rowStart);
				cell = getOrCreateCell(row, columnDate + index);
				cell.setCellValue(object.getPowerUnit());

				index++;
			}
		}
		index = 0;
		//erase data area	
		eraseSheet(sheet,columnDate,rowStart+1,10000);
		
		for (Long key : keys) {
			datav = map.get(key);
			if (this.useStartPeriod) {
				row = getOrCreateRow(sheet, this.rowStart + 1 + index);
				cell = getOrCreateCell(row, columnDate - 1);
				cell.setCellStyle(getCellStyle(cell.getCellStyle(), csDate));
				cell.setCellValue(getDateBefore((Date) datav[0]));
			} else {
				row = getOrCreateRow(sheet, this.rowStart + 1 + index);
				cell = getOrCreateCell(row, columnDate - 1);
				cell.setCellStyle(getCellStyle(cell.getCellStyle(), csDate));
				cell.setCellValue((Date) datav[0]);
			}
			for (int i = 1; i < datav.length; i++) {
				v = (Double) datav[i];
				if (v!=null){
					row = getOrCreateRow(sheet, this.rowStart + 1 + index);
					cell = getOrCreateCell(row, columnDate - 1 + i);
					cell.setCellStyle(getCellStyle(cell.getCellStyle(), csNumber3));
					cell.setCellValue(v);
				}				
			}
			index++;
		}
		reportProgress(pos+startPos);

		if (datav != null) {
			for (int j = 0; j < datav.length; j++) {
				sheet.autoSizeColumn(j);
			}
		}
	}
	
	
	/**
	 * Same layout as createOneExcelBefore, but the window is always moved back exactly one year,
	 * whatever the time type.
	 */
	public void createOneExcelYearBefore(int tabIndex,ArrayList<DBObject> list,int startPos) throws Exception {

		ByteArrayInputStream b = new ByteArrayInputStream(report.getData());
		long myFrom = 0;
		long myTill = 0;
		String sheetName = null;

		long tillTime = getRealTillTime();
		//Prev period
		sheetName = "Previous year";
		Calendar cFrom = Calendar.getInstance();
		cFrom.setTimeInMillis(report.getFromTime());
		Calendar cTill = Calendar.getInstance();
		cTill.setTimeInMillis(tillTime);

		
		// Calendar.add keeps the day of month where possible, so 29 February moves to 28 February.
		cFrom.add(Calendar.YEAR, -1);
		cTill.add(Calendar.YEAR, -1);
		
		if (isMeterCount) {
			MeasurePos.stepTimeBack(report.getPeriod(), cFrom);
		}
		myFrom = cFrom.getTimeInMillis();
		myTill = cTill.getTimeInMillis();

		Sheet sheet = getOrCreateSheet(wb, tabIndex, sheetName);

		if (sheet instanceof HSSFSheet) {
			((HSSFSheet) sheet).setForceFormulaRecalculation(true);
		} else if (sheet instanceof XSSFSheet) {
			((XSSFSheet) sheet).setForceFormulaRecalculation(true);
		}

		Row row = null;
		Cell cell = null;

		TimeValueInterface object = null;
		
		if (this.nameColumn > 0) {
			row = getOrCreateRow(sheet, this.nameRow - 1);
			cell = getOrCreateCell(row, nameColumn - 1);
			cell.setCellValue("Vorwert");
		}
		
		if (this.fromColumn > 0) {
			row = getOrCreateRow(sheet, this.fromRow - 1);
			cell = getOrCreateCell(row, fromColumn - 1);
			cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
			cell.setCellValue(new Date(report.getFromTime()));			
		}
		if (this.tillColumn > 0) {
			row = getOrCreateRow(sheet, this.tillRow - 1);
			cell = getOrCreateCell(row, tillColumn - 1);
			cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
			cell.setCellValue(new Date(tillTime));			
		}
		if (this.buildDateColumn > 0) {
			row = getOrCreateRow(sheet, buildDateRow - 1);
			cell = getOrCreateCell(row, buildDateColumn - 1);
			cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
			cell.setCellValue(new Date(System.currentTimeMillis()));			
		}
		
		TreeMap<Long, Object[]> map = new TreeMap<Long, Object[]>();
		int size = list.size() + 1;
		Object[] datav = null;

		int pos = 0;

		for (Iterator d = list.iterator(); d.hasNext();) {
			Object o = d.next();
			if (o instanceof TimeValueInterface) {
				object = (TimeValueInterface) o;

				ArrayList myList = (ArrayList) object.timeValues(report.getPeriod(), myFrom, myTill, getStartHour());
				for (Iterator m = myList.iterator(); m.hasNext();) {
					TimeValue t = (TimeValue) m.next();
					t.roundMin();
					datav = map.get(t.getTime());
					if (datav == null) {
						datav = new Object[size];
						datav[0] = new Date(t.getTime());
						map.put(t.getTime(), datav);
					}
					if (isMeterCount) {
						datav[pos + 1] = t.getMeterCount();
					} else {
						datav[pos + 1] = t.getValue();
					}
				}
				pos++;
			}
			reportProgress((int) (pos * 0.5)+startPos);
		}

		ArrayList<Long> keys = new ArrayList<Long>(map.keySet());
		Collections.sort(keys);

		for (Long key : keys) {
			datav = map.get(key);
			for (int i = 1; i < datav.length; i++) {
				if (datav[i] == null) {
					Debug.println(i + "=null");
				}
			}
		}

		int index = 0;
		Double v = null;
		row = getOrCreateRow(sheet, this.rowStart - 1);
		cell = getOrCreateCell(row, columnDate - 1);
		cell.setCellValue("Date");

		for (Iterator d = list.iterator(); d.hasNext();) {
			Object o = d.next();
			if (o instanceof TimeValueInterface) {
				object = (TimeValueInterface) o;
				row = getOrCreateRow(sheet, this.rowStart - 1);
				cell = getOrCreateCell(row, columnDate + index);
				cell.setCellValue(object.getName() + "[" + object.getPowerUnit() + "]");
				row = getOrCreateRow(sheet, this.rowStart);
				cell = getOrCreateCell(row, columnDate + index);
				cell.setCellValue(object.getPowerUnit());

				index++;
			}
		}
		index = 0;
		
		for (Long key : keys) {
			datav = map.get(key);
			if (this.useStartPeriod) {
				row = getOrCreateRow(sheet, this.rowStart + 1 + index);
				cell = getOrCreateCell(row, columnDate - 1);
				cell.setCellStyle(getCellStyle(cell.getCellStyle(), csDate));
				cell.setCellValue(getDateBefore((Date) datav[0]));
			} else {
				row = getOrCreateRow(sheet, this.rowStart + 1 + index);
				cell = getOrCreateCell(row, columnDate - 1);
				cell.setCellStyle(getCellStyle(cell.getCellStyle(), csDate));
				cell.setCellValue((Date) datav[0]);
			}
			for (int i = 1; i < datav.length; i++) {
				v = (Double) datav[i];
				if (v!=null){
					row = getOrCreateRow(sheet, this.rowStart + 1 + index);
					cell = getOrCreateCell(row, columnDate - 1 + i);
					cell.setCellStyle(getCellStyle(cell.getCellStyle(), csNumber3));
					cell.setCellValue(v);
				}				
			}
			index++;
		}
		reportProgress(pos+startPos);

		if (datav != null) {
			for (int j = 0; j < datav.length; j++) {
				sheet.autoSizeColumn(j);
			}
		}
	}

	
		
	/**
	 * Copies alignment, borders, border colour and fill from the cell's current style onto target
	 * and returns target itself; target is changed in place, so every cell using it shows the
	 * values of the last copy.
	 */
	public CellStyle getCellStyle(CellStyle original, CellStyle target) {
		CellStyle ret = target;

		ret.setAlignment(original.getAlignmentEnum());
		ret.setBorderBottom(original.getBorderBottomEnum());
		ret.setBorderLeft(original.getBorderLeftEnum());
		ret.setBorderRight(original.getBorderRightEnum());
		ret.setBorderTop(original.getBorderTopEnum());
		ret.setBottomBorderColor(original.getBottomBorderColor());
		ret.setFillBackgroundColor(original.getFillBackgroundColor());
		ret.setFillForegroundColor(original.getFillForegroundColor());
		ret.setFillPattern(original.getFillPatternEnum());
		return ret;
	}

	/**
	 * Moves the timestamp one report period earlier through MeasurePos.stepTimeBack; with a period
	 * of 0 or below the same Date instance is returned unchanged.
	 */
	@Override
	public Date getDateBefore(Date date) {
		Date ret = date;
		if (report.getPeriod() > 0) {
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			MeasurePos.stepTimeBack(report.getPeriod(), c);
			ret = c.getTime();
		}
		return ret;
	}


}
