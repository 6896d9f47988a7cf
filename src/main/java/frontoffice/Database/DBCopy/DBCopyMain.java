/*
 * Coordinates a full copy between two databases: init connects to the source, records its table
 * names and connects to the target, then copy runs a fixed sequence of copy-step threads, one at a
 * time. Steps report progress through write, which passes it to the optional listener, and call
 * removeFromTableList for the tables they finish. run then reports every table name left in the
 * list. stopIt clears the active flag so no further step starts, and signals the steps still
 * waiting.
 */
package frontoffice.Database.DBCopy;

import frontoffice.Database.DBCallCenter;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;
import frontoffice.Util.WriteListener;

import java.util.ArrayList;

public class DBCopyMain extends Thread {
  DBFactory sourceFactory=null;
  DBFactory targetFactory=null;
  WriteListener listener=null;

  String sourceServer=null;
  String sourceInstance=null;
  String sourceUser=null;
  String sourcePassword=null;
  String targetServer=null;
  String targetInstance=null;
  String targetUser=null;
  String targetPassword=null;
  /**
   * Start time handed to the device copy step; it stays 0 unless setFrom is called.
   */
  long from=0;
  boolean active=true;
  /**
   * Pending steps; a step stays at index 0 while it runs, so stopIt reaches the running step as
   * well.
   */
  ArrayList<MyThread> threadList=new ArrayList<MyThread>();
  /**
   * Upper-case names of source tables that no step has reported as copied yet.
   */
  ArrayList<String> tableList=new ArrayList<String>();

  public DBCopyMain(String _sourceServer,String _sourceInstance,String _sourceUser,String _sourcePassword,
                    String _targetServer,String _targetInstance,String _targetUser,String _targetPassword) {
    super("DBCopyMain");
        sourceServer=_sourceServer;
        sourceInstance=_sourceInstance;
        sourceUser=_sourceUser;
        sourcePassword=_sourcePassword;
        targetServer=_targetServer;
        targetInstance=_targetInstance;
        targetUser=_targetUser;
        targetPassword=_targetPassword;


  }
  /**
   * Uppercases the name to match the entries added by init; a name that is not in the list, or a
   * second removal, leaves the list unchanged.
   */
  public void removeFromTableList(String name) {
    tableList.remove(name.toUpperCase());
  }



  /**
   * Must run before copy, since both factories are null until they are set here.
   */
  public void init() throws Exception {
    DBCallCenter c=DBCallCenter.getCenter(sourceServer, sourceInstance, sourceUser, sourcePassword);

    sourceFactory=c.getDefault();

    // tables still in this list after the copy are reported as not copied
    for (String t: sourceFactory.tableNames()) {
      // These four tables are never added, so they never appear in the not-copied report.
      if (!t.equalsIgnoreCase("dbkey") && !t.equalsIgnoreCase("logdata") && !t.equalsIgnoreCase("testtab") && !t.equalsIgnoreCase("dblicence"))
        tableList.add(t.toUpperCase());
    }

    c=DBCallCenter.getCenter(targetServer, targetInstance, targetUser, targetPassword);
    targetFactory=c.getDefault();


  }
  public void run() {

      try {
        // An exception from init skips copy and the report, and its message is written to the
        // listener.
        init();
        copy();
        // Lists every table that no finished step removed, including all tables of steps that
        // never ran after a failure or stop.
        for (String t: tableList) {
          write(this,"\r\nTabele nicht kopiert: "+t);
        }

        write(this,"\r\nREADY ");
      } catch (Exception ex) {
        ex.printStackTrace();
        write(this,ex.getMessage());
      }

  }
  /**
   * Output is dropped without notice while no listener is set.
   */
  public void write(Object source,String str) {
    if (listener!=null) listener.write(source,str);
  }
  /**
   * Opens its own target connection, so it works without init; the drop thread is joined, so the
   * method returns only after it ends, and any failure is only printed.
   */
  public void dropTargetTables() {
    try {
      DBCallCenter c=DBCallCenter.getCenter(targetServer, targetInstance, targetUser, targetPassword);
      targetFactory=c.getDefault();

      DBCopyDrop dbCopyDrop=new DBCopyDrop(this,targetFactory);
      dbCopyDrop.start();
      dbCopyDrop.join();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  private void copy() {
    try {
      DBCopyDelete dbCopyDelete=new DBCopyDelete(this,targetFactory);
      threadList.add(dbCopyDelete);

      DBCopyUser dbCopyUser=new DBCopyUser(this,sourceFactory,targetFactory);
      threadList.add(dbCopyUser);


      DBCopyBasic dbCopyBasic=new DBCopyBasic(this,sourceFactory,targetFactory);
      threadList.add(dbCopyBasic);

      DBCopyCurve dbCopyCurve=new DBCopyCurve(this,sourceFactory,targetFactory);
      threadList.add(dbCopyCurve);

      DBCopyDevice dbCopyDevice=new DBCopyDevice(this,sourceFactory,targetFactory,from);
      threadList.add(dbCopyDevice);

      DBCopyMeter dbCopyMeter=new DBCopyMeter(this,sourceFactory,targetFactory);
      threadList.add(dbCopyMeter);


      DBCopyStructure dbCopyStructure=new DBCopyStructure(this,sourceFactory,targetFactory);
      threadList.add(dbCopyStructure);


      DBCopyMonitoring dbCopyMonitoring=new DBCopyMonitoring(this,sourceFactory,targetFactory);
      threadList.add(dbCopyMonitoring);

      DBCopyReport dbCopyReport=new DBCopyReport(this,sourceFactory,targetFactory);
      threadList.add(dbCopyReport);

      DBCopyLast dbCopyLast=new DBCopyLast(this,sourceFactory,targetFactory);
      threadList.add(dbCopyLast);


      MyThread t=null;

      // run the copy steps one after another, stop at the first failing step
      while (threadList.size()>0) {
        t=threadList.get(0);
        // Once stopped, the loop breaks without starting the step at index 0.
        if (active) {
          t.start();
          t.join();
          // An invalid step is left in the list and the loop ends, so the later steps never run.
          if (!t.isValid()) {
            write(this,"Error:"+t);
            break;
          }
          // The finished step leaves the list before stopIt is called on it, and a garbage
          // collection is then requested before the next step starts.
          threadList.remove(0);
          t.stopIt();
          t=null;
          System.gc();
        }
        else break;
      }

      // Runs after the loop whether the sequence completed, failed or was stopped.
      targetFactory.initTableID();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }


  public void setFrom(long from) {
    this.from = from;
  }

  public WriteListener getListener() {
    return listener;
  }
  public void setListener(WriteListener _listener) {
    listener=_listener;
  }
  /**
   * Reaches only the steps still in threadList; finished ones have already been removed.
   */
  public void stopIt() {
    active=false;
    for (MyThread t:threadList) t.stopIt();
  }
  /**
   * Usage: DBCopyMain source-host source-instance source-user source-password target-host
   * target-instance target-user target-password [from dd.MM.yyyy]
   */
  public static void main(String[] args) {
    DBCopyMain dbCopy=null;

    try {
      Debug.init();
      // Fewer than eight arguments throws an index exception, which the catch below prints.
      dbCopy=new DBCopyMain(args[0],args[1],args[2],args[3],args[4],args[5],args[6],args[7]);
      // An optional ninth argument in dd.MM.yyyy form is converted by Toolbox.getUTC into the from
      // time; without it, from stays 0.
      if (args.length>8) dbCopy.setFrom(Toolbox.getUTC(args[8],"dd.MM.yyyy"));
      Debug.p("Start: "+Toolbox.getTimeString(dbCopy.from));
      dbCopy.setListener((source,text)->System.out.print(text));
      dbCopy.start();
      dbCopy.join();

    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // Exits with status 0 even after an exception.
    System.exit(0);

  }
}
