/*
 * Parses one reading of a channel from a JSON object once, at construction, and keeps the owning
 * device with it; the getters only return the parsed fields.
 */
package frontoffice.Database.Service.MBConfig;

import frontoffice.Database.json.JSONObject;

/**
 * One month value (reading at the due date) of a channel of an MBConfig device:
 * {"time":&lt;epoch ms&gt;,"channelnr":&lt;nr&gt;,"value":&lt;number&gt;}.
 */
public class MBMonthValue {

	long timestamp = 0;
	int channelNr = 0;
	double value = 0;

	MBDevice mbDevice = null;

	/**
	 * A failing key leaves the values after it at 0; ImportMBConfig skips values with time 0.
	 */
	public MBMonthValue(MBDevice mbDevice, JSONObject o) {
		this.mbDevice = mbDevice;
		try {
			timestamp = o.getLong("time");
			channelNr = o.getInt("channelnr");
			value = o.getDouble("value");
		} catch (Exception ex) {
			// The exception is only printed, so construction never fails and the caller gets an
			// object even for a broken record.
			ex.printStackTrace();
		}
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getChannelNr() {
		return channelNr;
	}

	public double getValue() {
		return value;
	}

}
