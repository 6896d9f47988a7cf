/*
 * Empties the target's clearing groups and rebuilds them from the source as a three-level tree:
 * each group, its clearing points, and each point's data sources. Every object is stored on its
 * own as soon as it is copied, with parents before children. Each loop checks active, so a stop
 * request ends the copy partway through. isValid is set only when no exception was thrown.
 */
package frontoffice.Database.DBCopy;

import frontoffice.Database.Clearing.CPDataSource;
import frontoffice.Database.Clearing.ClearingGroup;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;

public class DBCopyClearing extends MyThread {
  DBFactory sourceFactory = null;
  DBFactory targetFactory = null;
  DBCopyMain dbCopyMain = null;

  public DBCopyClearing(DBCopyMain dbCopyMain, DBFactory sourceFactory, DBFactory targetFactory) {
    super("DBCopyClearing");
    this.dbCopyMain = dbCopyMain;
    this.sourceFactory = sourceFactory;
    this.targetFactory = targetFactory;
  }

  public void write(String txt) {
    dbCopyMain.write(this, txt + "\r\n");
  }

  public void run() {
    try {
      copyClearingGroup();
      isValid = true;
    }catch (Exception ex) {
      ex.printStackTrace();
    }
  }

 public void copyClearingGroup() throws Exception {
   write("copyClearingGroup");
    ClearingGroup t = null;

    DBObjectList<ClearingGroup> list = ClearingGroup.getAll(targetFactory);
    list.removeAll();

    for (ClearingGroup s: ClearingGroup.getAll(sourceFactory)) {
      if (!active) break;
      t = s.copy(targetFactory);
      t.store();
      copyClearingPoint(s,t);
      // allSubClearingGroups is iterated directly under each top-level group, and each subgroup
      // gets its own clearing points copied, in the same way as its parent.
      for (ClearingGroup childS: s.allSubClearingGroups()) {
        if (!active) break;
        t = childS.copy(targetFactory);
        t.store();
        copyClearingPoint(childS,t);
      }
    }
    // All three tables are reported to dbCopyMain only after the whole tree has been copied.
    dbCopyMain.removeFromTableList(ClearingGroup.mainTable);
    dbCopyMain.removeFromTableList(ClearingPoint.mainTable);
    dbCopyMain.removeFromTableList(CPDataSource.mainTable);
  }

  public void copyClearingPoint(ClearingGroup sourceClearingGroup, ClearingGroup targetClearingGroup) throws Exception {
    write("copyClearingPoint");
    ClearingPoint t = null;
    for (ClearingPoint s : sourceClearingGroup.clearingPoints()) {
      if (!active) break;
      t = s.copy(targetFactory);
      t.store();
      // The data sources of a point are copied right after that point is stored, which keeps the
      // order parent, then child.
      copyCPDataSource(s, t);
    }
  }

  public void copyCPDataSource(ClearingPoint sourceClearingPoint, ClearingPoint targetClearingPoint) throws Exception {
    write("copyCPDataSource");
    CPDataSource t = null;
    for (CPDataSource s : sourceClearingPoint.cpDataSources()) {
      if (!active) break;
      t = s.copy(targetFactory);
      t.store();
    }
  }

}
