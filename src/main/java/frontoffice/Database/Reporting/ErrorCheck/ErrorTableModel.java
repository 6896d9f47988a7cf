/*
 * Table model that shows a list of ErrorObject entries as two string columns, object name and
 * error text. A null list is replaced on first access by an empty one, so the table then has zero
 * rows.
 */
package frontoffice.Database.Reporting.ErrorCheck;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class ErrorTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 6690536919055610121L;
	ArrayList<ErrorObject> valueList=null;
    String[] columnNames = null;
    Class[] columnTypes = null;

    public ErrorTableModel(ArrayList<ErrorObject> valueList) throws Exception {
        this.valueList=valueList;
        init();
    }
    
    /**
     * All reads go through this method, which turns a null list into an empty one.
     */
    public ArrayList<ErrorObject> values() {
    	if(valueList==null) {
    		valueList=new ArrayList<ErrorObject>();
    	}
    	return valueList;
    }

    public int getRowCount() {
        return values().size();
    }

    public Class getColumnClass(int column) {
        return columnTypes[column];
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public boolean isCellEditable(int row,int col) {
    	if(col>2) {
    		return true;
    	}
        return false;
    }

    /**
     * An index outside the list throws the ArrayList IndexOutOfBoundsException.
     */
    public ErrorObject getRow(int row) {
        return values().get(row);
    }

    protected void init() throws Exception {
        initColumns();
    }
    
    public void setValueAt(Object value,int row,int col) {
    	ErrorObject errorObject=values().get(row);
    }

    /**
     * Must run before the column count, names or types are queried, so the constructor calls it
     * through init.
     */
    protected void initColumns() {
    	columnTypes=new Class[] {String.class,String.class};
    	columnNames = new String[2];
    	columnNames[0] = "Objekt";
    	columnNames[1] = "Fehler";
    }

    public Object getValueAt(int row,int column) {
    	ErrorObject errorObject=values().get(row);
    	Object value=null;
        // Column 0 returns the computed display name and column 1 the error text. Any other index
        // returns null.
        switch(column) {
            case 0:
                value=errorObject.getName();
                break;
            case 1:
                value=errorObject.getErrorText();
                break;
        }
        return value;
    }
}
