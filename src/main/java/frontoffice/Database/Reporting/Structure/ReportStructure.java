/*
 * Builds one table for each structure object the report selects and writes the tables either into
 * a single file or as one file per table. The constructor picks the date format, checks the output
 * folder and reads the display flags. generateTables fills tableList: each structure gets a time
 * column and one column per data source, with values taken from the structure's data rows for the
 * report period. execute, writeAll and executeDir only read tableList, so tables must exist before
 * they run, and every route ends by passing the written files to checkWriteMail.
 */
package frontoffice.Database.Reporting.Structure;

import frontoffice.Database.DBObject;
import frontoffice.Database.DataRow;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class ReportStructure extends BasicReport{
	File 	dir = null;
	String 	dateFormat="dd.MM.yyyy HH:mm";
	String 	fileDateFormat = "ddMMyyyyHHmmss";
	boolean showSum=false;
	boolean showFromTill=false;
	boolean usePeriodStartDate = false;

	public ReportStructure(Report report) throws Exception {
		super(report);
		// month, week or day period
		if (report.getPeriod()==2592000 || report.getPeriod()==604800 || report.getPeriod()==86400) {
			this.dateFormat = "dd.MM.yyyy";
		}
		// The folder is checked and the SHOW_SUM, SHOW_FROM_TILL and USE_START_PERIOD flags are
		// read only when a folder name is set. Otherwise the flags stay false and dir stays null,
		// so execute writes nothing in per-table mode.
		if (report.getDirName()!=null && report.getDirName().length()>0) {
			this.dir = new File(report.getDirName());
			if (!this.dir.exists()) {
				try {
					this.dir.mkdirs();	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Debug.println("dir:"+this.dir.getAbsolutePath()+" "+this.dir.exists());
			// A failure inside mkdirs is only printed, so existence is tested again here, and a
			// folder that still does not exist stops construction with an exception.
			if (!this.dir.exists()) {
				throw new Exception("Folder: "+report.getDirName()+" not exists");
			} else {
				this.showSum = report.getParaBoolean("SHOW_SUM");				
				this.showFromTill = report.getParaBoolean("SHOW_FROM_TILL");
				this.usePeriodStartDate = report.getParaBoolean("USE_START_PERIOD");
				// With period-start dates on the monthly period, row dates show the month name and
				// year instead of a day.
				if (this.usePeriodStartDate && report.getPeriod()==2592000) {
					this.dateFormat = "MMMMMM yyyy";
				}
			}
		}	
	}
	/**
	* Starts the Report
	*/
	public void execute() {
		generateTables();
		if (report.oneFile()) {
			writeAll();	
		} else {
			if (this.dir!=null) executeDir();	
		}
	}
	/**
	 * Print All 
	 * @param fw
	 */
	@Override
	public void writeAllPrint(Writer fw) {
		generateTables();
		writeAllHTML(fw);
	}
	/**
	* Writes One Report in one File 
	*/
	public void writeAll() {
		File f = null;
		if (report.getFileType()==Report.FILETYPE_HTML) {
			// The name comes from the report's own file-name pattern with the ddMMyyyyHHmmss
			// timestamp, and the file type chooses the extension.
			f = new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(this.fileDateFormat)+".html");	
			try {
				OutputStreamWriter fw = new FileWriter(f);
				writeAllHTML(fw);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (report.getFileType()==Report.FILETYPE_EXCEL) {
			f = new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(this.fileDateFormat)+".xls");	
			writeAllExcel(f);
		} else if (report.getFileType()==Report.FILETYPE_CSV) {
			f = new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(this.fileDateFormat)+".csv");	
			writeAllCSV(f);
		}		
		// The mail step runs for every file type, and an unknown type gives it an empty list.
		try {
			ArrayList<File> fl = new ArrayList<File>();		
			if (f!=null) {
				fl.add(f);				
			}
			checkWriteMail(report, fl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	* Writes Multiple Reports in Folder
	*/
	public void executeDir() {
		File f = null;
		ArrayList<File> fl = new ArrayList<File>();		
		try {
			int pos=0;
			MyTable aTable = null;
			setMax(this.tableList.size());
			Iterator<MyTable> tables = this.tableList.iterator();
			while (tables.hasNext()) {
				pos++;
				reportProgress(pos);
				aTable = tables.next();
				if (report.getFileType()==Report.FILETYPE_EXCEL) {
					// Each table file is named after the table plus the current timestamp. Any
					// file type other than Excel or CSV falls back to HTML.
					f = new File(report.getDirName()+System.getProperty("file.separator")+aTable.getNameForFile()+"_"+Toolbox.getCurrentTimeString(this.fileDateFormat)+".xls");
					createFileEXCEL(f, aTable);
				} else if (report.getFileType()==Report.FILETYPE_CSV) {
					f = new File(report.getDirName()+System.getProperty("file.separator")+aTable.getNameForFile()+"_"+Toolbox.getCurrentTimeString(this.fileDateFormat)+".csv");
					createFileCSV(f, aTable);
				} else {
					f = new File(report.getDirName()+System.getProperty("file.separator")+aTable.getNameForFile()+"_"+Toolbox.getCurrentTimeString(this.fileDateFormat)+".html");
					createFileHTML(f, aTable);
				}
				if (f!=null) {
					fl.add(f);
				}
			}
			// The whole list of written files goes to mail at once, together with the structure
			// list that generateTables set.
			checkWriteMail(report, objectList,fl);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	* Generates MyTables
	*/
	@SuppressWarnings("unused")
	public void generateTables() {
		try {
			Structure structure = null;
			// Each element is cast to Structure below, and any exception stops the loop and is
			// recorded through addError at the catch.
			this.objectList = report.userObjects();
			Iterator<DBObject> sd = this.objectList.iterator();
			MyTable aTable = null;
			setMax(this.objectList .size());			
			String nameUnit = null;
			int pos=0;
			while (sd.hasNext()) {
				pos++;
				reportProgress(pos);
				structure = (Structure)sd.next();
				aTable = new MyTable();
				aTable.setShowSum(this.showSum);
				aTable.setShowFromTill(this.showFromTill);

				this.tableList.add(aTable);
				aTable.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
				aTable.setDateFormat(this.dateFormat);
				// The from and till labels always use the minute format, whatever dateFormat is.
				aTable.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
				aTable.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));
				aTable.setNameObject(structure.getName());
				aTable.setTitle("Report für das Objekt: "+structure.getName());
				nameUnit ="";
				int width;
				DataRow dr = null;
				StructureDataSource structureDataSource=null;
				if (this.showSum) {
					// Column 0 is the time column, 18 wide. Its second label is "Summe:" when sums
					// are shown, so the sum row is labelled there.
					aTable.addHeader("Zeit","Summe:",18);
				} else {
					aTable.addHeader("Zeit","",18);
				}
				for (Iterator it= structure.structureDataSources().iterator();it.hasNext();) {
					structureDataSource = (StructureDataSource)it.next();
					nameUnit = structureDataSource.getName()+" ["+structureDataSource.getUnit()+"]";
					// Width is clamped to 25..60. For example, "Temp [C]" (8 chars) becomes 25,
					// and a 70-char name becomes 60.
					width =nameUnit.length();
					if (width < 25) {
						width = 25;
					} else if (nameUnit.length()>60) {
						width = 60;
					}
					if (this.showSum && structureDataSource.canSum()) {
						aTable.addHeaderSum(nameUnit,width);
					} else {
						aTable.addHeader(nameUnit,"",width);
					}
				}
				// The row width equals the header count, that is, 1 plus the number of data
				// sources.
				int rowSize = aTable.getHeaderSize();
				MyRow row = null;
				int index = 0;
				
				for (Iterator it= structure.dataRows(report.getPeriod(),report.getFromTime(), report.getTillTime()).iterator();it.hasNext();) {					
					dr = (DataRow)it.next();
					index = 0;
					row = aTable.getRow(dr.getTime(), rowSize);
					// With period-start dates, only the shown date is moved back one period by
					// stepTimeBack, while getRow is still given the original row time.
					if (this.usePeriodStartDate) {
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(dr.getTime());
						MeasurePos.stepTimeBack(report.getPeriod(), c);
						row.setDate(index, c.getTimeInMillis());
					} else {
						row.setDate(index, dr.getTime());
					}							

					// Values fill columns 1, 2, … in the order getValues returns them, so they
					// match the headers only if that order follows structureDataSources.
					for (double dValue:dr.getValues()) {
						index++;
						row.setValue(index,dValue);					
					}
				}
			}
		} catch (Exception ex) {
			addError(this,ex);
			ex.printStackTrace();
		}
		
	}	
}
