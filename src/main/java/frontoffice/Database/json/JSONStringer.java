package frontoffice.Database.json;

import java.io.StringWriter;

/**
 * A JSONStringer is a JSONWriter whose output will be a string of JSON text.
 */
public class JSONStringer extends JSONWriter {
	/**
	 * Make a fresh JSONStringer writing into a StringWriter.
	 */
	public JSONStringer() {
		// All output collects in this StringWriter, and toString hands its content back.
		super(new StringWriter());
	}

	/**
	 * Return the JSON text if the writer is in mode 'd', otherwise
	 * <code>null</code>.
	 * @return The JSON text.
	 */
	@Override
	public String toString() {
		return mode == 'd' ? writer.toString() : null;
	}
}
