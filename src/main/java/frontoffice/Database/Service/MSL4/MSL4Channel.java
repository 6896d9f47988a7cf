/*
 * Describes one channel of an MSL4Device and supplies its data as MBData records. The fill flag
 * chosen at construction decides where the data comes from. With fill set, the records are parsed
 * from the channel's own JSON under "dbdata"/"items"; otherwise the request goes through the
 * owning device's ImportMSL4 for a time range.
 */
package frontoffice.Database.Service.MSL4;

import frontoffice.Database.json.JSONArray;
import frontoffice.Database.json.JSONObject;

import java.util.ArrayList;

public class MSL4Channel {

	long channelid = 0;
	String name = null;
	String path = null;
	int channelnr = 0;
	String unit = null;
	long timestamp = 0;
	double factor = 0;

	MSL4Device mbDevice = null;
	/**
	 * The raw JSON is kept because mbDatas parses it again on every call when fill is set.
	 */
	JSONObject o = null;
	boolean fill = false;


	/**
	 * fill, the JSON and the device are stored before any key is read, so mbDatas still works
	 * after a parse failure. "path" is optional, and a failure reading it is ignored silently
	 * without affecting the other fields.
	 */
	public MSL4Channel(MSL4Device mbDevice, JSONObject o, boolean fill) {
		try {
		  this.fill = fill;
		  this.o = o;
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
			  path = o.getStringNull("path");
			} catch (Exception ex) {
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

	public MSL4Device getMBDevice() {
		return mbDevice;
	}

	public void setMBDevice(MSL4Device mbDevice) {
		this.mbDevice = mbDevice;
	}

  public double getFactor() {
    return factor;
  }

  public void setFactor(double factor) {
    this.factor = factor;
  }

  /**
   * With fill set, from and till are ignored and every item is returned. If item 2 of 5 fails to
   * parse, the two items parsed before it are returned. Without fill, both the device and its
   * ImportMSL4 must be set.
   */
  public ArrayList<MBData> mbDatas(long from, long till) {
    if (fill) {
      ArrayList<MBData> list = new ArrayList<MBData>();
      try {
        JSONObject d = o.getJSONObject("dbdata");
        JSONArray a = d.getJSONArray("items");
        JSONObject j = null;

        for (int i = 0; i < a.length(); i++) {
          j = a.getJSONObject(i);
          MBData mbData = new MBData(j);
          list.add(mbData);
        }
        return list;
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      return list;
    } else {
      return mbDevice.getImportMSL4().mbDatas(this, from, till);
    }
	}

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }


}
