/*
 * Shows a list of channels in an editable Swing table, with location, device and channel name
 * followed by the channel's min and max limits. The constructor builds the model from the given
 * list and installs it. It then registers a shared four-decimal number format as renderer and
 * editor for BigDecimal cells, registers date handlers, and finally calls initPopup. setModel is
 * overridden so that the column widths are applied whenever a ChannelMinMaxTableModel is
 * installed, including the one set by the constructor.
 */
package frontoffice.Database.Monitoring.Channel;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObjectList;
import frontoffice.Gui.Tools.BDCellEditor;
import frontoffice.Gui.Tools.BDCellRenderer;
import frontoffice.Gui.Tools.DateCellEditor;
import frontoffice.Gui.Tools.DateCellRenderer;
import frontoffice.Gui.Tools.SaveableJTable;

import java.awt.ComponentOrientation;
import java.awt.Font;
import java.math.BigDecimal;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public final class ChannelMinMaxTable extends SaveableJTable{
	private static final long serialVersionUID = 8409599817870466133L;
	
	/**
	 * Holds the model built in the constructor; it stays null if that construction throws.
	 */
	ChannelMinMaxTableModel model=null;
	
	public ChannelMinMaxTable(DBObjectList<Channel> channelList) {
		/*
		 * Create and assign model
		 */
		try {
			// If the model constructor throws, the exception is only printed, and neither setModel
			// nor the font change runs.
			model = new ChannelMinMaxTableModel(channelList);
			setModel(model);
			setFont(new Font("Dialog", Font.PLAIN, 13));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		/*
		 * Set renderer and editor
		 */
		NumberFormat n = NumberFormat.getInstance();
		// One format serves both renderer and editor: no grouping and exactly four fraction
		// digits, so 12.5 is shown as 12.5000 and 1500 as 1500.0000, with the locale's decimal
		// separator.
		n.setGroupingUsed(false);
		n.setMinimumFractionDigits(4);
		n.setMaximumFractionDigits(4);
		BDCellRenderer renderer = new BDCellRenderer(n);
		renderer.setHorizontalTextPosition(SwingConstants.RIGHT);
		renderer.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		setDefaultRenderer(BigDecimal.class, renderer);
		BDCellEditor editor = new BDCellEditor(n);
		editor.setHorizontalAlignment(SwingConstants.RIGHT);
		editor.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		setDefaultEditor(BigDecimal.class, editor);

		// Dates use day.month.year with 24-hour time and seconds.
		setDefaultRenderer(java.util.Date.class, new DateCellRenderer("dd.MM.yyyy HH:mm:ss"));
		DateCellEditor dateEditor = new DateCellEditor("dd.MM.yyyy HH:mm:ss");
		setDefaultEditor(java.util.Date.class, dateEditor);

		
		initPopup();

	}
	/**
	 * initColumnSizes addresses columns 0 to 4, so it runs only for the five-column
	 * ChannelMinMaxTableModel and not for any other model.
	 */
	public void setModel(TableModel model) {
		super.setModel(model);
		if (model instanceof ChannelMinMaxTableModel) {
			initColumnSizes();
		}
	}

	public void initColumnSizes() {
		// With auto resize off, the preferred widths are kept instead of being stretched to the
		// table width; the five columns total 130*3 + 100*2 = 590 pixels.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		TableColumn column = null;

		column = getColumnModel().getColumn(0);
		column.setPreferredWidth(130);
		column = getColumnModel().getColumn(1);
		column.setPreferredWidth(130);
		column = getColumnModel().getColumn(2);
		column.setPreferredWidth(130);
		column = getColumnModel().getColumn(3);
		column.setPreferredWidth(100);
		column = getColumnModel().getColumn(4);
		column.setPreferredWidth(100);
	}

}
