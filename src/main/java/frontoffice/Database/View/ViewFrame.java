/*
 * Top-level window hosting a ViewPanel for one DBFactory. It runs either standalone from main or
 * as the child of a MainFrame, and whether that parent is present decides the close behaviour and
 * placement. The panel is created lazily and reads the factory back through getFactory.
 */
package frontoffice.Database.View;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.TestFactory;
import frontoffice.Gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.EventQueue;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ViewFrame extends JFrame
{

  private JPanel contentPane ;
  DBFactory factory = null;
  /**
   * Launch the application.
   */
  public static void main(String[] args)
  {
    Debug.init();
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        try
        {
          // The four command-line arguments go to DBCallCenter.getCenter, whose default factory
          // backs the window; no parent frame is given.
          ViewFrame frame = new ViewFrame(null,frontoffice.Database.DBCallCenter.getCenter(args[0], args[1], args[2], args[3]).getDefault());
          frame.setVisible(true);
        } catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Create the frame.
   */
  public ViewFrame(MainFrame frame,DBFactory factory)
  {
    // Both fields must be set before jbInit, which reads frame and builds the ViewPanel that asks
    // for the factory.
    this.frame = frame;
    this.factory = factory;
    jbInit();
  }

  private void jbInit()
  {
    if(frame==null)
    {
      setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      setBounds(100, 100, 850, 600);
    }
    else
    {
      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      // A child window sits 10 pixels right of its parent and is 10 pixels narrower and shorter.
      setBounds(frame.getX()+10, frame.getY(), frame.getWidth()-10, frame.getHeight()-10);
    }
    contentPane = new JPanel();
    contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
    contentPane.setLayout(new BorderLayout(0, 0));
    setContentPane(contentPane);
    contentPane.add(getViewPanel());
  }

  
  public void close()
  {
    dispose();
  }
  
  public DBFactory getFactory()
  {
    return this.factory;
  }
  
  private ViewPanel viewPanel;
  MainFrame frame = null;

  protected ViewPanel getViewPanel()
  {
    if (viewPanel == null)
    {
      viewPanel = new ViewPanel(this);
    }
    return viewPanel;
  }
}
