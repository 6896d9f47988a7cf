/*
 * Reports OPC variables that are in state 1 as monitoring events, then sets them to state 2.
 * check() walks the monitoring's objects and takes each one's OPC variable. If the variable has
 * leaf children, found by childs(), it writes one event per leaf; otherwise it writes one for the
 * variable itself. writeEvent(OPCVariable) maps the variable name to a device channel, and
 * realWriteEvent() turns the value into a double and stores the event through the private
 * writeEvent. After each object, dirty variables up to the grandparent are stored and the object's
 * last check time is saved.
 */
package frontoffice.Database.Monitoring.OPC;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.OPCVariable;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;

import java.util.ArrayList;

public class MonitorOPCVariable extends BasicMonitor
{
  /**
   * Set by the private writeEvent and cleared before each object, so it only holds an event
   * written for the object being checked.
   */
  MonitoringEvent lastEvent = null;

  public MonitorOPCVariable(Monitoring monitoring)
  {
    super(monitoring);
  }

  public void check()
  {
    try {
      OPCVariable opcVariable = null;
      ArrayList<OPCVariable> childList = null;
      ArrayList<MonitoringObject> objectList = this.monitoring.monitoringObjects();
      // Progress is reported from 1 up to this count, one step per object.
      setMax(objectList.size());
      this.lastEvent = null;

      int count = 0;
      for (MonitoringObject monitoringObject : objectList) {
        count++;
        monitorProgress(count);
        // A null variable, a bad name suffix or a failing store only skips this object, and its
        // last check time is then not updated.
        try {
        opcVariable = monitoringObject.getOPCVariable();

        checkLast(monitoringObject);
        this.lastEvent = null;
        if (opcVariable.getState() == 1) {
          childList = childs(opcVariable);
          // Leaf descendants are reported instead of the variable itself; the state and type test
          // below is made on the parent variable, so either every leaf gets an event or none does.
          if (childList.size() > 0) {
            for (OPCVariable o: childList)
            {
              if ((opcVariable.getState() == 1) && 
              		((opcVariable.getType() == 4) || (opcVariable.getType() == 3) 
              				|| (opcVariable.getType() == 1) || (opcVariable.getType() == 2)))
                writeEvent(o);
            }
          }
          else {
            if ((opcVariable.getState() == 1) && 
            		((opcVariable.getType() == 4) || (opcVariable.getType() == 3)  
            				|| (opcVariable.getType() == 1) || (opcVariable.getType() == 2)))
            {
              writeEvent(opcVariable);
            }
          }
        }
        // Storing runs whether or not an event was written, and it reaches at most two levels up
        // the parent chain.
        if (opcVariable.isDirty())
          opcVariable.store();
        if ((opcVariable.getParent() != null) && (opcVariable.getParent().isDirty())) {
          opcVariable.getParent().store();
          if ((opcVariable.getParent().getParent() != null) && (opcVariable.getParent().getParent().isDirty()))
            opcVariable.getParent().getParent().store();
        }
        monitoringObject.setLastCheck(System.currentTimeMillis());
        monitoringObject.store();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void writeEvent(OPCVariable opcVariable)
  {
    // Only names with one of the two prefixes produce an event; any other name writes nothing.
    if (opcVariable.getName().startsWith("Event_Analog")) {
      // The number starts at index 15 and selects channel number + 30, so a suffix of 5 gives
      // channel 35. A non-numeric suffix throws, and check() catches it and goes on with the next
      // object.
      String nr = opcVariable.getName().substring(15);
      int i = Integer.parseInt(nr);
      i += 30;
      Channel channel = opcVariable.getParent().getDevice().getChannel(i);
      realWriteEvent(opcVariable, channel);
    }
    else if (opcVariable.getName().startsWith("Event_Eingang")) {
      // "Event_Eingang" is 13 characters, so the suffix is taken as the channel number unchanged:
      // "Event_Eingang7" selects channel 7.
      String nr = opcVariable.getName().substring(13);
      int i = Integer.parseInt(nr);
      Channel channel = opcVariable.getParent().getDevice().getChannel(i);
      realWriteEvent(opcVariable, channel);
    }
  }

  public void realWriteEvent(OPCVariable opcVariable, Channel channel)
  {
    double value = 0.0D;
    Device device = opcVariable.getParent().getDevice();
    // Type 4 values are read as a boolean and become 1.0 or 0.0; every other type is read as a
    // double.
    if (opcVariable.getType() == 4) {
      if (opcVariable.getValueBoolean())
        value = 1.0D;
      else {
        value = 0.0D;
      }
    }
    else value = opcVariable.getValueDouble();
    try
    {
      writeEvent("OPC", MonitoringEvent.EVENT_OPCSTATE, device, channel, opcVariable.getEventTime(), value, opcVariable.getName());

      // State 2 no longer passes the state-1 test in check(), so the variable is reported once; if
      // writing the event throws, the state stays 1 and the next check tries again.
      opcVariable.setState(2);
      opcVariable.store();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Collects leaf descendants depth first: a child with neither a device nor a device location is
   * a leaf, and any other child is searched further. An exception stops the walk and returns what
   * was collected so far.
   */
  public ArrayList<OPCVariable> childs(OPCVariable parent)
  {
    ArrayList<OPCVariable> list = new ArrayList<OPCVariable>();
    try {
      for (OPCVariable c : parent.opcVariables()) {
        if ((c.getDevice() == null) && (c.getDeviceLocation() == null))
          list.add(c);
        else
          list.addAll(childs(c));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * True only when an event was written for the current object and its type is not
   * EVENT_CHANNEL_OK.
   */
  public boolean checkSetOK()
  {
    boolean ret = false;
    if ((this.lastEvent != null) && (this.lastEvent.getType() != MonitoringEvent.EVENT_CHANNEL_OK)) {
      ret = true;
    }
    return ret;
  }

  /**
   * The timestamp is the time of writing, while eventTime comes from the variable. The device must
   * have a device location, or the call fails before the event is stored and lastEvent stays
   * unchanged.
   */
  private void writeEvent(String name, int type, Device device, Channel channel, long eventTime, double value, String variable) throws Exception
  {
    MonitoringEvent event = null;

    event = this.monitoring.createMonitoringEvent();

    event.setName(name);
    event.setDevice(device);
    event.setChannel(channel);
    event.setType(type);
    event.setTimeStamp(System.currentTimeMillis());
    event.setEventTime(eventTime);
    event.setValue(value);
    event.setNodeGroup(device.getDeviceLocation().getName());
    event.setNode(device.getName());
    event.setLeaf(variable);

    event.store();

    this.lastEvent = event;
    this.lastEvents.add(event);
  }
}
