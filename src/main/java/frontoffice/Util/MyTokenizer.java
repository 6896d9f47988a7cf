/*
 * Splits the whole text once in the constructor into a token list. The getters then read that list
 * by index and convert to int or double on demand. A missing token or a bad number gives null or 0
 * instead of an exception.
 */
package frontoffice.Util;

import java.util.ArrayList;

/**
 * Splits a text at a delimiter (';' when none is given). Tokens are counted from 0, empty tokens
 * between two delimiters are kept, and a delimiter at the end of the text ends the last token. With
 * a quote character, a delimiter inside quotes does not split and the quotes are dropped:
 * a;"b;c";d gives "a", "b;c" and "d".
 */
public class MyTokenizer {

	String text=null;
	String delemiter=";";
	String quote=null;
	ArrayList<String> values=new ArrayList<String>();


	public MyTokenizer(String text) {
		this(text, ";", null);
	}

	public MyTokenizer(String text,String delemiter) {
		this(text, delemiter, null);
	}

	/**
	 * Null text leaves values empty. An empty or null quote means no quoting.
	 */
	public MyTokenizer(String text,String delemiter,String quote) {
		super();
		this.text=text;
		if (delemiter != null && delemiter.length() > 0) {
			this.delemiter=delemiter;
		}
		if (quote != null && quote.length() > 0) {
			this.quote=quote;
		}
		if (this.text != null) {
			parse();
		}
	}

	private void parse() {
		StringBuilder value=new StringBuilder();
		boolean inQuote=false;
		int i=0;
		while (i < text.length()) {
			// The quote is checked before the delimiter, so a quote always toggles the state.
			// Inside quotes the delimiter falls through to the last branch and is copied as plain
			// text.
			if (quote != null && text.startsWith(quote, i)) {
				inQuote=!inQuote;
				i+=quote.length();
			} else if (!inQuote && text.startsWith(delemiter, i)) {
				values.add(value.toString());
				value.setLength(0);
				i+=delemiter.length();
			} else {
				value.append(text.charAt(i));
				i++;
			}
		}
		// A delimiter at the end (or an empty text) adds no empty last token.
		if (value.length() > 0 || (text.length() > 0 && !text.endsWith(delemiter))) {
			values.add(value.toString());
		}
	}

	public ArrayList<String> values() {
		return values;
	}

	/**
	 * The token at index (from 0), or null when there is none.
	 */
	public String get(int index) {
		if (index < 0 || index >= values.size()) {
			return null;
		}
		return values.get(index);
	}

	/**
	 * The token at index as int; 0 when it is missing or no number.
	 */
	public int getInt(int index) {
		int ret=0;
		try {
			// A null token makes trim() throw, and the catch turns that into 0, just like a parse
			// error.
			ret=Integer.parseInt(get(index).trim());
		} catch (Exception e) {
			ret=0;
		}
		return ret;
	}

	/**
	 * The token at index as double, a decimal comma read as a point; 0 when it is missing or no
	 * number.
	 */
	public double getDouble(int index) {
		double ret=0d;
		try {
			// For example, " 1,5 " becomes "1.5" and gives 1.5.
			ret=Double.parseDouble(get(index).trim().replace(',', '.'));
		} catch (Exception e) {
			ret=0d;
		}
		return ret;
	}

}
