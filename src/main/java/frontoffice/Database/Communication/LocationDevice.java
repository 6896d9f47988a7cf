/*
 * Pairs a device location with a device and turns the device's port into a label for display.
 */
package frontoffice.Database.Communication;

import java.io.Serializable;

public class LocationDevice implements Serializable
{

	private static final long serialVersionUID = 5334828953652642566L;

	DeviceLocation deviceLocation = null;
	
	Device device = null;

	public LocationDevice(DeviceLocation deviceLocation, Device device) 
	{
		this.deviceLocation = deviceLocation;
		this.device = device;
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
	
	/**
	 * Yields "TCP" when the port type is 3 and the port name otherwise; any exception, such as
	 * from a null device, is printed and the empty string is returned.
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

	public void setDevice(Device device)
	{
		this.device = device;
	}

}
