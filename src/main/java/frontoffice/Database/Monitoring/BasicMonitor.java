/*
 * Abstract base for monitoring runs: a subclass implements check(), which inspects its objects and
 * records events through the writeEvent methods, and execute() then reports what was collected.
 * Each writeEvent variant builds a MonitoringEvent from the Monitoring, fills in the object and a
 * node-group/node/leaf path, stores it and appends it to the shared lastEvents list. writeEvents
 * turns that list into a mail subject and text, appends it to the optional monitoring file, mails
 * the configured recipients and then clears the list. The getLastEvent lookups and
 * checkIsNotLastEvent let a subclass compare a new finding with the last stored event of the same
 * type. Mail settings come from system parameters read once in the constructor.
 */
package frontoffice.Database.Monitoring;

import frontoffice.Database.Common.MailLog;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.Debug;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.SysPara;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.MailListener;
import frontoffice.Util.MailSender;
import frontoffice.Util.MyTokenizer;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Basisklasse um Monitoring-Aufgaben zu erfüllen
 *
  */
public abstract class BasicMonitor implements MailListener {
  /**
   * Number format with no grouping and exactly four fraction digits; format(1234.5) gives
   * "1234.5000" with the default locale's decimal separator.
   */
  NumberFormat nf = null;
  String mailServer = null;
  String mailEMailAddress = null;
  String mailUser = null;
  String mailPassword = null;
  /**
   * Stays 25 only if reading the EMAILPORT parameter fails, because that exception is caught in
   * the constructor.
   */
  int mailPort = 25;
  protected Monitoring monitoring = null;
  protected DBFactory factory = null;

  /**
   * Events collected during one run; filled by every writeEvent variant and by addEvents, and read
   * by writeEvents, writeAll, hasErrors and getEMailText.
   */
  protected ArrayList<MonitoringEvent> lastEvents = new ArrayList<>();
    /**
     * Target for the appended event lines; null when the monitoring has no file name, in which
     * case writeEvents skips file output.
     */
    File file = null;

  protected MonitoringListener listener = null;
  /**
   * Total step count for monitorProgress; while it is 0 no progress is reported.
   */
  int max = 0;

  public static void p(String t) {
 }


/**
 * Any exception while reading the file name or the system parameters is caught and printed, so
 * later settings may stay at their defaults (null, port 25) if an earlier lookup fails.
 */
public BasicMonitor(Monitoring monitoring) {
  this.monitoring = monitoring;
 factory = monitoring.getDBFactory();
  nf = NumberFormat.getInstance();
  nf.setGroupingUsed(false);
  nf.setMinimumFractionDigits(4);
  nf.setMaximumFractionDigits(4);

  try {
       p("monitoring:" + monitoring.getName());

    if (monitoring.getFileName() != null && monitoring.getFileName().length() > 0) {
       file = new File(monitoring.getFileName());
       p("file:" + file.getAbsolutePath());
    }


    mailServer = SysPara.getStringValue(factory, "EMAILSERVER");
    mailEMailAddress = SysPara.getStringValue(factory, "EMAILADDRESS");
        mailUser = SysPara.getStringValue(factory, "EMAILUSERNAME");
        mailPassword = SysPara.getStringValue(factory, "EMAILPASSWORD");
        mailPort = SysPara.getIntValue(factory, "EMAILPORT");

  }
  catch (Exception ex) {
    ex.printStackTrace();
    p("Error BasicMonitor " + ex.getMessage());
  }
}


  /**
   * The list is cleared first so events left from an earlier run are not reported again, and
   * cleared again after writeEvents so nothing is kept between runs.
   */
  public void execute() throws Exception {
    lastEvents.clear();
    check();
    writeEvents();
    p("End monitoring:" + monitoring.getName());
    lastEvents.clear();
  }


  /**
   * A last-check time more than five years back, such as 0 for a never-checked object, is replaced
   * by a starting point. If a Job exists for the monitoring, that point comes from getFrom;
   * otherwise it is exactly one day before now. Newer last-check times are left untouched.
   */
  public void checkLast( MonitoringObject monitoringObject ) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(System.currentTimeMillis());
    c.add(Calendar.YEAR,-5);
    if( monitoringObject.getLastCheck() < c.getTimeInMillis() ){
      try {
        Job job = Job.get(monitoringObject.getDBFactory(), monitoringObject.getMonitoring());
        if( job != null ){
          long t = getFrom( job );
          monitoringObject.setLastCheck(t);
        }else{
          // The calendar is reset to now because it still holds the five-years-back value from the
          // comparison above.
          c.setTimeInMillis(System.currentTimeMillis());
          c.add(Calendar.DAY_OF_YEAR,-1);
          monitoringObject.setLastCheck(c.getTimeInMillis());
        }

      }
      catch(Exception e){
        e.printStackTrace();
      }
    }

  }

  /**
   * Computes a start time by going back from now by the job's period and then by the job's hour
   * and minute. For example, at 10:30:45 with period 1, hour 2 and minute 15, the steps give
   * yesterday 08:15:45, then 08:14:45 after the extra minute, and 08:14:00 once seconds are
   * zeroed; milliseconds are not reset.
   */
  private long getFrom( Job job ){
    int period = job.getPeriod();
    Date d = new Date(System.currentTimeMillis());
    Calendar c = Calendar.getInstance();
    c.setTime(d);
    // Period 5 replaces the current time with the quarter start from FODate rather than stepping
    // back from now; periods other than 1 to 5 keep now as the base.
    if( period == 5 ) {
      // Beginn des Quartals
      c.setTimeInMillis( FODate.getQuarterStartBefore(System.currentTimeMillis()));

       }
       else if( period == 3 )
       c.add(Calendar.MONTH, -1);
       else if( period == 2 )
       c.add(Calendar.WEEK_OF_YEAR, -1);
       else if( period == 1 )
       c.add(Calendar.DATE, -1);
       else if( period == 4 ) {
       c.add(Calendar.HOUR_OF_DAY, -job.getHour());
       c.add(Calendar.MINUTE, -job.getMinute());
       }
    // Period 4 already subtracted hour and minute in its branch, so this guard makes every period
    // subtract them exactly once.
    if( period != 4) {
       c.add(Calendar.HOUR_OF_DAY, -job.getHour());
       c.add(Calendar.MINUTE, -job.getMinute());
    }
    // One extra minute back so the start lies just before the computed boundary.
    c.add(Calendar.MINUTE, -1);
    c.set(Calendar.SECOND, 0);

    return c.getTime().getTime();

  }

  public void addEvents(ArrayList<MonitoringEvent> events){
    lastEvents.addAll(events);
  }

  /**
   * Does nothing when no events were collected. Subject choice: the error subject if any event is
   * an error and that subject is set, otherwise the normal subject if set, otherwise "Monitoring:
   * " plus the monitoring name. Any exception is printed and the list is still cleared at the end.
   */
  public void writeEvents() {
    try {
      if (lastEvents.size() > 0) {
        MonitoringEvent event = lastEvents.get(0);
        String subject = "Monitoring: " + monitoring.getName();
        boolean hasErrors = hasErrors();
        if (hasErrors && monitoring.getMailSubjectError() != null &&
            monitoring.getMailSubjectError().length() > 0) {
          subject = monitoring.getMailSubjectError();
        }
        else if (monitoring.getMailSubject() != null &&
                 monitoring.getMailSubject().length() > 0) {
          subject = monitoring.getMailSubject();
        }

        String emailText = getEMailText();
        p("lastEvents:" + lastEvents.size());

        if (file != null) {
          try {
            p("write file:" + file.getAbsolutePath() );
            OutputStreamWriter fw = null;
            // The writer is opened in append mode, and writeAll closes it after writing.
            fw =  Toolbox.getFileWriter(file, true) ;
             writeAll(fw); // Ausgabe aller lastEvents in der Monitoring Datei

          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
        // With PARA_ONLY_INCOMING_MAIL set, mails go out only when at least one event is an error;
        // file output above happens either way.
        boolean onlyIncomingMail = monitoring.getParaBoolean("PARA_ONLY_INCOMING_MAIL");
        if( !onlyIncomingMail || hasErrors)   {
           ArrayList<String> emailList = new ArrayList<>();
          if (monitoring.getFirstEMail() != null &&
            monitoring.getFirstEMail().length() > 1) {
            // Both address fields are split by MyTokenizer, and a token is kept only if it
            // contains "@" after its first character; an address listed in both fields is mailed
            // twice.
            MyTokenizer t = new MyTokenizer(monitoring.getFirstEMail());
            for (String em : t.values()) {
              if (em.indexOf("@") > 0) {
                emailList.add(em.trim());
              }
            }
          }
          if (monitoring.getSecEMail() != null &&
              monitoring.getSecEMail().length() > 1) {
            MyTokenizer t = new MyTokenizer(monitoring.getSecEMail());
            for (String em : t.values()) {
              if (em.indexOf("@") > 0) {
                emailList.add(em.trim());
              }
            }
          }
          for (String email : emailList) {
            p("write email: " + email);
            writeMail(email, subject, emailText);
          }
        }

      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    // Cleared after the report so the next call to writeEvents starts empty.
    lastEvents.clear();
  }


public String format(double n) {
  String ret = nf.format(n);
  return ret;
}


  /**
   * Implemented by each monitor to examine its objects and record findings through writeEvent or
   * addEvents before execute reports them.
   */
  public abstract void check();


/**
 * Uses the fixed subject "Online Fehler".
 */
public void writeMail(String email, String t) {
  writeMail(email, "Online Fehler", t );
}


/**
 * A null or empty address is ignored without a log entry. Otherwise a MailLog is created and
 * stored with status 1 after a successful send, or status 2 with the error text when sending
 * fails.
 */
public void writeMail(String email, String subject, String t) {

  if (email == null || email.length() <= 0)
        ;
  else {
    MailLog mailLog = null;
    try {

      mailLog = monitoring.createMailLog();
      mailLog.setTargetAddress(email);

      mailLog.setName(monitoring.getName());
      mailLog.setSubject(subject);
      MailSender mailSender = new MailSender(this, factory );

      mailSender.send(email, subject, t);

      int ret = 1;
      mailLog.setStatus(ret);
      mailLog.store();
    }
    catch (Exception e) {
      mailLog.setStatus(2);
      // The error text names the configured mail server alongside the exception so the stored log
      // shows which server was used.
      mailLog.setErrorText("Error: " + mailServer, e);
      try {
        mailLog.store();
      }
      catch (Exception e1) {
        e1.printStackTrace();
      }
      e.printStackTrace();
      p("Error writeMail:" + e.getMessage());
    }
  }

}


/**
 * Writes one line per collected event, as nodeGroup/node/leaf, time, type text and raw value,
 * ending with CRLF. The writer is closed afterwards, so the caller must not reuse it.
 */
public void writeAll(Writer fw) {
  try {
    Iterator iterator = lastEvents.iterator();
    while (iterator.hasNext()) {
      MonitoringEvent event = (MonitoringEvent) iterator.next();
      fw.write(event.getNodeGroup()+"/" + event.getNode()+"/" + event.getLeaf() + " at " +
               Toolbox.getTimeString(event.getEventTime()) + " Type:" + event.getText() +
               " Value:" + event.getValue() + "\r\n");
    }
    fw.close();
  }
  catch (Exception ex) {
    ex.printStackTrace();
  }
}


  /**
   * Appends a single CRLF-terminated line to "monitor.txt" via Toolbox, opening and closing the
   * file on each call.
   */
  public static void writeLog(String text) {
    OutputStreamWriter fw = null;
    try {
      fw = Toolbox.getFileWriter("monitor.txt", true);
      fw.write(text + "\r\n");
      fw.close();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }


  /**
   * Stops at the first error event; an empty list gives false.
   */
  public boolean hasErrors() {
    boolean ret = false;
    Iterator iterator = lastEvents.iterator();
    while (iterator.hasNext()) {
      MonitoringEvent event = (MonitoringEvent) iterator.next();
      if (event.isError()) {
        ret = true;
        break;
      }
    }
    return ret;
  }



  /**
   * Builds the mail body: the template, if set, followed by two blank lines, then one line per
   * event. Exceptions are printed and the text built so far is returned.
   */
  public String getEMailText() {
    String ret = "";
    try {
      if( monitoring.getMailTemplate() != null && monitoring.getMailTemplate().length() > 0 ){
          ret = monitoring.getMailTemplate() + "\r\n\r\n";

      }
      String info = null;
      String valueText = null;
      Iterator iterator = lastEvents.iterator();
      while (iterator.hasNext()) {
        MonitoringEvent event = (MonitoringEvent) iterator.next();
        // The error or OK text is chosen by the event's error flag; when the matching text is
        // empty, info is null and the line falls back to the "Type: ... Value: ..." form.
        if( event.isError() && monitoring.getTextError() != null && monitoring.getTextError().length() > 0 )
            info = monitoring.getTextError();
        else if( !event.isError() && monitoring.getTextOK() != null && monitoring.getTextOK().length() > 0 )
                info = monitoring.getTextOK();
        else
            info = null;
        // Events whose monitoring object has a template name are written as time, that name and
        // either the info text with the value in brackets or the type and value. Monitoring types
        // 1, 13 and 15 show the event description; all others show the value with three decimals.
        if( event.getMonitoringObject() != null && event.getMonitoringObject().getNameInTemplate()!= null && event.getMonitoringObject().getNameInTemplate().length() > 0){
          if( monitoring.getType() == 1 )
              valueText = event.getDescription();
          else if( monitoring.getType() == 13 )
              valueText = event.getDescription();

          else if( monitoring.getType() == 15 )
              valueText = event.getDescription();

          else
            valueText = FOFormat.formatNumber(event.getValue(), 3);
          if( info != null )
            ret +=    Toolbox.getTimeString(event.getEventTime()) + ": " + event.getMonitoringObject().getNameInTemplate() + " " + info + " [" + valueText + "] " + "\r\n" ;
          else
            ret +=    Toolbox.getTimeString(event.getEventTime()) + ": " + event.getMonitoringObject().getNameInTemplate() + " Type:" + event.getText() +
                " Value:" + valueText  + "\r\n";

        }else{
          // Without a template name the line uses the nodeGroup/node/leaf path. Only type 15 falls
          // back to the formatted number when the description is null.
          if( monitoring.getType() == 1 )
              valueText = event.getDescription();
          else if( monitoring.getType() == 13 )
              valueText = event.getDescription();
          else if( monitoring.getType() == 15 ){
              valueText = event.getDescription();
              if( valueText == null )
                valueText = FOFormat.formatNumber(event.getValue(), 3);
          }

          else
            valueText = FOFormat.formatNumber(event.getValue(), 3);
          ret += event.getNodeGroup() + "/" + event.getNode() + "/" + event.getLeaf() + " at " +
              Toolbox.getTimeString(event.getEventTime()) + " Type:" + event.getText() +
              " Value:" + valueText + "\r\n";
        }

      }
      return ret;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return ret;
  }

  public MonitoringListener getListener() {
    return listener;
  }

  public void setListener(MonitoringListener listener) {
    this.listener = listener;
  }

  protected void setMax(int max){
    this.max = max ;
  }

  /**
   * Converts a step count into a percentage of max; for example 25 of 200 gives 12, since the cast
   * truncates 12.5.
   */
  public void monitorProgress(int currentPos){
    if(  listener != null && max > 0 ){
      int pos = (int)((double)currentPos/(double)max * 100.0);
      listener.monitorProgress(pos);
    }
  }



  /**
   * Returns false when the given last event already has this type, meaning a new event would
   * repeat it. With a retry time set, the repeat only counts within that window: 30 minutes gives
   * 1,800,000 ms, so a matching event stored 20 minutes ago gives false and one from 40 minutes
   * ago gives true. A null event always gives true.
   */
  public boolean checkIsNotLastEvent(MonitoringEvent event, int type) {
    boolean ret = true;
    if( monitoring.getRetryTime() > 0 ){
      long retry = monitoring.getRetryTime() * 60L * 1000L;
     if (event != null && event.getType() == type &&
      System.currentTimeMillis() - event.getTimeStamp()  < retry)
    ret = false;

     }
     else{
       // Without a retry time any earlier event of the same type blocks a new one, however old it
       // is.
       if (event != null && event.getType() == type )
        ret = false;
     }
    return ret;
  }

  /**
   * Dispatches to the lookup for the object's class; other objects give null.
   */
  public MonitoringEvent getLastEvent(Object object, int type1) throws Exception {
    if( object instanceof MeasurePos )
      return getLastEventMeasurePos((MeasurePos)object, type1);
    else if( object instanceof Device )
      return getLastEventDevice((Device)object, type1);
    else if( object instanceof Structure )
      return getLastEventStructure((Structure)object, type1);
    else if( object instanceof Channel )
      return getLastEventChannel((Channel)object, type1);
    else return null;
  }


  public MonitoringEvent getLastEvent(Object object, int type1, int type2) throws Exception {
    if( object instanceof MeasurePos )
      return getLastEventMeasurePos((MeasurePos)object, type1, type2);
    else if( object instanceof Device )
      return getLastEventDevice((Device)object, type1, type2);
    else if( object instanceof Structure )
      return getLastEventStructure((Structure)object, type1, type2);
    else if( object instanceof Channel )
      return getLastEventChannel((Channel)object, type1, type2);
    else return null;
  }

  /**
   * Unlike the one- and two-type forms, this form also handles StructureDataSource.
   */
  public MonitoringEvent getLastEvent(Object object, int type, int type2, int type3) throws Exception {
    if( object instanceof MeasurePos )
      return getLastEventMeasurePos((MeasurePos)object, type, type2, type3);
    else if( object instanceof Device )
      return getLastEventDevice((Device)object, type, type2, type3);
    else if( object instanceof Structure )
      return getLastEventStructure((Structure)object, type, type2, type3);
    else if( object instanceof StructureDataSource )
      return getLastEventStructureDataSource((StructureDataSource)object, type, type2, type3);
    else if( object instanceof Channel )
      return getLastEventChannel((Channel)object, type, type2, type3);
    else return null;
  }




  /**
   * Liefert das letzte Ereignis der Messstelle mit dem übergebenen Typ
   */
  public MonitoringEvent getLastEventMeasurePos(MeasurePos measurePos, int type1) throws
      Exception {
    MonitoringEvent lastEvent = MonitoringEvent.getLast(measurePos,type1);
    return lastEvent;

  }

  /**
  * Liefert das letzte Ereignis der Messstelle mit einem der übergebenen Typen
     */
  public MonitoringEvent getLastEventMeasurePos(MeasurePos measurePos, int type1, int type) throws Exception {


    MonitoringEvent lastEvent = MonitoringEvent.getLast(measurePos,type1,type);


    return lastEvent;

  }

  /**
   * Liefert das letzte Ereignis der Messstelle mit einem der übergebenen Typen
      */
  public MonitoringEvent getLastEventMeasurePos(MeasurePos measurePos, int type, int type2, int type3) throws Exception {


    MonitoringEvent lastEvent = MonitoringEvent.getLast(measurePos,type,type2,type3);


    return lastEvent;

  }

  /**
   * Liefert das letzte Ereignis des Geräts mit dem übergebenen Typ
      */
  public MonitoringEvent getLastEventDevice(Device device, int type1) throws Exception {
    MonitoringEvent lastEvent = MonitoringEvent.getLast(device,type1);
    return lastEvent;

  }

    /**
     * Liefert das letzte Ereignis des Geräts mit einem der übergebenen Typen
        */
   public MonitoringEvent getLastEventDevice(Device device, int type1, int type) throws Exception {
     MonitoringEvent lastEvent = MonitoringEvent.getLast(device,type1,type);
    return lastEvent;

  }

    /**
     * Liefert das letzte Ereignis des Geräts mit einem der übergebenen Typen
        */
   public MonitoringEvent getLastEventDevice(Device device, int type1, int type, int type2) throws Exception {
     MonitoringEvent lastEvent = MonitoringEvent.getLast(device,type1, type, type2);
    return lastEvent;

  }

  /**
   * Liefert das letzte Ereignis des Kanals mit dem übergebenen Typ
      */
  public MonitoringEvent getLastEventChannel(Channel channel, int type1 ) throws Exception {
    MonitoringEvent lastEvent = MonitoringEvent.getLast(channel,type1);


    return lastEvent;

  }


  public MonitoringEvent getLastEventChannel(Channel channel, int type1, int type ) throws Exception {
    MonitoringEvent lastEvent = MonitoringEvent.getLast(channel,type1, type);


    return lastEvent;

  }

  public MonitoringEvent getLastEventChannel(Channel channel, int type1, int type, int type2 ) throws Exception {
    MonitoringEvent lastEvent = MonitoringEvent.getLast(channel, type1, type, type2);


    return lastEvent;

  }

  public MonitoringEvent getLastEventStructure(Structure structure, int type1) throws Exception {
    MonitoringEvent lastEvent = MonitoringEvent.getLast(structure, type1);
    return lastEvent;

  }


  public MonitoringEvent getLastEventStructure(Structure structure, int type1, int type) throws Exception {
    MonitoringEvent lastEvent = MonitoringEvent.getLast(structure, type1, type);
    return lastEvent;

  }

  public MonitoringEvent getLastEventStructure(Structure structure, int type1, int type, int type2) throws Exception {
    MonitoringEvent lastEvent = MonitoringEvent.getLast(structure, type1, type, type2);
    return lastEvent;

  }

  public MonitoringEvent getLastEventStructureDataSource(StructureDataSource structureDataSource, int type1,  int type, int type2) throws Exception {
    MonitoringEvent lastEvent = MonitoringEvent.getLast( structureDataSource,  type1,  type, type2);
    return lastEvent;

  }

  /**
 * Erstellt ein Ereignis
 * Die Methode prüft, ob es sich um einen Kanal-, Messstellen-, Messgeräte- oder Datenquellen-Wert handelt
 * und trennt nach dem dementsprechenden Objekt
 */
public MonitoringEvent writeEvent( String name, int type,  MonitoringObject monitoringObject, Object object, long eventTime, double v) throws Exception {
  // Routes the event to the writer for the object's class; a Structure or any other class is
  // rejected with an exception, unlike the lookups above, which return null.
  MonitoringEvent ret = null;
  if( object instanceof Channel )
    ret = writeEventChannel( name, type, monitoringObject, (Channel)object, eventTime, v );
  else if( object instanceof MeasurePos )
    ret = writeEventMeasurePos( name, type, monitoringObject, (MeasurePos)object, eventTime, v );
  else if( object instanceof Device )
    ret = writeEventDevice( name, type, monitoringObject, (Device)object, eventTime, v );
  else if( object instanceof StructureDataSource )
      ret = writeEventStructureDataSource( name, type, monitoringObject, (StructureDataSource)object, eventTime, v );
  else
    throw new Exception("Unknown Object");

  return ret;
}

public MonitoringEvent writeEvent( String name, int type,  MonitoringObject monitoringObject, Object object, TimeValue t) throws Exception {
  MonitoringEvent ret = null;
  if( object instanceof Channel )
    ret = writeEventChannel( name, type, monitoringObject, (Channel)object, t );
  else if( object instanceof MeasurePos )
    ret = writeEventMeasurePos( name, type, monitoringObject, (MeasurePos)object, t );
  else if( object instanceof Device )
    ret = writeEventDevice( name, type, monitoringObject, (Device)object, t );
  else if( object instanceof StructureDataSource )
      ret = writeEventStructureDataSource( name, type, monitoringObject, (StructureDataSource)object, t );
  else
    throw new Exception("Unknown Object");

  return ret;
}


/**
 * Path is device location, device and channel. The value is rounded to six decimals here, while
 * the TimeValue form rounds to four.
 */
public MonitoringEvent writeEventChannel( String name, int type,  MonitoringObject monitoringObject, Channel channel, long eventTime, double v) throws Exception {
  MonitoringEvent event = null;
  event = monitoring.createMonitoringEvent();
  event.setName(name);
  event.setDevice(channel.getDevice() );
  event.setChannel(channel);
  event.setType(type);
  event.setMonitoringObject(monitoringObject);
  // getTime gives each event for the same channel a timestamp in a new second, so successive
  // events of one object never share a second.
  event.setTimeStamp(  getTime(channel)  );
  event.setEventTime(eventTime);
  event.setValue(FOFormat.round(v, 6));
  event.setNodeGroup(channel.getDevice().getDeviceLocation().getName());
  event.setNode(channel.getDevice().getName());
  event.setLeaf(channel.getName());
  event.store();
  lastEvents.add(event);
  return event;

}

  public MonitoringEvent writeEventChannel( String name, int type,  MonitoringObject monitoringObject, Channel channel, TimeValue t) throws Exception {
  MonitoringEvent event = null;
  event = monitoring.createMonitoringEvent();
  event.setName(name);
  event.setDevice(channel.getDevice() );
  event.setChannel(channel);
  event.setType(type);
  event.setMonitoringObject(monitoringObject);
  event.setTimeStamp(  getTime(channel) );
  event.setEventTime(t.getTime());
  event.setValue(FOFormat.round(t.getValue(), 4));
  event.setNodeGroup(channel.getDevice().getDeviceLocation().getName());
  event.setNode(channel.getDevice().getName());
  event.setLeaf(channel.getName());
  event.store();
  lastEvents.add(event);
  return event;
}

  /**
   * Path is medium, then net when present or otherwise structure, then measuring point.
   */
  protected MonitoringEvent writeEventMeasurePos( String name, int type,  MonitoringObject monitoringObject, MeasurePos measurePos, TimeValue t) throws Exception {
  MonitoringEvent event = null;
  event = monitoring.createMonitoringEvent();
  event.setName(name);
  event.setMonitoringObject(monitoringObject);
  event.setMeasurePos(measurePos);
  event.setType(type);
   event.setTimeStamp(getTime(measurePos));
  event.setEventTime(t.getTime());
  event.setValue(FOFormat.round(t.getValue(), 4));
  event.setNodeGroup( measurePos.getMedium().getName());
  if( measurePos.getNet() != null )
     event.setNode( measurePos.getNet().getName());
  else
     event.setNode(measurePos.getStructure().getName());
  event.setLeaf(measurePos.getName());
  event.store();
  lastEvents.add(event);
  return event;
}

  protected MonitoringEvent writeEventMeasurePos( String name, int type,  MonitoringObject monitoringObject, MeasurePos measurePos, long eventTime, double v ) throws Exception {
  MonitoringEvent event = null;
  event = monitoring.createMonitoringEvent();
  event.setName(name);
  event.setMonitoringObject(monitoringObject);
  event.setMeasurePos(measurePos);
  event.setType(type);
   event.setTimeStamp(getTime(measurePos));
  event.setEventTime(eventTime);
  event.setValue(FOFormat.round(v, 4));
  event.setNodeGroup( measurePos.getMedium().getName());
  if( measurePos.getNet() != null )
     event.setNode( measurePos.getNet().getName());
  else
     event.setNode(measurePos.getStructure().getName());
  event.setLeaf(measurePos.getName());
  event.store();
  lastEvents.add(event);
  return event;
}

/**
 * Last timestamp handed out per object ID, used by getTime.
 */
public HashMap<Long,Long> lastTimeMap = new HashMap();
// Liefert je Objekt einen Zeitstempel, der in einer neuen Sekunde nach dem letzten vergebenen liegt
public long getTime( DBObject o ){
  // Moves the time forward in whole seconds until it is in a later second than the last one for
  // this object and not before it. Example: last 12:00:00.500 and now 12:00:00.800 share a second,
  // so the result is 12:00:01.800. A null object simply gets the current time.
  long time = System.currentTimeMillis();
  if( o!= null ){
  Long lastTimeStamp = lastTimeMap.get(o.getID());
  if( lastTimeStamp == null )
    lastTimeStamp = new Long(0);
  while( time/1000 == lastTimeStamp.longValue()/1000 || time < lastTimeStamp){
    time += 1000;
  }
  lastTimeStamp = new Long(time);
  lastTimeMap.put(o.getID(), lastTimeStamp);
  // When more than 100 objects are tracked the whole map is dropped, so the next stamp for any
  // object starts fresh from the current time.
  if( lastTimeMap.values().size() > 100 )
    lastTimeMap.clear();
  return time;
  }
  return time;
}



/**
 * For device events the passed name is used as node group, then device location and device name;
 * the description records the time of the last data.
 */
protected MonitoringEvent writeEventDevice( String name, int type,  MonitoringObject monitoringObject, Device device, long eventTime, double v ) throws Exception {
  MonitoringEvent event = null;
  event = monitoring.createMonitoringEvent();
  event.setMonitoringObject(monitoringObject);
  event.setName(name);
  event.setDescription("Last data "+Toolbox.getTimeString(eventTime));
  event.setDevice(device);
  event.setType(type);
  event.setTimeStamp(getTime(device));
  event.setEventTime(eventTime);
  event.setValue(FOFormat.round(v, 4));
  event.setNodeGroup(name);
  event.setNode(device.getDeviceLocation().getName());
  event.setLeaf(device.getName());
  event.store();
  lastEvents.add(event);
  return event;
}

  public MonitoringEvent writeEventDevice( String name, int type,  MonitoringObject monitoringObject, Device device, TimeValue t) throws Exception {
  MonitoringEvent event = null;
  event = monitoring.createMonitoringEvent();
  event.setName(name);
  event.setDescription("Last data "+Toolbox.getTimeString(t.getTime()));
  event.setDevice(device);
  event.setType(type);
  event.setMonitoringObject(monitoringObject);
  event.setTimeStamp(getTime(device));
  event.setEventTime(t.getTime());
  event.setValue(FOFormat.round(t.getValue(), 4));
  event.setNodeGroup(name);
  event.setNode(device.getDeviceLocation().getName());
  event.setLeaf(device.getName());
  event.store();
  lastEvents.add(event);
  return event;
}



/**
 * Path is the passed name, the owning structure and the data source; the event is linked to both
 * the structure and the data source.
 */
protected MonitoringEvent writeEventStructureDataSource( String name, int type,  MonitoringObject monitoringObject, StructureDataSource structureDataSource, long eventTime, double v ) throws Exception {
  MonitoringEvent event = null;
  event = monitoring.createMonitoringEvent();
  event.setMonitoringObject(monitoringObject);
  event.setName(name);
  event.setDescription("Last data "+Toolbox.getTimeString(eventTime));
  event.setStructure(structureDataSource.getStructure());
  event.setStructureDataSource(structureDataSource);
  event.setType(type);
  event.setTimeStamp(getTime(structureDataSource));
  event.setEventTime(eventTime);
  event.setValue(FOFormat.round(v, 4));
  event.setNodeGroup(name);
  event.setNode(structureDataSource.getStructure().getName());
  event.setLeaf(structureDataSource.getName());
  event.store();
  lastEvents.add(event);
  return event;
}

  public MonitoringEvent writeEventStructureDataSource( String name, int type,  MonitoringObject monitoringObject, StructureDataSource structureDataSource, TimeValue t) throws Exception {
  MonitoringEvent event = null;
  event = monitoring.createMonitoringEvent();
  event.setName(name);
  event.setDescription("Last data "+Toolbox.getTimeString(t.getTime()));
  event.setStructure(structureDataSource.getStructure());
  event.setStructureDataSource(structureDataSource);
  event.setType(type);

  event.setMonitoringObject(monitoringObject);
  event.setTimeStamp(getTime(structureDataSource));
  event.setEventTime(t.getTime());
  event.setValue(FOFormat.round(t.getValue(), 4));
  event.setNodeGroup(name);
  event.setNode(structureDataSource.getStructure().getName());
  event.setLeaf(structureDataSource.getName());
  event.store();
  lastEvents.add(event);
  return event;
}


 /**
  * For a Device this is its channel for the measure type. For a Structure it is the first non-null
  * source of the matching data source, checked in the order channel, external channel, external
  * measuring point, measuring point. Any other object, or a structure without a matching data
  * source, gives null.
  */
 public TimeValueInterface getTimeValueInterface( Object object, MeasureType measureType ) throws Exception {
   TimeValueInterface ret = null;

    if( object instanceof Device ){
        ret = ((Device)object).getChannel(measureType);

    }
    else if( object instanceof Structure ){
      StructureDataSource s = ((Structure)object).getStructureDataSource(measureType);
      if( s != null ){
        if( s.getChannel() != null )
          ret = s.getChannel();
        else if(  s.getExternChannel() != null )
          ret = s.getExternChannel();
        else if(  s.getExternMeasurePos() != null )
          ret = s.getExternMeasurePos();
        else if(  s.getMeasurePos() != null )
          ret = s.getMeasurePos();

      }


    }
    return ret;
 }

 /**
  * Callback from MailSender, which receives this monitor as its listener; the text is passed to
  * Debug.p.
  */
 @Override
 public void writeMailLog( String text ){
   Debug.p(text);
 }



}
