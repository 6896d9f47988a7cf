/*
 * Clears a fixed list of target tables in repeated passes until every table has been cleared, or
 * until the pass limit is reached. Tables that succeed are dropped from the list after each pass,
 * so later passes retry only the ones that failed, for example tables that other rows still depend
 * on. After the loop, isValid reflects whether the last pass had errors, and when fewer than 50
 * passes were needed the thread sets isValid and calls initTableID on the target.
 */
package frontoffice.Database.DBCopy;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;

import java.util.ArrayList;

public class DBCopyDelete extends MyThread {
  DBFactory targetFactory = null;
  ArrayList<String> tableList = null;
  DBCopyMain dbCopyMain = null;

  public DBCopyDelete(DBCopyMain dbCopyMain, DBFactory targetFactory) {
    super("DBCopyDelete");
    this.dbCopyMain = dbCopyMain;
    this.targetFactory = targetFactory;
  }

  public void write(String txt) {
    dbCopyMain.write(this, txt + "\r\n");
  }

  /**
   * Builds the table list on the first call and caches it in tableList; run removes cleared tables
   * from this same list object, so calling tables() again afterwards returns only the tables that
   * were never cleared.
   */
  public ArrayList<String> tables() {
    if (tableList == null) {
      tableList = new ArrayList<String> ();

      tableList.add("joblog");
      tableList.add("dataset");

      tableList.add("clearingdata");
      tableList.add("clearingset");

      tableList.add("addressdatasource");
      tableList.add("structuredatasource");

      tableList.add("cpdatasource");
      tableList.add("channel");

      tableList.add("devicestate");
      tableList.add("dbuser");
      tableList.add("dbgroup");
      tableList.add("mbusdata");
      tableList.add("channeldata");
      tableList.add("device");
      tableList.add("devicelocation");
      tableList.add("devicelocation");
      tableList.add("mpdatasource");
      tableList.add("measurepos");
      tableList.add("net");
      tableList.add("structure");
      tableList.add("contract");
      tableList.add("contractgroup");

      tableList.add("meter");

      tableList.add("clearinggroup");
      tableList.add("template");
      tableList.add("monitoring");
      tableList.add("report");
      tableList.add("billing");
      tableList.add("balance");

      tableList.add("picture");
    }
    return tableList;
  }

  public void run() {
    boolean error = false;
    int count = 0;
    ArrayList<String> list = tables();
    ArrayList<String> remove = new ArrayList<String>();

    // The loop always makes at least two passes, and while a pass still has errors it keeps
    // retrying up to 500 passes; a pass only tries the tables that are still left in the list.
    do {
      count++;
      error = false;
      for (String table : list) {
        if (!active) break;
        try {
          // Databases other than MSSQL and Oracle use a plain truncate without a schema prefix;
          // MSSQL and Oracle address the tables under the web schema.
          if (targetFactory.getDBType() != DBFactory.MSSQL && targetFactory.getDBType() != DBFactory.ORACLE) {
            write("truncate: " + table);
            targetFactory.doStatement("truncate " + table);
          }
          else {
            // alternate between delete and truncate on retries
            if (count % 2 == 0) {
              write(count + "delete: " + table);
              targetFactory.doStatement("delete from web." + table);
            }
            else {
              write(count + "truncate: " + table);
              targetFactory.doStatement("truncate table web." + table);
            }
          }
          remove.add(table);
        }
        catch (Exception ex) {
          // A failing table is logged and sets error, so the other tables in the pass are still tried.
          Debug.println("Table:" + table + " " + ex);
          error = true;
        }
      }
      // Successful tables are removed only after the pass has finished, because removing them from
      // list while the for-each loop is still running over it would break the iteration.
      list.removeAll(remove);
      remove.clear();
    }
    while (count < 2 || (error && count < 500));

    Debug.p("Count:" + count);
    isValid = !error;

    // Fewer than 50 passes counts as success here whatever the error flag says, and only in that
    // case is initTableID called on the target; an exception from that call is printed and not
    // passed on.
    if (count < 50)  {
      isValid = true;
      try {
      targetFactory.initTableID();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
}
