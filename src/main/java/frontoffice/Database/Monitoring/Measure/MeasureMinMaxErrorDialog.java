/*
 * Lists the measuring positions that lack limits in an editable modal dialog. The constructor only
 * builds the dialog, so the caller must show it. The OK button first ends any cell edit still in
 * progress and then disposes the dialog.
 */
package frontoffice.Database.Monitoring.Measure;

import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;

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
 * Opened by MonitoringTypeMinMaxMP.check for measuring positions that have no limits (min and max both
 * 0). The limits can be entered in the table; each edit is stored at once by the table model.
 */
public class MeasureMinMaxErrorDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Built in the constructor and also read by the OK listener, which needs it to finish an open
	 * edit.
	 */
	MeasureMinMaxTable table=null;

	public MeasureMinMaxErrorDialog(JFrame frame, DBObjectList<MeasurePos> channelList) {
		// The true argument makes the dialog modal, so the owning frame gets no input while it is
		// shown.
		super(frame, "MinMax Messstellen", true);
		// The parameter is named channelList but holds measuring positions; the table receives it
		// together with TYPE_MEASURE.
		table=new MeasureMinMaxTable(channelList, MeasureMinMaxTableModel.TYPE_MEASURE);

		JLabel label=new JLabel("Für folgende Messstellen sind keine Grenzwerte (Min./Max.) eingetragen:");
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
		// Closing through the window button also disposes the dialog.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(630, 400);
		// The size is fixed at 630 by 400 pixels and the dialog is centred over frame; a null
		// frame centres it on the screen.
		setLocationRelativeTo(frame);
	}
}
