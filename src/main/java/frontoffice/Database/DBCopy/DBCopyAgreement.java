/*
 * Copies tariff and contract data from a source database to a target database on its own thread.
 * run() first copies tariff groups with their tariffs and tariff times. If active is still set, it
 * then copies contract groups with their contracts and, for each contract, its prices and its
 * tariff, channel, meter and measure-position relations. Each top-level copy first clears the
 * target's full list of that group type, then copies, stores and descends group by group. Only
 * when both phases finish is DBCopyMain told to drop the related tables from its table list and
 * isValid set.
 */
package frontoffice.Database.DBCopy;

import frontoffice.Database.Agreement.ChannelContractRel;
import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Agreement.ContractGroup;
import frontoffice.Database.Agreement.ContractTariffRel;
import frontoffice.Database.Agreement.MPContractRel;
import frontoffice.Database.Agreement.MeterContractRel;
import frontoffice.Database.Agreement.Price;
import frontoffice.Database.Agreement.Tariff;
import frontoffice.Database.Agreement.TariffGroup;
import frontoffice.Database.Agreement.TariffTime;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;

/**
 * DBCopyAgreement
 *
 */
public class DBCopyAgreement extends MyThread{
    DBFactory sourceFactory  = null;
    DBFactory targetFactory  = null;
    DBCopyMain dbCopyMain = null;

    public DBCopyAgreement(DBCopyMain dbCopyMain,DBFactory sourceFactory, DBFactory targetFactory){
        super("DBCopyAgreement");
        this.dbCopyMain = dbCopyMain;
        this.sourceFactory = sourceFactory;
        this.targetFactory = targetFactory;
    }
    public void write(String text){
        dbCopyMain.write(this,text+"\r\n");
    }

    public void run(){
        try{
            copyTariffGroup();
            // All tariff groups are copied before any contract group, contract or contract
            // relation is stored. A cleared active flag after the tariff phase skips the contract
            // phase, the table removals and isValid.
            if (active){
                copyContractGroup();
                dbCopyMain.removeFromTableList(ContractGroup.mainTable);
                dbCopyMain.removeFromTableList(Contract.mainTable);
                dbCopyMain.removeFromTableList(Price.mainTable);
                dbCopyMain.removeFromTableList(ContractTariffRel.mainTable);
                dbCopyMain.removeFromTableList(ChannelContractRel.mainTable);
                dbCopyMain.removeFromTableList(MeterContractRel.mainTable);
                dbCopyMain.removeFromTableList(MPContractRel.mainTable);
                dbCopyMain.removeFromTableList(TariffGroup.mainTable);
                dbCopyMain.removeFromTableList(Tariff.mainTable);
                dbCopyMain.removeFromTableList(TariffTime.mainTable);

                isValid = true;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }
    /**
     * None of the contract-side loops consult active, so once this phase starts it runs until it
     * completes or throws.
     */
    public void copyContractGroup() throws Exception{
        write("copyContractGroup");
        ContractGroup t=null;
        DBObjectList<ContractGroup> list = ContractGroup.getAll(targetFactory);
        list.removeAll();
        for (ContractGroup s : ContractGroup.getAll(sourceFactory)){
            t = s.copy(targetFactory);
            t.store();
            copyContract(s,t);

            // Sub-groups come from allSubContractGroups() and are copied in a flat loop with no
            // recursion here, so the depth covered depends on what that method returns.
            for (ContractGroup sc : s.allSubContractGroups()){
                t = sc.copy(targetFactory);
                t.store();
                copyContract(sc,t);
            }
        }
    }
    public void copyContract(ContractGroup sourceContractGroup,ContractGroup targetContractGroup) throws Exception{
        write("copyContract: "+sourceContractGroup.getName());
        Contract t = null;
        // For each contract, the contract is stored first, then its prices and its four relation
        // types are copied in this fixed order.
        for (Contract s : sourceContractGroup.contracts()){
            t = s.copy(targetFactory);
            t.store();
            copyPrice(s,t);
            copyContractTariffRel(s,t);
            copyChannelContractRel(s,t);
            copyMeterContractRel(s,t);
            copyMPContractRel(s,t);
        }
    }

    /**
     * Prices and the channel, meter and measure-position relations are looked up through static
     * getAll(contract) calls, while tariff relations come from the contract's own
     * contractTariffRels() list.
     */
    public void copyPrice(Contract sourceContract,Contract targetContract) throws Exception{
        write("copyPrice: "+sourceContract.getName());
        Price t = null;
        for (Price s : Price.getAll(sourceContract)){
            t = s.copy(targetFactory);
            t.store();
        }
    }

    public void copyContractTariffRel(Contract sourceContract,Contract targetContract) throws Exception{
        write("copyContractTariffRel: "+sourceContract.getName());
        ContractTariffRel t = null;
        for (ContractTariffRel s : sourceContract.contractTariffRels()){
            t = s.copy(targetFactory);
            t.store();
        }
    }
    public void copyChannelContractRel(Contract sourceContract,Contract targetContract) throws Exception{
        write("copyChannelContractRel: "+sourceContract.getName());
        ChannelContractRel t = null;
        for (ChannelContractRel s : ChannelContractRel.getAll(sourceContract)){
            t = s.copy(targetFactory);
            t.store();
        }
    }
    public void copyMeterContractRel(Contract sourceContract,Contract targetContract) throws Exception{
        write("copyMeterContractRel: "+sourceContract.getName());
        MeterContractRel t = null;
        for (MeterContractRel s : MeterContractRel.getAll(sourceContract)){
            t = s.copy(targetFactory);
            t.store();
        }
    }
    public void copyMPContractRel(Contract sourceContract,Contract targetContract) throws Exception{
        write("copyMPContractRel: "+sourceContract.getName());
        MPContractRel t = null;
        for (MPContractRel s : MPContractRel.getAll(sourceContract)){
            t = s.copy(targetFactory);
            t.store();
        }
    }

    /**
     * Follows the same shape as copyContractGroup: it clears the target's tariff groups, then
     * copies each source group with its tariffs, and each group from allSubTariffGroups() with its
     * tariffs.
     */
    public void copyTariffGroup() throws Exception{
        write("copyTariffGroup");
        TariffGroup t=null;
        DBObjectList<TariffGroup> list = TariffGroup.getAll(targetFactory);
        list.removeAll();
        for (TariffGroup s : TariffGroup.getAll(sourceFactory)){
            t = s.copy(targetFactory);
            t.store();
            copyTariff(s,t);

            for (TariffGroup sc : s.allSubTariffGroups()){
                t = sc.copy(targetFactory);
                t.store();
                copyTariff(sc,t);
            }
        }
    }

    public void copyTariff(TariffGroup sourceTariffGroup,TariffGroup targetTariffGroup) throws Exception{
        write("copyTariff: "+sourceTariffGroup.getName());
        Tariff t = null;
        for (Tariff s : sourceTariffGroup.tariffs()){
            // The tariff and tariff-time loops stop as soon as active is cleared, which is what
            // lets run() skip the contract phase.
            if (!active)break;
            t = s.copy(targetFactory);
            t.store();
            copyTariffTime(s,t);
        }
    }

    public void copyTariffTime(Tariff sourceTariff,Tariff targetTariff) throws Exception{
        write("copyTariffTime: "+sourceTariff.getName());
        TariffTime t = null;
        for (TariffTime s : sourceTariff.tariffTimes()){
            if (!active)break;
            t = s.copy(targetFactory);
            t.store();
        }
    }

}
