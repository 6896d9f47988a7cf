/*
 * One time-stamped value of a channel, as built by the factory's queries, with the time in epoch
 * milliseconds.
 */
package frontoffice.Database.CEC;

import java.util.Date;

public class CECData {

	CECChannel cECChannel = null;
	long timeStamp = 0;
	double value = 0.0;
	public CECData(CECChannel channel, long time, double value) {
		this.timeStamp = time;
		this.value = value;
		this.cECChannel = channel;
	}
	public CECChannel getCECChannel() {return cECChannel;}
	public long getTimeStamp() {return timeStamp;}
	public double getValue() {return value;	}
	public void setValue(double value) {	this.value = value;	}
	/**
	 * Whole seconds of the stamp, which the factory's time sort compares; for example, 1500999 ms
	 * gives 1500.
	 */
	public int getTimeInt() {return (int)(timeStamp/1000);	}
	@Override
	public String toString() {	return ""+new Date(timeStamp)+" : "+value;	}


	
}
