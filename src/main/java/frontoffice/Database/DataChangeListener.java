/*
 * Callback with one method that takes no arguments and passes no data.
 */
package frontoffice.Database;

public interface DataChangeListener {

	public void factoryDataChange();
}
