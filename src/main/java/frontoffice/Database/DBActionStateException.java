/*
 * Checked DBException subtype with only message constructors, so its getID stays 0.
 */
package frontoffice.Database;

public class DBActionStateException extends DBException {

	private static final long serialVersionUID = -6989018513979919142L;

	public DBActionStateException() {
		super();
	}
	
	public DBActionStateException(String text) 
	{
		super(text);
	}
	
}
