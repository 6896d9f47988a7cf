/*
 * Builds Excel energy-consumption reports with Apache POI, one workbook per parent object produced
 * by RKWDataCreator. The constructor reads the gas price, the current price and a measure type
 * from the report parameters. execute collects the structures that have a parent, and
 * createFileEXCEL() then fixes the period, builds the data and writes one file per parent. After
 * all files are written it stores the report's last time and passes the files to checkWriteMail.
 * writeAllPrint renders only the first parent into a temporary file and opens it. The file,
 * workbook, sheet and pos fields carry state between the entry points and the add* helpers.
 */
package frontoffice.Database.Reporting.Customer.RedKiloWatt;

import frontoffice.Database.Common.Picture;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The workbook, sheet and report fields and the row, cell and style helpers used below come from
 * BasicReport or its ancestors, since none is declared here.
 */
public class ReportRedKiloWatt extends BasicReport
{
/*-------------------------------------------------------------------------------------------------*/
  File file=null;
  File dir=null;
  String dateFormat="dd/MM/yyyy HH:mm";
  /**
   * Pattern handed to report.getFileName so each generated file name carries a timestamp.
   */
  String fileDateFormat="ddMMyyyyHHmmss";
  DBObjectList<Structure> objectList=null;
  /**
   * Taken from the PRICE_GAS report parameter and passed unchanged to RKWDataCreator, as is
   * priceCurrent below.
   */
  double priceGas=0;
  double priceCurrent=0;  
  /**
   * Resolved from the PARA_MEASURETYP_1 parameter and handed to RKWDataCreator for every build.
   */
  MeasureType measureType=null;
/*-------------------------------------------------------------------------------------------------*/
  public ReportRedKiloWatt(Report report) throws Exception
  {
    super(report);
    priceGas=report.getParaDouble("PRICE_GAS");
    priceCurrent=report.getParaDouble("PRICE_CURRENT");
    long id1=report.getParaLong("PARA_MEASURETYP_1");
    measureType=MeasureType.get(report.getDBFactory(),id1);
    // checkDir runs before the directory name is read into dir.
    checkDir(report);    
    dir=new File(report.getDirName());
    initFile();
  }
  
  private void initFile()
  {
  }

  /**
   * Rebuilds objectList with the same rule as getObjectList, then writes all workbooks. If
   * collecting throws, the exception is printed and createFileEXCEL still runs on whatever part of
   * the list was built.
   */
  public void execute()
  {
    try
    {
      objectList=new DBObjectList<Structure>();
      // Only structures with a parent are reported, so top-level structures are left out.
      for(Structure s:report.userStructureObjects())
        if (s.getParent()!=null) objectList.add(s);      
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }    
    createFileEXCEL();  
  }

  @Override
  public void writeAllPrint(Writer fw)
  {
    try
    {
      // The period start is set to the configured day-start hour of the from day, with minutes
      // through milliseconds zeroed. For example, from 14:37 with a day start of 6 gives
      // 06:00:00.000 the same day. The till time is used as given.
      Calendar c=Calendar.getInstance();
      c.setTimeInMillis(report.getFromTime());
      c.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
      c.set(Calendar.MINUTE,0);
      c.set(Calendar.SECOND,0);
      c.set(Calendar.MILLISECOND,0);
      long from=c.getTimeInMillis();            
      long till=report.getTillTime();
  
      objectList=getObjectList();
      RKWDataCreator creator=new RKWDataCreator(this,objectList,measureType,from,till,priceGas,priceCurrent);
      creator.build();
      ArrayList<RKWParentObject> list=creator.list(); 
      // only the first parent object is opened for printing
      Iterator<RKWParentObject> iterator=list.iterator();
      // Only the first parent gets a workbook here; an empty list produces no file and opens
      // nothing.
      if (iterator.hasNext())
      {
        RKWParentObject rkwParentObject=iterator.next();
        // The name is the report directory plus separator, the timestamped report name, "_temp_"
        // and the sanitized parent name. deleteOnExit removes the file when the JVM ends, so this
        // copy is not kept.
        file=new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + "_temp_" + getValidFileName(rkwParentObject.getName()) + ".xlsx");
        file.deleteOnExit();
        createFileEXCEL(from,till,rkwParentObject);        
        // Desktop.edit hands the file to the system's associated application. Any exception from
        // it, such as an unsupported desktop, is caught below and printed.
        Desktop.getDesktop().edit(file);
            
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }      
  }
    
  /**
   * Sorts the list in place by ascending getTime(). The comparator returns the difference
   * converted from milliseconds to whole seconds, e.g. 5000 ms against 2000 ms gives 3. Being
   * static synchronized, concurrent calls are serialized on the class.
   */
  public static synchronized void sortByTime(ArrayList<TimeValue> list)
  {
    Comparator<TimeValue> myComparator = new Comparator<TimeValue>()
    {
      @Override
      public int compare (final TimeValue o1, final TimeValue o2)
      {       
        return (int)((o1.getTime()-o2.getTime())/1000);
      }
    };
    Collections.sort(list,myComparator);
  }

  /**
   * Replaces objectList on each call and returns it. If collecting throws, the entries gathered
   * before the failure are returned.
   */
  public DBObjectList<Structure> getObjectList()
  {
    try
    {
      objectList=new DBObjectList<Structure>();
      for(Structure s:report.userStructureObjects())
        if (s.getParent()!=null) objectList.add(s);      
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }        
    return objectList;
  }

  public void writeAll(Writer fw)
  {
    // Writes nothing to fw; the call only prints the current stack trace.
    Thread.dumpStack();
  }

  /**
   * Progress counter shared by every workbook this instance writes. addMesspunkte increments it
   * once per child object before calling reportProgress, and nothing here resets it.
   */
  int pos=0;
  /**
   * Uses objectList as set by execute. The same period rule as writeAllPrint is applied: start at
   * the day-start hour of the from day, end at till.
   */
  public void createFileEXCEL()
  {
    try
    {
      Calendar c=Calendar.getInstance();
      c.setTimeInMillis(report.getFromTime());
      c.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
      c.set(Calendar.MINUTE,0);
      c.set(Calendar.SECOND,0);
      c.set(Calendar.MILLISECOND,0);
      long from=c.getTimeInMillis();            
      long till=report.getTillTime();
      ArrayList<File> fileList=new ArrayList<File>();
      RKWDataCreator creator=new RKWDataCreator(this,objectList,measureType,from,till,priceGas,priceCurrent);
      creator.build();
      ArrayList<RKWParentObject> list=creator.list(); 
      for(RKWParentObject rkwParentObject:list)
      {
        // The file field must be set here, because createFileEXCEL(long,long,...) writes to it.
        // Each parent's name is sanitized and appended to the timestamped report file name.
        file=new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + "_" + getValidFileName(rkwParentObject.getName()) + ".xlsx");
        Debug.println("Fle:"+file.getAbsolutePath());
        createFileEXCEL(from,till,rkwParentObject);        
        fileList.add(file);
      }
      
      // A failure while writing one workbook is passed on by createFileEXCEL(long,long,...), so
      // the last time only advances to till and is stored when every workbook was written.
      report.setLastTime(till);
      report.store();
      checkWriteMail(report,objectList,fileList);
    }
    catch(Exception e)
    {
      // On any failure the last time is neither advanced nor stored, and the error is also
      // recorded through addError.
      e.printStackTrace();
      addError(this,e);
    }      
  }
  
  /**
   * Returns the number of newline characters plus one. For example, "" gives 1 and "a\nb" gives 2.
   * A null argument throws, so the caller wraps the header in Toolbox.nvl.
   */
  public int getEnterCount(String s)
  {
    int ret=0;
    for(int i=0;i<s.length();i++)
      if (s.charAt(i)=='\n') ret++;
    return ret + 1;        
  }
  
  /**
   * Each call creates a new font in the current workbook, so it only works after createFileEXCEL
   * has assigned workbook. getFontSubTitle follows the same rule.
   */
  public Font getFontTitle()
  {
    Font hSSFFont = workbook.createFont();
    hSSFFont.setFontName("Arial");
    hSSFFont.setFontHeightInPoints((short) 20);
    hSSFFont.setBold(true);
    hSSFFont.setColor(IndexedColors.BLACK.getIndex());
    return hSSFFont;  
  }
  
  public Font getFontSubTitle()
  {
    Font hSSFFont = workbook.createFont();
    hSSFFont.setFontName("Arial");
    hSSFFont.setFontHeightInPoints((short) 12);
    hSSFFont.setBold(true);
    hSSFFont.setColor(IndexedColors.BLACK.getIndex());
    return hSSFFont;    
  }


  /**
   * Replaces the workbook and sheet fields that the add* helpers write into. Sheet 0 gets the
   * logo, the period line, the title, the header text and the tables; sheet 1 gets the daily
   * values. Failures are rethrown as RuntimeException, so the caller skips storing the last time.
   */
  public void createFileEXCEL(long from,long till,RKWParentObject rkwParentObject)
  {
  try
  {
      workbook  = new XSSFWorkbook();
      sheet=getOrCreateSheet(0,getValidSheetName("Data " + Toolbox.getCurrentTimeString("dd.MM.yyyy")));
      CreationHelper createHelper = workbook.getCreationHelper();
      DataFormat      df = workbook.createDataFormat();  
      CellStyle csSimpleDate = workbook.createCellStyle();
      csSimpleDate.setDataFormat(df.getFormat("dd.MM.yyyy"));
      CellStyle csDate = workbook.createCellStyle();
      csDate.setDataFormat(df.getFormat("dd.MM.yyyy HH:mm:ss"));
      DataFormat     daf = workbook.createDataFormat();
      CellStyle      csNumber04 = workbook.createCellStyle();
      // Three fixed decimals for numeric cells using this style.
      csNumber04.setDataFormat(daf.getFormat("########0.000"));    
      
      int rowIndex=0;
      // POI row heights are in twentieths of a point, so 315 is 15.75 pt.
      short rowHeight=315; //normal
      Row row=null;
      Cell cell=null;
      sheet.setDefaultRowHeight(rowHeight);
      row=getOrCreateMergedRow(sheet, rowIndex, rowIndex,0,1);
      hideGrid(row,5);    
      sheet.addMergedRegion(new CellRangeAddress(rowIndex,rowIndex,2,5));
      // The logo row is 1400 twentieths, i.e. 70 pt tall.
      row.setHeight((short)1400);
      //Picture
      Picture picture=report.getPicture();
      // The report picture is embedded as PNG and anchored at column 2 of the first row, to the
      // right of the merged columns 0–1.
      byte[] bytes = picture.getData();
      int pictureIdx = workbook.addPicture(bytes,Workbook.PICTURE_TYPE_PNG);
      Drawing           drawing = sheet.createDrawingPatriarch();  
      ClientAnchor      anchor = createHelper.createClientAnchor();
      anchor.setCol1(2);
      anchor.setRow1(rowIndex);
      org.apache.poi.ss.usermodel.Picture pict=drawing.createPicture(anchor,pictureIdx);
      Debug.println("Dx1:"+pict.getPreferredSize().getDx1());
      Debug.println("Dx2:"+pict.getPreferredSize().getDx2());
      // If the preferred anchor's dx2 is below 310000, the picture is scaled by 2.7. Otherwise it
      // is scaled by 552452/dx2; for example, a dx2 of 600000 gives a factor of about 0.92.
      if (pict.getPreferredSize().getDx2()<310000)
        pict.resize(2.7);
      else
        pict.resize(552452.0/pict.getPreferredSize().getDx2());
      
      rowIndex++;
      row=getOrCreateRow(sheet, rowIndex);
      hideGrid(row,5);
      rowIndex++;
      row=getOrCreateMergedRow(sheet, rowIndex, rowIndex,0,5);
      hideGrid(row,5);
      row.setHeight((short)400);
      cell=getOrCreateCellText(row, 0);
      cell.setCellStyle(getCSCenter(getFontSubTitle()));

      // The quarter is month/3+1 with zero-based months, so May (index 4) gives 4/3+1 = 2. The end
      // month is read one hour before till, so a till at the start of the next month names the
      // last month of the quarter.
      if (report.getTimeType()==Report.TIMETYPE_QUARTER)
      {
        Calendar c=Calendar.getInstance();
        c.setTimeInMillis(report.getFromTime());
        int quartal=c.get(Calendar.MONTH)/3 +1;
        cell.setCellValue("Bericht für das " + quartal + ". Quartal von " + Toolbox.getTimeString("MMMMM", report.getFromTime()) + " bis " + Toolbox.getTimeString("MMMMM", report.getTillTime()-3600000L) +" " + Toolbox.getTimeString("yyyy", report.getFromTime()));              
            
      }
      else
      cell.setCellValue("Bericht für den Zeitraum vom " + Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime()) + " bis "+ Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime()));      
      hideGrid(row,5);
      rowIndex++;
      row=getOrCreateRow(sheet, rowIndex);
      hideGrid(row,5);
      rowIndex++;
      row=getOrCreateMergedRow(sheet, rowIndex, rowIndex,0,5);
      row.setHeight((short)440);
      cell=getOrCreateCellText(row, 0);
      cell.setCellStyle(getCSCenter(getFontTitle()));
      cell.setCellValue(report.getTitle());
      hideGrid(row,5);
      rowIndex++;
      row=getOrCreateRow(sheet, rowIndex);
      hideGrid(row,5);
      rowIndex++;
      // The header block merges rows rowIndex through rowIndex+lines, where lines is its line
      // count plus 10. A 3-line header therefore gets 13, and the merge spans 14 rows.
      int lines=getEnterCount(Toolbox.nvl(report.getHeader()))+10;
      Debug.println("Lines:"+lines);
      row=getOrCreateMergedRow(sheet, rowIndex, rowIndex+lines,0,5);
      rowIndex+=lines;
      cell=getOrCreateCellText(row, 0);
      cell.setCellStyle(getCSLeft(getFontText()));    
      cell.setCellValue(Toolbox.nvl(report.getHeader()));
      rowIndex++;
      row=getOrCreateRow(sheet, rowIndex);
      hideGridBottom(row,5);
      rowIndex++;
      row=getOrCreateRow(sheet, rowIndex);
      rowIndex++;
      // Each section helper returns the last row it used, and the extra increments between calls
      // leave blank separator rows. The current table is added only when the parent has current,
      // and the gas table only when it has gas.
      rowIndex=addMesspunkte(rowIndex,rkwParentObject);
      rowIndex++;
      rowIndex++;
      rowIndex=addEVUWertCurrent(rowIndex,rkwParentObject);
      rowIndex++;
      rowIndex++;
      if (rkwParentObject.isHasCurrent())
        rowIndex=addStrom(rowIndex,rkwParentObject);
      if (rkwParentObject.hasGas())
      {
        rowIndex++;
        rowIndex=addGas(rowIndex,rkwParentObject);
      }

      // The stream is opened here, but the workbook is written to it only after the value sheet is
      // filled.
      FileOutputStream out = new FileOutputStream(file);
      // POI column widths are in 1/256 of a character, so 5500 is about 21.5 characters for
      // columns 0 to 6.
      sheet.setColumnWidth(0,5500);
      sheet.setColumnWidth(1,5500);
      sheet.setColumnWidth(2,5500);
      sheet.setColumnWidth(3,5500);
      sheet.setColumnWidth(4,5500);
      sheet.setColumnWidth(5,5500);
      sheet.setColumnWidth(6,5500);
      
      Sheet sheetValues=getOrCreateSheet(1,getValidSheetName("Values"));
      
      // The second sheet receives one row per day and one column per current source.
      createDayValues(sheetValues,rkwParentObject);
      
      workbook.write(out);
      out.close();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw new RuntimeException(e);
    }          
  }  
  
  /**
   * Writes a bold heading, then each child object's name in column 0. Below each name it lists the
   * object's current sources and then its gas sources in column 1, one row each. The increment
   * after the heading plus the one before each child leaves a single blank row under the heading.
   * Returns the last row written.
   */
  public int addMesspunkte(int rowIndex,RKWParentObject rkwParentObject)
  {
      Row row=null;
      Cell cell=null;      
      row = getOrCreateMergedRow(sheet,rowIndex, rowIndex,0,6);
      cell=getOrCreateCellText(row, 0);
      cell.setCellStyle(getCSLeft(getFontTextBold()));
      cell.setCellValue("Messpunkte:");
      row.setHeight((short)310);
      //----------------------------------------------------------------------
      //----------------------------------------------------------------------
      rowIndex++;
      for(RKWObject rkwObject:rkwParentObject.childs())
      {
        // pos grows across all parents and all calls, so progress accumulates over the whole run.
        reportProgress(++pos);
        rowIndex++;
        row = getOrCreateRow(sheet,rowIndex);
        cell=getOrCreateCellText(row, 0);
        cell.setCellStyle(getCSLeft(getFontTextBold()));
        cell.setCellValue(rkwObject.getName() + ":");
        //----------------------------------------------------------------------
        //----------------------------------------------------------------------
        for(RKWSource rkwSource:rkwObject.childsCurrent())
        {
          rowIndex++;
          row = getOrCreateRow(sheet,rowIndex);
          cell=getOrCreateCellText(row, 1);
          cell.setCellStyle(getCSLeft(getFontText()));          
          cell.setCellValue(rkwSource.getName());          
        }
        for(RKWSource rkwSource:rkwObject.childsGas())
        {
          rowIndex++;
          row = getOrCreateRow(sheet,rowIndex);
          cell=getOrCreateCellText(row, 1);
          cell.setCellStyle(getCSLeft(getFontText()));          
          cell.setCellValue(rkwSource.getName());          
        }        
      }      
      return rowIndex;
  }
  
//------------------------------------------------------------------------------------------------------------------
   public int addEVUWertCurrent(int rowIndex,RKWParentObject rkwParentObject)
   {
      Row row=null;
      Cell cell=null;      
      row = getOrCreateRow(sheet,rowIndex);
      cell=getOrCreateCellText(row, 0);
      cell.setCellStyle(getCSLeftBottom(getFontTextBold()));
      cell.setCellValue("Vom EVU gelieferte Menge Strom:");
      cell=getOrCreateCellNumber3Bold(row,1);   
      cell.setCellValue(rkwParentObject.getEvuSum());
      cell=getOrCreateCellText(row, 2);
      cell.setCellStyle(getCSLeftBottom(getFontTextBold()));
      cell.setCellValue("kWh");      
      cell=getOrCreateCellText(row, 3);
      cell.setCellStyle(getCSLeftBottom(getFontTextBold()));
      cell.setCellValue("Gemessene Menge:");      
      cell=getOrCreateCellNumber3Bold(row,4);
      cell.setCellValue(rkwParentObject.getSumCurrent());
      cell=getOrCreateCellText(row, 5);
      cell.setCellStyle(getCSLeftBottom(getFontTextBold()));
      cell.setCellValue("kWh"); 
      setRowColor(row,IndexedColors.LIGHT_GREEN.getIndex(),5);
      return rowIndex;
  }
   
 
//------------------------------------------------------------------------------------------------------------------
  public int addStrom(int rowIndex,RKWParentObject rkwParentObject)
  {
      Row row=null;
      Cell cell=null;
      int col=0;
      row = getOrCreateMergedRow(sheet, rowIndex, rowIndex,0,5);
      cell=getOrCreateCellText(row, 0);
      cell.setCellStyle(getCSCenter(getFontTextBold()));
      cell.setCellValue("Strom");
      // addHeader puts the headings on the row after the title and returns that row, so the data
      // starts below it.
      rowIndex=addHeader(rowIndex,rkwParentObject,"kWh",IndexedColors.LIGHT_GREEN.getIndex());
      for(RKWObject rkwObject:rkwParentObject.childs())
      {
        if (rkwObject.hasCurrent())
        {
          rowIndex++;
          row = getOrCreateRow(sheet,rowIndex);
          cell=getOrCreateCellText(row, 0);
          cell.setCellStyle(getCSLeft(getFontTextBold()));
          cell.setCellValue(rkwObject.getName() + ":");
          for(RKWSource rkwSource:rkwObject.childsCurrent())
          {
            rowIndex++;
            col=0;
            row = getOrCreateRow(sheet,rowIndex);          
            cell=getOrCreateCellText(row, col++);
            cell.setCellStyle(getCSLeft(getFontText()));          
            cell.setCellValue(rkwSource.getName());
            cell=getOrCreateCellNumber3(row, col++);
            setCSRight(cell,getFontText());
            cell.setCellValue(rkwSource.getConsum());
            cell=getOrCreateCellNumber3(row, col++);
            setCSRight(cell,getFontText());
            cell.setCellValue(rkwSource.getConsumYear());
            cell=getOrCreateCellNumber3(row,col++);
            setCSRight(cell,getFontText());
            cell.setCellValue(rkwSource.getWorkingHours());
            cell=getOrCreateCellNumber3(row, col++);
            setCSRight(cell,getFontText());
            cell.setCellValue(rkwSource.getWorkingHoursYear());
            cell=getOrCreateCellNumber2(row, col++);
            setCSRight(cell,getFontText());
            // Cost uses the two-decimal number cell; the other value columns use three decimals.
            cell.setCellValue(rkwSource.getCost());
          }
          rowIndex++;
          col=0;
          row = getOrCreateRow(sheet,rowIndex);          
          cell=getOrCreateCellText(row, col++);
          cell.setCellStyle(getCSLeft(getFontTextBold()));
          cell.setCellValue("Summe:");
          cell=getOrCreateCellNumber3(row, col++);
          setCSRight(cell,getFontTextBold());
          cell.setCellValue(rkwObject.getConsumCurrent());
          cell=getOrCreateCellNumber3(row, col++);           
          setCSRight(cell,getFontTextBold());
          cell.setCellValue(rkwObject.getConsumCurrentYear());
          cell=getOrCreateCellNumber3(row, col++);
          setCSRight(cell,getFontTextBold());
          cell.setCellValue(rkwObject.getWorkingHours());
          cell=getOrCreateCellNumber3(row, col++);
          setCSRight(cell,getFontTextBold());
          cell.setCellValue(rkwObject.getWorkingHoursYear());
          cell=getOrCreateCellNumber2(row, col++);
          setCSRight(cell,getFontTextBold());
          cell.setCellValue(rkwObject.getCostCurrent());
        }
        rowIndex++;
      }       
      
      return rowIndex;
  }

//------------------------------------------------------------------------------------------------------------------
  public int addGas(int rowIndex,RKWParentObject rkwParentObject)
  {
      Row row=null;
      Cell cell=null;
      int col=0;
      row = getOrCreateMergedRow(sheet,rowIndex, rowIndex,0,5);
      cell=getOrCreateCellText(row, 0);
      cell.setCellStyle(getCSCenter(getFontTextBold()));
      cell.setCellValue("Gas");
      // The gas table's headings also use the kWh unit.
      rowIndex=addHeader(rowIndex,rkwParentObject,"kWh",IndexedColors.LIGHT_GREEN.getIndex());
      for(RKWObject rkwObject:rkwParentObject.childs())
      {
        if (rkwObject.hasGas())
        {
          rowIndex++;
          row = getOrCreateRow(sheet,rowIndex);
          cell=getOrCreateCellText(row, 0);
          cell.setCellStyle(getCSLeft(getFontTextBold()));
          cell.setCellValue(rkwObject.getName() + ":");
          for(RKWSource rkwSource:rkwObject.childsGas())
          {
            rowIndex++;
            col=0;
            row = getOrCreateRow(sheet,rowIndex);          
            cell=getOrCreateCellText(row, col++);
            cell.setCellStyle(getCSLeft(getFontText()));          
            cell.setCellValue(rkwSource.getName());
            cell=getOrCreateCellNumber3(row, col++);
            setCSRight(cell,getFontText());
            cell.setCellValue(rkwSource.getConsum());
            cell=getOrCreateCellNumber3(row, col++);
            setCSRight(cell,getFontText());
            cell.setCellValue(rkwSource.getConsumYear());
            cell=getOrCreateCellNumber3(row,col++);
            setCSRight(cell,getFontText());
            cell.setCellValue(rkwSource.getWorkingHours());
            cell=getOrCreateCellNumber3(row, col++);
            setCSRight(cell,getFontText());
            cell.setCellValue(rkwSource.getWorkingHoursYear());
            cell=getOrCreateCellNumber3(row, col++);
            setCSRight(cell,getFontText());
            cell.setCellValue(rkwSource.getCost());
          }
          rowIndex++;
          col=0;
          row = getOrCreateRow(sheet,rowIndex);          
          cell=getOrCreateCellText(row, col++);
          cell.setCellStyle(getCSLeft(getFontTextBold()));
          cell.setCellValue("Summe:");
          cell=getOrCreateCellNumber3(row, col++);
          setCSRight(cell,getFontTextBold());
          cell.setCellValue(rkwObject.getConsumGas());
          cell=getOrCreateCellNumber3(row, col++);
          setCSRight(cell,getFontTextBold());
          cell.setCellValue(rkwObject.getConsumGasYear());
          cell=getOrCreateCellNumber3(row, col++);
          setCSRight(cell,getFontTextBold());
          cell.setCellValue(rkwObject.getWorkingHours());
          cell=getOrCreateCellNumber3(row, col++);
          setCSRight(cell,getFontTextBold());
          cell.setCellValue(rkwObject.getWorkingHoursYear());
          cell=getOrCreateCellNumber2(row, col++);
          setCSRight(cell,getFontTextBold());
          cell.setCellValue(rkwObject.getCostGas());          
        }
        rowIndex++;
      }       
      
      return rowIndex;
  }
    
  //------------------------------------------------------------------------------------------------------------------
  public int addHeader(int rowIndex,RKWParentObject rkwParentObject,String unit,short color)
  {
      Row row=null;
      Cell cell=null;   
      rowIndex++;
      int col=0;
      row = getOrCreateRow(sheet,rowIndex);
      { cell=getOrCreateCellText(row, col++);cell.setCellStyle(getCSLeft(getFontTextBold()));cell.setCellValue("Verbraucher"); }
      { cell=getOrCreateCellText(row, col++);cell.setCellStyle(getCSLeft(getFontTextBold()));cell.setCellValue("Verbrauch [" + unit + "]"); }
      { cell=getOrCreateCellText(row, col++);cell.setCellStyle(getCSLeft(getFontTextBold()));cell.setCellValue("Laufendes Jahr [" + unit + "]"); }
      { cell=getOrCreateCellText(row, col++);cell.setCellStyle(getCSLeft(getFontTextBold()));cell.setCellValue("Betriebsstd."); }
      { cell=getOrCreateCellText(row, col++);cell.setCellStyle(getCSLeft(getFontTextBold()));cell.setCellValue("Betriebsstd. Jahr"); }
      { cell=getOrCreateCellText(row, col++);cell.setCellStyle(getCSLeft(getFontTextBold()));cell.setCellValue("Kosten [\u20AC]"); }
      setRowColor(row,color,5);
      return rowIndex;      
  }
  
  public String getValueText( double value)
  {
    // Formats the value with three decimals through FOFormat.
    String ret=FOFormat.formatNumber(value,3);
    return ret;
  } 
  
  public String getMax(String t,int l)
  {
    String ret=t;
    // Strings of length l or shorter are returned unchanged; longer ones are cut to the first l
    // characters. A null t throws.
    if (ret.length()>l) ret=ret.substring(0,l);
    return ret;    
  }
//------------------------------------------------------------------------------------------------------------------

  public void executeDir()
  {
    
  }
  
  /**
   * Column 0 gets one date per day, starting at row 2, and map records which row holds each date.
   * Then each current source of each child gets its own column: the object name goes in row 0, the
   * source name in row 1, and each value goes into the row matching its date. Gas sources get no
   * column here.
   */
  public void createDayValues(Sheet daySheet,RKWParentObject rkwParentObject)
  {
    int col=0;
    Row row=null;
    int rowIndex=0;
    Cell cell=null;
    Calendar c=Calendar.getInstance();
    c.setTimeInMillis(report.getFromTime());
    rowIndex=2;
    HashMap<String,Integer> map=new HashMap<String,Integer>();
    String date=null;
    // A row is added per calendar day while the calendar is earlier than till minus 36000 ms. For
    // example, a period from the 1st 00:00 to the 4th 00:00 gives rows for the 1st, 2nd and 3rd.
    while(c.getTimeInMillis()<report.getTillTime()-36000L)
    {
      row=getOrCreateRow(daySheet, rowIndex);
      cell=getOrCreateCellText(row, col);
      cell.setCellStyle(getCSLeft(getFontText()));
      date=Toolbox.getTimeString("dd.MM.yyyy", c.getTimeInMillis());
      cell.setCellValue(date);
      map.put(date, rowIndex);
      rowIndex++;
      c.add(Calendar.DAY_OF_YEAR, 1);
    }
    col++;
    for(RKWObject o:rkwParentObject.childs())
    {
      for(RKWSource s:o.childsCurrent())
      {
        rowIndex=0;
        row=getOrCreateRow(daySheet, rowIndex++);
        cell=getOrCreateCellText(row, col);
        cell.setCellStyle(getCSLeft(getFontText()));
        cell.setCellValue(o.getName());
        row=getOrCreateRow(daySheet, rowIndex++);
        cell=getOrCreateCellText(row, col);
        cell.setCellStyle(getCSLeft(getFontText()));
        cell.setCellValue(s.getName());
        // Values are requested with an interval argument of 86400 over the full report period.
        for(TimeValue tv:s.getSource().timeValues(86400,report.getFromTime(),report.getTillTime()))
        {
          // Each value is dated one hour before its timestamp. A value stamped at 00:00 on the 2nd
          // therefore lands on the 1st's row.
          date=Toolbox.getTimeString("dd.MM.yyyy", tv.getTime()-3600000L);
          Integer dateRow=map.get(date);
          // Dates missing from the map resolve to row 0 and are skipped, keeping the heading rows
          // 0 and 1 intact.
          rowIndex=dateRow!=null?dateRow:0;
          if (rowIndex>0)
          {
            row=getOrCreateRow(daySheet, rowIndex);
            cell=getOrCreateCellNumber3(row, col);
            setCSRight(cell,getFontText());
            cell.setCellValue(tv.getValue());
          }
        }
        // After both loops, col equals the number of columns used, so the autosize loop covers the
        // date column and every source column.
        col++;
      }
    }
    for(int i=0;i<col;i++)
      daySheet.autoSizeColumn(i);
  }
  
}
