/*
 * Copies the address tree from a source database to a target database on its own thread. run()
 * calls copyAddress(), which clears the target's address list and then walks each source address,
 * copying its measure positions with their data sources, its address data sources, and its source
 * groups with their source objects. Each copy is obtained through copy(targetFactory) and written
 * with store(). Every loop checks the inherited active flag and stops early once it is cleared.
 * Only a run without an exception tells DBCopyMain to drop the related tables from its table list
 * and sets isValid.
 */
package frontoffice.Database.DBCopy;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.AddressBook.AddressDataSource;
import frontoffice.Database.AddressBook.SourceGroup;
import frontoffice.Database.AddressBook.SourceObject;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MPFormula;
import frontoffice.Database.Measure.MPSourceData;
import frontoffice.Database.Measure.MeasurePos;

/**
 * DBCopyAddress
 *
 */
public class DBCopyAddress extends MyThread{
    /**
     * Factories for the database that is read and the one that is written; every copy is created
     * against targetFactory.
     */
    DBFactory sourceFactory  = null;
    DBFactory targetFactory  = null;
    DBCopyMain dbCopyMain = null;

    public DBCopyAddress(DBCopyMain dbCopyMain,DBFactory sourceFactory, DBFactory targetFactory){
        super("DBCopyAddress");
        this.dbCopyMain = dbCopyMain;
        this.sourceFactory = sourceFactory;
        this.targetFactory = targetFactory;
    }
    /**
     * Sends progress text to DBCopyMain, tagged with this thread and terminated with CRLF.
     */
    public void write(String text){
        dbCopyMain.write(this,text+"\r\n");
    }

    public void run(){
        try{
            copyAddress();

            // Reached whenever copyAddress returns normally, including when it stopped early
            // because active was cleared; an exception skips both the removals and isValid.
            dbCopyMain.removeFromTableList(Address.mainTable);
            dbCopyMain.removeFromTableList(MeasurePos.mainTable);
            dbCopyMain.removeFromTableList(MPDataSource.mainTable);
            dbCopyMain.removeFromTableList(MPFormula.mainTable);
            dbCopyMain.removeFromTableList(MPSourceData.mainTable);
            dbCopyMain.removeFromTableList(AddressDataSource.mainTable);
            dbCopyMain.removeFromTableList(SourceGroup.mainTable);
            dbCopyMain.removeFromTableList(SourceObject.mainTable);

            isValid = true;
        }
        catch(Exception e){
            write("Exception:"+e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * copyAddress
     *
     * @throws Exception
     */
    public void copyAddress() throws Exception{
        write("copyAddress");
        Address t=null;
        // removeAll is called on the target's full address list before anything from the source is
        // stored.
        DBObjectList<Address> list = Address.getAll(targetFactory);
        list.removeAll();
        for (Address s : Address.getAll(sourceFactory)){
            if (!active)break;
            t = s.copy(targetFactory);
            // The target address is stored before its children are copied, and the three child
            // copies run in this fixed order for each address.
            t.store();
            copyMeasurePos(s,t);
            copyAddressDataSource(s,t);
            copySourceGroup(s,t);
        }
    }

    /**
     * copyMeasurePos
     *
     * @param sourceAddress Address
     * @param targetAddress Address
     * @throws Exception
     */
    public void copyMeasurePos(Address sourceAddress,Address targetAddress) throws Exception{
        write("copyMeasurePos: "+sourceAddress.getName());
        MeasurePos t=null;
        // first the positions without formula or source positions
        for (MeasurePos s : sourceAddress.measurePoss()){
            if (!active)break;
            if (!s.hasFormulaMeasurePos() && !s.hasSourceMeasurePos()){
                t = s.copy(targetFactory);
                t.store();
                copyMPDataSource(s,t);
            }
        }
        // then the positions that depend on other positions
        for (MeasurePos s : sourceAddress.measurePoss()){
            if (!active)break;
            if (s.hasFormulaMeasurePos() || s.hasSourceMeasurePos()){
                t = s.copy(targetFactory);
                t.store();
                copyMPDataSource(s,t);
            }
        }
    }


    /**
     * copyMPDataSource
     *
     * @param sourceMeasurePos MeasurePos
     * @param targetMeasurePos MeasurePos
     * @throws Exception
     */
    public void copyMPDataSource(MeasurePos sourceMeasurePos, MeasurePos targetMeasurePos) throws Exception{
        write("copyMPDataSource");

        MPDataSource t=null;
        MPFormula tf=null;
        MPSourceData td=null;
        // Each data source is copied, then copies of its formulas and source data are added to the
        // copy's own lists, and only then is t.store() called once for the whole data source; the
        // formula and source-data copies are not stored one by one here.
        for (MPDataSource s :sourceMeasurePos.mpDataSources()){
            if (!active)break;
            t = s.copy(targetFactory);
            for (MPFormula sf: s.mpFormulas()){
                // A cleared active flag leaves only this inner loop. The next inner loop then
                // breaks at once and the current data source is still stored with whatever was
                // attached, and the outer check ends the loop on its next pass.
                if (!active)break;
                tf = sf.copy(targetFactory);
                t.mpFormulas().add(tf);
            }
            for (MPSourceData sd: s.mpSourceDatas()){
                if (!active)break;
                td = sd.copy(targetFactory);
                t.mpSourceDatas().add(td);
            }

            t.store();
        }
    }

    /**
     * copyMPFormula
     *
     * @param sourceMPDataSource MPDataSource
     * @param targetMPDataSource MPDataSource
     * @throws Exception
     */
    public void copyMPFormula(MPDataSource sourceMPDataSource,MPDataSource targetMPDataSource) throws Exception{
        write("copyMPFormula: "+sourceMPDataSource.getName());
        MPFormula t=null;
        // Unlike copyMPDataSource, each formula copy here is stored on its own rather than
        // attached to a parent list.
        for (MPFormula s : sourceMPDataSource.mpFormulas()){
            if (!active)break;
            t = s.copy(targetFactory);
            t.store();
        }
    }

    /**
     * copyMPSourceData
     *
     * @param sourceMPDataSource MPDataSource
     * @param targetMPDataSource MPDataSource
     * @throws Exception
     */
    public void copyMPSourceData(MPDataSource sourceMPDataSource,MPDataSource targetMPDataSource) throws Exception{
        write("copyMPSourceData: "+sourceMPDataSource.getName());

        MPSourceData t=null;
        for (MPSourceData s : sourceMPDataSource.mpSourceDatas()){
            if (!active)break;
            t = s.copy(targetFactory);
            t.store();
        }
    }

    /**
     * copyAddressDataSource
     *
     * @param sourceAddress Address
     * @param targetAddress Address
     * @throws Exception
     */
    public void copyAddressDataSource(Address sourceAddress,Address targetAddress) throws Exception{
        write("copyAddressDataSource: "+sourceAddress.getName());
        AddressDataSource t=null;
        for (AddressDataSource s : sourceAddress.addressDataSources()){
            if (!active)break;
            t = s.copy(targetFactory);
            t.store();
        }
    }

    /**
     * copySourceGroup
     *
     * @param sourceAddress Address
     * @param targetAddress Address
     * @throws Exception
     */
    public void copySourceGroup(Address sourceAddress,Address targetAddress) throws Exception{
        write("copySourceGroup: "+sourceAddress.getName());
        SourceGroup t=null;
        // Each source group is stored before its source objects are copied.
        for (SourceGroup s : sourceAddress.sourceGroups()){
            if (!active)break;
            t = s.copy(targetFactory);
            t.store();
            copySourceObject(s,t);
        }

    }
    /**
     * copySourceObject
     *
     * @param sourceSourceGroup SourceGroup
     * @param targetSourceGroup SourceGroup
     * @throws Exception
     */
    public void copySourceObject(SourceGroup sourceSourceGroup,SourceGroup targetSourceGroup) throws Exception{
        write("copySourceGroup: "+sourceSourceGroup.getName());
        SourceObject t = null;
        for (SourceObject s : sourceSourceGroup.sourceObjects()){
            if (!active)break;
            t = s.copy(targetFactory);
            t.store();
        }
    }

    public static void main(String args[]){
    }
}
