/*
 * Builds one table per device in the report's user objects, with a time column followed by one
 * column per channel. Rows are keyed by timestamp and filled from each channel's time values over
 * the report range. execute() builds every table, then writes one combined file through writeAll,
 * or one file per table through executeDir when the report is not one-file and a directory is set.
 * Either path ends in checkWriteMail. With USE_START_PERIOD, rows are keyed one period earlier
 * using getDateBeforeLong.
 */
package frontoffice.Database.Reporting.Communication;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class ReportDevice extends BasicReport{
	File dir=null;
	
	String dateFormat = "dd.MM.yyyy HH:mm";
	String fileDateFormat = "ddMMyyyyHHmmss";
	
	
	boolean showSum 		= false;
	boolean showFromTill  	= false;
	boolean useStartPeriod	= false;
	
	public ReportDevice(Report r) throws Exception{
		super(r);
		
		showSum = r.getParaBoolean("SHOW_SUM");
		showFromTill  = r.getParaBoolean("SHOW_FROM_TILL");
		useStartPeriod = r.getParaBoolean("USE_START_PERIOD");
		
		// These period values get date-only labels.
		if((report.getPeriod() ==  2592000) || (report.getPeriod() ==  604800) || (report.getPeriod() ==  86400)){			
			this.dateFormat = "dd.MM.yyyy";	
		}
		
		// The directory is created if it is missing; if it still does not exist, construction
		// fails. With no directory name, dir stays null and per-table output is skipped.
		if(r.getDirName() != null && r.getDirName().length() >0){
			dir = new File(r.getDirName());
			if(!dir.exists()){
				try{
					dir.mkdirs();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(!dir.exists()){
				throw new Exception("Folder: " + r.getDirName() + " not exists");
			}
		}
	}

	@Override
	public long getDateBeforeLong(long time){
		// Steps the time back one report period through MeasurePos.stepTimeBack. A period of zero
		// or less returns the time unchanged.
		long ret = time;
		if(report.getPeriod() > 0){
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			MeasurePos.stepTimeBack(report.getPeriod(), c);
			ret = c.getTimeInMillis();
		}
		return ret;
	}
	
	@Override
	public Date getDateBefore(Date date){
		// Same rule as getDateBeforeLong, for a Date.
		Date ret = date;
		if(report.getPeriod() > 0){
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			MeasurePos.stepTimeBack(report.getPeriod(), c);		
			ret = c.getTime();
		}
		return ret;
	}	

	
	public void execute(){
		generateTables();
		if(report.oneFile()){
			writeAll();
		}else{
			if(dir != null){
				executeDir();
			} 
		}
	}
	@Override
	public void writeAllPrint(Writer fw){
		generateTables();
		writeAllHTML(fw);
	}
	
	public void writeAll(){
		File file = null;
		if(report.getFileType() == Report.FILETYPE_HTML){
			file = new File(report.getDirName() + System.getProperty("file.separator") + getReport().getFileName(this.fileDateFormat) + ".html");			
			OutputStreamWriter fw;
			try {
				// FileWriter writes in the platform default charset.
				fw = new FileWriter(file);
				writeAllHTML(fw);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}else if(report.getFileType() == Report.FILETYPE_EXCEL){
			file = new File(report.getDirName() + System.getProperty("file.separator") + getReport().getFileName(this.fileDateFormat)+".xls");			
			writeAllExcel(file);			
		}else if(report.getFileType() == Report.FILETYPE_CSV){
			file = new File(report.getDirName() + System.getProperty("file.separator") + getReport().getFileName(this.fileDateFormat) + ".csv");
			writeAllCSV(file);			
		}
		try{
			ArrayList<File> fileList = new ArrayList<File>();
			if(file != null){
				fileList.add(file);
			}
			 checkWriteMail(getReport(),fileList);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}	
		
	
	/**
	 * Writes each table to its own file, named from the table's nameForFile. Any type other than
	 * Excel or CSV falls through to HTML. The files are then mailed together with objectList.
	 */
	public void executeDir(){			
		MyTable table=null;
		File file = null;
		
		ArrayList<File> fileList = new ArrayList<File>();		
		int pos = 0;
		try{
						
			setMax(this.tableList.size());
			
			for (Iterator iterator = tableList.iterator(); iterator.hasNext();) {
				table =(MyTable) iterator.next();
				pos++;
				reportProgress(pos);
	
				if(report.getFileType() == Report.FILETYPE_EXCEL){
					file = new File(report.getDirName() + System.getProperty("file.separator") + getReport().getFileName(table.getNameForFile(),this.fileDateFormat)+".xls");
					
					createFileEXCEL(file,table);
					
					
				}else if(report.getFileType() == Report.FILETYPE_CSV){
					file = new File(report.getDirName() + System.getProperty("file.separator") + getReport().getFileName(table.getNameForFile(),this.fileDateFormat) + ".csv");
					createFileCSV(file,table);									
				}else{
					file = new File(report.getDirName() + System.getProperty("file.separator") + getReport().getFileName(table.getNameForFile(),this.fileDateFormat) + ".html");
				 	createFileHTML(file,table);
				}		
				if(file != null){
					fileList.add(file);
				}		 	
			}

			checkWriteMail(getReport(),this.objectList,fileList);		
		}catch(Exception ex){			
			ex.printStackTrace();
		}
	}
	public void generateTables(){
			Channel channel=null;
			MyTable table=null;
			Device device = null;
	        MyRow myrow = null;
	        
		try{
			// The default day start hour applies except for the monthly and daily periods, which
			// take the hour of the from time. Example: from 06:00 with the daily period gives
			// startHour 6.
			int startHour = FODate.getDayStartHour();
			Calendar ch = Calendar.getInstance();
			ch.setTimeInMillis(report.getFromTime());
			if(report.getPeriod() ==  2592000 || report.getPeriod() == 86400){
				startHour = ch.get(Calendar.HOUR_OF_DAY);
			}
				
			this.objectList = this.getReport().userObjects();
			
			setMax(this.getObjectList().size());
	
			
			int pos=0;
			for (Iterator iterator = this.objectList.iterator(); iterator.hasNext();) {
				device =(Device) iterator.next();
				
				pos++;
				reportProgress(pos);
				
				table = new MyTable();				
				table.setDigit(this.getDigits());
				
				table.setShowSum(showSum); 
				table.setShowFromTill(showFromTill);
				
				tableList.add(table);
				table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
				table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
				table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));
				table.setNameObject((device.getName()));
				
				table.setTitle("Report für das Gerät: " + device.getName());				
				
				// Column 0 holds the time; its footer shows the sum label when sums are on.
				if(showSum){
					table.addHeader("Zeit","Summe:");
				}else{
					table.addHeader("Zeit","");
				}
				
				ArrayList<Integer> channelNrList = new ArrayList<Integer> ();
				
				for (Iterator iterator2 = device.channels().iterator(); iterator2
						.hasNext();) {
					channel = (Channel) iterator2.next();
					channelNrList.add(channel.getChannelNr());	
					
					// A channel gets a summed column only if sums are enabled and it can sum.
					if(showSum && channel.canSum()){
						table.addHeaderSum(channel.getName() + " ["+channel.getUnit()+"]");
					}else{
						table.addHeader(channel.getName() + " ["+channel.getUnit()+"]","");
					}										
				}			
								
				// One cell per channel plus the time column.
				int rowSize = device.channels().size() + 1;
				
				int index=0;
										
				// This loop walks device.channels() in the same order as the header loop, so
				// index, which starts at 1, lines up with that channel's header.
				for (Iterator iterator2 = device.channels().iterator(); iterator2
						.hasNext();) {
					channel = (Channel) iterator2.next();
					index++;							
					
					// Channels share rows by timestamp; a time that only some channels have leaves
					// the other cells of that row unset.
					for (TimeValue t: channel.timeValues(this.report.getPeriod(), this.report.getFromTime(), this.report.getTillTime(), startHour)) {
						
						if(useStartPeriod){
							// Example: with the monthly period, a value stamped 01.04 is keyed
							// under 01.03.
							myrow = table.getRow(getDateBeforeLong(t.getTime()), rowSize);
						}else{
							myrow = table.getRow(t.getTime(), rowSize);
						}						
						myrow.setValue(index, t.getCorrectedValue());
					}
				}
				
			}			
			
		}catch(Exception ex){
			// The error is recorded, and the remaining devices are not processed.
			addError(this, ex);
			ex.printStackTrace();
		}
	}
}
