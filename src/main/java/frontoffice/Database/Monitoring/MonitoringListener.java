/*
 * Callback that is given progress as an integer percent.
 */
package frontoffice.Database.Monitoring;

public interface MonitoringListener {
	public void monitorProgress(int percent);
}
