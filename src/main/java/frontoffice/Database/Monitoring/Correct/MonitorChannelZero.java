/*
 * Finds readings of each monitored channel that are zero, or negative when that option is set, and
 * replaces their corrected value with a substitute marked with the zero correction type. check
 * walks every monitoring object from its last check time and picks the meter or the default
 * correction by channel type. It writes an event for each stored correction and then moves the
 * last check time forward. The substitute starts from one of three modes chosen once in init: the
 * nearest valid earlier reading, the fixed CV parameter, or a value from WeekDataCreator around
 * the reading's time. testResetFlag undoes stored corrections, and main resets and then runs a
 * check against a test monitoring.
 */
package frontoffice.Database.Monitoring.Correct;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.ChannelDataSet;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;
import frontoffice.Gui.CheckData.ChannelGap.WeekDataCreator;

import java.util.ArrayList;
import java.util.Calendar;

public class MonitorChannelZero extends BasicMonitor
{
  /**
   * Last substitute computed; check reads it right after a correction to put it into the event, so
   * each correction method sets it before returning. In fixed mode init preloads CV here, but both
   * correction methods read CV again anyway.
   */
  private double correctValue = 0;
  /**
   * Mode flags set only by init; when both are false the WeekDataCreator mode is used.
   */
  private boolean typeFix = false;
  private boolean typeBeforeValue = false;
  /**
   * When true, isError also treats negative values as errors; zero is an error in every mode.
   */
  private boolean minusValuesAlso = false;
  public MonitorChannelZero(Monitoring monitoring)
  {
    super(monitoring);
    init();
  }
  /**
   * Returns true for exactly 0 and, only if minusValuesAlso is set, for negatives; with the flag
   * off -3 is not an error, and positive values never are.
   */
  public boolean isError(double value)
  {
    boolean ret = false;
    if(value == 0)
    {
      ret = true; // all zero is error
    }
    else if(value < 0)
    {
      if(minusValuesAlso)
      {
        ret = true; // minus value are error
      }
    }
    return ret;
  }

  @Override
  public void check()
  {
    try
    {
      Channel channel = null;
      ArrayList<MonitoringObject> list = monitoring.monitoringObjects();
      //-- calc count forprogress bar
      int maxCount = 0;
      maxCount += list.size();
      setMax(maxCount);
      // Upper end of every fetch window, taken once so all channels in this run share the same
      // end.
      long time = System.currentTimeMillis();
      long peakTime = 0;
      double lastValue = 0;
      ArrayList<ChannelDataSet> dataList = null;
      int count = 0;
      long startTime = 0;
      boolean hasCorrected = false;
      for(MonitoringObject monitoringObject : list) // all monitored channels
      {
        channel = monitoringObject.getChannel();       // get channel for message
        checkLast(monitoringObject); // check last date for initial
        startTime = monitoringObject.getLastCheck();
        monitorProgress(++count);
        peakTime = 0;
        // get all and check for correct values
        dataList = channel.getDevice().channelDataSets(channel.getChannelNr(),startTime - (channel.getPeriod() * 1000L * 2L), time); // two periods before to check start correct
        if(channel.getType() == Channel.TYPE_METERCOUNT) // meter channel
        {
          int index = 0;
          for(ChannelDataSet ds : dataList)
          {
            // Only uncorrected readings are tested, so the part of the window already covered by
            // the previous run is not corrected twice.
            if(ds.getCorrectedType() == ChannelData.CORRECT_TYPE_NONE)
            {
              if(isError(ds.getCorrectedValue()))
              {
                peakTime = ds.getTimeStamp();
                // The correction methods get the whole list and the index because they search for
                // neighbours on both sides of the error.
                hasCorrected = correctMeterCount(channel, dataList, index);
                if(peakTime > 0 && hasCorrected)
                {
                  // The event carries correctValue, the substitute just computed, not the
                  // erroneous reading.
                  writeEvent("CHANNEL_CORRECT_ZERO",MonitoringEvent.EVENT_CHANNEL_CORRECT_ZERO, monitoringObject, channel, peakTime, correctValue);
                  Debug.p("CorrectMeter:" + Toolbox.getTimeString(ds.getTimeStamp()) + " " + ds.getCorrectedValue());
                }
              }
            }
            index++;
          }
        }
        else
        {
          int index = 0;
          for(ChannelDataSet ds : dataList)
          {
            if(ds.getCorrectedType() == ChannelData.CORRECT_TYPE_NONE)
            {
              if(isError(ds.getCorrectedValue()))
              {
                peakTime = ds.getTimeStamp();
                Debug.p("Correct:" + Toolbox.getTimeString(ds.getTimeStamp()) + " " + ds.getCorrectedValue());
                hasCorrected = correctValueDefault(channel, dataList, index);
                if(peakTime > 0 && hasCorrected)
                {
                  writeEvent("CHANNEL_CORRECT_ZERO",MonitoringEvent.EVENT_CHANNEL_CORRECT_ZERO, monitoringObject, channel, peakTime, correctValue);
                }
              }
            }
            index++;
          }
        }
        // An empty window leaves the last check time unchanged, so the next run starts from the
        // same point.
        if(dataList.size() > 0)
        {
          monitoringObject.setLastCheck(dataList.get(dataList.size() - 1).getTimeStamp()); // set last checked date to last received value
          monitoringObject.store();  // store last checked date
        }
      }
    }
    catch(Exception ex)
    {
      // Any failure ends the whole run: the remaining monitoring objects are not checked and the
      // failing one keeps its old last check time.
      ex.printStackTrace();
    }
  }
  //-- correct a meter value, kept between the valid values before and after
  public boolean correctMeterCount(Channel channel, ArrayList<ChannelDataSet> list, int index) throws Exception
  {
    boolean hasCorrected = false;
    ChannelDataSet d = list.get(index);  // get error ds also for start
    ChannelDataSet ds1 = null;
    ChannelDataSet ds2 = null;
    ds1 = geValidBefore(list, index);
    ds2 = geValidAfter(list, index);

    // The mode comes from init(). In before-value mode the field is reset first, so a missing
    // neighbour leaves 0 and nothing is stored. In fixed mode the field is set to CV again.
    if(typeBeforeValue)
    {
      correctValue = 0;
      if(ds1 != null)
      {
        correctValue = ds1.getCorrectedValue();
      }
    }
    else if(!typeFix)
    {
      // Week-data mode: WeekDataCreator is built for a span of two periods on each side of the
      // error and asked for a value at its timestamp.
      WeekDataCreator w = new WeekDataCreator(channel,d.getTimeStamp() - ((2 * channel.getPeriod()) * 1000L),d.getTimeStamp() + ((2 * channel.getPeriod()) * 1000L));
      correctValue = w.getValue(d.getTimeStamp());
    }
    else
    {
      correctValue = monitoring.getParaDouble("CV"); // fixed correction value
    }

    Debug.p(Toolbox.getTimeString(d.getTimeStamp()) + " " + correctValue);
    if((correctValue != 0) && (ds1 != null) && (ds2 != null))
    {
      // Otherwise the midpoint is used: neighbours 100 and 110 with a candidate of 120 give 105.
      // If the earlier neighbour is larger than the later one, no candidate passes both bounds and
      // the midpoint is always taken.
      if((correctValue >= ds1.getCorrectedValue())  && (correctValue <= ds2.getCorrectedValue()))
      {
        // ok correct value in range
      }
      else
      {
        correctValue = (ds1.getCorrectedValue() + ds2.getCorrectedValue()) / 2; // calculate middle
      }
      // The correction is written through the reading's ChannelData and stored at once; check
      // writes the event afterwards.
      d.getChannelData().setCorrectedValue(correctValue);
      d.getChannelData().setCorrectedType(ChannelData.CORRECT_TYPE_ZERO);
      d.getChannelData().store();
      hasCorrected = true;
    }
    return hasCorrected;
  }
  /**
   * Same modes as correctMeterCount, but the candidate is not checked against neighbours. Any
   * candidate that is no error itself is stored with corrected type 6.
   */
  public boolean correctValueDefault(Channel channel, ArrayList<ChannelDataSet> list, int index) throws Exception
  {
    boolean hasCorrected = false;
    ChannelDataSet d = list.get(index);
    ChannelDataSet ds1 = null;
    if(typeBeforeValue)
    {
      correctValue = 0;
      ds1 = geValidBefore(list, index);
      if(ds1 != null)
      {
        correctValue = ds1.getCorrectedValue();
      }
        else if(index >= 1)
        { //else take previous
          ds1 = list.get(index - 1);
          correctValue = ds1.getCorrectedValue();
        }
    }
    else if(!typeFix)
    {
      WeekDataCreator w = new WeekDataCreator(channel,d.getTimeStamp() - ((2 * channel.getPeriod()) * 1000L),d.getTimeStamp() + ((2 * channel.getPeriod()) * 1000L));
      correctValue = w.getValue(d.getTimeStamp());
    }
    else
    {
      correctValue = monitoring.getParaDouble("CV"); // fixed correction value
    }

    // The candidate is tested with the same isError rule as the readings, so a 0 from an absent
    // neighbour, or a negative when minusValuesAlso is set, is never stored.
    if(!isError(correctValue))
    {
      d.getChannelData().setCorrectedValue(correctValue);
      d.getChannelData().setCorrectedType(ChannelData.CORRECT_TYPE_ZERO);
      d.getChannelData().store();
      hasCorrected = true;
    }
    return hasCorrected;
  }

  //-- search backwards for the first valid value
  public ChannelDataSet geValidBefore(ArrayList<ChannelDataSet> list, int index)
  {
    ChannelDataSet ret = null;
    int i = 1;
    while((index - i >= 0) && (ret == null)) 
    {
      ret = list.get(index - i);
      if(isError(ret.getCorrectedValue()))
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
      if(isError(ret.getCorrectedValue()))
      {
        ret = null; // not correct value
      }
      i++;
    }
    return ret;
  }

  public void init()
  {
    // The minus option is only switched on here, never off, so calling init again cannot clear it.
    if(monitoring.getParaBoolean("PARA_MINUS_VALUES_TO"))
    {
      minusValuesAlso = true;
    }
    if(monitoring.getParaBoolean("CTF"))
    {
      correctValue = monitoring.getParaDouble("CV"); // fixed correction value
      typeFix = true;
      typeBeforeValue = false;
    }
    else if(monitoring.getParaBoolean("CBV"))
    {
      typeFix = false;
      typeBeforeValue = true;
    }
    else
    {
      typeBeforeValue = false;
      typeFix = false;
    }
  }

  /**
   * Undoes corrections in the window from one period before each object's last check up to now:
   * every reading whose corrected type is not NONE, whichever monitor set it, gets type NONE and a
   * corrected value recomputed from its raw value. Objects are taken from monitoringObjectsReload
   * rather than monitoringObjects.
   */
  public void testResetFlag()
  {
    ArrayList<ChannelDataSet> dataList = null;
    Channel channel = null;
    long startTime = 0;
    try
    {
      ArrayList<MonitoringObject> list = monitoring.monitoringObjectsReload();
      long currentTime = System.currentTimeMillis();
      for(MonitoringObject monitoringObject : list)
      {
        startTime = monitoringObject.getLastCheck();
        channel = monitoringObject.getChannel();
        dataList = channel.getDevice().channelDataSets(channel.getChannelNr(),startTime - (channel.getPeriod() * 1000L), currentTime); // last period before to check start correct
        
        for(ChannelDataSet ds : dataList)
        {
          if(ds.getChannelData().getCorrectedType() != ChannelData.CORRECT_TYPE_NONE)
          {
            ds.getChannelData().setCorrectedType(ChannelData.CORRECT_TYPE_NONE);
            // Same scaling as an uncorrected reading: raw 40 with offset 2 and factor 0.5 gives
            // (40 + 2) * 0.5 = 21.
            ds.getChannelData().setCorrectedValue((ds.getValue() + channel.getOffset()) * channel.getFactor());
            ds.getChannelData().store();
          }
        }
      }
    }
    catch(Exception e)
    {
      // A failure stops the reset for all remaining objects.
      e.printStackTrace();
    }
  }

  /**
   * Manual test run: loads the monitoring named TestU2, rewinds each object's last check to a
   * fixed point, resets earlier corrections and then calls the inherited execute.
   */
  public static void main(String[] args)
  {
    Debug.init();
    try
    {
      DBFactory factory = TestFactory.getFactory();

      Monitoring monitoring = Monitoring.find(factory, "TestU2");
      Calendar c = Calendar.getInstance();
      c.set(Calendar.YEAR, 2016);
      c.set(Calendar.MONTH, Calendar.MARCH);
      c.set(Calendar.DAY_OF_MONTH, 1);
      c.set(Calendar.HOUR_OF_DAY, 0);
      // Only fields down to MINUTE are set, so seconds and milliseconds keep the values of the
      // current time.
      c.set(Calendar.MINUTE, 0);

      for(MonitoringObject o : monitoring.monitoringObjects())
      {
        // The rewound time is stored before the monitor is built, so both the reset and the check
        // start from it.
        o.setLastCheck(c.getTimeInMillis());
        o.store();
      }
      Debug.println("Check");

      MonitorChannelZero m = new MonitorChannelZero(monitoring);
      Debug.println("Reset");
      m.testResetFlag();
      Debug.println("Exec");
      m.execute(); // check now
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
}
