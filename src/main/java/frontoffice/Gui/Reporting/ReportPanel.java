/*
 * Adds no behaviour to JPanel beyond a fixed serialization id.
 */
package frontoffice.Gui.Reporting;

import javax.swing.JPanel;

/**
 * The panel that runs reports interactively. A report started with it as parent is not run as a
 * job (see ReportType.execute).
 */
public class ReportPanel extends JPanel {

	private static final long serialVersionUID = -1279419040512637617L;
}
