package frontoffice.Database.Communication;

import frontoffice.Database.DBObjectList;

import java.util.ArrayList;

/**
 * a class should implement this interface if we receive data from a matching mBus-device
 */
public interface IMBusDevice
{
    public DBObjectList<MBusData> mBusData(long id) throws Exception;
    
    /**
     * Returns a plain ArrayList, unlike the full-data methods, which return DBObjectList.
     */
    public ArrayList<MBusData> mBusDataHeader(long from,long till) throws Exception;
    public DBObjectList<MBusData> mBusData(long from,long till) throws Exception;

    public String getName();
    public String getDescription();
    
    public void reloadmBusDataHeader();
    public void reloadMBusDataListTime();

    public int getCounterNr();
 }
