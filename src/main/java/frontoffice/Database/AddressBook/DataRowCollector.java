/*
 * Sums time-stamped DataRow values, column by column, into consecutive calendar-aligned buckets of
 * a fixed period given in seconds. The constructor stores the rows and runs init. init sets the
 * first bucket end through initCurrentTillTime, then passes each row, plus zero rows for empty
 * buckets, to add. When a bucket is full, add appends its sums to dataList, stamped with the
 * bucket end, and calls stepTime to move the end on. A bucket covers (end minus period, end], and
 * dataList(from, till) reads buckets back by the same rule.
 */
package frontoffice.Database.AddressBook;

import frontoffice.Database.DataRow;
import frontoffice.Database.Debug;
import frontoffice.Database.FODate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class DataRowCollector
{
  /**
   * Finished buckets in ascending time order, each stamped with its end time.
   */
  ArrayList<DataRow> dataList = new ArrayList<DataRow>();
  /**
   * End of the bucket being summed; stays null when the input list is empty.
   */
  Calendar currentTillTime=null;
  Calendar validStartTime=null;
  /**
   * Bucket length in seconds; for a value not handled by stepTime the bucket end never advances.
   */
  int period=0;
  /**
   * Running per-column sums of the open bucket, zeroed after each bucket is emitted.
   */
  double[] sum=null;
  DataRow value=null;
  int dataType=0;
  long tillTime=0;
  /**
   * The caller's own list, so the removal in init changes it.
   */
  ArrayList<DataRow> list = null;
  int colCount=0;
  double[] dummyData = null;

  public DataRowCollector(int pPeriod, ArrayList<DataRow> pList)
  {
    super();
    period=pPeriod;
    list=pList;
    init();
  }

  /**
   * Expects rows in ascending time order; a row older than the open bucket is still summed into
   * it. On an empty list nothing is set and dataList stays empty.
   */
  public void init()
  {
    DataRow dummy=null;
    if (list.size()>0)
    {
      dummy=list.get(0);
      colCount=dummy.getSize();
      dummyData = new double[colCount];
      for (int i=0; i<dummyData.length; i++)
      {
        dummyData[i]=0;
      }
      sum=new double[colCount];
      for (int i=0; i<sum.length; i++) { sum[i]=0; }
      initCurrentTillTime(dummy);
      // A first row at or before the first bucket's start belongs to an earlier bucket that is
      // never produced, so it is dropped; e.g. with period 900, a row at 10:00:00 gives end 10:15
      // and start 10:00, and is removed.
      if (dummy.getTime()<=validStartTime.getTimeInMillis())
      {
        list.remove(0); // remove time before validFromTime
      }
    }
    for (DataRow d : list)
    {
      if (currentTillTime!=null)
      {
        if (currentTillTime.getTimeInMillis()<d.getTime())
        {
          // fill the gap up to the next row with zero rows
          dummy = new DataRow(currentTillTime.getTimeInMillis(), dummyData);
          // Each zero row sits exactly on the bucket end, so add emits the bucket and steps one
          // period; the loop stops once the end reaches d's time, so d lands in its own bucket.
          while (dummy.getTime()<d.getTime())
          {
            add(dummy);
            dummy = new DataRow(currentTillTime.getTimeInMillis(), dummyData);
          }
        }
      }
      add(d);
    }
    if (currentTillTime!=null)
    {
      // A zero row at the open end closes the last bucket; if the last row had already closed its
      // bucket exactly, this emits one extra all-zero bucket.
      dummy = new DataRow(currentTillTime.getTimeInMillis(), dummyData);
      add(dummy);
    }
  }

  protected static void sortByTime(ArrayList<DataRow> list)
  {
      Comparator<DataRow> myComparator = new Comparator<DataRow>()
      {
          public int compare(DataRow o1, DataRow o2)
          {
            // Rows with equal times compare equal and keep their order, since
            // Collections.sort is stable.
            return Long.compare(o1.getTime(), o2.getTime());
          }
      };
      Collections.sort(list,myComparator);
  }

  static int xx = 0;

  /**
   * A row whose time equals the bucket end is summed before the bucket closes, which gives the
   * (start, end] rule.
   */
  protected void add(DataRow data)
  {
    double v[] = data.getValues();
    // A row wider than the sums so far grows sum, keeping old totals and starting new columns at
    // zero.
    if (sum.length<v.length)
    {
      double d[] = new double[v.length];
      for (int i=0; i<d.length; i++) { d[i]=0; }
      for (int i=0; i<sum.length; i++) { d[i]=sum[i]; }
      sum=d;
    }
    for (int i=0; i<v.length; i++)
    {
      if (!Double.isNaN(v[i])) { sum[i]=sum[i]+v[i]; }
    }
    Date time = new Date(data.getTime());
    if (time.compareTo(currentTillTime.getTime())>=0)
    {
      long timeStamp = currentTillTime.getTime().getTime();
      value = new DataRow(timeStamp, sum);
      dataList.add(value);
      for (int i=0; i<sum.length; i++) {sum[i]=0; }
      stepTime(data);
    }
  }

  /**
   * Sets currentTillTime to a period boundary after the row's time and validStartTime to one
   * period earlier, in the default Calendar time zone. Periods of a day or longer align to
   * FODate.getDayStartHour().
   */
  protected void initCurrentTillTime(DataRow data)
  {
    currentTillTime=Calendar.getInstance();
    currentTillTime.setTimeInMillis(data.getTime());
    validStartTime=Calendar.getInstance();
    currentTillTime.set(Calendar.MILLISECOND,0);
    switch (period)
    {
      case 60:
        currentTillTime.set(Calendar.SECOND,0);
        currentTillTime.add(Calendar.MINUTE,1);
        validStartTime.setTime(currentTillTime.getTime());
        validStartTime.add(Calendar.MINUTE,-1);
        break;
      case 300:
        int s = currentTillTime.get(Calendar.MINUTE);
        // Rounds up strictly to a multiple of five: minute 7 gives 10, 10 gives 15, and 57 gives
        // 60, which the lenient Calendar rolls into the next hour.
        s=s+(5-(s%5));
        currentTillTime.set(Calendar.MINUTE,s);
        currentTillTime.set(Calendar.SECOND,0);
        validStartTime.setTime(currentTillTime.getTime());
        validStartTime.add(Calendar.MINUTE,-5);
        break;
      case 900:
        if (currentTillTime.get(Calendar.MINUTE)<15)
        {
          currentTillTime.set(Calendar.MINUTE,15);
        } else {
          if (currentTillTime.get(Calendar.MINUTE)<30)
          {
            currentTillTime.set(Calendar.MINUTE,30);
          } else {
            if (currentTillTime.get(Calendar.MINUTE)<45)
            {
              currentTillTime.set(Calendar.MINUTE,45);
            } else {
              currentTillTime.set(Calendar.MINUTE,0);
              currentTillTime.add(Calendar.HOUR_OF_DAY,1);
            }
          }
        }
        currentTillTime.set(Calendar.SECOND,0);
        validStartTime.setTime(currentTillTime.getTime());
        validStartTime.add(Calendar.MINUTE,-15);
        break;
      case 1800:
        if (currentTillTime.get(Calendar.MINUTE)<30)
        {
          currentTillTime.set(Calendar.MINUTE,30);
        } else {
          currentTillTime.set(Calendar.MINUTE,0);
          currentTillTime.add(Calendar.HOUR_OF_DAY,1);
        }
        currentTillTime.set(Calendar.SECOND,0);
        validStartTime.setTime(currentTillTime.getTime());
        validStartTime.add(Calendar.MINUTE,-30);
        break;
      case 3600:
        currentTillTime.add(Calendar.HOUR_OF_DAY,1);
        currentTillTime.set(Calendar.MINUTE,0);
        currentTillTime.set(Calendar.SECOND,0);
        validStartTime.setTime(currentTillTime.getTime());
        validStartTime.add(Calendar.HOUR_OF_DAY,-1);
        break;
      case 7200:
        // Floors the hour to an even value and then adds two hours, so 13:40 becomes 14:40, and
        // the minutes zeroed below leave 14:00.
        currentTillTime.set(Calendar.HOUR_OF_DAY, currentTillTime.get(Calendar.HOUR_OF_DAY)
            - (currentTillTime.get(Calendar.HOUR_OF_DAY)%2));
        currentTillTime.add(Calendar.HOUR_OF_DAY,2);
        // start new timestamp in future
        if (currentTillTime.getTimeInMillis()<data.getTime())
        {
          currentTillTime.add(Calendar.DAY_OF_YEAR, 2);
        }
        currentTillTime.set(Calendar.MINUTE,0);
        currentTillTime.set(Calendar.SECOND,0);
        validStartTime.setTime(currentTillTime.getTime());
        validStartTime.add(Calendar.HOUR_OF_DAY,-2);
        break;
      case 86400:
        currentTillTime.add(Calendar.DAY_OF_YEAR,1);
        currentTillTime.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
        currentTillTime.set(Calendar.MINUTE,0);
        currentTillTime.set(Calendar.SECOND,0);
        validStartTime.setTime(currentTillTime.getTime());
        validStartTime.add(Calendar.DAY_OF_YEAR,-1);
        break;
      case 172800:
        currentTillTime.add(Calendar.DAY_OF_YEAR,2);
        currentTillTime.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
        currentTillTime.set(Calendar.MINUTE,0);
        currentTillTime.set(Calendar.SECOND,0);
        validStartTime.setTime(currentTillTime.getTime());
        validStartTime.add(Calendar.DAY_OF_YEAR,-2);
        break;
      case 604800:
        currentTillTime.add(Calendar.WEEK_OF_YEAR,1);
        currentTillTime.set(Calendar.DAY_OF_WEEK, currentTillTime.getFirstDayOfWeek());
        currentTillTime.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
        currentTillTime.set(Calendar.MINUTE,0);
        currentTillTime.set(Calendar.SECOND,0);
        validStartTime.setTime(currentTillTime.getTime());
        validStartTime.add(Calendar.WEEK_OF_YEAR,-1);
        break;
      // 2592000 seconds is 30 days, but the bucket is a calendar month ending on the 1st.
      case 2592000:
        currentTillTime.add(Calendar.MONTH,1);
        currentTillTime.set(Calendar.DAY_OF_MONTH,1);
        currentTillTime.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
        currentTillTime.set(Calendar.MINUTE,0);
        currentTillTime.set(Calendar.SECOND,0);
        validStartTime.setTime(currentTillTime.getTime());
        validStartTime.add(Calendar.MONTH,-1);
        break;
      case 31104000:
        currentTillTime.add(Calendar.YEAR,1);
        currentTillTime.set(Calendar.MONTH,Calendar.JANUARY);
        currentTillTime.set(Calendar.DAY_OF_MONTH,1);
        currentTillTime.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
        currentTillTime.set(Calendar.MINUTE,0);
        currentTillTime.set(Calendar.SECOND,0);
        validStartTime.setTime(currentTillTime.getTime());
        validStartTime.add(Calendar.YEAR,-1);
        break;
    }
  }

  /**
   * Uses calendar arithmetic, so month and year buckets follow real month and year lengths.
   */
  protected void stepTime(DataRow data)
  {
    if (period==31104000)
    {
      currentTillTime.add(Calendar.YEAR,1);
    } else if (period==2592000) {
      currentTillTime.add(Calendar.MONTH,1);
    } else if (period==604800) {
      currentTillTime.add(Calendar.WEEK_OF_YEAR,1);
    } else if (period==86400) {
      currentTillTime.add(Calendar.DAY_OF_YEAR,1);
    } else if (period==172800) {
      currentTillTime.add(Calendar.DAY_OF_YEAR,2);
    } else if (period==7200) {
      currentTillTime.add(Calendar.HOUR_OF_DAY,2);
    } else if (period==3600) {
      currentTillTime.add(Calendar.HOUR_OF_DAY,1);
    } else if (period==1800) {
      currentTillTime.add(Calendar.MINUTE,30);
    } else if (period==900) {
      currentTillTime.add(Calendar.MINUTE,15);
    } else if (period==300) {
      currentTillTime.add(Calendar.MINUTE,5);
    } else if (period==60) {
      currentTillTime.add(Calendar.MINUTE, 1);
    }
  }

  /**
   * Selects buckets with from < end <= till; e.g. with period 900, from 10:00 and till 10:30 give
   * the buckets ending 10:15 and 10:30 but not the one ending 10:00.
   */
  public ArrayList<DataRow> dataList(long from, long till)
  {
    ArrayList<DataRow> list = new ArrayList<DataRow>();
    long tv;
    for (DataRow t : dataList)
    {
      tv=t.getTime();
      if ((tv>from) && (tv<=till))
      {
        list.add(t);
      }
    }
    return list;
  }

  public void show()
  {
    for (DataRow t : dataList)
    {
      Debug.println("tv:"+t);
    }
  }

  /**
   * Builds rows with values {1,2} every five minutes, from the day start hour on the 1st of this
   * month to the same hour on the 2nd, and sums them into 15-minute buckets. On a 24-hour day the
   * first row is dropped, 95 buckets hold {3,6}, and the last holds {2,4}.
   */
  public static void main(String [] args)
  {
    ArrayList<DataRow> list = new ArrayList<DataRow>();
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(System.currentTimeMillis());
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
    c.set(Calendar.DAY_OF_MONTH,1);
    c.set(Calendar.MILLISECOND,0);
    Calendar ct = Calendar.getInstance();
    ct.setTimeInMillis(System.currentTimeMillis());
    ct.set(Calendar.SECOND, 0);
    ct.set(Calendar.MINUTE, 0);
    ct.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
    ct.set(Calendar.DAY_OF_MONTH,2);
    ct.set(Calendar.MILLISECOND,0);
    long till = ct.getTimeInMillis();

    DataRow t = null;
    double values[] = {1,2};
    while (c.getTimeInMillis()<till)
    {
      t = new DataRow(c.getTimeInMillis(), values);
      list.add(t);
      c.add(Calendar.MINUTE,5);
      Debug.println("t:"+t);
    }
    DataRowCollector d = new DataRowCollector(900, list);
    d.show();
  }


}
