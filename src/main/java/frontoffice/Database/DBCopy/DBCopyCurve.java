/*
 * Empties the target's curve groups and copies every source group and its direct childs(), and for
 * each group its curves, storing each object singly, parent before child. A batched per-curve data
 * copy is also defined; it writes CurveData in blocks of 100. Loops check active so a stop request
 * ends the copy partway through, and isValid is set only when copyCurveGroup returns without an
 * exception.
 */
package frontoffice.Database.DBCopy;

import frontoffice.Database.Curve.Curve;
import frontoffice.Database.Curve.CurveData;
import frontoffice.Database.Curve.CurveGroup;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Toolbox;

public class DBCopyCurve extends MyThread {
  DBFactory sourceFactory = null;
  DBFactory targetFactory = null;
  DBCopyMain dbCopyMain = null;

  public DBCopyCurve(DBCopyMain dbCopyMain, DBFactory sourceFactory, DBFactory targetFactory) {
    super("DBCopyCurve");
    this.dbCopyMain = dbCopyMain;
    this.sourceFactory = sourceFactory;
    this.targetFactory = targetFactory;
  }

  public void write(String txt) {
    dbCopyMain.write(this, txt + "\r\n");
  }

  public void run() {
    try {
      copyCurveGroup();
      isValid = true;
    }catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void copyCurveGroup() throws Exception {
    write("copyCurveGroup");
    CurveGroup t = null;
    DBObjectList<CurveGroup> list = CurveGroup.getAll(targetFactory);
    list.removeAll();

    for (CurveGroup s: CurveGroup.getAll(sourceFactory)) {
      if (!active) break;
      t = s.copy(targetFactory);
      t.store();
      copyCurve(s,t);

      // Only one level of childs() below each source group is walked; each child group is copied
      // and stored, then its curves are copied.
      for (CurveGroup c: s.childs()) {
        if (!active) break;

        t = c.copy(targetFactory);
        t.store();
        copyCurve(c,t);
      }
    }
    // CurveGroup, Curve and CurveData are all reported to dbCopyMain once the group loop ends.
    dbCopyMain.removeFromTableList(CurveGroup.mainTable);
    dbCopyMain.removeFromTableList(Curve.mainTable);
    dbCopyMain.removeFromTableList(CurveData.mainTable);
 }

  public void copyCurve(CurveGroup sourceCurveGroup, CurveGroup targetCurveGroup) throws Exception {
    write("copyCurve: " + sourceCurveGroup.getName());
    Curve t = null;
    for (Curve s : sourceCurveGroup.curves()) {
      if (!active) break;
      t = s.copy(targetFactory);
      t.store();
    }
  }

  /**
   * Collects copied CurveData rows and writes them through storeList after every 100th row,
   * logging the time stamp of the last row in each batch; for example, 230 rows give two batches
   * of 100 and then a final 30.
   */
  public void copyCurveData(Curve sourceCurve, Curve targetCurve) throws Exception {
    write("copyCurveData: "+ sourceCurve.getName());
    CurveData t = null;
    int i = 0;
    DBObjectList<DBObject> storeList = new DBObjectList<DBObject>();

    for (CurveData s : sourceCurve.curveDatas()) {
      if (!active) break;
      t = s.copy(targetFactory);
      storeList.add(t);
      if ( ++i % 100 == 0) {
        write("STORE CurveData:" + sourceCurve.getName() + " " + Toolbox.getTimeString(t.getTimeStamp()));
        targetFactory.storeList(storeList);
        storeList.clear();
      }
    }
    // Flushes the leftover rows, so a curve with fewer than 100 data rows is written here in one
    // call.
    if (storeList.size() > 0) {
      targetFactory.storeList(storeList);
      storeList.clear();
    }
  }
}
