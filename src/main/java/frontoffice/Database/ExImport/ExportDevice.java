/*
 * Runs on its own thread to export one device to a zip file. run first builds a JSON tree of the
 * device with its channels, device parameters, device-level M-Bus data and M-Bus devices with
 * their data. It then writes every dataset between from and till into a temp file, one text line
 * each, reading a calendar month at a time. writeFile then packs the JSON as device.json and the
 * temp file as dataset.txt into the target file. Status text and percentages go to the listener,
 * so setListener must be called before start for them to be seen.
 */
package frontoffice.Database.ExImport;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DevicePara;
import frontoffice.Database.Communication.MBusData;
import frontoffice.Database.Communication.MBusDevice;
import frontoffice.Database.DBCallCenter;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Factory;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONArray;
import frontoffice.Database.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExportDevice extends Thread {
	Device device = null;
	DBFactory factory = null;
	File file = null;
	ExImportDeviceListener listener = null;
	/**
	 * Export range in milliseconds: used with Calendar.setTimeInMillis and as the dataset query
	 * bounds.
	 */
	long from = 0;
	long till = 0;
	
	/**
	 * Timestamps of the first and last dataset actually written; they stay 0 when no dataset is
	 * found and are stored in device.json as from/till instead of the requested range.
	 */
	long firstTime = 0;
	long lastTime = 0;
	
	/**
	 * Set by writeFile when it catches an exception, because writeFile does not throw; run checks
	 * it after saving.
	 */
	private boolean writeFailed = false;

	public ExportDevice(Device device, 
						File file, 
						long from, 
						long till) {
		this.from = from;
		this.till = till;
		this.device = device;
		this.factory = device.getDBFactory();
		this.file = file;
	}
	
	/**
	 * Setzt den Listener
	 */
	public void setListener(ExImportDeviceListener listener) {
		this.listener = listener;
	}
	
	/**
	 * While true, the ticker thread in run keeps sending percentages; run sets it false once the
	 * dataset count is known.
	 */
	public boolean readActive = true;
	public void run() {
		try {
			write("File: " + file.getAbsolutePath());

			// Device
			JSONObject jDevice = device.getJSON();
			JSONObject jChannel = null;
			
			// Channels
			JSONArray jChannels = new JSONArray();
			for (Channel channel:device.channels()) {
				jChannel = channel.getJSON();
				// Medium type and measure type name are added so that ImportDevice.checkChannel
				// can map them to the target database's own Medium and MeasureType.
				jChannel.put("mediumtype", channel.getMedium().getType());
				if(channel.getMeasureType() != null)
					jChannel.put("measuretypename", channel.getMeasureType().getName());
				jChannels.put(jChannel);
			}
			jDevice.put("channels", jChannels);

			// DevicePara
			JSONArray jDevicePara = new JSONArray();
			for (DevicePara devicePara:device.deviceParas()) {
				jDevicePara.put(devicePara.getJSON());
			}
			jDevice.put("deviceparas", jDevicePara);
			
			JSONObject jMBusDevice = null;
			JSONArray jMBusDevices = new JSONArray();
			JSONArray jMBusDatas = null;

			// MBusData
			jMBusDatas = new JSONArray();
			// Device-level M-Bus data is exported whole, without the time filter applied to the
			// M-Bus devices below.
			for (MBusData mBusData:device.mBusData()) {
				jMBusDatas.put(mBusData.getJSON());
			}
			jDevice.put("mbusdatas", jMBusDatas);

			// MBusDevice
			for (MBusDevice mBusDevice:device.mBusDevices()) {
				jMBusDevice = mBusDevice.getJSON();
				jMBusDatas = new JSONArray();
				// MBusData
				for (MBusData mBusData:mBusDevice.mBusData(from - 1000, till + 1000)) {
					jMBusDatas.put(mBusData.getJSON());
				}
				jMBusDevice.put("mbusdatas", jMBusDatas);
				jMBusDevices.put(jMBusDevice);
			}
			jDevice.put("mbusdevices", jMBusDevices);
			
			// Number of datasets written so far; it is a double so count / max * 100 is a floating
			// division, e.g. 250 of 1000 gives 25.
			double count = 0;

			// Progress ticker for the slow count below: it sends 1, 2, ..., 100 every 5 seconds,
			// and after 100 the check 100 > 99 resets count to 1.
			Thread t = new Thread() {
				public void run() {
					int count = 1;
					while(readActive) {
						writePercent(count);
						try {
							sleep(5000);
							if(count++ > 99)
								count = 1;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			t.start();					

			DBObjectList<DataSet> list = null;

			// Datasets
			long startTime = from;
			long endTime = till;
			// Dataset lines are buffered in this temp file because the zip is written only after
			// device.json is complete, which needs firstTime and lastTime.
			File tempFile = File.createTempFile("dataset" + System.currentTimeMillis(), "csv");
			tempFile.setReadable(true);
			tempFile.setWritable(true);
			FileOutputStream outputStream = new FileOutputStream(tempFile);
			String line = null;
			long endPart = 0;
			
			// Total dataset count, used as the percentage divisor; with max 0 the division yields
			// NaN, which the int cast turns into 0.
			double max = device.dataSets(startTime, endTime).size();
			readActive = false;
			
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(startTime);
			// Reads in calendar-month slices so only one month of datasets is held at a time. From
			// 15 Jan, the first slice is 15 Jan to 15 Feb. The last slice is cut off at till.
			while (startTime < endTime) {
				c.add(Calendar.MONTH, 1);
				endPart = c.getTimeInMillis();
				if (endPart > endTime)
					endPart = endTime;
				write("Read: " + Toolbox.getTimeString(startTime) + " - " + Toolbox.getTimeString(endPart));
				list = null;
				// The previous month's list is dropped before the next one loads, so two slices
				// are not held at once.
				System.gc();
				list = ((Factory) factory).getAllFill(device, startTime, endPart);
				Debug.p("SIZE:" + list.size());
				writePercent((int)(count / max * 100d));
				for (DataSet dataSet:list) {
					if(firstTime == 0)
						firstTime = dataSet.getTimeStamp();
					lastTime = dataSet.getTimeStamp();
					// Line format: the dataset's small JSON, then each channel data's small JSON,
					// all joined by '#' and ended with CRLF, which ImportDevice.readDataSets
					// splits the same way.
					line = dataSet.getSmallJSON().toString();
					for (ChannelData channelData:dataSet.channelDatas()) {
						line += "#"+channelData.getSmallJSON().toString();
					}
					line += "\r\n";
	                outputStream.write(line.getBytes());
					// Each dataset's channel data is cleared once its line has been written.
					dataSet.clearChannelData();
	                count++;
	                // Progress is reported and the file is flushed every 100 datasets rather than
	                // on every line.
	                if (count % 100 == 0) {
		                writePercent((int)(count / max * 100d));
						outputStream.flush();
	                }
				}
				// The next slice starts where this one ended, and once endPart has been clamped to
				// endTime the loop stops.
				startTime = endPart;
            }				
			outputStream.flush();
			outputStream.close();
			
			jDevice.put("from", firstTime);
			jDevice.put("till", lastTime);
			
			write("Save: " + file.getAbsolutePath());
			
			writeFile(jDevice, tempFile);
			if (writeFailed)
				throw new Exception("Save failed: " + file.getAbsolutePath());
			write("File: " + file.getAbsolutePath() + " OK");

			// 101 is sent only after a successful save; exceptions caught below send no percentage
			// or message.
			writePercent(101);
			// The temp file is removed only when the JVM exits.
			tempFile.deleteOnExit();
			
		} catch (Exception e) {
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
	 * Json und Datasets in Datei schreiben.
	 */
	public void writeFile(JSONObject jDevice, File dataSetFile) {
		// Any failure here sets writeFailed instead of propagating.
		try {
			
			int length = 0;
			char[] buffer = new char[4000];
			
			FileInputStream fileIn = new FileInputStream(dataSetFile);
	        Charset charSet = Toolbox.getDefaultCharset();
	        InputStreamReader reader = new InputStreamReader(fileIn, charSet);		
			
	        // The target file is overwritten, not appended to.
	        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file, false));
			// With no charset given, this writer encodes with the platform default charset.
			Writer out = new OutputStreamWriter(zos);
			
        	// JSON
        	ZipEntry deviceEntry = new ZipEntry("device.json");
        	zos.putNextEntry(deviceEntry);
        	zos.flush();
        	// The writer is flushed before closeEntry so that its buffered characters land in
        	// device.json and not in the next entry.
        	jDevice.write(out);
        	out.flush();
        	zos.closeEntry();
        	
        	// DataSet
        	ZipEntry datasetEntry = new ZipEntry("dataset.txt");
        	zos.putNextEntry(datasetEntry);
        	zos.flush();
      	 // The temp file is copied in chunks of up to 4000 chars, each flushed at once so that
      	 // everything reaches dataset.txt before closeEntry.
      	 while((length = reader.read(buffer)) > 0) {
       			out.write(buffer, 0, length);
       			out.flush();	      		  						
			}
        	zos.closeEntry();
            zos.close();
            reader.close();
                      
		} catch (Exception e) {
			writeFailed = true;
			e.printStackTrace();
		}
	}
	

    /**
     * Usage: ExportDevice host instance user password device-name folder from-dd.MM.yyyy till-dd.MM.yyyy
     * Writes the device to folder/device-name.zip and waits for the thread before exiting.
     */
    public static void main(String[] args) {
    	Debug.init();
    	try {
    		DBFactory factory = DBCallCenter.getCenter(args[0], args[1], args[2], args[3]).getDefault();
    		Device device = factory.findDevice(args[4]);
    		
    		File file = new File(args[5], args[4] + ".zip");
    		ExportDevice exportDevice = new ExportDevice(device, file, Toolbox.getUTC(args[6], "dd.MM.yyyy"), Toolbox.getUTC(args[7], "dd.MM.yyyy"));
    		exportDevice.start();
    		// join keeps System.exit below from cutting off the export thread.
    		exportDevice.join();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	// The JVM exits here whether or not the export succeeded.
    	System.exit(0);
    }
}
