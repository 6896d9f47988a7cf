/*
 * Table component for viewing and editing query results, built on SaveableJTable. It installs
 * number renderers and editors that share one NumberFormat without grouping, a pattern-based date
 * renderer with a date-picker editor, and a popup menu. When a ViewTableModel is set, column
 * widths are fixed by position and auto-resize is turned off.
 */
package frontoffice.Database.View;

import frontoffice.Gui.Tools.BDCellEditor;
import frontoffice.Gui.Tools.BDCellRenderer;
import frontoffice.Gui.Tools.DateCellRenderer;
import frontoffice.Gui.Tools.DoubleCellEditor;
import frontoffice.Gui.Tools.DoubleCellRenderer;
import frontoffice.Gui.Tools.JXDateEditor;
import frontoffice.Gui.Tools.LongCellEditor;
import frontoffice.Gui.Tools.LongCellRenderer;
import frontoffice.Gui.Tools.SaveableJTable;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public final class ViewTable extends SaveableJTable
{
  private static final long serialVersionUID = 449483096288628337L;
  static ResourceBundle res = ResourceBundle.getBundle("res.frontoffice.Gui.Measure.Res");
  ViewTableModel model = null;
  
  boolean isIn = true;
  
  JMenuItem m1 = null;
  JMenuItem m3 = null;

  JFrame frame = null;
  
  public ViewTable(JFrame frame)
  {
    try
    {
      this.frame = frame;
      this.setFont(new java.awt.Font("Dialog", Font.PLAIN, 13));
    }
    catch (Exception ex)
    {
     ex.printStackTrace();
    }
    // Makes Swing stop editing when the table loses focus, so a typed value is committed rather
    // than left open in the editor.
    putClientProperty("terminateEditOnFocusLost",Boolean.TRUE);
    
    NumberFormat format = NumberFormat.getInstance();
    // Without grouping, 1234567 is shown and parsed as 1234567 rather than with separators, for
    // BigDecimal, Long and Double cells alike.
    format.setGroupingUsed(false);
    
    BDCellRenderer renderer = new BDCellRenderer(format); 
    renderer.setHorizontalTextPosition(SwingConstants.RIGHT);
    renderer.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
    this.setDefaultRenderer(BigDecimal.class, renderer);
    
    BDCellEditor editor = new BDCellEditor(format);
    editor.setHorizontalAlignment(SwingConstants.RIGHT);
    editor.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
    setDefaultEditor(BigDecimal.class, editor);
    
    // Dates render as day.month.year hours:minutes:seconds, and editing uses the JXDateEditor set
    // below.
    setDefaultRenderer(Date.class, new DateCellRenderer("dd.MM.yyyy HH:mm:ss"));

    setDefaultEditor(Long.class, new LongCellEditor(format));
    setDefaultRenderer(Long.class, new LongCellRenderer(format));

    setDefaultEditor(Double.class, new DoubleCellEditor(format));
    setDefaultRenderer(Double.class, new DoubleCellRenderer(format));

    setRowHeight(25);
    
    JXDateEditor jxDateEditor = new JXDateEditor();

    setDefaultEditor(Date.class,jxDateEditor);

    initPopup();
    addMouseListener(new MouseAdapter()
    {

      public void mouseClicked(MouseEvent arg0)
      {
        arg0.getClickCount();
      }
    });

    
  }

  public ViewTableModel getSourceTableModel()
  {
    return model;
  }

  public void showPopUpMenu(MouseEvent e)
  {
    super.showPopUpMenu(e);
  }

  public void actionPerformed(ActionEvent e)
  {
    super.actionPerformed(e);
    String s = e.getActionCommand();
    s.equals("readData");
  }  

  @Override
  public void setModel(TableModel model)
  {
    super.setModel(model);
    if(model instanceof ViewTableModel)
      initColumnSizes();
  }
  
  /**
   * Column 0 gets a preferred width of 130 and a minimum of 140, column 1 gets 80 and 90, and
   * every later column gets 100 and 110. Because setMinWidth raises a smaller preferred width, the
   * effective widths are 140, 90 and 110. With auto-resize off, columns keep these widths instead
   * of being squeezed to fit the view.
   */
  public void initColumnSizes()
  {
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    TableColumn colum = null;
    int headerWidth = 0;
    int cellWidth = 0;
    for(int i=0;i<getColumnModel().getColumnCount();i++)
    {
      colum = getColumnModel().getColumn(i);
      if(i<1)
      {
        headerWidth = 130;
        cellWidth = 130;
      }
      else if(i<2)
      {
        headerWidth = 80;
        cellWidth = 80;
      }
      else
        {
        headerWidth = 100;
        cellWidth = 100;
      }
      colum.setPreferredWidth(Math.max(headerWidth, cellWidth));
      colum.setMinWidth(Math.max(headerWidth, cellWidth)+10);
    }
  }

}
