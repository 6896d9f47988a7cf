/*
 * Builds a yearly report with one column per selected object and one row per month, then writes it
 * as HTML, CSV or Excel and hands the written files to the mail step. generateTables calls
 * monthObjects, which queries a monthly sum for each object over the calendar year containing the
 * report's from-time. It then fills a single MyTable whose headers carry each series' total or
 * average. execute runs generateTables first and then writes either through writeAll or, when an
 * output folder exists, through executeDir. The objectList field filled in monthObjects is read
 * again by executeDir when mailing.
 */
package frontoffice.Database.Reporting.MonthSum;

import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;

public class ReportMonthSum extends BasicReport{
	File dir = null;
	String dateFormat = "dd.MM.yyyy HH:mm";
	String fileDateFormat = "ddMMyyyyHHmmss";
	/**
	 * Both flags come from report parameters in the constructor and are copied onto the table in
	 * generateTables.
	 */
	boolean showSum = false;
	boolean showFromTill = false;
	boolean showMinMax = false;
	

	public ReportMonthSum(Report report) throws Exception{
		super(report);
		showSum=report.getParaBoolean("SHOW_SUM");
		showFromTill=report.getParaBoolean("SHOW_FROM_TILL");
		// Replaces the default pattern set on the field, so any later use of dateFormat yields the
		// month name, matching the row labels in generateTables.
		dateFormat="MMMMM";
		// dir stays null when no folder name is given, which makes execute skip executeDir; a name
		// that points to no existing folder aborts construction.
		if(report.getDirName()!=null && report.getDirName().length()>0){
			dir=new File(report.getDirName());
			if(!dir.exists())
				throw new Exception("Folder: "+report.getDirName()+" not exists");
		}
	}
	
	
	/**
	 * Tables must exist before either writer runs, since both read tableList.
	 */
	public void execute() throws Exception{
		generateTables();
		if(report.oneFile())
			writeAll();
		else if(dir!=null)
			executeDir();
	}
	
	/**
	 * Renders the tables into the caller's writer instead of a file, for printing.
	 */
	public void writeAllPrint(Writer fw) {
		generateTables();
		writeAllHTML(fw);
	}
	
	/**
	 * If the file type matches none of the three branches, file stays null and the mail step gets
	 * an empty list; write errors are printed and mailing is still attempted.
	 */
	public void writeAll(){
		File file=null;
		// file types: 0 = HTML, 1 = CSV, 2 = Excel
		if(report.getFileType()==Report.FILETYPE_HTML){
			file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".html");
			try {
				OutputStreamWriter fw=Toolbox.getFileWriter(file);
				writeAllHTML(fw);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(report.getFileType()==Report.FILETYPE_EXCEL){
			file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".xls");
			writeAllExcel(file);
		}
		else if(report.getFileType()==Report.FILETYPE_CSV){
			file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".csv");
			writeAllCSV(file);
		}
		try {
			ArrayList <File> fileList=new ArrayList<File>();
			if(file!=null)
				fileList.add(file);
			checkWriteMail(report, fileList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes one file per table into the report folder, named from the table's file name, and
	 * defaults to HTML for any type other than Excel or CSV; generateTables adds one table per
	 * call.
	 */
	public void executeDir() throws Exception{
		File file=null;
		ArrayList <File> fileList=new ArrayList<File>();
		int pos=0;
		setMax(tableList.size());
		for(MyTable table:tableList){
			pos++;
			reportProgress(pos);
			if(report.getFileType()==Report.FILETYPE_EXCEL){
				file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(table.getNameForFile(), fileDateFormat)+".xls");
				createFileEXCEL(file, table);
			}
			else if(report.getFileType()==Report.FILETYPE_CSV){
				file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(table.getNameForFile(), fileDateFormat)+".csv");
				createFileCSV(file, table);
			}
			else{
				file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(table.getNameForFile(), fileDateFormat)+".html");
				createFileHTML(file, table);
			}
			if(file!=null)
				fileList.add(file);
		}
		// Passes objectList, set by monthObjects, along with the written files.
		checkWriteMail(report, objectList, fileList);
	}
	
	/**
	 * Returns one MonthObject per series: one per medium for Structure and ClearingPoint objects,
	 * and one per object for MeasurePos, StructureDataSource and Channel; objects of any other
	 * type are skipped.
	 */
	public ArrayList <MonthObject> monthObjects(){
		ArrayList <MonthObject> list = new ArrayList <MonthObject>();
		Structure structure=null;
		Channel channel=null;
		StructureDataSource structureDataSource=null;
		ClearingPoint clearingPoint=null;
		MeasurePos measurePos=null;
		MonthObject monthObject=null;
		
		try{
			objectList=report.userObjects();
			// Truncates the from-time to midnight on January 1 in the default time zone; a
			// from-time in mid-March yields myFrom at the start of that January and myTill one
			// year later, so each loop below runs twelve times.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(report.getFromTime());
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, 0);
			long myFrom = c.getTimeInMillis();
			c.add(Calendar.YEAR,1);
			long myTill = c.getTimeInMillis();
			long from=0;
			double sum=0;
			// The same Calendar is reused; each series resets it to myFrom before stepping month
			// by month.
			for(DBObject dbObject:objectList){
				if(dbObject instanceof Structure){
					structure=(Structure)dbObject;
					for(Medium medium:structure.mediums()){
						// The medium decides whether getSum later totals or averages this series.
						monthObject = new MonthObject(structure.getName()+" ["+medium.getName()+" in "+medium.getUnit()+"]", medium.canSum());
						c.setTimeInMillis(myFrom);
						while(c.getTimeInMillis()<myTill){
							from=c.getTimeInMillis();
							// Advancing the calendar before the query makes each window run from
							// the start of one month to the start of the next, so months of
							// different lengths are handled by Calendar.
							c.add(Calendar.MONTH,1);
							sum=0;
							sum+=structure.getSum(medium, from, c.getTimeInMillis());
							monthObject.add(from, sum);
						}
						list.add(monthObject);
					}
				}
				else if(dbObject instanceof ClearingPoint){
					clearingPoint=(ClearingPoint)dbObject;
					for(Medium medium:clearingPoint.mediums()){
						// Unlike structures, the label carries only the unit, not the medium name.
						monthObject = new MonthObject(clearingPoint.getName()+" ["+medium.getUnit()+"]", medium.canSum());
						c.setTimeInMillis(myFrom);
						while(c.getTimeInMillis()<myTill){
							from=c.getTimeInMillis();
							c.add(Calendar.MONTH,1);
							sum=clearingPoint.getSum(medium, from, c.getTimeInMillis());
							monthObject.add(from, sum);
						}
						list.add(monthObject);
					}
				}
				else if(dbObject instanceof MeasurePos){
					measurePos=(MeasurePos)dbObject;
					monthObject = new MonthObject(measurePos.getName()+" ["+measurePos.getUnit()+"]", measurePos.getMedium().canSum());
					c.setTimeInMillis(myFrom);
					while(c.getTimeInMillis()<myTill){
						from=c.getTimeInMillis();
						c.add(Calendar.MONTH,1);
						sum = measurePos.getSum(from, c.getTimeInMillis());
						monthObject.add(from, sum);
					}
					list.add(monthObject);
				}
				else if(dbObject instanceof StructureDataSource){
					structureDataSource=(StructureDataSource)dbObject;
					monthObject = new MonthObject(structureDataSource.getName()+" ["+structureDataSource.getUnit()+"]", structureDataSource.getMedium().canSum());
					c.setTimeInMillis(myFrom);
					while(c.getTimeInMillis()<myTill){
						from=c.getTimeInMillis();
						c.add(Calendar.MONTH,1);
						sum = structureDataSource.getSum(from, c.getTimeInMillis());
						monthObject.add(from, sum);
					}
					list.add(monthObject);
				}
				else if(dbObject instanceof Channel){
					channel=(Channel)dbObject;
					monthObject = new MonthObject(channel.getName()+" ["+channel.getUnit()+"]", channel.getMedium().canSum());
					c.setTimeInMillis(myFrom);
					while(c.getTimeInMillis()<myTill){
						from=c.getTimeInMillis();
						c.add(Calendar.MONTH,1);
						sum = channel.getSum(from, c.getTimeInMillis());
						monthObject.add(from, sum);
					}
					list.add(monthObject);
				}
			}
			return list;
		}
		catch(Exception e){e.printStackTrace();}
		return list;
	}
	
	/**
	 * Creates a single table; column 0 holds the month name and column n holds the n-th series, so
	 * with three series rowSize is 4.
	 */
	public void generateTables(){
		try{
			ArrayList <MonthObject> monthObjectList = monthObjects();
			setMax(monthObjectList.size());
			int pos=0;
			MyTable table = null;
			table = new MyTable();
			table.setShowSum(showSum);
			table.setShowFromTill(showFromTill);
			tableList.add(table);
			// The title date is the time the report runs, while the from and till dates repeat the
			// calendar year computed in monthObjects.
			table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(report.getFromTime());
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, 0);
			long myFrom = c.getTimeInMillis();
			c.add(Calendar.YEAR,1);
			long myTill = c.getTimeInMillis();
			table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy",myFrom));
			table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy",myTill));
			table.setNameObject(report.getName());
			table.setTitle("Report: "+report.getName());
			// The first header's second line labels the row of totals only when sums are shown.
			if(showSum)
				table.addHeader("Zeit","Summe:",20);
			else
				table.addHeader("Zeit","",20);
			int rowSize=monthObjectList.size()+1;
			MyRow myRow=null;
			int col=0;
			for(MonthObject object:monthObjectList){
				pos++;
				reportProgress(pos);
				col++;
				// Each series header shows its total or average from getSum, so averaged media
				// show a mean here, not a sum.
				table.addHeader(object.getName(), FOFormat.formatNumber(object.getSum(),3), 20);
				for(MonthValue monthValue:object.values()){
					// The month start time is the row key, and every row is created with room for
					// all columns.
					myRow=table.getRow(monthValue.getDate(), rowSize);
					myRow.setValue(col, monthValue.getValue());
					// Rewritten for every series, giving the same month-name label each time.
					myRow.setValue(0, Toolbox.getTimeString("MMMMM",monthValue.getDate()));
				}
			}
		}
		catch(Exception ex){
			addError(this,ex);
			ex.printStackTrace();
		}
	}
	
}
