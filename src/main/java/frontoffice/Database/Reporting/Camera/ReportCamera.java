/*
 * Exports camera pictures from the database as image files, one folder per meter under the report
 * directory, then mails them as a zip and removes old .jpg files. getDeviceList picks the devices
 * among the report's user objects, and getMeterList finds the meters linked to each device's
 * pictures. getDevicePicture then samples at most one picture per monthly window for a meter's
 * camera position. writeAll runs that chain and writes each picture through exportFile.
 * writeAllPrint runs the same chain but only lists, as an HTML table, the pictures whose file is
 * not on disk yet.
 */
package frontoffice.Database.Reporting.Camera;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DevicePicture;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Meter.Meter;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValueInterface;
import frontoffice.Util.ZipFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class ReportCamera extends BasicReport {

	File file = null;
	File dir = null;

	String dateFormat = "dd/MM/yyyy HH:mm";
	String fileDateFormat = "ddMMyyyyHHmmss";

	ArrayList<TimeValueInterface> objectList = null;

	/**
	 * checkDir runs before the directory name is read from the report.
	 */
	public ReportCamera(Report report) throws Exception {
		super(report);
		checkDir(report);
		dir = new File(report.getDirName());
	}

	public void execute() {
		OutputStreamWriter fw = null;
		try {
			writeAll();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void writeAllPrint(Writer fw) {
		try {
			Meter meter;
			fw.write("<HTML><BODY>\r\n");
			// Progress is counted per device, matching a maximum set from the device count.
			setMax(getDeviceList().size());
			Debug.p(" writeAllPrint " + getDeviceList().size());
			int pos = 0;

			fw.write("<TABLE BORDER=1>\r\n");
			ArrayList<Meter> meterList = null;
			Iterator<Meter> itMeter = null;
			DBObjectList<DevicePicture> pictureList = null;
			Iterator<DevicePicture> itPicture = null;
			String dir = report.getDirName();
			String fileName = null;
			for (Device device : getDeviceList()) {
				pos++;
				reportProgress(pos);
				meterList = getMeterList(device);
				Debug.p(device.getName() + " size: " + meterList.size());
				itMeter = meterList.iterator();
				while (itMeter.hasNext()) {
					meter = itMeter.next();
					// Reassigns the loop variable to the meter's own device; the for-each
					// iteration over the device list is unaffected.
					device = meter.getDevice();
					pictureList = getDevicePicture(device, meter.getPosition());
					Debug.p(device.getName() + " meter: " + meter.getName() + pictureList);
					itPicture = pictureList.iterator();
					while (itPicture.hasNext()) {
						DevicePicture p = itPicture.next();
						fileName = dir + File.separator + meter.getName() + File.separator + p.getName();
						// Only pictures not yet present at dir/meterName/pictureName are listed.
						if (!new File(fileName).exists()) {
							fw.write("<TR><TD>" + device.getName() + "</TD><TD>" + meter.getName() + "</TD><TD>" + fileName + "</TD><TD>" + Toolbox.getTimeString(p.getTimeStamp()) + "</td></TR>\r\n");
						}
					}
				}
			}
			fw.write("</TABLE>\r\n");
			fw.write("</BODY></HTML>" + "\r\n");
			// On success the writer is closed here, so callers cannot write to it afterwards.
			fw.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			addError(this, ex);
		}
	}

	public DBObjectList<DevicePicture> getDevicePicture(Device device, int cameraNr) {
		DBObjectList<DevicePicture> devicePictureList = new DBObjectList<DevicePicture>();
		try {
			Calendar c = Calendar.getInstance();
			// Example: a fromTime of 15 March 2013 goes back ten days to 5 March and is cut to
			// midnight. DATE 0 then rolls it to the last day of the previous month, 28 February.
			// The millisecond products stay within int range.
			c.setTimeInMillis(report.getFromTime() - (1000 * 3600 * 24 * 10));
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.DATE, 0);

			DBObjectList<DevicePicture> list = null;
			// The body runs at least once. The loop continues until the window start passes the
			// till time plus fourteen days.
			do {
				// Each window covers fourteen days from the current start. Only the first picture
				// returned for it is kept, so a month yields at most one picture.
				list = device.devicePictures(cameraNr, c.getTimeInMillis(), c.getTimeInMillis() + (14 * 1000 * 3600 * 24));
				if (list.size() > 0) {
					devicePictureList.add(list.get(0));
				}
				// Adding a month keeps the day, so after 28 February the following windows start
				// on 28 March, 28 April and so on.
				c.add(Calendar.MONTH, 1);
			} while (c.getTimeInMillis() <= report.getTillTime() + (14 * 1000 * 3600 * 24));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// If an exception occurs, the pictures gathered so far are returned.
		return devicePictureList;
	}

	public ArrayList<Meter> getMeterList(Device device) {
		ArrayList<Meter> ret = new ArrayList<Meter>();
		// device type 43: camera
		if (device.getType() == 43) {
			// Scans camera numbers 1 to 4. A failure on one number is printed, and the remaining
			// numbers are still scanned.
			for (int cameraNr = 1; cameraNr < 5; cameraNr++) {
				try {
					for (DevicePicture p : device.devicePicturesReload(cameraNr)) {
						if (p.getMeterData() != null) {
							// A meter is added once even if several pictures point to it. It is
							// added only if it has a device, because the callers then read
							// meter.getDevice().
							if (!ret.contains(p.getMeterData().getMeter())) {
								if (p.getMeterData().getMeter().getDevice() != null) {
									ret.add(p.getMeterData().getMeter());
								}
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Filled on first use from report.userObjects() and reused on later calls.
	 */
	ArrayList<Device> deviceList = null;

	public ArrayList<Device> getDeviceList() {
		try {
			if (deviceList == null) {
				deviceList = new ArrayList<Device>();
				for (DBObject o : report.userObjects()) {
					if (o instanceof Device) {
						deviceList.add((Device) o);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return deviceList;
	}

	public void writeAll() {
		try {
			Meter meter;
			setMax(getDeviceList().size());
			int pos = 0;
			ArrayList<Meter> meterList = null;
			Iterator<Meter> itMeter = null;
			DBObjectList<DevicePicture> pictureList = null;
			Iterator<DevicePicture> itPicture = null;
			String dir = report.getDirName();
			String fileName = null;

			long till = report.getTillTime();

			File root = null;

			ArrayList<File> pictureFileList = new ArrayList<File>();

			for (Device device : getDeviceList()) {
				pos++;
				reportProgress(pos);
				meterList = getMeterList(device);
				itMeter = meterList.iterator();
				while (itMeter.hasNext()) {
					meter = itMeter.next();
					device = meter.getDevice();
					pictureList = getDevicePicture(device, meter.getPosition());
					itPicture = pictureList.iterator();
					while (itPicture.hasNext()) {
						DevicePicture p = itPicture.next();
						fileName = dir + File.separator + meter.getName() + File.separator + p.getName();
						Debug.p("File: " + fileName);

						Debug.p("report.isRunAsJob(): " + report.isRunAsJob());
						// When run as a job, files that already exist are skipped. Otherwise every
						// sampled picture is exported again.
						if (report.isRunAsJob() && new File(fileName).exists()) {
							// ignore
						} else {
							root = new File(dir + File.separator + meter.getName());
							// mkdir creates a single level, so the report directory itself must
							// already exist.
							if (!root.exists()) {
								root.mkdir();
							}
							File f = exportFile(root, p);
							// exportFile returns its file even when writing failed, so existence
							// is checked before the file joins the mail attachment.
							if (f != null && f.exists()) {
								pictureFileList.add(f);
							}
						}
					}
				}
			}
			// report speichern
			report.setLastTime(till);
			// The till time has just been recorded as the last run. It is saved before mailing, so
			// a failed mail does not undo it.
			report.store();

			if (pictureFileList.size() > 0) {
				// A mail is prepared only if a picture was exported and at least one address is
				// longer than one character.
				if ((report.getFirstEMail() != null && report.getFirstEMail().length() > 1) || (report.getSecEMail() != null && report.getSecEMail().length() > 1)) {

					try {
						File file = generateZip(pictureFileList);

						ArrayList<File> fileList = new ArrayList<File>();
						if (file != null) {
							fileList.add(file);
						}

						checkWriteMail(report, fileList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Pruning runs only when nothing above has thrown.
			deleteOldPictures();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public File generateZip(ArrayList<File> pictureFileList) {
		String dir = report.getDirName();
		// The archive always has the same name inside the report directory.
		File des = new File(dir + File.separator + "bilder.zip");

		ZipFolder.getDefault().zip(pictureFileList, des);
		return des;
	}

	public File exportFile(File dir, DevicePicture devicePicture) {
		File file = null;
		try {
			byte[] data = devicePicture.getData();
			file = new File(dir.getAbsolutePath() + File.separator + devicePicture.getName());
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			// The file's modification time becomes the picture's timestamp, which
			// deleteOldPictures later uses to judge its age.
			file.setLastModified(devicePicture.getTimeStamp());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return file;
	}

	public ArrayList<File> allFiles(File root) {
		// listFiles gives null for a non-directory or on an I/O error, which yields an empty list
		// here.
		File[] children = root.listFiles();
		ArrayList<File> list = new ArrayList<File>();
		File f = null;
		if (children != null) {
			for (File child : children) {
				f = child;
				if (f.isFile()) {
					list.add(f);
				} else if (f.isDirectory()) {
					list.addAll(allFiles(f));
				}
			}
		}
		return list;
	}

	public void deleteOldPictures() {
		try {
			File root = new File(report.getDirName());
			if (root.exists()) {
				File f = null;
				ArrayList<File> list = allFiles(root);
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				// älter als zwei Jahre
				c.add(Calendar.YEAR, -2);
				if (list != null) {
					for (File file : list) {
						f = file;
						if (f.isFile() && f.getName().endsWith(".jpg")) {
							// Age comes from the modification time set by exportFile, with a
							// cutoff two years before now. Only names ending in lowercase .jpg are
							// removed.
							if (f.lastModified() < c.getTimeInMillis()) {
								f.delete();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void executeDir() {
		// Only prints the current stack trace.
		Thread.dumpStack();
	}
}
