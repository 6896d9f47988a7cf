/*
 * Shows the database's table names in a labelled, scrollable list and reports selections to a
 * listener. The factory-based constructor fills the list model from factory.tableNames(), wrapping
 * each name in an FOTable that is kept both in tableList and in the model. The no-argument
 * constructor only installs an empty model. Selection events reach jList_valueChanged through the
 * adapter registered in jbInit, which passes the selected FOTable on to the listener once the
 * selection has settled. The panel also implements the listener interface itself, where it only
 * logs the table.
 */
package frontoffice.Database.View;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

/** 
 * Tabellenliste  
 */

public class TableListPanel extends JPanel implements TableListListener
{

  private static final long serialVersionUID = -6556553982422197221L;
  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JList        jList         =  new JList();
  DBFactory    factory = null;
  
  DefaultListModel model = null;
  
  TableListListener listener = null;

  JLabel tablesLabel = new JLabel();
  ArrayList<FOTable> tableList = null;


  public TableListPanel()
  {
    try
    {
      jbInit();
      initTest();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  public TableListPanel(DBFactory factory,TableListListener listener)
  {
    this.listener = listener;
    this.factory = factory;
    try
    {
      jbInit();
      init();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception
  {

    this.setLayout(borderLayout1);
    jList.addListSelectionListener(new MediumListPanel_jList_listSelectionAdapter(this));
    tablesLabel.setText("Tabellen");
    this.add(jScrollPane1, BorderLayout.CENTER);
    this.add(tablesLabel, BorderLayout.NORTH);
    jScrollPane1.getViewport().add(jList, null);

  }

  public void initTest()
  {
    model = new DefaultListModel();
    jList.setModel(model);
  }

  public void init()
  {
    if(factory!=null)
    {
      // A fresh list and model replace the earlier ones, so calling init again reloads the names
      // instead of appending duplicates.
      tableList = new ArrayList<FOTable>();
      model = new DefaultListModel();
      jList.setModel(model);
      try
      {
        FOTable foTable = null;
        for(String t:factory.tableNames())
        {
          foTable = new FOTable(t);
          tableList.add(foTable);
          model.addElement(foTable);
        }
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }
 }

  void jList_valueChanged(ListSelectionEvent e)
  {
    // Skips the intermediate events fired while the user is still dragging the selection, so the
    // listener is called once per change.
    if(!e.getValueIsAdjusting())
    {
      listener.foTableChanged((FOTable)jList.getSelectedValue());
    }
  }
  


  public void refresh()
  {
    invalidate();
    paint(getGraphics());
    validate();
  }

  @Override
  public void foTableChanged(FOTable table)
  {
    Debug.println("Table:"+table);
  }
}
