/*
 * Writes HTML reports of a channel's M-Bus readings between the report's from and till times,
 * adding a price and cost to each reading from the contract valid at that reading's time. When the
 * report wants one file, the constructor fixes the target file and execute writes every channel
 * into it through writeAll; otherwise executeDir writes one file per channel through createFile
 * and passes the list to checkWriteMail. Both writers find the contract through getContract and
 * record an error for each reading that has none. execute loads objectList before choosing a path,
 * and executeDir depends on that.
 */
package frontoffice.Database.Reporting.Communication;

import frontoffice.Database.Agreement.ChannelContractRel;
import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

public class ReportChannelMBus extends BasicReport {

    /**
     * Non-null only in one-file mode, set by initFile; execute uses it to pick the single-file
     * path.
     */
    File file = null;
    File dir = null;

    /**
     * Used for the time column of each reading; day, week and month periods switch it to date
     * only.
     */
    String dateFormat = "dd.MM.yyyy HH:mm";

    String fileDateFormat = "ddMMyyyyHHmmss";
    /**
     * Filled by execute and refreshed by getObjectList; both writing paths iterate it.
     */
    DBObjectList<Channel> objectList = null;

    public ReportChannelMBus(Report report) throws Exception {
        super(report);
        // month, week or day period (in seconds)
        if (report.getPeriod() == 2592000 || report.getPeriod() == 604800 || report.getPeriod() == 86400) {
            dateFormat = "dd.MM.yyyy";
        }
        checkDir(report);
        dir = new File(report.getDirName());
        // In per-channel mode file stays null, which makes execute use executeDir.
        if (report.oneFile()) {
            initFile();
        }
    }

    private void initFile() {
        file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".html");
    }

    public void execute() {

        OutputStreamWriter fw = null;


        try {
            // Loaded before either path, because executeDir iterates objectList without loading it
            // itself.
            objectList = report.userChannelObjects();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (file != null) {
            try {
                // If opening the writer fails, fw stays null and writeAll is still called; its
                // first write then throws, which writeAll catches and records with addError.
                fw = Toolbox.getFileWriter(file);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            writeAll(fw);
        } else {
            if (dir != null) {
                executeDir();
            }
        }
    }

    @Override
    public void writeAllPrint(Writer fw) {
        writeAll(fw);
    }

    /**
     * Reloads the list on every call and stores it in the field, so writeAll's setMax call also
     * refreshes objectList just before the loop.
     */
    public DBObjectList<Channel> getObjectList() {
        try {
            objectList = report.userChannelObjects();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objectList;
    }

    public void writeAll(Writer fw) {
        try {
            fw.write("<HTML><BODY>\r\n");
            fw.write("Datum: " + Toolbox.getCurrentTimeString("dd.MM.yyyy") + "\r\n");
            fw.write("<TABLE BORDER=1>\r\n");
            setMax(getObjectList().size());
            int pos = 0;
            Iterator<TimeValue> itM = null;
            TimeValue t = null;
            // price is set from the contract of each reading. A reading without a contract shows a
            // price of 0.
            double price = 0;
            Contract contract = null;
            DBObjectList<ChannelContractRel> channelContractRelList = null;

            for (Channel channel : objectList) {
                pos++;
                this.reportProgress(pos);

                // Contract relations are fetched once per channel for the report's start time and
                // then matched against each reading's own time.
                channelContractRelList = channel.channelContractRels(report.getFromTime());


                itM = channel.timeValuesMBus(report.getFromTime(), report.getTillTime()).iterator();

                fw.write("<BR>\r\n");
                fw.write("<FONT size=4>Report f\u00fcr den Kanal: " + channel.getName() + " vom Ger\u00e4t: " + channel.getDevice().getName() + "\r\n");
                fw.write("</FONT><BR>\r\n");
                fw.write("<TABLE BORDER=1>\r\n");
                // Stand shows the corrected value and Wert shows the raw value; cost is the price
                // times the raw value, for example a price of 0.25 and a value of 40 give 10.
                fw.write("<TR><TD>Stichtag</TD><TD>Stand</TD><TD>Wert [" + channel.getUnit() + "]</TD><TD>Preis</TD><TD>Kosten</TD></TR>\r\n");

                while (itM.hasNext()) {
                    t = itM.next();
                    contract = getContract(channelContractRelList, t.getTime());
                    if (contract != null) {
                        price = contract.getPrice(1, t.getTime());
                    } else {
                        price = 0;
                        // addError is called once for each reading without a contract, not once
                        // per channel.
                        this.addError(channel, "Dem Kanal ist kein Vertrag zugeordnet");
                    }
                    fw.write("<TR><TD>" + Toolbox.getTimeString(dateFormat, t.getTime()) + "</TD><TD>" + format(t.getCorrectedValue()) + "</TD>" + "<TD>" + format(t.getValue()) + "</TD>"
                            + "<TD>" + format(price) + "</TD>" + "<TD>" + format(price * t.getValue()) + "</TD>" + "</TR>\r\n");
                }


                fw.write("</TABLE>\r\n");
            }
            fw.write("</BODY></HTML>\r\n");
            // Closes the writer it was given, including the one passed in by writeAllPrint.
            fw.close();
        } catch (Exception ex) {
            // Failures are recorded on the report as well as printed; any output written before
            // the failure stays in the file.
            this.addError(this, ex);
            ex.printStackTrace();
        }
    }

    /**
     * Returns the contract of the first relation whose validity range contains the time, with both
     * ends inclusive: a relation valid from 100 till 200 matches time 200. Returns null for an
     * empty list or when nothing covers the time, so when ranges overlap, the list order decides
     * which contract wins.
     */
    public Contract getContract(DBObjectList<ChannelContractRel> list, long time) {
        Contract contract = null;

        for (ChannelContractRel r : list) {
            if (r.getValidFrom() <= time && r.getValidTill() >= time) {
                contract = r.getContract();
                break;
            }
        }
        return contract;
    }

    public void executeDir() {
        File file = null;
        ArrayList<File> fileList = new ArrayList<File>();

        try {
            // Relies on objectList having been loaded by execute.
            for (Channel channel : objectList) {
                // Each file is named after the device and channel, joined by an underscore, plus
                // the timestamp pattern.
                file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(channel.getDevice().getName() + "_" + channel.getName(), fileDateFormat) + ".html");
                createFile(file, channel);
                if (file != null) {
                    fileList.add(file);
                }
            }

            // An exception from any channel ends the loop and skips the mail step.
            checkWriteMail(report, objectList, fileList);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the same rows as one channel block in writeAll, but into its own file, with the time
     * column headed Zeit and no outer table.
     */
    public void createFile(File file, Channel channel) {
        try {
            TimeValue t = null;
            Contract contract = null;
            DBObjectList<ChannelContractRel> channelContractRelList = null;
            channelContractRelList = channel.channelContractRels(report.getFromTime());

            double price = 0;

            OutputStreamWriter fw = Toolbox.getFileWriter(file);
            fw.write("<HTML><BODY>\r\n");
            fw.write("Datum: " + Toolbox.getCurrentTimeString("dd.MM.yyyy") + "\r\n");
            fw.write("<BR>\r\n");
            fw.write("<FONT size=4>Report f\u00fcr den Kanal: " + channel.getName() + " vom Ger\u00e4t: " + channel.getDevice().getName() + "<BR>\r\n");
            fw.write("</FONT>\r\n");
            Iterator<TimeValue> it = channel.timeValuesMBus(report.getFromTime(), report.getTillTime()).iterator();
            fw.write("<TABLE BORDER=1>\r\n");

            fw.write("<TR><TD>Zeit</TD><TD>Stand</TD><TD>Wert [" + channel.getUnit() + "]</TD><TD>Preis</TD><TD>Kosten</TD></TR>\r\n");

            while (it.hasNext()) {
                t = it.next();
                contract = getContract(channelContractRelList, t.getTime());
                if (contract != null) {
                    price = contract.getPrice(1, t.getTime());
                } else {
                    price = 0;
                    this.addError(channel, "Dem Kanal ist kein Vertrag zugeordnet");
                }
                fw.write("<TR><TD>" + Toolbox.getTimeString(dateFormat, t.getTime()) + "</TD><TD>" + format(t.getCorrectedValue()) + "</TD>" + "<TD>" + format(t.getValue()) + "</TD>"
                        + "<TD>" + format(price) + "</TD>" + "<TD>" + format(price * t.getValue()) + "</TD>" + "</TR>\r\n");
            }


            fw.write("</TABLE>\r\n");
            fw.write("</BODY></HTML>\r\n");
            // The writer is only closed on success; an exception before this line leaves it open
            // and is only printed.
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
