/*
 * Builds a spreadsheet workbook with Apache POI from the report's user objects, then either mails
 * it or opens it in the platform's default editor. The constructor fixes the reporting window: its
 * end is cut back to the first of a month, and a second window exactly one year earlier is derived
 * for comparison columns. createExcel sorts the objects into three lists through initLists and
 * then fills the sheets Strom, Wärme and Gas in that order. All three builders write through the
 * shared row, cell and rowIndex cursor fields and advance the shared currentPos progress counter.
 * Cells come from getOrCreateCell, which gives each new cell its own style, so alignment, font and
 * number format changes stay local to that cell.
 */
package frontoffice.Database.Reporting.Customer.Remmers;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.Debug;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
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
import java.util.HashMap;

import org.apache.poi.ss.usermodel.BuiltinFormats;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xddf.usermodel.chart.AxisCrosses;
import org.apache.poi.xddf.usermodel.chart.AxisPosition;
import org.apache.poi.xddf.usermodel.chart.BarDirection;
import org.apache.poi.xddf.usermodel.chart.ChartTypes;
import org.apache.poi.xddf.usermodel.chart.XDDFBar3DChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFCategoryAxis;
import org.apache.poi.xddf.usermodel.chart.XDDFChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSourcesFactory;
import org.apache.poi.xddf.usermodel.chart.XDDFNumericalDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFValueAxis;
import org.apache.poi.xssf.usermodel.XSSFChart;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The members workbook, objectList, report, setMax, reportProgress, checkDir, checkWriteMail and
 * the font getters are used throughout but not declared in this class. Because the cursor fields
 * below are shared, sheet builders must not run concurrently on one instance.
 */
public class ReportRemmers extends BasicReport
{
   public static final String SHOW_FROM_TILL = "SHOW_FROM_TILL";	
   
	/**
	 * Runs the superclass setup, then fixes four instants that every sheet uses: myFrom taken
	 * unchanged from the report, myTill cut to a month start, and myFromBefore and myTillBefore
	 * one calendar year earlier.
	 */
	public ReportRemmers(Report report) throws Exception
  {
  	super(report);
  	
  	// The three values are the number of seconds in thirty days, seven days and one day. For these
  	// periods the display date format drops the time of day; for any other period the field
  	// default with hours and minutes stays.
  	if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400) 
  		dateFormat =  "dd.MM.yyyy";

  	// checkDir receives the report before any file is built, and factory is kept for the
  	// RemmersChannel query in createWaerme.
  	checkDir(report);
  	factory = report.getDBFactory();
  	
  	myFrom = report.getFromTime();
		
  	Calendar c = Calendar.getInstance();
  	
		// the report end is cut to the first day of a month, at most the current one
		c.setTimeInMillis(System.currentTimeMillis());
		// Together with the next three lines, this moves the clock reading to the day start hour
		// on the first of the current month, which is the upper bound any report end can reach.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
		c.set(Calendar.DAY_OF_MONTH, 1);  
		
		// Worked case: run in mid-May with a till in late May, the till lies past the cap, so
		// myTill becomes the first of May. With a till in mid-March it is not past the cap, and
		// the else branch floors it to the first of March instead.
		if (report.getTillTime() > c.getTimeInMillis())
		{
			myTill =  c.getTimeInMillis();
		}
		else
		{
			// The till is floored the same way as the cap, so both branches yield a month start at
			// the day start hour.
			c.setTimeInMillis(report.getTillTime());
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.DAY_OF_MONTH, 1);  		
			myTill = c.getTimeInMillis();
		}		
		
		// The comparison window is the current one shifted back one calendar year through
		// Calendar.add, which keeps the day of month and time of day, so myTillBefore is also a
		// month start.
		c.setTimeInMillis(myTill);
		c.add(Calendar.YEAR, -1);
		myTillBefore = c.getTimeInMillis();
		
		c.setTimeInMillis(myFrom);
		c.add(Calendar.YEAR, -1);
		myFromBefore = c.getTimeInMillis();
		
		// Debug output of the four window bounds, useful for checking which months the sheets
		// cover.
		Debug.p("MyFrom:"+Toolbox.getTimeString(myFrom));
		Debug.p("MyTill:"+Toolbox.getTimeString(myTill));
		Debug.p("MyFromBefore:"+Toolbox.getTimeString(myFromBefore));
		Debug.p("MyTillBefore:"+Toolbox.getTimeString(myTillBefore));

  }

  /**
   * Display date format, possibly shortened by the constructor; fileDateFormat is handed to
   * report.getFileName to build the output file name.
   */
  String dateFormat = "dd.MM.yyyy HH:mm";
  String fileDateFormat = "ddMMyyyyHHmmss";
  String suffix = "xls";
  int sheetNr = 0;
  int rowStart = 0;
 	/**
 	 * Row and cell cursors shared by all sheet builders; each builder reassigns them at every
 	 * step, and rowIndex is reset to 0 at the start of each sheet.
 	 */
 	Row row = null;
	Cell cell = null;
  int rowIndex = 0;

	/**
	 * Objects to be reported, split by initLists into electricity, heat and gas groups. They stay
	 * null until initLists runs, so the sheet builders depend on createExcel calling it first.
	 */
	ArrayList<TimeValueInterface> stromObjects = null;
	ArrayList<TimeValueInterface> waermeObjects = null;
	ArrayList<TimeValueInterface> gasObjects = null;
	DBFactory factory = null;
  /**
   * Helpers and cell styles created fresh in createExcel for each new workbook; they belong to
   * that workbook and are replaced on the next run.
   */
  PCFormat pcFormat = null;
  CreationHelper createHelper = null;
  DataFormat df = null;
  CellStyle csSimpleDate = null;
  CellStyle csDate = null;
  CellStyle csDate2 = null;
	CellStyle csNumber3 = null;
	DataFormat daf = null;
	CellStyle csNumber2 = null;
	DataFormat daf2 = null;
	/**
	 * Window bounds in epoch milliseconds, set once in the constructor and read by the label
	 * methods and by the YearObject, MonthObject and RemmersChannel calls.
	 */
	long myFrom = 0L;
	long myTill = 0L;
	long myFromBefore = 0L;
	long myTillBefore = 0L;
	

  
	/**
	 * Entry point that builds and mails the workbook through writeAll.
	 */
	public void execute()
	{
		writeAll();
	}

	/**
	 * Interactive variant: builds the workbook only when the report has at least one user object
	 * and hands the file to the platform's default editor through Desktop.edit. Any exception,
	 * including a desktop that is not supported, is printed and swallowed.
	 */
	@Override
	public void writeAllPrint(Writer fw)
	{
		try
		{
			File file = null;
	  	objectList = report.userObjects();
	  	if (objectList.size() > 0)
	  	{
	    	file = createExcel();
	    	Desktop.getDesktop().edit(file);
	  	}		
		}
		catch (Exception e)
	  {
			e.printStackTrace();
	  }
	}
	
	/**
	 * Batch variant: always builds the workbook, even for an empty object list, and passes the
	 * file list to checkWriteMail. The list stays empty when no file exists after writing.
	 * Exceptions are printed and not rethrown, so callers see no failure.
	 */
	public void writeAll()
	{
		try
		{
			File file = null;
			
			ArrayList<File> fileList = new ArrayList<File>();
	  	objectList = report.userObjects();
	  	
			// Sets the progress maximum to the raw object count; createExcel later resets it to
			// the total of the three filtered lists.
			setMax(objectList.size());
	  	
	  	file = createExcel();
  		if (file != null && file.exists())
  		{
  			fileList.add(file);
  		}		
  		
			checkWriteMail(report, fileList);
			
		}
		catch (Exception e)
	  {
			e.printStackTrace();
	  }
	}

	/**
	 * Rebuilds the three lists from scratch on each call, so repeated runs do not accumulate
	 * objects. Each object lands in at most one list: measure type 5 is checked first and wins
	 * over the medium, then STROM, then GAS_KWH. Objects that are not TimeValueInterface, or that
	 * match none of these, are left out of the workbook.
	 */
	public void initLists()
	{ 
		try
		{
			TimeValueInterface t = null;
			objectList = report.userObjects();
			
			stromObjects = new ArrayList<TimeValueInterface>();
			waermeObjects = new ArrayList<TimeValueInterface>();
			gasObjects = new ArrayList<TimeValueInterface>();
			
			
			for (DBObject o : objectList)
			{
				if (o instanceof TimeValueInterface)
				{
					t = (TimeValueInterface) o;
					Debug.p("Name: "+t.getName()+" "+o.getClass()+" t.getMeasureType(): "+t.getMeasureType());
					
					// The measure type can be null, so it is tested before being dereferenced,
					// both here and in the classification below.
					if (t.getMeasureType() != null)
						Debug.p("Name: "+t.getName()+" "+o.getClass()+" Type: "+t.getMeasureType().getType());

					
					// Example: an object whose medium is GAS_KWH but whose measure type reports 5
					// goes to the heat list, not the gas list, because this test comes first.
					if (t.getMeasureType() != null && t.getMeasureType().getType() == 5) 
					{
						Debug.p("waerme: "+t.getName()+" "+o.getClass());
						waermeObjects.add(t);
						
					}
					else if (t.getMedium().getType() == Medium.STROM) 
					{	
						stromObjects.add(t);
					}
					else if (t.getMedium().getType() == Medium.GAS_KWH) 
					{	
						gasObjects.add(t);
						Debug.p("gas: "+t.getName()+" "+o.getClass());
					}
				}
			}
			
			
		}
		catch (Exception e)
	  {
			// If a failure happens mid-loop, the lists are left partly filled and createExcel
			// continues with whatever was collected.
			e.printStackTrace();
	  }
	}
	
	/**
	 * Builds the target path from the report's directory, the platform separator and a timestamped
	 * name from getFileName(fileDateFormat). The extension is always .xlsx, to match the XSSF
	 * workbook that is written.
	 */
	public File createExcel() throws Exception
	{
		File file = new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".xlsx");		
		return createExcel(file);
	}
	
	/**
	 * Returns the existing row at the index or creates it. Calling it again for the same index
	 * returns the same row, which createGas relies on when it revisits row 0 and the month rows
	 * for each column.
	 */
	@Override
	public Row getOrCreateRow(Sheet ws, int rowIndex)
	{
		Row r = null;
		
	  r = ws.getRow(rowIndex);
	  	if (r == null) 
	  		r = ws.createRow(rowIndex);
	 
	  return r;
	}
	
	/**
	 * A newly created cell gets its own new CellStyle, so the builders can change alignment, font
	 * and format through getCellStyle() without affecting other cells. An existing cell is
	 * returned with whatever style it already has.
	 */
	@Override
	public Cell getOrCreateCell(Row row, int cellIndex)
	{
  	Cell c = row.getCell(cellIndex);
  	if (c == null)
  	{
  		c = row.createCell(cellIndex); 
  		CellStyle s = workbook.createCellStyle();
  	  c.setCellStyle(s);
		}
	  
	  return c;
	}

	/**
	 * Creates cells cellStart through cellEnd in row rowStart only, then registers a merged region
	 * over rows rowStart to rowEnd; rows below rowStart are not created. Example: (2, 3, 0, 4)
	 * fills columns 0 to 4 of row 2 and merges the block of rows 2 to 3, columns 0 to 4.
	 */
	@Override
	public Row getOrCreateMergedRow(Sheet ws, int rowStart, int rowEnd, int cellStart, int cellEnd )
	{
		Row r = null;
		
	  r = ws.getRow(rowStart);
	  	if (r == null) 
	  		r = ws.createRow(rowStart);
	 
	  for (int i = cellStart; i <= cellEnd; i++)
	  {
	  	getOrCreateCell(r, i);
	  }
	  	
  	// addMergedRegion checks the new region against earlier ones and throws on an overlap, so each
  	// block should be merged only once.
  	ws.addMergedRegion(new CellRangeAddress(rowStart, rowEnd, cellStart, cellEnd));
	  	
	  return r;
	}	
	
	/**
	 * Returns the cell at cellIndex, creating it with a fresh style if needed, and merges
	 * cellCount columns starting there on this row. For cellIndex 2 and cellCount 3, the merged
	 * region spans columns 2 to 4.
	 */
	public Cell getOrCreateCell(Sheet ws, Row row, int cellIndex, int cellCount)
	{
		Cell c = null;
  	for (int i = cellIndex; i < cellIndex + cellCount; i++)
  	{
	  	c = row.getCell(cellIndex);
	  	if (c == null)
	  	{
	  		c = row.createCell(cellIndex); 
	  		CellStyle s = workbook.createCellStyle();
	  	  c.setCellStyle(s);
			}
  	}
  	
  	ws.addMergedRegion(new CellRangeAddress(row.getRowNum(), row.getRowNum(), cellIndex, cellIndex + cellCount - 1));
	  
	  return c;
	}
	
	
	/**
	 * Order of steps: initLists must run first, because setMax and the sheet builders read its
	 * lists. Then a new XSSF workbook replaces any earlier one, the formats and styles are set up,
	 * and the sheets Strom, Wärme and Gas are added in that order, which is also their tab order.
	 * The file is written in one go at the end.
	 */
	public File createExcel(File file) throws Exception
	{ 
		initLists();
		// The progress maximum is the number of objects that will be drawn; the sheet builders
		// advance currentPos through reportProgress.
		setMax(stromObjects.size()+gasObjects.size()+waermeObjects.size());
		ArrayList<StructureDataSource> sourceList = null;
		StructureDataSource s = null;
		
		workbook = new XSSFWorkbook();
		// PCFormat receives this workbook, and the builders use it for the row background colours.
		pcFormat = new PCFormat(workbook);
		createHelper = workbook.getCreationHelper();
	  df = workbook.createDataFormat(); 
	  
	  csSimpleDate = workbook.createCellStyle();
	  csSimpleDate.setDataFormat(df.getFormat("dd.MM.yyyy"));

	  csDate = workbook.createCellStyle();
	  csDate.setDataFormat(df.getFormat("dd.MM.yyyy HH:mm:ss"));
		
	  csDate2 = workbook.createCellStyle();
	  csDate2.setDataFormat(df.getFormat("dd.MM.yyyy HH:mm"));
		
    
	  // Number styles with three and with two decimals, both with thousands grouping.
	  csNumber3 = workbook.createCellStyle();
	  daf = workbook.createDataFormat(); 
	  csNumber3.setDataFormat(daf.getFormat("###,###,##0.000"));
	  
	  csNumber2 = workbook.createCellStyle();
	  daf2 = workbook.createDataFormat(); 
	  csNumber2.setDataFormat(daf2.getFormat("###,##0.00"));
	
		((XSSFWorkbook)workbook).createDataFormat();

    // The casts are needed because the builders take XSSFWorkbook; they hold because the workbook
    // was just created as one.
    createStrom((XSSFWorkbook) workbook);
    createWaerme((XSSFWorkbook) workbook);
    createGas((XSSFWorkbook) workbook);
    
	  // Any existing file at this path is overwritten.
	  FileOutputStream out = new FileOutputStream(file);
	  workbook.write(out);
	  out.close();
	  return file;
	}
	
	
	/**
	 * Label for the current month column: the month of the instant one second before myTill. When
	 * the day start hour is 0, myTill is midnight on the first of a month, and the second before
	 * it falls in the previous month; a cut at the start of May, for example, labels April.
	 */
	public String getMonthTextCurrent()
	{
		String ret = Toolbox.getTimeString("MMM YY", myTill - 1000);
		return ret;
	}

	/**
	 * Label for the running range: the month of myFrom, a dash, then the same month and year text
	 * as getMonthTextCurrent.
	 */
	public String getFromTillTextCurrent()
	{
		String ret = Toolbox.getTimeString("MMM",  myFrom )+"-"+Toolbox.getTimeString("MMM YY", myTill  - 1000);
		return ret;
	}


	/**
	 * Previous-year counterpart of getMonthTextCurrent, built from myTillBefore.
	 */
	public String getMonthTextBefore()
	{
		String ret = Toolbox.getTimeString("MMM YY", myTillBefore - 1000);
		return ret;
	}

	/**
	 * Previous-year counterpart of getFromTillTextCurrent, built from myFromBefore and
	 * myTillBefore.
	 */
	public String getFromTillTextBefore()
	{
		String ret = Toolbox.getTimeString("MMM",  myFromBefore )+"-"+Toolbox.getTimeString("MMM YY", myTillBefore  - 1000);
		return ret;
	}
	
	
	
		/**
		 * Fills the Strom sheet: a taller header row with nine columns, then one row per
		 * electricity object, with figures from a YearObject built for that object and myTill. The
		 * header order must match the order of the value getters written in each row.
		 */
		public void createStrom(XSSFWorkbook wb) throws Exception
		{
	  	XSSFSheet sheet = wb.createSheet("Strom");
	    sheet.setMargin(XSSFSheet.LeftMargin, 0.10);
	    sheet.setMargin(XSSFSheet.RightMargin, 0.10);
	   	// Column widths are in 1/256 of a character, so 250*25 gives room for about 24 characters.
	   	sheet.setColumnWidth(0, 250*25);
	   	sheet.setColumnWidth(1, 250*12);  
	   	sheet.setColumnWidth(2, 250*16);
	   	sheet.setColumnWidth(3, 250*16); 
	   	sheet.setColumnWidth(4, 250*16); 
	   	sheet.setColumnWidth(5, 250*16); 
	   	sheet.setColumnWidth(6, 250*16); 
	   	sheet.setColumnWidth(7, 250*20); 
	   	sheet.setColumnWidth(8, 250*20); 
	    
	  	XSSFDataFormat format = wb.createDataFormat();
	    
			rowIndex = 0;
			
			row = getOrCreateRow(sheet, rowIndex);
			// Row heights are in twentieths of a point: 800 gives a 40 point header row, and 400
			// gives a 20 point data row.
			row.setHeight((short) (2*400));
			
			cell = getOrCreateCell(row, 0);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("Name");
			
			cell= getOrCreateCell(row, 1);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("Einheit");

			cell= getOrCreateCell(row, 2);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue(getMonthTextCurrent());			

			cell= getOrCreateCell(row, 3);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue(getFromTillTextCurrent());
			
			cell= getOrCreateCell(row, 4);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue(getMonthTextBefore());			

			cell= getOrCreateCell(row, 5);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue(getFromTillTextBefore());

			cell= getOrCreateCell(row, 6);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("Vorjahr");				

			cell= getOrCreateCell(row, 7);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("Durschn. Vorjahr");				
			
			cell= getOrCreateCell(row, 8);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText08());
			cell.getCellStyle().setWrapText(true);
  	  // A smaller font with wrapping lets the long percent header fit its column.
  	  cell.setCellValue("Veränderung Vorjahreszeitraum %");				

			// Header band in pale blue across columns 0 to 8.
			pcFormat.setRowColor(row, 0, 8, IndexedColors.PALE_BLUE.getIndex());
  		YearObject y = null;		
  		
			for (TimeValueInterface t : stromObjects)
		  {
		  	rowIndex++;
		  	reportProgress(++currentPos);
		  	// A YearObject is built once per object and row; each getter below reads one figure
		  	// from it.
		  	y = new YearObject(t, myTill);
		  	
				row = getOrCreateRow(sheet, rowIndex);
				row.setHeight((short) (400));

				cell = getOrCreateCell(row, 0);
				cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
				cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
				cell.getCellStyle().setFont(getFontText10());
				cell.setCellValue(t.getName());
				
				cell= getOrCreateCell(row, 1);
				cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
				cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
				cell.getCellStyle().setFont(getFontText10());
				cell.setCellValue(t.getUnit());
				
				cell= getOrCreateCell(row, 2);
    		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
    		// Builtin format 4 is the number pattern with thousands separators and two decimals;
    		// format.getFormat turns it into the index that the style stores.
    		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
    		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
				cell.getCellStyle().setFont(getFontText10());
				cell.setCellValue(y.getMonthCurrent());			

				cell= getOrCreateCell(row, 3);
    		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
    		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
    		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
				cell.getCellStyle().setFont(getFontText10());
				cell.setCellValue(y.getRangeCurrent());

				cell= getOrCreateCell(row, 4);
    		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
    		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
    		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
				cell.getCellStyle().setFont(getFontText10());
				cell.setCellValue(y.getMonthBefore());			

				cell= getOrCreateCell(row, 5);
    		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
    		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
    		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
				cell.getCellStyle().setFont(getFontText10());
				cell.setCellValue(y.getRangeBefore());
				
				cell= getOrCreateCell(row, 6);
    		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
    		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
    		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
				cell.getCellStyle().setFont(getFontText10());
				cell.setCellValue(y.getYearBefore());					
	
				cell= getOrCreateCell(row, 7);
    		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
    		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
    		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
				cell.getCellStyle().setFont(getFontText10());
				cell.setCellValue(y.getAvgBefore());					
	
				cell= getOrCreateCell(row, 8);
    		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
    		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
    		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
				cell.getCellStyle().setFont(getFontText10());
				cell.setCellValue(y.getDivPercent());									

				
				// Striping by row index: the first data row (index 1) stays plain, the second is
				// grey, and so on alternately.
				if (rowIndex % 2 == 0) pcFormat.setRowColor(row, 0, 8, IndexedColors.GREY_25_PERCENT.getIndex());
			}
		}
	
	
		
		
		/**
		 * Fills the Wärme sheet with ten columns, including a built-volume column. It writes
		 * per-object rows, then a totals block, a production-heat row with an empty value cell, a
		 * blank spacer row, and five efficiency rows read from a RemmersChannel over myFrom to
		 * myTill.
		 */
		public void createWaerme(XSSFWorkbook wb) throws Exception
		{
	  	XSSFSheet sheet = wb.createSheet("Wärme");
	    sheet.setMargin(XSSFSheet.LeftMargin, 0.10);
	    sheet.setMargin(XSSFSheet.RightMargin, 0.10);
	   	sheet.setColumnWidth(0, 250*25);
	   	// 4600 units is about 18 characters; the header in this column wraps onto two lines.
	   	sheet.setColumnWidth(1, 4600);  
	   	sheet.setColumnWidth(2, 250*12);  
	   	sheet.setColumnWidth(3, 250*16);
	   	sheet.setColumnWidth(4, 250*16); 
	   	sheet.setColumnWidth(5, 250*16); 
	   	sheet.setColumnWidth(6, 250*16); 
	   	sheet.setColumnWidth(7, 250*20); 
	   	sheet.setColumnWidth(8, 250*20); 
	   	sheet.setColumnWidth(9, 250*20); 
	    
	  	XSSFDataFormat format = wb.createDataFormat();
	    
			rowIndex = 0;
			
			row = getOrCreateRow(sheet, rowIndex);
			row.setHeight((short) (2*400));
			
			cell = getOrCreateCell(row, 0);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("Name");

			cell= getOrCreateCell(row, 1);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.getCellStyle().setWrapText(true);
			cell.setCellValue("Umbauter Raum m³");
			
			cell= getOrCreateCell(row, 2);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("Einheit");

			cell= getOrCreateCell(row, 3);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue(getMonthTextCurrent());			

			cell= getOrCreateCell(row, 4);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue(getFromTillTextCurrent());
			
			cell= getOrCreateCell(row, 5);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue(getMonthTextBefore());			

			cell= getOrCreateCell(row, 6);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue(getFromTillTextBefore());

			cell= getOrCreateCell(row, 7);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("Vorjahr");				

			cell= getOrCreateCell(row, 8);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("Durschn. Vorjahr kW");				
			
			cell= getOrCreateCell(row, 9);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText08());
			cell.getCellStyle().setWrapText(true);
  	  cell.setCellValue("Veränderung Vorjahreszeitraum %");				

			pcFormat.setRowColor(row, 0, 9, IndexedColors.LIGHT_ORANGE.getIndex());
  		YearObject y = null;		
  		
  		// Running sums over all heat rows for the total rows below; the average and percent
  		// columns are not summed.
  		double raumGes = 0;		
  		double monthCurrentGes = 0;		
  		double rangeCurrentGes = 0;
  		double monthBeforeGes = 0;		
  		double rangeBeforeGes = 0;		
  		double yearBeforeGes = 0;		

  		
  		
			for (TimeValueInterface t : waermeObjects)
		  {
		  	rowIndex++;
		  	reportProgress(++currentPos);
		  	y = new YearObject(t, myTill);
		  	
				row = getOrCreateRow(sheet, rowIndex);
				row.setHeight((short) (400));

				cell = getOrCreateCell(row, 0);
				cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
				cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
				cell.getCellStyle().setFont(getFontText10());
				cell.setCellValue(t.getName());
				
				cell= getOrCreateCell(row, 1);
    		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
    		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
    		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
				cell.getCellStyle().setFont(getFontText10());
				cell.setCellValue(y.getRaum());			
				
				// getRaum is added here, ahead of the other columns, into the built-volume total.
				raumGes += y.getRaum();
				
				cell= getOrCreateCell(row, 2);
				cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
				cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
				cell.getCellStyle().setFont(getFontText10());
				cell.setCellValue(t.getUnit());
				
				cell= getOrCreateCell(row, 3);
    		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
    		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
    		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
				cell.getCellStyle().setFont(getFontText10());
				cell.setCellValue(y.getMonthCurrent());	
				monthCurrentGes += y.getMonthCurrent();

				cell= getOrCreateCell(row, 4);
    		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
    		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
    		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
				cell.getCellStyle().setFont(getFontText10());
				cell.setCellValue(y.getRangeCurrent());
				rangeCurrentGes += y.getRangeCurrent();

				cell= getOrCreateCell(row, 5);
    		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
    		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
    		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
				cell.getCellStyle().setFont(getFontText10());
				cell.setCellValue(y.getMonthBefore());	
				monthBeforeGes += y.getMonthBefore();
				
				cell= getOrCreateCell(row, 6);
    		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
    		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
    		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
				cell.getCellStyle().setFont(getFontText10());
				cell.setCellValue(y.getRangeBefore());
				rangeBeforeGes += y.getRangeBefore();
				
				cell= getOrCreateCell(row, 7);
    		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
    		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
    		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
				cell.getCellStyle().setFont(getFontText10());
				cell.setCellValue(y.getYearBefore());
				yearBeforeGes += y.getYearBefore();
								
				cell= getOrCreateCell(row, 8);
    		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
    		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
    		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
				cell.getCellStyle().setFont(getFontText10());
				cell.setCellValue(y.getAvgBefore());		
				
				cell= getOrCreateCell(row, 9);
    		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
    		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
    		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
				cell.getCellStyle().setFont(getFontText10());
				cell.setCellValue(y.getDivPercent());					
				
				if (rowIndex % 2 == 0) pcFormat.setRowColor(row, 0, 9, IndexedColors.GREY_25_PERCENT.getIndex());
			}
			
			// Totals row: the unit cell is fixed to kWh, the volume cell gets an empty string, and
			// columns 3 to 7 take the sums. Columns 8 and 9 get no cell.
			rowIndex++;
			row = getOrCreateRow(sheet, rowIndex);
			row.setHeight((short) (400));

			cell = getOrCreateCell(row, 0);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("Wärme Gesamt:");
			
			
			cell= getOrCreateCell(row, 1);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("");
			
			cell= getOrCreateCell(row, 2);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("kWh");
			
			cell= getOrCreateCell(row, 3);
  		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
  		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
  		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue(monthCurrentGes);	
			
			cell= getOrCreateCell(row, 4);
  		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
  		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
  		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue(rangeCurrentGes);
			
			cell= getOrCreateCell(row, 5);
  		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
  		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
  		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue(monthBeforeGes);	
			
			cell= getOrCreateCell(row, 6);
  		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
  		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
  		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue(rangeBeforeGes);
			
			cell= getOrCreateCell(row, 7);
  		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
  		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
  		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue(yearBeforeGes);
			
			// The totals rows use the header colour rather than striping, so they stand apart from
			// the data rows.
			pcFormat.setRowColor(row, 0, 9, IndexedColors.LIGHT_ORANGE.getIndex());


			rowIndex++;
			row = getOrCreateRow(sheet, rowIndex);
			row.setHeight((short) (400));

			cell = getOrCreateCell(row, 0);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("Umbauter Raum Gesamt:");
			
			cell= getOrCreateCell(row, 1);
			cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
			cell.getCellStyle().setFont(getFontText10());
			// Sum of getRaum over all heat objects, shown under the volume column.
			cell.setCellValue(raumGes);

			pcFormat.setRowColor(row, 0, 9, IndexedColors.LIGHT_ORANGE.getIndex());
			
			
			rowIndex++;
			row = getOrCreateRow(sheet, rowIndex);
			row.setHeight((short) (400));

			cell = getOrCreateCell(row, 0);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("Produktionswärme:");
			
			// The value cell is styled but left without a value.
			cell= getOrCreateCell(row, 1);
			cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
			cell.getCellStyle().setFont(getFontText10());
			
			cell= getOrCreateCell(row, 2);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("kWh");


			pcFormat.setRowColor(row, 0, 9, IndexedColors.LIGHT_ORANGE.getIndex());


			// Blank row that separates the totals block from the efficiency rows.
			rowIndex++;
			row = getOrCreateRow(sheet, rowIndex);
			
			
			
			
			// RemmersChannel receives the factory kept by the constructor and the current window,
			// not the previous-year one.
			RemmersChannel r = new RemmersChannel(factory, myFrom, myTill);

			rowIndex++;
			row = getOrCreateRow(sheet, rowIndex);
			row.setHeight((short) (400));

			cell = getOrCreateCell(row, 0);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("Wirkungsgrad Kessel1:");
			
			cell= getOrCreateCell(row, 1);
			cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue(r.getWirkungsGradKessel1());
			
			cell= getOrCreateCell(row, 2);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("%");

			// Striping continues from the sheet's row count. Example: with three heat objects, the
			// data rows are 1 to 3, totals 4 to 6 and the spacer 7, so Kessel1 lands on row 8 and
			// is grey, Kessel2 on row 9 is plain, and the BHKW row on row 12 is grey.
			if (rowIndex % 2 == 0) pcFormat.setRowColor(row, 0, 9, IndexedColors.GREY_25_PERCENT.getIndex());
			
			rowIndex++;
			row = getOrCreateRow(sheet, rowIndex);
			row.setHeight((short) (400));

			cell = getOrCreateCell(row, 0);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("Wirkungsgrad Kessel2:");
			
			cell= getOrCreateCell(row, 1);
			cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue(r.getWirkungsGradKessel2());
			
			cell= getOrCreateCell(row, 2);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("%");

			if (rowIndex % 2 == 0) pcFormat.setRowColor(row, 0, 9, IndexedColors.GREY_25_PERCENT.getIndex());
			
			
			rowIndex++;
			row = getOrCreateRow(sheet, rowIndex);
			row.setHeight((short) (400));

			cell = getOrCreateCell(row, 0);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("Wirkungsgrad Kessel3:");
			
			cell= getOrCreateCell(row, 1);
			cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue(r.getWirkungsGradKessel3());
			
			cell= getOrCreateCell(row, 2);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("%");

			if (rowIndex % 2 == 0) pcFormat.setRowColor(row, 0, 9, IndexedColors.GREY_25_PERCENT.getIndex());

			
			rowIndex++;
			row = getOrCreateRow(sheet, rowIndex);
			row.setHeight((short) (400));

			cell = getOrCreateCell(row, 0);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("Wirkungsgrad Kessel4:");
			
			cell= getOrCreateCell(row, 1);
			cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue(r.getWirkungsGradKessel4());
			
			cell= getOrCreateCell(row, 2);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("%");

			if (rowIndex % 2 == 0) pcFormat.setRowColor(row, 0, 9, IndexedColors.GREY_25_PERCENT.getIndex());
	
			rowIndex++;
			row = getOrCreateRow(sheet, rowIndex);
			row.setHeight((short) (400));

			cell = getOrCreateCell(row, 0);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("Wirkungsgrad BHKW:");
			
			cell= getOrCreateCell(row, 1);
			cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue(r.getWirkungsGradBHKW());
			
			cell= getOrCreateCell(row, 2);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
			cell.getCellStyle().setFont(getFontText10());
			cell.setCellValue("%");

			if (rowIndex % 2 == 0) pcFormat.setRowColor(row, 0, 9, IndexedColors.GREY_25_PERCENT.getIndex());
			
		}	
		
	/**
	 * Cache of one MonthObject per name plus unit, filled by getMonthObject and kept for the life
	 * of this instance.
	 */
	HashMap<String, MonthObject> monthObjectMap = new HashMap<String, MonthObject>();
	
	/**
	 * Returns the cached MonthObject for the object, or builds one covering four years before
	 * myFrom up to myTill and stores it. The key joins the name with the unit, so two objects that
	 * share both also share one entry. createGas asks for each object once per year pass and gets
	 * the cached one back.
	 */
	public MonthObject getMonthObject(TimeValueInterface t)
	{
		MonthObject ret = null;

		String id = t.getName()+t.getUnit();
		ret = monthObjectMap.get(id);
		if (ret == null)
		{
			Calendar c = Calendar.getInstance();	
			c.setTimeInMillis(myFrom);
			c.add(Calendar.YEAR, -4);
			ret = new MonthObject(t, c.getTimeInMillis(), myTill);
			monthObjectMap.put(id, ret);
			
		}
		return ret;
	}
	

	/**
	 * Progress counter advanced by every sheet builder through reportProgress. Nothing in this
	 * class resets it, so it keeps counting across the three sheets.
	 */
	int currentPos = 0;
	
	/**
	 * Fills the Gas sheet as a month-by-year grid. Column 0 holds the twelve month names, and each
	 * further column is one gas object in one year, in three year blocks counting back from the
	 * year of myTill.
	 */
	public void createGas(XSSFWorkbook wb) throws Exception
	{
  	XSSFSheet sheet = wb.createSheet("Gas");
    sheet.setMargin(XSSFSheet.LeftMargin, 0.10);
    sheet.setMargin(XSSFSheet.RightMargin, 0.10);
   	sheet.setColumnWidth(0, 250*25);
    
  	XSSFDataFormat format = wb.createDataFormat();
    
		rowIndex = 0;
		
		row = getOrCreateRow(sheet, rowIndex);
		row.setHeight((short) (2*400));
		
		cell = getOrCreateCell(row, 0);
		cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
		cell.getCellStyle().setFont(getFontText10());
		cell.setCellValue("Monat");
		
		
  	Calendar c = Calendar.getInstance();
  	// The year is taken from one second before myTill, so it matches the month labels of the other
  	// sheets.
  	c.setTimeInMillis(myTill-1000);
		int year = c.get(Calendar.YEAR);
		
		int colIndex = 0;
		MonthObject monthObject = null;
		TimeValue tv = null;
		
		// Worked layout: with two gas objects and myTill in year Y, columns 1 and 2 hold Y,
		// columns 3 and 4 hold Y-1, and columns 5 and 6 hold Y-2. colIndex keeps counting across
		// passes, while rowIndex restarts at 0 for each column.
		for (int i = 0; i < 3; i++)
		{
			for (TimeValueInterface object : gasObjects)
			{
				
				rowIndex = 0;
				colIndex++;	
				
				row = getOrCreateRow(sheet, rowIndex);
				
				cell = getOrCreateCell(row, colIndex);
				cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
				cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
				cell.getCellStyle().setFont(getFontText10());
				cell.getCellStyle().setWrapText(true);
				
				// The header text puts the year and the object name on two lines; the wrap text
				// set above lets the break show.
				cell.setCellValue(year+"\r\n"+object.getName());
			
				monthObject = getMonthObject(object);
				
				for (int month = 0; month <= 11; month++)
				{
					rowIndex++;
					row = getOrCreateRow(sheet, rowIndex);
					
					// Month names are written only during the first year pass, and later passes
					// reuse those rows. With an empty gas list nothing is written here, and the
					// sheet keeps only its Monat header.
					if (i == 0)
					{
						cell = getOrCreateCell(row, 0);
						cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
						cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
						cell.getCellStyle().setFont(getFontText10());
						// Calendar months count from 0, so month 0 is January; day 1 of that month
						// in the loop's year gives the date whose month name fills column 0.
						c.set(year, month, 1);
						cell.setCellValue(Toolbox.getTimeString("MMMMMM", c.getTime()));
					}

					cell = getOrCreateCell(row, colIndex);
		  		cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);		
		  		cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0x04)));
		  		cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
					cell.getCellStyle().setFont(getFontText10());
				
					// A month with no value returns null and leaves the cell empty instead of
					// writing zero.
					tv = monthObject.get(year, month);
					if (tv != null)
					{
						cell.setCellValue(tv.getValue());			
					}

					// Even rows, which are February, April and every other month after, are
					// striped from column 0 to the current column, so the band widens as columns
					// are added.
					if (rowIndex % 2 == 0) pcFormat.setRowColor(row, 0, colIndex, IndexedColors.GREY_25_PERCENT.getIndex());
				}
		  	// Progress advances once per object per year pass, which is three times per gas object
		  	// in all.
		  	reportProgress(++currentPos);
			}
			year--;
		}
		
		// Widths are set after the loop, when colIndex holds the last data column.
		for (int i = 1; i <= colIndex; i++)
		{
			sheet.setColumnWidth(i, 250*24);
		}
		
		// The header band is coloured last, so it covers every column that was written.
		row = getOrCreateRow(sheet, 0);
		pcFormat.setRowColor(row, 0, colIndex, IndexedColors.PALE_BLUE.getIndex());
		
	}

	
  /**
   * Adds a Diagramm sheet with a 3D column chart whose data lives in sourceSheet: category labels
   * from rows 1 to 5 of column 0, and values from rows 1 to 4 of column 14.
   */
  public void createChart(XSSFWorkbook wb, XSSFSheet sourceSheet)
  {
  XSSFSheet sheet = wb.createSheet("Diagramm");
    sheet.setMargin(XSSFSheet.LeftMargin, 0.20);
    sheet.setMargin(XSSFSheet.RightMargin, 0.20);
    sheet.setMargin(XSSFSheet.HeaderMargin, 0.20);
    sheet.setMargin(XSSFSheet.BottomMargin, 0.20);
    sheet.getPrintSetup().setLandscape(true);

    XSSFDrawing drawing = sheet.createDrawingPatriarch();
    // The anchor spans from column 0, row 5 to column 14, row 30 of the new sheet, with zero
    // offsets inside those cells.
    XSSFClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0, 0, 5, 14, 30);

    XSSFChart chart = drawing.createChart(anchor);
    chart.setTitleText("Gasverbrauch Historie ");
    chart.setTitleOverlay(false);

    XDDFCategoryAxis bottomAxis = chart.createCategoryAxis(AxisPosition.BOTTOM);
    bottomAxis.setTitle("Zeit");
    XDDFValueAxis leftAxis = chart.createValueAxis(AxisPosition.LEFT);
    leftAxis.setTitle("Verbrauch");
    leftAxis.setCrosses(AxisCrosses.AUTO_ZERO);

    XDDFDataSource<String> maschines = (XDDFDataSource<String>) XDDFDataSourcesFactory.fromStringCellRange(sourceSheet, new CellRangeAddress(1, 5, 0, 0));
    XDDFNumericalDataSource<Double> values = XDDFDataSourcesFactory.fromNumericCellRange(sourceSheet, new CellRangeAddress(1, 4, 14, 14));

    XDDFChartData data = chart.createData(ChartTypes.BAR3D, bottomAxis, leftAxis);
    XDDFChartData.Series series1 = data.addSeries(maschines, values);
    series1.setTitle("Verbrauch", null);
    // Varying colours are switched off, so all bars share one colour.
    data.setVaryColors(false);
    chart.plot(data);


    // The cast holds because the data was created with ChartTypes.BAR3D; the bar direction is set
    // to vertical columns.
    XDDFBar3DChartData bar = (XDDFBar3DChartData) data;
    bar.setBarDirection(BarDirection.COL);
    

  }
  
}
