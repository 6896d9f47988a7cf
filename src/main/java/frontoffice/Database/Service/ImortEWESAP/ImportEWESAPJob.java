/*
 * Imports measured values from spreadsheet and CSV files under the job's source folder into the
 * database. execute walks the folder, keeps recent files with a matching suffix that the job has
 * not yet recorded, and passes each one to importFile. importFile reads the sorted rows through
 * readDocument, resolves a device and channel per row through findDevice and findChannel, writes
 * each value into a data set, and finally stores the last data set per device. The
 * lastImportFailed field is set by importFile and read by execute to decide whether the file is
 * recorded as done. In test mode the job's recorded files are cleared before and after the run,
 * and nothing is recorded, so the same files are imported again.
 */
package frontoffice.Database.Service.ImortEWESAP;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Service.FileObject;
import frontoffice.Database.Service.ImportJob;
import frontoffice.Database.Service.ImportJobListener;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobObject;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;
import frontoffice.Util.Table.MyRow;
import frontoffice.Util.Table.MyTable;
import frontoffice.Util.TimeValue;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ImportEWESAPJob
{
	ImportJob importJob = null;
	Job job = null;
	
	DBFactory factory = null;
	boolean test = false;
	
	boolean isActive = true;
	
	private boolean lastImportFailed = false;
	
	ImportJobListener listener = null;
	
	public ImportEWESAPJob(ImportJob importJob)
	{
		this.importJob = importJob;
		factory = importJob.getDBFactory();
	}
	
	public void execute() throws Exception
	{
		//set test if build.xml can be found
		test = new File("build.xml").exists();
		
		try
		{
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			// This gives the cutoff: only files modified within the last 24 months are taken.
			c.add(Calendar.MONTH,-24);
			
			if( listener != null )
				listener.importStared();
	
			job = importJob.getJob();
			
			/* ******************************************************
			 * if test is active clear all job data
			 * ******************************************************/
			if( isTest() )
			{
				job.jobObjectListClear();
			}
			
			/* ******************************************************
			 * find all input files
			 * ******************************************************/
			if( importJob.getSourceFolder() != null && importJob.getSourceFolder().length() > 0 )
			{
				File root = new File(importJob.getSourceFolder());
				ArrayList<File> list = getAllFiles(root);
				ArrayList<FileObject> myList = new ArrayList<FileObject>();
				
				//remove processed data
				if( list != null )
				{
					for( File f : list )
					{
						//File is valid
						if( f.isFile() && f.lastModified() > c.getTimeInMillis() )
						{
							JobObject jobObject = job.createJobObject(f); //create a job object from file information
							// A file the job already recorded is skipped, unless in test mode.
							if( !job.containsJobObject(jobObject) || isTest() )
								myList.add(new FileObject(f,jobObject));
						}
					}
				}
				
				/* ******************************************************
				 * process files
				 * ******************************************************/
				int maxCount = myList.size();
				int count = 0;
				
				for( FileObject f : myList )
				{
					count++;
					
					Debug.println("Name:"+f.getFile().getName()+" size."+f.getFile().length()+" "+Toolbox.getTimeString(f.getFile().lastModified()));
					importFile(f.getFile());
					
					//update job object and database
					if( !isTest() && !lastImportFailed )
						f.getJobObject().store();

					if( listener != null )
						listener.importProgress((int)((double)count/(double)maxCount*100.0));
				}
			}
		}
		finally
		{
			// Runs even when an exception leaves execute, so listeners always get importReady.
			if( isTest() )
			{
				job.jobObjectListClear();
			}
			
			if( listener != null )
				listener.importReady();
		}
	}
	
	/**
	 * Recurses into every subfolder. If listFiles returns null, as for a non-directory, the result
	 * is an empty list.
	 */
	public ArrayList<File> getAllFiles(File root)
	{
		ArrayList<File> myList = new ArrayList<File>();
		File[] list = root.listFiles();
		
		if( list != null )
		{
			for( File f : list )
			{
				if( f.isFile() && isValidName(f.getName()) )
				{
					myList.add(f);
				}
				else if( f.isDirectory() )
				{
					myList.addAll(getAllFiles(f));
				}
			}
		
			return myList;
		}
		else
		{
			return myList;
		}
	}
	
	public boolean isValidName(String name)
	{
		boolean ret = false;
		if( name != null )
		{
			name = name.toLowerCase();
			// This checks only the suffix, without a dot, after lower-casing. For example,
			// "DATA.XLSX" and "reportcsv" both pass.
			if( name.endsWith("xlsx") || name.endsWith("csv") || name.endsWith("xls") )
			{
				ret = true;
			}
		}
		return ret;
	}
	
	public String removeInvalidChars(String org)
	{
		String ret = "";
		char c = 0;
		
		for( int i = 0; i < org.length(); i++ )
		{
			c = org.charAt(i);
			// Keeps only characters whose code is below 187 and drops all others.
			if( c < 187)
			{
				ret += c;
			}
		}
		return ret;
	}
	
	public static synchronized void sortByTime(ArrayList<EWESAPRow> list)
	{
		Comparator<EWESAPRow> myComparator =
			new Comparator<EWESAPRow>()
		{
			@Override
			public int compare(EWESAPRow o1,
					EWESAPRow o2)
			{
				int result = 0;
				
				//compare by time in seconds
				result = (int)((o1.getTime()-o2.getTime())/1000);
				
				return result;
			}
		};
		Collections.sort(list,myComparator);
	}
	
	public ArrayList<EWESAPRow> readDocument(File file)
	{
		ArrayList<EWESAPRow> list = null;
				
		try
		{
			// If the table cannot be opened, list stays null. importFile then throws on the null
			// list, and its catch sets lastImportFailed.
			MyTable myTable = new MyTable(file);
			
			int maxCount = myTable.getCount();
			
			list = new ArrayList<EWESAPRow>();
			
			EWESAPRow eweRow = null;
			MyRow row = null;
			
			// Row 0 (the header) is skipped.
			for( int r = 1; r < maxCount; r++ )
			{
				row = myTable.getMyRow(r);
				eweRow = new EWESAPRow();
				
				eweRow.setTechnischerPlatz(row.getMyColumn(0).getString());
				eweRow.setBezeichnung(row.getMyColumn(1).getString());
				eweRow.setMessWert(row.getMyColumn(2).getDouble0IfError());
				eweRow.setEinheit(row.getMyColumn(3).getString());
				eweRow.setTime(row.getMyColumn(4).getDateLong2("dd.MM.yyyy HH:mm:ss"));
				
				// A row is dropped if its time is not above 9999999 or its location is null or
				// empty.
				if( eweRow.getTime() > 9999999L && eweRow.getTechnischerPlatz() != null && eweRow.getTechnischerPlatz().length() > 0 )
				{
					list.add(eweRow);
				}
			}
		
			// Sorting by time makes the data set kept last per device in importFile the one for
			// the latest row.
			sortByTime(list);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return list;
	}	
	
	public void importFile(File file)
	{
		Device device = null;
		Channel channel = null;
		DataSet dataSet = null;
		ChannelData channelData = null;
		long from = Long.MAX_VALUE;
		long till = 0;
		// Reset for every file, so the flag reflects only this file.
		lastImportFailed = false;
		
		try
		{
			ArrayList<EWESAPRow> list = readDocument(file);
			HashMap<Device,DataSet> dataSetMap = new HashMap<Device,DataSet>();
			
			//first loop for from-till time
			for( EWESAPRow row : list )
			{
				// The first pass finds the earliest and latest row times, which bound the data set
				// search. An empty list leaves from at Long.MAX_VALUE and till at 0, but the
				// second loop then does nothing.
				if( row.getTime() < from )
					from = row.getTime();
				
				if( row.getTime() > till )
					till = row.getTime();
			}
			
			
			int count = 0;
			int maxCount = list.size();
			
			//second loop for storing
			for( EWESAPRow row : list )
			{
				if( listener != null )
					listener.importProgress((int)((double)count/(double)maxCount*100.0));
				
				//find device
				device = findDevice(row.getTechnischerPlatz());
				//find channel
				channel = findChannel(device,row);
				
				//create or find dataset
				dataSet = device.findOrCreateDataSet(from, till, TimeValue.round(row.getTime(), 60));
				// With no data set found, a new one takes the row's own time and period 0.
				if( dataSet == null )
				{
					dataSet = device.createDataSet();
					dataSet.setTimeStamp(row.getTime());
					dataSet.setPeriod(0);
				}
				
				channelData = dataSet.getChannelData(channel.getChannelNr()); 
				if( channelData == null )
				{
					channelData = dataSet.createChannelData(channel.getChannelNr()); 
				}
				
				channelData.setValue(row.getMessWert());
				// The corrected value is the raw value times the channel factor, e.g. 12.5 with
				// factor 1.0 gives 12.5.
				channelData.setCorrectedValue(row.getMessWert()*channel.getFactor());
				
				factory.storeDataSet(dataSet);
				
				//Put dataset for last data
				dataSetMap.put(device, dataSet);
			}
			
			for( DataSet d : dataSetMap.values() )
			{
				// Runs after all rows are stored, for each device's data set from its latest row.
				d.storeAsLastData();
			}
		}
		catch(Exception e)
		{
			lastImportFailed = true;
			e.printStackTrace();
		}
	}
	
	//permanent Map for device based on import Name
	HashMap<String,Device> deviceMap = new HashMap<String,Device>();
	
	public Device findDevice(String importName)
	{
		// A miss here falls through to a database lookup by import name. If that also finds
		// nothing, a new device is created and stored under the default location.
		Device device = deviceMap.get(importName);
		
		try
		{
			if( device == null )
			{
				device = Device.findByImportName(factory,importName);
				if( device == null )
				{
					device = factory.getDefaultDeviceLocation().createDevice();
					device.setName(importName);
					device.setImportName(importName);
					device.setDescription("Import EWE-SAP\r\n"+importJob.getSourceFolder());
					device.setPeriod(0);
					device.setType(Device.TYPE_EWE_SAP);
					device.store();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return device;
	}
	
	//permanent Map for channel based on import Name of line technischer Platz + '/' + Bezeichnung
	HashMap<String,Channel> channelMap = new HashMap<String,Channel>();
	
	//find channel based on line
	public Channel findChannel(Device device,EWESAPRow row)
	{
		// The key is location and label joined by '/', e.g. "A1/Pump" for location "A1" and label
		// "Pump".
		String importName = row.getTechnischerPlatz()+"/"+row.getBezeichnung();
		Channel channel = channelMap.get(importName);
		
		if( channel == null )
		{
			channel = device.getChannelByImportName(importName);
			// A null from the device lookup is stored too, and a later get returns null just the
			// same.
			channelMap.put(importName, channel);
		}
		
		if( channel == null )
		{
			try
			{
				Medium medium = null;

				//Create new Channel
				if( channel == null )
				{
					channel = device.createChannel();
					// The new channel number is one above the device's highest, e.g. 4 gives 5.
					channel.setChannelNr(device.getMaxChannelNr()+1);
					channel.setName(row.getBezeichnung());
					channel.setImportName(importName);
					channel.setDescription(row.getTechnischerPlatz()+"/"+row.getBezeichnung());
					channel.setPeriod(0);
					channel.setFactor(1.0);
					
					// Unit "m3", in any case, gives medium 2 and a meter count channel. Any other
					// unit is looked up as a medium and gives a work channel.
					if( row.getEinheit().equalsIgnoreCase("m3"))
					{
						medium = Medium.get(factory,2);
						channel.setType(Channel.TYPE_METERCOUNT);
					}
					else
					{
						medium = Medium.findByUnit(factory,row.getEinheit());
						channel.setType(Channel.TYPE_WORK);
					}
					
					//medium not found
					if( medium == null )
					{
						// When no medium matches the unit, medium 1 is used and the type falls
						// back to meter count.
						medium = Medium.get(factory,1);
						channel.setType(Channel.TYPE_METERCOUNT);
					}
					
					channel.setMedium(medium);
					channel.store();
					
					//put in map
					channelMap.put(importName,channel);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return channel;
	}
	
	public boolean isTest()
	{
		return test;
	}

	public void setTest(boolean test)
	{
		this.test = test;
	}

	public ImportJobListener getListener()
	{
		return listener;
	}

	public void setListener(ImportJobListener listener)
	{
		this.listener = listener;
	}

	public static void main(String[] args)
	{
		Debug.init();
		
		ImportJob importJob = null;
		DBFactory factory = null;
		ImportEWESAPJob job = null;
		
		try
		{
			factory = TestFactory.getFactory();
			// Runs the job named "EWESAP-Job" against the test factory in test mode, then exits
			// the process.
			importJob = ImportJob.find(factory, "EWESAP-Job");
			
			job = new ImportEWESAPJob(importJob);
			job.setTest(true);
			job.execute();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		System.exit(0);
	}
}
