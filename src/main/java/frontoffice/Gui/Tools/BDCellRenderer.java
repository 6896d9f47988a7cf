/*
 * Sets the shown text in setValue, right-aligned from construction on: Number values use the
 * format, anything else its toString.
 */
package frontoffice.Gui.Tools;

import java.text.NumberFormat;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders BigDecimal (and any other Number) cells with the given NumberFormat. A null cell stays
 * empty.
 */
public class BDCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -2043196286128540931L;

	NumberFormat format = null;

	public BDCellRenderer(NumberFormat format) {
		super();
		this.format = format;
		setHorizontalAlignment(RIGHT);
	}

	@Override
	protected void setValue(Object value) {
		if (value instanceof Number) {
			setText(format.format(value));
		} else {
			// A null value leaves the cell blank.
			setText(value == null ? "" : value.toString());
		}
	}
}
