/*
 * Callbacks for items added, replaced or removed in a list, and for a change to its whole
 * contents.
 */
package frontoffice.Database;

import java.util.EventListener;

public interface IFListListener extends EventListener{
	public void itemAdded(ListEvent e);
	public void itemReplaced(ListEvent e);
	public void itemRemoved(ListEvent e);
	public void contentsChanged(ListEvent e);
}
