/*
 * Imports monthly meter readings from text, CSV and XLS files found under an import job's source
 * folder, skipping files already recorded on the job and files last changed more than 24 months
 * ago. execute picks the files, importFile runs readFile and then importData for each one, and
 * importData calls importRow for every parsed row. importRow finds or creates the street and
 * apartment structures, the measure position, the meter and its data-source link, then writes one
 * reading per positive month value. readFile leaves its rows in faciliRows for importData.
 * dataSetMap caches each meter's readings by timestamp and is cleared for every file.
 */
package frontoffice.Database.Service.ImportFaciliMessTec;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Meter.Meter;
import frontoffice.Database.Meter.MeterData;
import frontoffice.Database.Meter.MeterType;
import frontoffice.Database.Service.FileConverter.FileMap;
import frontoffice.Database.Service.FileConverter.FileMapRow;
import frontoffice.Database.Service.FileObject;
import frontoffice.Database.Service.ImportJob;
import frontoffice.Database.Service.ImportJobListener;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobObject;
import frontoffice.Database.Structure.Ratio;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Structure.StructureRatioRel;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ImportFaciliMessTecMonth {
  /**
   * Supplies the source folder, the job and the database factory. The factory is read once in the
   * constructor.
   */
  ImportJob importJob = null;
  Job job = null;
  DBFactory factory = null;
  //---------------------------------------------------------------------
  boolean test = false;
  /**
   * Rows parsed from the file currently being imported. readFile replaces the list and importData
   * reads it, so readFile must run first.
   */
  ArrayList<FaciliRow> faciliRows = null;
  //---------------------------------------------------------------------
  HashMap<Meter, HashMap<Long, MeterData>> dataSetMap = new HashMap<Meter, HashMap<Long, MeterData>>();
  //---------------------------------------------------------------------
  ImportJobListener listener = null; 
 //---------------------------------------------------------------------
  public ImportFaciliMessTecMonth(ImportJob importJob) {
    this.importJob = importJob;
    // Every lookup and every newly created object in this importer goes through this factory.
    this.factory = importJob.getDBFactory();
  }
  //---------------------------------------------------------------------
  /** importiert alle werte aus den quelldateien. */
  public void execute() throws Exception {
    // The flag is set from whether a build.xml exists in the working directory. This replaces any
    // value given earlier through setTest.
    test = (new File("build.xml")).exists();
    try {
      Calendar c = Calendar.getInstance();
      c.setTimeInMillis(System.currentTimeMillis());
      // Cutoff is now minus 24 months. For example, a file last changed 25 months ago is not
      // imported.
      c.add(Calendar.MONTH, -24);
      if (listener != null)
        listener.importStared();
      // job neu einlesen
      job = importJob.getJob();
      // In test mode the recorded list is emptied, so every file in range counts as new. The
      // finally block empties it again.
      if (isTest())
        job.jobObjectListClear();
      // With a null or empty folder nothing is imported, but the listener still gets its start and
      // ready calls.
      if ((importJob.getSourceFolder() != null) && (importJob.getSourceFolder().length() > 0)) {
        File root = new File(importJob.getSourceFolder());
        ArrayList<File> list = getAllFiles(root);
        ArrayList<FileObject> myList = new ArrayList<FileObject>();
        // screen files
        if (list != null) {
          for (File f: list) {
            if (f.isFile() && (f.lastModified() > c.getTimeInMillis())) {
              JobObject jobObject = job.createJobObject(f);
              // A file already recorded on the job is skipped, except in test mode.
              if (!job.containsJobObject(jobObject) || isTest())
                myList.add(new FileObject(f, jobObject));
            }
          }
        }
        // import Data
        int maxCount = myList.size();
        // Progress is count/maxCount*100, truncated to int. For example, 3 of 8 files gives 37.5,
        // reported as 37. The loop body only runs when maxCount is at least 1.
        int count = 0;
        for (FileObject f: myList) {
          count++;
          Debug.println("Name:" + f.getFile().getName() + " size."+ f.getFile().length() + " " + Toolbox.getTimeString(f.getFile().lastModified()));
          importFile(f.getFile());
          // The job object is stored only after importFile returns. A file whose import throws is
          // therefore not recorded, and the exception stops the remaining files.
          if (!isTest())
            f.getJobObject().store();
          if (listener != null)
            listener.importProgress((int)(((double)count / maxCount)*100.0));
        }
      }
    }
    finally {
      // Runs on success and on failure, so importReady is reached even when a file import throws.
      if (isTest())
        job.jobObjectListClear();
      if (listener != null)
        listener.importReady();
    }
  }
  //---------------------------------------------------------------------
  /** sucht im root verzeichnis alle dateien und verzeichnisse nach dateien mit der erweiterung txt, csv, xls */
  public ArrayList<File> getAllFiles(File root) {
    // Searches depth-first through subdirectories. Files come back in the order listFiles returns
    // them.
    ArrayList<File> myList = new ArrayList<File>();
    File[] list = root.listFiles();
    // listFiles returns null when root is not a directory or cannot be read, and the empty list is
    // returned in that case.
    if (list != null) {
      for (File f : list) {
        if (f.isFile() && isValidName(f.getName())) {
          myList.add(f);
        }
        else if (f.isDirectory()) {
          myList.addAll(getAllFiles(f));
        }
      }
    }
    else
      return myList;
    return myList;
  }
  //---------------------------------------------------------------------
  public boolean isValidName(String name) {
    // A null name gives false.
    boolean ret = false;
    if (name != null) {
      name = name.toLowerCase();
      // Only the lower-cased ending is tested, with no dot required. "data.XLS" passes, and so
      // would a name like "notxt".
      if (name.endsWith("txt") || name.endsWith("csv") || name.endsWith("xls")) {
        ret = true;
      }
    }
    return ret;
  }
  //---------------------------------------------------------------------
  public void importFile(File file) throws Exception {
    // readFile replaces faciliRows, so importData only ever sees rows from this file.
    readFile(file);
    // Nothing is created for a file without valid data rows.
    if (faciliRows.size() > 0)
      importData();
  }
  //---------------------------------------------------------------------
  /** importiert die Daten aus der Quelldatei */
  public void readFile(File file) throws Exception  {
    FileMap map = new FileMap(file);
    faciliRows = new ArrayList<FaciliRow>();
    // Stays false until a header row is found. Rows before the header are only checked for the
    // base-date marker.
    boolean start = false;

    FaciliRow faciliRow = null;
    int zDataRowIndex = -1;
    Date baseYear = null;
    for (FileMapRow row: map.rows()) {
      // After the header, a row becomes data only if its first cell is not empty. Rows the
      // FaciliRow rejects as invalid are dropped.
      if (start && !row.getString(0).equalsIgnoreCase("")) {
        faciliRow = new FaciliRow(row, baseYear);
        if (faciliRow.isValid()) {
          // Only rows parsed after the base date is found receive it. Earlier rows keep whatever
          // the FaciliRow constructor made from a null date.
          if (baseYear != null && baseYear.getTime() > 1000000000) {
            faciliRow.setBaseYear(baseYear);
          }
          faciliRows.add(faciliRow);
        }
      } 
      else if (!start) {
        int count = 0;
        for (int i = 0; i < row.getLength(); i++) {   
          // A row counts as the header when at least two of its cells match. For example, a row
          // holding both WgNr and CVJan221 gives count 2.
          if (row.getString(i).equalsIgnoreCase("WgNr") || row.getString(i).equalsIgnoreCase("CVJan221")) 
            count++;
        }
        start = (count > 1);
        if (start)
          map.setHeaderRow(row);
      }
      
      // Checked on every row, header and data alike. A later match moves the marker index.
      if (row.getLength() > 3 && row.getString(3).equalsIgnoreCase("ZDat205"))
        zDataRowIndex = row.getIndex();
      // The date is looked for in column 3 of the three rows after the marker. For example, a
      // marker at index 5 lets rows 6, 7 and 8 try, and the first usable date wins.
      if (baseYear == null && zDataRowIndex >= 0 && row.getIndex() > zDataRowIndex && row.getIndex() < zDataRowIndex + 4) {
        
        Date zDat205 = row.getDate(3, "dd.MM.yyyy");
        Calendar c = Calendar.getInstance();
        c.setTime(zDat205);
        // set ms to 0
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        // Moves the date to the first of its month. Hours and minutes are not reset here.
        c.set(Calendar.DAY_OF_MONTH, 1);
        baseYear = c.getTime();
        
        if (baseYear.getTime() < 10000000000L) {  // vor Ende April 1970
          // Resetting to null lets the next row inside the window try again.
          baseYear = null;
        }
        else
          Debug.println("baseYear:" + Toolbox.getTimeString(baseYear));
      }
    } 
  }
  //---------------------------------------------------------------------
  /** erzeugt alle nötigen objekte in der struktur und importiert die daten */
  public void importData() throws Exception  {
    // Cleared per file so cached readings do not carry over from the previous file.
    dataSetMap.clear();
    // Every new apartment is linked to the "Fläche" ratio. If it is missing, it is created as an
    // area-size child of the "Wohnung" group, and the group is created too if needed.
    Ratio ratio = factory.findRatio("Fläche");
    if (ratio == null) {
      Ratio group = factory.findRatio("Wohnung");
      if (group == null) {
        group = factory.createRatio();
        group.setName("Wohnung");
        group.store();
      }
      ratio = group.createChild();
      ratio.setName("Fläche");
      ratio.setType(Ratio.TYPE_AREA_SIZE);
      ratio.store();
    }
    for (FaciliRow row: faciliRows) {
      // Rows whose KKundeNr201 is empty or one character long are skipped, because that value
      // names the meter.
      if (row.getKKundeNr201().length() > 1) {
        importRow(row, ratio);
      }
    }
  }
  //---------------------------------------------------------------------
  /** importiert die Daten einer Zeile */
  public void importRow(FaciliRow row, Ratio ratio) throws Exception  {
    // The apartment key joins the short file name and WgNr. For example, "Hauptstr" and "12" give
    // "Hauptstr_12".
    String wohnungName = row.getFileNameShort()+"_"+row.getWgNr();
    Structure wohnung = Structure.findByImportName(factory, wohnungName);
    // Resolved before the structure checks. This may create the medium even when the row then
    // reuses existing objects.
    Medium medium = getMedium(row);
    { // check if structue was created
      if (wohnung == null) {
        wohnung = createWohnung(wohnungName, row, ratio);
      }
    }
    // check if measurePos was created
    String measureImportName = wohnungName + " " + row.getDevice(); 
    MeasurePos measurePos = MeasurePos.findByImportName(factory, measureImportName);
    if (measurePos == null) {
      measurePos = createMeasurePos(wohnung, medium, measureImportName, row);
    }
    { // check if meter was created
      // Meters are found by KKundeNr201 across the whole database, not per apartment.
      Meter meter = Meter.findByImportName(factory, row.getKKundeNr201());
      if (meter == null) {
        meter = createMeter(wohnung, medium, row);
      }
      // kontrolle der mpdatasources nach meter
      checkMeasurePosMeter(measurePos, meter, row);
      // lade daten aus meter
      HashMap<Long, MeterData> myMap = dataSetMap.get(meter);
      if (myMap == null) {
        myMap = new HashMap<Long, MeterData>();
        dataSetMap.put(meter, myMap);
      }
      Date baseYear = row.getBaseYear();
      {
        // erster tag im jahr
        Calendar cFrom = Calendar.getInstance();
        cFrom.setTime(baseYear);
        // cFrom becomes midnight on 1 January of the base date's year. It then works as the
        // running month cursor in the loop below.
        cFrom.set(Calendar.MONTH, Calendar.JANUARY); //  1. Jannuar
        cFrom.set(Calendar.MILLISECOND, 0);
        cFrom.set(Calendar.SECOND, 0);
        cFrom.set(Calendar.MINUTE, 0); 
        cFrom.set(Calendar.HOUR_OF_DAY, 0); 
        cFrom.set(Calendar.DAY_OF_MONTH, 1);
        
        Calendar cTill = Calendar.getInstance();
        cTill.setTime(cFrom.getTime());
        // cTill is two years after cFrom and is only used as the upper load bound.
        cTill.add(Calendar.YEAR, 2);
        // ist Einbaujahr ?
        boolean isEinbau = (meter.meterDatas().size() == 0);
        
        // lade werte
        Calendar cStart = Calendar.getInstance();
        cStart.setTime(cFrom.getTime());
        cStart.add(Calendar.YEAR, -2);
        // Preloads readings from two years before cFrom minus 32 days up to cTill plus 32 days.
        // The long literal keeps 32 days (2,764,800,000 ms) from overflowing int, whose limit is
        // 2,147,483,647.
        for (MeterData d: meter.meterDatas(cStart.getTimeInMillis() - 24L*60*60*1000*32, cTill.getTimeInMillis() + 24L*60*60*1000*32)) {
          myMap.put(d.getTimeStamp(), d);
        }

        MeterData meterData = null;
        MeterData meterDataBefore = null;
        // Only positive month values move the cursor forward one month. For example, values [10,
        // 0, 12] land on the first of February and the first of March, and the zero is skipped.
        for (int i = 0; i < row.getMonthValues().length; i++) {
          double value = 0;
          if (row.getMonthValues()[i] > 0) {
            cFrom.add(Calendar.MONTH, 1);
            // Matching is by exact millisecond, so an existing reading at that month start is
            // reused.
            meterData = myMap.get(cFrom.getTimeInMillis());
            if (meterData == null) {
              meterData = meter.createMeterData();
              meterData.setTimeStamp(cFrom.getTimeInMillis());
              // In the install year the first month value keeps the default type instead of
              // TYPE_READ.
              if (!isEinbau || i != 0) // im Einbaujahr wird der 1. wert nicht als normal wert eingelesen!
                meterData.setType(MeterData.TYPE_READ);
            }
            // berechne wert  
            MeterData last = MeterData.getLast(meter, cFrom.getTimeInMillis()-1000);
            if (last != null) {
              value = row.getMonthValues()[i]-last.getMeterCount();
              // A falling count is taken to belong to the previous year. The cursor moves back one
              // year, which also shifts every later month of this row, and the consumption is set
              // to 0.
              if (value < 0) {
                cFrom.add(Calendar.YEAR, -1);
                meterData.setTimeStamp(cFrom.getTimeInMillis());
                meterData.setType(MeterData.TYPE_READ);
                if (meterDataBefore != null) {
                  meterDataBefore.setType(MeterData.TYPE_READ);
                  meterDataBefore.store();
                  meterData.setType(MeterData.TYPE_INSTALL);
                }
                value = 0;
              }
            }
            
            // A reading is written only when none exists yet at the final timestamp. An existing
            // reading found above is left as it was.
            if (myMap.get(cFrom.getTimeInMillis()) == null && row.getMonthValues()[i] > 0) {
              meterData.setValue(value);
              meterData.setMeterCount(row.getMonthValues()[i]);
              meterData.store();
              myMap.put(cFrom.getTimeInMillis(), meterData);
            }
          }
        }

        // Resets the meter's reading list before the install-year check reads it again.
        meter.resetMeterDatas();
        // Im Einbaujahr wird der erste Zählerstand als rolloverdaten gespeichert
        if (isEinbau && meter.meterDatas().size() > 0) {
          double meterCount = 0;
          MeterData first = meter.meterDatas().get(0);
          // The starting count comes from the first of CVStL207, CVStVl211 and ZDatSer788 that is
          // positive and below the first reading's count. For example, 0, 480, 490 against a first
          // count of 500 gives 480.
          if (row.getCVStL207() > 0 && row.getCVStL207() < first.getMeterCount()) 
            meterCount = row.getCVStL207();
          else if (row.getCVStVl211() > 0 && row.getCVStVl211() < first.getMeterCount()) 
            meterCount = row.getCVStVl211();
          else if (row.getZDatSer788() > 0 && row.getZDatSer788() < first.getMeterCount()) 
            meterCount = row.getZDatSer788();
          // With a starting count, an install reading is added one month before the first reading.
          // Without one, the first reading itself is marked as the install reading.
          if (meterCount > 0) {
            meterDataBefore = meter.createMeterData();
            cFrom.setTimeInMillis(first.getTimeStamp());
            cFrom.add(Calendar.MONTH, -1);
            meterDataBefore.setTimeStamp(cFrom.getTimeInMillis());
            meterDataBefore.setMeterCount(meterCount);
            meterDataBefore.setType(MeterData.TYPE_INSTALL);
            meterDataBefore.store();
            meter.resetMeterDatas();
          }
          else {
            first.setType(MeterData.TYPE_INSTALL);
            first.store();
          }
        }
      }
    }
  }
  //---------------------------------------------------------------------
  public void checkMeasurePosMeter(MeasurePos measurePos, Meter meter, FaciliRow row) throws Exception {
    {
      boolean ok = false;
      // The position's description follows the meter's name on every import.
      if (measurePos.getDescription() == null || !measurePos.getDescription().equals(meter.getName()))
        measurePos.setDescription(meter.getName());
      // check if meter allready forund
      for (MPDataSource d: measurePos.mpDataSources())
        if (d.getMeter() != null && d.getMeter().getMeterNumber().equalsIgnoreCase(meter.getMeterNumber())) {
          ok = true;
          break;
        }
      if (!ok) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        // validFrom and validTill are midnight on the first day of the two fixed years set here.
        // They become the default validity range.
        c.set(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.YEAR, 2000);
        long validFrom = c.getTimeInMillis(); 
        c.set(Calendar.YEAR, 2100);
        long validTill = c.getTimeInMillis(); 
        // wechsel zählernummer
        if (measurePos.mpDataSources().size() != 0) {
          Date baseYear = row.getZDatStL210();
          c.setTimeInMillis(System.currentTimeMillis());
          c.set(Calendar.MILLISECOND, 0);
          c.set(Calendar.SECOND, 0);
          c.set(Calendar.MINUTE, 0);
          c.set(Calendar.HOUR_OF_DAY, 0);
          c.set(Calendar.MONTH, Calendar.JANUARY);
          c.set(Calendar.DAY_OF_MONTH, 1);
          // The change date is 1 January of the current year. It is replaced by 1 January of
          // ZDatStL210's year when that date lies after validFrom.
          long changeDate = c.getTimeInMillis();
          if (baseYear != null && baseYear.getTime() > validFrom) {
            changeDate = baseYear.getTime();
            c.setTimeInMillis(changeDate);
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MONTH, Calendar.JANUARY);
            c.set(Calendar.DAY_OF_MONTH, 1);
            changeDate = c.getTimeInMillis();
          }
          // korrigiere letztes gültig bis
          for (MPDataSource d: measurePos.mpDataSources()) {
            // Every meter source still valid past the change date is cut off at it, so the old and
            // new meters do not overlap.
            if (d.getMeter() != null && d.getValidTill() > changeDate) {
              d.setValidTill(changeDate);
              d.store();
            }
          }
          // erzeuge neue datasource
          MPDataSource mpDataSource = measurePos.createMPDataSource();
          mpDataSource.setMeter(meter);
          mpDataSource.setName(meter.getName());
          mpDataSource.setValidFrom(changeDate);
          mpDataSource.setValidTill(validTill);
          mpDataSource.setIsIn(true);
          mpDataSource.store();
        }
        // erster import 
        else {
          // On a position's first import, the source covers the full fixed range.
          MPDataSource mpDataSource = measurePos.createMPDataSource();
          mpDataSource.setMeter(meter);
          mpDataSource.setName(meter.getName());
          mpDataSource.setValidFrom(validFrom);
          mpDataSource.setValidTill(validTill);
          mpDataSource.setIsIn(true);
          mpDataSource.store();
        }
      }
    } 
  }
  //---------------------------------------------------------------------
  public Medium createMedium(String name, String unit, String powerUnit) {
    Medium medium = null;
    try {
      int type = 0;
      // The new type is one above the highest existing type, but at least 1001. For example, types
      // 2, 5 and 1003 give 1004, while 2 and 5 alone give 6, which is raised to 1001.
      for (Medium m: factory.mediums()) {
        if (m.getType() >= type)
          type = m.getType() + 1;
      }
      if (type <= 1000)
        type = 1001;
      medium = factory.createMedium(type);
      medium.setCanSum(true);
      medium.setName(name);
      medium.setUnit(unit);
      medium.setPowerUnit(powerUnit);
      medium.store();
    }
    catch (Exception e) {
      // Errors are only printed. The caller gets null if creation failed, or the created medium if
      // only a later step failed.
      e.printStackTrace();
    }
    return medium;
  }
  //---------------------------------------------------------------------
  public Medium getMedium(FaciliRow row) throws Exception {
    Medium medium = null;
    /*
Kürzel 4 Heizung kWh, kW
Kürzel 6 Warmwasser m3, m3/h
Kürzel 7 Kaltwasser  (Frischwasser) m3, m3/h
Kürzel 8 Verbrauchseinheiten VE, VE/h
    */
    if (row.getKMed787().equalsIgnoreCase("4")) {
      medium = Medium.find(factory, "Heizung");
      if (medium == null)
        medium = createMedium("Heizung", "kWh", "kW");
    }
    else if (row.getKMed787().equalsIgnoreCase("6")) {
      medium = Medium.find(factory, "Warmwasser");
      if (medium == null)
        medium = createMedium("Warmwasser", "m3", "m3/h");
    }
    else if (row.getKMed787().equalsIgnoreCase("7")) {
      medium = Medium.find(factory, "Kaltwasser");
      if (medium == null)
        medium = createMedium("Kaltwasser", "m3", "m3/h");
    }
    else if (row.getKMed787().equalsIgnoreCase("8")) {
      medium = Medium.find(factory, "Verbrauchseinheiten");
      if (medium == null)
        medium = createMedium("Verbrauchseinheiten", "VE", "VE/h");
    }
    else
      medium = Medium.get(factory, 2);
    return medium;
  }
  //---------------------------------------------------------------------
  public Structure createWohnung(String wohnungName, FaciliRow row, Ratio ratio) throws Exception {
    Structure structureWohnung = null;
    // Strasse:
    String strassenName = row.getFileNameShort();
    // Streets are keyed by the short file name, so all rows of one file share one street.
    Structure structureStreet = Structure.findByImportName(factory, strassenName);
    if (structureStreet == null) {
      structureStreet = factory.createStructure();
      structureStreet.setName(strassenName);
      structureStreet.setImportName(strassenName);
      structureStreet.store();
    }
    // wohnung:
    {
      // importRow only calls this when no apartment with this key exists, so a new child is
      // created every time.
      structureWohnung = structureStreet.createChild();
      structureWohnung.setName(wohnungName);
      structureWohnung.setImportName(wohnungName);
      structureWohnung.setDescription(row.getFileNameShort());
      if ((row.getMietername() != null) && (row.getMietername().length() > 0)) {
        structureWohnung.setLastName(row.getMietername());
      }
      if ((row.getMieterinformation() != null) && (row.getMieterinformation().length() > 0)) {
        // Tenant information is added after the file name on a new line.
        structureWohnung.setDescription(structureWohnung.getDescription()+"\r\n"+row.getMieterinformation());
      }
      structureWohnung.store();
      StructureRatioRel rel = structureWohnung.createStructureRatioRel(ratio);
      rel.setName(ratio.getName());
      rel.store();
    }
    return structureWohnung;
  }
  //---------------------------------------------------------------------
  public MeasurePos createMeasurePos(Structure wohnung, Medium medium, String measurePosName, FaciliRow row) throws Exception {
    MeasurePos measurePos = wohnung.createMeasurePos(medium);
    // The display name is medium plus device. For example, "Heizung" and device "A1" give "Heizung
    // [A1]".
    measurePos.setName(medium.getName()+" ["+row.getDevice()+"]");
    measurePos.setImportName(measurePosName);
    measurePos.setPeriod(2592000); // 30 Tage in Sekunden
    measurePos.setIsIn(true);
    measurePos.store();
    
    // The structure data source shares the position's import name and records the customer number
    // as its description.
    StructureDataSource s = wohnung.createStructureDataSource();
    s.setMeasurePos(measurePos);
    s.setImportName(measurePosName);
    s.setDescription(row.getKKundeNr201());
    s.setMedium(medium);
    {
      Calendar cFrom = Calendar.getInstance();
      cFrom.setTimeInMillis(System.currentTimeMillis());
      cFrom.set(Calendar.MONTH, Calendar.JANUARY);
      cFrom.set(Calendar.MILLISECOND, 0);
      cFrom.set(Calendar.SECOND, 0);
      cFrom.set(Calendar.MINUTE, 0); 
      cFrom.set(Calendar.HOUR_OF_DAY, 0); 
      cFrom.set(Calendar.DAY_OF_MONTH, 1);
      // The date is reduced to midnight on 1 January and then pinned to the fixed start year. The
      // end year is set the same way.
      cFrom.set(Calendar.YEAR, 2000);
      s.setValidFrom(cFrom.getTimeInMillis());
      cFrom.set(Calendar.YEAR, 2100);
      s.setValidTill(cFrom.getTimeInMillis());
    }
    s.store(); 
    return measurePos;
  }
  //---------------------------------------------------------------------
  public Meter createMeter(Structure wohnung, Medium medium, FaciliRow row) throws Exception {
    Meter meter = null;
    // Meter types are keyed by the apartment import name, so each apartment has its own meter
    // type.
    MeterType meterType = MeterType.findByImportName(factory, wohnung.getImportName());
    if (meterType == null) {
      meterType = factory.createMeterType();
      meterType.setName(wohnung.getImportName());
      meterType.setImportName(wohnung.getImportName());
      meterType.store();
    }
    meter = meterType.createMeter();
    meter.setName(row.getKKundeNr201());
    meter.setImportName(row.getKKundeNr201());
    // Name, import name and meter number all hold KKundeNr201. importRow finds meters by it, and
    // checkMeasurePosMeter matches them by it.
    meter.setMeterNumber(row.getKKundeNr201());
    meter.setMedium(medium);
    
    {
      Calendar cFrom = Calendar.getInstance();
      cFrom.setTimeInMillis(System.currentTimeMillis());
      
      cFrom.set(Calendar.MONTH, Calendar.JANUARY);
      cFrom.set(Calendar.MILLISECOND, 0);
      cFrom.set(Calendar.SECOND, 0);
      cFrom.set(Calendar.MINUTE, 0); 
      cFrom.set(Calendar.HOUR_OF_DAY, 0); 
      cFrom.set(Calendar.DAY_OF_MONTH, 1);
      // Only the fixed year and January 1 remain from the current time.
      cFrom.set(Calendar.YEAR, 2000);
      meter.setValidFrom(cFrom.getTimeInMillis());
    }
    meter.store();
    return meter;
  }
  
  //---------------------------------------------------------------------
  public void setTest(boolean test) {
    // Lasts only until execute reassigns the flag.
    this.test = test;
  }
  //---------------------------------------------------------------------
  public boolean isTest() {
    // In test mode, job objects are not stored, and the job's list is cleared before and after the
    // run.
    return test;
  }
  //---------------------------------------------------------------------
  public ImportJobListener getListener() {
    return listener;
  }
  //---------------------------------------------------------------------
  public void setListener(ImportJobListener listener) {
    this.listener = listener;
  }
  //---------------------------------------------------------------------
  public static void main(String[] args) {
    Debug.init();
    ImportJob importJob = null;
    DBFactory factory = null;
    ImportFaciliMessTecMonth importHourFiles = null;
    try {
      factory = TestFactory.getFactory();
      importJob = ImportJob.find(factory, "Neuer Job 1");
      // Deletes all measure positions, structures and meter types in the test database before
      // importing, so each run starts from empty.
      MeasurePos.getAll(factory).removeAll();
      factory.structures().removeAll();
      factory.meterTypes().removeAll();
      importHourFiles = new ImportFaciliMessTecMonth(importJob);
      importHourFiles.setTest(true);
      importHourFiles.execute();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // The process exits with status 0 even after a printed failure.
    System.exit(0);
  }

}
