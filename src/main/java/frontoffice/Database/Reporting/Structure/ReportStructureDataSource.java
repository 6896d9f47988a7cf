/*
 * Builds report tables from the structure data sources a report selects, in one of three layouts,
 * and writes them to one file or to one file per table. The constructor reads the flags, checks
 * the folder and calls generateTables at once, so execute and writeAllPrint only write tables that
 * already exist. The min/max layout makes one table per source, with Min and Max columns when the
 * report period is coarser than the source's. The date-top layout puts sources in rows and period
 * dates in columns. The default layout puts times in rows and sources in columns.
 */
package frontoffice.Database.Reporting.Structure;

import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class ReportStructureDataSource extends BasicReport{
	File 	dir = null;
	String 	dateFormat="dd.MM.yyyy HH:mm";
	String 	fileDateFormat = "ddMMyyyyHHmmss";
	boolean showSum=false;
	boolean showSumGes=false;
	boolean showFromTill=false;
	boolean showMinMax = false;
	boolean usePeriodStartDate = false;
	boolean dateTop = false;
	public ReportStructureDataSource(Report report) throws Exception {
		super(report);
		this.showSum = report.getParaBoolean("SHOW_SUM");				
		this.showSumGes = report.getParaBoolean("SHOW_SUM_GES");
		this.dateTop = report.getParaBoolean("DATE_TOP");
		this.showFromTill = report.getParaBoolean("SHOW_FROM_TILL");
		// SHOW_MIN_MAX is read with true as the second argument, and it outranks DATE_TOP when
		// generateTables chooses a layout.
		this.showMinMax = report.getParaBoolean("SHOW_MIN_MAX", true);
		this.usePeriodStartDate = report.getParaBoolean("USE_START_PERIOD");
		// month, week or day period
		if (report.getPeriod()==2592000 || report.getPeriod()==604800 || report.getPeriod()==86400) {
			this.dateFormat = "dd.MM.yyyy";
		}
		// This overrides the day format set just above, for monthly reports that use period-start
		// dates.
		if (this.usePeriodStartDate && report.getPeriod()==2592000) {
			this.dateFormat = "MMMMMM yyyy";
		}
		// Unlike ReportStructure, the folder is not created here, so a missing folder ends
		// construction with an exception.
		if (report.getDirName()!=null && report.getDirName().length()>0) {
			this.dir = new File(report.getDirName());
			if (!this.dir.exists()) {
				throw new Exception("Folder: "+report.getDirName()+" not exists");
			} 
		}	
		// Tables are built from the report as it stands now, and later changes to the report are
		// not picked up by execute.
		generateTables();
	}
	/**
	* Starts the Report
	@throws Exception */
	public void execute() throws Exception {
		if (report.oneFile()) {
			writeAll();	
		} else {
			if (this.dir!=null) executeDir();	
		}
	}
	/**
	 * Writes all tables as HTML to the stream
	 * @param fw
	 */
	@Override
	public void writeAllPrint(Writer fw) {
		writeAllHTML(fw);
	}
	/**
	* Writes One Report in one File 
	*/
	public void writeAll() {
		File f = null;
		if (report.getFileType()==Report.FILETYPE_HTML) {
			// The name is the report name plus the ddMMyyyyHHmmss timestamp, with the file type
			// choosing the extension.
			f = new File(report.getDirName()+System.getProperty("file.separator")+report.getName()+"_"+Toolbox.getCurrentTimeString(this.fileDateFormat)+".html");	
			try {
				OutputStreamWriter fw = Toolbox.getFileWriter(f);
				writeAllHTML(fw);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (report.getFileType()==Report.FILETYPE_EXCEL) {
			f = new File(report.getDirName()+System.getProperty("file.separator")+report.getName()+"_"+Toolbox.getCurrentTimeString(this.fileDateFormat)+".xls");	
			writeAllExcel(f);
		} else if (report.getFileType()==Report.FILETYPE_CSV) {
			f = new File(report.getDirName()+System.getProperty("file.separator")+report.getName()+"_"+Toolbox.getCurrentTimeString(this.fileDateFormat)+".csv");	
			writeAllCSV(f);
		}		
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
	@throws Exception */
	public void executeDir() throws Exception {
		File f = null;
		ArrayList<File> fl = new ArrayList<File>();		
		int pos=0;
		MyTable aTable = null;
		// Here exceptions from writing or mailing are not caught, so they reach whoever called
		// execute.
		setMax(this.tableList.size());
		Iterator<MyTable> tables = this.tableList.iterator();
		while (tables.hasNext()) {
			pos++;
			reportProgress(pos);
			aTable = tables.next();
			if (report.getFileType()==Report.FILETYPE_EXCEL) {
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
		checkWriteMail(report, this.objectList,fl);
	}
	/**
	* Generates MyTables
	*/
	public void generateTables() {
		// The checks run in order, so min/max wins over DATE_TOP, and the default layout is used
		// only when both flags are false.
		if (this.showMinMax) {
			generateTablesMinMax();
		} else if (this.dateTop) {
			generateTablesDateTop();
		} else {
			generateTablesDefault();
		}
	}
	/**
	* Generates MyTables
	*/
	public void generateTablesDefault() {
		try {
			StructureDataSource structureDataSource = null;
			// All sources share a single table with column 0 for time and one column per source,
			// in list order.
			DBObjectList<StructureDataSource> objectList = report.userStructureDataSourceObjects();
			setMax(objectList.size());
			int pos=0;
			MyTable aTable = null;
			aTable = new MyTable();
			aTable.setShowSum(this.showSum);
			aTable.setShowSumGes(this.showSumGes);

			aTable.setShowFromTill(this.showFromTill);
			tableList.add(aTable);
			aTable.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
			aTable.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
			aTable.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));
			aTable.setNameObject(report.getName());
			if (this.showSum) {
				aTable.addHeader("Zeit", "Summe:");
			} else {
				aTable.addHeader("Zeit", "");
			}
			
			for (Iterator it= objectList.iterator();it.hasNext();) {
				structureDataSource = (StructureDataSource)it.next();
				if (structureDataSource.canSum() && this.showSum) {
					aTable.addHeaderSum(structureDataSource.getName()+" ["+structureDataSource.getUnit()+"]",20);
				} else {
					aTable.addHeader(structureDataSource.getName()+" ["+structureDataSource.getUnit()+"]","");
				}
			}
			ArrayList<TimeValue> list = null;
			// col starts at 1 because column 0 holds the time. Both loops walk the same list, so
			// col stays in step with the headers.
			int col = 1;
			for (Iterator s= objectList.iterator();s.hasNext();) {
				structureDataSource = (StructureDataSource)s.next();
				pos++;
				reportProgress(pos);
				int rowSize = aTable.getHeaderSize();
				MyRow row = null;
				// Each source brings its own time series. Its values go into column col of the row
				// getRow returns for each timestamp.
				list = structureDataSource.timeValues(report.getPeriod(),report.getFromTime(), report.getTillTime(), getStartHour());
				for (Iterator<TimeValue> it = list.iterator(); it.hasNext();) {					
					TimeValue t = it.next();
					row = aTable.getRow(t.getTime(), rowSize);
					if (this.usePeriodStartDate) {
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(t.getTime());
						MeasurePos.stepTimeBack(report.getPeriod(), c);
						row.setDate(0, c.getTimeInMillis());
					} else {
						row.setDate(0, t.getTime());
					}
					row.setValue(col, t.getValue());					
				}
				// col moves on once per source even when a source returns no values, so later
				// sources keep their own columns.
				col++;
			}
		} catch (Exception ex) {
			addError(this,ex);
			ex.printStackTrace();
		}		
	}
	/**
	* Gets a date List based on the Period
	@param period
	@param from
	@param till
	@return ArrayList with date
	*/
	public ArrayList<Long> getDateList(int period, long from, long till)  {
		// Returns the period boundary times between from and till, which generateTablesDateTop
		// uses as its column headers.
		ArrayList<Long> l = new ArrayList<Long>();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(from);
		c.set(Calendar.MILLISECOND, 0);
		// Seconds and milliseconds are cleared so that the steps land on whole minutes.
		c.set(Calendar.SECOND, 0);
		
		long myTill = till;
		// week period
		if (period==604800) {
			// Calendar may move to the Monday before or after, depending on the first day of the
			// week. The end is clamped back one week whenever its Monday falls after till, so
			// myTill is the last Monday not after till.
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			Calendar ct = Calendar.getInstance();			
			ct.setTimeInMillis(till);
			ct.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			if (ct.getTimeInMillis() > till) {
				ct.add(Calendar.WEEK_OF_YEAR, -1);
			}
			myTill = ct.getTimeInMillis();
		}
		// Each pass steps first and adds afterwards, so from itself is never listed. The last
		// entry is the first step that reaches or passes myTill.
		while (c.getTimeInMillis()<myTill) {
			MeasurePos.stepTime(period, c);
			l.add(c.getTimeInMillis());
		}
		return l;
	}
	/**
	* Generates MyTables
	*/
	public void generateTablesDateTop() {
		try {
			int period = report.getPeriod();
			String formatString = null;
			// Day, week and month periods force period-start labels, which changes the field for
			// the rest of this object. Week headers become "KW" followed by the week number and
			// year.
			if (period==86400) {
				formatString = "dd.MM.yyyy";
				usePeriodStartDate = true;
			} else if (period==604800) {
				formatString = "ww yyyy";
				usePeriodStartDate = true;
			} else if (period==2592000) {
				formatString = "MMM yyyy";
				usePeriodStartDate = true;
			} else {
				formatString = "dd.MM.yyyy HH:mm";
			}				
			DBObjectList<StructureDataSource> objectList = report.userStructureDataSourceObjects();
			setMax(objectList.size());
			int pos=0;
			MyTable aTable = null;
			aTable = new MyTable();
			aTable.setShowSum(this.showSum);
			aTable.setShowSumGes(this.showSumGes);
			aTable.setShowFromTill(this.showFromTill);
			tableList.add(aTable);
			aTable.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
			aTable.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
			aTable.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));
			// Each date in this list becomes one header column after the "Objekt" column.
			ArrayList<Long> dateList = getDateList(period, report.getFromTime(),report.getTillTime());
			aTable.setNameObject(report.getName());
			if (this.showSum) {
				aTable.addHeader("Objekt", "Summe:",60);
			} else {
				aTable.addHeader("Objekt", "",60);
			}
			// This map links each raw step time to its column, 1 for the first date, so values are
			// placed by exact timestamp.
			HashMap<Long, Integer> map = new HashMap<Long, Integer>();
			int index = 0;
			long time = 0;
			String date =null;
			for (Long d:dateList) {
				time = d;
				if (this.usePeriodStartDate) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(time);
					MeasurePos.stepTimeBack(report.getPeriod(), c);
					time = c.getTimeInMillis();
				}
				date= Toolbox.getTimeString(formatString,time);
				if (period==604800) {
					date = "KW"+date;
				}
				if (this.showSum) {
					aTable.addHeaderSum(date,15);
				} else {
					aTable.addHeader(date, "",15);
				}
				index++;
				map.put(d, index);
			}
			// Rows are keyed by a running counter x, one row for each source, instead of by time.
			int rowSize = aTable.getHeaderSize();
			MyRow row = null;
			int x = 0;
			long tillTime = report.getTillTime();
			if (period==604800) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(tillTime);
				c.set(Calendar.MILLISECOND, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.HOUR_OF_DAY, 0);
				if (c.get(Calendar.DAY_OF_WEEK)!=Calendar.MONDAY) {
					c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
					c.add(Calendar.WEEK_OF_YEAR, 1);
				}
			}
			for (StructureDataSource s:objectList) {
				pos++;
				reportProgress(pos);
				row = aTable.getRow(x, rowSize);
				// Column 0 holds the source name with its unit, for example "Pump [kWh]".
				row.setValue(0, s.getName()+" ["+s.getUnit()+"]");
				for (TimeValue t : s.timeValues(report.getPeriod(), report.getFromTime(), tillTime, getStartHour())) {	
					Debug.p(new StringBuilder("Time:").append(Toolbox.getTimeString(t.getTime())).toString());
					if (this.usePeriodStartDate) {
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(t.getTime());
						MeasurePos.stepTimeBack(report.getPeriod(), c);
					}
					// The column is found by the value's own timestamp, so timeValues must return
					// the same times getDateList produced.
					row.setValue(map.get(t.getTime()), t.getValue());
				}
				x++;
			}
		} catch (Exception ex) {
			addError(this,ex);
			ex.printStackTrace();
		}		
	}
	/**
	 * Builds one table per source, with a time column and a value column, plus Min and Max columns
	 * when the report period is coarser than the source period.
	 */
	public void generateTablesMinMax() {
		try {
			StructureDataSource structureDataSource = null;
			DBObjectList<StructureDataSource> objectList = report.userStructureDataSourceObjects();
			setMax(objectList.size());
			Iterator<StructureDataSource> it= objectList.iterator();
			int pos=0;
			MyTable aTable = null;
			while (it.hasNext()) {
				pos++;
				reportProgress(pos);
				structureDataSource = it.next();
				aTable = new MyTable();
				aTable.setShowSum(this.showSum);
				aTable.setShowFromTill(this.showFromTill);
				tableList.add(aTable);
				aTable.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
				aTable.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
				aTable.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));
				aTable.setNameObject(structureDataSource.getName());
				aTable.setTitle("Report für die Quelle: "+structureDataSource.getName());

				// Take a report period of 86400 and a source period of 3600: each row covers
				// several samples, so the table gets four columns (Zeit, Wert, Min, Max). With
				// equal periods it gets only Zeit and Wert.
				if (report.getPeriod()>structureDataSource.getPeriod()) {
					if (this.showSum && structureDataSource.canSum()) {
						aTable.addHeader("Zeit", "Summe:");
					} else {
						aTable.addHeader("Zeit", "");
					}
					// In this branch the value column is always a sum column, whatever showSum or
					// canSum say.
					aTable.addHeaderSum("Wert ["+structureDataSource.getUnit()+"]");
					aTable.addHeader("Min. ["+structureDataSource.getUnit()+"]", "");

					aTable.addHeader("Max. ["+structureDataSource.getUnit()+"]", "");
				} else {
					if (this.showSum) {
						aTable.addHeader("Zeit", "Summe:");
					} else {
						aTable.addHeader("Zeit", "");
					}
					if (structureDataSource.canSum()) {
						aTable.addHeaderSum("Wert ["+structureDataSource.getUnit()+"]");
					} else {
						aTable.addHeader("Wert ["+structureDataSource.getUnit()+"]","");
					}
				}
				int rowSize = aTable.getHeaderSize();
				MyRow row = null;
				int index = 0;
				Debug.timing();
				for (Iterator d= structureDataSource.timeValues(report.getPeriod(),report.getFromTime(), report.getTillTime(), getStartHour()).iterator();d.hasNext();) {
					index = 0;
					TimeValue t = (TimeValue)d.next();
					row = aTable.getRow(t.getTime(), rowSize);
					row.setDate(index, t.getTime());
					index++;
					row.setValue(index,t.getValue());
					// The same period test as the headers decides this, so the number of values
					// written per row matches rowSize.
					if (report.getPeriod()>structureDataSource.getPeriod()) {
						index++;
						row.setValue(index,t.getMinValue());
						index++;
						row.setValue(index,t.getMaxValue());
					}
				}
				Debug.timing("Zeit:");
			}
		} catch (Exception ex) {
			addError(this,ex);
			ex.printStackTrace();
		}		
	}
}
