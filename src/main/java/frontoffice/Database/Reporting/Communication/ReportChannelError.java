/*
 * Builds an error report listing, for each channel, the error intervals that
 * channel.dataErrorValues returns between the report's from and till times, as Begin, Ende and
 * Wert rows. The constructor reads the REPORT_MINUS_VALUES flag and then fills tableList with one
 * MyTable per channel that has errors; executeDir writes those tables to separate files. In
 * one-file mode, writeAll instead loads the channels again from report.userChannelObjects(),
 * writes a single HTML, Excel or CSV file, and hands that file to checkWriteMail. When no channel
 * has errors, each output path writes a "Keine Fehler" marker instead of rows.
 */
package frontoffice.Database.Reporting.Communication;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.DataErrorValue;
import frontoffice.Util.FOFormat;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jxl.Workbook;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ReportChannelError extends BasicReport {

    /**
     * Target directory for the one-file-per-table path; execute only takes that path while this is
     * non-null.
     */
    File dir = null;

    String dateFormat = "dd.MM.yyyy HH:mm";

    /**
     * Timestamp pattern passed to report.getFileName, so each generated file name carries the time
     * of generation.
     */
    String fileDateFormat = "ddMMyyyyHHmmss";
    /**
     * Workbook and sheet are set at the start of writeAllExcel and used only inside it.
     */
    WritableWorkbook workbook = null;
    WritableSheet sheet = null;
    /**
     * Passed unchanged to every dataErrorValues call, so the tables and the one-file writers
     * select error values by the same rule.
     */
    boolean reportMinusValues = false;

    public ReportChannelError(Report report) throws Exception {
        super(report);

        // Must be read before generateTables runs at the end of the constructor, because that
        // method passes this flag on.
        reportMinusValues = report.getParaBoolean("REPORT_MINUS_VALUES");

        // month, week or day period (in seconds)
        if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400) {
            dateFormat = "dd.MM.yyyy";
        }
        // checkDir runs first and then the directory object is created from the same report
        // setting.
        checkDir(report);
        dir = new File(report.getDirName());
        // Tables are built here, at construction, so executeDir writes the data as it was when the
        // report object was created.
        generateTables();
    }

    /**
     * report.oneFile() chooses between a single combined file and one file per table.
     */
    public void execute() {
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
        writeAllHTML(fw);
    }

    public void writeAll() {
        File file = null;

        // 0 = HTML, 2 = Excel, 1 = CSV
        if (report.getFileType() == Report.FILETYPE_HTML) {
            file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".html");
            try {
                OutputStreamWriter fw = Toolbox.getFileWriter(file);
                // The writer is not closed here because writeAllHTML closes it itself.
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
        // Mail is attempted even when writing failed, because each writer catches and prints its
        // own exceptions.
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

    public void executeDir() {
        File file = null;
        ArrayList<File> fileList = new ArrayList<File>();

        try {
            int pos = 0;
            // Progress is counted per table here, and generateTables counted per channel; a report
            // with no errors still has one placeholder table.
            setMax(tableList.size());
            for (MyTable table : tableList) {
                pos++;
                this.reportProgress(pos);

                // Any file type other than Excel or CSV falls through to HTML.
                if (report.getFileType() == Report.FILETYPE_EXCEL) {
                    file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(), fileDateFormat) + ".xls");
                    createFileEXCEL(file, table);
                } else if (report.getFileType() == Report.FILETYPE_CSV) {
                    file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(), fileDateFormat) + ".csv");
                    createFileCSV(file, table);
                } else {
                    file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(), fileDateFormat) + ".html");
                    createFileHTML(file, table);

                }
                if (file != null) {
                    fileList.add(file);
                }
            }

            // An exception in any table leaves the loop and skips this mail step, so files already
            // written are not sent.
            checkWriteMail(report, objectList, fileList);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void generateTables() {
        try {
            int pos = 0;
            Channel channel = null;
            // The channel list is stored in objectList; executeDir later passes it to
            // checkWriteMail.
            objectList = report.userObjects();
            setMax(objectList.size());
            Iterator<DBObject> it = objectList.iterator();
            ArrayList<DataErrorValue> errorList = null;
            MyTable table = null;
            boolean hasTable = false;
            while (it.hasNext()) {
                pos++;
                this.reportProgress(pos);
                channel = (Channel) it.next();
                // A channel with an empty list gets no table at all.
                errorList = channel.dataErrorValues(report.getFromTime(), report.getTillTime(), reportMinusValues);
                if (errorList.size() > 0) {
                    hasTable = true;
                    table = new MyTable();
                    table.setShowSum(false);
                    table.setShowFromTill(false);
                    tableList.add(table);
                    table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
                    table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
                    table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));

                    table.setNameObject(channel.getName());

                    // The file name joins device and channel names, for example device "D1" and
                    // channel "K2" give "D1_K2".
                    table.setNameForFile(channel.getDevice().getName() + "_" + channel.getName());

                    table.setTitle("Fehlerreport f\u00fcr den Kanal: " + channel.getPath());
                    table.addHeader("Begin", "");
                    table.addHeader("Ende", "");
                    table.addHeader("Wert [" + channel.getUnit() + "]", "");
                    MyRow myRow = null;

                    int index = 0;
                    // After the three headers above, headerSize is the column count used for every
                    // row of this table.
                    int headerSize = table.getHeaderSize();
                    for (DataErrorValue t : errorList) {
                        index = 0;

                        // The row is requested with the interval start time as key; columns 0, 1
                        // and 2 then receive the start, the end and the value.
                        myRow = table.getRow(t.getFrom(), headerSize);

                        myRow.setDate(index, t.getFrom());
                        index++;
                        myRow.setDate(index, t.getTill());
                        index++;
                        myRow.setValue(index, t.getValue());
                    }
                }
            }
            // The placeholder table takes its object and file names from the channel last read in
            // the loop above.
            if (hasTable == false) {
                table = new MyTable();
                table.setShowSum(false);
                table.setShowFromTill(false);
                tableList.add(table);
                table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
                table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
                table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));

                table.setNameObject(channel.getName());

                table.setNameForFile(channel.getDevice().getName() + "_" + channel.getName());

                table.setTitle("Keine Fehler");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //---------------------------------------------------------------------------------------
    //  Excel

    @Override
    public void writeAllExcel(File file) {
        try {
            // The whole report goes into a single sheet named after the report, passed through
            // getValidSheetName.
            workbook = Workbook.createWorkbook(file);
            sheet = workbook.createSheet(getValidSheetName(report.getName()), 0);
            int row = 0;
            int col = 0;
            jxl.write.Label l = null;

            WritableFont wf = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD);
            WritableCellFormat cf = new WritableCellFormat(wf);
            cf.setWrap(false);
            // Widen the two date columns, Begin and Ende; the value column keeps its default
            // width.
            sheet.setColumnView(0, 20);
            sheet.setColumnView(1, 25);

            DBObjectList<Channel> channelList = report.userChannelObjects();
            setMax(channelList.size());
            int pos = 0;

            HashMap<Integer, String> header = new HashMap<Integer, String>();

            // Error values are written as numeric cells in FLOAT format, while dates are written
            // as text labels.
            WritableCellFormat cf2 = new WritableCellFormat(NumberFormats.FLOAT);
            jxl.write.Number n = null;
            ArrayList<DataErrorValue> errorList = null;
            boolean hasError = false;
            for (Channel channel : channelList) {
                pos++;
                this.reportProgress(pos);
                Debug.p(channel.getDevice().getName()+"/"+channel.getName()+" "+pos+" / "+max);
                errorList = channel.dataErrorValues(report.getFromTime(), report.getTillTime(), reportMinusValues);
                if (errorList.size() > 0) {
                    hasError = true;
                    // row starts at 0 and is incremented before each channel's path, leaving a
                    // blank row above each block; for example, a first channel with two errors
                    // uses row 1 for the path, row 2 for the headers and rows 3 to 4 for values,
                    // and the next channel's path lands on row 6.
                    row++;

                    l = new jxl.write.Label(0, row, channel.getPath(), cf);
                    sheet.addCell(l);
                    row++;
                    l = new jxl.write.Label(0, row, "Begin", cf);
                    sheet.addCell(l);
                    l = new jxl.write.Label(1, row, "Ende", cf);
                    sheet.addCell(l);
                    l = new jxl.write.Label(2, row, "Wert", cf);
                    sheet.addCell(l);
                    row++;
                    for (DataErrorValue t : errorList) {
                        l = new jxl.write.Label(0, row, Toolbox.getTimeString("dd.MM.yyyy HH:mm", t.getFrom()), cf);
                        sheet.addCell(l);
                        l = new jxl.write.Label(1, row, Toolbox.getTimeString("dd.MM.yyyy HH:mm", t.getTill()), cf);
                        sheet.addCell(l);

                        n = new jxl.write.Number(2, row, t.getValue(), cf2);
                        sheet.addCell(n);
                        row++;
                    }
                }
            }
            // With no errors at all, the marker goes into row 0, which is still the first row.
            if (hasError == false) {
                l = new jxl.write.Label(0, row, "Keine Fehler", cf);
                sheet.addCell(l);
            }
            // The workbook is only written out and closed after every channel has been processed.
            workbook.write();
            workbook.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---------------------------------------------------------------------------------------
    //  CSV

    @Override
    public void writeAllCSV(File file) {
        try {
            OutputStreamWriter fw = Toolbox.getFileWriter(file);


            HashMap<Integer, String> header = new HashMap<Integer, String>();

            DBObjectList<Channel> channelList = report.userChannelObjects();
            setMax(channelList.size());
            int pos = 0;
            boolean hasError = false;
            ArrayList<DataErrorValue> errorList = null;
            for (Channel channel : channelList) {
                errorList = channel.dataErrorValues(report.getFromTime(), report.getTillTime(), reportMinusValues);
                pos++;
                this.reportProgress(pos);

                if (errorList.size() > 0) {
                    hasError = true;
                    // Each channel block is its path on one line, then a semicolon-separated
                    // header, then one line per interval, all ending in CRLF.
                    fw.write(channel.getPath() + "\r\n");
                    fw.write("Begin;Ende;Wert\r\n");
                    for (DataErrorValue t : errorList) {
                        // The time pattern here uses a dot between hours and minutes, "HH.mm",
                        // unlike the Excel output.
                        fw.write(Toolbox.getTimeString("dd.MM.yyyy HH.mm", t.getFrom()) + ";" + Toolbox.getTimeString("dd.MM.yyyy HH.mm", t.getTill()) + ";"
                                + FOFormat.formatNumber(t.getValue()) + "\r\n");
                    }
                }

            }
            if (hasError == false) {
                fw.write("Keine Fehler");
            }
            // A final CRLF is always written, both after the marker and after the last data line.
            fw.write("\r\n");
            fw.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---------------------------------------------------------------------------------------
    //  HTML

    @Override
    public void writeAllHTML(Writer fw) {
        try {

            HashMap<Integer, String> header = new HashMap<Integer, String>();


            String day = null;

            // Channels are loaded afresh here, independent of the tables built in the constructor.
            DBObjectList<Channel> channelList = report.userChannelObjects();

            setMax(channelList.size());
            int pos = 0;


            fw.write("<HTML><BODY>\r\n");
            fw.write("<TABLE>\r\n");
            ArrayList<DataErrorValue> errorList = null;
            boolean hasError = false;

            for (Channel channel : channelList) {
                pos++;
                this.reportProgress(pos);

                errorList = channel.dataErrorValues(report.getFromTime(), report.getTillTime(), reportMinusValues);
                if (errorList.size() > 0) {
                    hasError = true;
                    // Each channel's path forms a one-cell row directly above its own header row.
                    fw.write("<tr><td>" + channel.getPath() + "</td></tr>\r\n");
                    fw.write("<tr><td>Begin</td><td>Ende</td><td>Wert</td></tr>\r\n");
                    for (DataErrorValue t : errorList) {
                        fw.write("<tr><td>" + Toolbox.getTimeString("dd.MM.yyyy HH.mm", t.getFrom()) + "</td><td>" + Toolbox.getTimeString("dd.MM.yyyy HH.mm", t.getTill()) + "</td><td>"
                                + FOFormat.formatNumber(t.getValue()) + "</td></tr>\r\n");
                    }

                }
            }
            if (hasError == false) {
                fw.write("<tr><td>Keine Fehler</td></tr>\r\n");
                
            }
            fw.write("</table></BODY></HTML>\r\n");
            // The passed writer is closed here, so callers such as writeAll and writeAllPrint must
            // not use it afterwards.
            fw.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
