/*
 * Shows one TableObject as a ViewTable in a scroll pane, under a bar of absolutely placed buttons
 * that page back, page forward and delete selected rows. setTable builds the view and model that
 * each button then delegates to.
 */
package frontoffice.Database.View;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FOTablePanel extends JPanel {
    ViewPanel panel = null;
    private JScrollPane scrollPane;
    private JPanel buttonPanel;
    private JButton bBack;
    private JButton bNext;
    JFrame frame = null;
    /**
     * Both stay null until setTable runs; only delete() tests for that, so paging needs a table
     * set first.
     */
    ViewTableModel model = null;
    ViewTable viewTable = null;
    private JButton bDelete;


    public FOTablePanel(JFrame frame, ViewPanel panel) {
        this.panel = panel;
        this.frame = frame;

        jbInit();
    }

    private void jbInit() {
        setLayout(new BorderLayout(0, 0));
        add(getScrollPane(), BorderLayout.CENTER);
        add(getButtonPanel(), BorderLayout.NORTH);

    }

    protected JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
        }
        return scrollPane;
    }

    protected JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
            buttonPanel.setPreferredSize(new Dimension(10, 50));
            // Null layout, so each button's setBounds fixes its place; Delete sits apart at x 351.
            buttonPanel.setLayout(null);
            buttonPanel.add(getBBack());
            buttonPanel.add(getBNext());
            buttonPanel.add(getBDelete());
        }
        return buttonPanel;
    }

    protected JButton getBBack() {
        if (bBack == null) {
            bBack = new JButton("<<");
            bBack.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    back();
                }
            });
            bBack.setBounds(23, 16, 89, 23);
        }
        return bBack;
    }

    protected JButton getBNext() {
        if (bNext == null) {
            bNext = new JButton(">>");
            bNext.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    next();
                }
            });
            bNext.setBounds(129, 16, 89, 23);
        }
        return bNext;
    }

    /**
     * Swaps in a new ViewTable and model for the given table; if the model constructor throws, the
     * trace is printed, the viewport is left empty and model keeps its earlier value.
     */
    public void setTable(TableObject tableObject) {
        invalidate();
        getScrollPane().getViewport().removeAll();
        viewTable = new ViewTable(frame);
        try {
            model = new ViewTableModel(tableObject);
            viewTable.setModel(model);
            getScrollPane().setViewportView(viewTable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        validate();
    }
    /**
     * Paging is left entirely to the model.
     */
    public void back(){
        model.back();
    }
    public void next(){
        model.next();
    }
    protected JButton getBDelete() {
        if (bDelete == null) {
            bDelete = new JButton("Delete");
            bDelete.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    delete();
                }
            });
            bDelete.setBounds(351, 16, 89, 23);
        }
        return bDelete;
    }
    /**
     * Passes the rows selected in the view, as getRealSelectedRows reports them, to the model for
     * deletion; does nothing before a table is set.
     */
    public void delete() {
        if(viewTable!=null){
            int indexes[] = viewTable.getRealSelectedRows();
            model.delete(indexes);

        }
    }
}
