/*
 * Produces an MBus meter-reading report with one line per channel the report user selected:
 * consumer and meter name, device, room, primary and secondary address, unit, and the meter count
 * at the report's from time. execute writes one combined file whose type (HTML, Excel or CSV)
 * follows the report setting and then passes it to checkWriteMail. writeAllPrint sends the same
 * HTML to a caller's writer. A second path, generateTables followed by executeDir, builds one
 * MyTable per channel in the inherited tableList and writes one file per table. All paths share
 * the showCalcValue flag, which picks corrected instead of raw meter values.
 */
package frontoffice.Database.Reporting.Customer.Cynox;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ReportCynoxMBus extends BasicReport {
	/**
	 * Report parameter key read in the constructor; when true, the corrected meter value is
	 * written instead of the raw value.
	 */
	public final static String SHOW_CALC_VALUE="SHOW_CALC_VALUE";
	/**
	 * Key for the from/till display option; the constructor does not read it and sets showFromTill
	 * to false.
	 */
	public final static String SHOW_FROM_TILL="SHOW_FROM_TILL";
	
	File dir=null;
	/**
	 * Display date pattern; the constructor switches it to a date-only pattern for day, week and
	 * month periods.
	 */
	String dateFormat="dd.MM.yyyy HH:mm";
	/**
	 * Timestamp pattern passed to report.getFileName so each generated file name carries its
	 * creation time as 14 digits, day first.
	 */
	String fileDateFormat="ddMMyyyyHHmmss";
	
	/**
	 * Workbook and sheet of the Excel file being written by writeAllExcel; both are replaced on
	 * each call.
	 */
	WritableWorkbook workbook=null;
	WritableSheet sheet=null;
	boolean showCalcValue=false;
	boolean showFromTill=false;
	
	/**
	 * Reads the options from the report parameters and runs checkDir on the report before dir is
	 * taken from its directory name.
	 */
	public ReportCynoxMBus(Report report) throws Exception {
		super(report);
		showCalcValue=report.getParaBoolean(SHOW_CALC_VALUE);
		showFromTill=false;
		// month, week or day period: date without time
		if(report.getPeriod()==2592000 || report.getPeriod()==604800 || report.getPeriod()==86400)dateFormat="dd.MM.yyyy";
		checkDir(report);
		dir=new File(report.getDirName());
	}

	/**
	 * Runs only the combined single-file path; generateTables and executeDir are not called here.
	 */
	public void execute(){
		writeAll();
	}
	/**
	 * Prints the HTML form to the given writer; writeAllHTML closes that writer when done.
	 */
	public void writeAllPrint(Writer fw){
		writeAllHTML(fw);
	}
	/**
	 * Builds one file name from the report directory, the report file name with timestamp, and the
	 * extension of the file type, writes it, then hands it to the mail check.
	 */
	public void writeAll(){
		File file=null;
		if(report.getFileType()==Report.FILETYPE_HTML){// HTML
			file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".html");
			try{
				OutputStreamWriter fw=Toolbox.getFileWriter(file);
				// The writer is closed inside writeAllHTML, not here.
				writeAllHTML(fw);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(report.getFileType()==Report.FILETYPE_EXCEL){
			file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".xls");
			writeAllExcel(file);
		}else if(report.getFileType()==Report.FILETYPE_CSV){
			file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(fileDateFormat)+".csv");
			writeAllCSV(file);
		}		
		try{
			ArrayList<File> fileList=new ArrayList<File>();
			// If the file type is none of HTML, Excel or CSV, no file is written and the mail
			// check receives an empty list.
			if(file!=null){
				fileList.add(file);
			}
			checkWriteMail(report,fileList);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Writes one file per table in tableList, so it relies on the tables having been built, as
	 * generateTables does.
	 */
	public void executeDir(){
		File file=null;
		ArrayList<File> fileList=new ArrayList<File>();
		try{
			int pos=0;
			// Progress runs from 1 up to the number of tables.
			setMax(tableList.size());
			for (MyTable table : tableList) {
				pos++;
				reportProgress(pos);
				if(report.getFileType()==Report.FILETYPE_EXCEL){
					file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(table.getNameForFile(), fileDateFormat)+".xls");
					createFileEXCEL(file,table);
				}else if(report.getFileType()==Report.FILETYPE_CSV){
					file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(table.getNameForFile(), fileDateFormat)+".csv");
					createFileCSV(file,table);
				}else{
					file=new File(report.getDirName()+System.getProperty("file.separator")+report.getFileName(table.getNameForFile(), fileDateFormat)+".html");
					createFileHTML(file,table);
				}
				if(file!=null){
					fileList.add(file);
				}
			}
			// This overload also receives objectList, which generateTables sets to the user's
			// objects.
			checkWriteMail(report,objectList,fileList);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Builds one single-row table per selected object. Each object is cast to Channel, so a
	 * non-channel object throws ClassCastException; that ends the loop, and the error is recorded
	 * through addError.
	 */
	public void generateTables(){
		try{
			Channel channel=null;
			objectList=report.userObjects();
			setMax(objectList.size());
			Iterator<DBObject> it=objectList.iterator();
			int pos=0;
			MyTable table=null;
			while(it.hasNext()){
				pos++;
				reportProgress(pos);
				channel=(Channel)it.next();
				table=new MyTable();
				table.setShowSum(false);
				// Uses the flag the constructor set to false.
				table.setShowFromTill(showFromTill);
				tableList.add(table);
				
				// The title carries today's date, while from and till use a fixed date-and-time
				// pattern.
				table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));				
				table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm",report.getFromTime()));
				table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm",report.getTillTime()));
				table.setNameObject(channel.getName());
				// The file name part joins device and channel name, e.g. device M1 and channel
				// Water give M1_Water.
				table.setNameForFile(channel.getDevice().getName()+"_"+channel.getName());
				table.setTitle("Report für den Kanal: "+channel.getDevice().getName()+"/"+channel.getName());
				table.addHeader("Verbraucher", "");
				table.addHeader("Zähler", "");
				table.addHeader("Anlage", "");
				table.addHeader("Raum Nummer", "");
				table.addHeader("Primäradr.", "");
				table.addHeader("Sekundäradr.", "");
				table.addHeader("Einheit", "");
				table.addHeader("Zählerstand", "");
				// rowSize equals the eight headers just added, so the row gets one cell per
				// column.
				int rowSize=table.getHeaderSize();
				MyRow myRow=null;
				int index=0;
				String primaerAdresse=null;
				String sekundaerAdresse=null;
				TimeValue meterCount=null;
				index=0;
				primaerAdresse=channel.getDevice().getDeviceParaString("DeviceAddress");
				sekundaerAdresse=channel.getDevice().getDeviceParaString("SecAddress");
				meterCount=channel.getMeterCount(report.getFromTime());
				// The row is keyed by the timestamp of the meter count found at the from time, or
				// by the from time itself when there is none.
				myRow=table.getRow(meterCount!=null?meterCount.getTime():report.getFromTime(),rowSize);
				myRow.setValue(index++, channel.getName());
				myRow.setValue(index++, channel.getDescription());
				myRow.setValue(index++, channel.getDevice().getName());
				myRow.setValue(index++, channel.getDevice().getDescription());
				myRow.setValue(index++, primaerAdresse);
				myRow.setValue(index++, sekundaerAdresse);
				myRow.setValue(index++, channel.getUnit());
				// A missing meter count is written as 0.0, so the last column still gets a number.
				if(meterCount==null){
					myRow.setValue(index, 0.0);
				}else if(showCalcValue){
					myRow.setValue(index, meterCount.getCorrectedValue());
				}else{
					myRow.setValue(index, meterCount.getValue());
				}
			}
		}catch(Exception ex){
			addError(this,ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Writes header row 0, then one row per selected channel starting at row 1. The workbook is
	 * written and closed only at the end, so an exception on any cell skips both calls and is only
	 * printed.
	 */
	public void writeAllExcel(File file){
		try{
			workbook=Workbook.createWorkbook(file);
			// The sheet is named after the report, passed through getValidSheetName.
			sheet=workbook.createSheet(getValidSheetName(report.getName()), 0);
			int row=0;
			int col=0;
			WritableFont  wf=new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD);				
			WritableCellFormat cf=new WritableCellFormat(wf);
			cf.setWrap(false);
			Label l=null;
			// Only the first two columns get explicit widths; the rest keep the default width.
			sheet.setColumnView(0,20);
			sheet.setColumnView(1,25);
			
			DBObjectList<Channel> channelList=report.userChannelObjects();
			setMax(channelList.size());
			int pos=0;
			{// Insert Header
				l=new Label(0,row,"Verbraucher",cf);
				sheet.addCell(l);
				l=new Label(1,row,"Zähler",cf);
				sheet.addCell(l);
				l=new Label(2,row,"Anlage",cf);
				sheet.addCell(l);
				l=new Label(3,row,"Raum Nummer",cf);
				sheet.addCell(l);
				l=new Label(4,row,"Primäradr.",cf);
				sheet.addCell(l);
				l=new Label(5,row,"Sekundäradr.",cf);
				sheet.addCell(l);
				l=new Label(6,row,"Einheit",cf);
				sheet.addCell(l);
				l=new Label(7,row,"Zählerstand",cf);
				sheet.addCell(l);
			}
			col=1;
			HashMap<Long,TimeValue> sumList=new HashMap<Long,TimeValue>();
			// Count cells use the FLOAT number format, so the values are stored as numbers rather
			// than text.
			WritableCellFormat cf2=new WritableCellFormat(NumberFormats.FLOAT);
			jxl.write.Number n=null;
			String primaerAdresse=null;
			String sekundaerAdresse=null;
			TimeValue meterCount=null;
			for (Channel channel : report.userChannelObjects()) {
				row++;
				pos++;
				reportProgress(pos);
				// Every output format reads the meter count at the report's from time; the till
				// time is not used.
				meterCount=channel.getMeterCount(report.getFromTime());
				primaerAdresse=channel.getDevice().getDeviceParaString("DeviceAddress");
				sekundaerAdresse=channel.getDevice().getDeviceParaString("SecAddress");
				
				l=new Label(0,row,channel.getName(),cf);
				sheet.addCell(l);
				// The meter name wins when set; a null or empty meter name falls back to the
				// channel description.
				if(channel.getMeterName()!=null && channel.getMeterName().length()>0){
					l=new Label(1,row,channel.getMeterName(),cf);
					sheet.addCell(l);
				}else{
					l=new Label(1,row,channel.getDescription(),cf);
					sheet.addCell(l);				
				}
				l=new Label(2,row,channel.getDevice().getName(),cf);
				sheet.addCell(l);
				l=new Label(3,row,channel.getDevice().getDescription(),cf);
				sheet.addCell(l);
				l=new Label(4,row,primaerAdresse,cf);
				sheet.addCell(l);
				l=new Label(5,row,sekundaerAdresse,cf);
				sheet.addCell(l);
				l=new Label(6,row,channel.getUnit(),cf);
				sheet.addCell(l);
				// Value column: the corrected or raw count depending on showCalcValue, or 0.0 when
				// no count exists at the from time.
				if(meterCount!=null){
					if(showCalcValue){
						n=new jxl.write.Number(7,row,meterCount.getCorrectedValue(),cf2);
					}else{
						n=new jxl.write.Number(7,row,meterCount.getValue(),cf2);
					}
				}else{
					n=new jxl.write.Number(7,row,0.0,cf2);
				}
				sheet.addCell(n);
				
			}
			workbook.write();
			workbook.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Same columns as the Excel output, separated by semicolons with CRLF line ends; numbers go
	 * through FOFormat.formatNumber. The writer is closed only when every write succeeds.
	 */
	public void writeAllCSV(File file){
		try{
			OutputStreamWriter fw=Toolbox.getFileWriter(file);
			DBObjectList<Channel> channelList=report.userChannelObjects();
			setMax(channelList.size());						
			int pos=0;
			String primaerAdresse=null;
			String sekundaerAdresse=null;
			TimeValue meterCount=null;
			fw.write("Verbraucher;Zähler;Anlage;Raum Nummer;Primäradr.;Sekundäradr.;Einheit;Zählerstand\r\n");
			for (Channel channel : channelList) {					
				pos++;
				reportProgress(pos);
				meterCount=channel.getMeterCount(report.getFromTime());
				primaerAdresse=channel.getDevice().getDeviceParaString("DeviceAddress");
				sekundaerAdresse=channel.getDevice().getDeviceParaString("SecAddress");

				fw.write(channel.getName()+";");
				if(channel.getMeterName()!=null && channel.getMeterName().length()>0){
					fw.write(channel.getMeterName()+";");
				}else{
					fw.write(channel.getDescription()+";");
				}
				fw.write(channel.getDevice().getName()+";");
				fw.write(channel.getDevice().getDescription()+";");
				fw.write(primaerAdresse+";");
				fw.write(sekundaerAdresse+";");
				fw.write(channel.getUnit()+";");
				if(meterCount!=null){
					if(showCalcValue){
						fw.write(FOFormat.formatNumber(meterCount.getCorrectedValue())+"\r\n");
					}else{
						fw.write(FOFormat.formatNumber(meterCount.getValue())+"\r\n");
					}
				}else{
					fw.write(FOFormat.formatNumber(0.0)+"\r\n");
				}
			}      	  
			fw.close();      	  
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Writes a minimal HTML table with the same columns as the CSV and Excel output and closes the
	 * given writer at the end, so callers cannot write to it afterwards.
	 */
	public void writeAllHTML(Writer fw){
		try{
			DBObjectList<Channel> channelList=report.userChannelObjects();
			setMax(channelList.size());	
			fw.write("<HTML><BODY>\r\n");
			fw.write("<TABLE>\r\n");
			fw.write("<tr><td>Verbraucher</td><td>Zähler</td><td>Anlage</td><td>Raum Nummer</td><td>Primäradr.</td><td>Sekundäradr.</td><td>Einheit</td><td>Zählerstand</td></tr>\r\n");
			String primaerAdresse=null;
			String sekundaerAdresse=null;
			TimeValue meterCount=null;
			int pos=0;
			for (Channel channel : channelList) {
				pos++;
				reportProgress(pos);
				meterCount=channel.getMeterCount(report.getFromTime());
				primaerAdresse=channel.getDevice().getDeviceParaString("DeviceAddress");
				sekundaerAdresse=channel.getDevice().getDeviceParaString("SecAddress");

				fw.write("<tr>");
				
				fw.write("<td>"+channel.getName()+"</td>");
				if(channel.getMeterName()!=null && channel.getMeterName().length()>0){
					fw.write("<td>"+channel.getMeterName()+"</td>");
				}else{
					fw.write("<td>"+channel.getDescription()+"</td>");
				}
				fw.write("<td>"+channel.getDevice().getName()+"</td>");
				fw.write("<td>"+channel.getDevice().getDescription()+"</td>");
				fw.write("<td>"+primaerAdresse+"</td>");
				fw.write("<td>"+sekundaerAdresse+"</td>");
				fw.write("<td>"+channel.getUnit()+"</td>");
				if(meterCount!=null){
					if(showCalcValue){
						fw.write("<td>"+FOFormat.formatNumber(meterCount.getCorrectedValue())+"</td>");
					}else{
						fw.write("<td>"+FOFormat.formatNumber(meterCount.getValue())+"</td>");						
					}
				}else{
					fw.write("<td>"+FOFormat.formatNumber(0.0)+"</td>");
				}
				fw.write("</tr>\r\n");
			}
			fw.write("</table></BODY></HTML>\r\n");
			fw.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Wraps every element except the last in td cells and appends the last one unwrapped, e.g.
	 * {"a","b","c"} gives <td>a</td><td>b</td>c. An empty array fails on index -1.
	 */
	public String getText(String []t){
		String ret="";
		for(int i=0;i<t.length-1;i++){
			ret+="<td>"+t[i]+"</td>";
		}
		ret+=t[t.length-1];
		return ret;
	}
	/**
	 * Sorts the list in place in ascending Long order; because the method is static synchronized,
	 * concurrent calls wait on the class lock.
	 */
	public synchronized static void sort(ArrayList<Long> list){
		Comparator<Long> myComparator=new Comparator<Long>() {
			public int compare(Long o1, Long o2) {
				return o1.compareTo(o2);
			}
			  
		  };
		  Collections.sort(list,myComparator);
	}

}
