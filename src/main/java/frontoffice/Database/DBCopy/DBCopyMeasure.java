/*
 * Copies nets with their measure positions and data sources from source to target, walking each
 * medium's nets and every sub net of those nets. For each net, measure positions are copied in two
 * passes, and for each position its data sources are copied with their formulas and source data.
 * Unlike the other steps, no target rows are removed first. run marks the step valid only when
 * copyNet finishes without an exception.
 */
package frontoffice.Database.DBCopy;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MPFormula;
import frontoffice.Database.Measure.MPSourceData;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Measure.Net;

public class DBCopyMeasure extends MyThread {
  DBFactory sourceFactory=null;
  DBFactory targetFactory=null;
  DBCopyMain dbCopyMain=null;

  public DBCopyMeasure(DBCopyMain _dbCopyMain,DBFactory _sourceFactory,DBFactory _targetFactory) {
    super("DBCopyMeasure");
    dbCopyMain=_dbCopyMain;
    sourceFactory=_sourceFactory;
    targetFactory=_targetFactory;
  }

  public void write(String text) {
    dbCopyMain.write(this, text+"\r\n");
  }
  public void run() {
    try {
      copyNet();
      isValid=true;
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }
  public void copyNet()  throws Exception {
    Net t;
    write("copyNet");

    for (Medium medium : Medium.getAll(sourceFactory)) {
      if (!active) break;
      for (Net s : Net.getAll(medium)) {
        if (!active) break;

        t=s.copy(targetFactory);
        t.store();
        copyMeasurePos(s,t);
        Debug.p("Net s:"+s.getName());
        // Sub nets from allSubNets are copied after their parent net, each with its own measure
        // positions; the extra active check avoids starting a position copy after a stop request.
        for (Net sc : s.allSubNets()) {
          if (!active) break;
          Debug.p("Net sc:"+sc.getName());
          t=sc.copy(targetFactory);
          t.store();
          if (active) copyMeasurePos(sc,t);
        }
      }
    }

    dbCopyMain.removeFromTableList(Net.mainTable);
    dbCopyMain.removeFromTableList(MeasurePos.mainTable);
    dbCopyMain.removeFromTableList(MPDataSource.mainTable);
    dbCopyMain.removeFromTableList(MPFormula.mainTable);
    dbCopyMain.removeFromTableList(MPSourceData.mainTable);
  }
  public void copyMeasurePos(Net sourceNet,Net targetNet)  throws Exception {
    MeasurePos t;
    write("copyMeasurePos");

    // plain measure positions first, then those depending on formulas or other positions
    for (MeasurePos s : sourceNet.measurePoss()) {
      if (!active) break;
      if (s.hasFormulaMeasurePos() || s.hasSourceMeasurePos()) continue;
      t=s.copy(targetFactory);
      t.store();
      copyMPDataSource(s,t);
    }
    for (MeasurePos s : sourceNet.measurePoss()) {
      if (!active) break;
      if (!s.hasFormulaMeasurePos() && !s.hasSourceMeasurePos()) continue;
      t=s.copy(targetFactory);
      t.store();
      copyMPDataSource(s,t);
    }
  }
  /**
   * Each data source is copied with its formulas and source data before it is stored.
   */
  public void copyMPDataSource(MeasurePos sourceMeasurePos,MeasurePos targetMeasurePos)  throws Exception {
    MPDataSource t;
    MPFormula tf;
    MPSourceData td;

    write("copyMPDataSource");

    for (MPDataSource s : sourceMeasurePos.mpDataSources()) {
      if (!active) break;

      t=s.copy(targetFactory);
      // Formulas and source data are added to the new data source's lists before the single store
      // call, and no separate store is made for them here.
      for (MPFormula sf : s.mpFormulas()) {
        if (!active) break;
        tf=sf.copy(targetFactory);
        t.mpFormulas().add(tf);
      }
      for (MPSourceData sd : s.mpSourceDatas()) {
        if (!active) break;
        td=sd.copy(targetFactory);
        t.mpSourceDatas().add(td);
      }

      t.store();
    }
  }
  /**
   * Stores each source-data row of one data source on its own, stopping between rows on a stop
   * request.
   */
  public void copyMPSourceData(MPDataSource sourceMPDataSource,MPDataSource targetMPDataSource)  throws Exception {
    MPSourceData t;
    write("copyMPSourceData");

    for (MPSourceData s : sourceMPDataSource.mpSourceDatas()) {
      if (!active) break;

      t=s.copy(targetFactory);
      t.store();
    }
  }
}
