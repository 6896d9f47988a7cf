/*
 * Compares measured values of channels and measure positions with their forecast curve and writes
 * MIN, MAX or OK forecast events. For each monitoring object, check() picks a channel, or else a
 * measure position, from the object or its structure data source. It builds a band around the
 * forecast from the LP_MIN and LP_MAX percentages and tests each measured value since the object's
 * last check against the forecast value of the same 15-minute slot. lastEvent, loaded per source
 * by getLastEvent(), decides whether a new event is written, and the object's last check time then
 * moves to its newest measured value.
 */
package frontoffice.Database.Monitoring.Prognose;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Util.TimeValue;

import java.util.ArrayList;
import java.util.HashMap;

public class MonitorPrognose extends BasicMonitor
{
  /**
   * Last event of the current source, either loaded from the store or just written; the OK and
   * repeat checks compare against it.
   */
  MonitoringEvent lastEvent = null;

  public MonitorPrognose(Monitoring monitoring)
  {
    super(monitoring);
  }

  public void check()
  {
    try
    {
      Channel channel = null;
      MeasurePos measurePos = null;
      ArrayList<TimeValue> tvList = null;
      // Upper end of the measured range, fixed once so every object in this pass is checked up to
      // the same time.
      long till = System.currentTimeMillis();
      this.lastEvent = null;
      HashMap<Long, TimeValue> map = new HashMap<Long, TimeValue>();
      double avg = 0.0D; double max = 0.0D; double min = 0.0D;

      // Both percentages scale the absolute mean of the forecast values, which gives the allowed
      // distance below and above each forecast value.
      double minPercent = this.monitoring.getParaDouble("LP_MIN");
      double maxPercent = this.monitoring.getParaDouble("LP_MAX");
      setMax(this.monitoring.monitoringObjects().size());
      ArrayList<TimeValue> dataList = null;
      int countP = 0;
      // Only the whole loop is inside the try, so one exception ends the pass for all remaining
      // objects.
      for (MonitoringObject monitoringObject : this.monitoring.monitoringObjects()) {
    	countP++;
    	monitorProgress(countP);
        channel = monitoringObject.getChannel();
        if ((channel == null) && (monitoringObject.getStructureDataSource() != null))
          channel = monitoringObject.getStructureDataSource().getChannel();
        measurePos = monitoringObject.getMeasurePos();
        if ((measurePos == null) && (monitoringObject.getStructureDataSource() != null))
          measurePos = monitoringObject.getStructureDataSource().getMeasurePos();

        checkLast(monitoringObject);
        this.lastEvent = null;
        // A channel with a curve takes precedence; the measure position is used only when there is
        // no such channel.
        if ((channel != null) && (channel.getCurve() != null))
        {
          this.lastEvent = getLastEvent(channel);
          avg = 0.0D;
          int count = 0;
          // Forecast values are read 10,000,000 ms (about 2.8 hours) beyond both ends of the
          // measured range, so slots near the edges still find a forecast. Values in the same
          // 15-minute slot overwrite each other in the map, and the last one wins.
          tvList = channel.prognoseValues(false, monitoringObject.getLastCheck() - 10000000L, till + 10000000L);
          map.clear();
          for (TimeValue tv : tvList) {
            avg += tv.getValue();
            count++;
            map.put(round15Min(tv.getTime()), tv);
          }
          // Example: forecast values 100, 200 and 300 give avg 200; with LP_MIN 10 and LP_MAX 20,
          // min is 20 and max is 40, so against a slot forecast of 250 a corrected value below 230
          // is MIN and one above 290 is MAX.
          if (count > 0) {
            avg = Math.abs(avg / count);
            min = avg * minPercent / 100.0D;
            max = avg * maxPercent / 100.0D;
          }
          double minValue = 0.0D; double maxValue = 0.0D;
          TimeValue tc = null;
          dataList = channel.timeValues(monitoringObject.getLastCheck(), till);
          for (TimeValue t: dataList) {
            tc = map.get(round15Min(t.getTime()));
            // Measured values whose slot has no forecast are skipped.
            if (tc == null) continue;
            minValue = tc.getValue() - min;
            maxValue = tc.getValue() + max;
            if (t.getCorrectedValue() < minValue)
            {
              // After a MIN or MAX event the loop stops, but lastCheck below still moves to the
              // newest fetched value, so values after the break are not examined again.
              if (checkIsNotLastEvent(this.lastEvent, MonitoringEvent.EVENT_PROGNOSE_CHANNEL_MINVALUE)) {
                this.lastEvent = writeEvent("MIN_CHANNEL_FORECAST", MonitoringEvent.EVENT_PROGNOSE_CHANNEL_MINVALUE, monitoringObject, channel, t);
                break;
              }
            }
            else {
              if (t.getCorrectedValue() > maxValue) {
                if (checkIsNotLastEvent(this.lastEvent, MonitoringEvent.EVENT_PROGNOSE_CHANNEL_MAXVALUE)) {
                  this.lastEvent = writeEvent("MAX_CHANNEL_FORECAST", MonitoringEvent.EVENT_PROGNOSE_CHANNEL_MAXVALUE, monitoringObject, channel, t);
                  break;
                }
              } else {
                // An OK event is written only after an earlier non-OK event; it then becomes
                // lastEvent, so later in-band values write no further OK event.
                if (!checkSetOKChannel()) continue;
                this.lastEvent = writeEvent("OK_CHANNEL_FORECAST", MonitoringEvent.EVENT_PROGNOSE_CHANNEL_OK, monitoringObject, channel, t); continue;
              }

            }

          }

          // With no new measured values lastCheck stays unchanged, and the same range is read
          // again on the next pass.
          if (dataList.size() > 0) {
            monitoringObject.setLastCheck(dataList.get(dataList.size() - 1).getTime());
            monitoringObject.store();
          }
        }
        else if ((measurePos != null) && (measurePos.getCurve() != null))
        {
          // Same steps as for the channel, using the measure-position event types and names.
          this.lastEvent = getLastEvent(measurePos);
          avg = 0.0D;
          int count = 0;
          tvList = measurePos.prognoseValues(false, monitoringObject.getLastCheck() - 10000000L, till + 10000000L);
          map.clear();
          for (TimeValue tv : tvList) {
            avg += tv.getValue();
            count++;
            map.put(round15Min(tv.getTime()), tv);
          }
          if (count > 0) {
            avg = Math.abs(avg / count);
            min = avg * minPercent / 100.0D;
            max = avg * maxPercent / 100.0D;
          }
          double minValue = 0.0D; double maxValue = 0.0D;
          TimeValue tc = null;
          dataList = measurePos.timeValues(monitoringObject.getLastCheck(), till);
          for (TimeValue t : dataList) {
            tc = map.get(round15Min(t.getTime()));
            if (tc == null) continue;

            minValue = tc.getValue() - min;
            maxValue = tc.getValue() + max;
            if (t.getCorrectedValue() < minValue)
            {
              if (checkIsNotLastEvent(this.lastEvent, MonitoringEvent.EVENT_PROGNOSE_MEASURE_MINVALUE)) {
                this.lastEvent = writeEvent("MIN_MEASURE_FORECAST", MonitoringEvent.EVENT_PROGNOSE_MEASURE_MINVALUE, monitoringObject, measurePos, t);
                break;
              }
            }
            else {
              if (t.getCorrectedValue() > maxValue) {
                if (checkIsNotLastEvent(this.lastEvent, MonitoringEvent.EVENT_PROGNOSE_MEASURE_MAXVALUE)) {
                  this.lastEvent = writeEvent("MAX_MEASURE_FORECAST", MonitoringEvent.EVENT_PROGNOSE_MEASURE_MAXVALUE, monitoringObject, measurePos, t);
                  break;
                }
              } else {
                if (!checkSetOKMeasure()) continue;
                this.lastEvent = writeEvent("OK_MEASURE_FORECAST", MonitoringEvent.EVENT_PROGNOSE_MEASURE_OK, monitoringObject, measurePos, t); continue;
              }

            }
          }

          if (dataList.size() > 0) {
            monitoringObject.setLastCheck(dataList.get(dataList.size() - 1).getTime());
            monitoringObject.store();
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();p("Check Error:" + ex.getMessage());
    }
  }

  /**
   * Rounds to the nearest multiple of 900,000 ms (15 minutes), with halves rounding up: 1,000,000
   * becomes 900,000, while 1,350,000 and 1,400,000 both become 1,800,000. Negative times give a
   * remainder of zero or less and are returned unchanged.
   */
  public static long round15Min(long time) {
    long ret = time;
    long m = time % 900000L;
    if (m > 0L) {
      if (m < 450000L)
        ret -= m;
      else {
        ret += 900000L - m;
      }
    }
    return ret;
  }

  /**
   * True only when a last event exists and is not the channel OK event, so with no earlier event
   * no OK event is written.
   */
  public boolean checkSetOKChannel()
  {
    boolean ret = false;
    if ((this.lastEvent != null) && (this.lastEvent.getType() != MonitoringEvent.EVENT_PROGNOSE_CHANNEL_OK)) {
      ret = true;
    }
    return ret;
  }

  public boolean checkSetOKMeasure()
  {
    boolean ret = false;
    if ((this.lastEvent != null) && (this.lastEvent.getType() != MonitoringEvent.EVENT_PROGNOSE_MEASURE_OK)) {
      ret = true;
    }
    return ret;
  }

  /**
   * Asks MonitoringEvent.getLast for this channel with codes 24, 23 and 25, and also keeps the
   * result in lastEvent.
   */
  public MonitoringEvent getLastEvent(Channel channel) throws Exception
  {
    this.lastEvent = MonitoringEvent.getLast(channel, 24, 23, 25);
    return this.lastEvent;
  }

  /**
   * Asks MonitoringEvent.getLast for this measure position with codes 27, 26 and 28, and also
   * keeps the result in lastEvent.
   */
  public MonitoringEvent getLastEvent(MeasurePos measurePos) throws Exception
  {
    this.lastEvent = MonitoringEvent.getLast(measurePos, 27, 26, 28);
    return this.lastEvent;
  }

  /**
   * True for the six forecast event types this class writes, covering both channels and measure
   * positions.
   */
  public boolean isMyEvent(MonitoringEvent event)
  {
    boolean ret = false;
    if ((event.getType() == MonitoringEvent.EVENT_PROGNOSE_CHANNEL_MAXVALUE) || (event.getType() == MonitoringEvent.EVENT_PROGNOSE_CHANNEL_MINVALUE) || (event.getType() == MonitoringEvent.EVENT_PROGNOSE_CHANNEL_OK) || (event.getType() == MonitoringEvent.EVENT_PROGNOSE_MEASURE_MAXVALUE) || (event.getType() == MonitoringEvent.EVENT_PROGNOSE_MEASURE_MINVALUE) || (event.getType() == MonitoringEvent.EVENT_PROGNOSE_MEASURE_OK))
    {
      ret = true;
    }
    return ret;
  }
}
