/*
 * Finds readings on every channel of each monitored device that lie outside the MINV to MAXV range
 * and writes a corrected value marked with the peak correction type. For meter channels the range
 * is applied to the step between consecutive readings, and out-of-range steps are replaced by
 * linear interpolation in checkMeterCount. For other channels it is applied to each value, and
 * correctValueDefault substitutes a neighbour midpoint, the previous reading or the fixed CV
 * parameter. check walks devices from their last check time, writes an event per correction and
 * advances the device's last check time; init reads bounds and mode once.
 */
package frontoffice.Database.Monitoring.Correct;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.ChannelDataSet;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Debug;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.Toolbox;

import java.util.ArrayList;

public class MonitorDevicePeak extends BasicMonitor
{
  /**
   * Bounds from MINV and MAXV; they limit absolute values for non-meter channels and the scaled
   * step between readings for meter channels.
   */
  private double maxValue = 0;
  private double minValue = 0;
  /**
   * In fixed mode this keeps the CV value from init for the whole run; otherwise
   * correctValueDefault overwrites it for each reading.
   */
  private double correctValue = 0;
  private boolean typeFix = false;
  private MonitoringEvent lastEvent = null;
  public MonitorDevicePeak(Monitoring monitoring)
  {
    super(monitoring);
    init();
  }

  @Override
  public void check()
  {
    try
    {
      Device device = null;
      ArrayList<MonitoringObject> list = monitoring.monitoringObjects();
      //-- calc count forprogress bar
      int maxCount = 0;
      for(MonitoringObject monitoringObject : list)
      {
        maxCount += monitoringObject.getDevice().channels().size();
      }
      setMax(maxCount);
      long currentTime = System.currentTimeMillis();
      long time = System.currentTimeMillis();
      lastEvent = null;
      long peakTime = 0;
      double lastValue = 0;
      ChannelDataSet rDs = null;
      ArrayList<ChannelDataSet> dataList = null;
      int count = 0;
      long startTime = 0;
      boolean hasCorrected = false;
      for(MonitoringObject monitoringObject : list) // all monitored devices
      {
        monitorProgress(++count);
        device = monitoringObject.getDevice(); // get devic for data
        checkLast(monitoringObject); // check last date for initial
        startTime = monitoringObject.getLastCheck();
        for(Channel channel : device.channels()) // check all channels
        {
          monitorProgress(++count);
          lastEvent = getLastEvent(channel, 11); //DEVICE_CORRECT_PEAK
          peakTime = 0;
                    // get all and check for correct values
          dataList = device.channelDataSets(channel.getChannelNr(),startTime - (channel.getPeriod() * 1000L), time); // last period before to check start correct
          if(channel.getType() == Channel.TYPE_METERCOUNT) // meter channel
          {
            //-- check up and down counter
            int posCount = 0;
            // Compares raw values: each rise adds one and each fall subtracts one, so readings 10,
            // 12, 11, 15 give +1 -1 +1 = 1 and the step check runs. Equal neighbours change
            // nothing; a series with as many falls as rises, or more, skips the step check.
            ChannelDataSet b = null;
            for(ChannelDataSet ds : dataList)
            {
              if(b != null)
              {
                if(ds.getValue() > b.getValue())
                {
                  posCount++;
                }
                else if(ds.getValue() < b.getValue())
                {
                  posCount--;
                }
              }
              b = ds;
            }
            if(posCount > 0)
            {
              if(checkMeterCount(channel, monitoringObject, dataList))
              {
                // After interpolation the list is fetched again so it carries the stored
                // corrections; this list is also what sets the last check time below when this
                // channel is the device's last.
                dataList = channel.getDevice().channelDataSets(channel.getChannelNr(),startTime - (channel.getPeriod() * 1000L), currentTime);
              }
            }
          }
          else
          {
            int index = 0;
            for(ChannelDataSet ds : dataList)
            {
              if(ds.getCorrectedType() == ChannelData.CORRECT_TYPE_NONE)
              {
                // Only uncorrected readings are tested, so values already set by an earlier run in
                // the overlapping period are left alone.
                if((ds.getCorrectedValue() < minValue) || (ds.getCorrectedValue() > maxValue))
                {
                  peakTime = ds.getTimeStamp();
                  // The original value is kept before correcting, so the event reports the peak
                  // that was replaced rather than the substitute.
                  lastValue = ds.getCorrectedValue();
                  Debug.p("Correct:" + Toolbox.getTimeString(ds.getTimeStamp()) + " " + ds.getCorrectedValue() + " min:" + minValue + " max:" + maxValue);
                  hasCorrected = correctValueDefault(channel, dataList, index);
                  if(peakTime > 0 && hasCorrected)
                  {
                    writeEvent("DEVICE_CORRECT_PEAK",MonitoringEvent.EVENT_DEVICE_CORRECT_PEAK, monitoringObject, channel, peakTime, lastValue);
                  }
                }
              }
              index++;
            }
          }
        }
        // dataList still holds the data of the device's last channel, so that channel's newest
        // timestamp becomes the device's last check time.
        if(dataList.size() > 0)
        {
          monitoringObject.setLastCheck(dataList.get(dataList.size() - 1).getTimeStamp()); // set last checked date to last received value
          monitoringObject.store();  // store last checked date
        }
      }
    }
    catch(Exception ex)
    {
      // A failure ends the run for all remaining devices and leaves the failing device's last
      // check time unchanged.
      ex.printStackTrace();
    }
  }
  //-- interpolate meter values whose step is out of range
  public boolean checkMeterCount(Channel channel, MonitoringObject monitoringObject, ArrayList<ChannelDataSet> dataList)
  {
    boolean ret = false;
    ChannelDataSet before = null;
    ChannelDataSet current = null;
    ChannelDataSet next = null;
    try
    {
      double v = 0;
      for(int index = 1; index  < dataList.size(); index++)
      {
        before = dataList.get(index - 1);
        current = dataList.get(index);
        if((before.getCorrectedType() != ChannelData.CORRECT_TYPE_PEAK) &&
                (current.getCorrectedType() != ChannelData.CORRECT_TYPE_PEAK))
        {
          v = getValue(channel, current, before);
          if((v < minValue) || (v > maxValue))
          {
            Debug.println(index + ": " + Toolbox.getTimeString(current.getTimeStamp()) + "  Value:" + v + " current:" + current.getValue());
            // getNextValid starts at the reading before the bad step and returns the start of the
            // first in-range step after it, or -1, which skips the correction.
            int nextValidIndex = getNextValid(channel, index - 1, dataList);
            if(nextValidIndex > index) // next valid 
            {
              next = dataList.get(nextValidIndex);
              // Example with bounds 0 to 50 and factor 1: raw 100 at index 4, a spike of 500 at 5,
              // then 130 at 6 and 140 at 7. Steps 4 to 5 and 5 to 6 are out of range and 6 to 7 is
              // in range, so nextValidIndex is 6, difValue is (130 - 100) / (6 - 5 + 1) = 15, and
              // index 5 gets the raw value 115.
              double difValue = (next.getValue() - before.getValue())/(nextValidIndex - index + 1);
              double correctValue = before.getValue();
              Debug.println("Index:" + index + " " + nextValidIndex);
              // Every reading from index up to, but not including, nextValidIndex gets the next
              // interpolated raw value, scaled with offset and factor; the reading at
              // nextValidIndex keeps its value. The loop shares index with the outer for loop, so
              // checking resumes after the corrected run.
              while(index < nextValidIndex)
              {
                Debug.println("CorrectIndex:" + index);
                correctValue += difValue; // add now value on diff
                current = dataList.get(index);
                current.getChannelData().setCorrectedType(ChannelData.CORRECT_TYPE_PEAK);
                current.getChannelData().setCorrectedValue((correctValue + channel.getOffset()) * channel.getFactor());
                current.getChannelData().store();
                writeEvent("CHANNEL_CORRECT_PEAK",MonitoringEvent.EVENT_CHANNEL_CORRECT_PEAK, monitoringObject, channel, current.getTimeStamp(), current.getCorrectedValue());
                ret = true;
                index++; // next index
              }
            }
            
          }
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return ret;
  }
  /**
   * Walks consecutive pairs from startIndex and returns the index of the first reading whose step
   * to the next one is in range, or -1 if there is none. The last reading is never the upper end
   * of a tested pair because the loop stops at size - 2; an index error is caught and also yields
   * -1.
   */
  public int getNextValid(Channel channel, int startIndex, ArrayList<ChannelDataSet> dataList)
  {
    int ret = -1;
    ChannelDataSet before = null;
    ChannelDataSet current = null;
    try
    {
      before = dataList.get(startIndex);
      double v = 0;
      for(int index = startIndex + 1; index  < dataList.size()-1; index++)
      {
      	current = dataList.get(index);
        v = getValue(channel, current, before);
        if((v >= minValue) && (v <= maxValue))
        {
          ret = index -1; // use index value
          break;
        }
        before = current;
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return ret;
  }
  /**
   * Scaled difference between two readings; the offset cancels, so it equals factor times the raw
   * difference, e.g. raw 120 after 100 with factor 0.5 gives 10.
   */
  public double getValue(Channel channel, ChannelDataSet current, ChannelDataSet before)
  {
    return ((current.getValue() + channel.getOffset()) * channel.getFactor()) - ((before.getValue() + channel.getOffset()) * channel.getFactor()); // difference of each value difference
  }
  /**
   * Returns true only once the matching ChannelData of the stored DataSet is written. Outside
   * fixed mode the candidate is the midpoint of the nearest in-range neighbours, e.g. 50 and 70
   * give 60, or, lacking one of them, the previous reading's corrected value.
   */
  public boolean correctValueDefault(Channel channel, ArrayList<ChannelDataSet> list, int index) throws Exception
  {
    boolean hasCorrected = false;
    ChannelDataSet d = list.get(index);
    ChannelDataSet ds1 = null;
    if(!typeFix)
    {
      correctValue = 0;
      ds1 = geValidBefore(list, index);
      ChannelDataSet ds2 = geValidAfter(list, index);
      if((ds1 != null) && (ds2 != null))
      {
        correctValue = (ds1.getCorrectedValue() + ds2.getCorrectedValue()) / 2; // calculate middle
      }
      else  if(index >= 1)
      { //else take previous
        ds1 = list.get(index - 1);
        correctValue = ds1.getCorrectedValue();
      }
    }

    // The candidate must itself be in range; with no earlier reading at all, as at index 0 outside
    // fixed mode, nothing is stored. In fixed mode a CV outside the bounds is never stored.
    if((ds1 != null || typeFix) && (correctValue >= minValue) && (correctValue <= maxValue))
    {
      d.getChannelData().setCorrectedValue(correctValue);
      d.getChannelData().setCorrectedType(ChannelData.CORRECT_TYPE_PEAK);
      // The change on d is not stored directly; the DataSet is loaded by id through factory and
      // the ChannelData with the same channel number is updated and stored, so hasCorrected stays
      // false when none matches.
      DataSet ds = DataSet.get(factory, d.getDataSetID());
      for(Object o : ds.channelDatas())
      {
        ChannelData cd = (ChannelData) o;
        if(cd.getChannelNr() == channel.getChannelNr())
        {
          cd.setCorrectedType(ChannelData.CORRECT_TYPE_PEAK);
          cd.setCorrectedValue(correctValue);
          cd.store();
          hasCorrected = true;
          break;
        }
      }
    }
    return hasCorrected;
  }
  //-- search backwards for the first value in range
  public ChannelDataSet geValidBefore(ArrayList<ChannelDataSet> list, int index)
  {
    ChannelDataSet ret = null;
    int i = 1;
    while((index - i >= 0) && (ret == null)) // check for first value
    {
      ret = list.get(index - i);
      if((ret.getCorrectedValue() < minValue) || (ret.getCorrectedValue() > maxValue))
      {
        ret = null; // not correct value
      }
      i++;
    }
    return ret;
  }
  public ChannelDataSet geValidAfter(ArrayList<ChannelDataSet> list, int index)
  {
    ChannelDataSet ret = null;
    int i = 1;
    while((index + i <list.size()) && (ret == null)) // check for last value
    {
      ret = list.get(index + i);
      if((ret.getCorrectedValue() < minValue) || (ret.getCorrectedValue() > maxValue))
      {
        ret = null; // not correct value
      }
      i++;
    }
    return ret;
  }

  public void init()
  {
    minValue = monitoring.getParaDouble("MINV");
    maxValue = monitoring.getParaDouble("MAXV");
    if(monitoring.getParaBoolean("CTF"))
    {
      correctValue = monitoring.getParaDouble("CV"); // fixed correction value
      typeFix = true;
    }
    else
    {
      typeFix = false;
    }
  }
}
