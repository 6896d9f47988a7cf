/*
 * Shows measuring positions in a table whose min and max limit columns render and edit BigDecimal
 * values with exactly four fraction digits and no grouping, and whose date columns use a
 * day.month.year hour:minute:second pattern. The constructor builds the model from the given list
 * and type and installs it through the overridden setModel, which fixes the widths of all five
 * columns. It then registers the renderers and editors and calls initPopup.
 */
package frontoffice.Database.Monitoring.Measure;

import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;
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

import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public final class MeasureMinMaxTable extends SaveableJTable
{
	private static final long serialVersionUID = 8409599817870466133L;
	/**
	 * Stays null if the model constructor throws; in that case no model is set here and the error
	 * is only printed.
	 */
	MeasureMinMaxTableModel model=null;

	public MeasureMinMaxTable(DBObjectList<MeasurePos> channelList, int type)
	{
		try 
		{
			model=new MeasureMinMaxTableModel(channelList,type);
			setModel(model);
			setFont(new Font("Dialog", Font.PLAIN, 13));
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// One formatter serves both renderer and editor, so shown and typed values share the same
		// four fraction digits; e.g. 1.5 is shown as 1.5000, with the decimal separator of the
		// default locale.
		NumberFormat n=NumberFormat.getInstance();
		n.setGroupingUsed(false);
		n.setMinimumFractionDigits(4);
		n.setMaximumFractionDigits(4);
		BDCellRenderer renderer=new BDCellRenderer(n);
		renderer.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		renderer.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		this.setDefaultRenderer(BigDecimal.class, renderer);
		
		BDCellEditor editor=new BDCellEditor(n);
		editor.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		editor.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		this.setDefaultEditor(BigDecimal.class, editor);
		
		this.setDefaultRenderer(Date.class,new DateCellRenderer("dd.MM.yyyy HH:mm:ss"));
		DateCellEditor dateEditor= new DateCellEditor("dd.MM.yyyy HH:mm:ss");
		this.setDefaultEditor(Date.class, dateEditor );
		initPopup();
	}
	
	@Override
	public void setModel(TableModel model) 
	{
		super.setModel(model);
		// The instanceof guard skips the setModel call that JTable's own constructor makes with
		// its default model, and any other model with fewer columns; initColumnSizes reads columns
		// 0 to 4 and would throw on such a model.
		if (model instanceof MeasureMinMaxTableModel)
	         initColumnSizes();
	}
	
	public void initColumnSizes() 
	{

		// With auto-resize off, the preferred widths stand as set instead of being stretched to
		// fit the viewport.
		setAutoResizeMode(AUTO_RESIZE_OFF);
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
