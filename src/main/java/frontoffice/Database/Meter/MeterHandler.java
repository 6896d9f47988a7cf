/*
 * Turns a meter's readings into a timeline of ranges so that the meter count at any moment can be
 * looked up. init() sorts the readings by time and makes one MHRange per reading, running from its
 * timestamp to the next reading's timestamp, and the last range ends two years after the current
 * time. getMeterCount caches the range last found, so repeated lookups inside the same range skip
 * the search.
 */
package frontoffice.Database.Meter;

import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MeasurePos;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class MeterHandler
{

  DBObjectList<MeterData> list = null;

  /**
   * Creates a list of values form a sorted list of metervalues
   *@param list 
   */
  public MeterHandler(DBObjectList<MeterData> list)
  {
    this.list = list;
    init();
  }

  public MeterHandler(MeasurePos measurePos)
  {

    try
    {
      for (MPDataSource m : measurePos.mpDataSources())
      {
        // If several data sources have a meter, the readings of the last such source are used; any
        // exception leaves list null, and init() then builds an empty timeline.
        if (m.getMeter() != null) list = m.getMeter().meterDatas();
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    init();
  }

  /**
   * Sorts the given list in place, so the caller's list is reordered as well.
   */
  public void init()
  {
    if (list != null) sortByTime(list);

    long from = 0;
    long till = 0;
    double value = 0d;
    MHRange current = null;
    MHRange last = null;

    mhList = new ArrayList<MHRange>();

    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(System.currentTimeMillis());
    // Open end for the newest reading: two years after the moment init() runs.
    c.add(Calendar.YEAR, 2);

    if (list != null) for (MeterData m : list)
    {
      from = m.getTimeStamp();
      if (last != null)
      {
        // Closes the previous range at this reading. For readings at t1 with count 100 and t2 with
        // count 150, the ranges are t1 to t2 with 100 and t2 to now plus two years with 150.
        last.setTill(from);
      }
      value = m.getMeterCount();
      till = c.getTimeInMillis();

      current = new MHRange(from, till, value);
      mhList.add(current);

      last = current;
    }
  }

  ArrayList<MHRange> mhList = null;

  MHRange range = null;

  /**
   * Returns null when no range accepts the time, for example before the first reading or when
   * there are no readings.
   */
  public Double getMeterCount(long time)
  {
    Double ret = null;

    // The cached range is reused only while it still accepts the time; otherwise the list is
    // searched from the start.
    if (range == null || !range.valid(time))
    {
      range = null;
      for (MHRange m : mhList)
        if (m.valid(time))
        {
          range = m;
          break;
        }
    }
    if (range != null) ret = range.value;

    return ret;
  }

  /**
   * Searches all ranges every time, returning the first that accepts the time, and leaves the
   * getMeterCount cache unchanged.
   */
  public MHRange getMHRange(long time)
  {
    MHRange ret = null;
    for (MHRange m : mhList)
      if (m.valid(time))
      {
        ret = m;
        break;
      }

    return ret;
  }

  /**
   * Sort data by date (timestamp)
   */
  protected static void sortByTime(ArrayList<MeterData> list)
  {
    // Orders by whole seconds of difference: readings 0.4 s apart compare equal and keep their
    // list order, because Collections.sort is stable.
    Comparator<MeterData> myComparator = new Comparator<MeterData>()
    {

      @Override
      public int compare(MeterData o1, MeterData o2)
      {
        int result = 0;
        result = (int) ((o1.getTimeStamp() - o2.getTimeStamp()) / 1000);
        return result;
      }
    };

    Collections.sort(list, myComparator);

  }

}
