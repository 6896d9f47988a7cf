/*
 * Holds the values of several channels at one time in milliseconds, keyed by channel number. A row
 * can be built empty or from a DataSet's corrected channel values, and it can be read back as a
 * value per channel or as rows sorted by channel. sortByTime orders a list of rows in place by
 * time.
 */
package frontoffice.Database.Communication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class DataRow implements Serializable
{
    private static final long serialVersionUID = 935767807542056984L;
    long time = 0;
    HashMap<Integer, ChannelRow> map = new HashMap<>();

    public DataRow(long time)
    {
        this.time = time;
    }

    public DataRow(DataSet dataSet)
    {
        this.time = dataSet.getTimeStamp();
        // An exception while reading channels prints its trace and leaves the map holding the
        // channels read so far.
        try
        {
            ChannelRow channelRow = null;
            for (ChannelData d : dataSet.channelDatas())
            {
                channelRow = new ChannelRow(d.getChannelNr(), d.getCorrectedValue());
                map.put(d.getChannelNr(), channelRow);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public double getValue(int chNr)
    {
        ChannelRow channelRow = map.get(chNr);
        if (channelRow != null)
        {
            return channelRow.getValue();
        }
        // A missing channel reads as 0, the same as a stored zero.
        return 0;
    }

    public void setValues(int chNr, double value)
    {
        // Updates the existing channel row in place or adds a new one.
        ChannelRow channelRow = map.get(chNr);
        if (channelRow != null)
        {
            channelRow.setValue(value);
        } else
        {
            channelRow = new ChannelRow(chNr, value);
            map.put(chNr, channelRow);
        }
    }

    public ArrayList<Integer> channelNrs()
    {
        // Comes in hash-map order, unlike channelRows, which is sorted.
        ArrayList<Integer> list = new ArrayList<>(map.keySet());
        return list;
    }

    public ArrayList<ChannelRow> channelRows()
    {
        ArrayList<ChannelRow> list = new ArrayList<>(map.values());
        ChannelRow.sortByChannelNr(list);
        return list;
    }


    public long getTime()
    {
        return time;
    }

    public void setTime(long time)
    {
        this.time = time;
    }


    /**
     * Sorts the caller's list in place; synchronized only on the DataRow class, not on the list.
     */
    public static synchronized void sortByTime(ArrayList<DataRow> list)
    {
        Comparator<DataRow> myComparator = new Comparator<DataRow>()
        {
            @Override
            public int compare(DataRow o1, DataRow o2)
            {
                // Compares the times in ms. Rows with equal times compare equal. Because the sort
                // is stable, such rows keep their input order.
                return Long.compare(o1.getTime(), o2.getTime());
            }
        };
        Collections.sort(list, myComparator);
    }

}
