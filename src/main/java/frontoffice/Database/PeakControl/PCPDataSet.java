/*
 * Groups the channel readings taken at one time and period, in insertion order, with lookup by
 * channel number.
 */
package frontoffice.Database.PeakControl;

import java.util.ArrayList;

public class PCPDataSet {

	ArrayList<PCPChannelData> channelDataList = new ArrayList<PCPChannelData>();
	long time = 0;
	int period = 0;
	
	public PCPDataSet() {
		super();
	}
	

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}


	public int getPeriod() {
		return period;
	}


	public void setPeriod(int period) {
		this.period = period;
	}
	
	public void addChannelData(PCPChannelData pcpChannelData) {
		channelDataList.add(pcpChannelData);
	}
	
	/**
	 * Returns the list itself, so a caller's changes alter this set.
	 */
	public ArrayList<PCPChannelData> channelData() {
		return(channelDataList);
	}
	
	/**
	 * A linear scan returns the first entry with a matching number, or null if none matches; later
	 * duplicates are never found.
	 */
	public PCPChannelData getPCPChannelData(int channelNr) {
		PCPChannelData ret = null;
		for(PCPChannelData d : channelDataList) {
			if(d.getChannelNr() == channelNr) {
				ret = d;
				break;
			}
		}
		return(ret);
		
	}
}
