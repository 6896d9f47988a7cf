/*
 * Gives a SQL console: an editor under a button bar sits above a scrolling result area, and
 * start() hands the editor text to a SelectObject or an UpdateObject depending on whether it
 * begins with select. Each run swaps a fresh ViewTable with a new ViewTableModel into the result
 * area, and the << and >> buttons page through whichever model is current. On failure the result
 * area shows the exception message instead of a table.
 */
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

public class FOSelectPanel extends JPanel {
    ViewPanel panel = null;
    private JScrollPane scrollPane;
    private JButton bBack;
    private JButton bNext;
    JFrame frame = null;
    /**
     * Null until a run succeeds, and kept from the previous run if the new model's constructor
     * throws.
     */
    ViewTableModel model = null;



    private JPanel editorPanel;
    private JEditorPane editorPane;
    private JPanel buttonPanel;
    private JButton bStart;
    DBFactory factory = null;

    public FOSelectPanel(ViewFrame frame, ViewPanel panel) {
        this.panel = panel;
        this.frame = frame;
        factory = frame.getFactory();
        jbInit();
    }

    /**
     * The result area fills the centre while the editor panel, with its buttons above it, takes
     * the top.
     */
    private void jbInit() {
        setLayout(new BorderLayout(0, 0));
        add(getScrollPane(), BorderLayout.CENTER);
        add(getEditorPanel(), BorderLayout.NORTH);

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
            // Absolute bounds are needed because the button panel has a null layout; each button
            // places itself, Back at x 130 right of Start.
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
     * The old viewport content is dropped and a new ViewTable gets a model built from the query;
     * invalidate and validate bracket the swap so the panel lays out once. If the model cannot be
     * built, the message replaces the table.
     */
    public void setSelect(SelectObject selectObject) {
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
     * Same swap as setSelect, with the model built from an UpdateObject.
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
     * Both paging calls delegate to the current model, so a run must have set it first.
     */
    public void back() {
        model.back();
    }

    public void next() {
        model.next()   ;
    }
    protected JPanel getEditorPanel() {
        if (editorPanel == null) {
            editorPanel = new JPanel();
            // Height 200 reserves a fixed band for the editor; BorderLayout.NORTH stretches the
            // width regardless.
            editorPanel.setPreferredSize(new Dimension(10, 200));
            editorPanel.setLayout(new BorderLayout(0, 0));
            JScrollPane p = new JScrollPane();
            p.setViewportView(getEditorPane());
            editorPanel.add(p, BorderLayout.CENTER);
            editorPanel.add(getButtonPanel(), BorderLayout.NORTH);
        }
        return editorPanel;
    }
    protected JEditorPane getEditorPane() {
        if (editorPane == null) {
            editorPane = new JEditorPane();
            editorPane.setPreferredSize(new Dimension(200,20));
            editorPane.addKeyListener(new KeyAdapter(){
                public void keyPressed(KeyEvent event) {
                    // Function keys carry no character, so only CHAR_UNDEFINED presses are
                    // checked; F9 or F5 then runs the text like the Start button.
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
    protected JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
            buttonPanel.setPreferredSize(new Dimension(10, 35));
            buttonPanel.setLayout(null);
            buttonPanel.add(getBStart());
            buttonPanel.add(getBBack());
            buttonPanel.add(getBNext());
        }
        return buttonPanel;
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
     * Trimming first keeps leading blanks from defeating the case-insensitive prefix test, e.g. "
     * SELECT * FROM t" takes the select path while "update t set a=1" or any other text goes to
     * UpdateObject.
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
     * Replaces whatever the result area shows with a plain text area holding the exception's
     * message.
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
