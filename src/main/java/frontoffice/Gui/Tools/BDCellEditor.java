/*
 * A DefaultCellEditor over a JTextField that keeps its own value field.
 * getTableCellEditorComponent stores the cell value and shows it through toText. stopCellEditing
 * parses the text through parse and parseNumber, and getCellEditorValue returns the stored result.
 * Subclasses override parse to produce other number types while sharing the full-text check in
 * parseNumber.
 */
package frontoffice.Gui.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * Edits BigDecimal cells in a text field. The cell value is shown with the given NumberFormat and
 * the typed text is parsed back with it, e.g. "12,5000" in a German locale gives 12.5. An empty
 * field gives null. Text that does not parse completely keeps the editor open with a red border.
 */
public class BDCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = -7013557129476813436L;

	NumberFormat format = null;
	JTextField textField = null;
	Object value = null;

	public BDCellEditor(NumberFormat format) {
		super(new JTextField());
		this.format = format;
		textField = (JTextField) getComponent();
	}

	public void setHorizontalAlignment(int alignment) {
		textField.setHorizontalAlignment(alignment);
	}

	public void setComponentOrientation(ComponentOrientation o) {
		textField.setComponentOrientation(o);
	}

	/**
	 * Turns the text into the cell value; the whole text must be a number.
	 */
	protected Object parse(String text) throws ParseException {
		// Parsing works on a clone, so switching it to BigDecimal results does not change the
		// format shared with the caller.
		NumberFormat f = (NumberFormat) format.clone();
		if (f instanceof DecimalFormat) {
			((DecimalFormat) f).setParseBigDecimal(true);
		}
		Number n = parseNumber(f, text);
		if (n instanceof BigDecimal) {
			return n;
		}
		// A format that is not a DecimalFormat may return a Long or Double; toString turns it into
		// decimal text that BigDecimal accepts.
		return new BigDecimal(n.toString());
	}

	protected Number parseNumber(NumberFormat f, String text) throws ParseException {
		ParsePosition pos = new ParsePosition(0);
		Number n = f.parse(text, pos);
		// The text must be consumed entirely: "12,5x" parses 12,5 and stops at index 4 of 5, so it
		// is rejected.
		if (n == null || pos.getIndex() != text.length()) {
			throw new ParseException(text, pos.getErrorIndex() < 0 ? pos.getIndex() : pos.getErrorIndex());
		}
		return n;
	}

	protected String toText(Object value) {
		if (value instanceof Number) {
			return format.format(value);
		}
		return value == null ? "" : value.toString();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.value = value;
		// Resets a red border left from a failed edit.
		textField.setBorder(new LineBorder(Color.black));
		textField.setText(toText(value));
		return textField;
	}

	@Override
	public boolean stopCellEditing() {
		String text = textField.getText().trim();
		try {
			value = text.length() == 0 ? null : parse(text);
		} catch (ParseException e) {
			textField.setBorder(new LineBorder(Color.red));
			// Returning false keeps the editor open with the typed text.
			return false;
		}
		// The parsed value is stored before super ends the edit, so getCellEditorValue returns it.
		return super.stopCellEditing();
	}

	@Override
	public Object getCellEditorValue() {
		return value;
	}
}
