/*
 * Builds one Excel workbook per selected structure, listing for up to six configured measure types
 * the start and end meter readings of each channel over the report period and the resulting
 * consumption, framed by letter-style header and footer rows. The constructor resolves the measure
 * types from report parameters; writeAll walks the user objects, calls createExcel for each
 * structure that has a parent and data sources, and hands the written files to checkWriteMail.
 * createExcel keeps the workbook, sheet and cell styles in fields, so one instance builds one
 * workbook at a time. Reading and time-range problems are collected as text, written below the
 * footer, and cause the file to get an "Error_" prefix.
 */
package frontoffice.Database.Reporting.Customer.Claudius;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ReportClaudius extends BasicReport {
	public static final String SHOW_FROM_TILL = "SHOW_FROM_TILL";
	public static final String PRICE_EXTERN = "PRICE_EXTERN";
	public static final String PRICE_INTERN = "PRICE_INTERN";
	
	/**
	 * Replaced in the constructor by a date-only pattern when the period is one day, one week or
	 * one month; any other period keeps the minutes.
	 */
	String dateFormat = "dd.MM.yyyy HH:mm";
	/**
	 * Passed to report.getFileName, so each file name carries a day-month-year-hour-minute-second
	 * stamp ahead of the structure name.
	 */
	String fileDateFormat = "ddMMyyyyHHmmss";
	String suffix = "xls";
	int sheetNr = 0;
	int rowStart = 0;

	/**
	 * Resolved measure types in parameter order 1 to 6, which is also the order of the sections on
	 * the sheet; it holds between zero and six entries.
	 */
	ArrayList<MeasureType> measuretypes = null;

	public ReportClaudius(Report report) throws Exception {
		super(report);

		// month, week or day period
		if(report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400){
			dateFormat = "dd.MM.yyyy";
		}
		checkDir(report);

		DBFactory factory = report.getDBFactory();
		long id1 = this.report.getParaLong("PARA_MEASURETYP_1");
		long id2 = this.report.getParaLong("PARA_MEASURETYP_2");
		long id3 = this.report.getParaLong("PARA_MEASURETYP_3");
		long id4 = this.report.getParaLong("PARA_MEASURETYP_4");
		long id5 = this.report.getParaLong("PARA_MEASURETYP_5");
		long id6 = this.report.getParaLong("PARA_MEASURETYP_6");

		measuretypes = new ArrayList<MeasureType>();

		// A type is added only when the lookup is non-null, so an unknown id drops its slot and
		// later types move up. If two parameters resolve to the same type, it is listed twice and
		// its section is written twice.
		MeasureType measureType1 = MeasureType.get(factory, id1);
		if (measureType1 != null) {
			measuretypes.add(measureType1);
		}
		MeasureType measureType2 = MeasureType.get(factory, id2);
		if (measureType2 != null) {
			measuretypes.add(measureType2);
		}
		MeasureType measureType3 = MeasureType.get(factory, id3);
		if (measureType3 != null) {
			measuretypes.add(measureType3);
		}
		MeasureType measureType4 = MeasureType.get(factory, id4);
		if (measureType4 != null) {
			measuretypes.add(measureType4);
		}
		MeasureType measureType5 = MeasureType.get(factory, id5);
		if (measureType5 != null) {
			measuretypes.add(measureType5);
		}
		MeasureType measureType6 = MeasureType.get(factory, id6);
		if (measureType6 != null) {
			measuretypes.add(measureType6);
		}

	}

	public void execute() {
		writeAll();
	}
	/**
	 * Only the first user object is considered; it is cast to Structure without a check, so any
	 * other type throws ClassCastException, which is caught and printed like every other failure.
	 * The finished file is opened with the desktop's editor.
	 */
	public void writeAllPrint(Writer fw){
		try{
			objectList = report.userObjects();
			if(objectList.size() > 0){
				Structure structure = (Structure) objectList.get(0) ;
				if(structure.getParent() != null && structure.structureDataSources().size() > 0 ){
					File file = createExcel(structure);
					Desktop.getDesktop().edit(file);
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void writeAll() {
		try {
			File file = null;
			ArrayList<File> fileList = new ArrayList<File>();

			objectList = report.userObjects();
			
			// The maximum is the count of all user objects, including those that are skipped
			// below.
			setMax(objectList.size());
			
			Structure structure = null;
			if (objectList.size() > 0) {
				for (DBObject object : objectList) {
					if (object instanceof Structure) {
						structure = (Structure) object;
						// Structures without a parent are skipped because the sheet header reads
						// getParent().getName().
						if (structure.getParent() != null && structure.structureDataSources().size() > 0 ) {
							file = createExcel(structure);
							// createExcel returns null when none of the configured types has a
							// data source on the structure, so such structures add no file.
							if (file != null && file.exists()) {
								fileList.add(file);
							}
						}
					}
				}
			}
			checkWriteMail(report, fileList) ;			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getMeasureTypeName(MeasureType measureType) {
		String ret = measureType.getName();

		// Only this one name is shortened, compared case-insensitively; every other name is
		// returned unchanged.
		if (ret.equalsIgnoreCase("Verbrauch Strom")) {
			ret = "Strom" ;
		}
		
		return ret;
	}

	public File createExcel(Structure structure) throws Exception {

		// Path is directory, separator, stamped report file name, "_", the sanitized structure
		// name, then ".xls".
		File file = new File(report.getDirName() + System.getProperty("file.separator")
				+ report.getFileName(fileDateFormat) + "_" + getValidFileName(structure.getName())+".xls");

		ArrayList<StructureDataSource> sourceList = null;
		sourceList = new ArrayList<StructureDataSource>();

		StructureDataSource s = null;

		// This list only decides whether the structure has any configured type; the sections below
		// query the data sources again per type.
		for (MeasureType measureType : measuretypes) {
			s = structure.getStructureDataSource(measureType);
			if (s != null) {
				sourceList.add(s);
			}
		}

		if (sourceList.size() == 0) {
			// Returning before the workbook is created means no file is written at all for such a
			// structure.
			return null;
		}

		// workbook and sheet are fields replaced on each call, so every structure starts with a
		// fresh workbook.
		workbook = new HSSFWorkbook();
				
		sheet = getOrCreateSheet(0, getValidSheetName("Data "+Toolbox.getCurrentTimeString("dd.MM.yyyy")));

		createHelper = workbook.getCreationHelper();

		// Styles and formats are created anew for each workbook because a style belongs to the
		// workbook that created it.
		df = workbook.createDataFormat();
		csSimpleDate = workbook.createCellStyle();
		csSimpleDate.setDataFormat(df.getFormat("dd.MM.yyyy"));
		csDate = workbook.createCellStyle(); 
		csDate.setDataFormat(df.getFormat("dd.MM.yyyy HH:mm:ss"));
		csDate2 = workbook.createCellStyle(); 
		csDate2.setDataFormat(df.getFormat("dd.MM.yyyy HH:mm"));
		
		csNumber3 = workbook.createCellStyle(); 
		daf=workbook.createDataFormat();
		csNumber3.setDataFormat(daf.getFormat("###,###,##0.000"));
		csNumber2 = workbook.createCellStyle(); 
		daf2=workbook.createDataFormat();
		csNumber2.setDataFormat(daf2.getFormat("###,##0.00"));
				
		Row row = null;
		Cell cell = null;
		// rowIndex is the next row to fill; steps of 2 leave one empty row between blocks.
		int rowIndex = 0;
		
		row = getOrCreateMergedRow(sheet, rowIndex, rowIndex,0,3);
		cell = getOrCreateCell(row, 0);
		cell.setCellStyle(getCSLeft(getFontTextBold10()));
		cell.setCellValue("Zählerprotokoll Ihrer Mieteinheit in den ");
		rowIndex++ ;
		
		row = getOrCreateMergedRow(sheet, rowIndex, rowIndex,0,3);
		cell = getOrCreateCell(row, 0);
		cell.setCellStyle(getCSLeft(getFontTextBold10()));
		cell.setCellValue("Lindenterrassen zum "+Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));
		rowIndex +=2 ;

		row = getOrCreateMergedRow(sheet, rowIndex, rowIndex,4,6);
		cell = getOrCreateCell(row, 4);
		cell.setCellStyle(getCSLeft(getFontText10()));
		cell.setCellValue("Musterstadt "+Toolbox.getTimeString("MMMMM yyyy", report.getTillTime()));
		rowIndex++ ;
		
		row = getOrCreateMergedRow(sheet, rowIndex, rowIndex,0,6);
		cell = getOrCreateCell(row, 0);
		cell.setCellStyle(getCSLeft(getFontText10()));
		cell.setCellValue("Sehr geehrte Mieter/innen der Lindenterrassen");
		rowIndex +=2 ;

		row = getOrCreateMergedRow(sheet, rowIndex, rowIndex,0,6);
		cell = getOrCreateCell(row, 0);
		cell.setCellStyle(getCSLeft(getFontText10()));
		cell.setCellValue("untenstehend senden wir Ihnen das Protokoll der Zählerstände Ihrer Mieteinheit in den Lindenterrassen zum "+Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime())+".");
		rowIndex +=2 ;

		row = getOrCreateMergedRow(sheet, rowIndex, rowIndex,0,6);
		cell = getOrCreateCell(row, 0);
		cell.setCellStyle(getCSLeft(getFontTextBold()));
		cell.setCellValue("Zählerprotokoll");
		rowIndex++ ;

		row = getOrCreateRow(sheet, rowIndex);
		cell = getOrCreateCell(row, 0);
		cell.setCellStyle(getCSLeft(getFontTextBold()));
		cell.setCellValue("Objekt: ");
		cell = getOrCreateCell(row, 1);
		cell.setCellStyle(getCSLeft(getFontTextBold()));
		cell.setCellValue(structure.getParent().getName());
		cell = getOrCreateCell(row, 2);
		cell.setCellStyle(getCSLeft(getFontTextBold()));
		cell.setCellValue(structure.getName());
		rowIndex +=2 ;

		row = getOrCreateRow(sheet, rowIndex);
		cell = getOrCreateCell(row, 0);
		cell.setCellValue("Zeitraum: ");
		cell = getOrCreateCell(row, 1);
		// getCellStyle copies alignment, borders and fill onto csSimpleDate and returns that same
		// object, so both date cells share one style.
		cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
		cell.setCellValue(new Date(report.getFromTime()));
		cell = getOrCreateCell(row, 2);
		cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
		cell.setCellValue(new Date(report.getTillTime()));

		DBObjectList<StructureDataSource> structureDataSourceList = null;
		DBObjectList<MPDataSource> mpDataSourceList = null;
		MeasurePos measurePos = null;
		Device device = null;
		Channel channel = null;
		TimeValue meterCount1 = null;
		TimeValue meterCount2 = null;
		double consumption = 0;
		double sum = 0;
		long myFrom = 0;
		long myTill = 0;
		String unit = "";
		int col = 1;

		rowIndex +=2 ;
		String errorText = "";
		boolean changeFrom = false ;
		for (MeasureType measureType : measuretypes) {

			// A type can have several data sources; the unit shown in the section header comes
			// from the first one only.
			structureDataSourceList = structure.structureDataSources(measureType);

			// A type with no data sources on this structure produces no section and no Summe row.
			if (structureDataSourceList.size() > 0) {
				unit = structureDataSourceList.get(0).getUnit();

				row = getOrCreateRow(sheet, rowIndex);
				cell = getOrCreateCell(row, 0);
				cell.setCellStyle(getCSLeft(getFontTextBold()));
				cell.setCellValue(getMeasureTypeName(measureType));
				rowIndex+=2 ;
				row = getOrCreateRow(sheet, rowIndex);
				cell = getOrCreateCell(row, 0);
				cell.setCellValue("Zähler");
				cell = getOrCreateCell(row, 1);
				cell.setCellValue("Zeit 1");
				cell = getOrCreateCell(row, 2);
				cell.setCellValue("Zählerstand 1");
				cell = getOrCreateCell(row, 3);
				cell.setCellValue("Zeit 2");
				cell = getOrCreateCell(row, 4);
				cell.setCellValue("Zählerstand 2");
				cell = getOrCreateCell(row, 5);
				cell.setCellValue("Verbrauch ["+unit+"]");
				rowIndex++ ;
				
				// Reset per type, so each Summe row totals only the readings of its own section.
				sum = 0;
				for (StructureDataSource d : structureDataSourceList) {
					measurePos = d.getMeasurePos();

					if (measurePos != null) {
						mpDataSourceList = measurePos.mpDataSources();
						Debug.p("measurePos:" + measurePos.getName() + " " + mpDataSourceList.size());
						for (MPDataSource mp : mpDataSourceList) {
							// The window is clipped per source: a report from 1.1 to 31.1 and a
							// source valid from 10.1 to 20.2 yield 10.1 to 31.1, with changeFrom
							// set because the start moved.
							myFrom = report.getFromTime();
							myTill = report.getTillTime();
							changeFrom = false ;
							
							// Zeitbereich einschränken auf Gültigkeit MPDatsource
							if(mp.getValidFrom() > myFrom ){
								myFrom = mp.getValidFrom();
								changeFrom = true ;
							}

							if(mp.getValidTill() < myTill ){
								myTill = mp.getValidTill();
							}
													
							// An empty or inverted window adds an error naming the source's
							// validity range instead of the clipped range.
							if(myFrom < myTill ){
								channel = mp.getChannel();
								Debug.p("channel:" + (channel != null ? channel.getName() : null));
								
								// A source without a channel is skipped without any error text.
								if (channel != null) {
									meterCount1 = channel.getMeterCount(myFrom);
									
									// no value at the start: retry from the start of the day after the first timestamp
									if(meterCount1 == null && changeFrom){
										// The retry is only made when the start was moved to the
										// source's validity. Example: a first timestamp of 10.1
										// 14:30 gives 11.1 00:00. myFrom keeps this new value even
										// if it is not before myTill, so a later error message
										// shows the adjusted start.
										long firstTime = channel.getFirstTimeStamp() ;
										Calendar c = Calendar.getInstance();
										c.setTimeInMillis(firstTime);
										c.add(Calendar.DAY_OF_YEAR, 1);
										
										c.set(Calendar.MILLISECOND, 0);
										c.set(Calendar.SECOND, 0);
										c.set(Calendar.MINUTE, 0);
										c.set(Calendar.HOUR_OF_DAY, 0);
										myFrom = c.getTimeInMillis() ;
										if(myFrom < myTill ){
											meterCount1 = channel.getMeterCount(myFrom);
										}
									}
									// The end reading is taken at the clipped end, which may be
									// earlier than the report's till time.
									meterCount2 = channel.getMeterCount(myTill);
									
									if (meterCount1 != null && meterCount2 != null) {

										// A falling reading is still written with its negative
										// consumption and added to the sum; it is only flagged in
										// the error text.
										if(meterCount1.getCorrectedValue() > meterCount2.getCorrectedValue()){
											errorText += "Fehler: "+mp.getName()+" "+Toolbox.getTimeString(myFrom)+" - "+Toolbox.getTimeString(myTill)+" Ungültiger Zählerstand\r\n";
										}
										// Example: readings 1200.5 and 1350.0 give 149.5, which is
										// added to the section sum.
										consumption = meterCount2.getCorrectedValue() - meterCount1.getCorrectedValue() ;
										sum += consumption ;
										// Each reading takes two rows: device name, times, values
										// and consumption, then meter name and reading types.
										// Incrementing first leaves one empty row after the column
										// header.
										rowIndex++ ;
										row = getOrCreateRow(sheet, rowIndex);
										cell = getOrCreateCell(row, 0);
										cell.setCellValue(channel.getDevice().getName());
										cell = getOrCreateCell(row, 1);
										cell.setCellStyle(csDate2);
										cell.setCellValue(new Date(meterCount1.getTime()));
										cell = getOrCreateCell(row, 2);
										cell.setCellValue(meterCount1.getCorrectedValue());
										cell = getOrCreateCell(row, 3);
										cell.setCellStyle(csDate2);
										cell.setCellValue(new Date(meterCount2.getTime()));
										cell = getOrCreateCell(row, 4);
										cell.setCellValue(meterCount2.getCorrectedValue());
										cell = getOrCreateCell(row, 5);
										cell.setCellValue(consumption);
										rowIndex++ ;
										row = getOrCreateRow(sheet, rowIndex);
										cell = getOrCreateCell(row, 0);
										cell.setCellValue(Toolbox.nvl(channel.getDevice().getMeterName()));
										cell = getOrCreateCell(row, 2);
										// Reading type codes are turned into labels by getType.
										cell.setCellValue(getType(meterCount1.getCorrectedType()));
										cell = getOrCreateCell(row, 4);
										cell.setCellValue(getType(meterCount2.getCorrectedType()));

									} else {
										// Missing start or end reading is reported with data
										// source, MP source, window and device name, and no row is
										// written.
										errorText +="Fehler: "+d.getName()+"/"+mp.getName()+" "+Toolbox.getTimeString(myFrom)+" - "+Toolbox.getTimeString(myTill)+" Fehlender Zählerstand in "+channel.getDevice().getName()+"\r\n" ; 
									}
								}
							} else {
								errorText +="Fehler: "+d.getName()+"/"+mp.getName()+" "+Toolbox.getTimeString(mp.getValidFrom())+"-"+Toolbox.getTimeString(mp.getValidTill())+" Ungültiger Zeitbereich\r\n" ; 
							}
						}
					}
				}
				// The Summe row follows the last reading directly, with the label right-aligned in
				// column 4 and the total in column 5.
				rowIndex++ ;
				row = getOrCreateRow(sheet, rowIndex);
				cell = getOrCreateCell(row, 4);
				setCSRight(cell);
				cell.setCellValue("Summe: ");
				cell = getOrCreateCell(row, 5);
				cell.setCellValue(sum);
				rowIndex+=2 ;
			}
		}

		rowIndex+=2;
		row = getOrCreateMergedRow(sheet, rowIndex, rowIndex,0,6);
		cell = getOrCreateCell(row, 0);
		cell.setCellStyle(getCSLeft(getFontText10()));
		cell.setCellValue("Mit freundlichen Grüßen");
		rowIndex++ ;
		
		row = getOrCreateMergedRow(sheet, rowIndex, rowIndex,0,6);
		cell = getOrCreateCell(row, 0);
		cell.setCellStyle(getCSLeft(getFontText10()));
		cell.setCellValue("");
		rowIndex++ ;
		
		row = getOrCreateMergedRow(sheet, rowIndex, rowIndex,0,6);
		cell = getOrCreateCell(row, 0);
		cell.setCellStyle(getCSLeft(getFontText10()));
		cell.setCellValue("Muster Wohnbau gGmbH") ;
		rowIndex++ ;

		row = getOrCreateMergedRow(sheet, rowIndex, rowIndex,0,6);
		cell = getOrCreateCell(row, 0);
		cell.setCellStyle(getCSLeft(getFontText10()));
		cell.setCellValue("(Hausverwaltung)") ;

		// All error lines go into one merged cell, separated by CRLF.
		if(errorText.length() > 0){
			rowIndex++ ;
			row = getOrCreateMergedRow(sheet, rowIndex, rowIndex,0,6);
			cell = getOrCreateCell(row, 0);
			cell.setCellStyle(getCSLeft(getFontTextBold()));
			cell.setCellValue(errorText);
			// The workbook is written to the file returned by the rename, so the error prefix is
			// part of the returned path.
			file = Toolbox.rename(file,"Error_"+file.getName()) ;
		}

		FileOutputStream out = new FileOutputStream(file);

		// Widths are in 1/256 of a character: 5500 is about 21 characters, 4500 about 17.
		sheet.setColumnWidth(0, 5500);
		sheet.setColumnWidth(1, 4500);
		sheet.setColumnWidth(2, 4500);
		sheet.setColumnWidth(3, 4500);
		sheet.setColumnWidth(4, 4500);
		sheet.setColumnWidth(5, 4500);
		sheet.setColumnWidth(6, 4500);

		workbook.write(out);
		out.close();

		return file;
	}

	/**
	 * Codes 1, 2 and 3 have their own labels; every other value, including 0 and negatives, is
	 * reported as "Original".
	 */
	public String getType(int type) {
		String ret = "";

		
		if (type == 1) {
			ret = "Peak";
		} else if (type == 2) {
			ret = "Manuell";
		} else if (type == 3) {
			ret = "Job";
		} else {
			ret = "Original";
		}
		return ret;
	}

	/**
	 * Writes a label in column 0 and the value in column 1, with null values passed through
	 * Toolbox.nvl.
	 */
	public void createEntry(Sheet sheet, int rowIndex, String name, String value) {
		Row row = null;
		Cell cell = null;

		row = getOrCreateRow(sheet, rowIndex);
		cell = getOrCreateCell(row, 0);
		cell.setCellValue(name);

		cell = getOrCreateCell(row, 1);
		cell.setCellValue(Toolbox.nvl(value));
	}

	/**
	 * An existing sheet at index is renamed only when its name is null or starts with "tab" in any
	 * case; otherwise it is returned with its name kept. When there is no sheet at that index, one
	 * is created with the name and the sheet at index is read back.
	 */
	public Sheet getOrCreateSheet(Workbook wb, int index, String name) {
		Sheet sheet = null;
		if (wb.getNumberOfSheets() > index) {
			sheet = wb.getSheetAt(index);
			if (sheet.getSheetName() == null || sheet.getSheetName().toLowerCase().startsWith("tab")) {
				wb.setSheetName(index, name);
			}
		}
		while (sheet == null) {
			sheet = wb.createSheet(name);
			sheet = wb.getSheetAt(index);
		}
		return sheet;
	}

	/**
	 * Existing rows are returned as they are, so writing into them keeps their other cells.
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
	 * Existing cells keep their style and value until overwritten, which getCellStyle relies on
	 * when it reads the current style.
	 */
	public Cell getOrCreateCell(Row row, int index) {
		Cell cell = row.getCell(index);
		if (cell == null) {
			cell = row.createCell(index);
		}
		return cell;
	}

	public double getPowerFactor(TimeValueInterface object) {
		double powerFactor = 1;
		int p = report.getPeriod();
		if (p > 0) {
			// Example: a period of 900 gives 3600 / 900 = 4.0. The factor falls back to 1 when the
			// period is not positive, the medium cannot be summed, or its unit equals its power
			// unit.
			powerFactor = 3600 / (double) p;
			if (!object.getMedium().canSum()
					|| (object.getMedium().getUnit() != null && object.getMedium().getUnit()
							.equals(object.getMedium().getPowerUnit()))) {
				powerFactor = 1;
			}
		} else {
			powerFactor = 1;
		}

		return powerFactor;
	}

	/**
	 * Set per workbook in createExcel and null before its first call.
	 */
	CreationHelper createHelper = null;
	DataFormat df = null;
	CellStyle csSimpleDate = null;
	CellStyle csDate = null;
	CellStyle csDate2 = null;
	CellStyle csNumber3 = null;
	DataFormat daf=null;
	CellStyle csNumber2 = null;
	DataFormat daf2 =null;
	
	/**
	 * The given style is changed in place and returned, not copied, so every cell using it sees
	 * these settings.
	 */
	public CellStyle getCellStyle(CellStyle original, CellStyle style){
		CellStyle ret = style ;
		ret.setAlignment(original.getAlignmentEnum());
		ret.setBorderBottom(original.getBorderBottomEnum());
		ret.setBorderLeft(original.getBorderLeftEnum());
		ret.setBorderRight(original.getBorderRightEnum());
		ret.setBorderTop(original.getBorderTopEnum());
		ret.setBottomBorderColor(original.getBottomBorderColor());
		ret.setFillBackgroundColor(original.getFillBackgroundColor());
		ret.setFillForegroundColor(original.getFillForegroundColor());
		ret.setFillPattern(original.getFillPatternEnum());
		return ret ;
	}
	
	public Date getDateBefore(Date date){
		Date ret = date ;
		// A non-positive period returns the same Date object; otherwise a calendar is moved back
		// with MeasurePos.stepTimeBack using the report period.
		if(report.getPeriod() > 0){
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			MeasurePos.stepTimeBack(report.getPeriod(), c);
			ret = c.getTime() ;
		}
		return ret ;
	}
	
}
