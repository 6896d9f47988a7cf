/*
 * Callback that is told when a new DBFactory has been created.
 */
package frontoffice.Database;

public interface IFWatchDog {
	public void newFactoryCreated(DBFactory factory);
}
