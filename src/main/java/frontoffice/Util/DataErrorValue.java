/*
 * Serializable holder for a double value tied to the span between the from and till longs, with
 * plain getters and setters.
 */
package frontoffice.Util;

import java.io.Serializable;

public class DataErrorValue implements Serializable {

	private static final long serialVersionUID = -4725620886006816942L;
	
	long from=0;
	long till=0;
	double value=0.0;
	

	public DataErrorValue(long from,long till,double value) {
		super();
		this.from=from;
		this.till=till;
		this.value=value;
	}

	public long getFrom() {
		return from;
	}

	public long getTill() {
		return till;
	}

	public void setFrom(long from) {
		this.from = from;
	}

	public void setTill(long till) {
		this.till = till;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
	
	
}
