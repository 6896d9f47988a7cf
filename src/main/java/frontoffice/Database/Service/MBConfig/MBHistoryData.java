/*
 * Holds one historic reading of a device, linked to its MBDevice and parsed from JSON: a
 * timestamp, four energy counters and a raw data string. getValue lets callers fetch a counter by
 * channel number instead of by name.
 */
package frontoffice.Database.Service.MBConfig;

import frontoffice.Database.json.JSONObject;

public class MBHistoryData {

	long timestamp = 0;

	protected double energyP = 0;
	protected double energyN = 0;
	protected double reactiveP = 0;
	protected double reactiveN = 0;
	protected String data = null;

	MBDevice mbDevice = null;

	public MBHistoryData(MBDevice mbDevice, JSONObject o) {
		this.mbDevice = mbDevice;
		try {
			// The timestamp comes from key "time", not "timestamp". A failed read here or in any
			// later key leaves the remaining fields at 0 or null.
			timestamp = o.getLong("time");
			energyP = o.getDouble("energyp");
			energyN = o.getDouble("energyn");
			reactiveP = o.getDouble("reactivep");
			reactiveN = o.getDouble("reactiven");
			data = o.getString("data");

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Channel numbers 1 to 4 select energyP, energyN, reactiveP and reactiveN in that order. Any
	 * other number, such as 0 or 5, yields 0, which cannot be told apart from a real zero reading.
	 */
	public double getValue(int channelNr) {
    switch (channelNr) {
      case 1: return energyP;
      case 2: return energyN;
      case 3: return reactiveP;
      case 4: return reactiveN;
    }
    return 0;
	}

	public MBDevice getMBDevice() {
		return mbDevice;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

  public double getEnergyP() {
    return energyP;
  }

  public void setEnergyP(double energyP) {
    this.energyP = energyP;
  }

  public double getEnergyN() {
    return energyN;
  }

  public void setEnergyN(double energyN) {
    this.energyN = energyN;
  }

  public double getReactiveP() {
    return reactiveP;
  }

  public void setReactiveP(double reactiveP) {
    this.reactiveP = reactiveP;
  }

  public double getReactiveN() {
    return reactiveN;
  }

  public void setReactiveN(double reactiveN) {
    this.reactiveN = reactiveN;
  }

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }

}
