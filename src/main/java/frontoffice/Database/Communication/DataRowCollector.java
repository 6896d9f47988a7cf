/*
 * Groups time-stamped rows into calendar buckets of a given length in seconds and produces one
 * output row per bucket, stamped at the bucket's end. The constructor sorts the input by time and
 * sets the first bucket end from the earliest row in initCurrentTillTime. It then feeds every row
 * to add, inserting rows built from only a timestamp so that buckets no input row reaches still
 * get closed. add keeps per-channel accumulators across calls: summable channels are added up and
 * the others are averaged. When a row reaches the bucket end, the totals are written out, zeroed,
 * and stepTime moves the end forward; dataList later returns the finished buckets inside a time
 * window.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.Debug;
import frontoffice.Database.FODate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * An instance does all its work in the constructor, so its output is fixed once it is built.
 */
public class DataRowCollector {
    
    /**
     * Finished buckets in time order, each stamped with the end of its bucket.
     */
    ArrayList<DataRow> dataList = new ArrayList<DataRow>();
    /**
     * End of the bucket currently being filled; it stays null only when the input list was empty.
     */
    Calendar currentTillTime = null;
    /**
     * Start of the first bucket, one period before its end; init uses it to decide whether the
     * first row is dropped.
     */
    Calendar validStartTime = null;
    /**
     * Bucket length in seconds. Only the values handled in initCurrentTillTime and stepTime move
     * the bucket end.
     */
    int period = 0;
    /**
     * Number of rows added to the open bucket so far; add uses it as the weight of the old mean.
     */
    double addCount = 0;
    /**
     * Cache from channel number to whether that channel is summed (true) or averaged (false).
     */
    HashMap<Integer,Boolean> canSum = new HashMap<Integer,Boolean>();
    /**
     * Per-channel running total or running mean of the open bucket. A key stays once seen, so that
     * channel appears in every later bucket.
     */
    HashMap<Integer,Double> sum = new HashMap<Integer,Double>();
    DataRow value = null;
    int dataType = 0;
    long tillTime = 0;
    ArrayList<DataRow> list = null;
    int colCount = 0;
    double[] dummyData = null;
    
    Device device = null;
    
    /**
     * The list is sorted in place and may lose its first element in init, so the caller's list is
     * changed.
     */
    public DataRowCollector(Device device,int period,ArrayList<DataRow> list) {
        this.period = period;
        this.list = list;
        this.device = device;
        sortByTime(list);
        init();
    }

    /**
     * Runs in a fixed order: fill the canSum cache from the first row, set the first bucket end,
     * then feed all rows. add dereferences currentTillTime, so it must not run before
     * initCurrentTillTime.
     */
    public void init() {
        DataRow dummy = null;
        if (list.size() > 0) {
            dummy = list.get(0);
            if (device != null) {
                int i = 0;
                Channel channel = null;
                // Channels that the device does not know are treated as summable.
                for (int nr : dummy.channelNrs()) {
                    channel = device.getChannel(nr);
                    if (channel != null) {
                        canSum.put(channel.getChannelNr(),channel.canSum());
                    }
                    else
                        canSum.put(nr,true);
                    i++;
                }
            }
            initCurrentTillTime(dummy);
            // The first row is dropped only when rounding placed it at or before its bucket's
            // start. With period 900, a first row at 10:00:00.000 gets end 10:15 and start 10:00,
            // so it is removed. With period 3600, the same row gets end 10:00 and is kept.
            if (dummy.getTime() <= validStartTime.getTimeInMillis()) // bei gleicher Zeit wird der Eintrag übersprungen?? 
                list.remove(0);
        }
        // Example with period 900, open end 10:15 and next row at 10:50. Fillers at 10:15, 10:30
        // and 10:45 each close a bucket. The filler at 11:00 is not before 10:50, so the loop
        // stops, and the 10:50 row goes into the bucket ending 11:00.
        for (DataRow d : list) {
            if (currentTillTime != null &&
                    currentTillTime.getTimeInMillis() < d.getTime()) {
                dummy = new DataRow(currentTillTime.getTimeInMillis());
                // Each filler is stamped exactly at the current end, so add closes that bucket and
                // advances the end before the next filler is built.
                while (dummy.getTime() < d.getTime()) {
                    add(dummy);
                    dummy = new DataRow(currentTillTime.getTimeInMillis());
                }
            }
            add(d);
        }
        // A final filler closes the last, partly filled bucket, which no input row reaches.
        if (currentTillTime != null) {
            dummy = new DataRow(currentTillTime.getTimeInMillis());
            add(dummy);
        }
    }

    /**
     * Orders rows by timestamp ascending, in place.
     */
    protected static void sortByTime(ArrayList<DataRow> list) {
        Comparator<DataRow> myComparator = new Comparator<DataRow>() { 
            public int compare (DataRow o1, DataRow o2)
            { 
                // Rows with equal times compare equal. Collections.sort is stable, so those rows
                // keep their input order.
                return Long.compare(o1.getTime(), o2.getTime());
            } 
        };
        Collections.sort(list,myComparator);
    }

    /**
     * Falls back to true when neither the cache nor the device knows the channel; that fallback
     * result is not cached.
     */
    public boolean canSumChannel(int channelNr) {
        boolean ret = true;
        Boolean b = canSum.get(channelNr);
        if (b != null) 
            ret = b.booleanValue();
        else 
            if (device != null) {
            Channel channel = device.getChannel(channelNr);
            if (channel != null) { 
                canSum.put(channel.getChannelNr(),channel.canSum());
                ret = channel.canSum();
            }
        }
        return ret;
    }

    /**
     * Accumulates one row into the open bucket and emits the bucket when the row's time reaches
     * its end.
     */
    protected void add(DataRow data) {
        Boolean canSumChannel = null;
        Double mySum = null;
        for(ChannelRow channelRow : data.channelRows()) {
            if (canSumChannel(channelRow.getChannelNr())) {
                mySum = sum.get(channelRow.getChannelNr());
                if (mySum == null) {
                    mySum = new Double(channelRow.getValue());
                    sum.put(channelRow.getChannelNr(),mySum);
                }
                else {
                    sum.put(channelRow.getChannelNr(),(Double)(mySum + channelRow.getValue()));
                }
            }
            else { // mittelwert bilden
                // Averaged channels keep an incremental mean. With a mean of 2 after one row
                // (addCount 1), a new value 5 gives (2*1+5)/2 = 3.5. After a reset the stored 0
                // has weight 0, so the next value becomes the mean.
                mySum = sum.get(channelRow.getChannelNr());
                if (mySum == null) {
                    mySum = new Double(channelRow.getValue());
                    sum.put(channelRow.getChannelNr(),mySum);
                }
                else {
                    sum.put(channelRow.getChannelNr(),(Double)((mySum * addCount + channelRow.getValue())/(addCount + 1)));
                }
            }
        }
        // Counted before the boundary check, so a row that closes a bucket is weighted as part of
        // it.
        addCount++;
        Date time = new Date(data.getTime());
        // The comparison is inclusive, so a row timed exactly at the end, such as 10:15:00 against
        // end 10:15, is counted in the bucket it closes.
        if (time.compareTo(currentTillTime.getTime()) >= 0) {
            // neuen eintrag anlegen
            addCount = 0;
            // The output row takes the bucket end as its time, not the time of the row that closed
            // it.
            long timeStamp = currentTillTime.getTime().getTime();
            value = new DataRow(timeStamp);
            for (Integer nr : sum.keySet()) {
                value.setValues(nr.intValue(),sum.get(nr).doubleValue());
                // Totals are zeroed rather than removed, so every channel seen once is emitted in
                // all later buckets, with 0 for a summed channel that gets no rows.
                sum.put(nr,new Double(0));
            }                
            dataList.add(value);
            // Moves the end by exactly one period; the row passed in does not affect the step.
            stepTime(data);
        }
        
    }


    /**
     * Rounds the first row's time up to the end of its bucket and sets validStartTime one period
     * earlier. In each case, a time already on the boundary keeps that boundary, because the
     * strict less-than only adds a period when the row is later.
     */
    protected void initCurrentTillTime(DataRow data) {
        currentTillTime = Calendar.getInstance();
        currentTillTime.setTimeInMillis(data.getTime());
        validStartTime = Calendar.getInstance();
        // auf addrate bezogen 
        currentTillTime.set(Calendar.MILLISECOND,0);
        currentTillTime.set(Calendar.MILLISECOND,0);
        // period in seconds
        switch (period) {
            case 60: 
                currentTillTime.set(Calendar.SECOND,0);
                if (currentTillTime.getTimeInMillis() < data.getTime())
                    currentTillTime.add(Calendar.MINUTE,1);
                validStartTime.setTime(currentTillTime.getTime());
                validStartTime.add(Calendar.MINUTE,-1);
                break;
            case 300: 
                int s = currentTillTime.get(Calendar.MINUTE);
                // Rounds the minute up to the next multiple of five; minute 7 becomes 7 + (5 - 2)
                // = 10.
                s = s + (5 - s % 5);
                currentTillTime.set(Calendar.MINUTE,s);
                currentTillTime.set(Calendar.SECOND,0);
                if (currentTillTime.getTimeInMillis() < data.getTime())
                    currentTillTime.add(Calendar.MINUTE,5);
                validStartTime.setTime(currentTillTime.getTime());
                validStartTime.add(Calendar.MINUTE,-5);
                break;
            case 900: 
                // Quarter-hour ends: minute 7 gives end 10:15, and minute 50 gives the next full
                // hour.
                if (currentTillTime.get(Calendar.MINUTE) <= 15) {
                    currentTillTime.set(Calendar.MINUTE,15);
                }
                else if (currentTillTime.get(Calendar.MINUTE) <= 30) {
                    currentTillTime.set(Calendar.MINUTE,30);
                }
                else if (currentTillTime.get(Calendar.MINUTE) <= 45) {
                    currentTillTime.set(Calendar.MINUTE,45);
                }
                else {
                    currentTillTime.set(Calendar.MINUTE,0);
                    currentTillTime.add(Calendar.HOUR_OF_DAY,1);
                }
                currentTillTime.set(Calendar.SECOND,0);
                if (currentTillTime.getTimeInMillis() < data.getTime())
                    currentTillTime.add(Calendar.MINUTE,15);
                validStartTime.setTime(currentTillTime.getTime());
                validStartTime.add(Calendar.MINUTE,-15);
                break;
            case 1800: 
                if (currentTillTime.get(Calendar.MINUTE) <= 30) {
                    currentTillTime.set(Calendar.MINUTE,30);
                }
                else {
                    currentTillTime.set(Calendar.MINUTE,0);
                    currentTillTime.add(Calendar.HOUR_OF_DAY,1);
                }
                currentTillTime.set(Calendar.SECOND,0);
                if (currentTillTime.getTimeInMillis() < data.getTime())
                    currentTillTime.add(Calendar.MINUTE,30);
                validStartTime.setTime(currentTillTime.getTime());
                validStartTime.add(Calendar.MINUTE,-30);
                break;
            case 3600: 
                currentTillTime.set(Calendar.MINUTE,0);
                currentTillTime.set(Calendar.SECOND,0);
                if (currentTillTime.getTimeInMillis() < data.getTime())
                    currentTillTime.add(Calendar.HOUR_OF_DAY,1);
                validStartTime.setTime(currentTillTime.getTime());
                validStartTime.add(Calendar.HOUR_OF_DAY,-1);
                break;
            case 7200: 
                // The hour is rounded down to an even hour and then moved two hours on; 13:xx
                // becomes 12 and then 14:00.
                currentTillTime.set(Calendar.HOUR_OF_DAY,currentTillTime.get(Calendar.HOUR_OF_DAY) - currentTillTime.get(Calendar.HOUR_OF_DAY)%2);
                currentTillTime.add(Calendar.HOUR_OF_DAY,2);
                if (currentTillTime.getTimeInMillis() < data.getTime())
                    currentTillTime.add(Calendar.DAY_OF_YEAR,2);
                currentTillTime.set(Calendar.MINUTE,0);
                currentTillTime.set(Calendar.SECOND,0);
                validStartTime.setTime(currentTillTime.getTime());
                validStartTime.add(Calendar.HOUR_OF_DAY,-2);
                break;
            case 86400: 
                // Day buckets end at the hour that FODate.getDayStartHour returns, not at
                // midnight.
                currentTillTime.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
                currentTillTime.set(Calendar.MINUTE,0);
                currentTillTime.set(Calendar.SECOND,0);
                if (currentTillTime.getTimeInMillis() < data.getTime())
                    currentTillTime.add(Calendar.DAY_OF_YEAR,1);
                validStartTime.setTime(currentTillTime.getTime());
                validStartTime.add(Calendar.DAY_OF_YEAR,-1);
                break;
            case 172800: 
                currentTillTime.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
                currentTillTime.set(Calendar.MINUTE,0);
                currentTillTime.set(Calendar.SECOND,0);
                if (currentTillTime.getTimeInMillis() < data.getTime())
                    currentTillTime.add(Calendar.DAY_OF_YEAR,2);
                validStartTime.setTime(currentTillTime.getTime());
                validStartTime.add(Calendar.DAY_OF_YEAR,-2);
                break;
            case 604800: 
                // Moves to the calendar's first day of the week, which depends on the default
                // locale.
                currentTillTime.set(Calendar.DAY_OF_WEEK,currentTillTime.getFirstDayOfWeek());
                currentTillTime.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
                currentTillTime.set(Calendar.MINUTE,0);
                currentTillTime.set(Calendar.SECOND,0);
                if (currentTillTime.getTimeInMillis() < data.getTime())
                    currentTillTime.add(Calendar.WEEK_OF_YEAR,1);
                validStartTime.setTime(currentTillTime.getTime());
                validStartTime.add(Calendar.WEEK_OF_YEAR,-1);
                break;
            case 2592000: 
                // Month buckets end on the first of the month at the day start hour; the month
                // step keeps varying month lengths right.
                currentTillTime.set(Calendar.DATE,1);
                currentTillTime.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
                currentTillTime.set(Calendar.MINUTE,0);
                currentTillTime.set(Calendar.SECOND,0);
                if (currentTillTime.getTimeInMillis() < data.getTime())
                    currentTillTime.add(Calendar.MONTH,1);
                validStartTime.setTime(currentTillTime.getTime());
                validStartTime.add(Calendar.MONTH,-1);
                break;
        }
    }

    /**
     * Advances the bucket end by one period using calendar fields, so days, weeks and months
     * follow the calendar rather than a fixed number of milliseconds.
     */
    protected void stepTime(DataRow data) {
        if (period == 2592000)
            currentTillTime.add(Calendar.MONTH,1);
        else if (period == 604800)
            currentTillTime.add(Calendar.WEEK_OF_YEAR,1);
        else if (period == 86400)
            currentTillTime.add(Calendar.DAY_OF_YEAR,1);
        else if (period == 172800)
            currentTillTime.add(Calendar.DAY_OF_YEAR,2);
        else if (period == 7200) {
            currentTillTime.add(Calendar.HOUR_OF_DAY,2);
        }
        else if (period == 3600)
            currentTillTime.add(Calendar.HOUR_OF_DAY,1);
        else if (period == 900)
            currentTillTime.add(Calendar.MINUTE,15);
        else if (period == 1800)
            currentTillTime.add(Calendar.MINUTE,30);
        else if (period == 300)
            currentTillTime.add(Calendar.MINUTE,5);
        else if (period == 60)
            currentTillTime.add(Calendar.MINUTE,1);
    }


    /**
     * Selects buckets with from < time <= till. Since buckets are stamped at their end, a window
     * of whole periods returns exactly the buckets inside it.
     */
    public ArrayList<DataRow> dataList(long from,long till) {
        ArrayList<DataRow> list = new ArrayList<DataRow>();
        for (DataRow t : dataList) {
            if (t.getTime() > from &&
                t.getTime() <= till)
                list.add(t);
        }
        return list;
    }

    /**
     * Prints every finished bucket through Debug.
     */
    public void show() {
        for (DataRow t: dataList) {
            Debug.println("tv:" + t);
        }
    }

    /**
     * Builds rows every five minutes, each with value 1 on channel 1, from the start of this
     * month's first day up to its second day. It then buckets them into quarter hours without a
     * device, so channel 1 is summed.
     */
    public static void main(String[] args) {
        ArrayList<DataRow> list = new ArrayList<DataRow>();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.HOUR_OF_DAY,0);
        // The row at 00:00 of day 1 lies on its bucket's start and is dropped in init. The rows at
        // 00:05, 00:10 and 00:15 then give 3 for the bucket ending 00:15.
        c.set(Calendar.DATE,1);
        c.set(Calendar.MILLISECOND,0);
        
        Calendar ct = Calendar.getInstance();
        ct.setTimeInMillis(System.currentTimeMillis());
        ct.set(Calendar.SECOND,0);
        ct.set(Calendar.MINUTE,0);
        ct.set(Calendar.HOUR_OF_DAY,0);
        ct.set(Calendar.DATE,2);
        ct.set(Calendar.MILLISECOND,0);
        long till = ct.getTimeInMillis();

        DataRow t = null;
        double [] c2 = new double[]{1,2};
        while (c.getTimeInMillis() < till) {
            t = new DataRow(c.getTimeInMillis());
            t.setValues(1,(double)1);
            list.add(t);
            c.add(Calendar.MINUTE,5);
            Debug.println("t:" + t);
        }
        DataRowCollector d = new DataRowCollector(null,900,list);
        d.show();
    }





}
