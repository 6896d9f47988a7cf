/*
 * Wraps a device row and hands every read of its parameters and channels to the factory that
 * created it. That factory must therefore stay usable for as long as the device is queried.
 */
package frontoffice.Database.Nexus;

import java.util.ArrayList;

/**
 * A device of the Nexus database (table ews.device), read by NexusFactory.nexusDevices. Its
 * parameters and channels are read from the factory on each call.
 */
public class NexusDevice
{
    NexusFactory factory=null;
    long id=0;
    String name=null;
    String description=null;

    public NexusDevice(NexusFactory factory, long id, String name, String description)
    {
        this.factory=factory;
        this.id=id;
        this.name=name;
        this.description=description;
    }

    public long getID()
    {return id;}

    public String getName()
    {return name;}

    public NexusPara getNexusPara() throws Exception
    {
        // Nothing is cached: each call goes to the factory again, so repeated calls repeat the
        // read.
        return factory.getNexusPara(this);
    }

    public ArrayList<NexusChannel> nexusChannels() throws Exception
    {
        return factory.nexusChannels(this);
    }

    @Override()
    public String toString(){return name;}
}
