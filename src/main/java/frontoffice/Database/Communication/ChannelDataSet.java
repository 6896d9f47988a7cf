/*
 * Flat, serializable record that pairs one channel's value, corrected value and type codes with
 * the time stamp, period, id and status of the DataSet it belongs to, and keeps a reference to the
 * source ChannelData.
 */
package frontoffice.Database.Communication;

import java.io.Serializable;

public final class ChannelDataSet implements Serializable
{
    static final long serialVersionUID= -5619247539524060155L;

    /**
     * Copies the values once, at construction. Later changes to the DataSet or ChannelData do not
     * show up in these fields, but getChannelData still returns the live object they came from.
     */
    public ChannelDataSet(DataSet pDataSet, ChannelData pChannelData)
    {
      timeStamp = pDataSet.getTimeStamp();
      period = pDataSet.getPeriod();
      dataSetID = pDataSet.getid();
      status = pDataSet.getStatus();

      value = pChannelData.getValue();
      correctedValue = pChannelData.getCorrectedValue();
      type = pChannelData.getType();
      correctedType = pChannelData.getCorrectedType();

      channelData = pChannelData;
    }

    public long getTimeStamp() { return timeStamp; }
    public int getPeriod() { return period; }
    public long getDataSetID() { return dataSetID; }
    public double getValue() {return value;}
    public int getType() {return type;}
    public double getCorrectedValue() {return correctedValue;}
    public int getCorrectedType() {return correctedType;}

    public int getStatus() { return status; }
    public ChannelData getChannelData() { return channelData; }

    /**
     * Fields are package-private, so other classes in this package can read or change them
     * directly, bypassing the getters.
     */
    long timeStamp      = 0;
    int period          = 0;

    long dataSetID      = 0;
    double value        = 0;
    double correctedValue = 0;
    int status            = 0;
    int type         = ChannelData.TYPE_NONE;
    int correctedType = ChannelData.CORRECT_TYPE_NONE;

    ChannelData channelData = null;
}
