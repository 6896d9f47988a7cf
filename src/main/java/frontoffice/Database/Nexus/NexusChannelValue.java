/*
 * Pairs a channel number with its chosen value as an immutable record; toString prints them as,
 * for example, "3 : 12.5".
 */
package frontoffice.Database.Nexus;

/**
 * The value of one channel in a Nexus data set, read by NexusFactory.nexusChannelValues. value is
 * the corrected value where that is positive, else the raw value.
 */
public class NexusChannelValue
{
    int channelNr=0;
    double value=0;

    public NexusChannelValue(int channelNr, double value)
    {
        this.channelNr=channelNr;
        this.value=value;
    }

    @Override()
    public String toString(){return channelNr+" : "+value;}
}
