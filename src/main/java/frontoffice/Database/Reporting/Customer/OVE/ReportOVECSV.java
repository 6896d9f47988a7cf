/*
 * Exports daily meter readings for a report's channels as a semicolon-separated text file, an
 * Excel workbook, or an HTML-style print. For each meter-count channel, a calendar starts at the
 * report's start day, set to the day-start hour, and steps one day at a time up to the till time,
 * fetching one reading near each day start. A missing reading, or a channel that is not a meter
 * counter, is recorded as an error instead of a line. Lines are collected, sorted by time and then
 * by channel identity, and written after a "V;1.0;READING" header. After a successful file write,
 * the report's last time is set to the till time and stored, and the file is handed to
 * checkWriteMail.
 */
package frontoffice.Database.Reporting.Customer.OVE;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelDataSet;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.FODate;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.MyTokenizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;

public class ReportOVECSV extends BasicReport{
	
	
	/**
	 * Output path, chosen once in the constructor; both the CSV and the Excel writer write to this
	 * same path.
	 */
	File file = null;
	File dir = null;
	String dateFormat = "dd/MM/yyyy HH:mm";
	/**
	 * Timestamp pattern passed to report.getFileName, so each run gets a time-stamped file name.
	 */
	String fileDateFormat = "ddMMyyyyHHmmss";
	/**
	 * Channels of the report, loaded by execute and reloaded by getObjectList; createFileEXCEL
	 * reads this field directly, so it relies on execute having loaded it first.
	 */
	DBObjectList<Channel> objectList= null;

	
	
	public ReportOVECSV(Report report)throws Exception{

		super(report);
		
		// The directory is checked before the path is built from it.
		checkDir(report);
		dir = new File(report.getDirName());
		
		initFile();
		
	}

	/**
	 * Builds the path from the report directory, the platform file separator and the time-stamped
	 * name, with ".xls" or ".csv" chosen by the file type.
	 */
	private void initFile(){
		// file type 2 is Excel, everything else is written as CSV
		if(report.getFileType()==Report.FILETYPE_EXCEL)
			file = new File(report.getDirName() +  System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".xls");
		else
			file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".csv");
	}
	
	/**
	 * If loading the channels fails, the exception is only printed and objectList keeps its
	 * previous value. The Excel branch opens its own stream, while the CSV branch opens a writer
	 * here and passes it to writeAll.
	 */
	public void execute(){
		
		OutputStreamWriter fw = null;
		
		try{
			objectList =report.userChannelObjects();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		if(file!=null){
			if(report.getFileType()==Report.FILETYPE_EXCEL){
				createFileEXCEL();
			}else{
				try{
					fw = Toolbox.getFileWriter(file);
				}catch(IOException ex){
					ex.printStackTrace();
				}
				writeAll(fw);
			}
		}
		
	}
	
	
	public void executeDir(){
		
	}
	
	
	
	/**
	 * HTML variant of writeAll: it ends lines with <br>, formats values with four decimals, keeps
	 * leading minus signs in device names, and does not update the report's last time or send
	 * mail.
	 */
	@Override
	public void writeAllPrint(Writer fw){
		try{
			
			fw.write("<html>");
			
			setMax(getObjectList().size());

			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(report.getFromTime());
			
			// Snaps the start to the day-start hour of the start day. For example, a start of
			// 14:37 with a day-start hour of 6 becomes 06:00 on the same day, which is earlier
			// than the start itself.
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			
			long from = c.getTimeInMillis();
			// The till time is not snapped; a day is included only while its day-start moment is
			// before till.
			long till = report.getTillTime();
			
			ChannelDataSet channelDataSet = null;
			String channelName = null;
			String v = "";		
			ArrayList<OVELine> list = new ArrayList<OVELine>();

			OVELine oveLine = null;
			
			fw.write("V;1.0;READING;<br>");					
			
			for(Channel channel:objectList){
				
				if(channel.getType()==Channel.TYPE_METERCOUNT){
					
					// The default key is device name (at most 40 chars);channel name (at most 20
					// chars);channel number; — for example "Pump1;Counter;3;".
					channelName = getMax(channel.getDevice().getName(),40) + ";" + getMax(channel.getName(),20) + ";" + channel.getChannelNr() + ";";
					
					// A description that contains ';' replaces the generated key. A trailing ';'
					// is added so that the value follows as its own field.
					if((channel.getDescription() != null)
							&& (channel.getDescription().indexOf(";") >= 0)){
						channelName = channel.getDescription();
						if(!channelName.endsWith(";"))
							channelName = channelName + ";";
					}
					
				
					c.setTimeInMillis(from);
					
					// One lookup per day. For example, from day 1 06:00 with till at day 3 00:00,
					// lookups run for day 1 and day 2 at 06:00 only.
					while(c.getTimeInMillis() < till){
					
						// look for a reading within two hours around the day start
						channelDataSet = channel.getChannelDataSet(c.getTimeInMillis(), c.getTimeInMillis() - 7200000L, c.getTimeInMillis() + 7200000L);
							
						if(channelDataSet != null){
							v = FOFormat.formatNumber(channelDataSet.getCorrectedValue(),4);
							// Produces a line "A;<key><value>;<dd.MM.yyyy>", where the date is the
							// day the reading belongs to.
							oveLine = new OVELine(c.getTimeInMillis(), channelName, "A;" + channelName + v + ";" + Toolbox.getTimeString("dd.MM.yyyy", c.getTime()) + "<br>");
							list.add(oveLine);
							
						}else{							
							addError(channel,"Kein Z\u00e4hlerstand im Zeitraum vom " + Toolbox.getTimeString(c.getTimeInMillis() - 7200000L) + " bis " + Toolbox.getTimeString(c.getTimeInMillis() + 7200000L));
						}
						
						// Calendar.add on the day field keeps the wall-clock hour, so each step
						// lands on the day-start hour even across daylight-saving changes.
						c.add(Calendar.DAY_OF_YEAR, 1);
					
					}


					
				}else{
					addError(channel,"Kanal liefert keine Z\u00e4hlerst\u00e4nde");					
				}
			}
			
			// Sorting after collecting groups the output by day across all channels instead of
			// channel by channel.
			sortByTime(list);
			
			for(OVELine l:list)
				fw.write(l.getText());
			
			fw.write("</html>");
			
			// Closes the writer supplied by the caller.
			fw.close();
			
		}catch(Exception ex){
			ex.printStackTrace();
			addError( this , ex.getMessage());
		}
	}
	
	/**
	 * Orders by the time difference in whole seconds, so times less than a second apart count as
	 * equal. Ties are broken by the channel key, but only when both keys are non-null.
	 */
	public synchronized static void sortByTime(ArrayList<OVELine> list){
		Comparator<OVELine> myComparator = new Comparator<OVELine>() {

			   @Override
			   public int compare(OVELine o1, OVELine o2) {
			      int result = 0;

			      /* sort by time, then by channel name */
			      result = (int)((o1.getTime() - o2.getTime()) / 1000);
			      
			      if((result == 0) 
			    		  && (o1.getChannelName() != null)
			    		  && (o2.getChannelName() != null)){
			    	  
			    	  result = o1.getChannelName().compareTo(o2.getChannelName());
			      }
			      
			      
			      
			      return result;
			   }
			};
			  
			Collections.sort(list, myComparator);			
	}
	
	/**
	 * Same time ordering as sortByTime; ties are broken by device name and then by channel number.
	 */
	public synchronized static void sortByTimeXLS(ArrayList<OVELineXLS> list){
		Comparator<OVELineXLS> myComparator = new Comparator<OVELineXLS>() {

			   @Override
			   public int compare(OVELineXLS o1, OVELineXLS o2) {
			      int result = 0;

			      /* sort by time, then by device name and channel number */
			      result = (int)((o1.getTime() - o2.getTime()) / 1000);
			      
			      if((result == 0) 
			    		  && (o1.getDeviceName() != null)
			    		  && (o2.getDeviceName() != null)){
			    	  
			    	  result = o1.getDeviceName().compareTo(o2.getDeviceName());
			    	  
			    	  if(result == 0)
			    		  result = o1.getChannelNr() - o2.getChannelNr();
			      }
			      
			      
			      
			      return result;
			   }
			};
			  
			Collections.sort(list, myComparator);			
	}
	
	/**
	 * Reloads the channel list on every call. If the load fails, the previously loaded list is
	 * returned.
	 */
	public DBObjectList<Channel> getObjectList(){
		try{
			objectList =report.userChannelObjects();	
		}catch(Exception e){
			e.printStackTrace();
		}
		return objectList;
	}
	
	
	
	/**
	 * CSV variant that ends lines with CRLF. Because any exception jumps straight to the catch, a
	 * failed write leaves the report's last time unchanged and sends no mail.
	 */
	public void writeAll(Writer fw){
		try{
			setMax(getObjectList().size());
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(report.getFromTime());
			
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			
			long from = c.getTimeInMillis();
			long till = report.getTillTime();
			
			String v = "";
			
			ChannelDataSet channelDataSet = null;
			
			String channelName = null;
			ArrayList<OVELine> list = new ArrayList<OVELine>();
			OVELine oveLine = null;

			fw.write("V;1.0;READING;\r\n");					
			
			setMax(objectList.size());
			
			int pos = 0;
			
			for(Channel channel:objectList){
				pos++;
				// Progress is reported once per channel, counting from 1 up to the value passed to
				// setMax.
				reportProgress(pos);
				
				if(channel.getType()==Channel.TYPE_METERCOUNT){
					
					// In file output, one leading '-' is stripped from the device name before
					// truncation is applied.
					channelName = removeMinus(getMax(channel.getDevice().getName(),40)) + ";" + getMax(channel.getName(),20) + ";" + channel.getChannelNr() + ";";
					
					if((channel.getDescription() != null)
							&& (channel.getDescription().indexOf(";") >= 0)){
						channelName = channel.getDescription();
						if(!channelName.endsWith(";"))
							channelName = channelName + ";";
					}
					
				
					c.setTimeInMillis(from);
					
					while(c.getTimeInMillis() < till){
					
						// look for a reading within two hours around the day start
						channelDataSet = channel.getChannelDataSet(c.getTimeInMillis(), c.getTimeInMillis() - 7200000L, c.getTimeInMillis() + 7200000L);
						
						// Corrected values at or above 9999999999.0 are treated like a missing
						// reading and logged as an error.
						if((channelDataSet != null) && (channelDataSet.getCorrectedValue() < 9999999999.0)){
							v = getValueText(channelDataSet.getCorrectedValue());
							// Uses three decimals, and any '.' in the formatted number becomes
							// ','; for example, a value formatted as 1234.500 is written as
							// 1234,500.
							oveLine = new OVELine(c.getTimeInMillis(), channelName, "A;" + channelName + v.replace('.', ',') + ";" + Toolbox.getTimeString("dd.MM.yyyy", c.getTime()) + "\r\n");
							list.add(oveLine);
							
						}else{							
							addError(channel,"Kein Z\u00e4hlerstand im Zeitraum vom " + Toolbox.getTimeString(c.getTimeInMillis() - 7200000L) + " bis " + Toolbox.getTimeString(c.getTimeInMillis() + 7200000L));
						}
						

						c.add(Calendar.DAY_OF_YEAR, 1);
					}
										
						                       					
				
				}else{
					addError(channel,"Kanal liefert keine Z\u00e4hlerst\u00e4nde");					
				}
			}
			
			sortByTime(list);
			
			for(OVELine l:list)
				fw.write(l.getText());
			
			fw.close();
			
			// This runs only after all lines are written and the writer is closed, so the stored
			// last time reflects a completed file.
			report.setLastTime(till);
			report.store();
													
			ArrayList<File> fileList = new ArrayList<File>();				
			fileList.add(file);
			checkWriteMail(report, objectList, fileList);
		}catch(Exception ex){
			addError( this , ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds a new workbook in the inherited workbook and sheet fields. Row 0 holds the header
	 * cells V, 1.0 and READING, and data rows start at row 1.
	 */
	public void createFileEXCEL(){		
		try{
			workbook = new HSSFWorkbook();		
			sheet = getOrCreateSheet(0, getValidSheetName("Data " + Toolbox.getCurrentTimeString("dd.MM.yyyy")));
			
			workbook.getCreationHelper();
			DataFormat df = workbook.createDataFormat();
			CellStyle csSimpleDate = workbook.createCellStyle();
			csSimpleDate.setDataFormat(df.getFormat("dd.MM.yyyy"));
		
			CellStyle csDate = workbook.createCellStyle();
			csDate.setDataFormat(df.getFormat("dd.MM.yyyy HH:mm:ss"));
		
			CellStyle csRight = workbook.createCellStyle();
			csRight.setAlignment(HorizontalAlignment.RIGHT);
					
			int rowIndex = 0;
			int col = 0;
			
			Row row = null;
			Cell cell = null;
			
			row = getOrCreateRow(sheet, rowIndex);
			
			cell = getOrCreateCell(row, col++);
			cell.setCellValue("V");
			
			cell = getOrCreateCell(row, col++);
			cell.setCellValue("1.0");
			
			cell = getOrCreateCell(row, col++);
			cell.setCellValue("READING");
			
			
			
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(report.getFromTime());
			
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			
			long from = c.getTimeInMillis();
			long till = report.getTillTime();
			
			String v = "";
			
			ChannelDataSet channelDataSet = null;
			
			String channelName = null;
			ArrayList<OVELineXLS> list = new ArrayList<OVELineXLS>();
			OVELineXLS oveLine = null;
			
			
			
			DataFormat daf = workbook.createDataFormat();
			CellStyle csNumber04 = workbook.createCellStyle();
			// Numeric cell format with three decimal places, applied to the value cell of each
			// row.
			csNumber04.setDataFormat(daf.getFormat("########0.000"));
		
		

			MyTokenizer t = null;
			
			setMax(objectList.size());
			
			int pos = 0;
			
			for(Channel channel:objectList){
				pos++;
				reportProgress(pos);
				
				if(channel.getType()==Channel.TYPE_METERCOUNT){
					
					channelName = removeMinus(getMax(channel.getDevice().getName(),40)) + ";" + getMax(channel.getName(),20) + ";" + channel.getChannelNr() + ";";
					
					if((channel.getDescription() != null)
							&& (channel.getDescription().indexOf(";") >= 0)){
						// Unlike the text writers, no trailing ';' is added here, because the key
						// is split into cells rather than concatenated.
						channelName = channel.getDescription();
					}
					
				
					c.setTimeInMillis(from);
					
					while(c.getTimeInMillis() < till){
					
						// look for a reading within two hours around the day start
						channelDataSet = channel.getChannelDataSet(c.getTimeInMillis(), c.getTimeInMillis() - 7200000L, c.getTimeInMillis() + 7200000L);
						
						if((channelDataSet != null) && (channelDataSet.getCorrectedValue() < 9999999999.0)){
							// Keeps the raw double for a numeric cell, plus the device name and
							// channel number that sortByTimeXLS uses for ties.
							oveLine = new OVELineXLS(c.getTimeInMillis(), channelName, channelDataSet.getCorrectedValue(), channel.getDevice().getName(), channel.getChannelNr());
							list.add(oveLine);
							
						}else{							
							addError(channel,"Kein Z\u00e4hlerstand im Zeitraum vom " + Toolbox.getTimeString(c.getTimeInMillis() - 7200000L) + " bis " + Toolbox.getTimeString(c.getTimeInMillis() + 7200000L));
						}
						

						c.add(Calendar.DAY_OF_YEAR, 1);
					}
										
						                       					
				
				}else{
					addError(channel,"Kanal liefert keine Z\u00e4hlerst\u00e4nde");					
				}
			}
			
			sortByTimeXLS(list);
			
			
			for(OVELineXLS l:list){
				col = 0;
				rowIndex++;				
				row = getOrCreateRow(sheet, rowIndex);
				cell = getOrCreateCell(row, col++);
				cell.setCellValue("A");
				
				// channel name parts go into separate cells
				t = new MyTokenizer(l.getChannelName());
				// One cell per token that MyTokenizer returns from the key, so the positions of
				// the value and date columns depend on the token count.
				for(int i=0; i < t.values().size(); i++){
					cell = getOrCreateCell(row, col++);
					cell.setCellValue(t.get(i));
				}
				
				cell = getOrCreateCell(row, col++);
				cell.setCellStyle(csNumber04);
				cell.setCellValue(l.getValue());
				
				cell = getOrCreateCell(row, col++);
				// The date is written as text, not as a date-typed cell.
				cell.setCellValue(Toolbox.getTimeString("dd.MM.yyyy", l.getTime()));
			}
					
			FileOutputStream out = new FileOutputStream(file);
			// POI column widths are in 1/256ths of a character, so 1000 is about four characters
			// and 4000 about fifteen.
			sheet.setColumnWidth(0, 1000);
			sheet.setColumnWidth(1, 4000);
			sheet.setColumnWidth(2, 4000);
			sheet.setColumnWidth(3, 1000);
			sheet.setColumnWidth(4, 4000);
			workbook.write(out);
			out.close();
			
			report.setLastTime(till);
			report.store();
													
			ArrayList<File> fileList = new ArrayList<File>();				
			fileList.add(file);
			checkWriteMail(report, objectList, fileList);
			
			
			
		}catch(Exception e){
			// Failures here are only printed, not recorded with addError as in the text writers,
			// and the last time is not updated.
			e.printStackTrace();
		}
	}
	
	/**
	 * Trims the string and removes one leading '-'; for example, " -Meter1 " becomes "Meter1". A
	 * null input is returned as null.
	 */
	public String removeMinus(String s){
		String ret = s;
		
		if(ret != null){
			ret = ret.trim();
			
			if(ret.startsWith("-"))
				ret = ret.substring(1);
		}
		
		return ret;
	}	
		
	public String getValueText(double value){
		String ret = FOFormat.formatNumber(value,3);		
		return ret;
	}
	

	/**
	 * Truncates to at most l characters; for example, ("ABCDEFG", 3) gives "ABC", and shorter
	 * strings are returned unchanged.
	 */
	public String getMax(String t, int l){
		String ret = t;
		if(ret.length()>l)
			ret = ret.substring(0,l);
		return ret;
	}


}
