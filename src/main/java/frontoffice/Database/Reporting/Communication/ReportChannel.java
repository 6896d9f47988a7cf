/*
 * Builds a table of values over time for the user's selected channels and writes it as HTML, Excel
 * or CSV, either as one file or as one file per table. generateTables must run first: it adds a
 * MyTable to tableList whose first column is time and whose further columns are the channels in
 * list order. Rows are requested by timestamp, so values of different channels for the same time
 * share a row. execute then writes through writeAll, which also triggers mailing, or through
 * executeDir. Flags read from report parameters in the constructor control the sum header,
 * from/till display, period-start dating and device-qualified column names.
 */
package frontoffice.Database.Reporting.Communication;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;

public class ReportChannel extends BasicReport
{
	File dir = null;
	String dateFormat = "dd.MM.yyyy HH:mm",	fileDateFormat="ddMMyyyyHHmmss";
	boolean showSum = false,
		showFromTill = false,
		useStartPeriod = false,
		useDeviceAndChannel = false;

	public ReportChannel(Report r) throws Exception
	{
		super(r);
		// SHOW_SUM and SHOW_FROM_TILL are copied onto the table; USE_START_PERIOD changes the
		// dates shown; PARA_SHOW_DEVICE_AND_CHANNEL prefixes column names with the device name.
		showSum = r.getParaBoolean("SHOW_SUM");
		showFromTill = r.getParaBoolean("SHOW_FROM_TILL");
		useStartPeriod = r.getParaBoolean("USE_START_PERIOD");
		useDeviceAndChannel = r.getParaBoolean("PARA_SHOW_DEVICE_AND_CHANNEL");
		// month, week or day period (in seconds)
		if(report.getPeriod()==2592000 || report.getPeriod()==604800 || report.getPeriod()==86400)
			dateFormat = "dd.MM.yyyy";
		checkDir(r);
		dir = new File(report.getDirName());
	}
	
	public void execute()
	{
		// tableList is filled here, and both writing paths read it.
		generateTables();
		if(report.oneFile())
		{
			writeAll();
		}
		else if (dir != null)
			executeDir();
	}
	
	@Override
	public void writeAllPrint(Writer fw)
	{
		// Tables are rebuilt before the HTML is written to the given writer.
		generateTables();
		writeAllHTML(fw);
	}
	
	public void writeAll()
	{
		File file = null;
		// file types: 0 = HTML, 2 = Excel, 1 = CSV
		if (report.getFileType() == Report.FILETYPE_HTML)
		{
			// The extension follows the file type; for any other type file stays null and
			// checkWriteMail still runs, with an empty list.
			file = new File( report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".html");
			try
			{
				OutputStreamWriter fw = Toolbox.getFileWriter(file);
				writeAllHTML(fw);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (report.getFileType() == Report.FILETYPE_EXCEL)
		{
			file = new File( report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".xls");
			writeAllExcel(file);
		}
		else if (report.getFileType() == Report.FILETYPE_CSV)
		{
			file = new File( report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".csv");
			writeAllCSV(file);
		}
		try
		{
			ArrayList<File> fileList = new ArrayList<File>();
			if(file != null)
				fileList.add(file);
			checkWriteMail(report,fileList);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	//generiert mehrere Files in einem Verzeichnis
	public void executeDir()
	{
		File file = null;
		ArrayList<File> fileList = new ArrayList<File>();
		
		try
		{
			int pos = 0;
			// Progress counts tables, one step per file written.
			setMax(tableList.size());
			for(MyTable t : tableList)
			{
				pos++;
				reportProgress(pos);
				if(report.getFileType() == Report.FILETYPE_EXCEL)
				{				
					file = new File( report.getDirName() + System.getProperty("file.separator") + report.getFileName(t.getNameForFile(),fileDateFormat) + ".xls");
					createFileEXCEL(file,t);
				}
				else if(report.getFileType() == Report.FILETYPE_CSV)
				{	
					file = new File( report.getDirName() + System.getProperty("file.separator") + report.getFileName(t.getNameForFile(),fileDateFormat) + ".csv");
					createFileCSV(file,t);
				}
				else
				{
					// Any file type other than Excel or CSV is written as HTML.
					file = new File( report.getDirName() + System.getProperty("file.separator") + report.getFileName(t.getNameForFile(),fileDateFormat) + ".html");
					createFileHTML(file,t);
				}
				if(file != null)
					fileList.add(file);
			}
			// Mailing gets the channel list reloaded from the report together with the written
			// files.
			checkWriteMail(report,report.userChannelObjects(),fileList);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void generateTables()
	{
		try
		{
			// startHour defaults to the configured day start hour; for month or day periods it is
			// the hour of the from time instead, so a from time of 06:30 gives 6, which is passed
			// to each channel's timeValues.
			int startHour = FODate.getDayStartHour(),
				pos = 0;
			Calendar ch = Calendar.getInstance();
			ch.setTimeInMillis(report.getFromTime());
			// month or day period: start at the hour of the from time
			if(report.getPeriod()==2592000 || report.getPeriod()==86400)
				startHour = ch.get(Calendar.HOUR_OF_DAY);
			
			DBObjectList<Channel> objectList = report.userChannelObjects();
			setMax(objectList.size());
			MyTable table = null;
				// A single table holds every channel, one column each.
				table = new MyTable();
				table.setShowSum(showSum);
				table.setShowFromTill(showFromTill);
				tableList.add(table);
				table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
				table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm",report.getFromTime()));
				table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm",report.getTillTime()));
				table.setNameObject(report.getName());

				// The time column's header carries "Summe:" as its second argument only when sums
				// are shown.
				if(showSum)
					table.addHeader("Zeit","Summe:"); 
				else
					table.addHeader("Zeit",""); 
			
			String n = null;
			for(Channel c : objectList)
			{
				if(useDeviceAndChannel)
					n = c.getDevice().getName() + "/" + c.getName();
				else
					n = c.getName();
				// A column header reads name plus unit, for example device "D1", channel "C1" and
				// unit "kWh" give "D1/C1 [kWh]" when device names are on.
				if(c.canSum() && showSum)
					table.addHeaderSum(n + " [" + c.getUnit() + "]", 20);
				else
					table.addHeader(n + " [" + c.getUnit()+"]",""); 
			}
	
			// Columns follow the header order, so the k-th channel's values land in column k.
			int col = 1; //erste Spalte ist Zeit im Table
			MyRow row = null;
			int rowSize = 0;
			for(Channel c : objectList)
			{	
				pos++;
				reportProgress(pos); 
				// getRow receives the timestamp and the current header count.
				rowSize = table.getHeaderSize();
				row = null;
				Debug.timing();
				for(TimeValue t : c.timeValues(report.getPeriod(),report.getFromTime(),report.getTillTime(),startHour))
				{
					row = table.getRow(t.getTime(),rowSize);
					// Only the displayed date changes: with useStartPeriod it is the value time
					// passed through MeasurePos.stepTimeBack for the report period, yet the row is
					// still looked up by the value time itself.
					if(useStartPeriod)
					{
						Calendar clc = Calendar.getInstance();
						clc.setTimeInMillis(t.getTime());
						MeasurePos.stepTimeBack(report.getPeriod(),clc);
						row.setDate(0,clc.getTimeInMillis());
					}
					else
						row.setDate(0,t.getTime());
					row.setValue(col,t.getValue());
				}
				// col advances even when a channel yields no values, so later channels stay under
				// their own headers.
				col++;
				Debug.timing("Zeit:");
			}
		}
		catch(Exception ex)
		{
			// Errors are recorded through addError and printed; the table already added to
			// tableList stays there.
			addError(this, ex);
			ex.printStackTrace();
		}
	}
}
