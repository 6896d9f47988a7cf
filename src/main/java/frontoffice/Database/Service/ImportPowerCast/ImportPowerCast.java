/*
 * Imports PowerCast machine CSV files as 15-minute data rows of one device. execute picks the
 * newest dated subfolder of the job's source folder, collects the matching files and passes each
 * one to importFile. importFile counts the rows in each 15-minute slot, weights each count with
 * the tool weight ToolChangeData gives for that machine and time, and hands the result to
 * importRows. importRows writes data packages through the DBFactory. getDevice and getChannel find
 * or create the device and one channel per file. The test flag bypasses the three-month age filter
 * and the already-imported check, leaves job objects unstored and keeps importRows from rethrowing
 * errors.
 */
package frontoffice.Database.Service.ImportPowerCast;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataPackageRow;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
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
import java.util.HashMap;

public class ImportPowerCast
{

	ImportJob importJob=null;
	Job job=null;
	DBFactory factory=null;
	/**
	 * Starts true, so an instance imports in test mode until setTest(false) is called.
	 */
	boolean test=true;
	long startTime=0;
	ImportJobListener listener=null;
	/**
	 * Loaded in execute from the chosen root folder; importFile reads it, so importFile depends on
	 * execute having set it first.
	 */
	ToolChangeData toolChangeData=null;
	
	
	public ImportPowerCast(ImportJob importJob)
	{
		this.importJob = importJob;
		this.factory = importJob.getDBFactory();
	}
	
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public void execute() throws Exception
	{
	    try
        {
            // Cutoff three months before now; outside test mode only files modified after it are
            // imported.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            c.add(Calendar.MONTH,-3);
            
            if(listener!=null)listener.importStared();
            job = importJob.getJob();
            // In test mode the job's object list is emptied before and after the run, so every
            // file counts as new and nothing from earlier runs is kept.
            if(isTest())job.jobObjectListClear();
            
            if(importJob.getSourceFolder() != null && importJob.getSourceFolder().length()>0)
            {
                File root = new File(importJob.getSourceFolder());
                root = check(root);
                ArrayList<File> list = getAllFiles(root);

                // Tool change data is read from the folder check chose, not from the configured
                // source folder itself.
                toolChangeData=ToolChangeData.getDefault(root);
                
                ArrayList<FileObject> myList = new ArrayList<FileObject>();
                if(list!=null)
                {
                    JobObject jobObject=null;
                    
                    for(File f:list)
                    {
                        if(f.isFile() && (f.lastModified()>c.getTimeInMillis() || isTest()))
                        {
                            // Only names starting with m and ending in csv (ignoring case) are
                            // machine files; getAllFiles also returns xls and other csv files,
                            // which are dropped here.
                            if(f.getName().toLowerCase().startsWith("m") && f.getName().toLowerCase().endsWith("csv"))
                            {
                                jobObject=job.createJobObject(f);
                                if(job.containsJobObject(jobObject)==false || isTest())
                                {
                                    myList.add(new FileObject(f,jobObject));   
                                }
                            }
                        }
                    }                    
                }
                
                
                int maxCount=myList.size();
                int count=0;
                for(FileObject f:myList)
                {
                    count++;
                    importFile(f.getFile());

                    if(isTest()==false)
                    {
                        // The job object is stored only after importFile returns; if importRows
                        // throws outside test mode, the loop stops, this file is not marked as
                        // done, and a later run picks it up again.
                        f.getJobObject().store();
                    }
                    // Percentage of files done, e.g. 3 of 8 gives (int)37.5 = 37; the body never
                    // runs with maxCount 0, so there is no division by zero.
                    if(listener!=null)listener.importProgress((int)(((double)count/maxCount)*100));
                }

             
            }
        }
        finally
        {
            if(isTest())job.jobObjectListClear();
            // importReady is sent even when the import throws.
            if(listener!=null)listener.importReady();
        }
	    
	    

	}

	/**
	 * Returns the most recently modified direct subfolder whose name starts with 2, or r itself
	 * when there is none or listing fails; with subfolders 2020 and 2021, the one changed last
	 * wins, not the higher name.
	 */
	public File check(File r)
	{
	    File ret=r;
	    
	    try
        {
            File[] l=ret.listFiles();
            long last=0;
            
            if(l!=null)
            {
                for(File f:l)
                {
                    if(f.isDirectory())
                    {
                        if(f.getName().startsWith("2"))
                        {
                            if(f.lastModified()>last)
                            {
                                ret=f;
                                last=ret.lastModified();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	    
	    return ret;
	}
	
	/**
	 * Collects csv and xls files from root and, depth first, from all its subfolders; a folder
	 * that cannot be listed contributes an empty list.
	 */
	public ArrayList<File> getAllFiles(File root)
	{
	   ArrayList<File> myList = new ArrayList<File>();
	    File[] list = root.listFiles();
	    if(list!=null)
	    {
	        for(File f:list)
	        {
	            if(f.isFile() && isValidName(f.getName()))
	            {
	                myList.add(f);
	            }
	            else if(f.isDirectory())
	            {
	                myList.addAll(getAllFiles(f));
	            }
	        }
      return myList;
	    }
	    return myList;
	}
	
	/**
	 * Matches on the ending only and ignores case, so a name that ends in csv without a dot also
	 * passes.
	 */
	public boolean isValidName(String name)
	{
	    boolean ret=false;
	    
	    if(name!=null)
	    {
	        name=name.toLowerCase();
	        if(name.endsWith("csv"))
	        {
	            ret=true;
	        }
	        else if(name.endsWith("xls"))
            {
                ret=true;
            }
	    }
	    
	    return ret;
	}
	
	/**
	 * Drops the first character and parses the rest, e.g. M12 gives 12; a non-numeric rest throws
	 * NumberFormatException, which ends importFile and execute.
	 */
	public int getMaschineNr(String text)
	{
	    int ret=0;
	    
	    String n=text.substring(1);
	    n=n.trim();
	    ret=Integer.parseInt(n);
	    
	    return ret;
	}
	
	/**
	 * Tool numbers already reported with weight 0; kept for the life of the instance, so each such
	 * tool is logged only once.
	 */
	ArrayList<Integer> checkList=new ArrayList<Integer>();
	public void importFile(File file) throws Exception
	{
	    MyTable myTable=new MyTable(file,",");
	    long t=0;
		int maschineNr=0;
        
		// Channel name is the file name up to its first dot, e.g. M12.csv gives M12; a name
		// starting with a dot keeps its full name.
		String channelName=file.getName();
		int pos=channelName.indexOf(".");
        if(pos>0) channelName=channelName.substring(0,pos);		
        
        
	    maschineNr=getMaschineNr(channelName);
	    
	    ArrayList<TimeValue> listOrg=new ArrayList<TimeValue>();
	    TimeValue tv=null;
	    
	    Calendar c=Calendar.getInstance();
	    
	    HashMap<Long, TimeValue> map=new HashMap<Long, TimeValue>();
	    
        for(MyRow row:myTable.list())
        {
            // Row index 0 is treated as the header.
            if(row.getIndex()>0)
            {
                // Column 1 holds the time stamp; it is rounded with TimeValue.round using 15*60,
                // the same step as the slot grid below, so that map lookups line up.
                t=TimeValue.round(row.getMyColumn(1).getDateLong("yyyy-MM-dd HH:mm:ss"), 15*60);
                // Times of 1000000 or less are skipped, so a zero or unparsed date does not
                // stretch the grid.
                if(t>1000000)
                {
                    tv=new TimeValue(t, 0);
                    listOrg.add(tv);
                }
            }
        }
        
        // After sorting, the first and last entries are the earliest and latest times, and they
        // bound the grid.
        TimeValue.sortByTime(listOrg);
        
        if(listOrg.size()>0)
        {
            c.setTimeInMillis(listOrg.get(0).getTime());
            // Builds one slot every 15 minutes from the first time to the last, so slots with no
            // rows stay in the result with value 0.
            while(c.getTimeInMillis()<=listOrg.get(listOrg.size()-1).getTime())
            {
                map.put(c.getTimeInMillis(), new TimeValue(c.getTimeInMillis(), 0));
                c.add(Calendar.MINUTE, 15);
            }
            TimeValue tvm=null;
            // Each row adds 1 to its slot, so a slot's value is the number of rows that fell into
            // it.
            for(TimeValue tvOrg:listOrg)
            {
                tvm=map.get(tvOrg.getTime());
                tvm.setValue(tvm.getValue()+1);
            }
            
            
        }
        
        ArrayList<TimeValue> list=new ArrayList<TimeValue>(map.values());
        ArrayList<TimeValue> listToRemove=new ArrayList<TimeValue>();
        TimeValue.sortByTime(list);
        
        ToolChangeRow toolChangeRow=null;
        for(TimeValue tvO:list)
        {
            // Looked up by machine number and slot time, so each slot can get a different tool
            // change row.
            toolChangeRow=toolChangeData.getToolChangeRow(maschineNr, tvO.getTime());
            if(toolChangeRow!=null)
            {
                if(toolChangeRow.getToolWeight()==0 && checkList.contains(toolChangeRow.getToolNr())==false)
                {
                    checkList.add(toolChangeRow.getToolNr());
                    Debug.p("Maschine: "+maschineNr+" toolnr "+ toolChangeRow.getToolNr()+" "+toolChangeRow.getToolWeight()+" "+Toolbox.getTimeString(tvO.getTime()));
                }
                tvO.setType(toolChangeRow.getToolNr());
                // Row count times tool weight times 0.001, e.g. 4 rows with weight 250 give 1.0.
                tvO.setValue(tvO.getValue()*toolChangeRow.getToolWeight()*0.001);
                tvO.setType(toolChangeRow.getToolWeight());
            }
            else
            {
                Debug.p("Maschine: "+maschineNr+" toolChangeRow null "+Toolbox.getTimeString(tvO.getTime()));
                // Slots with no tool change data are logged and removed, so nothing is written for
                // them.
                listToRemove.add(tvO);
            }
        }
        list.removeAll(listToRemove);
        importRows(channelName, list);
	}
	/**
	 * Writes one row per value to the channel, in packages of 1002 rows. Errors are printed; outside
	 * test mode they are thrown on, so the caller does not store the file's job object.
	 */
	public void importRows(String channelName, ArrayList<TimeValue> list ) throws Exception
	{
		try 
		{
			// Device and channel are looked up again for every file; if either is null, the calls
			// below throw and land in the catch.
			Device device=getDevice();
			Channel channel = getChannel(device, channelName);

			DataPackageRow row=null;
			DataPackage dataPackage = DataPackage.create(device);

			int count=0;
			for(TimeValue tv:list)
			{
			    row=dataPackage.createRow(tv.getTime());
			    row.addValue(channel.getChannelNr(), tv.getValue(), tv.getType(), tv.getValue(), 0);

			    if(count>1000)
				{
					factory.storeDataPackageAdd(dataPackage);
					dataPackage = DataPackage.create(device);
					count=0;
				}
				else
				{
					count++;
				}
				

			}
			// The last package is stored only when count is above 0, so an empty list writes
			// nothing, and a one-row list (count 1) is still stored.
			if(count>0)
			{
				factory.storeDataPackageAdd(dataPackage);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if(isTest()==false) throw e;
		}
	}

	// Device
	public DeviceLocation getDeviceLocation()
	{
		DeviceLocation deviceLocation = null;
		try 
		{
			// Any error leaves this null, and getDevice then fails on createDevice and returns
			// null.
			deviceLocation = factory.getDefaultDeviceLocation();
		} 
		catch (Exception e) {e.printStackTrace();}
		return deviceLocation;
	}

	HashMap<String, Device> deviceMap=new HashMap<String, Device>();
	public Device getDevice()
	{
		Device device = null;
		try 
		{
			String deviceName="Maschinen";
			String importName="Maschinen";
	
			if(device==null)
			{
				// Looked up by import name first, then by name, and created only when neither
				// lookup finds a device, with the same 15*60 period the channels get.
				device = Device.findByImportName(factory, importName);
				if(device==null) device = Device.find(factory, deviceName);
			
				if(device==null)
				{
					device = getDeviceLocation().createDevice();
					device.setName(deviceName);
					device.setImportName(importName);
					device.setPeriod(15*60);
		
	
					device.setDescription("PowerCast Import");
					device.store();				
				}						
			}
		}
		catch (Exception e) 
		{e.printStackTrace();}
		return device;
	}

	// Channel

	public Channel getChannel(Device device, String channelName)
	{
		Channel channel=null;
		
		try
		{
			channel = device.findChannelByImportName(channelName);
			if(channel==null) channel=device.getChannel(channelName);
			
			if(channel==null)
			{
				// A new channel takes the number after the device's highest one, e.g. 7 becomes 8.
				int channelNr = device.getMaxChannelNr() + 1;
				channel = device.createChannel();
				Medium medium = Medium.get(factory, 23);
	
				channel.setName(channelName);
				channel.setChannelNr(channelNr);
				channel.setMedium(medium);
				channel.setFactor(1);
				channel.setImportName(channelName);
				channel.setDescription("");
				channel.setOBIS("");
				channel.setPeriod(15*60);
				channel.setType(Channel.TYPE_WORK);				
				channel.store();
	
				// Keeps the device period equal to the channel period.
				if(device.getPeriod()!=channel.getPeriod())
				{
					device.setPeriod(channel.getPeriod());
					device.store();
				}
			}
			else if(channel.getPeriod()!=15*60)
			{
				// An existing channel with another period is switched to 15*60; if the device
				// period then differs, all of the device's data sets are deleted before its period
				// is changed.
				channel.setPeriod(15*60);
				channel.setType(Channel.TYPE_WORK);		
				channel.store();
				if(device.getPeriod()!=channel.getPeriod())
				{
					Debug.p("device.dataSets().removeAll()");
					DataSet.delete(device);
					device.setPeriod(channel.getPeriod());
					device.store();
					Debug.p("device.dataSets().removeAll() OK");
				}
			}
		}
		catch(Exception e)
		{e.printStackTrace();}
		
		return channel;
	}
	
    /**
     * The new medium type is one above the highest existing type and at least 1001, e.g. existing
     * types 5 and 1003 give 1004, while only 5 gives 6, which is raised to 1001.
     */
    public Medium createMedium(String name,String unit, String powerUnit)
    {
        Medium medium = null;
        try
        {
            int type=0;
            for(Medium m:factory.mediums())
            {
                if(m.getType()>=type)
                {
                    type=m.getType()+1;
                }
            }
            if(type<=1000)type=1001;
            
            medium = factory.createMedium(type);
            medium.setCanSum(true);
            medium.setName(name);
            medium.setUnit(unit);
            medium.setPowerUnit(powerUnit);

            medium.store();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return medium;
    }
    
	public Medium getMediumAnzahl()
	{
		Medium medium=null;
		try
		{
			// Created through createMedium only when no medium of this name exists; the result is
			// null if both steps fail.
			medium = Medium.find(factory, "Anzahl");
            if(medium==null)
            {
                medium=createMedium("Anzahl","Stk.","Stk./h");
            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return medium;
	}
    
    public Medium getMediumKg()
    {
        Medium medium=null;
        try
        {
            // Same find-or-create pattern as getMediumAnzahl, here for the kg medium.
            medium = Medium.find(factory, "Masse");
            if(medium==null)
            {
                medium=createMedium("Masse","kg","kg/h");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return medium;
    }

    
	
	public boolean isTest() {
		return test;
	}
	public void setTest(boolean test) {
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



    public static void main(String args[])
	{
		// Runs the MaschinenDaten import job from TestFactory in test mode and exits the JVM
		// afterwards, even after an error.
		Debug.init();
		ImportJob importJob=null;
		DBFactory factory=null;
		ImportPowerCast importPowerLine=null;
		try 
		{	 
			 factory= TestFactory.getFactory();
			 importJob = ImportJob.find(factory, "MaschinenDaten");
			 
			 importPowerLine= new ImportPowerCast(importJob);
			 importPowerLine.setTest(true);
			 importPowerLine.execute();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		System.exit(0);
		
	}

}
