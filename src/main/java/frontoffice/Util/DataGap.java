/*
 * Serializable pair of from and till longs marking a span, with plain getters and setters.
 */
package frontoffice.Util;

import java.io.Serializable;

public class DataGap implements Serializable {

	private static final long serialVersionUID = -4725620886006816942L;
	
	long from=0;
	long till=0;
	

	public DataGap(long from,long till) {
		super();
		this.from=from;
		this.till=till;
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
	

	
}
