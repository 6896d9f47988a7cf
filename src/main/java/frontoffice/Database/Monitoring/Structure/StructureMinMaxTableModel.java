/*
 * Exposes each data source as a table row holding its medium name, object name, source name and
 * its min and max limits. The two limit columns are editable, and each edit is written back to the
 * source and stored at once. Column names and types are fixed in initColumns, which the
 * constructor reaches through init.
 */
package frontoffice.Database.Monitoring.Structure;

import frontoffice.Database.DBObjectList;
import frontoffice.Database.Structure.StructureDataSource;

import java.math.BigDecimal;

import javax.swing.table.AbstractTableModel;

public class StructureMinMaxTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 6690536919055610121L;

	DBObjectList<StructureDataSource> valueList = null;

	String[] columnNames = null;

	Class[] columnTypes = null;

	public StructureMinMaxTableModel(DBObjectList<StructureDataSource> valueList) throws Exception {
		this.valueList = valueList;
		init();
	}

	/**
	 * Replaces a null list with an empty one, so a model built with null shows zero rows instead
	 * of failing.
	 */
	public DBObjectList<StructureDataSource> values() {
		if (valueList == null)
			valueList = new DBObjectList<StructureDataSource>();
		return valueList;
	}

	public int getRowCount() {
		return values().size();
	}

	public Class getColumnClass(int c) {
		return columnTypes[c];
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public boolean isCellEditable(int row, int col) {
		// Only columns 3 and 4 (Min. and Max.) are editable, matching the cases handled in
		// setValueAt.
		if (col > 2)
			return true;
		else
			return false;
	}

	public StructureDataSource getRow(int row) {
		return values().get(row);
	}

	protected void init() throws Exception {

		
		initColumns();
	}

	public void setValueAt(Object value, int row, int col) {
		StructureDataSource channel = values().get(row);
		switch (col) {
		case 3:
			// The value is expected to be the BigDecimal produced by the table's editor; it is
			// stored at once, and a failed store is only printed, which leaves the new limit in
			// memory only.
			channel.setMinValue(((BigDecimal)value).doubleValue());			
			try {
				channel.store();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4:
			channel.setMaxValue(((BigDecimal)value).doubleValue());
			try {
				channel.store();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

			
		}
	}


	protected void initColumns() {

		// The column order must match the indices used in getValueAt and setValueAt; the
		// BigDecimal type selects the table's four-decimal renderer and editor.
		columnTypes = new Class[] { String.class, String.class, String.class, java.math.BigDecimal.class, java.math.BigDecimal.class };

		columnNames = new String[5];
		columnNames[0] = "Medium";
		columnNames[1] = "Objekt";
		columnNames[2] = "Quelle";
		columnNames[3] = "Min.";
		columnNames[4] = "Max.";
		

	}

	public Object getValueAt(int row, int column) {

		StructureDataSource measurePos = values().get(row);
		Object o = null;
		switch (column) {
		case 0:
			o = measurePos.getMedium().getName();
			break;
		case 1:
			o = measurePos.getStructure().getName();
			break;
		case 2:
			o = measurePos.getName();
			break;
		case 3:
			// Built via String.valueOf so the BigDecimal holds the double's short decimal form,
			// e.g. 0.1 stays 0.1 instead of the long binary expansion that new BigDecimal(0.1)
			// would give.
			o = new BigDecimal(String.valueOf(measurePos.getMinValue()));
			break;
		case 4:
			o = new BigDecimal(String.valueOf(measurePos.getMaxValue()));
			break;
		
		}
		return o;
	}
}
