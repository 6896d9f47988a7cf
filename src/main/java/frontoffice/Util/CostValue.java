/*
 * A serializable pair of time and value, set only by the constructor and read by getters. The
 * fixed serialVersionUID keeps serialized instances compatible.
 */
package frontoffice.Util;

import java.io.Serializable;

/**
 * The gross cost of one period, at the start time of that period.
 */
public class CostValue implements Serializable {

	private static final long serialVersionUID = 5142238090734616745L;

	long time=0;
	double value=0d;


	public CostValue(long time,double value) {
		super();
		this.time=time;
		this.value=value;
	}

	public long getTime() {
		return time;
	}

	public double getValue() {
		return value;
	}

}
