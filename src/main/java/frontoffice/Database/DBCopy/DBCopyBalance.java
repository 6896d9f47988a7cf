/*
 * Copies balances and their balance objects from a source database to a target database on its own
 * thread. copyBalance clears the target's balance list, then copies each source balance and each
 * entry of its allChilds(). For every copied balance, copyBalanceObject writes the object copies
 * in batches through targetFactory.storeList. On normal completion DBCopyMain drops the two tables
 * from its table list and isValid is set.
 */
package frontoffice.Database.DBCopy;

import frontoffice.Database.Balance.Balance;
import frontoffice.Database.Balance.BalanceObject;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Toolbox;

/**
 * DBCopyBalance
 *
 */
public class DBCopyBalance extends MyThread{
    DBFactory sourceFactory  = null;
    DBFactory targetFactory  = null;
    DBCopyMain dbCopyMain = null;

    public DBCopyBalance(DBCopyMain dbCopyMain,DBFactory sourceFactory, DBFactory targetFactory){
        super("DBCopyBalance");
        this.dbCopyMain = dbCopyMain;
        this.sourceFactory = sourceFactory;
        this.targetFactory = targetFactory;
    }
    public void write(String text){
        dbCopyMain.write(this,text+"\r\n");
    }

    public void run(){
        try{
            copyBalance();
            dbCopyMain.removeFromTableList(Balance.mainTable);
            dbCopyMain.removeFromTableList(BalanceObject.mainTable);
            isValid = true;
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    public void copyBalance() throws Exception{
        write("copyBalance");
        Balance t=null;
        DBObjectList<Balance> list = Balance.getAll(targetFactory);
        list.removeAll();
        for (Balance s : Balance.getAll(sourceFactory)){
            if (!active)break;
            t = s.copy(targetFactory);
            t.store();
            copyBalanceObject(s,t);

            for (Balance sc : s.allChilds()){
                if (!active)break;
                t = sc.copy(targetFactory);
                t.store();
                copyBalanceObject(sc,t);
            }
        }
    }
    public void copyBalanceObject(Balance sourceBalance,Balance targetBalance) throws Exception{
        write("copyBalanceObject");
        BalanceObject t=null;
        // Copies are collected rather than stored one by one, and the list is flushed every 100
        // items and once more at the end for the remainder. With 250 objects, storeList runs at
        // i=100 and i=200 with 100 objects each, then after the loop with the last 50.
        DBObjectList<DBObject> storeList = new DBObjectList<DBObject>();
        int i=0;
        for (BalanceObject s : sourceBalance.balanceObjects()){
            if (!active)break;
            t = s.copy(targetFactory);
            storeList.add(t);
            i++;
            // store in batches of 100
            if (i%100==0){
                // Logs the balance name and the timestamp of the last object in the batch being
                // stored.
                write("STORE BalanceObject:"+sourceBalance.getName()+" "+Toolbox.getTimeString(t.getTimeStamp()));
                targetFactory.storeList(storeList);
                storeList.clear();
            }
        }
        if (storeList.size()>0){
            targetFactory.storeList(storeList);
            storeList.clear();
        }
    }
}
