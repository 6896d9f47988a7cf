/*
 * Runs a login on its own thread. It first fills any missing host, instance, user or password from
 * DefaultOption. If the default DBCallCenter already serves the same host, it switches that
 * center's user; otherwise it builds a new center. It registers itself as DBCallCenter's static
 * listener, so messages and the ready factory pass through it to the caller's listener. A failure
 * sets hasError and is reported as an "Error:" message.
 */
package frontoffice.Database;

public class ConnectThread extends Thread implements ConnectListener {
	String host = null;
	String instance = null;
	String user = null;
	String password = null;
	boolean hasError = false;
	ConnectListener connectListenner = null;
	DBFactory factory = null;
	
	public ConnectThread(ConnectListener listenner) {
		this.connectListenner = listenner;
	}
	public ConnectThread(ConnectListener listenner, String user, String password,String host,String instance) {
		this.connectListenner = listenner;
		this.user = user;
		this.password = password;
		this.host = host;
		this.instance = instance;
	}
	
	public void run() {
		// This must come before the connect calls, because DBCallCenter reports progress and
		// readiness only to the static listener set here.
		DBCallCenter.setConnectListenner(this);
		DefaultOption l = DefaultOption.getDefault();
		if (this.host == null) this.host = l.getValue(DefaultOption.HOST);
		if (this.instance == null) this.instance = l.getValue(DefaultOption.INSTANCE);
		if (this.user == null) this.user = l.getValue(DefaultOption.USER);
		if (this.password == null) this.password = l.getValue(DefaultOption.PASSWORD);
		
		try {
			// The host comparison ignores case and the instance is not compared, so the same host
			// with another instance reuses the existing center.
			if (DBCallCenter.getDefaultCenter() != null && DBCallCenter.getDefaultCenter().getHost().equalsIgnoreCase(host)) {
				DBCallCenter.getDefaultCenter().changeUser(this.user, this.password);
			}
			else {
				DBCallCenter.getCenter(host, instance, this.user, this.password);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			this.hasError = true;
			callCenterMessage("Error:"+e.getMessage());
		}
	}
	public void callCenterMessage(String text) {
		this.connectListenner.callCenterMessage(text);
	}
	
	public void callCenterReady(DBFactory f) {
		this.factory = f;
		connectListenner.callCenterReady(f);
	}
	public ConnectListener getConnectListenner() {
		return connectListenner;
	}
	public void setConnectListenner(ConnectListener connectListenner) {
		this.connectListenner = connectListenner;
	}
	public boolean hasError() {
		return hasError;
	}
	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}

}
