/*
 * Shows the cell's Date in the text field and parses the edited text back with the same pattern.
 * The result is stored in its own value field for getCellEditorValue.
 */
package frontoffice.Gui.Tools;

import java.awt.Color;
import java.awt.Component;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * Edits Date cells in a text field with a SimpleDateFormat pattern, e.g. "dd.MM.yyyy HH:mm:ss".
 * An empty field gives null; text that does not match keeps the editor open with a red border.
 */
public class DateCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 6800436052938785519L;

	SimpleDateFormat format = null;
	JTextField textField = null;
	Date value = null;

	public DateCellEditor(String pattern) {
		super(new JTextField());
		format = new SimpleDateFormat(pattern);
		// Strict parsing rejects out-of-range fields, such as day 31 in February, instead of
		// rolling them into the next month.
		format.setLenient(false);
		textField = (JTextField) getComponent();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Any cell value that is not a Date starts as an empty field.
		this.value = value instanceof Date ? (Date) value : null;
		textField.setBorder(new LineBorder(Color.black));
		textField.setText(this.value == null ? "" : format.format(this.value));
		return textField;
	}

	@Override
	public boolean stopCellEditing() {
		String text = textField.getText().trim();
		if (text.length() == 0) {
			value = null;
		} else {
			ParsePosition pos = new ParsePosition(0);
			Date d = format.parse(text, pos);
			// Trailing text after a valid date is rejected as well, because the whole text must be
			// consumed.
			if (d == null || pos.getIndex() != text.length()) {
				textField.setBorder(new LineBorder(Color.red));
				return false;
			}
			value = d;
		}
		return super.stopCellEditing();
	}

	@Override
	public Object getCellEditorValue() {
		return value;
	}

}
