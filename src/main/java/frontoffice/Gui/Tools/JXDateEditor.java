/*
 * Fixes the DateCellEditor pattern; with strict parsing, typed text must include the seconds too.
 */
package frontoffice.Gui.Tools;

/**
 * Date cell editor of the table viewer: date and time down to the second, the same pattern the
 * viewer renders Date cells with ("dd.MM.yyyy HH:mm:ss").
 */
public class JXDateEditor extends DateCellEditor {

	private static final long serialVersionUID = -3201637560468474539L;

	public JXDateEditor() {
		super("dd.MM.yyyy HH:mm:ss");
	}
}
