/*
 * Imports measurement values from text or CSV files found below an import job's source folder into
 * device locations, devices, channels and daily data sets. execute walks the folder tree with
 * getAllFiles and keeps files changed within the last 24 months that the job has not yet recorded.
 * For each one it calls importFile, which fills the shared karlsruheLines list in readFile and
 * then passes each parsed line to save. save resolves or creates the location, device and channel
 * in that order, because each lookup needs the one before it, and then writes one value per
 * channel. In test mode the job's recorded list is cleared before and after the run, and no file
 * is marked as done.
 */
package frontoffice.Database.Service.ImportKarlsruhe;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Service.FileObject;
import frontoffice.Database.Service.ImportJob;
import frontoffice.Database.Service.ImportJobListener;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobObject;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class ImportSiclimatX {

	ImportJob importJob = null;
	Job job = null;
	
	DBFactory factory = null;
	
	boolean test = false;

	ImportJobListener listener = null;
	
	public ImportSiclimatX(ImportJob importJob){
		this.importJob = importJob;
		this.factory = importJob.getDBFactory();
	}
	public void execute() throws Exception{
		// test is worked out again on every run from whether build.xml exists in the working
		// directory, so a value given through setTest before execute is overwritten.
		test = new File("build.xml").exists();
		try {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			// The cutoff is now minus 24 months; only files modified strictly after it are
			// imported.
			c.add(Calendar.MONTH, -24);

			if (listener != null){
				listener.importStared();
			}
			job = importJob.getJob();
			// Clearing the recorded list in test mode makes every file count as new at the check
			// below.
			if (isTest()) job.jobObjectListClear();

			if ((importJob.getSourceFolder() != null) && (importJob.getSourceFolder().length() > 0)){
				File root = new File(importJob.getSourceFolder());	
				ArrayList<File> list = getAllFiles(root);
				ArrayList<FileObject> myList = new ArrayList<FileObject>();
				if (list != null){
					for(File f : list){
						if (f.isFile()){
							if (f.lastModified() > c.getTimeInMillis()){
								JobObject jobObject = job.createJobObject(f);
								if ((job.containsJobObject(jobObject) == false) || isTest()){
									myList.add(new FileObject(f, jobObject));
								}
							}
						}
					}
				}
				// The loop body runs only when maxCount is at least 1, so the progress division is
				// never by zero; for example, the third of eight files reports (3/8)*100 = 37.5,
				// cast to 37.
				int maxCount = myList.size();
				int count = 0;
				for(FileObject f : myList){
					count++;
					Debug.println("Name:"+f.getFile().getName()+" size."+f.getFile().length()+" "+Toolbox.getTimeString(f.getFile().lastModified()));
					boolean failed = false;
					try{
						importFile(f.getFile());
					}
					catch(Exception e){
						failed = true;
					}
					// The file is recorded only after importFile returns, so a file whose import
					// throws is picked up again on the next run; the other files go on.
					if ((isTest() == false) && !failed) (f.getJobObject()).store();
					if (listener != null){
						listener.importProgress((int)(((double)count/(double)maxCount)*100));
					}
				}
			}			
		}
		finally{
			// The cleanup and importReady run whether the run finishes normally or throws.
			if (isTest()) job.jobObjectListClear();
			if (listener != null){
				listener.importReady();
			}
		}
	}
	
	/**
	 * Searches depth first, entering every directory regardless of its name and filtering only
	 * files by name. If listFiles returns null, as for an unreadable directory, that branch adds
	 * nothing.
	 */
	public ArrayList<File> getAllFiles(File root){
		ArrayList<File> myList = new ArrayList<File>();
		File[] list = root.listFiles();
		if (list != null){
			for (File f : list){
				if(f.isFile() && isValidName(f.getName())){
					myList.add(f);
				}else if (f.isDirectory()){
					myList.addAll(getAllFiles(f));
				}
			}
		}
		return myList;
	}

	public boolean isValidName(String name){
		boolean ret = false;
		if (name != null){
			name = name.toLowerCase();
			// Only the lower-cased ending is checked, with no dot required, so "DATA.TXT" matches
			// and so does a name such as "mytxt".
			if ((name.endsWith("txt")) || (name.endsWith("csv"))) ret = true;
		}
		return ret;
	}
	
	public void importFile(File file) throws Exception{

		readFile(file);
		// karlsruheLines is replaced on each readFile call, so importData sees only the current
		// file. Because save and importData catch their own errors, only a read failure makes
		// importFile throw.
		if (karlsruheLines.size() > 0) importData();

	}

	/**
	 * Accepts lines longer than 16 characters that start with a digit and contain a dot and a
	 * colon after the first character.
	 */
	public boolean checkLine(String line){
		boolean ret = false;
		if ((line.length() > 16) && (line.indexOf(".") > 0) && (line.indexOf(":") > 0)){
			if (Character.isDigit(line.charAt(0))){
				ret = true;
			}
		}
		return ret;
	}
	
	ArrayList<KarlsruheLine> karlsruheLines = null;
	
	public void readFile(File file) throws Exception{
		
		FileInputStream fo = null;
		InputStreamReader fi = null;
		BufferedReader f = null;
		
		try{
			String line = null;
			// The file is always decoded as ISO-8859-15, whatever its real encoding.
			Charset charSet = Charset.forName("ISO-8859-15");
			
			fo = new FileInputStream(file);
			fi = new InputStreamReader(fo, charSet);
			f = new BufferedReader(fi);
			int count = 0;
			String t = "";
			
			karlsruheLines = new ArrayList<KarlsruheLine>();
			long time = 0;
			
			KarlsruheLine g = null;
			
			while ((line = f.readLine()) != null){
				count++;
				if (count == 1){
					int pos = line.indexOf("DATUM:"); //DATUM:   01.05.2009      BIS:   31.05.2009                        MONAT: 05/2009
					if (pos > 0){
						// Takes the first 10 characters after "DATUM:" and the blanks behind it and
						// reads them as dd.MM.yyyy. If the label is missing or at column 0, time
						// stays 0 and no line of the file is kept.
						String datum = line.substring(pos+6).trim().substring(0,10);
						Debug.println("datum:"+datum);
						time = Toolbox.getUTC(datum, "dd.MM.yyyy");
					}
				}else if (count > 2){
					//Nur Zeilen mit einem '/' übernehmen, z.B.:
					//eup09S_SRF/STRAHLUNG W/M2 .     56.00 W/M2                                             
					if((time > 0) && (line.indexOf("/") > 0)){
						g = new KarlsruheLine(line);
						g.setTime(time);
						if (g.isValid()){
							karlsruheLines.add(g);
						}
					}
				}
			}
		}
		catch(Exception e){
			// Read errors are printed and passed on, so the file is not recorded as imported.
			e.printStackTrace();
			throw e;
		}
		finally{
			// Closing the BufferedReader also closes the reader and stream beneath it.
			if (f != null) f.close();
		}
	}
	
	public void importData(){
			
		try {
			for(KarlsruheLine l : karlsruheLines){
				save(l);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void save(KarlsruheLine l){
		
		try{
			DeviceLocation deviceLocation = getDeviceLocation(l);
			Device device = getDevice(deviceLocation, l);
			Channel channel = getChannel(device, l);
			
			Debug.println("Messort:"+l.getMessort()+" Device:"+l.getDevice()+" Channel:"+l.getChannel()+" Value:"+l.getValue()+" Unit:"+l.getUnit());
			
			Debug.println("DeviceLocation:"+deviceLocation+" Device:"+device+" Channel:"+channel);
			
			// Looks for a data set from one hour before to one day after the line's time, that is
			// time-3,600,000 ms to time+86,400,000 ms, and creates one stamped at that time if
			// none is found.
			DataSet dataSet = device.findOrCreateDataSet(l.getTime()-3600000L, l.getTime()+86400000L , l.getTime());
			dataSet.setPeriod(channel.getPeriod());
			
			ChannelData channelData = dataSet.getChannelData(channel.getChannelNr());
			// An existing value for this channel is left as it is, so importing the same day again
			// does not overwrite it. A new channel has offset 0 and factor 1, so a value of 56.0
			// gives a corrected value of (56.0+0)*1 = 56.0.
			if (channelData == null){
				channelData = dataSet.createChannelData(channel.getChannelNr());
				channelData.setType(ChannelData.TYPE_NONE);
				channelData.setValue(l.getValue());
				channelData.setCorrectedType(ChannelData.CORRECT_TYPE_NONE);
				channelData.setCorrectedValue((l.getValue()+channel.getOffset())*channel.getFactor());
				dataSet.store();
			}
			device.clearDataSetMap();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Locations are matched by name. If an exception occurs, null may come back; getDevice then
	 * fails, save prints the error, and only this line is skipped.
	 */
	public DeviceLocation getDeviceLocation(KarlsruheLine l){
		DeviceLocation ret = null;
		try {
			ret = factory.findDeviceLocation(l.getMessort());
			if (ret == null){
				ret = factory.createDeviceLocation();
				ret.setName(l.getMessort());
				ret.store();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public Device getDevice(DeviceLocation deviceLocation, KarlsruheLine l){
		Device ret = null;
		try {

			// The device import name joins messort and device. For the sample line
			// "10051000_UMG/U1_ANLC STROM_L1_RE_WP_GV ... 87648.00 KWH" this gives "Siclimat
			// X-UMG". The lookup goes through the factory, not through the given location.
			ret = Device.findByImportName(factory, l.getMessort()+"-"+l.getDevice());
			if (ret == null){
				ret = deviceLocation.createDevice();
				ret.setName(l.getDevice());
				ret.setImportName(l.getMessort()+"-"+l.getDevice());
				ret.setPeriod(86400);
				ret.setShortName(""+l.getDevice());
				ret.store();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public Channel getChannel(Device device, KarlsruheLine l){
		Channel ret = null;
		try {
			// Channels are looked up only within the device, by device and channel name, for
			// example "UMG-U1_ANLC STROM_L1_RE_WP_GV".
			ret = Channel.findByImportName(device, l.getDevice()+"-"+l.getChannel());
			if (ret == null){
				ret = device.createChannel();
				ret.setName(l.getChannel());
				ret.setImportName(l.getDevice()+"-"+l.getChannel());
				ret.setDescription(l.getMessort()+"\r\n"+l.getDevice()+"\r\n"+l.getChannel());
				ret.setPeriod(86400);
				ret.setChannelNr(l.getChannelNr());
				ret.setMedium(getMedium(l));
				ret.setFactor(1.0);
				ret.setOffset(0.0);
				ret.setType(Channel.TYPE_METERCOUNT);
				ret.store();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The new type is one above the highest existing type and at least 1001. If the highest is
	 * 1005 it becomes 1006; if the highest is 7, the computed 8 is raised to 1001.
	 */
	public Medium createMedium(String name, String unit, String powerUnit){
		Medium medium = null;
		try {
			int type = 0;
			Iterator<Medium> iter = factory.mediums().iterator();
			while(iter.hasNext()){
				Medium m = iter.next();
				if (m.getType() >= type) type = m.getType()+1;
			}
			if (type <= 1000) type = 1001;
			
			medium = factory.createMedium(type);
			medium.setCanSum(false);
			medium.setName(name);
			medium.setUnit(unit);// M3
			medium.setPowerUnit(powerUnit); //M3/h
			medium.store();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return medium;		
	}
	
	static HashMap<Integer, Medium> mediumMap = new HashMap<Integer, Medium>();
	
	/**
	 * A null unit is treated as "kWh". "Blindleistung" maps to medium 11; any other unit takes the
	 * first medium whose unit matches without regard to case.
	 */
	public Medium getMedium(KarlsruheLine l){
		Medium ret = null;
		
		try {
			String unit = l.getUnit();
			if (unit == null) unit = "kWh";
			if (unit.equalsIgnoreCase("Blindleistung")){
				ret = Medium.get(factory, 11);
			}else{
				Iterator<Medium> iter = factory.mediums().iterator();
				while (iter.hasNext()){
					Medium m = iter.next();
					if (m.getUnit().equalsIgnoreCase(unit)){
						ret = m;
						break;
					}
				}
			}
			if (ret == null){
				//Wenn wir keine Einheit gefunden haben nehmen wir Medium 1.
				ret = Medium.get(factory, 1);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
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
	 * Deletes the device locations stamped within the last 36,000,000 ms (10 hours), together with
	 * their devices, and then runs the job named "Neuer Job 1" against the test factory.
	 */
	public static void main(String[] args){
		Debug.init();
		ImportJob importJob = null;
		DBFactory factory = null;
		ImportSiclimatX importSiclimatX = null;
		try{
			factory = TestFactory.getFactory();
			
			DBObjectList<DeviceLocation> del = new DBObjectList<DeviceLocation>();
			
			Iterator<DeviceLocation> iterdl = factory.deviceLocations().iterator();
			while(iterdl.hasNext()) {
				DeviceLocation dl = iterdl.next();
				if (dl.getTimeStamp() > System.currentTimeMillis()-36000000L){
					// Each pass force-deletes the first device and then removes it from the list,
					// so the loop ends once the list is empty.
					while (dl.devices().size() > 0){
						Debug.p("dl.devices().get(0):"+dl.devices().get(0).getName());
						dl.devices().get(0).forceDelete();
						dl.devices().remove(0);
					}
					del.add(dl);
				}
			}
			// Locations are collected first and removed together after iterating, not during the
			// iteration over deviceLocations.
			del.removeAll();
			
			importJob = ImportJob.find(factory, "Neuer Job 1");
			importSiclimatX = new ImportSiclimatX(importJob);
			importSiclimatX.execute();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		System.exit(0);
	}
	
}
