/*
 * Holds a device name pattern and an optional location, with each '*' in the name replaced by '%'.
 */
package frontoffice.Database.Communication;

public class DeviceFilter {

	private String name = null;
	private DeviceLocation deviceLocation = null;

	/**
	 * The name must not be null here, and an empty name is kept as it is, unlike in the other
	 * setters.
	 */
	public DeviceFilter(String name) {
		this.name = name.replace('*', '%');
	}

	public DeviceFilter(DeviceLocation deviceLocation) {
		this.name = "%";
		this.deviceLocation = deviceLocation;
	}

	public DeviceFilter(String name, DeviceLocation deviceLocation) {
		this.name = name;
		if (this.name == null) {
			this.name = "%";
		}
		this.name = this.name.replace('*', '%');
		this.deviceLocation = deviceLocation;
		if (this.name.equals("")) {
			this.name = "%";
		}
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		// A null or empty name falls back to "%"; for example, "" becomes "%" and "ab*" becomes
		// "ab%".
		if (name == null) {
			name = "%";
		} else if (name.length() == 0) {
			name = "%";
		}
		this.name = name;		
		this.name = name.replace('*', '%');
	}

	public DeviceLocation getDeviceLocation() {
		return deviceLocation;
	}
}
