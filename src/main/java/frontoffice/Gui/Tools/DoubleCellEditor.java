/*
 * Narrows BDCellEditor to Double results by overriding parse.
 */
package frontoffice.Gui.Tools;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Edits Double cells; the typed text is parsed with the given NumberFormat.
 */
public class DoubleCellEditor extends BDCellEditor {

	private static final long serialVersionUID = 2617846279913468770L;

	public DoubleCellEditor(NumberFormat format) {
		super(format);
	}

	@Override
	protected Object parse(String text) throws ParseException {
		// Uses the format as given, not the BigDecimal-parsing clone; the full-text check still
		// applies.
		return Double.valueOf(parseNumber(format, text).doubleValue());
	}
}
