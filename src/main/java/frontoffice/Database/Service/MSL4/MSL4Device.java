/*
 * Holds one MSL4 device's configuration parsed from JSON, together with the ImportMSL4 that loaded
 * it, its list of MSL4Channel entries and an optional link to a main device. Channels that are not
 * prefilled reach the importer through getImportMSL4, so this reference must be set before they
 * can fetch data. The channel list and the main-device link are set only through setters. Parse
 * errors are printed, not thrown.
 */
package frontoffice.Database.Service.MSL4;

import frontoffice.Database.Debug;
import frontoffice.Database.json.JSONObject;

import java.util.ArrayList;

public class MSL4Device {

	/**
	 * These codes differ from MBDevice's: 3 means TYPE_BACNET here but TYPE_OPC there, and there
	 * is no code above 4.
	 */
	public static final int TYPE_MBUS = 1;
	public static final int TYPE_MODBUS = 2;
	public static final int TYPE_BACNET = 3;
	public static final int TYPE_MSL4 = 4;

	long deviceid = 0;
	String name = null;
	String description = null;
	String rechenwerk = null;
	String manufacturer = null;
	String postalcode = null;
	String portname = null;
	int period = 0;
	int deviceaddress = 0;
	String devicesecaddress = null;
	String devicetypename = null;
	int devicetype = 0;

	int mBusMedium = 0;
	String city = null;
	String street = null;
	long timestamp = 0;
	String uniqueID = null;
	String host = null;
  boolean cameraActive = false;
  int retryCount = 0;

	ArrayList<MSL4Channel> mbChannelList = null;
	ImportMSL4 importMSL4 = null;
	MSL4Device msl4MainDevice = null;

	/**
	 * Keys are read in order inside one try block, and the first failure leaves all later fields
	 * at their defaults. For example, a bad "devicetype" leaves host null, cameraActive false and
	 * retryCount 0. The importer is assigned before any read, so it survives such a failure.
	 * "retryCount" is the only camel-case key.
	 */
	public MSL4Device(ImportMSL4 importMSL4, JSONObject o) {
		try {
			this.importMSL4 = importMSL4;
			deviceid = o.getLong("deviceid");
			name = o.getStringNull("name");
			description = o.getStringNull("description");
			uniqueID = o.getStringNull("uniqueid");
			manufacturer = o.getStringNull("manufacturer");
			postalcode = o.getStringNull("postalcode");
			portname = o.getStringNull("portname");
			period = o.getInt("period");
			deviceaddress = o.getInt("deviceaddress");
			devicesecaddress = o.getStringNull("devicesecaddress");
			devicetypename = o.getStringNull("devicetypename");

			city = o.getStringNull("city");
			rechenwerk = o.getStringNull("rechenwerk");
			street = o.getStringNull("street");
			timestamp = o.getLong("timestamp");
			devicetype = o.getInt("devicetype");
			host = o.getStringNull("host");
      cameraActive = o.getBooleanNull("cameraactive");
      mBusMedium = o.getIntNull("mbusmedium");
      retryCount = o.getIntNull("retryCount");


		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public long getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(long deviceid) {
		this.deviceid = deviceid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
    return description;
  }

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getPostalcode() {
		return postalcode;
	}

	public void setPostalcode(String postalcode) {
		this.postalcode = postalcode;
	}

	public String getPortname() {
		return portname;
	}

	public void setPortname(String portname) {
		this.portname = portname;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getDeviceaddress() {
		return deviceaddress;
	}

	public void setDeviceaddress(int deviceaddress) {
		this.deviceaddress = deviceaddress;
	}

	public String getDevicesecaddress() {
		return devicesecaddress;
	}

	/**
	 * Returns the trimmed secondary address as an Integer, or null when it is null, empty or not a
	 * whole number. For example, " 1234 " gives 1234. "12AB", or a blank "  " (non-empty, but
	 * empty after trim), gives null and logs the bad value. null and "" give null without logging.
	 */
	public Integer getDevicesecAddressInt() {
		Integer ret = null;
		if ((devicesecaddress != null) && (devicesecaddress.length() > 0)) {
			try {
				ret = Integer.parseInt(devicesecaddress.trim());
			} catch (Exception ex) {
				ret = null;
				Debug.p("Invalid sec address " + devicesecaddress);
			}
		}
		return ret;
	}

	public void setDevicesecaddress(String devicesecaddress) {
		this.devicesecaddress = devicesecaddress;
	}

	public String getDevicetypename() {
		return devicetypename;
	}

	public void setDevicetypename(String devicetypename) {
		this.devicetypename = devicetypename;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public ArrayList<MSL4Channel> mbChannels() {
		return mbChannelList;
	}

	public void setMBChannelList(ArrayList<MSL4Channel> mbChannelList) {
		this.mbChannelList = mbChannelList;
	}

	public String getRechenwerk() {
		return rechenwerk;
	}

	public void setRechenwerk(String rechenwerk) {
		this.rechenwerk = rechenwerk;
	}

	/**
	 * Read from "devicetype"; there is no setter, so it is fixed once the device is constructed.
	 */
	public int getDeviceType() {
		return devicetype;
	}

  public String getUniqueID() {
    return uniqueID;
  }

  public String getHost() {
    return host;
  }

  public ImportMSL4 getImportMSL4() {
    return importMSL4;
  }

  public void setImportMSL4(ImportMSL4 importMSL4) {
    this.importMSL4 = importMSL4;
  }

  public boolean isCameraActive() {
    return cameraActive;
  }

  public void setCameraActive(boolean cameraActive) {
    this.cameraActive = cameraActive;
  }

  /**
   * Null unless set through the setter; the constructor never fills it.
   */
  public MSL4Device getMsl4MainDevice() {
    return msl4MainDevice;
  }

  public void setMsl4MainDevice(MSL4Device msl4MainDevice) {
    this.msl4MainDevice = msl4MainDevice;
  }

  public int getMBusMedium() {
    return mBusMedium;
  }

  public void setMBusMedium(int mBusMedium) {
    this.mBusMedium = mBusMedium;

  }

  public int getRetryCount() {
    return retryCount;
  }

  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

}
