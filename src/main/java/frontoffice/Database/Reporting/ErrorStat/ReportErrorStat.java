/*
 * Builds an error-statistics report over the channels the report selects and writes it as CSV,
 * Excel or HTML. generateTables must run first: it fills the inherited objectList and tableList,
 * and executeDir then iterates that table list. execute chooses between one combined file
 * (writeAll) and one file per table (executeDir), and both paths hand the written files to
 * checkWriteMail. Progress is reported through the inherited setMax/reportProgress pair, counting
 * channels while building and tables while writing.
 */
package frontoffice.Database.Reporting.ErrorStat;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ErrorStat;
import frontoffice.Database.DBObject;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;

import java.io.File;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ReportErrorStat extends BasicReport {
    /**
     * After construction this holds the report directory, and execute reaches executeDir only
     * while it is non-null.
     */
    File dir = null;

    String dateFormat = "dd.MM.yyyy HH:mm";
    /**
     * Date pattern handed to report.getFileName when the output file names are built.
     */
    String fileDateFormat = "ddMMyyyyHHmmss";
    WritableWorkbook workbook = null;
    WritableSheet sheet = null;
    boolean showSum = false;
    boolean showFromTill = false;

    public ReportErrorStat(Report report) throws Exception {
        super(report);
        // Report parameters; showFromTill is passed to the table built in generateTables.
        showSum = report.getParaBoolean("SHOW_SUM");
        showFromTill = report.getParaBoolean("SHOW_FROM_TILL");
        // periods of a day, a week or 30 days are shown without time of day
        if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400)
            dateFormat = "dd.MM.yyyy";
        // checkDir runs before dir is assigned; if it throws, construction fails and executeReport
        // passes the exception on to its caller.
        checkDir(report);

        dir = new File(report.getDirName());
    }

    public void execute() {
        // executeDir iterates tableList, so the tables are built before either output path runs.
        generateTables();
        // Either one combined file, or one file per table in the report directory.
        if (report.oneFile()) writeAll();
        else {
            if (dir != null) executeDir();
        }

    }

    @Override
    public void writeAllPrint(Writer fw) {
        // Rebuilds the tables and renders them as HTML straight into the caller's writer, with no
        // file created and no mail step.
        generateTables();
        writeAllHTML(fw);
    }


    public void writeAll() {
        File file = null;

        // Exactly one branch picks the extension; for any other file type, file stays null and
        // checkWriteMail receives an empty list. Example: with directory D and a generated name X,
        // a CSV report becomes D + separator + X + ".csv".
        if (report.getFileType() == Report.FILETYPE_CSV) {
            file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat)+".csv");
            writeAllCSV(file);
        } else if (report.getFileType() == Report.FILETYPE_EXCEL) {
            file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat)+".xls");
            writeAllExcel(file);
        } else if (report.getFileType() == Report.FILETYPE_HTML) {
            file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat)+".html");
            try {
                // A failure while opening or writing the HTML file is printed, and the method
                // still goes on to the mail step.
                Writer fw = Toolbox.getFileWriter(file);
                writeAllHTML(fw);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        try {
            ArrayList<File> fileList = new ArrayList<File>();
            if(file!=null) fileList.add(file);
            // The mail step runs even if writing failed, using whichever file was chosen above;
            // its exceptions are printed, not rethrown.
            checkWriteMail(report,fileList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void executeDir() {
        File file = null;
        ArrayList<File> fileList = new ArrayList<File>();
        try {
            int pos = 0;
            // The progress maximum is reset to the table count; generateTables adds a single table
            // here, so progress runs to 1 of 1.
            setMax(tableList.size());
            for(MyTable table : tableList){
                pos++;
                reportProgress(pos);

                // Any file type other than Excel or CSV is written as HTML, while writeAll writes
                // nothing for an unknown type.
                if (report.getFileType() == Report.FILETYPE_EXCEL) {

                    file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(), fileDateFormat)+".xls");
                    createFileEXCEL(file,table);

                } else if (report.getFileType() == Report.FILETYPE_CSV) {

                    file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(), fileDateFormat)+".csv");
                    createFileCSV(file, table);

                } else {

                    file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(), fileDateFormat)+".html");
                    createFileHTML(file, table);

                }
                if(file!=null) fileList.add(file);
            }//for

            // Unlike writeAll, this overload also passes objectList, the channels the tables were
            // built from.
            checkWriteMail(report,objectList,fileList);

        } catch (Exception ex) {
            // An exception stops the loop and skips the mail step; files already written stay on
            // disk.
            ex.printStackTrace();
        }
    }




    /**
     * Builds one table titled Fehlerstatistik with eight columns and one row per object from
     * report.userObjects(). Every object is cast to Channel, so a non-Channel object throws
     * ClassCastException, which the catch prints, leaving the table with the rows built so far.
     */
    public void generateTables() {
        try {
            Channel channel = null;
            objectList = report.userObjects();
            setMax(objectList.size());
            Iterator<DBObject> it = objectList.iterator();
            int pos = 0;
            ErrorStat errorStat = null;

            MyTable table = null;
            table = new MyTable();
            // The single table is added to tableList before any rows, so it is kept even when a
            // later step throws.
            table.setShowSum(false);
            table.setNameForFile(report.getName());
            table.setNameObject("Fehlerliste");
            table.setShowFromTill(showFromTill);
            tableList.add(table);

            table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
            // The period bounds in the table are formatted with both date and time of day.
            table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
            table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));

            table.setTitle("Fehlerstatistik ");
            table.addHeader("Messort", "", 16);
            table.addHeader("Gerät", "", 16);
            table.addHeader("Kanal", "", 16);
            table.addHeader("Begin", "", 16);
            table.addHeader("Ende", "", 16);
            table.addHeader("Anzahl", "", 10);
            table.addHeader("Lücken", "", 10);
            table.addHeader("Fehler", "", 10);
            int index = 0;
            // rowSize equals the eight headers added above, so each row has one slot per column.
            int rowSize = table.getHeaderSize();
            MyRow myRow = null;

            while (it.hasNext()) {

                pos++;
                reportProgress(pos);

                channel = (Channel) it.next();

                // Each channel's statistic is fetched for the same from/till window as the report.
                errorStat = channel.getErrorStat(report.getFromTime(), report.getTillTime());

                index = 0;
                // Rows are requested with the running position as key: 1 for the first channel, 2
                // for the second, and so on.
                myRow = table.getRow(pos, rowSize);
                myRow.setValue(index, channel.getDevice().getDeviceLocation().getName());
                index++;
                myRow.setValue(index, channel.getDevice().getName());
                index++;
                myRow.setValue(index, channel.getName());

                // statistic columns only when errors were found in the period
                if (errorStat.getFrom() > 0) {
                    // Location, device and channel occupy slots 0 to 2, so the statistic fills 3
                    // (from), 4 (till), 5 (total count), 6 and 7; when getFrom() is 0 or less,
                    // slots 3 to 7 stay unset.
                    index++;
                    myRow.setDate(index, errorStat.getFrom());
                    index++;
                    myRow.setDate(index, errorStat.getTill());
                    index++;
                    myRow.setValue(index, errorStat.getCountGes());
                    index++;
                    myRow.setValue(index, errorStat.getCountType());
                    index++;
                    myRow.setValue(index, errorStat.getCountCorrectedType());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }




}
