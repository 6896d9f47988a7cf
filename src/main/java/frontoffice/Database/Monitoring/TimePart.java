/*
 * Holds a window whose end can be extended through setTill. toString prints both bounds as raw
 * milliseconds, for example "1000 - 2000".
 */
package frontoffice.Database.Monitoring;

/**
 * One window [from, till] (milliseconds) in which a monitoring checks values, built by
 * Monitoring.timeParts from the active time ranges.
 */
public class TimePart {
	long from=0;
	long till=0;

	public TimePart(long from,long till) {
		this.from=from;
		this.till=till;
	}

	public long getFrom() {
		return from;
	}

	public long getTill() {
		return till;
	}

	public void setTill(long till) {
		this.till=till;
	}

	public String toString() {
		return from+" - "+till;
	}
}
