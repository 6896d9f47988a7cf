/*
 * Exception type of this package's JSON classes, thrown for instance by getBinary for text that is
 * not Base64; the constructors only pass message and cause on to the parent.
 */
package frontoffice.Database.json;

/**
 * The JSONException is thrown by the JSON classes of this package when things are amiss.
 * It is an org.json.JSONException, so callers may catch either.
 */
public class JSONException extends org.json.JSONException {

	/**
	 * Fixed so the serialized form does not depend on the compiled class.
	 */
	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}

	public JSONException(String message, Throwable cause) {
		super(message, cause);
	}

	public JSONException(Throwable cause) {
		super(cause);
	}
}
