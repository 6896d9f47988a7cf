/*
 * Splits a byte array, or a string after trimming, into newline-ended lines and returns one line
 * per next() call, then null. A newline is added at construction so the last line is also
 * returned.
 */
package frontoffice.Util;

public class LineReader {

	byte[] b = null;
	int currentPos = 0;

	public LineReader(byte[] d) {
		this.b = new byte[d.length + 1];
		System.arraycopy(d, 0, this.b, 0, d.length);
		this.b[d.length] = (byte) '\n';
	}

	public LineReader(String s) {
		String t = s.trim();
		this.b = new byte[t.getBytes().length + 1];
		System.arraycopy(t.getBytes(), 0, this.b, 0, t.getBytes().length);
		this.b[t.getBytes().length] = (byte) '\n';
	}

	public String next() {
		String ret = null;

		for (int i = currentPos; i < b.length; i++) {
			if (b[i] == (byte) '\n') {
				// The length counts the newline, so each returned string keeps its trailing
				// newline. For example, the bytes "ab\n" read from position 0 give l = 3.
				int l = i - currentPos + 1;
				byte[] r = new byte[l];
				System.arraycopy(b, currentPos, r, 0, l);
				ret = new String(r);
				currentPos = i + 1;
				break;
			}
		}
		return ret;
	}

}
