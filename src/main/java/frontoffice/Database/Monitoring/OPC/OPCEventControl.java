/*
 * Keeps one shared controller that turns object changes into delayed runs of the OPC event
 * monitoring. objectChanged() makes sure the object has a MonitoringObject in the monitoring for
 * the source job, and for an OPC variable all its sub-variables too. It then either extends the
 * pause of the running MonitorExecThread or starts a new one, and when the pause runs out the
 * thread calls execute(). The monitoring type, the monitoring and, if needed, a job for it are
 * loaded or created lazily on first use.
 */
package frontoffice.Database.Monitoring.OPC;

import frontoffice.Database.Communication.OPCVariable;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.Monitoring.MonitoringType;
import frontoffice.Database.Service.Job;

public class OPCEventControl
{
  DBFactory factory = null;

  /**
   * The single instance; later calls to getDefault return it and ignore their factory and
   * sourceJobID arguments.
   */
  static OPCEventControl opcEventControl = null;
  MonitoringTypeOPCVariable monitoringTypeOPCVariable = null;
  Monitoring monitoring = null;
  long sourceJobID = 0L;
  MonitorExecThread monitorExecThread = null; //Runs the monitoring after a delay

  private OPCEventControl(DBFactory factory, long sourceJobID) {
    this.factory = factory;
    this.sourceJobID = sourceJobID;
  }

  //The instance is created on the first call and kept in memory from then on
  public static OPCEventControl getDefault(DBFactory factory, long sourceJobID) {
    if (opcEventControl == null)
      opcEventControl = new OPCEventControl(factory, sourceJobID);
    return opcEventControl;
  }

  public MonitoringTypeOPCVariable getMonitoringTypeOPCVariable() {
    if (this.monitoringTypeOPCVariable == null) {
      // The cast relies on code 12 matching MonitoringTypeOPCVariable.getType().
      this.monitoringTypeOPCVariable = ((MonitoringTypeOPCVariable)MonitoringType.get(this.factory, 12));
    }
    return this.monitoringTypeOPCVariable; 
  }

  public Monitoring getMonitoring() {
    if (this.monitoring == null) {
      this.monitoring = getMonitoringTypeOPCVariable().getMonitoring(this.sourceJobID);
      // No monitoring exists yet for this source job, so one named OPC is created and stored, and
      // a job of type 1003 is created for it unless one already exists. A failure is only printed,
      // and the field keeps whatever was assigned before it.
      if (this.monitoring == null)
        try {
          this.monitoring = getMonitoringTypeOPCVariable().createMonitoring();
          this.monitoring.setName("OPC");
          this.monitoring.setDescription("Reception ID: " + this.sourceJobID);
          this.monitoring.setSourceJobID(this.sourceJobID);
          this.monitoring.store();
          Job job = Job.get(this.factory, this.monitoring);
          if (job == null) {
            job = this.factory.createJob();
            job.setType(1003);
            job.setMonitoring(this.monitoring);
            job.setName(this.monitoring.getName());
            job.setComputer(null);
            job.setPeriod(1);
            job.setHour(0);
            job.setMinute(0);
            job.store();
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
    }
    return this.monitoring;
  }

  //Creates monitoring objects for the object if necessary
  //and schedules a delayed run of the monitoring
  public void objectChanged(DBObject object) {
    try {
      MonitoringObject monitoringObject = getMonitoring().get(object);
      // Sub-variables are added only when the object itself was new; for an object that is already
      // monitored nothing is created.
      if (monitoringObject == null) {
        monitoringObject = createMonitoringObject(object);
        if ((object instanceof OPCVariable)) {
          for (OPCVariable c : ((OPCVariable)object).allSubOPCVariables()) {
            monitoringObject = createMonitoringObject(c);
          }
        }
      }
      // A change while the thread is still waiting or executing resets its pause to 10 seconds;
      // otherwise a new thread starts and runs after its initial 3 seconds.
      if ((this.monitorExecThread != null) && (this.monitorExecThread.isActive()))
        this.monitorExecThread.refresh();
      else {
        this.monitorExecThread = new MonitorExecThread(this);
        this.monitorExecThread.start();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public MonitoringObject createMonitoringObject(DBObject object) throws Exception {
    MonitoringObject monitoringObject = getMonitoring().createMonitoringObject();

    // The new object gets the highest existing sort number plus one: with numbers 1, 2 and 5 it
    // gets 6, and with no objects it gets 1.
    int sortNo = 0;
    for (MonitoringObject m : getMonitoring().monitoringObjects()) {
      if (m.getSortNo() > sortNo) {
        sortNo = m.getSortNo();
      }
    }

    monitoringObject.setName(object.getName());
    monitoringObject.setDBObject(object);
    sortNo++;
    monitoringObject.setSortNo(sortNo);

    monitoringObject.store();

    return monitoringObject;
  }

  public void execute()
  {
    try {
      // Called from MonitorExecThread and runs without a listener.
      getMonitoringTypeOPCVariable().execute(getMonitoring(), null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
