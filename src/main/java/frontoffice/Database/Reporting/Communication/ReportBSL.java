/*
 * Builds HTML reports of the data sets of the user's selected devices over the report's time
 * range, as either one combined file or one file per device. The constructor picks the mode: when
 * report.oneFile() is true it fixes a single target file, otherwise only the directory is set.
 * execute loads the device list into objectList, then writes the combined file or hands over to
 * executeDir. In per-device mode the written files are passed, together with the devices, to
 * checkWriteMail.
 */
package frontoffice.Database.Reporting.Communication;

import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBException;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Service.JobException;
import frontoffice.Database.Toolbox;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

public class ReportBSL extends  BasicReport
{
	/**
	 * Set only in single-file mode; execute uses file being non-null to choose the combined
	 * output.
	 */
	File file = null;
	File dir = null;
	String dateFormat = "dd.MM.yyyy HH:mm",
	fileDateFormat="ddMMyyyyHHmmss";

	DBObjectList<Device> objectList = null;

	public ReportBSL(Report r) throws Exception
	{
		super(r);
		// month, week or day period (in seconds)
		if(report.getPeriod()==2592000 || report.getPeriod()==604800 || report.getPeriod()==86400)
			dateFormat = "dd.MM.yyyy";
		checkDir(r);
		// new File never yields null, so dir is always set after construction and execute reaches
		// executeDir whenever file is null.
		dir = new File(report.getDirName());
		if(report.oneFile())
			initFile();
	}

	private void initFile()
	{
		// The path is the report directory, the platform separator, the name from
		// report.getFileName stamped with fileDateFormat, and ".html".
		file = new File( report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".html");
	}
	
	public void execute() throws Exception
	{
		OutputStreamWriter fw = null;
		try
		{
			// An empty device list ends the job; remote and database errors are printed and
			// passed on to the caller.
			objectList = report.userDeviceObjects();
			if(objectList.size() == 0) 
				throw new JobException("no device selected");
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
			throw re;
		}
		catch(DBException de)
		{
			de.printStackTrace();
			throw de;
		}
		catch(SQLException sql)
		{
			sql.printStackTrace();
			throw sql;
		}
		if(file != null)
		{
			try
			{
				fw = Toolbox.getFileWriter(file);
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
				throw ex;
			}
			// writeAll closes the writer itself at the end.
			writeAll(fw);
		}
		else if (dir != null)
			executeDir();
	}
	
	@Override
	public void writeAllPrint(Writer fw)
	{
		// Printing reuses the file layout; the passed writer is closed by writeAll.
		writeAll(fw);
	}

	public DBObjectList<Device> getObjectList()
	{
		try
		{
			// The list is reloaded on every call; if loading fails the error is printed and the
			// earlier objectList, possibly null, is returned.
			objectList = report.userDeviceObjects();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return objectList;		
	}
	
	public void writeAll(Writer fw)
	{
		try
		{
			fw.write("<HTML><BODY>\r\n");
			fw.write("Datum: " + Toolbox.getCurrentTimeString("dd.MM.yyyy") + "\r\n");
			fw.write("<TABLE BORDER=1>\r\n");
			// getObjectList reloads objectList here, and the loop below iterates that reloaded
			// list; with 3 devices, progress goes 1, 2, 3 against a maximum of 3.
			setMax(getObjectList().size());
			int pos = 0;
			for(Device o : objectList)
			{
				pos++;
				reportProgress(pos);
				fw.write("<BR><CENTER>\r\n");
				fw.write("<FONT size=4>Report für das Gerät: " + o.getName() + "\r\n");
				fw.write("</FONT></CENTER><BR>\r\n");
				fw.write("<TABLE BORDER=1>\r\n");
				fw.write("<TR><TD>Zeit</TD><TD>Zählerstand 1</TD><TD>Zählerstand 2</TD><TD>Signal</TD><TD>Akku</TD><TD>Credit</TD><TD>Guthaben</TD><TD>PhoneTime</TD></TR>\r\n");
				fw.write("<TR>");
				// 2592000 is the month period in seconds, as in the constructor; each data set
				// gives a time cell followed by one cell per channel's corrected value.
				for(DataSet dataSet : o.dataSetsWithPeriod(2592000, report.getFromTime(), report.getTillTime()))
				{
					fw.write("<TD>" + Toolbox.getTimeString(dataSet.getTimeStamp()) + "</TD>");
					for(ChannelData data : dataSet.channelDatas())
						fw.write("<TD>" + data.getCorrectedValue() + "</TD>");
					fw.write("</TR>");
				}
				
				fw.write("</TABLE>\r\n");		
			}
			fw.write("</BODY></HTML>\r\n");
			fw.close();
		}
		catch(Exception ex)
		{
			// Errors are only printed and not rethrown, so execute returns normally.
			ex.printStackTrace();
		}
	}
	
	//generiert mehrere Files in einem Verzeichnis
	public void executeDir()
	{
		ArrayList<File> fileList = new ArrayList<File>();
		File file = null;
		
		try
		{
			for(Device o : objectList)
			{
				// One file per device, named from the device name plus the fileDateFormat
				// timestamp.
				file = new File( report.getDirName() + System.getProperty("file.separator") + report.getFileName(o.getName(),fileDateFormat) + ".html");
				createFile(file,o);
				if(file != null)
					fileList.add(file);
			}
			// createFile catches its own errors, so a device's file is listed for mailing even if
			// writing it failed.
			checkWriteMail(report,objectList,fileList);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void createFile(File file,Device o)
	{
		try
		{
			// Writes the same table layout as writeAll, limited to one device, and closes the
			// writer at the end.
			OutputStreamWriter fw = Toolbox.getFileWriter(file);
			fw.write("<HTML><BODY>\r\n");
			fw.write("Datum: " + Toolbox.getCurrentTimeString("dd.MM.yyyy") + "\r\n");
			fw.write("<BR><CENTER>\r\n");
			fw.write("<FONT size=4>Report für das Gerät: " + o.getName() + "<BR>\r\n");
			fw.write("</FONT></CENTER>\r\n");
			fw.write("<BR><CENTER>\r\n");
			fw.write("<FONT size=4>Report für das Gerät: " + o.getName() + "\r\n");
			fw.write("</FONT></CENTER><BR>\r\n");
			fw.write("<TABLE BORDER=1>\r\n");
			fw.write("<TR><TD>Zeit</TD><TD>Zählerstand 1</TD><TD>Zählerstand 2</TD><TD>Signal</TD><TD>Akku</TD><TD>Credit</TD><TD>Guthaben</TD><TD>PhoneTime</TD></TR>\r\n");
			fw.write("<TR>");
			for(DataSet dataSet : o.dataSetsWithPeriod(2592000, report.getFromTime(), report.getTillTime()))
			{
				fw.write("<TD>" + Toolbox.getTimeString(dataSet.getTimeStamp()) + "</TD>");
				for(ChannelData data : dataSet.channelDatas())
					fw.write("<TD>" + data.getCorrectedValue() + "</TD>");
				fw.write("</TR>");
			}
			
			fw.write("</TABLE>\r\n");		

				fw.write("</BODY></HTML>\r\n");
				fw.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	
}
