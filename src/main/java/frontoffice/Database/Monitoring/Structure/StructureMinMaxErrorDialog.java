/*
 * Lists the object sources that lack limits in an editable modal dialog. The constructor only
 * builds the dialog, so the caller must show it. The OK button first ends any cell edit still in
 * progress and then disposes the dialog.
 */
package frontoffice.Database.Monitoring.Structure;

import frontoffice.Database.DBObjectList;
import frontoffice.Database.Structure.StructureDataSource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Opened by MonitoringTypeMinMaxStructure.check for object sources that have no limits (min and
 * max both 0). The limits can be entered in the table; each edit is stored at once by the table
 * model.
 */
public class StructureMinMaxErrorDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Built in the constructor and also read by the OK listener, which needs it to finish an open
	 * edit.
	 */
	StructureMinMaxTable table=null;

	public StructureMinMaxErrorDialog(JFrame frame, DBObjectList<StructureDataSource> sourceList) {
		// The true argument makes the dialog modal, so the owning frame gets no input while it is
		// shown. The source list is passed straight to the table.
		super(frame, "MinMax Objekte", true);
		table=new StructureMinMaxTable(sourceList);

		JLabel label=new JLabel("Für folgende Objektquellen sind keine Grenzwerte (Min./Max.) eingetragen:");
		// An empty border of 5 pixels on every side keeps the text off the dialog edge.
		label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JButton okButton=new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// An edit still open in a cell is handed to the model (and stored) before closing.
				if (table.isEditing())
					table.getCellEditor().stopCellEditing();
				dispose();
			}
		});
		JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(label, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Closing through the window button also disposes the dialog.
		setSize(630, 400);
		// The size is fixed at 630 by 400 pixels and the dialog is centred over frame; a null
		// frame centres it on the screen.
		setLocationRelativeTo(frame);
	}
}
