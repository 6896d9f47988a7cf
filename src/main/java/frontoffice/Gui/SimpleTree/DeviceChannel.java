/*
 * Wraps a channel so a tree shows it through toString; getChannel returns the wrapped channel.
 */
package frontoffice.Gui.SimpleTree;

import frontoffice.Database.Communication.Channel;

/**
 * Tree entry for one channel of a device, shown as "device / channel".
 */
public class DeviceChannel {

	Channel channel = null;

	public DeviceChannel(Channel channel) {
		this.channel = channel;
	}

	public Channel getChannel() {
		return channel;
	}

	public String toString() {
		// Needs a channel with a device; if either is null, this throws a NullPointerException.
		return channel.getDevice().getName() + " / " + channel.getName();
	}
}
