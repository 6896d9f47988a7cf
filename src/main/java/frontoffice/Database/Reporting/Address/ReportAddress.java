/*
 * Builds one report table per address object selected by the report and writes the tables as HTML,
 * Excel or CSV. They go either all into one file or into one file per table, and the files are
 * then handed to the mail check. generateTables fills the inherited tableList and objectList.
 * execute must call it before writeAll or executeDir, while writeAllPrint calls it itself before
 * writing HTML to a given writer. The display options are read once from the report parameters in
 * the constructor and applied to every table.
 */
package frontoffice.Database.Reporting.Address;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.AddressBook.AddressDataSource;
import frontoffice.Database.DBObject;
import frontoffice.Database.DataRow;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

public class ReportAddress extends BasicReport {

    /**
     * Output directory taken from the report's directory name; execute takes the per-table branch
     * only while it is non-null.
     */
    File dir = null;

    /**
     * Switched to a date-only pattern in the constructor when the period is a whole day, week or
     * month.
     */
    String dateFormat = "dd.MM.yyyy HH:mm";
    /**
     * Timestamp pattern handed to getFileName whenever an output file name is built.
     */
    String fileDateFormat = "ddMMyyyyHHmmss";
    boolean showSum = true;
    boolean showFromTill = false;

    /**
     * When set, each data row's time is replaced by getDateBeforeLong of it before the row is
     * looked up in generateTables.
     */
    boolean useStartPeriod = false;

    public ReportAddress(Report report) throws Exception {
        super(report);
        showSum = report.getParaBoolean("SHOW_SUM");
        showFromTill = report.getParaBoolean("SHOW_FROM_TILL");
        useStartPeriod = report.getParaBoolean("USE_START_PERIOD");

        // evtl. nur Datum (Monat, Woche, Tag)
        if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400) {
            dateFormat = "dd.MM.yyyy";
        }

        dir = new File(report.getDirName());
        checkDir(report);
    }

    /** ************************************* 
     * * Report durchfuehren
     * *************************************
     */
    public void execute() {
        // Tables must exist before either writer runs, since both read tableList.
        generateTables();

        if (report.oneFile()) {
            writeAll();
        } else {
            if (dir != null) {
                executeDir();

            }
        }
    }

    @Override
    public void writeAllPrint(Writer fw) {
        // Tables are built here because this path does not go through execute.
        generateTables();
        writeAllHTML(fw);
    }

    /** ************************************* 
     * * HTML/ CSV/ EXCEL wird in Datei geschrieben und mailt evtl. diese
     * *************************************
     */
    public void writeAll() {
        // Stays null for a file type other than HTML, Excel or CSV, so the mail check then gets an
        // empty list.
        File file = null;

        if (report.getFileType() == Report.FILETYPE_HTML) {
            // The path is the directory, the platform separator, the report file name with the
            // timestamp pattern, and an extension matching the type.
            file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".html");
            try {
                FileWriter fw = new FileWriter(file);
                writeAllHTML(fw);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (report.getFileType() == Report.FILETYPE_EXCEL) {
            file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".xls");
            writeAllExcel(file);
        } else if (report.getFileType() == Report.FILETYPE_CSV) {
            file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".csv");
            writeAllCSV(file);
        }

        // Reached even when writing failed, since the HTML branch catches its own exception.
        try {
            ArrayList<File> fileList = new ArrayList<File>();
            if (file != null) {
                fileList.add(file);
            }

            checkWriteMail(report, fileList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** ************************************* 
     * * Fuer jede Tabelle eine eigene Datei schreiben und mailt evtl. diese.
     * *************************************
     */
    public void executeDir() {
        MyTable t;
        File file = null;

        ArrayList<File> fileList = new ArrayList<File>();

        try {
            int pos = 0;
            // Progress runs from 1 to the table count, because pos is increased before each
            // report.
            setMax(this.tableList.size());
            for (Iterator<MyTable> iter = tableList.iterator(); iter.hasNext();) {
                pos++;
                reportProgress(pos);
                t = iter.next();
                if (report.getFileType() == Report.FILETYPE_EXCEL) {
                    file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(t.getNameForFile(), fileDateFormat) + ".xls");
                    createFileEXCEL(file, t);
                } else if (report.getFileType() == Report.FILETYPE_CSV) {
                    file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(t.getNameForFile(), fileDateFormat) + ".csv");
                    createFileCSV(file, t);
                } else {
                    file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(t.getNameForFile(), fileDateFormat) + ".html");
                    createFileHTML(file, t);
                }

                if (file != null) {
                    fileList.add(file);
                }
            }

            // An exception in any table ends the loop and skips this mail call; files already
            // written stay in place.
            checkWriteMail(report, objectList, fileList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void generateTables() {
        try {
            MyTable t = null;
            MyRow r = null;

            Address u = null;
            // Each selected object is cast to Address; an object of another type raises an
            // exception that ends the loop and is recorded through addError.
            objectList = report.userObjects();
            Iterator<DBObject> res = objectList.iterator();

            {
                setMax(objectList.size());

                int row = 0;
                while (res.hasNext()) {
                    row++;
                    reportProgress(row);

                    u = (Address) res.next();

                    /* ********************************* Kopfzeile ********************************** */
                    t = new MyTable();
                    // The table is added to tableList before it is filled, so a failure partway
                    // leaves it partly filled in the list.
                    t.setShowSum(showSum);
                    t.setShowFromTill(showFromTill);
                    tableList.add(t);

                    t.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));

                    // The from and till dates always carry hours and minutes, independent of
                    // dateFormat.
                    t.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
                    t.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));
                    t.setNameObject(u.getName());
                    t.setTitle("Report für die Adresse: " + u.getName());

                    // The first column holds the time; its second header text is the sum label
                    // only when sums are shown.
                    if (showSum) {
                        t.addHeader("Zeit", "Summe:");
                    } else {
                        t.addHeader("Zeit", "");
                    }

                    for (AddressDataSource ds : u.addressDataSources()) {
                        // A data source gets a summed column only if sums are shown and it can be
                        // summed; otherwise it gets a plain one.
                        if (showSum && ds.canSum()) {
                            t.addHeaderSum(ds.getName());
                        } else {
                            t.addHeader(ds.getName(), "");
                        }
                    }

                    // Column count of the table: the time column plus one per data source.
                    int rowSize = t.getHeaderSize(); // Spalten
                    int index = 0;
                    long time = 0;
                    for (DataRow dr : u.dataRows(report.getPeriod(), report.getFromTime(), report.getTillTime())) {
                        index = 0;

                        // The time used both for the row lookup and for the first column is either
                        // the row's own time or getDateBeforeLong of it.
                        if (useStartPeriod) {
                            time = getDateBeforeLong(dr.getTime());
                        } else {
                            time = dr.getTime();
                        }

                        r = t.getRow(time, rowSize);
                        // Zeit in erste Spalte
                        r.setDate(index, time);
                        // Values fill columns 1, 2, ... in the order getValues returns them, under
                        // the data-source headers added in that order; for example, values {5.0,
                        // 7.5} land in columns 1 and 2.
                        for (double d : dr.getValues()) {
                            index++;
                            r.setValue(index, d);
                        }

                    }
                }
            }
        } catch (Exception ex) {
            // Any failure stops the remaining addresses and is recorded with its message.
            addError(this, ex.getMessage());
            ex.printStackTrace();
        }
    }
}
