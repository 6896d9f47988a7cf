/*
 * Parses one time/value pair from a JSON object at construction; the getters return the parsed
 * values.
 */
package frontoffice.Database.Service.MSL4;

import frontoffice.Database.json.JSONObject;

/**
 * One value of an MSL4 channel: {"time":&lt;epoch ms&gt;,"value":&lt;number&gt;}.
 */
public class MBData {

	long time = 0;
	double value = 0;

	/**
	 * A record without time or value keeps its defaults; ImportMSL4 skips records with time 0.
	 */
	public MBData(JSONObject o) {
		try {
			time = o.getLong("time");
			// Read after time, so a record with a time but no value keeps its time and gets value
			// 0.
			value = o.getDouble("value");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public long getTime() {
		return time;
	}

	public double getValue() {
		return value;
	}

}
