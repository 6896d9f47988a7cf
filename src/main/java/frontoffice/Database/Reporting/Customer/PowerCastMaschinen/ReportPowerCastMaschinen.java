/*
 * Produces an .xlsx workbook with three sheets from the report's structures. The first is a yearly
 * table: each structure that has all three required measure types gets a row of twelve monthly
 * values of one medium plus a yearly MWh total, followed by a sum row, a share row and two supply
 * total rows built from the messtypEVUErfassung and messtypEVUStromrechnung sources. The second is
 * a bar chart of the per-structure yearly totals, and the third lists where each used structure's
 * data comes from. The constructor resolves the measure types once; writeAll or writeAllPrint then
 * calls createExcel(), which builds the path and hands over to createExcel(File), which fills the
 * table, calls createChart and createData, and writes the file. The workbook, sheet, pcFormat,
 * row, cell, rowIndex and usedStructureList fields are shared across these calls, so createChart
 * and createData depend on the table step having run first on the same instance.
 */
package frontoffice.Database.Reporting.Customer.PowerCastMaschinen;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Loader;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MeasurePos;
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
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Report variant whose work happens in createExcel(File); progress is reported through the
 * inherited setMax and reportProgress.
 */
public class ReportPowerCastMaschinen extends BasicReport
{
	 /**
	  * Row index of the month header on the year sheet; data rows start right below it, and
	  * createChart derives its cell ranges from it, so the layout and the chart must change
	  * together.
	  */
	 static final int START_ROW=3;
	 public static final String SHOW_FROM_TILL = "SHOW_FROM_TILL";
	 /**
	  * The constructor switches this to date only for day, week and month periods; the file name
	  * uses fileDateFormat, not this value.
	  */
	 String dateFormat="dd.MM.yyyy HH:mm";
	 String fileDateFormat="ddMMyyyyHHmmss";
	 String suffix="xls";
	 
	 int sheetNr=0;
	 int rowStart =0;
 
	 /**
	  * Shared scratch references to the row and cell being written; createExcel(File) and
	  * createData both overwrite them, so they carry no meaning between calls.
	  */
	 Row row = null;
	 Cell cell = null;
	 
	 /**
	  * Current row on the year sheet, advanced once per table line by createExcel(File);
	  * createData keeps its own local counter instead.
	  */
	 int rowIndex = 0;
	 
	 	ArrayList<MeasureType> measuretypes = null;
		DBFactory factory = null;
		
		/**
		 * Filled in the constructor by type code; isValidStructure admits a structure to the
		 * machine table only if it has sources of all three of the first types.
		 */
		MeasureType messtypHeizung = null;
		MeasureType messtypMassel = null;
		MeasureType messtypSchmelze = null;
		MeasureType messtypDruckluft = null;
		MeasureType messtypKaelte = null;
		MeasureType messtypGiessmaschinen = null;
		
		/**
		 * A structure without the three machine types but with a messtypEVUErfassung source feeds
		 * the Messung totals, and its messtypEVUStromrechnung sources feed the Rechnung totals.
		 */
		MeasureType messtypEVUErfassung = null;
		MeasureType messtypEVUStromrechnung = null;
		
		/**
		 * Created per workbook at the start of createExcel(File) and also used by createData, so
		 * createData needs that step to have run first.
		 */
		PCFormat pcFormat = null;
		
		 CreationHelper createHelper = null;
		  DataFormat df = null;
		  CellStyle csSimpleDate=null;
		  CellStyle csDate=null;
		  CellStyle csDate2=null;
		  CellStyle csNumber3=null;
		  DataFormat daf=null;
		  CellStyle csNumber2=null; 
		  DataFormat daf2=null;
		  
		  /**
		   * Every structure that contributed to the report, machine or supply, for the
		   * Datenquellen sheet; the code only ever adds to it, so each createExcel run on the same
		   * object appends to what earlier runs left.
		   */
		  DBObjectList<Structure> usedStructureList = new DBObjectList<Structure>();
		  
		  /**
		   * Resolves everything that does not depend on a workbook: the date format, the directory
		   * check and the eight measure types looked up through the report's DB factory.
		   */
		  public ReportPowerCastMaschinen(Report report) throws Exception
			{
			super(report);
        
			// month, week or day period in seconds
			if (report.getPeriod() ==  2592000 ||
					report.getPeriod() ==  604800 ||
					report.getPeriod() ==  86400)
				dateFormat = "dd.MM.yyyy";
			
			checkDir(report);
			
			factory = report.getDBFactory();
			
			messtypHeizung = MeasureType.getByType(factory, 10006);
			messtypMassel = MeasureType.getByType(factory, 10007);
			messtypSchmelze = MeasureType.getByType(factory, 10008);
			messtypEVUErfassung= MeasureType.getByType(factory, 10009);
			messtypEVUStromrechnung  = MeasureType.getByType(factory, 10010);
			messtypDruckluft = MeasureType.getByType(factory, 10011);
			messtypKaelte = MeasureType.getByType(factory, 10012);
			messtypGiessmaschinen = MeasureType.getByType(factory, 10013);
				
			}
		
			  
			/**
			 * Runs the report without a print writer by delegating to writeAll, so the file is
			 * built and handed to checkWriteMail.
			 */
			public void execute()
			{
				writeAll();
			}
			/**
			 * Builds the workbook only when the report has user objects, then opens it with the
			 * desktop's associated editor; any exception, including a desktop without edit
			 * support, is printed and swallowed.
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
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			/**
			 * Unlike writeAllPrint, builds the workbook even with no user objects, and exceptions
			 * are printed rather than rethrown.
			 */
			public void writeAll()
			{
				try
				{
					File file = null;
					ArrayList<File> fileList = new ArrayList<File>();
					
					objectList = report.userObjects();   
					// createExcel(File) later resets this maximum to 4 before reporting its own
					// steps.
					this.setMax(objectList.size());
					
						 file = createExcel();
						 if (file!= null && file.exists())
						 	fileList.add(file);
					 
					// checkWriteMail receives the list even when it is empty because the file was
					// not created.
					checkWriteMail(report, fileList);
					
				}catch (Exception e)
				{
					e.printStackTrace(); 
				}
			}
			
			 
			 
			 /**
			  * The path is the report directory, the platform separator and the report file name
			  * formatted with fileDateFormat, always ending in .xlsx.
			  */
			 public File createExcel()    throws Exception
				{  File file = new File(report.getDirName()+
						System.getProperty("file.separator")+
						report.getFileName(fileDateFormat)+".xlsx");
					return createExcel(file);
				}
			 /**
			  * True only when the structure's data sources include at least one of each of the
			  * three machine measure types; sources of other types are ignored. If reading the
			  * sources throws, the error is printed and false is returned, so that structure is
			  * left out of the machine table.
			  */
			 public boolean isValidStructure(Structure structure)
				{
				 	boolean ret = false;
				 	
				 	boolean heizung = false;
				 	boolean massel = false;
				 	boolean schmelz = false;
				 	
					try
					{
						 
						for (StructureDataSource s: structure.structureDataSources())
						{
							if (s.getMeasureType().equals(messtypHeizung))
								heizung = true;
							else if (s.getMeasureType().equals(messtypMassel))
								massel = true;
							else if (s.getMeasureType().equals(messtypSchmelze))
								schmelz = true;
						}
				
						// Example: sources of the Heizung and Schmelze types but none of the
						// Massel type leave massel false, so the result is false.
						ret = heizung && massel && schmelz;
						
						return ret;
						
					}catch (Exception e)
					{
						e.printStackTrace();
					}
					return ret;
				}
			 
			 /**
			  * Reuses an existing row so repeated calls for the same index, as for the header row,
			  * keep the cells already written there.
			  */
			 @Override
			 public   Row getOrCreateRow(Sheet sheet, int index)
				{ 
					Row row = null;
					row = sheet.getRow(index);
					if (row == null)
						row = sheet.createRow(index);
					 
					 
					return row;
				}
				/**
				 * A newly created cell gets a fresh style of its own because later code changes
				 * font, alignment and number format through cell.getCellStyle(); with a shared
				 * style, each such change would show on every cell using it. Existing cells keep
				 * their style.
				 */
				@Override
				public   Cell getOrCreateCell(Row row, int index)
				{ 
					Cell cell = row.getCell(index);
					if (cell == null)
					{
						cell = row.createCell(index);
						CellStyle s = workbook.createCellStyle();
						cell.setCellStyle(s);
					} 
					return cell;
				}
				/**
				 * Cells are created in columns columStart to columEnd of the first row only; the
				 * merged rectangle then spans rows index to endIndex over those columns.
				 */
				@Override
				public   Row getOrCreateMergedRow(Sheet sheet,int index,int endIndex, int columStart, int columEnd)
				{
					Row row = null;
					row = sheet.getRow(index);
					if (row == null)
						row = sheet.createRow(index);
					
					for (int i=columStart;i<=columEnd;i++)
						getOrCreateCell(row, i);
						
					sheet.addMergedRegion(new CellRangeAddress(index, // first row (0-based)
									endIndex, // last row (0-based)
									columStart, // first column (0-based)
									columEnd  // last column (0-based)
									));
							   
					
					return row;
				}
				/**
				 * Returns the cell at column index, creating it with its own style if absent, and
				 * when count is above 1 merges columns index to index+count-1 of that row.
				 * Example: index 14, count 2 merges columns 14 and 15 and returns the cell of
				 * column 14; count 1 adds no merged region.
				 */
				public Cell getOrCreateCell(Sheet sheet, Row row, int index, int count)
				{
					Cell cell = null;
					
					for (int i=index;i<index+count;i++)
					{
						cell = row.getCell(index);
						if (cell == null)
						{
							cell = row.createCell(index);
							CellStyle s = workbook.createCellStyle();
							cell.setCellStyle(s);
						}
					}
					if (count > 1)
						sheet.addMergedRegion(new CellRangeAddress(row.getRowNum(), // first row (0-based)
									row.getRowNum(), // last row (0-based)
									index, // first column (0-based)
									index+count-1  // last column (0-based)
									));
					return cell;
				}
				
				/**
				 * Places the JPEG resource from column startCol, row 0, up to column startCol+3,
				 * row 2, i.e. above a table or chart that starts at row 3. Any failure, such as a
				 * missing resource, is printed and the sheet stays without a logo.
				 */
				public  void addLogo(Sheet sheet, int startCol)
				{
					try {
						InputStream inputStream = Loader.getDefault().loadResourceAsStream( "img/logopowercast.jpg" );
						byte[] bytes = IOUtils.toByteArray(inputStream);
						int pictureIdx = workbook.addPicture(bytes, Workbook.PICTURE_TYPE_JPEG);
         		 
						inputStream.close();
         
						CreationHelper helper = workbook.getCreationHelper();
						// Create the drawing patriarch. This is the top level container for all shapes.
						Drawing drawing = sheet.createDrawingPatriarch();
						// add a picture shape
						ClientAnchor anchor = helper.createClientAnchor();
						anchor.setCol1(startCol);
						anchor.setRow1(0);
						anchor.setCol2(startCol+3);
						anchor.setRow2(2);
         
						XSSFPicture picture = (XSSFPicture) drawing.createPicture(anchor, pictureIdx);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				/**
				 * Builds the whole workbook and writes it to the given file, reporting progress 1
				 * after setup, 2 after the year table, 3 after the chart and 4 after writing.
				 * Order matters: the table must exist before createChart references its cells, and
				 * usedStructureList must be filled before createData. Exceptions propagate to the
				 * caller.
				 */
				public File createExcel(File file)  throws Exception
				{
					setMax(4);
					
					StructureDataSource s = null;
					
					// A new workbook on each call; pcFormat and the cell styles below belong to
					// this workbook, so they are recreated here too.
					workbook = new XSSFWorkbook();	
					
					pcFormat = new PCFormat(workbook);
					
					// sheetNr is 0, so this is the first sheet; the chart and data sheets are
					// appended after it.
					sheet = getOrCreateSheet(sheetNr, getValidSheetName("Jahr Gießmaschinen")); 
					sheet.setMargin(Sheet.LeftMargin, 0.2);
					sheet.setMargin(Sheet.RightMargin, 0.2);
					sheet.setMargin(Sheet.HeaderMargin, 0.2);
					sheet.setMargin(Sheet.BottomMargin, 0.2);
					
					sheet.getPrintSetup().setLandscape(true);
					
					createHelper = workbook.getCreationHelper();
				 	 df = workbook.createDataFormat();
				
				 	csSimpleDate = workbook.createCellStyle();
				 	csSimpleDate.setDataFormat(df.getFormat("dd.MM.yyyy"));
					csDate = workbook.createCellStyle();
					csDate.setDataFormat(df.getFormat("dd.MM.yyyy HH:mm:ss"));
				
					csDate2 = workbook.createCellStyle();
					csDate2.setDataFormat(df.getFormat("dd.MM.yyyy HH:mm"));
				
					csNumber3 = workbook.createCellStyle();
					daf = workbook.createDataFormat();
					csNumber3.setDataFormat(daf.getFormat("###,###,##0.000"));
				
				 	csNumber2 = workbook.createCellStyle();
					daf2 = workbook.createDataFormat();
					csNumber2.setDataFormat(daf2.getFormat("###,##0.00"));
			          
					 
					 XSSFDataFormat format = ((XSSFWorkbook)workbook).createDataFormat();
					 
					 
					 // Widths are in 1/256 of a character: name column 0, unit column 1, months in
					 // columns 2 to 13, yearly total in 14 and its unit in 15.
					 sheet.setColumnWidth(0, 2400);
					 sheet.setColumnWidth(1, 1500);
					 for (int i=2;i<15;i++)
						 sheet.setColumnWidth(i, 2200);
					 
					// Set after the loop so column 14 ends up at 2400 rather than the loop's 2200.
					sheet.setColumnWidth(14, 2400);
					sheet.setColumnWidth(15, 1500);
					
					// Machine structures go to both lists; structures with a messtypEVUErfassung
					// source only feed the Messung and Rechnung totals and usedStructureList; any
					// other structure is dropped, including one that has only
					// messtypEVUStromrechnung sources.
					DBObjectList<Structure> structureListAll = report.userStructureObjects();
					DBObjectList<Structure> structureList = new DBObjectList<Structure>();
					
					 
					// Report period bounds; fromCalendar is only read for the year shown in the
					// header and the chart title.
					long from = report.getFromTime();
					long till = report.getTillTime();
				
					Calendar fromCalendar = Calendar.getInstance();
					fromCalendar.setTimeInMillis(from);
					
					reportProgress(1);
					 
					// Whole-supply totals, each accumulated across all structures that have a
					// messtypEVUErfassung source.
					PCValue pcValueMessung = new PCValue("Messung");
					PCValue pcValueRechnung = new PCValue("Rechnung");
					
					for (Structure st:structureListAll   )
					{
						if (isValidStructure(st))
						{
							structureList.add(st);
							usedStructureList.add(st);
						} 
						else if (st.structureDataSources(messtypEVUErfassung).size()>0)
						{
							// monthly values (period in seconds)
							for (StructureDataSource source: st.structureDataSources())
							{
								if (source.getMeasureType().equals(messtypEVUErfassung))
								{	
									// Every value goes into the same PCValue, so several such
									// structures add up into one series.
									for (TimeValue tv: source.timeValues(2592000,from,till))
										pcValueMessung.add(tv);
								} else if (source.getMeasureType().equals(messtypEVUStromrechnung))
									for (TimeValue tv: source.timeValues(2592000,from,till))
										pcValueRechnung.add(tv);
							}
							usedStructureList.add(st);
						}
					}
					// Machine rows take each structure's time values for this medium, not the
					// values of its individual data sources.
					Medium medium = Medium.get(factory, 1); 
					ArrayList<PCValue> pcList = new ArrayList<PCValue>();				
					
					PCValue pcValueSumme = new PCValue("Summe");
					PCValue pcValue = null;
					
					// One PCValue per machine, named after the structure and kept in list order;
					// each value is also passed to pcValueSumme through addSum, so the Summe row
					// covers all machine rows.
					for (Structure st:structureList)
					{
						pcValue = new PCValue(st.getName());
						pcList.add(pcValue);
						
						for (TimeValue t :st.timeValues(medium,2592000, from,till))
						{
							pcValue.add(t);
							pcValueSumme.addSum(t);
						}
						 
					}
					int year = 0;
					
					// Summe is appended last, so it prints after the machines and is the entry
					// createChart leaves out with pcList.size()-1.
					pcList.add(pcValueSumme);
					
					rowIndex = START_ROW;
					
					// Rows 0 to 2 are created up front for the title and the logo.
					for (int i=0;i<START_ROW;i++)
						row = getOrCreateRow(sheet,i);
					
					row = getOrCreateRow(sheet,1);
					// Title merged over columns 0 to 5 of row 1.
					cell = getOrCreateCell(sheet,row,0,6);
					cell.setCellValue("Verbrauch Gießmaschinen");
					cell.getCellStyle().setFont(getFontTextBold12());
					
					// The logo runs from column 13 up to column 16 over rows 0 to 2, right of the
					// title.
					addLogo(sheet,13);
					
					// Row 3 is START_ROW, so the height 40 set here is replaced by 400 a few lines
					// below.
					row = getOrCreateRow(sheet,3);
					row.setHeight((short)40);
					 year = fromCalendar.get(Calendar.YEAR);
						
					row = getOrCreateRow(sheet,rowIndex);
					row.setHeight((short)400);
					
					// The year label spans columns 0 and 1 so the month headers start at column 2,
					// matching the data loop below.
					cell = getOrCreateCell(sheet,row,0,2);
					cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
	        			 
					cell.setCellValue(year);
						
					cell.getCellStyle().setFont(getFontTextBold10());
					
					cell = getOrCreateCell(sheet,row,2,1);
					cell.setCellValue("Jan");
					
					cell = getOrCreateCell(sheet,row,3,1);
					cell.setCellValue("Feb");
					
					cell = getOrCreateCell(sheet,row,4,1);
					cell.setCellValue("Mrz");
					
					cell = getOrCreateCell(sheet,row,5,1);
					cell.setCellValue("Apr");
					
					cell = getOrCreateCell(sheet,row,6,1);
					cell.setCellValue("Mai");
					
					cell = getOrCreateCell(sheet,row,7,1);
					cell.setCellValue("Jun");
					
					cell = getOrCreateCell(sheet,row,8,1);
					cell.setCellValue("Jul");
					
					cell = getOrCreateCell(sheet,row,9,1);
					cell.setCellValue("Aug");
					
					cell = getOrCreateCell(sheet,row,10,1);
					cell.setCellValue("Sep");
					
					cell = getOrCreateCell(sheet,row,11,1);
					cell.setCellValue("Okt");
					
					cell = getOrCreateCell(sheet,row,12,1);
					cell.setCellValue("Nov");
					
					cell = getOrCreateCell(sheet,row,13,1);
					cell.setCellValue("Dez");
					
					// Spans columns 14 and 15, over the MWh total and its unit.
					cell = getOrCreateCell(sheet,row,14,2);
					cell.setCellValue("Jahr");
					
					// Borders the header row only; the whole table is bordered at the end.
					pcFormat.makeBorder(sheet, START_ROW, rowIndex,0,15,1);
					
					
					 int col = 0;
					 double percent = 0;
					// Each row has 16 columns: name, unit, twelve months, yearly total and unit;
					// machines come first, then Summe.
					for (PCValue pc:pcList)
					{
						rowIndex++;
						col = 0;
						
						row = getOrCreateRow(sheet,rowIndex);
						row.setHeight((short)300);
						cell = getOrCreateCell(sheet,row,col++,1);
						cell.getCellStyle().setFont(getFontTextBold10());
						cell.setCellValue(pc.getName());
						
						cell = getOrCreateCell(sheet,row,col++,1);
						cell.setCellValue("[kWh]");
						
						
						// Month i lands in column i+2, so getValue(0) sits under the Jan header
						// and getValue(11) under Dez.
						for (int i=0;i<12;i++)
						{							
							cell = getOrCreateCell(sheet,row,col++,1);
							cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);
							
							// Builtin format 3 is "#,##0", whole numbers with thousands
							// separators.
							cell.getCellStyle().setDataFormat(format.getFormat(
                                    BuiltinFormats.getBuiltinFormat(3)));
							
		        			 
							cell.setCellValue(pc.getValue(i));
						}
						
						cell = getOrCreateCell(sheet,row,col++,1);
						cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);
						
						cell.getCellStyle().setDataFormat(format.getFormat(
                                BuiltinFormats.getBuiltinFormat(4)));
						
	        			 
						// Divided by 1000 so the column shows MWh as labelled, with builtin format
						// 4 "#,##0.00"; e.g. a sum of 1,234,567 prints as 1,234.57. This column is
						// what createChart plots.
						cell.setCellValue(pc.getSum()/1000.0);
						
						cell = getOrCreateCell(sheet,row,col++,1);
						cell.getCellStyle().setAlignment(HorizontalAlignment.LEFT);
						cell.setCellValue("MWh");
						
						pcFormat.makeBorder(sheet, rowIndex, rowIndex,0,15,1);
						
					}
					
					
					// Share row: each month's Summe value divided by that month's Messung value,
					// shown with builtin format 10 "0.00%".
					rowIndex++;
					col = 0;
					row = getOrCreateRow(sheet,rowIndex);
					row.setHeight((short)900);
					cell = getOrCreateCell(sheet,row,col++,1);
					cell.setCellValue("Anteil an Gesamt-bezug");
					cell.getCellStyle().setWrapText(true);
					
					cell = getOrCreateCell(sheet,row,col++,1);
					cell.setCellValue("");
					
					
					for (int i=0;i<12;i++)
					{							
						cell = getOrCreateCell(sheet,row,col++,1);
						cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);
						
						cell.getCellStyle().setDataFormat(format.getFormat(
                               BuiltinFormats.getBuiltinFormat(10)));
						
						
						// Only a positive Messung value is used as divisor; zero or negative gives
						// 0.0 instead of an infinite or NaN result. Example: Summe 50,000 and
						// Messung 200,000 give 0.25, shown as 25.00%.
						if (pcValueMessung.getValue(i) > 0.0)
			        			 cell.setCellValue(pcValueSumme.getValue(i)/pcValueMessung.getValue(i));
						else
							cell.setCellValue(0.0);
					}
					
					cell = getOrCreateCell(sheet,row,col++,1);
					cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);
					
					cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(10)));
					
					// Uses the yearly sums, so the year share is the ratio of the totals, not the
					// mean of the twelve monthly shares.
					if (pcValueMessung.getSum() > 0.0)
				        			 cell.setCellValue(pcValueSumme.getSum()/pcValueMessung.getSum());
					else
						cell.setCellValue(0.0);
					
					
					
					cell = getOrCreateCell(sheet,row,col++,1);
					cell.getCellStyle().setAlignment(HorizontalAlignment.LEFT);
					cell.setCellValue("");
					
					pcFormat.makeBorder(sheet, rowIndex, rowIndex,0,15,1);
					 
					// Messung row: monthly values and yearly MWh of the messtypEVUErfassung
					// sources, laid out like the machine rows.
					rowIndex++;
					col = 0;
					row = getOrCreateRow(sheet,rowIndex);
					row.setHeight((short)900);
					cell = getOrCreateCell(sheet,row,col++,1);
					cell.setCellValue("Gesamt-bezug Messung");
					cell.getCellStyle().setWrapText(true);
					
					
					cell = getOrCreateCell(sheet,row,col++,1);
					cell.setCellValue("kWh");
					
					
					for (int i=0;i<12;i++)
					{							
						cell = getOrCreateCell(sheet,row,col++,1);
						cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);
						
						cell.getCellStyle().setDataFormat(format.getFormat(
                                BuiltinFormats.getBuiltinFormat(3)));
						
	        			 
						cell.setCellValue(pcValueMessung.getValue(i));
					}
					
					cell = getOrCreateCell(sheet,row,col++,1);
					cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);
					
					cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(4)));
					
        			 
					cell.setCellValue(pcValueMessung.getSum()/1000.0);
					
					cell = getOrCreateCell(sheet,row,col++,1);
					cell.getCellStyle().setAlignment(HorizontalAlignment.LEFT);
					cell.setCellValue("MWh");
					
					pcFormat.makeBorder(sheet, rowIndex, rowIndex,0,15,1);
					
					// Rechnung row with the same layout, from the messtypEVUStromrechnung sources.
					rowIndex++;
					col = 0;
					row = getOrCreateRow(sheet,rowIndex);
					row.setHeight((short)900);
					cell = getOrCreateCell(sheet,row,col++,1);
					cell.setCellValue("Gesamt-bezug Rechnung");
					cell.getCellStyle().setWrapText(true);
					
					
					cell = getOrCreateCell(sheet,row,col++,1);
					cell.setCellValue("kWh");
					
					
					for (int i=0;i<12;i++)
					{							
						cell = getOrCreateCell(sheet,row,col++,1);
						cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);
						
						cell.getCellStyle().setDataFormat(format.getFormat(
                                BuiltinFormats.getBuiltinFormat(3)));
						
	        			 
						cell.setCellValue(pcValueRechnung.getValue(i));
					}
					
					cell = getOrCreateCell(sheet,row,col++,1);
					cell.getCellStyle().setAlignment(HorizontalAlignment.RIGHT);
					
					cell.getCellStyle().setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(4)));
					
        			 
					cell.setCellValue(pcValueRechnung.getSum()/1000.0);
					
					cell = getOrCreateCell(sheet,row,col++,1);
					cell.getCellStyle().setAlignment(HorizontalAlignment.LEFT);
					cell.setCellValue("MWh");
					
					// Borders the full table from the header to the last row written, then the
					// header row again.
					pcFormat.makeBorder(sheet, START_ROW, rowIndex,0,15,1);
					pcFormat.makeBorder(sheet, START_ROW, START_ROW,0,15,1);
					
					
					
					
					reportProgress(2);
					
					 
					// The chart references cells of the year sheet, so it must come after the
					// table is complete.
					createChart((XSSFWorkbook)workbook,(XSSFSheet)sheet, pcList, year);
					 
					reportProgress(3); 
					
					
					// Relies on usedStructureList, which the structure loop above has filled.
					createData( (XSSFWorkbook)workbook);
					
					
 					//Write the Excel file
					FileOutputStream out = new FileOutputStream(file);
					// FileOutputStream replaces any existing file at this path.
					workbook.write(out);
					out.close();
					reportProgress(4); 
				
					return file;
					 
				}
				
				/**
				 * Adds a "Diagramm" sheet with one bar per machine, its height being the yearly
				 * MWh total from column 14 of the year sheet, labelled with the name in column 0;
				 * the Summe, share and supply rows are not plotted.
				 */
				public void createChart(XSSFWorkbook wb, 
						XSSFSheet sourceSheet,
						ArrayList<PCValue> pcList,
						int year)
				{
					XSSFSheet sheet = wb.createSheet("Diagramm");  
				    
					
					sheet.setMargin(Sheet.LeftMargin, 0.2);
					sheet.setMargin(Sheet.RightMargin, 0.2);
					sheet.setMargin(Sheet.HeaderMargin, 0.2);
					sheet.setMargin(Sheet.BottomMargin, 0.2);
						
					sheet.getPrintSetup().setLandscape(true);
					
					// The logo at column 11 covers rows 0 to 2, above the chart, which starts at
					// row 3.
					addLogo(sheet,11);
					
				    XSSFDrawing drawing = sheet.createDrawingPatriarch();
				    											//dx1,dy1,dx2,dy2,col1,row1,col2,row2,
				    XSSFClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0, 0, 3, 14, 28);
				   
				    // The chart spans columns 0 to 14 and rows 3 to 28 of this sheet.
				    XSSFChart chart = drawing.createChart(anchor);
				    
				    chart.setTitleText("Stromverbrauch Gießmaschienen "+year);
				    chart.setTitleOverlay(false);

				    XDDFCategoryAxis bottomAxis = chart.createCategoryAxis(AxisPosition.BOTTOM);
				    bottomAxis.setTitle("Maschinen");
					XDDFValueAxis leftAxis = chart.createValueAxis(AxisPosition.LEFT);
					leftAxis.setTitle("Verbrauch in MWh");
					
					// The value axis crosses the category axis at zero.
					leftAxis.setCrosses(AxisCrosses.AUTO_ZERO);

					// Categories come from column 0 and values from column 14 of the year sheet,
					// over the machine rows START_ROW+1 to START_ROW+pcList.size()-1 (without Summe).
					XDDFDataSource<String> maschines = XDDFDataSourcesFactory.fromStringCellRange(sourceSheet,
					        new CellRangeAddress(START_ROW+1, START_ROW+pcList.size()-1, 0, 0));
					// Example: three machines make pcList four entries long, so rows 4 to 6 are
					// plotted and row 7, the Summe row, is left out.
					XDDFNumericalDataSource<Double> values = XDDFDataSourcesFactory.fromNumericCellRange(sourceSheet,
					        new CellRangeAddress(START_ROW+1, START_ROW+pcList.size()-1,14, 14));

					// A single series; setVaryColors(false) draws all bars in one color.
					XDDFChartData data = chart.createData(ChartTypes.BAR, bottomAxis, leftAxis);
					XDDFChartData.Series series1 = data.addSeries(maschines, values);
					series1.setTitle("Verbrauch", null);
					data.setVaryColors(false);
					
					chart.plot(data);
					
					// The data was created as BAR, so the cast holds; COL makes the bars vertical.
					XDDFBarChartData bar = (XDDFBarChartData) data;
					bar.setBarDirection(BarDirection.COL);
				}
				
				/**
				 * Adds a "Datenquellen" sheet: for each structure in usedStructureList, a colored
				 * row with its ancestor names and its own name, then one row per data source.
				 * Under a source with a measuring point come rows for that point's sources; for a
				 * source with only a channel, the channel's device and name are put on the
				 * source's own row.
				 */
				public void createData( XSSFWorkbook wb) throws Exception
				{
					XSSFSheet sheet = wb.createSheet("Datenquellen");
					
					sheet.setColumnWidth(0, 6000);
					sheet.setColumnWidth(1, 8000);
					sheet.setColumnWidth(2, 6000);
					sheet.setColumnWidth(3, 6000);
					sheet.setColumnWidth(4, 6000);
					sheet.setColumnWidth(5, 6500);
					sheet.setColumnWidth(6, 6500);
					  
				 	 wb.createDataFormat();
					
				 	 
					Row row = null;
					 
					// Row 1 is created empty, so the first structure row is row 2.
					int rowIndex = 1;

					row = getOrCreateRow(sheet, rowIndex); 
					 
					MeasurePos measurePos=null;
					Channel channel=null;
					
					for (Structure st: usedStructureList)
					{
						rowIndex++;
						row = getOrCreateRow(sheet, rowIndex);
						row.setHeight((short)300); 
						
						// With a grandparent the columns read grandparent, parent, structure; with
						// only a parent they read parent, structure and an empty cell; a structure
						// without a parent gets no names.
						if (  st.getParent()!= null )
						{
							if (  st.getParent().getParent() != null)
							{  
								cell = getOrCreateCell(row,0);
						        cell.setCellValue(st.getParent().getParent().getName());
				        			 
						        cell = getOrCreateCell(row,1);
						        cell.setCellValue(st.getParent().getName());
        			 
						        cell = getOrCreateCell(row,2);
						        cell.setCellValue(st.getName());
        			 
							}
							else 
							{
								cell = getOrCreateCell(row,0); 
								cell.setCellValue(st.getParent().getName());
			        			
								cell = getOrCreateCell(row,1);
								cell.setCellValue(st.getName());
        			 
								cell = getOrCreateCell(row,2);
							 
							}
						}
						cell = getOrCreateCell(row,3);
						
						
						cell = getOrCreateCell(row,4);
						// Colors columns 0 to 4 of the structure row to set it apart from its
						// source rows.
						pcFormat.setRowColor(row, 0, 4, IndexedColors.ORANGE.getIndex());
					
						for (StructureDataSource source: st.structureDataSources())
						{
							rowIndex++;
							row = getOrCreateRow(sheet, rowIndex);
							
							cell = getOrCreateCell(row,0);
							cell = getOrCreateCell(row,1);
							cell.setCellValue(source.getName());
					        			 
							measurePos = source.getMeasurePos();
							channel = source.getChannel();
					        			 
							// The else binds to this if, so a source with a measuring point never
							// shows its own channel; the channel is used only when there is no
							// measuring point.
							if (measurePos != null)
			        		
								for (MPDataSource mp: measurePos.mpDataSources())
								{
									// Each MPDataSource gets its own row with its name in column
									// 2, then either its channel's device and channel names in
									// columns 3 and 4 or, lacking a channel, its measuring point's
									// name in column 3.
									rowIndex++;
									row = getOrCreateRow(sheet, rowIndex);
									
									cell = getOrCreateCell(row,0);
									cell = getOrCreateCell(row,1);
									cell = getOrCreateCell(row,2);
									
									cell.setCellValue(mp.getName());
							        			 
									if (mp.getChannel()!=null)
									{
										cell = getOrCreateCell(row,3);
										cell.setCellValue(mp.getChannel().getDevice().getName());
				        			 
										cell = getOrCreateCell(row,4);
										cell.setCellValue(mp.getChannel().getName());
				        			 
									} else if (mp.getMeasurePos()!=null)
									{  		
										cell = getOrCreateCell(row,3);
										cell.setCellValue(mp.getMeasurePos().getName());
									}
								}
							
							else if (channel != null)
							{
								// No new row here: the device and channel names go beside the
								// source name, in columns 2 and 3.
								cell = getOrCreateCell(row,0);
								cell = getOrCreateCell(row,1);
								cell = getOrCreateCell(row,2);
								cell.setCellValue(channel.getDevice().getName());
						        			 
								cell = getOrCreateCell(row,3);
								
								cell.setCellValue(channel.getName());
						        			 
							}
						}
					}
				}
}
