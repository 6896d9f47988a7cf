/*
 * Lists the channels among the report's user objects that delivered no values in the report
 * window, or whose meter count did not move, as one table with location, device, channel name and
 * active flag. execute fills the table, writes it to a file and hands that file to checkWriteMail.
 * writeAllPrint fills the table and streams it as HTML to a given writer. generateTables must run
 * before any write, because the writers emit the tables collected in tableList.
 */
package frontoffice.Database.Reporting.Customer.Saller.ChannelZero;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * 
 * Report der alle Kanäle auflistet, die keine Werte haben oder deren Zählerstände gleich sind.<br>
 * Diese Kanäle schicken keine neuen Werte
 */
public class ReportSallerChannelZero extends BasicReport {

	File dir = null; //Verzeichnis des Reports
	
	String dateFormat = "dd.MM.yyyy HH:mm";
	String fileDateFormat = "ddMMyyyyHHmmss";
	
	boolean showCalcValue = false;
	boolean showFromTill = false; //Von bis werden nicht angezeigt
	
	
	public ReportSallerChannelZero(Report report) throws Exception {
		super(report);
		// For these three period values the date format keeps only the day, month and year,
		// without hour and minute.
		if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400) {
			dateFormat = "dd.MM.yyyy";
		}
		checkDir(report);
		dir = new File(report.getDirName());		
	}
	
	public void execute() {		
		generateTables();
		writeAll();
	}

	public void writeAllPrint(Writer fw) {
		generateTables();
		writeAllHTML(fw);
	}
	
	public void writeAll() {
		File file = null;		
		if (report.getFileType() == Report.FILETYPE_HTML) {
			// The path is the report directory, the cleaned report name, an underscore and a
			// timestamp in fileDateFormat, so each run writes a new file.
			file = new File(report.getDirName() + System.getProperty("file.separator") + getValidFileName(report.getName()) + "_" + Toolbox.getCurrentTimeString(fileDateFormat) + ".html");
			try {
				OutputStreamWriter fw = Toolbox.getFileWriter(file);
				writeAllHTML(fw);
			} catch (Exception e) {				
				e.printStackTrace();
			}

		} else if (report.getFileType() == Report.FILETYPE_EXCEL) {
			file = new File(report.getDirName() + System.getProperty("file.separator") + getValidFileName(report.getName()) + "_" + Toolbox.getCurrentTimeString(fileDateFormat) + ".xls");
			this.writeAllExcel(file);
		} else if (report.getFileType() == Report.FILETYPE_CSV) {
			file = new File(report.getDirName() + System.getProperty("file.separator") + getValidFileName(report.getName()) + "_" + Toolbox.getCurrentTimeString(fileDateFormat) + ".csv");
			this.writeAllCSV(file);
		}
		// Mail is handed over for every file type; when the type matched none of the three
		// branches, the list stays empty.
		try {
			ArrayList <File> fileList = new ArrayList<File>();
			if (file != null) {
				fileList.add(file);
			}
			checkWriteMail(report, fileList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Tabelleninhalt wird hier erzeugt.<br>
	 */
	public void generateTables() {
		try {

			// Progress runs from 1 to the object count, and objects that are not channels still
			// advance it.
			DBObjectList <DBObject> myObjectList = report.userObjects();
				setMax(myObjectList.size());
				int pos = 0;				
				MyTable table = null;
						
				table = new MyTable();
				table.setNameObject(getValidFileName(report.getName()));						
				table.setShowFromTill(false);			
				tableList.add(table);
												
				table.setTitleDate("");
				table.setShowDate(false);
				table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
				table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));
				table.setTitle("");
						
				
				table.addHeader("Messort");				
				table.addHeader("Ger\u00e4t");
				table.addHeader("Kanal");
				table.addHeader("Aktiv");
			
				
				table.setShowSum(false);
						
				TimeValueInterface ti = null;
				MyRow myRow = null;
				int rowIndex = 0;
				
				Channel channel = null;	
				
				String ort = null;
				String geraet = null;
				String name = null;				
				boolean channelActive = false;
						
				// rowIndex advances only when a row is filled, so the listed channels sit in
				// consecutive rows with no gaps for skipped objects.
				for (DBObject o : myObjectList) {
					pos++;
					reportProgress(pos);
					int rowSize = table.getHeaderSize();
					
					boolean hasError = false;
					
					if (o instanceof TimeValueInterface) {
						if (o instanceof Channel) {	
							channel = (Channel) o;
							ti = (TimeValueInterface)o;
							ArrayList <TimeValue> l = ti.timeValues(report.getFromTime(), report.getTillTime());		
							hasError = false;
							// A non-empty list is flagged only for a meter-count channel with at
							// least two values. Example: a channel reading 1500 at its first value
							// and 1500 at its last value is listed, even if it moved in between.
							if (l.size() > 1) {
								//Zählerkanal: erster und letzter Zählerstand gleich
								if (channel.getType() == Channel.TYPE_METERCOUNT) {
									hasError = (l.get(0).getMeterCount() == l.get(l.size()-1).getMeterCount());
								}
							}						
							if ((l.size() == 0) || hasError) {									
								myRow = table.getRow(rowIndex, rowSize);
								ort = "";
								geraet = "";
								name = "";
								channel = (Channel)o;
								ort = channel.getDevice().getDeviceLocation().getName();
								geraet = channel.getDevice().getName();
								name = channel.getName();							
								channelActive = (channel.getStatus() == Channel.STATUS_ACTIVE);
								
								// Columns 0 to 3 follow the order in which the headers were added
								// above.
								myRow.setValue(0, ort);
								myRow.setValue(1, geraet);
								myRow.setValue(2, name);
								myRow.setValue(3, channelActive);
								rowIndex++;
							}
						}
					}				
				}
					
				
				
			
		} catch (Exception ex) {
			// An exception stops the loop at that object; rows filled before it stay in the table,
			// and the message is recorded through addError.
			addError(this, ex.getMessage());
			ex.printStackTrace();
		}
	}					
}
