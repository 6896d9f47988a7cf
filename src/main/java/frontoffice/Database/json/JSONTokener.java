/*
 * Parses JSON from a string, a stream or a reader by extending the org.json tokenizer. The
 * override of nextValue peeks at the next non-blank character and hands objects and arrays to this
 * package's JSONObject and JSONArray, built from the same tokenizer, so nested values get the
 * package's types. All other values go to the base parser.
 */
package frontoffice.Database.json;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import frontoffice.Database.Toolbox;

/**
 * Parses JSON text on the base of org.json. Nested objects and arrays are built as
 * frontoffice.Database.json.JSONObject / JSONArray, so their get*Null, getDate, getBinary work as well.
 */
public class JSONTokener extends org.json.JSONTokener {

	public JSONTokener(String s) {
		super(s);
	}

	/** Reads the stream (e.g. a zip entry) in the charset ExportDevice writes it with. */
	public JSONTokener(InputStream inputStream) {
		super(new InputStreamReader(inputStream, Toolbox.getDefaultCharset()));
	}

	public JSONTokener(Reader reader) {
		super(reader);
	}

	@Override
	public Object nextValue() throws org.json.JSONException {
		char c = nextClean();
		// The peeked character is pushed back so that the constructors below and super.nextValue
		// read the value from its first character.
		back();
		if (c == '{') return new JSONObject(this);
		if (c == '[') return new JSONArray(this);
		return super.nextValue();
	}
}
