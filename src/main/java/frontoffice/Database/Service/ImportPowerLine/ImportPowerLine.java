/*
 * Imports meter readings from txt, csv and xls files under an import job's source folder into
 * devices, channels and data sets. execute() walks the folder tree and keeps files changed within
 * the last 24 months that the job has not recorded yet. It imports each file row by row and then
 * stores the file's job object, so the file is skipped on the next run. Each row is mapped to a
 * location taken from the identifier's first character, a device cached by name, and a channel
 * numbered by the identifier, all created on demand. In test mode the job's list is cleared before
 * and after the run, recorded files are processed again, and nothing is recorded. A listener, if
 * set, gets start, percentage and ready events.
 */
package frontoffice.Database.Service.ImportPowerLine;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Service.FileConverter.FileMap;
import frontoffice.Database.Service.FileConverter.FileMapRow;
import frontoffice.Database.Service.FileObject;
import frontoffice.Database.Service.ImportJob;
import frontoffice.Database.Service.ImportJobListener;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobObject;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ImportPowerLine {
	
	ImportJob importJob = null;
	Job job=null;
	DBFactory factory = null;
	boolean test = false;
	long startTime = 0;
	ImportJobListener listener = null;

	public ImportPowerLine(ImportJob importJob) {
		this.importJob = importJob;
		factory = importJob.getDBFactory();
	}

	public long getStartTime() {
		return startTime;
	}


	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}


	/**
	 * The finally block sends importReady and clears the test list even when a file's import
	 * throws.
	 */
	public void execute() throws Exception{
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
			
			// Without a source folder nothing is imported, but the listener still gets its start
			// and ready events.
			if(importJob.getSourceFolder()!= null && importJob.getSourceFolder().length()>0){
				File root = new File(importJob.getSourceFolder());
				ArrayList<File> list = getAllFiles(root);
				ArrayList<FileObject> myList = new ArrayList<FileObject>();
				JobObject jobObject = null;
				if(list != null){
					for(File f: list){
						if(f.isFile()&&f.lastModified()>c.getTimeInMillis()){
							jobObject = job.createJobObject(f);
							// A file the job has already recorded is processed again only in test
							// mode.
							if(job.containsJobObject(jobObject)){
								if(isTest()){
									myList.add(new FileObject(f,jobObject));
								}
							}else{
								myList.add(new FileObject(f,jobObject));
							}
						}
					}
				}
				// The percentage is truncated; for example, file 3 of 8 gives (3/8)*100 = 37.5,
				// which is sent as 37.
				int maxCount = myList.size();
				int count = 0;
				for(FileObject f: myList){
					count ++;
					
					Debug.println("Name:" + f.getFile().getName()+" size."+f.getFile().length() + " "+Toolbox.getTimeString(f.getFile().lastModified()));
					
					importFile(f.getFile());
					if(!isTest()){
						// The job object is stored only after a successful import, so a file whose
						// import throws ends execute() unrecorded and is picked up again on the
						// next run.
						f.getJobObject().store();
					}
					
					if(listener != null){
						listener.importProgress((int)(((double)count/(double)maxCount)*100));
					}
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
	 * Recurses into every directory, whatever its name, but keeps only files with an accepted
	 * extension; an unreadable folder adds nothing.
	 */
	public ArrayList<File> getAllFiles(File root){
		ArrayList<File> myList = new ArrayList<File>();
		File[] list = root.listFiles();
		if(list != null){
			for(File f: list){
				if(f.isFile() && isValidName(f.getName())){
					myList.add(f);
				}else if(f.isDirectory()){
					myList.addAll(getAllFiles(f));
				}
			}
		}
		return myList;
	}
	
	public boolean isValidName(String name){
		boolean ret = false;
		if(name != null){
			name = name.toLowerCase();
			// The check is on the name ending without a dot, so a name such as "datacsv" is also
			// accepted.
			if(name.endsWith("txt")||name.endsWith("csv")||name.endsWith("xls")){
				ret = true;
			}
		}
		
		return ret;
	}
	
	
	public void importFile(File file)throws Exception{
		
		readFile(file);
		if(powerLineRows.size()>0){
			importData();
		}
	}
	
	/**
	 * Replaced by each readFile call, so it holds only the rows of the file currently being
	 * imported.
	 */
	ArrayList<PowerLineRow> powerLineRows = new ArrayList<PowerLineRow>();
	public void readFile(File file) throws Exception{
		FileMap map = new FileMap(file);
		powerLineRows = new ArrayList<PowerLineRow>();
		PowerLineRow powerLineRow = null;
		for(FileMapRow row: map.rows()){
			// Rows whose first cell is empty are skipped, and PowerLineRow.isValid decides on the
			// rest.
			if((!row.getString(0).equalsIgnoreCase(""))){
				powerLineRow = new PowerLineRow(row);
				if(powerLineRow.isValid()){
					powerLineRows.add(powerLineRow);
				}
			}
		}
	}
	
	public void importData() throws Exception {
		for(PowerLineRow row: powerLineRows){
			importRow(row);
		}
	}
	
	
	
	/**
	 * Errors are caught per row, so one bad row, or a null device or channel, does not stop the
	 * rest of the file. A failed data set store outside test mode is passed on to the caller.
	 */
	public void importRow(PowerLineRow row)throws Exception {
		boolean storing = false;
		try{
		Device device = getDevice(row);
		Channel channel = getChannel(device,row);
		
		// The channel takes the factor of the latest imported row whenever that factor differs
		// from its own.
		if(channel.getFactor() != row.getFactor()){
			channel.setFactor(row.getFactor());
			channel.store();
		}
		
		
		// Looks for a data set within 1,000,000 ms (1000 s, about 16.7 minutes) on either side of
		// the row time, so nearby readings share one data set.
		DataSet dataSet = device.findOrCreateDataSet(row.getTime()-1000000, row.getTime()+1000000, row.getTime());
		// A channel value that already exists is never overwritten; reimporting a row leaves the
		// first stored value in place.
		if(dataSet.getChannelData(channel.getChannelNr()) == null){
			ChannelData channelData = dataSet.createChannelData(channel.getChannelNr());
			channelData.setCorrectedValue(row.getCorrectedValue());
			channelData.setValue(row.getValue());
			// A raw value of -9999 marks the channel data as manually corrected.
			if(row.getValue()==-9999){
				channelData.setCorrectedType(ChannelData.CORRECT_TYPE_MANUAL);
			}
			// From here on a failure comes from storing; outside test mode it is rethrown, while
			// earlier lookup failures are only printed.
			storing = true;
			dataSet.store();
			if(dataSet != null)
				dataSet.storeAsLastData();
		}
		
		}catch(Exception e){
			if(storing && !isTest()){
				throw e;
			}
			e.printStackTrace();
		}
	}
	//--------------------- Untergeodnete Rückgabe Methoden-------------------
	
	public DeviceLocation getDeviceLocation(PowerLineRow row){
		DeviceLocation deviceLocation = null;
		try{
			// The first character of the identifier picks the location; for example, identifier
			// "3012" gives "Halle 3". An empty identifier throws here, and the method then returns
			// null.
			String z = row.getIdentifier().substring(0,1);
			String name = "Halle "+z;
			deviceLocation = DeviceLocation.find(factory,name);
			if(deviceLocation == null){
				deviceLocation = factory.createDeviceLocation();
				deviceLocation.setName(name);
				deviceLocation.setDescription("PowerLine Import");
				deviceLocation.store();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return deviceLocation;
	}
	
	
	HashMap<String, Device> deviceMap = new HashMap<String, Device>();
	public Device getDevice(PowerLineRow row){
		Device device = null;
		try{
			String deviceName = row.getName();
			// Each busbar device is split by identifier; for example, name "Stromschiene A" with
			// identifier "1005" becomes "Stromschiene A_1005".
			if(deviceName.toLowerCase().indexOf("stromsch")>=0){
				deviceName +="_"+row.getIdentifier();
			}
			
			// The cache lives as long as this object and spans all files, which saves database
			// lookups for devices seen before.
			device = deviceMap.get(deviceName);
			
			if(device == null){
			
				device = Device.findByImportName(factory, deviceName);
			
				if(device == null){
					// If the location lookup returned null, this throws; the exception is printed
					// and the method returns null.
					device = getDeviceLocation(row).createDevice();
					device.setName(deviceName);
					device.setImportName(deviceName);
					device.setPeriod(86400);
					device.setDescription("PowerLine Import");
					device.setComLine("COM"+row.getPort());
					device.store();
				}
				deviceMap.put(deviceName, device);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return device;
	}
	
	
	public Channel getChannel(Device device,PowerLineRow row){
		Channel channel = null;
		try{
			String channelName = row.getIdentifier();
			// A non-numeric identifier throws here, leaving the channel null; importRow then fails
			// on getFactor before any store, so the row is only printed and skipped.
			int channelNr = Integer.parseInt(channelName);
			// The channel is looked up first by number, then by import name, and created only if
			// both fail.
			channel = device.getChannel(channelNr);
			if(channel == null){
				channel = Channel.findByImportName(device, channelName);
			}
			if(channel == null){
				channel = device.createChannel();
				channel.setName(channelName);
				channel.setImportName(channelName);
				channel.setPeriod(86400);
				channel.setMedium(getMedium());
				channel.setFactor(row.getFactor());
				channel.setType(Channel.TYPE_METERCOUNT);
				channel.setChannelNr(channelNr);
				channel.store();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return channel;
	}
	
	Medium medium = null;
	/**
	 * The medium with id 1 is loaded once and cached; if loading fails the field stays null and
	 * the next call tries again.
	 */
	public Medium getMedium(){
		if(medium == null){
			try {
				medium = Medium.get(factory, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return medium;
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


	/**
	 * Runs a test-mode import of one named job from the test factory, so no job objects are
	 * recorded.
	 */
	public static void main(String[] args) {
		Debug.init();
		ImportJob importJob = null;
		DBFactory factory = null;
		ImportPowerLine importPowerLine = null;
		try{
			factory = TestFactory.getFactory();
			importJob = ImportJob.find(factory, "Neuer Job 1");
			importPowerLine = new ImportPowerLine(importJob);
			importPowerLine.setTest(true);
			importPowerLine.execute();
		}catch(Exception e){
			e.printStackTrace();
		}	
		System.exit(0);
}
	
}
