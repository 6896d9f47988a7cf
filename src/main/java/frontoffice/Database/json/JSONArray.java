/*
 * Extends org.json.JSONArray so nested objects and arrays read back as this package's types,
 * letting callers go on with getters such as getDoubleNull at any depth. A nested value that is
 * still a plain org.json type is copied into the package type on each read.
 */
package frontoffice.Database.json;

import java.util.Collection;

/**
 * JSON array on the base of org.json whose elements read back as frontoffice.Database.json types.
 */
public class JSONArray extends org.json.JSONArray {

	public JSONArray() {
		super();
	}

	public JSONArray(JSONTokener x) throws org.json.JSONException {
		super(x);
	}

	public JSONArray(String source) throws org.json.JSONException {
		this(new JSONTokener(source));
	}

	public JSONArray(Collection<?> collection) {
		super(collection);
	}

	@Override
	public JSONObject getJSONObject(int index) throws org.json.JSONException {
		return JSONObject.toJSONObject(super.getJSONObject(index));
	}

	@Override
	public JSONArray getJSONArray(int index) throws org.json.JSONException {
		return toJSONArray(super.getJSONArray(index));
	}

	/** Converts an org.json array into one of this package (the elements are shared). */
	static JSONArray toJSONArray(org.json.JSONArray a) {
		// null and package arrays pass through unchanged; otherwise the copy is a new array, so
		// adding to it leaves the original untouched.
		if (a == null || a instanceof JSONArray) return (JSONArray)a;
		JSONArray ret = new JSONArray();
		for (int i = 0; i < a.length(); i++) ret.put(a.opt(i));
		return ret;
	}
}
