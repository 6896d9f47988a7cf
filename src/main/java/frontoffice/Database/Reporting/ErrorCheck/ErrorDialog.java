/*
 * Builds a modal dialog around an ErrorTable filled from the given list. The table sits in a
 * scroll pane, with a right-aligned close button below it.
 */
package frontoffice.Database.Reporting.ErrorCheck;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal dialog listing the objects a report check found faults in (object name and error text)
 * in an ErrorTable. It is built hidden; the caller shows it.
 */
public class ErrorDialog extends JDialog {
	private static final long serialVersionUID = -2318045624950271903L;
	ErrorTable errorTable=null;

	public ErrorDialog(JFrame frame, ArrayList<ErrorObject> errorObjectList) {
		// true makes the dialog modal, so setVisible(true) blocks the caller until the dialog is
		// closed.
		super(frame, "Fehler", true);
		errorTable=new ErrorTable(errorObjectList);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(errorTable), BorderLayout.CENTER);
		JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton closeButton=new JButton("Schlie\u00dfen");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Disposing the modal dialog releases its window and lets the blocked setVisible
				// call return.
				dispose();
			}
		});
		buttonPanel.add(closeButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(700, 400);
		// Centred over the owner frame; a null frame centres it on the screen.
		setLocationRelativeTo(frame);
	}
}
