/*
 * Copies the last group of tables from the source factory into the target factory as one step of
 * the sequence run by DBCopyMain. run copies jobs with their logs and job objects, then object
 * info, and marks the step valid only if neither call throws. Each top-level copy method first
 * removes the target's existing rows, then copies every source object with copy(targetFactory),
 * stores it and copies its child rows. Each of them then removes the table names it handled from
 * DBCopyMain's list of uncopied tables. Every loop checks the inherited active flag, so a stop
 * request ends the copy between two objects.
 */
package frontoffice.Database.DBCopy;

import frontoffice.Database.Common.Analyses;
import frontoffice.Database.Common.AnalysesData;
import frontoffice.Database.Common.Bookmark;
import frontoffice.Database.Common.DBChart;
import frontoffice.Database.Common.DBChartObject;
import frontoffice.Database.Common.MailLog;
import frontoffice.Database.Common.ObjectInfo;
import frontoffice.Database.Common.Template;
import frontoffice.Database.Common.TemplateData;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Online.OnlineGroup;
import frontoffice.Database.Online.OnlineSource;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobLog;
import frontoffice.Database.Service.JobObject;
import frontoffice.Database.Service.JobRequest;
import frontoffice.Database.Service.JobRequestPara;
import frontoffice.Database.Toolbox;

/**
 * Step thread; the constructor only assigns the two factories and the coordinator, so no database
 * work happens before run.
 */
public class DBCopyLast extends MyThread {
  DBFactory sourceFactory=null;
  DBFactory targetFactory=null;
  DBCopyMain dbCopyMain=null;

  public DBCopyLast(DBCopyMain _dbCopyMain,DBFactory _sourceFactory,DBFactory _targetFactory) {
    super("DBCopyLast");
    dbCopyMain=_dbCopyMain;
    sourceFactory=_sourceFactory;
    targetFactory=_targetFactory;
  }

  /**
   * Appends CRLF so each progress message ends its own line in the coordinator's listener output.
   */
  public void write(String text) {
    dbCopyMain.write(this, text+"\r\n");
  }
  /**
   * isValid stays unset when an exception escapes, and DBCopyMain reads it after join to decide
   * whether later steps run; if active is already false both copies are skipped, yet the step
   * still counts as valid.
   */
  public void run() {
    try {
      if (active) copyJob();
      if (active) copyObjectInfo();
      isValid=true;
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }
  /**
   * The target version is only ever raised: a source version below 999999 is replaced by
   * System.currentTimeMillis(), and the result is written only if it exceeds the target's current
   * version.
   */
  public void copyDBVersion()  throws Exception {
    long v=sourceFactory.getDBVersion();
    if (v<999999) v=System.currentTimeMillis();

    if (targetFactory.getDBVersion()<v)
      targetFactory.setDBVersion(v);

    dbCopyMain.removeFromTableList("dbversion");

  }
  public void copyBookmark()  throws Exception {
    Bookmark t;
    write("copyBookmark");

    // The target's bookmarks are fetched and removed before any source row is copied, so the copy
    // replaces them instead of adding to them.
    DBObjectList<Bookmark> list=Bookmark.getAll(targetFactory);
    list.removeAll();
    for (Bookmark s : Bookmark.getAll(sourceFactory)) {
      if (!active) break;

      t=s.copy(targetFactory);
      t.store();
    }
    // Dropping the table name from the coordinator's list keeps it out of the final not-copied
    // report.
    dbCopyMain.removeFromTableList(Bookmark.mainTable);
  }
  public void copyMailLog()  throws Exception {
    MailLog t;
    write("copyMailLog");

    DBObjectList<MailLog> list=MailLog.getAll(targetFactory);
    list.removeAll();
    for (MailLog s : MailLog.getAll(sourceFactory)) {
      if (!active) break;

      t=s.copy(targetFactory);
      t.store();
    }
    dbCopyMain.removeFromTableList(MailLog.mainTable);
  }
  public void copyObjectInfo()  throws Exception {
    ObjectInfo t;
    write("copyObjectInfo");

    DBObjectList<ObjectInfo> list=ObjectInfo.getAll(targetFactory);
    list.removeAll();
    for (ObjectInfo s : ObjectInfo.getAll(sourceFactory)) {
      if (!active) break;

      t=s.copy(targetFactory);
      // A failing store is reported with the source object's name and skipped, so one bad row does
      // not fail the whole step.
      try {
        t.store();
      } catch (Exception ex) {
        Debug.p("ObjectInfo nicht kopiert:"+s.getName());
      }
    }
    dbCopyMain.removeFromTableList(ObjectInfo.mainTable);
  }
  public void copyAnalyses()  throws Exception {
    Analyses t;
    write("copyAnalyses");

    DBObjectList<Analyses> list=Analyses.getAll(targetFactory);
    list.removeAll();
    for (Analyses s : Analyses.getAll(sourceFactory)) {
      if (!active) break;

      // Each analysis is stored before copyAnalysesData runs, and its data rows come from the
      // source analysis's own list, not from a scan of the data table.
      t=s.copy(targetFactory);
      t.store();
      copyAnalysesData(s,t);
    }
    dbCopyMain.removeFromTableList(Analyses.mainTable);
    dbCopyMain.removeFromTableList(AnalysesData.mainTable);
  }
  /**
   * Stores each data row of the given source analysis on its own, stopping between rows on a stop
   * request.
   */
  public void copyAnalysesData(Analyses sourceAnalyses,Analyses targetAnalyses)  throws Exception {
    AnalysesData t;
    write("copyAnalysesData");

    for (AnalysesData s : sourceAnalyses.analysesDatas()) {
      if (!active) break;

      t=s.copy(targetFactory);
      t.store();
    }
  }
  public void copyJob()  throws Exception {
    Job t;
    write("copyJob");

    DBObjectList<Job> list=Job.getAll(targetFactory);
    list.removeAll();
    for (Job s : Job.getAll(sourceFactory)) {
      if (!active) break;

      t=s.copy(targetFactory);
      // Storing the job and copying both kinds of child rows share one try, so a failure in any of
      // them is reported with the job name and the loop moves on to the next job instead of
      // failing the step.
      try {
        t.store();
        copyJobLog(s,t);
        copyJobObject(s,t);
      } catch (Exception ex) {
        Debug.p("Job invalid: "+s.getName());
      }
    }
    // All three table names are cleared here because copyJob handles jobs, their logs and their
    // objects.
    dbCopyMain.removeFromTableList(Job.mainTable);
    dbCopyMain.removeFromTableList(JobLog.mainTable);
    dbCopyMain.removeFromTableList(JobObject.mainTable);
  }
  /**
   * Collects copied log entries and writes them with storeList in batches instead of one store per
   * entry.
   */
  public void copyJobLog(Job sourceJob,Job targetJob)  throws Exception {
    // t starts as null; it is only dereferenced when storeList holds at least one entry, and at
    // that point t has been assigned.
    JobLog t=null;
    write("copyJobLog");
    int count=0;
    DBObjectList<DBObject> storeList=new DBObjectList<DBObject>();
    for (JobLog s : JobLog.getAllDesc(sourceJob)) {
      if (!active) break;

      t=s.copy(targetFactory);
      storeList.add(t);
      count++;
      // store in batches of 1000 entries
      if (count % 1000==0) {
        // The progress line names the job and the timestamp of the last entry in the current
        // batch.
        write("STORE JobLog:"+sourceJob.getName()+" "+Toolbox.getTimeString(t.getTimeStamp()));
        t.getDBFactory().storeList(storeList);
        storeList.clear();
      }
    }
    // Writes the rest: 2500 entries are stored as 1000 at count 1000, 1000 at count 2000, and the
    // last 500 here.
    if (storeList.size()>0) {
      t.getDBFactory().storeList(storeList);
    }
  }
  public void copyJobObject(Job sourceJob,Job targetJob)  throws Exception {
    JobObject t;
    write("copyJobObject");

    for (JobObject s : sourceJob.jobObjects()) {
      if (!active) break;

      t=s.copy(targetFactory);
      t.store();
    }
  }
  /**
   * Replaces the target's job requests, copying each request's parameters right after the request
   * is stored.
   */
  public void copyJobRequest()  throws Exception {
    JobRequest t;
    write("copyJobRequest");

    DBObjectList<JobRequest> list=JobRequest.getAll(targetFactory);
    list.removeAll();
    for (JobRequest s : JobRequest.getAll(sourceFactory)) {
      if (!active) break;

      t=s.copy(targetFactory);
      t.store();
      copyJobRequestPara(s,t);
    }
    dbCopyMain.removeFromTableList(JobRequest.mainTable);
    dbCopyMain.removeFromTableList(JobRequestPara.mainTable);
  }
  public void copyJobRequestPara(JobRequest sourceJob,JobRequest targetJob)  throws Exception {
    JobRequestPara t;
    write("copyJobRequestPara");

    for (JobRequestPara s : sourceJob.jobRequestParas()) {
      if (!active) break;

      t=s.copy(targetFactory);
      t.store();
    }
  }
  /**
   * Replaces the target's templates; each template's data rows are copied right after the template
   * is stored.
   */
  public void copyTemplate()  throws Exception {
    Template t;
    write("copyTemplate");

    DBObjectList<Template> list=Template.getAll(targetFactory);
    list.removeAll();
    for (Template s : Template.getAll(sourceFactory)) {
      if (!active) break;

      t=s.copy(targetFactory);
      t.store();
      copyTemplateData(s,t);
    }
    dbCopyMain.removeFromTableList(Template.mainTable);
    dbCopyMain.removeFromTableList(TemplateData.mainTable);
  }
  public void copyTemplateData(Template sourceTemplate,Template targetTemplate)  throws Exception {
    TemplateData t;
    write("copyTemplateData");

    for (TemplateData s : sourceTemplate.templateDatas()) {
      if (!active) break;

      t=s.copy(targetFactory);
      t.store();
    }
  }
  /**
   * Replaces the target's charts; each chart's chart objects are copied right after the chart is
   * stored.
   */
  public void copyDBChart()  throws Exception {
    DBChart t;
    write("copyDBChart");

    DBObjectList<DBChart> list=DBChart.getAll(targetFactory);
    list.removeAll();
    for (DBChart s : DBChart.getAll(sourceFactory)) {
      if (!active) break;

      t=s.copy(targetFactory);
      t.store();
      copyDBChartData(s,t);
    }
    dbCopyMain.removeFromTableList(DBChart.mainTable);
    dbCopyMain.removeFromTableList(DBChartObject.mainTable);
  }
  public void copyDBChartData(DBChart sourceDBChart,DBChart targetDBChart)  throws Exception {
    DBChartObject t;
    write("copyDBChartData");

    for (DBChartObject s : sourceDBChart.dbChartObjects()) {
      if (!active) break;

      t=s.copy(targetFactory);
      t.store();
    }
  }
  /**
   * Replaces the target's online groups; each group's sources are copied in batches after the
   * group is stored.
   */
  public void copyOnlineGroup()  throws Exception {
    OnlineGroup t;
    write("copyOnlineGroup");

    DBObjectList<OnlineGroup> list=OnlineGroup.getAll(targetFactory);
    list.removeAll();
    for (OnlineGroup s : OnlineGroup.getAll(sourceFactory)) {
      if (!active) break;

      t=s.copy(targetFactory);
      t.store();
      copyOnlineSource(s,t);
    }
    dbCopyMain.removeFromTableList(OnlineGroup.mainTable);
    // A literal name is used here; it still matches because removeFromTableList uppercases it.
    dbCopyMain.removeFromTableList("onlinesource");
  }
  public void copyOnlineSource(OnlineGroup sourceOnlineGroup,OnlineGroup targetOnlineGroup)  throws Exception {
    OnlineSource t;
    write("copyOnlineSource: "+sourceOnlineGroup.getName());

    DBObjectList<DBObject> storeList=new DBObjectList<DBObject>();
    int i=0;
    for (OnlineSource s : sourceOnlineGroup.onlineSources()) {
      if (!active) break;
      t=s.copy(targetFactory);
      storeList.add(t);
      i++;
      // store in batches of 100 entries
      if (i % 100==0) {
        write("STORE OnlineSource:"+sourceOnlineGroup.getName()+" "+Toolbox.getTimeString(t.getTimeStamp()));
        targetFactory.storeList(storeList);
        storeList.clear();
      }
    }
    // With 250 sources, stores run at i=100 and i=200, and the remaining 50 are written here;
    // clearing leaves the list empty.
    if (storeList.size()>0) {
      targetFactory.storeList(storeList);
      storeList.clear();
    }
  }
}
