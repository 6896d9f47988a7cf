/*
 * Formats Date values in setValue with one SimpleDateFormat built from the pattern; other values
 * show their toString.
 */
package frontoffice.Gui.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders Date cells (also java.sql.Timestamp) with a SimpleDateFormat pattern, e.g.
 * "dd.MM.yyyy HH:mm:ss". A null cell stays empty.
 */
public class DateCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 3361298711405822218L;

	SimpleDateFormat format = null;

	public DateCellRenderer(String pattern) {
		super();
		format = new SimpleDateFormat(pattern);
	}

	@Override
	protected void setValue(Object value) {
		// java.sql.Timestamp is a Date subclass, so it takes this branch.
		if (value instanceof Date) {
			setText(format.format((Date) value));
		} else {
			setText(value == null ? "" : value.toString());
		}
	}
}
