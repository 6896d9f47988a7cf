/*
 * Main panel of the database viewer. A top bar holds a close button and the database info, and a
 * split pane shows the table list on the left and tabs on the right. The constructor builds the
 * layout and hands init to SwingStarter; init adds the table tab and five edit tabs and fills the
 * info label. The panel is the table list's listener, so choosing a table builds a TableObject and
 * shows it in the table tab.
 */
package frontoffice.Database.View;

import frontoffice.Database.DBFactory;
import frontoffice.Gui.Common.SwingStarter;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class ViewPanel extends JPanel implements TableListListener
{
  private JPanel panel;
  private JButton bClose;
  ViewFrame frame = null;
  private JSplitPane splitPane;
  private TableListPanel tableListPanel;
  private JTabbedPane tabbedPane;
  FOTablePanel foTablePanel = null;
  FOSelectPanel foSelectPanel1 = null;
  FOSelectPanel foSelectPanel2 = null;
  FOSelectPanel foSelectPanel3 = null;
  FOSelectPanel foSelectPanel4 = null;
  FOSelectPanel foSelectPanel5 = null;
  
  DBFactory factory = null;

  /**
   * Create the panel.
   */
  public ViewPanel(ViewFrame frame)
  {
    this.frame = frame;
    // The factory is read before jbInit because getTableListPanel passes it to the table list,
    // which loads the table names when it is constructed.
    this.factory = frame.getFactory();
    jbInit();
    SwingStarter.start(() -> init());
  }

  private JLabel lInfo;

  private void jbInit()
  {
    setLayout(new BorderLayout(0, 0));
    add(getPanel(), BorderLayout.NORTH);
    add(getSplitPane(), BorderLayout.CENTER);
  }

  public void init()
  {
    // foTablePanel is set only here, and foTableChanged relies on it, so selections need init to
    // have run.
    foTablePanel = new FOTablePanel(frame,this);
    getTabbedPane().addTab("Tabelle", foTablePanel);

    foSelectPanel1 = new FOSelectPanel(frame,this);
    getTabbedPane().addTab("Edit 1", foSelectPanel1);

    foSelectPanel2 = new FOSelectPanel(frame,this);
    getTabbedPane().addTab("Edit 2", foSelectPanel2);

    foSelectPanel3 = new FOSelectPanel(frame,this);
    getTabbedPane().addTab("Edit 3", foSelectPanel3);

    foSelectPanel4 = new FOSelectPanel(frame,this);
    getTabbedPane().addTab("Edit 4", foSelectPanel4);

    foSelectPanel5 = new FOSelectPanel(frame,this);
    getTabbedPane().addTab("Edit 5", foSelectPanel5);
    try
    {
      // The label shows host/schema. Errors from the factory are only printed, which leaves the
      // label reading Info.
      getLInfo().setText("Datenbank: "+factory.getHost()+"/"+factory.getSchema());
    }
    catch(RemoteException e)
    {
      e.printStackTrace();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  protected JPanel getPanel()
  {
    if (panel == null)
    {
      panel = new JPanel();
      panel.setPreferredSize(new Dimension(10, 35));
      // There is no layout manager, so the button and label need the fixed bounds set in their
      // getters.
      panel.setLayout(null);
      panel.add(getBClose());
      panel.add(getLInfo());
    }
    return panel;
  }

  protected JButton getBClose()
  {
    if (bClose == null)
    {
      bClose = new JButton("Beenden");
      bClose.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent arg0)
        {
          close();
        }
      });
      bClose.setBounds(535, 5, 89, 23);
    }
    return bClose;
  }
  
  public void close()
  {
    frame.close();
  }

  protected JSplitPane getSplitPane()
  {
    if (splitPane == null)
    {
      splitPane = new JSplitPane();
      splitPane.setLeftComponent(this.getTableListPanel());
      splitPane.setRightComponent(this.getTabbedPane());
      splitPane.setDividerLocation(200);
    }
    return splitPane;
  }

  protected TableListPanel getTableListPanel()
  {
    if (tableListPanel == null)
    {
      tableListPanel = new TableListPanel(factory, this);
    }
    return tableListPanel;
  }

  protected JTabbedPane getTabbedPane()
  {
    if (tabbedPane == null)
    {
      tabbedPane = new JTabbedPane(JTabbedPane.TOP);
    }
    return tabbedPane;
  }

  @Override
  public void foTableChanged(FOTable table)
  {
    // TableObject reads column metadata from the database in its constructor, so the wait cursor
    // covers that query.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    TableObject tableObject = new TableObject(factory,table.getName());
    this.foTablePanel.setTable(tableObject);
    // Index 0 is the Tabelle tab, the first tab added in init.
    this.getTabbedPane().setSelectedIndex(0);
    
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
  protected JLabel getLInfo() {
    if (lInfo == null) {
      lInfo = new JLabel("Info");
      lInfo.setBounds(10, 9, 478, 14);
    }
    return lInfo;
  }
}
