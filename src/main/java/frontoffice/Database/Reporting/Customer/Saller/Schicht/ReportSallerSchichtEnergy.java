/*
 * Builds a per-shift table that sets a quantity channel (report object with sort number 1) against
 * an energy channel (sort number 2). The constructor reads the tolerance and difference
 * parameters, checks the output directory and builds the table at once through generateTables.
 * generateTables uses schichtRanges and inRange to cut the report period into consecutive shift
 * intervals, then fills one row per shift with the quantity from SumBuffer, the energy sum of
 * channel 2 and their ratio. execute then writes either one combined file or one file per table
 * and passes the files to checkWriteMail. The showChart methods open a SallerChart window over the
 * same buffered data.
 */
package frontoffice.Database.Reporting.Customer.Saller.Schicht;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.MyRow;
import frontoffice.Database.Reporting.MyTable;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportObject;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Berechnung des Energieverbrauches und des spez. Energieverbrauches für eine Schicht
 */
public class ReportSallerSchichtEnergy extends BasicReport {

    /**
     * Output directory built from report.getDirName() in the constructor; execute only takes the
     * per-table path while it is non-null.
     */
    File dir = null;
    String dateFormat = "dd.MM.yyyy HH:mm";
    /**
     * Timestamp pattern passed to report.getFileName when output file names are built.
     */
    String fileDateFormat = "ddMMyyyyHHmmss";
    boolean showSum = true;
    /**
     * Passed to the table as is; nothing in this class sets it to true.
     */
    boolean showFromTill = false;
    /**
     * When true, the quantity column is headed "Menge" instead of "Menge entladen", and the flag
     * is passed on to every SumBuffer this class creates.
     */
    boolean not_calc_dif = false;
    /**
     * Default value only; the constructor replaces it with the TOLERANZ parameter before any
     * SumBuffer is created.
     */
    double toleranz = 50.0;

    //Parameter
    public static final String TOLERANZ = "TOLERANZ";
    public static final String NOT_CALC_DIF = "NOT_CALC_DIF";

    /**
     * The table is generated here, so it already exists when execute or print is called on the new
     * object.
     */
    public ReportSallerSchichtEnergy(Report report) throws Exception {
        super(report);
        toleranz = report.getParaDouble(TOLERANZ);
        not_calc_dif = report.getParaBoolean(NOT_CALC_DIF);
        // A negative tolerance from the parameters is clamped to 0.
        if (toleranz < 0.0) {
            toleranz = 0.0;
        }
        // Periods are in seconds: 86400 is one day, 604800 seven days and 2592000 thirty days, so
        // these periods get a pattern with the date only.
        if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400) {
            dateFormat = "dd.MM.yyyy";
        }
        checkDir(report);
        dir = new File(report.getDirName());
        generateTables();
    }

    public void execute() {
        // One combined file when the report asks for it, otherwise one file per table.
        if (report.oneFile()) {
            writeAll();
        } else if (dir != null) {
            executeDir();
        }
    }

    @Override
    public void writeAllPrint(Writer fw) {
        // Printing always uses the HTML form, whatever the report's file type is.
        writeAllHTML(fw);
    }

    /**
     * Alle Tabellen in eine Datei schreiben
     */
    public void writeAll() {
        File file = null;
        // The file name is the report directory, the platform separator and the report file name
        // with a timestamp; the extension follows the file type. For any other file type, file
        // stays null and checkWriteMail gets an empty list.
        if (report.getFileType() == Report.FILETYPE_HTML) {
            file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".html");
            try {
                OutputStreamWriter fw = Toolbox.getFileWriter(file);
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

    /**
     * Jede Tabelle in extra Datei schreiben
     */
    public void executeDir() {
        File file = null;
        MyTable table = null;
        ArrayList<File> fileList = new ArrayList<File>();
        try {
            int pos = 0;
            // Progress runs from 1 to the number of tables; generateTables adds at most one.
            setMax(tableList.size());
            for (MyTable t : tableList) {
                table = t;
                pos++;

                reportProgress(pos);
                // Any file type other than Excel or CSV is written as HTML.
                if (report.getFileType() == Report.FILETYPE_EXCEL) {
                    file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(), fileDateFormat) + ".xls");
                    createFileEXCEL(file, table);
                } else if (report.getFileType() == Report.FILETYPE_CSV) {
                    file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(), fileDateFormat) + ".csv");
                    createFileCSV(file, table);
                } else {//HTML
                    file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(table.getNameForFile(), fileDateFormat) + ".html");
                    createFileHTML(file, table);
                }
                if (file != null) {
                    fileList.add(file);
                }
            }
            // objectList is rebuilt from the report objects. Each object with sort number 1 or 2
            // that resolves to a non-null channel is added and handed to checkWriteMail together
            // with the written files.
            objectList = new DBObjectList<>();
            Channel channel1 = null;
            Channel channel2 = null;
            for (ReportObject c : report.reportObjects()) {
                if (c.getSortNo() == 1) {
                    channel1 = (Channel) c.getDBObject();
                    if (channel1 != null) {
                        objectList.add(channel1);
                    }
                } else if (c.getSortNo() == 2) {
                    channel2 = (Channel) c.getDBObject();
                    if (channel2 != null) {
                        objectList.add(channel2);
                    }
                }
            }
            checkWriteMail(report, objectList, fileList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Generiere Liste aus Tabellen
     */
    public void generateTables() {
        try {
            Channel channel1 = null;
            Channel channel2 = null;

            // If several report objects share a sort number, the last one wins: 1 gives the
            // quantity channel, 2 the energy channel.
            for (ReportObject c : report.reportObjects()) {
                if (c.getSortNo() == 1) {
                    channel1 = (Channel) c.getDBObject();
                } else if (c.getSortNo() == 2) {
                    channel2 = (Channel) c.getDBObject();
                }
            }
            Debug.println("Channel1:" + channel1.getName() + " Channel2:" + channel2.getName());
            if (channel1 == null || channel2 == null) {
                return;
            }
            ArrayList<SchichtRange> schichtRangeList = schichtRanges();
            for (SchichtRange s : schichtRangeList) {
                Debug.println(s.getSchichtNr() + " >" + Toolbox.getTimeString(s.getStartTime()) + "-" + Toolbox.getTimeString(s.getEndTime()));
            }
            setMax(1);
            int pos = 0;
            MyTable table = null;
            table = new MyTable();
            table.setShowSum(true);
            table.setShowFromTill(showFromTill);
            tableList.add(table);
            table.setTitleDate(Toolbox.getCurrentTimeString("dd.MM.yyyy"));
            table.setDateFrom(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getFromTime()));
            table.setDateTill(Toolbox.getTimeString("dd.MM.yyyy HH:mm", report.getTillTime()));
            table.setNameObject(channel2.getName());

            // The columns are 0 start, 1 end, 2 quantity, 3 energy and 4 specific energy. The
            // setResult indexes at the end depend on this order.
            table.addHeader("Schichtbeginn", "");
            table.addHeader("Schichtende", "Gesamt:");
            if (not_calc_dif) {
                table.addHeader("Menge [" + channel1.getUnit() + "]");
            } else {
                table.addHeader("Menge entladen [" + channel1.getUnit() + "]");
            }

            table.addHeader("Energieverbrauch [" + channel2.getUnit() + "]");
            table.addHeader("spez. Energieverbrauch [" + channel2.getUnit() + "/" + channel1.getUnit() + "]");

            SumBuffer sumBuffer = new SumBuffer(not_calc_dif, toleranz);
            // Readings are fetched from one day (86400000 ms) before the start to one hour
            // (3600000 ms) after the end, so SumBuffer also gets readings outside the report
            // period; init still receives the exact report bounds.
            ArrayList<TimeValue> dataList = channel1.timeValues(report.getFromTime() - 86400000L, report.getTillTime() + 3600000L);
            sumBuffer.init(dataList, report.getFromTime(), report.getTillTime());

            // Resets the progress maximum to the number of shifts; each finished row advances it
            // by one.
            setMax(schichtRangeList.size());
            int rowSize = table.getHeaderSize();
            MyRow row = null;
            int index = 0;
            double energy = 0;
            double menge = 0;
            double sumMenge = 0;
            double sumEnergy = 0;
            double avg = 0;
            for (SchichtRange s : schichtRangeList) {
                index = 0;
                // The row is requested by shift start time with as many cells as there are
                // headers, which is five.
                row = table.getRow(s.getStartTime(), rowSize);
                row.setValue(index++, Toolbox.getTimeString(s.getStartTime()));
                row.setValue(index++, Toolbox.getTimeString(s.getEndTime()));

                //MEnge
                menge = sumBuffer.getSumMinus(s.getStartTime(), s.getEndTime());
                row.setValue(index++, menge);

                //Energie
                energy = channel2.getSum(s.getStartTime(), s.getEndTime());
                row.setValue(index++, energy);

                //AVG
                if (menge != 0) {
                    avg = energy / menge;
                    row.setValue(index++, avg);
                    Debug.println("Menge avg " + Toolbox.getTimeString(s.getStartTime()) + "-" + Toolbox.getTimeString(s.getEndTime()) + " menge:" + menge + " energy:" + energy + " avg:" + avg);
                } else {
                    avg = 0;
                    row.setValue(index++, "");
                    Debug.println("Menge 0 " + Toolbox.getTimeString(s.getStartTime()) + "-" + Toolbox.getTimeString(s.getEndTime()) + " menge:" + menge + " energy:" + energy);
                }
                table.addRow(row);
                // Totals include shifts with zero quantity, so their energy still counts in the
                // total ratio.
                sumMenge += menge;
                sumEnergy += energy;

                pos++;
                reportProgress(pos);
            }
            table.setResult(2, FOFormat.formatNumber(sumMenge));
            table.setResult(3, FOFormat.formatNumber(sumEnergy));
            // The total specific value is the ratio of the totals, not the mean of the row ratios.
            // Example: rows (quantity 10, energy 100) and (30, 100) have ratios 10 and 3.33, but
            // the total is 200/40 = 5.
            table.setResult(4, sumMenge != 0 ? FOFormat.formatNumber(sumEnergy / sumMenge) : "");
        } catch (Exception ex) {
            addError(this, ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Anteil des Wertes, der zeitlich auf die Schicht entfällt
     */
    public double getSchichtValue(int schichtNr, RangeValue r, ArrayList<SchichtRange> schichtRangeList, double energy) {
        // For each interval with the given shift number, takes the share of energy proportional to
        // how much of r overlaps that interval, measured against r.getTimeDif(). A later
        // overlapping interval overwrites an earlier result. Example: r from 06:00 to 08:00 with a
        // time difference of 2 h and a shift ending at 07:00 gives t = 1 h, so half the energy.
        double ret = 0;
        long t = 0;

        for (SchichtRange s : schichtRangeList) {
            if (s.getSchichtNr() == schichtNr) {
                // Here r starts inside the shift: all of the energy if r also ends inside it,
                // otherwise the part up to the shift end.
                if (r.getStartTime() >= s.getStartTime() && r.getStartTime() < s.getEndTime()) {
                    if (r.getEndTime() <= s.getEndTime()) {
                        ret = energy;
                    } else {
                        t = s.getEndTime() - r.getStartTime();
                        ret = ((double) t / r.getTimeDif()) * (energy);
                        Debug.p("t1:" + t + " " + Toolbox.getTimeString(r.getStartTime()) + "--" + Toolbox.getTimeString(s.getEndTime()) + " r.getTimeDif():" + r.getTimeDif());
                    }
                } else if (r.getStartTime() <= s.getStartTime() && r.getEndTime() >= s.getEndTime()) {
                    t = s.getEndTime() - s.getStartTime();
                    ret = ((double) t / r.getTimeDif()) * (energy);
                    Debug.p("t2:" + t + " " + Toolbox.getTimeString(r.getStartTime()) + "--" + Toolbox.getTimeString(s.getEndTime()) + " r.getTimeDif():" + r.getTimeDif());
                } else if (r.getStartTime() <= s.getStartTime() && r.getEndTime() < s.getEndTime() && r.getEndTime() > s.getStartTime()) {
                    t = r.getEndTime() - s.getStartTime();
                    ret = ((double) t / r.getTimeDif()) * (energy);
                    Debug.p("t3:" + t + " " + Toolbox.getTimeString(r.getStartTime()) + "--" + Toolbox.getTimeString(s.getEndTime()) + " r.getTimeDif():" + r.getTimeDif());
                }
            }
        }
        Debug.println("" + schichtNr + " " + ret + " " + Toolbox.getTimeString(r.getStartTime()) + "<>" + Toolbox.getTimeString(r.getEndTime()));
        return ret;
    }

    /**
     * Liste aller Intervalle der Schichten
     */
    public ArrayList<SchichtRange> schichtRanges() {
        // Builds consecutive shift intervals covering the report period from the three start times
        // in the parameters.
        ArrayList<SchichtRange> list = new ArrayList<SchichtRange>();
        int[] schichtStunde = new int[3];
        int[] schichtMinute = new int[3];
        int[] schichtEndStunde = new int[3];
        int[] schichtEndMinute = new int[3];

        //Beginn der Schichten : Schicht 1, 2,3
        schichtStunde[0] = report.getParaInt("SCHICHT1_HOUR");
        schichtMinute[0] = report.getParaInt("SCHICHT1_MINUTE");
        schichtStunde[1] = report.getParaInt("SCHICHT2_HOUR");
        schichtMinute[1] = report.getParaInt("SCHICHT2_MINUTE");
        schichtStunde[2] = report.getParaInt("SCHICHT3_HOUR");
        schichtMinute[2] = report.getParaInt("SCHICHT3_MINUTE");

        //Ende der Schichten
        schichtEndStunde[0] = schichtStunde[1];
        schichtEndMinute[0] = schichtMinute[1];
        schichtEndStunde[1] = schichtStunde[2];
        schichtEndMinute[1] = schichtMinute[2];
        schichtEndStunde[2] = schichtStunde[0];
        schichtEndMinute[2] = schichtMinute[0];

        long from = report.getFromTime();
        long till = report.getTillTime();
        Debug.println("From:" + Toolbox.getTimeString(from) + " bis: " + Toolbox.getTimeString(till));
        SchichtRange schichtRange = null;
        // The calendar uses the default time zone. Seconds and milliseconds are cleared only in
        // the calendar; the first interval still starts at the exact from time.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        long myFrom = 0;
        long myTill = 0;

        // Finds the shift that contains the start time. Its interval runs from there to that
        // shift's end, one day later if that end already lies before the start. Example: from at
        // 23:30 is in shift 3, and 06:00 of that day is earlier, so the end becomes 06:00 of the
        // next day.
        int current = -1; //aktuelle Schicht
        for (int i = 0; i < schichtStunde.length; i++) {
            if (inRange(hour, minute, schichtStunde[i], schichtMinute[i], schichtEndStunde[i], schichtEndMinute[i])) {
                myFrom = from;
                c.set(Calendar.HOUR_OF_DAY, schichtEndStunde[i]);
                c.set(Calendar.MINUTE, schichtEndMinute[i]);
                if (c.getTimeInMillis() < myFrom) {
                    c.add(Calendar.DAY_OF_YEAR, 1);
                }
                myTill = c.getTimeInMillis();
                schichtRange = new SchichtRange(i + 1, myFrom, myTill);
                list.add(schichtRange);
                current = i;
                break;
            }
        }
        // Each further interval starts at the previous end and cycles through shifts 1, 2, 3, 1.
        // The day moves forward when a shift's start hour is after its end hour. Example: shift 3
        // starting 22:00 on day D ends 06:00 on D+1.
        while (schichtRange.getEndTime() < till) {
            myFrom = schichtRange.getEndTime();
            c.setTimeInMillis(myFrom);
            current++;
            if (current > 2) {
                current = 0;
            }
            if (schichtStunde[current] > schichtEndStunde[current]) {
                c.add(Calendar.DAY_OF_YEAR, 1);
            }
            c.set(Calendar.HOUR_OF_DAY, schichtEndStunde[current]);
            c.set(Calendar.MINUTE, schichtEndMinute[current]);
            myTill = c.getTimeInMillis();
            schichtRange = new SchichtRange(current + 1, myFrom, myTill);
            list.add(schichtRange);
        }
        // The last interval is cut at the report end. Example: with till at 10:00, the final shift
        // 1 runs 06:00 to 10:00.
        if (schichtRange.getEndTime() > till) {
            schichtRange.setEndTime(till);
        }
        return list;
    }

    /**
     * Prüfen ob Start in Range ist
     */
    public boolean inRange(int hour, int minute, int startHour, int startMinute, int endHour, int endMinute) {
        // Works in minutes: the start is inclusive and the end exclusive. Example for 06:00-14:00:
        // 13:59 is in range and 14:00 is not.
        boolean ret = false;
        if (startHour < endHour) {
            if (hour > startHour && hour < endHour) {
                ret = true;
            } else if (hour == startHour && minute >= startMinute && hour < endHour) {
                ret = true;
            } else if (hour == endHour && minute < endMinute && (hour > startHour || minute >= startMinute)) {
                ret = true;
            }
        } else { //Ende ist schon am nächsten Tag
            if (hour > startHour)
                ret = true;
            else if (hour == startHour && minute >= startMinute)
                ret = true;
            else if (hour < endHour)
                ret = true;
            else if (hour >= 0 && hour < endHour)
                ret = true;
            else if (hour >= 0 && hour == endHour && minute < endMinute)
                ret = true;
        }
        return ret;
    }

    /**
     * Builds the SumBuffer the same way as generateTables and shows raw quantity readings, the
     * buffer list and energy readings for the report period in a window.
     */
    public void showChart() {
        Channel channel1 = null;
        Channel channel2 = null;
        try {
            for (ReportObject c : report.reportObjects()) {
                if (c.getSortNo() == 1) {
                    channel1 = (Channel) c.getDBObject();
                } else if (c.getSortNo() == 2) {
                    channel2 = (Channel) c.getDBObject();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (channel1 == null || channel2 == null) {
            return;
        }
        Debug.println("Channel1:" + channel1.getName());
        SumBuffer sumBuffer = new SumBuffer(not_calc_dif, toleranz);
        TimeValue p = null;
        ArrayList<TimeValue> dataList = channel1.timeValues(report.getFromTime() - 86400000L, report.getTillTime() + 3600000L);
        sumBuffer.init(dataList, report.getFromTime(), report.getTillTime());

        SallerChart frame = new SallerChart(channel1.timeValues(report.getFromTime(), report.getTillTime()), sumBuffer.list(), channel2.timeValues(report.getFromTime(), report.getTillTime()));
        frame.setVisible(true);
    }

    /**
     * Same as showChart, but an AVGBuffer takes the place of the SumBuffer.
     */
    public void showChartAlt() {
        Channel channel1 = null;
        Channel channel2 = null;
        try {
            for (ReportObject c : report.reportObjects()) {
                if (c.getSortNo() == 1) {
                    channel1 = (Channel) c.getDBObject();
                } else if (c.getSortNo() == 2) {
                    channel2 = (Channel) c.getDBObject();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (channel1 == null || channel2 == null) {
            return;
        }
        Debug.println("Channel1:" + channel1.getName());
        AVGBuffer sumBuffer = new AVGBuffer();
        TimeValue p = null;
        ArrayList<TimeValue> dataList = channel1.timeValues(report.getFromTime() - 86400000L, report.getTillTime() + 3600000L);
        sumBuffer.init(dataList, report.getFromTime(), report.getTillTime());

        SallerChart frame = new SallerChart(channel1.timeValues(report.getFromTime(), report.getTillTime()), sumBuffer.list(), channel2.timeValues(report.getFromTime(), report.getTillTime()));
        frame.setVisible(true);
    }

    /**
     * Needs only the quantity channel. It logs the totals of getValue and getSecValue over the
     * buffer entries and charts without an energy series.
     */
    public void showChartTest() {
        Channel channel1 = null;
        Channel channel2 = null;
        try {
            for (ReportObject c : report.reportObjects()) {
                if (c.getSortNo() == 1) {
                    channel1 = (Channel) c.getDBObject();
                } else if (c.getSortNo() == 2) {
                    channel2 = (Channel) c.getDBObject();
                }
            }//for
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (channel1 == null) {
            return;
        }
        Debug.println("Channel1:" + channel1.getName());
        SumBuffer sumBuffer = new SumBuffer(not_calc_dif, toleranz);
        TimeValue p = null;
        ArrayList<TimeValue> dataList = channel1.timeValues(report.getFromTime() - 86400000L, report.getTillTime() + 3600000L);
        sumBuffer.init(dataList, report.getFromTime(), report.getTillTime());
        ArrayList<TimeValue> sumList = sumBuffer.list();
        double sumMinus = 0;
        double sumPlus = 0;
        for(TimeValue tv:sumList){
            sumMinus+=tv.getValue();
            sumPlus+=tv.getSecValue();
        }
        Debug.println("Minus:"+sumMinus+"   Plus:"+sumPlus);
        SallerChart frame = new SallerChart(channel1.timeValues(report.getFromTime(), report.getTillTime()), sumList, null);
        frame.setVisible(true);
     }


    /**
     * Test entry: loads the report "TestReportSchicht" through TestFactory, builds the report with
     * its table, opens the chart, waits 20000 ms and ends the JVM.
     */
    public static void main(String args[]) {
        try {
            Debug.init();
            DBFactory factory = TestFactory.getFactory();
            Report report = Report.find(factory,"TestReportSchicht");
            Debug.println("Report:"+report.getName());
            ReportSallerSchichtEnergy r = new ReportSallerSchichtEnergy(report);
            AVGBuffer sumBuffer = new AVGBuffer();
            TimeValue p = null;
            r.showChart();
            Thread.sleep(20000);
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
