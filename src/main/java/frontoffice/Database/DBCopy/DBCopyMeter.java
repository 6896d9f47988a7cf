/*
 * Copies meter types with their meters and meter data as one step of DBCopyMain's sequence,
 * walking from type to meter to data. Only the meter type table is cleared in the target before
 * copying, and each copied object is stored before its children are copied. run marks the step
 * valid only when copyMeterType finishes without an exception. After the loop, all three table
 * names are removed from the uncopied list.
 */
package frontoffice.Database.DBCopy;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Meter.Meter;
import frontoffice.Database.Meter.MeterData;
import frontoffice.Database.Meter.MeterType;

public class DBCopyMeter extends MyThread {
  DBFactory sourceFactory=null;
  DBFactory targetFactory=null;
  DBCopyMain dbCopyMain=null;

  public DBCopyMeter(DBCopyMain _dbCopyMain,DBFactory _sourceFactory,DBFactory _targetFactory) {
    super("DBCopyMeter");
    dbCopyMain=_dbCopyMain;
    sourceFactory=_sourceFactory;
    targetFactory=_targetFactory;
  }

  public void write(String text) {
    dbCopyMain.write(this, text+"\r\n");
  }
  public void run() {
    try {
      copyMeterType();
      isValid=true;
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }
  public void copyMeterType()  throws Exception {
    MeterType t;
    write("copyMeterType");

    DBObjectList<MeterType> list=MeterType.getAll(targetFactory);
    list.removeAll();
    for (MeterType s : MeterType.getAll(sourceFactory)) {
      if (!active) break;

      t=s.copy(targetFactory);
      t.store();
      copyMeter(s,t);
    }
    dbCopyMain.removeFromTableList(MeterType.mainTable);
    dbCopyMain.removeFromTableList(Meter.mainTable);
    dbCopyMain.removeFromTableList(MeterData.mainTable);
  }
  /**
   * Copies the meters of one source type; each stored copy then gets its data rows through
   * copyMeterData.
   */
  public void copyMeter(MeterType sourceMeterType,MeterType targetMeterType)  throws Exception {
    Meter t;
    write("copyMeter");

    for (Meter s : sourceMeterType.meters()) {
      if (!active) break;

      t=s.copy(targetFactory);
      t.store();
      copyMeterData(s,t);
    }
  }
  /**
   * Stores each meter's data rows one at a time, stopping between rows on a stop request.
   */
  public void copyMeterData(Meter sourceMeter,Meter targetMeter)  throws Exception {
    MeterData t;
    write("copyMeterData");

    for (MeterData s : sourceMeter.meterDatas()) {
      if (!active) break;

      t=s.copy(targetFactory);
      t.store();
    }
  }
}
