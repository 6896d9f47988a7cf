/*
 * Builds Excel reports from a template workbook held in the report's data. For each selected
 * structure it loads the template and writes a data sheet with one row per rounded time stamp and
 * one column per configured measure type, optional min and max sheets, and a key/value info sheet,
 * then saves the file. The constructor reads the layout parameters and up to six measure types
 * into fields. writeAll writes one file per structure into its own subfolder and passes the files
 * to checkWriteMail, while writeAllPrint writes only the first object to a temporary file and
 * opens it for editing. createExcel must run before the sheet builders, because it sets the shared
 * workbook and the cell styles they use.
 */
package frontoffice.Database.Reporting.ExcelObject;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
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
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeMap;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFSheet;

public class ReportExcelObject extends BasicReport {
  
  public ReportExcelObject(Report rep) throws Exception {
    super(rep);
    
    // The period is compared in seconds against 30 days, 7 days and 1 day; for these coarse
    // periods the date format drops the time of day.
    if (rep.getPeriod() == 30*24*3600 || rep.getPeriod() == 7*24*3600 || rep.getPeriod() == 24*3600) {
      dateFormat = "dd.MM.yyyy";
    }
    
    // Without a folder parameter dir stays null; a folder that is given but does not exist aborts
    // construction.
    if (report.getDirName() != null && report.getDirName().length() > 0) {
      dir =  new File(report.getDirName());
      
      if (!dir.exists()) {
        throw new Exception("Folder: " + report.getDirName() + " not exists");
      }
    }
    
    // The template file name only chooses the extension of the output file; the workbook content
    // itself is read later from report.getData(). Without a match the suffix stays "xls".
    String templateFile  = report.getPara("TEMPLATE");
    
    if (templateFile != null && templateFile.toLowerCase().endsWith("xlsx")) {
      suffix = "xlsx";
    } else if (templateFile != null && templateFile.toLowerCase().endsWith("xltx")) {
      suffix = "xltx";
    } else if (templateFile != null && templateFile.toLowerCase().endsWith("xlt")) {
      suffix = "xlt";
    }
    
    useStartPeriod = report.getParaBoolean(PARA_USE_START_PERIOD);
    
    // sheetNr, rowStart and columnDate are 1-based and are raised to at least 1, so a missing
    // parameter (0) points at the first sheet, row or column.
    sheetNr        = report.getParaInt(PARA_SHEET_NR);
    
    if (sheetNr <= 0) {
      sheetNr= 1;
    }
    
    rowStart       = report.getParaInt(PARA_ROW_START);
    
    if (rowStart <= 0) {
      rowStart = 1;
    }
    
    columnDate     = report.getParaInt(PARA_COLUMN_DATE);
    
    if (columnDate <= 0) {
      columnDate = 1;
    }
    
    // For the name, from, till and build-date cells a column of 0 disables the cell, because the
    // sheet builders only write when the column is above 0; negative values are clamped to 0.
    nameColumn     = report.getParaInt(PARA_NAME_COLUMN);
    
    if (nameColumn < 0) {
      nameColumn = 0;
    }
    
    nameRow        = report.getParaInt(PARA_NAME_ROW);
    
    if (nameRow < 0) {
      nameRow = 0;
    }
    
    fromColumn     = report.getParaInt(PARA_FROM_COLUMN);
    
    if (fromColumn < 0) {
      fromColumn = 0;
    }
    
    fromRow        = report.getParaInt(PARA_FROM_ROW);
    
    if (fromRow < 0) {
      fromRow = 0;
    }
    
    tillColumn     = report.getParaInt(PARA_TILL_COLUMN);
    
    if (tillColumn < 0) {
      tillColumn = 0;
    }
    
    tillRow        = report.getParaInt(PARA_TILL_ROW);
    
    if (tillRow < 0) {
      tillRow = 0;
    }
    
    buildDateColumn= report.getParaInt(PARA_BUILD_DATE_COLUMN);
    
    if (buildDateColumn < 0) {
      buildDateColumn = 0;
    }
    
    buildDateRow   = report.getParaInt(PARA_BUILD_DATE_ROW);
    
    if (buildDateRow < 0) {
      buildDateRow = 0;
    }

    isPower        = report.getParaBoolean(PARA_IS_POWER);
 
    DBFactory dbf = rep.getDBFactory();

    // Up to six measure types are configured by id. Ids that MeasureType.get cannot resolve are
    // skipped, so measuretypes keeps parameter order without gaps and may end up empty.
    long mId1 = report.getParaLong(PARA_MEASURETYP_1);
    long mId2 = report.getParaLong(PARA_MEASURETYP_2);
    long mId3 = report.getParaLong(PARA_MEASURETYP_3);
    long mId4 = report.getParaLong(PARA_MEASURETYP_4);
    long mId5 = report.getParaLong(PARA_MEASURETYP_5);                                                             
    long mId6 = report.getParaLong(PARA_MEASURETYP_6);
    
    measuretypes  = new ArrayList<MeasureType>();
    
    MeasureType m1 = MeasureType.get(dbf, mId1);
    
    if (m1 != null) {
      measuretypes.add(m1);
    }
    
    MeasureType m2 = MeasureType.get(dbf, mId2);
    
    if (m2 != null) {
      measuretypes.add(m2);
    }
    
    MeasureType m3 = MeasureType.get(dbf, mId3);
    
    if (m3 != null) {
      measuretypes.add(m3);
    }
    
    MeasureType m4 = MeasureType.get(dbf, mId4);
    
    if (m4 != null) {
      measuretypes.add(m4);
    }
    
    MeasureType m5 = MeasureType.get(dbf, mId5);
    
    if (m5 != null) {
      measuretypes.add(m5);
    }
    
    MeasureType m6 = MeasureType.get(dbf, mId6);
    
    if (m6 != null) {
      measuretypes.add(m6);
    }
    
    // These flags decide whether createExcel adds a sheet of minimum values, a sheet of maximum
    // values, or both.
    tabMinValues   = report.getParaBoolean(PARA_TAB_MIN_VALUES);
    tabMaxValues   = report.getParaBoolean(PARA_TAB_MAX_VALUES);
  
  }
  
  public void execute() {
    writeAll();
  }
  
  @Override
  public void writeAllPrint (Writer fw) {
    // Only the first user object is written, and it is cast to Structure; any exception, including
    // a failed cast, is printed and nothing is opened.
    try {
      objectList = report.userObjects();
      
      if (objectList.size() > 0) {
        File tFile     = null;
        
        // With dir null, File.createTempFile uses the system temporary directory; the file is
        // created before createExcel fills it.
        tFile = File.createTempFile(report.getFileName(fileDateFormat),"."+suffix,dir);

        tFile.deleteOnExit();
        
        createExcel(tFile, (Structure)objectList.get(0));
        
        Desktop.getDesktop().edit(tFile); 
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Writes one workbook per Structure among the report's user objects and then hands the produced
   * files to checkWriteMail.
   */
  public void writeAll () {

    File file            = null;

    // A single try wraps the whole loop, so an exception for one object stops the remaining
    // objects and also skips checkWriteMail.
    try {

      
      objectList = report.userObjects();
      setMax(objectList.size());

      int pos = 0;
      File dir = null;
      String name = null;
      Structure object = null;
      String fileName = null;
      ArrayList <File> fileList = new ArrayList<File>();

      if (objectList.size() > 0) {
        for (DBObject o:objectList) {
          pos++;
          // Progress counts every user object, including those that are not a Structure and are
          // skipped.
          reportProgress(pos);

          if (o instanceof Structure) {
            object = (Structure)o;

            // This local dir shadows the field: each structure gets a subfolder, named by
            // getValidFileName, under the configured report folder.
            dir = new File(this.dir, getValidFileName(object.getName()));

            if (!dir.exists()) {
              dir.mkdirs();
            }

            name = null;

            name = object.getName();

            // The target folder is stored only when none is set yet or it already equals this
            // subfolder; a different stored folder is left unchanged.
            if (o.getReportObject() != null &&
                (o.getReportObject().getTargetFolder() == null ||
                o.getReportObject().getTargetFolder().equals(dir.getAbsolutePath()))) { 
              o.getReportObject().setTargetFolder(dir.getAbsolutePath());
              o.getReportObject().store();
            }

            // The file name comes from report.getFileName with the structure name and a
            // seconds-precise time pattern, plus the suffix chosen in the constructor.
            fileName  = dir.getAbsolutePath()+System.getProperty("file.separator")+report.getFileName(name,"yyyyMMddHHmmss");
            file       = new File(fileName+"."+suffix);

            createExcel(file, object);
            
            // createExcel returns without writing when the structure has no data source for any
            // configured measure type, so only files that really exist are mailed.
            if (file != null && file.exists()) {
              fileList.add(file);
            }
          }
        }
      }
      checkWriteMail(report, fileList);

    } catch (Exception e) {
      e.printStackTrace();
    }

  }
  
  /**
   * Collects the structure's data sources in measuretypes order; if none exist it returns before
   * touching the workbook, and no file is written.
   */
  public void createExcel(File fileOut, Structure object) throws Exception {
    ArrayList<StructureDataSource> sourceList = null;
    sourceList = new ArrayList<StructureDataSource>();
    StructureDataSource s = null;

    for (MeasureType m : measuretypes) {
      s = object.getStructureDataSource(m);

      if (s != null) {
        sourceList.add(s);
      }
    }
    
    if (sourceList.size() == 0) {
      return;
    }
    
    // The template is parsed anew from the report data on every call, so each output file starts
    // from the untouched template. WorkbookFactory detects whether it is an .xls or an .xlsx
    // workbook.
    ByteArrayInputStream b = new ByteArrayInputStream(report.getData());
    wb = WorkbookFactory.create(b);

    createHelper  = wb.getCreationHelper();
  
    df = wb.createDataFormat();

    // Cell styles belong to one workbook, so they are recreated for each new wb.
    csSimpleDate = wb.createCellStyle();
    csSimpleDate.setDataFormat(df.getFormat("dd.MM.yyyy"));

    csDate = wb.createCellStyle();
    csDate.setDataFormat(df.getFormat("dd.MM.yyyy HH:mm:ss"));

    csNumber3 = wb.createCellStyle();

    daf = wb.createDataFormat();
    csNumber3.setDataFormat(daf.getFormat("###,###,##0.000"));

    csNumber2 = wb.createCellStyle();

    daf2 = wb.createDataFormat();
    csNumber2.setDataFormat(daf2.getFormat("###,##0.00"));

    createBasic(object, sourceList);
    
    // The data sheet sits at 0-based index sheetNr-1, so sheetNr is the index of the next sheet.
    // Example: sheetNr 1 with both tabs gives data 0, min 1, max 2, info 3; with neither tab the
    // info sheet is at 1.
    int sheetIndex = sheetNr;
    
    if (tabMinValues) {
      createMinMax(sheetIndex, true, object, sourceList);
      
      sheetIndex++;
    }
    
    if (tabMaxValues) {
      createMinMax(sheetIndex, false, object, sourceList);
      
      sheetIndex++;
    }
    
    createInfo(sheetIndex, object);

    // Writing to fileOut replaces any file already there.
    FileOutputStream out = new FileOutputStream(fileOut);
    wb.write(out);
    out.close();
  }

  /**
   * Clears values to an empty string and keeps cell styles, visiting at most count rows from
   * startRow. Missing rows still count, so count 32 clears rows startRow to startRow+31. A count
   * of 0 never matches pos and clears to the last row.
   */
  public void eraseSheet(Sheet sheet, int startRow, int count) {
    Row row  = null;
    Cell cell  = null;
    int r,c;
    int pos = 0;

    for (r = startRow; r <= sheet.getLastRowNum(); r++) {
      row = sheet.getRow(r);
      
      if (row != null) {
        for (c=0; c < row.getLastCellNum(); c++) {
          cell = row.getCell(c);
          
          if (cell != null) {
            cell.setCellValue("");
          }
        }
      }

      pos++;

      if (pos == count) {
        break;
      }
    }
  }

  /**
   * Fills the data sheet: header cells, then a time column, then one value column per source. Rows
   * come from a shared time axis, so sources with different time stamps line up.
   */
  public void createBasic(Structure object, ArrayList <StructureDataSource> sourceList) {
    
    Sheet sheet = getOrCreateSheet(wb, sheetNr-1, "Data");

    // Forcing recalculation makes template formulas that refer to the written data update when the
    // file is opened.
    if (sheet instanceof HSSFSheet) {
      ((HSSFSheet)sheet).setForceFormulaRecalculation(true);
    } else if (sheet instanceof XSSFSheet) {
      ((XSSFSheet)sheet).setForceFormulaRecalculation(true);
    }

    Row row = null;
    Cell cell = null;

    if (nameColumn > 0) {
      // Header row and column parameters are 1-based and are converted to POI's 0-based indexes
      // here.
      row  = getOrCreateRow(sheet, nameRow - 1);
      cell = getOrCreateCell(row, nameColumn - 1);
      cell.setCellValue(object.getName());
    }
    
    if (fromColumn > 0) {
      row  = getOrCreateRow(sheet, fromRow - 1);
      cell = getOrCreateCell(row, fromColumn - 1);
      cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
      cell.setCellValue(new Date(report.getFromTime()));
    }
    
    if (tillColumn > 0) {
      row  = getOrCreateRow(sheet, tillRow - 1);
      cell = getOrCreateCell(row, tillColumn - 1);
      cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
      cell.setCellValue(new Date(report.getTillTime()));
    }
    
    if (buildDateColumn > 0) {
      row  = getOrCreateRow(sheet, buildDateRow - 1);
      cell = getOrCreateCell(row, buildDateColumn - 1);
      cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
      cell.setCellValue(new Date(System.currentTimeMillis()));
    }
    
    int index       = 0;
    int column      = 0;
    TreeMap<Long, Integer> map = new  TreeMap<Long, Integer>();
    Long time       = 0L;
    int period = report.getPeriod();
    
    // The time axis is the union of all sources' rounded time stamps from timeValuesFill. TreeMap
    // keys collapse duplicates, so a time shared by several sources gets one row.
    for (StructureDataSource source : sourceList) {
      for (TimeValue t : source.timeValuesFill(period, report.getFromTime(), report.getTillTime())) {
        time = TimeValue.round(t.getTime(),period);
          
        if (map.get(time) == null) {
          map.put(time, null);
        }
      }
    }

    ArrayList <Long> timeList =  new  ArrayList <Long>(map.keySet());
    Collections.sort(timeList);
    // The map is reused: after clearing it maps each time to its 0-based sheet row. Example:
    // rowStart 3 puts the header in index 2 (Excel row 3) and the first time in index 3 (Excel row
    // 4).
    map.clear();
    // Only 32 rows below the header are cleared; template content further down stays unless new
    // rows overwrite it.
    eraseSheet(sheet, rowStart, 32);
    
    for (Long l : timeList) {
      map.put(l, rowStart+index);
 
      // With useStartPeriod the label shows the time moved back by MeasurePos.stepTimeBack, while
      // the map key stays the rounded time, so value lookup is unaffected.
      if (useStartPeriod) {
        row  = getOrCreateRow(sheet, rowStart+index);

        cell = getOrCreateCell(row, columnDate - 1);
        cell.setCellStyle(getCellStyle(cell.getCellStyle(), csDate));
        cell.setCellValue(getDateBefore(new Date(l)));
      } else {

        row  = getOrCreateRow(sheet, rowStart+index);

        cell = getOrCreateCell(row, columnDate - 1);
        cell.setCellStyle(getCellStyle(cell.getCellStyle(), csDate));
        cell.setCellValue(new Date(l));
      }
      
      index++;
    }

    index = 0;
    column = columnDate;

    // POI column widths are in 1/256 of a character, so this makes the date column 18 characters
    // wide.
    sheet.setColumnWidth(columnDate - 1, 256 * 18);

    row  = getOrCreateRow(sheet, rowStart-1);
    cell = getOrCreateCell(row, column - 1);
    cell.setCellValue("Zeit");
    
    String cName = null;
    
    // Value columns start at 0-based index columnDate, directly to the right of the date column,
    // and go one column per source in sourceList order.
    for (StructureDataSource source : sourceList) {
      row  = getOrCreateRow(sheet, rowStart-1);
      cell = getOrCreateCell(row, column);
      
      cName = source.getName();
      
      // The header prefers the measure type name; if reading it throws, the source name is kept.
      try {
        if (source.getMeasureType() != null) {
          cName = source.getMeasureType().getName();
        }
      } catch (Exception e) {
        cName = source.getName();
        e.printStackTrace();
      }
      
      cell.setCellValue(cName+"["+source.getUnit()+"]");
      
      // Values come from timeValues rather than timeValuesFill. Each rounded time must be a key of
      // the map built above, because the Integer from map.get is unboxed into index.
      for (TimeValue t : source.timeValues(report.getPeriod(), report.getFromTime(), report.getTillTime())) {
        time = TimeValue.round(t.getTime(),period);
        
        index = map.get(time);

        row  = getOrCreateRow(sheet, index);

        cell = getOrCreateCell(row, column);
        cell.setCellValue(t.getValue());
      }

      sheet.autoSizeColumn(column);
      column++;
    }
  }

  /**
   * Builds a min or max sheet with the same layout as the data sheet. Here the time axis comes
   * from timeValues, and each value is scaled by the source's power factor with the header showing
   * its power unit.
   */
  public void createMinMax(int sheetIndex, boolean isMin, Structure object, ArrayList <StructureDataSource> sourceList) {
    String sheetName = null;

    if (isMin) {
      sheetName = "Min-Werte";
    } else {
      sheetName = "Max-Werte";
    }

    // sheetIndex is already 0-based here; the name is applied only when the sheet is new or its
    // template name starts with "tab".
    Sheet sheet = getOrCreateSheet(wb, sheetIndex, sheetName);

    if (sheet instanceof HSSFSheet) {
      ((HSSFSheet)sheet).setForceFormulaRecalculation(true);
    } else if (sheet instanceof XSSFSheet) {
      ((XSSFSheet)sheet).setForceFormulaRecalculation(true);
    }

    Row row = null;
    Cell cell = null;

    if (nameColumn > 0) {
      row  = getOrCreateRow(sheet, nameRow - 1);
      cell = getOrCreateCell(row, nameColumn - 1);
      cell.setCellValue(object.getName());
    }
    
    if (fromColumn > 0) {
      row  = getOrCreateRow(sheet, fromRow - 1);
      cell = getOrCreateCell(row, fromColumn - 1);
      cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
      cell.setCellValue(new Date(report.getFromTime()));
    }
    
    if (tillColumn > 0) {
      row  = getOrCreateRow(sheet, tillRow - 1);
      cell = getOrCreateCell(row, tillColumn - 1);
      cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
      cell.setCellValue(new Date(report.getTillTime()));
    }
    
    if (buildDateColumn > 0) {
      row  = getOrCreateRow(sheet, buildDateRow - 1);
      cell = getOrCreateCell(row, buildDateColumn - 1);
      cell.setCellStyle(getCellStyle(cell.getCellStyle(), csSimpleDate));
      cell.setCellValue(new Date(System.currentTimeMillis()));
    }
    
    int index       = 0;
    int column      = 0;
    TreeMap<Long, Integer> map = new  TreeMap<Long, Integer>();
    Long time       = 0L;
    int period = report.getPeriod();
    
    for (StructureDataSource source : sourceList) {
      for (TimeValue t : source.timeValues(period, report.getFromTime(), report.getTillTime())) {
        time = TimeValue.round(t.getTime(),period);
          
        if (map.get(time) == null) {
          map.put(time, null);
        }
      }
    }

    ArrayList <Long> timeList =  new  ArrayList <Long>(map.keySet());
    Collections.sort(timeList);
    map.clear();
    eraseSheet(sheet, rowStart, 32);

    for (Long l : timeList) {
      map.put(l, rowStart+index);
      
      if (useStartPeriod) {
        row  = getOrCreateRow(sheet, rowStart+index);

        cell = getOrCreateCell(row, columnDate - 1);
        cell.setCellStyle(getCellStyle(cell.getCellStyle(), csDate));
        cell.setCellValue(getDateBefore(new Date(l)));
      } else {

        row  = getOrCreateRow(sheet, rowStart+index);

        cell = getOrCreateCell(row, columnDate - 1);
        cell.setCellStyle(getCellStyle(cell.getCellStyle(), csDate));
        cell.setCellValue(new Date(l));
      }
      
      index++;
    }

    index = 0;
    column = columnDate;

    sheet.setColumnWidth(columnDate - 1, 256 * 18);

    row  = getOrCreateRow(sheet, rowStart-1);
    cell = getOrCreateCell(row, column - 1);
    cell.setCellValue("Zeit");

    String cName = null;
    
    for (StructureDataSource source : sourceList) {
      row  = getOrCreateRow(sheet, rowStart-1);
      cell = getOrCreateCell(row, column);
      
      cName = source.getName();
      
      try {
        if (source.getMeasureType() != null) {
          cName = source.getMeasureType().getName();
        }
      } catch (Exception e) {
        cName = source.getName();
        e.printStackTrace();
      }
      
      cell.setCellValue(cName+"["+source.getPowerUnit()+"]");
      
      // The factor is read once per source and multiplies every min or max value of that column.
      double powerFactor = source.getPowerFactor();
      
      for (TimeValue t : source.timeValues(report.getPeriod(), report.getFromTime(), report.getTillTime())) {
        time = TimeValue.round(t.getTime(),period);
        
        index = map.get(time);

        row  = getOrCreateRow(sheet, index);

        cell = getOrCreateCell(row, column);
        
        if (isMin) {
          cell.setCellValue(t.getMinValue() * powerFactor);
        } else {
          cell.setCellValue(t.getMaxValue() * powerFactor);
        }
      }
      
      sheet.autoSizeColumn(column);
      column++;
    }
  }
  
  /**
   * Writes label/value pairs in columns 0 and 1 at fixed rows: object fields in rows 0-9, blanks
   * to 19, report data in rows 20-22, and blanks to 29. Then come up to two channel blocks of ten
   * rows each.
   */
  public void createInfo(int sheetIndex, Structure object) {
    String sheetName = null;
    sheetName = "Objekt";
    Sheet sheet = getOrCreateSheet(wb, sheetIndex, sheetName);

    if (sheet instanceof HSSFSheet) {
      ((HSSFSheet)sheet).setForceFormulaRecalculation(true);
    }

    int i = 0;

    createEntry(sheet, i++, "Name:",        object.getName());
    createEntry(sheet, i++, "Vorname:",     object.getFirstName());
    createEntry(sheet, i++, "Nachname:",    object.getLastName());
    createEntry(sheet, i++, "PLZ:",         object.getPostalCode());
    createEntry(sheet, i++, "Ort:",         object.getCity());
    createEntry(sheet, i++, "Strasse:",     object.getStreet());
    createEntry(sheet, i++, "Firma:",       object.getFirma());
    createEntry(sheet, i++, "EMail:",       object.getEMail());
    createEntry(sheet, i++, "Telefon:",     object.getTelephone());
    createEntry(sheet, i++, "Beschreibung:",object.getDescription());

    // Blank entries pad to fixed offsets, so a template can reference these cells at constant
    // positions.
    while (i < 20) {
      createEntry(sheet, i++, "", "");
    }

    createEntry(sheet, i++, "Report_Year_From:",  Toolbox.getTimeString("yyyy", report.getFromTime()));
    createEntry(sheet, i++, "Report_Year_Till:",  Toolbox.getTimeString("yyyy", report.getTillTime()));
    createEntry(sheet, i++, "Report_Name:",       report.getName());

    while (i < 30) {
      createEntry(sheet, i++, "", "");
    }

    // p stays 0, so both passes pad up to 50: the first channel fills rows 30-39 with blanks to
    // 49, and the second fills rows 50-59 with no padding after it.
    int p = 0;
    ArrayList<Channel> channelList = channels(object);
    
    Channel channel = null;
    
    // Exactly two blocks are written; a missing channel gets empty values so the rows keep their
    // labels and positions.
    for (int x = 0; x < 2; x++) {
      if (x < channelList.size()) {
        channel = channelList.get(x);
      } else {
        channel = null;
      }
  
      if (channel != null) {
        createEntry(sheet, i++, "Channel_Name:",            channel.getName());
        createEntry(sheet, i++, "Channel_Description:",     channel.getDescription());
        createEntry(sheet, i++, "Channel_ShortName:",       Toolbox.nvl(channel.getShortName()));
        createEntry(sheet, i++, "Channel_Unit:",            channel.getUnit());
        createEntry(sheet, i++, "Channel_MeterName:",       Toolbox.nvl(channel.getMeterName()));
        createEntry(sheet, i++, "Channel_CalibrationTime:", Toolbox.getTimeString(channel.getCalibrationTime()));
        createEntry(sheet, i++, "Channel_CalibrationYear:", Toolbox.getTimeString("yyyy", channel.getCalibrationTime()));
        createEntry(sheet, i++, "Channel_SecAddress:",      Toolbox.nvl(channel.getDevice().getSecAddress()));
        // ValidFrom and ValidTill are the temporary values that channels() put on the channel.
        createEntry(sheet, i++, "Channel_ValidFrom:",       Toolbox.nvl(channel.getTempValue("ValidFrom")));
        createEntry(sheet, i++, "Channel_ValidTill:",       Toolbox.nvl(channel.getTempValue("ValidTill")));
      } else {
        createEntry(sheet, i++, "Channel_Name:",            "");
        createEntry(sheet, i++, "Channel_Description:",     "");
        createEntry(sheet, i++, "Channel_ShortName:",       "");
        createEntry(sheet, i++, "Channel_Unit:",            "");
        createEntry(sheet, i++, "Channel_MeterName:",       "");
        createEntry(sheet, i++, "Channel_CalibrationTime:", "");
        createEntry(sheet, i++, "Channel_CalibrationYear:", "");
        createEntry(sheet, i++, "Channel_SecAddress:",      "");
        createEntry(sheet, i++, "Channel_ValidFrom:",       "");
        createEntry(sheet, i++, "Channel_ValidTill:",       "");
      }
      
      while (i < 50 + (p *20)) {
        createEntry(sheet, i++, "", "");
      }
    }

    sheet.autoSizeColumn(0);
    sheet.autoSizeColumn(1);
  }
  
  /**
   * Collects channels in data-source order: a source's own channel, or else the channels of its
   * measuring position's data sources. Each one gets ValidFrom and ValidTill temp values formatted
   * dd.MM.yyyy. On an exception the channels gathered so far are returned.
   */
  public ArrayList <Channel> channels(Structure structure) {
    ArrayList<Channel> list = new ArrayList<Channel>();
    try {
      for (StructureDataSource s : structure.structureDataSources()) {
        if (s.getChannel() != null) {
          // reload runs before the validity dates are read.
          s.reload();
          s.getChannel().setTempValue("ValidFrom",  Toolbox.getTimeString("dd.MM.yyyy", s.getValidFrom()));
          s.getChannel().setTempValue("ValidTill",  Toolbox.getTimeString("dd.MM.yyyy", s.getValidTill()));
          
          list.add(s.getChannel());
        } else if (s.getMeasurePos() != null) {
          for (MPDataSource m : s.getMeasurePos().mpDataSources()) {
            if (m.getChannel() != null) {
              m.reload();
              m.getChannel().setTempValue("ValidFrom",  Toolbox.getTimeString("dd.MM.yyyy", m.getValidFrom()));
              m.getChannel().setTempValue("ValidTill",  Toolbox.getTimeString("dd.MM.yyyy", m.getValidTill()));
              
              list.add(m.getChannel());
            }
          }
        }
      }

      return list;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }
  
  /**
   * Sorts newest first. If both channels have a calibration time above 0 those are compared,
   * otherwise the last time stamps are. The difference is taken in seconds and cast to int.
   * Example: calibration times 1000000 and 2000000 ms give 1000 for o1 versus o2, so o1 sorts
   * after o2. An exception leaves the result at 0, so the pair counts as equal.
   */
  public static synchronized void sortByTime(ArrayList<Channel> list) {
    Comparator<Channel> myComparator = new Comparator<Channel>() {
      @Override
      public int compare(Channel o1, Channel o2) {
        int result = 0;

        if (o1.getCalibrationTime() > 0 && o2.getCalibrationTime() > 0) {
          result = (int)((o2.getCalibrationTime()-o1.getCalibrationTime())/1000L);
        } else {
          try {
            result = (int)((o2.getLastTimeStamp() - o1.getLastTimeStamp())/1000L);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        return result;
      }
    };
    Collections.sort(list, myComparator);
  }
  
  /**
   * The label goes to column 0 and the value to column 1 of the given 0-based row; existing cells
   * are reused so template styling stays.
   */
  public void createEntry(Sheet sheet, int rowIndex, String name, String value) {
    Row row = null;
    Cell cell = null;

    row  = getOrCreateRow(sheet, rowIndex);
    cell = getOrCreateCell(row, 0);
    cell.setCellValue(name);

    cell = getOrCreateCell(row, 1);
    cell.setCellValue(Toolbox.nvl(value));
  }
  
  public Sheet getOrCreateSheet(Workbook wb, int index, String name) {
    Sheet sheet = null;
    
    // An existing sheet keeps its template name unless that name starts with "tab" in any case. A
    // missing sheet is appended under name, after unnamed sheets that fill any gap up to index.
    if (wb.getNumberOfSheets() > index) {
      sheet = wb.getSheetAt(index);
      
      // template sheets with default names get the report name
      if (sheet.getSheetName() == null || sheet.getSheetName().toLowerCase().startsWith("tab")) {
        wb.setSheetName(index, name);
      }
    }
    
    // Example: with one sheet and index 3, sheets at indexes 1 and 2 get default names and the
    // named sheet lands at 3.
    while (sheet == null) {
      if (wb.getNumberOfSheets() == index) {
        sheet = wb.createSheet(name);
      } else {
        wb.createSheet();
      }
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
   * Converts an amount per period into an hourly rate. Example: period 900 gives 3600/900 = 4.0.
   * The factor is 1 when the period is not positive, the medium cannot be summed, or its unit
   * already equals its power unit.
   */
  public double getPowerFactor(TimeValueInterface object) {
    double powerFactor = 1.0D;
    int p = report.getPeriod();

    if (p > 0) {
      powerFactor = 3600D / (double)p;

      if (!object.getMedium().canSum() || (object.getMedium().getUnit() != null && object.getMedium().getUnit().equals(object.getMedium().getPowerUnit()))) {
        powerFactor =  1.0D;
      }
    } else {
      powerFactor =  1.0D;
    }
    return powerFactor;
  }
  
  /**
   * The workbook of the file being built; createExcel replaces it for each file, and the sheet
   * builders write into it.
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
   * Copies alignment, borders, border colour and fill from org onto m itself and returns m; no new
   * style is made. Every cell holding m therefore shows the attributes copied by the latest call.
   */
  public CellStyle getCellStyle(CellStyle org, CellStyle m) {
    CellStyle ret = m;
    ret.setAlignment(org.getAlignmentEnum());
    ret.setBorderBottom(org.getBorderBottomEnum());
    ret.setBorderLeft(org.getBorderLeftEnum());
    ret.setBorderRight(org.getBorderRightEnum());
    ret.setBorderTop(org.getBorderTopEnum());
    ret.setBottomBorderColor(org.getBottomBorderColor());
    ret.setFillBackgroundColor(org.getFillBackgroundColor());
    ret.setFillForegroundColor(org.getFillForegroundColor());
    ret.setFillPattern(org.getFillPatternEnum());
    
    return ret;
  }
  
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
  
  /**
   * Base folder for output files; it stays null when the report names no folder.
   */
  File dir                                = null;
  String                   dateFormat       = "dd.MM.yyyy HH:mm";
  /**
   * Time pattern passed to report.getFileName for the temporary file in writeAllPrint.
   */
  String                   fileDateFormat   = "ddMMyyyyHHmmss";
  /**
   * Extension of written files, taken from the template name in the constructor.
   */
  String                   suffix           = "xls";

  /**
   * Resolved measure types in parameter order; their order sets the order of value columns.
   */
  ArrayList <MeasureType> measuretypes    = null;
  
  /**
   * Layout parameter keys: sheet, row and column values are 1-based positions inside the template.
   */
  public static final String PARA_SHEET_NR = "SHEET_NR";
  
  public static final String PARA_ROW_START = "ROW_START";
  public static final String PARA_COLUMN_DATE = "COLUMN_DATE";
  

  public static final String PARA_NAME_COLUMN = "NAME_COLUMN";
  public static final String PARA_NAME_ROW = "NAME_ROW";
  
  public static final String PARA_FROM_COLUMN = "FROM_COLUMN";
  public static final String PARA_FROM_ROW = "FROM_ROW";
  
  public static final String PARA_TILL_COLUMN = "TILL_COLUMN";
  public static final String PARA_TILL_ROW = "TILL_ROW";
  
  public static final String PARA_BUILD_DATE_COLUMN = "BUILD_DATE_COLUMN";
  public static final String PARA_BUILD_DATE_ROW = "BUILD_DATE_ROW";
  
  public static final String PARA_USE_START_PERIOD = "USE_START_PERIOD";
  
  public static final String PARA_IS_POWER = "IS_POWER";
  
  /**
   * The stored keys keep the PARA_ prefix, unlike the layout keys above.
   */
  public static final String PARA_TAB_MIN_VALUES = "PARA_TAB_MIN_VALUES";
  public static final String PARA_TAB_MAX_VALUES = "PARA_TAB_MAX_VALUES";
  
  public static final String PARA_MEASURETYP_1 = "PARA_MEASURETYP_1";
  public static final String PARA_MEASURETYP_2 = "PARA_MEASURETYP_2";
  public static final String PARA_MEASURETYP_3 = "PARA_MEASURETYP_3";
  public static final String PARA_MEASURETYP_4 = "PARA_MEASURETYP_4";
  public static final String PARA_MEASURETYP_5 = "PARA_MEASURETYP_5";
  public static final String PARA_MEASURETYP_6 = "PARA_MEASURETYP_6";
  
  /**
   * Layout values read by the constructor; each is clamped to at least 1 or at least 0 there.
   */
  int        sheetNr        = 0;
  int        rowStart       = 0;
  int        columnDate     = 0;
  boolean    isPower        = false;
  int nameColumn = 0;
  int nameRow = 0;
  int fromColumn = 0;
  int fromRow = 0;
  int tillColumn = 0;
  int tillRow = 0;
  int buildDateColumn = 0;
  int buildDateRow = 0;
  
  boolean tabMinValues = false;
  boolean tabMaxValues = false;
  
  /**
   * When true, time labels show the time moved back by getDateBefore instead of the rounded time.
   */
  boolean useStartPeriod = false;
}
