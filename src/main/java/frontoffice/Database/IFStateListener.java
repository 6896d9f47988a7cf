/*
 * Callbacks for an object's change of state and for its being stored.
 */
package frontoffice.Database;

import java.util.EventListener;

public interface IFStateListener extends EventListener{
	public void stateChanged(StateEvent e);
    public void objStored(StateEvent e); 
}
