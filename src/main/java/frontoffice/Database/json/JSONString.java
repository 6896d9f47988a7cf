/*
 * Declares toJSONString for types that render themselves as JSON text, using the org.json
 * contract.
 */
package frontoffice.Database.json;

public interface JSONString extends org.json.JSONString {
	String toJSONString();
}
