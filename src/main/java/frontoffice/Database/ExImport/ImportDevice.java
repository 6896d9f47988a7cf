/*
 * Runs on its own thread to load a zip written by ExportDevice as a new device under the given
 * location. Zip entries are handled in order: device.json creates the device, renamed if its name
 * is taken, with its channels and parameters, stores it, then stores its M-Bus data and M-Bus
 * devices. Any other entry is extracted to a temp file. After the loop, readDataSets parses that
 * temp file line by line and stores the rows in batches. Status text goes to the listener, and 101
 * is sent at the end on success and on error alike.
 */
package frontoffice.Database.ExImport;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataPackageRow;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Communication.DevicePara;
import frontoffice.Database.Communication.MBusData;
import frontoffice.Database.Communication.MBusDevice;
import frontoffice.Database.DBCallCenter;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONArray;
import frontoffice.Database.json.JSONObject;
import frontoffice.Database.json.JSONTokener;
import frontoffice.Util.MyTokenizer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ImportDevice extends Thread {
	DBFactory factory = null;
	DeviceLocation deviceLocation = null;
	File file = null;
	ExImportDeviceListener listener = null;

	public ImportDevice(DeviceLocation deviceLocation, File file) {
		this.deviceLocation = deviceLocation;
		this.file = file;
		// The factory comes from the target location, so the device is imported into that
		// location's database.
		this.factory = deviceLocation.getDBFactory();
	}
	
	/**
	 * Setzt den Listener
	 */
	public void setListener(ExImportDeviceListener listener) {
		this.listener = listener;
	}
	
	public void run() {
		try {
			write("File: " + file.getAbsolutePath());
			
			// File
			File tempFile = null;

			ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream((new FileInputStream(file))));
		    ZipEntry entry = null;
		    Device device = null;
		    while ((entry = zipIn.getNextEntry()) != null) {
		    	if(entry.getName().equalsIgnoreCase("device.json")) {
			    	// The tokener reads straight from the zip stream, i.e. the bytes of the
			    	// current entry.
			    	JSONTokener jsonTokener = new JSONTokener(zipIn);
			    	JSONObject jDevice = new JSONObject(jsonTokener);
					device = (Device)DBObject.createFromJSON(factory, jDevice);
				    Debug.p("Name:" + device.getName());
				    device.setStoreActionInsert();
					// The device is attached to the import location, not the one it was exported
					// from.
					device.setDeviceLocation(deviceLocation);
					
					// Name
					String name = device.getName();
					int pos = 0;
					// Name_1, Name_2 and so on are tried until no device has that name; with
					// "Pump" and "Pump_1" already present, the import gets "Pump_2".
					while(factory.findDevice(name) != null) {
						pos++;
						name = device.getName() + "_" + pos;
					}
					device.setName(name);
					
					// Channels
					JSONArray jChannels = jDevice.getJSONArray("channels");
					Channel channel = null;
					JSONObject jChannel = null;
					for(int i = 0 ; i < jChannels.length() ; i++) {
						jChannel = jChannels.getJSONObject(i);
						channel = (Channel)DBObject.createFromJSON(factory, jChannel);
						// checkChannel replaces the exported medium and measure type with the
						// local ones before the channel is attached.
						checkChannel(jChannel, channel);
						channel.setCurve(null);
						channel.setStoreActionInsert();
						channel.setDirty();
						// Channels and parameters get no store() call of their own here; they are
						// only attached before device.store().
						channel.setDevice(device);
					    Debug.p("ChannelName:" + channel.getName() + " " + channel.isDirty());						
					}	
					
					// Deviceparas
					JSONArray jDeviceParas = jDevice.getJSONArray("deviceparas");
					DevicePara devicePara = null;
					for(int i = 0 ; i < jDeviceParas.length() ; i++) {
						devicePara = (DevicePara)DBObject.createFromJSON(factory, jDeviceParas.getJSONObject(i));
						devicePara.setStoreActionInsert();
						devicePara.setDirty();
						devicePara.setDevice(device);
					    Debug.p("DevicePara:" + devicePara.getName() + " " + devicePara.isDirty());	
					}
							
				    Debug.p("Name:" + device.getName() + " " + device.isDirty() + " " + device.getStoreAction());
					// The device is stored before the M-Bus objects below, which are then linked
					// to it and stored one by one.
					device.store();
				
					// MBusDevices
					MBusDevice mBusDevice = null;
					MBusData mBusData = null;
					JSONObject jMBusDevice = null;
					JSONArray jMBusDatas = null;
					
					// MBusDaten auf Device
					jMBusDatas = jDevice.getJSONArray("mbusdatas");
					// Device-level M-Bus data is linked directly to the device, not to an M-Bus
					// device.
					for(int k = 0 ; k < jMBusDatas.length() ; k++) {
						mBusData = (MBusData)DBObject.createFromJSON(factory, jMBusDatas.getJSONObject(k));
						mBusData.setStoreActionInsert();
						mBusData.setDevice(device);
						mBusData.setDirty();
						mBusData.store();
					}
					
					
					JSONArray jMBusDevices = jDevice.getJSONArray("mbusdevices");
					for(int i = 0 ; i < jMBusDevices.length() ; i++) {
						jMBusDevice = jMBusDevices.getJSONObject(i);
						mBusDevice = (MBusDevice)DBObject.createFromJSON(factory, jMBusDevice);
						mBusDevice.setStoreActionInsert();
						mBusDevice.setDirty();
						mBusDevice.setDevice(device);
						// Each M-Bus device is stored before its own data is created and linked to
						// it.
						mBusDevice.store();
					    Debug.p("MBusDevice:" + mBusDevice.getName() + " " + mBusDevice.isDirty());						

						// MBusDaten
						jMBusDatas = jMBusDevice.getJSONArray("mbusdatas");
						for(int k = 0 ; k < jMBusDatas.length() ; k++) {
						    Debug.p("MBusDevice:" + k);						
							mBusData = (MBusData)DBObject.createFromJSON(factory, jMBusDatas.getJSONObject(k));
							mBusData.setStoreActionInsert();
							mBusData.setMBusDevice(mBusDevice);
							mBusData.setDirty();
							mBusData.store();
						}
					}
		    	} else {
		    		
		    		// Extract dataset
		    		tempFile = File.createTempFile("dataset" + System.currentTimeMillis(), "csv");
		    		tempFile.setReadable(true);
		    		tempFile.setWritable(true);
		    		tempFile.deleteOnExit();
		    		FileOutputStream tempOut = new FileOutputStream(tempFile);
		    		byte[] buffer = new byte[4000]; 
			        int length = 0;
			        // zipIn.read returns -1 at the end of the current entry, so this copies just
			        // one entry.
			        while ((length = zipIn.read(buffer)) > 0) {
			        	tempOut.write(buffer, 0, length);  	
			        }
			        tempOut.flush();
			        tempOut.close();
		    	}
			} 

		    // With no dataset entry, tempFile is null and readDataSets throws, so the catch
		    // reports ERROR after the device was already stored.
		    readDataSets(device, tempFile);
		    
		    Debug.p("Name:" + device.getName() + " " + device.isDirty() + " " + device.exists() + " " + device.getDeviceLocation().getName());

		    write("File: " + file.getAbsolutePath() + " OK");
			writePercent(101);			
		} catch (Exception e) {
			e.printStackTrace();
			// The error text includes the exception, and 101 still follows so the listener sees
			// the end.
			write("File: " + file.getAbsolutePath() + " ERROR: " + e);
			writePercent(101);
		}
	}
	
	/**
	 * Datensätze lesen
	 */
	public void readDataSets(Device device, File tempFile) throws Exception {

		// Rows are collected in a DataPackage and stored in batches rather than per dataset.
		DataPackage dataPackage = DataPackage.create(device);
		DataPackageRow row = null;
		JSONObject jDataSet = null;
		JSONObject jChannelData = null;
		JSONTokener tokener = null;
		// File size in bytes is the progress divisor.
		long max = tempFile.length();
		String line = null;
		
        Charset charSet = Toolbox.getDefaultCharset();

        FileInputStream fileIn = new FileInputStream(tempFile);
		InputStreamReader reader = new InputStreamReader(fileIn, charSet);
		
		// Daten
		BufferedReader bufferedReader = new BufferedReader(reader);
		int index = 0;
		MyTokenizer tokenizer = null;
		while((line = bufferedReader.readLine()) != null) {
			line = line.trim();
			// index estimates the bytes consumed: trimmed line length plus 2 for the CRLF the
			// export writes, e.g. a 98-char line adds 100.
			index += line.length() + 2;
			// Token 0 is the dataset JSON (t timestamp, p period, s status); tokens 1 onward each
			// hold one channel value with keys n, v, t, cv and ct.
			tokenizer = new MyTokenizer(line, "#");
			tokener = new JSONTokener(tokenizer.get(0));
			jDataSet = new JSONObject(tokener);
			row = dataPackage.createRow(jDataSet.getLong("t"));
			row.setPeriod(jDataSet.getInt("p"));
			row.setStatus(jDataSet.getIntNull("s"));

			for(int k = 1 ; k < tokenizer.values().size() ; k++) {
				tokener = new JSONTokener(tokenizer.get(k));
				jChannelData = new JSONObject(tokener);
				row.addValue(jChannelData.getInt("n"),
						jChannelData.getDouble("v"),
						jChannelData.getIntNull("t"),
						jChannelData.getDouble("cv"),
						jChannelData.getIntNull("ct")
						);
			}
			// Once a package exceeds 100 rows (i.e. 101), it is stored and replaced. Progress is
			// index / max, e.g. 5000 of 20000 bytes gives 25.
			if(dataPackage.rows().size() > 100) {
				device.getDBFactory().storeDataPackage(dataPackage);
				dataPackage = DataPackage.create(device);
				int p = (int)((double)index / (double)max * 100d);
				writePercent(p);
			}
		}
		// Closing the BufferedReader also closes the wrapped reader and file stream.
		bufferedReader.close();
		// Leftover rows after the last full batch are stored; an empty file stores nothing.
		if(dataPackage.rows().size() > 0)
			device.getDBFactory().storeDataPackage(dataPackage);
	}	
	
	/**
	 * Check Channel
	 */
	public void checkChannel(JSONObject jChannel, Channel channel) {
		try {
			// Medium
			int mediumtype = jChannel.getInt("mediumtype");
			// An unknown medium type falls back to the medium with type 1.
			Medium medium = Medium.get(factory, mediumtype);
			if(medium != null) {
				channel.setMedium(medium);
			} else {
				medium = Medium.get(factory, 1);
				channel.setMedium(medium);
			}
			
			// MeasureType
			String measuretypename = jChannel.getStringNull("measuretypename");
			// With no or an empty name, the channel keeps the measure type built from its JSON.
			if((measuretypename != null) && (measuretypename.length() > 0)) {
				MeasureType measureType = MeasureType.find(factory, measuretypename);
				// An unknown name gets a new measure type with that name and the smallest type
				// number not yet in use.
				if(measureType == null) {
					measureType = factory.createMeasureType();
					measureType.setName(measuretypename);
					
					// Freie Type
					boolean ok = true;
					int type = 1;
					// Each pass bumps type for every match and repeats until a whole pass finds
					// none. With existing 1, 2, 4: pass one goes 1→2→3, pass two finds no 3, so 3
					// is used.
					while (true) {
						ok = true;
						for(MeasureType measureTypeItem:factory.measureTypes()) {
							if(measureTypeItem.getType() == type) {
								type++;
								ok = false;
							}
						}
						if(ok) {
							measureType.setType(type);
							measureType.store();
							break;
						}
					}
				}
				channel.setMeasureType(measureType);
			}
		} catch (Exception e) {
			// Failures are only printed, and the channel keeps whatever was set before the error.
			e.printStackTrace();
		}
	}	
	
	/**
	 * Output
	 */
	public void write(String text) {
		if(listener != null)
			listener.exportWrite(text);
	}
	
	/**
	 * Output
	 */
	public void writePercent(int p) {
		if(listener != null)
			listener.exportPercent(p);
	}
	
    /**
     * Usage: ImportDevice host instance user password location-name file
     * Imports the file as a new device under the named location and waits for the thread.
     */
    public static void main(String[] args) {
    	Debug.init();
    	try {
    		DBFactory factory = DBCallCenter.getCenter(args[0], args[1], args[2], args[3]).getDefault();
    		
    		File file = new File(args[5]);
    		// The location is looked up by its name and passed as the import target.
    		ImportDevice importDevice = new ImportDevice(DeviceLocation.find(factory, args[4]), file);
    		importDevice.start();
    		importDevice.join();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	// The JVM exits here whether or not the import succeeded.
    	System.exit(0);
    }
}
