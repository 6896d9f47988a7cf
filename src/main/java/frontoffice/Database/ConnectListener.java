/*
 * Receives connection progress messages and the resulting factory, which may be null.
 */
package frontoffice.Database;

public interface ConnectListener {
	public void callCenterMessage(String message);

	public void callCenterReady(DBFactory newFactory);
}
