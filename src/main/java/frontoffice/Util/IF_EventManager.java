/*
 * A callback through which an OnlineEvent is passed to a receiver.
 */
package frontoffice.Util;

public interface IF_EventManager {
	public void reciveEvent(OnlineEvent ev);
}//IF_EventManager
