/*
 * Exports the values of the report's user channels as one comma-separated table, with one row per
 * minute timestamp and one column per channel. The file goes into the report directory and is then
 * passed on to the mail step. The constructor makes sure the target directory exists. execute
 * opens the file writer and hands it to writeAll, which printing also uses, with an HTML line
 * break added. writeAll first gathers all rows in a map keyed by the formatted time, then writes
 * the header, re-sorts the keys by parsed time, writes the rows and closes the writer.
 */
package frontoffice.Database.Reporting.Customer.EADS;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;

public class ReportEADS extends BasicReport {

	File dir=null;
	/**
	 * Minute resolution: values of different channels that fall in the same minute share one
	 * output row, and sortByTime parses the keys back with this same pattern.
	 */
	String dateFormat="dd/MM/yyyy HH:mm";
	String fileDateFormat="yyyy_MM_dd_HH";
	
	boolean showSum=false;
	boolean showFromTill=false;
	
	public ReportEADS(Report report) throws Exception {
		super(report);
		// Without a directory name, dir stays null and no check is made; when a name is given but
		// the folder can't be created, construction fails with an exception.
		if (report.getDirName()!=null && report.getDirName().length()>0)
		{
			dir=new File(report.getDirName());
			
			if (!dir.exists()) {
				try{
					dir.mkdirs();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!dir.exists())
				throw new Exception("Folder: "+report.getDirName()+ " not exists");
		}
	}
	
	public void execute() {
		// The file name comes from the report with the prefix CA_UNT and the hourly stamp pattern,
		// plus a .csv extension.
		File file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName("CA_UNT",fileDateFormat)+".csv");
		OutputStreamWriter fw;
		try {
			fw = Toolbox.getFileWriter(file);
			writeAll(fw,false);
			//-------------- Versand Mail ----------------------
			ArrayList<File> fileList=new ArrayList<File>();
			// Only a file that received data is attached; checkWriteMail still runs with an empty
			// list.
			if (file!=null && file.length()>0)
				fileList.add(file);
			checkWriteMail(report,fileList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void writeAllPrint(Writer fw) {
		writeAll(fw,true);
	}
	
	public void writeAll(Writer fw,boolean addBreak) {

		try {
			ArrayList<Channel> channelList=report.userChannelObjects();
			setMax(channelList.size());
			TreeMap<String,ArrayList<String>> map=new TreeMap<String, ArrayList<String>>();
			int pos=0;
			String time=null;
			ArrayList<String> headerList=new ArrayList<String>();
			ArrayList<String> valueListString=null;
			
			headerList.add("Timestamp");
			
			long tillTime=report.getTillTime();
			Calendar c=Calendar.getInstance();
			long fromTime=report.getFromTime();

			for (Channel channel : channelList) {

				// time type 5: period ends at the device's last time stamp
				if (report.getTimeType()==Report.TIMETYPE_DAY) {
					tillTime=channel.getDevice().getLastTimeStamp();
					// A last time stamp below this threshold is not used, and the report's own
					// till time applies instead.
					if (tillTime<100000000)
						tillTime=report.getTillTime();
					c.setTimeInMillis(tillTime);
					c.add(Calendar.DAY_OF_YEAR, -report.getDays());
					c.set(Calendar.MILLISECOND, 0);
					c.set(Calendar.SECOND, 0);
					// Example: a till time of 10:15:42.500 with getDays 7 gives a from time seven
					// days earlier at 10:15:00.000. In other time types the report's from/till
					// range is used for every channel.
					fromTime=c.getTimeInMillis();
				}

				// pos is the 1-based channel index and matches the column in each row list, where
				// slot 0 holds the time string.
				pos++;
				reportProgress(pos);
				headerList.add(channel.getName().replace(",", "_"));
					
				for (TimeValue t : channel.timeValues(channel.getPeriod(), fromTime, tillTime)){
									
					time=Toolbox.getTimeString(dateFormat,t.getTime());
									
					valueListString=map.get(time);
					// First value at this minute: a row of channel count plus one entries is
					// created, the time followed by empty strings, so channels without a value
					// here leave an empty cell.
					if (valueListString==null) {
						valueListString=new ArrayList<String>(channelList.size()+1);
						valueListString.add(time);
						for (int x=0;x<channelList.size();x++) 
							valueListString.add("");
						map.put(time, valueListString);
					}
					valueListString.set(pos,t.getValue()+"");
				}
			}
			int i=0;
			String end="\r\n";
			// For print output each line ends with a CR LF pair followed by <br>.
			if (addBreak)
				end+="<br>";
					
			for (String h : headerList){
				i++;
				fw.write(h);
				if (i<headerList.size())
					fw.write(",");
				else fw.write(end);
			}
					
			ArrayList<String> timeList=new ArrayList<String>(map.keySet());
			// The TreeMap orders keys as text, which, with the day first, puts the 2nd of one
			// month before the 15th of an earlier month; sorting by parsed time restores
			// chronological order.
			sortByTime(timeList);
					
			for (String k : timeList){					
				valueListString=map.get(k);
				i=0;
				for (String v : valueListString){
					i++;
					if (v!=null) fw.write(removeP(v));
					else fw.write("");
					if (i<valueListString.size()) fw.write(",");
					else fw.write(end);
				}
			}
			fw.flush();
			// The writer is closed here, so callers must not write to it afterwards.
			fw.close();		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}		
		
	public synchronized void sortByTime(ArrayList<String> list) {

		Comparator<String> myComparator = new Comparator<String>() {
			
			@Override
			public int compare(String first, String second) {
				// Orders by the difference of the parsed times, in whole seconds.
				return (int)((Toolbox.getUTC(first,dateFormat)-Toolbox.getUTC(second,dateFormat))/1000);
			}
		};
		Collections.sort(list,myComparator);
	}

	/**
	 * Drops a trailing .0 or .00 from a number string: 12.0 and 12.00 become 12, while 12.05 is
	 * kept; the index must be above 0, so text that starts with .0 is left unchanged.
	 */
	public String removeP(String text) {
		String ret=text;
		int i=ret.indexOf(".0");
		if (i>0 && (ret.endsWith(".0") || ret.endsWith(".00")))
			ret=ret.substring(0,i);
		return ret;
	}

	
}
