/*
 * Holds one cell of a parsed table as text plus a type tag, and converts that text back to dates,
 * numbers or booleans when a getter is called. Each constructor turns its typed value into a
 * string and the getters parse it again, so a bad value only shows up when it is read; most
 * getters then print the stack trace and return 0, false or null. A column keeps a reference to
 * its row, which getDateLong2 uses to read the column next to it.
 */
package frontoffice.Util.Table;

import frontoffice.Database.Toolbox;

import java.util.Date;

/**
 * Die Klasse MyColumn
 * 
 *
 */
public class MyColumn {
 	/**
 	 * Tag values stored in type; TYPE_UNKNOWN matches the field's initial value, but no
 	 * constructor assigns it.
 	 */
 	public static final int TYPE_UNKNOWN=0;
	public static final int TYPE_STRING=1;
	public static final int TYPE_DOUBLE=2;
	public static final int TYPE_INT=3;
	public static final int TYPE_BOOLEAN=4;
	public static final int TYPE_DATE=5;
  
	/**
	 * Column position, also used by MyRow as map key and sort key.
	 */
	int index=0;
	/**
	 * Text form of every type; numbers and booleans are stored by string concatenation, e.g. 3.5
	 * as "3.5" and true as "true".
	 */
	String value=null;
	int type=0;
	MyRow myRow=null;
		
	public MyColumn(MyRow myRow, int index, String value) {
		this.myRow=myRow;
		this.index=index;
		this.value=value;
		if (this.value!=null) {
			// Removes one pair of surrounding double quotes, so "\"abc\"" becomes abc; the length
			// check keeps a lone quote character from giving substring(1, 0).
			if (this.value.length() > 1 && this.value.startsWith("\"") && this.value.endsWith("\"")) {
				this.value=this.value.substring(1, value.length()-1);
			}
		}
		type=TYPE_STRING; 	
	}


	public MyColumn(MyRow myRow, int index, double value) {
		this.myRow=myRow;
		this.index=index;
		this.value=""+value;		
		type=TYPE_DOUBLE; 	
	}
		
	public MyColumn(MyRow myRow, int index, int value) {
		this.myRow=myRow;
		this.index=index;
		this.value=""+value;		
		type=TYPE_INT; 	
	}

	public MyColumn(MyRow myRow, int index, boolean value) {
		this.myRow=myRow;
		this.index=index;
		this.value=""+value;		
		type=TYPE_BOOLEAN; 	
	}

	/**
	 * Stores the text unchanged, without quote stripping, and tags it as a date.
	 */
	public MyColumn(MyRow myRow, int index, String value, boolean isDate) {
		this.myRow=myRow;
		this.index=index;
		this.value=value;		
		type=TYPE_DATE; 	
	}

	public MyColumn(MyRow myRow, int index, Date value) {
		this.myRow=myRow;
		this.index=index;
		// Renders the date with the same dd.MM.yyyy HH:mm:ss pattern that getDate and getDateLong
		// parse back.
		this.value=Toolbox.getGMTTimeString("dd.MM.yyyy HH:mm:ss", value.getTime());		
		type=TYPE_DATE; 	
	}

	/**
	 * Returns null if the text does not fit the fixed pattern.
	 */
	public Date getDate() {
		Date ret=null;
		try {
			ret=new Date(Toolbox.getUCTGMT(value, "dd.MM.yyyy HH:mm:ss"));
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public long getDateLong() {
		long ret=0;
		try {
			ret=Toolbox.getUCTGMT(value, "dd.MM.yyyy HH:mm:ss");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Differs from getDateLong(String) only in calling getUCTGMT instead of getUCT.
	 */
	public long getDateLongUCT(String format) {
		long ret=0;
		try {
			ret=Toolbox.getUCTGMT(value, format);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public long getDateLong(String format) {
		long ret=0;
		try {
			ret=Toolbox.getUCT(value, format);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Joins the date part of this column with the time part of the next column (index+1) in the
	 * same row and parses the result with format. Example: if the neighbour holds "01.01.1970
	 * 08:30", its text after the first space, "08:30", is appended to the first 11 characters of
	 * this column's re-rendered time string. A missing neighbour throws inside the try and the
	 * result is 0.
	 */
	public long getDateLong2(String format) {
		long ret=0;
		try {
			String t=getMyRow().getMyColumn(index+1).getString();
			long temp=Toolbox.getUCTGMT(value, "dd.MM.yyyy HH:mm:ss");
			String tempText=Toolbox.getTimeString(temp).substring(0, 11).trim();
			// With no space, or a space at position 0, the neighbour's whole text is used as the
			// time.
			int p=t.indexOf(" ");
			if (p > 0){
				t=t.substring(p+1).trim();
			}
			String dateText=tempText+" "+t;
			ret=Toolbox.getUCT(dateText, format);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public boolean getBoolean() {
		boolean ret=false;
		try {
			ret=Boolean.parseBoolean(value);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Cuts the text at the first dot before parsing, so "12.9" gives 12 with no rounding; this
	 * lets double columns such as "3.0" be read as ints.
	 */
	public int getInt() {
		int ret=0; 
		try {
			String t=value;
			int p=t.indexOf(".");
			if (p > 0){
				t=t.substring(0, p);
			}
			ret=Integer.parseInt(t);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same truncation as getInt, but a failure quietly gives 0 with no stack trace.
	 */
	public int getInt0IfError() {
		int ret=0; 
		try {
			String t=value;
			int p=t.indexOf(".");
			if (p > 0){
				t=t.substring(0, p);
			}
			ret=Integer.parseInt(t);
		}catch (Exception e) {
			ret=0;
		}
		return ret;
	}

	/**
	 * A comma marks German formatting: dots are then dropped as thousands separators and the comma
	 * becomes the decimal point, so "1.234,5" gives 1234.5, while "1234.5" is parsed as it stands.
	 */
	public double getDouble() {
		double ret=0D; 
		try {
			String t=value;
			if (t.indexOf(",") > 0) {
				t=MyColumn.removeChar(t, '.');
			}
			ret=Double.parseDouble(t.replace(',', '.').trim());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Reads through getString, so quotes are removed first; null or empty text gives 0 without
	 * parsing.
	 */
	public double getDouble0IfError() {
		double ret=0D; 
		try {
			String t=getString();
			if ((t != null) && (t.toUpperCase().indexOf("IND") < 0)) { // Prüfe ob nicht IND-0,00 kommt
				if ((t != null) && (t.length() > 0)) {
					if (t.indexOf(",") > 0) {
						t=MyColumn.removeChar(t, '.');
					}
					ret=Double.parseDouble(t.replace(',', '.').trim());
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Builds a copy of s without any occurrence of ch by appending character by character.
	 */
	public static String removeChar(String s, char ch ) {
		String t="";
		char c=0;
		for (int i=0;i <s.length();i++){
			c=s.charAt(i);
			if (c!=ch) {
				t+=c;
			}	
		}
		return t;
	}
	
	/**
	 * Writes the unquoted text back into value, so later date and number getters also see the
	 * stripped text.
	 */
	public String getString() {
		if (this.value!=null) {
			if (this.value.length() > 1 && this.value.startsWith("\"") && this.value.endsWith("\"")) {
				this.value=this.value.substring(1, value.length()-1);
			}
		}

		return value;
	}

	public MyRow getMyRow() {
		return myRow;
	}

	public void setMyRow(MyRow myRow) {
		this.myRow = myRow;
	}

	public int getIndex() {
		return index;
	}

	public boolean isString() {
		if (type==TYPE_STRING) {
			return true;	
		}else {
			return false;
		}
	}

	public boolean isBoolean() {
		if (type==TYPE_BOOLEAN) {
			return true;	
		}else {
			return false;
		}
	}
	
	public boolean isDate() {
		if (type==TYPE_DATE) {
			return true;	
		}else {
			return false;
		}
	}

	public boolean isDouble() {
		if (type==TYPE_DOUBLE) {
			return true;	
		}else {
			return false;
		}
	}

	public boolean isInt() {
		if (type==TYPE_INT) {
			return true;	
		}else {
			return false;
		}
	}

}
