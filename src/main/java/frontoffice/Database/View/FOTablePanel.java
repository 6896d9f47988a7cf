package frontoffice.Database.View;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Browses one table. The << and >> buttons page through the model, and Delete removes the selected
 * rows.
 */
public class FOTablePanel extends JPanel {
    ViewPanel panel = null;
    private JScrollPane scrollPane;
    private JPanel panel_1;
    private JButton btnNewButton;
    private JButton btnNewButton_1;
    JFrame frame = null;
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
        add(getPanel_1(), BorderLayout.NORTH);

    }

    protected JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
        }
        return scrollPane;
    }

    protected JPanel getPanel_1() {
        if (panel_1 == null) {
            panel_1 = new JPanel();
            panel_1.setPreferredSize(new Dimension(10, 50));
            // With a null layout the buttons are positioned only by their setBounds values.
            panel_1.setLayout(null);
            panel_1.add(getBtnNewButton());
            panel_1.add(getBtnNewButton_1());
            panel_1.add(getBDelete());
        }
        return panel_1;
    }

    protected JButton getBtnNewButton() {
        if (btnNewButton == null) {
            btnNewButton = new JButton("<<");
            btnNewButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    back();
                }
            });
            btnNewButton.setBounds(23, 16, 89, 23);
        }
        return btnNewButton;
    }

    protected JButton getBtnNewButton_1() {
        if (btnNewButton_1 == null) {
            btnNewButton_1 = new JButton(">>");
            btnNewButton_1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    next();
                }
            });
            btnNewButton_1.setBounds(129, 16, 89, 23);
        }
        return btnNewButton_1;
    }

    /**
     * Rebuilds the view for a new table. If the model cannot be created, the error is only printed
     * and the scroll pane stays empty.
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
     * Does nothing before the first setTable call. After that, the currently selected rows are
     * handed to the model in one call.
     */
    public void delete() {
        if(viewTable!=null){
            int indexes[] = viewTable.getRealSelectedRows();
            model.delete(indexes);

        }
    }
}
