/*
 * Bundles a channel with its device and that device's location. It offers the channel's measure
 * type name and a port label for display. The location and device are either passed in or, in the
 * single-argument constructor, read from the channel.
 */
package frontoffice.Database.Communication;

import java.io.Serializable;

public class LocationDeviceChannel implements Serializable
{

	private static final long serialVersionUID = 5334828953652642566L;

	DeviceLocation deviceLocation = null;
	
	Device device = null;
	
	Channel channel = null;

	
	public LocationDeviceChannel(Channel channel)
	{
		// Reads the location through the channel's device, so the channel must have a device or
		// this throws.
		this.deviceLocation = channel.getDevice().getDeviceLocation();
		this.device = channel.getDevice();
		this.channel = channel;
	}
	
	public LocationDeviceChannel(DeviceLocation deviceLocation, Device device, Channel channel) 
	{
		this.deviceLocation = deviceLocation;
		this.device = device;
		this.channel = channel;
	}

	public DeviceLocation getDeviceLocation() 
	{
		return deviceLocation;
	}

	public void setDeviceLocation(DeviceLocation deviceLocation) 
	{
		this.deviceLocation = deviceLocation;
	}

	public Device getDevice()
	{
		return device;
	}
	
	public void setDevice(Device device)
	{
		this.device = device;
	}
	
	public Channel getChannel()
	{
		return channel;
	}

	public void setChannel(Channel channel)
	{
		this.channel = channel;
	}

	/**
	 * Cache for the measure type name, filled on the first call that finds a measure type on the
	 * channel. A cached name is kept even after setChannel.
	 */
	String measureType = null;
	
	public String getMeasureType() 
	{
		if ((measureType == null) && (channel.getMeasureType() != null))
		{
			measureType = channel.getMeasureType().getName();
		}
		return measureType;
	}

	/**
	 * Same labelling as LocationDevice: "TCP" for port type 3, else the port name, or "" after a
	 * printed exception.
	 */
	public String getPortNameType() 
	{
		String ret = "";
		try
		{
			// port type 3 is a TCP connection
			if (device.getPortType() == 3)
			{
				ret = "TCP";
			}
			else
			{
				ret = device.getPortName();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
}
