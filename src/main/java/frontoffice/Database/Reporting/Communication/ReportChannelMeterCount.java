/*
 * Builds one table of meter readings with one row per channel. Each row has label columns, then
 * one column per sampling point, running from the start of the report period to its end or to now,
 * whichever is earlier. A current-time column can be added at the end. channels() gathers the
 * channels and sets the report names on them and their devices; it also sets hasObjects, which
 * generateTables reads when it picks a header label. execute() builds the table and, only if that
 * succeeded, writes the report's file type and hands the file to checkWriteMail.
 */
package frontoffice.Database.Reporting.Communication;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MPDataSource;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ReportChannelMeterCount extends BasicReport{
	
	public static final String SHOW_CALC_VALUE		= "SHOW_CALC_VALUE";
	public static final String SHOW_FROM_TILL		= "SHOW_FROM_TILL";  

	public static final String USE_DEVICELOCATION	= "USE_DEVICELOCATION"; 
	public static final String USE_METER_NAME		= "USE_METER_NAME"; 
	public static final String SHOW_CURRENT_VALUE	= "SHOW_CURRENT_VALUE";
	
	
	File dir=null;
	/**
	 * Set when generateTables throws; execute then skips writing, but writeAllPrint does not check
	 * it.
	 */
	private boolean generationFailed = false;
	String dateFormat = "dd.MM.yyyy HH:mm";
	String fileDateFormat = "ddMMyyyyHHmmss";
	
	WritableWorkbook workbook= null;
	WritableSheet sheet	= null;

	boolean showCalcValue		= false;
	boolean showFromTill  		= false;
	boolean useDeviceLocation 	= false;
	boolean useMeterName 		= false;
	
	/**
	 * Set by channels() once any channel comes from a structure data source; it only changes the
	 * label of the second header column, never the column count.
	 */
	boolean hasObjects			= false;
	
	boolean showCurrentValue	= false;
	
	public ReportChannelMeterCount(Report r) throws Exception{
		super(r);
		
		showCalcValue = r.getParaBoolean(SHOW_CALC_VALUE);
		showFromTill  = r.getParaBoolean(SHOW_FROM_TILL);
		showCurrentValue = r.getParaBoolean(SHOW_CURRENT_VALUE);
		
		this.useDeviceLocation = r.isUseDeviceLocation();
		this.useMeterName = r.isUseMeterName();
		
		// These are the period values that generateTables steps by month, week and day, so their
		// labels drop the time of day.
		if((r.getPeriod() == 2592000) || (r.getPeriod() == 604800) || (r.getPeriod() == 86400)){			
			this.dateFormat = "dd.MM.yyyy";	
		}
		
		checkDir(r);
		
		dir = new File(r.getDirName());
	}
	
	 
	
	public void execute(){
		// Reset first so a failure from an earlier run does not suppress this one.
		generationFailed = false;
		generateTables();
		if(!generationFailed){
			writeAll();
		}
	}
	@Override
	public void writeAllPrint(Writer fw){
		generateTables();
		writeAllHTML(fw);
	}
	
	public void writeAll(){
		File file = null;
		// Only the HTML, Excel and CSV types produce a file; for any other type file stays null
		// and checkWriteMail gets an empty list.
		if(report.getFileType() == Report.FILETYPE_HTML){
			file = new File(report.getDirName() + System.getProperty("file.separator") + getReport().getFileName(fileDateFormat) + ".html");			
			OutputStreamWriter fw;
			try {
				fw = Toolbox.getFileWriter(file);
				writeAllHTML(fw);
			} catch (Exception e) {
				// A write failure is only printed, and the mail step below still runs.
				e.printStackTrace();
			}			
		}else if(report.getFileType() == Report.FILETYPE_EXCEL){
			file = new File(report.getDirName() + System.getProperty("file.separator") + getReport().getFileName(fileDateFormat)+".xls");			
			writeAllExcel(file);			
		}else if(report.getFileType() == Report.FILETYPE_CSV){
			file = new File(report.getDirName() + System.getProperty("file.separator") + getReport().getFileName(fileDateFormat) + ".csv");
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
	 * Direct channels qualify if they are meter-count channels or have meter relations, and their
	 * device keeps its own name as report label. Structure sources of type 3 give their channel,
	 * and type 6 give the channel found via the measure position; these qualify only as
	 * meter-count channels. Such channels take the source name, and their device takes the
	 * structure name. Names are set on the shared objects, so a channel reached twice shows the
	 * last names assigned.
	 */
	public ArrayList<Channel> channels() throws Exception{
		ArrayList<Channel> channelList = report.userChannelObjects();
		ArrayList<Channel> ret = new ArrayList<Channel>();
		for(Channel c: channelList){
			if(c.getType() == Channel.TYPE_METERCOUNT || c.channelMeterRels().size() > 0){	
				c.getDevice().setNameInReport(c.getDevice().getName());
				ret.add(c);
			}
		}
		ArrayList<StructureDataSource> sourceList = report.userStructureDataSourceObjects();
		Channel channel = null;		
		for(StructureDataSource s: sourceList){
			if(s.getType() == 3){
				if(s.getChannel() != null && s.getChannel().getType() == Channel.TYPE_METERCOUNT){
					ret.add(s.getChannel());
					s.getChannel().setNameInReport(s.getName());
					s.getChannel().getDevice().setNameInReport(s.getStructure().getName());
					
					if(hasObjects == false){
						hasObjects = true;
					}
				}				
			}else if(s.getType() == 6){
				MeasurePos m = s.getMeasurePos();
				channel = getChannelFromMeasurePos(m);
				if(channel != null && channel.getType() == Channel.TYPE_METERCOUNT){
					ret.add(channel);
					channel.setNameInReport(s.getName());
					channel.getDevice().setNameInReport(s.getStructure().getName());
					
					if(hasObjects == false){
						hasObjects = true;
					}
				}
			}
		}
		return ret;		
	}
	
	/**
	 * Returns the channel of the first data source, in iteration order, that has a channel and
	 * whose validFrom is not after the report's from time. Returns null for a null position, when
	 * nothing matches, or on any exception. Example: with sources valid from 50 and 100 in that
	 * order and from time 80, the first one wins.
	 */
	public Channel getChannelFromMeasurePos(MeasurePos measurePos){
		
		Channel ret = null;
		try{
			if(measurePos == null){
				return ret;	
			}
			MPDataSource mp;
			for (Iterator iterator = measurePos.mpDataSources().iterator(); iterator.hasNext();) {
				mp = (MPDataSource)iterator.next();				
				if(mp.getChannel() != null && mp.getValidFrom() <= this.getReport().getFromTime()){
					ret = mp.getChannel();
					break;
				}
			}		
		
		}catch(Exception e){
			e.printStackTrace();
		}		
		return ret;
	}
	public void generateTables(){
		Channel channel=null;
		MyRow  myRow = null;
		Long tl=null;

		try{
			ArrayList<Channel> channelList = channels();
			
			setMax(channelList.size());			

			TimeValue tv=null;		
			
			double value = 0;
			
			int index=0;
			int pos=0;					
			
			TreeMap<String,Long>map = new TreeMap<String,Long>();					
						
			ArrayList<String> dayList = new ArrayList<String>();
			String day = null;
			
			// Sampling points start from the truncated start calendar; each gets a label in day
			// format mapped to its timestamp.
			Calendar c = getStartCalendar();
			long tillTime = report.getTillTime();
			// Capping at now keeps future points out of the columns.
			if(tillTime > System.currentTimeMillis()){
				tillTime = System.currentTimeMillis();
			}
			// Example: from 15.03 10:30 with the monthly period gives points 01.03, 01.04, and so
			// on, each at 00:00, up to tillTime.
			while(c.getTimeInMillis() <= tillTime){

				day = Toolbox.getTimeString("dd.MM.yyyy", c.getTime());
				
				map.put(day, c.getTimeInMillis());
				dayList.add(day);				
				
				if(report.getPeriod() ==  31104000){
					c.add(Calendar.YEAR, 1);											
				}else if(report.getPeriod() ==  2592000){
					c.add(Calendar.MONTH, 1);							
				}else if(report.getPeriod() ==  604800){
					c.add(Calendar.WEEK_OF_YEAR, 1);												
				}else{
					c.add(Calendar.DAY_OF_YEAR, 1);											
				}										
			}	
			
			/*
			 *  add current Value 
			 * 
			 * */
			if(this.showCurrentValue){
				// The current reading's time is rounded with a 15*60 step, and its label includes
				// hours and minutes, so it never collides with a day label.
				long t = System.currentTimeMillis();
				t =	 TimeValue.round(t, 15*60);
				day = Toolbox.getTimeString("dd.MM.yyyy HH:mm", t);
				map.put(day, t);
				dayList.add(day);				
			}
			
			
			MyTable table = null;

				table = new MyTable();
				table.setShowSum(false);
				table.setNameForFile(report.getName());
				table.setNameObject("Kanal Zählerstand");										
				table.setShowFromTill(showFromTill);
				this.tableList.add(table);
				table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
				table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
				table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));
				table.setTitle("Kanal Zählerstand");
				table.setDigit(3);				

				// Header order must match the order in which the row cells are filled below:
				// location, device or object, meter name, channel, unit, then dates.
				if(useDeviceLocation){
					table.addHeader("Messort","",20);
				}
				if(hasObjects){
					table.addHeader("Objekt","",20);
				}else{
					table.addHeader("Gerät","",20);
				}
				if(useMeterName){
					table.addHeader("Zähler","",20);
				}
				table.addHeader("Kanal","",20);
				table.addHeader("Einheit","",10);				


				HashMap<Long, ArrayList<MyRow>> rows = new HashMap<Long, ArrayList<MyRow>>();	

				for (String date : dayList) {
					table.addHeader(date,"",14);					
				}
				
				// Header count fixes the row width passed to getRow.
				int rowSize = table.getHeaderSize();
				Debug.println("rowSize:" + rowSize);
					for (Iterator iterator = channelList.iterator(); iterator.hasNext();) {
					channel = (Channel) iterator.next();
					
					
					pos++;
					reportProgress(pos);		
						index = 0;

						
						// Rows are addressed by the channel's zero-based position in channelList.
						myRow = table.getRow(pos-1, rowSize);
						
						if(useDeviceLocation){
							myRow.setValue(index,channel.getDevice().getDeviceLocation().getName());
							index++;
						}
						
						myRow.setValue(index, channel.getDevice().getNameInReport());
						index++;
						
						if(useMeterName){
							// The channel's own meter name is preferred; the device's is used when
							// the channel's is null or empty.
							if(channel.getMeterName() != null && channel.getMeterName().length() >0){
								myRow.setValue(index, channel.getMeterName());
							}else{
								myRow.setValue(index, channel.getDevice().getMeterName());
							}
							index++;
						}
						
						myRow.setValue(index, channel.getNameInReport());
						index++;
						
						myRow.setValue(index,channel.getUnit());
						index++;						
													
						for (String date : dayList) {
							tl = map.get(date);
							if(tl != null){
								tv = channel.getMeterCount(tl);
								
							}else{
								tv = null;
							}
							
							// A missing timestamp or reading gives NaN. With showCalcValue, a
							// corrected value of 0 or below also gives NaN. Otherwise the raw
							// value is used.
							if(tv == null){
								value = Double.NaN;
							}else if(showCalcValue){
								if(tv.getCorrectedValue() > 0){
									value = tv.getCorrectedValue();									
								}else{
									value = Double.NaN;	
								}
							}else{
								value = tv.getValue();
							}							
							
							myRow.setValue(index, value);
							index++;							
						}						
						
				}			
			
		
			
		}catch(Exception ex){			
			ex.printStackTrace();
			// The table is already in tableList, so a failure leaves it partly filled.
			generationFailed = true;
		}
	}
	
	/**
	 * Truncates the from time to midnight. For the monthly period it moves to the 1st, and for the
	 * weekly period to the Monday of the same calendar week as the default locale defines it.
	 * Example: with a Sunday-first locale, Sunday 10.03 becomes Monday 11.03.
	 */
	public Calendar getStartCalendar(){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getReport().getFromTime());
		
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);
		
		if(this.getReport().getPeriod() ==  2592000){
			c.set(Calendar.DAY_OF_MONTH, 1);
		}else if(this.getReport().getPeriod() ==  604800){
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		}
		return c;
	}	
	

	
	/**
	 * Sorts in place by name using String.compareTo on the values Toolbox.nvl returns.
	 */
	public static synchronized void sortByName(ArrayList<Channel> list){
		Comparator<Channel> myComparator = new Comparator<Channel>() {
			@Override
			public int compare(Channel o1, Channel o2) {
				int result = 0;
				result = Toolbox.nvl(o1.getName()).compareTo(Toolbox.nvl(o2.getName()));
				return result;
			}			
		};		
		Collections.sort(list, myComparator);
	}	
	
	/**
	 * Sorts ascending in place; a null element makes compareTo throw NullPointerException.
	 */
	public static synchronized void sort(ArrayList<Long> list){
		Comparator<Long> myComparator = new Comparator<Long>() {
			@Override
			public int compare(Long o1, Long o2) {
				return o1.compareTo(o2);
			}			
		};		
		Collections.sort(list, myComparator);
	}	
	
}
