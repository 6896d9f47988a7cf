/*
 * Swing table that lists error objects through ErrorTableModel. It installs number and date
 * renderers and editors and sizes the first column. Setting the model triggers column sizing only
 * when the model is an ErrorTableModel.
 */
package frontoffice.Database.Reporting.ErrorCheck;

import frontoffice.Gui.Tools.BDCellEditor;
import frontoffice.Gui.Tools.BDCellRenderer;
import frontoffice.Gui.Tools.DateCellEditor;
import frontoffice.Gui.Tools.DateCellRenderer;
import frontoffice.Gui.Tools.SaveableJTable;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public final class ErrorTable extends SaveableJTable {
	private static final long serialVersionUID = 8409599817870466133L;
    ErrorTableModel model=null;

    public ErrorTable(ArrayList<ErrorObject> errorObjectList) {
        // If the model cannot be built, the exception is printed and construction goes on with
        // whatever model the table already has.
        try {
        	model=new ErrorTableModel(errorObjectList);
            setModel(model);
            setFont(new java.awt.Font("Dialog", 0, 13));
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // BigDecimal cells show exactly four decimal places with no grouping: 1234.5 appears as
        // 1234.5000, using the locale's decimal separator.
        NumberFormat format=NumberFormat.getInstance();
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(4);
        format.setMaximumFractionDigits(4);
        BDCellRenderer renderer=new BDCellRenderer(format);
        renderer.setHorizontalTextPosition(SwingConstants.RIGHT);
        renderer.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
        setDefaultRenderer(BigDecimal.class,renderer);
        BDCellEditor editor=new BDCellEditor(format);
        editor.setHorizontalAlignment(SwingConstants.RIGHT);
        editor.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
        setDefaultEditor(BigDecimal.class,editor);

        // Date cells use the same pattern for display and editing, so edited text is read back in
        // the form it was shown.
        setDefaultRenderer(Date.class,new DateCellRenderer("dd.MM.yyyy HH:mm:ss"));
        DateCellEditor dateEditor = new DateCellEditor("dd.MM.yyyy HH:mm:ss");
        setDefaultEditor(Date.class,dateEditor);
        initPopup();
    }

	/**
	 * The instanceof check limits column sizing to the error model. It runs again every time such
	 * a model is set.
	 */
	public void setModel(TableModel model) {
		super.setModel(model);
		if(model instanceof ErrorTableModel) {
			initColumnSizes();
		}
	}

    /**
     * Only the first column, the object name, gets a preferred width of 130. On resize, the last
     * column takes up the change.
     */
    public void initColumnSizes() {
        setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        TableColumn column = null;

		column = getColumnModel().getColumn(0);
		column.setPreferredWidth(130);
    }
}
