/*
 * Carries one event from an online source: a timestamp, a type code from the constants below, a
 * measured value and two sent flags. Equality and hashing key on source and time, and equals also
 * checks the type.
 */
package frontoffice.Util;

import frontoffice.Database.Online.OnlineSource;

public class OnlineEvent {
	public static final int NEW = 0;
	public static final int MINVALUE = 1;
	public static final int MAXVALUE = 2;
	public static final int MINVALUE_END = 3;
	public static final int MAXVALUE_END = 4;
	public static final int OK = 5;
	
	protected long time = 0L;
	protected OnlineSource source = null;
	protected int type = 0;
	protected double value = 0d;
	protected boolean messageSend = false;
	protected boolean send = false;
	
	/**
	 * Lazily cached hash. Zero means not yet computed, so a hash that is itself zero is recomputed
	 * on each call.
	 */
	protected int hashCode = 0;
	
	public OnlineEvent(long time, OnlineSource source, int type, double value, boolean send) {
		this.time = time;
		this.source = source;
		this.type = type;
		this.value = value;
		this.send = send;
	}
	
	public OnlineSource getOnlineSource() {
		return source;
	}
	
	public long getTime() {
		return time;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setMessagesend(boolean send) {
		this.messageSend = send;
	}
	
	public boolean messageSend() {
		return messageSend;
	}
	
	public void setSend(boolean send) {
		this.send = send;
	}
	
	public boolean send() {
		return send;
	}
	
	public double getValue() {
		return value;
	}
	
	@Override
	public boolean equals(Object o) {
		// The argument is cast directly, so it must be an OnlineEvent.
		OnlineEvent ev = ((OnlineEvent)o);
		if (ev.getTime() != getTime()) return false;
		if (ev.getType() != getType()) return false;
		if (!ev.getOnlineSource().equals(getOnlineSource())) return false;
		return true;
	}

	@Override
	public int hashCode() {
		if (hashCode == 0) {
			// Leaves out the type, which stays consistent with equals because events that are
			// equal there share source and time.
			hashCode = (""+getOnlineSource().getID() + getTime()).hashCode(); 
			}
		return hashCode;
		}
	
	}
