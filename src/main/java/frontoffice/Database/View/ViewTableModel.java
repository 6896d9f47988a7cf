/*
 * Presents one page of rows from a ViewObject as a Swing table model, asking for at most rowCount
 * rows starting at offset currentRow. The constructor calls init, which reads column names and
 * types first and then loads the first page. back and next shift the offset by one page and
 * reload. Edits and deletions are passed to the ViewObject only when it is a TableObject, and the
 * cached row arrays are updated to match before listeners are notified.
 */
package frontoffice.Database.View;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

public class ViewTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 4225214142742173298L;

	ArrayList<Object[]> valueList = null;
	String[] columnNames = null;
	Class[] columnTypes = null;
	ViewObject viewObject = null;
	/**
	 * Page size: each fetch asks for 1000 rows, and back and next move the offset by this amount.
	 */
	int rowCount = 1000;
	int currentRow = 0;

	public ViewTableModel(ViewObject viewObject) throws Exception {
		this.viewObject = viewObject;
		init();
	}

	/**
	 * Creates an empty list when valueList is null, so getRowCount, getRow and getValueAt work on
	 * zero rows instead of a null list.
	 */
	public ArrayList<Object[]> values() {
		if (valueList == null) {
			valueList = new ArrayList<Object[]>();
		}
		return valueList;
	}

	@Override
	public int getRowCount() {

		return values().size();
	}

	@Override
	public Class getColumnClass(int c) {
		return columnTypes[c];
	}

	@Override
	public int getColumnCount() {

		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {

		return columnNames[column];
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return true;
	}

	public Object[] getRow(int row) {
		return values().get(row);
	}

	/**
	 * Columns must be set before rows are read, since getColumnCount and getColumnName index the
	 * arrays filled by initColumns.
	 */
	protected void init() throws Exception {
		initColumns();
		currentRow = 0;
		valueList = viewObject.rows(currentRow, rowCount);
	}

	public void back() {
		// Clamps at zero, so going back from offset 500 reloads from 0 instead of a negative
		// offset.
		currentRow -= rowCount;
		if (currentRow < 0) {
			currentRow = 0;

		}
		try {
			valueList = viewObject.rows(currentRow, rowCount);
		} catch (Exception e) {

			e.printStackTrace();
		}
		fireTableDataChanged();
	}

	public void next() {
		currentRow += rowCount;
		try {
			valueList = viewObject.rows(currentRow, rowCount);
		} catch (Exception e) {

			e.printStackTrace();
		}
		fireTableDataChanged();
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// Column 0 is never written here, even though isCellEditable reports every cell as
		// editable. The TableObject receives the still unchanged row array and the new value
		// before the cached cell is overwritten.
		if (col > 0 && viewObject instanceof TableObject) {
			TableObject tableObject = (TableObject) viewObject;
			Object[] sourceRow = values().get(row);
			tableObject.update(col, sourceRow, value);
			sourceRow[col] = value;
			fireTableDataChanged();
		}
	}

	public void delete(int[] indexes) {
		if (indexes != null) {
			if (viewObject instanceof TableObject) {
				TableObject tableObject = (TableObject) viewObject;
				// delete from the highest index down so the remaining indexes stay valid
				Arrays.sort(indexes);
				// With indexes {2,5}, row 5 is removed first and then row 2. Removing row 2 first
				// would shift the old row 5 to index 4.
				for (int i = indexes.length - 1; i >= 0; i--) {
					Object[] sourceRow = values().get(indexes[i]);
					tableObject.delete(sourceRow);
					values().remove(indexes[i]);
				}
			}
			fireTableDataChanged();
		}

	}

	/**
	 * Fills both arrays in the order columns() returns them, so index i in each array describes
	 * element i of every row array.
	 */
	protected void initColumns() {
		ArrayList<ColumnObject> l = viewObject.columns();
		columnTypes = new Class[l.size()];
		columnNames = new String[l.size()];
		int i = 0;
		for (ColumnObject o : l) {
			columnTypes[i] = o.getColumnClass();
			columnNames[i] = o.getName();
			i++;
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		Object sourceRow[] = values().get(row);
		Object o = sourceRow[column];
		return o;
	}

}
