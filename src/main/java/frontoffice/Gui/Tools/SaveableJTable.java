/*
 * Export works on what the table shows. getText walks columns and rows in view order, takes each
 * cell's text from its renderer through getCellText, and strips separators and line breaks through
 * clean. The menu built by initPopup sends its two commands to actionPerformed, which copies that
 * text to the system clipboard or writes it through save. popupMenu stays null until initPopup
 * runs, and until then showPopUpMenu does nothing.
 */
package frontoffice.Gui.Tools;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * A JTable with a context menu that copies the table to the clipboard (tab separated) or saves it
 * as a CSV file (";" separated, UTF-8). Cells are written as they are shown, so numbers and dates
 * keep the format of their renderers. Subclasses call initPopup() once their model and renderers
 * are set, and may override showPopUpMenu and actionPerformed (calling super) to add entries.
 */
public class SaveableJTable extends JTable implements ActionListener {

	private static final long serialVersionUID = -5880036476516331254L;

	protected JPopupMenu popupMenu = null;

	/**
	 * Builds the context menu and opens it on the platform's popup trigger.
	 */
	public void initPopup() {
		popupMenu = new JPopupMenu();
		JMenuItem copy = new JMenuItem("Kopieren");
		copy.setActionCommand("copy");
		copy.addActionListener(this);
		popupMenu.add(copy);
		JMenuItem save = new JMenuItem("Speichern unter...");
		save.setActionCommand("save");
		save.addActionListener(this);
		popupMenu.add(save);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Both press and release are checked because platforms differ in which of them is
				// the popup trigger.
				if (e.isPopupTrigger()) showPopUpMenu(e);
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) showPopUpMenu(e);
			}
		});
	}

	public void showPopUpMenu(MouseEvent e) {
		if (popupMenu != null) {
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		if ("copy".equals(s)) {
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(getText("\t")), null);
		} else if ("save".equals(s)) {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				// Only a name without any dot gets ".csv"; "data.txt" is kept as typed. An
				// existing file is overwritten without asking.
				if (!file.getName().contains(".")) {
					file = new File(file.getAbsolutePath() + ".csv");
				}
				try {
					save(file);
				} catch (Exception ex) {
					ex.printStackTrace();
					// Failures are shown in a dialog and not rethrown, as this runs on the event
					// thread.
					JOptionPane.showMessageDialog(this, ex.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	/**
	 * The selected rows as indexes of the model (the view may be sorted or filtered).
	 */
	public int[] getRealSelectedRows() {
		int[] rows = getSelectedRows();
		int[] ret = new int[rows.length];
		for (int i = 0; i < rows.length; i++) {
			// convertRowIndexToModel maps each view row to its model row, so the result stays
			// right after sorting.
			ret[i] = convertRowIndexToModel(rows[i]);
		}
		return ret;
	}

	void save(File file) throws Exception {
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			w.write(getText(";"));
		} finally {
			// Closing in finally releases the file even when writing fails; a partly written file
			// stays.
			w.close();
		}
	}

	/**
	 * Header line and all rows in view order, cells as their renderers show them.
	 */
	String getText(String separator) {
		StringBuilder b = new StringBuilder();
		for (int c = 0; c < getColumnCount(); c++) {
			if (c > 0) b.append(separator);
			b.append(clean(getColumnName(c), separator));
		}
		b.append(System.lineSeparator());
		for (int r = 0; r < getRowCount(); r++) {
			for (int c = 0; c < getColumnCount(); c++) {
				if (c > 0) b.append(separator);
				b.append(clean(getCellText(r, c), separator));
			}
			b.append(System.lineSeparator());
		}
		return b.toString();
	}

	String getCellText(int row, int column) {
		Object value = getValueAt(row, column);
		// Every cell is rendered as unselected and unfocused. A JLabel-based renderer such as
		// DateCellRenderer gives exactly the text shown.
		Component comp = getCellRenderer(row, column).getTableCellRendererComponent(this, value, false, false, row, column);
		if (comp instanceof JLabel) {
			return ((JLabel) comp).getText();
		}
		// Renderers that are not labels, such as a check box, fall back to the value's toString.
		return value == null ? "" : value.toString();
	}

	static String clean(String text, String separator) {
		if (text == null) return "";
		// No quoting is done, so separators and line breaks become spaces to keep each cell in its
		// column and row: "a;b" is saved as "a b".
		return text.replace(separator, " ").replace('\r', ' ').replace('\n', ' ');
	}
}
