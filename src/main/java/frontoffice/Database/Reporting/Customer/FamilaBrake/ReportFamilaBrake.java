/*
 * Exports time series as semicolon-separated text: for each report object that is a
 * TimeValueInterface, one line per stored value, holding a source name, a timestamp and a number.
 * The constructor decides whether an output file exists at all. It does so only when the report is
 * set to one file. execute opens that file, passes the writer to writeAll and, unless writeAll
 * flagged a failure, hands the file list to checkWriteMail. writeAllPrint writes the same data as
 * an HTML table to any writer. The object list is built once and shared by both writers.
 */
package frontoffice.Database.Reporting.Customer.FamilaBrake;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

public class ReportFamilaBrake extends BasicReport
{
    /**
     * Stays null unless the report is in one-file mode; then execute writes nothing and mails an
     * empty list.
     */
    File file = null;
    File dir = null;
    String dateFormat = "dd/MM/yyyy HH:mm";
    String fileDateFormat = "ddMMyyyyHHmmss";
    /**
     * Lazy cache filled by getObjectList on first use.
     */
    ArrayList<TimeValueInterface> objectList = null;
    /**
     * Reset at the start of each writeAll and set when it fails; execute reads it to skip mailing.
     */
    private boolean writeFailed = false;

    public ReportFamilaBrake(Report r) throws Exception
    {
        super(r);
        checkDir(r);
        dir = new File(r.getDirName());
        if (r.oneFile())
        {
            initFile();
        }
    }

    private void initFile()
    {
        // Path is the report directory, the platform separator, the report file name formatted
        // with fileDateFormat, and ".csv".
        file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".csv");
    }

    public void execute()
    {
        OutputStreamWriter fw = null;
        if (file != null)
        {
            try
            {
                // If opening fails, fw stays null. The first write in writeAll then throws, and
                // that exception is caught and reported there, and no mail is sent.
                fw = Toolbox.getFileWriter(file);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }

            writeAll(fw);
            if (writeFailed)
            {
                return;
            }
        }

        try
        {
            ArrayList<File> fileList = new ArrayList<File>();
            if (file != null)
            {
                fileList.add(file);
            }
            checkWriteMail(report, fileList);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void writeAllPrint(Writer fw)
    {
        try
        {
            fw.write("<HTML><BODY>\r\n");

            setMax(getObjectList().size());
            int pos = 0;
            // start slightly before the report period
            long from = report.getFromTime() - 910000L;
            long till = report.getTillTime();
            String name = null;
            fw.write("<TABLE BORDER=1>\r\n");
            for (TimeValueInterface tv1 : getObjectList())
            {
                pos++;
                reportProgress(pos);
                name = getSourceName(tv1);
                for (TimeValue tv : tv1.timeValues(from, till))
                {
                    fw.write("<TR><TD>" + name + "</TD><TD>" + Toolbox.getTimeString(dateFormat, tv.getTime()) + "</TD><TD>" + FOFormat.formatNumber(tv.getValue(), 3) + "</TD></TR>\r\n");
                }
            }

            fw.write("</TABLE>\r\n");
            fw.write("</BODY></HTML>\r\n");
            // Closes the writer it was given, so the caller must not write to it afterwards.
            fw.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            addError(this, ex);
        }
    }

    /**
     * For a Channel, picks the trimmed OBIS code, else the trimmed meter name, else the untrimmed
     * channel name. Empty strings count as absent, so an OBIS of "" falls through to the meter
     * name. Other sources use getName.
     */
    public String getSourceName(TimeValueInterface source)
    {
        String ret = null;
        if (source instanceof Channel)
        {
            Channel c = (Channel) source;
            if (c.getOBIS() != null && c.getOBIS().length() > 0)
            {
                ret = c.getOBIS().trim();
            }
            else if (c.getMeterName() != null && c.getMeterName().length() > 0)
            {
                ret = c.getMeterName().trim();
            }
            else
            {
                ret = c.getName();
            }
        }
        else
        {
            ret = source.getName();
        }
        return ret;
    }

    /**
     * Built only once; if userObjects throws part way, the partial list is kept and never rebuilt
     * because it is no longer null.
     */
    public ArrayList<TimeValueInterface> getObjectList()
    {
        try
        {
            if (objectList == null)
            {
                objectList = new ArrayList<TimeValueInterface>();
                for (DBObject o : report.userObjects())
                {
                    if (o instanceof TimeValueInterface)
                    {
                        objectList.add((TimeValueInterface) o);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return objectList;

    }

    public void writeAll(Writer fw)
    {
        writeFailed = false;
        try
        {

            setMax(getObjectList().size());
            int pos = 0;
            long from = report.getFromTime() - 910000L;
            long till = report.getTillTime();
            String name = null;
            for (TimeValueInterface tv1 : getObjectList())
            {
                pos++;
                reportProgress(pos);
                name = getSourceName(tv1);
                // start one period before the report period
                from = report.getFromTime() - tv1.getPeriod() * 1000L;
                // With a period of 900 s, from becomes the report start minus 900000 ms.
                for (TimeValue tv : tv1.timeValues(from, till))
                {
                    // One line per value: name;time;value, ended by CRLF, with the value in
                    // FOFormat's default format.
                    fw.write(name + ";" + Toolbox.getTimeString(dateFormat, tv.getTime()) + ";" + FOFormat.formatNumber(tv.getValue()) + "\r\n");
                }
            }

            fw.close();
            // The last time and store are reached only after every line was written and the writer
            // closed; any exception skips both.
            report.setLastTime(till);
            report.store();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            writeFailed = true;
            addError(this, ex);
        }

    }

    /**
     * Does nothing but print the current stack trace.
     */
    public void executeDir()
    {
        Thread.dumpStack();
    }
}
