/*
 * Callback with one method that receives the new time as a long.
 */
package frontoffice.Gui.Tools;

/**
 * Gets told when a chart or panel moves to another point in time (e.g. a clicked bar).
 */
public interface TimeChangeListener {

	public void timeHasChanged(long time);
}
