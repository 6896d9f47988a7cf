/*
 * Holds one meter device's configuration parsed from a JSON object, plus lists of its MBChannel
 * and MBMonthValue entries. The constructor does not build those lists; they are attached later
 * through the setters. Each MBChannel is constructed with this device as its parent. Parsing
 * failures are printed and never thrown, so a partly parsed device is still returned.
 */
package frontoffice.Database.Service.MBConfig;

import frontoffice.Database.json.JSONObject;

import java.util.ArrayList;

public class MBDevice {

  /**
   * Integer device-type codes. They differ from MSL4Device's set, where 3 means TYPE_BACNET rather
   * than TYPE_OPC, so constants from the two classes must not be mixed.
   */
  public static final int TYPE_MBUS   = 1;
  public static final int TYPE_MODBUS = 2;
  public static final int TYPE_OPC    = 3;
  public static final int TYPE_MSL4   = 4;
  public static final int TYPE_ZEM    = 5;
  public static final int TYPE_JANITZA= 6;


	long deviceid = 0;
	String name = null;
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
	boolean readHistory = false;

	/**
	 * Both lists stay null until their setters run, so mbChannels() and monthValues() return null
	 * on a freshly parsed device.
	 */
	ArrayList<MBChannel> mbChannelList = null;
	ArrayList<MBMonthValue> mbMonthValueList = null;


	/**
	 * Keys are read in order inside one try block, and the first failure stops the rest. For
	 * example, a missing "devicetype" leaves devicetype at 0, readHistory false and mBusMedium 0.
	 * The JSON keys are lower-case ("readhistory", "mbusmedium") even where the field names are
	 * not.
	 */
	public MBDevice(JSONObject o) {
		try {
			deviceid = o.getLong("deviceid");
			name = o.getStringNull("name");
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
      readHistory = o.getBooleanNull("readhistory");
      mBusMedium = o.getIntNull("mbusmedium");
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

	public ArrayList<MBChannel> mbChannels() {
	  return mbChannelList;
	}


  public void setMBChannelList(ArrayList<MBChannel> mbChannelList) {
    this.mbChannelList = mbChannelList;
  }


  public void setMBMonthValueList(ArrayList<MBMonthValue> mbMonthValueList) {
    this.mbMonthValueList = mbMonthValueList;
  }

  public ArrayList<MBMonthValue> monthValues() {
    return mbMonthValueList;
  }

  public String getRechenwerk() {
    return rechenwerk;
  }

  public void setRechenwerk(String rechenwerk) {
    this.rechenwerk = rechenwerk;
  }

  /**
   * Returns the code read from "devicetype"; there is no setter, so it is fixed at construction.
   */
  public int getDeviceType() {
    return devicetype;
  }

  public boolean isReadHistory() {
    return readHistory;
  }

  /**
   * Medium code read from "mbusmedium"; unlike the device type, it can be changed later through
   * setMBusMedium.
   */
  public int getMBusMedium() {
    return mBusMedium;
  }

  public void setMBusMedium(int mBusMedium) {
    this.mBusMedium = mBusMedium;

  }


}
