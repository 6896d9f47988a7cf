/*
 * Builds an Excel workbook with, for each selected structure that has children, a table of the
 * twelve monthly values of every data source of its child structures, plus their sum and average.
 * The file is passed to the mail step, or opened in the desktop editor when printing. createExcel
 * sets up a fresh workbook, formats and styles, filters the structures, and calls createData once
 * per structure before writing the file. createData loads the monthly values into MonthValueData
 * objects, then writes a title row, a year row, a header row and one row per data source.
 */
package frontoffice.Database.Reporting.Customer.EWE.MonthReport;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Loader;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Customer.PowerCastStrom.PCFormat;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Util.TimeValue;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.poi.ss.usermodel.BuiltinFormats;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ReportEWEMonth extends BasicReport {

	public static final String SHOW_FROM_TILL="SHOW_FROM_TILL";

	
	String dateFormat="dd.MM.yyyy HH:mm";
	
	/**
	 * Stamp pattern for the output file name, down to the second.
	 */
	String fileDateFormat="ddMMyyyyHHmmss";
	String suffix="xlsx";
	int sheetNr=0;
	int rowStart=0;
	/**
	 * row, cell and rowIndex are shared cursors that createData overwrites step by step; rowIndex
	 * restarts at 0 for each structure.
	 */
	Row row=null;
	Cell cell=null;
	int rowIndex = 0;
	ArrayList<MeasureType> measuretypes=null;
	DBFactory factory=null; 
	PCFormat pcFormat=null; 
	CreationHelper createHelper=null;
	DataFormat dateDataFormat=null;

	/**
	 * These styles and formats are rebuilt for each workbook in createExcel; the cells written in
	 * createData use their own per-cell styles instead.
	 */
	CellStyle csSimpleDate=null;
	CellStyle csDate=null;
	CellStyle csDate2=null;
	
	
	CellStyle csNumber3=null;
	DataFormat numberFormat3=null;
	CellStyle csNumber2=null;
	DataFormat numberFormat2=null;
	
	
	public ReportEWEMonth(Report report) throws Exception {
		super(report);
		// month, week or day period in seconds
		if (report.getPeriod()==2592000
				|| report.getPeriod()==604800
				|| report.getPeriod()==86400)
			dateFormat="dd.MM.yyyy";

		checkDir(report);
		factory=report.getDBFactory();
	}
	
	public void execute() {
		writeAll();
	}

	@Override
	public void writeAllPrint(Writer fw) {
		try {
			// The writer is not used: when the report has user objects, the workbook is written to
			// its usual file and opened with the desktop's associated editor.
			objectList=report.userObjects();
			if (objectList.size()>0)
			{
				File file=createExcel();
				Desktop.getDesktop().edit(file);
			}
	    } catch (Exception e) {
			e.printStackTrace();
	    }
	}
	
	public void writeAll() {
		try {

			File file=null;	
			ArrayList<File> fileList=new ArrayList<File>();
			objectList=report.userObjects();
			// The progress maximum is set to the object count here, but createExcel resets it to 4
			// at once.
			setMax(objectList.size());
			//-------------- Excel ----------------------
			file=createExcel();
			// Only an existing file is attached; if createExcel throws, the error is caught below
			// and only printed, so nothing is mailed.
			if (file!=null && file.exists())
				fileList.add(file);
			//-------------- Versand Mail ----------------------
			checkWriteMail(report,fileList);
	    } catch (Exception e) {
			e.printStackTrace();
	    }
	}
	
	public File createExcel() throws Exception{
		// Named from the report's file name with the second-precision stamp, placed in the report
		// directory with an .xlsx extension.
		File file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".xlsx");
		return createExcel(file);
	}
	
	public boolean isValidStructure(Structure structure){
		boolean ret=false;
		try{
			// Structures without children get no table, and an error while reading the children
			// counts as invalid.
			ret=structure.childs().size()>0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	@Override
	public Row getOrCreateRow(Sheet sheet, int index) {
		Row row=null;
		row=sheet.getRow(index);
		if (row==null) 
			row=sheet.createRow(index);
		return row;
	}
	
	@Override
	public Cell getOrCreateCell(Row row, int index) {
		Cell cell=row.getCell(index);
		if (cell==null) {
			cell = row.createCell(index);
			// Each new cell gets its own style object, so createData can change alignment, font
			// and number format through getCellStyle without affecting other cells; an existing
			// cell keeps its style.
			CellStyle s=workbook.createCellStyle();
	        cell.setCellStyle(s);
		}
		return cell;
	}

	
	@Override
	public Row getOrCreateMergedRow(Sheet sheet,int index, int endIndex, int columStart,int columEnd) {
		Row row=null;
		row=sheet.getRow(index);
		if (row==null)
			row=sheet.createRow(index);
		// Cells across the whole column range are made to exist before the region from row index
		// to endIndex is merged.
		for (int i=columStart; i<=columEnd; i++) {
			getOrCreateCell(row,i);
		}
		
		sheet.addMergedRegion(new CellRangeAddress(index, endIndex, columStart, columEnd));
		return row;
	}

	
	public Cell getOrCreateCell(Sheet sheet,Row row, int index, int count) {
		Cell cell = null;
		for (int i=index;i<index+count; i++) {
			cell = row.getCell(index);
			if (cell==null) {
				cell = row.createCell(index);
				CellStyle s=workbook.createCellStyle();
		        cell.setCellStyle(s);
			}
		}
		// With count above 1, the row's columns index to index+count-1 are merged, and the
		// returned cell is the one at index, which holds the merged value; for example, index 0
		// with count 16 merges columns 0 to 15 for the title.
		if (count>1) {
			sheet.addMergedRegion(new CellRangeAddress(row.getRowNum(), row.getRowNum(), index, index+count-1));
		}
		return cell;
	}


	public void addLogo(Sheet sheet, int startCol) {
		try {
			InputStream inputStream = Loader.getDefault().loadResourceAsStream("img/logopowercast.jpg");
			byte[] bytes = IOUtils.toByteArray(inputStream);
			int pictureIdx = workbook.addPicture(bytes, Workbook.PICTURE_TYPE_JPEG);
			inputStream.close();

			CreationHelper helper = workbook.getCreationHelper();
			Drawing drawing = sheet.createDrawingPatriarch();
			ClientAnchor anchor = helper.createClientAnchor();

			/* Image Pos on Sheet  */ 
			anchor.setCol1(startCol);
			anchor.setRow1(0);
			anchor.setCol2(startCol+3);
			anchor.setRow2(2);
			
			XSSFPicture picture =(XSSFPicture) drawing.createPicture(anchor, pictureIdx); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public File createExcel(File file) throws Exception {
		// Progress runs on a scale of 4: 1 after loading the structures, 2 after filtering them, 4
		// after the file is written.
		setMax(4);
		
		StructureDataSource dataSource=null;
		
		// A new workbook is made on each call; pcFormat and all the styles below are tied to it,
		// so they are rebuilt here as well.
		workbook=new XSSFWorkbook();
		pcFormat=new PCFormat(workbook);

		createHelper = workbook.getCreationHelper();
		dateDataFormat = workbook.createDataFormat();
		csSimpleDate=workbook.createCellStyle();
	    csSimpleDate.setDataFormat(dateDataFormat.getFormat("dd.MM.yyyy"));
	    csDate=workbook.createCellStyle();
	    csDate.setDataFormat(dateDataFormat.getFormat("dd.MM.yyyy HH:mm:ss"));
	    csDate2=workbook.createCellStyle();
	    csDate2.setDataFormat(dateDataFormat.getFormat("dd.MM.yyyy HH:mm"));
	    
	    csNumber3=workbook.createCellStyle();
	    numberFormat3=workbook.createDataFormat();
	    csNumber3.setDataFormat(numberFormat3.getFormat("###,###,##0.000"));

	    
	    csNumber2=workbook.createCellStyle();
	    numberFormat2=workbook.createDataFormat();
	    csNumber2.setDataFormat(numberFormat2.getFormat("###,##0.00"));

	    DBObjectList<Structure> structureListAll=report.userStructureObjects();
	    DBObjectList<Structure> structureList=new DBObjectList<Structure>();
	    reportProgress(1);
		for (Structure st : structureListAll) { 
			if (isValidStructure(st))
				structureList.add(st);
		}
		reportProgress(2);
		// Each valid structure is passed to createData in list order.
		for (Structure child : structureList) { 
		    createData((XSSFWorkbook)workbook, child) ;
		}
		
	    // An existing file is overwritten, and the stream is closed only after a successful write.
	    FileOutputStream out = new FileOutputStream(file);
		workbook.write(out); 
		out.close();
		reportProgress(4);
		
		return file;
	}
	
	public void createData(XSSFWorkbook wb,
						Structure parent
						) throws Exception {

		sheet = getOrCreateSheet(0, getValidSheetName(parent.getName()));
		// Four page margins are set to 0.2 inches by POI margin index, and the page prints
		// landscape.
		sheet.setMargin((short)0, 0.2); 
		sheet.setMargin((short)1, 0.2); 
		sheet.setMargin((short)4, 0.2); 
		sheet.setMargin((short)3, 0.2); 
		sheet.getPrintSetup().setLandscape(true);
		
		XSSFDataFormat   format = ((XSSFWorkbook) workbook).createDataFormat();
		
		// Widths are in 1/256 of a character: column 0 holds the structure name, column 1 the data
		// source name, and columns 2 to 15 the twelve months, sum and average.
		sheet.setColumnWidth(0,4000);
		sheet.setColumnWidth(1,8000);
		for (int i=2;i<13;i++)
			sheet.setColumnWidth(i,3000);
		for (int i=13;i<16;i++)
			sheet.setColumnWidth(i,3000);

		
		long from=report.getFromTime();
		long till=report.getTillTime();
		Calendar fromCalendar=Calendar.getInstance();
		fromCalendar.setTimeInMillis(from);

		reportProgress(1);
		Medium medium=null;
		
		ArrayList<MonthValueData> monthDataList=new ArrayList<MonthValueData>();
		ArrayList<TimeValue> valueList=null;
		MonthValueData monthValueData=null; 
			
		// One MonthValueData is made per data source of each child structure, kept in this order
		// so that sources of the same child follow each other.
		for (Structure st : parent.childs()) {
			
			for (StructureDataSource source : st.structureDataSources()) {
				monthValueData=new MonthValueData(source);
				monthDataList.add(monthValueData);
				// 2592000 seconds: month period
				if (source.getPeriod()==2592000)
				{
					valueList=source.timeValues(from,till);
				} 
				else
					valueList=source.timeValues(2592000,from,till);
				for (TimeValue t : valueList) {
					monthValueData.add(t);
				}
 			}
		}
		int year=0;
		
		/*
		 * Überschrift 
		 */
		rowIndex = 0;
		row=getOrCreateRow(sheet,rowIndex);
        row.setHeight((short)600);
		// The title is merged across all 16 columns of the table.
		cell=getOrCreateCell(sheet, row, 0, 16);
		cell.setCellValue(parent.getName()+"");
		cell.getCellStyle().setFont(getFontTextBold16());
		pcFormat.setRowColor(row,0, 0,IndexedColors.GREY_25_PERCENT.getIndex());
		rowIndex++;

        /*
         * Jahr
         */
		row=getOrCreateRow(sheet,rowIndex);
        row.setHeight((short)400);
        // Only the year of the report's from time is shown, even if the range reaches into another
        // year.
        year=fromCalendar.get(Calendar.YEAR);
        cell=getOrCreateCell(sheet, row, 0, 1);
        cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
        cell.setCellValue(year);
		cell.getCellStyle().setFont(getFontTextBold12());
		rowIndex++;
		
		/* 
		 * Tabellenkopf
		 */
		row=getOrCreateRow(sheet,rowIndex);
        row.setHeight((short)400);
        
		int col=0;
		// Header: two blank columns over the name columns, then the twelve months, Summe and
		// Mittelwert; col ends at 16, so the colour covers columns 0 to 15.
		cell=getOrCreateCell(sheet, row, col++, 1);
		cell.setCellValue("");
		cell=getOrCreateCell(sheet, row, col++, 1);
		cell.setCellValue("");
		cell=getOrCreateCell(sheet, row, col++, 1);
		cell.setCellValue("Jan");
		cell=getOrCreateCell(sheet, row, col++, 1);
		cell.setCellValue("Feb");
		cell=getOrCreateCell(sheet, row, col++, 1);
		cell.setCellValue("M\u00e4r");
		cell=getOrCreateCell(sheet, row, col++, 1);
		cell.setCellValue("Apr");
		cell=getOrCreateCell(sheet, row, col++, 1);
		cell.setCellValue("Mai");
		cell=getOrCreateCell(sheet, row, col++, 1);
		cell.setCellValue("Jun");
		cell=getOrCreateCell(sheet, row, col++, 1);
		cell.setCellValue("Jul");
		cell=getOrCreateCell(sheet, row, col++, 1);
		cell.setCellValue("Aug");
		cell=getOrCreateCell(sheet, row, col++, 1);
		cell.setCellValue("Sep");
		cell=getOrCreateCell(sheet, row, col++, 1);
		cell.setCellValue("Okt");
		cell=getOrCreateCell(sheet, row, col++, 1);
		cell.setCellValue("Nov");
		cell=getOrCreateCell(sheet, row, col++, 1);
		cell.setCellValue("Dez");
		cell=getOrCreateCell(sheet, row, col++, 1);
		cell.setCellValue("Summe");
		cell=getOrCreateCell(sheet, row, col++, 1);
		cell.setCellValue("Mittelwert");
		pcFormat.setRowColor(row, 0, col-1, IndexedColors.LIGHT_ORANGE.getIndex());
		
		col=0;
		long lastID=-1;

		for (MonthValueData monthData : monthDataList) {

			rowIndex++;
			col=0;
			row=getOrCreateRow(sheet,rowIndex);
	        row.setHeight((short)400); 

	        // The structure name is written only on the first row of each structure, so its
	        // sources appear grouped under one label; lastID starts at -1, so the first row always
	        // gets it.
	        if (monthData.getStructure().getid()!=lastID) {
	        	lastID=monthData.getStructure().getid(); 
				cell=getOrCreateCell(sheet, row, col, 1);
				cell.getCellStyle().setFont(getFontTextBold10());
				cell.setCellValue(monthData.getStructure().getName());
			}
			col=1;
			cell=getOrCreateCell(sheet, row, col, 1);
			// The unit is appended in brackets only when it is not blank; for example, a source
			// with unit kWh shows as its name followed by [kWh].
			if (monthData.getUnit()!=null && monthData.getUnit().trim().length()>0)
				cell.setCellValue(monthData.getName()+" ["+monthData.getUnit()+"]");
			else
				cell.setCellValue(monthData.getName());

			// Columns 2 to 13 hold slots 0 to 11 of the month data, using built-in format 4, a
			// two-decimal number with thousands separators.
			for (int i=0; i<12; i++)
			{
				col++;
				cell=getOrCreateCell(sheet, row, col, 1);
				cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);
				cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(4))); 
				cell.setCellValue(monthData.getValue(i));
			}
			
			col++;
			cell=getOrCreateCell(sheet, row, col, 1);
			cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);
			cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(4))); 
			// The sum cell is created for every row but filled only when the source allows sums;
			// otherwise it stays empty.
			if (monthData.canSum()) 
				cell.setCellValue(monthData.getSum());
			col++;
			cell=getOrCreateCell(sheet, row, col, 1);
			cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);
			cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(4))); 
			// The average is written for every row, and with no values it is NaN.
			cell.setCellValue(monthData.getAVG());
		}
		
	}

}
