/*
 * Builds a one-table report with a row for each object the user selected. Each row holds the
 * object's name, a cost centre cut out of that name, its medium and unit, the value summed over
 * the report window, and the date range covered. The report is then written as an HTML, Excel or
 * CSV file. execute runs generateTables and then writeAll, while writeAllPrint runs the same table
 * step but streams HTML to a given Writer. Where the cost centre sits in the name and how long it
 * is come from the START_POSITION and CHAR_COUNT report parameters.
 */
package frontoffice.Database.Reporting.Customer.Saller.MP;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReportSallerMP extends BasicReport {
    
    /**
     * Keys of the integer report parameters that give where the cost centre starts in the
     * measuring point name and how many characters it has.
     */
    public static final String  START_POSITION  = "START_POSITION";
    public static final String  CHAR_COUNT      = "CHAR_COUNT";

    File       dir = null;

    /**
     * The constructor shortens dateFormat for some report periods; fileDateFormat gives the
     * 14-digit timestamp used in output file names.
     */
    String dateFormat = "dd.MM.yyyy HH:mm";
    String fileDateFormat = "ddMMyyyyHHmmss";
    boolean showCalcValue = false;
    /**
     * Passed to the table in generateTables as its from/till display setting.
     */
    boolean showFromTill = false;
    
    
    /** Creates a new instance of ReportSallerMP */
    public ReportSallerMP(Report report) throws Exception {
        super(report);
        // For these three period values the display format drops the hour and minute part.
        if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400)
            this.dateFormat = "dd.MM.yyyy";
        // checkDir runs before dir is bound to the directory name taken from the report.
        checkDir(report);
        dir = new File(report.getDirName());
    }

    public void execute() {
        generateTables();
        writeAll();
    }
    public void writeAllPrint(Writer fw) {
        generateTables();
        writeAllHTML(fw);
    }
    /**
     * Each file name is the report directory, the system file separator, the sanitized report
     * name, an underscore, the current time in fileDateFormat and the extension for the chosen
     * type.
     */
    public void writeAll() {
       File file = null;
            if (report.getFileType() == Report.FILETYPE_HTML) {
                file = new File(report.getDirName() + System.getProperty("file.separator")+getValidFileName(report.getName())+"_"+Toolbox.getCurrentTimeString(fileDateFormat)+".html");
                try {
                    OutputStreamWriter  fw =  Toolbox.getFileWriter(file);
                    writeAllHTML(fw);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else
             if (report.getFileType() == Report.FILETYPE_EXCEL) {
              file = new File(report.getDirName() + System.getProperty("file.separator")+getValidFileName(report.getName())+"_"+Toolbox.getCurrentTimeString(fileDateFormat)+".xls");
              writeAllExcel(file);
            }else
            if (report.getFileType() == Report.FILETYPE_CSV) {
              file = new File(report.getDirName() + System.getProperty("file.separator")+getValidFileName(report.getName())+"_"+Toolbox.getCurrentTimeString(fileDateFormat)+".csv");
              writeAllCSV(file);
            }
            // For a file type other than the three handled, file stays null and checkWriteMail
            // receives an empty list.
            try {
                ArrayList<File> fileList = new ArrayList<>();
                if (file!= null) {
                    fileList.add(file);
                }
                this.checkWriteMail(report, fileList);
            }catch (Exception e) {
                e.printStackTrace();
            }
    }


    public void generateTables() {
        try {
            MyTable table = null;
            DBObjectList<DBObject> myObjectList = report.userObjects();
            int startPosition = report.getParaInt(START_POSITION);
            int charcount = report.getParaInt(CHAR_COUNT);
                // The progress maximum is the object count; reportProgress below receives the
                // 1-based position of each object.
                setMax(myObjectList.size());
                int pos = 0;
                table = new MyTable();
                table.setNameObject(getValidFileName(report.getName()));
                table.setShowFromTill(showFromTill);
                tableList.add(table);
                table.setTitleDate("");
                table.setShowDate(false);
                table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
                table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));
                table.setTitle("");
                // Seven headers; rowSize below equals this count, and row cells 0 to 6 follow the
                // same order.
                table.addHeader("Messstelle");
                table.addHeader("Kostenstelle");
                table.addHeader("Medium");
                table.addHeader("Einheit");
                table.addHeader("Wert");
                table.addHeader("Datum von");
                table.addHeader("Datum bis");
                table.setShowSum(false);

                String messstelle = null;
                String kostenstelle = null;
                String medium =null;
                String einheit = null;
                String wert = null;
                TimeValueInterface  ti = null;
                MeasurePos measurePos;
                Channel channel;
                StructureDataSource structureDataSource;
                Date von = new Date(0);
                Date bis = new Date(0);
                for (DBObject o:myObjectList) {
                    pos++;
                    reportProgress(pos);
                    int rowSize = table.getHeaderSize();
                    MyRow myRow = null;
                    // Rows are requested by the 1-based position pos, with the header count as
                    // their width.
                    myRow = table.getRow(pos, rowSize);
                    if (o instanceof TimeValueInterface) {
                                ti = (TimeValueInterface) o;
                                // von is the report start rather than the first value's time,
                                // while bis is the timestamp of the last value in the window; an
                                // empty list resets both to epoch 0, which later blanks the date
                                // cells.
                                ArrayList<TimeValue> l = ti.timeValues(report.getFromTime(), report.getTillTime());
                                if (l.size()>0) {
                                    von = new Date(report.getFromTime());
                                    bis = new Date(l.get(l.size()-1).getTime());
                                    Debug.println("Von:"+von);
                                }else {
                                     von = new Date(0);
                                     bis = new Date(0);
                                }
                    }
                    // Each of the three source types supplies its name, medium name, unit and the
                    // sum over the report window, formatted by FOFormat with 3 as the second
                    // argument.
                    if (o instanceof MeasurePos) {
                        measurePos = (MeasurePos)o;
                            messstelle = measurePos.getName();
                            medium = measurePos.getMedium().getName();
                            einheit = measurePos.getMedium().getUnit();
                            wert= FOFormat.formatNumber(measurePos.getSum(report.getFromTime(), report.getTillTime()),3);
                    }else if (o instanceof Channel) {
                            channel = (Channel)o;
                            messstelle = channel.getName();
                            medium = channel.getMedium().getName();
                            einheit = channel.getMedium().getUnit();
                            wert= FOFormat.formatNumber(channel.getSum(report.getFromTime(), report.getTillTime()),3);
                    }else if (o instanceof StructureDataSource) {
                            structureDataSource = (StructureDataSource)o;
                            messstelle = structureDataSource.getName();
                            medium = structureDataSource.getMedium().getName();
                            einheit = structureDataSource.getMedium().getUnit();
                            wert= FOFormat.formatNumber(structureDataSource.getSum(report.getFromTime(), report.getTillTime()),3);
                    }
                    kostenstelle = null;
                    // cut the cost centre out of the measuring point name, skipping the following separator
                    if (charcount > 0) {
                        // Example: with start 3, count 4 and the name "AB 1234 Pump", kostenstelle
                        // is "1234", restStart is 8 and the name becomes "AB" + " " + "Pump" = "AB
                        // Pump". With start 0, "1234-Pump" gives "1234" and "Pump". A name shorter
                        // than start + count is left whole, and the cost centre stays null.
                        if (messstelle.length()>= startPosition+charcount) {
                            kostenstelle = messstelle.substring(startPosition,startPosition+charcount);
                            // Math.min keeps restStart within the name when the name ends right
                            // after the cost centre, so substring returns an empty rest instead of
                            // throwing.
                            int restStart = Math.min(startPosition+charcount+1, messstelle.length());
                            if (startPosition>0)
                                messstelle = messstelle.substring(0,startPosition).trim()+" "+messstelle.substring(restStart);
                            else
                                messstelle = messstelle.substring(restStart);
                        }
                    }

                    myRow.setValue(0, messstelle);
                    myRow.setValue(1, kostenstelle);
                    myRow.setValue(2, medium);
                    myRow.setValue(3, einheit);
                    myRow.setValue(4, wert);
                    // Epoch 0 means no values were found, so both date cells get empty strings.
                    if (von.getTime()>0) {
                        myRow.setValue(5, von);
                        myRow.setValue(6, bis);
                    }else {
                        myRow.setValue(5, "");
                        myRow.setValue(6, "");
                    }
                }
        }catch (Exception ex) {
            // Any exception stops the loop; rows already filled stay in the table, and the message
            // is recorded through addError.
            addError(this,ex.getMessage());
            ex.printStackTrace();
        }
    }


    /**
     * Adds time/1000 seconds to the calendar from Toolbox.getCalendar(0, 1, 1) and prints only the
     * clock part. For example, 3,723,000 ms adds 3723 seconds and shows as 01:02:03 when that
     * calendar starts at midnight. Whole days wrap away, and the int cast limits the seconds to
     * int range.
     */
    public String getTime(long time) {
        Calendar c = Toolbox.getCalendar(0, 1, 1);
        c.add(Calendar.SECOND, (int)(time/1000));
        return Toolbox.getTimeString("HH:mm:ss", c.getTime());
    }
}
