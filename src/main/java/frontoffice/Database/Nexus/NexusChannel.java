/*
 * Plain holder for one device channel as read by NexusFactory.nexusChannels: owning device, sort
 * number and description text, which toString() returns alone.
 */
package frontoffice.Database.Nexus;

public class NexusChannel
{
    NexusDevice nexusDevice=null;
    String name=null;
    int sortNo=0;

    public NexusChannel(NexusDevice nexusDevice, int sortNo, String name)
    {
        this.name = name;
        this.nexusDevice = nexusDevice;
        this.sortNo=sortNo;
    }

    public NexusDevice getNexusDevice()
    {
        return nexusDevice;
    }
    public String getName()
    {return name;}

    /**
     * Widens the stored int sort number to long.
     */
    public long getSortNo()
    {return sortNo;}

    @Override()
    public String toString(){return name;}
}
