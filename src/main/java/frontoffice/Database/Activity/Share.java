/*
 * Describes one slot of DataShare's shared char buffer: pos and max give the slot's char offset
 * and length, and value holds its text.
 */
package frontoffice.Database.Activity;

class Share {

	int pos = 0;
	int max = 0;
	String value = "";

	public Share(int pPos, int pMax, String pValue) {
		pos = pPos;
		max = pMax;
		value = pValue;
	}
	
	public void setValue(String val) {
		value = val;
	}
	
	public int getPos() {
		return pos;
	}

	public String getValue() {
		return value;
	}

	public int getMax() {
		return max;
	}

	/**
	 * Returns 0 for null, empty or unparsable text; a parse failure is also printed as a stack
	 * trace.
	 */
	public long getLong() {
		long ret = 0;
		if (value != null && value.length() > 0)
			try {
				ret = Long.parseLong(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return ret;
	}
	
}
