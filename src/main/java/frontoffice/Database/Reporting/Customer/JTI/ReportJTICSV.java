/*
 * Exports recent meter readings for each user structure that has at least one data source. When
 * the report is set to one file, writeAll puts an HTML table for each structure into a single
 * file. Otherwise executeDir writes one CSV file per structure into the report directory and
 * passes the file list to checkWriteMail. Each row holds a data source name and the value that
 * getSum builds from readings between getFrom (two hours back) and now. executeDir reads
 * objectList as execute loaded it, so it must run after that load.
 */
package frontoffice.Database.Reporting.Customer.JTI;

import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;

public class ReportJTICSV extends BasicReport
{
	File file = null;
	File dir = null;
	String dateFormat = "dd/MM/yyyy HH:mm";
	String fileDateFormat = "ddMMyyyyHHmmss";
	DBObjectList<Structure> objectList = null;
	
	public ReportJTICSV(Report report) throws Exception
	{
		super(report);

		checkDir(report);
		dir = new File(report.getDirName());
				
		// Only one-file mode sets file, and execute uses file != null to choose the single HTML
		// file over the per-structure CSV files.
		if(report.oneFile()) initFile();
	}
	
	private void initFile()
	{
		file = new File(this.report.getDirName()+System.getProperty("file.separator")+this.report.getFileName(fileDateFormat)+".html");
	}

	public void execute()
	{
		OutputStreamWriter fw = null;

		try
		{
			objectList = this.report.userStructureObjects();
			DBObjectList<Structure> toRemove = new DBObjectList<Structure>();
			for(Structure s: objectList)
			{
				// Dropping structures without data sources keeps empty tables and empty files out
				// of the output.
				if(s.structureDataSources().size()==0) toRemove.add(s);
			}			
			objectList.removeAll(toRemove);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// The constructor always sets dir, so the directory branch runs whenever file was not set.
		if(file != null)
		{			
			try
			{
				fw = Toolbox.getFileWriter(this.file);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// writeAll closes the writer itself.
			writeAll(fw);
		}
		else if(dir != null)
		{
			executeDir();
		}
	}
	
  @Override
  public void writeAllPrint(Writer fw)
  {
      writeAll(fw);
  }
	
	public DBObjectList<Structure> getObjectList()
	{		
		try
		{
			objectList = this.report.userStructureObjects();
			DBObjectList<Structure> toRemove = new DBObjectList<Structure>();
			for(Structure s: objectList)
			{
				if(s.structureDataSources().size()==0) toRemove.add(s);
			}			
			objectList.removeAll(toRemove);
		}
		catch (Exception e)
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
			fw.write("Datum: "+Toolbox.getCurrentTimeString("dd.MM.yyyy")+"\r\n");
			// getObjectList loads and filters the list again and replaces objectList, so the
			// progress maximum matches the structures looped below.
			setMax(getObjectList().size());
			
			int pos = 0;

			long currentTime = System.currentTimeMillis();
			
			long from = getFrom(currentTime);
			long till = currentTime;
			TimeValue sum = null;
			
			for(Structure structure: objectList)
			{

				pos++;
				reportProgress(pos);

		    fw.write("<TABLE BORDER=1>\r\n");
		    fw.write("<TR><TD>MeterName</TD><TD>Timestamp</TD><TD>Value</TD></TR>\r\n");
				for(StructureDataSource s: structure.structureDataSources())
				{
					// When there are fewer than three readings, getSum returns time 0 and value 0,
					// so the row shows the formatted zero timestamp.
					sum = getSum(s.timeValues(from,till));
	    		fw.write("<TR><TD>"+s.getName()+"</TD><TD>"+Toolbox.getTimeString(this.dateFormat,sum.getTime())+"</TD><TD>"+sum.getValue()+"</TD></TR>\r\n");
				}
	  		fw.write("</TABLE>\r\n");			
			}
			fw.write("</BODY></HTML>\r\n");
			fw.close();
			
		}
		
		catch (Exception ex)
		{
			ex.printStackTrace();
			// The failure is also handed to addError, so the listener side can see it.
			addError(this, ex);
		}
	}
	
	// Sums two consecutive readings: the latest two if the latest one lies near a full or half hour,
	// otherwise the latest one is skipped and the two before it are used.
	public TimeValue getSum(ArrayList<TimeValue> list)
	{
		TimeValue ret = null;
		double sum = 0.0;
		long time = 0;
					TimeValue last = null;
					TimeValue first = null;
					int minute = 0;
					// More than two readings are needed because the else branch reads the third
					// from last.
					if(list.size()>2)
					{
					  last = list.get(list.size()-1);
					  Calendar c = Calendar.getInstance(); 
					  c.setTimeInMillis(last.getTime());
					  minute = c.get(Calendar.MINUTE);
					  // Minutes 59, 0, 1, 29, 30 and 31 count as near a boundary. A latest reading
					  // at 10:30 pairs with the one before it and is stamped 10:30. A latest
					  // reading at 10:45 is skipped, and the sum takes the time of the second from
					  // last.
					  if(minute>58 || minute< 2 || (minute > 28 && minute<32))
					  {
						  first = list.get(list.size()-2);						  
						  sum = last.getValue()+first.getValue();
						  time = last.getTime();				  
					  }
					  else
					  {
						  last = list.get(list.size()-2);
						  first = list.get(list.size()-3);
						  sum = last.getValue()+first.getValue();
						  time = last.getTime();
					  }
					  ret = new TimeValue(time,sum);
					}
					else
					{
						ret = new TimeValue(0L,0.0);
					}
					return ret;
	}
	
	public void executeDir()
	{
		ArrayList<File> fileList = new ArrayList<File>();

	  File file = null;
		
		try
		{							
			for(Structure structure: objectList)
			{
				// The name comes from the clock formatted to the second, so structures handled
				// within the same second get the same base name.
				String name = this.report.getDirName()+System.getProperty("file.separator")+this.report.getFileName("JTI",fileDateFormat);
				file = new File(name+".csv");
				int n = 1;
				while(fileList.contains(file)) file = new File(name+"_"+(n++)+".csv");
				createFile(file,structure);
				
				if(file != null) fileList.add(file);		
			}
			
			checkWriteMail(report,objectList, fileList);							
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void createFile(File file, Structure device)
	{
		try
		{
			OutputStreamWriter fw = Toolbox.getFileWriter(file);
			fw.write("MeterName,Timestamp,Value\r\n");

			long currentTime = System.currentTimeMillis();

			
			long from = getFrom(currentTime);
			long till = currentTime;
			
			Debug.println("From:"+Toolbox.getTimeString(from)+" "+Toolbox.getTimeString(till));
			
			TimeValue sum = null;		
			for(StructureDataSource s: device.structureDataSources())
			{				
				sum = getSum(s.timeValues(from,till));
  			fw.write(s.getName()+","+Toolbox.getTimeString(this.dateFormat,sum.getTime())+","+sum.getValue()+"\r\n");
			
			}
			fw.close();					
			// This runs once for each file written successfully, saving the window end as the
			// report's last time and storing the report.
			report.setLastTime(till);
			report.store();
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public long getFrom(long currentTime)
	{
		Calendar c = Calendar.getInstance(); // this takes current date
			
		  c.setTimeInMillis(currentTime);
	    // Only seconds are cleared, not milliseconds: 14:37:45.123 becomes 12:37:00.123 after the
	    // two-hour step.
	    c.set(Calendar.SECOND, 0);
			c.add(Calendar.HOUR_OF_DAY,-2);
	    long from = c.getTimeInMillis();
			return from;
	}
	
}
