/*
 * Callback used by FileWatch; it receives the sender and the file whose modification time changed.
 */
package frontoffice.Util;

import java.io.File;

public interface FileWatchListener {

	public void fileChanged(Object sender,File file);
	
}
