/*
 * Builds an Excel (.xls) report that, for each reporting period between the report's start time
 * and the clamped end time, writes one row per selected structure with the period end, the period
 * length in minutes, an area name, the structure name and one summed value per configured measure
 * type. The constructor resolves up to six measure types from report parameters. writeAll and
 * writeAllPrint both go through createExcel: writeAll passes the resulting file to checkWriteMail,
 * and writeAllPrint opens it on a background thread. createExcel sets the workbook, sheet and
 * cell-style fields that the row-writing code shares.
 */
package frontoffice.Database.Reporting.Customer.Gerresheimer;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Toolbox;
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

public class ReportGerresheimer extends BasicReport {

	public final static String SHOW_FROM_TILL = "SHOW_FROM_TILL";

	/**
	 * Replaced by a date-only pattern in the constructor when the report period is one of three
	 * specific values.
	 */
	String dateFormat = "dd.MM.yyyy HH:mm";
	String fileDateFormat = "ddMMyyyyHHmmss";
	String suffix = "xls";

	int sheetNr = 0;
	int rowStart = 0;

	/**
	 * Kept in parameter order; it determines the measure columns, which start at column 4.
	 */
	ArrayList<MeasureType> measuretypes = null;


	public ReportGerresheimer(Report report) throws Exception {
		super(report);
		// Only these three period values switch the timestamp pattern to date-only.
		if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400) {
			this.dateFormat = "dd.MM.yyyy";
		}
		checkDir(report);
		DBFactory factory = report.getDBFactory();
		// Each PARA_MEASURETYP_n id is looked up, and ids for which MeasureType.get returns null
		// are skipped, so the list can have from zero to six entries with no gaps.
		long id1 = this.report.getParaLong("PARA_MEASURETYP_1");
		long id2 = this.report.getParaLong("PARA_MEASURETYP_2");
		long id3 = this.report.getParaLong("PARA_MEASURETYP_3");
		long id4 = this.report.getParaLong("PARA_MEASURETYP_4");
		long id5 = this.report.getParaLong("PARA_MEASURETYP_5");
		long id6 = this.report.getParaLong("PARA_MEASURETYP_6");
		measuretypes = new ArrayList<MeasureType>();
		MeasureType m1 = MeasureType.get(factory, id1);
		if (m1 != null)
			measuretypes.add(m1);
		MeasureType m2 = MeasureType.get(factory, id2);
		if (m2 != null)
			measuretypes.add(m2);
		MeasureType m3 = MeasureType.get(factory, id3);
		if (m3 != null)
			measuretypes.add(m3);
		MeasureType m4 = MeasureType.get(factory, id4);
		if (m4 != null)
			measuretypes.add(m4);
		MeasureType m5 = MeasureType.get(factory, id5);
		if (m5 != null)
			measuretypes.add(m5);
		MeasureType m6 = MeasureType.get(factory, id6);
		if (m6 != null)
			measuretypes.add(m6);
	}

	public void execute() {
		writeAll();
	}

	/**
	 * Stored as a field rather than a local variable because the anonymous thread in writeAllPrint
	 * reads it after the method has returned.
	 */
	File file = null;
	
	@Override
	public void writeAllPrint(Writer fw) {
		try {
	        DBObjectList<Structure> list = report.userStructureObjects();
	        if (list.size()>0) {
	        	file = createExcel(list);
	    		
	    		// Opening the file in the desktop's associated editor on a separate thread keeps
	    		// the caller from waiting on the external application.
	    		Thread t = new Thread() {
	    			@Override
	    			public void run() {
	    				try {
	    					Desktop.getDesktop().edit(file);
	    				} catch (Exception e) {
	    					e.printStackTrace();
	    				}
	    			}
	    		};
	    		t.start();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void writeAll() {
		try {
			File file = null;
			ArrayList<File> fileList = new ArrayList<File>();
	        DBObjectList<Structure> list = report.userStructureObjects();
	    	setMax(list.size());
	        Structure structure = null;
	        if (list.size()>0) {
	        	file = createExcel(list);
				// checkWriteMail is still called when no structures exist or the file is missing;
				// in that case the list it receives is empty.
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
	 * Only the exact name "Verbrauch Strom", ignoring case, is shortened; every other name is
	 * returned unchanged.
	 */
	public String getMeasureTypeName(MeasureType m) {
		String ret = m.getName();
		if (ret.equalsIgnoreCase("Verbrauch Strom"))
			ret = "Strom";
		return ret;
	}
	
	/**
	 * Keeps only the structures that have at least one data source. If an exception occurs, the
	 * structures collected so far are returned.
	 */
	private DBObjectList<Structure> getList(DBObjectList<Structure> list) {
		DBObjectList<Structure> ret = new DBObjectList<Structure>();
		try {
			for (Structure s: list) {
				if (s.structureDataSources().size()>0)
					ret.add(s);
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public File createExcel(DBObjectList<Structure> list) throws Exception {
		list = getList(list);
		// The file name combines the report's directory and a timestamp-based name built from
		// fileDateFormat.
		File file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".xls");
		workbook = new HSSFWorkbook();
		// Two-argument inherited overload; it assigns the shared sheet field that the row loop
		// uses.
		sheet = getOrCreateSheet(0, getValidSheetName("Data"));
		
		createHelper = workbook.getCreationHelper();
		df = workbook.createDataFormat();

		csSimpleDate = workbook.createCellStyle();
		csSimpleDate.setDataFormat(df.getFormat("dd.MM.yyyy"));
		
		csDate = workbook.createCellStyle();
		csDate.setDataFormat(df.getFormat("dd.MM.yyyy HH:mm:ss"));

		csDate2 = workbook.createCellStyle();
		csDate2.setDataFormat(df.getFormat("dd.MM.yyyy HH:mm"));

		csNumber1 = workbook.createCellStyle();
		daf1 = workbook.createDataFormat();
		csNumber1.setDataFormat(daf1.getFormat("###"));

		csNumber2 = workbook.createCellStyle();
		daf2 = workbook.createDataFormat();
		csNumber2.setDataFormat(daf2.getFormat("###,##0.00"));

		csNumber3 = workbook.createCellStyle();
		daf = workbook.createDataFormat();
		csNumber3.setDataFormat(daf.getFormat("###,###,##0.000"));

		
		Row  row = null;
		Cell cell = null;

		int rowIndex = 0;
		row = getOrCreateRow(sheet, rowIndex);
		cell = getOrCreateCell(row, 0);
		cell.setCellStyle(getCSLeft(getFontText10()));
		cell.setCellValue("Zeitstempel ");
		cell = getOrCreateCell(row, 1);
		cell.setCellStyle(getCSLeft(getFontText10()));
		cell.setCellValue("Zeitspanne");
		cell = getOrCreateCell(row, 2);
		cell.setCellStyle(getCSLeft(getFontText10()));
		cell.setCellValue("Produktionsbereich");
		cell = getOrCreateCell(row, 3);
		cell.setCellStyle(getCSLeft(getFontText10()));
		cell.setCellValue("Maschine");
		
		int i = 0;
		// Header cells use the raw measure type name, in the same order as the value columns
		// written later.
		for (MeasureType m: measuretypes) {
			cell = getOrCreateCell(row, 4 + i);
			cell.setCellStyle(getCSLeft(getFontText10()));
			cell.setCellValue(m.getName());
			i++;
		}
		
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(report.getFromTime());
        
        // period length in minutes
        final int ZEITSPANNE = report.getPeriod()/60;
        long myFrom = 0;
        long myTill = 0; 
        
        long reportTill = report.getTillTime();
        // The end is clamped to the current time, truncated to the minute and stepped back one
        // period, so that a period which has not yet finished is not written.
        Calendar cTill = Calendar.getInstance();
		cTill.setTimeInMillis(System.currentTimeMillis());
		cTill.set(Calendar.MILLISECOND, 0);
		cTill.set(Calendar.SECOND, 0);
		MeasurePos.stepTimeBack(report.getPeriod(), cTill);
		if (reportTill > cTill.getTimeInMillis()) {
			reportTill = cTill.getTimeInMillis();
		}

    	// Number of whole periods, used for progress only. Example: from 00:00 to 01:00 with a
    	// period of 900 seconds gives 3600 / 900 = 4.
    	int count = (int)((reportTill - report.getFromTime()) / 1000) / report.getPeriod();
    	this.setMax(count);
    	int currentPos = 0;
    	boolean isEnd = false;
        // Each pass covers one period from myFrom to myTill and writes one row per structure. The
        // period length is added in seconds through Calendar, which moves c forward.
        while (c.getTimeInMillis() < reportTill && isEnd==false) {
        	currentPos++;
	       	reportProgress(currentPos);
    		myFrom = c.getTimeInMillis() ;
    		c.add(Calendar.SECOND, report.getPeriod());
    		myTill = c.getTimeInMillis() ;
    		for (Structure structure: list) {
    				// Row 0 is the header, so data fills rows 1 to 65534 and the message goes into
    				// row 65535, the last row an .xls sheet allows. With 10 structures, 6553 full
    				// periods fit, plus 4 rows of the next one. The break leaves only the
    				// structure loop; isEnd stops the outer loop.
    				if (++rowIndex > 65534) {
    					row = getOrCreateRow(sheet, rowIndex);
    	        		cell = getOrCreateCell(row, 1);
    					cell.setCellValue("Invalid row number ("	+ (rowIndex+1)+ ")");
    					isEnd = true;
    					reportProgress(count);
    					break;
    				}
	        		row = getOrCreateRow(sheet, rowIndex);
		        	cell = getOrCreateCell(row, 0);
		        	cell.setCellStyle(csDate);
		        	// The timestamp is the end of the period, not its start.
		        	cell.setCellValue(new Date(myTill));
		        	cell = getOrCreateCell(row, 1);
		        	cell.setCellStyle(csNumber1);
		        	// Period length in minutes, for example 900 seconds gives 15.
		        	cell.setCellValue(ZEITSPANNE);
		        	cell = getOrCreateCell(row, 2);
		        	// A structure with a parent shows the parent's name as the area; a structure
		        	// without one shows its own description.
		        	if (structure.getParent()!=null) {
		        		cell.setCellValue(structure.getParent().getName());
				        cell = getOrCreateCell(row, 3);
		        	} else {
		        		cell.setCellValue(structure.getDescription());
				        cell = getOrCreateCell(row, 3);
		        	}
		        	cell.setCellValue(structure.getName());
		        	
					i = 0;
					for (MeasureType m: measuretypes) {
						cell = getOrCreateCell(row, 4 + i);
						sheet.setColumnWidth(4 + i, 7000);
						cell.setCellStyle(csNumber3);
						// Sum over this period's window from myFrom to myTill, formatted with
						// three decimals.
						cell.setCellValue(structure.getSum(m, myFrom, myTill));
						i++;
					}
    		}
        }
        
        // Write the output to a file
        FileOutputStream out = new FileOutputStream(file);
        
        // Widths for the fixed columns are set after the loop; the measure column widths were set
        // per cell inside it.
        sheet.setColumnWidth(0, 4500);
        sheet.setColumnWidth(1, 4500);
        sheet.setColumnWidth(2, 5500);
        sheet.setColumnWidth(3, 5500);
        

        workbook.write(out);
        out.close();

		Debug.p("File: " + file.getAbsolutePath());
		return file;
	}

	public void createEntry(Sheet sheet, int rowIndex, String name, String value) {
		Row  row = null;
		Cell cell = null;
		row = getOrCreateRow(sheet, rowIndex);
		cell = getOrCreateCell(row, 0);
		cell.setCellValue(name);
		cell = getOrCreateCell(row, 1);
		cell.setCellValue(Toolbox.nvl(value));
	}

	/**
	 * Reuses an existing sheet at index and renames it only if its name is null or starts with
	 * "tab", ignoring case. Otherwise it creates a sheet named name at the end of the workbook and
	 * reads it back by index, so the returned sheet is the new one only when index equals the
	 * previous sheet count.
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


	@Override
	public Row getOrCreateRow(Sheet sheet, int index) {
		Row row = null;
		row = sheet.getRow(index);
		if (row == null) {
			row = sheet.createRow(index);
		}
		return row;
	}

	@Override
	public Cell getOrCreateCell(Row row, int index) {
		Cell cell = row.getCell(index);
		if (cell == null) {
			cell = row.createCell(index);
		}
		return cell;
	}
	
	/**
	 * Returns 3600 divided by the period in seconds, for example 900 gives 4. It returns 1 when
	 * the period is not positive, when the medium cannot be summed, or when the medium's unit
	 * equals its power unit.
	 */
	public double getPowerFactor(TimeValueInterface object) {
		double powerFactor = 1;
		int p = report.getPeriod();
		if (p>0) {
			powerFactor = (double) 3600 / (double) p;
			if (object.getMedium().canSum() == false || (object.getMedium().getUnit()!=null && object.getMedium().getUnit().equals(object.getMedium().getPowerUnit()))) {
				powerFactor = 1;
			}
		} else {
			powerFactor = 1;
		}
		return powerFactor;
	}


	/**
	 * These are set on every createExcel call and are tied to the workbook created in that call.
	 */
	CreationHelper createHelper = null;
	DataFormat df = null;
	CellStyle csSimpleDate = null;
	CellStyle csDate = null;
	CellStyle csDate2 = null;
	CellStyle csNumber1 = null;
	CellStyle csNumber2 = null;
	CellStyle csNumber3 = null;
	DataFormat daf = null;
	DataFormat daf1 = null;
	DataFormat daf2 = null;

	/**
	 * Copies alignment, the four borders, the bottom border colour and the fill settings from org1
	 * into m. It changes m in place and returns it; no new style is created.
	 */
	public CellStyle getCellStyle(CellStyle org1, CellStyle m) {
		CellStyle ret = m;
		ret.setAlignment(org1.getAlignmentEnum());
		ret.setBorderBottom(org1.getBorderBottomEnum());
		ret.setBorderLeft(org1.getBorderLeftEnum());
		ret.setBorderRight(org1.getBorderRightEnum());
		ret.setBorderTop(org1.getBorderTopEnum());
		ret.setBottomBorderColor(org1.getBottomBorderColor());
		ret.setFillBackgroundColor(org1.getFillBackgroundColor());
		ret.setFillForegroundColor(org1.getFillForegroundColor());
		ret.setFillPattern(org1.getFillPatternEnum());
		return ret;
	}

	
	@Override
	public Date getDateBefore(Date date) {
		Date ret = date;
		if (report.getPeriod()>0) {
        	Calendar c = Calendar.getInstance();
       		c.setTime(date);
			MeasurePos.stepTimeBack(report.getPeriod(), c);
			ret = c.getTime();
		}
		return ret;
	}
	

}
