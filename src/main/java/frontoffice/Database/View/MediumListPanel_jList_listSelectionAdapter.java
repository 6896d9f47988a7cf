/*
 * Swing selection listener that forwards every list selection event, unchanged, to the
 * jList_valueChanged method of the TableListPanel it was built with.
 */
package frontoffice.Database.View;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class MediumListPanel_jList_listSelectionAdapter implements ListSelectionListener {
    TableListPanel adaptee;

    MediumListPanel_jList_listSelectionAdapter(TableListPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void valueChanged(ListSelectionEvent e) {
        adaptee.jList_valueChanged(e);
    }
}
