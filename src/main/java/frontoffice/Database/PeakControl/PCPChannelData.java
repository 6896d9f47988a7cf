/*
 * Holds one channel's reading in a data set: a channel number, a raw value and type, and a
 * corrected value and type, each defaulting to 0 until set.
 */
package frontoffice.Database.PeakControl;

public class PCPChannelData {

	int channelNr = 0;
	double value = 0;
	/**
	 * Raw and corrected fields are independent; nothing here derives one from the other, so
	 * callers set both.
	 */
	double correctedValue = 0;
	int type = 0;
	int correctedType = 0;
	
	public PCPChannelData() {
		super();
	}
	public int getChannelNr() {
		return channelNr;
	}
	public void setChannelNr(int channelNr) {
		this.channelNr = channelNr;
	}
	public double getValue() {
		return value;
	}
	public void setValue(double value) {
		this.value = value;
	}
	public double getCorrectedValue() {
		return correctedValue;
	}
	public void setCorrectedValue(double correctedValue) {
		this.correctedValue = correctedValue;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getCorrectedType() {
		return correctedType;
	}
	public void setCorrectedType(int correctedType) {
		this.correctedType = correctedType;
	}


	
}
