/*
 * Builds an energy peak report with one table and one row per selected object that exposes time
 * values; objects of any other kind are skipped. Each row holds the highest power value and the
 * energy sum for two consecutive month windows that come before the report start. generateTables
 * fills the table list kept by BasicReport. execute then writes either one file through writeAll
 * or one file per table through executeDir, and both paths hand the written files to
 * checkWriteMail. writeAllPrint renders the same tables as HTML to a writer that the caller
 * supplies.
 */
package frontoffice.Database.Reporting.EnergyPeak;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;
import frontoffice.Database.FODate;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

public class ReportEneryPeak extends BasicReport {
	/**
	 * Report output directory, set at the end of the constructor after checkDir has run for the
	 * report.
	 */
	File dir=null;
	/**
	 * Only switched to a date-only pattern by the constructor, so that whole-day periods show no
	 * time.
	 */
	String dateFormat = "dd.MM.yyyy HH:mm";
	/**
	 * Timestamp pattern passed to report.getFileName to build each output file name.
	 */
	String fileDateFormat = "ddMMyyyyHHmmss";
	boolean showSum=false;
	boolean showFromTill=false;
	boolean showMinMax=false;

	/**
	 * Reads the display flags from the report parameters before the output directory is resolved.
	 */
	public ReportEneryPeak(Report report) throws Exception {
		super(report);
		showSum=report.getParaBoolean("SHOW_SUM");
		showFromTill=report.getParaBoolean("SHOW_FROM_TILL");
		showMinMax=report.getParaBoolean("SHOW_MIN_MAX",true);
		// month, week or day period in seconds
		if(report.getPeriod()==2592000 ||
		   report.getPeriod()==604800 ||
		   report.getPeriod()==86400) {
			dateFormat="dd.MM.yyyy";
		}
		checkDir(report);
		dir=new File(report.getDirName());
	}

	/**
	 * Tables are generated first because both output paths only iterate over tableList.
	 */
	public void execute() throws Exception {
		generateTables();
		if(report.oneFile()) {
			writeAll();
		} else {
			if(dir!=null) {
				executeDir();
			}
		}
	}

	@Override
	public void writeAllPrint(Writer fw) {
		generateTables();
		writeAllHTML(fw);
	}

	/**
	 * The report file type picks the extension and the writer. For an unknown type, file stays
	 * null and checkWriteMail receives an empty list. Write errors are printed, and the mail step
	 * still runs.
	 */
	public void writeAll() {
		File file=null;
		if(report.getFileType()==Report.FILETYPE_HTML) {
			file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".html");
			try {
				OutputStreamWriter fw=Toolbox.getFileWriter(file);
				writeAllHTML(fw);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else if(report.getFileType()==Report.FILETYPE_EXCEL) {
			file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".xls");
			writeAllExcel(file);
		} else if(report.getFileType()==Report.FILETYPE_CSV) {
			file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".csv");
			writeAllCSV(file);
		}
		try {
			ArrayList<File> fileList=new ArrayList<File>();
			if(file!=null) {
				fileList.add(file);
			}
			checkWriteMail(report,fileList);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one file per table. Any type that is neither Excel nor CSV falls through to HTML, so
	 * file is never null here. Progress runs from 1 to the number of tables.
	 */
	public void executeDir() throws Exception {
		File file=null;
		ArrayList<File> fileList=new ArrayList<File>();
		int pos=0;
		setMax(tableList.size());
		for(MyTable table:tableList) {
			pos++;
			reportProgress(pos);
			if(report.getFileType()==Report.FILETYPE_EXCEL) {
				file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(),fileDateFormat) + ".xls");
				createFileEXCEL(file,table);
			} else if(report.getFileType()==Report.FILETYPE_CSV) {
				file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(),fileDateFormat) + ".csv");
				createFileCSV(file,table);
			} else {
				file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(),fileDateFormat) + ".html");
				createFileHTML(file,table);
			}
			if(file!=null) {
				fileList.add(file);
			}
		}
		checkWriteMail(report,objectList,fileList);
	}

	public void generateTables() {
		try {
			DBObject object=null;
			objectList=report.userObjects();
			// pos counts every object, including skipped ones, so progress can reach the maximum
			// set here.
			setMax(objectList.size());
			TimeValueInterface myObject = null;
            Iterator<DBObject> it = objectList.iterator();
            int pos=0;
			MyTable table=new MyTable();
			table.setShowSum(showSum);
			table.setShowFromTill(showFromTill);
            tableList.add(table);
			table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
			table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm",report.getFromTime()));
			table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm",report.getTillTime()));
			table.setNameObject("EnergyPeak");
			table.setTitle("");
			
			// the two months before the report start month
			long fromLast=FODate.getMonth(report.getFromTime(),-2);
			// Both windows are derived from the report start: the earlier one runs from month
			// offset -2 to -1, the later one from -1 to 0.
			long tillLast=FODate.getMonth(report.getFromTime(),-1);
			
			// The header labels use each window's start time, so both columns name the month in
			// which that window begins.
			String monthLast=Toolbox.getTimeString("MMMMM, yyyy",fromLast);
			
			long fromCurrent=FODate.getMonth(report.getFromTime(),-1);
			long tillCurrent=FODate.getMonth(report.getFromTime(),0);
			
			String monthCurrent=Toolbox.getTimeString("MMMMM, yyyy",fromCurrent);
			
			table.addHeader("Name",30);
			table.addHeader(monthLast+" [Peak]",22);
			table.addHeader(monthCurrent+" [Peak]",22);
			table.addHeader("Unit");
			table.addHeader(monthLast+" [Work]",22);
			table.addHeader(monthCurrent+" [Work]",22);
			table.addHeader("Unit");
           	
            MyRow myRow=null;
            long index=0;
        	// With the seven headers above, every row gets cells 0 to 6.
        	int rowSize=table.getHeaderSize();
			
        	TimeValue peakLast=null;
        	TimeValue peakCurrent=null;
        	String name=null;
			while(it.hasNext()) {
				pos++;
				reportProgress(pos);
				object=it.next();
				// Objects that are not time-value sources get no row and do not advance index, so
				// the rows stay contiguous.
				if(object instanceof TimeValueInterface) {
					myObject=(TimeValueInterface)object;
					// Channels are shown as device name, slash, channel name, so channels with the
					// same name on different devices can be told apart.
					if(myObject instanceof Channel) {
						Channel channel=(Channel)myObject;
                		name=channel.getDevice().getName()+"/"+channel.getName();
					} else {
						name=myObject.getName();
					}
                	
					peakLast=getPeak(myObject,fromLast,tillLast);
					peakCurrent=getPeak(myObject,fromCurrent,tillCurrent);
					
				    myRow=table.getRow(index,rowSize);
				    
	                myRow.setValue(0,name);
	                // Each peak and each sum is formatted with 3 decimal places.
	                myRow.setValue(1,FOFormat.formatNumber(peakLast.getValue(),3));
	                myRow.setValue(2,FOFormat.formatNumber(peakCurrent.getValue(),3));
	                myRow.setValue(3,myObject.getPowerUnit());
	                
	                myRow.setValue(4,FOFormat.formatNumber(myObject.getSum(fromLast,tillLast),3));
	                myRow.setValue(5,FOFormat.formatNumber(myObject.getSum(fromCurrent,tillCurrent),3));
	                myRow.setValue(6,myObject.getUnit());
	                
	                index++;
				}
            }
		} catch(Exception ex) {
			addError(this,ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Scans the power samples in the window and keeps the largest one, starting from value 0.0 at
	 * time 0. Because the comparison is >=, a tie goes to the later sample: for the values 5, 8, 8
	 * the second 8 and its time are returned. An empty window, or one with only negative values,
	 * returns 0.0 at time 0.
	 */
	public TimeValue getPeak(TimeValueInterface timeValueObject,long from,long till) {
    	TimeValue ret=new TimeValue(0L,0.0);
    	for(TimeValue timeValue:timeValueObject.powerTimeValues(from,till)) {
    		if(timeValue.getValue()>=ret.getValue()) {
				ret.setValue(timeValue.getValue());
				ret.setTime(timeValue.getTime());
			}
    	}
    	return ret;
	}
}
