/*
 * Adds nothing to BDCellRenderer; Long values take its Number branch with the given format.
 */
package frontoffice.Gui.Tools;

import java.text.NumberFormat;

/**
 * Renders Long cells right-aligned with the given NumberFormat.
 */
public class LongCellRenderer extends BDCellRenderer {

	private static final long serialVersionUID = -4391843567129440726L;

	public LongCellRenderer(NumberFormat format) {
		super(format);
	}
}
