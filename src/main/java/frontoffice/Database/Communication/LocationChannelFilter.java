/*
 * Holds optional search criteria for locations, devices and channels. The text fields cover
 * location name, city, postal code, street, device name, connection and address, owner, channel
 * name, channel connection and meter, alongside a medium, a device type and a measure type. Every
 * field starts as null and changes only through its setter. The class does no matching itself, so
 * how the criteria are applied is up to whoever reads them.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;

import java.io.Serializable;

public class LocationChannelFilter implements Serializable, LocationFilter
{
	/**
	 * Fixed serial version, so serialized filters stay readable while the class shape stays
	 * compatible; changing it makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 6104493514124205366L;
	
	/**
	 * Fields have package access, so classes in this package can read or change them without going
	 * through the accessors.
	 */
	String deviceLocationName = null;

	String city = null;
	
	String postalCode = null;
	
	String street = null;
	
	String deviceName = null;
	
	String deviceConnection = null;
	
	String channelName = null;
	
	String connection = null;
	
	String deviceAddress = null;
	
	String owner = null;

	String meter = null;
	
	/**
	 * Typed criteria, unlike the string fields above; each is null until its setter is called.
	 */
	Medium medium = null;
	
	DeviceType deviceType = null;
	
	MeasureType measureType = null;
	
	public String getDeviceLocationName() 
	{
		return deviceLocationName;
	}

	public void setDeviceLocationName(String deviceLocationName) 
	{
		this.deviceLocationName = deviceLocationName;
	}

	public String getCity() 
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getPostalCode() 
	{
		return postalCode;
	}

	public void setPostalCode(String postalCode) 
	{
		this.postalCode = postalCode;
	}

	public String getStreet()
	{
		return street;
	}

	public void setStreet(String street)
	{
		this.street = street;
	}

	public String getDeviceName() 
	{
		return deviceName;
	}

	public void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}

	public Medium getMedium()
	{
		return medium;
	}

	public void setMedium(Medium medium) 
	{
		this.medium = medium;
	}

	public String getDeviceConnection() 
	{
		return deviceConnection;
	}

	public void setDeviceConnection(String deviceConnection) 
	{
		this.deviceConnection = deviceConnection;
	}

	public String getDeviceAddress() 
	{
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) 
	{
		this.deviceAddress = deviceAddress;
	}

	public String getOwner()
	{
		return owner;
	}

	public void setOwner(String owner) 
	{
		this.owner = owner;
	}

	public DeviceType getDeviceType() 
	{
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) 
	{
		this.deviceType = deviceType;
	}

	public String getConnection()
	{
		return connection;
	}

	public void setConnection(String connection) 
	{
		this.connection = connection;
	}

	public String getChannelName() 
	{
		return channelName;
	}

	public void setChannelName(String channelName) 
	{
		this.channelName = channelName;
	}

	public String getMeter() 
	{
		return meter;
	}

	public void setMeter(String meter) 
	{
		this.meter = meter;
	}

	public MeasureType getMeasureType()
	{
		return measureType;
	}

	public void setMeasureType(MeasureType measureType)
	{
		this.measureType = measureType;
	}

}
