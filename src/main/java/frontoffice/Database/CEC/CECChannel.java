/*
 * Pairs a channel name with the numeric ID its stored values are keyed on, and reads those values
 * through the owning device's factory.
 */
package frontoffice.Database.CEC;

import java.util.ArrayList;

public class CECChannel {
	
	CECDevice cECDevice = null;
	String name = null; 
	int channelNr = 0;

	public CECChannel(CECDevice device, String name, int channelNr) {
		this.name = name;
		this.cECDevice = device;
		this.channelNr = channelNr;
	}
	public CECDevice getCECDevice() {return cECDevice;}
	public String getName() {return name;	}
	@Override
	public String toString() {return name;}
	/**
	 * Returns values stamped after from and up to till, both in epoch milliseconds, merged from
	 * both value tables and sorted by the factory.
	 */
	public ArrayList<CECData> cecData(long from, long till) throws Exception {
		return cECDevice.getFactory().cecData(this, from, till);
	}
	public ArrayList<CECData> cecData() throws Exception {
		return cECDevice.getFactory().cecData(this);
	}
	public int getChannelNr() {return channelNr;}
	public void setChannelNr(int channelNr) {this.channelNr = channelNr;}
}
