package frontoffice.Database.View;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Loader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Free-form SQL console. The editor at the top takes a statement, and the scroll pane below shows
 * either the result table or an error message.
 */
public class FOSelectPanel extends JPanel {
    ViewPanel panel = null;
    private JScrollPane scrollPane;
    private JButton bBack;
    private JButton bNext;
    JFrame frame = null;
    ViewTableModel model = null;



    private JPanel panel_2;
    private JEditorPane editorPane;
    private JPanel panel_3;
    private JButton bStart;
    DBFactory factory = null;

    public FOSelectPanel(ViewFrame frame, ViewPanel panel) {
        this.panel = panel;
        this.frame = frame;
        // The statement runs against the frame's factory, so it uses the frame's database
        // connection.
        factory = frame.getFactory();
        jbInit();
    }

    private void jbInit() {
        setLayout(new BorderLayout(0, 0));
        add(getScrollPane(), BorderLayout.CENTER);
        add(getPanel_2(), BorderLayout.NORTH);

    }

    protected JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
        }
        return scrollPane;
    }

    protected JButton getBBack() {
        if (bBack == null) {
            bBack = new JButton("<<");
            bBack.setBounds(130, 5, 89, 23);
            bBack.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    back();
                }
            });
        }
        return bBack;
    }

    protected JButton getBNext() {
        if (bNext == null) {
            bNext = new JButton(">>");
            bNext.setBounds(229, 5, 89, 23);
            bNext.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    next();
                }
            });
        }
        return bNext;
    }

    /**
     * Replaces whatever the scroll pane shows with a table over the query. If building the model
     * throws, the error text is shown instead and model keeps its previous value.
     */
    public void setSelect(SelectObject selectObject) {
        // Invalidate before swapping the viewport and validate afterwards, so the new view gets
        // laid out.
        invalidate();
        getScrollPane().getViewport().removeAll();
        ViewTable viewTable = new ViewTable(frame);
        try {
            model = new ViewTableModel(selectObject);
            viewTable.setModel(model);
            getScrollPane().setViewportView(viewTable);
        } catch (Exception e) {
            showException(e);
            e.printStackTrace();
        }
        validate();
    }
    /**
     * Works the same way as setSelect, but for a statement that is not a select.
     */
    public void setUpdate(UpdateObject updateObject){
        invalidate();
        getScrollPane().getViewport().removeAll();
        ViewTable viewTable = new ViewTable(frame);
        try {
            model = new ViewTableModel(updateObject);
            viewTable.setModel(model);
            getScrollPane().setViewportView(viewTable);
        } catch (Exception e) {
            e.printStackTrace();
            showException(e);
        }
        validate();
    }
    /**
     * Paging is delegated to the model of the last statement that loaded successfully.
     */
    public void back() {
        model.back();
    }

    public void next() {
        model.next()   ;
    }
    protected JPanel getPanel_2() {
        if (panel_2 == null) {
            panel_2 = new JPanel();
            panel_2.setPreferredSize(new Dimension(10, 200));
            panel_2.setLayout(new BorderLayout(0, 0));
            JScrollPane p = new JScrollPane();
            p.setViewportView(getEditorPane());
            panel_2.add(p, BorderLayout.CENTER);
            panel_2.add(getPanel_3(), BorderLayout.NORTH);
        }
        return panel_2;
    }
    protected JEditorPane getEditorPane() {
        if (editorPane == null) {
            editorPane = new JEditorPane();
            editorPane.setPreferredSize(new Dimension(200,20));
            editorPane.addKeyListener(new KeyAdapter(){
                public void keyPressed(KeyEvent event) {
                    // Function keys produce no character, so checking CHAR_UNDEFINED filters out
                    // ordinary typing before the F9 or F5 test.
                    if(event.getKeyChar() == KeyEvent.CHAR_UNDEFINED){
                        if(event.getKeyCode() == KeyEvent.VK_F9 || event.getKeyCode() == KeyEvent.VK_F5 ){
                            start();
                        }
                    }
                }
            });
        }
        return editorPane;
    }
    protected JPanel getPanel_3() {
        if (panel_3 == null) {
            panel_3 = new JPanel();
            panel_3.setPreferredSize(new Dimension(10, 35));
            // With a null layout the three buttons sit at their setBounds coordinates. Moving one
            // button means adjusting the x values of the others.
            panel_3.setLayout(null);
            panel_3.add(getBStart());
            panel_3.add(getBBack());
            panel_3.add(getBNext());
        }
        return panel_3;
    }
    protected JButton getBStart() {
        if (bStart == null) {
            bStart = new JButton();
            bStart.setText("F9");
            bStart.setIcon(Loader.getDefault().loadPngIcon("start"));
            bStart.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    start();
                }
            });
            bStart.setBounds(10, 5, 74, 23);
        }
        return bStart;
    }

    /**
     * Only text that starts with "select" in any case, after trimming, runs as a query. Anything
     * else, for example a query that starts with WITH or a parenthesis, is handed to UpdateObject.
     */
    public void start(){
        String text = getEditorPane().getText().trim();
        if(text.toLowerCase().startsWith("select")){
            SelectObject selectObject = new SelectObject(factory,text);
            setSelect(selectObject);
        }else{
            try {
                UpdateObject updateObject = new UpdateObject(factory,text);
                setUpdate(updateObject);
            } catch (Exception e) {
                showException(e);
                e.printStackTrace();
            }
        }
    }
    /**
     * Shows the exception message in place of the result view.
     */
    public void showException(Exception e){
        invalidate();
        getScrollPane().getViewport().removeAll();
        JTextArea jText = new JTextArea();
        jText.setText(e.getMessage());
        getScrollPane().setViewportView(jText);
        validate();
    }
}
