/*
 * Imports monthly meter statistics from txt, csv and xls files below an import job's source folder
 * into the structure, measure position and meter model. execute walks the folder tree and keeps
 * recently modified files that the job has not yet recorded. It passes each one to importFile,
 * which parses rows into faciliRows through readFile and then writes them with importData.
 * importData resolves an area ratio and hands each row to importRow. importRow finds or creates
 * the street, apartment, medium, measure position and meter, links the meter to the position, and
 * stores readings with consumption values. faciliRows is replaced in readFile and dataSetMap is
 * cleared in importData, so both hold state for the current file only.
 */
package frontoffice.Database.Service.ImportFaciliWaBy;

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

public class ImportFaciliWaBy
{
    /**
     * Supplies the DB factory, the source folder and the Job that records which files have already
     * been imported.
     */
    ImportJob importJob = null;
    Job       job       = null;
    DBFactory factory   = null;

    /**
     * In test mode the job's file records are cleared before and after a run and never stored, so
     * every recent file is imported again.
     */
    boolean test = false;

    /**
     * Rows parsed from the current file; readFile replaces the list on every call.
     */
    ArrayList<WaByRow> faciliRows = null;

    /**
     * Per meter, its readings keyed by timestamp in milliseconds. A reading loaded or written
     * earlier for the same file is reused instead of duplicated.
     */
    HashMap<Meter, HashMap<Long, MeterData>> dataSetMap = new HashMap<Meter, HashMap<Long, MeterData>>();

    ImportJobListener       listener  = null;

    public ImportFaciliWaBy(ImportJob importJob)
    {
        this.importJob = importJob;
        factory = importJob.getDBFactory();
    }

    // **********************************************************************************************************

    public void execute() throws Exception
    {
        // Test mode is switched on whenever a build.xml exists in the working directory, and this
        // overrides any earlier setTest call.
        test = (new File("build.xml")).exists();
        try
        {
            // only the files of the last 24 months are scanned
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            c.add(Calendar.MONTH, -24);

            if (listener != null)
            {
                listener.importStared();
            }
            job = importJob.getJob();
            if (isTest())
            {
                // Clearing the job's records before the scan lets every file pass the
                // containsJobObject check below in test runs.
                job.jobObjectListClear();
            }
            // Without a source folder nothing is imported, but the finally block still sends
            // importReady to the listener.
            if (importJob.getSourceFolder() != null && importJob.getSourceFolder().length() > 0)
            {
                File root = new File(importJob.getSourceFolder());
                ArrayList<File> list = getAllFiles(root);
                ArrayList<FileObject> myList = new ArrayList<FileObject>();
                if (list != null)
                {
                    for (File f : list)
                    {
                        if (f.isFile())
                        {
                            // The comparison is strict, so a file modified exactly at the cutoff
                            // is skipped as well.
                            if (f.lastModified() > c.getTimeInMillis())
                            {
                                JobObject jobObject = job.createJobObject(f);
                                // Outside test mode, a file for which the job already holds a
                                // matching record is skipped.
                                if (job.containsJobObject(jobObject) && !isTest())
                                {
                                    continue;
                                }
                                myList.add(new FileObject(f, jobObject));
                            }
                        }
                    }
                }
                // Candidates are collected first so that the total is known for the progress
                // percentage.
                int maxCount = myList.size();
                int count = 0;
                for (FileObject f : myList)
                {
                    count++;
                    Debug.println(new StringBuilder("Name:").append(f.getFile().getName())
                        .append(" size.").append(f.getFile().length())
                        .append(" ").append(Toolbox.getTimeString(f.getFile().lastModified())).toString());
                    // An exception here leaves execute at once: the file is not recorded in the
                    // job and later files are not processed.
                    importFile(f.getFile());

                    if (!isTest())
                    {
                        // The file is recorded only after its import returned normally.
                        f.getJobObject().store();
                    }

                    if (listener != null)
                    {
                        // Truncated percentage of processed files: 3 of 4 gives 75, and 1 of 3
                        // gives 33.
                        listener.importProgress((int) (((double) count / (double) maxCount) * 100));
                    }
                }
            }
        }
        finally
        {
            // Runs even when an import throws, so test runs clear the job's list again and
            // listeners always receive importReady.
            if (isTest())
            {
                job.jobObjectListClear();
            }
            if (listener != null)
            {
                listener.importReady();
            }
        }
    }

    // **********************************************************************************************************

    public ArrayList<File> getAllFiles(File root)
    {
        // Recursively collects accepted files below root, descending into every directory whatever
        // its name.
        ArrayList<File> myList = new ArrayList<File>();
        // listFiles returns null when root is not a directory or cannot be read, and the result is
        // then an empty list.
        File[] list = root.listFiles();
        if (list != null)
        {
            for (File f : list)
            {
                // Files with other extensions are dropped; the else branch only recurses into
                // directories.
                if (f.isFile() && isValidName(f.getName()))
                {
                    myList.add(f);
                }
                else
                    if (f.isDirectory())
                    {
                        myList.addAll(getAllFiles(f));
                    }
            }
            return myList;
        }
        else
        {
            return myList;
        }
    }

    // **********************************************************************************************************

    public boolean isValidName(String name)
    {
        // Matches case-insensitively on the name's ending only, so "DATA.CSV" passes, and so does
        // a name without a dot such as "backupcsv"; a null name is rejected.
        boolean ret = false;
        if (name != null)
        {
            name = name.toLowerCase();

            if (name.endsWith("txt") ||
                name.endsWith("csv") ||
                name.endsWith("xls"))
            {
                ret = true;
            }
        }
        return ret;
    }

    // ***********************************************************

    public void importFile(File file) throws Exception
    {
        // A file with no header row, or with no valid rows, writes nothing.
        readFile(file);
        if (faciliRows.size() > 0)
        {
            importData();
        }
    }

    // ***********************************************************

    public void readFile(File file) throws Exception
    {

        FileMap map = new FileMap(file);
        faciliRows = new ArrayList<WaByRow>();
        // Rows are ignored until the header row is found; its first cell must read "Nr." in any
        // letter case.
        boolean start = false;
        WaByRow faciliRow = null;

        for (FileMapRow row : map.rows())
        {
            // After the header, rows with an empty first cell are skipped without ending the data
            // block. Every other row is parsed and kept only if WaByRow marks it valid.
            if (start && !row.getString(0).equalsIgnoreCase(""))
            {
                faciliRow = new WaByRow(row);
                if (faciliRow.isValid())
                {
                    faciliRows.add(faciliRow);
                }
            }
            else
                if (!start && row.getString(0).equalsIgnoreCase("Nr."))
                {
                    // Registering the header lets the named cell lookups in WaByRow resolve
                    // against this file's column titles.
                    map.setHeaderRow(row);
                    start = true;
                }
        }
    }

    // ***********************************************************

    public void importData() throws Exception
    {
        // Cached readings from the previous file are dropped, so each file starts again from what
        // the meters return.
        dataSetMap.clear();
        // The area ratio is looked up by name. If it is missing, it is created as a child of a
        // "Wohnung" group, which is itself created when absent. It is later attached to every new
        // apartment.
        Ratio ratio = factory.findRatio("Fläche");
        if (ratio == null)
        {
            Ratio group = factory.findRatio("Wohnung");
            if (group == null)
            {
                group = factory.createRatio();
                group.setName("Wohnung");
                group.store();
            }
            ratio = group.createChild();
            ratio.setName("Fläche");
            ratio.setType(Ratio.TYPE_AREA_SIZE);
            ratio.store();
        }

        // Rows are imported in file order, so later rows for the same meter see readings stored by
        // earlier ones through dataSetMap.
        for (WaByRow row : faciliRows)
        {
            importRow(row, ratio);
        }
    }

    public void importRow(WaByRow row, Ratio ratio) throws Exception
    {
        // Wohnung
        String wohnungName = new StringBuilder(String.valueOf(row.getFileNameShort())).append("_")
            .append(row.getWgNr())
            .toString();
        // The apartment key is the short file name plus the apartment number: file "01234567 Block
        // A.csv" with WgNr 12 gives "Block A_12".
        Structure wohnung = Structure.findByImportName(factory, wohnungName);

        // Resolved before anything is created because createMeasurePos and createMeter both need
        // it; this call may itself create a medium.
        Medium medium = getMedium(row);
        if (wohnung == null)
        {
            wohnung = createWohnung(wohnungName, row, ratio);
        }

        String measureImportName = new StringBuilder(String.valueOf(wohnungName)).append(" ")
            .append(row.getGeraeteID())
            .toString();
        // The position key adds the device ID, for example "Block A_12 4711", so an apartment
        // holds one measure position per device.
        MeasurePos measurePos = MeasurePos.findByImportName(factory, measureImportName);

        if (measurePos == null)
        {
            measurePos = createMeasurePos(wohnung, medium, measureImportName, row);
        }

        // Meters are keyed by the device ID alone, so the same device ID under another apartment
        // or file reuses the existing meter.
        Meter meter = Meter.findByImportName(factory, new StringBuilder(String.valueOf(row.getGeraeteID())).toString());
        if (meter == null)
        {
            meter = createMeter(wohnung, medium, row);
        }
        checkMeasurePosMeter(measurePos, meter, row);

        // The per-meter cache is created on the meter's first row in this file and kept for its
        // later rows.
        HashMap<Long, MeterData> myMap = dataSetMap.get(meter);

        if (myMap == null)
        {
            myMap = new HashMap<Long, MeterData>();
            dataSetMap.put(meter, myMap);
        }

        // Fetch existing data from dataBase
        Calendar cFrom = Calendar.getInstance();
        // Midnight on 1 January of the statistics year: a date in mid-March of year Y gives 1
        // January Y.
        cFrom.setTime(row.getStatistik_Datum());
        cFrom.set(Calendar.MONTH, Calendar.JANUARY);
        cFrom.set(Calendar.MILLISECOND, 0);
        cFrom.set(Calendar.SECOND, 0);
        cFrom.set(Calendar.MINUTE, 0);
        cFrom.set(Calendar.HOUR_OF_DAY, 0);
        cFrom.set(Calendar.DATE, 1);

        Calendar cTill = Calendar.getInstance();
        cTill.setTime(cFrom.getTime());

        // cTill is 1 January Y+2 in that example, and cStart below is 1 January Y-2.
        cTill.add(Calendar.YEAR, 2);

        // Evaluated before any reading is written, so only a meter without any stored reading
        // starts with an installation.
        boolean isEinbau = meter.meterDatas().size() == 0;

        Calendar cStart = Calendar.getInstance();
        cStart.setTime(cFrom.getTime());
        cStart.add(Calendar.YEAR, -2);

        // Existing readings are loaded for cStart to cTill, widened by 2764800000 ms (32 days) on
        // each side: roughly 30 November Y-3 to 2 February Y+2 in the example. This window covers
        // every month slot of the row.
        for (MeterData d : meter.meterDatas(cStart.getTimeInMillis() - 2764800000L,
                                     cTill.getTimeInMillis() + 2764800000L))
        {
            // Keys are exact timestamps, so a stored reading matches a file value only at the same
            // first-of-month midnight.
            myMap.put(d.getTimeStamp(), d);
        }

        MeterData meterData = null;
        MeterData meterDataBefore = null;
        double value = 0;

        for (MeterValue meterValue : row.meterValues())
        {
            Debug.p(new StringBuilder(String.valueOf(meter.getName()))
                .append(" ")
                .append(Toolbox.getTimeString(meterValue.getTime()))
                .append(" ")
                .append(meterValue.getMeterCount())
                .toString());
            // A reading already present at this timestamp keeps its stored count and type; only
            // newly created readings take the count from the file.
            meterData = myMap.get(meterValue.getTime().getTime());

            if (meterData == null)
            {
                meterData = meter.createMeterData();
                meterData.setTimeStamp(meterValue.getTime().getTime());
                if (isEinbau)
                {
                    meterData.setType(MeterData.TYPE_INSTALL);
                }
                else
                {
                    meterData.setType(MeterData.TYPE_READ);
                }
                meterData.setMeterCount(meterValue.getMeterCount());
                // After the first new reading, every further new reading in this call is typed as
                // a read.
                isEinbau = false;
            }
            // The latest reading at least one second before this one serves as the base for
            // consumption.
            meterDataBefore = MeterData.getLast(meter, meterValue.getTime().getTime() - 1000l);
            if (meterDataBefore != null)
            {
                // Consumption is the counter difference: 130.0 after 120.5 gives 9.5.
                value = meterData.getMeterCount() - meterDataBefore.getMeterCount();
                // A falling counter, such as 15.0 after 980.0, is treated as a meter exchange. An
                // installation reading is inserted one second after the previous reading, the
                // previous reading is marked as removal, and consumption becomes 0.
                if (value < 0)
                {
                    if (meterDataBefore != null)
                    {
                        MeterData meterDataInstall = meter.createMeterData();
                        meterDataInstall.setTimeStamp(meterDataBefore.getTimeStamp() + 1000l);
                        meterDataInstall.setType(MeterData.TYPE_INSTALL);
                        meterDataInstall.store();
                        myMap.put(meterDataInstall.getTimeStamp(), meterDataInstall);

                        meterDataBefore.setType(MeterData.TYPE_REMOVE);
                        meterDataBefore.store();
                    }
                    value = 0;
                }
            }
            // With no earlier reading on the first value, consumption keeps its initial 0.
            meterData.setValue(value);

            meterData.store();
            // The map is updated after storing so that later rows of this file find the reading by
            // its timestamp.
            myMap.put(meterValue.getTime().getTime(), meterData);
        }
        meter.resetMeterDatas();
    }

    // *************************************************************************************

    public void checkMeasurePosMeter(MeasurePos measurePos, Meter meter, WaByRow row) throws Exception
    {
        // Ensures the measure position draws data from this meter. Existing data sources are
        // matched by meter number, ignoring case.
        boolean ok = false;
        // The description is set to the meter name whenever it is missing or differs.
        if (measurePos.getDescription() == null || !measurePos.getDescription().equals(meter.getName()))
        {
            measurePos.setDescription(meter.getName());
        }

        for (MPDataSource d : measurePos.mpDataSources())
        {
            if (d.getMeter() != null)
            {
                if (d.getMeter().getMeterNumber().equalsIgnoreCase(meter.getMeterNumber()))
                {
                    ok = true;
                    break;
                }
            }
        }

        if (!ok)
        {
            // validFrom and validTill become midnight on 1 January 2000 and 1 January 2100, used
            // as wide outer bounds.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.DAY_OF_YEAR, 1);
            c.set(Calendar.YEAR, 2000);

            long validFrom = c.getTimeInMillis();
            c.set(Calendar.YEAR, 2100);
            long validTill = c.getTimeInMillis();

            // When sources already exist, the new meter takes over from a change date and older
            // meter sources are closed at that date.
            if (measurePos.mpDataSources().size() != 0)
            {
                Date baseYear = row.getStatistik_Datum();
                c.setTimeInMillis(System.currentTimeMillis());
                c.set(Calendar.MILLISECOND, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MONTH, Calendar.JANUARY);
                c.set(Calendar.DAY_OF_MONTH, 1);
                // Defaults to 1 January of the current year. A statistics date after validFrom
                // moves it to 1 January of that date's year, so mid-March of Y gives 1 January Y.
                long changeDate = c.getTimeInMillis();
                if (baseYear != null && baseYear.getTime() > validFrom)
                {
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
                for (MPDataSource d : measurePos.mpDataSources())
                {
                    // Only meter sources still valid beyond the change date are cut back; sources
                    // that ended earlier keep their end.
                    if (d.getMeter() != null && d.getValidTill() > changeDate)
                    {
                        d.setValidTill(changeDate);
                        d.store();
                    }
                }
                MPDataSource mpDataSource = measurePos.createMPDataSource();
                mpDataSource.setMeter(meter);
                mpDataSource.setName(meter.getName());
                mpDataSource.setValidFrom(changeDate);
                mpDataSource.setValidTill(validTill);
                mpDataSource.setIsIn(true);
                mpDataSource.store();
            }
            else
            {

                // The first source of a position covers the whole range from 2000 to 2100.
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

    // *************************************************************************************************************************
    public Medium createMedium(String name, String unit, String powerUnit)
    {
        // A new medium gets a type above every existing one and never below 1001. Existing types
        // 1, 2 and 1003 give 1004, while existing types 1 and 2 give 1001.
        Medium medium = null;
        try
        {
            int type = 0;
            for (Medium m : factory.mediums())
            {
                if (m.getType() >= type)
                {
                    type = m.getType() + 1;
                }
            }
            if (type <= 1000)
            {
                type = 1001;
            }
            medium = factory.createMedium(type);
            medium.setCanSum(true);
            medium.setName(name);
            medium.setUnit(unit);
            medium.setPowerUnit(powerUnit);
            medium.store();
        }
        catch (Exception e)
        {
            // Failures are only printed. The caller gets null if factory.createMedium threw, or an
            // unsaved medium if store threw.
            e.printStackTrace();
        }
        return medium;
    }

    // *************************************************************************************************************************
    public Medium getMedium(WaByRow row) throws Exception
    {
        Medium medium = null;

        // The file's medium codes are mapped as follows: 2 to Medium.get with 1, 4 to Heizung, 6
        // to Warmwasser, 7 to Kaltwasser, 8 to Verbrauchseinheiten, and any other code to
        // Medium.get with 2. Named media are created with their units on first use.
        if (row.getMediumID() == 2)
        {
            medium = Medium.get(factory, 1);
        }
        else
            if (row.getMediumID() == 4)
            {
                medium = Medium.find(factory, "Heizung");
                if (medium == null)
                {
                    medium = createMedium("Heizung", "kWh", "kW");
                }
            }
            else
                if (row.getMediumID() == 6)
                {
                    medium = Medium.find(factory, "Warmwasser");
                    if (medium == null)
                    {
                        medium = createMedium("Warmwasser", "m3", "m3/h");
                    }
                }
                else
                    if (row.getMediumID() == 7)
                    {
                        medium = Medium.find(factory, "Kaltwasser");
                        if (medium == null)
                        {
                            medium = createMedium("Kaltwasser", "m3", "m3/h");
                        }
                    }
                    else
                        if (row.getMediumID() == 8)
                        {
                            medium = Medium.find(factory, "Verbrauchseinheiten");
                            if (medium == null)
                            {
                                medium = createMedium("Verbrauchseinheiten", "VE", "VE/h");
                            }
                        }
                        else
                        {
                            medium = Medium.get(factory, 2);
                        }

        return medium;
    }

    // *************************************************************************************************************************

    public Structure createWohnung(String wohnungName, WaByRow row, Ratio ratio) throws Exception
    {
        Structure structureWohnung = null;
        Structure structureStreet = null;

        // One top-level street structure exists per short file name; it is created on first use
        // and shared by all apartments of that file.
        String strassenName = row.getFileNameShort();
        structureStreet = Structure.findByImportName(factory, strassenName);

        if (structureStreet == null)
        {
            structureStreet = factory.createStructure();
            structureStreet.setName(strassenName);
            structureStreet.setImportName(strassenName);
            structureStreet.store();
        }

        structureWohnung = structureStreet.createChild();
        structureWohnung.setName(wohnungName);
        structureWohnung.setImportName(wohnungName);
        structureWohnung.setDescription(row.getFileNameShort());
        // WaByRow fills a generated tenant name such as "Mietername_12" once the row number is
        // parsed.
        if (row.getMieterName() != null && row.getMieterName().length() > 0)
        {
            structureWohnung.setLastName(row.getMieterName());
        }
        structureWohnung.store();

        // Every new apartment is linked to the area ratio under the ratio's name.
        StructureRatioRel rel = structureWohnung.createStructureRatioRel(ratio);
        rel.setName(ratio.getName());
        rel.store();
        return structureWohnung;
    }

    // *************************************************************************************************************************

    public MeasurePos createMeasurePos(Structure wohnung, Medium medium, String measurePosName, WaByRow row)
            throws Exception
    {
        MeasurePos measurePos = wohnung.createMeasurePos(medium);

        // The display name is the medium name plus the device ID, for example "Kaltwasser [4711]".
        // The import name keeps the apartment-based key that importRow uses for lookup.
        measurePos.setName(new StringBuilder(String.valueOf(medium.getName())).append(" [")
            .append(row.getGeraeteID())
            .append("]")
            .toString());
        measurePos.setImportName(measurePosName);
        measurePos.setPeriod(2592000);
        measurePos.setIsIn(true);

        measurePos.store();

        // A structure data source ties the new position to the apartment from 1 January 2000 to 1
        // January 2100.
        StructureDataSource s = wohnung.createStructureDataSource();
        s.setMeasurePos(measurePos);
        s.setImportName(measurePosName);
        s.setDescription(new StringBuilder().append(row.getGeraeteID()).toString());
        s.setMedium(medium);
        Calendar cFrom = Calendar.getInstance();
        cFrom.setTimeInMillis(System.currentTimeMillis());
        cFrom.set(Calendar.MONTH, Calendar.JANUARY);
        cFrom.set(Calendar.MILLISECOND, 0);
        cFrom.set(Calendar.SECOND, 0);
        cFrom.set(Calendar.MINUTE, 0);
        cFrom.set(Calendar.HOUR_OF_DAY, 0);
        cFrom.set(Calendar.DATE, 1);
        cFrom.set(Calendar.YEAR, 2000);
        s.setValidFrom(cFrom.getTimeInMillis());
        cFrom.set(Calendar.YEAR, 2100);
        s.setValidTill(cFrom.getTimeInMillis());
        s.store();
        return measurePos;
    }

    // *************************************************************************************************************************

    public Meter createMeter(Structure wohnung, Medium medium, WaByRow row) throws Exception
    {
        Meter meter = null;

        // Meter types are grouped by apartment import name and created on first use.
        MeterType meterType = MeterType.findByImportName(factory, wohnung.getImportName());
        if (meterType == null)
        {
            meterType = factory.createMeterType();
            meterType.setName(wohnung.getImportName());
            meterType.setImportName(wohnung.getImportName());
            meterType.store();
        }
        meter = meterType.createMeter();
        // Name, import name and meter number all equal the device ID. importRow finds the meter
        // again by import name, and checkMeasurePosMeter matches it by meter number.
        meter.setName(new StringBuilder()
            .append(row.getGeraeteID())
            .toString());
        meter.setImportName(new StringBuilder()
            .append(row.getGeraeteID())
            .toString());
        meter.setMeterNumber(new StringBuilder()
            .append(row.getGeraeteID())
            .toString());
        meter.setMedium(medium);
        Calendar cFrom = Calendar.getInstance();
        cFrom.setTimeInMillis(System.currentTimeMillis());
        cFrom.set(Calendar.MONTH, Calendar.JANUARY);
        cFrom.set(Calendar.MILLISECOND, 0);
        cFrom.set(Calendar.SECOND, 0);
        cFrom.set(Calendar.MINUTE, 0);
        cFrom.set(Calendar.HOUR_OF_DAY, 0);
        cFrom.set(Calendar.DATE, 1);
        cFrom.set(Calendar.YEAR, 2000);
        // Valid from 1 January 2000; no end is set here.
        meter.setValidFrom(cFrom.getTimeInMillis());
        meter.store();
        return meter;
    }

    // **********************************************************************************************************

    // ********** Getter und Setter ********************************************************************

    public boolean isTest()
    {
        return test;
    }

    /**
     * execute overwrites this value from the presence of build.xml.
     */
    public void setTest(boolean test)
    {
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

    // ********************************************************************************************************

    public static void main(String[] args)
    {
        Debug.init();
        ImportJob importJob = null;
        DBFactory factory = null;
        ImportFaciliWaBy importWaBy = null;
        try
        {
            factory = TestFactory.getFactory();
            importJob = ImportJob.find(factory, "Neuer Job 1");
            // Deletes all measure positions, structures and meter types before the run, so the job
            // "Neuer Job 1" imports into an empty model.
            MeasurePos.getAll(factory).removeAll();
            factory.structures().removeAll();
            factory.meterTypes().removeAll();

            importWaBy = new ImportFaciliWaBy(importJob);
            importWaBy.setTest(true);
            importWaBy.execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Exits with status 0 even after a failure.
        System.exit(0);
    }
}
