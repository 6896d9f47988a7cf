/*
 * Adds nothing to BDCellRenderer; Double values take its Number branch with the given format.
 */
package frontoffice.Gui.Tools;

import java.text.NumberFormat;

/**
 * Renders Double cells right-aligned with the given NumberFormat.
 */
public class DoubleCellRenderer extends BDCellRenderer {

	private static final long serialVersionUID = 5518620407622370185L;

	public DoubleCellRenderer(NumberFormat format) {
		super(format);
	}
}
