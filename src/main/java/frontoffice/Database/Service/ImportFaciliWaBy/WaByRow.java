/*
 * Parses one data row of an import file into an apartment number, a statistics date, a device ID,
 * a medium code and 18 monthly counter values. The constructor runs init, which reads each cell by
 * column title together with its expected position. init sets valid only when every cell parsed
 * and the date passes a minimum. meterValues turns the value slots into first-of-month readings
 * sorted by time. getFileNameShort derives the name that importRow uses for streets and
 * apartments.
 */
package frontoffice.Database.Service.ImportFaciliWaBy;

import frontoffice.Database.Debug;
import frontoffice.Database.Service.FileConverter.FileMapRow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class WaByRow
{

    int nr                  = 0;
    int wgNr                = 0;
    int geraeteID           = 0;
    int mediumID            = 0;
    /**
     * Slot 0 is the month after the statistics date, and each further slot is one month earlier.
     */
    double statWert[]       = new double[18];
    Date statistik_Datum    = null;
    /**
     * Set last in init, so it stays false when any cell fails to parse.
     */
    boolean valid           = false;
    FileMapRow row          = null;
    String fileName         = null;
    String mieterName       = null;

    public WaByRow(FileMapRow row)
    {

        this.row = row;
        this.fileName = row.getFileMap().getFileName();
        init();
    }

    public void init()
    {
        try
        {
            int i = 0;
            nr = row.getInteger("Nr.", i++);
            // The apartment number is taken from the "Nr." column.
            wgNr = nr;
            
            mieterName = new StringBuilder("Mietername_").append(wgNr).toString();
            
            // Dates must be written day first, as in 15.03. followed by a four-digit year.
            statistik_Datum = row.getDate("Statistik Datum", i++, "dd.MM.yyyy");
            geraeteID = row.getInteger("Geräte ID", i++);
            mediumID = row.getInteger("Medium", i++);
            for (int k = 0; k < 18; k++)
            {
                statWert[k] = row.getDouble("Stat. Wert" + (k + 1), i++);
            }
            // Requires a parsed date later than 3000000 ms after the epoch.
            valid = statistik_Datum != null && statistik_Datum.getTime() > 3000000;
        }
        catch (Exception e)
        {
            // Parse errors are only logged with the file name and row index; the row then stays
            // invalid.
            Debug.println(
                    new StringBuilder("Error FileName:").append(fileName).append(" Row:").append(row.getIndex())
                            .append(" ").append(e.getMessage()).toString());
        }

    }

    public boolean isValid()
    {
        return valid;
    }

    public void setValid(boolean valid)
    {
        this.valid = valid;
    }

    public String toString()
    {
        // Semicolon-separated output: nr, the device ID, then all 18 values.
        String ret = new StringBuilder().append(nr).append(";").append(geraeteID).toString();

        for (int i = 0; i < statWert.length; i++)
        {
            ret = new StringBuilder(ret).append(";").append(statWert[i]).toString();
        }
        return ret;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getFileNameShort()
    {
        // Strips the extension after the last dot, then the first 8 characters, then surrounding
        // whitespace: "01234567 Block A.csv" gives "Block A". A base name shorter than 8
        // characters makes substring throw.
        String f = fileName;
        int pos = f.lastIndexOf(".");
        if (pos > 0)
        {
            f = f.substring(0, pos);
        }
        f = f.substring(8).trim();

        return f;
    }

    public int getNr()
    {
        return nr;
    }

    public void setNr(int nr)
    {
        this.nr = nr;
    }

    public int getGeraeteID()
    {
        return geraeteID;
    }

    public void setGeraeteID(int geraeteID)
    {
        this.geraeteID = geraeteID;
    }

    public double[] getStatWert()
    {
        return statWert;
    }

    public void setStatWert(double[] statWert)
    {
        this.statWert = statWert;
    }

    public Date getStatistik_Datum()
    {
        return statistik_Datum;
    }

    public void setStatistik_Datum(Date statistik_Datum)
    {
        this.statistik_Datum = statistik_Datum;
    }

    public int getMediumID()
    {
        return mediumID;
    }

    public void setMediumID(int mediumID)
    {
        this.mediumID = mediumID;
    }

    public int getWgNr()
    {
        return wgNr;
    }

    public void setWgNr(int wgNr)
    {
        this.wgNr = wgNr;
    }

    public ArrayList<MeterValue> meterValues()
    {
        // The first slot is the first of the month after the statistics date. Mid-March of year Y
        // gives 1 April Y for slot 0 and 1 November Y-2 for slot 17; only positive values become
        // readings.
        ArrayList<MeterValue> list = new ArrayList<MeterValue>();
        Calendar cFrom = Calendar.getInstance();
        cFrom.setTime(getStatistik_Datum());
        cFrom.set(Calendar.MILLISECOND, 0);
        cFrom.set(Calendar.SECOND, 0);
        cFrom.set(Calendar.MINUTE, 0);
        cFrom.set(Calendar.HOUR_OF_DAY, 0);
        cFrom.set(Calendar.DATE, 1);
        cFrom.add(Calendar.MONTH, 1);

        MeterValue meterValue = null;
        for (int k = 0; k < 18; k++)
        {
            if (statWert[k] > 0)
            {
                meterValue = new MeterValue(cFrom.getTime(), statWert[k]);
                list.add(meterValue);
            }
            // Every slot is one month, also a zero one that is skipped.
            cFrom.add(Calendar.MONTH, -1);
        }
        // Slots are generated newest first, so the list is sorted ascending and importRow
        // processes readings in time order.
        WaByRow.sortByTime(list);
        return list;
    }

    public synchronized static void sortByTime(ArrayList<MeterValue> list)
    {
        // Sorts the list in place, ascending by timestamp.
        Comparator<MeterValue> myComparator = new Comparator<MeterValue>()
        {
            public int compare(MeterValue o1, MeterValue o2)
            {
                int result = 0;

                result = o1.getTime().compareTo(o2.getTime());

                return result;
            }
        };
        Collections.sort(list, myComparator);
    }

    public String getMieterName()
    {
        return mieterName;
    }

    public void setMieterName(String mieterName)
    {
        this.mieterName = mieterName;
    }

}
