/*
 * Holds one channel of a meter device, built from a JSON configuration object and linked back to
 * its MBDevice, then used as a plain field holder. Parsing is forgiving: read failures are printed
 * and leave fields at their defaults instead of throwing.
 */
package frontoffice.Database.Service.MBConfig;

import frontoffice.Database.json.JSONObject;

public class MBChannel {

	long channelid = 0;
	String name = null;
	int channelnr = 0;
	String unit = null;
	long timestamp = 0;
	double factor = 0;
	int dif = 0;
	int dife = 0;
	int vif = 0;
	int vife = 0;

	MBDevice mbDevice = null;

	/**
	 * The device link is set first, so it survives any parse failure. A failure anywhere from
	 * channelid to timestamp skips the remaining reads and sets factor to 1, so a failed parse
	 * never leaves factor at its field default of 0.
	 */
	public MBChannel(MBDevice mbDevice, JSONObject o) {
		try {
			this.mbDevice = mbDevice;
			channelid = o.getLong("channelid");
			name = o.getStringNull("name");
			channelnr = o.getInt("channelnr");
			unit = o.getStringNull("unit");
			timestamp = o.getLong("timestamp");
			try {
			  factor = o.getDouble("factor");
			} catch (Exception ex) {
			  factor = 1;
			}
			try {
		   // The four coding fields are read as one group; if dif fails, dife, vif and vife all
		   // stay 0.
		   dif= o.getIntNull("dif");
		   dife= o.getIntNull("dife");
		   vif= o.getIntNull("vif");
		   vife= o.getIntNull("vife");
			} catch (Exception ex) {
			  ex.printStackTrace();
			}
		} catch (Exception ex) {
		  factor = 1;
			ex.printStackTrace();
		}
	}

	public long getChannelid() {
		return channelid;
	}

	public void setChannelid(long channelid) {
		this.channelid = channelid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getChannelnr() {
		return channelnr;
	}

	public void setChannelnr(int channelnr) {
		this.channelnr = channelnr;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public MBDevice getMBDevice() {
		return mbDevice;
	}

	public void setMBDevice(MBDevice mbDevice) {
		this.mbDevice = mbDevice;
	}

  public double getFactor() {
    return factor;
  }

  public void setFactor(double factor) {
    this.factor = factor;
  }

  public int getDif() {
    return dif;
  }
  public int getDife() {
    return dife;
  }
  public int getVif() {
    return vif;
  }
  public int getVife() {
    return vife;
  }

}
