/*
 * Produces a meter-reading list: one row per report object that resolves to a channel or a metered
 * measure position. Each row gives the meter count at the report's from time and at its till time,
 * with dates and a remark column. For each object, getChannel is tried first. Only if it finds no
 * channel is getMeasurePos tried, and that path also needs both counts to exist. Rows are framed
 * by "Anfang" and "Ende" marker lines after a header. writeAll writes CSV and writeAllPrint writes
 * the same rows as HTML. execute runs writeAll and then checkWriteMail. It keeps no failure flag,
 * so mailing goes ahead even after a write error.
 */
package frontoffice.Database.Reporting.Customer.FamilaBrake;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBObject;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

public class ReportFamilaBrakeMeter extends BasicReport
{
    /**
     * Set only in one-file mode; when null, execute writes nothing and passes an empty list to
     * checkWriteMail.
     */
    File file = null;
    File dir = null;
    String dateFormat = "dd/MM/yyyy HH:mm";
    String fileDateFormat = "ddMMyyyyHHmmss";
    /**
     * Lazy cache of the report's TimeValueInterface objects, shared by both writers.
     */
    ArrayList<TimeValueInterface> objectList = null;

    public ReportFamilaBrakeMeter(Report r) throws Exception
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
        file = new File(report.getDirName() + System.getProperty("file.separator") + report.getFileName(fileDateFormat) + ".csv");
    }

    public void execute()
    {
        OutputStreamWriter fw = null;
        if (file != null)
        {
            try
            {
                // If opening fails, fw stays null. writeAll's first write then throws, and the
                // error is recorded there, yet the file is still put in the mail list below.
                fw = Toolbox.getFileWriter(file);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }

            writeAll(fw);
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

    /**
     * Same row logic as writeAll, but emits an HTML table and closes the given writer.
     */
    public void writeAllPrint(Writer fw)
    {
        try
        {
            fw.write("<HTML><BODY>\r\n");

            setMax(getObjectList().size());
            int pos = 0;
            // Unlike the time-series export, the window is not shifted back: counts are read
            // exactly at the report's from and till times.
            long from = report.getFromTime();
            long till = report.getTillTime();
            Channel channel = null;
            String medienZaehler = null;
            String importCode = null;
            String zaelerStandort = null;
            String zaelerNummer = null;
            String datumLetzteAblesung = null;
            String zaehlerStandLetzteAblesung = null;
            String datumJetzigeAblesung = null;
            String aktuellerZaehlerStand = null;
            String anmerkungen = "";
            TimeValue tvFrom = null;
            TimeValue tvTill = null;
            fw.write("<TABLE BORDER=1>\r\n");
            fw.write("<TR><TD>Anfang</TD><TD></TD><TD></TD></TR>\r\n");
            fw.write("<TR><TD>Medienzähler</TD><TD>Importcode</TD><TD>Zählerstandort</TD><TD>Zählernummer</TD><TD>Datum (letzte Ablesung)</TD><TD>Zählerstand (letzte Ablesung)</TD><TD>Datum jetzige Ablesung</TD><TD>Aktueller Zählerstand</TD><TD>Anmerkungen</TD></TR>\r\n");
            boolean ok = false;
            MeasurePos measurePos = null;
            for (TimeValueInterface tv1 : getObjectList())
            {
                pos++;
                reportProgress(pos);
                // Reset for each object; the row variables keep the previous object's values, but
                // a row is written only when ok is set on this pass.
                ok = false;
                channel = getChannel(tv1);
                if (channel != null)
                {
                    // The channel path accepts null counts, so it is the only path that can reach
                    // the empty-period remark further down.
                    tvFrom = channel.getMeterCount(from);
                    tvTill = channel.getMeterCount(till);
                    anmerkungen = "";
                    medienZaehler = getMedienZaehler(tv1);
                    importCode = getSourceName(tv1);
                    zaelerStandort = getZaehlerStandort(tv1);
                    // Uses the channel's device, so the meter number comes from the device's meter
                    // name or, failing that, the device name.
                    zaelerNummer = getZaehlerNummer(channel.getDevice());

                    ok = true;
                }
                else
                {
                    measurePos = getMeasurePos(tv1);
                    if (measurePos != null)
                    {
                        tvFrom = measurePos.getMeterCount(from);
                        tvTill = measurePos.getMeterCount(till);
                        // A measure position is listed only when both counts exist; otherwise the
                        // object is silently skipped.
                        if (tvFrom != null && tvTill != null)
                        {
                            anmerkungen = "";
                            medienZaehler = getMedienZaehler(tv1);
                            importCode = getSourceName(tv1);
                            zaelerStandort = getZaehlerStandort(tv1);
                            zaelerNummer = getZaehlerNummer(measurePos);

                            ok = true;
                        }
                    }
                }

                if (ok)
                {
                    datumLetzteAblesung = "";
                    datumJetzigeAblesung = "";
                    // Both counts missing: empty value cells and one remark for the whole period.
                    if (tvFrom == null && tvTill == null)
                    {
                        zaehlerStandLetzteAblesung = "";
                        aktuellerZaehlerStand = "";
                        anmerkungen = "Keine Zählerstande für den Zeitraum";
                    }
                    else
                    {
                        // At most one count is missing here, so at most one of the two remarks
                        // below is set; when both exist, the remark stays empty.
                        if (tvFrom != null)
                        {
                            datumLetzteAblesung = Toolbox.getTimeString("dd.MM.yyyy", tvFrom.getTime());
                            // Corrected value with 3 decimals; the date is the count's own time,
                            // which can differ from the report's from time.
                            zaehlerStandLetzteAblesung = FOFormat.formatNumber(tvFrom.getCorrectedValue(), 3);
                        }
                        else
                        {
                            zaehlerStandLetzteAblesung = "";
                            // The remark names the report's from date, not a reading date, because
                            // no reading exists.
                            anmerkungen = "Keine Daten für den " + Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime());
                        }
                        if (tvTill != null)
                        {
                            datumJetzigeAblesung = Toolbox.getTimeString("dd.MM.yyyy", tvTill.getTime());
                            aktuellerZaehlerStand = FOFormat.formatNumber(tvTill.getCorrectedValue(), 3);
                        }
                        else
                        {
                            aktuellerZaehlerStand = "";
                            anmerkungen = "Keine Daten für den " + Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime());
                        }
                    }

                    // Cell values are written as they are; a null field shows as the text "null".
                    fw.write("<TR>" + "<TD>" + medienZaehler + "</TD>" + "<TD>" + importCode + "</TD>" + "<TD>" + zaelerStandort + "</TD>" + "<TD>" + zaelerNummer + "</TD>" + "<TD>" + datumLetzteAblesung + "</TD>" + "<TD>" + zaehlerStandLetzteAblesung + "</TD>" + "<TD>" + datumJetzigeAblesung + "</TD>" + "<TD>" + aktuellerZaehlerStand + "</TD>" + "<TD>" + anmerkungen + "</TD>" + "</TR>\r\n");
                }

            }

            fw.write("<TR><TD>Ende</TD><TD></TD><TD></TD></TR>\r\n");

            fw.write("</TABLE>\r\n");
            fw.write("</BODY></HTML>\r\n");
            fw.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            addError(this, ex);
        }
    }

    /**
     * Column text for the meter: a Channel gives "name [unit]", for example "M1 [kWh]". A
     * MeasurePos gives its description, or "name [unit]" when that is blank. A StructureDataSource
     * does the same through its measure position, else uses its own name. Any other source keeps
     * getName. On an exception, the value reached so far is returned.
     */
    public String getMedienZaehler(TimeValueInterface source)
    {
        String ret = source.getName();
        try
        {
            if (source instanceof Channel)
            {
                Channel c = (Channel) source;
                ret = c.getName() + " [" + c.getUnit() + "]";
            }
            else if (source instanceof MeasurePos)
            {
                MeasurePos measurePos = (MeasurePos) source;

                ret = measurePos.getDescription();
                if (ret == null || ret.trim().length() == 0)
                {
                    ret = measurePos.getName() + " [" + measurePos.getUnit() + "]";
                }
            }
            else if (source instanceof StructureDataSource)
            {
                StructureDataSource s = (StructureDataSource) source;
                MeasurePos measurePos = s.getMeasurePos();
                if (measurePos != null)
                {
                    ret = measurePos.getDescription();
                    if (ret == null || ret.trim().length() == 0)
                    {
                        ret = measurePos.getName() + " [" + measurePos.getUnit() + "]";
                    }
                }
                else
                {
                    ret = s.getName();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Location column: a Channel gives "name [unit]" and a MeasurePos gives its structure's name
     * when it has one. A StructureDataSource gives its structure's name. If that structure is
     * null, the exception is caught and the source name set at the start is kept.
     */
    public String getZaehlerStandort(TimeValueInterface source)
    {
        String ret = source.getName();
        try
        {
            if (source instanceof Channel)
            {
                Channel c = (Channel) source;
                ret = c.getName() + " [" + c.getUnit() + "]";
            }
            else if (source instanceof MeasurePos)
            {
                MeasurePos measurePos = (MeasurePos) source;
                if (measurePos.getStructure() != null)
                {
                    ret = measurePos.getStructure().getName();
                }
            }
            else if (source instanceof StructureDataSource)
            {
                StructureDataSource s = (StructureDataSource) source;
                ret = s.getStructure().getName();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Resolves a channel. A Channel is returned itself. A MeasurePos takes the first data source,
     * in list order, that has a channel and a validFrom no later than the report start; the break
     * means it is the first match, not the latest. A StructureDataSource uses its own channel if
     * set, else scans its measure position the same way. Any other source gives null.
     */
    public Channel getChannel(TimeValueInterface source)
    {
        Channel ret = null;
        try
        {
            if (source instanceof Channel)
            {
                ret = (Channel) source;
            }
            else if (source instanceof MeasurePos)
            {
                MeasurePos measurePos = (MeasurePos) source;
                for (MPDataSource mp : measurePos.mpDataSources())
                {
                    // For a MeasurePos, only data sources valid at or before the report start are
                    // taken.
                    if (mp.getChannel() != null && mp.getValidFrom() <= getReport().getFromTime())
                    {
                        ret = mp.getChannel();
                        break;
                    }
                }
            }
            else if (source instanceof StructureDataSource)
            {
                StructureDataSource s = (StructureDataSource) source;
                if (s.getChannel() != null)
                {
                    ret = s.getChannel();
                }
                else if (s.getMeasurePos() != null)
                {
                    for (MPDataSource mp : s.getMeasurePos().mpDataSources())
                    {
                        if (mp.getChannel() != null && mp.getValidFrom() <= getReport().getFromTime())
                        {
                            ret = mp.getChannel();
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * True only when the list is non-empty and every data source has a meter. An empty list gives
     * false, and one source without a meter gives false at once. If an exception interrupts the
     * loop, the value reached so far is returned.
     */
    public boolean isMeter(MeasurePos measurePos)
    {
        boolean ret = false;
        try
        {

            for (MPDataSource m : measurePos.mpDataSources())
            {
                if (m.getMeter() == null)
                {
                    ret = false;
                    break;
                }
                ret = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the MeasurePos itself, or a StructureDataSource's measure position, but only when
     * isMeter accepts it. Channels and any other source give null.
     */
    public MeasurePos getMeasurePos(TimeValueInterface source)
    {
        MeasurePos ret = null;
        try
        {
            if (source instanceof MeasurePos)
            {
                ret = (MeasurePos) source;
                if (!isMeter(ret))
                {
                    ret = null;
                }
            }
            else if (source instanceof StructureDataSource)
            {
                StructureDataSource s = (StructureDataSource) source;
                if (s.getMeasurePos() != null)
                {
                    if (isMeter(s.getMeasurePos()))
                    {
                        ret = s.getMeasurePos();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same order as in the time-series export: trimmed OBIS, then trimmed meter name, then channel
     * name; non-channels use getName.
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
     * Built once from userObjects; a partial list after an exception is kept and not rebuilt.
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

    /**
     * Meter name unless it is null or empty, then the device name. A null device throws here, and
     * that exception ends writeAll.
     */
    public String getZaehlerNummer(Device device)
    {
        String ret = device.getMeterName();
        if (ret == null || ret.length() == 0)
        {
            ret = device.getName();
        }
        return ret;
    }

    /**
     * Starts from the position's name, and each data source with a meter overwrites it. Because
     * there is no break, the last such source in list order wins, unlike getChannel, which takes
     * the first match.
     */
    public String getZaehlerNummer(MeasurePos measurePos)
    {
        String ret = measurePos.getName();
        try
        {

            for (MPDataSource m : measurePos.mpDataSources())
            {
                if (m.getMeter() != null)
                {
                    ret = m.getMeter().getMeterNumber();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * CSV version of writeAllPrint. Each row and the header end with a trailing ";" before CRLF,
     * and the marker lines pad the remaining columns with empty fields.
     */
    public void writeAll(Writer fw)
    {
        try
        {

            setMax(getObjectList().size());
            int pos = 0;
            long from = report.getFromTime();
            long till = report.getTillTime();
            Channel channel = null;
            String medienZaehler = null;
            String importCode = null;
            String zaelerStandort = null;
            String zaelerNummer = null;
            String datumLetzteAblesung = null;
            String zaehlerStandLetzteAblesung = null;
            String datumJetzigeAblesung = null;
            String aktuellerZaehlerStand = null;
            String anmerkungen = "";
            TimeValue tvFrom = null;
            TimeValue tvTill = null;
            // Start marker line, written before the header.
            fw.write("Anfang;;;;;;;;\r\n");
            fw.write("Medienzähler;Importcode;Zählerstandort;Zählernummer;Datum (letzte Ablesung);Zählerstand (letzte Ablesung);Datum jetzige Ablesung;Aktueller Zählerstand;Anmerkungen;\r\n");
            boolean ok = false;
            MeasurePos measurePos = null;
            for (TimeValueInterface tv1 : getObjectList())
            {
                pos++;
                reportProgress(pos);
                ok = false;
                channel = getChannel(tv1);
                if (channel != null)
                {
                    anmerkungen = "";
                    tvFrom = channel.getMeterCount(from);
                    tvTill = channel.getMeterCount(till);
                    medienZaehler = getMedienZaehler(tv1);
                    importCode = getSourceName(tv1);
                    zaelerStandort = getZaehlerStandort(tv1);
                    zaelerNummer = getZaehlerNummer(channel.getDevice());
                    ok = true;
                }
                else
                {
                    measurePos = getMeasurePos(tv1);
                    if (measurePos != null)
                    {
                        tvFrom = measurePos.getMeterCount(from);
                        tvTill = measurePos.getMeterCount(till);
                        if (tvFrom != null && tvTill != null)
                        {
                            anmerkungen = "";
                            medienZaehler = getMedienZaehler(tv1);
                            importCode = getSourceName(tv1);
                            zaelerStandort = getZaehlerStandort(tv1);
                            zaelerNummer = getZaehlerNummer(measurePos);
                            ok = true;
                        }
                    }
                }

                // Only resolved objects produce a row; objects with neither a channel nor a
                // metered position with both counts leave no trace in the file.
                if (ok)
                {
                    datumLetzteAblesung = "";
                    datumJetzigeAblesung = "";
                    if (tvFrom == null && tvTill == null)
                    {
                        zaehlerStandLetzteAblesung = "";
                        aktuellerZaehlerStand = "";
                        anmerkungen = "Keine Zählerstande für den Zeitraum";
                    }
                    else
                    {
                        if (tvFrom != null)
                        {
                            datumLetzteAblesung = Toolbox.getTimeString("dd.MM.yyyy", tvFrom.getTime());
                            zaehlerStandLetzteAblesung = FOFormat.formatNumber(tvFrom.getCorrectedValue(), 3);
                        }
                        else
                        {
                            zaehlerStandLetzteAblesung = "";
                            anmerkungen = "Keine Daten für den " + Toolbox.getTimeString("dd.MM.yyyy", report.getFromTime());
                        }
                        if (tvTill != null)
                        {
                            datumJetzigeAblesung = Toolbox.getTimeString("dd.MM.yyyy", tvTill.getTime());
                            aktuellerZaehlerStand = FOFormat.formatNumber(tvTill.getCorrectedValue(), 3);
                        }
                        else
                        {
                            aktuellerZaehlerStand = "";
                            anmerkungen = "Keine Daten für den " + Toolbox.getTimeString("dd.MM.yyyy", report.getTillTime());
                        }
                    }

                    fw.write(medienZaehler + ";" + importCode + ";" + zaelerStandort + ";" + zaelerNummer + ";" + datumLetzteAblesung + ";" + zaehlerStandLetzteAblesung + ";" + datumJetzigeAblesung + ";" + aktuellerZaehlerStand + ";" + anmerkungen + ";" + "\r\n");
                }

            }
            // End marker, written even when no object produced a row.
            fw.write("Ende;;;;;;;;\r\n");

            fw.close();
            // Reached only if every write and the close succeeded; on any exception the report's
            // last time is not advanced or stored.
            report.setLastTime(till);
            report.store();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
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
