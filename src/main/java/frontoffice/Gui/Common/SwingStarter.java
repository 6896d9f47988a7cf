/*
 * Passes the Runnable to SwingUtilities.invokeLater, so start returns at once and the work runs
 * later on the event dispatch thread.
 */
package frontoffice.Gui.Common;

import javax.swing.SwingUtilities;

/**
 * Runs GUI set-up work on the Swing event thread. The work is queued, so a caller may hand over
 * work from its constructor and it runs once the constructor (and the current event) has finished.
 */
public class SwingStarter {

	public static void start(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}
}
