/*
 * Imports delimited text files of timestamped numeric values (names ending in txt, csv or xls)
 * from a job's source folder into devices, channels and data sets. execute walks the folder tree,
 * picks files changed in the last 24 months that the job does not yet hold, and passes each one to
 * importFile. importFile reads the device name from line one, optional channel headers from line
 * two and value rows after that. The delimiter and date pattern are detected from data lines and
 * kept in fields, so they carry over to later files in the same run. Rows are sorted, shifted for
 * the October clock change and written through store, and a file's job object is stored only when
 * its import caught no exception.
 */
package frontoffice.Database.Service.ImportFW;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DataRow;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Service.FileObject;
import frontoffice.Database.Service.ImportJob;
import frontoffice.Database.Service.ImportJobListener;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobObject;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;
import frontoffice.Service.ImportFileHandler.ChannelDesc;
import frontoffice.Util.MyTokenizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class ImportFWJob {

  ImportJob importJob = null;
  Job job = null; 
  DBFactory factory = null;
  boolean test = false;
  /**
   * Column separator shared by all parsing methods; checkLine switches it to a tab for a
   * tab-separated line without semicolons, and nothing in this class sets it back afterwards.
   */
  private String delemiter = ";";
  /**
   * Checked before each line is read in importFile; once false, reading stops, and the rows read
   * so far are still sorted and stored.
   */
  boolean isActive = true;
  /**
   * True when date and time sit in separate columns, so importFile joins column 0 with column
   * start-1 before converting the time.
   */
  boolean isDateTime = false;
  /**
   * Reset before each file in execute and set by importFile on any caught exception, which keeps
   * that file's job object from being stored.
   */
  private boolean importFailed = false;
  
  
  /**
   * Pattern found by initDateFormat; it stays set across files, except that a pattern containing
   * ';' is cleared at the start of each file so it is detected again.
   */
  private String dateFormat = null;
  
  /**
   * Tried in this order, and a parse with a ParsePosition accepts a match of only the leading
   * text, so the first pattern that fits a prefix wins, e.g. "dd.MM.yyyy HH:mm" is chosen for
   * "10.10.2012 00:00:15" before any pattern with seconds is reached.
   */
  private String[] format = {"dd.MM.yyyy HH:mm", "dd.MM.yyyy,HH:mm","dd.MM.yy HH:mm:ss", "dd.MM.yy HH:mm", "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy,HH:mm:ss", "EEE, d MMM yyyy HH:mm:ss Z", "yyyyy.MMMMM.dd GGG hh:mm aaa","yyyy.MM.dd G 'at' HH:mm:ss z","yyMMddHHmmssZ","yyyy-MM-dd HH:mm","yyyy-MM-dd HH:mm:ss","dd-MM-yyyy HH:mm:ss","dd-MM-yy HH:mm:ss","dd-MM-yyyy HH:mm","dd-MM-yy HH:mm","dd/MM/yyyy HH:mm:ss","yy/MM/dd HH:mm:ss",
    "yy/MM/dd/HH/mm/ss","yy/MM/dd HH/mm/ss","yy/MM/dd HH:mm","yy/MM/dd/HH/mm","yy/MM/dd HH/mm","yyyy/MM/dd HH:mm:ss","yyyy/MM/dd/HH/mm/ss","yyyy/MM/dd HH/mm/ss","yyyy/MM/dd HH:mm","yyyy/MM/dd/HH/mm","yyyy/MM/dd HH/mm","HH:mm:ss dd.MM.yyyy", "yyyy/MM/dd;HH:mm:ss","dd.MM.yyyy;HH:mm:ss", "dd.MM.yyyy;HH:mm"};
  ImportJobListener listener = null;

  public ImportFWJob(ImportJob importJob) {
    this.importJob = importJob;
    factory = importJob.getDBFactory();
  }
  
  public void execute() throws Exception {
    // Test mode follows whether build.xml exists in the working directory; in test mode job
    // objects are cleared before and after the run and never stored, and files already held by the
    // job are imported again.
    test = new File("build.xml").exists();
    
    try {
    // Cut-off of 24 months before now; only files modified after it are imported.
    Calendar c = Calendar.getInstance();
		 c.setTimeInMillis(System.currentTimeMillis());
		 c.add(Calendar.MONTH, -24);
      if (listener != null) listener.importStared();
	
    job = importJob.getJob();
    // if test, remove jobobject from joblist.
    if (isTest()) {
      job.jobObjectListClear();
		}
	
		if (importJob.getSourceFolder() != null && importJob.getSourceFolder().length() > 0) {
      
      
      File root = new File(importJob.getSourceFolder());
      ArrayList<File> list = getAllFiles(root);
      ArrayList<FileObject> myList = new ArrayList<FileObject>();
      if (list != null) 
        {for (File f : list) {
          if (f.isFile() && f.lastModified() > c.getTimeInMillis()) {
				    JobObject jobObject = job.createJobObject(f);
              // A file already held by the job is skipped, except in test mode.
              if (job.containsJobObject(jobObject)) {
							  if (!isTest()) continue;
							}
				    myList.add(new FileObject(f, jobObject));
				  }
			  }
      }  
		  int maxCount = myList.size();
		  int count = 0;
		  for (FileObject f : myList) {
        count++;
      Debug.println("Name:" + f.getFile().getName() + " size." + f.getFile().length() + " " + Toolbox.getTimeString(f.getFile().lastModified()));
        importFailed = false;
        importFile(f.getFile());
        // A failed file keeps its job object unstored, and test mode never stores one.
        if (!isTest() && !importFailed) f.getJobObject().store();
        // Percentage over files, e.g. file 3 of 8 gives (3/8)*100 = 37.5, cast to 37.
        if (listener != null) listener.importProgress((int)(((double)count/(double)maxCount)*100d));
      }
      
    }
    } finally {
		// Runs even when an import throws, so the listener always gets importReady after
		// importStared.
		if (isTest()) job.jobObjectListClear();
      if (listener != null) listener.importReady();
	}
  }

  /**
   * Recurses into every subdirectory and keeps the files that pass isValidName; listFiles returns
   * null for a path that is not a readable directory, which yields an empty list.
   */
  public ArrayList<File> getAllFiles(File root) {
    ArrayList<File> myList = new ArrayList<File>();
    File[] list = root.listFiles();
    if (list != null) {
      for (File f : list) { 
        if (f.isFile())  {
          if (isValidName(f.getName())) myList.add(f);
        } else if (f.isDirectory()) {
          myList.addAll(getAllFiles(f));
        }
      }
    } else return myList;
    return myList;
  }
  
  public boolean isValidName(String name) {
    boolean ret = false;
    if (name != null) {
      name = name.toLowerCase();
      // Suffix test on the lowercased name, so "DATA.CSV" matches; a preceding dot is not
      // required.
      if (name.endsWith("txt") || name.endsWith("csv") || name.endsWith("xls")) ret = true;
    }
    return ret;
  }
  
  
  /**
   * Keeps only characters whose code is below 187, e.g. ä (228) is dropped while ³ (179) in "Nm³"
   * survives for find.
   */
  public String removeInvalidChars(String org) {
		String ret = "";
		char c = 0;
		for (int i = 0; i < org.length(); i++) {
			c = org.charAt(i);
			if (c <187)
				ret += c;
		}
		return ret;
	}

  
  protected boolean checkLine(String line) {
    
    boolean checkLine = false;
//2012-10-10 00:00;0.01304138;0.00000000;0.00549928;0.00000000
    if (line.trim().length() < 7) return false;
    if (line.trim().startsWith("#")) return false;
    if (line.trim().startsWith("Datum")  || line.trim().startsWith("Zeit"))  return false;
    // A line with no current delimiter but with a tab after its first character switches the
    // delimiter to tab for this and all later lines.
    if (line.indexOf(delemiter) < 0 && line.indexOf("\t")  > 0) delemiter = "\t";
    MyTokenizer m = new MyTokenizer(line, delemiter, "\"");
    // A data line needs at least a time column and one value column.
    if (m.values().size() < 2) return false;
    String d = m.values().get(0);
    int c = 0;
    for (int i = 0; i < d.length(); i++) {
      if (Character.isDigit(d.charAt(i))) c++;
    }
    // The first field must hold more than three digits, e.g. "2012-10-10 00:00" has 12.
    if (c > 3) checkLine = true;
		return checkLine;
  }


  /**
   * Default locale and default-zone calendar; initDateFormat tries this one first.
   */
  protected static SimpleDateFormat getSimpleDateFormat(final String format) {
		SimpleDateFormat simpleDateFormat = null;
		simpleDateFormat = new SimpleDateFormat(format);
		simpleDateFormat.setCalendar(Calendar.getInstance());
		return simpleDateFormat;
	}


  /**
   * US-locale variant used as a fallback so English day and month names, as in "EEE, d MMM yyyy",
   * also parse under another default locale.
   */
  protected static SimpleDateFormat getSimpleDateFormatUS(final String format) {
		SimpleDateFormat simpleDateFormat = null;
		simpleDateFormat = new SimpleDateFormat(format, Locale.US);
		return simpleDateFormat;
	}


  
  public void initDateFormat(final String line) {
		String line1 = removeInvalidChars(line);
		// The search starts at index 12 so that a date and time split by the delimiter stay
		// together, e.g. "10.10.2012;00:00;1.5" gives pos 16 and date "10.10.2012;00:00"; with no
		// delimiter from index 12 on, substring throws and importFile's catch marks the file
		// failed.
		int pos = line1.indexOf(delemiter, 12);
    String date = line1.substring(0, pos).replace("\"", " ").trim();
    
		SimpleDateFormat s = null;
		ParsePosition parsePosition = new ParsePosition(0);
		Date d = null;
		// A pattern is kept only when a parse returns a non-null date other than the epoch;
		// otherwise dateFormat returns to null and the next pattern is tried, and if none fits,
		// detection runs again on the next data line.
		for (int i = 0; i < format.length && dateFormat == null; i++) {
			try {
        dateFormat = format[i];
        try {
          s = getSimpleDateFormat(dateFormat);
          d = s.parse(date, parsePosition);
        } catch (final Exception ex1) 
        {
          // After an exception, only patterns containing a comma get a second try with the US
          // locale; any other exception reaches the outer catch, which discards the pattern.
          if (dateFormat.indexOf(",") > 0) {
            s = getSimpleDateFormatUS(dateFormat);
            d = s.parse(date, parsePosition);
            
          } else {
          throw ex1;
          }
        } 
			
			// A null result in the default locale is retried with the US locale.
			if (d == null || d.getTime() == 0) {
				s = getSimpleDateFormatUS(dateFormat);
			d = s.parse(date, parsePosition);
        }
        if (d == null || d.getTime() == 0)
        dateFormat = null;
      } catch (final Exception ex) {
				dateFormat = null;
      }
      
      
		}
	}

  public void importFile(File file) {
    FileInputStream fo = null;
    InputStreamReader fi = null;
    Device device = null;
    try {
      String line = null;

   // characterSet = ISO-8859-1 or ISO-8859-15 or UTF-8     
	Charset charSet = Charset.forName("ISO-8859-15");
    fo = new FileInputStream(file);
   fi = new InputStreamReader(fo, charSet);
      BufferedReader f = new BufferedReader(fi);
      int count = 0;
      String t = "";
      DataRow dataRow = null;
      long time = 0l;
      int p = 0;
      ArrayList<DataRow> list = new ArrayList<DataRow>();
      String c = null;
      String deviceLine = null;
      int start = 1;

      // A ';' pattern left from an earlier file is dropped so the pattern and the start column are
      // worked out again for this file, while date-time joining stays on.
      if (dateFormat != null && dateFormat.indexOf(";") > 0) {
        isDateTime = true;
        dateFormat = null;
      }   

      while ((line = f.readLine()) != null) 
      {
        if (!isActive) {
            break;
        }
			
		  count++;
      line = removeInvalidChars(line);
       
      // Line one is always the device line, never data; findDevice takes the name after its first
      // ';'.
      if (count == 1) {
        deviceLine = line;
        continue;
      }
      // Only line two can be a header; if it is not one, it is tested as a data line.
      if (count == 2 && isChannelNameLine(line)) {
        c = line;
        device = findDevice(deviceLine, c);
        // A null device stops this file here, without storing rows and without changing
        // importFailed.
        if (device == null) {
          Thread.dumpStack();
          return;
        }
      } else if (checkLine(line)) {
        
        if (dateFormat == null) {
          initDateFormat(line);
          // A detected pattern containing the delimiter means date and time are separate columns;
          // start then moves past up to three leading columns holding ':', e.g. fields
          // [10.10.2012, 00:00, 1.5] give start 2.
          if (dateFormat != null && dateFormat.indexOf(delemiter) > 0) {
            isDateTime = true;
            MyTokenizer st = new MyTokenizer(line, delemiter,  "\"");
            for (start = 1; start < 4 && start < st.values().size() && (st.values().get(start).indexOf(":") >= 0 || st.values().get(start).indexOf(delemiter) >= 0); start++);
            
          }
        }
        
        MyTokenizer st = new MyTokenizer(line, delemiter, "\"");
        
        t = st.values().get(0).replace('"',' ').trim();
        
        if (isDateTime) {
           // Rebuilds the joined form the pattern expects, e.g. "10.10.2012" plus ";" plus
           // "00:00".
           t += delemiter + st.values().get(start-1).replace('"',' ').trim();
        }
        time = Toolbox.getUTC(t, dateFormat);
        
        dataRow = new DataRow(time);
        
        boolean isError = true;
        double value = Double.NaN;
        // Values are renumbered from 0, so column start becomes value index 0.
        for (int i = start; i < st.values().size(); i++) {
          
          t = st.values().get(i); 
          value = Toolbox.readDouble(t);
          if (isError && !Double.isNaN(value)) isError = false;
          dataRow.setValue(i-start, value);
		    }
		// A row is kept only if at least one of its values is not NaN.
		if (!isError) list.add(dataRow);
		    
		  
      }
      
      }
      f.close();
      // Collections.sort is stable, so rows with equal times keep their file order, which
      // checkListDST relies on when it shifts the first of each repeated 02:xx time.
      sortByTime(list);
      // Without the header line each value column is read as a header column without brackets,
      // "Kanal 1", "Kanal 2", ..., and the device still comes from line one.
      if (c == null) {
        c = "Zeit";
        for (int i = 0; list.size() > 0 && i < list.get(0).getSize(); i++) c += delemiter + "Kanal " + (i + 1);
        device = findDevice(deviceLine, c);
      }
      ArrayList<ChannelDesc> channelDescList = null;
      if (c != null) {
         try {
          // An exception here marks the file failed, but the DST check and storing below still
          // run.
          channelDescList = readChannelDesc(c);
          updateChannel(device, channelDescList);
         } catch (final Exception e) {
          importFailed = true;
          e.printStackTrace();
         }
      }
      checkListDST(list);
      if (list.size() > 0) {
		    store(device, channelDescList, list);
        list.clear();
      }
      list = null;
      
    } catch (final Exception e) {
      importFailed = true;
      e.printStackTrace();
      }
  }
  

  public Device findDevice(String deviceLine, String channelLine) {
    Device device = null;
    try {
      // Splits on a literal ';' whatever the current delimiter is; a line without ';' yields null.
      int pos = deviceLine.indexOf(";");
      if (pos >= 0) {
        String deviceName = deviceLine.substring(pos + 1).trim();
        device = Device.findByImportName(factory, deviceName);
        // A device unknown by import name is created at the default location with a 900-second
        // period, typed 39 when the header contains both A+ and A-, else 0.
        if (device == null) {
          device = factory.getDefaultDeviceLocation().createDevice();
          device.setName(deviceName);
          device.setImportName(deviceName);
          device.setDescription("Import FO\r\n" + importJob.getSourceFolder());
          device.setPeriod(15 * 60);
          if (channelLine.indexOf("A+") >= 0 && channelLine.indexOf("A-") >= 0) {
            device.setType(39);
          } else {
            device.setType(0);
          }
          device.store();

        }
      }
    } catch (final Exception e) {
      // Errors are only printed; the caller gets whatever device was assigned before the failure,
      // possibly null.
      e.printStackTrace();
    }
    return device;
  }

  public void store(Device device, ArrayList<ChannelDesc> channelDescList, ArrayList<DataRow> list) {
    try {
      int count = 0;
      DataSet dataSet = null;
      ChannelData channelData = null;
      int p = 0;
      int i = 0;
      device.clearDataSetMap();
      // Needs a non-empty list sorted by time; the first and last rounded times bound the range
      // passed to findOrCreateDataSet for every row.
      long rangeStart = list.get(0).getTimeRoundMin();
      long rangeEnd = list.get(list.size()-1).getTimeRoundMin();
      for (DataRow dataRow : list) {
        count++;
        dataSet = device.findOrCreateDataSet(rangeStart, rangeEnd, dataRow.getTime());
        dataSet.setPeriod(device.getPeriod());
        Debug.p("DTime: " + Toolbox.getTimeString(dataSet.getTimeStamp()));
        i = 0;
        for (ChannelDesc channelDesc : channelDescList) {
          
         channelData = dataSet.createChannelData(channelDesc.getChannelNr());
         // Columns are matched to channels by list position, and a missing value becomes 0. For
         // example, raw 2.0 with factor 1.5 and offset 0.1 gives a corrected value of 3.15.
         channelData.setValue(dataRow.getValueZeroIfNotExists(i));
		    channelData.setCorrectedValue((dataRow.getValueZeroIfNotExists(i) + channelDesc.getOffset()) * channelDesc.getFactor());
         i++;
        }
        
        // Only data sets that received channel data are stored; a failed store is printed and the
        // next row continues.
        if (dataSet.channelDatas().size() > 0) {
          try {
            factory.storeDataSet(dataSet);
            dataSet.setStoreActionUpdate();
          } catch (final DBException e) {
            e.printStackTrace();
            
          }
        } 
      }
      // The data set of the last row in the list is the one stored as last data.
      if (dataSet != null) {
       Debug.p("Time: " + Toolbox.getTimeString(dataSet.getTimeStamp()));
        try {
          dataSet.storeAsLastData();
        } catch (final DBException dex) {
          dex.printStackTrace();
        }
      }
     
    } catch (final Exception e) {
      e.printStackTrace();
    }

  }


  public void checkListDST(ArrayList<DataRow> list) {
  
		// Times are read in GMT; the affected day is a Sunday in October after the 24th, which is
		// always the last Sunday of October.
		Calendar c = Toolbox.getGMTCalendar();
    DataRow firstThreeOClock = null;
    for (DataRow d : list) {    
      c.setTimeInMillis(d.getTime());
      
      if (c.get(Calendar.MONTH) == Calendar.OCTOBER && c.get(Calendar.DAY_OF_MONTH) > 24 && c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {  
        // The first row at exactly 03:00 on that day is remembered, and each later 03:00 row moves
        // it back one hour, so one repeat turns it into 02:00.
        if (firstThreeOClock == null && c.get(Calendar.HOUR_OF_DAY) == 3 && c.get(Calendar.MINUTE) == 0) {
          firstThreeOClock = d;
        } else if (firstThreeOClock != null && c.get(Calendar.HOUR_OF_DAY) == 3 && c.get(Calendar.MINUTE) == 0) {
          firstThreeOClock.setTime(firstThreeOClock.getTime() - 3600000l);
        }
      }
    }
    ArrayList<Integer> checked = new ArrayList<Integer>();
    for (DataRow d : list) {
      c.setTimeInMillis(d.getTime());
      // On that day the first row seen for each minute of hour 2 is moved back one hour and later
      // rows with the same minute stay, e.g. 02:00, 02:15, 02:00, 02:15 become 01:00, 01:15,
      // 02:00, 02:15.
      if (c.get(Calendar.MONTH) == Calendar.OCTOBER && c.get(Calendar.DAY_OF_MONTH) > 24 && c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && c.get(Calendar.HOUR_OF_DAY) == 2) {
   
        if (!checked.contains(c.get(Calendar.MINUTE))) { 
          d.setTime(d.getTime() - 3600000l);
          checked.add(c.get(Calendar.MINUTE));
        }
      }
    }

 }

   

public static synchronized void sortByTime(ArrayList<DataRow> list) {

		final Comparator<DataRow> myComparator = new Comparator<DataRow>() {
			@Override
      public int compare(DataRow o1, DataRow o2) {
				final long diff = o1.getTime() - o2.getTime();
				// The millisecond difference is divided by 1000 before the int cast, so rows less
				// than a second apart compare as equal.
				return (int) (diff / 1000l);
			}
		};

		Collections.sort(list, myComparator);
	}


  public boolean isChannelNameLine(String line) {
    boolean ret = false;
    // The prefix test ignores case.
    if (line.toLowerCase().startsWith("zeit") || line.toLowerCase().startsWith("datum") || line.toLowerCase().startsWith("time")) {
      // Needs a delimiter, so "Zeit;A+;A-" is a header line and a bare "Zeit" is not.
      if (getDelemiterCount(line) > 0) ret = true;
    }
    return ret;
    
  }
  
  public int getDelemiterCount(String s) {
    int count = 0;
     for (int i = 0; i < s.length(); i++) {
        // Compares only the first delimiter character, which covers ';' and a tab.
        if (s.charAt(i) == delemiter.charAt(0)) count++;
      }
      return count;
  }
  

  public ArrayList<ChannelDesc> readChannelDesc(String line) throws Exception {
    ArrayList<ChannelDesc> list = new ArrayList<ChannelDesc>();
    ArrayList<String> channelNames = getChannelNames(line);
    String name = null;
    ChannelDesc channelDesc = null;
    int i = 0;
    for (String nameText : channelNames) {
     name = getName(nameText);
     // i counts every non-time column, including ones getChannelDesc rejects, so cIndex stays the
     // column position; store, however, pairs values with descriptions by list position.
     channelDesc = getChannelDesc(i++, name, nameText);
     if (channelDesc != null) {
       list.add(channelDesc);
     }
    }
    return list;
  }

  
  public void updateChannel(Device device, ArrayList<ChannelDesc> list) throws Exception{
    Channel channel = null;   
    Medium medium = null;
    for (ChannelDesc channelDesc : list) {
      // Suchen nach einheit 
      medium = find(channelDesc.getUnit());
      // A channel whose unit matches no medium is neither created nor changed.
      if (medium != null) {
        channel = device.getChannel(channelDesc.getChannelNr());
        if (channel == null) {
          channel =  device.createChannel();
          channel.setChannelNr(channelDesc.getChannelNr());
          channel.setName(channelDesc.getName());
          channel.setFactor(channelDesc.getFactor());
          channel.setOffset(channelDesc.getOffset());
          channel.setType(channelDesc.getChannelType());
          channel.setMedium(medium);
          channel.store();
        } else if ((channel.getName() == null || !channel.getName().equalsIgnoreCase(channelDesc.getName())) && (channel.getName() == null || channel.getName().length() == 0 || channel.getName().toLowerCase().startsWith("kanal"))) { 
          channel.setName(channelDesc.getName());
          channel.setMedium(medium);
          channel.setFactor(channelDesc.getFactor());
          channel.setOffset(channelDesc.getOffset());
          channel.setType(channelDesc.getChannelType());
          channel.store();
        } else if (channel.getFactor() != channelDesc.getFactor() || channel.getOffset() != channelDesc.getOffset()) {
          channel.setMedium(medium);
          channel.setFactor(channelDesc.getFactor());
          channel.setOffset(channelDesc.getOffset());
			 channel.setType(channelDesc.getChannelType());
			 channel.store();
			} 
      }
    }
  }


  public Medium find(String unit) throws Exception {
    Medium ret = null;
    // "Nm³" maps straight to medium 2; any other unit matches the first medium with an equal unit
    // ignoring case, else null.
    if (unit.equalsIgnoreCase("Nm³")) {
      ret = Medium.get(factory, 2);
      return ret;
    }
    for (Medium m : factory.mediums()) {
      if (m.getUnit().equalsIgnoreCase(unit)) {
        ret = m;
        break;
      }
    }
    return ret;
  }


  public String getName(String nameText) {
    
    String name = nameText;
    int index = nameText.indexOf('[');
    if (index > 0) {
      // Also cuts the character before '[', e.g. "Bezug [kWh]" gives "Bezug"; a '[' at index 0
      // leaves the whole text as the name.
      name = nameText.substring(0, index-1).trim();
    } else {
      index = nameText.indexOf(';');
      if (index > 0) {
        name = nameText.substring(0, index-1).trim();
      } else {
        name = nameText;
      }
    }
    
    return name;
  }
  
  public ChannelDesc getChannelDesc(int cIndex, String name, String nameText) {
    ChannelDesc channelDesc = null;
    int channelNr = 0;
    double factor = 1d;
    double offset = 0d;
    String unit = "kWh";
    int channelType = 0;
    int index = nameText.indexOf('[');
    if (index > 0) {
      int index2 = nameText.indexOf(']');
      String unitAndFactor = nameText.substring(index + 1, index2).trim();
      // With four or more '|' fields the order is channel number, unit, factor, offset, type, e.g.
      // [3|kWh|0.5|0|1]; one field is just the unit with channel cIndex+1; two or three fields
      // give null and the column is dropped.
      MyTokenizer t = new MyTokenizer(unitAndFactor, "|");
      if (t.values().size() > 3) {
        channelNr = t.getInt(0);
        unit = t.get(1);
        factor = t.getDouble(2);
        offset = t.getDouble(3);
		channelType = t.getInt(4);
		
        channelDesc = new ChannelDesc(name, channelNr, cIndex, unit, factor, offset, channelType);
      }
      else if (t.values().size() > 3) {
		channelNr = t.getInt(0);
        unit = t.get(1);
        factor = t.getDouble(2);
        offset = t.getDouble(3);
        channelDesc = new ChannelDesc(name, channelNr, cIndex, unit, factor, offset, channelType);
      } else if (t.values().size() == 1) {
        unit = t.get(0);
        channelNr = cIndex + 1;
        factor = 1d;
        offset = 0d;
        channelDesc = new ChannelDesc(name, channelNr, cIndex, unit, factor, offset, channelType);
      }
    } else {
      // Without brackets the column becomes channel cIndex+1 in kWh with factor 1 and offset 0.
      channelNr = cIndex + 1;
      unit = "kWh";
      factor = 1d;
      offset = 0d;
      channelDesc = new ChannelDesc(name, channelNr, cIndex, unit, factor, offset, channelType);
    }
    return channelDesc;
    
  }

  public ArrayList<String> getChannelNames(String line) {
    ArrayList<String> list = new ArrayList<String>();
    MyTokenizer t = new MyTokenizer(line, delemiter);
    for (String s : t.values()) {
      // Time column titles are skipped ignoring case; unlike checkLine, this tokenizer gets no
      // quote character.
      if (s.equalsIgnoreCase("Zeit") || s.equalsIgnoreCase("Datum") || s.equalsIgnoreCase("Timestamp")) continue;
      list.add(s);
    }
    return list;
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
   * Runs one import of the job named FO-Job with the factory from TestFactory, then exits the JVM.
   */
  public static void main(String[] args) {
    Debug.init();
    ImportJob importJob = null;
    DBFactory factory = null;
    
    ImportFWJob importZEMJob = null;
    try {
      factory = TestFactory.getFactory();
      importJob = ImportJob.find(factory, "FO-Job");
      importZEMJob = new ImportFWJob(importJob);
      importZEMJob.setTest(true);
      importZEMJob.execute();
    } catch (final Exception e) {
      e.printStackTrace();
    }
    System.exit(0);
  }

}
