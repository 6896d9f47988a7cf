/*
 * The program's main window, a JFrame subclass that only declares a serialVersionUID for
 * serialization.
 */
package frontoffice.Gui;

import javax.swing.JFrame;

/**
 * The main window of the program. Tool windows such as the table viewer (ViewFrame) are placed
 * relative to it.
 */
public class MainFrame extends JFrame {

	private static final long serialVersionUID = 2318523489870926581L;
}
