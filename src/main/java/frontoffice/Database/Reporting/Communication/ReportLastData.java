/*
 * Produces a report that lists the most recent value of each channel returned by
 * report.userChannelObjects, together with its device, time and unit. The output is an HTML, CSV
 * or Excel file, or HTML written to a supplied writer. The constructor reads the SHOW_VALUE and
 * SHOW_CORRECTED parameters, which choose the value column, the corrected column or both in every
 * format. execute loads the channels and calls executeDir, which picks the writer by
 * report.getFileType, names the file with a timestamp and hands the written file to
 * checkWriteMail. Each writer reloads the channel list through getObjectList, sets the progress
 * maximum to its size and reports one step per channel.
 */
package frontoffice.Database.Reporting.Communication;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ReportLastData extends BasicReport {
    File file = null;

    File dir = null;

    /**
     * Pattern with minutes by default; the constructor drops the time part for periods of 86400,
     * 604800 or 2592000 seconds, which are 1, 7 and 30 days of 86400 s each.
     */
    String dateFormat = "dd.MM.yyyy HH:mm";

    /**
     * Timestamp pattern handed to report.getFileName when executeDir builds the output file name;
     * unlike dateFormat it has no separators or spaces.
     */
    String fileDateFormat = "ddMMyyyyHHmmss";

    /**
     * Set only by createFileEXCEL; the sheet belongs to this workbook, and both are used until
     * workbook.close at the end of that method.
     */
    WritableWorkbook workbook = null;

    WritableSheet sheet = null;

    /**
     * Refilled by every call to getObjectList; writeAll iterates this field directly, right after
     * getObjectList has just refreshed it.
     */
    DBObjectList<Channel> objectList = null;

    /**
     * Names of boolean report parameters read in the constructor; together they pick which of the
     * three column layouts every writer uses.
     */
    public static final String SHOW_VALUE = "SHOW_VALUE";

    public static final String SHOW_CORRECTED = "SHOW_CORRECTED";

    boolean showValue = false;

    boolean showCorrected = false;


    /**
     * Reads the column flags, adjusts dateFormat to the period and prepares the output directory;
     * an exception from the report parameters or from checkDir ends construction.
     */
    public ReportLastData(Report report) throws Exception {

        super(report);

        showValue = report.getParaBoolean(SHOW_VALUE);
        showCorrected = report.getParaBoolean(SHOW_CORRECTED);
        // If neither flag is set, raw values are shown, so every writer matches one of its three
        // layout branches; for example, both false gives showValue true and showCorrected false,
        // which is a five column table.
        if (showValue == false && showCorrected == false) {
            showValue = true;
        }

        // month, week or day periods (in seconds) show the date only
        if (report.getPeriod() == 2592000 ||
                report.getPeriod() == 604800 ||
                report.getPeriod() == 86400) {
            dateFormat = "dd.MM.yyyy";
        }

        // checkDir is given the report before dir is built from report.getDirName.
        checkDir(report);

        // new File never yields null, so once the constructor finishes, execute always reaches
        // executeDir.
        dir = new File(report.getDirName());

    }

    /**
     * Loads the channel list, printing any failure and keeping the previous list, then writes the
     * file through executeDir; the writers reload the list themselves via getObjectList.
     */
    public void execute() {

        OutputStreamWriter fw = null;
        try {
            objectList = report.userChannelObjects();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dir != null) {
            executeDir();
        }

    }


    /**
     * Print path: delegates to writeAll, which also closes the given writer.
     */
    @Override
    public void writeAllPrint(Writer fw) {
        this.writeAll(fw);
    }

    /**
     * Queries report.userChannelObjects on every call and stores the result in objectList; if the
     * query throws, the stack trace is printed and the earlier list is returned, which is null on
     * first use.
     */
    public DBObjectList<Channel> getObjectList() {
        try {
            objectList = report.userChannelObjects();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objectList;
    }

    /**
     * Writes the HTML page to the given writer and closes it at the end; an exception is printed
     * and stops the output at that point, and close is then not reached.
     */
    public void writeAll(Writer fw) {

        try {

            fw.write("<HTML><BODY>\r\n");


            // getObjectList reloads the channels here; the loop below reads the refreshed
            // objectList field, so the progress maximum equals the number of rows.
            setMax(getObjectList().size());

            int pos = 0;


            fw.write("Datum: " + Toolbox.getCurrentTimeString("dd.MM.yyyy") + "\r\n");
            fw.write("<BR>" + "\r\n");

            fw.write("<FONT size=4>Aktueller Kanalwert<BR>" + "\r\n");
            fw.write("</FONT>" + "\r\n");

            fw.write("<TABLE BORDER=1>" + "\r\n");
            // The header row has six columns when both flags are set and five otherwise; the
            // constructor ensures at least one flag is true, so one branch always runs.
            if (showValue && showCorrected) {
                fw.write("<TR><TD>Gerät</TD><TD>Kanal</TD><TD>Zeit</TD><TD>Wert</TD><TD>Berechnet</TD><TD>Einheit</TD></TR>");
            } else if (showValue) {
                fw.write("<TR><TD>Gerät</TD><TD>Kanal</TD><TD>Zeit</TD><TD>Wert</TD><TD>Einheit</TD></TR>");
            } else if (showCorrected) {
                fw.write("<TR><TD>Gerät</TD><TD>Kanal</TD><TD>Zeit</TD><TD>Berechnet</TD><TD>Einheit</TD></TR>");
            }
            String timeString = null;
            String value = null;
            String corrected = null;
            TimeValue tv = null;

            for (Channel channel : objectList) {

                pos++;
                // Progress counts from 1 and reaches the maximum set above after the last channel.
                reportProgress(pos);

                tv = channel.getLastValue();
                // A channel without a last value still gets a row, with dashes in place of time
                // and values.
                if (tv != null) {

                    Debug.println("Channel:" + channel.getName() + " " + tv.getValue());
                    timeString = Toolbox.getTimeString(tv.getTime());
                    // Numbers are turned into strings by concatenation and then have their decimal
                    // point swapped for a comma, for example 12.5 becomes 12,5.
                    value = "" + tv.getValue();
                    corrected = "" + tv.getCorrectedValue();
                    if (showValue && showCorrected) {
                        fw.write("<TR><TD>" + channel.getDevice().getName() + "</TD><TD>" +
                                channel.getName() + "</TD><TD>" +
                                timeString + "</TD><TD>" +
                                value.replace('.', ',') +
                                "</TD><TD>" +
                                corrected.replace('.', ',') + "</TD><TD>" +
                                channel.getUnit() + "</TD></TR>");
                    } else if (showValue) {
                        fw.write("<TR><TD>" + channel.getDevice().getName() + "</TD><TD>" +
                                channel.getName() + "</TD><TD>" +
                                timeString + "</TD><TD>" +
                                value.replace('.', ',') +
                                "</TD><TD>" +
                                channel.getUnit() + "</TD></TR>");
                    } else if (showCorrected) {
                        fw.write("<TR><TD>" + channel.getDevice().getName() + "</TD><TD>" +
                                channel.getName() + "</TD><TD>" +
                                timeString + "</TD><TD>" +
                                corrected.replace('.', ',') +
                                "</TD><TD>" +
                                channel.getUnit() + "</TD></TR>");
                    }

                } else {
                    // Dash rows keep the header's column count: device, channel, three dashes and
                    // an empty unit cell for six columns, or two dashes and an empty unit cell for
                    // five.
                    if (showValue && showCorrected) {
                        fw.write("<TR><TD>" + channel.getDevice().getName() + "</TD><TD>" +
                                channel.getName() + "</TD><TD> -</TD><TD> -</TD><TD> -</TD><TD> " +
                                "</TD></TR>");
                    } else {
                        fw.write("<TR><TD>" + channel.getDevice().getName() + "</TD><TD>" +
                                channel.getName() + "</TD><TD> -</TD><TD> -</TD><TD> " +
                                "</TD></TR>");
                    }
                }
            }
            fw.write("</TABLE>" + "\r\n");

            fw.write("</BODY></HTML>" + "\r\n");
            fw.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes one output file into the report directory in the format chosen by report.getFileType,
     * then passes it to checkWriteMail if it exists.
     */
    public void executeDir() {

        File file = null;

        ArrayList<File> fileList = new ArrayList<File>();

        try {

            int pos = 0;

            String name = "";
            pos++;
            // Reports a single progress step before writing; the create methods then reset the
            // maximum with setMax and report one step per channel.
            reportProgress(pos);

            name = report.getName();

            // file type 2 = Excel, 1 = CSV, otherwise HTML
            if (report.getFileType() == Report.FILETYPE_EXCEL) {
                // The name comes from report.getFileName(name, fileDateFormat) inside
                // report.getDirName, and the extension .xls, .csv or .html matches the writer that
                // is called.
                file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(name, fileDateFormat) + ".xls");
                createFileEXCEL(file);
            } else if (report.getFileType() == Report.FILETYPE_CSV) {
                file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(name, fileDateFormat) + ".csv");
                createFileCSV(file);
            } else {
                file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(name, fileDateFormat) + ".html");
                createFileHTML(file);
            }

            // The create methods catch their own exceptions, so this existence check decides
            // whether checkWriteMail gets the file or an empty list.
            if (file != null && file.exists()) {
                fileList.add(file);
            }

            checkWriteMail(report, fileList);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Writes the same HTML table as writeAll, but to a new file opened with Toolbox.getFileWriter;
     * the channel list is loaded once for setMax and again for the loop.
     */
    public void createFileHTML(File file) {

        // This call runs before the try block, so an exception from it goes to the caller, where
        // executeDir prints it.
        setMax(getObjectList().size());

        int pos = 0;

        try {

            OutputStreamWriter fw = Toolbox.getFileWriter(file);

            fw.write("<HTML><BODY>" + "\r\n");

            fw.write("Datum: " + Toolbox.getCurrentTimeString("dd.MM.yyyy") + "\r\n");
            fw.write("<BR>" + "\r\n");

            fw.write("<FONT size=4>Aktueller Kanalwert<BR>" + "\r\n");
            fw.write("</FONT>" + "\r\n");

            fw.write("<TABLE BORDER=1>" + "\r\n");
            if (showValue && showCorrected) {
                fw.write("<TR><TD>Gerät</TD><TD>Kanal</TD><TD>Zeit</TD><TD>Wert</TD><TD>Berechnet</TD><TD>Einheit</TD></TR>");
            } else if (showValue) {
                fw.write("<TR><TD>Gerät</TD><TD>Kanal</TD><TD>Zeit</TD><TD>Wert</TD><TD>Einheit</TD></TR>");
            } else if (showCorrected) {
                fw.write("<TR><TD>Gerät</TD><TD>Kanal</TD><TD>Zeit</TD><TD>Berechnet</TD><TD>Einheit</TD></TR>");
            }


            String timeString = null;
            String value = null;
            String corrected = null;
            TimeValue tv = null;

            for (Channel channel : getObjectList()) {

                pos++;
                reportProgress(pos);

                tv = channel.getLastValue();

                if (tv != null) {
                    timeString = Toolbox.getTimeString(tv.getTime());
                    value = "" + tv.getValue();
                    corrected = "" + tv.getCorrectedValue();
                    if (showValue && showCorrected) {
                        fw.write("<TR><TD>" + channel.getDevice().getName() + "</TD><TD>" +
                                channel.getName() + "</TD><TD>" +
                                timeString + "</TD><TD>" +
                                value.replace('.', ',') +
                                "</TD><td>" +
                                corrected.replace('.', ',') + "</td><TD>" +
                                channel.getUnit() + "</TD></TR>");
                    } else if (showValue) {
                        fw.write("<TR><TD>" + channel.getDevice().getName() + "</TD><TD>" +
                                channel.getName() + "</TD><TD>" +
                                timeString + "</TD><TD>" +
                                value.replace('.', ',') +
                                "</TD><TD>" +
                                channel.getUnit() + "</TD></TR>");
                    } else if (showCorrected) {
                        fw.write("<TR><TD>" + channel.getDevice().getName() + "</TD><TD>" +
                                channel.getName() + "</TD><TD>" +
                                timeString + "</TD><TD>" +
                                corrected.replace('.', ',') +
                                "</td><TD>" +
                                channel.getUnit() + "</TD></TR>");
                    }
                } else {
                    if (showValue && showCorrected) {
                        fw.write("<TR><TD>" + channel.getDevice().getName() + "</TD><TD>" +
                                channel.getName() + "</TD><TD> -</TD><TD> -</TD><TD> -</TD><TD> " +
                                "</TD></TR>");
                    } else {
                        fw.write("<TR><TD>" + channel.getDevice().getName() + "</TD><TD>" +
                                channel.getName() + "</TD><TD> -</TD><TD> -</TD><TD> " +
                                "</TD></TR>");
                    }
                }
            }

            fw.write("</TABLE>" + "\r\n");

            fw.write("</BODY></HTML>" + "\r\n");

            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes a semicolon separated file: a header line, one line per channel and a final empty
     * line, each ended by CR LF.
     */
    public void createFileCSV(File file) {
        try {

            OutputStreamWriter fw = Toolbox.getFileWriter(file);

            if (showValue && showCorrected) {
                // Semicolons separate the fields, so the comma decimal marks in the values stay
                // inside one field; the header has six or five fields, like the HTML table.
                fw.write("Gerät;Kanal;Zeit;Wert;Berechnet;Einheit" + "\r\n");
            } else if (showValue) {
                fw.write("Gerät;Kanal;Zeit;Wert;Einheit" + "\r\n");
            } else if (showCorrected) {
                fw.write("Gerät;Kanal;Zeit;Berechnet;Einheit" + "\r\n");
            }

            String timeString = null;
            String value = null;
            String corrected = null;
            TimeValue tv = null;

            int pos = 0;

            setMax(getObjectList().size());

            for (Channel channel : getObjectList()) {
                pos++;
                reportProgress(pos);

                tv = channel.getLastValue();
                if (tv != null) {
                    timeString = Toolbox.getTimeString(tv.getTime());
                    value = "" + tv.getValue();
                    corrected = "" + tv.getCorrectedValue();
                    if (showValue && showCorrected) {
                        fw.write(channel.getDevice().getName() + ";" +
                                channel.getName() + ";" +
                                timeString + ";" +
                                value.replace('.', ',') + ";" +
                                corrected.replace('.', ',') + ";" +
                                channel.getUnit() + "\r\n");
                    } else if (showValue) {
                        fw.write(channel.getDevice().getName() + ";" +
                                channel.getName() + ";" +
                                timeString + ";" +
                                value.replace('.', ',') + ";" +
                                channel.getUnit() + "\r\n");
                    } else if (showCorrected) {
                        fw.write(channel.getDevice().getName() + ";" +
                                channel.getName() + ";" +
                                timeString + ";" +
                                corrected.replace('.', ',') + ";" +
                                channel.getUnit() + "\r\n");
                    }

                } else {
                    // Channels without a last value keep the field count by using empty fields:
                    // device;channel; followed by ;;; for six fields or ;; for five.
                    if (showValue && showCorrected) {
                        fw.write(channel.getDevice().getName() + ";" +
                                channel.getName() + ";" +
                                ";" + ";" + ";\r\n");
                    } else {
                        fw.write(channel.getDevice().getName() + ";" +
                                channel.getName() + ";" +
                                ";" + ";\r\n");
                    }
                }

            }

            fw.write("\r\n");

            fw.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds an Excel workbook with jxl: one sheet named after the report and the current day, a
     * header in row 0 and one row per channel below it, with every cell a text label in 10 point
     * Arial that is not bold.
     */
    public void createFileEXCEL(File file) {
        try {

            workbook = Workbook.createWorkbook(file);

            // getValidSheetName adjusts the combined name before it becomes the sheet name; the
            // new sheet is placed at index 0.
            sheet = workbook.createSheet(
                    getValidSheetName(report.getName() + " " +
                            Toolbox.getCurrentTimeString("dd.MM.yyyy")), 0);


            WritableFont wf = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD);
            // This single format object is shared by every label on the sheet.
            WritableCellFormat cf = new WritableCellFormat(wf);
            cf.setWrap(false);

            Label l = null;

            int row = 0;
            int col = 0;

            l = new Label(col, row, "Zeit                              ", cf);
            sheet.addCell(l);

            // Header cells go in row 0; columns 0 to 2 are fixed, the value columns start at 3,
            // and the unit goes to column 5 with both value columns or to column 4 with one.
            l = new Label(0, 0, "Gerät", cf);
            sheet.addCell(l);
            l = new Label(1, 0, "Kanal", cf);
            sheet.addCell(l);
            l = new Label(2, 0, "Zeit", cf);
            sheet.addCell(l);

            if (showValue && showCorrected) {

                l = new Label(3, 0, "Wert", cf);
                sheet.addCell(l);
                l = new Label(4, 0, "Berechnet", cf);
                sheet.addCell(l);
                l = new Label(5, 0, "Einheit", cf);
                sheet.addCell(l);
            } else if (showValue) {

                l = new Label(3, 0, "Wert", cf);
                sheet.addCell(l);
                l = new Label(4, 0, "Einheit", cf);
                sheet.addCell(l);
            } else if (showCorrected) {

                l = new Label(3, 0, "Berechnet", cf);
                sheet.addCell(l);
                l = new Label(4, 0, "Einheit", cf);
                sheet.addCell(l);
            }

            String timeString = null;
            String value = null;
            String corrected = null;

            TimeValue tv = null;


            int pos = 0;

            setMax(getObjectList().size());

            for (Channel channel : getObjectList()) {
                // row is incremented before writing, so the first channel lands in row 1 under the
                // header and the fifth in row 5.
                row++;
                pos++;
                reportProgress(pos);
                tv = channel.getLastValue();
                if (tv != null) {

                    timeString = Toolbox.getTimeString(tv.getTime());
                    value = "" + tv.getValue();
                    corrected = "" + tv.getCorrectedValue();

                    l = new Label(0, row, channel.getDevice().getName(), cf);
                    sheet.addCell(l);
                    l = new Label(1, row, channel.getName(), cf);
                    sheet.addCell(l);
                    l = new Label(2, row, timeString, cf);
                    sheet.addCell(l);

                    if (showValue && showCorrected) {
                        // Values are stored as text labels with comma decimals, not as numeric
                        // cells.
                        l = new Label(3, row, value.replace('.', ','), cf);
                        sheet.addCell(l);
                        l = new Label(4, row, corrected.replace('.', ','), cf);
                        sheet.addCell(l);
                        l = new Label(5, row, channel.getUnit(), cf);
                        sheet.addCell(l);
                    } else if (showValue) {
                        l = new Label(3, row, value.replace('.', ','), cf);
                        sheet.addCell(l);
                        l = new Label(4, row, channel.getUnit(), cf);
                        sheet.addCell(l);
                    } else if (showCorrected) {
                        l = new Label(3, row, corrected.replace('.', ','), cf);
                        sheet.addCell(l);
                        l = new Label(4, row, channel.getUnit(), cf);
                        sheet.addCell(l);
                    }


                } else {

                    // Channels without a last value get empty labels in each column, up to column
                    // 5 when both value columns are shown.
                    l = new Label(0, row, channel.getDevice().getName(), cf);
                    sheet.addCell(l);
                    l = new Label(1, row, channel.getName(), cf);
                    sheet.addCell(l);
                    l = new Label(2, row, "", cf);
                    sheet.addCell(l);
                    l = new Label(3, row, "", cf);
                    sheet.addCell(l);
                    l = new Label(4, row, "", cf);
                    sheet.addCell(l);
                    if (showValue && showCorrected) {
                        l = new Label(4, row, "", cf);
                        sheet.addCell(l);
                        l = new Label(5, row, "", cf);
                        sheet.addCell(l);
                    }
                }
            }

            // write puts the workbook into the file and close finishes it; an exception earlier in
            // the method skips both calls and is only printed.
            workbook.write();
            workbook.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
