/*
 * Groups one device with its channel lists and fetches the data sets for a time range from the
 * factory it was built with. Both lists start empty and grow only through addChannel and
 * addLoadChannel. channels() and loadChannels() hand out the live lists, so any change made
 * through them is seen by the device.
 */
package frontoffice.Database.PeakControl;

import java.util.ArrayList;

/**
 * A device of the PeakControl database (table device) with its channels and load channels, which
 * PCPFactory.pcpDevices adds after reading the device.
 */
public class PCPDevice {

	PCPFactory factory = null;
	long id = 0;
	String name = null;
	String description = null;
	int period = 0;
	ArrayList<PCPChannel> channelList = new ArrayList<PCPChannel>();
	ArrayList<PCPLoadChannel> loadChannelList = new ArrayList<PCPLoadChannel>();

	public PCPDevice(PCPFactory factory) {
		this.factory = factory;
	}

	public long getId() {
		return id;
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

	public void setPeriod(int period) {
		this.period = period;
	}

	public void addChannel(PCPChannel pcpChannel) {
		channelList.add(pcpChannel);
	}

	public ArrayList<PCPChannel> channels() {
		return channelList;
	}

	public void addLoadChannel(PCPLoadChannel pcpLoadChannel) {
		loadChannelList.add(pcpLoadChannel);
	}

	public ArrayList<PCPLoadChannel> loadChannels() {
		return loadChannelList;
	}

	/**
	 * from and till are passed on unchanged; the factory runs the query for this device.
	 */
	public ArrayList<PCPDataSet> pcpDataSets(long from, long till) throws Exception {
		return factory.pcpDataSets(this, from, till);
	}

	/**
	 * Same delegation as pcpDataSets, for the load sets.
	 */
	public ArrayList<PCPLoadSet> pcpLoadSets(long from, long till) throws Exception {
		return factory.pcpLoadSets(this, from, till);
	}

	@Override
	public String toString() {
		return name;
	}
}
