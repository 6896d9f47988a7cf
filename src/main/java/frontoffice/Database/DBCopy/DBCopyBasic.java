/*
 * Empties and refills a target database's reference tables (options, system parameters, media,
 * computers, modems, event types, calendars, factor groups, import jobs, ratios, measure types)
 * from a source database, as one worker thread driven by DBCopyMain. run calls the copy methods in
 * a fixed order and checks the inherited active flag before each one, so a stop request skips the
 * remaining tables. Every copy method follows the same pattern: call removeAll on the target's
 * current rows, copy each source row with copy(targetFactory), store it singly or in a batch, and
 * report the table name to dbCopyMain through removeFromTableList. Progress lines go to dbCopyMain
 * through write.
 */
package frontoffice.Database.DBCopy;

import frontoffice.Database.Common.DBCalendar;
import frontoffice.Database.Common.DBCalendarDay;
import frontoffice.Database.Common.Picture;
import frontoffice.Database.Communication.Computer;
import frontoffice.Database.Communication.DBModem;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.EventType;
import frontoffice.Database.LastOption;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Service.ImportJob;
import frontoffice.Database.Structure.FactorData;
import frontoffice.Database.Structure.FactorGroup;
import frontoffice.Database.Structure.Ratio;
import frontoffice.Database.SysPara;

public class DBCopyBasic extends MyThread {
  DBFactory sourceFactory = null;
  DBFactory targetFactory = null;
  DBCopyMain dbCopyMain = null;

  public DBCopyBasic(DBCopyMain dbCopyMain, DBFactory sourceFactory, DBFactory targetFactory) {
    super("DBCopyBasic");
    this.dbCopyMain = dbCopyMain;
    this.sourceFactory = sourceFactory;
    this.targetFactory = targetFactory;
  }

  /**
   * Adds a CRLF line ending and passes this thread as the sender, so dbCopyMain can tell which
   * copy thread each progress line comes from.
   */
  public void write(String txt) {
    dbCopyMain.write(this, txt + "\r\n");
  }

  /**
   * Runs the copy steps one after another on this thread; a step starts only while active is still
   * true, so a stop request takes effect between tables and not in the middle of most of them.
   */
  public void run() {
    try {
      // LastOption is the only step that is not guarded by active; it checks the flag inside its
      // own loop instead.
      copyLastOption();

      if (active)
        copySysPara();

      if (active)
        copyMedium();

      if (active)
        copyComputer();

      if (active)
        copyDBModem();

      if (active) {
        copyEventType();
      }

      if (active) {
        copyDBCalendar();
      }

      if (active) {
        copyFactorGroup();
      }

      if (active)
        copyImportJob();

      if (active) {
        copyRatio();
        // isValid is set only after Ratio and MeasureType are reached, so a run stopped earlier
        // through active never marks itself valid here.
        isValid = true;
      }

      if (active) {
        copyMeasureType();
        isValid = true;
      }

    }
    catch (Exception ex) {
      // Any failure ends the whole JVM with exit status 1, not just this thread. The other copy
      // threads stop too, and the caller sees a failure exit code.
      ex.printStackTrace();
      System.exit(1);
    }
  }

  /**
   * Copies each source Ratio and then its childs() one level deep; each object is stored as soon
   * as it is copied, and the table is reported to dbCopyMain only after the loop finishes.
   */
  public void copyRatio() throws Exception {
    write("copyRatio");

    Ratio t = null;

    DBObjectList<Ratio> list = Ratio.getAll(targetFactory);
    list.removeAll();

    for (Ratio s: Ratio.getAll(sourceFactory)) {
      t = s.copy(targetFactory);
      t.store();

      for (Ratio childS: s.childs()) {
        t = childS.copy(targetFactory);
        t.store();
      }
    }
    dbCopyMain.removeFromTableList(Ratio.mainTable);
  }


  /**
   * Every target Medium row goes through removeAll, but only source rows whose type is above 999
   * are copied back; for example, a row of type 1000 is copied and a row of type 999 is not.
   */
  public void copyMedium() throws Exception {
    write("copyMedium");

    Medium t = null;
    DBObjectList<DBObject> storeList;
 
    DBObjectList<Medium> list = Medium.getAll(targetFactory);
    list.removeAll();
    storeList = new DBObjectList<DBObject> ();

    for (Medium s : Medium.getAll(sourceFactory)) {
      if (s.getType() > 999) {
        t = s.copy(targetFactory);
        storeList.add(t);
      }
    }

    // All the selected media are written in one storeList call, not with a store per row.
    targetFactory.storeList(storeList);
    dbCopyMain.removeFromTableList(Medium.mainTable);
  }

  /**
   * Measure types are collected in full and written with one storeList call once the loop has
   * finished.
   */
  public void copyMeasureType() throws Exception {
    write("copyMeasureType");
    MeasureType t = null;
    DBObjectList<DBObject> storeList;
    DBObjectList<MeasureType> list = MeasureType.getAll(targetFactory);
    list.removeAll();

    storeList = new DBObjectList<DBObject> ();
    for (MeasureType s: MeasureType.getAll(sourceFactory)) {
      t = s.copy(targetFactory);
      storeList.add(t);
    }
    targetFactory.storeList(storeList);
    dbCopyMain.removeFromTableList(MeasureType.mainTable);
  }

  public void copyDBCalendar() throws Exception {
    write("copyDBCalendar");
    DBCalendar t = null;
    DBObjectList<DBCalendar> list = DBCalendar.getAll(targetFactory);
    list.removeAll();
    for (DBCalendar s: DBCalendar.getAll(sourceFactory)) {
      t = s.copy(targetFactory);
      t.store();
      // Each calendar's days are copied right after the calendar itself is stored, so every
      // calendar is written before its days.
      copyDBCalendarDay(s,t);
    }
    dbCopyMain.removeFromTableList(DBCalendar.mainTable);
    // Calendar days have no copy step of their own, so their table is reported here together with
    // the calendars.
    dbCopyMain.removeFromTableList(DBCalendarDay.mainTable);
  }

  /**
   * Copies every day of the given source calendar with copy(targetFactory) and stores each day on
   * its own.
   */
  public void copyDBCalendarDay(DBCalendar sourceDBCalendar, DBCalendar targetDBCalendar) throws Exception {
    write("copyDBCalendarDay");
    DBCalendarDay t = null;
    for (DBCalendarDay s : sourceDBCalendar.dbCalendarDays()) {
      t = s.copy(targetFactory);
      t.store();
    }
  }

  public void copyImportJob() throws Exception {
    write("copyImportJob");
    ImportJob t = null;
    // ImportJob reports its table to dbCopyMain before the copy starts, whereas Ratio, Medium,
    // MeasureType and DBCalendar report theirs only afterwards.
    dbCopyMain.removeFromTableList(ImportJob.mainTable);
    DBObjectList<ImportJob> list = ImportJob.getAll(targetFactory);
    list.removeAll();

    for (ImportJob s : ImportJob.getAll(sourceFactory)) {
      t = s.copy(targetFactory);
      t.store();
    }
  }

  public void copyFactorGroup() throws Exception {
    write("copyFactorGroup");
    FactorGroup t = null;
    // FactorData is reported here along with FactorGroup, because its rows are copied only through
    // copyFactorData for each group.
    dbCopyMain.removeFromTableList(FactorGroup.mainTable);
    dbCopyMain.removeFromTableList(FactorData.mainTable);
 
    DBObjectList<FactorGroup> list = FactorGroup.getAll(targetFactory);
    list.removeAll();

    for (FactorGroup s: FactorGroup.getAll(sourceFactory)) {
      t = s.copy(targetFactory);
      t.store();
      copyFactorData(s,t);
    }
  }

  /**
   * Copies one group's factor data in batches that are written through targetFactory.storeList;
   * the batch list is cleared after each write so it can be reused.
   */
  public void copyFactorData(FactorGroup sourceFactorGroup, FactorGroup targetFactorGroup) throws Exception {
    write("copyFactorData");
    FactorData t = null;
    DBObjectList<DBObject> storeList;
    int count = 0;

    storeList = new DBObjectList<DBObject> ();

    for (FactorData s: sourceFactorGroup.factorDatas() ) {
      t = s.copy(targetFactory);
      storeList.add(t);
      if ((count++)%1000 == 0) {
        targetFactory.storeList(storeList);
        storeList.clear();
      }
    }
    // Writes the rows that are left over after the last full batch; nothing is written when the
    // group had no data.
    if (storeList.size() > 0) {
      targetFactory.storeList(storeList);
      storeList.clear();
    }
  }

  /**
   * Uses the same pattern as the other copy methods: removeAll on the target pictures, then a
   * single store for each copied source picture.
   */
  public void copyPicture() throws Exception {
    write("copyPicture");
    Picture t = null;
    DBObjectList<Picture> list = Picture.getAll(targetFactory);
    list.removeAll();
    dbCopyMain.removeFromTableList(Picture.mainTable);

    for (Picture s : Picture.getAll(sourceFactory)) {
      t = s.copy(targetFactory);
      t.store();
    }
  }

  public void copySysPara() throws Exception {
    write("copySysPara");
    SysPara t = null;
    DBObjectList<SysPara> list = SysPara.getAll(targetFactory);
    list.removeAll();
    dbCopyMain.removeFromTableList(SysPara.mainTable);

    for (SysPara s: SysPara.getAll(sourceFactory)) {
      t = s.copy(targetFactory);
      t.store();
    }
  }

  public void copyEventType() throws Exception {
    write("copyEventType");
    dbCopyMain.removeFromTableList(EventType.mainTable);
    EventType t = null;

    DBObjectList<EventType> list = EventType.getAll(targetFactory);
    list.removeAll();

    for (EventType s: EventType.getAll(sourceFactory)) {
      t = s.copy(targetFactory);
      t.store();
    }
  }

  public void copyComputer() throws Exception {
    write("copyComputer");
    Computer t = null;

    DBObjectList<Computer> list = Computer.getAll(targetFactory);
    list.removeAll();
 
    dbCopyMain.removeFromTableList(Computer.mainTable);

    for (Computer s: Computer.getAll(sourceFactory)) {
      t = s.copy(targetFactory);
      t.store();
    }
  }

  public void copyDBModem() throws Exception {
    write("copyDBModem");
    DBModem t = null;
    dbCopyMain.removeFromTableList(DBModem.mainTable);
    DBObjectList<DBModem> list = DBModem.getAll(targetFactory);
    list.removeAll();

    for (DBModem s: DBModem.getAll(sourceFactory)) {
      // Checks the stop flag for each row, so a modem table can be left partly copied.
      if (!active) break;
      t = s.copy(targetFactory);
      t.store();
    }
  }

  public void copyLastOption() throws Exception {
    write("copyLastOption");
    LastOption t = null;
    dbCopyMain.removeFromTableList(LastOption.mainTable);
    DBObjectList<LastOption> list = LastOption.getAll(targetFactory);
    list.removeAll();

    for (LastOption s: LastOption.getAll(sourceFactory)) {
      // Stops copying options as soon as active turns false; run still moves on to its next
      // checks, and those then skip every later step.
      if (!active) break;
      t = s.copy(targetFactory);
      t.store();
    }
  }
}
