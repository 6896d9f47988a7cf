/*
 * Holds one channel's row values, which are filled through setters after the channel has been
 * built with its device. Only the name and the channel number can be read back, and toString
 * returns the name, which is null while unset.
 */
package frontoffice.Database.PeakControl;

/**
 * A channel of a PeakControl device (table channel), numbered by ChannelNr.
 */
public class PCPChannel {

	PCPDevice pcpDevice = null;
	long id = 0;
	String name = null;
	String description = null;
	int channelNr = 0;
	int period = 0;

	public PCPChannel(PCPDevice pcpDevice) {
		this.pcpDevice = pcpDevice;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getChannelNr() {
		return channelNr;
	}

	public void setChannelNr(int channelNr) {
		this.channelNr = channelNr;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	@Override
	public String toString() {
		return name;
	}
}
