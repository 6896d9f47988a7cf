/*
 * Swing table for editing the min and max limits of a list of data sources, backed by
 * StructureMinMaxTableModel. The constructor builds the model and installs a four-decimal
 * BigDecimal renderer and editor, plus a date renderer and editor. It then sets up the context
 * menu. setModel fixes the column widths whenever a model of this type is installed.
 */
package frontoffice.Database.Monitoring.Structure;

import frontoffice.Database.DBObjectList;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Gui.Tools.BDCellEditor;
import frontoffice.Gui.Tools.BDCellRenderer;
import frontoffice.Gui.Tools.DateCellEditor;
import frontoffice.Gui.Tools.DateCellRenderer;
import frontoffice.Gui.Tools.SaveableJTable;

import java.awt.ComponentOrientation;
import java.awt.Font;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public final class StructureMinMaxTable extends SaveableJTable {

	private static final long serialVersionUID = 8409599817870466133L;

	StructureMinMaxTableModel model = null;
	
	public StructureMinMaxTable(DBObjectList<StructureDataSource> sourceList) {
		
		
		// If building the model fails, the exception is only printed and the renderer and editor
		// setup below still runs.
		try {
			model = new StructureMinMaxTableModel(sourceList);
			this.setModel(model);
			this.setFont(new Font("Dialog", Font.PLAIN, 13));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Einstellungen für TabellenZellen
		NumberFormat n = NumberFormat.getInstance();
		// No grouping and exactly four fraction digits, so a limit of 1234.5 shows as 1234.5000;
		// the decimal separator follows the default locale.
		n.setGroupingUsed(false);
		n.setMinimumFractionDigits(4);
		n.setMaximumFractionDigits(4);
		
		// Einstellungen für TabellenSpalten
		BDCellRenderer renderer = new BDCellRenderer(n);
		renderer.setHorizontalTextPosition(SwingConstants.RIGHT);

		// Ausrichtung
		renderer.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		// Registered by class, so it applies to every column whose getColumnClass is BigDecimal,
		// which in this model means the Min. and Max. columns.
		this.setDefaultRenderer(BigDecimal.class, renderer);
		BDCellEditor editor = new BDCellEditor(n);
		editor.setHorizontalAlignment(SwingConstants.RIGHT);
		editor.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		this.setDefaultEditor(BigDecimal.class, editor);

		this.setDefaultRenderer(Date.class, new DateCellRenderer("dd.MM.yyyy HH:mm:ss"));

		DateCellEditor dateEditor = new DateCellEditor("dd.MM.yyyy HH:mm:ss");

		this.setDefaultEditor(Date.class, dateEditor);
		// Context-Menü initialisieren
		initPopup();
	}

	public void setModel(TableModel model) {
		super.setModel(model);
		// Widths are set only for this model type because initColumnSizes addresses columns 0 to 4
		// directly; a model with fewer columns would make getColumn throw.
		if (model instanceof StructureMinMaxTableModel) {
			initColumnSizes();
		}
	}

	public void initColumnSizes() {

		// With auto-resize off, the preferred widths below are kept instead of the columns being
		// stretched or squeezed to the table's width.
		this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		TableColumn column = null;

		column = this.getColumnModel().getColumn(0);
		column.setPreferredWidth(130);

		column = this.getColumnModel().getColumn(1);
		column.setPreferredWidth(130);
		
		column = this.getColumnModel().getColumn(2);
		column.setPreferredWidth(130);
		
		column = this.getColumnModel().getColumn(3);
		column.setPreferredWidth(100);
		
		column = this.getColumnModel().getColumn(4);
		column.setPreferredWidth(100);
	}
}
