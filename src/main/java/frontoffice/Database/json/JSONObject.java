/*
 * Applies one set of rules to every value written or read. put(Object) sends Date and byte[] to
 * their own encodings and a null value drops the key. The nullable getters turn a missing or JSON
 * null key into null, 0 or false rather than throwing. Nested objects and arrays are converted to
 * this package's types on each read, so the same rules hold at every depth. getDate and getBinary
 * accept both the encoded form and a Date or byte[] stored under the key as is.
 */
package frontoffice.Database.json;

import java.math.BigDecimal;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

/**
 * JSON object on the base of org.json with the additions the DBObject classes use to copy
 * themselves to and from JSON (getJSON / init(JSONObject), device export/import, web gateway):
 * <ul>
 * <li>putNull / get*Null: a null value is left out and a missing key reads back as null, 0 or false</li>
 * <li>a Date is stored as its epoch millis, getDate reads it back</li>
 * <li>a byte array is stored as a Base64 string, getBinary reads it back</li>
 * </ul>
 */
public class JSONObject extends org.json.JSONObject {

	public JSONObject() {
		super();
	}

	public JSONObject(JSONTokener x) throws org.json.JSONException {
		super(x);
	}

	public JSONObject(String source) throws org.json.JSONException {
		this(new JSONTokener(source));
	}

	public JSONObject(Map<?, ?> map) {
		super(map);
	}

	/** Converts an org.json object into one of this package (the values are shared). */
	static JSONObject toJSONObject(org.json.JSONObject o) {
		// A plain org.json object is copied key by key; adding to the copy leaves the original
		// untouched.
		if (o == null || o instanceof JSONObject) return (JSONObject)o;
		JSONObject ret = new JSONObject();
		for (String key : o.keySet()) ret.put(key, o.opt(key));
		return ret;
	}

	/** true if the key is missing or holds JSON null */
	private boolean missing(String key) {
		return isNull(key);
	}

	// ------------------------------------------------------------------------------------------- put

	@Override
	public JSONObject put(String key, boolean value) throws org.json.JSONException {
		super.put(key, value);
		return this;
	}

	@Override
	public JSONObject put(String key, int value) throws org.json.JSONException {
		super.put(key, value);
		return this;
	}

	@Override
	public JSONObject put(String key, long value) throws org.json.JSONException {
		super.put(key, value);
		return this;
	}

	@Override
	public JSONObject put(String key, double value) throws org.json.JSONException {
		super.put(key, value);
		return this;
	}

	/** A null value removes the key. */
	@Override
	public JSONObject put(String key, Object value) throws org.json.JSONException {
		// Checked before super.put, since otherwise a Date or byte[] passed as Object would be
		// stored as it is.
		if (value instanceof Date) return put(key, (Date)value);
		if (value instanceof byte[]) return put(key, (byte[])value);
		super.put(key, value);
		return this;
	}

	/** Stores the date as epoch millis; null removes the key. */
	public JSONObject put(String key, Date value) throws org.json.JSONException {
		if (value == null) {
			remove(key);
			return this;
		}
		// Epoch millis carry no zone, so the value reads back as the same instant everywhere.
		super.put(key, value.getTime());
		return this;
	}

	/** Stores the bytes as a Base64 string; null removes the key. */
	public JSONObject put(String key, byte[] value) throws org.json.JSONException {
		if (value == null) {
			remove(key);
			return this;
		}
		// Standard Base64 with padding and no line breaks, the form getBinary decodes: bytes 1, 2,
		// 3 give "AQID".
		super.put(key, Base64.getEncoder().encodeToString(value));
		return this;
	}

	/**
	 * null removes the key; any other value is stored as is.
	 */
	public JSONObject putNull(String key, String value) throws org.json.JSONException {
		return put(key, (Object)value);
	}

	public JSONObject putNull(String key, Integer value) throws org.json.JSONException {
		return put(key, (Object)value);
	}

	public JSONObject putNull(String key, Double value) throws org.json.JSONException {
		return put(key, (Object)value);
	}

	public JSONObject putNull(String key, BigDecimal value) throws org.json.JSONException {
		return put(key, (Object)value);
	}

	public JSONObject putNull(String key, byte[] value) throws org.json.JSONException {
		return put(key, value);
	}

	public JSONObject putNull(String key, int value) throws org.json.JSONException {
		// A primitive cannot be null, so the value is always stored, 0 and false included.
		return put(key, value);
	}

	public JSONObject putNull(String key, boolean value) throws org.json.JSONException {
		return put(key, value);
	}

	/** Stores an Integer; null removes the key (read back with getInteger). */
	public JSONObject putInteger(String key, Integer value) throws org.json.JSONException {
		return put(key, (Object)value);
	}

	/** Stores the value only if it is not 0 (read back with getIntNull). */
	public JSONObject putIfNotNul(String key, int value) throws org.json.JSONException {
		// Round trip example: 0 writes nothing and getIntNull reads 0 back; 5 writes 5.
		if (value != 0) put(key, value);
		return this;
	}

	// ------------------------------------------------------------------------------------------- get

	@Override
	public JSONObject getJSONObject(String key) throws org.json.JSONException {
		return toJSONObject(super.getJSONObject(key));
	}

	@Override
	public JSONArray getJSONArray(String key) throws org.json.JSONException {
		return JSONArray.toJSONArray(super.getJSONArray(key));
	}

	/** The string; null if the key is missing or null. */
	@Override
	public String getString(String key) throws org.json.JSONException {
		// The check comes first because get throws for a missing key.
		if (missing(key)) return null;
		Object o = get(key);
		// Other values come back as their toString text, so the number 5 gives "5".
		return o instanceof String ? (String)o : o.toString();
	}

	public String getStringNull(String key) throws org.json.JSONException {
		return getString(key);
	}

	public int getIntNull(String key) throws org.json.JSONException {
		// Only a missing or null key gives 0; a present value that is not a number still throws
		// from getInt.
		return missing(key) ? 0 : getInt(key);
	}

	public long getLongNull(String key) throws org.json.JSONException {
		return missing(key) ? 0 : getLong(key);
	}

	public double getDoubleNull(String key) throws org.json.JSONException {
		return missing(key) ? 0 : getDouble(key);
	}

	public boolean getBooleanNull(String key) throws org.json.JSONException {
		return missing(key) ? false : getBoolean(key);
	}

	/** The Integer; null if the key is missing or null. */
	public Integer getInteger(String key) throws org.json.JSONException {
		// Same rule as getIntNull, but returns null where that returns 0.
		return missing(key) ? null : Integer.valueOf(getInt(key));
	}

	/** The BigDecimal; null if the key is missing or null. */
	@Override
	public BigDecimal getBigDecimal(String key) throws org.json.JSONException {
		return missing(key) ? null : super.getBigDecimal(key);
	}

	/** The date stored as epoch millis; null if the key is missing or null. */
	public Date getDate(String key) throws org.json.JSONException {
		if (missing(key)) return null;
		Object o = get(key);
		// A Date stored under the key as is comes back directly; otherwise the stored millis go
		// through getLong, so 0 gives the start of 1970 UTC.
		if (o instanceof Date) return (Date)o;
		return new Date(getLong(key));
	}

	/** The bytes stored as a Base64 string; null if the key is missing or null. */
	public byte[] getBinary(String key) throws org.json.JSONException {
		if (missing(key)) return null;
		Object o = get(key);
		if (o instanceof byte[]) return (byte[])o;
		try {
			// The decoder throws IllegalArgumentException for characters outside the Base64
			// alphabet or for bad padding; it is rethrown as this package's JSONException with the
			// cause kept.
			return Base64.getDecoder().decode(getString(key));
		} catch (IllegalArgumentException e) {
			throw new JSONException("JSONObject[" + quote(key) + "] is not a Base64 string.", e);
		}
	}
}
