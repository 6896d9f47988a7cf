/*
 * Declares the read-only criteria that a location and device lookup matches against; each getter
 * supplies one criterion, the text criteria as strings and the device type and medium as typed
 * values.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.Measure.Medium;

/**
 * The location and device criteria that DBFactory.locationDevices(filter) checks. A null or
 * empty criterion passes every value. LocationChannelFilter holds these criteria and implements
 * this type.
 */
public interface LocationFilter
{
	public String getDeviceLocationName();

	public String getCity();

	public String getPostalCode();

	public String getStreet();

	public String getOwner();

	public DeviceType getDeviceType();

	public String getDeviceName();

	public String getDeviceConnection();

	public String getDeviceAddress();

	public Medium getMedium();
}
