/*
 * Narrows BDCellEditor to Long results.
 */
package frontoffice.Gui.Tools;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Edits Long cells; the typed text must be a whole number in the given NumberFormat.
 */
public class LongCellEditor extends BDCellEditor {

	private static final long serialVersionUID = -1525020785390744937L;

	public LongCellEditor(NumberFormat format) {
		super(format);
	}

	@Override
	protected Object parse(String text) throws ParseException {
		Number n = parseNumber(format, text);
		// A fractional number is rejected: "12,5" gives 12.5, which differs from its rint of 12.0,
		// while "12,0" becomes 12.
		if (n.doubleValue() != Math.rint(n.doubleValue())) {
			throw new ParseException(text, 0);
		}
		return Long.valueOf(n.longValue());
	}
}
