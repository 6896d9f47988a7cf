/*
 * Thin subclass of the org.json writer that only passes the target Appendable to the base class
 * and adds no behaviour of its own.
 */
package frontoffice.Database.json;

/**
 * Writes JSON text to an Appendable on the base of org.json (fields mode and writer are used by JSONStringer).
 */
public class JSONWriter extends org.json.JSONWriter {

	public JSONWriter(Appendable w) {
		super(w);
	}
}
