/*
 * Empties the target's billing table and copies every source Billing into it, together with its
 * BillingSource rows, as one worker thread of DBCopyMain. Billings are stored one at a time, while
 * their sources are written in batches of 100. isValid is set only when copyBilling returns
 * without throwing; an exception is printed and the thread then ends.
 */
package frontoffice.Database.DBCopy;

import frontoffice.Database.Clearing.Billing;
import frontoffice.Database.Clearing.BillingSource;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Toolbox;

public class DBCopyBilling extends MyThread {
  DBFactory sourceFactory = null;
  DBFactory targetFactory = null;
  DBCopyMain dbCopyMain = null;

  public DBCopyBilling(DBCopyMain dbCopyMain, DBFactory sourceFactory, DBFactory targetFactory) {
    super("DBCopyBilling");
    this.dbCopyMain = dbCopyMain;
    this.sourceFactory = sourceFactory;
    this.targetFactory = targetFactory;
  }

  public void write(String txt) {
    dbCopyMain.write(this, txt + "\r\n");
  }

  public void run() {
    try {
      copyBilling();
      isValid = true;
    }catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void copyBilling() throws Exception {
    write("copyBilling");
    Billing t = null;
    DBObjectList<Billing> list = Billing.getAll(targetFactory);
    list.removeAll();

    for (Billing s: Billing.getAll(sourceFactory)) {
      if (!active) break;
      t = s.copy(targetFactory);
      t.store();
      // The billing is stored before its sources are copied, so the parent row is already in the
      // target when the child batches are written.
      copyBillingSource(s,t);
    }
    dbCopyMain.removeFromTableList(Billing.mainTable);
    dbCopyMain.removeFromTableList(BillingSource.mainTable);
 }

  public void copyBillingSource(Billing sourceBilling, Billing targetBilling) throws Exception {
    write("copyBillingSource: " + sourceBilling.getName());
    BillingSource t = null;
    int i = 0;
    DBObjectList<DBObject> storeList = new DBObjectList<DBObject>();

    for (BillingSource s : sourceBilling.billingSources()) {
      if (!active) break;
      t = s.copy(targetFactory);
      storeList.add(t);
      // With pre-increment, a batch is written at the 100th, 200th, ... row; for 250 sources that
      // means two batches of 100, and the remaining 50 are written by the flush below.
      if ( ++i % 100 == 0) {
        write("STORE BillingSource:" + sourceBilling.getName() + " " + Toolbox.getTimeString(t.getTimeStamp()));
        targetFactory.storeList(storeList);
        storeList.clear();
      }
    }
    // Writes the leftover partial batch, or nothing if the count was an exact multiple of 100.
    if (storeList.size() > 0) {
      targetFactory.storeList(storeList);
      storeList.clear();
    }
  }
}
