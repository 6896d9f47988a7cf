/*
 * Finds zero readings, and negative ones when configured, on every channel of each monitored
 * device, and overwrites them with a corrected value stored back on the reading. check walks the
 * monitoring objects and fetches each channel's readings since the object's last check. It hands
 * each uncorrected error to correctMeterCount for meter-count channels or to correctValueDefault
 * for the others. The replacement is a WeekDataCreator estimate or the fixed "CV" parameter, and
 * the correctValue field carries it from the correct method to the event written right after.
 * testResetFlag undoes earlier corrections, and main resets and then executes against a test
 * database.
 */
package frontoffice.Database.Monitoring.Correct;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.ChannelDataSet;
import frontoffice.Database.Communication.Device;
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

public class MonitorDeviceZero extends BasicMonitor {
  /**
   * Set per reading, to CV when typeFix is set, and reused as the event value.
   */
  private double correctValue = 0;
  /**
   * True when parameter "CTF" is set; both correct methods then take "CV" instead of building a
   * WeekDataCreator estimate.
   */
  private boolean typeFix = false;
  /**
   * Set from "PARA_MINUS_VALUES_TO"; when true, isError also treats negative readings as errors.
   */
  private boolean minusValuesAlso = false;

  /**
   * init reads the parameters here, so flags are fixed per instance and later parameter changes
   * need a new monitor.
   */
  public MonitorDeviceZero(Monitoring monitoring) {
    super(monitoring);
    init();
  }

  /**
   * Exact comparison: 0.0 and -0.0 are always errors, -0.5 only when minusValuesAlso is set, and
   * 0.0001 never.
   */
  public boolean isError(double value) {
    boolean ret = false;
    if (value == 0)
      ret = true;
    else if (value < 0 && minusValuesAlso) {
      ret = true;
    }
    return ret;
  }

  @Override
  public void check() {
    try {
      Device device = null;
      // Progress maximum is the total channel count over all objects; count then advances once per
      // channel.
      ArrayList<MonitoringObject> list = monitoring.monitoringObjects();
      int maxCount = 0;
      for (MonitoringObject monitoringObject : list) {
        device = monitoringObject.getDevice();
        maxCount += device.channels().size();
      }
      setMax(maxCount);

      long time = System.currentTimeMillis();
      long peakTime = 0;
      double lastValue = 0;
      ArrayList<ChannelDataSet> dataList = null;
      int count = 0;
      long startTime = 0;
      boolean hasCorrected = false;

      for (MonitoringObject monitoringObject : list) {
        device = monitoringObject.getDevice();
        checkLast(monitoringObject);
        startTime = monitoringObject.getLastCheck();
        for (Channel channel : device.channels()) {
          count++;
          monitorProgress(count);
          peakTime = 0;
          // The window starts one period before the last check, which is in seconds and scaled to
          // ms. For example, with a period of 900 it starts 900000 ms earlier, so the reading at
          // the last check is fetched again.
          dataList = device.channelDataSets(channel.getChannelNr(), startTime - (channel.getPeriod() * 1000L), time);
          Debug.p(channel.getName() + " startTime" + Toolbox.getTimeString(startTime - (channel.getPeriod() * 1000L)) + " " + dataList.size());
          if (channel.getType() == Channel.TYPE_METERCOUNT) {
            int index = 0;
            for (ChannelDataSet d : dataList) {
              // Only readings still of type NONE are handled, so readings corrected in an earlier
              // run of the overlap are skipped.
              if (d.getCorrectedType() == ChannelData.CORRECT_TYPE_NONE && isError(d.getCorrectedValue())) {
                peakTime = d.getTimeStamp();
                hasCorrected = correctMeterCount(channel, dataList, index);
                // An event is written only when a correction was stored, using the correctValue
                // that method left behind.
                if (peakTime > 0 && hasCorrected)
                  writeEvent("DEVICE_CORRECT_ZERO", MonitoringEvent.EVENT_DEVICE_CORRECT_ZERO, monitoringObject, channel, peakTime, correctValue);
              }
              index++;
            }
          } else {
            int index = 0;
            for (ChannelDataSet d : dataList) {
              if (d.getCorrectedType() == ChannelData.CORRECT_TYPE_NONE && isError(d.getCorrectedValue())) {
                peakTime = d.getTimeStamp();
                hasCorrected = correctValueDefault(channel, dataList, index);
                if (peakTime > 0 && hasCorrected)
                  writeEvent("DEVICE_CORRECT_ZERO", MonitoringEvent.EVENT_DEVICE_CORRECT_ZERO, monitoringObject, channel, peakTime, correctValue);
              }
              index++;
            }
          }
        }
        // dataList holds the readings of the device's last channel, so lastCheck moves to that
        // channel's final timestamp; it stays unchanged when that list is empty.
        if (dataList.size() > 0) {
          monitoringObject.setLastCheck(dataList.get(dataList.size() - 1).getTimeStamp());
          monitoringObject.store();
        }
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * For example, with neighbours 100 and 110, a candidate of 104 is kept and 120 becomes the
   * midpoint 105.
   */
  public boolean correctMeterCount(Channel channel, ArrayList<ChannelDataSet> list, int index) throws Exception {
    boolean hasCorrected = false;
    ChannelDataSet d = list.get(index);
    ChannelDataSet ds1 = null;
    ChannelDataSet ds2 = null;
    ds1 = geValidBefore(list, index);
    ds2 = geValidAfter(list, index);
    if (!typeFix) {
      // Estimate window spans two periods on each side of the faulty reading.
      WeekDataCreator w = new WeekDataCreator(channel, d.getTimeStamp() - 2 * channel.getPeriod() * 1000L, d.getTimeStamp() + 2 * channel.getPeriod() * 1000L);
      correctValue = w.getValue(d.getTimeStamp());
    } else {
      correctValue = monitoring.getParaDouble("CV");
    }
    // Nothing is stored when the candidate is 0 or a valid neighbour is missing on either side;
    // the method then returns false.
    if (correctValue != 0 && ds1 != null && ds2 != null) {
      // The range is inclusive on both ends; a candidate outside it is replaced by the neighbours'
      // midpoint.
      if (correctValue >= ds1.getCorrectedValue() && correctValue <= ds2.getCorrectedValue()) {
      } else {
        correctValue = (ds1.getCorrectedValue() + ds2.getCorrectedValue()) / 2.0;
      }
      d.getChannelData().setCorrectedValue(correctValue);
      d.getChannelData().setCorrectedType(ChannelData.CORRECT_TYPE_ZERO);
      d.getChannelData().store();
      hasCorrected = true;
    }
    return hasCorrected;
  }

  /**
   * Unlike correctMeterCount there is no neighbour bound: any nonzero candidate is stored as is.
   */
  public boolean correctValueDefault(Channel channel, ArrayList<ChannelDataSet> list, int index) throws Exception {
    boolean hasCorrected = false;
    ChannelDataSet d = list.get(index);
    ChannelDataSet ds1 = null;
    if (!typeFix) {
      WeekDataCreator w = new WeekDataCreator(channel, d.getTimeStamp() - 2 * channel.getPeriod() * 1000L, d.getTimeStamp() + 2 * channel.getPeriod() * 1000L);
      correctValue = w.getValue(d.getTimeStamp());
    } else {
      correctValue = monitoring.getParaDouble("CV");
    }
    if (correctValue != 0) {
      d.getChannelData().setCorrectedValue(correctValue);
      d.getChannelData().setCorrectedType(ChannelData.CORRECT_TYPE_ZERO);
      d.getChannelData().store();
      hasCorrected = true;
    }
    return hasCorrected;
  }

  /**
   * Walks back from index-1 and returns the nearest reading isError accepts, or null at index 0 or
   * when all earlier ones are errors. For example, with values [5, 0, 0, x] and index 3 it returns
   * the 5.
   */
  public ChannelDataSet geValidBefore(ArrayList<ChannelDataSet> list, int index) {
    ChannelDataSet ret = null;
    for (int i = 1; (index - i) >= 0 && ret == null; i++) {
      ret = list.get(index - i);
      if (isError(ret.getCorrectedValue()))
        ret = null;
    }
    return ret;
  }

  /**
   * Mirror of geValidBefore, scanning forward to the list end.
   */
  public ChannelDataSet geValidAfter(ArrayList<ChannelDataSet> list, int index) {
    ChannelDataSet ret = null;
    for (int i = 1; (index + i) < list.size() && ret == null; i++) {
      ret = list.get(index + i);
      if (isError(ret.getCorrectedValue()))
        ret = null;
    }
    return ret;
  }

  public void init() {
    if (monitoring.getParaBoolean("CTF")) {
      // Preloads correctValue, though both correct methods read "CV" again per reading.
      correctValue = monitoring.getParaDouble("CV");
      typeFix = true;
    } else
      typeFix = false;
    if (monitoring.getParaBoolean("PARA_MINUS_VALUES_TO"))
      minusValuesAlso = true;
  }

  /**
   * Reloads the objects and resets every corrected reading in each object's channel window back to
   * NONE. The corrected value is recomputed as (raw + offset) * factor, so raw 10, offset 2 and
   * factor 0.5 give 6.
   */
  public void testResetFlag() {
    ArrayList<ChannelDataSet> dataList = null;
    Channel channel = null;
    long startTime = 0;
    try {
      ArrayList<MonitoringObject> list = monitoring.monitoringObjectsReload();
      long currentTime = System.currentTimeMillis();
      for (MonitoringObject monitoringObject : list) {
        startTime = monitoringObject.getLastCheck();
        channel = monitoringObject.getChannel();
        dataList = channel.getDevice().channelDataSets(channel.getChannelNr(), startTime - (channel.getPeriod() * 1000L), currentTime);
        for (ChannelDataSet ds : dataList) {
          if (ds.getChannelData().getCorrectedType() != ChannelData.CORRECT_TYPE_NONE) {
            ds.getChannelData().setCorrectedType(ChannelData.CORRECT_TYPE_NONE);
            ds.getChannelData().setCorrectedValue((ds.getValue() + channel.getOffset()) * channel.getFactor());
            ds.getChannelData().store();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void main(String[] args) {
    Debug.init();
    try {
      DBFactory factory = TestFactory.getFactory();
      Monitoring monitoring = Monitoring.find(factory, "TestGU2");
      // Only fields down to the minute are set, so seconds and milliseconds keep the current
      // clock's values.
      Calendar c = Calendar.getInstance();
      c.set(Calendar.YEAR, 2016);
      c.set(Calendar.MONTH, Calendar.MARCH);
      c.set(Calendar.DAY_OF_MONTH, 1);
      c.set(Calendar.HOUR_OF_DAY, 0);
      c.set(Calendar.MINUTE, 0);
      for (MonitoringObject o : monitoring.monitoringObjects()) {
        o.setLastCheck(c.getTimeInMillis());
        o.store();
      }
      Debug.println("Check");
      MonitorDeviceZero m = new MonitorDeviceZero(monitoring);
      Debug.println("Reset");
      m.testResetFlag();
      Debug.println("Exec");
      m.execute();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
