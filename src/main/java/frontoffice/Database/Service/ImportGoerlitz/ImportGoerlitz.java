/*
 * Imports txt and csv export files from a job's source folder into the measurement database.
 * execute walks the folder tree with getAllFiles and keeps files changed in the last 24 months
 * that the job has not yet recorded. For each kept file, importFile reads valid lines into
 * goelitzLines through readFile, then saves them through importData and save, and the file's job
 * object is stored so later runs skip it. The listener gets start, percent-progress and ready
 * events. Test mode turns on when a build.xml exists in the working directory: it clears the job's
 * recorded files before and after the run and stores none, so the same files are imported every
 * time.
 */
package frontoffice.Database.Service.ImportGoerlitz;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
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
import frontoffice.Util.TimeValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ImportGoerlitz {

  ImportJob importJob = null;
  Job job = null;
  DBFactory factory = null;
  boolean test = false;
  ImportJobListener listener = null;
  /**
   * readFile replaces this list for each file, and importFile and importData read it afterwards,
   * so readFile must run first.
   */
  ArrayList<GoerlitzLine> goelitzLines = null;

  public ImportGoerlitz(ImportJob importJob) {
    this.importJob = importJob;
    this.factory = importJob.getDBFactory();
  }

  public void execute() throws Exception{

    // Overwrites any value given earlier through setTest.
    test = new File("build.xml").exists();

    try {

       Calendar c = Calendar.getInstance();
       c.setTimeInMillis(System.currentTimeMillis());
       // Cutoff is 24 months before now; files last modified before it are ignored.
       c.add(Calendar.MONTH, -24);

       if (listener != null) {
         listener.importStared();
       }

       job = importJob.getJob();

       // Emptying the recorded list means containsJobObject below finds nothing in test mode.
       if (isTest()) {
         job.jobObjectListClear();
       }

       if (importJob.getSourceFolder() != null && importJob.getSourceFolder().length() > 0 ) {

        File root = new File(importJob.getSourceFolder());
        ArrayList<File> list = getAllFiles(root);

        ArrayList<FileObject> myList = new ArrayList<FileObject>();

        if (list != null) {
          for (File f : list) {
            if (f.isFile() && f.lastModified() > c.getTimeInMillis()) {
              JobObject jobObject = job.createJobObject(f);
              // Files already recorded for the job are skipped, except in test mode.
              if (job.containsJobObject(jobObject) && !isTest()) {
                continue;
              }
              myList.add(new FileObject(f,jobObject));
            }
          }
        }
        // Files are collected before any import so that maxCount is known for the progress
        // percentage.
        int maxCount = myList.size();
        int count=0;
        for (FileObject f: myList) {
          count++;
          Debug.println("Name:"+f.getFile().getName()+" size."+f.getFile().length()+ " "+Toolbox.getTimeString(f.getFile().lastModified()));
          // An exception here leaves both the loop and execute, so this file and all later ones
          // stay unrecorded and are retried on the next run.
          importFile(f.getFile());
          if (!isTest()) {
            f.getJobObject().store();
          }
          if (listener != null) {
            // Example: the 3rd of 8 files reports (int)(3/8.0*100) = 37.
            listener.importProgress((int)(count/(double)maxCount*100.0));
          }
        }
       }
    }
    finally {
      // Runs even when an import throws, so the listener always receives importReady and the
      // test-mode list is always emptied.
      if (isTest()) {
        job.jobObjectListClear();
      }
      if (listener != null) {
        listener.importReady();
      }
    }
  }


  /**
   * Recurses into subdirectories. It returns an empty list when listFiles gives null, as it does
   * for a root that is not a readable directory.
   */
  public ArrayList<File> getAllFiles(File root) {
    ArrayList<File> myList = new ArrayList<File>();
    File[] list = root.listFiles();
    if (list != null) {
      for (File f : list) {
        if (f.isFile() && isValidName(f.getName())) {
          myList.add(f);
        }
        else if (f.isDirectory()) {
          myList.addAll(getAllFiles(f));
        }
      }
return myList;
    }
    else {
      return myList;
    }
  }

  public boolean isValidName(String name) {
    boolean ret = false;
    if (name != null) {
      name = name.toLowerCase();
      // The check is case-insensitive and only looks at the ending, so "DATA.CSV" passes, and so
      // does a name ending in "txt" with no dot.
      if (name.endsWith("txt") || name.endsWith("csv")) {
        ret = true;
      }
    }
    return ret;
  }

  public void importFile(File file) throws Exception {
     readFile(file);
     if (goelitzLines.size() >0) {
       importData();
     }
  }

  public boolean checkLine(String line) {

    // Needs more than 16 characters, a '.' and a ':' after the first position, and a leading
    // digit; "13.09.13;07:00:00" (17 characters) passes.
    boolean ret = false;
    if (line.length()>16    &&
        line.indexOf(".")>0 &&
        line.indexOf(":")>0 &&
        Character.isDigit(line.charAt(0))) {
      ret = true;
    }
    return ret;
  }

  /**
   * Read errors, such as a file that cannot be opened, are printed and passed on, so the file is
   * not recorded as imported. Closing the BufferedReader also closes the streams under it.
   */
  public  void readFile(File file)  throws Exception {

    FileInputStream fo = null;
    InputStreamReader fi = null;
    BufferedReader f = null;

    try {
      String line = null;
      // Decodes with ISO-8859-15 whatever the platform default is.
      Charset charSet = Charset.forName("ISO-8859-15");
      fo = new FileInputStream(file);
      fi = new InputStreamReader(fo,charSet);
      f = new BufferedReader(fi);

      int count=0;
      String t="";
      // A fresh list for each file, so lines from earlier files are not saved again.
      goelitzLines = new ArrayList<GoerlitzLine>();

      GoerlitzLine g = null;

      // the first two lines are headers
      while( (line=f.readLine())!=null ) {

        count++;

        // Lines that parse but are not valid are dropped without any message.
        if (count > 2 ) {
          g = new GoerlitzLine(line);
          if (g.isValid()) {
            goelitzLines.add(g);
          }
        }
      }

    }
    catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    finally {
      if (f != null) {
        f.close();
      }
    }
  }

  /**
   * save catches its own exceptions, so one failing line does not stop the lines after it.
   */
  public void importData( ) {
    try {
      for (GoerlitzLine l: goelitzLines) {
        save(l);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * For each reading, finds or creates a data set and fills the channel's data only when it does
   * not exist yet, so values already stored are kept. The corrected value is (value + offset) *
   * factor; for example, 13.44 with offset 2 and factor 0.5 gives 7.72.
   */
  public void save(GoerlitzLine l) {
    try {

    DeviceLocation deviceLocation = getDeviceLocation(l);
    Device device = getDevice(deviceLocation,l);
    Channel channel = getChannel(device,l);

    for (TimeValue tv: l.getWerte()) {
      // The search window runs from 3600000 ms (1 hour) before the reading to 86400000 ms (24
      // hours) after it.
      DataSet dataSet = device.findOrCreateDataSet(tv.getTime()-3600000L, tv.getTime()+1000*3600*24, tv.getTime());
      dataSet.setPeriod(channel.getPeriod());
      ChannelData channelData = dataSet.getChannelData(channel.getChannelNr());
      if (channelData == null) {
        channelData = dataSet.createChannelData(channel.getChannelNr());
        channelData.setType(tv.getType());
        channelData.setValue(tv.getValue());
        channelData.setCorrectedType(ChannelData.CORRECT_TYPE_NONE);
        channelData.setCorrectedValue((tv.getValue() + channel.getOffset())*channel.getFactor());
      }
      // Stored even when the channel data already existed, which saves the period set above.
      dataSet.store();
    }

    // Cleared once per line, after all of its readings are stored.
    device.clearDataSetMap();

    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Looks up the location by eindeutigeKDNr and falls back to the default location; it returns
   * null if the lookup throws.
   */
  public DeviceLocation getDeviceLocation(GoerlitzLine l) {
    DeviceLocation ret = null;
    try {
      ret = factory.findDeviceLocation(l.getEindeutigeKDNr());
    if (ret == null) {
      ret = factory.getDefaultDeviceLocation();
    }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  public Device getDevice(DeviceLocation deviceLocation, GoerlitzLine l) {
    Device ret = null;
    return ret;
  }

  public Channel getChannel(Device device, GoerlitzLine l) {
    Channel ret = null;
    return ret;
  }


  /**
   * The new type is one above the highest existing type and at least 1001: with a highest type of
   * 5 it becomes 1001, with 1003 it becomes 1004, and with no mediums it is 1001. It returns null
   * if factory.createMedium throws.
   */
  public Medium createMedium(String name, String unit, String powerUnit) {
    Medium medium = null;

    try {
      int type=0;
      for (Medium m : factory.mediums()) {
        if (m.getType() >=type) {
          type = m.getType() + 1;
        }
      }
      // custom medium types start above 1000
      if (type <=1000) {
        type = 1001;
      }
      medium = factory.createMedium(type);
      medium.setCanSum(false);
      medium.setName(name);
      medium.setUnit(unit);
      medium.setPowerUnit(powerUnit);
      medium.store();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return medium;
  }

  static HashMap<Integer, Medium> mediumMap = new HashMap<Integer, Medium>();

  /**
   * A null unit counts as "kWh". "Blindleistung" maps to medium 11; any other unit takes the first
   * medium whose unit matches it ignoring case, and medium 1 is the fallback.
   */
  public Medium getMedium(GoerlitzLine l) {
    Medium ret = null;

    try {
      String unit = l.getEinheit();
      if (unit == null) {
        unit = "kWh";
      }

      if (unit.equalsIgnoreCase("Blindleistung")) {
        ret = Medium.get(factory, 11);
      }
      else {
        for (Medium m: factory.mediums()) {
          if (m.getUnit().equalsIgnoreCase(unit)) {
            ret = m;
            break;
          }
        }
      }
      if (ret == null) {
        ret = Medium.get(factory, 1);
      }
    }
    catch (Exception e) {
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
   * Runs the import for the job named "Neuer Job 1" on the test factory, then ends the JVM even if
   * the import failed.
   */
  public static void main(String[] args) {
    Debug.init();
    ImportJob importJob = null;
    DBFactory factory = null;
    ImportGoerlitz importHourFiles = null;
    try {
      factory = TestFactory.getFactory();
      importJob = ImportJob.find(factory, "Neuer Job 1");
      importHourFiles = new ImportGoerlitz(importJob);
      importHourFiles.execute();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    System.exit(0);
  }

}
