/*
 * Groups the channels of one device: the constructor seeds the list with the first channel, and
 * addChannel skips any channel the list already contains by equals.
 */
package frontoffice.Database.Reporting.MSCONS;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;

import java.util.ArrayList;

class DeviceChannel {

	Device device = null;
	ArrayList<Channel> channelList = new ArrayList<Channel>();

	public DeviceChannel(Device device, Channel channel) {
		super();
		this.device = device;
		this.channelList.add(channel);
	}

	public void addChannel(Channel channel) {
		if(!channelList.contains(channel))
			channelList.add(channel);
	}

}
