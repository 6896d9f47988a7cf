/*
 * Imports spreadsheet-like export files (txt, csv, xls by suffix) found recursively under the
 * job's source folder and modified within the last 24 months. Each file not already recorded as a
 * job object is read by readFile into ZEMRow values plus header names, then written by importData
 * into one channel's data sets. The fields deviceName, channelName, channelUnit and zemRows carry
 * state from readFile to importData, so the two must run in that order for each file. In test
 * mode, set when build.xml exists, the job object list is cleared before and after the run, known
 * files are imported again and no job objects are stored.
 */
package frontoffice.Database.Service.ImportZEM;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Measure.MediumAndFactor;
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

public class ImportZEMJob{
	ImportJob importJob = null;
	Job job = null;
	DBFactory factory = null;
	boolean test = false;
	ArrayList<ZEMRow> zemRows = null;
	String deviceName = null;
	String channelName = null;
	String channelUnit = null;
	ImportJobListener listener = null;
	public ImportZEMJob(ImportJob importJob){
		this.importJob = importJob;
		factory = importJob.getDBFactory();
	}
	public void execute() throws Exception{
		test = new File("build.xml").exists();
		try{
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.add(Calendar.MONTH, -24);
			if(listener != null){
				listener.importStared();
			}
			job = importJob.getJob();
			if(isTest()){
				job.jobObjectListClear();
			}
			// A missing or empty source folder ends the run early, and the finally block still
			// notifies the listener.
			if(importJob.getSourceFolder() == null || importJob.getSourceFolder().length() <= 0){
				return;
			}
			File root = new File(importJob.getSourceFolder());
			ArrayList<File> list = getAllFiles(root);
			ArrayList<FileObject> myList = new ArrayList<FileObject>();
			if(list != null){
				for(File f:list){
					// Only regular files modified after the 24-month cutoff are considered.
					if(f.isFile() && f.lastModified() > c.getTimeInMillis()){
						JobObject jobObject = job.createJobObject(f);
						// Files already recorded as job objects are skipped, except in test mode.
						if(!job.containsJobObject(jobObject) || isTest()){
							myList.add(new FileObject(f, jobObject));
						}
					}
				}
			}
			int maxCount = myList.size();
			int count = 0;
			for(FileObject f:myList){
				count ++;
				Debug.println("Name:"+f.getFile().getName()+" size."+f.getFile().length()+" "+Toolbox.getTimeString(f.getFile().lastModified()));
				importFile(f.getFile());
				// The job object is stored only after importFile returns. If it throws, execute
				// aborts and that file stays unrecorded.
				if(!isTest()){
					f.getJobObject().store();
				}
				if(listener != null){
					listener.importProgress((int)(((double)count / maxCount) * 100));
				}
			}
		}finally{
			if(isTest()){
				job.jobObjectListClear();
			}
			if(listener != null){
				listener.importReady();
			}
		}
	}

	/**
	 * Directories are descended regardless of name. When listFiles returns null (not a directory
	 * or an I/O error), the result is empty.
	 */
	public ArrayList<File> getAllFiles(File root){
		ArrayList<File> myList = new ArrayList<File>();
		File[] list = root.listFiles();
		if(list != null){
			for(File f:list){
				if(f.isFile() && isValidName(f.getName())){
					myList.add(f);
				}else if(f.isDirectory()){
					myList.addAll(getAllFiles(f));
				}
			}
			return myList;
		}
		return myList;
	}
	/**
	 * Only the lowercase suffix is checked, so "A.CSV" passes, and so does a name ending in "txt"
	 * without a dot.
	 */
	public boolean isValidName(String name){
		boolean ret = false;
		if(name != null){
			name = name.toLowerCase();
			if(name.endsWith("txt") || name.endsWith("csv") || name.endsWith("xls")){
				ret = true;
			}
		}
		return ret;
	}
	public void importFile(File file) throws Exception{
		readFile(file);
		// If a file yields no valid rows, nothing is written and no device or channel is created.
		if(zemRows.size() > 0){
			importData();
		}
	}
	/**
	 * Row 0 is the header: the device name is columns 1 and 2 joined by a space, and the channel
	 * name is column 3. Rows are then skipped up to and including one whose column 0 is
	 * "Zeitraum:". Every later valid row is collected, and the first valid row supplies the unit.
	 * channelUnit is reset for each file, but the two names are only reassigned by a header row.
	 */
	public void readFile(File file) throws Exception{
		MyTable myTable = new MyTable(file);
		
		zemRows = new ArrayList<ZEMRow>();
		boolean start = false;
		ZEMRow zemRow = null;
		int i = 0;
		channelUnit = null;
		for(MyRow row:myTable.list()){
			if(i == 0){
				// Titel lesen
				deviceName = row.getMyColumn(1).getString() +" "+ row.getMyColumn(2).getString(); 
				channelName = row.getMyColumn(3).getString();
				Debug.p("DeviceName:"+deviceName+" ChannelName:"+channelName);
			}
			else if(!start){
				if(row.getMyColumn(0).getString().equalsIgnoreCase("Zeitraum:")){
					start = true;
				}
			}else{
				zemRow = new ZEMRow(row);
				if(zemRow.isValid()){
					zemRows.add(zemRow);
					if(channelUnit == null){
						channelUnit = zemRow.getUnit();
					}
				}
			}
			i++;
		}
	}
	public void importData() throws Exception{
		Device device = getDBDevice(deviceName);
		Channel channel = getChannel(device, channelName, channelUnit);
    	DataSet dataSet = null;
    	ChannelData channelData = null;
    	// The range spans one hour before the first row to one hour after the last row, so it
    	// relies on rows being in time order.
    	long rangeStart = zemRows.get(0).getDateTime() - 3600000;
    	long rangeEnd = zemRows.get(zemRows.size()-1).getDateTime() + 3600000;
    	long time = 0;
    	Debug.p(Toolbox.getTimeString(rangeStart)+" bis "+Toolbox.getTimeString(rangeEnd));
    	for(ZEMRow row:zemRows){
    		Debug.p("Row: "+row);
    		time = row.getDateTime();
    		// Timestamps are aligned with TimeValue.round on 900 seconds before the data set is
    		// chosen.
    		time = TimeValue.round(time, 900);
    		dataSet = device.findOrCreateDataSet(rangeStart, rangeEnd, time);
        	dataSet.setPeriod(device.getPeriod());
        	channelData = dataSet.getChannelData(channel.getChannelNr());
        	// Unlike first-time-only writes, existing channel data is overwritten here. The
        	// corrected value is raw * factor, e.g. 2.5 * 4 = 10.
        	if(channelData == null){
        		channelData = dataSet.createChannelData(channel.getChannelNr());
        	}
        	channelData.setValue(row.getValue());
        	channelData.setCorrectedValue(row.getValue() * channel.getFactor());
        	dataSet.store();
    	}
    	
	}
    public DeviceLocation getDeviceLocation(){
    	DeviceLocation deviceLocation = null;
    	try{
    		deviceLocation = factory.getDefaultDeviceLocation();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return deviceLocation;
    }
    HashMap<String, Device> deviceMap = new HashMap<String, Device>();
    /**
     * The device is matched by import name equal to the header-derived device name. A new one goes
     * under the default location with period 900.
     */
    public Device getDBDevice(String deviceName){
    	Device device = null;
    	try{
    		device = Device.findByImportName(factory, deviceName);
    		if(device == null){
    			device = getDeviceLocation().createDevice();
    			device.setName(deviceName);
    			device.setImportName(deviceName);
    			device.setPeriod(900);
    			device.setDescription("ZEM Import");
    			device.store();
    		}
    		deviceMap.put(deviceName, device);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return device;
    }
    public Channel getChannel(Device device, String channelName, String channelUnit){
    	Channel channel = null;
    	try{
    		// The medium and factor are resolved from the unit and the device period even when the
    		// channel exists, but are only applied to a new channel. A null device throws, and the
    		// exception is caught, so the method returns null.
    		MediumAndFactor mf = Medium.findMediumAndFactor(factory, channelUnit, device.getPeriod());
    		channel = Channel.findByImportName(device, channelName);
        	if(channel == null){
        		channel = device.createChannel();
        		channel.setName(channelName);
        		channel.setImportName(channelName);
        		channel.setPeriod(device.getPeriod());
        		channel.setMedium(mf.getMedium());
        		channel.setFactor(mf.getFactor());
        		channel.setType(Channel.TYPE_WORK);
        		// A new channel gets the number one above the device's current highest channel
        		// number.
        		int channelNr = device.getMaxChannelNr();
        		channelNr ++;
        		channel.setChannelNr(channelNr);
        		channel.store();
        	}
        	
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return channel;
    }
	
    
	public boolean isTest() {
		return test;
	}
	public void setTest(boolean test) {
		this.test = test;
	}
	public ImportJobListener getListener() {
		return listener;
	}
	public void setListener(ImportJobListener listener) {
		this.listener = listener;
	}
	public static void main(String[] args){
		Debug.init();
		ImportJob importJob = null;
		DBFactory factory = null;
		ImportZEMJob importZEMJob = null;
		
		try{
    		factory = TestFactory.getFactory();
    		importJob = ImportJob.find(factory, "ZEM Job");
    		importZEMJob = new ImportZEMJob(importJob);
    		importZEMJob.setTest(true);
    		importZEMJob.execute();
		}catch(Exception e){
    		e.printStackTrace();
    	}
    	System.exit(0);		

	}
}
