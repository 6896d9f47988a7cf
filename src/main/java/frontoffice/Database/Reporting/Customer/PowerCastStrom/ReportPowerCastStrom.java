/*
 * Creates a new workbook on each run. createExcel(File) reads the monthly values of every user
 * structure's sources, sorts them into consumer rows, a sum and two supply totals, and writes the
 * year table. It then builds the chart, which points at that table's cells, adds the source list
 * and saves the file. The workbook, current sheet, row, cell and rowIndex are instance state
 * shared by these methods, so the methods must run in this order on one thread. writeAll hands the
 * file to checkWriteMail; writeAllPrint opens it in the desktop editor instead.
 */
package frontoffice.Database.Reporting.Customer.PowerCastStrom;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Loader;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Customer.PowerCastMaschinen.PCValue;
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
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xddf.usermodel.chart.AxisCrosses;
import org.apache.poi.xddf.usermodel.chart.AxisPosition;
import org.apache.poi.xddf.usermodel.chart.BarDirection;
import org.apache.poi.xddf.usermodel.chart.ChartTypes;
import org.apache.poi.xddf.usermodel.chart.XDDFBarChartData;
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
 * Builds the PowerCast electricity report as an XLSX workbook with three sheets: a yearly table
 * "Jahr Strom" with one row per consumer measure type (Gießmaschinen, Heizung, Massel, Schmelze,
 * Druckluft, Kälte), their sum, its share of the measured total supply and the measured and billed
 * total supply; a bar chart sheet "Diagramm" that reads the yearly totals from that table; and a
 * "Datenquellen" sheet listing the structures and data sources used. Same layout as the twin
 * ReportPowerCastMaschinen.
 */
public class ReportPowerCastStrom extends BasicReport
{
	 /**
	  * Index of the header row. Rows 0 to 2 above it hold the title and the logo, and the value
	  * rows start at START_ROW+1, which createChart relies on.
	  */
	 static final int START_ROW=3;
	 /**
	  * Handed to report.getFileName to form the file name.
	  */
	 String fileDateFormat="ddMMyyyyHHmmss";
	 
	 /**
	  * Never changed in this class, so the year table is always sheet 0.
	  */
	 int sheetNr=0;
 
	 /**
	  * Shared cursor for writeRow and createExcel; each call overwrites both row and cell.
	  */
	 Row row = null;
	 Cell cell = null;
	 
	 /**
	  * Last written row of the year table. writeRow increments it before writing, so after each
	  * call it points at the last filled row.
	  */
	 int rowIndex = 0;
	 
		DBFactory factory = null;
		
		/**
		 * Looked up once in the constructor by type number. If getByType returns null, isType
		 * makes that type match no source.
		 */
		MeasureType messtypHeizung = null;
		MeasureType messtypMassel = null;
		MeasureType messtypSchmelze = null;
		MeasureType messtypDruckluft = null;
		MeasureType messtypKaelte = null;
		MeasureType messtypGiessmaschinen = null;
		
		MeasureType messtypEVUErfassung = null;
		MeasureType messtypEVUStromrechnung = null;
		
		/**
		 * Rebuilt for each workbook in createExcel(File).
		 */
		PCFormat pcFormat = null;
		
		/**
		 * Structures with at least one source of a known type; filled in createExcel(File) and
		 * read by createData.
		 */
		DBObjectList<Structure> usedStructureList = new DBObjectList<Structure>();
		
		public ReportPowerCastStrom(Report report) throws Exception
		{
			super(report);
			
			checkDir(report);
			
			factory = report.getDBFactory();
			
			// Every createExcel call of this instance uses the types looked up here.
			messtypHeizung = MeasureType.getByType(factory, 10006);
			messtypMassel = MeasureType.getByType(factory, 10007);
			messtypSchmelze = MeasureType.getByType(factory, 10008);
			messtypEVUErfassung= MeasureType.getByType(factory, 10009);
			messtypEVUStromrechnung  = MeasureType.getByType(factory, 10010);
			messtypDruckluft = MeasureType.getByType(factory, 10011);
			messtypKaelte = MeasureType.getByType(factory, 10012);
			messtypGiessmaschinen = MeasureType.getByType(factory, 10013);
		}
		
		public void execute()
		{
			writeAll();
		}
		
		@Override
		public void writeAllPrint(Writer fw)
		{
			try
			{
				File file = null;
				
				// When the user has no objects, no file is created and nothing is opened.
				objectList = report.userObjects();   
				if (objectList.size() > 0)
				{
					file = createExcel();
					// Desktop.edit opens the file in the editor the system associates with it, and
					// throws on platforms that do not support this; the catch below only prints
					// the exception.
					Desktop.getDesktop().edit(file);
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		public void writeAll()
		{
			try
			{
				File file = null;
				ArrayList<File> fileList = new ArrayList<File>();
				
				objectList = report.userObjects();   
				// createExcel(File) calls setMax(4) again, so this value is replaced before any
				// progress is reported.
				this.setMax(objectList.size());
				
				// Unlike writeAllPrint, this creates the file even when the object list is empty.
				file = createExcel();
				// Only an existing file is added, so checkWriteMail can receive an empty list.
				if (file!= null && file.exists())
					fileList.add(file);
				
				checkWriteMail(report, fileList);
				
			}catch (Exception e)
			{
				e.printStackTrace(); 
			}
		}
		
		/**
		 * The path is the report directory and the report file name formatted with
		 * fileDateFormat, followed by ".xlsx".
		 */
		public File createExcel() throws Exception
		{
			// Example: directory d and file name n give d + separator + n + ".xlsx", with the
			// separator of the running system.
			File file = new File(report.getDirName()+
					System.getProperty("file.separator")+
					report.getFileName(fileDateFormat)+".xlsx");
			return createExcel(file);
		}
		
		/**
		 * True when the source has the given measure type; a missing type never matches.
		 */
		boolean isType(StructureDataSource source, MeasureType measureType)
		{
			// equals is called on the known type, so a source without a measure type gives false.
			return measureType != null && measureType.equals(source.getMeasureType());
		}
		
		/**
		 * Every new cell gets its own CellStyle, because alignment, font and format are set
		 * through cell.getCellStyle().
		 */
		@Override
		public Cell getOrCreateCell(Row row, int index)
		{ 
			Cell cell = row.getCell(index);
			if (cell == null)
			{
				cell = row.createCell(index);
				// Only new cells get a style, so asking for an existing cell again keeps its
				// style. With a shared style, a font or format change on one cell would show on
				// every cell that uses it.
				CellStyle s = workbook.createCellStyle();
				cell.setCellStyle(s);
			} 
			return cell;
		}
		
		/**
		 * Returns the cell at index and merges count columns from index on this row when count
		 * is greater than 1.
		 */
		public Cell getOrCreateCell(Sheet sheet, Row row, int index, int count)
		{
			Cell cell = getOrCreateCell(row, index);
			// The covered cells are created too, each with its own style.
			for (int i=index+1;i<index+count;i++)
				getOrCreateCell(row, i);
			// Example: index 0 and count 6 merge columns 0 to 5 of this row; a count of 1 merges
			// nothing.
			if (count > 1)
				sheet.addMergedRegion(new CellRangeAddress(row.getRowNum(), row.getRowNum(), index, index+count-1));
			return cell;
		}
		
		/**
		 * The logo is anchored from column startCol to startCol+3 and from row 0 to row 2. A load
		 * failure is only printed, and the sheet is then left without a logo.
		 */
		public void addLogo(Sheet sheet, int startCol)
		{
			try {
				InputStream inputStream = Loader.getDefault().loadResourceAsStream( "img/logopowercast.jpg" );
				byte[] bytes = IOUtils.toByteArray(inputStream);
				// The picture bytes are added to the workbook on every call, so each sheet that
				// shows a logo adds its own copy.
				int pictureIdx = workbook.addPicture(bytes, Workbook.PICTURE_TYPE_JPEG);
				inputStream.close();
				
				CreationHelper helper = workbook.getCreationHelper();
				Drawing drawing = sheet.createDrawingPatriarch();
				ClientAnchor anchor = helper.createClientAnchor();
				anchor.setCol1(startCol);
				anchor.setRow1(0);
				anchor.setCol2(startCol+3);
				// Example: startCol 13 spans columns 13 to 16 of rows 0 to 2.
				anchor.setRow2(2);
				drawing.createPicture(anchor, pictureIdx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Writes one table row: name, unit, the twelve months in kWh, the year in MWh.
		 * percent rows show the months and the year as percent and carry no units.
		 */
		void writeRow(XSSFDataFormat format, String name, PCValue months, PCValue base, short height)
		{
			int col = 0;
			// rowIndex is advanced first, so the first call after the header writes row
			// START_ROW+1.
			rowIndex++;
			row = getOrCreateRow(sheet,rowIndex);
			// The height is in twips (1/20 point), so 300 is 15 points and 900 is 45 points.
			row.setHeight(height);
			cell = getOrCreateCell(sheet,row,col++,1);
			cell.getCellStyle().setFont(getFontTextBold10());
			cell.getCellStyle().setWrapText(true);
			cell.setCellValue(name);
			
			cell = getOrCreateCell(sheet,row,col++,1);
			// Only absolute rows carry a unit; a percent row leaves the unit cell blank.
			cell.setCellValue(base == null ? "[kWh]" : "");
			
			// Month i (0 to 11) goes into column i+2, January in column 2.
			for (int i=0;i<12;i++)
			{
				cell = getOrCreateCell(sheet,row,col++,1);
				cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);
				if (base == null)
				{
					// built-in format 3 is "#,##0"
					cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(3)));
					cell.setCellValue(months.getValue(i));
				}
				else
				{
					// built-in format 10 is "0.00%"; a month without supply shows 0
					cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(10)));
					cell.setCellValue(base.getValue(i) > 0.0 ? months.getValue(i)/base.getValue(i) : 0.0);
				}
			}
			
			cell = getOrCreateCell(sheet,row,col++,1);
			cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);
			if (base == null)
			{
				// The yearly total is converted from kWh to MWh ("#,##0.00").
				cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(4)));
				// Example: a sum of 125000 kWh shows as 125.00 MWh.
				cell.setCellValue(months.getSum()/1000.0);
			}
			else
			{
				cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(10)));
				// Example: sums of 300 and 1200 give 0.25, shown as 25.00%; a supply sum of 0
				// shows 0.
				cell.setCellValue(base.getSum() > 0.0 ? months.getSum()/base.getSum() : 0.0);
			}
			
			cell = getOrCreateCell(sheet,row,col++,1);
			cell.getCellStyle().setAlignment(HorizontalAlignment.LEFT);
			cell.setCellValue(base == null ? "MWh" : "");
			
			// Borders only this row, across columns 0 to 15.
			pcFormat.makeBorder(sheet, rowIndex, rowIndex,0,15,1);
		}
		
		/**
		 * Split into four progress steps. Each call creates a new workbook.
		 */
		public File createExcel(File file) throws Exception
		{
			// Replaces any earlier maximum, so progress counts from 1 to 4 for this file alone.
			setMax(4);
			
			// A new workbook on each call, so calling createExcel twice on one instance never
			// mixes sheets.
			workbook = new XSSFWorkbook();
			
			pcFormat = new PCFormat(workbook);
			// Reset so that each run lists only the structures it used itself.
			usedStructureList = new DBObjectList<Structure>();
			
			// The shared sheet field now points at the year table, which writeRow writes to.
			sheet = getOrCreateSheet(sheetNr, getValidSheetName("Jahr Strom")); 
			sheet.setMargin(Sheet.LeftMargin, 0.2);
			sheet.setMargin(Sheet.RightMargin, 0.2);
			sheet.setMargin(Sheet.HeaderMargin, 0.2);
			sheet.setMargin(Sheet.BottomMargin, 0.2);
			
			sheet.getPrintSetup().setLandscape(true);
			
			// One data format table for the whole workbook, passed to every writeRow call.
			XSSFDataFormat format = ((XSSFWorkbook)workbook).createDataFormat();
			
			// Column 0 holds the names, column 1 the unit, columns 2 to 13 the months, column 14
			// the year total and column 15 its unit.
			sheet.setColumnWidth(0, 4000);
			sheet.setColumnWidth(1, 1500);
			for (int i=2;i<14;i++)
				sheet.setColumnWidth(i, 2200);
			sheet.setColumnWidth(14, 2400);
			sheet.setColumnWidth(15, 1500);
			
			long from = report.getFromTime();
			long till = report.getTillTime();
			
			Calendar fromCalendar = Calendar.getInstance();
			fromCalendar.setTimeInMillis(from);
			// Only the year of from is shown in the header, even if till lies in a later year.
			int year = fromCalendar.get(Calendar.YEAR);
			
			reportProgress(1);
			
			// one row per consumer measure type, in this order
			MeasureType[] types = {messtypGiessmaschinen, messtypHeizung, messtypMassel, messtypSchmelze, messtypDruckluft, messtypKaelte};
			// names[t] labels the row for types[t], so both arrays must keep the same order and
			// length.
			String[] names = {"Gießmaschinen", "Heizung", "Massel", "Schmelze", "Druckluft", "Kälte"};
			ArrayList<PCValue> pcList = new ArrayList<PCValue>();
			// Index t of pcList matches types[t], which the source loop relies on.
			for (String name:names)
				pcList.add(new PCValue(name));
			
			PCValue pcValueSumme = new PCValue("Summe");
			PCValue pcValueMessung = new PCValue("Messung");
			PCValue pcValueRechnung = new PCValue("Rechnung");
			
			boolean used = false;
			// Monthly values (period in seconds) of every source of the user's structures: the
			// consumer types add up per row and into Summe, the supply types go into Messung and
			// Rechnung as the twin does.
			for (Structure st:report.userStructureObjects())
			{
				// Reset for each structure, so a structure is listed only when one of its own
				// sources matched.
				used = false;
				for (StructureDataSource source: st.structureDataSources())
				{
					for (int t=0;t<types.length;t++)
					{
						if (isType(source, types[t]))
						{
							// Each monthly value is added both to its row and to Summe, so Summe
							// equals the total of the six consumer rows.
							for (TimeValue tv: source.timeValues(2592000,from,till))
							{
								pcList.get(t).addSum(tv);
								pcValueSumme.addSum(tv);
							}
							used = true;
						}
					}
					// Checked after the consumer types; because of the else-if, a source counts
					// for Messung or for Rechnung, never both.
					if (isType(source, messtypEVUErfassung))
					{
						for (TimeValue tv: source.timeValues(2592000,from,till))
							pcValueMessung.add(tv);
						used = true;
					}
					else if (isType(source, messtypEVUStromrechnung))
					{
						for (TimeValue tv: source.timeValues(2592000,from,till))
							pcValueRechnung.add(tv);
						used = true;
					}
				}
				if (used)
					usedStructureList.add(st);
			}
			
			// Reset before the header is written, since writeRow only increments it.
			rowIndex = START_ROW;
			
			// Rows 0 to 2 hold the title and the logo.
			for (int i=0;i<START_ROW;i++)
				row = getOrCreateRow(sheet,i);
			
			row = getOrCreateRow(sheet,1);
			// The title merges columns 0 to 5 of row 1.
			cell = getOrCreateCell(sheet,row,0,6);
			cell.setCellValue("Stromverbrauch");
			cell.getCellStyle().setFont(getFontTextBold12());
			
			// The logo spans columns 13 to 16 of rows 0 to 2, above the year total.
			addLogo(sheet,13);
			
			row = getOrCreateRow(sheet,rowIndex);
			row.setHeight((short)400);
			
			// The year spans columns 0 and 1, the months follow in columns 2 to 13, and "Jahr"
			// spans columns 14 and 15.
			cell = getOrCreateCell(sheet,row,0,2);
			cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
			// The year is stored as a number, not as text.
			cell.setCellValue(year);
			cell.getCellStyle().setFont(getFontTextBold10());
			
			String[] months = {"Jan","Feb","Mrz","Apr","Mai","Jun","Jul","Aug","Sep","Okt","Nov","Dez"};
			for (int i=0;i<12;i++)
			{
				cell = getOrCreateCell(sheet,row,i+2,1);
				cell.setCellValue(months[i]);
			}
			cell = getOrCreateCell(sheet,row,14,2);
			cell.setCellValue("Jahr");
			
			// Covers only the header row, since rowIndex still equals START_ROW at this point.
			pcFormat.makeBorder(sheet, START_ROW, rowIndex,0,15,1);
			
			// The value rows follow in pcList order, so rows START_ROW+1 to START_ROW+6 hold the
			// consumers that createChart reads.
			for (PCValue pc:pcList)
				writeRow(format, pc.getName(), pc, null, (short)300);
			writeRow(format, "Summe", pcValueSumme, null, (short)300);
			// Percent row: Summe divided by the measured supply, month by month and for the year.
			writeRow(format, "Anteil an Gesamt-bezug", pcValueSumme, pcValueMessung, (short)900);
			writeRow(format, "Gesamt-bezug Messung", pcValueMessung, null, (short)900);
			writeRow(format, "Gesamt-bezug Rechnung", pcValueRechnung, null, (short)900);
			
			// A border around the whole table, then again around the header row.
			pcFormat.makeBorder(sheet, START_ROW, rowIndex,0,15,1);
			pcFormat.makeBorder(sheet, START_ROW, START_ROW,0,15,1);
			
			reportProgress(2);
			
			// The chart reads its values from cells of the year sheet, so the table must be
			// filled first.
			createChart((XSSFWorkbook)workbook,(XSSFSheet)sheet, pcList.size(), year);
			
			reportProgress(3); 
			
			// Added last; it reads usedStructureList, which was filled above.
			createData((XSSFWorkbook)workbook);
			
			//Write the Excel file
			FileOutputStream out = new FileOutputStream(file);
			workbook.write(out);
			out.close();
			reportProgress(4); 
			
			// The returned file is the argument itself.
			return file;
		}
		
		/**
		 * Bar chart of the yearly totals of the consumer rows (rows START_ROW+1 to
		 * START_ROW+count, names in column 0 and MWh in column 14).
		 */
		public void createChart(XSSFWorkbook wb, XSSFSheet sourceSheet, int count, int year)
		{
			// Sheet names stay unique because each createExcel call starts a new workbook.
			XSSFSheet sheet = wb.createSheet("Diagramm");  
			
			sheet.setMargin(Sheet.LeftMargin, 0.2);
			sheet.setMargin(Sheet.RightMargin, 0.2);
			sheet.setMargin(Sheet.HeaderMargin, 0.2);
			sheet.setMargin(Sheet.BottomMargin, 0.2);
			
			sheet.getPrintSetup().setLandscape(true);
			
			// The logo spans columns 11 to 14 of rows 0 to 2, above the chart.
			addLogo(sheet,11);
			
			XSSFDrawing drawing = sheet.createDrawingPatriarch();
			//dx1,dy1,dx2,dy2,col1,row1,col2,row2,
			XSSFClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0, 0, 3, 14, 28);
			
			// The chart fills columns 0 to 14 and rows 3 to 28, below the logo rows.
			XSSFChart chart = drawing.createChart(anchor);
			
			chart.setTitleText("Stromverbrauch "+year);
			chart.setTitleOverlay(false);
			
			XDDFCategoryAxis bottomAxis = chart.createCategoryAxis(AxisPosition.BOTTOM);
			bottomAxis.setTitle("Verbraucher");
			XDDFValueAxis leftAxis = chart.createValueAxis(AxisPosition.LEFT);
			leftAxis.setTitle("Verbrauch in MWh");
			
			// AUTO_ZERO lets the value axis cross the category axis at zero.
			leftAxis.setCrosses(AxisCrosses.AUTO_ZERO);
			
			// Example: with count 6, the names come from rows 4 to 9 (zero-based) of column 0 and
			// the MWh totals from column 14 of the same rows.
			XDDFDataSource<String> consumers = XDDFDataSourcesFactory.fromStringCellRange(sourceSheet,
					new CellRangeAddress(START_ROW+1, START_ROW+count, 0, 0));
			XDDFNumericalDataSource<Double> values = XDDFDataSourcesFactory.fromNumericCellRange(sourceSheet,
					new CellRangeAddress(START_ROW+1, START_ROW+count, 14, 14));
			
			XDDFChartData data = chart.createData(ChartTypes.BAR, bottomAxis, leftAxis);
			XDDFChartData.Series series1 = data.addSeries(consumers, values);
			series1.setTitle("Verbrauch", null);
			// All bars share one colour, since there is a single series.
			data.setVaryColors(false);
			
			chart.plot(data);
			
			XDDFBarChartData bar = (XDDFBarChartData) data;
			// COL draws vertical columns rather than horizontal bars.
			bar.setBarDirection(BarDirection.COL);
		}
		
		/**
		 * Lists each used structure on an orange row with up to three name levels (grandparent,
		 * parent, own name), then one row per data source and one row per measuring position
		 * source below it.
		 */
		public void createData(XSSFWorkbook wb) throws Exception
		{
			// Column widths are in 1/256 of a character, so 6000 is about 23 characters.
			XSSFSheet sheet = wb.createSheet("Datenquellen");
			
			sheet.setColumnWidth(0, 6000);
			sheet.setColumnWidth(1, 8000);
			sheet.setColumnWidth(2, 6000);
			sheet.setColumnWidth(3, 6000);
			sheet.setColumnWidth(4, 6000);
			
			Row row = null;
			// This local rowIndex starts at 1 and is incremented before each row, so the first
			// structure lands on row 2 and the shared field is left untouched.
			int rowIndex = 1;
			
			MeasurePos measurePos=null;
			Channel channel=null;
			
			for (Structure st: usedStructureList)
			{
				rowIndex++;
				row = getOrCreateRow(sheet, rowIndex);
				row.setHeight((short)300); 
				
				// Each structure shows at most three levels of its path; higher ancestors are not
				// shown.
				if (st.getParent()!= null && st.getParent().getParent() != null)
				{
					getOrCreateCell(row,0).setCellValue(st.getParent().getParent().getName());
					getOrCreateCell(row,1).setCellValue(st.getParent().getName());
					getOrCreateCell(row,2).setCellValue(st.getName());
				}
				else if (st.getParent()!= null)
				{
					getOrCreateCell(row,0).setCellValue(st.getParent().getName());
					getOrCreateCell(row,1).setCellValue(st.getName());
					getOrCreateCell(row,2);
				}
				else
				{
					getOrCreateCell(row,0).setCellValue(st.getName());
					getOrCreateCell(row,1);
					getOrCreateCell(row,2);
				}
				// Columns 3 and 4 are created even when empty, so the coloured range 0 to 4 has a
				// cell in every column.
				getOrCreateCell(row,3);
				getOrCreateCell(row,4);
				pcFormat.setRowColor(row, 0, 4, IndexedColors.ORANGE.getIndex());
				
				for (StructureDataSource source: st.structureDataSources())
				{
					rowIndex++;
					row = getOrCreateRow(sheet, rowIndex);
					// Sources use column 1, their position sources column 2, and devices and
					// channels columns 3 and 4, which gives an indented tree.
					getOrCreateCell(row,1).setCellValue(source.getName());
					
					measurePos = source.getMeasurePos();
					channel = source.getChannel();
					
					// A source with a measuring position lists that position's sources; its
					// channel is shown only when there is no position.
					if (measurePos != null)
					{
						for (MPDataSource mp: measurePos.mpDataSources())
						{
							rowIndex++;
							row = getOrCreateRow(sheet, rowIndex);
							getOrCreateCell(row,2).setCellValue(mp.getName());
							
							// A channel source shows its device and channel, a measure position
							// source its name.
							if (mp.getChannel()!=null)
							{
								getOrCreateCell(row,3).setCellValue(mp.getChannel().getDevice().getName());
								getOrCreateCell(row,4).setCellValue(mp.getChannel().getName());
							}
							else if (mp.getMeasurePos()!=null)
							{
								getOrCreateCell(row,3).setCellValue(mp.getMeasurePos().getName());
							}
						}
					}
					else if (channel != null)
					{
						// A direct channel shows its device and channel one column further left
						// than the position sources do.
						getOrCreateCell(row,2).setCellValue(channel.getDevice().getName());
						getOrCreateCell(row,3).setCellValue(channel.getName());
					}
				}
			}
		}
}
