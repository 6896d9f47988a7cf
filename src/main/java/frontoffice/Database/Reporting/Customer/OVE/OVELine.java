/*
 * Immutable record of a prepared text line; time and channelName are kept beside the text so the
 * lines can be ordered before the text is written.
 */
package frontoffice.Database.Reporting.Customer.OVE;

/**
 * One ready-made output line of the OVE export with the time and channel name it is sorted by.
 */
public class OVELine {
	long time=0;
	String channelName=null;
	String text=null;
	
	public OVELine(long time, String channelName, String text){
		this.time=time;
		this.channelName=channelName;
		this.text=text;
	}

	public long getTime() {
		return time;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getText() {
		return text;
	}
}
